/*
 * Holds a basket attribute whose value is an OEMessageAccount. The value is set directly or
 * resolved from text against the server connection's account collection. Sorting and display both
 * use the account name.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

/**
 * Holds an OEMessageAccount object.
 */
public class AccountOEBAD extends OEBasketAttributeData {

    protected OEMessageAccount accountValue;


    public AccountOEBAD() {
        super();
    }

    public AccountOEBAD(OEBasketAttributeDataID type) {
        super(type);
    }

    /**
     * Orders by account name, ignoring case. A set account sorts after an unset one. Two unset
     * accounts, a null name on either side, or an argument that is not an AccountOEBAD all give 0.
     * Any exception is printed and the value reached so far is returned.
     */
    public int compareTo(Object other) {
        int compareValue = 0;
        try {
            if (other instanceof AccountOEBAD) {
                AccountOEBAD otherAccountOEBAD = (AccountOEBAD) other;
                OEMessageAccount otherAccountValue = otherAccountOEBAD.getAccountValue();
                if (otherAccountValue != null && accountValue != null) {
                    String otherAccountName = otherAccountValue.getAccountName();
                    String acctName = accountValue.getAccountName();
                    if (otherAccountName != null && acctName != null) {
                        compareValue = acctName.compareToIgnoreCase(otherAccountName);
                    }
                } else if (accountValue != null && otherAccountValue == null) {
                    compareValue = 1;
                } else if (otherAccountValue != null && accountValue == null) {
                    compareValue = -1;
                }
            }
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
        return compareValue;
    }

    public Object getValue() {
        return accountValue;
    }

    /**
     * Null clears the account and an OEMessageAccount is stored as given. A String is resolved by
     * the String overload, and any other type leaves the current value unchanged.
     */
    public void setValue(Object value) {
        if (value == null) {
            accountValue = null;
        } else {
            if (value instanceof OEMessageAccount) {
                accountValue = (OEMessageAccount) value;
            }
            if (value instanceof String) {
                setValue((String) value);
            }

        }

    }

    @Override
    public void setValue(String value) {
        // Lookup order is exact account name, then display name, then numeric account ID. For
        // example, "42" that matches no name or display name resolves to the account with ID 42 if
        // one exists. If nothing matches, or no collection is available, the old value stays.
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        if (accountCollection != null) {
            OEMessageAccount account = accountCollection.getAccountByName(value);
            if (account != null) {
                accountValue = account;
            } else {
                // see if it's a display name
                account = accountCollection.getAccountByDisplayName(value);
                if (account != null) {
                    accountValue = account;
                } else {
                    try {
                        // see if it's an account id
                        int id = Integer.valueOf(value);
                        account = accountCollection.getAccount(id);
                        if (account != null) {
                            accountValue = account;
                        }
                    } catch (Exception ex2) {
                    }
                }
            }
        }
    }

    public String getDisplayString() {
        // Returns an empty string rather than null when no account is set or reading the name
        // throws.
        String returnValue = "";
        if (accountValue != null) {
            try {
                returnValue = accountValue.getAccountName();
            } catch (Exception ex) {
            }
        }
        return returnValue;
    }

    public String toString() {
        return getDisplayString();
    }


    public OEMessageAccount getAccountValue() {
        return accountValue;
    }
}
