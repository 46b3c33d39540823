/*
 * Tracks the trade executions of chosen orders and shows them in a log table, with average-price
 * and price-rollup summaries beneath it. Callers hand orders to show or addToShow; QueryManager
 * records their order and parent IDs and sends one order-data request per new ID from a background
 * task. Replies arriving as OEMessageReceivedEvent are filtered, de-duplicated by execution key,
 * then queued and appended in batches by a single-shot Swing timer. Each appended row is marked
 * selected or not by SelectionCriteria in field 61728, and only selected rows feed the two summary
 * panels. Changing the criteria rewrites that flag on every row and rebuilds both summaries.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.ExecutionTrackingBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.wizard.QWSymbolGroupListManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Holds one SelectionCriteria instance for its whole life, shared by the toolbar handlers, the
 * custom search dialog, the table listener and the append path, so every row flag is computed
 * against the same rules.
 */
@SuppressWarnings("Duplicates")
public class OEExecutionTrackingView extends View {
    /**
     * Shared bundle for the toolbar tool definitions and for the side labels that
     * retrieveSearchValue returns for field 26.
     */
    private static ResourceHandler resources = ResourceManager.getResourceHandler(
            ExecutionTrackingBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String GENERAL_NAME = "TrackingExecutionGeneral";

    /**
     * Layout keys are appended to the layout name passed to loadLayout and saveLayout, so a layout
     * named "Main" stores its divider under "MainDividerLocation"; save and load must use the same
     * suffixes or stored values are silently ignored.
     */
    private static final String DIVIDER_LOCATION_LID = "DividerLocation";
    private static final String BOTTOM_DIVIDER_LOCATION_LID = "bottomDividerLocationPercent";
    private static final String EXPORT_FILE = ".auto.export.file";
    private static final String EXPORT_FILE_FILTER_ID = ".auto.export.file.filter.id";
    private static final String EXPORT_APPEND = ".auto.export.append";
    /**
     * GENERAL_ID acts as a marker key: saveGeneralSettings always writes it, and
     * loadGeneralSettings only reads the flag keys when it is present.
     */
    private static final String GENERAL_ID = "general.name";
    private static final String COMBINE_BUY_BUYCOVER = "combine.buy.buycover";
    private static final String COMBINE_SELL_SELLSHORT = "combine.sell.sellshort";
    private static final String GROUP_BY_ORDER = "groupBy.order";
    private static final String GROUP_BY_SLED_PRICE = "groupBy.sledPrice";

    private static final int DEFAULT_SPLITTER_LOCATION = 300;
    /**
     * Header labels used by getSummaryTables to name the four summary tables, in the same order
     * the tables are added.
     */
    private static String EXPORT_AVG_PRICE_BUYS = "Average Prices - Buys/Covers";
    private static String EXPORT_AVG_PRICE_SELLS = "Average Prices - Sells/Shorts";
    private static String EXPORT_PRICE_ROLLUPS_BUYS = "Price Rollups - Buys/Covers";
    private static String EXPORT_PRICE_ROLLUPS_SELLS = "Price Rollups - Sells/Shorts";
    /**
     * MessageFormat pattern for the dialog prompt; {0} is replaced by the field name, so "Symbol"
     * gives a prompt reading Search [ Symbol ] field.
     */
    private static String SEARCH_FIELD_FORMAT_STRING = "<html>Search <b>[ {0} ]</b> field for values which are:";
    private static String LIKE_STRING = "Like";
    private static String NOT_LIKE_STRING = "Not Like";
    private static String MATCHES_EXACTLY = "Matches Exactly";
    private static String BEGINS_WITH = "Begins With";
    private static String SEARCH = "Search";
    private static String CANCEL = "Cancel";
    private static String ADDITIONAL_SEARCH_OPTIONS = "Additional Search Options";

    /**
     * Boolean.getBoolean reads a JVM system property, so debug output appears only when the
     * program starts with -DdebugTrackExecutions=true.
     */
    private static final boolean DEBUG_TRACK_EXECUTIONS = Boolean.getBoolean("debugTrackExecutions");

    /**
     * Set by initColumnMenuItemListener during init, or created on first call to getActionListener
     * if init never reached that step.
     */
    private ActionListener columnListener = null;
    /**
     * Holds the font, column layout and auto-export list for this view; setDefaults fills it, and
     * setViewFont, getCurrentColumnLayout and the column dialog write into it.
     */
    private OrderEntryDefaults oeDefaults = null;        // for getDefaults

    /**
     * The same object setDefaults places in the list handed to oeDefaults; load and save of export
     * settings read and write through this field.
     */
    private AutoExportSettings exportSettings;

    private QueryManager queryManager = new QueryManager();

    /**
     * These flags are persisted by save/loadGeneralSettings; combineBuys and combineSells are read
     * each time getAdjustedSide(OEMessage) builds a summary message, so changing them only affects
     * summaries on the next rebuild.
     */
    private boolean combineBuys = false;
    private boolean combineSells = false;
    private boolean groupByOrder = false;
    private boolean groupBySledPrice = false;

    /**
     * The top log table; its rows are the single source from which both summary panels are
     * rebuilt.
     */
    private ExecutionTrackingView logView;
    private OEExecutionAvgPriceView averagePricePanel;
    private OEExecutionPriceRollups priceRollupPanel;
    /**
     * Created only in standalone mode, so every use is guarded by a null check.
     */
    private OEExecutionSymbolListToolBar symbolListToolBar;

    private NSplitPane2 splitPane;
    private NSplitPane2 bottomSplitPane;
    /**
     * Starting font only; setDefaults replaces it with the theme font before any component is
     * built.
     */
    private Font viewFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));

    /**
     * Final and mutated in place; external criteria are copied into it through set(), so listeners
     * never see a different instance.
     */
    private final SelectionCriteria selectionCriteria = new SelectionCriteria();
    /**
     * Guards handleSelectionChanged against running reloadFromLogView again while a reload is
     * already in progress.
     */
    private AtomicBoolean inSelectionChangedHandler = new AtomicBoolean(false);
    /**
     * compareAndSet on this flag lets dispose run its cleanup once, however many times it is
     * called.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    private Window parent;
    private String parentFrameID;
    private boolean isStandalone = false;
    private BanneredPanel bannerPanel;

    /**
     * Static, so all instances draw from one counter; it is seeded from the low 16 bits of the
     * current time in milliseconds, giving a start between 0 and 65535, and each request takes the
     * next value.
     */
    private static AtomicInteger requestIDs = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFL));

    // --------------------------------------------------------------------------
    public OEExecutionTrackingView(Window parent, String parentFrameID, boolean isStandaloneView) {
        this.parent = parent;
        this.parentFrameID = parentFrameID;
        isStandalone = isStandaloneView;

        initPrivate();
    }

    /**
     * A timestamp of 0 means that end of the range is open; the new range is applied to every
     * existing row at once and the banner is refreshed.
     */
    public void handleSelectTimeRangeChanged(long startTimestamp, long endTimestamp){
        selectionCriteria.setSelectTimeRange(startTimestamp, endTimestamp);
        runSelectionCriteria();
        notifyBannerStringChanged();
    }

    /**
     * Builds the symbol filter as upper-cased subscription strings; a null or empty list yields an
     * empty filter, which messageMatchesCriteria treats as no symbol restriction.
     */
    public void handleSelectedSymbolsChanged(List<TSymInfo> infoList) {
        ArrayList<String> list = new ArrayList<>();

        if ((infoList != null) && (!infoList.isEmpty())) {
            for (TSymInfo tsym : infoList) {
                // Each entry is converted to its rentazo form first so the subscription string is
                // built from the same symbol and exchange whatever symbology the list used.
                tsym = tsym.getRentazoTSymInfo();
                String rentazoSymbol = tsym.getSymbol();
                int exchange = tsym.getExchangeInt();
                // Entries without a symbol are skipped rather than producing a filter string that
                // could not match.
                if (rentazoSymbol == null) continue;

                SymbologyInfo info = new SymbologyInfo(rentazoSymbol);
                info.setExchangeCode(exchange);
                info.setIdType("");

                String pipe = info.getSubscribedString().toUpperCase();
                // Two list entries that resolve to the same string are kept once, so the filter
                // loop does not test the same symbol twice.
                if (!list.contains(pipe)) {
                    list.add(pipe);
                }
            }
        }

        selectionCriteria.setPipeSymbols(list);
        runSelectionCriteria();
        notifyBannerStringChanged();
    }

    /**
     * Works only when the inherited toolBar is an OEExecutionTrackingToolBar; otherwise the call
     * does nothing.
     */
    public void clickSearchButton() {
        if (toolBar instanceof OEExecutionTrackingToolBar) {
            ((OEExecutionTrackingToolBar) toolBar).clickSearchButton();
        }
    }

    /**
     * Same delegation rule as clickSearchButton: symbols are added only when the inherited toolBar
     * is an OEExecutionTrackingToolBar.
     */
    public void addSymbolsToFilterSearch(List<SymbolData> symbolDataList) {
        if (toolBar instanceof OEExecutionTrackingToolBar) {
            ((OEExecutionTrackingToolBar) toolBar).addSymbolsToFilterSearch(symbolDataList);
        }
    }


    /**
     * Set by the standalone frame after construction; while null, banner updates, frame font
     * changes and the extra filter in handleMessage are skipped.
     */
    private OEExecutionTrackingParentFrame standaloneParentFrame = null;

    public void setOEExecutionTrackingParentFrame(OEExecutionTrackingParentFrame frame) {
        standaloneParentFrame = frame;
    }

    public BanneredPanel getBanneredPanel() {
        return bannerPanel;
    }

    /**
     * The criteria field is final and never null, so this returns the current banner text, which
     * can still be null when a copied criteria carried none.
     */
    public String getBannerString() {
        if (selectionCriteria != null) {
            return selectionCriteria.getBannerString();
        }
        return null;
    }


    /**
     * Only a standalone frame shows the banner, so embedded views have nothing to notify.
     */
    private void notifyBannerStringChanged() {
        if (standaloneParentFrame != null) {
            standaloneParentFrame.updateFilterBanner();
        }
    }

    public boolean isStandaloneView() {
        return isStandalone;
    }

    public OEExecutionTrackingToolBar getStandaloneToolBar() {
        if (toolBar instanceof OEExecutionTrackingToolBar) {
            return (OEExecutionTrackingToolBar) toolBar;
        } else {
            return null;
        }
    }

    public Window getParentWindow() {
        return parent;
    }

    // --------------------------------------------------------------------------
    private void initPrivate() {
        try {
            initAppendMessageDelayTimer();
            setDefaults();
            init();
            // listener for preferred symbology changes
            EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
        }
        catch (Exception e) {
            e.printStackTrace();
            StringOut.printException("OEExecutionTrackingView - exception on init", e);
        }
    }

    // --------------------------------------------------------------------------
    @Override
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);

            if (queryManager != null) {
                queryManager.dispose();
            }

            if (symbolListToolBar != null) {
                symbolListToolBar.dispose();
            }

            if (appendMessageDelayTimer != null) {
                appendMessageDelayTimer.stop();
            }

            if (logView != null) {
                logView.dispose();
                logView = null;
            }

            if (averagePricePanel != null) {
                averagePricePanel.dispose();
            }

            if (priceRollupPanel != null) {
                priceRollupPanel.dispose();
            }

            super.dispose();
        }
    }

    // --------------------------------------------------------------------------
    public void init() {
        doInit();
        addListeners();
    }

    /**
     * Watches the log table model for edits to a single column; only the column whose header item
     * carries message info ID 61728 matters, since that column shows each row's selected flag.
     */
    private void addListeners() {
        OELogTableModel tableModel = logView.getTableModel();
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Events for all columns, such as full data refreshes fired by
                // runSelectionCriteria, are ignored, so refreshing rows does not flip the criteria
                // into manual mode.
                if ((e.getColumn() != TableModelEvent.ALL_COLUMNS)) {
                    OELogTableModel tableModel = logView.getTableModel();
                    OELogViewItem item = tableModel.getHeaderItemAt(e.getColumn());
                    // 61728 = row selected flag
                    if ((item != null) && (item.getMessageInfoID() == 61728)) {
                        //
                        // user manually unchecked (or checked) a row which changes the 'matchesCriteria' of that row
                        //
                        selectionCriteria.setSelectionNoChange();
                        handleSelectionChanged();
                        notifyBannerStringChanged();
                    }
                }
            }
        });
    }

    /**
     * Builds the log table on top and a horizontal split of average-price and rollup panels below,
     * wrapped in a vertical split. Standalone mode adds the symbol list toolbar on the west and a
     * banner panel; otherwise a resource-defined toolbar sits above the split.
     */
    private void doInit() {
        logView = new ExecutionTrackingView(this, parentFrameID, null);
        averagePricePanel = new OEExecutionAvgPriceView();
        priceRollupPanel = new OEExecutionPriceRollups();

        if (isStandalone) {
            symbolListToolBar = new OEExecutionSymbolListToolBar(this);
            // The symbol list toolbar starts hidden; showSymbolListToolbar reveals it later.
            symbolListToolBar.showSymbolListToolBar(false);
            // With AUTO_RESIZE_OFF the standalone summary tables keep their column widths and
            // scroll horizontally instead of squeezing columns to fit.
            priceRollupPanel.setTableAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
            averagePricePanel.setTableAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        }

        JPanel avgPanel = new JPanel(new BorderLayout());
        // Zero minimum sizes let the split panes move their dividers all the way, so one-touch
        // expand can fully collapse either side.
        avgPanel.setMinimumSize(new Dimension(0, 0));
        avgPanel.add(averagePricePanel);

        JPanel rollupPanel = new JPanel(new BorderLayout());
        rollupPanel.setMinimumSize(new Dimension(0, 0));
        rollupPanel.add(priceRollupPanel);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setMinimumSize(new Dimension(0, 0));
        topPanel.add(logView);

        bottomSplitPane = new NSplitPane2(JSplitPane.HORIZONTAL_SPLIT, avgPanel, rollupPanel);
        bottomSplitPane.setDividerSize(8);
        // A resize weight of 0.5 shares extra space equally between the two summary panels when
        // the split is resized.
        bottomSplitPane.setResizeWeight(0.5);
        bottomSplitPane.setDividerLocation(0.5);
        bottomSplitPane.setOneTouchExpandable(true);
        bottomSplitPane.setAutoscrolls(true);
        bottomSplitPane.setName("bottomSplitPane");

        splitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT, topPanel, bottomSplitPane);
        splitPane.setDividerSize(8);
        splitPane.setDividerLocation(DEFAULT_SPLITTER_LOCATION);
        splitPane.setResizeWeight(0.5);
        splitPane.setDividerLocation(0.5);
        splitPane.setContinuousLayout(false);
        splitPane.setOneTouchExpandable(true);

        ToolBar toolBar = null;
        if (!isStandalone) {
            toolBar = new ToolBar(logView);
            toolBar.addResourceTools(resources, "executionTrackingToolBar", false, false);
            toolBar.setFloatable(false);
        }

        // Needs logView to exist, since the handler is registered on its edit menu.
        initColumnMenuItemListener();
        // Pushes the current font into the panels just created; oeDefaults already exists because
        // setDefaults ran first.
        setViewFont(viewFont);

        JPanel containerPanel = new JPanel(new BorderLayout());
        if (toolBar != null) {
            containerPanel.add(toolBar, BorderLayout.NORTH);
        }
        containerPanel.add(splitPane, BorderLayout.CENTER);
        containerPanel.setMinimumSize(new Dimension(200, 100));

        if (isStandalone) {
            bannerPanel = new BanneredPanel(containerPanel, null, null);
            setLayout(new BorderLayout());
            add(bannerPanel, BorderLayout.CENTER);
            symbolListToolBar.setViewFont(viewFont);
            JComponent toolBarPanel = symbolListToolBar.getToolBarPanel();
            if (toolBarPanel != null) {
                add(toolBarPanel, BorderLayout.WEST);
            }
        }
        else {
            setLayout(new BorderLayout());
            add(containerPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Returns null when the view is not standalone or no list is chosen.
     */
    public String getSymbolListName() {
        String name = null;
        if (symbolListToolBar != null) {
            name = symbolListToolBar.getSelectedSymbolListName();
        }
        return name;
    }

    /**
     * True only when a standalone symbol list toolbar reports a non-empty list name.
     */
    public boolean hasSymbolListSelected() {
        if (symbolListToolBar == null) return false;
        String name = getSymbolListName();
        return ((name != null) && (!name.isEmpty()));
    }

    /**
     * The toolbar fills the given list; without a toolbar the result is an empty list, never null.
     */
    public List<TSymInfo> getSelectedSymbolsTSymInfo() {
        List<TSymInfo> list = new ArrayList<>();
        if (symbolListToolBar != null) {
            symbolListToolBar.getSelectedSymbolsTSymInfo(list);
        }
        return list;
    }

    /**
     * Same contract as getSelectedSymbolsTSymInfo, but for every symbol in the list rather than
     * only the selected ones.
     */
    public List<TSymInfo> getAllSymbolsTSymInfo() {
        List<TSymInfo> list = new ArrayList<>();
        if (symbolListToolBar != null) {
            symbolListToolBar.getSymbolsTSymInfo(list);
        }
        return list;
    }

    public void showSymbolListToolbar(boolean show) {
        if (symbolListToolBar != null) {
            symbolListToolBar.showSymbolListToolBar(show);
        }
    }

    public AutoExportSettings getAutoExportSettings() {
        return exportSettings;
    }

    public void setAutoExportSettings(AutoExportSettings exportSetting) {
        this.exportSettings = exportSetting;
    }

    /**
     * Appends four entries to each of the three caller-supplied lists in the same order, so index
     * i names, shows and models the same table across all three; existing entries in the lists are
     * kept.
     */
    public void getSummaryTables(List<TableModel> listModel, List<JTable> listTable, List<String> listHeader) {
        listHeader.add(EXPORT_AVG_PRICE_BUYS);
        listTable.add(averagePricePanel.getTableBuys());
        listModel.add(averagePricePanel.getTableBuys().getModel());

        listHeader.add(EXPORT_AVG_PRICE_SELLS);
        listTable.add(averagePricePanel.getTableSells());
        listModel.add(averagePricePanel.getTableSells().getModel());

        listHeader.add(EXPORT_PRICE_ROLLUPS_BUYS);
        listTable.add(priceRollupPanel.getTableBuys());
        listModel.add(priceRollupPanel.getTableBuys().getModel());

        listHeader.add(EXPORT_PRICE_ROLLUPS_SELLS);
        listTable.add(priceRollupPanel.getTableSells());
        listModel.add(priceRollupPanel.getTableSells().getModel());
    }

    // --------------------------------------------------------------------------
    private void setDefaults() {
        selectionCriteria.setAllSelected();
        viewFont = LAFSettings.getThemeFont();

        String EXPORT_ID = "ExecutionTracking";
        try {
            oeDefaults = OESettingsData.getClonedDefaults();
            java.util.List<AutoExportSettings> list = new ArrayList<AutoExportSettings>();
            exportSettings = new AutoExportSettings();
            exportSettings.setName(EXPORT_ID);
            exportSettings.setId(EXPORT_ID);
            CustomDelimiterFilter filter = FileFilterConstants.getCustomFileFilter(exportSettings.getFilterId());
            // Spaces are stripped from the name, and getCanonicalPath may throw IOException, which
            // lands in the outer catch and triggers the fallback path.
            String fileName = new File(".").getCanonicalPath() + File.separator + exportSettings.getName().replaceAll(" ", "") + "." + filter.getExtension();
            exportSettings.setExportFile(fileName);
            list.add(exportSettings);
            oeDefaults.setAutoExportSettings(list);
        }
        catch (Exception e) {
            oeDefaults = new OrderEntryDefaults();
            java.util.List<AutoExportSettings> list = new ArrayList<AutoExportSettings>();
            exportSettings = new AutoExportSettings();
            exportSettings.setName(EXPORT_ID);
            exportSettings.setId(EXPORT_ID);
            CustomDelimiterFilter filter = FileFilterConstants.getCustomFileFilter(exportSettings.getFilterId());
            // If the path fails again here, the export file and list are left unset and only the
            // stack trace is printed.
            try {
                String fileName = new File(".").getCanonicalPath() + File.separator + exportSettings.getName().replaceAll(" ", "") + "." + filter.getExtension();
                exportSettings.setExportFile(fileName);
                list.add(exportSettings);
                oeDefaults.setAutoExportSettings(list);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------
    /**
     * Retrieve the display string for the specified field of the message.
     */
    public static String retrieveSearchDisplayValue(int oeFieldID, OEMessage message) {
        String displayValue = retrieveSearchValue(oeFieldID, message);
        OEField field = message.findField(oeFieldID);

        if ((field != null) && (field instanceof OEFieldPrice)) {
            OEFieldPrice priceField = (OEFieldPrice) field;
            double price = priceField.getDouble();
            //
            // rounding base: field 350 if present, else 24
            //
            int base = 24;
            OEField baseField = message.findField(350);
            if (baseField instanceof OEFieldLong) {
                base = ((OEFieldLong) baseField).getInteger();
            }
            displayValue = NumberFormatUtil.roundDoubleToDollarDisplay(price, base);
        }

        return displayValue;
    }

    /**
     * Retrieve the search string for the specified field of the message.
     */
    public static String retrieveSearchValue(int messageFieldID, OEMessage message) {
        String searchValue = null;
        OEField field = message.findField(messageFieldID);
        if (field != null) {
            searchValue = field.getDisplayString();
            if (searchValue != null) {
                searchValue = searchValue.trim();
            }
        }
        // symbol fields
        if ((messageFieldID == 19) ||
                (messageFieldID == 61770)) {
            searchValue = getPreferredSymbolDisplayString(searchValue, message);
        }
        else if ((messageFieldID == 65440) ||
                (messageFieldID == 65455) ||
                (messageFieldID == 65441) ||
                (messageFieldID == 65442) ||
                (messageFieldID == 65443) ||
                (messageFieldID == 64790) ||
                (messageFieldID == 65444) ||
                (messageFieldID == 65445)) {
            // check the alt ID's
            String altSourceID = OEFieldSymbolAltId.mapSourceID(messageFieldID);
            // If the message carries no alternate for that source, the plain display string found
            // above is kept.
            String altSymbol = getAlternateSymbology(altSourceID, null, message);
            if (altSymbol != null) {
                searchValue = altSymbol;
            }
        }
        else if (messageFieldID == 26) {
            // trade type, shown as the adjusted side
            int tradeType = ((OEFieldLong) field).getInteger();
            OEFieldLong accountType = message.getLong(87);
            int side = getAdjustedSide(tradeType, accountType);
            // Side 0, returned for unknown trade types, matches none of these branches and keeps
            // the display string.
            if (side == 1) {
                searchValue = resources.getString("boughtString");
            }
            else if (side == 99) {
                searchValue = resources.getString("buyCoverString");
            }
            else if (side == 2) {
                searchValue = resources.getString("soldString");
            }
            else if (side == 3) {
                searchValue = resources.getString("soldShortString");
            }
        }
        else if ((
                (messageFieldID == 22) ||
                        (messageFieldID == 329)   ||
                        (messageFieldID == 35)    ||
                        (messageFieldID == 438)   ||
                        (messageFieldID == 37)    ||
                        (messageFieldID == 21)    ||
                        (messageFieldID == 61742) ||
                        (messageFieldID == 61774) ||
                        (messageFieldID == 36)    ||
                        (messageFieldID == 36873)
        )){
            // Objects.toString returns the second argument when the first is null, so a missing
            // long value falls back to the display string.
            searchValue = Objects.toString(message.getLongValue(messageFieldID), searchValue);
        }
        return searchValue;
    }

    /**
     * Looks first at the current alternates of a trade message, then scans the 571 fields for a
     * source ID equal to altSourceID ignoring case; the loop does not stop at a hit, so the last
     * matching field wins. Returns defaultSymbol when nothing matches or either argument is null.
     */
    public static String getAlternateSymbology(String altSourceID, String defaultSymbol, OEMessage message) {
        String symbol = defaultSymbol;
        if ((altSourceID != null) && (message != null)) {
            String altSymbol = null;
            if (message instanceof OETradeMessage) {
                // --- also check the current alternates ---
                altSymbol = ((OETradeMessage) message).getAlternateID(altSourceID);
            }
            if (altSymbol == null) {
                // 571 = alternate symbol id fields
                Vector<OEField> altFields = message.findFieldsVector(571);
                if (altFields != null) {
                    for (OEField altField : altFields) {
                        if (altField instanceof OEFieldSymbolAltId) {
                            String sourceID = ((OEFieldSymbolAltId) altField).getSourceID();
                            if (altSourceID.equalsIgnoreCase(sourceID)) {
                                altSymbol = altField.getDisplayString();
                            }
                        }
                    }
                }
            }
            if (altSymbol != null) {
                symbol = altSymbol;
            }
        }
        return symbol;
    }

    /**
     * Options and option strategies keep their own symbol; other messages use the user's preferred
     * symbology, falling back to defaultValue when there is no preference or no alternate for it.
     */
    public static String getPreferredSymbolDisplayString(String defaultValue, OEMessage message) {
        if (message.isOption() || message.isOptionStrategy()) {
            return defaultValue; // unchanged
        }
        String value = null;
        String prefSymbology = getPreferredSymbology();
        value = getAlternateSymbology(prefSymbology, null, message);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Returns null when there is no master user or no portfolio, which leads getAlternateSymbology
     * to return its default.
     */
    protected static String getPreferredSymbology() {
        String symbology = null;
        if ((UserData.getMasterUser() != null) && (UserData.getMasterUser().getPortfolio() != null)) {
            symbology = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
        }
        return symbology;
    }

    /**
     * Null-safe: does nothing unless both the account view and its column model exist.
     */
    public void sortView(OEAccountView oeAccountView) {
        if (oeAccountView != null) {
            OESortTableColumnModel columnModel = oeAccountView.getColumnModel();
            if (columnModel != null) {
                columnModel.notifySortChanged();
            }
        }
    }

    // --------------------------------------------------------------------------
    public void preferencesChanged() {
        reloadFromLogView();
        logView.doSort();
    }

    // --------------------------------------------------------------------------
    private void reloadFromLogView() {
        averagePricePanel.clear();
        priceRollupPanel.clear();
        List<OEMessage> list = getLogViewMessages();
        for (OEMessage message : list) {
            if (isLogEntrySelected(message)) {
                OEMessage message2 = getAdjustedSide(message);
                averagePricePanel.addMessage(message2);
                priceRollupPanel.addMessage(message2);
            }
        }
    }

    /**
     * Reads rows in table row order through the model's TableAccessor, keeping only OEMessage
     * rows. A model without that interface yields an empty list, and a row that throws is logged
     * and skipped.
     */
    private List<OEMessage> getLogViewMessages() {
        OEAccountView.OEAVTable table = logView.getTableView();
        if (!(table.getModel() instanceof TableAccessor)) {
            return new ArrayList<>();
        }

        TableAccessor accessor = (TableAccessor) table.getModel();
        int rowCount = table.getRowCount();
        List<OEMessage> messages = new ArrayList<>(rowCount);

        for (int rowInTable = 0; rowInTable < rowCount; rowInTable++) {
            try {
                Object rowObject = accessor.getRowMessage(rowInTable);
                if (rowObject instanceof OEMessage) {
                    messages.add((OEMessage) rowObject);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return messages;
    }

    /**
     * Nothing is rebuilt while the view is hidden. The compare-and-set drops a call that arrives
     * while a reload is already running, and the finally block re-arms the guard even if the
     * reload throws.
     */
    private void handleSelectionChanged() {
        if (!isVisible()) {
            return;
        }
        if (inSelectionChangedHandler.compareAndSet(false, true)) {
            try {
                reloadFromLogView();
            }
            finally {
                inSelectionChangedHandler.set(false);
            }
        }
    }

    // --------------------------------------------------------------------------
    public void clearTrackedOrdersAndTables() {
        new InvokeLater() {
            @Override
            public void run() {
                queryManager.clearTrackedOrders();
                clearTables();
            }
        }.invoke();
    }

    /**
     * Replaces whatever is shown: tracked IDs and tables are cleared before this order is tracked
     * and requested.
     */
    public void show(OEMessage message, OEExecutionTrackingInfo info) {
        new InvokeLater() {
            @Override
            public void run() {
                queryManager.clearTrackedOrders();
                clearTables();
                addToShow(message, info);
            }
        }.invoke();
    }

    /**
     * A null or empty list still clears everything, leaving an empty view.
     */
    public void show(List<OEMessage> messages, OEExecutionTrackingInfo info) {
        new InvokeLater() {
            @Override
            public void run() {
                queryManager.clearTrackedOrders();
                clearTables();

                if ((messages != null) && (messages.size() > 0)) {
                    addToShow(messages, info);
                }
            }
        }.invoke();
    }

    /**
     * Adds to what is already tracked; a request is sent only when the order brought at least one
     * ID not tracked before.
     */
    public void addToShow(OEMessage message, OEExecutionTrackingInfo info) {
        if (queryManager.addTrackedOrder(message, info)) {
            queryManager.requestOrderData();
        }
    }

    /**
     * Collects all the orders first, then sends one round of requests covering every ID queued by
     * this batch.
     */
    public void addToShow(List<OEMessage> messages, OEExecutionTrackingInfo info) {
        boolean hasNewAdds = queryManager.addTrackedOrders(messages, info);
        if (hasNewAdds) {
            queryManager.requestOrderData();
        }
    }

    private void clearTables() {
        logView.clearTable();
        averagePricePanel.clear();
        priceRollupPanel.clear();
    }


    /**
     * Incoming trades are queued in appendMessages under appendMessageLock by the message thread;
     * copyAppendMessages is only touched when the timer fires.
     */
    private Timer appendMessageDelayTimer = null;
    private Object appendMessageLock = new Object();
    private List<OEMessage> appendMessages = new ArrayList<>();
    private List<OEMessage> copyAppendMessages = new ArrayList<>();

    /**
     * A 250 ms single-shot timer; each restart pushes the fire time out again, so a burst of
     * trades is appended in one batch.
     */
    private void initAppendMessageDelayTimer() {
        appendMessageDelayTimer = new Timer(250, e -> appendOrderTradeTimerFired());
        appendMessageDelayTimer.setRepeats(false);
        appendMessageDelayTimer.setCoalesce(true);
    }

    /**
     * Queues the message; a coalescing timer appends the queued messages.
     */
    private void appendOrderTrade(OEMessage orderMessage) {
        if (appendMessageDelayTimer == null) {
            SwingUtilities.invokeLater(() -> {appendOrderTradeNow(orderMessage);});
            return;
        }
        int count = 0;
        synchronized (appendMessageLock) {
            appendMessages.add(orderMessage);
            count = appendMessages.size();
        }
        // below 100 queued messages each new one delays the timer; beyond that a running timer is left to fire
        if ((count < 100) || (!appendMessageDelayTimer.isRunning())) {
            appendMessageDelayTimer.restart(); // single-shot
        }
    }

    /**
     * timer loading messages
     * EDT
     */
    private void appendOrderTradeTimerFired() {
        copyAppendMessages.clear();
        synchronized (appendMessageLock) {
            copyAppendMessages.addAll(appendMessages);
            appendMessages.clear();
        }
        debugTrackExecutions("TRACK_EXEC - appendOrderTradeNow TimerFired count appending: " + copyAppendMessages.size());
        logView.pauseSort();
        for (OEMessage message : copyAppendMessages) {
            appendOrderTradeNow(message);
        }
        logView.releaseSort();
    }

    /**
     * The stored row is a copy of the received message with the sub-account display field added.
     * Its selected flag is set by the current criteria before it is written, and only a selected
     * row is added to the summaries.
     */
    private void appendOrderTradeNow(OEMessage orderMessage) {
        debugTrackExecutions("TRACK_EXEC - appendOrderTradeNow: " + orderMessage.getStringValue(253));
        OEMessage message = orderMessage.deepCopy();
        OESubAccountsData.addSubAccountDisplayField(message);

        // --- new trades are selected according to the current criteria ---
        setLogEntrySelected(message, selectionCriteria.messageMatchesCriteria(message));
        // The row write and the summary additions are done under the logView monitor so they
        // happen together for each message.
        synchronized (logView) {
            MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
            logView.writeMessage(rowAdaptor);

            if (isLogEntrySelected(message)) {
                OEMessage message2 = getAdjustedSide(message);
                averagePricePanel.addMessage(message2);
                priceRollupPanel.addMessage(message2);
            }
        }
    }

    // --------------------------------------------------------------------------
    public void setViewFont(Font font) {
        if (font instanceof FontUIResource) {
            return;
        }

        viewFont = font;

        if (oeDefaults != null) {
            oeDefaults.setFont(font);
        }

        if (logView != null){
            logView.setFont(viewFont);
        }

        if (averagePricePanel != null){
            averagePricePanel.setFont(viewFont);
        }

        if (priceRollupPanel != null){
            priceRollupPanel.setFont(viewFont);
        }

        if (standaloneParentFrame != null){
            standaloneParentFrame.changeFont(viewFont);
        }

        if (symbolListToolBar != null) {
            symbolListToolBar.setViewFont(viewFont);
        }
    }

    @Override
    public void setFont(Font font) {
        setViewFont(font);
    }


    public boolean isCombineBuys() {
        return combineBuys;
    }

    public boolean isCombineSells() {
        return combineSells;
    }

    public boolean isGroupByOrder() {
        return false;
    }

    public void setCombineBuys(boolean combineBuys) {
        this.combineBuys = combineBuys;
    }

    public void setCombineSells(boolean combineSells) {
        this.combineSells = combineSells;
    }

    public void setGroupByOrder(boolean groupByOrder) {
        this.groupByOrder = groupByOrder;
    }

    public boolean isGroupBySledPrice() {
        return groupBySledPrice;
    }

    /**
     * Forwards the setting to the rollup panel and rebuilds the summaries later on the Swing
     * thread, but only when the value changed and the panel exists.
     */
    public void setGroupBySledPrice(boolean aggrBySledPrice) {
        boolean prev = groupBySledPrice;
        this.groupBySledPrice = aggrBySledPrice;
        if (priceRollupPanel != null) {
            priceRollupPanel.setGroupBySledPrice(aggrBySledPrice);
            if (prev != aggrBySledPrice) {
                SwingUtilities.invokeLater(() -> {
                    reloadFromLogView();
                });
            }
        }
    }


    public OrderEntryDefaults getDefaults() {
        return oeDefaults;
    }

    /**
     * The log view is the only field view offered to field-selection dialogs.
     */
    public OEFieldsView[] getFieldViewList() {
        OEFieldsView[] viewList = {logView};
        return viewList;
    }

    public void clearRowSelections(){
        logView.clearSelectedRows();
    }

    // --------------------------------------------------------------------------
    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        if (logView != null) {
            logView.loadLayout(name, layout, true);
            averagePricePanel.loadLayout(name, layout);
            priceRollupPanel.loadLayout(name, layout);

            int mainDividerLocation = layout.getInt(name + DIVIDER_LOCATION_LID, -1);
            if (mainDividerLocation >= 0) {
                splitPane.setDividerLocationLater(mainDividerLocation);
            }

            int bottomDividerLocation = layout.getInt(name + BOTTOM_DIVIDER_LOCATION_LID, -1);
            if (bottomDividerLocation >= 0) {
                bottomSplitPane.setDividerLocationLater(bottomDividerLocation);
            }
            else {
                bottomSplitPane.setDividerLocationLater(0.5);
            }

            // Set a second time later because a divider location applied before the split pane has
            // its final size can be changed by the following layout.
            initLayoutSplitterLocationsLater(mainDividerLocation, bottomDividerLocation);
            loadGeneralSettings(name, layout);
            loadExportSettings(name, layout);
            loadFontSettings(name, layout);
            if (symbolListToolBar != null) {
                symbolListToolBar.loadLayout(name, layout);
            }
        }
    }

    /**
     * The nested invokeLater makes the inner task run only after any events queued behind the
     * outer one, so the divider locations are applied after pending layout work.
     */
    private void initLayoutSplitterLocationsLater(final int mainDividerLocation, final int bottomDividerLocation) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (mainDividerLocation >= 0) {
                            splitPane.setDividerLocation(mainDividerLocation);
                        }
                        if (bottomDividerLocation >= 0) {
                            bottomSplitPane.setDividerLocationLater(bottomDividerLocation);
                        }
                        else {
                            bottomSplitPane.setDividerLocationLater(0.5);
                        }
                    }
                });
            }
        });
    }

    // --------------------------------------------------------------------------
    private void loadGeneralSettings(String layoutName, SettingsData layout) {
        String layoutItem = layout.get(layoutName + GENERAL_ID);
        if (layoutItem != null) {
            this.combineBuys = layout.getBoolean(layoutName + COMBINE_BUY_BUYCOVER, false);
            this.combineSells = layout.getBoolean(layoutName + COMBINE_SELL_SELLSHORT, false);
            this.groupByOrder = layout.getBoolean(layoutName + GROUP_BY_ORDER, false);
            setGroupBySledPrice(layout.getBoolean(layoutName + GROUP_BY_SLED_PRICE, isGroupBySledPrice()));
        }
    }

    /**
     * The layout font falls back to the current view font and is written to oeDefaults as well as
     * applied.
     */
    private void loadFontSettings(String name, SettingsData layout) {
        Font font = layout.getFont(name, viewFont, true);
        oeDefaults.setFont(font);
        setViewFont(font);
    }


    // --------------------------------------------------------------------------
    private void loadExportSettings(String layoutName, SettingsData layout) {
        AutoExportSettings exportSettings = getAutoExportSettings();
        if (exportSettings != null) {
            String layoutItem = layout.get(layoutName + EXPORT_FILE);
            if (layoutItem != null) {
                exportSettings.setExportFile(layoutItem);
            }
            layoutItem = layout.get(layoutName + EXPORT_FILE_FILTER_ID);
            if (layoutItem != null) {
                exportSettings.setFilterId(layoutItem);
            }
            boolean append = layout.getBoolean(layoutName + EXPORT_APPEND, false);
            exportSettings.setAppendTimeStamp(append);
        }
        setAutoExportSettings(exportSettings);
    }

    // --------------------------------------------------------------------------
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        logView.saveLayout(name, layout);
        averagePricePanel.saveLayout(name, layout);
        priceRollupPanel.saveLayout(name, layout);

        // Dividers are saved as the current pixel locations and read back with getInt, so a value
        // of 0 from a collapsed pane is restored as is.
        layout.putInt(name + DIVIDER_LOCATION_LID, splitPane.getDividerLocation());
        layout.putInt(name + BOTTOM_DIVIDER_LOCATION_LID, bottomSplitPane.getDividerLocation());
        saveGeneralSettings(name, layout);
        saveExportSettings(name, layout);
        saveFontSettings(name, layout);
        if (symbolListToolBar != null) {
            symbolListToolBar.saveLayout(name, layout);
        }
    }

    // --------------------------------------------------------------------------
    private void saveGeneralSettings(String name, SettingsData layout) {
        layout.put(name + GENERAL_ID, GENERAL_NAME);
        layout.putBoolean(name + COMBINE_BUY_BUYCOVER, this.combineBuys);
        layout.putBoolean(name + COMBINE_SELL_SELLSHORT, this.combineSells);
        layout.putBoolean(name + GROUP_BY_ORDER, this.groupByOrder);
        layout.putBoolean(name + GROUP_BY_SLED_PRICE, isGroupBySledPrice());
    }

    // --------------------------------------------------------------------------
    private void saveExportSettings(String layoutName, SettingsData layout) {
        // The path is written only when a file is set, while the filter ID is always written as a
        // decimal string that loadExportSettings passes back through setFilterId.
        File file = exportSettings.getExportFile();
        if (file != null) {
            layout.put(layoutName + EXPORT_FILE, file.getPath());
        }
        layout.put(layoutName + EXPORT_FILE_FILTER_ID, Integer.toString(exportSettings.getFilterId()));
        layout.putBoolean(layoutName + EXPORT_APPEND, exportSettings.isAppendTimeStamp());
    }

    // --------------------------------------------------------------------------
    private void saveFontSettings(String name, SettingsData layout) {
        if (viewFont != null) {
            layout.putFont(name, viewFont);
        }
    }

    /**
     * Registers the field-selection handler on the log view's edit menu.
     */
    protected void initColumnMenuItemListener() {
        columnListener = new ColumnMenuItemHandler();
        logView.addEditMenuActionListener(columnListener);
    }

    class ColumnMenuItemHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the "Select Fields..." command is handled; any other menu command passes
            // through unchanged.
            String cmd = e.getActionCommand();
            if (cmd.equals("Select Fields...")) {
                Properties defaults = new Properties();
                defaults = getCurrentColumnLayout(defaults);
                OEAccountView[] viewList = getTabAccountViews();
                MyColumnFieldsParentView colDefaults = new MyColumnFieldsParentView(viewList, defaults);
                colDefaults.setTitle("Execution Tracking Select Fields");
                SettingsDialog aDialog = new SettingsDialog(getParentWindow(), OEExecutionTrackingView.this, colDefaults);
                aDialog.setVisible(true);
            }
        }
    }

    /**
     * Writes the log view's column order and widths under "<viewID>.order" and "<viewID>.widths",
     * plus "default.tab", and also records the default tab in oeDefaults; the same Properties
     * object is returned.
     */
    protected Properties getCurrentColumnLayout(Properties props) {
        List<OELogViewItem> columnHeader = logView.getColumnObjects();
        String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
        List<Integer> columnWidths = logView.getColumnWidths();
        String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());
        props.setProperty(logView.getViewID() + ".order", colString);
        props.setProperty(logView.getViewID() + ".widths", widthString);
        props.setProperty("default.tab", logView.getViewID());
        oeDefaults.setProperty(null, "default.tab", logView.getViewID());
        return props;
    }

    private OEAccountView[] getTabAccountViews() {
        return new OEAccountView[]{logView};
    }

    /**
     * Dialog content for field selection; OK saves into this view's defaults and reapplies the
     * column layout, while cancel and dispose do nothing.
     */
    class MyColumnFieldsParentView extends ColumnFieldsParentViewGlassPanel {
        public MyColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults) {
            super(viewList, OEExecutionTrackingView.this.getParentWindow(), defaults);
        }

        public void setDefaultCard(String viewID) {
            columnDefaults.setDefaultCard(viewID);
        }

        public void dispose() {
        }

        public void doCancelClicked() {
        }

        /**
         * The layout is reapplied only after the dialog closes, using the defaults that
         * saveDefaults just updated.
         */
        public void doOkClicked() {
            OrderEntryDefaults props = OEExecutionTrackingView.this.getDefaults();
            saveDefaults(props);
            close();
            OEExecutionTrackingView.this.setCurrentColumnLayout(props);
        }
    }

    public void setCurrentColumnLayout(OrderEntryDefaults props) {
        logView.loadColumnDefaults(props);
    }

    public ActionListener getActionListener() {
        if (columnListener == null) {
            columnListener = new ColumnMenuItemHandler();
        }
        return columnListener;
    }

    public void refreshAveragePricePanel() {
        reloadFromLogView();
    }

    // --------------------------------------------------------------------------
    public static int getOrderSide(OEMessage inMessage) {
        OEFieldTradeType tradeTypeField = (OEFieldTradeType) inMessage.findField(26);
        int tradeType = tradeTypeField.getInteger();
        OEFieldLong accountType = inMessage.getLong(87);
        return getAdjustedSide(tradeType, accountType);
    }


    /**
     * Maps a trade type to 1 (buy), 99 (buy cover), 2 (sell), 3 (sell short) or 0.
     */
    private static int getAdjustedSide(int side, OEFieldLong accountType) {
        int retSide = 0;
        switch (side) {
            case 1:
            case 4:
                if ((accountType != null) && (accountType.getLongInteger() == 4L)) {
                    retSide = 99;
                }
                else {
                    retSide = 1;
                }
                break;
            case 2:
            case 5:
                retSide = 2;
                break;
            case 3:
            case 6:
                retSide = 3;
                break;
            case 99:
                retSide = 99;
                break;
            default:
                retSide = 0;
                break;
        }
        return retSide;
    }

    /**
     * Builds the summary form of a message: trade type 26 is replaced by the adjusted side and
     * then folded by the combine flags. Example with both flags on: type 4 with account type 4
     * becomes 99, then 1, with account type 2; type 6 becomes 3, then 2.
     */
    private OEMessage getAdjustedSide(OEMessage inMessage) {
        OEMessage tempMessage = inMessage.deepCopy();
        OEFieldTradeType tradeTypeField = (OEFieldTradeType) tempMessage.findField(26);
        int tradeType = tradeTypeField.getInteger();
        OEFieldLong accountType = tempMessage.getLong(87);
        int returnSide = getAdjustedSide(tradeType, accountType);

        // Folding buys turns buy cover (99) into buy (1) and rewrites the account type to 2. A
        // message without field 87 is folded the same way and stays without it.
        if (combineBuys) {
            switch (returnSide) {
                case 1:
                case 99:
                    returnSide = 1;
                    break;
                case 4:
                    if (accountType.getLongInteger() == 4L) {
                        returnSide = 1;
                    }
                    break;
            }
            if (accountType != null) {
                accountType.setInteger(2);
            }
        }
        if (combineSells) {
            switch (returnSide) {
                case 2:
                case 3:
                case 5:
                case 6:
                    returnSide = 2;
                    break;
            }
        }
        // Field 26 now holds the adjusted side code rather than the received trade type, which is
        // the value the summary panels see.
        tradeTypeField.setInteger(returnSide);
        tempMessage.replaceField(tradeTypeField);
        tempMessage.replaceField(accountType);

        return tempMessage;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static class ColumnSynchronizer implements Runnable {
        /**
         * Pending work flags read and cleared by run; triggerRefresh sets them before posting the
         * task.
         */
        private boolean doColumnWidths = false;
        private boolean doColumnMoved = false;
        private ColumnListener columnListener = new ColumnListener();
        private JTable buyTable = null;
        private JTable sellTable = null;
        /**
         * Widths and order are keyed by header value, so columns with equal headers share one
         * saved width.
         */
        private HashMap<Object, Integer> columnWidthsMap = new HashMap<>();
        private List<Object> columnHeaders = new ArrayList<>();


        /**
         * Listens on both tables, takes the first snapshot from the buy table, and queues an
         * initial sync so the sell table matches from the start.
         */
        public void setTablePair(JTable buyTable, JTable sellTable) {
            this.buyTable = buyTable;
            this.sellTable = sellTable;
            buyTable.getColumnModel().addColumnModelListener(columnListener);
            buyTable.getTableHeader().addMouseListener(columnListener);
            sellTable.getColumnModel().addColumnModelListener(columnListener);
            sellTable.getTableHeader().addMouseListener(columnListener);
            saveWidthsFrom(buyTable.getColumnModel());
            saveHeadersFrom(buyTable.getColumnModel());
            triggerRefresh(true, true);
        }

        /**
         * Removes the listeners from both tables; safe before setTablePair because each table is
         * null-checked.
         */
        public void dispose() {
            if (buyTable != null) {
                buyTable.getColumnModel().removeColumnModelListener(columnListener);
                buyTable.getTableHeader().removeMouseListener(columnListener);
            }
            if (sellTable != null) {
                sellTable.getColumnModel().removeColumnModelListener(columnListener);
                sellTable.getTableHeader().removeMouseListener(columnListener);
            }
        }


        @Override
        public void run() {
            if (doColumnMoved) {
                doColumnMoved = false;
                doColumnWidths = true;
                setColumnHeadersPrivate(buyTable);
                setColumnHeadersPrivate(sellTable);
            }
            if (doColumnWidths) {
                doColumnWidths = false;
                setColumnWidthsPrivate(buyTable);
                setColumnWidthsPrivate(sellTable);
            }
        }

        //
        // queues a refresh of the saved column widths and/or column order on both tables
        //
        public void triggerRefresh(boolean refreshColumnWidths, boolean refreshColumnHeaders) {
            if (refreshColumnWidths) doColumnWidths = true;
            if (refreshColumnHeaders) doColumnMoved = true;
            SwingUtilities.invokeLater(this);
        }

        private void saveWidthsFrom(TableColumnModel columnModel) {
            int columnCount = columnModel.getColumnCount();

            for (int c = 0; c < columnCount; c++) {
                TableColumn tableColumn = columnModel.getColumn(c);
                Object headerValue = tableColumn.getHeaderValue();
                int width = tableColumn.getWidth();
                columnWidthsMap.put(headerValue, width);
            }
        }

        /**
         * Replaces the saved order with this model's columns and records their widths too, so a
         * move also captures current widths.
         */
        private void saveHeadersFrom(TableColumnModel columnModel) {
            int columnCount = columnModel.getColumnCount();
            List<Object> list = new ArrayList<>();

            for (int c = 0; c < columnCount; c++) {
                TableColumn tableColumn = columnModel.getColumn(c);
                Object headerValue = tableColumn.getHeaderValue();
                int width = tableColumn.getWidth();
                list.add(headerValue);
                columnWidthsMap.put(headerValue, width);
            }
            columnHeaders = list;
        }

        /**
         * For each saved position, finds the column with that header and moves it there. Example:
         * saved A,B,C and table C,A,B: A moves from 1 to 0 giving A,C,B, then B moves from 2 to 1
         * giving A,B,C.
         */
        private void setColumnHeadersPrivate(JTable table) {
            TableColumnModel columnModel = table.getColumnModel();
            int columnCount = columnModel.getColumnCount();

            for (int c1 = 0; c1 < columnHeaders.size(); c1++) {
                Object header1 = columnHeaders.get(c1);

                for (int c2 = 0; c2 < columnCount; c2++) {
                    TableColumn tableColumn = columnModel.getColumn(c2);
                    Object header2 = tableColumn.getHeaderValue();
                    if (header1.equals(header2)) {
                        if (c1 != c2) {
                            columnModel.moveColumn(c2, c1);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Sets both width and preferred width so the layout keeps the saved width; columns with no
         * saved width are left as they are.
         */
        private void setColumnWidthsPrivate(JTable table) {
            TableColumnModel columnModel = table.getColumnModel();
            int columnCount = columnModel.getColumnCount();

            for (int c = 0; c < columnCount; c++) {
                TableColumn tableColumn = columnModel.getColumn(c);
                Object headerValue = tableColumn.getHeaderValue();
                Integer width = columnWidthsMap.get(headerValue);
                if (width != null) {
                    tableColumn.setWidth(width);
                    tableColumn.setPreferredWidth(width);
                }
            }
        }

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        private class ColumnListener extends MouseAdapter implements TableColumnModelListener {
            private boolean columnResized = false;
            private boolean columnMoved = false;

            public void columnMarginChanged(ChangeEvent e) {
                columnResized = true;
            }

            public void columnMoved(TableColumnModelEvent e) {
                // Events whose from and to indexes are equal carry no change of order and are
                // ignored.
                if (e.getFromIndex() == e.getToIndex()) {
                    return;
                }
                columnMoved = true;
            }

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                // Releases that did not follow a move or resize return at once, and releases not
                // on a table header are ignored.
                if (!columnMoved && !columnResized) return;     // fast premptive
                Object source = me.getSource();
                if (!(source instanceof JTableHeader)) {
                    return;
                }
                TableColumnModel tableColumnModel = ((JTableHeader) source).getColumnModel();
                if (columnMoved) {
                    columnMoved = false;
                    // The resize flag is cleared because saveHeadersFrom already stored the widths
                    // and the refresh below reapplies them.
                    columnResized = false;      // swallow this one
                    saveHeadersFrom(tableColumnModel);
                    triggerRefresh(true, true);
                }
                if (columnResized) {
                    columnResized = false;
                    saveWidthsFrom(tableColumnModel);
                    triggerRefresh(true, false);
                }
            }

        }
    }

    // --------------------------------------------------------------------------
    /**
     * SelectionState
     * auto-row selection state
     */
    public static enum SelectionState{
        ALL, NONE, LIKE, NOTLIKE, CUSTOM, NO_CHANGE;
    }


    /**
     * Holds the auto-selection rule. A message must first pass the time range and symbol list,
     * each skipped when unset, and is then judged by the current state.
     */
    public static class SelectionCriteria {
        private SelectionState currentSelectionState;
        private ArrayList<String> likePattern;
        private ArrayList<String> notLikePattern;
        private int currentOEFieldID;
        private String containString;
        private boolean beginsWith;
        private boolean exactMatch;
        private boolean matchNegation;
        private String bannerDisplayText;
        private ArrayList<String> pipeSymbols;
        private long timeRangeStartTimestamp = 0;
        private long timeRangeEndTimestamp = 0;

        public SelectionState getSelectionState() {
            return currentSelectionState;
        }

        /**
         * Resets, then copies the other criteria; the time range is replaced only when
         * includeTimeRange is true, and the symbol list is never copied. The pattern lists are
         * shared with the source, not copied.
         */
        public void set(SelectionCriteria criteria, boolean includeTimeRange){
            reset();
            if (includeTimeRange) {
                resetTimeRange();
            }
            if (criteria != null) {
                this.currentSelectionState = criteria.currentSelectionState;
                this.likePattern = criteria.likePattern;
                this.notLikePattern = criteria.notLikePattern;
                this.containString = criteria.containString;
                this.beginsWith = criteria.beginsWith;
                this.exactMatch = criteria.exactMatch;
                this.matchNegation = criteria.matchNegation;
                this.currentOEFieldID = criteria.currentOEFieldID;
                this.bannerDisplayText = criteria.bannerDisplayText;
                if (includeTimeRange) {
                    this.timeRangeStartTimestamp = criteria.timeRangeStartTimestamp;
                    this.timeRangeEndTimestamp = criteria.timeRangeEndTimestamp;
                }
            }
        }

        public void setSelectTimeRange(long startTimestamp, long endTimestamp){
            this.timeRangeStartTimestamp = startTimestamp;
            this.timeRangeEndTimestamp = endTimestamp;
        }

        public String getBannerString(){
            return bannerDisplayText;
        }

        public void setAllSelected() {
            reset();
            currentSelectionState = SelectionState.ALL;
            bannerDisplayText = "Auto select all rows";
        }

        public void setNoneSelected() {
            reset();
            currentSelectionState = SelectionState.NONE;
            bannerDisplayText = "Auto unselect all rows";
        }

        public void setSelectionNoChange() {
            reset();
            currentSelectionState = SelectionState.NO_CHANGE;
            bannerDisplayText = "User manually selected rows";
        }

        /**
         * Null becomes an empty string and is upper-cased; an empty pattern is contained in every
         * string, so it selects every row that has a value for the field.
         */
        public void setLikePattern(String value, int oeFieldID, String display) {
            if (value == null) value = "";
            value = value.toUpperCase();
            ArrayList<String> list = new ArrayList<>(1);
            list.add(value);
            setLikePattern(list, oeFieldID, display);
        }

        public void setNotLikePattern(String value, int oeFieldID, String display) {
            if (value == null) value = "";
            value = value.toUpperCase();
            ArrayList<String> list = new ArrayList<>(1);
            list.add(value);
            setNotLikePattern(list, oeFieldID, display);
        }

        public void setPipeSymbols(ArrayList<String> list) {
            pipeSymbols = list;
        }

        /**
         * Like every setter, starts from reset so stale patterns and options from the previous
         * mode cannot leak into the new one.
         */
        private void setLikePattern(ArrayList<String> list, int oeFieldID, String display) {
            reset();
            currentSelectionState = SelectionState.LIKE;
            likePattern = list;
            currentOEFieldID = oeFieldID;
            bannerDisplayText = fixBannerString(display);
        }

        private void setNotLikePattern(ArrayList<String> list, int oeFieldID, String display) {
            reset();
            currentSelectionState = SelectionState.NOTLIKE;
            notLikePattern = list;
            currentOEFieldID = oeFieldID;
            bannerDisplayText = fixBannerString(display);
        }

        /**
         * Strips the bracket markers and lower-cases "Select" for the banner; for example "Select
         * rows where [ Symbol ] is like AB" becomes "Auto select rows where Symbol is like AB".
         */
        private String fixBannerString(String display) {
            String text = display;
            text = text.replaceAll("\\[ ", "");
            text = text.replaceAll(" \\]", "");
            text = text.replaceAll("Select", "select");
            return "Auto " + text;
        }

        /**
         * Stores the upper-cased search string and options. Example: value "ab" with beginsWith
         * and no negation on field "Symbol" gives the banner "Auto select rows where Symbol begins
         * with AB".
         */
        public void setCustomPattern(String value, boolean beginsWithThisString, boolean exactMatchWithThisString, boolean negate,
                                     int oeFieldID, String displayFieldName) {
            reset();
            if (value == null) value = "";
            value = value.toUpperCase();
            currentSelectionState = SelectionState.CUSTOM;
            containString = value;
            beginsWith = beginsWithThisString;
            exactMatch = exactMatchWithThisString;
            matchNegation = negate;
            currentOEFieldID = oeFieldID;

            StringBuilder builder = new StringBuilder();
            builder.append("Auto select rows where ").append(displayFieldName).append(" ");
            if (beginsWithThisString) {
                if (negate){
                    builder.append("does not begin with");
                }
                else {
                    builder.append("begins with");
                }
            }
            else if (exactMatchWithThisString) {
                if (negate){
                    builder.append("is not exactly");
                }
                else {
                    builder.append("is exactly");
                }
            }
            else {
                if (negate){
                    builder.append("is not like");
                }
                else {
                    builder.append("is like");
                }
            }
            builder.append(" ").append(value);
            bannerDisplayText = builder.toString();
        }

        /**
         * Resets the mode to ALL and clears patterns and banner, but keeps the time range and
         * symbol list, so changing the search mode does not drop those filters.
         */
        private void reset(){
            currentSelectionState = SelectionState.ALL;
            likePattern = null;
            notLikePattern = null;
            containString = null;
            beginsWith = false;
            exactMatch = false;
            matchNegation = false;
            currentOEFieldID = 0;
            bannerDisplayText = null;
        }

        private void resetTimeRange() {
            timeRangeStartTimestamp = 0;
            timeRangeEndTimestamp = 0;
        }

        private void resetPipeSymbols() {
            pipeSymbols = null;
        }

        /**
         * returns TRUE if search criteria matches
         */
        public boolean messageMatchesCriteria(OEMessage message){
            if (message == null) return false;

            if ((timeRangeStartTimestamp != 0) || (timeRangeEndTimestamp != 0)){
                if (!messageMatchesTimeRangeCriteria(message)) {
                    return false;
                }
            }

            if ((pipeSymbols != null) && (!pipeSymbols.isEmpty())) {
                if (!messageMatchesPipeSymbols(message)) {
                    return false;
                }
            }

            if (currentSelectionState == SelectionState.ALL){
                return true;
            }
            else if (currentSelectionState == SelectionState.NONE){
                return false;
            }
            else if (currentSelectionState == SelectionState.NO_CHANGE){
                OEFieldBoolean booleanValue = (OEFieldBoolean)message.findField(61728);
                if ((booleanValue != null) && (booleanValue.getBoolean())) {
                    return true;
                }
                return false;
            }
            else if (currentSelectionState == SelectionState.LIKE){
                return messageMatchesSelectCriteria(true, likePattern, currentOEFieldID, message);
            }
            else if (currentSelectionState == SelectionState.NOTLIKE){
                return messageMatchesSelectCriteria(false, notLikePattern, currentOEFieldID, message);
            }
            else if (currentSelectionState == SelectionState.CUSTOM){
                return messageMatchesCustomCriteria(matchNegation, containString, exactMatch, beginsWith, currentOEFieldID, message);
            }
            return false;
        }

        /**
         * A message without a date-time passes. Milliseconds are cut before comparing, so with an
         * end of 10:00:05.000 a trade at 10:00:05.700 compares as 10:00:05.000 and is still
         * included.
         */
        private boolean messageMatchesTimeRangeCriteria(OEMessage message) {
            OEFieldDateTime field = message.getDateTime();

            if (field == null){
               return true;
            }

            GregorianCalendar calendar = field.getCal();
            calendar.set(GregorianCalendar.MILLISECOND, 0); // force seconds resolution to allow equals comparisons
            long timestamp = calendar.getTimeInMillis();
            if (timeRangeStartTimestamp != 0) {
                if (timestamp < timeRangeStartTimestamp) return false;
            }
            if (timeRangeEndTimestamp != 0){
                if (timestamp > timeRangeEndTimestamp) return false;
            }

            return true;
        }

        /**
         * A message passes when it matches any one of the listed symbols.
         */
        private boolean messageMatchesPipeSymbols(OEMessage message) {
            if ((pipeSymbols == null) || (pipeSymbols.isEmpty())) {
                return true;    //pass through
            }

            for (String pipeSymbol : pipeSymbols) {
                if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(message, pipeSymbol)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares a set of strings to see if any is contained in the upper-cased value
         * retrieved from the specified message field.
         * @param isLike        true for like, false for not like
         * @param matchList     list of string to match against
         * @param oeFieldID      field in the message to retrieved the display string from
         * @param message       the message to search
         * @return              the match result, negated when isLike is false
         */
        private boolean messageMatchesSelectCriteria(boolean isLike, ArrayList<String> matchList, int oeFieldID, OEMessage message) {
            // The field value is upper-cased to match the upper-cased patterns. A message without
            // the field never matches, so NOTLIKE returns true for it.
            boolean isMatch = false;
            String messageValue = OEExecutionTrackingView.retrieveSearchValue(oeFieldID, message);
            if (messageValue != null) {
                messageValue = messageValue.toUpperCase();
                for (String matchTerm : matchList) {
                    if (messageValue.contains(matchTerm)) {
                        isMatch = true;
                        break;
                    }
                }
            }
            if (isLike){
                return isMatch;
            }
            return !isMatch;
        }

        /**
         * Tests the message field specified by "oeFieldID" against "containsTextString":
         * exact match, begins with, or contains.  The message field value is converted
         * to upper case before the comparison is made.
         * @param negate         if true, the result of the matching will be negated
         * @param containsTextString
         * @param exactMatch
         * @param beginsWith
         * @param oeFieldID         message field ID to retrieve the displayvalue from
         * @param message           message to search
         * @return  as described above
         */
        private boolean messageMatchesCustomCriteria(boolean negate, String containsTextString, boolean exactMatch,
                                                     boolean beginsWith, int oeFieldID, OEMessage message) {
            boolean isMatch = false;
            String messageValue = OEExecutionTrackingView.retrieveSearchValue(oeFieldID, message);
            if (messageValue == null) {
                isMatch = false;
            }
            else {
                messageValue = messageValue.toUpperCase();
                if ((containsTextString == null) || (containsTextString.length() <= 0)) {
                    //pass through
                }
                else if (exactMatch) {
                    if (messageValue.equals(containsTextString)) {
                        isMatch = true;
                    }
                }
                else if (beginsWith) {
                    int index = messageValue.indexOf(containsTextString);
                    if (index == 0) {
                        isMatch = true;
                    }
                }
                else if (messageValue.contains(containsTextString)) {
                    isMatch = true;
                }
            }

            if (negate) {
                return !isMatch;
            }
            return isMatch;
        }


    }

    /**
     * Keeps the current time range; only the state, patterns and banner are taken from the given
     * criteria.
     */
    public void setSelectionCriteria(SelectionCriteria criteria){
        setSelectionCriteria(criteria, false);
    }

    /**
     * A null criteria is ignored. The flag is passed as includeTimeRange, so true replaces the
     * current time range with the one in criteria.
     */
    public void setSelectionCriteria(SelectionCriteria criteria, boolean resetTimeRange){
        if (criteria != null) {
            selectionCriteria.set(criteria, resetTimeRange);
            runSelectionCriteria();
            notifyBannerStringChanged();
        }
    }

    /**
     * Only opens the dialog; the criteria change happens when the user presses Search.
     */
    public void setCustomSelectionCriteria(int fieldID, String fieldTitle) {
        CustomSelectionCriteriaDialog dialog = new CustomSelectionCriteriaDialog(getParentWindow());
        dialog.customLogViewColumnSelection(fieldID, fieldTitle);
    }

    /**
     * Rewrites the selected flag on every log row from the current criteria, fires a full data
     * change so the check column redraws, then rebuilds the summaries.
     */
    private void runSelectionCriteria(){
        List<OEMessage> messages = getLogViewMessages();
        for (OEMessage message : messages){
            boolean isMatch = selectionCriteria.messageMatchesCriteria(message);
            setLogEntrySelected(message, isMatch);
        }
        TableModel model = logView.getTableModel();
        if (model instanceof AbstractTableModel) {
            ((AbstractTableModel)model).fireTableDataChanged();
        }
        logView.repaint();
        handleSelectionChanged();
    }

    /**
     * Works on a copy of the model's rows and keeps those whose flag is set, in model order.
     */
    public List<MessageTableRowAdaptor> getCheckedRows() {
        List<MessageTableRowAdaptor> tableData = new ArrayList<>();
        OELogTableModel tableModel = logView.getTableModel();
        List<MessageTableRowAdaptor> all = tableModel.getRowsCopy(null);
        for (MessageTableRowAdaptor adapter : all) {
            OEMessage message = adapter.getOrderMessage();
            if (isLogEntrySelected(message)) {
                tableData.add(adapter);
           }
        }

        return tableData;
    }

    /**
     * Accepts the flag as a boolean or as a long greater than 0; a missing field or any other type
     * counts as not selected.
     */
    private static boolean isLogEntrySelected(OEMessage message) {
        OEField field = message.findField(61728);
        if (field instanceof OEFieldBoolean) {
            OEFieldBoolean booleanField = (OEFieldBoolean)field;
            if (booleanField.getBoolean()) return true;
        }
        else if (field instanceof OEFieldLong) {
            OEFieldLong longField = (OEFieldLong)field;
            if (longField.getInteger() > 0) return true;
        }
        return false;
    }


    /**
     * Always writes the boolean form, replacing any earlier value of field 61728.
     */
    private void setLogEntrySelected(OEMessage message, boolean select) {
        if (message != null) {
            message.replaceField(new OEFieldBoolean(61728, select));
        }
    }


    //
    // JDialog which asks for the search string
    //
    private class CustomSelectionCriteriaDialog extends JDialog {
        final JLabel promptLabel = new JLabel();
        final JRadioButton likeButton = new JRadioButton(LIKE_STRING);
        final JRadioButton notLikeButton = new JRadioButton(NOT_LIKE_STRING);
        final JTextField containsTextField = new JTextField(15);
        final JCheckBox matchesExactlyCheckBox = new JCheckBox(MATCHES_EXACTLY);
        final JCheckBox beginsWithCheckBox = new JCheckBox(BEGINS_WITH);

        private String fieldName;
        private int messageFieldID = 0;

        /**
         * Constructor
         * @param parent    parent for this dialog
         */
        public CustomSelectionCriteriaDialog(Window parent) {
            // DOCUMENT_MODAL blocks the other windows of the same parent chain while the dialog is
            // open.
            super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
            initComponents();
        }

        private void initComponents() {
            initMargins(likeButton);
            initMargins(notLikeButton);
            initMargins(matchesExactlyCheckBox);
            initMargins(beginsWithCheckBox);
            likeButton.setSelected(true);
            notLikeButton.setSelected(false);
            // The group makes the two radio buttons exclusive; like is the initial choice.
            ButtonGroup group = new ButtonGroup();
            group.add(likeButton);
            group.add(notLikeButton);
            containsTextField.setEnabled(true);

            CellConstraints cell = new CellConstraints();

            JPanel likePanel = new JPanel(new FormLayout("20dlu, left:default:grow, 20dlu",
                    "5dlu, default, 5dlu, default, 8dlu, default, 5dlu"));
            likePanel.add(likeButton, cell.xy(2, 2));
            likePanel.add(notLikeButton, cell.xy(2, 4));
            likePanel.add(containsTextField, cell.xy(2, 6, "F,C"));

            JPanel optionsPanel = new JPanel(new FormLayout("19dlu, left:default:grow, 20dlu",
                    "5dlu, default, 5dlu, default, 5dlu"));
            optionsPanel.add(matchesExactlyCheckBox, cell.xy(2, 2));
            optionsPanel.add(beginsWithCheckBox, cell.xy(2, 4));

            JLabel optionsLabel = new JLabel(ADDITIONAL_SEARCH_OPTIONS);
            optionsPanel.setBorder(ViewDefaults.getTitleBorder(null));

            JButton cancelButton = new JButton(CANCEL);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    cancelAction();
                }
            });

            JButton searchButton = new JButton(SEARCH);
            searchButton.addActionListener(new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    searchAction();
                }
            });


            LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(new FlowLayout());
            buttonPanel.add(searchButton);
            buttonPanel.add(cancelButton);

            JPanel mainPanel = new JPanel(new FormLayout("10dlu, fill:[300, default]:grow, 10dlu",
                    "10dlu, default, 5dlu, default, 15dlu, default, 3dlu, default, 10dlu"));
            mainPanel.add(promptLabel, cell.xy(2, 2));
            mainPanel.add(likePanel, cell.xy(2, 4));
            mainPanel.add(optionsLabel, cell.xy(2, 6));
            mainPanel.add(optionsPanel, cell.xy(2, 8));

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }

        private void initMargins(AbstractButton radioOrCheckBox){
            NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
        }

        //
        // called to display the dialog as a result of "customizing" the selected column filter
        //
        void customLogViewColumnSelection(int messageFieldID, String fieldName){
            this.messageFieldID = messageFieldID;
            if ((fieldName == null) || (fieldName.length() == 0)) {
                fieldName = "Field";
            }
            this.fieldName = fieldName;
            String prompt = MessageFormat.format(SEARCH_FIELD_FORMAT_STRING, fieldName);
            promptLabel.setText(prompt);
            setTitle(SEARCH + " " + fieldName);
            placeDialogOnScreen();
        }

        //
        // search button pressed
        //
        private void searchAction(){
            selectionCriteria.setCustomPattern(containsTextField.getText(), beginsWithCheckBox.isSelected(),
                    matchesExactlyCheckBox.isSelected(), notLikeButton.isSelected(), messageFieldID, fieldName);
            runSelectionCriteria();
            notifyBannerStringChanged();
            setVisible(false);
            dispose();
        }

        //
        // cancel button pressed
        //
        private void cancelAction(){
            setVisible(false);
            dispose();
        }

        //
        // place the dialog on screen
        //
        private void placeDialogOnScreen() {
            pack();
            setAlwaysOnTop(true);
            Point location = OEExecutionTrackingView.this.getLocationOnScreen();
            java.awt.Dimension dim = OEExecutionTrackingView.this.getSize();
            java.awt.Dimension dimDialog = getSize();
            int xPos = location.x + ((dim.width / 2) - (dimDialog.width / 2));  // center relative to parent
            int yPos = location.y;
            if (xPos < 0) {
                xPos = 0;
            }
            if (yPos < 0) {
                yPos = 0;
            }
            setLocation(xPos, yPos);
            setVisible(true);
        }
    }



    // --------------------------------------------------------------------------
    private class QueryManager implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        private final Object dataLock = new Object();
        /**
         * Orders queued until the next requestOrderData call, kept separately for main IDs and
         * parent IDs.
         */
        private final HashSet<OEMessage> newMainOrdersToTrack = new HashSet<>(); // query for executions
        private final HashSet<OEMessage> newParentOrdersToTrack = new HashSet<>(); // query for executions
        /**
         * Every main and parent ID being tracked; a received trade passes the tracking check when
         * either of its IDs is here.
         */
        private final HashSet<String> orderIDsTracking = new HashSet<>();
        /**
         * Execution keys from field 443 of trades already appended, so a repeated reply does not
         * add the same trade twice.
         */
        private final HashSet<Object> tradesProcessed = new HashSet<>();
        /**
         * Null while tracking live orders; otherwise the info whose historical date the tracked
         * orders belong to.
         */
        private OEExecutionTrackingInfo historicalTrackingInfo = null;

        private OEMessageReceivedListener<?> messageListener;

        QueryManager() {
            messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        }

        public void dispose() {
            if (messageListener != null) {
                EventRegistry.removeListener("OEMessageReceivedEvent", this);
                messageListener = null;
            }
        }

        /**
         * Clear all orders being tracked.
         */
        public void clearTrackedOrders() {
            synchronized (dataLock) {
                orderIDsTracking.clear();
                newMainOrdersToTrack.clear();
                newParentOrdersToTrack.clear();
                tradesProcessed.clear();
                historicalTrackingInfo = null;
            }
        }

        private boolean addTrackedOrders(List<OEMessage> orderMessages, OEExecutionTrackingInfo info) {
            boolean isNewAdd = false;
            for (OEMessage orderMessage : orderMessages) {
                if (addTrackedOrder(orderMessage, info)) {
                    isNewAdd = true;
                }
            }
            return isNewAdd;
        }

        /**
         * It is the responsibility of the caller to call requestOrderData
         * after adding tracked orders.
         */
        private boolean addTrackedOrder(OEMessage orderMessage, OEExecutionTrackingInfo info) {
            if (orderMessage == null) return false;

            boolean isNewAdd = false;

            OEFieldDateTime historicalDate = null;
            if (info != null) {
                historicalDate = info.getHistoricalDate();
                if ((historicalDate != null) && (historicalDate.isToday())) {
                    historicalDate = null;   // 'today' is treated the same as a live trade
                }
            }

            // 253 = order reference number, 684 = parent reference number
            String mainOrderID = orderMessage.getString(253);
            String parentOrderID = orderMessage.getString(684);

            boolean doClearTables = false;

            synchronized (dataLock) {
                // a new add if either ID is not already being tracked
                boolean newParentOrderID = ((parentOrderID != null) && (!orderIDsTracking.contains(parentOrderID)));
                boolean newMainOrderID = ((mainOrderID != null) && (!orderIDsTracking.contains(mainOrderID)));

                isNewAdd = ((newParentOrderID) || (newMainOrderID));

                if (isNewAdd) {
                    // historical and live orders are not mixed: switching between live and historical,
                    // or to a different historical date, wipes out all tracked order ids first.
                    if (historicalDate == null) {
                        if (historicalTrackingInfo != null) {
                            clearTrackedOrders();   // attempt to go from historical to live, so remove all existing state
                            doClearTables = true;
                        }
                        historicalTrackingInfo = null;
                    }
                    else {
                        if (!isMatchingHistoricalDate(info, historicalTrackingInfo)) {
                            clearTrackedOrders();   // attempt to go from historical date X to historical date Z, so remove all existing state
                            doClearTables = true;
                        }
                        historicalTrackingInfo = info;
                    }

                    if (newParentOrderID) {
                        orderIDsTracking.add(parentOrderID);
                        newParentOrdersToTrack.add(orderMessage);
                    }
                    if (newMainOrderID) {
                        orderIDsTracking.add(mainOrderID);
                        newMainOrdersToTrack.add(orderMessage);
                    }
                }
            }

            // The tables are cleared on the caller's thread after the lock is released.
            if (doClearTables) {
                clearTables();  // done outside the synchronized block
            }

            return isNewAdd;
        }

        /**
         * True when either the main or the parent ID is tracked; a null message is never tracked.
         */
        private boolean isOrderIdBeingTracked(OEMessage orderMessage) {
            boolean isTrackingOrder = false;
            if (orderMessage != null) {
                String mainOrderID = orderMessage.getString(253);
                String parentOrderID = orderMessage.getString(684);
                synchronized (dataLock) {
                    if ((mainOrderID != null) && (orderIDsTracking.contains(mainOrderID))) {
                        isTrackingOrder = true;
                    }
                    if ((parentOrderID != null) && (orderIDsTracking.contains(parentOrderID))) {
                        isTrackingOrder = true;
                    }
                }
            }

            return isTrackingOrder;
        }

        /**
         * Today's date counts as no date; two missing dates match, one missing date does not, and
         * two dates are compared with isEqualTo.
         */
        private boolean isMatchingHistoricalDate(OEExecutionTrackingInfo info1, OEExecutionTrackingInfo info2) {
            boolean isMatch = false;
            OEFieldDateTime date1 = null;
            OEFieldDateTime date2 = null;
            if (info1 != null) {
                date1 = info1.getHistoricalDate();
            }
            if (info2 != null) {
                date2 = info2.getHistoricalDate();
            }

            if ((date1 != null) && (date1.isToday())) {
                date1 = null;
            }
            if ((date2 != null) && date2.isToday()) {
                date2 = null;
            }

            if ((date1 == null) && (date2 == null)) {
                isMatch = true;
            }
            else if (((date1 == null) && (date2 != null)) ||
                    ((date1 != null) && (date2 == null))) {
                isMatch = false;
            }
            else {
                isMatch = date1.isEqualTo(date2);
            }

            return isMatch;
        }

        /**
         * Sends an order data request for each order queued for tracking.
         */
        public void requestOrderData() {
            ArrayList<OEMessage> trackMainMessages = new ArrayList<>();
            ArrayList<OEMessage> trackParentMessages = new ArrayList<>();
            synchronized (dataLock) {
                if (!newMainOrdersToTrack.isEmpty()) {
                    trackMainMessages.addAll(newMainOrdersToTrack);
                    newMainOrdersToTrack.clear();
                }
                if (!newParentOrdersToTrack.isEmpty()) {
                    trackParentMessages.addAll(newParentOrdersToTrack);
                    newParentOrdersToTrack.clear();
                }
            }

            // --- query for executions ---
            if ((trackMainMessages.isEmpty()) && (trackParentMessages.isEmpty())) {
                return;
            }

            // send the requests off the calling thread
            CompletableFuture.runAsync(() -> {

                    // one request per tracked order; pause briefly after every 50 requests
                    int count = 50;
                    for (OEMessage message : trackMainMessages) {
                        OEMessage orderRequestMessage = OEMessageFactory.createOEMessage();
                        int requestID = requestIDs.incrementAndGet();
                        orderRequestMessage.addField(new OEFieldLong(1567, requestID));
                        int reqTypeID = 1;
                        OEFieldLong typeRefID = new OEFieldLong(15, reqTypeID);
                        orderRequestMessage.setType(typeRefID);

                        // transfer fields from tracked message
                        orderRequestMessage.replaceField(message.findField(60));
                        orderRequestMessage.replaceField(new OEFieldLong(248, 1));

                        // add tracked fields
                        String mainOrderID = message.getString(253);
                        orderRequestMessage.replaceField(new OEFieldString(253, mainOrderID));
                        orderRequestMessage.replaceField(new OEFieldString(17, mainOrderID));
                        orderRequestMessage.replaceField(message.findField(29));
                        orderRequestMessage.replaceField(message.findField(19));

                        // add logon fields
                        orderRequestMessage.replaceField(OESettingsData.getIDNum());
                        orderRequestMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

                        OEServerConnection.sendMessage(orderRequestMessage);
                        if (--count == 0) {
                            count = 50;
                            try {Thread.sleep(100L);} catch (InterruptedException ignored) {}
                        }
                    }

                    for (OEMessage message : trackParentMessages) {
                        OEMessage orderRequestMessage = OEMessageFactory.createOEMessage();
                        int requestID = requestIDs.incrementAndGet();
                        orderRequestMessage.addField(new OEFieldLong(1567, requestID));
                        int reqTypeID = 1;
                        OEFieldLong typeRefID = new OEFieldLong(15, reqTypeID);
                        orderRequestMessage.setType(typeRefID);

                        // transfer fields from tracked message
                        orderRequestMessage.replaceField(message.findField(60));
                        orderRequestMessage.replaceField(new OEFieldLong(248, 1));

                        // add tracked fields
                        String parentOrderID = message.getString(684);
                        orderRequestMessage.replaceField(new OEFieldString(253, parentOrderID));
                        orderRequestMessage.replaceField(new OEFieldString(17, parentOrderID));

                        // add logon fields
                        orderRequestMessage.replaceField(OESettingsData.getIDNum());
                        orderRequestMessage.replaceField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

                        OEServerConnection.sendMessage(orderRequestMessage);
                        if (--count == 0) {
                            count = 50;
                            try {Thread.sleep(100L);} catch (InterruptedException ignored) {}
                        }
                    }
            });
        }



        private boolean isOrderATrade(OEMessage orderMessage) {
            return OEExecutionTrackingView.isOrderATrade(orderMessage);
        }

        int appended = 0;
        int allowed = 0;

        /**
         * Only message ID 16 is handled. A message must have a trade status, belong to a tracked
         * ID and, in standalone mode, match the frame's filter. It is then appended once per
         * execution key from field 443; a message without that key is never appended.
         */
        public void handleMessage(OEMessageReceivedEvent e) {
            OEMessage message = e.getMessage();
            // 16 = order data message
            if ((message != null) && (message.getID() == 16)) {
                if (!isOrderATrade(message)) {
                    debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - not a tracked trade type: " + message.getStringValue(253));
                    return;
                }
                if (!isOrderIdBeingTracked(message)) {
                    debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - not being tracked: " + message.getStringValue(253));
                    return;
                }
                if (standaloneParentFrame != null) {
                    if (!standaloneParentFrame.isCurrentFilterMatch(message)) {
                        debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - not a filter match: " + message.getStringValue(253));
                        return;
                    }
                }
                allowed++;
                debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - allow: " + message.getStringValue(253));
                debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - allowed count: " + allowed);

                boolean doAppend = false;
                synchronized (dataLock) {
                    // Tracking is checked again under the lock because clearTrackedOrders may have
                    // run since the first check.
                    if (isOrderIdBeingTracked(message)) {
                        // remember the execution id (field 443) so the same trade
                        // is appended to the log table only once
                        Object key = message.getLongValue(443);
                        if ((key != null) && (!tradesProcessed.contains(key))) {
                            tradesProcessed.add(key);
                            doAppend = true;
                        }
                    }
                }

                if (doAppend) {
                    appended++;
                    debugTrackExecutions("TRACK_EXEC - OE_ORDER_DATA - appended count: " + appended);
                    appendOrderTrade(message);
                }
            }
            else {
                return;
            }
        }
    }

    // --------------------------------------------------------------------------
    private void debugTrackExecutions(String text) {
        if (DEBUG_TRACK_EXECUTIONS) {
            StringOut.println(text);
        }
    }

    /**
     * On a preferred-symbology change, refreshes the banner and repaints the view on the Swing
     * thread.
     */
    private class PreferredSymbologyChangedListener extends EREventListener {
        public PreferredSymbologyChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    OEExecutionTrackingView.this.notifyBannerStringChanged();
                    OEExecutionTrackingView.this.repaint();
                }
            });
        }
    }

    public void manageSymbolListsAction() {
        QWSymbolGroupListManager manager = new QWSymbolGroupListManager(OEExecutionTrackingView.this, false, false);
        manager.showDialog();
        manager.dispose();
    }

    /**
     * Counts as a trade only when the message is not an MLS child order and its status field 25 is
     * one of four codes; a missing status field gives false.
     */
    public static boolean isOrderATrade(OEMessage orderMessage) {
        boolean isTrade = false;
        if ((orderMessage != null) && (!OEMessageUtil.isMLSChildOrder(orderMessage))) {
            // 25 = order status
            OEField field = orderMessage.findField(25);
            if (field != null) {
                int status = field.getDataAsInt();
                if ((status == 65315) ||
                        (status == 65316) ||
                        (status == 99) ||
                        (status == 12)) {
                    isTrade = true;
                }
            }
        }
        return isTrade;
    }



}
