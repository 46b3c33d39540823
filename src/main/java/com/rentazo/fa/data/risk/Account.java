package com.rentazo.fa.data.risk;

/**
 * The account row of the risk control tree; its members are the account's positions. The
 * position messages of an account are matched by its number, and then by the unique key of the
 * account they carry.
 */
public class Account extends RiskControlData
{

    /**
     * @param name the account's display name
     * @param accountNumber the account's name at the order server
     */
    public Account(String name, String accountNumber)
    {
        super(name);
        attributes.put("AccountNumber", accountNumber);
    }

    public void setUniqueKey(String uniqueKey)
    {
        attributes.put("AccountUnique", uniqueKey);
    }
}
