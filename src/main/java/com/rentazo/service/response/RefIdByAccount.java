package com.rentazo.service.response;

import java.util.List;

/**
 * The reference IDs an end point lists for one account.
 */
public class RefIdByAccount {

	private final String accountName;
	private final List<String> refIdList;

	public RefIdByAccount(String accountName, List<String> refIdList) {
		this.accountName = accountName;
		this.refIdList = refIdList;
	}

	public String getAccountName() {
		return accountName;
	}

	/** The list itself, not a copy. */
	public List<String> getRefIdList() {
		return refIdList;
	}
}
