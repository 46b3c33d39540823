/*
 * Holds a basket attribute whose value is an OEMessageAccount, like AccountOEBAD, but keyed on the
 * account's display name. Sorting, display and the first step of text lookup all use the display
 * name.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;

public class AcctShortOEBAD extends OEBasketAttributeData {

    private OEMessageAccount accountValue;


    public AcctShortOEBAD() {
        super();
    }

    public AcctShortOEBAD(OEBasketAttributeDataID type) {
        super(type);
    }

    /**
     * Orders by display name, ignoring case. A set account sorts after an unset one, and a null
     * name, two unset values or a foreign type give 0. There is no try/catch here, so exceptions
     * from the account propagate to the caller.
     */
    public int compareTo(Object other) {
        int compareValue = 0;
        if (other instanceof AcctShortOEBAD) {
            AcctShortOEBAD otherAccountOEBAD = (AcctShortOEBAD) other;
            OEMessageAccount otherAcctID = otherAccountOEBAD.getAccountValue();
            if (otherAcctID != null && accountValue != null) {
                String otherName = otherAcctID.getDisplayName();
                String name = accountValue.getDisplayName();
                if (otherName != null && name != null) {
                    compareValue = name.compareToIgnoreCase(otherName);
                }
            } else if (accountValue != null && otherAcctID == null) {
                compareValue = 1;
            } else if (otherAcctID != null && accountValue == null) {
                compareValue = -1;
            }
        }
        return compareValue;
    }

    public Object getValue() {
        return accountValue;
    }

    /**
     * Null clears the account, an OEMessageAccount is stored directly, a String goes to the String
     * overload, and other types are ignored.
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

        // Lookup order is display name, then account name, then numeric ID. If a string is one
        // account's name and another account's display name, the display-name match wins. If
        // nothing matches or no collection exists, the value is unchanged.
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        if (accountCollection != null) {
            // look it up by display name
            OEMessageAccount account = accountCollection.getAccountByDisplayName(value);
            if (account != null) {
                accountValue = account;
            } else {
                account = accountCollection.getAccountByName(value);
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
        String returnValue = "";
        if (accountValue != null) {
            // Passes through whatever getDisplayName returns, so a null display name gives null
            // instead of the empty default.
            returnValue = accountValue.getDisplayName();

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
