/*
 * Defines a market-data launch-bar entry with ID 131 that opens a BlockPrintFrame, with distinct
 * short name, long name and tooltip; the long name is public, unlike the short name.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.blockPrint.BlockPrintFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class BlockPrintMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "BPF";
    public static final String IMAGE_PREFIX = "lmebp";
    private static final String SHORT_NAME = "BP Ticker";
    public static final String LONG_NAME = "Block Print Ticker";
    /**
     * The tooltip holds a newline character between "Block Print" and "Ticker".
     */
    private static final String TOOLTIP = "Block Print \nTicker";

    @Override
    public void initFeature() {
        setType(FeatureType.MKT);
        setID(131);
        init();
    }

    @Override
    public MainFrame buildFrame() {
        MainFrame retval = null;
        // Any exception from the frame constructor is printed and this returns null.
        try {
            retval = new BlockPrintFrame();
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
        return "Block print monitor for large trade and print activity";
    }

    @Override
    public String getTags() {
        return "LARGE TRADES, PRINTS, TAPE";
    }

}
