/*
 * Handles the change command for the first selected row of a trade-manager tree table and decides
 * which editor opens for it. A node without targets that holds any done-away order goes to a
 * done-away ticket. A node on the orders, targets or portfolio tab goes to either an
 * instrument-specific change ticket or the multi-leg replace flow. A node on any other tab goes to
 * a replace-mode confirmation dialog. Change tickets are packed and then centered over the table's
 * scroll pane by a one-shot Swing timer, which also shows them.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.OEAccountDoneAway;
import com.rentazo.fa.view.oe.OEAccountOptionsDoneAway;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Action that opens the change ticket or the change confirmation for the selected order.
 */
public class OrderChangeAction extends AbstractAction {
    /**
     * Resource lookup for the trade-manager texts. The string constants below read from it while
     * the class loads, so it must stay declared before them.
     */
    public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    public static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    //-----------------------------------------------------
    // constants
    private static final String OK_MESSAGE = STRINGS.getResourceString("tm.change.ok");
    private static final String CONFIRM = STRINGS.getResourceString("tm.confirm.title");
    private static final String NO_MESSAGE_FOUND_MESSAGE = STRINGS.getResourceString("tm.change.no.message.found");
    private static final String CHANGE_MESSAGE = STRINGS.getResourceString("tm.change.message");
    private static final String ERROR_MESSAGE = STRINGS.getResourceString("tm.change.error");
    //-----------------------------------------------------
    // instance variables 
    private final TreeTMTable treeTMTable;

    /**
     * The table supplies the selection, the basket tab and the parent window for every dialog this
     * action opens.
     */
    public OrderChangeAction(TreeTMTable treeTMTable) {
        this.treeTMTable = treeTMTable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        InvokeSwing.checkAccessThread();
        // Only the first selected node is acted on. With an empty selection the action does
        // nothing.
        Optional<TreeTableNode> selectedNodeOptional = treeTMTable.getSelectedNodes().first();
        if (!selectedNodeOptional.isPresent()) return;
        TreeTableNode node = selectedNodeOptional.get();

        // When single-click cycling is on, the row's symbol is cycled before any routing. This
        // happens even if no dialog ends up opening.
        boolean isSingleClickCycling = UserData.isEnableSingleClickCycling();
        if (isSingleClickCycling) {
            CBRowMouseListener ml = treeTMTable.getRowMouseListener();
            ml.cycleSymbol(node);
        }

        // Should we send off a "done away" change?
        if (!node.hasTargets() && node.getOrders().stream().map(CalculatorProvider::getOrderMessage).anyMatch(OrderMessage::isDoneAway)) {
            // A node without targets goes to the done-away ticket as soon as any one of its orders
            // is done away, whatever the tab. Nodes with targets skip this check and follow the
            // tab routing below.
            doPendingDoneAway(node);
            return;
        }

        // The orders, targets and portfolio tabs open an editable change ticket. Any other basket
        // type falls through to the confirmation dialog at the end.
        BasketType basketType = treeTMTable.getBasketType();
        boolean isBasketOrderTab = basketType.equals(BasketType.ORDERS);
        boolean isBasketTargetTab = basketType.equals(BasketType.TARGETS);
        boolean isBasketPortfolioTab = basketType.equals(BasketType.PORTFOLIO);
        boolean isBasketType = isBasketOrderTab || isBasketTargetTab || isBasketPortfolioTab;
        if (isBasketType) {
            showOrderChangeDialog(node);
            return;
        }

        showOrderConfirmDialog(node);
    }

    /**
     * Open the done away ticket for the first order of the node
     * @param node
     */
    private void doPendingDoneAway(TreeTableNode node) {
        // Only the first order in the collection's iteration order is examined. An empty
        // collection opens nothing.
        Collection<OrderCalculatorProvider> pendingCalculatorProviders = node.getOrders();
        Iterator<OrderCalculatorProvider> iterator = pendingCalculatorProviders.iterator();
        if (iterator.hasNext()) {
            OrderCalculatorProvider pendingCalculatorProvider = iterator.next();
            OrderMessage orderMessage = pendingCalculatorProvider.getOrderMessage();
            // Only a done-away option uses the options variant, loaded straight from the provider.
            // Any other first order falls through to the plain done-away ticket below.
            if (orderMessage.isDoneAway() && orderMessage.isOption()) {
                Window parentWindow = SwingUtilities.getWindowAncestor(treeTMTable.getComponent());
                OEAccountOptionsDoneAway accountDoneAway = new OEAccountOptionsDoneAway(parentWindow, OEAccountDoneAway.MODE.EDIT, node);
                try {
                    accountDoneAway.loadFromCBEntry(pendingCalculatorProvider);
                    accountDoneAway.setVisible(true);
                } catch (Exception ex) {
                    // Load or display failures are only logged, and the user sees no message.
                    StringOut.printException(ex);
                }
                return;
            }

            Window parentWindow = SwingUtilities.getWindowAncestor(treeTMTable.getComponent());
            OEAccountDoneAway accountDoneAway = new OEAccountDoneAway(parentWindow, OEAccountDoneAway.MODE.EDIT, node);
            try {
                // The ticket is built, then filled from the order's OE message, then shown. An
                // exception before setVisible is logged and leaves the ticket hidden.
                accountDoneAway.initComponents();
                accountDoneAway.setupPosition(orderMessage.toOEMessage());
                accountDoneAway.setVisible(true);
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }
    }

    /**
     * Initialize and show the order change dialog
     *
     * @param node
     */
    private void showOrderChangeDialog(TreeTableNode node) {

        // Takes the first order on the node whose provider reports it can still be edited. The
        // stream's order decides which one wins when several qualify.
        Optional<OrderMessage> messageOptional = node.orderStream()
                .filter(CAN_EDIT)
                .map(c -> c.getOrderMessage())
                .findFirst();

        if (!messageOptional.isPresent()) {
            // With no editable order, a modal error box with a single OK button appears over the
            // table's window and nothing else opens.
            Object[] options = {OK_MESSAGE};
            JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(treeTMTable.getComponent()),
                    NO_MESSAGE_FOUND_MESSAGE,
                    ERROR_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]);
            return;
        }

        OrderMessage message = messageOptional.get();

        // For any multi-leg type, all of the node's orders, editable or not, go to the sibling
        // lookup. The replace flow opens only when at least one sibling is found; an empty result
        // does nothing.
        if (Multileg.isMultilegAnyType(message)) {
            Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(treeTMTable, node.orderStream().map(c -> c.getOrderMessage()).collect(Collectors.toList()));
            if (siblings.size() > 0) {
                OEMultiLegOrderUtils.replaceMultiLegOrder(treeTMTable.getComponent(), siblings);
            }
        } else {
            // Single-leg orders get the change ticket that matches their instrument.
            showChangeDialog(message);
        }
    }

    /**
     * Initialize and show the change dialog for a single message
     *
     * @param message
     */
    private void showChangeDialog(OrderMessage message) {
        // The table's parent frame must be a TradeManagerMainFrame, or this cast throws
        // ClassCastException before any dialog is built. The frame is passed only to the futures
        // and stock tickets.
        TradeManagerMainFrame frame = ((TradeManagerMainFrame) treeTMTable.getParentView().getParentILFrame());
        JDialog dialog = null;
        // Options and futures options are tested before futures, so a futures option always gets
        // the options dialog rather than the futures ticket.
        if (OrderMessages.isOptionOrFutureOption(message)) {
            dialog = new OptionChangeDialog(SwingUtilities.getWindowAncestor(treeTMTable.getComponent()), message.toOEMessage(), false);
        } else if (TargetUtil.isFutures(message)) {
            try {
                dialog = new FuturesChangeOrderDialog(SwingUtilities.getWindowAncestor(treeTMTable.getComponent())
                        , null, new FuturesChangeOrderTicket(frame, message.toOEMessage(), 22), Dialog.ModalityType.DOCUMENT_MODAL);
                ((FuturesChangeOrderDialog) dialog).initDefaultButtons();
            } catch (Exception e) {
                // A ticket that fails to build leaves nothing to show, so the method returns
                // before pack and placement; the stock branch below does the same.
                e.printStackTrace();
                return;
            }
        } else {
            try {
                dialog = new StockChangeTicketDialog(SwingUtilities.getWindowAncestor(treeTMTable.getComponent())
                        , null, StockChangeTicket.createStockChangeOrderTicket(frame, message.toOEMessage(), 22), Dialog.ModalityType.DOCUMENT_MODAL);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // pack first so the size is known for centering
        dialog.pack();
        // Showing is deferred through the timer, so this method returns before the dialog is
        // visible.
        placeAndShowChangeTicket(dialog);
    }

    /**
     * Gets the change ticket to show and tells it to place itself over the parent table
     *
     * @param dialog -- the dialog box to place and show
     */
    private void placeAndShowChangeTicket(final JDialog dialog) {
        // The one-shot 250 ms Swing timer runs its listener on the event thread after the current
        // event finishes. Placement therefore reads the table's on-screen position and the packed
        // dialog size at that later moment.
        Timer timer = new Timer(250, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JComponent component = getCenterOnComponent();
                int h = dialog.getHeight();
                int w = dialog.getWidth();
                Point pt1 = component.getLocationOnScreen();
                // Centers the dialog on the component. For example, a 1000x600 scroll pane at
                // (100, 50) with a 400x300 dialog gives x = 100 + (1000 - 400) / 2 = 400 and y =
                // 50 + (600 - 300) / 2 = 200. A dialog larger than the component gets a negative
                // offset.
                int x = pt1.x + (component.getWidth() - w) / 2;
                int y = pt1.y + (component.getHeight() - h) / 2;
                dialog.setLocation(x, y);
                NDialog.checkLocationInScreen(dialog);

                // if the bottom of the dialog is below the usable screen area
                // move it up so that it fits
                Point dialogPt = dialog.getLocation();
                // The usable screen area is looked up by the dialog's x after
                // checkLocationInScreen may have moved it. A null area leaves the position as it
                // is.
                Rectangle screenArea = ILFrame.getScreenBoundsUseable(dialogPt.x);
                if (screenArea != null) {
                    int y2 = screenArea.y + screenArea.height;
                    // Only the bottom edge is corrected. For example, with the usable area ending
                    // at y2 = 1040 and h = 300, a top of 900 is raised to 740.
                    if (dialogPt.y + h > y2) {
                        dialogPt.y = y2 - h;
                        dialog.setLocation(dialogPt);
                    }
                }

                // The futures and stock tickets are document-modal, so for them setVisible blocks
                // inside this timer callback until the ticket closes.
                dialog.setVisible(true);
            }
        });
        // Without this, the timer would fire every 250 ms and keep repositioning and reshowing the
        // dialog.
        timer.setRepeats(false);
        timer.start();
    }


    /**
     * Get the table object that is of appropriate size for centering the change ticket
     *
     * @return - the component to center the change ticket on
     */
    private JComponent getCenterOnComponent() {
        JComponent component = treeTMTable.getComponent();
        // For a JTable, the parent, grandparent and great-grandparent are searched for a
        // JScrollPane, so the ticket centers over the visible viewport rather than a possibly
        // taller table. If none is found, the table itself is used.
        if (component instanceof JTable) {
            Component comp = component.getParent();
            for (int levels = 2; comp != null && levels >= 0; --levels, comp = comp.getParent()) {
                if (comp instanceof JScrollPane) {
                    component = (JComponent) comp;
                    break;
                }
            }
        }
        return component;
    }


    /**
     * Initializes and shows the OrderConfirmDialog
     *
     * @param node
     */
    private void showOrderConfirmDialog(TreeTableNode node) {

        Collection<OrderCalculatorProvider> calculatorProviders = node.getOrders();

        // Get the pending orders
        List<OrderConfirmMessage> fieldCollections = Lists.newArrayList();
        // For each provider reported as pending, one confirm message built from the whole node is
        // added. With none pending, a plain notice appears over the table's window and no dialog
        // opens.
        for (OrderCalculatorProvider calculatorProvider : calculatorProviders) {
            if (CalculatorProviders.isPendingProvider(calculatorProvider)) {
                OrderConfirmMessage collection = new OrderConfirmMessage(node, true);
                fieldCollections.add(collection);
            }
        }
        // Are there any pending orders?
        if (fieldCollections.isEmpty()) {
            // Show a message to the user
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(treeTMTable.getComponent()), CHANGE_MESSAGE);
            return;
        }

        // Show the change orders..
        final OrderConfirmPanel panel = new OrderConfirmPanel(true);
        // The panel gets replace mode, its list, its table and its strategy selection before the
        // dialog is created, so the dialog opens on a ready panel.
        panel.getOrderController().setReplaceMode();
        panel.setTargetList(fieldCollections);
        panel.setParentTable(treeTMTable);
        panel.updateStrategySelection();
        TMOrderConfirmDialog confirmDialog = new TMOrderConfirmDialog(SwingUtilities.getWindowAncestor(treeTMTable.getComponent()), CONFIRM);
        // Once the dialog window opens, focus moves to the panel's send button.
        confirmDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);
                panel.requestFocusSendButton();
            }
        });
        confirmDialog.doOrderConfirm(panel);
    }



    // Orders that can still be edited
    private static final Predicate<AbstractCalculatorProvider> CAN_EDIT = c -> c.canEdit();


}
