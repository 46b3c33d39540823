/*
 * Checks that the alert service is available, then picks a dialog for adding an alert based on
 * where the command came from. A tooltip button press or a popup menu item supplies only a parent
 * container, while other sources are resolved to an AlertMainView through findAlertView. Without
 * an AlertMainView a basic edit dialog opens under that parent; with one, its view type chooses a
 * basic, template or order alert dialog.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertBasicEditDialog;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.AlertPopup;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.BasicAlertEditListener;
import com.rentazo.fa.view.alert.orders.OrderAlertEditDialog;
import com.rentazo.fa.view.alert.templates.AlertTemplateDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Performs the Add action for alerts.
 */
public class AddAlertAction extends ViewAction {
    /**
     * Set by setAlertView or by findAlertView below, and kept between events.
     */
    protected AlertMainView alertView;

    public AddAlertAction() {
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
        if (AlertServerMessageService.instance().isAlertServiceAvailable()) {
            Container parent = null;
            boolean showTemplates = false;

            Object source = e.getSource();

            // A tooltip button press offers templates and uses the Container stored under its
            // "parent" property, if that property holds one.
            if (source instanceof NavToolTipUtil.ButtonPressAction) {
                NavToolTipUtil.ButtonPressAction action = (NavToolTipUtil.ButtonPressAction) source;
                showTemplates = true;
                Object toolTopParent = action.getProperties().get("parent");

                if (toolTopParent instanceof Container) {
                    parent = (Container) toolTopParent;
                }
            }
            else if (source instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) source;
                Container c = menuItem.getParent();

                // Only a menu item directly inside an AlertPopup gives a parent, the popup's view;
                // other menu items leave parent null.
                if (c instanceof AlertPopup) {
                    AlertPopup popup = (AlertPopup) c;
                    parent = popup.getView();
                }
            }
            else {
                alertView = findAlertView(e);
            }

            // The tooltip and popup branches leave alertView unchanged, so a view stored by an
            // earlier event or by setAlertView routes them to the view-type branch instead.
            if (alertView == null) {
                new AlertBasicEditDialog(parent, showTemplates, new BasicAlertEditListener(), e.getSource());
            }
            else if (alertView != null) {
                // View types other than 0 and 5 open nothing.
                if (alertView.getViewType() == 0) {
                    new AlertBasicEditDialog(alertView, false, new BasicAlertEditListener(), e.getSource());
                }
                else if (alertView.getViewType() == 5) {
                    // With no stored templates, an order alert is created directly in the frame
                    // enclosing the view.
                    if (AlertTemplateCollection.instance().size() > 0) {
                        new AlertTemplateDialog(alertView);
                    }
                    else {
                        OrderAlertEditDialog.newAlert(View.getParentILFrame(alertView).getFrame(), 5);
                    }
                }
            }
        }
        else {
            // alertView may be null here, in which case JOptionPane places the warning on its
            // default frame.
            JOptionPane.showMessageDialog(alertView, "<html>Unable to add alerts.  The alert<br>service is not available.<html>", "Service Unavailable", JOptionPane.WARNING_MESSAGE);
        }
    }
}
