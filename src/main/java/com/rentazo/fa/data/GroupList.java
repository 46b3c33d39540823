package com.rentazo.fa.data;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.util.StringComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

public class GroupList extends SettingsData
{
	/**
	 * Totals, section title and future contract prefixes all begin with "::", so a test for this
	 * prefix matches all of them. The longer prefixes must be tested before the bare "::".
	 */
	public final static String SPECIAL_ROW_PREFIX = "::";
	public final static String TOTALS_ROW_PREFIX_STRING = "::+";
	public final static String SECTION_TITLE_PREFIX_STRING = "::";
	public final static String FUTURE_CONTRACT_PREFIX_STRING = "::{F}";
	/**
	 * Unique Identifiers for GroupList data
	 */
	public final static String NUM_OF_SYMBOLS_LID = "NS";
	public final static String PANE_COUNT_LID = "QWPaneCount";
	public final static String SYMBOL_STRINGS_LID = "S";
	public final static String COLUMN_INDEX_LID = "Column";

	private final static String GROUPLIST_TYPE = "grouptype";

	public static final String BASIC_GROUP = "basic";
	public static final String FILE_GROUP = "managed";
	public static final String CUSTOMER_FIELD_GROUP = "customerFieldGroup";
	public static final String GLOBAL_OE_GROUP = "global";
	public static final String LME_GROUP = "lmeGroup";
	public static final String PAIRS_GROUP = "pairs";
	public static final String USER_SPREADS_GROUP = "userSpreads";

	public final static int BASIC_GROUP_BIT = 1;
	public final static int FILE_GROUP_BIT = 2;
	public final static int CUSTOMER_FIELD_GROUP_BIT = 4;
	public final static int GLOBAL_OE_GROUP_BIT = 8;
	public final static int LME_GROUP_BIT = 16;
	public final static int PAIRS_GROUP_BIT = 32;
	public final static int USER_SPREADS_GROUP_BIT = 64;
	/**
	 * 31 is the OR of the bits from BASIC through LME (1+2+4+8+16). 127 adds PAIRS and
	 * USER_SPREADS, covering all seven types.
	 */
	public final static int ALL_GROUP_TYPE_BITS_A = 31;
	public final static int ALL_GROUP_TYPE_BITS_B = 127;
	/**
	 * Unique Identifiers for customer field group data
	 */
	private final static String CUSTOMER_FIELD_ID = "customerFieldID";

	/**
	 * Unique Identifiers for lme list data
	 */
	private final static String LME_METAL = "lmeMetal";
	private final static String LME_LIST_TYPE = "lmeListType";

	/**
	 * Unique Identifiers for file list data
	 */
	private final static String PATH = "path";
	private final static String RELOAD = "reload";
	private final static String RELOAD_TIME = "reloadTime";

	/**
	 * Unique Identifiers for global list data
	 */
	private final static String NUM_OF_ACCOUNTS = "numAccounts";
	private final static String ACCOUNT = "Account";
	private final static String SHOW_PENDING_ORDERS = "showPendingOrders";
	private final static String SHOW_OPEN_TARGETS = "showOpenTargets";
	private final static String SHOW_PENDING_TARGETS = "showPendingTargets";
	private final static String SHOW_ALL_TARGETS = "showAllTargets";
	private final static String SHOW_OPEN_POSITIONS = "showOpenPositions";
	private final static String SHOW_CLOSED_POSITIONS = "showClosedPositions";
	private final static String SHOW_TRADED_TODAY = "showTradedToday";
	private final static String SHOW_MY_PENDING_ORDERS = "showMyPendingOrders";
	private final static String SHOW_MY_OPEN_TARGETS = "showMyOpenTargets";
	private final static String SHOW_MY_PENDING_TARGETS = "showMyPendingTargets";
	private final static String SHOW_MY_TARGETS = "showMyTargets";

	// Time when this file list was last reloaded
	private long lastReloadTime = System.currentTimeMillis();

	/**
	 * Guards every read and write of accountList.
	 */
	private Object accountListSemaphore = new Object();
	private List<OEMessageAccount> accountList;

	// Extracted list of symbols
	private Vector<String> symbolList;

	// Used for splitting comma delimited text into individual tokens
	private static final Pattern commaDelim = Pattern.compile(",");

	/**
	 * Creates named settings data
	 * <p/>
	 * Since name is needed to load data, no parameterless constructor is provided
	 *
	 * @param name The name of the SettingsData
	 */
	public GroupList(String name, boolean createProperties)
	{
		// Collection 2 is the same one that getUniqueCopyName and getGroupLists read group lists
		// from.
		super(2, name, createProperties);
	}

	public GroupList(SettingsData sd)
	{
		// No properties are created here because they are taken from sd on the next line.
		this(sd.getName(), false);
		this.setProperties(sd.getProperties());
	}

	/**
	 * The symbol list is reloaded before the event is posted, so listeners see the updated
	 * symbols.
	 */
	public void saveList(DataSource userData)
	{
		// Save the data to the datasource
		userData.saveSetting(this);

		// Update symbol list based on contents of group
		reloadSymbolList();

		// Notify anyone listening that a group list has been changed
		GroupListEvent event = new GroupListEvent(this, this);
		event.setEventType(1);
		EventRegistry.postEvent("GroupListEvent", event);
	}

	/**
	 * Create a copy of this list with the same name as the original.
	 * This is intended to be used preparing an update of an existing group list.
	 *
	 * @return GroupList -- the new copy
	 */
	public GroupList makeCopySameName()
	{
		String thisName = this.getName();
		return makeCopy(thisName, thisName);
	}

	/**
	 * Create a copy of this list with a new name with a sequential identifier appended, if needed
	 * This is intended to be used in the creation of a new GroupList.
	 *
	 * @return GroupList -- the new copy
	 */
	public GroupList makeCopyNewName()
	{
		String thisName = this.getName();
		String copyName = getUniqueCopyName(thisName);
		return makeCopy(thisName, copyName);
	}

	/**
	 * Special group lists are copied intact; for other groups, keys prefixed with
	 * the original name are renamed to use the copy name.
	 */
	public GroupList makeCopy(String origName, String copyName)
	{
		GroupList copy = new GroupList(copyName, true);
		// Duplicate the main list settings data
		Properties thisProps = this.vproperties;
		Properties copyProps = copy.vproperties;
		if (thisProps != null)
		{
			// If name has not changed, just copy all properties over
			if (origName.equals(copyName))
			{
				copyProps.putAll(thisProps);
			}
			// Any special group types need to be copied intact
			else if(this.isCustomerFieldGroup() || this.isFileGroup() || this.isGlobalGroup() || this.isMonitoredPairsGroup() || this.isUserSpreadsGroup()) {
				// Special groups keep their data under fixed keys that carry no name prefix, so
				// nothing needs renaming.
				copyProps.putAll(thisProps);
			}
			// Just copy all properties over except for the basic ones
			else
			{
				// Figure out what keys to exclude
				HashSet<String> excludeKeys = new HashSet<String>();
				excludeKeys.add(GROUPLIST_TYPE);
				excludeKeys.add("Name");
				if (this.isLMEGroup())
				{
					excludeKeys.add("lmeMetal");
					excludeKeys.add("lmeListType");
				}
				else if (this.isBasicGroup())
				{
				}

				// For each key
				for (Object thisKey : thisProps.keySet())
				{
					Object key = thisKey;
					Object value = thisProps.get(thisKey);
					// Transform key to use new name
					if (key instanceof java.lang.String)
					{
						String origKey = (String)key;
						boolean excluded = excludeKeys.contains(origKey);
						// Only keys that start with the original name are renamed. For example,
						// "TechNS" becomes "Tech-02NS". Excluded keys are copied unchanged even
						// when they start with the name, so a group named "lme" keeps "lmeMetal".
						if (!excluded && origKey.startsWith(origName))
						{
							key = copyName + origKey.substring(origName.length());
						}
					}
					// Intentionally doing a blind put to override any existing values
					copyProps.put(key, value);
				}
			}
		}
		// Always set new name
		copy.put("Name", copyName);
		// The name is set after the properties are copied, so it overrides any "Name" copied from
		// the original.
		copy.setName(copyName);

		// Duplicate the account array if account array has been initialized
		if (this.accountList != null)
		{
			synchronized (this.accountListSemaphore)
			{
				// Checked again under the lock, because resetAccountList may clear the list
				// between the unlocked test and taking the lock.
				if (this.accountList != null)
				{
					// The copy gets its own list, but it holds the same account objects as the
					// original.
					List<OEMessageAccount> copyAccountList = new ArrayList<OEMessageAccount>();
					for (OEMessageAccount acct : this.accountList)
					{
						copyAccountList.add(acct);
					}
					copy.accountList = copyAccountList;
				}
			}
		}

		// Initialize the copy's symbol list
		copy.reloadSymbolList();
		return copy;
	}

	/**
	 * Generates a unique name for this group list
	 *
	 * @return String
	 */
	private static String getUniqueCopyName(String basename)
	{
		// Builds the copy name. The base is trimmed; a null or blank base becomes "Group" and
		// always gets a suffix starting at -01. A base already in use, compared
		// case-insensitively, gets a suffix starting at -02. For example, with "TECH" and
		// "TECH-02" taken, "Tech" gives "Tech-03".
		String copyName = null;
		String basenameUpper = null;
		boolean isDefaultBasename = false;
		if (basename != null)
		{
			basename = basename.trim();
		}
		// Provide default basename if problem
		if (basename == null || basename.length() == 0)
		{
			isDefaultBasename = true;
			basename = "Group";
		}
		basenameUpper = basename.toUpperCase();

		HashSet<String> nameSet = new HashSet<String>();
		// Get master user data source
		DataSource userData = UserData.getMasterUser();
		if (userData != null)
		{
			SettingsCollection settingsCollection = userData.getSettingsCollection(2);
			String[] groupListNames = settingsCollection.getSettingNames();
			for (int i = 0; i < groupListNames.length; i++)
			{
				String name = groupListNames[i];
				if (name != null && name.length() > 0)
				{
					nameSet.add(name.toUpperCase());
				}
			}
		}

		// Basename needs to be altered
		if (nameSet.contains(basenameUpper) || isDefaultBasename)
		{
			int startIndex = 2;
			// Default basename starts with suffix -01
			if (isDefaultBasename)
			{
				startIndex = 1;
			}
			// Find the first free numeric suffix
			for (int nn = startIndex; nn < 1000; nn++)
			{
				String tmpName = null;
				// Pads single digits so that suffixes read -01 through -09, then -10 up to -999.
				if (nn < 10)
				{
					tmpName = basename + "-0" + nn;
				}
				else
				{
					tmpName = basename + "-" + nn;
				}
				if (!nameSet.contains(tmpName.toUpperCase()))
				{
					copyName = tmpName;
					break;
				}

			}
		}
		else
		{
			copyName = basename;
		}

		// Fall back to basename if problem
		if (copyName == null)
		{
			copyName = basename;
		}
		return copyName;
	}

	/**
	 * Retrieves all symbols in this view
	 *
	 * @return A list of symbols in existing order
	 */
	public Vector<String> getSymbolList()
	{
		Vector<String> retList = this.symbolList;
		// Special groups rebuild the list from their external source on every call. Basic and LME
		// lists stay cached until saveList or makeCopy reloads them. The cached Vector itself is
		// returned.
		if (retList == null || !isNormalSymbolGroup())
		{
			reloadSymbolList();
			retList = this.symbolList;
		}
		return retList;
	}

	/**
	 * Basic normal groups have symbols that can be edited directly by user
	 *
	 * @return boolean - true for lme and basic groups
	 */
	public boolean isNormalSymbolGroup()
	{
		// Basic, LME and untyped groups count as normal.
		boolean specialGroup = isCustomerFieldGroup() || isFileGroup() || isGlobalGroup() || isMonitoredPairsGroup()
			|| isUserSpreadsGroup();
		return !specialGroup;
	}

	public boolean isSymbolListSourceSupported()
	{
		return this.isMonitoredPairsGroup() || this.isUserSpreadsGroup();
	}

	/**
	 * This group's symbols should be editable
	 */
	public boolean isSymbolEditable()
	{
		return isNormalSymbolGroup() || isLMEWatchList();
	}

	/**
	 * Refreshes the list of symbols in this view based on type of group
	 */
	private void reloadSymbolList()
	{
		// Any group type that matches none of these, including an unset type, is read as a basic
		// list.
		if (isFileGroup())
		{
			symbolList = reloadFileGroup();
		}
		else if (isGlobalGroup())
		{
			symbolList = reloadGlobalGroup();
		}
		else if (isCustomerFieldGroup())
		{
			symbolList = reloadCustomerFieldGroup();
		}
		else if (isLMEGroup())
		{
			symbolList = reloadLMEGroup();
		}
		else if (isMonitoredPairsGroup())
		{
			symbolList = reloadMonitoredPairsGroup();
		}
		else if (isUserSpreadsGroup())
		{
			symbolList = reloadUsersSpreadGroup();
		}
		else
		// Default is basic group type
		{
			symbolList = reloadBasicSymbolList();
		}
	}


	public boolean isBasicGroup()
	{
		boolean isBasic = false;
		String groupType = get(GROUPLIST_TYPE);
		// A group with no stored type counts as basic.
		if (groupType == null || BASIC_GROUP.equals(groupType))
		{
			isBasic = true;
		}
		return isBasic;
	}

	/**
	 * Get the list of symbols in this GroupList.
	 */
	private Vector<String> reloadBasicSymbolList()
	{
		Vector<String> symbolEntries = new Vector<String>();
		// The stored "Name" property takes precedence over the object name when building the keys.
		String groupName = get("Name", this.getName());
		int numStrings = getInt(groupName + NUM_OF_SYMBOLS_LID, 0);
		int realNumPanes = getInt(groupName + PANE_COUNT_LID, 1);
		// When no pane count is stored, realNumPanes is 1 and numPanes is 0, so one pass reads the
		// unsuffixed keys "<name>S<i>". With a stored count of 2 and NS of 3 for "Tech", six keys
		// are read, TechS0Column0 through TechS2Column1. A stored count of 0 yields no symbols.
		int numPanes = getInt(groupName + PANE_COUNT_LID, 0);
		String columnStr = "";
		for (int j = 0; j < realNumPanes; j++)
		{
			if (numPanes != 0)
			{
				columnStr = GroupList.COLUMN_INDEX_LID + j;
			}
			for (int i = 0; i < numStrings; i++)
			{
				String symbolString = get(groupName + GroupList.SYMBOL_STRINGS_LID + i + columnStr);
				// Missing entries are skipped, so the result can hold fewer than NS symbols per
				// pane.
				if (symbolString != null)
				{
					symbolEntries.addElement(symbolString);
				}
			}
		}
		return symbolEntries;
	}

	public boolean isGlobalGroup()
	{
		boolean isGlobal = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && GLOBAL_OE_GROUP.equals(groupType))
		{
			isGlobal = true;
		}
		return isGlobal;
	}

	public void setGlobalGroup()
	{
		put(GROUPLIST_TYPE, GLOBAL_OE_GROUP);
	}

	/**
	 * Determines the list of symbols for this view from global group
	 *
	 * @return a vector with order symbol strings
	 */
	private Vector<String> reloadGlobalGroup()
	{
		Vector<String> symbolEntries = new Vector<String>();
		GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(this.getName());
		// A group missing from the repository yields an empty list.
		if (globalGroup != null)
		{
			// Reset an active pending query before fetching the symbols
			if (globalGroup.isPendingQueryActive())
			{
				globalGroup.resetPendingQuery();
			}
			symbolEntries = globalGroup.getSymbolList();
		}
		return symbolEntries;
	}


	/**
	 * Appends to retList, which must not be null.
	 */
	public void getAccountList(List<OEMessageAccount> retList)
	{
		List<OEMessageAccount> list = getAccountList();
		if (list != null)
		{
			retList.addAll(list);
		}
	}

	/**
	 * Builds the list lazily from the stored account names and caches it. Names not found in the
	 * collection are dropped. If the collection is null, an empty list is cached and kept until
	 * the next reset. The cached list itself is returned.
	 */
	public List<OEMessageAccount> getAccountList()
	{
		List<OEMessageAccount> selectedAccounts = null;
		synchronized (accountListSemaphore)
		{
			// Look up the accounts by name when the list is not yet built
			if (accountList == null)
			{
				List<OEMessageAccount> groupAccountList = new ArrayList<OEMessageAccount>();
				OEAccountCollection allAccounts = OEServerConnection.getAccountCollection();
				if (allAccounts != null)
				{
					int numAccounts = getInt(NUM_OF_ACCOUNTS, 0);
					for (int i = 0; i < numAccounts; i++)
					{
						String accountName = get(ACCOUNT + i);
						OEMessageAccount account = allAccounts.getAccountByName(accountName);
						if (account != null)
						{
							groupAccountList.add(account);
						}
					}
				}
				accountList = groupAccountList;
			}
			selectedAccounts = accountList;
		}
		return selectedAccounts;
	}

	/*
	 * Add the checked accounts to the list and put it in the properties
	 */
	public void setAccountList(List<OEMessageAccount> selectedAccounts)
	{
		synchronized (accountListSemaphore)
		{
			// An account whose name cannot be read is skipped without leaving a gap in the
			// indices. Account keys above the new count stay in the properties but are never read,
			// because NUM_OF_ACCOUNTS bounds the lookup.
			int count = 0;
			int index = 0;
			for (OEMessageAccount account : selectedAccounts)
			{
				try
				{
					String name = account.getAccountName();
					put(ACCOUNT + index, name);
					index++;
					count++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			putInt(NUM_OF_ACCOUNTS, count);
		}
		// Clears the cache so that the next getAccountList resolves the names just stored.
		resetAccountList();
	}

	private void resetAccountList()
	{
		synchronized (accountListSemaphore)
		{
			// Clear the cached list to force a lookup on next access
			accountList = null;
		}
	}

	public boolean isShowPendingOrders()
	{
		return getBoolean(SHOW_PENDING_ORDERS, false);
	}

	public boolean isShowOpenTargets()
	{
		return getBoolean(SHOW_OPEN_TARGETS, false);
	}

	public boolean isShowPendingTargets()
	{
		return getBoolean(SHOW_PENDING_TARGETS, false);
	}

	public boolean isShowAllTargets()
	{
		return getBoolean(SHOW_ALL_TARGETS, false);
	}

	public boolean isShowOpenPositions()
	{
		return getBoolean(SHOW_OPEN_POSITIONS, false);
	}

	public boolean isShowClosedPositions()
	{
		return getBoolean(SHOW_CLOSED_POSITIONS, false);
	}

	public boolean isShowTradedToday()
	{
		return getBoolean(SHOW_TRADED_TODAY, false);
	}

	public boolean isShowMyPendingOrders()
	{
		return getBoolean(SHOW_MY_PENDING_ORDERS, false);
	}

	public boolean isShowMyOpenTargets()
	{
		return getBoolean(SHOW_MY_OPEN_TARGETS, false);
	}

	public boolean isShowMyPendingTargets()
	{
		return getBoolean(SHOW_MY_PENDING_TARGETS, false);
	}

	public boolean isShowMyTargets()
	{
		return getBoolean(SHOW_MY_TARGETS, false);
	}

	public void setShowPendingOrders(boolean isShow)
	{
		putBoolean(SHOW_PENDING_ORDERS, isShow);
	}

	public void setShowOpenTargets(boolean isShow)
	{
		putBoolean(SHOW_OPEN_TARGETS, isShow);
	}

	public void setShowPendingTargets(boolean isShow)
	{
		putBoolean(SHOW_PENDING_TARGETS, isShow);
	}

	public void setShowAllTargets(boolean isShow)
	{
		putBoolean(SHOW_ALL_TARGETS, isShow);
	}

	public void setShowOpenPositions(boolean isShow)
	{
		putBoolean(SHOW_OPEN_POSITIONS, isShow);
	}

	public void setShowClosedPositions(boolean isShow)
	{
		putBoolean(SHOW_CLOSED_POSITIONS, isShow);
	}

	public void setShowTradedToday(boolean isShow)
	{
		putBoolean(SHOW_TRADED_TODAY, isShow);
	}

	public void setShowMyPendingOrders(boolean isShow)
	{
		putBoolean(SHOW_MY_PENDING_ORDERS, isShow);
	}

	public void setShowMyOpenTargets(boolean isShow)
	{
		putBoolean(SHOW_MY_OPEN_TARGETS, isShow);
	}

	public void setShowMyPendingTargets(boolean isShow)
	{
		putBoolean(SHOW_MY_PENDING_TARGETS, isShow);
	}

	public void setShowMyTargets(boolean isShow)
	{
		putBoolean(SHOW_MY_TARGETS, isShow);
	}


	public boolean containsOrderItem()
	{
		// These three checks are only true for global groups, whatever the show flags hold.
		return this.isGlobalGroup() && (this.isShowPendingOrders() || this.isShowMyPendingOrders());
	}

	public boolean containsTargetItem()
	{
		return this.isGlobalGroup()
			&& (this.isShowAllTargets()||this.isShowMyOpenTargets() || this.isShowMyPendingTargets() || this.isShowMyTargets() || this.isShowOpenTargets() || this.isShowPendingTargets());
	}

	public boolean containsPositionItem()
	{
		return this.isGlobalGroup() && (this.isShowOpenPositions() || this.isShowClosedPositions() || this.isShowTradedToday());
	}

	/**
	 * Determines whether or not this group list is a File Group Type
	 *
	 * @return true or false
	 */
	public boolean isFileGroup()
	{
		boolean isFile = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && FILE_GROUP.equals(groupType))
		{
			isFile = true;
		}
		return isFile;
	}

	/**
	 * Flags this GroupList as a File Group
	 */
	public void setFileGroup()
	{
		put(GROUPLIST_TYPE, FILE_GROUP);
	}

	/**
	 * Reads in symbols from File Group
	 *
	 * @return Vector of symbols in order read in
	 */
	private Vector<String> reloadFileGroup()
	{
		BufferedReader reader = null;
		Vector<String> symbolEntries = new Vector<String>();
		String filePath = get(PATH);
		File managedFile = new File(filePath);
		// Verify this file exists
		if (managedFile.exists())
		{
			try
			{
				// Open up the file
				reader = new BufferedReader(new FileReader(managedFile));
				// Read the first line - assumed to be headers
				String aLine = reader.readLine();
				// The limit of -1 keeps trailing empty fields, so "IBM," splits into two fields
				// and empty symbols are still added. An empty file gives a null line here; the
				// exception is caught and the list stays empty.
				String[] fieldList = commaDelim.split(aLine, -1);
				// Find the index of the Symbol field
				int symbolPos = 0;
				boolean symbolColFound = false;
				for (int x = 0; x < fieldList.length; x++)
				{
					String testField = fieldList[x];
					if (testField.equalsIgnoreCase("Symbol"))
					{
						symbolPos = x;
						symbolColFound = true;
						break;
					}
				}

				// Read each line to extract the Symbol
				if (symbolColFound)
				{
					aLine = reader.readLine();
				}
				while (aLine != null)
				{
					fieldList = commaDelim.split(aLine, -1);
					if (fieldList.length > symbolPos)
					{
						// Extract the symbol
						symbolEntries.add(fieldList[symbolPos]);
					}
					aLine = reader.readLine();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Close the file if it was opened
		if (reader != null)
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Reset account list for this group, which now may have been redefined
		resetAccountList();
		return symbolEntries;
	}

	/**
	 * Returns complete path and filename of file group
	 */
	public String getFileName()
	{
		String fileName = null;
		Properties properties = this.getProperties();
		if (properties != null)
		{
			fileName = properties.getProperty(PATH);
		}
		return fileName;
	}

	/**
	 * Sets the specific settings for a file based portfolio
	 *
	 * @param filePath        - the path to the File
	 * @param isReloadFile    - true or false to indicate whether the file should be reloaded on an interval
	 * @param reloadInMinutes - the time interval in minutes the file should be reloaded
	 */
	public void setFileSettings(String filePath, boolean isReloadFile, int reloadInMinutes)
	{
		put(PATH, filePath);
		putBoolean(RELOAD, isReloadFile);
		putInt(RELOAD_TIME, reloadInMinutes);
	}

	/**
	 * Retrieves the reload attribute
	 *
	 * @return - true if Reload attribute is set to true, false otherwise
	 */
	public boolean isFileReload()
	{
		return getBoolean(RELOAD, false);
	}

	/**
	 * Returns the File reload interval
	 *
	 * @return - interval in minutes the file should be reloaded
	 */
	public int getFileReloadTime()
	{
		// The interval is in minutes and defaults to 5 when none is stored.
		return getInt(RELOAD_TIME, 5);
	}

	/**
	 * Returns last time this file was reloaded
	 */
	public long getLastFileReloadTime()
	{
		// Starts at construction time. Only setLastFileReloadTime changes it, not reloadFileGroup.
		return lastReloadTime;
	}

	/**
	 * Sets last time this file was reloaded
	 */
	public void setLastFileReloadTime(long time)
	{

		lastReloadTime = time;
	}

	/**
	 * Determines whether or not this group list is a Customer Field Group Type
	 *
	 * @return true or false
	 */
	public boolean isCustomerFieldGroup()
	{
		boolean isCustomerField = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && CUSTOMER_FIELD_GROUP.equals(groupType))
		{
			isCustomerField = true;
		}
		return isCustomerField;
	}

	/**
	 * Flags this GroupList as a Customer Field Group
	 */
	public void setCustomerFieldGroup()
	{
		put(GROUPLIST_TYPE, CUSTOMER_FIELD_GROUP);
	}

	/**
	 * Retrieves the symbols associated with this group's customer field id
	 *
	 * @return Vector of symbols in order read in
	 */
	private Vector<String> reloadCustomerFieldGroup()
	{
		Vector<String> symbolEntries = new Vector<String>();
		List<String> list = CustomerFieldGroups.getInstance().getGroupListSymbols(getCustomerFieldID());
		if (list != null && list.size() > 0)
		{
			symbolEntries.addAll(list);
		}
		return symbolEntries;
	}

	/**
	 * Returns group id associated with this group
	 */
	public int getCustomerFieldID()
	{
		// Returns -1 when no id has been stored.
		return getInt(CUSTOMER_FIELD_ID, -1);
	}

	/**
	 * Sets the group id associated with this group
	 *
	 * @param customerFieldId - id of the customer field group
	 */
	public void setCustomerFieldID(int customerFieldId)
	{
		putInt(CUSTOMER_FIELD_ID, customerFieldId);
	}

	/**
	 * Determines whether or not this is a Pairs Group Type
	 *
	 * @return true or false
	 */
	public boolean isMonitoredPairsGroup()
	{
		boolean isPairs = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && PAIRS_GROUP.equals(groupType))
		{
			isPairs = true;
		}
		return isPairs;
	}

	/**
	 * Flags this GroupList as a Pairs Group
	 */
	public void setMonitoredPairsGroup()
	{
		put(GROUPLIST_TYPE, PAIRS_GROUP);
	}

	/**
	 * Retrieves the names of the monitored pairs as symbols
	 *
	 * @return Vector of pair names, sorted
	 */
	private Vector<String> reloadMonitoredPairsGroup()
	{
		Vector<String> symbolEntries = new Vector<String>();

		// Add the current pairs
		List<MonitoredPair> list = MonitoredPairMgr.getPairsList();
		if (list != null && !list.isEmpty())
		{
			for (MonitoredPair pair : list)
			{
				symbolEntries.add(pair.getName());
			}
		}
		// Add the old pairs
		list = MonitoredPairMgr.getPairsListLegacy();
		if (list != null && !list.isEmpty())
		{
			for (MonitoredPair pair : list)
			{
				symbolEntries.add(pair.getName());
			}
		}

		// Sort this list
		Collections.sort(symbolEntries, new StringComparator());

		return symbolEntries;
	}


	/**
	 * Determines whether or not this is a UserSpreads Group Type
	 *
	 * @return true or false
	 */
	public boolean isUserSpreadsGroup()
	{
		boolean isUserSpread = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && USER_SPREADS_GROUP.equals(groupType))
		{
			isUserSpread = true;
		}
		return isUserSpread;
	}

	/**
	 * Flags this GroupList as a UserSpreads Group
	 */
	public void setUserSpreadsGroup()
	{
		put(GROUPLIST_TYPE, USER_SPREADS_GROUP);
	}

	/**
	 * Retrieves the symbols or aliases of user defined spread objects
	 *
	 * @return Vector of symbols in order read in
	 */
	private Vector<String> reloadUsersSpreadGroup()
	{
		Vector<String> symbolEntries = new Vector<String>();
		List<String> list = UserSpreadDataUtils.getSymbolList();
		if (list != null)
		{
			symbolEntries.addAll(list);
		}
		return symbolEntries;
	}

	/**
	 * Determines whether or not this is a LME Group Type
	 *
	 * @return true or false
	 */
	public boolean isLMEGroup()
	{
		boolean isLME = false;
		String groupType = get(GROUPLIST_TYPE);
		if (groupType != null && LME_GROUP.equals(groupType))
		{
			isLME = true;
		}

		return isLME;
	}

	/**
	 * flags this GroupList as a LME Group
	 */
	public void setLMEGroup()
	{
		put(GROUPLIST_TYPE, LME_GROUP);
	}

	/**
	 * Reads in symbols associated with this LME Group
	 *
	 * @return Vector of symbols in order read in
	 */
	private Vector<String> reloadLMEGroup()
	{
		Vector<String> symbolEntries = null;
		// Only watch lists read stored symbols; active lists always return an empty list.
		if (isLMEWatchList())
		{
			// Since this is an LME WL, we're just returning a basic list
			symbolEntries = reloadBasicSymbolList();
		}
		else
		// Only watch lists can contain symbols
		{
			symbolEntries = new Vector<String>();
		}
		return symbolEntries;
	}

	public String getLMEMetal()
	{
		return get(LME_METAL, null);
	}

	public void setLMEWatch(String metal)
	{
		// A null metal is stored as "", which makes this a general watch list.
		if (metal == null)
		{
			metal = "";
		}
		put(LME_METAL, metal);
		putInt(LME_LIST_TYPE, 0);
	}

	public void setLMEActive(String metal)
	{
		put(LME_METAL, metal);
		putInt(LME_LIST_TYPE, 1);
	}

	/**
	 * Checks if this list is a watch list
	 *
	 * @return - true if it is, false if it's an active list
	 */
	public boolean isLMEWatchList()
	{
		if (isLMEGroup())
		{
			// A list type of 0 marks a watch list and 1 an active list. An unset type defaults to
			// 0, so such a group is a watch list.
			int listType = getInt(LME_LIST_TYPE, 0);
			if (listType == 0)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isLMEGeneralWatchList()
	{
		if (isLMEWatchList())
		{
			String metal = getLMEMetal();
			// An absent or empty metal means a general watch list rather than one for a single
			// metal.
			if (metal == null || metal.length() == 0)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isLMEMetalSpecificWatchList()
	{
		if (isLMEWatchList())
		{
			String metal = getLMEMetal();
			if (metal != null && metal.length() > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if this list is an active (trading) list
	 *
	 * @return true if it is, false if it's a watch list
	 */
	public boolean isLMEActiveList()
	{
		if (isLMEGroup())
		{
			int listType = getInt(LME_LIST_TYPE, 0);
			if (listType == 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets a list of group names to include. Various flags may be set to include only certain of the supported
	 * group types.
	 */
	public static List<String> getGroupListNames(int wantedTypesMask)
	{
		List<GroupList> groups = GroupList.getGroupLists(wantedTypesMask);
		List<String> names = new ArrayList<String>();
		for (GroupList group : groups)
		{
			if (group != null)
			{
				names.add(group.getName());
			}
		}
		return names;
	}

	/**
	 * Gets a list of group lists to include. Various flags may be set to include only certain of the supported
	 * group types.
	 */
	public static List<GroupList> getGroupLists(int wantedTypesMask)
	{
		List<GroupList> lists = new ArrayList<GroupList>();
		DataSource userData = UserData.getMasterUser();
		if (userData != null)
		{
			SettingsCollection settingsCollection = userData.getSettingsCollection(2);
			if (settingsCollection != null)
			{
				String[] groupListNames = settingsCollection.getSettingNames();
				for (String groupListName : groupListNames)
				{
					// Every entry in settings collection 2 must be a GroupList, or this cast
					// fails.
					GroupList group = (GroupList) settingsCollection.get(groupListName);
					if (group != null)
					{
						boolean include = false;
						// A mask of 0 or -1 includes every group. Otherwise a group is kept when
						// the bit for its type is set; for example, a mask of 3 keeps basic and
						// file groups. A group whose type string matches no known type is never
						// included under other masks.
						if (wantedTypesMask == 0 || wantedTypesMask == -1)
						{
							include = true;
						}
						else
						{
							if (group.isBasicGroup() && (wantedTypesMask & GroupList.BASIC_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isFileGroup() && (wantedTypesMask & GroupList.FILE_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isCustomerFieldGroup()
								&& (wantedTypesMask & GroupList.CUSTOMER_FIELD_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isGlobalGroup() && (wantedTypesMask & GroupList.GLOBAL_OE_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isLMEGroup() && (wantedTypesMask & GroupList.LME_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isMonitoredPairsGroup() && (wantedTypesMask & GroupList.PAIRS_GROUP_BIT) != 0)
							{
								include = true;
							}
							else if (group.isUserSpreadsGroup() && (wantedTypesMask & GroupList.USER_SPREADS_GROUP_BIT) != 0)
							{
								include = true;
							}
						}
						if (include)
						{
							lists.add(group);
						}
					}
				}
			}
		}
		return lists;
	}
}
