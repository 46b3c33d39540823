/*
 * A Swing panel that shows a table of symbols, one per row, with one column per field, and handles
 * the user actions around it. The table's data and columns come from a QWBasicTableModel and
 * QWBasicTableColumnModel, which most public methods call into. Other parts let the user pick
 * columns, format, resize and delete them, and cut, copy, paste and insert rows by menu, key or
 * drag. Clicks can also start click trades or window cycling, and the column layout can be saved
 * to and loaded from SettingsData. The constructor builds the table and registers event listeners.
 * The popup menus and row key bindings exist only after postInit is called, and dispose
 * unsubscribes and removes the listeners.
 */
package com.rentazo.fa.view.oe.userspread.qw;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.qw.QWClipboard;
import com.rentazo.fa.view.qw.QWExcelTransferHandler;
import com.rentazo.fa.view.qw.SelectFieldsDialogGlassPanel;
import com.rentazo.fa.view.qw.SelectFieldsView;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.RightJustifiedStringQuoteTableCellRenderer;
import com.rentazo.fa.view.transfer.NSymbolTransferable;
import com.rentazo.fa.view.transfer.NSymbolTransferableData;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingDefaults;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the clipboard owner for copied rows, as the listener for customer field symbol list
 * changes, and as a FormattingHintable whose calls are passed to the inner QWBasicTable.
 */
public class QWBasic extends JPanel implements ClipboardOwner, CustomerFieldSymbolListChangedListener, FormattingHintable {

	/**
	 * Localized string source, built once when the class loads. Only the delete-column label and
	 * the default field dialog title are read from it; the other menu labels are literal strings.
	 */
	protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(), 
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String INSERT_ROW = "Insert Row";
	private static final String DELETE_ROW = "Delete Row";
	private static final String CUT_ROWS = "Cut Rows";
	private static final String COPY_ROWS = "Copy Rows";
	private static final String PASTE_ROWS = "Paste Rows";
	private static final String SELECT_COLUMNS = "Select Fields...";
	private static final String DELETE_COLUMN = stringBundle.getString("QW_Rem_Column_menu");
	private static final String AUTO_ADJUST_COL = "Resize Columns";
	/**
	 * Layout keys are built as name + ".Column" + position + suffix. For example, with name "QW1"
	 * the width of the third saved column is stored under "QW1.Column2.FieldWidth".
	 * ".FieldFormat." is a prefix handed to FieldFormattingHints, which adds its own keys. The
	 * sort and count keys are appended straight to name.
	 */
	private static final String COLUMN_LID = ".Column";
	private static final String COLUMN_NAME_LID = ".FieldName";
	private static final String COLUMN_TYPE_LID = ".FieldType";
	private static final String COLUMN_ID_LID = ".FieldID";
	private static final String COLUMN_WIDTH_LID = ".FieldWidth";
	private static final String COLUMN_FORMAT_LID = ".FieldFormat.";
	private static final String SORT_COLUMN_INDEX_LID = ".SortIndex";
	private static final String SORT_ASCENDING_LID = ".SortAscending";
	private static final String NUM_COLUMNS_LID = ".NumFields";

	/**
	 * Field IDs that the one-argument constructor passes through getInitialFields to
	 * FieldIDList.createFieldList.
	 */
	private static final int[] DEFAULT_FIELDS = new int[] {
    	3841, 116, 35, 34, 3846, 3845, 3847, 104, 108, 118
    };

    /**
     * Replaced in the constructor before initComponents reads it, so a caller's field array
     * decides the first columns.
     */
    private int[] initialFields = DEFAULT_FIELDS;

    // component data
    private QWBasicTable table;
	private QWBasicTableModel model;
	private QWBasicTableColumnModel columnModel;
	private JScrollPane scrollpane;
	private Font currentFont = LAFSettings.getThemeFont();

    /**
     * Null until a scheme is applied; getCurrentColorScheme then falls back to the look-and-feel
     * scheme.
     */
    private ColorScheme currentColorScheme = null;

    /**
     * Both menus stay null until postInit runs, and the popup handlers test for null, so no menu
     * appears before then.
     */
    private JPopupMenu tablePopupMenu;
    private JPopupMenu headerPopupMenu;

    private QWBasicConfig config;

	// actions
	private Action headerFieldsAction;
	private Action deleteFieldAction;
	private Action resizeColumnsAction;
	private Action prefsAction;
	private Action selectFieldsAction;
	private Action cutRowsAction;
	private Action copyRowsAction;
	private Action pasteRowsAction;
	private Action insertRowAction;
	private Action deleteRowAction;
    
    // vars
    private MouseEvent lastMouseEvent;

	public QWBasic(QWBasicConfig config) {
		this(DEFAULT_FIELDS, config);
	}
    /**
     * Fields are set before initComponents because it reads initialFields and config. Each
     * listener is built with this panel as its target, the same target dispose passes when
     * removing listeners.
     */
    public QWBasic(int[] fieldIDs, QWBasicConfig config) {
    	super();
    	this.initialFields = fieldIDs;
    	this.config = config;
    	initComponents();
    	EventRegistry.addListener("ColorSchemeChanged", new ColorSchemeChangedListener(this));
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener(this));
		EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));
		EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
		EventRegistry.addListener("COLOR_PACK_SETTINGS_EVENT", new ColorPackSettingsChangedListener(this));
		// Applies row height and renderer fonts. It must run after initComponents so that the
		// table and its column renderers exist.
		setTableFont(currentFont);
    }
    
    public JTable getTable() {
    	return table;
    }

    /**
     * May return null if not yet initialized
     * @return
     */
    public JScrollPane getTableScrollPane() {
    	return scrollpane;
    }

	public void setSymbols(List<String> symbols) {
		model.setSymbols(symbols);
	}

	public void appendSymbol(HasSymbol symbol) {
		model.appendSymbolObject(symbol);
	}

	public void insertSymbolAt(HasSymbol symbol, int row) {

		model.insertSymbolObjectAt(symbol, row);

	}

	public void setSymbolObjectAt(HasSymbol symbol, int row) {

		model.setSymbolObjectAt(symbol, row);

	}

	
	public int getSelectedRowCount() {
		return table.getSelectedRowCount();
	}

	/**
	 * Walks the selected view rows from last to first and converts each to a model row, so the
	 * list comes out in reverse on-screen order. For example, view rows [1,3,4] give the data of
	 * rows 4, 3 and 1, and rows with no SymbolData are skipped.
	 */
	public List<SymbolData> getSelectedSymbolData() {

		ArrayList<SymbolData> list = new ArrayList<SymbolData>();
		
		int[] rows = table.getSelectedRows();
		for (int i = rows.length - 1; i >= 0; i--) {
			int row = rows[i];
			int mrow = table.convertRowIndexToModel(row);
			SymbolData sd = model.getSymbolDataAt(mrow);
			if (sd != null) {
				list.add(sd);
			}
		}
		
		return list;
	}
	
	/**
	 * @param includeBlankRows If false, entries in the list that have NO symbol string are NOT included. If true, 
	 * all entries are included, even blank rows.
	 * @return
	 */
	public List<SymbolData> getSymbolDataList(boolean includeBlankRows) {
		return model.getSymbolDataList(includeBlankRows);
	}

    public List<String> getSymbolSaveList() {
        return model.getSymbolSaveList();
    }


	/**
	 * Initialize the components
	 */
	private void initComponents() {
		// The model is built from the initial fields and holds this panel, so the column model and
		// the table created next both see those columns.
		List<FieldID> headerFields = getInitialFields();
		
		// create the model
		model = new QWBasicTableModel(headerFields, this);

    	// create the table
		table = initQWBasicTable(model);
		// The custom column model is installed before columns are created from the model.
		// Auto-create then stays on, so later field changes in the model rebuild the columns
		// through the same column model.
		columnModel = new QWBasicTableColumnModel(table, model, this.config);
		table.setColumnModel(columnModel);
		table.createDefaultColumnsFromModel();
		table.setAutoCreateColumnsFromModel(true);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setBorder(new EmptyBorder(0, 0, 0, 0));
		table.setIntercellSpacing(new Dimension(0, 0));   // treat this as an extra row or column border
		table.setShowGrid(false);
		// Auto-resize is off, so the widths stored or restored by this class are kept and wide
		// tables scroll sideways instead of being squeezed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// This handler serves drags out of the table. The drop listener also calls its importData
		// when something is dropped in.
		table.setTransferHandler(new QWExcelTransferHandler());

        table.setDragEnabled(true);
        // A custom drop target replaces Swing's default table drop handling so that canDrop can
        // filter flavors. A second instance is placed on the viewport below.
        table.setDropTarget(new DropTarget(table, new QWBasicDropTargetListener()));

		JTableHeader header = table.getTableHeader();
		header.setBorder(new EmptyBorder(0, 0, 0, 0));
		header.setResizingAllowed(true);
		header.addMouseListener(new HeaderMouseListener());

		// wrap the table in a scrollpane
		scrollpane = new JScrollPane(table);
		if (LAFSettings.isNimbusLookAndFeel()) {
			scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
		}

		// add a listener for handling events
		TableMouseListener tableMouseListener = new TableMouseListener();
		// One listener instance serves both the table and the empty viewport area under the last
		// row. checkSelectRow only changes the selection when the source is the JTable.
		table.addMouseListener(tableMouseListener);
		scrollpane.getViewport().addMouseListener(tableMouseListener);

        // add drop listener
        scrollpane.getViewport().setDropTarget(new DropTarget(scrollpane.getViewport(), new QWBasicDropTargetListener()));




		// get colorvalues
		setCurrentColorScheme(ColorSchemeCollection.getMasterList().getCurrentColorScheme());
		
		// create overall panel and put the scrollpane inside
		setLayout(new BorderLayout());
		add(scrollpane, BorderLayout.CENTER);

		
	}
	
	/**
	 * Hook for subclasses to supply their own table subclass. It is called once from
	 * initComponents, before the column model is installed.
	 */
	protected QWBasicTable initQWBasicTable(QWBasicTableModel model) {
		return new QWBasicTable(model);
	}

	/**
	 * The owner must call this after construction. Until it does, the menus are null and the
	 * cut/copy/insert/delete key bindings are not put in the table's maps.
	 */
	protected void postInit() {
		headerPopupMenu = initHeaderPopupMenu();
		tablePopupMenu = initTablePopupMenu(table);
	}


    /**
     * Builds the header menu. Select, format and delete items appear only when the config enables
     * them, and their action fields stay null otherwise. Resize Columns is always added.
     */
    protected JPopupMenu initHeaderPopupMenu() {
    	NPopupMenu popup = new NPopupMenu();



    	if (config.isEnableFieldSelectAction()) {
	        // create insert field action
	        headerFieldsAction = new SelectFieldsAction();
	        JMenuItem insertFieldMI = new JMenuItem(headerFieldsAction);
	        popup.add(insertFieldMI);
    	}

    	if (config.isEnableFieldAlignAction()) {
	        // create alignment submenu
	        FieldFormatMenu formattingMenu = new FieldFormatMenu(this, true);
	        popup.add(formattingMenu);
    	}

    	// create delete field action
    	if (config.isEnableFieldDeleteAction()) {
	        deleteFieldAction = new DeleteFieldAction();
	        JMenuItem deleteFieldMI = new JMenuItem(deleteFieldAction);
	        popup.add(deleteFieldMI);
    	}

        // create resize columns action
        resizeColumnsAction = new ResizeColumnsAction();
        JMenuItem adjustColumnsFieldMI = new JMenuItem(resizeColumnsAction);
        popup.add(adjustColumnsFieldMI);

        View.changeFontStatic(popup, LAFSettings.getMenuFont());

        return popup;
    }

    /**
     * Builds the row menu and binds the same actions to keys in the table's
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so the keys work while focus is in the table or a
     * child such as a cell editor. Each item appears only when the config enables it.
     */
    protected JPopupMenu initTablePopupMenu(JTable table) {
    	int count = 0;
        NPopupMenu popup = new NPopupMenu();
        ActionMap amap = table.getActionMap();
        InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	    	
    	if (config.isEnableFieldSelectAction()) {
    		// create select fields action
    		count++;
    		selectFieldsAction = new SelectFieldsAction();
    		JMenuItem selectFieldsMI = new JMenuItem(selectFieldsAction);
    		popup.add(selectFieldsMI);
    	}


    	if (config.isEnableFieldAlignAction()) {
	        // create alignment submenu
    		count++;
	        FieldFormatMenu formattingMI = new FieldFormatMenu(this, true);
	        popup.add(formattingMI);
    	}

	    // The separator follows the field items only if at least one of them was added. With both
	    // disabled, count is 0 and the menu starts directly with the row items.
	    if (count > 0) {
	    	popup.add(new JSeparator());
		}

    	if (config.isEnableCutRowsAction()) {
	        // create cut action
	        count++;
	    	cutRowsAction = new CutRowsAction();
	    	JMenuItem cutRowsMenuItem = new JMenuItem(cutRowsAction);
	    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
	    	cutRowsMenuItem.setAccelerator(ks);
    		popup.add(cutRowsMenuItem);
    		// The input map links the key to a name, and the action map links that name to the
    		// action; both entries are needed for the key to fire.
    		imap.put(ks, "cutRowsAction");
    		amap.put("cutRowsAction", cutRowsAction);
    	}

    	if (config.isEnableCopyRowsAction()) {
	        // create copy action
	        count++;
	    	copyRowsAction = new CopyRowsAction();
	    	JMenuItem copyRowsMenuItem = new JMenuItem(copyRowsAction);
	    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
	    	copyRowsMenuItem.setAccelerator(ks);
    		popup.add(copyRowsMenuItem);
    		
    		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copyRowsAction");
    		amap.put("copyRowsAction", copyRowsAction);
    	}

    	if (config.isEnableInsertRowAction()) {
	        // create insert action
	        count++;
	    	insertRowAction = new InsertRowAction();
	    	JMenuItem insertRowMenuItem = new JMenuItem(insertRowAction);
	    	// Plain Insert and Delete keys with no modifiers; Insert adds a row above the
	    	// selection.
	    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
	    	insertRowMenuItem.setAccelerator(ks);
    		popup.add(insertRowMenuItem);
    		imap.put(ks, "insertRowAction");
    		amap.put("insertRowAction", insertRowAction);
    	}

    	if (config.isEnableDeleteRowAction()) {
	        // create delete action
	        count++;
	    	deleteRowAction = new DeleteRowAction();
	    	JMenuItem deleteRowMenuItem = new JMenuItem(deleteRowAction);
	    	KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
	    	deleteRowMenuItem.setAccelerator(ks);
    		popup.add(deleteRowMenuItem);
    		imap.put(ks, "deleteRowAction");
    		amap.put("deleteRowAction", deleteRowAction);
	    }

        View.changeFontStatic(popup, LAFSettings.getMenuFont());

        return popup;
    }

	/**
	 * Column widths are captured by title before the model's fields are replaced, because the
	 * rebuilt columns lose their widths. resizeColumns then restores widths for titles still
	 * present. An empty request gets the symbol field added, if FieldIDList knows it, so the list
	 * passed in must be mutable.
	 */
	protected void applyNewFIDs(List<FieldID> newFids) {
		
		List<FieldID> oldFieldIDs = model.getColumnFieldIDs();
		Map<String, Integer> columnSizeTable = getColumnSizes(oldFieldIDs);

		if (newFids.isEmpty()) {
			FieldID fieldID = FieldIDList.get(FieldIDBundle.SYMBOL_STRING);
			if (fieldID != null) {
				newFids.add(fieldID);
			}
		}

		// Fields of type 1 are matched by title against the master user's filter list, and each
		// matching filter is subscribed before the model starts showing the column.
		FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
		for (FieldID fieldID : newFids) {
			if ( fieldID != null && fieldID.getType() == 1) {	
				Filter filter = filterList.getFilter(fieldID.getTitle());
				if (filter != null) {
					filter.subscribe(false);
				}
			}			
		}
		
		model.setColumnFieldIDs(newFids);
		UserData.getMasterUser().getPortfolio().flush();
		
		resizeColumns(newFids, columnSizeTable);
    }

	/**
	 * Discards any edit in progress without committing it; does nothing when no cell is being
	 * edited.
	 */
	public void cancelCellEditing() {

		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.cancelCellEditing();
		}

	}

	/**
	 * @param clickTradingProperties
	 */
	private void checkHotKeyTradeTrigger(ClickTradingProperties clickTradingProperties) {

		// Trades against the selected row. It returns without trading when that row has no symbol
		// data, when the key is neither the left nor the right hot key, or when the defaults give
		// no ticket type for this product.
		String columnName = getHotKeyColumn(clickTradingProperties);
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

		int row = table.getSelectedRow();
		SymbolData symbolData = model.getSymbolDataAt(row);
		if (symbolData == null) {
			return;
		}

		ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
		wrapper.setProductType(symbolData);

		if (clickTradingProperties.isLeftHotKey(clickTradingProperties.getPropertyKey())) {
			wrapper.setLeftClick();
		}
		else if (clickTradingProperties.isRightHotKey(clickTradingProperties.getPropertyKey())) {
			wrapper.setRightClick();
		}
		else {
			return;
		}

		String viewType = wrapper.getTicketType();
		if (viewType == null || viewType.length() == 0) {
			return;
		}
		
		ClickTradingUtil.performHotKeyTrade(
				new ClickTradingData(View.getParentILFrame(this), clickTradingProperties, symbolData, oeDefaults, columnName));

	}

	/**
	 * @param clickTradingProperties
	 * @return
	 */
	private String getHotKeyColumn(ClickTradingProperties clickTradingProperties) {
		// which column did this key trigger on?
		String columnName = "Ask"; // just in case we are not able get the priceDirection
		// The column is the text after the last space in the property key. A key such as "Buy Bid"
		// gives "Bid", and a key with no space keeps the "Ask" default.
		String keyName = clickTradingProperties.getPropertyKey();
		int index = keyName.lastIndexOf(" ");
		if (index != -1) {
			columnName = keyName.substring(index + 1);
		}
		return columnName;
	}
		


	/**
	 * Releases what construction and column setup acquired: filter subscriptions for the current
	 * columns, the model, the customer field listener and the EventRegistry entries for this
	 * target. The portfolio is flushed after the model is disposed.
	 */
	public void dispose() {

		List<FieldID> oldFieldIDs = model.getColumnFieldIDs();
		FieldIDList.unsubscribeFilterFields(toILFieldIDList(oldFieldIDs), UserData.getMasterUser());
		model.dispose();

		CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
		
		UserData.getMasterUser().getPortfolio().flush();

		EventRegistry.removeListener(table.getColumnModel().toString(), this);
		EventRegistry.removeListener("ColorSchemeChanged", this);
		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
		EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);
		EventRegistry.removeListener("COLOR_PACK_SETTINGS_EVENT", this);



	}
	
	public void doSort() {
		// TODO: not yet implemented
	}
	
	/**
	 * 
	 * @param columnIndex
	 */
	public void deleteColumn(int columnIndex) {
		
		// Takes a model column index; CustomFieldDeleteListener calls it with model indices.
		model.deleteColumn(columnIndex);
				
	}
	
	/**
	 * A change in any customer field symbol list makes the model rebuild its symbols.
	 */
	@Override
	public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
		model.resetSymbols();

	}

	
    /**
     * Copy must run before delete so that the clipboard gets the rows while they still exist.
     */
    private void cutRowsAction() {
    	copyRowsAction();
    	deleteRowAction();
    }

    /**
     * Fills two clipboards. QWClipboard gets the symbol of each selected row, and the system
     * clipboard gets the rows as tab-separated text with a newline between rows but none after the
     * last. For example, two selected rows across three columns give "a\tb\tc\nd\te\tf".
     */
    private void copyRowsAction() {

    	QWClipboard.clear();
    	int[] rows = table.getSelectedRows();
    	StringBuilder sb = new StringBuilder();

    	for (int row : rows) {
    	    String symbol = model.getSymbolAt(row);
    	    if (symbol != null) {
    	        QWClipboard.add(symbol);
        	}

    	    // table.getValueAt takes view indices, so the copied text follows the on-screen column
    	    // order.
    	    int columnCount = table.getColumnCount();
    	    for (int column = 0; column < columnCount; column++) {
    	        Object obj = table.getValueAt(row, column);
    	        if (obj != null) {
    	        	sb.append(obj.toString());
        		}

    	    	if (column < columnCount - 1) {
    	    		sb.append('\t');
    		    }
    	    }
    	    
    	    // getSelectedRows is in ascending order, so only the last selected row gets no
    	    // trailing newline.
    	    if (row < rows[rows.length - 1]) {
		    	sb.append('\n');
			}
    	}

        StringSelection stringSelection = new StringSelection(sb.toString());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Registering this panel as owner means lostOwnership is called when another copy replaces
        // these contents.
        clipboard.setContents(stringSelection, this);
    }

    /**
     * Inserts an empty row at the first selected row, pushing that row down, and selects the new
     * empty row. With no selection, nothing happens.
     */
    private void insertRowAction() {

        // insert a row
        int row = table.getSelectedRow();
    	if (row >= 0) {
    		model.insertEmptyRowAt(row);

    		// select inserted row
    		table.setRowSelectionInterval(row, row);
    	}

    }

    /**
     * Deletes from the highest index down so that the rows still waiting to be deleted keep their
     * indices. The lowest deleted index is then reselected, clamped to the new last row. For
     * example, with 10 rows, deleting [8,9] leaves selectRow 8, which is clamped to 7. An empty
     * table leaves nothing selected.
     */
    private void deleteRowAction() {
    	int selectRow = -1;
    	// get list of rows to be deleted
    	int[] rows = table.getSelectedRows();
    	// delete in reverse order so that we can delete with confidence!
    	for (int i = rows.length - 1; i >= 0; i--) {
    		int row = rows[i];
    		model.deleteRow(row);
    		selectRow = row;
    	}

    	if (selectRow >= table.getRowCount()) {
    		selectRow = table.getRowCount() - 1;
    	}
    	
    	if (selectRow >= 0) {
    		table.setRowSelectionInterval(selectRow, selectRow);
    	}
    }

    /**
     * Collects the current fields in on-screen order, so a dragged column order is what the dialog
     * starts with. The result is read as soon as setVisible returns. A null title becomes the
     * localized default, and fields chosen that are not FieldID instances are dropped before they
     * are applied.
     */
    public void doSelectFields(String dialogTitle) {
        if (dialogTitle == null) {
            dialogTitle = stringBundle.getString("FID_SelectDispFld");
        }
        ILFrame ilFrame = View.getParentILFrame(table);

        // collect the fields in view order
        List<FieldID> viewOrderedFieldList = new ArrayList<FieldID>();
        for (int viewColumn = 0; viewColumn < table.getColumnCount(); viewColumn++) {
            int modelColumn = table.convertColumnIndexToModel(viewColumn);
            FieldID field = model.getColumnFieldID(modelColumn);
            if (field != null) {
                viewOrderedFieldList.add(field);
            }
        }
        List<ILFieldID> currentFids = toILFieldIDList(viewOrderedFieldList);

        SelectFieldsView fieldView = new SelectFieldsView(currentFids, false, 0, "UserSpreadF", false);
        SelectFieldsDialogGlassPanel dialog = new SelectFieldsDialogGlassPanel(ilFrame.getFrame(), dialogTitle,
                fieldView);
        SettingsDialog aDialog = new SettingsDialog(ilFrame.getJFrame(), ilFrame.getContentPane(), dialog, true, false);
        aDialog.setVisible(true);
        if (dialog.isOKButtonPressed()) {
            List<ILFieldID> newFids = fieldView.getSelectedValues();
            if (newFids != null) {
                applyNewFIDs(toFieldIDList(newFids));
            }
        }
        dialog.dispose();
    }

    private class SelectFieldsAction extends AbstractAction {
        
        public SelectFieldsAction() {
            putValue(Action.NAME, "Select Fields...");
        }

        public void actionPerformed(ActionEvent e) {
        	doSelectFields(null);
    	}
        
    }

    private class DeleteFieldAction extends AbstractAction {
        
        public DeleteFieldAction() {
            putValue(Action.NAME, DELETE_COLUMN);
        }

        /**
         * Does nothing when only one column is left, so the table always keeps a column. It finds
         * the column under the popup's mouse point and converts it to a model index, snapshots
         * widths, unsubscribes a type-1 filter field, deletes the column, and restores the widths
         * of the columns that remain.
         */
        public void actionPerformed(ActionEvent e) {

	        if (model.getColumnCount() > 1) {
	    		Point point = new Point(lastMouseEvent.getX(), lastMouseEvent.getY());
				int columnIndex = table.columnAtPoint(point);
				if (columnIndex < 0) {
					return;
				}
				columnIndex = table.convertColumnIndexToModel(columnIndex);
	        	
		        List<FieldID> oldFieldIDs = model.getColumnFieldIDs();
		        
				Map<String, Integer> columnSizeTable = getColumnSizes(oldFieldIDs);

				// oldFieldIDs is in model order, which is why the view index was converted first.
				FieldID fieldToBeRemoved = oldFieldIDs.get(columnIndex);
				if ( fieldToBeRemoved != null && fieldToBeRemoved.getType() == 1 ) {
	        		ArrayList<ILFieldID> singletonList = new ArrayList<ILFieldID>();
	        		singletonList.add(fieldToBeRemoved);
	        		FieldIDList.unsubscribeFilterFields(singletonList, UserData.getMasterUser());
				}
				
				
	            model.deleteColumn(columnIndex);

				resizeColumns(model.getColumnFieldIDs(), columnSizeTable);
	        }
		}
        
    }

    private class ResizeColumnsAction extends AbstractAction {
        
        public ResizeColumnsAction() {
            putValue(Action.NAME, QWBasic.AUTO_ADJUST_COL);
        }

        public void actionPerformed(ActionEvent e) {
        	doResizeColumnsAction();
		}
        
    }

    /**
     * Visits every column in the column model and asks NSwingUtils to set its preferred width from
     * its model index, with the limits 40 and 250 passed along.
     */
    public void doResizeColumnsAction() {
	      TableColumnModel tcm = table.getColumnModel();
	      Enumeration<TableColumn> enumerator = tcm.getColumns();
	      while (enumerator.hasMoreElements()) {

	        int modelIndex = (enumerator.nextElement()).getModelIndex();

	        NSwingUtils.setColumnPreferredWidth(table, modelIndex, 40, 250);

	      }
    }
    
    private class CutRowsAction extends AbstractAction {

        public CutRowsAction() {
            putValue(Action.NAME, CUT_ROWS);
        }

        public void actionPerformed(ActionEvent e) {
        	cutRowsAction();
        }
        
    }

    private class CopyRowsAction extends AbstractAction {

        public CopyRowsAction() {
            putValue(Action.NAME, COPY_ROWS);
        }
        
        public void actionPerformed(ActionEvent e) {
        	copyRowsAction();
        }
        
    }

    private class InsertRowAction extends AbstractAction {
        
        public InsertRowAction() {
            putValue(Action.NAME, INSERT_ROW);
        }

        public void actionPerformed(ActionEvent e) {
        	insertRowAction();
        }
        
    }

    private class DeleteRowAction extends AbstractAction {
        
        public DeleteRowAction() {
            putValue(Action.NAME, DELETE_ROW);
        }

        public void actionPerformed(ActionEvent e) {
        	deleteRowAction();
        }
        
    }

    /**
     * The popup trigger is checked on click, press and release because platforms differ in which
     * of these events reports isPopupTrigger.
     */
    private class HeaderMouseListener extends MouseAdapter {

        public void mouseClicked(MouseEvent me) {
            showPopup(me);
        }

        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {

            if (me.isPopupTrigger()) {
                
                JPopupMenu p = QWBasic.this.headerPopupMenu;

                if (p != null) {
                	// Stored so that the delete and format actions can find the column under this
                	// point.
                	QWBasic.this.lastMouseEvent = me;
                	// The release goes to the menu, so the drag or resize this press began
                	// is ended here.
                	table.getTableHeader().setDraggedColumn(null);
                	table.getTableHeader().setResizingColumn(null);
                	p.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }
    }

    private class TableMouseListener extends MouseAdapter {
 
		/**
		 * @param me
		 * @return true if the windows were cycled
		 */
		private boolean checkCycleEvent(MouseEvent me) {
 
		    boolean wasCycled = false;
		    if (!me.isPopupTrigger()) {
		        if (me.getButton() == MouseEvent.BUTTON1) {
		            if (me.getID() == MouseEvent.MOUSE_PRESSED) {
		                int clickCount = me.getClickCount();
		                if (clickCount == 2) {
		                    if (!UserData.isEnableSingleClickCycling()) {
		                        wasCycled = true;
		                        doCycle(me);
		                    }
		                } else if (clickCount == 1) {
		                    if (UserData.isEnableSingleClickCycling()) {
		                        wasCycled = true;
		                        doCycle(me);
		                    }
		                }
		            }
		        }
		    }
		    return wasCycled;
		}

        /**
		 * Check if row for right click is in selection, if not, select it.
		 * @param me
		 */
		private void checkSelectRow(MouseEvent me) {
			// Keeps an existing multi-row selection when the right-clicked row is already in it,
			// so the menu acts on all those rows. Shift or Ctrl clicks leave the selection to the
			// table.
			Object src = me.getSource();
			if (src instanceof JTable) {
				JTable table = (JTable) src;
				int mode = table.getSelectionModel().getSelectionMode();
				if (mode == ListSelectionModel.SINGLE_SELECTION) {
					int row = table.rowAtPoint(me.getPoint());
					if (row >= 0) {
						table.setRowSelectionInterval(row, row);
					}
				} else {
					if (!me.isShiftDown() && !me.isControlDown()) {
						int row = table.rowAtPoint(me.getPoint());
						if (row >= 0) {
							boolean inSelection = false;
							// check to see if the row is in the selection
							int[] rows = table.getSelectedRows();
							for (int i : rows) {
								if (row == i) {
									inSelection = true;
								}
							}
							if (!inSelection) {
								// select the row
								table.setRowSelectionInterval(row, row);
							}
						}
					}
				}
			}
		}
        
		/**
		 * Goes through these checks in order: config enabled, symbol data at the row, a
		 * click-trading mouse event, the click count allowed by the defaults, and a ticket type or
		 * MLS. Only then does it trade, using the clicked column's header text as the column name.
		 */
		private void doClickTradeTrigger(MouseEvent me) {

			if (!config.isEnableClickTradingActions()) {
				return;
			}

			int row = table.rowAtPoint(me.getPoint());
			SymbolData symbolData = model.getSymbolDataAt(row);
			if (symbolData == null) {
				return;
			}

			if (!ClickTradingUtil.isClickTradingMouseEvent(me)) {
				return;
			}

			// A cloned copy of the defaults is put into ClickTradingData, while the column check
			// elsewhere reads the shared defaults.
			OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();

			int  clickCount = me.getClickCount();
			// Passes only when the click count matches an enabled mode. With single-click on and
			// double-click off, a press with count 1 trades and a press with count 2 returns.
			if (!((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(oeDefaults)) ||
					(clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(oeDefaults))) )  {
				return;
			}

			// check if left or right click
			ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, oeDefaults);
			wrapper.setProductType(symbolData);
			wrapper.setLeftRightClick(me);

			String viewType = wrapper.getTicketType();
			// An empty ticket type still goes ahead when the wrapper reports MLS.
			if (viewType == null || viewType.length() == 0) {
				if (!wrapper.isMLS()) {
					return;
				}
			}

			// need a column name
			int columnIndex = table.columnAtPoint(me.getPoint());
			String columnName = (String) table.getColumnModel().getColumn(columnIndex).getHeaderValue();

			ClickTradingUtil.performClickTrade(
				new ClickTradingData(View.getParentILFrame(QWBasic.this), me, symbolData, oeDefaults, columnName));
		}
		
		/**
		 * True only when the config allows click trading, the defaults enable it, and the header
		 * text of the column under the pointer is enabled for click trading. A point outside any
		 * column (index -1) gives false.
		 */
		private boolean isClickTradeColumn(MouseEvent me) {
			
			if (!config.isEnableClickTradingActions()) {
				return false;
			}

			//see if we should click trade or not
			boolean clickTradingColumn = false;    			

			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			if (ClickTradingUtil.isClickTradingEnabled(oeDefaults)) {
				int columnIndex = table.columnAtPoint(me.getPoint());

				if (columnIndex != -1) {
					String columnName = (String) table.getColumnModel().getColumn(columnIndex).getHeaderValue();
					clickTradingColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName);
				}
			}
			return clickTradingColumn;
		}

		/**
		 * Over a click-trade column the popup is suppressed. Only mousePressed actually places a
		 * trade, so one click does not trade up to three times.
		 */
		public void mouseClicked(MouseEvent me) {
			boolean clickTrading = isClickTradeColumn(me);
			checkCycleEvent(me);
			if (!clickTrading) {
				showPopup(me);
			}
        }

        public void mousePressed(MouseEvent me) {
        	boolean clickTrading = isClickTradeColumn(me);
			checkCycleEvent(me);
        	if (!clickTrading) {
        		showPopup(me);
        	}
        	else {
        		doClickTradeTrigger(me);
        	}
        }

        public void mouseReleased(MouseEvent me) {
        	boolean clickTrading = isClickTradeColumn(me);
        	checkCycleEvent(me);
        	if (!clickTrading) {
        		showPopup(me);
        	}
        }

        /**
         * The row is selected and the item states updated before the menu is shown, so the enabled
         * items match the rows the menu will act on.
         */
        private void showPopup(MouseEvent me) {
 
        	if (me.isPopupTrigger()) {

		        if (tablePopupMenu != null) {

					checkSelectRow(me);

		        	// update state of some popup menu items
					updatePopupMenuItemsState();
		        	
		        	tablePopupMenu.show(me.getComponent(), me.getX(), me.getY());
		        	QWBasic.this.lastMouseEvent = me;
		        }
		    }
		}
    }

	/**
	 * Copy, cut and delete are enabled only while at least one row is selected. The null checks
	 * are needed because each action exists only if the config enabled it and postInit has run.
	 */
	protected void updatePopupMenuItemsState() {
    	
    	int selectedRowCount = getSelectedRowCount();

    	if (copyRowsAction != null) {
	    	copyRowsAction.setEnabled(selectedRowCount > 0);
    	}
    	if (cutRowsAction != null) {
	    	cutRowsAction.setEnabled(selectedRowCount > 0);
	    }
    	if (deleteRowAction != null) {
	    	deleteRowAction.setEnabled(selectedRowCount > 0);
	    }
    }
	
	/**
	 * @param fieldIDs
	 * @return the current column widths keyed by column title
	 */
	public Map<String, Integer> getColumnSizes(List<FieldID> fieldIDs) {

		// Widths are keyed by column title, so two fields with the same title share one entry.
		// JTable.getColumn throws IllegalArgumentException for a title with no column; that is
		// caught, so such titles are simply left out of the map.
		HashMap<String, Integer> sizeTable = new HashMap<String, Integer>();
		String columnName;

		for (FieldID fieldID : fieldIDs) {
			FieldID columnField = fieldID;
			columnName = columnField.getTitle();
			try {
				TableColumn tc = table.getColumn(columnName);
				int columnWidth = tc.getWidth();
				sizeTable.put(columnName, columnWidth);
			}
			catch (Exception e) {
			}
		}

		return sizeTable;
	}	
	

	/** 
	 * Get list of fields to use on initialization.
	 */
	protected List<FieldID> getInitialFields() {
		// Keeps only entries that are FieldID instances from the list FieldIDList builds for
		// initialFields.
		return toFieldIDList(FieldIDList.createFieldList(initialFields));
	}

    /**
     * A small fixed minimum lets layouts shrink the panel well below the table's own size; the
     * scroll pane covers the rest.
     */
    public Dimension getMinimumSize() {
        return new Dimension(20, 20);
    }

    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

	/**
     * Save per user settings.
     * @param name
     * @param layout
     */
	public void saveLayout(String name, SettingsData layout){
		// Save column settings
		saveLayoutColumns(name, layout);
		
		
		TableColumnModel cmodel = table.getColumnModel();
		if (cmodel instanceof QWBasicTableColumnModel) {
			QWBasicTableColumnModel columnModel = (QWBasicTableColumnModel)cmodel;
			boolean isAscending = columnModel.isAscending();
			int sortColumnIndex = columnModel.getSortColumnIndex();
			if (!columnModel.isHeaderSortIconVisible()) {
				sortColumnIndex = -1;
			}
			layout.putInt(name + SORT_COLUMN_INDEX_LID, sortColumnIndex);
			layout.putBoolean(name + SORT_ASCENDING_LID, isAscending);
        }
		
	}
	
	/**
	 * Load per user settings.
	 * @param name
	 * @param layout
	 */
	public void loadLayout(String name, SettingsData layout){
		// Load column settings
		loadLayoutColumns(name, layout);
		
		// The sort is restored only when the saved index is within the current column count,
		// without toggling its direction. The header refresh is deferred with invokeLater so that
		// it runs after the column changes from loadLayoutColumns have been handled.
		TableColumnModel tcm = table.getColumnModel();
		if (tcm instanceof QWBasicTableColumnModel) {
			QWBasicTableColumnModel stcm = (QWBasicTableColumnModel)tcm;
			int sortColumnIndex = layout.getInt(name + SORT_COLUMN_INDEX_LID, -1);
			boolean ascending = layout.getBoolean(name + SORT_ASCENDING_LID, false);
			if (sortColumnIndex >= 0 && sortColumnIndex < tcm.getColumnCount()) {
				stcm.setSortColumnNoToggle(sortColumnIndex, ascending);
			}
		}
		
		SwingUtilities.invokeLater(() -> {
			table.revalidate();
			table.getTableHeader().resizeAndRepaint();
		});
	}
	
	/**
	 * Save column settings.
	 * @param name
	 * @param layout
	 */
	private void saveLayoutColumns(String name, SettingsData layout){
		List<FieldID> columnIDs = model.getColumnFieldIDs();
		TableColumnModel columnModel = table.getColumnModel();

		//to handle corrupted portfolio
		int count = 0;
		int column = 0;
		int tableColumns = table.getColumnCount();
		for (int viewColumn = 0; viewColumn < tableColumns; viewColumn++) {
			TableColumn tc = columnModel.getColumn(viewColumn);
			int modelColumn;
			FieldID field = null;
			modelColumn = table.convertColumnIndexToModel(viewColumn);
			if (modelColumn >= 0 && modelColumn < columnIDs.size()) {
				field = columnIDs.get(modelColumn);
			}
			if (field != null) {
				String columnPrefix = name + COLUMN_LID + column;
				column++;
				count++;
				int fieldID = field.getID();
				int fieldType = field.getType();
				String fieldTitle = field.getTitle();
				layout.putInt(columnPrefix + COLUMN_ID_LID, fieldID);
				layout.putInt(columnPrefix + COLUMN_TYPE_LID, fieldType);
				layout.put(columnPrefix + COLUMN_NAME_LID, fieldTitle);					
				// Hints are looked up by view column, the same index used for the width.
				if (table.getFormattingHints(viewColumn) != null) {
					table.getFormattingHints(viewColumn).saveLayout(columnPrefix + COLUMN_FORMAT_LID, layout);
				}

				// save the column width
				int columnWidth = tc.getWidth();
				layout.putInt(columnPrefix + COLUMN_WIDTH_LID, columnWidth);
				
			}	
		}
		layout.putInt(name + NUM_COLUMNS_LID, count);
	}
	
	/**
	 * Load column settings.
	 * @param name
	 * @param layout
	 */
	private void loadLayoutColumns(String name, SettingsData layout){
		//to handle corrupted portfolio
		int numColumns = layout.getInt(name + NUM_COLUMNS_LID, 0);
		if (numColumns > 0) { //if empty or non-existant fall back to default
			List<FieldID> fields = new ArrayList<FieldID>();
			FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

	        HashMap<FieldID, Integer> fieldIDWidthMap = new HashMap<FieldID, Integer>();
	        HashMap<FieldID, FieldFormattingHints> fieldIDAlignHintMap = new HashMap<FieldID, FieldFormattingHints>();

	        
			for (int i = 0; i < numColumns; i++) {
				String columnPrefix = name + COLUMN_LID + i;
				int fieldID = layout.getInt(columnPrefix + COLUMN_ID_LID, -1);
				int fieldType = layout.getInt(columnPrefix + COLUMN_TYPE_LID, -1);
				int fieldWidth = layout.getInt(columnPrefix + COLUMN_WIDTH_LID, -1);				
				String fieldTitle = layout.get(columnPrefix + COLUMN_NAME_LID);
				
		        if (fieldWidth < 0 || fieldWidth > ScaleUtil.deriveSize(1000)) {
		        	fieldWidth = QWBasicTableColumnModel.DEFAULT_COLUMN_WIDTH;
		        }
		        
				FieldFormattingHints hints = new FieldFormattingHints();
				hints.loadLayout(columnPrefix + COLUMN_FORMAT_LID, layout);
				
				FieldID field = FieldIDList.get(fieldTitle, fieldType);
				if (field == null && fieldID != -1) {
					field = FieldIDList.get(fieldID, fieldType);
				}


				if (field != null) {
					fields.add(field);
					fieldIDAlignHintMap.put(field, hints);
					fieldIDWidthMap.put(field, fieldWidth);
				}
			}
			// The model's fields are replaced only when at least one saved column resolved, so a
			// layout with nothing usable keeps the existing columns.
			if (fields != null && !fields.isEmpty()) {
				model.setColumnFieldIDs(new Vector<FieldID>(fields));
				for (FieldID field : fields) {
					if (field.getType() == 1) {	
						Filter filter = filterList.getFilter(field.getTitle());
						if (filter != null) {
							filter.subscribe(false);
						}
					}
				}
				
		        // Hints are applied with fireEvents false, so no per-cell update events are sent
		        // while loading. Widths are set as preferred widths.
		        int numOfColumns = table.getColumnCount();
		        for (int c=0; c<numOfColumns; c++) {
		        	FieldID field = model.getColumnFieldID(c);
		        	TableColumn tc = columnModel.getColumn(c);
		        	
		        	FieldFormattingHints hints = fieldIDAlignHintMap.get(field);
		        	if (hints != null) {
				        table.setFormattingHints(c, hints, false);
		        	}

		        	Integer width = fieldIDWidthMap.get(field);
		        	if (width != null) {
		        		tc.setPreferredWidth(width.intValue());
		        	}
		        }
			}
		}
	}

	/**
	 * @param fieldIDs
	 * @param columnSizes
	 */
	public void redoAllColumns(List<FieldID> fieldIDs, Map<String, Integer> columnSizes) {
		model.setColumnFieldIDs(fieldIDs);
		resizeColumns(fieldIDs, columnSizes);
	}

	/**
	 * Every title in fieldIDs must name a column in the table, because JTable.getColumn throws
	 * IllegalArgumentException otherwise and nothing here catches it. A width is only set when it
	 * differs from the current one, and titles missing from the map keep their width.
	 */
	public void resizeColumns(List<FieldID> fieldIDs, Map<String, Integer> columnSizes) {
		String columnName = null;
		
		for (FieldID fieldID : fieldIDs) {
			columnName = fieldID.getTitle();
			TableColumn tc = table.getColumn(columnName);
			Integer columnWidthInteger = columnSizes.get(columnName);
			
			if (columnWidthInteger !=  null) {
				if (tc != null) {
					if (tc.getWidth() != columnWidthInteger.intValue()) {
						tc.setPreferredWidth(columnWidthInteger.intValue());
					}
				}
			}
		}
	}
	
	public ColorScheme getCurrentColorScheme() {
		// Falls back to the look-and-feel scheme when no scheme has been applied to this panel.
		if (currentColorScheme == null) {
			return LAFSettings.getColorScheme();
		}
		else {
			return currentColorScheme;
		}
	}

	public void setCurrentColorScheme(String newCSString) {
			// Looks the scheme up by name in the master collection; the result goes to the
			// overload below.
			setCurrentColorScheme(ColorSchemeCollection.getMasterList().getColorScheme(newCSString));
	}

	/**
	 * A null scheme leaves currentColorScheme unchanged, but the argument is still handed to the
	 * renderers as given. The viewport background changes only for a non-null scheme.
	 */
	public void setCurrentColorScheme(ColorScheme newCS) {
		
		if (newCS != null) {
			currentColorScheme = newCS;
		}

		setRenderersColorScheme(newCS);
		
		repaint();
		
	}
	
	/**
	 * Returns null when the table or model is missing or when no row is selected.
	 */
	public SymbolData getSelectedRowSymbolData() {

		SymbolData retval = null;
		
		int row = table == null ? -1 : table.getSelectedRow();
		if (model != null && row > -1) {
			retval = model.getSymbolDataAt(row);
		}
		
		return retval;
	}


	public String getSelectedRowSymbol() {
		String retval = null;
		
		int row = table == null ? -1 : table.getSelectedRow();
		if (model != null && row > -1) {
			retval = model.getSymbolAt(row);
		}
		
		return retval;
	}

	/**
	 * Collects save symbols in ascending selected-row order and skips rows whose save symbol is
	 * null or empty.
	 */
	public List<String> getSelectedRowsSaveSymbols() {
		
		ArrayList<String> list = new ArrayList<String>();
		int[] rows = table.getSelectedRows();


		for(int i=0;i<rows.length;i++) {
			int row = rows[i];
			String symbol = getRowSaveSymbol(row);
			if (symbol != null && !symbol.isEmpty()) {
				list.add(symbol);
			}
		}

		return list;
	}

	public String getSelectedRowSaveSymbol() {
		int row = table == null ? -1 : table.getSelectedRow();
		return getRowSaveSymbol(row);
	}


	/**
	 * @param row
	 * @return the save symbol of the row, or null
	 */
	public String getRowSaveSymbol(int row) {
		String retval = null;
		
		if (model != null && row > -1) {
			retval = model.getSaveSymbolAt(row);
		}
		
		return retval;
	}

	
	public void setTableFont(Font font) {
    	setTableFont(font, 0);
	}
    
	/**
	 * Row height is the font's line height plus rowHeightAdjust. For example, height 15 with
	 * adjust 3 gives 18. When the look-and-feel check below is true, it is always height + 2, so
	 * height 15 gives 17. The header is then revalidated and the parent laid out again so that the
	 * new height takes effect.
	 */
	public void setTableFont(Font font, int rowHeightAdjust) {
		this.currentFont = font;
		if (table != null) {
			table.setFont(font);
			FontMetrics fontMetrics = getFontMetrics(font);
			int fontHeight = fontMetrics.getHeight();
			if (LookAndFeelUtil.isMorganMarketsLAF()) {
				table.setRowHeight(fontHeight+2);// account 2 pixel line at top of row
			}
			else {
				table.setRowHeight(fontHeight+rowHeightAdjust);
			}

			setRenderersFont(font);

			table.getTableHeader().invalidate();
			table.validate();
			table.getTableHeader().validate();
			table.getTableHeader().resizeAndRepaint();
			table.getTableHeader().revalidate();
		}
		Container parent = getParent();
		if (parent != null)
		{
			parent.revalidate();
		}
	}
	
	/**
	 * 
	 * @param newCS
	 */
	private void setRenderersColorScheme(ColorScheme newCS) {
	    // Walks columns by position in the column model and only updates renderers that are
	    // QuoteTableCellRenderer. Columns using the table's default renderer return null here and
	    // are skipped.
	    TableColumnModel cmodel = table.getColumnModel();
	    int columnCount = table.getColumnCount();
	    for (int i = 0; i < columnCount; i++) {
	        TableColumn column = cmodel.getColumn(i);
	        TableCellRenderer cellRenderer = column.getCellRenderer();
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setCurrentColorScheme(newCS);
            }
	    }
	    

	    // change scroll pane
	    if ((scrollpane != null) && newCS != null) {
	        // A scheme without a "BG" color leaves the viewport background unchanged.
	        Color bgColor = newCS.getColor("BG");
	        if (bgColor != null) {
	            scrollpane.getViewport().setBackground(bgColor);
	        }
	    }
	}



	/**
	 * 
	 * @param newFont
	 */
	private void setRenderersFont(Font newFont) {
	    // Uses the same column walk as the color scheme update, so only QuoteTableCellRenderer
	    // columns get the new font.
	    TableColumnModel cmodel = table.getColumnModel();
	    int columnCount = table.getColumnCount();
	    for (int i = 0; i < columnCount; i++) {
	        TableColumn column = cmodel.getColumn(i);
	        TableCellRenderer cellRenderer = column.getCellRenderer();
            if (cellRenderer instanceof QuoteTableCellRenderer) {
                ((QuoteTableCellRenderer) cellRenderer).setTableFont(newFont);
            }
	    }
	}


	/**
	 * 
	 * @param column
	 * @param formattingHints
	 * @param fireEvents
	 */
	public void setFormattingHints(int column, FieldFormattingHints formattingHints, boolean fireEvents) {
		// Does nothing before the table exists. column is a view index, which the table converts
		// to a model index.
		if (table != null) {
			table.setFormattingHints(column, formattingHints, fireEvents);
		}
	}

	public void setFormattingHints(int column, FieldFormattingHints formattingHints) {

		setFormattingHints(column, formattingHints, true);
	}

	
	/**
	 * 
	 * @param column
	 * @return
	 */
	public FieldFormattingHints getFormattingHints(int column) {
		if (table != null) {
			return table.getFormattingHints(column);
		}
		else {
			return null;
		}

	}

	
	public int getFormattingColumn() {
		// Returns 0 when there is no table and -1 when no popup has been opened yet.
		if (table != null) {
			return table.getFormattingColumn();
		}
		else {
			return 0;
		}
    }
	
	/**
	 * Formatting hints are kept by field ID rather than by column position, so they follow a field
	 * when its column is moved or the columns are rebuilt.
	 */
	public class QWBasicTable extends JTable implements FormattingHintable
	{
		private final HashMap<Integer,FieldFormattingHints> formatHints =  new HashMap<Integer,FieldFormattingHints>();
		
		public QWBasicTable(QWBasicTableModel model)
		{
			super(model);
			setShowGrid(false);

		}
	
		
        /**
         * 
         * @param columnName
         */
        public Icon getColumnClickTradingIcon(String columnName){

        	// Null when the config disables click trading; otherwise the icon depends on the
        	// current order entry defaults and the column name.
        	if (config.isEnableClickTradingActions()) {
		        OrderEntryDefaults defaults = OESettingsData.getDefaults();
		        return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, columnName);
        	}
        	else {
        		return null;
        	}
        		
        }
        
        public FieldID getColumnFieldID(int modelIndex) {
        	FieldID fieldID = null;
        	
        	if (modelIndex >= 0 && model != null) {
        		fieldID = model.getColumnFieldID(modelIndex);
        	}
        	
        	return fieldID;
        }
		
        /**
         * Returns the header column under the last popup event's point, or -1 when no popup has
         * been opened.
         */
        public int getFormattingColumn() {

        	if (lastMouseEvent != null) {
	        	JTableHeader th = getTableHeader();
	        	
	        	return th.columnAtPoint(lastMouseEvent.getPoint()); 
        	}
        	else {
        		return -1;
        	}
        }
    	
        /**
         * 
         * @param viewColumn
         * @return
         */
        public FieldFormattingHints getFormattingHints(int viewColumn) {
        	
        	//find the field ID 
        	FieldFormattingHints hints = null;

        	int modelColumn = convertColumnIndexToModel(viewColumn);
        	
        	FieldID fid=model.getColumnFieldID(modelColumn);
        	if ( fid  != null) {
        		hints = formatHints.get(fid.getID());
            	if(hints==null){
                	AlignmentHint hint = fid.getAlignmentHint();
                	hints = new FieldFormattingHints();
                	hints.setAligmentHint(hint);
                	//put it in the map
                	formatHints.put(fid.getID(),hints);
                }
        		
            	//check for special renderer override
            	if(getCellRenderer(0, viewColumn) instanceof RightJustifiedStringQuoteTableCellRenderer){
            		hints.setAligmentHint(AlignmentHint.RIGHT);
            	}
        	}
        	
        	return hints;
        }

        /**
         * @param viewColumn
         * @param formattingHints
         */
        public void setFormattingHints(int viewColumn, FieldFormattingHints formattingHints) {
        	setFormattingHints(viewColumn, formattingHints, true);
        }
        		
        /**
         * Stores the hints under the field's ID. With fireEvents true, it sends a cell-updated
         * event for each row of that model column; a 50-row table sends 50 events.
         */
        public void setFormattingHints(int viewColumn, FieldFormattingHints formattingHints, boolean fireEvents) {
        	int modelColumn = convertColumnIndexToModel(viewColumn);
        	FieldID fid = model.getColumnFieldID(modelColumn);
        	if (fid != null) {
        		formatHints.put(fid.getID(), formattingHints);
        	}
        	if (fireEvents) {
	        	for (int row = 0; row < getRowCount(); row++) {
	        		model.fireTableCellUpdated(row, modelColumn);
	        	}
        	}
        }

        public TableCellRenderer getCellRenderer(int row, int column) {
        	return super.getCellRenderer(row, column); 
        }
        

        
    }
	
    
    /**
     * ColorSchemeChangedListener will listen for changes in the 
     * current color scheme and update its state accordingly.
     */
    private class ColorSchemeChangedListener extends EREventListener {
        public ColorSchemeChangedListener(Object target) {
            super(target);
        }
        public void doEvent(EventObject e) {
            if (e instanceof ColorSchemeChanged) {
                doEvent((ColorSchemeChanged) e);
            }
        }
        public void doEvent(ColorSchemeChanged e) {
            ColorScheme changedColorScheme = e.getColorScheme();
            // Only a change to the scheme this panel is using is applied; changes to other schemes
            // are ignored.
            if (changedColorScheme.equals(getCurrentColorScheme())) {
                setCurrentColorScheme(changedColorScheme);
            }
        }
    }

    private class ColorPackSettingsChangedListener extends EREventListener {

        public ColorPackSettingsChangedListener(Object target) {
            super(target);
        }

        @Override
        public void doEvent(EventObject e) {
            // Any color pack settings event makes the model redraw everything, as long as the
            // model exists.
            if ((e instanceof ColorPackSettingsEvent) && (model != null)) {
                model.forceRedrawAll();
            }
        }
    }



	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

    /**
     * single drop handler to handle all cases
     */
    private class QWBasicDropTargetListener extends DropTargetAdapter {

        /**
         * The last point reported by dragOver. drop hands it to the transfer handler so the pasted
         * rows land at that spot.
         */
        private Point location;

        /**
         * Rejects everything while pasting is disabled. Otherwise a string flavor allows the drop
         * and symbols dragged from this same table forbid it. Finding the self case ends the loop
         * and overrides an earlier string match. For example, flavors [string, symbol from this
         * table] give true and then false. If reading the symbol data throws, it is not treated as
         * a self drag.
         */
        public boolean canDrop(DropTargetDragEvent dtde) {
            boolean canDrop = false;

            if (!config.isEnablePasteRowsAction()) {
                canDrop = false;
            }
            else {
                boolean isSelf = false;
                DataFlavor[] flavors = dtde.getCurrentDataFlavors();
                for (int i = 0; i < flavors.length && !isSelf; i++) {
                    if (NSymbolTransferable.SYMBOL_FLAVOR.equals(flavors[i])) {
                        Object transferableData = null;
                        try {
                            transferableData = dtde.getTransferable().getTransferData(NSymbolTransferable.SYMBOL_FLAVOR);
                        }
                        catch(Exception e) {
                        }
                        if (transferableData instanceof NSymbolTransferableData) {
                            JComponent component = ((NSymbolTransferableData) transferableData).getComponent();
                            if (component == table) {
                                isSelf = true;
                                canDrop = false;
                            }
                        }
                    } else if (DataFlavor.stringFlavor.equals(flavors[i])) {
                        canDrop = true;
                        StringOut.println("accepted drop flavor: " + flavors[i].getHumanPresentableName());
                    }
                }
                
                // All offered flavors are logged only when the drop is refused for a reason other
                // than a self drag.
                if (!canDrop && !isSelf) {
                    for (int i = 0; i < flavors.length; i++) {
                        StringOut.println("rejected drop flavor: " + flavors[i].getHumanPresentableName());
                    }
                }
            }
            return canDrop;
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            if (canDrop(dtde)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }
            else {
                dtde.rejectDrag();
            }
        }

        /**
         * Moves the selection to the row under the pointer as drop feedback. This happens only
         * when the target is the table, not the viewport.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            this.location = dtde.getLocation();
            Component component = dtde.getDropTargetContext().getComponent();
            if (component instanceof JTable) {
                JTable tbl = (JTable) component;
                int row = tbl.rowAtPoint(location);
                tbl.changeSelection(row, 0, false, false);
            }
        }

        public void drop(DropTargetDropEvent dtde) {

            // A drop on the viewport is resolved to its view, so drops below the last row also
            // reach the table's transfer handler.
            Component component = dtde.getDropTargetContext().getComponent();
            if (component instanceof JViewport) {
                component = ((JViewport) component).getView();
            }

            if (component instanceof QWBasicTable) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                
                TransferHandler handler = ((QWBasicTable) component).getTransferHandler();
                if (handler instanceof QWExcelTransferHandler) {
                    ((QWExcelTransferHandler) handler).setLocation(this.location);
                    handler.importData((JComponent) component, dtde.getTransferable());
                }
            }
        }
    }

	/**
	 * ClickTradingChangedListener will listen for changes in the 
	 * current ClickTrading Service and update its state accordingly.
	 */
	private class ClickTradingChangedListener extends EREventListener {
		public ClickTradingChangedListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof OEServiceChangedEvent) {
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent)event;
				Object service = oeEvent.getService();
            	if (service instanceof String) {
	            	// Only the string service "global.defaults.changed" is handled. The order
	            	// matters: column widths are saved before fireTableStructureChanged rebuilds
	            	// the columns. Both steps run later on the event thread.
	            	if (service.equals("global.defaults.changed")) {
						SwingUtilities.invokeLater(() ->{
							QWBasic.this.columnModel.saveTmpColumnWidths();
							QWBasic.this.model.fireTableStructureChanged();
						});
	            	}
				}
			}
		}
	}

	/**
     * CustomFieldDeleteListener removes the columns of a deleted
     * custom field.
     */
    private class CustomFieldDeleteListener extends EREventListener {
        public CustomFieldDeleteListener(Object target) {
            super(target);
        }
        public void doEvent(EventObject event) {
			Object source = event.getSource();
			if (source instanceof CustomTMField) {
				String columnName = ((CustomTMField)source).getTitle();
				// Scans from the last column to the first so that deleting a match does not shift
				// the columns still to be checked. The title match ignores case, and every
				// matching column is removed.
				int columnCount = model.getColumnCount() - 1;
				for (int columnIndex = columnCount; columnIndex >= 0; columnIndex--) {
					if (model.getColumnFieldID(columnIndex).getTitle().equalsIgnoreCase(columnName)) {
		            	QWBasic.this.deleteColumn(columnIndex);
					}
				}
			}
        }
    }

    private class PreferredSymbologyChangedListener extends EREventListener {
        public PreferredSymbologyChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            // The repaint runs on the event thread, whatever thread the event arrives on.
            SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (table != null) {
						table.repaint();
					}
				}
            });
        }
    }

    /**
     * Cycles using the symbol data of the row under the click; a point with no symbol data does
     * nothing.
     */
    private void doCycle(MouseEvent me) {
        Point pt = me.getPoint();
        int rowNum = table.rowAtPoint(pt);
        SymbolData symbolData = model.getSymbolDataAt(rowNum);
        if (symbolData != null) {
            cycleWindows(symbolData);
        }
    }
    
    private void cycleWindows(SymbolData sd) {

    	if (sd != null) {

    		// Cycling happens only when the config's linked state is nonzero and the row has a
    		// non-empty subscribed symbol. Expired futures pass an extra true flag to
    		// CycleEventManager.
    		if (config.getCycleOutLinkedState() != 0) {
			
			String cycleSymbolString = sd.getSubscribedSymbolString();
			if (cycleSymbolString != null && cycleSymbolString.length() > 0) {
				// cycle the rows symbolData
				if (sd.isFuture() && sd.isExpired()) {
					CycleEventManager.cycle(this, cycleSymbolString, config.getCycleOutLinkedState(), true);
				}
				else {
					CycleEventManager.cycle(this, cycleSymbolString, config.getCycleOutLinkedState());
				}
			}
		}
		}
    }
    
	/**
	 * Never returns null. Entries that are not FieldID instances are dropped, and so are nulls,
	 * because instanceof is false for null.
	 */
	public static List<FieldID> toFieldIDList(List<ILFieldID> inList) {
		
		ArrayList<FieldID> fields = new ArrayList<FieldID>();
		if (inList != null && !inList.isEmpty()) {
			for (ILFieldID fid : inList) {
				if (fid instanceof FieldID) {
					fields.add((FieldID) fid);
				}			
			}
		}
		
		return fields;
	}

	public static List<ILFieldID> toILFieldIDList(List<FieldID> inList) {

		// Always returns a new list; a null or empty input gives an empty list.
		ArrayList<ILFieldID> fields = new ArrayList<ILFieldID>();
		if (inList != null && !inList.isEmpty()) {
			fields.addAll(inList);
		}
		return fields;
	}
	
}
