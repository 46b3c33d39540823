package com.rentazo.fa.data;

/**
 * The display price base of the parent: the decimals or the fraction its prices are shown in.
 */
public class PriceBaseAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public PriceBaseAD()
    {
    }

    public PriceBaseAD(int inID)
    {
        super(inID);
    }

    public PriceBaseAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * Computed from the parent on each read; the text is kept when it changes.
     */
    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        if (symbolData == null)
        {
            return super.getValue();
        }
        String text = priceBaseText(symbolData.getDisplayPriceBase());
        if (text == null)
        {
            text = "";
        }
        if (!text.equals(super.getValue()))
        {
            super.setValue(text);
        }
        return text;
    }

    @Override
    public boolean getHasValueReturned()
    {
        return getParent() != null && getParent().getTSymInfo() != null;
    }

    /**
     * "2 decimals" for a decimal base, "1/32" for a fractional one.
     */
    private static String priceBaseText(int inPriceBase)
    {
        if (NumberFormatUtil.isFractional(inPriceBase))
        {
            return "1/" + NumberFormatUtil.getPriceBaseDenominator(inPriceBase);
        }
        return NumberFormatUtil.getMaxNumFractionDigits(inPriceBase) + " decimals";
    }
}
