package com.rentazo.fa.data;

/**
 * A constant number used as an operand of a custom field in place of a field; it is saved under
 * the constant name with its value.
 */
public class ConstantField extends CustomFieldID
{
    private static final long serialVersionUID = 1L;

    private static final String CONSTANT_NAME = "Constant";

    private double constantValue;

    public ConstantField()
    {
        super(null, FieldIDList.getUniqueID(FieldIDList.CUSTOM_FIELD_TYPE), CONSTANT_NAME, (Class<?>) null);
    }

    /**
     * The name constant operands are saved and listed under.
     */
    public static String getConstantName()
    {
        return CONSTANT_NAME;
    }

    public double getConstantValue()
    {
        return constantValue;
    }

    public void setConstantValue(double inConstantValue)
    {
        constantValue = inConstantValue;
    }
}
