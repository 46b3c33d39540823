/*
 * Loads the blotter code list once, on the first call of getCodes. The load runs through a holder
 * class, whose static initializer the JVM runs lazily and only once, even across threads. Every
 * caller then shares the same unmodifiable list.
 */
package com.rentazo.fa.data;

import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The blotter codes a done-away trade can be booked under, in upper case. They are the
 * comma-separated "codes" of com/rentazo/fa/resources/BlotterCodes.properties.
 */
public final class BlotterCodes
{
    private static final String RESOURCE = "/com/rentazo/fa/resources/BlotterCodes.properties";

    private static final class LazyInitializationHolder
    {
        static final List<String> CODES = loadCodes();
    }

    private BlotterCodes()
    {
    }

    public static List<String> getCodes()
    {
        return LazyInitializationHolder.CODES;
    }

    private static List<String> loadCodes()
    {
        List<String> codes = new ArrayList<>();
        Properties properties = new Properties();
        // getResourceAsStream gives null when the resource is absent. Nothing is loaded then, and
        // the list ends up empty instead of failing.
        try (InputStream in = BlotterCodes.class.getResourceAsStream(RESOURCE))
        {
            if (in != null)
            {
                properties.load(in);
            }
        }
        catch (IOException e)
        {
            StringOut.println("BlotterCodes: cannot read " + RESOURCE + ": " + e);
        }
        // Each code is trimmed and upper-cased, and blanks and repeats are dropped while
        // first-seen order is kept; for example, " a, B,,A" gives [A, B].
        for (String code : properties.getProperty("codes", "").split(","))
        {
            String trimmed = code.trim().toUpperCase();
            if (!trimmed.isEmpty() && !codes.contains(trimmed))
            {
                codes.add(trimmed);
            }
        }
        return Collections.unmodifiableList(codes);
    }
}
