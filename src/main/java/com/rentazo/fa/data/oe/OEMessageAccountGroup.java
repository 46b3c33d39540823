/*
 * Represents several accounts as one synthetic account whose number is drawn from a shared static
 * counter, so each group gets a distinct negative number starting at -101. Member account numbers
 * are stored as repeated field 60 entries by groupAccounts. getRefID counts those entries and
 * switches the group between its synthetic number and the single member's real number.
 */
package com.rentazo.fa.data.oe;

import java.util.Enumeration;

public class OEMessageAccountGroup extends OEMessageAccount {
    private int accountType = 0;
    private int accountInfo = 0;
    private String accountName = "Group";
    private static final int groupIncrementStart = 100;
    /**
     * Shared by all instances and raised by each init call, so the first group gets -101 and the
     * next -102.
     */
    private static int groupIncrement = groupIncrementStart;
    private int groupAccountNumber = -1 * groupIncrement;
    private boolean isSingleAccount = false;

    /**
     * The base constructor's init calls this class's overridden getters, which do not throw, so
     * fields 87 and 24 are not required here.
     */
    public OEMessageAccountGroup(OEMessage aMessage) throws Exception {
        super(aMessage);
        init();
    }

    public OEMessageAccountGroup(String dispName) throws Exception {
        accountName = dispName;
        init();
    }

    protected void init() {
        groupIncrement++;
        groupAccountNumber = -1 * groupIncrement;
    }

    public static boolean isGroupAccountNumber(int accountNumber) {
        // True for -100 and below, matching the range the counter hands out.
        return accountNumber <= -groupIncrementStart;
    }

    /** override getAccountNumber if we are *not* a single account */
    public int getAccountNumber() {
        // Set only by getRefID, so this returns the real field 60 number only after getRefID has
        // found at most one member.
        if (isSingleAccount) {
            int accountNumber = 0;
            try {
                accountNumber = super.getAccountNumber();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return accountNumber;
        }
        return groupAccountNumber;
    }

    public void setDisplayName(String name) {
        accountName = name;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getAccountInfoField() {
        return accountInfo;
    }

    public int getRefID() {
        isSingleAccount = false;
        int accountCount = 0;
        Enumeration<OEField> accounts = findFields(60);
        // Counting stops at 2, enough to tell one member from several.
        while (accounts.hasMoreElements() && ++accountCount <= 1) {
            accounts.nextElement();
        }
        if (accountCount > 1)  // > 1 accounts found
            return getAccountNumber();
        else {
            isSingleAccount = true;
            return super.getRefID();
        }
    }

    /**
     * Create accountGroup Message with account numbers in each field
     *
     * @param accounts
     * @return OEMessageAccountGroup
     */
    public static OEMessageAccountGroup groupAccounts(Iterable<OEMessageAccount> accounts) {
        OEMessageAccountGroup accountGroup = null;
        try {
            accountGroup = new OEMessageAccountGroup("account_group");
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Clears any field 60 entries first so the group holds exactly the given accounts; an
        // account whose number cannot be read is skipped.
        accountGroup.deleteAllField(60);
        for (OEMessageAccount account : accounts) {
            try {
                accountGroup.addField(new OEFieldLong(60, account.getAccountNumber()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accountGroup;
    }

}
