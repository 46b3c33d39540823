/*
 * Holds a side filter as a bit mask of BUY, SELL and SELL_SHORT together with a display label, and
 * tests trade type codes against that mask. Both fields start at all sides, with the labels read
 * from a language resource bundle when the class initializes. setSide does not update the label,
 * so callers set both. The root container is only stored and returned, and the variable evaluator
 * is ignored.
 */
package com.rentazo.fa.data.algoGenetics;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.resources.ResourceHandler;

public class SideData implements AGDataContent
{
	protected static ResourceHandler theStringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);

	public static final String ALLSIDES_LABEL	= theStringBundle.getString("SIDED_AllSidesLabel");
	public static final String BUYCOVER_LABEL	= theStringBundle.getString("SIDED_BuyCoverLabel");
	public static final String SELLSHORT_LABEL	= theStringBundle.getString("SIDED_SellShortLabel");
	public static final String SELL_LABEL		= theStringBundle.getString("SIDED_SellLabel");
	public static final String SHORT_LABEL		= theStringBundle.getString("SIDED_ShortLabel");
	
    public static final int BUY		= 1;
    public static final int SELL	= 4;
    public static final int SELL_SHORT = 8;
    /**
     * Bits 1, 4 and 8 combine to 13, so the three sides never overlap in the mask.
     */
    public static final int ALL		= BUY | SELL | SELL_SHORT;

    private int side = ALL;
    private String sideText = ALLSIDES_LABEL;

    public int getSide()
	{
		return side;
	}
    public void setSide(int side)
	{
		this.side = side;
	}

	public String toString()
    {
        return sideText + ":\r\n";
    }

    public String getSideText()
    {
        return sideText;
    }

    public void setSideText(String sideText)
    {
        this.sideText = sideText;
    }

    public boolean isTradeTypeInSide(int tradeType)
    {
        boolean result = false;
        // Only an exact match with ALL (13) accepts every code, including codes the switch does
        // not list; any other mask sends unlisted codes to false.
        if (side == ALL)
            result = true;
        else
        {
            // Trade type codes are not mask bits: code 4 maps to BUY (bit 1), not SELL (bit 4).
            // For example, with side = SELL (4), tradeType 4 gives false and tradeType 2 gives
            // true.
            switch(tradeType)
            {
            case 1: // buy
            case 4: // buy to cover
            case 99: // buy to open

                if ((side & BUY) == BUY)
                    result = true;
                break;

            case 2: // sell
                if ((side & SELL) == SELL)
                    result = true;
                break;

            case 3: // sell short
            case 6: // sell short exempt

                if ((side & SELL_SHORT) == SELL_SHORT)
                    result = true;
                break;
            }
        }

        return result;
    }

	@Override
	public void setVariableEvaluator( IVariableEvaluator resolver )
	{
	}

	private AGDataContainer rootContainer;

	@Override
	public AGDataContainer getRootContainer()
	{
		return rootContainer;
	}
	@Override
	public void setRootContainer( AGDataContainer rootContainer )
	{
		this.rootContainer = rootContainer;
	}
}
