package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.news.NewsFrame;

/**
 * MKT-type launch bar item with ID 6 that builds a NewsFrame. Title, bar label and tooltip are all
 * LONG_NAME.
 */
public class NewsMenuFeature extends MenuFeature {
    /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "NEWS";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "news";
    /** the LONG_NAME used for the title of the item */
    public static final String LONG_NAME = "News";

    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.MKT);
        this.setID(6);
        init();
    }


    public MainFrame buildFrame() {
        // Built without a try/catch; a NewsFrame constructor exception propagates to the caller.
        return new NewsFrame();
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
        // "NEWS" must stay unique among launch bar layout IDs; it is the upper-case form of
        // LONG_NAME.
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
        return "Real-time news feed with stock symbol-linked headlines and stories";
    }

    @Override
    public String getTags() {
        // Comma-separated with a space after each comma.
        return "HEADLINES, STORIES, SYMBOL NEWS";
    }

}
