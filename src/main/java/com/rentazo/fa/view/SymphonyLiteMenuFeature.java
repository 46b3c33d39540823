/*
 * Describes a launch-bar menu feature in the extra-features group whose names, tooltip, layout id,
 * image prefix, description and tags are all fixed strings. When asked for its frame, it builds a
 * new SymphonyLiteParentFrame.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.launchbar.MenuFeature;

public class SymphonyLiteMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID   = "Symphony" ;
    public static final String IMAGE_PREFIX= "symphony"    ;
    
    private static final String SHORT_NAME = "Symphony"; 
    public  static final String LONG_NAME  = "Symphony"; 
    private static final String TOOLTIP    = "Symphony";
       
    public void initFeature() {
        setType(MenuFeature.FeatureType.EXTRA_FEATURES);
        setID(146);
        init();
    }

	/**
	 * If building the frame throws, the stack trace is printed and null is returned, so callers
	 * must cope with a null frame.
	 */
	public MainFrame buildFrame() {
		MainFrame retval = null;
		try {
			retval = new SymphonyLiteParentFrame();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval ;
	}
    
    public String getShortName() {
        return SHORT_NAME;
    }
    
    public String getLongName() {
        return LONG_NAME;
    }
    
    public String getTooltip() {
        return TOOLTIP;
    }
    
    public String getLayoutID() {
        return LAYOUT_ID;
    }
    
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

	@Override
	public String getCompleteDescription() {
		return "Symphony.";
	}
	@Override
	public String getTags() {
		return "SYMPHONY, MESSAGING" ;
	}


}
