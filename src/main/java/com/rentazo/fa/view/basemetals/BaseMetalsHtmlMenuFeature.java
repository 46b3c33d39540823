/*
 * Registers the Base Metals launch-bar feature as an OE-type feature with fixed names, layout id,
 * image prefix and search tags. `buildFrame` gates opening the ticket through a chain of sign-on,
 * connection, user and environment checks. Only when all pass does `createBaseMetalsTicket` build
 * a frame, and that happens only if the base metals setup is valid.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

public class BaseMetalsHtmlMenuFeature extends MenuFeature {

    public static final String LAYOUT_ID = "BaseMetals";
    public static final String IMAGE_PREFIX = "basemetals";
    public static final String SHORT_NAME = "Base Metals";
    public static final String LONG_NAME = "Base Metals";
    public static final String TOOLTIP = "Acme Base Metals";

    @Override
    public void initFeature() {
        this.setType(MenuFeature.FeatureType.OE);
        this.setID(187);
        this.init();
    }

    @Override
    public MainFrame buildFrame() {
        MainFrame retval = null;

        // The checks run in this order, and the first failure posts a system message. Any failure
        // or exception returns null, so callers must handle a null frame. The user and system
        // checks return false while OE is not connected, so OE is logged in before them when
        // needed. That login blocks with a 15000L limit, and a failed one only writes a log line.
        try {
            if (!this.checkIfUserIsSingleSignOn()) {
                BaseMetalsUtil.postSystemMessage("Base Metals Ticket requires single sign on, please contact Support", true);
            } else if (!OEServerConnection.isConnected()
                    && !OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L)) {
                StringOut.println("<<-- attempted to open Base Metals Ticket: logged failed, Base Metals Ticket not opened -->>");
            } else if (!this.checkIsMDAndOEUsersEqual()) {
                BaseMetalsUtil.postSystemMessage("Auth and OE User Mismatch - Base Metals Ticket requires single sign on", true);
            } else if (!this.checkIfSystemConsistant()) {
                BaseMetalsUtil.postSystemMessage("Base Metals Ticket requires same Market Data and OE Environments, please contact Support", true);
            } else {
                retval = this.createBaseMetalsTicket();
            }
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return retval;
    }

    private MainFrame createBaseMetalsTicket() {
        MainFrame frame = null;

        // An invalid setup returns null with no system message, unlike the failed checks in
        // `buildFrame`.
        if (BaseMetalsUtil.isValidBaseMetalsSetup()) {
            frame = new BaseMetalsHtmlFrame();
        }
        return frame;
    }

    private boolean checkIfSystemConsistant() {
        return OEUtil.isOESystemConsistant();
    }

    private boolean checkIfUserIsSingleSignOn() {
        return UserData.getMasterUser().isSharedLogin();
    }

    /**
     * Returns false whenever OE is not connected. The match ignores case, e.g. "JSmith" equals
     * "jsmith", and only the user part of the market data user-and-domain is compared.
     */
    public boolean checkIsMDAndOEUsersEqual() {
        boolean retVal = false;
        if (OEServerConnection.isConnected()) {
            // When called from `buildFrame`, any exception thrown here is caught there and turns
            // into a null frame.
            String OEuserName = ((OEMessageLogon) UserData.getMasterUser().getOELogon()).getUsername();
            String MDuserName = UserData.getMasterUser().getUserAndDomain().getUser();
            retVal = OEuserName.equalsIgnoreCase(MDuserName);
        }
        return retVal;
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
        return "Base metals product request for streaming data and trading";
    }

    @Override
    public String getTags() {
        return "COPPER, ALUMINUM, NICKEL, LEAD, TIM, METALS";
    }

}
