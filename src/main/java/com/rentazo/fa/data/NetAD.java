package com.rentazo.fa.data;

/**
 * The net change of the parent: its last price less its previous close. A net change of 0
 * shows as such; without both prices the value a feed sent is shown, or nothing.
 */
public class NetAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    public NetAD()
    {
    }

    public NetAD(int inID)
    {
        super(inID);
    }

    public NetAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The price the change is of: the last trade.
     */
    protected int getPriceID()
    {
        return 116;
    }

    /**
     * The price the change is from: the previous close.
     */
    protected int getBaseID()
    {
        return 121;
    }

    private boolean isComputable()
    {
        return getPriceWithValue(getParent(), getPriceID()) != null && getPriceWithValue(getParent(), getBaseID()) != null;
    }

    @Override
    public long getLongValue()
    {
        PriceAD price = getPriceWithValue(getParent(), getPriceID());
        PriceAD base = getPriceWithValue(getParent(), getBaseID());
        if (price != null && base != null)
        {
            return storeComputed(price.getLongValue() - base.getLongValue());
        }
        return super.getLongValue();
    }

    @Override
    public boolean getHasValueReturned()
    {
        return isComputable() || super.getHasValueReturned();
    }

    @Override
    public String toString()
    {
        if (isComputable() || super.getHasValueReturned())
        {
            return formatPrice(getLongValue());
        }
        return "";
    }
}
