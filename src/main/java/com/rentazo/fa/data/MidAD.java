/*
 * Averages two price attributes of the parent, chosen by the overridable IDs (35 and 34 here;
 * MeanAD picks 104 and 108), storing the result; until both are found, the stored value stands.
 */
package com.rentazo.fa.data;

/**
 * The mid price of the parent: halfway between its bid and its ask, shown once both have a
 * value.
 */
public class MidAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    public MidAD()
    {
    }

    public MidAD(int inID)
    {
        super(inID);
    }

    public MidAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    protected int getFirstID()
    {
        return 35;
    }

    protected int getSecondID()
    {
        return 34;
    }

    @Override
    public long getLongValue()
    {
        PriceAD first = getPriceWithValue(getParent(), getFirstID());
        PriceAD second = getPriceWithValue(getParent(), getSecondID());
        if (first != null && second != null)
        {
            // Rounds half up, e.g. 10001 and 10004 give 20005 / 2.0 = 10002.5, stored as 10003.
            return storeComputed(Math.round((first.getLongValue() + second.getLongValue()) / 2.0));
        }
        return super.getLongValue();
    }

    @Override
    public boolean getHasValueReturned()
    {
        // Also true when either price is missing but a value was stored earlier.
        return (getPriceWithValue(getParent(), getFirstID()) != null && getPriceWithValue(getParent(), getSecondID()) != null)
            || super.getHasValueReturned();
    }
}
