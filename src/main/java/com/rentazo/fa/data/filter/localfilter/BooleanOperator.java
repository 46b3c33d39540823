package com.rentazo.fa.data.filter.localfilter;

import java.util.Locale;

/**
 * How the rules under a node of a local filter's rule tree combine: all of them ({@link #AND},
 * code 0) or any of them ({@link #OR}, code 1). Its text ("AND", "OR") is how the tree stores it.
 */
public class BooleanOperator
{

    public static final int AND = 0;
    public static final int OR = 1;

    private static final String AND_STRING = "AND";
    private static final String OR_STRING = "OR";

    private int operator;

    public BooleanOperator(int operator)
    {
        setOperator(operator);
    }

    /**
     * From the stored text; anything but "OR" (in any case) is AND.
     */
    public BooleanOperator(String operator)
    {
        this(operator != null && OR_STRING.equals(operator.trim().toUpperCase(Locale.ROOT)) ? OR : AND);
    }

    public int getOperator()
    {
        return operator;
    }

    /**
     * Any code but {@link #OR} is AND.
     */
    public void setOperator(int operator)
    {
        this.operator = operator == OR ? OR : AND;
    }

    /**
     * Combines the results of the rules under the node.
     */
    public boolean combine(boolean first, boolean second)
    {
        return operator == OR ? first || second : first && second;
    }

    @Override
    public String toString()
    {
        return operator == OR ? OR_STRING : AND_STRING;
    }
}
