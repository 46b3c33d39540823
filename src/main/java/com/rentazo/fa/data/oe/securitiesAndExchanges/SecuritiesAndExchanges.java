package com.rentazo.fa.data.oe.securitiesAndExchanges;

import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * The <code>SecuritiesAndExchanges</code> class is used to gain access to all standard supported securities and exchanges as configured in
 * external resource bundles.
 *
 * @see SecurityAndExchange
 * @see com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier
 * @see com.rentazo.resources.ResourceHandler
 * @see com.rentazo.resources.ResourceManager
 */
public class SecuritiesAndExchanges
{
    /**
     * Shared by every lookup in this class. A list key such as STOCKS holds item keys. Each item
     * key K is then read as "KItem", "KMetaData", "KSetID" and "KSetName".
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.resources.SecuritiesAndExchangesBundle", //$NON-NLS-1$
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These values are resource keys and also the cache keys in securitiesAndExchangesMap. The
     * combined list is always searched last by the one-argument lookups.
     */
    public static final String SECURITIES_AND_EXCHANGES = "securitiesAndExchanges"; //$NON-NLS-1$
    public static final String STOCKS = "stockExchanges"; //$NON-NLS-1$
    public static final String OPTIONS = "optionExchanges"; //$NON-NLS-1$
    public static final String FUTURES = "futuresExchanges"; //$NON-NLS-1$
    public static final String OPTIONS_ON_FUTURES = "optionFuturesExchanges"; //$NON-NLS-1$

    /**
     * Cache of loaded securities and exchanges, keyed by bundle list key.
     */
    public static Map<String, List<SecurityAndExchange>> securitiesAndExchangesMap = new HashMap<String, List<SecurityAndExchange>>();

    /**
     *
     * @param resourceKey Resource Key for which to fetch values
     *
     * @return String Array of resource keys
     */
    protected static String[] getStringResource(String resourceKey)
    {
        // A null resource string gives an empty array rather than null, so callers just loop zero
        // times.
        String[] seKeys = new String[0];
        String items = resourceHandler.getResourceString(resourceKey);
        if (items != null)
        {
            seKeys = ResourceHandler.tokenize(items);
        }

        return seKeys;
    }

    public static String getDefaultExchangeKey()
    {
        return resourceHandler.getResourceString("defaultExchange"); //$NON-NLS-1$
    }

    /**
     * Returns an SecurityAndExchange object matching the internal exchange code.
     *
     * @param exchange The internal exchange code to find
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchange(int exchange)
    {
        // The search order is stocks, options, futures, options on futures, then the combined
        // list. The first list holding the code wins, so a code listed in several lists resolves
        // to the earliest. Returns null when no list holds it.
        SecurityAndExchange sande = getSecurityAndExchange(exchange, STOCKS);

        if (sande == null)
        {
            sande = getSecurityAndExchange(exchange, OPTIONS);
        }

        if (sande == null)
        {
            sande = getSecurityAndExchange(exchange, FUTURES);
        }

        if (sande == null)
        {
            sande = getSecurityAndExchange(exchange, OPTIONS_ON_FUTURES);
        }

        if (sande == null)
        {
            sande = getSecurityAndExchange(exchange, SECURITIES_AND_EXCHANGES);
        }

        return sande;
    }

    /**
     * Returns an SecurityAndExchange object matching the internal exchange code and string id
     *
     * @param exchange The internal exchange code to find
     * @param bundleListKey the bundle to search on
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchange(int exchange, String bundleListKey)
    {
        SecurityAndExchange sande = null;

        // Matching is done with List.contains on ExchangeCode, so the int is converted first.
        ExchangeCode ec = ExchangeUtil.getExchangeCode(exchange);
        sande = getSecurityAndExchange(ec, bundleListKey);

        return sande;
    }

    /**
     * get the SecurityAndExchange from the Set id contained in the defaults.
     *
     * @param key the default set id
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchangeFromSetID(String key)
    {
        // Uses the same list order as getSecurityAndExchange(int). The first list with a matching
        // set id wins.
        SecurityAndExchange securityExchanges = getSecurityAndExchangeFromSetID(key, STOCKS);
        if (securityExchanges == null)
        {
            securityExchanges = getSecurityAndExchangeFromSetID(key, OPTIONS);
        }

        if (securityExchanges == null)
        {
            securityExchanges = getSecurityAndExchangeFromSetID(key, FUTURES);
        }

        if (securityExchanges == null)
        {
            securityExchanges = getSecurityAndExchangeFromSetID(key, OPTIONS_ON_FUTURES);
        }

        if (securityExchanges == null)
        {
            securityExchanges = getSecurityAndExchangeFromSetID(key, SECURITIES_AND_EXCHANGES);
        }

        return securityExchanges;
    }

    /**
     * Returns an SecurityAndExchange object matching the ExchangeCode.
     *
     * @param exchangeCode The internal exchange code to find
     * @param bundleListKey the bundle to search on
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchange(ExchangeCode exchangeCode, String bundleListKey)
    {
        SecurityAndExchange sande;
        List<SecurityAndExchange> list = getSecuritiesAndExchanges(bundleListKey);
        // Entries may be null when an item's name or metadata was missing, and those are skipped.
        // The first entry in bundle order whose exchanges contain the code is returned.
        if (list != null && list.size() > 0)
        {
            for (SecurityAndExchange listItem : list)
            {
                sande = (listItem);
                if (sande == null)
                {
                    continue;
                }

                List<ExchangeCode> exchanges = sande.getExchanges();
                if (exchanges.contains(exchangeCode))
                {
                    return sande;
                }
            }

        }

        return null;
    }

    /**
     * Returns the list of exchange codes that belong to a specified class of securities.
     *
     * @param exchangeKey The unique key of the exchange list to return
     * @param bundleListKey the bundle to search on
     * @return A list of ExchangeCode
     */
    public static List<ExchangeCode> getExchangeList(String exchangeKey, String bundleListKey)
    {
        // Precondition: exchangeKey must name an entry in that list, because the result is
        // dereferenced without a null check.
        SecurityAndExchange sande = getSecurityAndExchange(exchangeKey, bundleListKey);

        return sande.getExchanges();
    }

    /**
     *
     * @param bundleListKey the bundle list key whose keys are returned
     * @return String[]
     */
    public static String[] getSecuritiesAndExchangesKeys(String bundleListKey)
    {
        return getStringResource(bundleListKey);
    }

    /**
     *
     * @return An array of stock <code>String</code> keys
     */
    public static String[] getStockExchangesKeys()
    {
        return getStringResource(STOCKS);
    }

    /**
     *
     * @return An array of option <code>String</code> keys
     */
    public static String[] getOptionExchangesKeys()
    {
        return getStringResource(OPTIONS);
    }

    /**
     *
     * @return An array of future <code>String</code> keys
     */
    public static String[] getFutureskExchangesKeys()
    {
        return getStringResource(FUTURES);
    }

    /**
     *
     * @return An array of option on future <code>String</code> keys
     */
    public static String[] getOptionOnFutureskExchangesKeys()
    {
        return getStringResource(OPTIONS_ON_FUTURES);
    }

    /**
     *
     * @param key The unique key of the security and exchange to return
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getResourceSecurityAndExchange(String key) throws MissingResourceException
    {
        SecurityAndExchange sande = null;
        // For key "X" this reads "XItem" for the display name and "XMetaData" for the exchange
        // list.
        String name = resourceHandler.getResourceString(key + "Item"); //$NON-NLS-1$
        Object obj = resourceHandler.getObject(key + "MetaData"); //$NON-NLS-1$

        // Both the name and an ArrayList of metadata are required, otherwise null is returned. The
        // list's elements are taken to be ExchangeCode without checking.
        if ((obj instanceof ArrayList) && (name != null))
        {
            sande = new SecurityAndExchange(key, name, (ArrayList)obj);

            String setID = resourceHandler.getResourceString(key + "SetID"); // get the defaults set ID //$NON-NLS-1$
            // A missing or empty set id or set name is left unset, so the getters fall back to the
            // item id or name.
            if (setID != null && setID.length() > 0)
            {
                sande.setDefaultsSetID(setID);
            }

            String setName = resourceHandler.getResourceString(key + "SetName"); // get the defaults set name //$NON-NLS-1$
            if (setName != null && setName.length() > 0)
            {
                sande.setDefaultsSetName(setName);
            }
        }

        return sande;
    }

    public static List<SecurityAndExchange> getSecuritiesAndExchanges(String bundleListKey)
    {
        List<SecurityAndExchange> securitiesAndExchangesList = null;

        // Lazy per-key cache. The first call builds and stores the list, and later calls return
        // that same mutable instance. A list key with no items is cached as an empty list.
        securitiesAndExchangesList = securitiesAndExchangesMap.get(bundleListKey);

        if (securitiesAndExchangesList == null)
        {
            securitiesAndExchangesList = new ArrayList<SecurityAndExchange>();

            String[] seKeys = getSecuritiesAndExchangesKeys(bundleListKey);

            for (int i = 0; i < seKeys.length; i++)
            {
                // A null is added for an incomplete item, so list positions keep following bundle
                // order.
                securitiesAndExchangesList.add(getResourceSecurityAndExchange(seKeys[i]));
            }
            securitiesAndExchangesMap.put(bundleListKey,securitiesAndExchangesList);
        }

        return securitiesAndExchangesList;
    }

    /**
     *
     * @param key The unique key of the security and exchange to return
     * @param bundleListKey the bundle to search on
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchange(String key, String bundleListKey)
    {
        //now get the tuple from the cache
        SecurityAndExchange sande = null;
        SecurityAndExchange rValue = null;
        List<SecurityAndExchange> list = getSecuritiesAndExchanges(bundleListKey);

        // key must be non-null. Returns the first entry whose id equals it, or null.
        for(Iterator<SecurityAndExchange> it = list.iterator(); it.hasNext();)
        {
            sande=it.next();
            if (sande == null)
            {
                continue;
            }

            if (key.equals(sande.getID()))
            {
                rValue = sande;
                break;
            }
        }

        return rValue;
    }

    /**
     * get the SecurityAndExchange from the Set id contained in the defaults.
     *
     * @param key the default set id
     * @param bundleListKey the bundle to search on
     * @return SecurityAndExchange
     */
    public static SecurityAndExchange getSecurityAndExchangeFromSetID(String key, String bundleListKey)
    {
        // A null key or list key yields null instead of throwing.
        if (key == null || bundleListKey == null)
        {
            return null;
        }

        List<SecurityAndExchange> list = getSecuritiesAndExchanges(bundleListKey);
        SecurityAndExchange sande = null;
        for (int i = 0; i < list.size(); i++)
        {
            sande = list.get(i);
            // getDefaultsSetID falls back to the item id, so items without a "SetID" resource
            // match on their own key.
            String setId = sande == null ? null : sande.getDefaultsSetID();
            if (setId != null && key.equals(setId))
            {
                return sande;
            }
        }

        return null;
    }
}
