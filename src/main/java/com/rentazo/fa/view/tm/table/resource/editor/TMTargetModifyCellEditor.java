/*
 * Offers a modify button in a trade-manager table cell that creates a target dialog in modify mode
 * for each of the row's targets that compliance allows to be modified. Unlike the other button
 * editors, it extends AbstractCellEditor directly and builds its own borderless JButton.
 * getTableCellEditorComponent stores the row's node for actionPerformed, which cycles the row,
 * creates the dialogs and stops editing. The editor itself holds no value.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TMTargetModifyCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    /**
     * Image and string bundles are read once per class to build the label and SVG icon below.
     */
    private static ResourceHandler imageHandler = Resource.getResource(TMImageBundle.class);
    private static ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);
    private static final String MODIFY = stringHandler.getResourceString("tm.target.modify");
    private static final Icon MODIFY_ICON = ImageUtil.loadSVGIcon(imageHandler.getResource("tm.target.modify"));

    private final JButton modify;
    private TreeTableNode selectedEntry;
    private final TMTable tmTable;

    public TMTargetModifyCellEditor(TMTable tmTable) {
        this.tmTable = tmTable;
        // The label doubles as the action command.
        modify = new JButton(MODIFY, MODIFY_ICON);
        modify.setActionCommand(MODIFY);
        modify.addActionListener(this);
        // Empty border keeps the button flush with the cell.
        modify.setBorder(BorderFactory.createEmptyBorder());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // reset selected member variable which will be checked when an action occurs on this button
        selectedEntry = null;

        // A value that is not a ColumnValue leaves the node null, so a press then only stops
        // editing.
        if (value instanceof ColumnValue) {
            selectedEntry = ((ColumnValue) value).getTreeTableNode();
        }

        modify.setFont(table.getFont());

        return modify;
    }

    public void actionPerformed(ActionEvent e) {
        if (selectedEntry == null) {
            fireEditingStopped();

            return;
        }

        if (selectedEntry instanceof Composite) {
            // The row is cycled before any dialog is created, without the single-click cycling
            // check that the accept editor makes.
            CBRowMouseListener.doRowCycle(selectedEntry, tmTable);

            Composite provider = selectedEntry;
            provider
                    .getTargets()
                    .stream()
                    .filter(c -> TargetUtil.isModifyAllowedByTargetCompliance(c.getOrderMessage()))
                    .forEach(
                            c -> {
                                // One dialog per compliance-allowed target; each gets the table's
                                // parent view, no trade type, no fourth argument and MODIFY mode.
                                final CreateTargetDialog dialog =
                                        new CreateTargetDialog(
                                                tmTable.getParentView(),
                                                TargetTradeType.NONE,
                                                c,
                                                null,
                                                CreateTargetDialog.TargetDialogMode.MODIFY);
                                // On close, the listener detaches itself and disposes the dialog
                                // so its window resources are released.
                                dialog.addWindowListener(
                                        new WindowAdapter() {
                                            public void windowClosed(WindowEvent e) {
                                                dialog.removeWindowListener(this);
                                                dialog.dispose();
                                            }
                                        });
                            });
        }

        // Editing stops right after the dialogs are created, without waiting for them to close.
        fireEditingStopped();
    }

    /**
     * Returning false tells the table not to change its selection when editing starts from this
     * cell.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return false;
    }

    /**
     * Feature 79 on the master user turns editing off; otherwise the superclass decides.
     */
    public boolean isCellEditable(EventObject event) {
        return !UserData.getMasterUser().isFeatureEnabled(79) ? super.isCellEditable(event) : false;
    }

    /**
     * The button has no value to write back to the model.
     */
    public Object getCellEditorValue() {
        return null;
    }

    /**
     * Factory, typed as Guava's Function, that builds one modify editor bound to a given table.
     */
    public static Function<TMTable, TMTargetModifyCellEditor> TARGET_MODIFY_CELL_EDITOR = TMTargetModifyCellEditor::new;
}
