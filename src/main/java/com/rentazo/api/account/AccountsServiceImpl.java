package com.rentazo.api.account;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SDKAccountsService API interface over the accounts the order server connection
 * has received. After shutdown there are no accounts.
 */
public class AccountsServiceImpl extends BaseServiceImpl implements SDKAccountsService {

	public AccountsServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}

	/**
	 * Returns a record of every account, in the order the server sent them.
	 */
	@Override
	public List<AccountRecord> getAccounts() {
		List<AccountRecord> accounts = new ArrayList<AccountRecord>();
		OEAccountCollection collection = getAccountCollection();
		if (collection != null) {
			for (OEMessageAccount account : collection.getAccountList()) {
				accounts.add(new AccountRecord(account));
			}
		}
		return accounts;
	}

	/**
	 * Returns null when the number is no account of the user.
	 */
	@Override
	public AccountRecord getAccountRecordFromNumber(int accountNumber) {
		OEAccountCollection collection = getAccountCollection();
		OEMessageAccount account = (collection == null) ? null : collection.getAccount(accountNumber);
		return (account == null) ? null : new AccountRecord(account);
	}

	/**
	 * The name is looked up ignoring case, first as the account name, then as the name shown for
	 * the account. Returns null when neither matches.
	 */
	@Override
	public AccountRecord getAccountRecordFromName(String accountName) {
		OEAccountCollection collection = getAccountCollection();
		OEMessageAccount account = null;
		if (collection != null && accountName != null) {
			account = collection.getAccountByName(accountName);
			if (account == null) {
				account = collection.getAccountByDisplayName(accountName);
			}
		}
		return (account == null) ? null : new AccountRecord(account);
	}

	private OEAccountCollection getAccountCollection() {
		return isShutdown() ? null : OEServerConnection.getAccountCollection();
	}
}
