/*
 * Resolves the value of one symbol attribute for a field from a single calculator provider, as a
 * BiFunction that SymbolADCalculator applies once per provider. apply first picks the attribute id
 * and then reads it from the provider's symbol data. The picked id is the constructor's id, except
 * for synthetic monitor-pairs orders, where Ask (34) and Bid (35) are remapped to pair-specific
 * ids. Field 45192 on an option is answered with a computed security description instead of an
 * attribute value.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multilegs;

import java.util.function.BiFunction;

public class SadBiFunction
        implements BiFunction<TMField, CalculatorProvider, CalculatorValue>
{
    final Integer fidId;
    /**
     * Attribute id given at construction; getSymbolAttributeId returns this value, not the
     * remapped id that apply may use.
     */
    final int sadId;

    /**
     * Package-private, so instances are created from within this package, as SymbolADCalculator
     * does.
     */
    SadBiFunction(final Integer fidId, final int symbolAttributeId)
    {
        this.fidId = fidId;
        sadId = symbolAttributeId;
    }

    @Override
    public CalculatorValue apply(final TMField field, final CalculatorProvider calculatorProvider)
    {
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        // The local sadId shadows the field and holds the possibly remapped id for this provider
        // only, so the field itself never changes between calls.
        final int sadId = getSadId(calculatorProvider);
        return sadCalculatorValue(field, sadId, symbolData);
    }

    public int getSymbolAttributeId()
    {
        return sadId;
    }

    private CalculatorValue sadCalculatorValue(
            final TMField fid,
            final int symbolAttributeId,
            final SymbolData symbolData)
    {
        // The option check comes before the attribute lookup, so for option symbols this field
        // never reads attribute data; non-options fall through to the normal lookup.
        if (fid.getID() == 45192 && symbolData.isOption()) {
            return CalculatorValues
                    .stringValue(fid, OptionDataSecurityDescriptions.calculateSecurityDescription(symbolData));
        }

        final SymbolAttributeData sad = Calculators.sadValue(symbolAttributeId, symbolData);

        return CalculatorValues.sadValue(fid, sad);
    }

    private int getSadId(final CalculatorProvider calculatorProvider)
    {
        // Non-synthetic providers always use the configured id; only synthetic ones go on to
        // inspect their order message.
        if (!CalculatorProviders.isSyntheticProvider(calculatorProvider)) {
            return sadId;
        }

        final OrderMessage message = calculatorProvider.getOrderMessage();
        final boolean isMonitorPairsType = Multilegs.isMonitorPairsType(message);
        if (!isMonitorPairsType) {
            return sadId;
        }

        // Transform 35-Bid and 34-Ask SAD value to "Bid"(Buy-Bid and Sell-Ask) and "Ask"(Buy-Ask and Sell-Bid)
        switch (sadId) {
        case 34: // Ask
            return 3900; // "Ask" = Buy-Ask and Sell-Bid
        case 35: // Bid
            return 3899; // "Bid" = Buy-Bid and Sell-Ask
        // Any id other than 34 or 35 passes through unchanged, even for monitor-pairs orders.
        default:
            return sadId;
        }
    }
}
