/*
 * Static helpers that collect what the trader status dialog needs: a service base URL, a URL and
 * auth token for each of the add, delete and history actions, and a one-line summary of each
 * selected target. openTraderStatusDialog refreshes the shared static baseUrl, turns the selected
 * targets into id and summary lists inside a TraderStatusActionInfo, and then shows a
 * TraderStatusHtmlDialog on the Swing event thread. initTraderStatusEntitlements resolves each
 * action the same way. When USE_TPP is on, it uses the entitlement's URL and partner token;
 * otherwise, or when either is missing, it uses a default path under baseUrl with the primary
 * token. Default URLs read baseUrl when that method runs, so initTraderStatusServiceBaseURL must
 * run first for them to use the resolved service host.
 */
package com.rentazo.fa.view.traderstatus;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Finds and sets up missing info for trader status support classes
 * (eg Entitlements, Providers, etc..) 
 */
public class TraderStatusUtil implements TraderStatusConstants {

    public static final String DEFAULT_BASE_URL = "http://localhost:8080";
    /**
     * Shared by every caller; it stays at the default until initTraderStatusServiceBaseURL obtains
     * a non-null service URL.
     */
    private static String baseUrl = DEFAULT_BASE_URL;

    /**
     * Name of the system property that can switch USE_TPP off.
     */
    private static String USE_TPP_VMOPTION = "TraderStatusUseTPP";
    // true means use TPP flow, false means default url and primary auth token
    private static boolean USE_TPP = false;
    static {
        // The static block makes true the default, overriding the false initializer. Once the
        // property is set, Boolean.getBoolean yields true only for "true" in any case, so
        // -DTraderStatusUseTPP=no disables the partner flow.
        USE_TPP = true; // default value
        if (System.getProperty(USE_TPP_VMOPTION, null) != null) {
            USE_TPP = Boolean.getBoolean(USE_TPP_VMOPTION);
        }
    }
    
    // ---------------------------------------------
    public static final boolean hasOEConnection() {
        // A connection counts as present whenever a connected message is held, whatever that
        // message contains.
        OEConnected msg = OEServerConnectionImpl.getConnectedMessage();
        return (msg != null);
    }

    
    // ---------------------------------------------
    public static final boolean hasTraderStatusPrivilege() {
    	// Returns true without checking anything.
    	boolean bRC = true;
    	return bRC;
    }
    
    // ---------------------------------------------
    // Validate primary auth token ok
    public static final boolean hasPrimaryToken() {
    	// An empty token also counts as absent, because getPrimaryAuthToken maps it to null.
    	return (getPrimaryAuthToken() != null);
    }
    
    // ---------------------------------------------
    public static final CryptStore getPrimaryAuthToken() {
    	CryptStore cs = null;
        DataSource us = UserData.getMasterUser();
        if (us != null) {
            cs = us.getUserAccessToken();
            // Empty tokens become null, so callers need only a null test.
            if (cs != null && cs.isNullOrEmpty()) cs = null;
        }

    	return cs;
    }
    
    // ---------------------------------------------
    public static final RestEntitlement getTraderStatusEntitlement(String entitlementId) {
        DataSource userData = UserData.getMasterUser();
        // There is no null check on the master user here, so a missing master user throws
        // NullPointerException instead of returning null.
        RestEntitlement ent = userData.getRestServiceEntitlementById(entitlementId);
        return ent;
    }

    // ---------------------------------------------
    public static final void initTraderStatusEntitlements(TraderStatusActionInfo info) {
        // Find UserName and Domain
        info.setUserName(UserData.getMasterUser().getUserID()); // Get User ID
        // Requires a master user, as getTraderStatusEntitlement also does.
        info.setDomain(UserData.getMasterUser().getDomain());
        
        // Default values
        final String addNoteDefaultUrl = baseUrl + "/status";
        final String TRADER_STATUS_NOTE_ID = "rentazo_trader-status-add";
        final String TRADER_STATUS_NOTE_NAME = "trader-status-add";
        String addNoteUrl, addNoteName;
        
        // Find Url
        addNoteUrl = null;
        addNoteName = TRADER_STATUS_NOTE_NAME;
        boolean addisRentazoService = true;
        CryptStore addNoteToken = null;
        if (USE_TPP) {
            RestEntitlement ent = getTraderStatusEntitlement(TRADER_STATUS_NOTE_ID);
            if (ent != null) {
                // The entitlement's name is kept even if the fallback below later replaces the URL
                // and token.
                addNoteName = ent.getEntitlementName();
                addNoteUrl = ent.getUrl();
                addisRentazoService = ent.isRentazoService();
                addNoteToken = getTppToken(ent);
            }
        }
        // If no TPP use the primary token and default URL
        if ((addNoteUrl == null) || addNoteUrl.isEmpty() || (addNoteToken == null)) {
            // The fallback runs if the URL is null or empty, or if no partner token was found. For
            // example, an entitlement with a URL whose partner holds no token still ends up with
            // baseUrl + "/status" and the primary token. The primary token may itself be null.
            addNoteUrl = addNoteDefaultUrl; // Use Default URL
            addisRentazoService = true;
            addNoteToken = getPrimaryAuthToken();
            StringOut.println("TraderStatus Add Note - Using default url and primary auth token");
        } else {
            StringOut.println("TraderStatus Add Note - Using TPP Entitlement url and token");
        }
        // The fixed action id is passed on, not any id taken from the entitlement.
        info.setAddTraderNoteInfo(TRADER_STATUS_NOTE_ID, addNoteName, addNoteUrl, addisRentazoService, addNoteToken);

    	//-- DELETE Trader Note
        final String DELETE_TARGET_NOTE_ID = "rentazo_trader-status-delete";
        final String DELETE_TARGET_NOTE_NAME = "trader-status-delete";
        final String deleteActionDefaultUrl = baseUrl + "/status/delete";
        String actionUrl, actionName;

        // Find Url
        actionUrl = null;
        actionName = DELETE_TARGET_NOTE_NAME;
        boolean isRentazoService = true;
        CryptStore deleteTargetNoteTokenToken = null;
        // Same resolution as the add action, run against the delete entitlement id.
        if (USE_TPP) {
            RestEntitlement ent = getTraderStatusEntitlement(DELETE_TARGET_NOTE_ID);
            if (ent != null) {
                actionName = ent.getEntitlementName();
                actionUrl = ent.getUrl();
                isRentazoService = ent.isRentazoService();
                deleteTargetNoteTokenToken = getTppToken(ent);
            }
        }
        // If no TPP use the primary token and default URL
        if ((actionUrl == null) || actionUrl.isEmpty() || (deleteTargetNoteTokenToken == null)) {
            // Same fallback rule as for add: a null or empty URL, or a missing token, forces the
            // default URL, the primary token and isRentazoService true.
            actionUrl = deleteActionDefaultUrl; // Use Default URL
            deleteTargetNoteTokenToken = getPrimaryAuthToken();
            isRentazoService = true;
            StringOut.println("TraderStatus Delete Note - Using default url and primary auth token");
        } else {
            StringOut.println("TraderStatus Delete Note - Using TPP Entitlement url and token");
        }
        info.setDeleteTraderNoteInfo(DELETE_TARGET_NOTE_ID, actionName, actionUrl, isRentazoService, deleteTargetNoteTokenToken);

        //-- History Trader Notes
        final String HISTORY_TARGET_NOTE_ID = "rentazo_trader-status-history";
        final String HISTORY_TARGET_NOTE_NAME = "trader-status-history";
        final String historyActionDefaultUrl = baseUrl + "/status/history";
        String historyActionUrl, historyActionName;
        
        // Find Url
        historyActionUrl = null;
        historyActionName = HISTORY_TARGET_NOTE_NAME;
        boolean historyTokenIsRentazoService = true;
        CryptStore historyToken = null;
        if (USE_TPP) {
            RestEntitlement ent = getTraderStatusEntitlement(HISTORY_TARGET_NOTE_ID);
            if (ent != null) {
                historyActionName = ent.getEntitlementName();
                historyActionUrl = ent.getUrl();
                historyTokenIsRentazoService = ent.isRentazoService();
                historyToken = getTppToken(ent);
            }
        }
        // If no TPP use the primary token and default URL
        if ((historyActionUrl == null) || historyActionUrl.isEmpty() || (historyToken == null)) {
            // Same fallback rule as for the other two actions; the history name from an
            // entitlement survives this branch.
            historyActionUrl = historyActionDefaultUrl; // Use Default URL
            // use Primary Auth token
            historyToken = getPrimaryAuthToken();
            historyTokenIsRentazoService = true;
            StringOut.println("TraderStatus History - Using default url and primary auth token");
        } else {
            StringOut.println("TraderStatus History - Using TPP Entitlement url and token");
        }
        info.setTraderNotesHistoryInfo(HISTORY_TARGET_NOTE_ID, historyActionName, historyActionUrl, historyTokenIsRentazoService, historyToken);

    }
        
    // ---------------------------------------------
    private static final CryptStore getTppToken(RestEntitlement ent) {
        // The partner access is looked up by the entitlement's OAuth id. A null entitlement, a
        // null master user, a missing partner entry or an empty token all yield null, which makes
        // the caller fall back.
        CryptStore cs = null;
        DataSource us = UserData.getMasterUser();
        if ((ent != null) && (us != null)) {
            final ThirdPartyPartnerAccess tpp = us.getTpp(ent.getOAuthId());
            if (tpp != null) {
                cs = tpp.getAccessToken();
                if (cs != null && cs.isNullOrEmpty()) cs = null;
            }
        }
        return cs;
    }

    private static final String getTokenDebug(CryptStore cs) {
        String ret = "";
        
        // Returns the token's string form, or "" when the token is null or empty.
        if (cs != null  && !cs.isNullOrEmpty()) {
            ret = cs.getString();
        }
        return ret;
    }
    
    // ---------------------------------------------
    // --- GET BASE URL
    public static void initTraderStatusServiceBaseURL() {
        final String SERVICE = "trader-status-server";
        final String DEF_HOST = "trader-status-server.dev.example";
        final String PORT = "443"; 
        // Passed to HtmlUrlGenerator so that URL generation does not use the primary token.
        final boolean USE_PRIMARY_TOKEN = false;

        String serviceUrl = null;
        HtmlUrlGenerator urlGen = new HtmlUrlGenerator(SERVICE, PORT, USE_PRIMARY_TOKEN, UserData.getMasterUser());
        serviceUrl = urlGen.getURLString(DEF_HOST, SERVICE, 0);
        if ((serviceUrl != null) && serviceUrl.endsWith("/")) serviceUrl = serviceUrl.substring(0, serviceUrl.length()-1);
        // A null result leaves baseUrl as it was: the localhost default or the last resolved
        // value.
        if (serviceUrl != null) {
            baseUrl = serviceUrl;
            StringOut.println("base service url: " + baseUrl);
        }
    }

    // ---------------------------------------------
    public static String getBaseUrl() {
        return baseUrl;
    }
    
    //------------------------------------------------------------------------------
    public static void openTraderStatusDialog(final boolean isViewHistory, final List<TargetCalculatorProvider> selectedTargets, final Container parentView) {
        // Build Trader Status View Dialog
        // init service url
        initTraderStatusServiceBaseURL();
        
       //  Get Target Id(s) and Target Note Summary(s)
        List<Long> targetIdList = new ArrayList<Long>();
        List<String> targetSummaryList = new ArrayList<String>();
        OrderMessage targetMessage;
        SymbolData targetSymbolData;
        // Each target must supply an order message; a null one fails on the first field read.
        for (TargetCalculatorProvider provider : selectedTargets) {
            targetMessage = provider.getOrderMessage();
            targetSymbolData = provider.getSymbolData();
            
            // Get Target id
            Long targetId = targetMessage.getLongValue(36903);
            // Targets without an id are left out of the id list but still get a summary, so the
            // two lists can differ in length.
            if (targetId != null) targetIdList.add(targetId);
            
            // Build Target Note Summary
            //   ie: "SELL  100  EEM  @ LMT 44.72"
            String targetSummary;
            String side = getFieldDisplayString(26, targetMessage); // side field
            String qty = getFieldDisplayString(22, targetMessage); // quantity field
            String symbolString = getTargetSymbolDisplay(targetMessage, targetSymbolData);
            String price = getTargetPriceDisplay(targetMessage, targetSymbolData);
            // Two spaces separate the parts, for example "SELL  100  EEM  @ LMT 44.72".
            StringBuilder sb = new StringBuilder();
            sb.append(side).append("  ");
            sb.append(qty).append("  ");
            sb.append(symbolString).append("  ");
            sb.append("@ ").append(price);
            // encodeString returns its input unchanged, so the summary is stored as built.
            targetSummary = encodeString(sb.toString());
            targetSummaryList.add(targetSummary);
        }
        
        // Create TraderStatusActionInfo
        final TraderStatusActionInfo info = new TraderStatusActionInfo();
        // The lists go in as built here; the dialog reads them from this info object.
        info.setViewHistory(isViewHistory);
        info.setTargetIds(targetIdList);
        info.setTargetSummaries(targetSummaryList);
        
        // The dialog is built on the event dispatch thread, so this method returns before the
        // dialog appears, and failures cannot reach the caller.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // The system property TraderStatusNonModalDebug set to "true" selects a
                    // modeless dialog, which is not disposed here. The modal branch blocks in
                    // setVisible until the dialog closes, then disposes it.
                    final boolean isNonModal = Boolean.getBoolean("TraderStatusNonModalDebug");
                    if (isNonModal) {
                        final TraderStatusHtmlDialog traderStatusDlg = new TraderStatusHtmlDialog(parentView, Dialog.ModalityType.MODELESS, info);
                        traderStatusDlg.setVisible(true);
                    } else {
                        final TraderStatusHtmlDialog traderStatusDlg = new TraderStatusHtmlDialog(parentView, Dialog.ModalityType.APPLICATION_MODAL, info);
                        traderStatusDlg.setVisible(true);
                        traderStatusDlg.dispose();
                    }
                } catch (Exception ex) {
                    // Any exception while building or showing the dialog is only printed, since
                    // the caller has already returned.
                    StringOut.printException(ex);
                }
            }
        });        
    }    


    private static String getFieldDisplayString(int field, OrderMessage msg) {
        // A null display string becomes "", so the summary never contains "null".
        String str = OEMessageUtil.getDisplayString(field, msg);
        if (str == null) str = ""; 
        return str;
    }

    private static String getTargetSymbolDisplay(OrderMessage targetMessage, SymbolData targetSymbolData) {
        String symbolString = null;
        // The symbol data's display string comes first, with the message's symbol field as
        // fallback.
        if (targetSymbolData != null) symbolString = targetSymbolData.getDisplaySymbolString();
        if (symbolString == null) symbolString = getFieldDisplayString(19, targetMessage); // symbol field
        if (symbolString == null) symbolString = "";
        return symbolString;
    }
    
    private static String getTargetPriceDisplay(OrderMessage targetMessage, SymbolData targetSymbolData) {
        double price = 0.0;
        // The field is cast to OEFieldDouble; if it is absent, the price stays 0.0.
        OEFieldDouble dblPrice = (OEFieldDouble) targetMessage.findField(61); // price field
        if (dblPrice != null) {
            price = dblPrice.getDouble();
        }
        String priceDisplay = "MKT";
        // A price within 5e-9 of zero is shown as "MKT": a missing field gives "MKT", and 44.72
        // gives "LMT " plus the formatted price. Because the absolute value is used, negative
        // prices are also treated as limit prices.
        boolean isMKT = (Math.abs(price) < 5e-09); 
        if (!isMKT) {
            if (targetSymbolData != null) { 
                priceDisplay = "LMT " + NumberFormatUtil.roundDoubleToDollarDisplay(price, targetSymbolData.getServerPriceBase(), targetSymbolData.getDisplayPriceBase());
            } else {
                // Without symbol data there are no price bases to format with, so only "LMT" is
                // shown.
                priceDisplay = "LMT";
            }
        }
        return priceDisplay;
    }
    
    private static String encodeString(String str) {
        // Returns the input unchanged.
        return str;
    }   
}
