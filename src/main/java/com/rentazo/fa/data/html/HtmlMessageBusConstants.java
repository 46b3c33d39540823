package com.rentazo.fa.data.html;

/**
 * Settings shared by the html views and their message bus.
 */
public interface HtmlMessageBusConstants {

    /** the hosts (and their sub-domains) an html view trusts when its entitlement names none */
    String[] DEFAULT_ALLOWED_LIST = { "vendor.example", "localhost" };

    /** milliseconds an html view waits for its page's server */
    int connectionTimeOut = 30000;
}
