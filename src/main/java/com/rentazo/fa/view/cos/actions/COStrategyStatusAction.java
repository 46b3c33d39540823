package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSView;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Will start or stop the selected strategy. The name of the action and the menu
 * item text switch between start and stop.
 *
 */
public class COStrategyStatusAction extends COStrategyAction {

    void doAction(COSView theView) {
    	//Check if a row is selected
    	if(theView.monitorPanel.selectedRow!=null) {
            // The label is not switched here. setStart and setStop must be called to keep the text
            // in step with the strategy state.
            theView.monitorPanel.toggleStatus();
    	} else {
            JOptionPane.showMessageDialog(null, NO_STRATEGY);
    	}
    }

    /**
     * Set the name shown in the menu to the start name by default
     * @param action
     */
    void putValue(AbstractAction action) {
        // This runs from the base constructor, so the label starts as the start name.
        action.putValue(Action.NAME, STATUS_ACTION_START);
    }

    /**
     * Set the name shown in the menu to the start name
     */
    public void setStart() {
        // This calls the two-argument Action.putValue, not the one-argument override above.
        super.putValue(Action.NAME, STATUS_ACTION_START);
    }

    /**
     * Set the name shown in the menu to the stop name
     */
    public void setStop() {
        super.putValue(Action.NAME, STATUS_ACTION_STOP);
    }
}
