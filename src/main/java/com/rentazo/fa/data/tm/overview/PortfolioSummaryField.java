/*
 * Enumerates the columns of a portfolio summary, each binding a display title, a property-change
 * name, a numeric message id and an optional Format used to render its values. Declaration order
 * is the order values() returns. Constants built with the three-argument constructor (portfolio
 * name, portfolio ID, account, username) get a null Format, so callers of getFormat must handle
 * null. A layout id combining title and message id is derived once per constant when the enum
 * initializes.
 */
package com.rentazo.fa.data.tm.overview;

import java.text.DecimalFormat;
import java.text.Format;

public enum PortfolioSummaryField {

    /**
     * Format objects passed here are created once during enum initialization and held by the
     * constant from then on; getFormat hands out that same object on every call.
     */
    PORTFOLIO_TARGET_COUNT("#Targets", "portfolio.target.count.changed", 36931, PortfolioSummaryData.noDecimalFormat),
    UNASSIGNED_TARGET_COUNT("UT Count", "unassigned.target.count.changed", 36932, PortfolioSummaryData.noDecimalFormat),
    szOE_TARGET_PORTFOLIO_NAME("Portfolio Name", "portfolio.name.changed", 717),
    szPORTFOLIO_ID("Portfolio ID", "no.op", 36930),

    /**
     * DecimalFormat.getInstance() resolves to the static NumberFormat.getInstance(), so these
     * columns use the default locale's general number format as it stood when the enum
     * initialized.
     */
    iOE_SHARES("Shares", "shares.changed", 22, DecimalFormat.getInstance()),
    iOE_SHARES_LEAVES("Leaves", "shares.leaves.changed", 37, DecimalFormat.getInstance()),
    dPORTFOLIO_PERCENT_ADV("%ADV", "percent.adv.changed", 36941, PortfolioSummaryData.getPercentInstance(2, 2)),
    dPORTFOLIO_PERCENT_ERV("%ERV", "percent.erv.changed", 36942, PortfolioSummaryData.getPercentInstance(2, 2)),
    iPORTFOLIO_BUY_QTY("#Buy", "buy.qty.changed", 36961, PortfolioSummaryData.noDecimalFormat),
    iPORTFOLIO_BUY_COVER_QTY("#BuyCover", "buycover.qty.changed", 36962, PortfolioSummaryData.noDecimalFormat),
    POS_SHORT_QTY("#Short", "short.qty.changed", 24840, PortfolioSummaryData.noDecimalFormat),
    POS_SELL_QTY("#Sell", "sell.qty.changed", 24841, PortfolioSummaryData.noDecimalFormat),
    POS_HELD_QTY("#Paused", "held.qty.changed", 36951, PortfolioSummaryData.noDecimalFormat),
    iPORTFOLIO_NUM_ORDERS("#Orders", "num.orders.changed", 36936, DecimalFormat.getInstance()),

    iPORTFOLIO_ORDERS_WSHARES_PENDING("Orders Pend", "num.pending.changed", 36937, DecimalFormat.getInstance()),
    iOE_CALCULATED_PENDING("Calc Pend", "shares.pending.changed", 36877, DecimalFormat.getInstance()),

    POS_PERCENT_COMPLETE("%Complete", "percent.complete.changed", 24639, PortfolioSummaryData.noDecimalFormat),

    iOE_TARGET_ASSIGNED_QUANTITY("Assign Qty", "assigned.qty.changed", 36866, DecimalFormat.getInstance()),
    dOE_PRICE("Price", "price.changed", 61, PortfolioSummaryData.strictDecimalFormat),
    dOE_COST("Cost", "cost.changed", 65297, PortfolioSummaryData.strictDecimalFormat),
    dPORTFOLIO_LEAVES_COST("Leaves $", "leaves.cost.changed", 36956, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_WORKING_COST("Working $", "working.cost.changed", 36974, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_PROJECTED_COST("Total $", "projected.cost.changed", 36957, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_MARKET_VALUE("Mkt $", "mkt.value.changed", 36938, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_BUY_MARKET_VALUE("Buy Mkt $", "buy.mkt.value.changed", 36967, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_BUY_COVER_MARKET_VALUE("BuyCover Mkt $", "buycover.mkt.value.changed", 36968, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_SELL_MARKET_VALUE("Sell Mkt $", "sell.mkt.value.changed", 36954, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_SHORT_MARKET_VALUE("Short Mkt $", "short.mkt.value.changed", 36940, PortfolioSummaryData.configureDecimalFormat),

    dPORTFOLIO_BUY_ONLY_COST("ExBuyVal", "buy.cost.changed", 36963, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_BUY_COVER_COST("ExBuyCovVal", "buycover.cost.changed", 36964, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_SELL_COST("ExSellVal", "sell.cost.changed", 36959, PortfolioSummaryData.configureDecimalFormat),
    dPORTFOLIO_SHORT_COST("ExShortVal", "short.cost.changed", 36960, PortfolioSummaryData.configureDecimalFormat),
    iOE_SHARES_TRADE("Shares Trade", "shares.traded.changed", 36, DecimalFormat.getInstance()),
    dPORTFOLIO_BUY_AVE_PRICE("Buy Avg Px", "buy.avg.price.changed", 36965, PortfolioSummaryData.strictDecimalFormat),
    dPORTFOLIO_BUY_COVER_AVE_PRICE("Buy Cov Avg Px", "buycover.avg.price.changed", 36966, PortfolioSummaryData.strictDecimalFormat),
    POS_SELL_AVE_PRICE("Sell Avg Px", "sell.avg.price.changed", 24843, PortfolioSummaryData.strictDecimalFormat),
    POS_SHORT_AVE_PRICE("Short Avg Px", "short.avg.price.changed", 24844, PortfolioSummaryData.strictDecimalFormat),
    iOE_CALCULATED_EXPOSED("Exposed", "exposed.changed", 36871, DecimalFormat.getInstance()),
    szOE_ACCOUNT("Account", "account.changed", 24),
    szOE_USER_NAME("Username", "user.name.changed", 9),;

    /**
     * All four values are final and set only in the constructor; the Format they reference,
     * however, is a mutable object shared by every reader.
     */
    private final String title;
    private final String property;
    private final int msgId;
    private final Format format;

    private final String layoutId;

    /**
     * Delegates with a null Format, so getFormat returns null for these constants.
     */
    PortfolioSummaryField(String title, String property, int msgId) {
        this(title, property, msgId, null);
    }

    PortfolioSummaryField(String title, String property, int msgId, Format format) {
        this.title = title;
        this.property = property;
        this.msgId = msgId;
        this.format = format;
        // Title, a dot, then the id: PORTFOLIO_TARGET_COUNT yields "#Targets.36931". The titles in
        // this enum are all distinct, so every constant's layout id is distinct too.
        this.layoutId = title + "." + msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getProperty() {
        return property;
    }

    public int getMsgId() {
        return msgId;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Returns the title instead of the constant name, so String.valueOf or concatenation gives
     * text such as "Leaves $"; use name() where valueOf must round-trip the constant.
     */
    @Override
    public String toString() {
        return title;
    }

    public String getLayoutId() {
        return layoutId;
    }

}
