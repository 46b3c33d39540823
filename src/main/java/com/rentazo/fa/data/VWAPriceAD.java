package com.rentazo.fa.data;

/**
 * The volume-weighted average price of the parent: the day's dollar flow (attribute 190) over
 * the volume that made it (attribute 191). A feed may send the price itself instead.
 */
public class VWAPriceAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    public VWAPriceAD()
    {
    }

    public VWAPriceAD(int inID)
    {
        super(inID);
    }

    public VWAPriceAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public long getLongValue()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData dollarFlow = symbolData != null ? symbolData.getAttribute(190) : null;
        SymbolAttributeData volume = symbolData != null ? symbolData.getAttribute(191) : null;
        if (dollarFlow instanceof NumberAD && volume instanceof NumberAD && ((NumberAD) volume).getDoubleValue() > 0)
        {
            double vwap = ((NumberAD) dollarFlow).getDoubleValue() / ((NumberAD) volume).getDoubleValue();
            return storeComputed(NumberFormatUtil.getLongValue(vwap, getServerPriceBase()));
        }
        return super.getLongValue();
    }
}
