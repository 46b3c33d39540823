/*
 * Shows a live time-and-sales table for a group of symbols. Trades are gathered by a
 * TSGroupSymbolSubscriber and moved into the TSGroupTableModel by a Swing timer on each tick,
 * unless the view is paused. Loading or clearing a symbol list and applying preferences all pause
 * the view, reset the model and the subscriber, and then resume. The visible columns are picked
 * from a checkbox popup on the table header. They are saved to and restored from layout settings
 * as a property name and width for each view column. Pressing on a trade row sends its symbol to
 * linked windows through CycleEventManager.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The view contains the data table for all the prices and other fields. This class
 * handles any creating the table view and event related behaviors attached to
 * the table that are not handled by the table or table model.
 */
public class TSGroupTableView extends View implements TSGroupConstants {

    /**
     * Suffixes appended to the layout name to form settings keys; for layout "g", the count goes
     * under "g.NumColumns" and column 2's width under "g.Column2.Width".
     */
    private static final String NUM_COLUMNS_LID = ".NumColumns";
    private static final String COLUMN_LID = ".Column";
    private static final String COLUMN_NAME_LID = ".PropertyName";
    private static final String COLUMN_WIDTH_LID = ".Width";

    /**
     * Starting delay of the redraw timer; each tick may replace it with
     * UserData.getSleepTime(SLEEP_TIME, MIN_SLEEP_TIME).
     */
    private static final int SLEEP_TIME = 600; // millis
    private static final int MIN_SLEEP_TIME = 50; // millis

    /**
     * The same instance is handed to the symbol subscriber at construction; setPreferences swaps
     * this reference and pushes the new one to the subscriber and the model.
     */
    private TSGroupPreferences prefs = new TSGroupPreferences();

	private Font menuFont;

	private FieldPopupMouseListener fieldPopupMouseListener;
    private NPopupMenu fieldPopupMenu;
    private FieldMenuItemAction fieldMenuItemAction;
    /**
     * Keyed by field property name, so a table column's property can be mapped back to its
     * checkbox item.
     */
    private Map<String, FieldCheckboxMenuItem> fieldMenuItems = new Hashtable<>();

    private JScrollPane tableScrollpane;
    private JTable table;
    private TSGroupTableModel model;

    private TablePopupMenuListener popupMenuListener;
    private NPopupMenu popupMenu;

    private PauseManager pauseManager = new PauseManager();
    private TSGroupParentView tsGroupParentView;

    private Timer redrawTimer;

    private TSGroupSymbolSubscriber symbolSubscriber;

    private CycleMouseListener cycleMouseListener = new CycleMouseListener();

    /**
     * Display name of the loaded list; null when nothing is loaded or after clearSymbolList, which
     * makes loadSymbolListIfDifferent always do a full load.
     */
    private String symbolListName = null;

    /**
     * Creates new TSGroupTableView
     */
    public TSGroupTableView(TSGroupParentView tsGroupParentView) {
        this.tsGroupParentView = tsGroupParentView;
        // The theme font goes into prefs first because initComponents reads prefs.getFont() to set
        // the table font.
        prefs.setFont(LAFSettings.getThemeFont());
        this.menuFont = LAFSettings.getMenuFont();
        if (menuFont == null) {
            menuFont = FontList.getDefaultFont();
        }
        // Creates the table and model, so it must run before the table gets listeners;
        // symbolSubscriber is still null during this call.
        initComponents();
        table.addMouseListener(cycleMouseListener);
        // Built after the components so it receives the prefs whose font was just applied.
        symbolSubscriber = new TSGroupSymbolSubscriber(prefs);
        // From here the timer fires on the Swing event thread and starts moving trades into the
        // model.
        initRedrawRow();
    }
    
    public void cleanup() {
        // The subscriber and the timer are stopped before the rows are removed, so no tick adds
        // rows to a model that is being disposed.
        symbolSubscriber.dispose();
        if (redrawTimer != null) {
            redrawTimer.stop();
        }
        
        model.removeAllRows();
        model.dispose();
        if (popupMenuListener != null) {
            removeMouseListener(popupMenuListener);
            table.removeMouseListener(popupMenuListener);
            popupMenuListener = null;
        }
    }

    /**
     * Creates all the sub components and data models used by this class.
     */
    private void initComponents() {
        // create the model first so the table is initialized from it in the constructor
        model = new TSGroupTableModel(this);

        // create table and set up custom column model for rendering cells
        table = new JTable(model);
        table.setName("table.grouptimeandquotes");
        
        // Installed before createDefaultColumnsFromModel so that those first columns pass through
        // its addColumn and get the custom renderer.
        TSGroupColumnModel columnModel = new TSGroupColumnModel(table, model);
        table.setColumnModel(columnModel);
        table.createDefaultColumnsFromModel();
        // Later fireTableStructureChanged calls rebuild the columns from the model through this
        // same column model, which resets their widths.
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);

        // set up table appearance
        NSwingUtils.showGrid(table, false);
        // With auto resize off, each column keeps the width set on it and the scroll pane scrolls
        // sideways instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // set initial column widths in the model and match them to the table columns
        this.model.initColumnWidths(table);

        // add an extra popup menu item to allow user to choose columns
        setupFieldPopupMenu();
        // Overrides each checkbox's default-selected state with the columns the table actually
        // has.
        updateSelectedFieldMenuItemsFromTable();
        
        // Runs before the scroll pane exists; setTableFont only revalidates a parent when there is
        // one.
        setTableFont(prefs.getFont());

        // create scrollpane with table for scrolling
        tableScrollpane = new JScrollPane(table);
        table.setBackground(LAFSettings.getColorScheme().getBackgroundColor());
        tableScrollpane.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());
            
        // set up window popup menu
        setupTablePopupMenu();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tableScrollpane, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Passes a message to the symbol subscriber.
     * @param message
     */
    public void addMessage(String message) {
        // Guarded because the subscriber is created only after initComponents.
        if (this.symbolSubscriber != null) {
            this.symbolSubscriber.addMessage(message);
        }
    }

    public String getSymbolListName() {
        return symbolListName;
    }

    /**
     * A list with the same display name as the loaded one is updated in place, keeping the
     * existing rows; any other name, or no list loaded yet, triggers a full load that clears the
     * rows. A null list is ignored.
     */
    public void loadSymbolListIfDifferent(TSGroupSymbolList symbolList) {
        if (symbolList == null) {
            return;
        }
        
        String newSymbolListName = symbolList.getDisplayName();
        
        String prevSymbolListName = symbolListName;
        
        if (      (prevSymbolListName != null)
               && (prevSymbolListName.equals(newSymbolListName))     ) {
        
            // Paused while the subscriber's list changes; the finally block resumes even if the
            // update throws.
            pauseManager.setPaused(true);

            try {
                symbolSubscriber.updateSymbolList(symbolList);
            } finally {
                pauseManager.setPaused(false);
            }
        } else { // load the group list as a whole whether we already have one loaded or not
            loadSymbolList(symbolList);
        }
    }

    /**
     * Loads a symbol list.
     * @param symbolList
     */
    public void loadSymbolList(TSGroupSymbolList symbolList) {
        if (symbolList == null) {
            return;
        }

        // Recorded before loading so that updateTitle at the end sees the new name.
        symbolListName = symbolList.getDisplayName();

        StringOut.println("Loading T&S Group Symbol List: " + symbolListName);

        // pause normal reporting and do reset of the trades table and symbol subscriber
        pauseManager.setPaused(true);

        try {
            // Rows are cleared before the subscriber gets the new list, so old trades are not
            // mixed with the new list's trades.
            model.removeAllRows();
            symbolSubscriber.setSymbolList(symbolList);
        } finally {
            pauseManager.setPaused(false);
        }

        tsGroupParentView.updateTitle();
    }

    public void clearSymbolList() {
        StringOut.println("Clear T&S Group Symbol List: " + this.symbolListName);

        symbolListName = null;

        // pause normal reporting and do reset of the trades table and symbol subscriber
        pauseManager.setPaused(true);
        model.removeAllRows();
        symbolSubscriber.clearSymbolList();
        pauseManager.setPaused(false);

        tsGroupParentView.updateTitle();
    }

    public void handlePreferencesAction() {
        TSGroupPreferences prefs = getPreferences();
        // The dialog gets the live prefs object and this view.
        TSGroupPreferencesDialog dialog = new TSGroupPreferencesDialog(View.getParentILFrame(this).getFrame(), true, prefs, this);

        // The result is read as soon as the dialog is built. Only an OK click applies its
        // preferences, with fromAction true, which also queues the PREFS_SET_DEBUG message through
        // the subscriber.
        if (dialog.getOkButtonClicked()) {
            prefs = dialog.getPreferences();
            setPreferences(prefs, true);
        }

        // Focus goes back to the parent whether or not OK was clicked.
        if (tsGroupParentView != null) {
            tsGroupParentView.setInitialFocus();
        }
    }

    public TSGroupPreferences getPreferences() {
        return this.prefs;
    }

    /**
     * Pauses the view, pushes the prefs to the subscriber and the model, then applies font and
     * colors. fireTableDataChanged repaints every row with the new settings before resuming.
     * loadLayout calls this with fromAction false, so no message is queued.
     */
    public void setPreferences(TSGroupPreferences prefs, boolean fromAction) {
        StringOut.println("Group T&S setting preferences");
        this.prefs = prefs;

        pauseManager.setPaused(true);
        this.symbolSubscriber.setPreferences(prefs);
        if (fromAction) {
            this.symbolSubscriber.addMessage(PREFS_SET_DEBUG);
        }
        this.model.setPreferences(prefs);

        setTableFont(prefs.getFont());
        // When there is a parent view, the color scheme goes through it; otherwise it is applied
        // here directly.
        if (tsGroupParentView != null) {
            tsGroupParentView.setCurrentColorScheme(prefs.getColorScheme());
        } else {
            setCurrentColorScheme(prefs.getColorScheme());
        }
        model.fireTableDataChanged();

        pauseManager.setPaused(false);
    }

    public void setCurrentColorScheme(ColorScheme newCS) {
        // A null scheme is ignored and the current colors stay.
        if (newCS != null) {
            super.setCurrentColorScheme(newCS);
            setRenderersColorScheme(newCS);
            if (table != null) {
                table.setBackground(newCS.getBackgroundColor());
            }
            if (tableScrollpane != null) {
                tableScrollpane.getViewport().setBackground(newCS.getBackgroundColor());
            }
            repaint();
        }
    }

    /**
     * Each column is given its own renderer by TSGroupColumnModel, so every column's renderer is
     * looked up and updated separately; row 0 is just the index used for the lookup.
     */
    private void setRenderersColorScheme(ColorScheme newCS) {
        // find the cell renderer and change the color scheme
        int columnCount = table.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(0, i);
            if (cellRenderer instanceof TSGroupCellRenderer) {
                ((TSGroupCellRenderer) cellRenderer).setColorScheme(newCS);
            }
        }
    }
    
    public void setFont(Font inFont) {
        // The table is null until initComponents creates it, including during any call made while
        // the superclass is being built.
        if (table != null) {
            table.setFont(inFont);
            FontMetrics fontMetrics = getFontMetrics(inFont);
            int fontHeight = fontMetrics.getHeight();
            // The row height equals the font height; for example, a font whose metrics give 16
            // pixels makes 16-pixel rows.
            table.setRowHeight(fontHeight);
        }
        super.setFont(inFont);
    }
    
    public void setTableFont(Font newFont) {
        Font tableFont = newFont;
        // Stored in prefs as well, so prefs and the table always agree on the font that gets
        // saved.
        prefs.setFont(tableFont);
        if (table != null) {
            table.setFont(tableFont);
            FontMetrics fontMetrics = getFontMetrics(tableFont);
            int fontHeight = fontMetrics.getHeight();
            table.setRowHeight(fontHeight);
            
            // The header gets the same font and is revalidated so that its height follows the new
            // font.
            table.getTableHeader().setFont(tableFont);
            table.getTableHeader().invalidate();
            
            table.validate();
            table.getTableHeader().validate();
            
            table.getTableHeader().resizeAndRepaint();
            table.getTableHeader().revalidate();
        }

        // The parent is revalidated so that the surrounding layout picks up the new row and header
        // sizes.
        Container parent = getParent();
        if (parent != null) {
            parent.invalidate();
            parent.validate();
        }
    }

    /**
     * The order is base view settings, then preferences, then columns; loadLayout reads them in
     * the same order.
     */
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        prefs.saveLayout(name, layout);
        saveLayoutColumns(name, layout);
    }

    /**
     * Columns are restored before setPreferences reapplies font and colors without queuing a
     * message.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        prefs.loadLayout(name, layout);
        loadLayoutColumns(name, layout);
        
        setPreferences(this.prefs, false);
    }

    private void saveLayoutColumns(String name, SettingsData layout) {

        // Walks view order and converts each index to the model, so columns the user dragged are
        // saved in their on-screen order. The width saved is the current width, not the preferred
        // width.
        TableColumnModel columnModel = table.getColumnModel();

        int numOfColumns = table.getColumnCount();
        
        layout.putInt(name + NUM_COLUMNS_LID, numOfColumns);

        for (int c = 0; c < numOfColumns; c++) {
            int modelColumn = table.convertColumnIndexToModel(c);
            TableColumn tc = columnModel.getColumn(c);

            String columnPrefix = name + COLUMN_LID + c;

            int columnWidth = tc.getWidth();
            String columnName = model.getColumnProperty(modelColumn);
            
            layout.put(columnPrefix + COLUMN_NAME_LID, columnName);
            layout.putInt(columnPrefix + COLUMN_WIDTH_LID, columnWidth);
        }
    }

    private void loadLayoutColumns(String name, SettingsData layout) {
        // A missing count reads as 0, which leaves the current columns unchanged.
        int numColumns = layout.getInt(name + NUM_COLUMNS_LID, 0);

        if (numColumns > 0) {

            List<TSGroupTableModel.TableField> fields = new ArrayList<>();
            HashMap<String, Integer> widthMap = new HashMap<>();

            for (int i = 0; i < numColumns; i++) {
                String columnPrefix = name + COLUMN_LID + i;
                String property = layout.get(columnPrefix + COLUMN_NAME_LID);
                int width = layout.getInt(columnPrefix + COLUMN_WIDTH_LID, -1);
                
                // A missing width (read as -1), a negative width or one above the scaled bound of
                // 400 falls back to the field's preferred width; for example, a saved 900 becomes
                // -1 when the bound is 400.
                if ((width < 0) || (width > ScaleUtil.deriveSize(400))) {
                    width = -1;
                }

                TSGroupTableModel.TableField field = null;

                // Unknown or missing property names are skipped, so fewer columns than numColumns
                // may come back. A property saved twice is added twice, and the later width wins
                // in widthMap.
                if (property != null) {
                    field = TSGroupTableModel.getAvailableTableField(property);
                }

                if (field != null) {
                    fields.add(field);
                    if (width != -1) {
                        widthMap.put(field.getPropertyName(), width);
                    } else {
                        widthMap.put(field.getPropertyName(), field.getPreferredWidth());
                    }
                }
            }

            // If no saved name is recognized, the current columns are left as they are.
            if (fields.isEmpty()) {
                return;
            }

            // apply the columns to the model first, then restore their widths
            model.setColumns(fields);
            // The structure change makes the JTable rebuild its columns, which resets widths, so
            // the widths are applied afterwards by index; index c matches fields because the new
            // columns follow model order.
            model.fireTableStructureChanged();

            for (int c = 0; c < fields.size(); c++) {
                TSGroupTableModel.TableField field = fields.get(c);
                String property = field.getPropertyName();
    
                Integer width = widthMap.get(property);
                if (width != null) {
                    TableColumn tc = table.getColumnModel().getColumn(c);
                    tc.setPreferredWidth(width.intValue());
                }
            }

            // Brings the header checkboxes in line with the restored columns.
            updateSelectedFieldMenuItemsFromTable();

        }
    }
    
    public boolean isPaused() {
        return pauseManager.isPaused();
    }

    public void handlePausedAction() {
        pauseManager.handlePausedAction();
        
        tsGroupParentView.setInitialFocus();
    }

    /**
     * Holds the single pause flag shared by the timer and the list-loading methods, and paints the
     * toolbar pause button red while paused.
     */
    private class PauseManager {

        private boolean isPaused = false;
        private Color normalBg = null;
        private Color normalFg = null;
        private Color pauseBg = new Color(200, 0, 20);
        private Color pauseFg = Color.WHITE;

        private JToggleButton getPauseButton() {
            JToggleButton pauseBtn = null;

            // Looks up the toolbar component registered as "Pause"; setPaused uses the result
            // without a null check, so the toolbar must supply a JToggleButton under that name.
            Component comp = tsGroupParentView.getToolBar().getToolBarComponent("Pause");
            if (comp instanceof JToggleButton) {
                pauseBtn = (JToggleButton) comp;
            }

            return pauseBtn;
        }

        public void handlePausedAction() {
            setPaused(!isPaused());
        }

        public boolean isPaused() {
            return this.isPaused;
        }

        /**
         * Setting the same value again still reapplies the button colors and updates the title.
         */
        public void setPaused(boolean doPause) {
            boolean wasPaused = this.isPaused;
            this.isPaused = doPause;

            JToggleButton pauseButton = getPauseButton();
            pauseButton.setSelected(this.isPaused);

            if (this.isPaused) {
                if (! wasPaused) {
                    // The button's normal colors are captured only on the first move into pause
                    // and are reused for every later resume.
                    if (normalBg == null) {
                        normalBg = pauseButton.getBackground();
                        normalFg = pauseButton.getForeground();
                    }
                }
                pauseButton.setBackground(pauseBg);
                pauseButton.setForeground(pauseFg);
            } else {
                pauseButton.setBackground(normalBg);
                pauseButton.setForeground(normalFg);
            }

            // The title is updated on every call so that it can reflect the current pause state.
            tsGroupParentView.updateTitle();
        }
    }
    
    /**
     * The custom column model that assigns the cell renderer to added columns
     */
    private static class TSGroupColumnModel extends NTableColumnModel {

        /**
         * Creates new TSGroupColumnModel
         */
        public TSGroupColumnModel(JTable table, TSGroupTableModel model) {
            super(table);
            // The table model listens to column events from this column model.
            addColumnModelListener(model);
        }

        public void removeColumn(TableColumn aColumn) {
            super.removeColumn(aColumn);
        }

        /**
         * Overridden to assign the proper renderer when columns get added
         */
        public void addColumn(TableColumn aColumn) {
            super.addColumn(aColumn);
            // The renderer is set after super.addColumn, and each column gets a fresh
            // TSGroupCellRenderer, including columns recreated after a structure change.
            aColumn.setCellRenderer(new TSGroupCellRenderer());
        }

        public TableColumn getColumn(int columnIndex) {
            return super.getColumn(columnIndex);
        }

    }

    /**
     * Creates the popup menu for the window
     */
    private void setupTablePopupMenu() {

        JMenuItem optionsMI = new JMenuItem(PREFS_MENU_ITEM);
        optionsMI.setFont(menuFont);
        // The preferences action is bound to the parent view, not to this view.
        TSGroupPreferencesAction optionAction = new TSGroupPreferencesAction();
        optionAction.setParentView(tsGroupParentView);
        optionsMI.addActionListener(optionAction);
        ViewMenu viewMenu = new ViewMenu(tsGroupParentView);

        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);
        popupMenu.add(optionsMI);
        popupMenu.add(viewMenu);

        popupMenuListener = new TablePopupMenuListener();
        // Listens on the panel, the table and the viewport, so a right-click on the empty area
        // below the last row also opens the menu.
        this.addMouseListener(popupMenuListener);
        table.addMouseListener(popupMenuListener);
        tableScrollpane.getViewport().addMouseListener(popupMenuListener);
    }

    /**
     * Mouse listener to handle popup menu
     */
    private class TablePopupMenuListener extends MouseAdapter {
        /**
         * Override the pressed event and show a popup here
         */
        public void mousePressed(MouseEvent me) {
            // Both press and release are checked because Swing reports the popup trigger on press
            // on some platforms and on release on others.
            showPopup(me);
        }

        /**
         * Override the released event and show a popup here
         */
        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        /**
         * Shows the popup
         * 
         * @param me
         *            the evt which should be a popup trigger
         */
        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger() && popupMenu != null) {
                popupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }
    
    private void initRedrawRow() {
        ActionListener redrawActionListener = new RedrawRowsActionListener();

        redrawTimer = new Timer(SLEEP_TIME, redrawActionListener);
        // Coalescing merges ticks that queue up while the event thread is busy into one run, so
        // each backlog is drained once.
        redrawTimer.setCoalesce(true);
        redrawTimer.start();
    }

    /**
     * Timer listener that moves collected trades into the table
     */
    private class RedrawRowsActionListener implements ActionListener {
        /**
         * Mirrors the timer's current delay so that setDelay is called only when the user setting
         * changes.
         */
        private int sleepTime = SLEEP_TIME;
        /**
         * Reused buffer that the subscriber fills on each tick; it is emptied after use.
         */
        private List<TSGroupRowData> tradesList = new ArrayList<>();
        /**
         * Starts false to match PauseManager's initial state, so the first tick adds no message
         * row.
         */
        private boolean lastWasPaused = false; // keep track of if we have a previous paused or resume point
        
        /*
        * Do the processing for the action
        */
        public void actionPerformed(ActionEvent e) {
            // The delay is rechecked on every tick, so a changed setting takes effect from the
            // next tick.
            checkSleepTime();
            
            boolean isPausedNow = pauseManager.isPaused();

            // A message row is added only when a tick sees a state different from the last tick; a
            // pause and resume that both happen between two ticks add nothing.
            if (lastWasPaused != isPausedNow) {
                // add a message row when the pause state changes
                String message = (isPausedNow ? PAUSE_DEBUG : RESUME_DEBUG);
                TSGroupTableView.this.model.addRowData(new TSGroupRowData(message));
                
                lastWasPaused = isPausedNow;
            }

            // While paused, trades are left in the subscriber and are picked up by the first
            // unpaused tick.
            if (isPausedNow == false) { // not paused so we proceed, otherwise wait a bit
                TSGroupTableView.this.symbolSubscriber.getAndClearTradesList(tradesList);
                
                if (!tradesList.isEmpty()) {
                    for (TSGroupRowData data : tradesList) {
                        // Rows are added in the order the subscriber returned them.
                        TSGroupTableView.this.model.addRowData(data);
                    }
                    
                    tradesList.clear();
                }
            }
        }

        private void checkSleepTime() {
            // The current default and minimum delays are passed in, so the user setting decides
            // the delay for each tick.
            int newSleepTime = UserData.getSleepTime(SLEEP_TIME, MIN_SLEEP_TIME);
            if (sleepTime != newSleepTime) {
                sleepTime = newSleepTime;
                if (redrawTimer != null) {
                    redrawTimer.setDelay(sleepTime);
                }
            }
        }
    }
    
    private void setupFieldPopupMenu() {
        fieldMenuItemAction = new FieldMenuItemAction();
        fieldPopupMouseListener = new FieldPopupMouseListener();

        fieldPopupMenu = new NPopupMenu();
        fieldPopupMenu.setFont(menuFont);
        
        // One checkbox item per available field, whether or not it is shown now;
        // updateSelectedFieldMenuItemsFromTable later fixes the check marks.
        List<TSGroupTableModel.TableField> fields = TSGroupTableModel.getAvailableTableFields();
        
        // add the menu items for the fields
        for (TSGroupTableModel.TableField field: fields) {
            FieldCheckboxMenuItem menuItem = new FieldCheckboxMenuItem(field);
            fieldPopupMenu.add(menuItem);
            menuItem.setFont(menuFont);
            
            fieldMenuItems.put(field.getPropertyName(), menuItem);
        }
        
        // now add the mouse listener to the table header so we can show the menu on right click
        JTableHeader header = this.table.getTableHeader();
        // The header popup for choosing columns is separate from the table popup, which holds the
        // preferences and view menus.
        header.addMouseListener(fieldPopupMouseListener);
    }
    
    private void updateSelectedFieldMenuItemsFromTable() {
        for (FieldCheckboxMenuItem menuItem: fieldMenuItems.values()) {
            // Every item is unchecked first, and then only the properties present as columns are
            // checked again.
            menuItem.setSelectedQuietly(false); // set unselected for false, since we're just doing a sync
        }

        int numOfColumns = table.getColumnCount();
        
        for (int c = 0; c < numOfColumns; c++) {
            int modelColumn = table.convertColumnIndexToModel(c);

            String columnProp = this.model.getColumnProperty(modelColumn);
            
            FieldCheckboxMenuItem menuItem = fieldMenuItems.get(columnProp);
            if (menuItem != null) {
                menuItem.setSelectedQuietly(true);
            }
        }
    }

    /**
     * Starts checked according to the field's default selection and forwards its own clicks to the
     * shared fieldMenuItemAction.
     */
    private class FieldCheckboxMenuItem extends JCheckBoxMenuItem implements ActionListener {
        TSGroupTableModel.TableField field;

        public FieldCheckboxMenuItem(TSGroupTableModel.TableField field) {
            super(field.getDisplayName(), field.isDefaultSelected());
            this.field = field;

            addActionListener(this);
        }

        public TSGroupTableModel.TableField getTableField() {
            return this.field;
        }

        /**
         * Detaches this item's listener while the state changes and then reattaches it, so a sync
         * does not go through handleSelection.
         */
        public void setSelectedQuietly(boolean selected) {
            removeActionListener(this);
            setSelected(selected);
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            fieldMenuItemAction.actionPerformed(e);
        }
    }
    
    private class FieldPopupMouseListener extends MouseAdapter {
        /**
         * Shows the popup menu
         * 
         * @param me
         *            MouseEvent
         */
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        /**
         * Shows the popup menu
         * 
         * @param me
         *            MouseEvent
         */
        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        /**
         * Shows the popup menu
         * 
         * @param me
         *            MouseEvent
         */
        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                // The menu exists before this listener is attached, so no null check is needed.
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }
    }

    /**
     * Action used to handle when a menu item is clicked
     */
    private class FieldMenuItemAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src instanceof FieldCheckboxMenuItem) {
                FieldCheckboxMenuItem menuItem = (FieldCheckboxMenuItem) src;
                handleSelection(menuItem);
            }
        }

        /**
         * Runs after the checkbox has toggled, so isSelected is the new state. Unchecking when
         * fewer than 2 columns remain re-checks the item and returns; for example, with only one
         * column left, unchecking it leaves the table unchanged.
         */
        private void handleSelection(FieldCheckboxMenuItem menuItem) {
            boolean isSelected = menuItem.isSelected();

            if ( ! isSelected && TSGroupTableView.this.model.getColumnCount() < 2) {
                menuItem.setSelected(true);
                return; // don't remove the only column that's left
            }

            List<TSGroupTableModel.TableField> currentFields = new ArrayList<>();
            HashMap<String, Integer> widthMap = new HashMap<>();

            // Stays true until the newly checked field has been placed at its default index; if it
            // is never placed, it is appended after the loop.
            boolean needsAdded = isSelected; // if we're not turning this field on, then we don't need to process and add it
            TSGroupTableModel.TableField changedField = menuItem.getTableField();

            TableColumnModel columnModel = TSGroupTableView.this.table.getColumnModel();
            int numOfColumns = TSGroupTableView.this.table.getColumnCount();

            // The column list is rebuilt in the current on-screen order, and each column keeps its
            // current width.
            for (int c = 0; c < numOfColumns; c++) {
                TableColumn tc = columnModel.getColumn(c);
                int columnWidth = tc.getWidth();

                int modelColumn = TSGroupTableView.this.table.convertColumnIndexToModel(c);

                String columnProp = TSGroupTableView.this.model.getColumnProperty(modelColumn);
                TSGroupTableModel.TableField field = TSGroupTableModel.getAvailableTableField(columnProp);

                if (isSelected) {
                    // insert this field where it's default index is supposed to be
                    if (changedField.getDefaultIndex() == c) {
                        currentFields.add(changedField);
                        widthMap.put(changedField.getPropertyName(), changedField.getPreferredWidth());
                        needsAdded = false;
                    }

                    currentFields.add(field);
                    widthMap.put(field.getPropertyName(), columnWidth);
                } else {
                    // we're removing this column, so only add columns that do not match this field
                    if ( ! columnProp.equals(changedField.getPropertyName())) {
                        currentFields.add(field);
                        widthMap.put(field.getPropertyName(), columnWidth);
                    }
                }
            }

            if (needsAdded) {
                currentFields.add(changedField);
                widthMap.put(changedField.getPropertyName(), changedField.getPreferredWidth());
            }

            // apply the columns to the model first, then restore their widths
            TSGroupTableView.this.model.setColumns(currentFields);
            // As in loadLayoutColumns, the rebuild resets widths, so they are reapplied by index;
            // the new field gets its preferred width and the others keep theirs.
            TSGroupTableView.this.model.fireTableStructureChanged();

            for (int c = 0; c < currentFields.size(); c++) {
                TSGroupTableModel.TableField field = currentFields.get(c);
    
                Integer width = widthMap.get(field.getPropertyName());
                if (width != null) {
                    TableColumn tc = TSGroupTableView.this.table.getColumnModel().getColumn(c);
                    tc.setPreferredWidth(width.intValue());
                }
            }
        }
    }
    
    /**
     * Registered for click, press and release, but checkCycleEvent acts only on a left-button
     * press, so each gesture triggers at most one cycle.
     */
    private class CycleMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
            checkCycleEvent(me);
        }

        public void mousePressed(MouseEvent me) {
            checkCycleEvent(me);
        }

        public void mouseReleased(MouseEvent me) {
            checkCycleEvent(me);
        }

        private void checkCycleEvent(MouseEvent me) {
            // Alt clicks and popup triggers never cycle, so the right-click menus don't also send
            // a symbol.
            if (me.isAltDown() || me.isPopupTrigger()) {
            	return;
        	}
            if (me.getButton() == MouseEvent.BUTTON1 && me.getID() == MouseEvent.MOUSE_PRESSED) {
                int clickCount = me.getClickCount();
                
                // With single-click cycling off, only the second press of a double click cycles;
                // with it on, only the first press does. A triple-click press (count 3) does
                // nothing.
                if (clickCount == 2) {
                    if ( ! UserData.isEnableSingleClickCycling()) {
                        doCycleOutWindow(me);
                    }
                } else if (clickCount == 1) {
                    if (UserData.isEnableSingleClickCycling()) {
                        doCycleOutWindow(me);
                    }
                }
            }            
        }
        
        private void doCycleOutWindow(MouseEvent me) {
            if ((tsGroupParentView != null) && (table != null) && (model != null)) {
                // rowAtPoint gives -1 for a point below the last row.
                int row = table.rowAtPoint(new Point(me.getX(), me.getY()));
                if (row < 0) {
                    return; // do not cycle unless its a valid item
                }
                
                TSGroupRowData data = model.getRowData(row);
                // Message rows, such as the pause and resume markers, carry no symbol and never
                // cycle.
                if ((data == null) || data.isMessageRow()) { // no cycle no data or if it's only a message data row
                    return;
                }
                
                SymbolData symbolData = data.getSymbolData();
                if (symbolData == null) {
                    return;
                }
                
                String cycleSymbol = symbolData.getSubscribedSymbolString();
                
                if ( cycleSymbol != null && ! cycleSymbol.isEmpty()) {
                    // Nothing is sent unless the toolbar reports a link value other than 0.
                    int linkedValue = getLinked();
                    
                    if (linkedValue != 0) { // 0 means not linked
                    	// The listener itself is passed as the event source, and the link value is
                    	// used as the target window number.
                    	CycleEventManager.CycleEventMap cycleMap = new CycleEventManager.CycleEventMap(this,cycleSymbol).windowNum(linkedValue).symbolData(symbolData);
                    	// Expired futures are flagged so that the receiving windows can handle a
                    	// contract that is no longer active.
                    	if (symbolData.isFuture() && symbolData.isExpired()) {
                    		cycleMap.cycleExpiredFutures(true);
                    	}
                    	CycleEventManager.cycle(cycleMap);
                    }
                }
            }
        }
    }
    /**
     * Returns 0 when there is no parent view or toolbar, which doCycleOutWindow treats as not
     * linked.
     */
    public int getLinked() {
    	int linkedValue = 0;
    	
    	if ((tsGroupParentView != null)) {
    		if (tsGroupParentView.getToolBar() != null) {
    			linkedValue = tsGroupParentView.getToolBar().getLinked();
    		}
    	}
    	return linkedValue;
    }
    
}
