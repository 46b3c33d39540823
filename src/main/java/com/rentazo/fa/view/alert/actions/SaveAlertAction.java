/*
 * Locates the AlertMainView behind the firing toolbar button or menu item and asks it to save its
 * alert settings; the view is kept in the field after the first lookup.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Saves the alert settings of the alert view.
 */
public class SaveAlertAction extends ViewAction {
    protected AlertMainView alertView;

    public SaveAlertAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * A ToolBarButton resolves through its parent toolbar, which may be null, and an NTBMenuItem
     * through its own parent view; only an AlertMainView parent counts, and anything else returns
     * null.
     */
    protected AlertMainView findAlertView(ActionEvent e) {
        AlertMainView foundAlertView = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof AlertMainView) {
                    foundAlertView = (AlertMainView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof AlertMainView) {
                foundAlertView = (AlertMainView) parentView;
            }
        }

        return foundAlertView;
    }

    public void actionPerformed(ActionEvent e) {
        if (alertView == null) {
            alertView = findAlertView(e);
        }

        // When no view can be found, the event is ignored.
        if (alertView != null) {
            alertView.saveAlertSettings();
        }
    }
}
