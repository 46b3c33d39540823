package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

/**
 * Calendar spread matrix.
 * 
 */
public class FutureSpreadsMenuFeature extends MenuFeature {
    /** the LAYOUT_ID used to identify the window to the layout */
    public static final String LAYOUT_ID = "FutureSpreadF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "calendarspread";

    /** the LONG_NAME used for the title and other identification for items */
    private static final String LONG_NAME = "Spread Matrix";

    /**
     * Instantiate the launch bar item
     */
    public void initFeature() {
        // Registered under the OE type with ID 87; both are set before init() runs.
        this.setType(FeatureType.OE);
        this.setID(87);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // No try/catch here, so an exception from the FutureSpreadsFrame constructor reaches the
        // caller rather than being turned into null.
        return new FutureSpreadsFrame();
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
        // Short name and tooltip both return LONG_NAME, so the bar label, title and tooltip all
        // read "Spread Matrix".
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
        // "FutureSpreadF" must stay unique among launch bar items; changing it changes how the
        // layout identifies this window.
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
        return "View futures calendar spread pricing data across upcoming futures expiration periods";
    }

    @Override
    public String getTags() {
        return "FUTURES, CALENDAR SPREADS";
    }

}
