/*
 * Asks the view's editor to delete its strategy when this action fires.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGView;

public class AGDeleteAction extends AGAction {

    void doAction(AGView agView) {
        agView.getEditor().deleteStrategy();
    }
}
