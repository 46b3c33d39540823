package com.rentazo.fa.data;

/**
 * The exchange number of the parent.
 */
public class ExchangeNumberAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public ExchangeNumberAD()
    {
    }

    public ExchangeNumberAD(int inID)
    {
        super(inID);
    }

    public ExchangeNumberAD(SymbolData parent, int inID)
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
        String text = Integer.toString(symbolData.getExchangeInt());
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
}
