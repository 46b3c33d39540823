/*
 * Backs a Swing table of symbol rows, where each row's cells come from its subscribed SymbolData
 * attributes, keyed by the column FieldIDs. Symbols enter through setSymbols, setSymbolObjectAt
 * and similar calls and pass through SymbolSubscribeManager, sometimes after an exchange-list
 * request. Portfolio callbacks then attach SymbolData to the waiting rows and record dirty symbol
 * strings. A repeating Swing timer swaps out those dirty sets and fires row updates, while a
 * second timer refreshes time-dependent custom columns about once per second. Custom field values
 * are computed in batches on one background thread and reported back as ready symbols; the row
 * list and dirty sets use separate locks, and table events fire outside them.
 */
package com.rentazo.fa.view.oe.userspread.qw;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ForwardingSymbolData;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OELogViewItemWithMD;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.qw.cell.BreakHighLowUtil;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Implements TickCellUpdater so cell code can flag rows through setNeedsUpdate and setLastUpdate;
 * every column reports String as its class while getValueAt hands back raw attribute objects, and
 * no cell is editable.
 */
public class QWBasicTableModel extends AbstractTableModel implements TickCellUpdater
{
   /**
    * Lower and upper bounds in milliseconds passed to UserData.getSleepTime on each tick; the
    * redraw timer starts at MAX_SLEEP_TIME and then uses whatever delay that call returns.
    */
   private static final int MIN_SLEEP_TIME = 100;
   private static final int MAX_SLEEP_TIME = 1000;
   /**
    * Age in milliseconds after which a row flagged through setNeedsUpdate is redrawn even with no
    * new data: with lastUpdated 10000 and a tick at 15001, 5001 > 5000, so the row repaints.
    */
   private static final int DRAW_TIME = 5000;

   // columns
   private final List<FieldID> columnIDs = new CopyOnWriteArrayList<>();
   /**
    * Holds indices into columnIDs, not field IDs; setColumnFieldIDs and deleteColumn keep them in
    * step with the column list, and redrawTimeColumnTimer is restarted by them only while this
    * list is non-empty.
    */
   private final List<Integer> timeColumnIndexList = new ArrayList<>();               // List of Integer column indices, for columns that display ticking times (minutes, seconds...)

   /**
    * True when any column is a CustomFieldID; redrawTimerFired reads it to decide whether rows
    * being drawn should queue their SymbolData for background custom-field computation.
    */
   private final AtomicBoolean hasCustomFields = new AtomicBoolean(false);

   // grid
   private final QWBasic qwBasic;
   /**
    * Owns the row list and the dirty-symbol buffers; the outer model's row operations delegate
    * here.
    */
   private final QWModelData modelData = new QWModelData();
   /**
    * Turns symbol strings into portfolio subscriptions and receives the change callbacks that mark
    * rows dirty.
    */
   private final SymbolSubscribeManager subscribeManager = new SymbolSubscribeManager();

   // cell update timer
   private final Timer redrawTimer;
   /**
    * Second timer for columns whose custom values depend on time; it ticks every 100 ms but acts
    * only once per wall-clock second.
    */
   private final Timer redrawTimeColumnTimer;

   /**
    * Batches SymbolData whose custom fields need recomputing and runs each batch on its own single
    * worker thread.
    */
   private final CustomFieldUpdater customFieldUpdater = new CustomFieldUpdater();

   /**
    * Creates the table model with the given columns.
    *
    * @param inColumnIDs The columns to display
    * @param qwBasic The grid for this table
    */
   public QWBasicTableModel(final List<FieldID> inColumnIDs, final QWBasic qwBasic)
   {
      this.qwBasic = qwBasic;
      // Both timers are built before setColumnFieldIDs runs, since that method stops and may
      // restart redrawTimeColumnTimer.
      redrawTimer = new Timer(MAX_SLEEP_TIME, new RedrawRowsAction());
      // Coalescing merges queued ticks into one when the event thread falls behind, so a slow
      // repaint does not cause a burst of redraw passes.
      redrawTimer.setCoalesce(true);
      redrawTimer.setRepeats(true);

      // The listener remembers the last whole second it handled; of the roughly ten ticks in each
      // second, only the first whose currentTimeMillis()/1000 differs from lastSecond calls
      // redrawTimeColumnTimerFired.
      redrawTimeColumnTimer = new Timer(100, new ActionListener() {
         private long lastSecond = 0;
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            final long secondNow = System.currentTimeMillis() / 1000;
            if(secondNow != lastSecond) {
               lastSecond = secondNow;
               modelData.redrawTimeColumnTimerFired();
            }
         }
      });
      redrawTimeColumnTimer.setRepeats(true);
      redrawTimeColumnTimer.setCoalesce(true);

      // Builds the column list, time-column indices and subscribed field snapshot, then fires a
      // structure change; the redraw timer starts only after that.
      setColumnFieldIDs(inColumnIDs);
      redrawTimer.start();

      // Registers for settings events with this model as the listener's owner; dispose removes the
      // registration using the same event name and the same owner object.
      EventRegistry.addListener("SettingsEvent", new EREventListener(this)
      {
         @Override
         public void doEvent(final EventObject event)
         {
            if (event instanceof SettingsEvent)
            {
               final SettingsEvent settingsEvent = (SettingsEvent)event;
               // Only action code 7 is handled, and only when the old setting is named
               // dataFieldColoring; the full repaint goes through SwingUtilities.invokeLater so
               // fireTableDataChanged runs on the event dispatch thread whatever thread delivered
               // the event.
               if (settingsEvent.getAction() == 7)
               {
                  final SettingsData settingsData = settingsEvent.getOldSetting();
                  if (settingsData != null && "dataFieldColoring".equals(settingsData.getName()))
                  {
                     SwingUtilities.invokeLater(() -> fireTableDataChanged());
                  }
               }
            }
         }
      });
   }

   /**
    * The subscribe manager is marked disposed first, so late callbacks and exchange replies return
    * early; then timers and the worker stop, and last every row is removed and its listener
    * detached, which still happens because unSubscribeSymbol does not check the disposed flag.
    */
   public void dispose()
   {
      subscribeManager.cleanup();

      if (redrawTimer != null)
      {
         redrawTimer.stop();
      }

      if (redrawTimeColumnTimer != null)
      {
         redrawTimeColumnTimer.stop();
      }

      if(customFieldUpdater != null) {
         customFieldUpdater.dispose();
      }

      modelData.cleanup();

      EventRegistry.removeListener("SettingsEvent", this);
   }

   /**
    * Sets a flag only; the redraw timer repaints every row on its first tick that comes more than
    * 2000 ms after the previous full repaint.
    */
   public void forceRedrawAll()
   {
      modelData.setForceRedrawAll();
   }

   public void insertEmptyRowAt(int row)
   {
      modelData.insertEmptyRowAt(row);
   }

   /**
    * Swaps this row with the one below by moving row + 1 up.
    */
   private void moveRowDown(int row)
   {
      modelData.moveRowDown(row);
   }

   private void moveRowUp(int row)
   {
      modelData.moveRowUp(row);
   }

   /**
    * Removes every row, detaches their portfolio listeners, then repaints the whole table.
    */
   private void deleteAll()
   {
      modelData.deleteAll();
      fireTableDataChanged();
   }

   /**
    * Out-of-range rows are ignored; a deleted row's SymbolData listener is removed before the
    * delete event fires.
    */
   public void deleteRow(int row)
   {
      modelData.deleteRowAt(row);
   }

   /**
    * Tells the table model that it should redraw this row ASAP.
    *
    * @param row           The model row.
    * @param bNeedsUpdate  Tells the table model that this row should be
    *                      redrawn ASAP.
    */
   @Override
   public void setNeedsUpdate(int row, boolean bNeedsUpdate)
   {
      // Only sets the row's flag; the redraw timer later repaints the row once DRAW_TIME ms have
      // passed since its last recorded update.
      modelData.setNeedsUpdate(row, bNeedsUpdate);
   }

   @Override
   public void setLastUpdate(int row, long lastTime)
   {
      // Forwarded to QWDataRow.setLastUpdated, which keeps the largest time seen, so an older
      // timestamp never moves it back.
      modelData.setLastUpdate(row, lastTime);
   }


   /**
    * Returns null both for blank rows and for rows outside the list.
    */
   public String getSymbolAt(final int row)
   {
      final QWDataRow data = modelData.getRowData(row);
      if (data != null)
      {
         return data.getSymbol();
      }
      return null;
   }

   /**
    * Returns the string used to save this row, built lazily from its SymbolData; falls back to the
    * plain symbol when none can be built yet.
    */
   public String getSaveSymbolAt(final int row)
   {
      final QWDataRow data = modelData.getRowData(row);
      if (data != null)
      {
         return data.getSaveSymbol();
      }
      return null;
   }

   /**
    * Null until the portfolio attaches SymbolData to the row, and for blank or out-of-range rows.
    */
   public SymbolData getSymbolDataAt(final int row)
   {
      final QWDataRow data = modelData.getRowData(row);
      if (data != null)
      {
         return data.getSymbolData();
      }
      return null;
   }

   /**
    * One entry per row with null for blank rows, so saving and reloading keeps row positions.
    */
   public List<String> getSymbolSaveList()
   {
      return modelData.getSymbolSaveList();
   }


   /**
    * With includeBlankRows true the list has one entry per row; otherwise only rows with data.
    * Entries are the QWDataRow wrappers, not the inner SymbolData.
    */
   public List<SymbolData> getSymbolDataList(final boolean includeBlankRows)
   {
      return modelData.getSymbolDataList(includeBlankRows);
   }

   /**
    * Sets the current list of columns to be displayed.
    *
    * @param inColumnIDs
    */
   public void setColumnFieldIDs(List<FieldID> inColumnIDs)
   {
      // The time timer stays stopped from here until the rebuild ends and is restarted only if
      // some time column exists.
      redrawTimeColumnTimer.stop();
      columnIDs.clear();
      timeColumnIndexList.clear();
      hasCustomFields.set(false);

      // Null entries are skipped, so positions shift: for input [A, null, T] with T a
      // time-dependent custom field, T lands at index 1 and 1 is stored in timeColumnIndexList.
      for (final FieldID fieldID : inColumnIDs)
      {
         if (fieldID != null)
         {
            columnIDs.add(fieldID);
            if (isCustomField(fieldID))
            {
               hasCustomFields.set(true);
               if (isCustomTimeField(fieldID))
               {
                  // size() - 1 is the index of the field just appended.
                  timeColumnIndexList.add(columnIDs.size() - 1);
               }
            }
         }
      }

      if (timeColumnIndexList.size() > 0)
      {
         redrawTimeColumnTimer.start();
      }

      // The subscribe manager gets its field snapshot before existing rows are asked to subscribe
      // the new fields, and the structure change fires last so listeners see the final column
      // list.
      subscribeManager.setColumnIDs(columnIDs);
      modelData.addFieldsToSymbols(columnIDs);
      fireTableStructureChanged();
   }

   private boolean isCustomField(FieldID fieldID)
   {
      return fieldID instanceof CustomFieldID;
   }

   /**
    * A custom field counts as time-dependent when it is flagged time-dependent or as needing
    * periodic updates; any other FieldID gives false.
    */
   private boolean isCustomTimeField(FieldID fieldID)
   {
      boolean timeDependent = false;
      if (fieldID instanceof CustomFieldID)
      {
         timeDependent = ((CustomFieldID)fieldID).isTimeDependent() || ((CustomFieldID)fieldID).isNeedsPeriodicUpdates();
      }
      return timeDependent;
   }

   /**
    * Remove all columns.
    */
   private void deleteAllColumns()
   {
      // Clears columns without re-subscribing rows; the time timer stays stopped because no time
      // column is left.
      redrawTimeColumnTimer.stop();
      columnIDs.clear();
      timeColumnIndexList.clear();
      hasCustomFields.set(false);
      subscribeManager.setColumnIDs(columnIDs);
      fireTableStructureChanged();
   }

   /**
    * Removes a column from the TableData model.
    *
    * @param columnIndex
    */
   public void deleteColumn(int columnIndex)
   {
      // Invalid indices are ignored and no event fires.
      if (columnIndex < 0 || columnIndex >= columnIDs.size())
      {
         return;
      }
      redrawTimeColumnTimer.stop();
      final FieldID removedID = columnIDs.remove(columnIndex);
      if (isCustomTimeField(removedID))
      {
         // The cast selects List.remove(Object), removing the stored index value rather than the
         // element at that position.
         timeColumnIndexList.remove((Integer)columnIndex);
      }
      // Time columns after the removed one shift down: with time columns [1, 4], deleting column 2
      // leaves [1, 3], while deleting column 4 leaves [1].
      for (int i = 0; i < timeColumnIndexList.size(); i++)
      {
         if (timeColumnIndexList.get(i) > columnIndex)
         {
            timeColumnIndexList.set(i, timeColumnIndexList.get(i) - 1);
         }
      }
      // Recomputed from scratch because the removed column may have been the only custom one.
      hasCustomFields.set(false);
      for (final FieldID fieldID : columnIDs)
      {
         if (isCustomField(fieldID))
         {
            hasCustomFields.set(true);
            break;
         }
      }
      if (timeColumnIndexList.size() > 0)
      {
         redrawTimeColumnTimer.start();
      }
      // Only the field snapshot for later subscriptions changes; existing rows are not
      // re-subscribed here.
      subscribeManager.setColumnIDs(columnIDs);
      fireTableStructureChanged();
   }

   /**
    * Retrieves the current list of FieldID columns to be displayed.
    * The order of the column FieldIDs are associated with the visible columns.
    */
   public List<FieldID> getColumnFieldIDs()
   {
      // The read goes through InvokeLater.invokeAndWait, which waits for the block to store its
      // value; the result is the model's own column list object, not a copy.
      final QWReturnValueHolder valueHolder = new QWReturnValueHolder();
      new InvokeLater()
      {
         @Override
         public void run()
         {
            valueHolder.setReturnValue(columnIDs);
         }
      }.invokeAndWait(true);
      return (List<FieldID>)valueHolder.getReturnValue();
   }

   /**
    * Returns the field ID of the given column, or 0 if there is no such column.
    *
    * @param column
    * @return int the ID of the column's field
    */
   private int getColumnID(int column)
   {
      // 0 stands for a missing column, since getColumnFieldID returns null for any index outside
      // the list.
      int columnID = 0;
      final FieldID fid = getColumnFieldID(column);
      if (fid != null)
      {
         columnID = fid.getID();
      }
      return columnID;
   }

   /**
    * Gets the field shown in the given column, or null if there is no such column.
    *
    * @param column - the column to get information for
    */
   public FieldID getColumnFieldID(int column)
   {
      FieldID fID = null;
      if (column >= 0 && column < columnIDs.size())
      {
         fID = columnIDs.get(column);
      }
      return fID;
   }

   /**
    * Returns the index of the first column whose field ID is 3841, or -1 when there is none.
    */
   public int findSymbolColumn()
   {
      int symbolColumn = -1;
      for (int i = 0; i < columnIDs.size(); i++)
      {
         final FieldID fieldID = columnIDs.get(i);
         if (fieldID != null && fieldID.getID() == 3841)
         {
            symbolColumn = i;
            break;
         }
      }
      return symbolColumn;
   }

   /**
    * Re-subscribes to the symbols currently in the table.
    */
   public void resetSymbols()
   {
      // Rebuilds every row from its current symbol string, subscribing anew before dropping the
      // old SymbolData listeners.
      modelData.resetSymbols();
   }

   /**
    * Returns the number of rows in this model
    */
   @Override
   public int getRowCount()
   {
      return modelData.getRowCount();
   }

   /**
    * Return the number of columns in this model.
    */
   @Override
   public int getColumnCount()
   {
      int numOfColumns = 0;
      if (columnIDs != null)
      {
         numOfColumns = columnIDs.size();
      }
      return numOfColumns;
   }

   /**
    * Returns the name of the column at the specified index.  If there is no such column, returns an empty string.
    *
    * @param column A column index.
    */
   @Override
   public String getColumnName(int column)
   {
      String columnName = "";
      final FieldID field = getColumnFieldID(column);
      if (field != null)
      {
         columnName = field.getTitle();
      }
      return columnName;
   }

   /**
    * Returns the class associated with the given column, which is always String.
    *
    * @param column A column index.
    */
   @Override
   public Class<String> getColumnClass(int column)
   {
      return String.class;
   }

   /**
    * Returns the value at the given row and column.
    *
    * @param row    A row index.
    * @param column A column index.
    */
   @Override
   public Object getValueAt(int row, int column)
   {
      // Blank or out-of-range rows give null; otherwise the row maps the column's FieldID to a
      // value, which for some fields is the SymbolData itself.
      Object value = null;
      final QWDataRow data = modelData.getRowData(row);
      if (data != null)
      {
         value = data.getValue(getColumnFieldID(column));
      }
      return value;
   }

   /**
    * Nothing is editable, and setValueAt below ignores writes, so rows change only through the
    * symbol setters.
    */
   @Override
   public boolean isCellEditable(final int rowIndex, final int columnIndex)
   {
      return false;
   }

   @Override
   public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
   {
      // leave this as a no-op
   }

   /**
    * Sets the symbol at the specified row.
    *
    * @param symbol
    * @param rowIndex
    */
   public void setSymbolObjectAt(HasSymbol symbol, int rowIndex)
   {
      // Pads with blank rows, one insert event each: with 3 rows and rowIndex 5, rows 3, 4 and 5
      // are added before row 5 is filled.
      while (rowIndex >= getRowCount())
      {
         insertEmptyRowAt(getRowCount());
      }
      modelData.setSymbolAt(symbol, rowIndex);
   }

   /**
    * Set symbol object in @param rowIndex original row at that position is moved down
    *
    * @param symbol HasSymbol
    * @param rowIndex row
    */
   public void insertSymbolObjectAt(HasSymbol symbol, int rowIndex)
   {
      // Past the end this pads like setSymbolObjectAt; inside the list a blank row is inserted at
      // rowIndex, pushing the old row and all below it down one, and is then filled.
      if (rowIndex >= getRowCount())
      {
         while (rowIndex >= getRowCount())
         {
            insertEmptyRowAt(getRowCount());
         }
      }
      else
      {
         insertEmptyRowAt(rowIndex);
      }

      modelData.setSymbolAt(symbol, rowIndex);
   }

   /**
    * Adds a blank row at the end and fills it with the symbol.
    */
   public void appendSymbolObject(HasSymbol symbol)
   {
      modelData.appendSymbol(symbol);
   }

   /**
    * Replaces all rows with the given strings, one row per entry; null or blank entries become
    * empty rows.
    */
   public void setSymbols(final List<String> symbols)
   {
      modelData.setSymbols(symbols);
   }

   /**
    * Holds the value set inside the InvokeLater block so getColumnFieldIDs can return it after the
    * wait.
    */
   private class QWReturnValueHolder
   {
      Object returnValue;

      private Object getReturnValue()
      {
         return returnValue;
      }

      private void setReturnValue(Object returnValue)
      {
         this.returnValue = returnValue;
      }
   }

   /**
    * Runs on each redraw timer tick, on the event dispatch thread as with any Swing Timer.
    */
   private class RedrawRowsAction implements ActionListener
   {
      private int sleepTime = MAX_SLEEP_TIME;

      protected void checkSleepTime()
      {
         // The delay is read again on every tick, so a changed setting takes effect on the next
         // tick; the timer is touched and a line logged only when the value differs.
         int newSleepTime = UserData.getSleepTime(MAX_SLEEP_TIME, MIN_SLEEP_TIME);
         if (newSleepTime != sleepTime)
         {
            StringOut.println("QW Redraw Delay " + newSleepTime);
            redrawTimer.setDelay(newSleepTime);
            sleepTime = newSleepTime;
         }
      }

      @Override
      public void actionPerformed(ActionEvent event)
      {
         checkSleepTime();
         // While the grid is not showing the dirty sets are not swapped, so marks gather until it
         // shows again, and the custom-field worker gets no new work.
         final boolean tableVisible = qwBasic.isShowing();
         if (!tableVisible)
         {
            return;
         }

         modelData.redrawTimerFired();
      }
   }

   /**
    * One table row: the requested symbol string, the SymbolData attached once subscription
    * completes, and the flags the redraw timer reads, with the flags touched from callback threads
    * held in atomics. Through ForwardingSymbolData a row also counts as a SymbolData, so row lists
    * can be returned as SymbolData lists.
    */
   private static class QWDataRow implements ForwardingSymbolData
   {
      private HasSymbol rowObject;
      private String symbol;
      private String saveSymbol;
      private SymbolData symbolData;
      private AtomicBoolean drawRowNow = new AtomicBoolean(false);
      private AtomicBoolean needsUpdates = new AtomicBoolean(false);
      private long lastUpdated;
      /**
       * Set by redrawTimerFired when the row's symbol is in the new high/low snapshot, and zeroed
       * once the highlight time has passed.
       */
      private long newHighLowStart = 0;     // non-zero when the row has a brand new high or low (when the last new high/low came in)

      @Override
      public String toString()
      {
         if (symbolData != null)
         {
            return symbolData.toString();
         }
         return super.toString();
      }

      /**
       * Resets every field except rowObject, leaving the row blank; setSymbolAt calls this on the
       * row being replaced, after reading its old SymbolData.
       */
      private void clear()
      {
         symbol = null;
         saveSymbol = null;
         symbolData = null;
         drawRowNow.set(false);
         needsUpdates.set(false);
         lastUpdated = 0;
         newHighLowStart = 0;
      }

      @Override
      public SymbolData getSymbolData()
      {
         return symbolData;
      }

      /**
       * The row's symbol follows the new data's subscribed string, while null data leaves the
       * symbol as it was; the save string is dropped and rebuilt so it matches the current data.
       */
      private void setSymbolData(SymbolData sd)
      {
         symbolData = sd;
         if (sd != null)
         {
            symbol = sd.getSubscribedSymbolString();
         }
         saveSymbol = null;
         initSaveSymbol();
      }

      /**
       * Clears the row and attaches sd only when it is non-null.
       */
      private void reset(SymbolData sd)
      {
         clear();
         if (sd != null)
         {
            setSymbolData(sd);
         }
      }

      private String getSymbol()
      {
         return symbol;
      }

      /**
       * Setting a symbol also flags the row for drawing on the next redraw tick.
       */
      private void setSymbol(String symbol)
      {
         this.symbol = symbol;
         setDrawRowNow(true);
      }

      /**
       * Computes the save string on first use; with no SymbolData yet it stays null and the plain
       * symbol is returned, so a later call tries again.
       */
      private String getSaveSymbol()
      {
         if (saveSymbol == null)
         {
            initSaveSymbol();
            if (saveSymbol == null)
            {
               return symbol;
            }
         }
         return saveSymbol;
      }

      /**
       * Options with an error-free TSymInfo use its complete symbology; other error-free TSymInfo
       * build a fresh SymbologyInfo with one of two id types; failing that, a completed request
       * with a nonzero exchange gets that exchange appended; in every other case the subscribed
       * string is kept.
       */
      private void initSaveSymbol()
      {
         if (saveSymbol != null)
         {
            return;
         }

         String symbolSaveString = null;
         final SymbolData sd = symbolData;
         if (sd != null)
         {
            symbolSaveString = sd.getSubscribedSymbolString();
            final TSymInfo tsym = sd.getTSymInfo();
            if (sd.isOption())
            {
               // Only an error code of 0 lets TSymInfo be used here; a nonzero code leaves the
               // subscribed string in place.
               if (tsym != null && tsym.getErrorCode() == 0)
               {
                  final SymbologyInfo info = tsym.getCompleteSymbologyInfo();
                  if (info != null)
                  {
                     symbolSaveString = info.getSubscribedString();
                  }
               }
            }
            else if (tsym != null && tsym.getErrorCode() == 0)
            {
               final SymbologyInfo info = new SymbologyInfo();
               // The exchange code is added only in the second id type, and only when it is
               // nonzero.
               if (tsym.isBloombergSymbol())
               {
                  info.setIdType("BLT");
                  info.setSymbologySymbolString(tsym.getSymbol());
               }
               else
               {
                  info.setIdType("T");
                  info.setSymbologySymbolString(tsym.getSymbol());
                  if (tsym.getExchangeInt() != 0)
                  {
                     info.setExchangeCode(tsym.getExchangeInt());
                  }
               }
               info.updateSubscribedString();
               symbolSaveString = info.getSubscribedString();
            }
            else if (sd.isRequestComplete() && sd.getExchangeInt() != 0)
            {
               // Non bloomberg symbol, need to add the default exchange so we don't have to re-resolve the symbol next time
               final SymbologyInfo info = new SymbologyInfo(symbolSaveString);
               info.setExchangeCode(sd.getExchangeInt());
               info.updateSubscribedString();
               symbolSaveString = info.getSubscribedString();
            }
         }
         saveSymbol = symbolSaveString;
      }

      private boolean isDrawRowNow()
      {
         return drawRowNow.get();
      }

      private void setDrawRowNow(boolean drawRowNow)
      {
         this.drawRowNow.set(drawRowNow);
      }

      private boolean isNeedsUpdates()
      {
         return needsUpdates.get();
      }

      private void setNeedsUpdates(boolean needsUpdates)
      {
         this.needsUpdates.set(needsUpdates);
      }

      private long getLastUpdated()
      {
         return lastUpdated;
      }

      private void setLastUpdated(long lastTime)
      {
         // Keeps the latest time: setting 200 after 300 leaves 300.
         if (lastTime > lastUpdated)
         {
            lastUpdated = lastTime;
         }
      }

      /**
       * Rows failing both the resolved and the subscription check show only fields 3841 and 4156.
       * Resolved data gives the SymbolData itself for field 3920 and for message-info items 65104
       * to 65107, attribute 1800 for field 3923, and the attribute with the same ID otherwise.
       */
      private Object getValue(FieldID fieldId)
      {
         final int columnId = fieldId.getID();
         Object value = null;
         final SymbolData sd = getSymbolData();

         if (sd != null)
         {
            if (!sd.isSymbolResolved() && !sd.isSubscribedThroughBloomberg())
            {
               if (columnId == 3841)
               {
                  value = sd.getAttribute(columnId);
               }
               else if (columnId == 4156)
               {
                  value = sd.getAttribute(columnId);
               }
            }
            else if (3920 == columnId)
            {
               value = sd;
            }
            else if (3923 == columnId)
            {
               value = sd.getAttribute(1800);
            }
            else if (fieldId instanceof OELogViewItemWithMD)
            {
               final OELogViewItemWithMD item = (OELogViewItemWithMD)fieldId;
               int oeId = item.getMessageInfoID();
               if (oeId != 65106 && oeId != 65107)
               {
                  if (oeId != 65104 && oeId != 65105)
                  {
                     value = sd.getAttribute(columnId);
                  }
                  else
                  {
                     value = sd;
                  }
               }
               else
               {
                  value = sd;
               }
            }
            else
            {
               value = sd.getAttribute(columnId);
            }
         }

         // Field 3841 falls back to the row's own symbol string, so it shows before any SymbolData
         // arrives or when the attribute is null.
         if (value == null && columnId == 3841)
         {
            value = getSymbol();
         }

         return value;
      }
   }

   /**
    * dirtyLock guards the three pairs of sets and the force flag, and listLock guards the row
    * list. Each pair is double-buffered: writers add to the current set while the timer reads the
    * set it just swapped out.
    */
   private class QWModelData
   {
      private Object dirtyLock = new Object();
      private HashSet<String> dirtySymbols1 = new HashSet<>(100);
      private HashSet<String> dirtySymbols2 = new HashSet<>(100);
      private HashSet<String> dirtySymbols = dirtySymbols1;

      private HashSet<String> breakNewHighLow1 = new HashSet<>(50);
      private HashSet<String> breakNewHighLow2 = new HashSet<>(50);
      private HashSet<String> breakNewHighLow = breakNewHighLow1;

      private HashSet<String> customFieldReady1 = new HashSet<>();
      private HashSet<String> customFieldReady2 = new HashSet<>();
      private HashSet<String> customFieldReady = customFieldReady1;

      /**
       * Requested through forceRedrawAll and honoured at most once every 2000 ms, measured from
       * lastRedrawAllTime.
       */
      private boolean forceRedrawAll = false;
      private long lastRedrawAllTime = 0;

      private Object listLock = new Object();
      /**
       * Rows in model order; a null entry is a blank row.
       */
      private ArrayList<QWDataRow> list = new ArrayList<>();

      /**
       * Scratch lists reused by the two timers, one each, so each tick copies rows without
       * allocating a list; both timers fire on the event thread, so each list has a single user at
       * a time.
       */
      private ArrayList<QWDataRow> redrawTimeColumnRowCopyList = new ArrayList<>();
      private ArrayList<QWDataRow> redrawRowCopyList = new ArrayList<>();

      private int getRowCount()
      {
         return list.size();
      }

      private void cleanup()
      {
         deleteAll();
      }

      private void deleteAll()
      {
         // The list is copied and cleared under the lock, and listeners are removed only after the
         // lock is released.
         ArrayList<QWDataRow> oldList = null;
         synchronized (listLock)
         {
            oldList = new ArrayList<>(list);
            list.clear();
         }
         unSubscribeList(oldList);
      }

      private QWDataRow getRowData(int row)
      {
         QWDataRow data = null;
         synchronized (listLock)
         {
            if (row < 0 || row >= list.size())
            {
               return data;
            }
            data = list.get(row);
         }
         return data;
      }

      /**
       * Collects the inner SymbolData of every non-blank row and removes their listeners in one
       * call.
       */
      private void unSubscribeList(final List<QWDataRow> dataList)
      {
         if (dataList != null && dataList.size() > 0)
         {
            final List<SymbolData> sdList = new ArrayList<>(dataList.size());
            for (final QWDataRow data : dataList)
            {
               if (data != null)
               {
                  final SymbolData sd = data.getSymbolData();
                  if (sd != null)
                  {
                     sdList.add(sd);
                  }
               }
            }
            subscribeManager.unSubscribeSymbol(sdList);
         }
      }

      private void unSubscribe(QWDataRow data)
      {
         if (data != null)
         {
            final SymbolData sd = data.getSymbolData();
            if (sd != null)
            {
               subscribeManager.unSubscribeSymbol(sd);
            }
         }
      }

      private void setNeedsUpdate(int row, boolean bNeedsUpdate)
      {
         final QWDataRow data = getRowData(row);
         if (data != null)
         {
            data.setNeedsUpdates(bNeedsUpdate);
         }
      }

      private void setLastUpdate(int row, long lastTime)
      {
         final QWDataRow data = getRowData(row);
         if (data != null)
         {
            data.setLastUpdated(lastTime);
         }
      }

      /**
       * Recomputes each time-dependent custom column and fires a cell update for each row that has
       * that attribute; rows are copied under listLock and processed outside it, skipping rows
       * without SymbolData or without the attribute.
       */
      private void redrawTimeColumnTimerFired()
      {
         if (timeColumnIndexList.size() == 0)
         {
            return;
         }
         final List<QWDataRow> copy = redrawTimeColumnRowCopyList;
         copy.clear();
         synchronized (listLock)
         {
            copy.addAll(list);
         }
         // Each index is resolved again through getColumnFieldID, which gives null, and so a skip,
         // for a column no longer present.
         for (final Integer columnIndex : timeColumnIndexList)
         {
            final int column = columnIndex;
            final FieldID fieldID = getColumnFieldID(column);
            if (fieldID instanceof CustomFieldID)
            {
               for (int row = 0; row < copy.size(); row++)
               {
                  final QWDataRow data = copy.get(row);
                  if (data != null)
                  {
                     final SymbolData sd = data.getSymbolData();
                     if (sd != null)
                     {
                        final SymbolAttributeData attr = sd.getAttribute(fieldID.getID());
                        if (attr != null)
                        {
                           // recompute the time-dependent value before the cell is redrawn
                           attr.getValue();
                           fireTableCellUpdated(row, column);
                        }
                     }
                  }
               }
            }
         }
      }

      private void setForceRedrawAll()
      {
         synchronized (dirtyLock)
         {
            forceRedrawAll = true;
         }
      }

      private void redrawTimerFired()
      {
         HashSet<String> drawSymbols = null;
         HashSet<String> newHLSymbols = null;
         HashSet<String> customReady = null;

         final long now = System.currentTimeMillis();
         boolean redrawAll = false;

         synchronized (dirtyLock)
         {
            // Example: a force request at 10500 with the last full redraw at 9000 waits, as 1500
            // is not over 2000; the first tick after 11000 takes it and clears the flag.
            if (forceRedrawAll && now - lastRedrawAllTime > 2000)
            {
               redrawAll = true;
               forceRedrawAll = false;
               lastRedrawAllTime = now;
            }
            // The current sets become this tick's snapshot and writers are pointed at the other
            // sets, which are cleared; as those held last tick's snapshot, set 1 is read on one
            // tick and set 2 on the next.
            drawSymbols = dirtySymbols;
            newHLSymbols = breakNewHighLow;
            customReady = customFieldReady;

            if (dirtySymbols == dirtySymbols1)
            {
               dirtySymbols = dirtySymbols2;
            }
            else
            {
               dirtySymbols = dirtySymbols1;
            }
            dirtySymbols.clear();

            if (breakNewHighLow == breakNewHighLow1)
            {
               breakNewHighLow = breakNewHighLow2;
            }
            else
            {
               breakNewHighLow = breakNewHighLow1;
            }
            breakNewHighLow.clear();

            if (customFieldReady == customFieldReady1)
            {
               customFieldReady = customFieldReady2;
            }
            else
            {
               customFieldReady = customFieldReady1;
            }
            customFieldReady.clear();
         }
         final List<QWDataRow> copy = redrawRowCopyList;
         copy.clear();
         synchronized (listLock)
         {
            copy.addAll(list);
         }
         // The marking pass runs only when some snapshot is non-empty; otherwise rows keep the
         // draw flags set by subscription and symbol changes.
         if (drawSymbols.size() > 0 || newHLSymbols.size() > 0 || customReady.size() > 0)
         {
            // update draw now
            for (final QWDataRow data : copy)
            {
               if (data != null)
               {
                  final SymbolData sd = data.getSymbolData();
                  boolean drawNow = data.isDrawRowNow();
                  // A new high or low starts the highlight clock at now and forces a draw; rows
                  // match on their symbol string, which markSymbolDirty supplies in up to three
                  // forms.
                  if (newHLSymbols != null && newHLSymbols.contains(data.getSymbol()))
                  {
                     // setting breakHighLow highlight start
                     data.newHighLowStart = now;
                     drawNow = true;
                  }
                  if (!drawNow && drawSymbols.contains(data.getSymbol()))
                  {
                     drawNow = true;
                  }

                  // Only rows drawn for new data or a fresh high or low queue custom-field work.
                  if (drawNow)
                  {
                     //update custom fields right away for visable rows
                     if (sd != null && hasCustomFields.get() && customFieldUpdater != null)
                     {
                        customFieldUpdater.addSymbolData(sd);
                     }
                  }

                  // Rows whose custom values just finished are drawn, but this check comes after
                  // the queue step so they are not queued again; otherwise each finished batch
                  // would queue the next.
                  if (!drawNow && customReady.contains(data.getSymbol()))
                  {
                     drawNow = true;
                  }

                  // drawNow began as the row's own flag and can only turn true here, so this never
                  // clears a pending draw.
                  data.setDrawRowNow(drawNow);
               }
            }
         }

         final long newHighLowDuration = FieldColoringDefaults.getBreakHighLowColorDuration();     // highlight breakHighLow for a duration.
         int rowIndex = 0;
         // Index in copy equals the model row at copy time; a row repaints when flagged, when a
         // setNeedsUpdate row has gone DRAW_TIME ms without update, when its highlight has
         // expired, or on a forced full redraw.
         for (final QWDataRow data : copy)
         {
            final int row = rowIndex++;
            if (data == null)
            {
               continue;
            }
            final SymbolData sd = data.getSymbolData();
            boolean drawRow = data.isDrawRowNow();
            if (sd != null)
            {
               if (!drawRow)
               {
                  // draw afer needs update timer expired
                  if (data.isNeedsUpdates() && now - data.getLastUpdated() > DRAW_TIME)
                  {
                     data.setNeedsUpdates(false);
                     drawRow = true;
                  }
               }

               // The row is drawn once more after the highlight time so the cell can drop it: with
               // duration 3000 and start 10000, a tick at 13001 redraws and zeroes the start.
               if (data.newHighLowStart != 0)
               {
                  if (now > data.newHighLowStart + newHighLowDuration)
                  {
                     //highlight for number of seconds indicated in settings
                     drawRow = true;
                     data.newHighLowStart = 0;
                  }
               }
            }
            if (drawRow || redrawAll)
            {
               // The flag is cleared before the event, so a callback that sets it afterwards gets
               // its row drawn on the next tick.
               data.setDrawRowNow(false);
               fireTableRowsUpdated(row, row);
            }
         }
         // Called on every tick while the grid shows; the updater itself limits submissions to one
         // per 500 ms.
         if (customFieldUpdater != null)
         {
            customFieldUpdater.checkNeedsUpdate(now);
         }
      }

      /**
       * Called from the custom worker thread; the string added is the SymbolData's subscribed
       * string, which setSymbolData also copied into the row's symbol, so the next tick can match
       * the row.
       */
      private void markCustomFieldReady(final SymbolData sd)
      {
         synchronized (dirtyLock)
         {
            final String subscribedString1 = sd.getSubscribedSymbolString();
            if (subscribedString1 != null)
            {
               customFieldReady.add(subscribedString1);
            }
         }
      }

      /**
       * Adds each non-null string, and also to the high/low set when flagged; one symbol may
       * arrive as subscribed, original or data string, and a row matches on any of them.
       */
      private void markSymbolDirty(final String subscribedString1, final String subscribedString2, final String subscribedString3, final boolean isBreakNewHighLow)
      {
         synchronized (dirtyLock)
         {
            if (subscribedString1 != null)
            {
               dirtySymbols.add(subscribedString1);
               if (isBreakNewHighLow)
               {
                  breakNewHighLow.add(subscribedString1);
               }
            }

            if (subscribedString2 != null)
            {
               dirtySymbols.add(subscribedString2);
               if (isBreakNewHighLow)
               {
                  breakNewHighLow.add(subscribedString2);
               }
            }

            if (subscribedString3 != null)
            {
               dirtySymbols.add(subscribedString3);
               if (isBreakNewHighLow)
               {
                  breakNewHighLow.add(subscribedString3);
               }
            }
         }
      }

      /**
       * The rows themselves are added, so callers get QWDataRow wrappers; unSubscribeSymbol
       * unwraps them before removing listeners.
       */
      private List<SymbolData> getSymbolDataList(final boolean includeNullEntries)
      {
         List<SymbolData> sdList = null;
         synchronized (listLock)
         {
            sdList = new ArrayList<>(list.size());
            for (final QWDataRow data : list)
            {
               SymbolData sd = null;
               if (data != null)
               {
                  sd = data.getSymbolData();
               }
               if (sd != null)
               {
                  sdList.add(data);
               }
               else
               {
                  if (includeNullEntries)
                  {
                     sdList.add(null);
                  }
               }
            }
         }
         return sdList;
      }

      /**
       * Like getSymbolDataList(false), but also skips rows whose SymbolData has no subscribed
       * string.
       */
      @SuppressWarnings("unused")
      private List<SymbolData> getValidSymbolDataList()
      {
         List<SymbolData> sdList = null;
         synchronized (listLock)
         {
            sdList = new ArrayList<>(list.size());
            for (final QWDataRow data : list)
            {
               SymbolData sd = null;
               if (data != null)
               {
                  sd = data.getSymbolData();
                  if (sd != null && sd.getSubscribedSymbolString() == null)
                  {
                     sd = null;
                  }
               }
               if (sd != null)
               {
                  sdList.add(data);
               }
            }
         }
         return sdList;
      }

      /**
       * One symbol string per row, null for blank rows; resetSymbols() feeds this back in to
       * rebuild every row.
       */
      private List<String> getSymbolList()
      {
         ArrayList<String> symbolList = null;
         synchronized (listLock)
         {
            symbolList = new ArrayList<>(list.size());
            for (final QWDataRow data : list)
            {
               if (data != null)
               {
                  symbolList.add(data.getSymbol());
               }
               else
               {
                  symbolList.add(null);
               }
            }
         }
         return symbolList;
      }

      private List<String> getSymbolSaveList()
      {
         ArrayList<String> saveList = null;
         synchronized (listLock)
         {
            saveList = new ArrayList<>(list.size());
            for (final QWDataRow data : list)
            {
               if (data != null)
               {
                  saveList.add(data.getSaveSymbol());
               }
               else
               {
                  saveList.add(null);
               }
            }
         }
         return saveList;
      }

      /**
       * Rows that already have data get the new fields as attribute IDs plus a subscription for
       * them; blank rows and rows still waiting for data are skipped and take the fields from the
       * subscribe manager's snapshot when they subscribe.
       */
      private void addFieldsToSymbols(final List<FieldID> columnIDs)
      {
         final List<SymbolData> sdList = getSymbolDataList(false);
         if (sdList != null && sdList.size() > 0)
         {
            final List<ILFieldID> fieldList = QWBasic.toILFieldIDList(columnIDs);
            for (final SymbolData sd : sdList)
            {
               if (sd != null)
               {
                  sd.addNewAttributeIDs(fieldList);
                  sd.subscribeFIDs(fieldList);
               }
            }
         }
      }

      private void insertEmptyRowAt(int row)
      {
         boolean inserted = false;
         synchronized (listLock)
         {
            // row equal to size is allowed and appends; anything outside 0..size is ignored with
            // no event.
            if (row < 0 || row > list.size())
            {
               return;
            }
            list.add(row, null);
            inserted = true;
         }
         if (inserted)
         {
            fireTableRowsInserted(row, row);
         }
      }

      private void deleteRowAt(int row)
      {
         boolean fire = false;
         QWDataRow data = null;
         synchronized (listLock)
         {
            if (row < 0 || row >= list.size())
            {
               return;
            }
            data = list.remove(row);
            fire = true;
         }
         if (data != null)
         {
            unSubscribe(data);
         }
         if (fire)
         {
            fireTableRowsDeleted(row, row);
         }
      }

      /**
       * Moving a row down is moving the next row up: for row 2 the rows at 2 and 3 trade places.
       */
      private void moveRowDown(int row)
      {
         moveRowUp(row + 1);
      }

      private void moveRowUp(int row)
      {
         boolean moved = false;
         synchronized (listLock)
         {
            // Row 0 cannot move up and out-of-range rows are ignored. Example: row 3 goes to index
            // 2 and the old row 2 ends at 3, so rows 2 to 3 are reported updated.
            if (row <= 0 || row >= list.size())
            {
               return;
            }
            final QWDataRow data = list.remove(row);
            list.add(row - 1, data);
            moved = true;
         }
         if (moved)
         {
            fireTableRowsUpdated(row - 1, row);
         }
      }

      // set symbols Interface
      public void setSymbols(final List<String> symbols)
      {
         // exchanges are passed as part of the symbol string
         resetSymbols(symbols);
      }

      private void resetSymbols()
      {
         resetSymbols(getSymbolList());
      }

      /**
       * Trimmed non-empty strings become new rows and the rest blank rows; each new row is queued
       * for subscription, the table is repainted, and only then are the old rows' listeners
       * removed.
       */
      private void resetSymbols(List<String> inSymbols)
      {
         // save the old symbol data
         final List<SymbolData> oldSymbolDatas = getSymbolDataList(false);
         final List<PassThruParams> subscribeParams = new ArrayList<>();
         final int inCount = inSymbols.size();

         synchronized (listLock)
         {
            list.clear();
            while (list.size() < inCount)
            {
               list.add(null);
            }
            for (int row = 0; row < list.size(); row++)
            {
               String symbol = null;
               if (row < inCount)
               {
                  symbol = inSymbols.get(row);
               }
               if (symbol != null)
               {
                  symbol = symbol.trim();
               }
               if (symbol != null && symbol.length() > 0)
               {
                  final QWDataRow data = new QWDataRow();
                  data.setSymbol(symbol);
                  list.set(row, data);
                  final PassThruParams passThruParams = new PassThruParams(symbol, data);
                  subscribeParams.add(passThruParams);
               }
               else
               {
                  list.set(row, null);
               }
            }
         }
         if (subscribeParams != null && subscribeParams.size() > 0)
         {
            final PassThruParams last = subscribeParams.get(subscribeParams.size() - 1);
            // Marks the final request of the batch; the flag travels inside PassThruParams through
            // any exchange lookup.
            last.setLastInList(true);
            for (final PassThruParams params : subscribeParams)
            {
               subscribeManager.processSymbol(params);
            }
         }
         fireTableDataChanged();
         if (oldSymbolDatas != null && oldSymbolDatas.size() > 0)
         {
            subscribeManager.unSubscribeSymbol(oldSymbolDatas);
         }
      }

      private void appendSymbol(HasSymbol symbol)
      {
         // The row count is read before the insert, so it is the index of the appended blank row.
         final int row = modelData.getRowCount();
         insertEmptyRowAt(modelData.getRowCount());
         setSymbolAt(symbol, row);
      }

      /**
       * The old row object is cleared and a new object takes its place, so a late subscription
       * callback for the old object updates an object no longer in the list.
       */
      private void setSymbolAt(HasSymbol hasSymbol, int row)
      {
         if (row < 0)
         {
            return;
         }

         boolean rowChanged = false;
         SymbolData oldSymbolData = null;
         String prevSymbol = null;
         PassThruParams passThruParams = null;
         synchronized (listLock)
         {
            while (row >= list.size())
            {
               list.add(null);
            }
            QWDataRow data = null;
            // Assume a change, then drop it in two cases: the new symbol matches the old data's
            // display or subscribed string ignoring case, as xyz replacing XYZ, or an empty symbol
            // replaces an empty row.
            rowChanged = true;
            final QWDataRow prevData = list.get(row);
            if (prevData != null)
            {
               oldSymbolData = prevData.getSymbolData();
               prevSymbol = prevData.getSymbol();
               prevData.clear();
            }
            list.set(row, null);
            String symbol = hasSymbol.getSymbolSubscribeString();
            if (symbol != null)
            {
               symbol = symbol.trim();
            }
            if (symbol != null && symbol.length() > 0)
            {
               data = new QWDataRow();
               list.set(row, data);
               data.setSymbol(symbol);

               if (oldSymbolData != null)
               {
                  final String oldDisplaySymbol = oldSymbolData.getDisplaySymbolString(false);
                  final String oldSubscribeSymbol = oldSymbolData.getSubscribedSymbolString();
                  if (symbol.equalsIgnoreCase(oldDisplaySymbol) || symbol.equalsIgnoreCase(oldSubscribeSymbol))
                  {
                     rowChanged = false;
                  }
               }
               passThruParams = new PassThruParams(symbol, data);
            }
            else
            {
               list.set(row, null);
               if (prevSymbol == null || prevSymbol.length() == 0)
               {
                  rowChanged = false;
               }
            }
            // A new row is still flagged for drawing, so even when no update fires below, the
            // redraw timer repaints it.
            if (data != null)
            {
               data.setDrawRowNow(true);
            }
         }

         // preform notifications outside of synchronization (so that deadlocks aren't created)
         if (passThruParams != null)
         {
            subscribeManager.processSymbol(passThruParams);
         }

         if (rowChanged)
         {
            fireTableRowsUpdated(row, row);
         }

         // The old data's listener is removed last, after the new row has been passed on for
         // subscription.
         if (oldSymbolData != null)
         {
            subscribeManager.unSubscribeSymbol(oldSymbolData);
         }
      }
   }

   /**
    * processSymbol resolves a string and may ask the server for an exchange list, subscribeSymbol
    * registers the row and its waiting entry, and symbolChanged attaches data to rows and marks
    * symbols dirty.
    */
   private class SymbolSubscribeManager implements NSymbolChangedListener, SymbolExchangeReplyListener
   {
      private Object waitingLock = new Object();
      /**
       * Rows waiting for their first data event, keyed by original symbol string; a value is a
       * single QWDataRow, or an ArrayList once a second row waits on the same string.
       */
      private HashMap<String, Object> waitingMap = new HashMap<>();
      /**
       * Field snapshot given to each new subscription, replaced as a whole by setColumnIDs.
       */
      private Collection<FieldID> fieldIDs = null;
      /**
       * Set once by cleanup; processSymbol, subscribeSymbol, symbolChanged and updateItemNow
       * return at once after that, while the unSubscribeSymbol methods keep working.
       */
      private AtomicBoolean disposed = new AtomicBoolean(false);

      void processSymbol(final PassThruParams passThruParams)
      {
         if (disposed.get())
         {
            return;
         }
         final String inSymbol = passThruParams.symbolString;
         final SymbologyInfo symbologyInfo = new SymbologyInfo();

         // Update the symbol info
         final boolean doExchangeConflict = initSymbologyInfoAndCheckConflicts(inSymbol, symbologyInfo);
         final String updatedSymbol = symbologyInfo.getSubscribedString();

         // Without a conflict the row subscribes now; otherwise an exchange-list request is sent
         // and its reply listener later calls updateItem with the chosen symbol.
         if (!doExchangeConflict)
         {
            updateItemNow(updatedSymbol, passThruParams);
         }
         else
         {
            final int startDefaultExchange = 0;      // default to first exchange

            // Make Request.
            UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(updatedSymbol, new SymbolExchangeRequestListener(qwBasic, startDefaultExchange, symbologyInfo, passThruParams, this));
         }
      }

      void cleanup()
      {
         // compareAndSet makes a second cleanup do nothing.
         if (disposed.compareAndSet(false, true))
         {
            synchronized (waitingLock)
            {
               waitingMap.clear();
            }
         }
      }

      void setColumnIDs(List<FieldID> inColumnIDs)
      {
         // Copied into a new Vector so later edits to the column list do not change the fields
         // handed to subscriptions.
         final Vector fields = new Vector();
         if (inColumnIDs != null)
         {
            for (final FieldID fid : inColumnIDs)
            {
               fields.add(fid);
            }
         }
         fieldIDs = fields;
      }

      void subscribeSymbol(final String inSymbol, final QWDataRow data)
      {
         if (disposed.get())
         {
            return;
         }
         final SymbologyInfo info = new SymbologyInfo(inSymbol);
         final String origSymbol = info.getOriginalString();
         // The waiting entry is stored before the portfolio call, so a data event delivered during
         // or after addSymbolChangedListener finds the row. A second row with the same original
         // string turns the single entry into a list holding both.
         synchronized (waitingLock)
         {
            final Object obj = waitingMap.get(origSymbol);
            if (obj == null)
            {
               waitingMap.put(origSymbol, data);
            }
            else if (obj instanceof ArrayList)
            {
               final ArrayList<QWDataRow> list = (ArrayList<QWDataRow>)obj;
               waitingMap.put(origSymbol, list);
               list.add(data);
            }
            else if (obj instanceof QWDataRow)
            {
               final QWDataRow prevData = (QWDataRow)obj;
               final ArrayList<QWDataRow> list = new ArrayList<>();
               waitingMap.put(origSymbol, list);
               list.add(prevData);
               list.add(data);
            }
         }
         // The returned SymbolData is attached at once; the type 1 event later attaches the
         // event's data again and flags the waiting rows for drawing.
         data.setSymbolData(UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, fieldIDs, this));
      }

      void unSubscribeSymbol(final List<SymbolData> symbolDataList)
      {
         if (symbolDataList != null && symbolDataList.size() > 0)
         {
            for (final SymbolData sd : symbolDataList)
            {
               if (sd != null)
               {
                  SymbolData symbolData = sd;
                  // Rows from getSymbolDataList are wrappers, so the listener is removed for the
                  // inner SymbolData instead.
                  if (sd instanceof QWDataRow)
                  {
                     symbolData = ((QWDataRow)sd).getSymbolData();
                  }
                  if (symbolData != null)
                  {
                     UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
                  }
               }
            }
         }
      }

      void unSubscribeSymbol(final SymbolData sd)
      {
         if (sd != null)
         {
            SymbolData symbolData = sd;
            if (sd instanceof QWDataRow)
            {
               symbolData = ((QWDataRow)sd).getSymbolData();
            }
            if (symbolData != null)
            {
               UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
            }
         }
      }

      @Override
      public void symbolChanged(SymbologyInfo info, NSymbolChangedEvent event)
      {
         if (disposed.get())
         {
            return;
         }
         final SymbolData sd = event.getSymbolData();
         // Event type 1 hands the data to every row waiting on the original string and removes the
         // entry, so a later type 1 event for that string finds nothing to attach.
         if (event.isEventType(1))
         {
            Object obj = null;
            synchronized (waitingLock)
            {
               obj = waitingMap.remove(info.getOriginalString());
            }
            if (obj != null)
            {
               if (obj instanceof ArrayList)
               {
                  final ArrayList<QWDataRow> list = (ArrayList<QWDataRow>)obj;
                  for (final QWDataRow data : list)
                  {
                     data.setSymbolData(sd);
                     data.setDrawRowNow(true);
                  }
               }
               else if (obj instanceof QWDataRow)
               {
                  final QWDataRow data = (QWDataRow)obj;
                  data.setSymbolData(sd);
                  data.setDrawRowNow(true);
               }
            }
         }

         boolean isBreakNewHighLow = false;

         // Types 32 and 64 are passed to BreakHighLowUtil and flag the symbol for the high/low
         // highlight; one event may carry both.
         if (event.isEventType(32))
         {
            isBreakNewHighLow = true;
            BreakHighLowUtil.addNewHigh(sd);      // listen to breakLowHigh updates
         }
         if (event.isEventType(64))
         {
            isBreakNewHighLow = true;
            BreakHighLowUtil.addNewLow(sd);      // listen to breakLowHigh updates
         }

         // Every delivered event marks the symbol dirty under three strings, so a row matches
         // whichever form its symbol has.
         modelData.markSymbolDirty(info.getSubscribedString(), info.getOriginalString(), sd.getSubscribedSymbolString(), isBreakNewHighLow);
      }

      /**
       * @return Integer mask of SymbolChangedEvent types (TICK,BBO,DEPTH, ...)
       */
      @Override
      public int getChangeTypeMask()
      {
         // All bits set, so every change type is delivered.
         return ~0;
      }

      /**
       * @param updatedSymbol  Change from resolving the actual symbol asynch. Could be null
       *                        to have it look up the symbol.
       * @param passThruParams Info from the original request.
       *
       * @return always false
       */
      @Override
      public boolean updateItem(String updatedSymbol, Object passThruParams)
      {
         return updateItemNow(updatedSymbol, passThruParams);
      }

      /**
       * Prefers the resolved symbol when one is given and falls back to the requested string,
       * subscribes the row and flags it for drawing; it always returns false.
       */
      private boolean updateItemNow(String updatedSymbol, Object passThruParams)
      {
         if (disposed.get())
         {
            return false;
         }
         final String symbolString = ((PassThruParams)passThruParams).symbolString;
         final QWDataRow rowData = ((PassThruParams)passThruParams).rowData;
         final boolean lastInList = ((PassThruParams)passThruParams).isLastInList;
         String symbol = symbolString;
         if (updatedSymbol != null)
         {
            symbol = updatedSymbol;
         }
         subscribeSymbol(symbol, rowData);
         rowData.setDrawRowNow(true);
         return false;
      }

      /**
       * Initialize info with symbol and exchange
       *
       * @return true if look up exchanges, multiple exchanges
       */
      private boolean initSymbologyInfoAndCheckConflicts(final String inSymbol, final SymbologyInfo symbologyInfo)
      {
         // Get the subscribe string for the symbol from the portfolio.
         final String newSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);

         // The portfolio's subscribe string replaces the input before any check, so every later
         // test works on it.
         symbologyInfo.setSymbologyString(newSymbol);
         symbologyInfo.updateSubscribedString();

         // Each early false means no exchange lookup: names starting with #, options, symbols
         // already carrying an exchange, the dontCheckMultipleExchanges system property set to
         // true, or the conflict feature turned off in settings collection 0.
         if (symbologyInfo.getSymbologySymbolString().startsWith("#"))
         {
            // bogus name ignore
            return false;
         }
         if (symbologyInfo.isOption())
         {
            return false;
         }

         final String exchangeStr = symbologyInfo.getExchangeCode();
         if (exchangeStr != null && exchangeStr.length() > 0)
         {
            return false;
         }

         final boolean testing = Boolean.getBoolean("dontCheckMultipleExchanges");
         if (testing)
         {
            return false;
         }

         boolean symbolConflictEnabled = false;

         final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
         SettingsData settingsData = null;
         if (null != settingsCollection)
         {
            settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
            if (null != settingsData)
            {
               symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
            }
         }

         if (!symbolConflictEnabled)
         {
            return false;
         }

         settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
         if (null != settingsData)
         {
            final int symbolCount = settingsData.getInt("SymbolCount", 0);
            final String inSymbolDisplayString = symbologyInfo.getDisplayString();
            // Scans entries Symbol_0 to Symbol_(SymbolCount-1): for entry XYZ,EX and display
            // string XYZ, EX is added to the symbol and no lookup is needed; with no match the
            // method returns true and the caller asks for the exchange list.
            for (int i = 0; i < symbolCount; i++)
            {
               // each entry is stored as "symbol,exchange"
               final String symbolExchStr = settingsData.get("Symbol_" + i, "");
               final int commaIndex = symbolExchStr.indexOf(',');
               final String symbolStr = symbolExchStr.substring(0, commaIndex);
               if (inSymbolDisplayString.equals(symbolStr))
               {
                  final String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                  final String symbolWithExchange = SymbologyInfo.addExchangeToPipedSymbolString(newSymbol, defaultExchangeStr);
                  symbologyInfo.setSymbologyString(symbolWithExchange);
                  symbologyInfo.updateSubscribedString();
                  return false;
               }
            }
         }

         // Ask for list of exchanges
         return true;
      }
   }

   /**
    * Carries the requested string and target row through processSymbol and any exchange request,
    * so the reply subscribes the right row.
    */
   private static final class PassThruParams
   {
      private final String symbolString;
      private final QWDataRow rowData;
      private boolean isLastInList;

      PassThruParams(String symbolString, QWDataRow rowData)
      {
         this.symbolString = symbolString;
         this.rowData = rowData;
      }

      private void setLastInList(boolean isLastInList)
      {
         this.isLastInList = isLastInList;
      }
   }

   /**
    * The redraw tick adds SymbolData to the current task under taskLock; at most every 500 ms
    * checkNeedsUpdate swaps in an empty task and submits the full one to a single worker thread,
    * so batches run one after another.
    */
   private class CustomFieldUpdater
   {
      /**
       * Read and written only by checkNeedsUpdate, which runs from the redraw timer.
       */
      private long lastUpdateTime = 0;
      private Object taskLock = new Object();
      private CustomFieldUpdaterTask task = new CustomFieldUpdaterTask();
      private final ExecutorService customFieldUpdaterExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(CustomFieldUpdater.class.getSimpleName() + "Task"));
      private AtomicBoolean disposed = new AtomicBoolean(false);

      private void dispose()
      {
         // Pending work is dropped and the executor shut down; a task already running checks the
         // flag only when it starts.
         if (disposed.compareAndSet(false, true))
         {
            synchronized (taskLock)
            {
               task.clear();
            }
            if (customFieldUpdaterExecutor != null)
            {
               customFieldUpdaterExecutor.shutdown();
            }
         }
      }

      private void addSymbolData(SymbolData sd)
      {
         if (disposed.get())
         {
            return;
         }
         synchronized (taskLock)
         {
            task.addSymbolData(sd);
         }
      }

      private void checkNeedsUpdate(long now)
      {
         if (disposed.get())
         {
            return;
         }
         // A tick at 1400 after a submission at 1000 does nothing, since 400 is not over 500; the
         // queued SymbolData stay in the task for a later tick.
         if (now - lastUpdateTime > 500)
         {
            lastUpdateTime = now;
            CustomFieldUpdaterTask updaterTask = null;
            synchronized (taskLock)
            {
               if (task.size() > 0)
               {
                  updaterTask = task;
                  task = new CustomFieldUpdaterTask();
               }
            }
            if (updaterTask != null)
            {
               try
               {
                  // A failed submission is logged and that batch is dropped.
                  customFieldUpdaterExecutor.submit(updaterTask);
               }
               catch (Exception e)
               {
                  StringOut.printException(e);
               }
            }
         }
      }

      /**
       * Identity map used as a set: adding the same SymbolData object twice keeps one entry, while
       * distinct but equal objects are kept apart.
       */
      private class CustomFieldUpdaterTask extends IdentityHashMap<SymbolData, Object> implements Runnable
      {
         private void addSymbolData(SymbolData sd)
         {
            put(sd, null);
         }

         @Override
         public void run()
         {
            try
            {
               if (disposed.get())
               {
                  return;
               }
               // Computes every CustomAD value of each queued SymbolData on this worker thread,
               // then reports the symbol as ready so the next redraw tick repaints its row.
               for (final SymbolData sd : keySet())
               {
                  final List<SymbolAttributeData> list = sd.getAttributes();

                  for (final SymbolAttributeData attr : list)
                  {
                     if (attr instanceof CustomAD)
                     {
                        // compute the custom value off the event thread
                        attr.getValue();
                     }
                  }
                  if (modelData != null)
                  {
                     modelData.markCustomFieldReady(sd);
                  }
               }
               // Emptied after the run; checkNeedsUpdate has already swapped in a fresh task, so
               // this one is not used again.
               clear();
            }
            catch (Exception e)
            {
               // An exception ends the batch: it is logged, and the symbols not yet reached are
               // neither computed nor marked ready.
               StringOut.printException(e);
            }
         }
      }
   }

}
