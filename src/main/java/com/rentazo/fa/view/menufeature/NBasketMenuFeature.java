package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;

/**
 * The type N basket launch bar item.
 */
public class NBasketMenuFeature extends MenuFeature {
    /**
     * The LAYOUT_ID used to identify the window to the layout
     */
    public static final String LAYOUT_ID = "NeoBasket";
    /**
     * Image prefix used for Setup's image store
     */
    public static final String IMAGE_PREFIX = "basket";

    /**
     * The short NAME used on the launch bar
     */
    private static final String NAME = "Basket";
    /**
     * The LONG_NAME used for the title and the Tool Tip
     */
    private static final String LONG_NAME = "Basket Trader";

    /**
     * Instantiate the launch bar item
     */
    public void initFeature() {
        // OE type with ID 143, both set before init() runs.
        this.setType(FeatureType.OE);
        this.setID(143);
        init();
        // Called after init(), so the flag is cleared only once init() has completed.
        setIsEnabledInCitrix(false);
    }

    /**
     * Create the frame for the launch bar item
     *
     * @return a new frame
     */
    @Override
    public MainFrame buildFrame() {
        // Null on failure: if the NBasketFrame constructor throws, the trace is printed and null
        // is returned.
        MainFrame retval = null;
        try {
            retval = new NBasketFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;

    }

    /**
     * Return the long name for the launch bar item
     *
     * @return the Long Name for the window's title
     */
    @Override
    public String getLongName() {
        return LONG_NAME;
    }

    /**
     * Return the short name for the launch bar item
     *
     * @return the Short Name for the launch bar item - this is what is used on the bar name
     */
    @Override
    public String getShortName() {
        // The bar shows NAME ("Basket"), while the title and tooltip use LONG_NAME ("Basket
        // Trader").
        return (NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    @Override
    public String getTooltip() {
        return (LONG_NAME);
    }

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    @Override
    public String getLayoutID() {
        // "NeoBasket" must remain unique among layout IDs; it differs from both IMAGE_PREFIX and
        // the names.
        return LAYOUT_ID;
    }

    /**
     * Return the image prefix for the launch bar item
     *
     * @return the Image prefix
     */
    @Override
    public String getImagePrefix() {
        return (IMAGE_PREFIX);
    }

    @Override
    public String getCompleteDescription() {
        return "Automatic or manual multi-order submission upload from templates or lists for stock, options, and futures products";
    }

    @Override
    public String getTags() {
        return "QUICK BASKET, BULK SUBMIT";
    }

}
