package com.rentazo.fa.data;

/**
 * The market center of the parent's last trade or quote, shown by the name the server maps it
 * to, else by its letter.
 */
public class MarketCenterAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public MarketCenterAD()
    {
    }

    public MarketCenterAD(int inID)
    {
        super(inID);
    }

    public MarketCenterAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The text of a center of the parent's exchange; "" for no center.
     */
    protected String getCenterString(int inCenter)
    {
        if (inCenter <= ' ')
        {
            return "";
        }
        SymbolData symbolData = getParent();
        String displayName = symbolData != null ? CenterCode.getDisplayName(symbolData.getExchangeInt(), inCenter) : null;
        return (displayName != null && !displayName.isEmpty()) ? displayName : String.valueOf((char) inCenter);
    }

    /**
     * Shows the center the parent gives; a feed that sends the center as text keeps it while the
     * parent has none.
     */
    protected Object getValue(int inCenter)
    {
        String centerString = getCenterString(inCenter);
        if (centerString.isEmpty())
        {
            return super.getValue();
        }
        if (!centerString.equals(super.getValue()))
        {
            super.setValue(centerString);
        }
        return centerString;
    }
}
