package com.rentazo.fa.data.ioi;

/**
 * The kinds of IOI by who sent them, as an IOI message's type (field 618) names them.
 */
public final class IOIConstants
{
	public static final String IOI_BROKER_TYPE_STRING = "Broker";
	public static final String IOI_INTERNAL_TYPE_STRING = "Internal";
	public static final String IOI_WEB_TYPE_STRING = "Web";
	public static final String IOI_TRADE_AD_TYPE_STRING = "TradeAd";
	public static final String IOI_ACTIONABLE_TYPE_STRING = "Actionable";

	private IOIConstants()
	{
	}
}
