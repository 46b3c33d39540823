/*
 * Registers the Trade Supervisor window as a launch-bar menu feature. initFeature sets the
 * feature's type and ID, then calls init(). buildFrame creates a SupervisorMainFrame. The
 * remaining methods return fixed strings: names, tooltip, layout ID, image prefix, description and
 * search tags.
 */
package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.tm.supervisor.SupervisorMainFrame;

/**
 * This class plugs a menu item and a layout with Trade Supervisor into the main frame
 */
public class SupervisorMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "ts";

    /**
     * constant
     */
    public static final String IMAGE_PREFIX = "supervisor";
    private static final String SHORT_NAME = "TradeSpr";
    private static final String LONG_NAME = "Trade Supervisor";

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#initFeature()
     */
    public void initFeature() {
        setType(FeatureType.ACCOUNTS_AND_ORDERS);
        // Type and ID are set before init() is called, the same order the other menu features here
        // use.
        setID(114);
        init();
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#buildFrame()
     */
    public MainFrame buildFrame() {
        // Stays null if the frame constructor throws, so callers get null instead of an exception;
        // the stack trace is only printed.
        MainFrame retval = null;
        try {
            retval = new SupervisorMainFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#getLongName() */
    public String getLongName() {
        return LONG_NAME;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#getShortName() */
    public String getShortName() {
        return SHORT_NAME;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#getTooltip() */
    public String getTooltip() {
        // The tooltip reuses the long name rather than a separate constant.
        return LONG_NAME;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#getLayoutID() */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /* (non-Javadoc)
     * @see com.rentazo.fa.view.launchbar.MenuFeature#getImagePrefix() */
    public String getImagePrefix() {
        return IMAGE_PREFIX;
    }

    public String getCompleteDescription() {
        return "Supervisor view for monitoring user and desk trade activity.";
    }

    public String getTags() {
        // The tags are one comma-separated string of upper-case search words.
        return "SUPERVISOR, MANAGER OVERSIGHT, DESK MONITORING";
    }
}
