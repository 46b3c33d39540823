package com.rentazo.fa.data;

/**
 * The operator of a custom field built from two operand fields. This class evaluates the plain
 * infix operators "+", "-" and "/"; the subclasses evaluate multiplication and the functions MIN,
 * MAX, ABS, AVG and POW. The text of an operator (toString) is what custom field definitions
 * store, and create turns it back into the operator.
 */
public class ArithmeticOperator
{
    private static final String ADD_STRING = "+";
    private static final String SUBTRACT_STRING = "-";
    private static final String DIVIDE_STRING = "/";

    private final String opString;

    protected ArithmeticOperator()
    {
        this(ADD_STRING);
    }

    private ArithmeticOperator(String inOpString)
    {
        opString = inOpString;
    }

    /**
     * The operator for the stored text, or null when the text names no operator.
     */
    public static ArithmeticOperator create(String inOpString)
    {
        if (inOpString == null)
        {
            return null;
        }
        String op = inOpString.trim();
        switch (op.toUpperCase())
        {
            case ADD_STRING:
            case SUBTRACT_STRING:
            case DIVIDE_STRING:
                return new ArithmeticOperator(op);
            case MultiplyOperator.OP_STRING:
            case "*":
                return new MultiplyOperator();
            case MinOperator.OP_STRING:
                return new MinOperator();
            case MaxOperator.OP_STRING:
                return new MaxOperator();
            case AbsoluteOperator.OP_STRING:
                return new AbsoluteOperator();
            case AverageOperator.OP_STRING:
                return new AverageOperator();
            case PowerOperator.OP_STRING:
                return new PowerOperator();
            default:
                return null;
        }
    }

    /**
     * Applies the operator to the left and right operand values. Division by zero gives an
     * infinite or NaN result, which the field shows as such.
     */
    public double calculate(double inValue1, double inValue2)
    {
        switch (opString)
        {
            case SUBTRACT_STRING:
                return inValue1 - inValue2;
            case DIVIDE_STRING:
                return inValue1 / inValue2;
            default:
                return inValue1 + inValue2;
        }
    }

    @Override
    public String toString()
    {
        return opString;
    }
}
