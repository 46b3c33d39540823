package com.rentazo.fa.view.alert.log;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertFieldsLoadedListener;
import com.rentazo.fa.data.alert.LogFieldsChangedListener;
import com.rentazo.fa.data.alert.log.AlertLogCollection;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.alert.AlertMessageActionEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertPopup;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Alert Log View
 */
public class AlertLogView extends JComponent implements LinkedComponent, LogFieldsChangedListener
{
    //
    // Private Constants
    private static final String LAYOUT_ID  = "Log";
    private static final String NAMESPACED = "Namespaced";

    //
    // Private Members
    private TableRowSorter<AlertLogTableModel> logSorter = null;  // table sorter
    private AlertLogTableModel      model;                 // table model
    private JTable                  table;                 // table
    private JScrollPane             scrollPane;

    private Action                  deleteAction           = new DeleteAction();    // delete selected

    private TableMouseListener      tableMouseListener     = new TableMouseListener();
    private AlertLogCellRenderer    cellRenderer           = new AlertLogCellRenderer();    // table renderer
    private AlertLogActionCell.Editor actionCellEditor     = new AlertLogActionCell.Editor();
    private AlertLogActionCell.Renderer actionCellRenderer = new AlertLogActionCell.Renderer();

    private JButton                 selectAllButton        = new JButton("Select All");    // Select All button
    private JButton                 deselectAllButton      = new JButton("Deselect All");    // Deselect All button
    private JButton                 removeSelectedButton   = new JButton("Remove Selected");    // Remove Selected button

    private AlertPopup              popupMenu;
    private NPopupMenu              fieldPopupMenu;                                         // popup menu for the fields
    private ColorScheme             colorScheme;                                            // current color scheme

    private int                     linked                 = 1;

    private LinkedComponent         linkedComponent;

    private SearchPanel searchField = new SearchPanel();             //search text field to filter messages

    /**
     * creates a new alert log view control
     */
    public AlertLogView()
    {
        setLayout(new BorderLayout());

        model = new AlertLogTableModel();

        table = new JTable(model)
        {
            // custom render for the cells
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                // The renderer and the editor are picked by model column, so the action column
                // keeps its own cell renderer and editor after the user drags columns around.
                TableCellRenderer renderer = null;
                int modelColumn = convertColumnIndexToModel(column);

                if (model.isActionColumn(modelColumn))
                {
                    renderer = actionCellRenderer;
                }
                else
                {
                    renderer = cellRenderer;
                }

                return renderer;
            }

            // custom edit for the cells
            public TableCellEditor getCellEditor(int row, int column)
            {
                TableCellEditor editor = null;
                int modelColumn = convertColumnIndexToModel(column);

                if (model.isActionColumn(modelColumn))
                {
                    editor = actionCellEditor;
                }
                else
                {
                    editor = super.getCellEditor(row, column);
                }

                return editor;
            }
        };
        // The model keeps a reference to the table it backs.
        model.setTable(table);

        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.GRAY));

        // The sorter also carries the search filter, so sorting and filtering both use view
        // indices. Clicks are converted back to model rows before use.
        logSorter = new TableRowSorter<AlertLogTableModel>( model );
        table.setRowSorter( logSorter );
        searchField.addKeyListener(new LogKeyListener());
        // Clearing the search box drops the filter straight away instead of waiting for the next
        // key release.
        searchField.addClearActionListener( e -> logSorter.setRowFilter(null) );

        NSwingUtils.showGrid(table, false);
        table.setName("table.log");
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        table.addMouseListener(tableMouseListener);
        // Also listening on the viewport lets the popup open when clicking the empty area below
        // the last row.
        scrollPane.getViewport().addMouseListener(tableMouseListener);

        initHeaderPopupMenu();
        table.getTableHeader().addMouseListener(new HeaderMouseListener());
        addMouseListener(tableMouseListener);

        setDeleteAction(deleteAction);

        initButton(selectAllButton);
        initButton(deselectAllButton);
        initButton(removeSelectedButton);

        CellConstraints cell = new CellConstraints();
        FormLayout buttonLayout = new FormLayout(
                "3dlu, default:grow, 3dlu, default, 3dlu, default, 3dlu, default, 3dlu", // columns
                "3px, default, 2px" );    // rows
        buttonLayout.addGroupedColumn(2);
        buttonLayout.addGroupedColumn(4);

        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(buttonLayout);
        buttonPanel.add(searchField.getComponent(), cell.xy(2, 2));
        buttonPanel.add(selectAllButton, cell.xy(4, 2));
        buttonPanel.add(deselectAllButton, cell.xy(6, 2));
        buttonPanel.add(removeSelectedButton, cell.xy(8, 2));

        add(scrollPane, BorderLayout.CENTER);

        add(buttonPanel, BorderLayout.SOUTH);

        // initialize local members
        linkedComponent = this;

        // add action listener for the all button
        selectAllButton.addActionListener(ae -> {
            if (table != null)
            {
                table.selectAll();
            }
        });

        // add action listener for the deselect all button
        deselectAllButton.addActionListener(ae -> {
            if (table != null)
            {
                table.clearSelection();
            }
        });

        // add action listener for the remove selected button
        removeSelectedButton.addActionListener(ae -> {
            if (table != null)
            {
                clearSelected(false);
            }
        });
        // listen for messages that were acknowledged or cleared so we can remove them from the log
        EventRegistry.addListener("AlertMessageActionEvent", new AlertMessageActionListener(this));
        addComponentNames();
    }

    /**
     * set the unique names on all components in this class so that test scripts can find
     * the components
     */
    private void addComponentNames()
    {
        selectAllButton.setName("button.select.all");
        deselectAllButton.setName("button.deselect.all");
        removeSelectedButton.setName("button.remove");
    }

    /**
     * initialize the popup menu for the header
     */
    private void initHeaderPopupMenu()
    {
        fieldPopupMenu = new NPopupMenu();
        JMenuItem insertMI;
        insertMI = new JMenuItem("Select Fields...");
        fieldPopupMenu.add(insertMI);

        // add action listener for the menu item
        insertMI.addActionListener(ae -> new AlertLogFieldSelectionDialog(AlertLogView.this, AlertLogCollection.instance().getColumns(), AlertLogView.this));

        // set the menu font
        View.changeFontStatic(fieldPopupMenu, LAFSettings.getMenuFont());
    }

    /**
     * class to listen for mouse events on the table header. If the mouse is right click: show popup menu
     */
    class HeaderMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        /**
         * show popup menu
         * @param me
         */
        private void showPopup(MouseEvent me)
        {
            if (me.isPopupTrigger())
            {
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    /**
     * initialize the button
     * @param button
     */
    private void initButton(JButton button)
    {
        Insets insets = button.getMargin();
        // Only the left and right margins are narrowed to 4; top and bottom keep the button's
        // default.
        insets.left = 4;
        insets.right = 4;
        button.setMargin(insets);
        button.setOpaque(false);
    }

    /**
     * add delete action to the delete key
     */
    private void setDeleteAction(Action deleteAction)
    {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Delete work while focus is on any child of this
        // view, such as the table. It removes only rows that have been acknowledged.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete Action");
        getActionMap().put("Delete Action", deleteAction);
    }

    /**
     * This listener watches for acknowledges or cleared AlertMessageActionEvents and
     * removes the message from the log if necessary.
     */
    private class AlertMessageActionListener extends EREventListener
    {
        public AlertMessageActionListener(Object target)
        {
            super(target);
        }

        public void doEvent(EventObject e)
        {
            doEvent((AlertMessageActionEvent)e);
        }

        public void doEvent(final AlertMessageActionEvent event)
        {
            // Events posted by this view's own model are skipped; a double-click acknowledgement
            // is posted with the model as source. Others are passed to the model through
            // InvokeLater instead of inline in the listener.
            if (event.getSource() != model)
            {
                new InvokeLater() {
                    public void run()
                    {
                        model.handleAlertMessageActionEvent(event);
                    }
                }.invoke();
            }
        }
    }

    /**
     * set the popup menu to show up when the user right clicks on an item in the table
     * @param popupMenu
     */
    public void setPopupMenu(AlertPopup popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    /**
     * cleanup the log
     */
    public void cleanup()
    {
        // Deregisters the event listener and the mouse listener and cleans up the model.
        EventRegistry.removeListener("AlertMessageActionEvent", this);
        table.removeMouseListener(tableMouseListener);
        scrollPane.getViewport().removeMouseListener(tableMouseListener);
        removeMouseListener(tableMouseListener);
        tableMouseListener = null;
        model.cleanup();
    }

    /**
     * called when the tab is selected, set the selection on the first row
     */
    public void tabSelected()
    {
        // A selection the user already made is kept; the first row is selected only when there is
        // none.
        if ((table.getRowCount() > 0) && (table.getSelectedRowCount() == 0))
        {
            table.addRowSelectionInterval(0, 0);    // select the first row
            NSwingUtils.makeRowVisible(table, 0);    // now bring it to the front
        }
    }

    /**
     * get the table
     * @return table
     */
    public JTable getTable()
    {
        return table;
    }

    /**
     * get the table model
     * @return AlertLogTableModel
     */
    public AlertLogTableModel getTableModel()
    {
        return model;
    }

    /**
     * set the font on the table
     * @param newFont
     */
    public void setTableFont(Font newFont)
    {
        if (table != null)
        {
            table.setFont(newFont);

            FontMetrics fontMetrics = getFontMetrics(newFont);
            int fontHeight = fontMetrics.getHeight();
            // Four pixels of padding over the font height; a 15-pixel font gives 19-pixel rows.
            table.setRowHeight(fontHeight + 4);
            table.getTableHeader().setFont(newFont);
            table.getTableHeader().invalidate();
            table.validate();
            table.getTableHeader().validate();
            table.getTableHeader().resizeAndRepaint();
            table.getTableHeader().revalidate();
        }
        // The parent is revalidated so that a row height or header size changed by the new font is
        // laid out.
        Container parent = getParent();
        if (parent != null)
        {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * set the new color scheme on the component
     * @param newCS
     */
    public void setCurrentColorScheme(ColorScheme newCS)
    {
        colorScheme = newCS;
        cellRenderer.setColorScheme(colorScheme);
        actionCellRenderer.setColorScheme(colorScheme);
        actionCellEditor.setColorScheme(colorScheme);

        // A null scheme still reaches the renderers and the editor, but leaves the viewport
        // background as it was.
        if (colorScheme != null)
        {
            Color bg = colorScheme.getColor("BG");    // filler
            scrollPane.getViewport().setBackground(bg);
        }

        repaint();
    }

    /**
     * clear all rows in the table
     * @param forceClear  true to force removing all rows even they have not been acknowledged.
     */
    public void clear(boolean forceClear)
    {
        // do this from the end of the table to the beginning
        int failCount = 0;       // count how many we could not remove
        boolean allRemoved = true;       // set to false if we could not remove one of the messages

        // Walk from the last row down to row 0, so that removing a row never shifts the index of a
        // row not yet visited.
        for (int row = (model.getRowCount() - 1); row >= 0; row--)
        {
            // A row that can't be removed stays in place and is counted, so all failures are
            // reported together in one dialog after the loop.
            if (!model.removeLogRow(row, forceClear))
            {
                failCount++;
                allRemoved = false;
            }
        }

        if (!allRemoved)
        {
            showClearErrorMessage(failCount);
        }
    }

    /**
     * show an error message that we could not clear the log
     * @param failCount
     */
    private void showClearErrorMessage(int failCount)
    {
        // Singular and plural wording for the failure dialog; failCount is at least 1 here.
        if (failCount == 1)
        {
            JOptionPane.showMessageDialog(
                    SwingUtilities.windowForComponent(table),
                    "Unable to clear 1 alert from the log. Please acknowledge \nthe alert before removing it from the log.");
        }
        else
        {
            JOptionPane
            .showMessageDialog(SwingUtilities.windowForComponent(table), "Unable to clear "
                    + failCount
                    + " alerts from the log. Please acknowledge \nthe alerts before removing them from the log.");
        }
    }

    /**
     * clear the selected rows in the table
     * @param forceClear true to force removing all rows even they have not been acknowledged.
     */
    public void clearSelected(boolean forceClear)
    {
        int selectedCount = table.getSelectedRowCount();

        if (selectedCount > 0)
        {
            int failCount = 0;       // count how many we could not remove
            boolean allRemoved = true;       // set to false if we could not remove one of the messages
            int firstSelecteRow = -1; //used to keep the same row selected if one is successfully removed

            // removing all rows except for one will remove all and code will auto select row.
            // If the selected row was the last row it will fail and keep selection
            int rows[] = table.getSelectedRows();
            int modelRows[] = Arrays.stream(rows).map(table::convertRowIndexToModel).sorted().toArray();

            // do this from the end of the table to the beginning
            // this will keep the selection highlighted if a remove fails on only one
            for ( int x=rows.length-1; x >= 0; x-- )
            {
                int row = modelRows[x];

                if (!model.removeLogRow(row, forceClear))
                {
                    failCount++;
                    allRemoved = false;
                }

                if (x==0)
                {
                    firstSelecteRow = rows[0];
                }
            }

            if (!allRemoved)
            {
                showClearErrorMessage(failCount);
                // With exactly one failure and one row still selected, the failed row kept its
                // selection. If it was the only row selected, selection moves to the row after it.
                // For example, a failed lone row 3 becomes row 4, clamped below if 4 is past the
                // end. The selection is then cleared so the block below reselects.
                if (table.getSelectedRowCount() == 1 && failCount == 1)
                {
                    firstSelecteRow = table.getSelectedRow();

                    if (selectedCount == 1)
                    {
                        firstSelecteRow++;
                    }

                    table.clearSelection();
                }
            }

            //if we sucessfully removed any rows, reselect a row in the same position or before
            if (table.getSelectedRowCount() == 0)
            {
                if (firstSelecteRow >= table.getRowCount())
                    firstSelecteRow = table.getRowCount() -1;

                if (firstSelecteRow >= 0)
                {
                    table.addRowSelectionInterval(firstSelecteRow, firstSelecteRow);
                }
            }
        }
    }

    /**
     * save off the current column layout
     * @param name
     * @param layout
     */
    public void saveLayout(String name, SettingsData layout)
    {
        List<String> viewColumnFields = new ArrayList<>();
        TableColumnModel columnModel = table.getColumnModel();

        int count = columnModel.getColumnCount();

        for (int c = 0; c < count; c++)
        {
            TableColumn column = columnModel.getColumn(c);    // get the column information
            int width = column.getWidth();
            int modelIndex = table.convertColumnIndexToModel(c);    // get the column index in the model

            // ask the model what field is related to the column
            AlertField field = model.getColumnField(modelIndex);
            if (field != null)
            {
                // Widths are keyed by field id, not by position, so they survive column
                // reordering. For name "Main" and id "Ticker" the key is "MainLogCol.Ticker".
                layout.putInt(name + LAYOUT_ID + "Col." + field.getJEXLId(), width);
                viewColumnFields.add(field.getJEXLId());
            }
        }
        // The view-order field ids are saved under name + "LogNamespaced", for example
        // "Action;Type;Time". Columns with no field are left out of both the widths and this list.
        String columnFieldIDsString = viewColumnFields.stream().collect(Collectors.joining(";"));
        layout.put(name + LAYOUT_ID + NAMESPACED, columnFieldIDsString.toString() );
    }

    /**
     * establish the layout with the the settings
     * @param name
     * @param layout
     */
    public void loadLayout(String name, SettingsData layout)
    {
        LoadLayoutAction loadLayout = new LoadLayoutAction(name, layout);

        // The layout is applied now if the alert fields are already loaded, otherwise once through
        // a listener when they arrive.
        if (AlertFieldCollection.instance().isFieldsLoaded())
        {
            StringOut.println("OE is already connected, loading the alert log fields");
            loadLayout.loadLayout();
        }
        else
        {
            AlertFieldCollection.instance().addServiceConnectionListener(new AlertServiceListener(loadLayout));
        }
    }

    class AlertServiceListener implements AlertFieldsLoadedListener
    {
        private LoadLayoutAction  loadLayout;

        public AlertServiceListener(LoadLayoutAction loadLayout)
        {
            this.loadLayout = loadLayout;
        }

        /**
         * the alert service is ready
         */
        public void alertFieldsLoaded()
        {
            StringOut.println("The alert service became available, loading the log fields");
            // The listener removes itself before loading, so each registration applies the layout
            // only once.
            AlertFieldCollection.instance().removeServiceConnectionListener(this);
            loadLayout.loadLayout();
        }
    }

    class LoadLayoutAction
    {
        private String DEFAULT_MSG = "Alerts: loading default set of log fields";
        private String name;
        private SettingsData layout;

        public LoadLayoutAction(String name, SettingsData layout)
        {
            this.name = name;
            this.layout = layout;
        }

        /**
         * walk through the layout and apply the settings
         */
        public void loadLayout()
        {
            boolean saveConvertedFields = false;

            // get field NAMESPACED
            String columnFieldIDsString = layout.get(name + LAYOUT_ID + NAMESPACED);
            // Falls back when nothing is saved under this name or the system property
            // alert.log.reset is "true". The older ALERTOption "LogField" setting is tried first,
            // then the fixed default list.
            if (Util.isEmpty(columnFieldIDsString) || Boolean.getBoolean("alert.log.reset"))
            {
                // read the default standard log rows from the alert option settings
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                SettingsData oldSettings = settingsCollection.get("ALERTOption");
                if (oldSettings != null)
                {
                    String fieldNames = oldSettings.get("LogField", null);    // attempt to read the old settings for LogField
                    if (fieldNames != null && fieldNames.length() > 0)
                    {
                        columnFieldIDsString = fieldNames;
                        saveConvertedFields = true;
                    }
                    else
                    {
                        StringOut.println(DEFAULT_MSG);
                        columnFieldIDsString = "Action;Type;Time;Ticker;Criteria;Last;High;Low;Volume";
                    }
                }
                else
                    // no old settings, read the defaults
                {
                    StringOut.println(DEFAULT_MSG);
                    columnFieldIDsString = "Action;Type;Time;Ticker;Criteria;Last;High;Low;Volume";
                }
            }

            // search through string and its ; delimited values and get the associated alert fields for passing to the model
            List<AlertField> ids = new ArrayList<>();
            if (columnFieldIDsString != null && columnFieldIDsString.length() > 0)
            {
                // StringTokenizer skips empty tokens, so "Type;;Time" yields two fields. Ids that
                // findLogField doesn't know are dropped silently, and the saved order is kept.
                StringTokenizer strTok = new StringTokenizer(columnFieldIDsString, ";");
                while (strTok.hasMoreTokens())
                {
                    String token = strTok.nextToken();
                    AlertField field = AlertFieldCollection.instance().findLogField(token);
                    if (field != null)
                    {
                        ids.add(field);
                    }
                }
            }

            // collect the ids of the fields converted from the old settings
            if (saveConvertedFields)
            {
                List<String> fieldIds = new ArrayList<>();
                for (AlertField field : ids)
                {
                    fieldIds.add(field.getJEXLId());
                }
            }

            // set the fields in the model, they will automatically be set into the table via the model data change
            model.logFieldsChange(ids);

            // set the column widths after we finish processing the event queue
            SwingUtilities.invokeLater(() -> setColumnWidths(layout, name));

        }
    }

    /**
     * walk through the columns in the table and apply the widths as defined in the settings
     * @param layout
     * @param name
     */
    private void setColumnWidths(SettingsData layout, String name)
    {
        TableColumnModel columnModel = table.getColumnModel();
        int count = table.getColumnCount();
        for (int c = 0; c < count; c++)
        {
            int modelIndex = table.convertColumnIndexToModel(c);

            // ask the model what field is related to the column
            AlertField field = model.getColumnField(modelIndex);
            if (field != null)
            {
                // -1 means no width was saved for this field, and that column keeps its current
                // width.
                int width = layout.getInt(name + LAYOUT_ID + "Col." + field.getJEXLId(), -1);
                // The column count is checked again because the column model may not match the
                // table's count.
                if ((width >= 0) && (c < columnModel.getColumnCount()))
                {
                    TableColumn column = columnModel.getColumn(c);    // get the column information
                    if (column != null)
                    {
                        column.setPreferredWidth(width);
                    }
                }
            }
        }
    }

    // LinkedComponent
    public int getLinked()
    {
        return linked;
    }

    /**
     * required method to implement the LinkedComponent interface
     * */
    public void setLinked(int linked)
    {
        this.linked = linked;
    }

    /**
     * empty required method to implement the LinkedComponent interface
     */
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
    {
    }

    // end LinkedComponent implementation

    /**
     * delete action performed
     */
    private class DeleteAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            clearSelected(false);    // clear selected rows
        }
    }

    private class TableMouseListener extends MouseAdapter
    {
        private boolean showPopup(MouseEvent me)
        {
            boolean handledEvent = false;

            // Returns true only when the event is the platform's popup trigger and a popup has
            // been set. Checked on both press and release because the trigger comes on press on
            // some platforms and on release on others.
            if (me.isPopupTrigger() && popupMenu != null)
            {
                popupMenu.adjustMenuItems(-1, false);
                popupMenu.show(me.getComponent(), me.getX(), me.getY());
                handledEvent = true;
            }

            return handledEvent;
        }

        @Override
        public void mouseClicked(MouseEvent me)
        {
            // A plain left click on a row cycles its symbol only if CycleEventManager treats the
            // click as a cycle event and the row has symbol data.
            if (!me.isPopupTrigger() && me.getButton() == MouseEvent.BUTTON1)
            {
                // determine the row that was clicked on
                Point point = new Point(me.getX(), me.getY());
                int row = table.rowAtPoint(point);

                if (row != -1)
                {
                    int modelRow = table.convertRowIndexToModel(row);
                    AlertLogTableModel.AlertLogRow logRow = model.getLogRowAt(modelRow);
                    SymbolData symInfo = logRow.getSymbolData();
                    if (CycleEventManager.isCycleMouseEvent(me) && symInfo != null)
                    {
                        CycleEventManager.cycle(this, symInfo.getSubscribedSymbolString());
                    }
                }
            }
        }

        /**
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         *
         */
        public void mousePressed(MouseEvent e)
        {
            boolean wasPopup = showPopup(e);
            if (!wasPopup)
            {
                Point point = new Point(e.getX(), e.getY());
                int row = table.rowAtPoint(point);

                if (row != -1)
                {
                    // A double-click acknowledges an alert that isn't acknowledged yet and tells
                    // other listeners. The flash stops and the row repaints even if it was already
                    // acknowledged.
                    if (e.getClickCount() >= 2)
                    {
                        int modelRow = table.convertRowIndexToModel(row);
                        AlertLogTableModel.AlertLogRow logRow = model.getLogRowAt(modelRow);
                        AlertBase alert = logRow.getAlertEvent();
                        if (alert != null && !alert.isAcknowledeged())
                        {
                            alert.setAcknowledged(true);

                            // The model is the event source, so this view's own
                            // AlertMessageActionListener ignores the event.
                            AlertMessageActionEvent event = new AlertMessageActionEvent(model, logRow.getAlertEvent(), AlertMessageActionEvent.Action.ACKNOWLEDGED); // contains a reference to the model that is posting the event and the alert that is being acknowledged
                            EventRegistry.postEvent("AlertMessageActionEvent", event);
                        }

                        logRow.stopFlash();
                         model.fireTableRowsUpdated(modelRow, modelRow);
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }
    }

    //logFieldsChange implemented by AlertLogTableModel
    public void logFieldsChange(List<AlertField> fieldList)
    {
        model.logFieldsChange(fieldList);
    }

    private void filterTable()
    {
        final String text = searchField.getText();

        // Empty or null search text removes the filter and shows every row.
        if (text == null || text.length() == 0)
        {
            logSorter.setRowFilter(null);
            return;
        }

        if (logSorter == null)
        {
            return;
        }

        try
        {
            // build the filter here so an invalid pattern is caught below
            RowFilter<AlertLogTableModel, Integer> filter = RowFilter.regexFilter("(?i)" + text);
            SwingUtilities.invokeLater(() -> {
                logSorter.setRowFilter(filter);
            });
        }
        catch(PatternSyntaxException pse)
        {
            pse.printStackTrace();
            JOptionPane.showMessageDialog(this,  "<html>Invalid regex <b>" + text + "</b></html>", "Invalid Regex", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    class LogKeyListener extends KeyAdapter
    {
        @Override
        public void keyReleased(KeyEvent e)
        {
            filterTable();
        }
    }
}
