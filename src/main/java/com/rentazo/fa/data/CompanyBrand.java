package com.rentazo.fa.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flags of the brand the program is built for, read from the Brand bundle
 * (com/rentazo/fa/resources/Brand.properties). A flag the bundle does not set is off.
 */
public final class CompanyBrand
{
    private static final Map<String, Boolean> FLAGS = new ConcurrentHashMap<>();

    private CompanyBrand()
    {
    }

    /**
     * The flag of the brand bundle with the key; false when the bundle does not set it.
     */
    public static boolean booleanValue(String inKey)
    {
        return FLAGS.computeIfAbsent(inKey, key -> {
            String value = UserDataImpl.getBrandBundle().getResourceString(key);
            return value != null && Boolean.parseBoolean(value.trim());
        });
    }

    public static boolean isSAC()
    {
        return booleanValue("isSAC");
    }

    public static boolean isMorganMarketsClient()
    {
        return booleanValue("isMorganMarketsClient");
    }

    public static boolean isIntegratedCompany()
    {
        return booleanValue("isIntegratedCompany");
    }
}
