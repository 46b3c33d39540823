/*
 * Builds a Swing ticket that collects an account, a symbol, a size and a destination, and sends
 * either a target message or an order message through OEServerConnection when a trade button is
 * pressed. The constructor creates one colored button per trade type and wires each one to
 * actionPerformed. actionPerformed resolves the symbol into subscribedSymbol, subscribing on
 * demand, then hands off to sendOrderTypes, which calls sendTarget or sendOrder. While
 * setListSelectionEnabled(true) is in effect, selecting rows in the tree table copies a symbol
 * from the first selected calculator provider into the symbol field. Separate helpers divide a
 * total quantity into several order messages using SplitSize and FixedSize arithmetic.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.common.SendFields;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.debug.inspect.TicketsInspectPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class EquitiesTestTicket implements ListSelectionListener, ActionListener {
    final static String CMD_SEND = "cmd.send";
    final static String CMD_SUBSCRIBE = "cmd.symbol.subscribe";
    /**
     * Field descriptors are resolved once at class load by integer or string key. createEditMap
     * keys its map by the matching fields, which each value's getField supplies.
     */
    final static TMField SHARES_FID = TMFields.getFieldByIntegerKey(22);
    final static TMField ORDER_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");
    final static TMField PRICE_FID = TMFields.getFieldByIntegerKey(61);
    final static TMField PRICE_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65328");
    final static TMField ORDER_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-27");
    final static TMField DEST_FID = TMFields.getFieldByIntegerKey(42);
    final static TMField USER_DATA_FID = TMFields.getFieldByIntegerKey(104);
    final static TMField SIDE_FID = TMFields.getFieldByIntegerKey(26);
    /**
     * ImmutableSet keeps insertion order, so the constructor and createLevelOnePanel create and
     * lay out the buttons as BUY, SELL, BUY_COVER, SELL_SHORT.
     */
    private static final Set<TradeType> TRADE_TYPES = ImmutableSet.of(TradeType.BUY,
            TradeType.SELL,
            TradeType.BUY_COVER,
            TradeType.SELL_SHORT);
    final JPanel fPanel = new JPanel(new MigLayout("ins 0"));
    final JTextField symbol = new JTextField(10);
    final JTextField totalSizeInput = new JTextField(10);
    final JRadioButton fixedSizeOrders = new JRadioButton("Send");
    final JRadioButton splitSizeOrders = new JRadioButton("Divide \"Size\" into");
    /**
     * Makes the two radio buttons mutually exclusive. createSizePanel selects fixedSizeOrders by
     * default, and createOrderMessages branches on which one is selected.
     */
    final ButtonGroup group = new ButtonGroup();
    final JTextField fixedSizeInput = new JTextField(4);
    final JTextField splitSizeInput = new JTextField(4);
    /**
     * The box is editable, so a destination can be typed, but getSelectedDestination reads only
     * the selected index, which is -1 for typed text that matches no item.
     */
    final JComboBox<OEFieldDestination> destinations;
    final String[] sendTypes = {"Target", "Order"};
    /**
     * sendOrderTypes compares the selected string with "target" ignoring case, and any other
     * choice sends an order.
     */
    final JComboBox<String> sendType = new JComboBox<>(sendTypes);
    private final JPanel sendPanel;
    final JComboBox<Account> accountSelect;
    /**
     * The combo box items are fixed from this map's keys at construction, and getSelectedAccount
     * looks the chosen key up again here.
     */
    final Map<Account, OEMessageAccount> accounts = Accounts.toMap(Accounts.getAllAccounts());
    final TreeTMTable treeTMTable;
    private final JButton symbolSubscribe = new JButton("Subscribe");
    /**
     * Holds the symbol last resolved by subscribeSymbolFromInput. Trade buttons reuse it until a
     * new subscription succeeds, so editing the symbol field alone does not change what is sent.
     */
    private Optional<SymbolData> subscribedSymbol = Optional.absent();
    /**
     * The constructor fills this before createLevelOnePanel runs, because that method looks each
     * button up here.
     */
    private final Map<TradeType, JButton> tradeButtons = Maps.newHashMap();

    public EquitiesTestTicket(TreeTMTable treeTMTable) {
        this.treeTMTable = treeTMTable;
        // Iterables.toArray copies the destinations and account keys, so both combo boxes keep the
        // items present at construction.
        destinations = new JComboBox<>(Iterables.toArray(Destinations.getDestinations(), OEFieldDestination.class));
        destinations.setEditable(true);
        accountSelect = new JComboBox<>(Iterables.toArray(accounts.keySet(), Account.class));

        for (TradeType tradeType : TRADE_TYPES) {
            // Stays null only for a trade type without a case below, and such a type gets no
            // button. All four members of TRADE_TYPES have a case, so each gets one.
            OEColorDefaults.TRADE_BUTTON buttonColors = null;

            switch (tradeType) {
                case BUY:
                    buttonColors = OEColorDefaults.TRADE_BUTTON.BUY;
                    break;
                case SELL:
                    buttonColors = OEColorDefaults.TRADE_BUTTON.SELL;
                    break;
                case BUY_COVER:
                    buttonColors = OEColorDefaults.TRADE_BUTTON.BUYCOVER;
                    break;
                case SELL_SHORT:
                    buttonColors = OEColorDefaults.TRADE_BUTTON.SELLSHORT;
                    break;
            }

            if (buttonColors != null) {
                JButton tradeButton = new JButton(tradeType.getName());
                tradeButton.setBackground(buttonColors.getColor(OEColorDefaults.COLOR_TYPE.BACKGROUND));
                tradeButton.setForeground(buttonColors.getColor(OEColorDefaults.COLOR_TYPE.FOREGROUND));
                // actionPerformed passes this string to TradeType.fromString to recover the trade
                // type.
                tradeButton.setActionCommand(tradeType.toString());
                tradeButtons.put(tradeType, tradeButton);
                tradeButton.addActionListener(this);
            }
        }
        // Rows stack top to bottom through wrap: the account and trade buttons, then the symbol,
        // then the size rows, then destination and send type together on one line.
        sendPanel = new JPanel(new MigLayout("ins 0"));
        JPanel levelOnePanel = createLevelOnePanel();
        sendPanel.add(levelOnePanel, "spanx, wrap");
        JPanel symbolPanel = createSymbolPanel();
        sendPanel.add(symbolPanel, "spanx, wrap");
        JPanel sizePanel = createSizePanel();
        sendPanel.add(sizePanel, "spanx, wrap");
        sendPanel.add(new JLabel("Dest"));
        sendPanel.add(destinations, "pushx, growx");
        sendPanel.add(sendType, "pushx, growx, wrap");

        // The subscribe button shares actionPerformed with the trade buttons, which tell it apart
        // by CMD_SUBSCRIBE.
        symbolSubscribe.setActionCommand(CMD_SUBSCRIBE);
        symbolSubscribe.addActionListener(this);
        fPanel.add(sendPanel, "dock north");
        fPanel.setName(TicketsInspectPanel.TicketType.EQUITIES.toString());
    }

    /**
     * The "sg" constraint puts every trade button in one MigLayout size group, so they are drawn
     * at equal size after the account selector.
     */
    private JPanel createLevelOnePanel() {
        JPanel panel = new JPanel(new MigLayout("ins 0"));
        panel.add(accountSelect);
        for (TradeType tradeType : TRADE_TYPES) {
            panel.add(tradeButtons.get(tradeType), "sg");
        }
        return panel;
    }

    private JPanel createSymbolPanel() {
        JPanel panel = new JPanel(new MigLayout("ins 0"));
        panel.add(new JLabel("Symbol"));
        // "split 2" places the text field and the Subscribe button together in the cell after the
        // label.
        panel.add(symbol, "split 2");
        panel.add(symbolSubscribe);
        return panel;
    }

    /**
     * Both count fields start at "1" and fixedSizeOrders starts selected. Only createOrderMessages
     * reads the radio choice.
     */
    private JPanel createSizePanel() {
        JPanel panel = new JPanel(new MigLayout("ins 0"));
        panel.add(new JLabel("Size"), "split 2");
        panel.add(totalSizeInput, "wrap");
        panel.add(fixedSizeOrders, "split 3");
        panel.add(fixedSizeInput);
        panel.add(new JLabel("orders equal to \"Size\""), "wrap");
        panel.add(splitSizeOrders, "split 3");
        panel.add(splitSizeInput);
        panel.add(new JLabel("orders"));
        fixedSizeInput.setText("1");
        splitSizeInput.setText("1");
        group.add(fixedSizeOrders);
        group.add(splitSizeOrders);
        group.setSelected(fixedSizeOrders.getModel(), true);
        return panel;
    }

    /**
     * While enabled, valueChanged overwrites the symbol field each time the table selection
     * settles.
     */
    public void setListSelectionEnabled(boolean isEnabled) {
        if (isEnabled) {
            treeTMTable.addListSelectionListener(this);
        } else {
            treeTMTable.removeListSelectionListener(this);
        }
    }

    public JPanel getComponent() {
        return fPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // nullToEmpty lets a null command fall through to the trade-type branch instead of failing
        // on equals.
        String cmd = Strings.nullToEmpty(e.getActionCommand());
        if (cmd.equals(CMD_SUBSCRIBE)) {
            subscribeSymbolFromInput();
        } else {
            // A command that fromString turns into null is only printed and ignored.
            TradeType tradeType = TradeType.fromString(cmd);
            if (tradeType == null) {
                System.out.println("-->" + e.getActionCommand());
                return;
            }
            // Subscribes on demand. If the field is blank or resolves to nothing, subscribedSymbol
            // stays absent and the next check stops the send.
            if (!subscribedSymbol.isPresent()) {
                subscribeSymbolFromInput();
            }
            if (!subscribedSymbol.isPresent()) {
                System.out.println("Cannot subscribe to symbol " + symbol.getText());
                return;
            }
            OEMessageAccount messageAccount = getSelectedAccount();
            // Reads key 60 from the selected account's message, with 0 as the default. sendTarget
            // and sendOrder write the result under the same key.
            int accountNumber = OrderMessages.getInteger(messageAccount,
                    Integer.valueOf(60),
                    0);
            // Integer.valueOf throws NumberFormatException for a blank or non-numeric Size, so
            // nothing is sent in that case.
            sendOrderTypes(subscribedSymbol.get(), accountNumber, tradeType,
                    Integer.valueOf(totalSizeInput.getText()),
                    getSelectedDestination());
        }

    }

    /**
     * Returns the selected item's string, or "" when nothing is selected, including when typed
     * text matches no list item.
     */
    private String getSelectedDestination() {
        int index = destinations.getSelectedIndex();
        if (index < 0) {
            return "";
        }
        return destinations.getItemAt(index).toString();
    }

    /**
     * A blank field leaves the previous subscription as it was, and a null lookup makes it absent.
     * On success the field is rewritten with the symbol's display string.
     */
    private void subscribeSymbolFromInput() {
        String symbolText = symbol.getText().trim();
        if (!symbolText.isEmpty()) {
            subscribedSymbol = Optional.fromNullable(SubscribeSymbols.getSymbolDataOnComplete(symbolText));
        }
        if (subscribedSymbol.isPresent()) {
            symbol.setText(subscribedSymbol.get().getDisplaySymbolString());
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips events fired while a selection change is still in progress and acts once it
        // settles.
        if (e.getValueIsAdjusting()) {
            return;
        }

        TreeTableNodes selectedNodes = treeTMTable.getSelectedNodes();
        // Reads string key 19 from the first selected calculator provider's order message, and an
        // empty selection or missing value clears the field. Only the text changes, so a symbol
        // already in subscribedSymbol stays in use until Subscribe is pressed.
        String symbolText = selectedNodes.allCalculatorProviderStream()
                .findFirst()
                .map(c -> OrderMessages.getString(c.getOrderMessage(), Integer.valueOf(19), ""))
                .orElse("");
        symbol.setText(symbolText);
    }

    private OEMessageAccount getSelectedAccount() {
        return accounts.get(accountSelect.getSelectedItem());
    }

    /**
     * "Target" in any case goes to sendTarget, and every other choice goes to sendOrder.
     */
    private void sendOrderTypes(SymbolData symbolData, int accountNumber, TradeType tradeType, int size, String dest) {
        String sendTypeValue = sendType.getSelectedItem().toString();
        if (sendTypeValue.equalsIgnoreCase("target")) {
            sendTarget(symbolData, accountNumber, tradeType, size, dest);
        } else {
            sendOrder(symbolData, accountNumber, tradeType, size, dest);
        }
    }

    private void sendTarget(SymbolData symbolData, int accountNumber, TradeType tradeType, int size, String dest) {
        // Symbol, account, side and size go under keys 19, 60, 26 and 22. These are the keys
        // valueChanged and actionPerformed read and that SIDE_FID and SHARES_FID are looked up by.
        OrderMessage targetMessage = ImmutableOrderMessage.builder()
                .setType(36897, 0)
                .setString(19, symbolData.toString())
                .setInteger(60, accountNumber)
                .setInteger(26, tradeType.getValue())
                .setInteger(22, size)
                .build();
        OEServerConnection.sendMessage(targetMessage, 1022);
    }

    private void sendOrder(SymbolData symbolData, int accountNumber, TradeType tradeType, int size, String dest) {
        // Combines the SendFields groups for a new pending order with the symbol's term and symbol
        // fields and the connection fields. It adds the ticket's account, destination string
        // (possibly empty), side and size.
        OrderMessage pendingMessage = ImmutableOrderMessage.builder()
                .setType(23)
                .addFields(SendFields.newPendingFields())
                .addFields(SendFields.termFields(symbolData))
                .addFields(SendFields.symbolFields(symbolData))
                .setInteger(60, accountNumber)
                .setString(42, dest)
                .setInteger(26, tradeType.getValue())
                .setInteger(27, 0)
                .setInteger(22, size)
                .addFields(SendFields.connectionFields())
                .build();
        OEServerConnection.sendMessage(pendingMessage, 17);
    }

    /**
     * Passing leaves as both arguments gives, for 10, one order of 10 in fixed mode and ten orders
     * of 1 in divide mode.
     */
    private List<OrderMessage> createOrderMessages(SymbolData symbol, int leaves) throws Exception {
        if (fixedSizeOrders.isSelected()) {
            return createFixedSizeOrderMessages(symbol, leaves, leaves);
        }
        return createNumOrderMessages(symbol, leaves, leaves);
    }

    /**
     * Each value is keyed by its own getField. Price is zero, the side is always BUY's value
     * whatever button was pressed, and the destination is read from the combo box at call time.
     */
    private Map<TMField, CalculatorValue> createEditMap(int orderQuantity) {
        CalculatorValue priceTypeValue = CalculatorValues.stringValue(PRICE_TYPE_FID, TargetUtil.translatePriceType(65350));
        CalculatorValue orderTypeValue = CalculatorValues.stringValue(ORDER_TYPE_FID, OEFieldOrderType.mapOrderTypeName(0));
        CalculatorValue quantityValue = CalculatorValues.integerValue(ORDER_QUANTITY_FID, orderQuantity);
        CalculatorValue destValue = CalculatorValues.stringValue(DEST_FID, getSelectedDestination());
        CalculatorValue priceValue = CalculatorValues.zeroDoubleValue(PRICE_FID);
        CalculatorValue sideValue = CalculatorValues.integerValue(SIDE_FID, TradeType.BUY.getValue());
        Map<TMField, CalculatorValue> editedValues = Maps.newHashMap();
        editedValues.put(priceTypeValue.getField(), priceTypeValue);
        editedValues.put(orderTypeValue.getField(), orderTypeValue);
        editedValues.put(destValue.getField(), destValue);
        editedValues.put(priceValue.getField(), priceValue);
        editedValues.put(quantityValue.getField(), quantityValue);
        editedValues.put(sideValue.getField(), sideValue);

        return editedValues;
    }

    /**
     * FixedSize divides targetLeaves over num orders: 10 over 3 gives three messages of 3 from the
     * same edit map, and the remainder 1 then raises the last one to 4.
     */
    private List<OrderMessage> createNumOrderMessages(SymbolData symbol, int targetLeaves, int num) throws Exception {
        FixedSize numOrders = asFixedSize(targetLeaves, num);
        int size = numOrders.sizeOrders;
        Map<TMField, CalculatorValue> editedValues = createEditMap(size);

        List<OrderMessage> orderMessages = Lists.newArrayList();
        for (int orderNum = 0; orderNum < num; orderNum++) {
            OrderMessage orderMessage = TargetUtil.createOrderMessage(symbol, editedValues);
            orderMessages.add(orderMessage);
        }
        if (numOrders.remain > 0) {
            // the remainder is added to the last order's quantity
            OrderMessage lastOrderMessage = orderMessages.get(orderMessages.size() - 1);
            int newQuantitySize = numOrders.remain + size;
            OEFieldLong newQuantityField = new OEFieldLong(22, newQuantitySize);
            // The result of replaceOEField is stored back, because the list still holds the
            // earlier message.
            lastOrderMessage = lastOrderMessage.replaceOEField(newQuantityField);
            orderMessages.set(orderMessages.size() - 1, lastOrderMessage);
        }
        // The immutable copy keeps callers from adding or removing messages.
        return ImmutableList.copyOf(orderMessages);
    }

    /**
     * Builds as many full orders of size as fit, plus one for the leftover: 10 with size 3 gives
     * 3, 3, 3 and 1, four messages in all.
     */
    private List<OrderMessage> createFixedSizeOrderMessages(SymbolData symbol, int targetLeaves, int size) throws Exception {
        SplitSize sizeOrders = asSplitSize(targetLeaves, size);
        int numOrders = sizeOrders.numOrders;
        Map<TMField, CalculatorValue> editedValues = createEditMap(size);

        List<OrderMessage> orderMessages = new ArrayList<>();
        for (int orderNum = 0; orderNum < numOrders; orderNum++) {
            OrderMessage orderMessage = TargetUtil.createOrderMessage(symbol, editedValues);
            orderMessages.add(orderMessage);
        }
        if (sizeOrders.remain > 0) {
            // The shared edit map changes only after the full-size messages are built, so only the
            // extra message carries the remainder quantity.
            CalculatorValue quantityValue = CalculatorValues.integerValue(ORDER_QUANTITY_FID, sizeOrders.remain);
            editedValues.put(quantityValue.getField(), quantityValue);
            OrderMessage orderMessage = TargetUtil.createOrderMessage(symbol, editedValues);
            orderMessages.add(orderMessage);
        }
        // With targetLeaves 0 the list is empty, so the get below throws
        // IndexOutOfBoundsException.
        System.out.println("-->" + orderMessages.size());
        System.out.println(orderMessages.get(orderMessages.size() - 1).toString(2));
        return ImmutableList.copyOf(orderMessages);
    }

    static SplitSize asSplitSize(int leaves, int size) {
        return new SplitSize(leaves, size);
    }

    static FixedSize asFixedSize(int leaves, int num) {
        return new FixedSize(leaves, num);
    }

    /**
     * Splits leaves into whole orders of size plus a leftover, so SplitSize(10, 3) gives numOrders
     * 3 and remain 1. Math.floor rounds toward negative infinity. Size 0 gives numOrders
     * Integer.MAX_VALUE and remain 0 through the int casts of infinity and NaN, or 0 and 0 when
     * leaves is also 0.
     */
    static class SplitSize {
        final int numOrders;
        final int remain;

        SplitSize(int leaves, int size) {
            double numOrders = Math.floor((double) leaves / size);
            double remain = leaves - (numOrders * size);
            this.numOrders = (int) numOrders;
            this.remain = (int) remain;
        }
    }

    /**
     * The same arithmetic with the roles swapped divides leaves into num orders. FixedSize(10, 3)
     * gives sizeOrders 3 and remain 1, which the caller adds to the last order.
     */
    static class FixedSize {
        final int sizeOrders;
        final int remain;

        FixedSize(int leaves, int num) {
            double sizeOrders = Math.floor((double) leaves / num);
            double remain = leaves - (sizeOrders * num);
            this.sizeOrders = (int) sizeOrders;
            this.remain = (int) remain;
        }
    }
}
