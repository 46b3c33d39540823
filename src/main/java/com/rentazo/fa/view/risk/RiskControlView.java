/*
 * Shows risk figures in four linked panels, one for each level of a prime broker, company, account
 * and position tree held in dataModel, which a RiskControlDataModel fills and reports on through
 * the RiskControlDataListener callbacks. Each panel's table model builds its rows by walking only
 * the checked members of the level above, so ticking boxes in a selection column reshapes every
 * lower panel, and a symbol filter narrows the position rows further. Prices arrive through
 * portfolio symbol subscriptions that are kept in step with the open positions; changed symbols
 * are queued under symbolLock, and a background timer task recomputes day P&L, sums it up the tree
 * and repaints. One comma-separated field layout string drives the columns of all eight tables,
 * and a column width change or move in one panel is copied to the others by header name.
 * prepareForShowing has to run before most other calls, because it builds the panels that those
 * methods reach into.
 */
package com.rentazo.fa.view.risk;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.settings.ProfitAndLossSecurity;
import com.rentazo.fa.data.risk.RiskControlData;
import com.rentazo.fa.data.risk.RiskControlDataListener;
import com.rentazo.fa.data.risk.RiskControlDataModel;
import com.rentazo.fa.data.risk.RiskControlPosition;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.RiskPreferencesLangBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * RiskControlView Displays risk control information to the user
 * 
 */
public class RiskControlView extends View
        implements LinkedComponent, NPrintable, ActionListener, RiskControlDataListener, SymbolTextFieldChangedListener {

    /**
     * Keys into colorMap for the six colours this view draws with; getColor supplies a default for
     * each of them when the map holds no entry, and saveLayout writes every stored key back out.
     */
    public static final String FOREGROUND_STRING = "FG";
    public static final String BACKGROUND_STRING = "BG";
    public static final String NEGATIVE_PL_STRING = "NegPL";
    public static final String POSITIVE_PL_STRING = "PosPL";
    public static final String LONG_POSITION_STRING = "LongPos";
    public static final String SHORT_POSITION_STRING = "ShortPos";
    /**
     * Separates the level-prefixed names written by getCheckedItems and split again by
     * updateGuiWithCheckedItems; String.split treats it as a regular expression, and since it has
     * no special characters it matches literally.
     */
    private static final String CHECKED_ITEMS_DELIMITER = "#@#";
    private static final String COLUMN_DELIMITER = ",";
    /**
     * Joins a column key to its pixel width in a stored field layout entry, so a column saved at
     * 60 pixels reads LongValue+60.
     */
    private static final String PLUS = "+";
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.RiskControlBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public final static ResourceHandler viewBundle = Resource.getResource(RiskPreferencesLangBundle.class);
    private final Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
    private final Icon LEFT_ICON = ViewDefaults.getMoveLeftImageIcon();
    private final Icon UP_ICON = ViewDefaults.getMoveUpImageIcon();
    private final Icon DOWN_ICON = ViewDefaults.getMoveDownImageIcon();
    protected static final String TITLE = viewBundle.getString("RiskControl_Frame_Title");
    protected static final String PRINT_TITLE = viewBundle.getString("RiskControl_Print_Title");
    /**
     * Column keys in display order. Name stands for each level's own first column (broker,
     * company, account or symbol) and AccountName is shown only by the position table; getColumns
     * expects AccountName exactly once in any layout it splits.
     */
    private static final String DEFAULT_FIELD_LAYOUT = "Name,LongValue,ShortValue,DayPLValue,LongShares,ShortShares,NetShares,NetValue,AccountName";
    private static final String POSITION_ACCOUNT_COLUMN_TITLE =
            viewBundle.getString("RiskControl_AccountColumnName") + " ";
    /**
     * Each constant is both an index into riskControlPanel and the panelType of that panel; loops
     * over the panels mostly run from POSITION_PANEL down to PRIME_BROKER_PANEL so the lower
     * levels are handled first.
     */
    private static final int PRIME_BROKER_PANEL = 0;
    private static final int COMPANY_PANEL = 1;
    private static final int ACCOUNT_PANEL = 2;
    private static final int POSITION_PANEL = 3;
    public static final int DURING_AFTER_METHOD = 0;
    public static final int ASK_SHORT_BID_LONG_METHOD = 1;
    public static final int ALWAYS_LAST_PRICE_METHOD = 2;
    /**
     * Pixel width shared by the checkbox column, its scroll pane and the placeholder drawn under
     * it, so the three line up.
     */
    private static final int SELECTION_WIDTH = 20;
    private static final String SEARCH_COMMAND = theStringBundle.getString("Search_Str");
    private static final String CLEAR_COMMAND = theStringBundle.getString("Clear_Str");
    private static final String SYMBOL_COMMAND = theStringBundle.getString("Symbol_Str");
    /**
     * Starting values for the total fields of each table model; they stay in place until
     * updateTotals has run once.
     */
    private static final Double DOUBLE_ZERO = 0D;
    private static final Long LONG_ZERO = 0L;
    private static final String EMPTY_STRING = "";
    /**
     * Lighter red and blue used where a darker shade would be hard to read on a dark background,
     * and as defaults for the negative P&L, long and short colours in getColor.
     */
    private static final Color BRIGHTER_RED = new Color(255, 70, 70);
    private static final Color BRIGHTER_BLUE = new Color(70, 70, 255);
    /**
     * Delay before the first redraw, and the minimum gap in milliseconds between redraws caused
     * only by price changes; forced redraws ignore it.
     */
    private static final int DRAW_TIME = 3000;
    /**
     * Period of the redraw timer in milliseconds; each tick only decides whether anything needs
     * drawing, so a tick with nothing pending costs little.
     */
    private static final int SLEEP_TIME = 750;
    private static final Border SCROLLPANE_BORDER = (Border) UIManager.getDefaults().get("ScrollPane.border");
    private static final Border EMPTY_BORDER = new EmptyBorder(1, 1, 1, 1);
    /**
     * Five pixels of padding outside the look-and-feel scroll pane border, applied around each of
     * the four panels.
     */
    private static final Border PANEL_BORDER = new CompoundBorder(new EmptyBorder(5, 5, 5, 5), SCROLLPANE_BORDER);
    private static final String SYMBOL_STRING_LID = "Symbol";
    // for value based column class rendering
    private static Map<String, Class<?>> columnClassMap = new HashMap<String, Class<?>>(9);
    // map to give translatable column names based on internal field names
    private static Map<String, String> columnNameMap = new HashMap<String, String>(8);
    /**
     * Timer task created by initRedrawRow; it stops when cleanup cancels redrawTimer.
     */
    private RedrawTask redrawTask;
    private Timer redrawTimer;
    /**
     * Time of the last redraw; the timer compares it with DRAW_TIME so a stream of price updates
     * is drawn at most once per DRAW_TIME.
     */
    private long lastUpdateTime;
    /**
     * Set by RiskSymbolListener when a subscribed symbol changes and by the redraw task when it
     * changed a day P&L; cleared after each redraw.
     */
    private boolean symbolsUpdated = false;
    /**
     * Asks the next redraw to run recalculateAll, so account, company and broker sums follow
     * changed positions, checks or filters.
     */
    private boolean needsRecalculation = false;
    private boolean showCurrency = false;
    /**
     * Stops manageSubscriptions from running again while it is already running on the same thread,
     * for instance from a callback its subscription calls trigger.
     */
    private volatile boolean isManagingSubscriptions = false;
    /**
     * Forces the next timer tick to redraw at once instead of waiting DRAW_TIME after the previous
     * draw; set by user actions and data callbacks.
     */
    private boolean drawNow = true;
    /**
     * Comma-separated column keys without widths. Every table model reads it in getColumns on each
     * call, so changing it and firing a structure change reorders all eight tables together.
     */
    private String fieldLayout = DEFAULT_FIELD_LAYOUT;
    /**
     * Colour per key, filled lazily by getColor, changed by setColor and replaced as a whole by
     * setColors; renderers read it on every cell.
     */
    private Map<String, Color> colorMap = new HashMap<String, Color>();
    private final NameRenderer NAME_RENDERER = new NameRenderer();
    private final MoneyRenderer MONEY_RENDERER = new MoneyRenderer();
    private final CountRenderer COUNT_RENDERER = new CountRenderer();
    /**
     * Both checkbox renderers are created once, by the first SelectionTable, and shared by all
     * three selection tables.
     */
    private SelectedRenderer selectedRenderer;
    private SelectedHeaderRenderer selectedHeaderRenderer;
    /**
     * Default header renderer of the first RiskControlTable built, kept so getLargestColumnWidth
     * can measure header text with the real header insets.
     */
    private TableCellRenderer tableHeaderRenderer;
    /**
     * Link group: 0 means not linked, 1 follows cycle events from every window, any other value
     * follows only events whose window number equals it, as changeSymbol checks.
     */
    private int linked = 0;
    /**
     * Makes prepareForShowing build the GUI only once per view.
     */
    private boolean preparedForShowing = false;
    private String symbol;
    private ToolBar toolBar;
    private Font textFont = FontList.getDefaultFont();
    private LinkButton linkButton;
    private SymbolTextField symbolTextField = new SymbolTextField();
    private SymbolData currentSymbolData;
    private TitleListener titleListener;
    private String title = TITLE;
    private Font tableFont;
    /**
     * Saved checked-items string; returned as is by getCheckedItems while no data model exists,
     * and turned back into checked flags by updateGuiWithCheckedItems.
     */
    private String checkedItems;
    /**
     * Symbol the position rows are narrowed to; blank means no filter. PositionTableModel.filter
     * rewrites it in place to its display form each time the position cache is built.
     */
    private String filterString = EMPTY_STRING;
    /**
     * Account names and filter seen by the previous updateOpenPositions call, so that call only
     * acts when one of them has changed since.
     */
    private List<String> previousAccountNames = new ArrayList<String>(0);
    private String previousFilterString = EMPTY_STRING;
    /**
     * Symbols currently subscribed with symbolListener; manageSubscriptions replaces the whole set
     * as the open positions or the filter change.
     */
    private Set<String> subscriptionSet = new HashSet<String>(0);
    /**
     * SymbolData returned by each subscription, keyed by symbol; unsubscribeSymbols needs it to
     * remove the listener and the redraw task reads prices from it. Entries are not removed when a
     * symbol is unsubscribed.
     */
    private Map<String, SymbolData> symbolDataMap = new HashMap<String, SymbolData>();
    /**
     * When true every item counts as checked in getSelectedItems and updateOpenPositions returns
     * at once.
     */
    private boolean includeAll;
    // is the whole GUI up and running?
    boolean isInitialized = false;
    /**
     * Left side holds the three summary panels stacked vertically, right side the position panel.
     */
    private JSplitPane mainSplitPane;
    private JSplitPane leftSplitPane;
    private JSplitPane bottomLeftSplitPane;
    /**
     * Source of dataModel; while it is null, toolbar actions and header checkbox presses return
     * without doing anything.
     */
    private RiskControlDataModel riskControlDataModel;
    /**
     * Top-level list of prime brokers; companies, accounts and positions are reached from it
     * through getMembers, one level per call.
     */
    public List<RiskControlData> dataModel;
    // so changes get pushed into the model for user
    private NSymbolChangedListener symbolListener;
    // to manage changed of current symbol
    private CurrentRiskSymbolChangedListener currentRiskSymbolChangedListener = new CurrentRiskSymbolChangedListener();
    /**
     * Symbols changed since the last redraw; filled by the listener thread and drained by
     * RedrawTask, both holding symbolLock.
     */
    private Set<String> updatedSymbols = new HashSet<String>();
    private Object symbolLock = new Object();
    /**
     * The four panels, filled by addComponents in index order PRIME_BROKER_PANEL to
     * POSITION_PANEL; almost every method reaches into them.
     */
    private RiskControlPanel[] riskControlPanel = new RiskControlPanel[4];
    /**
     * Settings-key suffixes for the five P&L price choices; loadProfitAndLoss and
     * saveProfitAndLoss pair each one with the matching account.view.pandl property name in
     * defaults.
     */
    public static final String RISK_PANDL_LASTPREPOST_BIDASKDURING = "risk.view.pandl.lastPrePostBidAskDuring";
    public static final String RISK_PANDL_BIDSHORT_ASKLONG = "risk.view.pandl.bidShortAskLong";
    public static final String RISK_PANDL_LAST_ONLY = "risk.view.pandl.last";
    public static final String RISK_PANDL_MID_ONLY = "risk.view.pandl.mid";
    public static final String RISK_PANDL_LAST_PLUS_ONLY = "risk.view.pandl.last+";
    /**
     * This view's own order-entry defaults: loadProfitAndLoss writes the saved P&L choices into it
     * and getPrice passes it on when picking a position's price.
     */
    private OrderEntryDefaults defaults;

    /**
     * Fixes the value class of every column key, which decides whether RiskControlTable draws it
     * with the money, count or name renderer, and the translated header of every key except Name,
     * whose header comes from each table model's level title instead.
     */
    static
    {
        columnClassMap.put("AccountName", String.class);
        columnClassMap.put("DayPLValue", Double.class);
        columnClassMap.put("LongShares", Long.class);
        columnClassMap.put("LongValue", Double.class);
        columnClassMap.put("Name", String.class);
        columnClassMap.put("NetShares", Long.class);
        columnClassMap.put("NetValue", Double.class);
        columnClassMap.put("ShortShares", Long.class);
        columnClassMap.put("ShortValue", Double.class);

        columnNameMap.put("AccountName", POSITION_ACCOUNT_COLUMN_TITLE);
        columnNameMap.put("DayPLValue", viewBundle.getString("RiskControl_DayPLColumnName"));
        columnNameMap.put("LongShares", viewBundle.getString("RiskControl_LongSharesColumnName"));
        columnNameMap.put("LongValue", viewBundle.getString("RiskControl_LongColumName"));
        columnNameMap.put("NetShares", viewBundle.getString("RiskControl_NetPositionColumnName"));
        columnNameMap.put("NetValue", viewBundle.getString("RiskControl_TotalMoneyColumnName"));
        columnNameMap.put("ShortShares", viewBundle.getString("RiskControl_ShortSharesColumnName"));
        columnNameMap.put("ShortValue", viewBundle.getString("RiskControl_ShortColumnName"));
    }

    /**
     * Create a new RiskControlView that lives inside a RiskControlFrame
     * 
     * @param riskFrame
     *            the RiskControlFrame parent
     */
    public RiskControlView(RiskControlFrame riskFrame)
    {
        // The frame becomes this view's main frame and the defaults are fetched once here; every
        // later P&L setting change is made on this instance.
        setMainFrame(riskFrame);
        defaults = OESettingsData.getClonedDefaults();
    }

    /**
     * Do the GUI layout
     */
    private void addComponents()
    {
        // Builds nested split panes: prime brokers top left, companies and accounts below them,
        // positions on the right, with the toolbar above everything.
        setLayout(new BorderLayout());

        mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        mainSplitPane.setBackground(Color.red);
        mainSplitPane.setOpaque(false);
        // Extra width is shared equally between the summary side and the position panel.
        mainSplitPane.setResizeWeight(0.5);

        leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        leftSplitPane.setBackground(Color.yellow);
        leftSplitPane.setOpaque(false);
        // The prime broker panel takes a third of any extra height; the company and account split
        // takes the rest.
        leftSplitPane.setResizeWeight(0.333);

        riskControlPanel[PRIME_BROKER_PANEL] = new RiskControlPanel(PRIME_BROKER_PANEL);
        leftSplitPane.setTopComponent(riskControlPanel[PRIME_BROKER_PANEL]);

        bottomLeftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

        riskControlPanel[COMPANY_PANEL] = new RiskControlPanel(COMPANY_PANEL);
        bottomLeftSplitPane.setTopComponent(riskControlPanel[COMPANY_PANEL]);

        riskControlPanel[ACCOUNT_PANEL] = new RiskControlPanel(ACCOUNT_PANEL);
        bottomLeftSplitPane.setBottomComponent(riskControlPanel[ACCOUNT_PANEL]);

        // Companies and accounts share extra height equally until init raises this weight to 1.0.
        bottomLeftSplitPane.setResizeWeight(0.5);

        leftSplitPane.setBottomComponent(bottomLeftSplitPane);

        mainSplitPane.setLeftComponent(leftSplitPane);

        riskControlPanel[POSITION_PANEL] = new RiskControlPanel(POSITION_PANEL);
        mainSplitPane.setRightComponent(riskControlPanel[POSITION_PANEL]);

        setupToolbar();

        // Has to run after all four panels exist: it measures headers through tableHeaderRenderer,
        // which the first RiskControlTable sets, and walks every panel's column model.
        setColumnWidths();

        add(toolBar, BorderLayout.NORTH);
        add(mainSplitPane, BorderLayout.CENTER);
        setBackground(Color.blue);
    }

    /**
     * Helper method called by addComponents to setup the toolbar
     */
    private void setupToolbar()
    {
        // setup toolbar

        toolBar = new ToolBar(this);

        // Toolbar order is label, symbol field, search and clear buttons, link button, then any
        // resource tools.
        JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
        label.setFont(textFont);
        toolBar.add(label);

        // A symbol typed and then left by a focus change is applied as if it had been entered;
        // this view hears of it through symbolChanged.
        symbolTextField.setFireOnLostFocus(true);
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setFont(textFont);
        toolBar.add(symbolTextField);
        symbolTextField.setRequestFocusEnabled(true);
        JButton searchButton = new JButton(SEARCH_COMMAND);
        JButton clearButton = new JButton(CLEAR_COMMAND);
        // The localized button captions double as action commands, and actionPerformed compares
        // the event's command with the same strings.
        searchButton.setActionCommand(SEARCH_COMMAND);
        clearButton.setActionCommand(CLEAR_COMMAND);
        searchButton.addActionListener(this);
        clearButton.addActionListener(this);
        toolBar.add(searchButton);
        toolBar.add(clearButton);
        toolBar.setFloatable(false);
        // The link button starts at the current linked value and is shared with the symbol field,
        // so both show the same link state.
        linkButton = new LinkButton(this);
        // name used by the resource tools
        linkButton.setName("link.risk");
        linkButton.setLinked(linked);
        symbolTextField.setLinkButton(linkButton);
        // hook up the toolbar to the symbol text field
        symbolTextField.setToolBar(toolBar);
        toolBar.add(linkButton);
        // Adds the further tools described under riskControlToolBar in the risk control resource
        // bundle.
        toolBar.addResourceTools(resourceHandler, "riskControlToolBar");
    }

    public void init()
    {
        // Meant to run after prepareForShowing has built the panels; it relayouts the position
        // panel now and queues the table refresh.
        riskControlPanel[POSITION_PANEL].revalidate();

        // nested invokeLater so this runs after the events already queued
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Rebuilds every cache from whatever data the model holds so far and tells
                        // the main and selection tables their data changed.
                        updateMainTables();

                        riskControlPanel[ACCOUNT_PANEL].checkVerticalScrollBar();
                        // Weight 1.0 sends any later extra height to the company panel, the top
                        // component of this split, while the account panel keeps its current size.
                        bottomLeftSplitPane.setResizeWeight(1.0);

                        symbolTextField.requestFocus();
                    }
                });
            }
        });
    }

    /**
     * Build the GUI and start listening and redrawing the first time the view is shown.
     */
    public void prepareForShowing(boolean isConnected)
    {
        // Only the first call builds anything; later calls return at once whatever connection
        // state they pass.
        if (!preparedForShowing) {
            preparedForShowing = true;
            // Without a connection no data model is created here; refresh creates it later, and
            // until then the tables show the empty model.
            if (isConnected) {
                getDataModel();
            }
            // The data model comes first so the table models can read dataModel as soon as the
            // panels start building caches.
            addComponents();

            isInitialized = true;

            // Keys typed anywhere in the view go to the symbol field's key listener, so typing a
            // symbol works without first clicking the field.
            addViewKeyListener(this, getKeyListener());

            // Single listener shared by every position subscription that subscribeSymbols makes.
            symbolListener = new RiskSymbolListener();
            EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING,
                    new CurrencyChangedListener(this));

            // The redraw timer starts only once the GUI exists, since each tick reaches into the
            // panels and their tables.
            initRedrawRow();

            updateTitle();
        }
    }

    /**
     * Unsubscribes / re-subscribes to symbols when the user checks / unchecks accounts. Also unsubscribes when a new
     * symbol is selected
     */
    private synchronized void manageSubscriptions()
    {
        // don't do anything if already recursively managing subscriptions
        if (isManagingSubscriptions) {
            return;
        }

        isManagingSubscriptions = true;

        // Without a filter, the subscribed symbols follow the open positions currently shown in
        // the position panel.
        if (filterString == null || filterString.trim().length() == 0) {

            // unsubscribe to open positions no longer shown and
            // subscribe to new symbols that have become relevant

            Set<String> allSymbols = getOpenPositionSymbols();
            Set<String> newSymbols = new HashSet<String>(allSymbols.size());
            Set<String> oldSymbols = new HashSet<String>(subscriptionSet.size());

            // Example: subscribed {A, B} with open positions {B, C} gives new symbols {C} and old
            // symbols {A}; afterwards subscriptionSet is {B, C}.
            for (String symbol : allSymbols) {
                if (!subscriptionSet.contains(symbol)) {
                    newSymbols.add(symbol);
                }
            }

            // subscribe to the new symbols before unsubscribing from the old ones
            if (newSymbols.size() > 0) {
                subscribeSymbols(newSymbols);
            }

            for (String symbol : subscriptionSet) {
                if (!allSymbols.contains(symbol)) {
                    oldSymbols.add(symbol);
                }
            }
            if (oldSymbols.size() > 0) {
                unsubscribeSymbols(oldSymbols);
            }
            // The set is replaced rather than edited; getOpenPositionSymbols builds a fresh set on
            // every call, so nothing else holds this one.
            subscriptionSet = allSymbols;
        }
        // subscribe to just the symbol in filter string, if there is one
        else {
            // With a filter, every position subscription is dropped first, and then only the
            // filter symbol is followed. The current-symbol listener is kept.
            unsubscribeSymbols(subscriptionSet);
            // With a filter the set holds just the filter text, which then also serves as the
            // symbolDataMap key for that subscription.
            subscriptionSet = new HashSet<String>(1);
            subscriptionSet.add(filterString);
            subscribeSymbols(subscriptionSet);
        }

        // Cleared only here at the end, so an exception thrown above leaves the flag set and every
        // later call returns at its first check.
        isManagingSubscriptions = false;
    }

    /**
     * Subscribes to set of symbols
     *
     * @param symbolSet
     *            the set of symbols to subscribe to
     */
    private void subscribeSymbols(Set<String> symbolSet)
    {
        // Each symbol is registered with the master user's portfolio under the one shared
        // symbolListener; the returned SymbolData is kept for price reads and later removal.
        for (String symbol : symbolSet) {
            SymbolData symbolData = UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(new SymbologyInfo(symbol), symbolListener);
            symbolDataMap.put(symbol, symbolData);
        }
        // Flushed once after the whole batch rather than once per symbol.
        UserData.getMasterUser().getPortfolio().flush();
    }

    /**
     * Unsubscribes from set of symbols
     *
     * @param symbolSet
     *            the set of symbols to unsubscribe to
     */
    private void unsubscribeSymbols(Set<String> symbolSet)
    {
        // Symbols with no stored SymbolData are skipped; the map entries themselves stay, so the
        // redraw task can still read them.
        for (String symbol : symbolSet) {
            SymbolData symbolData = symbolDataMap.get(symbol);
            if (symbolData != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolListener);
            }
        }
    }

    /**
     * Unsubscribes to ALL symbols
     */
    private synchronized void unsubscribeAllSymbols()
    {
        // Drops the position subscriptions, then the listener on the current symbol, so no symbol
        // keeps calling into this view; used by refresh and cleanup.
        unsubscribeSymbols(subscriptionSet);
        subscriptionSet.clear();

        if (currentSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, currentRiskSymbolChangedListener);
            currentSymbolData = null;
        }
    }

    /**
     * Gets the set of all symbols that have open positions at any of our accounts
     *
     * @return the set of symbols
     */
    private Set<String> getOpenPositionSymbols()
    {
        // Reads the position model's getData rather than its cache, so the result follows the
        // current checks and filter even before the cache is rebuilt.
        Set<String> openPositionSymbols = new HashSet<String>();

        List<RiskControlData> openPositions = riskControlPanel[POSITION_PANEL].mainTable.getTableModel().getData();

        for (RiskControlData riskControlData : openPositions) {
            // Every row of the position level is a RiskControlPosition, and its Name field holds
            // the symbol string used for subscribing.
            RiskControlPosition riskControlPosition = (RiskControlPosition) riskControlData;
            openPositionSymbols.add(riskControlPosition.getString("Name"));
        }

        return openPositionSymbols;
    }

    /*
     * Restore the column widths from the old field layout to columns of the new field layout
     */
    private String restoreColumnWidths(String originalLayout, String newLayout)
    {
        // Example: original Name+80,LongValue+60 and new LongValue,NetValue give
        // LongValue+60,NetValue+w, where w is the value getLargestColumnWidth returns.
        StringBuffer newestLayout = new StringBuffer();
        String[] originalColumns = originalLayout.split(COLUMN_DELIMITER);
        String[] newColumns = newLayout.split(COLUMN_DELIMITER);

        for (int i = 0; i < newColumns.length; i++) {
            if (i > 0) {
                newestLayout.append(COLUMN_DELIMITER);
            }

            newestLayout.append(newColumns[i]);

            int columnWidth = -1;
            for (int j = 0; j < originalColumns.length; j++) {
                // Every original entry must carry a +width suffix; without one indexOf returns -1
                // and substring throws, so callers pass createFieldLayout(true).
                int index = originalColumns[j].indexOf('+');
                String originalColumn = originalColumns[j].substring(0, index);
                if (originalColumn.equals(newColumns[i])) {
                    columnWidth = Integer.parseInt(originalColumns[j].substring(index + 1));
                    break;
                }
            }

            // A column new to the layout gets the common default width used by setColumnWidths.
            if (columnWidth == -1) {
                columnWidth = getLargestColumnWidth();
            }

            newestLayout.append(PLUS);
            newestLayout.append(columnWidth);
        }

        return newestLayout.toString();
    }

    private void newSymbol(String symbolString)
    {
        // Used for symbols entered in the symbol field: it updates the title, the filter and the
        // tracked accounts, but unlike setSymbol it does not call manageSubscriptions or move the
        // current-symbol listener.
        updateTitle();

        doFilter(symbolString);

        updateOpenPositions();
    }

    /**
     * Called when the riskControlDataModel finishes loading the initial set of data
     */
    public void riskControlDataUpdated()
    {
        // Subscriptions are updated from the newly loaded positions before the caches are rebuilt;
        // the two flags then make the next timer tick sum the new figures up the tree and repaint.
        drawNow = true;

        manageSubscriptions();

        buildAllCaches();

        needsRecalculation = true;
        drawNow = true;

        // Only the position table is told its data changed; the other panels' caches were rebuilt
        // above and are read again when those tables repaint.
        riskControlPanel[POSITION_PANEL].mainTable.getTableModel().fireTableDataChanged();

        // trigger adjusting of scroll pane info
        riskControlPanel[POSITION_PANEL].adjustPanel();
    }

    /**
     * Implements RiskControlDataListener. Signals that the positions passed in by riskControlPositions are new to the
     * model
     *
     * @param riskControlPositions
     *            the new positions
     */
    public void newPositions(Collection<RiskControlPosition> riskControlPositions)
    {
        // Day P&L is computed on the new positions before the shared update, so the first sums
        // already include it.
        updateNewPositions(riskControlPositions);

        riskControlDataUpdated();
    }

    /**
     * Computes the day P&L of the given positions whose symbols we already have data for
     *
     * @param riskControlPositions
     *            the positions to update
     */
    private void updateNewPositions(Collection<RiskControlPosition> riskControlPositions)
    {
        // The target currency is looked up lazily, at most once per call, and only when some
        // position already has price data.
        String currency = null;

        // iterate through the new data
        for (RiskControlPosition riskControlPosition : riskControlPositions) {
            // Positions whose symbol has no SymbolData yet keep their current DayPLValue; the
            // redraw task computes it once a subscribed price change arrives.
            SymbolData checkSymbolData = symbolDataMap.get(riskControlPosition.getString("Name"));

            if (checkSymbolData != null) {
                if (currency == null) {
                    currency = Currencies.getCurrencyByID(OESettingsData.getDefaults().getProperty(null, "oe.currency.string.id")).getName();
                }

                double price = getPrice(riskControlPosition.isShort(), checkSymbolData, defaults);
                double dayPL = computeDayPL(riskControlPosition.getEntryPrice(), price,
                        riskControlPosition.getTodaysShares(), riskControlPosition.getOvernightShares(), riskControlPosition.isShort(),
                        checkSymbolData, currency);

                riskControlPosition.setDouble("DayPLValue", dayPL);
            }
        }
    }

    private double getPrice(boolean isShort, SymbolData sd, OrderEntryDefaults defaults)
    {
        // Short and long positions read different price attributes; ViewUtil picks the actual
        // price according to the given defaults, and a missing attribute yields 0.
        int attributeID = isShort ? 34 : 35;

        PriceAD priceAD = ViewUtil.getPriceAttribute(attributeID, sd, defaults);

        return priceAD != null ? priceAD.getDoubleValue() : 0D;
    }

    // compute day P&L for a single position
    private double computeDayPL(double entryPriceDay, double last, long todaysPos,
            long overNightPos, boolean isAShort, SymbolData symbolData, String toCurrency)
    {
        // Today's shares gain from the entry price and overnight shares from the previous close.
        // Example for a long position: entry 10, last 12, previous close 11, 100 shares today and
        // 50 overnight give (12-10)*100 + (12-11)*50 = 250; the same figures short give
        // (10-12)*100 + (11-12)*50 = -250.
        double dayPL = 0;

        String symbolCurrency = Currencies.getCurrencyString(symbolData);

        // the symbol used to subscribe to the symbol
        String marketSymbol = symbolData.getSubscribedSymbolString();

        // The previous close is fetched already converted to the target currency, unlike the entry
        // and last prices, which are converted below.
        double pclose = Currencies.getPCloseCurrency(symbolData, toCurrency);

        // Options use a different reference price in place of the previous close and count 100
        // units per contract, so 3 contracts bought today count as 300.
        if (symbolData.isOption()) {
            pclose = Currencies.getCMIDCurrency(symbolData, toCurrency);

            // take into account for option which has multiplier of 100
            todaysPos *= 100;
            overNightPos *= 100;
        }

        // If a conversion fails, the exception is swallowed and the price stays in the symbol's
        // own currency; the calculation carries on with that value.
        try {
            // Convert entry price from a trade currency to the current
            // currency.
            entryPriceDay = Currencies.convertCurrency(entryPriceDay, marketSymbol, symbolCurrency,
                    toCurrency);
        }
        catch (CurrencySubscriptionException exc) {
        }
        try {
            last = Currencies.convertCurrency(last, marketSymbol, symbolCurrency, toCurrency);
        }
        catch (CurrencySubscriptionException exc) {
        }

        if (isAShort) {
            dayPL =
                    (entryPriceDay - last) * todaysPos + (pclose - last) * overNightPos;
        }
        else {
            dayPL =
                    (last - entryPriceDay) * todaysPos + (last - pclose) * overNightPos;
        }

        return dayPL;
    }

    /**
     * Signals that a RiskControlPosition has been removed from the dataModel and we should update accordingly
     */
    public void positionRemoved()
    {
        // Only the position panel is rebuilt and redrawn; the summary panels and their sums are
        // not touched here.
        riskControlPanel[POSITION_PANEL].mainTable.getTableModel().buildCache();
        riskControlPanel[POSITION_PANEL].mainTable.getTableModel().fireTableDataChanged();
    }

    /*
     * Update which stock symbols we're following based on the checked accounts and / or a symbol in the filter
     */
    private void updateOpenPositions()
    {
        // Nothing to track when every account counts anyway, or before the GUI and its panels
        // exist.
        if (includeAll || !isInitialized) {
            return;
        }

        // Names of the checked accounts among those the account panel shows right now.
        List<RiskControlData> accountData =
                getSelectedItems(riskControlPanel[ACCOUNT_PANEL].mainTable.getTableModel().getCachedData());

        List<String> accountNames = new ArrayList<String>(accountData.size());

        for (RiskControlData rcData : accountData) {
            accountNames.add(rcData.getString("Name"));
        }

        // Acts when the checked accounts change, or when the filter changes while at least one
        // account is checked; order matters, since List.equals compares element by element.
        if (!accountNames.equals(previousAccountNames)
                || (!filterString.equals(previousFilterString) && accountNames.size() != 0)) {
            changeOpenPositionSubscription(accountNames);
        }

        // Remembered even when nothing changed, so the next call compares against the latest
        // state.
        previousAccountNames = accountNames;
        previousFilterString = filterString;
    }

    /**
     * Changes the account set that we're getting data about
     *
     * @param accountNames
     *            the accounts to get data about
     */
    private void changeOpenPositionSubscription(List<String> accountNames)

    {
    }

    protected KeyListener getKeyListener()
    {
        return symbolTextField.getKeyListener();
    }

    /**
     * Get the SymbolData of our current symbol
     *
     * @return the SymbolData of our current symbol
     */
    private SymbolData getCurrentSymbolData()
    {
        return currentSymbolData;
    }

    /**
     * Updates our title when we get new symbol or begin / end connection
     */
    public void updateTitle()
    {
        // The frame and any registered TitleListener each fetch the new text through getTitle.
        if (getMainFrame() instanceof RiskControlFrame) {
            ((RiskControlFrame) getMainFrame()).updateTitle();
        }

        if (titleListener != null) {
            titleListener.newTitle();
        }
    }

    /**
     * Get a String that represents our field layout in a comma delimited String
     *
     * @return the field layout String
     */
    private String createFieldLayout()
    {
        return createFieldLayout(false);
    }

    /**
     * Get a String representation of the field layout for this view
     *
     * @param includeWidths
     *            set true to include column widths
     * @return a column-delimited String representation of the field layout for this view
     */
    private String createFieldLayout(boolean includeWidths)
    {
        // Reads from the position table because it is the only one that shows every key,
        // AccountName included.
        RiskControlTable positionTable = riskControlPanel[POSITION_PANEL].mainTable;

        String[] columns = fieldLayout.split(COLUMN_DELIMITER);
        String[] orderedColumns = new String[columns.length];

        for (int i = 0; i < columns.length; i++) {
            // Name has no entry in columnNameMap, so its header is the level title held by the
            // table model.
            String columnName = columnNameMap.get(columns[i]);
            if (columnName == null) {
                columnName = positionTable.getTableModel().column1Title;
            }

            // Finds where the user has dragged each column, so the result follows the on-screen
            // order: Name,LongValue shown as LongValue then Name becomes LongValue,Name.
            // getColumnIndex throws if no column has that header.
            int index = positionTable.getColumnModel().getColumnIndex(columnName);

            orderedColumns[index] = columns[i];

            // Widths come from the column as currently shown, giving entries such as LongValue+70.
            if (includeWidths) {
                int width = positionTable.getColumnModel().getColumn(index).getWidth();
                orderedColumns[index] += PLUS + width;
            }
        }

        StringBuffer newFieldLayout = new StringBuffer();

        for (int i = 0; i < orderedColumns.length; i++) {
            if (i > 0) {
                newFieldLayout.append(',');
            }
            newFieldLayout.append(orderedColumns[i]);
        }

        return newFieldLayout.toString();
    }

    /**
     * Get a String representation of which prime brokers, companies and accounts are checked.
     *
     * @return a String representation of which items are checked
     */
    private String getCheckedItems()
    {
        // Before a data model exists, the last saved string is returned unchanged, so saving right
        // after loading keeps the user's checks.
        if (dataModel == null) {
            return this.checkedItems != null ? this.checkedItems : EMPTY_STRING;
        }
        // Format: a level digit (1 broker, 2 company, 3 account) followed by the name, joined by
        // #@#, such as 1B1#@#2C1#@#3A1. Only children of checked parents are written, so a checked
        // account under an unchecked company is left out.
        StringBuffer checkedItems = new StringBuffer();

        for (RiskControlData primeBroker : dataModel) {

            if (primeBroker.isSelected()) {
                if (checkedItems.length() > 0) {
                    checkedItems.append(CHECKED_ITEMS_DELIMITER);
                }

                checkedItems.append('1').append(primeBroker.getString("Name"));

                for (RiskControlData company : primeBroker.getMembers()) {

                    if (company.isSelected()) {
                        if (checkedItems.length() > 0) {
                            checkedItems.append(CHECKED_ITEMS_DELIMITER);
                        }
                        checkedItems.append('2').append(company.getString("Name"));
                        for (RiskControlData account : company.getMembers()) {
                            if (account.isSelected()) {
                                if (checkedItems.length() > 0) {
                                    checkedItems.append(CHECKED_ITEMS_DELIMITER);
                                }
                                checkedItems.append('3').append(account.getString("Name"));
                            }
                        }
                    }
                }
            }
        }
        return checkedItems.toString();
    }

    /**
     * Set the symbol being used by this view
     *
     * @param inSymbol
     *            the new symbol to use
     */
    public void setSymbol(String inSymbol)
    {
        symbol = inSymbol;

        // A null symbol still refilters and resubscribes but keeps whatever current-symbol
        // listener is registered.
        if (symbol != null) {

            // The current-symbol listener moves from the previous symbol to the new one.
            if (currentSymbolData != null) {
                UserData.getMasterUser().getPortfolio()
                        .removeSymbolChangedListener(currentSymbolData, currentRiskSymbolChangedListener);
                currentSymbolData = null;
            }
            currentSymbolData =
                    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol),
                            currentRiskSymbolChangedListener);
        }

        // The filter is set before manageSubscriptions runs, so it sees the new filter and
        // subscribes only to that symbol.
        doFilter(inSymbol);
        // get data about new symbol
        manageSubscriptions();
        updateOpenPositions();

        drawNow = true;
    }

    /**
     * Refresh all of the data for this view
     *
     * @param sameOEServer
     *            whether we're on the same OEServerConnection as we were before reconnecting
     */
    public void refresh(boolean sameOEServer)
    {
        // Everything is unsubscribed first; subscriptions come back through manageSubscriptions
        // once the data model reports data again.
        symbol = null;

        unsubscribeAllSymbols();

        // keep the checked items from last time
        if (sameOEServer) {
            // Checked items are captured from the old tree before the model is reset, so they can
            // be reapplied to the reloaded one.
            checkedItems = getCheckedItems();
        }
        // The first refresh after an unconnected start creates the model; later refreshes reset
        // the existing model and take its new list.
        if (riskControlDataModel == null) {
            getDataModel();
        }
        else {
            riskControlDataModel.resetDataModel();
            dataModel = riskControlDataModel.getDataModel();
        }

        // restore which accounts are checked
        if (sameOEServer) {
            updateGuiWithCheckedItems();
        }
        isInitialized = true;

        // get the data model and update tables
        updateMainTables();
        // Totals are recomputed from the caches updateMainTables just rebuilt.
        updateTotalTables();

        drawNow = true;

        updateTitle();
    }

    public void selectFields()
    {
        // Opens the field chooser dialog; it applies its result through setFieldLayout.
        new RiskControlFieldDialog().setVisible(true);
    }

    /**
     * Implements NPrintable so we can print the position table
     *
     * @see com.rentazo.fa.printing.NPrintable#print(boolean)
     */
    public void print(boolean showPreview)
    {
        // Prints only the position table, in landscape orientation.
        PDFPrint.instance().printTable(riskControlPanel[POSITION_PANEL].mainTable, PRINT_TITLE, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }

    /**
     * Clean up all resources so we don't leak
     */
    public void cleanup()
    {
        cleanup(true);
    }

    /**
     * Clean up resources so we don't leak. Pass false to leave model data structures open
     *
     * @param cleanupModel
     *            false to just unsubscribe and not clean up data structures
     */
    public void cleanup(boolean cleanupModel)
    {
        // Subscriptions are always dropped and the redraw timer stopped; the data model and symbol
        // field are disposed only when cleanupModel is true.
        unsubscribeAllSymbols();

        if (redrawTimer != null) {
            redrawTimer.cancel();
        }

        if (cleanupModel) {
            if (riskControlDataModel != null) {
                riskControlDataModel.dispose();
            }
            if (symbolTextField != null) {
                symbolTextField.dispose();
                symbolTextField = null;
            }
        }

        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
    }

    /**
     * handles actions signaled by user
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // nothing to do without a data model
        if (riskControlDataModel == null)
            return;

        // The Search button runs the symbol field's own symbol action on its current text.
        if (actionEvent.getActionCommand().equals(SEARCH_COMMAND)) {
            symbolTextField.doSymbolAction();
        }
        else if (actionEvent.getActionCommand().equals(CLEAR_COMMAND)) {
            symbolTextField.setText(EMPTY_STRING);
        }
        else if (actionEvent.getActionCommand().equals(SYMBOL_COMMAND)) {
            symbolTextField.doSymbolAction();
            // After the Symbol command the next tick recalculates the sums and redraws without
            // waiting.
            needsRecalculation = true;
            drawNow = true;

            // hide the toolbar again if the user doesn't want it shown
            if (toolBar.isVisible() && !getMainFrame().isWantToolBarVisible()) {
                toggleToolBar();
            }
        }
    }

    public void setTitleListener(TitleListener titleListener)
    {
        this.titleListener = titleListener;
    }

    public String getTitle(boolean connected)
    {
        // Example: connected, with symbol S and company text C, the title is S:<title>  C -- OE
        // <connection name>; with no symbol it is <title> -- OE <connection name>.
        if (!connected) {
            title = TITLE + " - Not Connected";
        }
        else {
            String companyName = EMPTY_STRING;
            String symbol = getSymbol();

            if (symbol != null) {
                SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                symbol = symbologyInfo.getDisplayString();
            }
            SymbolData sd = getCurrentSymbolData();

            if (sd != null) {
                // The text of this attribute becomes the company part of the title; when the
                // attribute is missing that part stays empty.
                SymbolAttributeData companyNameAD =
                        sd.getAttribute(3852);
                if (companyNameAD != null) {
                    companyName = companyNameAD.toString();
                }
            }

            title = TITLE;
            if (symbol != null && symbol.length() > 0) {
                title = symbol + ":" + TITLE + "  " + companyName;
            }
            title = title + " -- OE "+OEServerConnection.getNServerConnectionName();
        }
        return title;
    }

    public void toggleToolBar()
    {
        // The choice is also stored on the main frame, which actionPerformed and loadLayout read
        // back later.
        boolean showBar = !toolBar.isVisible();

        toolBar.setVisible(showBar);
        requestSymbolTextFocus();
        getMainFrame().setWantToolBarVisible(showBar);
    }

    public void requestSymbolTextFocus()
    {
        // Focus goes to the prime broker panel when the symbol field is hidden.
        if (toolBar.isVisible()) {
            symbolTextField.requestFocus();
        }
        else {
            riskControlPanel[PRIME_BROKER_PANEL].requestFocus();
        }
    }

    public boolean isToolBarVisible()
    {
        return toolBar.isVisible();
    }

    /**
     * filters the risk control results on the symbol that is in the text field
     */
    private void doFilter()
    {
        // Refilters on whatever text the symbol field shows at the moment of the call.
        doFilter(symbolTextField.getText());
    }

    /**
     * filters the risk control results on the given symbol
     *
     * @param symbolString
     *            the symbol to filter on
     */
    private void doFilter(String symbolString)
    {

        setFilterString(symbolString);

        // Caches are rebuilt from positions upward; adjustPanel is queued on the event thread so
        // scroll bars are judged after the new rows are laid out.
        for (int panelIndex = POSITION_PANEL; panelIndex >= PRIME_BROKER_PANEL; panelIndex--) {
            // force cache to update based on filter
            riskControlPanel[panelIndex].mainTable.getTableModel().buildCache();

            final int copy = panelIndex;
            // figure out scroll bar needs
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    riskControlPanel[copy].adjustPanel();
                }
            });
        }
        // Rebuilds the caches once more and fires data-changed on every main and selection table.
        updateMainTables();

        needsRecalculation = true;
        drawNow = true;
    }

    /**
     * Sets filter string for use in filtering
     *
     * @param filterString
     *            the filterString to set
     */
    private void setFilterString(String filterString)
    {
        this.filterString = filterString;
    }

    private boolean isNameColumn(String checkMe)
    {
        // The four level titles count as one logical column, so widths, moves and the hide-field
        // rule carry across panels whose first column has a different header.
        return checkMe.equals(viewBundle.getString("RiskControl_SymbolColumnName")) || checkMe.equals(viewBundle.getString("RiskControl_CompanyColumnName"))
                || checkMe.equals(viewBundle.getString("RiskControl_AccountColumnName"))
                || checkMe.equals(viewBundle.getString("RiskControl_PrimeBrokerColumnName"));
    }

    /**
     * Create the RiskControlDataModel, listen to it and take its data
     */
    private void getDataModel()
    {
        // The view registers as listener before taking the list, so data callbacks from the model
        // reach it from the start.
        riskControlDataModel = new RiskControlDataModel();
        riskControlDataModel.addListener(this);
        dataModel = riskControlDataModel.getDataModel();
    }

    /*
     * Put all the selections contained in the checkedItems field into the GUI
     */
    private void updateGuiWithCheckedItems()
    {
        // Names are matched case-insensitively against every item on that level, not only those
        // under checked parents, so equal names under different parents are all checked.
        if (checkedItems != null && checkedItems.trim().length() > 0) {
            String[] items = checkedItems.split(CHECKED_ITEMS_DELIMITER);

            for (int i = 0; i < items.length; i++) {
                // The first character is the level digit; a non-digit makes parseInt throw and an
                // unknown digit reaches the default branch.
                String name = items[i].substring(1);
                switch (Integer.parseInt(items[i].substring(0, 1))) {
                    case 1: // prime broker
                        for (RiskControlData primeBroker : dataModel) {
                            if (primeBroker.getString("Name").equalsIgnoreCase(name)) {
                                primeBroker.setSelected(true);
                            }
                        }
                        break;
                    case 2: // company
                        for (RiskControlData company : getMembers(dataModel)) {
                            if (company.getString("Name").equalsIgnoreCase(name)) {
                                company.setSelected(true);
                            }
                        }
                        break;
                    case 3: // account
                        for (RiskControlData account : getMembers(getMembers(dataModel))) {
                            if (account.getString("Name").equalsIgnoreCase(name)) {
                                account.setSelected(true);
                            }
                        }
                        break;
                    default:
                        // this shouldn't happen
                        System.out.println("**********\n**********\n**********\nERROR\n**********\n**********\n**********");
                }
            }
        }
    }

    /**
     * Change all of the table models to reflect the changed data selection / positioning
     *
     * @param newFieldLayout
     *            the data selection / position layout
     */
    private void setFieldLayout(final String newFieldLayout)
    {
        // Compared with the stored layout, which never holds widths, so any layout with widths
        // passes this check.
        if (!newFieldLayout.equals(fieldLayout)) {
            // run on the swing event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // Widths are present when any entry has a + suffix; then every entry needs
                    // one, since stripWidths and the parsing below depend on it.
                    boolean hasWidths = newFieldLayout.indexOf('+') != -1;
                    if (hasWidths) {
                        fieldLayout = stripWidths(newFieldLayout);
                    }
                    else {
                        fieldLayout = newFieldLayout;
                    }

                    // change all of the column orders
                    for (int i = 0; i <= POSITION_PANEL; i++) {
                        // A structure change makes each table rebuild its columns from the new
                        // layout, so the widths are set afterwards.
                        riskControlPanel[i].mainTable.getTableModel().fireTableStructureChanged();
                        riskControlPanel[i].totalTable.getTableModel().fireTableStructureChanged();
                    }

                    // restore column widths, if applicable
                    if (hasWidths) {
                        // Example: Name+80,AccountName+90,LongValue+60 sets column 0 to 80
                        // everywhere, column 1 to 90 only in the position table, and LongValue to
                        // 60 at index 2 in the position table but index 1 elsewhere, because
                        // offset becomes 1 after AccountName.
                        int offset = 0;
                        String[] columns = newFieldLayout.split(COLUMN_DELIMITER);
                        for (int columnIndex = 0; columnIndex < columns.length; columnIndex++) {
                            // view account name differently for it is special
                            // field not in other tables
                            boolean isAccountNameColumn = columns[columnIndex].startsWith("AccountName");

                            // get the width as an int from the column layout
                            int width = Integer.parseInt(columns[columnIndex].substring(columns[columnIndex].indexOf('+') + 1));

                            for (int panelIndex = 0; panelIndex <= POSITION_PANEL; panelIndex++) {
                                // skip non-position panels if column is account
                                // name
                                if (isAccountNameColumn && panelIndex != POSITION_PANEL) {
                                    continue;
                                }

                                int columnToUpdate = columnIndex;
                                // offset by -1 for non-position panels that
                                // have AccountName column missing
                                if (panelIndex != POSITION_PANEL) {
                                    columnToUpdate -= offset;
                                }

                                riskControlPanel[panelIndex].mainTable.getColumnModel().getColumn(columnToUpdate).setPreferredWidth(width);
                            }
                            if (isAccountNameColumn) {
                                offset = 1;
                            }
                        }
                    }
                    else {
                        // With no stored widths every column gets the common default width.
                        setColumnWidths();
                    }
                }
            });
        }
    }

    /*
     * Remove column widths from the column indictors in the String representation of a field layout
     */
    private String stripWidths(String originalFieldLayout)
    {
        // Example: Name+80,LongValue+60 becomes Name,LongValue; an entry without + makes substring
        // throw.
        StringBuffer stringBuffer = new StringBuffer();
        String[] columns = originalFieldLayout.split(COLUMN_DELIMITER);

        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                stringBuffer.append(COLUMN_DELIMITER);
            }
            stringBuffer.append(columns[i].substring(0, columns[i].indexOf('+')));
        }

        return stringBuffer.toString();
    }

    /**
     * Restore the View from saved settings
     *
     * @param name
     *            the String identifer associated with this view
     * @param layout
     *            the SettingsData to read attributes from
     */
    public void loadLayout(String name, SettingsData layout)
    {
        super.loadLayout(name, layout);

        // Each setting key is the view name followed by a fixed suffix, matching the keys
        // saveLayout writes.
        Font newFont = layout.getFont(name, getFont());

        setCurrentFont(newFont);

        // Defaults to true, so the toolbar shows when the setting is absent.
        boolean showToolbar = layout.getBoolean(name + "show_toolbar", true);

        if (showToolbar) {
            toolBar.setVisible(true);
        }
        else {
            // toggleToolBar hides the bar and records the hidden state on the main frame.
            toggleToolBar();
        }

        // restore which accounts are checked
        checkedItems = layout.get(name + "CheckedItems");
        // Applies to whatever data model exists now; a missing setting leaves every flag as it is.
        updateGuiWithCheckedItems();

        setShowCurrency(layout.getBoolean(name + "ShowCurrency", false));

        // set column order here
        String newFieldLayout = layout.get(name + "fieldLayout");

        if (newFieldLayout != null) {
            // Applied later on the event thread, so the tables switch to the saved columns only
            // after this method has returned.
            setFieldLayout(newFieldLayout);
        }

        // A missing or malformed divider location leaves that divider where it is; parseInt on a
        // null string also throws NumberFormatException.
        try {
            int verticalDividerLocation =
                    Integer.parseInt(layout.get(name + "verticalDividerLocation"));

            mainSplitPane.setDividerLocation(verticalDividerLocation);
        }
        catch (NumberFormatException e) {
        }

        try {
            int topLeftDividerLocation =
                    Integer.parseInt(layout.get(name + "topLeftDividerLocation"));

            leftSplitPane.setDividerLocation(topLeftDividerLocation);
        }
        catch (NumberFormatException e) {
        }

        try {
            int bottomLeftDividerLocation =
                    Integer.parseInt(layout.get(name + "bottomLeftDividerLocation"));

            bottomLeftSplitPane.setDividerLocation(bottomLeftDividerLocation);
        }
        catch (NumberFormatException e) {
        }

        loadProfitAndLoss(name, layout);

        String colorMapString = layout.get(name + "ColorMap");

        if (colorMapString != null) {
            // Entries are key=rgb joined by commas, as saveLayout writes them, so FG=-1 restores
            // white; an entry without = makes substring throw.
            String[] colorMapEntries = colorMapString.split(COLUMN_DELIMITER);
            for (int i = 0; i < colorMapEntries.length; i++) {
                int index = colorMapEntries[i].indexOf('=');
                String key = colorMapEntries[i].substring(0, index);
                String value = colorMapEntries[i].substring(index + 1);
                Color colorValue = new Color(Integer.parseInt(value));
                colorMap.put(key, colorValue);
            }
        }

        // Linking is set to 0 while the saved symbol is applied, then set from the stored value
        // and shown on the link button.
        setLinked(0);
        String newSymbol = layout.get(name + "Symbol");
        if (newSymbol != null) {
            setSymbol(newSymbol);
        }
        int linkedValue = getLinkedValue(name, layout);
        setLinked(linkedValue);
        linkButton.setLinked(linkedValue);

        // The main frame's toolbar setting overrides the one read from this view's settings above.
        toolBar.setVisible(getMainFrame().isToolBarVisible());

        ILFrame frame = getParentILFrame();
        if (frame instanceof MainFrame) {
            MainFrame mainFrame = (MainFrame) frame;
            toolBar.setWindowLayoutLocked(mainFrame.getIsLockedWindow());
        }

    }

    /**
     * Save the View settings
     *
     * @param name
     *            the String identifer associated with this view
     * @param layout
     *            the SettingsData to write out attributes to
     */
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);

        layout.putFont(name, getFont());

        layout.put(name + "show_toolbar", String.valueOf(isToolBarVisible()));

        layout.put(name + "verticalDividerLocation",
                String.valueOf(mainSplitPane.getDividerLocation()));

        layout.put(name + "topLeftDividerLocation",
                String.valueOf(leftSplitPane.getDividerLocation()));

        layout.put(name + "bottomLeftDividerLocation",
                String.valueOf(bottomLeftSplitPane.getDividerLocation()));

        // The columns are saved in on-screen order with widths, such as Name+80,LongValue+60.
        layout.put(name + "fieldLayout", createFieldLayout(true));

        StringBuffer colorMapBuffer = new StringBuffer();

        // Writes key=rgb pairs in HashMap order; loadLayout reads them back regardless of order.
        for (String colorKey : colorMap.keySet()) {
            String colorString = String.valueOf(colorMap.get(colorKey).getRGB());

            if (colorMapBuffer.length() > 0) {
                colorMapBuffer.append(',');
            }

            colorMapBuffer.append(colorKey).append('=').append(colorString);
        }

        layout.put(name + "ColorMap", colorMapBuffer.toString());

        // Checked items come from the live tree when a data model exists, otherwise from the saved
        // string.
        layout.put(name + "CheckedItems", getCheckedItems());

        layout.putBoolean(name + "ShowCurrency", isShowCurrency());

        layout.put(name + "Linked", Integer.toString(getLinked()));

        // Without a symbol no Symbol key is written, so a later loadLayout keeps whatever symbol
        // the view has.
        String symbolString = getSymbol();

        if (symbolString != null) {
            layout.put(name + "Symbol", getSymbol());
        }

        saveProfitAndLoss(name, layout);
    }

    protected void loadProfitAndLoss(String name, SettingsData layout)
    {
        // For each security type, a setting stored under name, id and the risk suffix becomes the
        // id plus account.view property in this view's defaults; absent settings leave that
        // property unchanged.
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
        String layoutItem = null;
        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();

            layoutItem = layout.get(name + id + RISK_PANDL_LASTPREPOST_BIDASKDURING);
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", layoutItem);
            }

            layoutItem = layout.get(name + id + RISK_PANDL_BIDSHORT_ASKLONG);
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.bidShortAskLong", layoutItem);
            }

            layoutItem = layout.get(name + id + RISK_PANDL_LAST_ONLY);
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.last", layoutItem);
            }

            layoutItem = layout.get(name + id + RISK_PANDL_MID_ONLY);
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.mid", layoutItem);
            }

            layoutItem = layout.get(name + id + RISK_PANDL_LAST_PLUS_ONLY);
            if (layoutItem != null) {
                defaults.setProperty(null, id + "account.view.pandl.last+", layoutItem);
            }
        }
    }

    protected void saveProfitAndLoss(String name, SettingsData layout)
    {
        // Every key is written as true or false, with false for any property that is unset.
        List<ProfitAndLossSecurity> securities = defaults.getProfitAndLossSecurities();
        boolean boolValue = false;
        for (ProfitAndLossSecurity security : securities) {
            String id = security.getId();

            boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.lastPrePostBidAskDuring", false);
            layout.put(name + id + RISK_PANDL_LASTPREPOST_BIDASKDURING, String.valueOf(boolValue));

            boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.bidShortAskLong", false);
            layout.put(name + id + RISK_PANDL_BIDSHORT_ASKLONG, String.valueOf(boolValue));

            boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last", false);
            layout.put(name + id + RISK_PANDL_LAST_ONLY, String.valueOf(boolValue));

            boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.mid", false);
            layout.put(name + id + RISK_PANDL_MID_ONLY, String.valueOf(boolValue));

            boolValue = defaults.getBooleanProperty(null, id + "account.view.pandl.last+", false);
            layout.put(name + id + RISK_PANDL_LAST_PLUS_ONLY, String.valueOf(boolValue));
        }
    }

    public String getWindowName()
    {
        return TITLE;
    }

    public void setColors(Map<String, Color> colorMap)
    {
        // The given map becomes this view's map, so later getColor defaults are added to the
        // caller's map as well.
        this.colorMap = colorMap;

        Container parent = getParent();

        // The parent container takes the same background and foreground, so the area around the
        // view matches it.
        Color backgroundColor = getColor(BACKGROUND_STRING);
        Color foregroundColor = getColor(FOREGROUND_STRING);

        setBackground(backgroundColor);
        setForeground(foregroundColor);

        if (parent != null) {
            parent.setBackground(backgroundColor);
            parent.setForeground(foregroundColor);
        }
    }

    /*
     * Gets the selected items from the given list
     */
    public List<RiskControlData> getSelectedItems(List<RiskControlData> list)
    {
        // A null list gives an empty result; with includeAll every item is returned whatever its
        // flag.
        List<RiskControlData> selectedMembers = new Vector<RiskControlData>();

        if (list != null) {
            for (RiskControlData riskControlData : list) {
                if (riskControlData.isSelected().equals(Boolean.TRUE) || includeAll) {
                    selectedMembers.add(riskControlData);
                }
            }
        }

        return selectedMembers;
    }

    /*
     * returns all the members of the inputList
     */
    public List<RiskControlData> getMembers(List<RiskControlData> inputList)
    {
        // Flattens one level: the members of every input item, in input order, with items that
        // have no member list adding nothing. The input list's lock is held while iterating.
        List<RiskControlData> outputList = new Vector<RiskControlData>();

        synchronized (inputList) {
            for (RiskControlData riskControlData : inputList) {
                List<RiskControlData> memberList = riskControlData.getMembers();

                if (memberList != null) {
                    outputList.addAll(memberList);
                }
            }
        }

        return outputList;
    }

    /*
     * Select or unselect all members of the given item depending on the select param
     */
    public void selectAllMembers(RiskControlData riskControlData, boolean select)
    {
        // Items with no member list are left unchanged; otherwise descendants are set depth first
        // and the item itself last. Unchecking a company, for instance, unchecks all its accounts
        // and their positions.
        if (riskControlData.getMembers() != null) {

            // select lower level objects first
            for (RiskControlData data : riskControlData.getMembers()) {
                data.setSelected(select ? Boolean.TRUE : Boolean.FALSE);

                selectAllMembers(data, select);
            }

            // this level is selected next
            riskControlData.setSelected(select ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    private void buildAllCaches()
    {
        // traverse backwards so we build lower levels first
        for (int panelIndex = POSITION_PANEL; panelIndex >= PRIME_BROKER_PANEL; panelIndex--) {
            buildOneCache(panelIndex);
        }
    }

    public Color getColor(String key)
    {
        // Unknown keys give null, and that null is stored under the key as well.
        Color returnColor = colorMap.get(key);

        if (returnColor == null) {
            if (key.equals(BACKGROUND_STRING)) {
                returnColor = Color.BLACK;
            }
            else if (key.equals(FOREGROUND_STRING)) {
                returnColor = Color.WHITE;
            }
            else if (key.equals(NEGATIVE_PL_STRING)) {
                returnColor = BRIGHTER_RED;
            }
            else if (key.equals(POSITIVE_PL_STRING)) {
                returnColor = Color.GREEN;
            }
            else if (key.equals(LONG_POSITION_STRING)) {
                returnColor = BRIGHTER_BLUE;
            }
            else if (key.equals(SHORT_POSITION_STRING)) {
                returnColor = BRIGHTER_RED;
            }

            // Defaults are stored so later calls, the placeholder and saveLayout find them in the
            // map.
            colorMap.put(key, returnColor);
        }

        return returnColor;
    }

    public void setColor(String key, Color color)
    {
        colorMap.put(key, color);
    }

    public Map<String, Color> getColorMap()
    {
        return colorMap;
    }

    private void buildOneCache(int panelIndex)
    {
        riskControlPanel[panelIndex].mainTable.getTableModel().buildCache();
    }

    private synchronized void recalculateAll()
    {
        // Levels are summed bottom-up because each level adds up what the level below has just
        // received: accounts from positions, companies from accounts, brokers from companies.
        // Every item is recalculated, checked or not.
        needsRecalculation = false;
        // accounts, totalled from their positions
        recalculateList(getMembers(getMembers(dataModel)));
        // companies
        recalculateList(getMembers(dataModel));
        // prime brokers
        recalculateList(dataModel);

        // The one-row total tables then sum what each panel currently shows.
        updateTotalTables();
    }

    private synchronized void recalculateList(List<RiskControlData> data)
    {
        synchronized (data) {
            for (RiskControlData riskControlData : data) {
                recalculateData(riskControlData);
            }
        }
    }

    private synchronized void recalculateData(RiskControlData riskControlData)
    {
        // Positions are first narrowed to the filter symbol, so while a filter is set an account's
        // sums cover only that symbol.
        List<RiskControlData> members = filterList(riskControlData.getMembers());
        double lTotal = 0;
        double sTotal = 0;
        double dTotal = 0;
        long lsTotal = 0L;
        long ssTotal = 0L;

        if (members != null) {
            // Summed over a copy of the member list.
            members = new Vector<RiskControlData>(members);

            synchronized (members) {
                for (RiskControlData member : members) {
                    lTotal += member.getDouble("LongValue");
                    sTotal += member.getDouble("ShortValue");
                    dTotal += member.getDouble("DayPLValue");
                    lsTotal += member.getLong("LongShares");
                    ssTotal += member.getLong("ShortShares");
                }
            }
            // Only these five sums are written; other fields keep their values, and an item with
            // no member list keeps all of its values.
            riskControlData.setDouble("LongValue", lTotal);
            riskControlData.setDouble("ShortValue", sTotal);
            riskControlData.setDouble("DayPLValue", dTotal);
            riskControlData.setLong("LongShares", lsTotal);
            riskControlData.setLong("ShortShares", ssTotal);
        }
    }

    private synchronized List<RiskControlData> filterList(List<RiskControlData> list)
    {
        // Filtering applies only to position lists, recognised by their first element, and only
        // with a non-blank filter; otherwise the same list is returned.
        boolean hasFilter = filterString != null && filterString.trim().length() > 0;
        boolean needsFilter = list != null && list.size() > 0 && list.get(0) instanceof RiskControlPosition;

        if (hasFilter && needsFilter) {
            // create a new list b/c we don't want to mess with original
            List<RiskControlData> filteredList = new Vector<RiskControlData>(list.size());

            synchronized (list) {
                for (RiskControlData riskControlData : list) {
                    // A position matches when SymbologyInfo finds the same ID type and ID string
                    // in its symbol and in the filter.
                    if (SymbologyInfo.haveSameIDTypeAndIDString(riskControlData.getString("Name"), filterString)) {
                        filteredList.add(riskControlData);
                    }
                }
            }
            return filteredList;
        }
        return list;
    }

    /*
     * Update all of the main tables
     */
    private void updateMainTables()
    {
        // traverse backwards so we draw lower levels first
        for (int panelIndex = POSITION_PANEL; panelIndex >= PRIME_BROKER_PANEL; panelIndex--) {
            // Each cache is rebuilt from the current checked state; the selection column is
            // refreshed too, since its rows are the same cached list.
            riskControlPanel[panelIndex].mainTable.getTableModel().buildCache();
            riskControlPanel[panelIndex].mainTable.getTableModel().fireTableDataChanged();

            if (panelIndex != POSITION_PANEL) {
                riskControlPanel[panelIndex].selectionTable.getTableModel().fireTableDataChanged();
            }
        }
    }

    /*
     * Update all of the table total information
     */
    private void updateTotalTables()
    {
        // traverse backwards so we update lower levels first
        for (int panelIndex = POSITION_PANEL; panelIndex >= PRIME_BROKER_PANEL; panelIndex--) {
            riskControlPanel[panelIndex].totalTable.getTableModel().updateTotals();
        }
    }

    /**
     * @param linked
     *            the linked to set
     */
    public void setLinked(int linked)
    {
        this.linked = linked;
    }

    /**
     * @return the linked
     */
    public int getLinked()
    {
        return linked;
    }

    /**
     * Respond to a cycle event from within a link group. If the event is not a basic cycle type then don't do anything.
     * Only change the symbol if we're set to the link group that the event was fired in and the event didn't originate
     * from us
     */
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event)
    {
        // don't change our symbol if the event isn't a basic cycle type
        if (!event.isBasicCycleType()) {
            return;
        }

        // change the symbol only if we're linked to all windows or to the
        // window group of the event
        if (getLinked() != 0
                && (getLinked() == 1 || getLinked() == event.windowNum())
                && event.getSource() != this) {
            setSymbol(inSymbol);
        }
    }

    /**
     * Change the font of this view, cascades down to all tables because their fonts match mine
     *
     * @param inFont
     *            the new font to use
     */
    public void setCurrentFont(Font inFont)
    {
        // all components in RiskControlView get their font from this view
        changeFont(inFont);
    }

    /**
     * Changes the font of this view and all of the tables in the view. And then recalculates all of the table cell text
     * widths based on the new font
     *
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(Font inFont)
    {
        super.setFont(inFont);

        // Only a real font change triggers the re-measuring; the first call does so for any font,
        // since tableFont starts null.
        if (!inFont.equals(tableFont)) {
            tableFont = inFont;

            // Column widths depend on the header text measured in the new font made bold.
            setColumnWidths();
            resizeSelectionTableHeaders();
            setRowHeight();
        }
    }

    /**
     * Set the row height of all tables in the view to match the font height
     */
    private void setRowHeight()
    {
        FontMetrics fontMetrics = this.getFontMetrics(getFont());

        // The sample text reaches both tall ascenders and deep descenders; 4 pixels of padding are
        // added, so a 15 pixel bound gives 19 pixel rows.
        Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", this.getGraphics());

        int height = (int) bounds.getHeight() + 4;

        for (int i = PRIME_BROKER_PANEL; i <= POSITION_PANEL; i++) {
            riskControlPanel[i].mainTable.setRowHeight(height);

            riskControlPanel[i].totalTable.setRowHeight(height);

            // The total tables show a single row, so their scroll panes are sized to exactly one
            // row.
            Dimension totalScrollHeight =
                    new Dimension(riskControlPanel[i].totalScrollPane.getPreferredSize().width,
                            height);
            riskControlPanel[i].totalScrollPane.setPreferredSize(totalScrollHeight);
            riskControlPanel[i].totalScrollPane.setMinimumSize(totalScrollHeight);

            if (i != POSITION_PANEL) {
                riskControlPanel[i].selectionTable.setRowHeight(height);
                // The placeholder under each selection column matches the height of the total row
                // beside it.
                riskControlPanel[i].placeHolder.setHeight(height);
            }
        }

    }

    /**
     * Set all selection table headers to match the main table header height
     */
    private void resizeSelectionTableHeaders()
    {
        // The checkbox column headers take the main header's height so the first rows of both
        // tables line up.
        int width = riskControlPanel[PRIME_BROKER_PANEL].selectionTable.getTableHeader().getPreferredSize().width;

        int height = riskControlPanel[PRIME_BROKER_PANEL].mainTable.getTableHeader().getPreferredSize().height;

        Dimension size = new Dimension(width, height);

        for (int i = PRIME_BROKER_PANEL; i <= ACCOUNT_PANEL; i++) {
            riskControlPanel[i].selectionTable.getTableHeader().setSize(size);
            riskControlPanel[i].selectionTable.getTableHeader().setPreferredSize(size);
        }
    }

    /**
     * Get the symbol being used by this view
     *
     * @return the inSymbol
     */
    public String getSymbol()
    {
        return symbol;
    }

    private int getLargestColumnWidth()
    {
        // Measures every header of every main table in bold and returns the widest, so all columns
        // can share one width.
        JTable table = riskControlPanel[PRIME_BROKER_PANEL].mainTable;

        Component comp = tableHeaderRenderer.getTableCellRendererComponent(table, "", false, false, 0, 0);

        FontMetrics fontMetrics = null;

        // The table font is used when set; otherwise the header renderer's own font.
        Font font = (tableFont != null) ? tableFont : comp.getFont();

        fontMetrics = this.getFontMetrics(font.deriveFont(Font.BOLD));

        int maxWidth = 0;

        for (int i = 0; i < riskControlPanel.length; i++) {
            TableModel tableModel = riskControlPanel[i].mainTable.getModel();

            int columnCount = tableModel.getColumnCount();

            for (int j = 0; j < columnCount; j++) {
                int columnWidth = (int) fontMetrics.getStringBounds(tableModel.getColumnName(j), this.getGraphics()).getWidth();

                if (columnWidth > maxWidth) {
                    maxWidth = columnWidth;
                }
            }
        }

        // A JLabel renderer adds its left and right insets plus 3 pixels, so 90 pixels of text
        // with 2-pixel insets gives 97.
        if (comp instanceof JLabel) {
            Insets insets = ((JLabel) comp).getInsets();
            // add insets and small buffer
            maxWidth += insets.left + insets.right + 3;
        }

        return maxWidth;
    }

    /**
     * Sets all of the column widths of the tables
     */
    private void setColumnWidths()
    {
        // Every column of every main table gets the same width; adjustPanel runs later on the
        // event thread so scroll bars reflect the new widths.
        int width = getLargestColumnWidth();

        for (int i = 0; i < riskControlPanel.length; i++) {
            TableColumnModel tableColumnModel = riskControlPanel[i].mainTable.getColumnModel();

            for (int j = 0; j < tableColumnModel.getColumnCount(); j++) {
                tableColumnModel.getColumn(j).setPreferredWidth(width);
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                for (int i = PRIME_BROKER_PANEL; i <= POSITION_PANEL; i++) {
                    riskControlPanel[i].adjustPanel();
                }
            }
        });

    }

    /**
     * This class represents one of the main sections of the RiskControlView. Each instance contains a RiskControlTable,
     * total RiskControlTable, and (except for positions) a SelectionTable. Each panel shows one level of data such as
     * prime broker, company, account or position
     *
     */
    private class RiskControlPanel extends JPanel
            implements TableColumnModelListener, AdjustmentListener, ComponentListener, MouseListener, ActionListener {
        /**
         * Table of this panel's level; width changes and column moves made here are copied to the
         * other panels.
         */
        private RiskControlTable mainTable;
        private RiskControlTable totalTable;
        /**
         * Checkbox column beside the main table; it does not exist in the position panel.
         */
        private SelectionTable selectionTable;
        private JScrollPane mainScrollPane;
        private JScrollPane totalScrollPane;
        private JScrollPane selectionScrollPane;
        /**
         * Fills the space under the selection column, beside the total row.
         */
        private PlaceHolder placeHolder;
        private NPopupMenu popupMenu;
        private JMenuItem removeFieldMenuItem;
        private JMenuItem selectFieldsMenuItem;
        /**
         * One of the panel index constants, which is also this panel's own slot in
         * riskControlPanel.
         */
        int panelType;

        /**
         * Create a new RiskControlPanel, sets up the panel and all of it's tables
         *
         * @param panelType
         *            the type of RiskControlData this panel deals with
         */
        public RiskControlPanel(int panelType)
        {
            this.panelType = panelType;

            setLayout(new GridBagLayout());

            setBorder(PANEL_BORDER);

            setMinimumSize(new Dimension(0, 0));
            addComponentListener(this);

            RiskControlTableModel mainRiskControlTableModel = null;

            // The main model reads its level's rows from the view; passing null as totalMe marks
            // it as a main model.
            switch (panelType) {
                case PRIME_BROKER_PANEL:
                    mainRiskControlTableModel = new PrimeBrokerTableModel(null);
                    break;
                case COMPANY_PANEL:
                    mainRiskControlTableModel = new CompanyTableModel(null);
                    break;
                case ACCOUNT_PANEL:
                    mainRiskControlTableModel = new AccountTableModel(null);
                    break;
                default:
                    mainRiskControlTableModel = new PositionTableModel(null);
                    break;
            }

            mainTable = new RiskControlTable(mainRiskControlTableModel, panelType);

            mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JTableHeader tableHeader = mainTable.getTableHeader();
            tableHeader.getColumnModel().addColumnModelListener(this);
            tableHeader.addMouseListener(this);

            // The vertical bar is always created, but checkVerticalScrollBar decides whether it is
            // visible.
            mainScrollPane = new JScrollPane(mainTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            mainScrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
            mainScrollPane.setBorder(EMPTY_BORDER);

            // Summary panels also mirror vertical scrolling into the selection column, whose own
            // scroll bars are turned off.
            if (panelType != POSITION_PANEL) {
                mainScrollPane.getVerticalScrollBar().addAdjustmentListener(this);
                selectionTable =
                        new SelectionTable(new SelectionTableModel(mainRiskControlTableModel));
                selectionTable.getTableHeader().setPreferredSize(mainTable.getTableHeader().getPreferredSize());
                selectionScrollPane = new JScrollPane(selectionTable,
                        JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                selectionScrollPane.setBorder(EMPTY_BORDER);

                placeHolder = new PlaceHolder(mainTable.getRowHeight());

                Dimension size = new Dimension(SELECTION_WIDTH, selectionScrollPane.getPreferredSize().height);

                selectionScrollPane.setPreferredSize(size);
                selectionScrollPane.setMinimumSize(size);

                // Grid: column 0 holds the selection column and placeholder, column 1 the main and
                // total tables, column 2 the main table's vertical bar spanning both rows; row 2
                // holds the horizontal bar.
                add(selectionScrollPane, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST,
                        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                add(placeHolder, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            }

            add(mainScrollPane, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            // The bar is taken out of its scroll pane and placed in this panel, where it still
            // scrolls mainScrollPane but sits beside the total row as well.
            add(mainScrollPane.getVerticalScrollBar(), new GridBagConstraints(2, 0, 1, 2, 0, 1, GridBagConstraints.WEST,
                    GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

            RiskControlTableModel totalRiskControlTableModel = null;

            // The total model wraps the main one and shows a single row of sums over the same
            // level.
            switch (panelType) {
                case PRIME_BROKER_PANEL:
                    totalRiskControlTableModel =
                            new PrimeBrokerTableModel(mainRiskControlTableModel);
                    break;
                case COMPANY_PANEL:
                    totalRiskControlTableModel = new CompanyTableModel(mainRiskControlTableModel);
                    break;
                case ACCOUNT_PANEL:
                    totalRiskControlTableModel = new AccountTableModel(mainRiskControlTableModel);
                    break;
                default:
                    totalRiskControlTableModel =
                            new PositionTableModel(mainRiskControlTableModel);
                    break;
            }

            totalTable = new RiskControlTable(totalRiskControlTableModel, panelType);
            // Without a header the total row sits directly under the main table, lined up through
            // the shared column widths.
            totalTable.setTableHeader(null);
            totalTable.setAutoscrolls(false);
            totalTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            totalScrollPane =
                    new JScrollPane(totalTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            Dimension totalScrollSize =
                    new Dimension(totalScrollPane.getPreferredSize().width, totalTable.getRowHeight());

            totalScrollPane.setMinimumSize(totalScrollSize);
            totalScrollPane.setPreferredSize(totalScrollSize);

            add(totalScrollPane, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // The horizontal bar spans the selection and table columns; adjustmentValueChanged
            // copies its value to the total pane.
            add(mainScrollPane.getHorizontalScrollBar(),
                    new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        /**
         * Check scroll bars and validate / repaint
         */
        private void adjustPanel()
        {
            checkHorizontalScrollBar();
            checkVerticalScrollBar();

            invalidate();
            repaint();
        }

        /**
         * Turn the horizontal scroll bar on / off
         */
        private void checkHorizontalScrollBar()
        {
            // Shown only when the table is wider than its scroll pane.
            mainScrollPane.getHorizontalScrollBar().setVisible(mainTable.getWidth() > mainScrollPane.getWidth());
        }

        /**
         * Turn the vertical scroll bar on / off
         */
        private void checkVerticalScrollBar()
        {
            // Example: 10 rows of 19 pixels plus a 20 pixel header plus 2 gives 212, so in a 200
            // pixel pane the bar shows.
            int tableHeight = mainTable.getRowCount() * mainTable.getRowHeight();

            mainScrollPane.getVerticalScrollBar().setVisible(tableHeight + mainTable.getTableHeader().getHeight()
                    + 2 > mainScrollPane.getHeight());

        }

        /**
         * Cleared on the receiving panels while a width is copied to them, so their own
         * columnMarginChanged does not copy it on again.
         */
        private boolean promulgateColumnSizeChanges = true;

        /**
         * Responds to a column margin of one of the tables changing
         */
        public void columnMarginChanged(ChangeEvent changeEvent)
        {

            // make them all the same - but don't promulgate the changes because doing promulgate is how we get here

            TableColumnModel mainTableColumnModel = mainTable.getColumnModel();
            TableColumnModel totalTableColumnModel = totalTable.getColumnModel();

            int columnCount = mainTableColumnModel.getColumnCount();

            // Keeps each total table column as wide as the main table column above it.
            for (int column = 0; column < columnCount; column++) {
                int mainWidth = mainTableColumnModel.getColumn(column).getWidth();
                int totalWidth = totalTableColumnModel.getColumn(column).getWidth();

                if (mainWidth != totalWidth) {
                    totalTable.getColumnModel().getColumn(column).setPreferredWidth(mainWidth);

                    // Widths are copied by header name, so they land on the matching column
                    // wherever it sits in each panel; name columns match across levels.
                    if (promulgateColumnSizeChanges) {
                        String columnName = mainTable.getColumnName(column);

                        for (int i = 0; i < riskControlPanel.length; i++) {
                            if (i != panelType) {
                                riskControlPanel[i].promulgateColumnSizeChanges = false;
                                riskControlPanel[i].setColumnWidth(columnName, mainWidth);
                                riskControlPanel[i].promulgateColumnSizeChanges = true;
                            }

                            // Every panel, this one included, then rechecks its scroll bars.
                            riskControlPanel[i].adjustPanel();
                        }
                    }
                }
            }
        }

        /**
         * Set the width of the column with the given name to the given width
         *
         * @param columnName
         *            the name of the column to change the width of
         * @param width
         *            the width to change the column to
         */
        private void setColumnWidth(String columnName, int width)
        {
            // Only the first column whose header matches is changed; a panel without the column is
            // left unchanged.
            TableColumnModel mainTableColumnModel = mainTable.getColumnModel();

            int columnCount = mainTableColumnModel.getColumnCount();

            for (int column = 0; column < columnCount; column++) {
                String checkName = mainTable.getColumnName(column);

                if (columnsEqual(checkName, columnName)) {
                    TableColumn tableColumn = mainTableColumnModel.getColumn(column);
                    tableColumn.setPreferredWidth(width);
                    break;
                }
            }
        }

        /**
         * Cleared on the receiving panels while a move is copied to them, so the copied move is
         * not copied again.
         */
        private boolean promulgateColumnMoving = true;
        /**
         * Header under the last popup trigger; the hide-field action removes this column.
         */
        private String clickedOnColumn;

        /**
         * Move the column in the totals table and distribute the move to the other panels
         *
         * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
         */
        public void columnMoved(TableColumnModelEvent tableColumnModelEvent)
        {
            int fromColumn = tableColumnModelEvent.getFromIndex();
            int toColumn = tableColumnModelEvent.getToIndex();

            if (fromColumn != toColumn) {
                // The total table makes every move the main table makes.
                totalTable.moveColumn(fromColumn, toColumn);

                if (promulgateColumnMoving) {
                    // The event arrives after the move, so the name at toColumn is the moved
                    // column; in other panels that column still sits at its old index, which
                    // becomes the source there, and the column now at fromColumn marks the target.
                    String fromColumnName = mainTable.getColumnName(fromColumn);
                    String toColumnName = mainTable.getColumnName(toColumn);

                    // promulgate to other panels
                    for (int i = 0; i < riskControlPanel.length; i++) {
                        if (i != panelType) {
                            fromColumn = -1;
                            toColumn = -1;

                            RiskControlTable table = riskControlPanel[i].mainTable;

                            for (int j = 0; j < table.getColumnCount(); j++) {
                                String checkColumn = table.getColumnName(j);

                                boolean isNameColumn = isNameColumn(checkColumn);

                                if (checkColumn.equals(toColumnName) || (isNameColumn && isNameColumn(toColumnName))) {
                                    fromColumn = j;

                                    if (toColumn != -1) {
                                        break;
                                    }
                                }
                                else if (checkColumn.equals(fromColumnName) || (isNameColumn && isNameColumn(fromColumnName))) {
                                    toColumn = j;

                                    if (fromColumn != -1) {
                                        break;
                                    }
                                }
                            }

                            // Panels that lack either column, as happens when AccountName is
                            // dragged, are skipped.
                            if (fromColumn == -1 || toColumn == -1) {
                                continue;
                            }

                            riskControlPanel[i].promulgateColumnMoving = false;
                            riskControlPanel[i].mainTable.moveColumn(fromColumn, toColumn);
                            riskControlPanel[i].promulgateColumnMoving = true;
                        }
                    }
                }
            }
        }

        /**
         * Called when a scroll bar of the main table gets adjusted. Synchronizes the components' scroll bar positions
         *
         * @param adjustmentEvent
         *            scroll bar adjustment event
         */
        public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent)
        {
            // Horizontal scrolling moves the total row with the table; vertical scrolling moves
            // the selection column.
            boolean horizontalEvent =
                    ((JScrollBar) adjustmentEvent.getSource()).getOrientation() == Adjustable.HORIZONTAL;

            if (horizontalEvent) {
                int value = mainScrollPane.getHorizontalScrollBar().getValue();
                totalScrollPane.getHorizontalScrollBar().setValue(value);
            }
            else {
                int value = mainScrollPane.getVerticalScrollBar().getValue();
                // Only summary panels register the vertical listener, so selectionScrollPane
                // exists whenever this branch runs.
                selectionScrollPane.getVerticalScrollBar().setValue(value);
            }
        }

        /*
         * When panel is resized the sizes of all of the components and their scroll bars must be adjusted
         */
        public void componentResized(ComponentEvent componentEvent)
        {
            adjustPanel();
        }

        public void componentMoved(ComponentEvent componentEvent)
        {
        }

        public void componentShown(ComponentEvent componentEvent)
        {
        }

        public void componentHidden(ComponentEvent componentEvent)
        {
        }

        public void columnAdded(TableColumnModelEvent e)
        {
        }

        public void columnRemoved(TableColumnModelEvent e)
        {
        }

        public void columnSelectionChanged(ListSelectionEvent e)
        {
        }

        public void mouseClicked(MouseEvent mouseEvent)
        {
        }

        public void mouseEntered(MouseEvent mouseEvent)
        {
        }

        public void mouseExited(MouseEvent mouseEvent)
        {
        }

        /**
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(MouseEvent mouseEvent)
        {
            // Platforms raise the popup trigger on press or on release, so both handlers check for
            // it.
            if (mouseEvent.isPopupTrigger()) {
                handleMousePopupTrigger(mouseEvent);
            }
        }

        public void mouseReleased(MouseEvent mouseEvent)
        {
            if (mouseEvent.isPopupTrigger()) {
                handleMousePopupTrigger(mouseEvent);
            }
        }

        /**
         * Show the field selection menu for the clicked column header
         *
         * @param mouseEvent
         *            the popup trigger event
         */
        public void handleMousePopupTrigger(MouseEvent mouseEvent)
        {
            mouseEvent.consume();

            // build selection menu lazily
            if (popupMenu == null) {
                popupMenu = new NPopupMenu();

                selectFieldsMenuItem = new JMenuItem("Select Fields...");
                selectFieldsMenuItem.addActionListener(this);
                popupMenu.add(selectFieldsMenuItem);

                removeFieldMenuItem = new JMenuItem(theStringBundle.getString("HideField_Str"));
                removeFieldMenuItem.addActionListener(this);
                popupMenu.add(removeFieldMenuItem);
            }

            // View index of the header under the pointer, or -1 outside every column.
            int columnIndex =
                    mainTable.getTableHeader().getColumnModel().getColumnIndexAtX(mouseEvent.getX());

            // clicked outside of any column
            if (columnIndex < 0) {
                return;
            }

            clickedOnColumn = mainTable.getColumnName(columnIndex);

            // allow to disable field, but only if we're not a "name" column - these are required fields!
            removeFieldMenuItem.setVisible(!isNameColumn(clickedOnColumn) && !clickedOnColumn.equals(POSITION_ACCOUNT_COLUMN_TITLE));

            popupMenu.show(mainTable.getTableHeader(), mouseEvent.getX(), mouseEvent.getY());
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            if (actionEvent.getSource() == removeFieldMenuItem) {
                // The current screen layout with widths is kept so the remaining columns keep
                // their widths.
                String originalLayout = createFieldLayout(true);

                StringBuffer newFields = new StringBuffer();

                // Rebuilds the key list without the clicked column; name columns compare equal
                // across levels.
                String[] columns = createFieldLayout().split(COLUMN_DELIMITER);

                for (int i = 0; i < columns.length; i++) {
                    String columnName = columnNameMap.get(columns[i]);

                    if (columnName == null) {
                        columnName = mainTable.getTableModel().column1Title;
                    }

                    if (!columnsEqual(columnName, clickedOnColumn)) {
                        if (newFields.length() > 0) {
                            newFields.append(COLUMN_DELIMITER);
                        }
                        newFields.append(columns[i]);
                    }
                }

                String withWidths = restoreColumnWidths(originalLayout, newFields.toString());
                setFieldLayout(withWidths);
            }
            else if (actionEvent.getSource() == selectFieldsMenuItem) {
                selectFields();
            }
        }

        private boolean columnsEqual(String column1Name, String column2Name)
        {
            // Name columns of different levels count as equal here.
            return column1Name.equals(column2Name) || (isNameColumn(column1Name) && isNameColumn(column2Name));
        }
    }

    /**
     * Model of the special table which holds the select / unselect checkboxes
     *
     */
    private class SelectionTableModel extends AbstractTableModel {
        // model containing the info about the RiskControlTable
        private RiskControlTableModel riskControlTableModel;
        /**
         * The table this model feeds; SelectedHeaderRenderer reads and sets its selectAllRows
         * flag.
         */
        private SelectionTable selectionTable;

        /**
         * Model for underlying source RiskControlTable
         *
         * @param riskControlTableModel
         *            the RiskControlTableModel this model belongs to
         */
        public SelectionTableModel(RiskControlTableModel riskControlTableModel)
        {
            this.riskControlTableModel = riskControlTableModel;
        }

        public int getColumnCount()
        {
            return 1;
        }

        public String getColumnName(int columnIndex)
        {
            return "G";
        }

        public int getRowCount()
        {
            // Rows are the main model's cached data, so checkbox row i belongs to main row i.
            return getCachedData().size();
        }

        public Object getValueAt(int row, int column)
        {
            RiskControlData riskControlData = getCachedData().get(row);
            return riskControlData.isSelected();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        public void setValueAt(Object value, int row, int column)
        {
            // A single edit applies to the item and all its descendants, then refilters and
            // resubscribes.
            setValueAt(value, row, true);
        }

        /**
         * With fireUpdate false a bulk change skips the refilter, header check and resubscribe,
         * and the caller runs them once at the end.
         */
        public void setValueAt(Object value, int row, boolean fireUpdate)
        {
            RiskControlData riskControlData = getCachedData().get(row);

            riskControlData.setSelected((Boolean) value);

            boolean bValue = ((Boolean) value).booleanValue();
            selectAllMembers(riskControlData, bValue);

            if (fireUpdate) {
                doFilter();

                // The header checkbox is re-evaluated after the rows change.
                selectedHeaderRenderer.checkMe(this);

                manageSubscriptions();
            }

            // Even a silent change is redrawn on the next timer tick.
            drawNow = true;
        }

        public Class<?> getColumnClass(int columnIndex)
        {
            return Boolean.class;
        }

        /**
         * @param selectionTable
         *            the selectionTable to set
         */
        public void setSelectionTable(SelectionTable selectionTable)
        {
            this.selectionTable = selectionTable;
        }

        /**
         * @return the selectionTable
         */
        public SelectionTable getSelectionTable()
        {
            return selectionTable;
        }

        /**
         * Gets list of data used to build table model
         *
         * @return the cachedData
         */
        public List<RiskControlData> getCachedData()
        {
            return riskControlTableModel.getCachedData();
        }
    }

    /**
     * This is a column of selection checkboxes used to indicate which objects are "checked". For prime broker,
     * companies, and accounts the "checkbox" of an item indicates whether you see info about its members
     *
     */
    private class SelectionTable extends JTable implements MouseListener {
        /**
         * Header checkbox state: flipped by a header press and set by checkMe when every row is
         * checked.
         */
        private boolean selectAllRows = false;

        /**
         * Create a new SelectionTable
         * 
         * @param selectionTableModel
         *            the model for this SelectionTable
         */
        public SelectionTable(SelectionTableModel selectionTableModel)
        {
            super(selectionTableModel);
            selectionTableModel.setSelectionTable(this);

            // The first selection table creates both renderers with its own background; the later
            // tables share them.
            if (selectedHeaderRenderer == null) {
                selectedHeaderRenderer = new SelectedHeaderRenderer(getBackground());
                selectedRenderer = new SelectedRenderer(getBackground());
            }

            // Every change to this model re-evaluates the header checkbox.
            selectionTableModel.addTableModelListener(selectedHeaderRenderer);

            JTableHeader tableHeader = getTableHeader();

            tableHeader.addMouseListener(this);
            // The checkbox column cannot be dragged and has a fixed width of SELECTION_WIDTH.
            tableHeader.setReorderingAllowed(false);
            tableHeader.getColumnModel().getColumn(0).setHeaderRenderer(selectedHeaderRenderer);

            TableColumn column = getColumnModel().getColumn(0);
            column.setMaxWidth(SELECTION_WIDTH);
            column.setResizable(false);

            setDefaultRenderer(Boolean.class, selectedRenderer);
        }

        public void mouseClicked(MouseEvent mouseEvent)
        {
        }

        public void mouseEntered(MouseEvent mouseEvent)
        {
        }

        public void mouseExited(MouseEvent mouseEvent)
        {
        }

        /**
         * Select / unselect all checkboxes in the column when the header is pressed
         */
        public void mousePressed(MouseEvent mouseEvent)
        {
            // not ready to do anything so exit
            if (riskControlDataModel == null) {
                return;
            }

            // A press flips the header, sets every row to match without per-row refiltering, then
            // refilters and resubscribes once.
            selectAllRows = !selectAllRows;

            // repaint the header with the new state
            getTableHeader().getComponentAt(mouseEvent.getPoint()).repaint();

            SelectionTableModel tableModel = (SelectionTableModel) getModel();

            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.setValueAt(selectAllRows ? Boolean.TRUE : Boolean.FALSE, i, false);
            }

            doFilter();

            manageSubscriptions();
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        public SelectionTableModel getTableModel()
        {
            return (SelectionTableModel) super.getModel();
        }
    }

    /**
     * This class does the painting of the data
     *
     */
    private class RiskControlTable extends JTable implements MouseListener {

        /**
         * Create a new RiskControlTable
         * 
         * @param tableModel
         *            the model for this RiskControlTable
         * @param panelType
         *            the type of panel this table belongs to
         */
        public RiskControlTable(RiskControlTableModel tableModel, int panelType)
        {
            super(tableModel);

            // The model keeps a reference back to the table it feeds.
            tableModel.setTable(this);

            JTableHeader tableHeader = getTableHeader();
            tableHeader.setReorderingAllowed(true);

            // The first table's default header renderer is kept for measuring header widths.
            if (tableHeaderRenderer == null) {
                tableHeaderRenderer = tableHeader.getDefaultRenderer();
            }

            // Only position tables react to clicks, by cycling linked windows to the clicked
            // symbol.
            if (tableModel instanceof PositionTableModel) {
                addMouseListener(this);
            }

            // Position names carry a $ prefix that SymbolRenderer turns into a display symbol.
            if (panelType == POSITION_PANEL) {
                setDefaultRenderer(String.class, new SymbolRenderer());
            }
            else {
                setDefaultRenderer(String.class, NAME_RENDERER);
            }
            setDefaultRenderer(Double.class, MONEY_RENDERER);
            setDefaultRenderer(Long.class, COUNT_RENDERER);
            setDefaultRenderer(Integer.class, COUNT_RENDERER);
        }

        public RiskControlTableModel getTableModel()
        {
            return (RiskControlTableModel) super.getModel();
        }

        /**
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(MouseEvent me)
        {
            // Only plain left clicks made on the table itself count.
            if (me.getSource() != this || me.isPopupTrigger() || me.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            int clickCount = me.getClickCount();

            // With single-click cycling enabled one click cycles; otherwise a double click does.
            if (clickCount == 2) {
                if (!UserData.isEnableSingleClickCycling()) {
                    doCycle(me);
                }
            }
            else if (clickCount == 1) {
                if (UserData.isEnableSingleClickCycling()) {
                    doCycle(me);
                }
            }
        }

        /**
         * Cycle linked windows to the symbol of the clicked row
         *
         * @param me
         *            the mouse event of the click
         */
        private void doCycle(MouseEvent me)
        {
            int row = rowAtPoint(me.getPoint());

            if (row >= 0) {
                RiskControlTableModel tableModel = getTableModel();
                List<RiskControlData> data = tableModel.getCachedData();
                // The row index is used directly on the cached data, the same list the table
                // displays.
                RiskControlData riskControlData = data.get(row);
                if (riskControlData != null) {
                    String symbol = riskControlData.getString("Name");
                    if (Util.isNotEmpty(symbol)) {
                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
                        // Linked windows receive the symbol in its subscribed form.
                        CycleEventManager.cycleAll(this, symbologyInfo.getSubscribedString());
                    }
                }
            }
        }

        public void mousePressed(MouseEvent mouseEvent)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }
    }

    /**
     * This class is the TableModel. It acts as a data model for JTable. This class keeps track of the
     * data to be displayed in the JTable. Importantly, it implements methods that JTable uses to get information.
     *
     */
    private abstract class RiskControlTableModel extends AbstractTableModel {
        /**
         * True for the one-row total model, which wraps the main model of the same panel.
         */
        protected boolean isTotal;
        /**
         * Header of the Name column, naming the level this model shows.
         */
        private String column1Title;

        protected RiskControlTableModel totalMe;

        /**
         * Rows from the last buildCache; built on first use by getCachedData.
         */
        private List<RiskControlData> cachedData;
        private RiskControlTable table;

        protected Double longTotal = DOUBLE_ZERO;
        protected Double shortTotal = DOUBLE_ZERO;
        protected Double dayPLTotal = DOUBLE_ZERO;
        protected Long longSharesTotal = LONG_ZERO;
        protected Long shortSharesTotal = LONG_ZERO;
        protected Long netSharesTotal = LONG_ZERO;
        protected Double netValueTotal = DOUBLE_ZERO;

        /**
         * Create a new RiskControlTableModel for the RiskControlTable with the given total table
         * model (or null if we're not building a total table model)
         *
         * @param totalMe
         *            the main model this model totals (null if this model is a main model)
         * @param column1Title
         *            the title of the first column
         */
        public RiskControlTableModel(RiskControlTableModel totalMe, String column1Title)
        {
            this.column1Title = column1Title;
            this.totalMe = totalMe;
            isTotal = totalMe != null;
        }

        /**
         * Gets the data for the RiskControlTableModel to display
         *
         * @return the data to put in the table
         */
        protected abstract List<RiskControlData> getData();

        /**
         * Gets a cached version of the data for the RiskControlTableModel to display
         *
         * @return cached version of the data to put in the table
         */
        public List<RiskControlData> getCachedData()
        {
            if (cachedData == null) {
                buildCache();
            }
            return cachedData;
        }

        /**
         * Build the data cache that stores the info to display
         */
        public void buildCache()
        {
            // getData is recomputed from the current checked state each time; the list is then
            // sorted in place, and for the prime broker model that list is dataModel itself.
            cachedData = getData();
            if (cachedData == null) {
                // A null result is replaced by the data model's empty list.
                cachedData = RiskControlDataModel.getEmptyModel();
            }
            // Lets get all of these items sorted from this point on...
            Collections.sort(cachedData);
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount()
        {
            // A total model always reports exactly one row.
            return isTotal ? 1 : getCachedData().size();
        }

        /**
         * Get the value at the given position in the JTable
         *
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int column)
        {
            if (isTotal) {
                return getTotalValueAt(column);
            }
            else {
                return getMainValueAt(row, column);
            }
        }

        /**
         * Get the value at the given position in the main table
         *
         * @param row
         *            row to get data from
         * @param column
         *            column to get data from
         * @return the value at the given row,column location
         */
        public Object getMainValueAt(int row, int column)
        {
            RiskControlData riskControlData = getCachedData().get(row);

            // The column index picks a key from the current layout, and the row's value for that
            // key is returned.
            return riskControlData.getObject(getColumns()[column]);
        }

        /**
         * get the total value in the given column
         *
         * @param column
         *            the column of the totals table to get total for
         * @return the total of that column
         */
        public Object getTotalValueAt(int column)
        {
            // Totals come from the fields set by updateTotals; the Name column shows a fixed
            // label.
            String columnKey = getColumns()[column];
            if (columnKey.equals("Name")) {
                return "TOTALS";
            }
            else if (columnKey.equals("LongValue")) {
                return longTotal;
            }
            else if (columnKey.equals("ShortValue")) {
                return shortTotal;
            }
            else if (columnKey.equals("DayPLValue")) {
                return dayPLTotal;
            }
            else if (columnKey.equals("LongShares")) {
                return longSharesTotal;
            }
            else if (columnKey.equals("ShortShares")) {
                return shortSharesTotal;
            }
            else if (columnKey.equals("NetShares")) {
                return netSharesTotal;
            }
            else if (columnKey.equals("NetValue")) {
                return netValueTotal;
            }
            else if (columnKey.equals("AccountName")) {
                // AccountName shows the one account shared by every main row, the Multiple_Str
                // text when rows differ, and empty with no rows: rows A, A give A, rows A, B give
                // the Multiple_Str text.
                String value = EMPTY_STRING;

                for (int i = 0; i < totalMe.getRowCount(); i++) {
                    if (value.equals(EMPTY_STRING)) {
                        value = (String) totalMe.getValueAt(i, column);
                    }
                    else if (!value.equals(totalMe.getValueAt(i, column))) {
                        value = theStringBundle.getString("Multiple_Str");
                        break;
                    }
                }
                return value;
            }

            // this shouldn't happen
            System.out.println("\n\n\n********** Shouldn't reach here! *****************\n");
            return null;
        }

        /**
         * Set the table this model belongs to
         *
         * @param table
         *            the RiskControlTable this model is for
         */
        public void setTable(RiskControlTable table)
        {
            this.table = table;
        }

        /**
         * Returns the column count based on what fields are selected for viewing
         *
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return getColumns().length;
        }

        /**
         * Get the columns
         *
         * @return the column keys shown by this model
         */
        public String[] getColumns()
        {
            // Split on every call, so a new fieldLayout takes effect as soon as a structure change
            // is fired.
            String[] columns = fieldLayout.split(COLUMN_DELIMITER);

            // Non-position models drop AccountName. The layout must hold it exactly once: without
            // it the copy overruns the shorter array, and with two the last slot stays null.
            if (!(this instanceof PositionTableModel)) {
                // remove the account field from columns if we're not a position table
                String[] subset = new String[columns.length - 1];

                int position = 0;
                for (int i = 0; i < columns.length; i++) {
                    if (!columns[i].equals("AccountName")) {
                        subset[position] = columns[i];
                        position++;
                    }
                }
                columns = subset;
            }

            return columns;
        }

        /**
         * Get the title of any given column number
         *
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex)
        {
            // Keys other than Name get their translated header from columnNameMap.
            String columnName = columnNameMap.get(getColumns()[columnIndex]);

            if (columnName == null) {
                columnName = column1Title;
            }

            return columnName;
        }

        /**
         * Get the class of values that belong in each column of the table
         *
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex)
        {
            // The column class picks the renderer: Double gives money, Long gives count, String
            // gives the name or symbol renderer.
            return columnClassMap.get(getColumns()[columnIndex]);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        /**
         * @see javax.swing.table.AbstractTableModel#addTableModelListener(javax.swing.event.TableModelListener)
         */
        public void addTableModelListener(TableModelListener l)
        {
            super.addTableModelListener(l);
        }

        /**
         * @see javax.swing.table.AbstractTableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener(TableModelListener l)
        {
            super.removeTableModelListener(l);
        }

        /**
         * Update the totals
         */
        public void updateTotals()
        {
            // The cache is rebuilt first, so the sums reflect what the main table now shows; a
            // total model's getData yields the same rows as its main model.
            buildCache();

            double lTotal = 0;
            double sTotal = 0;
            double dTotal = 0;
            long lsTotal = 0L;
            long ssTotal = 0L;
            long nsTotal = 0;
            double nvTotal = 0;

            for (RiskControlData riskControlData : getCachedData()) {
                lTotal += riskControlData.getDouble("LongValue");
                sTotal += riskControlData.getDouble("ShortValue");
                dTotal += riskControlData.getDouble("DayPLValue");
                lsTotal += riskControlData.getLong("LongShares");
                ssTotal += riskControlData.getLong("ShortShares");
                nsTotal += riskControlData.getLong("NetShares");
                nvTotal += riskControlData.getDouble("NetValue");
            }

            RiskControlTableModel riskControlTableModel = this;

            riskControlTableModel.longTotal = lTotal;
            riskControlTableModel.shortTotal = sTotal;
            riskControlTableModel.dayPLTotal = dTotal;
            riskControlTableModel.longSharesTotal = lsTotal;
            riskControlTableModel.shortSharesTotal = ssTotal;
            riskControlTableModel.netSharesTotal = nsTotal;
            riskControlTableModel.netValueTotal = nvTotal;
        }
    }

    private class PrimeBrokerTableModel extends RiskControlTableModel {

        public PrimeBrokerTableModel(RiskControlTableModel totalMe)
        {
            super(totalMe, viewBundle.getString("RiskControl_PrimeBrokerColumnName"));
        }

        @Override
        public List<RiskControlData> getData()
        {
            // Every prime broker is shown, checked or not.
            return dataModel;
        }

    }

    private class CompanyTableModel extends RiskControlTableModel {

        public CompanyTableModel(RiskControlTableModel totalMe)
        {
            super(totalMe, viewBundle.getString("RiskControl_CompanyColumnName"));
        }

        @Override
        public List<RiskControlData> getData()
        {
            // Companies of checked prime brokers.
            return getMembers(getSelectedItems(dataModel));
        }

    }

    private class AccountTableModel extends RiskControlTableModel {

        public AccountTableModel(RiskControlTableModel totalMe)
        {
            super(totalMe, viewBundle.getString("RiskControl_AccountColumnName"));
        }

        @Override
        public List<RiskControlData> getData()
        {
            // Accounts of checked companies under checked prime brokers.
            return getMembers(getSelectedItems(getMembers(getSelectedItems(dataModel))));
        }

        @Override
        public void buildCache()
        {
            // Every account cache rebuild also lets updateOpenPositions react to changed checks.
            super.buildCache();

            // we want to start following the new positions
            updateOpenPositions();
        }
    }

    /**
     * This RiskControlTableModel is for the position information about stocks
     *
     */
    private class PositionTableModel extends RiskControlTableModel {

        public PositionTableModel(RiskControlTableModel totalMe)
        {
            super(totalMe, viewBundle.getString("RiskControl_SymbolColumnName"));
        }

        @Override
        public List<RiskControlData> getData()
        {
            // Positions of checked accounts under checked companies under checked prime brokers,
            // narrowed by the symbol filter.
            return filter(getMembers(getSelectedItems(getMembers(getSelectedItems(getMembers(getSelectedItems(dataModel)))))));
        }

        /**
         * Filters the positions on the symbol in the filter string
         *
         * @param list
         *            the positions to filter
         */
        private List<RiskControlData> filter(List<RiskControlData> list)
        {

            // for the filters
            filterString = new SymbologyInfo(filterString).getDisplayString();

            // filterString has just been rewritten to its display form in the shared field; blank
            // means every position passes.
            boolean noFilter = filterString == null || filterString.trim().length() == 0;

            List<RiskControlData> filteredList = new Vector<RiskControlData>();

            for (RiskControlData riskControlData : list) {
                // Each position's flag is set to whether it passes, so passing positions count as
                // checked in later selection walks.
                if (((RiskControlPosition) riskControlData).containsSymbolID(filterString) || noFilter) {
                    riskControlData.setSelected(Boolean.TRUE);
                    filteredList.add(riskControlData);
                }
                else {
                    riskControlData.setSelected(Boolean.FALSE);
                }
            }

            return filteredList;
        }

        /*
         * Override the superclass so we can prepend $ to field value for display only
         */
        public Object getMainValueAt(int row, int column)
        {
            RiskControlPosition riskControlPosition =
                    (RiskControlPosition) getCachedData().get(row);
            String columnKey = getColumns()[column];
            if (columnKey.equals("Name")) {
                // The $ prefix marks position symbols for SymbolRenderer.
                return "$" + riskControlPosition.getDisplaySymbol();
            }
            else {
                return riskControlPosition.getObject(columnKey);
            }
        }
    }

    /**
     * Renderer for money values, with negative numbers in parentheses
     * 
     */
    private class MoneyRenderer extends RiskControlCellRenderer implements TableCellRenderer {
        /**
         * Whole amounts with digit grouping; DecimalFormat rounds half-even, so 2.5 shows as $2
         * and 3.5 as $4.
         */
        private final NumberFormat NUMBER_FORMAT = new DecimalFormat("$###,###,###,###,###");

        public MoneyRenderer()
        {
            super();
            setHorizontalAlignment(RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, int row,
                int column)
        {
            double dValue = ((Double) value).doubleValue();

            boolean negative = dValue < 0;

            // Negatives show in parentheses and positives get a trailing space to stay aligned:
            // -1234.6 gives ($1,235) and 1234.6 gives $1,235 followed by a space.
            String sValue =
                    (negative ? "(" : EMPTY_STRING)
                            + NUMBER_FORMAT.format(dValue * (negative ? -1 : 1))
                            + (negative ? ")" : " ");

            setText(sValue);

            // The colour is chosen by the header text of the column being drawn.
            setColors(table.getColumnName(column), dValue);

            return this;
        }

        /**
         * Change the foreground color depending on the column and on if the value is negative or positive
         * 
         * @param columnName
         *            the name of the column
         * @param value
         *            the value associated with the column
         */
        protected void setColors(String columnName, double value)
        {

            // Day P&L uses the positive P&L colour above zero and the negative one below; total
            // money uses the long and short colours; zero keeps the default foreground.
            if (columnName.equals(viewBundle.getString("RiskControl_DayPLColumnName"))) {
                if (value > 0) {
                    setForeground(getColor(POSITIVE_PL_STRING));
                }
                else if (value < 0) {
                    setForeground(getColor(NEGATIVE_PL_STRING));
                }
            }
            else if (columnName.equals(viewBundle.getString("RiskControl_TotalMoneyColumnName"))) {
                if (value > 0) {
                    setForeground(getColor(LONG_POSITION_STRING));
                }
                else if (value < 0) {
                    setForeground(getColor(SHORT_POSITION_STRING));
                }
            }
            else if (value < 0) {
                // Other money columns turn red when negative, the lighter red when all three
                // background components are below 128.
                Color color = getBackground();
                boolean darkBackground =
                        color.getBlue() < 128 && color.getRed() < 128 && color.getGreen() < 128;
                setForeground(darkBackground ? BRIGHTER_RED : Color.red);
            }
        }

        public String toString()
        {
            return getText();
        }

    }

    /**
     * Renderer for share counts, with negative numbers in parentheses
     * 
     */
    private class CountRenderer extends RiskControlCellRenderer implements TableCellRenderer {
        private final NumberFormat NUMBER_FORMAT = new DecimalFormat("###,###,###,###,###");

        public CountRenderer()
        {
            super();
            setHorizontalAlignment(RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, int row,
                int column)
        {
            long lValue = ((Long) value).longValue();

            boolean negative = lValue < 0;

            // Example: -1500 shows as (1,500) and 1500 as 1,500 followed by a space.
            String sValue =
                    (negative ? "(" : EMPTY_STRING)
                            + NUMBER_FORMAT.format(lValue * (negative ? -1 : 1))
                            + (negative ? ")" : " ");

            setText(sValue);

            setColors(table.getColumnName(column), lValue);

            return this;
        }

        /**
         * Change the foreground color depending on the column and on if the value is negative or positive
         * 
         * @param columnName
         *            the name of the column
         * @param value
         *            the value associated with the column
         */
        protected void setColors(String columnName, long value)
        {
            // Net position uses the long and short colours; other counts turn red when negative.
            if (columnName.equals(viewBundle.getString("RiskControl_NetPositionColumnName"))) {
                if (value > 0) {
                    setForeground(getColor(LONG_POSITION_STRING));
                }
                else if (value < 0) {
                    setForeground(getColor(SHORT_POSITION_STRING));
                }
            }
            else if (value < 0) {
                Color color = getBackground();
                boolean darkBackground =
                        color.getBlue() < 128 && color.getRed() < 128 && color.getGreen() < 128;
                setForeground(darkBackground ? BRIGHTER_RED : Color.red);
            }
        }

        public String toString()
        {
            return getText();
        }

    }

    private abstract class RiskControlCellRenderer extends JLabel implements TableCellRenderer {
        public RiskControlCellRenderer()
        {
            super();
            setOpaque(true);
        }

        /**
         * Colours and font are reset before each cell, since one renderer component draws every
         * cell and would otherwise keep the previous cell's colours.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            setStyle();

            return getTableCellRendererComponent(table, value, row, column);
        }

        public abstract Component getTableCellRendererComponent(JTable table, Object value,
                int row, int column);

        /**
         * set the resource defaults
         */
        protected void setStyle()
        {
            setBackground(getColor(BACKGROUND_STRING));
            setForeground(getColor(FOREGROUND_STRING));
            setFont(false);
        }

        /**
         * Set the current font, either normal or bold
         *
         * @param makeBold
         *            true to make font bold
         */
        protected void setFont(boolean makeBold)
        {
            // With no table font set, the label keeps its current font.
            if (tableFont != null) {
                setFont(makeBold ? tableFont.deriveFont(Font.BOLD) : tableFont);
            }
        }
    }

    /**
     * Renderer used in SelectionTable for the checkboxes
     * 
     */
    private class SelectedRenderer extends JCheckBox implements TableCellRenderer {
        Color color;

        /**
         * Create a new SelectedRenderer whose background starts the same as the color given
         * 
         * @param color
         *            the Color to have the background start out as
         */
        public SelectedRenderer(Color color)
        {
            this.color = color;
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(color);
        }

        /**
         * This is called when it is necessary to render a new cell. If the cell is checked, the background is turned
         * green, else restored to original color
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Checked rows get a green background; a null value returns no component.
            if (value != null) {
                boolean bValue = ((Boolean) value).booleanValue();
                setSelected(bValue);
                setBackground(bValue ? Color.green : color);

                if (tableFont != null) {
                    setFont(tableFont);
                }

                return this;
            }
            return null;
        }
    }

    /**
     * Renderer used in SelectionTable for the header
     * 
     */
    private static class SelectedHeaderRenderer extends JCheckBox
            implements TableCellRenderer, TableModelListener {
        private Color color;

        /**
         * Create a new SelectedHeaderRenderer whose background starts the same as the given
         * color. The header for selected column has green background if all cells are selected, otherwise it has
         * original background color
         * 
         * @param color
         *            the Color to set the background to
         */
        public SelectedHeaderRenderer(Color color)
        {
            this.color = color;
            setOpaque(true);
            setBorder(new EmptyBorder(0, 2, 0, 0));
            setHorizontalAlignment(SwingConstants.LEFT);
            setBackground(color);
        }

        /**
         * Paints header green if column is checked, else original background color
         * 
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
         *      boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            SelectionTable selectionTable = (SelectionTable) table;

            // The header follows the table's selectAllRows flag rather than the rows themselves.
            setSelected(selectionTable.selectAllRows);

            setBackground(selectionTable.selectAllRows ? Color.green : color);

            return this;
        }

        /**
         * Checks header if all cells in the SelectedTableModel are checked
         * 
         * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
         * @see com.rentazo.fa.view.risk.RiskControlView.SelectedHeaderRenderer#checkMe
         */
        public void tableChanged(TableModelEvent e)
        {
            checkMe((SelectionTableModel) e.getSource());
        }

        /**
         * Checks header if all cells in the SelectedTableModel are checked
         *
         * @param selectionTableModel
         *            the SelectedTableModel to use to determine what to do with the check box
         */
        public void checkMe(SelectionTableModel selectionTableModel)
        {
            if (selectionTableModel != null) {
                int selectCount = 0;

                for (int i = 0; i < selectionTableModel.getRowCount(); i++) {
                    if (selectionTableModel.getValueAt(i, 0) == Boolean.TRUE) {
                        selectCount++;
                    }
                }

                // Example: 3 of 3 rows checked sets the flag; 2 of 3, or an empty table, clears
                // it.
                selectionTableModel.getSelectionTable().selectAllRows =
                        selectCount == selectionTableModel.getRowCount()
                                && selectCount > 0;

                selectionTableModel.getSelectionTable().getTableHeader().repaint();
            }
        }
    }

    /**
     * Renderer for name columns
     * 
     */
    private class NameRenderer extends RiskControlCellRenderer implements TableCellRenderer {

        public NameRenderer()
        {
            super();
            setBorder(new DefaultTableCellRenderer().getBorder());
        }

        public Component getTableCellRendererComponent(JTable table, Object value, int row,
                int column)
        {
            setText(value != null ? value.toString() : EMPTY_STRING);

            return this;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return getText();
        }

    }

    /**
     * Renderer for position symbols, optionally showing the currency
     * 
     */
    private class SymbolRenderer extends NameRenderer {

        public SymbolRenderer()
        {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, int row,
                int column)
        {
            setText(value != null ? convertSymbol(value.toString(), row) : EMPTY_STRING);

            return this;
        }

        private String convertSymbol(String symbolIn, int row)
        {
            // Only $-prefixed text, as written by PositionTableModel, is converted; the total
            // row's label passes through unchanged.
            if (symbolIn.startsWith("$")) {
                symbolIn = new SymbologyInfo(symbolIn.substring(1)).getDisplayString();

                if (showCurrency) {
                    // The currency is read from the same row of the position table's cached data.
                    symbolIn =
                            symbolIn
                                    + " ("
                                    + riskControlPanel[POSITION_PANEL].mainTable.getTableModel().getCachedData().get(row).getString("Currency")
                                    + ')';
                }
            }
            return symbolIn;
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return getText();
        }

    }

    /**
     * Listener for subscriptions of open position symbols to update when the price of positions change
     * 
     */
    private class RiskSymbolListener implements NSymbolChangedListener {

        /**
         * Create a new RiskSymbolListener
         */
        public RiskSymbolListener()
        {
        }

        /**
         * Record a changed symbol so the redraw task updates its positions
         */
        public void doSymbol(String inSymbol)
        {
            // Runs on whatever thread delivers symbol events; the lock pairs with the drain in
            // updatePositionsWithNewSymbols.
            synchronized (symbolLock) {
                updatedSymbols.add(inSymbol);
                symbolsUpdated = true;
            }
        }

        public void doSymbolTradeBidAsk(TradeBidAskInfo tradeBidAskInfo)
        {
            doSymbol(tradeBidAskInfo.getSymbol());
        }

        /**
         * Get which types of things we want to listen to
         *
         * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
         */
        public int getChangeTypeMask()
        {
            // Register for all change types
            return -1;
        }

        /**
         * Listen for changes that effect the symbol
         *
         * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(com.rentazo.fa.event.SymbologyInfo,
         *      com.rentazo.fa.data.NSymbolChangedEvent)
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // Both branches record a symbol string; trade, bid and ask events carry their own
            // symbol.
            if (event instanceof NSymbolTradeBidAskChangedEvent) {
                TradeBidAskInfo tradeBidAskInfo =
                        ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo();
                doSymbolTradeBidAsk(tradeBidAskInfo);
            }
            else {
                doSymbol(symbologyInfo.getSubscribedString());
            }

        }
    }

    protected void initRedrawRow()
    {
        // Daemon timer, so it does not keep the JVM alive; it first runs DRAW_TIME from now and
        // then every SLEEP_TIME.
        redrawTask = new RedrawTask();
        redrawTimer = new Timer("Risk Redraw", true);
        redrawTimer.schedule(redrawTask, new Date(System.currentTimeMillis() + DRAW_TIME),
                SLEEP_TIME);
    }

    /**
     * TimerTask to use to do the actual redraw
     */
    private class RedrawTask extends TimerTask {

        /**
         * Execute the timed event loop. This first checks to see if there are any redraws that need done right now. If
         * so do them. Otherwise redraw updated symbols once enough time has passed since the last update.
         *
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            // A forced draw happens on the next tick; a price-only change waits until DRAW_TIME
            // has passed since the last draw, so changes arriving 1 s after a draw are drawn on
            // the first tick after 3 s.
            if (drawNow) {
                updatePositionsWithNewSymbols();

                if (needsRecalculation) {
                    recalculateAll();
                }
                // repaint only queues a request for the event thread; this task itself runs on the
                // timer thread.
                repaint();
                drawNow = false;
                symbolsUpdated = false;
                lastUpdateTime = System.currentTimeMillis();
            }
            else if (symbolsUpdated && System.currentTimeMillis() > lastUpdateTime + DRAW_TIME) {
                updatePositionsWithNewSymbols();

                if (needsRecalculation) {
                    recalculateAll();
                }
                repaint();
                symbolsUpdated = false;
                lastUpdateTime = System.currentTimeMillis();
            }
        }

        /**
         * Check for any updated symbols and put those on the current positions
         */
        public void updatePositionsWithNewSymbols()
        {
            Set<String> localCopyUpdatedSymbols = null;

            // The pending set is copied and cleared under the lock, so symbols arriving during the
            // update wait for the next pass.
            synchronized (symbolLock) {
                localCopyUpdatedSymbols = new HashSet<String>(updatedSymbols.size());
                localCopyUpdatedSymbols.addAll(updatedSymbols);
                updatedSymbols.clear();
            }

            // Day P&L is expressed in the currency named by the order-entry currency setting.
            String currency =
                    Currencies.getCurrencyByID(OESettingsData.getDefaults().getProperty(null, "oe.currency.string.id")).getName();

            boolean doRecalculate = false;

            for (String inSymbol : localCopyUpdatedSymbols) {
                SymbolData symbolData = null;

                // skip symbols for which no subscription has stored symbol data
                symbolData = symbolDataMap.get(inSymbol);
                if (symbolData == null) {
                    continue;
                }

                // Walks every position under every account, checked or not, and updates those with
                // this symbol.
                for (RiskControlData data : getMembers(getMembers(getMembers(dataModel)))) {
                    RiskControlPosition riskControlPosition = (RiskControlPosition) data;

                    if (riskControlPosition.getString("Name").equals(inSymbol)) {
                        double price = getPrice(riskControlPosition.isShort(), symbolData, defaults);
                        // A position without overnight shares whose current price equals its
                        // entry price is skipped and keeps its last day P&L.
                        if (price !=
                                riskControlPosition.getEntryPrice().doubleValue()
                                || riskControlPosition.getOvernightShares() != 0) {
                            double dayPL =
                                    computeDayPL(riskControlPosition.getEntryPrice(), price,
                                            riskControlPosition.getTodaysShares(),
                                            riskControlPosition.getOvernightShares(),
                                            riskControlPosition.isShort(), symbolData, currency);
                            riskControlPosition.setDouble("DayPLValue", dayPL);
                            doRecalculate = true;
                        }
                    }
                }
            }

            // Any change requests the summing, which run then performs in the same tick.
            if (doRecalculate) {
                needsRecalculation = true;
                symbolsUpdated = true;
            }
        }
    }

    /*
     * Placeholder for use under selection column
     */
    private class PlaceHolder extends JComponent {

        public PlaceHolder(int height)
        {
            setHeight(height);

            setBorder(SCROLLPANE_BORDER);
        }

        public void setHeight(int height)
        {
            Dimension size = new Dimension(SELECTION_WIDTH, height);
            setPreferredSize(size);
            setMinimumSize(size);
        }

        public void paintComponent(Graphics graphics)
        {
            // Fills the area inside the 1 pixel border with the stored background colour.
            graphics.setColor(colorMap.get(BACKGROUND_STRING));

            Rectangle bounds = graphics.getClipBounds();

            graphics.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        }
    }

    /**
     * Refreshes the view when the order entry service changes
     * 
     */
    private class CurrencyChangedListener extends EREventListener {

        /**
         * Create a new currency changed listener
         * 
         * @param target
         *            the target of the listener
         */
        public CurrencyChangedListener(Object target)
        {
            super(target);
        }

        /**
         * Act on the event
         */
        public void doEvent(EventObject event)
        {
            // Any order-entry service change reloads the view and keeps the checked items.
            if (event instanceof OEServiceChangedEvent) {

                refresh(true);
            }
        }
    }

    /**
     * Dialog that allows user to select fields and position for the table
     * 
     */
    private class RiskControlFieldDialog extends NDialog
            implements ActionListener, DNDListener {
        private LeftList unselectedList;
        private RightList selectedList;
        private JButton removeButton;
        private JButton addButton;
        private JButton upButton;
        private JButton downButton;
        private JButton okButton;
        private JButton cancelButton;

        /**
         * Create a new RiskControlFieldDialog for RiskControlView
         */
        public RiskControlFieldDialog()
        {
            // Modal dialog owned by this view.
            super(RiskControlView.this, "Select Fields", true);

            createFieldLayout(true);
            setupGUI();
            // The lists are filled after setupGUI, which creates them.
            setupLists();
            setLocationRelativeTo(getMainFrame().getJFrame());
        }

        private void setupGUI()
        {
            addButton = new JButton(RIGHT_ICON);
            addButton.addActionListener(this);

            removeButton = new JButton(LEFT_ICON);
            removeButton.addActionListener(this);

            initButton(addButton, true);
            initButton(removeButton, true);

            JPanel leftRightButtonPanel = new JPanel(new FormLayout("5px, fill:default, 5px",
                    "5px:grow, default, 10px, default, 5px:grow"));
            leftRightButtonPanel.add(addButton, "2, 2");
            leftRightButtonPanel.add(removeButton, "2, 4");

            upButton = new JButton(UP_ICON);
            upButton.addActionListener(this);

            downButton = new JButton(DOWN_ICON);
            downButton.addActionListener(this);

            initButton(upButton, false);
            initButton(downButton, false);

            JPanel upDownButtonPanel = new JPanel(new FormLayout("5px:grow, default, 10px, default, 5px:grow", "5px, default, 5px"));
            upDownButtonPanel.add(upButton, "2, 2");
            upDownButtonPanel.add(downButton, "4, 2");

            LAFButtonbarPanel okCancelButtonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
            okButton = new JButton(theStringBundle.getString("OK_Str"));
            okButton.addActionListener(this);

            cancelButton = new JButton(theStringBundle.getString("Cancel_Str"));
            cancelButton.addActionListener(this);

            okButton.setPreferredSize(cancelButton.getPreferredSize());

            okCancelButtonPanel.add(okButton);
            okCancelButtonPanel.add(cancelButton);

            unselectedList = new LeftList();
            selectedList = new RightList();

            JPanel mainPanel =
                    new JPanel(
                            new FormLayout(
                                    "10px, fill:170px:grow, 5px, default, 5px, fill:170px:grow, 10px",
                                    "8px, default, 5px, fill:[200,default]:grow, 0px, default, 3px"));

            mainPanel.add(ViewDefaults.getTitleDivider(viewBundle.getString("RiskControl_AvailableFields"),0), "2, 2");
            mainPanel.add(ViewDefaults.getTitleDivider(viewBundle.getString("RiskControl_SelectedFields"),0), "6, 2");
            mainPanel.add(new JScrollPane(unselectedList), "2, 4");
            mainPanel.add(leftRightButtonPanel, "4, 4");
            mainPanel.add(new JScrollPane(selectedList), "6, 4");
            mainPanel.add(upDownButtonPanel, "6, 6");

            setLayout(new BorderLayout());
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);

            pack();
        }

        /**
         * Margins differ slightly under Nimbus; vertical buttons are tall and narrow, horizontal
         * ones wide and short.
         */
        private void initButton(JButton button, boolean isVertical)
        {
            if (isVertical) {
                if (LAFSettings.isNimbusLookAndFeel()) {
                    NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
                }
                else {
                    NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
                }
            }
            else {
                if (LAFSettings.isNimbusLookAndFeel()) {
                    NSwingUtils.setMargin(button, new Insets(3, 12, 3, 12));
                }
                else {
                    NSwingUtils.setMargin(button, new Insets(3, 13, 2, 12));
                }
            }

            button.setHorizontalAlignment(JButton.CENTER);
            button.setVerticalAlignment(JButton.CENTER);

            button.setHorizontalTextPosition(JButton.CENTER);
            button.setVerticalTextPosition(JButton.CENTER);

            button.setIconTextGap(0);
        }

        private void setupLists()
        {
            // The lists show translated headers; Name and AccountName are always kept and so are
            // never offered.
            String currentFieldLayout = createFieldLayout();

            List<String> currentFields = Arrays.asList(currentFieldLayout.split(COLUMN_DELIMITER));

            for (String columnKey : currentFields) {
                if (!(columnKey.equals("Name") || columnKey.equals("AccountName"))) {
                    selectedList.addElement(columnNameMap.get(columnKey));
                }
            }

            // Every translated header except AccountName's is offered as available, including ones
            // already selected, in HashMap order.
            Vector<String> mostColumns = new Vector<String>(columnNameMap.values());
            mostColumns.remove(columnNameMap.get("AccountName"));
            unselectedList.addElements(mostColumns);
        }

        /*
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent actionEvent)
        {
            if (actionEvent.getSource() == okButton) {
                updateLayout();
                dispose();
            }
            else if (actionEvent.getSource() == cancelButton) {
                dispose();
            }
            else if (actionEvent.getSource() == removeButton) {
                selectedList.removeSelectedValues();
            }
            else if (actionEvent.getSource() == addButton) {
                List<String> selectedValues = unselectedList.getSelectedValuesList();
                selectedList.addElements(selectedValues);
            }
            else if (actionEvent.getSource() == upButton) {
                String selection = selectedList.getSelectedValue();
                int selectedIndex = selectedList.getSelectedIndex();
                // Moves the selected field one place up and keeps it selected; the first row
                // cannot move up.
                if (selection != null && selectedIndex > 0) {
                    selectedList.removeElementAt(selectedIndex);
                    selectedList.insertElementAt(selection, selectedIndex - 1);
                    selectedList.setSelectedIndex(selectedIndex - 1);
                }
            }
            else if (actionEvent.getSource() == downButton) {
                String selection = selectedList.getSelectedValue();
                int selectedIndex = selectedList.getSelectedIndex();
                // Moves the selected field one place down and keeps it selected; the last row
                // cannot move down.
                if (selection != null && selectedIndex < selectedList.elementCount() - 1) {
                    selectedList.removeElementAt(selectedIndex);
                    selectedList.insertElementAt(selection, selectedIndex + 1);
                    selectedList.setSelectedIndex(selectedIndex + 1);
                }
            }
        }

        /*
         * Update the field layout based on the selected and reordered items in the list
         */
        private void updateLayout()
        {
            String originalLayout = createFieldLayout(true);

            // Remembers where the fixed Name and AccountName columns sat so they can be put back
            // near the same place.
            int nameColumnIndex = indexOf(originalLayout, "Name");
            int accountNameColumnIndex = indexOf(originalLayout, "AccountName");

            ListModel listModel = selectedList.getModel();

            int listSize = listModel.getSize();

            List<String> columns = new ArrayList<String>(listSize + 2);

            for (int i = 0; i < listSize; i++) {
                String columnName = listModel.getElementAt(i).toString();

                // Maps each translated header back to its key by scanning columnNameMap.
                for (String key : columnNameMap.keySet()) {
                    String value = columnNameMap.get(key);

                    if (value.equals(columnName)) {
                        columns.add(key);
                    }
                }
            }

            // Example: original Name+80,LongValue+60,AccountName+90 with ShortValue, LongValue
            // selected: Name goes back to index 0, and AccountName's index 2 is not below the list
            // size 2, so it is appended, giving Name,ShortValue,LongValue,AccountName.
            if (nameColumnIndex < accountNameColumnIndex) {
                if (nameColumnIndex >= listSize) {
                    columns.add("Name");
                    columns.add("AccountName");
                }
                else {
                    columns.add(nameColumnIndex, "Name");

                    if (accountNameColumnIndex >= listSize) {
                        columns.add("AccountName");
                    }
                    else {
                        columns.add(accountNameColumnIndex, "AccountName");
                    }
                }
            }
            else {
                if (accountNameColumnIndex >= listSize) {
                    columns.add("AccountName");
                    columns.add("Name");
                }
                else {
                    columns.add(accountNameColumnIndex, "AccountName");

                    if (nameColumnIndex >= listSize) {
                        columns.add("Name");
                    }
                    else {
                        columns.add(nameColumnIndex, "Name");
                    }
                }
            }

            StringBuffer newFieldLayout = new StringBuffer();

            for (String columnName : columns) {
                if (newFieldLayout.length() > 0) {
                    newFieldLayout.append(COLUMN_DELIMITER);
                }
                newFieldLayout.append(columnName);
            }

            // Kept columns keep their widths; ShortValue in that example gets the default width.
            String withWidths = restoreColumnWidths(originalLayout, newFieldLayout.toString());

            setFieldLayout(withWidths);
        }

        private int indexOf(String columnList, String columnKey)
        {
            // Returns the position of a key in a layout, ignoring +width suffixes, or -1 when the
            // key is absent.
            int index = -1;
            String[] columns = columnList.split(COLUMN_DELIMITER);

            for (int i = 0; i < columns.length; i++) {
                String checkColumn = columns[i];

                if (checkColumn.indexOf(PLUS) != -1) {
                    checkColumn = checkColumn.substring(0, checkColumn.indexOf(PLUS));
                }

                if (checkColumn.equals(columnKey)) {
                    index = i;
                    break;
                }
            }

            return index;
        }

        /**
         * @see com.rentazo.fa.view.DNDListener#addItemsToDestination(javax.swing.JComponent)
         */
        public void addItemsToDestination(JComponent destComp)
        {
        }

        /**
         * @see com.rentazo.fa.view.DNDListener#removeItemsFromSource()
         */
        public void removeItemsFromSource()
        {
        }

        /**
         * List component with items user can select field from
         * 
         */
        private class LeftList extends SelectedStringsDNDList implements MouseListener {
            /**
             * Create a new left list component
             */
            public LeftList()
            {
                super(true, RiskControlFieldDialog.this);
                addMouseListener(this);
            }

            /**
             * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
             */
            public void mouseClicked(MouseEvent mouseEvent)
            {
                // A double-click acts like the add button.
                if (mouseEvent.getClickCount() > 1) {
                    addButton.doClick();
                }
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }
        }

        /**
         * List showing which fields selected
         * 
         */
        private class RightList extends SelectedStringsDNDList implements MouseListener {

            /**
             * Create a new right list component
             */
            public RightList()
            {
                super(false, RiskControlFieldDialog.this);
                // Drops within the selected list reorder it.
                setOkToDropOnSelf(true);
                addMouseListener(this);
            }

            public void mouseClicked(MouseEvent mouseEvent)
            {
                // A double-click acts like the remove button.
                if (mouseEvent.getClickCount() > 1) {
                    removeButton.doClick();
                }
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }
        }
    }

    /**
     * @return the defaults
     */
    public OrderEntryDefaults getDefaults()
    {
        // The view's own defaults, holding the P&L choices loaded for it.
        return defaults;
    }

    public void symbolChanged(String newSubscribeSymbol)
    {
        // Called by the symbol field when its symbol changes.
        newSymbol(newSubscribeSymbol);
    }

    /**
     * @return whether or not the currency string should be appended to symbol in main table
     */
    public boolean isShowCurrency()
    {
        return showCurrency;
    }

    public void setInitialFocus()
    {
        symbolTextField.requestFocusInWindow();
    }

    /**
     * @param showCurrency
     *            the showCurrency to set
     */
    public void setShowCurrency(boolean showCurrency)
    {
        // SymbolRenderer reads this on every paint; no redraw is requested here.
        this.showCurrency = showCurrency;
    }

    public void targetChanged(NTarget newTarget)
    {
    }

    /**
     * Listener for changes in the symbol that this view has open position information about
     * 
     */
    class CurrentRiskSymbolChangedListener implements NSymbolChangedListener {
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
        }

        public int getChangeTypeMask()
        {
            return -1;
        }
    }
}
