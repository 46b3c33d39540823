/*
 * Shows given HTML text in a standalone window backed by its own off-screen Chromium engine, and
 * blocks the calling thread until that engine closes or a timeout passes. doBrowser starts the
 * engine and queues the window setup and page load on the Swing event thread. It then polls once a
 * second, closes the engine and queues dispose on the event thread. dispose nulls the browser,
 * view and frame fields it shares with that queued task, so a second call does nothing.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.ChromiumProcessStartupFailureException;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SimpleBrowser {
    private static final long serialVersionUID = 1L;
    private Browser browser;
    private BrowserView browserView;
    private JFrame frame;

    public SimpleBrowser(String title) {
        frame = new JFrame(title);
    }

    /**
     * Returns -1 when Chromium fails to start and 0 otherwise, including after a timeout. This
     * thread sleeps in the wait loop, so a call made on the Swing event thread would hold back the
     * queued window setup until the wait ends.
     */
    public Integer doBrowser(String htmlText) {
        AtomicBoolean isClosed = new AtomicBoolean(false);
        String path = HomeDirectoryUtil.findStartupDirectory().getAbsolutePath();
        String dataDir = path + "/temp/";
        Engine simpleBrowserEngine;
        try {
            simpleBrowserEngine = Engine.newInstance(
                    EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
                            .licenseKey(JxBrowserSharedEngine.getLicenseKey())
                            .language(getDefaultSystemLanguage())
                            .userDataDir(Paths.get(dataDir))
                            .disableChromiumTraffic()
                            .build());
        } catch (ChromiumProcessStartupFailureException e) {
            StringOut.printException(e);
            return -1;
        }

        simpleBrowserEngine.on(EngineClosed.class, event -> {
            isClosed.set(true);
            StringOut.print("Browser engine closed");
        });

        simpleBrowserEngine.on(EngineCrashed.class, event -> {
            int exitCode = event.exitCode();
            // Only a nonzero exit code marks the engine closed in isClosed; a zero exit code sets
            // it false.
            isClosed.set(exitCode != 0);
            StringOut.print("Browser engine crash with exit code :" + exitCode);
        });

        try {

            browser = simpleBrowserEngine.newBrowser();

            SwingUtilities.invokeLater(() -> {
                try {
                    // The engine may already have closed the browser by the time this task runs,
                    // and then no view or frame is shown.
                    if (browser.isClosed()) {
                        return;
                    }
                    browserView = BrowserView.newInstance(browser);
                    frame.add(browserView, BorderLayout.CENTER);
                    frame.setSize(1200, 1200);
                    frame.setVisible(true);

                    // The HTML travels as a base64 data URL, so its characters need no URL
                    // escaping; getBytes with a charset name is the overload that declares the
                    // UnsupportedEncodingException caught below.
                    String base64Html = Base64.getEncoder().encodeToString(
                            htmlText.getBytes(StandardCharsets.UTF_8.name()));
                    final String dataUrl = "data:text/html;charset=utf-8;base64," + base64Html;
                    browser.navigation().loadUrl(dataUrl);
                } catch (UnsupportedEncodingException e1) {
                    StringOut.printException(e1);
                }
            });
        } catch (TimeoutException tex) {
            if (!simpleBrowserEngine.isClosed()) {
                simpleBrowserEngine.close();
                StringOut.printException(tex);
            }
        }

        // The wait is bounded by the connection timeout in whole seconds: 30000 ms gives at most
        // 30 one-second sleeps, while 1500 ms gives only 1 because the division truncates.
        int max = HtmlMessageBusConstants.connectionTimeOut / 1000;
        int count = 0;
        while (!simpleBrowserEngine.isClosed() && count < max) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // With the interrupt flag restored, each later sleep throws at once, so the
                // remaining passes finish quickly.
                Thread.currentThread().interrupt();
            }
            StringOut.print("Wait for browser engine to respond - sleep 1000 more");
            ++count;
        }

        // The engine is closed whether the loop ended because it closed or because max was
        // reached.
        simpleBrowserEngine.close();

        if (simpleBrowserEngine.isClosed()) {
            // Frame teardown touches Swing components, so it is queued on the event thread.
            SwingUtilities.invokeLater(this::dispose);
        }

        return 0;
    }

    private static Language getDefaultSystemLanguage() {
        return JxBrowserSharedEngine.getDefaultSystemLanguage();
    }

    /**
     * Closes the browser before dropping the view and hiding the frame; any exception is printed
     * rather than thrown.
     */
    public void dispose() {
        try {
            if (browser != null) {
                browser.close();
                browser = null;
            }

            if (browserView != null) {
                browserView = null;
            }

            if (frame != null) {
                frame.setVisible(false);
                frame.dispose();
                frame = null;
            }
        } catch (Exception ex) {
            StringOut.println("Failed to dispose browser");
            StringOut.printException(ex);
        }
    }
}
