/*
 * Registers the Trade Manager launch-bar feature in the accounts-and-orders category with ID 53.
 * It returns fixed display strings and tags and builds a TradeManagerMainFrame when asked.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;

public class TradeManagerMenuFeature extends MenuFeature {
    public static final String LAYOUT_ID = "dashtu";
    public static final String IMAGE_PREFIX = "blotter";

    private static final String SHORT_NAME = "TradeMgr";
    private static final String LONG_NAME = "Trade Manager";
    private static final String TOOLTIP = "Manage Trades and Targets";

    @Override
    public void initFeature() {
        setType(FeatureType.ACCOUNTS_AND_ORDERS);
        setID(53);
        // init is called only after the type and ID are assigned.
        init();
    }

    @Override
    public MainFrame buildFrame() {
        // Nothing is caught here, unlike the other features in this document, so an exception from
        // the frame constructor propagates to whoever requested the frame.
        return new TradeManagerMainFrame();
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
        return "Unified view of orders, targets, portfolios, current positions, transaction cost analysis";
    }

    @Override
    public String getTags() {
        return "BLOTTER, ORDERS, TARGETS, POSITIONS, TCA";
    }
}
