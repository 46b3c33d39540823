/*
 * Defines an order-entry launch-bar entry with ID 100 that opens a DepthTicketFrame; all five
 * constants are public, and the long name and tooltip are the same text.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class DepthTicketMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "DepthTicketF";

    public static final String IMAGE_PREFIX = "depthTicket";

    public static final String LONG_NAME = "Depth Trader";
    
    public static final String SHORT_NAME = "DepthTrdr";

    public static final String TOOLTIP = "Depth Trader";

    @Override
    public void initFeature() {
        setType(FeatureType.OE);
        setID(100);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // A failure while building the frame is printed and swallowed, so the caller can receive
        // null instead of a frame.
        MainFrame retval = null;
        try {
            retval = new DepthTicketFrame();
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
        return SHORT_NAME;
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
        return "Level 2 book with click trading and order visualization";
    }

    @Override
    public String getTags() {
        return "LEVEL 2, CLICK TRADING";
    }

}
