/*
 * Defines an order-entry launch-bar entry with ID 89 whose frame is a BracketedOrder; "Bracketed"
 * serves as both long and short name.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.bracket.BracketedOrder;

public class BracketedOrderMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "BOF";
    public static final String IMAGE_PREFIX = "bracket";
    private static final String LONG_NAME = "Bracketed";
    /**
     * The tooltip is the only text naming the OCO nature of these orders.
     */
    private static final String TOOLTIP = "OCO Bracketed Orders";

    @Override
    public void initFeature() {
        setType(FeatureType.OE);
        setID(89);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        MainFrame retval = null;
        // A failure while constructing the frame is printed, and null is returned instead of a
        // frame.
        try {
            retval = new BracketedOrder();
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
        return "";
    }

    @Override
    public String getTags() {
        return "BRACKET, ORDER, STOP LOSS, PROFIT TARGET";
    }

}
