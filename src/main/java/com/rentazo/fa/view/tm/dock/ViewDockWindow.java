/*
 * Represents a single view leaf in the decoded layout, identified by a view id from which a basket
 * key is derived. read takes only the connected flag. readSettings reads the direction index and a
 * flat properties map, whose Title entry feeds getTitle and the debug string.
 */
package com.rentazo.fa.view.tm.dock;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.infonode.properties.propertymap.value.PropertyValue;
import net.infonode.properties.propertymap.value.SimplePropertyValue;
import net.infonode.properties.propertymap.value.ValueDecoder;

public class ViewDockWindow extends DockWindow {
    public static final String VIEW_TITLE_PROPERTY = "Title";
    final BasketKey basketKey;
    boolean isConnectedWindow = false;
    final Map<String, Object> properties = new HashMap<>();
    final String viewId;

    ViewDockWindow(DockingDecoder dockingDecoder, String viewId) {
        super(dockingDecoder, DockingDecoder.DockType.VIEW);
        // The stored id is never null, but the basket key is parsed from the raw argument, which
        // may be null.
        this.viewId = Strings.nullToEmpty(viewId);
        this.basketKey = BasketKey.fromString(viewId);
    }

    public String getTitle() {
        Object value = this.properties.get("Title");
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    @Override
    public String getViewId() {
        return this.viewId;
    }

    @Override
    void readSettings(ObjectInputStream in) throws Exception {
        // Follows the same layout as the tab settings, without the trailing selected index.
        this.dirIndex = in.readInt();
        DockingDecoder.skipPropertyMap(in);
        readProperties(in);
    }

    @Override
    void read(ObjectInputStream in) throws Exception {
        // Does not call super.read, so only this one boolean is consumed from the stream.
        this.isConnectedWindow = in.readBoolean();
    }

    private void readProperties(ObjectInputStream in) throws Exception {
        try {
            int viewVersion = in.readInt();
            if (viewVersion > 1) {
                return;
            }
            doReadProperties(in);
        } catch (Exception e) {
            System.out.println("Decode failed in 'DockingDecoder.skip'");
        }
    }

    private void doReadProperties(ObjectInputStream in) throws Exception {
        String propertyName = "";
        // Uses the same record format as the tab reader: type 0 values are decoded and stored when
        // non-null, other types are skipped, and nested maps are flattened into this map with
        // their names discarded.
        while (in.readBoolean()) {
            propertyName = in.readUTF();
            int type = in.readInt();
            switch (type) {
                case 0:
                    PropertyValue value = SimplePropertyValue.decode(in);
                    if (value != null) {
                        Object realValue = value.get(null);
                        if (realValue != null) {
                            this.properties.put(propertyName, realValue);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                default:
                    ValueDecoder.skip(in);
                    break;
            }
        }
        while (in.readBoolean()) {
            propertyName = in.readUTF();
            doReadProperties(in);
        }
    }

    public BasketKey getBasketKey() {
        return this.basketKey;
    }

    public BasketType getBasketType() {
        return this.basketKey.getBasketType();
    }

    @Override
    MoreObjects.ToStringHelper debugStringHelper() {
        return super.debugStringHelper().add("title", getTitle());
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        // A view is a leaf and always returns null here.
        return null;
    }
}
