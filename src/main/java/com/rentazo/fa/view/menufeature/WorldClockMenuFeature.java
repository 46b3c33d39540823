package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.worldclock.WorldClockFrame;

public class WorldClockMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID = "WorldClockF";
    /**
     * Registers the World Clock launch-bar feature in the market category with ID 112 and builds a
     * WorldClockFrame when asked. Its getters return fixed strings.
     */
    public static final String IMAGE_PREFIX = "wc";

    private static final String LONG_NAME = "WorldClock";
    private static final String TOOLTIP = "World Clock";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(112);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // A frame constructor that throws leaves this null, and null is what the caller receives.
        MainFrame retval = null;
        try {
            retval = new WorldClockFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    @Override
    public String getLongName() {
        return LONG_NAME;
    }

    @Override
    public String getShortName() {
        // The short name reuses LONG_NAME, so both name getters return the same text.
        return LONG_NAME;
    }

    @Override
    public String getTooltip() {
        return TOOLTIP;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    @Override
    public String getCompleteDescription() {
        return "Access real-time ticking time display across global exchanges";
    }

    @Override
    public String getTags() {
        return "EXCHANGE TIME, TIME ZONES, ";
    }
}
