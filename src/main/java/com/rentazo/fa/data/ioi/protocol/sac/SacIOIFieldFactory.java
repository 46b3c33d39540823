package com.rentazo.fa.data.ioi.protocol.sac;

import java.util.GregorianCalendar;

import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldDouble;
import com.rentazo.fa.data.ioi.message.IOIFieldInteger;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.util.IOIUtility;

/**
 * Makes the IOI fields read from the SAC IOI server's XML, typed by field ID: side (619),
 * quantity (638) and counts as whole numbers, price (624) as a decimal, the transaction (629),
 * valid-to (630) and server (646) times as dates, the others as text.
 */
final class SacIOIFieldFactory
{
    private SacIOIFieldFactory()
    {
    }

    /**
     * @param id the field ID
     * @param text the element's text
     * @return the field; text that does not read as the field's type gives a text field
     */
    static IOIField createField(int id, String text)
    {
        String value = text == null ? "" : text.trim();
        switch (id)
        {
            case 619:
            case 635:
            case 638:
            case 661:
                try
                {
                    return new IOIFieldInteger(id, (int) Double.parseDouble(value));
                }
                catch (NumberFormatException e)
                {
                    return new IOIFieldString(id, value);
                }
            case 624:
                try
                {
                    return new IOIFieldDouble(id, Double.parseDouble(value));
                }
                catch (NumberFormatException e)
                {
                    return new IOIFieldString(id, value);
                }
            case 629:
            case 630:
            case 646:
                GregorianCalendar calendar = IOIUtility.parseCalendar(value);
                return calendar != null ? new IOIFieldCalendar(id, calendar) : new IOIFieldString(id, value);
            default:
                return new IOIFieldString(id, value);
        }
    }

    /** @return a field holding the object (such as the symbology of field 647) */
    static IOIField createField(int id, Object data)
    {
        return new IOIField(id, data);
    }
}
