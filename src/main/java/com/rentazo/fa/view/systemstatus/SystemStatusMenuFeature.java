/*
 * Launch-bar entry for the status window: a SPECIAL feature with ID -2 that builds no frame
 * (buildFrame returns null), reports doNotClose as true, and uses one string for its short name,
 * long name and tooltip.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class SystemStatusMenuFeature extends MenuFeature {

	/**
	 * Same value as SystemStatusFrame.LAYOUT_ID, so both refer to one layout.
	 */
	public static final String LAYOUT_ID = "SystemStatusF";
	public static final String STRING_ID = "SystemStatusF";

	@Override
	public void initFeature() {
		setType(MenuFeature.FeatureType.SPECIAL);
		setID(-2);
		init();
	}

	@Override
	public MainFrame buildFrame() {
		return null;
	}

	@Override
	public boolean doNotClose() {
		return true;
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
		return LAYOUT_ID;
	}

	@Override
	public String getImagePrefix() {
		return null;
	}

	@Override
	public String getCompleteDescription() {
		return "System Status.";
	}

	@Override
	public String getTags() {
		return "SYSTEM, STATUS, MONITOR";
	}

}
