package com.rentazo.fa.view.oe.consolidator.confirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.DefaultRowComposite;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateOrderGroupSummaries;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.SendSingleOrderInBatchCommand;
import com.rentazo.fa.view.oe.consolidator.confirm.components.PriceCodeChangeMenuActionListener;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Confirm window's console (Trade Manager Change, Send Orders): a warning the user is asked to
 * confirm keeps its OK button once the console has shown it, OK accepts it, and the next Send
 * Orders then passes the order on with that warning raised again. A change's summary, and a new
 * order's from a target, count as executed what the order has filled. A change of a buy stop above
 * the market raises no wrong-side warning, and a price edited in a changed stop's Price cell is its
 * stop price too. MKT chosen from an order's order type menu makes it a market order.
 */
class ValidationMessageConsoleTest
{
    @Test
    @Timeout(60)
    void anAcceptedWarningKeepsItsOkButtonAndLetsTheOrderThrough() throws Exception
    {
        LocalSettingsUser.install();
        OrderConfirmPanel[] panel = new OrderConfirmPanel[1];
        String text = "Your stop limit is on the wrong side";
        OEValidationMessage warning = new OEValidationMessage("Alert!", text, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null);
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OrderConfirmPanel(true);
            ValidationMessageConsole console = panel[0].getErrorConsole();
            console.getValidationModel().merge(List.of(warning));
            console.setMessages(console.getValidationModel().getMessages());
            panel[0].setErrorConsoleVisible(true);
        });
        // the table answers the new root one event later
        SwingUtilities.invokeAndWait(() -> { });
        ValidationMessageModel model = panel[0].getErrorConsole().getValidationModel();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) find(panel[0].getErrorConsole(), "table.validation.messages");
            Component cell = table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
            assertEquals("OK", assertInstanceOf(JButton.class, cell).getText());
            table.editCellAt(0, 1);
            ((JButton) table.getEditorComponent()).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(model.hasOutstandingMessages());

        // Send Orders checks the order again (as NewOrderVerifier.checkStop does) and queues it
        SendSingleOrderInBatchCommand send = new SendSingleOrderInBatchCommand(model);
        send.setMessage(OEMessageFactory.createOEMessage(17));
        send.setVerifier(new DefaultOEMessageVerifier() {
            @Override
            public boolean isValid()
            {
                return GlobalMessageReporter.getInstance().isConfirm(null, text, "Alert!", JOptionPane.OK_CANCEL_OPTION);
            }
        });
        assertTrue(send.execute());
        assertTrue(send.wasSuccessful());
    }

    /**
     * Trade Manager Change of a working 300-share order that has filled nothing, its size edited to
     * 250: the confirm's Executed stays 0, what the order has filled, while its Leaves stay 300.
     */
    @Test
    @Timeout(60)
    void aChangedSizeLeavesTheExecutedAtWhatTheOrderFilled() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage order = OEMessageFactory.createOEMessage(16);
        order.addField(new OEFieldString(17, "W1"));
        order.addField(new OEFieldLong(25, 2));
        order.addField(new OEFieldString(42, "DEMO"));
        order.setSymbol("IBM");
        order.setTradeType(1);
        order.setOrderType(2);
        order.setNumShares(300);
        order.addField(new OEFieldLong(37, 300));
        order.addField(new OEFieldLong(38, 0));
        SymbolData ibm = SymbolDataFactory.newInstance("IBM");
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(ibm).build();
        SymbolGroup symbol = SymbolGroup.builder(RequestSymbolKey.from(ibm)).primary(key).isMock(true).build();
        OrderConfirmPanel[] panel = new OrderConfirmPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OrderConfirmPanel(true);
            panel[0].getOrderController().setReplaceMode();
            panel[0].setTargetList(List.of(new OrderConfirmMessage(new OrderCalculatorProvider("W1", order, symbol))));
        });
        OrderGroup group = panel[0].getOrderGroups().get(0);
        SwingUtilities.invokeAndWait(() -> {
            group.getOrders().getRow(0).setUiValue(22, new OEFieldLong(22, 250));
            RecalculateOrderGroupSummaries.execute(group);
        });
        assertEquals(new BigDecimal(250), group.getSummary().getOriginalQty());
        assertEquals(BigDecimal.ZERO, group.getSummary().getExecutedQty());
        assertEquals(new BigDecimal(300), group.getSummary().getLeavesQty());
    }

    /**
     * Trade Manager Send Orders of a new 300-share order from a 500-share target: the confirm's
     * Executed is 0, as the new order has filled nothing.
     */
    @Test
    @Timeout(60)
    void aNewOrderFromATargetShowsNothingExecuted() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage target = OEMessageFactory.createOEMessage(36896);
        target.addField(new OEFieldLong(36903, 1000));
        target.addField(new OEFieldLong(60, 10001));
        target.setSymbol("INTC");
        target.setTradeType(1);
        target.setOrderType(2);
        target.setNumShares(500);
        SymbolData intc = SymbolDataFactory.newInstance("INTC");
        EditableTreeTableNode node = targetNode("1000", target, intc);
        node.setEditedValue(CalculatorValues.integerValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"), 300));
        OrderConfirmPanel[] panel = new OrderConfirmPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OrderConfirmPanel(false);
            panel[0].getOrderController().setExecuteMode();
            panel[0].setTargetList(List.of(OrderConfirmMessage.createTargetForwardingMessage(node)));
        });
        OrderGroup group = panel[0].getOrderGroups().get(0);
        SwingUtilities.invokeAndWait(() -> RecalculateOrderGroupSummaries.execute(group));
        assertEquals(new BigDecimal(300), group.getSummary().getOriginalQty());
        assertEquals(BigDecimal.ZERO, group.getSummary().getExecutedQty());
    }

    /**
     * Trade Manager Send Orders of a euro target of INTC, INTC trading at 30.15, with currency
     * conversion off: the confirm gives the target a neutral FX rate of 1, not INTC's last price.
     */
    @Test
    @Timeout(60)
    void aEuroTargetWithConversionOffGetsANeutralFxRate() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage target = OEMessageFactory.createOEMessage(36896);
        target.addField(new OEFieldLong(36903, 1001));
        target.addField(new OEFieldLong(60, 10001));
        target.addField(new OEFieldString(348, "EUR"));
        target.setSymbol("INTC");
        target.setTradeType(1);
        target.setOrderType(2);
        target.setNumShares(500);
        SymbolData intc = SymbolDataFactory.newInstance("INTC");
        intc.setServerPriceBase(22);
        PriceAD last = new PriceAD(intc, 116);
        last.setValue(Math.round(30.15 * 25600));
        intc.putAttribute(last);
        EditableTreeTableNode node = targetNode("1001", target, intc);
        OrderConfirmMessage message = OrderConfirmMessage.createTargetForwardingMessage(node);
        SwingUtilities.invokeAndWait(() -> {
            OrderConfirmPanel panel = new OrderConfirmPanel(false);
            panel.getOrderController().setExecuteMode();
            panel.setTargetList(List.of(message));
        });
        assertEquals(1.0, ((OEFieldDouble) message.getField(514)).getDouble(), 1e-9);
    }

    /**
     * Trade Manager Change of alice's working buy stop of KO at 70, KO trading at 62.11, sent as it
     * is (Send Orders): the stop is above the market, so the confirm raises no wrong-side warning,
     * and the replace reaches the order stand-in still a stop at 70.
     */
    @Test
    @Timeout(60)
    void aChangedBuyStopAboveTheMarketIsSentWithoutTheWrongSideWarning() throws Exception
    {
        List<OEValidationMessage> raised = new ArrayList<>();
        OEMessage replaced = changeBuyStop("C1", panel -> {
            ((JButton) find(panel, "button.send")).doClick();
            // what the console raised, read before a closed dialog's clean-up drops the console
            raised.addAll(panel.getErrorConsole().getValidationModel().getMessages());
        });
        for (OEValidationMessage message : raised)
        {
            assertFalse(String.valueOf(message.getMessage()).contains("wrong side"), String.valueOf(message.getMessage()));
        }
        assertEquals(70, replaced.getDoubleValue(63), 1e-9);
    }

    /**
     * Trade Manager Change of alice's working buy stop of KO at 70, KO trading at 62.11, its price
     * edited in the confirm's Price cell to 63: the replace reaches the order stand-in a stop at 63,
     * in 63 as in 61, as the ticket sends a stop.
     */
    @Test
    @Timeout(60)
    void anEditedPriceOfAChangedStopIsItsStopPrice() throws Exception
    {
        OEMessage replaced = changeBuyStop("C2", panel -> {
            // the order's row: 63 typed into its Price cell, then Send Orders
            JTable table = findOrderTable(panel);
            OrderDetailTableModel model = (OrderDetailTableModel) table.getModel();
            int price = -1;
            for (int column = 0; column < model.getColumnCount(); column++)
            {
                price = model.getColumn(column).getColumnKey() == 61 ? column : price;
            }
            assertTrue(table.editCellAt(0, table.convertColumnIndexToView(price)));
            ((PriceIncrementEditor) table.getEditorComponent()).getTextField().setText("63.00");
            table.getCellEditor().stopCellEditing();
            ((JButton) find(panel, "button.send")).doClick();
        });
        assertEquals(63, replaced.getDoubleValue(61), 1e-9);
        assertEquals(63, replaced.getDoubleValue(63), 1e-9);
    }

    /**
     * Trade Manager Change of a working 300-share limit order to buy IBM at 50.25, MKT chosen from
     * the confirm's order type menu on its row: the order becomes a market order, its price kept.
     */
    @Test
    @Timeout(60)
    void marketFromTheOrderTypeMenuMakesTheOrderAMarketOrder() throws Exception
    {
        LocalSettingsUser.install();
        OEMessage order = OEMessageFactory.createOEMessage(16);
        order.addField(new OEFieldString(17, "W2"));
        order.addField(new OEFieldLong(25, 2));
        order.addField(new OEFieldString(42, "DEMO"));
        order.setSymbol("IBM");
        order.setTradeType(1);
        order.setOrderType(1);
        order.setNumShares(300);
        order.addField(new OEFieldPrice(61, 50.25));
        SymbolData ibm = SymbolDataFactory.newInstance("IBM");
        for (int id : new int[] {34, 35, 116})
        {
            ibm.putAttribute(new PriceAD(ibm, id));
        }
        ibm.putAttribute(new MidAD(ibm, 3851));
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(ibm).build();
        SymbolGroup symbol = SymbolGroup.builder(RequestSymbolKey.from(ibm)).primary(key).isMock(true).build();
        OrderConfirmPanel[] panel = new OrderConfirmPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OrderConfirmPanel(true);
            panel[0].getOrderController().setReplaceMode();
            panel[0].setTargetList(List.of(new OrderConfirmMessage(new OrderCalculatorProvider("W2", order, symbol))));
        });
        SwingUtilities.invokeAndWait(() -> {
            // the menu as the row's order type cell opens it
            JTable table = findOrderTable(panel[0]);
            NPopupMenu menu = new NPopupMenu();
            JMenuItem market = new JMenuItem("MKT");
            market.setActionCommand(PriceCodes.MKT_ITEM);
            market.addActionListener(new PriceCodeChangeMenuActionListener());
            menu.add(market);
            menu.setInvoker(table);
            table.setRowSelectionInterval(0, 0);
            market.doClick();
        });
        OrderConfirmMessage sent = panel[0].getOrderGroups().get(0).getOrders().getRow(0).getForwardingMessage();
        assertEquals(0, ((OEFieldLong) sent.getField(27)).getInteger());
        assertEquals(50.25, ((OEFieldDouble) sent.getField(61)).getDouble(), 1e-9);
    }

    /**
     * Places alice's buy stop of KO at 70 on an order stand-in as the ticket sends a stop of a stock
     * (its stop price in 61 and 63), opens the Trade Manager's Change confirm of the working order,
     * KO trading at 62.11, as the Trade Manager shows it, runs the step on the event thread and
     * returns the stand-in's report of the replace.
     */
    private OEMessage changeBuyStop(String id, Consumer<OrderConfirmPanel> step) throws Exception
    {
        LocalSettingsUser.install();
        BlockingQueue<OEMessage> reports = new LinkedBlockingQueue<>();
        StandInSession.collect(this, reports, message -> message.getID() == 16 && id.equals(message.getString(17)));
        TMOrderConfirmDialog[] dialog = new TMOrderConfirmDialog[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getAccountCollection().getAccount(10001) == null && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            OEMessage stop = StandInSession.stopBuy(id, 10001, "KO", 70, 10);
            stop.addField(new OEFieldPrice(63, 70));
            stop.addField(new OEFieldString(42, "DEMO"));
            stop.addField(new OEFieldLong(245, 3));
            OEServerConnection.sendMessage(stop);
            OEMessage working = report(reports, 2);
            SymbolData ko = SymbolDataFactory.newInstance("KO");
            ko.setServerPriceBase(22);
            PriceAD last = new PriceAD(ko, 116);
            last.setValue(Math.round(62.11 * 25600));
            ko.putAttribute(last);
            CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(ko).build();
            SymbolGroup symbol = SymbolGroup.builder(RequestSymbolKey.from(ko)).primary(key).isMock(true).build();
            OrderConfirmPanel[] panel = new OrderConfirmPanel[1];
            SwingUtilities.invokeAndWait(() -> {
                panel[0] = new OrderConfirmPanel(true);
                panel[0].getOrderController().setReplaceMode();
                panel[0].setTargetList(List.of(new OrderConfirmMessage(new OrderCalculatorProvider(id, working, symbol))));
                dialog[0] = new TMOrderConfirmDialog(null, "Confirm");
            });
            // the dialog is modal: it is shown as the Trade Manager shows it, from the event thread
            SwingUtilities.invokeLater(() -> dialog[0].doOrderConfirm(panel[0]));
            end = System.currentTimeMillis() + 10_000;
            while (!panel[0].isShowing() && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> step.accept(panel[0]));
            return report(reports, 11);
        }
        finally
        {
            if (dialog[0] != null)
            {
                SwingUtilities.invokeAndWait(() -> dialog[0].setVisible(false));
            }
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /** the Trade Manager row of this target, its symbol given, sent to the DEMO destination */
    private static EditableTreeTableNode targetNode(String id, OEMessage target, SymbolData symbolData)
    {
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(symbolData).build();
        SymbolGroup symbol = SymbolGroup.builder(RequestSymbolKey.from(symbolData)).primary(key).isMock(true).build();
        TMField symbolField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
        RowKey rowKey = RowKey.detailsBuilder().id(id).field(symbolField).build();
        EditableTreeTableNode node = new EditableTreeTableNode(new TreeTableRow(rowKey, ColumnFormat.of(symbolField), ImmutableMap.of(),
                DefaultRowComposite.compose(rowKey, UnitComposite.create(id, symbol, List.of(target), List.of(), List.of()), UpdateType.MESSAGE_UPDATE)));
        node.setEditedValue(CalculatorValues.stringValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"), "DEMO"));
        return node;
    }

    /** the table of the confirm's order rows */
    private static JTable findOrderTable(Container parent)
    {
        for (Component child : parent.getComponents()) {
            if (child instanceof JTable && ((JTable) child).getModel() instanceof OrderDetailTableModel) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable found = findOrderTable((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the order's report of the action, once the stand-in sent it */
    private static OEMessage report(BlockingQueue<OEMessage> reports, int action) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        OEMessage report = null;
        while ((report == null || report.getLong(25).getInteger() != action) && System.currentTimeMillis() < end)
        {
            report = reports.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
        assertTrue(report != null && report.getLong(25).getInteger() == action, "no report of action " + action);
        return report;
    }

    private static Component find(Container parent, String name)
    {
        for (Component child : parent.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
