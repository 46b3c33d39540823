/*
 * Holds a quick sweep on/off flag and a map of per-exchange preferences keyed by exchange name,
 * and stores both in a SettingsData layout under keys built from a caller-supplied prefix.
 * getQuickSweepExchangePrefs hands out the live map entry and creates it on first request, so
 * callers edit entries in place. saveLayout writes the flag, a count and one delimited string per
 * entry, and loadLayout reads them back through parseExchangeData.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MMQuickSweepOptions implements Cloneable
{
    /**
     * Each key constant is appended to the prefix passed to loadLayout or saveLayout; with prefix
     * "MM1" the flag key is "MM1QSActive" and the third exchange entry is "MM1QSExName2".
     */
    private static final String QUICK_SWEEP_ACTIVE = "QSActive";
    private static final String NUMBER_OF_EXCHANGES = "QSNumEx";
    private static final String EXCHANGE_DATA_LID = "QSExName";
    /**
     * String.split treats this as a regular expression, and it contains no characters that are
     * special there.
     */
    private static final String DELIMITER = "#@#";
    private static final String TRUE_VALUE = "T";
    private static final String FALSE_VALUE = "F";

    public static final int OVERRIDE_PRICE_KEY = 508;
    public static final String OVERRIDE_PRICE_VALUE = "QuickSweepOverridePrice";

    /**
     * Every entry is saved by saveLayout, including ones that exist only because a caller asked
     * for them.
     */
    private Map<String, QuickSweepExchangePrefs> exchangeMap = new HashMap<String, QuickSweepExchangePrefs>();
    private boolean quickSweepActive = false; 

    /**
     * Repeated calls with one name return the same instance, so changes made through it are what
     * saveLayout later writes.
     */
    public QuickSweepExchangePrefs getQuickSweepExchangePrefs(String exchange)
    {
        QuickSweepExchangePrefs exchangePrefs = exchangeMap.get(exchange);
        if(exchangePrefs == null)
        {
            exchangePrefs = new QuickSweepExchangePrefs(exchange);
            exchangeMap.put(exchange, exchangePrefs);
        }
        return exchangePrefs;
    }

    public Object clone() throws CloneNotSupportedException
    {
        MMQuickSweepOptions returnObject = null;
        
        // super.clone copies field values, so the copy refers to the same exchangeMap as this
        // object.
        returnObject = (MMQuickSweepOptions) super.clone();
        
        return returnObject;
    }

    public void loadLayout(String name, SettingsData layout)
    {
        quickSweepActive = layout.getBoolean(name + QUICK_SWEEP_ACTIVE, false);

        int exchangeCount = layout.getInt(name + NUMBER_OF_EXCHANGES, 0);

        // Entries are added without clearing the map, so an existing entry stays unless a loaded
        // string carries the same name and replaces it.
        for (int i = 0; i < exchangeCount; i++)
        {
            String exchangeData = layout.get(name + EXCHANGE_DATA_LID + i);
            // A missing index is skipped rather than ending the loop, so with a count of 3 and no
            // entry 1, entry 2 still loads.
            if (exchangeData != null)
            {
                QuickSweepExchangePrefs exchangePrefs = parseExchangeData(exchangeData);
                
                exchangeMap.put(exchangePrefs.getName(), exchangePrefs);
            }
        }
    }

    public void saveLayout(String name, SettingsData layout)
    {
        layout.putBoolean(name + QUICK_SWEEP_ACTIVE, quickSweepActive);

        layout.putInt(name + NUMBER_OF_EXCHANGES, exchangeMap.size());
        // Map iteration order decides each exchange's index; loadLayout keys entries by the name
        // inside the string, so the order does not matter on reload.
        List<QuickSweepExchangePrefs> exchangeList = new ArrayList<QuickSweepExchangePrefs>(exchangeMap.values());
        for (int i = 0; i < exchangeList.size(); i++)
        {
            String exchangeDataString = createExchangeDataString(exchangeList.get(i));
            layout.put(name + EXCHANGE_DATA_LID + i, exchangeDataString);
        }
    }


    /*
     * Parses a delimited string of the form
     * name, overridePrice, overrideQuantity, useTotals, useSelection, bidAction, askAction
     */
    private QuickSweepExchangePrefs parseExchangeData(String exchangeData)
    {
        // A string with fewer than seven fields throws ArrayIndexOutOfBoundsException at the first
        // missing index; the four flags count as true only for exactly "T".
        String[] data = exchangeData.split(DELIMITER);

        String exchangeName = data[0];

        QuickSweepExchangePrefs exchangePrefs = new QuickSweepExchangePrefs(exchangeName);
        exchangePrefs.setOverridePrice(data[1].equals(TRUE_VALUE));
        exchangePrefs.setOverrideQuantity(data[2].equals(TRUE_VALUE));
        exchangePrefs.setUseTotals(data[3].equals(TRUE_VALUE));
        exchangePrefs.setUseSelection(data[4].equals(TRUE_VALUE));
        exchangePrefs.setSelectedBidAction(data[5]);
        exchangePrefs.setSelectedAskAction(data[6]);

        return exchangePrefs;
    }

    private String createExchangeDataString(QuickSweepExchangePrefs exchangePrefs)
    {
        // Field order must match parseExchangeData; an exchange "X" with only overridePrice set
        // and actions "a" and "b" gives "X#@#T#@#F#@#F#@#F#@#a#@#b".
        StringBuilder dataBuilder = new StringBuilder();

        dataBuilder.append(exchangePrefs.getName());
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.isOverridePrice() ? TRUE_VALUE : FALSE_VALUE);
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.isOverrideQuantity() ? TRUE_VALUE : FALSE_VALUE);
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.isUseTotals() ? TRUE_VALUE : FALSE_VALUE);
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.isUseSelection() ? TRUE_VALUE : FALSE_VALUE);
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.getSelectedBidAction());
        dataBuilder.append(DELIMITER);
        dataBuilder.append(exchangePrefs.getSelectedAskAction());

        return dataBuilder.toString();
    }

    public boolean isQuickSweepActive()
    {
        return quickSweepActive;
    }

    public void setQuickSweepActive(boolean quickSweepActive)
    {
        this.quickSweepActive = quickSweepActive;
    }
}
