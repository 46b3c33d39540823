/*
 * Launch-bar entry for the OE destination status window. initFeature marks it SPECIAL with ID -7
 * before calling init, and buildFrame returns the shared frame from OEDestStatusFrame, which is
 * null when no OE connection could be made. The short name, long name and tooltip all return the
 * same key, which matches the frame's LAYOUT_ID.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class OEDestStatusMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID = "OEDestStatusF";
    private static final String MENU_NAME = "OEDestStatusF";
    public static final String IMAGE_PREFIX = "message";

    public void initFeature() {
        setType(MenuFeature.FeatureType.SPECIAL);
        // The type and ID are set before init() runs.
        setID(-7);
        init();
    }

    public MainFrame buildFrame() {
        return OEDestStatusFrame.getOEDestStatusFrame();
    }

    public boolean doNotClose() {
        return true;
    }

    public String getShortName() {
        return (MENU_NAME);
    }

    public String getLongName() {
        return (MENU_NAME);
    }

    public String getTooltip() {
        return (MENU_NAME);
    }

    public String getLayoutID() {
        return (LAYOUT_ID);
    }

    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        return "";
    }

    public String getTags() {
        return "DESTINATION, STATUS";
    }
}
