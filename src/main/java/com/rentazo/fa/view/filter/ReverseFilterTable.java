package com.rentazo.fa.view.filter;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.common.filter.FilterRanking;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.reversefilter.ReverseFilterChangedListener;
import com.rentazo.fa.data.reversefilter.ReverseFilterRequester;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.reversefilter.ReverseFilterDeleteEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterUpdateEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.ExpiredFuturesManager;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.InitialSymbolLoaded;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.NTableColumnModel;
import com.rentazo.fa.view.NavToolSettings;
import com.rentazo.fa.view.NavToolTipCallBack;
import com.rentazo.fa.view.NavToolTipProperties;
import com.rentazo.fa.view.NavToolTipUtil;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseFilterTable
        extends View
        implements NPrintable, ReverseFilterChangedListener {
    private static Logger logger = LoggerFactory.getLogger(ReverseFilterTable.class);
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String FILTER_COLUMN = theStringBundle.getString("RFT_NameColumn");
    public static final String RANK_COLUMN = theStringBundle.getString("RFT_RankColumn");
    public static final String NO_FILTER_FOUND = theStringBundle.getString("RFT_NoFilterFound");
    public static final String OF_STRING = theStringBundle.getString("RFT_OfString");
    private static final String PREFERENCES_MENU_ITEM = theStringBundle.getString("Options_mi");
    private static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");
    private static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");
    private static final String PRINT_TITLE_STRING = theStringBundle.getString("RFT_PrintTitle");
    private static final String FOR_STRING = theStringBundle.getString("RFT_ForString");
    private static final String EMPTY_STRING = "";
    private static final String OLD_FONT_LID = "RFontName";
    private static final String OLD_FONT_SIZE_LID = "RFontSize";
    private static final String OLD_FONT_STYLE_LID = "RFontStyle";
    private static final String FILTER_NAME_LID = "RFilterName";
    private static final String FILTER_ID_LID = "RFilterID";
    private static final String NUM_FILTERS_LID = "RNumOfFilters";
    private static final String FILTER_LIST_NAME_LID = "RFilterListName";
    private static final String SHOW_TOOLBAR_LID = "show_toolbar";
    private static final String SUBSCRIBE_ALL_LID = "suscribe_all";
    private static final String COLUMN_LID = "columns";
    private static final String COLUMN_WIDTH_LID = "columnWidth";
    private NTable table;
    private RFilterModel model;
    private RFColumnModel columnModel;
    private StatusScrollPane scrollpane;
    private SymbologyInfo subscribedSymbology;
    private SymbolData symbolData;
    private ReverseFilterView rfvParent;
    private FilterChangeListener filterChangeListener = new FilterChangeListener();
    private FilterList currentFilters = null;
    private boolean suscribeAll = true;
    private NewSymInfoListener newSymListener;
    private PopupMenuListener menuListener;
    private NPopupMenu popupMenu;
    private Font tableFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
    private ViewMenu viewMenu;
    private ReverseFilterChangeOptionsListener reverseFilterChangeOptionsListener = new ReverseFilterChangeOptionsListener();
    private static final Font menuFont = LAFSettings.getMenuFont();
    private FilterList masterFilterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");

    /**
     * Constructor
     */
    public ReverseFilterTable(ReverseFilterView parent) {
        rfvParent = parent;

        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        model = new RFilterModel();
        table = new NTable(model);
        columnModel = new RFColumnModel(table);
        table.setColumnModel(columnModel);
        // Columns are created through RFColumnModel.addColumn, which gives each one a
        // ReverseFilterCellRenderer. With auto-create left on, any later rebuild of the columns
        // gets renderers the same way.
        table.createDefaultColumnsFromModel();
        table.setAutoCreateColumnsFromModel(true);
        // The field is read back from the table, so row lookups and the rendered rows use the same
        // model object.
        model = (RFilterModel) table.getModel();
        scrollpane = new StatusScrollPane(table);
        table.setColumnSelectionAllowed(false);
        table.setName("table.reverse.filter");

        // Replaces the renderers that addColumn installed. Font and colors are applied afterwards,
        // so they reach these instances. Renderers created later would start without them.
        setupCellRenderers();

        // This assumes the model's order at construction: index 0 is the name and index 1 is the
        // rank. No saved layout has reordered the columns yet.
        TableColumn nameColumn = table.getColumnModel().getColumn(0);
        TableColumn rankColumn = table.getColumnModel().getColumn(1);

        nameColumn.setResizable(true);
        rankColumn.setResizable(true);
        rankColumn.setPreferredWidth(35);

        mainPanel.add(scrollpane, BorderLayout.CENTER);
        this.add(mainPanel, BorderLayout.CENTER);

        this.table.setShowGrid(true);

        setupPopupMenu();

        this.newSymListener = new NewSymInfoListener();

        // nav tool tip stuff
        initNavToolTip();

        // setup font and color scheme
        setTableFont(FontList.getThemeFont());
        setCurrentColorScheme(ColorSchemeCollection.getMasterList().getThemeColorScheme(true));

    }

    /**
     * Set up the renderers for use in the table
     */
    private void setupCellRenderers() {

        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            // Set the default cell renderer on all columns
            columnModel.getColumn(i).setCellRenderer(new ReverseFilterCellRenderer());
        }
    }

    /**
     * Method to set the symbol to subscribe to
     */
    public synchronized void setSymbol(String symbolString) {
        subscribedSymbology = new SymbologyInfo(symbolString);

        // The old symbol's subscription and listener are removed while symbolData still refers to
        // it, then the reference is cleared.
        if (symbolData != null) {
            unsubscribeReverseFilterSymbol(symbolData);
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, newSymListener);
            symbolData = null;
        }

        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbology, newSymListener);

        // reset the model to ensure no old info can leak into new table info
        this.model.resetToNewSymbol();
    }

    /**
     * Remove listeners and remove reverse filters.
     */
    private void unsubscribeReverseFilterSymbol(SymbolData symbolData) {
        if (symbolData != null) {
            ReverseFilterRequester rfRequester = getReverseFilterRequester();
            rfRequester.removeReverseFilterChangedListener(symbolData.getTSymInfo(), this);
        }
    }

    /**
     * Subscribe to filter symbol.
     */
    private void subscribeReverseFilterSymbol(SymbolData symbolData) {
        if (symbolData != null) {
            ReverseFilterRequester rfRequester = getReverseFilterRequester();
            rfRequester.addReverseFilterChangedListener(symbolData.getTSymInfo(), this);
        }
    }

    /**
     * Method to get a reverse filter requester
     */
    public ReverseFilterRequester getReverseFilterRequester() {
        return (ReverseFilterRequester) UserData.getMasterUser().getSubscriber("ReverseFilterRequester");
    }

    /**
     * This method gets called when a delete has been received for a reverse filter ranking
     */
    private void doDeleteEvent(ReverseFilterDeleteEvent event) {
        TSymInfo eventTSymInfo = event.getSymbol();
        TSymInfo currentTSymInfo = null;

        if (symbolData != null) {
            currentTSymInfo = symbolData.getTSymInfo();
        }

        // Same symbol check as for updates. Deletes for a previous symbol must not remove rows of
        // the current one.
        if (eventTSymInfo != null && currentTSymInfo != null && currentTSymInfo.equals(eventTSymInfo)) {

            boolean changed = false;

            for (int i = 0; i < event.getNumberRankings(); i++) {

                int filterId = event.getFilterID(i);

                if (filterId != 0) {
                    // We should have a filter id, so find it in the master filter list
                    Filter filter = masterFilterList.getFilter(filterId);

                    if (filter != null) {
                        // The filter exist in our master filter list, so process it
                        if (this.model.removeFilter(filter)) {
                            changed = true;
                        }
                    } else {
                        // The filter does not exist in our master list, so there is an error, report it
                        logger.warn("ReverseFilterDeleteEvent on filter that is not in masterFilterList: " + filterId);
                    }
                }
            }
            // if anything changed (removed) then update the table
            if (changed) {
                this.model.fireTableDataChanged();
            }

            // Update the table status
            setStatus();
        }

    }

    /**
     * Clean up listeners for this ticker
     */
    public void cleanup() {
        // The unsubscribe needs symbolData, so it runs before the reference is cleared.
        unsubscribeReverseFilterSymbol(symbolData);
        if (symbolData != null) {
            // Remove change listener
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, newSymListener);
            symbolData = null;
        }
        disposeNavToolTip();
    }

    /**
     * Set the status for this table depending on the size of the model.
     */
    private void setStatus() {
        if (this.model.getRowCount() > 0) {
            // A null status clears the message. An empty model shows NO_FILTER_FOUND.
            setStatus(null);
        } else {
            setStatus(NO_FILTER_FOUND);
        }
    }

    /**
     * Set the font for use in the table
     */
    public void setTableFont(Font newFont) {
        tableFont = newFont;

        // Before the table exists, only the field is set. The parent is still revalidated, so the
        // header height change reaches the surrounding layout.
        if (table != null) {

            table.setFont(tableFont);
            FontMetrics fontMetrics = getFontMetrics(tableFont);
            //   Get height of text in current font
            int fontHeight = fontMetrics.getHeight();
            //   Set the new table row height
            this.table.setRowHeight(fontHeight);
            // set font for cell renderers
            setRenderersFont(tableFont);
            //   Force header to look as well
            table.getTableHeader().invalidate();
            table.getTableHeader().setFont(newFont);
            table.invalidate();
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

    /**
     * This method sets the font for the RFCellRenderer
     */
    private void setRenderersFont(Font font) {
        int columnCount = table.getColumnCount();

        // getCellRenderer returns the renderer set on the column, whatever row is asked for. Row 0
        // therefore works even when the table has no rows.
        for (int i = 0; i < columnCount; i++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
            if (cellRenderer instanceof ReverseFilterCellRenderer) {
                //noinspection cast
                ((ReverseFilterCellRenderer) cellRenderer).setFont(font);
            }
        }
    }

    /**
     * This method gets the font used in the table
     */
    public Font getTableFont() {
        return tableFont;
    }

    public void setCurrentColorScheme(ColorScheme newCS) {
        super.setCurrentColorScheme(newCS);
        // Renderers and the viewport use the scheme stored by the base view, not the argument
        // exactly as it was passed in.
        newCS = super.getCurrentColorScheme();
        setRenderersColorScheme(newCS);

        // set the colors for the portions of the scroll pane not covered by our component
        Color bg = newCS.getColor("BG");
        scrollpane.getViewport().setBackground(bg);

        repaint();
    }

    public ColorScheme getCurrentColorScheme() {
        return super.getCurrentColorScheme();
    }


    /**
     * This method sets the color scheme for the RFCellRenderer
     */
    private void setRenderersColorScheme(ColorScheme newCS) {
        int columnCount = table.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
            if (cellRenderer instanceof ReverseFilterCellRenderer) {
                //noinspection cast
                ((ReverseFilterCellRenderer) cellRenderer).setColorScheme(newCS);
            }
        }
    }

    public ReverseFilterChangeOptionsListener getFilterChangeOptionsListener() {
        return reverseFilterChangeOptionsListener;
    }

    /**
     * set up the popup menu
     */
    private void setupPopupMenu() {
        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);

        JMenuItem optionsMI = new JMenuItem(PREFERENCES_MENU_ITEM);
        optionsMI.setFont(menuFont);
        ReverseFilterOptionAction optionsAction = new ReverseFilterOptionAction();

        optionsAction.setParentView(rfvParent);
        optionsMI.addActionListener(optionsAction);
        popupMenu.add(optionsMI);

        viewMenu = new ViewMenu(rfvParent);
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
        // Registered on both the view and the table, so the menu opens over rows and over the
        // empty area alike.
        this.addMouseListener(menuListener);
        this.table.addMouseListener(menuListener);
    }

    /**
     * Method to persist the reverse filter view layout
     */
    public void saveLayout(String layoutName, SettingsData layout) {
        super.saveLayout(layoutName, layout);

        layout.putFont(layoutName, getTableFont());       // save the table font in a new format

        // Save the tool bar visibility
        boolean toolBarVisible = rfvParent.isToolBarVisible();

        layout.putBoolean(layoutName + SHOW_TOOLBAR_LID, toolBarVisible);

        // Save if the subscribe to all filter checkbox is checked
        layout.putBoolean(layoutName + SUBSCRIBE_ALL_LID, suscribeAll);

        // Save the filters the user selected
        if (currentFilters != null && !suscribeAll) {
            FilterList filterList = getCurrentFilters();

            if (filterList != null) {

                int numOfFilters = filterList.size();

                layout.putInt(layoutName + NUM_FILTERS_LID, numOfFilters);

                Iterator<Filter> iterator = filterList.iterator();

                int i = 0;
                while (iterator.hasNext()) {
                    Filter filter = iterator.next();
                    int filterID = filter.getID();
                    String name = EMPTY_STRING;

                    // The first id is stored without a suffix and later ones with their index. For
                    // example, three filters under layout "L" give LRFilterID, LRFilterID1 and
                    // LRFilterID2, plus LRNumOfFilters = 3. loadLayout reads the same scheme.
                    if (i != 0) {
                        name = Integer.toString(i);
                    }

                    layout.putInt(layoutName + FILTER_ID_LID + name, filterID);
                    i++;
                }
            }

            // Save the name of the filter list the user selected
            if (filterList != null && filterList.getName() != null) {
                layout.put(layoutName + FILTER_LIST_NAME_LID, filterList.getName());
            }
        }

        // save the user settings for the columns
        saveColumnLayout(layoutName, layout);
    }

    /**
     * This method saves the information required for the columns in the table
     */
    private void saveColumnLayout(String layoutName, SettingsData layout) {
        // save the column names
        StringBuffer columnBuffer = new StringBuffer(EMPTY_STRING);

        int numOfColumns = columnModel.getColumnCount();
        for (int i = 0; i < numOfColumns; i++) {
            TableColumn column = columnModel.getColumn(i);
            // With no identifier set, a column reports its header value, i.e. the column name from
            // the string bundle. Two columns give "<name>;<rank>;" with a trailing separator.
            columnBuffer.append(column.getIdentifier());
            columnBuffer.append(";");
        }

        layout.put(layoutName + COLUMN_LID, columnBuffer.toString());

        // save colunn widths
        for (int i = 0; i < numOfColumns; i++) {
            TableColumn column = columnModel.getColumn(i);
            int columnWidth = column.getWidth();
            layout.put(layoutName + COLUMN_WIDTH_LID + i, Integer.toString(columnWidth));
        }
    }

    /**
     * Method to load the reverse filter window layout
     */
    public void loadLayout(String layoutName, SettingsData layout) {
        super.loadLayout(layoutName, layout);

        Font font = layout.getFont(layoutName, null);

        // The new font key takes priority. The older three-key form is used only when it is
        // missing, defaulting to size 10 and style 0 (Font.PLAIN). A missing name or a zero size
        // leaves the font unchanged.
        if (font == null) {   // Must be old style font
            String fName = layout.get(layoutName + OLD_FONT_LID);
            int fontSize = layout.getInt(layoutName + OLD_FONT_SIZE_LID, 10);
            int fontStyle = layout.getInt(layoutName + OLD_FONT_STYLE_LID, 0);

            if (fName != null && fontSize != 0) {
                font = new Font(fName, fontStyle, fontSize);
            }
        }

        if (font != null) {
            this.setTableFont(font);
        }

        boolean showToolbar = layout.getBoolean(layoutName + SHOW_TOOLBAR_LID, true);

        viewMenu.setToolBarCheckBox(showToolbar);

        suscribeAll = layout.getBoolean(layoutName + SUBSCRIBE_ALL_LID, true);

        // The default of 1 lets layouts without a count still read the single unsuffixed filter
        // key.
        int numOfFilters = layout.getInt(layoutName + NUM_FILTERS_LID, 1);

        FilterList filterList = new FilterList();

        filterList.setUserData(UserData.getMasterUser());

        if (suscribeAll) {        // add all the filter to the filter list
            addAllFilters(filterList);
        } else {  // add only the filters the were selected
            for (int i = 0; i < numOfFilters; i++) {

                String name = EMPTY_STRING;

                if (i != 0) {
                    name = Integer.toString(i);
                }

                int filterID = layout.getInt(layoutName + FILTER_ID_LID + name, -1);

                // -1 means no id was stored under this suffix. The name key with the same suffix
                // is tried instead, matched by name.
                if (filterID != -1) {
                    filterList.addFilter(filterID);
                } else {   //Old save style must do an name match instead of id match
                    String filterName = layout.get(layoutName + FILTER_NAME_LID + name);

                    if (filterName != null) {
                        filterList.addFilter(filterName);
                    }
                }
            }
        }

        String filterNameString = layout.get(layoutName + FILTER_LIST_NAME_LID);

        if (filterNameString != null) {
            filterList.setName(filterNameString);
        }

        // The filter list is applied before the column layout, so the model is reset before
        // columns are moved or resized.
        changeToNewFilters(filterList);

        // load column settings
        loadColumnLayout(layoutName, layout);
    }

    /**
     * This method loads the information required for the columns in the table
     */
    private void loadColumnLayout(String layoutName, SettingsData layout) {
        String columnNamesString = layout.get(layoutName + COLUMN_LID);

        if (columnNamesString != null) {
            StringTokenizer strTok = new StringTokenizer(columnNamesString, ";");
            int i = 0;

            while (strTok.hasMoreTokens()) {
                String columnName = strTok.nextToken();
                // Each saved name is moved to position i in turn. For example, "Rank;Name;" moves
                // Rank from 1 to 0, and Name is then already at 1.
                int oldIndex = columnModel.getColumnIndex(columnName);

                if (oldIndex != i) {
                    columnModel.moveColumn(oldIndex, i);
                }

                i++;
            }
        }

        int numOfColumns = columnModel.getColumnCount();

        for (int i = 0; i < numOfColumns; i++) {
            String columnWidthString = layout.get(layoutName + COLUMN_WIDTH_LID + i);

            if (columnWidthString != null) {
                try {
                    int columnWidth = Util.parseInt(columnWidthString);
                    TableColumn tableColumn = columnModel.getColumn(i);

                    tableColumn.setPreferredWidth(columnWidth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addAllFilters(FilterList filterList) {
        Iterator<Filter> iterator = masterFilterList.iterator();
        while (iterator.hasNext()) {
            Filter filter = iterator.next();
            filterList.addFilter(filter);
        }
    }

    /**
     * Listener to detect when the options have changed and then change the color scheme and font of the table
     */
    class ReverseFilterChangeOptionsListener
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            ReverseFilterOptionsDialog dialog = (ReverseFilterOptionsDialog) e.getSource();
            Font outFont = dialog.getSelectedFont();

            ColorScheme colorScheme = dialog.getSelectedColorScheme();

            // update table
            setTableFont(outFont);
            setCurrentColorScheme(colorScheme);
            dialog.dispose();
        }
    }

    /**
     * Used to detect a Popup Menu request a bring up the menu
     */
    class PopupMenuListener
            extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        /**
         * Checked on both press and release because platforms differ on which of the two reports
         * isPopupTrigger.
         */
        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger() && popupMenu != null) {
                popupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    /**
     * Invoked when the table should be printed.
     *
     * @param showPreview if true the preview dialog is NOT bypassed
     */
    public void print(boolean showPreview) {
        String titleString = PRINT_TITLE_STRING;

        if (symbolData != null) {
            titleString = titleString.concat(FOR_STRING + symbolData.getDisplaySymbolString());
        }

        // set the print title and do the printing
        PDFPrint.instance().printTable(table,
                titleString,
                PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }

    /**
     * Method to set the status of the View (scroll pane).
     */
    public void setStatus(String status) {
        scrollpane.setStatus(status);
    }

    /**
     * Inner class which represents the model of the View table
     */
    private static class RFilterModel
            extends AbstractTableModel {
        /**
         * Used as a set of the filters that have a row. Every add or remove keeps it in step with
         * rows, under the rows lock.
         */
        private Hashtable<Filter, Filter> filters = new Hashtable<Filter, Filter>();

        private Vector<RFModelData> rows = new Vector<RFModelData>();

        public static final int FILTER_ID = 0;
        public static final int RANK_ID = 1;

        /**
         * Constructor
         */
        public RFilterModel() {
            // Nothing to do
        }

        /**
         * Clears model and sends a table changed event
         */
        public void resetToNewSymbol() {
            removeAll();
            fireTableChanged();
        }

        /**
         * Clears the filter hashtable and the rows vector.
         */
        public void removeAll() {
            // All changes to rows and filters are made under the rows lock.
            synchronized (rows) {
                Enumeration<Filter> enumeration = filters.keys();

                while (enumeration.hasMoreElements()) {
                    Filter filter = enumeration.nextElement();

                    filters.remove(filter);
                }

                rows.setSize(0);
            }
        }

        /**
         * Reove a filter.
         */
        public boolean removeFilter(Filter filter) {

            boolean changed = false;

            synchronized (rows) {

                // Find the filter in the filter list
                Filter foundFilter = filters.get(filter);

                if (foundFilter != null) {
                    // Get the filter index
                    int foundIndex = getFilterIndex(foundFilter);

                    // Remove it from the vector
                    rows.removeElementAt(foundIndex);

                    // remove it from the hashtable
                    filters.remove(filter);

                    changed = true;
                }
            }
            return changed;
        }

        /**
         * Return the index of the filter object.
         */
        private int getFilterIndex(Filter filter) {
            int foundIndex = -1;

            synchronized (rows) {
                for (int i = 0; i < rows.size() && foundIndex == -1; i++) {
                    RFModelData data = rows.elementAt(i);
                    Filter foundFilter = data.filter;

                    // Rows are matched by reference, not equals(). Callers therefore pass the
                    // instance stored in the filters hashtable, not the one they were given.
                    if (foundFilter == filter) {
                        foundIndex = i;
                    }
                }
            }

            return foundIndex;
        }

        // indicate if the add causes a changed event (ranking changed or new object added)

        /**
         * Add a filter to the list.
         */
        public boolean addFilter(Filter filter, int rank, int size) {
            boolean changed = false;

            synchronized (rows) {
                try {
                    Filter hashFilter = filters.get(filter);

                    if (hashFilter == null) {
                        RFModelData data = new RFModelData(filter, rank, size);
                        int i = 0;

                        // Rows stay sorted by long name, ignoring case. The scan stops at the
                        // first row that sorts after the new name, so equal names go after the
                        // existing ones. For example, with rows "Alpha" and "Gamma", "beta" is
                        // inserted at index 1.
                        for (i = 0; i < rows.size(); i++) {
                            RFModelData rowData = rows.get(i);

                            if (rowData.filter.getLongName().compareToIgnoreCase(filter.getLongName()) > 0) {
                                break;
                            }
                        }

                        rows.insertElementAt(data, i);
                        filters.put(filter, filter);
                        changed = true;
                    } else {
                        int foundIndex = getFilterIndex(hashFilter);
                        RFModelData data = rows.elementAt(foundIndex);

                        // Only a real change in rank or size counts. Repeating the same ranking
                        // leaves changed false, so no table event is fired.
                        if (data.rank != rank || data.size != size) {
                            changed = true;
                        }

                        data.rank = rank;
                        data.size = size;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            return changed;
        }

        /**
         * Return the value at the given row and column index.
         */
        public Object getValueAt(int row, int column) {
            Object returnValue = null;

            int size = getRowCount();

            // Rows past the end and unknown columns return null.
            if (row < size) {
                RFModelData data = rows.elementAt(row);

                switch (column) {
                    case FILTER_ID:  // FILTER_COLUMN
                        returnValue = data.filter.getLongName();
                        break;

                    case RANK_ID:  // RANK_COLUMN
                        // For example, rank 3 of 120 symbols displays as "3", then OF_STRING, then
                        // "120".
                        returnValue = data.rank + OF_STRING + data.size;
                        break;
                }
            }

            return returnValue;
        }

        /**
         * Return the number of columns in the table.
         */
        public int getColumnCount() {
            return 2;
        }

        /**
         * Return the size of the vector
         */
        public int getRowCount() {
            return rows.size();
        }

        /**
         * Return false for all cells because thay can not be edited.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Return the column name.
         */
        public String getColumnName(int columnIndex) {
            String returnString = null;

            if (columnIndex == FILTER_ID) {
                returnString = FILTER_COLUMN;
            } else {
                returnString = RANK_COLUMN;
            }

            return returnString;
        }

        /**
         * Fires a table data changed event.
         * Public so it can be used in the view.
         */
        public void fireTableChanged() {
            // Fires a data change, not a structure change, so existing columns, their order and
            // renderers are kept.
            super.fireTableDataChanged();
        }

        /**
         * Inner class the represent the data for a specific model row.
         */
        private static class RFModelData {
            public Filter filter;
            public int rank;
            public int size;

            /**
             * Constructor
             */
            public RFModelData(Filter filter, int rank, int size) {
                this.filter = filter;
                this.rank = rank;
                this.size = size;
            }
        }
    }

    /**
     * Set the filters to display
     */
    public void setCurrentFilters(FilterList currentFilters) {
        this.currentFilters = currentFilters;
    }

    /**
     * Set the filters when they change.
     */
    public void changeToNewFilters(FilterList filterList) {
        // A null list leaves the current filters, subscription and rows untouched.
        if (filterList != null) {
            // Unsusbcribe to the symbol
            unsubscribeReverseFilterSymbol(symbolData);

            // remove all of the filters
            this.model.removeAll();

            // Reset the filters that we are interested in
            setCurrentFilters(filterList);

            // Subscribe to the symbol again
            subscribeReverseFilterSymbol(symbolData);

            this.model.fireTableChanged();
        }
    }

    class FilterChangeListener implements ActionListener {
        /**
         * Filter selected	in FilterListDialog
         * Update the mode with new filter list
         */
        public void actionPerformed(ActionEvent e) {
            FilterListDialog dialog = (FilterListDialog) e.getSource();
            FilterList newFilters = dialog.getSelectedFilters();
            changeToNewFilters(newFilters);
            // The flag is set after the new filters are applied. changeToNewFilters does not read
            // it.
            if (dialog.getSuscribeAll()) {
                suscribeAll = true;
            } else {
                suscribeAll = false;
            }
            dialog.dispose();
        }
    }

    /**
     * Return the action listener to use with the filter dialog
     */
    public ActionListener getFilterChangeListener() {
        return filterChangeListener;
    }

    /**
     * Return the current filtes
     */
    public FilterList getCurrentFilters() {
        return currentFilters;
    }

    /**
     * Return the subscribe to all filters flag
     */
    public boolean getSuscribeAll() {
        return suscribeAll;
    }

    /**
     * Inner class that represents the ColumnModel for use in the table.
     * This is used to set the Default cell renderer for each column
     */
    private static class RFColumnModel
            extends NTableColumnModel {
        /**
         * Constructor
         */
        public RFColumnModel(JTable table) {
            super(table);
        }

        /**
         * Method to set the default cell renderer for the column
         */
        public void addColumn(TableColumn aColumn) {
            super.addColumn(aColumn);
            // Every column the table creates from the model gets its own renderer instance.
            aColumn.setCellRenderer(new ReverseFilterCellRenderer());
        }
    }

    /**
     * This method gets called when an update had been received for a reverse filter ranking
     */
    private void doUpdateEvent(ReverseFilterUpdateEvent event) {
        TSymInfo eventTSymInfo = event.getSymbol();
        TSymInfo currentTSymInfo = null;
        if (symbolData != null) {
            currentTSymInfo = symbolData.getTSymInfo();
        }
        // Events for any symbol other than the one currently loaded are ignored, including late
        // events for a symbol the view has just left. With no symbol loaded, nothing is processed.
        if (eventTSymInfo != null && currentTSymInfo != null && currentTSymInfo.equals(eventTSymInfo)) {

            boolean changed = false;

            for (int i = 0; i < event.getNumberRankings(); i++) {
                FilterRanking filterRank = event.getFilterRanking(i);

                // A filter id of 0 is skipped without being looked up or logged.
                if (filterRank.getFilterID() != 0) {
                    // We should have a filter id, so find it in the master filter list
                    Filter filter = masterFilterList.getFilter(filterRank.getFilterID());

                    if (filter != null) {
                        // The filter exist in our master filter list, so process it
                        //   Check to see if we have this filter in the current filter list
                        FilterList filterList = getCurrentFilters();
                        // A null current filter list accepts every known filter. Otherwise only
                        // filters in the user's list get rows.
                        if (filterList == null || filterList.contains(filter)) {
                            // check for the filter change
                            boolean rowChanged = this.model.addFilter(filter, filterRank.getRank().getPosition(), filterRank.getRank().getNumSymbols());

                            if (rowChanged) {
                                changed = true;
                            }
                        }
                    } else {
                        // The filter does not exist in our master list, so there is an error, report it
                        StringOut.println("ReverseFilterUpdateEvent on filter that is not in masterFilterList: " + filterRank.getFilterID());
                    }
                }
            }

            // if anything changed (updated or new) then repaint the tables
            if (changed) {
                this.model.fireTableDataChanged();
            }

            // Update the table status
            setStatus();
        }
    }

    /**
     * Inner class used to listen for symbol changed events that are sent from the main portfolio
     */
    private class NewSymInfoListener
            implements NSymbolChangedListener {
        /**
         * Returns an interger which represents the type of NSymbolChanged
         * events that this listener is interested in.
         */
        public int getChangeTypeMask() {
            // -1 has every bit set, so no change type is masked out here. Filtering happens on the
            // event type below.
            return -1;
        }

        /**
         * This method gets called when symbol changed has been received.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            int eventType = event.getType();

            // Only event type 1 is acted on. All other types are ignored.
            if (eventType == 1) {
                // This locks the outer view, the same lock setSymbol holds, so symbolData and
                // subscribedSymbology are never read here while they are half-updated.
                synchronized (
                        ReverseFilterTable.this) {
                    // A notification for any other symbology comes from a symbol that is no longer
                    // wanted. The portfolio listener for that symbol is dropped, and the stored
                    // symbol is kept.
                    if (symbologyInfo.equals(subscribedSymbology)) {
                        // This is the symbol we are interested in
                        symbolData = event.getSymbolData();
                        subscribeReverseFilterSymbol(symbolData);
                        setStatus();
                        rfvParent.updateTitle();
                        // For the mainContainer, set the initial symbol loaded to true to indicate that our
                        // initial symbol has been received by the view.
                        if (rfvParent.getMainFrame() instanceof InitialSymbolLoaded &&
                                ExpiredFuturesManager.getInstance().isLayoutLoading()) {
                            ((InitialSymbolLoaded) rfvParent.getMainFrame()).setIntitalSymbolLoaded(true);
                        }
                        checkExpiredFutures();
                    } else {
                        // This is not the symbol we are interested in
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), newSymListener);
                    }
                }
            }
        }
    }

    private void checkExpiredFutures() {
        // The symbol text field is used when property button toolbars are off or a text field
        // exists. Otherwise the check runs only if the toolbar's active button is a linked symbol
        // button.
        if (!ToolBar.usePropertyButtonToolBars() || rfvParent.getSymbolTextField() != null) {
            AutoRollExpiredFuturesUtil.checkExpiredFutures(rfvParent, symbolData, rfvParent.getSymbolTextField());
        } else if (rfvParent.getToolBar() != null) {
            AbstractPropertyButton activeButton = rfvParent.getToolBar().getActiveButton();
            if (activeButton instanceof LinkedSymbolPropertyButton) {
                AutoRollExpiredFuturesUtil.checkExpiredFutures(rfvParent, symbolData, (LinkedSymbolPropertyButton) activeButton);
            }
        }
    }

    public NTable getTable() {
        return table;
    }

    /**
     * The event is not handled on the caller's stack. It is passed to InvokeLater and applied to
     * the model in run().
     */
    public void updateEvent(ReverseFilterUpdateEvent filterUpdateEvent) {
        new com.rentazo.event.InvokeLater(filterUpdateEvent) {
            public void run() {
                ReverseFilterUpdateEvent event = (ReverseFilterUpdateEvent) this.getObject();
                doUpdateEvent(event);
            }
        }.invoke();
    }

    public void deleteEvent(ReverseFilterDeleteEvent filterDeleteEvent) {
        new com.rentazo.event.InvokeLater(filterDeleteEvent) {
            public void run() {
                ReverseFilterDeleteEvent event = (ReverseFilterDeleteEvent) this.getObject();
                doDeleteEvent(event);
            }
        }.invoke();
    }

    public SymbolData getCurrentSymbolData() {
        return symbolData;
    }

    public String getSymbol() {
        // Empty until symbol data for the subscribed symbology has arrived.
        String symbolString = "";
        if (symbolData != null) {
            symbolString = symbolData.getSubscribedSymbolString();
        }
        return symbolString;
    }

    //-------------------------------------------------------------------

    Point navPoint = new Point();
    boolean navPointMoved = false;
    NavPopup navPopup = null;
    Timer navTimer;

    /**
     * Sets up the hover timer and mouse listeners for the nav tool tip.
     */
    private void initNavToolTip() {

        ActionListener timerTarget = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The timer is one-shot. When the tip could not be shown (pointer off the cell,
                // window not focused, popup busy), it is restarted, so it keeps polling until a
                // tip appears or the timer is disposed.
                if (MouseInfo.getPointerInfo() != null 
                        && !reStartNavToolTip(getTable(), navPoint.y, navPoint.x)
                        && navTimer != null) {
                    navTimer.restart();
                }
            }
        };

        int delay = NavToolTipUtil.getInitalDelay();

        navTimer = new Timer(delay * 1000, timerTarget) {
            // Each restart reads the delay setting from NavToolTipUtil again, instead of keeping
            // the value given at construction.
            public void restart() {
                setDelay(NavToolTipUtil.getInitalDelay() * 1000);
                super.restart();
            }
        };

        navTimer.setRepeats(false);

        table.addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent e) {
                doMouseMotionEvent(e);
            }

            public void mouseDragged(MouseEvent e) {
            }
        });

        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                doMouseEvent(e);
            }
        });

    }

    protected void doMouseEvent(MouseEvent event) {

        if (event.getID() == MouseEvent.MOUSE_PRESSED
                && event.isAltDown()
                && NavToolTipUtil.isAltClickEnabled()) {
            MouseInfo.getPointerInfo().getLocation();
            // alt-click shows the tool tip right away
            if (reStartNavToolTip(getTable(), navPoint.y, navPoint.x) && navTimer != null) {
                navTimer.stop();
            }
        }
    }

    protected void doMouseMotionEvent(MouseEvent event) {

        NTable table = null;
        Object sourceObj = event.getSource();
        if (sourceObj instanceof NTable) {
            table = (NTable) sourceObj;
        }

        Point point = event.getPoint();
        // rowAtPoint and columnAtPoint give -1 outside the rows or columns, and that -1 is stored
        // like any other index.
        int row = table.rowAtPoint(point);
        int col = table.columnAtPoint(point);

        navPointMoved = false;
        if (navPoint.x != col) {
            navPoint.x = col;
            navPointMoved = true;
        }
        if (navPoint.y != row) {
            navPoint.y = row;
            navPointMoved = true;
        }

        if (NavToolTipUtil.isAutoShowEnabled()) {
            // The timer restarts only when the pointer enters a different cell and no popup is
            // showing. Moving inside one cell does not postpone the tip.
            if (navPointMoved && (navPopup == null || !navPopup.isVisible())) {
                navTimer.restart();
            }
        }

    }

    private boolean reStartNavToolTip(NTable table, int row, int col) {
        PointerInfo mouse = MouseInfo.getPointerInfo();
        Point currentMousePoint = mouse.getLocation();
        Rectangle r = table.getCellRect(row, col, false);
        boolean created = false;

        // getLocationOnScreen throws IllegalComponentStateException while the table is not
        // showing. That case falls through and returns false, so the timer tries again.
        try {
            int x = table.getLocationOnScreen().x + r.x;
            int y = table.getLocationOnScreen().y + r.y;
            Rectangle rect = new Rectangle(x, y, r.width, r.height);

            // Any visible popup is hidden first, so at most one tool tip is open for this table.
            if (navPopup != null && navPopup.isVisible()) {
                navPopup.hide();
            }

            // only show the tool tip when the mouse is over the cell and this table's window has focus
            Container focusCont = table.getTopLevelAncestor();
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Window focusWindow = kfm.getFocusedWindow();

            if (rect.contains(currentMousePoint)
                    && focusWindow != null
                    && focusCont != null
                    && focusWindow.equals(focusCont)) {
                // Column 0 is read by model index, so rowObject is always the filter name, even if
                // the user moved the columns. hoveredObject is read by view column, so it is
                // whatever cell is under the pointer.
                RFilterModel model = (RFilterModel) table.getModel();
                Object filter = model.getValueAt(row, 0);

                if (NavToolTipUtil.isEnabled(NavToolSettings.NAMES.rFilter)) {
                    NavToolTipProperties properties = new NavToolTipProperties();

                    // there are few things required to showing a tool tip
                    properties.put("parent", this);
                    properties.put("rowObject", filter);
                    properties.put("symbolData", getCurrentSymbolData());
                    properties.put("hoveredObject", table.getValueAt(row, col));
                    properties.put("screenPoint", new Point(x, y));

                    // the call back hides the popup
                    NavToolTipCallBack callBack = new NavToolTipCallBack() {
                        public void performCallBack(NavToolTipProperties properties) {
                            navPopup.hide();
                        }
                    };

                    properties.put("hoveredObjectCallback", callBack);

                    // A busy popup is left as it is and nothing is created, so created stays false
                    // and the timer keeps retrying.
                    if (navPopup != null && !navPopup.isBusy()) {
                        navPopup = null;
                        navPopup = NavPopup.createPopup(rfvParent.getParent(),
                                NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.rFilter), x, y);
                        navPopup.show();
                        created = true;
                    } else if (navPopup == null) {
                        navPopup = NavPopup.createPopup(rfvParent.getParent(),
                                NavToolTipUtil.createNavToolBar(properties, NavToolSettings.NAMES.rFilter), x, y);
                        navPopup.show();
                        created = true;
                    }
                }
            }
        } catch (IllegalComponentStateException icse) {

        }

        return created;

    }

    private void disposeNavToolTip() {
        if (navPopup != null) {
            navPopup.dispose();
            navPopup = null;
        }

        // The timer is stopped and nulled. The timer callback's null check then keeps it from
        // being restarted.
        if (navTimer != null) {
            navTimer.stop();
            navTimer = null;
        }
    }

}
