/*
 * Defines a market-data launch-bar entry with ID 130 that opens a JFXChartFrame; the tooltip
 * reuses the long name "FX Charts".
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.chartfx.JFXChartFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class FXChartMenuFeature extends MenuFeature {

    private static final String LAYOUT_ID = "JFXCharts";

    /**
     * The same image prefix as ChartMenuFeature, while the layout ID "JFXCharts" keeps its own
     * value.
     */
    private static final String IMAGE_PREFIX = "chart";

    private static final String SHORT_NAME = "FXChart";

    private static final String LONG_NAME = "FX Charts";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(130);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        MainFrame retval = null;
        // Constructor exceptions are printed and this returns null rather than a frame.
        try {
            retval = new JFXChartFrame();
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
        return "FX CHART";
    }

    @Override
    public String getTags() {
        return "FOREX, CURRENCY";
    }

}
