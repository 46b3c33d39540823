/*
 * Supplies the held-column editor, a HeldButton that mirrors the row's held value.
 * getTableCellEditorComponent records the row's node and enables the button only for holdable rows
 * that still have pending orders and pass the renderer's checks. A click cycles the row, then
 * either sends a hold for the node's pending orders or builds a release dialog, and resets the
 * button from each message's field 892. The editor value is an OEFieldLong with id 892 holding 1
 * or 0.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.data.tm.calculator.field.HeldStateCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.HeldButton;
import com.rentazo.fa.view.oe.OEPendingView;
import com.rentazo.fa.view.oe.consolidator.cancel.CBReleaseOrderDialog;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.menu.suspend.HoldSuspendableOrderMessages;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.renderer.TMButtonCellRenderer;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A class for editing order held cells
 */
public class TMHeldCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final HeldButton myBtn;
    private final TMTable displayProvider;
    /**
     * Set in getTableCellEditorComponent and read by actionPerformed, so a click acts on the node
     * from the most recent editor call; it is null when that call got an unusable value.
     */
    private TreeTableNode selectedRowNode;

    public TMHeldCellEditor(TMTable displayProvider) {
        this.displayProvider = displayProvider;
        myBtn = new HeldButton(true);
        myBtn.setActionCommand(HeldButton.LABEL_HELD);
        myBtn.addActionListener(this);
        myBtn.setBorder(BorderFactory.createEmptyBorder());

        // cancel editing when the mouse is released away from the button
        myBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                Component source = e.getComponent();
                if (source.isShowing() && source.isEnabled()) {
                    Point buttonLocation = source.getLocationOnScreen();
                    int height = source.getHeight();
                    int width = source.getWidth();
                    Point clickLocation = e.getLocationOnScreen();
                    if (clickLocation.x < buttonLocation.x
                                    || clickLocation.x > buttonLocation.x + width || clickLocation.y < buttonLocation.y
                                    || clickLocation.y > buttonLocation.y + height) {
                        fireEditingCanceled();
                    }
                } else {
                    fireEditingStopped();
                }
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        // 1 only when the button shows held and the master user has feature 74 enabled; otherwise
        // 0.
        int val = (myBtn.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) ? 1 : 0;
        return new OEFieldLong(892, val);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Cleared first, so early returns for a non-ColumnValue or a null calculator value leave
        // no stale node.
        selectedRowNode = null;

        if (myBtn != null && !table.getFont().equals(myBtn.getFont())) {
            myBtn.setFont(table.getFont());
        }

        if (!(value instanceof ColumnValue)) {
            StringOut.println("Unsupported class type: " + (value == null ? "null" : value.getClass().getSimpleName()));
            myBtn.setEnabled(false);
            return myBtn;
        }
        ColumnValue columnValue = (ColumnValue) value;
        CalculatorValue cbValue = columnValue.getCalculatorValue();
        if (cbValue == null) {
            StringOut.println("TMHeldCellEditor.getTableCellEditorComponent(): cbValue is null!!");
            myBtn.setEnabled(false);
            return myBtn;
        }
        selectedRowNode = columnValue.getTreeTableNode();
        // The checks run in order: nodes with targets or not holdable, then no pending messages,
        // then the renderer's order-row and pending-change rules. The first check that fails
        // disables the button.
        if (selectedRowNode.hasTargets() || !HeldStateCalculator.isHoldableOrPausable(selectedRowNode)) {
            myBtn.setEnabled(false);
            return myBtn;
        }

        // check if selected row still has pending orders -- it might have been cancelled just before we are
        // reevaluating the held state
        boolean anyPending = selectedRowNode.stream().map(c -> c.getOrderMessage()).anyMatch(PendingCalculators::isPending);
        if (!anyPending) {
            myBtn.setEnabled(false);
            return myBtn;
        }

        boolean isEnabled = TMButtonCellRenderer.isEnabledOrderRow(value)
                && TMButtonCellRenderer.isEnabledPendingRow(value, CancelChangeCalculator.PendingAction.CHANGE);
        if (!isEnabled) {
            myBtn.setEnabled(isEnabled);
            return myBtn;
        }

        // An enabled button shows held only when the calculator value is exactly 1; every other
        // value shows it released.
        if (cbValue.getInteger().intValue() == 1) {
            myBtn.setEnabled(true);
            myBtn.setHeld(true);
        } else {
            myBtn.setEnabled(true);
            myBtn.setHeld(false);
        }
        return myBtn;
    }

    /**
     * Does nothing for a node that is not a Composite or has no orders. It copies the orders and
     * aborts before any hold or release if any message fails validateCompanyDest. A held button
     * builds the release dialog; otherwise a hold is sent. The loop then overwrites the button
     * state for each message, so the last message decides: fields 1, 1, 0 leave the button
     * released.
     */
    private static void updateButtonState(Frame parentFrame, TreeTableNode selectedRowNode, HeldButton myBtn) {

        if (!(selectedRowNode instanceof Composite)) {
            return;
        }
        final Composite currentSelectedEntry = selectedRowNode;

        List<OrderCalculatorProvider> currentlyPending = ImmutableList.copyOf(currentSelectedEntry.getOrders());
        if (currentlyPending.isEmpty()) {
            // no pending orders anymore, nothing to do
            return;
        }
        List<OrderMessage> pendingMessages = Lists.newArrayListWithExpectedSize(currentlyPending.size());
        for (OrderCalculatorProvider orderEntry : currentlyPending) {
            OrderMessage msg = orderEntry.getOrderMessage();

            if (!OEPendingView.validateCompanyDest(msg)) {
                return;
            }
            pendingMessages.add(msg);
        }
        final NDialog dialog;
        // The branch follows the button's state before the click: held means release, released
        // means hold.
        if (myBtn.isHeld()) {
            // display dialog only when releasing a held order
            dialog = new CBReleaseOrderDialog(parentFrame, pendingMessages, true);
        } else {
            // hold the pending orders
            HoldSuspendableOrderMessages holdMessages = new HoldSuspendableOrderMessages(pendingMessages);
            holdMessages.manipulateAndSendOrderMessage();
            dialog = null;
        }

        for (OrderMessage msg : pendingMessages) {
            OEFieldLong field = (OEFieldLong) msg.findField(892);
            if (field != null && field.getInteger() == 1 && UserData.getMasterUser().isFeatureEnabled(74)) {
                myBtn.setHeld(true);
            } else {
                myBtn.setHeld(false);
            }
        }
        // The release dialog, when one was built, is disposed after the button state is read back.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * If anything throws, the exception is printed and fireEditingStopped is skipped, so the edit
     * stays open.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Frame parentFrame = View.getParentFrame(myBtn);
            CBRowMouseListener.doRowCycle(selectedRowNode, displayProvider);
            updateButtonState(parentFrame, selectedRowNode, myBtn);
            fireEditingStopped();
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // Returning false tells the table that clicking the held cell should not select it.
        return false;
    }

    /**
     * Factory that builds one held editor per table.
     */
    public static Function<TMTable, TMHeldCellEditor> HELD_CELL_EDITOR = TMHeldCellEditor::new;
}
