/*
 * Shows the COS preferences dialog over the view's parent frame, then disposes it, logging any
 * failure at debug level.
 */
package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSPreferencesDialog;
import com.rentazo.fa.view.cos.COSView;

import java.awt.Container;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class COStrategyOptionsAction extends COStrategyAction {
    void doAction(COSView theView) {
        try {
            Container frame = theView.getParentILFrame().getFrame();
            COSPreferencesDialog dlg = new COSPreferencesDialog(frame, theView);
            dlg.getButtonAction();
            // Dispose once getButtonAction returns, so each action run releases its dialog.
            dlg.dispose();
        } catch(Exception ex) {
            // Any exception from building or running the dialog stops here, so none escapes the
            // action.
            eventLog.debug("Exception handling prefernces dialog", ex);
        }
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        action.putValue(Action.NAME, "Preferences");
    }
}
