/*
 * Adds an account to the sub-account selection, held both as a name and as an OEMessageAccount
 * looked up lazily by that name through OEServerConnection.getAccountCollection(). Each setter
 * updates the other form to match, and the display helpers join an account's display name and name
 * into one string.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubAccountByAccount extends SubAccountByBaseObject implements Cloneable {

	private String layoutAccountName;
	private OEMessageAccount account;

	/**
	 * The selected list is copied so the clone and original do not share it; when no selection is
	 * in use, the clone gets null. Returns null if cloning fails.
	 */
	@Override
	public Object clone() {
		SubAccountByAccount copy = null;
		try {
			copy = (SubAccountByAccount) super.clone();
			if (isUseSelectedSubAccounts()) {
				copy.selectedSubAccounts = new ArrayList<SubAccount>(getSelectedSubAccounts());
			} else {
				copy.selectedSubAccounts = null;
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * When the lookup finds nothing, account stays null and the lookup is repeated on each later
	 * call.
	 */
	private void checkInitAccount() {
		// convert account name to account object if needed
		if (account == null && !Util.isEmpty(layoutAccountName)) {
			account = OEServerConnection.getAccountCollection().getAccountByName(layoutAccountName);
		}
	}

	/**
	 * Keeps the cached account only if its name matches the new one ignoring case; otherwise it is
	 * dropped and resolved again.
	 */
	public void setLayoutAccountName(String accountName) {
		this.layoutAccountName = accountName;
		if (accountName != null) {
			// if the account name changes - drop the cached account object
			try {
				if (account != null && !accountName.equalsIgnoreCase(account.getAccountName())) {
					account = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			account = null;
		}
		checkInitAccount();
	}

	public OEMessageAccount getAccount() {
		checkInitAccount();
		return account;
	}

	/**
	 * If reading the account's name throws, the layout name stays null.
	 */
	public void setAccount(OEMessageAccount account) {
		this.account = account;
		this.layoutAccountName = null;
		if (account != null) {
			try {
				layoutAccountName = account.getAccountName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getAccountDisplayName() {
		checkInitAccount();
		String name = null;
		if (account != null) {
			name = account.getDisplayName();
		}
		return name;
	}
	
	/**
	 * Falls back to the stored layout name while no account can be resolved.
	 */
	public String getAccountName() {
		checkInitAccount();
		String name = null;
		if (account != null) {
			try {
				name = account.getAccountName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (name == null) {
			name = this.layoutAccountName;
		}
		return name;
	}

	public String getAccountDisplayString() {
		return getAccountDisplayString(this);
	}

	/**
	 * Example: display "Main" and name "ACC1" give "Main (ACC1)"; names equal ignoring case give
	 * just the display name; both missing give null.
	 */
	public static String getAccountDisplayString(Object acctObject) {
		String display = null;
		String name = null;
		if (acctObject != null) {
			if (acctObject instanceof SubAccountByAccount) {
				SubAccountByAccount acct = (SubAccountByAccount) acctObject;
				display = acct.getAccountDisplayName();
				name = acct.getAccountName();
				
			} else if (acctObject instanceof OEMessageAccount) {
				OEMessageAccount acct = (OEMessageAccount) acctObject;
				display = acct.getDisplayName();
				try {
					name = acct.getAccountName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				display = acctObject.toString();
				name = display;
			}
		}
		// Each of display and name fills in for the other, so display is non-null wherever name
		// is.
		if (display == null) {
			display = name;
		}
		if (name == null) {
			name = display;
		}
		String displayStr = display;
		if (name != null && !display.equalsIgnoreCase(name)) {
			displayStr = display + " (" + name + ")";
		}
		return displayStr;
	}

	public String getSubAccountsDisplayString() {
		String value = "";
		if (isUseSelectedSubAccounts()) {
			StringBuilder builder = new StringBuilder(80);
			List<SubAccount> list = getSelectedSubAccounts();
			if (list != null && !list.isEmpty()) {
				for (SubAccount subAccount : list) {
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(subAccount.getDisplayName(true));
				}
			}
			value = builder.toString();
		} else {
			// Shown whenever no selection is in use, including when the flag is on but the list is
			// empty.
			value = "[ all ]";
		}
		return value;
	}
}
