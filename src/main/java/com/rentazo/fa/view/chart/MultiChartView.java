/*
 * Hosts up to four stacked chart panes that share a main symbol and an optional overlay symbol,
 * and ties together their history data, studies, menus, saved layouts and an order-analysis mode.
 * A symbol change goes from setSymbolString to subscribeHistorySymbol. The
 * HistorySymbolChangedListener it creates stores the symbol in barSymbolData and calls loadData,
 * which puts the returned BarCollection in barListArray before the data arrives.
 * ReloadDataListener later passes the reply to doDataReceived, which equalizes the series and
 * recalculates and redraws every ChartView. Two Swing timers poll flags set by lastBarChanged, so
 * live updates repaint in batches. Order analysis starts from a drop or addOrder, waits for
 * analytics start and stop times, then narrows the request options, reloads the data and shows an
 * order table under the charts.
 */
package com.rentazo.fa.view.chart;

import com.itextpdf.text.PageSize;
import com.rentazo.event.ConnectionEvent;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.LastBarChangeListener;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarCollectionUtil;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.OrderCompleteListener;
import com.rentazo.fa.data.chart.StudiesUpdatedTrigger;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.TrendLineCollection;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.chart.barcollection.BarCollectionFactory;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.chart.studies.StudyResultMetaData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.ChartLoadedEvent;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.StudyBundle;
import com.rentazo.fa.resources.lang.MultiChartViewBundle;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.NMenuBar;
import com.rentazo.fa.view.NSplitPane;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.WindowMenu;
import com.rentazo.fa.view.alert.AlertParentFrame;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NSplitPane2;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.TransferableOrder;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Implements the chart callback interfaces itself, so bar collections, the quick quote view, order
 * tracking and the color scheme preview can call straight back into lastBarChanged,
 * fireStudiesUpdated, orderComplete and colorSchemeChanged.
 */
public class MultiChartView extends View implements ActionListener,
		ComponentListener, NPrintable, StudiesUpdatedTrigger,
		OrderCompleteListener, ColorSchemePreviewListener,
		LastBarChangeListener, QQContainer {
	/**
	 * Period of redrawLastBarTimer. Last-bar updates only set a flag, so the last bar is repainted
	 * at most once per this many milliseconds.
	 */
	protected static final int LAST_BAR_REDRAW_SLEEP_TIME = 500; // in milliseconds
	/**
	 * Upper limit on stacked panes. addNewStudy adds nothing once chartViewList reaches it, and
	 * the constructor lays out the master panel with this many rows.
	 */
	protected static final int MAX_NUM_CHARTS = 4;
	protected static final int INSET_SIZE = 3;
	/**
	 * Subtracted from the view height to place the order-table divider the first time
	 * addOrderViews builds that split, which leaves the table roughly this many pixels tall.
	 */
	private static final int DEFAULT_QQUOTE_HEIGHT = 50;

	protected static final ResourceBundle theStringBundle = ResourceBundle
			.getBundle(MultiChartViewBundle.class.getName());

	/**
	 * Swapped by addSymbolOverlay: SYMBOL_TOOLTIP_2 is set when the overlay is being turned on,
	 * SYMBOL_TOOLTIP when it is being turned off.
	 */
	private static final String SYMBOL_TOOLTIP_2 = theStringBundle
			.getString("addSymbolTooltip2");
	private static final String SYMBOL_TOOLTIP = theStringBundle
			.getString("addSymbolTooltip");

	// user layout ids
	protected static final String NUM_OF_CHARTS_LID = "NumCharts";
	/**
	 * Layout keys are appended to the name given to loadLayout and saveLayout. Per-symbol and
	 * per-pane keys also get a slot or pane index, for example name plus Symbol plus 1 for the
	 * overlay symbol.
	 */
	protected static final String SYMBOL_STRING_LID = "Symbol";

	protected static final String DIVIDERLOCATION_LID = "Divider";

	protected static final String TOOL_BAR_VISIBLE = "TBShow";

	protected static final String MINORGRIDS_STRING_LID = "CVMinorG";

	protected static final String MAJORGRIDS_STRING_LID = "CVMajorG";
	protected static final String MAJORTIMEGRIDS_STRING_LID = "CVMajorTG";
	protected static final String HORIZONTALGRIDS_STRING_LID = "CVHorizontalG";
	protected static final String INTRADAY_TIME_STRING_LID = "CVIntradayTimeLabels";
	/**
	 * Info-layer settings are saved as an RGB int, an alpha percent and a font. loadLayout falls
	 * back to dark gray, white, 75 and DEFAULT_INFO_LAYER_FONT.
	 */
	private static final String LAST_LINE_COLOR = "CVLastLineColor";
	private static final String INFO_LAYER_COLOR = "InfoLayerColor";
	private static final String INFO_LAYER_FONT_COLOR = "InfoLayerFontColor";
	private static final String INFO_LAYER_ALPHA = "InfoLayerAlpha";
	private static final String INFO_LAYER_FONT = "InfoLayerFont";

	protected static final String XEXTRA_UNITS_LID = "XExtraUnits";

	private static final String XPERCENT_BUFFER_LID = "XPercentBuffer";

	private static final String XAXIS_PADDING_SELECTION = "XAxisPaddingSel";

	protected static final String YTOP_SPACE_LID = "YTopSpace";
	protected static final String YBOTTOM_SPACE_LID = "YBottomSpace";
	protected static final String LAST_SPLIT_LOCATION_LID = "SplitLocation";
	/**
	 * Read only by loadLayout, and only to derive a default padding selection of 3 for non-tick
	 * charts. saveLayout writes XAXIS_PADDING_SELECTION instead.
	 */
	private static final String DAY_BUFFER = "DayBuffer";
	/**
	 * Saved flag that makes subscribeHistorySymbol chart an option's underlier instead of the
	 * option itself.
	 */
	private static final String CYCLE_OPTIONS_UNDERLIER = "CycleOptionsUnderlier";

	private static final String HIDE_TOOLS_LID = "HideTools";

	protected static final String FILE_MENU = theStringBundle
			.getString("MC_File_menu");

	protected static final String STUDIES_MENU = theStringBundle
			.getString("MC_Studies_menu");

	protected static final String DISPLAY_MENU = theStringBundle
			.getString("MC_Display_menu");

	protected static final String GRIDS_MI = theStringBundle
			.getString("MC_Grids_menuItem");

	/**
	 * ToolbarListener compares the action command with these two labels, and the one menu item
	 * swaps between them, so they must differ.
	 */
	protected static final String HIDETOOLBAR_MI = theStringBundle
			.getString("MC_Hide_Toobar_menuItem");

	protected static final String SHOWTOOLBAR_MI = theStringBundle
			.getString("MC_Show_Toobar_menuItem");

	protected static final String CHART_MENU = theStringBundle
			.getString("MC_Chart_menu");

	protected static final String COLOR_OPTIONS_MENU = theStringBundle
			.getString("MC_ColorOptions_menu");

	protected static final String TIMEFRAME_MENU = theStringBundle
			.getString("MC_TimeFrame_menu");

	protected static final String TI_TICK_STRING = theStringBundle
			.getString("MC_TickString");

	protected static final String TI_DAILY_STRING = theStringBundle
			.getString("MC_DailyString");

	protected static final String TI_WEEKLY_STRING = theStringBundle
			.getString("MC_WeeklyString");

	protected static final String TI_MONTHLY_STRING = theStringBundle
			.getString("MC_MonthlyString");

	protected static final String TI_TICKBARS_STRING = theStringBundle
			.getString("MC_TickBarsString");

	protected static final String TI_LEFTPAREN_STRING = theStringBundle
			.getString("MC_LeftParenString");

	protected static final String TI_MIN_RIGHTPAREN_STRING = theStringBundle
			.getString("MC_MinRightParenString");

	/**
	 * ChartTrendlineAction dispatches on the menu text, so each trend-line label below must be
	 * distinct.
	 */
	private static final String TRENDLINE_MENU = theStringBundle
			.getString("MC_TrendLine_menu");

	private static final String LIST_TRENDLINES_MI = theStringBundle
			.getString("MC_List_menuItem");

	private static final String REMOVE_ALL_TRENDLINES_MI = theStringBundle
			.getString("MC_RemoveAll_menuItem");

	private static final String REMOVE_TRENDLINE_MI = theStringBundle
			.getString("MC_Remove_menuItem");

	private static final String ADJUST_HIGH_MI = theStringBundle
			.getString("MC_AdjustHigh_menuItem");

	private static final String ADJUST_LOW_MI = theStringBundle
			.getString("MC_AdjustLow_menuItem");

	private static final String ADJUST_OPEN_MI = theStringBundle
			.getString("MC_AdjustOpen_menuItem");

	private static final String ADJUST_CLOSE_MI = theStringBundle
			.getString("MC_AdjustClose_menuItem");

	private static final String AUTOMATIC_FIELD_LINE_MI = theStringBundle
			.getString("MC_AutomaticFieldLine_menuItem");

	private static final String EMPTY_STRING = "";

	/**
	 * Opacity of the waiting-for-analytics badge. The Animator built in initAnimator moves it
	 * between 0.4 and 0.8 through setAlpha.
	 */
	private float alpha;

	private static final String CHARTVIEW_FONT_STRING = "ChartView";

	private Font chartFont = FontList.getMasterList().getFont(
			CHARTVIEW_FONT_STRING);

	/**
	 * Set by addOrderViews and cleared by removeOrderViews. While it is true, the time-frame menu
	 * is locked, the view ratio is forced to 1.0, the day buffer is off and resizing keeps the
	 * order table height.
	 */
	private boolean isAnalyzingOrder = false;

	protected static final String NORMAL_VIEW_RATIO_LID = "NormalViewRatio";
	protected static final String VIEWALL_LID = "ViewAll";

	protected MultiChartParentView parentView;
	/**
	 * Panes from top to bottom. Only the last one shows the X axis, and index 0 is the fallback
	 * for click lookups. removeStudy and loadLayout always leave at least one entry.
	 */
	protected List<ChartView> chartViewList = new ArrayList<ChartView>();
	protected int pointIncrement = 1001;
	protected HistoryRequestOptions historyRequestOptions = new HistoryRequestOptions();
	/**
	 * Fraction of the data shown in normal view. getViewRatio returns it unless viewAll is set, in
	 * which case MAX_RATIO is used.
	 */
	protected float normalViewToViewAllRatio = 0.8f;
	protected float defaultNormalViewToViewAllRatio = 0.8f;
	protected boolean viewAll = true;

	protected static final int MAX_NUM_SYMBOLS = 2;

	/**
	 * One symbol per slot: 0 is the main symbol and 1 the overlay. The constructor fills each slot
	 * with an empty SymbolData, and setLeftYAxisVisible(false) sets slot 1 to null, so callers
	 * test for both null and isValid.
	 */
	private ChartSymbolData barSymbolData = new ChartSymbolData(MAX_NUM_SYMBOLS);
	/**
	 * History collection per symbol slot, parallel to barSymbolData. loadData stores the
	 * collection here as soon as it subscribes, and getSymbolIndex matches callbacks against it by
	 * reference, so late callbacks for a replaced collection find no slot.
	 */
	protected BarCollection[] barListArray = new BarCollection[MAX_NUM_SYMBOLS];
	protected List<BarCollection> orderBarListArray = new ArrayList<BarCollection>();
	protected Map<String, BarCollection> orderBarMap = new ConcurrentHashMap<String, BarCollection>();
	protected int[] lastChartInfoX = new int[MAX_NUM_SYMBOLS];
	protected int[] lastChartInfoY = new int[MAX_NUM_SYMBOLS];
	/**
	 * The order start minus one minute, set by the analytics listener. While it is non-null,
	 * doDataReceived and fireStudiesUpdated trim every collection to begin at this time.
	 */
	protected GregorianCalendar orderStartTime = null;
	protected BorderLayout chartLayout;
	protected MLStudyPopupMenuListener mouseAdapter;
	protected MLMouseMotionListener mouseMotionAdapter;
	protected Point lastClickPoint = new Point();
	protected ChartView lastChartClickedOn;
	protected MultiChartMultiPaneView masterChartPanel;
	/**
	 * Load status: loadData and loadTickRangeData set 4 while a request is out, doDataReceived
	 * sets 2 once all collections are complete, a rights error sets 3, and connection events
	 * overwrite it with their connect status.
	 */
	protected int status = 2;
	protected JMenuBar menuBar = new NMenuBar();
	protected boolean bShowMenuBar = true;
	protected JMenuItem toolBarMI;
	protected int oldWidth;
	/**
	 * Set by lastBarChanged for tick charts and cleared by the tick redraw timer, so tick repaints
	 * happen at most once per REDRAW_TICK_CHART_SLEEP_TIME.
	 */
	protected boolean bTickChartChanged = false;
	protected RedrawTickChartActionListener redrawActionListener;
	protected Timer redrawTickChartTimer;
	protected RedrawLastBarActionLisener redrawLastBarActionListener;
	protected Timer redrawLastBarTimer;
	/**
	 * True while the overlay symbol is shown. setLeftYAxisVisible copies it to every pane and to
	 * the parent view.
	 */
	protected boolean leftYAxisVisible = false;
	protected boolean lastBarNeedRedrawing = false;
	private String lastCrossHairLabel = EMPTY_STRING;
	private ChartTrendlineAction chartTrendlineAction;
	private OrderAnalyzeSettings orderAnalyzeSettings;

	private Image cursorImage = Toolkit.getDefaultToolkit().createImage(
			"NoCursor.gif");
	private Point cursorPoint = new Point(0, 0);
	/**
	 * Set on every pane while the cross-hair tool is pressed, which hides the pointer.
	 * mouseReleased restores the pointer saved in cursor.
	 */
	public Cursor noCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			cursorImage, cursorPoint, "NoCursor");
	public Cursor crossHairCursor;
	public Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

	public static final Font DEFAULT_INFO_LAYER_FONT = new Font("SansSerif",
			Font.PLAIN, 10);

	private JMenuItem removeTrendlineMI;
	private JMenuItem adjustHighTrendlineMI;
	private JMenuItem adjustLowTrendlineMI;
	private JMenuItem adjustOpenTrendlineMI;
	private JMenuItem adjustCloseTrendlineMI;
	private JMenuItem automaticFieldLineMI;
	private JMenu timeFrameMenu;

	private List<AnalyticsSubscription> analyticsSubscribers = new ArrayList<AnalyticsSubscription>();

	/**
	 * Field selectors passed to subscribeTickRange by loadTickRangeData. The second one is used
	 * when any pane holds a Bid or Ask study for slot 0.
	 */
	private static final int ORDER_HISTORY_REQUEST_FIDS = 1;
	private static final int ORDER_HISTORY_REQUEST_BID_ASK_FIDS = 31;

	/**
	 * Copy-on-write, so show and hide notifications can iterate while panes add or remove their
	 * listeners.
	 */
	private List<ChartInfoListener> chartInfoListenerList = new CopyOnWriteArrayList<ChartInfoListener>();

	/**
	 * Studies cycled by addNewStudy: a new pane gets the entry at the current pane count modulo
	 * the array length of eight.
	 */
	protected static final String[] studyOrder = {
			StudyBundle.BarChart_TITLE, StudyBundle.VolumeChart_TITLE,
			StudyBundle.MA3Chart_TITLE, StudyBundle.Line4Chart_TITLE,
			StudyBundle.CandleStickChart_TITLE, StudyBundle.MACDChart_TITLE,
			StudyBundle.BollingerChart_TITLE, StudyBundle.MomentumChart_TITLE };

	protected static final float MAX_RATIO = 1.0f;

	/**
	 * X-axis padding and Y-axis spacing values that round-trip through layouts. A padding
	 * selection of 3 together with interval 1000 or 1005 turns on isDisplayDayBuffer.
	 */
	private int xAxisPaddingPercent = 0;
	private int xExtraUnits = 0;
	private int yTopSpace = 4;
	private int yBottomSpace = 4;
	private int xAxisPaddingSelection = 3;

	protected Font menuFont = LAFSettings.getMenuFont();

	protected int lastSplitPaneLocation = 0;
	protected int lastSplitPaneTabularDataLocation = 50;

	private NSplitPane2 splitPane;
	private NSplitPane splitPaneWithTabularData;
	private QQView qqView;
	private JScrollPane qqScrollPane;
	private ChartOrderDetailView orderDetailsView;
	private final ChartOrderList chartOrderList = new ChartOrderList();
	private MultiChartLayerUI layerUI;
	private JLayer<MultiChartMultiPaneView> layer;
	/**
	 * Pixel height kept for the order table. DividerPropertyChangeListener records it, and
	 * componentResized puts the divider at view height minus this value.
	 */
	private int orderTableHeight = 0;

	DividerPropertyChangeListener orderSplitPanePropertyListener = new DividerPropertyChangeListener();

	/**
	 * Whether each display symbol's market was last seen open. aMarketJustOpened compares against
	 * it to detect a change from closed to open.
	 */
	private ConcurrentHashMap<String, Boolean> marketWasOpenMap = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Newest symbol-change listener for each slot. Older listeners compare themselves to this
	 * entry and only unregister, so only the latest request for a slot applies its result.
	 */
	private HistorySymbolChangedListener[] currentHistorySymbolChangedListener = new HistorySymbolChangedListener[MAX_NUM_SYMBOLS];

	public BufferedImage image;

	ChartViewUI chartViewUI;

	/**
	 * Order matters here: slots get empty symbols before the first ChartView is built, the first
	 * pane exists before the JLayer wraps the master panel, and addStudyMenu creates the
	 * trend-line items that adjustMenuItems enables or disables at the end.
	 */
	public MultiChartView(MultiChartParentView parentView) {
		// build the cross hair cursor in the color of the first symbol
		try {
			// Draws a cross in the first symbol's color on a 20 by 20 image. The hotspot is 20 / 2
			// + 3 = 13 on each axis. Any failure falls back to the platform cross-hair cursor.
			BufferedImage image = new BufferedImage(20, 20,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();
			ColorScheme currentScheme = getCurrentColorScheme();
			Color symbol0Color = currentScheme.getColor("SB0");

			g2.setColor(symbol0Color);
			g2.setStroke(new BasicStroke(1.0f));
			g2.drawLine(8, 16, 8, -16);
			g2.drawLine(16, 8, -16, 8);

			ImageIcon icon = new ImageIcon(image);
			Image i = icon.getImage();
			Point p = new Point(image.getHeight() / 2 + 3,
					image.getWidth() / 2 + 3);

			crossHairCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					i, p, "Crosshair");
		} catch (Exception e) {
			e.printStackTrace();
			crossHairCursor = Cursor
					.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		}

		this.parentView = parentView;
		setMainFrame(parentView.getFramedParent());

		for (int i = 0; i < MAX_NUM_SYMBOLS; i++) {
			lastChartInfoX[i] = Integer.MAX_VALUE;
			lastChartInfoY[i] = Integer.MAX_VALUE;
		}

		// The parent view listens for changes to the request options; cleanup removes this
		// listener.
		historyRequestOptions.addPropertyChangeListener(parentView);

		chartTrendlineAction = new ChartTrendlineAction();

		// Both Swing timers start here and keep firing on the event thread until cleanup stops
		// them.
		initRedrawTickChart();
		initRedrawLastBar();

		ColorScheme currentScheme = ColorSchemeCollection.getMasterList()
				.getCurrentColorScheme();
		setCurrentColorScheme(currentScheme);

		JPanel gridPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		gridPanel.setLayout(gbl);

		// Connection events update status through HistoryConnectionListener.
		EventRegistry.addListener("ServerConnection",
				new HistoryConnectionListener(this));

		BorderLayout viewLayout = new BorderLayout();
		setLayout(viewLayout);

		// Each slot gets an empty SymbolData, so its strings can be read before any symbol is
		// chosen.
		for (int i = 0; i < barSymbolData.length(); i++) {
			barSymbolData.newInstance(i);
		}

		masterChartPanel = new MultiChartMultiPaneView(this);
		// The master panel is laid out as MAX_NUM_CHARTS rows in one column.
		masterChartPanel.setNumRowsAndColumns(MAX_NUM_CHARTS, 1);

		ChartView chartView = new ChartView(this);
		addFirstChartView(chartView);

		Animator animator = initAnimator();
		layerUI = new MultiChartLayerUI(this, animator);
		layer = new JLayer<MultiChartMultiPaneView>(masterChartPanel, layerUI);

		addStudyMenu();
		addComponentListener(this);

		// With feature 60, the chart layer sits below a quick quote pane in splitPane and dropped
		// orders are accepted. Without it, the layer fills the view, and qqView and splitPane stay
		// null.
		if (UserData.getMasterUser().isFeatureEnabled(60)) {
			addQQView(layer);
			add(splitPane, BorderLayout.CENTER);
			setDropTarget(new DropTarget(this, new DropOrderListener()));
		} else {
			add(layer, BorderLayout.CENTER);
		}

		EventRegistry.addListener("ColorSchemeChanged",
				new ColorSchemeChangedListener(this));

		// Order-entry messages reach ChartOEMessageReceivedListener through this registration,
		// which cleanup removes.
		OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener
				.newListener(new ChartOEMessageReceivedListener(), this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

		adjustMenuItems();
	}

	public AnalyticsCompletionListener getAnalyticsCompletionListener() {
		return layerUI;
	}

	/**
	 * Puts the quick quote above the chart layer in a vertical split with a collapsible 8 pixel
	 * divider. The zero minimum size lets the divider close the quote completely.
	 */
	private void addQQView(JComponent mainPanel) {
		qqView = new QQView(this);
		qqView.addFontChangeListener(this);

		qqScrollPane = new JScrollPane(qqView,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		qqScrollPane.setMinimumSize(new Dimension(0, 0));
		qqScrollPane.getViewport().addMouseListener(qqView.getMenuListener());

		ColorScheme currentScheme = ColorSchemeCollection.getMasterList()
				.getCurrentColorScheme();
		qqView.setCurrentColorScheme(currentScheme);

		splitPane = new NSplitPane2(JSplitPane.VERTICAL_SPLIT, qqScrollPane,
				mainPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(8);
	}

	/**
	 * Toggles the overlay. Turning it on only shows the second axis and symbol field; turning it
	 * off also releases slot 1 inside setLeftYAxisVisible. The toolbar and its overflow button are
	 * then revalidated and every pane is redrawn.
	 */
	public void addSymbolOverlay() {
		NeboToggleButton toggleButton = (NeboToggleButton) parentView
				.getToolBar().getNamedButton("addSymbol");
		boolean turnOnLeft = false;

		if (!leftYAxisVisible) {
			turnOnLeft = true;
			toggleButton.setToolTipText(SYMBOL_TOOLTIP_2);
		} else {
			toggleButton.setToolTipText(SYMBOL_TOOLTIP);
		}

		setLeftYAxisVisible(turnOnLeft);

		getToolBar().invalidate();
		getToolBar().validate();
		getToolBar().adjustOverflowButton();

		redrawAllCharts();
	}

	public void addChartInfoListener(ChartInfoListener listener) {
		chartInfoListenerList.add(listener);
	}

	public void removeChartInfoListener(ChartInfoListener listener) {
		chartInfoListenerList.remove(listener);
	}

	/**
	 * Notifies every ChartViewUI registered by addFirstChartView and addChartView.
	 */
	public void fireShowChartInfo() {
		for (ChartInfoListener listener : chartInfoListenerList) {
			listener.showChartInfo();
		}
	}

	public void fireHideChartInfo() {
		for (ChartInfoListener listener : chartInfoListenerList) {
			listener.hideChartInfo();
		}
	}

	/**
	 * Keeps the first pane's UI in chartViewUI for setChartViewUIToDirty. Panes added later get
	 * their own ChartViewUI, which is not kept in a field.
	 */
	protected void addFirstChartView(ChartView chartView) {
		chartView.showXAxis(true);
		chartViewList.add(chartView);

		chartViewUI = new ChartViewUI();
		addChartInfoListener(chartViewUI);

		chartView.setCurrentColorScheme(getCurrentColorScheme());

		JLayer<ChartView> layer = new JLayer<ChartView>(chartView, chartViewUI);
		masterChartPanel.addComponent(layer);
	}

	public void setChartViewUIToDirty() {
		chartViewUI.setDirty();
	}

	/**
	 * Converts the event point from the source component into this view's coordinates. With the
	 * source at screen (110, 220), this view at (100, 200) and a click at (5, 5), the stored point
	 * is (15, 25).
	 */
	public void setLastClickPoint(MouseEvent me) {
		Point theClick = new Point();

		Component invoker = me.getComponent();
		Point iPoint = invoker.getLocationOnScreen();
		Point mcvPoint = getLocationOnScreen();

		theClick.x = me.getX();
		theClick.y = me.getY();

		theClick.translate(iPoint.x - mcvPoint.x, iPoint.y - mcvPoint.y);

		setLastClickPoint(theClick);
	}

	/**
	 * Requires chartViewList to be non-empty.
	 */
	protected void resetLastChartClickedOn() {
		lastChartClickedOn = chartViewList.get(0);
	}

	public void setLastClickPoint(Point clickPoint) {
		lastClickPoint = clickPoint;
		lastChartClickedOn = getChartViewAt(lastClickPoint);
	}

	public void setLastChartClickedOn(ChartView chartView) {
		lastChartClickedOn = chartView;
	}

	/**
	 * Falls back to the top pane, so callers get a pane whenever the list is not empty.
	 */
	public ChartView getLastChartClickedOn() {
		if (lastChartClickedOn == null) {
			lastChartClickedOn = chartViewList.get(0);
		}

		return lastChartClickedOn;
	}

	/**
	 * Moves each pane's bounds into this view's coordinates before testing, so the point must use
	 * the same origin that setLastClickPoint produces. A point outside every pane resolves to the
	 * top pane.
	 */
	public ChartView getChartViewAt(Point clickPoint) {
		ChartView foundChart = null;

		Iterator<ChartView> iter = chartViewList.iterator();

		while (foundChart == null && iter.hasNext()) {
			ChartView cv = iter.next();
			Rectangle cvBounds = cv.getBounds();
			Point cvPoint = cv.getLocationOnScreen();
			Point mcvPoint = getLocationOnScreen();

			// bounds relative to this view
			cvBounds.setLocation(cvPoint.x - mcvPoint.x, cvPoint.y
					- mcvPoint.y);

			boolean found = cvBounds.contains(clickPoint);

			if (found) {
				foundChart = cv;
			}
		}

		if (foundChart == null) {
			foundChart = chartViewList.get(0);
		}

		return foundChart;
	}

	/**
	 * Removes the last clicked pane only while more than one remains, then lays out and redraws
	 * the panes.
	 */
	public void removeStudy() {
		if (chartViewList.size() > 1) {
			ChartView lastSelectedChartView = getLastChartClickedOn();

			removeChart(lastSelectedChartView);
			parentView.setChartCursor();

			masterChartPanel.invalidate();
			masterChartPanel.validate();
			redrawAllCharts();
			masterChartPanel.repaint();
			redrawAllCharts();
		}
	}

	/**
	 * Finds the JLayer around the pane by comparing hash codes of the wrapped views, then drops
	 * the pane, its layer and its ChartViewUI listener. Whether or not a match is found, the last
	 * clicked pane is reset to the top one.
	 */
	public void removeChart(ChartView chartView) {
		JComponent foundView = null;

		Iterator<JComponent> iter = masterChartPanel.iterator();

		while (iter.hasNext()) {
			JComponent view = iter.next();

			if (!(view instanceof JLayer)) {
				continue;
			}

			JComponent comp = (JComponent) ((JLayer<?>) view).getView();

			if (comp.hashCode() == chartView.hashCode()) {
				foundView = view;
				break;
			}
		}

		if (foundView != null) {
			chartViewList.remove(chartView);
			masterChartPanel.removeComponent(foundView);
			removeChartInfoListener((ChartViewUI) ((JLayer<?>) foundView)
					.getUI());

			// Requires at least one pane to remain after the removal, because the new bottom pane
			// takes over the X axis.
			ChartView lastChartView = chartViewList
					.get(chartViewList.size() - 1);
			lastChartView.showXAxis(true);
		}

		resetLastChartClickedOn();
	}

	/**
	 * Adds a pane with the next studyOrder entry for both symbol slots; with one pane present it
	 * uses entry 1 % 8 = 1. The scroll value read before the add is applied to the new pane.
	 * Returns null once MAX_NUM_CHARTS panes exist.
	 */
	public ChartView addNewStudy() {
		ChartView chartView = null;

		if (chartViewList.size() < MAX_NUM_CHARTS) {
			int currentScrollValue = getScrollValue();

			chartView = new ChartView(this);

			int studyIndex = chartViewList.size() % studyOrder.length;

			for (int i = 0; i < barSymbolData.length(); i++) {
				chartView.newStudy(studyOrder[studyIndex], i);
			}

			addChartView(chartView);
			chartView.setCurrentColorScheme(getCurrentColorScheme());
			setLastChartClickedOn(chartView);
			redrawAllCharts();
			updateTitle();
			chartView.setScrollValue(currentScrollValue);
			parentView.setChartCursor();
		}

		return chartView;
	}

	/**
	 * Moves the X axis from the current bottom pane to the new one, wraps the pane in its own
	 * JLayer and ChartViewUI, and attaches the parent's key listener to it.
	 */
	public void addChartView(ChartView chartView) {
		int index = chartViewList.size() - 1;

		if (index >= 0) {
			ChartView lastChartView = chartViewList.get(index);
			lastChartView.showXAxis(false);
		}

		ChartViewUI chartViewUI = new ChartViewUI();
		addChartInfoListener(chartViewUI);

		JLayer<ChartView> layer = new JLayer<ChartView>(chartView, chartViewUI);
		masterChartPanel.addComponent(layer);

		chartView.showXAxis(true);
		chartViewList.add(chartView);

		View.addViewKeyListener(chartView, parentView.getKeyListener());
	}

	/**
	 * Builds the popup and the menu bar. Expand, condense, view all and view normal are bound to
	 * Alt key strokes on the window's input and action maps, so they work wherever focus is in the
	 * window. Docking frames use the active component's ancestor-of-focus map instead of the root
	 * pane.
	 */
	protected void addStudyMenu() {
		StudiesMenu studiesMenu = new StudiesMenu();
		StudiesPopup studiesPopup = new StudiesPopup(this);

		studiesMenu.fillPopupMenu(studiesPopup, studiesPopup, this);

		mouseAdapter = new MLStudyPopupMenuListener(studiesPopup);
		mouseMotionAdapter = new MLMouseMotionListener();

		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseMotionAdapter);

		ActionMap rootActionMap = null;
		InputMap focusedWindowInputMap = null;

		if (parentView.getFramedParent().isDockingFrame()) {
			JComponent view = (JComponent) parentView.getFramedParent()
					.getActiveComp();
			rootActionMap = view.getActionMap();
			focusedWindowInputMap = view
					.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		} else {
			rootActionMap = parentView.getFramedParent().getRootPane()
					.getActionMap();
			focusedWindowInputMap = parentView.getFramedParent().getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		// Studies menu
		JMenu studyMenu = new JMenu(STUDIES_MENU);
		studyMenu.setFont(menuFont);

		JMenuItem studySetupMI = new JMenuItem(StudiesMenu
				.getStudySetupMenuString());
		ChartOptionAction studyChartOptionAction = new ChartOptionAction(this,
				1);

		studySetupMI.setFont(menuFont);
		studySetupMI.addActionListener(studyChartOptionAction);
		studyMenu.add(studySetupMI);

		JSeparator separator1 = new JSeparator();
		studyMenu.add(separator1);

		studiesMenu.fillStudyMenu(studyMenu, this, this);
		menuBar.add(studyMenu);

		// Display menu
		JMenu displayMenu = new JMenu(DISPLAY_MENU);
		displayMenu.setFont(menuFont);

		JMenuItem gridMI = new JMenuItem(GRIDS_MI);
		gridMI.setFont(menuFont);
		gridMI.addActionListener(new GridMenuListener(this));

		toolBarMI = new JMenuItem(HIDETOOLBAR_MI);
		toolBarMI.setFont(menuFont);
		toolBarMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				InputEvent.ALT_MASK));
		displayMenu.add(toolBarMI);
		toolBarMI.addActionListener(new ToolbarListener());

		ChartColorListener colorListener = new ChartColorListener(this);
		JMenuItem colorOptionsMI = new JMenuItem(COLOR_OPTIONS_MENU);
		colorOptionsMI.setFont(menuFont);
		colorOptionsMI.addActionListener(colorListener);

		menuBar.add(displayMenu);

		// Chart menu
		JMenu chartMenu = new JMenu(CHART_MENU);
		chartMenu.setFont(menuFont);

		JMenuItem addChartMI = new JMenuItem(StudiesMenu
				.getAddStudyMenuString());
		AddStudyListener asl = new AddStudyListener(this);

		addChartMI.setFont(menuFont);
		addChartMI.addActionListener(asl);
		chartMenu.add(addChartMI);

		JMenuItem removeChartMI = new JMenuItem(StudiesMenu
				.getRemoveStudyMenuString());
		RemoveStudyListener rsl = new RemoveStudyListener(this);

		removeChartMI.setFont(menuFont);
		removeChartMI.addActionListener(rsl);
		chartMenu.add(removeChartMI);

		JMenuItem expandChartMI = new JMenuItem(StudiesMenu
				.getExpandMenuString());
		ExpandCondenseStudyListener ecl = new ExpandCondenseStudyListener(this);

		expandChartMI.setFont(menuFont);
		expandChartMI.addActionListener(ecl);

		KeyStroke expandKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.ALT_MASK);

		expandChartMI.setAccelerator(expandKeyStroke);
		chartMenu.add(expandChartMI);
		rootActionMap.put(StudiesMenu.getExpandMenuString(), ecl);
		focusedWindowInputMap.put(expandKeyStroke, StudiesMenu
				.getExpandMenuString());

		JMenuItem condenseChartMI = new JMenuItem(StudiesMenu
				.getCondenseMenuString());

		condenseChartMI.setFont(menuFont);
		condenseChartMI.addActionListener(ecl);

		KeyStroke condenseKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.ALT_MASK);

		condenseChartMI.setAccelerator(condenseKeyStroke);
		chartMenu.add(condenseChartMI);
		rootActionMap.put(StudiesMenu.getCondenseMenuString(), ecl);
		focusedWindowInputMap.put(condenseKeyStroke, StudiesMenu
				.getCondenseMenuString());

		JMenuItem viewAllChartMI = new JMenuItem(StudiesMenu
				.getViewAllMenuString());

		viewAllChartMI.setFont(menuFont);
		viewAllChartMI.addActionListener(ecl);

		KeyStroke viewAllKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.ALT_MASK);

		viewAllChartMI.setAccelerator(viewAllKeyStroke);
		chartMenu.add(viewAllChartMI);
		rootActionMap.put(StudiesMenu.getViewAllMenuString(), ecl);
		focusedWindowInputMap.put(viewAllKeyStroke, StudiesMenu
				.getViewAllMenuString());

		JMenuItem viewNormalChartMI = new JMenuItem(StudiesMenu
				.getViewNormalMenuString());

		viewNormalChartMI.setFont(menuFont);
		viewNormalChartMI.addActionListener(ecl);

		KeyStroke viewNormalKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.ALT_MASK);

		viewNormalChartMI.setAccelerator(viewNormalKeyStroke);
		chartMenu.add(viewNormalChartMI);
		rootActionMap.put(StudiesMenu.getViewNormalMenuString(), ecl);
		focusedWindowInputMap.put(viewNormalKeyStroke, StudiesMenu
				.getViewNormalMenuString());

		menuBar.add(chartMenu);

		// Export menu, only when the ChartExport system property is set
		boolean isExportEnabled = Boolean.getBoolean("ChartExport");

		if (isExportEnabled) {
			JMenu exportMenu = new JMenu("Export");
			exportMenu.setFont(menuFont);

			JMenuItem exportMI = new JMenuItem(new ExportStudiesAction());
			exportMenu.add(exportMI);

			menuBar.add(exportMenu);
		}

		// Time frame menu
		timeFrameMenu = new JMenu(TIMEFRAME_MENU);
		timeFrameMenu.setFont(menuFont);

		// One item per common time frame, each with its own TimeFrameListener. addOrderViews later
		// disables every item except the one labeled MIN_1.
		for (int i = 0; i < TimeFrameListener.commonTimes.length; i++) {
			JMenuItem timeFrameMI = new JMenuItem(
					TimeFrameListener.commonTimes[i]);
			TimeFrameListener tfl = new TimeFrameListener(this);

			timeFrameMI.setFont(menuFont);
			timeFrameMI.addActionListener(tfl);
			timeFrameMenu.add(timeFrameMI);
		}

		JMenuItem timeFrameMI = new JMenuItem(TimeFrameListener.OTHER);
		ChartOptionAction chartOptionAction = new ChartOptionAction(this, 0);

		timeFrameMI.setFont(menuFont);
		timeFrameMI.addActionListener(chartOptionAction);
		timeFrameMenu.add(timeFrameMI);

		menuBar.add(timeFrameMenu);

		JMenu trendlineMenu = createTrendLineMenu();
		menuBar.add(trendlineMenu);

		WindowMenu windowMenu = new WindowMenu();
		menuBar.add(windowMenu);

		parentView.setJMenuBar(menuBar);
	}

	/**
	 * The items kept in fields are the ones adjustMenuItems enables only while a trend line is
	 * selected. List, remove-all and automatic field line stay enabled.
	 */
	protected JMenu createTrendLineMenu() {
		JMenu trendLineMenu = new JMenu(TRENDLINE_MENU);
		trendLineMenu.setFont(menuFont);

		JMenuItem listTrendlinesMI = new JMenuItem(LIST_TRENDLINES_MI);
		listTrendlinesMI.setFont(menuFont);
		listTrendlinesMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(listTrendlinesMI);

		JMenuItem removeAllTrendlineMI = new JMenuItem(
				REMOVE_ALL_TRENDLINES_MI);
		removeAllTrendlineMI.setFont(menuFont);
		removeAllTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(removeAllTrendlineMI);

		removeTrendlineMI = new JMenuItem(REMOVE_TRENDLINE_MI);
		removeTrendlineMI.setFont(menuFont);
		removeTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(removeTrendlineMI);

		adjustHighTrendlineMI = new JMenuItem(ADJUST_HIGH_MI);
		adjustHighTrendlineMI.setFont(menuFont);
		adjustHighTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(adjustHighTrendlineMI);

		adjustLowTrendlineMI = new JMenuItem(ADJUST_LOW_MI);
		adjustLowTrendlineMI.setFont(menuFont);
		adjustLowTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(adjustLowTrendlineMI);

		adjustOpenTrendlineMI = new JMenuItem(ADJUST_OPEN_MI);
		adjustOpenTrendlineMI.setFont(menuFont);
		adjustOpenTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(adjustOpenTrendlineMI);

		adjustCloseTrendlineMI = new JMenuItem(ADJUST_CLOSE_MI);
		adjustCloseTrendlineMI.setFont(menuFont);
		adjustCloseTrendlineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(adjustCloseTrendlineMI);

		trendLineMenu.addSeparator();

		automaticFieldLineMI = new JMenuItem(AUTOMATIC_FIELD_LINE_MI);
		automaticFieldLineMI.setFont(menuFont);
		automaticFieldLineMI.addActionListener(chartTrendlineAction);
		trendLineMenu.add(automaticFieldLineMI);

		return trendLineMenu;
	}

	public MouseAdapter getMouseAdapter() {
		return mouseAdapter;
	}

	public MouseMotionAdapter getMouseMotionAdapter() {
		return mouseMotionAdapter;
	}

	public boolean isAnalyzingOrder() {
		return isAnalyzingOrder;
	}

	/**
	 * Sets up three panes for order analysis: prices with execution, VWAP and reference studies;
	 * completion and participation percentages; and volume with order volume. Studies go into slot
	 * 0 of each pane only. Unknown names are skipped, and only pane 1 prints a warning for them.
	 */
	public void loadDefaultOrderAnalyzeStudies() {
		String[] orderStudies_Pane1 = { StudyBundle.Line2Chart_TITLE,
				"Execution", "Order VWAP", "Market VWAP", "Order Replace",
				"Vertical Reference" };
		String[] orderStudies_Pane2 = { "%Complete", "Participation%" };
		String[] orderStudies_Pane3 = { StudyBundle.VolumeChart_TITLE,
				"Order Volume" };

		List<StudyCollectionData[]> studies = new ArrayList<StudyCollectionData[]>();

		// Sized by barListArray, which has MAX_NUM_SYMBOLS (2) entries. Both entries get empty
		// collections, but only index 0 receives studies.
		StudyCollectionData[] pane1Studies = new StudyCollectionData[barListArray.length];
		pane1Studies[0] = new StudyCollectionData();
		pane1Studies[1] = new StudyCollectionData();

		for (String studyName : orderStudies_Pane1) {
			StudyCollectionData studyData = new StudyCollectionData();
			StudyInfoData studyInfoData = studyData.addStudy(studyName);

			if (studyInfoData != null) {
				if (studyName.equalsIgnoreCase(StudyBundle.Line2Chart_TITLE)) {
					StudyParameterData param = studyInfoData.parameterAt(0);
					param.setInput(StudyBundle.HIGH_INPUT);
					param = studyInfoData.parameterAt(1);
					param.setInput(StudyBundle.LOW_INPUT);

					StudyResultMetaData metaData = studyInfoData
							.getStudyResultMetaDataAt(0);
					// Both line results get the same color, given as a packed RGB int.
					metaData.setColor(new Color(8176062));
					metaData = studyInfoData.getStudyResultMetaDataAt(1);
					metaData.setColor(new Color(8176062));
				}

				if (studyName.equalsIgnoreCase("Order VWAP")) {
					StudyResultMetaData metaData = studyInfoData
							.getStudyResultMetaDataAt(0);
					metaData.setColor(Color.PINK);
				}

				if (studyName.equalsIgnoreCase("Market VWAP")) {
					StudyResultMetaData metaData = studyInfoData
							.getStudyResultMetaDataAt(0);
					metaData.setColor(Color.GREEN);
				}

				pane1Studies[0].addStudy(studyInfoData);
			} else {
				System.out.println("WARNING: No study named " + studyName);
			}
		}

		studies.add(pane1Studies);

		StudyCollectionData[] pane2Studies = new StudyCollectionData[barListArray.length];
		pane2Studies[0] = new StudyCollectionData();
		pane2Studies[1] = new StudyCollectionData();

		for (String studyName : orderStudies_Pane2) {
			StudyCollectionData studyData = new StudyCollectionData();
			StudyInfoData studyInfoData = studyData.addStudy(studyName);

			if (studyInfoData != null) {
				if (studyName.equalsIgnoreCase("Participation%")) {
					StudyResultMetaData metaData = studyInfoData
							.getStudyResultMetaDataAt(0);
					metaData.setColor(Color.YELLOW);
				}

				pane2Studies[0].addStudy(studyInfoData);
			}
		}

		studies.add(pane2Studies);

		StudyCollectionData[] pane3Studies = new StudyCollectionData[barListArray.length];
		pane3Studies[0] = new StudyCollectionData();
		pane3Studies[1] = new StudyCollectionData();

		for (String studyName : orderStudies_Pane3) {
			StudyCollectionData studyData = new StudyCollectionData();
			StudyInfoData studyInfoData = studyData.addStudy(studyName);

			if (studyInfoData != null) {
				if (studyName.equalsIgnoreCase(StudyBundle.VolumeChart_TITLE)) {
					List<StudyResultMetaData> metaDataList = studyInfoData
							.getStudyResultMetaData();

					for (StudyResultMetaData metaData : metaDataList) {
						metaData.setColor(Color.WHITE);
					}
				} else if (studyName.equalsIgnoreCase("Order Volume")) {
					List<StudyResultMetaData> metaDataList = studyInfoData
							.getStudyResultMetaData();

					for (StudyResultMetaData metaData : metaDataList) {
						metaData.setColor(Color.RED);
					}
				}

				pane3Studies[0].addStudy(studyInfoData);
			}
		}

		studies.add(pane3Studies);

		// setNumberOfCharts makes exactly three panes, which then take the three study arrays from
		// top to bottom.
		int numCharts = studies.size();
		setNumberOfCharts(numCharts);

		Iterator<ChartView> chartIter = getCharts();
		int i = 0;

		while (chartIter.hasNext()) {
			ChartView chartView = chartIter.next();
			chartView.setStudyCollection(studies.get(i));
			i++;
		}
	}

	/**
	 * Refreshes the title when a pane exists; the studies themselves are left unchanged.
	 */
	public void changeToTickStudyIfNeeded() {
		ChartView chartView = getLastChartClickedOn();

		if (chartView != null) {
			updateTitle();
		}
	}

	/**
	 * Adds the study to both symbol slots of the last clicked pane, then refreshes the title and
	 * redraws.
	 */
	public void newStudy(String studyName) {
		ChartView chartView = getLastChartClickedOn();

		if (chartView != null) {
			for (int i = 0; i < barSymbolData.length(); i++) {
				chartView.newStudy(studyName, i);
			}
			updateTitle();
			redrawAllCharts();
		}
	}

	/**
	 * Like newStudy(String), but targets the pane under the point. A point outside every pane
	 * resolves to the top pane.
	 */
	public void newStudy(String studyName, Point clickPoint) {
		ChartView chartView = getChartViewAt(clickPoint);

		for (int i = 0; i < barSymbolData.length(); i++) {
			chartView.newStudy(studyName, i);
		}
		updateTitle();
		redrawAllCharts();
	}

	/**
	 * Bar under the cross hair, or the last filled bar. setCurrentBarIndex resolves requests for
	 * -1.
	 */
	protected int currentBarIndex = -1;
	protected static final int REDRAW_TICK_CHART_SLEEP_TIME = 1000;

	public int getCurrentBarIndex() {
		return currentBarIndex;
	}

	/**
	 * The bottom pane owns the visible X axis, so its axis is the one returned.
	 */
	public XAxisView getXAxis() {
		ChartView chartView = chartViewList.get(chartViewList.size() - 1);

		return chartView.getRealXAxis();
	}

	/**
	 * While the cross hair is drawn, a -1 request is ignored and the current cross-hair bar stays.
	 * Otherwise a negative index becomes the last filled bar of the bottom pane's slot 0
	 * collection, or 0 when that pane has no collection.
	 */
	protected void setCurrentBarIndex(int barIndex) {
		if (!getDrawCrossHair() || barIndex != -1) {
			ChartView chartView = chartViewList
					.get(chartViewList.size() - 1);

			// a negative index means the last filled bar
			if (barIndex < 0) {
				BarCollection barList = chartView.getBarCollection(0);

				if (barList == null) {
					barIndex = 0;
				} else {
					barIndex = barList.getLastFilledBarIndex();
				}
			}

			currentBarIndex = barIndex;
		}
	}

	/**
	 * Compares by reference, not equals, so only a collection currently held in a slot matches.
	 * Stale or order collections give -1.
	 */
	public int getSymbolIndex(BarCollection inBarList) {
		int foundIndex = -1;

		for (int i = 0; i < barListArray.length && foundIndex == -1; i++) {
			if (barListArray[i] == inBarList) {
				foundIndex = i;
			}
		}

		return foundIndex;
	}

	/**
	 * Turning the overlay off releases slot 1 in this order: its history subscription first, since
	 * the event name is built from its symbol, then its symbol listener, and finally the slot is
	 * set to null.
	 */
	public void setLeftYAxisVisible(boolean leftYAxisVisible) {
		this.leftYAxisVisible = leftYAxisVisible;

		parentView.setOverlayOn(leftYAxisVisible);

		if (!leftYAxisVisible) {
			clearCurrentBarCollection(1);
			clearCurrentSymbolData(1);
			barSymbolData.setSymbolData(1, null);
		}

		for (ChartView chartView : chartViewList) {
			chartView.setLeftYAxisVisible(leftYAxisVisible);
		}

		parentView.setSymbol2Visible(leftYAxisVisible);
	}

	public boolean getLeftYAxisVisible() {
		return leftYAxisVisible;
	}

	/**
	 * Switches on the menu text, which hideToolBar and showToolBar swap on toolBarMI, so the one
	 * item works in both directions.
	 */
	private class ToolbarListener implements ActionListener {
		public ToolbarListener() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();

			// Hide toolbar
			if (cmd.equals(HIDETOOLBAR_MI)) {
				hideToolBar();
			}
			// Show toolbar
			else if (cmd.equals(SHOWTOOLBAR_MI)) {
				showToolBar();
			}
		}
	}

	@Override
	public ToolBar getToolBar() {
		return parentView.getToolBar();
	}

	@Override
	public boolean isToolBarVisible() {
		ToolBar toolBar = getToolBar();
		return toolBar.isVisible();
	}

	@Override
	public void toggleToolBar(Object source) {
		ToolBar toolBar = getToolBar();
		toolBar.setVisible(!toolBar.isVisible());
	}

	@Override
	public void hideToolBar() {
		ToolBar toolBar = getToolBar();

		if (toolBar != null) {
			toolBar.setVisible(false);
		}
		menuBar.setVisible(false);
		toolBarMI.setText(SHOWTOOLBAR_MI);
	}

	@Override
	public void showToolBar() {
		ToolBar toolBar = getToolBar();

		if (toolBar != null) {
			toolBar.setVisible(true);
		}
		menuBar.setVisible(true);
		toolBarMI.setText(HIDETOOLBAR_MI);
	}

	/**
	 * After toggling, focus goes back to the symbol field.
	 */
	@Override
	public void toggleToolBar() {
		getToolBar();

		if (isToolBarVisible()) {
			hideToolBar();
		} else {
			showToolBar();
		}
		parentView.getSymbolTextField().requestFocusInWindow();
	}

	/**
	 * Copies each connection event's status into status.
	 */
	private class HistoryConnectionListener extends EREventListener {
		public HistoryConnectionListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject e) {
			if (e instanceof ConnectionEvent) {
				doEvent((ConnectionEvent) e);
			}
		}

		public void doEvent(ConnectionEvent e) {
			int connectStatus = e.getConnectStatus();

			setStatus(connectStatus);
		}
	}

	/**
	 * For non-tick data, an update only sets the flag for the 500 ms timer. On a new interval it
	 * also equalizes the two series, sends a synthetic right-arrow key to scroll every pane one
	 * step, recalculates studies and redraws. Tick data is left to the tick timer; with an
	 * overlay, the other series is padded to the new tick time so both keep the same length.
	 */
	@Override
	public void lastBarChanged(BarCollection barColl, boolean isNewBar) {
		if (!getHistoryRequestOptions().isTick()) {
			int bcIndex = getSymbolIndex(barColl);

			if (bcIndex != -1) {
				setLastBarNeedRedrawing(true);
				if (isNewBar == true) {
					if (haveMultipleBars()) {
						// make sure the time series of the bar lists are the
						// same now that there is a new interval
						BarCollectionUtil.equalizeBarTimes(barListArray[0],
								barListArray[1]);
					}
					// Routed through scrollCharts, so every pane scrolls just as it would for a
					// user key press.
					KeyEvent ke = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0l,
							0, KeyEvent.VK_RIGHT, '\'');
					scrollCharts(ke);
					for (int i = 0; i < barSymbolData.length(); i++) {
						recalculateStudies(i);
					}
					redrawAllCharts();
				}
			}
		} else {
			bTickChartChanged = true;

			// Have to make certain both tick charts have a new bar when one of
			// them does
			if (haveMultipleBars()) {
				int bcIndex = getSymbolIndex(barColl);

				if (bcIndex != -1) {
					BarData lastBar = barColl.getLastFilledBar();

					if (lastBar != null) {
						long lastBarCal = lastBar.getTimeSeconds();

						extendAllBarListsExceptBarList(bcIndex, lastBarCal);
					}
				}
			}
		}
	}

	/**
	 * Extends every other slot's last bar up to newTime, then clips bars outside the requested
	 * range. Each of those slots must hold a collection.
	 */
	protected void extendAllBarListsExceptBarList(int exceptBarListIndex,
			long newTime) {

		for (int i = 0; i < barListArray.length; i++) {
			if (i != exceptBarListIndex) {
				barListArray[i]
						.extendPreviousBarToEnd(barListArray[i]
								.getLastFilledBarIndex() + 1, newTime);
				barListArray[i].clipUnrequestedBars();
			}
		}
	}

	public void setLastBarNeedRedrawing(boolean lastBarNeedRedrawing) {
		this.lastBarNeedRedrawing = lastBarNeedRedrawing;
	}

	/**
	 * Runs on the Swing timer every 500 ms and clears the flag once handled. If a tracked market
	 * has just opened it reloads everything; otherwise only the last bar is redrawn.
	 */
	class RedrawLastBarActionLisener implements ActionListener {
		public RedrawLastBarActionLisener() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (lastBarNeedRedrawing) {
				if (aMarketJustOpened()) {
					reloadAllData();
				} else {
					redrawLastBar();
				}
				setLastBarNeedRedrawing(false);
			}
		}
	}

	/**
	 * First drops entries for symbols no longer shown; a ConcurrentHashMap allows removal while
	 * iterating its key set. Then each shown symbol that is not already recorded as open stores
	 * its current state. Example: a symbol recorded false that now reports open returns true once,
	 * and it is skipped while it stays recorded true.
	 */
	private boolean aMarketJustOpened() {
		boolean aMarketJustOpened = false;

		// remove any symbols in the marketWasOpenMap that aren't
		// barSymbolData any more
		Set<String> keySet = marketWasOpenMap.keySet();

		for (String key : keySet) {
			boolean found = false;

			for (SymbolData symbolData : barSymbolData) {
				if (symbolData != null) {
					if (key.equals(symbolData.getDisplaySymbolString())) {
						found = true;
						break;
					}
				}
			}

			if (!found) {
				marketWasOpenMap.remove(key);
			}
		}

		for (SymbolData symbolData : barSymbolData) {
			if (symbolData != null) {
				String symbolStr = symbolData.getDisplaySymbolString();
				Boolean marketWasOpen = marketWasOpenMap.get(symbolStr);

				if (marketWasOpen != null && marketWasOpen == true) {
					continue;
				}

				marketWasOpen = symbolData.isMarketOpen();
				marketWasOpenMap.put(symbolStr, marketWasOpen);

				if (marketWasOpen) {
					aMarketJustOpened = true;
				}
			}
		}

		return aMarketJustOpened;
	}

	/**
	 * Runs for the life of the view until cleanup stops and nulls the timer.
	 */
	protected void initRedrawLastBar() {
		redrawLastBarActionListener = new RedrawLastBarActionLisener();

		redrawLastBarTimer = new Timer(LAST_BAR_REDRAW_SLEEP_TIME,
				redrawLastBarActionListener);
		redrawLastBarTimer.start();
	}

	/**
	 * Once per second, if any tick collection changed, resets the cross-hair bar, recalculates
	 * studies for both slots and redraws the tick charts. The flag is cleared on every tick.
	 */
	class RedrawTickChartActionListener implements ActionListener {
		public RedrawTickChartActionListener() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (bTickChartChanged) {
				// reset the currentBarIndex if doing cross hair
				setCurrentBarIndex(-1);

				for (int i = 0; i < barSymbolData.length(); i++) {
					recalculateStudies(i);
				}
				redrawTickCharts();
			}
			bTickChartChanged = false;
		}
	}

	protected void initRedrawTickChart() {
		redrawActionListener = new RedrawTickChartActionListener();
		redrawTickChartTimer = new Timer(REDRAW_TICK_CHART_SLEEP_TIME,
				redrawActionListener);
		redrawTickChartTimer.start();
	}

	/**
	 * Slot 0 must be non-null. Null slots after it are skipped, and any slot whose compareTo
	 * differs makes the result false.
	 */
	protected boolean symbolsEqual() {
		boolean symbolsEqual = true;

		SymbolData firstSymbol = barSymbolData.getSymbolData(0);

		for (int i = 1; i < barSymbolData.length() && symbolsEqual; i++) {
			SymbolData compareSymbol = barSymbolData.getSymbolData(i);

			if (compareSymbol != null) {
				if (firstSymbol.compareTo(compareSymbol) != 0) {
					symbolsEqual = false;
				}
			}
			barSymbolData.getSymbolData(0).getSubscribedSymbolString();
		}

		return symbolsEqual;
	}

	/**
	 * Handles a history reply and drops replies for collections no longer held in barListArray.
	 * The data-received listener is removed unless both symbols are equal and bars are still
	 * incomplete. Last-bar updates are registered at once, but the chart is only finalized when
	 * every held collection is complete, so with an overlay the first reply waits for the second.
	 */
	private void doDataReceived(NHistoryReturnedEvent e, Object target,
			MultiChartView mChart) {
		BarCollection bc = e.getBarCollection();
		int barCollectionIndex = getSymbolIndex(bc);

		if (barCollectionIndex != -1) {
			// unsubscribe from other events
			String evtString = calcDataReceivedEventString(barCollectionIndex);

			if (!symbolsEqual() || barsComplete()) {
				EventRegistry.removeListener(evtString, target);
			}

			// subscribe to last bar changed events
			bc.addLastBarChangedListener(this);

			// have to make sure all bars are loaded before equalizing them
			if (barsComplete()) {

				// Everything below runs only once all held collections are complete; equalizing
				// before then would compare partial series.
				barListArray[barCollectionIndex] = bc;

				if (haveMultipleBars()) {
					// make sure the time series of the bar lists are the same
					// after the data request
					BarCollectionUtil.equalizeBarTimes(barListArray[0],
							barListArray[1]);
				}

				// In order mode, bars before the order start are dropped from every slot.
				if (orderStartTime != null) {
					for (BarCollection bar : barListArray) {
						BarCollectionUtil.trimToTime(bar, orderStartTime);
					}
				}

				setStatus(2);

				// have to reset the current bar to -1 if in cross hair mode
				setCurrentBarIndex(-1);

				// Sequence: the view ratio is fixed first (forced to 1.0 in order mode), then
				// studies are rebuilt, then every pane scrolls so the newest bar is visible.
				ensureSaneViewRatio();
				redoStudies();
				scrollToEnd();

				Component tmpParent = getParentFrame(this);

				if (null == tmpParent) {
					tmpParent = this.getParent();
				}

				if (null != tmpParent) {
					tmpParent.invalidate();
					tmpParent.validate();
				}

				// In default MDI mode with the toolbar hidden, focus goes to the frame's view
				// container.
				if (ILFrame.isDefaultMDI() && !getParentView().getToolBar().isVisible()
						&& getParentILFrame().getViewContainer() != null) {
					getParentILFrame().getViewContainer().requestFocusInWindow();
				}

				// Posted only after a full load, so ChartLoaded listeners see complete and
				// equalized series.
				ChartLoadedEvent event = new ChartLoadedEvent(this, mChart);

				EventRegistry.postEvent("ChartLoaded", event);
			}
		}
	}

	/**
	 * Called on order tracking updates and study changes. Re-equalizes and trims the series,
	 * recalculates both slots and redraws.
	 */
	@Override
	public void fireStudiesUpdated() {
		// make sure the time series of the bar lists are the same
		if (haveMultipleBars()) {
			BarCollectionUtil.equalizeBarTimes(barListArray[0], barListArray[1]);
		}

		if (orderStartTime != null) {
			for (BarCollection bar : barListArray) {
				BarCollectionUtil.trimToTime(bar, orderStartTime);
			}
		}

		for (int i = 0; i < barSymbolData.length(); i++) {
			recalculateStudies(i);
		}
		redrawAllCharts();
	}

	/**
	 * Passes each reply to doDataReceived through InvokeLater. target is the object that
	 * registered for the data-received event and is later removed from it.
	 */
	private class ReloadDataListener implements NHistoryListener {
		private Object target;
		protected MultiChartView mChart;

		public ReloadDataListener(Object target, MultiChartView mChart) {

			this.target = target;
			this.mChart = mChart;
		}

		@Override
		public void historyReturned(SymbologyInfo symbologyInfo,
				NHistoryRequest historyRequestOptions,
				NHistoryReturnedEvent event) {
			new InvokeLater(new DataReceivedInfo(event, target, mChart)) {
				@Override
				public void run() {
					DataReceivedInfo dataReceivedInfo = (DataReceivedInfo) getObject();

					doDataReceived(dataReceivedInfo.getEvent(),
							dataReceivedInfo.getTarget(),
							dataReceivedInfo.getMChart());
				}
			}.invoke();
		}
	}

	/**
	 * Bundles the three arguments so the InvokeLater runnable can get them back from getObject.
	 */
	private static class DataReceivedInfo {
		private Object target;
		private MultiChartView mChart;
		private NHistoryReturnedEvent event;

		public DataReceivedInfo(NHistoryReturnedEvent e, Object target,
				MultiChartView mChart) {
			event = e;
			this.mChart = mChart;
			this.target = target;
		}

		public NHistoryReturnedEvent getEvent() {
			return event;
		}

		public MultiChartView getMChart() {
			return mChart;
		}

		public Object getTarget() {
			return target;
		}
	}

	/**
	 * True only when both slots hold valid symbols. That is the condition for equalizing series
	 * and padding tick series.
	 */
	protected boolean haveMultipleBars() {
		boolean multipleBars = false;

		if (barSymbolData.getSymbolData(0) != null
				&& barSymbolData.getSymbolData(0).isSymbolValid()
				&& barSymbolData.getSymbolData(1) != null
				&& barSymbolData.getSymbolData(1).isSymbolValid()) {
			multipleBars = true;
		}

		return multipleBars;
	}

	/**
	 * Null slots count as complete, so a chart without an overlay only waits for slot 0.
	 */
	protected boolean barsComplete() {
		boolean barsComplete = true;

		for (BarCollection bc : barListArray) {
			if (bc != null) {
				if (bc.isCompleted() == false) {
					barsComplete = false;
					break;
				}
			}
		}

		return barsComplete;
	}

	/**
	 * Rebuilds the studies for one symbol slot in every pane.
	 */
	private void recalculateStudies(int barCollectionIndex) {
		for (ChartView chartView : chartViewList) {
			chartView.resetStudyCollectionToNewSymbol(barCollectionIndex);
		}
	}

	private void redrawLastBar() {
		for (ChartView chartView : chartViewList) {
			chartView.redrawLastBar();
		}
	}

	private void redoStudies() {
		for (ChartView chartView : chartViewList) {
			chartView.redoStudies();
		}
	}

	private void redrawTickCharts() {
		for (ChartView chartView : chartViewList) {
			chartView.redrawTickChart();
		}
	}

	/**
	 * Resets each pane's axis before repainting, so scale changes from new data or new settings
	 * take effect.
	 */
	protected void redrawAllCharts() {
		for (ChartView chartView : chartViewList) {
			chartView.resetAxis();
			chartView.repaint();
		}
	}

	/**
	 * Trend lines live in user settings collection 15. Its helper is created once and cached on
	 * that collection. Returns null when the collection is absent.
	 */
	private TrendLineCollection findTrendLineCollection() {
		TrendLineCollection trendLineCollection = null;
		SettingsCollection settingsCollection = UserData.getMasterUser()
				.getSettingsCollection(15);

		if (settingsCollection != null) {
			trendLineCollection = (TrendLineCollection) settingsCollection
					.getSettingsHelper();
			if (trendLineCollection == null) {
				trendLineCollection = new TrendLineCollection(UserData
						.getMasterUser(), settingsCollection);
				settingsCollection.setSettingsHelper(trendLineCollection);
			}
		}

		return trendLineCollection;
	}

	/**
	 * Returns null when the slot is empty or no trend-line collection exists. Lines are keyed by
	 * the slot's symbol and the current request options.
	 */
	public ArrayList<TrendLineData> getTrendLines(int symbolIndex) {
		ArrayList<TrendLineData> trendLines = null;

		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			TrendLineCollection trendLineCollection = findTrendLineCollection();

			if (trendLineCollection != null) {
				trendLines = trendLineCollection.getTrendLines(barSymbolData
						.getSymbolData(symbolIndex), getHistoryRequestOptions());
			}
		}

		return trendLines;
	}

	public void addTrendLine(TrendLineData trendlineData, int symbolIndex) {
		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			TrendLineCollection trendLineCollection = findTrendLineCollection();

			if (trendLineCollection != null) {
				trendLineCollection.addTrendLine(trendlineData, barSymbolData
						.getSymbolData(symbolIndex),
						getHistoryRequestOptions());
			}
		}
	}

	public boolean removeTrendLine(TrendLineData trendlineData, int symbolIndex) {
		boolean removed = false;

		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			TrendLineCollection trendLineCollection = findTrendLineCollection();

			if (trendLineCollection != null) {
				removed = trendLineCollection.removeTrendLine(trendlineData,
						barSymbolData.getSymbolData(symbolIndex),
						getHistoryRequestOptions());
			}
		}

		return removed;
	}

	/**
	 * When no order collection exists yet, creates one and returns it whatever the index.
	 * Otherwise returns the collection at a valid index, or null.
	 */
	public BarCollection getOrderBarCollection(int index) {

		BarCollection orderBarCollection = null;

		if (orderBarListArray.size() <= 0) {
			orderBarCollection = BarCollectionFactory.getInstance();
			orderBarListArray.add(orderBarCollection);
		} else if (index >= 0 && index < orderBarListArray.size()) {
			orderBarCollection = orderBarListArray.get(index);
		}

		return orderBarCollection;
	}

	public BarCollection getBarCollection(int barCollectionIndex) {
		return barListArray[barCollectionIndex];
	}

	/**
	 * Clears and releases every order collection but keeps them in the list.
	 */
	public void clearOrderBarCollections() {

		for (BarCollection barCollection : orderBarListArray) {
			barCollection.clear();
			barCollection.cleanup();
		}
	}

	/**
	 * Event name built from the slot's subscribed symbol, the request options and their field id.
	 * The slot must hold symbol data.
	 */
	protected String calcDataReceivedEventString(int symbolIndex) {
		return BarCollectionUtil.calcDataReceivedEventString(barSymbolData
				.getSymbolData(symbolIndex).getSubscribedSymbolString(),
				getHistoryRequestOptions(), getHistoryRequestOptions()
						.getFid());
	}

	/**
	 * Clears every slot's collection, then reloads. In order mode only slot 0 reloads: tick charts
	 * use the tick start and stop dates already set, and intraday charts request the order's
	 * market length at interval 1005 up to the market stop, listening for trades only while the
	 * order is open. Other intervals load nothing in order mode.
	 */
	public void reloadAllData() {
		for (int i = 0; i < barSymbolData.length(); i++) {
			clearCurrentBarCollection(i);

			if (isAnalyzingOrder()) {
				if (i == 0) {
					ChartOrderWrapper order = chartOrderList.getIndex(0);

					if (order != null) {
						if (getHistoryRequestOptions().isTick()) {

							if (getHistoryRequestOptions()
									.getTickStartDate() != null
									&& getHistoryRequestOptions()
											.getTickStopDate() != null) {
								long start = getHistoryRequestOptions()
										.getTickStartDate().getTimeInMillis();
								long stop = getHistoryRequestOptions()
										.getTickStopDate().getTimeInMillis();

								loadTickRangeData(i, stop, start,
										getHistoryRequestOptions());
							}

						} else if (getHistoryRequestOptions().isIntraDay()) {
							getHistoryRequestOptions().setNumOfBars(
									order.getMarketLength());
							getHistoryRequestOptions().setIntradayNumOfDays(1);
							getHistoryRequestOptions().setDailyNumOfDays(100);
							getHistoryRequestOptions().setTickNumOfDays(1);
							getHistoryRequestOptions().setFid(0);
							getHistoryRequestOptions().setDaysRequest(false);
							getHistoryRequestOptions().setTimeInterval(1005);

							boolean listenForTrades = !order
									.isOrderCompleted();

							RsiDate stopDate = null;
							GregorianCalendar stopCal = order.getMarketStop();

							if (stopCal != null) {
								stopDate = new RsiDate(stopCal.getTime());
							}

							loadData(i, stopDate, listenForTrades);

						}
					}
				}

			} else {
				loadData(i);
			}
		}
	}

	public void clearBarCollections() {
		for (int i = 0; i < barSymbolData.length(); i++) {
			clearCurrentBarCollection(i);
		}
	}

	/**
	 * Converts the millisecond range to whole seconds, widens it by the pre and post minutes,
	 * writes it back as the tick dates and subscribes. Example: initialTime 600,000 ms with 2 pre
	 * minutes gives 600 - 120 = 480 s, stored as 480,000 ms. A Bid or Ask study in slot 0 switches
	 * the field selector to the bid/ask one.
	 */
	public void loadTickRangeData(int symbolIndex, long completedTime,
			long initialTime, HistoryRequestOptions options) {
		int tradeType = ORDER_HISTORY_REQUEST_FIDS;
		boolean isBidAsk = isBidAskStudy(0);

		if (isBidAsk) {
			tradeType = ORDER_HISTORY_REQUEST_BID_ASK_FIDS;
		}

		getHistoryRequestOptions().setFid(tradeType);

		int postMinutes = options.getPostMinutes();
		int preMinutes = options.getPreMinutes();
		int startDate = (int) (initialTime / 1000L);
		int stopDate = (int) (completedTime / 1000L);

		// adjust the start and stop date to include pre and post minutes
		if (preMinutes > 0) {
			startDate -= preMinutes * 60;
		}

		if (postMinutes > 0) {
			stopDate += postMinutes * 60;
		}

		// load the data
		GregorianCalendar startCal = new GregorianCalendar();
		startCal.setTimeInMillis(startDate * 1000L);
		getHistoryRequestOptions().setTickStartDate(startCal);

		GregorianCalendar stopCal = new GregorianCalendar();
		stopCal.setTimeInMillis(stopDate * 1000L);
		getHistoryRequestOptions().setTickStopDate(stopCal);

		updateTitle();

		// Only a slot with a non-empty subscribed symbol is requested. The returned collection
		// goes into the slot before any data arrives, so the reply can be matched to it.
		if (barSymbolData.isValid(symbolIndex)) {
			setStatus(4);
			redrawAllCharts();

			HistoryCollection historyCollection = (HistoryCollection) UserData
					.getMasterUser().getSymbolSubscriber("HistoryCollection");
			ReloadDataListener listener = new ReloadDataListener(this, this);
			barListArray[symbolIndex] = historyCollection.subscribeTickRange(
					barSymbolData.getSymbolData(symbolIndex),
					getHistoryRequestOptions(), stopDate, startDate,
					tradeType, false, listener);
		}
	}

	/**
	 * Posted to the event thread by loadTickRangeDataAtPoint. Rebuilds the chart as ticks covering
	 * the given minutes on either side of the bar; with minutes 1 and a bar at 600,000 ms the
	 * range is 540,000 to 660,000 ms.
	 */
	public class TickRangeRqstThread implements Runnable {
		private int minutes;
		private int barIndex;
		private int collectionIndex;

		public TickRangeRqstThread(int collectionIndex, int barIndex,
				int minutes) {

			setName("Tick Range Request");
			this.collectionIndex = collectionIndex;
			this.barIndex = barIndex;
			this.minutes = minutes;
		}

		@Override
		public void run() {
			BarCollection barList = getBarCollection(collectionIndex);

			if (barList != null) {
				BarData barData = barList.getBarAt(barIndex);

				if (barData != null) {
					GregorianCalendar barDate = barData.getTime();

					if (barDate != null) {
						long barTime = barData.getTime().getTimeInMillis();
						long completedTime = barTime + minutes * 60L * 1000L;
						long initialTime = barTime - minutes * 60L * 1000L;

						// just in case the orders got added after the initial
						// data was loaded.
						ChartOrderWrapper order = chartOrderList.getIndex(0);

						if (order != null && initialTime > order
								.getLastFillTime()) {

							long closestOrderTime = order.getLastFillTime();

							if (closestOrderTime > 0) {
								completedTime = barTime + minutes * 60L * 1000L;
								initialTime = barTime - minutes * 60L * 1000L;
							}
						}

						// Switches to interval 1000, which getTimeIntervalString labels as ticks,
						// before clearing and reloading.
						getHistoryRequestOptions().setTimeInterval(1000);

						clearBarCollections();

						if (completedTime < initialTime) {
							StringOut
									.print("Warning: Tick range request has a completed time "
											+ completedTime
											+ " < initial time "
											+ initialTime);
						}

						loadTickRangeData(0, completedTime, initialTime,
								getHistoryRequestOptions());
					}
				}
			}
		}
	}

	public void loadTickRangeDataAtPoint(int barIndex) {
		SwingUtilities.invokeLater(new TickRangeRqstThread(0, barIndex, 1));
	}

	/**
	 * A plain load drops any tick range, requests without a stop date and keeps listening for
	 * trades.
	 */
	private void loadData(int symbolIndex) {
		getHistoryRequestOptions().setTickStopDate(null);
		getHistoryRequestOptions().setTickStartDate(null);

		loadData(symbolIndex, null, true);
	}

	/**
	 * Sets status 4 and redraws, so the panes show a loading state while the subscription fills.
	 */
	private void loadData(int symbolIndex, RsiDate stopDate,
			boolean listensForTrades) {
		updateTitle();

		if (barSymbolData.isValid(symbolIndex)) {
			setStatus(4);
			redrawAllCharts();

			HistoryCollection historyCollection = (HistoryCollection) UserData
					.getMasterUser().getSymbolSubscriber("HistoryCollection");

			barListArray[symbolIndex] = historyCollection
					.subscribeBar(barSymbolData.getSymbolData(symbolIndex),
							getHistoryRequestOptions(), getHistoryRequestOptions().getFid(),
							stopDate, listensForTrades, new ReloadDataListener(
									this, this));
		}

	}

	public int getBarSize() {
		return getHistoryRequestOptions().getBarSize();
	}

	public int getFilledBarListSize(int barCollectionIndex) {
		int barListSize = 0;
		BarCollection barList = getBarCollection(barCollectionIndex);
		if (barList != null) {
			barListSize = barList.getFilledBarListSize();
		}
		return barListSize;
	}

	public int getBarListSize(int barCollectionIndex) {
		int barListSize = 0;
		BarCollection barList = getBarCollection(barCollectionIndex);
		if (barList != null) {
			barListSize = barList.size();
		}
		return barListSize;
	}

	/**
	 * Compares both subscribed strings, ignoring case. A null slot throws an exception, which is
	 * caught and gives false.
	 */
	private boolean symbolsAreSame() {
		boolean same = false;

		try {
			String sym1 = barSymbolData.getSymbolData(0)
					.getSubscribedSymbolString();
			String sym2 = barSymbolData.getSymbolData(1)
					.getSubscribedSymbolString();

			if ((sym1 != null) && (sym2 != null)) {
				if (sym1.equalsIgnoreCase(sym2)) {
					same = true;
				}
			}
		} catch (Exception e) {
			// symbol data may not be set yet
		}

		return same;
	}

	@Override
	public void setSymbol(String inSymbol) {
		setSymbolString(inSymbol, 0, true, false, null);
	}

	public void setSymbol(String inSymbol, int symbolIndex,
			boolean isOrderSymbol) {
		setSymbolString(inSymbol, symbolIndex, true, isOrderSymbol, null);
	}

	public void setSymbol(String inSymbol, int symbolIndex,
			boolean isOrderSymbol, OrderSymbolSubscriptionListener orderSymListener) {
		setSymbolString(inSymbol, symbolIndex, true, isOrderSymbol,
				orderSymListener);
	}

	/**
	 * Slot 1 with a non-empty string turns the overlay on; slot 0 updates the quick quote. The
	 * slot is torn down and resubscribed only when the new string, ignoring case, matches neither
	 * the current subscribed string nor the display string. Otherwise the order listener is told
	 * at once that the symbol is ready.
	 */
	public void setSymbolString(String symbolString, int symbolIndex,
			boolean loadDataNow, boolean isOrderSymbol, OrderSymbolSubscriptionListener orderSymListener) {
		if (symbolIndex == 1) {
			if ((symbolString != null) && (symbolString.length() != 0)) {
				setLeftYAxisVisible(true);
			}
		} else {
			// update the quick quote view
			if (qqView != null) {
				qqView.setSymbol(symbolString);
			}
		}

		String oldSymbolSubscribedString = EMPTY_STRING;
		String oldSymbolDisplayString = EMPTY_STRING;

		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			oldSymbolSubscribedString = barSymbolData
					.getSymbolData(symbolIndex).getSubscribedSymbolString();
			oldSymbolDisplayString = barSymbolData.getSymbolData(symbolIndex)
					.getDisplaySymbolString();
		}

		if ((oldSymbolSubscribedString == null)
				|| !((oldSymbolSubscribedString
						.equalsIgnoreCase(symbolString) || oldSymbolDisplayString
						.equalsIgnoreCase(symbolString)))) {
			// The collection is cleared first, because its event name is built from the symbol
			// data cleared next.
			clearCurrentBarCollection(symbolIndex);

			clearCurrentSymbolData(symbolIndex);

			subscribeHistorySymbol(symbolString, symbolIndex, loadDataNow,
					isOrderSymbol, orderSymListener);
		} else {
			if (orderSymListener != null){
				orderSymListener.subscribed();
			}
		}
	}

	/**
	 * Arguments captured for the deferred subscription.
	 */
	private static class HistorySubscribeInfo {
		public String symbolString;
		public int symbolIndex;
		public boolean loadDataNow;
		public boolean isOrderSymbol;
		public OrderSymbolSubscriptionListener orderSymListener;
	}

	/**
	 * Deferred through InvokeLater. The listener created inside becomes the current one for its
	 * slot, so any older pending listener ignores its own result. Options go to their underlier
	 * when the cycle setting is on and OCPortfolio exists; otherwise the portfolio calls the
	 * listener when the symbol resolves.
	 */
	private void subscribeHistorySymbol(String symbolString, int symbolIndex,
			boolean loadDataNow, boolean isOrderSymbol, OrderSymbolSubscriptionListener orderSymListener) {
		HistorySubscribeInfo ssi = new HistorySubscribeInfo();
		ssi.symbolString = symbolString;
		ssi.symbolIndex = symbolIndex;
		ssi.loadDataNow = loadDataNow;
		ssi.isOrderSymbol = isOrderSymbol;
		ssi.orderSymListener = orderSymListener;

		InvokeLater later = new InvokeLater(ssi) {
			@Override
			public void run() {
				HistorySubscribeInfo ssi = (HistorySubscribeInfo) getObject();

				currentHistorySymbolChangedListener[symbolIndex] = new HistorySymbolChangedListener(
						ssi.symbolIndex, ssi.loadDataNow, ssi.isOrderSymbol, ssi.orderSymListener);

				// Resolves the portfolio's subscribe string; the option path below still passes
				// the string as it was given.
				ssi.symbolString = UserData.getMasterUser().getPortfolio()
						.getSubscribeString(ssi.symbolString);
				SymbologyInfo symbologyInfo = new SymbologyInfo(ssi.symbolString);

				if (symbologyInfo.isOption() && getCycleOptionsUnderlier()) {
					OCPortfolio ocPortfolio = (OCPortfolio) UserData
							.getMasterUser().getSubscriber("OCPortfolio");

					if (ocPortfolio != null) {
						ChartOptionDataRefreshListener listener = new ChartOptionDataRefreshListener(
								symbolString,
								currentHistorySymbolChangedListener[symbolIndex]);
						ocPortfolio.requestOrphanOptionData(symbolString, true,
								listener);
					}
				} else {
					UserData
							.getMasterUser()
							.getPortfolio()
							.addSymbolChangedListener(
									symbologyInfo,
									AutomaticFieldLineHelper
											.getFieldIDCollection(),
									currentHistorySymbolChangedListener[symbolIndex]);
				}
			}
		};
		
		later.invoke();
	}

	/**
	 * Works only once: it unsubscribes itself on the first refresh. It ignores the result if its
	 * history listener is no longer current for either slot. Otherwise it shows the underlier in
	 * the quick quote and symbol field and subscribes the same history listener to it.
	 */
	class ChartOptionDataRefreshListener implements OptionDataRefreshListener {
		private HistorySymbolChangedListener historySymbolChangedListener;
		private String symbol;

		public ChartOptionDataRefreshListener(String symbol,
				HistorySymbolChangedListener historySymbolChangedListener) {

			this.symbol = symbol;
			this.historySymbolChangedListener = historySymbolChangedListener;
		}

		@Override
		public void dataRefreshed(OptionData data) {
			OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser()
					.getSubscriber("OCPortfolio");

			ocPortfolio.unsubscribeOrphanOptionData(data, this);

			if ((currentHistorySymbolChangedListener[0] != historySymbolChangedListener)
					&& (currentHistorySymbolChangedListener[1] != historySymbolChangedListener)) {
				return;
			}

			String underlier = data.getUnderlier();

			if (underlier != null) {
				SymbologyInfo symbologyInfo = new SymbologyInfo(underlier);

				// update the quick quote view
				if (qqView != null) {
					qqView.setSymbol(underlier);
				}

				parentView.updateSymbolText(underlier, "");
				UserData.getMasterUser().getPortfolio()
						.addSymbolChangedListener(symbologyInfo,
								AutomaticFieldLineHelper.getFieldIDCollection(),
								historySymbolChangedListener);
			} else {
				StringOut.println("Chart: could not find the underlier for " + symbol);
			}
		}
	}

	/**
	 * One instance per subscription request, holding the slot and what to do once the symbol
	 * resolves.
	 */
	private class HistorySymbolChangedListener implements
			NSymbolChangedListener {
		private int symbolIndex;
		private boolean loadDataNow;
		private boolean isOrderSymbol;
		private OrderSymbolSubscriptionListener orderSymListener;

		public HistorySymbolChangedListener(int symbolIndex,
				boolean loadDataNow, boolean isOrderSymbol, OrderSymbolSubscriptionListener orderSymListener) {
			this.symbolIndex = symbolIndex;
			this.loadDataNow = loadDataNow;
			this.isOrderSymbol = isOrderSymbol;
			this.orderSymListener = orderSymListener;
		}

		/**
		 * symbolChangedNow acts only on events whose type is 1.
		 */
		@Override
		public int getChangeTypeMask() {
			return 1;
		}

		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo,
				final NSymbolChangedEvent event) {
			// Portfolio callbacks move to the event thread before they touch the charts.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					symbolChangedNow(symbologyInfo, event);
				}
			});
		}

		private void symbolChangedNow(SymbologyInfo symbologyInfo,
				NSymbolChangedEvent event) {

			// A listener that is no longer current for its slot only unregisters itself.
			if (currentHistorySymbolChangedListener[symbolIndex] == this) {
				if (event.getType() == 1) {
					// Picking an ordinary symbol during order analysis leaves order mode and
					// restores request options of 100 bars, interval 1005, bar size 1, no pre or
					// post minutes and no tick range.
					if (isAnalyzingOrder && !isOrderSymbol) {
						removeOrderViews();
						getHistoryRequestOptions().setNumOfBars(100);
						getHistoryRequestOptions().setTimeInterval(1005);
						getHistoryRequestOptions().setBarSize(1);
						getHistoryRequestOptions().setPostMinutes(0);
						getHistoryRequestOptions().setPreMinutes(0);
						getHistoryRequestOptions().setTickStartDate(null);
						getHistoryRequestOptions().setTickStopDate(null);
					}

					// Stores the symbol, then records its market state. That way the last-bar
					// timer does not treat a market that was already open as just opened and
					// reload everything.
					barSymbolData.setSymbolData(symbolIndex, event
							.getSymbolData());

					// record the market open state of the new symbol
					aMarketJustOpened();

					parentView.setSymbol(event.getSymbolData(), symbolIndex,
							isOrderSymbol);

					if (event.getError() == 0) {

						if (loadDataNow) {
							// With both slots valid, everything reloads so the pair stays aligned.
							// The order listener is only told on the single-slot path.
							if (haveMultipleBars()) {
								reloadAllData();
							} else {
								loadData(symbolIndex);
								if(orderSymListener != null){
									orderSymListener.subscribed();
								}
							}
						}

						// if symbols are the same then just reuse chart data
						// for overlay
						if (symbolsAreSame() && symbolIndex == 1) {
							// An overlay of the main symbol shares slot 0's collection instead of
							// requesting it a second time.
							barListArray[symbolIndex] = barListArray[0];

							recalculateStudies(symbolIndex);

						}

					} else if ((event.getError() == 4110)
							|| (event.getError() == 4352)) {
						// Error codes 4110 and 4352 are reported as insufficient rights and set
						// status 3. Any other error code still attempts a load.
						System.out
								.println("Insufficient rights to symbol " + symbologyInfo.getOriginalString());

						setStatus(3);

						redrawAllCharts();
					} else {
						loadData(symbolIndex);
						if(orderSymListener != null){
							orderSymListener.subscribed();
						}
					}

					// Tells the frame that the first symbol has arrived while a layout is loading.
					if ((mainFrame instanceof InitialSymbolLoaded)
							&& ExpiredFuturesManager.getInstance()
									.isLayoutLoading()) {
						((InitialSymbolLoaded) mainFrame)
								.setIntitalSymbolLoaded(true);
					}

					// The listener unregisters after handling its event, so each listener handles
					// at most one change.
					UserData
							.getMasterUser()
							.getPortfolio()
							.removeSymbolChangedListener(event.getSymbolData(),
									this);

					AutoRollExpiredFuturesUtil.checkExpiredFutures(
							getParentView(), event.getSymbolData(),
							getSymbolTextField());
				}
			} else {
				UserData.getMasterUser().getPortfolio()
						.removeSymbolChangedListener(event.getSymbolData(),
								this);
			}
		}
	}

	@Override
	public void updateTitle() {
		String title = getViewTitle();
		parentView.setTitle(title);
	}

	/**
	 * Builds the title from the display symbols from the last slot to the first, then a colon, the
	 * interval, the studies, two spaces and company name attribute 3852. The name comes from slot
	 * 0, or from slot 1 only when slot 0 is null. With AAA in slot 0 and BBB in slot 1 it begins
	 * BBB AAA then the colon.
	 */
	private String getViewTitle() {
		String timePeriodString = getTimeIntervalString();

		String studyStrings = getStudyStrings();

		String companyName = EMPTY_STRING;

		if (barSymbolData.getSymbolData(0) != null) {
			SymbolAttributeData companyNameAD = barSymbolData.getSymbolData(0)
					.getAttribute(3852);

			if (companyNameAD != null) {
				companyName = companyNameAD.toString();
			}
		}

		else if (barSymbolData.getSymbolData(1) != null) {
			SymbolAttributeData companyNameAD = barSymbolData.getSymbolData(1)
					.getAttribute(3852);

			if (companyNameAD != null) {
				companyName = companyNameAD.toString();
			}
		}
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = barSymbolData.length() - 1; i >= 0; i--) {
			if (barSymbolData.getSymbolData(i) != null)
				stringBuilder.append(
						barSymbolData.getSymbolData(i).getDisplaySymbolString())
						.append(" ");
		}
		stringBuilder.append(": ").append(timePeriodString).append(" ").append(
				studyStrings).append("  ").append(companyName);

		return stringBuilder.toString();
	}

	/**
	 * Pane study strings joined with a spaced dash, from top to bottom.
	 */
	private String getStudyStrings() {
		StringBuilder studyStrings = new StringBuilder();

		Iterator<ChartView> iter = chartViewList.iterator();

		while (iter.hasNext()) {
			ChartView chartView = iter.next();
			studyStrings.append(chartView.getStudyStrings());

			if (iter.hasNext()) {
				studyStrings.append(" - ");
			}
		}

		return studyStrings.toString();
	}

	/**
	 * True when any pane's collection for the slot has a study titled Bid or Ask; the search stops
	 * at the first match.
	 */
	private boolean isBidAskStudy(int symbolIndex) {
		boolean isFound = false;

		Iterator<ChartView> iter = chartViewList.iterator();

		while (iter.hasNext()) {
			ChartView chartView = iter.next();
			StudyCollectionData scd = chartView.getStudyCollection(symbolIndex);
			StudyInfoData bidStudy = scd.findStudyInfo("Bid");
			StudyInfoData askStudy = scd.findStudyInfo("Ask");

			isFound = bidStudy != null || askStudy != null;

			if (isFound)
				break;
		}

		return isFound;
	}

	/**
	 * Code 1005 and any code not listed both put the bar size between the parenthesis labels; bar
	 * size 5 gives the left label, then 5, then the minute label.
	 */
	private String getTimeIntervalString() {
		String timePeriodString = null;

		switch (getHistoryRequestOptions().getTimeInterval()) {
		case 1000:
			timePeriodString = TI_TICK_STRING;
			break;
		case 1001:
			timePeriodString = TI_DAILY_STRING;
			break;
		case 1002:
			timePeriodString = TI_WEEKLY_STRING;
			break;
		case 1003:
			timePeriodString = TI_MONTHLY_STRING;
			break;
		case 1004:
			timePeriodString = TI_TICKBARS_STRING;
			break;
		case 1005:
			timePeriodString = TI_LEFTPAREN_STRING
					+ getHistoryRequestOptions().getBarSize()
					+ TI_MIN_RIGHTPAREN_STRING;
			break;
		default:
			timePeriodString = TI_LEFTPAREN_STRING
					+ getHistoryRequestOptions().getBarSize()
					+ TI_MIN_RIGHTPAREN_STRING;

		}
		return timePeriodString;
	}

	public String getSymbolString(int symbolIndex) {
		String symbolString = EMPTY_STRING;

		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			symbolString = barSymbolData.getSymbolData(symbolIndex)
					.getDisplaySymbolString();
		}

		return symbolString;
	}

	public String getDisplaySymbolString(int symbolIndex) {
		String displayString = EMPTY_STRING;

		if (barSymbolData.getSymbolData(symbolIndex) != null) {
			displayString = barSymbolData.getSymbolData(symbolIndex)
					.getDisplaySymbolString();
		}

		return displayString;
	}

	public SymbolData getSymbolData(int symbolIndex) {
		return barSymbolData.getSymbolData(symbolIndex);
	}

	public SymbolData[] getSymbolDatas() {
		return barSymbolData.getArray();
	}

	public int getTimeInterval() {
		return getHistoryRequestOptions().getTimeInterval();
	}

	@Override
	public void doKeyEvent(KeyEvent e) {
		processKeyEvent(e);
	}

	/**
	 * Arrow keys scroll all panes together and are consumed, except when they come from the symbol
	 * combo box editor, which still needs them. All other keys go to the parent view.
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {

		if (this.isArrowKey(e)) {
			scrollCharts(e);
			if (!(e.getSource() instanceof SymbolTextField.SymbolComboBoxEditor)) {
				e.consume();
			}

		} else {
			parentView.doKeyEvent(e);
		}
	}

	protected void scrollCharts(KeyEvent e) {
		for (ChartView chartView : chartViewList) {
			chartView.doKeyEvent(e);
		}
	}

	/**
	 * Merges each pane's study collection for the slot into a new collection and returns its
	 * elements.
	 */
	public Enumeration<?> getStudyCollectionElements(int symbolIndex) {
		StudyCollectionData allStudies = new StudyCollectionData();

		for (ChartView chartView : chartViewList) {
			StudyCollectionData sc = chartView.getStudyCollection(symbolIndex);
			allStudies.addStudies(sc);
		}

		return allStudies.elements();
	}

	/**
	 * Same conversion as setLastClickPoint(MouseEvent), but returns the point without storing it.
	 */
	public Point getClickPoint(MouseEvent me) {
		Point iPoint, mcvPoint, returnClick;

		returnClick = new Point();

		Component invoker = me.getComponent();
		iPoint = invoker.getLocationOnScreen();
		mcvPoint = getLocationOnScreen();

		returnClick.x = me.getX();
		returnClick.y = me.getY();

		returnClick.translate(iPoint.x - mcvPoint.x, iPoint.y - mcvPoint.y);

		return returnClick;
	}

	/**
	 * The expansion is applied through the top pane. Drawing is then paused on every pane and the
	 * scroll panes are revalidated from the bottom up; componentResized turns drawing back on.
	 */
	public void expandCharts() {
		ChartView chartView = chartViewList.get(0);
		chartView.expandChart();

		for (int i = chartViewList.size() - 1; i >= 0; i--) {
			chartView = chartViewList.get(i);
			chartView.setDoDrawing(false);
			chartView.getScrollpane().invalidate();
			chartView.getScrollpane().validate();
		}
		scrollToEnd();
	}

	/**
	 * Order mode forces the full ratio so the whole order range is shown, and each pane then
	 * clamps its own view ratio.
	 */
	public void ensureSaneViewRatio() {
		if (isAnalyzingOrder()) {
			setNormalViewToViewAllRatio(MAX_RATIO);
		}

		for (int i = chartViewList.size() - 1; i >= 0; i--) {
			ChartView chartView = chartViewList.get(i);

			chartView.getScrollPanel().ensureValidViewRatio();
		}
	}

	private void scrollToEnd() {
		for (ChartView chartView : chartViewList) {
			chartView.scrollToEnd();
		}
	}

	/**
	 * Condenses through the top pane, revalidates each scroll panel, lays out this view again,
	 * redraws and scrolls to the newest bar.
	 */
	public void condenseCharts() {
		ChartView chartView = chartViewList.get(0);
		chartView.condenseChart();

		for (int i = chartViewList.size() - 1; i >= 0; i--) {
			chartView = chartViewList.get(i);
			chartView.revalidateScrollPanel();
		}
		invalidate();
		validate();
		redrawAllCharts();
		scrollToEnd();
	}

	public void viewNormal() {
		for (ChartView chartView : chartViewList) {
			chartView.viewNormal();
			chartView.viewNormal();
		}
		validate();
		redrawAllCharts();
	}

	public void viewAllDataPoints() {
		for (ChartView chartView : chartViewList) {
			chartView.viewAllDataPoints();
		}
		validate();
		redrawAllCharts();
	}

	public int getChartIndex(ChartView inChartView) {
		return chartViewList.indexOf(inChartView);
	}

	public List<ChartView> getChartViewList() {
		return chartViewList;
	}

	public Iterator<ChartView> getCharts() {
		return chartViewList.iterator();
	}

	public ChartView getFirstChart() {
		return chartViewList.get(0);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getScrollValue() {
		int scrollValue = 0;

		if (chartViewList.size() > 0) {
			ChartView lastChartView = chartViewList
					.get(chartViewList.size() - 1);

			scrollValue = lastChartView.getScrollValue();
		}

		return scrollValue;
	}

	/**
	 * Also sets the parent background from the scheme's BG color and pushes the scheme to every
	 * pane and to the quick quote. A null scheme skips the background and the panes.
	 */
	@Override
	public void setCurrentColorScheme(ColorScheme newCS) {
		setCurrentColorScheme(newCS, true);
	}

	public void setCurrentColorScheme(ColorScheme newCS, boolean redraw) {
		super.setCurrentColorScheme(newCS);

		if (newCS != null) {
			Color backgroundColor = newCS.getColor("BG");
			parentView.setBackground(backgroundColor);

			for (ChartView chartView : chartViewList) {
				chartView.setCurrentColorScheme(newCS);
			}
		}

		if (redraw) {
			redrawAllCharts();
		}

		if (qqView != null) {
			qqView.setCurrentColorScheme(newCS);
		}
	}

	/**
	 * Any action command this view receives is taken as a study name and added to the last clicked
	 * pane.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		newStudy(cmd);
	}

	private int getNumberOfCharts() {
		return chartViewList.size();
	}

	/**
	 * Adds or removes bottom panes one at a time until the count matches. The target must lie
	 * between 1 and MAX_NUM_CHARTS, because the loop stops only on equality and addNewStudy adds
	 * nothing at the limit.
	 */
	public void setNumberOfCharts(int newNumOfCharts) {
		for (int currentNumberOfCharts = getNumberOfCharts(); currentNumberOfCharts != newNumOfCharts; currentNumberOfCharts = getNumberOfCharts()) {
			if (currentNumberOfCharts > newNumOfCharts) {
				ChartView lastChart = chartViewList
						.get(currentNumberOfCharts - 1);

				removeChart(lastChart);
			} else {
				addNewStudy();
			}
		}
	}

	/**
	 * Counts non-null slots; an empty placeholder symbol still counts.
	 */
	public int getSymbolCount() {
		int count = 0;

		for (int i = 0; i < barSymbolData.length(); i++) {
			if (barSymbolData.getSymbolData(i) != null) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Writes slot 0's bars and every non-basic slot 0 study result to an .xls workbook in the temp
	 * directory, then opens it. Row 0 holds the headers, bar i goes to row i + 1, and study
	 * columns start at column 5.
	 */
	public class ExportStudiesAction extends AbstractAction {
		private static final long serialVersionUID = 6698558790103101565L;
		/**
		 * kk is the hour-of-day field running from 1 to 24.
		 */
		private SimpleDateFormat DATE = new SimpleDateFormat(
				"kk:mm:ss MM/dd/yy");

		public ExportStudiesAction() {
			putValue(Action.NAME, "Export");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet("Chart Export");

			HSSFRow headerRow = sheet.createRow(0);

			int column = 0;
			int row = 1;

			int dateCol = 0;
			int openCol = 1;
			int highCol = 2;
			int lowCol = 3;
			int closeCol = 4;

			HSSFRichTextString text = new HSSFRichTextString("Date");
			headerRow.createCell(dateCol).setCellValue(text);
			text = new HSSFRichTextString("Open");
			headerRow.createCell(openCol).setCellValue(text);

			text = new HSSFRichTextString("High");
			headerRow.createCell(highCol).setCellValue(text);

			text = new HSSFRichTextString("Low");
			headerRow.createCell(lowCol).setCellValue(text);

			text = new HSSFRichTextString("Close");
			headerRow.createCell(closeCol).setCellValue(text);

			BarCollection barCollection = getBarCollection(0);

			if (barCollection != null) {
				for (BarData barData : barCollection) {
					HSSFRow dataRow = sheet.createRow(row++);

					if (barData != null) {
						if (barData.getTime() != null) {
							String dateString = DATE
									.format(barData.getTime().getTime());
							text = new HSSFRichTextString(dateString);
							dataRow.createCell(dateCol).setCellValue(text);
						}
						dataRow.createCell(openCol).setCellValue(
								barData.getOpenDouble());
						dataRow.createCell(highCol).setCellValue(
								barData.getHighDouble());
						dataRow.createCell(lowCol).setCellValue(
								barData.getLowDouble());
						dataRow.createCell(closeCol).setCellValue(
								barData.getCloseDouble());
					}
				}

				sheet.autoSizeColumn((short) dateCol);
				sheet.autoSizeColumn((short) openCol);
				sheet.autoSizeColumn((short) highCol);
				sheet.autoSizeColumn((short) lowCol);
				sheet.autoSizeColumn((short) closeCol);

				column = 5;

				Iterator<ChartView> iter = chartViewList.iterator();

				while (iter.hasNext()) {
					ChartView chartView = iter.next();

					StudyCollectionData studyCollection = chartView
							.getStudyCollection(0);

					Enumeration<?> studyInfoDataEnum = studyCollection.elements();

					while (studyInfoDataEnum.hasMoreElements()) {
						StudyInfoData studyInfoData = (StudyInfoData) studyInfoDataEnum
								.nextElement();

						if (!studyInfoData.getBasicType()) {
							String title = studyInfoData.getTitle();

							List<StudyResultData> studyResults = studyInfoData
									.getResults();

							for (StudyResultData results : studyResults) {
								String name = title + "-" + results.getName();

								text = new HSSFRichTextString(name);
								headerRow.createCell(column).setCellValue(text);

								// Study results can be shorter than the bar list and are aligned
								// to its end. With 100 total bars and 80 results, startIndex is
								// 20, so result 0 goes to row 21 and result 79 to row 100.
								int startIndex = results.getTotalBars()
										- results.size();
								int size = results.size();
								int numberType = results.getNumberType();
								int displayType = results.getDisplayPriceBase();

								for (int index = 0; index < size + startIndex; index++) {
									int actualIndex = index - startIndex;
									if (actualIndex >= 0) {
										HSSFRow dataRow = sheet
												.getRow(index + 1);
										if (dataRow == null) {
											dataRow = sheet
													.createRow(index + 1);
										}
										long value = results
												.getResultAt(actualIndex);

										// Number type 49 is written raw. Other types are formatted
										// with the result's price base and parsed back with the
										// default locale's NumberFormat; values that fail to parse
										// are skipped.
										if (numberType == 49) {
											dataRow.createCell(column)
													.setCellValue(value);
										} else {
											try {
												double numValue = NumberFormat
														.getInstance()
														.parse(
																NumberFormatUtil
																		.toString(
																				value,
																				numberType,
																				displayType))
														.doubleValue();
												dataRow.createCell(column).setCellValue(numValue);
											} catch (ParseException pe) {
												pe.printStackTrace();
											}
										}
									}
								}
								sheet.autoSizeColumn((short) column);
								column++;
							}
						}
					}
				}
				// Freezes the header row.
				sheet.createFreezePane(0, 1);
				try {
					// Each export overwrites the same chart.xls in the temp directory.
					File outputFile = new File(HomeDirectoryUtil
							.findTempDirectory(), "chart.xls");
					FileOutputStream fileOut = new FileOutputStream(outputFile);

					workbook.write(fileOut);
					fileOut.close();
					Desktop.getDesktop().open(outputFile);
				} catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Defaults used when a layout lacks these keys, because loadLayout passes the current values
	 * as fallbacks.
	 */
	protected boolean majorTimeGridOn = false;
	protected boolean majorGridOn = false;
	protected boolean minorGridOn = true;
	private boolean horizontalGridOn = true;
	private boolean intradayTimeLabelsOn = true;

	/**
	 * Null until loadLayout sets it, with orange as the default; saveLayout skips it while it is
	 * null.
	 */
	private Color lastLineColor;
	private Color infoLayerColor = Color.DARK_GRAY;
	private Color infoLayerFontColor = Color.WHITE;
	private float infoLayerAlpha = 0.75f;
	private Font infoLayerFont = DEFAULT_INFO_LAYER_FONT;
	private boolean cycleOptionsUnderlier = false;

	/**
	 * Restores settings from keys prefixed with name. Panes are first cut back to one, then
	 * numCharts panes are rebuilt, each reading its settings under name plus its layout id plus
	 * its pane index, as saveLayout writes them. Symbols are applied only when both the parent and
	 * the layout allow it, followed by a full reload.
	 */
	@Override
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);

		getHistoryRequestOptions().loadLayout(name, layout);

		while (chartViewList.size() > 1) {
			removeChart(chartViewList.get(1));
		}
		int numCharts = layout.getInt(name + NUM_OF_CHARTS_LID, 1);

		ChartView firstChartView = chartViewList.get(0);

		firstChartView.loadLayout(name + firstChartView.getLayoutID() + 0,
				layout);

		// An exception while adding panes is printed, and the remaining settings still load.
		try {
			ChartView chartView = firstChartView;

			for (int i = 1; i < numCharts; i++) {
				chartView = addNewStudy();
				chartView.loadLayout(name + chartView.getLayoutID() + i, layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setChartDividerLocations(name, layout, numCharts);

		String toolBarVisible = layout.get(name + TOOL_BAR_VISIBLE);

		if ("false".equals(toolBarVisible)) {
			hideToolBar();
		}

		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);

		if (hideToolsStr != null) {
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;

			getToolBar().setToolsHidden(hideTools);
		}

		boolean major = layout.getBoolean(name + MAJORGRIDS_STRING_LID,
				getMajorGridOn());
		boolean majorTime = layout.getBoolean(
				name + MAJORTIMEGRIDS_STRING_LID, getMajorTimeGridOn());
		boolean minor = layout.getBoolean(name + MINORGRIDS_STRING_LID,
				getMinorGridOn());
		boolean horizontal = layout.getBoolean(name
				+ HORIZONTALGRIDS_STRING_LID, getHorizontalGridOn());
		boolean intradayTimeLabels = layout.getBoolean(name
				+ INTRADAY_TIME_STRING_LID, getIntradayTimeLabelsOn());
		int lastLineColorInt = layout.getInt(name + LAST_LINE_COLOR, Color.ORANGE.getRGB());

		int infoLayerColorInt = layout.getInt(name + INFO_LAYER_COLOR, Color.DARK_GRAY.getRGB());
		int infoLayerFontColorInt = layout.getInt(name + INFO_LAYER_FONT_COLOR, Color.WHITE.getRGB());
		// Alpha is stored as a percent: 75 becomes 0.75.
		int infoLayerAlpha = layout.getInt(name + INFO_LAYER_ALPHA, 75);
		Font infoLayerFont = layout.getFont(name + INFO_LAYER_FONT, DEFAULT_INFO_LAYER_FONT);

		setMajorGridOn(major);
		setMajorTimeGridOn(majorTime);
		setMinorGridOn(minor);
		setHorizontalGridOn(horizontal);
		setIntradayTimeLabelsOn(intradayTimeLabels);
		setLastLineColor(new Color(lastLineColorInt));

		setInfoLayerColor(new Color(infoLayerColorInt));
		setInfoLayerFontColor(new Color(infoLayerFontColorInt));
		setInfoLayerAlpha(infoLayerAlpha / 100f);
		setInfoLayerFont(infoLayerFont);

		// An unparsable ratio is ignored. A valid one sets both the current and the default ratio.
		String ratioString = layout.get(name + NORMAL_VIEW_RATIO_LID);

		if (ratioString != null) {
			try {
				float ratio = Float.parseFloat(ratioString);

				setNormalViewToViewAllRatio(ratio);
				setDefaultNormalViewToViewAllRatio(ratio);
			} catch (Exception e) {
			}
		}

		boolean viewAll = layout.getBoolean(name + VIEWALL_LID, true);

		setViewAll(viewAll);

		int xUnits = layout.getInt(name + XEXTRA_UNITS_LID, getXExtraUnits());
		setXExtraUnits(xUnits);

		int xPercent = layout.getInt(name + XPERCENT_BUFFER_LID, 0);
		setXAxisPaddingPercent(xPercent);

		int yTopUnits = layout.getInt(name + YTOP_SPACE_LID, getYTopSpace());
		setYTopSpace(yTopUnits);

		int yBottomUnits = layout.getInt(name + YBOTTOM_SPACE_LID,
				getYBottomSpace());
		setYBottomSpace(yBottomUnits);

		// Default padding selection when none is saved: 3 if a day buffer was set on a non-tick
		// chart, else 1 if extra units are positive, else 0.
		boolean isTickChart = getHistoryRequestOptions().isTick();
		int xPaddingSelection = 0;
		boolean isDayBuffer = layout.getBoolean(name
				+ DAY_BUFFER, false);

		if (isDayBuffer && !isTickChart) {
			xPaddingSelection = 3;
		} else if (xUnits > 0) {
			xPaddingSelection = 1;
		}

		int xAxisPaddingInt = layout.getInt(name + XAXIS_PADDING_SELECTION,
				xPaddingSelection);
		setXAxisPaddingSelection(xAxisPaddingInt);

		boolean isCycleOptionsUnderlier = layout.getBoolean(name
				+ CYCLE_OPTIONS_UNDERLIER, false);
		setCycleOptionsUnderlier(isCycleOptionsUnderlier);

		// qqView and splitPane exist only with feature 60, as set up in the constructor.
		if (UserData.getMasterUser().isFeatureEnabled(60)) {
			qqView.loadLayout(name, layout);
			lastSplitPaneLocation = layout.getInt(name
					+ LAST_SPLIT_LOCATION_LID, 0);
			splitPane.setDividerLocation(lastSplitPaneLocation);

			orderAnalyzeSettings = new OrderAnalyzeSettings();
			orderAnalyzeSettings.loadLayout(name, layout);
		}

		// Slot 0 goes into the first symbol field and slot 1 into the second, then every slot
		// reloads.
		if (parentView.isLoadDefaultSymbol() && layout.isLoadSymbol()) {
			for (int i = 0; i < barSymbolData.length(); i++) {
				String newSymbolString = layout.get(name + SYMBOL_STRING_LID
						+ i);

				if (newSymbolString != null) {
					SymbolTextField symbolTextField = parentView
							.getSymbolTextField();
					if (i != 0) {
						symbolTextField = parentView.getSymbolTextField2();
					}

					symbolTextField.setText(newSymbolString, false);
				}
			}

			reloadAllData();
		}
	}

	/**
	 * Writes the same keys loadLayout reads, including per-pane settings, divider ratios, symbols
	 * and request options.
	 */
	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);

		Iterator<ChartView> iter = chartViewList.iterator();
		int i = 0;

		while (iter.hasNext()) {
			ChartView chartView = iter.next();

			chartView.saveLayout(name + chartView.getLayoutID() + i, layout);

			i++;
		}

		float[] rowRatios = masterChartPanel.getRowRatios();

		for (int i1 = 0; i1 < rowRatios.length; i1++) {
			layout.put(name + "ChartV" + i1 + DIVIDERLOCATION_LID, Float
					.toString(rowRatios[i1]));
		}

		int numCharts = chartViewList.size();

		layout.put(name + NUM_OF_CHARTS_LID, Integer.toString(numCharts));

		for (int i1 = 0; i1 < barSymbolData.length(); i1++) {
			SymbolData chartSymbolData = getSymbolData(i1);

			if (chartSymbolData != null) {
				layout.put(name + SYMBOL_STRING_LID + i1,
						chartSymbolData.getSubscribedSymbolString());
			}
		}

		Boolean isVisible = Boolean.valueOf(isToolBarVisible());
		layout.put(name + TOOL_BAR_VISIBLE, isVisible.toString());

		layout.put(name + TOOL_BAR_VISIBLE, isVisible.toString());

		boolean hideTools = getToolBar().isToolsHidden();

		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

		layout.putBoolean(name + MAJORGRIDS_STRING_LID, getMajorGridOn());
		layout.putBoolean(name + MAJORTIMEGRIDS_STRING_LID,
				getMajorTimeGridOn());
		layout.putBoolean(name + MINORGRIDS_STRING_LID, getMinorGridOn());
		layout.putBoolean(name + HORIZONTALGRIDS_STRING_LID,
				getHorizontalGridOn());
		layout.putBoolean(name + INTRADAY_TIME_STRING_LID,
				getIntradayTimeLabelsOn());
		
		if (getLastLineColor() != null) {
			layout.putInt(name + LAST_LINE_COLOR, getLastLineColor().getRGB());
		}

		if (getInfoLayerColor() != null) {
			layout.putInt(name + INFO_LAYER_COLOR, getInfoLayerColor().getRGB());
		}
		if (getInfoLayerFontColor() != null) {
			layout.putInt(name + INFO_LAYER_FONT_COLOR, getInfoLayerFontColor().getRGB());
		}
		// The alpha percent is truncated: 0.755 is saved as 75.
		layout.putInt(name + INFO_LAYER_ALPHA, (int)(getInfoLayerAlpha() * 100));

		if (getInfoLayerFont() != null) {
			Font infoLayerFont = getInfoLayerFont();
			layout.putFont(name + INFO_LAYER_FONT, infoLayerFont);
		}

		layout.putBoolean(name + CYCLE_OPTIONS_UNDERLIER,
				getCycleOptionsUnderlier());

		getHistoryRequestOptions().saveLayout(name, layout);

		float ratio = getNormalViewToViewAllRatio();

		layout.put(name + NORMAL_VIEW_RATIO_LID, Float.toString(ratio));

		layout.putBoolean(name + VIEWALL_LID, isViewAll());

		layout.putInt(name + XAXIS_PADDING_SELECTION,
				getXAxisPaddingSelection());

		layout.putInt(name + XEXTRA_UNITS_LID, getXExtraUnits());
		layout.putInt(name + XPERCENT_BUFFER_LID, getXAxisPaddingPercent());
		layout.putInt(name + YTOP_SPACE_LID, getYTopSpace());
		layout.putInt(name + YBOTTOM_SPACE_LID, getYBottomSpace());

		// Quick-quote and order-table settings are saved only when those views exist and feature
		// 60 is on.
		if (qqView != null && splitPane != null) {
			if (UserData.getMasterUser().isFeatureEnabled(60)) {
				qqView.saveLayout(name, layout);
				lastSplitPaneLocation = splitPane.getDividerLocation();
				layout.putInt(name + LAST_SPLIT_LOCATION_LID,
						lastSplitPaneLocation);

				if (orderDetailsView != null) {
					orderDetailsView.saveLayout(name, layout);
				}
			}
		}
	}

	public void setChartRatios(float[] dividerLocations) {
		masterChartPanel.setRowRatios(dividerLocations);
	}

	/**
	 * Missing ratios default to an equal share, so three panes get 1/3, about 0.333 each.
	 */
	protected void setChartDividerLocations(String name, SettingsData layout,
			int numCharts) {
		float defaultSize = 1.0f / numCharts;

		float[] dividerLocations = new float[numCharts];

		for (int i = 0; i < numCharts; i++) {
			dividerLocations[i] = (float) layout.getDouble(name + "ChartV" + i
					+ DIVIDERLOCATION_LID, defaultSize);
		}
		masterChartPanel.setRowRatios(dividerLocations);
	}

	public ChartCursorMode getCurrentMouseTool() {
		return parentView.getCurrentMouseTool();
	}

	public void setCurrentMouseTool(ChartCursorMode newTool) {
		parentView.setCurrentMouseTool(newTool);
	}

	/**
	 * The top pane's cross-hair state stands for all panes.
	 */
	public boolean getDrawCrossHair() {
		boolean drawCrossHair = false;

		if (chartViewList.size() > 0) {
			ChartView chartView = chartViewList.get(0);

			drawCrossHair = chartView.getDrawCrossHair();
		}

		return drawCrossHair;
	}

	/**
	 * Forwards a press to the last clicked pane's graph, so trend-line drawing starts on that
	 * pane.
	 */
	public void doTrendLineMouseEvent(MouseEvent me) {
		ChartView chartView = getLastChartClickedOn();
		BarGraphView barGraph = chartView.getGraph();
		MouseAdapter ma = barGraph.getMouseAdapter();

		ma.mousePressed(me);
	}

	public void doSelectionMouseEvent(MouseEvent me) {

	}

	public void setChartCursor(Cursor cursor) {
		for (ChartView chartView : chartViewList) {
			chartView.setCursor(cursor);
		}
	}

	public Cursor getChartCursor() {
		ChartView chartView = chartViewList.get(0);
		return chartView.getCursor();
	}

	public SymbolData getCurrentSymbolData(int symbolIndex) {
		return barSymbolData.getSymbolData(symbolIndex);
	}

	/**
	 * Releases listeners, the analytics subscriptions, collections and timers, then the panes and
	 * the quick quote, before the base class cleanup. The timers are nulled after they are
	 * stopped.
	 */
	@Override
	public void cleanup() {
		historyRequestOptions.removePropertyChangeListener(parentView);
		AnalyticsFactory.getInstance().unsubscribe(analyticsSubscribers);
		clearOrderBarCollections();

		// In each slot the collection is cleared before the symbol data, because clearing needs
		// the symbol to build its event name.
		for (int i = 0; i < barListArray.length; i++) {
			clearCurrentBarCollection(i);
			clearCurrentSymbolData(i);
		}

		EventRegistry.removeListener("ServerConnection", this);

		if (redrawTickChartTimer != null) {
			redrawTickChartTimer.stop();
			redrawTickChartTimer = null;
		}

		if (redrawLastBarTimer != null) {
			redrawLastBarTimer.stop();
			redrawLastBarTimer = null;
		}

		EventRegistry.removeListener("ColorSchemeChanged", this);
		cleanupChartViews();

		if (qqView != null) {
			qqView.cleanup(true);
		}
		
		EventRegistry.removeListener("OEMessageReceivedEvent", this);

		chartInfoListenerList.clear();

		super.cleanup();
	}

	protected void cleanupChartViews() {
		Iterator<ChartView> iterator = chartViewList.iterator();

		while (iterator.hasNext()) {
			ChartView chartView = iterator.next();

			chartView.cleanup();
		}
	}

	/**
	 * Does nothing unless both the slot's symbol data and its collection exist. Otherwise it
	 * unregisters the data event and the last-bar listener, unsubscribes from the history
	 * collection, empties the collection and frees the slot.
	 */
	protected void clearCurrentBarCollection(int barCollectionIndex) {
		if (barSymbolData.getSymbolData(barCollectionIndex) != null
				&& barListArray[barCollectionIndex] != null) {
			String evtString = calcDataReceivedEventString(barCollectionIndex);

			EventRegistry.removeListener(evtString, this);
			barListArray[barCollectionIndex].removeLastBarChangedListener(this);

			HistoryCollection historyCollection = (HistoryCollection) UserData
					.getMasterUser().getSymbolSubscriber("HistoryCollection");
			historyCollection
					.unsubscribeBarCollection(barListArray[barCollectionIndex]);
			(barListArray[barCollectionIndex]).clear();
			barListArray[barCollectionIndex] = null;
		}
	}

	/**
	 * Unregisters the slot's current symbol listener and replaces the symbol with a new empty one,
	 * so the slot becomes invalid but stays non-null.
	 */
	protected void clearCurrentSymbolData(int symbolIndex) {
		if (barSymbolData.isValid(symbolIndex)) {

			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(barSymbolData.getSymbolData(symbolIndex), currentHistorySymbolChangedListener[symbolIndex]);

			barSymbolData.newInstance(symbolIndex);
		}
	}

	/**
	 * True if any pane has a variable-width study.
	 */
	public boolean getIsVariableWidth() {
		boolean hasVariableWidthStudy = false;

		Iterator<ChartView> iter = chartViewList.iterator();

		while (iter.hasNext() && !hasVariableWidthStudy) {
			ChartView cv = iter.next();

			if (cv.hasVariableWidth()) {
				hasVariableWidthStudy = true;
			}
		}

		return hasVariableWidthStudy;
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(50, 50);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Turns drawing back on after expandCharts paused it and keeps the newest bar in view. In
	 * order mode the table keeps its height: an 800 pixel view with a 200 pixel table puts the
	 * divider at 600.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		setDoDrawing(true);
		scrollToEnd();

		if (isAnalyzingOrder) {
			int divLoc = getHeight() - orderTableHeight;

			splitPaneWithTabularData.setDividerLocation(divLoc);
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void setSize(Dimension dim) {
		super.setSize(dim);
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	/**
	 * Sizes the view to a landscape letter page minus 72 points in each direction: 792 by 612
	 * becomes 720 by 540. It then prints the master panel with the title and lays out the parent
	 * frame again.
	 */
	@Override
	public void print(boolean showPreview) {
		float width = PageSize.LETTER.rotate().getWidth() - 72f;
		float height = PageSize.LETTER.rotate().getHeight() - 72f;

		setSize((int) width, (int) height);
		redrawAllCharts();
		invalidate();
		validate();

		PDFPrint.instance().printChart(masterChartPanel, getViewTitle(), true);

		parentView.parentFrame.invalidate();
		parentView.parentFrame.validate();
	}

	/**
	 * With the trend-line tools, drags go to the last clicked pane's graph; with the selection
	 * tool they go to doSelectionMouseEvent.
	 */
	class MLMouseMotionListener extends MouseMotionAdapter {
		public MLMouseMotionListener() {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			ChartCursorMode currentMouseTool = getCurrentMouseTool();

			switch (currentMouseTool) {
			case TREND_LINE:
			case FIB_TREND_LINE: {
				ChartView chartView = getLastChartClickedOn();
				BarGraphView barGraph = chartView.getGraph();
				MouseInputAdapter ma = barGraph.getMouseInputAdapter();
				ma.mouseDragged(e);
			}
				break;
			case SELECTION:
				doSelectionMouseEvent(e);
				break;
			default:
			}
		}
	}

	class MLStudyPopupMenuListener extends MouseAdapter {
		protected StudiesPopup studiesPopup;

		public MLStudyPopupMenuListener(StudiesPopup studiesPopup) {
			this.studiesPopup = studiesPopup;
		}

		/**
		 * Records the click, then treats a right-button press, or any press on Mac, as a popup
		 * request. The popup opens on a popup trigger, and on other systems a right press counts
		 * as handled even without one. Unhandled presses act by tool: cross hair hides the pointer
		 * and resets the bar index, trend lines start drawing, selection sets the default pointer.
		 * The pointer in use before the press is saved in cursor.
		 */
		@Override
		public void mousePressed(MouseEvent me) {
			Point clickPoint = getClickPoint(me);

			setLastClickPoint(clickPoint);

			boolean mouseHandled = false;

			int mod = me.getModifiers();

			if ((mod & InputEvent.BUTTON3_MASK) != 0 || OSUtil.isMac()) {
				if (me.isPopupTrigger()) {
					studiesPopup.show(me.getComponent(), me.getX(),
							me.getY());
					mouseHandled = true;
				}

				if (!OSUtil.isMac()) {
					mouseHandled = true;
				}
			}

			if (!mouseHandled) {
				ChartCursorMode currentMouseTool = getCurrentMouseTool();

				cursor = getChartCursor();

				switch (currentMouseTool) {
				case CROSS_HAIR:
					setCurrentBarIndex(-1);
					setChartCursor(noCursor);
					break;
				case TREND_LINE:
				case FIB_TREND_LINE:
					doTrendLineMouseEvent(me);
					break;
				case SELECTION:
					doSelectionMouseEvent(me);
					setChartCursor(Cursor.getDefaultCursor());
					break;
				default:
				}
			}
		}

		/**
		 * Also opens the popup when the trigger comes on release, resets the cross-hair bar, and
		 * restores the pointer last saved in cursor.
		 */
		@Override
		public void mouseReleased(MouseEvent me) {
			if (me.isPopupTrigger()) {
				studiesPopup.show(me.getComponent(), me.getX(), me.getY());
			}

			ChartCursorMode currentMouseTool = getCurrentMouseTool();

			if (currentMouseTool == ChartCursorMode.CROSS_HAIR) {
				setCurrentBarIndex(-1);
			}

			setChartCursor(cursor);
		}
	}

	/**
	 * Applies a changed scheme only if it equals the scheme this view uses.
	 */
	class ColorSchemeChangedListener extends EREventListener {
		public ColorSchemeChangedListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject e) {
			if (e instanceof ColorSchemeChanged) {
				doEvent((ColorSchemeChanged) e);
			}
		}

		public void doEvent(ColorSchemeChanged e) {
			ColorScheme changedColorScheme = e.getColorScheme();

			if (changedColorScheme.equals(getCurrentColorScheme())) {
				setCurrentColorScheme(changedColorScheme);
			}
		}
	}

	public HistoryRequestOptions getHistoryRequestOptions() {
		return historyRequestOptions;
	}

	public void setHistoryRequestOptions(
			HistoryRequestOptions historyRequestOptions) {
		this.historyRequestOptions = historyRequestOptions;
	}

	public float getNormalViewToViewAllRatio() {
		return normalViewToViewAllRatio;
	}

	public void setNormalViewToViewAllRatio(float normalViewToViewAllRatio) {
		this.normalViewToViewAllRatio = normalViewToViewAllRatio;
	}

	public float getDefaultNormalViewToViewAllRatio() {
		return defaultNormalViewToViewAllRatio;
	}

	public void setDefaultNormalViewToViewAllRatio(
			float defaultNormalViewToViewAllRatio) {
		this.defaultNormalViewToViewAllRatio = defaultNormalViewToViewAllRatio;
	}

	static float getMaxViewRatio() {
		return MAX_RATIO;
	}

	/**
	 * View all overrides the normal ratio with 1.0.
	 */
	public float getViewRatio() {
		float viewRatio = normalViewToViewAllRatio;

		if (viewAll) {
			viewRatio = MAX_RATIO;
		}
		return viewRatio;
	}

	public void setViewAll(boolean viewAll) {
		this.viewAll = viewAll;
	}

	public boolean isViewAll() {
		return viewAll;
	}

	public void setXAxisPaddingSelection(int padding) {
		xAxisPaddingSelection = padding;
	}

	public int getXAxisPaddingSelection() {
		return xAxisPaddingSelection;
	}

	public void setXExtraUnits(int xExtraUnits) {
		this.xExtraUnits = xExtraUnits;
	}

	public void setYTopSpace(int yTopSpace) {
		this.yTopSpace = yTopSpace;
	}

	public void setYBottomSpace(int yBottomSpace) {
		this.yBottomSpace = yBottomSpace;
	}

	public void setXAxisPaddingPercent(int percent) {
		xAxisPaddingPercent = percent;
	}

	public int getXAxisPaddingPercent() {
		return xAxisPaddingPercent;
	}

	public int getXExtraUnits() {
		return xExtraUnits;
	}

	public int getYBottomSpace() {
		return yBottomSpace;
	}

	public int getYTopSpace() {
		return yTopSpace;
	}

	// tick and minute charts can be buffered by days
	public boolean isDisplayDayBuffer() {
		// Order analysis turns the buffer off whatever the interval or padding selection.
		int timeInterval = getTimeInterval();

		return (((timeInterval == 1000) || (timeInterval == 1005))
				&& (xAxisPaddingSelection == 3) && (isAnalyzingOrder == false));
	}

	public boolean getMajorGridOn() {
		return majorGridOn;
	}

	public boolean getMajorTimeGridOn() {
		return majorTimeGridOn;
	}

	public boolean getMinorGridOn() {
		return minorGridOn;
	}

	public boolean getHorizontalGridOn() {
		return horizontalGridOn;
	}

	public boolean getIntradayTimeLabelsOn() {
		return intradayTimeLabelsOn;
	}

	public Color getLastLineColor() {
		return lastLineColor;
	}

	public Color getInfoLayerColor() {
		return infoLayerColor;
	}

	public Color getInfoLayerFontColor() {
		return infoLayerFontColor;
	}

	public float getInfoLayerAlpha() {
		return infoLayerAlpha;
	}

	public Font getInfoLayerFont() {
		return infoLayerFont;
	}

	public boolean getCycleOptionsUnderlier() {
		return cycleOptionsUnderlier;
	}

	public void setMajorGridOn(boolean majorGridOn) {
		this.majorGridOn = majorGridOn;
	}

	public void setMajorTimeGridOn(boolean majorTimeGridOn) {
		this.majorTimeGridOn = majorTimeGridOn;
	}

	public void setMinorGridOn(boolean minorGridOn) {
		this.minorGridOn = minorGridOn;
	}

	public void setHorizontalGridOn(boolean horizontalGridOn) {
		this.horizontalGridOn = horizontalGridOn;
	}

	public void setIntradayTimeLabelsOn(boolean intradayTimeLabelsOn) {
		this.intradayTimeLabelsOn = intradayTimeLabelsOn;
	}

	public void setLastLineColor(Color color) {
		lastLineColor = color;
	}

	public void setInfoLayerColor(Color color) {
		infoLayerColor = color;
	}

	public void setInfoLayerFontColor(Color color) {
		infoLayerFontColor = color;
	}

	public void setInfoLayerFont(Font font) {
		infoLayerFont = font;
	}

	public void setInfoLayerAlpha(float alpha) {
		infoLayerAlpha = alpha;
	}

	public void setCycleOptionsUnderlier(boolean getCycleOptionsUnderlier) {
		this.cycleOptionsUnderlier = getCycleOptionsUnderlier;
	}

	public static int getMaxNumSymbols() {
		return MAX_NUM_SYMBOLS;
	}

	public Font getChartFont() {
		return chartFont;
	}

	public MultiChartParentView getParentView() {
		return parentView;
	}

	public void setDoDrawing(boolean doDrawing) {
		for (ChartView chartView : chartViewList) {
			chartView.setDoDrawing(doDrawing);
		}
	}

	public String getLastCrossHairLabel() {
		return lastCrossHairLabel;
	}

	public void setLastCrossHairLabel(String lastCrossHairLabel) {
		this.lastCrossHairLabel = lastCrossHairLabel;
	}

	/**
	 * Dispatches on the menu text. The adjust and remove-selected actions work on the last clicked
	 * pane.
	 */
	class ChartTrendlineAction implements ActionListener {
		public ChartTrendlineAction() {

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();

			if (REMOVE_TRENDLINE_MI.equals(actionCommand)) {
				removeSelectedTrendLine();
			} else if (LIST_TRENDLINES_MI.equals(actionCommand)) {
				listTrendlines();
			} else if (REMOVE_ALL_TRENDLINES_MI.equals(actionCommand)) {
				removeAllTrendLines();
			} else if (ADJUST_HIGH_MI.equals(actionCommand)) {
				adjustSelectedTrendLineToHigh();
			} else if (ADJUST_LOW_MI.equals(actionCommand)) {
				adjustSelectedTrendLineToLow();
			} else if (ADJUST_OPEN_MI.equals(actionCommand)) {
				adjustSelectedTrendLineToOpen();
			} else if (ADJUST_CLOSE_MI.equals(actionCommand)) {
				adjustSelectedTrendLineToClose();
			} else if (AUTOMATIC_FIELD_LINE_MI.equals(actionCommand)) {
				showAutomaticFieldLIneDialog();
			}
		}
	}

	/**
	 * These use lastChartClickedOn, which must already be set by a click or by
	 * resetLastChartClickedOn.
	 */
	protected void adjustSelectedTrendLineToClose() {
		lastChartClickedOn.adjustSelectedTrendLineToClose();
	}

	protected void adjustSelectedTrendLineToOpen() {
		lastChartClickedOn.adjustSelectedTrendLineToOpen();
	}

	protected void adjustSelectedTrendLineToLow() {
		lastChartClickedOn.adjustSelectedTrendLineToLow();
	}

	protected void adjustSelectedTrendLineToHigh() {
		lastChartClickedOn.adjustSelectedTrendLineToHigh();
	}

	protected void removeAllTrendLines() {
		if (null != lastChartClickedOn) {
			lastChartClickedOn.removeAllTrendLines();
		}
	}

	protected void removeSelectedTrendLine() {
		lastChartClickedOn.removeSelectedTrendLine();
	}

	protected void listTrendlines() {
		AlertParentFrame frame = WindowManager.getInstance().launchAlert(true);

		if (frame != null) {
			frame.showTrendlinePanel();
		}
	}

	protected void showAutomaticFieldLIneDialog() {
		new AutomaticFieldLineOptionsDialog(this, true);
	}

	/**
	 * Enables the selection-dependent trend-line items only if some pane has a selected trend
	 * line.
	 */
	public void adjustMenuItems() {
		boolean enable = this.isTrendlineSelected();
		removeTrendlineMI.setEnabled(enable);
		adjustHighTrendlineMI.setEnabled(enable);
		adjustLowTrendlineMI.setEnabled(enable);
		adjustOpenTrendlineMI.setEnabled(enable);
		adjustCloseTrendlineMI.setEnabled(enable);
	}

	private boolean isTrendlineSelected() {
		boolean isSelected = false;
		Iterator<ChartView> iter = chartViewList.iterator();

		while (iter.hasNext() && !isSelected) {
			ChartView chartView = iter.next();
			isSelected = chartView.isTrendlineSelected();
		}

		return isSelected;
	}

	/**
	 * Collects the order's start time from analytics, plus its completed time for finished orders.
	 * The latch counts outstanding fields, 1 or 2, and the AnalyticsRqstDoneThread started in the
	 * constructor waits on it. Values are handled under requestedSynchronizer and ignored once
	 * requested is set after completion.
	 */
	private class ChartOrderAnalyticsListener implements AnalyticsListener {
		int INITITAL_TIME = 5;

		int COMPLETED_TIME = 6;

		CountDownLatch signal;

		private final Object requestedSynchronizer = new Object();
		private Boolean requested = Boolean.FALSE;

		ChartOrderWrapper bundle;
		long startTime = 0;
		long stopTime = 0;

		GregorianCalendar startCal = new GregorianCalendar();
		GregorianCalendar stopCal = new GregorianCalendar();

		Set<Integer> fieldIds = new HashSet<Integer>();

		public ChartOrderAnalyticsListener(ChartOrderWrapper bundle,
				AnalyticsCompletionListener listener) throws Exception {
			if (listener != null) {
				listener.requestStarted();
			}

			this.bundle = bundle;

			if (bundle.isOrderCompleted() == false) {

				fieldIds.add(INITITAL_TIME);

			} else {

				fieldIds.add(INITITAL_TIME);
				fieldIds.add(COMPLETED_TIME);
			}

			signal = new CountDownLatch(fieldIds.size());

			new Thread(
					new AnalyticsRqstDoneThread(signal, listener,
							MultiChartView.this, this, bundle)).start();
		}

		public String getOrderId() {
			return bundle.getOrderId();
		}

		public Set<Integer> getFieldIds() {
			return fieldIds;
		}

		private void setRequested(boolean isRequested) {
			synchronized (requestedSynchronizer) {
				requested = isRequested;
			}
		}

		@Override
		public void analyticsDataReceived(Object data) {
			synchronized (requestedSynchronizer) {
				if (!requested) {
					if (data instanceof AnalyticsField) {
						AnalyticsField f = (AnalyticsField) data;

						int fieldId = f.getId();

						Number num = f.getNumber();
						AnalyticsField.STATUS status = f.getStatus();

						if (status == AnalyticsField.STATUS.NORMAL) {
							if (num != null) {
								// Start time: orderStartTime becomes the start minus one minute,
								// and the market start is rounded down to the minute. A start of
								// 125,000 ms gives an order start of 65,000 and a market start of
								// 120,000.
								if (fieldId == INITITAL_TIME) {

									startTime = num.longValue();
									startCal.set(Calendar.MILLISECOND, 0);
									startCal.set(Calendar.SECOND, 0);
									startCal.set(Calendar.MINUTE, 0);

									startCal.setTimeInMillis(startTime - 60000);

									orderStartTime = (GregorianCalendar) startCal
											.clone();

									// round down to the minute
									GregorianCalendar newStartCal = new GregorianCalendar();
									newStartCal.setTimeInMillis(((startTime
											/ 60000L) * 60000L));

									bundle.setMarketStart(newStartCal);
									bundle.setOrderStart(orderStartTime);

									fieldIds.remove(INITITAL_TIME);

									signal.countDown();

								} else if (fieldId == COMPLETED_TIME) {

									// Stop time: the market stop is the time rounded down to the
									// minute plus one minute, so 125,000 ms gives 180,000. The
									// order stop keeps the exact time.
									stopTime = num.longValue();
									stopCal.setTimeInMillis(stopTime);

									GregorianCalendar newStopCal = new GregorianCalendar();
									newStopCal
											.setTimeInMillis(((stopTime / 60000L) * 60000L) + 60000L);

									bundle.setMarketStop(newStopCal);

									bundle.setOrderStop(stopCal);

									fieldIds.remove(COMPLETED_TIME);

									signal.countDown();

								}

							} else {
								System.out.println("Analytics field id "
										+ fieldId + " is null.");
							}
						}
					}
				}
			}
		}

		@Override
		public void analyticsFieldDefinitionsReceived(
				Map<Integer, AnalyticsField> fields) {
		}
	}

	/**
	 * Waits up to 30 seconds for all analytics fields. On success it ends the subscription, blocks
	 * further updates, and on the event thread sets bar size 1 and interval 1005, requests order
	 * and position data, and reloads. On timeout it shows a warning instead. Its constructor
	 * switches the view into order mode straight away.
	 */
	static class AnalyticsRqstDoneThread implements Runnable {
		private static final int TIME_OUT = 30;
		private final CountDownLatch signal;
		private final AnalyticsCompletionListener listener;
		private final MultiChartView view;
		private final ChartOrderAnalyticsListener analyticsListener;
		private final ChartOrderWrapper bundle;

		public AnalyticsRqstDoneThread(CountDownLatch signal,
				AnalyticsCompletionListener listener, MultiChartView view,
				ChartOrderAnalyticsListener analyticsListener,
				ChartOrderWrapper bundle) {
			this.signal = signal;
			this.listener = listener;
			this.view = view;
			this.view.addOrderViews();
			this.analyticsListener = analyticsListener;
			this.bundle = bundle;
		}

		@Override
		public void run() {
			try {
				// await returns after the timeout even when fields are missing, so the remaining
				// count decides the branch.
				signal.await(TIME_OUT, TimeUnit.SECONDS);

				if (signal.getCount() == 0) {
					if (listener != null) {
						listener.requestCompleted();
					}

					AnalyticsFactory.getInstance().unsubscribeAll(
							analyticsListener);

					analyticsListener.setRequested(Boolean.TRUE);

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							view
									.getHistoryRequestOptions()
									.setBarSize(1);

							view
									.getHistoryRequestOptions()
									.setTimeInterval(1005);

							view.requestOrderData(bundle.getMessage());
							view.requestPositionData(bundle.getMessage());

							view.reloadAllData();
						}
					});

				} else {
					if (listener != null) {
						listener.requestCompleted();
					}

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							JOptionPane
									.showMessageDialog(
											view,
											"Timed out waiting for analytics data",
											"Time Out",

											JOptionPane.WARNING_MESSAGE);
						}
					});
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Posts the work to the event thread.
	 */
	public void addOrder(final List<OEMessage> messages,
			final boolean loadDefaultStudies) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				addOrder2(messages, loadDefaultStudies);
			}
		});

	}

	/**
	 * Refuses an order whose field 127 has bit 0x10 set. Otherwise it subscribes the order's full
	 * symbol in slot 0 as an order symbol, and OrderSymbolSubscriptionListener carries on once it
	 * resolves. A null or empty symbol does nothing.
	 */
	private void addOrder2(final List<OEMessage> messages,
			final boolean loadDefaultStudies) {
		if (messages != null && !messages.isEmpty()) {
			OEMessage firstMessage = messages.get(0);

			if (firstMessage != null) {
				boolean doOrder = true;

				OEFieldLong flagsField = firstMessage.getLong(127);

				if (flagsField != null) {
					int flags = flagsField.getInteger();

					// done away orders can not be charted
					if ((flags & 0x10) == 0x10) {
						
						doOrder = false;
						
						JOptionPane.showMessageDialog(MultiChartView.this, "Cannot chart done away orders", EMPTY_STRING, JOptionPane.WARNING_MESSAGE);
					}
				}
				
				if (doOrder) {
					OrderSymbolSubscriptionListener orderSubListener = new OrderSymbolSubscriptionListener(
							this, firstMessage, loadDefaultStudies);

					String newSymbol = OEUtil.getFullSymbol(firstMessage);

					if (newSymbol != null && !newSymbol.isEmpty()) {
						setSymbol(newSymbol, 0, true, orderSubListener);
					}
				}
			}
		}
	}
	
	/**
	 * Called when the order symbol is ready. Warns if the order id in field 253 is already
	 * tracked. Otherwise it replaces any tracked order with this one, optionally loads the default
	 * studies, and starts the analytics request, keeping the subscription so cleanup can release
	 * it.
	 */
	class OrderSymbolSubscriptionListener {
		private OEMessage firstMessage;
		private MultiChartView parent;
		private boolean loadDefaultStudies;

		public OrderSymbolSubscriptionListener(MultiChartView parent,
				OEMessage firstMessage, boolean loadDefaultStudies) {

			this.firstMessage = firstMessage;
			this.parent = parent;
			this.loadDefaultStudies = loadDefaultStudies;
		}

		public void subscribed() {
			boolean isOrderFound = false;

			if (chartOrderList != null) {
				String mainOrderId = firstMessage.getString(253);

				ChartOrderWrapper orderBundle = chartOrderList.get(mainOrderId);

				isOrderFound = orderBundle != null;

				if (isOrderFound) {
					JOptionPane.showMessageDialog(parent,
							"You are already analyzing order " + mainOrderId,
							EMPTY_STRING, JOptionPane.WARNING_MESSAGE);
				}
			}

			if (!isOrderFound) {
				
				// Only one order is tracked at a time.
				chartOrderList.clear();
				
				if (loadDefaultStudies) {
					loadDefaultOrderAnalyzeStudies();
				}

				try {

					ChartOrderWrapper bundle = chartOrderList.add(
							firstMessage, parent, parent);

					ChartOrderAnalyticsListener listener = new ChartOrderAnalyticsListener(
							bundle, getAnalyticsCompletionListener());

					AnalyticsSubscription subscription = AnalyticsFactory
							.getInstance().subscribeOrder(
									listener.getOrderId(), listener,
									listener.getFieldIds());

					analyticsSubscribers.add(subscription);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Enters order mode: every time-frame item except MIN_1 is disabled and bar clipping is turned
	 * off. On the first call the chart split is nested over the order table, with its divider
	 * placed at the view height minus 50.
	 */
	private void addOrderViews() {
		this.isAnalyzingOrder = true;

		Component[] menuComps = timeFrameMenu.getMenuComponents();

		for (Component menuItem : menuComps) {
			if (menuItem instanceof JMenuItem) {
				JMenuItem menu = (JMenuItem) menuItem;

				if (!menu.getText().equalsIgnoreCase(
						TimeFrameListener.MIN_1)) {
					menu.setEnabled(false);
				}
			}
		}

		getHistoryRequestOptions().setClipBars(false);

		if (orderDetailsView == null) {
			orderDetailsView = new ChartOrderDetailView(chartOrderList,
					orderAnalyzeSettings);
		}

		if (splitPaneWithTabularData == null) {
			if (splitPane != null) {
				remove(splitPane);
			}

			splitPaneWithTabularData = new NSplitPane(
					JSplitPane.VERTICAL_SPLIT, splitPane, orderDetailsView);

			splitPaneWithTabularData.setOneTouchExpandable(true);
			splitPaneWithTabularData.setDividerSize(8);
			splitPaneWithTabularData.addPropertyChangeListener(
					JSplitPane.DIVIDER_LOCATION_PROPERTY,
					orderSplitPanePropertyListener);

			lastSplitPaneTabularDataLocation = getHeight()
					- DEFAULT_QQUOTE_HEIGHT;

			splitPaneWithTabularData
					.setDividerLocation(lastSplitPaneTabularDataLocation);

			this.add(splitPaneWithTabularData);
			this.invalidate();
			this.validate();
		}
	}

	/**
	 * Leaves order mode by undoing addOrderViews, then drops the tracked orders and the order
	 * collections.
	 */
	private void removeOrderViews() {
		this.orderStartTime = null;
		this.isAnalyzingOrder = false;

		Component[] menuComps = timeFrameMenu.getMenuComponents();

		for (Component menuItem : menuComps) {
			if (menuItem instanceof JMenuItem) {
				JMenuItem menu = (JMenuItem) menuItem;
				menu.setEnabled(true);
			}
		}

		getHistoryRequestOptions().setClipBars(true);

		if (splitPaneWithTabularData != null) {
			splitPaneWithTabularData.removePropertyChangeListener(
					JSplitPane.DIVIDER_LOCATION_PROPERTY,
					orderSplitPanePropertyListener);
			remove(splitPaneWithTabularData);
			add(splitPane);

			this.invalidate();
			this.validate();
		}

		chartOrderList.clear();

		orderBarListArray.clear();
		orderBarMap.clear();
	}

	/**
	 * Accepts a drag only with feature 60 and one of two order flavors, matching both the flavor
	 * and its presentable name. A drop reads the message list and adds it without the default
	 * studies.
	 */
	class DropOrderListener extends DropTargetAdapter {
		public boolean canDrop(DropTargetDragEvent dtde) {
			boolean canDrop = false;

			if (UserData.getMasterUser().isFeatureEnabled(60)) {
				DataFlavor[] flavors = dtde.getCurrentDataFlavors();

				for (int i = 0; i < flavors.length && !canDrop; i++) {
					if (TransferableOrder.OEMESSAGE_OELOG_FLAVOR
							.equals(flavors[i])
							&& (flavors[i]
									.getHumanPresentableName()
									.equals(
											TransferableOrder.HUMAN_PRESENTABLENAME_OEMESSAGE_OELOG_FLAVOR))) {
						canDrop = isFromAppropriateView(dtde.getTransferable(),
								TransferableOrder.OEMESSAGE_OELOG_FLAVOR);
					} else if (TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR
							.equals(flavors[i])
							&& (flavors[i]
									.getHumanPresentableName()
									.equals(
											TransferableOrder.HUMAN_PRESENTABLENAME_OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR))) {
						canDrop = isFromAppropriateView(dtde.getTransferable(),
								TransferableOrder.OEMESSAGE_OEHISTORY_RESTRICTED_FLAVOR);
					}
				}
			}

			return canDrop;
		}

		@Override
		public void dragEnter(DropTargetDragEvent dtde) {
			if (canDrop(dtde)) {
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			} else {
				dtde.rejectDrag();
			}
		}

		@Override
		public void dragOver(DropTargetDragEvent dtde) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void drop(DropTargetDropEvent dtde) {
			Object data = null;

			try {
				data = dtde.getTransferable().getTransferData(
						TransferableOrder.OEMESSAGE_FLAVOR);

				if (data instanceof List) {
					List<OEMessage> messages = (List<OEMessage>) data;

					dtde.acceptDrop(DnDConstants.ACTION_COPY);

					if (messages != null) {
						addOrder(messages, false);
					}
				}
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private boolean isFromAppropriateView(Transferable transferable,
				DataFlavor flavor) {
			return transferable.isDataFlavorSupported(flavor);
		}
	}

	public ChartOrderWrapper getOrder(int index) {
		return chartOrderList.getIndex(index);
	}

	/**
	 * Queries positions for the message's symbol and the account in field 24, with modifier 2048.
	 * Results arrive in ChartPositionDataListener.
	 */
	public void requestPositionData(OEMessage message) {
		String symbol = message.getSymbol();

		String account = message.getString(24);
		List<String> accountNames = new ArrayList<String>();
		List<String> userList = new ArrayList<String>();
		List<String> symbolList = new ArrayList<String>();

		symbolList.add(symbol);
		accountNames.add(account);

		ChartPositionDataListener listener = new ChartPositionDataListener();

		OEMessage posMessage = OEMessageFactory.createPositionQueryMessage(
				accountNames, null, null, symbolList, userList, listener
						.getQueryType(), -1, false);

		if (posMessage != null) {
			PositionQuery positionQuery = new PositionQuery(posMessage,
					listener.getQueryType());

			positionQuery.addModifier(2048L);

			PositionDataCollection positionDataCollection = PositionDataCollection
					.getInstance();

			positionDataCollection.submitQuery(positionQuery, listener);
		}
	}

	/**
	 * Builds a tracking request: the order id from field 253 is sent as field 262, fields 19 and
	 * 60 are copied along with the parent order data, and the type is set to -5, the value that
	 * isChartHistory accepts on replies.
	 */
	public void requestOrderData(OEMessage message) {
		OEMessage trackMessage = OEMessageFactory.createOEMessage();

		OEField orderID = message.findField(253);

		if (orderID != null) {
			// original target id

			OEField targetID = new OEFieldString(262,
					orderID.getDisplayString());

			trackMessage.addField(targetID);
		}

		trackMessage.addField(message.findField(19));
		trackMessage.addField(message.findField(60));

		OEMessageFactory.addParentOrderData(message, trackMessage);

		OEFieldLong typeRefID = new OEFieldLong(15, -5);

		trackMessage.setType(typeRefID);

		trackMessage.replaceField(OESettingsData.getIDNum());

		trackMessage.replaceField(new OEFieldLong(51,
				OEServerConnection.getConnectionID()));

		OEServerConnection.sendMessage(trackMessage);
	}

	/**
	 * Adds position messages with id 24589 to the tracked order that has the same field 253, then
	 * refreshes the order table.
	 */
	class ChartPositionDataListener implements PositionDataListener {

		@Override
		public int getQueryType() {
			return 4;
		}

		@Override
		public void lostConnection() {
		}

		@Override
		public boolean validateMessage(OEMessage message) {
			return true;
		}

		@Override
		public void queryUpdate(PositionEvent event) {
			MessageTableRowAdaptor rowAdaptor = event
					.getMessageTableRowAdaptor();

			if (rowAdaptor != null) {

				OEMessage message = rowAdaptor.getOrderMessage();

				if (message != null) {
					String id = null;

					switch (message.getID()) {
					case 24589:
						id = message.getString(253);

						if (id != null) {
							ChartOrderWrapper trackedMessage = chartOrderList
									.get(id);

							if (trackedMessage != null) {
								trackedMessage.addPositionMessage(message);
								orderDetailsView.fireTableDataChanged();
							}
						}
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Handles replies to the chart's tracking request (type -5) and type 0 messages for a tracked
	 * order. Id 16 adds the message to its order and refreshes the table, recalculating studies
	 * only for the tracked case. Id 47 recalculates studies.
	 */
	public class ChartOEMessageReceivedListener implements
			OEMessageReceivedHandler<OEMessageReceivedEvent> {
		@Override
		public void handleMessage(OEMessageReceivedEvent event) {
			OEMessage message = event.getMessage();

			if (isChartHistory(message) || isTracking(message)) {
				switch (message.getID()) {
				case 16:
					String mainOrderId = message.getString(253);

					ChartOrderWrapper trackedMessage = chartOrderList
							.get(mainOrderId);

					if (trackedMessage != null) {
						trackedMessage.addTrackingMessage(message);

						if (orderDetailsView != null) {
							orderDetailsView.fireTableDataChanged();
						}

						if (isTracking(message)) {
							fireStudiesUpdated();
						}
					}
					break;
				case 47:
					fireStudiesUpdated();
					break;
				default:
					break;
				}
			}
		}

		private boolean isChartHistory(OEMessage message) {
			OEField field = message.getType();

			if ((field instanceof OEFieldLong)
					&& ((OEFieldLong) field).getInteger() == -5) {

				return true;
			}

			return false;
		}

		private boolean isTracking(OEMessage message) {
			boolean isTracking = false;

			OEField field = message.getType();

			if ((field instanceof OEFieldLong)
					&& ((OEFieldLong) field).getInteger() == 0) {

				String mainOrderId = message.getString(253);

				ChartOrderWrapper trackedMessage = chartOrderList
						.get(mainOrderId);

				isTracking = trackedMessage != null;
			}

			return isTracking;
		}
	}

	/**
	 * Stops live updates on each held collection and recalculates studies.
	 */
	@Override
	public void orderComplete() {
		for (BarCollection barList : barListArray) {
			if (barList != null) {
				barList.stopListening();
			}
			fireStudiesUpdated();
		}
	}

	@Override
	public void colorSchemeChanged(ColorScheme scheme) {
		setCurrentColorScheme(scheme);
	}

	/**
	 * Draws the yellow 200 by 15 badge and builds an animator that moves alpha from 0.4 to 0.8 and
	 * back over 2000 ms per pass, with a repeat count of -1. The PropertySetter calls setAlpha
	 * through the alpha property.
	 */
	private Animator initAnimator() {
		String message = "Waiting for Analytics";

		image = new BufferedImage(200, 15, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g
				.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(Color.YELLOW);
		g.fillRoundRect(0, 0, image.getWidth(), image.getHeight(), 8, 8);

		g.setColor(Color.BLACK);
		g.drawString(message, 2, g.getFontMetrics().getAscent());

		PropertySetter setter = new PropertySetter(this, "alpha", new Float[] {
				0.4f, 0.8f });

		// repeat forever, fading back and forth
		Animator animator = new Animator(2000, -1.0,
				Animator.RepeatBehavior.REVERSE, setter);

		animator.setAcceleration(0.2f);
		animator.setDeceleration(0.8f);

		return animator;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Marks the layer UI dirty, so each animation step repaints.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		layerUI.setDirty();
	}

	@Override
	public void setInitialFocus() {
		parentView.getSymbolTextField().requestFocusInWindow();
	}

	/**
	 * Treats a divider move as a user drag when the current call stack contains a method named
	 * finishDraggingTo. Only then, or on the first placement when the old location is -1, is the
	 * table height recorded as the view height minus the new location.
	 */
	class DividerPropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			boolean heightSet = false;

			if (evt.getPropertyName().equals(
					JSplitPane.DIVIDER_LOCATION_PROPERTY)) {

				int oldLoc = (Integer) evt.getOldValue();
				int newLoc = (Integer) evt.getNewValue();

				// only a user drag of the divider changes the table height
				StackTraceElement[] stackTraceElement = new Throwable()
						.getStackTrace();

				for (StackTraceElement element : stackTraceElement) {
					String methodName = element.getMethodName();

					if (methodName.contains("finishDraggingTo")) {
						orderTableHeight = getHeight() - newLoc;
						heightSet = true;
					}
				}

				if (!heightSet && oldLoc == -1) {
					orderTableHeight = getHeight() - newLoc;
				}
			}
		}
	}

	/**
	 * Fixed-size symbol slots guarded by one lock. The iterator walks a list backed by the array
	 * itself and getArray returns that array, so callers see later changes to the slots.
	 */
	static class ChartSymbolData implements Iterable<SymbolData> {
		private SymbolData[] symbolDataArray;
		private final Object symbolDataLock = new Object();

		public ChartSymbolData(int maxSymbols) {
			this.symbolDataArray = new SymbolData[maxSymbols];
		}

		public void setSymbolData(int index, SymbolData symbolData) {
			synchronized (symbolDataLock) {
				this.symbolDataArray[index] = symbolData;
			}
		}

		public SymbolData getSymbolData(int index) {
			synchronized (symbolDataLock) {
				return this.symbolDataArray[index];
			}
		}

		public int length() {
			synchronized (symbolDataLock) {
				return this.symbolDataArray.length;
			}
		}

		public void newInstance(int index) {
			synchronized (symbolDataLock) {
				this.symbolDataArray[index] = SymbolDataFactory.newInstance();
				this.symbolDataArray[index].setSymbolString(EMPTY_STRING);
			}
		}

		/**
		 * Valid means non-null with a non-empty subscribed string, so slots filled by newInstance
		 * are not valid.
		 */
		public boolean isValid(int index) {
			synchronized (symbolDataLock) {
				return (symbolDataArray[index] != null)
						&& (symbolDataArray[index].getSubscribedSymbolString() != null)
						&& (symbolDataArray[index].getSubscribedSymbolString()
								.length() > 0);
			}
		}

		@Override
		public Iterator<SymbolData> iterator() {
			synchronized (symbolDataLock) {
				return Arrays.asList(symbolDataArray).iterator();
			}
		}

		public SymbolData[] getArray() {
			synchronized (symbolDataLock) {
				return this.symbolDataArray;
			}
		}
	}

	@Override
	public QQView getQqView() {
		return qqView;
	}

	@Override
	public SymbolTextField getSymbolTextField() {
		return parentView.getSymbolTextField();
	}
}
