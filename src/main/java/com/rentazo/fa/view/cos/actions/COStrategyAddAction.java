/*
 * Opens the multi-leg strategy dialog, titled with the add prefix, for the view's monitor panel;
 * the inherited actionPerformed finds the view first.
 */
package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSMultiLegStrategyPanel;
import com.rentazo.fa.view.cos.COSView;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class COStrategyAddAction extends COStrategyAction {
    void doAction(COSView theView) {
        COSMultiLegStrategyPanel.showAsDialog(ADD_ACTION_DLG_PREFIX, theView.monitorPanel, theView);
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        // Runs from the base constructor, so only static values like this constant are ready here.
        action.putValue(Action.NAME, ADD_ACTION_NAME);
    }
}
