package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The saved form of a basket. The blotter is written into the main properties; each slice and
 * execution wave goes into a sub layout of its own. A basket that belongs to a BasketStore reads
 * its properties and sub layouts from the store on first use, so clearFromMemory can drop them
 * once they are saved.
 */
public class BasketSettingsData extends SettingsData {
    public static final int BASKET_SETTINGS_TYPE = 0;

    protected final BasketStore store;
    protected final Map<String, SettingsData> subLayouts = new LinkedHashMap<String, SettingsData>();

    /**
     * @param name the basket name
     * @param createProperties true for a new, empty basket; false to read it when first used
     * @param store the store the basket is saved in, or null for a basket kept only in memory
     */
    public BasketSettingsData(String name, boolean createProperties, BasketStore store) {
        super(BASKET_SETTINGS_TYPE, name, createProperties);
        this.store = store;
    }

    public BasketStore getStore() {
        return store;
    }

    @Override
    public Properties getProperties(boolean bWait) {
        if ((vproperties == null) && (store != null)) {
            synchronized (this) {
                if (vproperties == null) {
                    Properties stored = store.readProperties(getName(), null);
                    if (stored != null) {
                        vproperties = stored;
                    }
                }
            }
        }
        return super.getProperties(bWait);
    }

    /**
     * The sub layout under the given key, read from the store or created empty.
     */
    public synchronized SettingsData getSubLayout(String key) {
        SettingsData subLayout = subLayouts.get(key);
        if (subLayout == null) {
            subLayout = new SettingsData(BASKET_SETTINGS_TYPE, key, true);
            if (store != null) {
                Properties stored = store.readProperties(getName(), key);
                if (stored != null) {
                    subLayout.setProperties(stored);
                }
            }
            subLayouts.put(key, subLayout);
        }
        return subLayout;
    }

    synchronized Map<String, SettingsData> getSubLayouts() {
        return new LinkedHashMap<String, SettingsData>(subLayouts);
    }

    /**
     * Where the basket is kept; null for a basket outside any store.
     */
    public BasketStore.Identifier getBasketStoreIdentifier() {
        return (store == null) ? null : store.getIdentifier(getName());
    }

    /**
     * Drops the properties and sub layouts held in memory. A stored basket reads them again when
     * next used; call it only after saving.
     */
    public synchronized void clearFromMemory() {
        subLayouts.clear();
        if (store != null) {
            setProperties(null);
        }
    }
}
