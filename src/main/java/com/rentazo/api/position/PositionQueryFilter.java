package com.rentazo.api.position;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the positions a position request asks the order server for. An empty list selects all;
 * the other settings shape how positions are grouped and what comes with them.
 */
public class PositionQueryFilter {
	private final List<String> accounts = new ArrayList<String>();
	private final List<String> refIDs = new ArrayList<String>();
	private final List<String> userNames = new ArrayList<String>();
	private final List<String> destinations = new ArrayList<String>();
	private final List<String> symbols = new ArrayList<String>();
	private boolean groupPositionsByAccount = true;
	private boolean groupPositionsByRefID = false;
	private boolean wantSymbolRecord = false;
	private int tradeHistoryRollupType = 0;
	private Long historicalDate = null;

	/**
	 * Accounts are given by name; names the user has no account of are left out of the query.
	 */
	public List<String> getAccounts() {
		return new ArrayList<String>(accounts);
	}

	public void addAccount(String accountName) {
		accounts.add(accountName);
	}

	public List<String> getRefIDs() {
		return new ArrayList<String>(refIDs);
	}

	public void addRefID(String refID) {
		refIDs.add(refID);
	}

	public List<String> getUserNames() {
		return new ArrayList<String>(userNames);
	}

	public void addUserName(String userName) {
		userNames.add(userName);
	}

	public List<String> getDestinations() {
		return new ArrayList<String>(destinations);
	}

	public void addDestination(String destination) {
		destinations.add(destination);
	}

	public List<String> getSymbols() {
		return new ArrayList<String>(symbols);
	}

	public void addSymbol(String symbol) {
		symbols.add(symbol);
	}

	/**
	 * Returns true, the default, to keep open positions of different accounts apart.
	 */
	public boolean isGroupPositionsByAccount() {
		return groupPositionsByAccount;
	}

	public void setGroupPositionsByAccount(boolean groupPositionsByAccount) {
		this.groupPositionsByAccount = groupPositionsByAccount;
	}

	public boolean isGroupPositionsByRefID() {
		return groupPositionsByRefID;
	}

	public void setGroupPositionsByRefID(boolean groupPositionsByRefID) {
		this.groupPositionsByRefID = groupPositionsByRefID;
	}

	/**
	 * Returns true to have each position delivered with a subscribed symbol record.
	 */
	public boolean isWantSymbolRecord() {
		return wantSymbolRecord;
	}

	public void setWantSymbolRecord(boolean wantSymbolRecord) {
		this.wantSymbolRecord = wantSymbolRecord;
	}

	/**
	 * Returns the rollup modifier bits of a trade history query.
	 */
	public int getTradeHistoryRollupType() {
		return tradeHistoryRollupType;
	}

	public void setTradeHistoryRollupType(int tradeHistoryRollupType) {
		this.tradeHistoryRollupType = tradeHistoryRollupType;
	}

	/**
	 * Returns the day of a trade history query in epoch milliseconds, or null for today.
	 */
	public Long getHistoricalDate() {
		return historicalDate;
	}

	public void setHistoricalDate(Long historicalDate) {
		this.historicalDate = historicalDate;
	}
}
