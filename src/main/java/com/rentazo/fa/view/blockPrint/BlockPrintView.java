/*
 * Shows a live table of block print records for the LME exchange inside a BlockPrintParentView,
 * and trims old rows either by a row count or by a trailing time window. The constructor builds
 * the table model, a column model that keeps model and view column order in step, a row sorter
 * that carries the column filters, and a JLayer whose ColumnFilterLayerUI shows filter pickers
 * over the header. It then subscribes for records and for the exchange's market status. Records
 * arrive through NewBlockPrintRecordListener and are added to the model on the Swing event thread.
 * A right-click on the header sets currentlySelectedColumn, which the field menu handler, the
 * filter code and the formatting hints all read, while saveLayout and loadLayout write and restore
 * settings, columns, widths, formats and filters under keys built from the layout name.
 */
package com.rentazo.fa.view.blockPrint;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.api.blockprint.BlockPrintRecord;
import com.rentazo.api.blockprint.BlockPrintRecordEvent;
import com.rentazo.api.blockprint.BlockPrintRecordListener;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.blockprint.BlockPrintRequester;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ExportDialog;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.NTableColumnModel;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.common.ui.ColumnFilterHeaderCellRenderer;
import com.rentazo.fa.view.common.ui.ColumnFilterHelper;
import com.rentazo.fa.view.common.ui.ColumnFilterJTable;
import com.rentazo.fa.view.common.ui.ColumnFilterPredicate;
import com.rentazo.fa.view.common.ui.NeboToolBarButton;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.ui.ColumnFilterLayerUI;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Printing is done by print, per-column formatting by getFormattingHints and setFormattingHints,
 * and window linking by setLinked and getLinked, which pass straight through to the parent view.
 */
public class BlockPrintView extends View implements NPrintable, FormattingHintable, LinkedComponent {

    // string bundle
    protected static final ResourceHandler theStringBundle = Resource.getResource (IdeaLinkBundle.class);

    protected static final String OPTIONS_MENU_ITEM = theStringBundle.getString ("Options_mi");
    protected static final String PRINT_MENU_ITEM = theStringBundle.getString ("Print_mi");
    protected static final String HELP_MENU_ITEM = theStringBundle.getString ("HelpMenu");

    /**
     * Unlike the labels around it, this label is a literal rather than a bundle lookup.
     */
    protected static final String SELECT_COLUMNS = "Select Fields...";
    protected static final String REMOVE_COLUMN = theStringBundle.getString ("HideField_Str");
    protected static final String FILTER = theStringBundle.getString("column.filter.name");
    protected static final String CLEAR_FILTERS = theStringBundle.getString("column.clear.all.filters");

    /**
     * Suffixes for layout keys, each appended to the layout name and, for per-column keys, to a
     * running column position; for example, name "bp" with COLUMNS_NUM_LID and position 2 gives
     * "bpCol2". FILTERED_COLUMNS is followed by a column name instead.
     */
    protected static final String FONT_LID = "FontName";
    protected static final String FONT_SIZE_LID = "FontSize";
    protected static final String NUM_COLUMNS_LID = "NumCol";
    protected static final String COLUMNS_NUM_LID = "Col";
    protected static final String COLUMN_WIDTH_LID = "ColWidth";
    protected static final String COLUMN_FORMAT_LID = "ColFormat";
    protected static final String NUM_OF_TICKS_LID = "NumTicks";
    protected static final String USE_NUM_OF_TICKS_LID = "UseNumTicks";
    protected static final String TRAILING_TIME_PERIOD_LID = "TrailingTimePeriod";
    protected static final String DIVIDE_BY_100_LID = "DivideBy100";
    protected static final String DISPLAY_VISUAL_WARNINGS = "DisplayVisualWarnings";
    protected static final String FILTERED_COLUMNS = "FilteredColumns.";

    /**
     * Inclusive bounds that setMaxTimeDuration and setMaxNumTicks clamp their inputs to.
     */
    protected static final int MIN_TIME_DURATION = 60;
    protected static final int MAX_TIME_DURATION = 14400;
    protected static final int MIN_NUM_TICKS = 1;
    protected static final int MAX_NUM_TICKS = 5000;

    /**
     * Symbol whose market status requestLMEExchangeHours subscribes to in order to learn whether
     * the exchange is open.
     */
    protected static final String LME_SYMBOL_FOR_EXCHANGE_HOURS = "AH.3M";

    // default column indexes
    protected static final int DEFAULT_ISSUER_INDEX = 0;
    /**
     * These are view positions; the column ID for each is the index plus one, as used by
     * setupColumns and the field menu handler (trade price: index 2, ID 3).
     */
    protected static final int DEFAULT_TICKER_ID_INDEX = 1;
    protected static final int DEFAULT_TRADE_PRICE_INDEX = 2;
    protected static final int DEFAULT_TRADE_SIZE_INDEX = 3;
    protected static final int DEFAULT_TIME_INDEX = 4;
    protected static final int DEFAULT_DESCRIPTION_INDEX = 5;
    protected static final int DEFAULT_BLOOMBERG_INDEX = 6;
    protected static final int DEFAULT_RIC_INDEX = 7;
    protected static final int DEFAULT_INST_TYPE_INDEX = 8;
    protected static final int DEFAULT_CENTER_INDEX = 9;

    private Font menuFont;
    protected Font tableFont;

    /**
     * Defaults: at most 100 rows when trimming by count, or a window of 15 * 60 = 900 time units
     * otherwise; because useTickCount starts false, the time window applies until a layout or the
     * options change it.
     */
    protected int maxNumTicks = 100;
    protected int maxTimeDuration = 15 * 60;
    protected boolean useTickCount = false;
    protected boolean displayVisualWarnings = true;

    /**
     * The requester is fetched once from the master user's "BlockPrint" subscriber and cast, so
     * that subscriber must be a BlockPrintRequester.
     */
    protected final BlockPrintRequester blockPrintRequester =
            (BlockPrintRequester) UserData.getMasterUser ().getSubscriber ("BlockPrint");
    /**
     * One listener instance is kept so that cleanup can remove the same object it registered in
     * requestLMEData.
     */
    protected final NewBlockPrintRecordListener listener = new NewBlockPrintRecordListener ();
    protected BlockPrintView.PopupMenuListener menuListener;

    protected NPopupMenu popupMenu;
    protected ViewMenu viewMenu;
    protected BlockPrintParentView bppView;

    private BanneredPanel banneredPanel;
    protected NTable table;
    protected StatusScrollPane scrollpane;
    protected BlockPrintViewTableModel model;
    protected NPopupMenu fieldPopupMenu;
    protected BlockPrintFieldMenuItemHandler columnMenuHandler;
    /**
     * Keyed by column display name, so the remove-column path and loadLayout can find the check
     * box for a header by its title.
     */
    protected Map<String, JCheckBoxMenuItem> menuItems = new Hashtable<>();

    /**
     * Keyed by column ID, not by view position, so a column's format follows it when columns are
     * moved or inserted.
     */
    private final Hashtable<Integer, FieldFormattingHints> formatHints =
            new Hashtable<Integer, FieldFormattingHints> ();

    /**
     * View index of the header cell last right-clicked; remove, filter and the formatting menu all
     * act on this column.
     */
    protected int currentlySelectedColumn = 0;
    /**
     * Flags read by the header mouse adapter on release, which rebuilds or saves widths only when
     * they are set; both resize helpers clear columnResized.
     */
    protected boolean columnMoved = false;
    protected boolean columnResized = false;

    protected ColumnFilterLayerUI filterLayerUI;
    /**
     * Carries the column filters; every column's sorting is turned off in
     * BlockPrintViewColumnModel.addColumn, so it never reorders rows.
     */
    private TableRowSorter<BlockPrintViewTableModel> rowSorter;
    private File exportFile;
    private CustomDelimiterFilter filter;

    /**
     * Builds the table, its column model, sorter, filter layer and menus, then starts both data
     * requests; the requests come last because requestLMEData writes to scrollpane.
     */
    public BlockPrintView (final BlockPrintParentView inTBOptionsActionListener) {
        bppView = inTBOptionsActionListener;
        menuFont = LAFSettings.getMenuFont ();
        if (menuFont == null) {
            menuFont = FontList.getDefaultFont ().deriveFont ((float) ScaleUtil.deriveSize (10));
        }
        this.setLayout (new BorderLayout ());
        JPanel mainPanel = new JPanel (new BorderLayout ());

        model = new BlockPrintViewTableModel (this);
        table = new NTable (model);
        table.setName("table.blockprint");
        BlockPrintViewColumnModel colModel = new BlockPrintViewColumnModel (table, model);
        table.setColumnModel (colModel);
        // BlockPrintViewColumnModel.addColumn reads rowSorter, so the sorter is set here, before
        // the table gets any further columns.
        rowSorter = new TableRowSorter<> (model); table.setRowSorter (rowSorter);
        scrollpane = new StatusScrollPane (table);
        table.setOpaque (true);
        filterLayerUI = new ColumnFilterLayerUI (table);
        // The layer wraps the scroll pane so the filter UI can paint its picker above the table
        // and header.
        JLayer<JComponent> layer = new JLayer<> (scrollpane, filterLayerUI);
        Font newTableFont = LAFSettings.getThemeFont ();
        // Runs after table is assigned, so setTableFont also applies the row height and header
        // font rather than only storing the font.
        setTableFont (newTableFont);

        table.setAutoCreateColumnsFromModel (true);
        table.setColumnSelectionAllowed (false);
        table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        mainPanel.add (layer, BorderLayout.CENTER);

        banneredPanel = new BanneredPanel (mainPanel);
        this.add (banneredPanel, BorderLayout.CENTER);

        table.setShowGrid (false);
        table.setIntercellSpacing (new Dimension (0, 0));
        // The field popup is built first because it also installs the header mouse listener; the
        // record and exchange-hours requests come after the scroll pane that shows their status
        // exists.
        setupFieldPopupMenu ();
        setupPopupMenu ();
        requestLMEData ();
        requestLMEExchangeHours ();
    }

    /**
     * Locates the {@link BlockPrintView} that the specified event is sourced from.
     *
     * @param e the event whose source is being checked
     * @return the associated {@link BlockPrintView} that the event is sourced from, or {@code null} if it doesn't
     * exist
     */
    static BlockPrintView findBlockPrintView (final ActionEvent e) {
        // Walks from a toolbar button or a toolbar menu item up to its parent view; for any other
        // source, or a parent that is not a BlockPrintParentView, the result stays null.
        BlockPrintView foundBlockPrintView = null;
        final Object source = e.getSource ();
        if (source instanceof NeboToolBarButton) {
            final ToolBar toolBar = ((NeboToolBarButton) source).getParentToolBar ();
            if (null != toolBar) {
                final View parentView = toolBar.getParentView ();
                if (parentView instanceof BlockPrintParentView) {
                    foundBlockPrintView = ((BlockPrintParentView) parentView).getBlockPrintView ();
                }
            }
        }
        // Checked after the toolbar button case, so a source matching both would resolve through
        // the menu item's parent view.
        if (source instanceof NTBMenuItem) {
            final NTBMenuItem menuItem = (NTBMenuItem) source;
            final View menuParentView = menuItem.getParentView ();
            if (menuParentView instanceof BlockPrintParentView) {
                foundBlockPrintView = ((BlockPrintParentView) menuParentView).getBlockPrintView ();
            }
        }
        return foundBlockPrintView;
    }

    protected void requestLMEData () {
        // Shows "Loading..." until the first record arrives, when NewBlockPrintRecordListener
        // clears the status.
        blockPrintRequester.addBlockPrintListener (LMEMetalsUtil.getLMEExchangeID (), listener);
        scrollpane.setStatus ("Loading...");
    }

    protected void requestLMEExchangeHours () {
        SymbologyInfo serviceID = new SymbologyInfo ();
        serviceID.setSymbologySymbolString ("T");
        serviceID.setSymbologySymbolString (LME_SYMBOL_FOR_EXCHANGE_HOURS);
        serviceID.setExchangeCode (LMEMetalsUtil.getLMEExchangeID ());
        // The listener sets a closed-market status and removes itself once a usable reply or an
        // error arrives.
        UserData.getMasterUser ().getPortfolio ().addSymbolChangedListener (serviceID,
                new ExchangeHoursSymbolChangedListener ());
    }

    /**
     * Adds one check box to the field chooser, wires it to the shared handler and records it in
     * menuItems under its column name, which is also its action command.
     */
    protected void addSubMenu (JMenu insertFieldMI, String name, boolean bActive) {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem (name);
        insertFieldMI.add (mi);
        mi.setFont (menuFont);
        mi.addActionListener (columnMenuHandler);
        mi.setState (bActive);
        menuItems.put (name, mi);
    }

    /**
     * The order in which items are added here fixes their positions in fieldPopupMenu: chooser 0,
     * remove 1, format 2, separator 3, filter 4; the header popup relies on position 4 to retitle
     * the filter item.
     */
    protected void setupFieldPopupMenu () {
        columnMenuHandler = new BlockPrintFieldMenuItemHandler ();
        fieldPopupMenu = new NPopupMenu ();
        fieldPopupMenu.setFont (menuFont);
        JMenu insertFieldMI = new JMenu (SELECT_COLUMNS);
        // The first five fields start checked, matching the five columns setupColumns adds.
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.ISSUER_COLUMN, true);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.TICKER_ID_COLUMN, true);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.TRADE_PRICE_COLUMN, true);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.TRADE_SIZE_COLUMN, true);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.TIME_COLUMN, true);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.DESCRIPTION_COLUMN, false);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.BLOOMBERG_COLUMN, false);
        addSubMenu (insertFieldMI, BlockPrintViewTableModel.RIC_COLUMN, false);
        addSubMenu(insertFieldMI, BlockPrintViewTableModel.INST_TYPE_COLUMN, false);
        addSubMenu(insertFieldMI, BlockPrintViewTableModel.CENTER_COLUMN, false);
        fieldPopupMenu.add (insertFieldMI);

        JMenuItem deleteFieldMI = new JMenuItem (REMOVE_COLUMN);
        fieldPopupMenu.add (deleteFieldMI);
        deleteFieldMI.addActionListener (columnMenuHandler);

        FieldFormatMenu formattingMenu = new FieldFormatMenu (this, true);
        fieldPopupMenu.add (formattingMenu);
        fieldPopupMenu.add(new JSeparator());

        // Filter Menu Items
        JMenuItem filterColumnMI = new JMenuItem ("Filter ");
        // Its text is replaced with "Filter <column name>" each time the header popup opens, and
        // that text becomes both the action command and the filter dialog title.
        fieldPopupMenu.add (filterColumnMI);
        filterColumnMI.addActionListener (columnMenuHandler);
        JMenuItem clearFiltersColumnMI = new JMenuItem ("Clear All Filters");
        fieldPopupMenu.add (clearFiltersColumnMI);
        clearFiltersColumnMI.addActionListener (columnMenuHandler);

        // set up mouse listener to catch column move events
        JTableHeader header = this.table.getTableHeader ();
        // The listener goes on the header, so right-clicks there open the field menu and mouse
        // releases there finish column moves and resizes.
        header.addMouseListener (new BlockPrintViewMouseAdapter ());
    }

    /**
     * Adds the five default columns by ID (index plus one, so IDs 1 to 5), then installs
     * filter-aware header renderers and records the starting widths in the model's size map.
     */
    protected void setupColumns () {
        BlockPrintViewTableModel model = (BlockPrintViewTableModel) table.getModel ();
        model.addColumn (DEFAULT_ISSUER_INDEX + 1);
        model.addColumn (DEFAULT_TICKER_ID_INDEX + 1);
        model.addColumn (DEFAULT_TRADE_PRICE_INDEX + 1);
        model.addColumn (DEFAULT_TRADE_SIZE_INDEX + 1);
        model.addColumn (DEFAULT_TIME_INDEX + 1);
        installHeaderRenderers ();
        /* column resize */
        saveResizedColumns ();
    }

    /**
     * Builds the body popup with options, the window view menu, print and, when that feature is
     * enabled, help, and attaches one listener to both this panel and the table so clicks anywhere
     * can show it or cycle linked windows.
     */
    protected void setupPopupMenu () {
        popupMenu = new NPopupMenu ();
        popupMenu.setFont (menuFont);
        JMenuItem optionsMI = new JMenuItem (OPTIONS_MENU_ITEM);
        popupMenu.add (optionsMI);
        optionsMI.setFont (menuFont);
        BlockPrintOptionAction action = new BlockPrintOptionAction ();
        action.setBlockPrintView (this);
        optionsMI.addActionListener (action);

        viewMenu = new ViewMenu (bppView);
        popupMenu.add (viewMenu);

        JMenuItem printMI = new JMenuItem (PRINT_MENU_ITEM);
        printMI.setFont (menuFont);
        PrintAction pa = new PrintAction ();
        pa.setPrintable (this);
        printMI.addActionListener (pa);
        popupMenu.add (printMI);

        if (UserData.getMasterUser ().isFeatureEnabled (58)) {
            popupMenu.add (new JSeparator ());
            JMenuItem helpMI = new JMenuItem (HELP_MENU_ITEM);
            helpMI.setFont (menuFont);
            HelpAction helpAction = new HelpAction ();
            helpAction.setSource (this);
            helpMI.addActionListener (helpAction);
            popupMenu.add (helpMI);
        }

        menuListener = new BlockPrintView.PopupMenuListener ();

        this.addMouseListener (menuListener);
        table.addMouseListener (menuListener);
    }

    /**
     * Gives every current column one shared filter-aware header renderer; this has to be repeated
     * after columns are rebuilt, because new TableColumns do not carry the old renderer.
     */
    protected void installHeaderRenderers () {
        TableCellRenderer renderer = new ColumnFilterHeaderCellRenderer ();
        Enumeration<TableColumn> enumeration = table.getColumnModel ().getColumns ();
        while (enumeration.hasMoreElements ()) {
            TableColumn column = enumeration.nextElement ();
            column.setHeaderRenderer (renderer);
        }
    }

    /**
     * Restores each column's width from the model's size map by column name, keeping the current
     * preferred width for names not in the map.
     */
    protected void resizeColumns () {
        int numColumns = model.getColumnCount ();
        for (int count = 0; count < numColumns; count++) {
            String cName = table.getColumnName (count);
            TableColumn tc = table.getColumn (cName);
            int columnWidth = model.getColumnSizes ().getOrDefault (cName, tc.getPreferredWidth ());
            tc.setPreferredWidth (columnWidth);
        }
        columnResized = false;
    }

    /**
     * Copies each column's actual width into the model's size map, which resizeColumns later reads
     * back after the columns are rebuilt.
     */
    protected void saveResizedColumns () {
        int numColumns = model.getColumnCount ();
        for (int count = 0; count < numColumns; count++) {
            String cName = table.getColumnName (count);
            TableColumn tc = table.getColumn (cName);
            int columnWidth = tc.getWidth ();
            model.getColumnSizes ().put (cName, columnWidth);
        }
        columnResized = false;
    }

    @Override
    public void setFont (final Font inFont) {
        // The row height follows the font height so rows neither clip nor pad the text.
        table.setFont (inFont);
        final FontMetrics fontMetrics = this.getFontMetrics (inFont);
        final int fontHeight = fontMetrics.getHeight ();
        table.setRowHeight (fontHeight);
    }

    @Override
    public void setCurrentColorScheme (ColorScheme newCS) {
        // A null scheme leaves the base scheme and viewport colour unchanged, yet it is still
        // passed on to the renderers below.
        if (null != newCS) {
            super.setCurrentColorScheme (newCS);
            scrollpane.getViewport ().setBackground (newCS.getBackgroundColor ());
        }
        setRenderersColorScheme (newCS);
        this.repaint ();
    }

    protected void setRenderersColorScheme (ColorScheme newCS) {
        final int columnCount = table.getColumnCount ();
        for (int counter = 0; counter < columnCount; counter++) {
            // Row 0 only selects the column; JTable looks up a renderer per column, so this works
            // even when the table has no rows.
            final TableCellRenderer cellRenderer = table.getCellRenderer (0, counter);
            if (cellRenderer instanceof BlockPrintCellRenderer) {
                ((BlockPrintCellRenderer) cellRenderer).setColorScheme (newCS);
            }
        }
    }

    public BlockPrintParentView getParentView () {
        return bppView;
    }

    public JTable getTable () {
        return table;
    }

    public void clear () {
        // Removes the rows but keeps the columns and filters.
        model.removeAll ();
    }

    @Override
    public void cleanup () {
        cleanup (true);
    }

    /**
     * Stops record delivery first, so no new rows arrive while the table is being emptied.
     */
    public void cleanup (boolean cleanUpModel) {
        blockPrintRequester.removeBlockPrintListener (LMEMetalsUtil.getLMEExchangeID (), listener);
        clear ();
        if (cleanUpModel) {
            model.cleanup ();
        }
        // The field is nulled after disposal so a second cleanup call does not dispose it again.
        if(filterLayerUI != null) {
            filterLayerUI.dispose();
            filterLayerUI = null;
        }
    }

    public boolean isSizeDivideBy100 () {
        return model.isSizeDivideBy100 ();
    }

    public void setSizeDivideBy100 (boolean sizeDivideBy100) {
        model.setSizeDivideBy100 (sizeDivideBy100);
    }

    public boolean isDisplayVisualWarnings () {
        return displayVisualWarnings;
    }

    public void setDisplayVisualWarnings (boolean displayVisualWarnings) {
        this.displayVisualWarnings = displayVisualWarnings;
        checkFilterBanner();
    }

    public void setMaxNumTicks (final int inNumTicks) {
        // Clamps to the range 1 to 5000; for example, 0 becomes 1 and 6000 becomes 5000.
        this.maxNumTicks = Math.max (MIN_NUM_TICKS, Math.min (inNumTicks, MAX_NUM_TICKS));
    }

    public int getMaxNumTicks () {
        return maxNumTicks;
    }

    public void setUseTickCount (final boolean inUseTickCount) {
        this.useTickCount = inUseTickCount;
    }

    public boolean getUseTickCount () {
        return useTickCount;
    }

    public void setMaxTimeDuration (final int inMaxTimeDuration) {
        // Clamps to the range 60 to 14400; for example, 30 becomes 60 and 20000 becomes 14400.
        this.maxTimeDuration = Math.max (MIN_TIME_DURATION, Math.min (inMaxTimeDuration, MAX_TIME_DURATION));
    }

    public int getMaxTimeDuration () {
        return maxTimeDuration;
    }

    public Font getTableFont () {
        return tableFont;
    }

    /**
     * Stores the font even while the table is null, and otherwise sets the body and header fonts
     * and a row height equal to the font height, then forces the header to lay out again so its
     * height matches the new font.
     */
    public void setTableFont (Font newFont) {
        tableFont = newFont;
        if (null != table) {
            table.setFont (tableFont);
            final FontMetrics fontMetrics = this.getFontMetrics (tableFont);
            final int fontHeight = fontMetrics.getHeight ();
            table.setRowHeight (fontHeight);

            table.getTableHeader ().setFont (tableFont);
            table.getTableHeader ().invalidate ();
            table.validate ();
            table.getTableHeader ().validate ();
            table.getTableHeader ().resizeAndRepaint ();
            table.getTableHeader ().revalidate ();
        }
        // The parent is revalidated too, because a header whose height changed alters the size the
        // view needs.
        final Container parent = this.getParent ();
        if (parent != null) {
            parent.invalidate ();
            parent.validate ();
        }
    }

    @Override
    public void loadLayout (final String name, final SettingsData layout) {
        // Each setting below falls back to the current value when its key is missing, so a partial
        // layout changes only what it stores.
        super.loadLayout (name, layout);

        Font newFont = layout.getFont (name, this.getTableFont ());
        this.setTableFont (newFont);

        final int numTicksInt = layout.getInt (name + NUM_OF_TICKS_LID, this.getMaxNumTicks ());
        this.setMaxNumTicks (numTicksInt);

        final boolean useNumTicks =
                layout.getBoolean (name + USE_NUM_OF_TICKS_LID, this.getUseTickCount ());
        this.setUseTickCount (useNumTicks);

        final int timePeriodInt =
                layout.getInt (name + TRAILING_TIME_PERIOD_LID, this.getMaxTimeDuration ());
        this.setMaxTimeDuration (timePeriodInt);

        final boolean divideBy100 =
                layout.getBoolean (name + DIVIDE_BY_100_LID, this.isSizeDivideBy100 ());
        this.setSizeDivideBy100 (divideBy100);

        final boolean displayVisualWarning =
                layout.getBoolean (name + DISPLAY_VISUAL_WARNINGS, this.isDisplayVisualWarnings ());
        this.setDisplayVisualWarnings (displayVisualWarning);

        // With no count stored, the number of columns currently shown is used as the loop bound.
        int numColumns = layout.getInt (name + NUM_COLUMNS_LID, this.model.getColumnCount ());
        // Clearing first also unchecks every field menu item, so only the columns restored below
        // are shown.
        deleteAllColumns ();
        for (int counter = 0; counter < numColumns; counter++) {
            // A missing column ID (-1) is skipped, so later positions shift down and may no longer
            // line up with their saved widths and formats.
            int columnID = layout.getInt (name + COLUMNS_NUM_LID + counter, -1);
            if (columnID != -1) {
                this.model.addColumn (columnID);
            }
        }
        // Widths are applied by position against the columns just added; a column is marked
        // checked in the field menu only when a width was saved for it.
        for (int counter = 0; counter < numColumns; counter++) {
            int columnWidth = layout.getInt (name + COLUMN_WIDTH_LID + counter, -1);
            if (columnWidth != -1) {
                String cName = table.getColumnName (counter);
                JCheckBoxMenuItem mi = menuItems.get (cName);
                if (mi != null) {
                    mi.setState (true);
                    TableColumn tc = table.getColumn (cName);
                    tc.setPreferredWidth (columnWidth);
                    model.getColumnSizes ().put (cName, columnWidth);
                }
            }
        }
        columnResized = false;
        // This runs after the columns are rebuilt because setFormattingHints maps each position to
        // the column ID now at that position.
        for (int counter = 0; counter < numColumns; counter++) {
            FieldFormattingHints hints = new FieldFormattingHints ();
            hints.loadLayout (name + COLUMN_FORMAT_LID + counter, layout);
            this.setFormattingHints (counter, hints);
        }
        // Columns rebuilt above need the filter header renderer again.
        installHeaderRenderers ();

        // filter settings
        for (int counter = 0; counter < numColumns; counter++) {
            // Saved filters are keyed by column name, so a filter comes back even if its column
            // now sits at another position.
            String colName = model.getColumnName (counter);
            String filterValues = layout.get (name + FILTERED_COLUMNS + colName, "");
            if (!"".equals (filterValues)) {
                String[] searchArr = filterValues.split (",");
                Object filterData;
                // Trade size and trade price store a single conditional string, so only the first
                // comma-separated piece is used; other columns store a list of accepted values
                // joined by commas.
                if (    (colName.equals(BlockPrintViewTableModel.TRADE_SIZE_COLUMN)) ||
                        (colName.equals(BlockPrintViewTableModel.TRADE_PRICE_COLUMN))) {
                    String searchStr = searchArr[0];
                    filterData = new ColumnFilterPredicate.Builder().data(searchStr).column (counter).build();
                } else {
                    ArrayList<String> searchStrings = new ArrayList<> (Arrays.asList (searchArr));
                    filterData = Lists.transform (searchStrings, new ColumnFilterJTable.StringFilterDataFunction (counter));
                }
                // Applies the rebuilt filter data to the table's sorter for this column.
                ColumnFilterHelper.updateFilters (filterData, this.table, counter);
            }
        }
    }

    /**
     * Writes the same keys loadLayout reads: the font under the bare name, then options, column
     * count, and per position the column ID, actual width and formatting.
     */
    @Override
    public void saveLayout (final String name, final SettingsData layout) {
        super.saveLayout (name, layout);
        layout.putFont (name, tableFont);

        layout.put (name + NUM_OF_TICKS_LID, Integer.toString (maxNumTicks));
        layout.putBoolean (name + USE_NUM_OF_TICKS_LID, getUseTickCount ());
        layout.put (name + TRAILING_TIME_PERIOD_LID, Integer.toString (getMaxTimeDuration ()));
        layout.putBoolean (name + DIVIDE_BY_100_LID, isSizeDivideBy100 ());
        layout.putBoolean (name + DISPLAY_VISUAL_WARNINGS, isDisplayVisualWarnings ());

        int numberOfColumns = model.getColumnCount ();
        layout.put (name + NUM_COLUMNS_LID, Integer.toString (numberOfColumns));
        int i = 0;
        // Positions follow model.columnElements, which holds column IDs, and each column's name is
        // looked up from its ID so the width comes from the matching TableColumn.
        for (Enumeration<?> enumeration = model.columnElements (); enumeration.hasMoreElements ();) {
            Integer columnID = (Integer) enumeration.nextElement ();
            layout.put (name + COLUMNS_NUM_LID + i, columnID.toString ());
            String columnName = model.getColumnNameFromID (columnID);
            TableColumn tc = table.getColumn (columnName);
            int columnWidth = tc.getWidth ();
            layout.put (name + COLUMN_WIDTH_LID + i, Integer.toString (columnWidth));
            // getFormattingHints creates centred defaults when none exist, so every column gets a
            // format entry written.
            if (getFormattingHints (i) != null) {
                getFormattingHints (i).saveLayout (name + COLUMN_FORMAT_LID + i, layout);
            }
            i++;
        }

        // save the filtered columns
        for(String colName : model.getFilteredColumns().keySet()) {
            // Conditional columns hold one predicate, while the others hold a list whose values
            // are joined with commas, the format loadLayout splits apart again.
            if ((colName.equals(BlockPrintViewTableModel.TRADE_SIZE_COLUMN)) || (colName.equals(BlockPrintViewTableModel.TRADE_PRICE_COLUMN))) {
                layout.put(name + FILTERED_COLUMNS + colName, ((ColumnFilterPredicate) model.getFilteredColumns().get(colName)).getDataAsString());
            }else {
                List<ColumnFilterPredicate> filterDataList = (List<ColumnFilterPredicate>) model.getFilteredColumns().get(colName);
                String filterVals = filterDataList.stream().map(ColumnFilterPredicate::getDataAsString).collect(Collectors.joining(","));
                layout.put(name + FILTERED_COLUMNS + colName, filterVals);
            }
        }
    }

    /**
     * Unchecks every field menu item along with dropping the columns, so the menu stays in step
     * with the empty table.
     */
    public void deleteAllColumns () {
        model.deleteAllColumns ();
        for (JCheckBoxMenuItem mi : menuItems.values ()) {
            mi.setState (false);
        }
    }


    /**
     * Opens the filter picker for currentlySelectedColumn, placed over its header cell when it
     * fits and in a modal dialog otherwise.
     */
    private void showFilter(String title) {
        TableColumn column = table.getColumnModel ().getColumn (currentlySelectedColumn);
        int colWidth = column.getPreferredWidth ();
        int colHeight = table.getTableHeader ().getHeight ();
        int columnLocX = TMTableUtil.getColumnLocation (currentlySelectedColumn, table);
        Rectangle colBounds = new Rectangle (columnLocX, 0, colWidth, colHeight);
        // The header cell rectangle is converted from table coordinates into those of the scroll
        // pane's parent, the layer the filter UI paints in.
        Rectangle cBounds = SwingUtilities.convertRectangle (table, colBounds, scrollpane.getParent ());
        int columnID = model.getColumnID (currentlySelectedColumn);
        // trade size (4) and trade price (3) columns use conditional filters
        ColumnFilterJTable.FilterMode mode =
                (columnID == 4 || columnID == 3) ?
                        ColumnFilterJTable.FilterMode.CONDITIONAL : ColumnFilterJTable.FilterMode.DEFAULT;
        // Mode is chosen by column ID: 3 and 4, trade price and trade size, get a conditional text
        // filter, and every other column gets a value list.
        ColumnFilterJTable select = new ColumnFilterJTable (mode, currentlySelectedColumn);
        Object filterData = model.getFilterValuesByColumn (currentlySelectedColumn);
        if(mode == ColumnFilterJTable.FilterMode.DEFAULT) {
            // Values already selected but missing from the current rows are appended, so an
            // earlier selection still shows as a choice; for example, with rows holding A and B
            // and a saved selection of C, the list offered is A, B, C.
            List<Object> filterableData = model.getFilterableStringData(columnID);
            if(filterData != null) {
                filterableData.addAll(((List<ColumnFilterPredicate>) filterData).stream().filter(p -> !filterableData.contains(p.toString())).map(ColumnFilterPredicate::toString).collect (Collectors.toList()));
            }
            select.setFilterableData(filterableData);

            if(filterData != null) {
                select.setSelectedFilterData((List<ColumnFilterPredicate>) filterData);
            }
        } else {
            if(filterData != null) {
                // Pre-fills the conditional editor with the current condition text.
                select.setSelectedConditionalString(((ColumnFilterPredicate) filterData).getDataAsString());
            }
        }

        filterLayerUI.setColumnFilterSelect(select);
        // The layer UI reports whether the picker fits inside the view at the header's bounds; if
        // it does not, the same picker is shown in a dialog instead.
        boolean willFit = filterLayerUI.setColumnBounds (cBounds);
        if (willFit) {
            select.setInitialFocus ();
        } else {
            // show dialog
            showFilterDialog (title, select);
        }
    }


    /**
     * The dialog is modal, so setVisible(true) blocks until the picker's listener hides it.
     */
    private void showFilterDialog(String title, ColumnFilterJTable select) {
        NDialog dialog = new NDialog (getParentILFrame (table).getJFrame (), title, true);
        // Only "ok.action" applies the picker's result to the filters; any other action just
        // closes the dialog, and the picker and dialog are disposed in both cases.
        select.setActionListener (e -> {
            if(e.getActionCommand ().equals ("ok.action")) {
                Object filterData;
                if(select.getFilterMode() == ColumnFilterJTable.FilterMode.CONDITIONAL) {
                     filterData = select.getConditionalString();
                } else {
                    ImmutableList<ColumnFilterPredicate> fdList = select.getFilterList();
                    filterData = fdList;
                }
                ColumnFilterHelper.updateFilters(filterData, table, select.getFilterColumn());
            }
            select.dispose();
            dialog.setVisible (false);
            dialog.dispose ();
        });
        // The picker is also disposed when it reports its close property, which happens outside
        // this action listener.
        select.addPropertyChangeListener (evt -> {
            if(evt.getPropertyName ().equals ("cfs.do.close")) {
                ((ColumnFilterJTable) evt.getSource ()).dispose ();
            }
        });
        // Detached from the layer so the picker is shown only in the dialog and not in the header
        // overlay too.
        filterLayerUI.setColumnFilterSelect (null);
        dialog.setLayout (new BorderLayout ());
        dialog.add (select.getComponent (), BorderLayout.CENTER);
        dialog.setSize (200, 200);
        dialog.setLocationRelativeTo (dialog.getOwner ());
        select.setInitialFocus ();
        dialog.setVisible (true);
    }

    /**
     * The filter banner is shown only when visual warnings are on and at least one column is
     * filtered, and it names the filtered columns; in every other case it is hidden and its text
     * cleared.
     */
    public void checkFilterBanner() {
        if (isDisplayVisualWarnings()){
            if (model.getFilteredColumns().size() > 0) {
                String filterStr = "Data filtered by " + model.getFilteredColumns().keySet().toString();
                banneredPanel.setDisplayFilterBanner(true);
                banneredPanel.setFilterString(filterStr);
                banneredPanel.displayBanners();
            }else{
                banneredPanel.setDisplayFilterBanner(false);
                banneredPanel.setFilterString("");
                banneredPanel.hideBanners();
            }
        }else{
            banneredPanel.setDisplayFilterBanner(false);
            banneredPanel.setFilterString("");
            banneredPanel.hideBanners();
        }
    }

    @Override
    public void print (boolean showPreview) {
        // Prints the table in landscape under a fixed title, with a preview first when showPreview
        // is true.
        final StringBuilder titleBuilder = new StringBuilder ("LME Block Print");
        PDFPrint.instance ().printTable (table, titleBuilder.toString (), PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }

    /**
     * The export file and delimiter filter are stored only when a file was chosen; a cancelled
     * dialog leaves both untouched.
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
        this.exportFile = file;
    }

    public void setFilter (CustomDelimiterFilter filter) {
        this.filter = filter;
    }

    public CustomDelimiterFilter getFilter() {
        return this.filter;
    }

    public void exportData() {
        // The file is cleared first so a cancelled dialog cannot reuse a file chosen in an earlier
        // export.
        this.exportFile = null;
        doFileDialog();
        if (this.exportFile != null) {
            new TableExport(model, table, this.exportFile, this.filter);
        }
    }

    private void doCycle (MouseEvent me) {
        int rowNum = table.rowAtPoint (new Point (me.getX (), me.getY ()));
        // rowAtPoint returns -1 below the last row, and such clicks do nothing.
        if (rowNum < 0) {
            return;
        }
        String symbol = model.getSubscribedSymbolString (rowNum);
        // Rows with an empty symbol do not cycle other windows.
        if (!"".equals (symbol)) {
            cycleWindows (symbol);
        }
    }

    @Override
    public void setLinked (int linked) {
        bppView.setLinked (linked);
    }

    @Override
    public int getLinked () {
        return bppView.getLinked ();
    }

    @Override
    public void changeSymbol (String inSymbol, CycleEventManager.CycleWindowEvent inEvent) {
        // not using
    }

    protected void cycleWindows (String symbol) {
        if (bppView != null) {
            final ToolBar toolBar = bppView.getToolBar ();
            // 0 means the toolbar is not linked to other windows
            if (toolBar != null && toolBar.getLinked () != 0) {
                CycleEventManager.cycle (this, symbol);
            }
        }
    }

    /**
     * Popup trigger events come on press on some platforms and on release on others, so both
     * handlers pass through showPopup, which checks isPopupTrigger itself.
     */
    class PopupMenuListener extends MouseAdapter {

        // left-button presses cycle linked windows; other presses may show the popup
        @Override
        public void mousePressed (MouseEvent me) {
            // Whether a click cycles depends on the single-click setting: with it on, only the
            // first press cycles, so a double click does not cycle twice; with it off, only the
            // second press of a double click cycles.
            if (!me.isPopupTrigger () && me.getButton () == MouseEvent.BUTTON1 && me.getID () == MouseEvent.MOUSE_PRESSED) {
                int clickCount = me.getClickCount ();
                if (clickCount == 2) {
                    // if turned on, then single-click cycling handles this too
                    if (!UserData.isEnableSingleClickCycling ()) {
                        doCycle (me);
                    }
                } else if (clickCount == 1) {
                    // cycle on a single click only when single-click cycling is turned on
                    if (UserData.isEnableSingleClickCycling ()) {
                        doCycle (me);
                    }
                }
            } else {
                showPopup (me);
            }
        }

        @Override
        public void mouseReleased (MouseEvent me) {
            showPopup (me);
        }

        private void showPopup (MouseEvent me) {
            if (me.isPopupTrigger ()) {
                if (popupMenu != null) {
                    popupMenu.show (me.getComponent (), me.getX (), me.getY ());
                }
            }
        }
    }

    /**
     * Keeps the model's column order in step with drags in the view and gives each column added to
     * the view its own cell renderer, with sorting off.
     */
    private class BlockPrintViewColumnModel extends NTableColumnModel {
        public BlockPrintViewColumnModel (JTable inTable, BlockPrintViewTableModel blockPrintViewTableModel) {
            super (inTable);
            addColumnModelListener (blockPrintViewTableModel);
        }

        @Override
        public void removeColumn (TableColumn aColumn) {
            super.removeColumn (aColumn);
        }

        /**
         * note that the column is only added to the view
         */
        @Override
        public void addColumn (TableColumn aColumn) {
            super.addColumn (aColumn);

            aColumn.setCellRenderer (new BlockPrintCellRenderer ());
            // Sorting is turned off per column, so the sorter is used only to filter rows and the
            // model's row order is kept.
            rowSorter.setSortable(aColumn.getModelIndex(), false);
        }

        @Override
        public TableColumn getColumn (int columnIndex) {
            return super.getColumn (columnIndex);
        }

        @Override
        public void moveColumn (int i, int j) {
            // The model is reordered before the view so that both agree on column order once the
            // move finishes.
            model.moveColumn (i, j);
            super.moveColumn (i, j);
        }
    }

    /**
     * Handles the field chooser check boxes, hide field, filter and clear filters from the header
     * popup.
     */
    class BlockPrintFieldMenuItemHandler implements ActionListener {

        @Override
        public void actionPerformed (ActionEvent e) {

            String cmd = e.getActionCommand ();
            // Each field name maps to its column ID and default position, where the ID is the
            // position plus one; for example, trade size is ID 4 at position 3.
            if (e.getSource () instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource ();
                if (cmd.equals (BlockPrintViewTableModel.ISSUER_COLUMN)) {
                    handleSelection (mi, 1, 0);
                } else if (cmd.equals (BlockPrintViewTableModel.TICKER_ID_COLUMN)) {
                    handleSelection (mi, 2, 1);
                } else if (cmd.equals (BlockPrintViewTableModel.TRADE_PRICE_COLUMN)) {
                    handleSelection (mi, 3, 2);
                } else if (cmd.equals (BlockPrintViewTableModel.TRADE_SIZE_COLUMN)) {
                    handleSelection (mi, 4, 3);
                } else if (cmd.equals (BlockPrintViewTableModel.TIME_COLUMN)) {
                    handleSelection (mi, 5, 4);
                } else if (cmd.equals (BlockPrintViewTableModel.DESCRIPTION_COLUMN)) {
                    handleSelection (mi, 6, 5);
                } else if (cmd.equals(BlockPrintViewTableModel.BLOOMBERG_COLUMN)) {
                    handleSelection(mi, 7, 6);
                } else if (cmd.equals(BlockPrintViewTableModel.RIC_COLUMN)) {
                    handleSelection(mi, 8, 7);
                } else if (cmd.equals(BlockPrintViewTableModel.INST_TYPE_COLUMN)) {
                    handleSelection(mi, 9, 8);
                } else if (cmd.equals(BlockPrintViewTableModel.CENTER_COLUMN)) {
                    handleSelection(mi, 10, 9);
                }

            } else if (cmd.equals (REMOVE_COLUMN)) {
                // The item is unchecked and then passed through handleSelection so removal takes
                // the same path as unticking it in the chooser, including the last-column guard.
                String colName = model.getColumnName (currentlySelectedColumn);
                int colID = model.getColumnID (currentlySelectedColumn);
                JCheckBoxMenuItem colMI = menuItems.get (colName);
                if (colMI != null) {
                    colMI.setState (false);
                    handleSelection (colMI, colID, currentlySelectedColumn);
                }
            } else if (cmd.startsWith(FILTER)) {
                // The command is the retitled item text, "Filter <column>", and is used as the
                // dialog title.
                showFilter (cmd);
            } else if (cmd.startsWith(CLEAR_FILTERS)) {
                TableRowSorter<BlockPrintViewTableModel> sorter =
                        (TableRowSorter) BlockPrintView.this.table.getRowSorter ();
                // Clears the model's filter record and the sorter's row filter together, so saved
                // filters and visible rows agree.
                if(sorter!=null) {
                    model.clearFilteredColumns ();
                    sorter.setRowFilter (null);
                }
            }

        }

        /**
         * Adding places the column at the given index and reinstalls header renderers; removing is
         * refused when only one column is left, and the check box is set back on.
         */
        public void handleSelection (JCheckBoxMenuItem mi, int ID, int index) {
            boolean bSelected = mi.getState ();
            if (bSelected) {
                model.addColumnAt(ID, index);
                installHeaderRenderers();
            } else if (model.getColumnCount () > 1) {
                model.removeColumn (ID);
            } else {
                // keep at least one column
                mi.setState (true);
            }
        }
    }

    /**
     * Listens on the table header: right-clicks open the field menu, and a release ends a column
     * drag or resize.
     */
    class BlockPrintViewMouseAdapter extends MouseAdapter {

        @Override
        public void mousePressed (MouseEvent me) {
            // Press events are handled too because some platforms raise the popup trigger on
            // press.
            showPopup (me);
        }

        @Override
        public void mouseReleased (MouseEvent me) {
            if (me.isPopupTrigger ()) {
                showPopup (me);
            } else {
                // After a drag the model fires a structure change, which rebuilds the
                // TableColumns; filters are then reapplied, saved widths restored and header
                // renderers installed on the new columns.
                if (columnMoved) {
                    model.fireTableStructureChanged ();
                    ColumnFilterHelper.resetExistingFilters(table);
                    resizeColumns ();
                    installHeaderRenderers ();
                }
                columnMoved = false;
                // Widths are saved only after a resize, so resizeColumns can restore them after
                // the next rebuild.
                if (columnResized) {
                    saveResizedColumns ();
                }
            }
        }

        private void showPopup (MouseEvent me) {
            if (me.isPopupTrigger ()) {
                Point p = me.getPoint ();
                // Records which header cell was right-clicked, then retitles the filter item at
                // position 4 of fieldPopupMenu with that column's name; getColumnIndexAtX returns
                // -1 to the right of the last column.
                currentlySelectedColumn = table.getColumnModel ().getColumnIndexAtX (p.x);
                String miTitle = "Filter " + model.getColumnName(currentlySelectedColumn);
                ((JMenuItem) fieldPopupMenu.getComponent (4)).setText (miTitle);
                fieldPopupMenu.show (me.getComponent (), me.getX (), me.getY ());
            }
        }
    }

    @Override
    public void setFormattingHints (int columnIndex, FieldFormattingHints formattingHints) {
        // Hints are stored under the column's ID, and every cell of that column is then refreshed
        // so the new format shows at once.
        int columnID = model.getColumnID (columnIndex);
        formatHints.put (Integer.valueOf (columnID), formattingHints);

        for (int i = 0; i < model.getRowCount (); i++) {
            model.fireTableCellUpdated (i, columnIndex);
        }

    }

    @Override
    public FieldFormattingHints getFormattingHints (int columnIndex) {
        FieldFormattingHints hints = null;
        int columnID = model.getColumnID (columnIndex);
        hints = formatHints.get (Integer.valueOf (columnID));
        // Columns without stored hints get centred alignment, and those hints are stored so later
        // calls return the same object.
        if (hints == null) {
            AlignmentHint hint = AlignmentHint.CENTER;
            hints = new FieldFormattingHints ();
            hints.setAligmentHint (hint);
            formatHints.put (Integer.valueOf (columnID), hints);
        }
        return hints;
    }

    @Override
    public int getFormattingColumn () {
        // The formatting menu acts on the column whose header was last right-clicked.
        return currentlySelectedColumn;
    }


    class NewBlockPrintRecordListener implements BlockPrintRecordListener {
        @Override
        public void handleBlockPrintEvent (BlockPrintRecordEvent blockPrintEvent) {
            // Clears the "Loading..." status on the first record; the record is then handed to the
            // Swing event thread because the model and table must change there.
            scrollpane.setStatus (null);
            final BlockPrintRecord record = blockPrintEvent.getRecord ();
            SwingUtilities.invokeLater (() -> doHandleBlockPrintEvent (record));
        }

        private void doHandleBlockPrintEvent (BlockPrintRecord record) {
            // Trimming always runs right after an add, so the table never holds more than one row
            // beyond the limit between events.
            model.addRow (record);
            // drop rows beyond the tick count or time window
            if (useTickCount) {
                // For example, with maxNumTicks 100 and 101 rows after the add, one row is removed
                // from the end.
                int numRows = model.getRowCount ();
                while (numRows > maxNumTicks) {
                    model.removeLastRow ();
                    numRows = model.getRowCount ();
                }
            } else {
                // The cutoff is measured back from the first row's time: with a first row at 36000
                // and a window of 900, rows at the end whose time is below 35100 are removed until
                // the last row is at or past the cutoff.
                int maxEndTime = model.getFirstRowTime () - maxTimeDuration;
                int endTime = model.getLastRowTime ();
                while (endTime < maxEndTime) {
                    model.removeLastRow ();
                    endTime = model.getLastRowTime ();
                }
            }
        }
    }

    /**
     * Watches the exchange-hours symbol once: it sets a closed-market message if the market is
     * shut, and removes itself after either a type 1 reply or an error.
     */
    class ExchangeHoursSymbolChangedListener implements NSymbolChangedListener {

        @Override
        public void symbolChanged (final SymbologyInfo inSymbologyInfo, final NSymbolChangedEvent changeEvent) {
            boolean unsub = true;
            // A reply without an error but of another type keeps the listener subscribed, so it
            // waits for a later event.
            if (changeEvent.getError () == 0) {
                if (changeEvent.getType () == 1) {
                    final SymbolData sd = changeEvent.getSymbolData ();
                    if (!sd.isMarketOpen ()) {
                        scrollpane.setStatus ("Market is currently closed. Block Print Data is not available.");
                    }
                } else {
                    unsub = false;
                }
            }
            if (unsub) {
                UserData.getMasterUser ().getPortfolio ().removeSymbolChangedListener (changeEvent.getSymbolData (),
                        this);
            }
        }

        @Override
        public int getChangeTypeMask () {
            // -1 has every bit set, so this listener asks for events of every change type.
            return -1;
        }
    }
}
