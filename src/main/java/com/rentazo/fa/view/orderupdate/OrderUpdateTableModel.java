package com.rentazo.fa.view.orderupdate;

import javax.swing.table.DefaultTableModel;

/**
 * {@link DefaultTableModel} for numeric fields in an Order Update
 */
public class OrderUpdateTableModel extends DefaultTableModel {
	/** Row index and column index for populating */
	public static final int BUY_ROW = 0;
	/**
	 * Row and column indexes shared with OrderUpdateView; column 0 holds labels and is never
	 * written.
	 */
	public static final int SELL_ROW = 1;
	public static final int WORKING_COL = 1;
	public static final int COMP_QTY_COL = 2;
	public static final int AV_PX_COL = 3;
	
   /** the column headers */
    private static final String[] COL_HDRS =
    	{"","  Working","  Comp Qty","  AvPx"};

	public OrderUpdateTableModel() {
		// Two rows (buy, sell) and four columns, all values initially null.
		super(COL_HDRS, 2);
	}

	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Read-only for the user; values change only through setValueAt calls from the view.
		return false;
	}
	
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// the first column holds the row labels
		if (columnIndex == 0)
			switch (rowIndex) {
			case BUY_ROW:
				return "Buy:";
			case SELL_ROW:
				return "Sold / Short:";
			}
		// Any other row in column 0 falls through to the stored value.
		return super.getValueAt(rowIndex, columnIndex);
	}
}
