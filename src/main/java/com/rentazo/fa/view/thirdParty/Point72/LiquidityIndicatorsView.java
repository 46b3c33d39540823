/*
 * Embedded browser view for the liquidity indicators page. The constructor attaches it to its
 * parent frame and turns on shutdown-blocking notification and user-key support. It then
 * initializes the base view with the customer-integration browser config, and the overrides supply
 * the fixed page address, host list and system message service type.
 */
package com.rentazo.fa.view.thirdParty.Point72;

import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.html.HtmlBrowserManagerConfig;
import com.rentazo.fa.view.html.HtmlExternalAppView;

public class LiquidityIndicatorsView extends HtmlBaseView implements HtmlExternalAppView
{
	private static final long serialVersionUID = 1L;

	private String DEFAULT_URL = " http://apphost.example:8765/";  

	private LiquidityIndicatorsParentFrame myParent;

	public LiquidityIndicatorsView(LiquidityIndicatorsParentFrame parent)
	{
		super( parent );
		this.myParent = parent;

		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
		supported.setEnableNotifyShutdownBlocking( true );
		supported.setEnableUserKey(true);
		super.setSupportedFeatures(supported);

		HtmlBrowserManagerConfig bconfig = HtmlBrowserManagerConfig.getCustomerIntegrationInstance();

		super.initialize( bconfig );
	}

	@Override
	public String getViewURL()
	{
		return DEFAULT_URL;
	}

	@Override
	protected void initToolBar()
	{
		// Adds nothing of its own, so the base toolbar is used unchanged.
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
		return new String[]{ ".vendor.example", "localhost", "apphost.example"};
	}
}
