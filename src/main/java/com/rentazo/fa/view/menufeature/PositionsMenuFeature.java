package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEPositionsFrame;

/**
 * Every feature needs a menu feature to describe and instatiate it.
 * @see com.rentazo.fa.view.oe.OEPositionsFrame
 */
public class PositionsMenuFeature  extends MenuFeature {
    /**
     * constant
     */
    public static final String LAYOUT_ID = "OEPositionF";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "position";
    /**
     * This one name serves as short name, long name and tooltip.
     */
    private static final String LONG_NAME = "Positions";

    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.OE);
        setID(39);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws. The stack trace is printed and the caller
        // receives null.
        MainFrame retval = null;
        try {
            retval = new OEPositionsFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }
    
    /** every feature has a complete name */
    public String getLongName() {
        return LONG_NAME;
    }

    /** every feature has a short name */
    public String getShortName() {
        return LONG_NAME;
    }

    /** every feature has a mouseover a button tooltip */
    public String getTooltip() {
        return LONG_NAME;
    }

    /** every feature must have a layoutID the widget uses */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** every feature must have a image prefix used for images for it's side bar or menu */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        // Returns an empty string, not null, as the description.
        return "";
    }

    public String getTags() {
        return "POSITIONS, PORTFOLIO, HOLDINGS, PNL";
    }        
}
