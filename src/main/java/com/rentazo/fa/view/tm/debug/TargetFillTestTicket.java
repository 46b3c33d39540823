/*
 * Builds and sends test fill order messages for the first target found in the selected rows of a
 * tree table. Selection events, which arrive only after setListSelectionEnabled(true), copy that
 * target's symbol and leaves into the ticket. The Send button then splits the target's leaves into
 * orders, either by a fixed size per order or by a fixed number of orders, and the leaves text
 * field supplies that size or number. Every message is built from the target with the same edited
 * fields (zero price, fixed price and order type, the chosen destination, a quantity). The
 * messages are sent in list order through the static server connection. The selectedTarget field
 * carries the selection from valueChanged to actionPerformed, so nothing is sent until a selection
 * event has found a target.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.destination.Destinations;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.tm.debug.inspect.TicketsInspectPanel;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Optional;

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

/**
 * Test ticket for creating Fill type order messages using the symbol and leaves of the selected table
 * row. The order messages are copied then sent to the OEServerConnection, which should be setup
 * outside this class.
 *
 */
public class TargetFillTestTicket implements
        ListSelectionListener,
        ActionListener
{
    static final String CMD_SEND = "cmd.send";

    static final TMField SHARES_FID = TMFields.getFieldByIntegerKey(22);

    /**
     * Quantity field written by createEditMap; in size mode it is set again to the remainder for
     * the last order only.
     */
    static final TMField ORDER_QUANTITY_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491");

    static final TMField PRICE_FID = TMFields.getFieldByIntegerKey(61);

    static final TMField PRICE_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65328");

    static final TMField ORDER_TYPE_FID = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-27");

    static final TMField DEST_FID = TMFields.getFieldByIntegerKey(42);

    static final TMField USER_DATA_FID = TMFields.getFieldByIntegerKey(104);

    final JPanel fPanel = new JPanel(new MigLayout("ins 0"));

    final JButton send = new JButton("Send");

    final JTextField symbol = new JTextField(10);

    final JTextField leaves = new JTextField(10);

    final JComboBox<OEFieldDestination> destinations;

    final JRadioButton numOrder = new JRadioButton("Split By Num");

    final JRadioButton sizeOrder = new JRadioButton("Split By Size");

    final ButtonGroup group = new ButtonGroup();

    final TreeTMTable treeTMTable;

    /**
     * First target provider of the latest settled selection, or empty when that selection has
     * none; read by actionPerformed at send time.
     */
    Optional<TargetCalculatorProvider> selectedTarget = Optional.empty();

    public TargetFillTestTicket(TreeTMTable treeTMTable)
    {
        this.treeTMTable = treeTMTable;

        // The combo model is built from an array filled once here, so destinations added to the
        // source afterwards do not appear in the list.
        destinations = new JComboBox<>(Iterables.toArray(Destinations.getDestinations(), OEFieldDestination.class));
        // The combo box is editable, so a destination that is not in the list can be typed in.
        destinations.setEditable(true);

        // Three rows: the symbol label, the split-mode radio pair sharing one cell and the
        // destination label; then the symbol, leaves and destination inputs; then Send alone, so
        // the radio buttons sit as the heading of the leaves field.
        fPanel.add(new JLabel("Symbol"), "pushx, growx");
        fPanel.add(sizeOrder, "split 2");
        fPanel.add(numOrder, "pushx, growx");
        fPanel.add(new JLabel("Dest"), "pushx, growx");
        fPanel.add(symbol, "newline, pushx, growx");
        fPanel.add(leaves, "pushx, growx");
        fPanel.add(destinations, "pushx, growx, wrap");
        fPanel.add(send);

        // The symbol is for display only: sending uses the selected target and never reads this
        // text.
        symbol.setEditable(false);

        group.add(sizeOrder);
        group.add(numOrder);
        // Size split is the default mode, and the group keeps exactly one of the two modes
        // selected.
        group.setSelected(sizeOrder.getModel(), true);

        // action
        send.setActionCommand(CMD_SEND);
        send.addActionListener(this);
        // The panel name marks this ticket as the fill type; setName can replace it later.
        fPanel.setName(TicketsInspectPanel.TicketType.FILL.toString());
    }

    /**
     * While enabled, each settled selection change in the table updates selectedTarget and the
     * fields; disabling stops further updates but keeps the last target for Send.
     */
    public void setListSelectionEnabled(boolean isEnabled)
    {
        if (isEnabled) {
            treeTMTable.addListSelectionListener(this);
        } else {
            treeTMTable.removeListSelectionListener(this);
        }
    }

    public JPanel getComponent()
    {
        return this.fPanel;
    }

    public void setName(String name)
    {
        this.fPanel.setName(name);
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Skips intermediate events while a selection is still changing, so only the final
        // selection is read.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Only the first target provider in the selection is kept; an empty result clears
        // selectedTarget even though the text fields keep their old values.
        selectedTarget = treeTMTable.getSelectedNodes().targetCalculatorProviderStream().findFirst();

        OEFieldLong fieldLeaves = selectedTarget.map(c -> c.getOrderMessage().getOEFieldLong(36872))
                .orElse(null);

        // don't process non-target
        if (fieldLeaves != null) {
            symbol.setText(selectedTarget.get().getSymbolData().toString());
            // The leaves field starts as the target's own leaves, so size mode first proposes a
            // single order of all leaves, while num mode would make one order of size 1 per leaf.
            leaves.setText(String.valueOf(fieldLeaves.getInteger()));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(CMD_SEND)) {
            if (!selectedTarget.isPresent()) {
                return;
            }

            TargetCalculatorProvider target = selectedTarget.get();

            // Leaves are read again from the target at send time, so the split uses the current
            // leaves while the text field gives only the size or the count.
            OEFieldLong fieldLeaves = target.getOEFieldLong(36872);
            if (fieldLeaves == null) {
                return;
            }
            List<OrderMessage> orderMessages = createOrderMessages(target, fieldLeaves.getInteger());

            for (OrderMessage message : orderMessages) {
                // Messages go out one by one in list order; in size mode the remainder order is
                // the last one sent.
                OEServerConnection.sendMessage(message.toOEMessage());
            }
        } else {
            System.out.println("-->" + e.getActionCommand());
        }
    }

    List<OrderMessage> createOrderMessages(TargetCalculatorProvider target,
                                           int targetLeaves)
    {
        // The leaves text is the size per order in size mode and the number of orders in num mode;
        // Integer.valueOf throws NumberFormatException on text that is not a whole number, which
        // leaves actionPerformed before anything is sent.
        int orderValue = Integer.valueOf(leaves.getText());

        if (sizeOrder.isSelected()) {
            return createSizeOrderMessages(target, targetLeaves, orderValue);
        } else {
            return createNumOrderMessages(target, targetLeaves, orderValue);
        }
    }

    private String getSelectedDestination()
    {
        int index = destinations.getSelectedIndex();

        // Typed text has no index, so the edited item is used; nothing selected gives an empty
        // destination.
        if (index < 0) {
            Object item = destinations.getSelectedItem();
            return item == null ? "" : item.toString();
        }

        return destinations.getItemAt(index).toString();
    }

    /**
     * Every message shares these five edited values: fixed price type and order type, a zero
     * price, the destination chosen at send time and the given quantity.
     */
    private Map<TMField, CalculatorValue> createEditMap(int orderQuantity)
    {
        CalculatorValue priceTypeValue = CalculatorValues.stringValue(PRICE_TYPE_FID, TargetUtil.translatePriceType(65350));
        CalculatorValue orderTypeValue = CalculatorValues.stringValue(ORDER_TYPE_FID, OEFieldOrderType.mapOrderTypeName(0));

        CalculatorValue quantityValue = CalculatorValues.integerValue(ORDER_QUANTITY_FID, orderQuantity);

        CalculatorValue destValue = CalculatorValues.stringValue(DEST_FID, getSelectedDestination());
        CalculatorValue priceValue = CalculatorValues.zeroDoubleValue(PRICE_FID);

        Map<TMField, CalculatorValue> editedValues = Maps.newHashMap();

        editedValues.put(priceTypeValue.getField(), priceTypeValue);
        editedValues.put(orderTypeValue.getField(), orderTypeValue);
        editedValues.put(destValue.getField(), destValue);

        editedValues.put(priceValue.getField(), priceValue);
        editedValues.put(quantityValue.getField(), quantityValue);

        return editedValues;
    }

    private List<OrderMessage> createNumOrderMessages(TargetCalculatorProvider target,
                                                      int targetLeaves,
                                                      int num)
    {
        // For 25 leaves split into 3 orders, byNum gives size 8 and remain 1, so three messages of
        // 8 are built and the last one is rewritten to 9 below.
        ByNumOrders numOrders = byNum(targetLeaves, num);
        int size = numOrders.sizeOrders;
        Map<TMField, CalculatorValue> editedValues = createEditMap(size);
        List<OrderMessage> orderMessages = Lists.newArrayList();

        for (int orderNum = 0; orderNum < num; ++orderNum) {
            OrderMessage orderMessage = TargetUtil.createTargetOrderMessage(target, editedValues);

            orderMessages.add(orderMessage);
        }

        // add remain values to last order message
        if (numOrders.remain > 0) {
            OrderMessage lastOrderMessage = orderMessages.get(orderMessages.size() - 1);
            int newQuantitySize = numOrders.remain + size;

            // The quantity is replaced through integer key 22, the same key SHARES_FID is looked
            // up by, not through ORDER_QUANTITY_FID; the result of replaceOEField is stored back
            // into the last slot.
            OEFieldLong newQuantityField = new OEFieldLong(22, newQuantitySize);

            lastOrderMessage = lastOrderMessage.replaceOEField(newQuantityField);
            orderMessages.set(orderMessages.size() - 1, lastOrderMessage);
        }

        return ImmutableList.copyOf(orderMessages);
    }

    private List<OrderMessage> createSizeOrderMessages(TargetCalculatorProvider target,
                                                       int targetLeaves,
                                                       int size)
    {
        // Guards the division in BySizeOrders: a double division by zero gives infinity, whose int
        // cast is Integer.MAX_VALUE orders.
        if (size == 0) {
            return ImmutableList.of();
        }
        // For 25 leaves in orders of 10, bySize gives 2 full orders and remain 5, so three
        // messages are built: 10, 10 and 5.
        BySizeOrders sizeOrders = bySize(targetLeaves, size);
        int numOrders = sizeOrders.numOrders;
        Map<TMField, CalculatorValue> editedValues = createEditMap(size);
        List<OrderMessage> orderMessages = Lists.newArrayList();

        for (int orderNum = 0; orderNum < numOrders; ++orderNum) {
            OrderMessage orderMessage = TargetUtil.createTargetOrderMessage(target, editedValues);

            orderMessages.add(orderMessage);
        }

        // add remain order message
        if (sizeOrders.remain > 0) {
            CalculatorValue quantityValue = CalculatorValues.integerValue(ORDER_QUANTITY_FID, sizeOrders.remain);

            // The shared map is changed only after all full-size messages are built, so only the
            // remainder message gets the smaller quantity.
            editedValues.put(quantityValue.getField(), quantityValue);

            OrderMessage orderMessage = TargetUtil.createTargetOrderMessage(target, editedValues);

            orderMessages.add(orderMessage);
        }

        return ImmutableList.copyOf(orderMessages);
    }

    static BySizeOrders bySize(int leaves,
                               int size)
    {
        return new BySizeOrders(leaves, size);
    }

    static ByNumOrders byNum(int leaves,
                             int num)
    {
        return new ByNumOrders(leaves, num);
    }

    /**
     * Splits leaves into full orders of a fixed size plus a remainder, for example 25 and 10 give
     * numOrders 2 and remain 5.
     */
    static class BySizeOrders
    {
        final int numOrders, remain;

        BySizeOrders(int leaves,
                     int size)
        {
            double numOrders = Math.floor((double) leaves / size);
            double remain = leaves - (numOrders * size);

            this.numOrders = (int) numOrders;
            this.remain = (int) remain;
        }
    }

    /**
     * Splits leaves into a fixed number of equal orders plus a remainder, for example 25 and 3
     * give sizeOrders 8 and remain 1.
     */
    static class ByNumOrders
    {
        final int sizeOrders, remain;

        ByNumOrders(int leaves,
                    int num)
        {
            double sizeOrders = Math.floor((double) leaves / num);
            double remain = leaves - (sizeOrders * num);

            this.sizeOrders = (int) sizeOrders;
            this.remain = (int) remain;
        }
    }
}
