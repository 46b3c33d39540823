package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.view.cos.COSView;
import com.rentazo.fa.view.cos.COStrategyBuilderPanel;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The Action that opens the strategy builder panel as a dialog.
 *
 */
public class COStrategyBuilderAction extends COStrategyAction {

    /**
     * The view argument is ignored, and the builder dialog always opens in STRATEGY mode.
     */
    void doAction(COSView theView) {
        COStrategyBuilderPanel.showAsDialog(COStrategyBuilderPanel.Mode.STRATEGY);
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        // A fixed label, not looked up in the resource bundle.
        action.putValue(Action.NAME, "View Tree");
    }
}
