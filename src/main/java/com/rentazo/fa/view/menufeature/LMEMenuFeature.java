package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.qw.LMEParentFrame;

/**
 * MKT-type launch bar item with ID 124 that builds an LMEParentFrame. Title and bar label use
 * LONG_NAME; the tooltip uses TOOLTIP.
 */
public class LMEMenuFeature extends MenuFeature {
	 /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "LMEF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "lme";

    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "LME";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "London Metal Exchange\nQuote Watch";


    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.MKT);
        this.setID(124);
        init();
    }


    public MainFrame buildFrame() {
        // Built without a try/catch, so a constructor exception reaches the caller instead of
        // becoming null.
        return new LMEParentFrame();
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
        // TOOLTIP carries an embedded newline between "Exchange" and "Quote Watch", returned
        // unchanged to the caller.
        return (TOOLTIP);
    }

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    public String getLayoutID() {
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
        return "LME-focused window for London Metal Exchange market workflows";
    }

    @Override
    public String getTags() {

        // Tag string, comma-separated with a space after each comma.
        return "FUTURES, LONDON METAL EXCHANGE, METALS";
    }
}
