package com.rentazo.fa.data.oe;

/**
 * A display name (alias) the user gives a sub account's name.
 */
public class SubAccountName extends SubAccount {

    public SubAccountName() {
        super();
    }

    /**
     * @param subAccountName the sub account's name
     * @param displayName the name to show for it
     */
    public SubAccountName(String subAccountName, String displayName) {
        super(subAccountName, displayName, null, null, null, null);
    }

    public String getSubAccountName() {
        return getName();
    }

    public void setSubAccountName(String subAccountName) {
        setName(subAccountName);
    }
}
