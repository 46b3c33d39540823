/*
 * Defines an analytics-type launch-bar entry with ID 52 that opens an AGFrame, and supplies its
 * names, tooltip, layout ID, image prefix, description and tags; the description and tags mark it
 * as deprecated.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.algoGenetics.AGFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class AGMenuFeature extends MenuFeature {
	
	public static final String LAYOUT_ID = "AGF";
	public static final String IMAGE_PREFIX = "algogenetics";
	private static final String SHORT_NAME = "AlgoGen";
	private static final String LONG_NAME = "AlgoGenetics";
	private static final String TOOLTIP = "AlgoGenetics Strategies";

    @Override
    public void initFeature() {
        setType(FeatureType.ANALYTICS);
        setID(52);
        // init() runs only after the type and ID have been assigned.
        init();
    }

	@Override
	public MainFrame buildFrame() {
        MainFrame retval = null;
        // An exception from the frame constructor is printed and swallowed, so this can return
        // null and callers must allow for a null frame.
        try {
            retval = new AGFrame();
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
        return SHORT_NAME;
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
        return "This feature has been deprecated.";
    }

    @Override
    public String getTags() {
        return "ANALYTICS, DEPRECATED";
    }

}
