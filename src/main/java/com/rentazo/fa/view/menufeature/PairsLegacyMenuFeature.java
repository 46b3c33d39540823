package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.pairs.PairsFrame;
import com.rentazo.util.StringOut;

/**
 * This holds information about the PairsFrame.
 *
 */
public class PairsLegacyMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "PairsTradingF";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "pairstrading";
    /**
     * The legacy and the current pairs feature share the "pairstrading" image prefix. Only the
     * layout ID, the feature ID and the names keep them apart.
     */
    private static final String SHORT_NAME = "Pairs (Legacy)";
    private static final String LONG_NAME = "Pairs Trading (Legacy)";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.OE);
        setID(147);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The exception goes to
        // StringOut.printException and the caller receives null.
        MainFrame retval = null;
        try {
            retval = new PairsFrame();
        } catch (Exception ex) {
            StringOut.printException(ex);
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
        // The tooltip follows getLongName(), so an override of the long name changes the tooltip
        // too.
        return getLongName();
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
        return "Equity multi-leg pairs trading with algo parameters for global stock exchanges";
    }

    public String getTags() {
        return "LONG SHORT, PAIRS STRATEGY";
    }
}
