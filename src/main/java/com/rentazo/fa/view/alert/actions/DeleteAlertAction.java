/*
 * Deletes the rows selected in the alert table of the AlertMainView's current subview. Trendline
 * alerts in view type 4 are removed without consulting the alert service, while basic and order
 * alerts need the service to be available and otherwise produce a warning. The target view, once
 * found, is kept in the field for later events.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.AlertBasicView;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertTrendlineView;
import com.rentazo.fa.view.alert.orders.OrderAlertView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Performs the Delete Action for alerts.
 */
public class DeleteAlertAction extends ViewAction {
    protected AlertMainView alertView;

    public DeleteAlertAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * Resolves the view from a ToolBarButton or NTBMenuItem source, and for any other source falls
     * back to the main view of the window manager's alert parent frame.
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
        else {
            foundAlertView = WindowManager.getInstance().getAlertParentFrame().getAlertMainView();
        }

        return foundAlertView;
    }

    public void actionPerformed(ActionEvent e) {
        if (alertView == null) {
            // When no view is stored, this takes the alert parent frame's main view whatever the
            // event source is.
            alertView = WindowManager.getInstance().getAlertParentFrame().getAlertMainView();
        }

        // Trendline removal comes before the service check, so it works while the alert service is
        // down.
        if (alertView.getViewType() == 4) {
            AlertTrendlineView trendlineView = (AlertTrendlineView) alertView.getView(4);
            trendlineView.removeAlert(trendlineView.getTable().getSelectedRows());
        }
        else {
            if (AlertServerMessageService.instance().isAlertServiceAvailable()) {
                if (alertView != null) {
                    // Each branch passes the selected row indices of that subview's table to its
                    // removeAlert; view types other than 0 and 5 delete nothing.
                    if (alertView.getViewType() == 0) {
                        AlertBasicView bView = (AlertBasicView) alertView.getView(0);
                        bView.removeAlert(bView.getTable().getSelectedRows());
                    }
                    else if (alertView.getViewType() == 5) {
                        OrderAlertView orderView = (OrderAlertView) alertView.getView(5);
                        orderView.removeAlert(orderView.getTable().getSelectedRows());
                    }
                }
            }
            else {
                JOptionPane.showMessageDialog(alertView, "<html>Unable to delete alerts.  The alert<br>service is not available.<html>", "Service Unavailable", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
