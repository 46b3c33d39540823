/*
 * Reports day P&L as a percentage of market value, for one order or across a composite's orders.
 * Per-order inputs come from DayPLCalculator and MarketValueCalculator with PositionSide.NONE. For
 * composites each input is first converted to a common currency, then summed, and only the totals
 * are divided, so the result is a ratio of totals rather than an average of per-order percentages.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculator;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculators;
import com.rentazo.fa.data.tm.calculator.field.position.DayPLCalculator;
import com.rentazo.fa.data.tm.calculator.field.position.PositionSide;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.oe.CurrencyBundle;

import java.util.Collection;

public class PLMarketValuePctCalculator extends AbstractCalculator {

    /**
     * Target currency for composite conversions, read once from CurrencyBundle when the class
     * loads.
     */
    private static String currencyName = CurrencyBundle.getCurrencyName( "usd_key" );
    @Override
    public CalculatorValue calculateComponentValue( TMField field,
            CalculatorProvider calculatorProvider ) {
        // No currency conversion here; the raw day P&L and market value are divided directly.
        double dayPLValue = DayPLCalculator.dayPLValue( calculatorProvider );
        double mktValue =
                MarketValueCalculator.marketValue( PositionSide.NONE,
                        calculatorProvider );
        return CalculatorValues.doubleValue( field, plMktValuePct( dayPLValue,
                mktValue ) );
    }

    @Override
    public CalculatorValue calculateCompositeValue( TMField fid,
            Composite compositeProvider ) {
        Collection<? extends CalculatorProvider> calculatorProviders =
                compositeProvider.getOrders();
        double plMktValuePctSum =
                plMktValuePctSum( fid, calculatorProviders );
        return CalculatorValues.doubleValue( fid, plMktValuePctSum );
    }

    private static double plMktValuePctSum( TMField fid,
            Collection<? extends CalculatorProvider> calculatorProviders ) {
        if ( calculatorProviders.isEmpty() ) {
            return 0.0;
        }
        double sumDayPLValue = 0.0;
        double sumMktValue = 0.0;
        for ( CalculatorProvider calcProvider : calculatorProviders ) {
            double rawDayPLValue =
                    DayPLCalculator.dayPLValue( calcProvider );
            double rawMktValue =
                    MarketValueCalculator.marketValue( PositionSide.NONE,
                            calcProvider );

            // Symbol data is picked per field, so the conversion source can differ from one field
            // to another.
            SymbolData symbolData =
                    CurrencyCalculator.getSymbolDataByDomain( fid,
                            calcProvider );
            Optional<Double> identityPLValue =
                    CurrencyCalculators.calculateCurrency(
                            rawDayPLValue, symbolData, currencyName,
                            116 );
            Optional<Double> identityMktValue =
                    CurrencyCalculators.calculateCurrency( rawMktValue,
                            symbolData, currencyName,
                            116 );

            // When a conversion yields no value, the unconverted amount is used instead.
            double dayPLValue =
                    identityPLValue.isPresent() ? identityPLValue.get()
                            : rawDayPLValue;
            double mktValue =
                    identityMktValue.isPresent() ? identityMktValue.get()
                            : rawMktValue;

            // NaN values are skipped so that one order without a number does not turn the whole
            // sum into NaN.
            if ( !Double.isNaN( dayPLValue ) ) {
                sumDayPLValue += dayPLValue;
            }
            if ( !Double.isNaN( mktValue ) ) {
                sumMktValue += mktValue;
            }
        }
        return plMktValuePct( sumDayPLValue, sumMktValue );
    }

    /**
     * Returns percent, not a fraction, and 0.0 when market value is zero; for example dayPL 50 and
     * mktVal 2000 give 0.025 * 100 = 2.5.
     */
    private static double plMktValuePct( double dayPL, double mktVal ) {
        return ( mktVal != 0.0 ? dayPL / mktVal : 0.0 ) * 100.0;
    }
}
