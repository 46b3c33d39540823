/*
 * Reports how much of an order or target is done as a whole-number percent. The rule depends on
 * message type: targets compare calculated completed quantity to target shares or count as 100
 * when canceled, pending orders compare position quantity to pending shares unless canceled and
 * dead, and positions read POS_PERCENT_COMPLETE with a computed percent passed as the alternative.
 * Composites use their targets if they have any, else their orders, and average the per-message
 * percents; every division truncates toward zero.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

public class PercentCompleteCalculator implements Calculator {

    @Override
    public CalculatorValue calculateComponentValue( TMField fid,
            CalculatorProvider calculatorProvider ) {
        int percentComplete = calculatePercentComplete( calculatorProvider );
        return CalculatorValues.integerValue( fid, percentComplete );
    }

    @Override
    public CalculatorValue calculateCompositeValue( TMField fid,
            Composite composite ) {
        // Targets take precedence over orders whenever the composite has any.
        Collection<? extends CalculatorProvider> calculatorProviders =
                composite.hasTargets() ? composite.getTargets() : composite
                        .getOrders();
        // No providers gives a null value rather than 0.
        if ( calculatorProviders.isEmpty() ) {
            return CalculatorValues.nullValue( fid );
        } else if ( calculatorProviders.size() == 1 ) {
            return calculateComponentValue( fid, calculatorProviders
                    .iterator().next() );
        } else {
            int percentComplete =
                    percentCompleteAverage( calculatorProviders );
            return CalculatorValues.integerValue( fid, percentComplete );
        }
    }

    private static int calculatePercentComplete(
            CalculatorProvider calculatorProvider ) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        if ( OrderMessages.isTargetMessage( message ) ) {
            // A canceled target counts as fully complete regardless of its completed quantity.
            return TargetStatusCalculator.isTargetCanceled(calculatorProvider)
                    ? 100
                    : targetPercentComplete(message);
        }
        if ( OrderMessages.isPendingOrPositionMessage( message ) ) {
            return orderPercentComplete( message );
        }
        // Messages that are neither target, pending nor position count as 0 percent.
        return 0;
    }

    private static int orderPercentComplete( OrderMessage message ) {
        return OrderMessages.isPositionMessage( message ) ? positionPercentComplete( message )
                : pendingPercentComplete( message );
    }

    private static int targetPercentComplete( OrderMessage message ) {
        int targetCompletedQuantity = targetCompletedQuantity( message );
        int targetOriginalQuantity = SharesCalculator.targetShares( message );
        return percentComplete(targetCompletedQuantity,targetOriginalQuantity);
    }

    private static int pendingPercentComplete( OrderMessage message ) {
        if ( PendingCalculators.isPendingCanceledAndDead( message ) ) {
            // Canceled and dead pending orders use the stored percent, or 0 when it is absent.
            return OrderMessages.getInteger( message, OEFieldIDs.POS_PERCENT_COMPLETE, 0 );
        } else {
            int orderCompletedQuantity = orderCompletedQuantity( message );
            int pendingOriginalQuantity = SharesCalculator.pendingShares( message );
            return percentComplete(orderCompletedQuantity,pendingOriginalQuantity);
        }
    }

    private static int positionPercentComplete( OrderMessage message ) {
        // The lambda computes completed over original position quantity from the same message.
        return OrderMessages.getInteger( message, OEFieldIDs.POS_PERCENT_COMPLETE, m -> percentComplete( orderCompletedQuantity( m ), positionOriginalQuantity( m )) );
    }

    /**
     * A non-positive original quantity gives 0; the cast truncates, so 2 of 3 gives 66, and a
     * completed quantity above the original gives more than 100.
     */
    static int percentComplete( int completedQuantity, int originalQuantity ) {
        double percentComplete = 0;
        if ( originalQuantity > 0 ) {
            percentComplete = 100.0 * completedQuantity / originalQuantity;
        }
        return (int)percentComplete;
    }

    /**
     * Averages the per-provider percents and truncates: 100, 50 and 33 average 61.0, giving 61; an
     * empty collection gives 0.
     */
    public static int percentCompleteAverage(
            Collection<? extends CalculatorProvider> calculatorProviders ) {
        double percentCompleteAverage =
            calculatorProviders.stream().mapToInt( PercentCompleteCalculator::calculatePercentComplete ).average().orElse( 0 );
        return (int) percentCompleteAverage;
    }


    static int targetCompletedQuantity( OrderMessage message ) {
        return OrderMessages.getInteger( message, OEFieldIDs.iOE_CALCULATED_COMPLETED, 0 );
    }

    /**
     * Completed quantity for pending orders and positions is read from the iOE_POSITION field,
     * defaulting to 0.
     */
    static int orderCompletedQuantity( OrderMessage message ) {
        return OrderMessages.getInteger( message, OEFieldIDs.iOE_POSITION, 0 );
    }

    static int positionOriginalQuantity( OrderMessage message ) {
        return OrderMessages.getInteger( message, OEFieldIDs.POS_ORIGINAL_QTY, 0 );
    }

}
