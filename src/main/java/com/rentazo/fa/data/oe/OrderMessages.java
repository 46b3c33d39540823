/*
 * Static helpers that read order and portfolio messages by numeric field ID. They render a message
 * as a debug string, pick an order identifier from fields chosen by message ID with a fixed
 * fallback chain, sort messages by ID into portfolio, pending, position and other groups, and
 * derive position, total price and commission fields. The typed getters look up one field and fall
 * back to a default value, supplier or function of the message only when that field is absent.
 * computeTotalPrice looks up field 65284, the ID that computePosition gives its result, and
 * multiplies its count by the price from findTradePrice.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.util.StringOut;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * All knowledge about the various order message IDs and the content within each order and
 * portfolio messages are centralized here.
 */
public class OrderMessages {
    /**
     * Field IDs for identifiers; findOrderId tries most of them in a fixed order, and getOrderId
     * picks one directly for known message IDs.
     */
    private static final Integer szMSG_KEY = 26931;
    private static final Integer szOE_MAIN_ORDERID = 253;
    private static final Integer szOE_ORDER_ID_CLIENT = 17;
    private static final Integer POS_CLIENT_POSITION_KEY = 24585;
    private static final Integer lPORTFOLIO_TARGET_ID = 36903;
    private static final Integer szOE_TARGET_IDSTR = 194;
    private static final Integer szOE_PARENT_ID = 684;

    /**
     * Guava's Joiner throws NullPointerException on a null part unless configured otherwise, so
     * every terse string joined here must be non-null.
     */
    private static Joiner PIPE = Joiner.on('|');

    // Price fields checked in order of preference
    private static final Set<Integer> PRICE_IDS = ImmutableSet.of(
            24593,
            62, // dOE_PRICE_TRADE
            61 // dOE_PRICE
            );

    /**
     * findPrice tries these three IDs in the order stop, price, trade, which differs from the
     * order in PRICE_IDS.
     */
    private static final Integer dOE_PRICE_STOP = 63;

    private static final Integer dOE_PRICE = 61;

    private static final Integer dOE_PRICE_TRADE = 62;

    /**
     * Throwing as well as being private stops instances even through reflection.
     */
    private OrderMessages() {
        super();
        throw new IllegalStateException("Cannot instantiate");
    }

    /**
     * Level 2 gives a multi-line dump, level 99 gives only class name and identity hash, and any
     * other level, including 0 or 1, falls through to the single-line pipe form.
     */
    public static String toStringHelper(int level, OrderMessage orderMessage) {
        switch (level) {
        case (2): {
            return levelTwoString(orderMessage.getType(), orderMessage.getAllFields());
        }
        // Same shape as Object's default toString, and it reads no fields, so it still works when
        // field rendering is not wanted.
        case (99):
            return orderMessage.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(orderMessage));
        default:
            return levelOneString(orderMessage.getType(), orderMessage.getAllFields());
        }

    }

    /**
     * Puts the type first, then each field's terse form, all separated by pipes: type "T" with
     * fields "a" and "b" gives "T|a|b", and with no fields the inner join is "" so the result is
     * "T|".
     */
    private static String levelOneString(OEField type, Iterable<OEField> fields) {
        Iterable<String> terseStrings = Iterables.transform(fields, f -> f.terseDebugString());
        String terseFields = PIPE.join(terseStrings);
        return PIPE.join(OEFields.terseType(type), terseFields);
    }

    private static String levelTwoString(OEField type, Iterable<OEField> fields) {
        StringBuilder builder = new StringBuilder();
        builder.append("iOE_NUM_FIELDS : data : ");
        // The type is counted as a field, so three fields report 4.
        builder.append(Iterables.size(fields) + 1);
        builder.append('\n');
        builder.append(type.debugString());
        for (OEField field : fields) {
            builder.append(field.debugString());
        }
        return builder.toString();
    }

    /**
     * Returns "" for a missing field, so callers can append the result without a null check.
     */
    public static String getFieldDisplayString(OrderMessage message, final Integer fieldID) {
        OEField field = message.getOEField(fieldID);
        if (field == null) {
            return "";
        }
        return field.getDisplayString();
    }

    /**
     * Takes the first ID in PRICE_IDS that is present; Guava's ImmutableSet keeps insertion order,
     * so 24593 is tried first, then 62, then 61. The search stops at the first present field even
     * when it is neither a price nor a double, and then the result is 0. It is also 0 when none is
     * present.
     */
    public static double findTradePrice(OrderMessage message) {
        double price = 0d;
        OEField field = null;
        for (Integer id : PRICE_IDS) {
            field = message.getOEField(id);
            if (field != null) {
                break;
            }
        }
        if (field instanceof OEFieldPrice) {
            price = ((OEFieldPrice) field).getBasePrice();
        } else if (field instanceof OEFieldDouble) {
            price = ((OEFieldDouble) field).getDouble();
        }
        return price;
    }

    /**
     * Field 245 set to 2 or 4 gives true; any other value, or no field, gives false.
     */
    public static boolean isOptionOrFutureOption(OrderMessage message) {
        boolean isOption = false;
        OEFieldLong field = message.getLong(245);
        if (field != null) {
            int fieldType = field.getInteger();
            isOption = fieldType == 2 || fieldType == 4;
        }
        return isOption;
    }

    /**
     * Picks the identifier field from the message ID. A message ID that is not listed, or a chosen
     * field that is null or empty, falls back to findOrderId. That method always ends with a
     * non-empty string, so the result here is never null or empty.
     */
    public static String getOrderId(OrderMessage message) {
        String orderId = null;
        final int id = message.getID();
        switch (id) {
        case 1843:
            orderId = message.getStringValue(szOE_MAIN_ORDERID);
            break;
        // These message IDs carry their identifier in the client position key.
        case 24576:
        case 24635:

            orderId = message.getStringValue(POS_CLIENT_POSITION_KEY);
            break;
        case 24589:
        case 24624:
            orderId = message.getStringValue(szOE_MAIN_ORDERID);
            break;
        // These message IDs use the message key.
        case 26918:
        case 26927:
        case 26928:
            orderId = message.getStringValue(szMSG_KEY);
            break;
        // These message IDs use the target ID, numeric if present, otherwise the string form.
        case 36896:
        case 36898:
        case 36925:
        case 36943:
            orderId = getTargetIdString(message);
            break;
        default:
            break;
        }

        if (Strings.isNullOrEmpty(orderId)) {
            orderId = findOrderId(message);
        }
        return orderId;
    }

    public static String getParentId(OrderMessage message) {
        return message.getStringValue(szOE_PARENT_ID);
    }

    /**
     * Returns a boxed null when the field is absent, so unboxing the result without a check can
     * throw.
     */
    public static Long getTargetId(OrderMessage message) {
        OEFieldLong idField = message.getOEFieldLong(lPORTFOLIO_TARGET_ID);
        if (idField != null) {
            return idField.getLongInteger();
        }
        return null;
    }

    /**
     * The numeric target ID wins over the string one; when neither is present the result is ""
     * rather than null.
     */
    public static String getTargetIdString(OrderMessage message) {
        OEFieldLong idField = message.getOEFieldLong(lPORTFOLIO_TARGET_ID);
        if (idField != null) {
            return String.valueOf(idField.getLongInteger());
        }
        return Strings.nullToEmpty(message.getStringValue(szOE_TARGET_IDSTR));
    }

    /**
     * Tries the fields in this order and returns the first non-empty one: message key, main order
     * ID, client order ID, client position key, numeric target ID, then the target ID string.
     */
    public static String findOrderId(OrderMessage message) {
        String mainOrderId = message.getStringValue(szMSG_KEY);
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        mainOrderId = message.getStringValue(szOE_MAIN_ORDERID);
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        mainOrderId = message.getStringValue(szOE_ORDER_ID_CLIENT);
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        mainOrderId = message.getStringValue(POS_CLIENT_POSITION_KEY);
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        // If the numeric field is absent, mainOrderId keeps the null or empty value from the
        // previous step, so the next check falls through.
        OEFieldLong targetId = message.getOEFieldLong(lPORTFOLIO_TARGET_ID);
        if (targetId != null) {
            mainOrderId = String.valueOf(targetId.getLongInteger());
        }
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        mainOrderId = message.getStringValue(szOE_TARGET_IDSTR);
        if (!Strings.isNullOrEmpty(mainOrderId)) {
            return mainOrderId;
        }

        // Logs a full level-two dump so the message can be inspected.
        StringOut.println("Error: OrderMessage does not have a szMSG_KEY, szOE_MAIN_ORDER_ID, szOE_ORDER_ID_CLIENT or POS_CLIENT_POSITION_KEY field: "
                + message.toString(2));
        // Last resort: the hash in hex, for example hashCode 255 gives "0xff". It is not unique
        // across messages.
        mainOrderId = "0x" + Integer.toHexString(message.hashCode());
        return mainOrderId;
    }

    /**
     * The default is used only when the field is absent; a present field is returned whatever its
     * value.
     */
    public static int getInteger(OrderMessage orderMessage, Integer fieldId, int defaultValue) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getInteger();
        }
        return defaultValue;
    }

    /**
     * The supplier runs only when the field is absent. If it returns null, unboxing to int throws
     * NullPointerException.
     */
    public static int getInteger(OrderMessage orderMessage, Integer fieldId, Supplier<Integer> defaultSupplier) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getInteger();
        }
        return defaultSupplier.get();
    }

    /**
     * The function receives the same message, so the default can be derived from other fields of
     * it; a null result fails on unboxing.
     */
    public static int getInteger(OrderMessage orderMessage, Integer fieldId,
            Function<OrderMessage, Integer> defaultFunction) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getInteger();
        }
        return defaultFunction.apply(orderMessage);
    }

    /**
     * Long counterpart of getInteger, using the full long value rather than getInteger.
     */
    public static long getLong(OrderMessage orderMessage, Integer fieldId, long defaultValue) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getLongInteger();
        }
        return defaultValue;
    }

    /**
     * The supplier runs only when the field is absent; a null result throws on unboxing to long.
     */
    public static long getLong(OrderMessage orderMessage, Integer fieldId, Supplier<Long> defaultSupplier) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getLongInteger();
        }
        return defaultSupplier.get();
    }

    /**
     * The function runs only when the field is absent and is passed the message itself.
     */
    public static long getLong(OrderMessage orderMessage, Integer fieldId, Function<OrderMessage, Long> defaultFunction) {
        OEFieldLong field = orderMessage.getOEFieldLong(fieldId);
        if (field != null) {
            return field.getLongInteger();
        }
        return defaultFunction.apply(orderMessage);
    }

    /**
     * Looks the field up as a double field; the default is used only when that lookup returns
     * null.
     */
    public static double getDouble(OrderMessage orderMessage, Integer fieldId, double defaultValue) {
        OEFieldDouble field = orderMessage.getOEFieldDouble(fieldId);
        if (field != null) {
            return field.getDouble();
        }
        return defaultValue;
    }

    /**
     * Lazy default; a null from the supplier throws on unboxing to double.
     */
    public static double getDouble(OrderMessage orderMessage, Integer fieldId, Supplier<Double> defaultSupplier) {
        OEFieldDouble field = orderMessage.getOEFieldDouble(fieldId);
        if (field != null) {
            return field.getDouble();
        }
        return defaultSupplier.get();
    }

    public static double getDouble(OrderMessage orderMessage, Integer fieldId,
            Function<OrderMessage, Double> defaultFunction) {
        OEFieldDouble field = orderMessage.getOEFieldDouble(fieldId);
        if (field != null) {
            return field.getDouble();
        }
        return defaultFunction.apply(orderMessage);
    }

    /**
     * Returns the field's display string; defaultValue may be null, and then so is the result.
     */
    public static String getString(OrderMessage orderMessage, Integer fieldId, String defaultValue) {
        OEFieldString field = orderMessage.getOEFieldString(fieldId);
        if (field != null) {
            return field.getDisplayString();
        }
        return defaultValue;
    }

    /**
     * The function is applied to the message only when the string field is absent.
     */
    public static String getString(OrderMessage orderMessage, Integer fieldId,
            Function<OrderMessage, String> defaultFunction) {
        OEFieldString field = orderMessage.getOEFieldString(fieldId);
        if (field != null) {
            return field.getDisplayString();
        }
        return defaultFunction.apply(orderMessage);
    }

    public static String getString(OrderMessage orderMessage, Integer fieldId, Supplier<String> defaultSupplier) {
        OEFieldString field = orderMessage.getOEFieldString(fieldId);
        if (field != null) {
            return field.getDisplayString();
        }
        return defaultSupplier.get();
    }

    /**
     * Looks the field up as a boolean field and returns its value, or defaultValue when the lookup
     * returns null.
     */
    public static boolean getBoolean(OrderMessage orderMessage, Integer fieldId, boolean defaultValue) {
        OEFieldBoolean field = orderMessage.getOEFieldBoolean(fieldId);
        if (field != null) {
            return field.getBoolean();
        }
        return defaultValue;
    }

    /**
     * The function is applied only when the boolean field is absent; a null result throws on
     * unboxing.
     */
    public static boolean getBoolean(OrderMessage orderMessage, Integer fieldId,
            Function<OrderMessage, Boolean> defaultFunction) {
        OEFieldBoolean field = orderMessage.getOEFieldBoolean(fieldId);
        if (field != null) {
            return field.getBoolean();
        }
        return defaultFunction.apply(orderMessage);
    }

    public static boolean getBoolean(OrderMessage orderMessage, Integer fieldId, Supplier<Boolean> defaultSupplier) {
        OEFieldBoolean field = orderMessage.getOEFieldBoolean(fieldId);
        if (field != null) {
            return field.getBoolean();
        }
        return defaultSupplier.get();
    }

    // Short summary of the key fields, for debugging
    public static String basicInfo(OrderMessage orderMessage) {
        // Uses literal IDs; 26931 and 253 match szMSG_KEY and szOE_MAIN_ORDERID above.
        return MoreObjects.toStringHelper(orderMessage.getClass())
                .add("szMSG_KEY", orderMessage.getString(26931))
                .add("szOE_SYMBOL", orderMessage.getString(19))
                .add("iOE_MESSAGE_TYPE_MASK", orderMessage.getLongValue(681))
                .add("iOE_SECURITY_TYPE", orderMessage.getLongValue(245))
                .add("szOE_MAIN_ORDERID", orderMessage.getString(253))
                .toString();
    }

    /**
     * Same result as isPortfolioMessage for every message.
     */
    public static boolean isTargetMessage(OrderMessage message) {
        return isPortfolioMessage(message);
    }

    /**
     * The target-ID cases in getOrderId (36896, 36898, 36925, 36943) are a subset of these IDs.
     */
    public static boolean isPortfolioMessage(OrderMessage message) {
        switch (message.getID()) {
        case 36896:
        case 36898:
        case 36919:
        case 36921:
        case 36925:
        case 36943:
        case 36949:
        case 36952:
            return true;
        default:
            return false;
        }
    }

    public static boolean isTraderActionMessage(OrderMessage message) {
        switch (message.getID()) {
        case 38146:
        case 38147:
        case 38154:
            return true;
        default:
            return false;
        }
    }

    public static boolean isPendingMessage(OrderMessage message) {
        switch (message.getID()) {
        case 26918:
        case 26920:
        case 26921:
        case 26927:
        case 26928:
            return true;
        default:
            return false;
        }
    }

    public static boolean isPositionMessage(OrderMessage message) {
        switch (message.getID()) {
        case 24576:
        case 24589:
        case 24613:
        case 24624:
        case 24631:
        case 24635:
            return true;
        default:
            return false;
        }
    }

    /**
     * The exclusions are checked first, so a portfolio or synthetic message returns false even if
     * it would also count as pending, position or PL.
     */
    public static boolean isPendingOrPositionMessage(OrderMessage message) {
        // portfolio and synthetic messages are excluded
        if (isPortfolioMessage(message)) {
            return false;
        }

        if (isSyntheticMessage(message)) {
            return false;
        }

        return (isPendingMessage(message) || isPositionMessage(message) || isPLMessage(message));
    }

    /**
     * A single message ID marks a synthetic message.
     */
    public static boolean isSyntheticMessage(OrderMessage message) {
        return (message.getID() == 65160);
    }

    /**
     * Compares the ID of the message's type field, not getID(); 24635 is also one of the message
     * IDs in isPositionMessage.
     */
    public static boolean isPLMessage(OrderMessage message) {
        return (message.getType().getID() == 24635);
    }

    /**
     * Shares from field 36 win over field 22; the count is read with getInteger and wrapped in a
     * new field 65284. Returns null when neither field is present.
     */
    public static OEFieldLong computePosition(OrderMessage message) {
        OEFieldLong sharesTradeF = message.getLong(36);
        if (sharesTradeF != null) {
            int sharesTrade = sharesTradeF.getInteger();
            return new OEFieldLong(65284, sharesTrade);
        }

        sharesTradeF = message.getLong(22);
        if (sharesTradeF != null) {
            int sharesTrade = sharesTradeF.getInteger();
            return new OEFieldLong(65284, sharesTrade);
        }

        return null;
    }

    /**
     * The total is the trade price times the position count: a price of 10.5 and a position of 200
     * give 2100.0. If field 65284 is missing or not a long field, the total is 0.0, but symbol and
     * currency are still set.
     */
    public static OEFieldPrice computeTotalPrice(OrderMessage message) {
        OEFieldPrice result;
        OEField field = message.findField(65284);

        if (field instanceof OEFieldLong) {
            double price = findTradePrice(message);
            int pos = ((OEFieldLong) field).getInteger();
            result = new OEFieldPrice(65297, price * pos, message.getSymbol(), message.getCurrencySymbol());
        } else {
            result = new OEFieldPrice(65297, 0.0d, message.getSymbol(), message.getCurrencySymbol());
        }
        return result;
    }

    /**
     * Only one method applies, in this order: cents per share (field 92, only when it is a double
     * field), then basis points (field 894, when present at all), then a flat fee (field 93). The
     * share count comes from field 36, falling back to 24638 only when 36 is absent, not when it
     * has another type. Examples: 500 shares at 1.5 cents gives 500 × 0.015 = 7.5; 1000 shares at
     * price 20 with 5 bps gives 1000 × 20 × 0.0001 × 5 = 10.0. When no method applies, the result
     * is 0.0, still wrapped in field 65309.
     */
    public static OEField computeCommission(OrderMessage message) {
        double commission = 0.0;

        OEField bpsValue = message.findField(894);
        OEField centsPerShareF = message.findField(92);

        if (centsPerShareF instanceof OEFieldDouble) {
            OEField sharesTradeF = message.findField(36);
            if (sharesTradeF == null) {
                sharesTradeF = message.findField(24638);
            }
            if (sharesTradeF instanceof OEFieldLong) {
                int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
                double centsPerShare = ((OEFieldDouble) centsPerShareF).getDouble();
                commission = (sharesTrade * (centsPerShare / 100.0));
            }
        } else if (bpsValue != null) {
            OEField sharesTradeF = message.findField(36);
            if (sharesTradeF == null) {
                sharesTradeF = message.findField(24638);
            }
            if (sharesTradeF instanceof OEFieldLong) {
                int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
                double dblBPSvalue = ((OEFieldDouble) bpsValue).getDouble();
                double price = findPrice(message);
                if ((price != -1.0) && (sharesTrade != -1)) {
                    commission = sharesTrade * price * 0.0001d * dblBPSvalue;
                }
            }
        } else {
            OEField flatFeeF = message.findField(93);
            if (flatFeeF instanceof OEFieldDouble) {
                commission = ((OEFieldDouble) flatFeeF).getDouble();
            }
        }
        return new OEFieldDouble(65309, commission);
    }

    /**
     * Takes the first present field of stop, price, trade, but uses it only if it is a double
     * field; otherwise the price is 0.
     */
    private static double findPrice(OrderMessage message) {
        double price = 0d;
        OEField field = message.getOEField(dOE_PRICE_STOP);
        if (field == null) {
            field = message.getOEField(dOE_PRICE);
        }
        if (field == null) {
            field = message.getOEField(dOE_PRICE_TRADE);
        }
        if (field instanceof OEFieldDouble) {
            price = ((OEFieldDouble) field).getDouble();
        }
        return price;
    }

    /**
     * Field 892 counts as held when it is present and non-zero; a missing field means not held.
     */
    public static boolean isHeld(OrderMessage orderMessage) {
        OEFieldLong field = orderMessage.getOEFieldLong(892);
        return field != null && field.getInteger() != 0;
    }

    /**
     * Delegates to the message so callers can use this class alone.
     */
    public static String getSymbolWithExchange(OrderMessage orderMessage) {
        return orderMessage.getSymbolWithExchange();
    }
}
