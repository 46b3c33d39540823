package com.rentazo.fa.view.oc;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.view.ColorScheme;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The option chain's tables: calls on the left, strikes in the middle and puts on the right, one
 * row per strike, scrolling and selecting together. The main view shows the expiration chosen in
 * the view (or every listed expiration); the quick access view stacks one such set of tables for
 * each of the first few expirations. The rows follow the option data model: a new chain,
 * expiration, level or exchange selection rebuilds them, and choosing a row selects its option in
 * the model.
 */
public class OCMasterTable extends JPanel {

	private static final String MAIN_CARD = "main";
	private static final String QUICK_CARD = "quick";
	private static final String CALL_SPLIT_LID = "OCMTCallSplit";
	private static final String PUT_SPLIT_LID = "OCMTPutSplit";
	private static final String CALL_TABLE_LID = "OCMTCall";
	private static final String PUT_TABLE_LID = "OCMTPut";
	private static final String DISPLAY_ALL_LID = "OCMTDisplayAll";

	private final OCView view;
	private final ChainSection mainSection;
	private final List<ChainSection> quickSections = new ArrayList<ChainSection>();
	private final JPanel quickPanel = new JPanel();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cards;
	private final List<MouseListener> popupListeners = new ArrayList<MouseListener>();

	private boolean quickAccessSelected = false;
	private boolean displayQuickAccess = false;
	private int quickAccessExpirations = GeneralOptionPreferences.DEFAULT_QUICK_ACCESS_EXPIRATIONS;
	private List<OptionChain> quickAccessOptionChains = Collections.emptyList();
	private OCDataStateModel.OCDataStateEvent lastEvent;
	private boolean displayAllInList = true;
	private GregorianCalendar selectedExpiration;
	private ColorScheme colorScheme;
	private boolean hideFutureOptionRows = false;
	/** Divider places as fractions of the width, -1 until a layout gives them. */
	private double callDivider = -1;
	private double putDivider = -1;
	/** Set while rows or selections are written, so the table listeners do not answer them. */
	private boolean updating = false;

	/**
	 * @param view the option chain view the tables belong to
	 * @param quickAccessLayoutName the saved layout the window is opened from, or null
	 * @param quickAccessOCFrameName the window's name in that layout, or null
	 */
	public OCMasterTable(OCView view, String quickAccessLayoutName, String quickAccessOCFrameName) {
		super(new BorderLayout());
		this.view = view;
		mainSection = new ChainSection(false);
		readQuickAccessFromLayout(quickAccessLayoutName, quickAccessOCFrameName);
		quickPanel.setLayout(new BoxLayout(quickPanel, BoxLayout.Y_AXIS));
		buildQuickSections();

		JPanel cards = new JPanel(cardLayout);
		cards.add(mainSection.panel, MAIN_CARD);
		JScrollPane quickScroll = new JScrollPane(quickPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		quickScroll.setBorder(BorderFactory.createEmptyBorder());
		cards.add(quickScroll, QUICK_CARD);
		add(cards, BorderLayout.CENTER);
		cardLayout.show(cards, MAIN_CARD);
		this.cards = cards;
	}

	/**
	 * A window opened from a saved layout builds as many quick access tables as that layout asks
	 * for, so they exist before the layout is applied.
	 */
	private void readQuickAccessFromLayout(String layoutName, String frameName) {
		if (layoutName == null || frameName == null) {
			return;
		}
		SettingsCollection layouts = UserData.getMasterUser().getSettingsCollection(1);
		SettingsData layout = (layouts != null) ? layouts.get(layoutName) : null;
		if (layout != null) {
			displayQuickAccess = layout.getBoolean(frameName + GeneralOptionPreferences.DISPLAY_QUICK_ACCESS_LID, false);
			quickAccessExpirations = layout.getInt(frameName + GeneralOptionPreferences.NUMBER_OF_QUICK_ACCESS_EXPIRATIONS_LID,
					GeneralOptionPreferences.DEFAULT_QUICK_ACCESS_EXPIRATIONS);
		}
	}

	private void buildQuickSections() {
		for (ChainSection section : quickSections) {
			section.cleanup();
		}
		quickSections.clear();
		quickPanel.removeAll();
		for (int i = 0; i < Math.max(0, quickAccessExpirations); i++) {
			ChainSection section = new ChainSection(true);
			// New tables start with the main tables' columns.
			if (mainSection != null) {
				section.callTable.applyQuickAccessFIDs(mainSection.callTable.getModel().getColumnIDs());
				section.putTable.applyQuickAccessFIDs(mainSection.putTable.getModel().getColumnIDs());
			}
			quickSections.add(section);
			quickPanel.add(section.panel);
		}
		quickPanel.revalidate();
	}

	// ---------------------------------------------------------------- tables

	public OCTable getCallTable() {
		return mainSection.callTable;
	}

	public OCTable getPutTable() {
		return mainSection.putTable;
	}

	public OCStrikeTable getStrikeTable() {
		return mainSection.strikeTable;
	}

	public List<OCTable> getQuickAccessCallTables() {
		List<OCTable> tables = new ArrayList<OCTable>();
		for (ChainSection section : quickSections) {
			tables.add(section.callTable);
		}
		return tables;
	}

	public List<OCTable> getQuickAccessPutTables() {
		List<OCTable> tables = new ArrayList<OCTable>();
		for (ChainSection section : quickSections) {
			tables.add(section.putTable);
		}
		return tables;
	}

	public List<OCStrikeTable> getQuickAccessStrikeTables() {
		List<OCStrikeTable> tables = new ArrayList<OCStrikeTable>();
		for (ChainSection section : quickSections) {
			tables.add(section.strikeTable);
		}
		return tables;
	}

	/**
	 * The tables shown now, for printing: calls, strikes and puts of each shown expiration.
	 */
	public List<JTable> getJTables() {
		List<JTable> tables = new ArrayList<JTable>();
		for (ChainSection section : getShownSections()) {
			tables.add(section.callTable.getTable());
			tables.add(section.strikeTable);
			tables.add(section.putTable.getTable());
		}
		return tables;
	}

	private List<ChainSection> getShownSections() {
		return quickAccessSelected ? quickSections : Collections.singletonList(mainSection);
	}

	// ---------------------------------------------------------------- quick access

	/**
	 * Takes the quick access preferences; a new number of expirations is applied by
	 * adjustQuickAccessExpirationsTables.
	 */
	public void setQuickAccessFromPreferences(boolean displayQuickAccess, int quickAccessExpirations) {
		this.displayQuickAccess = displayQuickAccess;
		this.quickAccessExpirations = quickAccessExpirations;
		if (!displayQuickAccess && quickAccessSelected) {
			switchMPViews(false);
		}
	}

	/**
	 * Builds one set of quick access tables per quick access expiration, with the main tables'
	 * columns.
	 */
	public void adjustQuickAccessExpirationsTables() {
		if (quickSections.size() != quickAccessExpirations) {
			buildQuickSections();
			if (quickAccessSelected) {
				calculateAndSetSelectedOptions(false);
			}
		}
	}

	public boolean isQuickAccessSelected() {
		return quickAccessSelected;
	}

	/**
	 * Shows the quick access tables (true) or the main tables (false).
	 */
	public void switchMPViews(boolean quickAccess) {
		boolean show = quickAccess && displayQuickAccess;
		quickAccessSelected = show;
		cardLayout.show(cards, show ? QUICK_CARD : MAIN_CARD);
		for (ChainSection section : getShownSections()) {
			section.strikeTable.installHeaderEditors();
		}
		calculateAndSetSelectedOptions(false);
		revalidate();
		repaint();
	}

	/**
	 * The chains of a futures underlier's contracts; the quick access tables show the first one
	 * that has expirations.
	 */
	public void setQuickAccessOptionChains(List<OptionChain> quickAccessOptionChains) {
		this.quickAccessOptionChains = (quickAccessOptionChains == null) ? Collections.<OptionChain>emptyList()
				: new ArrayList<OptionChain>(quickAccessOptionChains);
		if (quickAccessSelected) {
			calculateAndSetSelectedOptions(false);
		}
	}

	// ---------------------------------------------------------------- expiration selection

	public boolean isDisplayAllInList() {
		return displayAllInList;
	}

	/**
	 * "All in list" shows every listed expiration at once; otherwise only the selected one shows.
	 */
	public void setDisplayAllInList(boolean displayAllInList) {
		if (this.displayAllInList != displayAllInList) {
			this.displayAllInList = displayAllInList;
			calculateAndSetSelectedOptions(true);
		}
	}

	public GregorianCalendar getSelectedExpiration() {
		return selectedExpiration;
	}

	// ---------------------------------------------------------------- data

	/**
	 * A change of chain, expiration, levels, exchanges or months rebuilds the rows; a new selected
	 * option is selected in them.
	 */
	public void dataStateChanged(OCDataStateModel.OCDataStateEvent ds) {
		lastEvent = ds;
		selectedExpiration = ds.getSelectedExpiration();
		if (ds.isUnderlierChanged() || ds.isOptionChainChanged() || ds.isSelectedExpirationChanged()
				|| ds.isSelectedFutureChanged() || ds.isDisplayedCentersChanged() || ds.isDisplayedOptionLevelsChanged()
				|| ds.isDisplayedQuickAccessOptionLevelsChanged() || ds.isDisplayedExpirationMonthsChanged()) {
			calculateAndSetSelectedOptions(true);
		} else if (ds.isSelectedOptionChanged() || ds.isCallPutChanged()) {
			selectOption(ds.getSelectedOptionData(), true);
		}
	}

	/**
	 * Fills the shown tables from the chain, and selects the model's option.
	 *
	 * @param scrollToSelection whether the selected row is scrolled into view
	 */
	public void calculateAndSetSelectedOptions(boolean scrollToSelection) {
		OCDataStateModel.OCDataStateEvent ds = lastEvent;
		OptionChain chain = (ds != null) ? ds.getOptionChain() : null;
		if (chain == null) {
			mainSection.setRows(null, Collections.<Row>emptyList());
			for (ChainSection section : quickSections) {
				section.setRows(null, Collections.<Row>emptyList());
			}
			return;
		}
		OptionTypeBitSet types = view.getOptionTypeBitSet();
		OptionExerciseTypeBitSet exercises = view.getExerciseTypeBitSet();
		int exchange = view.getFilterExchange();
		OptionRootData root = view.getGeneralOptionPreferences().getDisplayAsRoots() ? ds.getSelectedRootData() : null;

		if (quickAccessSelected) {
			OptionChain quickChain = chain;
			List<GregorianCalendar> dates = new ArrayList<GregorianCalendar>();
			for (OptionChain futureChain : quickAccessOptionChains) {
				getExpirationDateLists(dates, ds.getDisplayedExpirationMonths(), futureChain, types, exercises, exchange);
				if (!dates.isEmpty()) {
					quickChain = futureChain;
					break;
				}
			}
			if (dates.isEmpty()) {
				getExpirationDateLists(dates, ds.getDisplayedExpirationMonths(), chain, types, exercises, exchange);
			}
			for (int i = 0; i < quickSections.size(); i++) {
				ChainSection section = quickSections.get(i);
				if (i < dates.size()) {
					BitSet mask = quickChain.createMonthMaskFromExpirationDate(dates.get(i));
					section.setRows(quickChain, buildRows(quickChain, mask, ds.getDisplayedQuickAccessOptionLevels(),
							ds.getDisplayedCenterMask(), types, exercises, exchange, root));
					section.strikeTable.setExpirationHeaderText(OptionData.getExpireDateDisplayString(dates.get(i)));
				} else {
					section.setRows(quickChain, Collections.<Row>emptyList());
					section.strikeTable.setExpirationHeaderText(null);
				}
			}
		} else {
			BitSet mask;
			if (displayAllInList || selectedExpiration == null) {
				List<GregorianCalendar> dates = new ArrayList<GregorianCalendar>();
				getExpirationDateLists(dates, ds.getDisplayedExpirationMonths(), chain, types, exercises, exchange);
				mask = chain.createMonthMaskFromDates(dates);
			} else {
				mask = chain.createMonthMaskFromExpirationDate(selectedExpiration);
			}
			mainSection.setRows(chain, buildRows(chain, mask, ds.getDisplayedOptionLevels(), ds.getDisplayedCenterMask(), types,
					exercises, exchange, root));
		}
		selectOption(ds.getSelectedOptionData(), scrollToSelection);
	}

	/**
	 * The calls and puts that pass the filters, paired by expiration, root and strike, in
	 * expiration then strike order.
	 */
	private static List<Row> buildRows(OptionChain chain, BitSet mask, int levels, int centerMask, OptionTypeBitSet types,
			OptionExerciseTypeBitSet exercises, int exchange, OptionRootData root) {
		OptionDataFilter filter = new OptionDataFilter(mask, Integer.valueOf(levels), centerMask, types, exercises, exchange,
				chain.getUserSelectedConflictData(), root);
		OptionData[] calls = chain.getCallOptions(filter);
		OptionData[] puts = chain.getPutOptions(filter);
		filter.dispose();
		Map<String, Row> rows = new LinkedHashMap<String, Row>();
		for (OptionData call : calls) {
			rows.computeIfAbsent(rowKey(call), k -> new Row()).call = call;
		}
		for (OptionData put : puts) {
			rows.computeIfAbsent(rowKey(put), k -> new Row()).put = put;
		}
		List<Row> list = new ArrayList<Row>(rows.values());
		list.sort(Comparator.comparingLong((Row r) -> r.any().getExpireMillis())
				.thenComparingDouble(r -> r.any().getStrikePrice()));
		return list;
	}

	private static String rowKey(OptionData option) {
		return option.getExpireMillis() + "|" + option.getRootSymbol() + "|" + option.getStrikePrice();
	}

	/**
	 * Selects the option's row in the shown tables, without telling the model again.
	 */
	private void selectOption(OptionData option, boolean scroll) {
		if (option == null) {
			return;
		}
		for (ChainSection section : getShownSections()) {
			int row = section.indexOf(option);
			if (row >= 0) {
				section.selectRow(row, scroll);
			}
		}
	}

	/**
	 * Expirations of the chain that have options of the given types, exercise styles and exchange
	 * (an exchange of 0 or less means any), limited to the front months when months is above 0.
	 */
	public static void getExpirationDateLists(ArrayList<GregorianCalendar> datesList, int months, OptionChain optionChain,
			OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet, int filterExchange) {
		getExpirationDateLists((List<GregorianCalendar>) datesList, months, optionChain, optionTypeBitSet, exerciseTypeBitSet,
				filterExchange);
	}

	private static void getExpirationDateLists(List<GregorianCalendar> datesList, int months, OptionChain optionChain,
			OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet, int filterExchange) {
		if (optionChain == null) {
			return;
		}
		GregorianCalendar[] dates = optionChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
		List<GregorianCalendar> found = new ArrayList<GregorianCalendar>();
		for (GregorianCalendar date : dates) {
			if (date != null && (filterExchange <= 0
					|| hasOptionsOnExchange(optionChain, date, optionTypeBitSet, exerciseTypeBitSet, filterExchange))) {
				found.add(date);
			}
		}
		datesList.addAll(frontMonths(found, months, d -> d));
	}

	/**
	 * The same list for the view's own option types, exercise styles and exchange.
	 */
	public void getExpirationDateLists(ArrayList<GregorianCalendar> datesList, int months, OptionChain optionChain) {
		getExpirationDateLists(datesList, months, optionChain, view.getOptionTypeBitSet(), view.getExerciseTypeBitSet(),
				view.getFilterExchange());
	}

	private static boolean hasOptionsOnExchange(OptionChain chain, GregorianCalendar date, OptionTypeBitSet types,
			OptionExerciseTypeBitSet exercises, int exchange) {
		OptionDataFilter filter = new OptionDataFilter(chain.createMonthMaskFromExpirationDate(date), Integer.valueOf(Integer.MAX_VALUE),
				1, types, exercises, exchange, chain.getUserSelectedConflictData(), null);
		boolean has = chain.getCallOptions(filter).length > 0 || chain.getPutOptions(filter).length > 0;
		filter.dispose();
		return has;
	}

	/**
	 * The chain's option roots (each an expiration of a root symbol) of the given types and
	 * exercise styles, on the given exchange (0 or less: any), limited to the front months when
	 * months is above 0.
	 */
	public static void getExpirationRootLists(ArrayList<OptionRootData> rootList, int months, OptionChain optionChain,
			OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet, int filterExchange) {
		if (optionChain == null) {
			return;
		}
		List<OptionRootData> found = new ArrayList<OptionRootData>();
		for (OptionRootData root : optionChain.getOptionRoots(optionTypeBitSet, exerciseTypeBitSet)) {
			if (root != null && (filterExchange <= 0 || root.getRootExchange() == filterExchange)) {
				found.add(root);
			}
		}
		found.sort(Comparator.comparing(OptionRootData::getRootExpire, Comparator.nullsLast(Comparator.naturalOrder())));
		rootList.addAll(frontMonths(found, months, OptionRootData::getRootExpire));
	}

	/**
	 * The items whose date falls in one of the first months of the list; all of them when months
	 * is 0 or less.
	 */
	private static <T> List<T> frontMonths(List<T> items, int months, java.util.function.Function<T, GregorianCalendar> dateOf) {
		if (months <= 0) {
			return items;
		}
		List<T> front = new ArrayList<T>();
		List<Integer> seenMonths = new ArrayList<Integer>();
		for (T item : items) {
			GregorianCalendar date = dateOf.apply(item);
			if (date == null) {
				continue;
			}
			int month = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
			if (!seenMonths.contains(month)) {
				if (seenMonths.size() == months) {
					break;
				}
				seenMonths.add(month);
			}
			front.add(item);
		}
		return front;
	}

	// ---------------------------------------------------------------- selection read back

	private Row getSelectedRow() {
		for (ChainSection section : getShownSections()) {
			int row = section.strikeTable.getSelectedRow();
			if (row >= 0 && row < section.rows.size()) {
				return section.rows.get(row);
			}
		}
		return null;
	}

	public String getCurrentSelectedCallSymbolString() {
		Row row = getSelectedRow();
		return (row != null && row.call != null) ? row.call.getSubscribedSymbolString() : null;
	}

	public String getCurrentSelectedPutSymbolString() {
		Row row = getSelectedRow();
		return (row != null && row.put != null) ? row.put.getSubscribedSymbolString() : null;
	}

	/**
	 * Days to the selected row's expiration, -1 with no row selected.
	 */
	public int getCurrentSelectedDaysToExpire() {
		Row row = getSelectedRow();
		return (row != null) ? row.any().getExpireDays() : -1;
	}

	// ---------------------------------------------------------------- appearance and layout

	public void setCurrentColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
		mainSection.setColorScheme(colorScheme);
		for (ChainSection section : quickSections) {
			section.setColorScheme(colorScheme);
		}
	}

	public void setHideFutureOptionRows(boolean hideRows) {
		this.hideFutureOptionRows = hideRows;
		mainSection.setHideFutureOptionRows(hideRows);
		for (ChainSection section : quickSections) {
			section.setHideFutureOptionRows(hideRows);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (mainSection != null) {
			mainSection.setTableFont(font);
			for (ChainSection section : quickSections) {
				section.setTableFont(font);
			}
		}
	}

	/**
	 * The popup listener also listens on the strike tables, which have no popup of their own.
	 */
	@Override
	public synchronized void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		popupListeners.add(listener);
		mainSection.strikeTable.addMouseListener(listener);
		for (ChainSection section : quickSections) {
			section.strikeTable.addMouseListener(listener);
		}
	}

	public void loadLayout(String id, SettingsData data) {
		mainSection.callTable.loadLayout(id + CALL_TABLE_LID, data, false, 0);
		mainSection.putTable.loadLayout(id + PUT_TABLE_LID, data, false, 0);
		for (ChainSection section : quickSections) {
			section.callTable.loadLayoutColumns(id + CALL_TABLE_LID, data);
			section.putTable.loadLayoutColumns(id + PUT_TABLE_LID, data);
		}
		boolean columnSync = view.getGeneralOptionPreferences().isColumnSync();
		mainSection.setColumnSync(columnSync);
		for (ChainSection section : quickSections) {
			section.setColumnSync(columnSync);
		}
		displayAllInList = data.getBoolean(id + DISPLAY_ALL_LID, displayAllInList);
		callDivider = parseFraction(data.get(id + CALL_SPLIT_LID));
		putDivider = parseFraction(data.get(id + PUT_SPLIT_LID));
	}

	public void saveLayout(String id, SettingsData data) {
		mainSection.callTable.saveLayout(id + CALL_TABLE_LID, data, false, 0);
		mainSection.putTable.saveLayout(id + PUT_TABLE_LID, data, false, 0);
		data.putBoolean(id + DISPLAY_ALL_LID, displayAllInList);
		data.put(id + CALL_SPLIT_LID, Double.toString(mainSection.getCallDivider()));
		data.put(id + PUT_SPLIT_LID, Double.toString(mainSection.getPutDivider()));
	}

	private static double parseFraction(String value) {
		if (value == null) {
			return -1;
		}
		try {
			double fraction = Double.parseDouble(value);
			return (fraction > 0 && fraction < 1) ? fraction : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Puts the dividers where the loaded layout had them, once the tables have their size.
	 */
	public void updateSplitPaneLayoutLocation() {
		mainSection.setDividers(callDivider, putDivider);
		for (ChainSection section : quickSections) {
			section.setDividers(callDivider, putDivider);
		}
	}

	public void cleanup(boolean stopThreads) {
		mainSection.cleanup(stopThreads);
		for (ChainSection section : quickSections) {
			section.cleanup(stopThreads);
		}
		quickSections.clear();
		lastEvent = null;
	}

	// ---------------------------------------------------------------- one set of tables

	/**
	 * A call and a put of one strike, either of which may be missing.
	 */
	private static class Row {
		OptionData call;
		OptionData put;

		OptionData any() {
			return (call != null) ? call : put;
		}
	}

	/**
	 * The call, strike and put tables of one expiration (or of the main view).
	 */
	private class ChainSection implements ListSelectionListener {
		final OCTable callTable;
		final OCTable putTable;
		final OCStrikeTable strikeTable = new OCStrikeTable();
		final JScrollPane strikeScroll;
		final JSplitPane leftSplit;
		final JSplitPane rightSplit;
		final JPanel panel = new JPanel(new BorderLayout());
		List<Row> rows = Collections.emptyList();

		ChainSection(boolean quickAccess) {
			callTable = new OCTable(false, view);
			putTable = new OCTable(true, view);
			callTable.setOppositeTable(putTable);
			putTable.setOppositeTable(callTable);
			callTable.setShowingQuickAccess(quickAccess);
			putTable.setShowingQuickAccess(quickAccess);

			strikeScroll = new JScrollPane(strikeTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			// The three tables scroll together on the put table's scroll bar.
			callTable.getScrollpane().getVerticalScrollBar().setModel(putTable.getScrollpane().getVerticalScrollBar().getModel());
			strikeScroll.getVerticalScrollBar().setModel(putTable.getScrollpane().getVerticalScrollBar().getModel());

			rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, strikeScroll, putTable);
			leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, callTable, rightSplit);
			leftSplit.setResizeWeight(0.5);
			rightSplit.setResizeWeight(0.0);
			leftSplit.setBorder(null);
			rightSplit.setBorder(null);
			panel.add(leftSplit, BorderLayout.CENTER);
			if (quickAccess) {
				panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
			}

			callTable.addListSelectionListener(this);
			putTable.addListSelectionListener(this);
			strikeTable.getSelectionModel().addListSelectionListener(this);
			strikeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if (colorScheme != null) {
				setColorScheme(colorScheme);
			}
			setHideFutureOptionRows(hideFutureOptionRows);
			for (MouseListener listener : popupListeners) {
				strikeTable.addMouseListener(listener);
			}
			matchRowsAndHeader();
		}

		/**
		 * The strike table takes the call table's row height and header height, so its rows line
		 * up with theirs.
		 */
		void matchRowsAndHeader() {
			int rowHeight = callTable.getTable().getRowHeight();
			if (rowHeight > 0) {
				strikeTable.setRowHeight(rowHeight);
			}
			strikeTable.setHeaderHeight(callTable.getTableHeaderHeight());
		}

		void setRows(OptionChain chain, List<Row> newRows) {
			updating = true;
			try {
				rows = new ArrayList<Row>(newRows);
				List<String> callSymbols = new ArrayList<String>(rows.size());
				List<String> putSymbols = new ArrayList<String>(rows.size());
				OCStrikeTableModel strikeModel = strikeTable.getStrikeModel();
				strikeModel.removeAllRows();
				for (Row row : rows) {
					callSymbols.add(row.call != null ? row.call.getSubscribedSymbolString() : "");
					putSymbols.add(row.put != null ? row.put.getSubscribedSymbolString() : "");
					strikeModel.addRow(row.any());
				}
				callTable.setOptionChain(chain);
				putTable.setOptionChain(chain);
				callTable.getModel().resetSymbolsNow(callSymbols);
				putTable.getModel().resetSymbolsNow(putSymbols);
				matchRowsAndHeader();
			} finally {
				updating = false;
			}
		}

		int indexOf(OptionData option) {
			for (int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				if (row.call == option || row.put == option) {
					return i;
				}
			}
			return -1;
		}

		void selectRow(int row, boolean scroll) {
			updating = true;
			try {
				callTable.setSelectedRow(row);
				putTable.setSelectedRow(row);
				if (row >= 0 && row < strikeTable.getRowCount()) {
					strikeTable.setRowSelectionInterval(row, row);
					if (scroll) {
						Rectangle cell = strikeTable.getCellRect(row, 0, true);
						SwingUtilities.invokeLater(() -> strikeTable.scrollRectToVisible(cell));
					}
				} else {
					strikeTable.clearSelection();
				}
			} finally {
				updating = false;
			}
		}

		/**
		 * A row chosen in any of the three tables is chosen in the others, and its option (the
		 * call from the call table, the put from the put table, the model's side from the strike
		 * table) becomes the model's selected option.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (updating || e.getValueIsAdjusting()) {
				return;
			}
			int row;
			OptionData option;
			Object source = e.getSource();
			if (source == callTable.getTable().getSelectionModel()) {
				row = callTable.getSelectedRow();
				option = (row >= 0 && row < rows.size()) ? rows.get(row).call : null;
			} else if (source == putTable.getTable().getSelectionModel()) {
				row = putTable.getSelectedRow();
				option = (row >= 0 && row < rows.size()) ? rows.get(row).put : null;
			} else {
				row = strikeTable.getSelectedRow();
				boolean callSide = lastEvent == null || lastEvent.isCallList();
				option = (row >= 0 && row < rows.size()) ? (callSide ? rows.get(row).call : rows.get(row).put) : null;
				if (option == null && row >= 0 && row < rows.size()) {
					option = rows.get(row).any();
				}
			}
			if (row < 0) {
				return;
			}
			selectRow(row, false);
			for (ChainSection other : quickSections) {
				if (other != this) {
					other.callTable.getTable().clearSelection();
					other.putTable.getTable().clearSelection();
					other.strikeTable.clearSelection();
				}
			}
			if (option != null) {
				view.getOCDataStateModel().setSelectedStrike(option);
			}
		}

		void setColorScheme(ColorScheme scheme) {
			callTable.setCurrentColorScheme(scheme);
			putTable.setCurrentColorScheme(scheme);
			strikeTable.setCurrentColorScheme(scheme);
		}

		void setHideFutureOptionRows(boolean hide) {
			callTable.setHideFutureOptionRows(hide);
			putTable.setHideFutureOptionRows(hide);
		}

		void setColumnSync(boolean sync) {
			callTable.setColumnSync(sync);
			putTable.setColumnSync(sync);
		}

		void setTableFont(Font font) {
			callTable.setFont(font);
			putTable.setFont(font);
			strikeTable.setFont(font);
			matchRowsAndHeader();
		}

		double getCallDivider() {
			int width = leftSplit.getWidth();
			return (width > 0) ? (double) leftSplit.getDividerLocation() / width : -1;
		}

		double getPutDivider() {
			int width = rightSplit.getWidth();
			return (width > 0) ? (double) rightSplit.getDividerLocation() / width : -1;
		}

		void setDividers(double call, double put) {
			if (call > 0) {
				leftSplit.setDividerLocation(call);
			}
			if (put > 0) {
				rightSplit.setDividerLocation(put);
			}
		}

		void cleanup() {
			cleanup(true);
		}

		void cleanup(boolean stopThreads) {
			callTable.removeListSelectionListener(this);
			putTable.removeListSelectionListener(this);
			callTable.cleanup(stopThreads);
			putTable.cleanup(stopThreads);
			strikeTable.getStrikeModel().cleanup();
		}
	}
}
