/*
 * Reads the three commission values from the message once, in the constructor, into final fields.
 * The getters and toString only return those stored values; none of them reads the message again.
 */
package com.rentazo.fa.data.oe;

/**
 * The user's default commission, as the connected message (6) gives it: cents per share (95),
 * flat fee (96) and discount (97).
 */
public class OECommission
{
    private final double centsPerShare;
    private final double flatFee;
    private final double discount;

    public OECommission(OEMessage message)
    {
        centsPerShare = doubleValue(message, OEMessageInfo.dOE_DEF_CENTS_PER_SHARE);
        flatFee = doubleValue(message, OEMessageInfo.dOE_DEF_FLAT_FEE);
        discount = doubleValue(message, OEMessageInfo.dOE_DEF_DISCOUNT);
    }

    private static double doubleValue(OEMessage message, int fieldID)
    {
        // A field that is missing or is not a double field gives 0.0 instead of failing, so a
        // message without field 97 yields a discount of 0.0.
        OEField field = message.findField(fieldID);
        return field instanceof OEFieldDouble ? ((OEFieldDouble) field).getDouble() : 0.0;
    }

    public double getCentsPerShare()
    {
        return centsPerShare;
    }

    public double getFlatFee()
    {
        return flatFee;
    }

    public double getDiscount()
    {
        return discount;
    }

    @Override
    public String toString()
    {
        return "cents per share=" + centsPerShare + ", flat fee=" + flatFee + ", discount=" + discount;
    }
}
