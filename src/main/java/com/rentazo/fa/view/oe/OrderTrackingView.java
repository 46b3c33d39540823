/*
 * Shows order-log messages in a tracking table and sums selected trades into a floating info
 * window. When a finished selection covers two or more traded rows, tableListSelectionChange
 * groups them by symbol and trade type through matchOrder, createNewDisplayList and
 * addToDisplayList. The groups are shown in infoFrame; otherwise the frame is hidden. saveLayout
 * and loadLayout store and restore per-column width, header text, field ID, type list, formatting
 * hints and sort state under one key prefix. A loaded layout stops writeMessage from auto-fitting
 * column widths. init registers the selection listener and popup menu, and deinit removes the
 * listener and disposes infoFrame.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class OrderTrackingView extends OELogViewZ {
    /**
     * Resolved from the resource bundle once, when the class loads, and returned by getViewName.
     */
    public static String ORDER_TRACKING_VIEW_NAME = OrderEntryStrings.resourceHandler.getString( "tab.name.order.tracking" );

    /**
     * Key suffixes appended to the caller's prefix; per-column keys also get the view column index
     * appended, so with prefix "ot." the width of column 2 is stored under "ot.FieldWidth2".
     */
    protected static final String NUM_COLUMNS_LID = "NumFields";
    protected static final String COLUMN_NAME_LID = "FieldName";
    protected static final String COLUMN_TYPE_LID = "FieldType";
    protected static final String COLUMN_ID_LID = "FieldID";
    protected static final String COLUMN_WIDTH_LID = "FieldWidth";
    protected static final String COLUMN_FORMAT_LID = "ColFormat";
    protected static final String SORT_COLUMN_INDEX_LID = "SortIndex";
    protected static final String SORT_COLUMN_ASCENDING_LID = "SortAscending";

    private MultiLinedInfoFrame infoFrame;
    private TrackingListSelectionListener trackingListSelectionListener;
    private OEOrderTrackingFrame parentFrame;

    /**
     * Fallback returned by getLastSelectedRow when the table reports no selected row.
     */
    private int savedRow = -1;
    /**
     * Set by loadLayout; while false, each message with ID 47 refits the column widths.
     */
    private boolean hadLayoutLoaded = false;

    /**
     * The parent passed to the superclass is null; default sorting runs only after super has built
     * tableModel and columnModel, and infoFrame is owned by the parent's JFrame.
     */
    public OrderTrackingView( OEOrderTrackingFrame aParent, String frameID, List<Integer> statusIDs ) {
        super( null, frameID, statusIDs, LogFields.orderTrackingAllFieldIDs, LogFields.orderTrackingFieldIDs );

        parentFrame = aParent;
        initDefaultSorting();

        infoFrame = new MultiLinedInfoFrame( aParent.getJFrame() );

        hideUserBanner();
    }

    /**
     * Switches the model to order-tracking sort and sorts ascending on the first header whose
     * field ID is in the date/time set; the loop stops at the first hit, so headers with IDs [55,
     * 65091, 112] pick column 1, and with no match the current sort is left as is.
     */
    private void initDefaultSorting() {
        tableModel.setUseOrderTrackingSort( true );
        int column = -1;
        Vector<OELogViewItem> headers = tableModel.getHeaderItems();
        for ( int c = 0; c < headers.size(); c++ ) {
            OELogViewItem item = headers.get( c );
            int itemID = item.getMessageInfoID();
            // date/time columns used for the default sort
            if ( itemID == 112 || itemID == 65091 || itemID == 65092 ) {
                column = c;
                break;
            }
        }
        if ( column != -1 ) {
            columnModel.setSortColumnNoToggle( column, true, true ); // default sort is ascending
        }
    }

    /**
     * Builds a fresh row popup holding Cancel and Copy Selected; Ctrl+C is also bound in the
     * table's input and action maps under the same key, so the copy works from the keyboard
     * without opening the menu.
     */
    protected void installListeners() {

        this.rowMenuHandler = new OEAccountView.RowMenuItemHandler();
        this.rowPopupMenu = new NPopupMenu();

        LogItemMenuItemHandler columnMenuHandler = new LogItemMenuItemHandler();

        // CANCEL
        editFieldMI = new JMenuItem( cancelMenu );
        rowPopupMenu.add( editFieldMI );
        editFieldMI.addActionListener( columnMenuHandler );

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the shortcut fire while focus is on a child of
        // the table, such as a cell editor.
        KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_C, Event.CTRL_MASK );
        CopySelectedAction copyAction = new CopySelectedAction( this, COPY_SELECTED_MENU );

        getTableView().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( ks, COPY_SELECTED_MENU );
        getTableView().getActionMap().put( COPY_SELECTED_MENU, copyAction );

        // Copy Selected
        JMenuItem copySelectedMenuItem = new JMenuItem( copyAction );
        copySelectedMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, Event.CTRL_MASK ) );
        rowPopupMenu.add( copySelectedMenuItem );
    }

    /**
     * The listener is created once and kept, so deinit can remove the same instance that init
     * added.
     */
    public void init() {
        if ( trackingListSelectionListener == null ) {
            trackingListSelectionListener = new TrackingListSelectionListener();
        }

        addListSelectionListener( trackingListSelectionListener );
        installListeners();

        tableModel.startDrawDelay( 4000L );

        addComponentNames();
    }

    private void addComponentNames() {
        getTableView().setName( "order.tracking.table" );
    }

    /**
     * The listener is removed before infoFrame is disposed and set to null, so no selection event
     * reaches tableListSelectionChange after the frame is gone.
     */
    public void deinit() {
        removeListSelectionListener( trackingListSelectionListener );
        if ( infoFrame != null ) {
            infoFrame.setVisible( false );
            infoFrame.dispose();
            infoFrame = null;
        }

        super.deinit();
    }

    public void clearTable() {
        tableModel.clearTable();
    }

    public void addListSelectionListener( javax.swing.event.ListSelectionListener lslNew ) {
        getTableView().getSelectionModel().addListSelectionListener( lslNew );
    }

    public void removeListSelectionListener( javax.swing.event.ListSelectionListener lslNew ) {
        getTableView().getSelectionModel().removeListSelectionListener( lslNew );
    }

    public JScrollPane createTable() {
        JScrollPane tableContainer = super.createTable();

        // Multiple interval selection lets the user pick several, non-adjacent trades to be
        // summed.
        getTableView().setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        return tableContainer;
    }

    private boolean isTraded( OETradeMessage anOEMessage ) {
        boolean isATrade = false;

        // A row counts as traded only when field 25 is an OEFieldAction whose integer is one of
        // the four listed codes; a missing field or another field class gives false.
        OEField actionField = anOEMessage.findField( 25 );

        if ( actionField instanceof OEFieldAction ) {
            OEFieldAction anActionField = ( OEFieldAction )actionField;
            int action = anActionField.getInteger();

            switch ( action ) {
                case 12:
                case 99:
                case 65315:
                case 65316:
                    isATrade = true;
                    break;
            }
        }

        return isATrade;
    }

    //#############################################
    //
    // Sum the selected traded rows by symbol and trade type
    //
    //#############################################
    private void tableListSelectionChange() {
        // Grouping runs only when at least two rows are selected; non-trade messages and untraded
        // rows are skipped. For example, buys of X 100@10 and 200@13 plus a sell of X 50@12 give
        // two summaries: X buy with 300 shares, cost 3600, price 12, and X sell with 50 shares.
        Vector<OEMessage> rowList = getSelectedRowVector();
        List<OETradeMessage> displayList = new Vector<OETradeMessage>();

        int numItems = rowList.size();
        int j = 0;
        int isTradedCount = 0;

        if ( numItems > 1 ) {
            for ( j = 0; j < numItems; j++ ) {
                OEMessage oeMessage = rowList.get( j );

                if ( oeMessage instanceof OETradeMessage ) {
                    OETradeMessage currentEntry = ( OETradeMessage )oeMessage;

                    if ( isTraded( currentEntry ) ) {
                        isTradedCount++;

                        OETradeMessage sumEntry = matchOrder( displayList, currentEntry.getSymbol(), currentEntry.getTType() );

                        if ( sumEntry == null ) // add a new one
                        {
                            sumEntry = createNewDisplayList( currentEntry );
                            displayList.add( sumEntry );
                        } else {
                            addToDisplayList( currentEntry, sumEntry );
                        }
                    }
                }
            }
        }

        // The frame appears only for two or more traded rows; when hiding, the new list is still
        // passed in so the frame drops the previous groups, and the font is refreshed each time it
        // is shown.
        if ( isTradedCount > 1 ) {
            infoFrame.setViewFont( getFont() );
            infoFrame.setDisplayInfo( displayList );
            infoFrame.setVisible( true );
            infoFrame.toFront();

        } else // don't show the details
        {
            infoFrame.setDisplayInfo( displayList );
            infoFrame.setVisible( false );
        }
    }

    //===================================================
    private void addToDisplayList( OETradeMessage currentEntry, OETradeMessage sumEntry ) {
        // add the shares
        OEFieldLong sumShares = ( OEFieldLong )sumEntry.findField( 65284 );
        // The running share total is read from field 65284 of the summary and the new trade's
        // shares from field 36; the sum is stored back with setPosition.
        OEFieldLong currentShares = ( OEFieldLong )currentEntry.findField( 36 );

        int numShares = sumShares.getInteger() + currentShares.getInteger();

        sumEntry.setPosition( numShares );

        // get the price
        OEFieldDouble currentPrice = ( OEFieldDouble )currentEntry.findField( 62 );

        // get the cost
        double tradeCost = currentPrice.getDouble() * currentShares.getInteger();
        // Cost accumulates as shares times price of each added trade plus the summary's previous
        // cost from field 65297.
        OEFieldDouble sumCost = ( OEFieldDouble )sumEntry.findField( 65297 );
        tradeCost += sumCost.getDouble();

        sumEntry.setCost( tradeCost );

        // calculate the price
        OEFieldPrice priceField = new OEFieldPrice( 68, ( tradeCost / numShares ) );

        // Field 68 is replaced with the weighted average, total cost divided by total shares: 1000
        // + 2600 over 100 + 200 shares gives 12.0.
        sumEntry.replaceField( priceField );
    }

    //===================================================
    private OETradeMessage createNewDisplayList( OETradeMessage currentEntry ) {

        // Starts a summary from one trade: it copies fields 19, all 571 fields, 26 and 25, then
        // shares and price, with position set to the shares and cost to shares times price, e.g.
        // 100 and 1000.0 for 100@10.
        OEFieldLong shares = ( OEFieldLong )currentEntry.findField( 36 );
        OEFieldDouble price = ( OEFieldDouble )currentEntry.findField( 62 );

        OETradeMessage sumEntry = OEMessageFactory.createOETradeMessage();

        sumEntry.addField( currentEntry.findField( 19 ) );
        sumEntry.addAll( currentEntry.findFieldsVector( 571 ) );
        sumEntry.addField( currentEntry.findField( 26 ) );
        sumEntry.addField( currentEntry.findField( 25 ) );
        sumEntry.addField( shares );
        sumEntry.setPosition( shares.getInteger() );
        sumEntry.addField( price );
        sumEntry.setCost( shares.getInteger() * price.getDouble() );

        return sumEntry;

    }

    /**
     * Maps each selected view row through tableModel.getRowMessage in the order getSelectedRows
     * returns and drops rows with no message, so the result can be shorter than the selection.
     */
    public Vector<OEMessage> getSelectedRowVector() {
        OEAccountView.OEAVTable theTableView = getTableView();
        Vector<OEMessage> rowVector = new Vector<OEMessage>();
        OEMessage joe;

        int[] rowIdxList = theTableView.getSelectedRows();

        for ( int i = 0; i < rowIdxList.length; i++ ) {
            joe = tableModel.getRowMessage( rowIdxList[i] );
            if ( joe != null ) {
                rowVector.add( joe );
            }
        }

        return rowVector;
    }

    protected int getLastSelectedRow() {
        OEAccountView.OEAVTable theTableView = getTableView();
        int row = theTableView.getSelectedRow();

        if ( row == -1 ) {
            row = savedRow;
        }

        return row;
    }

    /**
     * Linear search for the first entry whose symbol compares equal and whose trade type equals
     * tradeType; null entries are skipped and null is returned when nothing matches.
     */
    private OETradeMessage matchOrder( List matchList, String symbol, OEFieldTradeType tradeType ) {
        OETradeMessage tradeMessage;
        int numItems = matchList.size();
        int j;

        for ( j = 0; j < numItems; j++ ) {
            tradeMessage = ( OETradeMessage )matchList.get( j );

            if ( tradeMessage != null ) {
                String matchSymbol = tradeMessage.getSymbol();

                if ( matchSymbol.compareTo( symbol ) == 0 && tradeType.equals( tradeMessage.getTType() ) ) {
                    return tradeMessage;
                }
            }
        }

        return null; // no match
    }

    //########################################
    //
    // List Selection Listener
    //
    //########################################
    class TrackingListSelectionListener implements ListSelectionListener {

        public void valueChanged( ListSelectionEvent e ) {
            // Events sent while the selection is still being dragged are ignored, so the summary
            // is rebuilt once per finished change.
            if ( !e.getValueIsAdjusting() ) {
                tableListSelectionChange();
            }
        }
    }

    /**
     * Columns are saved in view order: width, header text, and, when the model has a header item,
     * field ID and comma-joined types, plus any formatting hints for that view index, followed by
     * sort column and direction.
     */
    public void saveLayout( String prefix, SettingsData layout ) {
        super.saveLayout( prefix, layout );

        int numOfColumns = columnModel.getColumnCount();
        layout.put( prefix + NUM_COLUMNS_LID, Integer.toString( numOfColumns ) );

        for ( int i = 0; i < numOfColumns; i++ ) {
            TableColumn tc = columnModel.getColumn( i );
            int columnWidth = tc.getWidth(); // pixels
            layout.put( prefix + COLUMN_WIDTH_LID + i, Integer.toString( columnWidth ) );
            String displayName = ( String )tc.getHeaderValue();
            layout.put( prefix + COLUMN_NAME_LID + i, displayName );
            OELogViewItem headerItem = tableModel.getHeaderItemAt( tc.getModelIndex() );

            if ( headerItem != null ) {
                int fieldID = headerItem.getMessageInfoID();
                layout.put( prefix + COLUMN_ID_LID + i, Integer.toString( fieldID ) );
                int[] types = headerItem.getAllTypes();
                String typeStr = getTypeString( types );
                layout.put( prefix + COLUMN_TYPE_LID + i, typeStr );
            }
            if ( tableView.getFormattingHints( i ) != null ) {
                tableView.getFormattingHints( i ).saveLayout( prefix + COLUMN_FORMAT_LID + i, layout );
            }
        }

        boolean ascending = columnModel.getAscending();
        int sortColumnIndex = columnModel.getSortColumnIndex();
        layout.putInt( prefix + SORT_COLUMN_INDEX_LID, sortColumnIndex );
        layout.putBoolean( prefix + SORT_COLUMN_ASCENDING_LID, ascending );
    }

    /**
     * Joins the type codes with commas, e.g. {3, 7} becomes "3,7"; an empty array gives "".
     */
    private String getTypeString( int[] types ) {
        StringBuffer strBuffer = new StringBuffer();
        for ( int i = 0; i < types.length; i++ ) {
            if ( i != 0 ) {
                strBuffer.append( "," );
            }
            strBuffer.append( types[i] );
        }

        return strBuffer.toString();
    }

    public void loadLayout( String prefix, SettingsData layout ) {
        // Set before any keys are read, so auto-fitting stays off even when the layout holds no
        // column count.
        hadLayoutLoaded = true;
        super.loadLayout( prefix, layout );

        String numColumnsString = layout.get( prefix + NUM_COLUMNS_LID );

        // Without a column count the columns are left as built by the superclass and no sort is
        // restored.
        if ( numColumnsString != null ) {
            int numColumns = USNumberFormatUtil.parseInt( numColumnsString );

            List<OELogViewItem> itemList = new Vector<OELogViewItem>();
            List<Integer> widthsList = new Vector<Integer>();
            List<Object> order = new Vector<Object>();

            Integer width;

            for ( int i = 0; i < numColumns; i++ ) {
                String colName = layout.get( prefix + COLUMN_NAME_LID + i );

                int colID = layout.getInt( prefix + COLUMN_ID_LID + i, -1 );

                // columns in this ID range are ordered by name
                if ( colID >= 20000 && colID < 30000 ) {
                    order.add( colName );
                } else {
                    order.add( colID );
                }

                String colType = layout.get( prefix + COLUMN_TYPE_LID + i );
                int[] types = getTypesFromString( colType );

                String colWidth = layout.get( prefix + COLUMN_WIDTH_LID + i );
                width = Integer.valueOf( colWidth );
                widthsList.add( width );

                OELogViewItem oeLogViewItem = new OELogViewItem( colID, types, colName, null );
                itemList.add( oeLogViewItem );

            }
            // Header items are replaced first so the order and widths that follow apply to the
            // rebuilt columns.
            tableModel.setHeaderItems( itemList );
            setColumnNewOrder( order );
            setColumnWidths( widthsList, false );

            // A hints object is set for every column index, so columns with no saved hints get a
            // freshly created FieldFormattingHints.
            for ( int i = 0; i < numColumns; i++ ) {
                FieldFormattingHints hints = new FieldFormattingHints();
                hints.loadLayout( prefix + COLUMN_FORMAT_LID + i, layout );
                tableView.setFormattingHints( i, hints );
            }

            boolean ascending = layout.getBoolean( prefix + SORT_COLUMN_ASCENDING_LID, false );
            int sortColumn = layout.getInt( prefix + SORT_COLUMN_INDEX_LID, -1 );

            // A saved sort is used only if its index fits the current column count; e.g. index 7
            // with 5 columns falls back to the default date/time sort.
            if ( sortColumn >= 0 && sortColumn < columnModel.getColumnCount() ) {
                columnModel.setAscending( ascending );
                columnModel.setSortColumn( sortColumn, ascending, true );
            } else {
                initDefaultSorting();
            }
        }

    }


    @Override
    protected void cancelMultiLeg( OEMessage message ) {
        // Siblings are collected up front; a synthetic option spread child is cancelled alone
        // through the private overload, any other order through the whole sibling list, and a
        // declined confirmation just ends the cancel.
        Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList( tableModel, message );
        try {
            if ( isSynthOptSpread( message ) ) {
                cancelMultiLeg( this, message );
            } else {
                OELogViewZ.cancelMultiLeg( this, siblings );
            }
        } catch ( ConfirmDeclinedException e ) {
        }
    }

    private void cancelMultiLeg( Component c, OEMessage msg ) throws ConfirmDeclinedException {
        // When settings require verification for case 4, the prompt shows the quantity from field
        // 37, or field 22 if 37 is absent; declining throws ConfirmDeclinedException so
        // cancelOrder is not reached.
        if ( OESettingsData.requireVerify( 4 ) ) {
            OEFieldLong leavesField = ( OEFieldLong )msg.findField( 37 );

            int leaves = leavesField != null ? leavesField.getInteger() : ( ( OEFieldLong )msg.findField( 22 ) ).getInteger();

            if ( !OEConfirmPane.confirmCancel( c.getParent(), msg, leaves ) ) {
                throw new ConfirmDeclinedException();
            }
        }

        cancelOrder( c, msg, false );
    }

    private boolean isSynthOptSpread( OEMessage msg ) {
        boolean synthOptSpread = false;
        // True only for message type 2 whose boolean field 363 is set and which carries field 262.
        if ( msg.isMessageType( 2 ) ) {
            OEFieldBoolean child = msg.getBoolean( 363 );
            OEField parentOrderID = msg.findField( 262 );
            if ( child != null && child.getBoolean() && parentOrderID != null ) {
                synthOptSpread = true;
            }
        }

        return synthOptSpread;
    }

    private int[] getTypesFromString( String typeStr ) {
        List<Integer> integers = Lists.newArrayList();
        // A null or empty string still yields one empty piece, which fails to parse and is
        // dropped, giving an empty array; "3,x,7" gives {3, 7}.
        for ( String split : Splitter.on( "," ).split( typeStr == null ? "" : typeStr ) ) {
            try {
                integers.add( Integer.valueOf( split ) );
            } catch ( NumberFormatException e ) {
                // ignore
            }
        }

        return Ints.toArray( integers );
    }


    public OEOrderTrackingFrame getParentFrame() {
        return parentFrame;
    }


    @Override
    public String getViewName() {
        return ORDER_TRACKING_VIEW_NAME;
    }

    public void removeCancelMenuOption() {
        // editFieldMI is assigned in installListeners, so this has effect only after init.
        rowPopupMenu.remove( editFieldMI );
    }


    public void writeMessage( MessageTableRowAdaptor rowAdaptor ) {
        OEMessage message = rowAdaptor.getOrderMessage();
        // The ID is read before the row is written; for ID 47 with no layout loaded,
        // NSwingUtils.initColumnWidths is called with 40, 200 and true.
        int type = message.getID();
        super.writeMessage( rowAdaptor );
        if ( type == 47 ) {
            if ( !hadLayoutLoaded ) {
                NSwingUtils.initColumnWidths( getTableView(), 40, 200, true );
            }
        }
    }
}
