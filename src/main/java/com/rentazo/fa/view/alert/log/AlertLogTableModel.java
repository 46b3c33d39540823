/*
 * Backs a Swing table that shows a rolling alert log. Alert log events posted from any thread are
 * queued for a background thread, which turns them into cell items by walking the current column
 * list; each row is then inserted at the top of the shared AlertLogCollection on the event
 * dispatch thread. Rows with symbol data subscribe to portfolio symbol changes, fill in their
 * symbol columns as values arrive, then unsubscribe. Inserts trim the log to MAX_ENTRIES, and two
 * alternating timers drive the blink phase that rows read when picking a cell colour. cleanup must
 * be called to stop the thread and timers and release the rows.
 */
package com.rentazo.fa.view.alert.log;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.AlternateIDAD;
import com.rentazo.fa.data.ContrSizeAD;
import com.rentazo.fa.data.ContrUnitsAD;
import com.rentazo.fa.data.CountryCodeAD;
import com.rentazo.fa.data.ExchangeNumberAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.InstTypeAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolAttributeID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertServerFieldTranslationTable;
import com.rentazo.fa.data.alert.LogFieldsChangedListener;
import com.rentazo.fa.data.alert.log.AlertLogCollection;
import com.rentazo.fa.data.alert.log.AlertLogEntry;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.alert.AlertLogEvent;
import com.rentazo.fa.event.alert.AlertMessageActionEvent;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Rows and columns are read from AlertLogCollection.instance() on each call rather than held here,
 * so the model keeps only the worker thread, the flash timers and the table reference.
 */
public class AlertLogTableModel extends AbstractTableModel implements LogFieldsChangedListener
{
	/**
	 * Returned for any cell or column name that has no data.
	 */
	public static final String EMPTY_STRING = "";
	
	private boolean DEBUG = true;

	// max rows in table before we start cutting back
	private static int MAX_ENTRIES = 400;

	/**
	 * Row building happens on this thread, so callers of postLogEvent never wait on column walking
	 * or row creation.
	 */
	private PostAlertLogEventThread postThread = new PostAlertLogEventThread();

	private FlashLogManager flashLogManager = new FlashLogManager();

	/**
	 * Optional; when set, inserts keep its selection in place and every flash tick repaints it.
	 */
	private JTable table;

	public AlertLogTableModel()
	{
		super();

		// Both the worker thread and the flash timers start here, so each model must later be torn
		// down with cleanup.
		postThread.start();
		flashLogManager.startFlash();

		EventRegistry.addListener("ALERT_PREFS_CHANGED_EVENT", new EREventListener(this)
		{
			public void doEvent(EventObject event)
			{
				// Deferred to the event dispatch thread so the scheme reset runs alongside
				// painting rather than on the thread that posted the event.
				SwingUtilities.invokeLater(AlertLogTableModel.this::alertPreferencesChanged);
			}

		});
	}

	public void cleanup()
	{
		// Unregistering first stops a late preference reset from reaching disposed rows; rows are
		// disposed, dropping their symbol listeners, before the collection forgets them.
		EventRegistry.removeListener("ALERT_PREFS_CHANGED_EVENT", this);
		AlertLogCollection.instance().forEach(entry -> ((AlertLogRow) entry).dispose());
		AlertLogCollection.instance().clear();
		postThread.flushAndStop();
		flashLogManager.dispose();
	}
	@Override
	public boolean isCellEditable(int rowIndex,int columnIndex){
		// Only the Action column is editable; an out-of-range column has no field and so is never
		// editable.
		return isActionColumn(columnIndex);
	}
	public boolean isActionColumn(int columnIndex)
	{
		boolean isColumn = false;
		AlertField fid = getColumnField(columnIndex);
		if(fid != null)
		{
			// Columns are told apart by field name, ignoring case.
			isColumn = fid.getName().equalsIgnoreCase("Action");
		}
		
		return isColumn;
	}
	public boolean isTypeColumn(int columnIndex)
	{
		boolean isColumn = false;
		AlertField fid = getColumnField(columnIndex);
		if (fid != null)
		{
			isColumn = fid.getName().equalsIgnoreCase("Type");
		}

		return isColumn;
	}

	public int getRowCount()
	{
		return AlertLogCollection.instance().size();
	}

	/**
	 * Items that are not AlertLogRow are ignored. Passing fireEvent false leaves the notification
	 * to the caller. With rows 0 and 3 selected and an insert at 0, rows 1 and 4 are selected
	 * afterwards, since every selected index at or past the insert point moves down one.
	 */
	public void insertLogRow(int insertRow, Object item, boolean fireEvent)
	{
		if (item instanceof AlertLogRow)
		{
			int[] selectedRows = null;
			
			if(table != null)
			{
				selectedRows = table.getSelectedRows();
				table.clearSelection();
			}
			
			AlertLogRow rowData = (AlertLogRow)item;
			
			if (rowData.isColumnHeaders())
			{
			}
			
			AlertLogCollection.instance().add(insertRow, rowData);
			
			if (fireEvent)
			{
				fireTableRowsInserted(insertRow, insertRow);
			}
			
			// restore the previous selection, shifting rows at or below the inserted row down by one
			if (selectedRows != null)
			{
				for (int x = 0; x < selectedRows.length; x++)
				{
					int r = selectedRows[x];
					if (r >= insertRow)
					{
						r++;
					}
					table.addRowSelectionInterval(r, r);
				}
			}
			
			// Runs after every insert, so the log never stays above MAX_ENTRIES.
			checkMaxLogSize();
		}
	}
	
	/**
	 * IF there are more then MAX_ENTRIES rows in the table
	 * we will cut the table back to no more the MAX_ENTRIES
	 * first of all we will get rid of any ROWS that contain alerts that do not need to be
	 * acknowledged or that have been acknowaledged.  Which are ROWS that do not contain AlertScheme of Critical or 
	 * mustAcknowledge rows. If we fail to get the table down below MAX_ENTRY with just this algorithm
	 * we will get rid of the rows starting at the bottom until were reduces to MAX_ENTRY in size.
	 */
	private void checkMaxLogSize()
	{
		if (AlertLogCollection.instance().size() > MAX_ENTRIES)
		{
			// final target
			int removeCount = AlertLogCollection.instance().size() - MAX_ENTRIES;
			
			int middle = MAX_ENTRIES/2;
			// this looks at the rows from bottom up to the middle
			// here we will only delete rows that do not contain and Alert
			// or that contain an alert that has been acknowledged or that does not
			// require acknowledgment
			for(int row = (AlertLogCollection.instance().size() - 1);row > middle && removeCount > 0;row--)
			{	
				// returns true if row was removed
				if(removeLogRow(row,false))
				{
					removeCount--;
				}
			}
			
			// removing the removable rows in the lower half was not enough,
			// so step 2 is here, lets blow away the bottom of the list until we go to the target count.
			if(removeCount > 0)
			{
			
				// Forced removals take the bottom rows, which are the oldest because this class
				// inserts new rows at the top, whatever their acknowledgement state.
				for(int row = (AlertLogCollection.instance().size() - 1); row >= 0 && removeCount > 0;row--,removeCount--)
				{	
					removeLogRow(row,true);
				}
			}
		}
	}
	
	/**
	 * Walks bottom-up so removing a row does not shift the indexes still to visit. Without force,
	 * rows still awaiting acknowledgement stay and the result is false.
	 */
	public boolean removeAllLogRows(boolean forceRemove)
	{
		for (int x = AlertLogCollection.instance().size()-1; x >= 0; x --)
		{
			removeLogRow(x,forceRemove);
		}

		return  AlertLogCollection.instance().size() == 0;
		 
	}

	/**
	 * A row is kept, and false returned, only when not forced, its scheme demands acknowledgement
	 * or is CRITICAL, and the alert is not yet acknowledged. Rows with no alert, such as header
	 * rows, always go.
	 */
	public boolean removeLogRow(int row,boolean forceRemove)
	{
		boolean allowRemove = true;
		AlertLogRow logRow = (AlertLogRow)AlertLogCollection.instance().get(row);
		AlertBase alert = logRow.getAlertEvent();

		
		if (forceRemove == false && alert != null)
		{
			boolean mustAck = false;
			AlertScheme scheme = alert.getAlertScheme();
			if (scheme != null)
			{
				mustAck = scheme.isMustAcknowledegAlert() || AlertScheme.AlertLevel.CRITICAL.equals(scheme.getAlertLevel());
			}
			
			allowRemove = (mustAck == false || alert.isAcknowledeged());
		}

		if (allowRemove)
		{
			AlertLogCollection.instance().remove(row);
			logRow.dispose();
			fireTableRowsDeleted(row, row);
			
			if (alert != null)
			{
				// Announces the removal; handleAlertMessageActionEvent ignores events whose source
				// is this model, so the model does not act on its own notice.
				AlertMessageActionEvent event = new AlertMessageActionEvent(this, alert, AlertMessageActionEvent.Action.CLEARED_FROM_LOG);
				EventRegistry.postEvent("AlertMessageActionEvent", event);
			}

		}

		return allowRemove;
	}
	

	public int getColumnCount()
	{
		return getMaxColumnCount();
	}

	/**
	 * The widest row wins over the column list, so rows built under an older, longer column set
	 * still show all their cells.
	 */
	private int getMaxColumnCount()
	{
		int maxNum = 0;

		for (AlertLogEntry entry : AlertLogCollection.instance())
		{
			AlertLogRow row = (AlertLogRow)entry;
			List<AlertLogItem> fieldData = row.getFieldData();
			maxNum = Math.max(fieldData.size(), maxNum);
		}

		maxNum = Math.max(maxNum, AlertLogCollection.instance().getColumns().size());
		return maxNum;
	}

	public void alertPreferencesChanged()
	{
		for (AlertLogEntry entry : AlertLogCollection.instance())
		{
			AlertLogRow row = (AlertLogRow)entry;
			// Re-reads each row's scheme and restarts its flash from now; header rows only have
			// their flash stopped.
			row.resetAlertScheme();
		}
	}
	
	/**
	 * Get column name from List of columns.
	 * @return the column's field name, or an empty string if there is no such column
	 */
	@Override
	public String getColumnName(int column)
	{
		String columnName = EMPTY_STRING;

		if (column >= 0 && column < AlertLogCollection.instance().getColumns().size())
		{
			AlertField field = AlertLogCollection.instance().getColumns().get(column);
			if (field != null)
			{
				columnName = field.getName();
			}
		}

		return columnName;
	}

	public AlertField getColumnField(int column)
	{
		AlertField field = null;

		if (column >= 0 && column < AlertLogCollection.instance().getColumns().size())
		{
			field = AlertLogCollection.instance().getColumns().get(column);
		}

		return field;
	}
	
	public AlertLogRow getLogRowAt(int row)
	{
		try
		{
			return (AlertLogRow) AlertLogCollection.instance().get(row);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			
		}
		return null;
		
	}
	public AlertLogItem getLogItemAt(int row, int column)
	{
		try
		{
			AlertLogRow logRow = (AlertLogRow)AlertLogCollection.instance().get(row);
			List<AlertLogItem> rowData = logRow.getFieldData();
				
			// Rows built under a shorter column set have fewer items than the table has columns.
			if (column >= rowData.size())
			{
				return null;
			}
			return rowData.get(column);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			
		}
		return null;
	}

	public Object getValueAt(int row, int column)
	{
		try
		{
			AlertLogItem item = getLogItemAt(row, column);
			// Missing cells render as an empty string, never null.
			if (item == null)
			{
				return EMPTY_STRING;
			}
			else
			{
				return item.getValue();
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			
		}
		return EMPTY_STRING;
	}

	public JTable getTable()
	{
		return table;
	}

	public void setTable(JTable table)
	{
		this.table = table;
	}

	public void postLogEvent(AlertLogEvent event)
	{
		// Returns at once; once flushAndStop has been called the event is silently ignored.
		postThread.add(event);
	}

	/**
	 * Single consumer of a blocking queue; each event taken is turned into a row by postEvent
	 * until shutdown is set.
	 */
	private final class PostAlertLogEventThread extends Thread
	{
		private final BlockingQueue<AlertLogEvent> eventList = new LinkedBlockingQueue<AlertLogEvent>();
		private AtomicBoolean shutdown = new AtomicBoolean(false);

		public PostAlertLogEventThread()
		{
			super("PostAlertLogEventThread");
		}

		public void flushAndStop()
		{
			// The flag goes up first so add rejects new events; the marker and the interrupt then
			// wake a take() blocked on an empty queue. Events still queued are discarded, not
			// posted.
			shutdown.set(true);
			eventList.add(new DummyAlertLogEvent());

			interrupt();
		}

		public void add(AlertLogEvent event)
		{
			if (!shutdown.get())
			{
				eventList.add(event);
			}
		}

		public void run()
		{
			try
			{
				while (true)
				{
					// Checked both before and after take so nothing is posted once shutdown is
					// set, even if take hands back a real event.
					if (shutdown.get() == true)
					{
						break;
					}

					AlertLogEvent event = eventList.take();

					if (shutdown.get() == false && event != null)
					{
						if (!(event instanceof DummyAlertLogEvent))
						{
							postEvent(event);
						}
					}
				}
			}
			catch (InterruptedException e)
			{
			}
			catch (Exception e)
			{
				StringOut.printException(e);
			}

			// Drops whatever was left in the queue when the loop ends.
			eventList.clear();
		}

		/**
		 * Wake-up marker queued by flushAndStop; run recognises it by type and never posts it.
		 */
		private final class DummyAlertLogEvent extends AlertLogEvent
		{
			public DummyAlertLogEvent()
			{
				super(null, null, null);
			}
		}

		/**
		 * Builds one item per non-null column, keyed by the column's JEXL id and holding the
		 * event's custom-field value, or null when the event has none, so cell order follows the
		 * column order at this moment. Creating and inserting the row is handed to the event
		 * dispatch thread, where table model changes are expected.
		 */
		private void postEvent(AlertLogEvent event)
		{
			try
			{
				Hashtable<String, Object> customData = event.getCustomFields();

				// build row data list
				// [field] name, value
				final List<AlertLogItem> rowData = new ArrayList<>();

				// column data is created dynamically, so we'll walk the set of columns when doing this
				AlertLogCollection.instance().getColumns().forEach(fid -> {
					if (fid != null)
					{
						String jexId = fid.getJEXLId();
						Object object = customData.get(jexId);
						AlertLogItem logItem = new AlertLogItem(jexId, object);
						rowData.add(logItem);
					}
				});

				SwingUtilities.invokeLater(() -> {

					// Encapsulate the items in a row
					AlertLogRow logRow = new AlertLogRow(event.getAlertEvent(), rowData, event.getSymbolData());
					AlertLogTableModel.this.insertLogRow(0, logRow, true);
					// Flashing starts after the insert, so the flash time counts from when the row
					// enters the table.
					logRow.startFlash();
				});

			}
			catch (Exception ex)
			{
				StringOut.printException(ex);
			}
		}
	}

	/**
	 * A new list counts as a different set when the JEXL ids differ position by position, or when
	 * its length differs and rows exist. Then a header row carrying the current names goes on top
	 * before the columns are replaced, labelling the older rows below it. With columns A,B, rows
	 * present and new list A,C, a header row "A","B" is inserted and the columns become A,C. A
	 * null or empty list is only logged.
	 */
	public void logFieldsChange(List<AlertField> list)
	{
		if (list != null && list.size() > 0)
		{
			boolean isNewSet = false;

			if (list.size() == AlertLogCollection.instance().getColumns().size())
			{
				// see if they match
				List<AlertField> currentFields = AlertLogCollection.instance().getColumns();
				for (int i = 0; i < list.size(); i++)
				{
					AlertField currentField = currentFields.get(i);
					AlertField newField = list.get(i);

					if (!currentField.getJEXLId().equalsIgnoreCase(newField.getJEXLId()))
					{
						isNewSet = true;
						break;
					}
				}
			}
			else
			{
				// With no rows there is nothing to label, so a length change alone needs no header
				// row.
				if (getRowCount() > 0)
				{
					isNewSet = true;
				}
			}

			if (isNewSet && getRowCount() > 0)
			{
				List<AlertLogItem> rowData = new ArrayList<>();
				if (getColumnCount() > 0)
				{
					AlertLogItem logItem = null;
					for (int i = 0; i < getColumnCount(); i++)
					{
						logItem = new AlertLogItem(null, getColumnName(i));
						logItem.setHeader(true);

						rowData.add(logItem);
					}
				}
				// Built with the header constructor: no symbol data, so it never subscribes to
				// symbol updates and never flashes.
				AlertLogRow row = new AlertLogRow(null, rowData, true);
				insertLogRow(0, row, true);
			}

			AlertLogCollection.instance().setColumns(list);

			// Fired later on the event dispatch thread so the JTable rebuilds its columns from the
			// new list.
			SwingUtilities.invokeLater(
					() -> fireTableStructureChanged());
		}
		else
		{
			StringOut.println("[Log Table] New column name list is null");
		}
	}
	
	/**
	 * ACKNOWLEDGED repaints the matching row, whose getCellColor then stops its flash;
	 * CLEARED_FROM_LOG removes the row without posting another event. Only the first row with that
	 * unique ID is touched, and other actions are ignored.
	 */
	public void handleAlertMessageActionEvent(AlertMessageActionEvent event)
	{
		// if we get an event *we* posted, return
		if (event.getSource() == this)
		{
			return;
		}

		AlertMessageActionEvent.Action action = event.getAction();
		if (action == AlertMessageActionEvent.Action.ACKNOWLEDGED || action == AlertMessageActionEvent.Action.CLEARED_FROM_LOG)
		{
			String uniqueID = event.getUniqueID();
			if (uniqueID != null)
			{
				for (int index = 0; index < AlertLogCollection.instance().size(); index++)
				{
					AlertLogRow logRow = (AlertLogRow)AlertLogCollection.instance().get(index);
					AlertBase alert = logRow.getAlertEvent();

					if (alert != null && uniqueID.equals(alert.getUniqueID()))
					{
						if (action == AlertMessageActionEvent.Action.CLEARED_FROM_LOG)
						{
							AlertLogCollection.instance().remove(index);
							logRow.dispose();
				
							fireTableRowsDeleted(index, index);	
						}
						else
						{
							fireTableRowsUpdated(index, index);
						}
						
						break;
					}
				}
			}
		}
	}

	/**
	 * Shared blink phase for all rows: true shows the normal background, false the flash colour.
	 * Written by the timer callbacks and read while rows are painted.
	 */
	private boolean flashNormalColorNow = true;

	public boolean isFlashNormalColorNow()
	{
		return flashNormalColorNow;
	}

	/**
	 * Two one-shot timers restart each other: the normal colour lasts 500 ms, then the flash
	 * colour 390 ms, an 890 ms cycle, with each tick repainting the table.
	 */
	private class FlashLogManager implements ActionListener
	{
		private Timer flashNowTimer = new Timer(500, this);
		private Timer flashOffTimer = new Timer(390, this);

		public FlashLogManager()
		{
			flashNowTimer.setRepeats(false);
			flashNowTimer.setCoalesce(true);

			flashOffTimer.setRepeats(false);
			flashOffTimer.setCoalesce(true);
		}

		public void startFlash()
		{
			stopFlash();
			flashNowTimer.start();
		}

		public void dispose()
		{
			stopFlash();
		}

		public void stopFlash()
		{
			flashNowTimer.stop();
			flashOffTimer.stop();
			// Stopping leaves every row in its normal colour.
			flashNormalColorNow = true;
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();

			if (source == flashNowTimer)
			{
				flashNormalColorNow = false;
				flashOffTimer.start();
			}
			else if (source == flashOffTimer)
			{
				flashNormalColorNow = true;
				flashNowTimer.start();
			}

			// The whole table is repainted so every flashing row picks up the new phase.
			table.repaint();
		}
	}

	/**
	 * One log entry: its alert, its cell items and, for symbol rows, a map from JEXL id to value
	 * that symbol updates fill in. Flash timing and colours are kept per row, while the blink
	 * phase comes from the model.
	 */
	public final class AlertLogRow implements NSymbolChangedListener, AlertLogEntry
	{
		private AlertBase alertEvent = null;
		/**
		 * Snapshot of the columns at construction, so cells rebuilt later keep this order even
		 * after the columns change.
		 */
		private List<AlertField> fieldOrder = new ArrayList<>();
		private List<AlertLogItem> fieldData = null;
		/**
		 * Subscribed symbol fields still awaited; entries leave as their values arrive.
		 */
		private HashSet<FieldID> subFields = null;
		/**
		 * Translated ids with no FieldID; read straight from the symbol data once every subscribed
		 * field is in.
		 */
		private HashSet<Integer> nonSubFields = null;
		private boolean isColumnHeaders = false;
		private HashMap<String, Object> datas = new HashMap<>();

		private SymbolData symbolData = null;

		private boolean flashComplete = true;
		private long startTime = 0;
		/**
		 * 0 means not flashing, -1 flash until stopped, any positive value a flash length in
		 * milliseconds.
		 */
		private int msecFlash = 0;
		private Color flashColor = null;
		private Color origBgColor = null;

		public AlertLogRow(AlertBase alertEvent, List<AlertLogItem> fieldData, SymbolData symbolData)
		{
			this.alertEvent = alertEvent;
			this.fieldData = fieldData;
			this.isColumnHeaders = false;
			this.symbolData = symbolData;

			AlertLogCollection.instance().getColumns().forEach(alertField -> fieldOrder.add(alertField));
			// Seeds the map with the event's values so symbol updates only overwrite the symbol
			// columns.
			fieldData.forEach(logItem -> datas.put(logItem.getField(), logItem.getValue()));

			if (symbolData != null)
			{
				subFields = new HashSet<>();
				nonSubFields = new HashSet<>();
				// Only Symbol and FieldServer columns, matched ignoring case, are looked up; ids
				// that FieldIDList knows are subscribed, and the rest wait in nonSubFields.
				AlertLogCollection.instance().getColumns().forEach(alertField -> {
					if(alertField.getGroup().equalsIgnoreCase("Symbol") 
					   || alertField.getGroup().equalsIgnoreCase("FieldServer"))
					{
						Integer id = AlertServerFieldTranslationTable.getID(alertField.getJEXLId());
						if(id != null)
						{
							FieldID fieldId = FieldIDList.get(id);
							if(fieldId != null)
							{
								subFields.add(fieldId);
							}
							else
							{
								nonSubFields.add(id);
							}
						}
					}
				});
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolData.getSymbologyInfo(), subFields, this);
			}

		}
		
		public boolean isEmpty()
		{
			return datas.isEmpty();
		}

		/**
		 * Header-row constructor: no column snapshot and no symbol data, so dispose skips
		 * unsubscribing and the value map stays empty.
		 */
		public AlertLogRow(AlertBase alertEvent, List<AlertLogItem> fieldData, boolean columnHeaders)
		{
			this.alertEvent = alertEvent;
			this.fieldData = fieldData;
			this.isColumnHeaders = columnHeaders;
		}

		/**
		 * Fills in the symbol fields of this row as their data arrives; once all
		 * subscribed fields are in, rebuilds the row data and stops listening.
		 */
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			SymbolData symData = event.getSymbolData();
			// Loops over a copy because matched fields are removed from subFields inside the loop;
			// removing from the set being iterated would throw ConcurrentModificationException.
			HashSet<FieldID> subFieldsCopy = (HashSet<FieldID>)subFields.clone();
			subFieldsCopy.forEach(subField -> {		
				String alertFieldId = subField == null ? null : AlertServerFieldTranslationTable.getAlertServerFieldById(subField.getID());
				SymbolAttributeData sad = (alertFieldId == null) ? null : symData.getAttribute(subField.getID());
				SymbolAttributeID sadID = (sad == null) ? null : sad.getID();
				// Absent or untranslated attributes stay pending for a later update.
				if (sadID == null)
				{
					// Just keep on being
				}
				else if ((sad.getValue() != null) && sad.getHasValueReturned())
				{
					// we have up to date AD data 
					subFields.remove(subField);
					
					// time fields need to be checked separately
					if(subField.getType() == 5)
					{
						// A TimeAD holding a GregorianCalendar is formatted as a medium time; any
						// other attribute of this type is read as a Long count of seconds, e.g.
						// 3600 becomes 3,600,000 ms before formatting in the default time zone.
						if(sad instanceof TimeAD)
						{
							TimeAD timeAD = (TimeAD) sad;
							Object value = timeAD.getValue();
							if(value instanceof GregorianCalendar)
							{
								GregorianCalendar cal = (GregorianCalendar)value;
								String formattedDate = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM).format(cal.getTime());
								datas.put(alertFieldId, formattedDate);
							}
							else
							{
								if(DEBUG)
								{
									System.out.println("SAD was not a gregorian calendar");
								}
							}
						}
						else
						{
							Long value = (Long)sad.getValue();
							if(value != null)
							{
								// convert to milliseconds
								long milliseconds = value*1000;
								GregorianCalendar cal = new GregorianCalendar();
								cal.setTimeInMillis(milliseconds);
								String formattedDate = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM).format(cal.getTime());
								datas.put(alertFieldId, formattedDate);
								if(DEBUG)
								{
									System.out.println("SAD "+sadID.getAttributeID()+" "+sad.getFormattedString());
								}
							}
							else
							{
								if(DEBUG)
								{
									System.out.println("SAD value "+alertFieldId+" is null.");
								}
							}
						}
					}
					else
					{
						datas.put(alertFieldId, sad.getFormattedString());
					}
				}
				else if ((sad instanceof AlternateIDAD))
				{				
					subFields.remove(subField);
					datas.put(alertFieldId, symData.getRentazoSymbol());
				}
				else if (sad instanceof ExchangeNumberAD)
				{
					subFields.remove(subField);
					datas.put(alertFieldId, sad.getFormattedString());
				}
				else if ((sad instanceof InstTypeAD))
				{
					subFields.remove(subField);
					datas.put(alertFieldId, sad.getFormattedString());
				}
				else if ((sad instanceof TickIncrementAD))
				{				
					subFields.remove(subField);
				}
				else if ((sad instanceof CountryCodeAD))
				{				
					subFields.remove(subField);
				}
				else if ((sad instanceof ContrUnitsAD))
				{				
					subFields.remove(subField);
				}
				else if ((sad instanceof ContrSizeAD))
				{				
					subFields.remove(subField);
				}
				else
				{
					// Listed attribute ids are marked done without storing a value; any other id
					// stays pending.
					switch (sadID.getAttributeID()) 
					{
						case 101:
						case 109:
						case 110:
						case 274:
						case 276:
						case 277:
						case 1554:
						case 1804:
						{
							subFields.remove(subField);
						}
						break;
						default:
							break;
					}
				}
			}); 
			
			// if all the sub fields are completed then do the FieldServer ones
			if(subFields.isEmpty())
			{
				// Completion step: until it runs, fieldData still holds the event's original
				// items.
				if(!nonSubFields.isEmpty())
				{
					nonSubFields.forEach(fid -> {
						if(fid != null)
						{
							String alertFieldId = AlertServerFieldTranslationTable.getAlertServerFieldById(fid);
							SymbolAttributeData sad = symData.getAttribute(fid);
							if(sad != null)
							{
								datas.put(alertFieldId, sad.getFormattedString());
							}
						}
					});
				}
				
				fieldData = new ArrayList<AlertLogItem>();
				// Columns missing from the map get null values.
				fieldOrder.forEach(field -> fieldData.add(new AlertLogItem(field.getJEXLId(), datas.get(field.getJEXLId()))));
				
				// any time we get new data here, lets refresh the table
				SwingUtilities.invokeLater(() -> AlertLogTableModel.this.fireTableDataChanged());
				
				// Unsubscribes so later symbol changes no longer rebuild this row.
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
			}

		}

		public int getChangeTypeMask()
		{
			// -1 has every bit set.
			return -1;
		}

		/**
		 * Stops flashing, drops the symbol listener and clears the cell items; getFieldData
		 * returns null afterwards.
		 */
		public void dispose()
		{
			stopFlash();

			if (symbolData != null)
			{
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
			}

			alertEvent = null;
			if (fieldData != null)
			{
				fieldData.clear();
			}
			fieldData = null;
			flashColor = null;
			origBgColor = null;
		}

		public SymbolData getSymbolData()
		{
			return symbolData;
		}

		public AlertBase getAlertEvent()
		{
			return alertEvent;
		}

		public List<AlertLogItem> getFieldData()
		{
			return fieldData;
		}

		public boolean isColumnHeaders()
		{
			return isColumnHeaders;
		}

		/**
		 * Called on every paint. An acknowledged alert stops the flash for good. A timed flash
		 * ends 500 ms after its span, e.g. 3 seconds gives 3000 ms and ends once 3500 ms have
		 * passed; -1 lasts until stopped. Header rows never get a scheme applied, so this returns
		 * null for them.
		 */
		public Color getCellColor()
		{
			Color flashCellColor = null;

			if (alertEvent != null && alertEvent.isAcknowledeged())
			{
				stopFlash();
			}

			if (flashComplete || startTime == 0 || msecFlash == 0)
			{
				flashCellColor = origBgColor;
			}
			else
			{
				if (msecFlash > 0)
				{
					long timeNow = System.currentTimeMillis();
					long elapsedTime = timeNow - startTime;
					if (elapsedTime > msecFlash + 500)
					{
						flashComplete = true;
					}
				}

				if (flashComplete || isFlashNormalColorNow())
				{
					flashCellColor = origBgColor;
				}
				else
				{
					flashCellColor = flashColor;
				}
			}

			return flashCellColor;
		}

		private void setCellColor(AlertScheme alertScheme)
		{
			Color bg = alertScheme.getPopupMsgBgColor();
			origBgColor = bg;
			// If (100,150,200) falls in the middle range, the flash becomes (80,120,160).
			int luminence = ColoredButtonUtil.getLuminence2(bg);
			if (luminence < 40)
			{
				// dark bg, so use a lighter flash
				flashColor = blendColor(bg, Color.WHITE, 0.8, 0.2);
			}
			else if (luminence > 200)
			{
				// very light bg, so use a dark flash
				flashColor = blendColor(bg, Color.BLACK, 0.9, 0.1);
			}
			else
			{
				// middle range, use flash between dark and light
				flashColor = blendColor(bg, Color.BLACK, 0.8, 0.2);
			}

		}

		/**
		 * Refreshes the scheme from the alert, falls back to system defaults at level NONE, then
		 * restarts the flash from now.
		 */
		public void resetAlertScheme()
		{
			AlertScheme alertScheme = null;

			if (alertEvent != null)
			{
				alertEvent.refreshAlertScheme();
				alertScheme = alertEvent.getAlertScheme();
			}

			if (alertScheme == null)
			{
				// no scheme available, fall back to the system defaults
				alertScheme = new AlertScheme();
				alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
			}

			startFlash(alertScheme);
		}

		public void startFlash()
		{
			if (alertEvent != null)
			{
				startFlash(alertEvent.getAlertScheme());
			}
			else
			{
				startFlash(null);
			}
		}

		/**
		 * Always stops first, so a restart resets the start time. Header rows are left not
		 * flashing and with no colours.
		 */
		private void startFlash(AlertScheme alertScheme)
		{
			stopFlash();

			if (!isColumnHeaders)
			{
				if (alertScheme == null)
				{
					// just fill it in here
					alertScheme = new AlertScheme();
					alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
				}

				setCellColor(alertScheme);

				if (alertScheme.isFlashLogRow())
				{
					boolean untilTimerExpires = alertScheme.isFlashLogRowUntilTimerExpires();
					int seconds = alertScheme.getFlashLogRowSeconds();

					if (untilTimerExpires)
					{
						msecFlash = seconds * 1000;
					}
					else
					{
						msecFlash = -1;
					}

					startTime = System.currentTimeMillis();
					flashComplete = false;
				}
			}
		}

		public void stopFlash()
		{
			flashComplete = true;
			startTime = 0;
			msecFlash = 0;
		}

		/**
		 * Weights outside 0 to 1 fall back to 0.5. Channels are truncated and capped at 255
		 * because weights summing above 1 could overflow, e.g. 200 blended with white at 0.8/0.2
		 * gives 160 + 51 = 211.
		 */
		private Color blendColor(Color a, Color b, double percentA, double percentB)
		{
			double pA = 0.5;
			double pB = 0.5;
			if (percentA >= 0 && percentA <= 1.0)
			{
				pA = percentA;
			}
			if (percentB >= 0 && percentB <= 1.0)
			{
				pB = percentB;
			}

			int aRed = a.getRed();
			int aGreen = a.getGreen();
			int aBlue = a.getBlue();

			int bRed = b.getRed();
			int bGreen = b.getGreen();
			int bBlue = b.getBlue();

			int red = Math.min(255, (int)((pA * aRed) + (pB * bRed)));
			int green = Math.min(255, (int)((pA * aGreen) + (pB * bGreen)));
			int blue = Math.min(255, (int)((pA * aBlue) + (pB * bBlue)));

			return new Color(red, green, blue);
		}

		public String toString()
		{
			// Shows the JEXL id to value map, empty for header rows.
			return datas.toString();
		}
	}

}
