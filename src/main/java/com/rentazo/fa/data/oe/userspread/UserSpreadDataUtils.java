package com.rentazo.fa.data.oe.userspread;

import java.util.ArrayList;
import java.util.List;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.util.ExchangeCode;

/**
 * Data side of user defined spreads (UDS): whether the user may build them (feature 144), which
 * exchanges take them (as the server flags each exchange), and the symbol list of the spread quote
 * window, kept in the user's general settings (UserDefinedSpreadsSymbolList: symbol.count, then
 * symbol&lt;i&gt;).
 */
public final class UserSpreadDataUtils
{
    private static final int FEATURE_USER_DEFINED_SPREADS = 144;
    private static final String SYMBOL_LIST_SETTINGS = "UserDefinedSpreadsSymbolList";
    private static final String SYMBOL_COUNT_LID = "symbol.count";
    private static final String SYMBOL_LID = "symbol";

    private UserSpreadDataUtils()
    {
    }

    /** Whether the master user is entitled to user defined spreads. */
    public static boolean isFeatureSupported()
    {
        DataSource user = UserData.getMasterUser();
        return user != null && user.isFeatureEnabled(FEATURE_USER_DEFINED_SPREADS);
    }

    /** Whether the exchange with this code takes user defined spreads. */
    public static boolean isUserDefinedSpreadsExchange(int exchange)
    {
        ExchangeCode exchangeCode = ExchangeCode.getExchangeCodeFromList(exchange);
        return exchangeCode != null && exchangeCode.isUserDefinedSpreadsSupported();
    }

    /** Whether a user defined spread may be built on this symbol: feature on and exchange taking them. */
    public static boolean isEnableUserDefinedSpread(SymbolData sd)
    {
        return sd != null && isFeatureSupported() && isUserDefinedSpreadsExchange(sd.getExchangeInt());
    }

    /**
     * Whether the futures exchange setting of this name (or defaults set name) covers an exchange
     * that takes user defined spreads.
     */
    public static boolean isUserDefinedSpreadsExchangeSetting(String name)
    {
        if (name == null)
            return false;
        for (SecurityAndExchange sande : SecuritiesAndExchanges.getSecuritiesAndExchanges(SecuritiesAndExchanges.FUTURES))
        {
            if (sande == null || sande.getExchanges() == null)
                continue;
            if (name.equalsIgnoreCase(sande.getName()) || name.equalsIgnoreCase(sande.getDefaultsSetName()))
            {
                for (ExchangeCode exchangeCode : sande.getExchanges())
                {
                    if (exchangeCode != null && isUserDefinedSpreadsExchange(exchangeCode.getExchangeCodeInt()))
                        return true;
                }
            }
        }
        return false;
    }

    /** The saved symbols of the spread quote window, in order; a new list the caller may change. */
    public static List<String> getSymbolList()
    {
        List<String> symbols = new ArrayList<String>();
        DataSource user = UserData.getMasterUser();
        SettingsCollection settingsCollection = user == null ? null : user.getSettingsCollection(0);
        SettingsData settings = settingsCollection == null ? null : settingsCollection.get(SYMBOL_LIST_SETTINGS);
        if (settings != null)
        {
            int count = settings.getInt(SYMBOL_COUNT_LID, 0);
            for (int i = 0; i < count; i++)
            {
                String symbol = settings.get(SYMBOL_LID + i);
                if (symbol != null && !symbol.isEmpty())
                    symbols.add(symbol);
            }
        }
        return symbols;
    }

    /**
     * Saves the symbols of the spread quote window and tells the other views showing them, with a
     * {@link UserSpreadSettingsEvent} from source.
     */
    public static void saveSymbolList(Object source, List<String> symbols)
    {
        DataSource user = UserData.getMasterUser();
        if (user == null || symbols == null)
            return;
        SettingsData settings = SettingsData.createSettings(0, SYMBOL_LIST_SETTINGS, true);
        int count = 0;
        for (String symbol : symbols)
        {
            if (symbol != null && !symbol.isEmpty())
                settings.put(SYMBOL_LID + count++, symbol);
        }
        settings.putInt(SYMBOL_COUNT_LID, count);
        user.saveSetting(settings);
        EventRegistry.postEvent(UserSpreadSettingsEvent.EVENT_KEY, new UserSpreadSettingsEvent(source));
    }
}
