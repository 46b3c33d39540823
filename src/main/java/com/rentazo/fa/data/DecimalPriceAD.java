package com.rentazo.fa.data;

/**
 * A price always shown in decimals, whatever the price format of the system or the symbol.
 */
public class DecimalPriceAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    public DecimalPriceAD()
    {
    }

    public DecimalPriceAD(int inID)
    {
        super(inID);
    }

    public DecimalPriceAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    protected String formatPrice(long inPrice)
    {
        double price = NumberFormatUtil.getDoubleValue(inPrice, getServerPriceBase(), getDisplayPriceBase());
        return NumberFormatUtil.roundDoubleTo(price, NumberFormatUtil.getMaxNumFractionDigits(getDisplayPriceBase()));
    }
}
