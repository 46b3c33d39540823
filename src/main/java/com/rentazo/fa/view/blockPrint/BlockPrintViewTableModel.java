/*
 * Keeps block print trade records in a Swing table model, newest first, and shows a user-chosen,
 * ordered set of columns identified by numeric IDs. addRow puts each record at the front of two
 * parallel lists (row data and prices) under a lock on stringArray and only sets a dirty flag. A
 * Swing Timer started in the constructor fires one data-changed event per tick while that flag is
 * set, so a burst of adds becomes a single repaint. Lookups that take a view row pass it through
 * the table's row sorter when a row filter is active. Column filter values are stored by column
 * name, and each change tells the view to recheck its filter banner; cleanup stops the timer.
 */
package com.rentazo.fa.view.blockPrint;

import com.rentazo.api.blockprint.BlockPrintRecord;
import com.rentazo.fa.data.PCDate;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.ColumnFilterableTableModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class BlockPrintViewTableModel extends AbstractTableModel implements ColumnFilterableTableModel, TableColumnModelListener
{
	/**
	 * Header names come from the localized bundle, so they depend on the current language, and
	 * getColumnIDfromName matches against these localized strings.
	 */
	protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier ());
	public static final String ISSUER_COLUMN = theStringBundle.getString("BP_IssuerColumn");
	public static final String TICKER_ID_COLUMN = theStringBundle.getString("BP_TickerIDColumn");
	public static final String TRADE_PRICE_COLUMN = theStringBundle.getString("BP_TradePriceColumn");
	public static final String TRADE_SIZE_COLUMN = theStringBundle.getString("BP_TradeSizeColumn");
	public static final String TIME_COLUMN = theStringBundle.getString("BP_TimeColumn");
	public static final String DESCRIPTION_COLUMN = theStringBundle.getString("BP_DescriptionColumn");
	public static final String BLOOMBERG_COLUMN = theStringBundle.getString("BP_BloombergColumn");
	public static final String RIC_COLUMN = theStringBundle.getString("BP_RICColumn");
	public static final String INST_TYPE_COLUMN = theStringBundle.getString("BP_InstTypeColumn");
	public static final String CENTER_COLUMN = theStringBundle.getString("BP_CenterColumn");
	
	/**
	 * Column IDs are stable keys used by columnIDs and BlockPrintModelData.getValue; they do not
	 * depend on a column's display position.
	 */
	public static final int ISSUER_ID = 1;
	public static final int TICKER_ID_ID = 2;
	public static final int TRADE_PRICE_ID = 3;
	public static final int TRADE_SIZE_ID = 4;
	public static final int TIME_ID = 5;
	public static final int DESCRIPTION_ID = 6;
	public static final int BLOOMBERG_ID = 7;
	public static final int RIC_ID = 8;
	public static final int INST_TYPE_ID = 9;
	public static final int CENTER_ID = 10;

	protected static final String EMPTY_STRING = "";
	public static final String COLON = ":";
	/**
	 * SLEEP_TIME is the redraw timer's starting delay in milliseconds; both values are passed to
	 * UserData.getSleepTime on every tick to get the current delay.
	 */
	protected static final int SLEEP_TIME = 600;
	protected static final int MIN_SLEEP_TIME = 50;

    
	/**
	 * Row i of stringArray and entry i of numberArray describe the same trade, so every add or
	 * remove changes both lists together; stringArray also serves as the lock object.
	 */
	protected ArrayList<BlockPrintModelData> stringArray = new ArrayList<BlockPrintModelData>();
	protected ArrayList<Double> numberArray = new ArrayList<Double>();
	
	/**
	 * Starts true, so the first timer tick fires a change event even before any row is added;
	 * while bIgnoreChange is true, ticks fire nothing and leave the flag set.
	 */
	protected boolean bDataChanged = true;
	protected boolean bIgnoreChange = false;
	protected RedrawRowsActionListener redrawActionListener;
	protected Timer redrawTimer;
	/**
	 * Model column index equals position in this vector, and the element is the column ID shown
	 * there.
	 */
	protected Vector<Integer> columnIDs = new Vector<Integer>();
        /**
         * Filter values are keyed by the column's localized header name, not by its index, so they
         * stay with the column when columns are moved.
         */
        private HashMap<String, Object> filteredColumns = new HashMap<String, Object>();
	private HashMap<String, Integer> columnSizes = new HashMap<String, Integer>();
	private final BlockPrintView bpView;
	 
    public BlockPrintViewTableModel(BlockPrintView bpView) {
	super();
	this.bpView = bpView;
	initRedrawRow();
    }

    public int getRowCount() {
		return stringArray.size();
    }
	
    /**
     * Because addRow inserts at index 0, row 0 is the newest trade; returns 0 when there are no
     * rows.
     */
    public int getFirstRowTime() {
    	int time = 0;
		int length = stringArray.size();
		if (length > 0) {
	    	BlockPrintModelData data =  stringArray.get(0);
	    	time = data.timeStamp;
		}
		return time;
	}
    
    /**
     * The last row is the oldest trade still held; returns 0 when there are no rows.
     */
    public int getLastRowTime() {
    	int time = 0;
		int length = stringArray.size();
		if (length > 0) {
	    	BlockPrintModelData data =  stringArray.get(length - 1);
	    	time = data.timeStamp;
		}
		return time;
	}
	
    public int getColumnCount() {
		int numOfColumns = 0;
		if (columnIDs != null) {
			numOfColumns = columnIDs.size();
		}
		return numOfColumns;
    }
	
    /**
     * A row index at or past the current size yields null instead of throwing; the model column
     * index is first mapped to its column ID.
     */
    public Object getValueAt(int row, int column) {
		Object returnValue = null;
		int size = getRowCount();
		if (row < size) {
	    	BlockPrintModelData modelData = stringArray.get(row);
	    	if (modelData != null) {
	    		int columnID = getColumnID(column);
	    		returnValue = modelData.getValue(columnID);
	    	}
		}
		return returnValue;
    }

    public Enumeration<Integer> columnElements() {
		return columnIDs.elements();
    }
	
    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException when column is outside the current
     * column list.
     */
    public int getColumnID(int column) {
	Integer columnID = columnIDs.elementAt(column);
	return columnID.intValue();
    }

    /**
     * An ID already shown is ignored, so no duplicate columns arise; the structure event makes
     * JTable rebuild its columns.
     */
    public void addColumn(int columnID) {
        boolean columnExists = columnExists(columnID);	
        if (!columnExists) {
            // Add column at end
            columnIDs.addElement(Integer.valueOf(columnID));
            fireTableStructureChanged();
        }
    }
    
    public void deleteAllColumns() {
	columnIDs.setSize(0);
	fireTableStructureChanged();
    }
    
    public void removeColumn(int columnID) {
	int columnIndex = columnIndex(columnID);
	if (columnIndex != -1)
	{
	    columnIDs.removeElementAt(columnIndex);
	    fireTableStructureChanged();
	}
    }

    /**
     * An index past the end is clamped to append: with 3 columns and index 7 the ID is inserted at
     * 3. A negative index makes insertElementAt throw.
     */
    public void addColumnAt(int columnID, int index) {
        boolean columnExists = columnExists(columnID);	
        if (!columnExists) {
    		if (index >= columnIDs.size()) {
    			index=columnIDs.size();
    		}
            columnIDs.insertElementAt(Integer.valueOf(columnID), index);
            fireTableStructureChanged();
        }
    }
    
    /**
     * Fires no table event and only flags the view. Example: IDs [1,3,5], moving 0 to 2 removes 1
     * and reinserts it, giving [3,5,1]. Invalid or equal indices do nothing.
     */
    public void moveColumn(int fromIndex, int toIndex) {
    	if (fromIndex != toIndex && fromIndex != -1 && toIndex != -1 &&
    			fromIndex < columnIDs.size() && toIndex < columnIDs.size()) {
	    	Integer fromField = columnIDs.remove(fromIndex);
	    	columnIDs.add(toIndex, fromField);
	    	bpView.columnMoved = true;
    	}
    }
    
    /**
     * Linear scan that stops at the first match; returns -1 when the ID is not shown.
     */
    protected int columnIndex(int columnID) {
	int foundIndex = -1;
	for (int i = 0; i < columnIDs.size() && foundIndex == -1; i++) {
	    Integer cIDInteger = columnIDs.elementAt(i);
	    if (cIDInteger != null) {
		int cID = cIDInteger.intValue();
		if (cID == columnID) {
		    foundIndex = i;
		}
	    }
	}
	return foundIndex;
    }

    protected boolean columnExists(int columnID) {
	boolean bExists = false;
	int columnIndex = columnIndex(columnID);
	if (columnIndex != -1) {
	    bExists = true;
	}
	return bExists;
    }
	
    /**
     * An ID outside the ten known ones returns null.
     */
    protected String getColumnNameFromID(int columnID) {
		String returnValue = null;
		switch (columnID) {
		    case ISSUER_ID:
				returnValue = ISSUER_COLUMN;
				break;
				
	
		    case TICKER_ID_ID:
				returnValue = TICKER_ID_COLUMN;
				break;
				
	
		    case TRADE_PRICE_ID:
				returnValue = TRADE_PRICE_COLUMN;
				break;
				
	
		    case TRADE_SIZE_ID:
				returnValue = TRADE_SIZE_COLUMN;
				break;
				
	
		    case TIME_ID:
				returnValue = TIME_COLUMN;
				break;
				
	
		    case DESCRIPTION_ID:
				returnValue = DESCRIPTION_COLUMN;
				break;
				
				
		    case BLOOMBERG_ID:
		    	returnValue = BLOOMBERG_COLUMN;
		    	break;
			   
	
		    case RIC_ID:
				returnValue = RIC_COLUMN;
				break;
				
	
		    case INST_TYPE_ID:
				returnValue = INST_TYPE_COLUMN;
				break;
				
	
		    case CENTER_ID:
				returnValue = CENTER_COLUMN;
				break;
				
		}
		return returnValue;
    }

    /**
     * Only names in the current bundle language match; any other string returns -1, and a null
     * name throws NullPointerException.
     */
    protected int getColumnIDfromName(String columnName) {
		int returnValue = -1;
		if (columnName.equals(ISSUER_COLUMN)) {
		    returnValue = ISSUER_ID;
		} else if (columnName.equals(TICKER_ID_COLUMN)) {
		    returnValue = TICKER_ID_ID;
		} else if (columnName.equals(TRADE_PRICE_COLUMN)) {
		    returnValue = TRADE_PRICE_ID;
		} else if (columnName.equals(TRADE_SIZE_COLUMN)) {
			returnValue = TRADE_SIZE_ID;
		} else if (columnName.equals(TIME_COLUMN)) {
		    returnValue = TIME_ID;
		} else if (columnName.equals(DESCRIPTION_COLUMN)) {
		    returnValue = DESCRIPTION_ID;
		} else if (columnName.equals(BLOOMBERG_COLUMN)) {
		    returnValue = BLOOMBERG_ID;
		} else if (columnName.equals(RIC_COLUMN)) {
		    returnValue = RIC_ID;
		} else if (columnName.equals(INST_TYPE_COLUMN)) {
		    returnValue = INST_TYPE_ID;
		} else if (columnName.equals(CENTER_COLUMN)) {
			returnValue = CENTER_ID;
		}
		return returnValue;
    }

    public String getColumnName(int column) {
	return getColumnNameFromID(getColumnID(column));
    }
	
    /**
     * Price and size get numeric classes so JTable can choose numeric renderers and comparators;
     * all other columns are treated as text.
     */
    public Class<?> getColumnClass(int colNum) {
	Class<?> returnValue;
	int columnID = getColumnID(colNum);
        switch (columnID) {
        	case TRADE_PRICE_ID: {
        	    returnValue = Double.class;
        	    break;
        	}
        	case TRADE_SIZE_ID: {
         	    returnValue = Integer.class;
         	    break;
         	}
        	default: {
        		returnValue = String.class;
        	}
        }
	return returnValue;
    } // method getColumnClass()

    public boolean isCellEditable(int row, int column) {
		return false;
    }
        
    public HashMap<String, Integer> getColumnSizes() {
    	return columnSizes;
    }

    /**
     * Called by the redraw timer; it is the only place in this class that fires a data-changed
     * event.
     */
    public void fireTableChanged() {
		super.fireTableDataChanged();
    }
	
    /**
     * Fires no event itself: the redraw timer sees bDataChanged and repaints later. Each insert at
     * 0 shifts every existing element in both lists.
     */
    public BlockPrintModelData addRow(BlockPrintRecord bpRecord) {
		BlockPrintModelData modelData = null;
		synchronized (stringArray) {
		    modelData = new BlockPrintModelData(bpRecord);
		    stringArray.add(0, modelData);
		    numberArray.add(0, bpRecord.getPrice());
		    bDataChanged = true;
		}
		return modelData;
    }

    
    /**
     * index is a model index, not a view index; out-of-range values throw from ArrayList.remove.
     */
    public void removeRow(int index) {
		synchronized (stringArray) {
		    stringArray.remove(index);
		    numberArray.remove(index);
		    bDataChanged = true;
		}
    }
    
    public void removeAll() {
		synchronized (stringArray) {
		    stringArray.clear();
		    numberArray.clear();
		    bDataChanged = true;
		}
    }
    
    /**
     * Drops the oldest trade; on an empty model the index is -1 and ArrayList.remove throws.
     */
    public void removeLastRow() {
    	removeRow(stringArray.size() - 1);
    }

    /**
     * rowNum is a view row; null is returned when it is past the table's visible row count.
     */
    public String getCenter(int rowNum) {
        BlockPrintModelData modelData = getRow(rowNum);
        if (modelData != null) {
            return modelData.getValue(CENTER_ID).toString();
        }
        return null;
    }

    /**
     * 22 is returned whenever getRow finds no row for this view index.
     */
    public int getPriceBase(int rowNum) {
    	BlockPrintModelData modelData = getRow(rowNum);
    	if (modelData != null) {
    		return modelData.getPriceBase();
    	}
    	
    	// Standard price base
    	return 22;
    }
    
    public String getSubscribedSymbolString(int rowNum) {
    	BlockPrintModelData modelData = getRow(rowNum);
    	if (modelData != null) {
    		return modelData.getSubscribedSymbolString();
    	}
    	
    	return EMPTY_STRING;
    }
    
    /**
     * Converts the view row to a model row before reading the price; a null entry yields
     * Double.MAX_VALUE, which getPreviousTradePrice treats as no price.
     */
    public double getTradePrice(int rowNum) {
    	// Do conversions
    	rowNum = getRealRow(rowNum);
    	Double doubleVal = numberArray.get(rowNum);		
        if (doubleVal != null) {
            return doubleVal.doubleValue();
        }
        return Double.MAX_VALUE;
    }
    
    /**
     * Scans view rows below rowNum up to the table's visible row count and returns the first price
     * that is not Double.MAX_VALUE. Example: rowNum 2 with 5 visible rows checks view rows 3 and
     * 4, otherwise returns Double.MAX_VALUE.
     */
    public double getPreviousTradePrice(int rowNum) {
    	int startIndex = rowNum + 1;
    	int arraySize = numberArray.size();		
    	int visibleRowCount = bpView.getTable().getRowCount();
    	for (int index = startIndex; index < visibleRowCount; index++) {
    		// Do conversions
    		int realRowNum = getRealRow(index);
        	Double doubleVal = numberArray.get(realRowNum);
            if (doubleVal != null) {
            	double doubleValue = doubleVal.doubleValue();
            	if (doubleValue != Double.MAX_VALUE) {
            		return doubleValue;
            	}
            }
    	}
    	return Double.MAX_VALUE;
    }
    
    
    /**
     * The bound check uses the table's view row count, not stringArray's size, and only then maps
     * the index to a model row.
     */
    public BlockPrintModelData getRow(int row) {
		BlockPrintModelData modelData = null;
		int size = bpView.getTable().getRowCount();
		if (row < size) {
			row = getRealRow(row);
	    	modelData = stringArray.get(row);
		}
		return modelData;
    }
    
    /**
     * Converts only when the sorter has a row filter; with no sorter or no filter the view index
     * is used unchanged as the model index.
     */
    protected int getRealRow(int row) {
    	JTable table = bpView.getTable();
    	int realRow = row;
    	@SuppressWarnings("unchecked")
		TableRowSorter<BlockPrintViewTableModel> sorter = (TableRowSorter<BlockPrintViewTableModel>) table.getRowSorter();
    	if (sorter != null) {
    		RowFilter<?, ?> filter = sorter.getRowFilter();
    		if (filter != null) {
    			realRow = table.convertRowIndexToModel(row);
    		}
    	}
    	return realRow;
    }

    /**
     * Runs under the same lock addRow and removeRow take, so those calls cannot change the list
     * during the stream; duplicates are kept and null values are skipped, in model order.
     */
    public List<Object> getFilterableStringData(int columnID) {
    	synchronized (stringArray) {
    		return stringArray.stream()
    				.filter(bp -> bp.getValue(columnID) != null)
    				.map(bp -> bp.getValue(columnID))
    				.collect(Collectors.toList());
    	}
    }
    
    /**
     * The model column index is turned into its header name at call time, and the view is told so
     * it can update its filter banner.
     */
    @Override
    public void addToFilteredColumns(int column, Object filterData) {
        String columnName = getColumnName(column);
        this.filteredColumns.put(columnName, filterData);
        this.bpView.checkFilterBanner();
    }

    @Override
    public void removeFilteredColumn (int column) {
        String columnName = getColumnName(column);
        this.filteredColumns.remove(columnName);
        this.bpView.checkFilterBanner();
    }
    
    @Override
    public void clearFilteredColumns () {
        this.filteredColumns.clear();
        this.bpView.checkFilterBanner();
    }
    
    @Override
    public HashMap<String, Object> getFilteredColumns() {
        return this.filteredColumns;
    }
    
    @Override
    public Object getFilterValuesByColumn (int column) {
        String columnName = getColumnName(column);
        return this.filteredColumns.get(columnName);
    }
    
    /**
     * Returns -1 when the name is unknown or when that column is not currently shown.
     */
    public int getColumnIndexFromName(String columnName){
        return columnIndex(this.getColumnIDfromName(columnName));
        
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
     */
    public void columnAdded(TableColumnModelEvent e) {
    	// Nothing to do
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnRemoved(javax.swing.event.TableColumnModelEvent)
     */
    public void columnRemoved(TableColumnModelEvent e) {
    	// Nothing to do
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
     */
    public void columnMoved(TableColumnModelEvent e) {
    	// Nothing to do
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnMarginChanged(javax.swing.event.ChangeEvent)
     */
    public void columnMarginChanged(ChangeEvent e) {
    	// Width changes only set a flag on the view; every other column model event is ignored.
    	this.bpView.columnResized = true;
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableColumnModelListener#columnSelectionChanged(javax.swing.event.ListSelectionEvent)
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
    	// Nothing to do
    }

	/**
	 * When true, trade sizes are shown in hundreds by getDisplaySizeString.
	 */
	private boolean sizeDivideBy100 = false;
	
	protected boolean isSizeDivideBy100() {
		return sizeDivideBy100;
	}

	protected void setSizeDivideBy100(boolean sizeDivideBy100) {
		this.sizeDivideBy100 = sizeDivideBy100;
	}
		
	/**
	 * Example with dividing on: 250 becomes "2" (integer division), while 75 gives 0 and is shown
	 * in full as "[75]"; zero and negative sizes are also bracketed. With dividing off, 250 stays
	 * "250".
	 */
	protected String getDisplaySizeString(long size) {
		String sizeString = null;
		long origSize = size;
		if (sizeDivideBy100 == false) {
			sizeString = Long.toString(size);
		} else {
			size /= 100;
			if (size <= 0) {
				// Put odd sizes in brackets and show full number
				size = origSize;
				sizeString = "[" + Long.toString(size) + "]";
			} else {
				sizeString = Long.toString(size);
			}
		}
		return sizeString;
	}
	
	/**
	 * The timer starts as soon as the model is built and keeps ticking until cleanup stops it.
	 */
	protected void initRedrawRow() {
		redrawActionListener = new RedrawRowsActionListener(this);
		redrawTimer = new Timer(SLEEP_TIME, redrawActionListener);
		redrawTimer.start();
	}	
	
	/**
	 * Inner class, so it reads and writes the enclosing model's bDataChanged, bIgnoreChange and
	 * redrawTimer directly.
	 */
	class RedrawRowsActionListener implements ActionListener {
		protected int sleepTime = SLEEP_TIME;
		protected BlockPrintViewTableModel model;
		
		public RedrawRowsActionListener(BlockPrintViewTableModel model)
		{
			this.model = model;
		}
	
		/**
		 * The flag is cleared before firing, so rows added while listeners run set it again and
		 * are picked up on the next tick.
		 */
		public void actionPerformed(ActionEvent e) {
			checkSleepTime();
			if (bIgnoreChange == false) {
				if (bDataChanged) {
					bDataChanged = false;
					model.fireTableChanged();
				}
			}
		}
		
		/**
		 * sleepTime starts at SLEEP_TIME, and the timer delay changes only when UserData reports a
		 * different value; the new delay takes effect from later ticks.
		 */
		protected void checkSleepTime() {
			int newSleepTime = UserData.getSleepTime(SLEEP_TIME, MIN_SLEEP_TIME);
			if (sleepTime != newSleepTime) {
				sleepTime = newSleepTime;
				if (redrawTimer != null) {
					redrawTimer.setDelay(sleepTime);
				}
			}
		}
	}
        
    /**
     * Snapshot of one record copied at insertion; the display time string is computed once here,
     * not on every paint.
     */
    class BlockPrintModelData {
		public String issuer = EMPTY_STRING;
		public String instType = EMPTY_STRING;
		public double tradePrice = 0;
		public long tradeSize = 0;
		public String time = EMPTY_STRING;
		/**
		 * Integer.MIN_VALUE is only the initial value; the constructor always overwrites it with
		 * the record's time stamp.
		 */
		public int timeStamp = Integer.MIN_VALUE;
		public String description = EMPTY_STRING;
		public String bloomberg = EMPTY_STRING;
		public String ric = EMPTY_STRING;		
		public String tickerID = EMPTY_STRING;
		public String center = EMPTY_STRING;
		
		private String subscribedSymbolString;
		private int priceBase;
		
		public BlockPrintModelData(BlockPrintRecord bpRecord) {
			this.subscribedSymbolString = bpRecord.getSubscribedSymbolString();
		    this.issuer = bpRecord.getIssuer();
		    this.instType = bpRecord.getInstType();
		    this.tradePrice = bpRecord.getPrice();
		    this.tradeSize = bpRecord.getSize();
		    description = bpRecord.getDescription();
		    bloomberg = bpRecord.getBLOOMBERG();
		    ric = bpRecord.getRIC();
		    tickerID = bpRecord.getSymbol();
		    priceBase = bpRecord.getPriceBase();
		    center = bpRecord.getCenter();
		    
		    timeStamp = bpRecord.getTimeStamp();
		    time = calcTimeString(timeStamp);
		}
		
		/**
		 * An unknown column ID yields the empty string; price and size come back as boxed Double
		 * and Long.
		 */
		public Object getValue(int columnID) {
			Object returnValue = EMPTY_STRING;
			switch (columnID) {
				case ISSUER_ID:
					returnValue = issuer;
					break;
					
				case INST_TYPE_ID:
					returnValue = instType;
					break;
					
				case TRADE_PRICE_ID:
					returnValue = tradePrice;
					break;
					
				case TRADE_SIZE_ID:
					returnValue = tradeSize;
					break;
					
				case TIME_ID:
					returnValue = time;
					break;
					
				case DESCRIPTION_ID:
					returnValue = description;
					break;
					
				case BLOOMBERG_ID:
					returnValue = bloomberg;
			    	break;
				    
				case RIC_ID:
					returnValue = ric;
					break;		
					
				case TICKER_ID_ID:
					returnValue = tickerID;
					break;
					
				case CENTER_ID:
					returnValue = center;
					break;
					
			}
			return returnValue;
	    }

		public String getSubscribedSymbolString() {
			return subscribedSymbolString;
		}

		public int getPriceBase() {
			return priceBase;
		}
		
    }
    
    /**
     * Hour, minute and second are read from a PCDate built from the stamp; minutes and seconds are
     * zero-padded to two digits, but the hour is not, e.g. 9, 5, 7 gives "9:05:07".
     */
    protected static String calcTimeString(int timeStamp) {
		PCDate date = new PCDate(timeStamp);
		String hourString = Integer.toString(date.get(Calendar.HOUR_OF_DAY));
		String minString = Integer.toString(date.get(Calendar.MINUTE));
		String secondString = Integer.toString(date.get(Calendar.SECOND));
		if (minString.length() == 1) minString = "0" + minString;
		if (secondString.length() == 1) secondString = "0" + secondString;
		return hourString + COLON + minString + COLON + secondString;
    }

	/**
	 * Stops the redraw timer so no more change events are fired; the row data is left in place.
	 */
	public void cleanup() {
		if (redrawTimer != null) {
			redrawTimer.stop();
		}	
	}

}
