package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.qw.QWLiteParentFrameNew;

/**
 * Describes the lite QuoteWatch feature and builds a QWLiteParentFrameNew. Its names differ from
 * QuoteWatch only by the trailing "!".
 */
public class QuoteWatchLiteMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "QuoteFL";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "qwlite";
    private static final String SHORT_NAME = "QWatch!";
    public static final String LONG_NAME = "QuoteWatch!";
    /**
     * The two newlines split the tooltip into three lines: "Quote", "Watch" and "Lite".
     */
    private static final String TOOLTIP = "Quote\nWatch\nLite";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.MKT);
        setID(9904);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null.
        MainFrame retval = null;
        try {
            retval = new QWLiteParentFrameNew();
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
        return "Streaming quote grid with custom columns and real-time market data.";
    }

    public String getTags() {
        return "QUOTE, WATCHLIST, STREAMING, REAL-TIME, MARKET DATA";
    }

}
