/*
 * Fills the empty order-entry fields of a basket entry with defaults taken from the OE settings,
 * the account list, the destinations and the symbol's data. The public update runs at once when
 * the entry already has its SymbolData. Otherwise it registers a Subscriber on the master user's
 * portfolio, and that Subscriber runs the same update once symbol data arrives. The update applies
 * its steps in a fixed order: side, size, account, destination (with strategy, currency and ID
 * source), order type, TIF, ref ID, option fields and sub-account. Static state shared by all
 * calls includes a lazily loaded ref ID list, logging counters and a time-expiring cache of the
 * destinations each exchange and instrument supports. The table refresh and the listener callback
 * run inside an InvokeLater block.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.HashList;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.data.oe.basket.IntegerOEBAD;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OrderTypeValidator;
import com.rentazo.fa.data.oe.basket.ResetSecurityIDListener;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.data.oe.basket.TifOEBAD;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.nbasket.values.NBasketEditValuesUtil;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Utility methods to set order entry default values for keys in an NBasketEntry, based on OE Settings
 * 
 */
public class NBasketEntryOEDefaultsUtil implements ResetSecurityIDListener
{
    /**
     * Shared by every update; see DestinationSupportCache for its 20-second expiry.
     */
    private static DestinationSupportCache destSupportedCache = new DestinationSupportCache();
    /**
     * These counters only feed log messages and are never reset.
     */
    private static int missingSDCount = 0;
    private static int presentSDCount = 0;
    private static int symbolCount = 0;
    
    /**
     * Holds upper-cased ref IDs, loaded by initRefIDList on the first update and kept until
     * resetRefIDList empties the list.
     */
    private static HashList<String> refIDList = new HashList<String>(); 
    /**
     * Read together with the list; when false, updateRefID drops any ref ID that matches neither
     * the list nor OERefIDsData.
     */
    private static boolean isRefIDEditable = false;

    // Can't be created, just a bunch of static methods and variables
    private NBasketEntryOEDefaultsUtil()
    {
        // Throws even when reached through reflection, so the class is only ever used through its
        // static members.
        throw new AssertionError();
    }

    /**
     * Forces the next update to reload both the ref IDs and the editable flag from OERefIDsData.
     */
    public static void resetRefIDList()
    {
        refIDList.clear();
    }

    private static void initRefIDList()
    {
        // Loads only when empty, so a settings source that returns no IDs is queried again on
        // every update.
        if (refIDList.isEmpty())                
        {
            String[] refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
    
            for (String refIDStr : refIDArray)
            {
                // Stored upper-cased so that the membership test in updateRefID ignores case.
                refIDList.add(refIDStr.toUpperCase());
            }            
            
            // Refreshed only together with the list, so a changed editable setting takes effect
            // after resetRefIDList.
            isRefIDEditable = OERefIDsData.isEditableCB();
        }
    }
    

    /**
     * Overload that supplies no completion listener.
     */
    public static void updateBasketEntryWithOEDefaults(NBasketTable table, BasketEntry basketEntry)
    {
    	updateBasketEntryWithOEDefaults(table, basketEntry, null);	
    }
    
    /**
     * Sets the order entry defaults for the product, based on the OE Settings data in OESettingsData.
     * If the SymbolData is already available the entry is updated right away, otherwise a listener is
     * subscribed for the symbol and the entry is updated once the SymbolData arrives.
     * 
     * @param table the basket table, may be null
     * @param basketEntry the basket entry to update
     * @param listener notified when the entry has been updated, may be null
     */
	public static void updateBasketEntryWithOEDefaults(NBasketTable table, BasketEntry basketEntry, ObjectReadyListener<BasketEntry> listener)
    {
		// A null entry still signals the listener, with code -1, so a caller waiting on it gets an
		// answer; the success path passes 0.
		if (basketEntry == null)
		{
			println("updateBasketEntryWithOEDefaults() called with null BasketEntry");
			
			if (listener != null)
			{
				listener.objectReady(basketEntry, -1);
			}
			
			return;
		}
		
		// Uses the non-waiting getter, so this method never blocks; a null result hands the work
		// to a Subscriber.
		SymbolData sd = basketEntry.getSymbolDataNoWait();
		if (sd != null)
		{
			presentSDCount++;
			debug("HAS SymbolData. presentSDCount=" + presentSDCount + ", sd=" + sd);
			updateBasketEntryWithOEDefaultsNow(table, basketEntry, sd, listener);
		}
		else
		{
			missingSDCount++;
			debug("NO SymbolData for " + basketEntry.getSymbolSubscribeString() + ". missingSDCount=" + missingSDCount);
			
			// No SymbolData yet, so add a listener to get called back when symbol data is available

			String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(basketEntry.getSymbolSubscribeString());
			// The subscribe string comes from mapping the entry's own string through the
			// portfolio, and the listener is keyed on it.
			SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
			
			// The Subscriber unregisters after the first event that carries SymbolData, so each
			// registration runs the update at most once.
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, new Subscriber(table, basketEntry, listener));
		}
    }

	/**
	 * Applies every default step to an entry whose SymbolData is known; it is called directly or
	 * from Subscriber.
	 */
	private static void updateBasketEntryWithOEDefaultsNow(NBasketTable table, BasketEntry entry, SymbolData sd, ObjectReadyListener<BasketEntry>listener)
    {	
        boolean isEntryUpdatedWithOE = false;
        
        // Makes sure refIDList is loaded before updateRefID reads it.
        initRefIDList();
            
		// When the symbol change resets the entry, an already present table is given the current
		// attributes before the defaults go in. The InvokeLater block below refreshes it again
		// afterwards.
		if (entry.doSymbolChangeResetCheck(sd))
		{
			// table may still be null
			if (table != null)
	        {
				table.addCurrentAttributes(entry);
	        }
		}

        symbolCount++;

        println("updating oe defaults for symbol: " + sd);
        debug("[total symbols " + symbolCount + "]");
        
		// Order matters here: TIF, sub-account and ID source all read the DESTINATION attribute,
		// so updateAttrDest must run before them.
		validateSide(entry, sd);
		
		updateAttrSize(entry);
		
		updateAttrAcct(entry, sd);
		
		updateAttrDest(entry, sd);
		
        updateAttrOrderType(entry, sd);
        
        updateAttrTIF(entry, sd);
        
        updateRefID(entry, sd);

        // Applies only to option symbols. updateAttrString fills these fields whenever they are
        // empty, including on saved-file entries.
        if (sd.isAnyOption())
        {
	        // option specific defaults
			updateAttrString(entry, sd, BasketConstants.OPTION_POSITION, "oe.default.option.position");

			updateAttrString(entry, sd, BasketConstants.EQUITY_POSITION, "oe.default.option.position.equity");
		}

		// Sub-account defaults apply only when NBasketEditValuesUtil reports that the symbol
		// supports them.
		if (NBasketEditValuesUtil.supportSubAccounts(sd))
        {
        	updateAttrSubAccount(entry, sd);
        }

	 	// The side is read after validateSide has run; a value of 16 becomes 1 and a value of 32
	 	// becomes 4.
	 	int orderSide = entry.getBasketOrderSide();
	      
	 	if (orderSide == 16)
	     {
	         entry.setBasketOrderSide(1);

	     }	
	
		if (orderSide == 32)
	     {
	         entry.setBasketOrderSide(4);
	     }

    	// make sure the pricing related values get set if they are missing
		NBasketEntryUtil.checkUpdatePricingFields(entry);
               
			// Deferred with InvokeLater, so the listener may run after this method returns; code 0
			// marks success.
			new InvokeLater()
			{
				@Override
				public void run()
				{
					if (table != null)
					{
						table.addCurrentAttributes(entry);
					}
					
					if (listener != null)
				    {
				    	listener.objectReady(entry, 0);	    	
				    }
				}

			}.invoke();			
    }

	/**
	 * An empty TIF on a new entry gets the custom default or DAY. Any TIF present is then checked
	 * against the destination's allowed expire list.
	 */
	private static void updateAttrTIF(BasketEntry entry, SymbolData sd)
    {
		//default value
		boolean hasTIF = true;
		// Records that the TIF was defaulted here; on a mismatch this decides between replacing
		// the value with DAY and removing it.
		boolean isDefautTIF = false;
 
        OEBasketAttributeData tif = entry.getAttribute(BasketConstants.TIF);
        
        // A saved-file entry with an empty TIF stays empty and skips the checks below, because
        // hasTIF stays false.
        if (NBasketEntryUtil.attrIsEmpty(tif))
        {
			hasTIF = false;
			
			// only when not loaded from a saved file
            if (!entry.isSavedFile())
			{
				//load TIF from the custom default settings	
				String value = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, "oe.default.tif");
				//set DAY by default if no TIF specified
                if (value != null && !value.isEmpty())
					entry.setAttributeValue(BasketConstants.TIF, value);
				else
					entry.setAttributeValue(BasketConstants.TIF, "DAY");
				
				// Read again so that the checks below compare the display string of the value just
				// set.
				tif = entry.getAttribute(BasketConstants.TIF);
				hasTIF = true;
				isDefautTIF = true;	
			}
        }
        
		//check for the matches for allowed expires (or tifs)
		if (hasTIF)
		{
			OEFieldDestination destField = null;
	        // If there is no destination attribute or it has no destination value, the TIF is kept
	        // unchecked.
	        DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
			if (destinationOEBAD != null)
				destField = destinationOEBAD.getDestinationValue();
            if (destField != null)
            {
	            List<String> allowedExpires = OEView.getExpireList(destField);
				// Example: a defaulted GTC that is missing from the list becomes DAY, while a GTC
				// entered by the user and missing from the list is removed and logged.
				if (!allowedExpires.contains(tif.getDisplayString()))
				{
					if (isDefautTIF)
					{
						//set DAY by default if no TIF specified
						entry.setAttributeValue(BasketConstants.TIF, "DAY");
					}
					else
					{
						// A value that was not defaulted here is cleared rather than replaced, and
						// the log line below records why.
						entry.removeAttribute(BasketConstants.TIF);
						println("Expire/TIF for " + sd.getDisplaySymbolString() + " was cleared in the basket entry because the destination does not allow value " + tif.getDisplayString());
					}
				}
				else
				{
					// A defaulted value can be allowed by the destination yet be absent from
					// TifOEBAD's options; such a value falls back to DAY.
					if (isDefautTIF)
					{
			        	//check for the matches for the TIF because we may have less possible values than the allowed expires
						Vector<String> basketSupportedValues = TifOEBAD.getStringOptionsNewVector();
						if (!basketSupportedValues.contains(tif.getDisplayString()))
						{
							//set DAY by default if no TIF specified
							entry.setAttributeValue(BasketConstants.TIF, "DAY");
						}
					}
				}
            }
		}
    }

    /**
     * An empty ref ID on a new entry takes the symbol's settings default. A ref ID that is
     * present, saved or not, is validated against the known IDs.
     */
    private static void updateRefID(BasketEntry entry, SymbolData sd)
    {
        OEBasketAttributeData refID = entry.getAttribute(BasketConstants.REFERENCEID);

        // A saved-file entry with an empty ref ID stays empty, because the else-if branch handles
        // only non-empty values.
        if (NBasketEntryUtil.attrIsEmpty(refID) && !entry.isSavedFile())
        {
            String value = OESettingsData.getRefID(sd);

            if (value != null && !value.isEmpty())
            {
                entry.setAttributeValue(BasketConstants.REFERENCEID, value);
            }
        }
        else if (!NBasketEntryUtil.attrIsEmpty(refID))
        {
            // Matches either the cached upper-cased list or OERefIDsData for this symbol;
            // OERefIDsData receives the value in its original case.
            boolean isInList = refIDList.contains(refID.toString().toUpperCase()) || OERefIDsData.containsRefID(sd, refID.toString());
            // A ref ID is kept if it is in the list or manual entry is allowed; otherwise it is
            // removed and logged.
            if (!isRefIDEditable && !isInList)
            {
                entry.removeAttribute(BasketConstants.REFERENCEID);
                println("Ref ID for " + sd.getDisplaySymbolString() + " was not added because it was not in the list of available Ref IDs and the OE general settings does not allow manually entry of ref IDs");
            }
        }
    }

    /**
     * Picks a sub-account in priority order: the account's default, then the destination's
     * default, then the custom default name for the symbol's exchange. The choice must appear in
     * the destination's allowed list, or null is returned. When the feature is off, the result is
     * always null.
     */
    private static SubAccount getDefaultSubAccount(SymbolData symbolData, OrderEntryDefaults oedefaults, Object destination, Object account)
    {
		SubAccount subAccount = null;
				
		if (OESubAccountsData.isFeatureEnabled())
        {
        	SubAccount acctSubAccount = OESubAccountsData.getAcctDefaultSubAccount(account);
    		SubAccount destSubAccount = OESubAccountsData.getDestDefaultSubAccount(destination);
			List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank(destination);
			String subAccountItemName=null;
			if (symbolData != null) 
			{
				int exchange = symbolData.getExchangeInt();
	 			// Looks up the custom default in the default set for the symbol's exchange,
	 			// whereas the other steps pass the SymbolData itself as the set argument.
	 			String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange);
	 			OrderDefaultSet defaultSet = oedefaults.getOrderDefaultSet(exchangeId);
				subAccountItemName = CustomDefaultsUtil.getStringProperty(symbolData, oedefaults, defaultSet, "oe.default.subAccount");
			}
				
			// Example: if both an account default A and a destination default D exist, A wins. If
			// A is not allowed, the check below yields null rather than falling back to D.
			if (acctSubAccount != null)
                subAccount = acctSubAccount;
			else if (destSubAccount != null)
				subAccount = destSubAccount;
			else if (subAccountItemName != null)	{
				// A name that matches no sub-account leaves subAccount null.
				SubAccount subAccountItem = OESubAccountsData.getSubAccountByName(subAccountItemName);
				if (subAccountItem != null)
					subAccount = subAccountItem;
			}
				
			// A null subAccount stays null whatever the list contains.
			if (!list.contains(subAccount))
                subAccount = null;
		}

		return subAccount;
    }
    
    /**
     * Runs only for entries not loaded from a saved file, and writes the sub-account whether or
     * not one is already set.
     */
    private static void updateAttrSubAccount(BasketEntry entry, SymbolData sd)
    {
		//try to get the account default or destination default and if neither exists check for custom default
		//if this value is in the list of allowed subaccounts for this destination set it and load all dependent values
        
    	 if (!entry.isSavedFile())
    	 {
    		DestinationOEBAD destination = (DestinationOEBAD)entry.getAttribute(BasketConstants.DESTINATION);
    		OEMessageAccount account = entry.getAccountInfo();
    		SubAccount subAccount = getDefaultSubAccount(sd, OESettingsData.getDefaults(), destination, account);
				
			if (subAccount != null)	
			{
				// Dependent fields are copied only when non-empty, so existing custom text or memo
				// values survive when the sub-account has none.
				entry.setAttributeValue(BasketConstants.SUB_ACCOUNT, subAccount.getDisplayName());

				String txt1 = subAccount.getCustomText1();
	            if (txt1 != null && !txt1.isEmpty())
					entry.setAttributeValue(BasketConstants.CUSTOMTEXT1, txt1);
				String txt2 = subAccount.getCustomText2();
	            if (txt2 != null && !txt2.isEmpty())
					entry.setAttributeValue(BasketConstants.CUSTOMTEXT2, txt2);
				String txt3 = subAccount.getCustomText3();
	            if (txt3 != null && !txt3.isEmpty())
					entry.setAttributeValue(BasketConstants.CUSTOMTEXT3, txt3);
				String memoStr = subAccount.getMemo();
	            if (memoStr != null && !memoStr.isEmpty())
					entry.setAttributeValue(BasketConstants.MEMO, memoStr);
    		}
    	}
    }

    /**
     * The default is applied only when the order type is empty, the entry is not from a saved
     * file, and OrderTypeValidator accepts it; an invalid default is skipped without a log line.
     */
    private static void updateAttrOrderType(BasketEntry entry, SymbolData sd)
    {
        OEBasketAttributeData attr = entry.getAttribute(BasketConstants.ORDER_TYPE);

		if (NBasketEntryUtil.attrIsEmpty(attr) && !entry.isSavedFile())
        {
			String defaultValue = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, "oe.default.orderType");
            if (defaultValue != null && !defaultValue.isEmpty())
			{
				OrderTypeValidator orderTypeValidator = new OrderTypeValidator();
                if (orderTypeValidator.isValid(defaultValue))
					entry.setAttributeValue(BasketConstants.ORDER_TYPE, defaultValue);
			}
        }
    }

    /**
     * Generic filler that writes a named custom default into a string attribute only when that
     * attribute is empty.
     */
    private static void updateAttrString(BasketEntry entry, SymbolData sd, OEBasketAttributeDataID attrId, String propName)
    {
        OEBasketAttributeData attr = entry.getAttribute(attrId);

        if (NBasketEntryUtil.attrIsEmpty(attr))
        {
	        String defaultValue = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, propName);
            if (defaultValue != null && !defaultValue.isEmpty())
        	{
	            entry.setAttributeValue(attrId, defaultValue);
        	}
        }
    }

	
	/**
	 * For futures-related or option symbols, a side other than 1 or 4 is mapped by its OE trade
	 * type: buy types become 1 and sell types become 4. Any other type is left as it is, and an
	 * empty side attribute is skipped.
	 */
	private static void validateSide(BasketEntry entry, SymbolData sd)
	{
		if (entry == null)
		{
			debug("NULL entry");
			return;
		}
	
        OEBasketAttributeData attr = entry.getAttribute(BasketConstants.ORDER_SIDE);

        if (!NBasketEntryUtil.attrIsEmpty(attr))
        {
	        int side = entry.getBasketOrderSide();
	        int oeside = entry.getBasketOrderSideOE();
		
			// Other symbol types keep their side unchanged.
			if (SymbolDataUtil.isFuturesRelated(sd) || sd.isAnyOption())
			{
				if (side != 1 && side != 4)
				{
					if (OEFieldTradeType.isBuyType(oeside))
					{
						entry.setBasketOrderSide(1);
					}
					else if (OEFieldTradeType.isSellType(oeside))
					{
						entry.setBasketOrderSide(4);
					}
				}
			}
		}
	}

    /**
     * Guarantees a size attribute: a missing one is created as 1, and a zero on a new entry
     * becomes 1, but a zero in a saved entry stays zero.
     */
    private static void updateAttrSize(BasketEntry entry)
    {
        if (entry == null)
        {
            debug("NULL entry");
            return;
        }

        IntegerOEBAD orderSizeAD = (IntegerOEBAD) entry.getAttribute(BasketConstants.BLOTTER_ORDER_SIZE);
        if (orderSizeAD != null)
        {
            int originalSize = orderSizeAD.getIntValue();

            if (originalSize == 0 && !entry.isSavedFile())
            {
                orderSizeAD.setValue(1);
            }
        }
        else
        {
            // make sure the size attribute exists
            entry.setAttributeValue(BasketConstants.BLOTTER_ORDER_SIZE, 1);
        }

        // Adds the total-size attribute only when it is absent, so an existing value is kept.
        entry.addIfNotExists(BasketConstants.BLOTTER_TOTAL_ORDER_SIZE);

    }

    /**
     * The account comes from the named custom default. When none is configured, it falls back to
     * the only non-read-only account of an authenticated connection. This step also applies to
     * saved-file entries.
     */
    private static void updateAttrAcct(BasketEntry entry, SymbolData sd)
    {
        OEBasketAttributeData attr = entry.getAttribute(BasketConstants.ACCOUNT);

        if (NBasketEntryUtil.attrIsEmpty(attr))
        {
            OEMessageAccount account = null;
            String dfltValueAcctName = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, "oe.account.name");

            if (dfltValueAcctName != null && !dfltValueAcctName.isEmpty())
            {
                // The display name is tried first, so when one account's display name equals
                // another account's name, the first account wins.
                account = OEServerConnection.getAccountCollection().getAccountByDisplayName(dfltValueAcctName);
                if (account == null)
                {
                    account = OEServerConnection.getAccountCollection().getAccountByName(dfltValueAcctName);
                }
            }
            else
            {
                if (OEServerConnection.isAuthenticated())
                {
                    OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    if (accountCollection != null)
                    {
                        List<OEMessageAccount> list = accountCollection.getAccountListMinusReadOnly();
                        // With zero or several writable accounts, no account is guessed.
                        if (list.size() == 1)
                        {
                            try
                            {
                                Iterator<OEMessageAccount> listIterator = list.iterator();
                                account = listIterator.next();
                            }
                            catch (Exception e)
                            {
                                StringOut.printException(e);
                            }
                        }
                    }
                }
            }

            if (account != null)
            {
                try
                {
                    // The same account object is set on three attributes; if one setter throws,
                    // the exception is printed and the later attributes stay unset.
                    entry.setAttributeValue(BasketConstants.ACCT_SHORT, account);
                    entry.setAttributeValue(BasketConstants.ACCOUNT, account);
                    entry.setAttributeValue(BasketConstants.COMPANY_NAME, account);

                }
                catch (Exception ex)
                {
                    StringOut.printException(ex);
                }
            }
        }
    }

    /**
     * The destination is resolved from the custom default name through AlgoStrategyUtil and used
     * only if the cache says the symbol supports it. The currency block below runs for any entry
     * with an empty currency, saved or not.
     */
    private static void updateAttrDest(BasketEntry entry, SymbolData sd)
    {
        OEBasketAttributeData attr = entry.getAttribute(BasketConstants.DESTINATION);

        if (NBasketEntryUtil.attrIsEmpty(attr) && !entry.isSavedFile())
        {
            String dfltValueDest = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, "oe.default.destination");
            if (dfltValueDest != null && !dfltValueDest.isEmpty())
            {
            	// The default can be a custom destination, which is set by its custom destination name
            	AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(dfltValueDest, sd, false);
            	
				// only use the destination if it is available for the symbol
				if (algoDest != null && destSupportedCache.isDestSupportedForSymbol(algoDest, sd))
				{            	
	            	// A custom destination is stored by its custom name on a DestinationOEBAD,
	            	// created if absent; any other destination uses its plain destination field.
	            	if (algoDest.isCustomDestination())
	            	{
	      	        	DestinationOEBAD dest = (DestinationOEBAD)entry.getAttribute(BasketConstants.DESTINATION);
	      	  
	      	        	if (dest == null)
	      	        	{
	      	        		dest = new DestinationOEBAD();	
	      	        		entry.putAttribute(dest);
	      	        	}
	            		
	            		dest.setValue(algoDest.getCustomDestinationName(), sd);
	            	}
	            	else
	            		entry.setAttributeValue(BasketConstants.DESTINATION, algoDest.getDestinationField());
	            		
            		
			        // The strategy default and the custom destination parameters are filled only
			        // when no broker strategy is present yet.
			        OEBasketAttributeData stratAttr = entry.getAttribute(BasketConstants.BROKER_STRATEGY);
    
					if (NBasketEntryUtil.attrIsEmpty(stratAttr))
			        {
			            String dfltValueStrategy = CustomDefaultsUtil.getStringProperty(sd, OESettingsData.getDefaults(), sd, "oe.default.exdest");
			            if (dfltValueStrategy != null && !dfltValueStrategy.isEmpty())
	            		{
				            entry.setAttributeValue(BasketConstants.BROKER_STRATEGY, dfltValueStrategy);
		            	}
	            		
	            		// Runs whether or not a strategy default was set; it returns early when
	            		// initAlgoStrategy yields null.
	            		updateCustomDestinationAlgoParms(entry, sd);
	            	}
	        	}
            }
        }

        // Currency, ID source and security ID are reset together only when the currency is empty,
        // so an entry that already has a currency keeps its ID source and security ID.
        OEBasketAttributeData currencyAttr = entry.getAttribute(BasketConstants.CURRENCY);
        if (NBasketEntryUtil.attrIsEmpty(currencyAttr))
        {
	        setDefaultCurrency(entry);
	        setDefaultIDSource(entry);
	        // Runs after the ID source has been set.
	        resetSecurityID(entry);
        }
    }
    
    /**
     * Resets the security ID of the entry
     * @param entry the basket entry
     */
    protected static void resetSecurityID(BasketEntry entry)
    {
    	// A null entry is ignored.
    	if (entry != null)
    		entry.resetSecurityID(null);
    }
    
    @Override
    public void resetComplete()
    {
    }
    
    /**
     * Sets the ID Source of the entry to the first ID Source allowed for the selected destination
     * 
     * @param entry the basket entry
     */
    public static void setDefaultIDSource(BasketEntry entry)
    {
    	if (entry != null)
    	{
	        DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
	        if (destinationOEBAD != null)
	        {
	        	OEFieldDestination selectedDest	= destinationOEBAD.getDestinationValue();
	    		OEDestinations destinations = OEServerConnection.getDestinations();
	        	if (destinations != null && selectedDest != null)
	        	{
                    // A custom destination is replaced by its parent destination, so the allowed
                    // ID sources come from the parent.
                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(selectedDest.getDisplayString());
        			if (customDest != null)
        			    selectedDest = customDest.getParentDest();
        			
        			List<IDSource> idSources = destinations.getAllowedIDSources(selectedDest);
        			IDSource defaultIdSource = null;
        			if (idSources.size() > 0)
        			{
        				// The default is taken before sorting, so it is the first source in the
        				// order getAllowedIDSources returned; the sort then reorders that list in
        				// place.
        				defaultIdSource = idSources.get(0);
        				Collections.sort(idSources);
        			}
        			IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD) entry.findOrCreateAttribute(BasketConstants.ID_SOURCE);
        			if (idSourceOEBAD != null)
        			{
        				// With no allowed sources, the ID source is set to an empty string rather
        				// than removed.
        				if (defaultIdSource != null)
        					idSourceOEBAD.setValue(defaultIdSource);
    	        		else
    	            		idSourceOEBAD.setValue("");
        			}
        		}
        	}
    	}
    }

    // set with -DblankCurrency=true
    private static boolean blankCurrency = Boolean.getBoolean("blankCurrency");
    
    /**
     * Set the default currency on a basket entry based on the symbol's currency
     * 
     * @param entry the basket entry to set the currency on
     */
    public static void setDefaultCurrency(BasketEntry entry)
    {
    	if (entry != null)
    	{
	        SymbolData symbolData = entry.getSymbolDataNoWait();
	        
	        if (symbolData != null)
	        {
	        	// blankCurrency is passed as defaultToNone; per getDefaultCurrencyString, a false
	        	// value can yield a null currency.
	        	String defaultCurrency = getDefaultCurrencyString(symbolData, blankCurrency);
	        	
	            // Created if missing, so any entry whose SymbolData is present ends up with a
	            // currency attribute.
	            CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) entry.findOrCreateAttribute(BasketConstants.CURRENCY);
	            if (currencyOEBAD != null)
	            {
	            	currencyOEBAD.setValue(defaultCurrency, symbolData);
	            }
	        }
    	}
    }
    
    /**
     * Get the default currency to put into the blotter based on the symbol's currency
     * 
     * @param symbolData the SymbolData to get the currency from
     * @param defaultToNone True to default to the NONE value, false to return a null value if there is no currency
     * @return Currency value for the given symbol
     */
    protected static String getDefaultCurrencyString(SymbolData symbolData, boolean defaultToNone)
    {
        // Null SymbolData gives null whatever defaultToNone is.
        String currency = null;
        
        if (symbolData != null)
        {
        	currency = Currencies.getCurrencyString(symbolData, defaultToNone);
        }
        
        return currency;
    }
    

    /**
     * For a custom destination without existing parameters, builds strategy field options from the
     * destination and strategy names plus the custom destination's saved settings. The strategy is
     * disposed on every path past the null check.
     */
    private static void updateCustomDestinationAlgoParms(BasketEntry entry, SymbolData symbolData)
    {
		AlgoStrategy strategy = entry.initAlgoStrategy();

		if (strategy == null)
			return;
		
        AlgoDestination algoDest = strategy.getAlgoDestination();
        // if it's CD
        if (algoDest != null && algoDest.isCustomDestination())
		{
			// check if we already have some values for the strategy fields
			
			BrokerStrategyOptionsOEBAD strategyOptionsOEBAD = (BrokerStrategyOptionsOEBAD)entry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
			
			// Existing parameter values are never overwritten.
			boolean hasAlgoParms = ((strategyOptionsOEBAD != null) && (strategyOptionsOEBAD.hasValues()));
			
			if (!hasAlgoParms)
			{
				// set the destination and strategy fields
                OrderAttributes attributes = new OrderAttributes();
				// Numeric keys are used as written; the custom destination name is stored under
				// two of them.
				attributes.put(new StringAttribute(42, algoDest.getName()));
				attributes.put(new StringAttribute(885, algoDest.getCustomDestinationName()));
				attributes.put(new StringAttribute(888, algoDest.getCustomDestinationName()));
				attributes.put(new StringAttribute(106, strategy.getName()));
				attributes.put(new StringAttribute(1244, strategy.getDisplayName()));
			
	            // When no settings exist, only the five name attributes are stored.
	            SettingsData customDestSettingsData = CustomDestinationUtils.getCustomDestSettingsData(algoDest.getCustomDestinationName(), false);
				
				// copy the custom destination defaults onto the strategy fields and from there into the attributes
				if (customDestSettingsData != null)
				{
					strategy.loadFrom(customDestSettingsData);
					strategy.saveTo(attributes, symbolData);
				}
				// The attribute is created only when there is something to store.
				if (!attributes.isEmpty())
				{
					if (strategyOptionsOEBAD == null)	{
						strategyOptionsOEBAD = new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
						entry.putAttribute(strategyOptionsOEBAD);
					
					}	
					strategyOptionsOEBAD.setValue(attributes);
				}
			}			
		}
		strategy.dispose();
    }
    
    /**
     * Helper class to get notified of when SymbolData is available
     * 
     *
     */
    private static class Subscriber implements NSymbolChangedListener
    {
        /**
         * These fields are cleared once an event is handled, which drops the references to the
         * entry and the listener.
         */
        private ObjectReadyListener<BasketEntry> listener = null;
        private BasketEntry entry = null;
        private NBasketTable table = null;
        
        Subscriber(NBasketTable table, BasketEntry entry, ObjectReadyListener<BasketEntry> listener)
        {
            this.listener = listener;
            this.entry = entry;
            this.table = table;
        }
        
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // An event without SymbolData is ignored, and the subscription stays active.
            SymbolData sd = event.getSymbolData();
            
            if (sd != null)
            {       
                ObjectReadyListener<BasketEntry> tmpListener = listener;
                BasketEntry tmpEntry = entry;
                
                listener = null;
                entry = null;
                
                // Unsubscribes before updating, so later events do not repeat the update.
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

            	// if there's no temp sd, set one
				SymbolOEBAD symbolAD = (SymbolOEBAD)tmpEntry.getAttribute(BasketConstants.SYMBOL);
            	// Gives the symbol attribute this SymbolData as its temporary data only when it
            	// has none.
            	if (symbolAD != null)
            	{
            		symbolAD.setTempSymbolDataIfEmpty(sd);
            	}
            	
                // table is kept from construction, while entry and listener were cleared above and
                // are passed from the locals.
                updateBasketEntryWithOEDefaultsNow(table, tmpEntry, sd, tmpListener);
            }
        }
        
        @Override
        public int getChangeTypeMask()
        {
            // Change type mask used when symbol events are dispatched; the value is used as
            // written.
            return 1;
        }
    }
    
    /**
     * Print with a prefix
     * 
     * @param text the text to print
     */
    private static void println(String text)
    {
        // Normal log lines share this class-name prefix; debug output goes to LogFile2 at level 2
        // without it.
        StringOut.println("NBasketEntryOEDefaultsUtil - " + text);
    }
    
    private static void debug(String text)
    {
        LogFile2.println(2, text);
    }    
       
    /**
     * This cache maps each unique exchange-instrument to the set of supported destination names.
     * It provides a method to check if certain destination is supported for the symbol;
     * it queries such availability lazily on first call into isDestSupportedForSymbol() for this exchange/instrument.
     * It invalidates the map if no calls to check destination support have been made within 20 seconds.
     */		
	private static class DestinationSupportCache
	{
		// inner lock object instead of locking the class itself
		private Object lock = new Object();
		
		/**
		 * Updated under the lock on every lookup.
		 */
		private long lastRequestTime = 0;

		/**
		 * Keys have the form "exchange~instrument" from getExchangeInstrumentKey; values hold
		 * upper-cased destination names.
		 */
		HashMap<String, HashSet<String>> symbolKeyDestsSupported = new HashMap<String, HashSet<String>>();
		
		public boolean isDestSupportedForSymbol(AlgoDestination algoDest, SymbolData sd)
		{
			// Example: exchange 5 with TSymInfo type 2 gives "5~2", and null SymbolData gives
			// "-1~-1".
			String key = getExchangeInstrumentKey(sd);
		
			HashSet<String> destsSupported = symbolKeyDestsSupported.get(key);
			
			boolean needDests = false;
			synchronized (lock)
			{
				// Expiry is measured from the previous lookup, not from when the data was loaded.
				// A gap longer than 20000 ms clears every key, while steady calls keep old
				// entries.
				long now = System.currentTimeMillis();
				long elapsedSinceLastRequest = now - lastRequestTime;
				lastRequestTime = now;
			
				if (elapsedSinceLastRequest > (20*1000))
					symbolKeyDestsSupported.clear();
				destsSupported = symbolKeyDestsSupported.get(key);
			
				if (destsSupported == null)
				{
					// The empty set is stored before it is filled, so the list fetch below runs
					// outside the lock.
					needDests = true;
					destsSupported = new HashSet<String>();
					symbolKeyDestsSupported.put(key, destsSupported);
				}
			}
			
			if (needDests)
			{
				// Entries may be destination objects or plain strings; both are reduced to
				// upper-cased names, and empty names are skipped.
				Collection<Object> destList = NeoDestinationComboBox.getList(sd, CustomDestinationUtils.Context.OTHER, OESettingsData.getDefaults(),true);
				
				for (Object dest : destList)
				{
					String destName = null;
					
					if (dest instanceof OEFieldDestination)
					{
						destName = ((OEFieldDestination)dest).getDestination();
					}
					else if (dest instanceof String)
					{
						destName = (String)dest;
					}
					
					if (destName != null && destName.length() > 0)
						destsSupported.add(destName.toUpperCase());
				}
			}
			
			String algoDestName = algoDest.getName();
			// Matches case-insensitively; a destination with no name is never reported as
			// supported.
			return algoDestName != null && destsSupported.contains(algoDestName.toUpperCase());
		}

		private static String getExchangeInstrumentKey(SymbolData sd)
		{
			// -1 marks a missing exchange or instrument.
			int exchangeID = -1;
			int instrument = -1;
			
			if (sd != null)
			{	
				exchangeID = sd.getExchangeInt();
			
				TSymInfo info = sd.getTSymInfo();
				if (info != null)
					instrument = info.getType();
			
			}
			return Integer.toString(exchangeID) + "~" + Integer.toString(instrument);
		}

	  }
}
