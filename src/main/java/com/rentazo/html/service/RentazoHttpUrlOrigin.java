package com.rentazo.html.service;

/**
 * Gives the origin URL of the application's web pages, which the local HTTP services allow to call
 * them (Access-Control-Allow-Origin).
 */
public interface RentazoHttpUrlOrigin {

    /**
     * @param getOverride the development override origin, when one is configured, rather than the
     *                    default one
     * @return the origin URL, or null
     */
    String getLocalServiceOriginURL(boolean getOverride);
}
