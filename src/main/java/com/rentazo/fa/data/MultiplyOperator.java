package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the product of its two operands.
 */
public class MultiplyOperator extends ArithmeticOperator
{
    public static final String OP_STRING = "X";

    @Override
    public double calculate(double inValue1, double inValue2)
    {
        return inValue1 * inValue2;
    }

    @Override
    public String toString()
    {
        return OP_STRING;
    }
}
