/*
 * Looks up a converter by the entry's integer type and passes the data through it. Types 5, 11 and
 * 2 go through DateTimeConverter, and any other type gets the data back unchanged.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;

import java.util.HashMap;

/**
 * Converts algo parameter values by the type of their extra info entry.
 */
@Deprecated
public class AlgoConversions
{
    private static final HashMap<Integer, AlgoConverter> CONVERTERS = createDefaults();

    private static HashMap<Integer, AlgoConverter> createDefaults()
    {
        HashMap<Integer, AlgoConverter> map = new HashMap<Integer, AlgoConverter>();
        // Each of the three types gets its own DateTimeConverter instance.
        map.put(5, new DateTimeConverter());
        map.put(11, new DateTimeConverter());
        map.put(2, new DateTimeConverter());

        return map;
    }

    public static Object convert(OEDestinationExtraInfoEntry entry, Object data)
    {
        int type = entry.getType();

        AlgoConverter converter = CONVERTERS.get(type);

        return converter == null ? data : converter.convert(entry, data);
    }
}
