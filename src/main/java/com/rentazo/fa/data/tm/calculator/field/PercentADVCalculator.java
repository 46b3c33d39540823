/*
 * Computes an order's size as a fraction of its 60-day average volume, shares divided by volAve60,
 * with 0.0 when that average is zero. For composites it uses a single representative provider when
 * there is exactly one, and otherwise weights each order's fraction by that order's share of the
 * composite's total cost. A static helper prints the inputs of this calculation as comma-separated
 * rows.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Joiner;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Collection;

public class PercentADVCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateCompositeValue( TMField fid,
            Composite compositeProvider ) {

        // Pairs heads give a null value for this field.
        if ( compositeProvider.isHeadFor( Multileg.PAIRS ) ) {
            return CalculatorValues.nullValue( fid );
        }

        Collection<TargetCalculatorProvider> targets =
            compositeProvider.getTargets();
        // Summary composites skip the single-target shortcut even with one target and fall through
        // to the order logic.
        if ( targets.size() == 1 && !compositeProvider.isSummary()) {
            return calculateComponentValue( fid, targets.iterator().next() );
        } else {
            Collection<OrderCalculatorProvider> orders =
                    compositeProvider.getOrders();
            if ( orders.size() == 1) {
                return calculateComponentValue( fid, orders.iterator().next() );
            } else {
                // An empty order collection reaches here and sums to 0.0.
                double totalCostSum = TotalCostCalculator.totalCostSum( compositeProvider );
                double weightedAdvSum = weightedADVSum( orders, totalCostSum );
                return CalculatorValues.doubleValue( fid, weightedAdvSum );
            }
        }
    }

    @Override
    public CalculatorValue calculateComponentValue( TMField fid,
            CalculatorProvider calculatorProvider ) {
        // The result is a fraction, not a percent: 500 shares against a volAve60 of 10000 give
        // 0.05.
        int shares = SharesCalculator.orderShares( calculatorProvider.getOrderMessage() );
        double pctAdv =
                percentADV( shares,
                        Calculators.volAve60( calculatorProvider
                                .getSymbolData() ) );
        return CalculatorValues.doubleValue( fid, pctAdv );
    }

    /**
     * Sums each order's ADV fraction weighted by its cost share, reading lastPlus, volAve60 and
     * shares from each provider.
     */
    private static double weightedADVSum(
            Collection<? extends CalculatorProvider> calculatorProviders,
            double totalCostSum ) {
        return calculatorProviders.stream().mapToDouble( c -> {
            SymbolData symbolData = c.getSymbolData();
            OrderMessage message = c.getOrderMessage();
            double lastPlus = Calculators.lastPlus( symbolData );
            long volAve60 = Calculators.volAve60( symbolData );
            int shares = SharesCalculator.orderShares( message );
            return weightedADV( totalCostSum, lastPlus, volAve60, shares );
        } ).sum();
    }

    /**
     * Example: shares 500 and volAve60 10000 give pctAdv 0.05; if totalCost is 4000 and
     * totalCostSum is 10000, pctCost is 0.4 and the result is 0.02. A zero totalCostSum makes the
     * weight 0.0.
     */
    private static double weightedADV( double totalCostSum, double lastPlus,
            long volAve60, int shares ) {
        double pctAdv = percentADV( shares, volAve60 );
        double totalCost =
                TotalCostCalculator.totalCost( shares, lastPlus );
        double pctCost =
                totalCostSum != 0.0 ? totalCost / totalCostSum : 0.0;
        return pctCost * pctAdv;
    }

    /**
     * The int shares and long volAve60 are widened to double, so the division keeps its fractional
     * part.
     */
    private static double percentADV( double shares, double volAve60 ) {
        return volAve60 != 0.0 ? shares / volAve60 : 0.0;
    }

    /**
     * Prints the operands of the percentADV calculation for debugging
     */
    public static void debugPrintOperands( Composite compositeProvider ) {
        // Builds a header row, then one row per order, all comma-joined, and writes the table to
        // standard output.
        Joiner joiner = Joiner.on( ',' );
        String header =
                joiner.join( "volAve60", "last+", "shares", "avgPx" );
        StringBuilder tableBuilder = new StringBuilder( header );

        tableBuilder.append( "\n" );
        Iterable<OrderCalculatorProvider> calculatorProviders =
                compositeProvider.getOrders();
        for ( OrderCalculatorProvider calculatorProvider : calculatorProviders ) {
            OrderMessage orderMessage = calculatorProvider.getOrderMessage();
            SymbolData symbolData = calculatorProvider.getSymbolData();
            long volAvg60 = Calculators.volAve60( symbolData );
            double lastPlus = Calculators.lastPlus( symbolData );
            int shares = SharesCalculator.orderShares( orderMessage );
            // avgPx is only printed; the percentADV calculation does not use it.
            double avgPx =
                    AveragePriceCalculator
                            .averagePrice( calculatorProvider );
            String row =
                    joiner.join( volAvg60, lastPlus, shares, avgPx );
            tableBuilder.append( row );
            tableBuilder.append( "\n" );
        }

        System.out.println( tableBuilder.toString() );
    }

}
