/*
 * Base for wizard button listeners. It holds the wizard panel given at construction and a dialog
 * attached later through setDialog, which stays null until then.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.view.NDialog;

import java.awt.event.ActionListener;

public abstract class OptionLegWizardActionListener
    implements ActionListener
{
    private NDialog dialog;
    private OptionLegWizardPanel wizardPanel;

    public OptionLegWizardActionListener(OptionLegWizardPanel p)
    {
        wizardPanel = p;
    }

    public void setDialog(NDialog d)
    {
        dialog = d;
    }

    public NDialog getDialog()
    {
        return dialog;
    }

    public OptionLegWizardPanel getWizardPanel()
    {
        return wizardPanel;
    }
}
