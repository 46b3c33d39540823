/*
 * Holds one position row in the risk tree, named by symbol, with account name and currency kept as
 * attributes. Setting a share count through setLong, or the entry price as a primitive double,
 * recomputes the LongValue and ShortValue attributes. Rows sort by display symbol, then by account
 * name.
 */
package com.rentazo.fa.data.risk;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.Map;

public class RiskControlPosition extends RiskControlData
{
    private Double entryPrice = DOUBLE_ZERO;
    private boolean isOption;
    private Map<String, String> altIDs;
    private long overnightShares = 0;
    private long todaysShares = 0;

    public RiskControlPosition(String symbolName, String accountName, boolean isOption, String currency, Map<String, String> altIDs)
    {
        super(symbolName);
        attributes.put("AccountName", accountName);
        this.isOption = isOption;
        attributes.put("Currency", currency);
        this.altIDs = altIDs;
    }

    /**
     * Prefers the alternate ID stored under the portfolio's default symbology and falls back to
     * the display string of the position's name.
     */
    public String getDisplaySymbol()
    {
        String returnValue = null;
        if (altIDs != null)
        {
            returnValue = altIDs.get(UserData.getMasterUser().getPortfolio().getDefaultSymbology());
        }
        if (returnValue == null)
        {
            returnValue = new SymbologyInfo(getString("Name")).getDisplayString();
        }
        return returnValue;
    }

    public boolean containsSymbolID(String symbolID)
    {
        return (altIDs.containsValue(symbolID) || altIDs.containsValue(symbolID.toUpperCase()));
    }

    public Double getEntryPrice()
    {
        return entryPrice;
    }

    /**
     * Only this overload recomputes the value fields; the Double overload just stores the price.
     */
    public void setEntryPrice(double sharePrice)
    {
        setEntryPrice(Double.valueOf(sharePrice));
        updateComputedValues();
    }

    public void setEntryPrice(Double sharePrice)
    {
        entryPrice = sharePrice;
    }

    public boolean isShort()
    {
        return getLong("ShortShares") > 0;
    }

    public void setLong(String key, long value)
    {
        super.setLong(key, value);
        updateComputedValues();
    }

    private void updateComputedValues()
    {
        // Option quantities are scaled by 100: 3 long option contracts at 2.50 give 750, while 3
        // shares at 2.50 give 7.5.
        setDouble("ShortValue", getLong("ShortShares") * entryPrice * (isOption ? 100 : 1));
        setDouble("LongValue", getLong("LongShares") * entryPrice * (isOption ? 100 : 1));
    }

    public int compareTo(RiskControlData other)
    {
        int value = new SymbologyInfo(getString("Name")).getDisplayString().compareToIgnoreCase(
                new SymbologyInfo(other.getString("Name")).getDisplayString());
        if (value == 0)
        {
            // Rows with equal display symbols are ordered by account name, ignoring case; the
            // other row is cast to RiskControlPosition.
            value = getString("AccountName").compareToIgnoreCase(((RiskControlPosition) other).getString("AccountName"));
        }
        return value;
    }

    public long getOvernightShares()
    {
        return overnightShares;
    }

    public void setOvernightShares(long overnightShares)
    {
        this.overnightShares = overnightShares;
    }

    public long getTodaysShares()
    {
        return todaysShares;
    }

    public void setTodaysShares(long todaysShares)
    {
        this.todaysShares = todaysShares;
    }
}
