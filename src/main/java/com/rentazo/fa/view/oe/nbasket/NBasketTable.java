/*
 * Presents a basket of order entries as an editable Swing table inside a scroll pane. Row storage,
 * sorting, filtering and column bookkeeping are delegated to NBasketTableModel and
 * NBasketTableColumnModel. This panel owns the JTable, the header popup menu, a row clipboard
 * shared by every instance, and the field catalogues (all, default, required, import) used to
 * choose columns. Header presses record the mouse position so the Sort Up/Down menu items can find
 * their column, and SortChangedListener then stops editing and sorts the model.
 * BasketNTable2.processKeyBinding moves the edited cell on Tab, Enter and arrows, wrapping past
 * the row-number column 0. Column layouts can be saved to or loaded from user settings under the
 * BasketLite key, or written to and read from Properties by view ID.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketData;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.action.NBasketAction;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionFieldsReset;
import com.rentazo.fa.view.oe.nbasket.action.NBasketActionFieldsSelect;
import com.rentazo.fa.view.oe.nbasket.editor.NBComboBoxAbstractTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBComboBoxBasketTableCellEditor;
import com.rentazo.fa.view.oe.nbasket.editor.NBSuppressAutoEditCell;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Acts as its own row-selection listener, forwarding each change to the registered
 * NBasketTableSelectionChangedListeners, and as a column-model listener whose callbacks do
 * nothing.
 */
public class NBasketTable extends JPanel implements ListSelectionListener, TableColumnModelListener {
	/**
	 * Labels of the two sort menu items. A JMenuItem's action command defaults to its text, and
	 * SortItemHandler compares the command against these same strings, so the label and the
	 * comparison must stay identical.
	 */
	private static final String SORT_UP = NBasketFrame.theStringBundle.getString("BT_SortUp");
	private static final String SORT_DOWN = NBasketFrame.theStringBundle.getString("BT_SortDown");
	
	/**
	 * Label of the popup item that recomputes every column width; unlike the sort labels it is not
	 * read from the string bundle.
	 */
	private static final String RESIZE_COLUMNS = "Resize Columns";

    /**
     * Setting keys written by saveDefaultLayout and read by loadDefaultLayout. The per-column keys
     * get the column index appended, so column 2 is stored under ColID2 and ColWidth2.
     */
    private static final String NUM_COLUMNS_LID = "NumCol";
    private static final String COLUMN_ID_LID = "ColID";
    private static final String COLUMN_WIDTH_LID = "ColWidth";

    private static final String EMPTY_STRING = "";

    /**
     * Name of the SettingsData record that holds the saved default layout; saveDefaultLayout,
     * loadDefaultLayout and resetDefaultFields all use it together with settings collection 0.
     */
    private static final String NBASKET_PREFIX = "BasketLite";

    private final NBasketTable.HeaderMouseListener headerMouseListener = new NBasketTable.HeaderMouseListener();

    private final NBasketTableKeyListener keyListener = new NBasketTableKeyListener();

    private final NBasketTable.SortItemHandler sortListener = new NBasketTable.SortItemHandler();

    protected final Font menuFont = LAFSettings.getMenuFont();

    /**
     * Registered with EventRegistry in the constructor under the column model's string form. Its
     * doEvent reads the column model's sort column and direction and sorts the model rows.
     */
    private final NBasketTable.SortChangedListener sortChangedListener = new NBasketTable.SortChangedListener(this);

    // last mouse event on the header, used to find the column to sort
    private MouseEvent lastMouseEvent;

    /**
     * JTable subclass holding the custom key navigation and editor preparation; created once in
     * createTable and never replaced.
     */
    private NBasketTable.BasketNTable2 table;
    private NBasketTableModel model;

    private NBasketTableColumnModel columnModel;

    protected JScrollPane scrollPane;

    /**
     * Font for cells and for measuring the row-number column width; replaced by setTableFont.
     */
    private Font tableFont = LAFSettings.getThemeFont();

    private NPopupMenu fieldPopupMenu;

    /**
     * Static, so rows cut or copied in one basket table can be pasted into any other. It holds
     * clones, so later edits to the source rows do not reach it.
     */
    private static final List<BasketEntry> basketEntryClipboard = new ArrayList<>();

    /**
     * Lookup tables rebuilt by setAllBasketFields. The attribute-ID map serves findField. The
     * column-name map serves findFieldByColumnName and the restoring of columns from Properties in
     * setCurrentFieldProperties.
     */
    protected HashMap<OEBasketAttributeDataID, BasketTableField> attrIDToFieldMap
            = new HashMap<>();
    protected HashMap<String, BasketTableField> columnNameToFieldMap
            = new HashMap<>();
    /**
     * Field catalogues. The NoRowNum arrays are derived copies without the ROWNUM field. The
     * required set is re-added by ensureAllColumnsExist and filled into entries by
     * addRequiredAttributes. The defaults are used by resetDefaultFields.
     */
    protected BasketTableField[] allFields;
    protected BasketTableField[] allFieldsNoRowNum;
    protected BasketTableField[] defaultFields;
    protected BasketTableField[] defaultFieldsNoRowNum;
    protected BasketTableField[] requiredFields;
    protected BasketTableField[] importFields;

    private String tableID;

    protected BasketData basketData;

    // Set to true when data in this model has been modified
    private boolean isDirty = false;

    // ----------------------------------------------------------------------------------------

    public NBasketTable(BasketData basketData) {
        // Order matters here. The model and JTable must exist before addComponents wraps the table
        // in a scroll pane. setTableFont only runs its table steps once table is non-null, so it
        // comes after createTable.
        setBasketData(basketData);

        createTable();
        addComponents();
        setTableFont(tableFont);

        // Make table listen for sort changes
        EventRegistry.addListener(table.getColumnModel().toString(), sortChangedListener);

        // Construction itself does not count as a modification, so the flag starts clear.
        setIsDirty(false);
    }

    /**
     * The dirty flag changes only through these setters; invertAllOrderSides is the one method in
     * this class that sets it.
     */
    public void setIsDirty(boolean dirty) {
        this.isDirty = dirty;
    }

    public void setIsDirty() {
        setIsDirty(true);
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    // ----------------------------------------------------------------------------------------

    private void createTable() {
        // create the model, a table, and the table column model
        model = new NBasketTableModel(this);

        // The column model needs both the table and the model, so it is created after them. It is
        // then installed before createDefaultColumnsFromModel, which builds the columns into it.
        table = new NBasketTable.BasketNTable2(model);
        columnModel = new NBasketTableColumnModel(table, model);
        columnModel.setKeyListener(keyListener);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();

        // setup the table
        table.setAutoCreateColumnsFromModel(true);
        // Selection is row based and column selection stays off, though doKeyEvent and the
        // navigation code still set the column selection to track the focused cell.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().setResizingAllowed(true);
        table.getTableHeader().setReorderingAllowed(false); // user cant move columns
        table.getTableHeader().addMouseListener(headerMouseListener);
        table.getSelectionModel().addListSelectionListener(this);
        table.getColumnModel().addColumnModelListener(this);

        // causes all other columns not to be resized
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // init table column width
        adjustColumnWidths();
    }

    // ----------------------------------------------------------------------------------------

    private void addComponents() {
        // The table fills the panel's centre through a scroll pane. Because auto resize is off,
        // the pane scrolls horizontally once the columns are wider than the view.
        scrollPane = new JScrollPane(table);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        JViewport viewPort = scrollPane.getViewport();
        // Colours the empty viewport area below the last row with the look-and-feel background.
        viewPort.setBackground(LAFSettings.getColorScheme().getBackgroundColor());

        // The popup is built last and is shown by HeaderMouseListener when a header press or
        // release is a popup trigger.
        createHeaderPopMenu();
    }

    // ----------------------------------------------------------------------------------------

    public ListSelectionModel getSelectionModel() {
        return table.getSelectionModel();
    }

    // ----------------------------------------------------------------------------------------

    private void createHeaderPopMenu() {
        // The menu order is Select Fields and Reset Fields, then Sort Up and Sort Down, then
        // Resize Columns, with separators between the groups. The two sort items share
        // SortItemHandler and are told apart only by their action command.
        this.fieldPopupMenu = new NPopupMenu();

        this.fieldPopupMenu.setFont(menuFont);

        NBasketAction action;

        // ---------------------------------------------------------------------

        action = new NBasketActionFieldsSelect(this);
        JMenuItem selectFieldsMI = new JMenuItem(action);
        this.fieldPopupMenu.add(selectFieldsMI);
        selectFieldsMI.setFont(menuFont);

        // ---------------------------------------------------------------------

        action = new NBasketActionFieldsReset(this);
        JMenuItem restoreDefaultsFieldMI = new JMenuItem(action);
        this.fieldPopupMenu.add(restoreDefaultsFieldMI);
        restoreDefaultsFieldMI.setFont(menuFont);

        this.fieldPopupMenu.add(new JSeparator()); // ***************************************** JSeparator

        // ---------------------------------------------------------------------

        JMenuItem sortUpMI = new JMenuItem(SORT_UP, NBasketAction.getButtonIconSmaller("images/SVG/up-arrow.svg"));
        this.fieldPopupMenu.add(sortUpMI);
        sortUpMI.setFont(menuFont);
        sortUpMI.addActionListener(sortListener);

        // ---------------------------------------------------------------------

        JMenuItem sortDownMI = new JMenuItem(SORT_DOWN, NBasketAction.getButtonIconSmaller("images/SVG/down-arrow.svg"));
        this.fieldPopupMenu.add(sortDownMI);
        sortDownMI.setFont(menuFont);
        sortDownMI.addActionListener(sortListener);

        this.fieldPopupMenu.add(new JSeparator()); // ***************************************** JSeparator

        // ---------------------------------------------------------------------

        JMenuItem resizeColumnsMI = new JMenuItem(RESIZE_COLUMNS);
        this.fieldPopupMenu.add(resizeColumnsMI);
        resizeColumnsMI.setFont(menuFont);
        // Recomputes widths from the current content and then resets the row-number column from
        // the font.
        resizeColumnsMI.addActionListener(e -> adjustColumnWidths());
    }

    // ----------------------------------------------------------------------------------------

    public int getBasketEntryClipboardCount() {
        return basketEntryClipboard.size();
    }

    public void cutRowsAction() {
        // Replaces the clipboard with clones of the selected rows. With nothing selected, the
        // clipboard ends up empty.
        basketEntryClipboard.clear();

        if (table.getSelectedRowCount() > 0) {
            int[] selectedRows = table.getSelectedRows();

            List<BasketEntry> list = getClonedBasketEntryList(selectedRows);
            basketEntryClipboard.addAll(list);
        }
    }

    public void copyRowsAction() {
        // Same steps as cutRowsAction: the clipboard is cleared first, so a copy with no rows
        // selected empties it.
        basketEntryClipboard.clear();

        if (table.getSelectedRowCount() > 0) {
            int[] selectedRows = table.getSelectedRows();

            List<BasketEntry> list = getClonedBasketEntryList(selectedRows);
            basketEntryClipboard.addAll(list);
        }
    }

    public void pasteRowsAction() {
        // Append cloned copies of the clipboard rows
        ArrayList<BasketEntry> list = new ArrayList<>(basketEntryClipboard);

        // Each clipboard entry is cloned again on paste, so pasting twice yields two independent
        // sets of rows rather than shared objects.
        for (BasketEntry entry : list) {
            BasketEntry cloneEntry = (BasketEntry) entry.clone();

            // Rows are added without a per-row event, and order IDs are updated for each one. The
            // single fireTableDataChanged after the loop refreshes the view once, even for a large
            // paste.
            model.addRow(cloneEntry,
                    true, // updateOrderIDs
                    false); // fireEvent
        }

        model.fireTableDataChanged();
    }

    // ---------------------------------------------------------------------------

    private void setRenderersFont(Font newFont) {
        // Looks up each column's renderer at row 0 and passes the font only to
        // NBasketTableCellRenderer instances; other renderers keep their own font.
        int columnCount = table.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(0, i);

            if (cellRenderer instanceof NBasketTableCellRenderer) {
                ((NBasketTableCellRenderer) cellRenderer).setTableFont(newFont);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Here, all columns use the PreferredWidth, except for the RowNum (index 0) which is determined by looking at the font.
     */
    protected void adjustColumnWidths() {
        // Passes the bounds 30 and 240, scaled by ScaleUtil for the screen, to the shared width
        // routine. Column 0 is then reset from the font-based row-number width.
        NSwingUtils.initColumnWidths(table, ScaleUtil.deriveSize(30), ScaleUtil.deriveSize(240));
        reSetRowNumColumnWidth();
    }

    // ----------------------------------------------------------------------------------------

    protected void reSetRowNumColumnWidth() {
        // Picks a sample string sized for the row count and measures it in the table font. For
        // example, 500 rows give "999mm", 999 up to 9998 rows give "9999mm", and 9999 rows or more
        // give "99999mm". The two trailing letters add room around the digits.
        int count = table.getRowCount();
        String countStr = null;

        // we check whether it is between 0-999; or between 1,000-9,999, or between 10,000-99,999 and greater
        if (count < 999) {
            countStr = "999mm";
        } else if (count < 9999) {
            countStr = "9999mm";
        } else {
            countStr = "99999mm";
        }

        FontMetrics fontMetrics = getFontMetrics(tableFont);
        int width = fontMetrics.stringWidth(countStr);
        // Column 0 is treated as the row-number column: it gets the measured preferred width, is
        // locked against resizing, and shows a blank header.
        TableColumn rowColumn = table.getColumnModel().getColumn(0);
        rowColumn.setPreferredWidth(width);
        rowColumn.setResizable(false);
        rowColumn.setHeaderValue(" ");
    }

    // ----------------------------------------------------------------------------------------

    public void setTableFont(Font newFont) {
        // The font is stored even when the table does not exist yet; once it does, the font is
        // applied to the cells, the row height and the renderers.
        tableFont = newFont;

        if (table != null) {
            table.setFont(tableFont);
            NSwingUtils.initRowHeight(table, tableFont);
            setRenderersFont(tableFont);

            // The header is invalidated and revalidated so its height follows the new font. The
            // row-number width is recomputed last because it measures with the new font.
            table.getTableHeader().invalidate();
            table.validate();
            table.getTableHeader().validate();
            table.getTableHeader().resizeAndRepaint();
            table.getTableHeader().revalidate();

            reSetRowNumColumnWidth();
        }

        // Re-laying out the parent lets the surrounding container resize after the font change;
        // this is skipped while the panel has no parent.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    // ----------------------------------------------------------------------------------------

    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Every row-selection event, including intermediate ones while the user drags, is passed
        // on to each selection listener; adjusting events are not filtered out.
        notifySelectionChanged(e);
    }

    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    // ----------------------------------------------------------------------------------------

    public void doKeyEvent() {
        // keep the focus on the table and the current column selected
        int column = table.getSelectedColumn();
        // Runs for every key press, release and typed event from NBasketTableKeyListener. It
        // refocuses the table and narrows the column selection to the current column, so the
        // highlighted cell stays on one column.
        table.requestFocus();
        table.setColumnSelectionInterval(column, column);
    }

    // ----------------------------------------------------------------------------------------

    public void invertAllOrderSides() {
        // The model inverts the side of every entry, and the table is then marked dirty.
        model.invertAllOrderSides();
        setIsDirty();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateBasketEntryList() {
        // These six list builders pass straight through to the model, which decides what each list
        // contains.
        return model.generateBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateClonedBasketEntryList() {
        return model.generateClonedBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateViewableBasketEntryList() {
        return model.generateViewableBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateClonedViewableBasketEntryList() {
        return model.generateClonedViewableBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateFilteredBasketEntryList() {
        return model.generateFilteredBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateClonedFilteredBasketEntryList() {
        return model.generateClonedFilteredBasketEntryList();
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateBasketEntryList(int filterMask) {
        // Starts from the model's full list and drops each entry whose ORDER_SIDE does not match
        // the mask. A mask that matches no entry returns an empty list.
        BasketEntryList entryList = model.generateBasketEntryList();

        // filter out the list

        List<BasketEntry> basketEntries = entryList.getEntryList();
        for (BasketEntry entry : basketEntries) {
            if (!entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE)) {
                entryList.removeEntry(entry);
            }
        }

        return entryList;
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateViewableBasketEntryList(int filterMask) {
        // Same side-mask filtering as generateBasketEntryList(int), applied to the model's
        // viewable list.
        BasketEntryList entryList = model.generateViewableBasketEntryList();

        // filter out the list

        List<BasketEntry> basketEntries = entryList.getEntryList();
        for (BasketEntry entry : basketEntries) {
            if (!entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE)) {
                entryList.removeEntry(entry);
            }
        }

        return entryList;
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateSelectedBasketEntryList(int filterMask) {
        // Walks the selected rows in ascending order and skips indices the model has no entry for.
        // Entries that pass the side mask are added without cloning, unlike the Cloned variants.
        BasketEntryList entryList = new BasketEntryList(true);

        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = model.getEntryAt(selectedRows[i]);

            if (entry != null && entry.matchesFilter(filterMask, BasketConstants.ORDER_SIDE)) {
                entryList.addEntry(entry);
            }
        }

        return entryList;
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateSelectedBasketEntryList() {
        // Same as the masked version but without the side filter: every selected row with an entry
        // is included, uncloned.
        BasketEntryList entryList = new BasketEntryList(true);

        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = model.getEntryAt(selectedRows[i]);

            if (entry != null) {
                entryList.addEntry(entry);
            }
        }

        return entryList;
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateClonedSelectedBasketEntryList() {
        // Uses the current selection; the overload below accepts any row indices.
        int[] selectedRows = table.getSelectedRows();
        return generateClonedSelectedBasketEntryList(selectedRows);
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateClonedSelectedBasketEntryList(int[] selectedRows) {
        // Each existing entry is cloned before it is added, and indices with no entry are skipped.
        BasketEntryList entryList = new BasketEntryList(true);

        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = model.getEntryAt(selectedRows[i]);

            if (entry != null) {
                BasketEntry clonedEntry = (BasketEntry) entry.clone();
                entryList.addEntry(clonedEntry);
            }
        }

        return entryList;
    }

    /**
     * Returns clones in a plain List rather than a BasketEntryList; cutRowsAction and
     * copyRowsAction use it to fill the clipboard.
     */
    public List<BasketEntry> getClonedBasketEntryList(int[] selectedRows) {
        List<BasketEntry> entryList = new ArrayList<>();

        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = model.getEntryAt(selectedRows[i]);

            if (entry != null) {
                BasketEntry clonedEntry = (BasketEntry) entry.clone();
                entryList.add(clonedEntry);
            }
        }

        return entryList;
    }

    // ----------------------------------------------------------------------------------------

    public void removeTableEntriesWithoutSymbols() {
        // The model removes entries without symbols and returns where the previously selected rows
        // now sit. Each returned index is added back to the selection one row at a time. A null
        // result leaves the selection as the model left it.
        int[] newSelectedRows = model.removeEntriesWithoutSymbols(getSelectedRows());

        if (newSelectedRows != null) {
            for (int i = 0; i < newSelectedRows.length; i++) {
                table.addRowSelectionInterval(newSelectedRows[i], newSelectedRows[i]);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    public void removeClonedTableEntriesWithoutSymbols(BasketEntryList basketList) {
        // Works on the caller's list, not on the table. Entries without a symbol are collected
        // during the iteration and removed only afterwards, so the list is not changed while its
        // iterator is in use.
        List<BasketEntry> rowsToDelete = new ArrayList<BasketEntry>();

        Iterator<BasketEntry> iterator = basketList.iterator();
        while (iterator.hasNext()) {
            BasketEntry basketEntry = iterator.next();

            if (!basketEntry.hasSymbol()) {
                rowsToDelete.add(basketEntry);
            }
        }

        if (rowsToDelete.size() > 0) {
            for (int i = 0; i < rowsToDelete.size(); i++) {
                BasketEntry basketEntry = rowsToDelete.get(i);
                basketList.removeEntry(basketEntry);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    public void removeEmptyTableEntries() {
        // Same as removeTableEntriesWithoutSymbols, but the model removes empty entries and
        // reports the new selection indices.
        int[] newSelectedRows = model.removeEmptyEntries(getSelectedRows());

        if (newSelectedRows != null) {
            for (int i = 0; i < newSelectedRows.length; i++) {
                table.addRowSelectionInterval(newSelectedRows[i], newSelectedRows[i]);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    public BasketEntryList generateBasketEntryList(OEBasketAttributeDataID mergeCommonEntriesOnAttributeID) {
        return model.generateBasketEntryList(mergeCommonEntriesOnAttributeID);
    }

    // ----------------------------------------------------------------------------------------

    public void addBasketEntryList(BasketEntryList basketList) {
        // These four methods pass through to the model; the overloads with doSubscribeActions
        // forward that flag unchanged.
        model.addBasketEntryList(basketList);
    }

    // ----------------------------------------------------------------------------------------

    public void addBasketEntryList(BasketEntryList basketList, boolean doSubscribeActions) {
        model.addBasketEntryList(basketList, doSubscribeActions);
    }

    // ----------------------------------------------------------------------------------------

    public void setBasketEntryList(BasketEntryList basketList) {
        model.setBasketEntryList(basketList);
    }

    // ----------------------------------------------------------------------------------------

    public void setBasketEntryList(BasketEntryList basketList, boolean doSubscribeActions) {
        model.setBasketEntryList(basketList, doSubscribeActions);
    }

    // ----------------------------------------------------------------------------------------

    public void stopEditing() {
        // Commits any cell edit in progress through BasketNTable2.stopEditing. Sorting and
        // navigation call it first so that a typed value is not lost.
        table.stopEditing();
    }

    public int getSelectedCount() {
        return table.getSelectedRowCount();
    }

    // ----------------------------------------------------------------------------------------

    public void applyFilter(int filterMask, OEBasketAttributeDataID attributeID) {
        model.applyFilter(filterMask, attributeID);
    }

    public BasketEntry getEntryAt(int index) {
        return model.getEntryAt(index);
    }

    // ----------------------------------------------------------------------------------------

    public void fireTableRowsUpdated(int startRow, int endRow) {
        // Refreshes the given row range in the view and then tells every entries-updated listener.
        // fireTableDataChanged below does not notify those listeners.
        model.fireTableRowsUpdated(startRow, endRow);
        notifyEntriesUpdated();
    }

    // ----------------------------------------------------------------------------------------

    public void fireTableDataChanged() {
        model.fireTableDataChanged();
    }

    /**
     * The structure change is posted to the event dispatch thread. Callers return before the
     * columns are rebuilt, so they must not expect the new columns right after this call.
     */
    public void fireTableStructureChanged() {
        // fired later on the event dispatch thread
        SwingUtilities.invokeLater(() -> model.fireTableStructureChanged());
    }

    // ----------------------------------------------------------------------------------------

    public OEBasketAttributeDataID getColumnID(int columnIndex) {
        return model.getColumnID(columnIndex);
    }

    // ----------------------------------------------------------------------------------------

    public OEBasketAttributeDataID getColumnIDFromAbsoluteIndex(int columnIndex) {
        return model.getColumnIDFromAbsoluteIndex(columnIndex);
    }

    // ----------------------------------------------------------------------------------------

    public BasketTableField[] getAllBasketFields() {
        return this.allFields;
    }

    public BasketTableField[] getAllBasketFieldsNoRowNum() {
        return this.allFieldsNoRowNum;
    }

    public void setAllBasketFields(BasketTableField[] fields) {
        // Rebuilds both lookup maps and the no-row-number array from the given fields, which must
        // not be null. The derived array is one shorter than fields, so fields must contain
        // exactly one ROWNUM entry. For example, 12 fields give an 11-slot array. A later field
        // with the same ID or column name replaces the earlier one in the maps.
        this.allFields = fields;

        if (fields != null && fields.length > 0) {
            this.allFieldsNoRowNum = new BasketTableField[fields.length - 1];
        }

        this.attrIDToFieldMap.clear();
        this.columnNameToFieldMap.clear();

        int index = 0;

        for (BasketTableField field : fields) {
            this.attrIDToFieldMap.put(field.getID(), field);
            this.columnNameToFieldMap.put(field.getColumnName(), field);

            if (!BasketConstants.ROWNUM.equals(field.getID())) {
                this.allFieldsNoRowNum[index] = field;
                index++;
            }
        }
    }

    public BasketTableField findField(OEBasketAttributeDataID attrID) {
        // Returns null for any ID that was not in the last setAllBasketFields call.
        return this.attrIDToFieldMap.get(attrID);
    }

    public BasketTableField findFieldByColumnName(String columnName) {
        return this.columnNameToFieldMap.get(columnName);
    }

    // ----------------------------------------------------------------------------------------

    public BasketTableField[] getDefaultFields() {
        return this.defaultFields;
    }

    public BasketTableField[] getDefaultFieldsNoRowNum() {
        return this.defaultFieldsNoRowNum;
    }

    public void setDefaultFields(BasketTableField[] fields) {
        // Null or empty input is stored as is and leaves the previous no-row-number defaults in
        // place. Otherwise the derived array again expects exactly one ROWNUM field among the
        // given fields.
        this.defaultFields = fields;
        if (fields != null && fields.length > 0) {
            this.defaultFieldsNoRowNum = new BasketTableField[fields.length - 1];

            int index = 0;

            for (BasketTableField field : fields) {
                if (!BasketConstants.ROWNUM.equals(field.getID())) {
                    this.defaultFieldsNoRowNum[index] = field;
                    index++;
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    public BasketTableField[] getRequiredFields() {
        return this.requiredFields;
    }

    public void setRequiredFields(BasketTableField[] requiredFields) {
        this.requiredFields = requiredFields;
    }

    // ----------------------------------------------------------------------------------------

    public BasketTableField[] getImportFields() {
        return this.importFields;
    }

    public void setImportFields(BasketTableField[] importFields) {
        this.importFields = importFields;
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Adds the required and the currently displayed basket entry attributes
     */
    public void addCurrentAttributes(BasketEntry basketEntry) {
        // Required attributes are added first, then each currently displayed column adds its
        // attribute if the entry lacks it. A SIDE or ORDER_SIDE attribute in domain 0 whose text
        // is blank is set to 1, while a non-blank value is kept. IDs are compared by identity with
        // the constants.
        addRequiredAttributes(basketEntry);

        BasketTableField[] currentFields = getCurrentFields();

        for (int i = 0; i < currentFields.length; i++) {
            if (currentFields[i] != null) {
                OEBasketAttributeDataID id = currentFields[i].getID();
                basketEntry.addIfNotExists(id);

                // a blank order side defaults to 1
                if (id.getAttributeDomain() == 0
                        && (id == BasketConstants.SIDE || id == BasketConstants.ORDER_SIDE)) {

                    OEBasketAttributeData attrData = basketEntry.getAttribute(id);
                    if (attrData.toString().trim().length() == 0) {
                        attrData.setValue(Integer.valueOf(1));
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Adds any required basket entry attributes
     */
    public void addRequiredAttributes(BasketEntry basketEntry) {
        // setRequiredFields must already have been called, because the array is read without a
        // null check; null slots inside it are skipped. ROWNUM is added first whether or not it
        // appears among the required fields.
        BasketTableField[] fields = getRequiredFields();

        // row num is always required
        basketEntry.addIfNotExists(BasketConstants.ROWNUM);

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                OEBasketAttributeDataID id = fields[i].getID();
                basketEntry.addIfNotExists(id);

                // a blank order side defaults to 1
                if (id.getAttributeDomain() == 0
                        && (id == BasketConstants.SIDE || id == BasketConstants.ORDER_SIDE)) {

                    OEBasketAttributeData attrData = basketEntry.getAttribute(id);
                    if (attrData.toString().trim().length() == 0) {
                        attrData.setValue(Integer.valueOf(1));
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Adds the current attributes to all the basket entries
     */
    public void addCurrentAttributes() {
        // Applies addCurrentAttributes to every entry in the model by index, so each row gains an
        // attribute for each required and displayed column.
        int numEntries = model.getEntryCount();

        for (int i = 0; i < numEntries; i++) {
            BasketEntry basketEntry = model.getEntryAt(i);
            addCurrentAttributes(basketEntry);
        }
    }

    // ----------------------------------------------------------------------------------------

    public boolean isEditable(OEBasketAttributeDataID columnID) {
        // A null column ID and any ID in domain 2 are read-only; every other ID is editable.
        boolean editable = true;

        if (columnID == null) {
            editable = false;
        } else if (columnID.getAttributeDomain() == 2) {
            // its calculated, don't allow editing
            editable = false;
        }

        return editable;
    }

    // ----------------------------------------------------------------------------------------
    // inner classes

    /**
     * Captures mouse events on column headers
     */
    private class HeaderMouseListener extends MouseAdapter {
        public HeaderMouseListener() {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // handle in mousePressed Only
        }

        private void handleColumnClick(MouseEvent e) {
            // Every non-popup press is recorded whatever its button, so the sort items use the
            // latest header position. Only a left press on the first column selects all rows.
            lastMouseEvent = e;

            if (e.getButton() == MouseEvent.BUTTON1) {
                Point p = e.getPoint();

                int index = columnModel.getColumnIndexAtX(p.x);

                // user clicked on first column header, select all rows
                if (index == 0) {
                    table.selectAll();
                }
            }
        }

        // our own handling
        public void mousePressed(MouseEvent e) {
            // Some platforms report the popup trigger on press and others on release, so both
            // handlers check it. The press path records the event here. On release-trigger
            // platforms the preceding press was already recorded by handleColumnClick, so a sort
            // item picked from the popup uses that column either way.
            if (e.isPopupTrigger()) {
                lastMouseEvent = e;
                showPopup(e);
            }
            else {
                handleColumnClick(e);
            }
        }

        // our own handling
        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    private class NBasketTableKeyListener implements KeyListener {
        public NBasketTableKeyListener() {
        }

        // ----------------------------------------------------------------------------------------

        @Override
        public void keyPressed(KeyEvent e) {
            // All three key callbacks do the same thing, so a single keystroke can run doKeyEvent
            // up to three times.
            doKeyEvent();
        }

        @Override
        public void keyReleased(KeyEvent e) {
            doKeyEvent();
        }

        @Override
        public void keyTyped(KeyEvent e) {
            doKeyEvent();
        }
    }

    // ----------------------------------------------------------------------------------------

    private class SortItemHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The column comes from the x position of the last recorded header press, so choosing
            // Sort Up after pressing on column 3 sorts column 3. Before any press nothing happens,
            // and an x outside every column (index -1) is ignored.
            String command = e.getActionCommand();

            // No sorting until the header has had a press. The column is taken from the x of the
            // last press on the header.
            if (lastMouseEvent != null) {
                Point point = new Point(lastMouseEvent.getX(), lastMouseEvent.getY());
                int index = columnModel.getColumnIndexAtX(point.x);

                if (index > -1) {
                    // Stop editing to make sure cell values are saved so they
                    // can be sorted
                    stopEditing();

                    // A command matching neither label falls back to ascending.
                    boolean ascending = true;

                    if (NBasketTable.SORT_UP.equals(command)) {
                        ascending = true;
                    } else if (NBasketTable.SORT_DOWN.equals(command)) {
                        ascending = false;
                    }

                    // sort by the clicked column
                    columnModel.setSortColumn(index, false);
                    // Only the column model's sort state changes here. SortChangedListener.doEvent
                    // reads the same column index and direction back when it runs and asks the
                    // model to sort.
                    columnModel.setAscending(ascending);
                    columnModel.setSortColumnAscending(index, ascending);

                    columnModel.notifySortChanged();
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    private class SortChangedListener extends EREventListener {
        public SortChangedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject e) {
            // Have the data sorted if using basket in sort mode
            if (columnModel != null) {
                // Editing is committed before sorting so the cell being edited is sorted with its
                // new value. While the column model is still null, the event does nothing.
                int sortIndex = columnModel.getSortColumnIndex();
                boolean isAscending = columnModel.getAscending();
                stopEditing();
                model.sort(sortIndex, isAscending);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    /**
     * @return BasketData
     */
    public BasketData getBasketData() {
        return basketData;
    }

    public void setBasketData(BasketData basketData) {
        this.basketData = basketData;
    }

    // ----------------------------------------------------------------------------------------

    public void addRowSelectionInterval(int rowIndex, int rowIndex2) {
        // Adds the rows to the existing selection rather than replacing it.
        table.addRowSelectionInterval(rowIndex, rowIndex2);
    }

    // ----------------------------------------------------------------------------------------

    public void selectAllColumns() {
        // Selects column 0 through the last, so the row-number column is included.
        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
    }

    // ----------------------------------------------------------------------------------------

    public class BasketNTable2 extends JTable {
        public BasketNTable2() {
        }

        public BasketNTable2(TableModel tModel) {
            super(tModel);
        }

        public BasketNTable2(TableModel tModel, TableColumnModel tcModel) {
            super(tModel, tcModel);
        }

        // ----------------------------------------------------------------------------------------

        public NBasketTable getBasketTable() {
            // Gives code that holds only the JTable access to the enclosing NBasketTable.
            return NBasketTable.this;
        }

        // ----------------------------------------------------------------------------------------

        public Component prepareEditor(TableCellEditor editor, int row, int col) {
            // The cell value is read before super.prepareEditor so the combo box below can be
            // matched to the stored attribute text.
            Object obj = getValueAt(row, col);

            Component c = super.prepareEditor(editor, row, col);

            if (obj instanceof OEBasketAttributeData) {
                OEBasketAttributeData oEBasketAttributeData = (OEBasketAttributeData) obj;
                OEBasketAttributeDataID attrID = oEBasketAttributeData.getID();

                // Combo editors that are neither the REFERENCEID column nor an
                // NBComboBoxAbstractTableCellEditor get their selection forced to the cell's text.
                // If the combo then shows a different item, for example an earlier choice because
                // the text is not among its items, the selection is cleared.
                if (c instanceof JComboBox) {
                    // First, special handling of combo box cell editors.
                    boolean handlesIt = BasketConstants.REFERENCEID.equals(attrID)
                            || editor instanceof NBComboBoxAbstractTableCellEditor;

                    if (!handlesIt) {
                        JComboBox combo = (JComboBox) c;

                        // Next, get the current value of the cell being edited.
                        String selected = oEBasketAttributeData.toString();

                        // Force the selected item
                        combo.setSelectedItem(selected);
                        Object item = combo.getSelectedItem();

                        // clear the selection if the combo box did not take the cell value
                        if (item != null && !item.toString().equals(selected)) {
                            combo.setSelectedItem(null);
                        }
                    }
                }
            }

            return c;
        }

        // ----------------------------------------------------------------------------------------

        private void doUpArrowKey() {
            gotoPrevRow();

        }

        // ----------------------------------------------------------------------------------------

        private void doDownArrowKey() {
            // Down never adds rows; only doEnterKey passes true and can append a row at the end.
            gotoNextRow(false);
        }

        // ----------------------------------------------------------------------------------------

        private void doEnterKey() {
            gotoNextRow(true);
        }

        // ----------------------------------------------------------------------------------------

        private void gotoPrevRow() {
            // Needs a selected row, and a missing column selection falls back to column 0. The
            // edit is committed before moving. On row 0, or in a table with a single row, nothing
            // moves.
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if (selRow == -1) {
                // nothing is selected
                return;
            }

            if (selCol == -1) {
                selCol = 0;
            }

            stopEditing();

            int rowCount = getRowCount();

            if (rowCount > 1) {
                // move to previous row if any
                if (--selRow >= 0) {
                    autoEditCell(selRow, selCol);
                }
            }
        }

        // ----------------------------------------------------------------------------------------

        private void gotoNextRow(boolean addRowIfLastRow) {
            // With 5 rows and row 4 selected, ++selRow gives 5, which equals the count. Enter then
            // appends a new row, while Down does nothing.
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if (selRow == -1) {
                // nothing is selected
                return;
            }

            if (selCol == -1) {
                selCol = 0;
            }

            stopEditing();

            int rowCount = getRowCount();

            if (++selRow < rowCount) {
                autoEditCell(selRow, selCol);
            } else if (addRowIfLastRow) {
                // create a new row
                doAddNewRow();
            }
        }

        // ----------------------------------------------------------------------------------------

        private void doAddNewRow() {
            // Runs on the event queue after the current key event has finished. It adds an empty
            // entry without the symbol-edit path, then edits column 1 of the new last row.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    NBasketTable.this.addEmptyEntry(true, false);

                    int rowCount = BasketNTable2.this.getRowCount();
                    int row = rowCount - 1;
                    int column = 1;
                    BasketNTable2.this.autoEditCell(row, column); // move to the new row
                }
            });
        }

        // ----------------------------------------------------------------------------------------

        private void doRightArrowKey() {
            // Moves one column right on the same row, wrapping from the last column to column 1 so
            // the row-number column is skipped. With 6 columns, column 5 goes to 1.
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if ((selCol == -1) || (selRow == -1)) {
                // nothing is selected
                return;
            }

            // increment to the next column
            selCol++;

            int columnCount = getColumnCount();
            if (selCol >= columnCount) {
                // wrap around and select the first column
                selCol = 1;
            }

            stopEditing();
            autoEditCell(selRow, selCol);
        }

        // ----------------------------------------------------------------------------------------

        private void doLeftArrowKey() {
            // Moves one column left on the same row, wrapping from column 1 or 0 to the last
            // column. With 6 columns, column 1 goes to 5.
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if ((selCol == -1) || (selRow == -1)) {
                // nothing is selected
                return;
            }

            // decrement to the previous column
            selCol--;

            if (selCol < 1) {
                // wrap around and select the last column
                int columnCount = getColumnCount();
                selCol = columnCount - 1;
            }

            stopEditing();
            autoEditCell(selRow, selCol);
        }

        // ----------------------------------------------------------------------------------------

        private void doTabKey(boolean isSourceSymbolField) {
            // Past the last column it wraps to column 1 of the next row. On the last row it only
            // commits the edit and stays. With 4 columns and 3 rows, Tab from (1,3) edits (2,1),
            // and Tab from (2,3) edits nothing.
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if ((selCol == -1) || (selRow == -1)) {
                // nothing is selected
                return;
            }

            boolean doEdit = true;

            stopEditing();

            // increment to the next column
            selCol++;

            if (selCol >= getColumnCount()) {
                // wrap around and select the first column
                selCol = 1;
                selRow++;

                if (selRow >= getRowCount()) {
                    doEdit = false;
                }
            }

            if (doEdit) {
                if (isSourceSymbolField) {
                    // the symbol editor is the source, so edit the next cell later
                    int row = selRow;
                    int col = selCol;
                    SwingUtilities.invokeLater(() -> autoEditCell(row, col));
                } else {
                    autoEditCell(selRow, selCol);
                }
            }
        }

        // ----------------------------------------------------------------------------------------

        private void doShiftTabKey(boolean isSourceSymbolField) {
            // Moving left from column 1 reaches 0, which triggers the wrap to the last column of
            // the previous row; from row 0, column 1 nothing is edited. With 4 columns, Shift+Tab
            // from (2,1) edits (1,3).
            int selRow = getSelectedRow();
            int selCol = getSelectedColumn();

            if ((selCol == -1) || (selRow == -1)) {
                // nothing is selected
                return;
            }

            boolean doEdit = true;

            stopEditing();

            // decrement to the previous column
            selCol--;

            if (selCol <= 0) {
                // wrap around and select the last column of the previous row
                int columnCount = getColumnCount();
                selCol = columnCount - 1;
                selRow--;

                if (selRow < 0) {
                    doEdit = false;
                }
            }

            if (doEdit) {
                if (isSourceSymbolField) {
                    // the symbol editor is the source, so edit the previous cell later
                    int row = selRow;
                    int col = selCol;
                    SwingUtilities.invokeLater(() -> autoEditCell(row, col));
                } else {
                    autoEditCell(selRow, selCol);
                }
            }
        }

        // ----------------------------------------------------------------------------------------

        public void stopEditing() {
            // Commits the active editor's value; an editor whose stopCellEditing returns false
            // stays open.
            if (isEditing()) {
                getCellEditor().stopCellEditing();
            }
        }

        // ----------------------------------------------------------------------------------------

        public void cancelEditing() {
            // Discards the value being edited instead of committing it.
            if (isEditing()) {
                getCellEditor().cancelCellEditing();
            }
        }

        // ----------------------------------------------------------------------------------------

        private void autoEditCell(int row, int column) {
            // Editors that implement NBSuppressAutoEditCell only get their cell selected.
            // Otherwise editing starts and the cell is selected. Focus then goes to the editor
            // component, so typing goes straight into it.
            TableCellEditor editor = getCellEditor(row, column);

            if (editor instanceof NBSuppressAutoEditCell) {
                // ok, editor is asking us not to continue
                changeSelection(row, column, false, false);
            } else {
                // let's edit
                editCellAt(row, column);
                changeSelection(row, column, false, false);

                if (getEditorComponent() != null) {
                    getEditorComponent().requestFocus();
                }
            }
        }

        // ----------------------------------------------------------------------------------------

        @Override
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
            // Handles Tab, Enter and the arrow keys here. Tab always moves. Left and Right are
            // left to text fields so the caret can move inside them. Up and Down are left to combo
            // boxes, including a combo's text field, so they can change the item. Keys handled
            // here are consumed, and all others go to JTable's normal bindings.
            boolean keyStrokeHandled = false;

            int eventID = e.getID();
            int modifiers = ks.getModifiers();
            int keyCode = ks.getKeyCode();
            Object source = e.getComponent();
            // The source is the component that received the key, which is the editor component
            // while a cell is being edited.
            boolean isComboBox = isSourceComboBox(source);
            boolean isTextField = source instanceof JTextField;
            boolean isSymbolField = isSourceSymbolField(source);

            // The editing state is read before any navigation runs, because the navigation
            // handlers stop editing.
            boolean isCellEditing = super.isEditing();

            if (eventID == KeyEvent.KEY_PRESSED) { // 401
                switch (keyCode) {
                    case KeyEvent.VK_TAB:
                        if ((modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) {
                            doShiftTabKey(isSymbolField);
                        } else {
                            doTabKey(isSymbolField);
                        }
                        keyStrokeHandled = true;
                        break;
                    // When no cell is editing, the press is swallowed so JTable's own Enter action
                    // does not also move the selection. While editing, the press falls through to
                    // the normal bindings. The move itself happens on release.
                    case KeyEvent.VK_ENTER:
                        if (!isCellEditing) {
                            keyStrokeHandled = true;
                        }
                        break;

                    case KeyEvent.VK_LEFT:
                        if (!isTextField) {
                            doLeftArrowKey();
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_UP:
                        if (!isComboBox) {
                            doUpArrowKey();
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_RIGHT:
                        if (!isTextField) {
                            doRightArrowKey();
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        if (!isComboBox) {
                            doDownArrowKey();
                            keyStrokeHandled = true;
                        }
                        break;

                    default:
                        break;
                }
            } else if (eventID == KeyEvent.KEY_RELEASED) { // 402
                switch (keyCode) {
                    case KeyEvent.VK_TAB:
                        // Releases of keys that were acted on at press time are swallowed too, so
                        // no other binding reacts to the second half of the stroke.
                        keyStrokeHandled = true;
                        break;

                    case KeyEvent.VK_ENTER:
                        // Enter moves on release, down one row, and appends a row when the
                        // selection is on the last row.
                        doEnterKey();
                        keyStrokeHandled = true;
                        break;

                    case KeyEvent.VK_LEFT:
                        if (!isTextField) {
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_UP:
                        if (!isComboBox) {
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_RIGHT:
                        if (!isTextField) {
                            keyStrokeHandled = true;
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        if (!isComboBox) {
                            keyStrokeHandled = true;
                        }
                        break;

                    default:
                        break;
                }
            }

            // Unhandled strokes fall back to JTable's bindings, and their result is returned;
            // handled ones are consumed and reported as handled.
            if (!keyStrokeHandled) {
                keyStrokeHandled = super.processKeyBinding(ks, e, condition, pressed);
            } else {
                // stop propogation if event handled
                e.consume();
            }

            return keyStrokeHandled;
        }

        // ----------------------------------------------------------------------------------------

        private boolean isSourceComboBox(Object source) {
            // An editable JComboBox edits through a JTextField placed inside the combo, so a text
            // field whose parent is a combo counts as a combo source.
            boolean isComboBox = false;

            if (source instanceof JComboBox) {
                isComboBox = true;
            } else if (source instanceof JTextField) {
                if (((JTextField) source).getParent() instanceof JComboBox) {
                    isComboBox = true;
                }
            }

            return isComboBox;
        }

        // ----------------------------------------------------------------------------------------

        private boolean isSourceSymbolField(Object source) {
            // Recognises the symbol editor by its component name, ignoring case; components
            // without a name never match.
            if (source instanceof Component) {
                String sourceName = ((Component) source).getName();

                return (sourceName != null && sourceName.equalsIgnoreCase("NBSymbolBasketTableCellEditor"));
            }

            return false;
        }

        // ----------------------------------------------------------------------------------------

        private boolean isEditable(int row, int column) {
            // Returns false when either index is -1; otherwise asks the outer table's JTable,
            // which is this same instance.
            boolean isEditable = false;

            if (row != -1 && column != -1) {
                isEditable = NBasketTable.this.table.isCellEditable(row, column);
            }

            return isEditable;
        }

        // ----------------------------------------------------------------------------------------

        private boolean isComboBoxCellEditor(int row, int column) {
            boolean isComboBox = false;

            if (row != -1 && column != -1) {
                if (NBasketTable.this.table.isCellEditable(row, column)) {
                    Object editor = NBasketTable.this.table.getCellEditor(
                            NBasketTable.this.table.getSelectedRow(),
                            NBasketTable.this.table.getSelectedColumn());

                    if (editor != null) {
                        // NBComboBoxBasketTableCellEditor, Swing's ComboBoxEditor and
                        // NJComboBoxAbstractCellEditor all count as combo editors; any other
                        // editor, or a cell that is not editable, gives false.
                        if (editor instanceof NBComboBoxBasketTableCellEditor
                                || editor instanceof ComboBoxEditor
                                || editor instanceof NJComboBoxAbstractCellEditor) {
                            isComboBox = true;
                        }
                    }
                }
            }

            return isComboBox;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Table listener mechanism

    private ArrayList<NBasketTableSelectionChangedListener> selectionChangedListeners
            = new ArrayList<>();

    public void addSelectionChangedListener(NBasketTableSelectionChangedListener listener) {
        // Listeners are kept in registration order and can be added more than once; removal drops
        // only the first match.
        selectionChangedListeners.add(listener);
    }

    public void removeSelectionChangedListener(NBasketTableSelectionChangedListener listener) {
        selectionChangedListeners.remove(listener);
    }

    private void notifySelectionChanged(ListSelectionEvent e) {
        // Listeners are called in registration order by index, all with the same event.
        for (int i = 0; i < selectionChangedListeners.size(); i++) {
            NBasketTableSelectionChangedListener listener = selectionChangedListeners.get(i);
            listener.selectionChanged(e);
        }
    }

    // --------------------------------------

    private ArrayList<NBasketEntriesUpdatedListener> entriesUpdatedListeners
            = new ArrayList<>();

    public void addEntriesUpdatedListener(NBasketEntriesUpdatedListener listener) {
        // Entries-updated listeners are notified by fireTableRowsUpdated, and callers can also
        // trigger them directly through notifyEntriesUpdated.
        entriesUpdatedListeners.add(listener);
    }

    public void notifyEntriesUpdated() {
        for (int i = 0; i < entriesUpdatedListeners.size(); i++) {
            NBasketEntriesUpdatedListener listener = entriesUpdatedListeners.get(i);
            listener.entriesUpdated();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Add and Remove Rows

    public void removeSelectedRows() {
        // Rows are removed from the highest index down so lower indices stay valid. The first
        // selected index is then reselected, clamped to the new last row. With 5 rows and rows 3
        // and 4 selected, 3 rows remain and row 2 is selected. Removing every row leaves nothing
        // selected.
        int[] selectedRows = getSelectedRows();
        if (selectedRows != null && selectedRows.length > 0) {
            table.clearSelection();

            int firstSelectedRow = selectedRows[0];

            for (int i = selectedRows.length - 1; i >= 0; i--) {
                model.removeEntryAt(selectedRows[i]);
            }

            if (firstSelectedRow >= table.getRowCount()) {
                firstSelectedRow = table.getRowCount() - 1;
            }

            if (firstSelectedRow >= 0) {
                table.setRowSelectionInterval(firstSelectedRow, firstSelectedRow);
            }
        }
    }

    public void addEmptyEntry(boolean makeRowVisible, boolean isMakeSymbolCellEdit) {
        // The new entry carries every required and displayed attribute, and addRow returns its row
        // index. With isMakeSymbolCellEdit, the symbol column, found by its title, is put into
        // edit with focus. Otherwise, if makeRowVisible is set, the table scrolls to the row and
        // selects only it.
        BasketEntry entry = getEmptyEntry();

        int row = model.addRow(entry,
                true, // updateOrderIDs
                true); // fireEvent

        if (isMakeSymbolCellEdit) {
            if (table.isEditing()) {
                table.stopEditing();
            }

            // get symbol column index
            int symbolColumn = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.SYMBOL_TITLE);

            // move user focus to the symbol field
            if (symbolColumn >= 0) {
                NSwingUtils.editCellAt(table, row, symbolColumn);

                Component tblEditorComponent = table.getEditorComponent();
                if (tblEditorComponent != null) {
                    tblEditorComponent.requestFocus();
                }
            }
        } else {
            if (makeRowVisible) {
                NSwingUtils.makeRowVisible(table, row);
                table.setRowSelectionInterval(row, row);
            }
        }
    }

    // ----------------------------------------------------------------------------------------

    private BasketEntry getEmptyEntry() {
        // Built with the model's analytic field IDs, then filled with the required and displayed
        // attributes, so a blank side starts at 1.
        BasketEntry retval = new BasketEntry(model.getAnalyticFieldsIDs());

        // add all the required attributes
        addCurrentAttributes(retval);

        return retval;
    }

    // ----------------------------------------------------------------------------------------

    public Object getValueAt(int rowIndex, int columnIndex) {
        return model.getValueAt(rowIndex, columnIndex);
    }

    // ----------------------------------------------------------------------------------------
    // Table Roles

    public boolean canAddEntries() {
        // Fixed answer: this table always accepts new entries.
        return true;
    }

    // ----------------------------------------------------------------------------------------

    public String getTableID() {
        return this.tableID;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }

    // ----------------------------------------------------------------------------------------

    public boolean removeEntry(BasketEntry baksetEntry) {
        return model.removeEntry(baksetEntry);
    }

    // ----------------------------------------------------------------------------------------

    public int getEntryCount() {
        return model.getEntryCount();
    }

    // ----------------------------------------------------------------------------------------

    public void cleanup() {
        // clean up
        model.cleanup();
        // Releases the model and the column model, drops the basket data so getBasketData returns
        // null, and unregisters from EventRegistry under the column model's key.
        columnModel.cleanup();

        if (basketData != null) {
            setBasketData(null);
        }

        // remove from listeners too
        EventRegistry.removeListener(table.getColumnModel().toString(), this);
    }

    // ----------------------------------------------------------------------------------------

    public void loadLayout(String name, SettingsData layout) {
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Saves the layout of the current basket entries.
     */
    public void saveLayout(String name, SettingsData layout) {
        // Delegates saving to the list of all model entries; the column layout is saved separately
        // by saveDefaultLayout.
        BasketEntryList basketEntryList = model.generateBasketEntryList();

        basketEntryList.saveLayout(name, layout);
    }

    // ----------------------------------------------------------------------------------------

    public TableColumnModel getColumnModel() {
        return this.table.getColumnModel();
    }

    // ----------------------------------------------------------------------------------------

    public int getModelIndex(int columnIndex) {
        return model.getModelIndex(columnIndex);
    } // ----------------------------------------------------------------------------------------

    public String getTableLayoutID() {
        return EMPTY_STRING;
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Saves the current column widths and order as the default layout
     */

    public void saveDefaultLayout() {
        // Writes one record, created with 0 and the BasketLite name that loadDefaultLayout looks
        // up. It holds the column count, then each column's field ID under ColID plus its index
        // and its width under ColWidth plus its index. For 3 columns this gives NumCol=3, ColID0
        // to ColID2 and ColWidth0 to ColWidth2. A column without a field is skipped but still
        // counted, and a blank name skips only the width.
        try {
            // create a new settings data for the basket layout
            SettingsData layout = new SettingsData(0, NBASKET_PREFIX);

            int numOfColumns = model.getColumnCount();

            layout.put(NUM_COLUMNS_LID, Integer.toString(numOfColumns));

            for (int i = 0; i < numOfColumns; i++) {
                BasketTableField tableField = model.getColumnField(i);
                if (tableField != null) {
                    // save the field ID
                    OEBasketAttributeDataID fieldID = tableField.getID();
                    fieldID.saveLayout(COLUMN_ID_LID + i, layout);

                    String columnName = tableField.getColumnName();
                    if (columnName != null && !columnName.trim().isEmpty()) {
                        // The width is the column's actual on-screen width, found through the
                        // table by its column name.
                        TableColumn tableColumn = table.getColumn(columnName);
                        int columnWidth = tableColumn.getWidth();
                        layout.putInt(COLUMN_WIDTH_LID + i, columnWidth);
                    }
                }
            }

            // put all the data to save
            DataSource userData = UserData.getMasterUser();
            // Nothing is stored when there is no master user; any exception is printed and the
            // layout is left unsaved.
            if (userData != null) {
                userData.saveSetting(layout);
            }
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    // ----------------------------------------------------------------------------------------

    private void unsubscribeFields(List<ILFieldID> currentFields) {
        // Each field is resolved to an analytic FieldID. A BasketTableField counts only if it is
        // analytic and is looked up in FieldIDList by its type ID; a FieldID is used as is, and
        // other kinds are ignored. For type 1 fields the filter with the same title is
        // unsubscribed. The portfolio is flushed once, after the loop.
        FilterList filterList
                = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

        for (ILFieldID basketTableField : currentFields) {
            FieldID analyticField = null;

            if (basketTableField instanceof BasketTableField) {
                if (((BasketTableField) basketTableField).isAnalyticField()) {
                    analyticField = FieldIDList.get(((BasketTableField) basketTableField).getID().getTypeID());
                }
            } else if (basketTableField instanceof FieldID) {
                analyticField = (FieldID) basketTableField;
            }

            if (analyticField != null) {
                if (analyticField.getType() == 1) {
                    Filter filter = filterList.getFilter(analyticField.getTitle());
                    if (filter != null) {
                        filter.unSubscribe(false);
                    }
                }
            }
        }

        UserData.getMasterUser().getPortfolio().flush();
    }

    // ----------------------------------------------------------------------------------------

    private void subscribeFields(List<ILFieldID> currentFields) {
        // Mirrors unsubscribeFields with one addition: every resolved analytic field, of any type,
        // is also subscribed on all symbols through the model.
        FilterList filterList
                = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

        for (ILFieldID basketTableField : currentFields) {
            FieldID analyticField = null;

            if (basketTableField instanceof BasketTableField) {
                if (((BasketTableField) basketTableField).isAnalyticField()) {
                    analyticField = FieldIDList.get(((BasketTableField) basketTableField).getID().getTypeID());
                }
            } else if (basketTableField instanceof FieldID) {
                analyticField = (FieldID) basketTableField;
            }

            if (analyticField != null) {
                if (analyticField.getType() == 1) {
                    Filter filter = filterList.getFilter(analyticField.getTitle());
                    if (filter != null) {
                        filter.subscribe(false);
                    }
                }

                // subscribe to the field on all symbols
                subscribeAllSymbolsToField(analyticField);
            }
        }

        UserData.getMasterUser().getPortfolio().flush();
    }

    // ----------------------------------------------------------------------------------------

    public void subscribeAllSymbolsToField(FieldID analyticField) {
        model.subscribeAllSymbolsToField(analyticField);
    }

    // ----------------------------------------------------------------------------------------

    public BasketTableField[] getCurrentFields() {
        return model.getCurrentFields();
    }

    // ----------------------------------------------------------------------------------------

    public Properties getCurrentFieldProperties(String viewID, Properties columnProps) {
        // Collects the model's columns in order with their current widths, skipping columns with
        // no field or with a blank or "." name. They are stored as two properties keyed by the
        // view ID; for view "main" these are main.order and main.widths. The given Properties
        // object is changed and returned.
        List<BasketTableField> tableFields = new ArrayList<>();
        List<Integer> columnWidths = new ArrayList<>();

        int numOfColumns = model.getColumnCount();

        for (int i = 0; i < numOfColumns; i++) {
            BasketTableField tableField = model.getColumnField(i);

            if (tableField != null) {
                String columnName = tableField.getColumnName();

                if (columnName != null && !columnName.trim().isEmpty() && !".".equalsIgnoreCase(columnName)) {
                    TableColumn tableColumn = table.getColumn(columnName);
                    int width = tableColumn.getWidth();

                    tableFields.add(tableField);
                    columnWidths.add(width);
                }
            }
        }

        String colString = OEDataUtil.getColumnsByString(tableFields);
        String widthString = OEDataUtil.getNumberArrayByString(columnWidths.toArray());

        columnProps.setProperty(viewID + ".order", colString);
        columnProps.setProperty(viewID + ".widths", widthString);

        return columnProps;
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Set the fields displayed in the table from the given column properties.
     * <br>Set it to true to verbose the message in case of missing or mismatching fields
     */
    public void setCurrentFieldProperties(String viewID,
                                          Properties columnProps,
                                          boolean verboseIfMissingRequired) {

        // Reads the column names saved under viewID.order and maps each one through the
        // column-name map, dropping unknown names, so setAllBasketFields must have run first.
        // Column widths are recomputed by adjustColumnWidths once the columns are set.
        List<Object> selectedFields = OEDataUtil.parseObjectVector(
                columnProps.getProperty(viewID + ".order"));

        List<BasketTableField> tableFields = new ArrayList<>();

        for (int i = 0; i < selectedFields.size(); i++) {
            String columnName = selectedFields.get(i).toString();
            BasketTableField field = findFieldByColumnName(columnName);
            if (field != null) {
                tableFields.add(field);
            }
        }

        // Existing columns are removed from both the column model and the model before the new
        // list is added.
        clearColumnData();

        // set the column fields
        model.addColumns(tableFields);

        // ensure any required columns are added back
        ensureAllColumnsExist(verboseIfMissingRequired);

        // set the column widths
        adjustColumnWidths();
    }

    // ----------------------------------------------------------------------------------------

    private void setColumnFields(List<ILFieldID> newFields) {
        // FieldID entries are wrapped in new BasketTableField objects, BasketTableField entries
        // are used as they are, and other ILFieldID kinds are dropped.
        clearColumnData();

        // create a new list of fields
        List<BasketTableField> basketFields = new ArrayList<>();
        for (ILFieldID field : newFields) {
            if (field instanceof BasketTableField) {
                basketFields.add((BasketTableField) field);
            } else if (field instanceof FieldID) {
                BasketTableField newField = new BasketTableField((FieldID) field);
                basketFields.add(newField);
            }
        }

        // set the column fields
        model.addColumns(basketFields);
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Restores the default fields, optionally deleting the saved default layout
     */

    public void resetDefaultFields(boolean deleteGlobalSetting) {
        // With deleteGlobalSetting, the saved BasketLite layout is deleted, so loadDefaultLayout
        // finds none afterwards. The columns are then replaced by the default fields; required
        // columns are not re-checked on this path.
        if (deleteGlobalSetting) {
            DataSource userData = UserData.getMasterUser();

            if (userData != null) {
                SettingsCollection setCollection = userData.getSettingsCollection(0);

                if (setCollection != null) {
                    SettingsData layout = setCollection.get(NBASKET_PREFIX);
                    if (layout != null) {
                        // delete saved setting
                        userData.deleteSetting(layout);
                    }
                }
            }
        }

        clearColumnData();

        // set the column fields
        BasketTableField[] defaultFields = getDefaultFields();
        model.addColumns(defaultFields);

        // set the column widths
        adjustColumnWidths();
    }

    // ----------------------------------------------------------------------------------------

    private void clearColumnData() {
        // clear the column data
        columnModel.cleanup();
        // The column model is cleaned before the model's column data; every method here that
        // replaces the column set calls this first.
        model.clearColumnData();
    }

    // ----------------------------------------------------------------------------------------

    /**
     * Restores the columns and their widths from the saved default layout
     */

    public void loadDefaultLayout() {
        try {
            // When a saved BasketLite layout exists, the columns are rebuilt from it in saved
            // order. With no user, collection or layout, the columns stay as they are and only the
            // row-number width is reset.
            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                SettingsCollection setCollection = userData.getSettingsCollection(0);

                if (setCollection != null) {
                    SettingsData layout = setCollection.get(NBASKET_PREFIX);

                    if (layout != null) {
                        clearColumnData();

                        // Get the recent saved setting
                        int numberOfColumns = layout.getInt(NUM_COLUMNS_LID, 0);
                        List<BasketTableField> basketFields = new ArrayList<>();
                        HashMap<Integer, Integer> fieldWidthsMap = new HashMap<>();
                        int columnNumber = 0;

                        for (int i = 0; i < numberOfColumns; i++) {
                            // Each ID starts in domain -1, and an entry still in -1 after loading
                            // is skipped.
                            OEBasketAttributeDataID fieldID = new OEBasketAttributeDataID(-1, -1);
                            fieldID.loadLayout(COLUMN_ID_LID + i, layout);

                            if (fieldID.getAttributeDomain() != -1) {
                                BasketTableField tableField = OEBasketFieldList.get(fieldID);
                                basketFields.add(tableField);

                                // Widths are keyed by position among the kept columns, not by the
                                // saved index. If ColID1 is skipped, the width saved as ColWidth2
                                // goes to column 1. A missing width (-1) leaves that column's
                                // preferred width as addColumns set it.
                                int columnWidth = layout.getInt(COLUMN_WIDTH_LID + i, -1);

                                // store the width
                                if (columnWidth != -1) {
                                    fieldWidthsMap.put(columnNumber, columnWidth);
                                }
                                columnNumber++;
                            }
                        }

                        // set the fields
                        model.addColumns(basketFields);

                        // set the fields width
                        int modelColumns = model.getColumnCount();

                        // Widths are applied after addColumns, when the TableColumns exist, as
                        // preferred widths. Missing required columns are added afterwards and get
                        // no saved width.
                        for (int c = 0; c < modelColumns; c++) {
                            Integer columnWidth = fieldWidthsMap.get(c);

                            if (columnWidth != null) {
                                TableColumn tableColumn = table.getColumnModel().getColumn(c);
                                tableColumn.setPreferredWidth(columnWidth);
                            }
                        }

                        // ensure the required fields are added to the table
                        ensureAllColumnsExist(true);
                    }
                }
            }
            // Runs after every load attempt so column 0 fits the current row count. An exception
            // is printed, and the table keeps whatever columns it has at that point.
            reSetRowNumColumnWidth();
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    // ----------------------------------------------------------------------------------------

    private void ensureAllColumnsExist(boolean verbose) {
        // Checks each required field against the model's columns and adds the missing ones in a
        // single addColumns call, after the existing columns. With verbose set, an information
        // dialog is posted to the event queue, so it appears after the current work, and only when
        // something was added.
        boolean missingSomeRequired = false;
        BasketTableField[] copyOfColumns = getRequiredFields();

        List<BasketTableField> basketFields = new ArrayList<>();

        for (int i = 0; i < copyOfColumns.length; i++) {
            if (!model.columnExists(copyOfColumns[i])) {
                missingSomeRequired = true;
                basketFields.add(copyOfColumns[i]);
            }
        }

        if (!basketFields.isEmpty()) {
            missingSomeRequired = true;
            model.addColumns(basketFields);
        }

        // if there were some required columns missing, let user know they were added
        if (missingSomeRequired && verbose) {
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(NBasketTable.this,
                        "\nOne or more required fields were added back in. \n  ",
                        "Missing Required Fields",
                        JOptionPane.INFORMATION_MESSAGE);
            });
        }
    }

    // ----------------------------------------------------------------------------------------

    public void saveState(NBasketTableState basketTableState) {
        // The model state is saved first, then the selected row indices are stored in the same
        // state object; restoreState hands the state only to the model.
        this.model.saveState(basketTableState);

        int[] selectedRows = getSelectedRows();
        basketTableState.setSelectedIndecies(selectedRows);
    }

    // ---------------------------------------------------------

    public void restoreState(NBasketTableState basketTableState) {
        this.model.restoreState(basketTableState);
    }

    // ---------------------------------------------------------

    public boolean hasValidEntries() {
        // Fixed answer: returns false whatever entries the table holds.
        return false;
    }

    // ----------------------------------------------------------------------------------------

    public boolean isEditable(BasketEntry entry, OEBasketAttributeDataID columnID) {
        return true;
    }

    public NBasketTableModel getModel() {
        return model;
    }

    public List<FieldID> getAnalyticFieldsIDs() {
        return model.getAnalyticFieldsIDs();
    }

    public BasketNTable2 getTable() {
        return table;
    }

}
