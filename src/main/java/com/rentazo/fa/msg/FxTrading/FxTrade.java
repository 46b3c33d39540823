/*
 * Extends BookRequest with an account name, a trade side, an allocation flag and static helpers
 * for FX rate maths. Side and the inherited ttype are kept in step by getTType and getSide, which
 * map BUY to 1 and SELL to 2. calcLevelTwoFromMarkup uses getFlags, whose lookup table decides
 * whether a markup is added or subtracted and whether amounts convert by multiplying or dividing,
 * to fill the level-two rate, contra amount and profit.
 */
package com.rentazo.fa.msg.FxTrading;

import java.text.DecimalFormat;

public class FxTrade extends BookRequest
{
    public static final String BROKEN_DATE = "BD";
    public static final String PRE_SPOT_TENORS = "TOD TN";
    public final static String BUY = "BUY";
    public final static String SELL = "SELL";
    private String accountName;
    private String side;

    private static final boolean traceRateCalcs = false;

    /**
     * Each thread gets its own DecimalFormat, which is not thread-safe, formatting up to four
     * fraction digits.
     */
    private static final ThreadLocal<DecimalFormat> df = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue()
        {
            return new DecimalFormat("#.####");
        }
    };

    private boolean isAllocation;

    public FxTrade()
    {
        super();
        isAllocation = false;
        this.setMessageTypeMask(16385L);
    }

    public FxTrade(QuoteReply quote)
    {
        super(quote.getOeMessage());
        isAllocation = false;
        // Set after super() has read the quote's message, so it replaces any mask the quote
        // carried.
        this.setMessageTypeMask(16385L);
    }

    public String getAccountName()
    {
        return accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    /**
     * Derives side from ttype only while side is null and caches it; throws NullPointerException
     * if ttype is also null and IllegalArgumentException if ttype is neither 1 nor 2.
     */
    public String getSide()
    {
        if (side == null)
            side = getSide(ttype);
        return side;
    }

    /**
     * Stores side before translating it, so if getTType throws, the rejected value stays in side
     * and ttype keeps its old value.
     */
    public void setSide(String side)
    {
        this.side = side;
        this.ttype = getTType(side);
    }

    public boolean isAllocation()
    {
        return isAllocation;
    }

    public void setAllocation(boolean isAllocation)
    {
        this.isAllocation = isAllocation;
    }

    /**
     * Exact, case-sensitive match: "BUY" gives 1 and "SELL" gives 2; null or "buy" throws.
     */
    public static long getTType(String side)
    {
        if (side != null && side.equals(FxTrade.BUY))
        {
            return 1L;
        }
        else if (side != null && side.equals(FxTrade.SELL))
        {
            return 2L;
        }
        else
            throw new IllegalArgumentException("Side must be either BUY or SELL");
    }

    public static String getSide(Long ttype)
    {
        if (ttype.intValue() == 1)
        {
            return FxTrade.BUY;
        }
        else if (ttype.intValue() == 2)
        {
            return FxTrade.SELL;
        }
        else
            throw new IllegalArgumentException("Invalid trade type, must be either 1 or 2");
    }

    /**
     * Needs side, fxCcy, fxSpotRateSymbol, tenor, fxLevelOneRate, fxForwardPoints and fxCcyAmount
     * non-null. Example: BUY 1000 EUR, symbol EURUSD, terms M, level-one rate 1.1000, points
     * 0.0020, markup 0.0005, tenor 1M gives rate 1.1025, contra 1102.5, and profit 0.5 when the
     * base currency is EUR.
     */
    public void calcLevelTwoFromMarkup(Double levelTwoMarkup)
    {
        fxLevelTwoMarkup = levelTwoMarkup;
        Boolean[] flags = FxTrade.getFlags(side, fxCcy, fxSpotRateSymbol, fxSpotRateTerms);
        fxLevelTwoRate =
            FxTrade.getAllInRate(side, fxCcy, fxLevelOneRate, fxForwardPoints, fxLevelTwoMarkup, fxSpotRateSymbol,
                fxSpotRateTerms, tenor);

        if (flags[1])
        {
            fxContraAmount = fxCcyAmount * fxLevelTwoRate;
        }
        else
        {
            fxContraAmount = fxCcyAmount / fxLevelTwoRate;
        }

        // Profit is first in fxCcy units; when the base currency differs it is converted at
        // fxBaseCcyRate and rounded for fxBaseCcy.
        if (fxCcy.equals(fxBaseCcy))
        {
            fxLevelTwoProfit = fxCcyAmount * fxLevelTwoMarkup;
        }
        else
        {
            Double ccyProfit = fxCcyAmount * fxLevelTwoMarkup;
            fxLevelTwoProfit =
                calcOtherAmount(side, fxCcy, fxBaseCcy, ccyProfit, fxBaseCcyRate, fxBaseCcyRateSymbol, fxBaseCcyRateTerms);
        }
    }

    /**
     * Multiplies or divides by rate according to flag 1, then rounds for otherCcy through
     * Ccy.roundAmount; e.g. 1000 times 1.10 gives 1100 before rounding.
     */
    public static Double calcOtherAmount(String side, String ccy, String otherCcy, Double ccyAmount, Double rate,
        String rateSymbol, String rateTerms)
    {
        Boolean[] flags = getFlags(side, ccy, rateSymbol, rateTerms);
        Double otherAmount;
        if (flags[1])
        {
            otherAmount = ccyAmount * rate;
        }
        else
        {
            otherAmount = ccyAmount / rate;
        }
        return Ccy.roundAmount(otherCcy, otherAmount);
    }

    public static Double getAllInRate(String side, String ccy, Double rate, Double fwdPoints, Double markup,
        String rateSymbol, String rateTerms, String tenor)
    {
        Boolean[] flags = getFlags(side, ccy, rateSymbol, rateTerms);

        // forward points are quoted the other way round for tenors before spot
        if (PRE_SPOT_TENORS.indexOf(tenor) > -1)
            fwdPoints *= -1;

        // A false add flag subtracts the markup: SELL in the EUR example gives 1.1000 + 0.0020 -
        // 0.0005 = 1.1015.
        if (!flags[0])
        {
            markup *= -1;
        }

        // With tenor TN the points are negated as well: a BUY gives 1.1000 - 0.0020 + 0.0005 =
        // 1.0985.
        return rate + fwdPoints + markup;
    }

    /**
     * Sums the decimal counts Ccy reports for both currencies and divides by that power of ten; if
     * each reports 2, then 5 pips becomes 0.0005.
     */
    public static Double getAbsoluteValueOfPips(Double pips, String ccyA, String ccyB)
    {

        Ccy ccy1 = Ccy.getCcy(ccyA);
        Ccy ccy2 = Ccy.getCcy(ccyB);
        int decimals = ccy1.getDecimals() + ccy2.getDecimals();

        double factor = Math.pow(10, decimals);

        double markup = pips / factor;

        return markup;
    }

    /**
     * All three entries are always filled, since the eight table rows cover every combination of
     * the three keys; null rateTerms counts as "M", while side and rateSymbol must be non-null.
     */
    public static Boolean[] getFlags(String side, String ccy, String rateSymbol, String rateTerms)
    {

        Boolean[] flags = new Boolean[3];

        if (rateTerms == null)
            rateTerms = "M";

        boolean isCcy1Denominator = rateTerms.equals("M");

        boolean isCcy1 = rateSymbol.startsWith(ccy);

        boolean isBuy = side.startsWith("B");

        for (int i = 0; i < lookupTable.length; i++)
        {
            boolean[] b = lookupTable[i];

            if ((b[0] == isBuy) && (b[1] == isCcy1) && (b[2] == isCcy1Denominator))
            {
                flags[0] = b[3];
                flags[1] = b[4];
                flags[2] = b[5];
                break;

            }

        }

        return flags;
    }

    private final static boolean lookupTable[][] =
        // keys: isBuy, isCcy1, isCcy1Denominator
        // results: 0:addSubtract, 1:multiplyDivide, 2:ccy1ProfitBid
               new boolean[][] { { true, true, true, true, true, false }, { false, true, true, false, true, true },
            { true, false, true, false, false, true }, { false, false, true, true, false, false },
            { true, true, false, false, false, true }, { false, true, false, true, false, false },
            { true, false, false, true, true, false }, { false, false, false, false, true, true } };

    /**
     * Positions in the array from getFlags, matching the result columns of lookupTable.
     */
    public static final int ADD_IDX = 0;
    public static final int MULTIPLY_IDX = 1;
    public static final int BID_IDX = 2;

    /**
     * With side null, getSide's exception is caught and null is returned, so toString never fails
     * for lack of a side or ttype.
     */
    private String sideForDisplay()
    {
        try
        {
            return getSide();
        }
        catch (NullPointerException | IllegalArgumentException e)
        {
            return side;
        }
    }

    @Override
    public String toString()
    {
        return (this.isAllocation ? "ALLOC: " : "TRADE: ") + this.getAccountName() + " " + this.sideForDisplay() + " " +
            this.getFxCcyAmount() + " " + this.getFxCcy() + " v " + this.getFxContraCcy() + " " +
            this.getTenor();
    }
}
