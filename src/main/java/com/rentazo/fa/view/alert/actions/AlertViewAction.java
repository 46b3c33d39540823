/*
 * Base action for alert commands that stores the target AlertMainView and can resolve it from the
 * component that fired an event. actionPerformed does nothing here, so subclasses such as
 * PopupBlockerAction supply the behavior.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Superclass for several Actions that operate on Alerts.
 */
public class AlertViewAction extends ViewAction {
    /**
     * Subclasses read this directly; PopupBlockerAction fills it from findAlertView only while it
     * is null.
     */
    protected AlertMainView alertView;

    public AlertViewAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * Unlike the lookups in the other actions, this one also accepts NeboToggleButton and
     * NTBJCheckBoxMenuItem sources, so toggle-style controls resolve too. Toggle buttons go
     * through their parent toolbar, and menu items ask for their parent view directly. A null
     * toolbar, a parent view of another type or any other source gives null.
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
        } else if (source instanceof NeboToggleButton) {
            ToolBar toolBar = ((NeboToggleButton) source).getParentToolBar();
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
        else if (source instanceof NTBJCheckBoxMenuItem) {
            NTBJCheckBoxMenuItem checkBox = (NTBJCheckBoxMenuItem) source;
            View parentView = checkBox.getParentView();
            if (parentView instanceof AlertMainView) {
                foundAlertView = (AlertMainView) parentView;
            }
        }

        return foundAlertView;
    }

    /**
     * Empty here; subclasses override it.
     */
    public void actionPerformed(ActionEvent e) {
    }
}
