/*
 * Starts copy-and-edit of the selected alert by handing the request to the subview of the
 * AlertMainView that matches its current view type. The target view is resolved once from the
 * toolbar button or menu item and then kept, and the command runs only while the alert service is
 * available.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertBasicView;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.orders.OrderAlertView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Performs the Copy/Edit function in the alert toolbar, menu, and popup.
 */
public class CopyAndEditAlertAction extends ViewAction {
    protected AlertMainView alertView;

    public CopyAndEditAlertAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * Returns the owning AlertMainView for a ToolBarButton or NTBMenuItem source, otherwise null.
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
        // The view is looked up before the service check, so it is stored even when the service is
        // down and can parent the warning.
        if (alertView == null) {
            alertView = findAlertView(e);
        }

        if (AlertServerMessageService.instance().isAlertServiceAvailable()) {
            if (alertView != null) {
                // View type 0 delegates to the AlertBasicView held as subview 0, and type 5 to the
                // OrderAlertView held as subview 5; any other type does nothing.
                if (alertView.getViewType() == 0) {
                    AlertBasicView bView = (AlertBasicView) alertView.getView(0);
                    bView.copyAndEditAction();
                }
                else if (alertView.getViewType() == 5) {
                    OrderAlertView alertOrderView = (OrderAlertView) alertView.getView(5);
                    alertOrderView.copyAndEditAction();
                }
            }
        }
        else {
            // With no view found the parent is null, and JOptionPane falls back to its default
            // frame.
            JOptionPane.showMessageDialog(alertView, "<html>Unable to edit alerts.  The alert<br>service is not available.<html>", "Service Unavailable", JOptionPane.WARNING_MESSAGE);
        }
    }
}
