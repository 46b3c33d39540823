/*
 * Backs a Swing table of basket order entries. Visible rows live in rowData and entries hidden by
 * a filter live in filteredOutEntries; the two lists are counted, exported, cleaned up and saved
 * together. Each cell value is the attribute object an entry holds for the column's attribute ID,
 * and columnIDs keeps the columns in model order with the row-number column first. Analytic
 * columns also add a FieldID to analyticFieldsIDs, and each row added with subscribe actions on is
 * subscribed to those fields. A Swing Timer repaints every visible row every five seconds until
 * cleanup stops it. Typed symbols may be resolved to a preferred exchange from user settings, or
 * through an exchange-list request whose reply can come back through updateItem.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.SymbolOEBAD;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as the reply listener for the symbol exchange requests that setSymbolField sends, so a
 * chosen symbol can be written back into the edited attribute.
 */
public class BasketTableModel extends AbstractTableModel implements SymbolExchangeReplyListener {
    static Logger log = LoggerFactory.getLogger(BasketTableModel.class);

    /**
     * Always the first column: the constructor adds it, clearColumnData keeps index 0,
     * getCurrentFields and getCurrentFieldsVector skip position 0, and isCellEditable refuses
     * column 0.
     */
    protected static final BasketTableField rowField = OEBasketFieldList.get( BasketConstants.ROWNUM );
    protected static final String EMPTY_STRING = "";
    /**
     * Only the rows the table shows; a model row index is an index into this list.
     */
    protected List<BasketEntry> rowData = new ArrayList<BasketEntry>();
    /**
     * Entries hidden by applyFilter. They are not shown or sorted, but they are counted in
     * getEntryCount, included in the full entry lists, and cleaned up with the rows.
     * setFilteredOutEntries replaces the list object itself, so any reference taken earlier may go
     * stale.
     */
    protected List<BasketEntry> filteredOutEntries = new ArrayList<BasketEntry>();
    protected BasketTable basketTable;
    /**
     * Index in this list is the column's model index, which getModelIndex maps from a displayed
     * position.
     */
    protected List<BasketTableField> columnIDs = new ArrayList<BasketTableField>();
    /**
     * Grows only when an analytic column is added and is emptied by clearColumnData; addRow passes
     * it to each new entry's subscribeSymbol.
     */
    protected List<FieldID> analyticFieldsIDs = new ArrayList<FieldID>();

    /**
     * Timer delay in milliseconds, so 5000 gives a repaint every five seconds.
     */
    protected static final int SLEEP_TIME = 5000;
    protected RedrawRowsThread redrawThread = new RedrawRowsThread();
    protected Timer redrawTimer;  // this timer is used to periodically redraw the table which will make changes in StartStop times be set


    /**
     * The timer starts at once, so every model built here must later get cleanup() or it keeps
     * repainting.
     */
    public BasketTableModel( BasketTable basketTable ) {
        setBasketTable( basketTable );
        // Goes through columnExists, so a model always starts with exactly one column when the
        // row-number field is non-null.
        addColumn( rowField );  // always add row num
        initRedrawRow();    // start the timer used to redraw rows

    }



    //
    // REQUIRED ABSTRACT METHOD IMPLEMENTATIONS
    //

    public int getRowCount() {
        return rowData.size();
    }

    public int getEntryCount() {
        // Visible plus hidden entries; with 8 rows shown and 3 filtered out this returns 11, while
        // getRowCount returns 8.
        return rowData.size() + this.filteredOutEntries.size();
    }

    public int getColumnCount() {
        return columnIDs.size();
    }

    //
    // OTHER METHODS AND SUPPORT
    //

    public void clearColumnData() {
        // Depends on index 0 being the row-number column; on an empty list get(0) throws. No
        // structure event is fired here, so callers must fire one or add columns afterwards.
        BasketTableField firstID = columnIDs.get( 0 );
        columnIDs.clear();
        analyticFieldsIDs.clear();
        columnIDs.add( firstID );
    }

    public void clearRowData() {
        removeAllEntries();
    }

    //
    // NOTE: this search is done using the table field = OEBasketAttributes are not unique
    //
    public boolean columnExists( BasketTableField tableField ) {
        // Matches on the attribute ID rather than the field object, so two different field objects
        // with equal IDs count as the same column; a null argument always gives false.
        boolean exists = false;
        if ( tableField != null ) {

            for ( int i = 0; i < columnIDs.size() && !exists; i++ ) {
                BasketTableField columnField = columnIDs.get( i );
                if ( columnField != null && columnField.getID() != null ) {
                    if ( columnField.getID().equals( tableField.getID() ) ) {
                        exists = true;
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Builds a color key of the form status + "." + side for a row. It returns null for a row
     * index out of range, a null entry, or a side value the switch does not list.
     */
    public String getColorKeyStringAt( int rowIndex, int columnIndex ) {
        String key = null;

        if ( rowIndex >= 0 && rowIndex < rowData.size() ) {
            BasketEntry basketEntry = rowData.get( rowIndex );
            if ( basketEntry != null ) {
                String sideString = null;
                // Stays as the result when no branch below changes it, for example an unsent row
                // with nothing sliced, filled or sent.
                String statusString = OrderEntryStrings.STATUS_EXECUTED;

                double orderSize = basketEntry.getAttributeDoubleValue( BasketConstants.ORDER_SIZE );
                double filledQuantity = basketEntry.getAttributeDoubleValue( BasketConstants.FILLED_QUANTITY );
                double percentSliced = basketEntry.getAttributeDoubleValue( BasketConstants.PERCENT_SLICED );
                double percentSent = basketEntry.getAttributeDoubleValue( BasketConstants.PERCENT_SENT );
                OEMessage message = basketEntry.findOEMessage();
                // Without an order message the status comes from the amounts: sliced 50%, size 100
                // and filled 100 gives complete; nothing sliced with 40 filled gives partial;
                // nothing filled but 20% sent gives confirmed.
                if ( message == null ) {
                    // this row is not tied to an order yet, therefore derive the status from the sliced, filled and sent amounts
                    if ( percentSliced > 0 && filledQuantity >= orderSize ) {
                        statusString = OrderEntryStrings.STATUS_COMPLETE;
                    } else if ( filledQuantity > 0 ) {
                        statusString = OrderEntryStrings.STATUS_PARTIAL;
                    } else if ( percentSent > 0 ) {
                        statusString = OrderEntryStrings.STATUS_CONFIRMED;
                    }
                } else {
                    // the order has an orderid, therefore, get the status and use this
                    OEField field = message.findField( 25 ); // Status
                    // If the message lacks that field, the executed default is kept.
                    if ( field != null ) {
                        statusString = field.getDisplayString();
                    }

                    // make the OE status of Complete consistent with the Basket status of Executed
                    if ( statusString.equals( OrderEntryStrings.STATUS_COMPLETE ) ) {
                        statusString = OrderEntryStrings.STATUS_EXECUTED;
                    }
                }
                // have the status now get the side
                int orderSide = basketEntry.getBasketOrderSide();
                // Each listed side value maps to one side string; any other value leaves
                // sideString null, so the method returns no key.
                switch ( orderSide ) {
                    case 1:
                        sideString = OrderEntryStrings.BUY_STRING;
                        break;
                    case 16:
                        sideString = OrderEntryStrings.BUYMINUS_STRING;
                        break;
                    case 4:
                        sideString = OrderEntryStrings.SELL_STRING;
                        break;
                    case 32:
                        sideString = OrderEntryStrings.SELLPLUS_STRING;
                        break;
                    case 8:
                        sideString = OrderEntryStrings.SSHORT_STRING;
                        break;
                    case 64:
                        sideString = OrderEntryStrings.SSX_STRING;
                        break;
                    case 2:
                        sideString = OrderEntryStrings.BCOVER_STRING;
                        break;

                }

                if ( statusString != null && sideString != null ) {
                    // For a partially filled sell row the key is STATUS_PARTIAL, a dot, then
                    // SELL_STRING.
                    key = statusString + "." + sideString;
                }

            }
        }
        return key;
    }

    /**
     * Returns the attribute object itself, not a string, so the cell renderer decides how it is
     * shown. The result is null when the row is out of range or the entry has no attribute for the
     * column. columnIndex is taken as a model index, which is what JTable passes to its model.
     */
    public Object getValueAt( int rowIndex, int columnIndex ) {
        OEBasketAttributeData attributeData = null;

        if ( rowIndex >= 0 && rowIndex < rowData.size() ) {
            BasketEntry basketEntry = rowData.get( rowIndex );
            if ( basketEntry != null ) {
                OEBasketAttributeDataID columnID = this.getColumnID( columnIndex );
                attributeData = basketEntry.getAttribute( columnID );
            }
        }
        return attributeData;
    }

    /**
     * Unlike getColumnID, this takes a displayed column position and first maps it to a model
     * index. If the third model column has been dragged to position 1, getColumnField(1) returns
     * columnIDs.get(2).
     */
    public BasketTableField getColumnField( int column ) {
        BasketTableField fid = null;
        int modelIndex = this.getModelIndex( column );

        // The size check runs after the mapping, so a displayed position past the column model's
        // end fails inside getModelIndex instead of returning null.
        if ( columnIDs != null && columnIDs.size() > modelIndex ) {
            fid = columnIDs.get( modelIndex );
        }
        return fid;
    }

    /**
     * Takes a model index directly and returns null past the end of the list or for a null field.
     */
    public OEBasketAttributeDataID getColumnID( int column ) {
        OEBasketAttributeDataID columnID = null;

        if ( columnIDs != null && columnIDs.size() > column ) {
            BasketTableField fid = columnIDs.get( column );
            if ( fid != null ) {
                columnID = fid.getID();
            }
        }
        return columnID;
    }

    /**
     * Needs basketTable to be set and its column model to hold the requested position.
     */
    public int getModelIndex( int column ) {

        TableColumnModel columnModel = basketTable.getColumnModel();
        TableColumn tablecolumn = columnModel.getColumn( column );
        // convert the column index given, which is its position in the displayed table, into the model index,
        // which is its position in the original list before any column was moved
        return tablecolumn.getModelIndex();
    }

    /**
     * Same mapping as getColumnField but returns the attribute ID. The size check uses the
     * displayed position, which matches the model range because both count the same columns.
     */
    public OEBasketAttributeDataID getColumnIDFromAbsoluteIndex( int column ) {
        OEBasketAttributeDataID columnID = null;

        if ( columnIDs != null && columnIDs.size() > column ) {

            TableColumnModel columnModel = basketTable.getColumnModel();
            TableColumn tablecolumn = columnModel.getColumn( column );
            // convert the column index given, which is its position in the displayed table, into the model index,
            // which is its position in the original list before any column was moved
            int modelColumn = tablecolumn.getModelIndex();

            BasketTableField fid = columnIDs.get( modelColumn );
            if ( fid != null ) {
                columnID = fid.getID();
            }
        }
        return columnID;
    }

    /**
     * JTable asks with a model index. Out of range or a null field gives the empty title instead
     * of an exception.
     */
    public String getColumnName( int columnIndex ) {
        String columnName = EMPTY_STRING;

        if ( columnIDs != null && columnIndex < columnIDs.size() ) {
            BasketTableField fID = columnIDs.get( columnIndex );
            if ( fID != null ) {
                columnName = fID.getTitle();
            }
        }
        return columnName;
    }

    public void addRow( BasketEntry basketEntry ) {
        addRow( basketEntry, true );
    }

    public void addRow( BasketEntry basketEntry, boolean doSubscribeActions ) {
        addRow( basketEntry, doSubscribeActions, true );
    }

    /**
     * Appends to the visible rows whatever the current filter is. The entry is subscribed to the
     * analytic fields that exist at this moment. Passing refreshTable as false lets a caller add
     * many rows and fire one data-changed event at the end.
     */
    public void addRow( BasketEntry basketEntry, boolean doSubscribeActions, boolean refreshTable ) {
        StringOut.println( "File Order Process: Add row: basketEntry=" + basketEntry + ", doSubscribeActions=" + doSubscribeActions );
        rowData.add( basketEntry );

        // subscribe the basket entry's symbol to the table's analytic fields
        if ( doSubscribeActions ) {
            // Subscribing needs the analytic field list, so columns added later are not covered by
            // this call.
            basketEntry.subscribeSymbol( analyticFieldsIDs );
        }
        if ( refreshTable ) {
            this.fireTableDataChanged();
        }
    }

    /**
     * Skips columns whose ID is already present, so duplicates in the input are added once. An
     * analytic column's attribute type ID is looked up in FieldIDList, and unknown IDs add a
     * column but no analytic field. Existing rows are not subscribed to new analytic fields here;
     * subscribeAllSymbolsToField does that per field. One structure event is fired even when
     * nothing is added.
     */
    public void addColumns( BasketTableField[] fields ) {
        BasketTableField column;
        for ( int i = 0; i < fields.length; i++ ) {
            column = fields[ i ];
            if ( !columnExists( column ) ) {
                columnIDs.add( column );
                // The null check only guards the analytic lookup; columnExists returns false for
                // null, so a null element is still appended to columnIDs.
                if ( column != null && column.isAnalyticField() ) {
                    OEBasketAttributeDataID basketID = column.getID();
                    int fieldIntID = basketID.getTypeID();
                    FieldID analyticField = FieldIDList.get( fieldIntID );
                    if ( analyticField != null ) {
                        analyticFieldsIDs.add( analyticField );
                    }
                }
            }
        }
        fireTableStructureChanged();
    }

    /**
     * List form of the array overload, with the same duplicate skipping, analytic lookup and
     * single structure event.
     */
    public void addColumns( List<BasketTableField> fields ) {
        BasketTableField column;
        for ( int i = 0; i < fields.size(); i++ ) {
            column = fields.get( i );
            if ( !columnExists( column ) ) {
                columnIDs.add( column );
                if ( column != null && column.isAnalyticField() ) {
                    OEBasketAttributeDataID basketID = column.getID();
                    int fieldIntID = basketID.getTypeID();
                    FieldID analyticField = FieldIDList.get( fieldIntID );
                    if ( analyticField != null ) {
                        analyticFieldsIDs.add( analyticField );
                    }
                }
            }
        }
        fireTableStructureChanged();
    }

    /**
     * Unlike the public overloads, this ignores null and fires a structure event only when a
     * column is actually added.
     */
    private void addColumn( BasketTableField column ) {
        if ( column != null && !columnExists( column ) ) {

            columnIDs.add( column );
            if ( column.isAnalyticField() ) {
                OEBasketAttributeDataID basketID = column.getID();
                int fieldIntID = basketID.getTypeID();
                FieldID analyticField = FieldIDList.get( fieldIntID );
                if ( analyticField != null ) {
                    analyticFieldsIDs.add( analyticField );
                }
            }

            fireTableStructureChanged();
        }
    }

    /**
     * Editability is narrowed in three steps: the table's per-column rule, then its per-entry
     * rule, then the dollar offset-type rule. Without a basketTable, every column except the row
     * number is editable.
     */
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        boolean isEditable = true;
        if ( basketTable != null ) {
            OEBasketAttributeDataID columnID = getColumnID( columnIndex );

            // start by first basically excluding all attributes which are not explitly included, then further refine by entry type and current values
            isEditable = basketTable.isEditable( columnID );

            // rowIndex is used on rowData without a range check, so it must refer to a visible
            // row.
            if ( isEditable ) {
                // now use the entry and attribute data to further refine the choice
                BasketEntry entry = rowData.get( rowIndex );
                isEditable = basketTable.isEditable( entry, columnID );

                // A target-price offset type whose current text equals the dollars string becomes
                // read-only once the first two checks have allowed editing.
                if ( isEditable && columnID.equals( BasketConstants.TARGET_PRICE_OFFSET_TYPE ) ) {
                    OEBasketAttributeData attribute = entry.getAttribute( columnID );
                    if ( attribute != null ) {
                        String columnString = attribute.toString();
                        if ( PriceOffsetTypeOEBAD.DOLLARS_STRING.equals( columnString ) ) {
                            // the target price offset type is set to dollars make this not editable, else it would make the target price an $
                            isEditable = false;
                        }
                    }
                }
            }
        }
        // column 0 holds the row number and is never editable
        if ( columnIndex == 0 ) {
            isEditable = false;
        }
        return isEditable;
    }

    /**
     * An entry with no attribute for the column gets a fresh one from the column's field before
     * the value is stored. A row update is fired even when rowIndex is out of range or nothing was
     * set.
     */
    public void setValueAt( Object aValue, final int rowIndex, final int columnIndex ) {

        if ( rowIndex < rowData.size() ) {
            BasketEntry entry = rowData.get( rowIndex );

            OEBasketAttributeDataID columnID = getColumnID( columnIndex );
            if ( columnID != null ) {
                // get the attribute data object, if none exists, create an empty instance
                OEBasketAttributeData attribute = entry.getAttribute( columnID );
                if ( attribute == null ) {
                    // columnIndex indexes columnIDs directly here, the same model index
                    // getColumnID used.
                    BasketTableField field = columnIDs.get( columnIndex );
                    if ( field != null ) {
                        try {
                            attribute = field.createNewInstanceOfAD();
                            entry.putAttribute( attribute );

                        }
                        catch ( Exception e ) {
                            // When creation fails the attribute stays null, so the edit is dropped
                            // without storing a value.
                            e.printStackTrace();
                        }
                    }
                }

                if ( attribute != null ) {
                    // Symbol cells are expected to receive String values from their editor, since
                    // the cast assumes it.
                    if ( attribute instanceof SymbolOEBAD ) {
                        setSymbolField( ( SymbolOEBAD ) attribute, (String) aValue );
                    } else {
                        attribute.setValue( aValue );
                    }
                }
            }
        }

        this.fireTableRowsUpdated( rowIndex, rowIndex );
    }

    /**
     * Decides what string a symbol cell stores. The typed text is stored as is unless the
     * symbol-conflicts feature is on in the master user's settings collection 0; in that case a
     * preferred exchange is looked up or an exchange list is requested.
     */
    private void setSymbolField( SymbolOEBAD attribute, String aValue ) {
        // An unchanged symbol skips both the settings lookups and the server request.
        if ( attribute.getDisplayString() != null && attribute.getDisplayString().equals( aValue ) ) {
            // do nothing since the symbol did not change, therefore no need to get the unique symbol, exchange and company name
            return;
        }
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection( 0 );

        boolean symbolConflictEnabledPref = false;
        SettingsData settingsData = settingsCollection.get( "SYMBOL_CONFLICTS_SETTINGS" );
        if ( settingsData != null ) {
            symbolConflictEnabledPref = settingsData.getBoolean( "FeatureEnabled", false );
        }

        if ( symbolConflictEnabledPref ) {
            boolean havePreferredExchange = false;
            settingsData = settingsCollection.get( "SYMBOL_CONFLICTS_DATA" );
            // look for a preferred exchange for this symbol in the symbol conflict data
            if ( symbolConflictEnabledPref && settingsData != null ) {

                // Each "Symbol_i" entry holds a symbol, a comma and an exchange code, for example
                // "ABC,EX1". The first entry whose symbol matches the typed text, ignoring case,
                // wins, and the loop stops there.
                int symbolCount = settingsData.getInt( "SymbolCount", 0 );
                for ( int i = 0; i < symbolCount; i++ ) {
                    String symbolExchStr = settingsData.get( "Symbol_" + i, "" );
                    // The split needs a comma in every stored entry; the part before it is
                    // compared and the part after it becomes the exchange code.
                    int commaIndex = symbolExchStr.indexOf( ',' );
                    String symbolStr = symbolExchStr.substring( 0, commaIndex );
                    if ( aValue.equalsIgnoreCase( symbolStr ) ) {
                        String defaultExchangeStr = symbolExchStr.substring( commaIndex + 1 );

                        // get the suscribed string and set the attribute
                        SymbologyInfo symInfo = new SymbologyInfo( symbolStr );
                        // The symbol from the settings entry is used, not the typed text, so its
                        // stored casing is what ends up in the cell.
                        symInfo.setExchangeCode( defaultExchangeStr );
                        symInfo.updateSubscribedString();
                        attribute.setValue( symInfo.getSubscribedString() );

                        havePreferredExchange = true;
                        break;
                    }
                }
            }

            // With no preferred exchange, the bare subscribed string is stored at once so the cell
            // is not left empty while the exchange request is pending.
            if ( !havePreferredExchange ) {
                SymbologyInfo symInfo = new SymbologyInfo( aValue );
                symInfo.updateSubscribedString();
                attribute.setValue( symInfo.getSubscribedString() );

                // This model is passed as the reply listener; its updateItem writes the chosen
                // symbol into the SymbolOEBAD it is handed.
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest( symInfo.getSubscribedString(), new SymbolExchangeRequestListener( getBasketTable(), 0, symInfo, attribute, this ) );
            }
        } else {
            // With the feature off, the typed text is stored without any symbology processing.
            attribute.setValue( aValue );
        }

    }

    /**
     * Walks displayed positions 1 through count-1 via getColumnField, so the fields come back in
     * on-screen order with position 0 left out. Four columns give three fields.
     */
    public List<ILFieldID> getCurrentFieldsVector() {
        List<ILFieldID> returnVector = new Vector<ILFieldID>();

        int numCol = getColumnCount();
        for ( int i = 1; i < numCol; i++ ) // skip 0 which is the row #
        {
            returnVector.add( getColumnField( i ) );
        }

        return returnVector;
    }

    public BasketTableField[] getCurrentFields() {
        int numCol = getColumnCount();

        // The array is one shorter than the column count; with only the row-number column it has
        // length zero.
        BasketTableField[] returnFields = new BasketTableField[ numCol - 1 ]; // skip 0 which is the row #
        for ( int i = 1; i < numCol; i++ ) {
            returnFields[ i - 1 ] = getColumnField( i );
        }

        return returnFields;
    }

    /**
     * An index past the visible rows gives null instead of an exception.
     */
    public BasketEntry getEntryAt( int inIndex ) {
        if ( inIndex < rowData.size() ) {
            return rowData.get( inIndex );
        }
        return null;
    }

    /**
     * Clones every entry, visible rows first and then hidden ones, so changes to the returned list
     * never touch the table's entries. addEntrySameSA is given the merge attribute ID for each
     * clone.
     */
    public BasketEntryList generateBasketEntryList( OEBasketAttributeDataID mergeCommonEntriesOnAttributeID ) {
        BasketEntryList entryList = new BasketEntryList();
        int size = rowData.size();
        for ( int i = 0; i < size; i++ ) {
            BasketEntry entry = rowData.get( i );
            BasketEntry clonedEntry = (BasketEntry) entry.clone();
            entryList.addEntrySameSA( clonedEntry, mergeCommonEntriesOnAttributeID );
        }

        int filteredSize = this.filteredOutEntries.size();
        for ( int i = 0; i < filteredSize; i++ ) {
            BasketEntry entry = this.filteredOutEntries.get( i );
            BasketEntry clonedEntry = (BasketEntry) entry.clone();
            entryList.addEntrySameSA( clonedEntry, mergeCommonEntriesOnAttributeID );
        }

        return entryList;
    }

    /**
     * Shares the live entry objects instead of cloning them; applyFilter relies on this so that
     * the same objects return to the table.
     */
    public BasketEntryList generateBasketEntryList() {
        BasketEntryList entryList = new BasketEntryList();
        int size = rowData.size();
        for ( int i = 0; i < size; i++ ) {
            BasketEntry entry = rowData.get( i );
            entryList.addEntry( entry );
        }

        int filteredSize = this.filteredOutEntries.size();
        for ( int i = 0; i < filteredSize; i++ ) {
            BasketEntry entry = this.filteredOutEntries.get( i );
            entryList.addEntry( entry );
        }

        return entryList;
    }

    /**
     * Same order as generateBasketEntryList but with clones added plainly, without a merge
     * attribute.
     */
    public BasketEntryList generateClonedBasketEntryList() {
        BasketEntryList entryList = new BasketEntryList();
        int size = rowData.size();
        for ( int i = 0; i < size; i++ ) {
            BasketEntry entry = rowData.get( i );
            BasketEntry clonedEntry = (BasketEntry) entry.clone();
            entryList.addEntry( clonedEntry );
        }

        int filteredSize = this.filteredOutEntries.size();
        for ( int i = 0; i < filteredSize; i++ ) {
            BasketEntry entry = this.filteredOutEntries.get( i );
            BasketEntry clonedEntry = (BasketEntry) entry.clone();
            entryList.addEntry( clonedEntry );
        }

        return entryList;
    }

    /**
     * Visible rows only, as shared objects.
     */
    public BasketEntryList generateViewableBasketEntryList() {
        BasketEntryList entryList = new BasketEntryList();
        int size = rowData.size();
        for ( int i = 0; i < size; i++ ) {
            BasketEntry entry = rowData.get( i );
            entryList.addEntry( entry );
        }

        return entryList;
    }

    /**
     * Hidden entries only, as shared objects.
     */
    public BasketEntryList generateFilteredBasketEntryList() {
        BasketEntryList entryList = new BasketEntryList();

        int filteredSize = this.filteredOutEntries.size();
        for ( int i = 0; i < filteredSize; i++ ) {
            BasketEntry entry = this.filteredOutEntries.get( i );
            entryList.addEntry( entry );
        }

        return entryList;
    }

    public void setBasketEntryList( BasketEntryList basketList ) {
        setBasketEntryList( basketList, true );
    }

    /**
     * Both lists are emptied before the new entries are added as rows. With doSubscribeActions
     * false, old entries are not cleaned up and new ones are not subscribed, which keeps
     * subscriptions when the same entries are reinserted.
     */
    protected void setBasketEntryList( BasketEntryList basketList, boolean doSubscribeActions ) {
        removeAllEntries( doSubscribeActions );

        addBasketEntryList( basketList, doSubscribeActions );
    }

    public void addBasketEntryList( BasketEntryList basketList ) {
        addBasketEntryList( basketList, true );
    }

    /**
     * Each addRow call fires its own data-changed event, and one more follows the loop.
     */
    public void addBasketEntryList( BasketEntryList basketList, boolean doSubscribeActions ) {
        for ( Iterator<BasketEntry> iterator = basketList.iterator(); iterator.hasNext(); ) {
            BasketEntry basketEntry = iterator.next();
            addRow( basketEntry, doSubscribeActions );
        }
        this.fireTableDataChanged();
    }

    public void setBasketTable( BasketTable basketTable ) {
        this.basketTable = basketTable;
    }

    /**
     * Builds a list of all entries as shared objects and hands it, with the mask, the attribute
     * and an empty list, to BasketEntryList.applyFilter. Afterwards the contents of allEntries
     * become the visible rows and the filled list becomes the hidden entries. A shown entry can be
     * hidden and a hidden one shown again, because both start in the same list.
     */
    public void applyFilter( final int filterMask, OEBasketAttributeDataID attributeID ) {
        BasketEntryList allEntries = generateBasketEntryList();
        List<BasketEntry> newFilteredOutList = new ArrayList<BasketEntry>();
        allEntries.applyFilter( filterMask, attributeID, newFilteredOutList );
        // Subscription flag false: these are the same entry objects, so cleaning up and
        // resubscribing them would drop and redo live subscriptions.
        setBasketEntryList( allEntries, false );
        // Must follow setBasketEntryList, because removeAllEntries clears filteredOutEntries; in
        // the other order the new hidden list would be emptied.
        setFilteredOutEntries( newFilteredOutList );

        // the table still needs to be reset to reflect the filtering
        this.fireTableDataChanged();
    }

    /**
     * Returns the live list, so changes a caller makes show up in counts and exports.
     */
    public List<BasketEntry> getFilteredOutEntries() {
        return filteredOutEntries;
    }

    protected void setFilteredOutEntries( List<BasketEntry> filteredOutEntries ) {
        this.filteredOutEntries = filteredOutEntries;
    }

    /**
     * rowIndex refers to a visible row; hidden entries are removed only through removeEntry. The
     * selection is cleared because every later row index shifts down by one.
     */
    public void removeEntryAt( int rowIndex ) {
        BasketEntry removedEntry = rowData.remove( rowIndex );

        // unsubscribe fields from this basket entries symbols

        if ( removedEntry != null ) {
            removedEntry.cleanup();
        }

        basketTable.getSelectionModel().clearSelection();
        this.fireTableDataChanged();
    }

    /**
     * Treats the table's selected row indexes as indexes into rowData and returns null, not an
     * empty array, when nothing is selected.
     */
    protected BasketEntry[] getCurrentSelectedBaskets() {
        int[] selectedRows = basketTable.getSelectedRows();
        BasketEntry[] returnEntries = null;
        if ( selectedRows.length > 0 ) {
            returnEntries = new BasketEntry[ selectedRows.length ];
            for ( int i = 0; i < selectedRows.length; i++ ) {
                returnEntries[ i ] = rowData.get( selectedRows[ i ] );
            }
        }
        return ( returnEntries );
    }

    /**
     * Adds to the current selection instead of replacing it. Entries no longer visible are found
     * at index -1 and skipped.
     */
    public void setCurrentSelectedBaskets( BasketEntry[] selectedEntries ) {
        // find the corresponding rows of the selected entries and set them  to be selected
        // in order for this to work the table must be enabled for multiple row selection
        if ( selectedEntries != null ) {
            basketTable.selectAllColumns();
            for ( int i = 0; i < selectedEntries.length; i++ ) {
                int rowIndex = rowData.indexOf( selectedEntries[ i ] );
                if ( rowIndex != -1 ) {
                    log.debug( "addRowSelectionInterval.rowIndex:" + rowIndex );
                    basketTable.addRowSelectionInterval( rowIndex, rowIndex );
                }
            }
        }
    }

    /**
     * The selection is captured as entry objects before removal because row indexes shift
     * afterwards. The removed entry itself is not found again and drops out of the reselection.
     */
    public boolean removeEntry( BasketEntry basketEntry ) {
        BasketEntry[] currentSelectedEntries = getCurrentSelectedBaskets();
        boolean removed = rowData.remove( basketEntry );
        if ( !removed ) {
            // Only tried when the entry was not a visible row, so it can also remove a hidden
            // entry.
            removed = this.filteredOutEntries.remove( basketEntry );
        }
        if ( removed ) {
            basketEntry.cleanup();
            // the table still needs to be reset to reflect the changes
            this.fireTableDataChanged();
            // Runs after the data-changed event because JTable clears its selection on a full data
            // change.
            setCurrentSelectedBaskets( currentSelectedEntries );
        }
        return removed;
    }

    public void removeAllEntries() {
        removeAllEntries( true );
    }

    /**
     * With unsubscribeOld true, every visible and hidden entry is cleaned up before both lists are
     * emptied. With false, the entries keep their subscriptions, so the caller must either
     * reinsert them or clean them up.
     */
    protected void removeAllEntries( boolean unsubscribeOld ) {
        // unsubscribe fields from each basket entries symbol
        if ( unsubscribeOld ) {
            for ( int i = 0; i < rowData.size(); i++ ) {
                BasketEntry entry = rowData.get( i );
                if ( entry != null ) {
                    entry.cleanup();
                }
            }
            for ( int i = 0; i < this.filteredOutEntries.size(); i++ ) {
                BasketEntry entry = this.filteredOutEntries.get( i );
                if ( entry != null ) {
                    entry.cleanup();
                }
            }
        }

        rowData.clear();
        this.filteredOutEntries.clear();

        basketTable.getSelectionModel().clearSelection();
        // the table still needs to be reset to reflect the changes
        this.fireTableDataChanged();
    }

    /**
     * Also stops the repaint timer; without it the timer keeps firing every five seconds.
     */
    public void cleanup() {
        removeAllEntries();

        redrawTimer.stop();
    }

    /**
     * currentSelectedRows are row indexes into rowData. The method returns the new indexes of the
     * selected entries still present after removal, or null when no entry lacks a symbol. With
     * rows 1 and 3 selected and row 0 removed, the result is [0, 2]; with rows 0 and 3 selected
     * and row 0 removed, the result is [2].
     */
    public int[] removeEntriesWithoutSymbols( int[] currentSelectedRows ) {
        List<BasketEntry> rowsToDelete = new ArrayList<BasketEntry>();
        List<BasketEntry> filteredRowsToDelete = new ArrayList<BasketEntry>();

        // Entries are gathered first and removed later so neither list is changed while it is
        // being iterated.
        for ( Iterator<BasketEntry> iterator = rowData.iterator(); iterator.hasNext(); ) {
            BasketEntry basketEntry = iterator.next();
            if ( !basketEntry.hasSymbol() ) {
                rowsToDelete.add( basketEntry );
            }
        }
        for ( Iterator<BasketEntry> iterator = this.filteredOutEntries.iterator(); iterator.hasNext(); ) {
            BasketEntry basketEntry = iterator.next();
            if ( !basketEntry.hasSymbol() ) {
                filteredRowsToDelete.add( basketEntry );
            }
        }

        int[] newSelectedRows = null;

        // remove the basket entries that don't have symbols
        if ( rowsToDelete.size() > 0 || filteredRowsToDelete.size() > 0 ) {
            // before deleting rows, build a list of rows which are currently selected and will need to be selected after deleting
            // rows, the problem is that the rows are dynamic and there is no way to move the row selection with the same row values
            BasketEntry[] oldSelectedEntries = new BasketEntry[ currentSelectedRows.length ];
            // The selected entries must be looked up before any removal, while the old indexes
            // still point at them.
            for ( int i = 0; i < oldSelectedEntries.length; i++ ) {
                oldSelectedEntries[ i ] = rowData.get( currentSelectedRows[ i ] );
            }

            for ( int i = 0; i < rowsToDelete.size(); i++ ) {
                BasketEntry basketEntry = rowsToDelete.get( i );
                rowData.remove( basketEntry );
                basketEntry.cleanup();
            }
            for ( int i = 0; i < filteredRowsToDelete.size(); i++ ) {
                BasketEntry basketEntry = filteredRowsToDelete.get( i );
                this.filteredOutEntries.remove( basketEntry );
                basketEntry.cleanup();
            }

            this.fireTableDataChanged();

            // find the new row indexes of the previously selected entries
            List<Integer> newSelectionIndexes = new ArrayList<Integer>();
            // indexOf returns -1 for a selected entry that was itself removed, so it is dropped
            // from the new selection.
            for ( int i = 0; i < oldSelectedEntries.length; i++ ) {
                int entryIndex = rowData.indexOf( oldSelectedEntries[ i ] );
                if ( entryIndex != -1 ) {
                    newSelectionIndexes.add( Integer.valueOf( entryIndex ) );
                }
            }
            newSelectedRows = new int[ newSelectionIndexes.size() ];
            for ( int index = 0; index < newSelectedRows.length; index++ ) {
                newSelectedRows[ index ] = newSelectionIndexes.get( index );
            }

        }
        return newSelectedRows;
    }

    /**
     * Stores fresh lists holding the same entry objects, so later list changes do not alter the
     * state but changes to an entry do.
     */
    public void saveState( BasketTableState basketTableState ) {
        // save the current row data into the state
        List<BasketEntry> newRowData = new ArrayList<BasketEntry>();
        newRowData.addAll( rowData );
        basketTableState.setRowData( newRowData );

        // save the current filtered order entries into the state
        List<BasketEntry> newFilteredOutEntries = new ArrayList<BasketEntry>();
        newFilteredOutEntries.addAll( filteredOutEntries );
        basketTableState.setFilteredOutEntries( newFilteredOutEntries );
    }

    /**
     * Puts back the saved entry objects without cleaning up the current entries or subscribing the
     * restored ones. The saved row list must be non-null, while a null hidden list is treated as
     * empty.
     */
    public void restoreState( BasketTableState basketTableState ) {

        // restore the current row data from the state
        rowData.clear();
        rowData.addAll( basketTableState.getRowData() );

        // restore the filtered order entries from the state
        filteredOutEntries.clear();
        List<BasketEntry> stateFilteredOutEntries = basketTableState.getFilteredOutEntries();
        if ( stateFilteredOutEntries != null ) {
            filteredOutEntries.addAll( stateFilteredOutEntries );
        }

        this.fireTableDataChanged();
    }

    /**
     * Sorts only the visible rows and rewrites rowData in the new order; hidden entries keep their
     * order. columnIndex is a model index. Rows are rebuilt from each attribute's parent entry;
     * rows with no attribute for the column go after the sorted rows.
     */
    public void sort( int columnIndex, boolean isAcending ) {
        System.out.println( "BasketTableModel.sort isAcending:" + isAcending );
        // columnIndex is used as a model index, with no mapping from a displayed position.
        OEBasketAttributeDataID columnID = getColumnID( columnIndex );

        // for each entry in the table get its attributeDate for the column passed in, from each of those
        // create an array w. those attribute data objects  and sort them, then re order the row data in the correct order
        int numberOfEntries = rowData.size();
        // Entries without an attribute for the column are kept apart so they can be appended
        // unsorted.
        List<OEBasketAttributeData> attributeList = new ArrayList<OEBasketAttributeData>();
        List<BasketEntry> entriesWithoutAttribute = new ArrayList<BasketEntry>();
        for ( int i = 0; i < numberOfEntries; i++ ) {
            BasketEntry basketEntry = rowData.get( i );
            OEBasketAttributeData attribute = basketEntry.getAttribute( columnID );
            if ( attribute == null ) {
                entriesWithoutAttribute.add( basketEntry );
            } else {
                attributeList.add( attribute );
            }
        }
        OEBasketAttributeData[] attributeArray = attributeList.toArray( new OEBasketAttributeData[ 0 ] );
        // Now counts only rows that have the attribute: with 5 rows of which 2 lack it, 3 are
        // sorted, and a descending sort walks indexes 2, 1, 0 before the other 2 are appended.
        numberOfEntries = attributeArray.length;

        //
        // NOTE: the attribute data objects are compared by their sort order when the array is sorted
        //
        Util.sortArray( attributeArray );

        // now set all of the row date objects in the correct order
        rowData.clear();
        // Rows are rebuilt from each attribute's parent entry, so each attribute must point back
        // to the entry that holds it.
        if ( isAcending ) {
            for ( int i = 0; i < numberOfEntries; i++ ) {
                rowData.add( attributeArray[ i ].getParentBasketEntry() );
            }
        } else {
            for ( int i = numberOfEntries - 1; i >= 0; i-- ) {
                rowData.add( attributeArray[ i ].getParentBasketEntry() );
            }

        }
        // rows with no attribute for this column go after the sorted rows
        rowData.addAll( entriesWithoutAttribute );

        // Hidden entries keep their order, and a later applyFilter rebuilds the rows from the full
        // list, replacing this order.
        this.fireTableDataChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FieldID> getAnalyticFieldsIDs() {
        return analyticFieldsIDs;
    }

    /**
     * Covers visible rows only; hidden entries are not subscribed to the field.
     */
    public void subscribeAllSymbolsToField( FieldID analyticField ) {
        int size = this.rowData.size();
        for ( int i = 0; i < size; i++ ) {
            BasketEntry entry = this.rowData.get( i );
            entry.subscribeAnalyticField( analyticField );
        }
    }

    /**
     * Shallow copy: a new list holding the same field objects.
     */
    public List<BasketTableField> copyColumnIDs() {
        List<BasketTableField> copyOfColumnIDs = new ArrayList<BasketTableField>();
        copyOfColumnIDs.addAll( columnIDs );
        return copyOfColumnIDs;
    }

    /**
     * Returns the model index of the first column whose attribute ID equals columnAD, or -1 when
     * there is none.
     */
    public int findColumnIndex( OEBasketAttributeDataID columnAD ) {
        int foundIndex = -1;
        OEBasketAttributeDataID tableColumnAD;
        for ( int i = 0; i < columnIDs.size() && foundIndex == -1; i++ ) {
            tableColumnAD = this.getColumnID( i );
            if ( tableColumnAD != null && tableColumnAD.equals( columnAD ) ) {
                foundIndex = i;
            }
        }
        return foundIndex;
    }

    public BasketTable getBasketTable() {
        return basketTable;
    }

    /**
     * javax.swing.Timer runs its listener on the Swing event thread, so the table events it fires
     * are raised on that thread.
     */
    protected void initRedrawRow() {
        // start a timer which periodically redraws all rows so that changing values are reflected in the table
        redrawThread = new RedrawRowsThread();
        redrawTimer = new Timer( SLEEP_TIME, redrawThread );
        redrawTimer.start();
    }

    @Override
    public boolean updateItem( String updatedSymbol, Object passThruParams ) {
        ( ( SymbolOEBAD ) passThruParams ).setValue( updatedSymbol );
        // Always reports success; passThruParams must be the SymbolOEBAD to update, since the cast
        // assumes it.
        return true;
    }

    /**
     * Listener the repaint timer calls; it holds no state of its own that the model reads.
     */
    class RedrawRowsThread implements ActionListener {
        protected boolean stopping = false;

        public RedrawRowsThread() {
        }

        public void actionPerformed( ActionEvent e ) {
            // Covers every visible row, for example rows 0 to 9 when ten are shown; with no rows
            // the range is 0 to -1.
            fireTableRowsUpdated( 0, getRowCount() - 1 );
        }

    }

}
