package com.rentazo.fa.view.basemetals;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;

public class BaseMetalsUtil {
    /**
     * This flag is static, so at most one account-setup warning is posted per run, whichever of
     * the two kinds comes first.
     */
    private static boolean baseMetalsAccountWarnShown = false;

    private BaseMetalsUtil() {
        super();
    }

    /**
     * Feature check based on master user features
     * 
     * @return true if the master user has the Base Metals feature enabled
     */
    public static boolean isBaseMetalsFeatureSupported() {
        // Without a master user the feature counts as unsupported.
        if(UserData.getMasterUser() != null) {
            return UserData.getMasterUser().isFeatureEnabled(187);
        }
        return false;
    }

    public static boolean isBaseMetalsSupported(SymbolData sd) {
        return isBaseMetalsFeatureSupported() && isBaseMetal(sd);
    }

    public static boolean isBaseMetal(SymbolData sd) {
        return (sd != null && LMEMetalsUtil.isLMEBaseMetals(sd));
    }

    public static boolean isValidBaseMetalsAccount(OEMessageAccount account) {
        boolean valid = false;
        // Any exception thrown by the account getters makes the account count as not valid.
        try {
            if (account != null && account.isTypeBaseMetals()) {
                String acct = account.getBaseMetalsAccountName();
                if (acct != null && !acct.isEmpty()) {
                    valid = true;
                }
            }
        } catch (Exception e) {
        }
        return valid;
    }

    public static boolean validateAccountIsBaseMetals(String accountName) {
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        if (accounts != null) {
            // by account name
            for (OEMessageAccount account : accounts.getAccountList()) {
                try {
                    if (account.getAccountName().equalsIgnoreCase(accountName)) {
                        return isValidBaseMetalsAccount(account);
                    }
                } catch (Exception e) {
                }
            }
            // by display name
            for (OEMessageAccount account : accounts.getAccountList()) {
                try {
                    if (account.getDisplayName().equalsIgnoreCase(accountName)) {
                        return isValidBaseMetalsAccount(account);
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Check for setup of valid values for Base Metals: verify account
     * and destination setup for user(s)
     * 
     * issues a system message if no setup is found
     * 
     * @return true if the setup is valid
     */
    public static boolean isValidBaseMetalsSetup() {

        // has account with base metals configured
        if (!checkHasBaseMetalsAccount()) {
            // result message already added and shown during check
            return false;
        }

        // has destination valid for base metals
        if (!checkHasBaseMetalsDestination()) {
            // result message already added and shown during check
            return false;
        }
        return true;
    }

    /**
     * Check for Base Metals Account name in accounts
     * 
     */
    public static boolean checkHasBaseMetalsAccount() {
        // -1 means no account was found, 0 means one was found, and -2 means an account threw;
        // only 0 passes. The loop stops at the first account that has a base metals name, so
        // warnings can only come from accounts listed before it.
        int checkCode = -1;
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        for (OEMessageAccount account : accounts.getAccountList()) {
            try {
                if (account.isTypeBaseMetals()) {
                    String baseMetalAccountName = account.getBaseMetalsAccountName();
                    if (baseMetalAccountName != null && !baseMetalAccountName.isEmpty()) {
                        checkCode = 0;
                        break;
                    }
                    // else
                    if (!baseMetalsAccountWarnShown) {
                        String warn = "Warning - Account [" + account.getAccountName() + "] has the Account Type enabled for Base Metals but is missing the Base Metals Account Name";
                        StringOut.println(warn);
                        postSystemMessage(warn, false);
                        baseMetalsAccountWarnShown = true;
                    }
                } else {
                    String baseMetalAccountName = account.getBaseMetalsAccountName();
                    if (baseMetalAccountName != null && !baseMetalAccountName.isEmpty()) {
                        // invalid setup
                        if (!baseMetalsAccountWarnShown) {
                            String warn = "Warning - Account [" + account.getAccountName() + "] is configured with a Base Metals Account Name but does not have the Account Type enabled for Base Metals";
                            StringOut.println(warn);
                            postSystemMessage(warn, false);
                            baseMetalsAccountWarnShown = true;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the scan, even if a later account would have been valid.
                checkCode = -2;
                StringOut.println("check for Base Metals account exception " + e);
                break;
            }
        }
        String errorMessage = null;
        switch (checkCode) {
        case -1:
            errorMessage = "There were no user Accounts found configured for Base Metals. Please contact support.";
            break;
        case -2:
            errorMessage = "Error when checking for Base Metals account. Please contact support.";
            break;
        }
        if (errorMessage != null) {
            postSystemMessage(errorMessage, true);
        }
        return errorMessage == null;
    }

    /**
     * @return true if destination is valid
     */
    public static boolean checkHasBaseMetalsDestination() {
        // create message if not found
        boolean found = false;
        // The first destination that passes the allows3 test ends the search. If none passes, a
        // popup error is posted.
        for (OEFieldDestination dest : OEServerConnection.getDestinations().getDestinationList()) {
            // destination allows Base Metals entries
            if (dest.allows3(8388608)) {
                found = true;
                break;
            }
        }
        if (!found) {
            String errorMessage = "You are not enabled for a Base Metals destination route required for sending orders. Please contact support.";
            postSystemMessage(errorMessage, true);
        }
        return found;
    }

    public static boolean isValidTargetAccount(OrderMessage targetMessage) {
        // read account name and number from the target, then look up the account
        String name = OEMessageUtil.getDisplayString(24, targetMessage);
        int number = OEMessageUtil.getLongAsInt(60, targetMessage);
        // The number is tried before the name; see getAccountMessage.
        OEMessageAccount account = getAccountMessage(name, number);
        boolean valid = isValidBaseMetalsAccount(account);
        // If no account is found, a null account also fails here and posts the popup.
        if(!valid) {
            String errorMessage = "The Account for this Target is not configured for Base Metals. Unable to trade Base Metals on this target. Please contact support.";
            postSystemMessage(errorMessage, true);
        }
        return valid;
    }
    
    /**
     * get MessageAccount from the account collection of the
     * OEServerConnection
     * 
     * @param accountNumber
     * @return MessageAccount or null
     */
    private static OEMessageAccount getAccountMessage(String accountName, int accountNumber) {
        OEMessageAccount account = null;
        // A number of 0 or less together with a null or empty name returns null without reading
        // the collection. Otherwise the lookup order is account number, then display name, then
        // account name.
        if (accountNumber > 0 || (accountName != null && accountName.length() > 0)) {
            OEAccountCollection collection = OEServerConnection.getAccountCollection();
            if (collection != null) {
                // try first with collection acct number
                if (accountNumber > 0) {
                    account = collection.getAccount(accountNumber);
                }
                // if still null, fallback to account collection with acct name
                if (account == null && accountName != null && accountName.length() > 0) {
                    account = collection.getAccountByDisplayName(accountName);
                    if (account == null) {
                        // try real name instead
                        account = collection.getAccountByName(accountName);
                    }
                }
            }
        }
        return account;
    }

    /**
     * 
     * @param error
     *            message to show
     * @param isCriticalShowPopup
     *            if true will set severity to urgent and will popup dialog, else
     *            warning and only add to inbox
     * 
     */
    public static void postSystemMessage(String error, boolean isCriticalShowPopup) {
        // severity: 40 = urgent, 30 = warning
        short status = 0;
        int severity;
        if (isCriticalShowPopup) {
            severity = 40;
        } else {
            severity = 30;
        }
        // Every message from this class goes through here, always with status 0; only the severity
        // differs between popup and inbox.
        ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, status, severity, error);
        EventRegistry.postEvent("ServerMessage", event);
    }

}
