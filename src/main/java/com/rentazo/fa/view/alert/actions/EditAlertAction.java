/*
 * Opens editing for the selected alert, dispatching on the view type of the AlertMainView that
 * fired the event. Trendline alerts are edited by their own subview without consulting the alert
 * service. Basic alerts are fetched from the basic subview and shown in an AlertBasicEditDialog,
 * and order alerts go to the order subview, both only while the service is available.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.data.alert.AlertBasicDataItem;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertBasicEditDialog;
import com.rentazo.fa.view.alert.AlertBasicView;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.AlertTrendlineView;
import com.rentazo.fa.view.alert.BasicAlertEditListener;
import com.rentazo.fa.view.alert.orders.OrderAlertView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Performs the Edit action for alerts.
 */
public class EditAlertAction extends ViewAction {
    protected AlertMainView alertView;

    public EditAlertAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * Returns the owning AlertMainView for a ToolBarButton or NTBMenuItem source; any other source
     * gives null, and then an available service leads to no action at all.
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

        // The null check comes first so that a missing view falls through to the service check
        // rather than failing on getViewType.
        if (alertView != null && alertView.getViewType() == 4) {
            AlertTrendlineView alertTrendlineView = (AlertTrendlineView) alertView.getView(4);
            alertTrendlineView.editTrendlineAlert();
        }
        else if (AlertServerMessageService.instance().isAlertServiceAvailable()) {
            if (alertView != null) {
                if (alertView.getViewType() == 0) {
                    editBasicAlert();
                }
                else if (alertView.getViewType() == 5) {
                    OrderAlertView alertOrderView = (OrderAlertView) alertView.getView(5);
                    // The order subview receives the whole event, unlike the other branches.
                    alertOrderView.editAlertAction(e);
                }
            }
        }
        else {
            JOptionPane.showMessageDialog(alertView, "<html>Unable to edit alerts.  The alert<br>service is not available.<html>", "Service Unavailable", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Requires alertView to be set and its subview 0 to be an AlertBasicView; the item returned by
     * editAlert goes to a dialog parented to the frame enclosing the view, with a new
     * BasicAlertEditListener.
     */
    private void editBasicAlert() {
        AlertBasicView bView = (AlertBasicView) alertView.getView(0);
        AlertBasicDataItem abdi = bView.editAlert();
        new AlertBasicEditDialog(View.getParentILFrame(alertView).getFrame(), abdi, new BasicAlertEditListener());
    }
}
