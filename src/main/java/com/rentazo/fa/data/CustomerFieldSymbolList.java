package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The symbols of a customer field that is given as a symbol list, for one company. The server
 * sends the list in parts between a start and a stop; the list that was complete before the
 * current one is kept, so symbols that left it can be told too. Symbols are kept by symbol
 * string, each with the exchanges it came for.
 */
public class CustomerFieldSymbolList
{
    private final int customerFieldID;
    private final String companyName;
    private volatile ConcurrentMap<String, List<TSymInfo>> symbolList = new ConcurrentHashMap<>();
    private volatile ConcurrentMap<String, List<TSymInfo>> previousSymbolList = new ConcurrentHashMap<>();
    private final List<TSymInfo> symbolsInOrder = new CopyOnWriteArrayList<>();
    private volatile int configuredListCount = -1;
    private volatile boolean displayValue = true;

    public CustomerFieldSymbolList(CustomerFieldID inCustomerFieldID, String inCompanyName)
    {
        customerFieldID = inCustomerFieldID.getID();
        companyName = inCompanyName;
    }

    public int getCustomerFieldID()
    {
        return customerFieldID;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * Keeps the complete list as the previous one and starts an empty list.
     */
    public synchronized void startNewList()
    {
        previousSymbolList = symbolList;
        symbolList = new ConcurrentHashMap<>();
        symbolsInOrder.clear();
        configuredListCount = -1;
    }

    /**
     * The list is complete; those who watch the field's list are told.
     */
    public void stopNewList()
    {
        CustomerFieldGroups.getInstance().fireSymbolListChanged(this);
    }

    public synchronized void add(TSymInfo inTSymInfo)
    {
        List<TSymInfo> exchanges = symbolList.computeIfAbsent(inTSymInfo.getSymbol(), key -> new CopyOnWriteArrayList<>());
        for (TSymInfo known : exchanges)
        {
            if (known.equalsIgnoreCenter(inTSymInfo))
            {
                return;
            }
        }
        exchanges.add(inTSymInfo);
        symbolsInOrder.add(inTSymInfo);
    }

    public boolean isInSymbolList(SymbolData inSymbolData)
    {
        TSymInfo tSymInfo = inSymbolData != null ? inSymbolData.getTSymInfo() : null;
        if (tSymInfo == null)
        {
            return false;
        }
        List<TSymInfo> exchanges = symbolList.get(tSymInfo.getSymbol());
        if (exchanges != null)
        {
            for (TSymInfo known : exchanges)
            {
                if (known.getExchangeInt() == 0 || known.equalsIgnoreCenter(tSymInfo))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public ConcurrentMap<String, List<TSymInfo>> getSymbolList()
    {
        return symbolList;
    }

    public ConcurrentMap<String, List<TSymInfo>> getPreviousSymbolList()
    {
        return previousSymbolList;
    }

    /**
     * The symbols in the order they arrived, as symbol strings with their exchange.
     */
    public List<String> getSymbolStrings()
    {
        List<String> symbols = new ArrayList<>();
        for (TSymInfo tSymInfo : symbolsInOrder)
        {
            symbols.add(tSymInfo.getExchangeInt() == 0 ? tSymInfo.getSymbol() : tSymInfo.getSymbolDisplayWithExchange());
        }
        return symbols;
    }

    /**
     * The number of symbols the list was configured with; -1 when the server did not say.
     */
    public int getConfiguredListCount()
    {
        return configuredListCount;
    }

    public void setConfiguredListCount(Integer inListCount)
    {
        configuredListCount = inListCount.intValue();
    }

    public boolean isDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(boolean inDisplayValue)
    {
        displayValue = inDisplayValue;
    }

    public void printList(String inCompanyName, String inFieldTitle)
    {
        StringOut.println("Customer Field List->\t" + inCompanyName + " : " + inFieldTitle + " - " + symbolsInOrder.size()
            + " symbols (configured " + configuredListCount + ")");
        for (TSymInfo tSymInfo : symbolsInOrder)
        {
            StringOut.println("Customer Field List->\t\t" + tSymInfo);
        }
    }

    /**
     * Prints the list on one line.
     */
    public void _printListCondensed(String inCompanyName, String inFieldTitle)
    {
        StringBuilder builder = new StringBuilder("Customer Field List : ").append(inFieldTitle).append(" : ").append(inCompanyName)
            .append(" :");
        for (TSymInfo tSymInfo : symbolsInOrder)
        {
            builder.append(' ').append(tSymInfo.getSymbol()).append('/').append(tSymInfo.getExchangeInt());
        }
        StringOut.println(builder.toString());
    }
}
