/*
 * Opens the import/export dialog in import mode (true flag) for the view that fired the action.
 */
package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.view.algoGenetics.AGEditor;
import com.rentazo.fa.view.algoGenetics.AGImportExportDialog;
import com.rentazo.fa.view.algoGenetics.AGView;

public class AGImportAction extends AGAction {

    void doAction(AGView agView) {
        AGEditor agEditor = agView.getEditor();
        // When the diagram has unsaved changes, the save prompt is handled before the import
        // dialog is shown.
        if (agEditor.getDiagramPanel().isDirty()) {
            agEditor.promptToSave();
        }
        new AGImportExportDialog(agView, true).setVisible(true);
    }
}
