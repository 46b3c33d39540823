/*
 * Registers the user-defined exchange strategies feature in the OE category with ID 144 and builds
 * a UserSpreadFrame on request. After init it turns the feature off for Citrix, and its getters
 * return fixed display strings and tags.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;

public class UserDefinedSpreadsMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID = "UserSpreadF";
    public static final String IMAGE_PREFIX = "useroptionstrategies";

    private static final String NAME = "UsrStrategies";
    private static final String LONG_NAME = "User Defined Exchange Strategies";
    private static final String TOOLTIP = "Create and manage user defined exchange traded strategies";

    @Override
    public void initFeature() {
        setType(FeatureType.OE);
        setID(144);
        init();
        // This runs after init, so the Citrix flag is set on top of whatever init configures.
        setIsEnabledInCitrix(false);
    }

    @Override
    public MainFrame buildFrame() {
        // Stays null if UserSpreadFrame construction throws; the exception is only printed.
        MainFrame retval = null;
        try {
            retval = new UserSpreadFrame();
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
        // NAME acts as the short name for this feature.
        return NAME;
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
        return "Custom multi-leg spread option and volatility variant creator for exchange-listed products on global futures exchanges.";
    }

    @Override
    public String getTags() {
        return "UDS, CUSTOM SPREADS, MULTI-LEG";
    }
}
