package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.pairsNew.PairsFrame;
import com.rentazo.util.StringOut;

/**
 * This holds information about the PairsFrame.
 *
 */
public class PairsMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "NeoPairsTradingF";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "pairstrading";
    /**
     * These names differ from the legacy pairs feature only by its "(Legacy)" suffix, while the
     * image prefix is shared.
     */
    private static final String SHORT_NAME = "Pairs";
    private static final String LONG_NAME = "Pairs Trading";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.OE);
        setID(57);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        MainFrame retval = null;
        try {
            // The frame comes from the PairsFrame.createInstance() factory in the pairsNew
            // package, not a constructor. Any exception is logged through StringOut and leaves
            // null as the result.
            retval = PairsFrame.createInstance();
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

    @Override
    public String getCompleteDescription() {
        return "Equity multi-leg pairs trading with algo parameters for global stock exchanges";
    }

    @Override
    public String getTags() {
        return "LONG SHORT, PAIR STRATEGY";
    }
}
