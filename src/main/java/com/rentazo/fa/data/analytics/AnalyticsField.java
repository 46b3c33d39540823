package com.rentazo.fa.data.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An analytics field: as a definition (id, display name and transport type, the order message
 * field its values come in: 40996 text, 40997 double, 40998 int, 40999 boolean, 41000 long,
 * 41002 date and time, 41003 time), or as one order's value of it, with the account, the order,
 * whether it came as a response or an update, and its status.
 */
public class AnalyticsField implements Comparable<Object>
{

    /** whether a value answers a subscription or updates it */
    public enum EVENT_TYPE
    {
        RESPONSE, UPDATE
    }

    /** how a value stands: a value, or why there is none */
    public enum STATUS
    {
        NORMAL, EMPTY, TIMEOUT, MISSMATCH
    }

    private static final String DATE_TIME_24 = "MM/dd/yyyy HH:mm:ss";
    private static final String DATE_TIME_12 = "MM/dd/yyyy hh:mm:ss a";
    private static final String TIME_24 = "HH:mm:ss";
    private static final String TIME_12 = "hh:mm:ss a";

    private static volatile String dateTimePattern = DATE_TIME_24;
    private static volatile String timePattern = TIME_24;

    private final int id;
    private final String displayName;
    private final int transType;
    private final Object value;
    private final int accountNumber;
    private final String orderId;
    private final STATUS status;
    private final EVENT_TYPE eventType;
    private final long timestamp = System.currentTimeMillis();

    public AnalyticsField(int id, String displayName, int transType, Object value, int accountNumber, String orderId,
            EVENT_TYPE eventType)
    {
        this(id, displayName, transType, value, accountNumber, orderId, STATUS.NORMAL, eventType);
    }

    public AnalyticsField(int id, String displayName, int transType, Object value, int accountNumber, String orderId,
            STATUS status, EVENT_TYPE eventType)
    {
        this.id = id;
        this.displayName = displayName;
        this.transType = transType;
        this.value = value;
        this.accountNumber = accountNumber;
        this.orderId = orderId;
        this.status = status;
        this.eventType = eventType;
    }

    /**
     * @return the definition of a field, without a value
     */
    public static AnalyticsField createFieldDef(int id, String displayName, int transType, EVENT_TYPE eventType)
    {
        return new AnalyticsField(id, displayName, transType, null, 0, null, eventType);
    }

    /**
     * @return an order's value of the defined field
     */
    public static AnalyticsField createFromFieldDef(AnalyticsField fieldDef, Object value, int accountNumber, String orderId,
            EVENT_TYPE eventType)
    {
        return new AnalyticsField(fieldDef.id, fieldDef.displayName, fieldDef.transType, value, accountNumber, orderId, eventType);
    }

    /**
     * @return the field with another status
     */
    public static AnalyticsField createFromFieldDef(AnalyticsField field, STATUS status)
    {
        return new AnalyticsField(field.id, field.displayName, field.transType, field.value, field.accountNumber, field.orderId,
                status, field.eventType);
    }

    /**
     * Shows times in the 24 hour or the 12 hour clock.
     */
    public static void applyHourFormat(boolean time24HourFormat)
    {
        dateTimePattern = time24HourFormat ? DATE_TIME_24 : DATE_TIME_12;
        timePattern = time24HourFormat ? TIME_24 : TIME_12;
    }

    public int getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public int getTransType()
    {
        return transType;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * @return the value of a numeric field, null otherwise
     */
    public Number getNumber()
    {
        return value instanceof Number ? (Number) value : null;
    }

    public int getAccountNumber()
    {
        return accountNumber;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public STATUS getStatus()
    {
        return status;
    }

    public EVENT_TYPE getEventType()
    {
        return eventType;
    }

    /**
     * @return when the value came, in milliseconds
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * @return the value as shown; times as dates and times
     */
    @Override
    public String toString()
    {
        if (value == null)
        {
            return "";
        }
        if ((transType == 41002 || transType == 41003) && value instanceof Number)
        {
            final String pattern = transType == 41002 ? dateTimePattern : timePattern;
            return new SimpleDateFormat(pattern).format(new Date(((Number) value).longValue()));
        }
        return value.toString();
    }

    public String toDebugString()
    {
        return "AnalyticsField[id=" + id + ", name=" + displayName + ", transType=" + transType + ", value=" + value
                + ", account=" + accountNumber + ", order=" + orderId + ", status=" + status + ", event=" + eventType + "]";
    }

    /**
     * Orders by value, as the log tables sort their columns: numbers by size, any other value by
     * its text; a field without a value comes first.
     */
    @Override
    public int compareTo(Object other)
    {
        final Object otherValue = other instanceof AnalyticsField ? ((AnalyticsField) other).value : other;
        if (value == null || otherValue == null)
        {
            return value == null ? (otherValue == null ? 0 : -1) : 1;
        }
        if (value instanceof Number && otherValue instanceof Number)
        {
            return Double.compare(((Number) value).doubleValue(), ((Number) otherValue).doubleValue());
        }
        return toString().compareToIgnoreCase(other.toString());
    }
}
