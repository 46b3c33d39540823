package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.hazy.HazyFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

/**
 * Launch bar item for HazyFrame, under ACCOUNTS_AND_ORDERS with ID 33. The bar label and title use
 * LONG_NAME; only the tooltip uses TOOLTIP.
 */
public class HazyMenuFeature extends MenuFeature {
	 /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "HazyF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "hazy";
    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "OE Notify";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Order Notification";

    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.ACCOUNTS_AND_ORDERS);
        this.setID(33);
        init();
    }

    public MainFrame buildFrame() {
        // The frame is built without a try/catch, so a constructor exception propagates to the
        // caller.
        return new HazyFrame();
    }

    /**
     * Return the long name for the launch bar item
     *
     * @return the Long Name for the window's title
     */
    public String getLongName() {
        return LONG_NAME;
    }

    /**
     * Return the short name for the launch bar item
     *
     * @return the Short Name for the launch bar item - this is what is used on the bar name
     */
    public String getShortName() {
        return (LONG_NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    public String getTooltip() {
        return (TOOLTIP);
    }

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    public String getLayoutID() {
        // "HazyF" must not match any other item's layout ID, or the layout could not tell the
        // windows apart.
        return (LAYOUT_ID);
    }

    /**
     * Return the image prefix for the launch bar item
     *
     * @return the Image prefix
     */
    public String getImagePrefix() {
        return (IMAGE_PREFIX);
    }

    @Override
    public String getCompleteDescription() {
        return "Account-level window for hazy or aggregate account workflows";
    }

    @Override
    public String getTags() {
        return "ACCOUNT VIEW, AGGREGATE";
    }

}
