package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * OCStrikeTableModel is a generic table model that contains rows and columns.
 */
public class OCStrikeTableModel extends AbstractTableModel {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   
	/**
	 * Column headers come from the resource bundle and are loaded once, at class initialisation.
	 */
	public static final String STRIKE_COLUMN = theStringBundle.getString("OCSTM_StrikeColumn");
   
   public static final String EXPIRE_COLUMN = theStringBundle.getString("OCSTM_ExpireColumn");

	/**
	 * rows and optionDatas run in parallel: index i in both describes the same option.
	 * addRow(OptionData), removeRow and removeAllRows change both together.
	 */
	protected List<String[]> rows = new Vector<String[]>();
   
   protected Vector<OptionData> optionDatas = new Vector<OptionData>();
	protected static final int STRIKE_ID = 0;
	protected static final int EXPIRE_ID = 1;
	
	protected static final double HALF_PENNY = 0.005;
	
	
	public Object getValueAt(int row, int column) {
		Object returnValue = null;
		int size = getRowCount();
	
		// A row at or past the row count returns null instead of throwing.
		if (row < size) {
			String[] rowValues = rows.get(row);
			returnValue = rowValues[column];
		}
	
		return returnValue;
	}
	
	
	/**
	 * cleanup is a hook for releasing resources before garbage collection;
	 * this model has nothing to release.
	 */
	public void cleanup() {
	
	}	// End cleanup()
	
	
	public int getColumnCount() {
		return 2;
	}
	
	/**
	 * getRowCount is a method that returns the number of rows that are
	 * currently in the model. 
	 */
	public int getRowCount() {
		return rows.size();
	}	// End getRowCount()
	
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}	// End isCellEditable(int row, int column)

	
	public void addRow(OptionData optionData) {
	   String priceString = optionData.getStrikePriceString();
	   String dateString = optionData.getExpireDateDisplayString();
	   
		String[] values = new String[2];
		values[STRIKE_ID] = priceString;
		values[EXPIRE_ID] = dateString;

		optionDatas.addElement(optionData);
		
		addRow(values);
	}
   
   
	protected void addRow(String[] values) {
		rows.add(values);
		// Each add fires a full data-changed event rather than a row-inserted event.
		fireTableDataChanged();
	}	// End addRow(String[] values)

	
	public void removeRow(int index) {
	   rows.remove(index);
	   optionDatas.removeElementAt(index);
	   
	   fireTableDataChanged();
	}
	
	
	public void removeAllRows() {
		rows.clear();
		optionDatas.setSize(0);
		
		fireTableDataChanged();
	}	// End removeAllRows()
	
	
	public String getColumnName(int columnIndex) {
		String returnString = null;
	
		if (columnIndex == 0) {
			returnString = STRIKE_COLUMN;
		}
		else {
			// Any column other than 0 or 1 gets a null name.
			if (columnIndex == 1) {
				returnString = EXPIRE_COLUMN;
			}
		}
	
		return returnString;
	}
	
	/**
	 * Retrieve the level In-The-Money for row.
	 */
	public int getLevelInTheMoney(int row) {
	   int level = 0;
	   // An out-of-range row reports level 0.
	   if (row >= 0 && row < optionDatas.size()) {
     	   OptionData optionData = optionDatas.elementAt(row);
     	   level = optionData.getLevelInTheMoney();
	   }
		return level;
	}
	
	/**
	 * Retrieve the number of days to expiration for the row.
	 */
	public int getDaysToExpire(int row) {
	   // -1 means the row does not exist.
	   int expireDays = -1;
	   if (row >= 0 && row < optionDatas.size()) {
   	   OptionData optionData = optionDatas.elementAt(row);
   	   expireDays = optionData.getExpireDays();
	   }
	   return expireDays;
	}
}
