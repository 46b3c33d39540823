package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the left operand raised to the power of the right one.
 */
public class PowerOperator extends ArithmeticOperator
{
    public static final String OP_STRING = "POW";

    @Override
    public double calculate(double inValue1, double inValue2)
    {
        return Math.pow(inValue1, inValue2);
    }

    @Override
    public String toString()
    {
        return OP_STRING;
    }
}
