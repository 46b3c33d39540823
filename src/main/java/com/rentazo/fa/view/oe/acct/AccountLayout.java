/*
 * Stores the dashboard's per-user list of account tree selections in a SettingsData store, each
 * entry holding an account number, a tree node path name and a tree index. Keys hang off a root
 * made of a layout name plus the OE user ID, which holds a total count and indexed name, number
 * and index keys. saveLayouts writes under the settings name, joined with the legacy name when the
 * two differ. createAccountLayouts reads that combined root first and falls back to the plain
 * name. An older single-entry format under a frame ID is read by legacyLoadLayout.
 */
package com.rentazo.fa.view.oe.acct;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.AccountNode;

import java.util.List;

public class AccountLayout {

	public static final String ACCOUNT_ID = ".account.number";
	public static final String TREE_ROW_ID = ".tree.row";
	public static final String TREE_NODE_NAME = ".tree.node.name";
	public static final String FRAME_ID = ".dash2.frame";

	/**
	 * These are suffixes for the indexed format: the total is stored once, and the other three are
	 * followed by the entry index, e.g. ".account.layout.name0".
	 */
	private static final String ACCOUT_LID_TOTAL = ".account.layout.total";
	private static final String ACCOUNT_LID_ANAME = ".account.layout.name";
	private static final String ACCOUNT_LID_ANUM = ".account.layout.num";
	private static final String ACCOUNT_LID_TINDEX = ".account.layout.treeIndex";

	private final int accountID;
	private final int treeRow;
	private final String treeNodeName;

	public AccountLayout() {
		this(-1, "", -1);
	}

	public AccountLayout(String accountID,
		String treeNodeName,
		String treeRow) {
		// Blank strings become -1; any other text must be an integer, or parseInt throws
		// NumberFormatException.
		this.accountID = accountID.isEmpty() ? -1 : Integer.parseInt(accountID);
		this.treeRow = treeRow.isEmpty() ? -1 : Integer.parseInt(treeRow);
		this.treeNodeName = treeNodeName;
	}

	public AccountLayout(int accountID, String treeNodeName, int treeRow) {
		this.accountID = accountID;
		this.treeNodeName = treeNodeName;
		this.treeRow = treeRow;
	}

	public int getAccountID() {
		return accountID;
	}

	public String getTreeNodeName() {
		return treeNodeName;
	}

	public int getTreeRow() {
		return treeRow;
	}

	/**
	 * Returns true only when no positive entry total is found under the combined root (name plus
	 * legacyName, checked only when they differ) or under the plain name root, that is, when
	 * nothing has been saved in the indexed format.
	 */
	public static boolean isLegacyLayout(String legacyName, String name,
		SettingsData layout) {
		int numAccounts = 0;
		if (!legacyName.equals(name)) {
			String accountLid = AccountLayout.createLayoutIdRoot(name + legacyName);
			numAccounts = SettingsData.getLayoutInt(layout,
				accountLid + AccountLayout.ACCOUT_LID_TOTAL,
				0);
		}

		if (numAccounts > 0) {
			return false;
		}
		else {
			String accountLid = AccountLayout.createLayoutIdRoot(name);
			numAccounts = SettingsData.getLayoutInt(layout,
				accountLid + AccountLayout.ACCOUT_LID_TOTAL,
				0);
		}

		return numAccounts <= 0;
	}

	/**
	 * Returns an empty list unless all three old keys exist under frameLID plus the frame ID; in
	 * that case it returns one entry parsed from their strings.
	 */
	public static List<AccountLayout> legacyLoadLayout(String frameLID, String name, SettingsData layout) {
		String layoutName = frameLID + AccountLayout.FRAME_ID;
		String accountID = SettingsData.getLayout(layout, layoutName + AccountLayout.ACCOUNT_ID);
		String treeNodeName = SettingsData.getLayout(layout, layoutName + AccountLayout.TREE_NODE_NAME);
		String treeRow = SettingsData.getLayout(layout, layoutName + AccountLayout.TREE_ROW_ID);
		List<AccountLayout> accountLayouts = Lists.newArrayList();
		if ((accountID != null) && (treeNodeName != null) && (treeRow != null)) {
			accountLayouts.add(new AccountLayout(accountID, treeNodeName, treeRow));
		}
		return accountLayouts;
	}

	/*
	* return a list of the account layouts for the dashboard using the current settings stored in the
	* SettingsData container.
	*/
	public static List<AccountLayout> createAccountLayouts(String legacyName, String name, SettingsData layout,
		boolean isOldLayout) {
		if (isOldLayout) {
			return legacyLoadLayout(legacyName, name, layout);
		}
		int numAccounts = 0;
		List<AccountLayout> accountLayouts = null;
		if (!name.equals(legacyName)) {
			// Example: name "Dash" and legacyName "Old" are read under
			// createLayoutIdRoot("DashOld"), the same root saveLayouts writes when the settings
			// name is "Dash". Missing number or tree index keys default to -1.
			String rootLid = AccountLayout.createLayoutIdRoot(name + legacyName);
			numAccounts = SettingsData.getLayoutInt(layout,
				rootLid + AccountLayout.ACCOUT_LID_TOTAL,
				0);

			accountLayouts = Lists.newArrayList();
			for (int index = 0; index < numAccounts; ++index) {
				String strIndex = String.valueOf(index),
						layoutName = SettingsData.getLayout(layout,
							rootLid + AccountLayout.ACCOUNT_LID_ANAME + strIndex);
				int accountNumber = SettingsData.getLayoutInt(layout,
					rootLid + AccountLayout.ACCOUNT_LID_ANUM + strIndex,
					-1);
				int treeIndex = SettingsData.getLayoutInt(layout,
					rootLid + AccountLayout.ACCOUNT_LID_TINDEX + strIndex,
					-1);
				accountLayouts.add(new AccountLayout(accountNumber, layoutName, treeIndex));
			}
		}

		// Falls back to the plain name root when the names match (the list is still null) or when
		// the combined root's total is zero or less.
		if ((numAccounts <= 0) || (accountLayouts == null)) {
			String rootLid = AccountLayout.createLayoutIdRoot(name);
			numAccounts = SettingsData.getLayoutInt(layout, rootLid + AccountLayout.ACCOUT_LID_TOTAL, 0);

			accountLayouts = Lists.newArrayList();
			for (int index = 0; index < numAccounts; ++index) {
				String strIndex = String.valueOf(index), layoutName = SettingsData.getLayout(layout,
					rootLid + AccountLayout.ACCOUNT_LID_ANAME + strIndex);
				int accountNumber = SettingsData.getLayoutInt(layout,
					rootLid + AccountLayout.ACCOUNT_LID_ANUM + strIndex,
					-1);
				int treeIndex = SettingsData.getLayoutInt(layout,
					rootLid + AccountLayout.ACCOUNT_LID_TINDEX + strIndex,
					-1);
				accountLayouts.add(new AccountLayout(accountNumber, layoutName, treeIndex));
			}
		}

		return accountLayouts;
	}

	/**
	 * Adds the OE user ID so each user keeps separate layouts, e.g. "Dash" for user "u1" gives
	 * "Dash.account.layout.id.u1".
	 */
	public static String createLayoutIdRoot(String layoutName) {
		String userName = OEServerConnection.getOEUserID();
		return layoutName + ".account.layout.id" + "." + userName;
	}

	public static void saveLayouts(String legacyName, List<com.rentazo.fa.data.oe.account.AccountNode> accountNodes, SettingsData settingsData) {
		final String sdName = settingsData.getName();
		// Must match the root createAccountLayouts tries first: the settings name alone when it
		// equals legacyName, otherwise the two names joined.
		String newName = (sdName.equals(legacyName))
		                 ? sdName
		                 : sdName + legacyName;
		final String rootLid = AccountLayout.createLayoutIdRoot(newName);
		int numAccounts = accountNodes.size();

		for (int index = 0; index < numAccounts; ++index) {
			String strIndex = String.valueOf(index);
			com.rentazo.fa.data.oe.account.AccountNode accountNode = accountNodes.get(index);
			String fullPath = accountNode.getFullPath();
			settingsData.put(rootLid + AccountLayout.ACCOUNT_LID_ANAME + strIndex, fullPath, true);

			int accountNumber = accountNode.getAccountNumber();
			// -1 means the node has no number of its own, so the number is taken from its message;
			// if that throws, the trace is printed and -1 is stored.
			if (accountNumber == -1) {
				OEMessageAccount messageAccount = accountNode.getMessage();
				try {
					accountNumber = messageAccount.getAccountNumber();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			settingsData.putInt(rootLid + AccountLayout.ACCOUNT_LID_ANUM + strIndex, accountNumber, true);
			int treeIndex = accountNode.getDepthIndex();
			settingsData.putInt(rootLid + AccountLayout.ACCOUNT_LID_TINDEX + strIndex, treeIndex, true);
		}

		// The total is written after the entries, and readers use it to know how many indexed keys
		// to read.
		settingsData.putInt(rootLid + AccountLayout.ACCOUT_LID_TOTAL, numAccounts, true);
	}
}
