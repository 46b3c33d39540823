/*
 * Computes a custom field attribute of a symbol in one of two ways: by running the field
 * definition's script, or by applying an arithmetic operator to two operand attributes or
 * constants. Each computation records the last object result, the last double and that double's
 * formatted text, and moves the last-update time only when a result differs from the one before.
 * Whether the field is numeric is undecided until the first double computation. The definition is
 * looked up again whenever it is missing or reports a change, and a static enable flag, reloaded
 * from startup properties by each constructor, switches script evaluation off for all instances.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.customfields.SymbolWithOrder;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.script.scriptengine.NeoScriptContext;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomAD extends DoubleAD {
    private static final ResourceHandler STRINGS = Resource.getResource(IdeaLinkBundle.class);

    static final String YES = STRINGS.getString("Yes_Str");
    static final String NO = STRINGS.getString("No_Str");
    /**
     * Tri-state flag where null means undecided; getValue, getDoubleValue and isNumeric are the
     * only places that set it.
     */
    private Boolean isNumeric = null;
    private Object cachedValue = null;
    private Double cachedDoubleValue = null;
    /**
     * Kept next to the raw double so that two results which format to the same text do not count
     * as a change.
     */
    private String cachedDoubleValueFormatted = null;

    /**
     * Shared by every instance, so one constructor's reload or one setEnableCustomFields call
     * affects all custom fields at once.
     */
    public static final AtomicBoolean IS_CUSTOM_FIELDS_ENABLED = new AtomicBoolean(true);

    public CustomAD() {
        init();
    }

    private void init() {
        // Defaults to "true" when the property is absent; Boolean.valueOf gives false for any
        // other text except a case-insensitive "true".
        boolean isEnabled = Boolean.valueOf(UserData.getStartupProperties().getProperty("EnableCustomFields", Boolean.TRUE.toString()));
        IS_CUSTOM_FIELDS_ENABLED.set(isEnabled);
    }

    public static void setEnableCustomFields(boolean enable) {
        IS_CUSTOM_FIELDS_ENABLED.set(enable);
        // Persisted because each later constructor re-reads this property and would otherwise undo
        // an in-memory-only change.
        UserData.getStartupProperties().setProperty("EnableCustomFields", Boolean.valueOf(enable).toString());
        UserData.saveStartupProperties();
    }

    /**
     * Compares cached results when present, and a non-CustomAD argument always yields 0. A null
     * value sorts after a non-null one: this 5.0 against other null gives -1, and both null gives
     * 0.
     */
    @Override
    public int compareTo(Object o) {
        int returnValue = 0;
        if (o instanceof CustomAD) {
            Object thisObject = getValue(true);

            Object inObject = ((CustomAD) o).getValue(true);
            // if both objects implement Comparable, then just compare them normally
            if (thisObject instanceof Comparable && inObject instanceof Comparable) {
                try {
                    returnValue = ((Comparable) thisObject).compareTo(inObject);
                } catch (ClassCastException e) {
                    // values of different types are ordered by their type name
                    returnValue = thisObject.getClass().getName().compareTo(inObject.getClass().getName());
                }
            } else if (thisObject != null && inObject == null) {
                returnValue = -1;
            } else if (inObject != null && thisObject == null) {
                returnValue = 1;
            }
        }
        return returnValue;
    }

    @Override
    public Object getValue() {
        // Numeric fields go through getDoubleValue, which refreshes both caches and returns a
        // boxed Double.
        if (isNumeric()) {
            return getDoubleValue();
        }
        Object returnValue = null;
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID != null) {
            returnValue = calculateValue(customFieldID);
            // The first Number result fixes the field as numeric, so later calls take the double
            // path above.
            if (returnValue instanceof Number) {
                isNumeric = true;
                setCachedDoubleValue(((Number) returnValue).doubleValue());
            }
            setCachedValue(returnValue);
        }
        return returnValue;
    }

    /**
     * The timestamp moves on null to non-null, non-null to null, or a change by equals; storing an
     * equal value leaves it unchanged.
     */
    private void setCachedValue(Object value) {
        Object prevCachedValue = cachedValue;
        cachedValue = value;
        boolean updateTimestamp = false;
        if (prevCachedValue == null) {
            updateTimestamp = (value != null);
        } else {
            updateTimestamp = !prevCachedValue.equals(value);
        }
        if (updateTimestamp) {
            setLastUpdateLocalTime(System.currentTimeMillis());
        }
    }

    private void setCachedDoubleValue(Double value) {
        String prevCachedValueStr = cachedDoubleValueFormatted;
        // The text depends on isNumeric(): a non-numeric field formats the Double with plain
        // toString.
        String valueStr = toStringPrivate(value);
        cachedDoubleValueFormatted = valueStr;
        cachedDoubleValue = value;
        boolean updateTimestamp = false;
        if (prevCachedValueStr == null) {
            updateTimestamp = (valueStr != null);
        } else {
            updateTimestamp = !prevCachedValueStr.equals(valueStr);
        }
        if (updateTimestamp) {
            setLastUpdateLocalTime(System.currentTimeMillis());
        }
    }

    public Object executeScript(SymbolWithOrder value) {
        CustomFieldID customFieldID = getCustomFieldID();
        return customFieldID != null ? customFieldID.executeScript(value) : null;
    }

    /**
     * A null cached value always triggers a full recompute, so fields that legitimately evaluate
     * to null are never served from cache.
     */
    Object getValue(boolean useCache) {
        if (useCache && cachedValue != null) {
            return cachedValue;
        } else {
            return getValue();
        }

    }

    /**
     * Combines the change ids of the inputs: a script field sums those of every referenced field
     * present on the parent, and an arithmetic field adds left and right (3 and 4 give 7). Returns
     * 0 with no parent or definition. An exception is printed and the sum built so far is
     * returned.
     */
    @Override
    public int getUniqueChangeID() {
        int returnValue = 0;
        if (parent == null) {
            StringOut.println(String.format("[getUniqueChangeID] No SymbolData parent for CustomAD %s", toString()));
            return returnValue;
        }
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID == null) {
            StringOut.println(String.format("[getUniqueChangeID] No CustomFieldID for symbol %s", parent.toString()));
            return returnValue;
        }

        try {
            if (customFieldID.getScript() != null) {
                for (FieldID field : customFieldID.getFieldList()) {
                    SymbolAttributeData sad = parent.getAttribute(field.getID());
                    if (sad != null) {
                        returnValue += sad.getUniqueChangeID();
                    }
                }
            } else {
                int leftChangeID = 0;
                int rightChangeID = 0;

                FieldID leftField = customFieldID.getLeftOperand();
                FieldID rightField = customFieldID.getRightOperand();
                if (leftField != null && rightField != null) {

                    // Operand attributes are assumed to be NumberAD; any other type throws, and
                    // the catch below handles it.
                    NumberAD realLeftAD = (NumberAD) parent.getAttribute(leftField.getID());
                    if (realLeftAD != null) {
                        leftChangeID = realLeftAD.getUniqueChangeID();
                    }
                    NumberAD realRightAD = (NumberAD) parent.getAttribute(rightField.getID());
                    if (realRightAD != null) {
                        rightChangeID = realRightAD.getUniqueChangeID();
                    }
                }
                returnValue = leftChangeID + rightChangeID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * True only when every input present on the parent reports a returned value; inputs absent
     * from the parent do not block. A constant field with no operands stays true, and any
     * exception yields false.
     */
    @Override
    public boolean getHasValueReturned() {
        boolean hasReturned = false;
        if (parent == null) {
            StringOut.println(String.format("[getHasValueReturned] No SymbolData parent for CustomAD %s", toString()));
            return hasReturned;
        }
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID == null) {
            StringOut.println(String.format("[getHasValueReturned] No CustomFieldID for symbol %s", parent.toString()));
            return hasReturned;
        }

        hasReturned = true;
        try {
            if (customFieldID.getScript() != null) {
                for (FieldID field : customFieldID.getFieldList()) {
                    SymbolAttributeData sad = parent.getAttribute(field.getID());
                    if (sad != null) {
                        if (!sad.getHasValueReturned()) {
                            hasReturned = false;
                            break;
                        }
                    }
                }
            } else {
                FieldID leftField = customFieldID.getLeftOperand();
                FieldID rightField = customFieldID.getRightOperand();
                if (leftField != null && rightField != null) {
                    NumberAD realLeftAD = (NumberAD) parent.getAttribute(leftField.getID());
                    if (realLeftAD != null) {
                        hasReturned = realLeftAD.getHasValueReturned();
                    }
                    // The right operand is consulted only when the left one has already returned.
                    if (hasReturned) {
                        NumberAD realRightAD = (NumberAD) parent.getAttribute(rightField.getID());
                        if (realRightAD != null) {
                            hasReturned = realRightAD.getHasValueReturned();
                        }
                    }
                } else {
                    if (customFieldID instanceof ConstantField) {
                        hasReturned = true;
                    }
                }
            }
        } catch (Exception e) {
            StringOut.println("error getting custom field value:" + e.toString());
            hasReturned = false;
        }
        return hasReturned;
    }

    /**
     * Falls back to a full computation only before the first double has been cached.
     */
    public double getDoubleValueCached() {
        if (cachedDoubleValue != null) {
            return cachedDoubleValue;
        }
        return getDoubleValue();
    }

    /**
     * Without a parent or definition it returns and caches 0, and marks the field non-numeric only
     * if that was still undecided. Every path ends by updating the double cache.
     */
    @Override
    public double getDoubleValue() {
        if (parent == null) {
            StringOut.println("[getDoubleValue] No SymbolData parent for CustomAD");
            if (isNumeric == null) {
                isNumeric = false;
            }
            setCachedDoubleValue(0.0);
            return 0;
        }
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID == null) {
            StringOut.println(String.format("[getDoubleValue] No CustomFieldID for symbol %s", parent.toString()));
            if (isNumeric == null) {
                isNumeric = false;
            }
            setCachedDoubleValue(0.0);
            return 0;
        }

        double returnValue = 0;
        try {
            if (customFieldID.getScript() != null) {
                Object expressionValue = calculateValue(customFieldID);
                if (expressionValue instanceof Number) {
                    returnValue = ((Number) expressionValue).doubleValue();
                }
                setCachedValue(expressionValue);
                // Re-decided on each evaluation, so a script that starts returning text turns the
                // field non-numeric.
                isNumeric = expressionValue instanceof Number;
            } else {
                ArithmeticOperator arithmeticOperator = customFieldID.getArithmeticOperator();

                FieldID leftField = customFieldID.getLeftOperand();
                FieldID rightField = customFieldID.getRightOperand();
                // An operand missing from the parent falls back to its constant value if it is a
                // ConstantField, otherwise to 0. For example, left attribute 10 and right constant
                // 2 pass (10, 2) to the operator.
                if ((arithmeticOperator != null) && (leftField != null) && (rightField != null)) {
                    double leftValue = 0.0;
                    NumberAD realLeftAD = (NumberAD) parent.getAttribute(leftField.getID());
                    if (realLeftAD != null) {
                        leftValue = realLeftAD.getDoubleValue();
                    } else if (leftField instanceof ConstantField) {
                        leftValue = ((ConstantField) leftField).getConstantValue();
                    }

                    double rightValue = 0.0;
                    NumberAD realRightAD = (NumberAD) parent.getAttribute(rightField.getID());
                    if (realRightAD != null) {
                        rightValue = realRightAD.getDoubleValue();
                    } else if (rightField instanceof ConstantField) {
                        rightValue = ((ConstantField) rightField).getConstantValue();
                    }

                    returnValue = arithmeticOperator.calculate(leftValue, rightValue);
                } else if (customFieldID instanceof ConstantField) {
                    returnValue = ((ConstantField) customFieldID).getConstantValue();
                }
                // The arithmetic path always marks the field numeric, even when operator or
                // operands are missing and the result is 0.
                isNumeric = true;
            }
        } catch (Exception e) {
            StringOut.println("error getting custom field value:" + e.toString());
        }

        // After an exception returnValue is still 0 here, so 0 is cached.
        setCachedDoubleValue(returnValue);
        return returnValue;
    }

    /**
     * Evaluates against an order message without touching caches, timestamp or the numeric flag.
     */
    public Object getValue(OrderMessage message) {
        Object returnValue = null;
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID != null) {
            returnValue = calculateValue(customFieldID, message);
        }
        return returnValue;
    }

    /**
     * Evaluates against a calculator provider; like the order variant it leaves all caches alone.
     */
    public Object getValue(CalculatorProvider calculatorProvider) {
        Object returnValue = null;
        CustomFieldID customFieldID = getCustomFieldID();
        if (customFieldID != null) {
            returnValue = calculateValue(customFieldID, calculatorProvider);
        }
        return returnValue;
    }

    /* returns a formatted string for the value
     * according to the expressionFormat of the customFieldId,
     * otherwise uses the default dollar display
     */
    private static String getFormattedString(double dval, SymbolData sd, CustomFieldID customFieldId) {
        // Price uses the server and display price bases, and Decimal takes its digit count from
        // the display base. Percent scales by 100 to two places, e.g. 0.1234 gives "12.34%". Any
        // other format uses the default dollar display. sd must be non-null whenever a definition
        // is present.
        if (customFieldId == null) return null;
        CustomFieldID.FormatType format = customFieldId.getExpressionFormat();
        int priceBase = sd.getDisplayPriceBase();
        String retval;
        if (format == CustomFieldID.FormatType.Price) {
            retval = NumberFormatUtil.roundDoubleToDollarDisplay(dval, sd.getServerPriceBase(), priceBase);
        } else if (format == CustomFieldID.FormatType.Decimal) {
            retval = NumberFormatUtil.roundDoubleTo(dval, NumberFormatUtil.getMaxNumFractionDigits(priceBase));
        } else if (format == CustomFieldID.FormatType.Percent) {
            retval = NumberFormatUtil.roundDoubleTo(dval * 100, 2) + "%";
        } else {
            retval = NumberFormatUtil.roundDoubleToDollarDisplay(dval);
        }
        return retval;
    }

    @Override
    public String getFormattedString() {
        // Calling getValue refreshes the caches first. Non-numeric values fall back to toString,
        // and null becomes the empty string.
        Object value = getValue();

        String retval = (value == null) ? "" : value.toString();
        CustomFieldID cfid = getCustomFieldID();
        if (value instanceof Number && cfid != null) {
            double dval = ((Number) value).doubleValue();
            retval = getFormattedString(dval, parent, cfid);
        }

        return retval;
    }

    public String toStringCached() {
        // Reads the field directly rather than through getCustomFieldID, so the definition is not
        // re-resolved here.
        if (customFieldID != null && customFieldID.isUseCacheToString()) {
            return toStringPrivate(getValue(true));
        }
        return toStringPrivate(getValue(false));
    }

    @Override
    public String toString() {
        return toStringPrivate(getValue());
    }

    /**
     * Unlike getFormattedString, this handles the Integer format and date values but not Percent.
     * The isNumeric() call may itself run a first getDoubleValue.
     */
    private String toStringPrivate(Object value) {

        String retval = (value == null) ? "" : value.toString();

        if (isNumeric()) {
            if (value instanceof Number) {
                double dval = ((Number) value).doubleValue();

                if (customFieldID != null && customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Price) {
                    retval = NumberFormatUtil.roundDoubleToDollarDisplay(dval,
                            parent.getServerPriceBase(), parent.getDisplayPriceBase());
                } else if (customFieldID != null && customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Decimal) {
                    retval = NumberFormatUtil.roundDoubleTo(dval, NumberFormatUtil.getMaxNumFractionDigits(parent.getDisplayPriceBase()));
                } else if (customFieldID != null && customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Integer) {
                    retval = NumberFormatUtil.roundDoubleTo0Min0Max(dval);
                } else {
                    retval = NumberFormatUtil.roundDoubleToDollarDisplay(dval);

                }
            }
        } else if (value instanceof NCalendar) {
            // Dates are shown as month, day and 24-hour time using the calling thread's own
            // formatter.
            retval = timeFormatter1PerThread.get().format(((NCalendar) value).getTimeInMillis());
        }
        return retval;
    }

    /**
     * When undecided it computes the double once. getDoubleValue normally settles the flag, but a
     * script exception before it is set leaves it null, so it falls to false here. A NaN result
     * forces false even if the arithmetic path had set true.
     */
    boolean isNumeric() {
        if (isNumeric == null) {
            double d = getDoubleValue();
            if (isNumeric == null || Double.isNaN(d)) {
                isNumeric = false;
            }
        }
        return isNumeric.booleanValue();
    }

    @Override
    public boolean isNumberAttribute() {
        return isNumeric();
    }

    /**
     * The checks run in order: global enable flag, null definition, circular reference, missing
     * parent. Only the last two are logged.
     */
    private boolean isValidCustomFieldId(CustomFieldID customFieldID) {
        if (!IS_CUSTOM_FIELDS_ENABLED.get()) {
            return false;

        }
        if (customFieldID == null) {
            return false;
        }
        if (customFieldID.isCircularReference()) {
            StringOut.println(String.format("Circular reference detected for custom field %s", customFieldID.toString()));
            return false;
        }
        if (getParent() == null) {
            StringOut.println(String.format("No SymbolData for custom field %s", customFieldID.toString()));
            return false;
        }
        return true;
    }

    public Object calculateValue(CustomFieldID customFieldID) {
        // Evaluates against the parent symbol alone.
        return calculateScriptValue(customFieldID, new SymbolWithOrder(getParent(), customFieldID));
    }

    public Object calculateValue(CustomFieldID customFieldID, OrderMessage message) {
        return calculateScriptValue(customFieldID, new SymbolWithOrder(getParent(), customFieldID, message));
    }

    public Object calculateValue(CustomFieldID customFieldID, CalculatorProvider calculatorProvider) {
        // No parent symbol is passed here; the calculator provider supplies the inputs.
        return calculateScriptValue(customFieldID, new SymbolWithOrder(customFieldID, calculatorProvider));
    }

    private Object calculateScriptValue(CustomFieldID customFieldId, SymbolWithOrder symbolWithOrder) {

        if (!isValidCustomFieldId(customFieldID)) {
            return null;
        }
        // Non-script definitions fall back to the arithmetic computation, returned boxed.
        if (customFieldID.getScript() == null) {
            return getDoubleValue();
        }

        try {
            NeoScriptContext context = customFieldID.getScript().populateContext(new NeoScriptContext(), symbolWithOrder);
            // Every field the script's value providers know about is guaranteed a context entry,
            // null if populateContext left it unset.
            customFieldID.getScript().getValueProviderMap().forEach((f, v) -> context.putIfAbsent(f.getField(), null));

            return customFieldID.getScript().executeWithContext(context);

        } catch (Exception e) {
            // Debug mode is cleared on the first error, so a failing script logs once instead of
            // on every evaluation; null is returned either way.
            if (customFieldID.getDebugMode()) {
                customFieldID.setDebugMode(false);
                StringOut.println("Custom Field Error : " + e.toString());
                if (CustomFieldJexlEngine.getInstance().isDebug()) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    protected CustomFieldID getCustomFieldID() {
        // Re-resolves when there is no definition yet or the held one reports it has changed, so
        // edits to a field definition take effect on the next access.
        if (customFieldID == null || customFieldID.getHasChanged()) {
            customFieldID = (CustomFieldID) FieldIDList.get(getID().getAttributeID(), 2);
        }
        return customFieldID;
    }

    private CustomFieldID customFieldID = null;

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance.
     */
    private static ThreadLocal<SimpleDateFormat> timeFormatter1PerThread = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMM d, HH:mm");
        }
    };
}
