/*
 * Shows a time-and-quotes table of single trade, bid and ask ticks for one symbol, inside a
 * TSParentView that owns the toolbar and the period statistics. Choosing a symbol (through
 * setSymbol, setMode, setBeginEndTime or setTradeBidAskFlag) clears the table and subscribes for
 * symbol data. NewSymInfoListener then requests tick history, and TickDataReceivedListener fills
 * the table from it. When the current time falls before or within the bounds (always so in LIVE
 * mode), it also registers NewTradeBidAskListener for live ticks. Live ticks go through
 * postTradeInfo, which adds rows, feeds the parent's period calculations and trims rows to a tick
 * count or trailing time window, while ticks that arrive during a pause are buffered in pausedList
 * and flushed on resume under the flushDummy lock. Column choice, widths, font and window settings
 * are saved and restored through SettingsData keys prefixed with the layout name.
 */
package com.rentazo.fa.view.ts;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarCollectionUtil;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.ts.TSPeriodCalcData;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ExportDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.NTableColumnModel;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.common.ui.NeboToolBarButton;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TSView extends View implements NPrintable {
    /**
     * Localised menu labels are read once from this bundle when the class loads and are shared by
     * every instance.
     */
    protected static final ResourceHandler theStringBundle = Resource.getResource(IdeaLinkBundle.class);
    protected static final String OPTIONS_MENU_ITEM = theStringBundle.getString("Options_mi");
    protected static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");
    protected static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");

    /**
     * Key suffixes appended to the layout name in loadLayout and saveLayout; the column ID and
     * width suffixes also get the view column position appended, so the third column's width is
     * stored under name + "ColWidth" + 2.
     */
    protected static final String FONT_LID = "FontName";
    protected static final String FONT_SIZE_LID = "FontSize";
    protected static final String NUM_COLUMNS_LID = "NumCol";
    protected static final String COLUMNS_NUM_LID = "Col";
    protected static final String COLUMN_WIDTH_LID = "ColWidth";
    protected static final String TRADE_BID_ASK_FLAG_LID = "TBAFlag";
    protected static final String NUM_OF_TICKS_LID = "NumTicks";
    protected static final String USE_NUM_OF_TICKS_LID = "UseNumTicks";
    protected static final String TRAILING_TIME_PERIOD_LID = "TrailingTimePeriod";
    protected static final String DIVIDE_BY_100_LID = "DivideBy100";
    protected static final String BLOCK_PERCENT_LID = "BlockPercent";
    /**
     * Bounds in seconds for the trailing time window; setMaxTimeDuration clamps into this range,
     * and requestTickData multiplies by 1000 to get milliseconds.
     */
    protected static final int MIN_TIME_DURATION = 60;
    protected static final int MAX_TIME_DURATION = 3600;

    /**
     * Positions at which TSFieldMenuItemHandler reinserts a column when its menu item is checked
     * again.
     */
    protected static final int DEFAULT_TIME_INDEX = 0;
    protected static final int DEFAULT_TRADE_PRICE_INDEX = 1;
    protected static final int DEFAULT_TRADE_SIZE_INDEX = 2;
    protected static final int DEFAULT_TRADE_SIZE_F_INDEX = 3;
    protected static final int DEFAULT_BID_PRICE_INDEX = 4;
    protected static final int DEFAULT_BID_BROKER_INDEX = 5;
    protected static final int DEFAULT_ASK_PRICE_INDEX = 6;
    protected static final int DEFAULT_BSAS_INDEX = 7;
    protected static final int DEFAULT_ASK_BROKER_INDEX = 8;
    protected static final int DEFAULT_TYPE_INDEX = 9;
    protected static final int DEFAULT_CENTER_INDEX = 10;

    protected static char MKT_CENTER_AMEX = 'a';
    protected static char MKT_CENTER_NYSE = 'n';
    protected static char MKT_CENTER_NASD = 't';

    protected static final String COLON = ":";

    private Font menuFont;
    /**
     * Tick type flag passed to history requests and to the live listener; 25 is also the value
     * loadLayout falls back to.
     */
    protected int viewTradeBidAskFlag = 25;

    protected NTable table;
    protected StatusScrollPane scrollpane;
    protected String symbol;
    /**
     * Field initialisers run in order, so this listener's constructor reads the flag of 25 set
     * just above.
     */
    protected NewTradeBidAskListener tradeBidAskListener = new NewTradeBidAskListener();

    protected TSViewTableModel model;

    protected NPopupMenu fieldPopupMenu;
    protected TSFieldMenuItemHandler columnMenuHandler;

    /**
     * Column chooser items keyed by their menu text, which is also the table column name;
     * loadLayout uses that name to re-check items.
     */
    protected Map<String, JCheckBoxMenuItem> menuItems = new Hashtable<String, JCheckBoxMenuItem>();

    protected SymbolData symbolData;

    protected Font tableFont;

    public enum TimeMode { LIVE, BOUNDED }

    /**
     * LIVE shows a rolling window trimmed by tick count or time; BOUNDED keeps only ticks between
     * beginTime and endTime.
     */
    protected TimeMode mode = TimeMode.LIVE;
    protected boolean isPaused = false;
    protected RsiDate beginTime = null;
    protected RsiDate endTime = null;

    /**
     * maxNumTicks is the row limit and history size when useTickCount is true; otherwise
     * maxTimeDuration, in seconds, sets the trailing window.
     */
    protected int maxNumTicks = 100;
    protected int maxTimeDuration = 60;
    protected boolean useTickCount = true;

    protected PopupMenuListener menuListener;
    protected NPopupMenu popupMenu;
    protected ViewMenu viewMenu;

    protected TSParentView tspView;

    /**
     * Holds clones of ticks that arrive while paused; the synchronized wrapper guards single adds,
     * and setPaused locks it while iterating. The capacity taken from maxNumTicks at construction,
     * 100, is only a starting size.
     */
    protected List<TradeBidAskInfo> pausedList =
            Collections.synchronizedList(new ArrayList<TradeBidAskInfo>(maxNumTicks));

    /**
     * Lock held by the live listener while posting a tick and by setPaused while flushing, so live
     * rows cannot be inserted between flushed ones.
     */
    private final Object flushDummy = new Object();

    protected NewSymInfoListener newSymListener;
    /**
     * Extra field requested with every symbol subscription made in this class.
     */
    FieldID bsasFID = FieldIDList.get(FieldIDBundle.BSAS_STRING);

    /**
     * Builds the table with its own column model before any columns exist, so every column created
     * gets a TSCellRenderer. It then applies theme colours and font, adds the six default columns
     * and builds both popup menus. No data is requested until a symbol is set.
     */
    public TSView(TSParentView tspView) {
        this.tspView = tspView;
        menuFont = LAFSettings.getMenuFont();
        if(menuFont == null) menuFont = FontList.getDefaultFont();
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        model = new TSViewTableModel(this);
        table = new NTable(model);
        table.setName("table.timeandquotes");
		// Installed before createDefaultColumnsFromModel so that columns created from the model
		// pass through TSViewColumnModel.addColumn and receive their renderer.
		TSViewColumnModel columnModel = new TSViewColumnModel(table, model);
		table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        scrollpane = new StatusScrollPane(table);
        table.setBackground(LAFSettings.getColorScheme().getBackgroundColor());
        scrollpane.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());
        Font newTableFont = LAFSettings.getThemeFont();
        setTableFont(newTableFont);
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        // Runs after the column model is installed, because setSizeWidth casts the trade size
        // column's renderer to TSCellRenderer.
        setupColumns();
        mainPanel.add(scrollpane, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        // The field popup is built after the table because it attaches its mouse listener to the
        // table header.
        setupFieldPopupMenu();
        setupPopupMenu();

        newSymListener = new NewSymInfoListener();
    }

    /**
     * Adds a check box item for one column. The item's text doubles as its action command, which
     * TSFieldMenuItemHandler matches against the column name constants.
     */
    protected void addMenu(String menuString, boolean bActive) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(menuString);
        fieldPopupMenu.add(menuItem);
        menuItem.setFont(menuFont);
        menuItem.addActionListener(columnMenuHandler);
        menuItem.setState(bActive);
        menuItems.put(menuString, menuItem);
    }

    /**
     * The initial check states mirror the six columns setupColumns adds; the other five items
     * start unchecked.
     */
    protected void setupFieldPopupMenu() {
        columnMenuHandler = new TSFieldMenuItemHandler();
        fieldPopupMenu = new NPopupMenu();
	    fieldPopupMenu.setFont(menuFont);
        addMenu(TSViewTableModel.TIME_COLUMN, true);
        addMenu(TSViewTableModel.TRADE_PRICE_COLUMN, true);
        addMenu(TSViewTableModel.TRADE_SIZE_COLUMN, true);
        addMenu(TSViewTableModel.TRADE_SIZE_F_COLUMN, false);
        addMenu(TSViewTableModel.BID_PRICE_COLUMN, true);
        addMenu(TSViewTableModel.BID_BROKER_COLUMN, false);
        addMenu(TSViewTableModel.ASK_PRICE_COLUMN, true);
        addMenu(TSViewTableModel.BSAS_COLUMN, true);
        addMenu(TSViewTableModel.ASK_BROKER_COLUMN, false);
        addMenu(TSViewTableModel.TYPE_COLUMN, false);
        addMenu(TSViewTableModel.CENTER_COLUMN, false);

        // A popup trigger on the header opens this column chooser, while the body uses the general
        // popup from setupPopupMenu.
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new TSViewMouseAdapter());
    }

    /**
     * These IDs are the same numbers TSFieldMenuItemHandler passes for the six checked items, so
     * the shown columns and the checked menu items agree.
     */
    protected void setupColumns() {
        TSViewTableModel tableModel = (TSViewTableModel)table.getModel();
        // column IDs: time, trade price, trade size, bid price, ask price, BSAS
        tableModel.addColumn(1);
        tableModel.addColumn(2);
        tableModel.addColumn(3);
        tableModel.addColumn(5);
        tableModel.addColumn(7);
        tableModel.addColumn(9);

        setSizeWidth();
    }

    /**
     * Widens the trade size column to its header text width plus 20 pixels, for example 60 becomes
     * 80. JTable.getColumn throws if no column has that name, so this must run while the trade
     * size column is shown.
     */
    protected void setSizeWidth(){
	    TableColumn tc = table.getColumn(TSViewTableModel.TRADE_SIZE_COLUMN);
        TSCellRenderer cr = (TSCellRenderer)tc.getCellRenderer();
        int width = cr.calcStringWidth(TSViewTableModel.TRADE_SIZE_COLUMN);
        tc.setPreferredWidth(width + 20);
    }

    /**
     * Sets the table font and makes the row height equal to the font's line height; unlike
     * setTableFont it leaves the header and the tableFont field untouched.
     */
    public void setFont(Font inFont) {
        table.setFont(inFont);
        FontMetrics fontMetrics = getFontMetrics(inFont);
        int fontHeight = fontMetrics.getHeight();
        table.setRowHeight(fontHeight);
    }

    /**
     * A null scheme is not passed to the superclass but is still handed to every renderer.
     */
    public void setCurrentColorScheme(ColorScheme newCS) {
        if (newCS != null) {
            super.setCurrentColorScheme(newCS);
        }
        setRenderersColorScheme(newCS);
        repaint();
    }

    protected void setRenderersColorScheme(ColorScheme newCS) {
        int columnCount = table.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            // Row 0 only selects the column's renderer, which JTable returns from the column even
            // when the table has no rows.
            TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
            if (cellRenderer instanceof TSCellRenderer) {
                ((TSCellRenderer)cellRenderer).setColorScheme(newCS);
            }

        }
    }

	public TSParentView getParentView() {
		return tspView;
	}

    /**
     * Returns 0 when no symbol data is held, for example before a symbol is set or after cleanup.
     */
    public int getSymbolExchange() {
        int returnVal = 0;
        if (symbolData != null) returnVal = symbolData.getExchangeInt();
        return returnVal;
    }

    public void setSymbol(String symbol) {
        setSymbol(symbol, true);
    }

    /**
     * Ignores null and a symbol equal to the current one ignoring case. With loadData false only
     * the name is recorded: nothing is cleared and no subscription is made.
     */
    public void setSymbol(String symbol, boolean loadData) {
        if (symbol != null && !symbol.equalsIgnoreCase(this.symbol)) {
            if (loadData) {
                TSViewTableModel tableModel = (TSViewTableModel)table.getModel();
                tableModel.removeAllRows();
                // Buffered ticks of the old symbol are dropped and the pause button released
                // before unsubscribing.
                resetPause();
                // cleanup sets symbol to null, so the new name is assigned only after it.
                cleanup(false);
            }
            this.symbol = symbol;
            if (loadData) {
                Collection<FieldID> additionalFields = new Vector<FieldID>();
                additionalFields.add(bsasFID);
                setStatus("Loading...");
                // The subscription returns symbol data at once; NewSymInfoListener replaces it and
                // starts the history request when its event arrives.
                symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
                      new SymbologyInfo(symbol), additionalFields, newSymListener);
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> myTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss:S aaa");
        }
    };

    private String formatTime(RsiDate date) {
        return myTimeFormat.get().format(date.getTime());
    }

    /**
     * Sets inclusive bounds widened to whole seconds, switches to BOUNDED and reloads the symbol.
     * Example: begin 09:30:00.437 and end 16:00:00.120 become 09:30:00.000 and 16:00:00.999.
     */
    public void setBeginEndTime(Date begin, Date end) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(begin);
        cal.set(Calendar.MILLISECOND, 0);
        beginTime = new RsiDate(cal.getTime());
        cal.setTime(end);
        cal.set(Calendar.MILLISECOND, 999);
        endTime = new RsiDate(cal.getTime());
        // When the mode is already BOUNDED, setMode does nothing, so the reload below is what
        // applies the new bounds.
        setMode(TimeMode.BOUNDED);
        StringOut.println("Set begin: " + formatTime(beginTime) + " end: " + formatTime(endTime));

        TSViewTableModel tableModel = (TSViewTableModel)table.getModel();
        tableModel.removeAllRows();
        resetPause();
        // Saved because cleanup clears symbol; it is restored before subscribing.
        String symbol = this.symbol;
        cleanup(false);
        Collection<FieldID> additionalFields = new Vector<FieldID>();
        additionalFields.add(bsasFID);
        this.symbol = symbol;
        setStatus("Loading...");
        // Pause stays enabled only if the new bounds include now or lie ahead, as isPauseValid
        // decides.
        enablePauseButton(isPauseValid());
        symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
              new SymbologyInfo(symbol), additionalFields, newSymListener);
    }

    /**
     * Uses the same values as the tick-count history request: 1000, bar size 0, maxNumTicks, 0
     * days and the current tick type flag.
     */
    protected String calcDataReceivedEventString(String inSymbol) {
        return BarCollectionUtil.calcDataReceivedEventString(inSymbol, 1000, 0, maxNumTicks, 0, viewTradeBidAskFlag);
    }

    /**
     * Requests the first history for LIVE mode: either the last maxNumTicks ticks or the ticks of
     * the trailing time window. Each request gets its own TickDataReceivedListener. symbolData
     * must already be set, which NewSymInfoListener does before calling this.
     */
    protected void requestTickData() {
        if (useTickCount) {
            NHistoryRequest.Builder builder = new NHistoryRequest.Builder(1000);
            NHistoryRequest historyRequest = builder.numOfBars(maxNumTicks).barSize(0).numOfDays(0)
                .tradeBidAskTickType(viewTradeBidAskFlag).build();
            HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
            historyCollection.requestHistory(symbolData.getSymbologyInfo(), historyRequest, new TickDataReceivedListener());
        } else {
            // Window ends 15 seconds after now and starts maxTimeDuration seconds before now, cut
            // to the whole minute. Example: at 10:07:42.500 with 300 seconds, start is
            // 10:02:00.000 and end is 10:07:57.500.
            GregorianCalendar cal = new GregorianCalendar();
            // The time zone only changes how the calendar fields are read for the truncation, not
            // the instant it holds.
            cal.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
            Date date = new Date(new Date().getTime() + 15 * 1000);
            cal.setTime(date);
            StringOut.println("End Time: " + cal.getTime().toString());
            RsiDate end = new RsiDate(cal.getTime());

            date = new Date(new Date().getTime() - maxTimeDuration * 1000);
            cal.setTime(date);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            StringOut.println("Start Time: " + cal.getTime().toString());
            RsiDate begin = new RsiDate(cal.getTime());
            NHistoryRequest.Builder builder = new NHistoryRequest.Builder(1000);
            NHistoryRequest historyRequest = builder.startTime(begin).stopTime(end).clipBars(false).numOfBars(0).barSize(0).numOfDays(0)
                .tradeBidAskTickType(viewTradeBidAskFlag).build();
            HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
            historyCollection.requestHistory(symbolData.getSymbologyInfo(), historyRequest, new TickDataReceivedListener());
        }
    }

    /**
     * Requests every tick between the given bounds with clipping off. When the symbol data reports
     * the alternate subscription route, the request goes through the user's current connection
     * instead of the history collection, with the same listener type either way.
     */
    protected void requestTickData(RsiDate begin, RsiDate end) {
        NHistoryRequest.Builder builder = new NHistoryRequest.Builder(1000);
        NHistoryRequest historyRequest = builder.startTime(begin).stopTime(end).clipBars(false)
                .numOfBars(0).barSize(0).numOfDays(0).tradeBidAskTickType(viewTradeBidAskFlag).build();
        HistoryCollection historyCollection = (HistoryCollection)UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
        if(symbolData.isSubscribedThroughBloomberg())
            ((UserData)UserData.getMasterUser()).getCurrentBloombergConnection().sendIntradayTickRequest(symbolData.getSymbologyInfo(),
                historyRequest, new TickDataReceivedListener());
        else
            historyCollection.requestHistory(symbolData.getSymbologyInfo(), historyRequest, new TickDataReceivedListener());
    }

    public Dimension getPreferredSize() {
        return new Dimension(150, 100);
    }

    /**
     * Empties both the rows and the parent's period data so the two stay in step.
     */
    public void clear() {
        model.removeAll();
        tspView.clearPeriodData();
    }

    public void cleanup() {
        cleanup(true);
    }

    /**
     * Removes both listeners from the portfolio and forgets the symbol. With false the model stays
     * in place for a reload; with true, as the no-argument form passes, the model's own cleanup is
     * also called.
     */
    public void cleanup(boolean cleanUpModel) {
        if (symbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, newSymListener);
            // The trade listener is removed only while a symbol is still recorded.
            if (symbol != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, tradeBidAskListener);
            }
            symbolData = null;
        }
        symbol = null;
        clear();
        if (cleanUpModel) {
            model.cleanup();
        }
    }

    public int getTradeBidAskFlag() {
        return viewTradeBidAskFlag;
    }

    /**
     * A new tick type needs a fresh history load. cleanup clears symbol, so setSymbol with the
     * saved name passes its equality check and resubscribes; with no symbol set, only the flag
     * changes.
     */
    public void setTradeBidAskFlag(int tradeBidAskFlag) {
        viewTradeBidAskFlag = tradeBidAskFlag;
        tradeBidAskListener.setTradeBidAskFlag(viewTradeBidAskFlag);
        String oldSymbol = symbol;
        cleanup(false);
        setSymbol(oldSymbol);
    }

    /**
     * Acts only on a real change of mode. Switching to LIVE reloads the current symbol with
     * rolling data; switching to BOUNDED only updates the pause button and parent, leaving the
     * reload to setBeginEndTime.
     */
    public void setMode(TimeMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            switch (mode) {
                case LIVE:
                    {
                        enablePauseButton(true);
                        getParentView().setMode(mode);
                        // cleanup clears symbol, so it is saved here and restored before
                        // resubscribing.
                        String saveSymbol = symbol;
                        TSViewTableModel tableModel = (TSViewTableModel)table.getModel();
                        tableModel.removeAllRows();
                        resetPause();
                        cleanup(false);
                        symbol = saveSymbol;

                        Collection<FieldID> additionalFields = new Vector<FieldID>();
                        additionalFields.add(bsasFID);
                        setStatus("Loading...");
                        symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
                              new SymbologyInfo(symbol), additionalFields, newSymListener);
                    }
                    break;
                case BOUNDED:
                    enablePauseButton(isPauseValid());
                    getParentView().setMode(mode);
                    break;
            }
        }
    }

	public SymbolData getSymbolData() {
		return symbolData;
	}

	public TimeMode getMode() {
        return mode;
    }

    /**
     * Existing rows are not trimmed at once; the next posted tick or history request applies the
     * new limit.
     */
    public void setMaxNumTicks(int maxNumTicks) {
        this.maxNumTicks = maxNumTicks;
    }

    public int getMaxNumTicks() {
        return maxNumTicks;
    }

    public void setUseTickCount(boolean useTickCount) {
        this.useTickCount = useTickCount;
    }

    public boolean getUseTickCount() {
        return useTickCount;
    }

    /**
     * Clamps to 60 through 3600 seconds, so 30 becomes 60 and 7200 becomes 3600.
     */
    public void setMaxTimeDuration(int maxTimeDuration) {
        this.maxTimeDuration = Math.max(MIN_TIME_DURATION, Math.min(maxTimeDuration, MAX_TIME_DURATION));
    }

    public int getMaxTimeDuration() {
        return maxTimeDuration;
    }

    /**
     * True in LIVE mode, since determineBoundsOfTime then always answers DURING; in BOUNDED mode
     * true only when both bounds are set and now is at or before endTime.
     */
    private boolean shouldTrackChanges() {
        Bounds bounds = determineBoundsOfTime(new RsiDate().getTimeInMillis());
        return bounds == Bounds.BEFORE || bounds == Bounds.DURING;
    }

    /**
     * Stores the font and, once the table exists, applies it to the table and header and sizes
     * rows to the font height. It then revalidates the header and the parent so the layout follows
     * the new font.
     */
    public void setTableFont(Font newFont) {
        tableFont = newFont;
        if (table != null) {
            table.setFont(tableFont);
            FontMetrics fontMetrics = getFontMetrics(tableFont);
            int fontHeight = fontMetrics.getHeight();
            table.setRowHeight(fontHeight);

            table.getTableHeader().setFont(tableFont);
            table.getTableHeader().invalidate();
            table.validate();
            table.getTableHeader().validate();
            table.getTableHeader().resizeAndRepaint();
            table.getTableHeader().revalidate();

        }
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    public Font getTableFont() {
        return tableFont;
    }

    /**
     * Restores settings written by saveLayout, falling back to current values for missing keys.
     * setTradeBidAskFlag reloads the current symbol, and the columns are rebuilt from scratch
     * before widths are applied.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        Font newFont = layout.getFont(name, getTableFont());
        setTableFont(newFont);

        int numTicksInt = layout.getInt(name + NUM_OF_TICKS_LID, getMaxNumTicks());
        setMaxNumTicks(numTicksInt);

        boolean useNumTicks = layout.getBoolean(name + USE_NUM_OF_TICKS_LID, getUseTickCount());
        setUseTickCount(useNumTicks);

        int timePeriodInt = layout.getInt(name + TRAILING_TIME_PERIOD_LID, getMaxTimeDuration());
        setMaxTimeDuration(timePeriodInt);

        // The fallback is the fixed 25, not the current flag, and this call reloads data for the
        // current symbol.
        int tbaInt = layout.getInt(name + TRADE_BID_ASK_FLAG_LID, 25);
        setTradeBidAskFlag(tbaInt);

        boolean divideBy100 = layout.getBoolean(name + DIVIDE_BY_100_LID, isSizeDivideBy100());
        setSizeDivideBy100(divideBy100);

        double blockPercent = layout.getDouble(name + BLOCK_PERCENT_LID, getBlockPercent());
        setBlockPercent(blockPercent);

        // Defaults to the current column count when the layout has no count.
        int numColumns = layout.getInt(name + NUM_COLUMNS_LID, model.getColumnCount());
        deleteAllColumns();
        for (int i = 0; i < numColumns; i++) {
            // Column IDs come back in saved view order, so the rebuilt model order matches the
            // arrangement the user had; entries missing from the layout (-1) are skipped.
            int columnID = layout.getInt(name + COLUMNS_NUM_LID + i, -1);
            if (columnID != -1) {
                model.addColumn(columnID);
            }
        }
        //now adjust column widths
        for (int i = 0; i < numColumns; i++) {
            // Widths are matched by position to the column now at that position. Only columns with
            // a stored width and a known menu item get their item re-checked, since
            // deleteAllColumns unchecked every item.
            int columnWidth = layout.getInt(name + COLUMN_WIDTH_LID + i, -1);
            if (columnWidth != -1) {
                String cName = table.getColumnName(i);
                JCheckBoxMenuItem menuItem = menuItems.get(cName);
                if (menuItem != null) {
                    menuItem.setState(true);
                    TableColumn tc = table.getColumn(cName);
                    tc.setPreferredWidth(columnWidth);
                }
            }
        }
    }

    /**
     * Also unchecks every column menu item, so callers must re-check the items for columns they
     * add back.
     */
    public void deleteAllColumns() {
        model.deleteAllColumns();
        for (JCheckBoxMenuItem menuItem : menuItems.values()) {
            menuItem.setState(false);
        }
    }

    /**
     * Writes settings under keys prefixed by name. Columns are written in view order, each with
     * its model field ID and current width, so loadLayout can rebuild the arrangement.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        layout.putFont(name, tableFont);
        layout.put(name + NUM_OF_TICKS_LID, Integer.toString(maxNumTicks));
        layout.putBoolean(name + USE_NUM_OF_TICKS_LID, getUseTickCount());
        layout.put(name + TRAILING_TIME_PERIOD_LID, Integer.toString(getMaxTimeDuration()));
        layout.put(name + TRADE_BID_ASK_FLAG_LID, Integer.toString(viewTradeBidAskFlag));
        layout.putBoolean(name + DIVIDE_BY_100_LID, isSizeDivideBy100());
        layout.putDouble(name + BLOCK_PERCENT_LID, getBlockPercent());

        int numberOfColumns = model.getColumnCount();
        layout.put(name + NUM_COLUMNS_LID, Integer.toString(numberOfColumns));

        TableColumnModel columnModel = table.getColumnModel();
        Vector<Integer> columnIDs = model.getColumnIDs();
        for (int viewColumn = 0; viewColumn < table.getColumnCount(); viewColumn++) {
            // Converting to the model index gives the right field ID after the user has dragged
            // columns into a new order.
            int modelColumn = table.convertColumnIndexToModel(viewColumn);
            if (modelColumn >= 0 && modelColumn < columnIDs.size()) {
                Integer field = columnIDs.get(modelColumn);
                layout.put(name + COLUMNS_NUM_LID + viewColumn, field.toString());
            }
            TableColumn tc = columnModel.getColumn(viewColumn);
            int columnWidth = tc.getWidth();
            layout.put(name + COLUMN_WIDTH_LID + viewColumn, Integer.toString(columnWidth));
        }
    }

    public void setStatus(String status) {
        scrollpane.setStatus(status);
    }

    /**
     * Defers the status change to the Swing event thread, for callers such as the history
     * callback.
     */
    public void setStatusLater(final String status) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollpane.setStatus(status);
            }
        });
    }


    /**
     * Prints the table in landscape, titled "Time & Quotes" plus " for " and the symbol when one
     * is set.
     */
    public void print(boolean showPreview) {
        StringBuilder titleBuilder = new StringBuilder("Time & Quotes");
        if (symbol != null && symbol.length() > 0) {
            titleBuilder.append(" for " + symbol);
        }
        PDFPrint.instance().printTable(table, titleBuilder.toString(),
                                       PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }

    /**
     * Builds the body popup: options, the view menu, print and, when feature 58 is enabled for the
     * user, a separator and help. The listener goes on both the view and the table, so a popup
     * trigger on either shows it.
     */
    protected void setupPopupMenu() {
        popupMenu = new NPopupMenu();
	    popupMenu.setFont(menuFont);
        JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
        popupMenu.add(optionsMI);
        optionsMI.setFont(menuFont);
        TSOptionAction optionAction = new TSOptionAction();
        optionAction.setTSView(this);
        optionsMI.addActionListener(optionAction);

        // view menu
        viewMenu = new ViewMenu(tspView);
        popupMenu.add(viewMenu);
        JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        printMI.setFont(menuFont);
        PrintAction printAction = new PrintAction();
        printAction.setPrintable(this);
        printMI.addActionListener(printAction);
        popupMenu.add(printMI);

        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            popupMenu.add(new JSeparator());
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(this);
            helpMI.addActionListener(helpAction);
            popupMenu.add(helpMI);

        }

        menuListener = new PopupMenuListener();
        addMouseListener(menuListener);
        table.addMouseListener(menuListener);
    }

    /**
     * UNKNOWN arises only in BOUNDED mode with a missing bound; postTradeInfo then adds nothing
     * and shouldTrackChanges answers false.
     */
    private enum Bounds { BEFORE, DURING, AFTER, UNKNOWN }

    /**
     * Classifies a time in milliseconds against the bounds; in LIVE mode the answer is always
     * DURING.
     */
    private Bounds determineBoundsOfTime(long timeInMillis) {
        Bounds bounds = Bounds.DURING;
        if (mode == TimeMode.BOUNDED) {
            if (beginTime != null && endTime != null) {
                // A time equal to beginTime counts as DURING. A time equal to endTime counts as
                // DURING.
                if (timeInMillis < beginTime.getTimeInMillis()) {
                    bounds = Bounds.BEFORE;
                } else if (timeInMillis > endTime.getTimeInMillis()) {
                    bounds = Bounds.AFTER;
                } else {
                    bounds = Bounds.DURING;
                }
            } else {
                bounds = Bounds.UNKNOWN;
            }
        }
        return bounds;
    }

    /**
     * True only in BOUNDED mode with both bounds set and now within them, both ends inclusive.
     */
    public boolean inTimeBounds() {
        boolean inBounds = false;
        long now = new RsiDate().getTimeInMillis();
        if (mode == TimeMode.BOUNDED && beginTime != null && endTime != null) {
            if (beginTime.getTimeInMillis() <= now && now <= endTime.getTimeInMillis()) {
                inBounds = true;
            }
        }
        return inBounds;
    }

    /**
     * Also true when the window starts at or after now and has positive length. Example: bounds
     * 14:00 to 15:00 give true at 13:30 and false at 15:30.
     */
    public boolean inTimeBoundsOrInFuture() {
        boolean inBounds = false;
        long now = new RsiDate().getTimeInMillis();
        if (mode == TimeMode.BOUNDED && beginTime != null && endTime != null) {
            if ( (beginTime.getTimeInMillis() <= now && now <= endTime.getTimeInMillis()) ||
                  (beginTime.getTimeInMillis() >= now && endTime.getTimeInMillis() > beginTime.getTimeInMillis()) ) {
                inBounds = true;
            }
        }
        return inBounds;
    }

    /**
     * Pause is allowed in LIVE mode, and in BOUNDED mode only while live ticks may still arrive
     * within the bounds.
     */
    private boolean isPauseValid() {
        boolean pauseValid = false;
        if (mode == TimeMode.LIVE || (mode == TimeMode.BOUNDED && inTimeBoundsOrInFuture())) {
            pauseValid = true;
        }
        return pauseValid;
    }

    /**
     * Looks up the parent toolbar's "Pause" component; returns null if it is absent or not a
     * toggle button, and callers then skip the button.
     */
    private JToggleButton getPauseButton() {
        JToggleButton pauseBtn = null;
        Component comp = tspView.getToolBar().getToolBarComponent("Pause");
        if (comp instanceof JToggleButton) {
            pauseBtn = (JToggleButton)comp;
        }
        return pauseBtn;
    }

    private void enablePauseButton(boolean enable) {
        JToggleButton pauseButton = getPauseButton();
        if (pauseButton != null) {
            pauseButton.setEnabled(enable);
        }
    }

    /**
     * Drops buffered ticks without posting them and, if the button is pressed, clicks it so the
     * button's own action releases the pause.
     */
    public void resetPause() {
        if (pausedList != null) {
            pausedList.clear();
        }
        JToggleButton pauseButton = getPauseButton();
        if (pauseButton != null && pauseButton.isSelected()) {
            pauseButton.doClick(); // unpause
        }
    }

    /**
     * On resume with doFlush, buffered ticks are posted in arrival order and the buffer is
     * emptied; resuming without flush keeps the buffer. The button state and the parent's title
     * are then brought in line.
     */
    public void setPaused(boolean doPause, boolean doFlush) {
        isPaused = doPause;
        if (!isPaused && (pausedList != null) && doFlush) {
            // flush the paused info to the screen
            synchronized(flushDummy) {
                // Locking the list blocks the listener's adds while iterating, and flushDummy
                // keeps live posts from running between flushed ticks.
                synchronized(pausedList) {
                    for (TradeBidAskInfo tradeInfo : pausedList) {
                        postTradeInfo(tradeInfo);
                    }
                    pausedList.clear();
                }
            }
        }
        JToggleButton pauseButton = getPauseButton();
        if (pauseButton != null) {
            pauseButton.setSelected(isPaused);
        }
        tspView.updateTitle();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Adds one valid tick that lies in the time bounds as a row and passes a period record to the
     * parent. It then trims rows in LIVE mode, or in BOUNDED mode stops live updates once a tick
     * past endTime arrives.
     */
    protected void postTradeInfo(TradeBidAskInfo tradeInfo) {
        boolean bIsValid = tradeInfo.isValidData();
        // Tick timestamps are in seconds, so they are scaled to milliseconds for the bounds check.
        Bounds tradeBounds = determineBoundsOfTime(tradeInfo.getTimeStamp() * 1000L);

        if (bIsValid && tradeBounds == Bounds.DURING) {
            // Double.MAX_VALUE marks rows without a trade price: ticks that are not trades, form T
            // or volume-only, or that carry no price.
            double tradePrice = Double.MAX_VALUE;
            if ((tradeInfo.isTrade() || tradeInfo.isFormT() || tradeInfo.isForVolumeOnly()) && tradeInfo.getPrice() != null) {
                tradePrice = tradeInfo.getPrice().getDoubleValue();
            }
            TSViewTableModel.TSModelData data = model.addRow(tradeInfo, tradePrice);
            double bidPrice = data.bidPriceDouble;
            double askPrice = data.askPriceDouble;
            // The bid and ask the model recorded for the row feed the period record, which the
            // parent gets only when create returns non-null.
            TSPeriodCalcData periodData = TSPeriodCalcData.create(tradeInfo, bidPrice, askPrice);
            if(periodData != null)
                tspView.addPeriodTick(periodData, tradeInfo);
        }

        // Each row removed is matched by removePeriodTick, so the parent's period data keeps pace
        // with the table.
        if (mode == TimeMode.LIVE) {
            if (useTickCount) {
                int numRows = model.getRowCount();
                // Example: with maxNumTicks 100 and 101 rows after the add, one row is removed.
                while (numRows > maxNumTicks) {
                    model.removeLastRow();
                    tspView.removePeriodTick();
                    numRows = model.getRowCount();
                }
            } else {
                // Removes rows from the end while the last row's time is more than maxTimeDuration
                // before the first row's. Example: a first row time of 36000 with duration 60
                // removes end rows timed below 35940.
                int maxEndTime = model.getFirstRowTime() - maxTimeDuration;
                int endTime = model.getLastRowTime();
                while (endTime < maxEndTime) {
                    model.removeLastRow();
                    tspView.removePeriodTick();
                    endTime = model.getLastRowTime();
                }
            }
        } else if (mode == TimeMode.BOUNDED) {
            // Once a valid tick past endTime arrives, no later tick can be shown, so the pause
            // button is disabled and the trade listener removed.
            if (bIsValid && tradeBounds == Bounds.AFTER) {
                // unsubscribe
                enablePauseButton(false);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, tradeBidAskListener);
            }
        }
    }

    /**
     * Receives the subscription result started by setSymbol, setMode or setBeginEndTime; the mask
     * of -1 has every bit set.
     */
    class NewSymInfoListener implements NSymbolChangedListener {
        public int getChangeTypeMask() {
            return -1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // On a type 1 event it adopts the event's symbol data, then requests history for the
            // stored bounds in BOUNDED mode and otherwise the LIVE request.
            if (event.getType() == 1) {
                symbolData = event.getSymbolData();
                if (getMode() == TimeMode.BOUNDED && (beginTime != null && endTime != null)) {
                    requestTickData(beginTime, endTime);
                } else {
                    requestTickData();
                }
            }
        }
    }

    /**
     * Live tick listener registered after history has loaded; setTradeBidAskFlag keeps its tick
     * type flag in step with the view.
     */
    class NewTradeBidAskListener extends SymbolListener {
        public NewTradeBidAskListener() {
            super.setTradeBidAskFlag(TSView.this.viewTradeBidAskFlag);
        }

        public void doSymbolTradeBidAsk(TradeBidAskInfo tradeInfo) {
            // Ticks for any other symbol data, including after cleanup set symbolData to null, are
            // ignored.
            if (tradeInfo.getSymbolData().equals(TSView.this.symbolData)) {
                // don't repeat old data
                if (tradeInfo.getIsNewInfo()) {
                    // A clone is buffered so the stored tick is separate from the object passed
                    // in.
                    if (TSView.this.isPaused && TSView.this.pausedList != null) {
                        TSView.this.pausedList.add(tradeInfo.clone());
                    } else {
                        synchronized(TSView.this.flushDummy) {
                            TSView.this.postTradeInfo(tradeInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the table from a history response in one pass with change events suppressed, hands the
     * period records to the parent, releases the bar collection and then subscribes for live
     * ticks.
     */
    class TickDataReceivedListener implements NHistoryListener {
        public void historyReturned(SymbologyInfo symbologyInfo, NHistoryRequest historyRequest, NHistoryReturnedEvent event) {
            setStatusLater("Loading... 0%");
            BarCollection barList = event.getBarCollection();
            if (barList != null) {
                String barSymbol = barList.getSymbol();
                // A response is used only if it matches the currently subscribed symbol string
                // ignoring case; otherwise, for instance after the symbol changed or cleanup ran,
                // the collection is only released.
                if (symbolData != null && symbolData.getSubscribedSymbolString().equalsIgnoreCase(barSymbol)) {
                    List<TSPeriodCalcData> trades = null;
                    // post history ticks
                    int calcAt = 0;
                    int counter = 0;
                    int barSize = barList.size();
                    // Change events are off during the bulk fill, and a single
                    // fireTableDataChanged is posted to the event thread afterwards.
                    model.setIgnoreChange(true);
                    // Rows are written while holding the model's stringArray lock.
                    synchronized(model.stringArray) {
                        int foundCount = barList.size();
                        model.setRowCapacity(foundCount);
                        trades = new ArrayList<TSPeriodCalcData>(foundCount);
                        // Pre-filled with nulls so entries can be set by row index; rows that
                        // yield no period record keep a null entry.
                        for (int i = 0; i < foundCount; i++) trades.add(i, null);

                        // Rows are filled from the bottom: the first bar goes to the last row and
                        // each later valid bar one row up.
                        int row = foundCount - 1;
                        for (BarData barData : barList) {
                            TradeBidAskInfo tradeInfo = new TradeBidAskInfo(barData);
                            // Progress moves in tenths: the comparison uses the count before
                            // incrementing, the new value the count after. Example with 50 bars:
                            // at the sixth bar calcAt becomes 1 and "Loading... 10%" is shown.
                            if (calcAt != ((counter++ * 10) / barSize)) {
                                calcAt = (counter * 10) / barSize;
                                setStatusLater("Loading... " + calcAt + "0%");
                            }
                            boolean bIsValid = tradeInfo.isValidData();
                            if (bIsValid) {
                                double tradePrice = Double.MAX_VALUE;
                                if(tradeInfo.isTrade() || tradeInfo.isFormT() || tradeInfo.isForVolumeOnly())
                                    tradePrice = barData.getCloseDouble();
                                // Called inside the stringArray lock; trade ticks take the bar's
                                // close as their price.
                                TSViewTableModel.TSModelData data = model.setRowUnsafe(tradeInfo, tradePrice, row);
                                double bidPrice = data.bidPriceDouble;
                                double askPrice = data.askPriceDouble;

                                TSPeriodCalcData periodData = TSPeriodCalcData.create(tradeInfo, bidPrice, askPrice);
                                if(periodData != null) {
                                    trades.set(row, periodData);
                                }
                                // Only valid bars consume a row, so invalid ones leave spare rows
                                // at the top.
                                row--;
                            }
                        }

                        // Removes the unused top rows. Example: 5 bars with 2 invalid fill rows 4,
                        // 3 and 2 and leave row at 1, so this loop removes index 0 twice from both
                        // the model and trades.
                        while(row >= 0) {
                            model.removeRow(0);
                            trades.remove(0);
                            row--;
                        }
                    }
                    model.setIgnoreChange(false);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.fireTableDataChanged();
                        }
                    });
                    // The parent receives the period records in row order, possibly with null
                    // entries.
                    tspView.setNewPeriodData(trades, symbologyInfo);
                    HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
                    // History is loaded once, so the bar collection is released after its bars are
                    // copied.
                    historyCollection.unsubscribeBarCollection(barList);

                    // subscribe for new data
                    if (shouldTrackChanges()) {
                        int currentMask = tradeBidAskListener.getChangeTypeMask();
                        int newMask = (currentMask | 4 | 8 | 0x10);
                        tradeBidAskListener.setChangeTypeMask(newMask);
                        // The listener is removed before being added, so it is not registered
                        // twice for the same symbol data.
                        if (symbolData != null) {
                            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, tradeBidAskListener);
                        }
                        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), tradeBidAskListener);
                    }
                } else {
                    // didn't make it in time;
                    StringOut.println("Time&Quote received history too late; unsubscribing:" + barSymbol);
                    HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
                    historyCollection.unsubscribeBarCollection(barList);
                }
            }
            // Clears the status after every response, used or not.
            setStatusLater(null);
        }
    }

	/**
	 * Column model that subscribes the table model to column events and gives each added column a
	 * new TSCellRenderer, which setSizeWidth and setRenderersColorScheme expect.
	 */
	private static class TSViewColumnModel extends NTableColumnModel {
		public TSViewColumnModel(JTable table, TSViewTableModel model) {
			super(table);
			addColumnModelListener(model);
		}

		public void removeColumn(TableColumn aColumn) {
			super.removeColumn(aColumn);
		}

		public void addColumn(TableColumn aColumn) {
			super.addColumn(aColumn);
			// add column setting renderer needed by view
			aColumn.setCellRenderer(new TSCellRenderer());
		}

		public TableColumn getColumn(int columnIndex) {
			return super.getColumn(columnIndex);
		}
	}

	/**
	 * Maps each menu item's text to a column ID and a default insertion index; items with any
	 * other text do nothing.
	 */
	class TSFieldMenuItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
            if (cmd.equals(TSViewTableModel.TIME_COLUMN)) {
                handleSelection(menuItem, 1, DEFAULT_TIME_INDEX);
            } else if (cmd.equals(TSViewTableModel.TRADE_PRICE_COLUMN)) {
                handleSelection(menuItem, 2, DEFAULT_TRADE_PRICE_INDEX);
            } else if (cmd.equals(TSViewTableModel.TRADE_SIZE_COLUMN)) {
                handleSelection(menuItem, 3, DEFAULT_TRADE_SIZE_INDEX);
            } else if (cmd.equals(TSViewTableModel.TRADE_SIZE_F_COLUMN)) {
                handleSelection(menuItem, 14, DEFAULT_TRADE_SIZE_F_INDEX);
            } else if (cmd.equals(TSViewTableModel.BID_PRICE_COLUMN)) {
                handleSelection(menuItem, 5, DEFAULT_BID_PRICE_INDEX);
            } else if (cmd.equals(TSViewTableModel.ASK_PRICE_COLUMN)) {
                handleSelection(menuItem, 7, DEFAULT_ASK_PRICE_INDEX);
            } else if (cmd.equals(TSViewTableModel.BSAS_COLUMN)) {
                handleSelection(menuItem, 9, DEFAULT_BSAS_INDEX);
            } else if (cmd.equals(TSViewTableModel.TYPE_COLUMN)) {
                handleSelection(menuItem, 10, DEFAULT_TYPE_INDEX);
            } else if (cmd.equals(TSViewTableModel.CENTER_COLUMN)) {
                handleSelection(menuItem, 11, DEFAULT_CENTER_INDEX);
            } else if (cmd.equals(TSViewTableModel.ASK_BROKER_COLUMN)) {
                handleSelection(menuItem, 13, DEFAULT_ASK_BROKER_INDEX);
            } else if (cmd.equals(TSViewTableModel.BID_BROKER_COLUMN)) {
                handleSelection(menuItem, 12, DEFAULT_BID_BROKER_INDEX);
            }
        }

        /**
         * Checking adds the column at its default index. Unchecking removes it unless it is the
         * only column, in which case the check is restored, so this menu cannot remove the last
         * column.
         */
        public void handleSelection(JCheckBoxMenuItem menuItem, int columnID, int inIndex) {
            boolean bSelected = menuItem.getState();
            if (bSelected) {
                // add a new column
                model.addColumnAt(columnID, inIndex);
            } else {
                if(model.getColumnCount() > 1) {
                    model.removeColumn(columnID);
                } else {
                    menuItem.setState(true);
                }
            }
        }
    }

    /**
     * Checks both press and release because platforms differ in which of the two is the popup
     * trigger.
     */
    class PopupMenuListener extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                if (popupMenu != null) {
                    popupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }
    }


    /**
     * Header listener that shows the column chooser on the popup trigger.
     */
    class TSViewMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    /**
     * Size division and block percent are held by the model; these methods only delegate to it.
     */
    public boolean isSizeDivideBy100() {
        return model.isSizeDivideBy100();
    }

    public void setSizeDivideBy100(boolean sizeDivideBy100) {
        model.setSizeDivideBy100(sizeDivideBy100);
    }

    public double getBlockPercent() {
        return model.getBlockPercent();
    }

    public void setBlockPercent(double blockPercent) {
        model.setBlockPercent(blockPercent);
    }

    /**
     * Resolves the TSView behind a toolbar button or toolbar menu item through its parent
     * TSParentView; returns null for any other source or parent.
     */
    static TSView findTSView(ActionEvent e) {
        TSView foundTSView = null;
        Object source = e.getSource();
        if (source instanceof NeboToolBarButton) {
            ToolBar toolBar = ((NeboToolBarButton)source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof TSParentView) {
                    foundTSView = ((TSParentView)parentView).getTSView();
                }
            }
        }
        if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem)source;
            View menuParentView = menuItem.getParentView();
            if (menuParentView instanceof TSParentView) {
                foundTSView = ((TSParentView)menuParentView).getTSView();
            }
        }
        return foundTSView;
    }

    private File exportFile;
    private CustomDelimiterFilter filter;

    /**
     * Shows the export dialog; only when a file is chosen are the file and the dialog's filter
     * stored, otherwise both keep their previous values.
     */
    public void doFileDialog() {

        CustomDelimiterFilter filter = null;
        ExportDialog ed = new ExportDialog(this, model);
        File file = ed.doFileDialog();

        if (file != null) {
            filter = ed.getFilter();
            setExportFile(file);
            setFilter(filter);
        }

    }

    public void setExportFile(File file) {
        exportFile = file;
    }

    public void setFilter(CustomDelimiterFilter filter) {
        this.filter = filter;
    }

    public CustomDelimiterFilter getFilter() {
        return filter;
    }

    public void exportData() {

        // If the dialog is cancelled, nothing is exported.
        exportFile = null;
        doFileDialog();
        if (exportFile != null) {
            // Export runs only when the dialog stored a file, using the model, the table and the
            // last stored filter.
            new TableExport(model, table, exportFile, filter);
        }

    }

}
