/*
 * Gives the short exchange name for the parent's exchange number. The name is looked up in
 * ExchangeCode on every getValue call and written to StringAD only when it differs from the stored
 * text. Without a parent, the stored text is returned. The value counts as returned once the
 * parent has its symbol info.
 */
package com.rentazo.fa.data;

import com.rentazo.util.ExchangeCode;

/**
 * The exchange code (short name) of the parent's exchange.
 */
public class ExchangeCodeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public ExchangeCodeAD()
    {
    }

    public ExchangeCodeAD(int inID)
    {
        super(inID);
    }

    public ExchangeCodeAD(SymbolData parent, int inID)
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
        String text = exchangeName(symbolData);
        if (text == null)
        {
            text = "";
        }
        // Writing only on a difference keeps repeated reads from storing the same text again.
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

    private static String exchangeName(SymbolData inSymbolData)
    {
        ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(inSymbolData.getExchangeInt());
        // An exchange number with no ExchangeCode entry gives an empty name, not null.
        return exchangeCode != null ? exchangeCode.getExchangeName() : "";
    }
}
