/*
 * Defines a market-data launch-bar entry with ID 2 that opens a ChartParentFrame, using "Chart"
 * for long name, short name and tooltip.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.chart.ChartParentFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class ChartMenuFeature extends MenuFeature {

    /**
     * The same layout ID as AnalyzeMenuFeature, which also builds a ChartParentFrame.
     */
    public static final String LAYOUT_ID = "ChartF";
    public static final String IMAGE_PREFIX = "chart";
    public static final String LONG_NAME = "Chart";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(2);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // No try/catch here, so a constructor exception reaches the caller rather than yielding
        // null.
        ChartParentFrame parent = new ChartParentFrame();
        return parent;
    }

    @Override
    public String getLongName() {
        return LONG_NAME;
    }

    @Override
    public String getShortName() {
        return LONG_NAME;
    }
    
    @Override
    public String getTooltip() {
    	return LONG_NAME;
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
        return "Interactive charting with technical analysis, drawing tools, and symbol-linking";
    }

    @Override
    public String getTags() {
        return "TECHNICAL ANALYSIS, INTICATORS, DRAWING TOOLS";
    }

}
