package com.rentazo.fa.data;

/**
 * A price, kept as a long scaled by the multiplier of the parent's server price base and shown
 * in its display price base. A zero price shows blank unless told otherwise; the tick direction
 * of the last change is kept for colouring.
 */
public class PriceAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    private volatile boolean isOnUpTick = true;
    private volatile boolean showZeroAsBlank = true;
    private volatile boolean priceError;

    public PriceAD()
    {
    }

    public PriceAD(int inID)
    {
        super(inID);
    }

    public PriceAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    protected int getServerPriceBase()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getServerPriceBase() : 0;
    }

    protected int getDisplayPriceBase()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getDisplayPriceBase() : 0;
    }

    @Override
    public double getDoubleValue()
    {
        return NumberFormatUtil.getDoubleValue(getLongValue(), getServerPriceBase(), getDisplayPriceBase());
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }

    /**
     * A rise sets the up tick and a fall clears it; an unchanged price keeps the direction.
     */
    @Override
    public void setValue(long inValue)
    {
        long current = value;
        if (inValue > current)
        {
            isOnUpTick = true;
        }
        else if (inValue < current)
        {
            isOnUpTick = false;
        }
        priceError = false;
        super.setValue(inValue);
    }

    /**
     * New information moves the price like any change; a refresh of known information replaces
     * the price but keeps the previous price and the tick direction.
     */
    public void setValue(long inValue, boolean inIsNewInfo)
    {
        if (inIsNewInfo)
        {
            setValue(inValue);
        }
        else
        {
            value = inValue;
            priceError = false;
            valueChanged(true);
        }
    }

    /**
     * Rescales the stored prices when the multiplier of the price base changes.
     */
    public void reCalculatePrices(long inOldMultiplier, long inNewMultiplier)
    {
        if (inOldMultiplier != 0 && inOldMultiplier != inNewMultiplier)
        {
            double factor = (double) inNewMultiplier / (double) inOldMultiplier;
            value = Math.round(value * factor);
            previousValue = Math.round(previousValue * factor);
            valueChanged(false);
        }
    }

    public boolean getIsOnUpTick()
    {
        return isOnUpTick;
    }

    public void setIsOnUpTick(boolean inIsOnUpTick)
    {
        isOnUpTick = inIsOnUpTick;
    }

    public boolean isShowZeroAsBlank()
    {
        return showZeroAsBlank;
    }

    public void setShowZeroAsBlank(boolean inShowZeroAsBlank)
    {
        showZeroAsBlank = inShowZeroAsBlank;
    }

    /**
     * Marks the price as not computable (a synthetic price whose inputs are missing); it shows
     * blank until a new price is set.
     */
    public void setError(boolean inIsError)
    {
        priceError = inIsError;
        valueChanged(false);
    }

    /**
     * A price of the parent that has a value, or null.
     */
    protected static PriceAD getPriceWithValue(SymbolData inSymbolData, int inAttributeID)
    {
        SymbolAttributeData sad = inSymbolData != null ? inSymbolData.getAttribute(inAttributeID) : null;
        if (sad instanceof PriceAD && ((PriceAD) sad).getLongValue() != 0)
        {
            return (PriceAD) sad;
        }
        return null;
    }

    /**
     * Keeps a price computed from other prices as the stored value, so the change shows in the
     * previous value, the tick and the update time; returns it.
     */
    protected long storeComputed(long inComputed)
    {
        if (inComputed != value)
        {
            setValue(inComputed);
        }
        return inComputed;
    }

    protected String formatPrice(long inPrice)
    {
        return NumberFormatUtil.toString(inPrice, getServerPriceBase(), getDisplayPriceBase());
    }

    @Override
    public String toString()
    {
        long longValue = getLongValue();
        if (priceError || (longValue == 0 && showZeroAsBlank))
        {
            return "";
        }
        return formatPrice(longValue);
    }
}
