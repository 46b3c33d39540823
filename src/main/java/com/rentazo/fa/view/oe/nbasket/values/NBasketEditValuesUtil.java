/*
 * Static helpers behind the basket edit-values dialog and its panels. One group reduces a single
 * entry or a list to a default for a field: the shared value when the entries agree, and 0 or null
 * when they do not. Another tests entries for options, futures and sub-account support, and checks
 * or strips TIF and sub-account values that the entry's destination or account does not allow.
 * sameSymbolOrUnderlier looks for a symbol, or an option underlier, common to the entries.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.view.oe.OEView;

import java.util.List;
import java.util.stream.Collectors;

public class NBasketEditValuesUtil
{
    private NBasketEditValuesUtil()
    {
        super();
        // Any instantiation, even through reflection, fails here.
        throw new IllegalStateException("Utility class");
    }
    
    public static boolean supportSubAccounts(SymbolData symbolData)
    {
        // A null symbol counts as not supporting sub-accounts, so callers may pass symbol data
        // that has not loaded yet.
        return (symbolData != null && OESubAccountsData.supportsSubAccounts(symbolData));
    }
    
    public static boolean isFutureOrOption(SymbolData symbolData)
    {
        return (symbolData != null && (SymbolDataUtil.isFuturesRelated(symbolData) || symbolData.isAnyOption()));
    }
    
    public static double getDefaultDouble(BasketEntry entry, OEBasketAttributeDataID attrID)
    {
        return Double.valueOf(entry.getAttributeDoubleValue(attrID));
    }
    
    /**
     * Returns the value all entries share, or 0 as soon as two differ; an empty list also gives 0.
     * For example, sizes 100, 100, 100 give 100, while 100, 100, 200 return 0 at the third entry,
     * so 0 cannot tell a real zero from a mismatch.
     */
    public static double getDefaultDouble(BasketEntryList entryList, OEBasketAttributeDataID attrID)
    {
        double previous = 0;
        boolean isFirstTime = true;
        
        List<BasketEntry> basketEntryList = entryList.getEntryList();
        
        for (BasketEntry entry : basketEntryList)
        {
            double current = entry.getAttributeDoubleValue(attrID);
            if (isFirstTime)
            {
                previous = current;
                isFirstTime = false;
            }
            else
            {
                if (previous != current)
                {
                    return 0;
                }
            }
        }
        return previous;
    }
    
    public static String getDefaultStr(BasketEntry entry, OEBasketAttributeDataID attrID)
    {
        // Null means the entry has no such attribute.
        OEBasketAttributeData current = entry.getAttribute(attrID);
        
        if (current != null)
        {
            return current.getDisplayString();
        }
        return null;
    }
    
    public static boolean isOptionOrder(BasketEntry entry)
    {
        // Symbol data that is not yet available counts as not an option.
        SymbolData current = entry.getRealSymbolDataNoWait();
        if (current == null)
        {
            return false;
        }
        return current.isAnyOption();
    }
    
    /**
     * True if any entry is an option; entries without symbol data are skipped, and an empty list
     * gives false.
     */
    public static boolean isOptionOrder(BasketEntryList entryList)
    {
        List<BasketEntry> basketEntryList = entryList.getEntryList();
        
        for (BasketEntry entry : basketEntryList)
        {
            SymbolData current = entry.getRealSymbolDataNoWait();
            if (current != null)
            {
                if (current.isAnyOption())
                {
                    return true;
                }
            }   
        }
        return false;
    }
    
    /**
     * Returns the display string the entries share, compared ignoring case, or null. Entries
     * without the attribute are passed over, but if the first entry lacks it, the baseline stays
     * null and any later non-null string gives null. For example, "DAY" and "day" give "DAY",
     * while "DAY" and "GTC" stop at the second entry and give null.
     */
    public static String getDefaultStr(BasketEntryList entryList, OEBasketAttributeDataID attrID)
    {
        String previous = null;
        boolean isSame = true;
        boolean isFirstTime = true;
        
        List<BasketEntry> basketEntryList = entryList.getEntryList();
        
        for (BasketEntry entry : basketEntryList)
        {
            OEBasketAttributeData current = entry.getAttribute(attrID);
            if (current == null)
            {
                if (isFirstTime)
                {
                    isFirstTime = false;
                }
            }
            else 
            {
                String currentStr = current.getDisplayString();
                if (isFirstTime)
                {
                    previous = currentStr;
                    isFirstTime = false;
                }
                else
                {
                    if (previous == null)
                    {
                        if (currentStr != null)
                        {
                            isSame = false;
                            break;
                        }
                    }
                    else
                    {
                        if (! previous.equalsIgnoreCase(currentStr))
                        {
                            isSame = false;
                            break;
                        }
                    }                  
                }
            }
        }
        // A list in which no entry carries a value also ends with null here.
        if (isSame && previous != null)
        {
            return previous;
        }
        
        return null;
    }
    
    /**
     * Drops the entry's TIF when its displayed value is not in the expire list for the entry's
     * destination; an entry with no TIF is left alone. The entry is expected to carry a
     * DestinationOEBAD under DESTINATION.
     */
    public static void updateTIF(BasketEntry entry)
    {
        OEBasketAttributeData currentExpireAttr = entry.getAttribute(BasketConstants.TIF);
        if (currentExpireAttr == null)
        {
            return;
        }
        String currentExpire = currentExpireAttr.getDisplayString();
        DestinationOEBAD destinationOEBAD = (DestinationOEBAD)entry.getAttribute(BasketConstants.DESTINATION);
        List<String> allowedExpires = OEView.getExpireList(destinationOEBAD.getDestinationValue());
        if (! allowedExpires.contains(currentExpire))
        {
            entry.removeAttribute(BasketConstants.TIF);
        }
        
    }

    /**
     * Runs only when the sub-account feature is on and the entry has a sub-account. The
     * sub-account and its related fields are removed when the symbol is missing or does not
     * support sub-accounts, or when the display name does not match an item in the destination's
     * list.
     */
    public static void updateSubAccount(BasketEntry entry)
    {
        if (OESubAccountsData.isFeatureEnabled())
        {
            OEBasketAttributeData subAccountOEBAD = entry.getAttribute(BasketConstants.SUB_ACCOUNT);
            if (subAccountOEBAD != null)
            {
                SymbolData sd = entry.getSymbolDataNoWait();
                if (sd != null && supportSubAccounts(sd))
                {
                    DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
                    List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank(destinationOEBAD);
                    String displayString = subAccountOEBAD.getDisplayString();
                    SubAccount subAccountItem = OESubAccountsData.getSubAccountByDisplayName(displayString);
                    if (!list.contains(subAccountItem))
                    {
                        removeSubAccountItems(entry);
                    }
                }
                else
                {
                    removeSubAccountItems(entry);
                }
            }
        }
    }
    
    /**
     * The sub-account, the memo and the three custom text attributes are removed as one group, so
     * none of them is left behind without the sub-account.
     */
    private static void removeSubAccountItems(BasketEntry entry)
    {
        entry.removeAttribute(BasketConstants.SUB_ACCOUNT);
        entry.removeAttribute(BasketConstants.MEMO);
        entry.removeAttribute(BasketConstants.CUSTOMTEXT1);
        entry.removeAttribute(BasketConstants.CUSTOMTEXT2);
        entry.removeAttribute(BasketConstants.CUSTOMTEXT3);
    }
    
    /**
     * Accepts newSubAccount only when the symbol supports sub-accounts and the name maps to an
     * item found in both the destination's list and the account's list. For example, an item
     * offered for the account but not for the destination is refused.
     */
    public static boolean validSubBasket(BasketEntry entry, String newSubAccount)
    {
        boolean isValidSubBasket = false;
        SymbolData sd = entry.getSymbolDataNoWait();
        if (supportSubAccounts(sd))
        {
            OEFieldDestination destField = null;
            DestinationOEBAD destinationOEBAD = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
            // A missing destination passes null to the destination lookup instead of failing here.
            if (destinationOEBAD != null)
            {
                destField = destinationOEBAD.getDestinationValue();
            }
            OEMessageAccount account = entry.getAccountInfo();
            // Falls back to the short account info when the full account info is absent.
            if (account == null)
            {
                account = entry.getAccountShortInfo();
            }
            List<SubAccount> listByDest = OESubAccountsData.getSubAccountListWithBlank(destField);
            List<SubAccount> listByAcct = OESubAccountsData.getSubAccountListWithBlank(account, true);
            
            // this should contain only common elements between two lists
            List<SubAccount> list = listByAcct.stream().filter(listByDest::contains).collect(Collectors.toList());
            
            SubAccount subAccountItem = OESubAccountsData.getSubAccountByDisplayName(newSubAccount);
            if (list.contains(subAccountItem))
            {
                isValidSubBasket = true;
            }
        }
        return isValidSubBasket;
    }
    
    /**
     * Takes the first entry as the baseline: its underlier if it is an option, otherwise its
     * symbol. Later entries return null for a non-option after an option, for an option whose
     * underlier differs by TSymInfo, or otherwise for a symbol whose TSymInfo differs from the
     * first; pairs where either side is null are not compared. The first entry's symbol data must
     * be present, since it is used without a null check, and an empty list returns null.
     */
    public static SymbolData sameSymbolOrUnderlier(BasketEntryList entryList)
    {
        SymbolData previousSymbol = null;
        SymbolData previousUnderlier = null;
        boolean isFirstTime = true;
        
        List<BasketEntry> basketEntryList = entryList.getEntryList();
        for (BasketEntry entry : basketEntryList)
        {
            SymbolData currentSymbol = entry.getRealSymbolDataNoWait();
            if (isFirstTime)
            {
                previousSymbol = currentSymbol;
                if (currentSymbol.isAnyOption())
                {
                    previousUnderlier = OERefIDsData.getOptionUnderlier(currentSymbol);
                }
                isFirstTime = false;
            }
            else 
            {
                if (previousSymbol.isAnyOption() && !currentSymbol.isAnyOption())
                {
                    return null;
                }
                else if (previousSymbol.isAnyOption() && currentSymbol.isAnyOption())
                {
                    SymbolData currentUnderlier = OERefIDsData.getOptionUnderlier(currentSymbol);
                    if ((previousUnderlier != null) && (currentUnderlier != null))
                    {
                        if (!previousUnderlier.getTSymInfo().equals(currentUnderlier.getTSymInfo()))
                        {
                            return null;
                        }
                    }
                }
                else
                {
                    if (previousSymbol != null && (currentSymbol != null))
                    {
                        if (!previousSymbol.getTSymInfo().equals(currentSymbol.getTSymInfo()))
                        {
                            return null;
                        }
                    }
                }
            }
        }
        // For example, two options on the same underlier return that underlier, while two entries
        // of the same stock return the stock's symbol.
        return previousUnderlier == null ?  previousSymbol : previousUnderlier;
    }
    
}
