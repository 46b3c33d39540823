/*
 * Holds a basket table's rows as two lists: entries currently shown and entries hidden by a
 * filter. It also keeps the selected row indices, which point into the shown list. The generate
 * methods build new BasketEntryList objects from these lists, optionally narrowed by a filter mask
 * on order side. removeEntry and cleanup also call cleanup on the entries they drop.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;

import java.util.Iterator;
import java.util.List;

public class BasketTableState
{
    protected List<BasketEntry> rowData; // this list holds all the viewable BasketEntry's
    protected List<BasketEntry> filteredOutEntries; // this list holds any BasketEntry's that are "filtered out"
    /**
     * Indices into rowData, not into the combined entry list.
     */
    protected int[] selectedIndecies;

    /**
     * The getters and setters hand over the list and array references themselves, so changes made
     * through them affect this state directly.
     */
    public List<BasketEntry> getFilteredOutEntries()
    {
        return filteredOutEntries;
    }

    public void setFilteredOutEntries(List<BasketEntry> filteredOutEntries)
    {
        this.filteredOutEntries = filteredOutEntries;
    }

    public List<BasketEntry> getRowData()
    {
        return rowData;
    }

    public void setRowData(List<BasketEntry> rowData)
    {
        this.rowData = rowData;
    }

    public int[] getSelectedIndecies()
    {
        return selectedIndecies;
    }

    public void setSelectedIndecies(int[] selectedIndecies)
    {
        this.selectedIndecies = selectedIndecies;
    }

    /**
     * Searches the shown list first and the hidden list only if the entry was not found there. The
     * entry is cleaned up only when it was actually removed. Returns false when neither list holds
     * it or both are null.
     */
    public boolean removeEntry(BasketEntry entry)
    {
        boolean removed = false;
        if (rowData != null)
        {
            removed = rowData.remove(entry);
        }
        if (!removed && filteredOutEntries != null)
        {
            removed = filteredOutEntries.remove(entry);
        }
        if (removed)
        {
            entry.cleanup();
        }
        return removed;
    }

    /**
     * Counts shown plus hidden entries, treating a null list as empty. For example, 5 shown and 2
     * hidden gives 7.
     */
    public int getEntryCount()
    {
        int entryCount = 0;
        if (rowData != null)
        {
            entryCount = rowData.size();
        }
        if (filteredOutEntries != null)
        {
            entryCount += filteredOutEntries.size();
        }
        return entryCount;
    }

    /**
     * Copies shown entries in table order. rowData must not be null here.
     */
    public BasketEntryList generateViewableBasketEntryList()
    {
        BasketEntryList basketEntryList = new BasketEntryList();
        Iterator iterator = rowData.iterator();
        while (iterator.hasNext())
        {
            BasketEntry basketEntry = (BasketEntry) iterator.next();
            basketEntryList.addEntry(basketEntry);
        }
        return basketEntryList;
    }

    /**
     * Keeps only the shown entries whose order side matches filterMask, judged by
     * BasketEntry.matchesFilter.
     */
    public BasketEntryList generateViewableBasketEntryList(int filterMask)
    {
        BasketEntryList entryList = generateViewableBasketEntryList();

        // now for all items in the list, search through and remove ones that do not match the filter mask
        Iterator iterator = entryList.iterator();
        while (iterator.hasNext())
        {
            BasketEntry entry = (BasketEntry) iterator.next();
            if (!entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE))
            {
                entryList.removeEntry(entry);
            }
        }
        return entryList;
    }

    /**
     * Follows the order of selectedIndecies, so {2, 0} yields row 2 then row 0. Each index must be
     * within rowData. A null selection gives an empty list.
     */
    public BasketEntryList generateSelectedBasketEntryList()
    {
        BasketEntryList basketEntryList = new BasketEntryList();
        if (selectedIndecies != null)
        {
            for (int i = 0; i < selectedIndecies.length; i++)
            {
                BasketEntry basketEntry = rowData.get(selectedIndecies[i]);
                basketEntryList.addEntry(basketEntry);
            }
        }
        return basketEntryList;
    }

    /**
     * Shown entries come first, then the hidden ones. A null hidden list adds nothing.
     */
    public BasketEntryList generateBasketEntryList()
    {
        BasketEntryList basketEntryList = new BasketEntryList();
        Iterator iterator = rowData.iterator(); // add all the normal data
        while (iterator.hasNext())
        {
            BasketEntry basketEntry = (BasketEntry) iterator.next();
            basketEntryList.addEntry(basketEntry);
        }
        if (filteredOutEntries != null)
        {
            iterator = filteredOutEntries.iterator(); // add all the "filtered out" data
            while (iterator.hasNext())
            {
                BasketEntry basketEntry = (BasketEntry) iterator.next();
                basketEntryList.addEntry(basketEntry);
            }
        }
        return basketEntryList;
    }

    /**
     * Same order-side narrowing as the filtered viewable list, applied to the selected entries.
     */
    public BasketEntryList generateSelectedBasketEntryList(int filterMask)
    {
        BasketEntryList entryList = generateSelectedBasketEntryList();

        // now for all items in the list, search through and remove ones that do not match the filter mask
        Iterator iterator = entryList.iterator();
        while (iterator.hasNext())
        {
            BasketEntry entry = (BasketEntry) iterator.next();
            if (!entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE))
            {
                entryList.removeEntry(entry);
            }
        }
        return entryList;
    }

    /**
     * Cleans up every non-null entry in both lists, then empties the lists but keeps the list
     * objects. rowData must not be null.
     */
    public void cleanup()
    {
        for (int i = 0; i < rowData.size(); i++)
        {
            BasketEntry entry = rowData.get(i);
            if (entry != null)
            {
                entry.cleanup();
            }
        }

        if (filteredOutEntries != null)
        {
            for (int i = 0; i < filteredOutEntries.size(); i++)
            {
                BasketEntry entry = filteredOutEntries.get(i);
                if (entry != null)
                {
                    entry.cleanup();
                }
            }
            filteredOutEntries.clear();
        }

        rowData.clear();
    }
}
