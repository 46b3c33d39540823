package com.rentazo.fa.data.future.spreads;

/**
 * One futures contract of a root, as the server lists it: its symbol, expiry (years since 1940
 * times 1000 plus the day of the year) and exchange. Legs sort by expiry, the nearest first, then
 * by symbol.
 */
public class FutureLeg implements Comparable<FutureLeg> {

    private final String name;
    private final int julianDate;
    private final int exchange;

    public FutureLeg(String name, int julianDate, int exchange) {
        this.name = name;
        this.julianDate = julianDate;
        this.exchange = exchange;
    }

    public String getName() {
        return name;
    }

    public int getJulianDate() {
        return julianDate;
    }

    public int getExchange() {
        return exchange;
    }

    @Override
    public int compareTo(FutureLeg other) {
        int byExpiry = Integer.compare(julianDate, other.julianDate);
        return byExpiry != 0 ? byExpiry : String.valueOf(name).compareTo(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return name + " " + julianDate + "@" + exchange;
    }
}
