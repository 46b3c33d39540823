package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEExecutionTrackingParentFrame;

/**
 * ACCOUNTS_AND_ORDERS item with ID 118 that builds an OEExecutionTrackingParentFrame. LONG_NAME is
 * public and serves as both title and tooltip.
 */
public class OETrackExecMenuFeature extends MenuFeature {
	/** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "TrackExecF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "oetrack";
    /** the SHORT_NAME used on the launch bar */
    private static final String SHORT_NAME = "TrackExec";
    /** the LONG_NAME used for the title of the item */
    public static final String LONG_NAME = "Track Executions";
    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.ACCOUNTS_AND_ORDERS);
        this.setID(118);
        init();
    }

    public MainFrame buildFrame() {
        // Null on failure: a constructor exception prints its trace and null is returned, which
        // callers must handle.
        MainFrame retval = null;
        try {
            retval = new OEExecutionTrackingParentFrame();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return  retval;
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
        // The bar shows SHORT_NAME ("TrackExec") rather than LONG_NAME.
        return SHORT_NAME;
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    public String getTooltip() {
        // The tooltip reuses LONG_NAME; there is no separate TOOLTIP constant.
        return LONG_NAME;
    }

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Return the image prefix for the launch bar item
     *
     * @return the Image prefix
     */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    @Override
    public String getCompleteDescription() {
        return "Aggregate and individual fill display across one or multiple orders and symbols";
    }

    @Override
    public String getTags() {
        // Comma-separated with a space after each comma.
        return "CHILD ORDERS, FILLS, EXECUTION TRACKER";
    }

}
