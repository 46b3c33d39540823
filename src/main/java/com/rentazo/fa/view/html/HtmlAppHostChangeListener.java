/*
 * Reacts to an app host change for one HTML view. Views that do not use token handling reload
 * their browser at once, while token-handling views are only flagged as having a new URL.
 */
package com.rentazo.fa.view.html;

import com.rentazo.event.EREventListener;
import com.rentazo.util.StringOut;

import java.util.EventObject;

public class HtmlAppHostChangeListener extends EREventListener {
    public static final String EVENT_STRING = "HtmlAppHostChangeServer";

    private final HtmlBaseView htmlView;

    public HtmlAppHostChangeListener(HtmlBaseView htmlView) {
        super(htmlView);
        this.htmlView = htmlView;
    }

    @Override
    public void doEvent(EventObject event) {
        if (htmlView.isTokenHandlingUsed() == false) {
            htmlView.reloadBrowserAfterAppServerChange();
            StringOut.println("CUSTOM", "HTML",
                    "Reloading browser window : " + htmlView.getTitle());
        } else {
            htmlView.setIsNewUrl(true);
        }
    }
}
