package com.rentazo.fa.data;

/**
 * Today's volume as a fraction of the volume expected by now from the 60-day average volume
 * (attribute 12040).
 */
public class VolAvePer60AD extends VolAvePer20AD
{
    private static final long serialVersionUID = 1L;

    public VolAvePer60AD()
    {
    }

    @Override
    protected long getAverageVolume(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(12040);
        return (sad instanceof LongAD) ? ((LongAD) sad).getLongValue() : 0L;
    }
}
