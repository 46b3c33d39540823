package com.rentazo.fa.msg.FxTrading;

import com.rentazo.fa.data.flags.FlagImageCache;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A currency traded on the FX ticket: its ISO code, name, the decimals of its amounts, and its
 * rank in the market convention for naming a pair (the currency of lower rank comes first, so
 * EUR/USD and USD/JPY). A rate is quoted with the decimals of both currencies plus one, the last
 * two of the pair's decimals being its pips (EUR/USD 1.10253: big figure 1.10, pips 25, 3).
 * Codes the FX desk does not trade (dependent units such as CADPOS) are not Ccys.
 */
public class Ccy
{
    private static final int DEFAULT_DECIMALS = 2;
    /** the pip decimals of a rate whose pair is not known */
    private static final int DEFAULT_PIP_DECIMALS = 4;

    private static final Map<String, Ccy> CCYS = new LinkedHashMap<>();

    static
    {
        // in market convention order
        add("EUR", "Euro", 2);
        add("GBP", "British Pound", 2);
        add("AUD", "Australian Dollar", 2);
        add("NZD", "New Zealand Dollar", 2);
        add("USD", "US Dollar", 2);
        add("CAD", "Canadian Dollar", 2);
        add("CHF", "Swiss Franc", 2);
        add("NOK", "Norwegian Krone", 2);
        add("SEK", "Swedish Krona", 2);
        add("DKK", "Danish Krone", 2);
        add("PLN", "Polish Zloty", 2);
        add("CZK", "Czech Koruna", 2);
        add("HUF", "Hungarian Forint", 2);
        add("TRY", "Turkish Lira", 2);
        add("ZAR", "South African Rand", 2);
        add("ILS", "Israeli Shekel", 2);
        add("MXN", "Mexican Peso", 2);
        add("SGD", "Singapore Dollar", 2);
        add("HKD", "Hong Kong Dollar", 2);
        add("CNH", "Chinese Yuan (Offshore)", 2);
        add("JPY", "Japanese Yen", 0);
    }

    private final String code;
    private final String name;
    private final int decimals;
    private final int rank;

    private Ccy(String code, String name, int decimals, int rank)
    {
        this.code = code;
        this.name = name;
        this.decimals = decimals;
        this.rank = rank;
    }

    private static void add(String code, String name, int decimals)
    {
        CCYS.put(code, new Ccy(code, name, decimals, CCYS.size() + 1));
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the decimals of an amount of this currency
     */
    public int getDecimals()
    {
        return decimals;
    }

    /**
     * @return the place in the market convention; the currency of lower rank names a pair first
     */
    public int getRank()
    {
        return rank;
    }

    /**
     * @return the flag of the currency's country (the first two letters of its code), null when
     *         there is none
     */
    public BufferedImage getFlagImage()
    {
        return FlagImageCache.instance().getImage(code.substring(0, 2));
    }

    @Override
    public String toString()
    {
        return code;
    }

    /**
     * @return the currency of the code, null when it is not traded
     */
    public static Ccy getCcy(String code)
    {
        return (code == null) ? null : CCYS.get(code.trim().toUpperCase());
    }

    /**
     * @return every currency, by code
     */
    public static Ccy[] getCcys()
    {
        return getAlphaCcyList().toArray(new Ccy[0]);
    }

    /**
     * @return a new list of every currency, by code
     */
    public static List<Ccy> getAlphaCcyList()
    {
        List<Ccy> list = new ArrayList<>(CCYS.values());
        Collections.sort(list, Comparator.comparing(Ccy::getCode));
        return list;
    }

    /**
     * @return the symbol of the pair, the currency of lower rank first ("EURUSD")
     */
    public static String buildSubscription(String ccyA, String ccyB)
    {
        Ccy a = getCcy(ccyA);
        Ccy b = getCcy(ccyB);
        if (a != null && b != null && b.rank < a.rank)
        {
            return b.code + a.code;
        }
        return ccyA + ccyB;
    }

    public static String buildSubscription(Ccy ccyA, Ccy ccyB)
    {
        return buildSubscription(ccyA.getCode(), ccyB.getCode());
    }

    /**
     * @return true when the pair's rate is quoted per unit of the other currency, so converting
     *         an amount of ccy takes its inverse
     */
    public static boolean invertRate(String ccy, String subscription)
    {
        return !subscription.startsWith(ccy);
    }

    /**
     * @return a format for amounts of the currency, with its decimals and grouping
     */
    public static DecimalFormat getAmountFormatter(Ccy ccy)
    {
        return createFormat((ccy == null) ? DEFAULT_DECIMALS : ccy.decimals);
    }

    public static String formatAmount(Ccy ccy, double amount)
    {
        return getAmountFormatter(ccy).format(amount);
    }

    public static String formatAmount(String code, double amount)
    {
        return formatAmount(getCcy(code), amount);
    }

    /**
     * @return the amount formatted, "" when there is none
     */
    public static String formatAmount(String code, Double amount)
    {
        return (amount == null) ? "" : formatAmount(code, amount.doubleValue());
    }

    /**
     * @return the amount rounded to the currency's decimals, null when there is none
     */
    public static Double roundAmount(String code, Double amount)
    {
        if (amount == null || amount.isNaN() || amount.isInfinite())
        {
            return amount;
        }
        Ccy ccy = getCcy(code);
        int scale = (ccy == null) ? DEFAULT_DECIMALS : ccy.decimals;
        return BigDecimal.valueOf(amount).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @param rateSymbol the pair ("EURUSD"), null when not known
     * @return the rate with the pair's decimals
     */
    public static String formatRate(String rateSymbol, double rate)
    {
        return createFormat(getPipDecimals(rateSymbol) + 1).format(rate);
    }

    /**
     * @return the rate formatted, "" when there is none
     */
    public static String formatRate(String rateSymbol, Double rate)
    {
        return (rate == null) ? "" : formatRate(rateSymbol, rate.doubleValue());
    }

    /**
     * @return the rate cut in three: the big figure, the two pip digits and the rest
     */
    public static String[] getRateParts(String rateSymbol, double rate)
    {
        String text = formatRate(rateSymbol, rate);
        int pipEnd = text.length() - 1;
        int pipStart = Math.max(0, pipEnd - 2);
        return new String[] {text.substring(0, pipStart), text.substring(pipStart, pipEnd), text.substring(pipEnd)};
    }

    public static String[] getRateParts(String rateSymbol, Double rate)
    {
        if (rate == null)
        {
            return new String[] {"", "", ""};
        }
        return getRateParts(rateSymbol, rate.doubleValue());
    }

    /**
     * @return the decimals of the pair's pips: the decimals of both currencies
     */
    private static int getPipDecimals(String rateSymbol)
    {
        if (rateSymbol != null && rateSymbol.length() >= 6)
        {
            Ccy a = getCcy(rateSymbol.substring(0, 3));
            Ccy b = getCcy(rateSymbol.substring(3, 6));
            if (a != null && b != null)
            {
                return a.decimals + b.decimals;
            }
        }
        return DEFAULT_PIP_DECIMALS;
    }

    private static DecimalFormat createFormat(int decimals)
    {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0)
        {
            pattern.append('.');
            for (int i = 0; i < decimals; i++)
            {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }
}
