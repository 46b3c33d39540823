package com.rentazo.fa.data.oe.pending;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides which pending orders count for the indications of interest: those of the accounts
 * chosen and, when the user chose to see only their own, of the user. The defaults come from the
 * IOI preferences (the account names in ioi.data.accounts.list, and ioi.data.my.user.only).
 */
public class OEPendingSymbolFilter {

    /** account numbers the orders must be of, or null for any */
    private volatile Set<Integer> accountFilter = null;
    /** user names the orders must be of; empty for any */
    private volatile List<String> userNameFilter = new ArrayList<String>();

    /**
     * @param accounts the accounts whose orders count, or null for every account
     */
    public void setAccountFilter(List<OEMessageAccount> accounts) {
        if (accounts == null) {
            accountFilter = null;
            return;
        }
        Set<Integer> numbers = new HashSet<Integer>();
        for (OEMessageAccount account : accounts) {
            OEField number = account.findField(60);
            if (number != null) {
                numbers.add(number.getDataAsInt());
            }
        }
        accountFilter = numbers;
    }

    /**
     * @param userNames the users whose orders count; null or empty for every user
     */
    public void setUserNameFilter(List<String> userNames) {
        userNameFilter = userNames == null ? new ArrayList<String>() : new ArrayList<String>(userNames);
    }

    /** @return true when the pending order counts */
    public boolean isMatch(OrderMessage order) {
        Set<Integer> accounts = accountFilter;
        if (accounts != null) {
            OEField account = order.findField(60);
            if (account == null || !accounts.contains(account.getDataAsInt())) {
                return false;
            }
        }
        List<String> userNames = userNameFilter;
        return userNames.isEmpty() || userNames.contains(order.getUsername());
    }

    /**
     * @return the accounts the IOI preferences name that the account collection knows, in the
     *         order named
     */
    public static List<OEMessageAccount> getDefaultAccounts() {
        List<OEMessageAccount> accounts = new ArrayList<OEMessageAccount>();
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        String names = defaults == null ? "" : defaults.getProperty(null, OrderEntryDefaults.IOI_ACCOUNTS, "");
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                OEMessageAccount account = accountCollection.getAccountByName(name.trim());
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * @return the logged on user when the IOI preferences show only the user's own orders, else
     *         an empty list
     */
    public static List<String> getDefaultUserNames() {
        List<String> userNames = new ArrayList<String>();
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        if (defaults != null && defaults.getBooleanProperty(null, OrderEntryDefaults.IOI_MY_USER_ONLY, false)) {
            String userID = OEServerConnection.getOEUserID();
            if (userID != null && !userID.isEmpty()) {
                userNames.add(userID);
            }
        }
        return userNames;
    }
}
