/*
 * Defines a market-data launch-bar entry with ID 3 that opens a ComboFrame, using "Combo" as long
 * name, short name and tooltip; the description and tags mark it as deprecated.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class ComboMenuFeature extends MenuFeature {

	public static final String LAYOUT_ID = "COMBO";
	public static final String IMAGE_PREFIX = "combo"; 
	private static final String LONG_NAME = "Combo";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(3);
        init();
    }

    /**
     * Built without a try/catch, so any constructor exception propagates to the caller.
     */
    @Override
    public MainFrame buildFrame() {
        return new ComboFrame();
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
        return "Deprecated.";
    }

    @Override
    public String getTags() {
        return "COMBO, DEPRECATED";
    }

}
