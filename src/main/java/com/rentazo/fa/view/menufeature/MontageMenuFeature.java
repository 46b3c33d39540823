package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.mm.MMFrame;

/**
 * MKT-type launch bar item with ID 5 that builds an MMFrame. Name, short name and tooltip all
 * return LONG_NAME.
 */
public class MontageMenuFeature extends MenuFeature {
    /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "MMF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "l2";
    /** the LONG_NAME used for the title of the item */
    public static final String LONG_NAME = "Montage";

    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.MKT);
        this.setID(5);
        init();
        // Runs after init(), so init() sees the hot-key setting as it was before this call.
        setAllowHotKey(true);
    }

    public MainFrame buildFrame() {
        // No try/catch, so an MMFrame constructor exception propagates to the caller.
        return new MMFrame();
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
        return (LONG_NAME);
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
        return "Depth of book from exchanges and market makers";
    }

    @Override
    public String getTags() {
        // Comma-separated with no spaces after the commas.
        return "LEVEL2,DEPTH,MARKET MAKERS";
    }

}
