package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TickIncrementAD;

/**
 * Prices and values the P&L views compute positions with.
 */
public final class PLUtil
{
    private PLUtil()
    {
    }

    /**
     * The money one tick of the symbol is worth: its tick value (1804), or else the value of one
     * point times the tick increment. A symbol that defines neither counts one tick as 1, as a
     * price move of one tick counts for stocks.
     */
    public static double getTickValue(SymbolData symbolData)
    {
        double tickValue = SymbolDataUtil.getTickValue(symbolData);
        if (tickValue > 0 || symbolData == null)
        {
            return tickValue > 0 ? tickValue : 1.0;
        }
        SymbolAttributeData tickIncrement = symbolData.getAttribute(3888);
        if (tickIncrement instanceof TickIncrementAD)
        {
            tickValue = SymbolDataUtil.getValOnePoint(symbolData) * ((TickIncrementAD) tickIncrement).getDoubleValue();
        }
        return tickValue > 0 ? tickValue : 1.0;
    }

    /**
     * @param fieldID the price attribute, such as the close (121) or the bid (34)
     * @return the attribute's value, or 0 when the symbol lacks it or it is not a number
     */
    public static double getMktPrice(SymbolData symbolData, int fieldID)
    {
        if (symbolData == null)
        {
            return 0;
        }
        SymbolAttributeData attribute = symbolData.getAttribute(fieldID);
        if (attribute instanceof NumberAD)
        {
            return ((NumberAD) attribute).getDoubleValue();
        }
        return 0;
    }
}
