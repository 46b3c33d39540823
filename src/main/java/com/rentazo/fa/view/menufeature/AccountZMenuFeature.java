/*
 * Defines an order-entry launch-bar entry with ID 9 that opens an OEAccountTabbedFrameZ, using
 * "Account" as long name, short name and tooltip; its description and tags mark it as deprecated.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEAccountTabbedFrameZ;

public class AccountZMenuFeature extends MenuFeature {

	/**
	 * Same as AccountPlusMenuFeature's layout ID without the trailing plus.
	 */
	public static final String LAYOUT_ID = "OEAccountF";
	public static final String IMAGE_PREFIX = "accounts";
	private static final String LONG_NAME = "Account";

	@Override
	public void initFeature() {
		setType(FeatureType.OE);
		setID(9);
		init();
	}

	@Override
	public MainFrame buildFrame() {

		MainFrame retval = null;
		// A failure while building the frame is printed and this returns null.
		try {
			retval = new OEAccountTabbedFrameZ();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval;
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
        return LONG_NAME;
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
        return "This feature has been deprecated.";
    }

	@Override
	public String getTags() {
		return "ACCOUNT, DEPRECATED";
	}

}
