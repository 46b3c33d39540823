/*
 * Wraps an OEMessageAccount as a basket attribute. Its value is set either directly or by
 * resolving a string against the server's account collection. The stored account then supplies a
 * company name for display, its account name for layouts, and a case-insensitive ordering by
 * display name.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.OEUtil;

public class CompanyNameOEBAD extends OEBasketAttributeData {
    /**
     * Null when no account has been set or no lookup has succeeded; the string getters then return
     * an empty string.
     */
    private OEMessageAccount accountValue;

    public CompanyNameOEBAD() {
    }

    public CompanyNameOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * Compares the argument's display name against this one's, so the sign is the reverse of
     * comparing this to the other. For example, this "Beta" against "Alpha" gives a negative
     * value. It returns 0 for any other type, a missing account or a missing name.
     */
    public int compareTo(Object other) {
        int compareValue = 0;
        if (!(other instanceof CompanyNameOEBAD)) {
            return compareValue;
        }
        CompanyNameOEBAD otherAccountOEBAD = (CompanyNameOEBAD) other;
        OEMessageAccount otherAccountValue = otherAccountOEBAD.getAccountValue();
        if (otherAccountValue != null && accountValue != null) {
            String otherDisplayName = otherAccountValue.getDisplayName();
            String displayName = accountValue.getDisplayName();
            if (otherDisplayName != null && displayName != null) {
                compareValue = otherDisplayName.compareToIgnoreCase(displayName);
            }
        }
        return compareValue;
    }

    public Object getValue() {
        return accountValue;
    }

    /**
     * Null clears the account and a String is resolved through setValue(String); any other type
     * leaves the value unchanged.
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

    /**
     * Tries the display name first and then the account name. When both miss, or no collection is
     * available, the previous account is kept rather than cleared.
     */
    @Override
    public void setValue(String value) {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        if (accountCollection != null) {
            OEMessageAccount messageAccount = accountCollection.getAccountByDisplayName(value);
            if (messageAccount != null) {
                accountValue = messageAccount;
            } else {
                messageAccount = accountCollection.getAccountByName(value);
                if (messageAccount != null) {
                    accountValue = messageAccount;
                }
            }
        }
    }

    public String getLayoutString() {
        String returnValue = "";
        if (accountValue != null) {
            // Any exception from the account is swallowed and the empty string is returned.
            try {
                returnValue = accountValue.getAccountName();
            } catch (Exception ee) {
            }
        }
        return returnValue;
    }

    public String getDisplayString() {
        String returnValue = "";
        if (accountValue != null) {
            // drop the account number with the following
            CustomerFieldCompanyID fieldId = OEUtil.getCompanyName(accountValue);
            if (fieldId != null) {
                returnValue = fieldId.getCompanyName();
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
