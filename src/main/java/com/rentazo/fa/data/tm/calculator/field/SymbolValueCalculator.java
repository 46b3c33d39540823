package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.SymbolCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.util.OrderMessageSymbols;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;

/**
 * Calculates the symbol value for all providers (leaf, leaf grouping, and composite). The symbol string shown will be the
 * preferred display symbol if it exists, or the Rentazo symbol, or the user input symbol, or the primary symbol of the order
 * message; in that order depending on which symbol is available. This calculator can return a single symbol when the symbols
 * for all the composite's synthetics are the same.
 */
public class SymbolValueCalculator extends AbstractCalculator
{
	/**
	 * Display text and subscribe key are derived independently. The key always comes from symbol
	 * data, even when the text falls back to the order message.
	 */
	@Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        final String symbolValue = SYMBOL_STRING.apply(calculatorProvider);
        final String subscribedValue = SYMBOL_KEY.apply(calculatorProvider);

        return new SymbolCalculatorValue(fid, symbolValue, subscribedValue, calculatorProvider.getSymbolData());
    }

	@Override
	public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        // Synthetics take precedence. Only a composite without any falls back to the superclass
        // behaviour.
        Collection<OrderCalculatorProvider> synthetics = compositeProvider.getSynthetics();

        if (!synthetics.isEmpty())
        {
            if (synthetics.size() > 1)
            {
                return syntheticMultipleCalculatorValue(fid, synthetics);
            }
            else
            {
                return syntheticSingleCalculatorValue(fid, synthetics);
            }
        }
        return super.calculateCompositeValue(fid, compositeProvider);
    }

    /**
     * Shows one symbol when every synthetic resolves to the same text, otherwise the
     * multiple-value marker. The caller only passes more than one synthetic, so findFirst is
     * present.
     */
    private CalculatorValue syntheticMultipleCalculatorValue(final TMField fid, final Collection<OrderCalculatorProvider> synthetics)
    {
        final Optional<String> symbolValueOptional = synthetics.stream().map(SYMBOL_STRING).findFirst();
        if (!symbolValueOptional.isPresent())
        {
            return CalculatorValues.nullValue(fid);
        }

        final String symbolValue = symbolValueOptional.get();
        if (synthetics.stream().map(SYMBOL_STRING).allMatch(s -> s.equals(symbolValue)))
        {
            return CalculatorValues.stringValue(fid, symbolValue);
        }

        return CalculatorValues.multipleValue(fid);
    }

    /**
     * Unlike the component path, no symbol data is attached, and an empty text gives null instead
     * of a blank symbol.
     */
    private CalculatorValue syntheticSingleCalculatorValue(final TMField fid, final Iterable<OrderCalculatorProvider> targetEntries)
    {
        final String syntheticSymbolValue = firstSymbolValue(targetEntries);
        final String syntheticSymbolKeyValue = firstSymbolKey(targetEntries);

        if (!syntheticSymbolValue.isEmpty())
        {
            return new SymbolCalculatorValue(fid, syntheticSymbolValue, syntheticSymbolKeyValue, null);
        }
        else
        {
            return CalculatorValues.nullValue(fid);
        }
    }

    /**
     * These helpers map null to an empty string so callers can test with isEmpty alone.
     */
    private static String userInputSymbol(final OrderMessage om)
    {
        final OEField userInput = om.findField(787);
        return userInput != null ? userInput.getDisplayString() : "";
    }

    private static String preferredSymbol(final SymbolData sd)
    {
        final String preferredSymbol = sd.getPreferredSymbolString();
        return preferredSymbol != null ? preferredSymbol : "";
    }

    private static String rentazoSymbol(final SymbolData sd)
    {
        final String rentazoSymbol = sd.getRentazoSymbol();
        return rentazoSymbol != null ? rentazoSymbol : "";
    }

	/**
	 * Searches tier by tier across all providers, so a preferred symbol on a later provider beats
	 * a rentazoSymbol on an earlier one. Unlike SYMBOL_STRING, there is no primary-symbol
	 * fallback, and "" is returned when no tier matches.
	 */
	private static String firstSymbolValue(final Iterable<? extends CalculatorProvider> calcProviders)
    {

		for (final CalculatorProvider calcProvider : calcProviders)
        {
			final SymbolData symbolData = calcProvider.getSymbolData();
            final String preferred = preferredSymbol(symbolData);
            if (!preferred.isEmpty())
            {
                return preferred;
            }
        }

		for (final CalculatorProvider calcProvider : calcProviders)
        {
			final SymbolData symbolData = calcProvider.getSymbolData();
            final String rentazoSymbol = rentazoSymbol(symbolData);
            if (!rentazoSymbol.isEmpty())
            {
                return rentazoSymbol;
            }
        }

		for (final CalculatorProvider calcProvider : calcProviders)
        {
            final String userInput = userInputSymbol(calcProvider.getOrderMessage());
            if (!userInput.isEmpty())
            {
                return userInput;
            }
        }

        return "";
    }

    /**
     * Only the first provider is used for the key, whichever provider supplied the display text.
     */
    private static String firstSymbolKey(final Iterable<? extends CalculatorProvider> calculatorProvider)
    {
		final Iterator<? extends CalculatorProvider> iterator = calculatorProvider.iterator();

        if (iterator.hasNext())
        {
			final CalculatorProvider calcProvider = iterator.next();

            return SYMBOL_KEY.apply(calcProvider);
        }

        return "";
    }

	/**
	 * Priority: preferred symbol, then rentazoSymbol, then the user input from field 787, then the
	 * order message's primary symbol. The last step is reached only when the first three are
	 * empty.
	 */
	private static final Function<CalculatorProvider, String> SYMBOL_STRING = calculatorProvider -> {
		final SymbolData symbolData = calculatorProvider.getSymbolData();

        final String preferred = preferredSymbol(symbolData);
        if (!preferred.isEmpty())
        {
            return preferred;
        }

        final String rentazoSymbol = rentazoSymbol(symbolData);
        if (!rentazoSymbol.isEmpty())
        {
            return rentazoSymbol;
        }

		final OrderMessage message = calculatorProvider.getOrderMessage();
        final String userInput = userInputSymbol(message);
        if (!userInput.isEmpty())
        {
            return userInput;
        }

        return OrderMessageSymbols.getPrimarySymbol(message);
    };

	private static final Function<CalculatorProvider, String> SYMBOL_KEY = calculatorProvider -> OrderMessageSymbols.subscribeKeyFrom(calculatorProvider.getSymbolData());
}
