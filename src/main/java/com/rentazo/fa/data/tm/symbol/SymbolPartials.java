/*
 * Holds an immutable snapshot of symbol data grouped by symbol domain. The constructor copies the
 * given multimap, so later changes to the caller's map do not show here, and callers cannot change
 * the returned map.
 */
package com.rentazo.fa.data.tm.symbol;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;

public class SymbolPartials {
    final Multimap<SymbolDomain, SymbolData> symbolPartials;

    public SymbolPartials(Multimap<SymbolDomain, SymbolData> partialSymbols) {
        symbolPartials = ImmutableMultimap.copyOf(partialSymbols);
    }

    public Multimap<SymbolDomain, SymbolData> getPartialSymbols() {
        return symbolPartials;
    }
}
