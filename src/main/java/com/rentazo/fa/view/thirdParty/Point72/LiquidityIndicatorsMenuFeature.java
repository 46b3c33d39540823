/*
 * Registers a launch-bar menu entry of market type under ID 9909 whose buildFrame opens a
 * LiquidityIndicatorsParentFrame. The other getters hand back fixed strings for the names,
 * tooltip, layout key, image prefix, description and search tags.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class LiquidityIndicatorsMenuFeature extends MenuFeature
{
	public static final String LAYOUT_ID = "LAAG";
	public static final String IMAGE_PREFIX 		= "thirdParty/LAAG";
	private static final String SHORT_NAME 			= "L-Indicators";
	public static final String LONG_NAME 			= "Liquidity Indicators";
	private static final String TOOLTIP  			= "Liquidity Indicators";

	@Override
	public void initFeature()
	{
		setType(FeatureType.MKT);
		setID(9909);
		init();
	}

	@Override
	public MainFrame buildFrame()
	{
		MainFrame retval = null;
		try
		{
			// If construction throws, the stack trace is printed and the caller gets null instead
			// of a frame.
			retval = new LiquidityIndicatorsParentFrame();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		return retval;
	}

	@Override
	public String getShortName()
	{
		return SHORT_NAME;
	}

	@Override
	public String getLongName()
	{
		return LONG_NAME;
	}

	@Override
	public String getTooltip()
	{
		return TOOLTIP;
	}

	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	@Override
	public String getImagePrefix()
	{
		return IMAGE_PREFIX;
	}

	@Override
	public String getCompleteDescription()
	{
		return "Liquidity Indicators";
	}

	@Override
	public String getTags()
	{
		return "LIQUIDITY, INDICATORS";
	}
}
