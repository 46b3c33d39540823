/*
 * Holds one symbol lookup result as final fields set once by the constructor and read through
 * getters. Most getters return their field unchanged. Only the two-argument type getter builds a
 * value, joining the type with the extended symbol type on request.
 */
package com.rentazo.fa.view.symbollookup.old;

public class SymbolLookupRow
{
    /**
     * Numeric exchange code, kept alongside its display name.
     */
    private final int exchangeInt;
    private final String exchange;
    /**
     * Entitlement is stored as text rather than a boolean.
     */
    private final String entitled;
    private final String currency;
    private final String type;
    private final String extSymbolType;
    private final String companyName;
    private final String ticker;
    private final String bloomberg;
    private final String ric;
    private final String sedol;
    private final String isin;
    private final String cusip;
    private final String gla;

    public SymbolLookupRow(int exchangeInt, String exchange, String entitled, String currency, String type, String extSymbolType, String companyName, String ticker, String bloomberg, String ric, String sedol, String isin, String cusip, String gla)
    {
        this.exchangeInt = exchangeInt;
        this.exchange = exchange;
        this.entitled = entitled;
        this.currency = currency;
        this.type = type;
        this.extSymbolType = extSymbolType;
        this.companyName = companyName;
        this.ticker = ticker;
        this.bloomberg = bloomberg;
        this.ric = ric;
        this.sedol = sedol;
        this.isin = isin;
        this.cusip = cusip;
        this.gla = gla;
    }

    public int getExchangeInt()
    {
        return exchangeInt;
    }

    public String getExchange()
    {
        return exchange;
    }

    public String getEntitled()
    {
        return entitled;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getType()
    {
        return type;
    }

    /**
     * A null type becomes an empty string. The extended type is appended after a hyphen only when
     * requested and non-empty: type "EQ" with extension "X" gives "EQ-X", and a null type with
     * extension "X" gives "-X". With the flag false, the result is the type alone, or an empty
     * string.
     */
    public String getType(boolean includeExtendedSymbolType)
    {
        String value = type;
        if (value == null)
        {
            value = "";
        }
        if (includeExtendedSymbolType && (extSymbolType != null) && (extSymbolType.length() > 0))
        {
            value += "-" + extSymbolType;
        }
        return value;
    }

    public String getCompanyName()
    {
        return companyName.toString();
    }

    public String getTicker()
    {
        return ticker;
    }

    public String getBloomberg()
    {
        return bloomberg;
    }

    public String getRIC()
    {
        return ric;
    }

    public String getSEDOL()
    {
        return sedol;
    }

    public String getISIN()
    {
        return isin;
    }

    public String getCUSIP()
    {
        return cusip;
    }

    public String getGLA()
    {
        return gla;
    }
}
