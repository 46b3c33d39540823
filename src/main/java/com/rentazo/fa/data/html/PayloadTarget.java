package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The payload of a target message of the html message bus: the target and its symbol.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PayloadTarget {
    private Symbol symbol;
    private Target target;

    public PayloadTarget() {
    }

    public PayloadTarget(Symbol symbol, Target target) {
        this.symbol = symbol;
        this.target = target;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }
}
