package com.rentazo.fa.data;

/**
 * The country code of the parent's listing.
 */
public class CountryCodeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public CountryCodeAD()
    {
    }

    public CountryCodeAD(int inID)
    {
        super(inID);
    }

    public CountryCodeAD(SymbolData parent, int inID)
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
        String text = symbolData.getCountryCode();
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
