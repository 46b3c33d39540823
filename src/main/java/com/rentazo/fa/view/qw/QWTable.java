package com.rentazo.fa.view.qw;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.event.ColorPackSettingsEvent;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.qw.EditPaneEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.fa.view.oe.NavPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

/**
 * Quote table view: a QWKeyedTable over a QuoteTableModel inside a scroll pane, listening on the
 * event registry for sorting, color scheme, color pack, custom field deletion and symbology
 * changes.
 */
public class QWTable extends View implements ListSelectionListener, TableColumnModelListener, LinkedComponent,
        GlobalGroupResultListener, ClipboardOwner, CustomerFieldSymbolListChangedListener, SymbolListListener,
        FormattingHintable
{

    /**
     * Popup action that inserts exactly one next contract.
     */
    private class InsertNextContractAction extends AbstractAction
    {
        public InsertNextContractAction()
        {
            // "Name" is the Action.NAME key, so this string is the menu item's label.
            putValue("Name", INSERT_NEXT_CONTRACT);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            insertContracts_actionPerformed(1);
        }
    }

    /**
     * Popup action that rolls to the next contract, then logs the action name.
     */
    private class RollToNextContractAction extends AbstractAction
    {
        public RollToNextContractAction()
        {
            putValue("Name", ROLL_TO_NEXT_CONTRACT);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            rollToNextContract_actionPerformed();
            StringOut.println(ROLL_TO_NEXT_CONTRACT + "...");
        }
    }

    /**
     * Re-sorts the model when the sort state of the column model changes.
     */
    private class SortChangedListener extends EREventListener
    {
        public SortChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            // Sort events are ignored until columnModel has been set.
            if (columnModel != null)
            {
                int sortIndex = columnModel.getSortColumnIndex();
                boolean isAscending = columnModel.getAscending();
                // Any open cell edit is cancelled before the rows are reordered, so an editor is
                // not left on a row index that now holds a different row.
                cancelCellEditing();
                model.sort(sortIndex, isAscending);
            }
        }
    }

    /**
     * Turns the add-pane and remove-pane menu commands into EditPaneEvents for the registered
     * listener.
     */
    private class EditPaneMenuItemListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent event)
        {
            if (editPaneActionListener != null)
            {
                String cmd = event.getActionCommand();
                if (cmd.equals(ADD_PANE))
                {
                    // Id 1 asks to add a pane and id 2 to remove one; the command is compared with
                    // the localized labels, which JMenuItem uses as its action command unless one
                    // is set.
                    editPaneActionListener.actionPerformed(new EditPaneEvent(QWTable.this, 1, "EditPane"));
                }
                else if (cmd.equals(REMOVE_PANE))
                {
                    editPaneActionListener.actionPerformed(new EditPaneEvent(QWTable.this, 2, "EditPane"));
                }
            }
        }
    }

    /**
     * Reapplies the current color scheme when that scheme is changed elsewhere.
     */
    private class ColorSchemeChangedListener extends EREventListener
    {
        public ColorSchemeChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            // Events of any other type are ignored.
            if (e instanceof ColorSchemeChanged)
            {
                doEvent((ColorSchemeChanged) e);
            }
        }

        public void doEvent(ColorSchemeChanged e)
        {
            // Only a change to the scheme currently in use is reapplied; changes to other schemes
            // are ignored.
            ColorScheme changedColorScheme = e.getColorScheme();
            // only reapply when the scheme in use is the one that changed
            if (changedColorScheme.equals(QWTable.this.getCurrentColorScheme()))
            {
                QWTable.this.setCurrentColorScheme(changedColorScheme);
            }
        }
    }

    /**
     * Redraws every cell when color pack settings change.
     */
    private class ColorPackSettingsChangedListener extends EREventListener
    {
        public ColorPackSettingsChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            // Other event types, and events arriving while model is null, are ignored.
            if (e instanceof ColorPackSettingsEvent && model != null)
            {
                model.forceRedrawAll();
            }
        }
    }

    /**
     * Saves the symbols in the group once per start of syncTimer.
     */
    private class SyncAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Stopping right after the save makes the timer a single-shot delay: symbols are saved
            // once, about 1000 ms after it is started.
            saveSymbolsInGroup();
            syncTimer.stop();
        }
    }

    /**
     * Removes every column whose title matches the deleted custom field.
     */
    private class CustomFieldDeleteListener extends EREventListener
    {
        public CustomFieldDeleteListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            Object source = event.getSource();
            if (source instanceof CustomTMField)
            {
                String columnName = ((CustomTMField) source).getTitle();
                // Index of the last column; on a model with no columns this is -1 and the loop
                // below does not run.
                int columnCount = model.getColumnCount() - 1;
                // walk backwards so deleting a column does not shift the ones still to check
                for (int columnIndex = columnCount; columnIndex >= 0; columnIndex--)
                {
                    // Matching ignores case, and every matching column is removed, not just the
                    // first.
                    if (model.getColumnFieldID(columnIndex).getTitle().equalsIgnoreCase(columnName))
                    {
                        deleteColumn(columnIndex);
                    }
                }
            }
        }
    }

    /**
     * Repaints the table when the preferred symbology changes.
     */
    private class PreferredSymbologyChangedListener extends EREventListener
    {
        public PreferredSymbologyChangedListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            // The repaint is posted to the Swing event thread, whatever thread the event arrives
            // on.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (ktable != null)
                    {
                        ktable.repaint();
                    }
                }
            });
        }
    }

    public static final String QWTABLE_FONT_STRING = "QWTable";
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String SELECT_COLUMNS = "Select Fields...";
    private static final String DELETE_COLUMN = stringBundle.getString("QW_Rem_Column_menu");
    private static final String UNSORT_COLUMN = stringBundle.getString("QW_UnsortColumn");
    private static final String OPTIONS_MENU_ITEM = stringBundle.getString("Options_mi");
    private static final String PRINT_MENU_ITEM = stringBundle.getString("Print_mi");
    private static final String HELP_MENU_ITEM = stringBundle.getString("HelpMenu");
    private static final String EDIT_MENU = stringBundle.getString("QW_Edit_menu");
    private static final String ADD_PANE = stringBundle.getString("QW_AddPane_menu");
    private static final String REMOVE_PANE = stringBundle.getString("QW_RemovePane_menu");
    private static final String INSERT_NEXT_CONTRACT = stringBundle.getString("QW_InsertNextContract_mi");
    private static final String INSERT_NEXT_CONTRACTS = stringBundle.getString("QW_InsertNextContracts_mi");
    private static final String ROLL_TO_NEXT_CONTRACT = stringBundle.getString("QW_RollToNextContract_mi");
    private static final String OPEN_SPREAD_MATRIX = stringBundle.getString("QW_OpenSpreadMatrix");
    private static final String CREATE_MLS = stringBundle.getString("QW_CreateMLS");
    private static final String CREATE_US_BASIS_SPREAD = stringBundle.getString("QW_Create_USBasisSpread");
    private static final String OPEN_BM = stringBundle.getString("QW_OpenBM");
    private static final String CREATE_US_BASIS_FLY_SPREAD = stringBundle.getString("QW_Create_USBasisFlySpread");
    private static final String AUTO_ADJUST_COL = "Auto-Fit";
    private static final String INSERT_TITLE_ROW = "Insert Section Title";
    private static final String EDIT_TITLE_ROW = "Edit Section Title";
    private static final String INSERT_TOTALS_ROW = "Insert Totals Row";
    private static final String EDIT_TOTALS_ROW = "Edit Totals Row";
    private static final String INSERT_ROW = "Insert Row";
    private static final String DELETE_ROW = "Delete Row";
    private static final String CUT_ROWS = "Cut Rows";
    private static final String COPY_ROWS = "Copy Rows";
    private static final String PASTE_ROWS = "Paste Rows";
    private static final String SEND_TO_BASKETS = "Send to Basket";
    private static final String REFRESH_SLECECT_ROWS = "Refresh Selected Rows";
    private static final String COLUMN_NAME_LID = "FieldName";
    private static final String COLUMN_TYPE_LID = "FieldType";
    private static final String COLUMN_ID_LID = "FieldID";
    private static final String COLUMN_FORMAT_LID = "FieldFormat";
    private static final String COLUMN_WIDTH_LID = "FieldWidth";
    private static final String SORT_COLUMN_INDEX_LID = "SortIndex";
    private static final String SORT_COLUMN_ASCENDING_LID = "SortAscending";
    private static final String NUM_COLUMNS_LID = "NumFields";
    private static final String NUM_ROWS_LID = "QWNumRows";
    private static final String EMPTY_STRING = "";
    /**
     * Same values as KeyEvent.VK_LEFT and KeyEvent.VK_RIGHT.
     */
    private static final int LEFT_ARROW_KEY_CODE = 37;
    private static final int RIGHT_ARROW_KEY_CODE = 39;
    private static int[] defaultQWFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118};
    /**
     * Same as defaultQWFieldIDs with one more field appended, used for LME tables.
     */
    private static int[] defaultLMEFieldIDs = {3921, 3841, 116, 3845, 3847, 35, 34, 3846, 104, 108, 118, 4153};
    private static final int TIME_BETWEEN_STEPS = 1000;
    private Timer syncTimer = new Timer(1000, new SyncAction());
    private static final int EVERY_MINUTE = 60000;
    /**
     * Fires every 60000 ms, one minute; started by the constructor only for non-LME tables.
     */
    private final Timer groupListReloadTimer = new Timer(60000, new ReloadGroupActionListener());
    /**
     * Shared by all tables; every constructor overwrites it with the current order-entry defaults.
     */
    private static OrderEntryDefaults defaults = null;
    private final QWKeyedTable ktable;
    private final QuoteTableModel model;
    private final transient KeyListener qwTableKeyListener = new QWTableKeyListener();
    private final JPanel parentPanel = new JPanel();
    private final ImportTableListener importTableListener;
    private final JScrollPane scrollpane;
    protected int linked = 1;
    Point navPoint = new Point();
    boolean navPointMoved = false;
    NavPopup navPopup = null;
    Timer navTimer;
    private Font tableFont;
    private NPopupMenu tablePopupMenu;
    private NPopupMenu fieldPopupMenu;
    protected final FieldMenuItemHandler selectFieldsListener = new FieldMenuItemHandler();
    private FieldFormatMenu formattingMI;
    private final EditPaneMenuItemListener editPaneMenuItemListener = new EditPaneMenuItemListener();
    private ActionListener editPaneActionListener = null;
    private JMenu editPanesMenu;
private JMenuItem addPaneMI;
    private JMenuItem removePaneMI;
    private boolean addPaneEnabled = true;
    private boolean removePaneEnabled = true;
    protected ViewMenu viewMenu;
    private Action prefsAction;
    private Action symbolListManagerAction;
    private Action fieldsAction;
    private Action refreshSelectedRowsAction;
    private Action insertRowAction;
    private Action deleteRowAction;
    private Action insertTitleRowAction;
    private Action editTitleRowAction;
    private Action insertTotalsRowAction;
    private Action editTotalsRowAction;
    private Action insertLMEContractAction;
    private JMenuItem rollToNextContractMI;
    private RollToNextContractAction rollToNextContractAction;
    private JMenuItem insertNextContractMI;
    private InsertNextContractAction insertNxtContractAction;
    private JMenu insertContractsMenu;
    private JMenuItem openSpreadMatrixMI;
    private Action openSpreadMatrixAction;
    private JMenuItem openBMMI;
    private Action openBMAction;
    private JMenuItem createMLSMI;
    private Action createMLSAction;
    private JMenuItem createUSBasisSpreadMi;
    private Action createUSBasisSpreadAction;
    private JMenuItem createUSBasisFlySpreadMi;

    private Action createUSBasisFlySpreadAction
;
    private Action cutRowsAction;
    private Action copyRowsAction;
    private Action pasteRowsAction;
    private Action sendToBasketsAction;
    private Action requestForQuoteAction;
    private Action createUserSpreadAction;
    private Action createCoveredUserSpreadAction;
    private JMenuItem unsortFieldMI = null;
    private QWSortTableColumnModel columnModel;
    private JTableHeader header;
    private MouseEvent lastMouseEvent;
    private AutoExport autoExport;
    private QWView parentQWView = null;
    private String viewName;
    private String windowID = "QuoteF";
    private GroupList currentGroupList;
    private SymbolListSource symbolListSource;
    private final boolean symbolIsEditable;
    private final boolean showHeader;
    private final boolean doPopup;
    private boolean movingSelection = false;
    private boolean gridOn = true;
    private boolean canSort = true;
    private boolean columnResized = false;
    private boolean allowSavingSymbols = true;
    private boolean showFilterFields = true;
    private boolean isActionEventBlocked = false;
    private boolean isLMETable = false;
    private JSeparator nextContractSeparator = new JSeparator();
    private int defaultFieldListID = 0;
    private boolean isEditLocked = false;

    public QWTable()
    {
        this(true);
    }

    public QWTable(boolean symbolIsEditable)
    {
        this(symbolIsEditable, true);
    }

    public QWTable(boolean symbolIsEditable, boolean showHeader)
    {
        // Popup and scroll bar on, no parent view.
        this(symbolIsEditable, showHeader, true, true, null);
    }

    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   QWView parentView,
                   boolean isLMETable)
    {
        // Starts with the model's default row count.
        this(symbolIsEditable, showHeader, doPopup, doScrollBar, QuoteTableModel.getDefaultNumRows(), parentView,
                isLMETable);
    }

    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   QWView parentView)
    {
        // Not an LME table, default row count.
        this(symbolIsEditable, showHeader, doPopup, doScrollBar, QuoteTableModel.getDefaultNumRows(), parentView,
                false);
    }

    /**
     * Builds the model and table from the default fields, wraps the table in a scroll pane,
     * applies the current color scheme, then registers the listeners; the key listener and column
     * model listener are attached only after the components exist.
     */
    public QWTable(
                   boolean symbolIsEditable,
                   boolean showHeader,
                   boolean doPopup,
                   boolean doScrollBar,
                   int numOfRows,
                   QWView parentView,
                   boolean isLMETable)
    {
        parentQWView = parentView;
        this.isLMETable = isLMETable;
        // Only non-LME tables reload their group list on the one-minute timer.
        if (!isLMETable)
        {
            groupListReloadTimer.start();
        }

        this.symbolIsEditable = symbolIsEditable;
        this.showHeader = showHeader;
        this.doPopup = doPopup;

        // Overwrites the static shared with every other QWTable instance.
        defaults = OESettingsData.getDefaults();

        tableFont = FontList.getThemeFont();
        parentPanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());

        List<ILFieldID> headerFields = getDefaultFields();

        // The array holds numOfRows entries, all null, which sets how many rows the model starts
        // with.
        model = getQuoteTableModel(headerFields, symbolIsEditable, new String[numOfRows], this);
        ktable = new QWKeyedTable(this.model, this);
        createTablePanel();

        JTableHeader header = ktable.getTableHeader();

        ktable.setBorder(new EmptyBorder(0, 0, 0, 0));
        ktable.setOpaque(true);
        ktable.setIntercellSpacing(new Dimension(0, 0));
        header.setBorder(new EmptyBorder(0, 0, 0, 0));

        // JScrollPane is where the JTable with all the headers goes..
        scrollpane = new JScrollPane(ktable);
        setCurrentColorScheme(ColorSchemeCollection.getMasterList().getCurrentColorScheme());

        if (doScrollBar)
        {
            showScrollBar();
        }
        else
        {
            hideScrollBar();
        }
        parentPanel.add(scrollpane, BorderLayout.CENTER);
        add(parentPanel, BorderLayout.CENTER);
        // Registered under the column model's toString(), so this listener only hears sort events
        // posted under that key.
        EventRegistry.addListener(ktable.getColumnModel().toString(), new SortChangedListener(this));
        // Run after every child has been added; the walk only reaches components present now, so
        // anything added later gets no key listener.
        addQWTableKeyListener(this, qwTableKeyListener);

        importTableListener = new ImportTableListener();

        EventRegistry.addListener("ColorSchemeChanged", new ColorSchemeChangedListener(this));
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingChangedListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));
        EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
        EventRegistry.addListener("COLOR_PACK_SETTINGS_EVENT", new ColorPackSettingsChangedListener(this));

        ktable.getColumnModel().addColumnModelListener(this);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        initNavToolTip();
    }

    public void setEditLockedChanged(boolean locked)
    {
        isEditLocked = locked;
        // Locking stops column resizing and reordering in the header and locks symbol editing in
        // the model; unlocking restores all three.
        ktable.getTableHeader().setResizingAllowed(!locked);
        ktable.getTableHeader().setReorderingAllowed(!locked);
        model.setLockSymbols(locked);
        repaint();
    }

    /**
     * Returns false when there is no model yet.
     */
    private boolean isSymbolEditable()
    {
        boolean isEditable = false;
        if (model != null && model.isSymbolEditable())
        {
            isEditable = true;
        }

        return isEditable;
    }

    public void addActionListener(ActionListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one, and null turns the
        // edit-pane menu items into no-ops.
        editPaneActionListener = listener;
    }

    public void addHorizontalScrollbarListener(QWView qwView)
    {
        scrollpane.getHorizontalScrollBar().addAdjustmentListener(qwView);
    }

    /**
     * Attaches the background popup-menu listener to the table.
     */
    private void addMouseListener()
    {
        ktable.addMouseListener(new BackgroundPopupMenuListener());
    }

    /**
     * Adds the key listener to the container and, recursively, to all of its child components.
     *
     * @param inComponent  container to start from
     * @param keyListener listener to add
     */
    private void addQWTableKeyListener(
                                       Container inComponent,
                                       KeyListener keyListener)
    {
        // Adds the listener to each child, walks into child containers, then adds it to the
        // container itself.
        Component[] components = inComponent.getComponents();

        for (Component component : components)
        {
            component.addKeyListener(keyListener);

            if (component instanceof Container)
            {
                addQWTableKeyListener((Container) component, keyListener);
            }
        }

        inComponent.addKeyListener(keyListener);
    }

    private void addLMEMenuItems(JComponent inPopupMenu)
    {
        // The menu item is added only when the master user has feature 187 enabled; otherwise
        // openBMAction and openBMMI stay unset.
        if (UserData.getMasterUser().isFeatureEnabled(187))
        {
            openBMAction = new OpenBMAction();
            openBMMI = new JMenuItem(openBMAction);
            inPopupMenu.add(openBMMI);
        }
    }

}
