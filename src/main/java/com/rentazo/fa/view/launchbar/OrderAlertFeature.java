/*
 * Defines the order alert launcher entry, a SPECIAL feature with ID -5. Its names, tooltip and
 * layout ID are all OrderAlert, and its icon comes from the order_alert prefix. buildFrame returns
 * null, so it opens no window.
 */
package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.view.MainFrame;

public class OrderAlertFeature extends MenuFeature {

	public static final String STRING_ID = "OrderAlert";
	public static final String IMAGE_PREFIX = "order_alert";
	
	/**
	 * init must come after setType and setID, because the base constructor validates as soon as
	 * this returns and init supplies the action command.
	 */
	@Override
	public void initFeature() {
		setType(FeatureType.SPECIAL);
		setID(-5);		
		init();
	}	

	@Override
	public MainFrame buildFrame() {
		return null;
	}
	
	@Override
	public String getLongName() {
		return STRING_ID;
	}

	@Override
	public String getShortName() {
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
		return "ORDER, ALERT, NOTIFICATION";
	}
}
