/*
 * Supplies the editor for the change column of a TMTable: a click selects the event row, may cycle
 * that row's symbol, stops editing, then opens an order-change flow for the first selected node.
 * Done-away orders get an edit dialog first. Otherwise, on order, target or portfolio basket views
 * only, the node's pending actionable messages choose the next step: a multileg replace, a
 * multi-order confirm panel, or a single option, futures or equity ticket. Single tickets are
 * shown by a one-shot Swing timer, centered on the screen or over the table's scroll pane, and
 * kept above the bottom of the usable screen.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;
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
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.menu.CBRowMouseListener;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.resource.renderer.TMChangeCellRenderer;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

/**
 * A class for editing replace column cells
 */
public class TMChangeCellEditor extends TMButtonCellEditor implements TableCellEditor, ActionListener {

    private static final String CHANGE = TMChangeCellEditor.STRINGS.getResourceString("tm.change.shortdescription");
    private static final Icon CHANGE_ICON = ViewDefaults.getBlueC();
    private static final String CONFIRM = TMChangeCellEditor.STRINGS.getResourceString("tm.confirm.title");
    private static final String CHANGE_MESSAGE = TMChangeCellEditor.STRINGS.getResourceString("tm.change.message");
    private static final String OK_MESSAGE = TMChangeCellEditor.STRINGS.getResourceString("tm.change.ok");
    private static final String ERROR_MESSAGE = TMChangeCellEditor.STRINGS.getResourceString("tm.change.error");
    private static final String NO_MESSAGE_FOUND_MESSAGE = TMChangeCellEditor.STRINGS.getResourceString("tm.change.no.message.found");

    private final TMTable tmTable;

    /**
     * Factory that builds one editor per table; it is public and not final, so another factory can
     * be assigned in its place.
     */
    public static Function<TMTable, TMChangeCellEditor> CHANGE_CELL_EDITOR = TMChangeCellEditor::new;

    public TMChangeCellEditor(TMTable tmTable) {
        super(CHANGE, CHANGE_ICON, CHANGE);
        this.tmTable = tmTable;

        // Clicks reach actionPerformed; the base class's release listener gets this editor so it
        // can end the edit when the mouse is released.
        button.addActionListener(this);
        button.addMouseListener(new TMButtonCellEditor.MouseReleasedListener(this));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The button is enabled by the same test the change renderer uses, so the editor never
        // offers a change on a row the renderer shows as inactive.
        button.setEnabled(TMChangeCellRenderer.isChangeRendererEnabledFor(value));
        button.setFont(table.getFont());
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The event row is selected before the selection is read, so getSelectedNodes returns the
        // clicked row and not an earlier selection.
        TMTableUtil.setEventRowSelected(event);

        TreeTableNodes selectedNodes = tmTable.getSelectedNodes();

        sendCycleSymbol(selectedNodes.first());

        // Editing stops before changeSelectedNode opens any dialog, so the cell goes back to its
        // renderer first.
        fireEditingStopped();
        changeSelectedNode(selectedNodes);
    }

    /**
     * Does nothing unless the user setting enables single-click cycling and a node is selected;
     * only the first selected node is cycled.
     */
    private void sendCycleSymbol(Optional<TreeTableNode> selectedNode) {

        boolean isSingleClickCycling = UserData.isEnableSingleClickCycling();

        if (!isSingleClickCycling) {
            return;
        }
        if (!selectedNode.isPresent()) {
            return;
        }

        // Cycle the row's symbol when single-click cycling is enabled
        CBRowMouseListener.doRowCycle(selectedNode.get(), tmTable);
    }

    /**
     * Acts only on the first node of the selection. Done-away handling is tried before basket
     * handling, and if neither applies the click does nothing more.
     */
    private void changeSelectedNode(TreeTableNodes selectedNodes) {
        InvokeSwing.checkAccessThread();

        if (selectedNodes.isEmpty()) {
            return;
        }

        Optional<TreeTableNode> selectedNodeOptional = selectedNodes.first();
        if (!selectedNodeOptional.isPresent()) {
            return;
        }

        TreeTableNode selectedNode = selectedNodeOptional.get();

        if (isHandleDoneAways(selectedNode)) {
            return;
        }

        // Look for any pending message in the node.
        if (isHandleBasketChange(selectedNode)) {
            return;
        }
    }

    /**
     * Returns true when it handled the node. Nodes with targets are skipped. Otherwise the first
     * order whose message is done-away opens an EDIT-mode dialog: the equity form unless the order
     * is an option or future option. Exceptions thrown while building or showing the dialog are
     * printed and still count as handled.
     */
    private boolean isHandleDoneAways(TreeTableNode selectedNode) {

        if (selectedNode.hasTargets()) {
            return false;
        }

        FluentIterable<OrderCalculatorProvider> doneAwayProviders = FluentIterable.from(selectedNode.getOrders())
                .filter(provider -> provider.getOrderMessage().isDoneAway());

        Iterator iterator = doneAwayProviders.iterator();
        if (iterator.hasNext()) {
            // The iterator is raw, so the element has to be cast back to OrderCalculatorProvider.
            OrderCalculatorProvider doneAwayProvider = (OrderCalculatorProvider) iterator.next();

            if (!doneAwayProvider.isOption() && !doneAwayProvider.isFutureOption()) {
                OEAccountDoneAway accountDoneAway = new OEAccountDoneAway( //
                        SwingUtilities.getWindowAncestor(tmTable.getComponent()), //
                        OEAccountDoneAway.MODE.EDIT, //
                        selectedNode);

                try {
                    // initComponents runs before setupPosition, which fills the dialog from the
                    // done-away message converted to an OEMessage.
                    accountDoneAway.initComponents();

                    accountDoneAway.setupPosition(doneAwayProvider.getOrderMessage().toOEMessage());
                    accountDoneAway.setVisible(true);
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
            } else { // is options or future options done away
                OEAccountOptionsDoneAway accountDoneAway = new OEAccountOptionsDoneAway( //
                        SwingUtilities.getWindowAncestor(tmTable.getComponent()), //
                        OEAccountDoneAway.MODE.EDIT, //
                        selectedNode);

                try {
                    accountDoneAway.loadFromCBEntry(doneAwayProvider);

                    accountDoneAway.setVisible(true);
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false on any view other than ORDERS, TARGETS or PORTFOLIO baskets, and true
     * otherwise, including when it only shows an error.
     */
    private boolean isHandleBasketChange(TreeTableNode selectedNode) {

        BasketType basketType = tmTable.getViewType().getBasketType();

        boolean isBasketOrderTab = basketType.equals(BasketType.ORDERS);
        boolean isBasketTargetTab = basketType.equals(BasketType.TARGETS);
        boolean isBasketPortfolioTab = basketType.equals(BasketType.PORTFOLIO);
        boolean isBasketView = isBasketOrderTab || isBasketTargetTab || isBasketPortfolioTab;

        if (!isBasketView) {
            return false;
        }

        // Only orders that pass IS_PENDING_ACTIONABLE are kept, in the node's order.
        List<OrderMessage> pendingMessages = selectedNode.getOrders().stream() //
                .filter(IS_PENDING_ACTIONABLE) //
                .map(c -> c.getOrderMessage()) //
                .collect(Collectors.toList());

        if (pendingMessages.isEmpty()) {
            // With nothing pending, an error dialog with a single OK option is shown, and the
            // click still counts as handled.
            Object[] options = {OK_MESSAGE};

            JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(tmTable.getComponent()),
                    TMChangeCellEditor.NO_MESSAGE_FOUND_MESSAGE, //
                    TMChangeCellEditor.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, 0, null, options, options[0]);

            return true;
        }

        // The first pending message decides the multileg routing below, even after the list is
        // replaced by sibling messages.
        OrderMessage pendingMessage = pendingMessages.get(0);

        // A single multileg message: collect the pending messages of its siblings
        if (Multileg.isMultilegAnyType(pendingMessage) && pendingMessages.size() == 1) {

            // When this node holds just one leg of a multileg order, the list is replaced by the
            // pending messages the table has under the same parent id. A null or empty parent id
            // leaves the single message in place.
            String parentId = OrderMessages.getParentId(pendingMessage);

            if (!Strings.isNullOrEmpty(parentId)) {

                pendingMessages = TMTableUtil.findSiblingPendingMessages(parentId, tmTable);
            }
        }

        // Logic tree for the change button:
        if (pendingMessages.size() > 1) {

            // Routing examples: two messages with a multileg first one go to the multileg replace;
            // two plain messages go to the confirm panel for the whole node; a list of one or zero
            // opens a single ticket for the first pending message.
            if (Multileg.isMultilegAnyType(pendingMessage)) {
                // includes multileg, calendar spread, options
                doMultilegOrderChange(pendingMessages);
            } else {
                doMultipleOrderChange(selectedNode);
            }
        } else {
            doSingleOrderChange(pendingMessage);
        }

        return true;
    }

    /**
     * Chooses the ticket by instrument: options and future options first, then futures, and every
     * other message as an equity. Exceptions are printed and not rethrown.
     */
    private void doSingleOrderChange(OrderMessage pendingMessage) {
        try {

            if (OrderMessages.isOptionOrFutureOption(pendingMessage)) {

                handleOptionChange(pendingMessage);

            } else if (TargetUtil.isFutures(pendingMessage)) {

                handleFuturesChange(pendingMessage);

            } else {
                // Assume all other normal stocks here...
                handleEquityChange(pendingMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doMultipleOrderChange(TreeTableNode tmNode) {

        // The pending orders are read again from the node, not taken from the caller's list, and
        // collected into a Set, so equal OrderConfirmMessage entries appear once.
        Set<OrderConfirmMessage> forwardingMessages = tmNode.getOrders().stream() //
                .filter(IS_PENDING_ACTIONABLE) //
                .map(OrderConfirmMessage::new) //
                .collect(Collectors.toSet());

        // An empty set shows an information message and opens no confirm dialog.
        if (forwardingMessages.isEmpty()) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tmTable.getComponent()),
                    TMChangeCellEditor.CHANGE_MESSAGE);

            return;
        }

        // The panel is put in replace mode through both its constructor flag and its order
        // controller before the targets and parent table are given to it.
        OrderConfirmPanel panel = new OrderConfirmPanel(true /* is replace mode */ );

        panel.getOrderController().setReplaceMode();

        panel.setTargetList(forwardingMessages);
        panel.setParentTable(tmTable);
        // Runs after the target list and parent table are set.
        panel.updateStrategySelection();

        TMOrderConfirmDialog confirmDialog = new TMOrderConfirmDialog(SwingUtilities.getWindowAncestor(tmTable.getComponent()),
                TMChangeCellEditor.CONFIRM);

        // When the confirm dialog opens, focus moves to the panel's send button.
        confirmDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                super.windowOpened(e);

                panel.requestFocusSendButton();
            }

        });

        confirmDialog.doOrderConfirm(panel);
    }

    private void doMultilegOrderChange(List<OrderMessage> pendingMessages) {

        // The sibling list is built from the table and the pending messages; if it is empty, no
        // replace is sent.
        Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tmTable, pendingMessages);

        if (siblings.size() > 0) {
            OEMultiLegOrderUtils.replaceMultiLegOrder(tmTable.getComponent(), siblings);
        }
    }

    private void handleEquityChange(OrderMessage pendingMessage) {
        // This cast sits outside the try, so a parent frame that is not a MainFrame throws up to
        // doSingleOrderChange, which prints the error.
        MainFrame frame = (MainFrame) tmTable.getParentView().getParentILFrame();
        StockChangeTicketDialog dialog = null;
        try {

            // The ticket is built from the message's OEMessage form with a null second argument
            // and document modality. If construction fails, the error is printed and no dialog is
            // shown.
            dialog = new StockChangeTicketDialog( //
                    SwingUtilities.getWindowAncestor(tmTable.getComponent()), //
                    null, //
                    StockChangeTicket.createStockChangeOrderTicket( //
                            frame, //
                            pendingMessage.toOEMessage(), //
                            22), //
                    Dialog.ModalityType.DOCUMENT_MODAL);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // pack comes before placement, so the width and height used for centering are the real
        // dialog size.
        dialog.pack();
        placeAndShowDialog(dialog);
    }

    private void handleFuturesChange(OrderMessage pendingMessage) throws Exception {
        MainFrame frame = (MainFrame) tmTable.getParentView().getParentILFrame();
        FuturesChangeOrderDialog futuresChangeView = null;
        try {

            futuresChangeView = new FuturesChangeOrderDialog( //
                    SwingUtilities.getWindowAncestor(tmTable.getComponent()), //
                    null, //
                    new FuturesChangeOrderTicket( //
                            frame, //
                            pendingMessage.toOEMessage(), //
                            22), //
                    Dialog.ModalityType.DOCUMENT_MODAL);

            // Default buttons are set up inside the try, so a failure here also prints the error
            // and returns without showing the dialog.
            futuresChangeView.initDefaultButtons();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        futuresChangeView.pack();
        placeAndShowDialog(futuresChangeView);
    }

    private void handleOptionChange(OrderMessage pendingMessage) {
        // Unlike the equity and futures paths, construction is not wrapped here; exceptions reach
        // the catch in doSingleOrderChange.
        OptionChangeDialog dialog = new OptionChangeDialog( //
                SwingUtilities.getWindowAncestor(tmTable.getComponent()), //
                pendingMessage.toOEMessage(), //
                false);

        dialog.pack();
        placeAndShowDialog(dialog);
    }

    // -------------------------------------------------------------------------
    // Algorithm to place a dialog (replace/change order box)
    // The ticket is centered either on the screen or over the launching grid.

    private void placeAndShowDialog(final JDialog dialog) {
        // Create a timer to delay pop up dialog
        boolean centerOnScreen;
        // The centering preference is read when the dialog is placed, and defaults to false.
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        centerOnScreen = oeDefaults.getBooleanProperty(null, "preference.defaults.changeOrder.centerTicketOnScreen",
                false);
        final boolean centerOnScreen1 = centerOnScreen;
        // A one-shot 250 ms Swing timer (repeats are turned off below) places and shows the dialog
        // on the event thread after the calling handler has returned.
        Timer timer = new Timer(250, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Get the actual window to use for computing location
                JComponent component = getCenterOnComponent();
                Point pt1 = component.getLocationOnScreen();

                if (centerOnScreen1) {
                    ViewUtil.centerOnScreen(dialog, pt1);
                } else {
                    // ensure dialog appears completely within the window
                    int h = dialog.getHeight();
                    int w = dialog.getWidth();
                    // Centers over the component using integer division. Example: component at
                    // (100,200) sized 800x600 and a 400x300 dialog give x = 100 + 400/2 = 300 and
                    // y = 200 + 300/2 = 350.
                    int x = pt1.x + (component.getWidth() - w) / 2;
                    int y = pt1.y + (component.getHeight() - h) / 2;
                    dialog.setLocation(x, y);

                    // After the general screen check, the dialog's bottom is clamped to the usable
                    // screen area found for its x. Example: area y 0 and height 1040, dialog at y
                    // 900 with height 300: 1200 > 1040, so y becomes 740.
                    NDialog.checkLocationInScreen(dialog);
                    Point dialogPt = dialog.getLocation();
                    Rectangle screenArea = ILFrame.getScreenBoundsUseable(dialogPt.x);
                    if (screenArea != null) {
                        int y2 = screenArea.y + screenArea.height;
                        if (dialogPt.y + h > y2) {
                            dialogPt.y = y2 - h;
                            dialog.setLocation(dialogPt);
                        }
                    }
                }
                dialog.setVisible(true);
            }
        });

        timer.setRepeats(false);
        timer.start();
    }

    /**
     * For a JTable, searches at most three ancestors (levels 2, 1 and 0) for a JScrollPane and
     * returns the first one found. Any other component, or a table with no scroll pane within
     * those levels, is returned unchanged.
     */
    private JComponent getCenterOnComponent() {
        JComponent component = tmTable.getComponent();

        // If this is a JTable, we'll center on the scroll pane
        if (component instanceof JTable) {
            Component comp = component.getParent();
            for (int levels = 2; comp != null && levels >= 0; levels--, comp = comp.getParent()) {
                if (comp instanceof JScrollPane) {
                    component = (JComponent) comp;
                    break;
                }
            }
        }
        return component;
    }

}
