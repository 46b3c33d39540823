/*
 * Registers a menu feature with its id, names and tags, and on request builds the window that
 * hosts the customer integration web view.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.StringOut;

public class ThirdPartyHTMLLiteMenuFeature
        extends MenuFeature
{
    public final static String LAYOUT_ID = "CIHTML";
    public static final String IMAGE_PREFIX = "plugin";

    private final static String SHORT_NAME = "CIHTML";
    public static final String LONG_NAME = "Customer Integration";
    private final static String TOOLTIP = "Customer Integration";

    public ThirdPartyHTMLLiteMenuFeature()
    {
        super();
    }

    public void initFeature()
    {
        setType(MenuFeature.FeatureType.EXTRA_FEATURES);
        // Fixed feature id; init() is called only after the type and id are set.
        setID(163);
        init();
    }

    public MainFrame buildFrame()
    {
        MainFrame retval = null;
        try
        {
            // isTestEnvironment returns true as written, so a ThirdPartyHTMLLiteParentFrame is
            // built on each call; any exception during construction is printed and null is
            // returned.
            if( isTestEnvironment() )
                retval = new ThirdPartyHTMLLiteParentFrame();	// frame for Test
            else
                StringOut.println("CIHTML is not available in a production environment");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Null when the frame could not be built, so callers need to handle it.
        return retval;
    }
    private boolean isTestEnvironment()
    {
        boolean testEnvironment = true;
        return testEnvironment;
    }

    public String getShortName()
    {
        return SHORT_NAME;
    }

    public String getLongName()
    {
        return LONG_NAME;
    }

    public String getTooltip()
    {
        return TOOLTIP;
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }
    public String getImagePrefix()
    {
        return IMAGE_PREFIX;
    }


    public String getCompleteDescription()
    {
        return "Embedded CIHTML window host for custom web content panels.";
    }
    public String getTags()
    {
        return ("HTML, WEB CONTENT, INTEGRATION, CUSTOM PANEL");
    }
}
