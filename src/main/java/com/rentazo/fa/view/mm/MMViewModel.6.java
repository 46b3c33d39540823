package com.rentazo.fa.view.mm;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.util.StringOut;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMViewModel extends AbstractTableModel { 
	

    /** automatically suppress MM on startup according to saved view option - when primary market is open. */
    class StartOfMarketAutoSuppressMMTimerTask extends TimerTask {        
        public StartOfMarketAutoSuppressMMTimerTask() {
        }

        /**
         * Applies auto-suppress only once both the market and the primary market are open. Until
         * then it reschedules itself every 5000 ms. A disposed model stops the retry chain.
         */
        public void run() {
        	if (disposed.get()) {
        		return;
        	}
			try {
				long currentTime=System.currentTimeMillis();
				// Only the first run is logged, so the 5-second retry loop does not flood the
				// output.
				if (!startOfMarketAutoSuppressMMTimerTaskLogged){
    				startOfMarketAutoSuppressMMTimerTaskLogged = true;
    				StringOut.println("StartOfMarketAutoSuppressMMTimerTask.run() "+currentTime);
				}
				if(symbolData.isMarketOpen() && symbolData.isPrimaryMarketOpen()){
				    checkForSuppressMMAndNYOB();
				}else{
				    synchronized(timerLock){
				        // Cancelling the previous retry under timerLock keeps at most one pending
				        // start-of-market retry, even if several runs overlap.
				        if (retryStartOfMarketAutoSuppressMMTimerTask != null){
        		            retryStartOfMarketAutoSuppressMMTimerTask.cancel();
        		            retryStartOfMarketAutoSuppressMMTimerTask = null;                        
				        }
                		retryStartOfMarketAutoSuppressMMTimerTask = new StartOfMarketAutoSuppressMMTimerTask();
		            	autoSuppressTimer.schedule(retryStartOfMarketAutoSuppressMMTimerTask, 5000L);
				        
				    }
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			catch (Error e) {
				// Catching Error as well as Exception keeps the shared Timer thread alive. A task
				// that throws ends java.util.Timer's thread, and every later schedule call on it
				// then fails.
				e.printStackTrace();
			}
       }
    }
    /** automatically suppress MM before end of market according to saved view option - once market is closed. */
    class EndOfMarketAutoSuppressMMTimerTask extends TimerTask {        
        public EndOfMarketAutoSuppressMMTimerTask() {
        }

        /**
         * This is the reverse of the start task. While the market is still open it retries every
         * 60000 ms, and it applies suppression on the first run that finds the market closed.
         */
        public void run() {
        	if (disposed.get()) {
        		return;
        	}
			try {
				long currentTime=System.currentTimeMillis();
				StringOut.println("EndOfMarketAutoSuppressMMTimerTask.run() "+currentTime);
				if(symbolData.isMarketOpen()){
				    synchronized(timerLock){
				        if (retryEndOfMarketAutoSuppressMMTimerTask != null){
		    				retryEndOfMarketAutoSuppressMMTimerTask.cancel();
		    				retryEndOfMarketAutoSuppressMMTimerTask = null;
				        }
		        		retryEndOfMarketAutoSuppressMMTimerTask = new EndOfMarketAutoSuppressMMTimerTask();
		            	autoSuppressTimer.schedule(retryEndOfMarketAutoSuppressMMTimerTask, 60000L);
				    }
				}else{
				    checkForSuppressMMAndNYOB();
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			catch (Error e) {
				e.printStackTrace();
			}
        }
    }

	/** Maps a column number from an older saved layout to the current column ID, or -1 if unknown. */
	public int map65ToNewColumnID(int oldColumnID) {
		int newColumnID = -1;
		switch(oldColumnID) {
			case 0:
				newColumnID = 1000;
				break;
			case 1:
				newColumnID = 1010;
				break;
			case 2:
				newColumnID = 1020;
				break;
			case 3:
				newColumnID = 1030;
				break;
			case 4:
				newColumnID = 1040;
				break;
			case 5:
				newColumnID = 1060;
				break;
			case 6:
				newColumnID = 1070;
				break;
			case 7:
				newColumnID = 1110;
				break;
			case 8:
				newColumnID = 1120;
				break;
			case 9:
				newColumnID = 1130;
				break;
			case 10:
				newColumnID = 1140;
				break;
			case 12:
				newColumnID = 2500;
				break;
			case 14:
				newColumnID = 3000;
				break;
			case 15:
				newColumnID = 3010;
				break;
			case 16:
				newColumnID = 3020;
				break;
			case 17:
				newColumnID = 3030;
				break;
			case 18:
				newColumnID = 3040;
				break;
			case 19:
				newColumnID = 1050;
				break;
			case 20:
				newColumnID = 3050;
				break;
			case 21:
				newColumnID = 3060;
				break;
			case 22:
				newColumnID = 3070;
				break;
			case 23:
				newColumnID = 3110;
				break;
			case 24:
				newColumnID = 3120;
				break;
			case 25:
				newColumnID = 3130;
				break;
			case 26:
				newColumnID = 3140;
				break;
			default :
				newColumnID = -1;
				break;
		}
		return newColumnID;
	}

	/**
	 * Reapplies widths captured by saveColumnWidths, indexed by overall column number. Does
	 * nothing if no widths have been saved yet.
	 */
	public void applyColumnWidths() {
		if (columnWidths != null){
			for (int i = 0; i < columnWidths.length; i++){
				JTable tableAt = view.getTableAtColumn(i);
				int tableColumnIndex = view.convertToTableSpecificColumn(i);
				TableColumn tableColumn = tableAt.getColumnModel().getColumn(tableColumnIndex);
				tableColumn.setPreferredWidth(columnWidths[i]);
			}
		}
	}

	public void saveLayout(String name, SettingsData layout) {
		viewOptions.saveLayout(name, layout);
		// The Field_Version key tells a later load how "Col" values are addressed. Older layouts
		// store plain column numbers, which map65ToNewColumnID converts.
		layout.put(name+"Field_Version", "3");// if we change the way fields are addressed we need to change this number and then remap any previously saved fields
		int numberOfColumns = getColumnCount();
		layout.put(name+"NumCol", Integer.toString(numberOfColumns));
		for (int i = 0; i < numberOfColumns; i++)
		{
			JTable tableAt = view.getTableAtColumn(i);
			int tableColumnIndex = view.convertToTableSpecificColumn(i);
			// The stored value is the model's column ID, not the model index, and it is written in
			// view order. A user's column reordering therefore survives a reload. Example: name
			// "MM" with a first visible column of ID 1020 stores "MMCol0" = "1020".
			int columnIndex = tableAt.convertColumnIndexToModel(tableColumnIndex);
			int columnID = getColumnID(columnIndex);
			layout.put(name+"Col"+i, Integer.toString(columnID));
			TableColumn tc = tableAt.getColumnModel().getColumn(tableColumnIndex);
			int columnWidth = tc.getWidth();
			layout.put(name+"ColWidth"+i, Integer.toString(columnWidth));
			FieldFormattingHints hints = view.getFormattingHintsForColumnID(columnID);
			if (hints != null)
			{
				hints.saveLayout(name+"ColFormat"+i, layout);
			}
		}
	}

	public void saveColumnWidths() {
		int numberOfColumns = getColumnCount();
		columnWidths = new int[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++)
		{
			JTable tableAt = view.getTableAtColumn(i);
			int tableColumnIndex = view.convertToTableSpecificColumn(i);
			// A column that the table at this position does not have gets a default width of 75.
			if(tableColumnIndex < tableAt.getColumnCount()){
				TableColumn tc = tableAt.getColumnModel().getColumn(tableColumnIndex);
				// The larger of actual and preferred width is kept. Width 60 with preferred 80
				// saves 80.
				columnWidths[i] = Math.max(tc.getWidth(), tc.getPreferredWidth());
			}else{
				columnWidths[i] = 75;
			}
		}
	}

	/**
	 * Reapplying the current options lets setViewOptions perform the suppression. If the option is
	 * off, the view is left unchanged.
	 */
	protected void checkForSuppressMMAndNYOB() {
		MMViewOptions currentViewOptions = getViewOptions();
		boolean suppressMM = currentViewOptions.getAutoSuppressMMAndNYOB(); 
		if(suppressMM){
			// apply changes to view 
			setViewOptions(currentViewOptions);
		}
	}

	private SymbolData symbolData;
	private MMView view;
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewOptions viewOptions = new MMViewOptions();
    /**
     * Guards both retry task fields, which start and end tasks replace from the timer thread.
     */
    private Object timerLock = new Object();
    private StartOfMarketAutoSuppressMMTimerTask retryStartOfMarketAutoSuppressMMTimerTask = null;
    private EndOfMarketAutoSuppressMMTimerTask retryEndOfMarketAutoSuppressMMTimerTask = null;
    private boolean startOfMarketAutoSuppressMMTimerTaskLogged = false;
    private Timer autoSuppressTimer=new Timer("MMViewModel auto suppress timer");

	/**
	 * bidSync and askSync guard replacement of the bid and ask sort arrays respectively.
	 */
	private final Object bidSync = new Object();
	private MontageEntry[] bidSort;

	private final Object askSync = new Object();
	private MontageEntry[]	askSort;
	private boolean suppressNotify = false;
	private int[] columnWidths;
	Logger log = LoggerFactory.getLogger("oe.montage.view");
	private AtomicBoolean disposed = new AtomicBoolean(false);
	private MontageEntry selectedOrder;
	private MontageEntry selectedBidOrder;
	private MontageEntry selectedAskOrder;
    

	private void setBidSort(MontageEntry[] bidSort) {
		synchronized (bidSync) {
			this.bidSort = bidSort;
		}
	}

	private void setAskSort(MontageEntry[] askSort) {
		synchronized (askSync) {
			this.askSort = askSort;
		}
	}

	private Vector<NewSelectedOrderListener> newSelectedOrderListeners = new Vector<NewSelectedOrderListener>();
	private long lastSelectedTime;
	private long lastBidSelectedTime;
	private long lastAskSelectedTime;

	static {
		initMMFields();
	}

	public void addNewSelectedOrderListener(NewSelectedOrderListener listener) {
		newSelectedOrderListeners.addElement(listener);
	}

	public void removeNewSelectedOrderListener(NewSelectedOrderListener listener) {
		newSelectedOrderListeners.removeElement(listener);
	}

	/**
	 * Type 0 listeners always receive the combined selection. Types 1 and 2 receive the bid and
	 * ask selections, but only in dual spinner mode.
	 */
	protected void notifyNewSelectedOrder() {
		if (suppressNotify) {
			return;
		}
		for (int i = 0; i < newSelectedOrderListeners.size(); i++)
		{
			NewSelectedOrderListener listener = newSelectedOrderListeners.elementAt(i);
			if (listener != null)
			{
				// in dual spinner mode the bid and ask listeners get their own selection
				if (view.isDualSpinnerViewMode)
				{
					if (listener.getViewType() == 1) {
						listener.newSelectedOrder(selectedBidOrder);
					}
					if (listener.getViewType() == 2) {
						listener.newSelectedOrder(selectedAskOrder);
					}
				}
				if (listener.getViewType() == 0) {
					listener.newSelectedOrder(selectedOrder);
				}
			}
		}
	}

	/**
	 * View types are 0 for combined, 1 for bid and 2 for ask. Any other value returns null.
	 */
	public MontageEntry getSelectedOrder(int viewType) {
		MontageEntry montageEntry = null;
		switch(viewType) {
			case 0:
				montageEntry = getSelectedOrder();
				break;
			case 1:
				montageEntry = getSelectedBidOrder();
				break;
			case 2:
				montageEntry = getSelectedAskOrder();
				break;
			default :
				break;
		}
		return montageEntry;
	}

	/**
	 * Type 0 asks whether either side can cancel. Unknown types return false.
	 */
	public boolean getCanCancel(int viewType) {
		boolean bCanCancel = false;
		switch(viewType) {
			case 0:
				bCanCancel = getCanCancelAll(bidViewEntries) || getCanCancelAll(askViewEntries);
				break;
			case 1:
				bCanCancel = getCanCancelAll(bidViewEntries);
				break;
			case 2:
				bCanCancel = getCanCancelAll(askViewEntries);
				break;
			default :
				break;
		}
		return bCanCancel;
	}

	/**
	 * Returns false for an empty array or when no entry includes an order.
	 */
	private boolean getCanCancelAll(MMViewEntry[] entries) {
		boolean bCanCancel = false;
		for (MMViewEntry entry : entries)
		{
			if (entry.isIncludesOrder())
			{
				for (OEMontageEntry orderEntry : entry.getOrderEntries())
				{
					bCanCancel = orderEntry.canCancel();
				}
			}
		}
		return bCanCancel;
	}

	/** Refreshes the selected order from the current collection and returns it, or null if it is no longer selectable. */
	public MontageEntry getSelectedOrder() {
		MontageEntry selection = null;
		if (selectedOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			MontageEntry newSelectedOrder = getSubCollection().get(selectedOrder.getAggrNum(), selectedOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedOrder.getAggrNum(), selectedOrder.getIsSell());
			}
			if (!spinnerOptions.isSelectable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			if (newSelectedOrder != null && newSelectedOrder != selectedOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				setSelectedOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	public MontageEntry getSelectedBidOrder() {
		MontageEntry selection = null;
		if (selectedBidOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			MontageEntry newSelectedOrder = getSubCollection().get(selectedBidOrder.getAggrNum(), selectedBidOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedBidOrder.getAggrNum(), selectedBidOrder.getIsSell());
			}
			// Bid and ask selections are kept only if the entry is user-editable, while the
			// combined selection uses isSelectable.
			if (!spinnerOptions.isUserEditable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			if (newSelectedOrder != null && newSelectedOrder != selectedBidOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedBidOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				setSelectedBidOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	public MontageEntry getSelectedAskOrder() {
		MontageEntry selection = null;
		if (selectedAskOrder != null && getSubCollection() != null)
		{
			MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
			MontageEntry newSelectedOrder = getSubCollection().get(selectedAskOrder.getAggrNum(), selectedAskOrder.getIsSell());
			if (newSelectedOrder == null) {
				newSelectedOrder = findOrder(selectedAskOrder.getAggrNum(), selectedAskOrder.getIsSell());
			}
			if (!spinnerOptions.isUserEditable(newSelectedOrder)) {
				newSelectedOrder = null;
			}
			selection = newSelectedOrder;
			if (newSelectedOrder != null && newSelectedOrder != selectedAskOrder)
			{
				newSelectedOrder.setSelected(true);
				selectedAskOrder = newSelectedOrder;
			}
			else if (newSelectedOrder == null)
			{
				setSelectedAskOrder(newSelectedOrder);
			}
			else
			{
				newSelectedOrder.setSelected(true);
			}
		}
		return selection;
	}

	/**
	 * Uses the same view type numbering as getSelectedOrder(int). Unknown types are ignored.
	 */
	private void setSelectedOrder(MontageEntry inSelectedOrder, int viewType) {
		switch(viewType) {
			case 0:
				setSelectedOrder(inSelectedOrder);
				break;
			case 1:
				setSelectedBidOrder(inSelectedOrder);
				break;
			case 2:
				setSelectedAskOrder(inSelectedOrder);
				break;
			default :
				break;
		}
	}

	protected void setSelectedOrder(MontageEntry inSelectedOrder)
	{
		// Null skips the selectable check, so passing null always clears the selection.
		if (inSelectedOrder != null && !isOrderSelectable(inSelectedOrder, inSelectedOrder.getIsSell())) {
			return;
		}
		// Re-selecting the current entry, or selecting while there is no sub collection, does
		// nothing. Listeners are notified only when the selection actually changes.
		if (inSelectedOrder != selectedOrder && getSubCollection() != null)
		{
			log.debug("set selected order: "+getMontageEntryDescription(inSelectedOrder));
			log.debug("previous selected order: "+getMontageEntryDescription(selectedOrder));
			boolean deselectLast = true;
			if (selectedOrder == null) {
				deselectLast = false;
			}
			else if (view.isDualSpinnerViewMode && inSelectedOrder != null
					&& inSelectedOrder.getIsSell() != selectedOrder.getIsSell()) {
				// in dual spinner mode the other side keeps its own selection
				deselectLast = false;
			}
			if (deselectLast)
			{
				selectedOrder.setSelected(false);
				// Re-sorts only when the old entry is still present in its side's entries.
				MontageEntry[] entries = getEntriesArray(selectedOrder.getIsSell());
				int foundIndex = findIndex(entries, selectedOrder);
				if (foundIndex != -1) {
					getSubCollection().sortCollection();
				}
				// The old group is cleared before the new group is marked. If the old and new
				// entries share a groupID, the group therefore ends up grouped.
				if(selectedOrder instanceof OEMontageEntry) {
					//set grouped to false for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(false);
						}
					}
				}
			}
			selectedOrder = inSelectedOrder;
			if (selectedOrder != null)
			{
				selectedOrder.setSelected(true);
				lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();
				if(selectedOrder instanceof OEMontageEntry) {
					//set grouped to true for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(true);
						}
					}
				}
				getSubCollection().sortCollection();
			}
			notifyNewSelectedOrder();
			view.enableChangeActions();
		}
	}

	protected void setSelectedBidOrder(MontageEntry inSelectedOrder)
	{
		if(!isOrderSelectable(inSelectedOrder, false)){
			return;
		}
		if (inSelectedOrder != selectedBidOrder && getSubCollection() != null)
		{
			log.debug("set selected BID/BUY order: "+getMontageEntryDescription(inSelectedOrder));
			log.debug("previous selected BID/BUY order: "+getMontageEntryDescription(selectedBidOrder));
			if (selectedBidOrder != null)
			{
				selectedBidOrder.setSelected(false);
				MontageEntry[] entries = getEntriesArray(selectedBidOrder.getIsSell());
				int foundIndex = findIndex(entries, selectedBidOrder);
				if (foundIndex != -1) {
					getSubCollection().sortCollection();
				}
				if(selectedBidOrder instanceof OEMontageEntry) {
					//set grouped to false for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedBidOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(false);
						}
					}
				}
			}
			selectedBidOrder = inSelectedOrder;
			if (selectedBidOrder != null)
			{
				selectedBidOrder.setSelected(true);
				// Updates both timestamps, so lastSelectedTime reflects the latest selection on
				// any side.
				lastBidSelectedTime = lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();
				if(selectedBidOrder instanceof OEMontageEntry) {
					//set grouped to true for the selected order and any grouped orders
					OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedBidOrder;
					String groupID = oeMontageEntry.getGroupID();
					if(groupID != null) {
						List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
						for(int x = 0; x < groupedList.size(); ++x) {
							OEMontageEntry groupEntry = groupedList.get(x);
							groupEntry.setGrouped(true);
						}
					}
				}
				getSubCollection().sortCollection();
			}
		}
		// Every bid selection change is also routed into the combined selection, so type-0
		// listeners follow it.
		setSelectedOrder(selectedBidOrder);
	}
}
