package com.rentazo.fa.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The legs of a futures spread with their ratios, as the refresh gives them leg by leg; shown as
 * its description, e.g. "+1 ESH5 -1 ESM5".
 */
public class FutureSpreadRatioAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<DecimalFormat> RATIO_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#.####"));

    private final Map<Integer, FutureSpreadRatioInfo> legs = new TreeMap<>();

    public FutureSpreadRatioAD()
    {
    }

    public FutureSpreadRatioAD(int inID)
    {
        super(inID);
    }

    public FutureSpreadRatioAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * Adds or replaces a leg.
     *
     * @param inIsSell non-zero when the leg is sold
     * @param inRatioQuantity the ratio as text
     * @throws NumberFormatException when the ratio is no number
     */
    public void addRatioInfo(int inLegIndex, byte inIsSell, String inRatioQuantity, String inSymbol)
    {
        double ratio = Double.parseDouble(inRatioQuantity.trim());
        synchronized (legs)
        {
            legs.put(inLegIndex, new FutureSpreadRatioInfo(inSymbol, inIsSell != 0, ratio));
        }
        setValue(getDescription());
    }

    public int getLegCount()
    {
        synchronized (legs)
        {
            return legs.size();
        }
    }

    /**
     * The leg at the position (in leg order), or null.
     */
    public FutureSpreadRatioInfo getValue(int inIndex)
    {
        List<FutureSpreadRatioInfo> ordered;
        synchronized (legs)
        {
            ordered = new ArrayList<>(legs.values());
        }
        return (inIndex >= 0 && inIndex < ordered.size()) ? ordered.get(inIndex) : null;
    }

    public FutureSpreadRatioInfo getLeg(int inIndex)
    {
        return getValue(inIndex);
    }

    /**
     * The leg of the symbol, or null.
     */
    public FutureSpreadRatioInfo getLeg(String inSymbol)
    {
        synchronized (legs)
        {
            for (FutureSpreadRatioInfo leg : legs.values())
            {
                if (leg.getSymbol() != null && leg.getSymbol().equalsIgnoreCase(inSymbol))
                {
                    return leg;
                }
            }
        }
        return null;
    }

    public String getDescription()
    {
        StringBuilder description = new StringBuilder();
        synchronized (legs)
        {
            for (FutureSpreadRatioInfo leg : legs.values())
            {
                if (description.length() > 0)
                {
                    description.append(' ');
                }
                description.append(leg.isSell() ? '-' : '+').append(RATIO_FORMAT.get().format(leg.getQuantityRatio()))
                    .append(' ').append(leg.getSymbol());
            }
        }
        return description.toString();
    }
}
