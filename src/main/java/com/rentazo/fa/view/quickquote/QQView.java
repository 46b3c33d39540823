/*
 * Shows the quote fields of one symbol as a grid of name and value rows, with one
 * QuoteTableCellRenderer built per chosen field. setSymbol attaches a portfolio listener and
 * rebuilds the columns through setFields and setFieldsNow. setCellRendererValues then binds each
 * renderer to a symbol attribute, or to a time-and-sales period value fed by setNewPeriodData,
 * addPeriodTick and removePeriodTick. Update callbacks only raise the drawNow and needsUpdate
 * flags, and a Swing Timer repaints when those flags ask for it. The popup menu, click trading,
 * event-registry listeners, layout save and load, and a hover tooltip all read the same
 * currentSymbolData, fields and currentCellRenderers state.
 */
package com.rentazo.fa.view.quickquote;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEMMFields;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.ts.TSBlockCalculator;
import com.rentazo.fa.data.ts.TSCalculator;
import com.rentazo.fa.data.ts.TSPeriodAD;
import com.rentazo.fa.data.ts.TSPeriodCalcData;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.CellRendererCollection;
import com.rentazo.fa.view.ColorOptionAction;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ColorSchemeFontSettable;
import com.rentazo.fa.view.FontDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.chart.MultiChartView;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.gridtable.NGridTable;
import com.rentazo.fa.view.gridtable.NGridTableBody;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.gridtable.NGridTableStringCellEditor;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.qw.SelectFieldsDialogGlassPanel;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.qw.cell.EasyToBorrowQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;
import com.rentazo.fa.view.ts.TSParentView;
import com.rentazo.fa.view.ts.TSView;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellRenderer;

public class QQView extends NGridTable implements TickCellUpdater, ColorSchemeFontSettable {

	/**
	 * Also forms part of the layout key for the saved colour scheme, as name + "QQView" + the
	 * scheme's layout ID.
	 */
	public final static String LAYOUT_ID = "QQView";

	public final static String SELECT_FIELDS_STRING = "Select Fields...";

	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	public static final String FONT_MENU_STRING = theStringBundle.getString("QW_Font_menu");

	public static final String PRINT_TITLE = theStringBundle.getString("QQV_Print_Title");

	private static final String OPTIONS_MENU_ITEM = theStringBundle.getString("Options_mi");
	private static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");

	private static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");

	/**
	 * Suffixes added to the layout name to form settings keys; per-field keys also get the column
	 * index, so layout "Q1" stores its first field title under "Q1FieldName0".
	 */
	private final static String NUM_FIELDS_LID = "NumFields";
	private final static String FIELD_NAME_LID = "FieldName";
	private final static String FIELD_TYPE_LID = "FieldType";
	private final static String FIELD_ID_LID = "FieldID";
	private final static String SHOW_TOOLBAR_LID = "show_toolbar";

	/**
	 * Redraw timing in milliseconds: the timer starts at SLEEP_TIME, may be moved down to no less
	 * than MIN_SLEEP_TIME, and a pending tick update repaints only after DRAW_TIME has passed
	 * since the newest update.
	 */
	private static final int DRAW_TIME = 5000; // 5 seconds
	private static final int SLEEP_TIME = 750;
	private static final int MIN_SLEEP_TIME = 50;

	private final static int DEFAULT_NAME_WIDTH = 96;
	private final static int DEFAULT_TOTAL_WIDTH = 200;

	/**
	 * Field IDs passed to FieldIDList.createFieldList by getDefaultQQFields when a constructor is
	 * not given its own default list.
	 */
	private static final int[] DEFAULT_FIELD_IDS = new int[] { 3841, 3905, 61736, 3896, 3897, 3898, 3922, 258, 116, 3867, 35, 112,
			34, 103, 104, 108, 111, 121, 3845, 3847, 118, 3858, 12005, 12006 };

	private static int[] defaultFieldIDs = new int[] { 3906, 116, 3867, 3845, 3847, 35, 112, 34, 103, 104, 108, 12005, 12006, 111,
			121, 12007, 3853, 118, 3902, 3856, 14201, 3858, 3897, 3898, 3881, 134, 137, 135, 3889, 3882, 258, 3922,
			3921, 18020, 18013, 18021, 18006, 18000, 18003, 18010, 18026, 18024, 18022, 1799, 1800 };

	private static Font menuFont = LAFSettings.getMenuFont();

	private NewSymInfoListener newSymListener;
	private SymbolData currentSymbolData;

	private NPopupMenu popupMenu;

	private ColorScheme currentColorScheme;

	private View parentView;

	/**
	 * Copy-on-write, so the timer, font and colour paths can iterate a snapshot while setFieldsNow
	 * swaps the whole list.
	 */
	private final List<QuoteTableCellRenderer> currentCellRenderers = new CopyOnWriteArrayList<QuoteTableCellRenderer>();
	/**
	 * One editor instance, attached only to the ticker column in setFieldsNow.
	 */
	private NGridTableStringCellEditor symbolCellEditor = new NGridTableStringCellEditor();

	private PopupMenuListener menuListener;
	private ChangeFontListener changeFontListener;
	private ColorListener colorListener;
	private SelectFieldsListener selectFieldsListener;

	/**
	 * Components that receive every font set on this view through setFont.
	 */
	private Collection<Component> fontChangeListeners = new Vector<Component>();

	private ViewMenu viewMenu;

	private RedrawAction redrawAction;
	private Timer redrawTimer;

	/**
	 * Newest update time reported through setLastUpdate; RedrawAction compares it with DRAW_TIME.
	 */
	private long lastUpdateTime;
	/**
	 * Starts true so the first timer tick repaints; symbol, period-data and listener paths set it,
	 * and RedrawAction clears it after repainting.
	 */
	private final AtomicBoolean drawNow = new AtomicBoolean(true);;
	private final AtomicBoolean needsUpdate = new AtomicBoolean(false);

	private OrderEntryDefaults defaults = null;

	/**
	 * In a time-and-sales view, only Select Fields is added to the popup menu.
	 */
	private boolean isTSView;

	/**
	 * Filter fields subscribed by loadLayout or the field dialog; cleanup(true) unsubscribes them
	 * and clears this list.
	 */
	private ArrayList<ILFieldID> filtersSubscribed = new ArrayList<ILFieldID>();

	/**
	 * Once any CustomFieldID column has been built this stays true, and RedrawAction then repaints
	 * on every tick.
	 */
	private boolean hasCustomField = false;

	/**
	 * Column set that addComponents and reAddComponents restore; the constructor copies it, so
	 * later changes to the caller's list do not reach it.
	 */
	private final List<ILFieldID> defaultFields;

	/**
	 * Fields last given to setFieldsNow; the symbol subscription and column rebuilds read from it.
	 */
	private final List<ILFieldID> fields = new CopyOnWriteArrayList<ILFieldID>();

	public QQView(View parentView) {
		this(parentView, true);
	}

	public QQView(View parentView, boolean doPopupMenu) {
		this(parentView, doPopupMenu, false);
	}

	public QQView(View parentView, boolean doPopupMenu, boolean isTSView) {

		this(parentView, doPopupMenu, isTSView, getDefaultQQFields());
	}

	/**
	 * Order matters here: currency tags are formatted before the first column build, and the popup
	 * is built before the mouse listeners use it. Event listeners are registered against this
	 * view, and the redraw timer is started before the font and colour scheme are applied.
	 */
	public QQView(View parentView, boolean doPopupMenu, boolean isTSView, List<ILFieldID> defaultFields) {

		this.parentView = parentView;
		this.isTSView = isTSView;
		this.defaultFields = new ArrayList<ILFieldID>(defaultFields);

		changeFontListener = new ChangeFontListener();
		colorListener = new ColorListener();
		selectFieldsListener = new SelectFieldsListener(this);

		// Writes currency symbols into the shared column titles before any column reads them.
		initColumnWithCurrencyFields();

		if (doPopupMenu) {
			setupPopupMenu();
		}

		defaults = OESettingsData.getDefaults();

		getGridTableBody().setName("gridtable.qq");

		newSymListener = new NewSymInfoListener();

		addComponents();

		setNameWidth(DEFAULT_NAME_WIDTH);
		setTotalWidth(DEFAULT_TOTAL_WIDTH);

		// Each listener is created with this view as its target; cleanup(true) removes them by the
		// same event names.
		EventRegistry.addListener("ColorSchemeChanged", new ColorSchemeChangedListener(this));
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener(this));
		EventRegistry.addListener("SettingsEvent", new SettingsChangedListener(this));

		EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));

		initAction();

		initNavToolTip();
		setFont(FontList.getThemeFont());
		setCurrentColorScheme(ColorSchemeCollection.getMasterList().getCurrentColorScheme());
	}

	private static List<ILFieldID> getDefaultQQFields() {
		return FieldIDList.createFieldList(DEFAULT_FIELD_IDS);
	}

	/**
	 * The timer repeats by default, so RedrawAction runs every SLEEP_TIME milliseconds until
	 * cleanup(true) stops it.
	 */
	private void initAction() {
		redrawAction = new RedrawAction();
		redrawTimer = new Timer(SLEEP_TIME, redrawAction);
		redrawTimer.start();
	}

	/**
	 * Options, View and Print are added only outside a time-and-sales view; Help needs user
	 * feature 58 as well.
	 */
	private void setupPopupMenu() {
		popupMenu = new NPopupMenu();
		popupMenu.setFont(menuFont);

		JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
		if (!isTSView)
			popupMenu.add(optionsMI);
		optionsMI.setFont(menuFont);
		optionsMI.addActionListener(new ColorOptionAction(this));

		JMenuItem selectFieldsMI = new JMenuItem(SELECT_FIELDS_STRING);
		popupMenu.add(selectFieldsMI);
		selectFieldsMI.addActionListener(selectFieldsListener);
		selectFieldsMI.setFont(menuFont);

		viewMenu = new ViewMenu(parentView);
		if (!isTSView)
			popupMenu.add(viewMenu);

		JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
		printMI.setFont(menuFont);
		PrintAction printAction = new PrintAction();

		if (parentView instanceof NPrintable) {
			printAction.setPrintable((NPrintable) parentView);
		}

		printMI.addActionListener(printAction);
		if (!isTSView)
			popupMenu.add(printMI);
		// The help item is built whenever the feature is on, but it is added to the menu only
		// outside a time-and-sales view.
		if (UserData.getMasterUser().isFeatureEnabled(58)) {
			if (!isTSView)
				popupMenu.add(new JSeparator());
			JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
			helpMI.setFont(menuFont);
			HelpAction helpAction = new HelpAction();
			helpAction.setSource(parentView);
			helpMI.addActionListener(helpAction);
			if (!isTSView)
				popupMenu.add(helpMI);

		}

		// Registered both as this table's mouse listener and through setMouseListener, so presses
		// on the grid reach click trading and the popup.
		menuListener = new PopupMenuListener();
		this.addMouseListener(menuListener);
		this.setMouseListener(menuListener);

	}

	public View getParentView() {
		return parentView;
	}

	public void reAddComponents() {
		addComponents();
	}

	private void addComponents() {
		setFields(defaultFields);
	}

	/**
	 * Column rebuilding is handed to InvokeLater; whether it runs at once or later depends on that
	 * class, so callers should not read the columns right after this returns.
	 */
	public void setFields(final List<ILFieldID> inFields) {

		new InvokeLater() {
			@Override
			public void run() {
				setFieldsNow(inFields);
			}
		}.invoke();

	}

	/**
	 * Callers pass a copy of fields (see setSymbol), because the clear below would otherwise empty
	 * the very list being copied from.
	 */
	private void setFieldsNow(final List<ILFieldID> inFields) {
		fields.clear();
		fields.addAll(inFields);
		removeAllComponents();

		ArrayList<QuoteTableCellRenderer> renderers = new java.util.ArrayList<QuoteTableCellRenderer>(inFields.size());

		// Subscribes the new field set on the current symbol before the renderers ask for
		// attribute values.
		subscribeFields(getAllFieldIdsToSubscribe());

		boolean rightJustifyIfSac = rightJustifyIfSac();
		for (ILFieldID ilfieldID : inFields) {
			FieldID fieldID = (FieldID) ilfieldID;

			String title = fieldID.getTitle();

			// Accumulates across rebuilds and is never reset here.
			hasCustomField = hasCustomField || ilfieldID instanceof CustomFieldID;

			TableCellRenderer cellRenderer = CellRendererCollection.findCellRenderer(fieldID);
			if (cellRenderer instanceof QuoteTableCellRenderer) {
				try {
					// A fresh instance of the registered renderer's class is made for each column,
					// so columns do not share state; the class needs an accessible no-argument
					// constructor. A failure is printed and that field gets no column.
					QuoteTableCellRenderer newCellRenderer = (QuoteTableCellRenderer) cellRenderer.getClass().newInstance();

					newCellRenderer.setTableFont(getFont());
					newCellRenderer.setCurrentColorScheme(getCurrentColorScheme());
					newCellRenderer.setFieldID(fieldID.getID());
					newCellRenderer.setTickCellUpdater(this);

					if (rightJustifyIfSac) {
						newCellRenderer.setRightJustify(true);
					}

					Icon columnIcon = null;

					if (currentSymbolData != null) {
						int type = ClickTradingUtil.getClickTradeType(currentSymbolData);
						columnIcon = ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, title, type);
					}

					// Only the ticker field gets the shared symbol editor.
					if (fieldID.getID() == 3841) { // ticker field
						addComponent(title, newCellRenderer, columnIcon, symbolCellEditor);
					} else {
						addComponent(title, newCellRenderer, columnIcon);
					}

					renderers.add(newCellRenderer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Renderers are swapped in one step after the loop, so other paths never see a half-built
		// list.
		currentCellRenderers.clear();
		currentCellRenderers.addAll(renderers);
		// Binds values to the new renderers, then reapplies the colour scheme to them.
		setCellRendererValues();
		if (getCurrentColorScheme() != null) {
			setCurrentColorScheme(getCurrentColorScheme());
		}
		revalidate();
	}

	/**
	 * Right-justifies every value cell when CompanyBrand.isSAC() is true.
	 */
	private boolean rightJustifyIfSac() {
		if (CompanyBrand.isSAC()) {
			return true;
		}

		return false;
	}

	/**
	 * A set, so a field listed twice is subscribed once.
	 */
	private Collection<FieldID> getAllFieldIdsToSubscribe() {
		Set<FieldID> fieldSet = new HashSet<FieldID>();

		if (fields != null) {
			for (ILFieldID fieldId : fields) {
				fieldSet.add((FieldID) fieldId);
			}
		}

		return fieldSet;
	}

	/**
	 * Picks a data source per renderer. Easy-to-borrow renderers take the whole SymbolData.
	 * Time-and-sales period attributes get a TSPeriodAD with its own calculator. Every other
	 * renderer gets the plain attribute, and a missing attribute that is not subscribed gets
	 * subscribed. Does nothing until a symbol is set.
	 */
	private void setCellRendererValues() {
		SymbolData sd = currentSymbolData;

		if (sd != null) {
			for (QuoteTableCellRenderer cellRenderer : currentCellRenderers) {
				if (cellRenderer instanceof EasyToBorrowQuoteTableCellRenderer) {
					cellRenderer.setCellValue(sd);
				} else if (TSPeriodAD.isTSPeriodAttribute(cellRenderer.getFieldID())) {
					int attributeID = cellRenderer.getFieldID();
					TSCalculator correctCalculator = TSCalculator.getCorrectCalculator(attributeID);
					tsCalculators.put(attributeID, correctCalculator);
					TSPeriodAD tsAD = new TSPeriodAD(sd, attributeID);
					tsAD.setCalculator(correctCalculator);

					cellRenderer.setCellValue(tsAD);

					// Block calculators size their blocks from attribute 12040. Example: 12040
					// holding 2,000,000 with a 5 percent block gives a target volume of 2,000,000
					// × 0.05 = 100,000.
					if (correctCalculator instanceof TSBlockCalculator) {
						if (!sd.isFieldSubscribed(12040)) {
							sd.subscribeFID(FieldIDList.get(12040));
						}

						SymbolAttributeData volAvg60 = sd.getAttribute(12040);
						if (volAvg60 instanceof LongAD && parentView instanceof TSParentView) {
							LongAD longAD = (LongAD) volAvg60;
							TSView tsView = ((TSParentView) parentView).getTSView();
							((TSBlockCalculator) correctCalculator).setTargetVolume((long) (longAD.getDoubleValue() * (tsView.getBlockPercent() / 100.0)));
						}

					}

					// Seeds the calculator with the shared trade list, which is still null if
					// setNewPeriodData has not run yet.
					correctCalculator.setNewPeriodData(trades);
				} else {
					// A null attribute is still passed to the renderer; a subscription is
					// requested only when the field is not already subscribed.
					SymbolAttributeData attributeData = sd.getAttribute(cellRenderer.getSymbolDataAttributeID());
					if (attributeData == null && !sd.isFieldSubscribed(cellRenderer.getSymbolDataAttributeID())) {
						sd.subscribeFID(FieldIDList.get(cellRenderer.getSymbolDataAttributeID()));
					}

					cellRenderer.setCellValue(attributeData);
				}
			}
		}
	}

	/**
	 * Calculators created by setCellRendererValues, keyed by period attribute ID; every
	 * period-data method feeds all of them.
	 */
	private Map<Integer, TSCalculator> tsCalculators = new HashMap<Integer, TSCalculator>();
	/**
	 * Shared trade list for all calculators, newest first; set by setNewPeriodData and changed in
	 * place afterwards.
	 */
	private List<TSPeriodCalcData> trades = null;

	/**
	 * Adopts the caller's list as the shared trade list and hands it to every calculator.
	 */
	public void setNewPeriodData(List<TSPeriodCalcData> trades, SymbologyInfo inSymbologyInfo) {
		// Locks the incoming list, the same object the tick methods later lock through trades.
		synchronized (trades) {
			this.trades = trades;
			for (TSCalculator calculator : tsCalculators.values()) {

				// Block target volume is recomputed only when the data belongs to the displayed
				// symbol, compared with equalsIgnoreCenter.
				if (calculator instanceof TSBlockCalculator && currentSymbolData != null && currentSymbolData.getSymbologyInfo().equalsIgnoreCenter(inSymbologyInfo)) {
					SymbolAttributeData volAvg60 = currentSymbolData.getAttribute(12040);
					if (volAvg60 instanceof LongAD && parentView instanceof TSParentView) {
						LongAD longAD = (LongAD) volAvg60;
						TSView tsView = ((TSParentView) parentView).getTSView();
						((TSBlockCalculator) calculator).setTargetVolume((long) (longAD.getDoubleValue() * (tsView.getBlockPercent() / 100.0)));
					}
				}

				calculator.setNewPeriodData(trades);
			}
			drawNow.set(true);
		}
	}

	/**
	 * Empties the shared list in place, so calculators holding it see the same empty list; does
	 * nothing before the first setNewPeriodData.
	 */
	public void clearPeriodData() {
		if (trades != null) {
			synchronized (trades) {
				trades.clear();
				for (TSCalculator calculator : tsCalculators.values()) {
					calculator.setNewPeriodData((trades));
				}
			}
		}
	}

	/**
	 * Needs setNewPeriodData to have set trades first. The tick goes in at index 0, which keeps
	 * the list newest first.
	 */
	public void addPeriodTick(TSPeriodCalcData periodData, TradeBidAskInfo tradeInfo) {
		synchronized (trades) {
			trades.add(0, periodData);

			for (TSCalculator calculator : tsCalculators.values()) {
				calculator.addPeriodTick(periodData);

				if (calculator instanceof TSBlockCalculator) {
					SymbolAttributeData volAvg60 = tradeInfo.getSymbolData().getAttribute(12040);
					if (volAvg60 instanceof LongAD && parentView instanceof TSParentView) {
						LongAD longAD = (LongAD) volAvg60;
						TSView tsView = ((TSParentView) parentView).getTSView();
						((TSBlockCalculator) calculator).setTargetVolume((long) (longAD.getDoubleValue() * (tsView.getBlockPercent() / 100.0)));
					}
				}
			}

			// Marks a pending repaint; the row argument is ignored, and RedrawAction holds the
			// repaint until DRAW_TIME has passed since the newest update.
			setNeedsUpdate(0, true);
		}
	}

	/**
	 * Drops the oldest trade, the one at the end of the list, and tells each calculator which
	 * trade left; an empty list is left alone.
	 */
	public void removePeriodTick() {
		synchronized (trades) {
			if (trades.size() > 0) {
				TSPeriodCalcData tradeInfo = trades.remove(trades.size() - 1);
				for (TSCalculator calculator : tsCalculators.values()) {
					calculator.removePeriodTick(tradeInfo);
				}

			}
		}
	}

	/**
	 * Detaches only the old symbol listener; the timer and event listeners stay.
	 */
	public void setSymbol(String symbol) {
		cleanup(false);

		SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
		// The returned SymbolData subscribes the current fields and then reports changes to
		// newSymListener.
		currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, getAllFieldIdsToSubscribe(), newSymListener);

		// Copied because setFieldsNow clears fields before adding the passed list.
		List<ILFieldID> fieldsCopy = new ArrayList<ILFieldID>();
		fieldsCopy.addAll(fields);

		setFields(fieldsCopy);
		drawNow.set(true);
	}

	/**
	 * With false, only the symbol listener is removed. With true, the view is also torn down:
	 * event listeners are removed, the redraw timer is stopped, filter fields are unsubscribed and
	 * the tooltip is disposed.
	 */
	public void cleanup(boolean cleanupThread) {
		if (currentSymbolData != null) {
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, newSymListener);
			currentSymbolData = null;
		}

		if (cleanupThread) {
			EventRegistry.removeListener("ColorSchemeChanged", this);
			EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
			EventRegistry.removeListener("SettingsEvent", this);
			EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);

			if (redrawTimer != null) {
				redrawTimer.stop();
			}

			FieldIDList.unsubscribeFilterFields(filtersSubscribed, UserData.getMasterUser());
			filtersSubscribed.clear();
			disposeNavToolTip();
		}
	}

	/**
	 * Keeps the largest time reported by any renderer; the row is ignored.
	 */
	public void setLastUpdate(int row, long updateTime) {
		if (updateTime > lastUpdateTime) {
			lastUpdateTime = updateTime;
		}
	}

	/**
	 * One flag for the whole view; the row is ignored.
	 */
	public void setNeedsUpdate(int row, boolean needsUpdate) {
		this.needsUpdate.set(needsUpdate);
	}

	public ColorScheme getCurrentColorScheme() {
		return currentColorScheme;
	}

	/**
	 * An unknown scheme name falls back to the collection's default scheme.
	 */
	public void setCurrentColorScheme(String newCSString) {
		ColorScheme newCS = ColorSchemeCollection.getMasterList().getColorScheme(newCSString);
		if (newCS == null) {
			newCS = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
		}

		setCurrentColorScheme(newCS);
	}

	/**
	 * Expects a non-null scheme, since its BG and FG colours are read at once. Applies them to
	 * this view and its parent, then to the name border and every current renderer.
	 */
	public void setCurrentColorScheme(ColorScheme currentColorScheme) {
		Container parent = getParent();

		this.currentColorScheme = currentColorScheme;
		Color backgroundColor = currentColorScheme.getColor("BG");
		Color foregroundColor = currentColorScheme.getColor("FG");

		this.setBackground(backgroundColor);
		this.setForeground(foregroundColor);

		if (parent != null) {
			parent.setBackground(backgroundColor);
			parent.setForeground(foregroundColor);
		}

		body.updateNameBorder();
		for (QuoteTableCellRenderer cellRenderer : currentCellRenderers) {
			cellRenderer.setCurrentColorScheme(currentColorScheme);
		}
	}

	/**
	 * Restores font, toolbar state, columns and colour scheme from keys written by saveLayout.
	 */
	public void loadLayout(String name, SettingsData layout) {

		super.loadLayout(name, layout);

		Font newFont = layout.getFont(name, getFont());
		setFont(newFont);

		// MultiChartView keeps its own toolbar state.
		if ((parentView instanceof MultiChartView)) {
			// Don't load toolbar settings for MultiChartView
		} else {
			// The toolbar counts as shown when no value was saved; it is toggled only when saved
			// as hidden, and only if the View menu exists.
			boolean showToolbar = layout.getBoolean(name + SHOW_TOOLBAR_LID, true);
			if (viewMenu != null) {
				viewMenu.setToolBarCheckBox(showToolbar);
				if (!showToolbar) {
					parentView.toggleToolBar();
				}
			}
		}

		List<ILFieldID> newFids = new java.util.Vector<ILFieldID>();
		// A missing or unparsable count leaves zero, which gives an empty column list.
		String numOfFieldsString = layout.get(name + NUM_FIELDS_LID);
		int numOfFields = 0;
		try {
			numOfFields = USNumberFormatUtil.parseInt(numOfFieldsString);
		} catch (NumberFormatException e) {

		}

		FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

		for (int i = 0; i < numOfFields; i++) {
			int fieldType = 0;

			String fieldName = layout.get(name + FIELD_NAME_LID + i);
			int fieldIDInt = layout.getInt(name + FIELD_ID_LID + i, -1);
			String fieldTypeString = layout.get(name + FIELD_TYPE_LID + i);
			try {
				fieldType = USNumberFormatUtil.parseInt(fieldTypeString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Looks the field up by saved title and type first, and falls back to the saved ID
			// when the title no longer matches; fields found neither way are dropped.
			FieldID fieldID = FieldIDList.get(fieldName, fieldType);
			if (fieldID == null && fieldIDInt != -1) {
				fieldID = FieldIDList.get(fieldIDInt, fieldType);
			}

			if (fieldID != null) {
				newFids.add(fieldID);

				// Type 1 fields stand for filters: the matching filter is subscribed and
				// remembered for cleanup.
				if (fieldID.getType() == 1) {
					Filter filter = filterList.getFilter(fieldID.getTitle());
					if (filter != null) {
						filter.subscribe(false);
						filtersSubscribed.add(fieldID);
					}
				}
			}

		}

		setFields(newFids);

		// Reads the key with the view ID first, then falls back to name + "COLOR"; with neither,
		// the current scheme is kept.
		String schemeName = layout.get(name + QQView.LAYOUT_ID + "COLOR");

		if (schemeName == null) {
			schemeName = layout.get(name + "COLOR");
		}

		if (schemeName != null) {
			setCurrentColorScheme(schemeName);
		}

	}

	/**
	 * Built from the body's components rather than from fields, so it lists only columns that were
	 * built, in display order.
	 */
	public List<ILFieldID> getFieldVector() {
		List<ILFieldID> returnVector = new Vector<ILFieldID>();

		Component[] components = body.getComponents();

		for (Component component : components) {
			if (component instanceof NGridTableComponent) {
				NGridTableComponent gridTableComp = (NGridTableComponent) component;
				JComponent valueComp = gridTableComp.getValueComponent();
				if (valueComp instanceof QuoteTableCellRenderer) {
					QuoteTableCellRenderer cellRenderer = (QuoteTableCellRenderer) valueComp;
					int id = cellRenderer.getFieldID();
					FieldID field = FieldIDList.get(id);
					if (field != null) {
						returnVector.add(field);
					}
				}
			}
		}
		return returnVector;
	}

	/**
	 * Writes keys that loadLayout reads back: the font, the field count, then title, type and ID
	 * for each column, the toolbar flag, and the scheme title.
	 */
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);

		layout.putFont(name, getFont());

		// save fieldname too

		List<ILFieldID> currentFields = getFieldVector();

		int numOfFields = currentFields.size();

		layout.put(name + NUM_FIELDS_LID, Integer.toString(numOfFields));

		for (int i = 0; i < numOfFields; i++) {
			FieldID field = (FieldID) currentFields.get(i);
			String fieldName = field.getTitle();

			// Example: "Bid (USD)" is saved as "Bid ({0})", and "<html>Bid (..." is saved as "Bid
			// ({0})", so a reload can match the title whatever currency symbol was shown.
			if (fieldName.endsWith(")") && fieldName.charAt(fieldName.length() - 5) == '(') { // The title names end with the currency tag in parens so here we make sure this is one of those before doing anything to it.  
				// Strip off the any currency symbol. This will leave the tag inside the parens.
				fieldName = fieldName.substring(0, fieldName.length() - 5) + "({0})";
			} else if (fieldName.startsWith("<html>")) {
				// Strip off the any currency symbol. This will leave the tag inside the parens.
				fieldName = fieldName.substring(6, fieldName.indexOf("(")) + "({0})";
			}

			int fieldType = field.getType();
			int fieldID = field.getID();

			layout.put(name + FIELD_NAME_LID + i, fieldName);
			layout.put(name + FIELD_TYPE_LID + i, Integer.toString(fieldType));
			layout.putInt(name + FIELD_ID_LID + i, fieldID);
		}

		if (!parentView.isToolBarVisible()) {
			layout.putBoolean(name + SHOW_TOOLBAR_LID, false);
		} else {
			layout.putBoolean(name + SHOW_TOOLBAR_LID, true);
		}

		ColorScheme colorScheme = getCurrentColorScheme();
		if (colorScheme != null) {
			String schemeName = colorScheme.getTitle();
			if (schemeName != null) {
				// Saved under the scheme's own layout ID, which loadLayout reaches through its
				// keys ending in "COLOR".
				layout.put(name + QQView.LAYOUT_ID + colorScheme.getLayoutID(), schemeName);
			}
		}
	}

	public MouseAdapter getMenuListener() {
		return menuListener;
	}

	/**
	 * Subscribes only once the symbol's request is complete and the symbol is valid, and skips
	 * fields already subscribed.
	 */
	private void subscribeFields(Collection<FieldID> allFieldIDs) {
		SymbolData sd = currentSymbolData;

		if (sd != null && sd.isSubscribed() && sd.isRequestComplete() && sd.isSymbolValid() && allFieldIDs != null) {
			for (FieldID fieldId : allFieldIDs) {
				if (!sd.isFieldSubscribed(fieldId.getID())) {
					sd.subscribeFID(fieldId);

				}
			}
		}
	}

	/**
	 * Receives every change on the current symbol and turns it into a redraw.
	 */
	private class NewSymInfoListener implements NSymbolChangedListener {

		/**
		 * All bits set, so every change type is delivered.
		 */
		public int getChangeTypeMask() {
			return ~0;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			drawNow.set(true);

			// Type 1 events also rebind all renderers and refresh the parent title, on the Swing
			// event thread.
			if (event.getType() == 1) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCellRendererValues();
						drawNow.set(true);
						parentView.updateTitle();
					}
				});
			}
		}
	};

	/**
	 * Redraws in order of priority: a forced draw first, then a tick update once DRAW_TIME has
	 * passed since the newest update, then a repaint on every tick when custom fields exist.
	 */
	private class RedrawAction implements ActionListener {
		private int sleepTime = SLEEP_TIME;
		public void actionPerformed(ActionEvent e) {
			long nowTime = System.currentTimeMillis();

			if (drawNow.get()) {
				repaint();
				drawNow.set(false);
			} else if (needsUpdate.get()) {
				// Example: with the newest update at 10,000 ms, a tick at 14,000 does nothing, and
				// a tick at 15,001 repaints and clears the flag.
				if (lastUpdateTime + DRAW_TIME < nowTime) {
					needsUpdate.set(false);
					repaint();
				}
			} else if (hasCustomField) {
				needsUpdate.set(false);
				repaint();
			}

			// The user's sleep setting may change between ticks, so the timer delay is reset only
			// when the value differs.
			int newSleepTime = UserData.getSleepTime(SLEEP_TIME, MIN_SLEEP_TIME);

			if (newSleepTime != sleepTime) {
				redrawTimer.setDelay(newSleepTime);
				sleepTime = newSleepTime;

			}
		}
	}

	/**
	 * Swing reports the popup trigger on press on some platforms and on release on others, so both
	 * handlers offer the menu. When click trading covers the clicked column, the trade replaces
	 * the menu.
	 */
	private class PopupMenuListener extends MouseAdapter {
		public void mouseReleased(MouseEvent me) {

			boolean clickTradingEnabledForColumn = false;
			OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
			// Holding Alt turns click trading off for this click, so the menu can still be reached
			// over trading columns.
			if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {

				Point point = me.getPoint();
				NGridTableComponent nGridTableComponent = body.findComponent(point);
				if (nGridTableComponent != null) {
					JComponent nameComp = nGridTableComponent.getNameComponent();
					if (nameComp instanceof JLabel) {
						String columnName = ((JLabel) nameComp).getText();
						clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, currentSymbolData);
					}
				}
			}

			if (!clickTradingEnabledForColumn) {
				showPopup(me);
			}
		}

		/**
		 * Same column check as mouseReleased; an enabled column trades on one or two clicks, as
		 * the cloned order-entry defaults allow.
		 */
		public void mousePressed(MouseEvent me) {

			boolean clickTradingEnabledForColumn = false;
			String columnName = null;

			OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();
			if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) && !me.isAltDown()) {

				Point point = me.getPoint();
				NGridTableComponent nGridTableComponent = body.findComponent(point);
				if (nGridTableComponent != null) {
					JComponent nameComp = nGridTableComponent.getNameComponent();
					if (nameComp instanceof JLabel) {
						columnName = ((JLabel) nameComp).getText();
						clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, currentSymbolData);
					}
				}
			}

			if (clickTradingEnabledForColumn && !me.isAltDown()) {
				int clickCount = me.getClickCount();
				// Example: with only double-click trading on, a first press neither trades nor
				// shows the menu, and the second press, with click count 2, trades.
				if ((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaultsClone)) || (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaultsClone))) {
					ClickTradingUtil.performClickTrade(new ClickTradingData(getParentILFrame(), me, currentSymbolData, defaultsClone, columnName));
				}
			} else {
				showPopup(me);
			}
		}

		/**
		 * Shows nothing unless the event is the platform's popup trigger and a menu was built.
		 */
		private void showPopup(MouseEvent me) {
			if (me.isPopupTrigger()) {
				if (popupMenu != null) {
					popupMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	};

	/**
	 * Applies the chosen scheme to the parent view, not directly to this table.
	 */
	private class ColorListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {

			String cmd = event.getActionCommand();

			ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getColorScheme(cmd);

			parentView.setCurrentColorScheme(colorScheme);

			parentView.repaint();
		}
	}

	/**
	 * Builds the field chooser with the current columns as both the selection and the old list.
	 */
	public SelectFieldsView getSelectFieldsView() {
		List<ILFieldID> currentFields = getFieldVector();
		List<ILFieldID> oldFieldIDs = currentFields;
		SelectFieldsView fieldView = new SelectFieldsView(currentFields, isShowFilterFields(), getDefaultFieldListID(), "QuickQuoteF", false);
		fieldView.setOldFieldIDs(oldFieldIDs);

		return fieldView;
	}

	/**
	 * Opens the field chooser from the popup item, and on OK applies the new columns and filters.
	 */
	private class SelectFieldsListener implements ActionListener {
		private QQView view;

		public SelectFieldsListener(QQView qqView) {
			view = qqView;
		}

		public void actionPerformed(ActionEvent event) {
			String cmd = event.getActionCommand();
			// Acts only on the Select Fields command text.
			if (SELECT_FIELDS_STRING.equals(cmd)) {
				List<ILFieldID> currentFields = getFieldVector();
				List<ILFieldID> oldFieldIDs = currentFields;
				SelectFieldsView fieldView = new SelectFieldsView(view, currentFields, isShowFilterFields(), getDefaultFieldListID(), "QuickQuoteF", false, isTSView);

				ILFrame parentIFrame = View.getParentILFrame(view);
				if (parentIFrame != null) {
					SelectFieldsDialogGlassPanel dialog = new SelectFieldsDialogGlassPanel(parentIFrame.getFrame(), theStringBundle.getString("FID_SelectDispFld"), fieldView);

					SettingsDialog aDialog = new SettingsDialog(parentIFrame.getJFrame(), parentIFrame.getContentPane(), dialog, true, false);

					// The result is read right after setVisible returns, so this relies on the
					// dialog blocking until it closes.
					aDialog.setVisible(true);

					if (dialog.isOKButtonPressed()) {
						List<ILFieldID> newFids = fieldView.getSelectedValues();

						if (newFids != null) {
							// New filter fields are subscribed before the columns change, and the
							// old column list is unsubscribed afterwards.
							FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
							// set up some filters
							for (ILFieldID ilFieldID : newFids) {
								FieldID fieldID = (FieldID) ilFieldID;
								if (fieldID != null && fieldID.getType() == 1) {
									Filter filter = filterList.getFilter(fieldID.getTitle());

									if (filter != null) {
										filter.subscribe(false);
										filtersSubscribed.add(fieldID);
									}
								}
							}

							// Columns are rebuilt from the new selection, then the portfolio is
							// flushed.
							setFields(newFids);
							FieldIDList.unsubscribeFilterFields(oldFieldIDs, UserData.getMasterUser());

							UserData.getMasterUser().getPortfolio().flush();
						}
					}
				}
			}
		}
	};

	public ActionListener getChangeFontListener() {
		return changeFontListener;
	}

	public ActionListener getColorListener() {
		return colorListener;
	}

	public ActionListener getSelectFieldsListener() {
		return selectFieldsListener;
	}

	/**
	 * Pushes the font to every renderer, every registered component and the parent toolbar; OCView
	 * parents are left out.
	 */
	public void setFont(Font inFont) {
		super.setFont(inFont);
		// Guards against being called from the superclass constructor, when these fields are still
		// null.
		if (currentCellRenderers != null) {
			for (QuoteTableCellRenderer cellRenderer : currentCellRenderers) {
				cellRenderer.setTableFont(inFont);
			}
		}

		if (fontChangeListeners != null) {
			for (Component component : fontChangeListeners) {
				component.setFont(inFont);
			}
		}

		if ((parentView != null) && !(parentView instanceof OCView)) {
			ToolBar tb = parentView.getToolBar();
			if (tb != null) {
				tb.updateFont();
			}
		}
	}

	public void addFontChangeListener(Component inComponent) {
		fontChangeListeners.add(inComponent);
	}

	public void removeFontChangeListener(Component inComponent) {
		fontChangeListeners.remove(inComponent);
	}

	/**
	 * The print title is PRINT_TITLE plus the displayed symbol, or PRINT_TITLE alone when no
	 * symbol is set.
	 */
	public void print(View view) {
		String symbolString = "";
		if (currentSymbolData != null) {
			symbolString = currentSymbolData.getDisplaySymbolString();
		}

		PDFPrint.instance().printNTable(this.body, PRINT_TITLE + symbolString, true);
	}

	/**
	 * Expects the event source to be a FontDialog, which it disposes before applying the font.
	 */
	private class ChangeFontListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			FontDialog dialog = (FontDialog) event.getSource();
			Font newFont = dialog.getNewFont();
			dialog.dispose();

			setFont(newFont);
		}
	};

	/**
	 * Reapplies a scheme only when it equals the one this view is using, so edits to other schemes
	 * are ignored.
	 */
	private class ColorSchemeChangedListener extends EREventListener {

		public ColorSchemeChangedListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof ColorSchemeChanged) {
				doEvent((ColorSchemeChanged) event);
			}
		}

		public void doEvent(ColorSchemeChanged event) {
			ColorScheme changedColorScheme = event.getColorScheme();
			if (changedColorScheme.equals(getCurrentColorScheme())) {
				setCurrentColorScheme(changedColorScheme);
			}
		}
	};

	public String getWindowName() {
		return parentView.getWindowName();
	}

	private boolean showFilterFields = true;

	public void setShowFilterFields(boolean showFilterFields) {
		this.showFilterFields = showFilterFields;
	}

	public boolean isShowFilterFields() {
		return showFilterFields;
	}

	private int defaultFieldListID = 0;

	public int getDefaultFieldListID() {
		return defaultFieldListID;
	}

	public void setDefaultFieldListID(int defaultFieldListID) {
		this.defaultFieldListID = defaultFieldListID;
	}

	public ILFrame getParentILFrame() {
		return View.getParentILFrame(this);
	}

	public void colorSchemeChanged(ColorScheme scheme) {
		setCurrentColorScheme(scheme);
	}

	/**
	 * When global order-entry defaults change, takes the new defaults, reformats currency titles
	 * and rebuilds the columns so click-trading icons follow the new settings.
	 */
	private class ClickTradingChangedListener extends EREventListener {

		public ClickTradingChangedListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {

			if (event instanceof OEServiceChangedEvent) {
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
				Object service = oeEvent.getService();
				if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
					defaults = (OrderEntryDefaults) oeEvent.getChangeItem();

					initColumnWithCurrencyFields();

					List<ILFieldID> fieldsCopy = new ArrayList<ILFieldID>();
					fieldsCopy.addAll(fields);
					// A copy, since setFieldsNow clears fields before it reads the list.
					setFields(fieldsCopy);

				}
			}
		}
	};

	/**
	 * Rebinds values and marks a pending repaint when the data-field colouring settings report
	 * action 7.
	 */
	private final class SettingsChangedListener extends EREventListener {

		SettingsChangedListener(Object o) {
			super(o);
		}

		public void doEvent(EventObject eventObject) {

			if (eventObject instanceof SettingsEvent) {

				SettingsEvent settingsEvent = (SettingsEvent) eventObject;

				if (settingsEvent.getAction() == 7) {

					SettingsData settingsData = settingsEvent.getOldSetting();
					if (settingsData != null && "dataFieldColoring".equals(settingsData.getName())) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setCellRendererValues();
								setNeedsUpdate(0, true);
							}
						});
					}
				}
			}
		}
	}

	public OrderEntryDefaults getOrderEntryDefaults() {
		return defaults;
	}

	/**
	 * Replaces the currency tag in column titles and display names with the currency symbol.
	 */
	private void initColumnWithCurrencyFields() {
		// Rewrites titles in a shared item array, so every view that uses these items sees the
		// change. Example: "Last (USD)" becomes "Last ({0})", and formatTextWithCurrencySymbol
		// then fills the placeholder.
		OELogViewItem[] items = OEMMFields.allColumnfieldIDs;
		for (OELogViewItem item : items) {
			String displayName = item.getDisplayName();
			if (displayName.endsWith(")") && displayName.charAt(displayName.length() - 5) == '(') { // The title names end with the currency tag in parens so here we make sure this is one of those before doing anything to it.
				displayName = displayName.substring(0, displayName.length() - 5) + "({0})"; // Strip off the any currency tag. This will leave the tag inside the parens.
				displayName = SummaryFields.formatTextWithCurrencySymbol(displayName);
				item.setDisplayName(displayName);
			} else if (displayName.startsWith("<html>")) {
				// For HTML titles, the text between "<html>" and the first "(" is kept.
				displayName = displayName.substring(6, displayName.indexOf("(")) + "({0})";
				displayName = SummaryFields.formatTextWithCurrencySymbol(displayName);
				item.setDisplayName(displayName);
			}

			String titleName = item.getTitle();
			if (titleName.endsWith(")") && titleName.charAt(titleName.length() - 5) == '(') { // The title names end with the currency tag in parens so here we make sure this is one of those before doing anything to it.
				titleName = titleName.substring(0, titleName.length() - 5) + "({0})"; // Strip off the any currency tag. This will leave the tag inside the parens.
				titleName = SummaryFields.formatTextWithCurrencySymbol(titleName);
				item.setTitle(titleName);
			} else if (titleName.startsWith("<html>")) {
				titleName = titleName.substring(6, titleName.indexOf("(")) + "({0})";
				titleName = SummaryFields.formatTextWithCurrencySymbol(titleName);
				item.setTitle(titleName);
			}
		}
	}

	public SymbolData getCurrentSymbolData() {
		return currentSymbolData;
	}

	//----- NavToolTip ---------------------
	Point navPoint = new Point();
	/**
	 * Hover state: the point where the pointer entered the current component, the component
	 * itself, and the open popup.
	 */
	boolean navPointMoved = false;
	NavPopup navPopup = null;
	NGridTableComponent grideTableComponent = null;
	Timer navTimer;

	/**
	 * The timer fires once after the configured delay in seconds; its action tries to show the
	 * tooltip and restarts itself when nothing was shown.
	 */
	private void initNavToolTip() {
		ActionListener timerTarget = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (MouseInfo.getPointerInfo() != null) {
					if (!reStartNavToolTip(QQView.this, navPoint) && navTimer != null) {
						navTimer.restart();
					}
				}
			}
		};

		int delay = NavToolTipUtil.getInitalDelay();
		// Restart rereads the delay, so a changed setting takes effect on the next hover.
		navTimer = new Timer(delay * 1000, timerTarget) {
			public void restart() {
				setDelay(NavToolTipUtil.getInitalDelay() * 1000);
				super.restart();
			}
		};
		navTimer.setRepeats(false); //When set to false, the Timer performs its task only once after it has been started

		// Motion over the body drives the hover timer, and presses allow Alt-click to show the
		// tooltip at once.
		body.addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				QQView.this.doMouseMotionEvent(e);
			}

			public void mouseDragged(MouseEvent e) {
			}
		});
		
		body.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				QQView.this.doMouseEvent(e);
			}
		});
	}

	/**
	 * Alt-press shows the tooltip at once when that option is on, and stops the pending timer if
	 * it was shown.
	 */
	public void doMouseEvent(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED && event.isAltDown() && NavToolTipUtil.isAltClickEnabled() && reStartNavToolTip(QQView.this, navPoint) && navTimer != null) {
			navTimer.stop();
		}
	}

	/**
	 * Finds the hovered row from a table, a body or a renderer source, and acts only while that
	 * row's window has keyboard focus.
	 */
	public void doMouseMotionEvent(MouseEvent event) {

		NGridTableComponent tableComponent = null;
		Point point = event.getPoint();

		if (event.getSource() instanceof QQView) {
			QQView table = (QQView) event.getSource();
			tableComponent = table.body.findComponent(point);
		} else if (event.getSource() instanceof NGridTableBody) {
			NGridTableBody body = (NGridTableBody) event.getSource();
			tableComponent = body.findComponent(point);
		} else if (event.getSource() instanceof QuoteTableCellRenderer) {
			QuoteTableCellRenderer cellRenderer = (QuoteTableCellRenderer) event.getSource();
			Container cParent = cellRenderer.getParent();
			if (cParent instanceof NGridTableComponent) {
				tableComponent = (NGridTableComponent) cParent;

			}
		}

		if (tableComponent != null) {
			Container focusCont = tableComponent.getTopLevelAncestor();
			Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
			if (focusWindow != null && focusCont != null && focusWindow.equals(focusCont)) {

				navPointMoved = false;

				//Reset navPoint when the hovered component changes
				if (grideTableComponent != tableComponent) {
					navPoint = point;
					grideTableComponent = tableComponent;
					navPointMoved = true;
				}

				// Starts the wait only for a newly hovered row while no tooltip is showing.
				if (NavToolTipUtil.isAutoShowEnabled() && navPointMoved && ((navPopup == null) || !navPopup.isVisible()) && navTimer != null) {
					navTimer.restart();
				}
			}
		}
	}

	/**
	 * Hides any open tooltip, then shows a new one for the hovered row if a symbol is set, the
	 * pointer is inside the table, its window has focus and quote tooltips are on. Returns whether
	 * a tooltip was created.
	 */
	private boolean reStartNavToolTip(QQView table, Point point) {
		boolean created = false;

		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			try {
				Point currentMousePoint = pointerInfo.getLocation();

				NGridTableComponent tableComponent = grideTableComponent;
				if (tableComponent == null) {
					return false;
				}
				// getLocationOnScreen throws IllegalComponentStateException when the component is
				// not showing, which the catch below turns into false.
				int x = tableComponent.getLocationOnScreen().x;
				int y = tableComponent.getLocationOnScreen().y;

				// Hide any visible NavPopup
				if ((navPopup != null) && navPopup.isVisible()) {
					navPopup.hide();
				}

				if (tableComponent.equals(grideTableComponent) && (currentSymbolData != null)) {

					Rectangle rect = table.getBounds();
					rect.setLocation(table.getLocationOnScreen());
					// Only show the popup if the mouse is within the table and its window has the focus
					Container focusCont = tableComponent.getTopLevelAncestor();
					Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					if (rect.contains(currentMousePoint) && (focusWindow != null) && (focusCont != null) && focusWindow.equals(focusCont) && NavToolTipUtil.isEnabled(NavToolSettings.NAMES.marketData_quotes)) {

						//Set properties 
						NavToolTipProperties properties = new NavToolTipProperties();
						properties.put("parent", this);
						properties.put("rowObject", tableComponent);
						properties.put("symbolData", currentSymbolData);
						properties.put("hoveredObject", tableComponent);
						properties.put("screenPoint", new java.awt.Point(x, y));

						//A callback that will be executed when the tooltip is hidden. 
						NavToolTipCallBack callBack = new NavToolTipCallBack() {
							public void performCallBack(NavToolTipProperties properties) {
								//Hide the popup panel
								navPopup.hide();
							}
						};

						properties.put("hoveredObjectCallback", callBack);

						// A busy popup is kept and no new one is shown.
						if ((navPopup != null) && !navPopup.isBusy()) {
							navPopup = null;
							navPopup = NavPopup.createPopup(this, NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.marketData_quotes), x, y);
							navPopup.show();
							created = true;
						} else if (navPopup == null) {
							navPopup = NavPopup.createPopup(this, NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.marketData_quotes), x, y);
							navPopup.show();
							created = true;
						}
					}
				}
			} catch (IllegalComponentStateException icse) {
				created = false;
			}
		}
		return created;

	}

	/**
	 * Nulls the timer so the hover and timer callbacks, which check for null, stop restarting it.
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
		grideTableComponent = null;
	}

	//--------------------------------------------------
	private class PreferredSymbologyChangedListener extends EREventListener {

		public PreferredSymbologyChangedListener(Object target) {
			super(target);
		}

		/**
		 * Repaints on the Swing event thread so values are shown in the new preferred symbology.
		 */
		public void doEvent(EventObject event) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					QQView.this.repaint();
				}
			});
		}
	};
}
