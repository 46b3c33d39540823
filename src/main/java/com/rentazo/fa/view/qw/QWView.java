/*
 * Builds a quote watch screen from one or more side-by-side QWTable panes and a separate LME
 * table. The panes share columns, scrolling, link value, edit lock and sort order, and the LME
 * table sits below them in a vertical split when an LME group is loaded in an LMEParentFrame.
 * Panes fire EditPaneEvent, ChangeGroupEvent and field-change events into actionPerformed, which
 * adds or removes panes, saves or loads a group list, and copies each column change onto the other
 * tables. Sorting works on sections gathered across the panes, is refused while ranking runs or
 * while pauseRankingAndSorting is in effect, and is retried by InitialSortThread after layout or
 * group loads. UnsortedManager snapshots each pane's symbol order so that stopping ranking can
 * restore it with later edits replayed. Autocycle, LME active-list loading and expired-futures
 * auto-roll run from timers, threads or a single worker and post their table changes for later
 * execution.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolCollectionData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.localfilter.LocalFilterable;
import com.rentazo.fa.data.filter.localfilter.QuoteAction;
import com.rentazo.fa.data.lme.LMEActiveListAddEvent;
import com.rentazo.fa.data.lme.LMEActiveListRequestListener;
import com.rentazo.fa.data.lme.LMEActiveSubscriber;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.ranking.Rankable;
import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingEngine;
import com.rentazo.fa.data.ranking.RankingEngineBase;
import com.rentazo.fa.data.ranking.RankingItem;
import com.rentazo.fa.data.ranking.RankingSettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.filter.local.FilterButtonEvent;
import com.rentazo.fa.event.qw.ChangeAllFieldEvent;
import com.rentazo.fa.event.qw.ChangeGroupEvent;
import com.rentazo.fa.event.qw.ChangeOneFieldEvent;
import com.rentazo.fa.event.qw.ChangeSymbolEvent;
import com.rentazo.fa.event.qw.EditPaneEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.QWBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.ExportableComponent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesData;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesDialog;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesTimer;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.qw.wizard.QWSymbolGroupListManager;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.morganmarkets.json.DirectPayload;
import com.rentazo.morganmarkets.json.DirectPayloadWindow;
import com.rentazo.morganmarkets.json.DirectSymbolPayload;
import com.rentazo.morganmarkets.json.JSONPayloadHelper;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QuoteWatch view.
 */
@SuppressWarnings("serial")
public class QWView extends View implements ComboViewable, QWTableParentView, ExportableComponent, NPrintable,
        ActionListener, AdjustmentListener, Filterable, Rankable, LocalFilterable {
    /**
     * Debug logger; most progress and error messages in this class go through StringOut instead.
     */
    private static final Logger logger = LoggerFactory.getLogger(QWView.class);
    /**
     * Two resource handlers resolved once per class load: toolBarBundle supplies the toolbar texts
     * and autocycle tooltips, stringBundle supplies the frame title, the pane-removal prompt and
     * the log tab label.
     */
    protected static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(QWBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class
            .getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String LAYOUT_ID = "QWView";
    /**
     * Upper bound on side-by-side panes: addNewPane ignores requests at this count, and
     * updateAddRemovePaneMenus disables the add item on every pane once it is reached.
     */
    private static final int MAX_PANES = 10;
    private static final String TITLE = stringBundle.getString("QW_Frame_Title");
    private static final String REMOVE_WARNING = stringBundle.getString("QW_RemovePane_Warning");
    private static final String REMOVE_TITLE = stringBundle.getString("QW_RemovePane_Title");
    private static final String LOG_STRING = stringBundle.getString("FV_Log_String");
    private static final String START_AUTOCYCLE = toolBarBundle.getString("autocycleItem");
    private static final String STOP_AUTOCYCLE = toolBarBundle.getString("stopAutocycle");
    private static final String VOLUME_HEADER = "Volume";
    /**
     * Suffix of the layout key that holds the selected group name; loadLayout reads it first,
     * because whether it is present decides if the panes take their symbols from the layout or
     * from the group list.
     */
    static final String CURRENT_GROUPLIST_LID = "QWGroupName";
    /**
     * Key suffixes appended to the layout name so the four action panels, the tools-hidden flag,
     * the local filter table and the LME table each store their settings under keys of their own.
     */
    private static final String TOP_ACTION_LID = "TopA";
    private static final String BOTTOM_ACTION_LID = "BottomA";
    private static final String RIGHT_ACTION_LID = "RightA";
    private static final String LEFT_ACTION_LID = "LeftA";
    private static final String HIDE_TOOLS_LID = "HideTools";
    private static final String GROUP_LID = "Group";
    private static final String LOCAL_FILTER_LID = "LocalFilter";
    private static final String LME_LIST_LID = "LMEList";
    /**
     * Base title of the local filter tab; updateFilterStatusName appends the filter name to it,
     * and the filter button listener puts the bare title back when filtering ends.
     */
    private static final String LOCAL_FILTER = "Local";
    /**
     * Layout key suffix under which saveSplitPaneLocation is written and from which
     * layoutSplitPaneLocation is read.
     */
    private static final String LME_WATCH_DIVIDER_LOCATION = "lmeWatchDividerLocation";
    /**
     * Autocycle interval in seconds used when the layout holds no saved value.
     */
    private static final int DEFAULT_AUTOCYCLE_SECONDS = 3;
    /**
     * Divider thickness in pixels used only while an LME watch list is split;
     * updateLastLMEWatchSplitPaneLocation also uses it as the margin that rejects divider
     * positions at the very bottom of the split pane.
     */
    private static final int DIVIDER_SIZE = 6;
    /**
     * First pane of tableList and the template for new panes: it supplies column ids, widths,
     * font, color scheme and row count. removePane replaces it with the new first pane when it is
     * removed.
     */
    private QWTable table;
    /**
     * Pane holding the autocycle highlight; set to the focused pane when autocycle starts and
     * moved to whichever pane holds the next symbol.
     */
    private QWTable currentTable; // Used during Autocycle
    /**
     * Row last highlighted by autocycle. At -1 the start takes the focused pane's selected row; it
     * is not reset when autocycle stops, so a restart continues after the row last shown.
     */
    private int lastCycledRow = -1;
    /**
     * Panes in left-to-right order. A pane's position in this list is the index written to layouts
     * and group lists and stored in each QWSymbolSection, so order must match the grid.
     */
    private LinkedTableList tableList;
    private JPanel subMainPanel;
    private JPanel mainPanel;
    private JPanel tablePanel;
    /**
     * Vertical split with tablePanel on top and lmeTablePanel below. Outside LME groups the bottom
     * component is null and the divider is hidden at 100%.
     */
    private JSplitPane splitPane = null;
    /**
     * Divider position read from the layout; the next LME watch group load uses it once and sets
     * it back to -1.
     */
    private int layoutSplitPaneLocation = -1;
    /**
     * Latest divider position kept while an LME watch list was shown; it is written to the layout
     * and reused by later LME watch loads when no one-shot layout value is pending.
     */
    private int saveSplitPaneLocation = -1;
    private JPanel lmeTablePanel;
    /**
     * Built for every frame so the view can show LME data later, but many paths, such as sorting,
     * exports, scroll syncing and symbol gathering, touch it only when isLMEParentFrame is true.
     */
    private QWTable lmeTable;
    /**
     * Receives replies to the LME active-list requests made in loadGroup and hands them to the
     * single background worker.
     */
    private LMEActiveListRequestListener lmeListener = new LMEActiveListListener();
    private MainFrame parentFrame = null;
    /**
     * Action panel visibility and fonts; setViewOptions and loadLayout pass them to
     * doActionPanels, which also rebuilds the tab arrangement.
     */
    private QWViewOptions viewOptions = new QWViewOptions();

    /**
     * Holds the split pane, local filter and log tabs, but only while at least one action panel is
     * visible; otherwise the split pane sits directly in subMainPanel.
     */
    private NTabbedPane tabbedPane;
    private LocalFilterTable localFilterTable;
    private LogView logView;
    /**
     * Autocycle state: a non-null task means autocycle is running. The timer is a daemon
     * java.util.Timer, and the icon is kept so it can be restored when autocycle stops.
     */
    private AutocycleTimerTask autocycleTimerTask;
    private Timer autocycleTimer;
    private Icon autocycleNormalIcon;
    private int autocycleSeconds;
    /**
     * Timer built around this view; autoRollExpiredFuturesRequest starts or restarts it after a
     * group loads.
     */
    private AutoRollExpiredFuturesTimer autoRollExpiredFuturesTimer = new AutoRollExpiredFuturesTimer(this);
    // Action button panels
    private ActionButtonListPanel leftActionPanel;
    /**
     * The four panels are created hidden in createActionButtons and only placed around the tables
     * by addActionButtonPanels.
     */
    private ActionButtonListPanel rightActionPanel;
    private ActionButtonListPanel topActionPanel;
    private ActionButtonListPanel bottomActionPanel;
    /**
     * Ranking engine for this view. While it ranks, shouldSort refuses column sorts, and ranking
     * results come back per section through rankingChanged.
     */
    private RankingEngine rankingEngine = new RankingEngine("QWView");
    /**
     * Remembers that the filter tab was selected while filtering, so addNotify can select it again
     * when the view is reattached.
     */
    private boolean filterPaneSelected = false;
    /**
     * When non-null, group name reads and symbol saves go through it instead of the toolbar's
     * active button.
     */
    private GroupListSelector groupSelector;
    /**
     * If {@code non-null}, handle the linking for this object
     */
    private LinkButton linkButton;
    /**
     * The model for managing the view properties
     */
    private QWViewPropertyModel viewPropertyModel;
    /**
     * Stored by setTitleListener; no other code in this class reads it.
     */
    private TitleListener titleListener;
    /**
     * Running sort retry thread, or null. It is volatile because the event thread reads it while
     * the thread clears it itself; startLMESortThread only starts a new thread when it is null.
     */
    private volatile InitialSortThread initialSortThread = null;
    /**
     * Single worker thread, so LME active-list replies are processed one at a time in arrival
     * order and their table updates are posted in that order; cleanup shuts it down.
     */
    private final ExecutorService activeListTaskExecutor = Executors.newSingleThreadExecutor(ThreadFactories
            .newFactory(QWViewPropertyModel.class.getSimpleName() + "ActiveListTask"));
    /**
     * Holds the pre-sort symbol order and the edits made since, used to restore order when ranking
     * stops.
     */
    private UnsortedManager unsortedManager = new UnsortedManager();
    /**
     * When true the sort thread sorts only the LME table and leaves the panes alone;
     * startLMESortThread sets it and loadLayout clears it before starting a sort that covers both.
     */
    private boolean isLMESortOnly = false;

    public QWView(MainFrame parent) {
        // Order matters: addComponents must build the panes and toolbar before auto export is set
        // up on the first pane and before the theme font and color scheme are pushed to every
        // table.
        this.autocycleSeconds = 3;
        this.parentFrame = parent;
        setMainFrame(parent);
        addComponents();
        initAutoExport();
        setFont(FontList.getThemeFont());
        setCurrentColorScheme(ColorSchemeCollection.getMasterList().getThemeColorScheme(true));
    }

    /**
     * Builds the whole component tree. The LME table and first pane must exist before the log view
     * and local filter table, which take them as inputs. The same GridLayout instance is given to
     * tablePanel and lmeTablePanel, so a column count change through either one shows in both.
     */
    private void addComponents() {
        // Panels are created first because addActionButtonPanels below places them into
        // subMainPanel.
        createActionButtons();
        this.setLayout(new BorderLayout());
        this.mainPanel = new JPanel(new BorderLayout());
        this.tableList = new LinkedTableList();
        // The four flags are passed positionally; extra panes use the same all-true set, while the
        // LME table below passes false first, which its comment ties to symbol editing being off.
        this.table = new QWTable(true, true, true, true, this);
        if (this.parentFrame != null) {
            this.table.setWindowID(this.parentFrame.getLayoutID());
        }
        this.table.getTable().setName("qw.table");
        this.tableList.add(this.table);
        // this creates QWTable with symbol editing disabled
        // lmeTable will be needed even if not LME, the View may show LME later on
        this.lmeTable = new QWTable(false, true, true, true, this, true);
        // The window id is copied onto each table only when a parent frame exists; the same check
        // is repeated for every pane created later.
        if (this.parentFrame != null) {
            this.lmeTable.setWindowID(this.parentFrame.getLayoutID());
        }
        this.lmeTable.getTable().setName("qw.LME.table");
        // Needs mainPanel, created above, because the toolbar is added to its north edge; it also
        // creates viewPropertyModel.
        this.addToolBar();
        // The log view is given the first pane as its table.
        this.logView = new LogView(this.parentFrame, null, this.table);
        this.localFilterTable = new LocalFilterTable(this, this.tableList, this.lmeTable, false);
        this.localFilterTable.setLogView(this.logView);
        this.localFilterTable.getTable().setName("table.qw.local.filter");
        // any extra columns start on the right
        GridLayout tableLayout = new GridLayout(1, 1, 2, 0);
        // One row of panes with a 2 pixel horizontal gap; addTableToFrame adds a grid column for
        // each extra pane.
        this.tablePanel = new JPanel(tableLayout);
        this.tablePanel.add(this.table);
        this.lmeTablePanel = new JPanel(tableLayout);
        this.lmeTablePanel.add(this.lmeTable);
        this.tabbedPane = new NTabbedPane();
        this.tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
        this.subMainPanel = new JPanel(new BorderLayout());
        // Must follow the creation of subMainPanel, because the panels are added to its four
        // edges.
        this.addActionButtonPanels();
        // A resize weight of 1 gives all extra height to the top panes, and a divider at 100% with
        // size 0 hides the empty bottom until loadGroup attaches the LME panel.
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        this.splitPane.setOneTouchExpandable(true);
        this.splitPane.setResizeWeight(1.0);
        this.splitPane.setDividerLocation(1.0); // 100%
        this.splitPane.setTopComponent(this.tablePanel);
        this.splitPane.setDividerSize(0);
        this.splitPane.setBottomComponent(null);
        // Every divider move is offered to updateLastLMEWatchSplitPaneLocation, which keeps it
        // only while an LME watch list is shown.
        this.splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        updateLastLMEWatchSplitPaneLocation();
                    }
                });
        // The split pane starts directly in subMainPanel; doActionPanels moves it into the tabbed
        // pane once any action panel is visible.
        this.subMainPanel.add(this.splitPane);
        this.mainPanel.add(this.subMainPanel, BorderLayout.CENTER);
        this.add(this.mainPanel, BorderLayout.CENTER);
        // At this point only the first pane and the LME table get listeners; panes added later are
        // wired up in addTableToFrame.
        addListeners();
        // Registers with the global registry for filter button and symbol change events; the LME
        // add listener is registered only for LME frames.
        EventRegistry.addListener("FilterButtonEvent", new FilterButtonEventListener(this));
        EventRegistry.addListener("CHANGE_SYMBOL_EVENT", new ManualSymbolChangeListener(this));
        if (isLMEParentFrame()) {
            EventRegistry.addListener("LMEActiveListAddEvent", new LMEActiveListAddListener(this));
        }
        // Applies the toolbar's current lock state to everything built above.
        updateEditLocked();
    }

    /**
     * Walks the toolbar's property buttons in order and keeps the group list behind each
     * QWLinkedPropertyButton; other button kinds are skipped, and a button without a group is
     * logged and left out, so the result can be shorter than the button list.
     */
    public List<GroupList> getButtonGroupLists() {
        List<GroupList> buttons = new ArrayList<>();
        List<AbstractPropertyButton> list = this.toolBar.getPropertyButtonList();
        if (list != null && list.size() > 0) {
            String groupName;
            GroupList group;
            for (AbstractPropertyButton button : list) {
                if (button instanceof QWLinkedPropertyButton) {
                    QWLinkedPropertyButton qwButton = (QWLinkedPropertyButton) button;
                    groupName = qwButton.getGroupListName();
                    group = qwButton.getGroupList();
                    if (group != null) {
                        buttons.add(group);
                    } else {
                        StringOut.println("No group list found for QW button: " + groupName);
                    }
                }
            }
        }
        return buttons;
    }

    public LogView getLogView() {
        return this.logView;
    }

    /**
     * Key handling comes from the first pane only.
     */
    public KeyListener getKeyListener() {
        return this.table.getQwTableKeyListener();
    }

    public QWViewOptions getViewOptions() {
        return this.viewOptions;
    }

    /**
     * Replacing the options applies them at once, which can move the split pane in or out of the
     * tabbed pane.
     */
    public void setViewOptions(QWViewOptions viewOptions) {
        this.viewOptions = viewOptions;
        this.doActionPanels(viewOptions);
    }

    public LocalFilterTable getLocalFilterTable() {
        return this.localFilterTable;
    }

    public int getNumTables() {
        return this.tableList.size();
    }

    public LMEActiveListRequestListener getLMEListener() {
        return this.lmeListener;
    }

    /**
     * Places the panels only when the master user has the checked feature enabled; otherwise they
     * are never added to the component tree, even if the view options later mark them visible.
     */
    private void addActionButtonPanels() {
        if (UserData.getMasterUser().isFeatureEnabled(17)) {
            if (this.subMainPanel != null) {
                this.subMainPanel.add(this.leftActionPanel, BorderLayout.WEST);
                this.subMainPanel.add(this.rightActionPanel, BorderLayout.EAST);
                this.subMainPanel.add(this.topActionPanel, BorderLayout.NORTH);
                this.subMainPanel.add(this.bottomActionPanel, BorderLayout.SOUTH);
            }
        }
    }

    /**
     * Applies visibility and fonts to the four action panels, then switches the centre between two
     * arrangements. With no panel visible, the split pane sits directly in subMainPanel; with at
     * least one visible, it becomes the first tab of the tabbed pane, followed by the local filter
     * and log tabs. The filter tab's index shows which arrangement is current, since the filter
     * table is in the tabbed pane only in the tabbed arrangement.
     */
    private void doActionPanels(QWViewOptions viewOptions) {
        this.leftActionPanel.setVisible(viewOptions.isShowActionLeft());
        this.rightActionPanel.setVisible(viewOptions.isShowActionRight());
        this.topActionPanel.setVisible(viewOptions.isShowActionTop());
        this.bottomActionPanel.setVisible(viewOptions.isShowActionBottom());
        this.leftActionPanel.setFont(viewOptions.getActionButtonFont());
        this.rightActionPanel.setFont(viewOptions.getActionButtonFont());
        this.topActionPanel.setFont(viewOptions.getActionButtonFont());
        this.bottomActionPanel.setFont(viewOptions.getActionButtonFont());
        this.leftActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
        this.rightActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
        this.topActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
        this.bottomActionPanel.setListButtonFont(viewOptions.getActionButtonListFont());
        // -1 means the tabbed arrangement is not in place; when it is, the filter tab is at index
        // 1.
        int index = this.tabbedPane.indexOfComponent(this.localFilterTable);
        if (!viewOptions.isShowActionLeft() && !viewOptions.isShowActionRight() && !viewOptions.isShowActionTop()
                && !viewOptions.isShowActionBottom()) {
            // Only undoes the tabs when they are present, so repeated calls with the same options
            // do nothing.
            if (index > 0) {
                this.tabbedPane.remove(this.logView);
                this.tabbedPane.remove(this.localFilterTable);
                this.tabbedPane.remove(this.splitPane);
                this.subMainPanel.remove(this.tabbedPane);
                this.subMainPanel.add(this.splitPane, BorderLayout.CENTER);
            }
        } else {
            // The split pane is taken out of subMainPanel before it goes into the tabbed pane,
            // then the filter and log tabs are inserted at positions 1 and 2 after the group tab
            // at 0.
            if (index < 0) {
                this.subMainPanel.remove(this.splitPane);
                this.subMainPanel.add(this.tabbedPane, BorderLayout.CENTER);
                this.tabbedPane.add(GROUP_LID, this.splitPane);
                this.tabbedPane.insertTab(LOCAL_FILTER, null, this.localFilterTable, null, 1);
                this.tabbedPane.insertTab(LOG_STRING, null, this.logView, null, 2);
            }
        }
    }

    /**
     * All four panels accept QuoteAction buttons and start hidden; doActionPanels later decides
     * their visibility from the view options.
     */
    private void createActionButtons() {
        this.leftActionPanel = new ActionButtonListPanel(1);
        this.rightActionPanel = new ActionButtonListPanel(1);
        this.topActionPanel = new ActionButtonListPanel(0);
        this.bottomActionPanel = new ActionButtonListPanel(0);
        this.leftActionPanel.addButtonType(QuoteAction.class);
        this.rightActionPanel.addButtonType(QuoteAction.class);
        this.topActionPanel.addButtonType(QuoteAction.class);
        this.bottomActionPanel.addButtonType(QuoteAction.class);
        this.leftActionPanel.setVisible(false);
        this.rightActionPanel.setVisible(false);
        this.topActionPanel.setVisible(false);
        this.bottomActionPanel.setVisible(false);
    }

    /**
     * The property model wraps this view and is shared by the button factory and the toolbar; the
     * edit lock button re-reads the lock state on each press and passes it to
     * setEditLockedChanged.
     */
    private void addToolBar() {
        this.viewPropertyModel = new QWViewPropertyModel(this);
        QWToolBarViewButtonFactory factory = new QWToolBarViewButtonFactory(this.viewPropertyModel);
        this.toolBar = new ToolBar(this, factory, this.viewPropertyModel);
        this.toolBar.setFloatable(false);
        this.toolBar.addResourceTools(toolBarBundle, "qwToolBar");
        this.mainPanel.add(this.toolBar, BorderLayout.NORTH);
        this.toolBar.setEditLockButtonVisible(true);
        this.toolBar.getEditLockButton().addActionListener(
                e -> setEditLockedChanged(QWView.this.toolBar.isEditLocked()));
    }

    /**
     * Re-applies the toolbar's lock state; called after construction, after layout loads and after
     * each new pane.
     */
    public void updateEditLocked() {
        this.setEditLockedChanged(this.toolBar.isEditLocked());
    }

    /**
     * Locking disables the toolbar items that change the list, layout or settings, then passes the
     * state to every pane, to the LME table in LME frames, to the filter table and to each action
     * panel. The null checks let it run before those parts are built.
     */
    public void setEditLockedChanged(boolean locked) {
        boolean enable = !locked;
        this.toolBar.setMenuItemEnabled("MoveUp", enable);
        this.toolBar.setMenuItemEnabled("MoveDown", enable);
        this.toolBar.setMenuItemEnabled("Import", enable);
        this.toolBar.setMenuItemEnabled("Export", enable);
        this.toolBar.setMenuItemEnabled("Autocycle", enable);
        this.toolBar.setMenuItemEnabled("Ranking", enable);
        this.toolBar.setMenuItemEnabled("preferences", enable);
        this.toolBar.setMenuItemEnabled("qwListMgr", enable);
        this.toolBar.setMenuItemEnabled("fields", enable);
        this.toolBar.setMenuItemEnabled("MakeDefault", enable);
        this.toolBar.setMenuItemEnabled("RemoveDefault", enable);
        // Only panes in tableList are reached here; a pane created but not yet added gets the
        // state from the updateEditLocked call in addTableToFrame.
        for (QWTable qwTable : this.tableList) {
            qwTable.setEditLockedChanged(locked);
        }
        if (isLMEParentFrame()) {
            this.lmeTable.setEditLockedChanged(locked);
        }
        if (this.localFilterTable != null) {
            this.localFilterTable.setEditLockedChanged(locked);
        }
        if (this.leftActionPanel != null) {
            this.leftActionPanel.setEditLocked(locked);
        }
        if (this.rightActionPanel != null) {
            this.rightActionPanel.setEditLocked(locked);
        }
        if (this.topActionPanel != null) {
            this.topActionPanel.setEditLocked(locked);
        }
        if (this.bottomActionPanel != null) {
            this.bottomActionPanel.setEditLocked(locked);
        }
    }

    @Override
    public void toggleToolBar() {
        this.toolBar.setVisible(!this.toolBar.isVisible());
    }

    @Override
    public boolean isToolBarVisible() {
        return this.toolBar.isVisible();
    }

    /**
     * The view listens to its own tables' action events and both scrollbars, and is both listener
     * and rankable target of its ranking engine.
     */
    private void addListeners() {
        for (QWTable tempTable : this.tableList) {
            tempTable.addActionListener(this);
            tempTable.addVerticalScrollbarListener(this);
            tempTable.addHorizontalScrollbarListener(this);
        }
        this.lmeTable.addActionListener(this);
        this.lmeTable.addVerticalScrollbarListener(this);
        this.lmeTable.addHorizontalScrollbarListener(this);
        this.rankingEngine.addRankableListener(this);
        this.rankingEngine.setRankable(this);
    }

    private void initAutoExport() {
        this.table.initAutoExport();
    }

    public boolean requestFocusInWindow() {
        return this.table.requestFocusInWindow();
    }

    /**
     * Starts from getActiveTable; when that is one of the panes, the pane holding a row selection
     * replaces it, since a selection in one pane clears the others. The comment below names this
     * as the table to sort.
     */
    public QWTable getActiveFocusedTable() {
        // If user has set focus here, then this is the table to sort
        QWTable activeTable = getActiveTable();
        if (this.tableList.contains(activeTable)) {
            activeTable = getFocusedTable();
        }
        return activeTable;
    }

    /**
     * Falls back to the first pane unless the selected tab component is itself a QWTable.
     */
    public QWTable getActiveTable() {
        QWTable activeTable = this.table;
        Component comp = this.tabbedPane.getSelectedComponent();
        if (comp instanceof QWTable) {
            activeTable = (QWTable) comp;
        }
        return activeTable;
    }

    /**
     * Returns the leftmost pane with a selected row, or the first pane when none has one; this
     * relies on stopOthersFromHavingRowSelection leaving at most one pane with a selection.
     */
    public QWTable getFocusedTable() {
        QWTable focusedTable = this.table;
        for (QWTable checkTable : this.tableList) {
            // rows are cleared on all other tables when a row is selected in one table
            if (checkTable.getTable().getSelectedRow() != -1) {
                focusedTable = checkTable;
                break;
            }
        }
        return focusedTable;
    }

    public void setFocusOnTable() {
        // Focuses the pane that holds the selection, or the first pane.
        getFocusedTable().getTable().requestFocus(false);
    }

    public QWTable getTable() {
        return this.table;
    }

    public QWTable getLMETable() {
        return this.lmeTable;
    }

    // ///////////////////////////////////////////
    // ExportableComponent Implementation
    // ///////////////////////////////////////////

    public TableModel getExportableTableModel() {
        // Exports whatever the selected tab shows: the log table, the filter table, or the quote
        // panes. With one pane in a non-LME frame, the first pane's model is returned as is;
        // otherwise a new QuoteTableModel with the first pane's columns is filled with the valid
        // symbols of every pane and, in LME frames, of the LME table, in pane order.
        TableModel tableModel = null;
        Component selectedComp = this.tabbedPane.getSelectedComponent();
        if (selectedComp instanceof LogView) {
            tableModel = this.logView.getTable().getModel();
        } else if (selectedComp instanceof LocalFilterTable) {
            tableModel = this.localFilterTable.getModel();
        } else {
            QuoteTableModel quoteTableModel = this.table.getModel();
            if (getNumTables() > 1 || isLMEParentFrame()) {
                List<SymbolData> symData = getAllSymbolData();
                QuoteTableModel firstTableModel = this.table.getModel();
                quoteTableModel = new QuoteTableModel(firstTableModel.getColumnIDs(), true, this.table);
                quoteTableModel.setSortedSymbolData(symData);
            }
            tableModel = quoteTableModel;
        }
        return tableModel;
    }

    public JTable getExportableTable() {
        return null;
    }

    public TableModel getExportableTableModelSelected() {
        return null;
    }

    /**
     * Creates the starting buttons for a new view, in priority order. A direct message with
     * symbols gives one button named after the message window and loads its symbols. An LME frame
     * gets one "<metal> Active" button per default metal plus an "LME Watch" button. Any other
     * frame gets one blank linked button that is selected and then opened for editing. LME frames
     * then default the LME table to a descending Volume sort when it has no sort column.
     */
    public void initDefaults() {
        if (this.viewPropertyModel != null) {
            // The direct message check goes through parentFrame, so this path expects a non-null
            // parent frame.
            if (isValidSymbolListPresent(this.parentFrame.getDirectMessage())) {
                DirectPayloadWindow windowPayload = this.parentFrame.getDirectMessage().getPayload().getWindow();
                buildDefaultSymbolButton(windowPayload.getName(), 1);
                loadSymbolsFromDirectMessage();
            } else if (isLMEParentFrame()) {
                List<LMEMetal> metals = LMEMetalsList.getLMEQWDefaultMetalsList();
                AbstractPropertyButton firstButton = null;
                for (int i = 0; i < metals.size(); i++) {
                    LMEMetal metal = metals.get(i);
                    // Each metal gets a default group and a linked, unselected button whose
                    // display text matches the group name, so the button can find its group.
                    this.viewPropertyModel.createDefaultLMEGroup(metal.getName() + " Active", metal.getName());
                    LinkedPropertyButton newButton = this.toolBar.createLegacyLinkedButton();
                    if (i == 0) {
                        firstButton = newButton;
                    }
                    newButton.setLinkedOn(true);
                    newButton.setLinkedValue(1);
                    newButton.setValue("DisText", metal.getName() + " Active");
                    newButton.setButtonSelected(false);
                }
                // The last button covers the combined LME watch list; the first metal's button is
                // then clicked, which loads its group the same way a user click would.
                this.viewPropertyModel.createDefaultLMEGroup("LME Watch", null);
                LinkedPropertyButton newButton = this.toolBar.createLegacyLinkedButton();
                newButton.setLinkedOn(true);
                newButton.setLinkedValue(1);
                newButton.setValue("DisText", "LME Watch");
                newButton.setButtonSelected(false);
                // Simulate clicking first button.
                firstButton.doClick();
            } else {
                // Create the default group button and open it for editing
                LinkedPropertyButton newButton = this.toolBar.createLegacyLinkedButton();
                newButton.setLinkedOn(true);
                newButton.setLinkedValue(1);
                // Two nested later events: the button is selected first, and the edit popup opens
                // in a following event so it shows after the selection has been handled.
                SwingUtilities.invokeLater(() -> {
                    newButton.setButtonSelected(true);
                    SwingUtilities.invokeLater(() -> {
                        // Only QW buttons support the edit popup; other LinkedPropertyButton kinds
                        // are just selected.
                        if (newButton instanceof QWLinkedPropertyButton) {
                            ((QWLinkedPropertyButton) newButton).setEditModeShowPopup(true, false);
                        }
                    });
                });
            }
            // Set the default sort on the volume column
            if (isLMEParentFrame()) {
                // A sort column already set in the LME table is kept; otherwise Volume is used,
                // descending, if that column exists.
                int sortColumnIndexLME = this.lmeTable.getColumnModel().getSortColumnIndex();
                if (sortColumnIndexLME < 0) {
                    sortColumnIndexLME = this.lmeTable.getModel().findColumn(VOLUME_HEADER);
                    if (sortColumnIndexLME >= 0) {
                        this.lmeTable.getColumnModel().setSortColumn(sortColumnIndexLME);
                        this.lmeTable.getColumnModel().setAscending(false);
                    }
                }
            }
        }
    }

    /**
     * @return the layoutID associated with this view
     */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /**
     * Saves the layout of this view and the symbol list associated with it
     * 
     * @param name
     *            String
     * @param layout
     *            SettingsData
     */
    public void saveLayout(String name, SettingsData layout) {
        // Writes every setting under keys prefixed by name: view options, log view, pane count,
        // autocycle seconds, LME divider position, each pane under its index, the LME table under
        // its suffix, the selected group name, the four action panels, the local filter, ranking
        // id and on flag, and the tools-hidden flag, then the base view's settings. loadLayout
        // reads the same keys back.
        getViewOptions().saveLayout(name, layout);
        this.logView.saveLayout(name, layout);
        int numPanes = this.tableList.size();
        // The pane count is written only when positive; loadLayout defaults a missing count to 1.
        if (numPanes > 0) {
            layout.putInt(name + "QWPaneCount", numPanes);
        }
        // The interval is saved even while autocycle is off, so the next start uses it.
        layout.putInt(name + "AUTOCYCLESECONDS", this.autocycleSeconds);
        // -1 is written when no LME watch position was recorded; loadLayout treats -1 as no saved
        // position.
        layout.putInt(name + LME_WATCH_DIVIDER_LOCATION, this.saveSplitPaneLocation);
        int tableIndex = 0;
        for (QWTable tempTable : this.tableList) {
            tempTable.saveLayout(name, layout, true, tableIndex);
            tableIndex++;
        }
        if (isLMEParentFrame()) {
            this.lmeTable.saveLayout(name + LME_LIST_LID, layout, false, 0);
        }
        // The group name comes from the group selector when there is one, else from the active
        // toolbar button's text; an empty or missing name is not written, which makes the next
        // load take symbols from the layout instead.
        String groupName = null;
        if (this.groupSelector != null) {
            groupName = this.groupSelector.getGroupName();
        } else if (this.viewPropertyModel != null) {
            AbstractPropertyButton button = this.viewPropertyModel.getActiveButton();
            if (button != null) {
                groupName = button.getText();
            }
        }
        if (groupName != null && groupName.length() > 0) {
            layout.put(name + CURRENT_GROUPLIST_LID, groupName);
        }
        this.leftActionPanel.saveLayout(name + LEFT_ACTION_LID, layout);
        this.rightActionPanel.saveLayout(name + RIGHT_ACTION_LID, layout);
        this.topActionPanel.saveLayout(name + TOP_ACTION_LID, layout);
        this.bottomActionPanel.saveLayout(name + BOTTOM_ACTION_LID, layout);
        LocalFilterTable localFilterTable = getLocalFilterTable();
        if (localFilterTable != null) {
            localFilterTable.saveLayout(name + LOCAL_FILTER_LID, layout);
        }
        // With no ranking collection, id 0 and off are written; loadLayout only looks up
        // collections for ids above 0.
        long rankingUID = 0;
        boolean isRankingOn = false;
        RankingCollection rankingCollection = this.rankingEngine.getRankingCollection();
        if (rankingCollection != null) {
            rankingUID = rankingCollection.getUID();
            isRankingOn = this.rankingEngine.isRankingEnabled();
        }
        // The id is stored as decimal text and parsed back with NumberFormat in loadLayout.
        layout.put(name + "RankingUID", Long.toString(rankingUID));
        layout.putBoolean(name + "RankingEngineOn", isRankingOn);
        // Saved as the text "true" or "false"; loadLayout compares it case-insensitively.
        boolean hideTools = this.toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");
        super.saveLayout(name, layout);
    }

    /**
     * Loads in the layout associated with this view and the symbol list associated with it
     * 
     * @param name
     *            String
     * @param layout
     *            SettingsData
     */
    public void loadLayout(String name, SettingsData layout) {
        // Runs with ranking and sorting paused; the finally block resumes them after a 2000 ms
        // delay, whatever happens inside. Everything is restored before the base layout, so the
        // base view and lock state see the final set of panes.
        pauseRankingAndSorting();
        try {
            // A stored group name means the panes must not read symbols from the layout, because
            // selecting that group further down loads them from the group list; symbols come from
            // the layout only when no name, or an empty one, is stored.
            String groupName = layout.get(name + CURRENT_GROUPLIST_LID);
            boolean loadSymbols = groupName == null || groupName.isEmpty();
            this.table.loadLayout(name, layout, loadSymbols, 0);
            getViewOptions().loadLayout(name, layout);
            this.logView.loadLayout(name, layout);
            this.lmeTable.loadLayout(name + LME_LIST_LID, layout, false, 0);
            // For N saved panes, panes 1 to N-1 are built and appended. Only the last gets a
            // vertical scrollbar, and the first pane's is hidden, since vertical scrolling is
            // mirrored across panes. Example: N=3 hides pane 0's bar, adds pane 1 without a bar
            // and pane 2 with one.
            int numPanes = layout.getInt(name + "QWPaneCount", 1);
            if (numPanes > 1) {
                this.table.hideScrollBar();
                boolean showScrollbar = false;
                for (int j = 1; j < numPanes; j++) {
                    if (j == (numPanes - 1)) {
                        showScrollbar = true;
                    }
                    QWTable tempTable = new QWTable(true, true, true, showScrollbar, this);
                    if (this.parentFrame != null) {
                        tempTable.setWindowID(this.parentFrame.getLayoutID());
                    }
                    tempTable.loadLayout(name, layout, loadSymbols, j);
                    addTableToFrame(tempTable, -1);
                }
                updateAddRemovePaneMenus();
            }
            // Only the value is restored; autocycle is not restarted by a layout load.
            this.autocycleSeconds = layout.getInt(name + "AUTOCYCLESECONDS", DEFAULT_AUTOCYCLE_SECONDS);
            // The divider position is kept both as the one-shot value for the next LME watch load
            // and as the current saved value, so saving again without moving the divider writes it
            // back unchanged.
            this.layoutSplitPaneLocation = layout.getInt(name + LME_WATCH_DIVIDER_LOCATION, -1);
            this.saveSplitPaneLocation = this.layoutSplitPaneLocation;
            // The link value is only restored when this view owns a link button.
            if (getLinkButton() != null) {
                int linkedValue = getLinkedValue(name, layout);
                getLinkButton().setLinked(linkedValue);
            }
            // The group is selected after the panes exist, so its pane count and symbols are
            // applied to the restored set of panes.
            if (groupName != null) {
                if (this.groupSelector != null) {
                    this.groupSelector.setGroupName(groupName);
                } else {
                    this.viewPropertyModel.setSelectedGroup(groupName);
                }
            }
            // Toolbar visibility follows the parent frame, and the window-lock state comes from
            // the main frame set in the constructor.
            if (this.parentFrame != null) {
                this.toolBar.setVisible(this.parentFrame.isToolBarVisible());
                this.toolBar.setWindowLayoutLocked(this.mainFrame.getIsLockedWindow());
            }
            this.leftActionPanel.loadLayout(name + LEFT_ACTION_LID, layout);
            this.rightActionPanel.loadLayout(name + RIGHT_ACTION_LID, layout);
            this.topActionPanel.loadLayout(name + TOP_ACTION_LID, layout);
            this.bottomActionPanel.loadLayout(name + BOTTOM_ACTION_LID, layout);
            // Re-applied after the panels' own layouts load, so the visibility from the restored
            // view options wins and the tab arrangement matches.
            this.doActionPanels(this.viewOptions);
            LocalFilterTable localFilterTable = getLocalFilterTable();
            if (localFilterTable != null) {
                localFilterTable.loadLayout(name + LOCAL_FILTER_LID, layout, false, 0);
            }
            // A missing key or a parse failure leaves the id at 0, and then no ranking collection
            // is restored; a restored collection also restores its on or off state.
            String rankingUIDString = layout.get(name + "RankingUID");
            boolean isRankingOn = layout.getBoolean(name + "RankingEngineOn", false);
            long rankingUID = 0;
            if (rankingUIDString != null) {
                try {
                    rankingUID = NumberFormat.getInstance().parse(rankingUIDString).longValue();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (rankingUID > 0) {
                RankingCollection rankingCollection = RankingSettingsData.getRanking(rankingUID);
                if (rankingCollection != null) {
                    this.rankingEngine.setRankingCollection(rankingCollection, isRankingOn);
                }
            }
            String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
            if (hideToolsStr != null) {
                // Leading and trailing spaces are ignored and case does not matter, so "TRUE" also
                // hides the tools.
                boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
                this.toolBar.setToolsHidden(hideTools);
            }
            // The LME table falls back to a descending Volume sort when none is stored, as in
            // initDefaults, so an LME frame usually qualifies for the sort below.
            int sortColumnIndex = this.table.getColumnModel().getSortColumnIndex();
            int sortColumnIndexLME = -1;
            if (isLMEParentFrame()) {
                sortColumnIndexLME = this.lmeTable.getColumnModel().getSortColumnIndex();
                if (sortColumnIndexLME < 0) {
                    sortColumnIndexLME = this.lmeTable.getModel().findColumn(VOLUME_HEADER);
                    if (sortColumnIndexLME >= 0) {
                        this.lmeTable.getColumnModel().setSortColumn(sortColumnIndexLME);
                        this.lmeTable.getColumnModel().setAscending(false);
                    }
                }
            }
            if ((sortColumnIndex >= 0 && sortColumnIndex < this.table.getColumnModel().getColumnCount())
                    || (isLMEParentFrame() && sortColumnIndexLME >= 0
                            && sortColumnIndexLME < this.lmeTable.getColumnModel().getColumnCount())) {
                // A layout sort covers both the panes and the LME table. The thread's first
                // attempt, 400 ms after start, falls inside the 2000 ms pause and is refused by
                // shouldSort; its attempts near 2900 ms and 5400 ms run unless ranking blocks
                // them.
                this.isLMESortOnly = false;
                // sort after other stuff has a chance to set itself up
                this.initialSortThread = new InitialSortThread();
                this.initialSortThread.start();
            }
            // The base class loads after the QW specific parts, and the lock state is re-applied
            // because panes may have been added above.
            super.loadLayout(name, layout);
            updateEditLocked();
            // The filter table is refreshed later so it filters the symbols the load has just put
            // in place.
            if (localFilterTable != null) {
                localFilterTable.doRefreshLater();
            }
        } finally {
            // sorting can be done later than the rest of the layout load
            unpauseRankingAndSorting(2000);
        }
    }

    /**
     * Only acts when the toolbar uses property buttons backed by a QWViewPropertyModel and the
     * layout brought no buttons. A direct message with symbols gives a button named after its
     * window; otherwise one button is built for the stored group name, linked only when symbols
     * are read and the link value is non-zero, and selected in a later event so its group loads
     * after the toolbar is set up.
     */
    @Override
    public void loadLegacyToolbarLayout(String name, SettingsData layout, boolean readSymbol) {
        AbstractPropertyModel model = (getToolBar() != null) ? getToolBar().getViewPropertyModel() : null;
        if (this.toolBar.isSetupToUsePropertyButtons() && model instanceof QWViewPropertyModel) {
            int linkedValue = getLinkedValue(name, layout);
            if (this.toolBar.getPropertyButtonCount() == 0) {
                if (isValidSymbolListPresent(this.parentFrame.getDirectMessage())) {
                    DirectPayloadWindow windowPayload = this.parentFrame.getDirectMessage().getPayload().getWindow();
                    buildDefaultSymbolButton(windowPayload.getName(), linkedValue);
                    loadSymbolsFromDirectMessage();
                } else {
                    String groupName = layout.get(name + CURRENT_GROUPLIST_LID);
                    LinkedPropertyButton newButton = this.toolBar.createLegacyLinkedButton();
                    newButton.setLinkedOn(readSymbol && (linkedValue != 0));
                    newButton.setLinkedValue(linkedValue);
                    if (readSymbol) {
                        newButton.setValue("DisText", groupName);
                    }
                    SwingUtilities.invokeLater(() -> {
                        newButton.setButtonSelected(true);
                    });
                }
            }
        }
    }

    /**
     * Expects the parent frame to hold a direct message with a payload window, as
     * isValidSymbolListPresent checks. The first pane is cleared and filled in a later event;
     * entries that give no symbology are skipped without leaving gaps, because the row index only
     * advances on success. Example: symbols A, unreadable, C land in rows 0 and 1.
     */
    public void loadSymbolsFromDirectMessage() {
        DirectPayloadWindow windowPayload = this.parentFrame.getDirectMessage().getPayload().getWindow();
        final List<DirectSymbolPayload> symbolList = windowPayload.getSymbolList();
        SwingUtilities.invokeLater(() -> {
            QWView.this.table.clearTable();
            if (symbolList != null) {
                int i = 0;
                for (DirectSymbolPayload symbol : symbolList) {
                    SymbologyInfo symInfo = JSONPayloadHelper.getSymbologyInfo(symbol);
                    if (symInfo != null) {
                        QWView.this.table.setSymbolAt(symInfo.getSubscribedStringToSend(), i++);
                    }
                }
            }
        });
    }

    /**
     * The button is linked only for a non-zero link value and is not selected here.
     */
    private void buildDefaultSymbolButton(String groupName, int linkedValue) {
        LinkedPropertyButton newButton = this.toolBar.createLegacyLinkedButton();
        newButton.setLinkedOn(linkedValue != 0);
        newButton.setLinkedValue(linkedValue);
        newButton.setValue("DisText", groupName);
    }

    /**
     * The sort retry thread is stopped first; its flag is also checked inside any sort already
     * queued, so no sort runs against tables being torn down. Then the toolbar, group selector,
     * panes, LME table, registry entries, filter table, ranking engine, autocycle timer, log view,
     * auto-roll timer and background worker are released.
     */
    public void cleanup() {
        if (this.initialSortThread != null) {
            this.initialSortThread.stopSort();
        }
        this.toolBar.dispose();
        if (this.groupSelector != null) {
            this.groupSelector.cleanup();
        }
        for (QWTable tempTable : this.tableList) {
            tempTable.cleanup();
        }
        this.lmeTable.cleanup();
        EventRegistry.removeListener("FilterButtonEvent", this);
        EventRegistry.removeListener("CHANGE_SYMBOL_EVENT", this);
        EventRegistry.removeListener("LMEActiveListAddEvent", this);
        this.localFilterTable.cleanup();
        this.rankingEngine.stop(false, true);
        this.rankingEngine.cleanup();
        if (this.autocycleTimer != null) {
            destroyAutocycle();
        }
        if (this.logView != null) {
            this.logView.cleanup();
        }
        if (this.autoRollExpiredFuturesTimer != null) {
            this.autoRollExpiredFuturesTimer.dispose();
        }
        // shutdown lets LME active-list tasks already queued finish but accepts no new ones.
        this.activeListTaskExecutor.shutdown();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void setCurrentColorScheme(String newCSString) {
        super.setCurrentColorScheme(newCSString);
    }

    /**
     * Answer my current color scheme
     * 
     * @return ColorScheme
     */
    public ColorScheme getCurrentColorScheme() {
        // The view's scheme is whatever the first pane reports.
        return this.table.getCurrentColorScheme();
    }

    /**
     * The scheme goes to the base view, every pane and the LME table, so all tables look the same.
     */
    public void setCurrentColorScheme(ColorScheme newCS) {
        super.setCurrentColorScheme(newCS);
        for (QWTable tempTable : this.tableList) {
            tempTable.setCurrentColorScheme(newCS);
        }
        this.lmeTable.setCurrentColorScheme(newCS);
    }

    /**
     * Repaint all windows with the new font
     * 
     * @param inFont
     *            The new font to use
     */
    public void setFont(Font inFont) {
        // The null checks let this run before the tab pane, panes or toolbar exist; the font goes
        // to the tabs, every pane's table, the LME table and the toolbar.
        if (this.tabbedPane != null) {
            this.tabbedPane.setFont(inFont);
        }
        if (this.tableList != null) {
            for (QWTable tempTable : this.tableList) {
                tempTable.setTableFont(inFont);
            }
            this.lmeTable.setTableFont(inFont);
        }
        if (this.toolBar != null) {
            this.toolBar.updateFont();
        }
    }

    /**
     * Answer the current table font from the view's main table
     * 
     * @return theTableFont
     */
    @Override
    public Font getFont() {
        // Reports the first pane's table font rather than the component's own font.
        return this.table.getTableFont();
    }

    /**
     * Set the title listener.
     * 
     * @param titleListener
     *            TitleListener
     */
    public void setTitleListener(TitleListener titleListener) {
        // Only stored; nothing in this class reads it back.
        this.titleListener = titleListener;
    }

    public String getTitle() {
        return TITLE;
    }

    // ###################################################################################
    // QWTableParentView INTERFACE METHODS
    // ##################################################################################
    public int getNumOfRows() {
        return this.table.getNumOfRows();
    }

    /**
     * Row count changes apply to every pane and the LME table, while getNumOfRows reads the first
     * pane only.
     */
    public void setNumOfRows(int numOfRows) {
        for (QWTable tempTable : this.tableList) {
            tempTable.setNumOfRows(numOfRows);
        }
        this.lmeTable.setNumOfRows(numOfRows);
    }

    /**
     * Resets the symbols of every pane and of the LME table.
     */
    public void resetSymbols() {
        for (QWTable tempTable : this.tableList) {
            tempTable.resetSymbols();
        }
        this.lmeTable.resetSymbols();
    }

    public int getAutocycleSeconds() {
        return this.autocycleSeconds;
    }

    /**
     * Toggling twice while running cancels the old timer and schedules a new one with the new
     * interval; the first step fires at once, and lastCycledRow is kept, so cycling continues from
     * the row last shown.
     */
    public void setAutocycleSeconds(int autocycleSeconds) {
        this.autocycleSeconds = autocycleSeconds;
        if (this.autocycleTimerTask != null) {
            // Reset autocycle timer
            toggleAutocycle();
            toggleAutocycle();
        }
    }

    /**
     * Prefers the group selector's name, then the display text of the toolbar's active button;
     * null when neither gives a name.
     */
    public String getViewName() {
        if (this.groupSelector != null) {
            return this.groupSelector.getGroupName();
        } else if (this.toolBar != null) {
            AbstractPropertyButton button = this.toolBar.getActiveButton();
            return (button != null ? (String) button.getValue("DisText") : null);
        }
        return null;
    }

    /**
     * Does nothing when no group is named. On the toolbar path it also takes a new unsorted
     * snapshot, so a later ranking stop restores the list as just saved.
     */
    public void saveSymbolsInGroup() {
        String groupName = getViewName();
        if (groupName != null) {
            StringOut.println("Saving symbol list: " + groupName);
            if (this.groupSelector != null) {
                this.groupSelector.saveSymbols();
            } else {
                AbstractPropertyModel model = this.toolBar.getViewPropertyModel();
                if (model instanceof QWViewPropertyModel) {
                    ((QWViewPropertyModel) model).saveSymbols(groupName);
                }
                initUnSortedList();
            }
        }
    }

    /**
     * @param showPreview
     *            whether to show a print preview
     * @see com.rentazo.fa.printing.NPrintable#print(boolean)
     */
    public void print(boolean showPreview) {
        // Chooses what to print by what is on screen: when the quote panes show, every pane and,
        // if visible, the LME table are printed together; otherwise the LME table alone, then the
        // filter table with its filter name, then the log table.
        String titleString = isLMEParentFrame() ? "LME" : "QuoteWatch";
        boolean isDataTable = this.tablePanel.isShowing();
        boolean isFilterTable = this.localFilterTable.isShowing();
        boolean isLogTable = this.logView.isShowing();
        boolean isLMETable = this.lmeTablePanel.isShowing();
        if (isDataTable) {
            List<JTable> keyedTables = new ArrayList<>();
            for (QWTable table : this.tableList) {
                KeyedTable kTable = table.getTable();
                keyedTables.add(kTable);
            }
            if (isLMETable) {
                KeyedTable kLMETable = this.lmeTable.getTable();
                keyedTables.add(kLMETable);
            }
            PDFPrint.instance().printTables(keyedTables, titleString, PDFPrint.ORIENTATION.LANDSCAPE, true);
        } else if (isLMETable) {
            PDFPrint.instance().printTable(this.lmeTable.getTable(), titleString, PDFPrint.ORIENTATION.LANDSCAPE,
                    showPreview);
        } else if (isFilterTable) {
            String printTitle = titleString + " - (FILTER) " + this.localFilterTable.getFilterName();
            PDFPrint.instance().printTable(this.localFilterTable.getTable(), printTitle, PDFPrint.ORIENTATION.LANDSCAPE,
                    showPreview);
        } else if (isLogTable) {
            JTable logTable = this.logView.getTable();
            PDFPrint.instance().printTable(logTable, titleString + " (" + LOG_STRING + ")",
                    PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        }
    }

    // ###################################################################################
    // ActionListener METHODS
    // ##################################################################################

    /**
     * Invoked during the ActionEvent process.
     * 
     * @param event
     *            The event to be processed
     */
    public void actionPerformed(ActionEvent event) {
        // Dispatches events raised by the tables. EditPaneEvent id 1 adds a pane after the source
        // and id 2 removes the source; ChangeGroupEvent ids 1 and 2 save or load a GroupList
        // source and id 3 clears the tables; ChangeOneFieldEvent ids 1, 2 and 3 delete, move or
        // sort a column; ChangeAllFieldEvent copies the column set or only its widths onto the
        // other tables.
        LMEMetalsUtil.isFeatureSupported();
        if (event instanceof EditPaneEvent) {
            EditPaneEvent paneEvent = (EditPaneEvent) event;
            Object obj = paneEvent.getSource();
            QWTable src = null;
            if (obj instanceof QWTable) {
                src = (QWTable) obj;
            }
            // add table
            if (paneEvent.getID() == 1) {
                // A null source, when the event does not come from a QWTable, makes addNewPane
                // append at the end.
                addNewPane(src); // add below this source
                // remove table
            } else if (paneEvent.getID() == 2) {
                // Removal asks for confirmation when the pane has symbols, and the group is saved
                // again so its stored pane count and symbols match the panes left.
                removePane(src, true);
                saveSymbolsInGroup();
            }
        } else if (event instanceof ChangeGroupEvent) { // Changing the symbol list in one of my tables
            ChangeGroupEvent groupEvent = (ChangeGroupEvent) event;
            if (groupEvent.getSource() instanceof GroupList) {
                GroupList groupList = (GroupList) groupEvent.getSource();
                // The GroupList is passed both as the settings store and as the list, so pane
                // count and symbols are written straight into it; the snapshot is then taken from
                // the saved order.
                if (groupEvent.getID() == 1) { // Save group list
                    pauseRankingAndSorting();
                    try {
                        this.saveGroup(groupEvent.getActionCommand(), groupList, groupList);
                        initUnSortedList();
                    } finally {
                        unpauseRankingAndSorting(0);
                    }
                } else if (groupEvent.getID() == 2) { // Load group list
                    pauseRankingAndSorting();
                    try {
                        this.loadGroup(groupList.getName(), groupList);
                        // The freshly loaded list is in its stored order, so no column shows a
                        // sort arrow.
                        setHeaderSortIconVisible(false);
                        // verify if the layout is not loading before requesting the autoRoll cause when the layout is
                        // loading the grouplist loadGroup is called
                        if (UserData.isAutoRollExpiredFutures() && (this.parentFrame instanceof QuoteWatchParentFrame)
                                && !ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                            // Auto-roll is requested only in QuoteWatchParentFrame, with the user
                            // option on, and not during a layout load, which calls loadGroup
                            // itself.
                            autoRollExpiredFuturesRequest();
                        }
                    } finally {
                        // delay unpause for an additional 2 seconds after load for
                        // initial sort to finish
                        unpauseRankingAndSorting(2000);
                    }
                }
            } else if (groupEvent.getID() == 3) { // Clear tables
                // This branch is reached only when the event source is not a GroupList.
                pauseRankingAndSorting();
                try {
                    clearTable();
                } finally {
                    unpauseRankingAndSorting(0);
                }
            }
        }
        // They've changed a single field in one of my tables
        else if (event instanceof ChangeOneFieldEvent) {
            ChangeOneFieldEvent fieldEvent = (ChangeOneFieldEvent) event;
            Object obj = fieldEvent.getSource();
            if (obj instanceof QWTable) {
                if (fieldEvent.getID() == 1) {
                    deleteTableField((QWTable) obj, fieldEvent.getFromIndex());
                } else if (fieldEvent.getID() == 2) {
                    moveTableField((QWTable) obj, fieldEvent.getFromIndex(), fieldEvent.getToIndex());
                } else if (fieldEvent.getID() == 3) {
                    sortTableFieldInSections((QWTable) obj, fieldEvent.getFromIndex(), true);
                }
            }
        }
        // They've changed the display fields
        else if (event instanceof ChangeAllFieldEvent) {
            // With a single pane in a non-LME frame there is no other table to update, so the
            // event is dropped.
            if (this.tableList.size() > 1 || isLMEParentFrame()) {
                ChangeAllFieldEvent fieldEvent = (ChangeAllFieldEvent) event;
                boolean resizeOnly = false;
                // Id 1 means only the column widths changed; any other id rebuilds the whole
                // column set.
                if (fieldEvent.getID() == 1) {
                    resizeOnly = true;
                }
                Object obj = fieldEvent.getSource();
                if (obj instanceof QWTable) {
                    changeAllTableFields((QWTable) obj, fieldEvent.getFieldIDs(), fieldEvent.getColumnSizes(),
                            resizeOnly);
                }
            }
        }
    }

    /**
     * Editing is cancelled on each table before it is cleared, so no cell editor is left open over
     * an emptied row; in LME frames the LME table is also cleared and made non-editable.
     */
    private void clearTable() {
        for (QWTable tempTable : this.tableList) {
            tempTable.cancelCellEditing();
            tempTable.clearTable();
        }
        if (isLMEParentFrame()) {
            this.lmeTable.cancelCellEditing();
            this.lmeTable.clearTable();
            this.lmeTable.getModel().setSymbolEditable(false);
        }
    }

    /**
     * Compares by identity and leaves the given pane untouched.
     */
    public void clearTablesExcept(QWTable table) {
        for (QWTable tempTable : this.tableList) {
            if (table != tempTable) {
                tempTable.clearTable();
            }
        }
        // deliberately don't clear LMETable
    }

    // ###################################################################################
    // AdjustmentListener METHODS
    // ##################################################################################

    /**
     * Value has changed, move the other tables to the correct spot.
     * 
     * @param e
     *            AdjustmentEvent
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // nothing needs to be done if only one table is present
        if (this.tableList.size() > 1 || isLMEParentFrame()) {
            // Mirrors one scrollbar's value onto the same scrollbar of every pane so the panes
            // scroll together. The LME table scrolls vertically on its own: its vertical moves are
            // not passed on, and pane vertical moves are not copied to it, while horizontal moves
            // from any table are. Bars already at the value are skipped, which ends the chain of
            // events that each setValue sends back to this listener.
            Adjustable adjust = e.getAdjustable();
            boolean isVertical;
            if (adjust.getOrientation() == Adjustable.VERTICAL) {
                isVertical = true;
            } else if (adjust.getOrientation() == Adjustable.HORIZONTAL) {
                isVertical = false;
            } else {
                return;
            }
            int newValue = e.getValue();
            boolean shouldAdjust = true;
            if (isLMEParentFrame()) {
                // Climbs three container levels from the scrollbar to reach its QWTable.
                QWTable scrollTable = (QWTable) ((Component) e.getSource()).getParent().getParent().getParent();
                if (this.lmeTable.equals(scrollTable) && isVertical) {
                    shouldAdjust = false;
                }
            }
            if (shouldAdjust) {
                for (QWTable tempTable : this.tableList) {
                    JScrollBar scrollBar;
                    if (isVertical) {
                        scrollBar = tempTable.getScrollpane().getVerticalScrollBar();
                    } else {
                        scrollBar = tempTable.getScrollpane().getHorizontalScrollBar();
                    }
                    int lastValue = scrollBar.getValue();
                    if (lastValue != newValue) {
                        scrollBar.setValue(newValue);
                    }
                }
                if (isLMEParentFrame() && !isVertical) {
                    JScrollBar scrollBar = this.lmeTable.getScrollpane().getHorizontalScrollBar();
                    int lastValue = scrollBar.getValue();
                    if (lastValue != newValue) {
                        scrollBar.setValue(newValue);
                    }
                }
            }
        }
    }

    /**
     * Get all the symbols from all tables
     * 
     * @return List
     */
    public List<SymbolData> getAllSymbolData() {
        // Valid symbols of every pane in pane order, followed by the LME table's in LME frames.
        List<SymbolData> symbolDataList = new ArrayList<>();
        List<SymbolData> symData;
        for (QWTable tempTable : this.tableList) {
            symData = tempTable.getModel().getValidSymbolDataList();
            symbolDataList.addAll(symData);
        }
        if (isLMEParentFrame()) {
            symData = this.lmeTable.getModel().getValidSymbolDataList();
            symbolDataList.addAll(symData);
        }
        return symbolDataList;
    }

    /**
     * Sections come from the LME table alone, with table index 0, or from every pane, indexed by
     * position; the table index in each section is what setSortedTableDataInSections and
     * setSortedTableDataSection use to send sorted data back to the right table.
     */
    public List<QWSymbolSection> getAllSymbolDataInSections(boolean skipEditingRow, boolean isLMEActiveList) {
        List<QWSymbolSection> list = new ArrayList<>();
        int tableIndex = -1;
        if (isLMEActiveList) {
            tableIndex++;
            addTableSymbolDataInSections(skipEditingRow, this.lmeTable, list, tableIndex);
        } else {
            for (QWTable tempTable : this.tableList) {
                tableIndex++;
                addTableSymbolDataInSections(skipEditingRow, tempTable, list, tableIndex);
            }
        }
        return list;
    }

    /**
     * Splits one table's rows into sections: a title row starts a new section, a totals row closes
     * the current one, and data rows outside any open section start an untitled one. Example: rows
     * 0 AAA, 1 BBB, 2 title T, 3 CCC, 4 totals give an untitled section over rows 0 to 1 and a
     * section T starting at 2 with data row 3 and totals row 4. Rows with a null symbol string are
     * skipped.
     */
    private void addTableSymbolDataInSections(boolean skipEditingRow, QWTable table, List<QWSymbolSection> list,
            int tableIndex) {
        int editingRow = table.getTable().getEditingRow();
        QWSymbolSection section = null;
        // Unless the editing row is to be skipped, an open edit is committed first so the model
        // holds the typed symbol before it is read.
        if (!skipEditingRow) {
            TableCellEditor cellEditor = table.getTable().getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
        List<String> symbols = table.getModel().getSymbols();
        List<SymbolData> symbolDatas = table.getModel().getSymbolDatas();
        String symbolString;
        SymbolData symbolData;
        boolean isSectionTitle;
        boolean isTotalsRow;
        // Walks only as far as the shorter of the symbol and symbol data lists.
        for (int x = 0; x < symbols.size() && x < symbolDatas.size(); x++) {
            symbolString = symbols.get(x);
            symbolData = symbolDatas.get(x);
            if (symbolString != null) {
                // a section begins when we find a row that contains just a title and an optional totals row at the
                // end - a table might contain multiple sections
                isSectionTitle = table.getModel().isSectionTitle(symbolString);
                // The first section in the whole list starts at row 0 even if blank rows precede
                // it; every later section, including the first of the next table, starts at its
                // own row, because the list is shared across tables.
                isTotalsRow = table.getModel().isTotalsRow(symbolString);
                if (isSectionTitle) {
                    section = new QWSymbolSection();
                    section.setQwTableIndex(tableIndex);
                    section.setSectionTitle(symbolString);
                    section.setTitleRow(x);
                    if (list.size() == 0) {
                        section.setFirstRow(0);
                    } else {
                        section.setFirstRow(x);
                    }
                    list.add(section);
                    section.setLastRow(x); // incremented each data row
                } else if (isTotalsRow) {
                    if (section == null) {
                        // totals row without a preceding section
                        section = new QWSymbolSection();
                        section.setQwTableIndex(tableIndex);
                        if (list.size() == 0) {
                            section.setFirstRow(0);
                        } else {
                            section.setFirstRow(x);
                        }
                        list.add(section);
                    }
                    section.setTotalsString(symbolString);
                    section.setTotalsRow(x);
                    section.setLastRow(x);
                    section = null; // end of this section
                } else {
                    // potential section if this is the first row of data
                    if (section == null) {
                        section = new QWSymbolSection();
                        section.setQwTableIndex(tableIndex);
                        if (list.size() == 0) {
                            section.setFirstRow(0);
                        } else {
                            section.setFirstRow(x);
                        }
                        list.add(section);
                    }
                    // With skipEditingRow, as ranking uses it, the row being edited is recorded on
                    // the section but its data is left out; rows without a subscribed symbol are
                    // also left out but still extend the section.
                    if (skipEditingRow && x == editingRow) {
                        section.setSkipEditingRow(editingRow);
                    } else if (symbolData != null && symbolData.getSubscribedSymbolString() != null) {
                        section.append(symbolData, x);
                    }
                    section.setLastRow(x); // incremented each data row
                }
            }
        }
    }

    /**
     * The toolbar layout is skipped when the frame was launched from a direct message that carries a symbol list.
     */
    @Override
    protected boolean doLoadToolBarLayout() {
        // The toolbar layout is loaded unless the frame came from a direct message that carries
        // symbols.
        return !this.parentFrame.isFrameLaunchedFromDirectMessage()
                || !isValidSymbolListPresent(this.parentFrame.getDirectMessage());
    }

    /**
     * Null-safe at every level: true only when the message has a payload window whose symbol list
     * is non-null and non-empty.
     */
    private boolean isValidSymbolListPresent(DirectMessage directMessage) {
        boolean retval = false;
        if (directMessage != null) {
            DirectPayload payload = directMessage.getPayload();
            DirectPayloadWindow window = (payload != null) ? payload.getWindow() : null;
            retval = window != null && window.getSymbolList() != null && window.getSymbolList().size() > 0;
        }
        return retval;
    }

    /**
     * Sort our lists by a given field. A toggle is done to figure out which order to sort it in. The field passed back
     * is the field index in the model, not the visible table.
     * 
     * @param sortTable
     *            the source of the sort event
     * @param fieldIndex
     *            int The field index in the model
     * @param toggleAscendingIfSameColumn
     *            if true, the sort order is toggled when the sort column is already the fieldIndex column; if false,
     *            the current sort order is kept
     */
    public void sortTableFieldInSections(QWTable sortTable, int fieldIndex, boolean toggleAscendingIfSameColumn) {
        // Runs only when shouldSort allows it. Sections are gathered with any open edit committed,
        // the sort column is set on the table that asked, and each section is sorted on its own by
        // the column's field id, so title and totals rows stay in place; the result goes back to
        // every table. With toggleAscendingIfSameColumn, sorting the current sort column again
        // flips the direction.
        if (shouldSort()) {
            boolean isLMEActiveList = this.lmeTable.equals(sortTable);
            List<QWSymbolSection> sections = getAllSymbolDataInSections(false, isLMEActiveList);
            if (toggleAscendingIfSameColumn) {
                sortTable.getColumnModel().setSortColumn(fieldIndex, false);
            } else {
                sortTable.getColumnModel().setSortColumnNoToggle(fieldIndex,
                        sortTable.getColumnModel().getAscending(), false);
            }
            boolean isAscending = sortTable.getColumnModel().getAscending();
            // The model's field index is turned into a column id, which is what
            // SymbolCollectionData sorts by.
            int columnID = sortTable.getModel().getColumnID(fieldIndex);
            SymbolCollectionData symCollection;
            for (QWSymbolSection section : sections) {
                List<SymbolData> symData = section.getSymbolData();
                symCollection = new SymbolCollectionData(symData);
                List<SymbolData> sortedSymData = symCollection.sort(columnID, isAscending);
                section.setSymbolData(sortedSymData);
            }
            setSortedTableDataInSections(sections, fieldIndex, isAscending, isLMEActiveList);
        }
    }

    /**
     * Each table gets the sort arrow for the column and only the sections carrying its own index;
     * a table with no sections keeps its data. A negative field index skips the arrow update.
     */
    private void setSortedTableDataInSections(List<QWSymbolSection> sections, int fieldIndex, boolean isAscending,
            boolean isLMEActiveList) {
        int tableIndex = -1;
        List<QWSymbolSection> tableSections;
        if (isLMEActiveList) {
            tableIndex = 0;
            if (fieldIndex >= 0) {
                this.lmeTable.getColumnModel().setSortColumnAscending(fieldIndex, isAscending);
            }
            tableSections = new ArrayList<>(); // only the ones for this table
            for (QWSymbolSection section : sections) {
                if (section.getQwTableIndex() == tableIndex) {
                    tableSections.add(section);
                }
            }
            if (tableSections.size() > 0) {
                this.lmeTable.setSymbolData(tableSections);
            }
        } else {
            for (QWTable tempTable : this.tableList) {
                tableIndex++;
                if (fieldIndex >= 0) {
                    tempTable.getColumnModel().setSortColumnAscending(fieldIndex, isAscending);
                }
                tableSections = new ArrayList<>(); // only the ones for this table
                for (QWSymbolSection section : sections) {
                    if (section.getQwTableIndex() == tableIndex) {
                        tableSections.add(section);
                    }
                }
                if (tableSections.size() > 0) {
                    tempTable.setSymbolData(tableSections);
                }
            }
        }
    }

    /**
     * Writes one ranked section back to the pane whose position matches its index; the LME table
     * is not in tableList, so only pane sections are placed.
     */
    private void setSortedTableDataSection(QWSymbolSection section) {
        int tableIndex = -1;
        for (QWTable tempTable : this.tableList) {
            tableIndex++;
            if (section.getQwTableIndex() == tableIndex) {
                tempTable.setSymbolData(section);
            }
        }
    }

    /**
     * The changed table already lost the column, so only the others are updated; nothing happens
     * with a single pane in a non-LME frame.
     */
    public void deleteTableField(QWTable changedTable, int fieldIndex) {
        if (this.tableList.size() > 1 || isLMEParentFrame()) {
            for (QWTable tempTable : this.tableList) {
                if (!tempTable.equals(changedTable)) {
                    tempTable.deleteColumn(fieldIndex);
                }
            }
            if (!this.lmeTable.equals(changedTable)) {
                this.lmeTable.deleteColumn(fieldIndex);
            }
        }
    }

    /**
     * Moves the same column on every other pane and the LME table so all tables keep the same
     * column order.
     */
    public void moveTableField(QWTable changedTable, int fromIndex, int toIndex) {
        if (this.tableList.size() > 1 || isLMEParentFrame()) {
            for (QWTable tempTable : this.tableList) {
                if (!tempTable.equals(changedTable)) {
                    tempTable.moveColumn(fromIndex, toIndex);
                }
            }
            if (!this.lmeTable.equals(changedTable)) {
                this.lmeTable.moveColumn(fromIndex, toIndex);
            }
        }
    }

    /**
     * Applies the changed table's field list to every other pane, and to the LME table in LME
     * frames: only widths when resizeOnly, otherwise the whole column set.
     */
    public void changeAllTableFields(QWTable changedTable, List<ILFieldID> fieldIDs,
            Hashtable<String, Integer> columnSizes, boolean resizeOnly) {
        for (QWTable tempTable : this.tableList) {
            if (!tempTable.equals(changedTable)) {
                if (resizeOnly) {
                    tempTable.resizeColumns(fieldIDs, columnSizes);
                } else {
                    tempTable.redoAllColumns(fieldIDs, columnSizes);
                }
            }
        }
        if (isLMEParentFrame() && !this.lmeTable.equals(changedTable)) {
            if (resizeOnly) {
                this.lmeTable.resizeColumns(fieldIDs, columnSizes);
            } else {
                this.lmeTable.redoAllColumns(fieldIDs, columnSizes);
            }
        }
    }

    // ###################################################################################
    // Filterable methods
    // ##################################################################################

    /**
     * @return the table to set up filtering
     */

    public LocalFilterTable getFilterTable() {
        return this.localFilterTable;
    }

    // ###################################################################################
    // ADDING AND REMOVING PANES
    // ##################################################################################

    public void addTableToFrame(QWTable newTable, int addIndex) {
        // A negative index appends. The grid gains a column and the pane is inserted at the same
        // position in the panel and in tableList, keeping screen order and list order equal. The
        // pane is wired to this view's listeners, gets ranking headers when ranking is on, and
        // takes the current lock state.
        if (addIndex < 0) {
            addIndex = this.tableList.size();
        }
        GridLayout tableLayout = (GridLayout) this.tablePanel.getLayout();
        tableLayout.setColumns(tableLayout.getColumns() + 1);
        this.tablePanel.add(newTable, addIndex);
        this.tableList.add(addIndex, newTable);
        newTable.getTable().setName("qw.table." + addIndex);
        newTable.addActionListener(this);
        newTable.addVerticalScrollbarListener(this);
        newTable.addHorizontalScrollbarListener(this);
        if (this.rankingEngine.isRankingEnabled()) {
            updateRankingColumnHeaders(true);
        }
        updateEditLocked();
    }

    /**
     * Adds a table to the LME table panel.
     */
    public void addLMETableToFrame(QWTable newTable, int addIndex) {
        // Adds the table to lmeTablePanel but grows the column count through tablePanel's layout,
        // which is the same GridLayout object lmeTablePanel was built with; unlike
        // addTableToFrame, the table is not added to tableList.
        GridLayout tableLayout = (GridLayout) this.tablePanel.getLayout();
        tableLayout.setColumns(tableLayout.getColumns() + 1);
        this.lmeTablePanel.add(newTable, addIndex);
        newTable.getTable().setName("qw.LME.table." + addIndex);
        newTable.addActionListener(this);
        newTable.addVerticalScrollbarListener(this);
        newTable.addHorizontalScrollbarListener(this);
        if (this.rankingEngine.isRankingEnabled()) {
            updateRankingColumnHeaders(true);
        }
    }

    /**
     * New panes copy column ids, color scheme, row count and font from the first pane; column
     * widths are copied separately by the callers.
     */
    public QWTable createNewQWTable(boolean scrollBar) {
        QWTable newTable = new QWTable(true, true, true, scrollBar, this);
        if (this.parentFrame != null) {
            newTable.setWindowID(this.parentFrame.getLayoutID());
        }
        List<ILFieldID> tableColumns = this.table.getModel().getColumnIDs();
        newTable.getModel().setColumnIDs(tableColumns);
        newTable.setCurrentColorScheme(this.table.getCurrentColorScheme());
        newTable.setNumOfRows(this.table.getNumOfRows());
        newTable.setTableFont(this.table.getTableFont());
        return newTable;
    }

    /**
     * Same copying as createNewQWTable, but the first and third flags passed to QWTable are false.
     */
    public QWTable createNewLMEQWTable(boolean scrollBar) {
        QWTable newTable = new QWTable(false, true, false, scrollBar, this);
        if (this.parentFrame != null) {
            newTable.setWindowID(this.parentFrame.getLayoutID());
        }
        List<ILFieldID> tableColumns = this.table.getModel().getColumnIDs();
        newTable.getModel().setColumnIDs(tableColumns);
        newTable.setCurrentColorScheme(this.table.getCurrentColorScheme());
        newTable.setNumOfRows(this.table.getNumOfRows());
        newTable.setTableFont(this.table.getTableFont());
        return newTable;
    }

    /**
     * Ignored at MAX_PANES. The new pane goes right after the pane that asked, or at the end when
     * that pane is not found or there is no parent frame, and the vertical scrollbar ends up on
     * the rightmost pane. Example: from A in [A,B,C] the result is [A,new,B,C], and C keeps its
     * bar.
     */
    private void addNewPane(QWTable parentQWTable) {
        if (this.tableList.size() < MAX_PANES) {
            int numItems = this.tableList.size();
            QWTable lastTable = this.tableList.get(numItems - 1);
            lastTable.hideScrollBar();
            QWTable tempTable = createNewQWTable(false);
            // Copy the column widths from the first table so all tables look the same column wise.
            tempTable.setColumnWidthsFrom(this.table);
            // get index relating to table that was clicked, then add 1
            int addIndex = -1;
            // The insert position is only worked out when a parent frame exists; otherwise
            // addTableToFrame receives -1 and appends.
            if (this.parentFrame != null) {
                int parentIndex = this.tableList.indexOf(parentQWTable);
                if (parentIndex != -1) {
                    addIndex = parentIndex + 1;
                }
            }
            addTableToFrame(tempTable, addIndex);
            numItems = this.tableList.size();
            lastTable = this.tableList.get(numItems - 1);
            lastTable.showScrollBar();
            // Cause the main frame to redo layout
            if (this.parentFrame != null) {
                // The frame lays out again, then the add and remove menu items are updated and a
                // new unsorted snapshot is taken that includes the empty pane.
                this.parentFrame.invalidate();
                this.parentFrame.validate();
            }
            this.updateAddRemovePaneMenus();
            // update unsortedList for user sort initiated with changed list
            initUnSortedList();
        }
    }

    /**
     * The last remaining pane is never removed. With doConfirm and symbols present, the user is
     * asked first; listeners are detached, the grid loses a column, and the pane is cleaned up.
     * Removing the rightmost pane gives its new neighbour the scrollbar, and removing the first
     * makes the next pane the template.
     */
    private void removePane(QWTable removeTable, boolean doConfirm) {
        if (this.tableList.size() > 1) {
            if (doConfirm && (removeTable.hasSymbols())) {
                int confirmValue = JOptionPane.showConfirmDialog(this, REMOVE_WARNING, REMOVE_TITLE,
                        JOptionPane.YES_NO_OPTION);
                // OK_OPTION and YES_OPTION have the same value, so any answer but Yes, including
                // closing the dialog, keeps the pane.
                if (confirmValue != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            // Both flags are worked out before the pane leaves the list, because its index is
            // needed to know whether it was last.
            boolean removeFirst = false;
            boolean removeLast = false;
            int numItems = this.tableList.size();
            int checkIndex = this.tableList.indexOf(removeTable);
            if (checkIndex == (numItems - 1)) {
                removeLast = true;
            }
            if (this.table.equals(removeTable)) {
                removeFirst = true;
            }
            removeTable.removeActionListener();
            removeTable.removeVerticalScrollbarListener(this);
            removeTable.removeHorizontalScrollbarListener(this);
            this.tablePanel.remove(removeTable);
            GridLayout tableLayout = (GridLayout) this.tablePanel.getLayout();
            tableLayout.setColumns(tableLayout.getColumns() - 1);
            this.tableList.remove(removeTable);
            removeTable.cleanup();
            if (removeLast) {
                numItems = this.tableList.size();
                QWTable tempTable = this.tableList.get(numItems - 1);
                tempTable.showScrollBar();
            }
            if (removeFirst) {
                this.table = this.tableList.get(0);
            }
            // Cause the main frame to redo layout
            if (this.parentFrame != null) {
                this.parentFrame.invalidate();
                this.parentFrame.validate();
            }
            this.updateAddRemovePaneMenus();
            // Remove the removed table from unsorted tables
            initUnSortedList();
        }
    }

    /**
     * Update the menu state for the tables - as a minimum to prevent too many tables from being added and at least one
     * remaining
     */
    private void updateAddRemovePaneMenus() {
        // Example: with 10 panes no pane offers Add, and with 1 pane none offers Remove.
        boolean canAdd = (this.getNumTables() < MAX_PANES);
        boolean canRemove = (this.getNumTables() > 1);
        for (QWTable table : this.tableList) {
            table.enableAddPane(canAdd);
            table.enableRemovePane(canRemove);
        }
    }

    /**
     * The operation has started in one of the tables, so cancel any editing operation from the other tables.
     * 
     * @param tableToIgnore
     *            the table that is initiating the edit action
     */
    void stopOthersFromEditing(QWTable tableToIgnore) {
        // Compared by identity; the LME table is not in tableList, so an edit there is left open.
        for (QWTable whichTable : this.tableList) {
            if (whichTable != tableToIgnore) {
                KeyedTable keyedTable = whichTable.getTable();
                if (keyedTable.isEditing()) {
                    TableCellEditor cellEditor = keyedTable.getCellEditor();
                    if (cellEditor != null) {
                        cellEditor.cancelCellEditing();
                    }
                }
            }
        }
    }

    /**
     * The operation has started in one of the tables, so clear the row selection on the other tables.
     * 
     * @param tableToIgnore
     *            the table with row selection
     */
    void stopOthersFromHavingRowSelection(QWTable tableToIgnore) {
        // Enforces the one-selection rule getFocusedTable and getSymbolData depend on.
        for (QWTable whichTable : this.tableList) {
            if (whichTable != tableToIgnore) {
                KeyedTable keyedTable = whichTable.getTable();
                keyedTable.clearSelection();
            }
        }
    }

    // ###################################################################################
    // AUTOCYCLE METHODS
    // ##################################################################################

    public void toggleAutocycle() {
        // Starting picks the focused pane, takes its selected row as the start when no row was
        // shown yet, and schedules a daemon timer that fires at once and then every
        // autocycleSeconds seconds. The menu item switches to its stop text, tooltip and pressed
        // icon. Stopping cancels the timer, clears the highlight and restores text, icon and
        // tooltip.
        if (this.autocycleTimerTask == null) {
            // start autocycle
            this.currentTable = getFocusedTable();
            if (this.lastCycledRow < 0) {
                this.lastCycledRow = this.currentTable.getTable().getSelectedRow();
            }
            this.autocycleTimerTask = new AutocycleTimerTask();
            this.autocycleTimer = new Timer(getClass().getSimpleName() + " AutoCycleTimer", true);
            // Example: 3 seconds gives a period of 3000 ms; autocycleSeconds must be positive,
            // since Timer.schedule rejects a period of zero or less.
            this.autocycleTimer.schedule(this.autocycleTimerTask, 0, this.autocycleSeconds * 1000);
            NTBMenuItem autocycleMenuItem = (NTBMenuItem) this.toolBar.getNamedButton("Autocycle");
            autocycleMenuItem.setText(STOP_AUTOCYCLE);
            autocycleMenuItem.setToolTipText(toolBarBundle.getString("autocycleTooltip2"));
            // The normal icon is kept before swapping, so stopping can put it back.
            this.autocycleNormalIcon = autocycleMenuItem.getIcon();
            Icon pressedIcon = autocycleMenuItem.getPressedIcon();
            if (pressedIcon != null) {
                autocycleMenuItem.setIcon(autocycleMenuItem.getPressedIcon());
            }
        } else {
            // end autocycle
            destroyAutocycle();
            NTBMenuItem autocycleMenuItem = (NTBMenuItem) this.toolBar.getNamedButton("Autocycle");
            autocycleMenuItem.setText(START_AUTOCYCLE);
            autocycleMenuItem.setIcon(this.autocycleNormalIcon);
            autocycleMenuItem.setToolTipText(toolBarBundle.getString("autocycleTooltip"));
        }
    }

    /**
     * Requires a running timer and a currentTable; both callers check for a live timer or task
     * first.
     */
    private void destroyAutocycle() {
        this.autocycleTimer.cancel();
        this.autocycleTimer = null;
        this.autocycleTimerTask = null;
        this.currentTable.getTable().setAutocycleRow(-1);
        this.currentTable.repaint();
    }

    /**
     * Moves the row selection to the next or previous row holding a symbol: first within the
     * original pane, then through the other panes in circular order, ending with the original pane
     * scanned from its edge. Other panes are scanned top-down when moving forward and bottom-up
     * when moving back. Example with panes [A,B,C] starting in B: forward visits the rest of B,
     * then C, A, B; backward visits the rest of B, then A, C, B.
     */
    void moveToNextSymbol(QWTable originalQWTable, boolean moveForward, boolean cycleSymbol) {
        KeyedTable originalKeyedTable = originalQWTable.getTable();
        int originalSelectedRow = originalKeyedTable.getSelectedRow();
        // look within same table
        if (moveForward) {
            for (int row = originalSelectedRow + 1; row < originalKeyedTable.getRowCount(); row++) {
                SymbolData symbolData = originalQWTable.getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(originalQWTable, symbolData, row, cycleSymbol);
                    return;
                }
            }
        } else {
            for (int row = originalSelectedRow - 1; row >= 0; row--) {
                SymbolData symbolData = originalQWTable.getModel().getSymbolAt(row);
                if (symbolData != null) {
                    propogateSymbol(originalQWTable, symbolData, row, cycleSymbol);
                    return;
                }
            }
        }
        // look in remaining tables
        int indexOfOriginalTable = -1;
        // Capacity only; the vector ends up holding every pane, with the original last.
        Vector<Object> tableVector = new Vector<>(this.tableList.size() - 1);
        for (int i = 0; i < this.tableList.size(); i++) {
            QWTable whichTable = this.tableList.get(i);
            if (whichTable == originalQWTable) {
                indexOfOriginalTable = i;
                break;
            }
        }
        if (moveForward) {
            for (int i = indexOfOriginalTable + 1; i < this.tableList.size(); i++) {
                tableVector.add(this.tableList.get(i));
            }
            for (int i = 0; i <= indexOfOriginalTable; i++) {
                tableVector.add(this.tableList.get(i));
            }
        } else {
            for (int i = indexOfOriginalTable - 1; i >= 0; i--) {
                tableVector.add(this.tableList.get(i));
            }
            for (int i = this.tableList.size() - 1; i >= indexOfOriginalTable; i--) {
                tableVector.add(this.tableList.get(i));
            }
        }
        // The first row with a symbol in the visiting order wins; if no pane has one, the
        // selection stays where it was.
        for (Object entry : tableVector) {
            QWTable whichTable = (QWTable) entry;
            KeyedTable keyedTable = whichTable.getTable();
            if (moveForward) {
                for (int row = 0; row < keyedTable.getRowCount(); row++) {
                    SymbolData symbolData = whichTable.getModel().getSymbolAt(row);
                    if (symbolData != null) {
                        propogateSymbol(whichTable, symbolData, row, cycleSymbol);
                        return;
                    }
                }
            } else {
                for (int row = keyedTable.getRowCount() - 1; row >= 0; row--) {
                    SymbolData symbolData = whichTable.getModel().getSymbolAt(row);
                    if (symbolData != null) {
                        propogateSymbol(whichTable, symbolData, row, cycleSymbol);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Selects the single row, broadcasts the symbol through CycleEventManager when cycleSymbol is
     * set, and moves keyboard focus to that table.
     */
    private void propogateSymbol(QWTable qwTable, SymbolData symbolData, int row, boolean cycleSymbol) {
        KeyedTable keyedTable = qwTable.getTable();
        keyedTable.setRowSelectionInterval(row, row);
        if (cycleSymbol) {
            String symbolString = symbolData.getSubscribedSymbolString();
            CycleEventManager.cycle(qwTable, symbolString);
        }
        keyedTable.requestFocusInWindow();
    }

    /**
     * This is called by inner class AutocycleTimerTask when the timer expires.
     */
    private void autocycleToNextSymbol() {
        // Scans the current pane from lastCycledRow + 1, skipping empty rows and the row being
        // edited, then every pane in circular order from the top, ending with the current pane
        // from row 0. The highlight then moves to the row found, lastCycledRow follows it and the
        // symbol is cycled; when nothing is found, nothing changes. Example: symbols at rows 0 and
        // 2 of the only pane, last row 2, wraps to row 0.
        SymbolData nextSymbolData = null;
        QWTable nextTable = null;
        boolean foundNext = false;
        if (this.currentTable == null) {
            this.currentTable = this.table;
        }
        KeyedTable currentKeyedTable = this.currentTable.getTable();
        // first check the remaining rows of the current table
        int row = lastCycledRow + 1;
        // Scanning the remaining rows of the current pane first.
        while (row < currentKeyedTable.getRowCount()) {
            nextSymbolData = this.currentTable.getModel().getSymbolAt(row);
            // The row being edited is skipped so a half-typed symbol is never cycled.
            if (nextSymbolData != null && currentKeyedTable.getEditingRow() != row) {
                foundNext = true;
                nextTable = this.currentTable;
                break;
            }
            row++;
        }
        // The current pane is scanned again at the end, from row 0, which gives the wrap-around.
        if (!foundNext) {
            // look in remaining tables
            int indexOfCurrentTable = -1;
            Vector<Object> tableVector = new Vector<>(this.tableList.size() - 1);
            for (int i = 0; i < this.tableList.size(); i++) {
                QWTable whichTable = this.tableList.get(i);
                if (whichTable == this.currentTable) {
                    indexOfCurrentTable = i;
                    break;
                }
            }
            for (int i = indexOfCurrentTable + 1; i < this.tableList.size(); i++) {
                tableVector.add(this.tableList.get(i));
            }
            for (int i = 0; i <= indexOfCurrentTable; i++) {
                tableVector.add(this.tableList.get(i));
            }
            for (Object entry : tableVector) {
                nextTable = (QWTable) entry;
                KeyedTable keyedTable = nextTable.getTable();
                for (row = 0; row < keyedTable.getRowCount(); row++) {
                    nextSymbolData = nextTable.getModel().getSymbolAt(row);
                    if (nextSymbolData != null && keyedTable.getEditingRow() != row) {
                        foundNext = true;
                        break;
                    }
                }
                if (foundNext) {
                    break;
                }
            }
        }
        // When the highlight moves to another pane, the old one is cleared and repainted before
        // currentTable changes.
        if (foundNext) {
            if (nextTable != this.currentTable) {
                this.currentTable.getTable().setAutocycleRow(-1);
                this.currentTable.repaint();
                this.currentTable = nextTable;
            }
            this.currentTable.getTable().setAutocycleRow(row);
            this.currentTable.repaint();
            lastCycledRow = row;
            String symbolString = nextSymbolData.getSubscribedSymbolString();
            CycleEventManager.cycle(nextTable, symbolString);
        }
    }

    // ###################################################################################
    // FILE HANDLING METHODS
    // ##################################################################################

    /**
     * Saves the symbol lists of all tables into the group list
     * 
     * @param name
     *            String
     * @param layout
     *            SettingsData
     * @param list
     *            GroupList
     */
    private void saveGroup(String name, SettingsData layout, GroupList list) {
        // The pane count and each pane's symbols are written under the group name; with a
        // GroupList as the settings store they go straight into the list. Each pane is also tagged
        // with the name, which auto-roll uses.
        int numPanes = this.tableList.size();
        if (numPanes > 0) {
            layout.putInt(name + "QWPaneCount", numPanes);
        }
        int tableIndex = 0;
        for (QWTable tempTable : this.tableList) {
            tempTable.saveSymbols(name, layout, tableIndex++);
            tempTable.setViewName(name); // set name for autoroll of futures
        }
    }

    /**
     * Loads in the layout and symbols associated with the scrolling list
     * 
     * @param nameIn
     *            String
     * @param groupList
     *            GroupList
     */
    private void loadGroup(String nameIn, GroupList groupList) {
        // Loads a group: arranges the split pane for the group's kind, matches the number of panes
        // to the group's stored count, loads each pane's symbols by index, asks for the LME active
        // list when needed, scrolls to the top and refreshes the filter. The name is read from the
        // group's Name entry, falling back to nameIn.
        String name = groupList.get("Name", nameIn);
        // make sure lme watch grouplist opens a win of correct size with the correct watchlist loaded
        if (isLMEParentFrame() && groupList.isLMEGroup()) {
            // An active list hides the panes and shows only the LME table; other LME groups show
            // both with a visible divider, attaching each half only if missing.
            if (groupList.isLMEActiveList()) {
                this.splitPane.setDividerSize(0);
                this.splitPane.setTopComponent(null);
            } else {
                this.splitPane.setDividerSize(DIVIDER_SIZE);
                if (this.splitPane.getTopComponent() == null) {
                    this.splitPane.setTopComponent(this.tablePanel);
                }
            }
            if (this.splitPane.getBottomComponent() == null) {
                this.splitPane.setBottomComponent(this.lmeTablePanel);
            }
            // Divider position for an LME watch list, in order: the one-shot value from the
            // layout, then the last position kept, then 60% of the height.
            if (groupList.isLMEWatchList()) {
                if (this.layoutSplitPaneLocation != -1) {
                    int location = this.layoutSplitPaneLocation;
                    this.layoutSplitPaneLocation = -1;
                    this.splitPane.setDividerLocation(location);
                } else if (this.saveSplitPaneLocation > -1) {
                    this.splitPane.setDividerLocation(this.saveSplitPaneLocation);
                } else {
                    this.splitPane.setDividerLocation(0.6); // force 60% near the top
                }
                // The LME table's widths are matched to the first pane's so the columns line up
                // above and below the divider.
                List<ILFieldID> columnIDs = this.table.getModel().getColumnIDs();
                Hashtable<String, Integer> sizeHash = this.table.getColumnSizes(columnIDs);
                this.lmeTable.resizeColumns(columnIDs, sizeHash); // match LME table to regular table
            }
        } else {
            // Non-LME groups detach the LME panel and give the panes the full height.
            this.splitPane.setDividerLocation(1.0); // force 100% at top
            this.splitPane.setDividerSize(0);
            if (this.splitPane.getTopComponent() == null) {
                this.splitPane.setTopComponent(this.tablePanel);
            }
            this.splitPane.setBottomComponent(null);
        }
        // Groups without a stored count get a single pane.
        int numPanes = groupList.getInt(name + "QWPaneCount", 1);
        QWTable lastTable;
        // Growing: the rightmost pane loses its scrollbar and new panes copy the first pane's
        // widths and are appended.
        if (this.tableList.size() < numPanes) {
            QWTable firstTable = this.tableList.get(0);
            List<ILFieldID> columnIDs = firstTable.getModel().getColumnIDs();
            Hashtable<String, Integer> sizeHash = firstTable.getColumnSizes(columnIDs);
            lastTable = this.tableList.get(this.tableList.size() - 1);
            lastTable.hideScrollBar();
            while (this.tableList.size() < numPanes) {
                QWTable tempTable = createNewQWTable(false);
                tempTable.resizeColumns(columnIDs, sizeHash);
                this.addTableToFrame(tempTable, -1);
            }
        } else if (this.tableList.size() > numPanes) {
            // too many tables, deleting extras
            while (this.tableList.size() > numPanes) {
                // Shrinking removes the rightmost panes without asking, since their symbols are
                // about to be replaced.
                QWTable tablePane = this.tableList.get(this.tableList.size() - 1);
                this.removePane(tablePane, false);
            }
        }
        // In every case the rightmost pane gets the vertical scrollbar back.
        lastTable = this.tableList.get(this.tableList.size() - 1);
        lastTable.showScrollBar();
        // Pane 0 loads its symbols here and the remaining panes below, each by its index in the
        // group.
        this.table.loadSymbols(name, groupList, true, 0);
        // Active and single-metal watch lists ask the LME subscriber for the group's metal; the
        // reply arrives in lmeListener and is applied on the background worker.
        if (groupList.isLMEActiveList() || groupList.isLMEMetalSpecificWatchList()) {
            LMEActiveSubscriber subscriber = (LMEActiveSubscriber) UserData.getMasterUser()
                    .getSubscriber("LMEActiveSubscriber");
            subscriber.requestLMEActiveList(groupList.getLMEMetal(), LMEMetalsUtil.getLMEExchangeID(), this.lmeListener);
            StringOut.println("Subscribing to LME Active list for Issuer: " + groupList.getLMEMetal());
        }
        if (this.rankingEngine != null) {
            this.rankingEngine.setDebugTitle("QWView." + name);
        }
        this.table.setViewName(name); // set name for autoroll of futures
        if (numPanes > 1) {
            for (int j = 1; j < numPanes; j++) {
                QWTable tempTable = this.tableList.get(j);
                tempTable.loadSymbols(name, groupList, true, j);
                tempTable.setViewName(name); // set name for autoroll of futures
            }
            this.updateAddRemovePaneMenus();
        }
        // Resetting the first pane's vertical bar also resets the other panes through
        // adjustmentValueChanged; the LME bar is reset separately because its vertical scrolling
        // is not mirrored.
        JScrollBar scrollBar = this.table.getScrollpane().getVerticalScrollBar();
        scrollBar.setValue(0);
        if (isLMEParentFrame()) {
            scrollBar = this.lmeTable.getScrollpane().getVerticalScrollBar();
            scrollBar.setValue(0);
        }
        if (this.parentFrame != null) {
            this.parentFrame.invalidate();
            this.parentFrame.validate();
        }
        this.triggerLocalFilterRefresh();
    }

    /**
     * Refreshes only while the filter tab is part of the tabbed pane.
     */
    private void triggerLocalFilterRefresh() {
        if (this.localFilterTable != null) {
            int filterTab = this.tabbedPane.indexOfComponent(this.localFilterTable);
            if (filterTab >= 0) {
                this.localFilterTable.doRefreshLater();
            }
        }
    }

    /**
     * Mainframe will change the size of it's view based on mimimum size of the view.
     * 
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        // A small fixed minimum lets the frame shrink the view freely.
        return new Dimension(50, 50);
    }

    /**
     * Removes all tables except the main one.
     */
    public void removeExtraTables() {
        // Detaches listeners from every pane and cleans up all but the first, then rebuilds
        // tableList and the grid with just the first pane, its listeners and its scrollbar. The
        // list is cleared rather than edited during the loop, which avoids changing it while
        // iterating.
        for (QWTable tempTable : this.tableList) {
            tempTable.removeActionListener();
            tempTable.removeVerticalScrollbarListener(this);
            tempTable.removeHorizontalScrollbarListener(this);
            if (!tempTable.equals(this.table)) {
                tempTable.cleanup();
            }
        }
        this.tableList.removeAllElements();
        this.table.addActionListener(this);
        this.table.addVerticalScrollbarListener(this);
        this.table.addHorizontalScrollbarListener(this);
        this.tableList.add(this.table);
        this.tablePanel.removeAll();
        GridLayout tableLayout = (GridLayout) this.tablePanel.getLayout();
        tableLayout.setColumns(1);
        this.table.showScrollBar();
        this.tablePanel.add(this.table);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Rankable Methods
    // /////////////////////////////////////////////////////////////////////////////////
    public void rankingStarted() {
        // Marks the ranking's columns in each pane's header.
        this.updateRankingColumnHeaders(true);
    }

    /**
     * Only a plain stop restores the pre-ranking order and removes the ranking marks; a stop
     * caused by switching ranking or by cleanup leaves the tables as they are. The null argument
     * selects the pane snapshot, not the LME one.
     */
    public void rankingStopped(boolean isChange, boolean cleanup) {
        if (!isChange && !cleanup) {
            this.showUnSortedList(null);
            this.updateRankingColumnHeaders(false);
        }
    }

    /**
     * The view's engine and the filter table are both ranking engines.
     */
    public ArrayList<RankingEngineBase> getRankingEngines() {
        ArrayList<RankingEngineBase> list = new ArrayList<>();
        list.add(this.rankingEngine);
        if (this.localFilterTable != null) {
            list.add(this.localFilterTable);
        }
        return list;
    }

    /**
     * Ranking works on pane sections gathered with the editing row skipped, so ranking never
     * commits an open edit; the LME table is not ranked.
     */
    public List<? extends Rankable.RankableSymbolProvider> getRankableSymbolProviders() {
        return getAllSymbolDataInSections(true, false);
    }

    /**
     * Each ranked section goes back to the pane its index names; the sort arrow is hidden because
     * ranking, not a column, sets the order.
     */
    public void rankingChanged(List<? extends Rankable.RankableSymbolProvider> list) {
        if (list != null) {
            for (Rankable.RankableSymbolProvider provider : list) {
                if (provider instanceof QWSymbolSection) {
                    setSortedTableDataSection((QWSymbolSection) provider);
                }
            }
        }
        this.setHeaderSortIconVisible(false);
    }

    /**
     * Uses the parent frame or, failing that, the enclosing MainFrame; while ranking is enabled
     * the title carries the ranking name.
     */
    public void rankingStatusChanged() {
        MainFrame rankingFrameToTitle = this.parentFrame;
        if (rankingFrameToTitle == null) {
            // frames can be nested, so look up the enclosing frame
            rankingFrameToTitle = (MainFrame) View.getParentILFrame(this);
        }
        boolean isOn = this.rankingEngine.isRankingEnabled();
        if (isOn) {
            String rankingName = this.rankingEngine.getName();
            rankingFrameToTitle.setTitle(QuoteWatchParentFrame.QW_TITLE + " - Ranking: " + rankingName);
        } else {
            rankingFrameToTitle.setTitle(QuoteWatchParentFrame.QW_TITLE);
        }
    }

    /**
     * Gives every pane's column model the ranking's field ids; null clears the marks, which
     * happens when ranking is off, no collection is set, or no item has a field id. The LME table
     * is not marked.
     */
    private void updateRankingColumnHeaders(boolean rankingOn) {
        List<FieldID> fieldList = null;
        if (rankingOn) {
            RankingCollection rankingCollection = this.rankingEngine.getRankingCollection();
            if (rankingCollection != null) {
                fieldList = new ArrayList<>();
                List<RankingItem> items = rankingCollection.getRankingList();
                for (RankingItem item : items) {
                    FieldID field = item.getFieldID();
                    if (field != null) {
                        fieldList.add(field);
                    }
                }
            }
        }
        if (fieldList != null && fieldList.size() == 0) {
            fieldList = null;
        }
        for (QWTable qtable : this.tableList) {
            qtable.getColumnModel().setRankingColumns(fieldList);
        }
    }

    /**
     * Shows or hides the sort arrow on every pane, not on the LME table.
     */
    private void setHeaderSortIconVisible(boolean visible) {
        for (QWTable qtable : this.tableList) {
            qtable.getColumnModel().setHeaderSortIconVisible(visible);
        }
    }

    // ############################################################
    // LocalFilterable Implementation
    // ###########################################################
    public void updateFilterStatusName(final String name) {
        // Runs in a later event; trimming means an empty name gives just the base title without a
        // trailing space.
        SwingUtilities.invokeLater(() -> {
            int filterTab = this.tabbedPane.indexOfComponent(this.localFilterTable);
            if (filterTab >= 0) {
                this.tabbedPane.setTitleAt(filterTab, (LOCAL_FILTER + " " + name).trim());
                if (this.localFilterTable.isShowing()) {
                    this.localFilterTable.repaint();
                }
            }
        });
    }

    /**
     * Listens for ChangeSymbolEvents.
     */
    private class ManualSymbolChangeListener extends EREventListener {
        /**
         * Reacts to symbol change events: the change is recorded for the unsorted snapshot, then,
         * for a pane of this view showing an LME general watch list, removals are reflected in the
         * LME table.
         */
        public ManualSymbolChangeListener(Object target) {
            super(target);
        }

        /**
         * The cast expects the registry to deliver only ChangeSymbolEvent objects for this event
         * name.
         */
        public void doEvent(EventObject e) {
            this.doEvent((ChangeSymbolEvent) e);
        }

        public void doEvent(ChangeSymbolEvent event) {
            adjustUnSortedList(event);
            QWTable table = (QWTable) event.getSource();
            GroupList group = null;
            if (table != null) {
                group = table.getCurrentGroupList();
            }
            // Only panes of this view count; the LME table itself is not in tableList, and so is
            // never treated as the source here.
            if ((group != null) && group.isLMEGeneralWatchList() && tableList.contains(table)) {
                if (event.getChangeType() == ChangeSymbolEvent.ChangeType.REMOVE) {
                    if (event.getIssuer() != null) {
                        // only ditch LME active symbol if it's no longer
                        // represented in regular list
                        int[] remainingRowsForIssuer = table.getModel().getRowsForLMEIssuer(event.getIssuer(), -1);
                        // The issuer's LME rows go only once no pane row still uses that issuer.
                        // Example: two rows for issuer X, removing one leaves one, so the LME rows
                        // stay; removing the second drops them.
                        if (remainingRowsForIssuer.length == 0) {
                            int[] rowsToDelete = lmeTable.getModel().getRowsForLMEIssuer(event.getIssuer(), -1);
                            if (rowsToDelete.length > 0) {
                                SwingUtilities.invokeLater(() -> {
                                    // Rows are deleted from the bottom so the indexes still to be
                                    // deleted stay valid.
                                    for (int i = rowsToDelete.length - 1; i >= 0; i--) {
                                        lmeTable.getModel().deleteRow(rowsToDelete[i], true);
                                    }
                                });
                                // The LME table is re-sorted after the change; a sort thread
                                // already running is reused.
                                startLMESortThread();
                            }
                        }
                    } else {
                        // A removal without an issuer clears the LME table and resets the pane's
                        // symbols, each in a separate later event.
                        SwingUtilities.invokeLater(() -> lmeTable.clearTable());
                        SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
                        SwingUtilities.invokeLater(() -> table.resetSymbols());
                    }
                }
            }
        }
    }

    /**
     * Receives replies to LME active-list requests made in loadGroup.
     */
    private class LMEActiveListListener implements LMEActiveListRequestListener {
        /**
         * Loads the received LME active list in the background.
         * 
         * @param root
         * @param exchange
         * @param activeList
         */
        public void dataReceived(String root, int exchange, List<TSymInfo> activeList) {
            // Each reply is queued on the single worker, so replies are handled one at a time in
            // arrival order.
            submitTask(new LoadActiveListTask(root, exchange, activeList));
        }

        /**
         * Called when the LME active list request fails.
         */
        public void errorReceived(int errorCode) {
            // if LME List request fails, empty out the LME table to show an error occurred
            SwingUtilities.invokeLater(() -> lmeTable.clearTable());
            // A failed request leaves the LME table empty and non-editable.
            SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
        }

        /**
         * Reloads the current group when the service asks for a reconnect.
         */
        public void reconnectServiceRequested() {
            // Reloads the focused pane's group, which sends a new active-list request when the
            // group needs one.
            GroupList currentGroup = getActiveFocusedTable().getCurrentGroupList();
            if (currentGroup != null) {
                loadGroup(currentGroup.getName(), currentGroup);
            }
        }
    }

    /**
     * Listens for add/remove symbol events in the LME active symbols list. Adds or removes the symbol from the LME list
     * table
     */
    private class LMEActiveListAddListener extends EREventListener {
        /**
         * Constructor.
         * 
         * @param target
         *            Object
         */
        public LMEActiveListAddListener(Object target) {
            super(target);
        }

        /**
         * @see com.rentazo.event.EREventListener#doEvent(java.util.EventObject)
         */
        public void doEvent(EventObject eventObject) {
            // Other event types are ignored.
            if (eventObject instanceof LMEActiveListAddEvent) {
                this.doEvent((LMEActiveListAddEvent) eventObject);
            }
        }

        /**
         * Type 2 drops a whole issuer: in a general watch list only that issuer's LME rows go,
         * otherwise the LME table is cleared. Type 1 appends the symbol when it belongs to the
         * focused list: for a general watch list when the pane's metals set holds the root or its
         * split issuer, otherwise when the split issuer matches the list's metal, ignoring case.
         * Type 0 deletes the symbol's row. Every type other than 2 then schedules an LME sort.
         */
        private void doEvent(LMEActiveListAddEvent e) {
            if (e.getEventType() == 2) {
                GroupList focusedList = getActiveFocusedTable().getCurrentGroupList();
                if (focusedList != null && focusedList.isLMEGeneralWatchList()) {
                    int[] rowsToDelete = lmeTable.getModel().getRowsForLMEIssuer(e.getRoot(), -1);
                    if (rowsToDelete.length > 0) {
                        SwingUtilities.invokeLater(() -> {
                            for (int i = rowsToDelete.length - 1; i >= 0; i--) {
                                lmeTable.getModel().deleteRow(rowsToDelete[i], true);
                            }
                        });
                        startLMESortThread();
                    }
                } else {
                    // clear out any lme watch or active list for a single metal/issuer
                    SwingUtilities.invokeLater(() -> lmeTable.clearTable());
                    SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
                }
            } else {
                String symbolStr = e.getTSymInfo().getSymbol();
                if (e.getEventType() == 1) {
                    boolean shouldAdd = false;
                    GroupList currentList = getActiveFocusedTable().getCurrentGroupList();
                    if (currentList != null) {
                        String issuer = LMEMetalsList.splitIfSpreadIssuer(e.getRoot());
                        if (currentList.isLMEGeneralWatchList()) {
                            // because a symbol might end up in more then one
                            // list, make sure this issuer/list combo exists in
                            // this LME table watch list
                            shouldAdd = getActiveFocusedTable().getModel().getMetalsSet().contains(e.getRoot())
                                    || getActiveFocusedTable().getModel().getMetalsSet().contains(issuer);
                        } else {
                            shouldAdd = issuer.equalsIgnoreCase(currentList.getLMEMetal());
                        }
                    }
                    if (shouldAdd) {
                        String subscribeSymbol = getLMESubScribeSymbol(e.getTSymInfo());
                        SwingUtilities.invokeLater(() ->
                        lmeTable.getModel().appendValue(symbolStr, subscribeSymbol, true));
                    }
                } else if (e.getEventType() == 0) {
                    SwingUtilities.invokeLater(() -> lmeTable.getModel().deleteRowBySymbol(symbolStr));
                }
                // sorting LME ActiveList only because it changed so that we get to see
                // the changes in order if we are sorted by last traded volume
                startLMESortThread();
            }
        }
    }

    /**
     * Listens for the filterEvent to show or hide the panel.
     */
    private class FilterButtonEventListener extends EREventListener {
        /**
         * Constructor.
         * 
         * @param target
         *            Object
         */
        public FilterButtonEventListener(Object target) {
            super(target);
        }

        /**
         * @see com.rentazo.event.EREventListener#doEvent(java.util.EventObject)
         */
        public void doEvent(EventObject e) {
            // The cast expects the registry to deliver only FilterButtonEvent objects for this
            // event name.
            this.doEvent((FilterButtonEvent) e);
        }

        /**
         * Selects or deselects the filter tab depending upon status of the button
         * 
         * @param event
         *            FilterButtonEvent
         */
        public void doEvent(FilterButtonEvent event) {
            // Only events for this view's own filter table count. Turning filtering on selects the
            // filter tab if present, starts logging and clears the log; turning it off returns to
            // the first tab, stops logging, clears the log and resets the tab title. Both paths
            // record the choice for addNotify.
            if (localFilterTable.equals(event.getTable())) {
                SwingUtilities.invokeLater(() -> {
                    int filterTab = tabbedPane.indexOfComponent(localFilterTable);
                    if (localFilterTable.isFiltering()) {
                        if (filterTab >= 0) {
                            tabbedPane.setSelectedIndex(filterTab);
                            localFilterTable.setLogging(true);
                            logView.clear();
                        }
                        filterPaneSelected = true;
                    } else {
                        if (tabbedPane.getTabCount() > 0) {
                            tabbedPane.setSelectedIndex(0);
                        }
                        localFilterTable.setLogging(false);
                        logView.clear();
                        if (filterTab >= 0) {
                            tabbedPane.setTitleAt(filterTab, LOCAL_FILTER);
                        }
                        filterPaneSelected = false;
                    }
                });
            }
        }
    }

    /**
     * Gets the LinkButton associated with this view or {@code null} if none
     */

    public LinkButton getLinkButton() {
        // Null when this view has no link button; loadLayout only restores the link value when one
        // exists.
        return this.linkButton;
    }

    public void addNotify() {
        super.addNotify();
        logger.debug("--->AddNotify called on QWView<---");
        // reselect the filter tab if it was selected
        if (this.filterPaneSelected) {
            // Reselecting the tab also turns logging back on and clears the log, as the filter
            // listener does.
            int filterTab = this.tabbedPane.indexOfComponent(this.localFilterTable);
            if (filterTab >= 0) {
                this.tabbedPane.setSelectedIndex(filterTab);
                this.localFilterTable.setLogging(true);
                this.logView.clear();
            }
        }
    }

    /**
     * Runs on the timer's thread and wraps each step in InvokeLater instead of touching the tables
     * from that thread.
     */
    private class AutocycleTimerTask extends TimerTask {
        public void run() {
            new InvokeLater() {
                public void run() {
                    autocycleToNextSymbol();
                }
            }.invoke();
        }
    }

    /**
     * Pane list that also serves as the view's link target: setLinked pushes the link value into
     * every pane, and add(QWTable) gives each new pane the current value.
     */
    private class LinkedTableList extends Vector<QWTable> implements LinkedComponent {
        /**
         * New panes start linked at value 1 until setLinked changes it.
         */
        private int linked = 1;

        public void setLinked(int linked) {
            this.linked = linked;
            for (QWTable table : this) {
                table.linked = linked;
            }
        }

        public int getLinked() {
            return this.linked;
        }

        /**
         * Cycle events arriving through the link are ignored here.
         */
        public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
            // similar to QTView, we will not cycle when users edit a symbol
            // they will have to manually link to cycle
        }

        public synchronized boolean add(QWTable table) {
            table.setLinked(this.getLinked());
            return super.add(table);
        }
    }

    /**
     * Same value as getViewName.
     */
    public String getGroupListText() {
        return getViewName();
    }

    /**
     * Background retry of the current sort: the first attempt comes 400 ms after start, then up to
     * two more every 2500 ms, each posted to the event thread. Stopping sets a flag checked before
     * posting and inside the posted task, and interrupts any sleep.
     */
    private class InitialSortThread extends Thread {
        boolean stopSort = false;

        public void run() {
            try {
                sleep(400);
                doSort();
                for (int count = 0; (count < 2) && !stopSort; count++) {
                    sleep(2500);
                    doSort();
                }
            } catch (InterruptedException e) {
                // ignore
            }
            // The check-and-clear uses the same lock as startLMESortThread, and only clears the
            // field when it still points to this thread, so a newer thread's reference survives.
            synchronized (QWView.this) {
                if (initialSortThread == this) {
                    initialSortThread = null;
                }
            }
        }

        /**
         * Each attempt asks shouldSort on this thread, so attempts made during a pause or while
         * ranking are simply skipped.
         */
        private void doSort() {
            if (!stopSort && shouldSort()) {
                SwingUtilities.invokeLater(() -> {
                    if (stopSort) {
                        return;
                    }
                    // Once ranking is enabled the thread stops retrying, because ranking decides
                    // the order.
                    if ((rankingEngine == null) || !rankingEngine.isRankingEnabled()) {
                        // The panes are sorted by their current column without flipping direction,
                        // unless this is an LME-only sort.
                        if ((table != null) && (table.getColumnModel().getSortColumnIndex() >= 0) && !isLMESortOnly) {
                            sortTableFieldInSections(table, table.getColumnModel().getSortColumnIndex(), false);
                        }
                        // Rows that do not belong to the general watch list are removed before the
                        // LME table is sorted.
                        if (isLMEParentFrame() && (lmeTable != null)
                                && lmeTable.getColumnModel().getSortColumnIndex() >= 0) {
                            cleanupLMEActiveListRemains();
                            sortTableFieldInSections(lmeTable, lmeTable.getColumnModel().getSortColumnIndex(), false);
                            StringOut.println("Sorting LME list by "
                                    + lmeTable.getColumnModel().getSortColumn().getHeaderValue());
                        }
                    } else {
                        stopSort();
                    }
                });
            }
        }

        /**
         * Interrupting ends a sleep early, and the loop condition then ends the thread.
         */
        public void stopSort() {
            stopSort = true;
            try {
                interrupt();
            } catch (SecurityException e) {
                // should never happen
            }
        }

        /**
         * In case of General Watch List, there may be symbols in the LME table which are not supposed to be there.
         * Remove those symbols
         */
        private void cleanupLMEActiveListRemains() {
            // Collects LME rows whose attribute read as the row issuer appears in neither raw nor
            // split form in the focused pane's metals set, then deletes them from the bottom so
            // the remaining indexes stay valid.
            GroupList currentList = getActiveFocusedTable().getCurrentGroupList();
            if ((currentList != null) && currentList.isLMEGeneralWatchList()) {
                ArrayList<Integer> rows = new ArrayList<>();
                int symbolsCount = lmeTable.getModel().getRowCount();
                for (int i = 0; i < symbolsCount; i++) {
                    SymbolData sd = lmeTable.getModel().getSymbolAt(i);
                    if (sd != null) {
                        SymbolAttributeData issuerAD = sd.getAttribute(1589);
                        if (issuerAD != null) {
                            String rowIssuer = issuerAD.toString();
                            String issuer = LMEMetalsList.splitIfSpreadIssuer(rowIssuer);
                            if (!(getActiveFocusedTable().getModel().getMetalsSet().contains(issuer)
                                    || getActiveFocusedTable().getModel().getMetalsSet().contains(rowIssuer))) {
                                rows.add(Integer.valueOf(i));
                            }
                        }
                    }
                }
                if (rows.size() > 0) {
                    int[] rowsToDelete = rows.stream().mapToInt(i -> i).toArray();
                    for (int i = rowsToDelete.length - 1; i >= 0; i--) {
                        lmeTable.getModel().deleteRow(rowsToDelete[i], true);
                    }
                }
            }
        }
    }

    /**
     * Symbol of the selected row in the leftmost pane that has a selection, or null when no pane
     * has one.
     */
    @Override
    public SymbolData getSymbolData() {
        SymbolData retval = null;
        for (QWTable qtable : this.tableList) {
            int row = qtable.getTable().getSelectedRow();
            if (row > -1) {
                retval = qtable.getModel().getSymbolAt(row);
                break;
            }
        }
        return retval;
    }

    /**
     * Subscribed symbols of all selected rows across the panes, in pane then row order; returns
     * null rather than an empty list when nothing is selected.
     */
    public List<String> getActiveSymbolDataList() {
        ArrayList<String> retval = new ArrayList<>();
        SymbolData sd = null;
        for (QWTable qtable : this.tableList) {
            int[] rows = qtable.getTable().getSelectedRows();
            for (int ii = 0, len = rows.length; ii < len; ii++) {
                sd = qtable.getModel().getSymbolAt(rows[ii]);
                String sdStr = (sd == null) ? null : sd.getSubscribedSymbolString();
                if (sdStr != null) {
                    retval.add(sdStr);
                }
            }
        }
        return retval.isEmpty() ? null : retval;
    }

    // ##############################################################################################
    // CODE ADDED TO ADDRESS PROBLEM OF CONSISTENT SORTING BEHAVIOR
    // THIS PROBLEM AROSE BECAUSE OF MULTIPLE WAYS SYMBOL LIST COULD BE CHANGED (ADD, REMOVE SYMBOL,
    // ADD LIST, CHANGE LIST)
    // ##############################################################################################
    boolean hasUnSortedList() {
        // True only when a snapshot exists and holds at least one pane.
        return this.unsortedManager.hasUnSortedList();
    }

    /**
     * Snapshot and restore are synchronized on the view so one cannot interleave with the other.
     */
    synchronized void initUnSortedList() {
        this.unsortedManager.initUnSortedList();
    }

    /**
     * The LME table selects its own snapshot; any other argument, including null, restores the
     * panes.
     */
    synchronized void showUnSortedList(QWTable unsortTable) {
        if (this.lmeTable.equals(unsortTable)) {
            this.unsortedManager.showUnSortedLMEActiveList();
        } else {
            this.unsortedManager.showUnSortedList();
        }
    }

    /**
     * Forwards the event; the manager ignores events from tables outside this view.
     */
    void adjustUnSortedList(ChangeSymbolEvent event) {
        this.unsortedManager.adjustUnSortedList(event);
    }

    /**
     * Keeps the symbol order from the last snapshot, taken when a group is loaded or saved or a
     * pane is added or removed, plus the symbol edits made since, so the view can return to that
     * order when ranking stops.
     */
    private class UnsortedManager {
        /**
         * One array of saved symbols per pane, in pane order; the LME snapshot holds a single
         * array.
         */
        private List<String[]> unsortedList = null;
        private List<String[]> unsortedLMEActiveList = null;
        /**
         * Edits recorded since the snapshot, in arrival order; null until the first edit of each
         * kind.
         */
        private List<String> unsortedSymbolsToAdd = null;
        private List<String> unsortedSymbolsToRemove = null;
        private List<ChangeSymbol> unsortedSymbolsToChange = null;

        /**
         * Clears the snapshots and every recorded edit.
         */
        private void resetUnSortedList() {
            this.unsortedList = null;
            this.unsortedLMEActiveList = null;
            this.unsortedSymbolsToAdd = null;
            this.unsortedSymbolsToRemove = null;
            this.unsortedSymbolsToChange = null;
        }

        /**
         * An empty list counts as no snapshot.
         */
        private boolean hasUnSortedList() {
            return (this.unsortedList != null) && (this.unsortedList.size() > 0);
        }

        private boolean hasUnSortedLMEActiveList() {
            return (this.unsortedLMEActiveList != null) && (this.unsortedLMEActiveList.size() > 0);
        }

        /**
         * A new snapshot also drops all recorded edits, since they are now part of the saved
         * order.
         */
        private void initUnSortedList() {
            this.resetUnSortedList();
            this.unsortedList = new ArrayList<>();
            for (QWTable tempTable : tableList) {
                List<String> saveSymbolList = tempTable.getModel().getSymbolSaveList();
                String[] symbolUnsorted = saveSymbolList.toArray(new String[saveSymbolList.size()]);
                this.unsortedList.add(symbolUnsorted);
            }
            if (isLMEParentFrame()) {
                this.unsortedLMEActiveList = new ArrayList<>();
                List<String> saveSymbolList = lmeTable.getModel().getSymbolSaveList();
                String[] symbolUnsorted = saveSymbolList.toArray(new String[saveSymbolList.size()]);
                this.unsortedLMEActiveList.add(symbolUnsorted);
            }
        }

        /**
         * Use this method to show the unsortedSymbol
         */
        private void showUnSortedList() {
            // Stops the sort retry thread, cancels an edit in the first pane and collapses to one
            // pane, then rebuilds from the snapshots. The first pane gets renames, additions and
            // removals applied; later panes get only removals and renames and are appended with
            // the first pane's widths, so additions always land in the first pane.
            if ((this.unsortedList == null) || (this.unsortedList.size() <= 0)) {
                return;
            }
            // The sort thread is stopped first so it cannot re-sort the restored order.
            if (initialSortThread != null) {
                initialSortThread.stopSort();
            }
            // The open edit is cancelled before the panes are rebuilt under it.
            if (table.getTable().isEditing()) {
                int editingRow = table.getTable().getEditingRow();
                int editingColumn = table.getTable().getEditingColumn();
                table.getTable().getCellEditor(editingRow, editingColumn).cancelCellEditing();
            }
            // Collapsing first means the snapshot count alone decides how many panes come back.
            removeExtraTables();
            // With a single pane, the LME table is cleared only for a general watch list.
            if (this.unsortedList.size() == 1) {
                String[] symbolList = this.unsortedList.get(0);
                symbolList = this.changeSymbolInUnsortedList(symbolList);
                symbolList = this.addSymbolsToUnsortedList(symbolList);
                symbolList = this.removeSymbolsFromUnsortedList(symbolList);
                table.getModel().resetSymbols(symbolList);
                table.getColumnModel().setHeaderSortIconVisible(false);
                if (isLMEParentFrame() && (lmeTable != null)) {
                    GroupList list = table.getCurrentGroupList();
                    if ((list != null) && list.isLMEGeneralWatchList()) {
                        SwingUtilities.invokeLater(() -> lmeTable.clearTable()); // in case something has been added
                        SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
                    }
                }
            } else if (this.unsortedList.size() > 1) {
                // With several panes, only the last rebuilt pane gets the scrollbar, and the first
                // pane's is hidden.
                boolean showScrollBar = false;
                int paneIndex = 0;
                for (String[] symbolList : this.unsortedList) {
                    if (paneIndex == (this.unsortedList.size() - 1)) {
                        showScrollBar = true;
                    }
                    if (paneIndex == 0) {
                        table.hideScrollBar();
                        symbolList = this.changeSymbolInUnsortedList(symbolList);
                        symbolList = this.addSymbolsToUnsortedList(symbolList);
                        symbolList = this.removeSymbolsFromUnsortedList(symbolList);
                        table.getModel().resetSymbols(symbolList);
                        table.getColumnModel().setHeaderSortIconVisible(false);
                        if (isLMEParentFrame() && (lmeTable != null)) {
                            SwingUtilities.invokeLater(() -> lmeTable.clearTable());
                            SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
                        }
                    } else {
                        // Panes after the first take removals and renames only.
                        symbolList = this.removeSymbolsFromUnsortedList(symbolList);
                        symbolList = this.changeSymbolInUnsortedList(symbolList);
                        QWTable tempTable = createNewQWTable(showScrollBar);
                        tempTable.setColumnWidthsFrom(table);
                        tempTable.getModel().resetSymbols(symbolList);
                        tempTable.getColumnModel().setHeaderSortIconVisible(false);
                        addTableToFrame(tempTable, -1); // add to end
                    }
                    paneIndex++;
                }
            }
            if (parentFrame != null) {
                parentFrame.invalidate();
                parentFrame.validate();
            }
        }

        /**
         * Same replay as for the first pane, applied to the LME table's single snapshot array.
         */
        private void showUnSortedLMEActiveList() {
            if ((this.unsortedLMEActiveList == null) || (this.unsortedLMEActiveList.size() <= 0)) {
                return;
            }
            if (initialSortThread != null) {
                initialSortThread.stopSort();
            }
            String[] symbolList = this.unsortedLMEActiveList.get(0);
            symbolList = this.changeSymbolInUnsortedList(symbolList);
            symbolList = this.addSymbolsToUnsortedList(symbolList);
            symbolList = this.removeSymbolsFromUnsortedList(symbolList);
            lmeTable.getModel().resetSymbols(symbolList);
            lmeTable.getColumnModel().setHeaderSortIconVisible(false);
            if (parentFrame != null) {
                parentFrame.invalidate();
                parentFrame.validate();
            }
        }

        /**
         * Each rename replaces only the first case-insensitive match, and the array is changed in
         * place. Example: [AAA, bbb] with rename BBB to CCC gives [AAA, CCC].
         */
        private String[] changeSymbolInUnsortedList(String[] symbolList) {
            if (this.unsortedSymbolsToChange != null) {
                for (ChangeSymbol changeSymbol : this.unsortedSymbolsToChange) {
                    if (changeSymbol != null) {
                        for (int index = 0; index < symbolList.length; index++) {
                            String symToCheck = symbolList[index];
                            if ((symToCheck != null) && symToCheck.equalsIgnoreCase(changeSymbol.getOldSymbol())) {
                                symbolList[index] = changeSymbol.getNewSymbol();
                                break;
                            }
                        }
                    }
                }
            }
            return symbolList;
        }

        /**
         * Additions go after the last non-null entry, found by scanning from the end. Example: [A,
         * null, B, null, null] with one addition C gives [A, null, B, C, null].
         */
        private String[] addSymbolsToUnsortedList(String[] symbolList) {
            int newSymbolIndex = 0;
            for (int index = symbolList.length - 1; index > 0; index--) {
                if (symbolList[index] != null) {
                    newSymbolIndex = index + 1;
                    break;
                }
            }
            if (this.unsortedSymbolsToAdd != null) {
                for (String symbol : this.unsortedSymbolsToAdd) {
                    symbolList[newSymbolIndex++] = symbol;
                }
            }
            return symbolList;
        }

        /**
         * Each removed symbol is normalized through SymbologyInfo before a case-insensitive match,
         * and the first match is set to null, leaving an empty row rather than shifting later
         * symbols up.
         */
        private String[] removeSymbolsFromUnsortedList(String[] symbolList) {
            if (this.unsortedSymbolsToRemove != null) {
                for (String symbol : this.unsortedSymbolsToRemove) {
                    String symbologyString = (new SymbologyInfo(symbol)).getSubscribedString();
                    for (int index = 0; index < symbolList.length; index++) {
                        String symToCheck = symbolList[index];
                        if ((symToCheck != null) && symToCheck.equalsIgnoreCase(symbologyString)) {
                            symbolList[index] = null;
                            break;
                        }
                    }
                }
            }
            return symbolList;
        }

        /**
         * Ignored until a snapshot exists and for events from tables outside this view's panes.
         * Additions record the new symbol, modifications the old and new pair, removals the old
         * symbol.
         */
        private void adjustUnSortedList(ChangeSymbolEvent event) {
            if (this.unsortedList == null) {
                return;
            }
            if (event.getSource() instanceof QWTable) {
                QWTable table = (QWTable) event.getSource();
                // check if this table is part of this QWView
                boolean found = false;
                for (QWTable candidateTable : tableList) {
                    if (candidateTable == table) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                }
                // Any other change type records nothing.
                switch (event.getChangeType()) {
                    case ADD: {
                        if (this.unsortedSymbolsToAdd == null) {
                            this.unsortedSymbolsToAdd = new ArrayList<>();
                        }
                        this.unsortedSymbolsToAdd.add(event.getNewSymbol());
                        break;
                    }
                    case MODIFY: {
                        if (this.unsortedSymbolsToChange == null) {
                            this.unsortedSymbolsToChange = new ArrayList<>();
                        }

                        ChangeSymbol changeSymbol = new ChangeSymbol(event.getOldSymbol(), event.getNewSymbol());
                        this.unsortedSymbolsToChange.add(changeSymbol);
                        break;
                    }
                    case REMOVE: {
                        if (this.unsortedSymbolsToRemove == null) {
                            this.unsortedSymbolsToRemove = new ArrayList<>();
                        }
                        this.unsortedSymbolsToRemove.add(event.getOldSymbol());
                        break;
                    }
                }
            }
        }

        /**
         * Rename pair recorded for a MODIFY event.
         */
        private class ChangeSymbol {
            private final String newSymbol;
            private final String oldSymbol;

            public ChangeSymbol(String oldSymbol, String newSymbol) {
                this.oldSymbol = oldSymbol;
                this.newSymbol = newSymbol;
            }

            public String getOldSymbol() {
                return this.oldSymbol;
            }

            public String getNewSymbol() {
                return this.newSymbol;
            }
        }
    }

    /**
     * Hints set on one table are copied to every other pane and, in LME frames, to the LME table.
     */
    public void propagateSetFormattingHints(QWTable source, int column, FieldFormattingHints formattingHints) {
        for (QWTable tempTable : this.tableList) {
            if (tempTable != source) {
                tempTable.setFormattingHints(column, formattingHints, false);
            }
        }
        if (isLMEParentFrame() && (this.lmeTable != source)) {
            this.lmeTable.setFormattingHints(column, formattingHints, false);
        }
    }

    /**
     * False when there is no parent frame.
     */
    public boolean isLMEParentFrame() {
        boolean isLME = false;
        if (this.parentFrame instanceof LMEParentFrame) {
            isLME = true;
        }
        return isLME;
    }

    /**
     * Applies one LME active-list reply on the background worker, posting every table change to
     * the event thread.
     */
    private class LoadActiveListTask implements Runnable {
        private final List<TSymInfo> activeList;
        private final String root;
        private final int exchange;

        public LoadActiveListTask(String root, int exchange, List<TSymInfo> activeList) {
            this.activeList = activeList;
            this.exchange = exchange;
            this.root = root;
        }

        public void run() {
            doTask();
        }

        private void doTask() {
            // Expects the first pane to have a current group. For lists other than a general watch
            // list the LME table is cleared first, so a reply replaces its contents; for a general
            // watch list the reply is added to what is already there.
            if (!table.getCurrentGroupList().isLMEGeneralWatchList()) {
                SwingUtilities.invokeLater(() -> lmeTable.clearTable());
                SwingUtilities.invokeLater(() -> lmeTable.getModel().setSymbolEditable(false));
            }
            // All symbols are appended in one later event, posted after the clearing events above,
            // so they land in a cleared table.
            SwingUtilities.invokeLater(() -> {
                for (int i = 0; i < this.activeList.size(); i++) {
                    String symbol = this.activeList.get(i).getSymbol();
                    String subscribeSymbol = getLMESubScribeSymbol(this.activeList.get(i));
                    lmeTable.getModel().appendValue(symbol, subscribeSymbol, false);
                }
            });
            // A sort is scheduled so the new rows appear in sort order.
            startLMESortThread();
        }
    }

    /**
     * Synchronized with the sort thread's exit; when a sort thread is already running, it is kept
     * and sorts with its own isLMESortOnly setting.
     */
    private synchronized void startLMESortThread() {
        if (this.initialSortThread == null) {
            this.isLMESortOnly = true;
            this.initialSortThread = new InitialSortThread();
            this.initialSortThread.start();
        }
    }

    /**
     * Null tasks are ignored.
     */
    private void submitTask(LoadActiveListTask task) {
        if (this.activeListTaskExecutor == null || task == null) {
            return;
        }
        this.activeListTaskExecutor.execute(task);
    }

    /**
     * Builds the subscribe string from the symbol, adding the exchange code only when it is
     * positive; a null TSymInfo gives null.
     */
    private String getLMESubScribeSymbol(TSymInfo tsym) {
        if (tsym == null) {
            return null;
        }
        String symbol = tsym.getSymbol();
        int symExchange = tsym.getExchangeInt();
        SymbologyInfo info = new SymbologyInfo(symbol);
        if (symExchange > 0) {
            info.setExchangeCode(symExchange);
        }
        return info.getSubscribedString();
    }

    /**
     * Keeps the divider position only for an LME watch list and only when it is at least
     * DIVIDER_SIZE above the bottom, so a fully collapsed lower pane is not remembered. Example:
     * with a height of 500, positions up to 494 are kept.
     */
    private void updateLastLMEWatchSplitPaneLocation() {
        GroupList list = this.table.getCurrentGroupList();
        if (isLMEParentFrame() && (list != null) && list.isLMEWatchList()) {
            int h = this.splitPane.getHeight();
            int location = this.splitPane.getDividerLocation();
            if (location <= (h - DIVIDER_SIZE)) {
                this.saveSplitPaneLocation = location;

            }
        }
    }

    /**
     * Starts the auto-roll timer, or restarts it if it is already running.
     */
    public void autoRollExpiredFuturesRequest() {
        // A running timer is restarted, so repeated group loads delay the check rather than
        // stacking timers.
        if (this.autoRollExpiredFuturesTimer.isTimerRunning()) {
            this.autoRollExpiredFuturesTimer.restartTimer();
        } else {
            this.autoRollExpiredFuturesTimer.startTimer();
        }
    }

    /**
     * Collects the expired futures of all tables and offers to roll them.
     */
    public void autoRollExpiredFutures() {
        // Collection and the dialog run inside InvokeLater.
        new InvokeLater() {
            public void run() {
                List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = getAllExpiredFuturesData();
                callAutoRollExpiredFutures(autoRollExpiredFuturesDataList);
            }

        }.invoke();
    }

    /**
     * Scans rows 0 to getNumOfRows() - 1 of every pane and records each expired future with its
     * pane index and row, so the roll can target the same cell; the LME table is not scanned.
     */
    public List<AutoRollExpiredFuturesData> getAllExpiredFuturesData() {
        List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList = new ArrayList<>();
        for (int tableIndex = 0; tableIndex < this.tableList.size(); tableIndex++) {
            QWTable tempTable = this.tableList.get(tableIndex);
            int numOfRows = tempTable.getNumOfRows();
            for (int rowIndex = 0; rowIndex < numOfRows; rowIndex++) {
                SymbolData symData = tempTable.getModel().getSymbolAt(rowIndex);
                if (symData != null) {
                    if (symData.isFuture()) {
                        if (symData.isExpired()) {
                            AutoRollExpiredFuturesData autoRollExpiredFuturesData = new AutoRollExpiredFuturesData(
                                    symData, tableIndex, rowIndex);
                            autoRollExpiredFuturesDataList.add(autoRollExpiredFuturesData);
                        }
                    }
                }
            }
        }
        return autoRollExpiredFuturesDataList;
    }

    /**
     * Blocks re-entry while a dialog started from this view is being handled; cleared when
     * handling ends.
     */
    private boolean callAutoRollExpiredFutures = false;

    /**
     * Offers the dialog only when the user option is on, no auto-roll dialog is already running,
     * expired futures exist, no call is in progress and the view is showing. When the update
     * button was pressed, each selected item is rolled in the pane whose index it carries.
     */
    private void callAutoRollExpiredFutures(List<AutoRollExpiredFuturesData> autoRollExpiredFuturesDataList) {
        if (UserData.isAutoRollExpiredFutures()) {
            if (!AutoRollExpiredFuturesUtil.getAutoRollExpiredFuturesDialogRunning()) {
                if (autoRollExpiredFuturesDataList.size() > 0) {
                    if (!callAutoRollExpiredFutures) {
                        callAutoRollExpiredFutures = true;
                        // When the view is not showing nothing is offered, and the guard below is
                        // cleared so a later call can try again.
                        if (this.isShowing()) {
                            AutoRollExpiredFuturesDialog autoRollExpiredFuturesDialog = AutoRollExpiredFuturesUtil.createAutoRollExpiredFuturesDialog(
                                    this, autoRollExpiredFuturesDataList);
                            if (autoRollExpiredFuturesDialog.getUpdateSelectedButtonPressed()) {
                                autoRollExpiredFuturesDialog.setVisible(false);
                                List<AutoRollExpiredFuturesData> selectedAutoRollExpiredFuturesDataList = autoRollExpiredFuturesDialog
                                        .getSelectedAutoRollExpiredFuturesData();
                                // The pane index stored by getAllExpiredFuturesData must still
                                // match the current pane order for the roll to reach the right
                                // pane.
                                for (int tableIndex = 0; tableIndex < this.tableList.size(); tableIndex++) {
                                    QWTable tempTable = this.tableList.get(tableIndex);
                                    for (AutoRollExpiredFuturesData autoRollExpiredFuturesData : selectedAutoRollExpiredFuturesDataList) {
                                        if (tableIndex == autoRollExpiredFuturesData.getTableNum()) {
                                            tempTable.autoRollToNextContract_actionPerformed(autoRollExpiredFuturesData);
                                        }
                                    }
                                }
                                autoRollExpiredFuturesDialog.dispose();
                            }
                        }
                        callAutoRollExpiredFutures = false;
                    }
                }
            }
        }
    }

    /**
     * Index is a position in tableList, left to right.
     */
    public QWTable getQWTable(int index) {
        return this.tableList.get(index);
    }

    /**
     * Opens the list manager with the current button groups. Only OK with changed lists rebuilds
     * the toolbar buttons, one per group in the manager's order, through the QW button factory;
     * the manager is disposed in both cases.
     */
    public void manageSymbolListsAction() {
        QWSymbolGroupListManager manager = new QWSymbolGroupListManager(this, true, isLMEParentFrame());
        manager.loadCurrentButtonLists(getButtonGroupLists());
        boolean okClicked = manager.showDialog();
        if (okClicked && manager.isButtonListChanged()) {
            if (this.toolBar != null) {
                ToolBarViewButtonFactory factory = this.toolBar.getButtonFactory();
                if (factory instanceof QWToolBarViewButtonFactory) {
                    QWToolBarViewButtonFactory qwFactory = (QWToolBarViewButtonFactory) factory;
                    QWLinkedPropertyButton button;
                    List<QWLinkedPropertyButton> buttons = new ArrayList<>();
                    List<GroupList> buttonGroupLists = manager.getButtonList();
                    for (GroupList group : buttonGroupLists) {
                        button = (QWLinkedPropertyButton) qwFactory.createButtonOnly(group);
                        buttons.add(button);
                    }
                    qwFactory.replaceButtons(buttons);
                } else {
                    StringOut.println("Error! - QWView button factory must be a QWToolBarViewButtonFactory");
                }
            }
        }
        manager.dispose();
    }

    /**
     * One-shot Swing timer, built on the first pause and reused; its delay is replaced by
     * unpauseRankingAndSorting.
     */
    private javax.swing.Timer unpauseTimer = null;
    /**
     * Atomic because the sort thread reads it off the event thread.
     */
    private AtomicBoolean pauseRankingAndSorting = new AtomicBoolean(false);

    /**
     * Stops any pending delayed unpause so an earlier call's timer cannot end this pause, then
     * sets the flag and pauses ranking. Pauses are not counted: a single unpause ends them all.
     */
    public void pauseRankingAndSorting() {
        StringOut.println("Pause Ranking and Sorting - QWView: " + hashCode());
        // The timer is created on the first pause only, so unpauseRankingAndSorting before any
        // pause unpauses at once.
        if (unpauseTimer != null) {
            unpauseTimer.stop();
        } else {
            // Default delay of 1000 ms, used only if the timer is started without
            // unpauseRankingAndSorting changing it.
            unpauseTimer = new javax.swing.Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    unpauseNow();
                }
            });
            unpauseTimer.setRepeats(false);
        }
        this.pauseRankingAndSorting.set(true);
        this.rankingEngine.pause();
    }

    /**
     * Clears the pause flag and resumes ranking, with null checks for calls made before those
     * fields exist.
     */
    private void unpauseNow() {
        StringOut.println("Unpause Ranking and Sorting - QWView: " + hashCode());
        if (this.pauseRankingAndSorting != null) {
            this.pauseRankingAndSorting.set(false);
        }
        if (this.rankingEngine != null) {
            this.rankingEngine.unpause();
        }
    }

    /**
     * A positive delay restarts the one-shot timer with that delay; zero, a negative delay, or no
     * timer yet unpauses at once. Example: 2000 clears the flag about 2 s later, on the event
     * thread where Swing timers fire.
     */
    public void unpauseRankingAndSorting(int delayMsec) {
        if (this.unpauseTimer != null) {
            this.unpauseTimer.stop();
            // Restarting with the new delay replaces any countdown still pending from an earlier
            // call.
            if (delayMsec > 0) {
                this.unpauseTimer.setInitialDelay(delayMsec);
                this.unpauseTimer.setDelay(delayMsec);
                this.unpauseTimer.start();
                return;
            }
        }
        this.unpauseNow();
    }

    /**
     * Sorting is refused while ranking wants to run or while paused; the logged reason names
     * ranking first when both apply.
     */
    public boolean shouldSort() {
        boolean isPaused = this.pauseRankingAndSorting.get();
        boolean isRanking = this.rankingEngine != null && this.rankingEngine.shouldDoRanking();
        boolean shouldSort = !isRanking && !isPaused;
        if (!shouldSort) {
            if (isRanking) {
                StringOut.println(
                        "Cannot SORT --> sorting is not allowed when Ranking is turned on - QWView: " + hashCode());
            } else if (isPaused) {
                StringOut.println("Cannot SORT --> ranking/sorting are temporarily paused - QWView: " + hashCode());
            }
        }
        return shouldSort;
    }
}
