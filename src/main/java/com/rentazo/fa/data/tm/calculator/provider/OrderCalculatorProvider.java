/*
 * Plain order provider that passes id, symbol group and message to AbstractCalculatorProvider,
 * which resolves the primary symbol from the group.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

public class OrderCalculatorProvider extends AbstractCalculatorProvider {
    private static final long serialVersionUID = -500872318620133326L;

    public OrderCalculatorProvider(String id, OrderMessage message, SymbolGroup sg) {
        super(id, sg, message);
    }

}
