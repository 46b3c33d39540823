package com.rentazo.fa.view.oe.consolidator.confirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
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
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.RecalculateOrderGroupSummaries;
import com.rentazo.fa.view.oe.consolidator.confirm.actions.SendSingleOrderInBatchCommand;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Confirm window's console (Trade Manager Change, Send Orders): a warning the user is asked to
 * confirm keeps its OK button once the console has shown it, OK accepts it, and the next Send
 * Orders then passes the order on with that warning raised again. A change's summary, and a new
 * order's from a target, count as executed what the order has filled.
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
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(intc).build();
        SymbolGroup symbol = SymbolGroup.builder(RequestSymbolKey.from(intc)).primary(key).isMock(true).build();
        TMField symbolField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
        RowKey rowKey = RowKey.detailsBuilder().id("1000").field(symbolField).build();
        EditableTreeTableNode node = new EditableTreeTableNode(new TreeTableRow(rowKey, ColumnFormat.of(symbolField), ImmutableMap.of(),
                DefaultRowComposite.compose(rowKey, UnitComposite.create("1000", symbol, List.of(target), List.of(), List.of()), UpdateType.MESSAGE_UPDATE)));
        node.setEditedValue(CalculatorValues.stringValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"), "DEMO"));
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
