package com.rentazo.fa.data.ts;

import com.rentazo.fa.data.TradeBidAskInfo;

/**
 * One time and sales tick, as the period fields need it: when it was, whether it was a trade, its
 * price and size, and the bid and ask at the time. A price that is not known is NaN.
 */
public class TSPeriodCalcData {

    private final int timeStamp;
    private final boolean trade;
    private final double price;
    private final long size;
    private final double bid;
    private final double ask;

    public TSPeriodCalcData(int timeStamp, boolean trade, double price, long size, double bid, double ask) {
        this.timeStamp = timeStamp;
        this.trade = trade;
        this.price = clean(price);
        this.size = size;
        this.bid = clean(bid);
        this.ask = clean(ask);
    }

    /**
     * The period data of a tick, with the bid and ask shown beside it (Double.MAX_VALUE, NaN, or
     * Double.MIN_VALUE as the table model leaves them, when there are none); null for a tick that
     * is not valid.
     */
    public static TSPeriodCalcData create(TradeBidAskInfo tradeInfo, double bidPrice, double askPrice) {
        if (tradeInfo == null || !tradeInfo.isValidData()) {
            return null;
        }
        final boolean trade = tradeInfo.isTrade() || tradeInfo.isFormT() || tradeInfo.isForVolumeOnly();
        double price = Double.NaN;
        if (trade && tradeInfo.getPrice() != null) {
            price = tradeInfo.getPrice().getDoubleValue();
        }
        return new TSPeriodCalcData(tradeInfo.getTimeStamp(), trade, price, tradeInfo.getIntSize(), bidPrice, askPrice);
    }

    private static double clean(double value) {
        return value == Double.MAX_VALUE || value == Double.MIN_VALUE || Double.isInfinite(value) ? Double.NaN : value;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public boolean isTrade() {
        return trade;
    }

    /**
     * A trade whose price is known.
     */
    public boolean isPricedTrade() {
        return trade && !Double.isNaN(price);
    }

    public double getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
    }

    public boolean hasSpread() {
        return !Double.isNaN(bid) && !Double.isNaN(ask) && bid > 0 && ask > 0;
    }

    public double getSpread() {
        return ask - bid;
    }
}
