package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

// keeps track of user and default option center setting
public class OptionCenters {
    private static final String SETTINGS_NAME = "MarketDataPreferences";
    public static final String CENTERS_KEY = "OptionSettings.centersMask";

    // a set of bits, one per option center
    private int centersMask = 0x01;

    /**
     * Leaves the mask at 1, so only the lowest center bit is selected.
     */
    public OptionCenters() {
    }

    public OptionCenters(int centerMask) {
        setCentersMask(centerMask);
    }


    public void setCentersMask(int centerMask) {
        this.centersMask = centerMask;
    }

    public int getCentersMask() {
        return centersMask;
    }

    /**
     * True only when every bit of the argument is set, so a zero argument always gives true. With
     * mask 5 (101), bit 4 gives true and 6 gives false.
     */
    public boolean isCenterSelected(int centerMaskBit) {
        return (centersMask & centerMaskBit) == centerMaskBit;
    }

    // clear all options
    public void clearAll() {
        centersMask = 0;
    }


    public boolean isEmpty() {
        return centersMask == 0;
    }


    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + centersMask;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final OptionCenters other = (OptionCenters) obj;
        if (centersMask != other.centersMask)
            return false;
        return true;
    }

    // default center mask; callers only ever get copies of it
    private final static OptionCenters defaultCenters = new OptionCenters();
    /**
     * Used only on the shared defaultCenters instance, so that settings are read once.
     */
    private boolean defaultCentersInitialized = false;

    /**
     * @return a copy of defaultCenters
     */
    public static OptionCenters getDefaultOptionCenters() {
        defaultCenters.checkInitDefaultCentersMask();
        final OptionCenters copy = new OptionCenters(defaultCenters.getCentersMask());
        // A stored mask of 0 is handed out as 1, but the stored default itself stays 0.
        if (copy.isEmpty()) {
            copy.setCentersMask(1);
        }
        return copy;
    }

    /**
     * shortcut to above
     *
     * @return a copy of defaultCenters as a centerMask (int)
     */
    public static int getDefaultCentersMask() {
        final OptionCenters copy = getDefaultOptionCenters();
        return copy.getCentersMask();
    }

    /**
     * Marks the default as loaded, so later getDefaultOptionCenters calls keep this value
     * instead of the stored setting.
     */
    public static void setDefaultCentersMask(int centers) {
        defaultCenters.loadDefaultCentersMask(centers);
    }

    private synchronized void checkInitDefaultCentersMask() {
        if (!defaultCentersInitialized) {
            // Stays 0 when the settings group is missing, and the getter then hands out 1.
            int centersMask = 0;
            SettingsData mdPrefSettings = null;
            final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null) {
                mdPrefSettings = settingsCollection.get(SETTINGS_NAME);
            }
            if (mdPrefSettings != null) {
                centersMask = mdPrefSettings.getInt(CENTERS_KEY, 1);
            }

            loadDefaultCentersMask(centersMask);
        }
    }


    private synchronized void loadDefaultCentersMask(int centersMask) {
        setCentersMask(centersMask);
        defaultCentersInitialized = true;
    }

}
