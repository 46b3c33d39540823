package com.rentazo.fa.data.oc;

import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.rentazo.util.NCalendar;

/**
 * The options of a chain (calls or puts) that expire on one date, sorted, with the range of
 * underlier prices in which the chain's at-the-money strike stays the same.
 */
public class OptionDataMonthCollection {
    private OptionData[] options = new OptionData[0];
    private double lowInTheMoney;
    private double highInTheMoney;

    public OptionData[] getOptions() {
        return options;
    }

    public void setOptions(OptionData[] options) {
        this.options = options == null ? new OptionData[0] : options;
    }

    /** @return the expiry of the options, or null when there are none */
    public GregorianCalendar getExpireDate() {
        if (options.length == 0 || options[0].getExpireDate() == null) {
            return null;
        }
        GregorianCalendar expire = options[0].getExpireDate();
        if (expire instanceof NCalendar) {
            return expire;
        }
        NCalendar copy = new NCalendar(expire.getTimeZone());
        copy.setTimeInMillis(expire.getTimeInMillis());
        return copy;
    }

    public long getExpireDateMillis() {
        return options.length == 0 ? 0L : options[0].getExpireMillis();
    }

    /** @return the distinct roots of the options, in the order of the options */
    public OptionRootData[] getOptionRoots() {
        Set<OptionRootData> roots = new LinkedHashSet<OptionRootData>();
        for (OptionData option : options) {
            roots.add(new OptionRootData(option));
        }
        return roots.toArray(new OptionRootData[roots.size()]);
    }

    /** Adds to the list the exchanges of the options not already in it. */
    public void addExchanges(List<Integer> exchanges) {
        for (OptionData option : options) {
            Integer exchange = Integer.valueOf(option.getExchangeInt());
            if (!exchanges.contains(exchange)) {
                exchanges.add(exchange);
            }
        }
    }

    public double getLowInTheMoney() {
        return lowInTheMoney;
    }

    public void setLowInTheMoney(double lowInTheMoney) {
        this.lowInTheMoney = lowInTheMoney;
    }

    public double getHighInTheMoney() {
        return highInTheMoney;
    }

    public void setHighInTheMoney(double highInTheMoney) {
        this.highInTheMoney = highInTheMoney;
    }

    /**
     * @return true while the price keeps the same at-the-money strike: between the low and high
     *         prices (the last strike's range has no high end)
     */
    public boolean getIsInCurrentRange(double price) {
        if (options.length == 0) {
            return true;
        }
        boolean lastStrike = highInTheMoney == options[options.length - 1].getStrikePrice();
        return price >= lowInTheMoney && (lastStrike || price < highInTheMoney);
    }

    @Override
    public String toString() {
        return "OptionDataMonthCollection[" + getExpireDate() + ", " + options.length + " options]";
    }
}
