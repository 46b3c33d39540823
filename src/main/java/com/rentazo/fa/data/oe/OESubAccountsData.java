/*
 * Keeps a process-wide cache of sub accounts, alias names and per-destination and per-account sub
 * account restrictions, read from the master user's "SubAccounts" settings block, and resolves sub
 * accounts for order entry. All state lives in static lists and maps keyed by uppercased names.
 * initData fills them lazily the first time something reads them, and most readers call it first.
 * Lookups turn order messages, order attributes, destinations and accounts into name keys, then
 * pick a sub account by an exact key or by scans over name, custom text 3, memo and display name.
 * saveLists replaces the cache and then writes it back as indexed settings keys in the same layout
 * the loader reads, and getDefaultSubAccount puts destination overrides ahead of exchange-set
 * defaults.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OESubAccountsData
{
	/**
	 * Settings keys are built as prefix + index + suffix. For example, the memo of the third
	 * stored sub account is read from "SubAccount2.Memo" inside the "SubAccounts" block.
	 */
	public static final String SUB_ACCOUNT_SETTINGS = "SubAccounts";
	public static final String NUM_SUB_ACCOUNT_ITEMS_LID = "NumSubAccounts";
	public static final String SUB_ACCOUNT_PREFIX = "SubAccount";
	public static final String NAME_LID = ".Name";
	public static final String DISPLAY_LID = ".DisplayName";
	public static final String MEMO_LID = ".Memo";
	public static final String CUSTOM_TEXT1_LID = ".CustomText1";
	public static final String CUSTOM_TEXT2_LID = ".CustomText2";
	public static final String CUSTOM_TEXT3_LID = ".CustomText3";
	/**
	 * Alias entries use their own prefix and count, so "SubAccountNames0.Name" and
	 * "SubAccountNames0.DisplayName" hold the first alias pair. KEY_LID adds ".Key" to a sub
	 * account entry to hold its system key.
	 */
	private static final String NUM_SUB_ACCOUNT_NAMES_LID = "NumSubAccountNames";
	private static final String SUB_ACCOUNT_NAMES_PREFIX = "SubAccountNames";
	private static final String SUB_ACCOUNT_MISC_PREFIX = "SubAccountMisc";
	private static final String KEY_LID = ".Key";

	/**
	 * Destination restrictions nest the sub account index under the destination index, as in
	 * "DestSubAccount0.SubAccount1.Key" or "DestSubAccount0.SubAccountDefault.DisplayName".
	 * "DestSubAccount0.NumSubAccounts" gives the selected count for that destination.
	 */
	private static final String NUM_DESTINATIONS = "NumDestinations";
	private static final String DEST_SUB_ACCOUNT_PREFIX = "DestSubAccount";
	private static final String NUM_DEST_SUB_ACCOUNTS = ".NumSubAccounts";
	private static final String DEST_SUB_ACCOUNT_DEST_LID = ".Destination";
	private static final String DEST_SUB_ACCOUNT_LID = ".SubAccount";
	private static final String DEST_DEFAULT_SUB_ACCOUNT = ".SubAccountDefault";

	/**
	 * Account restrictions use the destination layout under the "AcctSubAccount" prefix, e.g.
	 * "AcctSubAccount2.Account" and "AcctSubAccount2.SubAccount0.Key", with "NumAccounts" as the
	 * total.
	 */
	private static final String NUM_ACCOUNTS = "NumAccounts";
	private static final String ACCT_SUB_ACCOUNT_PREFIX = "AcctSubAccount";
	private static final String NUM_ACCT_SUB_ACCOUNTS = ".NumSubAccounts";
	private static final String ACCT_SUB_ACCOUNT_ACCT_LID = ".Account";
	private static final String ACCT_SUB_ACCOUNT_LID = ".SubAccount";
	private static final String ACCT_DEFAULT_SUB_ACCOUNT = ".SubAccountDefault";
	
	/**
	 * These suffixes are always joined to "SubAccountMisc", giving keys such as
	 * "SubAccountMisc.AlwaysSend.CustomText1", both when loading and in
	 * fillSettingsDataWithSendCustomTextValues.
	 */
	private static final String ALWAYS_SEND_CUSTOM_TEXT1 = ".AlwaysSend.CustomText1";
	private static final String ALWAYS_SEND_CUSTOM_TEXT2 = ".AlwaysSend.CustomText2";
	private static final String ALWAYS_SEND_CUSTOM_TEXT3 = ".AlwaysSend.CustomText3";

	/**
	 * The flags stay false until initData reads settings or saveLists sets them. Being atomic,
	 * they publish the latest value to readers outside the synchronized methods.
	 */
	private static final AtomicBoolean alwaysSendCustomText1 = new AtomicBoolean(false);
	private static final AtomicBoolean alwaysSendCustomText2 = new AtomicBoolean(false);
	private static final AtomicBoolean alwaysSendCustomText3 = new AtomicBoolean(false);

	//************************************************************************************
	private static final List<SubAccount> subAccountList = new ArrayList<SubAccount>();
	/**
	 * A name key that occurs on more than one sub account maps to null, so a lookup here only
	 * succeeds for an unambiguous name, while containsKey still reports the key as present.
	 */
	private static final HashMap<String, SubAccount> nameToSubAccountMap = new HashMap<String, SubAccount>();
	/**
	 * Same rule as the name map, keyed by the uppercased display name: a display name shared by
	 * two sub accounts stores null.
	 */
	private static final HashMap<String, SubAccount> displayNameToSubAccountMap = new HashMap<String, SubAccount>();
	/**
	 * Keyed by the uppercased system key; if a key repeats, the last sub account put stays.
	 */
	private static final HashMap<String, SubAccount> systemKeyToSubAccountMap = new HashMap<String, SubAccount>();

	//************************************************************************************
	private static final List<SubAccountName> subAccountAliasNameList = new ArrayList<SubAccountName>();
	/**
	 * Maps the uppercased alias name to its display text; getSubAccountDisplayName consults it
	 * only when no sub account matches.
	 */
	private static final HashMap<String, String> subAccountAliasNameMap = new HashMap<String, String>();

	/**
	 * Holds every destination restriction added by the loader or by setDestListPrivate, including
	 * ones that select nothing and set no default.
	 */
	private static final List<SubAccountDestination> subAccountDestList = new ArrayList<SubAccountDestination>();
	private static final List<SubAccountByAccount> subAccountByAccountList = new ArrayList<SubAccountByAccount>();
	/**
	 * Keyed by the uppercased destination name; when two entries share a name, both stay in the
	 * list but the later one wins the map.
	 */
	private static final HashMap<String, SubAccountDestination> destNameToSubAccountDestMap = new HashMap<String, SubAccountDestination>();
	/**
	 * Same layout as the destination map, keyed by the uppercased account name.
	 */
	private static final HashMap<String, SubAccountByAccount> acctNameToSubAccountMap =	new HashMap<String, SubAccountByAccount>();
	

	//******************************************************************************
	private final static Boolean USE_CASE_SENSITIVE_NAMES = false;

	/**
	 * Set while one thread runs initData. A second caller that fails compareAndSet returns at
	 * once, without waiting, and reads whatever the cache holds.
	 */
	private static AtomicBoolean isLoadingNow = new AtomicBoolean(false);
	/**
	 * Becomes true only after a load that found a master user; reloadList clears it so the next
	 * initData reads settings again.
	 */
	private static AtomicBoolean isLoaded = new AtomicBoolean(false);
	
	//********************************************************************************
	public OESubAccountsData()
	{
	}
	
	//********************************************************************************
	public static boolean isFeatureEnabled()
	{
		// Reads master-user feature 103. A missing master user or any exception gives false, and
		// then the set*Private methods leave their caches empty.
		try {
			return null == UserData.getMasterUser() ? false : UserData.getMasterUser().isFeatureEnabled(103);
		} catch (Exception e) {
			StringOut.stackTrace("Cannot get master user to enable feature");
			return false;
		}
	}
	
	//********************************************************************************
	public static void initializeCache()
	{
		// Only forces the lazy load, so later readers start with a filled cache.
		initData();
	}
	
	//********************************************************************************
	public static boolean isAlwaysSendCustomText1()
	{
		// Loading first means the flag reflects stored settings on the first call rather than its
		// false starting value.
		initData();
		return OESubAccountsData.alwaysSendCustomText1.get();
	}
	
	//********************************************************************************
	public static boolean isAlwaysSendCustomText2()
	{
		initData();
		return OESubAccountsData.alwaysSendCustomText2.get();
	}
	
	//********************************************************************************
	public static boolean isAlwaysSendCustomText3()
	{
		initData();
		return OESubAccountsData.alwaysSendCustomText3.get();
	}
	
	//********************************************************************************
	public static synchronized List<SubAccountName> getSubAccountAliasNamesList()
	{
		initData();
		// Returns a copy taken under the class lock, so the caller can change it without touching
		// the cache or racing setListPrivate.
		return new ArrayList<SubAccountName>(subAccountAliasNameList);
	}

	//********************************************************************************
	public static synchronized List<SubAccount> getSubAccountListWithBlank()
	{
		initData();
		List<SubAccount> list = new ArrayList<SubAccount>(subAccountList);
		// The blank entry goes first, ahead of the sorted sub accounts; the cache itself never
		// holds it.
		list.add(0, SubAccount.BLANK_SUB_ACCOUNT);
		return list;
	}

	//********************************************************************************
	public static synchronized List<SubAccount> getSubAccountList()
	{
		initData();
		return new ArrayList<SubAccount>(subAccountList);
	}
	//********************************************************************************
	public static List<SubAccount> getSubAccountListWithBlank(Object destination)
	{
		return getSubAccountListWithBlank(destination, false);
	}
	//********************************************************************************
	public static List<SubAccount> getSubAccountListWithBlank(Object destinationOrAccount, boolean isAccountProvided)
	{
		initData();
		// getSubAccountList always builds a fresh list, so inserting the blank at index 0 leaves
		// the cache unchanged.
		List<SubAccount> list = getSubAccountList(destinationOrAccount, isAccountProvided);
		list.add(0, SubAccount.BLANK_SUB_ACCOUNT);
		return list;
	}
	
	//********************************************************************************
	public static List<SubAccount> getSubAccountList(Object destination)
	{
		return getSubAccountList(destination, false);
	}
	//********************************************************************************
	public static synchronized List<SubAccount> getSubAccountList(Object destinationOrAccount, boolean isAccountProvided)
	{
		initData();
		// Starts from the full list. An override replaces it wholly instead of intersecting it
		// with the global list.
		List<SubAccount> list = new ArrayList<SubAccount>(subAccountList);
		
		//check selected list overrides
		if (isAccountProvided)
		{
			//get selected accounts list
			SubAccountByAccount subAccountByAccount = getSubAccountByAccount(destinationOrAccount);
			// The full list is kept when the account has no entry or its selected flag is off. For
			// example, an account configured only with a default sub account still sees all sub
			// accounts.
			if (subAccountByAccount != null && subAccountByAccount.isUseSelectedSubAccounts())
			{
				//selected list
				list.clear();
				list.addAll(subAccountByAccount.getSelectedSubAccounts());
			}
		}
		else
		{
			//get selected destinations list
			SubAccountDestination subAccountDestination = getSubAccountDestination(destinationOrAccount);
			// Same rule for destinations, resolved through getSubAccountDestination, which accepts
			// a field, an algo destination or any object by its toString.
			if (subAccountDestination != null && subAccountDestination.isUseSelectedSubAccounts())
			{
				//selected list
				list.clear();
				list.addAll(subAccountDestination.getSelectedSubAccounts());
			}
		}
		
		//return
		return list;
	}

	//********************************************************************************
	private static List<SubAccount> getDestSubAccountList(Object destination)
	{
		// Unlike getSubAccountList, this returns an empty list when there is no selection, and
		// getDefaultSubAccount reads that empty list as "no destination limit".
		initData();
		List<SubAccount> list = new ArrayList<SubAccount>();
	
		//check selected list overrides
		SubAccountDestination subAccountDestination = getSubAccountDestination(destination);
		// No destination entry and an entry without a selection both yield the empty list.
		if (subAccountDestination == null)
			return list;
		if (!subAccountDestination.isUseSelectedSubAccounts())
			return list;

		//selected list
		list.addAll(subAccountDestination.getSelectedSubAccounts());
		return list;
	}

	//********************************************************************************
	public static boolean hasSubAccountsByDestConfigured(Object destination)
	{
		// Null is rejected before any lookup. Any configured entry counts, even one with no
		// selection and no default.
		if (destination == null)
			return false;
		
		SubAccountDestination subAccountDest = OESubAccountsData.getSubAccountDestination(destination);
		if (subAccountDest == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	//********************************************************************************
	public static boolean hasSubAccountsByDestConfigured()
	{
		// Reads the list as it stands without calling initData, so it reports false until
		// something has loaded or saved the cache.
		return !subAccountDestList.isEmpty();
	}
	
	//********************************************************************************
	public static synchronized List<SubAccountDestination> getSubAccountDestinationList()
	{
		initData();
		return new ArrayList<SubAccountDestination>(subAccountDestList);
	}
	
	//********************************************************************************
	public static SubAccount getDestDefaultSubAccount(Object destination)
	{

		// Returns the destination's default only when its override flag is set; the loader sets
		// that flag only after the stored default resolved.
		initData();

		SubAccount destDefaultSubAccount = null;
		SubAccountDestination subAccountDestination = getSubAccountDestination(destination);
		if (subAccountDestination != null && subAccountDestination.isOverrideExchangeDefaultSubAccount())
		{
			destDefaultSubAccount = subAccountDestination.getDefaultSubAccount();
		}

		return destDefaultSubAccount;
	}
	
	//********************************************************************************
	public static synchronized SubAccountDestination getSubAccountDestination(Object destination)
	{
		initData();
		
		SubAccountDestination subAccountDestination = null;

		// A null destination, or one whose name comes out empty, returns null without touching the
		// map.
		if (destination != null)
		{
	    	String destName = null;
			// The name is taken from the field's destination string, the algo destination's name
			// or toString, then uppercased by nameKey, so "dest1" and "DEST1" find the same entry.
			if (destination instanceof OEFieldDestination)
			{
				destName =((OEFieldDestination) destination).getDestination();
			}
			else if (destination instanceof AlgoDestination)
    		{
				destName = ((AlgoDestination) destination).getName();
    		}
			else
			{
				//may be string
				destName = destination.toString();
			}
			
			if (Util.isNotEmpty(destName))
			{
				subAccountDestination = destNameToSubAccountDestMap.get(nameKey(destName));
			}
		}
		return subAccountDestination;
	}
	
	//********************************************************************************
	private static List<SubAccount> getAcctSubAccountList(Object account)
	{
		// Mirrors getDestSubAccountList for accounts: the list is empty unless the account has
		// selected sub accounts.
		initData();
		List<SubAccount> list = new ArrayList<SubAccount>();
	
		//check selected list overrides
		SubAccountByAccount subAccountByAcct = getSubAccountByAccount(account);
		if (subAccountByAcct == null)
			return list;
		if (!subAccountByAcct.isUseSelectedSubAccounts())
			return list;

		//selected list
		list.addAll(subAccountByAcct.getSelectedSubAccounts());
		return list;
	}
	
	//********************************************************************************
	public static boolean hasSubAccountsByAccountConfigured()
	{
		// Like the destination variant, this does not load the cache first.
		return !subAccountByAccountList.isEmpty();
	}

	//********************************************************************************
	public static boolean hasSubAccountsByAccountConfigured(Object account)
	{
		// Returns true for any configured account entry, whatever its selection or default flags.
		if (account == null)
			return false;
		
		SubAccountByAccount subAccountByAcct = OESubAccountsData.getSubAccountByAccount(account);
		if (subAccountByAcct == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	//********************************************************************************
	public static synchronized List<SubAccountByAccount> getSubAccountByAccountList()
	{
		initData();
		return new ArrayList<SubAccountByAccount>(subAccountByAccountList);
	}
	
	//********************************************************************************
	public static SubAccount getAcctDefaultSubAccount(Object account)
	{

		initData();

		SubAccount acctDefaultSubAccount = null;
		SubAccountByAccount subAccountByAcct = getSubAccountByAccount(account);
		// The default is returned only when the override flag is set, and loadSubAccountsByAccount
		// sets it only after resolving the stored default.
		if (subAccountByAcct != null && subAccountByAcct.isOverrideExchangeDefaultSubAccount())
		{
			acctDefaultSubAccount = subAccountByAcct.getDefaultSubAccount();
		}

		return acctDefaultSubAccount;
	}
	
	//********************************************************************************
	public static synchronized SubAccountByAccount getSubAccountByAccount(Object account)
	{
		initData();
		
		SubAccountByAccount subAccountByAcct = null;

		if (account != null)
		{
	    	String acctName = null;
			// An OEMessageAccount gives its name through getAccountName. If that throws, the trace
			// is printed, the name stays null and the method returns null.
			if (account instanceof OEMessageAccount)
			{
				try {
					acctName =((OEMessageAccount) account).getAccountName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				//may be string
				acctName = account.toString();
			}
			
			if (Util.isNotEmpty(acctName))
			{
				subAccountByAcct = acctNameToSubAccountMap.get(nameKey(acctName));
			}
		}
		return subAccountByAcct;
	}
	
	//********************************************************************************
	public static synchronized SubAccount getSubAccountByName(String name)
	{
		// Null or empty input returns null before any map is read.
		initData();
		
		if (name == null || name.length() == 0)
		{
			return null;
		}
		
		// Uppercasing means "sa1" and "SA1" share the key "SA1".
		String nameKey = nameKey(name);
		
		//map is populated with systemKey and name
		if (name.startsWith("{#}"))
		{
			// Input with the "{#}" prefix is treated as a system key and looked up only in the
			// system key map. Anything else goes to the name map, where ambiguous names hold null.
			return systemKeyToSubAccountMap.get(nameKey);
		}
		else
		{
			return nameToSubAccountMap.get(nameKey);
		}
	}
	
	//********************************************************************************
	public static boolean isSubAccountSystemKey(String name)
	{
		// Checks only the "{#}" prefix: it neither confirms that the key exists nor loads the
		// cache.
		if (name == null || name.length() == 0)
		{
			return false;
		}
		else
		{
			return name.startsWith("{#}")?true:false;			
		}
	}
	
	//********************************************************************************
	public static synchronized SubAccount getSubAccountByDisplayName(String displayName)
	{
		// Mirrors getSubAccountByName but reads display names; a display name shared by two sub
		// accounts returns null.
		initData();
		
		if (displayName == null || displayName.length() == 0)
		{
			return null;
		}
		
		String nameKey = nameKey(displayName);
		
		//map is populated with systemKey and name
		if (displayName.startsWith("{#}"))
		{
			return systemKeyToSubAccountMap.get(nameKey);
		}
		else
		{
			return displayNameToSubAccountMap.get(nameKey);
		}		
	}
	
	//********************************************************************************
	public static synchronized boolean isSubAccountExist(String subAccountName)
	{
		initData();
		
		if (subAccountName == null || subAccountName.length() == 0)
		{
			return false;
		}

        // Both passes scan the list instead of the maps. A name or display name shared by several
        // sub accounts therefore still counts as existing, even though the maps hold null for it.
        String searchKey = nameKey(subAccountName);
        
        //search name first
        for (SubAccount item : subAccountList)
        {
			String itemKey = nameKey(item.getName());
			
            if (Util.equals(itemKey, searchKey))
            {
                return true;
            }
        }

        //search display name
        for (SubAccount item : subAccountList)
        {
            String itemKey = nameKey(item.getDisplayName());
			
            if (Util.equals(itemKey, searchKey))
            {
                return true;
            }
        }
        return false;
	}
	
	//********************************************************************************
	public static SubAccount getSubAccountBestMatch(String subAccountName, String memo, String customText3)
	{
		// Passing an empty display name skips the pass that matches dispName.
		return getSubAccountBestMatch("", subAccountName, memo, customText3);
	}
	//********************************************************************************
	public static synchronized SubAccount getSubAccountBestMatch(String dispName, String subAccountName, String memo, String customText3)
	{
		initData();
		
		if (subAccountName == null || subAccountName.length() == 0)
		{
			return null;
		}

        // searchKey is used for both the name and the display-name comparisons below; dispName
        // gets its own key only in the pass that uses it.
        String searchKey = nameKey(subAccountName);
		// An exact system-key match or an unambiguous name match ends the search. The scans below
		// handle ambiguous names and names that only match a display name.
		SubAccount subAccount = getSubAccountByName(subAccountName);
		if (subAccount != null)
			return subAccount;
        
        //search name first
        SubAccount foundNameItem = null;
        int foundNameCount = 0;
        // Counts the sub accounts whose name matches and remembers the first; two entries named
        // "DayTrade 1" give foundNameCount 2.
        for (SubAccount item : subAccountList)
        {
			String itemKey = nameKey(item.getName());
			
            if (Util.equals(itemKey, searchKey))
            {
           		foundNameCount++;
               	if (foundNameItem == null)
                    foundNameItem = item;
            }
        }
        if (foundNameCount == 1)
        {
            //1 match, perfect
        	return foundNameItem;
        }
        
        //search for display name. We can have SA1, SA2 but configured names: MY SA1, MY SA2 and FIX SA1	and FIX SA3
        if (dispName != null && !dispName.isEmpty())
        {
    		// Matches dispName against display names and returns the first hit, even when several
    		// sub accounts share that display name.
    		String searchDisplayKey = nameKey(dispName);
            for (SubAccount item : subAccountList)
            {
                String itemKey = nameKey(item.getDisplayName());
                
                if (Util.equals(itemKey, searchDisplayKey))
                {
                    return item;
                }
            }
        }
        
        //if number of matches is higher than 1, check customText3. we can have 2 items with name=DayTrade 1 but they have diff customText3
        if (foundNameCount > 1 && Util.isNotEmpty(customText3))
        {
            // This branch returns in every case, so when customText3 is given and the name is
            // ambiguous, the memo branch below is never tried.
            SubAccount foundNameText3Item = null;
            int foundNameText3Count = 0;
            for (SubAccount item : subAccountList)
            {
    			String itemKey = nameKey(item.getName());
    			
                if (Util.equals(itemKey, searchKey))
                {
            		String itemValue = item.getCustomText3();
            		String searchValue = customText3;
            		// isSameValue ignores case and treats two nulls as equal. With two "DayTrade
            		// 1" entries whose customText3 is "A" and "B", a search with "b" counts 1 and
            		// returns the "B" entry.
            		if (isSameValue(itemValue, searchValue))
            		{
                		foundNameText3Count++;
                   		if (foundNameText3Item == null)
                   			foundNameText3Item = item;
                        }
                    }
                }
            
            if (foundNameText3Count == 1)
            {
                //1 match, perfect
            	return foundNameText3Item;
            }
            
            //search for display name after match by customText3
            SubAccount foundDisplayItem = null;
            int foundDisplayCount = 0;
            // This scan compares display names against the searched name (searchKey), not against
            // dispName.
            for (SubAccount item : subAccountList)
            {
                String itemKey = nameKey(item.getDisplayName());
            	
                if (Util.equals(itemKey, searchKey))
                {
               		foundDisplayCount++;
                   	if (foundDisplayItem == null)
                   		foundDisplayItem = item;
                }
            }
            if (foundDisplayCount == 1)
            {
                //1 match, perfect
                return foundDisplayItem;
            }
            
            // If the name is ambiguous and neither custom text 3 nor display name gives a unique
            // match, the result is null without checking the memo.
            return null;
        }
        
        //if number of matches is higher than 1, check memo. we can have 2 items with name=DayTrade 1 but they have diff memo
        if (foundNameCount > 1 && Util.isNotEmpty(memo))
        {
            // Reached only when customText3 is empty. The memo narrows duplicate names the same
            // way, and a miss falls through to the display-name scan.
            SubAccount foundNameMemoItem = null;
            int foundNameMemoCount = 0;
            for (SubAccount item : subAccountList)
            {
    			String itemKey = nameKey(item.getName());
    			
                if (Util.equals(itemKey, searchKey))
                {
            		String itemValue = item.getMemo();
            		String searchValue = memo;
            		if (isSameValue(itemValue, searchValue))
            		{
                		foundNameMemoCount++;
                   		if (foundNameMemoItem == null)
                   			foundNameMemoItem = item;
                        }
                    }
                }
            if (foundNameMemoCount == 1)
            {
                //1 match, perfect
            	return foundNameMemoItem;
            }
        }

        //search display name after: 1st_name, 2nd_memo, we dont want to match by display name 1st as several items 
        //may have the same display name with diff memos, msgName=DayTrade #1, msgDisplayName= My DayTrade #1  and
        //by that time we should have a match on name, or name+memo
        SubAccount foundDisplayItem = null;
        // In the last pass the searched name is compared against display names, so a caller
        // passing "My SA1" as the name still finds the entry whose display name is "My SA1", as
        // long as it is unique.
        int foundDisplayCount = 0;
        for (SubAccount item : subAccountList)
        {
            String itemKey = nameKey(item.getDisplayName());
        	
            if (Util.equals(itemKey, searchKey))
            {
           		foundDisplayCount++;
               	if (foundDisplayItem == null)
               		foundDisplayItem = item;
            }
        }
        // Zero display matches and several display matches both end in null.
        if (foundDisplayCount == 1)
        {
            //1 match, perfect
        	return foundDisplayItem;
        }
        
        //not found or ambiguous
        return null;
	}

	//********************************************************************************
	public static String getSubAccountDisplayName(String name, String memo, String customText3)
	{
		// The empty first argument skips the dispName pass of the best match.
		return getSubAccountDisplayName("", name, memo, customText3);
	}
	//********************************************************************************
	public static synchronized String getSubAccountDisplayName(String dispName, String name, String memo, String customText3)
	{
		initData();
		
		String displayName = null;
		// Resolution order: the display name of the matched sub account, then the alias map for
		// the raw name, then the raw name itself.
		SubAccount subAccount = getSubAccountBestMatch(dispName, name, memo, customText3);
		if (subAccount != null)
		{
			displayName = subAccount.getDisplayName();
		}
		else
		{
			// nameKey returns null for null input and HashMap.get accepts a null key, so a null
			// name falls through to the last step and yields null.
			String nameKey = nameKey(name);
			displayName = subAccountAliasNameMap.get(nameKey);
		}
		// Example: name "SA1" with no sub account match and the alias "SA1" to "Main" yields
		// "Main"; with no alias it yields "SA1".
		if (Util.isEmpty(displayName))
		{
			displayName = name;
		}
		
		return displayName;
	}

	//********************************************************************************
	public static SubAccount getSubAccountBestMatch(OrderMessage message)
	{
		// Fields 1829, 1327, 883 and 1563 feed the display name, name, memo and custom text 3
		// arguments. A missing field, or one that is not an OEFieldString, leaves that argument
		// null.
		SubAccount subAccount = null;

		String dispName = null;
		String name = null;
		String memo = null;
		String customText3 = null;
		OEField field = message.findField(1829);
		if (field instanceof OEFieldString)
		{
			dispName = ((OEFieldString) field).getString();
		}
		field = message.findField(1327);
		if (field instanceof OEFieldString)
		{
			name = ((OEFieldString) field).getString();
		}
		field = message.findField(883);
		if (field instanceof OEFieldString)
		{
			memo = ((OEFieldString) field).getString();
		}
		field = message.findField(1563);
		if (field instanceof OEFieldString)
		{
			customText3 = ((OEFieldString) field).getString();
		}
		// A null name from the message makes the best match return null at once.
		subAccount = OESubAccountsData.getSubAccountBestMatch(dispName, name, memo, customText3);
		return subAccount;
	}
	//********************************************************************************
	public static SubAccount getSubAccountBestMatch(OrderAttributes attributes)
	{
		// Attributes carry no display name, so this uses the three-argument overload. Each
		// attribute is cast to StringAttribute, and a value of another type throws
		// ClassCastException.
		SubAccount subAccount = null;

		String name = null;
		String memo = null;
		String customText3 = null;
		StringAttribute attr;
		attr = (StringAttribute)attributes.get(1327);
		if (attr != null)
			name = attr.toString();
		attr = (StringAttribute)attributes.get(883);
		if (attr != null)
			memo = attr.toString();
		attr = (StringAttribute)attributes.get(1563);
		if (attr != null)
			customText3 = attr.toString();

		subAccount = OESubAccountsData.getSubAccountBestMatch(name, memo, customText3);
		return subAccount;
	}
	
	
	//********************************************************************************
	public static String getSubAccountDisplayName(OrderMessage message)
	{
		// Uses the same field numbers as the message best match, except that the display name
		// comes from getDisplayString instead of getString.
		String dispName = null;
		String name = null;
		String memo = null;
		String customText3 = null;
		OEField field = message.findField(1829);
		if (field instanceof OEFieldString)
		{
			dispName = ((OEFieldString) field).getDisplayString();
		}
		field = message.findField(1327);
		if (field instanceof OEFieldString)
		{
			name = ((OEFieldString) field).getString();
		}
		field = message.findField(883);
		if (field instanceof OEFieldString)
		{
			memo = ((OEFieldString) field).getString();
		}
		field = message.findField(1563);
		if (field instanceof OEFieldString)
		{
			customText3 = ((OEFieldString) field).getString();
		}
		return OESubAccountsData.getSubAccountDisplayName(dispName, name, memo, customText3);
	}
	//********************************************************************************
	public static String getSubAccountDisplayName(OrderAttributes attributes)
	{
		// Uses the same attribute numbers as the attribute best match; a missing attribute leaves
		// its argument null.
		String name = null;
		String memo = null;
		String customText3 = null;
		StringAttribute attr;
		attr = (StringAttribute)attributes.get(1327);
		if (attr != null)
			name = attr.toString();
		attr = (StringAttribute)attributes.get(883);
		if (attr != null)
			memo = attr.toString();
		attr = (StringAttribute)attributes.get(1563);
		if (attr != null)
			customText3 = attr.toString();
		
		return OESubAccountsData.getSubAccountDisplayName(name, memo, customText3);
	}


	//********************************************************************************
	public static void addSubAccountDisplayField(OEMessage message)
	{
		// getSubAccountDisplayName falls back to the raw name, so a null result means no usable
		// name came from field 1327.
		String display;
		display = getSubAccountDisplayName(message);
		if (display != null)
		{
			message.replaceField(new OEFieldString(61768, display));
		}
		else
		{
			//no override, use original name as display name
			String name = null;
			OEField field = message.findField(1327);
			if (field instanceof OEFieldString)
			{
				name = ((OEFieldString) field).getString();
			}
			
			if (name != null)
			{
				message.replaceField(new OEFieldString(61768, name));
			}
		}
	}
	
	//********************************************************************************
	public static void reloadList()
	{
		// Clearing the flag first lets initData get past its loaded check. If another thread is
		// already loading, the compareAndSet fails and this call returns without a second load.
		OESubAccountsData.isLoaded.set(false);
		OESubAccountsData.initData();
	}
	
	//********************************************************************************
	private static void initData()
	{
		//if not loaded from file, then load
		if (!OESubAccountsData.isLoaded.get())
		{
			// Only the thread that flips isLoadingNow from false to true does the load; the
			// finally below clears the flag even when loading throws.
			if (isLoadingNow.compareAndSet(false,true))
			{
				try {
					// With no master user nothing is read, isLoaded stays false, and the next
					// reader tries again.
					DataSource userData = UserData.getMasterUser();
					if (userData != null)
					{
						List<SubAccount> list = new ArrayList<SubAccount>();
						List<SubAccountName> aliasList = new ArrayList<SubAccountName>();
						// Settings collection 0 of the master user holds the "SubAccounts" block.
						// When the block is absent, the lists stay empty and the three flags keep
						// their current values.
						SettingsCollection setColl = userData.getSettingsCollection(0);
						SettingsData settings = setColl.get(SUB_ACCOUNT_SETTINGS);
						if (settings != null)
						{
							//read data
							OESubAccountsData.alwaysSendCustomText1.set(settings.getBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT1, false));
							// Each flag reads its "SubAccountMisc" key with false as the default.
							OESubAccountsData.alwaysSendCustomText2.set(settings.getBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT2, false));
							OESubAccountsData.alwaysSendCustomText3.set(settings.getBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT3, false));
							
							//SubAccountNames default names and alias names
							//*********************************************************
							int count = settings.getInt(NUM_SUB_ACCOUNT_NAMES_LID, 0);
							// A count of 0, or a missing count, skips the loop. Entries with an
							// empty name or display name are kept here and filtered out later in
							// setListPrivate.
							for (int index = 0; index < count; index++)
							{
								String name = settings.get(SUB_ACCOUNT_NAMES_PREFIX + index + NAME_LID, null);
								String display = settings.get(SUB_ACCOUNT_NAMES_PREFIX + index + DISPLAY_LID, null);
								
								SubAccountName subAccountName = new SubAccountName(name, display);
								aliasList.add(subAccountName);
							}
							
							//SubAccounts
							//*********************************************************
							count = settings.getInt(NUM_SUB_ACCOUNT_ITEMS_LID, 0);
							for (int index = 0; index < count; index++)
							{
								// Each field is read with null as the default, so a missing memo
								// or custom text stays null.
								String systemKey = settings.get(SUB_ACCOUNT_PREFIX + index + KEY_LID, null);
								String name = settings.get(SUB_ACCOUNT_PREFIX + index + NAME_LID, null);
								String display = settings.get(SUB_ACCOUNT_PREFIX + index + DISPLAY_LID, null);
								String memo = settings.get(SUB_ACCOUNT_PREFIX + index + MEMO_LID, null);
								String customText1 = settings.get(SUB_ACCOUNT_PREFIX + index + CUSTOM_TEXT1_LID, null);
								String customText2 = settings.get(SUB_ACCOUNT_PREFIX + index + CUSTOM_TEXT2_LID, null);
								String customText3 = settings.get(SUB_ACCOUNT_PREFIX + index + CUSTOM_TEXT3_LID, null);
								
								SubAccount subAccount = new SubAccount(name, display, memo, customText1, customText2, customText3);
								// A stored key is kept only when it carries the "{#}" prefix,
								// which getSubAccountByName relies on to route lookups to the
								// system key map.
								if (Util.isNotEmpty(systemKey) && systemKey.startsWith("{#}"))
								{
									subAccount.setSystemKey(systemKey);
								}
								else
								{
									//no valid system key stored, generate one
									subAccount.initSystemKey(true);
								}
								list.add(subAccount);
							}
						}
						
						// The sub account maps must be filled before the destination and account
						// loads that follow, because those loads resolve stored keys and display
						// names through getSubAccountByName and getSubAccountByDisplayName.
						OESubAccountsData.setListPrivate(list, aliasList);
						// Set before the nested loads, so the initData calls made by their lookups
						// see isLoaded true and return at once.
						OESubAccountsData.isLoaded.set(true);
						//****************************************************************************************************
						loadDestinationSubAccounts(settings);
						//****************************************************************************************************
						loadSubAccountsByAccount(settings);
					}
				} finally {
					// Cleared in finally so that a failed load does not block later attempts.
					isLoadingNow.set(false);
				}
			}
		}
	}

	//********************************************************************************
	private static synchronized void setListPrivate(List<SubAccount> list, List<SubAccountName> aliasList)
	{
		// Every cache is cleared first, so a disabled feature or empty input leaves all of these
		// lists and maps empty.
		OESubAccountsData.subAccountAliasNameList.clear();
		OESubAccountsData.subAccountAliasNameMap.clear();
		OESubAccountsData.subAccountList.clear();
		OESubAccountsData.nameToSubAccountMap.clear();
		OESubAccountsData.displayNameToSubAccountMap.clear();
		OESubAccountsData.systemKeyToSubAccountMap.clear();
		
        if (!OESubAccountsData.isFeatureEnabled())
        {
        	return;
        }
        // Alias pairs with an empty name or display name are dropped, and the kept pairs are
        // sorted with StringComparator.
        if (aliasList != null && !aliasList.isEmpty())
        {
        	for (SubAccountName subAccountName : aliasList)
        	{
        		String name = subAccountName.getSubAccountName();
        		String display = subAccountName.getDisplayName();
        		
        		if (Util.isEmpty(name) || Util.isEmpty(display))
        			continue;
        		
        		OESubAccountsData.subAccountAliasNameList.add(subAccountName);
        		OESubAccountsData.subAccountAliasNameMap.put(nameKey(name), display);
        	}
            Collections.sort(OESubAccountsData.subAccountAliasNameList, new StringComparator());
        }
        if (list != null && !list.isEmpty())
        {
        	for (SubAccount subAccount : list)
        	{
        		String systemKey = subAccount.getSystemKey();
        		String name = subAccount.getName();
        		// The display name used for the filter and the display map comes from
        		// getDisplayName(true), while saveLists writes getDisplayName(false).
        		String display = subAccount.getDisplayName(true);
        		
        		if (Util.isEmpty(name) || Util.isEmpty(display))
        			continue;
        		
        		OESubAccountsData.subAccountList.add(subAccount);
        		String nameKey = nameKey(name);
        		// A second sub account with the same name key replaces the stored entry with null,
        		// marking the name ambiguous, and a third keeps it null. Two entries named
        		// "DayTrade 1" leave "DAYTRADE 1" mapped to null.
        		if (OESubAccountsData.nameToSubAccountMap.containsKey(nameKey))
        		{
        			OESubAccountsData.nameToSubAccountMap.put(nameKey, null);
        		}
        		else
        		{
        			OESubAccountsData.nameToSubAccountMap.put(nameKey, subAccount);
        		}
        		
        		String displayKey = nameKey(display);
        		if (OESubAccountsData.displayNameToSubAccountMap.containsKey(displayKey))
        		{
        			OESubAccountsData.displayNameToSubAccountMap.put(displayKey, null);
        		}
        		else
        		{
        			OESubAccountsData.displayNameToSubAccountMap.put(displayKey, subAccount);
        		}
        		
        		// System keys are uppercased too, so "{#}" keys match in whatever case the caller
        		// passes them.
        		OESubAccountsData.systemKeyToSubAccountMap.put(nameKey(systemKey), subAccount);
        	}
            // Sorting happens after the maps are built, so it changes only the list order, which
            // getSubAccountList and its copies follow.
            Collections.sort(OESubAccountsData.subAccountList, new StringComparator());
        }
	}

	//********************************************************************************
	private static synchronized void setDestListPrivate(List<SubAccountDestination> destList)
	{
		// Clears first, so when the feature is disabled the destination cache ends empty and
		// saveDestinationSubAccounts writes nothing.
		OESubAccountsData.subAccountDestList.clear();
		OESubAccountsData.destNameToSubAccountDestMap.clear();
		
        if (!OESubAccountsData.isFeatureEnabled())
        {
        	return;
        }
        if (destList != null && !destList.isEmpty())
        {
        	for (SubAccountDestination subAccountDest : destList)
        	{
        		String destName = subAccountDest.getDestinationName();
        		// Entries without a destination name are neither listed nor mapped; for duplicate
        		// keys, the later entry wins the map.
        		if (destName == null)
        			continue;
        		
        		OESubAccountsData.subAccountDestList.add(subAccountDest);
        		String destNameKey = nameKey(destName);
        		OESubAccountsData.destNameToSubAccountDestMap.put(destNameKey, subAccountDest);
        	}
        }
	}
//********************************************************************************
	private static synchronized void setAcctListPrivate(List<SubAccountByAccount> acctList)
	{
		// Same rules as setDestListPrivate, applied to the account list and its map.
		OESubAccountsData.subAccountByAccountList.clear();
		OESubAccountsData.acctNameToSubAccountMap.clear();
		
        if (!OESubAccountsData.isFeatureEnabled())
        {
        	return;
        }
        if (acctList != null && !acctList.isEmpty())
        {
        	for (SubAccountByAccount subAccountByAcct : acctList)
        	{
        		String acctName = subAccountByAcct.getAccountName();
        		if (acctName == null)
        			continue;
        		
        		OESubAccountsData.subAccountByAccountList.add(subAccountByAcct);
        		String acctNameKey = nameKey(acctName);
        		OESubAccountsData.acctNameToSubAccountMap.put(acctNameKey, subAccountByAcct);
        	}
        }
	}
	
	//********************************************************************************
	public static void fillSettingsDataWithSendCustomTextValues(SettingsData sd, boolean sendCustomText1, boolean sendCustomText2, boolean sendCustomText3)
	{
		// Writes the three flags under the keys initData reads, so values saved here are restored
		// on the next load.
		sd.putBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT1, sendCustomText1);
		sd.putBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT2, sendCustomText2);
		sd.putBoolean(SUB_ACCOUNT_MISC_PREFIX + ALWAYS_SEND_CUSTOM_TEXT3, sendCustomText3);
	}
	
	//********************************************************************************
	public static void saveLists(List<SubAccount> list, 
			List<SubAccountName> aliasList, 
			List<SubAccountDestination> destList,
			List<SubAccountByAccount> acctList,
			boolean alwaysCustomText1, boolean alwaysCustomText2, boolean alwaysCustomText3)
	{
		// The caches are replaced before anything is written, because saveDestinationSubAccounts
		// and saveSubAccountsByAccount read the cached lists, not the arguments.
		setListPrivate(list, aliasList);
		setDestListPrivate(destList);
		setAcctListPrivate(acctList);
		OESubAccountsData.alwaysSendCustomText1.set(alwaysCustomText1);
		OESubAccountsData.alwaysSendCustomText2.set(alwaysCustomText2);
		OESubAccountsData.alwaysSendCustomText3.set(alwaysCustomText3);	

		//save
		SettingsData settings = new SettingsData(0, SUB_ACCOUNT_SETTINGS, true);

		//always send custom text
		fillSettingsDataWithSendCustomTextValues(settings, OESubAccountsData.alwaysSendCustomText1.get(), OESubAccountsData.alwaysSendCustomText2.get(), OESubAccountsData.alwaysSendCustomText3.get()); 
		
		//SubAccounts
		//*********************************************************
		int count = 0;
		// Sub accounts are written from the argument list, not the filtered cache, so they are
		// saved even when the feature is off.
		if (list != null && !list.isEmpty())
		{
			for (SubAccount subAccount : list)
			{
				String key = subAccount.getSystemKey();
				String name = subAccount.getName();
				String display = subAccount.getDisplayName(false);
				String memo = subAccount.getMemo();
				String customText1 = subAccount.getCustomText1();
				String customText2 = subAccount.getCustomText2();
				String customText3 = subAccount.getCustomText3();
				
				// Skipped entries use no index, so indices stay contiguous: three entries where
				// the middle one lacks a display name are written as SubAccount0 and SubAccount1,
				// with a count of 2.
				if (Util.isEmpty(name) ||  Util.isEmpty(display))
					continue;
				// Null fields are not written, and the loader reads the missing keys back as null.
				if (key != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + KEY_LID, key);
				}
				if (name != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + NAME_LID, name);
				}
				if (display != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + DISPLAY_LID, display);
				}
				if (memo != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + MEMO_LID, memo);
				}
				if (customText1 != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + CUSTOM_TEXT1_LID, customText1);
				}
				if (customText2 != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + CUSTOM_TEXT2_LID, customText2);
				}
				if (customText3 != null)
				{
					settings.put(SUB_ACCOUNT_PREFIX + count + CUSTOM_TEXT3_LID, customText3);
				}
				count++;
			}
			// The count is written only for a non-empty list; otherwise the key is absent and the
			// loader's default of 0 applies.
			settings.putInt(NUM_SUB_ACCOUNT_ITEMS_LID, count);
		}

		//**************************************************************************
		saveDestinationSubAccounts(settings);
		//**************************************************************************
		saveSubAccountsByAccount(settings);
		
		//SubAccountNames default names and alias names
		//*********************************************************
		if (aliasList != null && !aliasList.isEmpty())
		{
			// count is reused, restarting at 0 for the alias entries, which are compacted the same
			// way.
			count = 0;
			for (SubAccountName subAccountName : aliasList)
			{
				String name = subAccountName.getSubAccountName();
				String display = subAccountName.getDisplayName();
				
				if (Util.isEmpty(name) || Util.isEmpty(display))
					continue;
				
				settings.put(SUB_ACCOUNT_NAMES_PREFIX + count + NAME_LID, name);
				settings.put(SUB_ACCOUNT_NAMES_PREFIX + count + DISPLAY_LID, display);
				count++;
			}
			// The alias count is written only when the alias list is non-empty.
			settings.putInt(NUM_SUB_ACCOUNT_NAMES_LID, count);
		}
		
		// The block is saved only when a master user exists, but the caches were already replaced
		// either way.
		DataSource userData = UserData.getMasterUser();
		if (userData != null)
		{
			userData.saveSetting(settings);
		}
	}
	
	//********************************************************************************
    public static String nameKey(String nameOrDisplayName)
    {
    	// Null and empty strings come back unchanged, so callers may get null.
    	if (Util.isEmpty(nameOrDisplayName))
    		return nameOrDisplayName;
    	
    	// Names are case-insensitive here, so every key is uppercased, and that is why all maps
    	// and comparisons in this class agree on case.
    	if (!USE_CASE_SENSITIVE_NAMES)
    	{
    		return nameOrDisplayName.toUpperCase();
    	}
    	else
    	{
    		return nameOrDisplayName;
    	}
    }
    
	//********************************************************************************
	private static boolean isSameValue(String value1, String value2)
	{
		//1st = null and second = null treated as equal
		if (Util.isEqual(value1, value2))
			return true;

		//check other combos for null
		if (value1 == null || value2 == null)
		{
			// One null and one non-null value never match.
			return false;
		}
		else
		{
			// Case is ignored, so custom text "abc" matches "ABC".
			return value1.equalsIgnoreCase(value2)?true:false;
		}
	}
	
	//********************************************************************************
    //****************************************Destination Sub Accounts****************************************************
	//********************************************************************************
	private static void loadDestinationSubAccounts(SettingsData settings)
	{
		// Clears the destination cache even when settings are null, so a missing settings block
		// removes earlier restrictions.
		OESubAccountsData.subAccountDestList.clear();
		OESubAccountsData.destNameToSubAccountDestMap.clear();
		
        if (settings == null)
        {
        	return;
        }

		String destPrefix;
        int destIndex;
		String destName;
		
		// Destinations are read by index up to NumDestinations; saveDestinationSubAccounts writes
		// contiguous indices, so none are skipped.
		int destCount = settings.getInt(NUM_DESTINATIONS, 0);
		for (destIndex = 0; destIndex < destCount; destIndex++)
		{
			//destination
			destPrefix = DEST_SUB_ACCOUNT_PREFIX + destIndex;
			destName = settings.get(destPrefix + DEST_SUB_ACCOUNT_DEST_LID, null);

			SubAccountDestination subAccountDest = new SubAccountDestination();

			// Only the stored name is set here; getDestination below may supply a different name
			// for the map key.
			subAccountDest.setLayoutDestinationName(destName);
			
			//subAccount list has the All Sub accounts
			//if a matching destination item exist in the list, use select list then
			subAccountDest.setUseAllSubAccounts();
			// Each destination starts as "all sub accounts, no default", and the flags change only
			// when a stored sub account actually resolves.
			subAccountDest.setOverrideExchangeDefaultSubAccount(false);

			//Selected Items
			//**************************************************************
            String subAccountKey;
            String subAccountDisplay;
            SubAccount subAccount;
            int index;
            
			int subAccountCount = settings.getInt(destPrefix + NUM_DEST_SUB_ACCOUNTS, 0);
			for (index = 0; index < subAccountCount; index++)
			{
				// Keys read here look like "DestSubAccount0.SubAccount1.Key" and
				// "DestSubAccount0.SubAccount1.DisplayName".
				subAccountKey = settings.get(destPrefix + DEST_SUB_ACCOUNT_LID + index + KEY_LID, null);
				subAccountDisplay = settings.get(destPrefix + DEST_SUB_ACCOUNT_LID + index + DISPLAY_LID, null);
				
				// The stored key normally has the "{#}" prefix, so this hits the system key map.
				// The display name is the fallback when the key no longer exists.
				subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);
				if (subAccount == null)
				{
					subAccount = OESubAccountsData.getSubAccountByDisplayName(subAccountDisplay);
				}
				// An unresolved entry is logged and skipped; if none resolve, the destination
				// keeps using all sub accounts.
				if (subAccount == null)
				{
					StringOut.println("Unable to find sub account "  + subAccountDisplay + " configured for destination " + destName);
				}
				else
				{
					// The selected flag is set on each success, so one resolved entry is enough to
					// restrict the destination.
					subAccountDest.addSelectedsubAccount(subAccount);
					subAccountDest.setUseSelectedSubAccounts();
				}

			}
		
			//Default Item
			//**************************************************************
			subAccountKey = settings.get(destPrefix + DEST_DEFAULT_SUB_ACCOUNT + KEY_LID, null);
			subAccountDisplay = settings.get(destPrefix + DEST_DEFAULT_SUB_ACCOUNT + DISPLAY_LID, null);
			// A missing default key skips the default entirely, even if a display name was stored.
			if (subAccountKey != null)
			{
				subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);
				if (subAccount == null)
				{
					subAccount = OESubAccountsData.getSubAccountByDisplayName(subAccountDisplay);
				}
				if (subAccount == null)
				{
					StringOut.println("Unable to find default sub account "  + subAccountDisplay + " configured for destination " + destName);
				}
				else
				{
					subAccountDest.setDefaultSubAccount(subAccount);
					subAccountDest.setOverrideExchangeDefaultSubAccount(true);
				}
			}

			//*********************************************************************
			//add destName and subAccountDest to HashMaps
	    	AlgoDestination algoDest = subAccountDest.getDestination();
	    	// When the entry yields an algo destination, that destination's name replaces the
	    	// stored one as the map key. A null name is put under a null key, which HashMap
	    	// allows.
	    	if (algoDest != null)
	    	{
	    		destName = algoDest.getName();
	    	}
	    	OESubAccountsData.subAccountDestList.add(subAccountDest);
		   	OESubAccountsData.destNameToSubAccountDestMap.put(nameKey(destName), subAccountDest);
		}
	}
	
	//********************************************************************************
	private static void saveDestinationSubAccounts(SettingsData settings)
	{
        // Nothing is written, not even NumDestinations, when settings are null or no destinations
        // are cached.
        if (settings == null)
        {
        	return;
        }
        if (OESubAccountsData.subAccountDestList.size() == 0)
        {
        	return;
        }
        
        int destIndex = 0;
        int destCount = 0;
        String destName;
        String destPrefix;
        SubAccount subAccount;
        String subAccountKey;
        String subAccountDisplay;
        
        for (SubAccountDestination subAccountDest : OESubAccountsData.subAccountDestList)
        {
        	destName = subAccountDest.getDestinationName();
        	if (destName == null)
        		continue;

        	// Destinations that neither restrict the list nor override the default are not saved,
        	// so after a reload they have no cached entry.
        	if (!subAccountDest.isUseSelectedSubAccounts() && !subAccountDest.isOverrideExchangeDefaultSubAccount())
        		continue;
        			
            // destIndex and destCount rise together and only for saved entries, which keeps stored
            // indices contiguous from 0.
            destPrefix = DEST_SUB_ACCOUNT_PREFIX + destIndex;
            destCount++;
			destIndex++;
			
			//destination
			//*********************************************************************
			settings.put(destPrefix + DEST_SUB_ACCOUNT_DEST_LID, destName);

			//Selected items
			//*********************************************************************
			int subIndex;
			int subCount;
			subIndex = 0;
			subCount = 0;
			// Selected entries lacking a system key or a display name are skipped without using an
			// index, so the written count matches the entries actually stored.
			if (subAccountDest.isUseSelectedSubAccounts())
			{
				List<SubAccount> list = subAccountDest.getSelectedSubAccounts();
				for (SubAccount entry : list)
				{
					subAccountKey = entry.getSystemKey();
					subAccountDisplay = entry.getDisplayName();
					//invalid
			        if (subAccountKey == null || subAccountKey.length() == 0)
					{
			        	continue;
					}
					//invalid
					if (subAccountDisplay == null || subAccountDisplay.length() == 0)
					{
						continue;
					}
					
					settings.put(destPrefix + DEST_SUB_ACCOUNT_LID + subIndex + KEY_LID, subAccountKey);
					settings.put(destPrefix + DEST_SUB_ACCOUNT_LID + subIndex + DISPLAY_LID, subAccountDisplay);
					subIndex++;
					subCount++;
				}
				// NumSubAccounts is written only when the selected flag is on; in the other case
				// the loader's default of 0 applies.
				settings.putInt(destPrefix + NUM_DEST_SUB_ACCOUNTS, subCount);
			}
			
			//Default Item
			//*********************************************************************
			if (subAccountDest.isOverrideExchangeDefaultSubAccount())
			{
				// The default is written only when both its system key and its display name are
				// non-empty; the empty branches below leave those keys out.
				subAccount = subAccountDest.getDefaultSubAccount();
				subAccountKey = subAccount.getSystemKey();
				subAccountDisplay = subAccount.getDisplayName();
				//invalid
		        if (subAccountKey == null || subAccountKey.length() == 0)
				{
		        }
				//invalid
				else if (subAccountDisplay == null || subAccountDisplay.length() == 0)
				{
				}
				else
				{
					// The keys come out as "DestSubAccount0.SubAccountDefault.Key" and
					// ".DisplayName", the layout loadDestinationSubAccounts reads back.
					settings.put(destPrefix + DEST_DEFAULT_SUB_ACCOUNT + KEY_LID, subAccountKey);
					settings.put(destPrefix + DEST_DEFAULT_SUB_ACCOUNT + DISPLAY_LID, subAccountDisplay);
				}
			}
        }

        //total number
		settings.putInt(NUM_DESTINATIONS, destCount);
	}
	
	
	//********************************************************************************
    //****************************************Accounts Sub Accounts****************************************************
	//********************************************************************************
	private static void loadSubAccountsByAccount(SettingsData settings)
	{
		// Same clearing rule as loadDestinationSubAccounts, applied to the account cache.
		OESubAccountsData.subAccountByAccountList.clear();
		OESubAccountsData.acctNameToSubAccountMap.clear();
		
        if (settings == null)
        {
        	return;
        }

		String acctPrefix;
        int acctIndex;
		String acctName;
		
		// Account entries follow the destination layout under "AcctSubAccount", with "NumAccounts"
		// as the total.
		int acctCount = settings.getInt(NUM_ACCOUNTS, 0);
		for (acctIndex = 0; acctIndex < acctCount; acctIndex++)
		{
			//Account name
			acctPrefix = ACCT_SUB_ACCOUNT_PREFIX + acctIndex;
			acctName = settings.get(acctPrefix + ACCT_SUB_ACCOUNT_ACCT_LID, null);

			SubAccountByAccount subAccountByAcct = new SubAccountByAccount();

			subAccountByAcct.setLayoutAccountName(acctName);
			
			//subAccount list has the All Sub accounts
			//if a matching account item exist in the list, use select list then
			subAccountByAcct.setUseAllSubAccounts();
			// Each account starts as "all sub accounts, no default" until a stored sub account
			// resolves.
			subAccountByAcct.setOverrideExchangeDefaultSubAccount(false);

			//Selected Items
			//**************************************************************
            String subAccountKey;
            String subAccountDisplay;
            SubAccount subAccount;
            int index;
            
			int subAccountCount = settings.getInt(acctPrefix + NUM_ACCT_SUB_ACCOUNTS, 0);
			for (index = 0; index < subAccountCount; index++)
			{
				subAccountKey = settings.get(acctPrefix + ACCT_SUB_ACCOUNT_LID + index + KEY_LID, null);
				subAccountDisplay = settings.get(acctPrefix + ACCT_SUB_ACCOUNT_LID + index + DISPLAY_LID, null);
				
				// Resolution tries the stored system key first, then the stored display name.
				subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);
				if (subAccount == null)
				{
					subAccount = OESubAccountsData.getSubAccountByDisplayName(subAccountDisplay);
				}
				if (subAccount == null)
				{
					StringOut.println("Unable to find sub account "  + subAccountDisplay + " configured for Account: " + acctName);
				}
				else
				{
					subAccountByAcct.addSelectedsubAccount(subAccount);
					// One resolved entry is enough to switch the account to its selected list;
					// unresolved entries are only logged.
					subAccountByAcct.setUseSelectedSubAccounts();
				}

			}
		
			//Default Item
			//**************************************************************
			subAccountKey = settings.get(acctPrefix + ACCT_DEFAULT_SUB_ACCOUNT + KEY_LID, null);
			subAccountDisplay = settings.get(acctPrefix + ACCT_DEFAULT_SUB_ACCOUNT + DISPLAY_LID, null);
			// Without a stored default key the default stays off, even if a display name was
			// stored.
			if (subAccountKey != null)
			{
				subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);
				if (subAccount == null)
				{
					subAccount = OESubAccountsData.getSubAccountByDisplayName(subAccountDisplay);
				}
				if (subAccount == null)
				{
					StringOut.println("Unable to find default sub account "  + subAccountDisplay + " configured for Account: " + acctName);
				}
				else
				{
					subAccountByAcct.setDefaultSubAccount(subAccount);
					subAccountByAcct.setOverrideExchangeDefaultSubAccount(true);
				}
			}

			//*********************************************************************
			OEMessageAccount account = subAccountByAcct.getAccount();
	    	// If the entry yields an OEMessageAccount, its name becomes the map key; when
	    	// getAccountName throws, the stored name is kept.
	    	if (account != null)
	    	{
	    		try {
					acctName = account.getAccountName();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}

	    	OESubAccountsData.subAccountByAccountList.add(subAccountByAcct);
		   	// The key is uppercased to match the lookup in getSubAccountByAccount.
		   	OESubAccountsData.acctNameToSubAccountMap.put(nameKey(acctName), subAccountByAcct);
		}
	}
	
	//********************************************************************************
	private static void saveSubAccountsByAccount(SettingsData settings)
	{
        // Writes nothing, not even NumAccounts, for null settings or an empty account cache.
        if (settings == null)
        {
        	return;
        }
        if (OESubAccountsData.subAccountByAccountList.size() == 0)
        {
        	return;
        }
        
        int acctIndex = 0;
        int acctCount = 0;
        String acctName;
        String acctPrefix;
        SubAccount subAccount;
        String subAccountKey;
        String subAccountDisplay;
        
        for (SubAccountByAccount subAccountByAcct : OESubAccountsData.subAccountByAccountList)
        {
        	acctName = subAccountByAcct.getAccountName();
        	if (acctName == null)
        		continue;

        	// Accounts with no selection and no default override are left out of the saved block.
        	if (!subAccountByAcct.isUseSelectedSubAccounts() && !subAccountByAcct.isOverrideExchangeDefaultSubAccount())
        		continue;
        			
			// acctIndex advances only for saved accounts, so indices stay contiguous.
			acctPrefix = ACCT_SUB_ACCOUNT_PREFIX + acctIndex;
            acctCount++;
			acctIndex++;
			
			//account
			//*********************************************************************
			settings.put(acctPrefix + ACCT_SUB_ACCOUNT_ACCT_LID, acctName);

			//Selected items
			//*********************************************************************
			int subIndex;
			int subCount;
			subIndex = 0;
			subCount = 0;
			if (subAccountByAcct.isUseSelectedSubAccounts())
			{
				// Selected entries need both a system key and a display name; any other entry is
				// skipped without using an index.
				List<SubAccount> list = subAccountByAcct.getSelectedSubAccounts();
				for (SubAccount entry : list)
				{
					subAccountKey = entry.getSystemKey();
					subAccountDisplay = entry.getDisplayName();
					//invalid
			        if (subAccountKey == null || subAccountKey.length() == 0)
					{
			        	continue;
					}
					//invalid
					if (subAccountDisplay == null || subAccountDisplay.length() == 0)
					{
						continue;
					}
					
					settings.put(acctPrefix + ACCT_SUB_ACCOUNT_LID + subIndex + KEY_LID, subAccountKey);
					settings.put(acctPrefix + ACCT_SUB_ACCOUNT_LID + subIndex + DISPLAY_LID, subAccountDisplay);
					subIndex++;
					subCount++;
				}
				// Written only for accounts whose selected flag is on.
				settings.putInt(acctPrefix + NUM_ACCT_SUB_ACCOUNTS, subCount);
			}
			
			//Default Item
			//*********************************************************************
			if (subAccountByAcct.isOverrideExchangeDefaultSubAccount())
			{
				// The default is stored only when both its key and its display name are non-empty.
				subAccount = subAccountByAcct.getDefaultSubAccount();
				subAccountKey = subAccount.getSystemKey();
				subAccountDisplay = subAccount.getDisplayName();
				//invalid
		        if (subAccountKey == null || subAccountKey.length() == 0)
				{
		        }
				//invalid
				else if (subAccountDisplay == null || subAccountDisplay.length() == 0)
				{
				}
				else
				{
					settings.put(acctPrefix + ACCT_DEFAULT_SUB_ACCOUNT + KEY_LID, subAccountKey);
					settings.put(acctPrefix + ACCT_DEFAULT_SUB_ACCOUNT + DISPLAY_LID, subAccountDisplay);
				}
			}
        }

        //total number
		settings.putInt(NUM_ACCOUNTS, acctCount);
	}
	
    //*******************************************************************************************
	public static boolean supportsSubAccounts(SymbolData symbolData)
	{
		// With the feature off, no symbol supports sub accounts.
		if (!OESubAccountsData.isFeatureEnabled())
			return false;

		// A null symbol is treated as supported, so getDefaultSubAccount can still return a
		// destination default without a symbol.
		if (symbolData == null)
			return true;
		
		//*****************************************************************
		if (symbolData.isAnyOption() || 
				symbolData.isStock() ||
				symbolData.isFuture() ||
				symbolData.isFutureSpread() ||
				symbolData.isFutureOptionSpread() ||
				symbolData.isFutureMultiLeg() ||
				symbolData.isInterCommoditySpread() ||
				false)
		{
			// Options, stocks, futures and the listed spread and multi-leg types qualify; any
			// other instrument type returns false.
			return true;
		}
		
		//unknown
		return false;
	}
	
    //*******************************************************************************************
	public static SubAccount getDefaultSubAccount(SymbolData symbolData, Object destination)
	{
		// Precedence: the destination default, then the custom default for the symbol, then the
		// exchange-set default. Every candidate must be in the global list.
		SubAccount retSubAccount = null;

		if (!OESubAccountsData.supportsSubAccounts(symbolData))
			return retSubAccount;
		
		//get global list
		List<SubAccount> list = OESubAccountsData.getSubAccountList();
		
		//get select list, if any. if selected subAccounts list is empty, then use global list
		List<SubAccount> destList = OESubAccountsData.getDestSubAccountList(destination);
		
		SubAccount subAccount;
		//***************************************************************
		String subAccountItemName = null;
		String subAccountItemNameExchDef = null;
        // Both candidate names come from the "oe.default.subAccount" property, one read straight
        // from the exchange set and the other through CustomDefaultsUtil, which also sees the
        // symbol. Without a symbol both stay null.
        if (symbolData != null)
        {
            OrderEntryDefaults oedefaults = OESettingsData.getDefaults();
            // The exchange set is chosen from the symbol's exchange number.
            String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
            OrderDefaultSet defrset = oedefaults.getOrderDefaultSet(exchangeId);
            subAccountItemNameExchDef = defrset.getProperty("oe.default.subAccount");
            subAccountItemName = CustomDefaultsUtil.getStringProperty(symbolData, oedefaults, defrset, "oe.default.subAccount");
        }

        //***************************************************************
		//use destination default
		SubAccount destSubAccount = OESubAccountsData.getDestDefaultSubAccount(destination);
		// The destination default is checked only against the global list, not against the
		// destination's selected list.
		if (destSubAccount != null)
		{
			//first it has to be in the allowed list, if not default is null
			if (list.contains(destSubAccount))
			{
				retSubAccount = destSubAccount;
			}
		}
		
		// Example: a custom default "SA2" on a destination whose selected list is {SA1} is
		// rejected here, and the exchange-set default is tried next.
		if (retSubAccount == null && subAccountItemName != null)
		{
			subAccount = OESubAccountsData.getSubAccountByName(subAccountItemName);
			if (subAccount != null)
			{
				//first it has to be in the allowed list, if not default is null
				if (list.contains(subAccount))
				{
					//second it has to be on the destination list, if there is one
					if (!destList.isEmpty())
					{
						// When the destination has a selected list, the candidate must appear in
						// it; an empty list places no limit.
						if (destList.contains(subAccount))
						{
							retSubAccount = subAccount;
						}
					}
					else
					{
						retSubAccount = subAccount;
					}
				}
			}
		}
		
		// Same checks for the exchange-set default; a property value with the "{#}" prefix is
		// looked up as a system key.
		if (retSubAccount == null && subAccountItemNameExchDef != null)
		{
			subAccount = OESubAccountsData.getSubAccountByName(subAccountItemNameExchDef);
			if (subAccount != null)
			{
				//first it has to be in the allowed list, if not default is null
				if (list.contains(subAccount))
				{
					//second it has to be on the destination list, if there is one
					if (!destList.isEmpty())
					{
						if (destList.contains(subAccount))
						{
							retSubAccount = subAccount;
						}
					}
					else
					{
						retSubAccount = subAccount;
					}
				}
			}
		}
		// Null means no candidate passed or the symbol does not support sub accounts.
		return retSubAccount;
	}
}
