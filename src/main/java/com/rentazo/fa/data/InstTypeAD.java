package com.rentazo.fa.data;

/**
 * The instrument type of the parent, by name.
 */
public class InstTypeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    /**
     * The instrument type field (3905).
     */
    public InstTypeAD()
    {
        super(3905);
    }

    public InstTypeAD(int inID)
    {
        super(inID);
    }

    public InstTypeAD(SymbolData parent, int inID)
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
        String text = instrumentType(symbolData);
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

    private static String instrumentType(SymbolData inSymbolData)
    {
        InstrumentTypeEnum type = inSymbolData.getTSymInfo() != null ? InstrumentTypeEnum.lookup(inSymbolData.getInstrumentType()) : null;
        return type != null ? type.getDisplayString() : "";
    }
}
