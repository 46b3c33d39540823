/*
 * Defines an order-entry launch-bar entry with ID 23 that opens a BasketFrame, with "Basket
 * (Legacy)" as its long name, short name and tooltip.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.basket.BasketFrame;

public class BasketMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "OEBasket";
    public static final String IMAGE_PREFIX = "basket";
    private static final String LONG_NAME = "Basket (Legacy)";

    @Override
    public void initFeature() {
        setType(FeatureType.OE);
        setID(23);
        init();
        // Called after init(), so the disabled Citrix setting is applied once init() has finished;
        // no other feature in this set calls this setter.
        setIsEnabledInCitrix(false);
    }


    @Override
    public MainFrame buildFrame() {

        MainFrame retval = null;
        // A constructor failure is printed and swallowed, leaving a null result for the caller.
        try {
            retval = new BasketFrame();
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
        return "Basket trading window for staging and submitting multi-order lists";
    }

    @Override
    public String getTags() {
        return "BASKET, MULTI-ORDER, UPLOAD, STAGING";
    }

}
