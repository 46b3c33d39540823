/*
 * Embedded browser view for the portfolio page, set up like the liquidity view but with a wider
 * feature set. Besides shutdown-blocking notification and user keys, it turns on account cycling,
 * send-destination recommendation and order-update actions before initializing with the
 * customer-integration browser config.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlExternalAppView;

public class P72PortfolioHtmlView extends HtmlBaseView implements HtmlExternalAppView
{
	private static final long serialVersionUID = 1L;

	private String DEFAULT_URL = "http://apphost.example:9590/";

	private P72PortfolioHtmlFrame myParent;

	public P72PortfolioHtmlView(P72PortfolioHtmlFrame parent)
	{
		super( parent );
		this.myParent = parent;

		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
		supported.setEnableCycleAccount( true );
		supported.setEnableSendDestRecommendP72( true );
		supported.setEnableNotifyShutdownBlocking( true );
		supported.setEnableUserKey( true );
		supported.setEnableOrderUpdateActions( true );
		super.setSupportedFeatures( supported );

		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getCustomerIntegrationInstance();
		super.initialize( bconfig );
	}

	@Override
	public String getViewURL()
	{
		// Returns the fixed page address held in DEFAULT_URL, an instance field that this class
		// never reassigns.
		return DEFAULT_URL;
	}


	@Override
	protected void initToolBar()
	{
		super.initToolBar();
	}

	@Override
	public int getSystemMessageServiceType()
	{
		return 4310;
	}

	@Override
	public String[] getTrustedLocations()
	{
		return new String[]{ "vendor.example", "localhost", "apphost.example"};
	}
}
