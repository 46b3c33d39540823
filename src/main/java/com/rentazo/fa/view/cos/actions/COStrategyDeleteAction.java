package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSView;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class COStrategyDeleteAction extends COStrategyAction {
    void doAction(COSView theView) {
        // Deletes through the view's monitor panel. Unlike edit and status, this action makes no
        // selection check.
        theView.monitorPanel.delete();
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        action.putValue(Action.NAME, DELETE_ACTION_NAME);
    }
}
