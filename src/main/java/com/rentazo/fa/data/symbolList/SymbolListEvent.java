package com.rentazo.fa.data.symbolList;

import java.util.EventObject;

/**
 * The symbols of a {@link SymbolListSource} have changed.
 */
public class SymbolListEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public SymbolListEvent(SymbolListSource source) {
        super(source);
    }
}
