package com.rentazo.fa.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names market centers are shown with, per exchange, as the server maps them at login.
 */
public final class CenterCode
{
    private static final Map<Long, String> DISPLAY_NAMES = new ConcurrentHashMap<>();

    private CenterCode()
    {
    }

    private static Long key(int inExchangeID, int inCenter)
    {
        return (((long) inExchangeID) << 32) | (inCenter & 0xffffffffL);
    }

    public static void addCenterMapping(int inExchangeID, int inCenter, String inDisplayName)
    {
        if (inDisplayName != null)
        {
            DISPLAY_NAMES.put(key(inExchangeID, inCenter), inDisplayName);
        }
    }

    /**
     * The name the server gave the center of the exchange, or null when it gave none.
     */
    public static String getDisplayName(int inExchangeID, int inCenter)
    {
        return DISPLAY_NAMES.get(key(inExchangeID, inCenter));
    }

    /**
     * The name of the center of a trade or quote: the mapped name, else the center's letter.
     */
    public static String getDisplayName(TradeBidAskInfo inInfo)
    {
        int center = inInfo.getCenter();
        SymbolData symbolData = inInfo.getSymbolData();
        String displayName = symbolData != null ? getDisplayName(symbolData.getExchangeInt(), center) : null;
        if (displayName == null || displayName.isEmpty())
        {
            displayName = center > ' ' ? String.valueOf((char) center) : "";
        }
        return displayName;
    }
}
