package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.KeyedTable;
import com.rentazo.fa.view.LMECalendarPlusBarDialog;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Implements an editable table of FIDs with search-style "symbol" row selection
 * control. The table can be used anywhere a symbol-indexed set of information
 * needs to be presented to the user.
 */
public class QWTable extends View implements ListSelectionListener, TableColumnModelListener, LinkedComponent,
		GlobalGroupResultListener, ClipboardOwner, CustomerFieldSymbolListChangedListener, SymbolListListener,
		FormattingHintable {
	protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class
																					 .getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static int[] defaultQWFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118};
	/**
	 * Same as the quote window list, with 4153 appended.
	 */
	private static int[] defaultLMEFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118, 4153};
	private static OrderEntryDefaults defaults = null;
	private final QWKeyedTable ktable;
	private final QuoteTableModel model;
	private final transient KeyListener qwTableKeyListener = new QWTableKeyListener();
	private final ImportTableListener importTableListener;
	private final JScrollPane scrollpane;
	Point navPoint = new Point();
	boolean navPointMoved = false;
	NavPopup navPopup = null;
	Timer navTimer;
	private Font tableFont;
	protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();
	private JMenuItem addPaneMI;
	private JMenuItem removePaneMI;
	private boolean addPaneEnabled = true;
	private boolean removePaneEnabled = true;
	protected ViewMenu viewMenu;
	private Action symbolListManagerAction;
	private Action refreshSelectedRowsAction;
	private Action insertRowAction;
	private Action insertTitleRowAction;
	private Action insertLMEContractAction;
	private QWSortTableColumnModel columnModel;
	private AutoExport autoExport;
	private QWView parentQWView = null;
	private String viewName;
	private String windowID = "QuoteF";
	private GroupList currentGroupList;
	private int defaultFieldListID = 0;

	protected void doMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// An alt-click that shows the tooltip now stops the pending timer, so it cannot fire a
		// second time.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.isAltDown() && NavToolTipUtil.isAltClickEnabled() &&
			reStartNavToolTip(ktable, navPoint.y, navPoint.x)) {
			if (navTimer != null) {
				navTimer.stop();
			}
		}
	}

	protected void doMouseMotionEvent(MouseEvent e) {
		KeyedTable table = (KeyedTable) e.getSource();
		Point point = e.getPoint();
		int row = table.rowAtPoint(point);
		int col = table.columnAtPoint(point);
		// The timer restarts only when the pointer enters a different cell, no popup is showing
		// and auto-show is on.
		navPointMoved = false;

		if (navPoint.x != col) {
			navPoint.x = col;
			navPointMoved = true;
		}
		if (navPoint.y != row) {
			navPoint.y = row;
			navPointMoved = true;
		}
		if (navPointMoved && (navPopup == null || !navPopup.isVisible()) && NavToolTipUtil.isAutoShowEnabled()) {
			navTimer.restart();
		}
	}

	private void doSelectFields() {
		checkUnsupportedFields();
		SelectFieldsView dto = new SelectFieldsView(model.getColumnIDs(), isShowFilterFields(),
													getDefaultFieldListID(), getWindowID(), getShowOptions());
		SelectFieldsDialogGlassPanel dialog = new SelectFieldsDialogGlassPanel(
			this.getParentILFrame(ktable).getFrame(), stringBundle.getString("FID_SelectDispFld"), dto);

		ILFrame aframe = getParentILFrame();
		// Without its own frame, the view uses the frame that holds the table.
		if (aframe == null) {
			aframe = getParentILFrame(ktable);
		}
		SettingsDialog aDialog = new SettingsDialog(aframe.getJFrame(), aframe.getContentPane(), dialog, true, false);
		aDialog.setVisible(true);

		// New fields are applied only on OK with a non-null selection. The dialog is disposed in
		// every case.
		if (dialog.isOKButtonPressed()) {
			List<ILFieldID> list = dto.getSelectedValues();
			if (list != null) {
				applyNewFIDs(list);
			}
		}
		dialog.dispose();
	}

	private void checkUnsupportedFields() {
		// Field 4153 is shown in the field chooser only while feature 187 is enabled for the
		// master user. The check is redone each time the dialog opens.
		FieldID fid = FieldIDList.get(4153);
		if (fid != null) {
			fid.setVisibleToUser(UserData.getMasterUser().isFeatureEnabled(187));
		}
	}

	protected void enableAddPane(boolean enable) {
		addPaneEnabled = enable;
		// The flag is kept even before the menu item exists. The item is enabled only when symbols
		// are also editable.
		if (addPaneMI != null) {
			addPaneMI.setEnabled(enable && isSymbolEditable());
		}
	}

	protected void enableRemovePane(boolean enable) {
		removePaneEnabled = enable;
		if (removePaneMI != null) {
			removePaneMI.setEnabled(enable && isSymbolEditable());
		}
	}

	private int findSymbolColumn() {
		int index = model.findSymbolColumn();
		// Falls back to column 0 when the model has no symbol column.
		return index >= 0 ? index : 0;
	}

	public AutoExport getAutoExport() {
		// Created on first request.
		if (autoExport == null) {
			initAutoExport();
		}
		return autoExport;
	}

	public QWSortTableColumnModel getColumnModel() {
		return columnModel;
	}

	/**
	 * Keyed by column title. A field whose title matches no table column is left out instead of
	 * failing the call.
	 */
	public Hashtable<String, Integer> getColumnSizes(List<ILFieldID> fieldIDs) {
		Hashtable<String, Integer> sizeTable = new Hashtable<>();
		for (ILFieldID fieldID : fieldIDs) {
			FieldID columnField = (FieldID) fieldID;
			String columnName = columnField.getTitle();
			try {
				TableColumn tc = ktable.getColumn(columnName);
				int columnWidth = tc.getWidth();
				sizeTable.put(columnName, columnWidth);
			}
			catch (Exception _e) {
			}
		}
		return sizeTable;
	}

	public GroupList getCurrentGroupList() {
		if (parentQWView != null) {
			String selectedGroupName = parentQWView.getGroupListText();
			// Re-read on every call from the parent's selected group name. Without a parent, the
			// last cached value is returned, which may be null.
			currentGroupList = (GroupList) UserData.getMasterUser().getSettingsCollection(2).get(
				selectedGroupName);
		}
		return currentGroupList;
	}

	protected int[] getDefaultColumnWidths() {
		// One width per entry of defaultQWFieldIDs (11). The LME list has one field more.
		return new int[]{32, 60, 60, 60, 60, 60, 60, 53, 60, 60, 60};
	}

	public int getDefaultFieldListID() {
		return defaultFieldListID;
	}

	protected List<ILFieldID> getDefaultFields() {
		if (parentQWView != null && parentQWView.isLMEParentFrame()) {
			return FieldIDList.createFieldList(defaultLMEFieldIDs);
		}
		return FieldIDList.createFieldList(defaultQWFieldIDs);
	}

	private Container getDialogParent() {
		// Uses the window holding the table if there is one. Otherwise it uses the parent view's
		// container, or this view's own parent.
		Container tmp = SwingUtilities.windowForComponent(ktable);
		if (tmp == null) {
			tmp = parentQWView == null ? getParent() : parentQWView.getParent();
		}
		return tmp;
	}

	/**
	 * The column name is the last space-separated word of the property key, e.g. "Buy Bid" gives
	 * "Bid". A key without a space gives "Ask".
	 */
	private String getHotKeyColumn(ClickTradingProperties clickTradingProperties) {
		String columnName = "Ask";
		String keyName = clickTradingProperties.getPropertyKey();
		int index = keyName.lastIndexOf(" ");
		if (index != -1) {
			columnName = keyName.substring(index + 1);
		}
		return columnName;
	}

	public ActionListener getImportTableListener() {
		return importTableListener;
	}

	@Override
	public int getLinked() {
		int linkedValue = 0;
		if (parentQWView != null && parentQWView.getToolBar() != null) {
			linkedValue = parentQWView.getToolBar().getLinked();
		}
		return linkedValue;
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(50, 50);
	}

	public QuoteTableModel getModel() {
		return (QuoteTableModel) ktable.getModel();
	}

	public int getNumOfRows() {
		return model.getNumOfRows();
	}

	public static OCView getOCView(Object comp) {
		if (comp instanceof Component) {
			Component c = (Component) comp;
			// Walks up the container chain. Returns null for non-components or when no OCView
			// encloses the component.
			while (c != null) {
				if (c instanceof OCView) {
					return (OCView) c;
				}
				c = c.getParent();
			}
		}
		return null;
	}

	public View getParentView() {
		return parentQWView;
	}

	@Override
	public Dimension getPreferredSize() {
		// The preferred width is 60 px per column. A header that is not yet laid out counts as 17
		// px, plus 3 px. For example, 11 columns and 10 rows of 16 px give 660 x 180.
		int viewWidth = 60 * ktable.getColumnCount();
		Rectangle cellRect = ktable.getCellRect(0, 0, true);
		int rowCount = ktable.getRowCount();
		JTableHeader header = ktable.getTableHeader();
		int headerHeight = 0;
		if (header.isVisible()) {
			headerHeight = header.getHeight();
			if (headerHeight == 0) {
				headerHeight = 17;
			}
			headerHeight += 3;
		}
		int viewHeight = (rowCount * cellRect.height) + headerHeight;
		return new Dimension(viewWidth, viewHeight);
	}

	protected QuoteTableModel getQuoteTableModel(List<ILFieldID> inColumnIDs, boolean isEditable, String[] symbols,
												 QWTable table) {
		return new QuoteTableModel(inColumnIDs, isEditable, symbols, table);
	}

	public KeyListener getQwTableKeyListener() {
		return qwTableKeyListener;
	}

	private SymbolData getRowSymbolData(int selRow) {
		SymbolData symData = null;
		// -1 (no selection) yields null.
		if (selRow > -1) {
			symData = model.getSymbolAt(selRow);
		}
		return symData;
	}

	public JScrollPane getScrollpane() {
		return scrollpane;
	}

	public ActionListener getSelectFieldsListener() {
		return selectFieldsListener;
	}

	public SelectFieldsView getSelectFieldsView() {
		return new SelectFieldsView(model.getColumnIDs(), isShowFilterFields(), getDefaultFieldListID(), getWindowID(),
									getShowOptions());
	}

	public boolean getShowOptions() {
		return false;
	}

	public KeyedTable getTable() {
		return ktable;
	}

	public Font getTableFont() {
		return tableFont;
	}

	public List<SymbolData> getValidSymbolDataNotEditingList() {
		List<SymbolData> symbolList = new ArrayList<>();
		// The row being edited is left out, as are rows without symbol data. getEditingRow is -1
		// when nothing is being edited, so then no row is excluded.
		int editingRow = ktable.getEditingRow();
		int rowCount = ktable.getRowCount();
		int row;

		for (row = 0; row < rowCount; ++row) {
			if (row != editingRow) {
				SymbolData symData = model.getSymbolAt(row);
				if (symData != null) {
					symbolList.add(symData);
				}
			}
		}
		return symbolList;
	}

	protected ViewMenu getViewMenu() {
		return viewMenu;
	}

	public String getViewName() {
		return viewName;
	}

	public String getWindowID() {
		return windowID;
	}

	private void handleOptionCycle(int colNum, SymbolData symbol) {
		FieldID fieldID = model.getColumnFieldID(colNum);
		NumberAD priceAD = null;

		if (fieldID != null) {
			int id = fieldID.getID();

			switch (id) {
				case 34:
				case 35:
				case 116:
					// The price is read before cycleWindows runs.
					priceAD = (NumberAD) symbol.getAttribute(id);
					break;
			}
		}

		cycleWindows(symbol);

		// An order-entry event is posted only for the price columns listed above. Other columns
		// just cycle windows.
		if (priceAD != null) {
			// This local shadows the static defaults field.
			OEMessage defaults = OEMessageFactory.createOETradeMessage();

			OEUtil.appendAlternateIDs(symbol, defaults);

			defaults.setType(61704);
			OEFieldString oeSymbolField = new OEFieldString(19, symbol.getRentazoSymbol());
			defaults.addField(oeSymbolField);

			int securityType = 2;
			defaults.replaceField(new OEFieldLong(245, securityType));
			OEUtil.addInstrumentType(defaults, symbol);
			defaults.replaceField(new OEFieldLong(29, symbol.getExchangeInt()));

			defaults.addField(new OEFieldDouble(61, priceAD.getDoubleValue()));

			OEFieldLong oeLinkValueField = new OEFieldLong(65377, getLinked());
			defaults.addField(oeLinkValueField);

			UpdateReceivedEvent defaultEvent = new UpdateReceivedEvent(this, defaults);
			EventRegistry.postEvent(OEViewUpdateListener.ORDER_ENTRY_UPDATE, defaultEvent);
		}
	}

	public boolean hasSymbols() {
		List<SymbolData> symbols = model.getSymbolDatas();

		for (SymbolData sd : symbols) {
			// Returns true at the first row with a subscribed symbol string. Empty rows and title
			// rows without one do not count.
			if (sd != null) {
				String symbolString = sd.getSubscribedSymbolString();
				if (symbolString != null) {
					return true;
				}
			}
		}
		return false;
	}

	public void hideScrollBar() {
		scrollpane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	}

	protected void initAutoExport() {
		if (autoExport == null) {
			autoExport = new AutoExport(this, getModel(), ktable);
		}
		// Auto export is switched off every time, including when the instance already existed.
		autoExport.setIsOn(false);
	}

	private void initNavToolTip() {
		ActionListener timerTarget = e -> {
			// If the tooltip could not be shown while the pointer is on screen, the single-shot
			// timer is started again.
			if (MouseInfo.getPointerInfo() != null && !reStartNavToolTip(ktable, navPoint.y, navPoint.x)) {
				if (navTimer != null) {
					navTimer.restart();
				}
			}
		};

		int delay = NavToolTipUtil.getInitalDelay();
		navTimer = new Timer(delay * 1000, timerTarget) {
			@Override
			public void restart() {
				setDelay(NavToolTipUtil.getInitalDelay());
				super.restart();
			}
		};
		// The timer fires once per restart, not periodically.
		navTimer.setRepeats(false);

		ktable.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				doMouseMotionEvent(e);
			}
		});
	}

	/**
	 * A count of 0 means "ask the user". The dialog's answer then goes through the same range
	 * check as a count passed in.
	 */
	private void insertContracts_actionPerformed(int count) {
		if (count == 0) {
			JFrame parentFrame = getParentILFrame(ktable).getJFrame();
			Container parentView = getDialogParent();
			String title = stringBundle.getString("QW_InsertContracts");

			SymbolData sd = getRowSymbolData(ktable.getSelectedRow());
			InsertContractsDialog dlg = new InsertContractsDialog(parentFrame, parentView, title, sd);
			count = dlg.askHowMany();
		}

		// Counts from 1 to 99 start a request. Any other value shows an error, except -2897, which
		// is passed over without a message.
		if (count > 0 && count <= 99) {
			int row = ktable.getSelectedRow();
			SymbolData symData = getRowSymbolData(row);
			
			Util.debug("Requesting contracts=" + count);
			// The worker is given one more than the requested count, e.g. 3 contracts requested
			// gives 4.
			new FutureSubscriptionWorker(symData, new FutureContractListener(count, symData, row, true), count + 1);
		} else if (count != -2897) {
			String title = stringBundle.getString("Error_Str");
			String msg = "Invalid count entered: Must be 1..";
			JOptionPane.showMessageDialog(getDialogParent(), msg + 99, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void rollToNextContract_actionPerformed() {
		int[] rows = ktable.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			SymbolData symData = getRowSymbolData(row);
			if (symData != null) {
				Util.debug("Requesting contracts=" + 1);
				// Each selected row is rolled by exactly one contract, so the worker is given 2.
				// Rows without symbol data are skipped.
				new FutureSubscriptionWorker(symData, new FutureContractListener(1, symData, row, false), 2);
			}
		}
	}

	public void rollToNextContract(SymbolData symbolData, int row, int count) {
		new FutureSubscriptionWorker(symbolData, new FutureContractListener(count, symbolData, row, false), count + 1);
	}

	private void insertRowAction() {
		int row = ktable.getSelectedRow();
		if (row >= 0) {
			int editRow = ktable.getEditingRow();
			model.insertEmptyRowAt(row);
			ktable.setRowSelectionInterval(row, row);
			int column = findSymbolColumn();
			ktable.setColumnSelectionInterval(column, column);
			// The empty row pushes every row at or below the selected one down by one. An edit in
			// progress further down must follow its row, e.g. editing row 5 with an insert at row
			// 3 moves editing to row 6.
			if (editRow > row) {
				ktable.setEditingRow(editRow + 1);
			}
			saveSymbolsInGroup();
		}
	}

	private void insertSymbolAfterSelectedRow(ExchangeCode startExchangeCode, String symbol, int row) {
		if (symbol != null && !symbol.isEmpty()) {
			// The new symbol goes in the row below the given one, not in place of it.
			row++;
			model.insertEmptyRowAt(row);
			int column = findSymbolColumn();
			model.setValueAt(startExchangeCode, symbol, row, column);
			ktable.setColumnSelectionInterval(column, column);
			saveSymbolsInGroup();
		}
	}

	private void rollToNextContract(ExchangeCode startExchangeCode, String symbol, int row) {
		if (symbol != null && !symbol.isEmpty()) {
			// A pending cell edit is finished first, so the symbol written below is not
			// overwritten when the editor commits.
			if (ktable.isEditing()) {
				ktable.getCellEditor().stopCellEditing();
			}
			int column = findSymbolColumn();
			model.setValueAt(startExchangeCode, symbol, row, column);
			ktable.setColumnSelectionInterval(column, column);
			saveSymbolsInGroup();
		}
	}

	private void symbolListManagerAction() {
		if (parentQWView != null) {
			parentQWView.manageSymbolListsAction();
		}
	}

	private void insertLMEContractAction() {
		// Both the table and the current group list must allow symbol edits. A null group list
		// does not block the insert.
		if (!isSymbolEditable()) {
			return;
		}

		GroupList list = getCurrentGroupList();
		if (list != null && !list.isSymbolEditable()) {
			return;
		}

		int row = ktable.getSelectedRow();
		if (row >= 0) {
			LMEMetal initialMetal = null;
			if (list != null) {
				initialMetal = LMEMetalsUtil.getMetalForName(list.getLMEMetal());
			}

			LMECalendarPlusBarDialog dialog = new LMECalendarPlusBarDialog(getDialogParent(), initialMetal, null);
			dialog.setVisible(true);

			LMEMetalSelection selection = null;
			// Only a button action of 1 takes the selection. Any other close leaves it null and
			// inserts nothing.
			if (dialog.getButtonAction() == 1) {
				selection = dialog.getSelection();
			}

			if (selection != null) {
				SymbologyInfo info = selection.getSymbologyInfo();

				// A selection without symbology info falls back to the portfolio's subscribe
				// string for its plain symbol.
				if (info == null) {
					String symbol = selection.getSymbolString();
					if (symbol != null) {
						String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
						info = new SymbologyInfo(subscribeSymbol);
					}
				}

				if (info != null) {
					// The exchange is always set to the LME exchange, whichever way the info was
					// obtained.
					info.setExchangeCode(LMEMetalsUtil.getLMEExchangeID());

					String symbol = info.getSubscribedString();
					// Unlike insertRowAction, the LME contract goes below the selected row, and
					// that new row becomes the selection.
					row++;
					model.insertEmptyRowAt(row);

					int column = findSymbolColumn();
					model.setValueAt(symbol, row, column);
					ktable.setRowSelectionInterval(row, row);
					ktable.setColumnSelectionInterval(column, column);
					saveSymbolsInGroup();
				}
			}
			// The dialog is disposed whether or not a contract was inserted.
			dialog.dispose();
		}
	}

	private void refreshSelectedRowsAction() {
		int[] selecedRows = ktable.getSelectedRows();
		for (int i = 0; i < selecedRows.length; i++) {
			int row = selecedRows[i];
			SymbolData symbolData = getRowSymbolData(row);
			if (symbolData != null) {
				// Options are renewed through the orphan option path, everything else through the
				// plain symbol path.
				if (symbolData.isAnyOption()) {
					UserData.getMasterUser().getPortfolio().renewOrphanOptionSubscription(symbolData);
				}
				else {
					UserData.getMasterUser().getPortfolio().renewSymbolSubscription(symbolData);
				}
			}
		}
	}

	private void insertTitleRowAction() {
		if (!isSymbolEditable()) {
			return;
		}

		int row = ktable.getSelectedRow();
		if (row >= 0) {
			String title = (String) JOptionPane.showInputDialog(getDialogParent(), "Section Title",
																"Insert Section Title Row",
																JOptionPane.QUESTION_MESSAGE, null, null, null);
			// The input dialog returns null when cancelled. Blank input after trimming inserts
			// nothing either.
			if (title != null) {
				title = title.trim();
			}
			if (title != null && title.length() > 0) {
				model.insertEmptyRowAt(row);
				int column = findSymbolColumn();
				// A leading "::" marks a section title row. Input that already has it is not
				// prefixed again, e.g. "Metals" is stored as "::Metals" and "::Metals" stays as
				// is.
				if (title.startsWith("::")) {
					model.setValueAt(title, row, column);
				}
				else {
					model.setValueAt("::" + title, row, column);
				}
				ktable.setRowSelectionInterval(row, row);
				ktable.setColumnSelectionInterval(column, column);
				saveSymbolsInGroup();
			}
		}
	}
}
