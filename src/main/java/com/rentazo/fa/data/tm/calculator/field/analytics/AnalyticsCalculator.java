/*
 * Reads per-order analytics values and wraps them as calculator values for a TM field. The
 * provider's order message gives an order id, and that id plus an analytics field id is looked up
 * through the shared AnalyticsFactory instance. The instance method uses the id given at
 * construction. The static helpers resolve a TMField, or its integer key, to the analytics id held
 * by that field's own calculator. The subclasses in this package reuse getAnalyticsValue and
 * analyticsFieldId.
 */
package com.rentazo.fa.data.tm.calculator.field.analytics;

import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

public class AnalyticsCalculator extends AbstractCalculator {
    /**
     * Shared field given to the null results returned when no field is passed in or none is found
     * for a key.
     */
    private static final TMField EMPTY_FIELD = TMField.createField(0, "");
    /**
     * Package-visible so that subclasses and the static helpers can read the analytics id of any
     * AnalyticsCalculator.
     */
    final int analyticsFieldId;

    public AnalyticsCalculator(int analyticsFieldId) {
        this.analyticsFieldId = analyticsFieldId;
    }

    static AnalyticsField getAnalyticsField(int fieldId, CalculatorProvider calcProvider) {
        final OrderMessage orderMessage = calcProvider.getOrderMessage();
        final String orderId = OrderMessages.getOrderId(orderMessage);
        return AnalyticsFactory.getInstance().getFieldValue(orderId, fieldId);
    }

    /**
     * A missing analytics entry gives null here, and callers pass that null on to
     * CalculatorValues.valueOf.
     */
    static Object getAnalyticsValue(int fieldId, CalculatorProvider calcProvider) {
        final AnalyticsField field = getAnalyticsField(fieldId, calcProvider);
        return field != null ? field.getValue() : null;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        final Object analyticValue = getAnalyticsValue(analyticsFieldId, calculatorProvider);
        return CalculatorValues.valueOf(fid, analyticValue);
    }

    public static CalculatorValue analyticsFieldValue(TMField field, CalculatorProvider calculatorProvider) {
        if (field == null) {
            return CalculatorValues.nullValue(EMPTY_FIELD);
        }
        final Calculator calculator = field.getCalculator();
        // A null calculator also fails this test. Subclasses pass it, since instanceof accepts
        // them.
        if (!(calculator instanceof AnalyticsCalculator)) {
            return CalculatorValues.nullValue(field);
        }
        // The id comes from the field's own calculator, not from any instance. The lookup goes
        // through the static helper, so an overridden calculateComponentValue, such as the
        // division in DeltaTimeAnalyticsCalculator, is not applied on this path.
        final int analyticId = ((AnalyticsCalculator) calculator).analyticsFieldId;
        final Object analyticValue = getAnalyticsValue(analyticId, calculatorProvider);
        return CalculatorValues.valueOf(field, analyticValue);
    }

    public static CalculatorValue analyticsFieldIdValue(int fieldId, CalculatorProvider calculatorProvider) {
        // An unknown key gets the same EMPTY_FIELD null result as a null field does in
        // analyticsFieldValue.
        TMField field = TMFields.getFieldByIntegerKey(fieldId);
        if (field == null) {
            return CalculatorValues.nullValue(EMPTY_FIELD);
        }

        return analyticsFieldValue(field, calculatorProvider);
    }
}
