/*
 * Supplies default values for algo parameter entries. An entry's own default always wins. When
 * that is null and symbol data is given, entries of type 2, 5 or 11 are keyed by the upper-cased
 * first letter of their title. "S" yields NowDefault, "E" yields EndOfDayDefault, and any other
 * letter yields null.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

import java.util.HashMap;

public class AlgoDefaults
{
    private static final HashMap<String, DefaultValue> DEFAULTS = createDefaults();

    private static HashMap<String, DefaultValue> createDefaults()
    {
        HashMap<String, DefaultValue> map = new HashMap<String, DefaultValue>();
        map.put("S", new NowDefault());
        map.put("E", new EndOfDayDefault());

        return map;
    }

    public static Object getDefaultValue(String key, SymbolData symbolData)
    {
        DefaultValue value = DEFAULTS.get(key);

        return value == null ? null : value.getDefaultValue(symbolData);
    }

    public static Object getDefaultValue(SymbolData symbolData, OEDestinationExtraInfoEntry entry)
    {
        Object value = entry.getDefaultValue();

        if (value == null && symbolData != null)
        {
            if (entry.getType() == 2)
            {
                String title = entry.getTitle();

                if (title.length() > 0)
                {
                    // A title of "end time" gives key "E", so an end-of-day Date is returned. An
                    // empty title skips the lookup and leaves the value null.
                    String key = title.substring(0, 1).toUpperCase();
                    value = AlgoDefaults.getDefaultValue(key, symbolData);
                }
            }
            else if (entry.getType() == 5
                    || entry.getType() == 11)
            {
                String title = entry.getTitle();

                if (title.length() > 0)
                {
                    String key = title.substring(0, 1).toUpperCase();
                    value = AlgoDefaults.getDefaultValue(key, symbolData);
                }
            }
        }
        return value;
    }
}
