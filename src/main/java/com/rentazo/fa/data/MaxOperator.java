package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the larger of its two operands.
 */
public class MaxOperator extends ArithmeticOperator
{
    public static final String OP_STRING = "MAX";

    @Override
    public double calculate(double inValue1, double inValue2)
    {
        return Math.max(inValue1, inValue2);
    }

    @Override
    public String toString()
    {
        return OP_STRING;
    }
}
