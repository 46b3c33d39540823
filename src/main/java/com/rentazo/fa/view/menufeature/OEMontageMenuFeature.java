package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEMMParentFrame;

/**
 * OE-type item with ID 10 that builds an OEMMParentFrame. It uses three different texts:
 * SHORT_NAME on the bar, LONG_NAME for the title and TOOLTIP for the tooltip.
 */
public class OEMontageMenuFeature extends MenuFeature {
    /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "OEMMF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "oel2";
    /** the SHORT_NAME used on the launch bar */
    private static final String SHORT_NAME = "OE Mont";
    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "Order Montage";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Order\nMontage";

    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	this.setType(FeatureType.OE);
        this.setID(10);
        init();
        // Set after init() has run, as in MontageMenuFeature.
        setAllowHotKey(true);
    }


    public MainFrame buildFrame() {
        // Null is returned if the OEMMParentFrame constructor throws; the trace is printed, so
        // callers must handle a null frame.
        MainFrame retval = null;
        try {
            retval = new OEMMParentFrame();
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
        return (SHORT_NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    public String getTooltip() {
        // TOOLTIP splits "Order" and "Montage" with an embedded newline.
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
        return "Depth of book pricing display with embedded order entry ticket";
    }

    @Override
    public String getTags() {
        return "DEPTH,ORDERS,LEVEL2";
    }

}
