package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.MontageSubCollection;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.util.OEMessageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds MontageEntry objects up to the filters for display.
 */
public class MMSubCollectionData implements MontageSubCollection
{
  /**
   * Bounds in milliseconds, used only when the subscription sets no positive sort interval.
   */
  private static final int SORT_MIN_SLEEP_TIME = 100;
  private static final int SORT_MAX_SLEEP_TIME = 1000;

  private int sortInterval;
  private MMCollectionData mainCollection;
  /**
   * Bid and ask tables are keyed by aggregate number. dataEntries is keyed by the SYMBOL_FIELDS
   * id.
   */
  private Hashtable<Object, MontageEntry> askEntries = new Hashtable<>();
  private Hashtable<Object, MontageEntry> bidEntries = new Hashtable<>();
  private Hashtable<Object, MontageEntry> dataEntries = new Hashtable<>();
  /**
   * Every mutation updates this timestamp; hasChanged compares it with the sort task's last sort
   * time to decide whether the next tick resorts.
   */
  private long lastChangedTime = 0;
  private SortTask sortTask;
  private String key;
  private MontageEntryOptions entryOptions;
  private NDepthSubscription subscriptionInfo;

  /**
   * The order of these ids matters: fieldsToInsert[i] and the subscription's getFieldsEnabled()
   * array are read in parallel with SYMBOL_FIELDS[i].
   */
  private static final int[] SYMBOL_FIELDS = { 65285, 45258, 45160,
      45164, 45167, 45177, 46886, 46887 };
  private boolean[] fieldsToInsert = new boolean[MMSubCollectionData.SYMBOL_FIELDS.length];
  /**
   * Becomes true only once setFieldsEnabled accepts an array; until then doSort never touches
   * dataEntries.
   */
  private boolean symbolField = false;

  /**
   * One static Timer serves every sub-collection, so all SortTasks run one after another on a
   * single non-daemon thread, and a slow doSort delays every other montage.
   */
  private static Timer mainTimer = new Timer( "MMSubCollectionData Sorter" );
  private boolean stopped = false;

  /**
   * Copy-on-write lets listeners be added or removed while the timer thread is iterating the list
   * during a notification.
   */
  private final List< MMEntryChangedListener > listeners =
          new CopyOnWriteArrayList<>();

  /**
   * Constructor
   *
   * @param inMainCollection The main collection to get the data from
   * @param inSubscriptionInfo The filters to apply
   */
  public MMSubCollectionData( MMCollectionData inMainCollection, NDepthSubscription inSubscriptionInfo )
  {
    mainCollection = inMainCollection;
    subscriptionInfo = inSubscriptionInfo;
    setFieldsEnabled( inSubscriptionInfo.getFieldsEnabled() );
    setEntryOptions( inSubscriptionInfo.getEntryOptions() );

    sortCollection();
    // A non-positive interval leaves sortInterval at 0, so calculateSleepTime falls back to the
    // user setting.
    if ( inSubscriptionInfo.getSortInterval() > 0 )
    {
      this.sortInterval = inSubscriptionInfo.getSortInterval();
    }
    // Without the sort thread, nothing here ever calls doSort.
    if ( inSubscriptionInfo.isUseSortThread() )
    {
      scheduleTaskTime( calculateSleepTime() );
    }
  }

  /**
   * Calculate the sleep time for this Collection
   *
   * @return The sleep time
   */
  public int calculateSleepTime()
  {
    // Recomputed on every tick, so a changed user setting reschedules the task.
    int sleepTime = 0;
    if ( sortInterval != 0 )
    {
      sleepTime = sortInterval;
    }
    else
    {
      sleepTime = UserData.getSleepTime( SORT_MAX_SLEEP_TIME,
                                         SORT_MIN_SLEEP_TIME );
    }

    return sleepTime;
  }

  /**
   * Set the key for this Collection
   *
   * @param inKey The key
   */
  public void setKey( String inKey )
  {
    key = inKey;
  }

  /**
   * Get the key for this Collection
   *
   * @return The key
   */
  public String getKey()
  {
    return key;
  }

  /**
   * Get the main collection
   *
   * @return MMCollectionData
   */
  public MMCollectionData getMainCollection()
  {
    return mainCollection;
  }

  /**
   * Add a MontageEntry
   *
   * @param inEntryToPut The entry to add
   */
  @Override
  public void put( MontageEntry inEntryToPut )
  {
    // Entries that fail the filter are dropped without notifying anyone.
    if ( subscriptionInfo.matches( inEntryToPut ) )
    {
      Hashtable<Object, MontageEntry> hashTable = bidEntries;
      if ( inEntryToPut.getIsSell() )
      {
        hashTable = askEntries;
      }

      boolean isNew = true;
      boolean doPut = true;

      if ( inEntryToPut instanceof OEMontageEntry )
      {
        if ( subscriptionInfo.isShowOrders() )
        {
          MontageEntry currentEntry = hashTable.get(
                  inEntryToPut.getAggrNum() );
          OEMessage message = ( (OEMontageEntry) inEntryToPut ).getMessage();

          // MLS parents return before any table change or notification.
          if ( message.isMLS() )
          {
            // MLS parent orders are never added to the depth
            return;
          }
          else if ( OEMessageUtil.isMLSChildOrder( message ) &&
                     !subscriptionInfo.isShowMLSChildOrders() )
          {
            // MLS child order does not fit into the subscription filters,
            // don't put
            return;
          }

          OEField actionField = message.findField( 25 );
          int fieldID = ( (OEFieldAction) actionField ).getInteger();

          if ( message != null )
          {
            // For these two action codes an order entry already in the table takes the new message
            // in place, and getNeedsPut decides whether the incoming entry also replaces it. Any
            // other code keeps doPut true.
            switch ( fieldID )
            {
              case 65115:
              case 65116:

                if ( currentEntry instanceof OEMontageEntry )
                {
                  // Set here as well, so an in-place message change still triggers a resort when
                  // no put follows.
                  lastChangedTime = System.currentTimeMillis();
                  ( (OEMontageEntry) currentEntry ).setMessage( message );
                }
                doPut = ( (OEMontageEntry) inEntryToPut ).getNeedsPut();
            }
          }
        }
        else
        {
          // Order entries are dropped when the subscription does not show orders; no listener is
          // notified.
          doPut = false;
        }
      }

      if ( doPut )
      {
        synchronized ( hashTable )
        {
          // Hashtable.put returns the value previously stored under the key. A non-null result
          // means a replacement, so listeners get entryChanged instead of entryPut.
          MontageEntry oldEntry = hashTable.put(
              inEntryToPut.getAggrNum(), inEntryToPut );
          if ( oldEntry != null )
          {
            isNew = false;
          }
        }

        lastChangedTime = System.currentTimeMillis();
        if ( isNew )
        {
          notifyListenersPut( inEntryToPut );
        }
        else
        {
          notifyListenersChanged( inEntryToPut );
        }
      }
    }
  }

  /**
   * Updates the last changed time for the sub collection, to force the
   * Collection to re-sort on the next sort cycle.
   */
  @Override
  public void updateLastChangedTime()
  {
    lastChangedTime = System.currentTimeMillis();
  }

  /**
   * Get the entry for the aggregate number
   *
   * @param inAggregateID      The aggregate number to get
   * @param inIsIncludingSells Is this a Collection of sell prices?
   *
   * @return MontageEntry The entry for that aggregate number
   */
  @Override
  public MontageEntry get( Object inAggregateID, boolean inIsIncludingSells )
  {
    MontageEntry foundEntry = null;
    Hashtable<?, MontageEntry> hashTable = bidEntries;

    if ( inIsIncludingSells )
    {
      hashTable = askEntries;
    }

    foundEntry = hashTable.get( inAggregateID );

    return foundEntry;
  }

  /**
   * Removes all MMEntry objects from this sub-collection
   */
  protected void removeAllMMEntries()
  {
    // Listeners get clearAllEntries even though entries of other types remain.
    clearTableOfMMEntries( bidEntries );
    clearTableOfMMEntries( askEntries );
    clearTableOfMMEntries( dataEntries );

    notifyListenersClear();
  }

  /**
   * Removes all OEMontageEntry objects from this sub-collection
   */
  protected void removeAllOEMontageEntries()
  {
    clearTableOfOEMontageEntries( bidEntries );
    clearTableOfOEMontageEntries( askEntries );
    clearTableOfOEMontageEntries( dataEntries );

    notifyListenersClear();
  }

  /**
   * Clears the given table of MMEntries
   *
   * @param inTable The table to clear of MMEntries
   */
  @SuppressWarnings( "unchecked" )
  private void clearTableOfMMEntries( Hashtable inTable )
  {
    // The table is rebuilt rather than edited in place, and survivors are re-keyed by getAggrNum.
    // Only MMEntry instances are discarded; other entry types stay.
    synchronized ( inTable )
    {
      Collection<MontageEntry> savedEntries =
              new ArrayList< MontageEntry >();

      for ( Iterator< MontageEntry > iter = inTable.values().iterator();
            iter.hasNext(); )
      {
        MontageEntry entry = iter.next();
        if ( !( entry instanceof MMEntry ) )
        {
          savedEntries.add( entry );
        }
      }

      inTable.clear();

      for ( Iterator< MontageEntry > iter = savedEntries.iterator();
            iter.hasNext(); )
      {
        MontageEntry entry = iter.next();
        inTable.put( entry.getAggrNum(), entry );
      }

      updateLastChangedTime();
    }
  }

  /**
   * Clears the given table of OEMontageEntries
   *
   * @param inTable The table to clear of OEMontageEntries
   */
  @SuppressWarnings( "unchecked" )
  private void clearTableOfOEMontageEntries( Hashtable inTable )
  {
    synchronized ( inTable )
    {
      Collection<MontageEntry> savedEntries =
              new ArrayList< MontageEntry >();

      for ( Iterator< MontageEntry > iter = inTable.values().iterator();
            iter.hasNext(); )
      {
        MontageEntry entry = iter.next();

        if ( !( entry instanceof OEMontageEntry ) )
        {
          savedEntries.add( entry );
        }
      }

      // Hashtable rejects null keys, so survivors without an aggregate number are dropped here.
      inTable.clear();

      for ( Iterator< MontageEntry > iter = savedEntries.iterator();
            iter.hasNext(); )
      {
        MontageEntry entry = iter.next();
        if ( entry.getAggrNum() != null )
        {
          inTable.put( entry.getAggrNum(), entry );
        }
      }

      updateLastChangedTime();
    }
  }

  /**
   * Remove an entry from the data
   *
   * @param inEntryToRemove The entry to remove
   *
   * @return The removed entry
   */
  @Override
  public MontageEntry remove( MontageEntry inEntryToRemove )
  {
    MontageEntry foundEntry = null;

    synchronized ( bidEntries )
    {
      // Hashtable rejects null keys, so the entry object itself is used as the key. foundEntry
      // stays null on this path, so the ask table is tried as well.
      if ( inEntryToRemove.getAggrNum() == null )
      {
        bidEntries.remove( inEntryToRemove );
      }
      else
      {
        foundEntry = bidEntries.remove( inEntryToRemove.getAggrNum() );
        if ( foundEntry != null )
        {
          lastChangedTime = System.currentTimeMillis();
        }
      }
    }

    // The ask table is searched only when the bid table had no match for the aggregate number.
    if ( foundEntry == null )
    {
      synchronized ( askEntries )
      {
        if ( inEntryToRemove.getAggrNum() == null )
        {
          askEntries.remove( inEntryToRemove );
        }
        else
        {
          foundEntry = askEntries.remove( inEntryToRemove.getAggrNum() );
          if ( foundEntry != null )
          {
            lastChangedTime = System.currentTimeMillis();
          }
        }
      }
    }

    // Listeners are told even when nothing was removed.
    notifyListenersRemove( inEntryToRemove );

    return foundEntry;
  }

  /**
   * Replaces an entry with a new value
   *
   * @param inEntryToPut The new value
   */
  @Override
  public void update( MontageEntry inEntryToPut )
  {
    // The new value is not stored. The entry is only marked changed when one with that aggregate
    // number exists, but listeners are always notified.
    Hashtable<?, MontageEntry> hashTable = bidEntries;

    if ( inEntryToPut.getIsSell() )
    {
      hashTable = askEntries;
    }

    Object aggrNum = inEntryToPut.getAggrNum();
    Object foundEntry = hashTable.get( aggrNum );

    if ( foundEntry != null )
    {
      lastChangedTime = System.currentTimeMillis();
    }

    notifyListenersChanged( inEntryToPut );
  }

  /**
   * Tell the sub-collection to resort itself
   */
  public void sortCollection()
  {
    // Setting lastSortTime to 0 makes the next tick sort. Without a sort task this does nothing.
    if ( sortTask != null )
    {
      sortTask.resetLastSortTime();
    }
  }

  /**
   * Has the collection been changed since the given time?
   *
   * @param inLastTimeChecked The time to check from
   *
   * @return True if changed, false otherwise
   */
  public boolean hasChanged( long inLastTimeChecked )
  {
    boolean bChanged = false;

    // "<=" makes a change in the same millisecond as the last sort still count.
    if ( inLastTimeChecked <= lastChangedTime )
    {
      bChanged = true;
    }
    else
    {
      // With no local change, the main collection decides, limited to this subscription's type
      // mask.
      bChanged = mainCollection.hasChanged( inLastTimeChecked,
              subscriptionInfo.getSubTypeMask() );
    }

    return bChanged;
  }

  /**
   * Cleanup this collection
   */
  public synchronized void cleanup()
  {
    // stopped is set first so a tick already in progress skips its work. purge drops the cancelled
    // task from the shared timer's queue. refreshComplete can start sorting again.
    stopped = true;

    if ( sortTask != null )
    {
      sortTask.cancel();
      sortTask = null;

      mainTimer.purge();
    }
  }

  private boolean isAsianMontage()
  {
    return subscriptionInfo.isAsianMontage();
  }

  /**
   * Calculate the bid data
   *
   * @return MontageEntry The bid data
   */
  public MontageEntry[] calcBidSort( MontageEntryOptions inEntryOptions )
  {
    // Sorting a copy keeps the stored entries untouched and avoids holding the table lock while
    // sorting.
    return calcBidSort( inEntryOptions, getEntryListDeepCopy( bidEntries ) );
  }

  /**
   * Calculate the bid data based on the input Collection
   *
   * @return MontageEntry The bid data
   */
  public MontageEntry[] calcBidSort( MontageEntryOptions inEntryOptions,
                                     List< MontageEntry > inEntryListCopy )
  {
    sort( inEntryListCopy, inEntryOptions, false, isAsianMontage() );

    MontageEntry[] sortedArray = new MontageEntry
            [ inEntryListCopy.size() ];
    sortedArray = inEntryListCopy.toArray( sortedArray );

    return sortedArray;
  }

  /**
   * Calculate the ask data
   *
   * @return MontageEntry The ask data
   */
  public MontageEntry[] calcAskSort( MontageEntryOptions inEntryOptions )
  {
    return calcAskSort( inEntryOptions, getEntryListDeepCopy( askEntries ) );
  }

  /**
   * Calculate the ask data based on the input Collection
   *
   * @return MontageEntry The ask data
   */
  private MontageEntry[] calcAskSort( MontageEntryOptions inEntryOptions,
                                      List< MontageEntry > inEntryListCopy )
  {
    sort( inEntryListCopy, inEntryOptions, true, isAsianMontage() );

    MontageEntry[] sortedArray = new MontageEntry[ inEntryListCopy.size() ];
    sortedArray = inEntryListCopy.toArray( sortedArray );

    return sortedArray;
  }

  /**
   * Make a deep copy of the entry list
   *
   * @param inTable The hash table of entries
   */
  protected List< MontageEntry > getEntryListDeepCopy(
          Hashtable< ?, MontageEntry > inTable )
  {
    List< MontageEntry > entryCollection = null;

    // The table lock is held only while the entries are copied; each entry is replaced by its
    // copy().
    synchronized ( inTable )
    {
      entryCollection = new ArrayList< MontageEntry >(
              inTable.size() );

      for ( Iterator< MontageEntry > iter = inTable.values().iterator();
          iter.hasNext(); )
      {
        MontageEntry entry = iter.next();
        entryCollection.add( entry.copy() );
      }
    }

    return entryCollection;
  }


  /**
   * Sort an AbstractMontageEntry array
   *
   * @param userArray    The input Montage entries
   * @param options      Sort options
   * @param isAsk        True if ask data
   * @param isAsian      True if asian montage
   */
  public static void sort( List< MontageEntry > userArray,
                           MontageEntryOptions options,
                           boolean isAsk, boolean isAsian )
  {
    MontageEntryOrdering ordering = new MontageEntryOrdering( options, isAsk, isAsian );
    ordering.sort( userArray );
    ordering.dispose();
  }

  /**
   * Resorts the data
   */
  public void doSort()
  {
    if ( stopped )
    {
      return;
    }

    // The crossed-market check runs only when both best ask and best bid attributes exist and are
    // nonzero.
    boolean doCrossedCheck = false;
    SymbolData symbolData = mainCollection.getSymbolData();
    List< MontageEntry > bidEntryArray = getEntryListDeepCopy( bidEntries );
    List< MontageEntry > askEntryArray = getEntryListDeepCopy( askEntries );

    if ( symbolData != null )
    {
      // best ask / best bid attributes
      PriceAD bestAskAD = (PriceAD)symbolData.getAttribute( 34 );
      PriceAD bestBidAD = (PriceAD)symbolData.getAttribute( 35 );
      if ( bestAskAD != null && bestBidAD != null )
      {
        double bestAsk = bestAskAD.getDoubleValue();
        double bestBid = bestBidAD.getDoubleValue();
        if ( bestAsk != 0 && bestBid != 0 )
        {
          doCrossedCheck = true;
        }
      }

      if ( subscriptionInfo.isShowImplied() )
      {
        doImplied( symbolData, bidEntryArray, askEntryArray );
      }
    }

    MontageEntry[] bidSort = calcBidSort( entryOptions, bidEntryArray );
    MontageEntry[] askSort = calcAskSort( entryOptions, askEntryArray );

    if ( doCrossedCheck )
    {
      if ( isAsianMontage() )
      {
        MMCollectionData.checkForCrossedMarketAsian( bidSort, askSort );
      }
      else
      {
        MMCollectionData.checkForCrossedMarket( bidSort, askSort );
      }
    }

    // dataEntries is refreshed before it is copied, so the field rows reflect the current symbol
    // data.
    if ( symbolField && symbolData != null )
    {
      updateStockFieldData();
    }

    List< MontageEntry > fieldEntryArray = getEntryListDeepCopy( dataEntries );

    // Field rows are ordered with the bid ordering.
    MontageEntry[] fieldSort = calcBidSort( entryOptions, fieldEntryArray );

    MMSortInfo mmEvent = new MMSortInfo( bidSort, askSort,
            fieldSort, symbolData != null ? symbolData.getTSymInfo() : null );
    notifyListenersSort( mmEvent );

  }

  /**
   * Do the implied data work
   *
   * @param symbolData      The symbol data object
   * @param bidEntryArray   The bid collection
   * @param askEntryArray   The ask collection
   */
  private void doImplied( SymbolData symbolData,
                          Collection<MontageEntry> bidEntryArray,
                          Collection<MontageEntry> askEntryArray )
  {
    // Implied prices apply only to spread or multi-leg symbols.
    boolean isSpread = SymbolDataUtil.isSpreadOrMultiLegType( symbolData );

    if ( isSpread )
    {
      doSpread( symbolData, bidEntryArray, true );
      doSpread( symbolData, askEntryArray, false );
    }
  }

  /**
   * Updates the implied price information
   *
   * @param symbolData        The symbol data object
   * @param montageEntries    The collection to process
   * @param isBid             Is this a bid collection?
   */
  private void doSpread( SymbolData symbolData,
                         Collection<MontageEntry> montageEntries,
                         boolean isBid )
  {
    // Clearing first means each entry carries only the implied prices found in this pass.
    clearCalendarSpreadPrice( montageEntries );

    Vector< MMCalendarSpreadPrice > impliedData =
            MMCalendarSpreadData.getImpliedPriceData( symbolData, isBid );

    for ( int i = 0; i < impliedData.size(); i++ )
    {
      boolean found = false;
      MMCalendarSpreadPrice impliedPrice = impliedData.get( i );

      for ( Iterator< MontageEntry > iterator = montageEntries.iterator();
            iterator.hasNext(); )
      {
        MontageEntry mmEntry = iterator.next();

        // Exact double equality: an implied price attaches to the first entry with exactly that
        // price. Without a match, a synthetic entry is added.
        if ( mmEntry.getPriceDoubleValue() == impliedPrice.getPrice() )
        {
          found = true;
          mmEntry.addCalendarSpreadPrice( impliedPrice );
          break;
        }
      }

      if ( !found )
      {
        // Synthetic entries are added only to the copied list, never to bidEntries or askEntries,
        // so they are rebuilt on every sort.
        MMEntry newEntry = new MMEntry();

        newEntry.addCalendarSpreadPrice( impliedPrice );
        newEntry.setServerPriceBase( symbolData.getServerPriceBase() );
        newEntry.setDisplayPriceBase( symbolData.getDisplayPriceBase() );
        newEntry.setID( "SYNTHETIC" );
        // Converts to the server price base and truncates toward zero. For example, 101.25 with a
        // multiplier of 100 gives 10125.
        newEntry.setPrice( (long) ( impliedPrice.getPrice() *
                NumberFormatUtil.getPriceBaseMultiplier(
                symbolData.getServerPriceBase() ) ) );

        newEntry.setClippable( false );

        montageEntries.add( newEntry );
      }
    }
  }

  /**
   * Clears the calendar spread prices from the given collection
   *
   * @param bidEntryArray   The collection to clear
   */
  private void clearCalendarSpreadPrice( Collection<MontageEntry> bidEntryArray )
  {
    for ( Iterator< MontageEntry > iterator = bidEntryArray.iterator();
          iterator.hasNext(); )
    {
      MontageEntry mmEntry = iterator.next();
      mmEntry.clearCalendarSpreadPrice();
    }
  }

  /**
   * Put stock field data into Collection
   */
  private void updateStockFieldData()
  {
    SymbolData symbolData = mainCollection.getSymbolData();

    for ( int i = 0; i < SYMBOL_FIELDS.length; ++i )
    {
      // The int autoboxes to Integer, matching the key used by put and remove.
      MontageEntry dummyEntry = dataEntries.get( SYMBOL_FIELDS[ i ] );

      if ( fieldsToInsert[ i ] )
      {
        // A row is created once. Later passes only refresh its price.
        if ( dummyEntry == null )
        {
          MMEntryMarketData entry = new MMEntryMarketData(
                  getLabelValue( SYMBOL_FIELDS[ i ] ) );
          entry.setAggrNum( SYMBOL_FIELDS[ i ] );
          entry.setPrice( getFieldValue( SYMBOL_FIELDS[i], symbolData ) );
          entry.setServerPriceBase( symbolData.getServerPriceBase() );
          entry.setDisplayPriceBase( symbolData.getDisplayPriceBase() );
          entry.setIsPlaced( false );

          dataEntries.put( SYMBOL_FIELDS[ i ], entry );
        }
        else if ( dummyEntry instanceof MMEntryMarketData )
        {
          MMEntryMarketData entry = (MMEntryMarketData)dummyEntry;
          entry.setPrice( getFieldValue( SYMBOL_FIELDS[ i ], symbolData ) );
          entry.setIsPlaced( false );
        }
      }
      else
      {
        // Only a market-data row is removed; any other entry at that key is kept.
        if ( dummyEntry instanceof MMEntryMarketData )
        {
          dataEntries.remove( Integer.valueOf( SYMBOL_FIELDS[ i ] ) );
        }
      }
    }
  }

  /**
   * Get the price value of a field
   *
   * @param fieldID       The field ID to get the value for
   * @param symbolData    The Symbol Object to grab the field from
   *
   * @return long   The field value, or 0 if not available
   */
  private long getFieldValue( int fieldID, SymbolData symbolData )
  {
    // Returns 0 when the attribute is missing or the id is not listed.
    long value = 0;
    PriceAD valueAD = null;

    switch ( fieldID )
    {
      case 65285: // last
        valueAD = (PriceAD)symbolData.getAttribute( 116 );
        break;

      case 45177: // previous close
        valueAD = (PriceAD)symbolData.getAttribute( 121 );
        break;

      case 45160: // high
        valueAD = (PriceAD)symbolData.getAttribute( 104 );
        break;

      case 45164: // low
        valueAD = (PriceAD)symbolData.getAttribute( 108 );
        break;

      case 45167: // open
        valueAD = (PriceAD)symbolData.getAttribute( 111 );
        break;

      case 46886: // limit up
        valueAD = (PriceAD)symbolData.getAttribute( 1830 );
        break;

      case 46887: // limit down
        valueAD = (PriceAD)symbolData.getAttribute( 1831 );
        break;

      case 45258: // last plus
        valueAD = (PriceAD)symbolData.getAttribute( 202 );
        break;
    }

    if ( valueAD != null )
    {
      value = valueAD.getLongValue();
    }

    return value;
  }

  /**
   * Get the text to display for the label
   *
   * @param fieldID   The field id to get the label for
   *
   * @return String The label string
   */
  private String getLabelValue( int fieldID )
  {
    switch ( fieldID )
    {
      case 65285:
        return OrderEntryStrings.LAST_STRING.toUpperCase();
      case 45177:
        return  OrderEntryStrings.PCLOSE_STRING.toUpperCase();
      case 45160:
        return OrderEntryStrings.HIGH_STRING.toUpperCase();
      case 45164:
        return OrderEntryStrings.LOW_STRING.toUpperCase();
      case 45167:
        return OrderEntryStrings.OPEN_STRING.toUpperCase();
      case 46886:
        return OrderEntryStrings.LIMIT_UP_STRING.toUpperCase();
      case 46887:
        return OrderEntryStrings.LIMIT_DOWN_STRING.toUpperCase();
      case 45258 :
        return OrderEntryStrings.LAST_PLUS_STRING.toUpperCase();
    }

    // Ids not in SYMBOL_FIELDS have no label.
    return null;
  }

  /**
   * Start the TimerTask
   *
   * @param inSleepTime The value to use as the sleep time
   */
  private void scheduleTaskTime( int inSleepTime )
  {
    if ( !stopped )
    {
      sortTask = new SortTask( inSleepTime );
      // The first run comes after one interval. At fixed rate, the Timer runs missed executions
      // back to back after a delay.
      mainTimer.scheduleAtFixedRate( sortTask, inSleepTime, inSleepTime );
    }
  }

  /**
   * Restart the resort TimerTask
   *
   * @param inSleepTime The value to use as the sleep time
   */
  private synchronized void rescheduleTaskTime( int inSleepTime )
  {
    // Runs on the timer thread from inside the current task. The cancelled task never runs again,
    // and the new one first fires after a full interval.
    if ( !stopped )
    {
      sortTask.cancel();
      sortTask = null;

      mainTimer.purge();

      scheduleTaskTime( inSleepTime );
    }
  }

  /**
   * TimerTask which controls resorting the data
   */
  private class SortTask extends TimerTask
  {
    /**
     * Starts at 0, so the first tick always sorts because lastChangedTime is never negative.
     */
    private long lastSortTime;
    private final int sleepTime;

    public SortTask( int inSleepTime )
    {
      sleepTime = inSleepTime;
    }

    /**
     * Reset the last time to sort the collection
     */
    public void resetLastSortTime()
    {
      lastSortTime = 0;
    }

    /**
     * Run the resort instance
     */
    @Override
    public void run()
    {
      if ( !stopped )
      {
        try
        {
          if ( hasChanged( lastSortTime ) )
          {
            // The timestamp is taken before sorting, so a change made while doSort runs gets the
            // next tick to sort again.
            lastSortTime = System.currentTimeMillis();

            doSort();
          }

          int newSleepTime = calculateSleepTime();
          // reset the timer task if the sleep time changed
          if ( newSleepTime != sleepTime )
          {
            rescheduleTaskTime( newSleepTime );
          }
        }
        catch ( Throwable t )
        {
          t.printStackTrace();
        }
      }
    }
  }

  /**
   * Get the options used to sort this data
   *
   * @return MontageEntryOptions The options used to sort this data
   */
  public MontageEntryOptions getEntryOptions()
  {
    return entryOptions;
  }

  /**
   * Set the options used to sort this data
   *
   * @param inEntryOptions The sort options
   */
  public void setEntryOptions( MontageEntryOptions inEntryOptions )
  {
    this.entryOptions = inEntryOptions;
  }

  /**
   * Removes clippable depth entries that are priced better than the
   * given best bid/ask.
   */
  protected void checkIntegrity( long bestBid, long bestAsk )
  {
    MontageEntry[] bidSort = calcBidSort(
            entryOptions, getEntryListDeepCopy( bidEntries ) );
    MontageEntry[] askSort = calcAskSort(
            entryOptions, getEntryListDeepCopy( askEntries ) );

    // Relies on the ordering putting the best price first. With bestBid 100 and sorted bids 102,
    // 101, 100, the entries at 102 and 101 are removed if clippable, and the walk stops at 100.
    // Non-clippable entries are skipped, but the walk continues past them.
    for ( int i = 0; bidSort.length > 0 && i < bidSort.length; i++ )
    {
      long subBestBid = bidSort[ i ].getPrice();
      if ( subBestBid <= bestBid )
      {
        break;
      }

      if ( bidSort[ i ].isClippable() )
      {
        // The array holds copies, but remove looks up by aggregate number, so the stored entry is
        // removed.
        this.remove( bidSort[ i ] );
      }
    }

    for ( int i = 0; askSort.length > 0 && i < askSort.length; i++ )
    {
      long subBestAsk = askSort[ i ].getPrice();
      if ( subBestAsk >= bestAsk )
      {
        break;
      }

      if ( askSort[ i ].isClippable() )
      {
        this.remove( askSort[ i ] );
      }
    }
  }

  /**
   * Get the filter for this collection
   *
   * @return NDepthSubscription The filter for this collection
   */
  public NDepthSubscription getFilter()
  {
    return subscriptionInfo;
  }

  /**
   * Add a MMEntryChangedListener to this sub collection
   *
   * @param inListener The listener to add
   */
  public void addChangedListener( MMEntryChangedListener inListener )
  {
    listeners.add( inListener );
  }

  /**
   * Remove a MMEntryChangedListener from this sub collection
   *
   * @param inListener The listener to remove
   */
  public void removeChangedListener( MMEntryChangedListener inListener )
  {
    // The listener list is final and initialised at declaration.
    if ( listeners != null )
    {
      listeners.remove( inListener );
    }
  }

  /**
   * Does this listener exist in the collection?
   *
   * @param inListener The listener to check for
   *
   * @return boolean True if the listener exists, false otherwise
   */
  public boolean listenerExists( MMEntryChangedListener inListener )
  {
    boolean exists = false;
    if ( listeners != null )
    {
      return listeners.contains( inListener );
    }

    return exists;
  }

  /**
   * Notify listeners that the collection just resorted
   *
   * @param inMMEvent Information about the sort
   */
  protected void notifyListenersSort( MMSortInfo inMMEvent )
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.collectionSorted( inMMEvent );
      }
    }
  }

  /**
   * Notify listeners that an entry was added to the sub collection
   *
   * @param inEntry The entry that was added
   */
  protected void notifyListenersPut( MontageEntry inEntry )
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.entryPut( inEntry );
      }
    }
  }

  /**
   * Notify listeners that a given entry has been changed
   *
   * @param inEntry The entry that was changed
   */
  protected void notifyListenersChanged( MontageEntry inEntry )
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.entryChanged( inEntry );
      }
    }
  }

  /**
   * Notify listeners that a given entry has been removed from the
   * sub collection
   *
   * @param inEntry The entry that has been removed
   */
  protected void notifyListenersRemove( MontageEntry inEntry )
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.entryRemoved( inEntry );
      }
    }
  }

  /**
   * Notify listeners that all Entries have been removed from this
   * collection
   */
  private void notifyListenersClear()
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.clearAllEntries();
      }
    }
  }

  /**
   * Notify listeners that this collection has completed a refresh
   */
  private void notifyListenersRefreshComplete()
  {
    if ( listeners != null )
    {
      for ( MMEntryChangedListener listener : listeners )
      {
        listener.refreshComplete( this );
      }
    }
  }

  /**
   * Set the fields to display at the top of the montage
   *
   * @param inFields boolean array of enabled fields to show
   */
  private void setFieldsEnabled( boolean[] inFields )
  {
    // A null array or one whose length differs from SYMBOL_FIELDS (8) is ignored, keeping the
    // previous selection and leaving symbolField unchanged.
    if ( inFields == null || inFields.length != fieldsToInsert.length )
    {
      return;
    }

    for ( int i = 0; i < inFields.length; ++i )
    {
      fieldsToInsert[ i ] = inFields[ i ];
    }

    symbolField = true;
  }

  /**
   * Called when a refresh has been completed
   */
  protected void refreshComplete()
  {
    notifyListenersRefreshComplete();

    // Restarts sorting after cleanup, clearing stopped first so scheduleTaskTime does not bail
    // out.
    if ( sortTask == null && subscriptionInfo.isUseSortThread() )
    {
      stopped = false;
      scheduleTaskTime( calculateSleepTime() );
    }
  }

  /**
   * Set the subscription filter information
   *
   * @param inSubscriptionInfo The filter information
   */
  public void setSubscriptionInfo( NDepthSubscription inSubscriptionInfo )
  {
    subscriptionInfo = inSubscriptionInfo;
    setFieldsEnabled( inSubscriptionInfo.getFieldsEnabled() );

    // The tables are cleared before refreshing, so entries that no longer match the new filter are
    // not left behind. Entry options and the sort interval are not re-read from the new
    // subscription.
    removeAllMMEntries();
    removeAllOEMontageEntries();

    mainCollection.refreshSubcollection( this );
    mainCollection.refreshOEEntries( this );
  }

  /**
   * Get the subscription filter information for this sub collection
   *
   * @return NDepthSubscription The subscription filter information
   */
  public NDepthSubscription getSubscriptionInfo()
  {
    return subscriptionInfo;
  }
}
