/*
 * Holds a named layout together with a flag saying whether it should still be loaded
 * automatically; the flag starts true and changes only through setNeedsLoading.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.Properties;

public class AutoLoadLayoutData {
    private final String layoutName;
    private boolean load = true;
    private SettingsData layout;

    public AutoLoadLayoutData(String layoutName, SettingsData layout) {
        this.layout = layout;
        this.layoutName = layoutName;
        checkLayout();
    }

    /**
     * If the layout has no properties, it is swapped for the settings of the same name in the
     * master user's settings collection 1, when such settings exist; otherwise the current layout
     * is kept.
     */
    private void checkLayout() {
        Properties props = layout.getProperties(false);
        if (props == null) {
            SettingsData newLayout = UserData.getMasterUser().getSettingsCollection(1)
                    .get(layout.getSettingsName());
            if (newLayout != null) {
                layout = newLayout;
            }
        }
    }

    public SettingsData getLayout() {
        // Rechecked on each call, so a layout whose properties were missing at construction can
        // still be replaced later.
        checkLayout();
        return layout;
    }

    public String getName() {
        return layoutName;
    }

    public boolean autoLoad() {
        return load;
    }

    public void setNeedsLoading(boolean load) {
        this.load = load;
    }

}
