/*
 * Turns the trader action fields of an order message into display values for the trade manager.
 * Each field ID is read from the calculator provider as a typed OE field and converted to a
 * string, a yes/no label or an integer. The static readers accept only the expected field type and
 * otherwise yield null, false or NO_VALUE. The main method therefore falls back to an empty string
 * whenever no value was produced. The description field can hold a small JSON object with display
 * text and tooltip, which TAInfoJsonField parses, treating unparsable content as plain text for
 * both.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFields;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.io.IOException;

public class TraderActionInfoCalculator extends AbstractCalculator
{
    /**
     * Localized strings are looked up once, when the class is initialized; YES and NO label the
     * boolean field.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Sentinel returned by calculateIntField when the field is absent or is not a long field.
     */
    public static final int NO_VALUE = -1;
    public static final String EMPTY_STRING = "";
    public static final String YES = STRINGS.getString("tm.confirm.yes");
    public static final String NO = STRINGS.getString("tm.confirm.no");

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        // Stays null for unknown IDs and for an absent progress field, and the check at the end
        // turns that into an empty string.
        CalculatorValue returnValue = null;

        final int fieldID = fid.getID();
        switch (fieldID)
        {
        case 38161:
        case 38166:
        case 38167:
        case 38170:
        case 38171:
            {
                // A missing or non-string field yields null here, and because stringValue still
                // gives a non-null result, the empty-string fallback below does not apply to these
                // IDs.
                String processed = calculateStringField(calculatorProvider, fieldID);
                returnValue = CalculatorValues.stringValue(fid, processed);
                break;
            }
        case 38162:
            {
                String processed = calculateStringField(calculatorProvider, fieldID);
                // Prefers the JSON text part; non-JSON content comes back unchanged as its own
                // text, and only a null or empty string makes textValue null, so the raw value is
                // used.
                String textValue = getDescriptionFieldText(processed);
                if (textValue != null)
                {
                    returnValue = CalculatorValues.stringValue(fid, textValue);
                }
                else
                {
                    returnValue = CalculatorValues.stringValue(fid, processed);
                }
                break;
            }
        case 38169:
            {
                boolean processed = calculateBooleanField(calculatorProvider, fieldID);
                // An absent or non-boolean field reads as false and therefore shows NO.
                returnValue = CalculatorValues.stringValue(fid, processed ? YES : NO);
                break;
            }
        case 38172:
            {
                int execProgress = calculateIntField(calculatorProvider, fieldID);
                // NO_VALUE means the field is missing or not a long field; the result then stays
                // null and ends up as an empty string.
                if (execProgress != NO_VALUE)
                {
                    returnValue = CalculatorValues.integerValue(fid, execProgress);
                }

                break;
            }
        default:
            {
                // Logs the unknown ID by its guessed terse name instead of throwing, so the cell
                // still receives an empty value.
                StringOut.println("Error: unrecognized Trader Action field ID:" + OEFields.guessTerseFieldName(Integer.valueOf(fieldID)));
            }
        }

        if (returnValue == null)
        {
            returnValue = CalculatorValues.stringValue(fid, EMPTY_STRING);
        }

        return returnValue;
    }

    /**
     * Returns the field's text only when it is an OEFieldString, otherwise null.
     */
    static String calculateStringField(final CalculatorProvider calculatorProvider, final int fieldID)
    {
        String fieldStr = null;

        final OEField idField = calculatorProvider.getOEField(fieldID);
        if (idField instanceof OEFieldString)
        {
            fieldStr = idField.getDataAsString();
        }

        return fieldStr;
    }

    /**
     * Reads a long field as an int; any other field type or an absent field gives NO_VALUE (-1).
     */
    static int calculateIntField(final CalculatorProvider calculatorProvider, final int fieldID)
    {
        int intValue = NO_VALUE;
        final OEField idField = calculatorProvider.getOEField(fieldID);
        if (idField instanceof OEFieldLong)
        {
            intValue = idField.getDataAsInt();
        }

        return intValue;
    }

    /**
     * Returns false both for a false flag and for an absent or non-boolean field, so callers
     * cannot tell these cases apart.
     */
    static boolean calculateBooleanField(final CalculatorProvider calculatorProvider, final int fieldID)
    {
        boolean value = false;
        final OEField field = calculatorProvider.getOEField(fieldID);
        if (field instanceof OEFieldBoolean)
        {
            value = ((OEFieldBoolean) field).getBoolean();
        }

        return value;
    }

    /**
     * Returns the field object rather than its time, so callers read getTime themselves; null when
     * the field is absent or of another type.
     */
    static OEFieldDateTime calculateDateTimeField(final CalculatorProvider calculatorProvider, final int fieldID)
    {
        OEFieldDateTime dateTimeField = null;
        final OEField field = calculatorProvider.getOEField(fieldID);
        if (field instanceof OEFieldDateTime)
        {
            dateTimeField = (OEFieldDateTime) field;
        }

        return dateTimeField;
    }

    /**
     * Returns null only when jsonText is null or empty; parsing rules are those of
     * TAInfoJsonField.getTAInfoJsonField.
     */
    public static String getDescriptionFieldText(String jsonText)
    {
        TAInfoJsonField jsonField = TAInfoJsonField.getTAInfoJsonField(jsonText);
        if (jsonField != null)
        {
            return jsonField.getText();
        }

        return null;
    }

    /**
     * Same lookup as getDescriptionFieldText but yields the tooltip, which for plain-text input is
     * the input itself.
     */
    public static String getDescriptionFieldTooltip(String jsonText)
    {
        TAInfoJsonField jsonField = TAInfoJsonField.getTAInfoJsonField(jsonText);
        if (jsonField != null)
        {
            return jsonField.getTooltip();
        }

        return null;
    }

    // json description field holding a display text and a tooltip
    @SuppressWarnings({ "AccessingNonPublicFieldOfAnotherObject", "PublicNestedClass",
            "PublicInnerClass"
    })
    static class TAInfoJsonField
    {
        /**
         * default constructor for jackson parsing via mapper.readValue
         */
        public TAInfoJsonField()
        {
        }

        /**
         * constructor for setting text as other if json not valid
         *
         * @param text    other text.
         * @param tooltip tooltip text.
         */
        public TAInfoJsonField(final String text, final String tooltip)
        {
            this.text = text;
            this.tooltip = tooltip;
        }

        public String getText()
        {
            return text;
        }

        public void setText(final String text)
        {
            this.text = text;
        }

        public String getTooltip()
        {
            return tooltip;
        }

        public void setTooltip(final String tooltip)
        {
            this.tooltip = tooltip;
        }

        private String text;
        private String tooltip;

        // For example {"text":"A","tooltip":"B"} gives text A and tooltip B, while the plain
        // string Halted gives Halted for both.
        public static TAInfoJsonField getTAInfoJsonField(String jsonText)
        {
            TAInfoJsonField returnValue = null;
            if (jsonText != null && !jsonText.isEmpty())
            {
                // A new ObjectMapper per call; Jackson fills text and tooltip through the
                // no-argument constructor and setters, and by default an unknown property also
                // raises an IOException and lands in the plain-text fallback.
                final ObjectMapper mapper = new ObjectMapper();
                try
                {
                    returnValue = mapper.readValue(jsonText, TAInfoJsonField.class);
                }
                catch (IOException e)
                {
                    // could be prior formatting or plain string, which is OK, so just return
                    // string as both the text and tooltip
                    returnValue = new TAInfoJsonField(jsonText, jsonText);
                }
            }
            return returnValue;
        }
    }

}
