package com.rentazo.fa.view.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * OrderLegTableModel is the model that displays order legs in a JTable or JList (both use a table model).
 */
public class OrderLegTableModel extends AbstractTableModel
{
	private static final String[] columnNames = {"Side", "Dest", "Instruction", "Order Type", 
												"Size", "Price", "Disp Price", "Peg Offset", 
												"Discr Offset", "Bkr Strat", " "};

	/**
	 * Matches by unique key, so getOrderLeg(String) only works while the list is sorted by that
	 * key.
	 */
	Comparator<Object> orderLegInfoComparator = OrderLegInfo.getUniqueKeyComparator();

	protected List<OrderLegInfo> orderLegList;

	public OrderLegTableModel()
	{
		super();
		orderLegList = new ArrayList<OrderLegInfo>();
	}

	public OrderLegTableModel(List<OrderLegInfo> orderLegList)
	{
		super();
		// The list is kept by reference, not copied. Outside edits change the rows without firing
		// table events.
		this.orderLegList = orderLegList;
	}

	/**
	 * Returns the number of columns in the table.
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Returns the name of the column.
	 */
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	/**
	 * Returns the number of entries (rows) in the table.
	 */
	public int getRowCount()
	{
		return orderLegList.size();
	}

	/** 
	 * This is strictly "for display"
	 * @param	row			The row number
	 * @param	col			The column number
	 * @return  true means you can modify, false means you can't
	 */
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Every column returns the whole leg. The renderer picks the field to show.
		OrderLegInfo ols = orderLegList.get(rowIndex);
		return ols;
	}

	public void setOrderLeg(int selectedIndex, OrderLegInfo oli)
	{
		try
		{
			orderLegList.set(selectedIndex, oli);
		}
		catch(IndexOutOfBoundsException e)
		{
			// An out-of-range index is logged and passed on to the caller. No update event is fired.
			e.printStackTrace();
			throw e;
		}
		fireTableRowsUpdated(selectedIndex, selectedIndex);
	}
	
	public OrderLegInfo getOrderLeg(int selectedIndex)
	{
		OrderLegInfo oli = null;
		if(selectedIndex >= 0)
		{
			try
			{
				oli = orderLegList.get(selectedIndex);
			}
			catch(IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}
		return oli;
	}

	public OrderLegInfo getOrderLeg(String key)
	{
		// A missing key gives a negative insertion result, such as -1 or -3, so the lookup below
		// returns null.
		int orderLegInfoIndex = Collections.binarySearch(orderLegList, key, orderLegInfoComparator);

		return getOrderLeg(orderLegInfoIndex);
	}

	public void addOrderleg(OrderLegInfo oli)
	{
		orderLegList.add(oli);
		// The new leg is always at the end, so the inserted row is size - 1.
		fireTableRowsInserted(orderLegList.size() - 1, orderLegList.size() - 1);
	}

	public void addOrderLeg(OrderLegInfo oli, int index)
	{
		orderLegList.add(index, oli);
		fireTableRowsInserted(index, index);
	}

	/**
	 * Update the order leg in the list.  Called when order leg contents has changed, but are still within same list
	 */
	public void updateOrderLeg(OrderLegInfo oli)
	{
		// If the leg is not in the list, indexOf gives -1 and that row is what gets reported.
		int index = orderLegList.indexOf(oli);

		fireTableRowsUpdated(index, index);		
	}

	/**
	 * Returns the orderLegList.
	 * @return List
	 */
	public List<OrderLegInfo> getOrderLegList()
	{
		return orderLegList;
	}
}
