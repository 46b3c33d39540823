package com.rentazo.fa.data.format;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text the order server sends with a message (its text field 45, a target's change
 * instructions 36981...) into the text shown to the user. The text may name other fields of the
 * same message as {id}; each such reference to a field the message holds is replaced by that
 * field's display string, and references to fields it lacks are left as written. For example
 * "Order for {19} rejected" with field 19 "IBM" gives "Order for IBM rejected".
 */
public final class OEServerMessageFormatter {

    private static final Pattern FIELD_REFERENCE = Pattern.compile("\\{(\\d{1,9})\\}");

    private OEServerMessageFormatter() {
    }

    /**
     * @return the formatted text of the message's field fieldId, "" when the message or the field
     *         is missing
     */
    public static String formatMessage(OrderMessage message, int fieldId) {
        if (message == null) {
            return "";
        }
        OEField field = message.getOEField(Integer.valueOf(fieldId));
        if (field == null) {
            return "";
        }
        String text = field instanceof OEFieldString ? ((OEFieldString) field).getString() : field.getDisplayString();
        return formatMessage(text, message);
    }

    /**
     * @return text with its field references filled from message; "" for null text
     */
    public static String formatMessage(String text, OrderMessage message) {
        if (text == null) {
            return "";
        }
        if (message == null || text.indexOf('{') < 0) {
            return text;
        }
        Matcher matcher = FIELD_REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            OEField field = message.getOEField(Integer.valueOf(matcher.group(1)));
            String replacement = field == null ? matcher.group() : field.getDisplayString();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement == null ? "" : replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
