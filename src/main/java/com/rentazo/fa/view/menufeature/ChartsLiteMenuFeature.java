/*
 * Defines a market-data launch-bar entry with ID 9905 that opens a ChartsLiteParentFrameNew, with
 * short name "CLite!", long name "ChartsLite!" and a two-part tooltip.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.qw.ChartsLiteParentFrameNew;

public class ChartsLiteMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "ChartsFL";
    public static final String IMAGE_PREFIX = "chartscatter";
    private static final String SHORT_NAME = "CLite!";
    public static final String LONG_NAME = "ChartsLite!";
    /**
     * The tooltip holds a newline character between "Charts" and "Lite".
     */
    private static final String TOOLTIP = "Charts\nLite";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(9905);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        MainFrame retval = null;
        // An exception from the frame constructor is printed and this returns null, so callers
        // must check the result.
        try {
            retval = new ChartsLiteParentFrameNew();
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
        return "Placeholder for future.";
    }

    @Override
    public String getTags() {
        return "CHART, LITE";
    }

}
