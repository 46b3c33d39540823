/*
 * Turns key presses in trading tables into trading and order-management actions. keyPressed looks
 * up the pressed key combination in the global hot-key registry and then acts on the kind of
 * properties it finds. Click-trading properties either place a spread order from the selected
 * future calendar spread cell or start a hot-key trade from the selected trade manager row.
 * Order-management properties cancel, change, hold, release, toggle or track the selected rows.
 * Row-level actions skip nodes that isSelectedRowEditable rejects, and the change flow runs later
 * on the Swing event queue before it opens any dialog.
 */
package com.rentazo.fa.view.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.NullCalculatorValue;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTable;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.SpreadMatrixClickTradeUtil;
import com.rentazo.fa.view.future.spreads.SpreadPrice;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oe.OEAccountDoneAway;
import com.rentazo.fa.view.oe.OEAccountOptionsDoneAway;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.consolidator.cancel.CBCancelDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.TMOrderConfirmDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.options.OptionChangeView;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.menu.action.TMExecutionTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TMOrderTrackingAction;
import com.rentazo.fa.view.tm.menu.action.TMTrackReviewAction;
import com.rentazo.fa.view.tm.menu.suspend.HoldOrderAction;
import com.rentazo.fa.view.tm.menu.suspend.ReleaseOrderAction;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Only keyPressed does any work. The constructor that is used decides which of parent and tmTable
 * gets set, and the other one stays null. The future-spread path reads parent, while the trade
 * manager and order-management paths read tmTable.
 */
public class ClickTradingKeyListener implements KeyListener {
    /**
     * The message texts are read once, when the class loads. PENDING_MESSAGE is shown when a
     * cancel finds nothing to cancel, and the texts from the trade manager bundle title the change
     * dialogs and report why a change cannot go ahead.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String PENDING_MESSAGE = STRINGS.getResourceString("tm.pending.message");
    private static final ResourceHandler TRADE_MANAGER_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String CONFIRM = TRADE_MANAGER_STRINGS.getResourceString("tm.confirm.title");
    private static final String CHANGE_MESSAGE = TRADE_MANAGER_STRINGS.getResourceString("tm.change.message");
    private static final String OK_MESSAGE = TRADE_MANAGER_STRINGS.getResourceString("tm.change.ok");
    private static final String ERROR_MESSAGE = TRADE_MANAGER_STRINGS.getResourceString("tm.change.error");
    private static final String NO_MESSAGE_FOUND_MESSAGE = TRADE_MANAGER_STRINGS.getResourceString("tm.change.no.message.found");
    private static final ResourceHandler IDEA_LINK_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    /**
     * CHANGE_STRING and CLOSE_STRING label the two buttons of the option change dialog.
     */
    private static final String CHANGE_STRING = IDEA_LINK_STRINGS.getString("OCD_Change");
    private static final String CLOSE_STRING = IDEA_LINK_STRINGS.getString("OCD_Close");

    /**
     * Used only by the future-spread path, to parent its warning dialog and to pass on to the
     * spread click-trade call.
     */
    private MainFrame parent;
    /**
     * Supplies the selected nodes, the mapping from row index to node, the view type and the
     * parent view for every trade manager and order-management action.
     */
    private TMTable tmTable;

    public ClickTradingKeyListener(MainFrame parent) {
        this.parent = parent;
    }

    public ClickTradingKeyListener(TMTable tmTable) {
        this.tmTable = tmTable;
    }

    /**
     * Drops both references so that the listener no longer holds the frame or the table.
     */
    public void cleanUp() {
        tmTable = null;
        parent = null;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The hash key identifies the key combination and is the lookup key into the global
        // registry. A null result means the combination is not a hot key, and the event is
        // ignored.
        int hashKey = KeySequence.getHashKey(e);
        //Check if the hotkey exists in the GlobalHotkeyManager.
        ExtendedProperties extendedProperties = GlobalHotKeyManager.getHotKeyObject(hashKey);
        if (extendedProperties != null) {
            //Determine which table the key event came from.
            Object src = e.getSource();
            // The spread table is checked first. Any other source goes to the trade manager path,
            // which casts the source to JTable.
            if (extendedProperties instanceof ClickTradingProperties) {
                if (src instanceof FutureCalendarSpreadTable) {
                    ClickTradingForFutureSpreads(src, extendedProperties);
                }
                else {
                    ClickTradingForTradeManager(src, extendedProperties);
                }
            }
            else if (extendedProperties instanceof OrderManagementProperties && (src instanceof JTable)) {
                handleHotKey((OrderManagementProperties) extendedProperties, (JTable) src);
            }
        }
    }

    /**
     * Returns false only when the change value and the cancel value are both present and both
     * false; if either one is empty, the row counts as editable. For example, change false with
     * cancel empty gives true, while change false with cancel false gives false. It is public and
     * static because togglePauseRelease also uses it.
     */
    public static boolean isSelectedRowEditable(TreeTableNode node) {
        boolean retval = true;
        CalculatorValue changeVal = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65527"));
        CalculatorValue cancelVal = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65528"));
        if (!changeVal.isNullOrEmpty() && !changeVal.getBoolean() && !cancelVal.isNullOrEmpty() && !cancelVal.getBoolean()) {
            retval = false;
        }
        return retval;
    }

    /**
     * Maps the configured hot-key value to one action. Values that have no case do nothing. The
     * tracking actions receive this listener along with the table.
     */
    private void handleHotKey(OrderManagementProperties omProps, JTable tmJTable) {
        OrderManagementProperties.OMKeyValue keyValue = omProps.getHotKeyValue();
        switch (keyValue) {
            case eCANCEL:
                performCancel(tmJTable);
                break;
            case eCHANGE:
                performChange(tmJTable);
                break;
            case ePAUSE_ORDER: {
                // The hold action is invoked directly with a null event, because no menu event
                // exists for a key press.
                HoldOrderAction action = new HoldOrderAction(tmTable, tmJTable);
                action.actionPerformed(null);
                break;
            }
            case eRELEASE_ORDER: {
                ReleaseOrderAction action = new ReleaseOrderAction(tmTable, tmJTable);
                action.actionPerformed(null);
                break;
            }
            case eTOGGLE_PAUSE_RELEASE: {
                // Toggling works on the whole selection, so some orders may be held and others
                // released by the same key press.
                Frame parentFrame = View.getParentFrame(tmJTable);
                togglePauseRelease(parentFrame, tmJTable, tmTable);
                break;
            }
            case eTRACK_EX:
                TMExecutionTrackingAction.trackOrders(tmTable, this);
                break;

            case eTRACK_ORDER:
                TMOrderTrackingAction.trackOrder(tmTable, this);
                break;

            case eTRACK_REVIEWS:
                TMTrackReviewAction.doLaunchFrame(tmTable, this);
                break;
            default:
                break;
        }
    }

    /**
     * Collects the order messages of editable selected nodes whose field 25 is present and not
     * equal to 6. If any are collected, it opens the cancel dialog over the table's window;
     * otherwise it tells the user there is nothing pending. It returns at once when no trade
     * manager table is set.
     */
    private void performCancel(JTable jtable) {
        if (tmTable == null) {
            return;
        }
        Iterable<TreeTableNode> selected = tmTable.getSelectedNodes();
        ImmutableList.Builder<OrderMessage> pendingMessagesBuilder = ImmutableList.builder();
        boolean editable;
        for (TreeTableNode node : selected) {
            editable = isSelectedRowEditable(node);
            if (!editable) {
                continue;
            }
            Iterable<OrderCalculatorProvider> orderCalculatorProviders = node.getOrders();
            for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
                // An order that lacks field 25 is never added to the cancel list.
                OEField canCancel = orderCalculatorProvider.getOrderMessage().findField(25);
                if (canCancel != null) {
                    int status = canCancel.getDataAsInt();
                    if (status != 6) {
                        pendingMessagesBuilder.add(orderCalculatorProvider.getOrderMessage());
                    }
                }
            }
        }

        List<OrderMessage> pendingMessages = pendingMessagesBuilder.build();

        JComponent tableComponent = tmTable.getComponent();

        // An empty list shows the message instead of an empty cancel dialog.
        if (pendingMessages != null && pendingMessages.size() > 0) {
            CBCancelDialog dlg = new CBCancelDialog(tmTable, pendingMessages);
            dlg.setLocationRelativeTo(SwingUtilities.getWindowAncestor(tableComponent));
        }
        else {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(tableComponent), PENDING_MESSAGE);
        }
    }

    /**
     * JTable.getSelectedRow returns the first selected row, or -1 when nothing is selected, so
     * only one node is changed per key press. The node is resolved and checked for editability
     * right away. The dialog work is queued with invokeLater and reads the node when it runs.
     */
    private void performChange(JTable jTable) {
        int selectedRow = jTable.getSelectedRow();
        if (selectedRow < 0) {
            return;
        }
        TreeTableNode treeTableNode = tmTable.getTreeTableNode(selectedRow);
        boolean editable = isSelectedRowEditable(treeTableNode);
        if (!editable) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The node's providers are copied into a list once, and both the done-away search
                // and the later branches use that list.
                List<AbstractCalculatorProvider> calculatorProviders = treeTableNode.stream().collect(Collectors.toList());
                // Edit pending done-away orders in their own dialog
                if (!treeTableNode.hasTargets()) {
                    for (AbstractCalculatorProvider calculatorProvider : calculatorProviders) {
                        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
                        if (orderMessage.isDoneAway() && OrderMessages.isPendingMessage(orderMessage)) {
                            if (calculatorProvider.isOption()) {
                                OEAccountOptionsDoneAway accountDoneAway = new OEAccountOptionsDoneAway(SwingUtilities.getWindowAncestor(jTable), OEAccountDoneAway.MODE.EDIT, treeTableNode);
                                try {
                                    accountDoneAway.loadFromCBEntry(calculatorProvider);
                                    accountDoneAway.setVisible(true);
                                } catch (Exception ex) {
                                    StringOut.printException(ex);
                                }
                                return;
                            }
                            else {
                                OEAccountDoneAway accountDoneAway = new OEAccountDoneAway(SwingUtilities.getWindowAncestor(jTable), OEAccountDoneAway.MODE.EDIT, treeTableNode);
                                try {
                                    // The components are built before the order's position is
                                    // loaded into them.
                                    accountDoneAway.initComponents();
                                    accountDoneAway.setupPosition(calculatorProvider.getOrderMessage().toOEMessage());

                                    accountDoneAway.setVisible(true);
                                } catch (Exception ex) {
                                    StringOut.printException(ex);
                                }
                                return;
                            }
                        }
                    }
                }
                // The tab counts as a basket orders tab only when the view's basket type equals
                // ORDERS; a null basket type counts as a regular tab.
                boolean isBasketOrderTab = false;
                TMView tmView = ClickTradingKeyListener.this.tmTable.getViewType();
                BasketType basketType = TMView.getBasketType(tmView);
                isBasketOrderTab = (basketType != null && basketType.equals(BasketType.ORDERS));

                // With no providers, or outside the basket orders tab, the node is changed through
                // the order confirm dialog in replace mode. Otherwise a single change ticket is
                // opened for the first editable order.
                if (calculatorProviders.isEmpty() || !isBasketOrderTab) {
                    // Now show OCDialog
                    List<OrderConfirmMessage> fieldCollections = Lists.newArrayList();
                    // Adds one replace-mode entry, built from the selected node, for each pending
                    // provider. Providers that are not pending add nothing.
                    for (AbstractCalculatorProvider calculatorProvider : calculatorProviders) {
                        if (CalculatorProviders.isPendingProvider(calculatorProvider)) {
                            OrderConfirmMessage confirmMessage = new OrderConfirmMessage(treeTableNode, true); // replace mode
                            fieldCollections.add(confirmMessage);
                        }
                    }

                    // An empty provider list also ends here, because no entries were added.
                    if (fieldCollections.isEmpty()) {
                        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(jTable), CHANGE_MESSAGE);
                        return;
                    }

                    OrderConfirmPanel panel = new OrderConfirmPanel(true);
                    panel.getOrderController().setReplaceMode();
                    panel.setTargetList(fieldCollections);
                    // The parent table is passed only when the table is a tree table.
                    if (ClickTradingKeyListener.this.tmTable instanceof TreeTMTable) {
                        panel.setParentTable(ClickTradingKeyListener.this.tmTable);
                    }
                    panel.updateStrategySelection();

                    TMOrderConfirmDialog confirmDialog = new TMOrderConfirmDialog(SwingUtilities.getWindowAncestor(jTable), CONFIRM);
                    // The focus request waits for the window to open, because the send button can
                    // take focus only once the dialog is showing.
                    confirmDialog.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowOpened(WindowEvent e) {
                            super.windowOpened(e);
                            panel.requestFocusSendButton();
                        }
                    });
                    confirmDialog.doOrderConfirm(panel);
                }
                else {
                    try {
                        // Display Open Order Dialog
                        OrderMessage message = null;

                        // Takes the message of the first provider that can be edited and stops
                        // looking there. If that message has field 25 equal to 6, the user is told
                        // and nothing opens. If no provider is editable, message stays null.
                        Iterator<AbstractCalculatorProvider> iter = calculatorProviders.iterator();

                        while (iter.hasNext()) {
                            AbstractCalculatorProvider entry = iter.next();
                            if (entry.canEdit()) {
                                message = entry.getOrderMessage();
                                OEField canModify = message.findField(25);
                                if (canModify != null) {
                                    int status = canModify.getDataAsInt();
                                    if (status == 6) {
                                        JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(jTable), CHANGE_MESSAGE);
                                        return;
                                    }
                                }
                                break;
                            }
                        }

                        // When no editable order exists, an error dialog with a single OK option
                        // is shown and the change ends.
                        if (message == null) {
                            Object[] options = {
                                    OK_MESSAGE
                            };

                            JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(jTable), NO_MESSAGE_FOUND_MESSAGE, ERROR_MESSAGE,
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                                    null, options, options[0]);
                            return;
                        }

                        // The trade manager frame becomes the owner of the futures and stock
                        // change tickets.
                        TradeManagerMainFrame frame = (TradeManagerMainFrame) ClickTradingKeyListener.this.tmTable.getParentView().getParentILFrame();
                        // A multi-leg order is replaced as a group, built from the siblings of
                        // every provider's message. The method returns here even when no siblings
                        // are found, so the single-order dialog never opens for a multi-leg order.
                        if (OEMultiLegOrderUtils.isMultiLegOrder(message)) {
                            Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(ClickTradingKeyListener.this.tmTable, calculatorProviders.stream().map(c -> c.getOrderMessage()).collect(Collectors.toList()));
                            if (siblings.size() > 0) {
                                OEMultiLegOrderUtils.replaceMultiLegOrder(ClickTradingKeyListener.this.tmTable.getComponent(), siblings);
                            }
                            return;
                        }

                        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(jTable));
                        dialog.setTitle(CONFIRM);
                        dialog.getContentPane().setLayout(new BorderLayout());
                        JComponent changeView;

                        // The focus field is 22 unless the message carries long field 84. In that
                        // case its integer is used instead, and the field is deleted from the
                        // message before the view is built from it.
                        if (OrderMessages.isOptionOrFutureOption(message)) {
                            int focusFieldId = 22;
                            OEFieldLong focusField = message.getLong(84);
                            if (focusField != null) {
                                focusFieldId = focusField.getInteger();
                                message.deleteOEField(84);
                            }
                            final JButton okButton = new JButton(CHANGE_STRING);
                            final JButton closeButton = new JButton(CLOSE_STRING);
                            JPanel buttonPanel = new JPanel(new FlowLayout());
                            buttonPanel.add(okButton);
                            buttonPanel.add(closeButton);
                            JPanel bottomPanel = new JPanel(new BorderLayout());
                            bottomPanel.add(buttonPanel, BorderLayout.EAST);
                            dialog.add(bottomPanel, BorderLayout.SOUTH);

                            final OptionChangeView optionChangeView = new OptionChangeView(message.toOEMessage(), okButton, focusFieldId);
                            changeView = optionChangeView;
                            // Change closes the view and the dialog only when changeOrder returns
                            // true; otherwise both stay open. Close always disposes both.
                            okButton.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    if (optionChangeView.changeOrder()) {
                                        optionChangeView.dispose();
                                        dialog.dispose();
                                    }
                                }
                            });
                            closeButton.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    optionChangeView.dispose();
                                    dialog.dispose();
                                }
                            });
                        }
                        else if (OEMessage.isFuture(message)) {
                            // The futures and stock tickets both focus field 22 and supply their
                            // own title, which replaces CONFIRM.
                            FuturesChangeOrderTicket futuresChangeView = new FuturesChangeOrderTicket(frame, message.toOEMessage(), 22);
                            String title = futuresChangeView.computeTitle();
                            dialog.setTitle(title);
                            changeView = futuresChangeView;
                        }
                        else {
                            StockChangeTicket stockChangeView = StockChangeTicket.createStockChangeOrderTicket(frame, message.toOEMessage(), 22);
                            dialog.setTitle(stockChangeView.computeTitle());
                            changeView = stockChangeView;
                        }
                        dialog.getContentPane().add(changeView, BorderLayout.CENTER);
                        dialog.pack();
                        dialog.setLocationRelativeTo(jTable);
                        // The modality is set before setVisible, so setVisible blocks until the
                        // dialog closes. The focus request queued just above runs while the modal
                        // dialog is showing.
                        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (changeView instanceof OptionChangeView) {
                                    ((OptionChangeView) changeView).requestInitialFocus();
                                }
                                else if (changeView instanceof OEView) {
                                    ((OEView) changeView).requestInitialFocus();
                                }
                            }
                        });
                        dialog.setVisible(true);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sorts the orders of every editable selected node into held and not held. Held orders are
     * released and the others are held, so each order flips state. For example, three orders with
     * one held give one release and a hold of two. Each call is made only when its list is not
     * empty.
     */
    private static void togglePauseRelease(Frame parentFrame, JTable jtable, TMTable tmTable) {
        ArrayList<OrderMessage> heldList = new ArrayList<>();
        ArrayList<OrderMessage> releasedList = new ArrayList<>();
        Iterable<TreeTableNode> selected = tmTable.getSelectedNodes();
        boolean editable;
        for (TreeTableNode node : selected) {
            editable = isSelectedRowEditable(node);

            if (!editable) {
                continue;
            }
            Iterable<OrderCalculatorProvider> iter = node.getOrders();


            for (OrderCalculatorProvider pending : iter) {
                //Become OEMessage.
                OEMessage message = pending.getOrderMessage().toOEMessage();

                boolean isHeld = OrderMessages.isHeld(message);

                if (isHeld) {
                    heldList.add(message);
                }
                else {
                    releasedList.add(message);
                }
            }
        }

        if (!heldList.isEmpty()) {
            Frame frame = View.getParentFrame(jtable);
            ReleaseOrderAction.finishRelease(frame, heldList);
        }

        if (!releasedList.isEmpty()) {
            Frame frame = View.getParentFrame(jtable);
            HoldOrderAction.finishHold(frame, releasedList);
        }
    }

    /**
     * Acts only when the selected cell holds a SpreadPrice. If the cell's spread exists but has no
     * exchange spread, a warning is shown and no order is made. Otherwise it click-trades using
     * the cell's symbol, side, exchange price and size.
     */
    private void ClickTradingForFutureSpreads(Object obj, ExtendedProperties extendedProperties) {
        FutureCalendarSpreadTable futureTable = null;
        int columnIndex = 0;
        futureTable = (FutureCalendarSpreadTable) obj;

        SymbolData symbolData = null;
        FutureCalendarSpreadTableModel model = (FutureCalendarSpreadTableModel) futureTable.getModel();
        int row = futureTable.getSelectedRow();
        columnIndex = futureTable.getSelectedColumn();
        Object value = model.getValueAt(row, columnIndex);
        FutureSpread spread = model.getSpreadAt(row, columnIndex);
        if (value instanceof SpreadPrice) {
            String msg;
            SpreadPrice spreadPrice = (SpreadPrice) value;
            if (spread != null && !spread.hasExchangeSpread()) {
                msg = "<html>Unable to create order on selected symbol,<br>" +
                        "instrument does not exist on exchange</html>";
                JOptionPane.showMessageDialog(parent.getFrame(), msg, "Unable to create order", JOptionPane.WARNING_MESSAGE);
                return;
            }
            symbolData = spreadPrice.getSymbolData();
            int side = spreadPrice.getSide();
            double price = spreadPrice.getExchangePrice();
            // The size is taken as its int value and then widened to long.
            long overrideSize = spreadPrice.getSize().intValue();
            SpreadMatrixClickTradeUtil.doClickTrade(parent, symbolData, price, overrideSize, side, true, extendedProperties);
        }
    }

    /**
     * Finds the first column whose header name is enabled for this hot key, and that column's name
     * goes into the trade. A trade is started only when such a column exists, a row is selected,
     * the node is a leaf or has targets, and both its account value and its leaves value are
     * present.
     */
    private void ClickTradingForTradeManager(Object obj, ExtendedProperties extendedProperties) {
        JTable jTable = null;
        int columnIndex = 0;
        boolean showPopUp = true;
        String columnName = null;
        jTable = (JTable) obj;

        int selectedRow = jTable.getSelectedRow();
        TreeTableNode node = selectedRow < 0 ? null : tmTable.getTreeTableNode(selectedRow);

        // The same defaults are used for the column check and for the trade data.
        OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
        String keyName = ((ClickTradingProperties) extendedProperties).getPropertyKey();

        int columnCnt = jTable.getColumnCount();
        TMFieldHeader header;

        for (columnIndex = 0; columnIndex < columnCnt; columnIndex++) {
            // The cast needs every column header value to be a TMFieldHeader.
            header = (TMFieldHeader) jTable.getColumnModel().getColumn(columnIndex).getHeaderValue();
            columnName = header.getHeaderName();
            showPopUp = ClickTradingLevelIUtil.isColumnNameEnabledForHotKeyTrading(defaultsClone, columnName, keyName);
            if (showPopUp) {
                break;
            }
        }
        // If the node is null (i.e. nothing is selected)
        // No need to display anything
        if (node == null) {
            return;
        }
        // A group row, one that has children, is traded only when it has targets.
        boolean isLeafNode = !node.hasChildren();

        if (!isLeafNode && !node.hasTargets()) {
            showPopUp = false;
        }

        ILFrame parentFrame = View.getParentILFrame(tmTable.getParentView());
        // Missing account or leaves values arrive as NullCalculatorValue, and either one stops the
        // popup.
        CalculatorValue accountValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-24"));
        if (accountValue instanceof NullCalculatorValue) {
            showPopUp = false;
        }
        CalculatorValue leavesValue = node.getOrCalculateValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872"));
        if (leavesValue instanceof NullCalculatorValue) {
            showPopUp = false;
        }
        int leaves = leavesValue.getInteger();
        String accountName = accountValue.getDisplayString();

        if (showPopUp) {
            // Uses the node's first symbol, or EMPTY_SYMBOL when the node has none.
            ClickTradingUtil.performHotKeyTrade(new ClickTradingData(parentFrame, extendedProperties, node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL), defaultsClone, columnName, true, leaves, accountName));
        }
    }

    /**
     * KeyListener requires the release and typed handlers, and both do nothing.
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
