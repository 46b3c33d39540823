/*
 * Saves the current strategy through the editor of the view that fired the action.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGEditor;
import com.rentazo.fa.view.algoGenetics.AGView;

public class AGSaveAction extends AGAction {

    void doAction(AGView agView) {
        AGEditor agEditor = agView.getEditor();
        agEditor.saveStrategy();
    }
}
