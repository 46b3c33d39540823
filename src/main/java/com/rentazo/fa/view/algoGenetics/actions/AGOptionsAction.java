/*
 * Shows the preferences panel inside a settings dialog owned by the view's frame. When the user
 * confirms with OK, it publishes a preferencesChanged event so that listeners can react.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGEvent;
import com.rentazo.fa.view.algoGenetics.AGPreferencesDialog;
import com.rentazo.fa.view.algoGenetics.AGView;
import com.rentazo.fa.view.common.ui.SettingsDialog;

import javax.swing.AbstractAction;

public class AGOptionsAction extends AGAction {

    void doAction(AGView agView) {
        try {
            AGPreferencesDialog agPreferencesDialog = new AGPreferencesDialog(agView);
            SettingsDialog aDialog = new SettingsDialog(agView.getJFrame(), agView.getContentPane(), agPreferencesDialog);
            aDialog.setVisible(true);

            // The OK flag is read only after setVisible returns, so cancelling or closing the
            // dialog publishes nothing.
            if (agPreferencesDialog.getOkButtonClicked()) {
                AGEvent.publish(this, new AGEvent(this, 0, "preferencesChanged"));
            }


        } catch (Exception ex) {
            // Any failure while building or showing the dialog is logged at debug level and
            // printed, not rethrown.
            eventLog.debug("Exception handling preferences dialog", ex);
            ex.printStackTrace();
        }
    }

    /**
     * The base constructor calls this override, which sets a fixed name in place of the toString
     * text.
     */
    void putValue(AbstractAction action) {
        action.putValue(NAME, "Preferences");
    }
}
