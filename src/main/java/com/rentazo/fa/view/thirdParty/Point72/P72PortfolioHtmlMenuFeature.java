/*
 * Launch-bar menu entry in the extra-features group under ID 9910 whose buildFrame opens a
 * P72PortfolioHtmlFrame. The remaining getters return fixed strings for names, tooltip, layout
 * key, image prefix and tags.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class P72PortfolioHtmlMenuFeature extends MenuFeature
{
	public static final String LAYOUT_ID = "P72Portfolio";
	public static final String IMAGE_PREFIX = "thirdParty/p72portfolio";
	public static final String SHORT_NAME = "Portfolio";
	public static final String LONG_NAME = "Portfolio";
	public static final String TOOLTIP = "Portfolio";

	@Override
	public void initFeature()
	{
		setType(FeatureType.EXTRA_FEATURES);
		setID(9910);
		init();
	}

	@Override
	public MainFrame buildFrame()
	{
		MainFrame retval = null;
		try
		{
			retval = new P72PortfolioHtmlFrame();
		}
		catch (Exception ex)
		{
			// A failed construction is only printed, and the caller receives null.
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
		// The complete description is empty, unlike the other text getters.
		return "";
	}

	@Override
	public String getTags()
	{
		return "PORTFOLIO, ACME";
	}
}
