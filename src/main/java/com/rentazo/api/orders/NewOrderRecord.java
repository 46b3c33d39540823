package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.HashMap;

/**
 * Base object representing all new orders.
 */
public class NewOrderRecord extends BaseMessageRecord {
    private Object customData = null;
    private SymbologyInfo symbolInfo = null;
    /**
     * Sizes and prices are primitives, so 0 is both the initial value and the result of clamping,
     * with no separate unset state.
     */
    private int quantity = 0;
    private int displaySize = 0;
    private OrderSideEnum side = null;
    private OrderTypeEnum orderType = null;
    private double limitPrice = 0.0;
    private double stopPrice = 0.0;
    private String accountName = null;
    private int accountNumber = 0;
    private OrderExpiresEnum expires = null;
    private String shortLocate = null;
    private String referenceID = null;
    private String memo = null;
    private String clearingBroker = null;
    private boolean heldOrder = false;
    private String destination = null;
    private String brokerStrategy = null;
    private HashMap<String, Object> algoParmsMap = new HashMap<String, Object>();
    private String trackingId = null;
    private OptionsEquityPositionEnum optionsEquityPosition = null;
    private OptionsPositionEnum optionsPosition = null;
    private String settleCurrency = null;
    private Long targetID = null;
    private NewOrderEmbeddedTarget createTarget = null;

    /**
     * Constructs a new NewOrderRecord object.
     */
    public NewOrderRecord() {
        oeMessage = OEMessageFactory.createOEMessage(23);
        oeMessage.replaceField(new OEFieldAction(1));
    }

    /**
     * Returns the order ID.
     */
    public String getOrderId() {
        return oeMessage.getString(17);
    }

    /**
     * Sets arbitrary data associated with the order.
     * 
     * @param customData application data to be associated with the order
     */
    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    /**
     * Returns arbitrary data associated with the order.
     */
    public Object getCustomData() {
        return customData;
    }

    /**
     * Returns the quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets the quantity.
     * @param quantity the quantity
     */
    public void setQuantity(int quantity) {
        // Negative quantities are clamped to 0; for example -100 is stored as 0.
        if (quantity < 0) {
            quantity = 0;
        }

        this.quantity = quantity;
    }

    /**
     * Sets the displayed size
     * @param displaySize the displayed size
     */
    public void setDisplaySize(int displaySize) {
        // Same clamp as quantity: -1 is stored as 0.
        if (displaySize < 0) {
            displaySize = 0;
        }

        this.displaySize = displaySize;
    }

    /**
     * Returns the displayed size.
     */
    public int getDisplaySize() {
        return displaySize;
    }

    /**
     * Returns the limit price.
     */
    public double getLimitPrice() {
        return limitPrice;
    }

    /**
     * Sets the limit price.
     * @param limitPrice the limit price
     */
    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    /**
     * Returns the stop price.
     */
    public double getStopPrice() {
        return stopPrice;
    }

    /**
     * Sets the stop price.
     * @param stopPrice the stop price
     */
    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    /**
     * Returns the side.
     * 
     * @return Buy, Sell, etc.
     * @see OrderSideEnum
     */
    public OrderSideEnum getSide() {
        return side;
    }

    /**
     * Sets the side.
     * 
     * @param side the Side to set
     * @see OrderSideEnum
     */
    public void setSide(OrderSideEnum side) {
        this.side = side;
    }

    /**
     * 
     * @return SymbologyInfo
     */
    public SymbologyInfo getSymbolInfo() {
        return symbolInfo;
    }

    /**
     * Sets the symbol.
     * @param symbolInfo the instrument to set
     */
    public void setSymbolInfo(SymbologyInfo symbolInfo) {
        this.symbolInfo = symbolInfo;
    }

    /**
     * Returns the order type.
     * @see OrderTypeEnum 
     */
    public OrderTypeEnum getOrderType() {
        // The default is written back, so the field holds MARKET after the first read. toString
        // reads the field directly and shows LIMIT/MARKET only while it is still null.
        if (orderType == null) {
            orderType = OrderTypeEnum.MARKET;
        }

        return orderType;
    }

    /**
     * Sets the order type.
     * 
     * @param orderType the order type to set
     * @see OrderTypeEnum
     */
    public void setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the account name.
     */
    public String getAccountName() {
        // Null is reported as an empty string. Since copyTo uses this getter, a copy holds ""
        // where the source held null.
        return accountName == null ? "" : accountName;
    }

    /**
     * Sets the account name.
     * @param accountName the account name to set
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns the account number.
     */
    public int getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the account number.
     * @param accountNumber the account number to set
     */
    public void setAccountNumber(int accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Returns the short locate code.
     * 
     * @return the short locate code
     */
    public String getShortLocate() {
        return shortLocate;
    }

    /**
     * Sets the short locate code.
     * 
     * @param shortLocate the short locate code
     */
    public void setShortLocate(String shortLocate) {
    	this.shortLocate = shortLocate;
    }

    /**
     * Returns the reference ID.
     */
    public String getReferenceID() {
        return referenceID;
    }

    /**
     * Sets the reference ID.
     * @param referenceID the reference ID to set
     */
    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    /**
     * Returns the memo.
     */
    public String getMemo() {
        return memo;
    }

    /**
     * Sets the memo.
     * @param memo the memo
     */
    public void setMemo(String memo) {
        this.memo = memo;
    }

    /** 
     * Returns the clearing broker.
     */
    public String getClearingBroker() {
        return clearingBroker;
    }

    /**
     * Sets the clearing broker.
     * @param clearingBroker the clearing broker to set
     */
    public void setClearingBroker(String clearingBroker) {
        this.clearingBroker = clearingBroker;
    }

    /**
     * Gets the target ID.
     * 
     * @return the target ID
     */
    public Long getTargetID() {
        return targetID;
    }

    /**
     * Sets the target ID.
     * 
     * @param targetID target ID
     */
    public void setTargetID(Long targetID) {
        this.targetID = targetID;
    }
    
    /**
     * Indicates if a target should be created on the server.
     *   
     * @return <code>true</code> if a target should be created, or <code>false</code> otherwise.
     */
    public boolean isCreateTarget() {
        // Target creation is signalled only by a non-null embedded target; setEmbeddedTarget(null)
        // turns it off.
        return (createTarget != null);
    }

    /**
     * Returns the embedded target for the new order.
     * 
     * @return the embedded target for the new order
     */
    public NewOrderEmbeddedTarget getEmbeddedTarget() {
        return createTarget;
    }

    /**
     * Configures the embedded target for the new order.
     * 
     * @param newTarget embedded target for the new order
     */
    public void setEmbeddedTarget(NewOrderEmbeddedTarget newTarget) {
        createTarget = newTarget;
    }
    
    /**
     * Returns the expiration.
     * 
     * @see OrderExpiresEnum
     */
    public OrderExpiresEnum getExpires() {
        if (expires == null) {
            // As with the order type, DAY is stored in the field on the first read of a null
            // value.
            expires = OrderExpiresEnum.DAY;
        }

        return expires;
    }

    /**
     * Sets the expiration.
     * 
     * @param expires the expiration
     * @see OrderExpiresEnum
     */
    public void setExpires(OrderExpiresEnum expires) {
        this.expires = expires;

        // this will ensure we set the default value if the expires value
        // is ever set to null
        getExpires();
    }

    /**
     * Indicates if the order is a held order.
     * 
     * @return <code>true</code> if the order is held, or <code>false</code> otherwise
     */
    public boolean isHeldOrder() {
        return heldOrder;
    }

    /**
     * Sets a new held order status.
     * 
     * @param heldOrder the held order status to set
     */
    public void setHeldOrder(boolean heldOrder) {
        this.heldOrder = heldOrder;
    }

    /**
     * Sets the options equity position.
     * 
     * @param optionsEquityPosition the position to set
     * @see OptionsEquityPositionEnum
     */
    public void setOptionEquityPosition(OptionsEquityPositionEnum optionsEquityPosition) {
        this.optionsEquityPosition = optionsEquityPosition;
    }

    /**
     * Returns the options equity position.
     * 
     * @return the options equity position
     * @see OptionsEquityPositionEnum
     */
    public OptionsEquityPositionEnum getOptionEquityPosition() {
        if (optionsEquityPosition == null) {
            optionsEquityPosition = OptionsEquityPositionEnum.COVERED;
        }
        
        return optionsEquityPosition;
    }

    /**
     * Sets the options position.
     * 
     * @param optionsPosition the position to set
     * @see OptionsPositionEnum
     */
    public void setOptionPosition(OptionsPositionEnum optionsPosition) {
        this.optionsPosition = optionsPosition;
    }

    /**
     * Returns the options position.
     * 
     * @return the options position
     * @see OptionsPositionEnum
     */
    public OptionsPositionEnum getOptionPosition() {
        if (optionsPosition == null) {
            optionsPosition = OptionsPositionEnum.OPEN;
        }
        
        return optionsPosition;
    }

    /**
     * Returns the settle currency.
     * @return the settle currency
     */
    public String getSettleCurrency() {
        return settleCurrency;
    }

    /**
     * Sets the settle currency.
     * @param settleCurrency the settle currency
     */
    public void setSettleCurrency(String settleCurrency) {
        this.settleCurrency = settleCurrency;
    }

    /**
     * Returns the destination.
     * @return the destination or <code>null</code>, if none has been set
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets the destination for the order.
     * 
     * @param destination destination for the order, <code>null</code> if no
     *            destination is to be used
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Returns the broker strategy.
     */
    public String getBrokerStrategy() {
        return brokerStrategy;
    }

    /**
     * Sets the broker strategy.
     * 
     * @param brokerStrategy the strategy to set
     */
    public void setBrokerStrategy(String brokerStrategy) {
        this.brokerStrategy = brokerStrategy;
    }

    /**
     * Sets the algo parms map for the order. This will replace/overwrite all current parameter
     * settings.
     * 
     * @param parmsMap the Map containing parameters
     */
    public void setAlgoParmsMap(HashMap<String, Object> parmsMap) {
        // Clears in place rather than replacing the map object, so a record sharing this map
        // through a shallow copy sees the change too. If parmsMap is this same map, the clear
        // empties it before putAll.
        algoParmsMap.clear();

        if (parmsMap != null) {
            algoParmsMap.putAll(parmsMap);
        }
    }

    /**
     * Gets the algo parms Map for this order.
     * 
     * @return the algo parms Map for this order
     */
    public HashMap<String, Object> getAlgoParmsMap() {
        // Returns a new map, so edits to it are not written back; the value objects themselves are
        // shared.
        return new HashMap<String, Object>(algoParmsMap);
    }

    /**
     * Returns the value to which the specified algo parm name is mapped, or the specified default
     * value if this map contains no mapping for the algo parm name.
     * 
     * @param parmName the algo parm whose associated value is to be returned
     * @param defaultValue the default value to be returned if the algo parm does not exist in the
     *            algo parms map
     * @return the value to which the specified algo parm name is mapped, or the specified default
     *         value if this map contains no mapping for the algo parm
     */
    public Object getAlgoParmValue(String parmName, Object defaultValue) {
        // A key stored with a null value returns null, not the default. That is possible only
        // through setAlgoParmsMap, since setAlgoParmValue removes on null.
        Object value = defaultValue;

        if (algoParmsMap.containsKey(parmName)) {
            value = algoParmsMap.get(parmName);
        }

        return value;
    }

    /**
     * Sets the value for an algo parm to be added to the order.
     * 
     * @param parmName the algo parameter name
     * @param value the algo parameter value, or null to delete this algo parm from the order
     */
    public void setAlgoParmValue(String parmName, Object value) {
        // Null deletes the entry here, whereas ChangeOrderRecord ignores a null value.
        if (value == null) {
            algoParmsMap.remove(parmName);
        } else {
            algoParmsMap.put(parmName, value);
        }
    }
    
    /**
     * Removes an algo parm from the order (no algo parm will be added or
     * updated for parmName).
     * 
     *  @param parmName the algo parameter name to remove
     *  @return the removed value for parmName, or <code>null</code> if no
     *  previous value existed for parmName
     */
    public Object removeAlgoParm(String parmName) {
    	return algoParmsMap.remove(parmName);
    }

    /**
     * Removes all of the algo parms from the order.
     */
    public void clearAllAlgoParms() {
        algoParmsMap.clear();
    }

    /**
     * Initializes an internal tracking ID if one hasn't been set yet, or always creates a new ID if
     * forceUpdate is set to true.
     * 
     * @param forceUpdate force a new tracking ID to be generated
     * @return the generated tracking ID
     */
    private String initTrackingId(boolean forceUpdate) {
        if (trackingId == null || forceUpdate) {
            // generate a unique tracking ID
            trackingId = SDKOrderEntryUtil.getUniqueId();
        }
        return trackingId;
    }

    /**
     * Gets the internal tracking ID for the order. This tracking ID is automatically assigned so it
     * cannot be explicitly set.
     * 
     * @return the tracking ID
     */
    public String getTrackingId() {
        // The ID is created on first read and then reused; getUniqueKey returns the same value.
        return initTrackingId(false);
    }

    /**
     * Gets the unique key/id that represents this record. This ID is the same as the
     * tracking ID.
     *
     * @return the unique key/id for this record.
     */
    public Object getUniqueKey() {
        return initTrackingId(false);
    }

    /**
     * Creates a deep copy of the order.
     * 
     * @return a deep copy of the order
     */
    public Object clone() {
        NewOrderRecord copy = null;

        try {
            copy = (NewOrderRecord)super.clone();

            // The copy holds whatever createTarget.getCopy() returns instead of this record's
            // reference.
            if (createTarget != null) {
                copy.setEmbeddedTarget(createTarget.getCopy());
            } else {
                copy.setEmbeddedTarget(null);
            }

            // create a new map so it will not be by reference
            copy.algoParmsMap = new HashMap<String, Object>();
            // Must follow the fresh map above. After super.clone the copy's map field can still
            // reference this record's map, and the clear inside setAlgoParmsMap would then empty
            // the source as well.
            copy.setAlgoParmsMap(algoParmsMap);
        } catch (CloneNotSupportedException e) {
            // On CloneNotSupportedException the stack trace is printed and null is returned, so
            // createCopy can also return null.
            e.printStackTrace();
        }
        return copy;
    }

    private Object cloneShallow() {
        NewOrderRecord copy = null;

        try {
            // Nothing is replaced after super.clone, so any references it leaves shared, such as
            // the algo map and embedded target, stay shared.
            copy = (NewOrderRecord)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public Object createCopy(boolean deepCopy) {
        NewOrderRecord copy = null;

        if (deepCopy) {
            copy = (NewOrderRecord)clone();
        } else {
            copy = (NewOrderRecord)cloneShallow();
        }
        return copy;
    }

    /**
     * other must be a NewOrderRecord, or the cast throws ClassCastException. The tracking ID is
     * copied as a raw field: if this record has not generated one yet, source and copy will each
     * generate a different ID on first read.
     */
    public Object copyTo(Object other, boolean deepCopy) {
        NewOrderRecord copy = (NewOrderRecord)other;
        copy.setAccountName(getAccountName());
        copy.setAccountNumber(getAccountNumber());
        copy.setBrokerStrategy(getBrokerStrategy());
        copy.setDestination(getDestination());
        copy.setHeldOrder(isHeldOrder());
        // Going through getters applies the lazy defaults. A null expires, orderType or option
        // position becomes DAY, MARKET, COVERED or OPEN in both this record and the copy.
        copy.setExpires(getExpires());
        copy.setLimitPrice(getLimitPrice());
        copy.setStopPrice(getStopPrice());
        // The copy receives this record's message object, unlike ChangeOrderRecord.copyTo, which
        // leaves the copy's own message in place.
        copy.setOEMessage(getOEMessage());
        copy.setOrderType(getOrderType());
        copy.setQuantity(getQuantity());
        copy.setDisplaySize(getDisplaySize());
        copy.setReferenceID(getReferenceID());
        copy.setShortLocate(getShortLocate());
        copy.setSide(getSide());
        copy.setSymbolInfo(getSymbolInfo());
        copy.setCustomData(getCustomData());
        copy.setOptionEquityPosition(getOptionEquityPosition());
        copy.setOptionPosition(getOptionPosition());
        copy.setClearingBroker(getClearingBroker());
        copy.setSettleCurrency(getSettleCurrency());
        copy.setTargetID(getTargetID());

        if (createTarget != null) {
            if (deepCopy) {
                copy.setEmbeddedTarget(createTarget.getCopy());
            } else {
                copy.setEmbeddedTarget(createTarget);
            }
        } else {
            copy.setEmbeddedTarget(null);
        }

        // reuse the tracking ID, do not generate a new one
        copy.trackingId = this.trackingId;

        if (deepCopy) {
            // If other already shares this record's map, for example after a shallow copy, the
            // clear inside setAlgoParmsMap empties both before copying.
            copy.setAlgoParmsMap(algoParmsMap);
        } else {
            // note: copy the reference to the master copy, not just the field values
            copy.algoParmsMap = algoParmsMap;
        }

        return copy;
    }

    public boolean isNewRecord() {
        return true;
    }

    public void setOEMessage(Object obj) {
        super.setOEMessage(obj);
    }

    /**
     * Returns the order as a <code>String</code>: an optional "PAUSE" prefix for held orders,
     * the side, the size, the symbol and the order type with its prices, followed by the
     * destination/broker strategy and the account in brackets when available.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Uses raw fields, not getters, so no lazy defaults are applied and printing never changes
        // the record.
        if (heldOrder)
            buffer.append("PAUSE ");

        // add the side
        if (side != null) {
            buffer.append(side.getDisplayName().toUpperCase());
        } else {
            // no side means buy and sell are available
            buffer.append(OrderSideEnum.BUY.getDisplayName().toUpperCase()).append("/");
            buffer.append(OrderSideEnum.SELL.getDisplayName().toUpperCase());
        }

        // add the size
        buffer.append(" ").append(quantity);

        // add the instrument
        if (symbolInfo != null) {
            buffer.append(" ").append(symbolInfo.getSubscribedString());
        } else {
            buffer.append(" ").append("(symbol)");
        }

        // add the order type
        if (orderType != null) {
            buffer.append(" @").append(orderType.getDisplayName());

            // Market-priced types show at most the stop price; others show limit and/or stop. A
            // limit of 10.5 appends " LMT10.5", with no space before the price.
            if (orderType.isMarketPrice()) {
                if (orderType.isStopPrice()) {
                    buffer.append(" STOP").append(stopPrice);
                }
            } else {
                if (orderType.isLimitPrice()) {
                    buffer.append(" LMT").append(limitPrice);
                }

                if (orderType.isStopPrice()) {
                    buffer.append(" STOP").append(stopPrice);
                }
            }
        } else {
            // Shown only while orderType is still null, which lasts until getOrderType or copyTo
            // fills in MARKET.
            buffer.append(" @").append(OrderTypeEnum.LIMIT).append("/").append(
                    OrderTypeEnum.MARKET);
        }

        // add the destination/broker strategy and the account
        StringBuffer info = new StringBuffer();

        // first check the destination
        if (destination != null && destination.length() > 0) {
            info.append("Dest: ").append(destination);

            // The broker strategy is shown only after a destination; a strategy without a
            // destination is omitted.
            if (brokerStrategy != null && brokerStrategy.length() > 0) {
                info.append("-").append(brokerStrategy);
            }
        }

        // now check the name or number
        if (accountName != null && accountName.length() > 0) {
            // The account name takes precedence over the number. The number is shown only when
            // positive, so account 0 prints nothing. Destination "D", strategy "S" and account
            // number 42 give " [Dest: D-S, Acct: 42]".
            if (info.length() > 0) {
                info.append(", ");
            }

            info.append("Acct: " + accountName);
        } else if (accountNumber > 0) {
            if (info.length() > 0) {
                info.append(", ");
            }

            info.append("Acct: " + accountNumber);
        }

        // Brackets appear only when a destination or account was added.
        if (info.length() > 0) {
            buffer.append(" [").append(info).append("]");
        }

        return buffer.toString();
    }
}
