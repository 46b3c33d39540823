package com.rentazo.api.account;

import java.util.List;

/**
 * The SDK's service of the logged in user's order entry accounts.
 */
public interface SDKAccountsService {

	void shutdown();

	List<AccountRecord> getAccounts();

	AccountRecord getAccountRecordFromNumber(int accountNumber);

	AccountRecord getAccountRecordFromName(String accountName);
}
