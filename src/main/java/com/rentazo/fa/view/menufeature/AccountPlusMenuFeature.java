/*
 * Defines an accounts-and-orders launch-bar entry with ID 45 that opens an OEAccountTabbedFrame;
 * the short and long names are both "Account+" while the tooltip is plain "Account".
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;

public class AccountPlusMenuFeature extends MenuFeature {

	/**
	 * Differs from AccountZMenuFeature's layout ID only by the trailing plus sign.
	 */
	public static final String LAYOUT_ID = "OEAccountF+";
	public static final String IMAGE_PREFIX = "accounts";
	private static final String LONG_NAME = "Account+";
	private static final String TOOLTIP = "Account";

	@Override
	public void initFeature() {
		setType(FeatureType.ACCOUNTS_AND_ORDERS);
		setID(45);
		init();
	}

	@Override
	public MainFrame buildFrame() {
		// Unlike most features here, construction is not wrapped in try/catch, so a constructor
		// exception reaches the caller instead of becoming null.
		return new OEAccountTabbedFrame();
	}

	@Override
	public String getLongName() {
		return LONG_NAME;
	}

	@Override
	public String getShortName() {
		return LONG_NAME;
	}

	@Override
	public String getTooltip() {
		return TOOLTIP;
	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	@Override
	public String getImagePrefix() {
		return IMAGE_PREFIX;
	}

	@Override
	public String getCompleteDescription() {
		return "View orders and positions in established formats including Order Log, Trade History, Average Prices, and Position views.";
	}

	@Override
	public String getTags() {
		return "ORDER LOG, POSITIONS, TRADE HISTORY ";
	}

}
