package com.rentazo.strategy.data;

/**
 * The arithmetic operators a price specification may apply to a price and an offset, by the
 * symbol they are written with.
 */
public enum DoubleArithmeticOperation {
    ADD("+"),
    SUBTRACT("-"),
    MULTIPLY("*"),
    DIVIDE("/");

    private final String symbol;

    DoubleArithmeticOperation(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The operation written with the symbol (surrounding blanks ignored), or null for any other
     * text.
     */
    public static DoubleArithmeticOperation fromString(String text) {
        if (text != null) {
            String trimmed = text.trim();
            for (DoubleArithmeticOperation operation : values()) {
                if (operation.symbol.equals(trimmed)) {
                    return operation;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
