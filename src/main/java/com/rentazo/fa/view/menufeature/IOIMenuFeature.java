package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ioi.IOIFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

/**
 * The type Ioi launch bar item.
 *
 */
public class IOIMenuFeature extends MenuFeature
{
    /** the LAYOUT_ID used to identify the I/O window to the layout */
    public static final String LAYOUT_ID = "IOIAIEIUI";
    /** image prefix used for Setup's image store */
    public static final String IMAGE_PREFIX = "ioi";
    /** the SHORT_NAME used for the title and other identification for items */
    private static final String SHORT_NAME = "IOI";
    /** the TOOLTIP used for the Tool Tip */
    private static final String TOOLTIP = "Indication of Interest";

    /**
     * Instantiate the I/O launch bar item
     */
    public void initFeature()
    {        
        // OE type with ID 51, set before init() is called.
        this.setType(FeatureType.OE);        
        this.setID(51);
        init();
    }

    /**
     * Create the I/O frame for the launch bar item
     *
     * @return a new frame
     */

    public MainFrame buildFrame()
    {
        // No exception guard: a failure in the IOIFrame constructor propagates instead of
        // returning null.
        return new IOIFrame();
    }

    /**
     * Return the long name for the launch bar item
     *
     * @return the Long Name for the window's title
     */
    public String getLongName()
    {
        // Both the long and the short name return SHORT_NAME, so the title and the bar label are
        // both "IOI".
        return SHORT_NAME;
    }

    /**
     * Return the short name for the launch bar item
     *
     * @return the Short Name for the launch bar item - this is what is used on the bar name
     */
    public String getShortName()
    {
        return (SHORT_NAME);
    }

    /**
     * Return the tooltip text for the launch bar item
     *
     * @return the tool tip text shown when the cursor is hovering over item
     */
    public String getTooltip()
    {
        return (TOOLTIP);
    }

    /**
     * Return the layout ID for the launch bar item. This is a constant String that must uniquely identify the launch bar item in the
     * layout.
     *
     * @return the Layout ID
     */
    public String getLayoutID()
    {
        // This is the LAYOUT_ID constant "IOIAIEIUI"; it must stay unique across launch bar items
        // in the layout.
        return LAYOUT_ID;
    }

    /**
     * Return the image prefix for the launch bar item
     *
     * @return the Image prefix
     */
    public String getImagePrefix()
    {
        return (IMAGE_PREFIX);
    }

    @Override
    public String getCompleteDescription() {
        return "Receive indications of interest from brokers across global stock exchanges with click-to-trade ability";
    }

    @Override
    public String getTags() {
        // One comma-separated string with a space after each comma.
        return "BROKER, INDICATIONS OF INTEREST, LIQUIDITY";
    }
}
