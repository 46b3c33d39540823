/*
 * Returns the field's own display string, or the shared empty string when the field is null; the
 * source message is not used.
 */
package com.rentazo.fa.data.oe;

/**
 * Provides a simple string representation of fields.
 */
public class DefaultFieldDisplayHelper implements OEFieldDisplayHelper
{
    private static String emptyStr = OrderEntryStrings.EMPTY_STRING;

    @Override
    public String getDisplayString(OrderMessage sourceMessage, OEField field)
    {
        String returnStr = emptyStr;
        if (field != null)
        {
            returnStr = field.getDisplayString();
        }
        return returnStr;
    }
}
