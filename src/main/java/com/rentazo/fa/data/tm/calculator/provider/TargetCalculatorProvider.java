package com.rentazo.fa.data.tm.calculator.provider;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

/**
 * extended {@link com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider} to provide the querying of
 * target based FieldIDs. See {@link com.rentazo.fa.data.oe.OrderMessages#getTargetId} to see further logic for the
 * retrieval of the targetID
 *
 */
public class TargetCalculatorProvider extends AbstractCalculatorProvider {

    private static final long serialVersionUID = 4688128506074638371L;

    /**
     * use the {@link com.rentazo.fa.data.tm.symbol.SymbolGroup} as the DataProvider
     */
    public TargetCalculatorProvider(final String id, final OrderMessage orderMessage, final SymbolGroup sg) {
        // The superclass takes the data provider before the order message, the reverse of this
        // constructor's parameter order.
        super(id, sg, orderMessage);
    }

    /**
     * use the {@link com.rentazo.fa.data.SymbolData} as the DataProvider
     */
    public TargetCalculatorProvider(final String id, final OrderMessage orderMessage, final SymbolData sd) {
        super(id, sd, orderMessage);
    }

    /**
     * looks up the targetID for this provider using {@link OrderMessages#getTargetId}
     */
    public Long getTargetId() {
        // Passes this provider, not the order message, to the lookup.
        return OrderMessages.getTargetId(this);
    }
}
