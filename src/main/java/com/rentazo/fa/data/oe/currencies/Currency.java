package com.rentazo.fa.data.oe.currencies;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A currency: its key, its code (e.g. "USD") and full name, whether the user trades in it, the
 * currency pairs that convert it to other currencies, and how it depends on another currency
 * (GBX is 1/100 of GBP) or is pegged to one.
 */
public class Currency implements Comparable<Currency> {

    /** orders currencies by code */
    public static class CurrencyNameComparator implements Comparator<Currency> {
        @Override
        public int compare(Currency left, Currency right) {
            return left.getName().compareTo(right.getName());
        }
    }

    private final String id;
    private final String name;
    private final String fullName;
    private boolean active;
    private boolean fractional;
    private String dependentCurrency;
    private Double dependentFixedRatio;
    private String pegged;
    private Map<String, Forex> forexSymbols = Collections.emptyMap();

    /**
     * @param id the currency's key in the currency resources
     * @param name its code
     * @param fullName its full name
     */
    public Currency(String id, String name, String fullName) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFractional() {
        return fractional;
    }

    public void setFractional(boolean fractional) {
        this.fractional = fractional;
    }

    /** @return the code of the currency this one is a fixed part of, or null */
    public String getDependentCurrency() {
        return dependentCurrency;
    }

    public void setDependentCurrency(String dependentCurrency) {
        this.dependentCurrency = dependentCurrency;
    }

    /** @return how many units of this currency make one of its dependent currency, null if none */
    public Double getDependentFixedRatio() {
        return dependentFixedRatio;
    }

    public void setDependentFixedRatio(Double dependentFixedRatio) {
        this.dependentFixedRatio = dependentFixedRatio;
    }

    /** @return the code of the currency this one is pegged to, or null */
    public String getPegged() {
        return pegged;
    }

    public void setPegged(String pegged) {
        this.pegged = pegged;
    }

    /** @return the pairs converting this currency, by the code of the other currency */
    public Map<String, Forex> getForexSymbols() {
        return forexSymbols;
    }

    public void setForexSymbols(Map<String, Forex> forexSymbols) {
        this.forexSymbols = forexSymbols == null ? new HashMap<>() : forexSymbols;
    }

    /** @return the pair converting this currency to the given one, or null */
    public Forex getForex(String toCurrencyName) {
        return toCurrencyName == null ? null : forexSymbols.get(toCurrencyName);
    }

    /**
     * @return the symbol of the pair converting this currency to the given one, or "" when there is
     *         none (the same currency), which callers look up in their symbol maps and parse
     */
    public String getForexSymbol(String toCurrencyName) {
        final Forex forex = getForex(toCurrencyName);
        return forex == null ? "" : forex.getForexSymbol();
    }

    /**
     * @param symbologyInfo the pair whose price arrived
     * @param price its price
     * @return the rate the price gives, inverted for a pair that quotes the other way round; 0
     *         when there is no price
     */
    public double getConversionRate(SymbologyInfo symbologyInfo, PriceAD price) {
        final double value = price.getDoubleValue();
        if (value == 0 || Double.isNaN(value)) {
            return 0;
        }
        final String symbol = symbologyInfo.getSymbologySymbolString();
        for (Forex forex : forexSymbols.values()) {
            if (forex.isInvert() && forex.getForexSymbol().equalsIgnoreCase(symbol)) {
                return 1 / value;
            }
        }
        return value;
    }

    public boolean isGBP() {
        return "GBP".equalsIgnoreCase(name);
    }

    /** @return true for pence sterling */
    public boolean isGBX() {
        return "GBX".equalsIgnoreCase(name);
    }

    @Override
    public int compareTo(Currency other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Currency && Objects.equals(id, ((Currency) obj).id)
                && Objects.equals(name, ((Currency) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
