package com.rentazo.fa.data.futureContract;

import com.rentazo.fa.event.SymbologyInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One contract of a futures chain: its symbol, exchange and expiry, its place in the chain
 * (earliest expiry first) and its color pack (the run of contracts in which no expiry month
 * repeats).
 */
public class FutureContractData {

    private final String symbol;
    private final int exchange;
    private final int expireYear;
    private final int expireMonth;
    private final int expireDay;
    private final int julianDate;
    private int colorPackNumber;
    private int contractIndex;

    /**
     * @param expireMonth 1 to 12
     * @param julianDate years since 1940 times 1000, plus the day of the year
     */
    public FutureContractData(String symbol, int exchange, int expireYear, int expireMonth, int expireDay, int julianDate) {
        this.symbol = symbol;
        this.exchange = exchange;
        this.expireYear = expireYear;
        this.expireMonth = expireMonth;
        this.expireDay = expireDay;
        this.julianDate = julianDate;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getExchange() {
        return exchange;
    }

    /**
     * @return the string the contract is subscribed with: its symbol on its exchange
     */
    public String getSubscribeSymbolString() {
        final SymbologyInfo info = new SymbologyInfo(symbol);
        if (exchange > 0) {
            info.setExchangeCode(exchange);
        }
        return info.getSubscribedString();
    }

    public int getExpireYear() {
        return expireYear;
    }

    /**
     * @return 1 to 12
     */
    public int getExpireMonth() {
        return expireMonth;
    }

    public int getExpireDay() {
        return expireDay;
    }

    public int getJulianDate() {
        return julianDate;
    }

    /**
     * @return noon of the expiry day, in milliseconds
     */
    public long getExpireDateTimestamp() {
        return new GregorianCalendar(expireYear, expireMonth - 1, expireDay, 12, 0, 0).getTimeInMillis();
    }

    /**
     * @return true once the expiry day has passed
     */
    public boolean isExpired() {
        final Calendar today = new GregorianCalendar();
        final int year = today.get(Calendar.YEAR);
        final int month = today.get(Calendar.MONTH) + 1;
        final int day = today.get(Calendar.DAY_OF_MONTH);
        return expireYear < year || (expireYear == year && (expireMonth < month || (expireMonth == month && expireDay < day)));
    }

    public int getColorPackNumber() {
        return colorPackNumber;
    }

    public void setColorPackNumber(int colorPackNumber) {
        this.colorPackNumber = colorPackNumber;
    }

    /**
     * @return the contract's place in its chain, 0 for the front contract
     */
    public int getContractIndex() {
        return contractIndex;
    }

    public void setContractIndex(int contractIndex) {
        this.contractIndex = contractIndex;
    }

    @Override
    public String toString() {
        return symbol + " " + expireMonth + "/" + expireDay + "/" + expireYear + " pack " + colorPackNumber;
    }
}
