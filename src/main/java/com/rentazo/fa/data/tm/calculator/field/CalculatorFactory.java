package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.field.analytics.AnalyticsCalculator;
import com.rentazo.fa.data.tm.calculator.field.sad.SymbolADCalculator;
import com.rentazo.util.StringOut;

import java.lang.reflect.Constructor;

/**
 * Makes the calculators of the trade manager fields.
 */
public final class CalculatorFactory {

    private CalculatorFactory() {
    }

    /**
     * Makes the calculator a field's properties name. The calculator type is a calculator itself,
     * which is returned as it is; a calculator class, made with the field id when it has a
     * constructor taking one and with no argument otherwise; or the number of the symbol attribute
     * the field shows.
     *
     * @return the calculator, or null when the type names none
     */
    public static Calculator createCalculator(Integer fieldId, Object calculatorType) {
        if (calculatorType instanceof Calculator) {
            return (Calculator) calculatorType;
        }
        if (calculatorType instanceof Number) {
            return createSymbolAttributeCalculator(fieldId, ((Number) calculatorType).intValue());
        }
        if (calculatorType instanceof Class && Calculator.class.isAssignableFrom((Class<?>) calculatorType)) {
            return createFromClass(fieldId, ((Class<?>) calculatorType).asSubclass(Calculator.class));
        }
        return null;
    }

    private static Calculator createFromClass(Integer fieldId, Class<? extends Calculator> calculatorClass) {
        try {
            for (Constructor<?> constructor : calculatorClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 1 && (parameters[0] == int.class || parameters[0] == Integer.class)) {
                    return (Calculator) constructor.newInstance(fieldId);
                }
            }
            return calculatorClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            StringOut.println("Error: CalculatorFactory cannot create " + calculatorClass.getName() + " for field " + fieldId
                    + ": " + e);
            return null;
        }
    }

    /**
     * @param fieldId the field's id
     * @param sadId   the id of the symbol attribute the field shows
     * @return a calculator of that symbol attribute of the row's symbol
     */
    public static Calculator createSymbolAttributeCalculator(Integer fieldId, Integer sadId) {
        return new SymbolADCalculator(fieldId, sadId);
    }

    /**
     * @param fieldId     the trade manager id of the analytics field
     * @param analyticsId the id the analytics service gives the field
     * @return a calculator of that analytics value of the row's order
     */
    public static Calculator createAnalyticsCalculator(int fieldId, int analyticsId) {
        return new AnalyticsCalculator(analyticsId);
    }
}
