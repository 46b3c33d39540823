/*
 * Non-instantiable helper whose static check always reports support.
 */
package com.rentazo.fa.view.news.html;

public class NewsHtmlUtil {

    /**
     * Private so other classes cannot create instances.
     */
    private NewsHtmlUtil() {

    }

    public static boolean isFeatureSupported() {
        return true;
    }

}
