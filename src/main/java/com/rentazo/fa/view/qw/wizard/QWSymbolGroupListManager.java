/*
 * A Swing dialog that lists the saved symbol group lists in a sorted table and lets the user
 * create, edit, copy and delete them through SymbolListWizard. Each change is saved to the master
 * UserData and posted as a GroupListEvent. When built with hasQWButtons, a second table holds the
 * ordered QuoteWatch buttons. That table is seeded by loadCurrentButtonLists and changed by the
 * move buttons, double-clicks and drag-and-drop; buttonListChanged records whether it was touched.
 * Callers construct the dialog, optionally load the current buttons, call showDialog, and on true
 * read getButtonList and isButtonListChanged. Both tables share the name-based GroupListWrapper,
 * so moves between them depend on its equals.
 */
package com.rentazo.fa.view.qw.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.ListSelectorLayoutPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.ObjectListTransferHandler;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.qw.QWLinkedPropertyButton;
import com.rentazo.util.StringComparator;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog that supplies a GUI to create, edit, copy and delete <code>GroupList</code> objects, and optionally to
 * arrange the <code>GroupList</code> objects shown as QuoteWatch buttons. To use this dialog, the
 * <code>showDialog</code> method should be called; if it returns true, the caller can retrieve the button lists with
 * the <code>getButtonList</code> method.
 */
public class QWSymbolGroupListManager extends NDialog implements ActionListener
{
  /**
   * actionPerformed detects the OK and Cancel presses by comparing the event's action command with
   * these two bundle strings.
   */
  final private static String OK_STR = theStringBundle.getString("OK_Str");//$NON-NLS-1$

  final private static String CANCEL_STR = theStringBundle.getString("Cancel_Str");//$NON-NLS-1$

  private static final String SYMBOL_LIST_MGR = "Symbol List Manager"; //$NON-NLS-1$

  private static final String QW_BUTTONS_MGR = "QuoteWatch Buttons"; //$NON-NLS-1$

  private static final String NEW_STR = "New"; //$NON-NLS-1$

  private static final String EDIT_STR = "Edit"; //$NON-NLS-1$

  private static final String COPY_STR = "Copy"; //$NON-NLS-1$

  private static final String DELETE_STR = "Delete"; //$NON-NLS-1$

  /**
   * handleDeleteAction puts this text in front of the indented names of the selected lists before
   * showing the confirmation dialog.
   */
  private static final String DELETE_CONFIRM = "Delete the following Symbol Lists\nAre you sure?"; //$NON-NLS-1$

  private static final String DELETE_TITLE = "Delete Symbol List?"; //$NON-NLS-1$

  private static final String LIST_NAME_STR = "Symbol List Name"; //$NON-NLS-1$

  private static final String LIST_TYPE_STR = "List Type"; //$NON-NLS-1$

  /**
   * These labels fill the List Type column; GroupListWrapper.getListType picks exactly one of them
   * for each row.
   */
  private static final String LIST_TYPE_FILE = "FILE"; //$NON-NLS-1$

  private static final String LIST_TYPE_CUSTOMER_FIELD = "CUSTOMER FIELD"; //$NON-NLS-1$

  private static final String LIST_TYPE_OE = "ORDERS-TARGETS-POSITIONS"; //$NON-NLS-1$

  private static final String LIST_TYPE_LME = "LME"; //$NON-NLS-1$

  private static final String LIST_TYPE_BASIC = "BASIC"; //$NON-NLS-1$

  private static final String LIST_TYPE_PAIRS = "MONITORED PAIRS"; //$NON-NLS-1$

  private static final String LIST_TYPE_USER_SPREADS = "USER-DEFINED STRATEGIES"; //$NON-NLS-1$

  /**
   * Property keys paired by position with the two column headers in GroupListTableModel;
   * getPropertyValue switches on them to fill the name and type cells.
   */
  private static final String LIST_NAME_KEY = "name"; //$NON-NLS-1$

  private static final String LIST_TYPE_KEY = "type"; //$NON-NLS-1$

  /**
   * One CellConstraints instance is reused for every add call in the layout methods below.
   */
  private CellConstraints cell = new CellConstraints();

  /**
   * The New, Edit, Copy and Delete buttons are created in both layouts; updateSelectedState sets
   * their enabled state from the symbol table selection.
   */
  private JButton newButton = null;

  private JButton editButton = null;

  private JButton copyButton = null;

  private JButton deleteButton = null;

  /**
   * Button used to move <code>GroupList</code> objects from the 'all symbol lists' table into the 'QW buttons' table.
   */
  private JButton moveRightButton = null;

  /**
   * Button used to move <code>GroupList</code> objects from the 'QW buttons' table into the 'all symbol lists' table.
   */
  private JButton moveLeftButton = null;

  /**
   * Button that moves currently-selected <code>GroupList</code> objects up in the 'QW buttons' table ordering.
   */
  private JButton moveUpButton = null;

  /**
   * Button that moves currently-selected <code>GroupList</code> objects down in the 'QW buttons' table ordering.
   */
  private JButton moveDownButton = null;

  /**
   * Its viewport receives the same transfer handler as the table, so a drop on the empty area
   * below the last row still reaches the table's handler.
   */
  private JScrollPane symbolListScrollPane = null;

  private JTable symbolListTable = null;

  /**
   * Holds every known group list. The table shows them through a row sorter, so every handler
   * converts view rows to model rows before reading from this model.
   */
  private GroupListTableModel symbolListTableModel = null;

  private JScrollPane buttonListScrollPane = null;

  /**
   * No row sorter is installed on this table, so its view order is its model order and is also the
   * button order returned by getButtonList.
   */
  private JTable buttonsListTable = null;

  private GroupListTableModel buttonsListTableModel = null;

  /**
   * Chooses the layout in initComponents. When false, the buttons table, its model and the four
   * move buttons stay null, so every method that touches them first checks this flag.
   */
  private boolean includeQWButtonManager = false;

  /**
   * Selects QWGroupType.ALL or NON_LME_ONLY when loading lists, and is passed on to every
   * SymbolListWizard this dialog opens.
   */
  private boolean includeLMEGroupLists = false;

  /**
   * Set true by any move, by deleting a list that is also a button, and by editing a list that is
   * also a button. Cleared by showDialog and setOrigButtonList.
   */
  private boolean buttonListChanged = false;

  /**
   * Set by actionPerformed before the dialog hides, and read by showDialog once setVisible
   * returns.
   */
  private boolean okButtonClicked = false;

  /**
   * Sorted wrappers for every loaded group list; initSymbolListTablePanel hands this list to the
   * symbol table model.
   */
  private List<GroupListWrapper> allSymbolLists = new ArrayList<GroupListWrapper>();

  /**
   * Maps each display name to its wrapper; when two lists share a name, the later one replaces the
   * earlier.
   */
  private HashMap<String, GroupListWrapper> listLookupByName = new HashMap<String, GroupListWrapper>();

  public QWSymbolGroupListManager(Container parent, boolean hasQWButtons, boolean includeLMEGroupLists)
  {
    // The third argument is passed to NDialog together with the parent and the fixed title.
    super(parent, SYMBOL_LIST_MGR, true);

    this.includeQWButtonManager = hasQWButtons;
    this.includeLMEGroupLists = includeLMEGroupLists;

    // initComponents must run before addListeners, because the listeners attach to the buttons and
    // tables it creates, including the move buttons taken from the selector panel.
    initComponents();
    addListeners();

    pack();
    setResizable(true);
    setDefaultLocation(parent);
    // No row is selected at this point, so Edit, Copy and Delete start disabled.
    this.updateSelectedState();
  }

  public boolean showDialog()
  {
    // Both flags are cleared on each call, so repeated calls report only the current session. The
    // result depends on setVisible(true) not returning until OK or Cancel hides the dialog.
    okButtonClicked = false;
    buttonListChanged = false;
    setVisible(true);

    return okButtonClicked;
  }

  public boolean isButtonListChanged()
  {
    // True only if the buttons table was altered since the last showDialog or
    // loadCurrentButtonLists call.
    return buttonListChanged;
  }

  public List<GroupList> getButtonList()
  {
    // Returns the group lists in the buttons table's order. This is only usable when the dialog
    // was built with hasQWButtons, because otherwise buttonsListTableModel is null.
    ArrayList<GroupList> list = new ArrayList<GroupList>();
    ArrayList<GroupListWrapper> wrappers = new ArrayList<GroupListWrapper>();

    buttonsListTableModel.getObjectList(wrappers);

    // An empty buttons table yields an empty list, never null.
    if (wrappers.size() > 0)
    {
      for (GroupListWrapper wrapper : wrappers)
      {
        list.add(wrapper.groupList);
      }
    }

    return list;
  }

  public void loadCurrentButtonLists(List<GroupList> currentButtons)
  {
    // Without the button manager there is no buttons table, so the call is silently ignored.
    if (this.includeQWButtonManager)
    {
      this.setOrigButtonList(currentButtons);
    }
  }

  @Override
  public String getTitle()
  {
    // Always returns the fixed title constant, whatever title may be set on the dialog.
    return SYMBOL_LIST_MGR;
  }

  // -------------------------------------------------------------------------
  // Private methods
  // -------------------------------------------------------------------------

  private void initComponents()
  {
    // This must come first: both layouts build the symbol table model from allSymbolLists, which
    // this call fills.
    initAllGroupLists();

    if (this.includeQWButtonManager)
    {
      initComponentsWithQWButtonsManager();
    }
    else
    {
      initComponentsNoQWButtonsManager();
    }
  }

  private void initComponentsNoQWButtonsManager()
  {
    final NLabel header = new NLabel(SYMBOL_LIST_MGR);
    header.setFontStyle(Font.BOLD, 2);
    header.setHorizontalAlignment(SwingUtilities.CENTER);

    final JPanel symbolListTablePanel = initSymbolListTablePanel();

    newButton = new JButton(NEW_STR);
    editButton = new JButton(EDIT_STR);
    copyButton = new JButton(COPY_STR);
    deleteButton = new JButton(DELETE_STR);

    // Columns 1 and 9 grow equally, which centers the four buttons. Columns 2, 4 and 6 are grouped
    // so that they share one width.
    final FormLayout buttonLayout = new FormLayout(
        "10px:grow, fill:default, 5dlu, fill:default, 5dlu, fill:default, 5dlu, fill:default, 10px:grow", //$NON-NLS-1$
        "default"); //$NON-NLS-1$

    buttonLayout.addGroupedColumn(2);
    buttonLayout.addGroupedColumn(4);
    buttonLayout.addGroupedColumn(6);

    final JPanel buttonPanel = new JPanel(buttonLayout);

    buttonPanel.add(newButton, cell.xy(2, 1));
    buttonPanel.add(editButton, cell.xy(4, 1));
    buttonPanel.add(copyButton, cell.xy(6, 1));
    buttonPanel.add(deleteButton, cell.xy(8, 1));

    // Row 4, which holds the table, is the only growing row, so extra dialog height goes to the
    // table.
    final JPanel mainPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", //$NON-NLS-1$
        "10px, default, 10px, fill:default:grow, 10px, default, 10px")); //$NON-NLS-1$

    mainPanel.add(header, cell.xy(2, 2));
    mainPanel.add(symbolListTablePanel, cell.xy(2, 4));
    mainPanel.add(buttonPanel, cell.xy(2, 6));

    final JPanel okButtonPanel = createOkCancelButtonPanel(this, this);

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(mainPanel);
    this.getContentPane().add(okButtonPanel, BorderLayout.SOUTH);

    // The dialog font is applied after all children are added, so it reaches every component in
    // the content pane.
    View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());

    NSwingUtils.initPreferredRowHeight(symbolListTable);
    // The table asks for enough height to show 25 rows; the column widths come from
    // GroupListTableModel.initColumnWidths.
    NSwingUtils.setPreferredViewRows(symbolListTable, 25);
    symbolListTableModel.initColumnWidths(symbolListTable);
  }

  private void initComponentsWithQWButtonsManager()
  {
    // This layout uses the same four-button panel as the plain layout, but places it under the
    // first list of a ListSelectorLayoutPanel, which also supplies the arrow buttons.
    final JPanel symbolListTablePanel = initSymbolListTablePanel();

    newButton = new JButton(NEW_STR);
    editButton = new JButton(EDIT_STR);
    copyButton = new JButton(COPY_STR);
    deleteButton = new JButton(DELETE_STR);

    final FormLayout buttonLayout = new FormLayout(
        "10px:grow, fill:default, 5dlu, fill:default, 5dlu, fill:default, 5dlu, fill:default, 10px:grow", //$NON-NLS-1$
        "default"); //$NON-NLS-1$

    buttonLayout.addGroupedColumn(2);
    buttonLayout.addGroupedColumn(4);
    buttonLayout.addGroupedColumn(6);

    final JPanel buttonPanel = new JPanel(buttonLayout);

    buttonPanel.add(newButton, cell.xy(2, 1));
    buttonPanel.add(editButton, cell.xy(4, 1));
    buttonPanel.add(copyButton, cell.xy(6, 1));
    buttonPanel.add(deleteButton, cell.xy(8, 1));

    final JPanel qwButtonTablePanel = initQWButtonsTablePanel();

    final ListSelectorLayoutPanel.ListSelectorLayoutInfo info = new ListSelectorLayoutPanel.ListSelectorLayoutInfo();

    info.header1 = SYMBOL_LIST_MGR;
    info.header2 = QW_BUTTONS_MGR;
    info.listComp1 = symbolListTablePanel;
    info.listComp2 = qwButtonTablePanel;
    info.footer1a = null;
    info.footer1b = buttonPanel;
    // Move-all is turned off and up/down is turned on, so the selector panel provides the left,
    // right, up and down buttons read back below.
    info.moveAllLeftRightSupported = false;
    info.moveUpDownSupported = true;

    final ListSelectorLayoutPanel selectorPanel = new ListSelectorLayoutPanel(info);

    final JPanel okButtonPanel = createOkCancelButtonPanel(this, this);

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(selectorPanel);
    this.getContentPane().add(okButtonPanel, BorderLayout.SOUTH);

    View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());

    NSwingUtils.initPreferredRowHeight(symbolListTable);
    NSwingUtils.setPreferredViewRows(symbolListTable, 25);
    symbolListTableModel.initColumnWidths(symbolListTable);

    // The buttons table is sized the same way as the symbol table: 25 preferred rows and the same
    // column widths.
    NSwingUtils.initPreferredRowHeight(buttonsListTable);
    NSwingUtils.setPreferredViewRows(buttonsListTable, 25);
    buttonsListTableModel.initColumnWidths(buttonsListTable);

    // The move buttons belong to the selector panel; keeping them in fields lets actionPerformed
    // match them by source and lets addListeners attach to them.
    moveLeftButton = selectorPanel.getMoveLeftButton();
    moveRightButton = selectorPanel.getMoveRightButton();
    moveUpButton = selectorPanel.getMoveUpButton();
    moveDownButton = selectorPanel.getMoveDownButton();

    // Drag-and-drop is set up only in this layout, because both handlers act on the buttons table.
    this.initDragAndDrop();
  }

  private void initDragAndDrop()
  {
    symbolListTable.setDragEnabled(true);
    buttonsListTable.setDragEnabled(true);

    // The sorted symbol table takes drops only onto rows, since position is meaningless there. The
    // buttons table also accepts drops between rows, and that insert index becomes the new button
    // position.
    symbolListTable.setDropMode(DropMode.ON);
    buttonsListTable.setDropMode(DropMode.ON_OR_INSERT);

    ObjectListTransferHandler<GroupListWrapper> symbolListTableTransferHandler = //
    new ObjectListTransferHandler<GroupListWrapper>()
    {
      @Override
      public List<GroupListWrapper> getExportList()
      {
        // Exports the selected view rows, converted through the sorter to model wrappers. When
        // nothing is selected it returns null rather than an empty list.
        List<GroupListWrapper> selectedList = null;
        int[] rows = symbolListTable.getSelectedRows();

        if (rows != null && rows.length > 0)
        {
          selectedList = new ArrayList<GroupListWrapper>();

          for (int x = 0; x < rows.length; x++)
          {
            int row = rows[x];
            int mrow = symbolListTable.convertRowIndexToModel(row);
            GroupListWrapper wrapper = symbolListTableModel.getObjectAt(mrow);

            if (wrapper != null)
            {
              selectedList.add(wrapper);
            }
          }
        }

        return selectedList;
      }

      @Override
      public boolean importList(List<GroupListWrapper> list, int index, JComponent source)
      {
        // dropping onto the symbol list table removes the selected buttons,
        // same as the move-left action

        if (symbolListTable == source)
        {
          // do nothing, since dragging onto the same component
          return false;
        }

        // The dropped list itself is ignored. handleMoveLeftAction removes whatever is selected in
        // the buttons table, and that selection is exactly what the buttons table's getExportList
        // exported.
        handleMoveLeftAction();
        return true;
      }
    };

    symbolListTable.setTransferHandler(symbolListTableTransferHandler);
    // The table and its viewport share the handler, so a drop below the last row behaves like a
    // drop on the table.
    symbolListScrollPane.getViewport().setTransferHandler(symbolListTableTransferHandler);

    ObjectListTransferHandler<GroupListWrapper> buttonListTransferHandler = //
    new ObjectListTransferHandler<GroupListWrapper>()
    {
      @Override
      public List<GroupListWrapper> getExportList()
      {
        List<GroupListWrapper> selectedList = null;
        // Same export as the symbol table; conversion to model rows returns the same index here,
        // because this table has no sorter.
        int[] rows = buttonsListTable.getSelectedRows();

        if (rows != null && rows.length > 0)
        {
          selectedList = new ArrayList<GroupListWrapper>();

          for (int x = 0; x < rows.length; x++)
          {
            int row = rows[x];
            int mrow = buttonsListTable.convertRowIndexToModel(row);
            GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

            if (wrapper != null)
            {
              selectedList.add(wrapper);
            }
          }
        }

        return selectedList;
      }

      @Override
      public boolean importList(List<GroupListWrapper> list, int index, JComponent source)
      {
        // dropping onto the list

        if (buttonsListTable == source)
        {
          // dragging onto the same component
          handleMoveToIndexAction(index);
        }
        else
        {
          // assume dropping something else from the other list onto the qw
          // buttons table, insert at the drop index

          handleMoveRightAction(index);
        }

        // always return false
        return false;
      }
    };

    buttonsListTable.setTransferHandler(buttonListTransferHandler);
    buttonListScrollPane.getViewport().setTransferHandler(buttonListTransferHandler);

  }

  private void addListeners()
  {
    // All four list buttons route through actionPerformed, which dispatches on the event source.
    newButton.addActionListener(this);
    editButton.addActionListener(this);
    copyButton.addActionListener(this);
    deleteButton.addActionListener(this);

    symbolListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Any change in the symbol table selection recomputes which of Edit, Copy and Delete are
        // enabled.
        updateSelectedState();
      }
    });

    if (this.includeQWButtonManager)
    {
      // The move buttons exist only in the button-manager layout, so their listeners are attached
      // only here.
      moveLeftButton.addActionListener(this);
      moveRightButton.addActionListener(this);
      moveUpButton.addActionListener(this);
      moveDownButton.addActionListener(this);

      buttonsListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // This listener also calls updateSelectedState, although that method reads only the
          // symbol table's selection count.
          updateSelectedState();
        }
      });

      symbolListTable.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent me)
        {
          // A double-click on a symbol row acts as one press of the right arrow for that row
          // alone. Example: with rows 2 and 5 selected, double-clicking row 7 leaves only row 7
          // selected before the click, so only that list is added as a button.
          if (me.getClickCount() == 2)
          {
            int viewRow = symbolListTable.rowAtPoint(new Point(me.getX(), me.getY()));
            if (viewRow == -1)
            {
              // nowhere to send it to
              return;
            }

            // The selection is kept only when it is already exactly the clicked row. Otherwise it
            // is reset, so the move acts on the clicked row alone.
            if (symbolListTable.getSelectedRow() != viewRow || symbolListTable.getSelectedRowCount() != 1)
            {
              symbolListTable.clearSelection();
              symbolListTable.addRowSelectionInterval(viewRow, viewRow);
            }

            // doClick sends the press through actionPerformed, so the double-click follows the
            // same path as the button.
            moveRightButton.doClick();
          }
        }
      });

      buttonsListTable.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent me)
        {
          if (me.getClickCount() == 2)
          {
            int viewRow = buttonsListTable.rowAtPoint(new Point(me.getX(), me.getY()));
            if (viewRow == -1)
            {
              // nowhere to send it to
              return;
            }

            if (buttonsListTable.getSelectedRow() != viewRow || buttonsListTable.getSelectedRowCount() != 1)
            {
              buttonsListTable.clearSelection();
              buttonsListTable.addRowSelectionInterval(viewRow, viewRow);
            }

            // A double-click on a button row removes that single button through the left-arrow
            // path.
            moveLeftButton.doClick();
          }
        }
      });
    }
  }

  private JPanel initSymbolListTablePanel()
  {
    this.symbolListTableModel = new GroupListTableModel();
    // The model receives allSymbolLists, which initComponents filled just before this call.
    symbolListTableModel.setObjectList(allSymbolLists);

    symbolListTable = new JTable(symbolListTableModel);

    NSwingUtils.showGrid(symbolListTable, false);
    symbolListTable.setCellSelectionEnabled(false);
    symbolListTable.setColumnSelectionAllowed(false);
    symbolListTable.setRowSelectionAllowed(true);
    symbolListTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    // Turn on sorting by Java 6 RowSorter.
    symbolListTable.setAutoCreateRowSorter(true);

    // Initialize sort keys to sort first column ascending.
    {
      List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
      sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
      // The sorter keeps column 0 (the name) ascending as rows are added, edited or removed. This
      // is why view and model indexes differ and why every handler converts between them.
      symbolListTable.getRowSorter().setSortKeys(sortKeys);
    }

    symbolListScrollPane = new JScrollPane(symbolListTable);

    final JPanel tablePanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow")); //$NON-NLS-1$ //$NON-NLS-2$
    tablePanel.add(symbolListScrollPane, cell.xy(1, 1));

    // Under Nimbus, each table panel gets a line border in the window border color.
    if (LAFSettings.isNimbusLookAndFeel())
    {
      tablePanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
    }

    return tablePanel;
  }

  private JPanel initQWButtonsTablePanel()
  {
    // No sorter is installed here, unlike the symbol table, so rows keep the order in which they
    // were inserted.
    this.buttonsListTableModel = new GroupListTableModel();
    buttonsListTable = new JTable(buttonsListTableModel);

    NSwingUtils.showGrid(buttonsListTable, false);
    buttonsListTable.setCellSelectionEnabled(false);
    buttonsListTable.setColumnSelectionAllowed(false);
    buttonsListTable.setRowSelectionAllowed(true);
    buttonsListTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    buttonListScrollPane = new JScrollPane(buttonsListTable);

    final JPanel tablePanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow")); //$NON-NLS-1$ //$NON-NLS-2$
    tablePanel.add(buttonListScrollPane, cell.xy(1, 1));

    if (LAFSettings.isNimbusLookAndFeel())
    {
      tablePanel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
    }

    return tablePanel;
  }

  private void setOrigButtonList(List<GroupList> origButtonList)
  {
    List<GroupListWrapper> groupListsWrappers = new ArrayList<GroupListWrapper>();
    
    // A fresh wrapper is made for each list, keeping the caller's order; a null or empty list
    // leaves the buttons table empty.
    if (origButtonList != null && origButtonList.size() > 0)
    {
      for (GroupList group : origButtonList)
      {
        groupListsWrappers.add(new GroupListWrapper(group));
      }
    }
    buttonsListTableModel.setObjectList(groupListsWrappers);
    // Loading the starting buttons is a baseline, not a user change, so the flag is cleared.
    this.buttonListChanged = false;
  }
  
  private List<GroupListWrapper> initAllGroupLists()
  {
    List<GroupListWrapper> groupListsWrappers = new ArrayList<GroupListWrapper>();
    Vector<GroupList> groupLists = new Vector<GroupList>();
    
    // The LME setting decides whether LME group lists are fetched into the Vector.
    if (this.includeLMEGroupLists)
    {
      QWLinkedPropertyButton.getGroupLists(groupLists, QWLinkedPropertyButton.QWGroupType.ALL);
    }
    else
    {
      QWLinkedPropertyButton.getGroupLists(groupLists, QWLinkedPropertyButton.QWGroupType.NON_LME_ONLY);      
    }
    
    for (GroupList group : groupLists)
    {
      GroupListWrapper wrapper = new GroupListWrapper(group);
      groupListsWrappers.add(wrapper);
      // Every wrapper is also indexed by name; when names repeat, the last list read wins the map
      // entry.
      this.listLookupByName.put(wrapper.getName(), wrapper);
    }

    // also sort them
    Collections.sort(groupListsWrappers, new StringComparator());

    // The field is cleared and refilled in place rather than replaced, so the list object built at
    // field initialization is the one handed to the symbol model.
    allSymbolLists.clear();
    allSymbolLists.addAll(groupListsWrappers);

    return allSymbolLists;
  }

  // -------------------------------------------------------------------------
  // ActionListener interface
  // -------------------------------------------------------------------------

  public void actionPerformed(ActionEvent e)
  {
    // At most one handler runs, chosen by the identity of the source component; move buttons are
    // null without the button manager, so they never match there.
    Object src = e.getSource();

    if (src == newButton)
    {
      handleNewAction();
    }
    else if (src == editButton)
    {
      handleEditAction();
    }
    else if (src == copyButton)
    {
      handleCopyAction();
    }
    else if (src == deleteButton)
    {
      handleDeleteAction();
    }
    else if (src == moveLeftButton)
    {
      handleMoveLeftAction();
    }
    else if (src == moveRightButton)
    {
      handleMoveRightAction();
    }
    else if (src == moveUpButton)
    {
      handleMoveUpAction();
    }
    else if (src == moveDownButton)
    {
      handleMoveDownAction();
    }

    // OK and Cancel are matched by action command rather than by source, because their buttons
    // come from createOkCancelButtonPanel and are not kept in fields.
    String actionCommand = e.getActionCommand();

    if (OK_STR.equals(actionCommand))
    {
      // The flag is set before hiding, so showDialog sees true when setVisible returns.
      okButtonClicked = true;
      setVisible(false);
    }
    else if (CANCEL_STR.equals(actionCommand))
    {
      okButtonClicked = false;
      setVisible(false);
    }
  }

  // -------------------------------------------------------------------------
  // Action-handling methods
  // -------------------------------------------------------------------------

  private void handleNewAction()
  {
    // The wizard starts with no list in NEW mode. Reading getOkButtonClicked straight after
    // setVisible relies on the wizard not returning until it is closed.
    SymbolListWizard wizard = new SymbolListWizard(this, null, SymbolListWizard.Mode.NEW,
        this.includeLMEGroupLists);
    wizard.setVisible(true);

    if (wizard.getOkButtonClicked())
    {
      GroupList groupList = wizard.getGroupList();

      if (groupList != null)
      {
        // A new list is saved to the master user before it is shown and announced; the event
        // posted is type 3, the same type the copy handler uses.
        DataSource userData = UserData.getMasterUser();
        userData.saveSetting(groupList);

        GroupListWrapper wrapper = new GroupListWrapper(groupList);
        // The row is added to the model; the sorter places it by name in the view.
        symbolListTableModel.addObject(wrapper);

        GroupListEvent event = new GroupListEvent(this, groupList);
        event.setEventType(3);
        EventRegistry.postEvent("GroupListEvent", event); //$NON-NLS-1$
      }
    }

    // cleanup runs whether the wizard was confirmed or cancelled.
    wizard.cleanup();
  }

  private void handleEditAction()
  {
    // Edit is enabled only for a single selection, and getSelectedRow returns the first selected
    // view row, or -1.
    int row = symbolListTable.getSelectedRow();

    if (row != -1)
    {
      // need to know the actual (unsorted) row
      int mrow = symbolListTable.convertRowIndexToModel(row);
      GroupListWrapper origWrapper = symbolListTableModel.getObjectAt(mrow);

      if (origWrapper != null)
      {
        GroupList origGroupList = origWrapper.groupList;
        // The wizard edits a same-name copy, so cancelling leaves the original list and its row
        // untouched.
        GroupList copyGroupList = origGroupList.makeCopySameName();
        SymbolListWizard wizard = new SymbolListWizard(this, copyGroupList, SymbolListWizard.Mode.EDIT,
            this.includeLMEGroupLists);
        wizard.setVisible(true);

        if (wizard.getOkButtonClicked())
        {
          GroupList editedGroupList = wizard.getGroupList();

          if (editedGroupList != null)
          {
            GroupListWrapper editedWrapper = new GroupListWrapper(editedGroupList);

            // The old row is removed and a new wrapper added, instead of updating in place,
            // because the name may change and the sorter must then place the row again.
            symbolListTableModel.deleteObject(origWrapper);
            symbolListTableModel.addObject(editedWrapper);

            // The edited row is found in the model, converted to its sorted view position,
            // selected, and scrolled into view.
            mrow = symbolListTableModel.getObjectIndex(editedWrapper);

            if (mrow != -1)
            {
              int selectRow = symbolListTable.convertRowIndexToView(mrow);
              if (selectRow != -1)
              {
                symbolListTable.clearSelection();
                symbolListTable.addRowSelectionInterval(selectRow, selectRow);
                NSwingUtils.makeRowVisible(symbolListTable, selectRow);
              }
            }

            if (this.includeQWButtonManager)
            {
              // may also need to update the buttons table.
              int index = buttonsListTableModel.getObjectIndex(origWrapper);
              if (index != -1)
              {
                buttonListChanged = true;
                // replaceObject keeps the button at its original position. Because the buttons
                // table is unsorted, the model index can be converted straight to the view row.
                buttonsListTableModel.replaceObject(index, editedWrapper);
                int selectRow = buttonsListTable.convertRowIndexToView(index);

                if (selectRow != -1)
                {
                  buttonsListTable.clearSelection();
                  buttonsListTable.addRowSelectionInterval(selectRow, selectRow);
                  NSwingUtils.makeRowVisible(buttonsListTable, selectRow);
                }
              }
            }

            String origName = origGroupList.getSettingsName();
            String editName = editedGroupList.getSettingsName();
            DataSource userData = UserData.getMasterUser();
            // On a rename, the old setting is deleted and a type 2 event is posted for the old
            // list before the edited list is saved. Example: renaming Tech to Tech2 deletes Tech,
            // posts type 2, saves Tech2 and posts type 1; without a rename, only the save and the
            // type 1 event happen.
            boolean nameChanged = Util.notEqual(origName, editName);

            if (nameChanged)
            {
              userData.deleteSetting(origGroupList);

              GroupListEvent event = new GroupListEvent(this, origGroupList);
              event.setEventType(2);
              EventRegistry.postEvent("GroupListEvent", event); //$NON-NLS-1$
            }

            userData.saveSetting(editedGroupList);

            GroupListEvent event = new GroupListEvent(this, editedGroupList);
            event.setEventType(1);
            EventRegistry.postEvent("GroupListEvent", event); //$NON-NLS-1$
          }
        }

        wizard.cleanup();
      }
    }
  }

  private void handleCopyAction()
  {
    // Copy is enabled only for a single selection; getSelectedRow returns the first selected view
    // row.
    int row = symbolListTable.getSelectedRow();

    if (row != -1)
    {
      // need to know the actual (unsorted) row
      int mrow = symbolListTable.convertRowIndexToModel(row);
      GroupListWrapper wrapper = symbolListTableModel.getObjectAt(mrow);

      if (wrapper != null)
      {
        GroupList origGroupList = wrapper.groupList;
        // makeCopyNewName gives the copy a distinct name before the wizard opens in COPIED_NEW
        // mode. The confirmed result is then saved, added and announced exactly like a new list.
        GroupList copyGroupList = origGroupList.makeCopyNewName();
        SymbolListWizard wizard = new SymbolListWizard(this, copyGroupList,
            SymbolListWizard.Mode.COPIED_NEW, this.includeLMEGroupLists);
        wizard.setVisible(true);

        if (wizard.getOkButtonClicked())
        {
          GroupList groupList = wizard.getGroupList();

          if (groupList != null)
          {
            DataSource userData = UserData.getMasterUser();
            userData.saveSetting(groupList);

            GroupListWrapper copyWrapper = new GroupListWrapper(groupList);
            symbolListTableModel.addObject(copyWrapper);

            GroupListEvent event = new GroupListEvent(this, groupList);
            event.setEventType(3);
            EventRegistry.postEvent("GroupListEvent", event); //$NON-NLS-1$
          }
        }

        // The wizard is cleaned up on both the confirm and cancel paths.
        wizard.cleanup();
      }
    }
  }

  private void handleDeleteAction()
  {
    int[] rows = symbolListTable.getSelectedRows();
    int lastSelectedRow = -1;

    if (rows != null && rows.length > 0)
    {
      // Confirm delete
      StringBuilder builder = new StringBuilder();
      builder.append("\n"); //$NON-NLS-1$
      List<GroupListWrapper> deleteList = new ArrayList<GroupListWrapper>();
      // The last selected view row is remembered so that a neighbouring row can be selected once
      // the deletion is done.
      lastSelectedRow = rows[rows.length - 1];

      // The loop builds the delete list and the message in view order. Lists that are also
      // QuoteWatch buttons are marked in the message, because they will be removed from the
      // buttons table too.
      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = symbolListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = symbolListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          deleteList.add(wrapper);
          builder.append("\n          ").append(wrapper.getName()); //$NON-NLS-1$

          if (this.includeQWButtonManager && buttonsListTableModel.getObjectIndex(wrapper) != -1)
          {
            builder.append("  (will also remove QWatch Button)"); //$NON-NLS-1$
          }
        }
      }

      // The header is inserted at the front only after the loop, since the loop appends the names.
      builder.insert(0, DELETE_CONFIRM);
      builder.append(" \n "); //$NON-NLS-1$

      int selected = JOptionPane.showConfirmDialog(QWSymbolGroupListManager.this, builder.toString(),
          DELETE_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

      // Any answer other than OK, including closing the dialog, cancels the whole deletion with
      // nothing changed.
      if (selected != JOptionPane.OK_OPTION)
      {
        // just return now that it is cancelled
        return;
      }

      // The selection moves up by the number of extra rows removed. Example: deleting view rows 2,
      // 3 and 5 gives 5 minus 2, so view row 3 is selected afterwards.
      int rowToReselect = lastSelectedRow - (rows.length - 1);

      symbolListTable.clearSelection();

      if (this.includeQWButtonManager)
      {
        buttonsListTable.clearSelection();
      }

      for (GroupListWrapper wrapper : deleteList)
      {
        // Each list leaves the symbol table and, if present, the buttons table. buttonListChanged
        // is set only when a button was actually removed.
        symbolListTableModel.deleteObject(wrapper);

        if (this.includeQWButtonManager)
        {
          int index = buttonsListTableModel.getObjectIndex(wrapper);

          if (index != -1)
          {
            buttonListChanged = true;
            buttonsListTableModel.deleteObject(wrapper);
          }
        }
      }

      // The target is clamped to the new last row. Example: in a 4-row table, deleting rows 2 and
      // 3 gives 3 minus 1 = 2, which is clamped to row 1; an empty table selects nothing.
      if (rowToReselect >= symbolListTableModel.getRowCount())
      {
        rowToReselect = symbolListTableModel.getRowCount() - 1;
      }

      if (rowToReselect >= 0)
      {
        symbolListTable.setRowSelectionInterval(rowToReselect, rowToReselect);
      }

      // Persistence and events happen only after both tables are updated. Each type 2 event
      // carries the deleted list's name rather than the list object.
      for (GroupListWrapper wrapper : deleteList)
      {
        DataSource userData = UserData.getMasterUser();
        userData.deleteSetting(wrapper.groupList);

        GroupListEvent event = new GroupListEvent(this, wrapper.getName());
        event.setEventType(2);
        EventRegistry.postEvent("GroupListEvent", event); //$NON-NLS-1$
      }
    }
  }

  private void handleMoveRightAction()
  {
    // Without the button manager there is no buttons table, so every move handler returns at once.
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = symbolListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      // The flag is set as soon as any row is selected, even if no row is then added.
      buttonListChanged = true;
      List<GroupListWrapper> moveList = new ArrayList<GroupListWrapper>();

      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = symbolListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = symbolListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          // create a shallow copy
          GroupListWrapper shallowCopy = new GroupListWrapper(wrapper.groupList);
          // The buttons table gets its own wrapper objects. Wrappers compare equal by name, so
          // each new one is found again below with getObjectIndexByReference rather than by
          // equals.
          moveList.add(shallowCopy);
        }
      }

      buttonsListTable.clearSelection();

      for (GroupListWrapper wrapper : moveList)
      {
        // New buttons are appended at the end in the symbol table's view order; nothing here skips
        // lists that are already buttons.
        buttonsListTableModel.addObject(wrapper);
      }

      for (GroupListWrapper wrapper : moveList)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(wrapper);

        if (index != -1)
        {
          // Only the newly added buttons end up selected in the buttons table.
          int row = buttonsListTable.convertRowIndexToView(index);
          buttonsListTable.addRowSelectionInterval(row, row);
        }
      }
    }
  }

  private void handleMoveRightAction(int insertIndex)
  {
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = symbolListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      buttonListChanged = true;
      List<GroupListWrapper> moveList = new ArrayList<GroupListWrapper>();

      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = symbolListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = symbolListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          // create a shallow copy
          GroupListWrapper shallowCopy = new GroupListWrapper(wrapper.groupList);
          moveList.add(shallowCopy);
        }
      }

      buttonsListTable.clearSelection();
      // insert into the button table at this index

      if (insertIndex < 0 || insertIndex > buttonsListTableModel.getObjectCount())
      {
        // An index outside the table means append. Example: with 4 buttons, a drop index of 9 or
        // -1 becomes 4.
        insertIndex = buttonsListTableModel.getObjectCount();
      }

      int row = insertIndex;

      for (GroupListWrapper wrapper : moveList)
      {
        // Each wrapper goes one row below the previous one, so the block keeps its selection
        // order. Example: inserting X and Y at index 1 into A, B, C gives A, X, Y, B, C.
        int mrow = buttonsListTable.convertRowIndexToModel(row);
        buttonsListTableModel.insertObject(mrow, wrapper);
        row++;
      }

      for (GroupListWrapper wrapper : moveList)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(wrapper);

        if (index != -1)
        {
          int vrow = buttonsListTable.convertRowIndexToView(index);
          buttonsListTable.addRowSelectionInterval(vrow, vrow);
        }
      }
    }
  }

  private void handleMoveLeftAction()
  {
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = buttonsListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      // The selected buttons are collected first, so the deletes below do not shift the rows still
      // being read.
      buttonListChanged = true;
      List<GroupListWrapper> removeList = new ArrayList<GroupListWrapper>();

      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = buttonsListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          removeList.add(wrapper);
        }
      }

      symbolListTable.clearSelection();
      buttonsListTable.clearSelection();

      for (GroupListWrapper wrapper : removeList)
      {
        // Buttons are removed only from the buttons table; the symbol table always keeps every
        // list.
        buttonsListTableModel.deleteObject(wrapper);
      }

      for (GroupListWrapper wrapper : removeList)
      {
        // The removed lists are selected in the symbol table. These wrappers are the buttons
        // table's own objects, so finding them there relies on the name-based equals.
        int index = symbolListTableModel.getObjectIndex(wrapper);

        if (index != -1)
        {
          int row = symbolListTable.convertRowIndexToView(index);
          symbolListTable.addRowSelectionInterval(row, row);
        }
      }
    }
  }

  private void handleMoveUpAction()
  {
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = buttonsListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      buttonListChanged = true;
      List<GroupListWrapper> moveUpList = new ArrayList<GroupListWrapper>();
      HashMap<GroupListWrapper, Integer> moveUpMap = new HashMap<GroupListWrapper, Integer>();

      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = buttonsListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          moveUpList.add(wrapper);
          // Each wrapper is mapped to its view row; the map hashes by name through
          // GroupListWrapper.hashCode.
          moveUpMap.put(wrapper, row);
        }
      }

      buttonsListTable.clearSelection();

      // A row moves up only if the slot above is in range and was not just claimed by the row
      // before it. Example: with rows 0, 1 and 3 selected, rows 0 and 1 stay where they are and
      // row 3 moves to 2.
      int lastMoveToRow = -1;

      for (GroupListWrapper wrapper : moveUpList)
      {
        int origRow = moveUpMap.get(wrapper).intValue();
        int newRow = origRow - 1;

        if (newRow < 0 || newRow <= lastMoveToRow)
        {
          newRow = origRow;
        }

        lastMoveToRow = newRow;

        if (newRow != origRow)
        {
          int origIndex = buttonsListTable.convertRowIndexToModel(origRow);
          int newIndex = buttonsListTable.convertRowIndexToModel(newRow);
          // Deleting at the old index and inserting at the one above moves the wrapper up one
          // place, and the displaced row drops by one.
          buttonsListTableModel.deleteObject(origIndex);
          buttonsListTableModel.insertObject(newIndex, wrapper);
        }
      }

      // All moved buttons are selected again at their new positions, whether or not they actually
      // moved.
      for (GroupListWrapper wrapper : moveUpList)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(wrapper);
        int row = buttonsListTable.convertRowIndexToView(index);
        buttonsListTable.addRowSelectionInterval(row, row);
      }
    }
  }

  private void handleMoveDownAction()
  {
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = buttonsListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      buttonListChanged = true;
      List<GroupListWrapper> moveDownList = new ArrayList<GroupListWrapper>();
      HashMap<GroupListWrapper, Integer> moveDownMap = new HashMap<GroupListWrapper, Integer>();

      // Rows are visited bottom-up, so a lower row is settled before the row above it is
      // considered.
      for (int x = rows.length - 1; x >= 0; x--)
      {
        int row = rows[x];
        int mrow = buttonsListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          moveDownList.add(wrapper);
          moveDownMap.put(wrapper, row);
        }
      }

      buttonsListTable.clearSelection();

      // lastMoveToRow starts one past the end, so the first, lowest row is limited only by the
      // table end.
      int lastTableRow = buttonsListTable.getRowCount() - 1;
      int lastMoveToRow = buttonsListTable.getRowCount();

      for (GroupListWrapper wrapper : moveDownList)
      {
        int origRow = moveDownMap.get(wrapper).intValue();
        int newRow = origRow + 1;

        // A row stays put if the next row is past the end or was just claimed. Example: in 5 rows
        // with rows 1 and 4 selected, row 4 stays and row 1 moves to 2.
        if (newRow > lastTableRow || newRow >= lastMoveToRow)
        {
          newRow = origRow;
        }

        lastMoveToRow = newRow;

        if (newRow != origRow)
        {
          int origIndex = buttonsListTable.convertRowIndexToModel(origRow);
          int newIndex = buttonsListTable.convertRowIndexToModel(newRow);
          // The move is done by lifting the row below and reinserting it at the original index.
          // This has the same effect as moving the selected row down by one.
          GroupListWrapper wrapper2 = buttonsListTableModel.getObjectAt(newIndex);
          buttonsListTableModel.deleteObject(newIndex);
          buttonsListTableModel.insertObject(origIndex, wrapper2);
        }
      }

      for (GroupListWrapper wrapper : moveDownList)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(wrapper);
        int row = buttonsListTable.convertRowIndexToView(index);
        buttonsListTable.addRowSelectionInterval(row, row);
      }
    }
  }

  private void handleMoveToIndexAction(int moveToIndex)
  {
    if (!this.includeQWButtonManager)
    {
      return;
    }

    int[] rows = buttonsListTable.getSelectedRows();

    if (rows != null && rows.length > 0)
    {
      buttonListChanged = true;

      // getSelectedRows returns rows in ascending order, so rows[0] is the topmost selected row.
      int topMoveRow = rows[0];
      List<GroupListWrapper> moveList = new ArrayList<GroupListWrapper>();

      for (int x = 0; x < rows.length; x++)
      {
        int row = rows[x];
        int mrow = buttonsListTable.convertRowIndexToModel(row);
        GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

        if (wrapper != null)
        {
          moveList.add(wrapper);
        }
      }

      GroupListWrapper insertRowAtWrapper = null;

      // When the drop lands at or below the first moved row, the deletes will shift rows. The code
      // therefore picks the nearest unmoved row at or above the drop row as an anchor. Example: in
      // A, B, C, D, E with B and C dragged to 4, the anchor is E.
      if (topMoveRow <= moveToIndex)
      {
        // top row selected is above the dropTo location, so the dropTo location will shift because of
        // the delete. So get the wrapper on the table at dropTo index and do the insert
        // there instead.

        for (int row = moveToIndex; row >= 0; row--)
        {
          int mrow = buttonsListTable.convertRowIndexToModel(row);
          GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

          if (wrapper != null && !moveList.contains(wrapper))
          {
            insertRowAtWrapper = wrapper;
            break;
          }
        }
      }

      // Otherwise the anchor is the first unmoved row at or below the drop row; if there is none,
      // the block goes to the end.
      if (insertRowAtWrapper == null)
      {
        // choose another one as the insertAt location, should be the insert
        // location always

        for (int row = moveToIndex; row < buttonsListTable.getRowCount(); row++)
        {
          int mrow = buttonsListTable.convertRowIndexToModel(row);
          GroupListWrapper wrapper = buttonsListTableModel.getObjectAt(mrow);

          if (wrapper != null && !moveList.contains(wrapper))
          {
            insertRowAtWrapper = wrapper;
            break;
          }
        }
      }

      // The moved rows are deleted first, and the anchor's position is then read by reference, so
      // it reflects the shifted rows.
      for (GroupListWrapper wrapper : moveList)
      {
        buttonsListTableModel.deleteObject(wrapper);
      }

      buttonsListTable.clearSelection();

      int newRow = 0;

      if (insertRowAtWrapper != null)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(insertRowAtWrapper);
        newRow = buttonsListTable.convertRowIndexToView(index);
      }
      else
      {
        // assume inserting at the end
        newRow = buttonsListTableModel.getRowCount();
      }

      int newIndex = buttonsListTable.convertRowIndexToModel(newRow);

      // Inserting in reverse at one index keeps the block in its original order. Continuing the
      // example, E is at 2 in A, D, E, so inserting C and then B there gives A, D, B, C, E.
      for (int x = moveList.size() - 1; x >= 0; x--)
      {
        buttonsListTableModel.insertObject(newIndex, moveList.get(x));
      }

      for (GroupListWrapper wrapper : moveList)
      {
        int index = buttonsListTableModel.getObjectIndexByReference(wrapper);
        int row = buttonsListTable.convertRowIndexToView(index);
        buttonsListTable.addRowSelectionInterval(row, row);
      }
    }
  }

  private void updateSelectedState()
  {
    int count = symbolListTable.getSelectedRowCount();
    // Delete accepts any number of selected lists, Edit and Copy need exactly one, and New is
    // always enabled.
    deleteButton.setEnabled(count > 0);
    editButton.setEnabled(count == 1);
    copyButton.setEnabled(count == 1);
    newButton.setEnabled(true);
  }

  // ***************************************************************************
  // Helper classes
  // ***************************************************************************

  /**
   * Wrapper data holder class that encapsulates data for a <code>GroupList</code> row in the tables in this class.
   */
  private class GroupListWrapper
  {
    /**
     * The wrapped list; several wrappers in the two tables can hold the same GroupList.
     */
    GroupList groupList = null;

    public GroupListWrapper(GroupList groupList)
    {
      this.groupList = groupList;
    }

    public String getName()
    {
      // A null list gives an empty name rather than null.
      if (groupList != null)
      {
        return groupList.getName();
      }

      return ""; //$NON-NLS-1$
    }

    public String getListType()
    {
      String listType = null;

      // The first matching predicate wins, so the order of checks matters. A list matching more
      // than one category shows only the earliest. There is no null guard here, but
      // getPropertyValue checks for a null list before calling.
      if (groupList.isFileGroup())
      {
        listType = LIST_TYPE_FILE;
      }
      else if (groupList.isCustomerFieldGroup())
      {
        listType = LIST_TYPE_CUSTOMER_FIELD;
      }
      else if (groupList.isGlobalGroup())
      {
        listType = LIST_TYPE_OE;
      }
      else if (groupList.isLMEGroup())
      {
        if (groupList.isLMEActiveList())
        {
          listType = LIST_TYPE_LME;
        }
        else
        {
          listType = LIST_TYPE_LME;
        }
      }
      else if (groupList.isMonitoredPairsGroup())
      {
        listType = LIST_TYPE_PAIRS;
      }
      else if (groupList.isUserSpreadsGroup())
      {
        listType = LIST_TYPE_USER_SPREADS;
      }
      else
      {
        listType = LIST_TYPE_BASIC;
      }

      return listType;
    }

    /**
     * toString returns the display name.
     */
    public String toString()
    {
      // for easy sorting
      return getName();
    }

    @Override
    public int hashCode()
    {
      // The hash uses only the name, which matches equals. Wrappers around different GroupList
      // objects with the same name are therefore equal, and this is what contains, map lookups and
      // cross-table searches rely on.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      // Two wrappers are equal exactly when their names are equal; the wrapped GroupList objects
      // themselves are never compared.
      if (this == obj)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (!(obj instanceof GroupListWrapper))
      {
        return false;
      }

      final GroupListWrapper other = (GroupListWrapper) obj;

      final String thisName = this.getName();
      final String thatName = other.getName();

      if (thisName == null)
      {
        return (thatName == null);
      }
      else
      {
        return thisName.equals(thatName);
      }
    }

  }

  /**
   * Table model that holds <code>GroupListWrapper</code> data.
   */
  private class GroupListTableModel extends ArrayListTableModel<GroupListWrapper>
  {
    /**
     * Constructor that initializes the internal array list of column data.
     */
    public GroupListTableModel()
    {
      // Headers and property keys are paired by position: column 0 shows the name and column 1
      // shows the list type.
      ArrayList<String> headers = new ArrayList<String>();
      headers.add(LIST_NAME_STR);
      headers.add(LIST_TYPE_STR);

      ArrayList<String> propertyList = new ArrayList<String>();
      propertyList.add(LIST_NAME_KEY);
      propertyList.add(LIST_TYPE_KEY);

      setColumns(headers, propertyList);
      // All cells are read-only; setPropertyValue below is therefore empty.
      setDefaultEditable(false);
    }

    @Override
    public void initColumnWidths(JTable table)
    {
      // Both layouts call this after the dialog font is applied, passing each table's column index
      // with two width values.
      NSwingUtils.setColumnPreferredWidth(table, 0, 200, 400); // label
      NSwingUtils.setColumnPreferredWidth(table, 1, 200, 300); // list type
    }

    @Override
    protected Object getPropertyValue(GroupListWrapper wrapper, String property)
    {
      // A null wrapper, a null list or an unknown key all yield an empty string, so the table
      // never receives null.
      Object value = null;
      GroupList groupList = null;

      if (wrapper != null)
      {
        groupList = wrapper.groupList;
      }

      if (groupList != null)
      {
        if (property.equals(LIST_NAME_KEY))
        {
          value = wrapper.getName();
        }
        else if (property.equals(LIST_TYPE_KEY))
        {
          value = wrapper.getListType();
        }
      }

      if (value == null)
      {
        value = ""; //$NON-NLS-1$
      }

      return value;
    }

    @Override
    protected void setPropertyValue(GroupListWrapper obj, String property, Object value)
    {
      // Not editable
    }
  }

  //
  // temporary main method for standalone testing
  //
  public static void main(String[] args)
  {
    try
    {
      // Standalone harness. A look-and-feel failure is only printed, and startup continues with
      // the default.
      LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal")); //$NON-NLS-1$
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // A user session is built with CryptStore credentials and connection settings, logged in, and
    // registered as the master user. The dialog's save and delete handlers later fetch it through
    // UserData.getMasterUser.
    UserData loginUserData = new UserData(new CryptStore("CREDENTIAL_PLACEHOLDER"), new CryptStore("CREDENTIAL_PLACEHOLDER"), "demo-firm",
        "beta-server.example", 5600);

    loginUserData.login();
    UserData.setMasterUser(loginUserData);

    loginUserData.readSettingList();

    // wait for the collections to get filled or come in
    boolean done = true;
    long elapsedTime = 0;

    // Each pass checks settings collections 0 to 48. At the first incomplete one it sleeps one
    // second and ends the pass. Passes repeat until all are complete or 10000 ms have been
    // counted, so there are at most ten sleeps.
    do
    {
      done = true;

      for (int i = 0; i < 49 && done; i++)
      {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(i);

        if (!settingsCollection.isListBodiesCompleted())
        {
          // we're not done yet
          done = false;

          try
          {
            Thread.sleep(1000);
            elapsedTime += 1000;
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    while (!done && elapsedTime < 10000);

    // A second connection is opened; the GUI is shown only when user info arrives, the other
    // callbacks do nothing, and if the connection fails, main simply returns.
    OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
    boolean result = helper.doSimpleConnection("oe-test.example", 9798, new CryptStore("CREDENTIAL_PLACEHOLDER"),
        new CryptStore("CREDENTIAL_PLACEHOLDER"));

    if (result)
    {
      helper.startConnection(new OEConnectionListener()
      {
        public void connectionClosed()
        {
        }

        public void connectionExists(String serverConnectionName)
        {
        }

        public void connectionOpened(String serverConnectionName)
        {
        }

        public void serviceUpdate(OEMessage message)
        {
        }

        public void userInfoReceived(OEMessage message)
        {
          createAndShowGUI();
        }
      });
    }
  }

  private static void createAndShowGUI()
  {
    // Schedule a job for the event dispatching thread:
    // creating and showing this applications GUI.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // On the event thread, a small exit-on-close frame is shown to act as the dialog's parent.
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.setLocation(700, 200);
        frame.setSize(200, 200);
        frame.setVisible(true);

        // uses column 0 as the default sort column
        QWSymbolGroupListManager manager = new QWSymbolGroupListManager(frame, true, true);
        manager.setVisible(true);

        // The frame and dialog are disposed and the process exits once setVisible returns.
        manager.dispose();
        frame.setVisible(false);
        frame.dispose();

        System.exit(0);
      }
    });
  }
}
