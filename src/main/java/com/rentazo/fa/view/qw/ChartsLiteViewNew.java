/*
 * Browser-backed chart view that initializes with the application browser config and builds its
 * page URL from its title through the base default URL. It keeps the base toolbar, reports service
 * type 4310, and does nothing when the frame finishes loading.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;

/**
 * The view which shows the chart.
 */
public class ChartsLiteViewNew extends HtmlBaseView {
	private static final long serialVersionUID = 1L;

	public ChartsLiteViewNew(ChartsLiteParentFrameNew parent) {
		super(parent);
		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getRentazoAppInstance();
		super.initialize(bconfig);
	}

	@Override
	public String getViewURL() {
		return super.getDefaultViewURL(getTitle());
	}

	@Override
	protected void initToolBar() {
		super.initToolBar();
	}

	@Override
	public int getSystemMessageServiceType() {
		return 4310;
	}

	@Override
	protected void onFinishLoadingFrame() {
		// no action needed here
	}

}
