package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.fx.FxTradingFrame;

/**
 * Creates the FX Trading launch bar item
 *
 */
public class FXTradingMenuFeature extends MenuFeature {
    /**
     * The constant ID for this launch bar item
     */
    public static final String LAYOUT_ID = "FXTradingF";
    /**
     * Image prefix used for Setup's image store
     */
    public static final String IMAGE_PREFIX = "fxtrading";

    /**
     * The LONG_NAME used for the title of the item
     */
    private static final String LONG_NAME = "FX";
    /**
     * The TOOLTIP used for the Tool Tip
     */
    private static final String TOOLTIP = "FX Trading & Allocation";


    /**
     * Initialize the Launch Bar Item
     */
    public void initFeature() {
        // Type and ID are set before init() runs; this feature and FXPricingMenuFeature both pass
        // 0.
        this.setType(FeatureType.OE);
        this.setID(0);
        init();
    }

    /**
     * Build the Frame
     */
    public MainFrame buildFrame() {
        // Stays null when the FxTradingFrame constructor throws; the trace is printed and null is
        // returned, so callers must check the result.
        MainFrame retval = null;

        try {
            retval = new FxTradingFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /**
     * Get the Longname
     */
    public String getLongName() {
        return LONG_NAME;
    }

    /**
     * Get the ShortName
     */
    public String getShortName() {
        // Returns LONG_NAME, so the bar label is also "FX".
        return LONG_NAME;
    }

    /**
     * Get the Tool Tip
     */
    public String getTooltip() {
        return TOOLTIP;
    }

    /**
     * Get the LayoutID
     */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Get the IMAGE_PREFIX
     */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    @Override
    public String getCompleteDescription() {
        // Same text as the FX Pricing feature's description.
        return "FX order ticket for currency spot,forward, and swap pricing and trading";
    }

    @Override
    public String getTags() {
        return "FOREIGN EXCHANGE,CURRENCY ORDER";
    }
}
