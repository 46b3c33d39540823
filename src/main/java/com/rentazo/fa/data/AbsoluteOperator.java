package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the absolute difference of its operands; with one
 * operand (the other being 0) that is its absolute value.
 */
public class AbsoluteOperator extends ArithmeticOperator
{
    public static final String OP_STRING = "ABS";

    @Override
    public double calculate(double inValue1, double inValue2)
    {
        return Math.abs(inValue1 - inValue2);
    }

    @Override
    public String toString()
    {
        return OP_STRING;
    }
}
