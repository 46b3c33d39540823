/*
 * Integer constants shared with the cell renderer: one group gives bit indexes into an
 * OrderLegInfo dirty BitSet, the other gives table column indexes that select how a cell is
 * rendered. Both groups start at 0, so the values overlap and must not be mixed.
 */
package com.rentazo.fa.view.action;

public interface MultiConfirmDirtyFields {
	//action dirty field numbers
	public final static int SINGLE_SIZE = 0;
	public final static int SINGLE_PRICE = 1;
	public final static int SINGLE_DISPLAY_PRICE = 2;
	public final static int SINGLE_STOP_PRICE = 3;
	public final static int SINGLE_DISPLAY = 4;
	public final static int SINGLE_MIN_FILL = 5;
	public final static int SINGLE_PEG_OFFSET = 6;
	public final static int SINGLE_DISPLAY_OFFSET = 7;
	public final static int SINGLE_DISCRETIONARY_QUANTITY = 8;
	public final static int SINGLE_SIDE_TYPE = 9;
	public final static int SINGLE_ACCOUNT = 10;
	/**
	 * Not used for highlighting; the renderer reads this bit only to show an arrow icon in the
	 * single-change column.
	 */
	public final static int UPDATE_FROM_SINGLE_SIDE = 11;
	public final static int SINGLE_INSTRUCTION = 12;

	// table column numbers
	public final static int COL_SIDE = 0;
	/**
	 * The renderer matches these against the column index Swing passes in, which is the view
	 * column, so reordering columns changes which rendering a column gets.
	 */
	public final static int COL_DESTINATION = 1;
	public final static int COL_INSTRUCTION = 2;
	public final static int COL_ORDER_TYPE = 3;
	public final static int COL_SIZE = 4;
	public final static int COL_PRICE = 5;
	public final static int COL_DISPLAY_PRICE = 6;
	public final static int COL_PEG_OFFSET = 7;
	public final static int COL_DISCRETIONARY_OFFSET = 8;
	public final static int COL_BROKER_STRATEGY = 9;
	public final static int COL_SINGLE_CHANGE = 10;
}
