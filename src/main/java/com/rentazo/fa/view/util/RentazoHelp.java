package com.rentazo.fa.view.util;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.browser.BrowserFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Opens help pages in the browser. A window's help page is found in the HelpBundle under the
 * help context the window gives; without one the help start page opens.
 */
public final class RentazoHelp {

    /**
     * The help site.
     */
    private static final String HELP_BASE_URL = "https://support.vendor.example/help/";

    private static final String HELP_START_PAGE = "index.html";

    private static final ResourceHandler helpBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private RentazoHelp() {
    }

    /**
     * The address of the help site, ending in "/", to which page names are appended.
     */
    public static String getHelpURLWithoutVersionString() {
        return HELP_BASE_URL.endsWith("/") ? HELP_BASE_URL : HELP_BASE_URL + "/";
    }

    /**
     * Opens url, or the help start page when url is empty.
     */
    public static void launchURL(String url) {
        if (url == null || url.trim().isEmpty()) {
            url = getHelpURLWithoutVersionString() + HELP_START_PAGE;
        }
        BrowserFrame.launchURL(url);
    }

    /**
     * Opens the help page of the provider's help context: the HelpBundle's page for it, the
     * context itself when it is an address, else the help start page.
     */
    public static void launchURL(HelpContextProvider provider) {
        String context = provider == null ? null : provider.getHelpContext();
        String url = null;
        if (context != null && !context.isEmpty()) {
            url = helpBundle.getResourceString(context);
            if (url == null && context.contains("/")) {
                url = context;
            }
        }
        launchURL(url);
    }
}
