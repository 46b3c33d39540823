/*
 * Holds the settings of one leg of a pairs order, each set on its own after construction. The
 * three algo parameter maps are copied when set and again when read, so neither the caller's map
 * nor a returned map can change what is stored, and a null map is stored as an empty one. Quantity
 * is clamped at zero and a missing order type reads as MARKET, so toString can always print a size
 * and a type.
 */
package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.HashMap;

/**
 * One leg of a pairs order. Its message starts empty; the service builds the leg message when
 * none was set. Both legs use the pairs strategy of their destination: the algo parameters apply
 * to every pass of that strategy, and the leg 1 and leg 2 maps carry the values of each leg.
 */
public class NewPairsLegOrderRecord extends BaseMessageRecord {
    private SymbologyInfo symbolInfo = null;
    private int quantity = 0;
    private OrderSideEnum side = null;
    private OrderTypeEnum orderType = null;
    private double limitPrice = 0.0;
    private String accountName = null;
    private int accountNumber = 0;
    private String shortLocate = null;
    private String referenceID = null;
    private String destination = null;
    private String brokerStrategy = null;
    /**
     * Holds the parameters for the whole strategy; setAlgoParmsMap replaces this map and does not
     * merge into it, so keys set earlier are lost.
     */
    private HashMap<String, Object> algoParmsMap = new HashMap<String, Object>();
    private HashMap<String, Object> leg1AlgoParmsMap = new HashMap<String, Object>();
    private HashMap<String, Object> leg2AlgoParmsMap = new HashMap<String, Object>();

    public SymbologyInfo getSymbolInfo() {
        return symbolInfo;
    }

    public void setSymbolInfo(SymbologyInfo symbolInfo) {
        this.symbolInfo = symbolInfo;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * setQuantity(-5) stores 0 and setQuantity(100) stores 100; a quantity of 0 is accepted here
     * as it is.
     */
    public void setQuantity(int quantity) {
        // Negative quantities are stored as 0, as for single orders.
        this.quantity = Math.max(quantity, 0);
    }

    public OrderSideEnum getSide() {
        return side;
    }

    public void setSide(OrderSideEnum side) {
        this.side = side;
    }

    /**
     * Returns the order type, MARKET when none was set.
     */
    public OrderTypeEnum getOrderType() {
        // The fallback is only read, never stored, so calling setOrderType(null) after LIMIT makes
        // the leg read as MARKET again.
        return orderType == null ? OrderTypeEnum.MARKET : orderType;
    }

    public void setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(int accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getShortLocate() {
        return shortLocate;
    }

    public void setShortLocate(String shortLocate) {
        this.shortLocate = shortLocate;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBrokerStrategy() {
        return brokerStrategy;
    }

    public void setBrokerStrategy(String brokerStrategy) {
        this.brokerStrategy = brokerStrategy;
    }

    public HashMap<String, Object> getAlgoParmsMap() {
        // Returns a new shallow map: adding or removing its keys changes nothing here, but any
        // mutable values inside are shared with the stored map.
        return new HashMap<String, Object>(algoParmsMap);
    }

    public void setAlgoParmsMap(HashMap<String, Object> parmsMap) {
        // Stores a copy, so later changes to the caller's map are not seen; a null argument clears
        // the parameters to an empty map.
        algoParmsMap = copyOf(parmsMap);
    }

    public HashMap<String, Object> getLeg1AlgoParmsMap() {
        return new HashMap<String, Object>(leg1AlgoParmsMap);
    }

    public void setLeg1AlgoParmsMap(HashMap<String, Object> parmsMap) {
        leg1AlgoParmsMap = copyOf(parmsMap);
    }

    public HashMap<String, Object> getLeg2AlgoParmsMap() {
        return new HashMap<String, Object>(leg2AlgoParmsMap);
    }

    public void setLeg2AlgoParmsMap(HashMap<String, Object> parmsMap) {
        leg2AlgoParmsMap = copyOf(parmsMap);
    }

    private static HashMap<String, Object> copyOf(HashMap<String, Object> parmsMap) {
        // Used by all three setters, so none of the stored maps is ever null or shared with a
        // caller.
        return (parmsMap == null) ? new HashMap<String, Object>() : new HashMap<String, Object>(parmsMap);
    }

    @Override
    public String toString() {
        // Missing parts fall back: a null side prints "null", a null symbol prints "(symbol)", and
        // with no account name the number is shown, so account number 12 with no name prints
        // "Acct: 12".
        return String.valueOf(side) + " " + quantity + " "
                + ((symbolInfo != null) ? symbolInfo.getSubscribedString() : "(symbol)") + " @" + getOrderType()
                + " [Dest: " + destination + ", Acct: " + ((accountName != null) ? accountName : Integer.toString(accountNumber)) + "]";
    }
}
