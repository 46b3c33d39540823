/*
 * Holds an immutable pair of a symbol and an exchange number, so it can serve as a key in hash
 * maps and sets. Equality and hash both cover the two parts.
 */
package com.rentazo.fa.data.oe;

import java.util.Objects;

/**
 * A symbol on one exchange; two are equal when both the symbol and the exchange are.
 */
public final class SymbolAndExchange {

    private final String symbol;
    private final int exchange;

    public SymbolAndExchange(String symbol, int exchange) {
        this.symbol = symbol;
        this.exchange = exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getExchange() {
        return exchange;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SymbolAndExchange)) {
            return false;
        }
        SymbolAndExchange other = (SymbolAndExchange) object;
        // A null symbol is allowed, and Objects.equals treats two null symbols as equal.
        return exchange == other.exchange && Objects.equals(symbol, other.symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, exchange);
    }

    @Override
    public String toString() {
        // For example, symbol "ABC" on exchange 7 prints as "ABC,7".
        return symbol + "," + exchange;
    }
}
