/*
 * Holds one alert rule for a symbol: a left field, a comparison condition, and a right side chosen
 * by conditionType, which is a second field, a fixed value, or a second field combined with a math
 * operator and a value. Setters fill the rule from user input or from a semicolon-separated
 * storage string, and setField1/setField2 also resolve FieldIDs through FieldIDList. The numeric
 * value is parsed with a format built from the symbol's price bases, so symbolData should be set
 * before the value when a rule is restored. Display methods rebuild readable criteria text from
 * these fields, and ordering between models uses only the subscribed symbol string.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.NumberFormat;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertDataModel
        implements Comparable<AlertDataModel> {
    /**
     * Logger name for alerts.
     **/
    final static String ALERTS_LOGGER_NAME = "com.rentazo.client.logger.alerts";
    /**
     * Actual logger instance.
     **/
    private static Logger logger = LoggerFactory.getLogger(ALERTS_LOGGER_NAME);

    private static final String EMPTY_STRING = "";
    private static final String SEPARATOR = ";";
    private static final String SPACE = " ";

    /**
     * Symbol the rule applies to; it also supplies the price bases used to parse and display the
     * value, and the attribute lookups used when the field attributes are unset.
     */
    private SymbolData symbolData = null;
    private String field1 = EMPTY_STRING;
    private String field2 = EMPTY_STRING;
    private String condition = EMPTY_STRING;
    private String math = EMPTY_STRING;
    /**
     * Kept as the parsed Number; for a percent rule (field1 containing '%') it holds the decimal
     * form, so an entered 5 is stored as 0.05.
     */
    private Number value = 0; //default to 0
    /**
     * Selects the right-hand form in the criteria strings: 1 is the second field, 2 is the fixed
     * value, any other non-negative type is field, math and value; a negative type makes the
     * criteria read "Not Available".
     */
    private int conditionType = -1; //-1 means not set
    private String alertTypeString = EMPTY_STRING;

    /**
     * Optional preset attributes; when null, the criteria methods look them up from symbolData by
     * field ID for that call only, without storing the result.
     */
    private SymbolAttributeData fieldAttribute1 = null;
    private SymbolAttributeData fieldAttribute2 = null;

    private FieldID fieldID1 = null;
    private FieldID fieldID2 = null;


    private AlertActionSettings alertActionSettings = null;

    /**
     * default: false
     */
    private boolean isAlwaysOn = false;

    /**
     * default: false
     */
    private boolean isPopupEnabled = false;

    private String customMessageString = EMPTY_STRING;

    /**
     * default: true
     */
    private boolean isMutable = true;

    /**
     * Default Constructor
     */
    public AlertDataModel() {
    }

    /**
     * @return the isHighAlert
     */
    public boolean isHighAlert() {
        // True only for a single-field rule (no fieldID2) on field ID 116 with ">" or ">="; a null
        // fieldID1 is logged and counts as not high.
        boolean isHigh = false;
        if (fieldID1 != null) {
            if ((fieldID1.getID() == 116) && (fieldID2 == null) && (condition.equalsIgnoreCase(">=") || condition.equalsIgnoreCase(">"))) {
                isHigh = true;
            }
        } else {
            logger.error("[AlertDataModel.isHighAlert()] fieldID1 == null");
        }
        return isHigh;
    }

    /**
     * @return the isLowAlert
     */
    public boolean isLowAlert() {
        // Mirror of isHighAlert for "<" and "<=", with the same field ID and single-field
        // requirements.
        boolean isLow = false;
        if (fieldID1 != null) {
            if ((fieldID1.getID() == 116) && (fieldID2 == null) && (condition.equalsIgnoreCase("<=") || condition.equalsIgnoreCase("<"))) {
                isLow = true;
            }
        } else {
            logger.error("[AlertDataModel.isLowAlert()] fieldID1 == null");
        }
        return isLow;
    }

    /**
     * @return the alert type string
     */
    public String getAlertTypeString() {
        return alertTypeString;
    }

    /**
     * @param newAlertTypeString the String to set
     */
    public void setAlertTypeString(String newAlertTypeString) {
        alertTypeString = newAlertTypeString;
    }

    /**
     * Builds "field condition right" text starting from the field1 name, with the right side
     * chosen by conditionType; for example field1 "Last", condition ">" and type 2 give "Last > "
     * followed by the formatted value.
     */
    public String getCriteriaString() {
        /*
         * if the attribute has not been set, look it up from the symbol data
         */
        SymbolAttributeData fieldAttribute1 = this.fieldAttribute1;
        if ((fieldAttribute1 == null) && (symbolData != null) && (fieldID1 != null)) {
            fieldAttribute1 = symbolData.getAttribute(fieldID1.getID());
        }
        String field1Str = field1;
        if (fieldAttribute1 != null) {
            field1Str = fieldAttribute1.getFormattedString();
        }

        StringBuffer criteriaBuffer = new StringBuffer(field1);
        criteriaBuffer.append(SPACE);
        criteriaBuffer.append(condition);
        criteriaBuffer.append(SPACE);
        // The default -1 marks an incomplete rule, so everything appended so far is replaced by
        // the fallback text.
        if (conditionType >= 0) {
            switch (conditionType) {
                case 1:
                    // Type 1 compares against the second field's name, trimmed.
                    criteriaBuffer.append(field2.trim());
                    break;
                case 2:
                    criteriaBuffer.append(getDisplayValue2());
                    break;
                default:
                    // Any other non-negative type renders as "( field2 math value )".
                    criteriaBuffer.append("( ");
                    criteriaBuffer.append(field2);
                    criteriaBuffer.append(SPACE);
                    criteriaBuffer.append(math);
                    criteriaBuffer.append(SPACE);
                    criteriaBuffer.append(getDisplayValue2());
                    criteriaBuffer.append(" )");
                    break;
            }
        } else {
            criteriaBuffer.replace(0, criteriaBuffer.length(), "Not Available");
        }
        return criteriaBuffer.toString();

    }

    /**
     * Same layout as getCriteriaString, but each field position shows the attribute's formatted
     * string when an attribute is set or can be looked up, and falls back to the field name
     * otherwise.
     */
    public String getCriteriaStringValues() {
        /*
         * if the attributes have not been set, look them up from the symbol data
         */
        SymbolAttributeData fieldAttribute1 = this.fieldAttribute1;
        SymbolAttributeData fieldAttribute2 = this.fieldAttribute2;

        if ((fieldAttribute1 == null) && (symbolData != null) && (fieldID1 != null)) {
            fieldAttribute1 = symbolData.getAttribute(fieldID1.getID());
        }
        if ((fieldAttribute2 == null) && (symbolData != null) && (fieldID2 != null)) {
            fieldAttribute2 = symbolData.getAttribute(fieldID2.getID());
        }

        String field1Str = field1;
        String field2Str = field2;
        if (fieldAttribute1 != null) {
            field1Str = fieldAttribute1.getFormattedString();
        }
        if (fieldAttribute2 != null) {
            field2Str = fieldAttribute2.getFormattedString();
        }

        StringBuffer criteriaBuffer = new StringBuffer();
        criteriaBuffer.append(field1Str);
        criteriaBuffer.append(SPACE);
        criteriaBuffer.append(condition);
        criteriaBuffer.append(SPACE);
        if (conditionType >= 0) {
            switch (conditionType) {
                case 1:
                    criteriaBuffer.append(field2Str.trim());
                    break;
                case 2:
                    criteriaBuffer.append(getDisplayValue2());
                    break;
                default:
                    criteriaBuffer.append("( ");
                    criteriaBuffer.append(field2Str);
                    criteriaBuffer.append(SPACE);
                    criteriaBuffer.append(math);
                    criteriaBuffer.append(SPACE);
                    criteriaBuffer.append(getDisplayValue2());
                    criteriaBuffer.append(" )");
                    break;
            }
        } else {
            criteriaBuffer.replace(0, criteriaBuffer.length(), "Not Available");
        }
        return criteriaBuffer.toString();

    }

    /**
     * Does a deeper comparison of the members of the Criteria, but does not compare mutable
     * nor customMessageString
     */
    public boolean isRuleEqualTo(AlertDataModel inModel) {
        // Starts true, so a null inModel counts as equal; otherwise the symbols are compared first
        // and then each field case-insensitively, stopping at the first mismatch. The value is
        // compared through getValue(), so percent rules compare their rounded percent text. This
        // model's symbolData must be set, since it is dereferenced directly.
        boolean isEqual = true;

        if (inModel != null) {
            if (symbolData.compareTo(inModel.getSymbolData()) != 0) {
                isEqual = false;
            }
            //the remaining checks are only made while the rules still match
            if (isEqual) {
                isEqual = field1.equalsIgnoreCase(inModel.getField1());
                if (isEqual) {
                    isEqual = field2.equalsIgnoreCase(inModel.getField2());
                    if (isEqual) {
                        isEqual = condition.equalsIgnoreCase(inModel.getCondition());
                        if (isEqual) {
                            isEqual = getValue().equalsIgnoreCase(inModel.getValue());
                            if (isEqual) {
                                isEqual = math.equalsIgnoreCase(inModel.getMath());
                            }
                        }
                    }
                }
            }
        }

        return isEqual;
    }


    public void setAction(AlertActionSettings actionSettings) {
        this.alertActionSettings = actionSettings;
    }


    /**
     * @return the alertActionSettings
     */
    public AlertActionSettings getAlertActionSettings() {
        return alertActionSettings;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public FieldID getFieldID1() {
        return fieldID1;
    }

    public FieldID getFieldID2() {
        return fieldID2;
    }

    public String getMath() {
        return math;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Parses user-entered text with the symbol-aware format; empty text keeps the previous value,
     * and a parse failure is printed and also keeps it.
     */
    public void setValue(String newValue) {
        try {
            if (!newValue.isEmpty()) {
                value = getNumberFormat().parse(newValue);
                // for a '%' field the entered value is the percent number;
                // store it in decimal form
                if (isPercentValue()) {
                    // Percent rules store the entered number divided by 100, e.g. 5 becomes 0.05.
                    value = value.doubleValue() / 100.0;

                }
            }
        } catch (ParseException e1) {
            StringOut.println("Alert Data Model Set Value: " + e1.getMessage());
        }
    }

    /**
     * Unlike setValue, there is no empty check and no percent scaling, so the parsed number is
     * stored as is; this matches storage strings, which already hold the decimal form.
     */
    public void setDisplayValue(String newValue) {
        try {
            value = getNumberFormat().parse(newValue);
        } catch (ParseException e1) {
            StringOut.println("Alert Data Model Set Value: " + e1.getMessage());
        }
    }

    /**
     * Used by getCriteriaString
     */
    public String getDisplayValue() {
        // Formats the raw double with the symbol's server and display price bases; without a
        // symbol the result is the empty string.
        if (getSymbolData() != null) {
            return NumberFormatUtil.roundDoubleToDollarDisplay(getDoubleValue(),
                    getSymbolData().getServerPriceBase(),
                    getSymbolData().getDisplayPriceBase());
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * Formats the value as a percent number, optionally followed by '%'.
     */
    private String getDisplayPercentValue(boolean showPercent) {

        StringBuffer sb = new StringBuffer();
        Double dval = getDoubleValue();
        // Null, NaN or infinite values yield an empty string.
        if (dval != null && !dval.isNaN() && !dval.isInfinite()) {
            // Turns the stored decimal back into a percent number, e.g. 0.05 becomes 5 before
            // rounding to cents.
            float fValue = dval.floatValue() * 100.0F;
            sb.append(NumberFormatUtil.roundFloatToNearestCent(fValue));
            if (showPercent) {
                sb.append('%');
            }
        }
        return sb.toString();
    }

    private boolean isPercentValue() {
        // A rule counts as a percent rule when the left field name contains '%'; this switches
        // parsing in setValue and formatting in getValue and getDisplayValue2.
        return field1.indexOf('%') >= 0;
    }

    /**
     * Used by getCriteriaString
     */
    private String getDisplayValue2() {
        String retval;
        if (isPercentValue()) {
            retval = getDisplayPercentValue(true);
        } else {
            retval = getDisplayValue();
        }
        return retval;
    }


    /**
     * Percent rules return the rounded percent number without a sign (stored 0.05 gives the text
     * for 5); other rules return the Number's own toString.
     */
    public String getValue() {
        String retval;

        if (isPercentValue()) {
            retval = getDisplayPercentValue(false);
        } else {
            retval = value.toString();
        }
        return retval;
    }

    public double getDoubleValue() {
        return value.doubleValue();
    }

    public String getCondition() {
        return condition;
    }

    public void setMath(String math) {
        this.math = math;
    }

    /**
     * Replaces the symbol with a new SymbolData built by the factory from the symbol text.
     */
    public void setSymbolData(String symbol) {
        symbolData = SymbolDataFactory.newInstance(symbol);
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int type) {
        this.conditionType = type;
    }

    /**
     * Reads the eight fields in the order getStorageString writes them; the symbol comes first so
     * the value is parsed with its price bases. A shorter string stops at the first missing token
     * and leaves later fields unchanged; String.split drops trailing empty tokens, so an empty
     * custom message yields seven tokens and the message is left as it was.
     */
    public void setStorageString(String toParse) {
        String[] tokens = toParse.split(SEPARATOR);

        try {
            setSymbolData(tokens[0]);
            setField1(tokens[1]);
            setField2(tokens[2]);
            setCondition(tokens[3]);
            setMath(tokens[4]);
            setDisplayValue(tokens[5]);
            setConditionType(Util.parseInt(tokens[6]));
            setCustomMessage(tokens[7]);

        } catch (ArrayIndexOutOfBoundsException e) {
            //missing trailing tokens are ignored
        }
    }

    /**
     * Writes symbol;field1;field2;condition;math;value;conditionType;customMessage using the raw
     * stored value, which is the decimal form for percent rules; a fixed-value rule with no second
     * field or math looks like "symbol;field1;;>;;value;2;".
     */
    public String getStorageString() {
        return symbolData.getSubscribedSymbolString() + SEPARATOR + field1 + SEPARATOR + field2 + SEPARATOR + condition + SEPARATOR + math + SEPARATOR + value + SEPARATOR + conditionType + SEPARATOR + customMessageString;
    }

    public void setCustomMessage(String message) {
        customMessageString = message;
    }

    @Override
    public String toString() {
        // A non-empty custom message replaces the generated criteria text.
        if (customMessageString.length() > 0) {
            return customMessageString;
        } else {
            return getCriteriaString();
        }
    }

    public boolean isMutable() {
        return isMutable;
    }

    public void setMutable(boolean isMutable) {
        this.isMutable = isMutable;
    }

    @Override
    public int compareTo(AlertDataModel newDataModel) {
        // Orders by subscribed symbol string ignoring case, so two rules on the same symbol
        // compare as 0 even when their criteria differ; both models need symbolData set.
        return symbolData.getSubscribedSymbolString().compareToIgnoreCase(newDataModel.getSymbolData().getSubscribedSymbolString());
    }

    public boolean isAlwaysOn() {
        return isAlwaysOn;
    }

    public void setAlwaysOn(boolean isAlwaysOn) {
        this.isAlwaysOn = isAlwaysOn;
    }

    public boolean isPopupEnabled() {
        return isPopupEnabled;
    }

    public void setPopupEnabled(boolean isPopupEnabled) {
        this.isPopupEnabled = isPopupEnabled;
    }

    public SymbolAttributeData getFieldAttribute1() {
        return fieldAttribute1;
    }

    /**
     * @param field2 the field2 to set
     */
    public void setField2(String field2) {
        // Null or empty clears both the name and its FieldID, which makes the high/low checks
        // treat the rule as single-field.
        if ((field2 == null) || (field2.length() == 0)) {
            this.field2 = EMPTY_STRING;
            fieldID2 = null;
        } else {
            this.field2 = field2;
            fieldID2 = FieldIDList.get(field2);
        }
    }

    /**
     * @param field1 the field1 to set
     */
    public void setField1(String field1) {
        // Null or empty clears fieldID1, which isHighAlert and isLowAlert then log as an error.
        if ((field1 == null) || (field1.length() == 0)) {
            field1 = null;
            fieldID1 = null;
        } else {
            this.field1 = field1;
            fieldID1 = FieldIDList.get(field1);
        }
    }

    /**
     * @param sad symbolAttributeData
     */
    public void setFieldAttribute1(SymbolAttributeData sad) {
        this.fieldAttribute1 = sad;
    }

    /**
     * @return the fieldAttribute2
     */
    public SymbolAttributeData getFieldAttribute2() {
        return fieldAttribute2;
    }

    /**
     * @param fieldAttribute2 the fieldAttribute2 to set
     */
    public void setFieldAttribute2(SymbolAttributeData fieldAttribute2) {
        this.fieldAttribute2 = fieldAttribute2;
    }

    /**
     * @return NumberFormat.
     */
    private NumberFormat getNumberFormat() {
        // Builds a new format on each call that keeps 2 to 8 fraction digits.
        StrictRoundDecimalFormat decimalFormat = new StrictRoundDecimalFormat();

        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(8);

        UniversalNumberFormat retVal = new UniversalNumberFormat(decimalFormat);

        // With symbol info available the format uses the symbol's price bases; otherwise exchange
        // formats are switched off.
        if (symbolData != null && symbolData.getTSymInfo() != null) {
            retVal.setPriceBases(
                    symbolData.getServerPriceBase(),
                    symbolData.getDisplayPriceBase());
        } else {
            retVal.setExchangeFormatAllowed(false);
        }

        return retVal;
    }

}
