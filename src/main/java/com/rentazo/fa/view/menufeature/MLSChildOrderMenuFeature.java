package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.mls.MLSChildOrderFrame;

/**
 * 
 * Multi Leg Spreads Child Orders 
 */
public class MLSChildOrderMenuFeature extends MenuFeature {
    /** the LAYOUT_ID used to identify the window to the layout */
    public static final String LAYOUT_ID = "MLSChildOrderF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "mlsChild";
    /** the SHORT_NAME used for the title and other identification for items in the launch bar  */
    private static final String SHORT_NAME = "MLS CO";
    /**
     * LONG_NAME is the value returned for both the title and the short name.
     */
    private static final String LONG_NAME = "MLS Child Orders";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Multi-Leg Spreads \nChild Orders";

    /**
     * Instantiate the MLS launch bar item
     */
    @Override
    public void initFeature() {
        // OE type with ID 9903; both are set before init() runs.
        this.setType(FeatureType.OE);
        this.setID(9903);
        init();
    }

    /**
     * Create the MLS frame for the launch bar item
     *
     * @return a new frame (original)
     */
    @Override
    public MainFrame buildFrame() {
        // Null unless the MLSChildOrderFrame constructor completes; on an exception the trace is
        // printed and null is returned, so callers must check for null.
        MainFrame retval = null;
        try {
            retval = new MLSChildOrderFrame();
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
        // Returns LONG_NAME, so the bar label reads "MLS Child Orders", the same as the title.
        return (LONG_NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    @Override
    public String getTooltip() {
        // TOOLTIP contains an embedded newline between "Multi-Leg Spreads" and "Child Orders".
        return (TOOLTIP);
    }
    
    

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    @Override
    public String getLayoutID() {
        return (LAYOUT_ID);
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
        // The description is the same text as LONG_NAME.
        return "MLS Child Orders";
    }

    @Override
    public String getTags() {
        return "MLS, CHILD ORDERS";
    }
}
