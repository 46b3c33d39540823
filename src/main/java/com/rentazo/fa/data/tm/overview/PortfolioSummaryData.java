/*
 * Holds one portfolio's summary figures (quantities, counts, costs, market values, average prices
 * and percentages) and publishes their changes as java.beans property events. The nested Builder
 * collects starting values, and build() hands itself to the private constructor, which copies them
 * once. After that the name, id and unassigned flag stay fixed, and every other value changes
 * through a setter that saves the old value, assigns the new one and then fires a named event.
 * updateValuesFromMessage walks every PortfolioSummaryField constant, looks its id up in an
 * OrderMessage and routes each field it finds through setValue to those setters. getData reads
 * values back by numeric message id, and the static getFormattedValue turns such a value into
 * display text.
 */
package com.rentazo.fa.data.tm.overview;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.format.ConfigureDecimalFormat;
import com.rentazo.fa.data.tm.format.NoDecimalFormat;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.NumberFormat;

public class PortfolioSummaryData implements Comparable<PortfolioSummaryData> {

    /**
     * Shared by every instance and by any caller, because it is static; the static block below
     * configures it before any instance can use it.
     */
    public static final StrictRoundDecimalFormat strictDecimalFormat = new StrictRoundDecimalFormat();

    /**
     * Like the other public static formatters, one object serves every summary, so changing its
     * settings changes output everywhere it is used.
     */
    public static final NoDecimalFormat noDecimalFormat = new NoDecimalFormat();
    public static final ConfigureDecimalFormat configureDecimalFormat = new ConfigureDecimalFormat();

    static {
        // The maximum is set before the minimum. With a maximum of four and a minimum of two,
        // numbers show at least two and at most four fraction digits.
        strictDecimalFormat.setMaximumFractionDigits(4);
        strictDecimalFormat.setMinimumFractionDigits(2);
    }

    /**
     * Gathers the starting values for a new summary. Only the three identity values are required,
     * through the constructor; every other field keeps its Java default of zero, or null for the
     * strings, unless its chained setter is called.
     */
    public static class Builder {
        /**
         * These three are final here and in the built object, so one builder always produces
         * summaries for the same portfolio identity.
         */
        private final String portfolioName;
        private final String portfolioId;
        private final boolean isUnassigned;

        private int portfolioTargetCount;
        private int unassignedTargetCount;

        /**
         * The builder stores percentages exactly as given. setPercentAdv and setPercentErv divide
         * their input by 100 and round it, so a value passed here and the same value passed to
         * those setters end up stored differently.
         */
        private double percentAdv;
        private double percentErv;

        private int buyQty;
        private int buycoverQty;
        private int shortQty;
        private int sellQty;
        private int heldQty;
        private int numOrders;
        private int numPending;
        private int sharesPending;
        private double percentComplete;

        private String account;
        private String userName;
        private int assignedQty;

        private double price;
        private double cost;
        private double leavesCost;
        private double workingCost;
        private double projectedCost;
        private double buyCost;
        private double buycoverCost;
        private double sellCost;
        private double shortCost;

        private double marketValue;
        private double buyMarketValue;
        private double buycoverMarketValue;
        private double shortMarketValue;

        private int sharesTraded;
        private double buyAvgPrice;
        private double buycoverAvgPrice;
        private double sellAvgPrice;
        private double shortAvgPrice;

        private int exposed;
        private int shares;
        private int sharesLeaves;

        /**
         * A null portfolioName is accepted here; the summary's constructor replaces it, so the
         * name is never null after build().
         */
        public Builder(String portfolioName, String portfolioId, boolean isUnassigned) {
            this.portfolioName = portfolioName;
            this.portfolioId = portfolioId;
            this.isUnassigned = isUnassigned;
        }

        /**
         * Each builder setter only records the value and returns this for chaining. No events are
         * fired, because no summary or listener exists yet.
         */
        public Builder portfolioTargetCount(int count) {
            portfolioTargetCount = count;
            return this;
        }

        public Builder unassignedTargetCount(int count) {
            unassignedTargetCount = count;
            return this;
        }

        public Builder percentAdv(double percentAdv) {
            this.percentAdv = percentAdv;
            return this;
        }

        public Builder percentErv(double percentErv) {
            this.percentErv = percentErv;
            return this;
        }

        public Builder buyQty(int buyQty) {
            this.buyQty = buyQty;
            return this;
        }

        public Builder buycoverQty(int buycoverQty) {
            this.buycoverQty = buycoverQty;
            return this;
        }

        public Builder shortQty(int shortQty) {
            this.shortQty = shortQty;
            return this;
        }

        public Builder sellQty(int sellQty) {
            this.sellQty = sellQty;
            return this;
        }

        public Builder heldQty(int heldQty) {
            this.heldQty = heldQty;
            return this;
        }

        public Builder numOrders(int numOrders) {
            this.numOrders = numOrders;
            return this;
        }

        public Builder numPending(int numPending) {
            this.numPending = numPending;
            return this;
        }

        public Builder sharesPending(int sharesPending) {
            this.sharesPending = sharesPending;
            return this;
        }

        public Builder percentComplete(double percentComplete) {
            this.percentComplete = percentComplete;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder assignedQty(int assignedQty) {
            this.assignedQty = assignedQty;
            return this;
        }

        public Builder price(double price) {
            this.price = price;
            return this;
        }

        public Builder cost(double cost) {
            this.cost = cost;
            return this;
        }

        public Builder leavesCost(double leavesCost) {
            this.leavesCost = leavesCost;
            return this;
        }

        public Builder workingCost(double workingCost) {
            this.workingCost = workingCost;
            return this;
        }

        public Builder projectedCost(double projectedCost) {
            this.projectedCost = projectedCost;
            return this;
        }

        public Builder buyCost(double buyCost) {
            this.buyCost = buyCost;
            return this;
        }

        public Builder buycoverCost(double buycoverCost) {
            this.buycoverCost = buycoverCost;
            return this;
        }

        public Builder sellCost(double sellCost) {
            this.sellCost = sellCost;
            return this;
        }

        public Builder shortCost(double shortCost) {
            this.shortCost = shortCost;
            return this;
        }

        public Builder marketValue(double marketValue) {
            this.marketValue = marketValue;
            return this;
        }

        public Builder buyMarketValue(double buyMarketValue) {
            this.buyMarketValue = buyMarketValue;
            return this;
        }

        public Builder buycoverMarketValue(double buycoverMarketValue) {
            this.buycoverMarketValue = buycoverMarketValue;
            return this;
        }

        public Builder shortMarketValue(double shortMarketValue) {
            this.shortMarketValue = shortMarketValue;
            return this;
        }

        public Builder sharesTraded(int sharesTraded) {
            this.sharesTraded = sharesTraded;
            return this;
        }

        public Builder buyAvgPrice(double buyAvgPrice) {
            this.buyAvgPrice = buyAvgPrice;
            return this;
        }

        public Builder buycoverAvgPrice(double buycoverAvgPrice) {
            this.buycoverAvgPrice = buycoverAvgPrice;
            return this;
        }

        public Builder sellAvgPrice(double sellAvgPrice) {
            this.sellAvgPrice = sellAvgPrice;
            return this;
        }

        public Builder shortAvgPrice(double shortAvgPrice) {
            this.shortAvgPrice = shortAvgPrice;
            return this;
        }

        public Builder exposed(int exposed) {
            this.exposed = exposed;
            return this;
        }

        public Builder shares(int shares) {
            this.shares = shares;
            return this;
        }

        public Builder sharesLeaves(int sharesLeaves) {
            this.sharesLeaves = sharesLeaves;
            return this;
        }

        /**
         * Each call builds a new summary from the builder's current values, so a builder can be
         * reused to create several summaries that start with the same figures.
         */
        public PortfolioSummaryData build() {
            return new PortfolioSummaryData(this);
        }
    }

    /**
     * Event source for every setter below. Listeners receive this summary as the event source, and
     * they are called synchronously on the thread that runs the setter.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Property names carried by the fired events; a listener tells which value changed by
     * comparing getPropertyName() with these constants.
     */
    public static final String PORTFOLIO_TARGET_COUNT_CHANGED = "portfolio.target.count.changed";
    public static final String UNASSIGNED_TARGET_COUNT_CHANGED = "unassigned.target.count.changed";
    public static final String PORTFOLIO_NAME_CHANGED = "portfolio.name.changed";

    public static final String BUY_QTY_CHANGED = "buy.qty.changed";
    public static final String BUYCOVER_QTY_CHANGED = "buycover.qty.changed";
    public static final String SHORT_QTY_CHANGED = "short.qty.changed";
    public static final String SELL_QTY_CHANGED = "sell.qty.changed";
    public static final String HELD_QTY_CHANGED = "held.qty.changed";
    public static final String NUM_ORDERS_CHANGED = "num.orders.changed";
    public static final String NUM_PENDING_CHANGED = "num.pending.changed";
    public static final String SHARES_PENDING_CHANGED = "shares.pending.changed";
    public static final String PERCENT_COMPLETE_CHANGED = "percent.complete.changed";

    public static final String ACCOUNT_CHANGED = "account.changed";
    public static final String USER_NAME_CHANGED = "user.name.changed";
    public static final String ASSIGNED_QTY_CHANGED = "assigned.qty.changed";

    public static final String PRICE_CHANGED = "price.changed";
    public static final String COST_CHANGED = "cost.changed";
    public static final String LEAVES_COST_CHANGED = "leaves.cost.changed";
    public static final String WORKING_COST_CHANGED = "working.cost.changed";
    public static final String PROJECTED_COST_CHANGED = "projected.cost.changed";
    public static final String BUY_COST_CHANGED = "buy.cost.changed";
    public static final String BUYCOVER_COST_CHANGED = "buycover.cost.changed";
    public static final String SELL_COST_CHANGED = "sell.cost.changed";
    public static final String SHORT_COST_CHANGED = "short.cost.changed";

    public static final String MKT_VALUE_CHANGED = "mkt.value.changed";
    /**
     * Fired only by setSellMarketValue. Unlike the other market values, this one has no builder
     * field.
     */
    public static final String SELL_MKT_VALUE_CHANGED = "sell.mkt.value.changed";
    public static final String BUY_MKT_VALUE_CHANGED = "buy.mkt.value.changed";
    public static final String BUYCOVER_MKT_VALUE_CHANGED = "buycover.mkt.value.changed";
    public static final String SHORT_MKT_VALUE_CHANGED = "short.mkt.value.changed";

    public static final String SHARES_TRADED_CHANGED = "shares.traded.changed";
    public static final String BUY_AVG_PRICE_CHANGED = "buy.avg.price.changed";
    public static final String BUYCOVER_AVG_PRICE_CHANGED = "buycover.avg.price.changed";
    public static final String SELL_AVG_PRICE_CHANGED = "sell.avg.price.changed";
    public static final String SHORT_AVG_PRICE_CHANGED = "short.avg.price.changed";

    public static final String EXPOSED_CHANGED = "exposed.changed";
    public static final String SHARES_CHANGED = "shares.changed";
    public static final String SHARES_LEAVES_CHANGED = "shares.leaves.changed";

    public static final String PERCENT_ERV_CHANGED = "percent.erv.changed";
    public static final String PERCENT_ADV_CHANGED = "percent.adv.changed";

    /**
     * The name, id and unassigned flag are final and have no setters; they are fixed when the
     * summary is built.
     */
    private final String portfolioName;
    private final String portfolioId;

    /**
     * Chooses which of the two target counts toString reports.
     */
    private final boolean isUnassigned;
    private int portfolioTargetCount;
    private int unassignedTargetCount;

    private double percentAdv;
    private double percentErv;

    private int buyQty;
    private int buycoverQty;
    private int shortQty;
    private int sellQty;
    private int heldQty;
    private int numOrders;
    private int numPending;
    private int sharesPending;
    private double percentComplete;

    private String account;
    private String userName;
    private int assignedQty;

    private double price;
    private double cost;
    private double leavesCost;
    private double workingCost;
    private double projectedCost;
    private double buyCost;
    private double buycoverCost;
    private double sellCost;
    private double shortCost;

    private double marketValue;
    /**
     * Absent from the Builder, so it starts at 0.0 in every new summary and changes only through
     * setSellMarketValue, for example when a message carries dPORTFOLIO_SELL_MARKET_VALUE.
     */
    private double sellMarketValue;
    private double buyMarketValue;
    private double buycoverMarketValue;
    private double shortMarketValue;

    private int sharesTraded;
    private double buyAvgPrice;
    private double buycoverAvgPrice;
    private double sellAvgPrice;
    private double shortAvgPrice;

    private int exposed;
    private int shares;
    private int sharesLeaves;

    /**
     * Copies the builder's fields one by one. sellMarketValue is not copied because the Builder
     * has no such field.
     */
    private PortfolioSummaryData(Builder b) {
        // A placeholder replaces a null name, so getPortfolioName never returns null and compareTo
        // never calls a method on a null name.
        this.portfolioName = b.portfolioName != null ? b.portfolioName : "NO_PORTOFLIO_NAME";
        // The id gets no such default. A null id passes through, and toString then prints it as
        // "null".
        this.portfolioId = b.portfolioId;

        this.isUnassigned = b.isUnassigned;

        this.portfolioTargetCount = b.portfolioTargetCount;
        this.unassignedTargetCount = b.unassignedTargetCount;

        this.percentAdv = b.percentAdv;
        this.percentErv = b.percentErv;

        this.buyQty = b.buyQty;
        this.buycoverQty = b.buycoverQty;
        this.shortQty = b.shortQty;
        this.sellQty = b.sellQty;
        this.heldQty = b.heldQty;
        this.numOrders = b.numOrders;
        this.numPending = b.numPending;
        this.sharesPending = b.sharesPending;
        this.percentComplete = b.percentComplete;

        this.account = b.account;
        this.userName = b.userName;
        this.assignedQty = b.assignedQty;

        this.price = b.price;
        this.cost = b.cost;
        this.leavesCost = b.leavesCost;
        this.workingCost = b.workingCost;
        this.projectedCost = b.projectedCost;
        this.buyCost = b.buyCost;
        this.buycoverCost = b.buycoverCost;
        this.sellCost = b.sellCost;
        this.shortCost = b.shortCost;

        this.marketValue = b.marketValue;
        this.buyMarketValue = b.buyMarketValue;
        this.buycoverMarketValue = b.buycoverMarketValue;
        this.shortMarketValue = b.shortMarketValue;

        this.sharesTraded = b.sharesTraded;
        this.buyAvgPrice = b.buyAvgPrice;
        this.buycoverAvgPrice = b.buycoverAvgPrice;
        this.sellAvgPrice = b.sellAvgPrice;
        this.shortAvgPrice = b.shortAvgPrice;

        this.exposed = b.exposed;
        this.shares = b.shares;
        this.sharesLeaves = b.sharesLeaves;
    }

    /**
     * Detaches every listener, so later setter calls still change values but notify nobody.
     */
    public void dispose() {

        // getPropertyChangeListeners returns an array snapshot, so removing listeners inside this
        // loop does not disturb the iteration.
        PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            support.removePropertyChangeListener(listener);
        }
    }

    /**
     * PropertyChangeSupport ignores a null listener, and it notifies a listener added twice twice
     * for each change.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public boolean isUnassigned() {
        return isUnassigned;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The setters all follow the same order: save the old value, assign, then fire. Because the
     * field is assigned before the event is fired, a listener that calls the getter already sees
     * the new value. PropertyChangeSupport fires nothing when the old and new boxed values are
     * equal, so setting the same price again notifies no one.
     */
    public void setPrice(double price) {
        double oldPrice = this.price;
        this.price = price;
        support.firePropertyChange(PRICE_CHANGED, oldPrice, price);
    }

    /**
     * The int is boxed on return, so getData passes this value on as an Integer.
     */
    public Integer getPortfolioTargetCount() {
        return portfolioTargetCount;
    }

    public void setPortfolioTargetCount(int count) {
        int oldCount = this.portfolioTargetCount;
        this.portfolioTargetCount = count;
        support.firePropertyChange(PORTFOLIO_TARGET_COUNT_CHANGED, oldCount, count);
    }

    public Integer getUnassignedTargetCount() {
        return unassignedTargetCount;
    }

    public void setUnassignedTargetCount(int count) {
        int oldCount = unassignedTargetCount;
        this.unassignedTargetCount = count;
        support.firePropertyChange(UNASSIGNED_TARGET_COUNT_CHANGED, oldCount, count);
    }

    public double getPercentAdv() {
        return percentAdv;
    }

    /**
     * The input is divided by 100 and rounded to four decimal places. For example, 12.3456 becomes
     * 100 × 12.3456 = 1234.56, which rounds to 1235, giving a stored 0.1235. The event carries the
     * stored value, not the input.
     */
    public void setPercentAdv(double percentAdv) {
        double oldPercentAdv = this.percentAdv;
        // Math.round turns NaN into 0, so a NaN input is stored as 0.0 instead of NaN.
        this.percentAdv = Math.round(100 * percentAdv) / 10000.00;
        support.firePropertyChange(PERCENT_ADV_CHANGED, oldPercentAdv, this.percentAdv);
    }

    /**
     * Through the setter, percentErv can never become NaN; a NaN can only arrive through the
     * Builder, which stores its value unscaled. This guard reports such a value as 0.0.
     */
    public double getPercentErv() {
        if (Double.isNaN(this.percentErv))
            return 0.0;
        return this.percentErv;
    }

    public void setPercentErv(double percentErv) {
        double oldPercentErv = this.percentErv;
        // Same scaling and rounding as setPercentAdv: an input of 50 is stored as 0.5.
        this.percentErv = Math.round(100 * percentErv) / 10000.00;
        support.firePropertyChange(PERCENT_ERV_CHANGED, oldPercentErv, this.percentErv);
    }

    public int getBuyQty() {
        return buyQty;
    }

    /**
     * The integer setters box both values. Equal numbers compare equal as Integers, so setting the
     * same quantity twice fires no second event.
     */
    public void setBuyQty(int buyQty) {
        int oldQty = this.buyQty;
        this.buyQty = buyQty;
        support.firePropertyChange(BUY_QTY_CHANGED, oldQty, buyQty);
    }

    public int getBuycoverQty() {
        return buycoverQty;
    }

    public void setBuycoverQty(int buycoverQty) {
        int oldQty = this.buycoverQty;
        this.buycoverQty = buycoverQty;
        support.firePropertyChange(BUYCOVER_QTY_CHANGED, oldQty, buycoverQty);
    }

    public int getShortQty() {
        return shortQty;
    }

    public void setShortQty(int shortQty) {
        int oldQty = this.shortQty;
        this.shortQty = shortQty;
        support.firePropertyChange(SHORT_QTY_CHANGED, oldQty, shortQty);
    }

    public int getSellQty() {
        return sellQty;
    }

    public void setSellQty(int sellQty) {
        int oldQty = this.sellQty;
        this.sellQty = sellQty;
        support.firePropertyChange(SELL_QTY_CHANGED, oldQty, sellQty);
    }

    public int getHeldQty() {
        return heldQty;
    }

    /**
     * setValue calls this from POS_HELD_QTY fields; its event is HELD_QTY_CHANGED.
     */
    public void setHeldQty(int heldQty) {
        int oldQty = this.heldQty;
        this.heldQty = heldQty;
        support.firePropertyChange(HELD_QTY_CHANGED, oldQty, heldQty);
    }

    public int getNumOrders() {
        return numOrders;
    }

    public void setNumOrders(int numOrders) {
        int old = this.numOrders;
        this.numOrders = numOrders;
        support.firePropertyChange(NUM_ORDERS_CHANGED, old, numOrders);
    }

    public int getNumPending() {
        return numPending;
    }

    public void setNumPending(int numPending) {
        int oldNumPending = this.numPending;
        this.numPending = numPending;
        support.firePropertyChange(NUM_PENDING_CHANGED, oldNumPending, numPending);
    }

    public int getSharesPending() {
        return sharesPending;
    }

    public void setSharesPending(int sharesPending) {
        int oldSharesPending = this.sharesPending;
        this.sharesPending = sharesPending;
        support.firePropertyChange(SHARES_PENDING_CHANGED, oldSharesPending, sharesPending);
    }

    public double getPercentComplete() {
        return percentComplete;
    }

    /**
     * The field is a double, but setValue fills it from an integer field, so values that arrive in
     * messages are always whole numbers.
     */
    public void setPercentComplete(double percentComplete) {
        double oldPercentComplete = this.percentComplete;
        this.percentComplete = percentComplete;
        support.firePropertyChange(PERCENT_COMPLETE_CHANGED, oldPercentComplete, percentComplete);
    }

    public int getAssignedQty() {
        return assignedQty;
    }

    /**
     * setValue fills this from iOE_TARGET_ASSIGNED_QUANTITY; the Builder can also set a starting
     * value.
     */
    public void setAssignedQty(int assignedQty) {
        int oldAssignedQty = this.assignedQty;
        this.assignedQty = assignedQty;
        support.firePropertyChange(ASSIGNED_QTY_CHANGED, oldAssignedQty, assignedQty);
    }

    public double getCost() {
        return cost;
    }

    /**
     * Double.equals decides whether an event fires. It treats two NaN values as equal, so setting
     * NaN twice fires once, but it treats 0.0 and -0.0 as different, so switching between them
     * fires an event.
     */
    public void setCost(double cost) {
        double oldCost = this.cost;
        this.cost = cost;
        support.firePropertyChange(COST_CHANGED, oldCost, cost);
    }

    public double getLeavesCost() {
        return leavesCost;
    }

    public void setLeavesCost(double leavesCost) {
        double old = this.leavesCost;
        this.leavesCost = leavesCost;
        support.firePropertyChange(LEAVES_COST_CHANGED, old, leavesCost);
    }

    public double getWorkingCost() {
        return workingCost;
    }

    public void setWorkingCost(double workingCost) {
        double old = this.workingCost;
        this.workingCost = workingCost;
        support.firePropertyChange(WORKING_COST_CHANGED, old, workingCost);
    }

    public double getProjectedCost() {
        return projectedCost;
    }

    public void setProjectedCost(double projectedCost) {
        double old = this.projectedCost;
        this.projectedCost = projectedCost;
        support.firePropertyChange(PROJECTED_COST_CHANGED, old, projectedCost);
    }

    public double getBuyCost() {
        return buyCost;
    }

    public void setBuyCost(double buyCost) {
        double oldBuyCost = this.buyCost;
        this.buyCost = buyCost;
        support.firePropertyChange(BUY_COST_CHANGED, oldBuyCost, buyCost);
    }

    public double getBuycoverCost() {
        return buycoverCost;
    }

    public void setBuycoverCost(double buycoverCost) {
        double oldBuycoverCost = this.buycoverCost;
        this.buycoverCost = buycoverCost;
        support.firePropertyChange(BUYCOVER_COST_CHANGED, oldBuycoverCost, buycoverCost);
    }

    public double getSellCost() {
        return sellCost;
    }

    public void setSellCost(double sellCost) {
        double oldSellCost = this.sellCost;
        this.sellCost = sellCost;
        support.firePropertyChange(SELL_COST_CHANGED, oldSellCost, sellCost);
    }

    public double getShortCost() {
        return shortCost;
    }

    public void setShortCost(double shortCost) {
        double oldShortCost = this.shortCost;
        this.shortCost = shortCost;
        support.firePropertyChange(SHORT_COST_CHANGED, oldShortCost, shortCost);
    }

    public double getMarketValue() {
        return marketValue;
    }

    /**
     * Fires MKT_VALUE_CHANGED; the side-specific market values below each have their own event
     * name.
     */
    public void setMarketValue(double marketValue) {
        double oldMarketValue = this.marketValue;
        this.marketValue = marketValue;
        support.firePropertyChange(MKT_VALUE_CHANGED, oldMarketValue, marketValue);
    }

    public double getSellMarketValue() {
        return sellMarketValue;
    }

    /**
     * The old value starts at 0.0 for every new summary, because the Builder never sets this
     * field.
     */
    public void setSellMarketValue(double sellMarketValue) {
        double old = this.sellMarketValue;
        this.sellMarketValue = sellMarketValue;
        support.firePropertyChange(SELL_MKT_VALUE_CHANGED, old, sellMarketValue);
    }

    public double getBuyMarketValue() {
        return buyMarketValue;
    }

    public void setBuyMarketValue(double buyMarketValue) {
        double old = this.buyMarketValue;
        this.buyMarketValue = buyMarketValue;
        support.firePropertyChange(BUY_MKT_VALUE_CHANGED, old, buyMarketValue);
    }

    public double getBuycoverMarketValue() {
        return buycoverMarketValue;
    }

    public void setBuycoverMarketValue(double buycoverMarketValue) {
        double old = this.buycoverMarketValue;
        this.buycoverMarketValue = buycoverMarketValue;
        support.firePropertyChange(BUYCOVER_MKT_VALUE_CHANGED, old, buycoverMarketValue);
    }

    public double getShortMarketValue() {
        return shortMarketValue;
    }

    public void setShortMarketValue(double shortMarketValue) {
        double old = this.shortMarketValue;
        this.shortMarketValue = shortMarketValue;
        support.firePropertyChange(SHORT_MKT_VALUE_CHANGED, old, shortMarketValue);
    }

    public int getSharesTraded() {
        return sharesTraded;
    }

    /**
     * Fed from iOE_SHARES_TRADE in setValue; getData returns it for id 36.
     */
    public void setSharesTraded(int sharesTraded) {
        int old = this.sharesTraded;
        this.sharesTraded = sharesTraded;
        support.firePropertyChange(SHARES_TRADED_CHANGED, old, sharesTraded);
    }

    public double getBuyAvgPrice() {
        return buyAvgPrice;
    }

    public void setBuyAvgPrice(double buyAvgPrice) {
        double oldAvgPrice = this.buyAvgPrice;
        this.buyAvgPrice = buyAvgPrice;
        support.firePropertyChange(BUY_AVG_PRICE_CHANGED, oldAvgPrice, buyAvgPrice);
    }

    public double getBuycoverAvgPrice() {
        return buycoverAvgPrice;
    }

    public void setBuycoverAvgPrice(double buycoverAvgPrice) {
        double oldAvgPrice = this.buycoverAvgPrice;
        this.buycoverAvgPrice = buycoverAvgPrice;
        support.firePropertyChange(BUYCOVER_AVG_PRICE_CHANGED, oldAvgPrice, buycoverAvgPrice);
    }

    public double getSellAvgPrice() {
        return sellAvgPrice;
    }

    public void setSellAvgPrice(double sellAvgPrice) {
        double old = this.sellAvgPrice;
        this.sellAvgPrice = sellAvgPrice;
        support.firePropertyChange(SELL_AVG_PRICE_CHANGED, old, sellAvgPrice);
    }

    public double getShortAvgPrice() {
        return shortAvgPrice;
    }

    public void setShortAvgPrice(double shortAvgPrice) {
        double old = this.shortAvgPrice;
        this.shortAvgPrice = shortAvgPrice;
        support.firePropertyChange(SHORT_AVG_PRICE_CHANGED, old, shortAvgPrice);
    }

    public int getExposed() {
        return exposed;
    }

    /**
     * Fed from iOE_CALCULATED_EXPOSED in setValue; getData returns it for id 36871.
     */
    public void setExposed(int exposed) {
        int old = this.exposed;
        this.exposed = exposed;
        support.firePropertyChange(EXPOSED_CHANGED, old, exposed);
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        int old = this.shares;
        this.shares = shares;
        support.firePropertyChange(SHARES_CHANGED, old, shares);
    }

    public int getSharesLeaves() {
        return sharesLeaves;
    }

    /**
     * Fed from iOE_SHARES_LEAVES in setValue; getData returns it for id 37.
     */
    public void setSharesLeaves(int sharesLeaves) {
        int old = this.sharesLeaves;
        this.sharesLeaves = sharesLeaves;
        support.firePropertyChange(SHARES_LEAVES_CHANGED, old, sharesLeaves);
    }

    public String getAccount() {
        return account;
    }

    /**
     * PropertyChangeSupport suppresses an event only when both values are non-null and equal. So
     * setting an account that is still null fires an event with null on both sides, and setting
     * the same non-null account again fires nothing.
     */
    public void setAccount(String account) {
        String old = this.account;
        this.account = account;
        support.firePropertyChange(ACCOUNT_CHANGED, old, account);
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Same null rule as setAccount. A name equal to the current one under String.equals fires no
     * event.
     */
    public void setUserName(String userName) {
        String old = this.userName;
        this.userName = userName;
        support.firePropertyChange(USER_NAME_CHANGED, old, userName);
    }

    /**
     * Builds name:id:count:price. For example, a portfolio named Alpha with id P1, not unassigned,
     * a portfolioTargetCount of 5 and a price of 10.5 gives "Alpha:P1:5:10.5".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(portfolioName);
        builder.append(":");
        builder.append(portfolioId);
        builder.append(":");
        // If the summary is unassigned, the unassigned count is shown instead; in the example
        // above, with an unassignedTargetCount of 2, the text becomes "Alpha:P1:2:10.5".
        builder.append(isUnassigned ? unassignedTargetCount : portfolioTargetCount);
        builder.append(":");
        builder.append(price);
        return builder.toString();
    }

    /**
     * Orders summaries by portfolio name only, using String's case-sensitive natural order, so
     * "Beta" sorts before "alpha". Two different portfolios that share a name compare as 0, so a
     * sorted set keeps only one of them.
     */
    @Override
    public int compareTo(PortfolioSummaryData o) {
        return getPortfolioName().compareTo(o.getPortfolioName());
    }

    /**
     * Returns the value held for a numeric message id, boxed as Integer, Double or String
     * depending on the getter, so callers must check the runtime type before casting.
     */
    public Object getData(int msgId) {

        // An id that matches no case returns this empty string instead of null. Only the String
        // getters (user name, account, portfolio id) can return null.
        Object value = "";

        switch (msgId) {

            // Each case reads through the public getter, not the field, so getData(36942) gets
            // getPercentErv's NaN-to-zero handling.
            case 9:
                value = getUserName();
                break;

            case 22:
                value = getShares();
                break;

            case 24:
                value = getAccount();
                break;

            case 36:
                value = getSharesTraded();
                break;

            case 37:
                value = getSharesLeaves();
                break;

            case 61:
                value = getPrice();
                break;

            case 717:
                value = getPortfolioName();
                break;

            case 24639:
                value = getPercentComplete();
                break;

            case 24840:
                value = getShortQty();
                break;

            case 24841:
                value = getSellQty();
                break;

            case 24843:
                value = getSellAvgPrice();
                break;

            case 24844:
                value = getShortAvgPrice();
                break;

            case 36866:
                value = getAssignedQty();
                break;

            case 36871:
                value = getExposed();
                break;

            case 36877:
                value = getSharesPending();
                break;

            case 36930:
                value = getPortfolioId();
                break;

            // Only the portfolio target count is reachable here. No id maps to
            // unassignedTargetCount or to the unassigned flag.
            case 36931:
                value = getPortfolioTargetCount();
                break;

            case 36936:
                value = getNumOrders();
                break;

            case 36937:
                value = getNumPending();
                break;

            case 36938:
                value = getMarketValue();
                break;

            case 36940:
                value = getShortMarketValue();
                break;

            case 36941:
                value = getPercentAdv();
                break;

            case 36942:
                value = getPercentErv();
                break;

            case 36951:
                value = getHeldQty();
                break;

            case 36954:
                value = getSellMarketValue();
                break;

            case 36956:
                value = getLeavesCost();
                break;

            case 36957:
                value = getProjectedCost();
                break;

            case 36959:
                value = getSellCost();
                break;

            case 36960:
                value = getShortCost();
                break;

            case 36961:
                value = getBuyQty();
                break;

            case 36962:
                value = getBuycoverQty();
                break;

            case 36963:
                value = getBuyCost();
                break;

            case 36964:
                value = getBuycoverCost();
                break;

            case 36965:
                value = getBuyAvgPrice();
                break;

            case 36966:
                value = getBuycoverAvgPrice();
                break;

            case 36967:
                value = getBuyMarketValue();
                break;

            case 36968:
                value = getBuycoverMarketValue();
                break;

            case 36974:
                value = getWorkingCost();
                break;

            case 65297:
                value = getCost();
                break;

        }
        // The value is returned unformatted; getFormattedValue turns it into display text.
        return value;
    }

    /**
     * Updates all the information based on the order message passed in
     */
    public void updateValuesFromMessage(OrderMessage message) {
        // Fields are applied in the enum's declaration order, so listeners see one event per
        // changed value, in that order. Each event is fired while later values from the same
        // message are not yet applied.
        PortfolioSummaryField[] fields = PortfolioSummaryField.values();
        for (PortfolioSummaryField fi : fields) {

            // A null result means the message lacks that field; the current value is then kept, so
            // a message updates only the fields it carries.
            OEField field = message.findField(fi.getMsgId());
            if (field != null) {
                // Constants that setValue has no case for, such as szOE_TARGET_PORTFOLIO_NAME and
                // szPORTFOLIO_ID, fall through it unchanged, so a message can never change the
                // fixed identity fields.
                setValue(fi, field);
            }
        }
    }

    /**
     * Converts one message field to the type its setter expects by casting the OEField to its
     * concrete subclass. If the message carries a field of a different subclass under that id, the
     * cast throws ClassCastException, and any fields not yet applied in updateValuesFromMessage
     * are skipped.
     */
    public void setValue(PortfolioSummaryField fi, OEField field) {
        switch (fi) {

            // The raw double goes through setPercentAdv, which divides it by 100 and rounds it, so
            // the message carries percentage points.
            case dPORTFOLIO_PERCENT_ADV:
                setPercentAdv(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_PERCENT_ERV:
                setPercentErv(((OEFieldDouble) field).getDouble());
                break;

            // Integer quantities are read from OEFieldLong through getInteger, not as a long.
            case iPORTFOLIO_BUY_QTY:
                setBuyQty(((OEFieldLong) field).getInteger());
                break;

            case iPORTFOLIO_BUY_COVER_QTY:
                setBuycoverQty(((OEFieldLong) field).getInteger());
                break;

            case POS_HELD_QTY:
                setHeldQty(((OEFieldLong) field).getInteger());
                break;

            case POS_SHORT_QTY:
                setShortQty(((OEFieldLong) field).getInteger());
                break;

            case POS_SELL_QTY:
                setSellQty(((OEFieldLong) field).getInteger());
                break;

            case PORTFOLIO_TARGET_COUNT:
                setPortfolioTargetCount(((OEFieldLong) field).getInteger());
                break;

            case UNASSIGNED_TARGET_COUNT:
                setUnassignedTargetCount(((OEFieldLong) field).getInteger());
                break;

            case iPORTFOLIO_NUM_ORDERS:
                setNumOrders(((OEFieldLong) field).getInteger());
                break;

            case iPORTFOLIO_ORDERS_WSHARES_PENDING:
                setNumPending(((OEFieldLong) field).getInteger());
                break;

            case iOE_CALCULATED_PENDING:
                setSharesPending(((OEFieldLong) field).getInteger());
                break;

            // The setter takes a double, so this integer is widened. A message value of 75 is
            // stored as 75.0.
            case POS_PERCENT_COMPLETE:
                setPercentComplete(((OEFieldLong) field).getInteger());
                break;

            // Strings are stored as the message gives them, and the setter's event fires only when
            // the text changes.
            case szOE_ACCOUNT:
                setAccount(((OEFieldString) field).getString());
                break;

            case szOE_USER_NAME:
                setUserName(((OEFieldString) field).getString());
                break;

            case iOE_TARGET_ASSIGNED_QUANTITY:
                setAssignedQty(((OEFieldLong) field).getInteger());
                break;

            // The price is stored without rounding; only display formatting limits its digits.
            case dOE_PRICE:
                setPrice(((OEFieldDouble) field).getDouble());
                break;

            case dOE_COST:
                setCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_LEAVES_COST:
                setLeavesCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_WORKING_COST:
                setWorkingCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_PROJECTED_COST:
                setProjectedCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_BUY_ONLY_COST:
                setBuyCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_BUY_COVER_COST:
                setBuycoverCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_SELL_COST:
                setSellCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_SHORT_COST:
                setShortCost(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_MARKET_VALUE:
                setMarketValue(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_SELL_MARKET_VALUE:
                setSellMarketValue(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_BUY_MARKET_VALUE:
                setBuyMarketValue(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_BUY_COVER_MARKET_VALUE:
                setBuycoverMarketValue(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_SHORT_MARKET_VALUE:
                setShortMarketValue(((OEFieldDouble) field).getDouble());
                break;

            case iOE_SHARES_TRADE:
                setSharesTraded(((OEFieldLong) field).getInteger());
                break;

            case dPORTFOLIO_BUY_AVE_PRICE:
                setBuyAvgPrice(((OEFieldDouble) field).getDouble());
                break;

            case dPORTFOLIO_BUY_COVER_AVE_PRICE:
                setBuycoverAvgPrice(((OEFieldDouble) field).getDouble());
                break;

            case POS_SELL_AVE_PRICE:
                setSellAvgPrice(((OEFieldDouble) field).getDouble());
                break;

            case POS_SHORT_AVE_PRICE:
                setShortAvgPrice(((OEFieldDouble) field).getDouble());
                break;

            case iOE_CALCULATED_EXPOSED:
                setExposed(((OEFieldLong) field).getInteger());
                break;

            case iOE_SHARES:
                setShares(((OEFieldLong) field).getInteger());
                break;

            case iOE_SHARES_LEAVES:
                setSharesLeaves(((OEFieldLong) field).getInteger());
                break;

        }
    }

    /**
     * Turns a value, such as one from getData, into display text chosen by field constant. The
     * value and the constant must agree, because each numeric branch hands the value to that
     * constant's own format.
     */
    public static String getFormattedValue(PortfolioSummaryField fi, Object objValue) {
        String value = "";

        // A null value, such as an unset account, becomes an empty string instead of the text
        // "null".
        if (objValue == null) {
            return value;
        }
        switch (fi) {

            // The value is parsed as a portfolio-id string, and only the portfolio name part is
            // shown.
            case szOE_TARGET_PORTFOLIO_NAME:
                OEFieldPortfolioId pFid = new OEFieldPortfolioId(objValue.toString());
                value = pFid.getPortfolioName();
                break;

            // Text fields are shown as they are, without formatting.
            case szPORTFOLIO_ID:
            case szOE_ACCOUNT:
            case szOE_USER_NAME:
                value = objValue.toString();
                break;

            // Formatting uses the format carried by the field constant, so the displayed digits
            // depend on that format and not on this class.
            case dPORTFOLIO_PERCENT_ADV:
                value = fi.getFormat().format(objValue);
                break;

            case dPORTFOLIO_PERCENT_ERV:
                value = fi.getFormat().format(objValue);
                break;

            // Count and quantity fields. This group, the one below and the two percentage cases
            // all call the same format method, so the grouping only documents the field kinds.
            case iPORTFOLIO_BUY_QTY:
            case iPORTFOLIO_BUY_COVER_QTY:
            case POS_HELD_QTY:
            case POS_SHORT_QTY:
            case POS_SELL_QTY:
            case PORTFOLIO_TARGET_COUNT:
            case UNASSIGNED_TARGET_COUNT:
            case iPORTFOLIO_NUM_ORDERS:
            case iPORTFOLIO_ORDERS_WSHARES_PENDING:
            case iOE_CALCULATED_PENDING:
            case iOE_TARGET_ASSIGNED_QUANTITY:
            case iOE_SHARES_TRADE:
            case iOE_CALCULATED_EXPOSED:
            case iOE_SHARES:
            case iOE_SHARES_LEAVES:
                value = fi.getFormat().format(objValue);
                break;

            // POS_PERCENT_COMPLETE sits with the price and cost fields, so it goes through its own
            // format even though its stored value is always whole.
            case POS_PERCENT_COMPLETE:
            case dOE_PRICE:
            case dOE_COST:
            case dPORTFOLIO_LEAVES_COST:
            case dPORTFOLIO_WORKING_COST:
            case dPORTFOLIO_PROJECTED_COST:
            case dPORTFOLIO_BUY_ONLY_COST:
            case dPORTFOLIO_BUY_COVER_COST:
            case dPORTFOLIO_SELL_COST:
            case dPORTFOLIO_SHORT_COST:
            case dPORTFOLIO_MARKET_VALUE:
            case dPORTFOLIO_SELL_MARKET_VALUE:
            case dPORTFOLIO_BUY_MARKET_VALUE:
            case dPORTFOLIO_BUY_COVER_MARKET_VALUE:
            case dPORTFOLIO_SHORT_MARKET_VALUE:
            case dPORTFOLIO_BUY_AVE_PRICE:
            case dPORTFOLIO_BUY_COVER_AVE_PRICE:
            case POS_SELL_AVE_PRICE:
            case POS_SHORT_AVE_PRICE:
                value = fi.getFormat().format(objValue);
                break;

            // Any other constant, such as one that only getData or setValue uses, falls back to
            // the value's toString.
            default:
                value = objValue.toString();
                break;
        }
        return value;
    }

    /**
     * Builds a new percent formatter for the default locale on each call, so callers do not share
     * one instance. The formatter multiplies by 100 and adds a percent sign: with 1 and 1 digits,
     * 0.125 shows as 12.5% in an English locale.
     */
    public static NumberFormat getPercentInstance(int minFractionDigits, int maxFractionDigits) {
        NumberFormat format = NumberFormat.getPercentInstance();
        // The maximum is set first. If the minimum is larger than the maximum,
        // setMinimumFractionDigits raises the maximum to match, so arguments of 3 and 1 give
        // exactly three fraction digits.
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        return format;
    }

}
