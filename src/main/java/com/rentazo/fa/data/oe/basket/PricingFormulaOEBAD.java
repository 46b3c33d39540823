package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldTradeType;

/**
 * The pricing formula of a new-basket row: one formula for buy orders and one for sell orders.
 * Each names a price type (LAST, BID, ASK, MID, MKT or LMT), an operator and an offset, and the
 * order price is worked out from the formula of the row's side.
 * <p/>
 * Stored form: "BUY|type|operator|offset~SELL|type|operator|offset", for example
 * "BUY|BID|+|0.01~SELL|ASK|-|0.01". The offset is written in US number format.
 */
public class PricingFormulaOEBAD extends StringOEBAD {
    public static final String BUY_PREFIX = "BUY";
    public static final String SELL_PREFIX = "SELL";
    public static final String SIDE_SEPARATOR = "~";
    public static final String PART_SEPARATOR = "|";
    public static final String DEFAULT_PRICE_TYPE = "LAST";
    public static final String DEFAULT_OPERATOR = "+";
    public static final String DEFAULT_FORMULA = BUY_PREFIX + "|" + DEFAULT_PRICE_TYPE + "|" + DEFAULT_OPERATOR + "|0" + SIDE_SEPARATOR
            + SELL_PREFIX + "|" + DEFAULT_PRICE_TYPE + "|" + DEFAULT_OPERATOR + "|0";

    protected PricingData buyPricingData = new PricingData(false, DEFAULT_PRICE_TYPE, DEFAULT_OPERATOR, 0.0);
    protected PricingData sellPricingData = new PricingData(true, DEFAULT_PRICE_TYPE, DEFAULT_OPERATOR, 0.0);

    public PricingFormulaOEBAD() {
        this(BasketConstants.PRICING_FORMULA);
    }

    public PricingFormulaOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
        value = toFormulaString();
    }

    /**
     * One side of a formula.
     */
    public static class PricingData {
        private final boolean sell;
        private final String priceType;
        private final String operator;
        private final double offset;

        public PricingData(boolean sell, String priceType, String operator, double offset) {
            this.sell = sell;
            this.priceType = priceType;
            this.operator = operator;
            this.offset = offset;
        }

        public boolean isSell() {
            return sell;
        }

        public String getPriceType() {
            return priceType;
        }

        public String getOperator() {
            return operator;
        }

        public double getOffset() {
            return offset;
        }

        /**
         * LAST with no offset.
         */
        public boolean isDefault() {
            return DEFAULT_PRICE_TYPE.equals(priceType) && (offset == 0.0);
        }

        public boolean isMarket() {
            return "MKT".equals(priceType);
        }

        /**
         * "type|operator|offset", the side's part of the stored form without its prefix.
         */
        public String getFormula() {
            return priceType + PART_SEPARATOR + operator + PART_SEPARATOR + USNumberFormatUtil.toString(offset);
        }

        /**
         * For example "BID + 0.01", or just "BID" without an offset.
         */
        public String getDisplayString() {
            String display = priceType;
            if ((offset != 0.0) && !isMarket()) {
                display = priceType + " " + operator + " " + USNumberFormatUtil.toString(offset);
            }
            return display;
        }
    }

    public PricingData getBuyPricingData() {
        return buyPricingData;
    }

    public PricingData getSellPricingData() {
        return sellPricingData;
    }

    public String getBuyFormula() {
        return buyPricingData.getFormula();
    }

    public String getSellFormula() {
        return sellPricingData.getFormula();
    }

    /**
     * The sell formula for a row on a sell side, otherwise the buy formula.
     */
    public PricingData getPricingDataForEntrySide() {
        PricingData pricingData = buyPricingData;
        BasketEntry entry = getParentBasketEntry();
        if ((entry != null) && OEFieldTradeType.isSellType(entry.getBasketOrderSideOE())) {
            pricingData = sellPricingData;
        }
        return pricingData;
    }

    public boolean isUsingDefaultFormula() {
        return buyPricingData.isDefault() && sellPricingData.isDefault();
    }

    /**
     * False when the row's order price is overridden by a market or static price, so the formula
     * is not what prices the order.
     */
    public boolean isUsingPricingFormula() {
        boolean usingFormula = true;
        OEBasketAttributeData orderPrice = findSiblingAttribute(BasketConstants.ORDER_PRICING);
        if (orderPrice instanceof OrderPriceOEBAD) {
            usingFormula = ((OrderPriceOEBAD) orderPrice).isUsingPricingFormula();
        }
        return usingFormula;
    }

    /**
     * Reads the stored form. Either side may be missing or written without its prefix; a missing
     * side keeps LAST with no offset, and an unreadable offset counts as 0. Empty text restores
     * the default formula.
     */
    @Override
    public void setValue(String formula) {
        PricingData buy = new PricingData(false, DEFAULT_PRICE_TYPE, DEFAULT_OPERATOR, 0.0);
        PricingData sell = new PricingData(true, DEFAULT_PRICE_TYPE, DEFAULT_OPERATOR, 0.0);
        if ((formula != null) && (formula.trim().length() > 0)) {
            String[] sides = formula.trim().split(SIDE_SEPARATOR);
            for (int i = 0; i < sides.length; i++) {
                String side = sides[i].trim();
                boolean isSell = (i == 1);
                if (side.toUpperCase().startsWith(SELL_PREFIX + PART_SEPARATOR)) {
                    isSell = true;
                    side = side.substring(SELL_PREFIX.length() + 1);
                } else if (side.toUpperCase().startsWith(BUY_PREFIX + PART_SEPARATOR)) {
                    isSell = false;
                    side = side.substring(BUY_PREFIX.length() + 1);
                }
                PricingData data = parsePricingData(isSell, side);
                if (isSell) {
                    sell = data;
                } else {
                    buy = data;
                }
            }
        }
        buyPricingData = buy;
        sellPricingData = sell;
        value = toFormulaString();
    }

    private static PricingData parsePricingData(boolean isSell, String formula) {
        String[] parts = formula.split("\\" + PART_SEPARATOR);
        String priceType = DEFAULT_PRICE_TYPE;
        String operator = DEFAULT_OPERATOR;
        double offset = 0.0;
        if ((parts.length > 0) && (parts[0].trim().length() > 0)) {
            priceType = parts[0].trim().toUpperCase();
        }
        if ((parts.length > 1) && (parts[1].trim().length() > 0)) {
            operator = parts[1].trim();
        }
        if (parts.length > 2) {
            try {
                offset = USNumberFormatUtil.parseDouble(parts[2].trim());
            } catch (NumberFormatException e) {
                offset = 0.0;
            }
        }
        return new PricingData(isSell, priceType, operator, offset);
    }

    protected String toFormulaString() {
        return BUY_PREFIX + PART_SEPARATOR + buyPricingData.getFormula() + SIDE_SEPARATOR + SELL_PREFIX + PART_SEPARATOR
                + sellPricingData.getFormula();
    }

    @Override
    public String getLayoutString() {
        return toFormulaString();
    }

    @Override
    public Object getValue() {
        return toFormulaString();
    }

    /**
     * The formula of the row's side, for example "BID + 0.01".
     */
    @Override
    public String getDisplayString() {
        return getPricingDataForEntrySide().getDisplayString();
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
