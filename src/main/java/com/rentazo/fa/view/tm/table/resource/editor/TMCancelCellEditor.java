/*
 * Provides the Cancel button cell for order rows and cancels the selected orders when it is
 * pressed. The editor enables the button only for rows that are pending-cancelable and are not MLS
 * legs. Pressing it selects the event's row and, if enabled, cycles the symbol of the first
 * selected node. It then gathers the cancelable order messages from every selected node and opens
 * the cancel dialog, or shows a pending message when none qualify. Editing is stopped after each
 * press.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.consolidator.cancel.CBCancelDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.renderer.TMButtonCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class TMCancelCellEditor extends TMButtonCellEditor implements TableCellEditor, ActionListener {
    private static final String CANCEL = STRINGS.getResourceString("tm.cancel.shortdescription");
    private static final String PENDING_MESSAGE = STRINGS.getResourceString("tm.pending.message");
    private static final Icon CANCEL_ICON = ViewDefaults.getRedXSmall();
    private final TMTable tmTable;

    public TMCancelCellEditor(TMTable tmTable) {
        // The localized label doubles as the action command.
        super(CANCEL, CANCEL_ICON, CANCEL);
        this.tmTable = tmTable;
        button.addActionListener(this);
        // A release outside the button cancels editing; isConsume stays false, so clicks on a
        // disabled button still reach the table.
        button.addMouseListener(new MouseReleasedListener(this));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        boolean isOrderEnabled = TMButtonCellRenderer.isEnabledPendingRow(value, CancelChangeCalculator.PendingAction.CANCEL);
        boolean isNotMLSLeg = !TMButtonCellRenderer.isMLSLegRow(value);
        // Both checks run on every edit, since the one button serves every row.
        button.setEnabled(isOrderEnabled && isNotMLSLeg);
        button.setFont(table.getFont());
        return button;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Runs before the selection is read, so the nodes fetched next reflect it.
        TMTableUtil.setEventRowSelected(event);
        TreeTableNodes selectedNodes = tmTable.getSelectedNodes();
        sendCycleSymbol(selectedNodes.first());
        // Synthetic providers are kept even when not pending-actionable; their messages then go
        // through IS_CAN_CANCEL, and the Set drops duplicates shared by several nodes.
        Set<OrderMessage> toBeCanceledMessages = selectedNodes.syntheticAndOrderCalculatorProviderStream()
                .filter(IS_PENDING_ACTIONABLE.or(CalculatorProviders::isSyntheticProvider))
                .map(c -> c.getOrderMessage())
                .filter(IS_CAN_CANCEL)
                .collect(Collectors.toSet());
        if (!toBeCanceledMessages.isEmpty()) {
            // The dialog is built over the collected messages with the verify setting, then
            // disposed.
            final NDialog dialog = new CBCancelDialog(tmTable, toBeCanceledMessages, OESettingsData.requireVerify(4));
            dialog.dispose();
        } else {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tmTable.getComponent()), PENDING_MESSAGE);
        }
        // Runs on both branches, so the cell leaves edit mode after every press.
        fireEditingStopped();
    }

    private void sendCycleSymbol(Optional<TreeTableNode> selectedNode) {
        boolean isSingleClickCycling = UserData.isEnableSingleClickCycling();
        // Cycling happens only with single-click cycling enabled and a selected node present.
        if (!isSingleClickCycling) {
            return;
        }

        if (!selectedNode.isPresent()) {
            return;
        }

        CBRowMouseListener.doRowCycle(selectedNode.get(), tmTable);
    }

    public static Function<TMTable, TMCancelCellEditor> CANCEL_CELL_EDITOR = TMCancelCellEditor::new;
    private static final Predicate<OrderMessage> NOT_CANCELED = orderMessage -> !PendingCalculators.isPendingCanceled(orderMessage);
    private static final Predicate<OrderMessage> NOT_REJECTED = orderMessage -> !PendingCalculators.isPendingRejected(orderMessage);
    private static final Predicate<OrderMessage> IS_ANY_HEAD = orderMessage -> Multileg.isHeadAnyType(orderMessage);
    static final Predicate<OrderMessage> IS_DONE_AWAY = orderMessage -> orderMessage.isDoneAway();
    /**
     * Folds the four predicates with or, starting from an always-false one. A message passes if
     * any one of them holds, so a message that is not pending-canceled passes whatever the other
     * three say.
     */
    private static final Predicate<OrderMessage> IS_CAN_CANCEL = ImmutableList.of(NOT_CANCELED, NOT_REJECTED, IS_ANY_HEAD, IS_DONE_AWAY).stream().reduce(predicate -> false, (a, b) -> a.or(b));
}
