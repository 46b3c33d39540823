/*
 * Holds one option expiration date, optionally tied to an option root, as a list item whose text
 * is the formatted date plus, with a root, two spaces and the root symbol. Equality and hashing
 * use only that text, so items with the same date text and root symbol count as duplicates even
 * when their calendars or root objects differ. The OE getters format the same calendar through
 * OptionData.
 */
package com.rentazo.fa.view.oe.userspread.builder;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;

import java.util.GregorianCalendar;

public class ExpireDateItem
{
    private final GregorianCalendar calendar;
    private final OptionRootData optionRoot;
    private final String displayString;
    private final String expireDateDisplayString;

    public ExpireDateItem(GregorianCalendar aCalendar)
    {
        calendar = aCalendar;
        optionRoot = null;
        expireDateDisplayString = OptionData.getExpireDateDisplayString(aCalendar);
        displayString = expireDateDisplayString;
    }

    /**
     * A null root gives the same text as the one-argument constructor.
     */
    public ExpireDateItem(GregorianCalendar aCalendar, OptionRootData aOptionRoot)
    {
        calendar = aCalendar;
        optionRoot = aOptionRoot;
        expireDateDisplayString = OptionData.getExpireDateDisplayString(aCalendar);
        if (aOptionRoot != null)
        {
            displayString = expireDateDisplayString + "  " + aOptionRoot.getRootSymbolString();
        }
        else
        {
            displayString = expireDateDisplayString;
        }
    }

    public String getExpireDateDisplayString()
    {
        return expireDateDisplayString;
    }


    public GregorianCalendar getCalendar()
    {
        return calendar;
    }

    public OptionRootData getOptionRoot()
    {
        return optionRoot;
    }

    /**
     * Returns the month string; no separate day part is included.
     */
    public String getOEDateString()
    {
        return getOEMonthString();
    }

    public String getOEMonthString()
    {
        return OptionData.getExpireMonthOEString(calendar);
    }

    public String getOEDayString()
    {
        return OptionData.getExpireDayOEString(calendar);
    }

    public String toString()
    {
        return displayString;
    }

    /**
     * Must stay in step with equals: both look only at displayString, hashing to 31 plus its hash,
     * or 31 when it is null.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((displayString == null) ? 0 : displayString.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ExpireDateItem))
            return false;
        ExpireDateItem other = (ExpireDateItem) obj;
        if (displayString == null)
        {
            if (other.displayString != null)
                return false;
        }
        else if (!displayString.equals(other.displayString))
            return false;
        return true;
    }


}
