package com.rentazo.fa.data.oe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The P&L adjustments of one account, by symbol, as the server sends them (symbol price fields,
 * 504). A later adjustment of a symbol replaces the one held.
 */
public class PLAdjust
{
    private final int accountNumber;
    private final Map<String, Double> adjustments = new ConcurrentHashMap<>();

    public PLAdjust(int accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public int getAccountNumber()
    {
        return accountNumber;
    }

    /** takes the adjustments (504) of message */
    public void add(OEMessage message)
    {
        for (OEField field : message.findFieldsList(504))
        {
            OEFieldSymbolPrice symbolPrice = field instanceof OEFieldSymbolPrice ? (OEFieldSymbolPrice) field
                    : new OEFieldSymbolPrice(field);
            String symbol = symbolPrice.getSymbol();
            if (!symbol.isEmpty())
            {
                adjustments.put(symbol, symbolPrice.getPrice());
            }
        }
    }

    /** @return the adjustment of the symbol, or null when it has none */
    public Double get(String symbol)
    {
        return symbol == null ? null : adjustments.get(symbol);
    }
}
