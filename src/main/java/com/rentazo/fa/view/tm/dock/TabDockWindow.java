/*
 * Represents a tabbed group in the decoded layout. readSettings pulls the direction index, the tab
 * properties and the selected index from the stream, and the properties map then answers
 * getTabOrientation and getProperty. Only view windows count for the indexed child access, while
 * selectedIndex indexes the full child list.
 */
package com.rentazo.fa.view.tm.dock;

import com.google.common.collect.ImmutableList;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.infonode.properties.propertymap.value.PropertyValue;
import net.infonode.properties.propertymap.value.SimplePropertyValue;
import net.infonode.properties.propertymap.value.ValueDecoder;
import net.infonode.util.Direction;

class TabDockWindow extends DockWindow {
    public static final String TAB_ORIENTATION_PROPERTY = "Tab Area Orientation";
    final Map<String, Object> properties = new HashMap<>();
    /**
     * -1 means no selection, and getSelectedView returns empty for it.
     */
    int selectedIndex = -1;

    TabDockWindow(DockingDecoder dockingDecoder) {
        super(dockingDecoder, DockingDecoder.DockType.TAB);
    }

    public Optional<Direction> getTabOrientation() {
        // Uses the same key as TAB_ORIENTATION_PROPERTY. A missing value, or a value of another
        // type, gives empty.
        Object propertyValue = getProperty("Tab Area Orientation");
        if (propertyValue instanceof Direction) {
            return Optional.of((Direction) propertyValue);
        }
        return Optional.empty();
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    public Optional<ViewDockWindow> getSelectedView() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.childWindows.size()) {
            return Optional.empty();
        }
        DockWindow dockWindow = this.childWindows.get(this.selectedIndex);
        if (dockWindow instanceof ViewDockWindow) {
            return Optional.of((ViewDockWindow) dockWindow);
        }
        return Optional.empty();
    }

    @Override
    void readSettings(ObjectInputStream in) throws Exception {
        // The stream order is the direction index, a skipped property map, the tab properties and
        // then the selected index.
        this.dirIndex = in.readInt();
        DockingDecoder.skipPropertyMap(in);
        readProperties(in);
        this.selectedIndex = in.readInt();
    }

    private void readProperties(ObjectInputStream in) throws Exception {
        // A version above 1 returns after reading only the version int. Decode errors are printed
        // and rethrown, so readSettings stops before reading the selected index.
        try {
            int viewVersion = in.readInt();
            if (viewVersion > 1) {
                return;
            }
            doReadProperties(in);
        } catch (Exception e) {
            System.out.println("Decode failed in 'DockingDecoder.skip'");
            throw e;
        }
    }

    private void doReadProperties(ObjectInputStream in) throws Exception {
        String propertyName = "";
        // Each entry is a flag, a name and a type int. Only type 0 values are decoded, and
        // non-null results are stored under their name, so a later entry with the same name
        // replaces an earlier one. Other types are skipped with ValueDecoder so the stream stays
        // aligned for the next entry.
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
        // Nested property maps follow, each as a flag and a name. The name is read but dropped,
        // and the recursive call puts the nested values into this same flat map.
        while (in.readBoolean()) {
            propertyName = in.readUTF();
            doReadProperties(in);
        }
    }

    @Override
    int getChildWindowCount() {
        return getViewWindows().size();
    }

    @Override
    DockWindow getChildWindowAt(int index) {
        // An index outside the view list throws IndexOutOfBoundsException from the immutable list.
        return getViewWindows().get(index);
    }

    /**
     * Builds a new immutable list on each call that holds only the ViewDockWindow children, in
     * their order. Counts and indices here can therefore differ from those of childWindows.
     */
    private List<ViewDockWindow> getViewWindows() {
        return this.childWindows.stream().map(w -> {
            return w instanceof ViewDockWindow ? (ViewDockWindow) w : null;
        }).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    }

    @Override
    DockWindow createWindow(List<DockWindow> childWindows) {
        if (childWindows.isEmpty()) {
            return null;
        }
        // The new tab gets every given child but none of this tab's properties or selection, so
        // its selectedIndex starts at -1.
        TabDockWindow tabDockWindow = new TabDockWindow(this.dockingDecoder);
        tabDockWindow.childWindows.addAll(childWindows);
        return tabDockWindow;
    }
}
