/*
 * Handles the change command for all selected nodes of a trade-manager table at once.
 * showChangeConfirm gathers the distinct orders of every selected node, drops FX orders and keeps
 * those whose pending order is open. It then routes them in priority order: a notice when none
 * remain, the done-away ticket when the selection has no targets and some order is done away, the
 * multi-leg replace flow when any order is multi-leg, and otherwise a replace-mode confirmation
 * dialog listing each remaining order.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.OEAccountDoneAway;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Action that opens the change confirmation for the open pending orders of the selected nodes.
 */
public class OrderChangeGridAction extends AbstractAction {
    public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    //-----------------------------------------------------
    // constants
    private static final String CHANGE_MESSAGE = STRINGS.getResourceString("tm.change.message");
    private static final String CONFIRM = STRINGS.getResourceString("tm.confirm.title");
    /**
     * Empty when the action was built with a null table, in which case showChangeConfirm returns
     * at once.
     */
    final Optional<TreeTMTable> tmTableOptional;

    public OrderChangeGridAction(TreeTMTable tmTable) {
        tmTableOptional = Optional.ofNullable(tmTable);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showChangeConfirm();
    }

    /**
     * Initializes and shows the OrderConfirmDialog
     */
    private void showChangeConfirm() {
        if (!tmTableOptional.isPresent()) return;
        final TreeTMTable treeTMTable = tmTableOptional.get();
        final TreeTableNodes nodes = treeTMTable.getSelectedNodes();

        // distinct() lists a provider shared by several selected nodes only once, using the
        // providers' equals. The FX and open-pending filters then decide which orders can be
        // changed.
        final List<OrderCalculatorProvider> openPendingOrders = nodes.stream()
                .flatMap(n -> n.getOrders().stream()).distinct()
                .filter(n -> !OEMessage.isFx(n))
                .filter(c -> PendingCalculators.IS_PENDING_ORDER_OPEN.test(c.getOrderMessage()))
                .collect(Collectors.toList());

        // Are there any pending orders?
        if (openPendingOrders.isEmpty()) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(treeTMTable.getComponent()), CHANGE_MESSAGE);
            return;
        }

        // The done-away check is skipped entirely when the selection reports targets. Otherwise
        // only the first done-away order in list order is opened.
        if (!nodes.hasTargets()) {
            // Should we send off a "done away" change
            Optional<OrderMessage> firstDoneAwayOptional = openPendingOrders.stream()
                    .map(c -> c.getOrderMessage())
                    .filter(OrderMessage::isDoneAway).findFirst();
            if (firstDoneAwayOptional.isPresent()) {
                showDoneAway(firstDoneAwayOptional.get(), treeTMTable.getComponent());
                return;
            }
        }

        // Should launch for Multi-Leg?
        final List<OrderMessage> mlsOrders = openPendingOrders.stream()
                .map(c -> c.getOrderMessage())
                .filter(Multileg.IS_MULTILEG_ANY_TYPE)
                .collect(Collectors.toList());

        // When even one order is multi-leg, only the multi-leg orders go to the replace flow, and
        // the single-leg orders are not shown.
        if (!mlsOrders.isEmpty()) {
            showMLS(mlsOrders, treeTMTable);
            return;
        }

        // Show the change orders..
        final List<OrderConfirmMessage> changeMessages = openPendingOrders.stream()
                .map(OrderConfirmMessage::new)
                .collect(Collectors.toList());

        // Each confirm message is built from its own order provider, so the dialog lists one entry
        // per open pending order.
        final OrderConfirmPanel confirmPanel = new OrderConfirmPanel(true);
        confirmPanel.getOrderController().setReplaceMode();
        confirmPanel.setTargetList(changeMessages);
        confirmPanel.setParentTable(treeTMTable);
        confirmPanel.updateStrategySelection();
        TMOrderConfirmDialog confirmDialog = new TMOrderConfirmDialog(SwingUtilities.getWindowAncestor(treeTMTable.getComponent()), CONFIRM);
        confirmDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                confirmPanel.requestFocusSendButton();
            }
        });
        confirmDialog.doOrderConfirm(confirmPanel);
    }

    /**
     * An empty sibling list shows the generic change notice. An IllegalStateException from the
     * lookup or the replace is shown to the user with its own message and then logged.
     */
    private void showMLS(List<OrderMessage> mlsOrders, TreeTMTable treeTMTable) {
        try {
            Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(treeTMTable, mlsOrders);
            if (siblings.size() > 0) {
                OEMultiLegOrderUtils.replaceMultiLegOrder(treeTMTable.getComponent(), siblings);
            } else {
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(treeTMTable.getComponent()), CHANGE_MESSAGE);
            }
        } catch (IllegalStateException e) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(treeTMTable.getComponent()), e.getMessage());
            StringOut.printException(e);
        }
    }

    /**
     * Opens the done away ticket in edit mode for the given order
     */
    private void showDoneAway(OrderMessage orderMessage, JTable table) {
        // This done-away ticket is built without a node, from the window that holds the table.
        OEAccountDoneAway accountDoneAway = new OEAccountDoneAway(SwingUtilities.getWindowAncestor(table), OEAccountDoneAway.MODE.EDIT);
        try {
            // An exception before setVisible is logged and leaves the ticket hidden.
            accountDoneAway.initComponents();
            accountDoneAway.setupPosition(orderMessage.toOEMessage());
            accountDoneAway.setVisible(true);
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
    }


}
