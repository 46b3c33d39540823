/*
 * Web view shown inside a LightweightNetworkManagerFrame: it takes its title from the frame, turns
 * off every optional feature, and loads the base class's default URL built from the application
 * name and URL parameter.
 */
package com.rentazo.fa.view.lightweightnetworkmanager;

import com.rentazo.fa.view.html.HtmlBaseView;

public class LightweightNetworkManagerView extends HtmlBaseView
{

	private static final long serialVersionUID = 1L;
	private String applicationName;
	private String applicationURLParameter;

	public LightweightNetworkManagerView(LightweightNetworkManagerFrame parent, String applicationName,
			String applicationURLParameter)
	{
		super(parent, parent.getTitle());

		this.applicationName = applicationName;
		this.applicationURLParameter = applicationURLParameter;

		HtmlBaseSupportedFeatures supported = new HtmlBaseSupportedFeatures();
		supported.setDisableAll();

		super.setSupportedFeatures(supported);

		// Called last, once both fields and the feature set are assigned.
		super.initialize();
	}

	@Override
	public String getViewURL()
	{
		return super.getDefaultViewURL(applicationName, applicationURLParameter);
	}

	@Override
	public void updateTokenInWebstore()
	{
		super.updateTokenInWebstore();
	}

}
