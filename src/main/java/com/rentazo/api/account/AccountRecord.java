package com.rentazo.api.account;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * An order entry account of the logged in user. Name and number are read once, when the record
 * is built from the account's message.
 */
public class AccountRecord extends BaseMessageRecord {
    private final String accountName;
    private final int accountNumber;

    public AccountRecord(OEMessageAccount account) {
        this.oeMessage = account;
        String name = null;
        int number = 0;
        try {
            name = account.getAccountName();
            number = account.getAccountNumber();
        } catch (Exception e) {
            // an account message without name or number keeps null and 0
            e.printStackTrace();
        }
        this.accountName = name;
        this.accountNumber = number;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getAccountNumber() {
        return accountNumber;
    }
}
