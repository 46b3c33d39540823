package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the mean of its two operands.
 */
public class AverageOperator extends ArithmeticOperator
{
    public static final String OP_STRING = "AVG";

    @Override
    public double calculate(double inValue1, double inValue2)
    {
        return (inValue1 + inValue2) / 2.0;
    }

    @Override
    public String toString()
    {
        return OP_STRING;
    }
}
