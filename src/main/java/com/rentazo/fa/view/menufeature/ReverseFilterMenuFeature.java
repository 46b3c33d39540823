package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.filter.ReverseFilterFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

/** Menu feature for Reverse filter. */
public class ReverseFilterMenuFeature extends MenuFeature {

    /**
     * All of these constants are public except SHORT_NAME, so other classes can read the layout
     * ID, image prefix, long name and tooltip.
     */
    public static final String LAYOUT_ID = "RFL";
    public static final String IMAGE_PREFIX = "rfilter";
    private static final String SHORT_NAME = "RFilter";
    public static final String LONG_NAME = "Reverse Filter";
    /**
     * The newline puts "Reverse" and "Filter" on separate lines wherever line breaks in tooltips
     * are honoured.
     */
    public static final String TOOLTIP = "Reverse\nFilter";

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.view.launchbar.MenuFeature#initFeature()
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.ANALYTICS);
        setID(13);
        init();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.view.launchbar.MenuFeature#buildFrame()
     */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null.
        MainFrame retval = null;
        try {
            retval = new ReverseFilterFrame();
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
        return TOOLTIP;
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
        return "Identify trends and patterns on single stocks across a universe of pre-set filters";
    }

    public String getTags() {
        return "PATTERNS, MATCH, ANALYZE";
    }
}
