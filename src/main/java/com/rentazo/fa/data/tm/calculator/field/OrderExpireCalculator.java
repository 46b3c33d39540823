/*
 * Produces an order's expire string. A component calls calculateExpire with no custom destination
 * and wraps the result, or null when it is absent. calculateExpire tries a custom-destination
 * expire first when one is given. It falls back to the message expire when there is no destination
 * or that lookup yields nothing. The message expire comes from the parent's static method of the
 * same name.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class OrderExpireCalculator extends ExpireCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Passing absent skips the custom-destination step, so only the message expire is used.
        Optional<String> customDestinationOptional = Optional.absent();
        Optional<String> termExpire = calculateExpire(calculatorProvider, customDestinationOptional);
        return CalculatorValues.valueOf(fid, termExpire.orNull());
    }

    public static Optional<String> calculateExpire(CalculatorProvider calculatorProvider, Optional<String> customDestination) {
        if (calculatorProvider.getOrderMessage() instanceof TargetCalculatorProvider) {
            return Optional.absent();
        }

        OrderMessage message = calculatorProvider.getOrderMessage();
        Optional<String> expireOptional = Optional.absent();

        if (customDestination.isPresent()) {
            expireOptional = calculateCustomExpire(message, customDestination.get());
        }
        // The fallback argument is evaluated before or() is called, so calculateMessageExpire runs
        // even when a custom expire was found.
        return expireOptional.or(calculateMessageExpire(message));
    }

    static Optional<String> calculateMessageExpire(OrderMessage message) {
        if (message instanceof TargetCalculatorProvider) {
            // targets have no expire value
            return Optional.absent();
        }
        // The class-qualified call is needed because this static method hides the parent's. An
        // unqualified call would recurse into this method.
        return ExpireCalculator.calculateMessageExpire(message);
    }
}
