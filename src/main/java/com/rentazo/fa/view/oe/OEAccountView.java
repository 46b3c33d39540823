/*
 * Abstract Swing base for the order-entry account tables: it builds an OELogTableModel and an
 * OEAVTable inside a scroll pane, wraps them in a BanneredPanel, and wires up row and header popup
 * menus, column hide/show/order/width handling and sorting through OESortTableColumnModel. Order
 * actions (cancel, hold, release, track) build OEMessages from a row's message and send them
 * through OEServerConnection, usually after optional confirmation and password checks. Subclasses
 * supply init, the view name and ID, double-click and tracking behavior, and _calculateFields,
 * which the calculateFields variants run on SwingWorker background threads before calling
 * _calculateFieldsDone on the event thread. Data update events may arrive on any thread and are
 * moved onto the event thread before being dispatched to per-type hooks. dispose unregisters
 * listeners, swaps in empty models and cancels the export timer tasks.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rentazo.common.data.NTimer;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFormatLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionHistoryDataListener;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ContainerLayout;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NMenu;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.algoGenetics.AGFrame;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.editors.ButtonOETableCellEditor;
import com.rentazo.fa.view.oe.editors.SpinnerTableCellEditor;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.helpers.JPMSAnalyticsHelper;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEDataViewUpdateListener;
import com.rentazo.fa.view.oe.mls.MLSCapturer;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.preferences.AutoExportPrefsView;
import com.rentazo.fa.view.oe.renderers.BarGraphCellRenderer;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.fa.view.oe.renderers.SpinnerTableCellRenderer;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class OEAccountView extends View implements OEViewUpdateHandler, OEFieldsView, OEDataViewUpdateListener,
        PositionHistoryDataListener {

    /**
     * Menu labels read from the resource bundle. They are compared by text, not by identity:
     * showPopup enables items by matching getText() against them, RowMenuItemHandler matches
     * action commands (a JMenuItem's action command defaults to its text), and canTableCellEdit
     * matches column titles against cancelMenu and changeMenu.
     */
    public final static String cancelMenu = OrderEntryStrings.resourceHandler.getString("menu.label.cancel");
    public final static String changeMenu = OrderEntryStrings.resourceHandler.getString("menu.label.change");
    public final static String cancelAllMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.all");
    public final static String cancelSymbolMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.symbol");
    public final static String cancelAllMineMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.all.mine");
    public final static String cancelMySymbolMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.my.symbol");
    public final static String cancelBuysAndCoversMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.side.buyAndCover");
    public final static String cancelSellsMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.side.sell");
    public final static String cancelShortsMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.cancel.side.short");

    /**
     * Labels for the copy-ID menu items. They are public so that other classes can build and match
     * the same menu text.
     */
    public final static String copyOrderIDMenu = OrderEntryStrings.resourceHandler.getString("menu.label.copy.orderid");
    public final static String copyMainOrderIDMenu = OrderEntryStrings.resourceHandler.getString("menu.label.copy.mainorderid");
    public final static String copyReferenceIDMenu = OrderEntryStrings.resourceHandler.getString("menu.label.copy.refid");
    public final static String copyTargetIDMenu = OrderEntryStrings.resourceHandler.getString("menu.label.copy.targetid");

    public final static String SHOW_PRICE_ROLLUP_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.show.price.rollups");
    public static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");
    public static final String deleteStaleOrderMenuItem = OrderEntryStrings.resourceHandler.getString("menu.label.delete.stale.order");

    /**
     * Labels for items that subclasses add to the row popup; RowMenuItemHandler already dispatches
     * on RESEND, TRACK_EXECUTION, TRACK_REVIEWS and CAPTURE_MLS, so a subclass only has to create
     * the item and attach rowMenuHandler.
     */
    protected final static String RESEND_ORDER_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.resend.order");
    protected final static String TRACK_EXECUTION_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.track.execution");
    protected final static String TRACK_REVIEWS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.track.review");
    protected final static String CAPTURE_MLS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.capture.spread");

    protected final static String JPMS_LOGIN_TO_ANALYTICS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.jpms.login.to.analytics");
    protected final static String JPMS_POSTTRADE_ANALYTICS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.jpms.posttrade.analytics");

    protected final static String SortIntervalVMOption = "oeSortDelay";

    protected final static String EMPTY_STRING = "";
    private final static String EXPORT_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.export");
    private final static String TRACK_ORDER_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.track.order");
    private final static String TRACK_CHILD_ORDERS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.track.child.orders");
    private static final String PRINT_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.file.print");
    private static final String DELETE_COLUMN_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.hide.column");
    private static final String SHOW_COLUMN_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.show.column");

    private static final String ALGO_GENETICS_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.view.algogenetics.sequence");

    /**
     * The debug labels are plain literals rather than resources. Their menu items are created only
     * when the DebugOEMessages system property is set, and the literal text doubles as the action
     * command RowMenuItemHandler matches on.
     */
    private static final String DEBUG_ORDER_MENU = "Show OE Message (Debug)";
    private static final String DEBUG_STRATEGY_MENU = "Show Strategy (Debug)";
    private static final String DEBUG_MLS_TICKS_AWAY_MENU = "Show Ticks Away (Debug, MLS only)";
    /**
     * checkBanners compares frameID with this value and with "OEMultiLineInfoFrame" and, for
     * either, leaves the user banner's visibility unchanged.
     */
    private static final String PRICE_ROLLUP_FRAME_ID = "PriceRollupFrame";
    /**
     * Used both as the menu text and as the action command that ColMenuItemHandler checks for the
     * auto-fit branch.
     */
    private static final String AUTO_ADJUST_COL = "Auto-Fit";
    /**
     * Static, so it is shared by every account view in the JVM. OEAVTable.processMouseEvent sets
     * it to the message of the row under each non-alt mouse press that hits a row with a message.
     */
    protected static Object preSelectedRowObject = null;
    protected final OEAccountFrame parent;
    protected OEAVTable tableView;
    protected OESortTableColumnModel columnModel;
    protected JTableHeader header;
    /**
     * Starts from the default font scaled by ScaleUtil from a base size of 10; setDefaults and
     * setFont replace it, and OEAVTable.setFont recomputes the row height from it.
     */
    protected Font accountViewFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(10));
    protected NPopupMenu rowPopupMenu;
    protected ColumnNPopupMenu colPopupMenu;
    protected MyNPopupMenu hiddenColPopupMenu;
    /**
     * One handler instance serves every row menu item. Listeners are removed by identity in
     * dispose and in showPopup, so items must be wired with this same object for those removals to
     * work.
     */
    protected RowMenuItemHandler rowMenuHandler = null;
    private JMenuItem exportMenuItem = null;
    protected JMenuItem trackOrderMenuItem = null;
    protected JMenuItem trackChildOrdersMenuItem = null;
    protected JMenuItem trackExecutionMenuItem = null;
    protected JMenuItem algoGeneticsMenuItem = null;
    protected JMenuItem debugOrderMenuItem = null;
    protected JMenuItem debugStrategyMenuItem = null;
    protected JMenuItem debugMLSTicksAwayMenuItem = null;
    protected JMenuItem resendOrderMenuItem = null;
    protected JMenuItem captureMLSMenuItem = null;
    protected JMenuItem editCommissionMenuItem = null;
    /**
     * Holds a model column index, not a view index: the header listener converts the clicked view
     * column before storing it. It is -1 when no column is chosen; the hide and show column
     * handlers reset it to -1 after use, and OEAVTable.getFormattingColumn returns it.
     */
    protected int currentlySelectedColumn = -1;

    protected AutoExportSettings autoExportSettings;
    /**
     * java.util.TimerTask instances cannot be scheduled again once cancelled or already scheduled,
     * so updateAutoExport cancels these and creates fresh ExportTask objects before each new
     * schedule.
     */
    protected ExportTask intervalExportTask;
    protected ExportTask dailyExportTask;

    protected JMenuItem printMenuItem;
    protected JMenuItem deleteColMenuItem;
    protected JMenuItem autoAdjustColMenuItem;

    /**
     * Set by showPopup to the message of the lead selected row; it may be null when that row has
     * no message.
     */
    protected Object currentSelection = null;
    /**
     * Wrapped with Collections.synchronizedList so listeners can be added and removed from any
     * thread; firePreserveRowSelection and fireRestoreRowSelection walk it in registration order.
     */
    protected java.util.List<RowPreservationListener> rowPreservationListeners = Collections.synchronizedList(new ArrayList<RowPreservationListener>());

    protected OEColorRenderer cellRenderer;
    protected OELogTableModel tableModel;

    /**
     * All known columns, shown and hidden. When one array is passed to the constructor it is the
     * same list object as tableHeaderDefault.
     */
    protected java.util.List<OELogViewItem> tableHeaderMaster = new Vector<OELogViewItem>();
    /**
     * Maps each OELogViewItem's getID() to the item. setColumnNewOrder and
     * SelectColumnFieldsView.doOkClicked start from a copy of these values, so a column that is
     * absent here can never be shown.
     */
    protected Hashtable<Integer, OELogViewItem> tableHeaderHash = new Hashtable<Integer, OELogViewItem>();
    /**
     * The shown column set last applied from a saved or selected layout.
     */
    protected java.util.List<OELogViewItem> tableHeaderDefault = new Vector<OELogViewItem>();
    /**
     * Snapshot of the hidden columns taken by setColumnNewOrder, typed as Object.
     */
    protected java.util.List<Object> tableHeaderHiddenDefault = new Vector<Object>();
    /**
     * Columns currently hidden. This list feeds the "show column" submenu; hiding a column adds to
     * it, showing one removes from it, and setColumnNewOrder replaces it with whatever the saved
     * order did not consume.
     */
    protected java.util.List<OELogViewItem> tableHeaderDelta = new Vector<OELogViewItem>();
    /**
     * Widths recorded by setColumnWidths(List) or setColumnWidths(widths, true); calls with false
     * apply widths without recording them here.
     */
    protected java.util.List<Integer> defaultColumnWidths = new Vector<Integer>();
    private final String frameID;  // used for posting mainframe queue management events
    private JMenuItem saveAsDefaultMenuItem;
    private JMenuItem editColMenuItem;
    private JMenuItem restoreDefaultsMenuItem;
    private FieldFormatMenu formattingMenuItem;
    private BanneredPanel banneredPanel;
    private OEAccountView currentView;
    private PriceRollupFrame priceRollupFrame;
    private boolean allowRightClickToSelectRows = true;  // right clicks can both select rows, AND pop up the context menu
    /**
     * True between a mouse press and its release on the table. selectRows checks it so that
     * restoring a saved selection does not fight with a selection the user is making.
     */
    private boolean mousePressed = false;

    private JScrollPane logtable;

    /**
     * Only stores the frame and ID; initialize is not run, so the model, table, banners and popups
     * are not built by this constructor.
     */
    public OEAccountView(OEAccountFrame parent, String frameID) {
        super();
        this.parent = parent;
        this.frameID = frameID;

        if(parent != null) {
            setMainFrame(parent);
        }
    }

    /**
     * Passes the same array as both arguments, so initialize takes its identity branch and the
     * master and default header lists come from the model.
     */
    public OEAccountView(OEAccountFrame parent, String frameID, OELogViewItem[] columnfieldIDsIn) {
        this(parent, frameID, columnfieldIDsIn, columnfieldIDsIn);
    }

    /**
     * Order matters: initialize builds the model, table, banners and popups and calls the subclass
     * init() before the export tasks and autoExportSettings exist, so a subclass init() must not
     * rely on those fields.
     */
    public OEAccountView(OEAccountFrame parent, String frameID, OELogViewItem[] allColumnfieldIDsIn, OELogViewItem[] columnfieldIDsIn) {
        super();

        this.parent = parent;
        this.frameID = frameID;

        if(parent != null) {
            setMainFrame(parent);
        }

        initialize(allColumnfieldIDsIn, columnfieldIDsIn);

        intervalExportTask = new ExportTask();
        dailyExportTask = new ExportTask();

        autoExportSettings = new AutoExportSettings();
        // getViewID and getViewName are the subclass implementations; they run here after
        // initialize and init have finished.
        autoExportSettings.setId(getViewID());
        autoExportSettings.setName(getViewName());
        currentView = this;

        // Registers this view as a position-history listener on the PositionDataCollection
        // singleton.
        PositionDataCollection pdc = PositionDataCollection.getInstance();
        pdc.addPositionHistoryDataListener(this);
    }

    public String getFrameID() {
        return frameID;
    }

    private JComboBox parentDestinations = null;

    public void setDestinations(JComboBox parentDestinations) {
        this.parentDestinations = parentDestinations;
    }

    public abstract void init();

    /**
     * Stops the table's nav tooltip timer and disposes any open nav popup.
     */
    public void deinit() {
        tableView.deinit();
    }

    public void addCustomField(CustomFieldID customField) {
        // noop
    }

    public void removeCustomField(int customFieldID) {
        // noop
    }

    /**
     * Teardown in order: unregister the sort and symbology listeners under the same keys
     * createTable and initialize used (the column model's toString() and the event name), stop the
     * nav tooltip, detach the row menu handler, drop the table's models and listeners, clean up
     * the table model, then cancel both export tasks.
     */
    @Override
    public void dispose() {
        try {
            // The sort listener was registered under the column model's toString(), so the key is
            // rebuilt the same way here while tableView still exists; any exception is printed and
            // teardown continues.
            EventRegistry.removeListener(tableView.getColumnModel().toString(), this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);

        deinit();

        if(trackOrderMenuItem != null) trackOrderMenuItem.removeActionListener(rowMenuHandler);
        if(trackChildOrdersMenuItem != null) trackChildOrdersMenuItem.removeActionListener(rowMenuHandler);
        if(trackExecutionMenuItem != null) trackExecutionMenuItem.removeActionListener(rowMenuHandler);
        if(algoGeneticsMenuItem != null) algoGeneticsMenuItem.removeActionListener(rowMenuHandler);
        if(debugOrderMenuItem != null) debugOrderMenuItem.removeActionListener(rowMenuHandler);
        if(debugStrategyMenuItem != null) debugStrategyMenuItem.removeActionListener(rowMenuHandler);
        if (debugMLSTicksAwayMenuItem != null) debugMLSTicksAwayMenuItem.removeActionListener(rowMenuHandler);

        rowMenuHandler = null;

        if(tableView != null) {
            // Giving the table empty models before dropping it releases its references to the
            // OELogTableModel and OESortTableColumnModel even if something else still holds the
            // table.
            tableView.setModel(new DefaultTableModel());
            tableView.setColumnModel(new DefaultTableColumnModel());
            tableView.removeMouseListener(xMouseListener);
            tableView = null;
        }

        if(tableModel != null) {
            tableModel.cleanup();
        }
        tableModel = null;

        logtable = null;
        xMouseListener = null;
        columnModel = null;

        if(header != null) {
            header.removeMouseListener(headerMouseListener);
        }
        headerMouseListener = null;
        header = null;

        rowPopupMenu = null;
        colPopupMenu = null;
        hiddenColPopupMenu = null;

        cellRenderer = null;

        // Cancelling stops further scheduled exports from running against a disposed view.
        if(intervalExportTask != null) {
            intervalExportTask.cancel();
        }
        if(dailyExportTask != null) {
            dailyExportTask.cancel();
        }
    }

    /**
     * Only acts when forceIt is true: invalidates the scroll pane and table, then validates the
     * table before the scroll pane so the table's new size is known when the pane lays out.
     */
    public void refresh(boolean forceIt) {
        if(forceIt) {
            logtable.invalidate();
            tableView.invalidate();
            tableView.validate();
            logtable.validate();
        }
    }

    /**
     * Field IDs that identify a row; the model receives them through setRowLookupKeys and
     * selectRows compares these fields to find a saved selection. Subclasses can override
     * getKeyIDParts to use a different key set.
     */
    private static final Object[] keyIDParts = new Object[]{65337};
    protected static final String defaultString = "default";

    protected Object[] getKeyIDParts() {
        return keyIDParts;
    }

    /**
     * The horizontal scroll position last set by a mouse event; the adjustment listener restores
     * it after other adjustments.
     */
    private int horizontalScrollValue = 0;

    /**
     * Builds the whole view. With one shared array, the model's header list serves as both default
     * and master; with two arrays, the model is built from the shown set and master is a copy of
     * the full set. After the ID hash is filled, the table, scroll listener, banners, popups,
     * subclass init() and row lookup keys follow in that order.
     */
    private void initialize(OELogViewItem[] allColumnfieldIDsIn, OELogViewItem[] columnfieldIDsIn) {
        if(allColumnfieldIDsIn == columnfieldIDsIn) {
            tableModel = createTableModel(allColumnfieldIDsIn);
            tableHeaderDefault = tableModel.getHeaderItems();
            tableHeaderMaster = tableModel.getHeaderItems();
        } else {
            tableModel = createTableModel(columnfieldIDsIn);
            tableHeaderDefault = tableModel.getHeaderItems();
            tableHeaderMaster = new Vector<OELogViewItem>(Arrays.asList(allColumnfieldIDsIn));
        }
        // create tableHeaderHash, mapping id to item
        for(OELogViewItem logItem : tableHeaderMaster) {
            tableHeaderHash.put(logItem.getID(), logItem);
        }

        logtable = createTable();
        // keep the horizontal scroll position unless the user moved it with the mouse
        logtable.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
                if(EventQueue.getCurrentEvent() instanceof MouseEvent) {
                    horizontalScrollValue = logtable.getHorizontalScrollBar().getValue();
                } else if(logtable != null) {
                    logtable.getHorizontalScrollBar().setValue(horizontalScrollValue);
                }
            }
        });


        // Clicking the user banner toggles the account overlay for tabbed account frames and
        // positions frames; other frame types ignore the click.
        MouseAdapter maUser = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(parent instanceof OEAccountTabbedFrame) {
                    ((OEAccountTabbedFrame) parent).toggleAccountOverlay();
                } else if(parent instanceof OEPositionsFrame) {
                    ((OEPositionsFrame) parent).toggleAccountOverlay();
                }
            }
        };
        // Clicking the history banner in a tabbed frame returns to today's data: it clears the
        // selection model directly, sets the history range to "Today", requests order data again,
        // refocuses and redraws the history banner text.
        MouseAdapter maHistory = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(parent instanceof OEAccountTabbedFrame) {
                    tableView.getSelectionModel().clearSelection();
                    SelectDateAction.setHistoryRange(parent, "Today");
                    parent.requestOrderData();
                    parent.setInitialFocus();
                    checkHistoryBanner();
                }
            }
        };

        // The banner panel wraps the scroll pane, and the two listeners serve the user banner and
        // the history banner.
        banneredPanel = new BanneredPanel(logtable, maUser, maHistory);

        // The start-of-day reconciliation banner toggles the account overlay the same way the user
        // banner does.
        MouseAdapter maSod = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(parent instanceof OEAccountTabbedFrame) {
                    ((OEAccountTabbedFrame) parent).toggleAccountOverlay();
                } else if(parent instanceof OEPositionsFrame) {
                    ((OEPositionsFrame) parent).toggleAccountOverlay();
                }
            }
        };
        banneredPanel.addMouseListener2(maSod, BanneredPanel.BannerType.SOD_RECON);

        setLayout(new BorderLayout());
        add(banneredPanel, BorderLayout.CENTER);
        // checkBanners returns at once while banneredPanel is null, so it must run after the panel
        // exists.
        checkBanners();
        // initPopup needs tableView (for FieldFormatMenu) and getViewID, so it runs after
        // createTable.
        initPopup();

        // The subclass init runs after the table and popups exist, so it can add menu items and
        // listeners to them.
        init();

        // Done after init(), so a subclass override of getKeyIDParts that depends on state set up
        // in init() is honored.
        tableModel.setRowLookupKeys(getKeyIDParts());

        EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
    }

    protected BanneredPanel getBanneredPanel() {
        return banneredPanel;
    }

    /**
     * Maps a custom field's format type to a renderer class name. Decimal and Price share the
     * double renderer, and String and any unlisted type fall back to the string renderer.
     */
    protected String getOECustomFieldRenderer(CustomFieldID.FormatType formatType) {
        String returnFormat;
        switch(formatType) {
            case Decimal:
            case Price:
                returnFormat = "com.rentazo.fa.view.oe.renderers.DoubleOETableCellRenderer";
                break;
            case Integer:
                returnFormat = "com.rentazo.fa.view.oe.renderers.LongOETableCellRenderer";
                break;
            case Percent:
                returnFormat = "com.rentazo.fa.view.oe.renderers.CustomFieldPercentOETableCellRenderer";
                break;
            case String:
                returnFormat = "com.rentazo.fa.view.oe.renderers.StringOETableCellRenderer";
                break;
            default:
                returnFormat = "com.rentazo.fa.view.oe.renderers.StringOETableCellRenderer";
                break;
        }
        return returnFormat;
    }

    /**
     * Replaces the vertical scroll bar's model with one that suppresses change notifications while
     * the value is adjusting, so a dragged thumb moves the table only when the drag ends. The
     * swapped model starts with DefaultBoundedRangeModel's defaults until the scroll pane updates
     * it.
     */
    public void detachScrollThumb() {
        logtable.getVerticalScrollBar().setModel(new DefaultBoundedRangeModel() {
            @Override
            protected void fireStateChanged() {
                if(!getValueIsAdjusting()) {
                    logtable.getVerticalScrollBar().revalidate();
                    super.fireStateChanged();
                }
            }
        });
    }

    /**
     * Reads field 17 and returns its string only when that field is an OEFieldOrderID; a missing
     * field or any other field type gives the empty string.
     */
    public String getID(OEMessage message) {
        String retStr = EMPTY_STRING;
        OEField id = message.findField(17);
        if(id instanceof OEFieldOrderID) {
            retStr = ((OEFieldOrderID) id).getString();
        }
        return retStr;
    }

    public void scrollToBottom() {
        // Noop
    }

    /**
     * Method isAtBottom. Determines whether the scroll bar is all the way down at the bottom.
     *
     * @return boolean. True if at bottom, false if not.
     */
    public boolean isAtBottom() {
        // Assumes tableView's parent is the viewport and the viewport's parent is the scroll pane,
        // as createTable builds it. Example: value 400 plus viewport height 200 reaches maximum
        // 600, so the result is true.
        JScrollPane scrollPane = (JScrollPane) tableView.getParent().getParent();
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        return (scrollBar.getValue() + scrollPane.getViewport().getHeight()) >= scrollBar.getMaximum();
    }

    /**
     * Method isAtTop. Determines whether the scroll bar is all the way up at the top.
     *
     * @return boolean. True if at top, false if not.
     */
    public boolean isAtTop() {
        // Same parent-chain assumption as isAtBottom; only an exact value of 0 counts as the top.
        JScrollPane scrollPane = (JScrollPane) tableView.getParent().getParent();
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        return ((scrollBar.getValue()) == 0);
    }

    @Deprecated
    public void setColumnOrder(java.util.List<Integer> order) {
        StringOut.println("setColumnOrder deprecated!");
    }

    /**
     * Finds the item for a type ID, removes it from the list and returns a clone, so each item is
     * used at most once and duplicate IDs in a saved order produce one column. The loop breaks
     * right after removing so the iterator is never advanced over the changed list. The
     * second-type match applies only when the requested type is 65284 or 65319 and equals the
     * item's second type.
     */
    private OELogViewItem lookupItem(java.util.List<OELogViewItem> list, int type) {
        OELogViewItem retItem = null;
        for(OELogViewItem item : list) {
            if(type == item.getMessageInfoID()) {
                retItem = (OELogViewItem) item.clone();
                list.remove(item);
                break;
            } else {
                if(item.getAllTypes().length > 1 && ((type == 65284 && type == item.getAllTypes()[1]) || (type == 65319 && type == item.getAllTypes()[1]))) {
                    retItem = (OELogViewItem) item.clone();
                    list.remove(item);
                    break;
                }
            }
        }//for
        return retItem;
    }

    /**
     * Case-insensitive match on the item's title, with the same remove-and-clone behavior as the
     * type lookup; a null name matches nothing.
     */
    private OELogViewItem lookupItem(java.util.List<OELogViewItem> list, String name) {
        OELogViewItem retItem = null;
        for(OELogViewItem item : list) {
            if(name != null && name.equalsIgnoreCase(item.getTitle())) {
                retItem = (OELogViewItem) item.clone();
                list.remove(item);
                break;
            }
        }//for
        return retItem;
    }

    /**
     * True when the defaults hold a non-empty "<viewID>.order" list; an empty or missing property
     * parses to an empty list and gives false.
     */
    public boolean doesSelectedFieldsHaveItem(OrderEntryDefaults defaults) {
        String viewID = getViewID();
        java.util.List<Integer> order = OEDataUtil.parseIntVector(defaults.getProperty(null, viewID + ".order"));
        return order.size() != 0;
    }

    /**
     * Reads "<viewID>.order" and "<viewID>.widths" from the defaults. The order is applied first
     * so that the widths, matched by position, fall on the new columns, and the widths also become
     * defaultColumnWidths.
     */
    public void loadColumnDefaults(OrderEntryDefaults defaults) {
        String viewID = getViewID();
        java.util.List<Object> order = OEDataUtil.parseObjectVector(defaults.getProperty(null, viewID + ".order"));
        setColumnNewOrder(order);
        java.util.List<Integer> widths = OEDataUtil.parseIntVector(defaults.getProperty(null, viewID + ".widths"));
        setColumnWidths(widths);
    }

    /**
     * The last order and widths passed in, kept for subclasses; nothing in this class reads them
     * back.
     */
    protected java.util.List<Object> cachedOrder = null;
    protected java.util.List<Integer> cachedWidths = null;

    /**
     * Rebuilds the shown columns from a saved order of Integer type IDs or title strings. Each
     * entry consumes one item from a copy of all known columns, and whatever is left becomes the
     * hidden list. Example: with known items A, B and C and the order [A's ID, "C"], the shown
     * columns are A then C and B is hidden. A null or empty order changes nothing, and an entry
     * that throws is skipped.
     */
    public void setColumnNewOrder(java.util.List<Object> order) {
        if(order != null && order.size() > 0) {
            cachedOrder = order;
            java.util.List<OELogViewItem> columnHeader = new Vector<OELogViewItem>(tableHeaderHash.values());
            java.util.List<OELogViewItem> newColHeader = new Vector<OELogViewItem>();
            OELogViewItem headerObj;
            for(Object obj : order) {
                try {
                    if(obj instanceof Integer) {
                        headerObj = lookupItem(columnHeader, ((Integer) obj).intValue());
                    } else {
                        headerObj = lookupItem(columnHeader, obj.toString());
                    }//ifelse
                    if(headerObj != null) newColHeader.add(headerObj); // it's not null
                } catch(Exception e) {
                }
            }//for
                //the items left over are the hidden columns
            tableHeaderDelta = columnHeader;
            tableHeaderHiddenDefault = new Vector<Object>(tableHeaderDelta); // lookupItem call removes from columnHeader
            tableHeaderDefault = newColHeader;
                //reset header items in model
            if(tableModel != null) {
                OELogViewItem[] arrayItems = new OELogViewItem[newColHeader.size()];
                newColHeader.toArray(arrayItems);
                // setHeaderItems replaces the model's columns, and the renderers are refreshed
                // afterwards because rebuilt columns start with their own renderers.
                tableModel.setHeaderItems(arrayItems);
            }
            updateCellDefaults();
        }
    }

    /**
     * Writes the current view order in the same form setColumnNewOrder reads back:
     * CustomMDLogViewItem columns by title and all others by message info ID, so saving and
     * reloading round-trips.
     */
    public java.util.List<Object> getColumnNewOrder() {
        java.util.List<Object> order = new Vector<Object>();

        TableColumnModel tcm = tableView.getColumnModel();
        for(int i = 0; i < tcm.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
            if(headerItem instanceof CustomMDLogViewItem) {
                order.add(headerItem.getTitle());
            } else if(headerItem != null) {
                int type = headerItem.getMessageInfoID();
                order.add(type);
            }
        }
        return order;
    }

    /**
     * Finds the view column whose header item equals viewItem and makes its model index the sort
     * column; it does nothing when account sorting is switched off.
     */
    public void setSortColumn(OELogViewItem viewItem) {
        if(!OEAccountFrame.accountSortOff) {
            TableColumnModel tcm = tableView.getColumnModel();
            for(int i = 0; i < tcm.getColumnCount(); i++) {
                TableColumn tc = tcm.getColumn(i);
                OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
                if(headerItem.equals(viewItem)) {
                    columnModel.setSortColumn(tc.getModelIndex());
                    break;
                }
            }
        }
    }

    // this sets the table model sort fields
    public void sort(OELogViewItem defaultField) {
        // When no sort column is set, the default field becomes the sort column. The view index is
        // converted to a model index before it is handed to the table model. This only marks the
        // model as needing a sort, whereas SortChangedListener also calls triggerSortNow.
        if(!OEAccountFrame.accountSortOff) {
            if(columnModel == null) {
                return;
            }

            int sortIndex = columnModel.getSortColumnIndex();
            boolean ascending = columnModel.getAscending();

            if(sortIndex < 0) {
                setSortColumn(defaultField);
                columnModel.setSortColumn(columnModel.getSortColumnIndex());
                sortIndex = columnModel.getSortColumnIndex();
            }

            TableColumn tc = columnModel.getColumn(sortIndex);
            sortIndex = tc.getModelIndex();
            tableModel.setSortAscending(ascending);
            tableModel.setSortColumnIndex(sortIndex);
            tableModel.setNeedsSorting(true);
        }
    }

    /**
     * Header items in view order, one per visible column, possibly including nulls where the model
     * has no header; an empty list when the table no longer exists.
     */
    public java.util.List<OELogViewItem> getColumnObjects() {
        java.util.List<OELogViewItem> order = new Vector<OELogViewItem>();
        if(null != tableView) {
            TableColumnModel tcm = tableView.getColumnModel();
            Enumeration<TableColumn> enumerator = tcm.getColumns();
            while(enumerator.hasMoreElements()) {
                OELogViewItem headerItem = tableModel.getHeaderItemAt(enumerator.nextElement().getModelIndex());
                order.add(headerItem);
            }
        }
        return order;
    }

    /**
     * Widths in view order, each passed through ScaleUtil.revertSize; setColumnWidths applies
     * ScaleUtil.deriveSize when restoring, so saved values and applied widths go through the
     * paired conversions.
     */
    public java.util.List<Integer> getColumnWidths() {
        java.util.List<Integer> widths = new Vector<Integer>();

        TableColumnModel tcm = tableView.getColumnModel();
        for(int i = 0; i < tcm.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            if(tc != null) {
                widths.add(ScaleUtil.revertSize(tc.getWidth()));
            }
        }
        return widths;
    }

    /**
     * Remembers the list both as cachedWidths and, through setAsDefault, as defaultColumnWidths.
     */
    public void setColumnWidths(java.util.List<Integer> widths) {
        cachedWidths = widths;
        setColumnWidths(widths, true);
    }

    /**
     * Applies widths by view position up to the smaller of the two counts. Example: five widths
     * for three columns uses the first three; two widths for four columns leaves the last two as
     * they are. Null entries and per-column exceptions are skipped, and a null or empty list
     * applies nothing.
     */
    public void setColumnWidths(java.util.List<Integer> widths, boolean setAsDefault) {
        if(setAsDefault) {
            defaultColumnWidths = widths;
        }
        if(null != widths && widths.size() != 0) {
            TableColumnModel tcm = tableView.getColumnModel();
            int columnCount = Math.min(widths.size(), tcm.getColumnCount());
            for(int i = 0; i < columnCount; i++) {
                final Integer width = widths.get(i);
                try {
                    TableColumn tc = tcm.getColumn(i);
                    if(tc != null && width != null) {
                        tc.setPreferredWidth(ScaleUtil.deriveSize(width));
                    }
                } catch(Exception e) {
                }
            }//for
            // Preferred widths only take effect at layout; validating right away applies them
            // before the next paint.
            tableView.invalidate();
            tableView.validate();
        }
    }

    /**
     * The flag is wrapped into an InvokeLater so that the change runs on the event thread; it
     * switches table painting and the scroll pane's visibility together.
     */
    public void setRenderTable(boolean r) {
        new InvokeLater(r) {
            @Override
            public void run() {
                boolean parameter = (Boolean) getObject();
                if(tableView != null) {
                    tableView.setRendered(parameter);
                }
                if(logtable != null) {
                    logtable.setVisible(parameter);
                }
            }
        }.invoke();
    }

    public void handleUpdate(UpdateReceivedEvent event) {
        // noop
    }

    protected abstract void handleRefresh();

    /**
     * Refreshes every banner. When disconnected, only the user banner is shown. When connected,
     * the filter flag and misc text come from the tabbed frame's toolbar or from a positions
     * frame, the user banner shows when the frame has no account, and the history, misc and
     * reconciliation banners are updated; the filter banner gets text only when its flag is on and
     * a filter exists.
     */
    public void checkBanners() {
        // Return here if the banner panel is not created
        if(banneredPanel == null) {
            return;
        }

        boolean showFilterBanner = false;
        String miscStr = null;
        ILFrame parentFrame = getParentILFrame();
        if(OEServerConnection.isConnected()) {
            if(parentFrame instanceof OEAccountTabbedFrame) {
                OEAccountToolBar toolbar = parentFrame == null ? null : ((OEAccountTabbedFrame) parentFrame).getToolBar();
                if(toolbar != null) {
                    showFilterBanner = toolbar.getShowFilterBanner();
                    miscStr = toolbar.getMiscBannerString();
                }
            } else if(parentFrame instanceof OEPositionsFrame) {
                showFilterBanner = ((OEPositionsFrame) parentFrame).getShowFilterBanner();
            } else {
                StringOut.println("deal with banners here for parentFrame=" + parentFrame);
            }

            if(banneredPanel != null) {
                OEMessageAccount acctMsg = parent == null ? null : parent.getAccount();

                if(frameID.equals(PRICE_ROLLUP_FRAME_ID) || frameID.equals("OEMultiLineInfoFrame")) {
                    //We don't want the user id showing up in the popout order ticket or the Price Rollup Window
                } else {
                    banneredPanel.setUserVisible(acctMsg == null);
                }

                checkHistoryBanner();

                banneredPanel.setMiscString(miscStr);
                banneredPanel.setSodReconVisible(PosReconInfoProvider.getInstance().hasSodReconProblem(acctMsg));
                if(showFilterBanner) {
                    if((parent != null) && (parent.getFilter() != null)) {
                        // Views listed here ask the search criteria for the position-query form of
                        // the filter text.
                        boolean isPositionQuery =
                                (this instanceof OEPositionsView ||
                                        this instanceof OEOpenPositionsView ||
                                        this instanceof OEClosedPositionsView ||
                                        this instanceof OEHistoryView ||
                                        this instanceof OEAverageView);
                        OESearchCriteria searchCriteria = parent.getFilter().getSearchCriteria();
                        String filterStr = searchCriteria.getFilterBannerString(isPositionQuery);
                        banneredPanel.setFilterString(filterStr);
                    }
                } else {
                    // With the filter flag off, the filter text is cleared before hideBanners
                    // runs.
                    banneredPanel.setFilterString(EMPTY_STRING);
                    banneredPanel.hideBanners();
                }
            }
        } else {
            banneredPanel.setUserVisible(true);
        }
    }

    protected void hideUserBanner() {
        banneredPanel.setUserVisible(false);
    }

    /**
     * Only runs when a frame exists and the server is connected; it assumes the frame's filter and
     * search criteria are not null.
     */
    public void checkHistoryBanner() {
        if(parent != null && OEServerConnection.isConnected()) {
            ToolBarFilterData toolbarFilterData = parent.getFilter();
            OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
            Date date = searchCriteria.getHistoryStart();

            String dateString = getHistory(date);
            banneredPanel.setHistoryString(dateString);
        }
    }

    /**
     * Formats the history start date with the default locale's date format, but returns the
     * "today" label when the date is today or later. Example: yesterday shows as a formatted date,
     * while today and tomorrow both show the today label.
     */
    private String getHistory(Date date) {
        String sDate = OrderEntryStrings.LABEL_TODAY;
        DateFormat df = DateFormat.getDateInstance();
        sDate = df.format(date);

        OEFieldDateTime history = new OEFieldDateTime(date);

        if(history.isToday() || history.compareTo(new OEFieldDateTime(System.currentTimeMillis())) > 0) {
            sDate = OrderEntryStrings.LABEL_TODAY;
        }
        return sDate;
    }

    /**
     * A null start date counts as not historical, and so do today and any later time; only earlier
     * days return true.
     */
    protected boolean isShowingHistoricalDate() {
        boolean isHistorical = false;
        if(parent != null) {
            ToolBarFilterData toolbarFilterData = parent.getFilter();
            OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
            Date date = searchCriteria.getHistoryStart();
            if(date != null) {
                OEFieldDateTime viewDate = new OEFieldDateTime(date);
                if(viewDate.isToday() || viewDate.getTime() > System.currentTimeMillis()) {
                    isHistorical = false;
                } else {
                    isHistorical = true;
                }
            }
        }
        return isHistorical;
    }

    /**
     * Hook the table model calls for a single dirty row; the base class does nothing.
     */
    public void performRowCalculation(int row) {
        //Noop
    }

    /**
     * Starts a background recalculation of every row with symbol data.
     */
    public void performAllRowCalcualtions() {
        calculateFields();
    }

    public void performRowCalculations(int[] rowList) {

        calculateFields(rowList);
    }

    /**
     * The table model passes its dirty rows through here, and the base class returns them
     * unchanged; subclasses can narrow the set before the model recalculates.
     */
    public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
        return dirtyRows;
    }

    /**
     * Finds the view from the event source (the table or the view itself) and makes it the tabbed
     * frame's current view.
     */
    public void doMouseClicked(MouseEvent ev) {
        OEAccountView view = null;
        Object src = ev.getSource();
        if(src instanceof OEAVTable) {
            view = ((OEAVTable) src).getView();
        } else if(src instanceof OEAccountView) {
            view = (OEAccountView) src;
        }
        if(view != null) {
            if(parent instanceof OEAccountTabbedFrame) {
                ((OEAccountTabbedFrame) parent).setCurrentView(view);
            }
        }
    }

    public abstract void doMouseDoubleClicked(MouseEvent event);

    public abstract void writeMessage(MessageTableRowAdaptor rowAdaptor);

    public abstract String getViewName();

    public abstract String getViewID();

    public abstract Object[] getAllColumnFields();

    /**
     * Release and press both go to showPopup, so unless a subclass overrides these hooks, a plain
     * click also runs its row-selection logic.
     */
    public void doMouseReleased(MouseEvent me) {
        showPopup(me);
    }

    public void doMousePressed(MouseEvent me) {
        showPopup(me);
    }

    /**
     * Return the object for the selected row.
     *
     * @param row int is the row to return data for.
     * @return Object is the data for the row.
     */
    public Object getSelectedObject(int row) {
        Object selectedObject = null;

        if(row > -1) {
            selectedObject = tableModel.getRowMessage(row);
        }

        return selectedObject;
    }

    /**
     * Linear scan of the table's selected rows for the clicked row.
     */
    private boolean isRowSelected(int clickRow) {
        // get whole set of selected rows
        int[] selectedRows = tableView.getSelectedRows();
        for(int row : selectedRows) {
            if(row == clickRow) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isShowingHistoricalDate, any date other than today counts here, so a future start
     * date returns true; it also builds the OEFieldDateTime without a null check.
     */
    private boolean isHistoricalDateView() {
        boolean isHistoricalDate = false;
        if(parent != null) {
            ToolBarFilterData toolbarFilterData = parent.getFilter();
            OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
            Date date = searchCriteria.getHistoryStart();
            OEFieldDateTime history = new OEFieldDateTime(date);
            if(!history.isToday()) {
                isHistoricalDate = true;
            }
        }
        return isHistoricalDate;
    }

    /**
     * Selects the row under the mouse, then, when any row is selected, updates and shows the row
     * popup at the click point whatever button was used. A right click on an unselected row starts
     * a new selection unless Shift or Ctrl is held. The row is then added to the selection for
     * left clicks, and for right clicks only when allowRightClickToSelectRows is on.
     */
    protected void showPopup(final MouseEvent mouseEvent) {
        final int row = tableView.rowAtPoint(mouseEvent.getPoint());

        if(row > -1) {
            // make sure it's selected
            if(mouseEvent.getButton() == MouseEvent.BUTTON3 && !isRowSelected(row)) {
                // start next selection
                int mods = mouseEvent.getModifiers();
                if((mods & (MouseEvent.SHIFT_MASK | MouseEvent.CTRL_MASK)) == 0) {
                    tableView.getSelectionModel().clearSelection();
                }
            }
            if(mouseEvent.getButton() == MouseEvent.BUTTON1 || allowRightClickToSelectRows) {
                // now point selection
                tableView.addRowSelectionInterval(row, row);
            }
        }

        // allow to change selection
        final int selectedRow = tableView.getSelectedRow();

        // click may have been in blank row, shift selection
        if(selectedRow > -1 && rowPopupMenu != null) {
            // The child-orders item is removed on every call so that at most one exists; it is
            // inserted again just below the first item only when the selected message is a
            // strategy in a log or pending view.
            if(trackChildOrdersMenuItem != null) {
                trackChildOrdersMenuItem.removeActionListener(rowMenuHandler);
                rowPopupMenu.remove(trackChildOrdersMenuItem);
                trackChildOrdersMenuItem = null;
            }

            currentSelection = getSelectedObject(selectedRow);

            // currentSelection may be NULL
            if(currentSelection instanceof OEMessage) {
                OEMessage message = (OEMessage) currentSelection;

                // Add "Track Children" menu item
                if((this instanceof OELogView || this instanceof OEPendingView) && message.isStrategy()) {
                    trackChildOrdersMenuItem = new JMenuItem(TRACK_CHILD_ORDERS_MENU);
                    rowPopupMenu.insert(trackChildOrdersMenuItem, 1);
                    trackChildOrdersMenuItem.addActionListener(rowMenuHandler);
                }

                // Export is disabled for OELogView and enabled for every other view.
                exportMenuItem.setEnabled(this instanceof OELogView == false);

                trackOrderMenuItem.setEnabled(true);

                // Position-type and average views cannot track orders or executions, so both items
                // are disabled after the generic enable above.
                if(this instanceof OEClosedPositionsView) {
                    trackOrderMenuItem.setEnabled(false);
                    trackExecutionMenuItem.setEnabled(false);
                } else if(this instanceof OEOpenPositionsView) {
                    trackOrderMenuItem.setEnabled(false);
                    trackExecutionMenuItem.setEnabled(false);
                } else if(this instanceof OEPositionsView) {
                    trackOrderMenuItem.setEnabled(false);
                    trackExecutionMenuItem.setEnabled(false);
                } else if(this instanceof OEAverageView) {
                    trackOrderMenuItem.setEnabled(false);
                    trackExecutionMenuItem.setEnabled(false);
                }

                // cycle thru the menuItems and enable/disable the appropriate change/cancel menus
                MenuElement[] menuElements = rowPopupMenu.getSubElements();
                for(int i = 0; i < menuElements.length; i++) {
                    if(menuElements[i] instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) menuElements[i];

                        if(menuItem.getText().equals(changeMenu)) {
                            menuItem.setEnabled(message.canEdit());
                            if(message.isMLS()) {
                                menuItem.setEnabled(OEMultiLegOrderUtils.canChangeMLSOrder(tableModel, message));
                            }
                        } else if(menuItem.getText().equals(cancelMenu)) {
                            menuItem.setEnabled(message.canCancel());
                        } else if(menuItem.getText().equals(ALGO_GENETICS_MENU)) {
                            boolean enableAlgoMenu = AGModel.isAlgoGeneticsOrder(message);
                            menuItem.setEnabled(enableAlgoMenu);
                        } else if(menuItem.getText().equals(CAPTURE_MLS_MENU)) {
                            menuItem.setEnabled(MLSCapturer.isCapturable(message));
                        }
                    }
                }
            }

            // Resend is for a single row only, and is disabled when the row's symbol has expired.
            if(this instanceof OEHistoryView && resendOrderMenuItem != null) {
                int[] selectedRows = getTableView().getSelectedRows();
                if(selectedRows.length > 1) {
                    resendOrderMenuItem.setEnabled(false);
                } else {
                    boolean enabled = true;
                    MessageTableRowAdaptor rowAdaptor = tableModel.getRow(selectedRow);
                    SymbolData symbolData = rowAdaptor.getSymbolData();
                    if(symbolData.isExpired()) {
                        enabled = false;
                    }
                    resendOrderMenuItem.setEnabled(enabled);
                }
            }

            // for pending views, hide the cancel menus if configured and
            // enable the delete stale order menu option when allowed
            if(this instanceof OEPendingView) {
                // The defaults key decides whether the group cancel items are hidden. The
                // stale-order delete item is shown and enabled only for a pending message when the
                // connection's message allows(512), and is hidden otherwise.
                OrderEntryDefaults defaults = loadDefaults();
                boolean removeCancel = defaults.getBooleanProperty(null, "preference.defaults.account.remove.cancel.menuItems", false);
                MenuElement[] menuElements = rowPopupMenu.getSubElements();
                for(int i = 0; i < menuElements.length; i++) {
                    if(menuElements[i] instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) menuElements[i];
                        if(menuItem.getText().equals(cancelAllMenuItem) ||
                                menuItem.getText().equals(cancelSymbolMenuItem) ||
                                menuItem.getText().equals(cancelMySymbolMenuItem) ||
                                menuItem.getText().equals(cancelAllMineMenuItem) ||
                                menuItem.getText().equals(cancelBuysAndCoversMenuItem) ||
                                menuItem.getText().equals(cancelSellsMenuItem) ||
                                menuItem.getText().equals(cancelShortsMenuItem)
                                ) {
                            menuItem.setVisible(!removeCancel);
                        } else if(menuItem.getText().equals(deleteStaleOrderMenuItem) && currentSelection instanceof OEPendingMessage) {
                            boolean state = false;
                            OEConnected connectedMessage = OEServerConnection.getConnectedMessage();
                            if(connectedMessage.allows(512)) {
                                state = true;
                            }
                            menuItem.setEnabled(state);
                            menuItem.setVisible(state);
                        }
                    }
                }
            }
            if(this instanceof OELogView) {
                // The commission item is visible only when there is a connection message that
                // permits commission edits.
                editCommissionMenuItem.setVisible(
                        OEServerConnection.getConnectedMessage() != null &&
                                OEServerConnection.getConnectedMessage().canEditCommission());
            }

            //Retrieve the column from which the click is coming from
            final int col = tableView.columnAtPoint(mouseEvent.getPoint());
                //If the column has a Bar Graph Renderer, add its menu items for this popup only
            if((tableView.getColumnModel().getColumn(col).getCellRenderer()) instanceof BarGraphCellRenderer) {
                BarGraphCellRenderer renderer = (BarGraphCellRenderer) tableView.getColumnModel().getColumn(col).getCellRenderer();
                JComponent[] menuItems = renderer.getPopupMenuItems();
                for(JComponent item : menuItems) {
                    rowPopupMenu.add(item);
                }
                rowPopupMenu.addPopupMenuListener(new ColumnSpecificMenuItemRemover(menuItems));
            }

            rowPopupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
    }

    /**
     * Removes the column-specific items and then itself when the popup closes. Cancel and close
     * can both fire for one closing; the second call finds nothing left to remove.
     */
    private class ColumnSpecificMenuItemRemover implements PopupMenuListener {
        JComponent[] menuItems;

        public ColumnSpecificMenuItemRemover(JComponent[] menuItems) {
            this.menuItems = menuItems;
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            tearDown();
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            tearDown();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // we don't care about this one
        }

        private void tearDown() {
            for(JComponent item : menuItems) {
                rowPopupMenu.remove(item);
            }
            rowPopupMenu.removePopupMenuListener(this);
        }
    }

    /**
     * Header popup: rebuilds the hidden-column submenu from the current hidden list, enables Hide
     * only while more than one column is shown, gives subclasses a chance to adjust the menu for
     * the clicked column, then shows it at the click.
     */
    private void showPopupMenu(MouseEvent me) {
        if(hiddenColPopupMenu != null) {

            hiddenColPopupMenu.initPopup(tableHeaderDelta, new HiddenColMenuItemHandler());
        }

        if(colPopupMenu != null) {
            // Get the column that was clicked on
            int viewColumn = tableView.columnAtPoint(me.getPoint());
            int modelColumn = tableView.convertColumnIndexToModel(viewColumn);
            OELogViewItem column = tableModel.getHeaderItemAt(modelColumn);

            // Only allow hiding a column while more than one column is shown
            java.util.List<OELogViewItem> columnHeaders = getColumnObjects();

            enableDeleteMenu(columnHeaders.size() > 1);
            columnPopupMenuWillBeShowing(colPopupMenu, column);

            colPopupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * Adds the edit, formatting, hide and auto-fit items to colPopupMenu; initPopup passes
     * colPopupMenu itself as popup, so overrides can add to either.
     */
    protected void initColumnPopupMenu(final JPopupMenu popup) {
        colPopupMenu.add(editColMenuItem);
        colPopupMenu.add(formattingMenuItem);
        colPopupMenu.add(deleteColMenuItem);
        colPopupMenu.add(autoAdjustColMenuItem);
    }

    /**
     * Hook called just before the header menu shows, with the header item of the clicked column;
     * the base class does nothing.
     */
    protected void columnPopupMenuWillBeShowing(final JPopupMenu popup, final OELogViewItem column) {
        // Noop
    }

    public abstract void trackExecution(int[] rows);

    public abstract void trackOrder(int row);

    /**
     * One review ID is fetched for the whole batch, so every request posted here shares it. Each
     * selected row with a message becomes a request event posted on this view's frame ID, and a
     * NullPointerException for one row is logged without stopping the rest.
     */
    public void trackReviews(int[] rows) {
        final int reviewID = ReviewMessage.getReviewID();
        for(int row : rows) {
            OEMessage message = tableModel.getRowMessage(row);

            if(message != null) {
                try {
                    ReviewMessage reviewMessage = ReviewMessage.of(message);
                    OEMessage trackMessage = reviewMessage.buildRequestMessage(reviewID);

                    OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                    EventRegistry.postEvent(getFrameID(), trackEvent);

                } catch(final NullPointerException exception) {
                    StringOut.printException("cannot open Tracking Frame", exception);
                }
            }
        }
    }

    /**
     * Captures a multi-leg spread into a saved definition. The spread is decoded from field 462 of
     * the first sibling leg, and the user is asked for a valid name, with null meaning the user
     * cancelled. The definition is built only when the capturer reports it can construct one, and
     * the outcome is printed to standard output.
     */
    public void captureSpread(int row) {
        OEMessage message = tableModel.getRowMessage(row);
        if(message != null && MLSCapturer.isCapturable(message)) {
            Iterable<OEMessage> thing = OEMultiLegOrderUtils.getSiblingList(tableModel, message);
            if(!Iterables.isEmpty(thing)) {
                OEMessage first = Iterables.get(thing, 0);
                if(!MLSCapturer.isCapturable(first)) {
                    return;
                }
                MultiLegSpread spread = MultiLegSpread.decompress(first.findField(462).getData());
                MLSCapturer capturer = MLSCapturer.buildFor(spread);
                String name = capturer.getName();
                name = MLSEditPanel.getValidName(this, name, true);
                if(name != null) {
                    capturer.setName(name);
                    if(capturer.canConstruct()) {
                        System.out.println(name + " imported");
                        capturer.construct();
                    } else {
                        System.out.println(name + " not imported");
                    }
                }
            }
        }
    }

    /**
     * Builds a 61725 request for the row's child orders. When the row has field 253, that value
     * becomes field 262 and the row's field 17 is copied as field 17; fields 19 and 60 are always
     * copied, plus 681 and 684 for message type 2. The request goes straight to the tabbed frame's
     * handler, not through EventRegistry.
     */
    public void trackChildOrders(int row) {
        if(row > -1) {
            OEMessage message = tableModel.getRowMessage(row);
            OEMessage trackMessage = OEMessageFactory.createOEMessage(61725);

            OEField mainOrderID = message.findField(253);
            OEField parentOrderID = message.findField(17);

            if(mainOrderID != null) {
                OEField targetID = new OEFieldString(262, mainOrderID.getDisplayString());
                OEField mOrderID = new OEFieldString(17, parentOrderID.getDisplayString());
                trackMessage.addField(targetID);
                trackMessage.addField(mOrderID);
            }

            trackMessage.addField(message.findField(19));
            trackMessage.addField(message.findField(60));

            if(message.isMessageType(2)) {
                trackMessage.addField(message.findField(681));
                trackMessage.addField(message.findField(684));
            }
            OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
            directHandleMessage(trackEvent);
        }
    }

    /**
     * Only a tabbed account frame handles the message; for other frames the event is dropped.
     */
    public void directHandleMessage(OEMessageReceivedEvent event) {
        if(parent instanceof OEAccountTabbedFrame) {
            ((OEAccountTabbedFrame) parent).handleMessage(event);
        }
    }

    /**
     * Gathers selected rows whose field 25 status is 6, 65113, 65315 or 65316 and whose symbol is
     * a stock. Messages are keyed by SymbolData, so two rows for the same symbol keep the later
     * one. The portfolio name comes from field 717 of the first accepted message. With no accepted
     * rows, a warning dialog is shown instead of sending.
     */
    public void doJPMSAnalytics(int[] rows) {
        Map<SymbolData, OEMessage> messageMap = Maps.newHashMap();
        String portfolioName = null;
        for(int row : rows) {
            MessageTableRowAdaptor rowObject = tableModel.getRow(row);
            if(rowObject != null) {
                boolean addToMap = false;
                OEFieldAction ordStatus = (OEFieldAction) rowObject.findField(25);

                if(ordStatus != null) {
                    int statusInt = ordStatus.getInteger();
                    switch(statusInt) {
                        case 6:
                        case 65113:
                        case 65315:
                        case 65316:
                            addToMap = true;
                            break;
                    }
                }

                if(addToMap) {
                    SymbolData symbolData = rowObject.getSymbolData();
                    OEMessage message = tableModel.getRowMessage(row);

                    if(message != null && symbolData != null && symbolData.isStock()) {
                        if(portfolioName == null) {
                            portfolioName = message.getString(717);
                        }
                        messageMap.put(symbolData, message);
                    }
                }
            }
        }

        if(messageMap.size() > 0) {
            JPMSAnalyticsHelper.createAndSendPostTradeAnalyticsRequest(this, messageMap, portfolioName);
        } else {
            JOptionPane.showMessageDialog(this, "No valid Trades selected for Post-Trade Analytics.", "J.P. Morgan Pre-Trade Analytics", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * These items start hidden in initPopup; adding a listener is what makes each one visible.
     */
    public void addEditMenuActionListener(ActionListener listener) {
        editColMenuItem.addActionListener(listener);
        editColMenuItem.setVisible(true);
    }

    public void addSaveAsMenuActionListener(ActionListener listener) {
        saveAsDefaultMenuItem.addActionListener(listener);
        saveAsDefaultMenuItem.setVisible(true);
    }

    public void addRestoreMenuActionListener(ActionListener listener) {
        restoreDefaultsMenuItem.addActionListener(listener);
        restoreDefaultsMenuItem.setVisible(true);
    }

    /**
     * Enables or disables the print menu item.
     *
     * @param doEnable
     */
    public void enablePrintMenu(boolean doEnable) {
        // Null check because subclasses can run before initPopup has created the item.
        if(printMenuItem != null) {
            printMenuItem.setEnabled(doEnable);
        }
    }

    /**
     * Enables or disables the hide column menu item.
     *
     * @param doEnable
     */
    public void enableDeleteMenu(boolean doEnable) {
        if(deleteColMenuItem != null) {
            deleteColMenuItem.setEnabled(doEnable);
        }
    }

    /**
     * Builds both popups; items appear in the order they are added. The track-execution item is
     * always created and kept in its field, but is only placed in the menu for views other than
     * OEPositionsView. The capture item exists only when the spread feature is on and this view is
     * capturable, and the debug items only when the DebugOEMessages property is set.
     */
    private void initPopup() {

        ActionListener colMenuHandler;

        rowMenuHandler = new RowMenuItemHandler();

        rowPopupMenu = new NPopupMenu();

        exportMenuItem = new JMenuItem(EXPORT_MENU);
        rowPopupMenu.add(exportMenuItem);

        exportMenuItem.addActionListener(rowMenuHandler);

        trackOrderMenuItem = new JMenuItem(TRACK_ORDER_MENU);
        rowPopupMenu.add(trackOrderMenuItem);
        trackOrderMenuItem.addActionListener(rowMenuHandler);

        trackExecutionMenuItem = new JMenuItem(TRACK_EXECUTION_MENU);
        if(!(this instanceof OEPositionsView)) {
            rowPopupMenu.add(trackExecutionMenuItem);
            trackExecutionMenuItem.addActionListener(rowMenuHandler);
        }

        algoGeneticsMenuItem = new JMenuItem(ALGO_GENETICS_MENU);
        rowPopupMenu.add(algoGeneticsMenuItem);
        algoGeneticsMenuItem.addActionListener(rowMenuHandler);

        if(MultiLegSpread.isFeatureEnabled() && MLSCapturer.isCapturable(this)) {
            captureMLSMenuItem = new JMenuItem(CAPTURE_MLS_MENU);
            rowPopupMenu.add(captureMLSMenuItem);
            captureMLSMenuItem.addActionListener(rowMenuHandler);
        }
        
        if (System.getProperty("DebugOEMessages") != null) {
                //OE message debug item
            debugOrderMenuItem = new JMenuItem( DEBUG_ORDER_MENU );
            rowPopupMenu.add(debugOrderMenuItem);
            debugOrderMenuItem.addActionListener( rowMenuHandler );

                //strategy debug item
            debugStrategyMenuItem = new JMenuItem( DEBUG_STRATEGY_MENU );
            rowPopupMenu.add(debugStrategyMenuItem);
            debugStrategyMenuItem.addActionListener( rowMenuHandler );
            //ticks away debug item
            debugMLSTicksAwayMenuItem = new JMenuItem(DEBUG_MLS_TICKS_AWAY_MENU);
            rowPopupMenu.add(debugMLSTicksAwayMenuItem);
            debugMLSTicksAwayMenuItem.addActionListener(rowMenuHandler);
        }
        printMenuItem = new JMenuItem(PRINT_MENU);
        rowPopupMenu.add(printMenuItem);
        printMenuItem.addActionListener(rowMenuHandler);

        colMenuHandler = new ColMenuItemHandler();
        deleteColMenuItem = new JMenuItem(DELETE_COLUMN_MENU);
        deleteColMenuItem.addActionListener(colMenuHandler);

        JMenuItem showColMenuItem = new JMenuItem(SHOW_COLUMN_MENU);
        showColMenuItem.addActionListener(colMenuHandler);

        restoreDefaultsMenuItem = new JMenuItem(OrderEntryStrings.MENU_RESTORE_DEFAULT);
        restoreDefaultsMenuItem.setVisible(false);
        saveAsDefaultMenuItem = new JMenuItem(OrderEntryStrings.MENU_MAKE_DEFAULT);
        saveAsDefaultMenuItem.setVisible(false);

        // The literal text is also the action command that ColMenuItemHandler tests; only
        // PriceRollupView makes this item visible and wires it here.
        editColMenuItem = new JMenuItem("Select Fields...");
        autoAdjustColMenuItem = new JMenuItem(AUTO_ADJUST_COL);
        autoAdjustColMenuItem.addActionListener(colMenuHandler);

        if(this instanceof PriceRollupView) {
            editColMenuItem.setVisible(true);
            editColMenuItem.addActionListener(colMenuHandler);
        } else {
            editColMenuItem.setVisible(false);
        }

        // Built against tableView, which is why initPopup runs after createTable.
        formattingMenuItem = new FieldFormatMenu(tableView, true);

        hiddenColPopupMenu = new MyNPopupMenu();
        hiddenColPopupMenu.setText(SHOW_COLUMN_MENU);
        // Starts from the current hidden list; showPopupMenu rebuilds it before each header popup.
        hiddenColPopupMenu.initPopup(tableHeaderDelta, new HiddenColMenuItemHandler());

        colPopupMenu = new ColumnNPopupMenu();
        // The column menu carries the view ID so other code can tell which view opened it.
        colPopupMenu.setParentViewID(getViewID());

        //Sub-classes may customize the column popup menu
        initColumnPopupMenu(colPopupMenu);
    }

    /**
     * When false, right clicks open the menu without adding the clicked row to the selection.
     */
    protected void setAllowRightClickToSelectRows(boolean allowRightClickToSelectRows) {
        this.allowRightClickToSelectRows = allowRightClickToSelectRows;
    }

    /**
     * Table mouse routing. Popup triggers are checked on both press and release because platforms
     * raise them at different points; other presses go to the double-click or press hooks, and
     * releases go to doMouseReleased. mousePressed brackets the gesture for selectRows.
     */
    MouseAdapter xMouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            doMouseClicked(e);
        }

        @Override
        public void mousePressed(MouseEvent me) {
            mousePressed = true;
            if(me.isPopupTrigger()) {
                showPopup(me);
            } else {
                if(me.getClickCount() > 1) {
                    doMouseDoubleClicked(me);
                } else {
                    doMousePressed(me);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            mousePressed = false;
            if(me.isPopupTrigger()) {
                showPopup(me);
            } else {
                doMouseReleased(me);
            }
        }

        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }

        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
        }
    };

    /**
     * Header mouse routing: popup triggers open the column menu for the clicked column, while
     * plain left clicks sort.
     */
    MouseAdapter headerMouseListener = new MouseAdapter() {
        private void setCurrentlySelectedColumn(Point point) {
            // columnModel gives a view index from the x position; the code below turns it into a
            // model index, and a click outside every column leaves -1.
            currentlySelectedColumn = columnModel.getColumnIndexAtX(point.x);
            // view->model  - get the model index for the view index clicked on
            SortTableColumnModel stcm = (SortTableColumnModel) tableView.getColumnModel();
            if(stcm != null) {
                if(currentlySelectedColumn >= 0) {
                    TableColumn tc = stcm.getColumn(currentlySelectedColumn);
                    currentlySelectedColumn = tc.getModelIndex();
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent me) {
            handleMouseClick(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            if(me.isPopupTrigger()) {
                handleMousePopupTrigger(me);
            }
        }

        @Override
        public void mousePressed(MouseEvent me) {
            if(me.isPopupTrigger()) {
                handleMousePopupTrigger(me);
            }
        }

        public void handleMousePopupTrigger(MouseEvent me) {
            // Consumed so that other header listeners do not act on the popup gesture.
            me.consume();
            setCurrentlySelectedColumn(me.getPoint());
            OEAccountView.this.showPopupMenu(me);
        }

        public void handleMouseClick(MouseEvent e) {
            // Only a left click that is not a popup trigger sorts.
            if(!e.isPopupTrigger() && e.getButton() == MouseEvent.BUTTON1) {
                handleHeaderClick(e);
            }
        }
    };

    /**
     * Resolves the clicked view column and asks the column model to sort on it; with account
     * sorting off, the click is only consumed.
     */
    protected void handleHeaderClick(MouseEvent e) {
        e.consume();
        Point p = e.getPoint();
        int index = columnModel.getColumnIndexAtX(p.x);
        if(!OEAccountFrame.accountSortOff) {
            columnModel.setSortColumn(index, true, true);
        }
    }

    /**
     * The anonymous subclass connects the model's row-calculation callbacks to this view's hooks,
     * and passes the model's dirty rows through getRowsNeedCalculation before the model uses them.
     */
    protected OELogTableModel createTableModel(OELogViewItem[] columnfieldIDsIn) {
        return new OELogTableModel(columnfieldIDsIn) {
            @Override
            protected void doRowCalc(int row) {
                performRowCalculation(row);
            }

            @Override
            protected void doRowCalc(int[] list) {
                performRowCalculations(list);
            }

            @Override
            protected void doRowCalcAll() {
                performAllRowCalcualtions();
            }

            @Override
            protected NIntVector getDirtyRows() {
                return getRowsNeedCalculation(super.getDirtyRows());
            }
        };
    }

    /**
     * The OESortTableColumnModel is set before tableView.init and createDefaultColumnsFromModel,
     * so the columns are created inside it. The sort listener is registered under the column
     * model's toString() only when sorting is enabled, which is the key dispose removes. The
     * returned scroll pane becomes logtable in initialize.
     */
    public JScrollPane createTable() {
        cellRenderer = new OEColorRenderer();

        tableView = new OEAVTable(this, tableModel);
        tableView.setFont(accountViewFont);

        columnModel = createColumnModel(tableView);

        tableView.setColumnModel(columnModel);
        tableView.init();
        tableView.createDefaultColumnsFromModel();
        tableView.addMouseListener(xMouseListener);
        tableView.setTransferHandler(new OrderTransferHandler());
        tableView.setDragEnabled(true);

        header = tableView.getTableHeader();
        header.addMouseListener(headerMouseListener);

        if(!OEAccountFrame.accountSortOff) {
            EventRegistry.addListener(tableView.getColumnModel().toString(), new SortChangedListener(this));
        }

        tableView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        tableView.setAutoCreateColumnsFromModel(true);
        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);
        // With AUTO_RESIZE_OFF, columns keep their preferred widths and the scroll pane scrolls
        // horizontally rather than squeezing them.
        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableView.setAutoscrolls(true);

        JScrollPane scroll = new JScrollPane(tableView);
        scroll.setViewportBorder(BorderFactory.createEmptyBorder());
        if(LAFSettings.isNimbusLookAndFeel()) {
            scroll.getViewport().setBackground(LAFSettings.getPanelBgColor());
        }

        return scroll;
    }

    /**
     * Uses the frame's defaults when there is a frame; a frameless view gets a column model built
     * without defaults.
     */
    protected OESortTableColumnModel createColumnModel(JTable table) {
        OESortTableColumnModel columnModel;
        if(parent != null) {
            columnModel = new OESortTableColumnModel(table, tableModel, parent.getDefaults());
        } else {
            columnModel = new OESortTableColumnModel(table, tableModel);
        }
        return columnModel;
    }

    /**
     * Redirects Swing font changes to setDefaults, passing the frame's defaults when there is a
     * frame and null otherwise.
     */
    public void setFont(Font newFont) {
        setDefaults(newFont, parent != null ? parent.getDefaults() : null);
    }

    /**
     * Writes this frame's whole-row flag and row colors into the given defaults, with colors
     * stored as getRGB() integers. Example: Color.white is stored as "-1". CurrencyChangedListener
     * applies this to its clone of the new global defaults so the frame's own choices carry over.
     */
    private void copyLocalPrefsToGlobalDefaults(OrderEntryDefaults defaults) {
        if(parent != null) {
            boolean wholeRow = parent.getColorWholeRow();
            Color bg = parent.getRowBGColor();
            Color fg = parent.getRowFGColor();
            defaults.setProperty(null, "account.view.colorWholeRow", String.valueOf(wholeRow));
            defaults.setProperty(null, "account.view.foregroundColor", String.valueOf(fg.getRGB()));
            defaults.setProperty(null, "account.view.backgroundColor", String.valueOf(bg.getRGB()));
        }
    }

    /**
     * Renderers are looked up per column using row 0, because OEAVTable.getCellRenderer ignores
     * the row. Only OETableCellRenderer instances receive the defaults, font and executed-row
     * flag; the shared OEColorRenderer fallback is left alone.
     */
    public void setDefaults(Font newFont, OrderEntryDefaults defaults) {
        accountViewFont = newFont;

        if(tableView != null) {
            tableView.setFont(accountViewFont);

            int columnCount = tableView.getColumnCount();
            for(int i = 0; i < columnCount; i++) {
                DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) tableView.getCellRenderer(0, i);
                if(cellRenderer instanceof OETableCellRenderer) {
                    if(defaults != null) {
                        ((OETableCellRenderer) cellRenderer).setDefaults(defaults);
                    }
                    cellRenderer.setFont(accountViewFont);
                    ((OETableCellRenderer) cellRenderer).setUseOnlyExecutedRowColor(isUseOnlyExecutedRowColor());
                }
            }
        }
    }

    /**
     * Same pass as setDefaults but with loadDefaults(); it runs after the column set changes
     * because rebuilt columns come with fresh renderers.
     */
    public void updateCellDefaults() {
        OrderEntryDefaults defaults = loadDefaults();
        if(tableView != null) {
            tableView.setFont(accountViewFont);

            int columnCount = tableView.getColumnCount();
            for(int i = 0; i < columnCount; i++) {
                DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) tableView.getCellRenderer(0, i);
                if(cellRenderer instanceof OETableCellRenderer) {
                    if(defaults != null) {
                        ((OETableCellRenderer) cellRenderer).setDefaults(defaults);
                    }
                    cellRenderer.setFont(accountViewFont);
                    ((OETableCellRenderer) cellRenderer).setUseOnlyExecutedRowColor(isUseOnlyExecutedRowColor());  // This is virtual
                }
            }
        }
    }

    /**
     * Hook that subclasses override to make OETableCellRenderer color only executed rows; the base
     * returns false.
     */
    protected boolean isUseOnlyExecutedRowColor() {
        return false;
    }

    public Font getFont() {
        return accountViewFont;
    }

    /**
     * Fallback renderer for columns that have no renderer of their own. It records the row, column
     * and selection in getTableCellRendererComponent before calling super, because
     * DefaultTableCellRenderer calls setValue from inside that call and setValue needs those
     * values.
     */
    public class OEColorRenderer extends DefaultTableCellRenderer {
        public boolean isSelected = false;
        int row;
        int col;

        @Override
        public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
            isSelected = inIsSelected;
            this.row = inRow;
            this.col = inColumn;
            return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
        }

        float[] hsbValues = {0f, 0f, 0f};

        /**
         * Builds a "status.side" key and looks its color up in OEColorDefaults. Example: trade
         * type 2 with action 10 gives the key STATUS_REPLACED + "." + SELL_STRING. With no field
         * 25 the status part stays "default". Selected rows get the derived selected color.
         */
        protected Color getColor(OEMessage items) {
            Color color;
            String side = "default";
            String status = "default";
            OEFieldTradeType tradeType = (OEFieldTradeType) items.findField(26);
            switch(tradeType.getInteger()) {
                case 1:
                case 4:
                case 7:
                    side = tradeType.getDisplayString(items.isTradeFilled(), items.isShort());
                    break;
                case 2:
                case 5:
                    side = OrderEntryStrings.SELL_STRING;
                    break;
                case 3:
                case 6:
                    side = OrderEntryStrings.SSHORT_STRING;
                    break;
                case 99:
                    side = OrderEntryStrings.BCOVER_STRING;
                    break;
                default:
                    side = tradeType.getDisplayString();
                    break;
            }

            OEFieldAction action = (OEFieldAction) items.findField(25);
            if(action != null) {
                switch(action.getInteger()) {
                    case 4:
                    case 5:
                    case 6:
                    case 65113:
                        status = OrderEntryStrings.STATUS_CANCELED;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 15:
                        status = OrderEntryStrings.STATUS_REPLACED;
                        break;
                    case 65316:
                        status = OrderEntryStrings.STATUS_EXECUTED;
                        break;
                    default:
                        status = action.getDisplayString();
                        break;
                }
            }

            StringBuffer buffer = new StringBuffer(status);
            buffer.append(".");
            buffer.append(side);
            color = OEColorDefaults.getColor(buffer.toString());

            if(isSelected) {
                color = ViewUtil.deriveSelectedColor(color);
            }
            return color;
        }

        /**
         * When the frame colors only some columns, only columns whose header message info ID is 19
         * or 26 get the status color; other columns use the frame's row colors, swapped when
         * selected. Without a frame, every column gets the status color. A row with no message is
         * light gray.
         */
        @Override
        public void setValue(Object value) {
            super.setValue(value);

            boolean doColor = true;
            if(parent != null && !parent.getColorWholeRow()) {  // See if we need to color by whole row or only a column
                TableColumn tc = tableView.getColumnModel().getColumn(col);
                OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());

                int columnType = headerItem.getMessageInfoID();
                switch(columnType) {
                    case 19:
                    case 26:
                        doColor = true;
                        break;
                    default:
                        doColor = false;
                        break;
                }
            }

            if(doColor) {
                Color rowColor = Color.lightGray;

                OEMessage rowMessage = tableModel.getRowMessage(row);
                if(rowMessage != null) {
                    rowColor = getColor(rowMessage);
                }

                setBackground(rowColor);
                setForeground(isSelected ? Color.white : Color.black);
                setBorder(noFocusBorder);
            } else {
                setBackground(isSelected ? parent.getRowFGColor() : parent.getRowBGColor());
                setForeground(isSelected ? parent.getRowBGColor() : parent.getRowFGColor());
            }
        }

        /**
         * For selected cells, draws top and bottom lines in the look-and-feel's selected-text
         * background, then fills the whole cell with black40 over them.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int cellRectX = 0;
            int cellRectY = 0;
            int cellRectWidth = getWidth();
            int cellRectHeight = getHeight();
            if(isSelected) {
                Color focusColor = LAFSettings.getSelectedTextBgColor();
                g.setColor(focusColor);
                g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
                g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth, cellRectHeight - 1);

                g.setColor(ColoredButtonUtil.black40);
                g.fillRect(cellRectX, cellRectY, cellRectWidth, cellRectHeight);
            }
        }
    }//innerclass

    //actionListener
    public class RowMenuItemHandler implements ActionListener {
        /**
         * Dispatches on the action command, which is the item's label text. Single-row actions use
         * getSelectedRow, which JTable defines as the lowest selected index: with rows 3 and 7
         * selected, trackOrder gets row 3.
         */
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if(cmd.equals(TRACK_ORDER_MENU)) {
                trackOrder(tableView.getSelectedRow());

            } else if(cmd.equals(TRACK_CHILD_ORDERS_MENU)) {
                trackChildOrders(tableView.getSelectedRow());

            } else if(cmd.equals(TRACK_EXECUTION_MENU)) {
                trackExecution(tableView.getSelectedRows());

            } else if(cmd.equals(TRACK_REVIEWS_MENU)) {
                trackReviews(tableView.getSelectedRows());

            } else if(cmd.equals(JPMS_LOGIN_TO_ANALYTICS_MENU)) {
                JPMSAnalyticsHelper.loginToJPMSAnalytics();

            } else if(cmd.equals(JPMS_POSTTRADE_ANALYTICS_MENU)) {
                doJPMSAnalytics(tableView.getSelectedRows());

            } else if(cmd.equals(CAPTURE_MLS_MENU)) {
                captureSpread(tableView.getSelectedRow());

            } else if(cmd.equals(PRINT_MENU)) {
                printAccountView(null);

            } else if(cmd.equals(EXPORT_MENU)) {
                export();

            } else if(cmd.equals(DEBUG_ORDER_MENU)) {
                // Opens the row's raw message in a debug dialog; rows with no message are ignored.
                OEMessage msg = tableModel.getRowMessage(tableView.getSelectedRow());
                if (msg != null) {
                    OEUtil.showInDebugDialog( OEAccountView.this, msg);
                }
                
            } else if(cmd.equals(DEBUG_STRATEGY_MENU)) {
                    // test if what is selected is a spread order
                OEMessage message = tableModel.getRowMessage(tableView.getSelectedRow());
                // Only multi-leg orders are expanded into their sibling legs.
                if (OEMultiLegOrderUtils.isMultiLegOrder(message)) {
                        // grab all the legs and display them
                    Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tableModel, message);
                    OEMultiLegOrderUtils.replaceMultiLegOrder(tableView, siblings);
                }
            } else if (cmd.equals(DEBUG_MLS_TICKS_AWAY_MENU)) {
                // Collects the sibling legs, subscribes a debug listener to the spread and shows
                // its display in a modeless dialog; subscription errors are swallowed. Closing the
                // window unsubscribes the listener before disposing the dialog, so the
                // subscription lives exactly as long as the window.
                OEMessage message = tableModel.getRowMessage(tableView.getSelectedRow());
                        
                List<OEMessage> oemsgs = (List<OEMessage>)OEMultiLegOrderUtils.getSiblingList(tableModel, message);
                List<OrderMessage> orderMessages = new ArrayList<OrderMessage>();
                for (OEMessage m : oemsgs) {
                    orderMessages.add(m);
                }
                if(message.isMLS()) {
                    MultiLegEntity.DebugSymbolChangeListener listener = new MultiLegEntity.DebugSymbolChangeListener(message);
                    try {
                        MultiLegSpread.subscribe(orderMessages, listener, true);
                    } catch (Exception ex) {}
                    
                    NDialog dlg = new NDialog(SwingUtilities.getWindowAncestor(OEAccountView.this), Dialog.ModalityType.MODELESS);
                    dlg.getContentPane().add(listener.getDisplayComponent());
                    class MLSDebugWindowAdapter extends WindowAdapter {
                        NDialog dlg;
                        MultiLegEntity.DebugSymbolChangeListener listener;

                        public MLSDebugWindowAdapter(NDialog dlg, MultiLegEntity.DebugSymbolChangeListener listener) {
                            this.dlg = dlg;
                            this.listener = listener;
                        }

                        @Override
                        public void windowClosing(WindowEvent e) {
                            MultiLegSpread.unsubscribe(message, listener);
                            dlg.dispose();
                        }
                    }
                    dlg.addWindowListener(new MLSDebugWindowAdapter(dlg, listener));
                    dlg.pack();
                    dlg.setLocationRelativeTo(OEAccountView.this);
                    dlg.setVisible(true);
                }
            } else if(cmd.equals(ALGO_GENETICS_MENU)) {
                // Opens the AlgoGenetics frame for the selected message: as a floating window
                // resized through its DockingLayout when the view is docked, as a plain frame
                // otherwise. Any failure is ignored.
                OEMessage message = tableModel.getRowMessage(tableView.getSelectedRow());
                if(message != null) {
                    try {
                        if(ILFrame.isDocking(OEAccountView.this)) {
                            AGFrame agFrame = new AGFrame(message, EnumSet.of(DockingState.OPEN_AS_FLOATING));
                            agFrame.show();
                            ContainerLayout containerLayout = agFrame.getContainerLayout();
                            ((DockingLayout) containerLayout).adjustSize();
                        } else {
                            AGFrame agFrame = new AGFrame(message);
                            agFrame.show();
                        }
                    } catch(Exception e2) {
                    // leave blank
                    }
                }
            }
        }//actionPerformed               
    }

    /**
     * Cancels every leg sibling of the message. Pairs-leg orders flagged to need two cancels send
     * one cancel per leg; others send only the first. A declined confirmation just ends the
     * action.
     */
    protected void cancelMultiLeg(OEMessage message) {

        Collection<OEMessage> siblings = OEMultiLegOrderUtils.getSiblingList(tableModel, message);

        try {
            if(OEMultiLegOrderUtils.isPairsLegOrderSendTwoCancel(message)) {
                cancelMultiLeg(this, siblings, true);
            } else {
                cancelMultiLeg(this, siblings);
            }
        } catch(ConfirmDeclinedException cde) {
            // NOTE:  leave blank for now
        }
    }

    /**
     * Defaults to sending a single cancel for the first message.
     */
    public static void cancelMultiLeg(Component c, Collection<OEMessage> list) throws ConfirmDeclinedException {
        cancelMultiLeg(c, list, false);
    }

    /**
     * First checks every message: a type-512 message in a list that does not have exactly two
     * entries aborts with a notice, and any message whose field 25 action is not one of 1, 2, 3,
     * 9, 11, 15, 99 or 65115 aborts silently. One confirmation then covers the whole list, and the
     * cancels go out without per-order confirmation. An empty list sends nothing because
     * cancelOrder ignores a null message.
     */
    public static void cancelMultiLeg(Component c, Collection<OEMessage> list, boolean sendMultipleMsgs)
            throws ConfirmDeclinedException {
        OEMessage firstMsg = null;
        for(OEMessage msg : list) {
            if(list.size() != 2 && msg.isMessageType(512)) {
                OEMultiLegOrderUtils.notifyNoSiblings(c);
                return;
            }

            if(firstMsg == null) firstMsg = msg;

            int action = msg.findField(25).getDataAsInt();
            boolean ok2Cancel = action == 1 ||
                    action == 2 ||
                    action == 3 ||
                    action == 15 ||
                    action == 11 ||
                    action == 99 ||
                    action == 65115 ||
                    action == 9;

            if(!ok2Cancel) {
                return;
            }
        }

        if(OESettingsData.requireVerify(4)) {
            if(!OEConfirmPane.confirmCancel(c.getParent(), list)) {
                throw new ConfirmDeclinedException();
            }
        }

        if(sendMultipleMsgs) {
            for(OEMessage msg : list) {
                cancelOrder(c, msg, false);
            }
        } else {
            cancelOrder(c, firstMsg, false);
        }
    }

    public void cancelOrder(OEMessage sourceMessage, boolean doConfirmCancel) throws ConfirmDeclinedException {
        cancelOrder(this, sourceMessage, doConfirmCancel);
    }

    /**
     * Cancels one order when the message is non-null and cancellable. The quantity shown in the
     * confirmation comes from field 37 when present, otherwise field 22: with 22 at 500 and 37 at
     * 200 it shows 200. Confirmation is asked only when requested and the symbol's settings
     * require it.
     */
    public static void cancelOrder(Component c, OEMessage sourceMessage, boolean doConfirmCancel) throws ConfirmDeclinedException {
        if((sourceMessage != null) && sourceMessage.canCancel()) {
            String symbol = OEUtil.getFullSymbol(sourceMessage);
            SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);

            // Find quantity
            int leaves = 0;
            OEField sharesField = sourceMessage.findField(22);
            if(sharesField != null) {
                leaves = ((OEFieldLong) sharesField).getInteger();
            }
            OEFieldLong leavesField = (OEFieldLong) sourceMessage.findField(37);
            if(leavesField != null) {
                leaves = leavesField.getInteger();
            }

            if(doConfirmCancel && OESettingsData.requireVerify(symbolData, 4)) {
                if(!OEConfirmPane.confirmCancel(c.getParent(), sourceMessage, leaves)) {
                    throw new ConfirmDeclinedException();
                }
            }

            // scaled orders are cancelled through their dependent order action
            String mainOrderID = sourceMessage.getString(253);
            // An order that belongs to a scaled group is cancelled through its ScaledOrderAction,
            // after the action is given this frame and the symbol data. When the group is not
            // valid, nothing is sent at all.
            DependentOrder depOrder = DependentOrderManager.getOrderManager().getDependentOrderFromMainID(mainOrderID);
            if(depOrder != null && depOrder.getMultiAction() instanceof ScaledOrderAction) {
                ScaledOrderAction scaledAction = ((ScaledOrderAction) depOrder.getMultiAction());
                if(scaledAction.isValidGroup()) {
                    updateCallingParentFrame(scaledAction, c);
                    updateSymbolData(scaledAction, symbolData);
                    scaledAction.cancelOrder(mainOrderID);
                    scaledAction.edit();
                }
            } else {
                // Create cancel message
                int messageID = 23;
                if(sourceMessage.isDoneAway()) {
                    messageID = 497;
                }
                OEMessage orderMessage = OEMessageFactory.createOEMessage(messageID);
                orderMessage.addField(sourceMessage.findField(24));
                orderMessage.addField(sourceMessage.findField(60));
                orderMessage.addField(sourceMessage.findField(19));
                orderMessage.addField(sourceMessage.findField(49));
                orderMessage.addField(sourceMessage.findField(42));
                orderMessage.addField(sourceMessage.findField(106));
                orderMessage.addField(sourceMessage.findField(1244));
                OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
                orderMessage.addField(orderID);
                orderMessage.addField(sourceMessage.findField(27));
                // The action field is set to 4 on the new message while the other copied fields
                // keep the source order's values.
                orderMessage.addField(new OEFieldAction(4));

                orderMessage.addField(sourceMessage.findField(31));
                orderMessage.addField(sourceMessage.findField(26));
                orderMessage.addField(sourceMessage.findField(51));
                orderMessage.addField(sourceMessage.findField(245));

                orderMessage.addField(sourceMessage.findField(1344));
                orderMessage.addField(sourceMessage.findField(836));
                orderMessage.addField(sourceMessage.findField(570));
                orderMessage.addField(sourceMessage.findField(440));
                orderMessage.addField(sourceMessage.findField(441));

                addUserData(sourceMessage, orderMessage);
                addParentOrderData(sourceMessage, orderMessage);

                // fill account data
                for(int i = 352; i < 361; i++) {
                    OEField f = sourceMessage.findField(i);
                    if(f != null) orderMessage.addField(f);
                }
                for(int i = 401; i < 429; i++) {
                    OEField f = sourceMessage.findField(i);
                    if(f != null) orderMessage.addField(f);
                }

                for(int i = 1400; i < 1409; i++) {
                    OEField f = sourceMessage.findField(i);
                    if(f != null) orderMessage.addField(f);
                }

                for(int i = 841; i < 855; i++) {
                    OEField f = sourceMessage.findField(i);
                    if(f != null) orderMessage.addField(f);
                }                

                orderMessage.addField(sourceMessage.findField(29));

                if(sourceMessage instanceof OETradeMessage) {
                    // Trade messages can carry several 571 fields, and all of them are copied.
                    Collection<OEField> altIDs = ((OETradeMessage) sourceMessage).findFieldsVector(571);
                    orderMessage.addAll(altIDs);
                }

                if(OESettingsData.requirePass()) {
                    // verifyOwner returns -1 for a failed check, which shows an error, and 0 for
                    // an aborted prompt, which returns quietly; any other value continues to the
                    // send.
                    switch(verifyOwner(c)) {
                        case -1:
                            OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                            return;
                        case 0:
                            return;
                        default:
                            break;
                    }
                }

                OEServerConnection.sendMessage(orderMessage, new OEMessageUserVerifier(getParentFrame(c), sourceMessage));
            }
        }
    }

    /**
     * Sends a hold request (message 896) built from fields 24, 60 and 29 and the order ID, plus
     * 684 and 681 for MLS orders. It asks for no confirmation, only the optional password check.
     */
    public static void holdOrder(Component c, OEMessage sourceMessage) {
        StringOut.println("OEAccountView.holdOrder(): starting.");
        if(sourceMessage != null) {
            // create hold message
            int messageID = 896;
            OEMessage orderMessage = OEMessageFactory.createOEMessage(messageID, 3);
            orderMessage.addField(sourceMessage.findField(24));
            OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
            orderMessage.addField(sourceMessage.findField(60));
            orderMessage.addField(sourceMessage.findField(29));
            orderMessage.addField(orderID);

            if(sourceMessage.isMLS()) {
                orderMessage.addField(sourceMessage.findField(684));
                orderMessage.addField(sourceMessage.findField(681));
            }

            StringOut.println("OEAccountView.holdOrder(): msg=" + orderMessage);

            if(OESettingsData.requirePass()) {
                switch(verifyOwner(c)) {
                    case -1:
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                        return;
                    case 0:
                        return;
                    default:
                        break;
                }
            }

            OEServerConnection.sendMessage(orderMessage, new OEMessageUserVerifier(getParentFrame(c), sourceMessage));
        }
    }

    /**
     * Releases a held order. Confirmation is asked only when verification setting 1 is on, and
     * only then is a non-held order rejected; without that setting the release is sent whatever
     * the held state.
     */
    public static void releaseHeldOrder(Component c, OEMessage sourceMessage) {
        OEMessage orderMessage;
        StringOut.println("OEAccountView.releaseHeldOrder(): starting.");
        if(sourceMessage != null && sourceMessage.canHoldOrPause()) {
            if(OESettingsData.requireVerify(1)) {
                boolean isHeld = OrderMessages.isHeld(sourceMessage);
                if(!isHeld) {
                    return;
                } else {
                    String headTxt = OrderEntryStrings.resourceHandler.getString("message.confirm.release.held.order");
                    int numOfLeaves = sourceMessage.findField(37).getDataAsInt();
                    String[] confirmMsgs = OEConfirmPane.getConfirmText(sourceMessage, numOfLeaves, "");
                    String confirmMessageText = headTxt + "\n\n" + confirmMsgs[1];
                    if(!OEConfirmPane.confirmReleaseHeldOrder(c, confirmMessageText)) {
                        return;  // cancelled
                    }
                }
            }

            orderMessage = DataOEMessageFactory.createReleaseOrderMessage(sourceMessage);

            if(OESettingsData.requirePass()) {
                switch(verifyOwner(c)) {
                    case -1:
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                        return;
                    case 0:
                        return;
                    default:
                        break;
                }
            }

            // In this brand branch the release is first checked as a new order with the
            // duplicate-order check overridden. On success the source message is edited (action
            // set to 1, every 892 field removed) and its bytes are embedded in the release. On
            // failure the validation messages may forward the order to a pending view's cancel or
            // change flow.
            if(CompanyBrand.isSAC()) {
                // verify the release, allowing duplicate orders
                String symbol = OEUtil.getFullSymbol(sourceMessage);
                SymbologyInfo symInfo = new SymbologyInfo(symbol);
                symbol = symInfo.getSubscribedString();
                SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symInfo.getSubscribedString());
                NewOrderVerifier verifier = new NewOrderVerifier(sourceMessage, symbolData, OESettingsData.getDefaults(), "", "");
                NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
                overrides.setOverrideDuplicateOrder(true);
                verifier.addOverrides(overrides);

                if(verifier.isValid()) {
                    sourceMessage.replaceField(new OEFieldAction(1));
                    sourceMessage.deleteAllField(892);
                    orderMessage.addField(new OEFieldMessage(sourceMessage.getBytes()));
                    StringOut.println(orderMessage.toString(2));
                    OEServerConnection.sendMessage(orderMessage, new OEMessageUserVerifier(getParentFrame(c), sourceMessage));
                } else {
                    StringOut.println(orderMessage.toString(2));
                    OEMessageVerificationObserver observer = (OEMessageVerificationObserver) verifier.getObserver();
                    java.util.List<OEValidationMessage> vMessages = observer.getMessages();
                    for(OEValidationMessage vMessage : vMessages) {
                        Object obj = vMessage.getMessage();
                        if((obj instanceof String) && ((String) obj).equalsIgnoreCase("Cancel Paused Order") && c instanceof OEPendingView) {
                            ((OEPendingView) c).actionCancelOrder(sourceMessage);
                        }
                        if((obj instanceof String) && ((String) obj).equalsIgnoreCase("Change Paused Order") && c instanceof OEPendingView) {
                            ((OEPendingView) c).actionChangeOrder(sourceMessage);
                        }
                    }
                }
            } else {
                StringOut.println("OEAccountView.releaseHeldOrder(): msg=" + orderMessage);
                OEServerConnection.sendMessage(orderMessage, new OEMessageUserVerifier(getParentFrame(c), sourceMessage));
            }
        }
    }

    /**
     * Stores the calling frame under attribute 65334 so the scaled action reports back to this
     * window; when no frame is found, the existing attribute is kept.
     */
    private static void updateCallingParentFrame(MultiOrderAction multiAction, Object component) {
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        ILFrame ilFrame = View.getParentILFrame(component);
        if(ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Stores the symbol data under 65335 on the group action and on every sub-action. The asserts
     * only run with assertions enabled.
     */
    private static void updateSymbolData(MultiOrderAction multiAction, SymbolData symbolData) {
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert symbolData != null : "parameter 'symbolData' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, symbolData);

        for(NeoAction subAction : multiAction.getActions()) {
            subAction.getAttributes().put(65335, symbolData);
        }
    }

    protected int verifyOwner() {
        return verifyOwner(this);
    }

    /**
     * Asks for the user name and password over the component's frame, or with a null owner when
     * there is none, and returns OEViewLogUtil's code unchanged.
     */
    protected static int verifyOwner(Component c) {
        int returnCode = -1;

        Container cont = null;
        ILFrame ilFrame = getParentILFrame(c);
        if(ilFrame != null) {
            cont = ilFrame.getFrame();
        }
        returnCode = OEViewLogUtil.verifyOwner(cont, "username.password.order.entry.dialog.title");

        return returnCode;
    }

    /**
     * Field 104 is copied from the source order when present; otherwise the configured reference
     * ID is used when it is non-empty. Any exception is swallowed, so the cancel goes out without
     * it.
     */
    protected static void addUserData(OEMessage sourceMessage, OEMessage orderMessage) {
        try {
            OEField userData = sourceMessage.findField(104);
            if(userData != null) {
                orderMessage.replaceField(userData);
            } else {
                String refID = OESettingsData.getRefID(sourceMessage);
                if(refID != null && refID.length() > 0) {
                    orderMessage.replaceField(new OEFieldString(104, refID));
                }
            }//else
        } catch(Exception e) {
        }//catch
    } //addUserData( sourceMessage, orderMessage )

    /**
     * Handles the header menu. Hide removes the clicked column's header and the width at the same
     * view index so the widths stay aligned. Example: columns A, B, C with widths 80, 60, 90;
     * hiding B leaves A, C with 80, 90. The column set is then rebuilt without making those widths
     * the default.
     */
    class ColMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if(cmd.equals(DELETE_COLUMN_MENU)) {
                java.util.List<Integer> columnWidths = getColumnWidths();
                java.util.List<OELogViewItem> columnHeader = getColumnObjects();
                OELogViewItem removeObject = tableModel.getHeaderItem(currentlySelectedColumn);
                int index = columnHeader.indexOf(removeObject);
                    // Get & update lists
                tableHeaderDelta.add(removeObject);
                columnHeader.remove(removeObject);
                columnWidths.remove(index);
                    // Re-set the columns
                OELogViewItem[] newHeaderItems = new OELogViewItem[columnHeader.size()];
                columnHeader.toArray(newHeaderItems);
                tableModel.setHeaderItems(newHeaderItems);
                setColumnWidths(columnWidths, false);
                    // now need to set the default cell rendering
                updateCellDefaults();
                    // Now clear this number since the column may no longer exist
                currentlySelectedColumn = -1;
                    // re-subscribe analytics fields for the new column set
                if(parent instanceof OEAccountTabbedFrame) {
                    ((OEAccountTabbedFrame) parent).subscribeAnalyticsFields();
                }
            } else if(cmd.equals("Select Fields...")) {

                // Only a PriceRollupView opens field selection: the current layout is snapshotted
                // into Properties and shown in a settings dialog owned by the rollup frame.
                if(currentView instanceof PriceRollupView) {
                    Properties defaults = getCurrentColumnLayout(new Properties());
                    OEFieldsView[] viewList = new OEFieldsView[1];

                    viewList[0] = currentView;
                    SelectColumnFieldsView colDefaults = new SelectColumnFieldsView(viewList, currentView.getPriceRollupFrame().getJFrame(), defaults);
                    colDefaults.setTitle("Select Fields");
                    SettingsDialog aDialog = new SettingsDialog(currentView.getPriceRollupFrame(), currentView.getPriceRollupFrame().getContentPane(), colDefaults);
                    aDialog.setVisible(true);
                    aDialog.setAlwaysOnTop(true);
                }
            } else if(cmd.equals(AUTO_ADJUST_COL)) {
                // Fits each visible column through NSwingUtils with the bounds 20 and 150.
                TableColumnModel tcm = tableView.getColumnModel();
                for(Enumeration<TableColumn> enumerator = tcm.getColumns(); enumerator.hasMoreElements(); ) {
                    int modelIndex = enumerator.nextElement().getModelIndex();
                    NSwingUtils.setColumnPreferredWidth(tableView, modelIndex, 20, 150);
                }
            }

        }

        /**
         * Writes the same "<viewID>.order" and "<viewID>.widths" keys that loadColumnDefaults
         * reads, using the current view order and unscaled widths.
         */
        protected Properties getCurrentColumnLayout(Properties props) {

            java.util.List<OELogViewItem> columnHeader = getColumnObjects();
            String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
            java.util.List<Integer> columnWidths = getColumnWidths();
            String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());

            props.setProperty(getViewID() + ".order", colString);
            props.setProperty(getViewID() + ".widths", widthString);

            return props;
        }
    }

    /**
     * Field-selection panel for price rollup views. OK saves the chosen layout into the shared
     * Properties, reads the order and width strings back, hands them to the column defaults panel,
     * then rebuilds this table's columns from the order the same way setColumnNewOrder does and
     * applies the widths without making them default.
     */
    class SelectColumnFieldsView extends ColumnFieldsParentViewGlassPanel {
        private final Properties defaults;

        public SelectColumnFieldsView(OEFieldsView[] viewList, Container parent, Properties p_defaults) {
            super(viewList, parent, p_defaults);
            defaults = p_defaults;
        }

        private Properties getDefaults() {
            return defaults;
        }

        /**
         * verifyDoClose returns this flag, and nothing in this class sets it to false.
         */
        boolean doClose = true;

        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }

        @Override
        public void dispose() {
        }

        @Override
        public void doCancelClicked() {
        }

        @Override
        public void doOkClicked() {
            Properties props = getDefaults();
            String viewID = OEAccountView.this.getViewID();

            saveDefaults(props, viewID);

            String widthString = defaults.getProperty(viewID + ".widths");
            Object[] widthArray = columnDefaults.parseLayoutList(widthString);
            columnDefaults.setColumnWidths(widthArray, viewID);

            String columnString = defaults.getProperty(viewID + ".order");
            Object[] columnArray = columnDefaults.parseLayoutList(columnString);
            columnDefaults.setColumnNewOrder(columnArray, viewID);

            java.util.List<OELogViewItem> columnHeader = new Vector<OELogViewItem>(tableHeaderHash.values());
            java.util.List<OELogViewItem> newColHeader = new Vector<OELogViewItem>();

            OELogViewItem headerObj;
            for(Object obj : columnArray) {
                try {
                    if(obj instanceof Integer) {
                        headerObj = lookupItem(columnHeader, ((Integer) obj).intValue());
                    } else {
                        headerObj = lookupItem(columnHeader, obj.toString());
                    }//ifelse
                    if(headerObj != null) newColHeader.add(headerObj); // it's not null
                } catch(Exception e) {
                }
            }//for                          

                //reset header items in model
            tableModel.setHeaderItems(newColHeader);

            java.util.List<Integer> widths = OEViewLogUtil.parseIntVector(defaults.getProperty(viewID + ".widths"));
            setColumnWidths(widths, false);

            tableHeaderDefault = newColHeader;
        }

        @Override
        public boolean verifyDoClose() {
            return doClose;
        }
    }


    /**
     * Shows a hidden column picked from the submenu, found by display name. When a header column
     * was right-clicked, the new column goes just before it with a width of 60; otherwise it is
     * appended with no width entry. Example: columns A, B, C, right-click on B and pick D gives A,
     * D, B, C.
     */
    class HiddenColMenuItemHandler implements ActionListener {
        private OELogViewItem findItem(String name, java.util.List<OELogViewItem> items) {
            OELogViewItem item = null;
            for(OELogViewItem viewItem : items) {
                if(viewItem.getDisplayName().equals(name)) {
                    item = viewItem;
                    break;
                }
            }
            return item;
        }

        public void actionPerformed(ActionEvent e) {
            java.util.List<Integer> columnWidths = getColumnWidths();
            java.util.List<OELogViewItem> columnHeader = getColumnObjects();
            String cmd = e.getActionCommand();

            OELogViewItem colItem = findItem(cmd, tableHeaderDelta);

            int index;
            if(currentlySelectedColumn != -1) {
                Object insertAtObject = tableModel.getHeaderItem(currentlySelectedColumn);
                index = columnHeader.indexOf(insertAtObject);
                columnWidths.add(index, 60);
            } else {
                // If we don't have a specific column to add the item to, put it at the end 
                index = columnHeader.size();
            }

            columnHeader.add(index, colItem);
            tableHeaderDelta.remove(colItem); //remove column object from delta
            currentlySelectedColumn = -1; // base -1

            // rebuild the hidden column popup with the remaining columns
            hiddenColPopupMenu.initPopup(tableHeaderDelta, this); // init with SAME listener

            // reset columns
            OELogViewItem[] logViewItems = new OELogViewItem[columnHeader.size()];
            columnHeader.toArray(logViewItems);
            tableModel.setHeaderItems(logViewItems);

            setColumnWidths(columnWidths, false);

            // re-subscribe analytics fields for the new column set
            if(parent instanceof OEAccountTabbedFrame) {
                ((OEAccountTabbedFrame) parent).subscribeAnalyticsFields();
            }
        }
    }

    /**
     * When no file is set, the preferences open and the settings are read again. The export then
     * runs 1500 ms later, on the shared NTimer and then through InvokeLater.
     */
    public void export() {
        // The decision below uses the file found before the preferences were opened, so a file
        // chosen in the preferences still goes through the delayed path.
        ExportTask exportTask = new ExportTask();
        AutoExportSettings settings = getAutoExportSettings();
        File exportFile = settings.getExportFile();
        if(exportFile == null) {
            parent.doPreferences(AutoExportPrefsView.TAB_TITLE_STRING, false);
            settings = getAutoExportSettings();
        }
        exportTask.setFile(settings.getExportFile());
        exportTask.setAppendTimeStamp(settings.isAppendTimeStamp());
        exportTask.setFilter(FileFilterConstants.getCustomFileFilter(settings.getFilterId()));
        if(exportFile != null) {
            exportTask.run();
        } else {
            NTimer.getMainTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            exportTask.run();
                        }
                    }.invoke();
                }
            }, 1500L);
        }
    }

    /**
     * Uses the last five characters of the frame ID in the title: "view-0012345" becomes
     * "(WindowID:12345)". IDs shorter than five characters make substring throw.
     */
    public void export(Container parentContainer) {
        String id = getFrameID();
        String shortID = id.substring(id.length() - 5); // show only last 5 digits of id the rest is timestamp
        String viewName = getViewName() + "(WindowID:" + shortID + ")";

        new TableExport(parentContainer, tableModel, tableView, viewName);
    }

    /**
     * On a sort event, turns the column model's view sort index into a model index, updates the
     * table model and sorts at once. Index and null-pointer exceptions from a stale column state
     * are swallowed.
     */
    class SortChangedListener extends EREventListener {
        public SortChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject eventObject) {
            SortTableColumnModel stcm = (SortTableColumnModel) tableView.getColumnModel();
            if(stcm != null) {
                int sortIndex = stcm.getSortColumnIndex();
                if(sortIndex >= 0) {
                    try {
                        boolean isAscending = stcm.getAscending();
                        TableColumn tc = stcm.getColumn(sortIndex);
                        sortIndex = tc.getModelIndex();
                        OELogTableModel tm = (OELogTableModel) tableView.getModel();
                        tm.setSortColumnIndex(sortIndex);
                        tm.setSortAscending(isAscending);
                        tm.setNeedsSorting(true);
                        tm.triggerSortNow();
                    }//try
                    catch(ArrayIndexOutOfBoundsException e) {
                    } catch(NullPointerException npe) {
                    }//catch
                }
            }
        }
    }

    /**
     * Table used by every account view: a shared fallback renderer, a render switch, a
     * clearSelection that does nothing, mouse forwarding to spinner cells, a hover tooltip driven
     * by a one-shot timer, and formatting hints keyed by header ID.
     */
    public class OEAVTable extends NTable implements FormattingHintable {
        private boolean render = true;
        private final OEAccountView view;
            //nav mouse features
        Point navPoint = new Point();
        boolean navPointMoved = false;
        NavPopup navPopup = null;
        javax.swing.Timer navTimer;

        /**
         * init() runs before view is assigned, so init must not use getView().
         */
        public OEAVTable(OEAccountView view) {
            super();
            init();
            this.view = view;
        }

        public OEAVTable(OEAccountView view, TableModel tModel, TableColumnModel tcModel) {
            super(tModel, tcModel);
            init();
            this.view = view;
        }

        public OEAVTable(OEAccountView view, TableModel model) {
            super(model);
            init();
            this.view = view;
        }

        /**
         * Turns off the grid and cell spacing and builds the one-shot hover timer. Its delay is
         * NavToolTipUtil's value in seconds times 1000, and restart re-reads that value so changed
         * settings apply to the next hover. When the tooltip cannot be shown, the timer restarts
         * to try again.
         */
        public void init() {
            setShowGrid(false);
            setIntercellSpacing(new Dimension(0, 0));

            int delay;
            ActionListener timerTarget = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(MouseInfo.getPointerInfo() == null) {
                        return;
                    }
                    if(reStartNavToolTip(OEAVTable.this, navPoint.y, navPoint.x)) {
                            //do nothing
                    } else {
                        if(navTimer != null) {
                            navTimer.restart();
                        }
                    }
                }
            };
            delay = NavToolTipUtil.getInitalDelay();
            navTimer = new javax.swing.Timer(delay * 1000, timerTarget) {
                @Override
                public void restart() {
                    setDelay(NavToolTipUtil.getInitalDelay() * 1000);
                    super.restart();
                }
            };
            navTimer.setRepeats(false);
        }

        /**
         * Closes any open nav popup and stops the hover timer, leaving both null.
         */
        public void deinit() {
            disposeNavToolTip();
        }

        private void disposeNavToolTip() {
            if(navPopup != null) {
                navPopup.dispose();
                navPopup = null;
            }
            if(navTimer != null) {
                navTimer.stop();
                navTimer = null;
            }
        }

        public OEAccountView getView() {
            return view;
        }

        public void setFont(Font font) {
            super.setFont(font);
            setRowHeight();
        }

        /**
         * Height is the font's bounds for a sample with tall and descending letters plus 4 pixels
         * of padding: bounds of 13 give rows 17 pixels high.
         */
        private void setRowHeight() {
            FontMetrics fontMetrics = getFontMetrics(getFont());
            Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", getGraphics());
            int height = (int) bounds.getHeight() + 4;
            super.setRowHeight(height);
        }

        public void clearSelection() {
            // NOOP, selection is only cleared through clearSelectionNow()
        }

        /**
         * The only path that really clears the table selection through JTable.
         */
        public void clearSelectionNow() {
            super.clearSelection();
        }

        /**
         * A renderer set on the column wins; otherwise every cell uses the view's shared
         * OEColorRenderer. The row argument is ignored.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            TableCellRenderer rValue = cellRenderer;
            TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();

            if(renderer != null) {
                rValue = renderer;
            }
            return rValue;
        }

        /**
         * Painting is skipped entirely while setRenderTable has turned rendering off.
         */
        protected void paintComponent(Graphics g) {
            if(render) {
                super.paintComponent(g);
            }
        }

        /**
         * An Alt + left press with alt-click enabled opens the nav tooltip for the last hovered
         * cell and does not reach JTable, so the selection stays as it is. Other presses are
         * processed normally, then the row's message is logged and kept as preSelectedRowObject.
         */
        protected void processMouseEvent(MouseEvent event) {
            if(event.getID() == MouseEvent.MOUSE_PRESSED) {
                if(event.isAltDown() && NavToolTipUtil.isAltClickEnabled() && event.getButton() == MouseEvent.BUTTON1) {
                    // alt-click opens the nav tooltip; stop the timer so it doesn't reopen on expiry
                    if(reStartNavToolTip(this, navPoint.y, navPoint.x) && navTimer != null) {
                        navTimer.stop();
                    }
                } else {
                    super.processMouseEvent(event);
                    OEAVTable table = (OEAVTable) event.getSource();
                    Point point = event.getPoint();
                    int row = table.rowAtPoint(point);
                    int column = table.columnAtPoint(point);

                    OEMessage rowMessage = tableModel.getRowMessage(row);

                    if(rowMessage != null) {
                        StringOut.println("mouse pressed row " + row + " > data< " + rowMessage.toString(1) + " >");
                        preSelectedRowObject = rowMessage;

                        TableCellRenderer renderer = table.getCellRenderer(row, column);
                        Rectangle rectangle = table.getCellRect(row, column, false);
                        if((renderer instanceof SpinnerTableCellRenderer) == true) {
                            SpinnerTableCellRenderer cellRenderer = (SpinnerTableCellRenderer) renderer;
                            // Spinner renderers need coordinates relative to the cell: a press at
                            // (250, 40) in a cell starting at (200, 32) is sent as (50, 8).
                            MouseEvent translatedMouseEvent = new MouseEvent((Component) event.getSource(), event.getID(), event.getWhen(), event.getModifiers(), point.x - rectangle.x, point.y - rectangle.y, event.getClickCount(), false);
                            // getButton() is 0 when no button changed state, and such events are
                            // not forwarded to the renderer.
                            if(event.getButton() > 0) {
                                cellRenderer.handleMouseEvent(translatedMouseEvent, row, column);
                            }

                            TableCellEditor editor = table.getCellEditor(row, column);
                            if((editor instanceof SpinnerTableCellEditor) == true) {
                                SpinnerTableCellEditor cellEditor = (SpinnerTableCellEditor) editor;
                                SpinnerKeyAction action = cellRenderer.getAction(translatedMouseEvent);
                                // The spinner editor is primed with the action the renderer maps
                                // this press to, so the edit that follows applies it.
                                cellEditor.setupEdit(action);
                            }//ifspin
                        }//ifspin
                    }//ifrowmessageneqnull
                }
            } else {
                super.processMouseEvent(event);
            }
        }//processMouseEvent 


        /**
         * Over a ButtonOETableCellEditor cell, a motion event that reports a button is turned into
         * a press so the button editor reacts during drags. Elsewhere the hovered cell is tracked,
         * with navPoint.x as the column and navPoint.y as the row, and the hover timer restarts
         * only when the cell changed, auto-show is on and no popup is visible.
         */
        protected void processMouseMotionEvent(MouseEvent event) {
            OEAVTable table = (OEAVTable) event.getSource();
            Point point = event.getPoint();
            TableCellEditor editor = table.getCellEditor(table.rowAtPoint(point), table.columnAtPoint(point));
            if((editor instanceof ButtonOETableCellEditor) == true) {
                if(event.getButton() > 0) {
                    super.processMouseEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), false));
                }
            } else {

                int row = table.rowAtPoint(point);
                int col = table.columnAtPoint(point);
                navPointMoved = false;

                if(navPoint.x != col) {
                    navPoint.x = col;
                    navPointMoved = true;
                }
                if(navPoint.y != row) {
                    navPoint.y = row;
                    navPointMoved = true;
                }
                    //auto popup on mouse hover
                if(NavToolTipUtil.isAutoShowEnabled()) {
                    if(navPointMoved) {
                        if(navPopup == null || !navPopup.isVisible()) {
                            navTimer.restart();
                        }
                    }
                }

            }

            // Every motion event, including synthesized presses, still reaches JTable's own motion
            // handling.
            super.processMouseMotionEvent(event);
        }

        /**
         * Shows the nav tooltip for a cell only when the pointer is inside that cell on screen,
         * the table's window has focus, the row exists and account tooltips are enabled. Any
         * visible popup is hidden first. A busy existing popup blocks a new one, and true is
         * returned only when a new popup was created.
         */
        private boolean reStartNavToolTip(OEAVTable table, int row, int col) {
            PointerInfo pinfo = MouseInfo.getPointerInfo();
            Point currentMousePoint = (pinfo == null) ? null : pinfo.getLocation();

            Rectangle r = table.getCellRect(row, col, false);
            boolean created = false;
            try {
                int x = table.getLocationOnScreen().x + r.x;
                int y = table.getLocationOnScreen().y + r.y;
                Rectangle rect = new Rectangle(x, y, r.width, r.height);
                if(navPopup != null && navPopup.isVisible()) {
                    navPopup.hide();
                }

                Container focusCont = table.getTopLevelAncestor();
                Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
                if(currentMousePoint != null) {
                    if(rect != null && rect.contains(currentMousePoint)) {
                        if(focusWindow != null && focusCont != null) {
                            if(focusWindow.equals(focusCont)) {
                                MessageTableRowAdaptor rowObject = tableModel.getRow(row);
                                if(rowObject != null) {
                                    if(NavToolTipUtil.isEnabled(NavToolSettings.NAMES.account_tm)) {
                                        NavToolTipProperties properties = new NavToolTipProperties();
                                        properties.put("parent", OEAccountView.this);
                                            //MessageTableRowAdaptor (record)
                                        properties.put("rowObject", rowObject);
                                        SymbolData symbolData = rowObject.getSymbolData(); //if symbol data exist pass it to properties
                                        if(symbolData != null) {
                                            properties.put("symbolData", rowObject.getSymbolData());
                                        } else { //if no symbol data pass symbology info
                                            String fullSymbolString = rowObject.getFullSymbol();
                                            SymbologyInfo symInfo = new SymbologyInfo(fullSymbolString);
                                            properties.put("symbologyInfo", symInfo);
                                        }
                                        Object hoveredObject = table.getValueAt(row, col);
                                        if(hoveredObject != null) {
                                            properties.put("hoveredObject", hoveredObject);
                                        }
                                            //Screen Point of the hovered cell
                                        properties.put("screenPoint", new Point(x, y));

                                            //callback hides the popup
                                        NavToolTipCallBack callBack = new NavToolTipCallBack() {
                                            public void performCallBack(NavToolTipProperties properties) {
                                                navPopup.hide();
                                            }
                                        };
                                        properties.put("hoveredObjectCallback", callBack);
                                        if(navPopup != null && !navPopup.isBusy()) {
                                            navPopup = null;
                                        }
                                        if(navPopup == null) {
                                            if(OEAccountView.this.parent != null) {
                                                navPopup = NavPopup.createPopup(OEAccountView.this.parent.getJFrame(), NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.account_tm), x, y);
                                                navPopup.show();
                                                created = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                // IllegalComponentStateException comes from getLocationOnScreen when the table is
                // not showing, and is ignored without printing.
                if(!(ex instanceof IllegalComponentStateException)) {
                    ex.printStackTrace();
                }
            }
            return created;
        }

        public void setRendered(boolean r) {
            render = r;
        }

        public boolean isRendered() {
            return render;
        }

        /**
         * Editability depends on the column title and the row's order state through
         * canTableCellEdit.
         */
        public boolean isCellEditable(int row, int column) {
            return canTableCellEdit(this, row, column);
        }

        @Override
        public int getFormattingColumn() {
            // A model index set by the header listener, or -1.
            return currentlySelectedColumn;
        }

        @Override
        public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
            // Hints are stored under the header item's ID rather than its position, so they follow
            // the field when columns move; each row's cell in that column is then refreshed.
            OELogViewItem header = tableModel.getHeaderItemAt(column);
            if(header == null) {
                StringOut.println("FormattingHints Column Header at given index (" + column + ") is null");
                return;
            }
            formatHints.put(header.getID(), formattingHints);
            for(int row = 0; row < tableView.getRowCount(); row++) {
                tableModel.fireTableCellUpdated(row, column);
            }
        }

        @Override
        public FieldFormattingHints getFormattingHints(int column) {
            // Converts the view column to a model index before looking up the header's hints.
            TableColumn tableCol = getTableHeader().getColumnModel().getColumn(column);
            int index = tableCol.getModelIndex();
            OELogViewItem headerItem = tableModel.getHeaderItemAt(index);
            return headerItem != null ? formatHints.get(headerItem.getID()) : null;
        }
    }

    /**
     * Formatting hints per header item ID for this view; they are held in memory only.
     */
    private final Hashtable<Integer, FieldFormattingHints> formatHints = new Hashtable<Integer, FieldFormattingHints>();

    /**
     * The header value, when it is a string, replaces the model's column name. Cancel columns
     * follow canCancel, the held column follows canHoldOrPause, change/price/size/review columns
     * follow canEdit, "Select" is always editable, and every other column is read-only.
     */
    protected boolean canTableCellEdit(OEAVTable table, int row, int column) {
        boolean retValue = false;
        String columnName = table.getModel().getColumnName(column);

        TableColumnModel tcm = getColumnModel();
        TableColumn tc = tcm.getColumn(column);
        Object headerValue = tc.getHeaderValue();

        if(headerValue instanceof String) {
            columnName = (String) headerValue;
        }

        if(cancelMenu.equals(columnName)) {
            retValue = (tableModel.getRow(row).getOrderMessage()).canCancel();
        } else if(columnName.equals(OrderEntryStrings.LABEL_ENTRY_HELD)) {
            retValue = (tableModel.getRow(row).getOrderMessage()).canHoldOrPause();
        } else if(changeMenu.equals(columnName) ||
                OrderEntryStrings.LABEL_PRICE_EDIT_FIELD.equals(columnName) ||
                OrderEntryStrings.LABEL_PRICE_SPINNER.equals(columnName) ||
                OrderEntryStrings.LABEL_SIZE_SPINNER.equals(columnName) ||
                OrderEntryStrings.LABEL_ENTRY_HELD.equals(columnName) || OrderEntryStrings.REVIEW.equals(columnName)) {
            retValue = (tableModel.getRow(row).getOrderMessage()).canEdit();
        } else if("Select".equals(columnName)) {
            retValue = true;
        }
        return retValue;
    }

    public void addRowPreservationListener(RowPreservationListener listener) {
        rowPreservationListeners.add(listener);
    }

    public void removeRowPreservationListener(RowPreservationListener listener) {
        rowPreservationListeners.remove(listener);
    }

    /**
     * Asks every registered listener to save its selection, in registration order.
     */
    protected void firePreserveRowSelection() {
        for(RowPreservationListener listener : rowPreservationListeners) {

            listener.saveRowSelection();
        }
    }

    /**
     * Asks every registered listener to restore its selection, in registration order.
     */
    protected void fireRestoreRowSelection() {
        for(RowPreservationListener listener : rowPreservationListeners) {

            listener.restoreRowSelection();
        }
    }

    /**
     * Goes through OEAVTable.clearSelection, which does nothing, so the selection stays;
     * clearSelctionFromTableViewSelectionModel is the call that actually clears.
     */
    public void clearSelectedRows() {
        tableView.clearSelection();
    }

    /**
     * Messages for the selected rows in ascending row order; a row without a message contributes
     * null.
     */
    public List<OEMessage> getSelectedRowList() {

        List<OEMessage> rowList = new ArrayList<OEMessage>();

        if(tableView != null) {
            int[] rowIdxList = tableView.getSelectedRows();

            for(int index : rowIdxList) {
                OEMessage message = tableModel.getRowMessage(index);
                rowList.add(message);
            }
        }

        return rowList;
    }

    /**
     * Re-selects rows whose key fields (getKeyIDParts) all equal those of a saved message. It runs
     * under the model's lock, with value-adjusting on so listeners see one change, and always
     * switched back off in finally. History views first deselect every row, pending and
     * open-positions views clear fully, and other views add to the current selection. Rows are
     * never added while the mouse is held.
     */
    protected void selectRows(List<OEMessage> selectedRowList) {

        if(selectedRowList != null && selectedRowList.size() > 0) {
            try {
                synchronized(tableModel.getLockObject()) {

                    Object[] keyIdParts = getKeyIDParts();
                    OEAVTable theTableView = getTableView();

                    theTableView.getSelectionModel().setValueIsAdjusting(true);

                    if(((tableModel.getRowCount()) - 1) >= 0) // only when the table has rows
                    {
                        if(this instanceof OEHistoryView) {
                            // clear the current selection before reselecting the preserved rows
                            theTableView.removeRowSelectionInterval(0, ((tableModel.getRowCount() - 1)));
                        }//history view

                        if(this instanceof OEPendingView || this instanceof OEOpenPositionsView) {
                            theTableView.clearSelectionNow();
                        }//pending and positions view                        


                        for(OEMessage selectedMessage : selectedRowList) {
                            if(selectedMessage != null) {
                                for(int i = 0; i < tableModel.getRowCount(); i++) {
                                    boolean isMatch = true;
                                    MessageTableRowAdaptor adapter = tableModel.getRow(i);
                                    OEMessage rowMessage = adapter.getOrderMessage();

                                    for(Object entry : keyIdParts) {
                                        OEField rowField = rowMessage.findField((Integer) entry);
                                        OEField selectedField = selectedMessage.findField((Integer) entry);
                                        // A key field missing on either side throws
                                        // NullPointerException, which ends the whole restore
                                        // through the outer catch.
                                        if(!rowField.equals(selectedField)) {
                                            isMatch = false;
                                            break;
                                        }
                                    }

                                    if(isMatch) {
                                        if(!mousePressed) // don't restore row selection while the mouse is pressed
                                            theTableView.addRowSelectionInterval(i, i);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(NullPointerException e) {
                // noop
            } finally {
                if(tableView != null) {
                    tableView.getSelectionModel().setValueIsAdjusting(false);
                }
            }

        }
    }

    /**
     * Submenu listing hidden columns sorted by OELogViewItem's natural order; it is rebuilt from
     * scratch each time and disabled when empty.
     */
    private static class MyNPopupMenu extends NMenu {

        public void initPopup(java.util.List<OELogViewItem> items, ActionListener listener) {
            JMenuItem menuItem;
            java.util.List<OELogViewItem> sortedVector = new Vector<OELogViewItem>(items);

            Collections.sort(sortedVector);

            removeAll();

            for(OELogViewItem viewItem : sortedVector) {
                menuItem = new JMenuItem(viewItem.getDisplayName());
                menuItem.addActionListener(listener);
                add(menuItem);
            }

            setEnabled(getItemCount() > 0);
        }
    }

    /**
     * Popup for column headers that records the ID of the view that owns it.
     */
    public static class ColumnNPopupMenu extends NPopupMenu {
        protected String parentViewID;

        public String getParentViewID() {
            return parentViewID;
        }

        public void setParentViewID(String viewID) {
            parentViewID = viewID;
        }
    }

    /**
     * Builds the table on first use when the constructor path did not, and returns the stored
     * table.
     */
    public OEAVTable getTableView() {
        if(tableView == null) {
            createTable();
        }
        return tableView;
    }

    /**
     * Clears through the selection model directly, which bypasses the no-op clearSelection
     * override on OEAVTable.
     */
    public void clearSelctionFromTableViewSelectionModel() {
        if(null != tableView) {
            ListSelectionModel model = tableView.getSelectionModel();
            if(null != model) {
                model.clearSelection();
            }
        }
    }

    /**
     * Wraps the message in a MessageTableRowAdaptor so the model's findRow can locate it.
     */
    public int findRowInTable(OEMessage message) {
        return findRowInTable(new MessageTableRowAdaptor(message));
    }

    public int findRowInTable(MessageTableRowAdaptor targetMessage) {
        return tableModel.findRow(targetMessage);
    }

    public void setAllRowsDirty() {
        tableModel.setAllDirty();
    }

    /**
     * Uses the frame's defaults first, then a clone of the global defaults. When settings services
     * fail to load (exceptions, class initialization errors or missing classes) it returns null,
     * so callers must check for null.
     */
    protected OrderEntryDefaults loadDefaults() {
        OrderEntryDefaults defaults = null;
        if(parent != null) {
            defaults = parent.getDefaults();
        }
        if(defaults == null) {
            try {
                defaults = OESettingsData.getClonedDefaults();
            } catch(Exception e) {
                StringOut.println("services null, defaults null");
            } catch(ExceptionInInitializerError eiie) {
                StringOut.println("services null, defaults null");
            } catch(NoClassDefFoundError e) {
                // noop
            }
        }
        return defaults;
    }

    /**
     * A missing key reads as "true"; Boolean.valueOf ignores case, so "TRUE" is true and "yes" is
     * false. With no defaults at all, the result is false.
     */
    protected boolean doConvertCurrency() {
        boolean bAdjustCurrency = false;
        OrderEntryDefaults defaults = loadDefaults();
        if(defaults != null) {
            bAdjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
        }
        return bAdjustCurrency;
    }

    /**
     * Falls back to the name for "usd_key" when there are no defaults or no global currency key.
     */
    protected String getGlobalCurrencyName() {
        String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
        OrderEntryDefaults defaults = loadDefaults();
        if(defaults != null) {
            String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
            if(currencyKey != null) {
                strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
            }
        }
        return strCurrencyTo;
    }

    //currency symbol for stock quote ...
    protected String getGlobalCurrencySymbol() {
        // Check global default setting
        String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");
        OrderEntryDefaults defaults = loadDefaults();
        if(defaults != null) {
            String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
            if(currencyKey != null) {
                strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
            }
        }
        // Looks up "<name>.Symbol" in the currency bundle and falls back to the currency name when
        // there is no symbol entry.
        String currencySymbol = CurrencyBundle.getString(strCurrencyTo + ".Symbol");
        if(currencySymbol != null) {
            strCurrencyTo = currencySymbol;
        }

        return strCurrencyTo;
    }

    /**
     * Updates the double field in place when it exists, otherwise adds a new one; the same message
     * is returned for chaining.
     */
    protected static OEMessage modifyDouble(OEMessage message, int type, double newValue) {
        OEFieldDouble dField = message.getDouble(type);
        if(dField != null) {
            dField.setDouble(newValue);
        } else {
            message.addField(new OEFieldDouble(type, newValue));
        }
        return message;
    }

    /**
     * Takes the currency from the symbol data, falling back to the message's field 348.
     */
    protected static OEFieldPrice createPriceField(int type, double newValue, OEMessage message, SymbolData symbolData) {
        String currencyString = Currencies.getCurrencyString(symbolData);
        if(currencyString == null) {
            currencyString = message.getString(348);
        }
        return new OEFieldPrice(type, newValue, message.getSymbol(), currencyString);
    }

    /**
     * Variant with no symbol data, so the currency comes only from the message.
     */
    protected static OEMessage modifyPrice(OEMessage message, int type, double newValue) {
        return modifyPrice(message, null, type, newValue);
    }

    /**
     * An existing price field gets the new value, and its currency changes only when the symbol
     * data supplies one; a missing field is created with createPriceField's currency fallback.
     */
    protected static OEMessage modifyPrice(OEMessage message, SymbolData symbolData, int type, double newValue) {
        OEFieldPrice pField = message.getPrice(type);
        if(pField != null) {
            pField.setDouble(newValue, message);
            String symbolDataCurrencyString = Currencies.getCurrencyString(symbolData);
            if(symbolDataCurrencyString != null) {
                pField.setCurrencySymbol(symbolDataCurrencyString);
            }
        } else {
            OEFieldPrice priceField = createPriceField(type, newValue, message, symbolData);
            message.addField(priceField);
        }
        return message;
    }//modifyPrice

    /**
     * Same as modifyPrice, except that a missing field is created as an OEFieldDiscretePrice.
     */
    protected static OEMessage modifyLargePrice(OEMessage message, SymbolData symbolData, int type, double newValue) {
        OEFieldPrice pField = message.getPrice(type);
        if(pField != null) {
            pField.setDouble(newValue, message);
            String symbolDataCurrencyString = Currencies.getCurrencyString(symbolData);
            if(symbolDataCurrencyString != null) {
                pField.setCurrencySymbol(symbolDataCurrencyString);
            }
        } else {
            String currencyString = Currencies.getCurrencyString(symbolData);
            if(currencyString == null) {
                currencyString = message.getString(348);
            }

            OEFieldPrice priceField = new OEFieldDiscretePrice(type, newValue, message.getSymbol(), currencyString);
            message.addField(priceField);
        }
        return message;
    }//modifyLargePrice

    /**
     * An existing discrete price is updated in place with the taint flag; any other field of that
     * type, or none, is replaced by a new discrete price carrying the flag.
     */
    protected static OEMessage modifyLargeDouble(OEMessage message, int type, double newValue, boolean valueTainted) {
        OEFieldDouble dField = message.getDouble(type);

        if(dField instanceof OEFieldDiscretePrice) {
            ((OEFieldPrice) dField).setTainted(valueTainted);
            dField.setDouble(newValue);
        } else {
            OEFieldDiscretePrice priceField = new OEFieldDiscretePrice(type, newValue, message);
            priceField.setTainted(valueTainted);
            message.replaceField(priceField);
        }

        return message;
    }

    public OESortTableColumnModel getColumnModel() {
        return columnModel;
    }

    public OELogTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Final so that every update reaches the event thread through InvokeLater before any handler
     * runs.
     */
    public final void dataUpdate(final OEDataUpdateEvent updateEvent) {
        new InvokeLater(updateEvent) {
            @Override
            public void run() {
                OEDataUpdateEvent parameter = (OEDataUpdateEvent) getObject();
                dataUpdateLater(parameter);
            }
        }.invoke();
    }

    /**
     * Updates are dropped while the frame has no account. Dispatch is by event class; the history
     * and pending hooks do nothing by default, while the other base hooks log a stack trace, so
     * subclasses that receive those events must override them.
     */
    protected final void dataUpdateLater(OEDataUpdateEvent updateEvent) {
        OEMessageAccount acct = parent == null ? null : parent.getAccount();
        if(acct == null) return;
        if(updateEvent instanceof HistoryEvent) {
            historyEventUpdate((HistoryEvent) updateEvent);
        } else if(updateEvent instanceof PendingEvent) {
            pendingEventUpdate((PendingEvent) updateEvent);
        } else if(updateEvent instanceof SummaryEvent) {
            summaryEventUpdate((SummaryEvent) updateEvent);
        } else if(updateEvent instanceof PositionEvent) {
            positionEventUpdate((PositionEvent) updateEvent);
        } else if(updateEvent instanceof TradeEvent) {
            tradeEventUpdate((TradeEvent) updateEvent);
        } else if(updateEvent instanceof LogonDoneEvent) {
            logonDoneEventUpdate((LogonDoneEvent) updateEvent);
        } else {
            StringOut.stackTrace("Unhandled OEDataUpdateEvent");
        }
    }

    protected void historyEventUpdate(HistoryEvent historyEvent) {
    }

    protected void pendingEventUpdate(PendingEvent pendingEvent) {
    }

    protected void summaryEventUpdate(SummaryEvent summaryEvent) {
        StringOut.stackTrace("Unhandled OEDataUpdateEvent");
    }

    protected void positionEventUpdate(PositionEvent positionEvent) {
        StringOut.stackTrace("Unhandled OEDataUpdateEvent");
    }

    protected void tradeEventUpdate(TradeEvent tradeEvent) {
        StringOut.stackTrace("Unhandled OEDataUpdateEvent");
    }

    protected void logonDoneEventUpdate(LogonDoneEvent logonEvent) {
        StringOut.stackTrace("Unhandled OEDataUpdateEvent");
    }

    public AutoExportSettings getAutoExportSettings() {
        return autoExportSettings;
    }

    /**
     * Copies the new settings into the held object, keeping its identity, then reschedules using
     * the passed settings.
     */
    public void setAutoExportSettings(AutoExportSettings settings) {
        if(autoExportSettings != null) {
            autoExportSettings.copy(settings);
            updateAutoExport(settings);
        }
    }

    /**
     * Cancels and replaces tasks according to the selected mode. Minute mode turns 5 into 300000
     * ms and second mode turns 30 into 30000 ms; both repeat at a fixed rate, with the first run
     * one interval from now. Intervals of zero or less are not scheduled. The interval branches
     * leave dailyExportTask as it is.
     */
    private void updateAutoExport(AutoExportSettings settings) {
        if(settings.isExportOn()) {
            long interval = Long.MIN_VALUE;
            long delay = Long.MIN_VALUE;

            if(settings.isExportIntervalSelected()) {
                intervalExportTask.cancel();
                intervalExportTask = new ExportTask();
                intervalExportTask.setFile(settings.getExportFile());
                intervalExportTask.setAppendTimeStamp(settings.isAppendTimeStamp());
                intervalExportTask.setFilter(FileFilterConstants.getCustomFileFilter(settings.getFilterId()));

                interval = settings.getExportInterval();

                // calculate milliseconds for minutes
                interval = interval * 60 * 1000;

                if(interval > 0) {
                    NTimer.getMainTimer().scheduleAtFixedRate(intervalExportTask, interval, interval);
                }
            } else if(settings.isExportIntervalSecondsSelected()) {
                intervalExportTask.cancel();
                intervalExportTask = new ExportTask();
                intervalExportTask.setFile(settings.getExportFile());
                intervalExportTask.setAppendTimeStamp(settings.isAppendTimeStamp());
                intervalExportTask.setFilter(FileFilterConstants.getCustomFileFilter(settings.getFilterId()));

                interval = settings.getExportIntervalSeconds();
                // calculate milliseconds for seconds
                interval *= 1000;

                if(interval > 0) {
                    NTimer.getMainTimer().scheduleAtFixedRate(intervalExportTask, interval, interval);
                }
            } else if(settings.isExportDailySelected()) {
                intervalExportTask.cancel();
                dailyExportTask.cancel();
                dailyExportTask = new ExportTask();
                dailyExportTask.setFile(settings.getExportFile());
                dailyExportTask.setAppendTimeStamp(settings.isAppendTimeStamp());
                dailyExportTask.setFilter(FileFilterConstants.getCustomFileFilter(settings.getFilterId()));

                GregorianCalendar calendar = new GregorianCalendar();

                if(settings.getExportDaily() != null) {
                    calendar.setTime(settings.getExportDaily());
                }

                GregorianCalendar nowCalendar = new GregorianCalendar();

                // The delay is the target time of day minus the current time of day: a target of
                // 17:30:00 at 09:00:00 gives 30600000 ms. A time already passed gives a delay of
                // zero or less, so nothing is scheduled, and the daily export is one-shot.
                delay = getMillisFromMidnight(calendar) - getMillisFromMidnight(nowCalendar);

                if(delay > 0) {
                    NTimer.getMainTimer().schedule(dailyExportTask, delay);
                }
            }
        } else {
            intervalExportTask.cancel();
            dailyExportTask.cancel();
        }
    }

    /**
     * Hours, minutes and seconds in milliseconds, ignoring the calendar's milliseconds: 01:02:03
     * gives 3723000.
     */
    private long getMillisFromMidnight(GregorianCalendar calendar) {
        long millis = calendar.get(GregorianCalendar.HOUR_OF_DAY) * 60L * 60L * 1000L;
        millis += calendar.get(GregorianCalendar.MINUTE) * 60L * 1000L;
        millis += calendar.get(GregorianCalendar.SECOND) * 1000L;
        return millis;
    }

    protected static void addParentOrderData(OEMessage sourceMessage, OEMessage orderMessage) {
        OEMessageFactory.addParentOrderData(sourceMessage, orderMessage);
    }

    /**
     * Export job usable both as a timer task and by direct run(). It builds a dated file name from
     * the file, filter and timestamp flag, titles the export with the frame ID's last five
     * characters, and writes the table through TableExport. Any exception is printed so that a
     * failed export does not propagate out of run.
     */
    class ExportTask extends TimerTask {
        protected File file;
        protected CustomDelimiterFilter filter;
        private boolean appendTimeStamp;

        public ExportTask() {
            super();
        }

        public void run() {
            try {
                String name = AutoExport.getDateTimeFileName(file, filter, isAppendTimeStamp());

                String id = getFrameID();
                String shortID = id.substring(id.length() - 5); // show only last 5 digits of id the rest is timestamp
                String viewName = getViewName() + "(WindowID:" + shortID + ")";

                new TableExport(tableModel, tableView, new File(name), filter, viewName);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public CustomDelimiterFilter getFilter() {
            return filter;
        }

        public void setFilter(CustomDelimiterFilter filter) {
            this.filter = filter;
        }

        public boolean isAppendTimeStamp() {
            return appendTimeStamp;
        }

        public void setAppendTimeStamp(boolean appendTimeStamp) {
            this.appendTimeStamp = appendTimeStamp;
        }
    }

    /**
     * Registers the listener on both the table and its scroll pane, so clicks in the empty area
     * below the rows are heard too.
     */
    public void addTableMouseListener(MouseListener listener) {
        tableView.addMouseListener(listener);
        logtable.addMouseListener(listener);
    }

    /**
     * Prints this view's table through the shared PDF printer under the view name.
     */
    public void printAccountView(OESummaryNGridTable p_gridReference) {
        PDFPrint.instance().printOEAccountView(tableView, p_gridReference, getViewName(), true);
    }

    /**
     * The noMarketDataInAccount system property, read by Boolean.getBoolean, switches to a
     * listener on dummy symbol data instead of a live subscription.
     */
    protected SymbolData symbolSubscribe(SymbologyInfo symbologyInfo, NSymbolChangedListener listener) {
        SymbolData symbolData = null;

        if(Boolean.getBoolean("noMarketDataInAccount")) {
            symbolData = UserData.getMasterUser().getPortfolio().addListenerToDummySymbolData(symbologyInfo, listener);
        } else {
            symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
        }

        return symbolData;
    }

    /**
     * Only CustomFieldID sources are handled, and addCustomField runs on the event thread.
     */
    protected class CustomFieldAddListener extends EREventListener {
        public CustomFieldAddListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(final EventObject event) {
            Object source = event.getSource();
            if(source instanceof CustomFieldID) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        addCustomField((CustomFieldID) source);
                    }
                });
            }
        }
    }

    /**
     * Only CustomTMField sources are handled, and removeCustomField gets the field's ID on the
     * event thread.
     */
    protected class CustomFieldDeleteListener extends EREventListener {
        public CustomFieldDeleteListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(final EventObject event) {
            Object source = event.getSource();
            if(source instanceof CustomTMField) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        removeCustomField(((CustomTMField) source).getID());
                    }
                });
            }
        }
    }

    /**
     * Applies changed global defaults on the event thread. The new defaults are cloned so that
     * this frame's colors, copied into them, do not alter the shared object. Format-aware headers,
     * shown and hidden, get the new defaults. When a shown header changed, the structure is
     * refreshed and the widths taken beforehand are put back, since a structure change rebuilds
     * the columns.
     */
    protected class CurrencyChangedListener extends EREventListener {
        public CurrencyChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(final EventObject event) {
            new InvokeLater() {
                @Override
                public void run() {
                    _doEvent(event);
                }
            }.invoke();
        }

        public void _doEvent(EventObject event) {
            if(event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();
                if(service instanceof String &&
                        ((String) service).equals("global.defaults.changed")) {
                    OrderEntryDefaults newDefaults = (OrderEntryDefaults) oeEvent.getChangeItem();

                    newDefaults = (OrderEntryDefaults) newDefaults.clone();

                    if(columnModel != null) {
                        copyLocalPrefsToGlobalDefaults(newDefaults);
                        columnModel.setDefaults(newDefaults);
                        setDefaults(accountViewFont, newDefaults);

                        boolean newHeaderValue = false;
                        java.util.List<Integer> widths = getColumnWidths();
                        Enumeration<TableColumn> enumeration = columnModel.getColumns();
                        while(enumeration.hasMoreElements()) {
                            TableColumn column = enumeration.nextElement();
                            Object headerObj = tableModel.getHeaderItemAt(column.getModelIndex());
                            if(headerObj instanceof OEFormatLogViewItem) {
                                OEFormatLogViewItem lvItem = (OEFormatLogViewItem) headerObj;
                                lvItem.setOEDefaults(newDefaults);
                                column.setHeaderValue(lvItem.getDisplayName());
                                newHeaderValue = true;
                            }
                        }//while
                        for(OELogViewItem item : tableHeaderDelta) {
                            if(item instanceof OEFormatLogViewItem) {
                                OEFormatLogViewItem lvItem = (OEFormatLogViewItem) item;
                                lvItem.setOEDefaults(newDefaults);
                            }
                        }//for
                        if(newHeaderValue) {
                            tableModel.fireTableStructureChanged();
                            tableModel.setAllDirty();
                            setColumnWidths(widths, false);
                        }
                    }//if
                }//if
            }//if
        }//_doEvent
    }//CurrencyChangedListener                  

    /**
     * The OEAccountFrame passed to the constructor, which may be null.
     */
    public OEAccountFrame getFrame() {
        return parent;
    }

    public void setPriceRollupFrame(PriceRollupFrame p_priceRollupFrame) {
        priceRollupFrame = p_priceRollupFrame;
    }

    public PriceRollupFrame getPriceRollupFrame() {
        return priceRollupFrame;
    }

    /**
     * Returns null when the model rejects the index with ArrayIndexOutOfBoundsException, for
     * example -1 when no row is selected.
     */
    public MessageTableRowAdaptor getSelectedRow() {
        MessageTableRowAdaptor message = null;
        int rowIndex = tableView.getSelectedRow();
        try {
            message = tableModel.getRow(rowIndex);
        } catch(ArrayIndexOutOfBoundsException aioobe) {
                //Popup click may have selected an invalid row
        }
        return message;
    }

    /**
     * Returns null, not an empty list, when nothing is selected.
     */
    private List<MessageTableRowAdaptor> getSelectedRows() {
        ArrayList<MessageTableRowAdaptor> retval = null;
        int[] rows = tableView.getSelectedRows();
        int len = rows.length;
        if(len > 0) {
            retval = new ArrayList<MessageTableRowAdaptor>(len);
            for(int ii = 0; ii < len; ii++) {
                retval.add(tableModel.getRow(rows[ii]));
            }
        }
        return retval;
    }



    // Collects the row indexes of all legs belonging to the selected trades
    public ArrayList getAllLegsForSelectedTrades(int[] selectedRows) {
        // A selected row with field 684 pulls in every row sharing that value, without duplicates;
        // a row without it is added as itself. Example: selecting rows 2 and 5, which share one
        // 684 value, gives [2, 5]. Directly added rows are not checked for duplicates.
        ArrayList legIndexList = new ArrayList();
        String parentID = "";
        for(int i = 0; i < selectedRows.length; i++) {
            OEMessage message = tableModel.getRowMessage(selectedRows[i]);
            if(message != null) {
                OEField parentIDField = message.findField(684);
                if(parentIDField != null) {
                    parentID = parentIDField.getDisplayString();
                    legIndexList = findLegsFromParentInMessage(legIndexList, parentID);
                } else {
                    legIndexList.add(selectedRows[i]);
                }
            }
        }
        return legIndexList;
    }

    /**
     * Scans every model row and appends the index of each row whose field 684 text equals the key
     * and is not already in the list; the same list is returned.
     */
    public ArrayList findLegsFromParentInMessage(ArrayList legIndexList, String parentIDKey) {
        String parentID = "";
        String status = "";

        for(int x = 0; x < tableModel.getRowCount(); x++) {
            OEMessage rowMessage = tableModel.getRowMessage(x);

            OEField actionIDField = rowMessage.findField(25);
            if(actionIDField != null) {
                status = actionIDField.getDisplayString();
            }

            OEField parentIDField = rowMessage.findField(684);
            if(parentIDField != null) {
                parentID = parentIDField.getDisplayString();

                if(parentID.equals(parentIDKey) && !legIndexList.contains(x)) {
                    legIndexList.add(x);
                }
            }
        }
        return legIndexList;
    }

    /**
     * The rows are copied when the worker is constructed, on the calling thread. The background
     * pass recalculates only rows whose subscribed symbol string equals the given symbol's, and
     * done runs _calculateFieldsDone on the event thread without firing a table event.
     */
    protected void calculateFields(final SymbolData symbolData) {
        SwingWorker worker = new SwingWorker<Object, Object>() {
            List<MessageTableRowAdaptor> rowMessages = tableModel != null ? tableModel.getRowsCopy(null) : null;

            @Override
            protected Object doInBackground() throws Exception {
                if(rowMessages != null) {
                    for(MessageTableRowAdaptor rowAdaptor : rowMessages) {
                        if(rowAdaptor != null) {
                            final SymbolData rowSymbolData = rowAdaptor.getSymbolData();
                            if(rowSymbolData != null &&
                                    (rowSymbolData.getSubscribedSymbolString()).equals(symbolData.getSubscribedSymbolString())) {
                                OEAccountView.this._calculateFields(rowAdaptor.getOrderMessage(), rowSymbolData);
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void done() {
                OEAccountView.this._calculateFieldsDone();
            }
        };
        worker.execute();
    }

    /**
     * Only OETradeMessage rows are recalculated, and only when there is symbol data; the work goes
     * through the single-message worker.
     */
    protected void calculateFields(int row, SymbolData symbolData) {
        if(row > -1) {
            if(symbolData != null) {
                Object obj = tableModel.getRowMessage(row);
                if(obj != null && obj instanceof OETradeMessage) {
                    calculateFields((OETradeMessage) obj, symbolData);
                }
            }
        }
    }

    /**
     * Recalculates every copied row that has symbol data. When done, it fires one event from row 0
     * to the row count, with column -1 (TableModelEvent.ALL_COLUMNS) and type -99.
     */
    protected void calculateFields() {
        SwingWorker worker = new SwingWorker<Object, Object>() {
            List<MessageTableRowAdaptor> rowMessages = tableModel != null ? tableModel.getRowsCopy(null) : null;
            int lastRow = rowMessages != null ? rowMessages.size() : 0;

            @Override
            protected Object doInBackground() throws Exception {
                if(rowMessages != null) {
                    for(MessageTableRowAdaptor rowAdaptor : rowMessages) {
                        if(rowAdaptor != null) {
                            SymbolData rowSymbolData = rowAdaptor.getSymbolData();
                            if(rowSymbolData != null) {
                                OEMessage message = rowAdaptor.getOrderMessage();
                                OEAccountView.this._calculateFields(message, rowSymbolData);
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void done() {
                if(tableModel != null) {
                    OEAccountView.this._calculateFieldsDone();
                    tableModel.fireTableChanged(new TableModelEvent(tableModel, 0, lastRow, -1, -99));
                }
            }
        };
        worker.execute();
    }

    /**
     * Indexes into the snapshot copy. firstRow starts at 0 and only moves lower, so rows {5, 2, 9}
     * give an event from 0 to 9. An index past the snapshot throws inside doInBackground, which
     * SwingWorker keeps, and done still runs.
     */
    protected void calculateFields(int[] rowList) {
        SwingWorker worker = new SwingWorker<Object, Object>() {
            int firstRow = 0;
            int lastRow = 0;
            List<MessageTableRowAdaptor> rowMessages = tableModel != null ? tableModel.getRowsCopy(null) : null;

            @Override
            protected Object doInBackground() throws Exception {
                if(rowMessages != null) {
                    for(int i = 0; i < rowList.length; i++) {
                        int rowIndex = rowList[i];
                        if(firstRow > rowIndex) {
                            firstRow = rowIndex;
                        }
                        if(lastRow < rowIndex) {
                            lastRow = rowIndex;
                        }

                        MessageTableRowAdaptor rowAdaptor = rowMessages.get(rowIndex);
                        if(rowAdaptor != null) {
                            SymbolData rowSymbolData = rowAdaptor.getSymbolData();
                            if(rowSymbolData != null) {
                                OEMessage message = rowAdaptor.getOrderMessage();
                                OEAccountView.this._calculateFields(message, rowSymbolData);
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void done() {
                if(tableModel != null) {
                    OEAccountView.this._calculateFieldsDone();
                    tableModel.fireTableChanged(new TableModelEvent(tableModel, firstRow, lastRow, -1, -99));
                }
            }
        };
        worker.execute();
    }

    /**
     * A null message starts no worker.
     */
    protected void calculateFields(final OEMessage message, final SymbolData symbolData) {
        if(message != null) {
            SwingWorker worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    OEAccountView.this._calculateFields(message, symbolData);
                    return null;
                }

                @Override
                protected void done() {
                    OEAccountView.this._calculateFieldsDone();
                }
            };
            worker.execute();
        }
    }

    /**
     * Runs on a SwingWorker background thread, so implementations must not touch Swing components
     * directly.
     */
    protected abstract void _calculateFields(OEMessage message, SymbolData symbolData);

    /**
     * Runs on the event thread after a background calculation ends, including when the calculation
     * threw.
     */
    protected abstract void _calculateFieldsDone();

    public String toString() {
        return tableModel.toString();
    }

    /**
     * Full symbols of the selected rows, skipping nulls; returns null rather than an empty list
     * when nothing qualifies.
     */
    public List<String> getActiveSymbolList() {
        List<String> retval = null;
        List<MessageTableRowAdaptor> rows = getSelectedRows();
        if(rows != null && !rows.isEmpty()) {
            retval = new ArrayList<String>(rows.size());
            for(MessageTableRowAdaptor row : rows) {
                String sdStr = row.getFullSymbol();
                if(sdStr != null) {
                    retval.add(sdStr);
                }
            }
            retval = retval.isEmpty() ? null : retval;
        }
        return retval;
    }

    /**
     * On a symbology change, the table is repainted on the event thread so symbols are drawn with
     * the new preference.
     */
    private class PreferredSymbologyChangedListener extends EREventListener {
        public PreferredSymbologyChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(final EventObject event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if(tableView != null) {
                        tableView.repaint();
                    }
                }
            });
        }
    }

    /**
     * Banner updates are queued on the event thread; submitted and acknowledged show the same
     * status text.
     */
    public void setHistoryQuerySubmitted() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                banneredPanel.setQueryStatus("Query in progress... HISTORY");
            }
        });
    }

    public void setHistoryQueryAcknowledged() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                banneredPanel.setQueryStatus("Query in progress... HISTORY");
            }
        });
    }

    public void setHistoryQueryComplete() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                banneredPanel.setQueryComplete();
            }
        });
    }

    /**
     * A timeout sets its message and then marks the query complete.
     */
    public void setHistoryQueryTimedOut() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                banneredPanel.setQueryStatus("Query timed out... HISTORY");
                banneredPanel.setQueryComplete();
            }
        });
    }

} //end class OEAccountView
