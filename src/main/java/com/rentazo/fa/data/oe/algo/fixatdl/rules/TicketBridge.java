/*
 * Holds the order-ticket values (price, quantity, order type, side and expiry) that FIXatdl rules
 * read by standard FIX_ field names, plus the symbol and underlier data of the order. Values come
 * from an OEMessage, from OrderAttributes or from explicit arguments, and any value the source
 * lacks stays null. getFixFieldValue turns a supported FIX_ name into the stored price or
 * quantity, or into a FIX string that FXAlgoUtil maps from the type, side or expiry. Each
 * order-field setter stores the new value and calls the overridable ticketFixFieldChanged hook
 * with the matching FIX_ name, but only when the value changed.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.HashSet;

public class TicketBridge {
    /**
     * Null means unset, and the FIX getters then return null for that field.
     */
    private Double orderPrice = null;
    private Integer orderQuantity = null;
    private Integer orderType = null;
    private Integer orderExpires = null;
    private Integer orderSide = null;

    private SymbolData symbolData = null;

    /**
     * Set only through setUnderlierSymbolData; no constructor fills it.
     */
    private SymbolData underlierSymbolData = null;

    /**
     * These are the names getFixFieldValue accepts, each bound to one order field.
     */
    private static final HashSet<String> supportedStandardFields = new HashSet<String>();
    static {
        supportedStandardFields.add("FIX_OrdType");
        supportedStandardFields.add("FIX_Side");
        supportedStandardFields.add("FIX_OrderQty");
        supportedStandardFields.add("FIX_Price");
        supportedStandardFields.add("FIX_TimeInForce");
    }

    public TicketBridge() {}

    public TicketBridge(OEMessage message, SymbolData symbolData) {
        // -- NOTE: do not call virtual methods from a constructor
        if (message != null) {
            // A price of exactly zero counts as no price, so orderPrice stays null rather than
            // 0.0.
            double price = message.findEntryPrice();
            if (price != 0D) {
                orderPrice = price;
            }
            // Each value is read only when its field id is present in the message, so a missing
            // field leaves null instead of a getter's default.
            if (message.findField(22) != null) {
                orderQuantity = message.getNumShares();
            }
            if (message.findField(27) != null) {
                orderType = message.getOrderType();
            }
            if (message.findField(26) != null) {
                orderSide = message.getTradeType();
            }
            OEField field = message.findField(31);
            if (field != null) {
                orderExpires = field.getDataAsInt();
            }
        }
        // Fields are written directly rather than through the setters, so no change notification
        // fires for the initial values.
        this.symbolData = symbolData;
    }

    public TicketBridge(OrderAttributes attributes, SymbolData symbolData) {
        // -- NOTE: do not call virtual methods from a constructor
        if (attributes != null) {
            // Attributes are looked up by id and cast to the expected type, so an attribute of
            // another type under that id throws ClassCastException. Unlike the message
            // constructor, this one keeps a zero price.
            DoubleAttribute priceAttr = (DoubleAttribute) attributes.get(61);
            if (priceAttr != null) {
                orderPrice = priceAttr.getDouble();
            }
            IntegerAttribute sizeAttr = (IntegerAttribute) attributes.get(22);
            if (sizeAttr != null) {
                orderQuantity = sizeAttr.getInteger();
            }
            IntegerAttribute orderTypeAttr = (IntegerAttribute) attributes.get(27);
            if (orderTypeAttr != null) {
                orderType = orderTypeAttr.getInteger();
            }
            IntegerAttribute tradeTypeAttr = (IntegerAttribute) attributes.get(26);
            if (tradeTypeAttr != null) {
                orderSide = tradeTypeAttr.getInteger();
            }
            IntegerAttribute expiresAttr = (IntegerAttribute) attributes.get(31);
            if (expiresAttr != null) {
                orderExpires = expiresAttr.getInteger();
            }
        }
        this.symbolData = symbolData;
    }

    /**
     * Takes the values as given, nulls included, and tradeType becomes the side; like the other
     * constructors it fires no change hook.
     */
    public TicketBridge(Double orderPrice, Integer orderQuantity, Integer orderType, Integer tradeType, Integer expires, SymbolData symbolData) {
        this.orderPrice = orderPrice;
        this.orderQuantity = orderQuantity;
        this.orderType = orderType;
        this.orderSide = tradeType;
        this.orderExpires = expires;
        this.symbolData = symbolData;
    }

    public boolean supportsFixField(String fixFieldName) {
        return supportedStandardFields.contains(fixFieldName);
    }

    /**
     * Unsupported names are logged and yield null. Quantity and price come back as the stored
     * numbers. Type, side and time in force come back as FIX strings: for example, a stored order
     * type is passed to FXAlgoUtil.mapOrderTypeOeToFix and that result is returned.
     */
    public Object getFixFieldValue(String fixFieldName) {
        if (!supportsFixField(fixFieldName)) {
            StringOut.println("Standard fix field mapping currently not supported for field: " + fixFieldName);
            return null;
        }
        if ("FIX_OrderQty".equals(fixFieldName)) {
            return getOrderQuantity();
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

    public Double getOrderPrice() {
        return orderPrice;
    }

    public Integer getOrderQuantity() {
        return orderQuantity;
    }

    public Integer getOrderType() {
        return orderType;
    }

    /**
     * Returns null when no order type is set; otherwise it returns the stored value translated by
     * FXAlgoUtil.
     */
    public String getOrderTypeFixValue() {
        String fixVal = null;
        Integer oeOrderType = getOrderType();
        if (oeOrderType != null) {
            fixVal = FXAlgoUtil.mapOrderTypeOeToFix(oeOrderType);
        }
        return fixVal;
    }

    public Integer getOrderSide() {
        return orderSide;
    }

    /**
     * Same null rule as getOrderTypeFixValue, using the side mapping.
     */
    public String getOrderSideFixValue() {
        String fixVal = null;
        Integer oeSide = getOrderSide();
        if (oeSide != null) {
            fixVal = FXAlgoUtil.mapSideOeToFix(oeSide);
        }
        return fixVal;
    }

    public Integer getOrderExpires() {
        return orderExpires;
    }

    /**
     * Same null rule, using the expiry mapping for time in force.
     */
    public String getOrderExpiresFixValue() {
        String fixVal = null;
        Integer oeExpires = getOrderExpires();
        if (oeExpires != null) {
            fixVal = FXAlgoUtil.mapExpiresOeToFix(oeExpires);
        }
        return fixVal;
    }

    /**
     * The field is updated before the hook runs, so a listener that reads the bridge sees the new
     * value. Setting the same price twice fires the hook once, because the second call compares
     * equal.
     */
    public void setOrderPrice(Double orderPrice) {
        Double prev = this.orderPrice;
        this.orderPrice = orderPrice;
        if (Util.notEqual(prev, orderPrice)) {
            ticketFixFieldChangedPrivate("FIX_Price");
        }
    }

    public void setOrderQuantity(Integer orderQuantity) {
        Integer prev = this.orderQuantity;
        this.orderQuantity = orderQuantity;
        if (Util.notEqual(prev, orderQuantity)) {
            ticketFixFieldChangedPrivate("FIX_OrderQty");
        }
    }

    public void setOrderType(Integer orderType) {
        Integer prev = this.orderType;
        this.orderType = orderType;
        if (Util.notEqual(prev, orderType)) {
            ticketFixFieldChangedPrivate("FIX_OrdType");
        }
    }

    public void setOrderSide(Integer orderSide) {
        Integer prev = this.orderSide;
        this.orderSide = orderSide;
        if (Util.notEqual(prev, orderSide)) {
            ticketFixFieldChangedPrivate("FIX_Side");
        }
    }

    public void setOrderExpires(Integer orderExpires) {
        Integer prev = this.orderExpires;
        this.orderExpires = orderExpires;
        if (Util.notEqual(prev, orderExpires)) {
            ticketFixFieldChangedPrivate("FIX_TimeInForce");
        }
    }

    public SymbolData getSymbolData() {
        return this.symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public SymbolData getUnderlierSymbolData() {
        return this.underlierSymbolData;
    }

    public void setUnderlierSymbolData(SymbolData underlierSymbolData) {
        this.underlierSymbolData = underlierSymbolData;
    }

    /**
     * Exceptions from the hook are printed and swallowed, so a failing listener cannot abort the
     * setter, and the field keeps its new value.
     */
    private void ticketFixFieldChangedPrivate(String ticketFixField) {
        try {
            ticketFixFieldChanged(ticketFixField);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing by default. Subclasses override it to react to a changed field; it receives one
     * of the names in supportedStandardFields.
     */
    protected void ticketFixFieldChanged(String ticketFixField) {}
}
