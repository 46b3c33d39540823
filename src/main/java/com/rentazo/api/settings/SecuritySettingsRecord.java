/*
 * An immutable snapshot of one user's order entry verification settings, filled through the nested
 * Builder. The private constructor makes Builder the only way to create a record. A field that is
 * never set keeps the Java default for its type: false, 0, 0.0 or null.
 */
package com.rentazo.api.settings;

/**
 * The order entry verification settings of one user, as the user's order entry defaults keep
 * them. Built with Builder; a setting that is not stored keeps the builder's default.
 */
public class SecuritySettingsRecord {
    /**
     * Every field is final and assigned once in the constructor, so each reader sees the values
     * build copied in.
     */
    private final String userId;
    private final String domain;
    private final boolean orderVerify;
    private final boolean outboundPriceVerify;
    private final double priceValue;
    private final boolean sizeVerifyStocks;
    private final int sizeValue;
    private final boolean verifyOddLotValue;
    private final boolean verifyOtherUsersOrders;
    private final boolean duplicateOrder;
    private final boolean verifyStockAmount;
    /**
     * Kept as the raw string; this class does not parse the pairs or check their form.
     */
    private final String currencyAmount;

    /**
     * Reads each builder field once, at build time. A field added to the record also needs a line
     * here, or it stays at its default.
     */
    private SecuritySettingsRecord(Builder builder) {
        this.userId = builder.userId;
        this.domain = builder.domain;
        this.orderVerify = builder.orderVerify;
        this.outboundPriceVerify = builder.outboundPriceVerify;
        this.priceValue = builder.priceValue;
        this.sizeVerifyStocks = builder.sizeVerifyStocks;
        this.sizeValue = builder.sizeValue;
        this.verifyOddLotValue = builder.verifyOddLotValue;
        this.verifyOtherUsersOrders = builder.verifyOtherUsersOrders;
        this.duplicateOrder = builder.duplicateOrder;
        this.verifyStockAmount = builder.verifyStockAmount;
        this.currencyAmount = builder.currencyAmount;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isOrderVerify() {
        return orderVerify;
    }

    public boolean isOutboundPriceVerify() {
        return outboundPriceVerify;
    }

    /**
     * Returns the percentage a price may differ before it must be verified.
     */
    public double getPriceValue() {
        return priceValue;
    }

    public boolean isSizeVerifyStocks() {
        return sizeVerifyStocks;
    }

    /**
     * Returns the size above which an order must be verified.
     */
    public int getSizeValue() {
        return sizeValue;
    }

    public boolean isVerifyOddLotValue() {
        return verifyOddLotValue;
    }

    public boolean isVerifyOtherUsersOrders() {
        return verifyOtherUsersOrders;
    }

    public boolean isDuplicateOrder() {
        return duplicateOrder;
    }

    public boolean isVerifyStockAmount() {
        return verifyStockAmount;
    }

    /**
     * Returns the currency limits as "currency:amount" pairs separated by ';', for example
     * "USD:100;EUR:50", or null when none are stored.
     */
    public String getCurrencyAmount() {
        return currencyAmount;
    }

    /**
     * Each setter returns the builder so calls can chain, for example new
     * Builder().userId(id).sizeValue(500).build(). Setting a value twice keeps the last one.
     */
    public static class Builder {
        private String userId;
        private String domain;
        /**
         * Flags that are not set start false, so a verification that is not stored is off in the
         * built record.
         */
        private boolean orderVerify;
        private boolean outboundPriceVerify;
        /**
         * priceValue and sizeValue are 0.0 and 0 until they are set.
         */
        private double priceValue;
        private boolean sizeVerifyStocks;
        private int sizeValue;
        private boolean verifyOddLotValue;
        private boolean verifyOtherUsersOrders;
        private boolean duplicateOrder;
        private boolean verifyStockAmount;
        /**
         * Stays null unless set, which is how a record reports that no currency limits are stored.
         */
        private String currencyAmount;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder orderVerify(boolean orderVerify) {
            this.orderVerify = orderVerify;
            return this;
        }

        public Builder outboundPriceVerify(boolean outboundPriceVerify) {
            this.outboundPriceVerify = outboundPriceVerify;
            return this;
        }

        /**
         * No range check; a negative or very large percentage is stored as given.
         */
        public Builder priceValue(double priceValue) {
            this.priceValue = priceValue;
            return this;
        }

        public Builder sizeVerifyStocks(boolean sizeVerifyStocks) {
            this.sizeVerifyStocks = sizeVerifyStocks;
            return this;
        }

        public Builder sizeValue(int sizeValue) {
            this.sizeValue = sizeValue;
            return this;
        }

        public Builder verifyOddLotValue(boolean verifyOddLotValue) {
            this.verifyOddLotValue = verifyOddLotValue;
            return this;
        }

        public Builder verifyOtherUsersOrders(boolean verifyOtherUsersOrders) {
            this.verifyOtherUsersOrders = verifyOtherUsersOrders;
            return this;
        }

        public Builder duplicateOrder(boolean duplicateOrder) {
            this.duplicateOrder = duplicateOrder;
            return this;
        }

        public Builder verifyStockAmount(boolean verifyStockAmount) {
            this.verifyStockAmount = verifyStockAmount;
            return this;
        }

        public Builder currencyAmount(String currencyAmount) {
            this.currencyAmount = currencyAmount;
            return this;
        }

        /**
         * Copies the builder's current values into a new record. Calling it again after more
         * setters gives a second record and leaves the first unchanged.
         */
        public SecuritySettingsRecord build() {
            return new SecuritySettingsRecord(this);
        }
    }
}
