package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.fx.pricing.FXPricingFrame;

/**
 *  class<code>FXPricingMenuFeature</code> Returns the class for instantiating a frame and
 *  the image string for the image in the launch bar
 */
public class FXPricingMenuFeature extends MenuFeature {
    /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "FXPricingF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "fxpricing";

    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "FX Admin";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "FX Pricing & Admininistration";


    /** Initialze the Launchbar Item */
    public void initFeature() {
        // Type and ID are set before init() is called; the ID 0 is also the value
        // FXTradingMenuFeature passes.
        this.setType(FeatureType.OE);
        this.setID(0);
        init();
    }

    /** build the Frame */
    public MainFrame buildFrame() {
        // Starts as null so that, if the FXPricingFrame constructor throws, the stack trace is
        // printed and null is returned; callers must handle a null frame.
        MainFrame retval = null;

        try {
            retval = new FXPricingFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /** get the Longname */ 
    public String getLongName() {
        return LONG_NAME;
    }

    /** get the ShortName */
    public String getShortName() {
        // The short name is the same as LONG_NAME, so the bar label and the title both read "FX
        // Admin".
        return LONG_NAME;
    }

    /** get the Tool Tip */
    public String getTooltip() {
        return TOOLTIP;
    }

    /** get the LayoutID */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** get the IMAGE_PREFIX */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    @Override
    public String getCompleteDescription() {
        return "FX order ticket for currency spot,forward, and swap pricing and trading";
    }

    @Override
    public String getTags() {
        return "FOREIGN EXCHANGE, CURRENCY ORDER";
    }

}
