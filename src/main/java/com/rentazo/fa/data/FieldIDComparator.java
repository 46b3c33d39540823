/*
 * Orders title strings ignoring case, e.g. "bid" before "Spread"; every FieldIDComparator instance
 * equals every other and all hash to 1.
 */
package com.rentazo.fa.data;

import java.util.Comparator;

public class FieldIDComparator implements Comparator<String>
{
    public int compare(String title1, String title2)
    {
        return title1.compareToIgnoreCase(title2);
    }

    public boolean equals(Object obj)
    {
        boolean returnValue = false;

        if (obj instanceof FieldIDComparator)
        {
            returnValue = true;
        }

        return returnValue;
    }

    public int hashCode()
    {
        return 1;
    }
}
