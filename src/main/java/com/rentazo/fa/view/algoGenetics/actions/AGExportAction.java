/*
 * Opens the import/export dialog in export mode (false flag) for the view that fired the action.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGImportExportDialog;
import com.rentazo.fa.view.algoGenetics.AGView;

public class AGExportAction extends AGAction {

    void doAction(AGView agView) {
        new AGImportExportDialog(agView, false).setVisible(true);
    }
}
