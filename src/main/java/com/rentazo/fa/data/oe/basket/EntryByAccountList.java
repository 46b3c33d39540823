package com.rentazo.fa.data.oe.basket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Utility class to contain the basket entries of one account.
 * </p>
 */
class EntryByAccountList {
    /**
     * Insertion order is kept and duplicates are allowed.
     */
    protected final List<BasketEntry> entries = new ArrayList<>();
    protected final String accountID;

    /**
     * Create an empty <code>EntryByAccountList</code> for the given account
     *
     * @param accountID The account ID
     */
    public EntryByAccountList(String accountID) {
        this.accountID = accountID;
    }

    /**
     * Get the number of entries with a non-empty symbol.
     *
     * @return number of entries with a non-empty symbol.
     */
    public int sizeNonEmptyEntries() {
        int count = 0;
        for (final Iterator<BasketEntry> iterator = iterator(); iterator.hasNext(); ) {
            final String symbol = iterator.next().getSymbolString();
            // Both null and "" count as empty.
            if (symbol != null && symbol.length() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get the number of entries including empty ones. Delegates to the underlying <code>List</code> method
     *
     * @return the number of entries
     */
    public int size() {
        return entries.size();
    }

    /**
     * remove the entry from the list
     *
     * @param entry The entry to remove
     */
    public void remove(BasketEntry entry) {
        entries.remove(entry);
    }

    /**
     * Add an entry to the end of this list
     *
     * @param entry the entry to add
     */
    public void addEntry(BasketEntry entry) {
        entries.add(entry);
    }

    /**
     * Adds a new <I>or</I> appends to an existing entry for the given <code>inEntry</code>
     *
     * @param inEntry the entry to add/append
     * @param level   the level to set on the found or added entry
     */
    public void addEntrySameSSA(BasketEntry inEntry, int level) {
        // The first entry passed in for an SSA is cloned as the group entry, and each incoming
        // entry becomes its child. The level is overwritten on every call. At level 1 the incoming
        // entry's parent is also added.
        BasketEntry foundEntry = findEntryWithSameSSA(inEntry);

        if (foundEntry == null) {
            // the search for the entry with the same SSA returned nothing so just add a clone;
            foundEntry = (BasketEntry) inEntry.clone();
            // The clone must not carry the incoming entry's children, since the incoming entry
            // itself is added as a child below.
            foundEntry.clearChildren();
            addEntry(foundEntry);
        }

        if (level == 1) {
            foundEntry.addParentEntry(inEntry.getParentEntry());
        }

        foundEntry.addChildEntry(inEntry);
        foundEntry.setLevel(level);
    }

    /**
     * Add an <code>inEntry</code> to this basket. If an entry with the same symbol already exists, then
     * <code>inEntry</code> is merged into it using <code>mergeAttributeID</code>. Otherwise, <code>inEntry</code> is added straight up.
     *
     * @param inEntry          the entry to add
     * @param mergeAttributeID the attribute to merge
     */
    public void addEntrySameSA(BasketEntry inEntry, OEBasketAttributeDataID mergeAttributeID) {
        BasketEntry foundEntry;

        // A null symbol never matches, so such entries are always appended.
        foundEntry = getEntry(inEntry.getSymbolString());
        /* if an entry with the same symbol has already been added, then
         * merge this entry into it */
        if (foundEntry != null) {
            // Only the first entry with this symbol receives the merge.
            foundEntry.merge(inEntry, mergeAttributeID);
            // else just add the entry straight up
        } else {
            addEntry(inEntry);
        }
    }

    /**
     * find an entry in this basket which has the same SSA
     *
     * @param inEntry the entry to find the same entry for
     * @return the entry that has the same SSA or <code>null</code> if that entry can't be found
     */
    public BasketEntry findEntryWithSameSSA(BasketEntry inEntry) {
        BasketEntry returnEntry = null;
        // Returns the first match in insertion order.
        for (final Iterator<BasketEntry> iterator = iterator(); iterator.hasNext() && returnEntry == null; ) {
            final BasketEntry entry = iterator.next();
            if (entry.isSameSSA(inEntry)) {
                returnEntry = entry;
            }
        }
        return returnEntry;
    }

    /**
     * find an entry in this basket which has the same parent
     *
     * @param inEntry the entry to find the same entry for
     * @return the entry that has the same parent or <code>null</code> if that entry can't be found
     */
    public BasketEntry findEntryWithSameParent(BasketEntry inEntry) {
        BasketEntry returnEntry = null;
        for (final Iterator<BasketEntry> iterator = iterator(); iterator.hasNext() && returnEntry == null; ) {
            final BasketEntry entry = iterator.next();
            if (entry.isSameParent(inEntry)) {
                returnEntry = entry;
            }
        }
        return returnEntry;
    }

    /**
     * Finds and returns the first entry in the basket for this symbol.
     * Note: this will not find all entries for the symbol if there are more
     * other than this entry for this symbol.
     *
     * @param symbol the symbol to find in the basket
     * @return the first entry in the basket for the given symbol, or <code>null</code> if there isn't one.
     */
    public BasketEntry getEntry(final String symbol) {
        BasketEntry returnEntry = null;
        if (symbol != null) {
            for (final Iterator<BasketEntry> iterator = entries.iterator(); iterator.hasNext() && returnEntry == null; ) {
                final BasketEntry entry = iterator.next();
                final String entrySymbol = entry.getSymbolString();
                // The match is exact and case-sensitive.
                if (symbol.equals(entrySymbol)) {
                    returnEntry = entry;
                }
            }
        }
        return returnEntry;
    }

    /**
     * Returns every entry for the symbol, in insertion order, as a new list. The list is empty for
     * a null or unknown symbol.
     */
    public List<BasketEntry> getEntries(String symbol) {
        List<BasketEntry> returnList = new ArrayList<>();
        if (symbol == null) {
            return returnList;
        }
        for (final Iterator<BasketEntry> iterator = entries.iterator(); iterator.hasNext(); ) {
            final BasketEntry entry = iterator.next();
            String entrySymbol = entry.getSymbolString();
            if (symbol.equals(entrySymbol)) {
                returnList.add(entry);
            }
        }
        return returnList;
    }

    /**
     * Get an iterator over all the basketEntries.
     *
     * @return the iterator.
     */
    public Iterator<BasketEntry> iterator() {
        // A live iterator over the list. Calling addEntry or remove while iterating makes the next
        // call to next() throw ConcurrentModificationException.
        return entries.iterator();
    }

    /**
     * @return The account ID for this list.
     */
    public String getAccountID() {
        return accountID;
    }
}
