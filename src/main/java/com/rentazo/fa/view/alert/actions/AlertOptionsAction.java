/*
 * Opens the alert preferences dialog for the AlertMainView that fired the event, then applies the
 * table font and color scheme held in AlertOptions to that view. The view is looked up from the
 * toolbar button or menu item on the first event and kept in the field for later ones.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.data.alert.AlertOptions;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.alert.AlertPreferencesDialog;
import com.rentazo.fa.view.alert.log.AlertLogView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * Pops up the Alert Preferences dialog for the user to make changes.
 */
public class AlertOptionsAction extends ViewAction {
    protected AlertMainView alertView;

    public AlertOptionsAction() {
    }

    public void setAlertView(AlertMainView alertView) {
        this.alertView = alertView;
    }

    /**
     * Returns the AlertMainView reached through a ToolBarButton's toolbar or an NTBMenuItem's
     * parent view, or null for any other source or parent.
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
        // Lookup happens only while no view is stored, so once it is found or set through
        // setAlertView, the same view serves every later event.
        if (alertView == null) {
            alertView = findAlertView(e);
        }

        if (alertView != null) {
            try {
                AlertLogView logView = (AlertLogView) alertView.getView(3);
                AlertPreferencesDialog dlg = new AlertPreferencesDialog(View.getParentILFrame(alertView).getFrame(), alertView);

                // These run after the dialog is constructed, so the view picks up whatever font
                // and color scheme name AlertOptions holds at that point.
                alertView.setTableFont(AlertOptions.instance().getAlertViewFont());
                alertView.setCurrentColorScheme(AlertOptions.instance().getColorSchemeName());
            }
            catch (Exception ex) {
                // Any exception, including a failed cast of subview 3, is printed and otherwise
                // ignored.
                ex.printStackTrace();
            }
        }
    }
}
