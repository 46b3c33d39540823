package com.rentazo.fa.data.oe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The P&L adjustments the server sends (502), by account number (60).
 */
public class OEPLAdjustCollection
{
    private final Map<Integer, PLAdjust> adjustments = new ConcurrentHashMap<>();

    /** takes the adjustments of an adjust message; one without an account is ignored */
    public void add(OEMessage message)
    {
        OEFieldLong accountNumber = message.getLong(60);
        if (accountNumber != null)
        {
            adjustments.computeIfAbsent(accountNumber.getInteger(), PLAdjust::new).add(message);
        }
    }

    /**
     * @return the P&L adjustment of the symbol in the account, 0 when there is none
     */
    public double getAdjustValue(int accountNumber, String symbol)
    {
        PLAdjust adjust = adjustments.get(accountNumber);
        Double value = adjust == null ? null : adjust.get(symbol);
        return value == null ? 0d : value.doubleValue();
    }

    /** @return the adjustments of the account, or null when it has none */
    public PLAdjust get(int accountNumber)
    {
        return adjustments.get(accountNumber);
    }
}
