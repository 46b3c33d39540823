package com.rentazo.allocationBunching.data.commission;

/**
 * The comparison a Relation makes between a value and its bound. toString gives the symbol shown
 * in the commission rule dialog.
 */
public enum LogicalOperator
{
    GREATER_THAN_OR_EQUAL(">="),
    GREATER_THAN(">"),
    EQUAL("="),
    LESS_THAN_OR_EQUAL("<="),
    LESS_THAN("<");

    private final String symbol;

    private LogicalOperator(String symbol)
    {
        this.symbol = symbol;
    }

    /**
     * @param comparison the result of comparing the value with the bound (value.compareTo(bound))
     * @return whether the value stands in this relation to the bound
     */
    public boolean holds(int comparison)
    {
        switch (this) {
            case GREATER_THAN_OR_EQUAL:
                return comparison >= 0;
            case GREATER_THAN:
                return comparison > 0;
            case EQUAL:
                return comparison == 0;
            case LESS_THAN_OR_EQUAL:
                return comparison <= 0;
            default:
                return comparison < 0;
        }
    }

    @Override
    public String toString()
    {
        return symbol;
    }
}
