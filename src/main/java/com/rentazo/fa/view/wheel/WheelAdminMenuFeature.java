/*
 * Registers the Wheel Manager as a launchable menu feature, supplying its layout ID, image prefix,
 * display names, tooltip, description, search tags and the factory for its frame.
 */
package com.rentazo.fa.view.wheel;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class WheelAdminMenuFeature extends MenuFeature {

	public static final String LAYOUT_ID = "Wheel";

	public static final String IMAGE_PREFIX = "wheel";

	public static final String SHORT_NAME = "Wheel";

	public static final String LONG_NAME = "Rentazo Wheel";

	public static final String TOOLTIP = "Rentazo Wheel Manager";

	@Override
	public void initFeature() {
		setType(FeatureType.OE);
		setID(9911);

		// init runs after the type and ID are set.
		init();
	}

	@Override
	public MainFrame buildFrame() {
		// Stays null if the frame constructor throws; the stack trace is printed and the null is
		// returned.
		MainFrame retval = null;
		try {
			retval = new WheelAdminHtmlFrame();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public String getLongName() {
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
		return "Wheel Manager";
	}

	/*
	 * Various tags or keywords that this feature relates to, used to tune
	 * search results or for other bookkeeping purposes.
	 */
	@Override
	public String getTags() {
		return "WHEEL, MANAGER, ADMIN";
	}

}
