/*
 * Keeps the entries behind a basket table view, split into shown rows (rowData) and hidden ones
 * (filteredOutEntries), plus the selected indexes into rowData. removeEntry() and getEntryCount()
 * cover both lists and treat a null list as empty. The generate methods copy entries into new
 * BasketEntryList objects, optionally dropping those that fail an order-side filter mask.
 * cleanup() calls cleanup() on every entry and empties both lists. The generate methods and
 * cleanup() read rowData without a null check, so setRowData() must come first.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;

import java.util.Iterator;
import java.util.List;

/**
 * This object holds the data for the current state of the table.
 */

public class NBasketTableState {

  private List<BasketEntry> rowData;
  private List<BasketEntry> filteredOutEntries;
  /**
   * These indexes refer to positions in rowData when they were set. Removing a row shifts the
   * later positions, so the indexes must be reset after rowData changes.
   */
  private int[]        selectedIndecies;    // these are the indecies into the rowData list

  public List<BasketEntry> getFilteredOutEntries() {
    return filteredOutEntries;
  }

  public void setFilteredOutEntries(List<BasketEntry> filteredOutEntries) {
    this.filteredOutEntries = filteredOutEntries;
  }

  public List<BasketEntry> getRowData() {
    return rowData;
  }

  public void setRowData(List<BasketEntry> rowData) {
    this.rowData = rowData;
  }

  public int[] getSelectedIndecies() {
    return selectedIndecies;
  }

  public void setSelectedIndecies(int[] selectedIndecies) {
    this.selectedIndecies = selectedIndecies;
  }

  public boolean removeEntry(BasketEntry entry) {
    boolean removed = false;

    if (rowData != null) {
      // rowData is searched first, and the hidden list is tried only if the entry was not found
      // there, so an entry present in both is removed from rowData only.
      removed = rowData.remove(entry);
    }
    if (! removed && filteredOutEntries != null) {
      removed = filteredOutEntries.remove(entry);
    }

    if (removed) {
      // The removed entry is cleaned up here, so callers must not use it afterwards.
      entry.cleanup();
    }

    return removed;
  }

  public int getEntryCount() {
    int entryCount = 0;

    if (rowData != null) {
      entryCount = rowData.size();
    }

    if (filteredOutEntries != null) {
      // For example, 5 shown rows and 2 hidden ones give 7.
      entryCount = entryCount + filteredOutEntries.size();
    }

    return entryCount;
  }

  /**
   * Returns a BasketEntryList of the data that this view should be viewing.
   */
  public BasketEntryList generateViewableBasketEntryList() {
    BasketEntry basketEntry = null;
    final BasketEntryList basketEntryList = new BasketEntryList(true);

    Iterator iterator = rowData.iterator();

    while (iterator.hasNext()) {
      basketEntry = (BasketEntry) iterator.next();
      basketEntryList.addEntry(basketEntry);
    }

    return basketEntryList;
  }

  public BasketEntryList generateViewableBasketEntryList(int filterMask) {
    final BasketEntryList entryList = generateViewableBasketEntryList();

    final Iterator iterator = entryList.iterator();
    while (iterator.hasNext()) {
      BasketEntry entry = (BasketEntry) iterator.next();
      // Entries failing the mask on the ORDER_SIDE attribute are removed from the fresh copy, and
      // rowData itself is not changed.
      if (! entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE)) {
        entryList.removeEntry(entry);
      }
    }

    return entryList;
  }

  /**
   * Returns a BasketEntryList of the selected entries.
   */
  public BasketEntryList generateSelectedBasketEntryList() {
    BasketEntry basketEntry = null;
    final BasketEntryList basketEntryList = new BasketEntryList(true);

    if (selectedIndecies != null) {
      for (int i = 0; i < selectedIndecies.length; i++) {
        // Order follows selectedIndecies, so {2, 0} over [A, B, C] yields C then A. An index at or
        // past rowData.size() throws IndexOutOfBoundsException.
        basketEntry = rowData.get(selectedIndecies[i]);
        basketEntryList.addEntry(basketEntry);
      }
    }

    return basketEntryList;
  }

  /**
   * Returns a BasketEntryList of all the BasketEntries
   */
  public BasketEntryList generateBasketEntryList() {
    BasketEntry basketEntry = null;
    final BasketEntryList basketEntryList = new BasketEntryList(true);

    Iterator iterator = rowData.iterator();

    while (iterator.hasNext()) {
      basketEntry = (BasketEntry) iterator.next();
      basketEntryList.addEntry(basketEntry);
    }

    // Hidden entries are appended after the shown ones.
    if(filteredOutEntries != null)
    {
      iterator = filteredOutEntries.iterator();

      while (iterator.hasNext()) {
        basketEntry = (BasketEntry) iterator.next();
        basketEntryList.addEntry(basketEntry);
      }
    }


    return basketEntryList;
  }

  /**
   * Returns a BasketEntryList of the selected entries in the table view
   * that are displayed with the specified filter
   */
  public BasketEntryList generateSelectedBasketEntryList(int filterMask) {
    final BasketEntryList entryList = generateSelectedBasketEntryList();

    final Iterator iterator = entryList.iterator();
    while (iterator.hasNext()) {
      BasketEntry entry = (BasketEntry) iterator.next();
      if (! entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE)) {
        entryList.removeEntry(entry);
      }
    }

    return entryList;
  }

  public void cleanup() {

    for(int i=0; i<rowData.size();i++)
    {
      BasketEntry entry = rowData.get(i);
      if(entry!=null)
        entry.cleanup();
    }

    if(filteredOutEntries != null) {

      for(int i=0;i<filteredOutEntries.size();i++)
      {
        BasketEntry entry = filteredOutEntries.get(i);
        if(entry != null)
          entry.cleanup();
      }
      filteredOutEntries.clear();
    }


    rowData.clear();
  }


}
