/*
 * Reads an order-entry value for a log view item from the order carried by a SymbolWithOrder. The
 * item's type codes are copied into an immutable list at construction, and getValue tries them in
 * order, keeping the first non-null result. A few codes are computed from the order message by
 * helper methods. All other codes are looked up as OEFields and converted by field class.
 */
package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTime;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.NCalendar;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class OrderFieldValueProvider extends CustomFieldValueProvider {

    /**
     * Type codes from getAllTypes in their original order; that order decides which code wins when
     * several give a value.
     */
    private final List<Integer> dataFields;

    public OrderFieldValueProvider(OELogViewItem fieldId) {
        super(fieldId);
        dataFields = getList(fieldId.getAllTypes());
    }

    private List<Integer> getList(int[] allTypes) {
        ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
        for (int type : allTypes) {
            builder.add(type);
        }
        return builder.build();
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        // The stream is lazy and findFirst stops at the first non-null value, so later codes are
        // not evaluated; an empty code list gives null.
        Optional<Object> fieldValue = dataFields
                .stream()
                .map(fieldId -> getFieldValue(fieldId, value))
                .filter(Objects::nonNull)
                .findFirst();
        return fieldValue.orElse(null);
    }

    private Object getFieldValue(int fieldId, SymbolWithOrder value) {
        final OrderMessage orderMessage = value.getOrderMessage();
        // Without an order, every code yields null, including the computed ones.
        if (orderMessage == null) {
            return null;
        }
        // Computed fields; every other id is read straight from the order
        switch (fieldId) {
            case 61734:
                return getOCCOptionSymbol(orderMessage);
            case 36884:
                return getHeldQuantity(orderMessage);
            case 65321:
                return getUnrealizedProfitLoss(orderMessage);
            default:
                return getOEFieldValue(value.findField(fieldId));
        }
    }

    /**
     * Maps field classes to script-friendly values: Double or long for numbers, NCalendar for time
     * fields, toString for trade type, getDataAsString for anything else, and null when the field
     * is missing.
     */
    private Object getOEFieldValue(OEField oeField) {
        if (oeField instanceof OEFieldPrice) {
            return ((OEFieldDouble) oeField).getDouble();
        } else if (oeField instanceof OEFieldDouble) {
            return ((OEFieldDouble) oeField).getDouble();
        } else if (oeField instanceof OEFieldTime) {
            // A time field supplies a Date while a date-time field supplies epoch milliseconds;
            // both end up in a new NCalendar.
            NCalendar oeCal = new NCalendar();
            oeCal.setTime(((OEFieldTime) oeField).getDate());
            return oeCal;
        } else if (oeField instanceof OEFieldDateTime) {
            NCalendar oeCal = new NCalendar();
            oeCal.setTimeInMillis(((OEFieldDateTime) oeField).getTime());
            return oeCal;
        } else if (oeField instanceof OEFieldTradeType) {
            return oeField.toString();
        } else if (oeField instanceof OEFieldLong) {
            return ((OEFieldLong) oeField).getLongInteger();
        }
        return oeField != null ? oeField.getDataAsString() : null;
    }

    private Object getUnrealizedProfitLoss(OrderMessage message) {
        // Only trade messages carry this value; other order messages give null.
        if (message instanceof OETradeMessage) {
            OEFieldDouble unrealProfit = (OEFieldDouble) message.findField(65320);
            if (unrealProfit != null) {
                return unrealProfit.getDouble();
            }
        }
        return null;
    }

    private Object getHeldQuantity(OrderMessage message) {
        // The quantity is reported only when the held flag equals 1; otherwise, and for non-trade
        // messages, the result is null.
        if (message instanceof OETradeMessage) {
            // 892 is the held flag, 22 the share quantity
            OEFieldLong heldField = (OEFieldLong) message.findField(892);
            if (heldField != null && heldField.getInteger() == 1) {
                OEFieldLong sharesField = (OEFieldLong) message.findField(22);
                return sharesField != null ? sharesField.getInteger() : null;
            }
        }
        return null;
    }

    private Object getOCCOptionSymbol(OrderMessage message) {
        // Non-option orders give null; option symbols are converted from OPRA to OCC format by
        // OCReader.
        if (message.isOption()) {
            return OCReader.convertOPRAToOCCFormat(message.getSymbol());
        }
        return null;
    }

}
