package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.pvbchart.PVBChartFrame;

/**
 * Every feature needs a menu feature to describe and instatiate it.
 */
public class PerformanceVsBenchmarkChartMenuFeature extends MenuFeature {

    /**
     * Unlike most features here these constants are private, so only this class's getters expose
     * them.
     */
    private static final String LAYOUT_ID = "PerfVsBenchmarkChart";
    private static final String IMAGE_PREFIX = "chart";
    private static final String SHORT_NAME = "PBChart";
    private static final String LONG_NAME = "Performance Benchmark Chart";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.ANALYTICS);
        setID(133);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null.
        MainFrame retval = null;
        try {
            retval = new PVBChartFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /** every feature has a complete name */
    public String getLongName() {
        return LONG_NAME;
    }

    /** every feature has a short name */
    public String getShortName() {
        return SHORT_NAME;
    }

    /** every feature has a mouseover a button tooltip */
    public String getTooltip() {
        // Tooltip and long name are the same text, "Performance Benchmark Chart".
        return LONG_NAME;
    }

    /** every feature must have a layoutID the widget uses */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** every feature must have a image prefix used for images for it's side bar or menu */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        return "Performance Benchmark Chart.";
    }

    public String getTags() {
        return "PERFORMANCE, BENCHMARK, CHART";
    }
}
