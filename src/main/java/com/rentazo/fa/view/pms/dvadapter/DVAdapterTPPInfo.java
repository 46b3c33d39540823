package com.rentazo.fa.view.pms.dvadapter;

/**
 * Data transfer object for third-party partner (TPP) endpoint URLs.
 */
public class DVAdapterTPPInfo {
    /**
     * Filled by DVAdapterUtil; either URL stays null without its entitlement.
     */
    String dvListUrl;
    String dvConfigUrl;
}
