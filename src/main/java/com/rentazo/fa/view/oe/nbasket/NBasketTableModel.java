package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.DoubleOEBAD;
import com.rentazo.fa.data.oe.basket.NBasketEntryUtil;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PricingFormulaOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.oe.nbasket.values.NBasketEditValuesUtil;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Stores the table data for the basket, and maintains a collection of the fields/columns that appear in the basket. 
 */
public class NBasketTableModel extends AbstractTableModel implements SymbolExchangeReplyListener, ObjectReadyListener<BasketEntry>
{
    private static final BasketTableField rowNumField = OEBasketFieldList.get(BasketConstants.ROWNUM);
    private static final String EMPTY_STRING = "";
    
    private final List<BasketEntry> rowData = new ArrayList<>();    
    private final List<BasketTableField> columnIDs = new ArrayList<>();
    private final List<FieldID> analyticFieldsIDs = new ArrayList<>();

    private List<BasketEntry> filteredOutEntries = new ArrayList<>();

    private NBasketTable basketTable;
    private RedrawRowsAction redrawAction;
    private Timer redrawTimer;
    private double orderMultiplier = 1;

    
    /**
     * @param inBasketTable
     */
    public NBasketTableModel(NBasketTable inBasketTable)
    {
        // The table must be set before addColumn, which fires a structure event, and before the
        // timer starts, because the timer reads basketTable.
        setBasketTable(inBasketTable);

        //the first column is always the row number field (the order never changes)
        addColumn(rowNumField);

        //sets up and starts the redraw timer        
        initRedrawRow();
    }

    /**
     * Stops automatic update of prices on orders in the baskets
     */
    public void freezeOrderPriceUpdates()
    {
        StringOut.println("Freezing order price updates for Execution");
        for (BasketEntry entry : rowData)
        {
            // Hidden entries are frozen too, so re-filtering cannot bring back an unfrozen row.
            NBasketEntryUtil.freezeOrderPriceUpdates(entry);
        }
        for (BasketEntry entry : filteredOutEntries)
        {
            NBasketEntryUtil.freezeOrderPriceUpdates(entry);
        }
        fireTableDataChanged();
    }
    
    /**
     * Unfreezes order price updates that were previously frozen 
     */
    public void unfreezeOrderPriceUpdates()
    {
        StringOut.println("Unfreezing order price updates");
        for (BasketEntry entry : rowData)
        {
            // Hidden entries are unfrozen too, matching freezeOrderPriceUpdates.
            NBasketEntryUtil.unfreezeOrderPriceUpdates(entry);
        }
        for (BasketEntry entry : filteredOutEntries)
        {
            NBasketEntryUtil.unfreezeOrderPriceUpdates(entry);
        }
        fireTableDataChanged();
    }

    /**
     * Returns the number of rows of data
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        return rowData.size();
    }

    /**
     * Returns the total number of rows of data, including those that are filtered out
     */
    public int getEntryCount()
    {
        // Visible rows plus filtered-out entries. getRowCount counts only visible rows.
        return rowData.size() + filteredOutEntries.size();
    }
    
    /**
     * Returns the number of columns of data
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
        return columnIDs.size();
    }
    
    /**
     * Removes all columns except for the first (which is the row number field)    
     */
    public void clearColumnData()
    {
        // Assumes at least the row number column exists. That column is kept and everything else,
        // including analytic subscriptions, is dropped.
        BasketTableField firstID = columnIDs.get(0);
        columnIDs.clear();
        analyticFieldsIDs.clear();
        columnIDs.add(firstID);
//      NOTE: Do not call fireTableStructureChanged() here!!  It causes the first 2 rows to appear lower than they should when loading a template        
    }    
    
    /**
     * Removes all rows of data
     */
    public void clearRowData()
    {
        removeAllEntries();
        //NOTE:  Do not call fireTableDataChanged() here.  It is called by removeAllEntries() and doesn't need to be called twice.          
    }    
    
    /**
     * @param tableField
     * @return true if a column for this table exists; false if not.
     */
    public boolean columnExists(BasketTableField tableField)
    {
        boolean exists = false;
        if (tableField != null)
        {
            for (int i=0 ; i<columnIDs.size() && !exists ; i++)
            {
                BasketTableField columnField = columnIDs.get(i);
                // Columns are matched by ID equality. A null tableField, or a column with a null
                // ID, never counts as existing.
                if (columnField != null && columnField.getID() != null && columnField.getID().equals(tableField.getID()))
                {
                    exists = true;
                }
            }
        }
        
        return exists;
    }
    
    /**
     * Returns the basket entry for a specified row number
     * @param index row number of desired basket entry
     * @return specified basket entry
     */
    public BasketEntry getBasketEntryAt(int index)
    {
        BasketEntry entry = null;
        // Returns null for any index outside rowData rather than throwing.
        if (index >= 0 && index < rowData.size())
        {
            entry = rowData.get(index);
        }
        
        return entry;
    }

    /**
     * Returns the color key that corresponds to the current row/column
     */
    public String getColorKeyStringAt(int rowIndex, int columnIndex)
    {
        String key = null;
        // Returns null for an out-of-range row or a null entry.
        if (rowIndex >= 0 && rowIndex < rowData.size())
        {
            BasketEntry basketEntry = rowData.get(rowIndex);
            if (basketEntry != null)
            {
                String sideString = null;
                // Executed is the default status. With no message and no slicing, fills or sent
                // percentage, it stays Executed.
                String statusString = OrderEntryStrings.STATUS_EXECUTED;
                double orderSize = basketEntry.getAttributeDoubleValue(BasketConstants.ORDER_SIZE);
                double filledQuantity = basketEntry.getAttributeDoubleValue(BasketConstants.FILLED_QUANTITY);
                double percentSliced = basketEntry.getAttributeDoubleValue(BasketConstants.PERCENT_SLICED);
                double percentSent = basketEntry.getAttributeDoubleValue(BasketConstants.PERCENT_SENT);
                OEMessage message = basketEntry.findOEMessage();
                if (message == null)
                {
                    // check for complete...
                    if (percentSliced > 0 && filledQuantity >= orderSize)
                    {
                        statusString = OrderEntryStrings.STATUS_COMPLETE;
                    }
                    else if (filledQuantity > 0)
                    {
                        statusString = OrderEntryStrings.STATUS_PARTIAL;
                    }
                    else if (percentSent > 0)
                    {
                        statusString = OrderEntryStrings.STATUS_CONFIRMED;
                    }
                }
                else
                {
                    // status field
                    OEField field = message.findField(25);
                    if (field != null)
                    {
                        statusString = field.getDisplayString();
                    }

                    // NOTE:  statusString will be a non-localized string.  Since we
                    //		  have no non-localized grey color key, we use executed.
                    if (statusString.equals(OrderEntryStrings.STATUS_COMPLETE))
                    {
                        statusString = OrderEntryStrings.STATUS_EXECUTED;		
                    }
                }

                int orderSide = basketEntry.getBasketOrderSide();
                // Sides are distinct bit values 1 through 64. Any other value, including
                // combinations, leaves sideString null and the method returns null.
                switch (orderSide)
                {
                case 1:
                    sideString = OrderEntryStrings.BUY_STRING;
                    break;
                case 2:
                    sideString = OrderEntryStrings.BCOVER_STRING;
                    break;
                case 4:
                    sideString = OrderEntryStrings.SELL_STRING;
                    break;
                case 8:
                    sideString = OrderEntryStrings.SSHORT_STRING;
                    break;
                case 16:
                    sideString = OrderEntryStrings.BUYMINUS_STRING;
                    break;
                case 32:
                    sideString = OrderEntryStrings.SELLPLUS_STRING;
                    break;
                case 64:
                    sideString = OrderEntryStrings.SSX_STRING;
                    break;
                }

                if (statusString != null && sideString != null)
                {
                    //key = localized status + "." + side string id
                    key = statusString + "." + sideString;
                }
            }
        }
        
        return key;
    }

    /**
     * Returns the data for a specified row/column
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        OEBasketAttributeData attributeData = null;
        
        if (rowIndex >= 0 && rowIndex < rowData.size())
        {
            BasketEntry basketEntry = rowData.get(rowIndex);
            if (basketEntry != null)
            {
                // JTable passes model column indices here, so getColumnID is used without
                // view-to-model conversion.
                OEBasketAttributeDataID columnID = getColumnID(columnIndex);
                attributeData = basketEntry.getAttribute(columnID);
            }
        }
        
        return attributeData;
    }
    
    /**
     * @return the BasketTableField at the specified column index.
     */
    public BasketTableField getColumnField(int column)
    {
        BasketTableField fid = null;
        // column is a view index and is mapped through the table's column model. This keeps the
        // lookup correct after the user reorders columns.
        int modelIndex = getModelIndex(column);
        if (columnIDs != null && columnIDs.size() > modelIndex)
        {
        	fid = columnIDs.get(modelIndex);
        }
        
        return fid;
    }
    
    /**
     * @return the OEBasketAttributeDataID at the specified column index.
     */
    public OEBasketAttributeDataID getColumnID(int column)
    {
        // Treats column as a model index, with no view-to-model mapping. Returns null past the end
        // or when the field is null.
        OEBasketAttributeDataID columnID = null;
        if (columnIDs != null && columnIDs.size() > column)
        {
            BasketTableField fid = columnIDs.get(column);
            if (fid != null)
            {
            	columnID = fid.getID();
            }
        }        
        return columnID;
    }
    
    public int getModelIndex(int column)
    {
    	// Converts a view column index to a model index. The column model throws if the index is
    	// out of range.
    	TableColumnModel columnModel =  basketTable.getColumnModel();
    	TableColumn tablecolumn = columnModel.getColumn(column);
    	return tablecolumn.getModelIndex();
    }
    
    public OEBasketAttributeDataID getColumnIDFromAbsoluteIndex(int column)
    {
        OEBasketAttributeDataID columnID = null;
        // The size check uses the view index, and the returned ID comes from the model index it
        // maps to.
        if (columnIDs != null && columnIDs.size() > column)
        {
        	TableColumnModel columnModel =  basketTable.getColumnModel();
        	TableColumn tablecolumn = columnModel.getColumn(column);
        	int modelColumn = tablecolumn.getModelIndex();
        	
            BasketTableField fid = columnIDs.get(modelColumn);
            if (fid != null)
            {
            	columnID = fid.getID();
            }
        }        
        return columnID;    	    	
    }
    

    /**
     * @return the name of the column at a specified index.
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        String columnName = EMPTY_STRING;
        // Returns an empty title for out-of-range indexes or null fields.
        if (columnIDs != null && columnIndex < columnIDs.size())
        {
            BasketTableField fID = columnIDs.get(columnIndex);
            if (fID != null)
            {
                columnName = fID.getTitle();
            }
        }

        return columnName;
    }
    
    /**
     * Adds the specified basket entry (row) to the table data
     * @param basketEntry
     * @param refreshTable indicates whether the table's visible data should be refreshed 
     * @return the row index of the newly-added row
     */
    public int addRow(BasketEntry basketEntry, boolean doSubscribeActions, boolean refreshTable)
    {
        StringOut.println("Basket table model: Add row: basketEntry=" + basketEntry + ", doSubscribeActions=" + doSubscribeActions);
        // The new entry always goes at the end, so its index is the last row. It is subscribed
        // with the analytic fields of the columns present at this moment.
        rowData.add(basketEntry);
        int rowIndex = rowData.size() - 1;
        
        if (doSubscribeActions)
        {
        	basketEntry.subscribeSymbol(analyticFieldsIDs);
        }
        
        //update the entry defaults (side, order type  etc based off of the symbol type
        updateBasketEntryOEDefaults(basketEntry);
        //mark the basket as dirty (can potentially be saved to disk)
        basketTable.setIsDirty();
        
        if (refreshTable)
        {
        	fireTableDataChanged();
        }

        return rowIndex;
    }
    
    /**
     * Adds the specified fields as table columns, if not already there
     * @param fields
     */
    public void addColumns(BasketTableField[] fields)
    {
        for (BasketTableField column : fields)
        {
            if (!columnExists(column))
            {
                columnIDs.add(column);
                
                if (column != null && column.isAnalyticField())
                {
                    OEBasketAttributeDataID basketID = column.getID();
                    int fieldIntID = basketID.getTypeID();
                    
                    // A field ID unknown to FieldIDList adds the column but no analytic
                    // subscription field.
                    FieldID analyticField = FieldIDList.get(fieldIntID);
                    if (analyticField != null)
                    {
                        analyticFieldsIDs.add(analyticField);
                    }
                }
            }
        }
        //let the table know that column(s) were added and that it needs to update its view        
        fireTableStructureChanged();
    }

    /**
     * Adds the specified fields as table columns, if not already there
     * @param fields
     */
    public void addColumns(List<BasketTableField> fields)
    {
        for (BasketTableField column : fields)
        {
            if (!columnExists(column))
            {
                columnIDs.add(column);
                
                if (column != null && column.isAnalyticField())
                {
                    OEBasketAttributeDataID basketID = column.getID();
                    int fieldIntID = basketID.getTypeID();
                    
                    FieldID analyticField = FieldIDList.get(fieldIntID);
                    if (analyticField != null)
                    {
                        analyticFieldsIDs.add(analyticField);
                    }
                }
            }
        }
        //let the table know that column(s) were added and that it needs to update its view        
        fireTableStructureChanged();
    }
    
    /**
     * Adds the specified field as a column (if not already there)
     * @param column 
     */
    private void addColumn(BasketTableField column)
    {
        //only add columns that aren't already there
        if (column != null && !columnExists(column))
        {
            columnIDs.add(column); 
            
            if (column.isAnalyticField())
            {
                OEBasketAttributeDataID basketID = column.getID();
                int fieldIntID = basketID.getTypeID();
                
                FieldID analyticField = FieldIDList.get(fieldIntID);
                if (analyticField != null)
                {
                    analyticFieldsIDs.add(analyticField);
                }
            }
            
            //let the table know that column(s) were added and that it needs to update its view        
            fireTableStructureChanged();
        }
    }    

	/**
	 * Returns true if a specified cell can be edited
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		boolean isEditable = true;
		if (basketTable != null)
		{
            OEBasketAttributeDataID columnID = getColumnID(columnIndex);
			isEditable = basketTable.isEditable(columnID);
			if (isEditable)
			{
			    // rowIndex is not range-checked, so it must be a valid row when basketTable is
			    // set.
			    BasketEntry entry = rowData.get(rowIndex);
			    isEditable = basketTable.isEditable(entry, columnID);
			    if (isEditable)
			    {
    				// An offset type showing the dollars string is locked for editing.
    				if (columnID.equals(BasketConstants.TARGET_PRICE_OFFSET_TYPE))
    				{
    					OEBasketAttributeData attribute = entry.getAttribute(columnID);
    					if (attribute != null)
    					{
    					    String columnString = attribute.toString();
    					    if (PriceOffsetTypeOEBAD.DOLLARS_STRING.equals(columnString))
    						{
    							isEditable = false;
    						}
    					}
    				}
    				else if (columnID.equals(BasketConstants.SUB_ACCOUNT))
                    {
                        // If the symbol data is not loaded yet, the sub-account stays editable. It
                        // is locked only once the loaded symbol data shows sub-accounts are
                        // unsupported.
                        SymbolData sd = entry.getSymbolDataNoWait();
                        if ( sd != null )
                        {
                            if ( !NBasketEditValuesUtil.supportSubAccounts(sd) )
                            {
                                isEditable = false;
                            }
                        }                        
                    }
			    }
			}
		}

		// never allow editing on the row number field (this should always be the first field and the order should never change)
		if (columnIndex == 0)
		{
		    isEditable = false;
		}
		
		return isEditable;
	}
        
    /**
     * Sets the specified value at the specified row/column position
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        if (rowIndex < rowData.size())
        {
            BasketEntry entry = rowData.get(rowIndex);
            OEBasketAttributeDataID columnID = getColumnID(columnIndex);
            if (columnID != null)
            {
                OEBasketAttributeData attribute = getAttributeAddIfNotFound(entry, columnID, columnIndex);
                if (attribute != null)
                {
                	// Special handling for symbols and certain other attributes.. otherwise 
                	//   setting of another attribute is fine.
                	if (attribute instanceof SymbolOEBAD)
                	{
                		// need to take special steps for symbols...
                		setSymbolField((SymbolOEBAD) attribute, (String) aValue);
                	}
                	else if (   (attribute instanceof PricingFormulaOEBAD)
                			 || (attribute instanceof BrokerStrategyOptionsOEBAD)
                			 || (attribute instanceof DestinationOEBAD)
                			 || (attribute instanceof BrokerStrategyOEBAD)
                			)
                	{
                		/*
                		 * Ignore any attempts to directly set those.. only allow
                		 * the updates as calculated inside the AD
                		 */
                	}
                	else if (	(attribute instanceof DoubleOEBAD) 
                			 && (columnID == BasketConstants.STOP_PRICE)
                			)
                	{
                		// running into null strings for fields... just do some manual parsing to approve the change
                		setStopPrice((DoubleOEBAD) attribute, (String) aValue);
                	}
                	else
                	{
                		// set actual value...
                		attribute.setValue(aValue);
                	}
                	// This still runs for the attribute types whose direct edits are ignored
                	// above, and the row is still marked dirty.
                	updateDependentAttributes(entry, columnID, attribute);                   

                	//set the table that it is dirty (so it can possibly be saved)
                    basketTable.setIsDirty();
                }
            }

        }
        
        // Deferred to the event thread and fired even when no attribute was changed. The captured
        // rowIndex refers to rowData as it was at the time of the call.
        SwingUtilities.invokeLater(() -> fireTableRowsUpdated(rowIndex, rowIndex));        
    }

    /**
     * Sets the stop price (does some extra checking to make sure we do not have NULL values)
     * @param attribute
     * @param aValue
     */
	private void setStopPrice(DoubleOEBAD attribute, String aValue)
	{
        // Null or empty input clears the stop price rather than being ignored.
        if ((aValue == null) || aValue.isEmpty()) 
        {
        	attribute.setEmpty();
        }
        else 
        {
        	try 
        	{
        		// on logic of a new double.. simply make sure the value does parse however we want
        		UniversalNumberFormat unf = new UniversalNumberFormat();
        		SymbolData sd = attribute.getSymbolDataNoWait();
        		if (sd != null)
        		{
        			// Parsing uses the symbol's server and display price bases when the symbol
        			// data is already loaded, and the default format otherwise.
        			unf.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
        		}
        		Number newValue = unf.parse(aValue);
        		
        		// Only strictly positive prices are accepted. The original text is stored, not the
        		// parsed number. Zero, negative and unparseable input leave the old value in
        		// place.
        		if (newValue.doubleValue() > 0) 
        		{
        			attribute.setValue(aValue);
        		}
        	}
        	catch (Exception e)
        	{
        		// values that do not parse are ignored
        	}
        }
	}
	
	/**
	 * get attribute value if its a known attribute.. if attribute is not found and the columnID is not known, then 
	 * return null.. and trat this row as a 'open' row
	 * @param entry
	 * @param columnID
	 * @param columnIndex
	 * @return OEBasketAttributeData
	 */
    private OEBasketAttributeData getAttributeAddIfNotFound(BasketEntry entry, OEBasketAttributeDataID columnID, int columnIndex)
    {
        OEBasketAttributeData attribute = entry.getAttribute(columnID);
        if (attribute == null)
        {
            //doesn't exist yet so create an instance of an OE Basket Attribute Data for the columnID
        	//and put it into the basket entry attributes
        	BasketTableField field = columnIDs.get(columnIndex);
            if (field != null)
            {
                try
                {
                    attribute = field.createNewInstanceOfAD();
                    entry.putAttribute(attribute);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return attribute;
    }
    
    private void updateDependentAttributes(BasketEntry entry, OEBasketAttributeDataID changedColumnID, OEBasketAttributeData changedAttr)
    {
    	// IDs are compared by reference against the BasketConstants instances. An order type
    	// change rebuilds the pricing fields before the legacy fields, and the legacy update gets
    	// false here but true for formula changes.
    	if (BasketConstants.ORDER_TYPE == changedColumnID) 
    	{
    		// ordertype has changed -> update pricing fields
    		NBasketEntryUtil.updatePricingFieldsFromOrderType(entry);
    		NBasketEntryUtil.updateLegacyPricingFieldsWithNew(entry, false);
    	} 
    	else if (   (BasketConstants.PRICING_FORMULA == changedColumnID) 
    			 || (BasketConstants.ORDER_PRICING == changedColumnID) 
    			)
    	{
    		// price formula has changed -> update the legacy pricing fields from it
    		NBasketEntryUtil.updateLegacyPricingFieldsWithNew(entry, true);
    	}
    	else if (   (BasketConstants.ACCOUNT == changedColumnID) 
   			     || (BasketConstants.ACCT_SHORT == changedColumnID)
   			    )
    	{
    		// account has changed -> update the related account fields
    		updateAccountFieldsFrom(entry, changedColumnID, changedAttr);
    	}
    	else if (   (BasketConstants.ORDER_SIDE == changedColumnID)
    			)
    	{
    		// side has changed -> update the legacy pricing values
    		NBasketEntryUtil.updateLegacyPricingFieldsWithNew(entry);
    	}
    }
    
    private void updateAccountFieldsFrom(BasketEntry entry, OEBasketAttributeDataID sourceColumnID, OEBasketAttributeData sourceAttr)
    {
    	// get account
    	OEMessageAccount account = (OEMessageAccount) sourceAttr.getValue();
    	try {
			entry.setAttributeValue(BasketConstants.ACCT_SHORT, account);
			entry.setAttributeValue(BasketConstants.ACCOUNT, account);
			entry.setAttributeValue(BasketConstants.COMPANY_NAME, account);
		} catch (Exception e) {
		}
    }

    /**
     * Special handling for changing symbols.  No symbolconflicts, just 
     * leave as is, unless the conflict checking/auto insert advanced
     * feature are on.
     * 
     * @param attribute
     * @param aValue
     */
	private void setSymbolField(SymbolOEBAD attribute, String aValue)
	{
		// only allow a change if different from existing.. this is to prevent
		// setValueAt to be called when a (un)checking of a row occurred.. 
        if (   (attribute.getDisplayString() != null) 
        	&& attribute.getDisplayString().equals(aValue))
		{
			return;
		}
		
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        boolean symbolConflictEnabledPref = false;
        SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
        if (settingsData != null)
        {
            symbolConflictEnabledPref = settingsData.getBoolean("FeatureEnabled", false);
        }
        
        if ( symbolConflictEnabledPref )
        {
            boolean havePreferredExchange = false;
            settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
            if ( symbolConflictEnabledPref && settingsData != null )
            {
                int symbolCount = settingsData.getInt("SymbolCount", 0);
                for (int i = 0; i < symbolCount; i++)
                {
                    // Entries are stored as "SYMBOL,EXCHANGE". For "ABC,XYZ", symbolStr is "ABC"
                    // and defaultExchangeStr is "XYZ". The match against the typed value ignores
                    // case.
                    String symbolExchStr = settingsData.get("Symbol_" + i, EMPTY_STRING);
                    int commaIndex = symbolExchStr.indexOf( ',' );
                    String symbolStr = symbolExchStr.substring( 0, commaIndex );                    
                    if ( aValue.equalsIgnoreCase( symbolStr ) )
                    {
                        String defaultExchangeStr = symbolExchStr.substring( commaIndex+1 );

                        SymbologyInfo symInfo = new SymbologyInfo(symbolStr);
                        symInfo.setExchangeCode(defaultExchangeStr);
                        symInfo.updateSubscribedString();
                        attribute.setValue(symInfo.getSubscribedString());
                        
                        havePreferredExchange = true;
                        break;
                    }
                }
            }
            // Without a preferred exchange, the bare symbol is stored and the exchange list is
            // requested. OE defaults are applied later in updateItem when the reply arrives, not
            // here.
            if ( !havePreferredExchange )
            {
                //	Place the symbol without any other symbology source - avoid conflict.
                SymbologyInfo symInfo = new SymbologyInfo(aValue);
                symInfo.updateSubscribedString();
                attribute.setValue(symInfo.getSubscribedString());

                // request the missing exchange for the symbol
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                        symInfo.getSubscribedString(), 
                        new SymbolExchangeRequestListener(getBasketTable(), 0, symInfo, attribute, this));
            }
            else
            {
                updateBasketEntryOEDefaults(attribute.getParentBasketEntry());
            }
        }
        else
        {
            attribute.setValue(aValue);
            updateBasketEntryOEDefaults(attribute.getParentBasketEntry());
        }
		
	}

    public List<ILFieldID> getCurrentFieldsVector()
    {
        List<ILFieldID> returnVector = new Vector<ILFieldID>();
        
        int numCol = getColumnCount();
        // Index 0 is the row number column and is skipped. Fields come back in view order.
        for (int i=1 ; i<numCol; i++)
        {
            returnVector.add(getColumnField(i));
        }
         
        return returnVector;        
    }

    public BasketTableField[] getCurrentFields()
    {
        int numCol = getColumnCount();
        // Length is column count minus one, so this is an empty array when only the row number
        // column exists.
        BasketTableField[] returnFields = new BasketTableField[numCol-1];
        for (int i=1 ; i<numCol; i++)
        {
            returnFields[i-1] = getColumnField(i);
        }
         
        return returnFields;        
    }

    public BasketEntry getEntryAt(int inIndex)
    {
        // Returns null past the end. Unlike getBasketEntryAt, a negative index is not checked.
        if (inIndex < rowData.size())
            return rowData.get(inIndex);                    
        return null;
    }

    /**
     * Recalculates the total order size of all entries with the new multiplier
     */
    public void orderSizeMultiplierChanged(double multiplier)
    {
    	int size = rowData.size();

    	// The multiplier is kept for updateTotalOrderSize on rows added later and applied to
    	// hidden entries too. No table event is fired here.
    	this.orderMultiplier = multiplier;
    	for (int i=0 ; i<size ; i++)
    	{
    		BasketEntry entry = rowData.get(i);
    		NBasketEntryUtil.calculateTotalOrderSize(entry, multiplier);
    	}

    	// also need to update entries in the other view...
    	int filteredSize = filteredOutEntries.size();
    	for (int i=0 ; i<filteredSize ; i++)
    	{
    		BasketEntry entry = filteredOutEntries.get(i);
    		NBasketEntryUtil.calculateTotalOrderSize(entry, multiplier);
    	}
    }
    
    public void updateTotalOrderSize(BasketEntry entry)
    {
    	NBasketEntryUtil.calculateTotalOrderSize(entry, this.orderMultiplier);
    }
    
    /**
     * Inverts all order sides (buy->sell, sell->buy, short->cover, cover->short) for all entries or only the selected ones - if some entries are selected
     */
    public void invertAllOrderSides()
    {
        int size = rowData.size();
        int selectedCnt = basketTable.getSelectedCount();
        // With no selection, or with every row selected, all entries are inverted, including
        // filtered-out ones. Otherwise only the selected visible rows are inverted.
        if (selectedCnt == 0 || selectedCnt == size)
        {
            invertAll(size);
        }
        else
        {
            invertSelected();
        }
        
        //set the table that it is dirty (so it can possibly be saved)
        basketTable.setIsDirty();
        
        fireTableDataChanged();
    }    
    

    private void invertSelected()
    {
        int[] currentSelectedEntries = basketTable.getSelectedRows();
        // Selected view rows are used directly as rowData indices.
        for (int rowNo : currentSelectedEntries)
        {
            BasketEntry entry = rowData.get(rowNo);
            NBasketEntryUtil.invertSide(entry);
        }
    }

    private void invertAll(int size)
    {
        //the real table data
        for (int i=0 ; i<size ; i++)
        {
            BasketEntry entry = rowData.get(i);
            NBasketEntryUtil.invertSide(entry);
        }
        
        //the filtered out table data
        int filteredSize = filteredOutEntries.size();
        for (int i=0 ; i<filteredSize; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            NBasketEntryUtil.invertSide(entry);
        }
    }
    
    public BasketEntryList generateBasketEntryList(OEBasketAttributeDataID mergeCommonEntriesOnAttributeID)
    {
        // Entries are cloned before merging on the given attribute, so merging cannot alter the
        // table's own entries.
        BasketEntryList entryList = new BasketEntryList(true);

        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            BasketEntry clonedEntry = (BasketEntry)entry.clone();
            entryList.addEntrySameSA(clonedEntry, mergeCommonEntriesOnAttributeID);
        }
        
        int filteredSize = filteredOutEntries.size();
        for (int i=0 ; i<filteredSize; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            BasketEntry clonedEntry = (BasketEntry)entry.clone();
            entryList.addEntrySameSA(clonedEntry, mergeCommonEntriesOnAttributeID);
        }

        return entryList;
    }

    public BasketEntryList generateBasketEntryList()
    {
        // Contains the table's own entry objects, not copies, from both visible and filtered-out
        // lists. Null entries are skipped.
        BasketEntryList entryList = new BasketEntryList(true);

        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            if (entry != null)
            {
                entryList.addEntry(entry);
            }
        }
        
        int filteredSize = filteredOutEntries.size();
        for (int i=0 ; i<filteredSize; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            if (entry != null)
            {
                entryList.addEntry(entry);
            }
        }

        return entryList;
    }

    public BasketEntryList generateClonedBasketEntryList()
    {
        BasketEntryList entryList = new BasketEntryList(true);

        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            if (entry != null)
            {
                BasketEntry clonedEntry = (BasketEntry)entry.clone();
                entryList.addEntry(clonedEntry);
            }
        }
        
        int filteredSize = filteredOutEntries.size();
        for (int i=0 ; i<filteredSize; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            if (entry != null)
            {
                BasketEntry clonedEntry = (BasketEntry)entry.clone();
                entryList.addEntry(clonedEntry);
            }
        }

        return entryList;
    }    

    public BasketEntryList generateViewableBasketEntryList()
    {
        // Visible rows only; filtered-out entries are excluded.
        BasketEntryList entryList = new BasketEntryList(true);

        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            if (entry != null)
            {
                entryList.addEntry(entry);
            }
        }
        
        return entryList;
    }
    
    public BasketEntryList generateClonedViewableBasketEntryList()
    {
        BasketEntryList entryList = new BasketEntryList(true);

        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            if (entry != null)
            {
                BasketEntry clonedEntry = (BasketEntry)entry.clone();
                entryList.addEntry(clonedEntry);
            }
        }
        
        return entryList;
    }

    public BasketEntryList generateFilteredBasketEntryList()
    {
        // Filtered-out entries only.
        BasketEntryList entryList = new BasketEntryList(true);

        int size = filteredOutEntries.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            if (entry != null)
            {
                entryList.addEntry(entry);
            }
        }
        
        return entryList;
    }

    public BasketEntryList generateClonedFilteredBasketEntryList()
    {
        BasketEntryList entryList = new BasketEntryList(true);

        int size = filteredOutEntries.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = filteredOutEntries.get(i);
            if (entry != null)
            {
                BasketEntry clonedEntry = (BasketEntry)entry.clone();
                entryList.addEntry(clonedEntry);
            }
        }
        
        return entryList;
    }    

    /**
     * Sets the table for the specified basket list
     * @param basketList
     */
    public void setBasketEntryList(BasketEntryList basketList)
    {
        setBasketEntryList(basketList, true);
    }
    
    /**
     * Sets the table for the specified basket list
     * @param basketList
     * @param doSubscribeActions whether or not any symbol subscriptions should be performed for the underlying entries
     */
    void setBasketEntryList(BasketEntryList basketList, boolean doSubscribeActions)
    {
        //remove any current entries, then add the specified list of entries
        removeAllEntries(doSubscribeActions);
        // When doSubscribeActions is false, the old entries are dropped without cleanup. That is
        // only right when the same objects are being put back, as applyFilter does.
        addBasketEntryList(basketList, doSubscribeActions);
    }
    
    /**
     * Adds list of entries to the basket Table
     * @param basketList
     */
    public void addBasketEntryList(BasketEntryList basketList)
    {
        addBasketEntryList(basketList, true);
    }
    
    
    /**
     * Adds list of entries to the basket Table
     * @param basketList
     */
    public void addBasketEntryList(BasketEntryList basketList, boolean doSubscribeActions)
    {
        List<BasketEntry> basketEntries = basketList.getEntryList();
        for (BasketEntry entry : basketEntries) {
            //add the basket entry to the table (but don't refresh the entire table)
            addRow(entry, doSubscribeActions, false);
        }
        
        //refresh the entire table
        fireTableDataChanged();
    }


    // set the basket for this table...
    public void setBasketTable(NBasketTable inBasketTable)
    {
        basketTable = inBasketTable;		
    }
    

    /**
     * Applies the filter to the entire entry list
     * @param filterMask
     * @param attributeID the AD the filter is based on 
     */
    public void applyFilter(int filterMask, OEBasketAttributeDataID attributeID)
    {
        //get the entire list of entries, then filter them to see which to show or not   to show
        BasketEntryList allEntries = generateBasketEntryList();
        // allEntries holds the table's own entry objects, not clones. They are re-added with
        // doSubscribeActions false, so they are neither cleaned up nor subscribed again, and their
        // existing subscriptions carry over into both lists.
        List<BasketEntry> newFilteredOutList = new ArrayList<BasketEntry>();
        allEntries.applyFilter(filterMask, attributeID, newFilteredOutList);

        //reset the contents of the table based off of the filter results
        setBasketEntryList(allEntries, false);
        // Must come after setBasketEntryList. removeAllEntries clears whatever list
        // filteredOutEntries points at, so installing the new list first would empty it.
        setFilteredOutEntries(newFilteredOutList);

        //refresh the entire view
        fireTableDataChanged();
    }

    public List<BasketEntry> getFilteredOutEntries()
    {
        // This is the live list, and it is replaced, not cleared, by applyFilter.
        return filteredOutEntries;
    }

    private void setFilteredOutEntries(List<BasketEntry> filteredOutEntries)
    {
        this.filteredOutEntries = filteredOutEntries;
    }

    /**
     * Removes a single entry from the table
     * @param rowIndex 
     */
    public void removeEntryAt(int rowIndex)
    {
        //remove the specified row
        BasketEntry removedEntry = rowData.remove(rowIndex);
        if (removedEntry != null)
        {
            // The removed entry is cleaned up here; rowIndex must be within rowData or remove
            // throws.
            removedEntry.cleanup();
        }

        //clear the selection
        basketTable.getSelectionModel().clearSelection();

        //mark the table as dirty (can possibly be saved)
        basketTable.setIsDirty();

        //refresh the table data
        fireTableDataChanged();
    }
    
    /*
     * returns a basketentry array with the selected entries or null
     * <p>
     * Facilitate manual re-selection of the baskets after all entries are 
     * deleted from table and refreshed rather than deletion row-by-row 
     */
    BasketEntry[] getCurrentSelectedBaskets()
    {
        // Selected view rows are used directly as rowData indices. The result is null, not an
        // empty array, when nothing is selected.
        int[] selectedRows = basketTable.getSelectedRows();
        BasketEntry[] returnEntries = null;
        if (selectedRows.length > 0)
        {
            returnEntries = new BasketEntry[selectedRows.length];
            for (int i=0; i<selectedRows.length; i++)
            {
                returnEntries[i] = rowData.get(selectedRows[i]);
            }
        }
        return returnEntries;
    }
    
    /*
     * Allows rows select according to basketEntry object
     */
    public void setCurrentSelectedBaskets(BasketEntry[] selectedEntries)
    {
        if (selectedEntries != null)
        {
            // Entries that are no longer in rowData are skipped. The existing selection is added
            // to, not cleared.
            basketTable.selectAllColumns();
            for (int i=0; i<selectedEntries.length; i++)
            {
                int rowIndex = rowData.indexOf(selectedEntries[i]);
                if (rowIndex != -1)
                {
                    LogFile2.println(2, "addRowSelectionInterval.rowIndex:" + rowIndex);
                    basketTable.addRowSelectionInterval(rowIndex, rowIndex);                    
                }
            }
        }
    }
    
    /**
     * Remove a single basket entry (whether already processed or not)
     * @param basketEntry 
     * @return true if the entry was properly removed from the table
     */
    public boolean removeEntry(BasketEntry basketEntry)
    {
        //keep track of current selection        
        BasketEntry[] currentSelectedEntries = getCurrentSelectedBaskets();
        
        //remove the specified row
        boolean removed = rowData.remove(basketEntry);
        if (!removed)
        {
            //try to remove this entry from the filtered list (if it was filtered them)
            removed = filteredOutEntries.remove(basketEntry);
        }

        // The order matters here. The data-changed event makes JTable clear its selection, so the
        // entries captured before removal are reselected afterwards by reference.
        if (removed)
        {
            //remove the entry
            basketEntry.cleanup();
    
            //mark the table as dirty (can potentially be saved)
            basketTable.setIsDirty();
    
            //refresh the table data
            fireTableDataChanged();
            
            //reset the previous selection
            setCurrentSelectedBaskets(currentSelectedEntries);
        }
        
        return removed;
    }

    /**
     * Removes all of the entries from the table
     */
    public void removeAllEntries() 
    {
        removeAllEntries(true);
    }

    /**
     * Removes all of the entries from the table
     */
    private void removeAllEntries(boolean unsubscribeOld) 
    {
        // When unsubscribeOld is false the entries are dropped without cleanup, so they can be
        // re-added with their subscriptions intact.
        if (unsubscribeOld)
        {
            for (int i=0 ; i<rowData.size() ; i++)
            {
                BasketEntry entry = rowData.get(i);
                if (entry != null)
                {
                    entry.cleanup();
                }
            }
                        
            for (int i=0 ; i<filteredOutEntries.size() ; i++)
            {
                BasketEntry entry = filteredOutEntries.get(i);
                if (entry != null)
                {
                    entry.cleanup();
                }
            }
        }

        //clear the entry data list
        rowData.clear();
        filteredOutEntries.clear();

        //clear the table's current selection
        basketTable.getSelectionModel().clearSelection();

        //mark the table as dirty (unsaved
        basketTable.setIsDirty();

        //refresh the table's view
        fireTableDataChanged();
    }
    
    /**
     * Performs any necessary cleanup (so this class can be garbage collected)
     */
    public void cleanup()
    {
        //remove all entries (and perform appropriate cleanup on them)
        removeAllEntries();
        
        //stop the redraw timer 
        if (redrawTimer != null)
        {
            // Without this the timer keeps firing and keeps a reference to this model.
            redrawTimer.stop();
        }
    }

    /**
     * Removes any entries that do not have symbols
     * @param currentSelectedRows - currently selected rows
     * @return  new selected rows (maybe null if no actual change)
     */
    public int[] removeEntriesWithoutSymbols(int[] currentSelectedRows)
    {
        List<BasketEntry> rowsToDelete = new ArrayList<BasketEntry>();    
        List<BasketEntry> filteredRowsToDelete = new ArrayList<BasketEntry>();    
        
        // Iterate over existing row table before deleting
        for (BasketEntry basketEntry : rowData)
        {
            if (!basketEntry.hasSymbol())
            {
                rowsToDelete.add(basketEntry);
            }
        }
        for (BasketEntry basketEntry : filteredOutEntries)
        {
            if (!basketEntry.hasSymbol())
            {
                filteredRowsToDelete.add(basketEntry);
            }
        }        
        
        int[] newSelectedRows = null;
        // Returns null when nothing was removed. Otherwise it returns the surviving selection,
        // which may be an empty array.
        if (rowsToDelete.size() > 0 || filteredRowsToDelete.size() > 0)
        {
            // Copy existing selection
            BasketEntry[] oldSelectedEntries = new BasketEntry[currentSelectedRows.length];   
            for ( int i = 0; i < oldSelectedEntries.length; i++ )
            {
                oldSelectedEntries[i] = rowData.get( currentSelectedRows[i] );
            }
            
            // Delete entries with no symbols
            for ( int i = 0; i < rowsToDelete.size(); i++ )
            {
                BasketEntry basketEntry = rowsToDelete.get(i);
       	        rowData.remove(basketEntry);
                basketEntry.cleanup();
             }

            for ( int i = 0; i < filteredRowsToDelete.size(); i++ )
            {
                BasketEntry basketEntry = filteredRowsToDelete.get(i);
                filteredOutEntries.remove(basketEntry);
                basketEntry.cleanup();
            }            
            
              
            // fire the updates / selection changes / etc....
            fireTableDataChanged(); 

            List<Integer> newSelectionIndexes = new ArrayList<Integer>();
    		for (int i = 0; i < oldSelectedEntries .length; i++)
    		{
    			int entryIndex = rowData.indexOf(oldSelectedEntries[i]);
    			if ( entryIndex != -1)
    			{
    				newSelectionIndexes.add(entryIndex);
    			}
    		}		

    		newSelectedRows = new int[newSelectionIndexes.size()];
    		for (int index = 0; index < newSelectedRows.length; index++) {
    			newSelectedRows[index] = newSelectionIndexes.get(index);
    		}    		
        }
        
        return newSelectedRows;
    }

    
    /**
     * Removes any entries that do not have symbol strings
     * @param currentSelectedRows - currently selected rows
     * @return  new selected rows (maybe null if no actual change)
     */
    public int[] removeEmptyEntries(int[] currentSelectedRows)
    {
        List<BasketEntry> rowsToDelete = new ArrayList<BasketEntry>();    
        List<BasketEntry> filteredRowsToDelete = new ArrayList<BasketEntry>();    
        
        // need to iterate on the existing row count before deleting
        for (BasketEntry basketEntry : rowData)
        {
            if (!basketEntry.hasSymbolString())
            {
                rowsToDelete.add(basketEntry);
            }
        }
        for (BasketEntry basketEntry : filteredOutEntries)
        {
            if (!basketEntry.hasSymbolString())
            {
                filteredRowsToDelete.add(basketEntry);
            }
        }        
        
        int[] newSelectedRows = null;
        if (rowsToDelete.size() > 0 || filteredRowsToDelete.size() > 0)
        {
            // copy existing selection so it can be rebuilt after the update
            BasketEntry[] oldSelectedEntries = new BasketEntry[currentSelectedRows.length];   
            for ( int i = 0; i < oldSelectedEntries.length; i++ )
            {
                oldSelectedEntries[i] = rowData.get( currentSelectedRows[i] );
            }
            
            // remove the entries and then reselect / rebuild the selection...
            for ( int i = 0; i < rowsToDelete.size(); i++ )
            {
                BasketEntry basketEntry = rowsToDelete.get(i);
       	        rowData.remove(basketEntry);
                basketEntry.cleanup();
             }

            for ( int i = 0; i < filteredRowsToDelete.size(); i++ )
            {
                BasketEntry basketEntry = filteredRowsToDelete.get(i);
                filteredOutEntries.remove(basketEntry);
                basketEntry.cleanup();
            }            
            
              
            // fire the updates / selection changes / etc....
            fireTableDataChanged(); 

            // attempt to update again the selections
            List<Integer> newSelectionIndexes = new ArrayList<Integer>();
    		for (int i = 0; i < oldSelectedEntries .length; i++)
    		{
    			int entryIndex = rowData.indexOf(oldSelectedEntries[i]);
    			if ( entryIndex != -1)
    			{
    				newSelectionIndexes.add(entryIndex);
    			}
    		}		

    		newSelectedRows = new int[newSelectionIndexes.size()];
    		for (int index = 0; index < newSelectedRows.length; index++) {
    			newSelectedRows[index] = newSelectionIndexes.get(index);
    		}    		
        }
        
        return newSelectedRows;
    }

    
    /**
     * Bundles the current state of the table into the specified table state
     * @param basketTableState the current table state
     */
    public void saveState(NBasketTableState basketTableState) 
    {
        List<BasketEntry> newRowData = new ArrayList<BasketEntry>();
        // Shallow copies: later changes to the model's lists do not affect the saved state, but
        // the entry objects are shared.
        newRowData.addAll(rowData);
        basketTableState.setRowData(newRowData);
        
        List<BasketEntry> newFilteredOutEntries = new ArrayList<BasketEntry>();
        newFilteredOutEntries.addAll(filteredOutEntries);
        basketTableState.setFilteredOutEntries(newFilteredOutEntries);
    }
    
    
    /**
     * Sets the state for this table to the specified basket table state
     * @param basketTableState state to set the table to
     */
    public void restoreState(NBasketTableState basketTableState) 
    {
        //NOTE: columns must be set separately, so they aren't dealt with here
        //SETTING THE DATA (row data)
        rowData.clear();
        // Columns are not restored here. Row data must be non-null, and a null filtered list is
        // treated as empty.
        rowData.addAll(basketTableState.getRowData());

        //SETTING FILTEREDOUTENTRIES(s)
        filteredOutEntries.clear();
        List<BasketEntry> stateFilteredOutEntries = basketTableState.getFilteredOutEntries();
        if (stateFilteredOutEntries != null)
        {
            filteredOutEntries.addAll(stateFilteredOutEntries);
        }

        //refresh the table data
        fireTableDataChanged();
    }

    /**
     * Sorts the table by the requested column 
     * @param columnIndex - index of the column to sort
     * @param isAcending - should the sort be acending (true or false for decending)
     */
    public void sort(int columnIndex, boolean isAcending)
    {
    	System.out.println("BasketTableModel.sort isAcending:" + isAcending);

    	// columnIndex is treated as a model index.
    	OEBasketAttributeDataID columnID = getColumnID(columnIndex);
    	int numberOfEntries = rowData.size();
    	List<OEBasketAttributeData> attributeList = new ArrayList<>();
    	List<BasketEntry> entriesWithoutAttribute = new ArrayList<>();
    	for (int i=0 ; i<numberOfEntries ; i++)
    	{
    		BasketEntry basketEntry = rowData.get(i);
    		OEBasketAttributeData attribute = basketEntry.getAttribute(columnID);
    		if (attribute == null)
    		{
    			entriesWithoutAttribute.add(basketEntry);
    		}
    		else
    		{
    			attributeList.add(attribute);
    		}
    	}
    	OEBasketAttributeData[] attributeArray = attributeList.toArray(new OEBasketAttributeData[0]);
    	numberOfEntries = attributeArray.length;
    	
    	// Only visible rows are sorted; filteredOutEntries keeps its order. Descending order is
    	// the ascending result read backwards.
    	Util.sortArray(attributeArray);    	
    	
    	rowData.clear();
    	if (isAcending)
    	{
    		for (int i=0 ; i < numberOfEntries ; i++)
    		{
    			// Rows are rebuilt from each attribute's parent entry; rows with no attribute for
    			// this column are appended after the sorted rows.
    			rowData.add(attributeArray[i].getParentBasketEntry());
    		}
    	}
    	else
    	{
    		for (int i=numberOfEntries-1 ; i >= 0 ; i--)
    		{
    			rowData.add(attributeArray[i].getParentBasketEntry());
    		}
    	}
    	rowData.addAll(entriesWithoutAttribute);
    	
    	fireTableDataChanged();
    }



    public List<FieldID> getAnalyticFieldsIDs()
    {
        // The live list that addColumns and clearColumnData change.
        return analyticFieldsIDs;
    }

    
    public void subscribeAllSymbolsToField(FieldID analyticField)
    {
        // Only visible rows are subscribed; filtered-out entries are not.
        int size = rowData.size();
        for (int i=0 ; i<size; i++)
        {
            BasketEntry entry = rowData.get(i);
            entry.subscribeAnalyticField(analyticField);
        }
    }

    
    /**
     * @return a copy of the column IDs
     */
    public List<BasketTableField> copyColumnIDs()
    {
        List<BasketTableField> copyOfColumnIDs = new ArrayList<BasketTableField>();
        copyOfColumnIDs.addAll(columnIDs);
        
        return copyOfColumnIDs;
    }
    
    /**
     * @param columnAD the Attribute we are looking for in the columns
     * @return the index within the table for the column; -1 if not found
     */
    public int findColumnIndex(OEBasketAttributeDataID columnAD)
    {
        int foundIndex = -1;
        
        // Returns the first matching model index.
        for (int i=0 ; i<columnIDs.size() && foundIndex == -1 ; i++)
        {
            OEBasketAttributeDataID tableColumnAD = getColumnID(i);
            if (tableColumnAD != null && tableColumnAD.equals(columnAD))
            {
                foundIndex = i;
            }
        }
        
        return foundIndex;
    }
    
    public NBasketTable getBasketTable()
    {
        return basketTable;
    }
    
    @Override
    public boolean updateItem(String updatedSymbol, Object passThruParams)
    {
        // passThruParams is the SymbolOEBAD handed to SymbolExchangeRequestListener in
        // setSymbolField. The reply sets its symbol and then applies OE defaults, completing that
        // path.
        SymbolOEBAD attr = (SymbolOEBAD)passThruParams;
        attr.setValue(updatedSymbol);
        updateBasketEntryOEDefaults(attr.getParentBasketEntry());
        return true;
    }    
    
    private void updateBasketEntryOEDefaults(BasketEntry inEntry)
    {
    	// update dynamic columns such as the add/close column and other dynamically loaded fields such as Order Type that is not loaded until a symbol is typed
    	NBasketEntryOEDefaultsUtil.updateBasketEntryWithOEDefaults(basketTable, inEntry, this);
    	
    	// Defaults run before the total order size, which uses the stored multiplier.
    	updateTotalOrderSize(inEntry);
    }

    /*
     * Timer to redraw the dirty rows at regular intervals
     */
    private void initRedrawRow()
    {
    	redrawAction = new RedrawRowsAction();
        // Fires every 250 ms on the event thread until cleanup() stops it.
        redrawTimer = new Timer(250, redrawAction);
        redrawTimer.start();
    }
    
    private class RedrawRowsAction implements ActionListener
    {
    	/*
    	 * time of the last update across the complete table; large updates are done
    	 * on the whole table while small ones are done row by row
    	 */
    	private long lastFullUpdate = 0;
    	
    	/*
    	 * identity hashmap to prevent potential a hashcode implementation in 
    	 * the basketEntry.
    	 */
    	private IdentityHashMap<BasketEntry, BasketEntry> dirtyMap = new IdentityHashMap<BasketEntry, BasketEntry>();
    	
    	/*
    	 * dirty list to speed up iteration over dirty elements
    	 */
    	private List<BasketEntry> dirtyList = new ArrayList<BasketEntry>();
    	
    	public RedrawRowsAction()
    	{
    	}
    	
    	public void addDirtyEntry(BasketEntry basketEntry)
    	{
    		if (basketEntry != null)
    		{
    			// addDirtyEntry may be called from any thread. actionPerformed runs on the Swing
    			// event thread and takes the same lock only long enough to drain the map.
    			synchronized (dirtyMap)
    			{
    				// Keyed by reference, so an entry reported several times within one 250 ms
    				// tick is redrawn only once.
    				dirtyMap.put(basketEntry, basketEntry);
    			}
    		}
    	}
    	
        @Override
		public void actionPerformed(ActionEvent e)
        {
        	/*
        	 * acquire the lock on the dirtymap.. copy the elments in the dirty
        	 * map over to the list incl. reseting the map.
        	 */
        	synchronized (dirtyMap)
        	{
        		dirtyList.addAll(dirtyMap.keySet());
        		dirtyMap.clear();
        	}
        	
        	/*
        	 * if hidden then we do not need to continue besides clearing out the entries!
        	 */
            if (!basketTable.isShowing())
            {
            	// Updates collected while hidden are discarded, not queued. The periodic full
            	// update repaints everything once the table is showing again.
            	dirtyList.clear();
            	return;
            }
            
            /*
             * determine if we do a full update on all or a partial update with the indiv. objects
             */
            int rowCount = getRowCount();
			long now = System.currentTimeMillis();
			// A full repaint is forced when more than half the rows are dirty. For example, with
			// 10 rows, 6 dirty entries give 6 > 5 and a full update, while 5 dirty entries give
			// five single-row updates.
			boolean forceFullUpdate = (dirtyList.size() > 0) && (dirtyList.size() > (rowCount / 2));
			// A full repaint also runs at least every 5000 ms, whatever the dirty count. This also
			// covers rows whose updates were dropped while the table was hidden.
			boolean isFullUpdateTime = (now - lastFullUpdate) >= 5000l;
            if (forceFullUpdate || isFullUpdateTime)
            {
            	lastFullUpdate = now;
            	fireTableRowsUpdated(0, rowCount - 1);
            }
            else
            {
            	if (dirtyList.size() > 0)
            	{
            		for (BasketEntry entry : dirtyList)
					{
            			int row = findRowByReference(entry);
            			if (row != -1)
            			{
	            			fireTableRowsUpdated(row, row);
            			}
					}
            	}
            }
            
            /*
             * finished all updates. need to clear the list out..
             */
            dirtyList.clear();
        }
        
        private int findRowByReference(BasketEntry entry)
        {
    		int row = 0;
    		for (BasketEntry rowEntry : rowData)
			{
				// Matches by reference, the same rule as the identity map. Entries held only in
				// filteredOutEntries return -1 and get no repaint.
				if (rowEntry == entry)
				{
					return row;
				}
				row++;
			}
    		return -1;
        }
    }


	@Override
	public void objectReady(BasketEntry basketEntry, int ccode)
	{
        if (redrawAction != null)
        {
        	redrawAction.addDirtyEntry(basketEntry);
        }
	}
}
