/*
 * Keeps a map from a lookup key to an ordered list of UIDs, and moves that map to and from flat
 * key/value storage. Keys take the forms "symbol|exchangeID", an exchange ID alone, or the NONE
 * string; getUIDList(SymbolData) tries them from most to least specific. Storage holds a count
 * under "<prefix>.swapCount", then for each entry i the key under "<prefix>.swapName.i" and the
 * pipe-joined UIDs under "<prefix>.swapUIDs.i". SettingsData layouts and template layouts share
 * this format.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This mapping object is used to configure an order screen
 * This will determine which button groups will be goto for
 * a particular symbol.
 */
public class ActionSwappableList {

    /**
     * These suffixes are appended to the caller's prefix. With prefix "tb" and entry 0, the keys
     * are "tb.swapCount", "tb.swapName.0" and "tb.swapUIDs.0".
     */
    protected static final String NUMBER_SWAP_LID = ".swapCount";
    protected static final String SWAP_NAME_LID = ".swapName.";
    protected static final String SWAP_UIDS_LID = ".swapUIDs.";
    /**
     * Joins UIDs on save. Readers split on "\\|", because a bare | means alternation in a regex.
     */
    public static final String PIPE_SEPARATOR = "|";
    /**
     * Iteration follows HashMap order, so entry indices can differ from one save to the next.
     * Loading does not depend on that order.
     */
    private HashMap<String, ArrayList<String>> mapping;

    public ActionSwappableList() {
        mapping = new HashMap<String, ArrayList<String>>();
    }

    public ActionSwappableList(String name, SettingsData layout) {
        mapping = new HashMap<String, ArrayList<String>>();
        loadLayout(name, layout);
    }

    /**
     * Reads the same format as loadLayout, but from a template for the given basket type. A
     * missing count reads as 0 and leaves the map empty.
     */
    public ActionSwappableList(BasketType basketType, String keyPrefix, TemplateLayout templateLayout) {
        mapping = new HashMap<String, ArrayList<String>>();
        int count = templateLayout.getInt(basketType, keyPrefix + NUMBER_SWAP_LID, 0);
        String swapName;
        String swapUids;
        for (int i = 0; i < count; i++) {
            swapName = templateLayout.getString(basketType, keyPrefix + SWAP_NAME_LID + i);
            swapUids = templateLayout.getString(basketType, keyPrefix + SWAP_UIDS_LID + i);
            // Splitting "a|b|c" gives [a, b, c]. split drops trailing empty strings, so "a|b|"
            // also gives [a, b].
            String[] swapArray = swapUids.split("\\|");
            ArrayList<String> swapList = new ArrayList<String>();
            for (int j = 0; j < swapArray.length; j++) {
                swapList.add(swapArray[j]);
            }
            mapping.put(swapName, swapList);
        }
    }

    /**
     * Adds to the current map without clearing it. A key that is already present, or repeated in
     * the stored data, ends up with the last list read.
     */
    public void loadLayout(String name, SettingsData layout) {
        int count = SettingsData.getLayoutInt(layout, name + NUMBER_SWAP_LID, 0);
        String swapName;
        String swapUids;
        for (int i = 0; i < count; i++) {
            swapName = SettingsData.getLayout(layout, name + SWAP_NAME_LID + i);
            swapUids = SettingsData.getLayout(layout, name + SWAP_UIDS_LID + i);
            String[] swapArray = swapUids.split("\\|");
            ArrayList<String> swapList = new ArrayList<String>();
            for (int j = 0; j < swapArray.length; j++) {
                swapList.add(swapArray[j]);
            }
            mapping.put(swapName, swapList);
        }
    }

    /**
     * Writes the count first, then one name/UID pair per entry, numbered from 0. Example:
     * {"XYZ|7": [a, b]} with name "tb" writes tb.swapCount=1, tb.swapName.0="XYZ|7" and
     * tb.swapUIDs.0="a|b". Entries left from an earlier, larger save past the new count stay in
     * the layout, but loading stops at the count.
     */
    public void saveLayout(String name, SettingsData layout) {
        layout.putInt(name + NUMBER_SWAP_LID, mapping.size());
        int i = 0;
        Set<String> keys  = mapping.keySet();
        ArrayList<String> swapList;
        StringBuilder swapBuilder;
        String swapUids;
        for(String key:keys)
        {
            swapList = mapping.get(key);
            swapBuilder = null;
            for(String uid:swapList)
            {
                // Starts with the first UID and puts "|" before each later one, so the result has
                // no leading or trailing separator.
                if(swapBuilder == null) swapBuilder = new StringBuilder(uid);
                else {
                    swapBuilder = swapBuilder.append(PIPE_SEPARATOR).append(uid);
                }
            }
            swapUids = swapBuilder.toString();
            layout.put(name + SWAP_NAME_LID + i, key);
            layout.put(name + SWAP_UIDS_LID + i, swapUids);
            i+=1;
        }
    }

    /**
     * A null or empty key reads the NONE entry. Any key with no entry gives null.
     */
    public List<String> getUIDList(String key) {
        if (key == null || key.isEmpty())
            return mapping.get(OrderEntryStrings.NONE_STRING);
        else
            return mapping.get(key);
    }

    /**
     * Tries "symbol|exchangeID" first, then the exchange ID alone, and falls back to the NONE
     * entry only when no SecurityAndExchange is found. A null symbol goes straight to NONE, but a
     * symbol whose symbol string is null returns null. Example: "XYZ" on an exchange with ID "7"
     * tries "XYZ|7" and then "7".
     */
    public List<String> getUIDList(SymbolData symbol)
    {
        ArrayList<String> returnList = null;
        if(symbol != null) {

        String inSymbol = symbol.getRentazoSymbol();
        int exchangeInt = symbol.getExchangeInt();
        if(inSymbol != null)
        {
            // The named lookup runs first; the one-argument lookup runs only if the named one
            // finds nothing.
            SecurityAndExchange sae = SecuritiesAndExchanges.getSecurityAndExchange(exchangeInt,"securitiesAndExchanges");
            if(sae == null)sae = SecuritiesAndExchanges.getSecurityAndExchange(exchangeInt);
            if(sae != null)returnList = mapping.get(inSymbol + "|" + sae.getID());
            if(returnList == null) {
                if(sae != null)
                    returnList = mapping.get(sae.getID()); //try just the exchange
                else
                    returnList = mapping.get(OrderEntryStrings.NONE_STRING);
            }
        }
    }
    else
            returnList = mapping.get(OrderEntryStrings.NONE_STRING);

        return returnList;
    }

    /**
     * The returned set is the map's live key view, so removing a key through it removes that entry
     * here.
     */
    public Set<String> getKeySet()
    {
        return mapping.keySet();
    }

    public void clear()
    {
        mapping.clear();
    }
    /**
     * Replaces any list already stored under the key. The list is stored as given, so later
     * changes to it show up here.
     */
    public void addUIDs(String key, ArrayList<String> uids)
    {
        if(mapping.containsKey(key))
        {
            mapping.remove(key);
        }
        mapping.put(key,uids);            
    }
    /**
     * When both values are given, the key is "symbol|exchange", the same form
     * getUIDList(SymbolData) builds from an exchange ID. If either value is null, only the
     * exchange is used as the key, and that may be a null key.
     */
    public void addUIDs(String exchange, String symbol, ArrayList<String> uids)
    {
        if(exchange != null && symbol != null)
            addUIDs(symbol+"|"+exchange,uids);
        else addUIDs(exchange,uids);
    }

    /**
     * Uses the same format and order as saveLayout, written to a template builder so the
     * TemplateLayout constructor can read it back.
     */
    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout) {
        templateLayout.putInt(keyPrefix + NUMBER_SWAP_LID, mapping.size());
        int i = 0;
        Set<String> keys  = mapping.keySet();
        ArrayList<String> swapList;
        StringBuilder swapBuilder;
        String swapUids;
        for(String key:keys)
        {
            swapList = mapping.get(key);
            swapBuilder = null;
            for(String uid:swapList)
            {
                if(swapBuilder == null) swapBuilder = new StringBuilder(uid);
                else {
                    swapBuilder = swapBuilder.append(PIPE_SEPARATOR).append(uid);
                }
            }
            swapUids = swapBuilder.toString();
            templateLayout.putString(keyPrefix + SWAP_NAME_LID + i, key);
            templateLayout.putString(keyPrefix + SWAP_UIDS_LID + i, swapUids);
            i+=1;
        }
    }
}
