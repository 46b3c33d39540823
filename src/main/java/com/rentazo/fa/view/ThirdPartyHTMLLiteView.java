/*
 * Configures the embedded browser view for customer integration and works out which page it loads.
 * The constructor turns on the supported features and the browser context menu before calling
 * initialize, so those settings exist when initialization reads them. getViewURL resolves the
 * address from a config file, then from a built-in default, and caches the result in a field
 * shared by every instance.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlExternalAppView;

public class ThirdPartyHTMLLiteView
        extends HtmlBaseView
        implements HtmlExternalAppView
{
    /* --- Private Member Fields --- */
    private final static String CIHTML_CONFIG_FILE = "cihtmlConfig";
    private final static String APPLICATION_NAME = "customer-integration";
    private final static String APPLICATION_URL_PARAM = "/MessageExample.html";
    /**
     * Static, so the resolved address is shared by all views of this class in the process.
     */
    private static String currentUrl = null;

    private static final long serialVersionUID = 1L;
    private ThirdPartyHTMLLiteParentFrame myParent;

    /* --- Construction --- */
    public ThirdPartyHTMLLiteView(ThirdPartyHTMLLiteParentFrame parent)
    {
        super( parent);
        myParent = parent;
        HtmlBaseView.HtmlBaseSupportedFeatures supported = new HtmlBaseView.HtmlBaseSupportedFeatures();
        supported.setEnableCycleSymbol(true);
        supported.setEnableCycleAccount(true);

        supported.setEnableCycleTarget(true);
        supported.setEnableOrderUpdateActions(true);
        supported.setEnableNotifyShutdownBlocking(true);
        supported.setEnableUserKey(true);
        super.setSupportedFeatures(supported);
        HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getCustomerIntegrationInstance();
        bconfig.setEnableBrowserContextMenu(true);
        super.initialize(bconfig);
    }


    /* --- Interface Definition --- */
    public String getViewURL()
    {
        // A cached default url is looked up again; any other cached url is reused.
        boolean isRentazoUrl = currentUrl != null && currentUrl.startsWith("https://customer-integration.")
            && currentUrl.endsWith(".vendor.example/MessageExample.html");
        if( currentUrl == null || isRentazoUrl )
        {
            String url = null;
            try
            {
                ReadURLConfig readURLConfig = new ReadURLConfig(CIHTML_CONFIG_FILE);
                // The config is keyed by the view title; a failure to read it is only logged and
                // is handled like a missing entry.
                url = readURLConfig.getURL(getTitle());
                if( url != null &&
                        !url.isEmpty() )
                    debugPrint("getViewURL() using url from [cihtmlConfig.xml] = " + url);
            }
            catch(Exception ex)
            {
                debugPrintException("getViewURL error", ex);
            }
            if( url == null ||
                    url.isEmpty() )
            {
                // An empty or absent config entry falls back to the default address built from the
                // application name and page path, and that address is cached as well.
                url = getDefaultViewURL(APPLICATION_NAME, APPLICATION_URL_PARAM);
                debugPrint("getViewURL() using default url = " + url);
            }
            currentUrl = url;
            return url;
        }
        else
            return currentUrl;
    }

    /**
	 * Overrides the super class.
	 */
    @Override
    protected void initToolBar()
    {

        super.initToolBar();

    }
    public int getSystemMessageServiceType()
    {
        return 4310;
    }
}
