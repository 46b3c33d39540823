/*
 * Extends the integrated HTML frame for windows opened from another frame. It reuses a browser it
 * is given, can tie its lifetime to a parent frame, and keeps a features string. Its default and
 * named layouts are never saved. setParentWindow puts a listener on the parent that disposes this
 * frame when the parent closes, and a listener on this frame that detaches the first one when this
 * frame closes.
 */
package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

public class IntegratedHtmlChildFrame extends IntegratedHtmlFrame {

    private IntegratedHtmlFrame parentWindow;
    private WindowAdapter parentWindowListener;

    public IntegratedHtmlChildFrame(IntegratedHtmlEntitlement integratedHtmlEntitlement, Browser childBrowser) {
        super(integratedHtmlEntitlement, childBrowser);
    }

    public IntegratedHtmlChildFrame(Set<DockingState> dockingLayoutState, IntegratedHtmlEntitlement childEntitlement, Browser childBrowser) {
        super(dockingLayoutState, childEntitlement, childBrowser);
    }

    // closes this child frame when the parent frame is closed
    public void setParentWindow(IntegratedHtmlFrame parentWindow) {
        // remove previous listener (if any)
        removeParentWindowListener();

        this.parentWindow = parentWindow;
        if (this.parentWindow != null) {
            // Both the closing and the closed events dispose this frame, so it also goes when the
            // parent is disposed without a close request.
            this.parentWindowListener = new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    dispose();
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    dispose();
                }
            };
            this.parentWindow.addWindowListener(parentWindowListener);

        }

        // When this frame closes, the parent listener is detached so the parent stops holding and
        // calling it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                removeParentWindowListener();
            }
        });
    }

    private void removeParentWindowListener() {
        // parentWindow stays set and only the listener reference is cleared, so a repeat call
        // finds nothing and does nothing.
        if (parentWindow != null && parentWindowListener != null) {
            parentWindow.removeWindowListener(parentWindowListener);
            parentWindowListener = null;
        }
    }

    /**
     * The three empty overrides stop child frames from saving or removing any layout.
     */
    @Override
    public void saveDefaultLayout() {
    }

    @Override
    public void removeDefaultLayout() {
    }

    @Override
    public void saveLayout(String settingName, SettingsData layout) {
    }

    public Browser getBrowser() {
        return browser;
    }

    public boolean hasBrowser() {
        return browser != null;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getFeatures() {
        return features;
    }
}
