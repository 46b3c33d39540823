/*
 * Holds only the layout id and image prefix constants, nothing else.
 */
package com.rentazo.fa.view.browser;

public class BrowserMenuFeature {

    /**
     * Same text as BrowserFrame.LAYOUT_ID, so both classes share one layout id.
     */
    public static final String LAYOUT_ID = "BROWSER_FRAME";
    public static final String IMAGE_PREFIX = "browser";
}
