package com.rentazo.fa.data;

import com.rentazo.fa.data.flags.CompanyLogoImageCache;

import java.awt.image.BufferedImage;

/**
 * The company of the parent, shown as its logo.
 */
public class CompanyLogoAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public CompanyLogoAD()
    {
    }

    public CompanyLogoAD(int inID)
    {
        super(inID);
    }

    public CompanyLogoAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        return symbolData != null ? symbolData.getRentazoSymbol() : super.getValue();
    }

    /**
     * The logo of the company, or null when there is none.
     */
    public BufferedImage getCompanyLogo()
    {
        return CompanyLogoImageCache.instance().getImageFromSymbolData(getParent());
    }
}
