/*
 * Read-only table over the basket data that shows the blotter summary columns listed under
 * "blotterSummaryFields". The constructor sets those default fields, loads the saved layout, adds
 * the columns, builds the popup menu and names the underlying table. getTableLayoutID supplies
 * "bs" as the key for its layout. The summary panels read its rows through
 * generateBasketEntryList.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.view.NPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Table that will hold summary information for the blotter table.
 */
public class BlotterSummaryTable extends BasketTable{

	protected  NPopupMenu tablePopupMenu;
	protected MenuActionListener menuListener = new MenuActionListener();
	protected static BasketTableField[] defaultFields = 
		OEBasketFieldList.getTableFields("blotterSummaryFields");

	
	public BlotterSummaryTable (BasketData basketData) {
		super (basketData);
		setDefaultFields(OEBasketFieldList.getTableFields("blotterSummaryFields"));
		loadDefaultLayout();
		addDefaultColumnsAndRows();
	    createPopupMenu();
	    getTable().setName("table.blotter.summary");
	}
	
	protected void addDefaultColumnsAndRows() {
		getModel().addColumns(defaultFields);
		reSetRowNumColumnWidth();
	}
	
	protected void createPopupMenu() {
	}

    /**
     * Returning false for every column keeps all cells read-only.
     */
    public boolean isEditable(OEBasketAttributeDataID columnID) {
        return false;
    }
    
	public String getTableLayoutID() {
		return "bs";	
	}
	
	class MenuActionListener implements ActionListener {

		public MenuActionListener () {
			super();
		}		
		
		/**
		 * Only prints the command to standard output.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			System.out.println(command);
		}
	}

	/**
	 * Counts the rows of the underlying Swing table.
	 */
	public int getRowCount () {
		return getTable().getRowCount();
	}
}
