/*
 * Defines the price alert launcher entry, a SPECIAL feature with ID -6. Its names, tooltip and
 * layout ID are all PriceAlert, and its icon comes from the price_alert prefix. buildFrame returns
 * null, so it opens no window.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.MainFrame;

public class PriceAlertFeature extends MenuFeature {

	public static final String STRING_ID = "PriceAlert";
	public static final String IMAGE_PREFIX = "price_alert";
	
	/**
	 * init must come after setType and setID, because the base constructor validates as soon as
	 * this returns and init supplies the action command.
	 */
	@Override
	public void initFeature() {
		setType(FeatureType.SPECIAL);
		setID(-6);		
		init();
	}	

	@Override
	public MainFrame buildFrame() {
		return null;
	}
	
	@Override
	public String getShortName() {
		return STRING_ID;
	}

	@Override
	public String getLongName() {
		return STRING_ID;
	}

	@Override
	public String getTooltip() {
		return STRING_ID;
	}

	@Override
	public String getLayoutID() {
		return STRING_ID;
	}

	@Override
	public String getImagePrefix() {
		return IMAGE_PREFIX;
	}
	
	@Override
	public String getCompleteDescription(){
		return "";
	}
	
	@Override
	public String getTags(){
		return "PRICE, ALERT, NOTIFICATION";
	}
}
