package com.rentazo.api.orders;

import com.rentazo.api.account.AccountRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A request to cancel every order of the accounts it lists.
 */
public class CancelAllOrdersRecord {
    private final List<AccountRecord> accounts = new ArrayList<AccountRecord>();

    public Collection<AccountRecord> getAccounts() {
        return new ArrayList<AccountRecord>(accounts);
    }

    public void addAccount(AccountRecord account) {
        accounts.add(account);
    }
}
