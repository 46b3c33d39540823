package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class keeps an order price value for the Basket.
 *
 */
public class OrderPriceOEBAD extends StringOEBAD {
	/**
	 * The Market indicator string
	 */
	public static final String MKT = "MKT";

    /**
     * A special double number used as a 'price' to represent a MKT order.
     */
    public static final double MKT_PRICE_INDICATOR = Double.MAX_VALUE;

    /**
     * Static (overridden) order price, or null when the price is MKT or comes from the pricing formula.
     */
    private Double priceStatic = null;

    /**
     * Order type override: 0 for MKT, 1 for a static (LMT) price.
     * If the pricing formula is used, orderTypeOverride is null.
     */
    private Integer orderTypeOverride = null;

    /**
     * Order type of the parent BasketEntry, used to decide whether it has to be updated
     * when the override changes.
     */
    private String orderType = null;

    /**
     * Lock object used for synchronizing access to the orderPrice variable.
     */
    private OrderPriceLock orderPriceLock = new OrderPriceLock();

    // OEBasketAttributeData support
    //************************************

	public OrderPriceOEBAD() {
		this(BasketConstants.ORDER_PRICING);
	}

	public OrderPriceOEBAD(OEBasketAttributeDataID id) {
		super(id);
	}

    /**
     * A fresh lock keeps the copy's freeze flag and cached price independent of the original.
     */
    public Object clone() {
        OrderPriceOEBAD copy = (OrderPriceOEBAD) super.clone();

        // need to clone lock
        copy.orderPriceLock = (OrderPriceLock) orderPriceLock.clone();

        return copy;
    }

    // order price methods
    //************************************
    public boolean isUsingPricingFormula() {
        // Formula mode holds exactly when neither override is set. clear() returns to it.
        return ((priceStatic == null) && (orderTypeOverride == null));
    }

    /**
     * orderType is forgotten too, so later overrides do not change the BasketEntry's order type
     * until setOrderType(String) is called again.
     */
    public void clear() {
        priceStatic = null;
        orderTypeOverride = null;
        orderPriceLock.setOrderPrice(null);
        orderType = null;

        super.setValue("");
    }

    public boolean isStaticPrice() {
        return (priceStatic != null);
    }

    public Double getStaticPrice() {
        return priceStatic;
    }

    /**
     * Makes this an LMT override and updates the cached price at once. The entry's order type is
     * pushed to 1 only when leaving a non-LMT state and the known orderType is not already LMT.
     * Repeated price changes never touch the entry.
     */
    public void setStaticPrice(double price) {
        priceStatic = price;
        orderPriceLock.setOrderPrice(price);

        Integer prevOrderType = orderTypeOverride;
        orderTypeOverride = 1;

        // try to update orderType in its BasketEntry
        if ((prevOrderType == null) || (prevOrderType.intValue() != 1)) {
            if ((orderType != null) && !NBasketEntryUtil.isLMTOrderType(orderType)) {
                setOrderType(1);
            }
        }
    }

    public boolean isMarketOverride() {
        return ((orderTypeOverride != null) && (orderTypeOverride.intValue() == 0));
    }

    /**
     * Stores Double.MAX_VALUE, the same MKT marker that getOrderPrice and the display code test
     * for.
     */
    public void setMarketOverride() {
        priceStatic = null;
        orderPriceLock.setOrderPrice(Double.MAX_VALUE);

        Integer prevOrderType = orderTypeOverride;
        orderTypeOverride = 0;

        // try to update orderType in its BasketEntry
        if ((prevOrderType == null) || (prevOrderType.intValue() != 0)) {
            if ((orderType != null) && !NBasketEntryUtil.isMKTOrderType(orderType)) {
                setOrderType(0);
            }
        }
    }

    /**
     * Only records the entry's current type. Nothing is pushed to the entry from here.
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    private void setOrderType(int orderType) {
        NBasketEntryUtil.setOrderType(getParentBasketEntry(), orderType);
    }

    /**
     * @return the current Order Price for the Basket.  The OP is calculated using the OP Formula,
     * unless OP is overriden with Mrkt order type or an override number.
     * Returns null if orderPrice can't be calculated at this moment.
     */
    public Double getOrderPrice() {
        // Every call writes its result into the lock, null included. No parent entry, no formula
        // attribute, or no pricing data for the side all yield null. While frozen, the value
        // returned is the one cached before the freeze, not the one just computed.
        Double price = null;

        BasketEntry entry = getParentBasketEntry();
        if (entry != null) {
            if (isMarketOverride()) {
                // MKT -> MAX_DOUBLE as the fake price
                price = Double.MAX_VALUE;
            }
            else {
                if (isStaticPrice()) {
                    price = priceStatic.doubleValue();
                }
                else {
                    // default pricing formula
                    PricingFormulaOEBAD formulaAttr = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
                    if (formulaAttr != null) {
                        // get formula for a buy/sell side of this BasketEntry
                        PricingFormulaOEBAD.PricingData pricing = formulaAttr.getPricingDataForEntrySide();
                        if (pricing != null) {
                            // calculate
                            price = NBasketEntryUtil.calculatePriceValue(entry, pricing);
                        }
                    }
                }
            }
        }

        orderPriceLock.setOrderPrice(price);
        return orderPriceLock.getOrderPrice();
    }

    /**
     * Returns pricing formula default price part only.
     * Returns empty string if orderPrice through the formula can't be calculated at this moment.
     */
    public String getFormulaDefaultOrderPriceStr() {
        String display = null;

        Double price = null;
        BasketEntry entry = getParentBasketEntry();
        if (entry != null) {
            PricingFormulaOEBAD formulaAttr = (PricingFormulaOEBAD) entry.getAttribute(BasketConstants.PRICING_FORMULA);
            if (formulaAttr != null) {
                // get formula for a buy/sell side of this BasketEntry
                PricingFormulaOEBAD.PricingData pricing = formulaAttr.getPricingDataForEntrySide();
                if (pricing != null) {
                    // calculate
                    price = NBasketEntryUtil.calculatePriceValue(entry, pricing);
                }
            }
        }

        if (price != null) {
            // MKT -> MAX_DOUBLE as the fake price
            if (price == Double.MAX_VALUE) {
                display = MKT;
            }
            else {
                // format with symbol price bases
                display = formatPriceForDisplay(price);
            }
        }

        if (display == null) {
            display = "";
        }

        return display;
    }

    /**
     * @see com.rentazo.fa.data.oe.basket.StringOEBAD#getDisplayString()
     *
     * Returns the Formatted string for this Order Price for the Basket.  The OP is calculated using the OP Formula,
     * unless OP is overriden with Mrkt order type or an override number.
     * Returns "" if orderPrice can't be calculated at this moment.
     */
    public String getDisplayString() {
        String display = null;

        Double price = getOrderPrice();
        if (price != null) {
            // MKT -> MAX_DOUBLE as the fake price
            if (price == Double.MAX_VALUE) {
                display = MKT;
            }
            else {
                // format with symbol price bases
                display = formatPriceForDisplay(price);
            }
        }

        if (display == null) {
            display = "";
        }

        return display;
    }

	public String toString() {
        return getDisplayString();
	}

    /**
     * Loads the order price from a saved layout value: MKT, a US-formatted price,
     * or empty for the pricing formula.
     */
    public void setLayoutValue(String value) {
        // Clearing first means an empty or unparseable value leaves formula mode, not the previous
        // override.
        clear();

        if ((value != null) && (value.length() > 0)) {
            if (MKT.equalsIgnoreCase(value)) {
                setMarketOverride();
            }
            else {
                Double price = parsePriceForLoadLayout(value);
                if (price != null) {
                    // static
                    setStaticPrice(price.doubleValue());
                }
            }
        }
    }

    /**
     * The inverse of setLayoutValue: MKT, a US-formatted static price, or "" for formula mode.
     */
    public String getLayoutString() {
        String save = null;

        if (isMarketOverride()) {
            save = MKT;
        }
        else {
            if (isStaticPrice()) {
                // save in US format
                save = formatPriceForSaveLayout(priceStatic);
            }
            else {
                save = "";
            }
        }

        return save;
    }

	/**
	 * Overloads are chosen at compile time, so a call whose argument is typed as String lands here
	 * and changes nothing.
	 */
	public void setValue(String value) {
        // do nothing for this object
        // value has to be set through setValue(Object)
	}

	/**
	 * Null or blank clears the price. "MKT" or "M" in any case sets a market override. Other text
	 * is parsed with the symbol's price bases, then as US format. If both fail, the message is
	 * logged and the previous state is kept.
	 */
	public void setValue(Object value) {
        if (value == null) {
            clear();
        }
        else {
            if (value instanceof Number) {
                double price = ((Number) value).doubleValue();
                setStaticPrice(price);   // set static
            }
            else if (value instanceof String) {
                String str = (String) value;
                str = str.trim();

                if (str.length() == 0) {
                    clear();
                }
                else {
                    // check for MKT
                    if (MKT.equalsIgnoreCase(str) || "M".equalsIgnoreCase(str)) {
                        setMarketOverride();
                    }
                    else {
                        try {
                            // check for symData-formatted price

                            UniversalNumberFormat format = new UniversalNumberFormat();
                            SymbolData sd = getSymbolDataBlocking();
                            if (sd != null) {
                                format.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                            }

                            // A null result changes nothing and skips the US fallback.
                            Number priceObj = format.parse(str);
                            if (priceObj != null) {
                                setStaticPrice(priceObj.doubleValue());        // set static
                            }
                        }
                        catch (Exception ex) {
                            try {
                                // check for US standard value
                                double price = USNumberFormatUtil.parseDouble(str);
                                setStaticPrice(price);        // set static
                            }
                            catch (Exception ex2) {
                                StringOut.println("Unable to load basket row price " + str);
                            }
                        }
                    }
                }
            }
        }
	}

	public Object getValue() {
		return getValueForCellEditor();
	}

	/**
	 * Shows only an override, never the formula price, so formula mode edits as "".
	 */
	public String getValueForCellEditor() {
		String value = null;

        // when there is override, there is override only (no default price part)
        if (isMarketOverride()) {
            value = MKT;
        }
        else {
            if (isStaticPrice()) {
                // value formatted with symbol base
                value = formatPriceForDisplay(priceStatic.doubleValue());
            }
            else {
                value = "";
            }
        }

		return value;
	}

    private String formatPriceForDisplay(double price) {
        String display = null;

        BasketEntry entry = getParentBasketEntry();
        if (entry != null) {
            // Without valid symbol data, the price falls back to 2 to 8 decimals. Without a parent
            // entry the result is "".
            SymbolData sd = getParentBasketEntry().getSymbolDataNoWait();
            if ((sd != null) && sd.isSymbolValid()) {
                // format with symbol-dependent price bases
                display = NumberFormatUtil.roundDoubleToDollarDisplay(price, sd.getServerPriceBase(), sd.getDisplayPriceBase());
            }
            else {
                display = NumberFormatUtil.roundDoubleTo2Min8Max(price);
            }
        }

        if (display == null) {
            display = "";
        }

        return display;
    }

    private String formatPriceForSaveLayout(double price) {
        String display = null;

        try {
            // value formatted in US format
            display = USNumberFormatUtil.toString(price);
        }
        catch (Exception ex) {
            StringOut.printException(ex);
        }

        if (display == null) {
            display = "";
        }

        return display;
    }

    /**
     * US parsing comes first because layouts are saved in US format, the reverse of setValue.
     * Returns null for null, blank or unparseable text.
     */
    private Double parsePriceForLoadLayout(String priceStr) {
        if (priceStr != null) {
            priceStr = priceStr.trim();
        }

        if ((priceStr != null) && (priceStr.length() != 0)) {
            Double price = null;
            try {
                // US standard value parsing first
                price = USNumberFormatUtil.parseDouble(priceStr);
            }
            catch (Exception ex2) {
                try {
                    // try to load price saved with symbol-specific price formatting
                    UniversalNumberFormat format = new UniversalNumberFormat();
                    SymbolData sd = getSymbolDataBlocking();
                    if (sd != null) {
                        format.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    }

                    Number number = format.parse(priceStr);

                    if (number != null) {
                        price = number.doubleValue();
                    }
                }
                catch (Exception ex) {
                    StringOut.println("Unable to parse basket row price " + priceStr);
                }
            }

            return price;
        }

        return null;
    }

    //*********************** freeze-unfreeze support

    public void freezeOrderPriceUpdates() {
        // get current value and freeze content (start returning lock's lastPriceBeforeFreeze prev state)
        getOrderPrice();
        // Refreshing first makes the frozen value the price as of this moment. Otherwise it would
        // be whatever was last cached.
        orderPriceLock.freezeOrderPriceUpdates();
    }

    /**
     * The refresh after unfreezing recalculates the price and brings lastPriceBeforeFreeze back in
     * step with orderPrice.
     */
    public void unfreezeOrderPriceUpdates() {
        // unfreeze content (start returning lock's orderPrice)
        orderPriceLock.unfreezeOrderPriceUpdates();
        // get current value
        getOrderPrice();
    }

    //*********************** Clone-compatible locking utility

    private static final class OrderPriceLock implements Cloneable {
        // actual order price
        private Double orderPrice = null;

        // value of orderPrice used for output while freezing order price changes
        private Double lastPriceBeforeFreeze = null;

        // boolean to indicate if we currently shouldn't be changing lastPriceBeforeFreeze
        private AtomicBoolean freezePriceUpdates = new AtomicBoolean(false);

        /**
         * While frozen, setOrderPrice still updates orderPrice, so unfreezing exposes the latest
         * value.
         */
        public synchronized Double getOrderPrice() {
            if (isFreezePriceUpdates()) {
                return lastPriceBeforeFreeze;
            }

            return orderPrice;
        }

        public synchronized void setOrderPrice(Double orderPrice) {
            this.orderPrice = orderPrice;
            if (!isFreezePriceUpdates()) {
                lastPriceBeforeFreeze = orderPrice;
            }
        }

        private boolean isFreezePriceUpdates() {
            return freezePriceUpdates.get();
        }

        public void freezeOrderPriceUpdates() {
            freezePriceUpdates.set(true);
        }

        public void unfreezeOrderPriceUpdates() {
            freezePriceUpdates.set(false);
        }

        /**
         * Double fields are immutable and can be shared. The flag needs its own AtomicBoolean,
         * otherwise freezing one copy would freeze both. The class is Cloneable, so the catch is
         * not reached.
         */
        public Object clone() {
            OrderPriceLock copy = null;

            try {
                copy = (OrderPriceLock) super.clone();

                // clone status variable
                copy.freezePriceUpdates = new AtomicBoolean(freezePriceUpdates.get());
            }
            catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }

            return copy;
        }
    }

    //******************* COMPARABLE ************************************************

    /**
     * @return a negative integer, zero, or a positive integer as this object
     * reference is less than, equal to, or greater than the specified object.
     *
     * Doesn't fail on calculation errors; values are compared without exceptions.
     */
    public int compareTo(Object o) {
        // Null or any other type ranks above this object.
        if (o == null) {
          return -1;
        }

        if (!(o instanceof OrderPriceOEBAD)) {
          return -1;
        }

        OrderPriceOEBAD other = (OrderPriceOEBAD) o;

        // getDisplayString recalculates and caches each side's price, so the lock values read
        // below reflect this call unless a side is frozen.
        String thisStr = getDisplayString();
        String thatStr = other.getDisplayString();

        if (thisStr == null) {
            if (thatStr == null) {
                return 0;
            }
            return -1;
        }
        if (thatStr == null) {
            return 1;
        }

        // Equal text ranks as equal even when the cached doubles differ beyond the displayed
        // precision.
        if (thisStr.equalsIgnoreCase(thatStr)) {
            return 0;
        }

        // Market means largest price
        if (thisStr.equalsIgnoreCase(MKT)) {
            return 1;
        }

        if (thatStr.equalsIgnoreCase(MKT)) {
            return -1;
        }

        // compare as doubles
        Double price1 = orderPriceLock.getOrderPrice();
        Double price2 = other.orderPriceLock.getOrderPrice();

        // fail-safe
        if (price1 == null) {
            if (price2 == null) {
                return 0;
            }
            return -1;
        }
        if (price2 == null) {
            return 1;
        }

        if (price1.doubleValue() < price2.doubleValue()) {
            return -1;
        }

        if (price1.doubleValue() > price2.doubleValue()) {
            return 1;
        }

        return 0;
    }
}
