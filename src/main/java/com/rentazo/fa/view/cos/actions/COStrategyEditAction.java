/*
 * Opens the multi-leg strategy dialog loaded with the monitor panel's selected row, or warns that
 * no strategy is chosen when no row is selected.
 */
package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSMultiLegStrategyPanel;
import com.rentazo.fa.view.cos.COSView;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class COStrategyEditAction extends COStrategyAction {

    void doAction(COSView theView) {
    	//Check if a row is selected
    	if(theView.monitorPanel.selectedRow!=null) {
            COSMultiLegStrategyPanel p = COSMultiLegStrategyPanel.showAsDialog(EDIT_ACTION_DLG_PREFIX,
    				theView.monitorPanel, theView);
            // Loads the selected row into the panel that showAsDialog returned; without a selected
            // row this branch is never reached.
            p.setStrategy(theView.monitorPanel.selectedRow);
    	} else {
            JOptionPane.showMessageDialog(null, NO_STRATEGY);
    	}

    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        action.putValue(Action.NAME, EDIT_ACTION_NAME);
    }
}
