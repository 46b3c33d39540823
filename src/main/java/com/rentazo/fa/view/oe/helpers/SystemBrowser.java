package com.rentazo.fa.view.oe.helpers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens pages in the system's default web browser.
 */
public final class SystemBrowser {

    private SystemBrowser() {
    }

    /**
     * Shows the page (a web address or a local file) in the default browser.
     *
     * @throws UnsupportedOperationException when the platform cannot hand pages to a browser
     * @throws IOException when the browser cannot be started
     */
    public static void open(URI uri) throws IOException {
        Desktop.getDesktop().browse(uri);
    }
}
