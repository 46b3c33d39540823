/*
 * A Swing component that shows the market-depth montage for one symbol, either in one table
 * holding bid and ask columns or in two side-by-side tables, one per side, with three spinner-key
 * panels, a hidden-account strip and an optional IOI panel around it. setSymbol cleans up the
 * previous symbol and subscribes through the master user's portfolio. When the completion event
 * arrives, the symbol listener stores the SymbolData and hops onto the event thread, where
 * symbolCompleteNow passes it to the table model and spinners. setViewOptions is the single
 * reconfiguration path; it rebuilds tables, fonts, columns, login and listeners. Cell clicks build
 * an order-entry defaults message for the parent frame and linked views, and hovering drives a
 * timer-based nav tool tip. cleanup(false) is used between symbols, and cleanup(true) releases
 * listeners and timers for good.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandler;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandlerFactory;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.ioi.message.IOIMessageFactory;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.HazyAccountMessageReceivedHandler;
import com.rentazo.fa.data.oe.HazyAccountSubscriptionManager;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.ioi.IOIActionListener;
import com.rentazo.fa.event.ioi.IOIEvent;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.event.mm.MMChangeOrderModeListener;
import com.rentazo.fa.event.mm.MMEntrySelectedEvent;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.SelectMMOrderEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.qw.SelectFieldsDialogGlassPanel;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.util.ClickTradingLevelIIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the order-selection target for its spinner views, the receiver of order-entry messages
 * once hidden-account display is on, the listener for change-order mode, and the formatting host
 * for FieldFormatMenu, which reads and writes hints by column index.
 */
public class MMView extends javax.swing.JComponent implements SelectOrderListener,
    OEMessageReceivedHandler<OEMessageReceivedEvent>, MMChangeOrderModeListener,
    FormattingHintable {
    /**
     * Two named log channels: montage and order activity go to the first, symbol subscription
     * tracing to the second.
     */
    private Logger log = LoggerFactory.getLogger("oe.montage.view");
    private Logger symlog = LoggerFactory.getLogger("symbol");
    /**
     * Holds the spinner-key strings used by the warning dialog that loadLayout shows when a layout
     * switches a spinner view into BPS mode.
     */
    private static final ResourceHandler stringBundle = ResourceManager.
        getResourceHandler(SpinnerKeysLangBundle.class,
                           IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final ResourceHandler ideaLinkBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String EMPTY_STRING = "";
    /**
     * Used both as the Insert menu item's text and as the action command that
     * MMFieldMenuItemHandler compares against; SELECT_FIELDS is only the title of the field
     * dialog.
     */
    protected static final String SELECT_COLUMNS = "Select Fields...";
    protected static final String SELECT_FIELDS = ideaLinkBundle.getString("FID_SelectDispFld");
    /**
     * Serves both as the Remove item's label and as its action command, so changing the text
     * changes the command string too.
     */
    protected static final String REMOVE_COLUMN = ideaLinkBundle.getString("HideField_Str");
    /**
     * Index of the Remove item inside fieldPopupMenu; it is only correct while setupPopupMenu adds
     * the Insert item first and the Remove item second.
     */
    private static final int REMOVE_MENU_INDEX = 1;

    /**
     * Stays null from setSymbol until the portfolio reports completion; the click, tool-tip and
     * spread paths all check it or depend on it being set.
     */
    private SymbolData symbolData;
    /**
     * The subscription handle compared against every incoming symbol event, so events for an older
     * subscription can be recognised and dropped.
     */
    private SymbologyInfo currentSymbologyInfo;
    /**
     * Holds the subscribed form of the symbol, not the raw text given to setSymbol; null means no
     * symbol is loaded.
     */
    private String symbol;
    /**
     * A new instance is made on each setSymbol; the listener compares itself to this field to tell
     * whether it is still the active one.
     */
    private MMViewSymbolChangedListener currentSymInfoListener = null;
    /**
     * tableFont and currentFont always move together in setFont; the constructor sets currentFont
     * to null so that its final setFont call is not skipped by the equality check.
     */
    private Font tableFont = FontList.getDefaultFont();
    private Font currentFont = tableFont;
    /**
     * Compared in setSpinnerFont so the spinner views are only re-fonted when the font really
     * changes.
     */
    private Font currentSpinnerFont = tableFont;
    private static Font menuFont = LAFSettings.getMenuFont();

    static {
        // Falls back to the default font at a scaled size of 10 when the look-and-feel settings
        // supply no menu font; this runs once, when the class loads.
        if (menuFont == null) {
            menuFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
        }
    }

    private MainFrame parentFrame;
    /**
     * The container view; it supplies the key listener, the menu listener, the link state and the
     * spinner divider, and it receives OE messages when the parent frame is not an
     * OEMMParentFrame.
     */
    private IMMParentView parentView;
    private JPanel mainPanel;
    private JPanel mmPanel;
    private JPanel dualTablePanel;
    private JTable table;
    /**
     * Non-null only in dual view, where it shows the second side; isDualScrollBarView and every
     * table-choosing helper test it for null.
     */
    private JTable table2;
    private JScrollPane scrollpane;
    private JScrollPane scrollpane2;
    /**
     * The single model shared by both tables; each MMTable filters its columns through its
     * ViewState.
     */
    private MMViewModel tableModel;
    private TableModelListener tableModelListener;
    private MMFieldMenuItemHandler columnMenuHandler;
    private NPopupMenu fieldPopupMenu;

    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = null;
    /**
     * Index 0 is the combined spinner view, and 1 and 2 are the extra views shown when buy and
     * sell spinners are split; getMmSpinnerKeys(int) indexes this array directly.
     */
    private final MMSpinnerKeysView[] mmSpinnerKeyViews;
    private HiddenAccountPanel hiddenAcctPanel;
    private IOIManager ioiManager;
    private MMViewLayerUI layerUI;
    /**
     * When true, the popup menu's toolbar item gets an Alt+T accelerator and the menu font.
     */
    private boolean isFullView;

    /**
     * Auto-centering state for the Asian montage. autoCenter turns off once the user scrolls by
     * hand. centeredOnIndex is the row last centered on, and the bounds give the band of rows the
     * centre may drift within before a recentre. previousScrollLoc is the last scroll value set by
     * code or user. Each of the last four uses -1 to mean unset.
     */
    private boolean autoCenter = true;
    private int centeredOnIndex = -1;
    private int minCenterBounds = -1;
    private int maxCenterBounds = -1;
    private int previousScrollLoc = -1;
    /**
     * Attached only to the first scroll pane's vertical bar, and removed in cleanup(true).
     */
    private transient AdjustmentListener mmVerticalScrollListener = new MMVerticalScrollListener();
    private ResizeListener resizeListener = new ResizeListener();
    private HazyAccountMessageHandler hazyAccountMessageHandler = new HazyAccountMessageHandler();
    /**
     * Appended to the calendar spread fields in every symbol subscription, so the tick increment
     * comes back with the symbol data.
     */
    private final FieldID tickIncrementField = FieldIDList.get("tickincrement");
    /**
     * Keyed by column ID rather than by column index, so formatting stays with a field when
     * columns are reordered or moved between the two tables.
     */
    private final Hashtable<Integer, FieldFormattingHints> formatHints = new Hashtable<>();

    /**
     * A model column index across both tables; header clicks on the second table add the first
     * table's column count, so this index matches tableModel.getColumnID.
     */
    protected int currentlySelectedColumn = 0;

    /**
     * Raw field IDs for the calendar spread fields; each is looked up in FieldIDList on first use.
     */
    private static int[] calendarSpreadFieldIDs = new int[] {
        3926, 3925, 3928, 3927, 3930, 3929, 3932, 3931
    };

    /**
     * Implementing the Holder idiom
     */
    private static final class LazyInitializationHolder {
        /**
         * The list is built the first time getCalendarSpreadFieldIDList is called; JVM class
         * initialisation runs that build exactly once, even when several threads ask at the same
         * time.
         */
        private static final List<FieldID> calendarSpreadFieldIDList = MMView.populateCalendarFieldIDList();
    }

    /**
     * Returns the one shared list; callers that need to add fields must copy it first, as
     * setSymbol does.
     */
    public static List<FieldID> getCalendarSpreadFieldIDList() {
        return LazyInitializationHolder.calendarSpreadFieldIDList;
    }

    /**
     * Skips any ID that FieldIDList does not resolve, so the list can hold fewer than the eight
     * entries in calendarSpreadFieldIDs.
     */
    private static List<FieldID> populateCalendarFieldIDList() {
        List<FieldID> calendarSpreadFieldIDList = new ArrayList<>();

        for (int i = 0; i < calendarSpreadFieldIDs.length; i++) {
            FieldID fieldID = FieldIDList.get(calendarSpreadFieldIDs[i]);

            if (fieldID != null) {
                calendarSpreadFieldIDList.add(fieldID);
            }
        }

        return calendarSpreadFieldIDList;
    }

    /**
     * Mirrors the spinner option for split buy/sell spinners; setViewOptions compares against it
     * to decide whether to toggle the spinner layout or only re-apply the ask-first order.
     */
    public boolean isDualSpinnerViewMode = false;
    MMSpinnerKeysParentView mmSpinnerKeysParent;
    private OrderEntryDefaults oeDefaults;

    private MMListSelectionListener selectionListener;
    /**
     * Each table gets its own header listener and renderer; the true flag marks the second table,
     * whose header column indexes are then offset by the first table's column count.
     */
    private MouseAdapter headerMouseListener1 = new MMViewMouseAdapter(false);
    private MouseAdapter headerMouseListener2 = new MMViewMouseAdapter(true);
    private final MMViewCellRenderer columnCellRenderer1 = new MMViewCellRenderer(false);
    private final MMViewCellRenderer columnCellRenderer2 = new MMViewCellRenderer(true);

    private SymbolTextField symbolTextField;
    private SymbolTextField focusSymbolTextField;
    /**
     * Read from a system property when the instance is built; when true, setViewOptions treats
     * login as already done and never schedules an OE login.
     */
    private final boolean disableMontageOELogin = Boolean.parseBoolean(System.getProperty(
        "DisableMontageOELogin", "false"));

    /**
     * Builds the full-view variant, which gives the popup's toolbar item an accelerator.
     */
    public MMView(MainFrame parentFrame, IMMParentView parentView) {
        this(parentFrame, parentView, true);
    }

    /**
     * Order matters here: the model must exist before the tables, setupPopupMenu needs the table,
     * the spinner views are wired to the model, and setViewOptions runs last, once every panel it
     * touches exists.
     */
    public MMView(MainFrame parentFrame, IMMParentView parentView, boolean isFullView) {
        this.parentFrame = parentFrame;
        this.parentView = parentView;
        this.isFullView = isFullView;

        /**
         * Create the IOI listener
         **/
        ioiManager = new IOIManager();
        // The layer UI draws over the montage panel and is given the parent view; setSymbol hides
        // it and setViewOptions feeds it the Asian-montage, sweep and display-factor settings.
        layerUI = new MMViewLayerUI(this.parentView);

        oeDefaults = OESettingsData.getDefaults();
        // Sets the global currency flag and symbol from the order-entry defaults before any cells
        // are drawn.
        setSystemCurrency(oeDefaults);
        setLayout(new BorderLayout());
        mainPanel = new JPanel(new BorderLayout());
        tableModel = new MMViewModel(this);
        this.addComponentListener(resizeListener);
        // Re-checks whether the hidden-account strip should show after every table model change,
        // because visibility depends on the model having order entries.
        tableModelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                updateHazyAccountVisibleState();
            }
        };
        tableModel.addTableModelListener(tableModelListener);
        mmPanel = new JPanel(new BorderLayout());
        // The hidden-account strip sits above the table and starts hidden.
        mmPanel.add(getHiddenPanel(), BorderLayout.NORTH);
        // Always starts in single-table mode; setViewOptions later switches to dual view if the
        // options ask for it.
        initTableSingle();
        initTableIntoView();
        // The IOI panel is null when the IOI feature is off for the master user, in which case
        // nothing is added to the bottom.
        MMIOIPanel ioiPanel = ioiManager.getIOIPanel();

        if (ioiPanel != null) {
            mmPanel.add(ioiPanel, BorderLayout.SOUTH);
        }
        JLayer<JComponent> layer = new JLayer<JComponent>(mmPanel, layerUI);
        mainPanel.add(layer);
        // Creates the three spinner views. Each one sends order selections to this view and
        // receives new-order selections from the model.
        mmSpinnerKeyViews = new MMSpinnerKeysView[3];
        mmSpinnerKeyViews[0] = new MMSpinnerKeysView(this);
        mmSpinnerKeyViews[1] = new MMSpinnerKeysView(this, 1);
        mmSpinnerKeyViews[2] = new MMSpinnerKeysView(this, 2);

        for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
            view.addSelectOrderListener(this);
            this.getTableModel().addNewSelectedOrderListener(view);
        }

        // When change-order is supported, every model selection is also forwarded to the parent
        // frame as an order-cycled event flagged false; a click-driven cycle in handleMouseEvent
        // uses true.
        if (OEView.isChangeOrderFeatureSupported()) {
            this.getTableModel().addNewSelectedOrderListener(new NewSelectedOrderListener() {
                @Override
                public int getViewType() {
                    return 0;
                }

                @Override
                public void newSelectedOrder(MontageEntry selectedOrder) {
                    OEMessage orderMessage = null;

                    // A null selection, or one that is not an order-entry row, still posts the
                    // event, with a null message, so the parent frame can clear its change-order
                    // state.
                    if (selectedOrder instanceof OEMontageEntry) {
                        OEMontageEntry entry = (OEMontageEntry) selectedOrder;
                        orderMessage = entry.getMessage();
                    }

                    MMOrderCycledEvent event = new MMOrderCycledEvent(MMView.this.parentView, orderMessage, false);
                    postOrderCycledToParentFrame(event);
                }
            });
        }

        mmSpinnerKeysParent = new MMSpinnerKeysParentView(this, mmSpinnerKeyViews);
        mmSpinnerKeysParent.setMinimumSize(new Dimension(0, 0));
        add(mainPanel, BorderLayout.CENTER);
        setupPopupMenu();

        /**
         * Set the view options
         **/
        MMViewOptions mmViewOptions = tableModel.getViewOptions();

        // Inside an OEMMParentFrame, setViewOptions is told not to trigger a login of its own.
        if (parentFrame instanceof OEMMParentFrame) {
            mmViewOptions.setAuthenticateWhenSettingViewOptions(false);
        }

        setViewOptions(mmViewOptions);
        // Two listeners are registered for the same service-changed event: one refreshes spinner
        // button colours, the other reacts only to the global defaults change.
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEPrefsListener(this));
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener(this));
        // Clearing currentFont makes the following setFont call differ from it, so the font is
        // pushed to every table, panel and spinner view.
        currentFont = null;
        setFont(FontList.getDefaultFont());
    }

    public JComponent getSpinnerPanel() {
        return mmSpinnerKeysParent;
    }

    /**
     * Ignored unless the change-order feature is supported; otherwise the model updates its
     * selection state for the new mode.
     */
    @Override
    public void changeOrderModeUpdated(MMChangeOrderModeEvent event) {
        if (OEView.isChangeOrderFeatureSupported()) {
            this.tableModel.changeOrderModeUpdated(event);
        }
    }

    public boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        return tableModel.getIsOrderInMultiTier(orderMessage);
    }

    /**
     * Builds the first table with the six default columns: 1000, 1010 and 1020 on the bid side and
     * 3000, 3010 and 3020 on the ask side. The scroll pane created here is kept and reused across
     * later switches between single and dual view.
     */
    private void initTableSingle() {
        table2 = null;
        scrollpane2 = null;
        table = new MMTable(tableModel, columnCellRenderer1);
        table.setName("mm.table.1");
        MMColumnModel columnModel = new MMColumnModel(table);
        columnModel.setTableModel(tableModel);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        table.setFont(tableFont);
        table.setAutoCreateColumnsFromModel(true);
        // Re-reads the model from the table so that the field refers to the model the table
        // actually holds.
        tableModel = (MMViewModel) table.getModel();
        ((MMTable) table).setViewState(MMTable.ViewState.BOTH);
        tableModel.addColumn(1000);
        tableModel.addColumn(1010);
        tableModel.addColumn(1020);
        tableModel.addColumn(3000);
        tableModel.addColumn(3010);
        tableModel.addColumn(3020);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        scrollpane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.getTableHeader().setResizingAllowed(true);
        table.getTableHeader().setReorderingAllowed(true);
        // Column drags repaint only when the drag ends, not live.
        table.getTableHeader().setUpdateTableInRealTime(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        selectionListener = new MMListSelectionListener(this);
        table.addMouseListener(selectionListener);
        // Only this first scroll bar is watched for manual scrolling; auto-centering reads and
        // writes only this scroll pane.
        scrollpane.getVerticalScrollBar().addAdjustmentListener(mmVerticalScrollListener);
        // Table children are made unfocusable so that keystrokes stay with the parent view's key
        // listener, which initTableIntoView attaches to the panel.
        ViewUtil.setChildrenFocusable(false, table);
        this.initNavToolTip((MMTable) table);
    }

    /**
     * Places the table or tables into mmPanel. In dual view a MigLayout with no gaps gives each
     * scroll pane at least half the width.
     */
    private void initTableIntoView() {
        if (table2 != null) {
            dualTablePanel = new JPanel();
            dualTablePanel.setLayout(new MigLayout("gapx 0:0:0, gapy 0:0:0, fill, " + "insets 0 0 0 0", "", ""));
            dualTablePanel.add(scrollpane, "wmin 50%, growy");
            dualTablePanel.add(scrollpane2, "wmin 50%, growy");
            mmPanel.add(dualTablePanel,
                        BorderLayout.CENTER);
        } else {
            mmPanel.add(scrollpane, BorderLayout.CENTER);
        }
        // Removes the key listener before adding it, so repeated calls after view switches do not
        // register it twice.
        MMParentView.removeViewKeyListener(mmPanel, parentView.getKeyListener());
        MMParentView.addViewKeyListener(mmPanel, parentView.getKeyListener());
        ViewUtil.setChildrenFocusable(false, table);

        if (table2 != null) {
            ViewUtil.setChildrenFocusable(false, table2);
        }

        // Forces a new layout right away, because this runs after components have been swapped
        // inside an already-visible panel.
        mmPanel.invalidate();
        mmPanel.validate();
    }

    /**
     * Saves the column widths before detaching anything, so setViewOptions can restore them after
     * the switch. The second table and its scroll pane are dropped and later rebuilt; the first
     * table object is kept.
     */
    private void removeTableFromView() {
        tableModel.saveColumnWidths();

        if (table2 != null) {
            table2.removeMouseListener(selectionListener);
            table2.removeMouseListener(parentView.getMenuListener());
            table2.getTableHeader().removeMouseListener(headerMouseListener2);
            MMParentView.removeViewKeyListener(table2, parentView.getKeyListener());
            scrollpane2.remove(table2);
            dualTablePanel.remove(scrollpane);
            dualTablePanel.remove(scrollpane2);
            mmPanel.remove(dualTablePanel);
            table2 = null;
            scrollpane2 = null;
        } else {
            mmPanel.remove(scrollpane);
        }
    }

    /**
     * Returns the first table to showing both sides and re-derives its columns from the shared
     * model.
     */
    private void setToSingleView() {
        removeTableFromView();
        ((MMTable) table).setViewState(MMTable.ViewState.BOTH);
        table.createDefaultColumnsFromModel();
        initTableIntoView();
    }

    /**
     * The left table shows bids and the right shows asks, unless ask-left is set, in which case
     * they swap. A new second table and scroll pane are built on each switch, because
     * removeTableFromView nulls them.
     */
    private void setToDualView() {
        removeTableFromView();
        MMTable.ViewState viewState1 = MMTable.ViewState.BID;
        MMTable.ViewState viewState2 = MMTable.ViewState.ASK;

        if (tableModel.getViewOptions().isAskLeft()) {
            viewState1 = MMTable.ViewState.ASK;
            viewState2 = MMTable.ViewState.BID;
        }
        ((MMTable) table).setViewState(viewState1);
        table.createDefaultColumnsFromModel();
        table2 = new MMTable(tableModel, columnCellRenderer2);
        table2.setName("mm.table.2");
        MMColumnModel columnModel2 = new MMColumnModel(table2);
        ((MMTable) table2).setViewState(viewState2);
        columnModel2.setTableModel(tableModel);
        table2.setColumnModel(columnModel2);
        table2.createDefaultColumnsFromModel();
        table2.setFont(tableFont);
        table2.getTableHeader().setFont(tableFont);
        table2.setAutoCreateColumnsFromModel(true);
        table2.setShowGrid(false);
        table2.setIntercellSpacing(new Dimension(0, 0));
        table2.setColumnSelectionAllowed(true);
        table2.setRowSelectionAllowed(true);
        table2.getTableHeader().setResizingAllowed(true);
        table2.getTableHeader().setReorderingAllowed(true);
        table2.getTableHeader().setUpdateTableInRealTime(false);
        table2.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        // The row height is taken from the table font's height, as setFont does, so both tables
        // line up row for row.
        FontMetrics fontMetrics = table.getFontMetrics(tableFont);
        int fontHeight = fontMetrics.getHeight();
        table2.setRowHeight(fontHeight);
        // Re-applies the side states for both tables from the current ask-left flag and rebuilds
        // their columns.
        updateTableViewColumnsState();
        table2.addMouseListener(selectionListener);
        table2.addMouseListener(parentView.getMenuListener());
        table2.getTableHeader().addMouseListener(headerMouseListener2);

        if (scrollpane2 == null) {
            scrollpane2 = new JScrollPane(table2, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        initTableIntoView();
        this.initNavToolTip((MMTable) table2);
    }

    /**
     * In dual view, sets which side each table shows from ask-left and rebuilds both column sets;
     * in single view, resets the one table to both sides.
     */
    private void updateTableViewColumnsState() {
        if (table2 != null) {
            if (tableModel.getViewOptions().isAskLeft()) {
                ((MMTable) table).setViewState(MMTable.ViewState.ASK);
                table.createDefaultColumnsFromModel();
                ((MMTable) table2).setViewState(MMTable.ViewState.BID);
                table2.createDefaultColumnsFromModel();
            } else {
                ((MMTable) table).setViewState(MMTable.ViewState.BID);
                table.createDefaultColumnsFromModel();
                ((MMTable) table2).setViewState(MMTable.ViewState.ASK);
                table2.createDefaultColumnsFromModel();
            }
        } else {
            ((MMTable) table).setViewState(MMTable.ViewState.BOTH);
            table.createDefaultColumnsFromModel();
        }
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Chooses the table that shows a column ID. With ask-left true, bids are on the right, so a
     * bid column ID returns the second table; with it false, an ask column ID does. In single view
     * this is always the first table.
     */
    public JTable getTable(int columnID) {
        JTable table = this.table;

        if (table2 != null) {
            boolean bidRight = tableModel.getViewOptions().isAskLeft();
            boolean askRight = !bidRight;

            if ((MMViewModel.isBidColumnID(columnID) && bidRight) || (MMViewModel.isAskColumnID(columnID) && askRight)) {
                table = table2;
            }
        }

        return table;
    }

    /**
     * Takes an index into the combined column space. For example, with four columns in the first
     * table, index 5 falls in the second table.
     */
    public JTable getTableAtColumn(int columnIndex) {
        JTable table = this.table;

        if (table2 != null && columnIndex >= table.getColumnCount()) {
            table = table2;
        }

        return table;
    }

    /**
     * Turns a combined index into an index within its own table; with four columns in the first
     * table, index 5 becomes 1. In single view, or for indexes below the first table's count, the
     * index is returned unchanged.
     */
    public int convertToTableSpecificColumn(int columnIndex) {
        int returnIndex = columnIndex;

        if ((table2 != null) && (columnIndex >= table.getColumnCount())) {
            returnIndex = columnIndex - table.getColumnCount();
        }

        return returnIndex;
    }


    /**
     * The use-currency flag defaults to true when the property is absent.
     */
    private void setSystemCurrency(OrderEntryDefaults defaults) {
        boolean adjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true")).booleanValue();
        String currencySymbol = this.getSystemCurrencySymbol(defaults);
        OrderEntryDefaults.setSystemCurrency(adjustCurrency, currencySymbol);
    }


    /**
     * Starts from the name for the "usd_key" entry and replaces it with the global currency's name
     * when the defaults give a currency key.
     */
    private String getSystemCurrencySymbol(OrderEntryDefaults defaults) {
        String strCurrencyTo = CurrencyBundle.getCurrencyName("usd_key");

        if (defaults != null) {
            String currencyKey = Currencies.getGlobalCurrencyKey(defaults);

            if (currencyKey != null) {
                strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
            }
        }

        return strCurrencyTo;
    }

    /**
     * Makes the table children unfocusable again, for use after components have been re-parented.
     */
    public void reAddComponents() {
        ViewUtil.setChildrenFocusable(false, table);

        if (table2 != null) {
            ViewUtil.setChildrenFocusable(false, table2);
        }
    }

    /**
     * Creates the hidden-account strip, stores it in hiddenAcctPanel, and returns it hidden;
     * updateHazyAccountVisibleState decides later when it shows.
     */
    private JPanel getHiddenPanel() {
        hiddenAcctPanel = new HiddenAccountPanel();
        hiddenAcctPanel.setVisible(false);
        hiddenAcctPanel.setFont(tableFont);
        return hiddenAcctPanel;
    }

    public SymbolTextField getSymbolTextField() {
        return symbolTextField;
    }

    public void setSymbolTextField(SymbolTextField symbolTextField) {
        this.symbolTextField = symbolTextField;
    }

    /**
     * The first call falls back to the symbol text field and caches it. After that, a later
     * setSymbolTextField does not change the focus field unless setFocusSymbolTextField is called.
     */
    public SymbolTextField getFocusSymbolTextField() {
        // use the symbolTextField as the focusSymbolTextField unless it has been explicitly set
        if (focusSymbolTextField == null) {
            focusSymbolTextField = this.getSymbolTextField();
        }

        return focusSymbolTextField;
    }

    public void setFocusSymbolTextField(SymbolTextField focusSymbolTextField) {
        this.focusSymbolTextField = focusSymbolTextField;
    }

    /**
     * Only the Asian montage centres. newCenter is the ask-row count, i.e. the row where asks end.
     * If the row now in the middle of the viewport has drifted more than two rows from the last
     * centre, centring is treated as lost. The recentre is skipped when the new centre is still
     * inside the bounds and still centred (unless resuming), or when there are no asks. For
     * example, with centre 20, bounds 17 to 23, a new centre of 21 and a visible centre of 19,
     * nothing happens.
     */
    public void setViewToCenterLater(boolean resumeAutoCenter) {
        if (tableModel.isAsianMontage()) {
            if (autoCenter || resumeAutoCenter) {
                int newCenter = tableModel.getAskLength();
                int validateCenterIndex = getValidatedCenter();

                if (Math.abs(validateCenterIndex - centeredOnIndex) > 2) {
                    centeredOnIndex = -1;
                }

                if (((newCenter > minCenterBounds) && (newCenter < maxCenterBounds) && (centeredOnIndex != -1) &&
                        !resumeAutoCenter) || (newCenter == 0)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setViewToAtTheMoney(resumeAutoCenter);
                    }
                });
            } else if((!autoCenter) && (previousScrollLoc < table.getHeight())) {
                JScrollBar vScroll = scrollpane.getVerticalScrollBar();
                if((vScroll != null) && (vScroll.getValue() == 0)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            vScroll.setValue(previousScrollLoc);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does the actual centring and sets the bounds used by setViewToCenterLater. A non-Asian
     * montage just scrolls to the top.
     */
    private void setViewToAtTheMoney(boolean resumeAutoCenter) {
        if (scrollpane == null) {
            return;
        }

        if (tableModel.isAsianMontage()) {
            int centerIndex = tableModel.getAskLength();
            int rowHeight = table.getRowHeight() + table.getRowMargin();
            // Subtract a fixed margin from the view height so that row stays centered when manually
            // scrolling
            int viewHeight = scrollpane.getHeight() - 27;
            JScrollBar vScroll = scrollpane.getVerticalScrollBar();

            if (vScroll != null) {
                int scrollTo = ((centerIndex * rowHeight) - (viewHeight / 2));

                if (table.getHeight() > viewHeight) { // attempting to avoid case where the table height == 0 or view is to small

                    // Storing the target before setValue means the adjustment event fired by
                    // setValue carries the same value, so MMVerticalScrollListener does not take
                    // it for a manual scroll.
                    previousScrollLoc = scrollTo;
                    vScroll.setValue(scrollTo);
                }

                // Recorded even when the table was too short to scroll, so later calls treat this
                // centre as current.
                centeredOnIndex = centerIndex;

                // The drift band is 30 percent of the visible rows on each side. With 200 pixels
                // at 16 per row, that is 12 rows, and 12*3/10 = 3, so the bounds become centre
                // minus 3 to centre plus 3.
                int tableRowHeightBounds = ((viewHeight / rowHeight) * 3) / 10;
                maxCenterBounds = centerIndex + tableRowHeightBounds;
                minCenterBounds = centerIndex - tableRowHeightBounds;

                if (resumeAutoCenter) {
                    autoCenter = true;
                }
            }
        } else {
            JScrollBar b = scrollpane.getVerticalScrollBar();

            if (b != null) {
                b.setValue(0);
            }
        }
    }

    /**
     * Returns the row index now at the middle of the viewport. With a scroll value of 380,
     * 16-pixel rows and a 227-pixel pane, that is 380/16 + (200/2)/16 = 23 + 6 = 29.
     */
    private int getValidatedCenter() {
        if (scrollpane == null) {
            return -1;
        }

        int rowHeight = table.getRowHeight() + table.getRowMargin();
        int middleIndex = ((scrollpane.getHeight() - 27) / 2) / rowHeight;
        return scrollpane.getVerticalScrollBar().getValue() / rowHeight + middleIndex;
    }

    /**
     * The menu order is Insert, Remove, Formatting, a separator, then Toolbar; REMOVE_MENU_INDEX
     * depends on Remove being second. This also shows the price column (ID 2500) only when the
     * model is in Asian-montage mode.
     */
    private void setupPopupMenu() {
        columnMenuHandler = new MMFieldMenuItemHandler();
        fieldPopupMenu = new NPopupMenu();
        fieldPopupMenu.setFont(menuFont);
        JMenuItem insertFieldMI = new JMenuItem(SELECT_COLUMNS);
        insertFieldMI.addActionListener(columnMenuHandler);
        fieldPopupMenu.add(insertFieldMI);
        JMenuItem removeFieldMI = new JMenuItem(REMOVE_COLUMN);
        removeFieldMI.addActionListener(columnMenuHandler);
        fieldPopupMenu.add(removeFieldMI);
        FieldFormatMenu formattingMenu = new FieldFormatMenu(this,true);
        fieldPopupMenu.add(formattingMenu);
        fieldPopupMenu.add(new JSeparator());
        JMenuItem toolBarMenuItem = new JMenuItem(MMViewModel.TOOLBAR_STRING);
        toolBarMenuItem.addActionListener(new ToolBarMenuItemActionListener());

        // Only the full view gets the Alt+T accelerator and the menu font on the toolbar item.
        if (this.isFullView) {
            toolBarMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK));
            toolBarMenuItem.setFont(menuFont);
        }

        fieldPopupMenu.add(toolBarMenuItem);
        setColumnVisible(2500, tableModel != null && tableModel.isAsianMontage());
        table.getTableHeader().addMouseListener(headerMouseListener1);

        if (table2 != null) {
            table2.getTableHeader().addMouseListener(headerMouseListener2);
        }
    }


    /**
     * Adds or removes one column ID in the model; both tables pick up the change, since they share
     * the model.
     */
    public void setColumnVisible(int columnID, boolean visible) {
        if (visible) {
            tableModel.addColumn(columnID);
        } else {
            tableModel.removeColumn(columnID);
        }
    }

    /**
     * A null symbol is ignored, and the previous symbol stays loaded. Otherwise the old symbol is
     * cleaned up without stopping threads. The subscription is then made for the subscribed form
     * of the symbol, with the calendar spread and tick-increment fields, and with a new listener
     * instance, so that callbacks for the old symbol can identify themselves as stale.
     */
    public void setSymbol(String inSymbol) {
        symlog.debug("setting symbol to: " + inSymbol);
        layerUI.setVisible(false);

        if (inSymbol != null) {
            cleanup(false);
            // copy so the shared calendar spread list is not modified
            List<FieldID> additionalFields = new ArrayList<>(MMView.getCalendarSpreadFieldIDList());
            additionalFields.add(tickIncrementField);
            SymbologyInfo symInfo = new SymbologyInfo(inSymbol);
            String subscribeSymbol = symInfo.getSubscribedString();
            StringOut.println("setSymbol(" + inSymbol + "), subscribeSymbol: " + subscribeSymbol);
            currentSymInfoListener = new MMViewSymbolChangedListener();
            currentSymbologyInfo = new SymbologyInfo(subscribeSymbol);
            // From here on, symbol holds the subscribed string; the hidden-account subscription
            // below still uses the text as it was given.
            symbol = subscribeSymbol;
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(currentSymbologyInfo, additionalFields,
                                                                             currentSymInfoListener);
            subscribeHazeAccounts(inSymbol);
        }
    }

    /**
     * Runs once symbol data is complete. It resets all centring state so that the next
     * setViewToCenterLater recentres from scratch.
     */
    private void finishSetSymbol(String inSymbol) {
        ioiManager.finishSetSymbol(inSymbol);
        autoCenter = true;
        centeredOnIndex = -1;
        minCenterBounds = -1;
        maxCenterBounds = -1;
        previousScrollLoc = -1;
    }

    /**
     * Drops events while the frame is hidden or while hidden-account display is off. For message
     * ID 65, it subscribes to hidden accounts for the current symbol if not already subscribed.
     * For ID 7, it unsubscribes and clears both the hidden-account strip and the IOI panel.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        log.debug("received incoming OEMessage event");

        if (!this.parentFrame.isVisible()) {
            return;
        }

        if (!getViewOptions().getSpinnerOptions().isShowHiddden()) {
            return;
        }

        OEMessage message = event.getMessage();

        if (message == null) {
            return;
        }

        if (symbol == null) {
            return;
        }
        int type = message.getID();

        if (type == 65) {
            if (!HazyAccountSubscriptionManager.isSubscribed(symbol, hazyAccountMessageHandler)) {
                subscribeHazeAccounts(symbol);
            }
        } else if (type == 7) {
            if (HazyAccountSubscriptionManager.isSubscribed(symbol, hazyAccountMessageHandler)) {
                HazyAccountSubscriptionManager.unsubscribeSymbol(symbol, hazyAccountMessageHandler);
            }

            resetHiddenView();
            ioiManager.resetIOIView();
        }
    }

    /**
     * Empties the hidden-account strip and hides it.
     */
    private void resetHiddenView() {
        hiddenAcctPanel.reset();
        hiddenAcctPanel.setVisible(false);
    }

    /**
     * Logs in synchronously before subscribing, so the caller waits for the login attempt. Any
     * exception is caught and ignored, which leaves the strip unsubscribed without telling the
     * caller. Nothing happens while hidden-account display is off.
     */
    private void subscribeHazeAccounts(String inSymbol) {
        try {
            if (!getViewOptions().getSpinnerOptions().isShowHiddden()) {
                return;
            }

            boolean loggedOn = OEAuthenticator.synchronousLogin(this);

            if (loggedOn) {
                hiddenAcctPanel.reset();
                HazyAccountSubscriptionManager.subscribeSymbol(inSymbol, hazyAccountMessageHandler);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Use this when the symbol that you're unsubscribing is no longer in
     * the view.  ie. when changing symbols / cleaning up.
     *
     * @param theSymbol
     */
    private void unSubscribeHazyAccounts(String theSymbol) {
        // Unsubscribes only while the order-entry server is connected, and only when
        // hidden-account display is on; exceptions are swallowed as in subscribeHazeAccounts.
        try {
            if (theSymbol == null) {
                return;
            }

            if (!this.getViewOptions().getSpinnerOptions().isShowHiddden()) {
                return;
            }

            boolean isConnected = OEServerConnection.isConnected();

            if (isConnected) {
                HazyAccountSubscriptionManager.unsubscribeSymbol(theSymbol, hazyAccountMessageHandler);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Full teardown, for when the view is being disposed.
     */
    public void cleanup() {
        cleanup(true);
    }

    /**
     * @param cleanupThreads if true not a set symbol. Threads can be removed otherwise don't
     *                       remove them because we are just changing symbols
     */
    public void cleanup(boolean cleanupThreads) {
        // With true, the spinner views are detached and cleaned, and every listener, the scroll
        // and resize hooks, the tool tip and the layer's cycle listener are released. With false,
        // only per-symbol state is cleared. Both modes clear the model's symbol state, the IOI
        // view and every spinner selection.
        if (cleanupThreads) {
            for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
                view.removeSelectOrderListener(this);
                view.cleanup(cleanupThreads);
            }
        }

        tableModel.cleanup(cleanupThreads);

        if (cleanupThreads) {
            tableModel.removeTableModelListener(tableModelListener);
        }

        if (symbol != null) {
            // The portfolio listener is removed here only once symbol data has arrived. If
            // setSymbol follows before then, the new listener instance makes the old one detach
            // itself on its next event.
            if (symbolData != null && currentSymInfoListener != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData,
                                                                                    currentSymInfoListener);
                symbolData = null;
            }

            unSubscribeHazyAccounts(symbol);
            resetHiddenView();
            clear();
            symbol = null;
        }

        ioiManager.cleanup(cleanupThreads);

        if (cleanupThreads) {
            removeOEMessageListener();
            EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
            EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
            scrollpane.getVerticalScrollBar().removeAdjustmentListener(mmVerticalScrollListener);
            this.removeComponentListener(resizeListener);
            disposeNavToolTip();
            layerUI.removeCycleListener();
        }


        // Clears each spinner view's selected order, in both modes.
        for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
            view.newSelectedOrder(null);
        }
    }

    private void clear() {
        tableModel.clear();
    }

    /**
     * An OEMMParentFrame takes the message as its order-entry defaults; any other frame hands it
     * to the parent view.
     */
    private void postMessageToParentFrame(OEMessage message) {
        if (parentFrame instanceof OEMMParentFrame) {
            ((OEMMParentFrame) parentFrame).setOEDefaults(message);
        } else {
            parentView.processOEMessage(this, message);
        }
    }

    /**
     * Only an OEMMParentFrame receives order-cycled events, and only when change-order is
     * supported.
     */
    private void postOrderCycledToParentFrame(MMOrderCycledEvent event) {
        if (OEView.isChangeOrderFeatureSupported()) {
            if (parentFrame instanceof OEMMParentFrame) {
                ((OEMMParentFrame) parentFrame).orderCycledEvent(event);
            }
        }
    }

    /**
     * A link value of 0 means unlinked.
     */
    private boolean isLinked() {
        return parentView.getLinked() != 0;
    }

    public MMViewOptions getViewOptions() {
        return tableModel.getViewOptions();
    }

    /**
     * Returns the montage font. It is null only during construction, between the reset and the
     * final setFont.
     */
    @Override
    public Font getFont() {
        return (currentFont);
    }

    /**
     * Does nothing if the font is unchanged. Otherwise it updates the spinner keys in each of the
     * three views and re-lays out the parent, because spinner heights may change.
     */
    public void setSpinnerFont(Font inFont) {
        if (!inFont.equals(currentSpinnerFont)) {
            for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
                view.setSpinnerFont(inFont);
            }

            currentSpinnerFont = inFont;
            Container parent = getParent();

            if (parent != null) {
                parent.invalidate();
                parent.validate();
            }
        }
    }

    /**
     * Does nothing if the font is unchanged. Otherwise it updates both tables and their headers,
     * the hidden-account strip, the IOI panel and each spinner view's order summary. It also sets
     * the row height to the font height, so the row pitch used for centring follows the font.
     */
    @Override
    public void setFont(Font inFont) {
        if (!inFont.equals(currentFont)) {
            currentFont = inFont;
            tableFont = inFont;

            for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
                view.setOrderSummaryFont(inFont);
            }

            table.setFont(inFont);
            table.getTableHeader().setFont(inFont);

            if (table2 != null) {
                table2.setFont(inFont);
                table2.getTableHeader().setFont(inFont);
            }

            hiddenAcctPanel.setFont(inFont);
            ioiManager.setFont(inFont);
            FontMetrics fontMetrics = table.getFontMetrics(inFont);
            int fontHeight = fontMetrics.getHeight();
            table.setRowHeight(fontHeight);

            if (table2 != null) {
                table2.setRowHeight(fontHeight);
            }

            Container parent = getParent();

            if (parent != null) {
                parent.invalidate();
                parent.validate();
            }
        }
    }

    /**
     * Also registers the listener on the first table, so clicks on its cells reach listeners added
     * to this component.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        table.addMouseListener(l);
    }

    /**
     * Applies a complete set of view options in a fixed order: login and message listener, the
     * price column, saving widths, switching between single and dual tables, column order, pushing
     * options to the model, backgrounds, fonts, rebuilding columns, restoring widths, the layer,
     * spinners, hidden-account subscription, and finally the title.
     */
    public void setViewOptions(MMViewOptions viewOptions) {
        /**
         * Log in when showing orders or hidden orders needs it
         **/
        boolean loginDone = disableMontageOELogin;

        // When orders are shown, a login is scheduled on the event thread, unless authentication
        // is turned off for these options. Login counts as done either way, so the hidden-account
        // branch does not schedule a second one.
        if (!loginDone && viewOptions.getSpinnerOptions().isShowOrders()) {
            if (viewOptions.getAuthenticateWhenSettingViewOptions()) {

                final Container container = this;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OEAuthenticator.synchronousLogin(container);
                    }
                });
            }

            loginDone = true;
        }

        // Hidden-account display needs the order-entry message listener; turning it off removes
        // the listener and clears the hidden-account and IOI views.
        if (viewOptions.getSpinnerOptions().isShowHiddden()) {
            if (!loginDone && viewOptions.getAuthenticateWhenSettingViewOptions()) {
                final Container container = this;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OEAuthenticator.synchronousLogin(container);
                    }
                });
            }

            addOEMessageListener();
        } else {
            removeOEMessageListener();
            resetHiddenView();
            ioiManager.resetIOIView();
        }

        setColumnVisible(2500, viewOptions.isAsianMontageMM());

        // Saves the current widths before the table switch and before the columns are rebuilt, so
        // applyColumnWidths can restore them further down.
        tableModel.saveColumnWidths();

        if (viewOptions.isDualScrollBars() && table2 == null) {
            setToDualView();
        } else if (!viewOptions.isDualScrollBars() && table2 != null) {
            setToSingleView();
        }

        // When Asian-montage mode is switched on or off, ask-left and mirror order are forced to
        // follow it and the column order is reset. Otherwise the model only refreshes its column
        // IDs.
        if (tableModel.isAsianMontage() != viewOptions.isAsianMontageMM()) {
            viewOptions.setAskLeft(viewOptions.isAsianMontageMM());
            viewOptions.setMirrorOrder(viewOptions.isAsianMontageMM());
            tableModel.resetColumnOrder(viewOptions.isAsianMontageMM());
        } else {
            tableModel.updateColumnIDs();
        }

        tableModel.setViewOptions(viewOptions);
        // The first viewport takes the bid tier background and the second the ask tier background,
        // whatever the ask-left setting.
        JViewport viewPort = scrollpane.getViewport();
        viewPort.setBackground(viewOptions.getThemeColors().getBidTierBackgroundColor());

        if (scrollpane2 != null) {
            JViewport viewPort2 = scrollpane2.getViewport();
            viewPort2.setBackground(viewOptions.getThemeColors().getAskTierBackgroundColor());
        }

        // The spinner font is the montage font resized to the spinner key size.
        Font newFont = viewOptions.getViewFontMontage();
        int spinnerFontSize = viewOptions.getSpinnerKeyFontSize();
        Font spinnerFont = newFont.deriveFont((float) spinnerFontSize);

        setFont(newFont);
        setSpinnerFont(spinnerFont);
        // Rebuilding the columns discards their widths, which is why applyColumnWidths has to come
        // after it.
        table.createDefaultColumnsFromModel(); // does a revalidate

        if (table2 != null) {
            table2.createDefaultColumnsFromModel(); // does a revalidate
        }

        tableModel.applyColumnWidths();
        layerUI.setAsianMontageMM(viewOptions.isAsianMontageMM());
        layerUI.setShowSweepMM(viewOptions.isShowSweepMM());
        layerUI.setMontageDisplayFactor(viewOptions.getMontageDisplayFactor());

        // When split spinners are switched on or off, the spinner layout is toggled. If they are
        // already split, only the ask-first order is re-applied.
        if (viewOptions.getSpinnerOptions().isShowBuySellSpinners() != isDualSpinnerViewMode) {
            isDualSpinnerViewMode = viewOptions.getSpinnerOptions().isShowBuySellSpinners();
            mmSpinnerKeysParent.toggleView(viewOptions.getSpinnerOptions().isShowBuySellSpinners(), tableModel.
                isAskBeforeBid());
        } else if(isDualSpinnerViewMode){
            mmSpinnerKeysParent.setAskFirst(tableModel.isAskBeforeBid(), true);
        }

        // Tries a hidden-account subscription for the current symbol if there is none yet;
        // subscribeHazeAccounts returns early when hidden-account display is off.
        if (!HazyAccountSubscriptionManager.isSubscribed(symbol, hazyAccountMessageHandler)) {
            subscribeHazeAccounts(symbol);
        }

        // While auto-centering, clears the recorded centre so the next setViewToCenterLater
        // recentres under the new layout.
        if (autoCenter) {
            centeredOnIndex = -1;
        }

        updateTitle();
    }

    public void updateTitle() {
        if (parentView != null) {
            parentView.updateTitle();
        }
    }


    public void updateTablesToCurrentView() {
        tableModel.updateToPreviewMode();
    }

    /**
     * Loads the model first, so the view options it carries are the ones applied to the IOI panel
     * and the font. If any spinner view reports that the layout put it into BPS mode, a single
     * beep and warning dialog follow, with one close option.
     */
    public void loadLayout(String name, SettingsData layout) {
        tableModel.loadLayout(name, layout);
        MMViewOptions viewOptions = tableModel.getViewOptions();
        Font newFont = viewOptions.getViewFontMontage();
        ioiManager.loadLayout(viewOptions);
        setFont(newFont);
        boolean needToShowBPSModeWarning = false;

        for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
            if (view.loadLayout(name, layout)) {
                needToShowBPSModeWarning = true;
            }
        }

        if (needToShowBPSModeWarning) {
            Toolkit.getDefaultToolkit().beep();
            Object[] options = { stringBundle.getString("STCE_BPS_Close") };
            JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(this),
                                         stringBundle.getString("STCE_BPSModeText"),
                                         stringBundle.getString("STCE_BPSModeTitle"),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE,
                                         null,
                                         options,
                                         options[0]);
        }
    }

    /**
     * Saves the model and then each of the three spinner views under the same layout name.
     */
    public void saveLayout(String name, SettingsData layout) {
        tableModel.saveLayout(name, layout);

        for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
            view.saveLayout(name, layout);
        }
    }

    /**
     * The listener is created and registered only once; repeated calls while it exists do nothing.
     */
    private void addOEMessageListener() {
        if (messageListener == null) {
            messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        }
    }

    /**
     * Clears messageListener so that the next addOEMessageListener registers a fresh listener.
     */
    private void removeOEMessageListener() {
        if (messageListener != null) {
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = null;
        }
    }

    @Override
    public void selectOrder(SelectMMOrderEvent e) {
        tableModel.selectOrder(e);
    }

    public void enableChangeActions() {
        parentView.enableChangeActions();
    }

    public MontageEntry getSelectedOrder(int type) {
        return tableModel.getSelectedOrder(type);
    }

    public boolean getCanCancel(int type) {
        return tableModel.getCanCancel(type);
    }

    /**
     * Keeps the spinner view's preferred height but allows the width to shrink to 50 pixels.
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension spinnerDim = mmSpinnerKeyViews[0].getPreferredSize();
        spinnerDim.width = 50;
        return spinnerDim;
    }

    /**
     * The preferred size is taken from the first spinner view.
     */
    @Override
    public Dimension getPreferredSize() {
        return mmSpinnerKeyViews[0].getPreferredSize();
    }

    /**
     * Walks up the parent chain from the given object and returns the first OCView, or null if
     * there is none or the object is not a Component.
     */
    public OCView getOCView(Object comp) {
        OCView ocv = null;
        if (comp instanceof Component) {
            Component c = (Component) comp;
            for (; c != null; c = c.getParent()) {
                if (c instanceof OCView) {
                    ocv = (OCView) c;
                    break;
                }
            }
        }
        return ocv;
    }

    public MMSpinnerKeysView getMmSpinnerKeys() {
        return mmSpinnerKeyViews[0];
    }

    /**
     * Valid values are 0, 1 and 2, matching the three spinner views.
     */
    public MMSpinnerKeysView getMmSpinnerKeys(int spinnerViewType) {
        return mmSpinnerKeyViews[spinnerViewType];
    }

    public boolean isDualSpinnerViewMode() {
        return isDualSpinnerViewMode;
    }

    public boolean isDualScrollBarView() {
        return (table2 != null);
    }

    public MMViewContainer getParentView() {
        return (MMViewContainer) parentView;
    }

    public MMViewModel getTableModel() {
        return tableModel;
    }

    /**
     * When the frame is visible and hidden-account display is on, replays the hidden-account
     * events recorded for the current symbol into the strip.
     */
    public void visibleNotify() {
        if (!this.parentFrame.isVisible()) {
            return;
        }

        if (getViewOptions().getSpinnerOptions().isShowHiddden()) {
            HazyAccountSubscriptionManager.playbackRecordedEvents(symbol, hazyAccountMessageHandler);
        }
    }

    /**
     * Only acts when a symbol is loaded.
     */
    public void reSubscribeHiddenOrders(boolean bShowHidden) {
        if (symbol != null) {
            if (bShowHidden) {
                subscribeHazeAccounts(symbol);
            } else {
                unSubscribeHazyAccounts(symbol);
            }
        }
    }

    public void resetSpinnerDivider() {
        parentView.resetSpinnerDivider();
    }

    /**
     * Runs on the event thread, scheduled there by OEPrefsListener. It re-applies backgrounds and
     * order-action button colours in all three spinner views.
     */
    private void handleOEPrefsChanged() {
        StringOut.println("Preferences changed");

        /**
         * Have the spinner keys update colors for any change order buttons that the user may have change to the prefs view
         **/
        mmSpinnerKeyViews[0].setBackground();
        mmSpinnerKeyViews[1].setBackground();
        mmSpinnerKeyViews[2].setBackground();

        /**
         * Change the background of the buttons per the user's preferences
         */
        for (MMSpinnerKeysView view : mmSpinnerKeyViews) {
            view.updateOrderActionButtonColors();
        }
    }

    /**
     * Only spread or multi-leg symbols need a re-sort; the sort is deferred through InvokeLater.
     */
    private void spreadUpdated() {
        SymbolData symbolData = this.getSymbolData();

        if ((symbolData != null) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
            new InvokeLater() {
                @Override
                public void run() {
                    spreadUpdatedNow();
                }
            }.invoke();
        }
    }

    /**
     * The symbol data goes to the model and spinners, and centring is reset, only when the event
     * has no error. The parent view is told even when there is an error, as long as symbol data
     * exists.
     */
    private void symbolCompleteNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        SymbolData symbolData = this.getSymbolData();

        if (symbolData != null) {
            if (symbolData != null && event.getError() == 0) {
                this.getTableModel().setSymbolData(symbolData);
                mmSpinnerKeysParent.setIncrementValue(symbolData);
                finishSetSymbol(symbol);
            }

            if (parentView != null) {
                parentView.symbolCompleteNow(symbolData);
            }
        }
    }

    /**
     * Checks again when it runs, because the symbol or the model's sub-collection may have changed
     * since it was scheduled.
     */
    private void spreadUpdatedNow() {
        SymbolData symbolData = this.getSymbolData();

        if (symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData) &&
                this.getTableModel().getSubCollection() != null) {
            this.getTableModel().getSubCollection().sortCollection();
        }
    }


    public void printAskSide() {
        this.getTableModel().printAskSide();
    }

    public void printBidSide() {
        this.getTableModel().printBidSide();
    }

    /**
     * Refreshes the model's column IDs so the dialog opens with the current columns. The settings
     * dialog is shown modally. Ask-left and mirror order are stored whenever OK is pressed, even
     * if no field list comes back.
     */
    private void doSelectFields() {
        tableModel.updateColumnIDs();
        SelectFieldsView fieldView = new SelectFieldsView(
            ((Container) parentView), tableModel.getColumnIDs(), MMViewModel.getAllMMFieldIDs(),
            parentFrame.getLayoutID());
        fieldView.setAskLeft(getViewOptions().isAskLeft());
        fieldView.setMirrorOrder(getViewOptions().isMirrorOrder());
        SelectFieldsDialogGlassPanel dialog = new SelectFieldsDialogGlassPanel(parentFrame.getFrame(), SELECT_FIELDS,
                                                                               fieldView);
        SettingsDialog aDialog = new SettingsDialog(parentFrame.getJFrame(), parentFrame.getContentPane(), dialog, true,
                                                    false);
        aDialog.setVisible(true);

        if (dialog.isOKButtonPressed()) {
            List<ILFieldID> newFids = fieldView.getSelectedValues();
            boolean askLeft = fieldView.isAskLeft();
            boolean mirrorOrder = fieldView.isMirrorOrder();
            /**
             * Update askLeft and mirror Order
             */
            getViewOptions().setAskLeft(askLeft);
            getViewOptions().setMirrorOrder(mirrorOrder);

            if (newFids != null) {
                applyNewFIDs(newFids, askLeft, mirrorOrder);
            }
        }

        dialog.dispose();
    }


    /**
     * Rebuilds every column from the chosen pairs, placing each column ID at the given index. For
     * example, with fields A and B, bids first and mirror order on: A gives [bidA, askA], then B
     * gives [bidA, bidB, askB, askA], so the ask side runs in reverse. With mirror order off, the
     * result is [bidA, bidB, askA, askB].
     */
    private void applyNewFIDs(List<ILFieldID> selectedColumns, boolean askLeft, boolean mirrorOrder) {
        int colCount = selectedColumns.size();
        tableModel.deleteAllColumns();

        for (int i = 0; i < colCount; i++) {
            MMFieldID mmCol = (MMFieldID) selectedColumns.get(i);

            if (askLeft) {
                tableModel.addColumnAt(mmCol.getAskID(), i);

                if (mirrorOrder) {
                    tableModel.addColumnAt(mmCol.getBidID(), tableModel.getColumnCount() - i);
                } else {
                    tableModel.addColumnAt(mmCol.getBidID(), tableModel.getColumnCount());
                }
            } else {
                tableModel.addColumnAt(mmCol.getBidID(), i);

                if (mirrorOrder) {
                    tableModel.addColumnAt(mmCol.getAskID(), tableModel.getColumnCount() - i);
                } else {
                    tableModel.addColumnAt(mmCol.getAskID(), tableModel.getColumnCount());
                }
            }
        }

        // In Asian mode, the price column goes at index colCount, between the bid group and the
        // ask group.
        if (tableModel.isAsianMontage()) {
            tableModel.addColumnAt(2500, colCount);
        }

        tableModel.adjustBidAskArrow();
        updateTableViewColumnsState();
    }

    /**
     * Returns the column last chosen through a header popup.
     */
    @Override
    public int getFormattingColumn() {
        return this.currentlySelectedColumn;
    }

    /**
     * Out-of-range columns are ignored. The hints are stored under the column's ID, and every cell
     * in that column is refreshed so the new formatting shows at once.
     */
    @Override
    public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
        if (column >= 0 && column < this.tableModel.getColumnCount()) {
            int columnID = this.tableModel.getColumnID(column);
            this.setFormattingHintsForColumnID(columnID, formattingHints);

            for (int row = 0; row < this.tableModel.getRowCount(); row++) {
                this.tableModel.fireTableCellUpdated(row, column);
            }
        }
    }

    /**
     * A missing entry gets a centred default. It is cached only for a valid column, so an
     * out-of-range column gets a fresh, uncached default each time.
     */
    @Override
    public FieldFormattingHints getFormattingHints(int column) {
        FieldFormattingHints hints = null;
        int columnID = -1;

        if (column >= 0 && column < this.tableModel.getColumnCount()) {
            columnID = this.tableModel.getColumnID(column);
            hints = this.formatHints.get(columnID);
        }

        if (hints == null) {
            //set default
            AlignmentHint hint = AlignmentHint.CENTER;
            hints = new FieldFormattingHints();
            hints.setAligmentHint(hint);

            //set in our map
            if (columnID != -1) {
                this.setFormattingHintsForColumnID(columnID, hints);
            }
        }

        return hints;
    }

    /**
     * Could be field formatting hints saved in layout that doesn't belong to any column in the table model
     *
     * @param columnID
     * @return
     */
    public FieldFormattingHints getFormattingHintsForColumnID(int columnID) {
        // Unlike getFormattingHints, this always caches the centred default, even for IDs that no
        // current column uses, such as IDs from a saved layout.
        FieldFormattingHints hints = this.formatHints.get(columnID);

        if (hints == null) {
            //set default
            AlignmentHint hint = AlignmentHint.CENTER;
            hints = new FieldFormattingHints();
            hints.setAligmentHint(hint);

            //set in our map
            this.formatHints.put(columnID, hints);
        }

        return hints;
    }

    /**
     * Force set a columns formatting hints whether or not the column ID exists in the current table model
     *
     * @param formattingHints
     * @param columnID
     */
    public void setFormattingHintsForColumnID(int columnID, FieldFormattingHints formattingHints) {
        // -1 is never stored; the getters use it to mean "no column".
        if (columnID != -1) {
            this.formatHints.put(columnID, formattingHints);
        }
    }

    /**
     * Dispatches on the menu item's text. Removing a column removes both the bid and the ask
     * column of the pair the chosen column belongs to. The Asian price column (ID 2500) is never
     * removed.
     */
    private class MMFieldMenuItemHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if (cmd.equals(SELECT_COLUMNS)) {
                MMView.this.doSelectFields();
            } else if (cmd.equals(REMOVE_COLUMN)) {
                int c = currentlySelectedColumn;
                int columnID = tableModel.getColumnID(currentlySelectedColumn);

                if (columnID != 2500) {
                    Optional<MMFieldID> optional = tableModel.getColumnIDs().stream().filter(mf ->
                        (columnID == mf.getAskID() || columnID == mf.getBidID())).findFirst();

                    if (optional.isPresent()) {
                        tableModel.removeColumn(optional.get().getAskID());
                        tableModel.removeColumn(optional.get().getBidID());
                    }
                }
            }
        }
    }

    /**
     * Shows the column popup from either table header.
     */
    private class MMViewMouseAdapter extends MouseAdapter {
        boolean isTable2 = false;

        public MMViewMouseAdapter(boolean isTable2) {
            super();
            this.isTable2 = isTable2;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * The popup trigger is checked on both press and release, because Swing reports
         * isPopupTrigger on press on some platforms and on release on others.
         */
        @Override
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        /**
         * In the second table, the column under the pointer is shifted by the first table's column
         * count. For example, with three columns on the left, column 1 on the right becomes model
         * column 4. Remove is disabled for the price column (ID 2500).
         */
        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                Point p = me.getPoint();

                if (isTable2) {
                    int column = table2.getColumnModel().getColumnIndexAtX(p.x);
                    column += table.getColumnCount();
                    currentlySelectedColumn = column;
                } else {
                    int column = table.getColumnModel().getColumnIndexAtX(p.x);
                    currentlySelectedColumn = column;
                }

                int columnID = tableModel.getColumnID(currentlySelectedColumn);
                ((JMenuItem) fieldPopupMenu.getComponent(REMOVE_MENU_INDEX)).setEnabled(
                        columnID != 2500);
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }


    /**
     * Handles cell presses in both tables; presses that click trading claims are skipped, and the
     * rest go to handleMouseEvent.
     */
    private class MMListSelectionListener extends MouseAdapter {
        // uses table2, so it stays an inner class
        protected MMView parentView;

        public MMListSelectionListener(MMView parentView) {
            super();
            this.parentView = parentView;
        }

        /**
         * Click trading applies only to cells without an order, only when enabled in the
         * order-entry defaults, and only when Alt is not held. The column is first mapped to its
         * click-trading preference name. If that name is enabled for the symbol, this listener
         * does nothing more with the press.
         */
        @Override
        public void mousePressed(MouseEvent me) {
            boolean isClickTradingTrigger = false;
            JTable clickedTable = table;
            Object eventSource = me.getSource();

            if (eventSource instanceof MMTable) {
                clickedTable = (JTable) eventSource;
            }

            int selectedColumn = clickedTable.columnAtPoint(me.getPoint());
            int selectedRow = clickedTable.rowAtPoint(me.getPoint());

            if (selectedColumn == -1 || selectedRow == -1) {
                return;
            }

            boolean entryIsOrder = false;
            MMViewEntry entry = null;

            // For the right-hand table, the column is offset by the first table's column count to
            // reach the model index.
            if (clickedTable == table2) {
                entry = tableModel.getViewEntryAt(selectedRow, selectedColumn + table.getColumnCount());
            } else {
                entry = tableModel.getViewEntryAt(selectedRow, selectedColumn);
            }

            if (entry == null) { //weird
                return;
            }

            entryIsOrder = entry.isIncludesOrder();

            if (!entryIsOrder) {
                String columnName = clickedTable.getColumnName(selectedColumn);
                int columnID = tableModel.getColumnID(selectedColumn);
                OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
                boolean clickTradingEnabledForColumn = false;

                if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {
                    // A column maps to a preference name only when both its header text and its ID
                    // match. Size columns map to their own size names, and CP, CQ, IP and IQ
                    // columns to their own names. ID, time, totals, average price, order size and
                    // order count columns all fall under the generic other-bid or other-ask name.
                    if (columnName.equalsIgnoreCase(MMViewModel.BID_ID_HEADER_STRING) &&
                            (columnID == 1000)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_SIZE_HEADER_STRING) &&
                            (columnID == 1020)) {
                        columnName = ClickTradingPrefsView.BSIZE_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_TIME_HEADER_STRING) &&
                            (columnID == 1030)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_TOTALS_HEADER_STRING) &&
                            (columnID == 1040)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_AVG_PX_HEADER_STRING) &&
                            (columnID == 1160)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_ORDER_SIZE_HEADER_STRING) &&
                            (columnID == 1060)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_NUM_ORDERS_HEADER_STRING) &&
                            (columnID == 1070)) {
                        columnName = ClickTradingPrefsView.OTHER_BID_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_ID_HEADER_STRING) &&
                            (columnID == 3000)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_SIZE_HEADER_STRING) &&
                            (columnID == 3020)) {
                        columnName = ClickTradingPrefsView.ASIZE_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_TIME_HEADER_STRING) &&
                            (columnID == 3030)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_TOTALS_HEADER_STRING) &&
                            (columnID == 3040)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_AVG_PX_HEADER_STRING) &&
                            (columnID == 3160)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_ORDER_SIZE_HEADER_STRING) &&
                            (columnID == 3060)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_NUM_ORDERS_HEADER_STRING) &&
                            (columnID == 3070)) {
                        columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASIANMONT_PRICE_HEADER_STRING) &&
                            (columnID == 2500)) {
                        // The single Asian price column is on the bid or ask side by row, so the
                        // model decides the side from the row.
                        if (tableModel.isAskColumn(selectedRow, columnID)) {
                            columnName = ClickTradingPrefsView.OTHER_ASK_STR;
                        } else {
                            columnName = ClickTradingPrefsView.OTHER_BID_STR;
                        }
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_CP_HEADER_STRING) &&
                            (columnID == 1110)) {
                        columnName = ClickTradingPrefsView.BID_CP_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_CP_HEADER_STRING) &&
                            (columnID == 3110)) {
                        columnName = ClickTradingPrefsView.ASK_CP_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_CQ_HEADER_STRING) &&
                            (columnID == 1120)) {
                        columnName = ClickTradingPrefsView.BID_CQ_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_CQ_HEADER_STRING) &&
                            (columnID == 3120)) {
                        columnName = ClickTradingPrefsView.ASK_CQ_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_IP_HEADER_STRING) &&
                            (columnID == 1130)) {
                        columnName = ClickTradingPrefsView.BID_IP_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_IP_HEADER_STRING) &&
                            (columnID == 3130)) {
                        columnName = ClickTradingPrefsView.ASK_IP_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.BID_IQ_HEADER_STRING) &&
                            (columnID == 1140)) {
                        columnName = ClickTradingPrefsView.BID_IQ_STR;
                    } else if (columnName.equalsIgnoreCase(MMViewModel.ASK_IQ_HEADER_STRING) &&
                            (columnID == 3140)) {
                        columnName = ClickTradingPrefsView.ASK_IQ_STR;
                    }

                    clickTradingEnabledForColumn = ClickTradingLevelIIUtil.isColumnEnabledForClickTradingII(columnName,
                                                    symbolData);

                    if (clickTradingEnabledForColumn) {
                        isClickTradingTrigger = true;
                    }
                }
            }

            if (!isClickTradingTrigger) {
                this.handleMouseEvent(me);
            }
        }

        @Override
        public void mouseReleased(MouseEvent me) {
        }

        /**
         * Ignores popup-trigger presses, which belong to the menu listener. Otherwise it can
         * select an order, build and post order-entry defaults, post an entry-selected event, and
         * post an order-cycled event.
         */
        public void handleMouseEvent(MouseEvent me) {
            if (me.isPopupTrigger()) {
                return;
            }

            JTable clickedTable = table;
            Object eventSource = me.getSource();

            if (eventSource instanceof MMTable) {
                clickedTable = (JTable) eventSource;
            }

            int clickCount = me.getClickCount();
            MMViewOptions viewOptions = getViewOptions();
            boolean singleClickPriceUpdateMM = viewOptions.isSingleClickPriceUpdateMM();


            MMViewEntry entry = null;
            int selectedColumn = clickedTable.columnAtPoint(me.getPoint());
            int selectedRow = clickedTable.rowAtPoint(me.getPoint());

            if (selectedColumn == -1 || selectedRow == -1) {
                return;
            }

            if (clickedTable == table2) {
                entry = tableModel.getViewEntryAt(selectedRow, selectedColumn + table.getColumnCount());
            } else {
                entry = tableModel.getViewEntryAt(selectedRow, selectedColumn);
            }

            if (entry == null) { //weird
                return;
            }

            boolean isOrder = entry.isIncludesOrder();
            // In single-click mode, one click selects; otherwise a double click is needed. A
            // double click in single-click mode still selects, but it does not update the price
            // below.
            boolean doSelectOrder = (singleClickPriceUpdateMM && (clickCount == 1)) || (clickCount > 1);
            boolean doChangeOrderCycle = isOrder && OEView.isChangeOrderFeatureSupported() && doSelectOrder;
            OEMontageEntry order = null;

            // An order can be selected only from a cell that holds exactly one order.
            if (entry.getOrderCount() == 1) {
                order = entry.getOrderEntry();
            }

            // In split-spinner mode, sell orders become the ask selection and buys the bid
            // selection; otherwise there is one shared selection.
            if (doSelectOrder && order != null && order.getMessage() != null) {
                if (isDualSpinnerViewMode) {
                    if (order.getIsSell()) {
                        tableModel.setSelectedAskOrder(order);
                    } else {
                        tableModel.setSelectedBidOrder(order);
                    }
                } else {
                    tableModel.setSelectedOrder(order);
                }
            }


            if ((!singleClickPriceUpdateMM && clickCount > 1) || (singleClickPriceUpdateMM && clickCount == 1)) {
                // The side is chosen in one of three ways. In a plain single table, any column
                // before the first ask column is bid; for example, with bids in columns 0 to 2 and
                // asks in 3 to 5, column 4 is ask. In Asian mode, rows from the ask-row count down
                // are bid. With two tables, the side comes from which table was clicked and
                // whether asks are on the left.
                boolean isBidSide = selectedColumn < findFirstAskColumn(); // default: bid if column < first ask col;
                // in Asian montage it's by row

                if (tableModel.isAsianMontage()) {
                    isBidSide = selectedRow >= tableModel.getAskLength(); // if beyond available ask data, then bid
                } else if (table2 != null) {
                    isBidSide = tableModel.getViewOptions().isAskLeft() ? (clickedTable == table2)
                        : (clickedTable == table); // use me.getSource
                }

                String mmString = EMPTY_STRING, priceString = EMPTY_STRING, sizeString = EMPTY_STRING,
                           totalString = EMPTY_STRING;
                boolean doSize = false;
                boolean doPrice = false;
                boolean doDest = false;
                boolean doTotalSize = false;
                int destIndex = -1;
                int priceIndex = -1;
                int sizeIndex = -1;
                int totalsIndex = -1;
                double price = Double.MIN_VALUE, size = Double.MIN_VALUE, totalSize = Double.MIN_VALUE;

                if (isBidSide) {
                    // Reads the destination, price and size cells for the chosen side. The total
                    // comes from the model's displayed total rather than from a cell.
                    destIndex = tableModel.getColumnIndexFromID(1000);
                    mmString = (String) clickedTable.getValueAt(selectedRow, destIndex);

                    if (tableModel.isAsianMontage()) {
                        priceIndex = tableModel.getColumnIndexFromID(2500);
                    } else {
                        priceIndex = tableModel.getColumnIndexFromID(1010);
                    }

                    priceString = (String) clickedTable.getValueAt(selectedRow, priceIndex);
                    sizeIndex = tableModel.getColumnIndexFromID(1020);
                    sizeString = (String) clickedTable.getValueAt(selectedRow, sizeIndex);
                    totalsIndex = tableModel.getColumnIndexFromID(1040);
                    totalString = tableModel.getDisplayedBidTotalSize(selectedRow);
                } else {
                    destIndex = tableModel.getColumnIndexFromID(3000);
                    mmString = (String) clickedTable.getValueAt(selectedRow, destIndex);

                    if (tableModel.isAsianMontage()) {
                        priceIndex = tableModel.getColumnIndexFromID(2500);
                    } else {
                        priceIndex = tableModel.getColumnIndexFromID(3010);
                    }

                    priceString = (String) clickedTable.getValueAt(selectedRow, priceIndex);
                    sizeIndex = tableModel.getColumnIndexFromID(3020);
                    sizeString = (String) clickedTable.getValueAt(selectedRow, sizeIndex);
                    totalsIndex = tableModel.getColumnIndexFromID(3040);
                    totalString = tableModel.getDisplayedAskTotalSize(selectedRow);
                }

                // In single-click mode, only the price is carried. Otherwise it depends on the
                // clicked column: the destination column carries destination, price and size; the
                // totals column carries the total as the size; the size and price columns carry
                // their own value.
                if (singleClickPriceUpdateMM) {
                    doPrice = true;
                } else {
                    doDest = selectedColumn == destIndex;
                    doTotalSize = selectedColumn == totalsIndex;
                    doSize = selectedColumn == sizeIndex || doDest || doTotalSize;
                    doPrice = selectedColumn == priceIndex || doDest;
                }

                // order over display
                if (order != null) {
                    // For a single-order cell, the order's share count replaces the displayed
                    // size. For order types 2 and 3, which the log message names as stop market
                    // and stop limit, the price is not carried.
                    OEMessage oeMessage = order.getMessage();
                    int shares = oeMessage.getNumShares();
                    sizeString = Integer.toString(shares); // to override display value

                    if (doPrice) {
                        int otype = oeMessage.getOrderType();

                        if ((otype == 2) || (otype == 3)) {
                            StringOut.println(
                                    "Montage order is stop mkt or stop limit - unable to cycle price");
                            doPrice = false;
                        }
                    }
                }

                // The price is parsed using the symbol's server and display price bases; if
                // parsing fails, the price is dropped rather than the click being aborted.
                try {
                    UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());

                    if (getSymbolData() != null) {
                        format.setPriceBases(getSymbolData().getServerPriceBase(), getSymbolData().getDisplayPriceBase());
                    }

                    Number priceNumber = format.parse(priceString);
                    price = priceNumber.doubleValue();
                } catch (ParseException e) {
                    doPrice = false;
                }

                // Bracketed sizes are unwrapped before parsing; for example, "[250]" becomes
                // "250".
                if (sizeString.length() > 0 && sizeString.charAt(0) == '[') {
                    sizeString = sizeString.substring(1, sizeString.length() - 1);
                }

                try {
                    size = Util.parseDouble(sizeString);
                } catch (NumberFormatException mfe) {
                    doSize = false;
                }

                if (totalString.length() > 0 && totalString.charAt(0) == '[') {
                    totalString = totalString.substring(1, totalString.length() - 1);
                }

                try {
                    totalSize = Util.parseDouble(totalString);
                } catch (NumberFormatException mfe) {
                    doTotalSize = false;
                }

                // sizes are not taken from symbol field entries
                if (entry.isSymbolFieldFlag()) {
                    // Symbol-field rows never carry sizes; only price and destination can pass.
                    doSize = false;
                    doTotalSize = false;
                }

                // Builds the defaults message from numbered order-entry fields: the symbol, the
                // security type (1 for futures, 2 for options, 3 otherwise), the exchange, and
                // then price, destination and size only if each survived the checks above.
                OEMessage defaults = OEMessageFactory.createOETradeMessage();

                OEUtil.appendAlternateIDs(symbolData, defaults);
                defaults.setType(61704);
                OEFieldString oeSymbolField = new OEFieldString(19, symbolData.getRentazoSymbol());
                defaults.addField(oeSymbolField);

                int securityType = 3;

                if (symbolData.isFuture()) {
                    securityType = 1;
                } else if (symbolData.isOption()) {
                    securityType = 2;
                }

                defaults.replaceField(new OEFieldLong(245, securityType));
                OEUtil.addInstrumentType(defaults, symbolData);
                OEUtil.addFuturesMaturityDay(defaults, symbolData);

                defaults.replaceField(new OEFieldLong(29, symbolData.getExchangeInt()));

                if (doPrice) {
                    defaults.addField(new OEFieldDouble(61, price));
                }

                if (doDest) {
                    defaults.addField(new OEFieldString(42, mmString));
                }

                // The size is cut to an int before any scaling. When sizes are shown divided by
                // 100 and the cell is not an order, the value is scaled back up; for example, a
                // displayed 12 becomes 1200 shares.
                int shareSize = (int) size;

                if (doSize || doTotalSize) {
                    if (doTotalSize) {
                        shareSize = (int) totalSize;
                    }

                    // displayed sizes are divided by 100, so scale back up when the cell is not an order
                    if (viewOptions != null && !isOrder && viewOptions.getShowSizeDivideBy100()) {
                        shareSize *= 100;
                    }

                    defaults.addField(new OEFieldLong(22, shareSize));
                }

                // Every defaults message also carries order type 1 and the parent view's link
                // value.
                OEFieldOrderType oeOrderTypeField = new OEFieldOrderType(1);
                defaults.addField(oeOrderTypeField);
                OEFieldLong oeLinkValueField = new OEFieldLong(65377, parentView.getParentView().getLinked());
                defaults.addField(oeLinkValueField);

                // Linked views get the defaults through the order-entry update event; the parent
                // frame always receives them.
                if (isLinked()) {
                    UpdateReceivedEvent defaultEvent = new UpdateReceivedEvent(this, defaults);
                    EventRegistry.postEvent(OEViewUpdateListener.ORDER_ENTRY_UPDATE, defaultEvent);
                }

                postMessageToParentFrame(defaults);

                // Price takes precedence over size as the event value. Double.MIN_VALUE marks that
                // neither was carried, and in that case no entry-selected event is posted.
                double value = Double.MIN_VALUE;

                if (doPrice) {
                    value = price;
                } else if (doSize) {
                    value = shareSize;
                }

                if (value != Double.MIN_VALUE) {
                    MMEntrySelectedEvent event = new MMEntrySelectedEvent(parentView, doPrice, value);
                    // The event name includes the parent frame's string form, so only listeners
                    // registered for this frame receive it.
                    EventRegistry.postEvent("MMEntrySelectedEvent" + parentFrame, event);
                }
            }

            // A click-driven cycle on a single-order cell is both posted under the frame-specific
            // name and sent straight to an OEMMParentFrame, flagged true.
            if (order != null && doChangeOrderCycle) {
                MMOrderCycledEvent event = new MMOrderCycledEvent(parentView, order.getMessage(), true);
                EventRegistry.postEvent("MMOrderCycledEvent" + parentFrame, event);
                postOrderCycledToParentFrame(event);
            }
        }

        /**
         * Returns the lowest index among the ask ID, price, size, totals and average-price
         * columns. With none present it returns Integer.MAX_VALUE, so every column counts as bid.
         */
        protected int findFirstAskColumn() {
            int firstAskIndex = Integer.MAX_VALUE;
            int askIndex = tableModel.getColumnIndexFromID(3000);

            if (askIndex != -1) {
                firstAskIndex = Math.min(askIndex, firstAskIndex);
            }

            askIndex = tableModel.getColumnIndexFromID(3010);

            if (askIndex != -1) {
                firstAskIndex = Math.min(askIndex, firstAskIndex);
            }

            askIndex = tableModel.getColumnIndexFromID(3020);

            if (askIndex != -1) {
                firstAskIndex = Math.min(askIndex, firstAskIndex);
            }

            askIndex = tableModel.getColumnIndexFromID(3040);

            if (askIndex != -1) {
                firstAskIndex = Math.min(askIndex, firstAskIndex);
            }

            askIndex = tableModel.getColumnIndexFromID(3160);

            if (askIndex != -1) {
                firstAskIndex = Math.min(askIndex, firstAskIndex);
            }

            return firstAskIndex;
        }
    }

    /**
     * Nav tool tip state
     */
    NavPoint navPoint = new NavPoint();
    /**
     * navPoint holds the last hovered cell, as x = column and y = row, plus its table.
     * navPointMoved records whether the last motion event changed it. Both tables share this
     * state.
     */
    boolean navPointMoved = false;
    NavPopup navPopup = null;
    /**
     * Shared by both tables; each initNavToolTip call makes a new timer and replaces the field, so
     * the listeners from both tables restart the most recent one.
     */
    Timer navTimer;

    private class NavPoint extends Point {
        JTable table;

        public JTable getTable() {
            return table;
        }

        public void setTable(JTable table) {
            this.table = table;
        }
    }

    /**
     * Wires hover tracking and Alt-click onto one table. The one-shot timer fires after the
     * configured delay in seconds. If no tool tip is created when it fires, for example because
     * the pointer has left the cell, it restarts and keeps polling.
     */
    private void initNavToolTip(MMTable table) {
        ActionListener timerTarget = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (MouseInfo.getPointerInfo() != null) {
                    if (!reStartNavToolTip(navPoint)) {
                        if (navTimer != null) {
                            navTimer.restart();
                        }
                    }
                }
            }
        };

        int delay = NavToolTipUtil.getInitalDelay();
        // The delay is re-read on every restart, so changes to the preference take effect without
        // rebuilding the timer.
        navTimer = new Timer((delay * 1000), timerTarget) {
            @Override
            public void restart() {
                // make sure we honor any changes to the initial delay
                setDelay(NavToolTipUtil.getInitalDelay() * 1000);
                super.restart();
            }
        };
        navTimer.setRepeats(false);
        table.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseMoved(MouseEvent e) {
                doMouseMotionEvent(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                doMouseEvent(e);
            }
        });
    }

    /**
     * When Alt-click is enabled, an Alt-press shows the tool tip at once and stops the hover timer
     * if that succeeds.
     */
    protected void doMouseEvent(MouseEvent event) {
        if ((event.getID() == MouseEvent.MOUSE_PRESSED) && event.isAltDown()) {
            if (NavToolTipUtil.isAltClickEnabled()) {
                if (reStartNavToolTip(navPoint)) {
                    if (navTimer != null) {
                        navTimer.stop();
                    }
                }
            }
        }
    }

    /**
     * Tracks the hovered cell and restarts the nav tool tip timer when it changes
     */
    protected void doMouseMotionEvent(MouseEvent event) {
        // Ignores positions outside any cell. When the hovered row or column changes, auto-show is
        // on and no tool tip is showing, the timer restarts, so the tip only appears once the
        // pointer rests for the full delay.
        JTable table = null;

        Point point = event.getPoint();
        Object eventSource = event.getSource();

        if (eventSource instanceof MMTable) {
            table = (JTable) eventSource;
        }

        if (table != null) {
            int col = table.columnAtPoint(point);
            int row = table.rowAtPoint(point);

            //only adjust for valid positions in the table
            if ((col == -1) || (row == -1)) {
                return;
            }

            navPointMoved = false;

            if (navPoint.x != col) {
                navPoint.x = col;
                navPointMoved = true;
                navPoint.setTable(table);
            }

            if (navPoint.y != row) {
                navPoint.y = row;
                navPointMoved = true;
                navPoint.setTable(table);
            }

            //if the navPoint has moved and auto show is enabled we restart our timer so that it fires
            //once the mouse becomes almost stationary again
            if (NavToolTipUtil.isAutoShowEnabled() &&
                    navPointMoved &&
                    ((navPopup == null) || !navPopup.isVisible())) {
                if (navTimer != null) {
                    navTimer.restart();
                }
            }

            // Passes the event on to this component's own motion processing, so motion listeners
            // registered on the view also see it.
            super.processMouseMotionEvent(event);
        }
    }

    /**
     * Moves the nav tool tip to the given cell of the table.
     *
     * @param table
     * @param point
     */
    private void moveNavToolTip(JTable table, Point point) {
        // Puts the tool tip one row-height above the cell's top-left corner on screen.
        Rectangle r = table.getCellRect(point.y, point.x, false);
        int x = table.getLocationOnScreen().x + r.x;
        int y = table.getLocationOnScreen().y + r.y;

        if (navPopup != null) {
            navPopup.setLocation(x, y - table.getRowHeight(point.y));
        }
    }

    /**
     * Hides any visible tool tip first. A new one is shown only when the pointer is still inside
     * the last hovered cell, that table's window has keyboard focus, and nav tool tips are enabled
     * for the montage. A busy popup is left as it is, and false is returned. getLocationOnScreen
     * throws IllegalComponentStateException while the table is not showing, and that case returns
     * false.
     */
    private boolean reStartNavToolTip(NavPoint point) {
        boolean created = false;

        try {
            JTable table = point.getTable();
            Point currentMousePoint = MouseInfo.getPointerInfo().getLocation();
            Rectangle r = table.getCellRect(point.y, point.x, true);
            int x = table.getLocationOnScreen().x + r.x;
            int y = table.getLocationOnScreen().y + r.y;
            Rectangle rect = new Rectangle(x, y, r.width, r.height);

            if ((navPopup != null) && navPopup.isVisible()) {
                navPopup.hide(true);
            }

            Container focusCont = table.getTopLevelAncestor();
            Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().
                                              getFocusedWindow();

            if ((rect.contains(currentMousePoint) && (focusWindow != null) &&
                    (focusCont != null) && focusWindow.equals(focusCont) &&
                    NavToolTipUtil.isEnabled(NavToolSettings.NAMES.montage))) {
                //only restart the tool tip if the mouse is over the current row and column that we last hovered over

                NavToolTipProperties properties = new NavToolTipProperties();

                // The properties carry the view, the table, the symbol data, the cell's screen
                // corner and its row and column; PriceCallBack reads the table, row and column
                // back to fill in the hovered price.
                properties.put("parent", this);

                properties.put("rowObject", table);

                properties.put("symbolData", getSymbolData());

                properties.put("screenPoint", new Point(x, y));

                properties.put("row", point.y);

                properties.put("column", point.x);

                //add the price field as the hovered object
                PriceCallBack callBack = new PriceCallBack();
                properties.put("hoveredObjectCallback", callBack);

                if ((navPopup != null) && !navPopup.isBusy()) {
                    navPopup = null;
                    navPopup = NavPopup.createPopup(this, NavToolTipUtil.createNavToolBar(properties,
                                                                                          NavToolSettings.NAMES.montage), x, y);
                    navPopup.show();
                    created = true;
                } else if (navPopup == null) {
                    navPopup = NavPopup.createPopup(this, NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.montage),
                                                    x, y);
                    navPopup.show();
                    created = true;
                }
            }
        } catch (IllegalComponentStateException icse) {
            // may be thrown while the table is not showing on screen
        } catch (NullPointerException npe) {
            StringOut.println("MMView, NullPointerException reStartNavToolTip:" + npe.getMessage());
        }

        return created;
    }

    /**
     * Resolves the side of the hovered cell in the same ways handleMouseEvent does, except that in
     * a plain single table the model decides by column ID. It returns that side's price for the
     * row, or a zero price when the row or column is -1.
     */
    private OEFieldPrice getPriceField(JTable inTable, int row, int col) {
        double price = 0;
        MMViewModel tableModel = this.getTableModel();

        int selectedColumn = col;
        int selectedRow = row;

        if (selectedColumn != -1 && selectedRow != -1) {
            boolean isBidSide = false;

            if (tableModel.isAsianMontage()) {
                isBidSide = selectedRow >= tableModel.getAskLength(); // if beyond available ask data, then bid
            } else if (table2 != null) {
                if (tableModel.getViewOptions().isAskLeft()) {
                    isBidSide = (inTable == table2);
                } else {
                    isBidSide = (inTable == table);
                }
            } else {
                int columnID = tableModel.getColumnID(selectedColumn);
                isBidSide = !tableModel.isAskColumn(selectedRow, columnID);
            }

            if (isBidSide) {
                price = tableModel.getBidPriceDouble(row);
            } else {
                price = tableModel.getAskPriceDouble(row);
            }
        }

        return new OEFieldPrice(61, price);
    }

    /**
     * Supplies the hovered cell's price to the tool tip, under the same field number the click
     * path uses for price, and then hides the popup.
     */
    class PriceCallBack extends NavToolTipCallBack {
        @Override
        public void performCallBack(NavToolTipProperties properties) {
            if (properties != null) {
                int row = (Integer) properties.get("row");
                int col = (Integer) properties.get("column");
                JTable table = (JTable) properties.get("rowObject");
                properties.put("hoveredObject", getPriceField(table, row, col));
            }

            navPopup.hide();
        }
    }

    /**
     * Disposes the popup and stops the timer; both are nulled, so the timer's own restart path
     * finds no timer afterwards.
     */
    private void disposeNavToolTip() {

        if (navPopup != null) {
            navPopup.dispose();
            navPopup = null;
        }

        if (navTimer != null) {
            navTimer.stop();
            navTimer = null;
        }

    }

    /**
     * Receive notifications of changes to symbol data, including buffer completion
     * and spread updates.
     */
    private class MMViewSymbolChangedListener implements NSymbolChangedListener {
        /**
         * The MMView listens for symbol buffer complete and spread related notifications
         */
        @Override
        public int getChangeTypeMask() {
            // 29 is the sum of the bits 1, 4, 8 and 16 that symbolChanged tests.
            return 29;
        }

        /**
         * Symbol Changed notification.
         *
         * @param symbologyInfo - Handle object used to subscribe
         * @param event         - the event object holding the changeType and actual symbol data object
         */
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // A listener that is no longer current removes itself from the portfolio. Events whose
            // handle does not match the current subscription are also dropped, and that listener
            // is removed too; synthetic symbols are compared ignoring ID type.
            if (currentSymInfoListener != this) {
                StringOut.println("MMView.symbolChanged. this listener is no longer " +
                                                   "the current active symbol listener");
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            } else if (currentSymbologyInfo == null ||
                (event.getSymbolData().isSyntheticSymbol() &&
                    !currentSymbologyInfo.equalsIgnoreIdType(symbologyInfo)) ||
                (!event.getSymbolData().isSyntheticSymbol() &&
                    !currentSymbologyInfo.equals(symbologyInfo))) {
                StringOut.println("MMView.symbolChanged.  Received non " +
                                                   "matching symbol. Received " +
                                                   symbologyInfo.getSubscribedString() +
                                                   " needed " + currentSymbologyInfo);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
            } else {
                int eventType = event.getType();

                // Only a type of exactly 1 counts as completion. Any type with bit 4, 8 or 16 set
                // triggers the spread re-sort instead.
                if (eventType == 1) {
                    // symbolData is set on the notifying thread before the hop to the event
                    // thread, so getSymbolData can return the data before symbolCompleteNow has
                    // run.
                    symbolData = event.getSymbolData();
                    doSymbolComplete(symbologyInfo, event);
                } else if ((eventType & 8) != 0 ||
                    (eventType & 0x10) != 0 ||
                    (eventType & 4) != 0) {
                    // spread data changed, re-sort the spread collection
                    spreadUpdated();
                }
            }
        }

        /**
         * Completion work touches Swing components, so it runs on the event thread.
         */
        private void doSymbolComplete(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MMView.this.symbolCompleteNow(symbologyInfo, event);
                }
            });
        }
    }

    /**
     * An action starting with A, in either case, adds the account position for that side; any
     * other action removes it. Changes are ignored while hidden-account display is off, but
     * visibility is re-checked in every case.
     */
    private class HazyAccountMessageHandler
        implements HazyAccountMessageReceivedHandler {
        @Override
        public void handleMessage(String symbol, String side, String idText, String action) {
            if (getViewOptions().getSpinnerOptions().isShowHiddden()) {
                if (action.toUpperCase().charAt(0) == 'A') {
                    hiddenAcctPanel.addPosition(idText, side);
                } else {
                    hiddenAcctPanel.removePosition(idText, side);
                }
            }

            updateHazyAccountVisibleState();
        }
    }

    /**
     * Leaves visibility unchanged while any piece is missing or the frame is hidden. Otherwise the
     * strip shows only when hidden accounts and orders are both displayed, the model has order
     * entries, and the strip has data.
     */
    private void updateHazyAccountVisibleState() {
        if (hiddenAcctPanel == null || tableModel == null || parentFrame == null || !parentFrame.isVisible()) {
            return; // avoids a null pointer
        }

        boolean showHazy = getViewOptions().getSpinnerOptions().isShowHiddden() &&
            getViewOptions().getSpinnerOptions().isShowOrders() &&
            tableModel.hasOrderEntries() &&
            hiddenAcctPanel.hasData();
        hiddenAcctPanel.setVisible(showHazy);
    }

    /**
     * In Asian mode, a scroll to a new positive value that code did not set through
     * setViewToAtTheMoney counts as a manual scroll. It turns auto-centering off and records the
     * position that setViewToCenterLater restores.
     */
    private class MMVerticalScrollListener implements AdjustmentListener {
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (tableModel.isAsianMontage() && previousScrollLoc != -1 &&
                previousScrollLoc != e.getValue() && e.getValue() > 0) {
                autoCenter = false;
                previousScrollLoc = e.getValue();
            }
        }
    }

    /**
     * A resize changes the viewport height, so an auto-centred Asian montage is recentred right
     * away.
     */
    private class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            if (tableModel.isAsianMontage() && autoCenter) {
                setViewToAtTheMoney(autoCenter);
            }
        }
    }

    /**
     * Reacts only to the "global.defaults.changed" service: it stores the new defaults and lets
     * the model re-evaluate its bid/ask arrow.
     */
    private class ClickTradingChangedListener extends EREventListener {
        public ClickTradingChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject event) {
            if (event instanceof OEServiceChangedEvent) {
                OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
                Object service = oeEvent.getService();

                if ((service instanceof String) &&
                    ((String) service).equals("global.defaults.changed")) {
                    oeDefaults = (OrderEntryDefaults) oeEvent.getChangeItem();
                    tableModel.adjustBidAskArrow();
                }
            }
        }
    }

    /**
     * Static, and reaching the view through its EREventListener target. It reacts to every
     * service-changed event by scheduling handleOEPrefsChanged on the event thread.
     */
    private static class OEPrefsListener extends EREventListener {
        public OEPrefsListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            if (target instanceof MMView) {
                SwingUtilities.invokeLater(() -> ((MMView) target).handleOEPrefsChanged());
            }
        }
    }

    /**
     * Passes false to toggleToolBar on the parent view.
     */
    private class ToolBarMenuItemActionListener implements ActionListener{
        @Override
        public void actionPerformed(ActionEvent e){
            parentView.toggleToolBar(false);
        }
    }

    public MMIOIPanel getIOIPanel() {
        return ioiManager.getIOIPanel();
    }

    public void showIOIPanel(boolean show) {
        ioiManager.showIOIPanel(show);
    }

    public List<IOIField> getCompleteBrokerList() {
        return ioiManager.getCompleteBrokerList();
    }

    public void addIOIBrokersChangedListener(MMIOIBrokersChangedListener bcl) {
        ioiManager.addIOIBrokersChangedListener(bcl);
    }

    public void removeIOIBrokersChangedListener(MMIOIBrokersChangedListener bcl) {
        ioiManager.removeIOIBrokersChangedListener(bcl);
    }

    /**
     * Owns the IOI side of the view: the lazily built panel, whether it should be showing, and the
     * broker list filled in by the broker-list reply, along with the listeners told when that list
     * changes.
     */
    private class IOIManager {
        private final IOIViewMessageHandler ioiListener = new IOIViewMessageHandler();
        private final CopyOnWriteArrayList<MMIOIBrokersChangedListener> ioiBrokersChangedListeners = new CopyOnWriteArrayList<>();
        private final ArrayList<IOIField> completeBrokerList = new ArrayList<>();

        private boolean haveBrokerList = false;
        private boolean newIOIWindow = true;
        private boolean ioiPanelShowing = false;
        private MMIOIPanel mmIOIPanel;

        /**
         * Registers with the handler returned for false; cleanup(true) removes the listener from a
         * handler fetched the same way.
         */
        public IOIManager() {
            IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(false);

            if (handler != null) {
                handler.addIOIListener(ioiListener);
            }
        }

        /**
         * While feature 51 is enabled, builds the panel once, hidden and with its filter
         * initialised. When the feature is off, any existing panel is dropped and null is
         * returned, so every caller checks for null.
         */
        MMIOIPanel getIOIPanel() {
            if (UserData.getMasterUser().isFeatureEnabled(51)) {
                if (mmIOIPanel == null) {
                    mmIOIPanel = new MMIOIPanel(MMView.this);
                    mmIOIPanel.setVisible(false);
                    mmIOIPanel.setFont(tableFont);
                    mmIOIPanel.initIOIFilter(true);
                }
            } else {
                mmIOIPanel = null;
            }

            return mmIOIPanel;
        }

        public void setFont(Font font) {
            MMIOIPanel ioiPanel = getIOIPanel();

            if (ioiPanel != null) {
                ioiPanel.setFont(font);
            }
        }

        /**
         * Asks for the broker list before showing the panel. If the feature is off, it records the
         * panel as not showing.
         */
        public void showIOIPanel(boolean show) {
            MMIOIPanel ioiPanel = getIOIPanel();

            if (ioiPanel != null) {
                requestIOIBrokers();
                ioiPanel.showIOIPanel(show);
                ioiPanelShowing = show;
            } else {
                ioiPanelShowing = false;
            }
        }

        /**
         * Sends a broker-list request only until the first reply arrives, and only while the
         * connection is up; each call before that reply sends the request again. The handler is
         * chosen by the same feature flag as the panel.
         */
        private void requestIOIBrokers() {
            if (!haveBrokerList) {
                IOIMessageHandler connection = IOIMessageHandlerFactory.getHandler(
                    UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(51)));

                if (connection != null && connection.isConnected()) {
                    connection.addIOIListener(ioiListener);
                    IOIMessage msg = IOIMessageFactory.createBrokerListRequest();
                    connection.sendMessage(msg);
                }
            }
        }

        /**
         * On each completed symbol, hides the panel and updates its filter; the first update is
         * flagged as a new window, and later ones are not.
         */
        public void finishSetSymbol(String inSymbol) {
            if (ioiPanelShowing) {
                MMIOIPanel ioiPanel = getIOIPanel();

                if (ioiPanel != null) {
                    ioiPanel.setVisible(false);
                    ioiPanel.updateIOIFilter(newIOIWindow);
                    newIOIWindow = false;
                }
            }
        }

        public void resetIOIView() {
            MMIOIPanel ioiPanel = getIOIPanel();

            if (ioiPanel != null) {
                ioiPanel.reset();
                ioiPanel.setVisible(false);
            }
        }

        /**
         * Always resets the panel. Only a full cleanup also removes the IOI listener and cleans up
         * the panel itself.
         */
        public void cleanup(boolean cleanupThreads) {
            resetIOIView();
            IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(false);

            if (cleanupThreads && handler != null) {
                handler.removeIOIListener(ioiListener);
            }

            if (cleanupThreads) {
                MMIOIPanel ioiPanel = getIOIPanel();

                if (ioiPanel != null) {
                    ioiPanel.cleanup();
                }
            }
        }

        /**
         * Returns the live list, which is empty until the broker reply arrives and is replaced on
         * the event thread; callers should listen for broker changes instead of polling once.
         */
        public List<IOIField> getCompleteBrokerList() {
            requestIOIBrokers();
            return completeBrokerList;
        }

        public void addIOIBrokersChangedListener(MMIOIBrokersChangedListener bcl) {
            ioiBrokersChangedListeners.add(bcl);
        }

        public void removeIOIBrokersChangedListener(MMIOIBrokersChangedListener bcl) {
            ioiBrokersChangedListeners.remove(bcl);
        }

        /**
         * The copy-on-write list lets listeners add or remove themselves while being notified.
         */
        private void notifyBrokersChanged() {
            for (MMIOIBrokersChangedListener bcl : ioiBrokersChangedListeners) {
                bcl.brokersChanged();
            }
        }

        /**
         * Applies the saved IOI display flag only while the feature is enabled. Otherwise it
         * forces the flag off in the options so the layout stops asking for the panel.
         */
        public void loadLayout(MMViewOptions viewOptions) {
            if (UserData.getMasterUser().isFeatureEnabled(51)) {
                ioiPanelShowing = viewOptions.getIOIOptions().isDisplayIOI();

                if (ioiPanelShowing) {
                    showIOIPanel(ioiPanelShowing);
                }
            } else {
                ioiPanelShowing = false;
                viewOptions.getIOIOptions().setDisplayIOI(ioiPanelShowing);
            }
        }

        /**
         * Only message ID 1013 is acted on, and connection resets re-initialise the panel's
         * filter.
         */
        private class IOIViewMessageHandler implements IOIActionListener {
            @Override
            public void handleConnectionReset() {
                MMIOIPanel ioiPanel = getIOIPanel();

                if (ioiPanel != null) {
                    ioiPanel.initIOIFilter(true);
                }
            }

            @Override
            public void handleConnectionLost() {
            }

            @Override
            public void handleIOIMessage(final IOIMessage msg) {
                switch (msg.getMsgId()) {
                    case 1013:
                        // The broker list is swapped and listeners are told on the event thread,
                        // while the debug log runs straight away on the IOI thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                haveBrokerList = true;
                                completeBrokerList.clear();
                                completeBrokerList.addAll(msg.getFields(625));
                                notifyBrokersChanged();
                            }
                        });
                        log.debug("Received Broker List " + msg.toString());
                        break;

                    default :
                        break;
                }
            }

            @Override
            public void handleIOIEvent(IOIEvent event) {
                //no events to handle
            }
        }
    }

    /**
     * Focus goes to the parent view when one exists, and otherwise to the symbol text field, if it
     * is set.
     */
    public void setBestFocus() {
         if(parentView != null){
                parentView.setBestFocus();
            } else if (symbolTextField != null) {
                symbolTextField.requestFocusInWindow();
            }
        }
}
