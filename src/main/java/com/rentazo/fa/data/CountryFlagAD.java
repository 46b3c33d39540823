package com.rentazo.fa.data;

import com.rentazo.fa.data.flags.FlagImageCache;

import java.awt.image.BufferedImage;

/**
 * The country of the parent's listing, shown as its flag.
 */
public class CountryFlagAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public CountryFlagAD()
    {
    }

    public CountryFlagAD(int inID)
    {
        super(inID);
    }

    public CountryFlagAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getCountryCode() : super.getValue();
    }

    /**
     * The flag of the country, or null when there is none.
     */
    public BufferedImage getFlagImage()
    {
        return FlagImageCache.instance().getImageFromSymbolData(getParent());
    }
}
