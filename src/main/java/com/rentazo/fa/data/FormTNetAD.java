package com.rentazo.fa.data;

/**
 * The net change of the parent with form-T (extended hours) trades: the last price including
 * them less the previous close.
 */
public class FormTNetAD extends NetAD
{
    private static final long serialVersionUID = 1L;

    public FormTNetAD()
    {
    }

    public FormTNetAD(int inID)
    {
        super(inID);
    }

    public FormTNetAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    protected int getPriceID()
    {
        return 202;
    }

    @Override
    protected int getBaseID()
    {
        return 121;
    }
}
