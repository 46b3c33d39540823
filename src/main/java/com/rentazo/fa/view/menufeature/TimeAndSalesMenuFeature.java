/*
 * Registers the Time & Quotes launch-bar feature. It supplies fixed names, a tooltip, a layout ID,
 * an image prefix, a description and search tags, and it builds a TimeAndSalesFrame on request.
 * initFeature puts the feature in the market category with numeric ID 14 before it calls init.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.ts.TimeAndSalesFrame;

public class TimeAndSalesMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID = "TSF";
    public static final String IMAGE_PREFIX = "tandq";

    private static final String SHORT_NAME = "T&Q";
    public static final String LONG_NAME = "Time & Quotes";
    private static final String TOOLTIP = "Time &\nQuotes";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(14);
        // init runs after setType and setID, so it sees both values.
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // If the frame constructor throws, the stack trace is printed and null is returned, so
        // callers must handle a null frame.
        MainFrame retval = null;
        try {
            retval = new TimeAndSalesFrame();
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
        return "View streaming quote and trade prices in real time, or specify time periods to show aggregate summaries";
    }

    @Override
    public String getTags() {
        return "TIME AND SALES, QUOTES, TRADES";
    }
}
