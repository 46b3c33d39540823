/*
 * Shows news headlines in a three-column Swing table (time, source, subject) whose inner model
 * reads rows from the NewsListData last passed to newsChanged. A double press on a row, or a
 * CycleHeadline event from the event registry, hands that story to each registered
 * NewsBodyDisplayListener. A popup trigger opens a menu of options, a view submenu, print and,
 * when a user feature is on, help. The font and column widths are set in the constructor, can be
 * overridden by loadLayout, and are written back by saveLayout under keys built from a
 * caller-given name plus fixed suffixes. The owning NewsView is shared with the popup actions and
 * is asked about, or toggled for, toolbar visibility.
 */
package com.rentazo.fa.view.news;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewNewsListener;
import com.rentazo.fa.data.news.NewsBodyDisplayListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.news.CycleNewsHeadlineEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This displays a list of Headlines.
 */
public class NewsListView extends JComponent implements NewNewsListener, FocusListener {
    /**
     * This suffix and the four below are appended to the name given to loadLayout and saveLayout;
     * for example the name "News1" gives the key "News1NLVTimeW".
     */
    private static final String TIME_WIDTH_LID = "NLVTimeW";

    private static final String SOURCE_WIDTH_LID = "NLVSourceW";

    private static final String SUBJECT_WIDTH_LID = "NLVSubjectW";

    private static final String FONT_LID = "FontName";

    private static final String FONT_SIZE_LID = "FontSize";

    private JTable table;

    private NewsTableModel tableModel;

    private StatusScrollPane scrollPane;

    private Font tableFont;

    /**
     * Looked up once per class, and the static menu and header strings below are read from it when
     * the class is initialized.
     */
    private static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang." + "IdeaLinkBundle", //$NON-NLS-1$
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String OPTIONS_MENU_ITEM = theStringBundle.getString("Options_mi");

    private static final String PRINT_MENU_ITEM = theStringBundle.getString("Print_mi");

    private static final String HELP_MENU_ITEM = theStringBundle.getString("HelpMenu");

    private static final String EMPTY_STRING = "";

    private static final String TIME_STRING = theStringBundle.getString("NLV_Time_Str");

    private static final String SOURCE_STRING = theStringBundle.getString("NLV_Source_Str");

    private static final String SUBJECT_STRING = theStringBundle.getString("NLV_Subject_Str");

    /**
     * These indices must match the column order the model reports, and getValueAt, getColumnName
     * and the column fields all rely on them.
     */
    private static final int TIME_COLUMN_INDEX = 0;

    private static final int SOURCE_COLUMN_INDEX = 1;

    private static final int SUBJECT_COLUMN_INDEX = 2;

    /**
     * Kept after construction so that loadLayout can set preferred widths and saveLayout can read
     * current widths without looking the columns up again.
     */
    private TableColumn timeColumn;

    private TableColumn sourceColumn;

    private TableColumn subjectColumn;

    private NPopupMenu popupMenu;

    /**
     * Shared with the options, view, print and help actions so each of them works on the same
     * owning view.
     */
    private NewsView newsView = null;

    private ViewMenu viewMenu;

    /**
     * Notified in the order added; a listener added twice is notified twice, because the Vector
     * accepts duplicates.
     */
    private Vector<NewsBodyDisplayListener> newsBodyDisplayListeners = new Vector<>();


    /**
     * Constructor
     */
    public NewsListView(NewsView newsView) {
        super();
        this.newsView = newsView;

        JPanel mainPanel = new JPanel(new BorderLayout());

        // The model must exist before the table, because the JTable built from it creates its
        // three columns from the model's column count.
        tableModel = new NewsTableModel();
        table = new JTable(tableModel);
        scrollPane = new StatusScrollPane(table);
        setLayout(new BorderLayout());

        table.setName("news.table");
        table.setColumnSelectionAllowed(false);
        // Dragging a header border trades width only with the neighbouring column, so the total
        // table width stays the same.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        // default table font
        Font newTableFont = FontList.getMasterList().getFont("QWTable");
        // Used when the font list has no "QWTable" entry: the default font at a scaled size of 10.
        if (newTableFont == null)
            newTableFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
        // Called after the table exists, so the font and row height take effect now; there is no
        // parent yet, so no parent layout happens here.
        setTableFont(newTableFont);

        // get the columns
        TableColumnModel columnModel = table.getColumnModel(); // gets you the TableColumnModel
        // Succeeds only because the model reports exactly three columns, which gives indices 0 to
        // 2.
        timeColumn = columnModel.getColumn(TIME_COLUMN_INDEX);
        sourceColumn = columnModel.getColumn(SOURCE_COLUMN_INDEX);
        subjectColumn = columnModel.getColumn(SUBJECT_COLUMN_INDEX);


        table.getTableHeader().setResizingAllowed(true);
        // With reordering off, view column positions stay equal to model indices, which the index
        // constants and the cached columns depend on.
        table.getTableHeader().setReorderingAllowed(false);


        timeColumn.setResizable(true);
        sourceColumn.setResizable(true);
        subjectColumn.setResizable(true);

        // The starting widths are 100, 50 and 350, a total of 500; saved layout widths replace
        // them in loadLayout.
        timeColumn.setPreferredWidth(100);
        sourceColumn.setPreferredWidth(50);
        subjectColumn.setPreferredWidth(350);

        table.setShowGrid(false);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // No grid and zero spacing, so rows sit flush and the row height equals the font height
        // set in setTableFont.
        table.setIntercellSpacing(new Dimension(0, 0));
        // Must run after the columns exist, because it replaces the renderer on every column in
        // the column model.
        setupCellRenderers();
        createPopupMenu();
        addMouseListener();

        mainPanel.add(scrollPane, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);

        addFocusListener(this);
        // Both the component and the table report focus to this view, though both handlers
        // currently do nothing.
        table.addFocusListener(this);

        // Watch for news cycle events
        EventRegistry.addListener("CycleHeadline", new CycleNewsHeadlineListener(this));
    }

    /**
     * setup the cell renderers
     */
    private void setupCellRenderers() {
        TableColumnModel columnModel = table.getColumnModel();
        for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); ++columnIndex) {
            // Each column gets its own renderer instance.
            columnModel.getColumn(columnIndex).setCellRenderer(new NewsCellRenderer());
        }
    }

    /**
     * Create the popup menu.
     */
    private void createPopupMenu() {
        // create the popup menu
        popupMenu = new NPopupMenu();

        // ---- Options... ----
        JMenuItem optionsMI = new JMenuItem(OPTIONS_MENU_ITEM);
        // Given the view directly, so the action does not have to find the view from the event
        // source when it runs.
        NewsOptionAction optionAction = new NewsOptionAction();
        optionAction.setNewsView(newsView);
        optionsMI.addActionListener(optionAction);
        popupMenu.add(optionsMI);

        // ---- View submenu ----
        viewMenu = new ViewMenu(newsView);
        popupMenu.add(viewMenu);

        // ---- Print... ----
        JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        PrintAction printAction = new PrintAction();
        printAction.setPrintable(newsView);
        printMI.addActionListener(printAction);
        popupMenu.add(printMI);

        // The separator and the help item are added only when the master user has feature 58
        // enabled.
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            popupMenu.add(new JSeparator());
            // ---- Help ----
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(newsView);
            helpMI.addActionListener(helpAction);
            popupMenu.add(helpMI);
        }
        // Set after all items are added, so the menu font is set with every item already present,
        // including the optional help item.
        View.changeFontStatic(this.popupMenu, LAFSettings.getMenuFont());
    }

    /**
     * gets called when this component gains focus
     */
    public void focusGained(FocusEvent fe) {
        // do nothing, we don't care.
    }

    /**
     * gets called when this component loses focus
     */
    public void focusLost(FocusEvent fe) {
        // do nothing
    }

    /**
     * returns the table
     */
    public JTable getTable() {
        return table;
    }

    /**
     * returns the table model
     */
    public TableModel getTableModel() {
        return tableModel;
    }

    /**
     * returns the column model
     */
    public TableColumnModel getColumnModel() {
        return table.getColumnModel();
    }

    /**
     * sets the font of the table
     */
    public void setTableFont(Font newFont) {
        // Stored even when the table is still null, so getTableFont and saveLayout return the
        // latest font.
        tableFont = newFont;
        if (table != null) {
            table.setFont(tableFont);

            FontMetrics fontMetrics = getFontMetrics(tableFont);
            int fontHeight = fontMetrics.getHeight();
            // Row height follows the font, so a font whose metrics give a height of 14 pixels
            // makes 14-pixel rows.
            table.setRowHeight(fontHeight);

            // The header shares the table font, and is invalidated and revalidated so its height
            // changes with the new font.
            table.getTableHeader().setFont(tableFont);
            table.getTableHeader().invalidate();

            table.validate();
            table.getTableHeader().validate();
            table.getTableHeader().resizeAndRepaint();
            table.getTableHeader().revalidate();
        }

        // The parent is laid out again because the row and header heights may have changed; a view
        // not yet added skips this step.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * returns the font of the table
     */
    public Font getTableFont() {
        return tableFont;
    }

    /**
     * Add the combination double click mouse and popup trigger listener.
     */
    private void addMouseListener() {
        DoubleClickMouseListener ml = new DoubleClickMouseListener();
        table.addMouseListener(ml);
    }

    /**
     * This method is called when new data is available for the current symbol/catagory.
     */
    public void newsChanged(NewsListData newsListData) {
        // The model setter fires no event, so fireDataChanged must follow it for the table to
        // query the row count and cells again.
        tableModel.setNewsListData(newsListData);
        tableModel.fireDataChanged();
        if (tableModel.getRowCount() > 0) {
            // clear status
            setStatus(null);
            // If nothing already selected, then select the first row.
            int selectedRow = table.getSelectedRow();
            // Row 0 is selected only when no row is selected, so a selection the table still holds
            // after the refresh is kept.
            if (selectedRow < 0) {
                table.setRowSelectionInterval(0, 0);
            }
        } else {
            // Reached when the list is empty or the data is null, since getRowCount gives 0 in
            // both cases.
            setStatus("No News Found");
        }
    }

    /**
     * set status to this component
     */
    public void setStatus(String status) {
        // A null status clears the message, as newsChanged does when rows exist.
        scrollPane.setStatus(status);
    }

    /**
     * Handles both press and release because, depending on the platform, Swing may report the
     * popup trigger on either event.
     */
    class DoubleClickMouseListener extends MouseAdapter {
        /**
         * invoked when a mouse button has been pressed on this component.
         */
        public void mousePressed(MouseEvent me) {
            checkDoubleClick(me);
        }

        /**
         * invoked when a mouse button has been released on this component.
         */
        public void mouseReleased(MouseEvent me) {
            checkDoubleClick(me);
        }

        /**
         * This method checks for and acts upon double clicks and/or popup triggers.
         */
        private void checkDoubleClick(MouseEvent me) {
            if (!me.isPopupTrigger()) {
                int clickCount = me.getClickCount();

                // detect double click presses only
                if (clickCount > 1 && me.getID() == MouseEvent.MOUSE_PRESSED) {
                    // rowAtPoint gives -1 below the last row; the story lookup decides what that
                    // index yields, and a null story shows nothing.
                    int rowNum = table.rowAtPoint(new Point(me.getX(), me.getY()));
                    NewsListData newsListData = tableModel.getNewsListData();
                    if (newsListData != null) {
                        NewsData newsData = newsListData.getStoryAt(rowNum);
                        if (newsData != null) {
                            showStory(newsData);
                        }
                    }
                }
            } else {
                showPopup(me);
            }
        }

        /**
         * This shows the popup menu at the coordinates specified.
         */
        private void showPopup(MouseEvent me) {
            // Coordinates are relative to the component that received the click, which here is the
            // table.
            popupMenu.show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /**
     * Reads cells straight from the current NewsListData with no copy, so changes to that data
     * show only after a data-changed event.
     */
    class NewsTableModel extends AbstractTableModel {
        private NewsListData newsListData;

        public NewsTableModel() {
            super();
        }

        public Object getValueAt(int rowNum, int colNum) {
            // Stays null when there is no data, no story at the row, or an unknown column; for
            // example column 2 of row 0 gives the first story's headline.
            Object returnData = null;
            if (newsListData != null) {
                NewsData newsData = newsListData.getStoryAt(rowNum);

                if (newsData != null) {
                    switch (colNum) {
                        case TIME_COLUMN_INDEX: {
                            returnData = newsData.getStoryDateString();
                            break;
                        }
                        case SOURCE_COLUMN_INDEX: {
                            String source = newsData.getSource();
                            returnData = source;
                            break;
                        }
                        case SUBJECT_COLUMN_INDEX: {
                            String headline = newsData.getHeadline();

                            returnData = headline;
                            break;
                        }
                    }
                }
            }

            return returnData;
        }

        public int getColumnCount() {
            // Fixed at three, which matches the column index constants.
            return 3;
        }

        public int getRowCount() {
            int rowCount = 0;
            // With no data set the table has zero rows.
            if (newsListData != null)
                rowCount = newsListData.numOfStories();

            return rowCount;
        }

        public String getColumnName(int columnNum) {
            // A column index outside 0 to 2 gets an empty header name.
            String columnName = EMPTY_STRING;
            switch (columnNum) {
                case TIME_COLUMN_INDEX:
                    columnName = TIME_STRING;
                    break;
                case SOURCE_COLUMN_INDEX:
                    columnName = SOURCE_STRING;
                    break;
                case SUBJECT_COLUMN_INDEX:
                    columnName = SUBJECT_STRING;
                    break;
            }

            return columnName;
        }

        public void setNewsListData(NewsListData newsListData) {
            // Fires no event by itself; callers pair it with fireDataChanged, as newsChanged does.
            this.newsListData = newsListData;
        }

        public NewsListData getNewsListData() {
            return newsListData;
        }

        public void fireDataChanged() {
            fireTableDataChanged();
        }
    }


    /**
     * This returns the newsData for the story that is currently selected.
     *
     * @return NewsData for the selected story.
     */
    public NewsData getCurrentSelectedNews() {
        NewsData newsData = null;
        NewsListData newsListData = tableModel.getNewsListData();
        if (newsListData != null) {
            // No row sorter is installed, so the selected view row equals the index into the story
            // list.
            int row = table.getSelectedRow();
            if (row != -1)
                newsData = newsListData.getStoryAt(row);
        }

        return newsData;
    }

    /**
     * This attaches a NewsBodyDisplayListener which watches for double clicks in this
     * news list.
     *
     * @param newsBodyDisplayListener The listener to be attached.
     */
    public void addNewsBodyDisplayListener(NewsBodyDisplayListener newsBodyDisplayListener) {
        newsBodyDisplayListeners.addElement(newsBodyDisplayListener);
    }

    /**
     * This shows the specified newsData in the news body.
     *
     * @param newsData The news to be displayed
     */
    private void showStory(NewsData newsData) {
        // Walks the listeners by index and calls each one directly on the calling thread.
        for (int i = 0; i < newsBodyDisplayListeners.size(); i++) {
            NewsBodyDisplayListener newsBodyDisplayListener = newsBodyDisplayListeners.elementAt(i);
            newsBodyDisplayListener.showStory(newsData);
        }
    }


    /**
     * This loads the layout data into the component
     *
     * @param name        the name of the component
     * @param layout      the layout data
     */
    public void loadLayout(String name, SettingsData layout) {
        // ---- Font ----
        String fontName = layout.get(name + FONT_LID);
        String fontSizeName = layout.get(name + FONT_SIZE_LID);
        // The font is restored only when both the name and the size are saved, always as plain
        // style; for example "Dialog" with "12" gives plain 12 point. A size that fails to parse
        // is printed, and the current font is kept.
        if ((fontName != null) && (fontSizeName != null)) {
            try {
                int fontSize = USNumberFormatUtil.parseInt(fontSizeName);
                Font newFont = new Font(fontName, Font.PLAIN, fontSize);
                setTableFont(newFont);
            } catch (NumberFormatException e) {
                StringOut.println("fontSizeName:" + fontSizeName);
                e.printStackTrace();
            }

        }

        // restore the time column width
        String timeColumnWidthString = layout.get(name + TIME_WIDTH_LID);
        // A missing or unparsable width leaves the current preferred width, which is 100 from the
        // constructor unless set since.
        if (timeColumnWidthString != null) {
            try {
                int columnWidth = USNumberFormatUtil.parseInt(timeColumnWidthString);
                timeColumn.setPreferredWidth(columnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Get toolbar visibility
        String showToolbar = layout.get(name + "show_toolbar");
        if (showToolbar != null) {
            // Compared ignoring case; any other value unchecks the menu box and calls
            // toggleToolBar on the view.
            if (showToolbar.compareToIgnoreCase("true") == 0) {
                viewMenu.setToolBarCheckBox(true);
            }
            else {
                viewMenu.setToolBarCheckBox(false);

                // remove the toolbar
                newsView.toggleToolBar();
            }
        }

        // restore the source column width
        String sourceColumnWidthString = layout.get(name + SOURCE_WIDTH_LID);
        if (sourceColumnWidthString != null) {
            try {
                int columnWidth = USNumberFormatUtil.parseInt(sourceColumnWidthString);
                sourceColumn.setPreferredWidth(columnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // restore the subject column width
        String subjectColumnWidthString = layout.get(name + SUBJECT_WIDTH_LID);
        if (subjectColumnWidthString != null) {
            try {
                int columnWidth = USNumberFormatUtil.parseInt(subjectColumnWidthString);
                subjectColumn.setPreferredWidth(columnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This saves the layout data of the component
     *
     * @param name        the name of the component
     * @param layout      the layout data
     */
    public void saveLayout(String name, SettingsData layout) {
        // ---- Font ----
        layout.put(name + FONT_LID, tableFont.getName());
        // Only the name and size are saved, not the style, matching loadLayout, which always
        // rebuilds a plain font.
        layout.put(name + FONT_SIZE_LID, Integer.toString(tableFont.getSize()));

        // save time column width
        int timeColumnWidth = timeColumn.getWidth();
        // Saves the current on-screen width, so a column the user dragged keeps its size;
        // loadLayout restores it as the preferred width.
        layout.put(name + TIME_WIDTH_LID, Integer.toString(timeColumnWidth));

        // save source column width
        int sourceColumnWidth = sourceColumn.getWidth();
        layout.put(name + SOURCE_WIDTH_LID, Integer.toString(sourceColumnWidth));

        // save subject column width
        int subjectColumnWidth = subjectColumn.getWidth();
        layout.put(name + SUBJECT_WIDTH_LID, Integer.toString(subjectColumnWidth));

        // Writes "true" or "false", the values loadLayout compares against.
        if (!newsView.isToolBarVisible()) {
            layout.put(name + "show_toolbar", "false");
        }
        else {
            layout.put(name + "show_toolbar", "true");
        }
    }

    /** Listens to CycleHeadline events */
    class CycleNewsHeadlineListener extends EREventListener {
        public CycleNewsHeadlineListener(Object target) {
            // The target passed in is this view.
            super(target);
        }

        public void doEvent(EventObject e) {
            // Events for this listener are cast to CycleNewsHeadlineEvent before handling.
            doEvent((CycleNewsHeadlineEvent) e);
        }

        public void doEvent(CycleNewsHeadlineEvent e) {
            // Deferred to the event dispatch thread, since the display listeners work on Swing
            // components.
            SwingUtilities.invokeLater(() -> showStory(e.getNewsData()));
        }
    }

    public void cleanup() {
        EventRegistry.removeListener("CycleHeadline", this);
    }

    /**
     * Leaves the table unchanged; only newsChanged updates it.
     */
    @Override
    public void newsChangedFX(List<NewsData> list) {

    }

}
