package com.rentazo.fa.data.oe;

import java.math.BigDecimal;

/**
 * An input parameter of an Algo Genetics (strategy editor) strategy, offered as an extra-info
 * entry of the Algo Genetics destination. The strategy reads its inputs in its own plain forms:
 * integers and decimals without grouping, a time of day as "HH:mm" on a 24 hour clock and a time
 * offset as "HH:mm:ss"; the entry panels show them that way too.
 */
public class AlgoGeneticsExtraInfoEntry extends OEDestinationExtraInfoEntry
{
    public static final int TYPE_STRING = 4;
    public static final int TYPE_TIME_OF_DAY = 5;
    public static final int TYPE_INTEGER = 9;
    public static final int TYPE_DOUBLE = 10;
    public static final int TYPE_TIME_OFFSET = 11;

    public AlgoGeneticsExtraInfoEntry()
    {
        super();
    }

    /**
     * Puts a value in the form the strategy reads it in: numbers without grouping (a number that
     * does not parse is sent as given), times of day as "HH:mm" and offsets as "HH:mm:ss". "NOW"
     * is kept.
     *
     * @param value the value entered (or already prepared as a server date/time)
     * @param stripDate drop a "yyyyMMdd-" date part in front of a time
     * @return the value to send
     */
    public String prepareValueForOrder(String value, boolean stripDate)
    {
        if (value == null)
            return null;
        String result = value.trim();
        if (result.length() == 0 || NOW_STR.equalsIgnoreCase(result))
            return result;
        switch (getType())
        {
            case TYPE_INTEGER:
            {
                BigDecimal number = parseNumber(result);
                if (number != null)
                    result = number.setScale(0, java.math.RoundingMode.DOWN).toPlainString();
                break;
            }
            case TYPE_DOUBLE:
            {
                BigDecimal number = parseNumber(result);
                if (number != null)
                    result = number.stripTrailingZeros().toPlainString();
                break;
            }
            case TYPE_TIME_OF_DAY:
                result = toTime(result, stripDate, false);
                break;
            case TYPE_TIME_OFFSET:
                result = toTime(result, stripDate, true);
                break;
            default:
                break;
        }
        return result;
    }

    private static BigDecimal parseNumber(String text)
    {
        try
        {
            return new BigDecimal(text.replace(",", ""));
        } catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * "yyyyMMdd-HH:mm:ss", "HH:mm:ss" or "HH:mm" to "HH:mm" (or "HH:mm:ss" with seconds). Text
     * that is not such a time is returned as given.
     */
    private static String toTime(String text, boolean stripDate, boolean withSeconds)
    {
        String datePart = "";
        String timePart = text;
        int dash = text.indexOf('-');
        if (dash > 0 && text.indexOf(':') > dash)
        {
            datePart = text.substring(0, dash + 1);
            timePart = text.substring(dash + 1);
        }
        String[] parts = timePart.split(":");
        if (parts.length < 2 || parts.length > 3)
            return text;
        int[] values = new int[3];
        try
        {
            for (int i = 0; i < parts.length; i++)
                values[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e)
        {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        if (!stripDate)
            builder.append(datePart);
        builder.append(twoDigits(values[0])).append(':').append(twoDigits(values[1]));
        if (withSeconds)
            builder.append(':').append(twoDigits(values[2]));
        return builder.toString();
    }

    private static String twoDigits(int value)
    {
        return value < 10 && value >= 0 ? "0" + value : Integer.toString(value);
    }
}
