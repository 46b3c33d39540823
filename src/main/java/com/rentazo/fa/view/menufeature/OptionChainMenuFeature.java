package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oc.OCFrame;

/**
 * OE-type item with ID 7 that builds an OCFrame. Bar, title and tooltip use SHORT_NAME, LONG_NAME
 * and TOOLTIP respectively.
 */
public class OptionChainMenuFeature extends MenuFeature {
	/**  the constant ID for this launch bar item */
    public static final String LAYOUT_ID = "OCF";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "oc";
    /** the SHORT_NAME used for the title of the item */
    private static final String SHORT_NAME = "Options";
    /** the LONG_NAME used for the title of the item */
    private static final String LONG_NAME = "Option Chain";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Option\nChain";


    /**
     * Both stay null until their setters are called, and buildFrame passes them to OCFrame as they
     * are.
     */
    private String quickAccessLayoutName = null;
    private String quickAccessOCFrameName = null;

    /**
     * Instantiate the launch bar tab item 
     */
    public void initFeature() {
    	this.setType(FeatureType.OE);
        this.setID(7);
        init();
    }

    public MainFrame buildFrame() {
            // Uses whatever quick-access values were last set; nothing here resets them, so later
            // builds reuse the same layout and frame names until the setters are called again.
            return new OCFrame(quickAccessLayoutName, quickAccessOCFrameName);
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


    /*
     * Quickly launch a Option Chain given a Layout
     * And a Frame name in the layout
     */
    public void setQuickAccessLayoutName(String layoutName) 
    {
    	// Takes effect only on the next buildFrame call; passing null returns to the initial
    	// state.
    	this.quickAccessLayoutName = layoutName;
    }
    public void setQuickAccessOCFrameName(String ocFrameName) 
    {
    	this.quickAccessOCFrameName = ocFrameName;
    }

    @Override
    public String getCompleteDescription() {
        return "Option chain lookup for viewing quotes and greeks on options across stocks, indices, and futures";
    }

    @Override
    public String getTags() {
        return "CHAIN, GREEKS, CALLS, PUTS";
    }

}
