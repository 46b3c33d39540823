package com.rentazo.fa.data;

/**
 * An operator which, when evaluated, returns the smaller of its two operands.
 *
 */
public class MinOperator extends ArithmeticOperator
{
	public static final String OP_STRING = "MIN";

	/**
	 * @see ArithmeticOperator#calculate
	 */
	@Override
	public double calculate(double inValue1, double inValue2)
	{
		// Math.min returns NaN if either operand is NaN, and ranks -0.0 below 0.0.
		return Math.min(inValue1, inValue2);
	}

	/**
	 * toString() override.
	 *
	 * @return "MIN"
	 */
	@Override
	public String toString()
	{
		return OP_STRING;
	}
}
