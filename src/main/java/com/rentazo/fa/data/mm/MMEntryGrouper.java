package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.mls.MLSDobEntry;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * This builds depth grid rows from montage entries, grouped by the criteria. It interleaves market
 * data rows and offsets rows where bids and asks cross. Criteria must be set before any calc
 * method runs.
 */
public class MMEntryGrouper {
  public static final String NYSE_ID = "NYSE";
  public static final String NYLQ_ID = "NYLQ";
  private MMGroupCriteria criteria;
  private SymbolData symbolData;
  private MontageEntryOptions entryOptions;
  
  private NDepthSubscription depthSubscription;
  private boolean suppressHeld = false;
  private boolean suppressStop = false;
  private boolean asianMontage = false;

  private boolean cpBidColumnExists = false;
  private boolean cqBidColumnExists = false;
  private boolean ipBidColumnExists = false;
  private boolean iqBidColumnExists = false;
  
  private boolean cpAskColumnExists = false;
  private boolean cqAskColumnExists = false;
  private boolean ipAskColumnExists = false;
  private boolean iqAskColumnExists = false;
  
  private static final int MAX_NUM_GROUPINGS = 20;

  public SymbolData getSymbolData() {
    return symbolData;
  }

  public void setSymbolData(SymbolData symbolData) {
    this.symbolData = symbolData;
  }

  public MMGroupCriteria getCriterea() {
    return criteria;
  }

  public void setCriterea(MMGroupCriteria criteria) {
    this.criteria = criteria;
  }

  public void setDepthSubscription(NDepthSubscription inDepthSubscription) {
    this.depthSubscription = inDepthSubscription;
  }

  /**
   * This is false whenever no depth subscription is set.
   */
  private boolean showingNYLQ() {
    boolean isShowing = false;
    if(depthSubscription != null) {
      int mask = depthSubscription.getSubTypeMask();
      isShowing = (mask & 0x1000) != 0;
    }
    return isShowing;
  }

  /**
   * Returns the server price base of the first MMEntry in the entries,
   * else of the first entry, else the default base
   * @return Integer value of the server Price base
   */
  protected int getEntryServerPriceBase(MontageEntry[] entries) {
    // 44 is returned for a null or empty array. Otherwise the first MMEntry is used, or else the
    // first element, which must be non-null.
    int returnPriceBase = 44;
    boolean bFound = false;
    if(  entries != null && entries.length > 0 ) {
      for (MontageEntry entry : entries) {
        if (entry instanceof MMEntry) {
          returnPriceBase = entry.getServerPriceBase();
          bFound = true;
          break;
        }
      }
      if (!bFound)
        returnPriceBase = entries[0].getServerPriceBase();
      return returnPriceBase;
    }
    return returnPriceBase;
  }

  /**
   * Returns the display price base of the first MMEntry in the entries,
   * else of the first entry, else the default base
   * @return Integer value of the display Price base
   */
  protected int getEntryDisplayPriceBase(MontageEntry[] entries) {
    int returnPriceBase = 44;
    boolean bFound = false;
    if(  entries != null && entries.length > 0 ) {
      for (MontageEntry entry : entries) {
        if (entry instanceof MMEntry) {
          returnPriceBase = entry.getDisplayPriceBase();
          bFound = true;
          break;
        }
      }
      if (!bFound)
        returnPriceBase = entries[0].getDisplayPriceBase();
      return returnPriceBase;
    }
    return returnPriceBase;
  }
  
  /**
   * This method will attempt to create MMViewEntries for the ASK entries and MMViewEntries for offset
   * BID market data entries based on expected prices.
   *
   * @param inAskEntries the currently populated ask view entries
   * @param inBidEntries the currently populated bid view entries
   * @param inMarketData the list of total market data entries
   *
   * @return newly created list of MMViewEntry objects to use
   */
  public MMViewEntry[] calcMarketEntries(MMViewEntry[] inAskEntries, MMViewEntry[] inBidEntries,
                                         MontageEntry[] inMarketData) {
    // These bases come from the market data and are used only for the final passes. The per-row
    // passes use each row's own bases.
    int dataServerPriceBase = getEntryServerPriceBase(inMarketData);
    int dataDisplayPriceBase = getEntryDisplayPriceBase(inMarketData);
    Vector<MMViewEntry> viewEntries = new Vector<MMViewEntry>();

    //run through my entries and add them to a list
    for (MMViewEntry entry : inAskEntries) {
      viewEntries.add(entry);
    }

    for (MMViewEntry entry : inBidEntries) {
      viewEntries.add(entry);
    }

    //now go through each entry I have and find any of the market data that falls inside them
    int i = 0;
    if (isAsianMontage())
      i = 0; //top down
    // The size is re-read on every pass because insertMarketData can grow the list. With
    // insertOffset size - i, new rows go in at index i, just above entryAt. entryAt then shifts to
    // i + 1 and is visited again, but the isPlaced flag keeps any data entry from being added
    // twice.
    for (; i < viewEntries.size(); i++) {
      MMViewEntry entryAt = viewEntries.get(i);

      //find any matching market data
      insertMarketData(viewEntries, entryAt, inMarketData, entryAt.getServerPriceBase(), entryAt.getDisplayPriceBase(), entryAt.getPrice(), Long.MAX_VALUE, false, false, (viewEntries.size() - i));
    }

    //now do the bottom
    if(!viewEntries.isEmpty()) {
      // The full price range with offset 0 appends all data not yet placed below the last row.
      insertMarketData(viewEntries, viewEntries.get(viewEntries.size() - 1), inMarketData, dataServerPriceBase, dataDisplayPriceBase, Long.MIN_VALUE, Long.MAX_VALUE, false, false, 0);

      //now do the top
      insertMarketData(viewEntries, viewEntries.get(0), inMarketData, dataServerPriceBase, dataDisplayPriceBase, Long.MIN_VALUE, Long.MAX_VALUE, isAsianMontage(), true, 0);
    } else if (viewEntries.isEmpty() && inMarketData != null && inMarketData.length > 0) {   //add the pre-market data if the depth grid is empty.
      // With an empty grid there is no row to collapse into, so each distinct price gets its own
      // row.
      insertMarketData(viewEntries, null, inMarketData, dataServerPriceBase, dataDisplayPriceBase, Long.MIN_VALUE, Long.MAX_VALUE, isAsianMontage(), true, 0);
    }

    MMViewEntry[] returnValue = new MMViewEntry[viewEntries.size()];
    viewEntries.copyInto(returnValue);
    return (returnValue);
  }

  /**
   * This method will create MMViewEntries based on the passed in MontageEntry[].
   * This is not responsible for creating market data or offset entries.
   *
   * @return newly created list of MMViewEntry objects to use
   */
  public MMViewEntry[] calcBidEntries(MontageEntry[] bidEntries, MontageEntry[] asks,
                                      MontageEntry[] dataEntries, int askTierLength) {
    //use the price base from anything but the market data entries
    int dataServerPriceBase = getEntryServerPriceBase(bidEntries);
    int dataDisplayPriceBase = getEntryDisplayPriceBase(bidEntries);
    Vector<MMViewEntry> viewEntries = new Vector<MMViewEntry>();
    // In Asian mode, askTierLength dummy rows come first so the bid rows line up below the ask
    // rows. The market data pass later starts after them.
    if (isAsianMontage())
      copyDummyAskEntriesToBid(askTierLength, viewEntries);
    MMViewEntry currentViewEntry = null;
    int groupingType = criteria.getGroupingType();
    if (bidEntries.length > 0) {
      // SYNTHETIC IDs are dropped without regard to case. A null element throws here, because
      // getID is called on each element.
      MontageEntry[] validEntries = Arrays.asList(bidEntries)
            .stream() //convert to stream
            .filter(me -> !"SYNTHETIC".equalsIgnoreCase(me.getID())) //filter out synthetic prices
            .toArray(MontageEntry[]::new); //convert back to array
     if(validEntries.length > 0) { 
      EntryIndexIterator bidIterator = new EntryIndexIterator(validEntries, false);
      //create the first entry
      int startIndex = bidIterator.getIndex();
      MontageEntry startEntry = validEntries[startIndex];
      MMViewEntry previousViewEntry = null;
      //do this for first grouping only
      long firstPrice = startEntry.getPrice(dataServerPriceBase);
      long lastHighPrice = firstPrice;
      // The first group's width is kept in difference and reused for every later group. Example:
      // firstPrice 1000 with a calcLowerPrice of 950 gives 50.
      long firstLowPrice = criteria.calcLowerPrice(firstPrice, firstPrice, dataServerPriceBase);
      long difference = firstPrice - firstLowPrice;
      // A first price of Long.MAX_VALUE marks difference for recomputation from the next entry
      // that reaches the check further down.
      if (firstPrice == Long.MAX_VALUE) {
        difference = Long.MAX_VALUE;
      }
      //upper bound for market data placed within the bid entries
      long maxMarketDataPrice = Long.MAX_VALUE;

      // The first row has the zero-width range [firstPrice, firstPrice]. It is listed only if it
      // is not a suppressed held or stop order and its spread columns match. It is still used as
      // previousViewEntry, so totals chain from it either way.
      currentViewEntry = createViewEntry(startEntry, dataServerPriceBase, dataDisplayPriceBase, firstPrice, true);
      currentViewEntry.setUpperPrice(firstPrice);
      currentViewEntry.setLowerPrice(firstPrice);
      if ((!suppressHeld || !(startEntry instanceof OEMontageEntry) || (!((OEMontageEntry) startEntry).isHeldOrder()))
        && (!suppressStop || !(startEntry instanceof OEMontageEntry) || (!((OEMontageEntry) startEntry).isStopOrder()))
        && (entrySpreadMatch(startEntry, currentViewEntry)))
        viewEntries.addElement(currentViewEntry);
      previousViewEntry = currentViewEntry;
      int numOfViewEntries = 1;
      // The cap defaults to the entry count. For stocks under grouping types other than 0 and 4 it
      // is MAX_NUM_GROUPINGS, and symbolData must be set.
      int maxNumViewEntries = bidEntries.length;
      //stocks should use 20 grouping max, others the number of entries
      if (groupingType != 0 && groupingType != 4) {
    	        if (symbolData.isStock())
    	          maxNumViewEntries = MAX_NUM_GROUPINGS;
      }
      //go to next entry
      bidIterator.incrementIndex();
      while (bidIterator.hasNext()) {  //create each entry
        int nextIndex = bidIterator.getIndex();
        MontageEntry entry = validEntries[nextIndex];
        if ((entry == null) || (suppressHeld && entry instanceof OEMontageEntry && ((OEMontageEntry) entry).isHeldOrder()) ||
          (suppressStop && entry instanceof OEMontageEntry && ((OEMontageEntry) entry).isStopOrder())) {
          bidIterator.incrementIndex();
          continue;
        }
        long price = entry.getPrice(dataServerPriceBase);
        //if in range of current entry grab the orders and continue
        if (groupingType != 0
          && (currentViewEntry != null && currentViewEntry.isInRange(price))) {
          // When orders are not collapsed, each order in range gets its own row carrying the
          // group's range and totals. If the current row already holds an order, the new row is
          // appended. Otherwise it goes just before the group's row.
          if (entry instanceof OEMontageEntry && (!criteria.isCollapseOrders())) {
            //create our own entry because the price may be off a little
            long orderPrice = entry.getPrice(dataServerPriceBase);
            MMViewEntry orderEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, orderPrice,
              true);
            orderEntry.setTotalSize(currentViewEntry.getTotalSize());
            orderEntry.setTotalValue(currentViewEntry.getTotalValue());
            orderEntry.setLowerPrice(currentViewEntry.getLowerPrice());
            orderEntry.setUpperPrice(currentViewEntry.getUpperPrice());
            if (currentViewEntry.isIncludesOrder())
              viewEntries.add(viewEntries.size(), orderEntry);
            else
              viewEntries.add(viewEntries.size() - 1, orderEntry);
          } else if (currentViewEntry.isIncludesOrder() && (!criteria.isCollapseOrders())) {
            //create our own entry because the price may be off a little
            MMViewEntry viewEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, currentViewEntry.getLowerPrice(), true);
            //we want to just print out or "#ON" and not the order so reset the totals
            viewEntry.setTotalSize(currentViewEntry.getTotalSize());
            viewEntry.setTotalValue(currentViewEntry.getTotalValue());
            viewEntries.addElement(viewEntry);
            viewEntry.setLowerPrice(currentViewEntry.getLowerPrice());
            viewEntry.setUpperPrice(currentViewEntry.getUpperPrice());
            //reset where we are at
            currentViewEntry = viewEntry;
            // While still in the first group, previousViewEntry follows, so the next group's
            // totals chain from this row.
            if (lastHighPrice == firstPrice) //previous was the initial entry
              previousViewEntry = currentViewEntry;
          } else {
            addToViewEntry(currentViewEntry, entry, true);
          }
          bidIterator.incrementIndex();
          continue;
        }
        //else continue
        if (numOfViewEntries >= maxNumViewEntries) {
          break;
        }
        if (difference == Long.MAX_VALUE) { //recalc with new entry to be used if the initial wasn't previously set
          long workingPrice = entry.getPrice(dataServerPriceBase);
          firstLowPrice = criteria.calcLowerPrice(firstPrice, workingPrice, dataServerPriceBase);
          difference = workingPrice - firstLowPrice;
          if (workingPrice == Long.MAX_VALUE) {
            difference = Long.MAX_VALUE;
          }
        }
        // The next group's bounds step down by the first group's width. Example: lastHighPrice 950
        // and difference 50 give a row [900,950]. Grouping types 0, 4 and 1 instead make each row
        // a single price equal to the entry's own.
        long lowPrice = lastHighPrice - difference;
        if ((groupingType == 0) || (groupingType == 4) || (groupingType == 1)) {
          lastHighPrice = price;
          lowPrice = price;
        }
        // While still in the first group and the first row holds only orders, the next row starts
        // at the entry's own price instead of a stepped bound. When that entry is also an order,
        // firstPrice moves, so the same test applies to the next entry.
        if ((lastHighPrice == firstPrice) && previousViewEntry.isOnlyIncludesOrder()) { //don't follow default grouping
          lowPrice = entry.getPrice(dataServerPriceBase);
          if (entry instanceof OEMontageEntry) { //we need this calculation as a front grouping
            firstPrice = lowPrice;
          }
        }
        //if spread entries found and columns don't match, continue
        if(!entrySpreadMatch(entry, currentViewEntry)) {
         bidIterator.incrementIndex();
         lastHighPrice = lowPrice;
         continue;
        } 
        //else
        currentViewEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, lowPrice, false);
        // Rows carry cumulative totals: a new row starts from the previous row's totals, and
        // addToViewEntry then adds its own size.
        currentViewEntry.setTotalSize(previousViewEntry.getTotalSize());
        currentViewEntry.setTotalValue(previousViewEntry.getTotalValue());
        currentViewEntry.setUpperPrice(lastHighPrice);
        currentViewEntry.setLowerPrice(lowPrice);
        viewEntries.addElement(currentViewEntry);
        numOfViewEntries++;
        previousViewEntry = currentViewEntry;
        //find if current price is also in range, if so add to new viewentry
        if (currentViewEntry.isInRange(price)) {
          if (entry instanceof OEMontageEntry && (!criteria.isCollapseOrders())) { //create our own entry because the price may be off a little
            currentViewEntry.setPrice(entry.getPrice(dataServerPriceBase));
          }
          addToViewEntry(currentViewEntry, entry, true);
          bidIterator.incrementIndex();
        }
        lastHighPrice = lowPrice;
      } //end while(bidIterator.hasNext())
      //add any orders not in range, after the "#on" entry
      insertRemainingOrders(bidIterator, validEntries, viewEntries, false, currentViewEntry.getTotalSize(),
        currentViewEntry.getTotalValue(), difference, (currentViewEntry.getLowerPrice() - 1), dataServerPriceBase, dataDisplayPriceBase);
      // Grouping type 4 never interleaves market data.
      if (groupingType != 4) {
        //Insert any market data entries that fall within the range...
        int i = 0;
        if (isAsianMontage()) //offset us for asian montage, top entries should be N/A
          i = askTierLength;
        // Each row takes the unplaced data priced at or above its own price, inserted just above
        // it.
        for (; i < viewEntries.size(); i++) {
          MMViewEntry entryAt = viewEntries.get(i);
          //find any matching
          insertMarketData(viewEntries, entryAt, dataEntries, entryAt.getServerPriceBase(),
                           entryAt.getDisplayPriceBase(), entryAt.getPrice(), maxMarketDataPrice, false, false, (viewEntries.size() - i));
        }
        //insert lowest market data price
        insertMarketData(viewEntries, previousViewEntry, dataEntries, dataServerPriceBase, dataDisplayPriceBase,
                         Long.MIN_VALUE, Long.MAX_VALUE, false, false, 0);
      }
    }
    }
    MMViewEntry[] returnValue = new MMViewEntry[viewEntries.size()];
    viewEntries.copyInto(returnValue);
    return returnValue;
  }

  private void copyDummyAskEntriesToBid(int askLength, Vector<MMViewEntry> viewEntries) {
    //add DUMMY entries to make it consistent with display for the ask side
    for (int i = 0; i < askLength; i++) {
      MMViewEntry dummyEntry = new MMViewEntry();
      dummyEntry.setDummyEntry(true);
      viewEntries.addElement(dummyEntry);
    }
  }

  //helper routines

  protected MMViewEntry createViewEntry(MontageEntry inMontageEntry, int dataServerPriceBase, int dataDisplayPriceBase, long displayPrice,
                                        boolean add) {
    MMViewEntry returnEntry = new MMViewEntry();
    //fields to always set
    returnEntry.setServerPriceBase(dataServerPriceBase);
    returnEntry.setDisplayPriceBase(dataDisplayPriceBase);
    returnEntry.setCrossed(inMontageEntry.isCrossed());
    returnEntry.setTime(inMontageEntry.getTime());
    returnEntry.setAggrNum(inMontageEntry.getAggrNum());
    returnEntry.setMask(getEntryMask(inMontageEntry.getSubTypeMask()));
    returnEntry.setPosition(inMontageEntry.getPosition());
    if (inMontageEntry instanceof MLSDobEntry)
      returnEntry.setPriceDouble(inMontageEntry.getPriceDoubleValue());
    if (criteria.getGroupingType() != 0) {
      returnEntry.setShowIDAsNumber(true);
    }
    if (inMontageEntry.isIXPEntry()) {
      returnEntry.setIXP(true);
    }
    returnEntry.setPrice(displayPrice);

    if (add)
      addToViewEntry(returnEntry, inMontageEntry, true);
    return (returnEntry);
  }

  /**
   * The row's ID and style are overwritten by each entry added, so the row shows the last one.
   * With includeTotal false, the size counts in the row but not in the running total.
   */
  protected void addToViewEntry(MMViewEntry viewEntry, MontageEntry inMontageEntry, boolean includeTotal) {
    viewEntry.setID(inMontageEntry.getID(entryOptions));
    viewEntry.setStyle(inMontageEntry.getStyle());
    long entrySize = inMontageEntry.getSize(entryOptions);
    long totalEntrySize = inMontageEntry.getSizeToAddToTotal();
    //determine if we are adding "NYSE" or "NYLQ" size
    long nylqSize = 0;
    long nyseSize = 0;
    if (showingNYLQ()) {
      if ((inMontageEntry instanceof MMEntry) &&
        (NYSE_ID.equals(inMontageEntry.getID()))) {
        nyseSize = entrySize;
        if (nylqSize != 0) { //found NYLQ first, so total shouldn't increment
          totalEntrySize = 0;
        }
      }
      if ((inMontageEntry instanceof MMEntry) &&
        (NYLQ_ID.equals(inMontageEntry.getID()))) {
        nylqSize = entrySize;
        totalEntrySize -= nyseSize;
        viewEntry.includesNYLQ(nylqSize);
      }
    }
    if (!includeTotal)
      totalEntrySize = 0;

    List<MMCalendarSpreadPrice> spreadPrices = inMontageEntry.getCalendarSpreadPrice();

    if (spreadPrices != null && !spreadPrices.isEmpty()) {
      for (MMCalendarSpreadPrice spreadPrice : spreadPrices) {
        viewEntry.updateViewEntryWithImpliedData(spreadPrice);
      }
    }

    // Orders mark the row as holding an order. When orders are not collapsed, the row shows the ID
    // instead of a count.
    if (inMontageEntry instanceof OEMontageEntry) {
      viewEntry.addOrderEntry(entrySize, totalEntrySize);
      viewEntry.setIncludesOrder(true);
      viewEntry.setOrderEntry((OEMontageEntry) inMontageEntry);
      viewEntry.setDestination(((OEMontageEntry) inMontageEntry).getDestination());
      if (!criteria.isCollapseOrders())
        viewEntry.setShowIDAsNumber(false);
    } else
      viewEntry.addEntry(entrySize, totalEntrySize, inMontageEntry.getNumOrders());
  }

  /**
   * looks inside the MontageEntry[] for market data entries and inserts them into the inViewEntries array
   */
  protected void insertMarketData(Vector<MMViewEntry> inViewEntries, MMViewEntry atEntry, MontageEntry[] dataEntries,
                                  int serverPriceBase, int displayPriceBase, long minValue, long maxValue,
                                  boolean isAsianMontage, boolean invertInsert, int insertOffset) {
    if (dataEntries != null && dataEntries.length > 0) {
      EntryIndexIterator dataIterator = new EntryIndexIterator(dataEntries, invertInsert);
      long addPrice = Long.MIN_VALUE;
      MMViewEntry addedViewEntry = null;
      while (dataIterator.hasNext()) {
        int dataAt = dataIterator.getIndex();

        if (dataEntries[dataAt] instanceof MMEntryMarketData) {
          MMEntryMarketData dataEntry = (MMEntryMarketData) dataEntries[dataAt];
          long dataPrice = dataEntry.getPrice(serverPriceBase);
          if ((dataEntry.getIsPlaced() == false) && (dataPrice >= minValue) && (dataPrice <= maxValue)) {
            //find matching id's for market data entry so we can join them to one row
            boolean bNewRow = true;
            // With collapsing on, data inside atEntry's range only adds its aggregate number to
            // that row. With atEntry null, a new row is always made.
            if (criteria.isCollapseMarketData() && atEntry != null && atEntry.isInRange(dataPrice))
              bNewRow = false;

            // The placed flag stays on the data entry itself, so across every call on the same
            // array each market data entry yields at most one row or field ID.
            dataEntry.setIsPlaced(true);
            if (bNewRow) {
              // Consecutive placed entries at the same price share the row made for the first of
              // them. addPrice is also updated when the data was attached to atEntry.
              if (addPrice == dataPrice && criteria.isCollapseMarketData() && addedViewEntry != null) {
                addedViewEntry.addFieldID(dataEntry.getAggrNum());
              } else {
                // Asian mode inserts insertOffset rows from the top. Otherwise the row goes
                // insertOffset rows from the bottom, so an offset of 0 appends.
                if (isAsianMontage) {
                  addedViewEntry = getViewEntryFromMarketData(dataEntry, serverPriceBase, displayPriceBase);
                  inViewEntries.add(insertOffset, addedViewEntry);
                } else {
                  addedViewEntry = getViewEntryFromMarketData(dataEntry, serverPriceBase, displayPriceBase);
                  inViewEntries.add((inViewEntries.size() - insertOffset), addedViewEntry);
                }
              }
            } else {
              if (atEntry != null)
                atEntry.addFieldID(dataEntry.getAggrNum());
            }
            addPrice = dataPrice;
          }
        }
        dataIterator.incrementIndex();
      }
    }
  }

  /**
   * pick up all the remaining order entries that weren't included in the main grouping
   * and need to be inserted into the MMViewEntry list
   *
   * @param inAsianMontage - whether or not the value should be added to the beginning or end of inViewEntries
   */
  private void insertRemainingOrders(EntryIndexIterator inIterator, MontageEntry[] inEntries, List<MMViewEntry> inViewEntries, boolean inAsianMontage,
                                     long inTotalSize, double inTotalValue, long difference, long lastPrice, int inServerPriceBase, int inDisplayPriceBase) {

    long workingPrice = lastPrice;
    long runningTotal = inTotalSize;
    double runningTotalValue = inTotalValue;
    if (inIterator.hasNext()) { //do I have entries greater than the current price?
      while (inIterator.hasNext()) {
        int nextIndex = inIterator.getIndex();
        MontageEntry entry = inEntries[nextIndex];
        // Non-order entries never make a row here, but their size still goes into the running
        // total that later order rows show.
        if (null != entry)
          runningTotal += entry.getSizeToAddToTotal();
        if (entry instanceof OEMontageEntry) {
          //create our own entry because the price may be off a little
          long orderPrice = entry.getPrice(inServerPriceBase);
          MMViewEntry orderEntry = createViewEntry(entry, inServerPriceBase, inDisplayPriceBase, orderPrice, true);
          orderEntry.setTotalSize(runningTotal);
          orderEntry.setTotalValue(runningTotalValue);
          // The sign of difference sets the direction. A positive value (bids) extends each range
          // upward from the order price, capped by workingPrice. Example: difference 50,
          // workingPrice 899 and an order at 880 give [880,899], and workingPrice becomes 879. A
          // negative value (asks) extends downward, and 0 gives a single price.
          if (difference > 0) {
            orderEntry.setLowerPrice(orderPrice);
            orderEntry.setUpperPrice(Math.min(workingPrice, orderPrice + difference));
            workingPrice = orderPrice - 1; //1 tick less from order
          } else if (difference < 0) {
            orderEntry.setLowerPrice(Math.max(workingPrice, orderPrice + difference));
            orderEntry.setUpperPrice(orderPrice);
            workingPrice = orderPrice + 1; //1 tick more from order
          } else { //no grouping mode set, so the price will be the same
            orderEntry.setLowerPrice(orderPrice);
            orderEntry.setUpperPrice(orderPrice);
            workingPrice = orderPrice;
          }
          if (inAsianMontage) {
            inViewEntries.add(0, orderEntry);
          } else {
            inViewEntries.add(inViewEntries.size(), orderEntry);
          }
          //Grab other orders attached to this one
          if (criteria.isCollapseOrders()) {
            //grab any orders that are above
            inIterator.decrementIndex();
            while (inIterator.hasNext()) {
              int insideIndex = inIterator.getIndex();
              MontageEntry insideEntry = inEntries[insideIndex];
              long price = insideEntry.getPrice(inServerPriceBase);
              if (orderEntry.isInRange(price)) {
                addToViewEntry(orderEntry, insideEntry, false);
              } else {
            	  break; //we must be done, so break out
              }
              inIterator.decrementIndex();
            }
            //reset iterator index
            inIterator.setIndex(nextIndex);
            inIterator.incrementIndex();
            //grab the ones below
            while (inIterator.hasNext()) {
              int insideIndex = inIterator.getIndex();
              MontageEntry insideEntry = inEntries[insideIndex];
              long price = insideEntry.getPrice(inServerPriceBase);
              if (orderEntry.isInRange(price)) {
                runningTotal += insideEntry.getSizeToAddToTotal();
                addToViewEntry(orderEntry, insideEntry, true);
              } else
                break; //we must be done, so break out
              inIterator.incrementIndex();
            }
          } else
            inIterator.incrementIndex();
        } else {
        	inIterator.incrementIndex();
        }
      }
    }
  }

  /**
   * This method will create MMViewEntries based on the passed in MontageEntry[].
   * This is not responsible for creating market data or offset entries.
   *
   * @return newly created list of MMViewEntry objects to use
   */
  public MMViewEntry[] calcAskEntries(MontageEntry[] askEntries, MontageEntry[] entries,
                                      MontageEntry bestBid, MontageEntry bestAsk,
                                      MontageEntry firstBid) {
    //use the price base from anything but the market data entries
    int dataServerPriceBase = getEntryServerPriceBase(askEntries);
    int dataDisplayPriceBase = getEntryDisplayPriceBase(askEntries);
    Vector<MMViewEntry> viewEntries = new Vector<MMViewEntry>();
    MMViewEntry currentViewEntry = null;
    int groupingType = criteria.getGroupingType();
    if (askEntries.length > 0) {
      MontageEntry[] validEntries = Arrays.asList(askEntries)
            .stream() //convert to stream
            .filter(me -> !"SYNTHETIC".equalsIgnoreCase(me.getID())) //filter out synthetic prices
            .toArray(MontageEntry[]::new); //convert back to array
      if(validEntries.length > 0) { //proceed only if there are valid entries left
      // In Asian mode the asks are walked from the end of the array, and new rows are put at index
      // 0.
      EntryIndexIterator askIterator = new EntryIndexIterator(validEntries, isAsianMontage());
      //create the first entry
      int startIndex = askIterator.getIndex();
      MontageEntry startEntry = validEntries[startIndex];
      MMViewEntry previousViewEntry = null;
      //do this for first grouping only
      long firstPrice = startEntry.getPrice(dataServerPriceBase);
      long lastLowPrice = firstPrice;
      long firstUpperPrice = criteria.calcUpperPrice(firstPrice, firstPrice, dataServerPriceBase);
      // The width of the upward groups is derived the same way as on the bid side. Long.MIN_VALUE
      // marks it for recomputation.
      long difference = firstUpperPrice - firstPrice;
      if (firstPrice == Long.MIN_VALUE) {
        difference = Long.MIN_VALUE;
      }
      // This is the lower bound for market data placed among the ask rows. It stays 0 when bestBid
      // is null. When bestBid is set, firstBid must be non-null.
      long minMarketDataPrice = 0;
      //check for crossed ASK entries
      //between maxPrica and minPrice, there is no market data
      if (bestBid != null) {
        //how big is it?
        long bestBidPrice = bestBid.getPrice(dataServerPriceBase);
        //if there is an ASK order and a #on exists (and a bid exists), use diff of (#on/order) + 1 (or #on+1 if a higher priority bid exists)
        //if there is only a #on, use #on+1
        //if there is only one ASK order, min price = ASK order+1
        long firstBidPrice = firstBid.getPrice(dataServerPriceBase);
        // A first bid above the first ask means the book is crossed. Which bound is used then
        // depends on which of the two entries are orders.
        if (firstBidPrice > firstPrice) {
          //use bestBid + 1 will either be #on price or order price
          if (firstBid instanceof OEMontageEntry && startEntry instanceof OEMontageEntry) { //order exists
            minMarketDataPrice = bestBidPrice + 1;
          } else if (firstBid instanceof OEMontageEntry) { //startBid is #on and a higher priority exchange
            minMarketDataPrice = firstPrice;
          } else if (startEntry instanceof OEMontageEntry) { //first entry is a "#on" and no orders and price diff < 2
            minMarketDataPrice = firstBidPrice + 1;
          } else {
            // This is a midpoint with integer division, truncated toward zero. Example: firstPrice
            // 110 and firstBidPrice 100 give 110 - 9/2 = 106. When crossed, firstPrice 100 and
            // firstBidPrice 104 give 100 - (-5/2) = 102.
            minMarketDataPrice = firstPrice - ((firstPrice - firstBidPrice - 1) / 2);
          }
        } else {
          //this is the case that overlaps the bids
          minMarketDataPrice = firstPrice - ((firstPrice - firstBidPrice - 1) / 2);
        }
      }
      //create our current entry
      currentViewEntry = createViewEntry(startEntry, dataServerPriceBase, dataDisplayPriceBase, firstPrice, true);
      currentViewEntry.setUpperPrice(firstPrice);
      currentViewEntry.setLowerPrice(firstPrice);
      if ((!suppressHeld || !(startEntry instanceof OEMontageEntry) || (!((OEMontageEntry) startEntry).isHeldOrder()))
        && (!suppressStop || !(startEntry instanceof OEMontageEntry) || (!((OEMontageEntry) startEntry).isStopOrder()))
        && (entrySpreadMatch(startEntry, currentViewEntry)))
        viewEntries.addElement(currentViewEntry);
      previousViewEntry = currentViewEntry;
      int numOfViewEntries = 1;
      int maxNumViewEntries = askEntries.length;
      //stocks should use 20 grouping max, others the number of entries
      if (groupingType != 0 && groupingType != 4) {
  	        if (symbolData.isStock())
	          maxNumViewEntries = MAX_NUM_GROUPINGS;
      }
      //go to the next entry
      askIterator.incrementIndex();
      while (askIterator.hasNext()) {  //create each entry
        int nextIndex = askIterator.getIndex();
        MontageEntry entry = validEntries[nextIndex];
        if ((entry == null) ||
          (suppressHeld && entry instanceof OEMontageEntry && ((OEMontageEntry) entry).isHeldOrder()) ||
          (suppressStop && entry instanceof OEMontageEntry && ((OEMontageEntry) entry).isStopOrder())) {
          askIterator.incrementIndex();
          continue;
        }
        long price = entry.getPrice(dataServerPriceBase);
        //if in range of current entry grab the orders and continue;
        if (groupingType != 0
          && (currentViewEntry != null && currentViewEntry.isInRange(price))) {
          if (entry instanceof OEMontageEntry && (!criteria.isCollapseOrders())) {
            //create our own entry because the price may be off a little
            long orderPrice = entry.getPrice(dataServerPriceBase);
            MMViewEntry orderEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, orderPrice,
              true);
            orderEntry.setTotalSize(currentViewEntry.getTotalSize());
            orderEntry.setTotalValue(currentViewEntry.getTotalValue());
            orderEntry.setLowerPrice(currentViewEntry.getLowerPrice());
            orderEntry.setUpperPrice(currentViewEntry.getUpperPrice());
            if (currentViewEntry.isIncludesOrder()) {
            	if (isAsianMontage()) { //grab from bottom up
            		//then we need to add the entry to the top
            		viewEntries.add(0, orderEntry);
            	}
                else            	//grab from the top down
            		viewEntries.add(viewEntries.size(), orderEntry);
            } else {
            	// In Asian mode the order row goes at the top, or just below the first row,
            	// instead of at the bottom.
            	if (isAsianMontage())
            		viewEntries.add(1, orderEntry);
            	else
            		viewEntries.add(viewEntries.size() - 1, orderEntry);
            }
          } else if (currentViewEntry.isIncludesOrder() && (!criteria.isCollapseOrders())) {
            //create our own entry because the price may be off a little
            MMViewEntry viewEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, currentViewEntry.getUpperPrice(), true);
            //we want to just print out or "#ON" and not the order so reset the totals
            viewEntry.setTotalSize(currentViewEntry.getTotalSize());
            viewEntry.setTotalValue(currentViewEntry.getTotalValue());
            if (isAsianMontage()) //grab from bottom up
                viewEntries.add(0, viewEntry);
              else
                //grab from the top down
                viewEntries.addElement(viewEntry);
            viewEntry.setLowerPrice(currentViewEntry.getLowerPrice());
            viewEntry.setUpperPrice(currentViewEntry.getUpperPrice());
            //reset where we are at
            currentViewEntry = viewEntry;
            if (lastLowPrice == firstPrice) //previous was the initial entry
              previousViewEntry = currentViewEntry;
          } else {
         	addToViewEntry(currentViewEntry, entry, true);
          }
          askIterator.incrementIndex();
          continue;
        }
        //else continue
        if (numOfViewEntries >= maxNumViewEntries) {
          break;
        }
        if (difference == Long.MIN_VALUE) { //recalc with new entry to be used if the initial wasn't previously set
          long workingPrice = entry.getPrice(dataServerPriceBase);
          firstUpperPrice = criteria.calcUpperPrice(firstPrice, workingPrice, dataServerPriceBase);
          difference = firstUpperPrice - workingPrice;
          if (workingPrice == Long.MIN_VALUE) {
            difference = Long.MIN_VALUE;
          }
        }
        // The next group's upper bound is one group width above the last lower bound.
        long highPrice = lastLowPrice + difference;
        if ((groupingType == 0) || (groupingType == 4) || (groupingType == 1)) {
          lastLowPrice = price;
          highPrice = price;
        }
        if ((lastLowPrice == firstPrice) && previousViewEntry.isOnlyIncludesOrder()) { //don't follow default grouping
          highPrice = entry.getPrice(dataServerPriceBase);
          if (entry instanceof OEMontageEntry) { //we need this calculation as a front grouping
            firstPrice = highPrice;
          }
        }
        //if spread entries found and columns don't match, continue
        if(!entrySpreadMatch(entry, currentViewEntry)) {
         askIterator.incrementIndex();
         lastLowPrice = highPrice;
         continue;
        } else {
        currentViewEntry = createViewEntry(entry, dataServerPriceBase, dataDisplayPriceBase, highPrice, false);
        currentViewEntry.setTotalSize(previousViewEntry.getTotalSize());
        currentViewEntry.setTotalValue(previousViewEntry.getTotalValue());
        currentViewEntry.setUpperPrice(highPrice);
        currentViewEntry.setLowerPrice(lastLowPrice);
        if (isAsianMontage()) {
        	//then we need to add the entry to the top
        	viewEntries.add(0, currentViewEntry);
        }
        else
        	viewEntries.addElement(currentViewEntry);
        numOfViewEntries++;
        previousViewEntry = currentViewEntry;
        //find if current price is also in range, if so continue
        if (currentViewEntry.isInRange(price)) {
          if (entry instanceof OEMontageEntry && (!criteria.isCollapseOrders())) { //show order as is and not the "#on"
            currentViewEntry.setPrice(entry.getPrice(dataServerPriceBase));
          }
          addToViewEntry(currentViewEntry, entry, true);
          askIterator.incrementIndex();
        }
        lastLowPrice = highPrice;
      }
      } //end while
      //add any orders not in range, after the "#on" entry
      insertRemainingOrders(askIterator, validEntries, viewEntries, isAsianMontage(), currentViewEntry.getTotalSize(),
        currentViewEntry.getTotalValue(), -(difference), (currentViewEntry.getUpperPrice() + 1), dataServerPriceBase, dataDisplayPriceBase);
      if (groupingType != 4) {
        if (isAsianMontage()) {
          // In Asian mode the rows are walked bottom-up, and data between minMarketDataPrice and
          // the row price goes just after row i. Otherwise it goes just before row i.
          for (int i = viewEntries.size() - 1; i >= 0; i--) {
            MMViewEntry entryAt = viewEntries.get(i);
            //find any matching
            insertMarketData(viewEntries, entryAt, entries, entryAt.getServerPriceBase(), entryAt.getDisplayPriceBase(),
                             minMarketDataPrice, entryAt.getPrice(), isAsianMontage(), true, (i + 1));
          }
        } else {
          for (int i = 0; i < viewEntries.size(); i++) {
            MMViewEntry entryAt = viewEntries.get(i);
            //find any matching
            insertMarketData(viewEntries, entryAt, entries, entryAt.getServerPriceBase(), entryAt.getDisplayPriceBase(),
                             minMarketDataPrice, entryAt.getPrice(), isAsianMontage(), true, (viewEntries.size() - i));
          }
        }
        //insert highest market data price
        insertMarketData(viewEntries, previousViewEntry, entries, dataServerPriceBase, dataDisplayPriceBase,
                         minMarketDataPrice, Long.MAX_VALUE, isAsianMontage(), true, (0));
      }
    }
    }
    MMViewEntry[] returnValue = new MMViewEntry[viewEntries.size()];
    viewEntries.copyInto(returnValue);
    return (returnValue);
  }

  /**
   * This counts ask rows that hold only orders below the best bid, plus bid order rows above the
   * best ask that fall within some ask row's range. Rows at the sentinel prices are ignored.
   */
  public int calcAskOffset(MMViewEntry[] bidViewEntries, MMViewEntry[] askViewEntries,
                           MontageEntry bestBid, MontageEntry bestAsk) {
    //need to count all the AskViews to use as a base before offsetting for bids
    int offset = 0;
    if (bestBid != null) {
      for (MMViewEntry viewEntry : askViewEntries) {
        if (viewEntry.isOnlyIncludesOrder() && viewEntry.getPrice() != Long.MIN_VALUE && viewEntry.getPriceDouble() < bestBid.getDoubleValue())
          offset++;
      }
    }
    if (bestAsk != null) {
      for (MMViewEntry viewEntry : bidViewEntries) {
        if (viewEntry.isOnlyIncludesOrder() && viewEntry.getPrice() != Long.MAX_VALUE && viewEntry.getPriceDouble() > bestAsk.getDoubleValue()) {
          //check to see if this will get "hidden" in the grouping
          boolean bMatch = false;
          for (MMViewEntry askEntry : askViewEntries) {
            if (askEntry.isInRange(viewEntry.getPrice())) {
              bMatch = true;
              break;
            }
          }
          if (bMatch)
            offset++;
        }
      }
    }
    return (offset);
  }

  /**
   * This counts bid rows that hold only orders priced above the best ask.
   */
  public int calcBidOffset(MMViewEntry[] bidViewEntries, MMViewEntry[] askViewEntries,
                           MontageEntry bestBid, MontageEntry bestAsk) {
    //need to count all the Bids above bestAsk because they won't fit in the table
    int offset = 0;
    if (bestAsk != null) {
    for (MMViewEntry viewEntry : bidViewEntries) {
        if (viewEntry.isOnlyIncludesOrder() && viewEntry.getPrice() != Long.MAX_VALUE && viewEntry.getPriceDouble() > bestAsk.getDoubleValue())
          offset++;
      }
    }
    return (offset);
  }

  public MMViewEntry[] calcOffsetAskEntries(MMViewEntry[] bidViewEntries, MMViewEntry[] askViewEntries,
                                            MontageEntry bestBid, MontageEntry bestAsk, int askOffsetCount, int bidOffsetCount) {
    Vector<MMViewEntry> newViewEntries = new Vector<MMViewEntry>();
    // Crossed ask rows (priced below the best bid) are walked down the bid rows, adding a dummy
    // row for each bid level passed. When no bid row is left, the crossed ask row does not appear
    // in the result. bestBid and bestAsk must be non-null.
    int bidAt = askViewEntries.length + bidOffsetCount; //start below best bid
    int addOffset = 0;
    for (MMViewEntry askViewEntry : askViewEntries) {
      long price = askViewEntry.getPrice();
      if ((price < bestBid.getPrice(askViewEntry.getServerPriceBase())) && (price != Long.MIN_VALUE)) {
        if (bidAt < bidViewEntries.length) {
          long bidPrice = bidViewEntries[bidAt++].getPrice();
          boolean bInRange = bidAt >= bidViewEntries.length;
          boolean bSetPrice = false;
          while (price < bidPrice && bidAt < bidViewEntries.length) { //haven't got to the entry
            MMViewEntry dummyEntry = new MMViewEntry();
            dummyEntry.setDummyEntry(true);
            newViewEntries.add(dummyEntry);
            bInRange = bidViewEntries[bidAt].isInRange(price);
            bSetPrice = bInRange;
            bidPrice = bidViewEntries[bidAt++].getPrice();
            addOffset++;
          }
          if (bInRange) { //this order is "hidden" in a grouping, so reset the price/grouping for display purposes
            if (bSetPrice)
              askViewEntry.setPrice(bidPrice);
          } else { //didn't go past the current grouping
            bidAt--;
            if (price < bidPrice) {
              MMViewEntry dummyEntry = new MMViewEntry();
              dummyEntry.setDummyEntry(true);
              newViewEntries.add(dummyEntry);
              addOffset++;
            }
          }
          addOffset++;
          newViewEntries.add(askViewEntry);
          askViewEntry.setOffset(-1);  //is always negative
        }
      } else {
        // addOffset counts the rows added for crossed asks, so non-crossed ask rows are inserted
        // before that block.
        if (addOffset == 0)
          newViewEntries.add(askViewEntry);
        else
          newViewEntries.add(newViewEntries.size() - addOffset, askViewEntry);
      }
    }
    //newViewEntries should now contain all the ASK entries and offset BID entries
    //go through the bids and "place" them at the correct level
    for (MMViewEntry bidViewEntry : bidViewEntries) {
      long price = bidViewEntry.getPrice();
      if ((price > bestAsk.getPrice(bidViewEntry.getServerPriceBase())) && (price != Long.MAX_VALUE)) {
        for (int i = 0; i < newViewEntries.size(); i++) {
          MMViewEntry askViewEntry = newViewEntries.get(i);
          long totalSize = 0;
          double totalValue = 0;
          if ((price > askViewEntry.getPrice()) && !askViewEntry.isInRange(price)) {
            //make a dummy viewEntry and add it before my current askViewEntry
            MMViewEntry dummyEntry = new MMViewEntry();
            dummyEntry.setPrice(price);
            dummyEntry.setServerPriceBase(bidViewEntry.getServerPriceBase());
            dummyEntry.setDisplayPriceBase(bidViewEntry.getDisplayPriceBase());
            //make these show up as #on, not as an order
            dummyEntry.setShowIDAsNumber(true);
            dummyEntry.setUpperPrice(price);
            dummyEntry.setLowerPrice(price);
            if (askViewEntry.isDummyEntry() || askViewEntry.isSymbolFieldFlag()) { //go forward, since we should be at the beginning
              for (int j = i; j < newViewEntries.size(); j++) {
              	MMViewEntry sizeViewEntry = newViewEntries.get(j);
                if (!sizeViewEntry.isDummyEntry() && !sizeViewEntry.isSymbolFieldFlag()) {
                  totalSize = sizeViewEntry.getTotalSize();
                  totalValue = sizeViewEntry.getTotalValue();
                  break;
                }
              }
            } else {
              totalSize = askViewEntry.getTotalSize();
              totalValue = askViewEntry.getTotalValue();
            }
            dummyEntry.setTotalSize(totalSize);
            dummyEntry.setTotalValue(totalValue);
            newViewEntries.add(i, dummyEntry);
            break;
          }
          if (askViewEntry.isInRange(price)) //cannot progress any further
            break;
        }
      }
    }

    MMViewEntry[] returnValue = new MMViewEntry[newViewEntries.size()];
    newViewEntries.copyInto(returnValue);
    return (returnValue);
  }

  /**
   * @param bestBid        - MMEntry or MLSDOBEntry
   * @param bestAsk        - MMEntry or MLSDOBentry
   */
  public MMViewEntry[] calcOffsetBidEntries(MMViewEntry[] bidViewEntries, MMViewEntry[] askViewEntries,
                                            MontageEntry bestBid, MontageEntry bestAsk, int askOffsetCount) {
    Vector<MMViewEntry> newViewEntries = new Vector<MMViewEntry>();
    // The first askOffsetCount bid rows are skipped. A bid row above the best ask is repriced to
    // the ask row covering it, inserted at that row's index and clamped to the list size. When no
    // ask row covers it, it is left out but still marked with offset 1.
    for (int i = askOffsetCount; i < bidViewEntries.length; i++) { //skip over offsets created by ASK
      MMViewEntry bidViewEntry = bidViewEntries[i];
      long price = bidViewEntry.getPrice();
      if ((price > bestAsk.getPrice(bidViewEntry.getServerPriceBase())) && (price != Long.MAX_VALUE)) {
        if (price > bestAsk.getPrice(bidViewEntry.getServerPriceBase())) {
          int insertAt = askViewEntries.length - 1; //just below best ask
          for (int askI = askViewEntries.length - 1; askI >= 0; askI--) { // don't backup past askViewEntries
            MMViewEntry askViewEntry = askViewEntries[askI];
            if ((askViewEntry.isInRange(price))) {
              bidViewEntry.setPrice(askViewEntry.getPrice());  // re-price order to be inline with the Ask side
              int maxIndex = newViewEntries.size();
              newViewEntries.add((insertAt > maxIndex ? maxIndex : insertAt), bidViewEntry);
              break;
            }
            insertAt--;
          }
          bidViewEntry.setOffset(1);
        }
      } else {
        newViewEntries.add(bidViewEntry);
      }
    }
    //Now go through each askViewEntry and add if needed, a bidViewEntry as a synthetic DEPTH
    for (MMViewEntry askViewEntry : askViewEntries) {
      long price = askViewEntry.getPrice();
      if (!askViewEntry.isDummyEntry() && (price < bestBid.getPrice(askViewEntry.getServerPriceBase())) && (price != Long.MIN_VALUE)) {
        long totalSize = 0;
        double totalValue = 0;
        // scroll through new list - add in any missing bid levels
        for (int i = 0; i < newViewEntries.size(); i++) {
          MMViewEntry bidViewEntry = newViewEntries.get(i);
          long bidPrice = bidViewEntry.getPrice();
          //!bidViewEntry.isInRange(price) ensures that this is not a duplicate
          if ((!bidViewEntry.isDummyEntry() && //not actually empty
            (bidPrice < bestBid.getPrice(askViewEntry.getServerPriceBase())) && // there is a market
            (price > bidPrice) && // this bid price is higher than Bid price already in grid
            !(bidViewEntry.isInRange(price)))
            || (i == newViewEntries.size() - 1) && !(bidViewEntry.isInRange(price))) { // need to add to bottom of grid

            MMViewEntry dummyEntry = new MMViewEntry();
            dummyEntry.setPrice(price);
            dummyEntry.setServerPriceBase(askViewEntry.getServerPriceBase());
            dummyEntry.setDisplayPriceBase(askViewEntry.getDisplayPriceBase());
            dummyEntry.setShowIDAsNumber(true);
            dummyEntry.setUpperPrice(price);
            dummyEntry.setLowerPrice(price);
            dummyEntry.setTotalSize(totalSize);
            dummyEntry.setTotalValue(totalValue);
            if (i == newViewEntries.size() - 1) {
              newViewEntries.add(dummyEntry); // add to end
              break;
            }
            newViewEntries.add(i, dummyEntry); // add to middle
            break;
          }
          if ((bidViewEntry.isInRange(price))) { //cannot progress any further
            break;
          }
          if (!bidViewEntry.isDummyEntry() && !bidViewEntry.isSymbolFieldFlag()) { //add empty actual levels into total size
            totalSize = bidViewEntry.getTotalSize();
            totalValue = bidViewEntry.getTotalValue();
          }
        }
      }
    }
    MMViewEntry[] returnValue = new MMViewEntry[newViewEntries.size()];
    newViewEntries.copyInto(returnValue);
    return (returnValue);
  }

  /**
   * Market data rows are single-price rows flagged as symbol field rows. Their total value is
   * price times size.
   */
  private MMViewEntry getViewEntryFromMarketData(MMEntryMarketData entry, int serverPriceBase, int displayPriceBase) {
    MMViewEntry returnValue = new MMViewEntry();
    long entryPrice = entry.getPrice(serverPriceBase);
    returnValue.setServerPriceBase(serverPriceBase);
    returnValue.setDisplayPriceBase(displayPriceBase);
    returnValue.setPrice(entryPrice);
    returnValue.setStyle(entry.getStyle());
    returnValue.setCrossed(entry.isCrossed());
    returnValue.setTotalSize(entry.getSize());
    returnValue.setTotalValue(entry.getPriceDoubleValue() * entry.getSize());
    returnValue.setAggrNum(entry.getAggrNum());
    returnValue.setPosition(entry.getPosition());
    returnValue.setMask(getEntryMask(entry.getSubTypeMask()));
    returnValue.setTime(entry.getTime());
    returnValue.setID(entry.getID());
    returnValue.setSymbolFieldFlag(true);
    returnValue.addFieldID(entry.getAggrNum());
    returnValue.setUpperPrice(entryPrice);
    returnValue.setLowerPrice(entryPrice);
    return (returnValue);
  }

  /**
   * The mask is written as "0x" plus eight hex digits, zero-padded. Example: 0x1000 gives
   * "0x00001000".
   */
  private String getEntryMask(int mask) {
    StringBuilder builder = new StringBuilder(11);
    String subTypeStr = Integer.toHexString(mask);
    int leadingZeros = 8 - subTypeStr.length();
    builder.append("0x");
    for (int x = 0; x < leadingZeros; x++) {
      builder.append("0");
    }
    builder.append(subTypeStr);
    return (builder.toString());
  }

  /**
   * iterator that can go forward and backwards
   */
  private static class EntryIndexIterator {
    private MontageEntry[] entries = null;
    private int currentIndex = 0;
    boolean isAsianMontage = false;

    public EntryIndexIterator(MontageEntry[] entries, boolean isAsianMontage) {
      this.entries = entries;
      this.isAsianMontage = isAsianMontage;
      // In reverse mode the start is the last index of the array with SYNTHETIC entries removed,
      // while the stored array keeps them.
      if (this.isAsianMontage)
      {
    	//we must filter out the "SYNTHETIC" MMEntries
        MontageEntry[] validEntries = Arrays.asList(entries)
              .stream() //convert to stream
              .filter(me -> !"SYNTHETIC".equalsIgnoreCase(me.getID())) //filter out synthetic prices
              .toArray(MontageEntry[]::new); //convert back to array
        currentIndex = validEntries.length - 1;}
    }
    
    public boolean hasNext() {
      int index = getIndex();
      // A null element ends the iteration instead of being skipped.
      return (index == -1 ? false : entries[index] != null);
    }

    public int getIndex() {
      int index = -1;
      if (isAsianMontage) {
        if (currentIndex >= 0)
          index = currentIndex;
      } else {
        if (currentIndex < entries.length)
          index = currentIndex;
      }
      return (index);
    }

    /**
     * An index outside the array is ignored.
     */
    public void setIndex(int index) {
      if (index >= 0 && index < entries.length)
        currentIndex = index;
    }

    /**
     * "Increment" always moves in the walk's direction, which is backward in Asian mode.
     */
    public void incrementIndex() {
      if (isAsianMontage)
        currentIndex--;
      else
        currentIndex++;
    }

    public void decrementIndex() {
      if (isAsianMontage)
        currentIndex++;
      else
        currentIndex--;
    }
  }

  /**
   * This records the index of the last entry of each run of equal prices, up to four runs. Unused
   * slots stay at the last index. Example: prices 10,10,9,8,8 give {1,2,4,4}. An empty array gives
   * four -1 values. The last entry is compared with itself, so it never ends a run.
   */
  protected int[] getBidTiers(MontageEntry[] bidSort) {
    int[] tiers = {bidSort.length - 1, bidSort.length - 1, bidSort.length - 1, bidSort.length - 1};
    /** set position locator to indicate where tiers exist */
    int j = 0;
    for (int i = 0; i < bidSort.length; i++) {
      int nextIndex = i + 1;
      if (nextIndex >= bidSort.length) {
        nextIndex = i;
      }
      long indexPrice = bidSort[i].getPrice();
      long nextPrice = bidSort[nextIndex].getPrice();
      if (indexPrice != nextPrice) {
        tiers[j++] = i;
        if (j >= tiers.length) {
          break;
        }
      }
    }
    return (tiers);
  }

  protected int[] getAskTiers(MontageEntry[] askSort) {
    int[] tiers = {askSort.length - 1, askSort.length - 1, askSort.length - 1, askSort.length - 1};
    /** set position locator to indicate where tiers exist */
    int j = 0;
    for (int i = 0; i < askSort.length; i++) {
      int nextIndex = i + 1;
      if (nextIndex >= askSort.length) {
        nextIndex = i;
      }
      long indexPrice = askSort[i].getPrice();
      long nextPrice = askSort[nextIndex].getPrice();
      if (indexPrice != nextPrice) {
        tiers[j++] = i;
        if (j >= tiers.length) {
          break;
        }
      }
    }
    return (tiers);
  }

  public MontageEntryOptions getEntryOptions() {
    return entryOptions;
  }

  public void setEntryOptions(MontageEntryOptions entryOptions) {
    this.entryOptions = entryOptions;
  }

  public void setHeldSuppressed(boolean suppressHeld) {
    this.suppressHeld = suppressHeld;
  }

  public void setStopSuppressed(boolean suppressStop) {
    this.suppressStop = suppressStop;
  }

  public boolean isAsianMontage() {
    return asianMontage;
  }

  public void setAsianMontage(boolean asianMontage) {
    this.asianMontage = asianMontage;
  }

  public void setCPAskColumnExists(boolean p_cpAskColumnExists) {
    cpAskColumnExists = p_cpAskColumnExists;
  }

  public void setCQAskColumnExists(boolean p_cqAskColumnExists) {
    cqAskColumnExists = p_cqAskColumnExists;
  }

  public void setIPAskColumnExists(boolean p_ipAskColumnExists) {
    ipAskColumnExists = p_ipAskColumnExists;
  }

  public void setIQAskColumnExists(boolean p_iqAskColumnExists) {
    iqAskColumnExists = p_iqAskColumnExists;
  }

  public void setCPBidColumnExists(boolean p_cpBidColumnExists) {
    cpBidColumnExists = p_cpBidColumnExists;
  }

  public void setCQBidColumnExists(boolean p_cqBidColumnExists) {
    cqBidColumnExists = p_cqBidColumnExists;
  }

  public void setIPBidColumnExists(boolean p_ipBidColumnExists) {
    ipBidColumnExists = p_ipBidColumnExists;
  }

  public void setIQBidColumnExists(boolean p_iqBidColumnExists) {
    iqBidColumnExists = p_iqBidColumnExists;
  }

  /**
   * Calculated spread prices need a CQ or CP column, and the others need an IQ or IP column, each
   * on the matching side.
   */
  public boolean columnExists(MMCalendarSpreadPrice price) {

    boolean colExists = false;

    if (price.isBid()) {
      if (price.isCalculated()) {
        colExists = cqBidColumnExists || cpBidColumnExists;
      }
      else {
        colExists = iqBidColumnExists || ipBidColumnExists;
      }
    }
    else {
      if (price.isCalculated()) {
        colExists = cqAskColumnExists || cpAskColumnExists;
      }
      else {
        colExists = iqAskColumnExists || ipAskColumnExists;
      }
    }
    return colExists;
  }
  
  
  /**
   * check within a montage entry if columns are associated with spread price prices
   * @param entry - Montage Entry
   * @return true if columns exist else false
   */
  public boolean entrySpreadMatch(MontageEntry entry, MMViewEntry viewEntry)
  {
    boolean match = true;
    
    String entryID = entry.getID();
    if ("SYNTHETIC".equalsIgnoreCase(entryID))
    {
      //check to see if we have matching columns
      List<MMCalendarSpreadPrice> prices =  entry.getCalendarSpreadPrice();
      if (prices != null && !prices.isEmpty())
      {
        for (MMCalendarSpreadPrice price : prices)
        {
          //one pricing column missing means no match
          match = columnExists(price);
          if (!match)
          {
            break;
          }
        }
      }
    }
    return match;
  }

}
