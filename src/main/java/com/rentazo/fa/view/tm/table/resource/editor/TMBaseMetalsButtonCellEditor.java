/*
 * Turns a click on a table cell into opening a base-metals ticket rather than a real edit. The
 * editor hands the table its button and remembers the row's tree node and the screen point of the
 * last press or release on that button. It then cancels editing and, one event-queue turn later,
 * runs TargetBaseMetalsAction for that node at that point, but only if the node has targets.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.tm.menu.action.TargetBaseMetalsAction;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventObject;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class TMBaseMetalsButtonCellEditor extends TMButtonCellEditor implements TableCellEditor {
    public TMBaseMetalsButtonCellEditor(TMTable tmTable) {
        super("JPM", ClickTradingUtil.getClickTradingColumnIcon(), "base-metals-trade");
        // Left clicks on the button while it is disabled are consumed by the base listener instead
        // of reaching the table.
        isConsume = true;
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Press and release both overwrite the same Point, so it holds wherever the button
                // was last pressed or released.
                mousePointOnScreen.setLocation(e.getLocationOnScreen());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePointOnScreen.setLocation(e.getLocationOnScreen());
            }
        });
    }

    private TreeTableNode selectedNode;
    private Point mousePointOnScreen = new Point();

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Reset first so that a value that is not a ColumnValue yields null, and the later action
        // is skipped.
        selectedNode = null;
        if (value instanceof ColumnValue) {
            selectedNode = ((ColumnValue) value).getTreeTableNode();
        }
        button.setFont(table.getFont());
        SwingUtilities.invokeLater(() -> {
            // Node and point are copied inside the first runnable, so a later call to this method
            // or a later mouse event cannot change what the ticket action receives.
            TreeTableNode nodeFinal = selectedNode;
            Point pointFinal = new Point(mousePointOnScreen);
            // Editing ends before the action runs; the nested invokeLater lets the cancel be
            // processed first.
            cancelCellEditing();
            SwingUtilities.invokeLater(() -> doShowBaseMetalsTicketAction(nodeFinal, pointFinal));
        });
        return button;
    }

    private void doShowBaseMetalsTicketAction(TreeTableNode node, Point pointOnScreen) {
        if (node == null) {
            return;
        }
        Collection<TargetCalculatorProvider> targets = node.getTargets();
        // A node with a null or empty target collection opens nothing.
        if (targets == null || targets.isEmpty()) {
            return;
        }
        TargetBaseMetalsAction action = new TargetBaseMetalsAction(node, pointOnScreen);
        action.actionPerformed(null);
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        return true;
    }

    public static Function<TMTable, TMBaseMetalsButtonCellEditor> BASE_METALS_TRADE_CELL_EDITOR = TMBaseMetalsButtonCellEditor::new;
}
