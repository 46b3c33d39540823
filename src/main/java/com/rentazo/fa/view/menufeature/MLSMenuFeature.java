package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.mls.MLSFrame;

/**
 * 
 * Multi Leg Spreads
 * 
 * MLSFrame has the  main functionality for the MLS 
 *
 */
public class MLSMenuFeature extends MenuFeature {
    /** the LAYOUT_ID used to identify the window to the layout */
    public static final String LAYOUT_ID = "MultiLegSpreadF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "mls";
    /** the LONG_NAME used for the title and other identification for items in the launch bar  */
    private static final String LONG_NAME = "MLS";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Multi-Leg Spreads";

    /**
     * Instantiate the launch bar item
     */
    @Override
    public void initFeature() {
        // OE type with ID 104, assigned before init() is called.
        this.setType(FeatureType.OE);
        this.setID(104);
        init();
    }

    /**
     * Create the frame for the launch bar item
     *
     * @return a new frame (original)
     */
    @Override
    public MainFrame buildFrame() {
        // Null is returned if the MLSFrame constructor throws; the stack trace is printed and
        // callers must handle the null.
        MainFrame retval = null;
        try {
            retval = new MLSFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  retval;
    }

    /**
     * Create the frame for trialing the legacy MLS frame. 
     *
     * @return a new legacy frame, or null if it could not be built
     */
    public MainFrame buildLegacyFrameWithEditor() {
        // Same null-on-failure handling as buildFrame, but builds MLSFrame through its
        // four-argument constructor with the arguments true, null, false, true.
        MainFrame retval = null;
        try {
            retval = new MLSFrame(true, null, false, true);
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
        // Returns LONG_NAME, so the bar label and the title are both "MLS".
        return (LONG_NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    @Override
    public String getTooltip() {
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
        return "Multi-leg spread entry for building and routing custom strategies on futures exchanges";
    }

    @Override
    public String getTags() {
        // One comma-separated string with a space after the comma.
        return "CUSTOM LEGS, SPREADING";
    }
}
