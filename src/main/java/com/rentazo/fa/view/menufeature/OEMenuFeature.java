package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEParentFrame;

/**
 * The type Oe launch bar item.
 */
public class OEMenuFeature extends MenuFeature {
    /** the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "OrderParentF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "oe";    
    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "Orders";

    /**
     * Instantiate the launch bar tab item
     */
    public void initFeature() {
    	// OE type with ID 8, set before init() runs.
    	this.setType(FeatureType.OE);
        this.setID(8);
        init();
    }

    public MainFrame buildFrame() {
        // Null unless OEParentFrame construction succeeds; an exception prints its stack trace and
        // null is returned, so callers must check the result.
        MainFrame retval = null;

        try {
            retval = new OEParentFrame();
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
        // Short name and tooltip repeat LONG_NAME, so all three texts read "Orders".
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
        // "OrderParentF" must stay unique among launch bar items in the layout.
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
        return "Stock, option, and futures order tickets with DMA and algo routing capability";
    }

    @Override
    public String getTags() {
        // Comma-separated with no spaces.
        return "TICKET,DMA,ALGO,ROUTING";
    }

}
