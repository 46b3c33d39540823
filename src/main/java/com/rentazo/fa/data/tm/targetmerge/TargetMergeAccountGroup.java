/*
 * Holds one merge group: the source accounts whose targets are scanned and the destination account
 * they merge to. Both are parsed from names and resolved against the server's account collection
 * at construction. Equality and hashing use only the upper-cased destination name, so groups are
 * identified by destination regardless of case.
 */
package com.rentazo.fa.data.tm.targetmerge;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetMergeAccountGroup {

    private final String groupKey;
    /**
     * Every parsed name, including ones that resolved to no account; sourceAccounts keeps only the
     * resolved ones, in the same order.
     */
    private final List<String> sourceAccountNames = new ArrayList<>();
    private final String mergeToAccountName;
    private final List<OEMessageAccount> sourceAccounts = new ArrayList<>();
    private final OEMessageAccount mergeToAccount;

    TargetMergeAccountGroup(final String csvAccountNames, final String mergedName) {

        List<String> accountNames = new ArrayList<String>();
        if (csvAccountNames != null && csvAccountNames.length() > 0) {
            // Names are trimmed and blanks dropped, e.g. " a, ,b" gives a and b; null or empty
            // input gives no sources.
            List<String> list = Arrays.asList(csvAccountNames.split(","));
            for (String item : list) {
                String account = item.trim();
                if (!account.isEmpty()) {
                    accountNames.add(account);
                }
            }
        }

        if (accountNames.size() > 0) {
            sourceAccountNames.addAll(accountNames);
            for (String name : accountNames) {
                OEMessageAccount account = lookupAccountMessage(name);
                if (account != null) {
                    sourceAccounts.add(account);
                }
            }
        }

        mergeToAccountName = mergedName;
        // Resolved even when null; the lookup then returns null and logs the miss.
        mergeToAccount = lookupAccountMessage(this.mergeToAccountName);
        if (mergedName != null) {
            groupKey = mergedName.toUpperCase();
        } else {
            groupKey = null;
        }
    }

    /**
     * Getters return copies so callers cannot alter the group's lists.
     */
    public List<String> getSourceAccountNames() { return new ArrayList<>(sourceAccountNames); }

    public List<OEMessageAccount> getSourceAccounts() { return new ArrayList<>(sourceAccounts); }

    public String getMergeToAccountName() { return mergeToAccountName; }

    public OEMessageAccount getMergeToAccount() { return mergeToAccount; }

    /**
     * Requires a resolved destination and at least one resolved source; loadAccounts discards
     * groups that fail this.
     */
    boolean isValidGroup() { return mergeToAccount != null && sourceAccounts.size() > 0; }

    private OEMessageAccount lookupAccountMessage(final String accountName) {
        OEMessageAccount account = null;

        if (accountName != null && accountName.length() > 0) {
            // Display name is tried first and the plain account name only as a fallback.
            account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
            if (account == null) {
                account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
            }
        }
        if (account == null) {
            StringOut.println("Account not found: " + accountName);
        }
        return account;
    }

    public String getGroupKey() { return groupKey; }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only groupKey, matching equals, with a null key hashing to 0.
        result = prime * result + ((groupKey == null) ? 0 : groupKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TargetMergeAccountGroup))
            return false;
        TargetMergeAccountGroup other = (TargetMergeAccountGroup)obj;
        if (groupKey == null) {
            if (other.groupKey != null)
                return false;
        } else if (!groupKey.equals(other.groupKey))
            return false;
        return true;
    }
}
