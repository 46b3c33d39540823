/*
 * Toggles whether the AlertMainView shows popups, and keeps a firing check-box menu item in step
 * with the new state.
 */
package com.rentazo.fa.view.alert.actions;

import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;

import java.awt.event.ActionEvent;

/**
 * Enables the user to turn popup windows on and off.
 */
public class PopupBlockerAction extends AlertViewAction {
    public PopupBlockerAction() {
    }

    public void actionPerformed(ActionEvent e) {
        if (alertView == null) {
            alertView = findAlertView(e);
        }

        if (alertView != null) {
            alertView.setDoPopups(!alertView.isDoPopups());
            // The check box shows the inverse flag: if popups were on, they are turned off and the
            // box becomes selected.
            if (e.getSource() instanceof NTBJCheckBoxMenuItem) {
                ((NTBJCheckBoxMenuItem) e.getSource()).setSelected(!alertView.isDoPopups());
            }
        }
    }
}
