/*
 * Adapts a live set of chart orders to a Swing table, one row per order wrapper and one column per
 * entry in the model's chosen column list. The ChartOrderList pushes add, remove, change and clear
 * events through the listener callbacks. Those callbacks keep the model's own row list in step and
 * subscribe it to each order's study updates. Every such event repaints the whole table through
 * fireTableDataChanged. getValueAt turns a row and column pair into a wrapper getter or analytics
 * lookup, showing sentinel and null results as empty strings.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.StudiesUpdatedTrigger;
import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChartOrderTabularTableModel extends AbstractTableModel implements ChartOrderListener, StudiesUpdatedTrigger {
    protected static final String SYMBOL_STRING = OrderEntryStrings.SYMBOL_STRING;
    protected static final String ORDERID_STRING = OrderEntryStrings.LABEL_ORDERID;

	/**
	 * Ordered list of visible columns; view column index i shows columnIDs.get(i). It starts
	 * empty, so the table shows no columns until addColumn is called.
	 */
	private List<COLUMN> columnIDs;
	/**
	 * Rows in the order their orderAdded events arrived.
	 */
	private List<ChartOrderWrapper> rows;

    public static final List<COLUMN> ALL_FIELDS;
    public static final List<COLUMN> DEFAULT_FIELDS;

    static {
        // Holds every COLUMN constant exactly once (42 entries), in display order rather than id
        // order; MAIN_ORDER_ID is second here though its id is 43.
        ALL_FIELDS = new ArrayList<COLUMN>();
        ALL_FIELDS.add(COLUMN.SYMBOL);
        ALL_FIELDS.add(COLUMN.MAIN_ORDER_ID);
        ALL_FIELDS.add(COLUMN.SIDE);
        ALL_FIELDS.add(COLUMN.ROUTE);
        ALL_FIELDS.add(COLUMN.STRATEGY);
        ALL_FIELDS.add(COLUMN.ORDER_TYPE);
        ALL_FIELDS.add(COLUMN.PRICE);
        ALL_FIELDS.add(COLUMN.ALGO_PARAMATERS);
        ALL_FIELDS.add(COLUMN.STATUS);
        ALL_FIELDS.add(COLUMN.PERCENT_COMPLETE);
        ALL_FIELDS.add(COLUMN.ORIGINAL_QTY);
        ALL_FIELDS.add(COLUMN.FILLED_QTY);
        ALL_FIELDS.add(COLUMN.LOW);
        ALL_FIELDS.add(COLUMN.LOW_BID);
        ALL_FIELDS.add(COLUMN.LOW_ASK);
        ALL_FIELDS.add(COLUMN.LOW_ORDER);
        ALL_FIELDS.add(COLUMN.HIGH);
        ALL_FIELDS.add(COLUMN.HIGH_BID);
        ALL_FIELDS.add(COLUMN.HIGH_ASK);
        ALL_FIELDS.add(COLUMN.HIGH_ORDER);
        ALL_FIELDS.add(COLUMN.AVERAGE_SPREAD);
        ALL_FIELDS.add(COLUMN.LARGEST_SPREAD);
        ALL_FIELDS.add(COLUMN.TICK_COUNT_LAST);
        ALL_FIELDS.add(COLUMN.TICK_FILL_COUNT);
        ALL_FIELDS.add(COLUMN.TICK_COUNT_MARKETABLE);
        ALL_FIELDS.add(COLUMN.MKT_VWAP);
        ALL_FIELDS.add(COLUMN.ORDER_VWAP);
        ALL_FIELDS.add(COLUMN.ORDER_MKT_VWAP);
        ALL_FIELDS.add(COLUMN.PARTICIPATION_PERCENT);
        ALL_FIELDS.add(COLUMN.PERCENT_ADV);
        ALL_FIELDS.add(COLUMN.ASK_PERCENT);
        ALL_FIELDS.add(COLUMN.BID_PERCENT);
        ALL_FIELDS.add(COLUMN.MID_PERCENT);
        ALL_FIELDS.add(COLUMN.ASK_COUNT_PERCENT);
        ALL_FIELDS.add(COLUMN.BID_COUNT_PERCENT);
        ALL_FIELDS.add(COLUMN.MID_COUNT_PERCENT);
        ALL_FIELDS.add(COLUMN.BPS_ARRIVAL);
        ALL_FIELDS.add(COLUMN.BPS_HIGH);
        ALL_FIELDS.add(COLUMN.BPS_LOW);
        ALL_FIELDS.add(COLUMN.BPS_CLOSE);
        ALL_FIELDS.add(COLUMN.BPS_LAST);
        ALL_FIELDS.add(COLUMN.BPS_PCLOSE);

        // The first twelve entries of ALL_FIELDS, in the same order.
        DEFAULT_FIELDS = new ArrayList<COLUMN>();
        DEFAULT_FIELDS.add(COLUMN.SYMBOL);
        DEFAULT_FIELDS.add(COLUMN.MAIN_ORDER_ID);
        DEFAULT_FIELDS.add(COLUMN.SIDE);
        DEFAULT_FIELDS.add(COLUMN.ROUTE);
        DEFAULT_FIELDS.add(COLUMN.STRATEGY);
        DEFAULT_FIELDS.add(COLUMN.ORDER_TYPE);
        DEFAULT_FIELDS.add(COLUMN.PRICE);
        DEFAULT_FIELDS.add(COLUMN.ALGO_PARAMATERS);
        DEFAULT_FIELDS.add(COLUMN.STATUS);
        DEFAULT_FIELDS.add(COLUMN.PERCENT_COMPLETE);
        DEFAULT_FIELDS.add(COLUMN.ORIGINAL_QTY);
        DEFAULT_FIELDS.add(COLUMN.FILLED_QTY);
    }

    /**
     * Each constant pairs a header label with a numeric id. Ids run 1 to 43 with 7 unused, so
     * findById(7) returns null.
     */
    enum COLUMN {
        SYMBOL("Symbol",1),
        SIDE("Side",2),
        ROUTE("Route",3),
        STRATEGY("Strategy",4),
        ORIGINAL_QTY("Original Qty",5),
        FILLED_QTY("Filled Qty",6),
        ORDER_TYPE("Order Type",8),
        PRICE("Price",9),
        ALGO_PARAMATERS("Algo Params",10),
        STATUS("Status",11),
        PERCENT_COMPLETE("%Complete",12),
        LOW("Low",13),
        LOW_BID("Low Bid",14),
        LOW_ASK("Low Ask",15),
        LOW_ORDER("Low Order",16),
        HIGH("High",17),
        HIGH_BID("High Bid",18),
        HIGH_ASK("High Ask",19),
        HIGH_ORDER("High Order",20),
        AVERAGE_SPREAD("Avg Spread",21),
        LARGEST_SPREAD("Lgst Spread",22),
        TICK_COUNT_LAST("Tick Count Last",23),
        TICK_FILL_COUNT("Tick Fill Count",24),
        TICK_COUNT_MARKETABLE("Tick Count Marketable",25),
        MKT_VWAP("Mkt VWAP",26),
        ORDER_VWAP("Order VWAP",27),
        ORDER_MKT_VWAP("Order MKT VWAP",28),
        PARTICIPATION_PERCENT("Part %",29),
        PERCENT_ADV("% ADV",30),
        ASK_PERCENT("Ask%",31),
        BID_PERCENT("Bid%",32),
        MID_PERCENT("Mid%",33),
        ASK_COUNT_PERCENT("Ask Count%",34),
        BID_COUNT_PERCENT("Bid Count%",35),
        MID_COUNT_PERCENT("Mid Count%",36),
        BPS_ARRIVAL("BPS Arrival",37),
        BPS_HIGH("BPS High",38),
        BPS_LOW("BPS Low",39),
        BPS_CLOSE("BPS Close",40),
        BPS_LAST("BPS Last",41),
        BPS_PCLOSE("BPS PClose",42),
    	MAIN_ORDER_ID("Main Order ID",43);

        private String name;
        private int id;

        COLUMN(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }

        /**
         * Linear scan over values(); returns the first constant whose id matches, or null when
         * none does.
         */
        public static COLUMN findById(int idToFind) {
            COLUMN col = null;
            for(COLUMN column : values()) {
                if(column.getId() == idToFind) {
                    col = column;
                    break;
                }
            }
            return col;
        }

        /**
         * Matches the display label exactly and case-sensitively via String.equals, not the
         * constant name. For example, "Avg Spread" gives 21 while "AVERAGE_SPREAD" gives -1.
         */
        public static int findByName(String nameToFind) {
            int id = -1;
            for(COLUMN column : values()) {
                if(column.getName().equals(nameToFind)) {
                    id = column.getId();
                    break;
                }
            }
            return id;
        }
    }

	{
		// Instance initializer runs before the constructor body, so both lists exist before this
		// model is registered as a listener.
		columnIDs = new ArrayList<COLUMN>();
		rows = new ArrayList<ChartOrderWrapper>();
	}

	public ChartOrderTabularTableModel(final ChartOrderList chartOrderList) {
		// Registering here is the only link to the order list; all row changes arrive through the
		// callbacks below.
		chartOrderList.addListener(this);
	}

    /**
     * Returns the live list, so changes a caller makes to it alter the model's columns directly.
     */
    public List<COLUMN> getCurrentColumns() {
        return columnIDs;
    }

    public List<COLUMN> getAllColumns() {
        return ALL_FIELDS;
    } 

    /**
     * Like addColumn, fires no table event, so the table is not notified of the new column set.
     */
    public void clearColumns() {
        this.columnIDs.clear();
    }
    public String getColumnName(int columnIndex) {

        String headerString = "";

        // An out-of-range index yields an empty header instead of throwing.
        if(columnIndex >= 0 && columnIndex < columnIDs.size()) {
            headerString = columnIDs.get(columnIndex).getName();
        }
        return headerString;
    }
    
    public void addColumn(COLUMN column) {
        columnIDs.add(column);
    }

	public int getColumnCount() {

        int numOfColumns = 0;
        if(columnIDs != null) {
            numOfColumns = columnIDs.size();
        }
        return numOfColumns;
	}

	public int getRowCount() {
        return rows.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Defaults to "", so any case that leaves value unassigned shows as a blank cell.
		Object value = "";

		// Unlike getOrderRow, an out-of-range row or column index is not guarded here and throws
		// from List.get.
		ChartOrderWrapper order = rows.get(rowIndex);
		

		COLUMN column = columnIDs.get(columnIndex);
		
		switch(column) {
			
		case SYMBOL:
			value = order.getSymbol();
			break;
		 case MAIN_ORDER_ID :
        	value = order.getOrderId();        
            break;
        case SIDE :
        	value = order.getTradeType();
            break;
        case ROUTE :
        	value = order.getDestination();
            break;
        case STRATEGY :
        	value = order.getStrategy();
            break;
        case ORDER_TYPE :
        	value = order.getOrderType();
            break;
        case PRICE :
        	// A negative price is shown blank; for example, -1.0 displays as "" while 12.5
        	// displays as 12.5.
        	double price = order.getPrice();
        	value = (price < 0.0) ? "" : price;
            break;
        case ALGO_PARAMATERS :
        	value = order.getStrategyParams();
            break;
        case STATUS :
        	value = order.getStatus();
            break;
        case PERCENT_COMPLETE :
			// Assigning to the Object value and then using += concatenates into a String, so a
			// returned 40 becomes "40%".
			value = order.getPercentComplete(); 
			value += "%";
            break;            
        case ORIGINAL_QTY:
        	value = order.getOriginalQuantity();
            break;
        case FILLED_QTY :
        	value = order.getFilledQuantity();
            break;                                    
        case LOW :
        	// LOW and BPS_LOW read the same analytics key, as do HIGH and BPS_HIGH, so each pair
        	// works from the same underlying value.
        	value = order.getAnalyticsValue(41528);
            break;
        case LOW_BID :
        	value = order.getAnalyticsValue(41536);
            break;
        case LOW_ASK :
        	value = order.getAnalyticsValue(41532);
            break;
        case LOW_ORDER :
            double lowResult = order.getOrderLowestLow();
        	// Double.MAX_VALUE marks that no lowest low was recorded, and it is shown as a blank
        	// cell.
        	value = (lowResult == Double.MAX_VALUE) ? "" : lowResult;
            break;                                    
        case HIGH :
        	value = order.getAnalyticsValue(41516);
        	break;
        case HIGH_BID :
        	value = order.getAnalyticsValue(41524);
            break;
        case HIGH_ASK :
        	value = order.getAnalyticsValue(41520);
            break;
        case HIGH_ORDER :
            double highResult = order.getOrderHighestHigh();
        	// Double.MIN_VALUE is the matching "no value" marker for the highest high and is
        	// likewise shown blank.
        	value = (highResult == Double.MIN_VALUE) ? "" : highResult;
            break;
        case AVERAGE_SPREAD :
        	value = order.getAnalyticsValue(41512);
            break;
        case LARGEST_SPREAD :
        	value = order.getAnalyticsValue(41508);
            break;
        case TICK_COUNT_LAST :
        	value = order.getAnalyticsValue(41568);
            break;
        case TICK_FILL_COUNT :
        	value = order.getFillCount();
            break;
        case TICK_COUNT_MARKETABLE :
        	value = order.getAnalyticsValue(41569);
            break;
        case MKT_VWAP :
        	value = order.getAnalyticsValue(41556);
            break;
        case ORDER_VWAP :
        	value = order.getAvgPrice(); 
            break;                              
        case ORDER_MKT_VWAP :
        	value = order.getAnalyticsValue(41557);
            break;                              
        case PARTICIPATION_PERCENT :
        	value = order.getParticipationPercent();
            break;
        case PERCENT_ADV :
        	value = order.getPercentADV(); 
			// Same String concatenation as PERCENT_COMPLETE; the cell holds text, not a number.
			value += "%";            
            break;            
        case ASK_PERCENT :
        	value = order.getExecutionPercent(41592);
            break;
        case BID_PERCENT :
        	value = order.getExecutionPercent(41594);
            break;
        case MID_PERCENT :
        	value = order.getExecutionPercent(41596);
            break;
        case ASK_COUNT_PERCENT :
        	value = order.getCountPercent(41593);
            break;
        case BID_COUNT_PERCENT :
        	value = order.getCountPercent(41595);
            break;
        case MID_COUNT_PERCENT :
        	value = order.getCountPercent(41597);   
            break;                             
        case BPS_ARRIVAL :
        	// BPS_ARRIVAL and BPS_PCLOSE pass a wrapper price straight to getCostBPS. The other
        	// BPS cases first fetch an analytics value and skip the cost when it is null.
        	value = order.getCostBPS(order.getArrival());
            break;
        case BPS_HIGH :
        	Number num = order.getAnalyticsValue(41516);
        	// When the analytics value is missing, value stays "" rather than computing a cost
        	// from a null.
        	if(num != null) {
        		value = order.getCostBPS(num.doubleValue());
        	}
            break;
        case BPS_LOW :
        	num = order.getAnalyticsValue(41528);
        	if(num != null) {
        		value = order.getCostBPS(num.doubleValue());
        	}
            break;
        case BPS_CLOSE :
        	num = order.getAnalyticsValue(41494);
        	if(num != null) {
        		value = order.getCostBPS(num.doubleValue());
        	}
            break;        
        case BPS_LAST :
        	num = order.getAnalyticsValue(41486);
        	if(num != null) {
        		value = order.getCostBPS(num.doubleValue());
        	}
            break;
        case BPS_PCLOSE :
        	value = order.getCostBPS(order.getPClose());
            break;
            
		}
		
		// Getters may return null, for example when analytics have not arrived yet; those cells
		// are normalised to "" so renderers never see null.
		if(value == null) {
			value = "";
		}

		return value;
	}
	
	/**
	 * Bounds-checked row lookup that returns null for an invalid index, such as -1 when nothing is
	 * selected.
	 */
	public ChartOrderWrapper getOrderRow(int row) {
		ChartOrderWrapper order = null;
		
		if(row >= 0 && row < rows.size()) {
			order = rows.get(row);
		}
		
		return order;
	}

	/**
	 * Rows hold the wrapper objects themselves, so only a repaint is needed for a changed order.
	 */
	public void orderChanged(final ChartOrderWrapper orderBundle) {
		fireTableDataChanged();
	}

	public void orderAdded(final ChartOrderWrapper orderBundle) {
		// Subscribing lets fireStudiesUpdated repaint the table when this order's analytics
		// change.
		orderBundle.addStudyUpdateListener(this);
		rows.add(orderBundle);

		fireTableDataChanged();
	}

	public void orderRemoved(final ChartOrderWrapper orderBundle) {
		// Unsubscribes before dropping the row, so a removed order no longer triggers repaints.
		// rows.remove uses equals, so only the first matching entry is removed.
		orderBundle.removeStudyUpdateListener(this);
		rows.remove(orderBundle);

		fireTableDataChanged();
	}

	public void ordersCleared() {
		// Must run before rows.clear(), since after clearing there would be no references left to
		// unsubscribe from.
		for(ChartOrderWrapper bundle : rows) {
			bundle.removeStudyUpdateListener(this);
		}
		
		rows.clear();

		fireTableDataChanged();
	}

	/**
	 * Called by any subscribed order wrapper; refreshes every cell because the model does not
	 * track which row changed.
	 */
	public void fireStudiesUpdated() {
		fireTableDataChanged();
	}
}
