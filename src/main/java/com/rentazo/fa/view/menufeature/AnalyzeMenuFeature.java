/*
 * Defines an analytics-type launch-bar entry with ID 60 that opens a ChartParentFrame, using
 * "Analyze" for its short name, long name and tooltip.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.chart.ChartParentFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class AnalyzeMenuFeature extends MenuFeature {

    /**
     * Shares "ChartF" with ChartMenuFeature, which builds the same frame class; the two entries
     * differ in type, ID, image prefix and text.
     */
    public static final String LAYOUT_ID = "ChartF";
    public static final String IMAGE_PREFIX = "chartinfo";
    private static final String MENU_NAME = "Analyze";

    @Override
    public void initFeature() {
        setType(FeatureType.ANALYTICS);
        setID(60);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // No try/catch here, so a constructor exception propagates to the caller.
        ChartParentFrame parent = new ChartParentFrame();
        return parent;
    }

    @Override
    public String getShortName() {
        return MENU_NAME;
    }

    @Override
    public String getLongName() {
        return MENU_NAME;
    }

    @Override
    public String getTooltip() {
        return MENU_NAME;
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
        return "Chart view of order fills overlaid on market data and technical indicators";
    }

    @Override
    public String getTags() {
        return "SLIPPAGE, FILLS, EXECUTION ANALYSIS";
    }

}
