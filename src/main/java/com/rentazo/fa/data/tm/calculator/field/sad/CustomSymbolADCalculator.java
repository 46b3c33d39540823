/*
 * Computes user-defined custom field values, per component and aggregated over a composite.
 * calculateComponentValue runs a chain of guards and then turns the CustomAD's raw result into a
 * value shaped by the field's format type. calculateCompositeValue first picks which providers to
 * aggregate, preferring orders or targets depending on the aggregation type, and then sums,
 * counts, averages or weight-averages them. The weighted average re-runs the field's own
 * calculator on each provider and asks valueWeight for that provider's weight. Every path starts
 * with isCustomFieldIdValid, so a disabled, circular or invalid script yields the null value
 * before any script is evaluated.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.customfields.SymbolWithOrder;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.script.scriptengine.NeoScript;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.stream.Collectors;

public class CustomSymbolADCalculator extends AbstractSymbolADCalculator {

    /**
     * Looked up once at class load and never shown itself. It only lends its date-time formatting
     * to NCalendar results, which are then stored as plain strings.
     */
    private static final TMField timeDateField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103");
    /**
     * The attribute id handed to the constructor and returned by getSymbolAttributeID. The local
     * variable of the same name in calculateComponentValue hides it there.
     */
    final int sad;

    public CustomSymbolADCalculator(final int symbolAttributeDataId) {
        sad = symbolAttributeDataId;
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        // Only CustomTMField carries a CustomFieldID, so any other field yields the null value at
        // once.
        if (!(fid instanceof CustomTMField)) {
            return CalculatorValues.nullValue(fid);
        }
        final CustomFieldID customFieldId = ((CustomTMField)fid).getCustomFieldId();
        if (!isCustomFieldIdValid(customFieldId)) {
            return CalculatorValues.nullValue(fid);
        }

        final SymbolData symbolData = calculatorProvider.getSymbolData();
        // The attribute must be a CustomAD with a parent. Any other type, a missing attribute or
        // an orphaned CustomAD all give the null value.
        final SymbolAttributeData sad = Calculators.sadValue(getSymbolAttributeID(), symbolData);
        if (!(sad instanceof CustomAD)) {
            return CalculatorValues.nullValue(fid);
        }

        final CustomAD customAD = (CustomAD)sad;

        if (customAD.getParent() == null) {
            return CalculatorValues.nullValue(fid);
        }
        final CustomFieldID.FormatType formatType = customFieldId.getExpressionFormat();

        // The script result can be any type, and the branches below pick the value kind from its
        // runtime class.
        final Object value = customAD.getValue(calculatorProvider);

        // A Double is shaped by format type. Integer truncates toward zero, so 2.9 becomes 2 and
        // -2.9 becomes -2. Price and Decimal both go through priceValue with the symbol's data.
        // Any other format stays a plain double.
        if (value instanceof Double) {
            if (formatType == CustomFieldID.FormatType.Integer) {
                return CalculatorValues.longValue(fid, ((Double)value).longValue());
            } else if (formatType == CustomFieldID.FormatType.Price) {
                return CalculatorValues.priceValue(fid, (Double)value, (symbolData));
            } else if (formatType == CustomFieldID.FormatType.Decimal) {
                return CalculatorValues.priceValue(fid, (Double)value, (symbolData));
            }
            return CalculatorValues.doubleValue(fid, (Double)value);
        } else if (value instanceof Float) {
            if (formatType == CustomFieldID.FormatType.Integer) {
                return CalculatorValues.longValue(fid, ((Float)value).longValue());
            } else if (formatType == CustomFieldID.FormatType.Decimal) {
                return CalculatorValues.priceValue(fid, ((Float)value).doubleValue(), symbolData);
            }
            return CalculatorValues.doubleValue(fid, ((Float)value).doubleValue());
        } else if (value instanceof Long) {
            return CalculatorValues.longValue(fid, (Long)value);
        } else if (value instanceof Integer) {
            return CalculatorValues.integerValue(fid, (Integer)value);
        } else if (value instanceof String) {
            // Surrounding whitespace is trimmed, and a blank string falls through to the null
            // value below.
            final String stringValue = value.toString().trim();
            if (!stringValue.isEmpty()) {
                return CalculatorValues.stringValue(fid, stringValue);
            }

        } else if (value instanceof NCalendar) {
            // The calendar is formatted through timeDateField's date-time value, and only the
            // resulting display text is kept, as a string in this field.
            final NCalendar date = (NCalendar)value;
            final CalculatorValue timeDateValue = CalculatorValues.dateTimeValue(timeDateField, date.getTimeInMillis());
            return CalculatorValues.stringValue(fid, timeDateValue.getDisplayString());
        } else if (value != null) {
            // Any other non-null type is logged and passed to valueOf unchanged.
            StringOut.println("<CustomSymbolADCalculator> Warn: Unknown custom field type " + value.getClass().getSimpleName());
            return CalculatorValues.valueOf(fid, value);
        }

        return CalculatorValues.nullValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        if (!(fid instanceof CustomTMField)) {
            return CalculatorValues.nullValue(fid);
        }

        final CustomFieldID customFieldId = ((CustomTMField)fid).getCustomFieldId();
        if (!isCustomFieldIdValid(customFieldId)) {
            return CalculatorValues.nullValue(fid);
        }

        // Sum, Count, Average, WeightedAverage and Value use the composite's orders when it has
        // any, otherwise its targets. Every other aggregation type prefers targets and falls back
        // to orders.
        final Collection<? extends AbstractCalculatorProvider> calculatorProviders;
        switch (customFieldId.getExpressionAggregationType()) {
            case Sum:
            case Count:
            case Average:
            case WeightedAverage:
            case Value:
                if (compositeProvider.hasOrders()) {
                    calculatorProviders = compositeProvider.getOrders();
                } else {
                    calculatorProviders = compositeProvider.getTargets();
                }
                break;
            default:
                if (compositeProvider.hasTargets()) {
                    calculatorProviders = compositeProvider.getTargets();
                } else {
                    calculatorProviders = compositeProvider.getOrders();
                }
                break;
        }

        // Value, and any type without a case here, falls through to customValue over the chosen
        // providers.
        switch (customFieldId.getExpressionAggregationType()) {
            case Sum:
            case Sum_Target:
                return CalculatorValues.sumValue(fid, calculatorProviders);
            case Count:
            case Count_Target:
                return CalculatorValues.integerValue(fid, calculatorProviders.size());
            case Average:
            case Average_Target:
                // Example: a sum of 30 with component values 10, 20, 0 and empty gives count 2 and
                // an average of 15.0. A non-numeric sum or a count of 0 gives 0.
                final CalculatorValue sum = CalculatorValues.sumValue(fid, calculatorProviders);
                // count only components with a non-empty, non-zero value
                final int count = Iterables.size(
                        calculatorProviders.stream()
                                .map(fid::calculateComponentValue)
                                .filter(CalculatorValues::notNullOrEmptyOrZero)
                                .collect(Collectors.toList()));

                final double avg = sum.isNumeric() && count > 0 ? sum.getDouble() / count : 0;
                return CalculatorValues.doubleValue(fid, avg);

            case WeightedAverage:
            case WeightedAverage_Target:
                if (fid instanceof CustomTMField) {
                    return weightedAverageValue(fid, calculatorProviders);
                } else {
                    return CalculatorValues.zeroDoubleValue(fid);
                }
        }

        // Reached by the types that have no case in the switch above.
        return CalculatorValues.customValue(fid, calculatorProviders);
    }

    /**
     * Adds value times weight and weight over the numeric components, skipping null and
     * non-numeric ones. For example, 10 with weight 1 and 20 with weight 3 give (10 + 60) / 4 =
     * 17.5.
     */
    private CalculatorValue weightedAverageValue(final TMField fieldID,
                                                 final Iterable<? extends AbstractCalculatorProvider> dataProviders) {
        final Calculator calculator = fieldID.getCalculator();

        double sum = 0.0d;
        double weightSum = 0.0d;

        for (final AbstractCalculatorProvider provider : dataProviders) {
            final CalculatorValue value = calculator.calculateComponentValue(fieldID, provider);
            if (CalculatorValues.isNullValue(value)) {
                //ignored
            } else if (value.isNumeric()) {
                final double doubleValue = value.isNumeric() ? value.getDouble() : 0.0d;
                final double weight = valueWeight(fieldID, provider);
                sum += (doubleValue * weight);
                weightSum += weight;
            }
        }

        // A total weight of 0 returns 0.0 instead of dividing.
        final double weightedAvg = Math.abs(weightSum) > 0.0d ? sum / weightSum : 0.0d;
        return CalculatorValues.doubleValue(fieldID, weightedAvg);
    }

    /**
     * Runs the field's weighted-average script for one provider. The weight is 0 when there is no
     * custom field id or script, when the symbol's attribute is not a CustomAD, when the script
     * throws, or when it returns something other than a Number. A zero weight leaves both sums in
     * weightedAverageValue unchanged. The cast assumes a CustomTMField, which
     * calculateCompositeValue checks before calling.
     */
    protected double valueWeight(final TMField fieldID, final CalculatorProvider calculatorProvider) {
        final CustomFieldID customFieldId = ((CustomTMField)fieldID).getCustomFieldId();

        if (customFieldId == null) {
            return 0.0d;
        }

        final NeoScript<SymbolWithOrder> weightFormula = customFieldId.getWeightedAverageScript();

        if (weightFormula == null) {
            return 0.0d;
        }

        double returnWeight = 0.0d;

        final SymbolAttributeData sad = Calculators.sadValue(getSymbolAttributeID(), calculatorProvider.getSymbolData());
        if (sad instanceof CustomAD) {
            try {
                // Any Number result is converted to double, so an integer weight of 3 becomes 3.0.
                final Object value = weightFormula.execute(new SymbolWithOrder(customFieldId, calculatorProvider));
                if (value instanceof Number) {
                    returnWeight = ((Number)value).doubleValue();
                }
            } catch (final Exception e) {
                //ignore
            }
        }

        return returnWeight;
    }

    @Override
    public int getSymbolAttributeID() {
        return sad;
    }

    /**
     * The null check comes first so that the later calls never run on null. After that, the global
     * enable flag, the circular-reference test and script validity must all pass.
     */
    static boolean isCustomFieldIdValid(final CustomFieldID customFieldId) {
        if (customFieldId == null) {
            return false;
        }

        if (!CustomAD.IS_CUSTOM_FIELDS_ENABLED.get()) {
            return false;
        }

        if (customFieldId.isCircularReference()) {
            return false;
        }

        return customFieldId.isScriptValid();

    }

}
