/*
 * Builds a field value holding an upper-cased assigned user name. The name is read from tag 517 on
 * portfolio messages and from tag 9 on all other messages, and a missing tag reads as an empty
 * string. A composite with exactly one target, or else exactly one order, is handled as that
 * single component. Otherwise all targets, or failing those all orders, are combined through
 * CalculatorValues.sumValue, and a composite with neither falls back to the inherited behaviour.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class AssignedUserCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Upper-casing never sees null because both tag readers turn a missing value into "", so
        // an unassigned order yields an empty string.
        return CalculatorValues.stringValue(fid, assignedUserName(calculatorProvider.getOrderMessage()).toUpperCase());
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

        Iterable<TargetCalculatorProvider> targets = compositeProvider.getTargets();
        // Targets are checked before orders, so a composite with one target and any number of
        // orders reports that target's user.
        if (Iterables.size(targets) == 1) {
            return calculateComponentValue(fid, targets.iterator().next());
        }

        Iterable<OrderCalculatorProvider> orders = compositeProvider.getOrders();
        if (Iterables.size(orders) == 1) {
            return calculateComponentValue(fid, orders.iterator().next());
        }

        // Reached only when neither collection has exactly one element; non-empty targets take
        // precedence over orders.
        if (!Iterables.isEmpty(targets)) {
            return CalculatorValues.sumValue(fid, targets);
        }

        if (!Iterables.isEmpty(orders)) {
            return CalculatorValues.sumValue(fid, orders);
        }

        // Both targets and orders are empty here.
        return super.calculateCompositeValue(fid, compositeProvider);
    }

    /**
     * <h3>Target Field</h3>
     * <b>Tag:</b> 517<br>
     * 
     * or
     * 
     * <h3>Order Field</h3>
     * <b>Tag:</b> 9
     * 
     * @return {@code String} representation of (ASSIGNED) user name.
     */
    public static String assignedUserName(OrderMessage orderMessage) {
        // The portfolio check alone picks the tag, so a portfolio message without tag 517 gives an
        // empty name even if tag 9 is set.
        return (OrderMessages.isPortfolioMessage(orderMessage) //
                ? targetAssignedUserName(orderMessage) //
                : orderAssignedUserName(orderMessage)
        );
    }

    /**
     * <h3>Target Field</h3>
     * <b>Tag:</b> 517<br>
     * 
     * @return {@code String} representation of (ASSIGNED) user name.
     */
    public static String targetAssignedUserName(OrderMessage message) {
        String assignedUserName = message.getString(517);
        return assignedUserName != null ? assignedUserName : "";
    }

    /**
     * <h3>Order Field</h3>
     * <b>Tag:</b> 9
     * 
     * @return {@code String} representation of (ASSIGNED) user name.
     */
    public static String orderAssignedUserName(OrderMessage message) {
        String assignedUserName = message.getString(9);
        return assignedUserName != null ? assignedUserName : "";
    }

}
