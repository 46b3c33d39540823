package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.FocusGlassPane;
import com.rentazo.fa.view.tm.filter.fu.FUSelectDialog;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows the filter selection dialog over a shaded view: while the dialog is open the view's window
 * gets a focus overlay, which goes away when the dialog is hidden or closed.
 */
public class FUSelectOverlay {

    private final FUSelectDialog dialog;
    private final FocusGlassPane glassPane;
    private boolean showing = false;

    public FUSelectOverlay(FUSelectDialog dialog, View parentView) {
        this.dialog = dialog;
        this.glassPane = new FocusGlassPane(parentView);
    }

    public void showOverlay() {
        glassPane.showOverlay();
        showing = true;
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                dialog.removeComponentListener(this);
                hideOverlay();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                dialog.removeWindowListener(this);
                hideOverlay();
            }
        });
        dialog.setVisible(true);
    }

    private void hideOverlay() {
        if (showing) {
            showing = false;
            glassPane.hideOverlay();
        }
    }
}
