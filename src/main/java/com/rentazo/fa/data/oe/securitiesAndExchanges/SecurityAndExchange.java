package com.rentazo.fa.data.oe.securitiesAndExchanges;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.List;

/**
 * One named group of exchange codes loaded from the bundle: an id, a display name, the codes, and
 * an optional defaults set id and name. The is... predicates are all-or-nothing: each holds only
 * when every exchange satisfies it. They are false for a null or empty list.
 */
public class SecurityAndExchange
{
    /**
     * The display strings below are resolved once, when the class loads.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", //$NON-NLS-1$
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String NONE_STR = theStringBundle.getString("RN_KeyNone"); //$NON-NLS-1$

    private static final String MULTIPLE_STR = theStringBundle.getString("RN_KeyMultiple"); //$NON-NLS-1$

    private static final String ASSET_CLASS_STOCKS = theStringBundle.getString("RN_AssetStocks"); //$NON-NLS-1$

    private static final String ASSET_CLASS_FUTURES = theStringBundle.getString("RN_AssetFutures"); //$NON-NLS-1$

    private static final String ASSET_CLASS_OPTIONS = theStringBundle.getString("RN_AssetOptions"); //$NON-NLS-1$

    private static final String SPACE = " "; //$NON-NLS-1$

    protected String name = null;

    protected String id = null;

    protected List<ExchangeCode> exchanges = null;

    public SecurityAndExchange()
    {
    }

    /**
     * Keeps the given list itself rather than a copy. getExchanges returns that same list, so
     * changes made through either are shared.
     */
    public SecurityAndExchange(String id, String name, ArrayList<ExchangeCode> exchanges)
    {
        this();
        setID(id);
        setName(name);
        setExchanges(exchanges);
    }

    public List<ExchangeCode> getExchanges()
    {
        return exchanges;
    }

    public void setExchanges(List<ExchangeCode> exchanges)
    {
        this.exchanges = exchanges;
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDefaultsSetID()
    {
        // When no set id was given, the item id acts as the set id.
        if (defaultSetID != null)
        {
            return defaultSetID;
        }
        return getID();
    }

    public void setDefaultsSetID(String defaultSetID)
    {
        this.defaultSetID = defaultSetID;
    }

    public String getDefaultsSetName()
    {
        // When no set name was given, the display name acts as the set name.
        if (defaultSetName != null)
        {
            return defaultSetName;
        }
        return getName();
    }

    /**
     * Retrieves the region name to which the exchanges belong.
     * 
     * @return String The name of the region for display purpose.
     */
    public String getRegionName()
    {
        String returnStr = null;

        // Regions are compared ignoring case, and the first exchange's spelling is kept. Once two
        // differ, the result is MULTIPLE_STR and stays so. Example: regions "A", "a" give "A";
        // regions "A", "B" give MULTIPLE_STR.
        if (exchanges == null || exchanges.size() == 0) return NONE_STR;

        for (ExchangeCode exchangeCode : exchanges)
        {
            if (returnStr == null)
            {
                returnStr = exchangeCode.getExchangeRegion();
            }
            else
            {
                if (!returnStr.equalsIgnoreCase(exchangeCode.getExchangeRegion()))
                {
                    returnStr = MULTIPLE_STR;
                }
            }
        }

        return returnStr;
    }

    /**
     * Retrieves the region name and asset class to which the exchanges belong.
     * 
     * @return String The name of the region and asset class belonging to the exchanges for display purpose.
     */
    public String getRegionNameAndAssetClass()
    {
        if (exchanges == null || exchanges.size() == 0) return NONE_STR;
        
        // This path is reached only with a non-empty list, so getRegionName gives a region or
        // MULTIPLE_STR here.
        StringBuffer strBuffer = new StringBuffer(getRegionName());
        
        // At most one asset class is appended, tried in the order stocks, futures, options.
        // Example: region "A" with all stock exchanges gives "A" + SPACE + ASSET_CLASS_STOCKS. A
        // group whose exchanges do not all share one class gets the region alone.
        if (isStocksSupported()) strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_STOCKS);
        else if (isFuturesSupported()) strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_FUTURES);
        else if (isOptionsSupported()) strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_OPTIONS);
        
        return strBuffer.toString();
    }
    
    public void setDefaultsSetName(String defaultSetName)
    {
        this.defaultSetName = defaultSetName;
    }

    /**
     * Retrieves whether the exchanges fall in listed exchanges category.
     * If any of the child exchange doesn't fall in listed exchanges it returns false.
     * 
     * @return boolean Whether the parent falls in listed exchanges category
     * @see ExchangeCode#isListedExchange()
     */
    public boolean isListedExchange()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isListedExchange()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges fall in OTC (Over The Counter) exchanges category.
     * If any of the child exchange doesn't fall in OTC exchanges it returns false.
     * 
     * @return boolean Whether the parent falls in OTC exchanges category
     * @see ExchangeCode#isOTCExchange()
     */
    public boolean isOTCExchange()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isOTCExchange()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges fall in ECN (Electronic Communication Network) exchanges category.
     * If any of the child exchange doesn't fall in ECN exchanges it returns false.
     * 
     * @return boolean Whether the parent falls in ECN exchanges category
     * @see ExchangeCode#isECN()
     */
    public boolean isECN()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isECN()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges support stocks.
     * If any of the child exchange doesn't support stocks it returns false.
     * 
     * @return boolean Whether the parent support stocks
     */
    public boolean isStocksSupported()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isStocksSupported()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges support options (equy, index or futures options).
     * If any of the child exchange doesn't support any options it returns false.
     * 
     * @return boolean Whether the parent support options
     */
    public boolean isOptionsSupported()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isAnyOptionsSupported()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges support futures.
     * If any of the child exchange doesn't support futures it returns false.
     * 
     * @return boolean Whether the parent support futures
     */
    public boolean isFuturesSupported()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isFuturesSupported()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges support Inter Commodity spreads.
     * If any of the child exchanges doesn't support Inter Commodity spreads it returns false.
     * 
     * @return boolean Whether the parent supports Inter Commodity spreads
     */
    public boolean isInterCommoditySpreadsSupported()
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isInterCommoditySpreadsSupported()) return false;
        }
        
        return true;
    }
    
    /**
     * Retrieves whether the exchanges support the symbol with symbol type.
     * If any of the child exchange doesn't support the symbol type it returns false.
     * 
     * @param symbolType the symbol type to check for
     * 
     * @return boolean Whether the parent support the symbol with symbol type.
     */
    public boolean isSymbolTypeSupported(int symbolType)
    {
        if (exchanges == null || exchanges.size() == 0) return false;
        
        for (ExchangeCode exchangeCode : exchanges)
        {
            if (!exchangeCode.isSymbolTypeSupported(symbolType)) return false;
        }
        
        return true;
    }
    
    /**
     * Public and assignable directly. Null means the getters fall back to the id or name.
     */
    public String defaultSetID;

    public String defaultSetName;
}
