/*
 * Supplies rule operands during validation. A reference starting with FIX_ is resolved from the
 * TicketBridge, and any other reference is looked up by parameter id in the strategy's parameter
 * value map. Standard fields resolve the same way as in TicketBridge.getFixFieldValue: raw
 * quantity and price, or FIX strings for type, side and time in force. Without a bridge no
 * standard field is supported, and every FIX_ lookup returns null.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.HashSet;

public class ValidateRuleValueProvider implements RuleValueProvider {

    private static final HashSet<String> supportedStandardFields = new HashSet<String>();
    static {
        supportedStandardFields.add("FIX_OrdType");
        supportedStandardFields.add("FIX_Side");
        supportedStandardFields.add("FIX_OrderQty");
        supportedStandardFields.add("FIX_Price");
        supportedStandardFields.add("FIX_TimeInForce");
    }

    private HashMap<String, ParameterValueFixXml> parameterValuesMap; // <String parmId, ParameterValue>
    private TicketBridge ticketBridge = null;

    public ValidateRuleValueProvider(HashMap<String, ParameterValueFixXml> parameterValuesMap, TicketBridge ticketBridge) {
        this.parameterValuesMap = parameterValuesMap;
        this.ticketBridge = ticketBridge;
    }

    @Override
    public boolean supportsStandardFixField(String fixFieldName) {
        // A null bridge makes every standard field unsupported, which keeps getFixFieldValue from
        // dereferencing it.
        return ticketBridge != null && supportedStandardFields.contains(fixFieldName);
    }

    @Override
    public Object getValue(String fieldRef) {
        Object value = null;
        if (fieldRef.startsWith("FIX_")) { // -- fields that start with "FIX_" are standard fields mapped to an Order
            value = getFixFieldValue(fieldRef);
        } else { // otherwise the value is a value from a parameter on the strategy in the Strategy panel
            value = getParameterValue(fieldRef);
        }
        return value;
    }

    /**
     * Requires a non-null map; an id with no entry yields null rather than failing.
     */
    private Object getParameterValue(String fieldRef) {
        Object value = null;
        ParameterValueFixXml pvalue = parameterValuesMap.get(fieldRef);
        if (pvalue != null) {
            value = pvalue.getParameterValue();
        }
        return value;
    }

    /**
     * Unsupported names are reported and answered with null before the bridge is touched.
     */
    private Object getFixFieldValue(String fixFieldName) {
        if (!supportsStandardFixField(fixFieldName)) {
            StringOut.println("Standard fix field mapping currently not supported for field: " + fixFieldName);
            return null;
        }
        if ("FIX_OrderQty".equals(fixFieldName)) {
            return ticketBridge.getOrderQuantity();
        }
        if ("FIX_Price".equals(fixFieldName)) {
            return getOrderPrice();
        }
        if ("FIX_OrdType".equals(fixFieldName)) {
            return getOrderTypeFixValue();
        }
        if ("FIX_Side".equals(fixFieldName)) {
            return getOrderSideFixValue();
        }
        if ("FIX_TimeInForce".equals(fixFieldName)) {
            return getOrderExpiresFixValue();
        }
        return null;
    }

    /**
     * The int getters unbox the bridge's Integer, so they require a bridge whose matching value is
     * set.
     */
    public int getOrderType() {
        return ticketBridge.getOrderType();
    }

    public String getOrderTypeFixValue() {
        return ticketBridge.getOrderTypeFixValue();
    }

    public int getOrderExpires() {
        return ticketBridge.getOrderExpires();
    }

    public String getOrderExpiresFixValue() {
        return ticketBridge.getOrderExpiresFixValue();
    }

    public int getOrderSide() {
        return ticketBridge.getOrderSide();
    }

    public String getOrderSideFixValue() {
        return ticketBridge.getOrderSideFixValue();
    }

    public int getOrderQuantity() {
        return ticketBridge.getOrderQuantity();
    }

    private Double getOrderPrice() {
        return ticketBridge.getOrderPrice();
    }

}
