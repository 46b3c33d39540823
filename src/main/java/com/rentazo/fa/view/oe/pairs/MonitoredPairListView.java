/*
 * Shows the legacy monitored pairs in a sortable table with Setup and Unwind button columns, and
 * keeps its rows in step with events from MonitoredPairMgr. The constructor runs init, which
 * attempts an order-entry login, builds the table and model, wires selection and starts a repaint
 * timer, then fills rows from the legacy pairs list. The model registers with MonitoredPairMgr and
 * defers each event through InvokeLater before adding, refreshing, reselecting or deleting rows.
 * Selecting a row sends a SELECT event back to MonitoredPairMgr, while a button click opens a
 * ticket through the manager view; cleanup stops the timer and unregisters the model.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.xtable.ButtonRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoredPairListView extends View
{
    public static final Logger log = LoggerFactory.getLogger(MonitoredPairListView.class);

    /**
     * Appended to the layout name so the table's settings get their own key, e.g. "Pairs" becomes
     * "Pairs_List_".
     */
    private static final String LID = "_List_";

    /**
     * These strings are both column names and button labels; NewTicketActionListener compares the
     * clicked button's text with UNWIND, and MonitoredPairTableRow returns equal text from its own
     * constants, so all of them must stay equal.
     */
    private static final String SETUP = "Setup";
    private static final String UNWIND = "Unwind";
    
    
    private PairsManagerView mgrView;
    
    private MonitoredPairListTableModel<MonitoredPairTableRow> model;
    protected XTable table;
    
    /**
     * One listener serves both button columns through a shared ButtonRenditor; it tells the two
     * apart only by the button text.
     */
    NewTicketActionListener newTicketListener = new NewTicketActionListener();
    ButtonRenditor buttonRenditor = new ButtonRenditor(newTicketListener);
    
    /**
     * Order matters: BID_IDX and ASK_IDX point at positions 5 and 6 of this array, which are "Cur
     * Setup" and "Cur Unwind", so inserting or moving a column ahead of them moves the tick
     * renderer onto the wrong columns.
     */
    protected XTableColumn[] columns =
        {
            new XTableColumn(SETUP, buttonRenditor),
            new XTableColumn(UNWIND, buttonRenditor),
            new XTableColumn("Name"),
            new XTableColumn("Broker", new XTableRenditor(SwingConstants.LEFT)),
            new XTableColumn("Formula", new XTableRenditor(SwingConstants.LEFT)),
            new XTableColumn("Cur Setup", SETUP),
            new XTableColumn("Cur Unwind", UNWIND),
            new XTableColumn("Description", new XTableRenditor(SwingConstants.LEFT)),
            new XTableColumn("Symbols"),
        };
    
    // Bid/Ask column indexes, used to set the TickCellRenderer on the TableColumn objects
    // of the TableColumnModel
    private static final int BID_IDX = 5;
    /**
     * They are read from the column model right after the table is built, before any user
     * reordering, so they match the array positions.
     */
    private static final int ASK_IDX = 6;
    
    protected Timer repaintTimer;
    /**
     * In milliseconds, so a visible table repaints every three seconds even without events.
     */
    protected static final int REPAINT_TICK_INTERVAL = 3000;    
    
    
    /**
     * init must come first because it creates the model that the loop below fills.
     */
    public MonitoredPairListView(PairsManagerView mgrView) {
        this.mgrView = mgrView;
        
        init();
        
        // Only legacy pairs are loaded, matching the CREATE handling in the model, which also
        // skips non-legacy pairs.
        List<MonitoredPair> pairsList = MonitoredPairMgr.getPairsListLegacy();
            
        for (MonitoredPair mPair : pairsList) {
            MonitoredPairTableRow mRow = new MonitoredPairTableRow(mPair);
            model.addRow(mRow);
        }
    }
    
    /**
     * Order matters: addListeners uses the table that addComponents creates, and the error dialog
     * is parented to this view after it has its layout.
     */
    public void init() {
        // make sure we have a valid order entry login so we can execute if requested
        try {
            // Blocks for up to 15000 ms; any failure is only logged at debug level and the view is
            // still built.
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);    // 15 seconds
        }
        catch (Exception e) {
            // we still want to continue with the standard init() here
            log.debug("Error connecting to OE", e);
        }                
        
        addComponents();
        addListeners();
        
        // Load errors collected by MonitoredPairMgr are shown once, then cleared so later views do
        // not report them again.
        if (MonitoredPairMgr.getLastErrors().size() > 0) {
            JOptionPane.showMessageDialog(this, "There were system errors while loading pairs.\r\nPlease see the log for details.");
            MonitoredPairMgr.clearLastErrors();
        }
        
        // periodically repaint the table while it is visible
        repaintTimer = new Timer(REPAINT_TICK_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Hidden tables skip the repaint, but the timer keeps firing until cleanup stops
                // it.
                if (table.isVisible()) {
                    table.repaint();
                }
            }
        });
        repaintTimer.start();        
    }
    
    private void addComponents() {
        // The model constructor registers it with MonitoredPairMgr, so events can arrive from here
        // on; cleanup is what unregisters it.
        model = new MonitoredPairListTableModel<MonitoredPairTableRow>(this, columns);
        table = new XTable(model);
        
        // With a sorter, view and model row indexes differ, so every lookup below converts between
        // them.
        table.setRowSorter(new DefaultXTableRowSorter(model)); 
        
        table.setName("table.monitored.pairs");
        
        
        // set the TickCellRenderer on the Bid/Ask TableColumn objects of the TableColumnModel
        TickCellRenderer tcr = new TickCellRenderer();
        TableColumn tc = table.getColumnModel().getColumn(BID_IDX);
        tc.setCellRenderer(tcr);
        
        tc = table.getColumnModel().getColumn(ASK_IDX);
        tc.setCellRenderer(tcr);
        
        setLayout(new BorderLayout());
        // The table is added through its animated scroll pane layer rather than directly.
        add(table.getAnimatedScrollPaneLayer(), BorderLayout.CENTER);   
    }   
    
    private void addListeners() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                int row = table.getSelectedRow();
                // ignore intermediate selection changes
                if (row >= 0 && (evt.getValueIsAdjusting() == false)) {
                    // Converted because of the sorter, e.g. view row 0 may be model row 3 after
                    // sorting by Name.
                    row = table.convertRowIndexToModel(row);
                    MonitoredPair mPair = model.getRow(row).getMonitoredPair();
                    // The event carries the manager view's id so receivers can tell which view
                    // raised it.
                    MonitoredPairMgr.throwEvent(mPair, mgrView.getId(), SyntheticSymbolEvent.Type.SELECT);
                }
            }
        });
    }
    

    /**
     * Builds a SETUP or UNWIND ticket event for the pair on the table's selected row, not the
     * button's own row, and hands it to the manager view to open.
     */
    class NewTicketActionListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            if (evt.getSource() instanceof JButton) {
                SyntheticSymbolEvent.Type type = SyntheticSymbolEvent.Type.SETUP;
                // Any button text other than "Unwind" yields SETUP.
                if (((JButton)evt.getSource()).getText().equals(UNWIND)) {
                    type = SyntheticSymbolEvent.Type.UNWIND;
                }

                int row = table.convertRowIndexToModel(table.getSelectedRow());
                MonitoredPair mPair = model.getRow(row).getMonitoredPair();
                
                SyntheticSymbolEvent mpe = new SyntheticSymbolEvent(mPair, mgrView.getId(), type);
                mgrView.openNewTicket(mpe);
            }
        }
    }


    @Override
    public void cleanup() {
        // Both fields are nulled so a second call does nothing.
        if (repaintTimer != null) {
            repaintTimer.stop();
            repaintTimer = null;
        }
        if (model != null) {
            MonitoredPairMgr.removeChangeListener(model);           
            model = null;
        }
    }    

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The suffix keeps this table's layout separate from other entries saved under the same
        // name.
        table.saveLayout(name + LID, layout);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        table.loadLayout(name + LID, layout);
    }
    
    public PairsManagerView getMgrView() {
        return mgrView;
    }
    public XTable getTable() {
        return table;
    }

    /**
     * Listens to MonitoredPairMgr and keeps a reference to its view so it can change the table's
     * selection after row changes; it also serves as the TickCellUpdater with empty callbacks.
     */
    class MonitoredPairListTableModel<T extends XTableRow> extends XTableModel<MonitoredPairTableRow> implements ChangeListener, TickCellUpdater {

        private MonitoredPairListView view;
        
        public MonitoredPairListTableModel(MonitoredPairListView view, XTableColumn[] columns) {
            super(columns);
            this.view = view;
            MonitoredPairMgr.addChangeListener(this);
        }

        public void stateChanged(ChangeEvent evt) {
            // Events whose source is not a SyntheticSymbolEvent are logged and dropped.
            if (!(evt.getSource() instanceof SyntheticSymbolEvent)) {
                log.error("Unexpected change event received, expecting SyntheticSymbolEvent, received: " + evt.getSource().getClass().getCanonicalName());
                return;
            }
            
            // The event rides along as the InvokeLater object and is handed to the typed overload
            // below when the deferred run executes.
            new InvokeLater((SyntheticSymbolEvent)evt.getSource()) {
                public void run() {
                    stateChanged((SyntheticSymbolEvent)getObject());
                }
            }.invoke();
        }
        
        public void stateChanged(SyntheticSymbolEvent mpe) {            
            // A RESET only clears this view's selection when the event's owner id matches this
            // manager view; other owners' resets fall through to the checks below.
            if ( mpe.getOwnerId() == this.view.getMgrView().getId() && mpe.typeEquals(SyntheticSymbolEvent.Type.RESET) ) {
                this.view.table.clearSelection();
            }
            else if ( mpe.typeEquals(SyntheticSymbolEvent.Type.MKT_UPDATE)) { 
                // we need this to update the broker id prices, setups/unwinds
                // and current setups/unwinds
                if (this.view.table != null) {
                    MonitoredPair mPair = (MonitoredPair)mpe.getSyntheticSymbol();
                    // Rows are matched by getRowId, which returns the pair's uuid; -1 means the
                    // pair is not listed here, e.g. a non-legacy pair.
                    int modelIndex = getRowIndexById(mPair.getUuid());
                    if (modelIndex != -1) {
                        fireTableRowsUpdated(modelIndex, modelIndex);
                    }
                }
            }
            else if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE)) {
                MonitoredPair mPair = (MonitoredPair)mpe.getSyntheticSymbol();
                // if not legacy (i.e. handled elsewhere)... we will not see this mPair
                if (mPair.isPairsHandlerLegacy()) {
                    addRow(new MonitoredPairTableRow(mPair));
                    
                    // The new row is at model index getRowCount()-1 and the sorter may show it
                    // elsewhere, e.g. with 4 rows model index 3 may be view row 0 when sorted by
                    // Name.
                    int tableIndex = this.view.table.convertRowIndexToView(getRowCount()-1);
                    this.view.table.setRowSelectionInterval(tableIndex, tableIndex);
                }
            }
            else if (mpe.typeEquals(SyntheticSymbolEvent.Type.MODIFY)) {
                // The row keeps its stored pair object; only a repaint is fired, so the cells show
                // whatever that stored pair returns.
                MonitoredPair strippedCopy = (MonitoredPair) mpe.getSyntheticSymbol();
                
                int modelIndex = getRowIndexById(strippedCopy.getUuid());
                
                if (modelIndex != -1) {
                    fireTableRowsUpdated(modelIndex, modelIndex);
                    
                    // keep the modified pair selected
                    int tableIndex = this.view.table.convertRowIndexToView(modelIndex);
                    this.view.table.setRowSelectionInterval(tableIndex, tableIndex);
                }
            }
            else if ( mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
                MonitoredPair mPair = (MonitoredPair)mpe.getSyntheticSymbol();
                int modelIndex = getRowIndexById(mPair.getUuid());
                
                if (modelIndex != -1) {
                    // Removes by row object, found through the uuid index above.
                    deleteRow(this.getRow(modelIndex));
                    
                    if (getRowCount() > 0) {
                        // If the deleted index is still in range, the row that moved into it is
                        // selected, e.g. deleting model row 2 of 5 selects the new row 2; deleting
                        // row 4 of 5 leaves 4 rows, so view row 0 is selected instead.
                        if (modelIndex < getRowCount() ) {
                            int tableIndex = this.view.table.convertRowIndexToView(modelIndex);
                            this.view.table.setRowSelectionInterval(tableIndex, tableIndex);
                        }
                        else {
                            // select the first row
                            this.view.table.setRowSelectionInterval(0,0);
                        }
                    }
                }            
            }
        }

        /**
         * The tick renderer's callbacks are ignored by this model, so it stores no per-row update
         * state.
         */
        @Override
        public void setLastUpdate(int row, long nowTime) {
            // no-op
        }

        @Override
        public void setNeedsUpdate(int row, boolean needsUpdate) {
            // no-op
        }
        
    }
    
    /**
     * Wraps one MonitoredPair; the uuid is cached as the row id and refreshed whenever the pair is
     * replaced.
     */
    class MonitoredPairTableRow extends XTableRow
    {
        private static final String UNWIND_BTN_TEXT = "Unwind";
        private static final String SETUP_BTN_TEXT = "Setup";
        
        private MonitoredPair mPair;        
        private String uuid;        

        public MonitoredPairTableRow(MonitoredPair mPair) {
            super();
            this.mPair = mPair;
            this.uuid = mPair.getUuid();
        }

        public Object getRowId() {
            return uuid;
        }

        @Override
        public boolean isCellEditable(XTableColumn col) {

            // Only the two button columns accept editing, which is where the ButtonRenditor sits.
            return (col.isNamed(SETUP) || col.isNamed(UNWIND));
        }

        public Object getValueAt(XTableColumn col) {
            
            if (col.isNamed(SETUP)) {
                return SETUP_BTN_TEXT;
            }
            else if (col.isNamed(UNWIND)) {
                return UNWIND_BTN_TEXT;
            }
            else {
                if (mPair != null) {
                    // Other columns are looked up on the pair by column name, e.g. "Broker" or
                    // "Formula"; without a pair the cell is empty.
                    return mPair.getValueForColumn(col.getName());
                }
                else {
                    return "";
                }
            }
        }

        public MonitoredPair getMonitoredPair() {
            return mPair;
        }

        public void setMonitoredPair(MonitoredPair mPair) {
            this.mPair = mPair;
            // Refreshing the uuid lets getRowIndexById find this row under the new pair's id.
            this.uuid = mPair.getUuid();
        }
        
    }

}
