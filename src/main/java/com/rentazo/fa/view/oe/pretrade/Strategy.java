/*
 * Computes pre-trade figures for an order from the latest symbol data: participation rate (POV),
 * spread cost, market impact, timing risk, minutes to fill and an expected price range.
 * symbolUpdate copies quotes, model coefficients, volume averages, the volume profile and
 * market-clock state into fields, and the side and size callbacks store their values. Every getter
 * then computes from those cached fields on each call, so results follow the most recent update.
 * The no-argument cost methods all go through getPOV(), which uses the stored pov for POV
 * strategies and getPercentERV otherwise. Only setPOV notifies StrategyChangeListeners.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.softwarefx.chartfx.desktop.CustomGridLine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Strategy implements SymbolUpdateListener, OrderSideListener, PretradeOrderSizeListener {
    /**
     * Set by the first update that carries a market-time attribute. Until then getTimeToFill
     * returns 0, and getPercentERV does not switch to its closed-market denominator.
     */
    boolean marketTimeCached = false;
    boolean marketIsOpen = false;
    int totalMarketMinutes = 0;
    int minutesIntoMarket = 0;
    int secondsIntoMarket = 0;
    /**
     * Replaced on every symbolUpdate, with null when the attribute is absent. Read by both
     * volume-profile walks, getPOV(int) and getTimeToFill.
     */
    private VolAvePer15MinProfileAD volAveProfileAD;

    /**
     * Copy-on-write lets a listener add or remove listeners while fireStrategyChangeListeners is
     * iterating, without a ConcurrentModificationException.
     */
    private List<StrategyChangeListener> changeListeners = new CopyOnWriteArrayList<StrategyChangeListener>();
    /**
     * Attribute ids that symbolUpdate reads the impact-model coefficients a1, a2, a3 and b1 from,
     * followed by the impact volume and volatility inputs.
     */
    public static final int A1_FID = 19000;
    public static final int A2_FID = 19001;
    public static final int A3_FID = 19002;
    public static final int B1_FID = 19003;
    public static final int MI_VOLUME_FID = 12041;
    public static final int MI_VOLATILITY = 12067;

    private String name = "";
    private double defaultPOV = 0d;
    private double pov = 0d;
    private boolean isPOV = false;
    private boolean isPOVEditable = false;
    private double last = 0d;
    private double ask = 0d;
    private double bid = 0d;
    private double a1 = 0d;
    private double a2 = 0d;
    private double a3 = 0d;
    private double b1 = 0d;
    private double mi_volume = 0d;
    private double mi_volatility = 0d;
    private long volAve60 = 0;
    /**
     * The volume profile's double value. volAve60 times this gives the expected volume used while
     * the market is open.
     */
    private double volAvePercentW = 0d;
    private long cumVol = 0;
    private int orderSize = 0;
    /**
     * Set by orderSideChanged. Only the value 2 changes behaviour: it puts the expected range
     * below last instead of above it.
     */
    private int side = 1;
    /**
     * Capping POV below 1 keeps (1 - pov) above zero in the time-to-fill gross-up and in the
     * timing-risk formula.
     */
    private static final double MAX_POV = .999d;
    private int id;
    /**
     * When non-null, setPOV moves it to match the new time to fill.
     */
    private CustomGridLine gridLine = null;

    private OrderEntryDefaults defaults = null;

    /**
     * pov starts at 0, not at defaultPOV, until reset copies the default in. The defaults object
     * is fetched once and read by getSpreadCost on each call.
     */
    public Strategy(String name, boolean isPOV, boolean isPOVEditable, int id) {
        this.name = name;
        this.isPOV = isPOV;
        this.isPOVEditable = isPOVEditable;
        this.id = id;
        defaults = OESettingsData.getDefaults();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLast() {
        return this.last;
    }

    public double getAsk() {
        return this.ask;
    }

    public double getBid() {
        return this.bid;
    }

    public double getA1() {
        return this.a1;
    }

    public double getA2() {
        return this.a2;
    }

    public double getA3() {
        return this.a3;
    }

    public double getB1() {
        return this.b1;
    }

    public double getMIVolume() {
        return this.mi_volume;
    }

    public double getMIVolatility() {
        return this.mi_volatility;
    }

    public long getVolAve60() {
        return this.volAve60;
    }

    public int getOrderSize() {
        return this.orderSize;
    }

    public VolAvePer15MinProfileAD getVolAveProfile() {
        return this.volAveProfileAD;
    }

    public int getTotalMarketMinutes() {
        return this.totalMarketMinutes;
    }


    /**
     * Market-clock fields, side, the volume profile and listeners are left untouched. Only prices,
     * coefficients, volume figures and optionally the size are cleared.
     */
    public void reset(boolean keepSize) {
        this.pov = this.defaultPOV;
        this.last = 0d;
        this.ask = 0d;
        this.bid = 0d;
        this.a1 = 0d;
        this.a2 = 0d;
        this.a3 = 0d;
        this.b1 = 0d;
        this.mi_volume = 0d;
        this.mi_volatility = 0d;

        this.volAve60 = 0;
        this.volAvePercentW = 0d;
        this.cumVol = 0;

        if (!keepSize) {
            this.orderSize = 0;
        }

    }

    /**
     * Calculates the POV needed to fill the order within the given minutes, following the volume profile.
     */
    public double getPOV(int fillMinutes) {
        // The walk starts at the current market minute when open, and at minute 0 otherwise.
        int minuteIndex = 0;

        if (this.marketIsOpen) {
            minuteIndex = this.minutesIntoMarket;
        }

        double ADV = 0d;
        double cumSum = 0d;

        for (int i = 0; i < fillMinutes; i++) {
            // if the market is open and the current timetofill is still
            // during market hours, continue at the same rate at which
            // the market is running normally
            if ((this.marketIsOpen) && (minuteIndex + i < totalMarketMinutes)) {
                ADV = this.volAve60 * this.volAvePercentW;
            }
            // otherwise set the ADV to the 60 day volume average
            else {
                ADV = this.volAve60;
            }

            // The modulo wraps minutes past the session end back to the start of the profile, so a
            // long fill keeps drawing on profile percentages.
            int index = ((minuteIndex + i) % totalMarketMinutes);
            cumSum += (this.volAveProfileAD.getNormalizedVolumePercentAtMinute(index)) * ADV;
        }
        // The result is the order's share of all volume including itself. For example, orderSize
        // 10,000 and cumSum 90,000 give 10,000 / 100,000 = 0.1.
        return this.orderSize / (cumSum + this.orderSize);
    }

    public double getPOV() {
        // Non-POV strategies derive their rate from expected remaining volume. POV strategies take
        // the stored pov instead.
        double value = this.getPercentERV();

        if (this.isPOV) {
            value = this.pov;
        }

        if (Double.isNaN(value)) {
            value = 0d;
        }

        return Math.min(MAX_POV, value);
    }

    public void setDefaultPOV(double defaultPOV) {
        this.defaultPOV = defaultPOV;
    }

    /**
     * Ignored for non-POV strategies, so no listener fires for them.
     */
    public void setPOV(double pov) {
        if (this.isPOV) {
            this.pov = pov;

            if (this.gridLine != null) {
                long fillTime = getTimeToFill();
                // For example, a fill time of 30 gives (480 + 30) / 15 = 34.0 as the grid-line
                // value.
                long minutes_into_chart = 60 * 8 + fillTime;
                float index = minutes_into_chart / 15.0F;
                this.gridLine.setValue(index);
            }

            fireStrategyChangeListeners();
        }
    }

    public boolean isPOV() {
        return isPOV;
    }

    public boolean isPOVEditable() {
        return isPOVEditable;
    }

    /**
     * (ask-bid)/last
     */
    public double getSpreadCost(boolean doBasisPoints) {
        // When this property is false, spread cost counts only while the market is open. The
        // default is true.
        boolean useSpreadCost = defaults.getBooleanProperty(null, "oe.key.pretrade.spreadcost.afterhours", true);
        double spreadCost = 0d;

        if (useSpreadCost || this.marketIsOpen) {
            double spreadCostCPS = this.ask - this.bid;
            // With last at 0 the basis-point conversion is skipped and the raw ask-bid difference
            // is returned. Example: ask 10.02, bid 10.00, last 10.01 gives 0.02 / 10.01 × 10000 ≈
            // 19.98 bps.
            if (doBasisPoints && this.last != 0) {
                spreadCost = ((spreadCostCPS / this.last) * 10000d);
            } else {
                spreadCost = spreadCostCPS;
            }
        }

        return spreadCost;
    }

    public double getPercentERV() {
        double percentERV = 0d;
        // Expected remaining volume plus the order. Example: volAve60 1,000,000, weight 0.5,
        // cumVol 200,000 and orderSize 30,000 give 330,000, so ERV is about 0.0909.
        double denom = (this.volAve60 * this.volAvePercentW) - this.cumVol
                + this.orderSize;
        if (!Double.isNaN(denom)) {
            // A closed market uses the full 60-day average instead, so the example becomes 30,000
            // / 1,030,000 ≈ 0.0291.
            if (this.marketTimeCached && !this.marketIsOpen) {
                denom = this.volAve60 + this.orderSize;
            }

            // A zero denominator leaves ERV at 0 rather than producing infinity or NaN.
            if (denom != 0) {
                percentERV = this.orderSize / denom;
            }
        }

        return percentERV;
    }

    /**
     * [a1*(Shares/volume)^a2*(volatility/100)^a3]*[b1*(2*POV/(1+POV))+(1-b1)]
     */
    public double getMarketImpact(boolean doBasisPoints) {
        return getMarketImpact(this.getPOV(), doBasisPoints);
    }

    public double getMarketImpact(double pov, boolean doBasisPoints) {
        double market_impact;

        try {
            // With mi_volume at 0 the ratio is infinite or NaN, and the check below turns the
            // result into 0.
            double impact = (this.a1 * java.lang.Math.pow((double) this.orderSize / this.mi_volume, this.a2)
                    * java.lang.Math.pow(this.mi_volatility / 100d, this.a3));
            // b1 blends a POV-scaled share with an unscaled share. Example: pov 0.2 gives 0.4 /
            // 1.2 ≈ 0.333, and b1 0.6 gives 0.6 × 0.333 + 0.4 = 0.6 × impact.
            market_impact = this.b1 * impact * (2 * pov / (1 + pov)) + (1 - this.b1) * impact;

            if (!doBasisPoints) {
                // Converts basis points to price per share. For example, 20 bps at last 50 gives
                // 0.10.
                market_impact = market_impact / 10000d * this.last;
            }
        } catch (ArithmeticException ae) {
            market_impact = 0;
        }

        if (Double.isNaN(market_impact) || Double.isInfinite(market_impact)) {
            market_impact = 0;
        }

        return market_impact;
    }

    /**
     * (ask-bid)/last + [a1(Shares/volume)^a2(volatility/100)^a3][b1(2*POV/(1+POV))+(1-b1)]
     */
    public double getTotalCost(boolean doBasisPoints) {
        return getTotalCost(this.getPOV(), doBasisPoints);
    }

    public double getTotalCost(double pov, boolean doBasisPoints) {
        // Both parts use the same flag, so they are summed in matching units.
        return getSpreadCost(doBasisPoints) + getMarketImpact(pov, doBasisPoints);
    }

    /**
     * Minutes needed to fill the order at the given POV, following the volume profile.
     */
    public long getTimeToFill() {
        return getTimeToFill(this.getPOV());
    }

    public long getTimeToFill(double pov) {
        long timeToFill = 0L;

        if (this.marketTimeCached) {
            // The cap stops the loop after three sessions' worth of minutes when the fill never
            // completes.
            final int MAX_MINUTES = 3 * totalMarketMinutes;
            int minutes = 0;
            double ADV = this.volAve60 * this.volAvePercentW;

            // Zero expected volume, a non-positive POV or a missing volume profile gives 0 minutes.
            if ((ADV != 0d) && (pov > 0d) && this.marketTimeCached && this.volAveProfileAD != null) {
                int minuteIndex = 0;

                if (this.marketIsOpen) {
                    // Unlike getPOV(int), the start minute is derived from seconds rather than
                    // minutes into the market.
                    minuteIndex = this.secondsIntoMarket / 60;
                }

                boolean isDone = false;
                long totalVolumeWithOrder = 0L;
                long totalVolume = this.volAveProfileAD.getTotalVolume();

                do {
                    // once the market is closed or the fill runs past market hours,
                    // set the ADV to the 60 day volume average
                    if (!this.marketIsOpen || minuteIndex >= totalMarketMinutes) {
                        // Once reached, this branch holds for every later minute, because
                        // minuteIndex only grows and marketIsOpen does not change inside the loop.
                        ADV = this.volAve60;
                    }

                    int index = (minuteIndex % totalMarketMinutes);

                    long avgVolume = this.volAveProfileAD.getAvgVolumeAtMinute(index);

                    // This minute's fraction of the profile's total volume.
                    double percentInDay = (double) avgVolume / (double) totalVolume;

                    long projectedVolume = (long) (percentInDay * ADV);

                    // projected volume including the order's own share at the given pov
                    long projectedVolumeWithOrder = (long) (projectedVolume * (1 / (1 - pov)));

                    totalVolumeWithOrder += projectedVolumeWithOrder;
                    // Cumulative, so for that example each minute adds 2,000 order shares. A
                    // 5,000-share order finishes after 3 minutes, at 6,000 ≥ 5,000.
                    long orderPartOfTotal = (long) (totalVolumeWithOrder * pov);

                    minutes++;

                    // Counts a zero share as one, so a one-share order finishes in the first
                    // minute even when projected volume rounds down to zero.
                    if (orderPartOfTotal <= 0L && this.orderSize > 0) {
                        orderPartOfTotal = 1L;
                    }

                    if (orderPartOfTotal >= this.orderSize || minutes >= MAX_MINUTES) {
                        isDone = true;
                    } else {
                        minuteIndex++;
                    }
                } while (!isDone);

                timeToFill = minutes;
            }

        }

        return timeToFill;
    }

    /**
     * volatility*0.01*[0.00132 * Shares/Volume * ((1-POV)/POV)]^0.5
     */
    public double getTimingRisk(boolean doBasisPoints) {
        return getTimingRisk(this.getPOV(), doBasisPoints);
    }

    public double getTimingRisk(double pov, boolean doBasisPoints) {
        double timingRisk = 0.0;

        try {
            // A zero pov or a zero mi_volume leaves the risk at 0.
            if (pov > 0.0d && this.mi_volume != 0) {
                timingRisk = (this.mi_volatility / 100d)
                        * java.lang.Math
                        .sqrt(0.00132d
                                * ((double) this.orderSize / this.mi_volume)
                                * ((1 - pov) / pov));

                // Scales the fraction to basis points.
                timingRisk *= 10000.0;
                if (!doBasisPoints) {
                    // Converts basis points to price per share. For example, 10 bps at last 50
                    // gives 0.05.
                    timingRisk = (timingRisk * this.last) / 10000d;
                }
            }
        } catch (ArithmeticException ae) {
            ae.printStackTrace();
            timingRisk = 0.0;
        }

        return timingRisk;
    }

    /**
     * Midpoint of the expected price range.
     */
    public double getExpectedAveragePrice() {
        return getExpectedAveragePrice(this.getPOV());
    }

    public double getExpectedAveragePrice(double pov) {
        Range range = getExpectedRange(pov);
        return range.getMidpoint();
    }


    public Range getExpectedRange() {
        return getExpectedRange(this.getPOV());
    }


    public Range getExpectedRange(double pov) {

        double high = 0d;
        double low = 0d;

        // Side 2 prices the band below last by impact plus spread. Other sides price it above
        // last by impact plus spread. Timing risk widens both bounds.
        if (this.side != 2) {

            // Example: last 50, impact 20, spread 4, risk 10 give high = 50 × 1.0034 = 50.17 and
            // low = 50 × 1.0014 = 50.07.
            high = last * (1d + (getMarketImpact(pov, true) + getSpreadCost(true) + getTimingRisk(pov, true)) / 10000d);
            low = last * (1d + (getMarketImpact(pov, true) + getSpreadCost(true) - getTimingRisk(pov, true)) / 10000d);

        } else {

            // For the same inputs, side 2 gives low = 50 × 0.9966 = 49.83 and high = 50 × 0.9986 =
            // 49.93.
            low = last * (1d - (getMarketImpact(pov, true) + getSpreadCost(true) + getTimingRisk(pov, true)) / 10000d);
            high = last * (1d - (getMarketImpact(pov, true) + getSpreadCost(true) - getTimingRisk(pov, true)) / 10000d);

        }

        // Range takes high first and low second.
        return new Range(high, low);
    }

    public void symbolUpdate(SymbolData symbolData) {

        // Market-clock fields change only when this attribute is present. Otherwise the previous
        // values stay in place.
        MinSinceOpenAD marketTimeAD = (MinSinceOpenAD) symbolData
                .getAttribute(3855);

        if (marketTimeAD != null) {
            this.marketTimeCached = true;
            this.secondsIntoMarket = marketTimeAD.getSecondsIntoMarket();
            this.minutesIntoMarket = marketTimeAD.getMinutesIntoMarket();
            this.marketIsOpen = marketTimeAD.marketIsOpen();
            this.totalMarketMinutes = marketTimeAD.getTotalMarketMinutes();

        }

        PriceAD askAD = (PriceAD) symbolData.getAttribute(34);
        PriceAD bidAD = (PriceAD) symbolData.getAttribute(35);
        PriceAD lastAD = (PriceAD) symbolData.getAttribute(116);
        DoubleAD a1Field = (DoubleAD) symbolData.getAttribute(A1_FID);
        DoubleAD a2Field = (DoubleAD) symbolData.getAttribute(A2_FID);
        DoubleAD a3Field = (DoubleAD) symbolData.getAttribute(A3_FID);
        DoubleAD b1Field = (DoubleAD) symbolData.getAttribute(B1_FID);
        LongAD miVolumeField = (LongAD) symbolData.getAttribute(MI_VOLUME_FID);
        DoubleAD miVolatilityField = (DoubleAD) symbolData.getAttribute(MI_VOLATILITY);

        // Absent coefficients, quotes and impact inputs reset to 0 here, whereas volAve60 and
        // cumVol below keep their previous values.
        this.a1 = a1Field != null ? a1Field.getDoubleValue() : 0;
        this.a2 = a2Field != null ? a2Field.getDoubleValue() : 0;
        this.a3 = a3Field != null ? a3Field.getDoubleValue() : 0;
        this.b1 = b1Field != null ? b1Field.getDoubleValue() : 0;
        this.mi_volume = miVolumeField != null ? miVolumeField.getLongValue() : 0;
        this.mi_volatility = miVolatilityField != null ?
                miVolatilityField.getDoubleValue() : 0;

        this.ask = askAD != null ? askAD.getDoubleValue() : 0;
        this.bid = bidAD != null ? bidAD.getDoubleValue() : 0;
        this.last = lastAD != null ? lastAD.getDoubleValue() : 0;

        LongAD sadVolAve60 = (LongAD) symbolData.getAttribute(12040);
        this.volAveProfileAD = (VolAvePer15MinProfileAD) symbolData
                .getAttribute(3856);
        LongAD volumeValue = (LongAD) symbolData.getAttribute(118);

        // On a miss, subscribes to the field and reads it again.
        if (sadVolAve60 == null) {
            sadVolAve60 = (LongAD) getSymbolAttribute(symbolData, 12040);
        }

        if (sadVolAve60 != null) {
            this.volAve60 = sadVolAve60.getLongValue();
        }

        // With no profile, volAvePercentW keeps its earlier value even though the profile field is
        // now null.
        if (this.volAveProfileAD != null) {
            this.volAvePercentW = this.volAveProfileAD.getDoubleValue();
        }

        if (volumeValue == null) {
            volumeValue = (LongAD) getSymbolAttribute(symbolData, 118);
        }

        if (volumeValue != null) {
            this.cumVol = volumeValue.getLongValue();
        }


    }

    protected SymbolAttributeData getSymbolAttribute(SymbolData symbolData, int fieldID) {
        // Subscribes before reading. Callers still null-check the result.
        FieldID fid = FieldIDList.get(fieldID, 0);
        symbolData.subscribeFID(fid);
        return symbolData.getAttribute(fieldID);
    }

    public void orderSideChanged(int side) {
        // No listener fires. The new side takes effect on the next range query.
        this.side = side;

    }

    public void pretradeOrderSizeChanged(Object source, int size) {
        // No listener fires. Later cost and fill-time calls use the new size.
        this.orderSize = size;
    }

    public String toString() {
        return this.name;
    }

    public void addStrategyChangeListener(StrategyChangeListener listener) {
        this.changeListeners.add(listener);
    }

    public void removeStrategyChangeListener(StrategyChangeListener listener) {
        this.changeListeners.remove(listener);
    }

    public void fireStrategyChangeListeners() {
        // Iterates a snapshot, so listeners added or removed during the loop do not change this
        // pass.
        for (StrategyChangeListener listener : this.changeListeners) {
            listener.strategyChanged();
        }
    }

}
