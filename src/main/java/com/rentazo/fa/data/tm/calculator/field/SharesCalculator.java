package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.HeldQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class SharesCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Held orders report their held quantity instead of the shares in the message.
        int shares = sharesValue(calculatorProvider);
        return CalculatorValues.integerValue(fid, shares);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // if there are target message then this is a target composite message
        // use targets for value calculation otherwise use order messages

        Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.hasTargets() ? compositeProvider.getTargets()
                : compositeProvider.getOrders();
        return getSummaryValue(fid, entries);
    }

    /**
     * Get the shares for an order message. This value depends on the type of message passed to the method: target, position or pending
     * message.
     * 
     * @param message order message to extract share info from
     * @return order message share information
     */
    static public int shares(OrderMessage message) {
        // Target messages use target shares, position messages use position shares, and all others
        // are treated as pending.
        if (OrderMessages.isTargetMessage(message)) {
            return targetShares(message);
        }
        else {
            return OrderMessages.isPositionMessage(message) ? positionShares(message) : pendingShares(message);
        }
    }

    /**
     * Get the shares of an order message depending on whether it is a portfolio, pending or completed message
     * 
     * @param message order message containing share information
     * @return shares or 0 if the message does not contain shares
     */
    static public int orderShares(OrderMessage message) {
        // portfolio message case
        if (OrderMessages.isPortfolioMessage(message)) {
            return targetShares(message);
        }
        // order case
        if (!PendingCalculators.isPendingCompleted(message)) {
            return pendingShares(message);
        }
        // completed order case
        else {
            return positionShares(message);
        }
    }

    static int sharesValue(CalculatorProvider calcProvider) {
        OrderMessage message = calcProvider.getOrderMessage();
        // portfolio case
        if (OrderMessages.isPortfolioMessage(message)) {
            return shares(message);
        }
        // order case
        else {
            if (!HeldStateCalculator.isOrderHeld(calcProvider.getOrderMessage())) {
                return shares(message);
            }
            else {
                return HeldQuantityCalculator.heldQuantity(calcProvider);
            }
        }
    }

    /**
     * Get the target shares from an order message
     * 
     * @param message order message containing share information
     * @return the shares represented by the order message or 0 if it does not have any
     */
    static int targetShares(OrderMessage message) {
        // Reads the same shares field as pendingShares and defaults to 0 when it is absent.
        return OrderMessages.getInteger(message, OEFieldIDs.iOE_SHARES, 0);
    }

    /**
     * Return the shares of a pending message or 0 if there isn't a quantity within the message.
     * 
     * @param message pending order message.
     * @return the shares within the message or 0 if none was found
     */
    static public int pendingShares(OrderMessage message) {
        return OrderMessages.getInteger(message, OEFieldIDs.iOE_SHARES, 0);
    }

    /**
     * Returns shares for {@code pending completed} and {@code position} messages
     */
    static int positionShares(OrderMessage message) {
        // Options report their contract count when present; otherwise they fall through to the
        // share fields below.
        if (message.isOption()) {
            OEFieldLong originalQtyField = message.getOEFieldLong(OEFieldIDs.iOE_OPTIONS_CONTRACTS);
            if (originalQtyField != null) {
                return originalQtyField.getInteger();
            }
        }

        // P&L messages read the position field, others the original quantity; a missing field
        // gives 0.
        int messageId = OrderMessages.isPLMessage(message) ? OEFieldIDs.iOE_POSITION : OEFieldIDs.POS_ORIGINAL_QTY;
        OEFieldLong posSharesField = message.getOEFieldLong(messageId);
        if (posSharesField != null) {
            return posSharesField.getInteger();
        }
        else {
            return 0;
        }
    }

}
