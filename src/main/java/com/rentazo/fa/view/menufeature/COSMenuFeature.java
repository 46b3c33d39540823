/*
 * Defines an order-entry launch-bar entry with ID 37 that opens a COSFrame, using the short name
 * "COS", the long name "Contingent Orders" and a longer tooltip.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.cos.COSFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class COSMenuFeature extends MenuFeature {
	
	public static final String LAYOUT_ID = "COSF";
	public static final String IMAGE_PREFIX = "contingency";
	private static final String SHORT_NAME = "COS";
	private static final String LONG_NAME = "Contingent Orders";
	private static final String TOOLTIP = "Contingent Orders Strategies";

    @Override
    public void initFeature() {
        setType(FeatureType.OE);
        setID(37);
        init();
    }

	/**
	 * Constructor exceptions are caught and printed, so this can hand a null frame back to its
	 * caller.
	 */
	@Override
	public MainFrame buildFrame() {
        MainFrame retval = null;
        try {
            retval = new COSFrame();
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
        return "Contingent Order Strategies";
    }

    @Override
    public String getTags() {
        return "CONTINGENT, ORDERS, STRATEGIES";
    }


}
