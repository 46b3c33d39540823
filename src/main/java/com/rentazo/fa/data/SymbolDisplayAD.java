package com.rentazo.fa.data;

/**
 * The symbol of the parent as it is displayed.
 */
public class SymbolDisplayAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public SymbolDisplayAD()
    {
    }

    public SymbolDisplayAD(int inID)
    {
        super(inID);
    }

    public SymbolDisplayAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * Computed from the parent on each read; the text is kept when it changes.
     */
    @Override
    public String getValue()
    {
        SymbolData symbolData = getParent();
        if (symbolData == null)
        {
            return value;
        }
        String text = symbolData.getDisplaySymbolString();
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
