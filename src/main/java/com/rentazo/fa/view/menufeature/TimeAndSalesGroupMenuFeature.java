package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.tsgroup.TSGroupParentFrame;

/**
 * Menu feature for the grouped time and sales frame.
 */
public class TimeAndSalesGroupMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "TSGroupF";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "gtandq";
    /**
     * The short name keeps the "&" character and shortens "Group" to "Grp".
     */
    private static final String SHORT_NAME = "T&S Grp";
    private static final String LONG_NAME = "Group Time & Sales";
    /**
     * The newline splits the tooltip after "with" wherever line breaks in tooltips are honoured.
     */
    private static final String TOOLTIP = "Time and Sales with\nSymbol Group Lists";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.MKT);
        setID(179);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null.
        MainFrame retval = null;
        try {
            retval = new TSGroupParentFrame();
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
        return "Grouped Time and Quotes view for monitoring multiple symbols";
    }

    public String getTags() {
        return "GROUP TAPE, MULTI-SYMBOL";
    }
}
