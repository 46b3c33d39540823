/*
 * Displays the IOI messages of one subscribed sub collection in a sortable, filterable table, with
 * a status bar below it that shows how many messages are displayed out of the total.
 * messageChanged works as a two-mode state machine driven by refreshDone. During a refresh it only
 * counts events and reports progress to the status listeners, then loads the whole message list at
 * once when the refresh completes. After that it applies adds, removes, updates and clears to the
 * table one at a time. Column layouts and sort order are saved to and restored from SettingsData
 * under key prefixes built from the layout name, and toolbar filters are passed through to the
 * table. Under the SAC brand, a checkbox header on the side column and cycle-window events
 * together drive buy/sell updates, and the status bar shows two symbol attributes in buy and sell
 * colours.
 */
package com.rentazo.fa.view.ioi;

import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOISubCollection;
import com.rentazo.fa.data.ioi.IOISubCollectionChangedEvent;
import com.rentazo.fa.data.ioi.IOISubCollectionChangedListener;
import com.rentazo.fa.data.ioi.IOISubCollectionSubscriber;
import com.rentazo.fa.data.ioi.PendingIOIMessageListener;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.ioi.notify.IOINotifyListener;
import com.rentazo.fa.view.ioi.notify.TestIOIBrokerConfirmDialog;
import com.rentazo.fa.view.ioi.preferences.IOIGroupEntry;
import com.rentazo.fa.view.ioi.renderers.IOICenteredCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOIPriceCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOIQuantityCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOITableCellRenderer;
import com.rentazo.fa.view.ioi.renderers.IOITradeCellEditor;
import com.rentazo.fa.view.ioi.renderers.IOITradeCellRenderer;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IOI Table Panel displays IOI data messages of a subscribed IOI sub collection in a table, with a status bar
 * below the table showing the displayed message count.
 */
public class IOITablePanel extends JPanel implements IOISubCollectionSubscriber, IOISubCollectionChangedListener, PendingIOIMessageListener {

    /**
     * The strings below are looked up once, when the class loads, from the bundle shared with
     * IOIFrame; later changes to the bundle do not reach these constants.
     */
    private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;

    public static final String BROKER_TYPE = resourceBundle.getString("IOI_Broker_Type");

    public static final String INTERNAL_TYPE = resourceBundle.getString("IOI_Internal_Type");

    public static final String WEB_TYPE = resourceBundle.getString("IOI_Web_Type");

    public static final String ADVERTISE_TYPE = resourceBundle.getString("IOI_Advertise_Type");

    public static final String NATURALS_TYPE = resourceBundle.getString("IOI_Advertise_Type");

    public static final String PENDING_GROUP = resourceBundle.getString("IOI_Pending_Group");

    public static final String ACTIONABLE_TYPE = resourceBundle.getString("IOI_Actionable_Type");

    /**
     * The popup handler matches action commands against SEND_ORDER and SHOW_NOTIFY by string
     * equality, so the menu items and the commands must both come from these same constants.
     */
    private static final String SEND_ORDER = resourceBundle.getString("IOI_Send_Order");

    private static final String SHOW_NOTIFY = resourceBundle.getString("IOI_Display_Notify");

    private static final String STATUS_INFO = resourceBundle.getString("IOI_Status_Info");

    /**
     * Key suffixes for saved layouts: each is appended to the layout name, and per-column or
     * per-sort entries also get their position appended, so column 2's width in layout "Main" is
     * stored under "MainLID_ColumnWidth2".
     */
    private static final String NUM_COLUMNS_LID = "LID_NumberOfColumns";
    private static final String COLUMN_IDX_LID = "LID_ColumnIndex";
    private static final String COLUMN_WIDTH_LID = "LID_ColumnWidth";
    private static final String NUM_SORTED_LID = "LID_NumberOfSorted";
    private static final String COLUMN_SORTED_LID = "LID_ColumnSorted";
    private static final String COLUMN_REVERSED_LID = "LID_ColumnReversed";

    private static final Logger log = LoggerFactory.getLogger( "IOI.Table" );

    /**
     * The executed-trade row colours for each side are read once at class load; in the code shown
     * they are used only to colour the buyers and sellers labels of the SAC status bar.
     */
    private static final Color FG_BUY = LAFSettings.getOrderColors().getTradeRowFgColor( LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED );
    private static final Color FG_SELL = LAFSettings.getOrderColors().getTradeRowFgColor( LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED );
    private static final Color BG_BUY = LAFSettings.getOrderColors().getTradeRowBgColor( LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED );
    private static final Color BG_SELL = LAFSettings.getOrderColors().getTradeRowBgColor( LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED );

    /**
     * False means incoming sub collection events are treated as refresh progress and only counted;
     * true means each event is applied to the table directly. It starts false, so the events after
     * subscription are handled as the initial refresh.
     */
    private volatile AtomicBoolean refreshDone = new AtomicBoolean( false );

    /**
     * Armed by waitForViewRefresh and consumed by the next starting-sub-refresh event, which then
     * reports the blob size once and clears the flag.
     */
    private volatile AtomicBoolean viewRefresh = new AtomicBoolean( false );

    /**
     * Counts add, remove and update events seen while a refresh is running; it is passed to
     * refreshUpdate and reset to 0 when the refresh completes.
     */
    private int currentProgress;

    /**
     * Running total of blob sizes for the current refresh; blobs of 300 and then 200 messages give
     * refreshBegin(300) followed by refreshBegin(500), and the total goes back to 0 on completion.
     */
    private int refreshSize;

    /**
     * Assigned before this panel registers as a change listener, so it is already set whenever
     * messageChanged reads it on refresh and blob events.
     */
    private IOISubCollection subCollection;

    private final IOIViewTable table;

    private JScrollPane tableScrollPane;

    private IOIStatusBar statusBar;

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and remove drops only one occurrence.
     */
    private final ArrayList<IOINotifyListener> notifyListenerList = new ArrayList<IOINotifyListener>();
    private final ArrayList<IOIStatusListener> statusListenerList = new ArrayList<IOIStatusListener>();

    /**
     * One rectangle reused for every call: isRowIndexVisible fills it with the bounds of a visible
     * row and renderMessage passes it straight to repaint, so the two calls must stay paired with
     * nothing in between.
     */
    private final Rectangle drawCache = new Rectangle();

    /**
     * Non-null only under the SAC brand; initTableRenderers tests this field to decide whether to
     * install the checkbox header, and isSACCheckBoxSelected returns false when it is null.
     */
    private final CheckBoxHeader sacCheckBoxHeader;

    private final IOIView parentView;

    /**
     * Order matters here: the table must exist before the init methods run, and the SAC header
     * must be assigned before initComponents because initTableRenderers reads it. initComponents
     * creates statusBar, so initEventListeners must come after it to register the bar on the
     * table's list.
     */
    public IOITablePanel( IOIView parentView ) {
        this.parentView = parentView;
        table = new IOIViewTable( this );

        if ( CompanyBrand.isSAC() ) {
            // A single listener object handles both "CycleWindow" registry events and item changes
            // on the header checkbox, so the side from the last cycle event is available when the
            // checkbox toggles.
            MyCycleOrderListener listener = new MyCycleOrderListener( this );
            EventRegistry.addListener( "CycleWindow", listener );
            sacCheckBoxHeader = new CheckBoxHeader( FieldIDBundle.SIDE_FIELD, listener, table.getTableHeader() );
        } else {
            sacCheckBoxHeader = null;
        }
        initComponents();
        initMouseEvents();
        initEventListeners();
    }

    /**
     * Returns the selected IOIMessage message within the table
     */
    public IOIMessage getSelectedIOIMessage() {
        return table.getSelectedMessage();
    }

    /**
     * Lays out the table within a scroll pane and the status bar below it.
     */
    private void initComponents() {
        setLayout( new BorderLayout() );

        table.setShowVerticalLines( false );
        table.setShowGrid( false );
        table.setIntercellSpacing( new Dimension( 0, 0 ) );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        if ( CompanyBrand.isSAC() ) {
            // Under the SAC brand, header columns cannot be dragged to new positions.
            table.getTableHeader().setReorderingAllowed( false );
        }

        initTableRenderers();

        tableScrollPane = new JScrollPane( table );
        add( tableScrollPane, BorderLayout.CENTER );

        statusBar = new IOIStatusBar();
        add( statusBar, BorderLayout.SOUTH );
    }

    /**
     * Creates event listeners for internal component communication via the Event Registry, the pending
     * IOI message list and the table's list changes.
     */
    private void initEventListeners() {
        // register for changes when the user changes defaults
        EventRegistry.addListener( OEServiceChangedEvent.EVENT_STRING, new OEColorsChanged( this ) );

        // Pending-list changes then arrive through pendingListChanged, which hands the whole
        // collection to the table; cleanup removes this registration.
        IOICollection.getInstance().addPendingListener( this );
        // The status bar listens to the table's list, so its "shown of total" label is refreshed
        // after every list change.
        table.addListEventListener( statusBar );
    }

    /**
     * Sets up the cell renderers for this instance of the IOIViewTable.  This method is
     * called when the Table is created, and when the view tables column header information
     * changes such as columns added, columns removed, columns re-ordered.
     */
    private void initTableRenderers() {
        // Each column gets its renderer by comparing its header value with the field id constants.
        // The header is cast to String, so a header of any other type throws ClassCastException.
        // Natural and broker share the centered renderer type but each column gets its own
        // instance. Only the trade column gets an editor, and any column that matches no constant
        // falls back to IOITableCellRenderer.
        Enumeration<TableColumn> enumeration = table.getColumnModel().getColumns();
        while ( enumeration.hasMoreElements() ) {
            TableColumn column = enumeration.nextElement();
            String hdr = ( String ) column.getHeaderValue();
            if ( hdr.equals( FieldIDBundle.NATURAL_FIELD ) ) {
                column.setCellRenderer( new IOICenteredCellRenderer() );
            } else if ( hdr.equals( FieldIDBundle.PRICE_FIELD ) ) {
                column.setCellRenderer( new IOIPriceCellRenderer() );
            } else if ( hdr.equals( FieldIDBundle.QUANTITY_FIELD ) ) {
                column.setCellRenderer( new IOIQuantityCellRenderer() );
            } else if ( hdr.equals( FieldIDBundle.BROKER_FIELD ) ) {
                column.setCellRenderer( new IOICenteredCellRenderer() );
            } else if ( hdr.equals( FieldIDBundle.TRADE_FIELD ) ) {
                column.setCellRenderer( new IOITradeCellRenderer() );
                column.setCellEditor( new IOITradeCellEditor() );
            } else {
                column.setCellRenderer( new IOITableCellRenderer() );
            }
        }

        // JTable.getColumn looks the column up by identifier and throws IllegalArgumentException
        // when no column has it, so under SAC the side column must be present whenever renderers
        // are reapplied. Its model index is then converted to the current view position to fetch
        // the same column from the column model.
        if ( sacCheckBoxHeader != null ) {
            int index = table.getColumn( FieldIDBundle.SIDE_FIELD ).getModelIndex();
            TableColumn tc = table.getColumnModel().getColumn( table.convertColumnIndexToView( index ) );
            tc.setHeaderRenderer( sacCheckBoxHeader );
        }
    }

    /**
     * Marks that the next sub refresh should report its blob size to the status listeners
     */
    public void waitForViewRefresh() {
        viewRefresh.set( true );
    }

    /**
     * Resets the refresh state so that incoming sub collection changes are treated as refresh progress
     */
    public void waitForGlobalRefresh() {
        // Setting this to false makes the next per-message events count as progress until a
        // refresh-complete event arrives.
        refreshDone.set( false );
    }

    /**
     * Stores the IOISubCollection implementation issued by the IOICollection to be managed by this instance
     * of the IOITablePanel.  In addition to storing a reference to the subcollection, the table is made to
     * register to it for IOI updates, additions, deletions, refreshes.
     *
     * @param subCollection
     */
    public void subCollectionSubscribed( IOISubCollection subCollection ) {
        // The reference is stored before the listener is added, so no event can reach
        // messageChanged while subCollection is still unset.
        this.subCollection = subCollection;
        subCollection.addSubCollectionChangedListener( this );
    }

    /**
     * Event notification of IOISubCollectionChangedEvents that the table implementation will process and cause
     * and update to occur on the table view.
     *
     * @param event
     */
    public void messageChanged( IOISubCollectionChangedEvent event ) {
        // Refresh mode: codes 1, 2, 3 and 5 only advance the counter, and their messages are not
        // added one by one; the complete list is fetched from the sub collection at completion.
        // For example, 120 such events call refreshUpdate with 1 to 120, followed by refreshEnd
        // and counters reset to 0. Codes 4 and 8 have no case here, so they are ignored during a
        // refresh.
        if ( ! refreshDone.get() ) {
            switch ( event.getAction() ) {
                case 1:
                case 2:
                case 3:
                case 5:
                    currentProgress++;
                    notifyRefreshUpdate( currentProgress );
                    break;
                case 6: // refresh complete
                    // The flag is set to true before the list is loaded, so events handled
                    // afterwards take the incremental branch. BlobHandler.run is called directly
                    // on the current thread, not queued.
                    refreshDone.set( true );
                    final List<IOIMessage> messageList = subCollection.getMessages();
                    new BlobHandler( messageList ).run();
                    notifyRefreshEnd();
                    refreshSize = 0;
                    currentProgress = 0;

                    log.debug( "Received " + "IOISubCollectionChangedEvent.REFRESH_COMPLETE" );
                    // The confirm dialog is built with the loaded list only on a full refresh
                    // completion; sub refresh completion (code 9) otherwise does the same steps
                    // without it.
                    new TestIOIBrokerConfirmDialog( IOITablePanel.this, messageList );
                    break;
                case 7: // starting blob
                    // Blob sizes add up across successive blobs, and each refreshBegin call
                    // reports the running total, not the size of the latest blob.
                    refreshSize += subCollection.getBlobSize();
                    notifyRefreshBegin( refreshSize );
                    log.debug( "Received " + "IOISubCollectionChangedEvent.STARTING_BLOB - Blob size=" + subCollection.getBlobSize() + " - Total Refresh Size=" + refreshSize );
                    break;
                case 9: // sub refresh complete
                    refreshDone.set( true );
                    final List<IOIMessage> refreshMessageList = subCollection.getMessages();
                    new BlobHandler( refreshMessageList ).run();
                    notifyRefreshEnd();
                    refreshSize = 0;
                    currentProgress = 0;

                    log.debug( "Received " + "IOISubCollectionChangedEvent.SUB_REFRESH_COMPLETE" );
                    break;
            }
        } else {
            // Live mode: codes 1 and 5 both tell the notify listeners first and then add the row;
            // 2 removes, 3 updates, and 4 empties the table. Codes 6, 7 and 9 have no case here,
            // so they are ignored outside a refresh.
            IOIMessage message = event.getMessage();
            switch ( event.getAction() ) {
                case 1:
                case 5:
                    updateNotifyListeners( message );
                    table.addMessage( message );
                    break;
                case 2:
                    table.removeMessage( message );
                    break;
                case 3:
                    table.updateMessage( message );
                    break;
                case 4: // clear all
                    log.debug( "IOISubCollectionChangedEvent.CLEARALL - IOI table will be cleared!" );
                    clearTable();
                    break;
                case 8: // starting sub refresh
                    // A starting sub refresh switches the panel back to refresh mode until code 9
                    // or 6 arrives. The blob size is reported only if waitForViewRefresh armed the
                    // flag, and clearing the flag makes that a one-time report.
                    if ( viewRefresh.get() ) {
                        refreshSize += subCollection.getBlobSize();
                        notifyRefreshBegin( refreshSize );
                        viewRefresh.set( false );
                    }
                    refreshDone.set( false );
                    log.debug( "Received " + "IOISubCollectionChangedEvent.STARTING_SUB_REFRESH" );
                    break;
            }
        }
    }

    /**
     * Relays an IOIMessage added to the table to the notify listeners.
     *
     * @param message
     */
    private void updateNotifyListeners( IOIMessage message ) {
        // Called only for codes 1 and 5 outside a refresh; messages loaded in bulk at refresh
        // completion do not reach the notify listeners.
        for ( IOINotifyListener listener : notifyListenerList ) {
            listener.messageAdded( message );
        }
    }

    public void addNotifyListener( IOINotifyListener listener ) {
        notifyListenerList.add( listener );
    }

    public void removeNotifyListener( IOINotifyListener listener ) {
        notifyListenerList.remove( listener );
    }

    public void addStatusListener( IOIStatusListener listener ) {
        statusListenerList.add( listener );
    }

    public void removeStatusListener( IOIStatusListener listener ) {
        statusListenerList.remove( listener );
    }

    /**
     * Each of the three notify methods calls its status listeners in the order they were
     * registered.
     */
    private void notifyRefreshBegin( int refreshSize ) {
        for ( IOIStatusListener listener : statusListenerList ) {
            listener.refreshBegin( refreshSize );
        }
    }

    private void notifyRefreshEnd() {
        for ( IOIStatusListener listener : statusListenerList ) {
            listener.refreshEnd();
        }
    }

    private void notifyRefreshUpdate( int progress ) {
        for ( IOIStatusListener listener : statusListenerList ) {
            listener.refreshUpdate( progress );
        }
    }

    /**
     * Adds the message list received at the end of a blob refresh to the table.
     */
    private class BlobHandler implements Runnable {

        /**
         * Holds the list object returned by the sub collection as it is, without a copy, and hands
         * it to the table in run.
         */
        private final List<IOIMessage> messageList;

        public BlobHandler( List<IOIMessage> messageList ) {
            this.messageList = messageList;
        }

        public void run() {
            table.addMessageList( messageList );
        }
    }

    /**
     * Also called for the clear-all event code 4 once the panel is in live mode.
     */
    public void clearTable() {
        table.removeAllMessages();
    }

    /**
     * Sets the flag within the table, that indicates whether the unresolved ioi brokers will be allowed
     * to display on this ioi table view.
     *
     * @param allowUnresolved the flag indication whether unresolved IOIs are displayed or not
     */
    public void setTableAllowUnresolved( boolean allowUnresolved ) {
        table.setAllowUnresolved( allowUnresolved );
    }

    /**
     * Forces the table to repaint
     */
    public void forceRepaint() {
        table.repaint();
    }

    /**
     * Adds the popup menu mouse listener to the table.
     */
    private void initMouseEvents() {
        // One adapter supplies the popup menu for the whole table; the handler decides the menu
        // items, including the debug entry when its system property is set.
        IOIMouseAdapter ioiMouseAdapter = new IOIMouseAdapter( new PopupMenuActionHandler() );
        table.addMouseListener( ioiMouseAdapter );
    }

    /**
     * Overrides the java.awt.Component setFont method and sets the row height of the table from the font
     * height, as well as the font of the table, its header and the status bar.
     *
     * @param font the font to use for the table and status bar components
     */
    public void setFont( Font font ) {
        // The null check covers calls made before the constructor assigns table, such as those
        // made while the JPanel superclass is being built.
        super.setFont( font );
        if ( table != null ) {
            FontMetrics fontMetrics = getFontMetrics( font );
            int fontHeight = fontMetrics.getHeight();
            // Row height follows the font line height, so a font whose metrics report a height of
            // 16 gives 16-pixel rows.
            table.setRowHeight( fontHeight );
            table.getTableHeader().setFont( font );
            table.setFont( font );
            statusBar.setFont( font );
        }
    }

    /**
     * Allows the ioi table panel to be focusable
     *
     * @return true, is focusable
     */
    public boolean isFocusable() {
        return true;
    }

    /**
     * Removes all columns from the table's column model.
     */
    private void deleteAllColumns() {
        // Collections.list copies the enumeration into a list first, so removing columns does not
        // interfere with walking the model that is being changed.
        for ( TableColumn column : Collections.list( table.getColumnModel().getColumns() ) ) {
            table.removeColumn( column );
        }
    }

    /**
     * Saves the current layout including: columns (visible) with ordering and sizing of each, sorted columns in order from primary to last with
     * their reversed flags
     *
     * @param layoutName
     * @param layout
     */
    public void saveLayout( String layoutName, SettingsData layout ) {
        // save up the columns
        TableColumnModel tableColumnModel = table.getColumnModel();

        // get the internal column header headerIds from the table
        IOIFieldHeader[] columnHeaders = getColumnHeaders();
        // save up the column information - columns show/hide, width, ordering
        layout.putInt( layoutName + NUM_COLUMNS_LID, columnHeaders.length );

        // save each of the visible columns in there ordered position within the table
        for ( int colIndex = 0; colIndex < columnHeaders.length; colIndex++ ) {
            // save the headerId
            IOIFieldHeader fieldHeader = columnHeaders[ colIndex ];
            // Column ids and widths are stored by view position 0 to n-1, and the width is read
            // from the column model at the same index. This relies on getColumnHeaders returning
            // headers in the same view order as the column model.
            String layoutId = fieldHeader.getLayoutID();
            layout.put( layoutName + COLUMN_IDX_LID + colIndex, layoutId );
            // save column width
            TableColumn column = tableColumnModel.getColumn( colIndex );
            int columnWidth = column.getWidth();
            layout.putInt( layoutName + COLUMN_WIDTH_LID + colIndex, columnWidth );
        }
        // Sort entries are stored from primary to last, as view positions converted from model
        // indices, so they match the saved column order. For example, one sort on model column 4
        // shown at view 1 and reversed gives NumberOfSorted=1, ColumnSorted0=1 and
        // ColumnReversed0=true.
        List<Integer> columnList = table.getSortedColumnIndices();
        layout.putInt( layoutName + NUM_SORTED_LID, columnList.size() );

        for ( int index = 0; index < columnList.size(); index++ ) {
            int modelIndex = columnList.get( index );
            int viewIndex = table.convertColumnIndexToView( modelIndex );
            layout.putInt( layoutName + COLUMN_SORTED_LID + index, viewIndex );
            boolean reversed = table.isColumnReversed( modelIndex );
            layout.putBoolean( layoutName + COLUMN_REVERSED_LID + index, reversed );
        }
    }

    /**
     * Loads the saved layout including: visible columns with orderings and sizings, and sorted columns in order with primary column to last, and
     * their reversed flags
     *
     * @param layoutName
     * @param layout
     */
    public void loadLayout( String layoutName, SettingsData layout ) {
        // Loading is queued with invokeLater, so this returns before anything is applied; a
        // getColumnHeaders or saveLayout call made right after still sees the old columns.
        SwingUtilities.invokeLater( new LoadLayoutEDT( layoutName, layout ) );
    }

    /**
     * @return array of column headers within the table
     */
    public IOIFieldHeader[] getColumnHeaders() {
        return table.getColumnHeaders();
    }

    /**
     * Replaces the table columns with the given column headers and reapplies the cell renderers.
     *
     * @param columnHeaderList
     */
    public void setColumnHeaders( final IOIFieldHeader[] columnHeaderList ) {
        // The array travels in the InvokeSwing wrapper and is read back with getData. Columns are
        // removed, headers are rebuilt, and then renderers are reapplied, because the new columns
        // do not have them.
        new InvokeSwing<IOIFieldHeader[]> ( columnHeaderList ) {
            public void run() {
                deleteAllColumns();
                table.resetColumnHeaders( getData() );
                initTableRenderers();
            }
        }.invoke();
    }

    protected void cleanup() {
        EventRegistry.removeListener( "CycleWindow", this );
        EventRegistry.removeListener( OEServiceChangedEvent.EVENT_STRING, this );
        // After this the table no longer receives pending-list updates from the IOI collection.
        IOICollection.getInstance().removePendingListener( this );
    }

    /**
     * Class encapsulating the layout loading on the event dispatch thread.
     * <p/>
     * The column restorations must occur on the event dispatch thread
     */
    private class LoadLayoutEDT implements Runnable {

        private final String layoutName;
        private final SettingsData layoutData;

        public LoadLayoutEDT( String layoutName, SettingsData layoutData ) {
            this.layoutName = layoutName;
            this.layoutData = layoutData;
        }

        public void run() {
            // restore the columns
            int columnCount = layoutData.getInt( layoutName + NUM_COLUMNS_LID, 0 );

            if ( columnCount > 0 ) {
                String[] columnIdList = new String[ columnCount ];
                for ( int columnIndex = 0; columnIndex < columnCount; columnIndex++ ) {
                    String columnName = layoutData.get( layoutName + COLUMN_IDX_LID + columnIndex );
                    columnIdList[ columnIndex ] = columnName;
                }

                // Reset the swing column headers
                table.setLayoutColumnHeaders( columnIdList );
            }

            // add the renderers that were removed during the column reset operation
            // the table may be a different size now!
            initTableRenderers();

            // restore the column widths
            int columnCountNow = table.getColumnCount();
            // Widths are read for the number of columns the table has now, which may differ from
            // the number saved. A missing width reads as 0 and is skipped, so that column keeps
            // its current width.
            for ( int i = 0; i < columnCountNow; i++ ) {
                // read the column width & set on the column model
                int columnWidth = layoutData.getInt( layoutName + COLUMN_WIDTH_LID + i, 0 );
                TableColumn column = table.getColumnModel().getColumn( i );
                if ( column != null ) {
                    if ( columnWidth > 0 ) {
                        column.setPreferredWidth( columnWidth );
                    }
                }
            }

            // restore the sort order
            int sortedCount = layoutData.getInt( layoutName + NUM_SORTED_LID, 0 );

            if ( sortedCount > 0 ) {
                List<Integer> columnSortedList = new ArrayList<Integer>( sortedCount );
                List<Boolean> reverseList = new ArrayList<Boolean>( sortedCount );

                for ( int index = 0; index < sortedCount; index++ ) {
                    // An entry with no saved index reads as -1 and is skipped together with its
                    // reversed flag, which keeps the column and reversed lists the same length. A
                    // missing reversed flag defaults to true.
                    int sortedColumn = layoutData.getInt( layoutName + COLUMN_SORTED_LID + index, -1 );
                    if ( sortedColumn > -1 ) {
                        columnSortedList.add( sortedColumn );
                        boolean isReversed = layoutData.getBoolean( layoutName + COLUMN_REVERSED_LID + index, true );
                        reverseList.add( isReversed );
                    }
                }
                table.setLayoutSortedColumns( columnSortedList, reverseList );
            }
        }
    }

    /*================================inner class for color group===========================*/
    public class ColorGroup {

        /**
         * Copies the entry's name and four colours when constructed, so later changes made through
         * the entry's setters are not seen by this group.
         */
        private final String name;
        private final Color fgBuyColor;
        private final Color fgSellColor;
        private final Color bgBuyColor;
        private final Color bgSellColor;

        public ColorGroup( IOIGroupEntry groupEntry ) {
            name = groupEntry.getName();
            fgBuyColor = groupEntry.getFgBuyColor();
            fgSellColor = groupEntry.getFgSellColor();
            bgBuyColor = groupEntry.getBgBuyColor();
            bgSellColor = groupEntry.getBgSellColor();
        }

        public Color getBgBuyColor() {
            return bgBuyColor;
        }

        public Color getBgSellColor() {
            return bgSellColor;
        }

        public Color getFgBuyColor() {
            return fgBuyColor;
        }

        public Color getFgSellColor() {
            return fgSellColor;
        }

        public String getName() {
            return name;
        }
    }


    /**
     * Inner class for handling the popup menu actions: sending orders, showing the notify view and
     * displaying a debug dump of the selected IOI message
     */
    private class PopupMenuActionHandler implements ActionListener, IOIMenuHandler {

        private static final String DEBUG_IOI_MESSAGE = "Debug IOI Message";
        /**
         * Boolean.getBoolean is true only when the system property "debugIOIMessage" equals
         * "true", ignoring case. It is read once when the handler is created, which decides
         * whether the debug item appears in the menu.
         */
        private final boolean debugIOI = Boolean.getBoolean( "debugIOIMessage" );
        private final String[] defaultMenu = { SEND_ORDER, "", SHOW_NOTIFY };
        private final String[] debugMenu = { SEND_ORDER, "", SHOW_NOTIFY, "", DEBUG_IOI_MESSAGE };

        public void actionPerformed( ActionEvent e ) {
            if ( SEND_ORDER.equals( e.getActionCommand() ) ) {
                // The selected view row is turned into a message through getSortedRowMessage, and
                // that message is passed to IOITrade.doTrade with this panel.
                IOIMessage tradeMessage = table.getSortedRowMessage( table.getSelectedRow() );
                IOITrade.doTrade( IOITablePanel.this, tradeMessage );
            } else if ( SHOW_NOTIFY.equals( e.getActionCommand() ) ) {
                parentView.getNotifyInstance();
            } else if ( DEBUG_IOI_MESSAGE.equals( e.getActionCommand() ) ) {
                IOIMessage tradeMessage = table.getSortedRowMessage( table.getSelectedRow() );
                // The dump is built from the message's field listing, followed by its OE message
                // section only when one exists. It is shown in a 50-row by 90-column bold
                // monospaced text area inside a modal plain dialog.
                StringBuilder builder = new StringBuilder( 1000 );
                String text = tradeMessage.messageFieldsToString();
                builder.append( text );
                OEMessage oeMessage = tradeMessage.getOEMessage();
                if ( oeMessage != null ) {
                    builder.append( "\n---- Original IOI OE Message ----------\n" );
                    builder.append( oeMessage.toString( 2 ) );
                }

                JTextArea area = new JTextArea( 50, 90 );
                area.setFont( new Font( "Monospaced", Font.BOLD, 12 ) );
                JScrollPane scroll = new JScrollPane( area );
                scroll.setViewportBorder( BorderFactory.createEmptyBorder() );
                scroll.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
                area.setText( builder.toString() );
                JOptionPane.showMessageDialog( IOITablePanel.this, scroll, "IOI Message", JOptionPane.PLAIN_MESSAGE );
            }
        }

        public ActionListener getMenuActionListener() {
            return this;
        }

        public String[] getMenuItems() {
            if ( debugIOI ) {
                return debugMenu;
            }

            return defaultMenu;
        }

        public IOIAbstractTable getParent() {
            return table;
        }
    }

    /*==========================inner class================================*/
    private class OEColorsChanged extends EREventListener {

        public OEColorsChanged( Object target ) {
            super( target );
        }

        public void doEvent( EventObject event ) {
            if ( event instanceof OEServiceChangedEvent ) {
                OEServiceChangedEvent oeEvent = ( OEServiceChangedEvent ) event;
                Object service = oeEvent.getService();
                if ( service instanceof String && ( ( String ) service ).equals( "global.defaults.changed" ) ) {
                }
            }
        }
    }

    public void pendingListChanged( Collection<IOIMessage> pendingMessages ) {
        table.updateMessageList( pendingMessages );
    }

    public void repaintMessages( Collection<IOIMessage> messageList ) {
        for ( IOIMessage message : messageList ) renderMessage( message );
    }

    private void renderMessage( IOIMessage message ) {
        // Only a message whose row is currently inside the viewport causes a repaint, limited to
        // the rectangle that isRowIndexVisible just computed.
        int rowIndex = table.getMessageIndex( message );
        if ( rowIndex > - 1 && isRowIndexVisible( rowIndex ) ) repaint( drawCache );
    }

    public void showMessageRow( final IOIMessage showMessage ) {

        new InvokeSwing<IOIMessage>( showMessage ) {
            public void run() {
                final IOIMessage showMessage = getData();
                showMessageRowNow( showMessage );
            }
        }.invoke();
    }

    private void showMessageRowNow( IOIMessage showMessage ) {
        // Nothing happens if the message has no row or its row is already visible. rowLocation is
        // the bottom edge of the row, so subtracting one row height gives its top.
        int rowIndex = table.getMessageIndex( showMessage );
        if ( rowIndex > - 1 && ! isRowIndexVisible( rowIndex ) ) {

            int rowHeight = table.getRowHeight();
            int rowLocation = rowHeight * ( rowIndex + 1 );

            Dimension tableSize = tableScrollPane.getViewport().getExtentSize();

            JScrollBar vertScrollBar = tableScrollPane.getVerticalScrollBar();
            // scroll so the row ends up in the middle of the visible area
            int showLocation = rowLocation - rowHeight - ( tableSize.height / 2 );
            // Worked example: row height 20, row 49 and viewport height 300 give rowLocation 1000
            // and a scroll value of 1000 - 20 - 150 = 830, which puts the row's top 150 pixels
            // down, at mid-view. Rows near the top produce negative values, which are clamped to
            // 0.
            vertScrollBar.setValue( showLocation > 0 ? showLocation : 0 );
        }
    }

    private boolean isRowIndexVisible( int rowIndex ) {
        boolean isVisible = false;

        // Every row is assumed to have the table's single row height. A row counts as visible when
        // its bottom edge, minus the scroll offset, falls between 0 and the viewport height. For
        // example, height 20, row 4 and scroll 50 give 100 - 50 = 50, so the row is visible.
        int rowHeight = table.getRowHeight();
        int rowLocation = rowHeight * ( rowIndex + 1 );

        Dimension tableSize = tableScrollPane.getViewport().getExtentSize();

        JScrollBar vertScrollBar = tableScrollPane.getVerticalScrollBar();
        int vertScrollValue = vertScrollBar.getValue();

        // When the row is visible, drawCache is filled with y set to this offset, the full
        // viewport width and one row height.
        rowLocation -= vertScrollValue;
        if ( rowLocation >= 0 && rowLocation <= tableSize.height ) {
            drawCache.x = 0;
            drawCache.y = rowLocation;
            drawCache.width = tableSize.width;
            drawCache.height = rowHeight;
            isVisible = true;
        }

        return isVisible;
    }

    public void setToolbarBrokerMatch( String brokerMatch ) {
        table.setBrokerMatcher( brokerMatch );
    }

    public void setToolbarSymbolMatch( SymbolData symbolMatch ) {
        table.setSymbolMatcher( symbolMatch );
    }

    public void setToolbarQuantityMatch( String quantityMatch ) {
        table.setQuantityMatcher( quantityMatch );
    }

    public void setToolbarGroupMatch( String groupName ) {
        // The group matcher is cleared first, then each symbol in the named group is converted to
        // its display string through SymbologyInfo before being handed to the table.
        List<String> groupSymbolList = new ArrayList<String>();
        DataSource userData = UserData.getMasterUser();
        // settings collection 2 holds the symbol groups
        SettingsCollection settingsCollection = userData.getSettingsCollection( 2 );
        table.clearGroupMatcher();

        GroupList groupList = ( GroupList ) settingsCollection.get( groupName );
        if ( groupList != null ) {
            Vector<String> symbolList = groupList.getSymbolList();
            for ( String symbolString : symbolList ) {
                SymbologyInfo symbologyInfo = new SymbologyInfo( symbolString );
                String symbolDisplay = symbologyInfo.getDisplayString();
                groupSymbolList.add( symbolDisplay );
            }
            table.setGroupMatcher( groupSymbolList );

            // The name "Pending", in any case, turns on the pending matcher whether or not a group
            // list is stored under that name.
            if ( groupName.equalsIgnoreCase( "Pending" ) ) {
                table.enablePendingMatcher();
            }
        } else {
            if ( groupName.equalsIgnoreCase( "Pending" ) ) {
                table.enablePendingMatcher();
            } else {
                table.clearGroupMatcher();
            }
        }
    }

    public void applyToolbarFilter() {
        // The count is refreshed directly after the filter changes, in addition to the queued
        // refresh the status bar schedules from list events.
        table.fireFilterChanged();
        updateDisplayedCount();
    }

    public void updateDisplayedCount() {
        statusBar.updateDisplayedCount();
    }

    public void clearGroupMatcher() {
        table.clearGroupMatcher();
    }

    public void setSACBrokersText( SymbolData sd ) {
        if ( statusBar != null ) statusBar.setSACBrokersText( sd );
    }

    public boolean isSACCheckBoxSelected() {
        // Returns false whenever the brand is not SAC, because the header is then null.
        return sacCheckBoxHeader != null && sacCheckBoxHeader.isSelected();
    }

    private class MyCycleOrderListener extends EREventListener implements ItemListener {

        /**
         * The side from the last IOI cycle event, starting at 0; the checkbox handler passes it to
         * the table together with the checkbox state.
         */
        private int cycledSide = 0;

        public MyCycleOrderListener( Object target ) {
            super( target );
        }

        public void doEvent( EventObject ev ) {
            Object src = ev.getSource();
            // Acts only on IOI_CYCLE events that come from an OEParentFrame and carry a non-null
            // side.
            if ( ev instanceof CycleEventManager.CycleWindowEvent && src instanceof OEParentFrame ) {
                CycleEventManager.CycleWindowEvent cev = ( CycleEventManager.CycleWindowEvent ) ev;
                CycleEventManager.CycleType ctype = cev.getCycleType();

                if ( ctype == CycleEventManager.CycleType.IOI_CYCLE ) {
                    Integer tmp = cev.ioiCycleSide();
                    if ( tmp != null ) {
                        cycledSide = tmp;
                        int myLinkedValue = parentView.getLinked();

                        // The table is updated when the view's linked value equals the event's
                        // window number; a linked value of 1 matches every window. The update
                        // itself is queued onto the Swing event thread.
                        if ( myLinkedValue == cev.windowNum().intValue() || myLinkedValue == 1 ) {
                            SwingUtilities.invokeLater( new Runnable() {
                                public void run() {
                                    table.updateBuySellItems( cycledSide );
                                }
                            } );

                        }
                    }
                }
            }
        }

        public void itemStateChanged( ItemEvent ev ) {
            Object source = ev.getSource();
            if ( source instanceof JCheckBox ) {
                // SELECTED maps to true and any other state change to false, and the side from the
                // last cycle event is passed along with it.
                boolean selected = ev.getStateChange() == ItemEvent.SELECTED;
                table.updateBuySellItems( selected, cycledSide );
            }
        }
    }

    private class IOIStatusBar extends JPanel implements ListEventListener<IOIMessage> {

        private final JLabel ioiCount = new JLabel();
        private final JLabel buyersLabel = new JLabel( "" );
        private final JLabel sellersLabel = new JLabel( "", SwingConstants.RIGHT );

        public IOIStatusBar() {
            initComponents();
        }

        private void initComponents() {
            setLayout( new BorderLayout( 4, 0 ) );
            setFont( FontList.getThemeFont() );
            setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );

            add( ioiCount, BorderLayout.EAST );

            if ( CompanyBrand.isSAC() ) {
                initSACPanel();
            }
        }

        private void initSACPanel() {
            sellersLabel.setOpaque( true );
            sellersLabel.setBackground( BG_SELL );
            sellersLabel.setForeground( FG_SELL );

            buyersLabel.setOpaque( true );
            buyersLabel.setBackground( BG_BUY );
            buyersLabel.setForeground( FG_BUY );

            JPanel p2 = new JPanel( new GridLayout( 1, 2 ) );
            p2.add( sellersLabel );
            p2.add( buyersLabel );

            add( p2, BorderLayout.CENTER );
        }

        public void setFont( Font font ) {
            // The status font is 85% of the given size, rounded, so 14pt becomes 12. The long
            // widens to float, which selects deriveFont(float) and sets the size. The null check
            // covers calls made before the field initializers have run.
            long smallerSize = Math.round( font.getSize() * 0.85 );
            Font statusFont = font.deriveFont( smallerSize );
            if ( ioiCount != null ) ioiCount.setFont( statusFont );
            super.setFont( statusFont );
        }

        public void listChanged( final ListEvent<IOIMessage> listChanges ) {
            // Each list change queues its own count update with invokeLater, so the label reflects
            // the lists as they are when the runnable runs.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    updateDisplayedCount();
                }
            } );
        }

        public void updateDisplayedCount() {
            // Shows the filtered display list size against the full sorted list size, for example
            // "25 of 140".
            ioiCount.setText( table.getDisplayList().size() + " of " + table.getSortedList().size() );
        }

        private String getStringFromAttr( SymbolAttributeData attr ) {
            // Returns an empty string when the attribute is missing, has no value returned, has a
            // null formatted string, or reads "n/a" in any case.
            String retval = "";
            if ( attr != null ) {
                if ( attr.getHasValueReturned() ) {
                    String str = attr.getFormattedString();
                    if ( str != null && ! str.equalsIgnoreCase( "n/a" ) ) {
                        retval = str;
                    }
                }
            }
            return retval;
        }

        private void setSACBrokersText( SymbolData sd ) {
            // With no symbol, both labels are set to a single space.
            if ( sd == null ) {
                buyersLabel.setText( " " );
                sellersLabel.setText( " " );
                return;
            }
            // Attribute 30112 fills the buyers label with a leading space, and attribute 30113
            // fills the sellers label with a trailing space.
            SymbolAttributeData attr = sd.getAttribute( 30112 );
            String text = getStringFromAttr( attr );
            buyersLabel.setText( " " + text );

            attr = sd.getAttribute( 30113 );
            text = getStringFromAttr( attr );
            sellersLabel.setText( text + " " );
        }
    }
}
