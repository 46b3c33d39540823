package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Resolves the symbol of one "symbol|refId" entry of a ref id by symbol list. It subscribes the
 * symbol on creation; once the symbol's request is complete the entry is keyed by the symbol's
 * resolve key, so the same security matches however the user typed it. {@link #dispose()} drops
 * the subscription.
 */
public class OERefIDsSymbolResolver implements NSymbolChangedListener
{
    /** Error code while the symbol could not be subscribed at all. */
    public static final int NOT_SUBSCRIBED = -1;

    private final String origSymbolString;
    private final String refId;
    private volatile SymbolData symbolData;

    /**
     * @param symbol the symbol as the list gives it
     * @param refId the ref id for the symbol
     */
    public OERefIDsSymbolResolver(String symbol, String refId)
    {
        this.origSymbolString = symbol;
        this.refId = refId;
        DataSource user = UserData.getMasterUser();
        if (user != null && symbol != null && symbol.length() > 0)
        {
            symbolData = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this);
        }
    }

    /**
     * The key ref ids by symbol are kept under: the symbol's Rentazo symbol in upper case (its
     * subscribed string when it has none); null without a symbol.
     */
    public static String getResolveSymbolKey(SymbolData symbolData)
    {
        if (symbolData == null)
            return null;
        String key = symbolData.getRentazoSymbol();
        if (key == null || key.length() == 0)
            key = symbolData.getSubscribedSymbolString();
        return key == null ? null : key.trim().toUpperCase();
    }

    @Override
    public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent)
    {
        if (inEvent != null && inEvent.getSymbolData() != null)
            symbolData = inEvent.getSymbolData();
    }

    @Override
    public int getChangeTypeMask()
    {
        return 1;
    }

    /** True once the symbol's request is complete (resolved or failed), or it could not be subscribed. */
    public boolean isReady()
    {
        SymbolData data = symbolData;
        return data == null || data.isRequestComplete() || data.isSymbolResolved() || data.getErrorCode() != 0;
    }

    /** 0 when the symbol resolved; otherwise its error code, or NOT_SUBSCRIBED. */
    public int getErrorCode()
    {
        SymbolData data = symbolData;
        if (data == null)
            return NOT_SUBSCRIBED;
        int error = data.getErrorCode();
        if (error == 0 && !data.isSymbolResolved())
            error = data.getResolveErrorCode() != 0 ? data.getResolveErrorCode() : NOT_SUBSCRIBED;
        return error;
    }

    /** The resolve key of the entry's symbol, null before it resolved. */
    public String getSymbolResolveKey()
    {
        return getResolveSymbolKey(symbolData);
    }

    public String getOrigSymbolString()
    {
        return origSymbolString;
    }

    public String getRefId()
    {
        return refId;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }

    /** Stops the subscription of the symbol. */
    public void dispose()
    {
        SymbolData data = symbolData;
        DataSource user = UserData.getMasterUser();
        if (data != null && user != null)
        {
            user.getPortfolio().removeSymbolChangedListener(data, this);
        }
    }
}
