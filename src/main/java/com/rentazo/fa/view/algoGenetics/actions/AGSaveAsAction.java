/*
 * Calls the editor's save-as routine for the view that fired the action.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGView;

public class AGSaveAsAction extends AGAction {

    void doAction(AGView agView) {
        agView.getEditor().saveAsStrategy();
    }
}
