/*
 * Holds order display and filter settings for a depth trading view: flags to suppress held or stop
 * orders, a collapse flag, account and user filters, and two text templates for order labels.
 * loadLayout and saveLayout store each list as a count key plus one indexed key per entry, all
 * prefixed by the tab name. isAccountMatch and isUserMatch apply the filters, where an "all" flag
 * overrides the selected list. clone copies the three lists so that a cloned object can be edited
 * without changing the original.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.data.SettingsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DepthTradingOrderPrefs implements Cloneable
{
	/**
	 * Suffixes are joined to the tab name, and for list entries the index is appended as well. The
	 * first account of tab "T" is stored under "TdepthPref.AccountName0".
	 */
	private static final String SUPPRESS_HELD_LID = "depthPref.SuppressHeld";

	private static final String SUPPRESS_STOP_LID = "depthPref.SuppressStop";

	private static final String COLLAPSE_ORDERS_LID = "depthPref.CollapseOrders";

	private static final String ALL_ACCOUNTS_LID = "depthPref.AllAccounts";

	private static final String NUMBER_OF_ACCOUNTS_LID = "depthPref.NumberOfAccounts";

	private static final String ACCOUNT_NAME_LID = "depthPref.AccountName";

	private static final String ALL_USERS_LID = "depthPref.AllUsers";

	private static final String NUMBER_OF_USERS_LID = "depthPref.NumberOfUsers";

	private static final String USER_NAME_LID = "depthPref.UserName";

	private static final String ORDER_TEXT_FORMAT_LID =
		"depthPref.orderTextFormatString";

	private static final String ORDER_TEXT_FORMAT_MLS_CHILD_LID =
		"depthPref.orderTextFormatString.mlsChild";

	/**
	 * resetDefaults does not touch the suppress and collapse flags. Because loadLayout passes
	 * their current values as fallbacks, a missing key keeps whatever the object already held.
	 */
	private boolean suppressHeld = false;

	private boolean suppressStop = false;

	private boolean collapseOrders = false;

	/**
	 * When true, any non-empty account matches and selectedAccounts is ignored.
	 */
	private boolean allAccounts = true;

	private List<String> selectedAccounts = new ArrayList<String>();

	private boolean allUsers = true;

	/**
	 * This list is never saved, loaded or reset. It changes only through setAvailableUsers, and
	 * clone copies it.
	 */
	private List<String> availableUsersList = new ArrayList<String>();

	private List<String> selectedUsersList = new ArrayList<String>();

	/**
	 * The label template is built from DepthOrderInfoProvider placeholders as leaves, then
	 * completed and order quantity in parentheses separated by "/".
	 */
	public static final String DEFAULT_ORDER_TEXT_FORMAT_STRING =
		DepthOrderInfoProvider.OrderInfoField.LEAVES_QTY.getPlaceHolder()
			+ " ("
			+ DepthOrderInfoProvider.OrderInfoField.COMPLETED_QTY.getPlaceHolder()
			+ "/"
			+ DepthOrderInfoProvider.OrderInfoField.ORDER_QTY.getPlaceHolder()
			+ ")";

	/**
	 * The template for MLS child orders puts the leg-type placeholder and "> " in front of the
	 * default template.
	 */
	public static final String DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD =
		DepthOrderInfoProvider.OrderInfoField.MLS_LEG_TYPE.getPlaceHolder()
			+ "> " + DEFAULT_ORDER_TEXT_FORMAT_STRING;

	private String orderTextFormatString =
		DEFAULT_ORDER_TEXT_FORMAT_STRING;

	private String orderTextFormatStringMLSChild =
		DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;

	public DepthTradingOrderPrefs()
	{
		resetDefaults();
	}

	public void resetDefaults()
	{
		allAccounts = true;
		// The lists are cleared in place. A list passed in through a setter is therefore emptied
		// for its caller too, and an unmodifiable list would make this throw.
		selectedAccounts.clear();
		allUsers = true;
		selectedUsersList.clear();
		orderTextFormatString = DEFAULT_ORDER_TEXT_FORMAT_STRING;
		orderTextFormatStringMLSChild = DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone would share the list references, so each list is replaced with a copy. The
		// String elements are still shared.
		DepthTradingOrderPrefs returnObject =
			(DepthTradingOrderPrefs)super.clone();
		// Clone the lists
		returnObject.selectedAccounts = deepCloneList(this.selectedAccounts);
		returnObject.selectedUsersList = deepCloneList(this.selectedUsersList);
		returnObject.availableUsersList = deepCloneList(this.availableUsersList);
		return returnObject;
	}

	public static List<String> deepCloneList(List<String> inList)
	{
		// Always returns a Vector whatever the input type, copying the element references in
		// order. A null input throws NullPointerException.
		List<String> outList = new Vector<String>();
		for (String string : inList)
		{
			outList.add(string);
		}
		return outList;
	}

	public boolean isHeldSuppressed()
	{
		return suppressHeld;
	}

	public void setHeldSuppressed(boolean held)
	{
		this.suppressHeld = held;
	}

	public boolean isStopSuppressed()
	{
		return suppressStop;
	}

	public void setStopSuppressed(boolean stopped)
	{
		this.suppressStop = stopped;
	}

	public boolean isCollapseOrders()
	{
		return collapseOrders;
	}

	public void setCollapseOrders(boolean collapseOrders)
	{
		this.collapseOrders = collapseOrders;
	}

	public String getOrderTextFormatString()
	{
		// Never returns null or empty. Either case falls back to the default template.
		if ((orderTextFormatString == null)
			|| (orderTextFormatString.length() == 0))
			return DEFAULT_ORDER_TEXT_FORMAT_STRING;
		return orderTextFormatString;
	}

	public void setOrderTextFormatString(String orderTextFormatString)
	{
		// Input is trimmed before the empty check. For example, "  abc " is stored as "abc", and a
		// string of only spaces becomes the default.
		if (orderTextFormatString != null)
		{
			orderTextFormatString = orderTextFormatString.trim();
		}
		if ((orderTextFormatString == null)
			|| (orderTextFormatString.length() == 0))
		{
			orderTextFormatString = DEFAULT_ORDER_TEXT_FORMAT_STRING;
		}
		this.orderTextFormatString = orderTextFormatString;
	}

	public String getOrderTextFormatStringMLSChild()
	{
		if ((orderTextFormatStringMLSChild == null)
			|| (orderTextFormatStringMLSChild.length() == 0))
			return DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;
		return orderTextFormatStringMLSChild;
	}

	public void setOrderTextFormatStringMLSChild(String orderTextFormatString)
	{
		if (orderTextFormatString != null)
		{
			orderTextFormatString = orderTextFormatString.trim();
		}
		if ((orderTextFormatString == null)
			|| (orderTextFormatString.length() == 0))
		{
			orderTextFormatString = DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD;
		}
		this.orderTextFormatStringMLSChild = orderTextFormatString;
	}

	public void loadLayout(String tabName, final SettingsData layout)
	{
		// Clearing the lists first stops repeated loads from appending the same names again.
		resetDefaults();
		setHeldSuppressed(layout.getBoolean(tabName + SUPPRESS_HELD_LID,
			isHeldSuppressed()));
		setStopSuppressed(layout.getBoolean(tabName + SUPPRESS_STOP_LID,
			isStopSuppressed()));
		setCollapseOrders(layout.getBoolean(tabName + COLLAPSE_ORDERS_LID,
			isCollapseOrders()));
		setAllAccounts(layout.getBoolean(tabName + ALL_ACCOUNTS_LID,
			isAllAccounts()));
		// A missing count gives 0, so no names are read. Null entries are skipped, so the list can
		// end up shorter than the stored count.
		int numOfAccounts =
			layout.getInt(tabName + NUMBER_OF_ACCOUNTS_LID, 0);
		for (int i = 0; i < numOfAccounts; i++)
		{
			String accountName =
				layout.get(tabName + ACCOUNT_NAME_LID + i);
			if (accountName != null)
			{
				selectedAccounts.add(accountName);
			}
		}
		setAllUsers(layout.getBoolean(tabName + ALL_USERS_LID, isAllUsers()));
		int numOfUsers = layout.getInt(tabName + NUMBER_OF_USERS_LID, 0);
		for (int i = 0; i < numOfUsers; i++)
		{
			String userName = layout.get(tabName + USER_NAME_LID + i);
			if (userName != null)
			{
				selectedUsersList.add(userName);
			}
		}
		// A stored empty or blank template is replaced with the default by the setter.
		setOrderTextFormatString(layout.get(tabName
			+ ORDER_TEXT_FORMAT_LID, DEFAULT_ORDER_TEXT_FORMAT_STRING));
		setOrderTextFormatStringMLSChild(layout.get(tabName
			+ ORDER_TEXT_FORMAT_MLS_CHILD_LID,
			DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD));
	}

	public void saveLayout(String tabName, final SettingsData layout)
	{
		layout.putBoolean(tabName + SUPPRESS_HELD_LID, isHeldSuppressed());
		layout.putBoolean(tabName + SUPPRESS_STOP_LID, isStopSuppressed());
		layout.putBoolean(tabName + COLLAPSE_ORDERS_LID, isCollapseOrders());
		layout.putBoolean(tabName + ALL_ACCOUNTS_LID, isAllAccounts());
		// The count is written before the indexed names. Higher-indexed keys from an earlier,
		// larger save are not removed, but load ignores them because the count limits the loop.
		// Saving 3 accounts and then 1 leaves keys 1 and 2 stored, and only key 0 is read back.
		layout
			.putInt(tabName + NUMBER_OF_ACCOUNTS_LID, selectedAccounts.size());
		for (int i = 0; i < selectedAccounts.size(); i++)
		{
			layout.put(tabName + ACCOUNT_NAME_LID + i,
				selectedAccounts.get(i));
		}
		layout.putBoolean(tabName + ALL_USERS_LID, isAllUsers());
		layout.putInt(tabName + NUMBER_OF_USERS_LID, selectedUsersList.size());
		for (int i = 0; i < selectedUsersList.size(); i++)
		{
			layout.put(tabName + USER_NAME_LID + i,
				selectedUsersList.get(i));
		}
		layout.put(tabName + ORDER_TEXT_FORMAT_LID,
			getOrderTextFormatString());
		layout.put(tabName + ORDER_TEXT_FORMAT_MLS_CHILD_LID,
			getOrderTextFormatStringMLSChild());
	}

	public boolean isAllAccounts()
	{
		return allAccounts;
	}

	public void setAllAccounts(boolean allAccounts)
	{
		this.allAccounts = allAccounts;
	}

	public List<String> getSelectedAccounts()
	{
		return selectedAccounts;
	}

	public void setSelectedAccounts(List<String> selectedAccounts)
	{
		this.selectedAccounts = selectedAccounts;
	}

	public boolean isAccountMatch(String accountId)
	{
		// A null or empty id never matches, even when allAccounts is set.
		if ((accountId == null) || (accountId.length() == 0))
		{
			return false;
		}
		if (isAllAccounts())
		{
			return true;
		}
		// List.contains uses equals, so the match is exact and case-sensitive.
		return selectedAccounts.contains(accountId);
	}

	public boolean isAllUsers()
	{
		return allUsers;
	}

	public void setAllUsers(boolean allUsers)
	{
		this.allUsers = allUsers;
	}

	public List<String> getAvailableUsers()
	{
		return availableUsersList;
	}

	public void setAvailableUsers(List<String> availableViews)
	{
		this.availableUsersList = availableViews;
	}

	public List<String> getSelectedUsers()
	{
		return selectedUsersList;
	}

	/**
	 * Stores the caller's list itself, so a later loadLayout or resetDefaults clears that same
	 * list in place.
	 */
	public void setSelectedViewUsers(List<String> selectedUsers)
	{
		this.selectedUsersList = selectedUsers;
	}

	public boolean isUserMatch(String username)
	{
		// As with accounts, a null or empty name is rejected before the allUsers check.
		if ((username == null) || (username.length() == 0))
		{
			return false;
		}
		if (isAllUsers())
		{
			return true;
		}
		return this.selectedUsersList.contains(username);
	}
}
