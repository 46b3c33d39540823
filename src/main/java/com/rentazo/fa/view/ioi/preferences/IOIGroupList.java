/*
 * Holds two sets of IOI group entries: the active ones in the base class's symbolList, and a map
 * of stored static or pending entries keyed by id. Both sets are saved to SettingsData as counted,
 * indexed runs. Active entries use layoutName + "NumberSymbols" and layoutName + i, while stored
 * entries use the "StoredEntries" variants of those keys. saveLayout first drops from the stored
 * map any id that is also active, so one entry is never written twice. The storeList, storeEntry
 * and copyStoredEntries methods let callers fill the stored map from other lists or collections.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Every element of symbolList is expected to be an IOIGroupEntry; saveLayout and getGroupEntryList
 * cast without checking.
 */
public class IOIGroupList
        extends SymbolStringList {
    private static final String STORED_ENTRIES = "StoredEntries";

    /**
     * Keyed by entry id, so putting an entry with an existing id replaces the earlier one.
     */
    private final HashMap<String, IOIGroupEntry> storedEntriesMap = new HashMap<String, IOIGroupEntry>();

    public IOIGroupList() {
    }


    @Override
    public void loadLayout(String layoutName,
                           SettingsData layout) {
        // A missing count reads as 0, which loads no active entries.
        int numEntries = layout.getInt(layoutName + "NumberSymbols", 0);

        for (int i = 0; i < numEntries; i++) {
            IOIGroupEntry entry = new IOIGroupEntry();
            entry.loadLayout(layoutName + i, layout);

            Collection<String> symbols = entry.getGroupList();

            //Add static/pending entries even if they don't have a group list of stored symbols
            if (entry.getGroupType() == IOIGroupEntry.GroupType.STATIC ||
                    entry.getGroupType() == IOIGroupEntry.GroupType.PENDING) {
                symbolList.addElement(entry);
            } else if (symbols != null) {
                symbolList.addElement(entry);
            }
        }

        // This count sits under "NumberSymbols" + "StoredEntries", but each stored entry sits
        // under "StoredEntries" + index, with no "NumberSymbols" in the key.
        int numStoredEntries = layout.getInt(layoutName + "NumberSymbols" + STORED_ENTRIES, 0);

        for (int i = 0; i < numStoredEntries; i++) {
            IOIGroupEntry entry = new IOIGroupEntry();
            entry.loadLayout(layoutName + STORED_ENTRIES + i, layout);
            if (entry != null)
                storedEntriesMap.put(entry.getId(), entry);
        }
    }

    @Override
    public void saveLayout(String layoutName,
                           SettingsData layout) {
        int numEntries = symbolList.size();
        layout.putInt(layoutName + "NumberSymbols", numEntries);

        for (int i = 0; i < numEntries; i++) {
            // Throws ClassCastException if symbolList holds a plain SymbolStringEntry.
            IOIGroupEntry entry = (IOIGroupEntry) symbolList.elementAt(i);

            // Saving changes the map: an id that is active is removed from the stored set, so
            // after saving, the stored set holds only inactive ids.
            if (storedEntriesMap.containsKey(entry.getId())) storedEntriesMap.remove(entry.getId());

            entry.saveLayout(layoutName + i, layout);
        }

        int numStoredEntries = storedEntriesMap.size();
        int index = 0;
        // The count is written after the removals above, so it matches the number of entries saved
        // below.
        layout.putInt(layoutName + "NumberSymbols" + STORED_ENTRIES, numStoredEntries);

        // HashMap iteration order is unspecified, so the indexes given to stored entries can
        // change between saves; loading reads every index back, so none are lost.
        for (IOIGroupEntry entry : storedEntriesMap.values())
            entry.saveLayout(layoutName + STORED_ENTRIES + index++, layout);
    }

    public List<IOIGroupEntry> getGroupEntryList() {
        // Returns a new list each call, but the entries in it are the same objects as in
        // symbolList.
        ArrayList<IOIGroupEntry> groupEntryList = new ArrayList<IOIGroupEntry>(symbolList.size());

        for (SymbolStringEntry symbolEntry : this.symbolList)
            groupEntryList.add((IOIGroupEntry) symbolEntry);

        return groupEntryList;
    }

    public List<IOIGroupEntry> getStoredGroupEntryList() {
        // A new list over the map's values, in no set order.
        ArrayList<IOIGroupEntry> groupEntryList = new ArrayList<IOIGroupEntry>(storedEntriesMap.size());

        for (IOIGroupEntry entry : storedEntriesMap.values())
            groupEntryList.add(entry);

        return groupEntryList;
    }

    /**
     * Takes only static and pending entries from the other list; dynamic entries and
     * non-IOIGroupEntry elements are skipped.
     */
    public void storeList(IOIGroupList groupList) {
        for (SymbolStringEntry entry : groupList.symbolList) {
            if (entry instanceof IOIGroupEntry) {
                IOIGroupEntry groupEntry = (IOIGroupEntry) entry;

                if (groupEntry.getGroupType() == IOIGroupEntry.GroupType.STATIC ||
                        groupEntry.getGroupType() == IOIGroupEntry.GroupType.PENDING)
                    this.storedEntriesMap.put(groupEntry.getId(), groupEntry);
            }
        }
    }

    /**
     * Returns null when no stored entry has this id.
     */
    public IOIGroupEntry getStoredEntry(String id) {
        return storedEntriesMap.get(id);
    }

    public void storeEntry(IOIGroupEntry entry) {
        // Dynamic entries are never stored; only static and pending ones are.
        if (entry.getGroupType() == IOIGroupEntry.GroupType.DYNAMIC) return;

        this.storedEntriesMap.put(entry.getId(), entry);
    }

    public void copyStoredEntries(HashMap<String, IOIGroupEntry> storedEntriesMap) {
        // The existing stored entries are discarded before the copy.
        this.storedEntriesMap.clear();

        // Entries are re-keyed by their own getId(), not by the keys of the given map.
        for (IOIGroupEntry entry : storedEntriesMap.values())
            this.storedEntriesMap.put(entry.getId(), entry);
    }

    public void copyStoredEntries(List<IOIGroupEntry> storedEntries) {
        this.storedEntriesMap.clear();

        for (IOIGroupEntry entry : storedEntries) {
            // Null entries and null ids are skipped; a later entry with the same id replaces an
            // earlier one.
            if (entry != null && entry.getId() != null)
                this.storedEntriesMap.put(entry.getId(), entry);
        }
    }
}
