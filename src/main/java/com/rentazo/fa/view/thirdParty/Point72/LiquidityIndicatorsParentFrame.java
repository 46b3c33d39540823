/*
 * Frame that hosts the liquidity-indicators HTML view. The constructor runs the base initialize,
 * initView creates a LiquidityIndicatorsView bound to this frame and keeps it, and the getters
 * give a fixed title, layout key and cache subdirectory.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;

public class LiquidityIndicatorsParentFrame extends HtmlBaseFrame
{
	public static final String TITLE = "Liquidity Indicators";
	public static final String LAYOUT_ID = "LAAG";
	public static final String DATA_CACHE_SUBDIR = "LAAG";

	private LiquidityIndicatorsView liquidityView;

	public LiquidityIndicatorsParentFrame()
	{
		super.initialize();
	}

	@Override
	public String getTitle()
	{
		return TITLE;
	}

	@Override
	public String getLayoutID()
	{
		return LAYOUT_ID;
	}

	@Override
	public String getDataCacheSubdir()
	{
		return DATA_CACHE_SUBDIR;
	}

	@Override
	protected HtmlBaseView initView()
	{
		 liquidityView = new LiquidityIndicatorsView(this);
		return liquidityView;
	}

	/**
	 * Returns null until initView has run.
	 */
	public LiquidityIndicatorsView getLiquidityView()
	{
		return liquidityView;
	}
}
