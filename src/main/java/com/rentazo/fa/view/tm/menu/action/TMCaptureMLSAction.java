/*
 * Opens a dialog that captures the first selected trade-manager row as a multi-leg spread. When
 * the action fires, it returns at once on an empty selection. Otherwise it builds a capturer from
 * the row's stored spread data, or an empty capturer if there is none, and asks the user for a
 * valid name. It constructs the spread only if a name comes back and the capturer reports that it
 * can construct.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.mls.MLSCapturer;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class TMCaptureMLSAction
    extends AbstractAction
{

    private final TMTable table;


    public TMCaptureMLSAction(TMTable table, String action)
    {
        this.table = table;
        putValue(Action.NAME, action);
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        launchDialog();
    }


    private void launchDialog()
    {
        if (!canCreate())
        {
            return;
        }

        MLSCapturer capturer = buildCapturer();
        final String name = capturer.getName();

        // The first child of the owning frame is the parent of the naming prompt, and the
        // capturer's current name is the starting value; a null result ends the action without
        // constructing anything.
        final String newName = MLSEditPanel.getValidName((JComponent) getFrame().getComponent(0), name, true);
        if (newName != null)
        {
            capturer.setName(newName);
            if (capturer.canConstruct())
            {
                capturer.construct();
            }
        }
    }


    private final boolean canCreate()
    {
        return !table.getSelectedNodes().isEmpty();
    }


    private final MLSCapturer buildCapturer()
    {
        // Only the first selected node is used, so with several rows selected the rest are
        // ignored.
        Optional<TreeTableNode> node = table.getSelectedNodes().stream().findFirst();
        if (!node.isPresent())
        {
            return MLSCapturer.buildEmpty();
        }

        // field 462 holds the compressed multi-leg spread definition
        OEField spreadField = node.get().findOEField(462);
        return spreadField == null
            ? MLSCapturer.buildEmpty()
            : MLSCapturer.buildFor(MultiLegSpread.decompress(spreadField.getData()));
    }


    private final Frame getFrame()
    {
        View tmView = table.getParentView();
        ILFrame tmFrame = tmView.getParentILFrame();
        return tmFrame.getJFrame();
    }
}
