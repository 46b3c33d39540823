package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyFrame;

/**
 * Menu feature for the option strategy (spreads) frame.
 */
public class OptionStrategyMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "OPTIONSTRATEGYF";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "optionstrategies";

    private static final String LONG_NAME = "Spreads";

    private static final String TOOLTIP = "Spreads (Option Strategies)";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.OE);
        setID(50);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null instead of a frame.
        MainFrame retval = null;
        try {
            retval = new OptionStrategyFrame();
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
        // The short name reuses the long name, so both labels read "Spreads". Only the tooltip
        // carries the longer wording.
        return LONG_NAME;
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
        return "Multi-leg OCC spread ticket with strategy selector with debit/credit price calculation";
    }

    public String getTags() {
        return "MULTI-LEG, OCC, SPREADS, OPRA";
    }
}
