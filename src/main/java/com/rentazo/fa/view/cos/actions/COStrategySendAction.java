package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSView;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class COStrategySendAction extends COStrategyAction {
    void doAction(COSView theView) {
        // Unlike edit and status, this action makes no selection check before resending.
        theView.monitorPanel.resend();
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        action.putValue(Action.NAME, SEND_ACTION_NAME);
    }
}
