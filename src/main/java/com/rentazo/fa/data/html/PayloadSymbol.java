/*
 * Wraps one Symbol under the key "symbol", the key PayloadOrder and PayloadTarget also use.
 */
package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The payload of a symbol message of the html message bus.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PayloadSymbol {
    private Symbol symbol;

    /**
     * Jackson needs this to read: declaring the other constructor removes the implicit no-argument
     * one.
     */
    public PayloadSymbol() {
    }

    public PayloadSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }
}
