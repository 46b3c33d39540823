package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.view.common.ui.SettingsDialog;

/**
 * This class wraps the AGImportExportGlassPanel in a SettingsDialog.
 */
public class AGImportExportDialog extends SettingsDialog
{
    /**
     * The glass panel gets the same view and the same import flag.
     */
    public AGImportExportDialog(AGView agView, boolean isImport)
    {
        super(agView.getJFrame(), agView.getContentPane(), new AGImportExportGlassPanel(isImport, agView), false);
    }
}
