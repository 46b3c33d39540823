/*
 * Action that asks the user to confirm deleting the parent's current spread. On Yes, it passes a
 * DELETE event for that spread, tagged with the parent's manager view id, to MultiLegSpreadMgr.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class DeleteMLSAction extends AbstractAction
{
    public static final String NAME = "Delete";

    private MLSActionParent parent;

    public DeleteMLSAction(MLSActionParent parent)
    {
        super(NAME);
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        StringOut.println(e.getActionCommand());
        int answer = JOptionPane.showConfirmDialog(parent.getParentComponent(), "Are you sure you want to delete " + parent.getSpread().getName() + "?   ", "Confirm Delete", JOptionPane.YES_NO_OPTION);
        // No and closing the dialog both leave the spread untouched.
        if (answer == JOptionPane.YES_OPTION)
        {
            MultiLegSpreadMgr.throwEvent(parent.getSpread(), parent.getMLSManagerViewId(), SyntheticSymbolEvent.Type.DELETE);
        }
    }
}
