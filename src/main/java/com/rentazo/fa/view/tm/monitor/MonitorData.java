/*
 * Wraps an order message as a monitor row identified by a Long key. Equality, hashing and ordering
 * use only the key, so two rows with the same key but different messages count as the same row.
 * The status id is read once from the message when the row is built, and column values are display
 * strings of the message fields.
 */
package com.rentazo.fa.view.tm.monitor;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.field.monitor.MonitorField;

import java.util.Objects;

public class MonitorData implements Comparable<MonitorData> {
    private final OrderMessage orderMessage;
    private final Long key;
    private final Integer orderStatusId;

    public MonitorData(Long key, OrderMessage orderMessage) {
        this.key = key;
        this.orderMessage = orderMessage;
        // Computed once in the constructor rather than on each call to getOrderStatusId.
        this.orderStatusId = findOrderStatusId();
    }


    public OrderMessage getOrderMessage() {
        return orderMessage;
    }

    public Long getKey() {
        return key;
    }

    public Integer getOrderStatusId() {
        return orderStatusId;
    }

    private Integer findOrderStatusId() {
        // A missing field 25 gives status 0; a present value is narrowed to int.
        Long action = orderMessage.getLongValue(25);
        if (action == null) {
            return 0;
        } else {
            return action.intValue();
        }
    }

    @Override
    public int compareTo(MonitorData o) {
        return key.compareTo(o.getKey());
    }

    public Object getColumnValue(MonitorField field) {
        OEField oeField = orderMessage.findField(field.getId());
        // A field absent from the message shows as an empty string before any formatting is tried.
        if ( oeField == null) {
            return "";
        }

        String displayString;

        switch (field) {
            case EXEC_PX:
            case LAST_MKT:
                // EXEC_PX and LAST_MKT are cast to price fields and formatted with
                // getDisplayString(false); all other fields use the default display string.
                displayString = ((OEFieldPrice)oeField).getDisplayString(false);
                break;
            default:
                displayString = oeField.getDisplayString();
        }


        // Only BKR_STRAT replaces a blank value with the none string; other fields return the
        // blank or null string unchanged.
        if (isEmptyOrNull(displayString)) {
            switch (field) {
                case BKR_STRAT:
                    return OrderEntryFieldStrings.NONE_STRING;
            }
        }
        return displayString;
    }


    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MonitorData other = (MonitorData) obj;
        return Objects.equals(this.key, other.key);
    }

    public static MonitorData create(OrderMessage orderMessage) {
        // A message without field 443 yields null, which callers must check before use.
        OEFieldLong longField = orderMessage.getLong(443);
        if ( longField == null) {
            return null;
        }
        Long key = longField.getLongInteger();
        return create(key, orderMessage);
    }

    public static MonitorData create(Long key, OrderMessage orderMessage) {
        return new MonitorData(key, orderMessage);
    }



    /**
     * Treats null, empty and whitespace-only strings as blank.
     */
    private static boolean isEmptyOrNull(String value) {
        if (value == null) {
            return true;
        }
        if (value.isEmpty()) {
            return true;
        }
        if (value.trim().isEmpty()) {
            return true;
        }
        return false;
    }
}
