/*
 * Hosts a LogTableModel in a scrolling table and manages layout saving, fonts, colors and mouse
 * actions for it. Symbols passed to postLogEvent are forwarded to the model, which builds rows
 * asynchronously. Columns come from the list given at construction, or a default Symbol plus Time
 * list. saveLayout and loadLayout store and restore column titles, widths and font under keys
 * prefixed by the layout name. A press of click count two or more on a cell, when it is not a
 * popup trigger, reads model column 0 as a symbol and cycles linked windows through
 * CycleEventManager.
 */
package com.rentazo.fa.view.log;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.alert.AlertPopup;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table view showing a log of symbol events.
 */
public class LogView extends JComponent implements LinkedComponent {
    /**
     * String identifying the layout
     */
    private static final String LAYOUT_ID = "Log";

    protected NTable table;
    protected NPopupMenu logPopupMenu;

    // Swing components for the display of the log
    protected JScrollPane scrollPane;
    /**
     * Owned by this view; its post thread runs from construction until cleanup.
     */
    protected LogTableModel model;

    // link to the other view components
    protected int linked = 1;

    // handle to the parent of this view
    protected MainFrame parentFrame;

    /**
     * Registered on both the table and this component in the constructor and removed in cleanup.
     */
    protected TableMouseListener tableMouseListener = new TableMouseListener();
    /**
     * Added to the table only when setupPopupMenu supplies a menu.
     */
    protected MouseAdapter logMouseListener = new LogViewMouseAdapter();

    protected AlertPopup popupMenu;

    // added for color scheme
    protected com.rentazo.fa.view.ColorScheme colorScheme;

    /**
     * Passed to CycleEventManager on a double-click; it is this view unless the three-argument
     * constructor supplies another.
     */
    protected LinkedComponent linkedComponent;

    /**
     * @param parentFrame
     * @param initList
     */
    public LogView(ILFrame parentFrame, List<FieldID> initList) {
        if (parentFrame instanceof MainFrame) {
            this.parentFrame = (MainFrame) parentFrame;
        } else {
            parentFrame = null;
        }

        setLayout(new BorderLayout());

        // setup the panel for displaying the log
        JPanel mainPanel = new JPanel(new BorderLayout());
        model = new LogTableModel();
        // A new LogCellRenderer is made for every cell request and reads colorScheme at that
        // moment, so a scheme change takes effect on the next paint.
        table = new NTable(model) {
            public TableCellRenderer getCellRenderer(int row, int column) {
                return new LogCellRenderer(
                        colorScheme);
            }
        };
        // The model needs the table to read view column order when the layout is saved.
        model.setTable(table);
        table.setName("table.log");
        // With no list, the default Symbol and Time columns are used.
        if (initList == null) {
            Vector<FieldID> dList = getDefaultFieldList();
            model.setColumnNameList(dList);
        } else {
            model.setColumnNameList(initList);
        }
        scrollPane = new JScrollPane(table);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setShowGrid(false);
        table.setRowSelectionAllowed(false);
        table.setShowVerticalLines(false);
        table.setColumnSelectionAllowed(false);

        table.addMouseListener(tableMouseListener);
        addMouseListener(tableMouseListener);

        mainPanel.add(scrollPane, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);

        // set the table properties
        table.setShowGrid(false);

        this.linkedComponent = this;
    }

    public LogView(ILFrame parentFrame, Vector<FieldID> initList, LinkedComponent linkedComponent) {
        // Runs the two-argument constructor first, then replaces the cycling target it set to this
        // view.
        this(parentFrame, initList);
        this.linkedComponent = linkedComponent;
    }

    /**
     * @return Scroll pane of table
     */
    public javax.swing.JScrollPane getTableScrollPane() {
        return this.scrollPane;
    }

    /**
     * getDefaultFieldList
     *
     * @return Vector
     */
    protected Vector<FieldID> getDefaultFieldList() {
        // Symbol comes from the known field list; Time is built by hand with ID -1 so the model
        // fills it with the current time when a symbol's data arrives.
        Vector<FieldID> fieldList = new Vector<FieldID>();
        FieldID fid = FieldIDList.get("Symbol");        //$NON-NLS-1$
        fieldList.addElement(fid);
        fid = new FieldID();
        fid.setID(-1);
        fid.setTitle(LogTableModel.TIME_STRING);
        fid.setStringID(LogTableModel.TIME_STRING);
        fieldList.addElement(fid);
        return fieldList;
    }

    /**
     * setPopupMenu
     *
     * @param popupMenu Popup menu (right-click)
     */
    public void setPopupMenu(AlertPopup popupMenu) {
        this.popupMenu = popupMenu;
    }

    /**
     * cleanup Remove the mouse listeners and clean up the model
     */
    public void cleanup() {
        // Listeners are removed before their references are dropped, and the model's post thread
        // is stopped last, so nothing should be posted to this view afterward.
        table.removeMouseListener(tableMouseListener);
        table.removeMouseListener(logMouseListener);
        removeMouseListener(tableMouseListener);

        tableMouseListener = null;
        logMouseListener = null;

        model.cleanup();
    }


    /**
     * @return JTable
     */
    public javax.swing.JTable getTable() {
        return this.table;
    }

    public LogTableModel getTableModel() {
        return this.model;
    }

    /**
     * Set the font on the table and its header
     */
    public void setTableFont(Font newFont) {
        // Row height follows the font's line height so rows neither clip nor leave gaps.
        if (this.table != null) {
            this.table.setFont(newFont);
            FontMetrics fontMetrics = this.getFontMetrics(newFont);
            int fontHeight = fontMetrics.getHeight();
            this.table.setRowHeight(fontHeight);
            this.table.getTableHeader().setFont(newFont);
            this.table.getTableHeader().invalidate();
            this.table.validate();
            this.table.getTableHeader().validate();
            this.table.getTableHeader().resizeAndRepaint();
            this.table.getTableHeader().revalidate();
        }

        // The parent is revalidated so the surrounding layout adapts to the new header height.
        Container parent = this.getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * Set the current color scheme for the log view. Changing the color scheme must be done in order to force the
     * table to be updated correctly
     */
    public void setCurrentColorScheme(com.rentazo.fa.view.ColorScheme newCS) {
        // Renderers read this field when created, which happens on every getCellRenderer call, so
        // the repaint below draws with the new scheme.
        this.colorScheme = newCS;
        int columnCount = this.table.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableCellRenderer cellRenderer = this.table.getCellRenderer(0, i);
            if (cellRenderer instanceof LogCellRenderer) {
                ((LogCellRenderer) cellRenderer).setColorScheme(this.colorScheme);
            }
        }
        this.repaint();
    }

    /**
     * add a message to the table - this fires the symbol changed event.
     */
    public synchronized void postLogEvent(String symbol) {
        // Returns once the symbol is queued; the row appears later.
        model.postLogEvent(symbol);
    }

    /**
     * add a message to the table - this fires the symbol changed event.
     */
    public void postLogEvent(String[] symbols) {
        // Each symbol is queued separately, in array order, and becomes its own row.
        for (int i = 0; i < symbols.length; i++) {
            model.postLogEvent(symbols[i]);
        }
    }

    /**
     * add a message to the table - this fires the symbol changed event.
     */
    public void postLogEvent(Collection<String> symbols) {
        for (String symbol: symbols) {
            model.postLogEvent(symbol);
        }
    }

    /**
     * clear the model
     */
    public void clear() {
        // Removes from the top until the table is empty; getRowCount also trims to MAX_ENTRIES,
        // and one data-changed event at the end repaints the table.
        LogTableModel model = (LogTableModel) this.table.getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        model.fireTableDataChanged();
    }

    public void saveLayout(String name, SettingsData layout) {

        // save the fidlist
        layout.put(name + LAYOUT_ID, this.model.getColumnNamesString());

        // save column widths
        TableColumnModel columnModel = this.table.getColumnModel();
        // Widths are stored in view order; with the name "Main" the keys are "MainLog",
        // "MainLogNumCols", "MainLogCol0" and so on.
        int colCount = columnModel.getColumnCount();
        layout.putInt(name + LAYOUT_ID + "NumCols", colCount);

        for (int i = 0; i < colCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            int width = column.getWidth();
            layout.putInt(name + LAYOUT_ID + "Col" + i, width);
        }

        columnModel.getColumn(0).getWidth();

    }

    public void loadLayout(String name, SettingsData layout) {
        // Load the fidlist
        Vector<FieldID> fieldVector = new Vector<FieldID>();
        String temp, columnNamesString = "";

        // A missing or empty entry falls back to the default columns.
        temp = layout.get(name + LAYOUT_ID);
        if (temp == null || temp.length() <= 0) {
            fieldVector = this.getDefaultFieldList();
        } else {
            columnNamesString = temp;

            // Titles were written with a trailing semicolon; StringTokenizer skips empty tokens,
            // so "Symbol;Time;" gives two titles.
            StringTokenizer strTok = new StringTokenizer(columnNamesString, ";");
            while (strTok.hasMoreTokens()) {
                temp = strTok.nextToken();

                FieldID fid = null;
                // Time is never looked up in the field list; it and any unknown title become an ID
                // -1 field whose title and string ID are the token itself.
                if (!LogTableModel.isSpecialFieldStringID(temp)) {
                    fid = FieldIDList.get(temp);
                }

                if (fid == null) { // not a known field, e.g. the time field
                    fid = new FieldID();
                    fid.setTitle(temp);
                    fid.setStringID(temp);
                    fid.setID(-1);
                }

                fieldVector.addElement(fid);
            }
        }
        // This fires a structure change that rebuilds the table columns, so widths are applied
        // only after it.
        model.setColumnNameList(fieldVector);

        // Resize the columns
        TableColumnModel columnModel = this.table.getColumnModel();
        // Widths go to column indexes in saved order; a missing key reads as -1 and is skipped,
        // leaving that column's width unchanged.
        int colCount = layout.getInt(name + LAYOUT_ID + "NumCols", 0);
        for (int i = 0; i < colCount; i++) {
            int width = layout.getInt(name + LAYOUT_ID + "Col" + i, -1);
            if (width >= 0) {
                TableColumn column = columnModel.getColumn(i);
                if (column != null) {
                    column.setPreferredWidth(width);
                }
            }
        }
        // The font is read under the bare layout name, falling back to the theme font.
        setTableFont(layout.getFont(name, LAFSettings.getThemeFont()));
    }

    public int getLinked() {
        return this.linked;
    }

    public void setLinked(int linked) {
        this.linked = linked;
    }

    public void cycleWindows(String symbol) {
        CycleEventManager.cycle(linkedComponent, symbol);
    }

    /**
     * Symbol changes from linked windows are ignored; this view only logs what is posted to it.
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event) {
    }

    public void setupPopupMenu(NPopupMenu inMenu) {
        this.logPopupMenu = inMenu;
        // Adds a second listener to the table; the constructor's listener still shows popupMenu
        // whenever that menu is set.
        this.table.addMouseListener(this.logMouseListener);
    }

    class TableMouseListener implements MouseListener {

        /**
         * showPopup
         *
         * @param me MouseEvent
         */
        private boolean showPopup(MouseEvent me) {
            boolean handledEvent = false;

            // the popup applies to the view as a whole, not to a single column
            if (me.isPopupTrigger() && popupMenu != null) {
                popupMenu.adjustMenuItems(-1, false);
                popupMenu.show(me.getComponent(), me.getX(), me.getY());
                handledEvent = true;
            }

            return handledEvent;
        }

        /**
         * mouseClicked
         *
         * @param e MouseEvent
         */
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * mouseEntered
         *
         * @param e MouseEvent
         */
        public void mouseEntered(MouseEvent e) {
        }

        /**
         * mouseExited
         *
         * @param e MouseEvent
         */
        public void mouseExited(MouseEvent e) {
        }

        /**
         * mousePressed
         *
         * @param e MouseEvent
         */
        public void mousePressed(MouseEvent e) {
            boolean handledEvent = showPopup(e);

            if (!handledEvent) {
                Point point = new Point(e.getX(), e.getY());
                int row = table.rowAtPoint(point);
                int col = table.columnAtPoint(point);

                // Needs a press with click count two or more on an actual cell; model column 0 is
                // read as the symbol, and an empty cell passes an empty string.
                if (e.getClickCount() >= 2 && row != -1 && col != -1) {
                    String symbol = (String) model.getValueAt(row, 0);
                    cycleWindows(symbol);
                }
            }
        }

        /**
         * mouseReleased
         *
         * @param e MouseEvent
         */
        public void mouseReleased(MouseEvent e) {
            // Popup triggers are checked on both press and release because platforms differ on
            // which event carries the trigger.
            showPopup(e);
        }

    }

    class LogViewMouseAdapter extends MouseAdapter {
        public LogViewMouseAdapter() {
        }
        public void mouseClicked(MouseEvent e) {
        }
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }
        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            // The menu set by setupPopupMenu is shown at the pointer; this adapter is registered
            // only after that menu is set.
            if (me.isPopupTrigger()) {
                logPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }
}
