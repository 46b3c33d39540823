/*
 * Frame that hosts the portfolio HTML view: the constructor runs the base initialize, initView
 * creates a P72PortfolioHtmlView bound to this frame and stores it, and the getters return a fixed
 * title, layout key and cache subdirectory.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;

public class P72PortfolioHtmlFrame extends HtmlBaseFrame
{
	public static final String TITLE = "Portfolio";
	public static final String LAYOUT_ID = "P72Portfolio";
	public static final String DATA_CACHE_SUBDIR = "P72Portfolio";

	private P72PortfolioHtmlView view;

	public P72PortfolioHtmlFrame()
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
		view = new P72PortfolioHtmlView(this);
		return view;
	}
}
