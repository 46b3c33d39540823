/*
 * Converts between JSON payloads of symbols, orders and targets and the numbered-field OEMessage
 * used for order entry, in both directions. Inbound, Jackson binds JSON text into PayloadSymbol,
 * PayloadOrder or PayloadTarget. Each string property is then parsed and written into a fresh
 * trade message through small set helpers that skip null or empty input and wrap parse failures in
 * HtmlParseException. Outbound, matching get helpers read fields back, returning null or -1 when a
 * field is absent, and the results are copied into new Symbol, Order and Target beans before
 * serialisation. All methods are static and share only constant tables, so calls need no set-up
 * order.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.util.StringOut;

/**
 * A collection of json conversion methods.
 */
public final class JsonUtil {
    /**
     * Throwing here, rather than only hiding the constructor, also makes reflective instantiation
     * fail.
     */
    private JsonUtil() {
        throw new AssertionError();
    }

    // Payload type tags
    private final static String TYPE_TAG_SYMBOL_NEW = "new-symbol";
    /**
     * The tags select the Jackson target class in createPayloadObjectFromJson. TYPE_TAG_SYMBOL_NEW
     * has no case there and is only stamped onto outbound Symbol objects as their type.
     */
    private final static String TYPE_TAG_SYMBOL_SET = "set-symbol";
    private final static String TYPE_TAG_ORDER      = "update-order";
    private final static String TYPE_TAG_TARGET     = "set-target";

    /**
     * This is the only price mode setPriceFieldsFromOrderToOE accepts, and
     * setPriceFieldsFromOEToOrder always writes it back.
     */
    private final static String STATIC_MODE     = "STATIC";
    private final static String PRICE_TYPE_FIXED     = "FIXED";
    /**
     * These are the price types setPriceFieldsFromOrderToOE accepts. Input is compared
     * case-insensitively after all spaces are removed, so "last +" matches "Last+".
     */
    private final static String[] validPriceTypeA = {
        "Ask",
        "Bid",
        "Last",
        "Last+",
        FieldIDBundle.MID_STRING,
        FieldIDBundle.PCLOSE_STRING,
        PRICE_TYPE_FIXED
    };

    // ==== BEGIN: Conversion Functions from OEFields to field values:

    private static String getOEStringValue(OEMessage oeMsg, int fieldId) {
        // Returns null when the field is absent, so callers can pass the result straight to bean
        // setters.
        String retval = null;
        if (oeMsg.containsOEField(fieldId)) {
            retval = oeMsg.findField(fieldId).getDataAsString();
        }
        return retval;
    }

    private static void setOEStringValue(OEMessage oeMsg, int fieldId, String value) {
        if (value != null) {
            // Stored text is trimmed, so "  AB " becomes "AB". An empty or all-blank value is
            // still added as an empty string, since only null is skipped.
            String value2 = value.trim();
            oeMsg.addField(new OEFieldString(fieldId, value2));
        }
    }

    private static int getOEIntValue(OEMessage oeMsg, int fieldId) {
        // -1 marks an absent field. Callers test "> -1", so a field that really holds a negative
        // value reads the same as a missing one.
        int retval = -1;
        if (oeMsg.containsOEField(fieldId)) {
            retval = oeMsg.findField(fieldId).getDataAsInt();
        }
        return retval;
    }

    private static void setOEIntValue(OEMessage oeMsg, int fieldId, String value)
        throws HtmlParseException
    {
        // No trimming happens here, so " 10" fails parseInt and surfaces as HtmlParseException,
        // while null or "" add nothing. The value is parsed as an int but stored as an
        // OEFieldLong, so "3000000000" is refused here although setOELongValue would take it.
        if ((value != null) && (!value.isEmpty())) {
            try {
                int ival = Integer.parseInt(value);
                oeMsg.addField(new OEFieldLong(fieldId, ival));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    private static long getOELongValue(OEMessage oeMsg, int fieldId) {
        long retval = -1;
       
        // There is no containsOEField check here; the type test alone decides, so any result that
        // is not an OEFieldLong yields -1.
        OEField foundField = oeMsg.findField(fieldId);
        if (foundField instanceof OEFieldLong) {
            retval =  ((OEFieldLong)foundField).getLongInteger();
        }
        return retval;
    }
    
    private static void setOELongValue(OEMessage oeMsg, int fieldId, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try {
                long lval = Long.parseLong(value);
                oeMsg.addField(new OEFieldLong(fieldId, lval));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }
    
    private static double getOEDoubleValue(OEMessage oeMsg, int fieldId) {
        // Uses the same -1 marker as getOEIntValue; getPayloadTargetFromOEMessage only copies
        // prices above -1.
        double retval = -1;
        if (oeMsg.containsOEField(fieldId)) {
            retval = oeMsg.findField(fieldId).getDataAsDouble();
        }
        return retval;
    }

    private static void setOEDoubleValue(OEMessage oeMsg, int fieldId, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try {
                double dval = Double.parseDouble(value);
                oeMsg.addField(new OEFieldDouble(fieldId, dval));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    // This block is for consulting/updating specific OMS OE fields.

    public static String getOETif(OEMessage oeMsg) {
        String retval = null;
        // Field 31 holds the term code written by setOETif. A present value of -1 or below gives
        // null instead of a display string.
        if (oeMsg.containsOEField(31)) {
            int term = getOEIntValue(oeMsg, 31);
            if (term > -1) {
                retval = OEFieldTerm.getDisplayString(term);
            }
        }
        return retval;
    }

    public static void setOETif(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try {
                // OEFieldTerm maps the term text to a code, and a code of 6 is refused. The
                // HtmlParseException thrown for it is caught by the handler below and wrapped once
                // more, so callers see it as the cause.
                int tif = OEFieldTerm.getTerm(value);
                if (tif == 6) {
                    throw new HtmlParseException("Invalid Tif value: " + value);
                }
                oeMsg.addField(new OEFieldLong(31, tif));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    public static String getOESide(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(26)) {
            // Field 26 holds the code written by setOrderOESide or setTargetOESide.
            int ttype = getOEIntValue(oeMsg, 26);
            if (ttype > -1) {
                retval =  OEFieldTradeType.getDisplayString(false, false, ttype);
            }
        }
        return retval;
    }

    // Special case for targeting side where we might not send a side (can be null).
    public static void setTargetOESide(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try {
                // Clearing field 26 first means a value that is then skipped leaves the message
                // with no side, not an older one.
                oeMsg.deleteField(26);

                // For example, "buy" maps to 1 and is kept; any other text that maps to 1 is
                // dropped by the check below.
                int ttype = OEFieldTradeType.getTradeTypeIDIgnoreCase(value);
                boolean addSide = true;
                if (ttype == 1) {
                    // A Buy trade type is only set when the value itself says Buy.
                    if (!value.equalsIgnoreCase(OrderEntryFieldStrings.BUY_STRING)) {
                        addSide = false;
                    }
                }

                if (addSide) {
                    oeMsg.replaceField(new OEFieldLong(26, ttype));
                }
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    // Special case for ordering side; unrecognized values leave the side unset.
    public static void setOrderOESide(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            // Deleting first makes an unmatched value clear any earlier side. Words compare
            // case-insensitively and digits exactly, with no trimming, so "Sell" maps to 2 but "
            // sell" sets nothing. No exception is thrown from this method.
            oeMsg.deleteField(26);

            if (   value.equalsIgnoreCase("buy")
                || value.equals("1"))
            {
                oeMsg.replaceField(new OEFieldLong(26, 1));
            } else if (   value.equalsIgnoreCase("buycover")
                       || value.equalsIgnoreCase("buy cover")
                       || value.equalsIgnoreCase("bcover")
                       || value.equalsIgnoreCase("cover")
                       || value.equals("99"))
            {
                oeMsg.replaceField(new OEFieldLong(26, 99));
            } else if (   value.equalsIgnoreCase("sell")
                       || value.equals("2"))
            {
                oeMsg.replaceField(new OEFieldLong(26, 2));
            } else if (   value.equalsIgnoreCase("sell short")
                       || value.equalsIgnoreCase("sellshort")
                       || value.equalsIgnoreCase("sshort")
                       || value.equalsIgnoreCase("short")
                       || value.equals("3"))
            {
                oeMsg.replaceField(new OEFieldLong(26, 3));
            } else if (   value.equalsIgnoreCase("sellshortexempt")
                       || value.equalsIgnoreCase("sell short exempt")
                       || value.equalsIgnoreCase("ssx")
                       || value.equalsIgnoreCase("sshrtx")
                       || value.equals("6"))
            {
                oeMsg.replaceField(new OEFieldLong(26, 6));
            }
        }
    }

    public static String getOEOrderType(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(27)) {
            // Field 27 holds the code from OEFieldOrderType.getOrderType; mapOrderTypeName turns
            // it back into a name.
            int otype = getOEIntValue(oeMsg, 27);
            if (otype > -1) {
                retval = OEFieldOrderType.mapOrderTypeName(otype);
            }
        }
        return retval;
    }

    public static void setOEOrderType(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try {
                // Any exception from the name lookup is wrapped as HtmlParseException.
                int orderType = OEFieldOrderType.getOrderType(value);
                oeMsg.addField(new OEFieldLong(27, orderType));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    public static String getOETgtStatus(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(36905)) {
            OEField field = oeMsg.findField(36905);
            // Field 36905 must hold an OEFieldBoolean; a field of any other class there makes this
            // cast throw ClassCastException.
            boolean accepted = ((OEFieldBoolean)field).getBoolean();
            retval = accepted ? TargetUtil.ACCEPTED : TargetUtil.UNACCEPTED;
        }
        return retval;
    }

    public static void setOETgtStatus(OEMessage oeMsg, String value)
        throws HtmlParseException
    {

        // Only the two TargetUtil status strings, in any letter case, are written; any other text
        // is ignored without error.
        if (   (value != null) && (!value.isEmpty())
            && (   value.equalsIgnoreCase(TargetUtil.ACCEPTED)
                || value.equalsIgnoreCase(TargetUtil.UNACCEPTED)))
        {

            try {
                boolean accepted = value.equalsIgnoreCase(TargetUtil.ACCEPTED);
                oeMsg.addField(new OEFieldBoolean(36905, accepted));
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }
    
    public static String getOEPosOption(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(376)) {
            int optVal = getOEIntValue(oeMsg, 376);
            // Only codes 0 and 1 get a display string; any other stored code gives null.
            switch (optVal) {
                case 0:
                case 1:
                    retval = OEFieldOptionOpenClosed.getDisplayString(optVal);
                    break;
                default:
            }
        }
        return retval;
    }

    public static void setOEPosOption(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        // Four spellings are accepted case-insensitively; anything else is skipped silently rather
        // than rejected. OEFieldOptionOpenClosed.getType maps the accepted text to its code.
        if (   (value != null)
            && (!value.isEmpty())
            && (   value.equalsIgnoreCase(OrderEntryFieldStrings.ENUM_CLOSED_STRING)
                || value.equalsIgnoreCase(OrderEntryFieldStrings.ENUM_CLOSE_STRING)
                || value.equalsIgnoreCase(OrderEntryFieldStrings.ENUM_OPENED_STRING)
                || value.equalsIgnoreCase(OrderEntryFieldStrings.ENUM_OPEN_STRING))
           )
        {
            try {
                int optVal = OEFieldOptionOpenClosed.getType(value);
                oeMsg.addField(new OEFieldOptionOpenClosed(376, optVal));
            } catch (Exception ex ) {
                throw new HtmlParseException(ex);
            }
        }
    }

    public static String getOEPosUnderlier(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(395)) {
            int ival = getOEIntValue(oeMsg, 395);
            // 0 reads as the cover string and every other present value as the uncover string,
            // matching the 0 and 1 written by setOEPosUnderlier.
            if (ival == 0) {
                retval = OrderEntryFieldStrings.BOOLEAN_COVER_STRING;
            } else {
                retval = OrderEntryFieldStrings.BOOLEAN_UNCOVER_STRING;
            }
        }
        return retval;
    }

    public static void setOEPosUnderlier(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            try{
                // Values other than the two strings add nothing and raise no error.
                if (value.equalsIgnoreCase(OrderEntryFieldStrings.BOOLEAN_COVER_STRING)) {
                    oeMsg.addField(new OEFieldLong(395, 0));
                } else if (value.equalsIgnoreCase(OrderEntryFieldStrings.BOOLEAN_UNCOVER_STRING)) {
                    oeMsg.addField(new OEFieldLong(395, 1));
                }
            } catch (Exception ex) {
                throw new HtmlParseException(ex);
            }
        }
    }

    /**
     * Returns the price operator iOE_PRICE_OPERATOR value as a string,
     * or null if the value is not found. It uses the OrderAction class
     * to map the value.
     * 
     * @param oeMsg the order entry message to check
     * @return String value of iOE_PRICE_OPERATOR
     */
    public static String getOEPriceOperator(OEMessage oeMsg) {
        String retval = null;
        if (oeMsg.containsOEField(65281)) {
            int optVal = getOEIntValue(oeMsg, 65281);
            // A stored value of -1 or lower is logged without level gating, and null is returned.
            if (optVal > -1) {
                retval = OrderAction.getPriceOperatorStrFor(optVal);
            } else {
                println("OEMessage contains iOE_PRICE_OPERATOR, but has invalid value: " + oeMsg);
            }
        }
        return retval;
    }

    /**
     * Sets the price operator iOE_PRICE_OPERATOR from its string form,
     * using the OrderAction class to map the value. Spaces are removed first.
     * 
     * @param oeMsg the order entry message to update
     * @param value the value to check
     * 
     * @throws HtmlParseException when the value is invalid
     */
    public static void setOEPriceOperator(OEMessage oeMsg, String value)
        throws HtmlParseException
    {
        if ((value != null) && (!value.isEmpty())) {
            // Spaces are removed anywhere in the text, not only at the ends, before the lookup.
            value = value.replace(" ", "");

            try {
                int optVal = OrderAction.getPriceOperatorFor(value);
                if (optVal > -1) {
                    oeMsg.addField(new OEFieldLong(65281, optVal));
                } else {
                    // This exception is caught just below and wrapped again, so its message
                    // appears as the cause of the HtmlParseException the caller receives.
                    throw new HtmlParseException("Invalid value passed for iOE_PRICE_OPERATOR. value=" + value);
                }
            } catch (Exception ex ) {
                throw new HtmlParseException(ex);
            }
        }
    }

    // ==== END: Conversion Functions from OEFields to field values

    private static Object createPayloadObjectFromJson(String type, String jsonBlob)
        throws HtmlParseException
    {
        // The raw JSON is logged only at dev level 2 or higher.
        println(2, "jsonBlob=" + jsonBlob);
        Object payload = null;

        try {
            // A type with no case, such as TYPE_TAG_SYMBOL_NEW, leaves payload null without an
            // exception. Each call builds a new ObjectMapper, and any Jackson failure is printed
            // and rethrown as HtmlParseException.
            switch (type) {
                case TYPE_TAG_SYMBOL_SET:
                    payload = new ObjectMapper().readValue(jsonBlob, new TypeReference<PayloadSymbol>() {});
                    break;
                case TYPE_TAG_ORDER:
                    payload = new ObjectMapper().readValue(jsonBlob, new TypeReference<PayloadOrder>() {});
                    break;
                case TYPE_TAG_TARGET:
                    payload = new ObjectMapper().readValue(jsonBlob, new TypeReference<PayloadTarget>() {});
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new HtmlParseException(ex);
        }

        return payload;
    }
    
    public static PayloadSymbol getPayloadSymbolFromJson(String json)
        throws HtmlParseException
    {
        Object obj = createPayloadObjectFromJson(TYPE_TAG_SYMBOL_SET, json);
        // The cast matches the class chosen for this tag, so it cannot fail on a non-null result.
        return (PayloadSymbol)obj;
    }

    public static PayloadOrder getPayloadOrderFromJson(String json)
        throws HtmlParseException
    {
        Object obj = createPayloadObjectFromJson(TYPE_TAG_ORDER, json);
        return (PayloadOrder)obj;
    }
    
    public static PayloadTarget getPayloadTargetFromJson(String json)
        throws HtmlParseException
    {
        Object obj = createPayloadObjectFromJson(TYPE_TAG_TARGET, json);
        return (PayloadTarget)obj;
    }

    /** SEND **/
    public static String getJsonFromPayloadSymbol(PayloadSymbol psymbol)
        throws JsonProcessingException
    {
        // Jackson serialises the bean from its properties. Failures propagate as
        // JsonProcessingException, not HtmlParseException.
        String json = new ObjectMapper().writeValueAsString(psymbol);
        println(2, "returning json=" + json);
        return json;
    }

    /** SEND **/
    public static String getJsonFromPayloadOrder(PayloadOrder porder)
        throws JsonProcessingException
    {
        String json = new ObjectMapper().writeValueAsString(porder);
        println(2, "returning json=" + json);
        return json;
    }

    /** SEND **/
    public static String getJsonFromPayloadTarget(PayloadTarget ptarget)
        throws JsonProcessingException
    {
        String json = new ObjectMapper().writeValueAsString(ptarget);
        println(2, "returning json=" + json);
        return json;
    }

    public static String getPipedStringFromSymbol(Symbol symbol) {
        StringBuilder builder = new StringBuilder();
        // A null symbol or a symbol without a name produces null, not an empty string. For
        // example, symbology "S", name "ABC" and exchange "X" build "S|ABC||X|||": seven slots,
        // with slots 3, 5, 6 and 7 left empty. A null symbology gives "|ABC||X|||".
        if (   (symbol != null)
            && (symbol.getName() != null))
        {
            // 1: symbology
            if (symbol.getSymbology() != null) {
                builder.append(symbol.getSymbology());
            }
            builder.append("|");
            // 2: symbol
            if (symbol.getName() != null) {
                builder.append(symbol.getName());
            }
            builder.append("||");
            // 4: exchange
            if (symbol.getExchange() != null) {
                builder.append(symbol.getExchange());
            }
            builder.append("|||");
        }
        // The builder is non-empty only when the name check passed, so the null return covers
        // exactly the missing-name case.
        if (builder.length() > 0) {
            return builder.toString();
        }
        return null;
    }

    public static void setPriceFieldsFromOrderToOE(OEMessage orderOEMsg,
                                                   String   priceMode,
                                                   String   priceOrPriceOffset,
                                                   String   priceType,
                                                   String   priceOperator)
        throws HtmlParseException
    {

        // A missing mode defaults to STATIC. Any other non-empty mode is refused before any field
        // is written.
        if ((priceMode != null) && (!priceMode.isEmpty())) {
            if (priceMode.equalsIgnoreCase(STATIC_MODE) == false) {
                throw new HtmlParseException("We are only working with 'STATIC' priceMode at this time.");
            }
        } else {
            priceMode = STATIC_MODE;
        }
        
        // With no price type, nothing price-related is stored, not even a given offset or
        // operator.
        if (priceType == null) {
            return;
        } else if (priceType.equalsIgnoreCase(PRICE_TYPE_FIXED) && ((priceOrPriceOffset == null) || priceOrPriceOffset.isEmpty())) {
            throw new HtmlParseException("A priceType of " + PRICE_TYPE_FIXED + " requires the priceOffset to contain the Price.");
        }
        // This runs before the type is validated, so when an unknown type throws, the message
        // already holds field 61. A null or empty offset adds nothing, and text that is not a
        // number throws here.
        setOEDoubleValue(orderOEMsg, 61, priceOrPriceOffset);
        priceType = priceType.replace(" ", "");

        boolean found = false;
        for (int ii=0; ii<validPriceTypeA.length; ii++) {
            if (priceType.equalsIgnoreCase(validPriceTypeA[ii])) {
                found = true;
                break;
            }
        }
        if (found) {
            // The stripped text is stored in the caller's letter case, so "ask" stays "ask" rather
            // than the table's "Ask". The operator is optional; null or empty adds nothing.
            setOEStringValue(orderOEMsg, 61751, priceType);
            setOEPriceOperator(orderOEMsg, priceOperator);
        } else {
            throw new HtmlParseException("Invalid Price Type: " + priceType);
        }
    }

    public static void setPriceFieldsFromOEToOrder(OEMessage orderOEMsg,
                                                   Order     order)
        throws HtmlParseException
    {
        // The mode is always STATIC regardless of the message, mirroring the inbound check.
        order.setPriceMode(STATIC_MODE);
        if (orderOEMsg.containsOEField(61)) {
            // The double is formatted by string concatenation, so a stored 10 comes back as
            // "10.0".
            order.setPriceOffset(""+getOEDoubleValue(orderOEMsg, 61));
        }
        // Null results pass through, so order properties stay null when their fields are absent.
        order.setPriceType(getOEStringValue(orderOEMsg, 61751));
        order.setPriceOperator(getOEPriceOperator(orderOEMsg));
    }

    private static void addSymbolFieldsToOEMessage(OEMessage oeMsg, Symbol symbol)
        throws HtmlParseException
    {
        // The symbol is flattened to the piped form and re-parsed by SymbologyInfo. That supplies
        // the symbol text for field 19 and the exchange code, which setOEIntValue parses into
        // field 29.
        String pipedSymbolStr = getPipedStringFromSymbol(symbol);
        SymbologyInfo info = new SymbologyInfo(pipedSymbolStr);
        setOEStringValue(oeMsg, 19, info.getSymbologySymbolString());
        setOEIntValue(oeMsg,    29, info.getExchangeCode());
    }

    public static OEMessage getOEMessageFromSymbolJson(String jsonBlob)
        throws HtmlParseException
    {
        PayloadSymbol psymbol = getPayloadSymbolFromJson(jsonBlob);
        // Symbol JSON fills only fields 19 and 29; no order fields are added.
        OEMessage retval = OEMessageFactory.createOETradeMessage();
        addSymbolFieldsToOEMessage(retval, psymbol.getSymbol());
        return retval;
    }

    public static OEMessage getOEMessageFromOrderJson(String jsonBlob)
        throws HtmlParseException
    {
        PayloadOrder porder = getPayloadOrderFromJson(jsonBlob);
        return getOEMessageFromPayloadOrder(porder);
    }

    public static OEMessage getOEMessageFromTargetJson(String jsonBlob)
        throws HtmlParseException
    {
        PayloadTarget pTarget = getPayloadTargetFromJson(jsonBlob);
        return getOEMessageFromPayloadTarget(pTarget);
    }

    public static OEMessage getOEMessageFromPayloadOrder(PayloadOrder payloadOrder)
        throws HtmlParseException
    {
        // Fields are written in this order, and the first failing setter throws, so a half-filled
        // message is never returned. Null or empty order properties simply leave their fields out.
        OEMessage retval = OEMessageFactory.createOETradeMessage();
        addSymbolFieldsToOEMessage(retval, payloadOrder.getSymbol());
        Order order = payloadOrder.getOrder();

        setOrderOESide(retval, order.getSide());
        setOEStringValue(retval, 24, order.getAccount());
        setOEIntValue(retval,    22, order.getOrderSize());
        setOETif(retval, order.getTif());
        setOEOrderType(retval, order.getOrderType());
        // Price handling throws for a non-STATIC mode, a FIXED type without a price, an unknown
        // type or an unknown operator.
        setPriceFieldsFromOrderToOE(retval, order.getPriceMode(), 
                order.getPriceOffset(), order.getPriceType(),
                order.getPriceOperator());
        setOEStringValue(retval, 42, order.getDest());
        setOEStringValue(retval, 106, order.getBkrStrat());
        setOEStringValue(retval, 351, order.getParams());
        setOEPosOption(retval, order.getPosOption());
        setOEPosUnderlier(retval, order.getPosUnderlier());
        setOEStringValue(retval, 277, order.getUrgency());
        setOEStringValue(retval, 104, order.getRefId());

        return retval;
    }
  
    public static String getJsonFromOrderOEMessage(OEMessage orderOEMsg)
        throws HtmlParseException, JsonProcessingException
    {
        // This reverses getOEMessageFromOrderJson. Read defaults (null, -1) become null bean
        // properties, not errors.
        PayloadOrder porder = getPayloadOrderFromOEMessage(orderOEMsg);
        String json = getJsonFromPayloadOrder(porder);

        println(2, "json=" + json);

        return json;
    }

    public static PayloadOrder getPayloadOrderFromOEMessage(OEMessage orderOEMsg)
        throws HtmlParseException {

        // The rebuilt symbol takes field 19 as its name, the exchange code as decimal text and the
        // new-symbol tag. No symbology is set, so this is not an exact inverse of
        // addSymbolFieldsToOEMessage.
        Symbol symbol = new Symbol();
        symbol.setName(getOEStringValue(orderOEMsg, 19));
        int exch = getOEIntValue(orderOEMsg, 29);
        if (exch > -1) {
            symbol.setExchange(""+exch);
        }
        symbol.setType(TYPE_TAG_SYMBOL_NEW);

        Order order = new Order();
        order.setSide(getOESide(orderOEMsg));
        int shares = getOEIntValue(orderOEMsg, 22);
        // Only non-negative sizes are copied, which keeps the -1 absent marker out of the bean.
        if (shares > -1) {
            order.setOrderSize(""+shares);
        }
        order.setTif(getOETif(orderOEMsg));
        order.setAccount(getOEStringValue(orderOEMsg, 24));
        order.setOrderType(getOEOrderType(orderOEMsg));

        setPriceFieldsFromOEToOrder(orderOEMsg, order);
        order.setDest(getOEStringValue(orderOEMsg, 42));
        order.setBkrStrat(getOEStringValue(orderOEMsg, 106));
        order.setParams(getOEStringValue(orderOEMsg, 351));
        order.setPosOption(getOEPosOption(orderOEMsg));
        order.setPosUnderlier(getOEPosUnderlier(orderOEMsg));
        order.setUrgency(getOEStringValue(orderOEMsg, 277));
        order.setRefId(getOEStringValue(orderOEMsg, 104));

        return new PayloadOrder(symbol, order);
    }


    public static OEMessage getOEMessageFromPayloadTarget(PayloadTarget ptarget)
        throws HtmlParseException
    {
        // Follows the same pattern as getOEMessageFromPayloadOrder, with three differences: the
        // side uses setTargetOESide, the price goes straight to field 61 without mode or type
        // checks, and field 36903 is parsed as a long.
        OEMessage retval = OEMessageFactory.createOETradeMessage(); // Target fields are added below.
        addSymbolFieldsToOEMessage(retval, ptarget.getSymbol());
        Target target = ptarget.getTarget();

        setTargetOESide(retval, target.getSide());
        // Quantities go through parseInt, so fractional text such as "10.5" raises
        // HtmlParseException.
        setOEIntValue(retval,    22, target.getTargetQty());
        setOEIntValue(retval,    36872, target.getTargetLvsQty());
        setOEIntValue(retval,    36876, target.getTgtCompQty());
        setOEIntValue(retval,    21, target.getTgtWorkingQty());
        setOEDoubleValue(retval, 61, target.getTgtPx());
        setOETif(retval, target.getTif());
        setOEStringValue(retval, 277, target.getUrgency());
        setOEStringValue(retval, 45, target.getTgtInternalNotes());
        setOEStringValue(retval, 1321, target.getTgtExternalNotes());
        setOETgtStatus(retval, target.getTgtStatus());
        setOEStringValue(retval, 36969, target.getTgtDest());
        setOEStringValue(retval, 351, target.getTgtParameters());
        setOEStringValue(retval, 106, target.getTgtStrategy());
        // The ID is stored as an OEFieldLong, which getOELongValue requires when reading it back.
        setOELongValue(retval, 36903, target.getTgtID());

        return retval;
    }
  
    public static String getJsonFromTargetOEMessage(OEMessage targetOEMsg)
        throws HtmlParseException, JsonProcessingException
    {
        PayloadTarget ptarget = getPayloadTargetFromOEMessage(targetOEMsg);
        String json = getJsonFromPayloadTarget(ptarget);

        println(2, "json=" + json);

        return json;
    }

    public static PayloadTarget getPayloadTargetFromOEMessage(OEMessage targetOEMsg)
        throws HtmlParseException {

        Symbol symbol = new Symbol();
        symbol.setName(getOEStringValue(targetOEMsg, 19));
        int exch = getOEIntValue(targetOEMsg, 29);
        if (exch > -1) {
            symbol.setExchange(""+exch);
        }
        symbol.setType(TYPE_TAG_SYMBOL_NEW);

        Target target = new Target();
        target.setSide(getOESide(targetOEMsg));
        // Each numeric field is copied as decimal text only when it is above -1.
        int shares = getOEIntValue(targetOEMsg, 22);
        if (shares > -1) {
            target.setTargetQty(""+shares);
        }
        target.setTif(getOETif(targetOEMsg));

        int ival = getOEIntValue(targetOEMsg, 36872);
        if (ival > -1) {
            target.setTargetLvsQty(""+ival);
        }

        ival = getOEIntValue(targetOEMsg, 36876);
        if (ival > -1) {
            target.setTgtCompQty(""+ival);
        }

        ival = getOEIntValue(targetOEMsg, 21);
        if (ival > -1) {
            target.setTgtWorkingQty(""+ival);
        }

        double dval = getOEDoubleValue(targetOEMsg, 61);
        if (dval > -1) {
            target.setTgtPx(""+dval);
        }

        target.setUrgency(getOEStringValue(targetOEMsg, 277));
        target.setTgtInternalNotes(getOEStringValue(targetOEMsg, 45));
        String extNotes = getOEStringValue(targetOEMsg, 1321);
        // External notes fall back to field 1320 when field 1321 is missing or empty.
        if ((extNotes == null) || extNotes.isEmpty()) {
            extNotes = getOEStringValue(targetOEMsg, 1320);
        }
        target.setTgtExternalNotes(extNotes);
        target.setTgtStatus(getOETgtStatus(targetOEMsg));
        target.setTgtDest(getOEStringValue(targetOEMsg, 36969));
        target.setTgtParameters(getOEStringValue(targetOEMsg, 351));
        target.setTgtStrategy(getOEStringValue(targetOEMsg, 106));

        // The long read requires an OEFieldLong at field 36903; any other field class leaves the
        // ID unset.
        long lval = getOELongValue(targetOEMsg, 36903);
        if (lval > -1) {
            target.setTgtID(""+lval);
        }

        return new PayloadTarget(symbol, target);
    }

    
    /**
     * Logs unconditionally; used for invalid stored values that should show outside development
     * levels.
     */
    private static void println(String msg) {
        StringOut.println("JsonUtil: " + msg);
    }
    
    private static void println(int level, String msg) {
        // A message prints only when its level does not exceed StringOut's current dev level, so
        // level 2 output needs a dev level of 2 or more.
        if (level <= StringOut.getDevLevel()) {
            StringOut.println("JsonUtil: " + msg);
        }
    }
}
