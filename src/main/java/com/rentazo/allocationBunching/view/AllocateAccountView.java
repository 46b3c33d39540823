/*
 * Abstract Swing view that shows order-entry messages as rows of a sortable table and lets the
 * user hide, show, reorder and resize its columns. Construction builds the table model from the
 * given column items and works out which of getAllColumnFields are hidden. It then builds the
 * scroll-pane table and the popup menus, and only then calls the subclass init hook. Row popup
 * actions go to the subclass trackOrder and trackExecution methods. Header popup actions move
 * items between tableHeaderDelta and the model's header items, then reapply column widths by
 * position. Layouts are read and written as Properties keyed by the view ID plus ".order" and
 * ".widths", and setCurrentColumnLayout applies one layout to every view in panelList.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.XYLayout;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.ColumnFieldsParentView;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OESortTableColumnModel;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * receives the allocation message responses and displays them in a table.
 */
public abstract class AllocateAccountView extends View implements OEViewUpdateHandler, LinkedComponent, OEFieldsView, NPrintable,
   OEServiceChangedHandler
{
   int count = 0;

   /**
    * Holds the component returned by createViewMainComp, placed to fill the whole view; refresh
    * and setRenderTable act on it, and dispose sets it to null.
    */
   private JComponent viewMainComp;
   /**
    * Created by createTable during construction and set to null by dispose; getTableView builds a
    * new one when it is null.
    */
   protected OEAVTable tableView; //column view

   /**
    * Sort-aware column model built over tableView and tableModel; a left click on the header sets
    * its sort column, and its toString names the event channel that SortChangedListener is
    * registered on.
    */
   protected OESortTableColumnModel columnModel;
   protected JTableHeader header;
   protected String frameID;

   /**
    * The font last passed to setFont; createTable applies it to a newly built table.
    */
   protected Font accountViewFont = FontList.getDefaultFont();
   protected final static String DEFAULT = "default";

   JComboBox parentDestinations = null; //set by parent window

   //row level-popup menu
   protected NPopupMenu rowPopupMenu;
   protected NPopupMenu colPopupMenu;

   /**
    * Submenu listing the hidden columns (tableHeaderDelta) by display name; rebuilt before each
    * header popup and after each column is shown again.
    */
   protected MyNPopupMenu hiddenColPopupMenu;

   /**
    * The row and column handlers compare action commands against these label strings, which works
    * because a JMenuItem's action command defaults to its text.
    */
   private static String trackOrderMenu = OrderEntryStrings.resourceHandler.getString("menu.label.track.order");
   private static String trackExecutionMenu = OrderEntryStrings.resourceHandler.getString("menu.label.track.execution");
   private static String deleteColMenu = OrderEntryStrings.resourceHandler.getString("menu.label.hide.column");
   private static String showColMenu = OrderEntryStrings.resourceHandler.getString("menu.label.show.column");
   public static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.copy.selected");
   /**
    * Unlike the labels above, this one is not loaded from resources and serves as both the menu
    * text and the command compared in colMenuItemHandler.
    */
   private final static String AUTO_ADJUST_COL = "Auto-Fit";

   protected rowMenuItemHandler rowMenuHandler = null;
   protected JMenuItem trackOrderMenuItem = null;
   protected JMenuItem trackExecutionMenuItem = null;

   /**
    * View index of the column under the last header mouse press; it is the column that hide acts
    * on and the place where a shown column is inserted, and it is reset to 0 after either action.
    */
   protected int currentlySelectedColumn = 0; //based 0.

   JMenuItem saveAsDefaultMenuItem;
   JMenuItem editColMenuItem;
   JMenuItem restoreDefaultsMenuItem;

   JMenuItem autoAdjustColMenuItem;
   /**
    * Color of the two lines that ColorRenderer draws along the top and bottom of each selected
    * cell.
    */
   protected static Color focusColor = new Color(255, 255, 200);
   protected ColorRenderer cellRenderer;

   protected OELogTableModel tableModel; //data model

   //all the possible columns
   protected List<OELogViewItem> tableHeaderMaster = new Vector<OELogViewItem>(); //header master list
   // current column headers
   protected List<OELogViewItem> tableHeaderDefault = new Vector<OELogViewItem>(); //header msg ids

   //just the ones we didnt pick.
   protected List<OELogViewItem> tableHeaderHiddenDefault = new Vector<OELogViewItem>(); //hidden column heade msg ids

   //master - current fields
   protected List<OELogViewItem> tableHeaderDelta = new Vector<OELogViewItem>(); //hidden column header msg ids

   /**
    * Replaced by the list passed to setColumnWidths whenever setAsDefault is true; the list is
    * stored as given, not copied.
    */
   protected List<Integer> defaultColumnWidths = new Vector<Integer>(); //list of integers

   /**
    * Views that share column layouts: initialize adds this view, setCurrentColumnLayout applies a
    * layout to each entry, and the field-selection dialog receives the list as its views.
    */
   protected List<AllocateAccountView> panelList = new ArrayList<AllocateAccountView>();

   protected final static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class,
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   public static String ALLOCATE_VIEW_NAME = resourceHandler.getResourceString("tab.name.order.allocateview");
   public static String SYMBOL_ALLOCATED_VIEW_NAME = resourceHandler.getResourceString("tab.name.order.symbolallocatedview");

   /**
    * Kept only so that initialize() can hand the constructor's column items on to
    * initialize(OELogViewItem[]).
    */
   private OELogViewItem[] defaultColumnfieldIDs = null;

   protected final static String defaultString = "default";
   protected final static String emptyString = "";

   /**
    * frameID is assigned before initialize because the subclass init() runs from inside this
    * constructor, before any subclass field initializers have run.
    */
   public AllocateAccountView(String frameID, final OELogViewItem[] columnfieldIDsIn)
   {
      //defaultColumnfieldIDs just used for initialization
      this.frameID = frameID;
      defaultColumnfieldIDs = columnfieldIDsIn;
      initialize();
   }

   protected void initialize()
   {
      // Builds the model, the table and the menus, and calls init(), before this view is added to
      // panelList.
      initialize(defaultColumnfieldIDs);
      panelList.add(this);
      tableView.setName("oe.allocation.table.allocated.account.view");
   }

   public String getFrameID()
   {
      return frameID;
   }

   public void setDestinations(JComboBox parentDestinations)
   {
      this.parentDestinations = parentDestinations;
   }

   public abstract void init();

   public abstract void deinit();

   public void dispose()
   {
      // Removes both listener registrations made during construction: the service-change listener
      // and the sort listener keyed by the column model's name.
      EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
      EventRegistry.removeListener(tableView.getColumnModel().toString(), this);

      // The subclass teardown runs while tableView and tableModel still exist.
      deinit();

      if (trackExecutionMenuItem != null) {
         trackExecutionMenuItem.removeActionListener(rowMenuHandler);
         rowMenuHandler = null;
      }
      if (trackOrderMenuItem != null) {
         trackOrderMenuItem.removeActionListener(rowMenuHandler);
         rowMenuHandler = null;
      }
      //clean up some swing leaks
      if (tableView != null) {
         // Empty models are swapped in so that the table no longer refers to the log model or the
         // sort column model.
         tableView.setModel(new DefaultTableModel());
         tableView.setColumnModel(new DefaultTableColumnModel());
         tableView.removeMouseListener(xMouseListener);
         tableView = null;
      }
      // cleanup is called once on the model before the reference is dropped.
      if (tableModel != null) tableModel.cleanup();
      tableModel = null;
      viewMainComp = null;
      xMouseListener = null;
      columnModel = null;
      // The header mouse listener is detached before the header reference is cleared.
      if (header != null) header.removeMouseListener(headerMouseListener);
      headerMouseListener = null;
      header = null;

      rowPopupMenu = null;
      colPopupMenu = null;
      hiddenColPopupMenu = null;
      cellRenderer = null;

   }

   public void refresh()
   {
   }

   public void refresh(boolean forceit)
   {
      // When forceit is false nothing happens; when it is true, invalidating and then validating
      // both components forces a fresh layout pass. This must not be called after dispose, because
      // both components are then null.
      if (forceit) {
         viewMainComp.invalidate();
         tableView.invalidate();
         tableView.validate();
         viewMainComp.validate();
      }
   }

   protected Object[] getKeyIDParts()
   {
      // Single field ID handed to tableModel.setRowLookupKeys at the end of initialize; subclasses
      // can override this to key rows on other fields.
      Object[] keyIDParts = { 85 };
      return keyIDParts;
   }

   //initialize model;
   private void initialize(final OELogViewItem[] columnfieldIDsIn)
   {

      // create the model and add  it to the table
      tableModel = initTableModel(columnfieldIDsIn); //blank...to be filled
      // The visible header items the model starts with become the factory-default column set,
      // which the dialog's factory button restores.
      tableHeaderDefault = tableModel.getHeaderItems(); //initialize default
      //create the master list
      for (OELogViewItem oeLogViewItem : getAllColumnFields())
      {
         // The master list and the hidden list both start with every column the subclass offers.
         tableHeaderMaster.add(oeLogViewItem);
         tableHeaderDelta.add(oeLogViewItem);
      }

      //create the delta list.
      for (OELogViewItem oeLogViewItem : columnfieldIDsIn)
      {
         // Each initially shown column is removed from the hidden list. For example, all columns
         // A,B,C,D with initial columns A,C leave the hidden list as B,D.
         tableHeaderDelta.remove(oeLogViewItem); //remove the column reference
      }

      // At this point tableView is still null, so setFont only records the font; createTable
      // applies it when it builds the table.
      setFont(FontList.getDefaultFont());
      setLayout(new XYLayout());
      viewMainComp = createViewMainComp();
      // The layout constraint string makes the main component fill the whole view.
      add("0 0 100% 100%", viewMainComp);

      // The menus are built before init() so that a subclass can call addEditMenuActionListener
      // and the other add methods from init without finding null menu items.
      initPopup();

      //do your init
      init();

      //add the keyids
      tableModel.setRowLookupKeys(getKeyIDParts());

      // Service-change events are routed to handleServiceMessage.
      EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEServiceChangedListener(this, this));

   }

   protected OELogTableModel initTableModel(final OELogViewItem[] columnfieldIDsIn)
   {
      // Factory hook; subclasses can return a different OELogTableModel, and initialize reads its
      // header items right afterwards.
      return new AllocateTableModel(columnfieldIDsIn);
   }

   protected class AllocateTableModel extends OELogTableModel
   {
      public AllocateTableModel(final OELogViewItem[] columnfieldIDsIn)
      {
         super(columnfieldIDsIn);
      }

      protected void doRowCalc(final int row)
      {
         // Row recalculation requested by the model is passed to the view's overridable
         // performRowCalculation.
         AllocateAccountView.this.performRowCalculation(row);
      }

      protected NIntVector getDirtyRows()
      {
         // The model's dirty rows are filtered through getRowsNeedCalculation, which by default
         // returns them unchanged.
         return AllocateAccountView.this.getRowsNeedCalculation(super.getDirtyRows());
      }
   }

   public void handleUpdate(UpdateReceivedEvent e)
   {
   }

   public void performRowCalculation(int row)
   {
   }

   public NIntVector getRowsNeedCalculation(NIntVector dirtyRows)
   {
      return dirtyRows;
   }

   public abstract void writeMessage(OEMessage msg);

   public abstract void doMouseClicked(MouseEvent me);

   public abstract void doMouseDoubleClicked(MouseEvent me);

   public abstract String getViewName();

   public abstract String getViewID();

   public abstract OELogViewItem[] getAllColumnFields();

   public String getID(OEMessage msg)
   {
      // Returns the empty string, not null, when field 17 is absent or is not an OEFieldOrderID.
      String retStr = emptyString;
      //parse the message then return
      OEField id = msg.findField(17);
      if (id instanceof OEFieldOrderID) {
         retStr = ((OEFieldOrderID) id).getString();
      }
      return retStr;
   }

   public void doMouseReleased(MouseEvent me)
   {
      //popup menu
      if (me.isPopupTrigger()) showPopup(me);
   }

   public void doMousePressed(MouseEvent me)
   {
      if (me.isPopupTrigger()) showPopup(me);
   }

   protected void adjustRowPopupMenu()
   {
      //to be overridden for other table dependent menu enabling.
   }

   private void showPopup(MouseEvent me)
   {
      // rowAtPoint returns -1 when the click lands below the last row; in that case the current
      // selection is left as it is.
      int mouseClickRow = tableView.rowAtPoint(me.getPoint());

      if (mouseClickRow > -1) {
         boolean isRowSelected = false;
         int[] rows = tableView.getSelectedRows();
         //loop through selected rows and see if mouse clicked row was selected
         for (int x = 0; x < rows.length; x++) {
            if (rows[x] == mouseClickRow) {
               isRowSelected = true;
               break;
            }
         }
         // Right-clicking an unselected row moves the selection to that row, while right-clicking
         // a row already selected keeps the selection.
         if (!isRowSelected) {
            tableView.setRowSelectionInterval(mouseClickRow, mouseClickRow);
         }
      }
      // Subclasses get a chance to enable or disable row menu items before the menu is shown, and
      // the menu opens only while at least one row is selected.
      adjustRowPopupMenu();
      if ((tableView.getSelectedRowCount() > 0) && (rowPopupMenu != null)) {
         rowPopupMenu.show(me.getComponent(), me.getX(), me.getY());
      }
   }

   private void showPopupMenu(MouseEvent me)
   {
      if (hiddenColPopupMenu != null) {
         // The hidden-column submenu is rebuilt from the current tableHeaderDelta, so it lists
         // exactly the columns hidden at that moment.
         hiddenColPopupMenu.initPopup(tableHeaderDelta, new hiddenColMenuItemHandler());
      }
      if (colPopupMenu != null) {
         colPopupMenu.show(me.getComponent(), me.getX(), me.getY());
      }
   }

   public abstract void trackOrder(int row);

   public abstract void trackExecution(int[] rows);

   public void addEditMenuActionListener(ActionListener listener)
   {
      // Needs initPopup to have run, which happens during construction; the item then stays
      // visible.
      editColMenuItem.addActionListener(listener);
      editColMenuItem.setVisible(true);
   }

   public void addSaveAsMenuActionListener(ActionListener listener)
   {
      // The make-default item starts hidden and appears only once a listener is supplied here.
      saveAsDefaultMenuItem.addActionListener(listener);
      saveAsDefaultMenuItem.setVisible(true);
   }

   public void addRestoreMenuActionListener(ActionListener listener)
   {
      // The restore-defaults item likewise starts hidden and appears only once a listener is
      // supplied here.
      restoreDefaultsMenuItem.addActionListener(listener);
      restoreDefaultsMenuItem.setVisible(true);
   }

   private void initPopup()
   {
      // A single handler serves both row items and tells them apart by their label text.
      rowMenuHandler = new rowMenuItemHandler();
      rowPopupMenu = new NPopupMenu();
      trackOrderMenuItem = new JMenuItem(trackOrderMenu);
      rowPopupMenu.add(trackOrderMenuItem);
      trackOrderMenuItem.addActionListener(rowMenuHandler);
      trackExecutionMenuItem = new JMenuItem(trackExecutionMenu);
      rowPopupMenu.add(trackExecutionMenuItem);
      trackExecutionMenuItem.addActionListener(rowMenuHandler);

      //setup action handler for column menu 
      final ActionListener colMenuHandler = new colMenuItemHandler(this);
      final JMenuItem deleteColMenuItem = new JMenuItem(deleteColMenu);
      deleteColMenuItem.addActionListener(colMenuHandler);
      final JMenuItem showColMenuItem = new JMenuItem(showColMenu);
      showColMenuItem.addActionListener(colMenuHandler);

      restoreDefaultsMenuItem = new JMenuItem(OrderEntryStrings.MENU_RESTORE_DEFAULT);
      restoreDefaultsMenuItem.setVisible(false);

      saveAsDefaultMenuItem = new JMenuItem(OrderEntryStrings.MENU_MAKE_DEFAULT);
      saveAsDefaultMenuItem.setVisible(false);//only show when needed

      // colMenuItemHandler recognizes this item by comparing the command with
      // editColMenuItem.getText(), so the label and that check always match.
      editColMenuItem = new JMenuItem("Select Fields...");
      editColMenuItem.addActionListener(colMenuHandler);
      editColMenuItem.setVisible(true);

      autoAdjustColMenuItem = new JMenuItem(AllocateAccountView.AUTO_ADJUST_COL);
      autoAdjustColMenuItem.addActionListener(colMenuHandler);
      autoAdjustColMenuItem.setVisible(true);

      hiddenColPopupMenu = new MyNPopupMenu();
      hiddenColPopupMenu.setText(showColMenu);
      // Populated from the hidden list as it stands after initialize; it is rebuilt each time the
      // header popup opens.
      hiddenColPopupMenu.initPopup(tableHeaderDelta, new hiddenColMenuItemHandler());

      colPopupMenu = new NPopupMenu();

      colPopupMenu.add(editColMenuItem);
      colPopupMenu.add(deleteColMenuItem);
      colPopupMenu.add(hiddenColPopupMenu);
      colPopupMenu.add(restoreDefaultsMenuItem);
      colPopupMenu.add(saveAsDefaultMenuItem);
      colPopupMenu.add(autoAdjustColMenuItem);
   }

   /**
    * Any nonzero value counts as linked in isLinked; the starting value is 1.
    */
   int linked = 1;

   public void setLinked(int linked)
   {
      this.linked = linked;
   }

   public int getLinked()
   {
      return linked;
   }

   public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent cycleEvent)
   {
   }

   protected boolean isLinked()
   {
      return (getLinked() != 0);
   }

   MouseAdapter xMouseListener = new MouseAdapter()
   {
      public void mouseClicked(MouseEvent e)
      {
         // Every click reaches doMouseClicked, including the clicks of a double click, which also
         // go to doMouseDoubleClicked from mousePressed.
         doMouseClicked(e);
      }

      public void mousePressed(MouseEvent me)
      {
         // On a press, the popup trigger takes priority, then a multi-click press is treated as a
         // double click, and any other press goes to doMousePressed.
         if (me.isPopupTrigger()) {
            showPopup(me);
         }
         else if (me.getClickCount() > 1) {
            doMouseDoubleClicked(me);
         }
         else {
            doMousePressed(me);
         }
      }

      public void mouseReleased(MouseEvent me)
      {
         if (me.isPopupTrigger()) {
            showPopup(me);
         }
         else {
            doMouseReleased(me);
         }
      }
   };

   MouseAdapter headerMouseListener = new MouseAdapter()
   {
      public void mouseClicked(MouseEvent e)
      {
         // Swing delivers mousePressed before mouseClicked, so currentlySelectedColumn already
         // holds the column under the pointer when a left click sorts by it.
         if (e.getButton() == MouseEvent.BUTTON1) columnModel.setSortColumn(currentlySelectedColumn);
      }

      public void mouseReleased(MouseEvent me)
      {
         if (me.isPopupTrigger()) showPopupMenu(me);
      }

      public void mousePressed(MouseEvent me)
      {
         Point p = me.getPoint();
         // getColumnIndexAtX returns -1 when x lies beyond the last column, so the stored index
         // can be -1.
         currentlySelectedColumn = columnModel.getColumnIndexAtX(p.x);
         if (me.isPopupTrigger()) showPopupMenu(me);
      }
   };

   protected JComponent createViewMainComp()
   {
      // Overridable hook; by default the main component is the table's scroll pane.
      return createTable();
   }

   public JScrollPane createTable()
   {
      cellRenderer = new ColorRenderer();

      tableView = new OEAVTable(tableModel);

      // The sort column model wraps both the table and the model so that header sort clicks can
      // reorder the model.
      columnModel = new OESortTableColumnModel(tableView, tableModel);

      tableView.setColumnModel(columnModel);
      // Columns are created only after the sort column model is installed, so they are added to
      // that model.
      tableView.createDefaultColumnsFromModel();

      tableView.addMouseListener(xMouseListener);
      tableView.setFont(accountViewFont);

      header = tableView.getTableHeader();
      header.addMouseListener(headerMouseListener);

      // The event channel name is the column model's toString(); dispose removes the listener
      // under the same key, reading it from tableView before nulling it.
      EventRegistry.addListener(tableView.getColumnModel().toString(), new SortChangedListener(this));

      // Only one row can be selected at a time, so trackExecution receives at most one row index.
      tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // This fixed starting height is recalculated from font metrics whenever setFont runs on a
      // built table.
      tableView.setRowHeight(18);
      // With auto-create on, the table rebuilds its columns from the model when the model reports
      // a structure change, which is why the hide and show handlers reapply widths afterwards.
      tableView.setAutoCreateColumnsFromModel(true);
      tableView.setColumnSelectionAllowed(false);
      tableView.setRowSelectionAllowed(true);

      //manual resizing of the grid.
      tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      //scrolling needs. 
      tableView.setAutoscrolls(true);

      // create a scrollpane for table

      JScrollPane sp = new JScrollPane(tableView);

      // The viewport takes the panel background color, which shows below the last row.
      sp.getViewport().setBackground(LAFSettings.getPanelBgColor());
      return sp;
   }

   public void setFont(Font newFont)
   {
      accountViewFont = newFont;
      if (tableView != null) {
         tableView.setFont(newFont);

         FontMetrics fontMetrics = getFontMetrics(newFont);
         // Row height is the font height plus a margin of 4, with a floor of 16: a font height of
         // 10 gives 14, raised to 16, while 15 gives 19.
         int height = fontMetrics.getHeight() + 4; //give some margin
         if (height < 16) {
            height = 16;
         }
         tableView.setRowHeight(height);

         //walk table cells and set fonts
         int columnCount = tableView.getColumnCount();
         for (int i = 0; i < columnCount; i++) {
            // Looks up each column's renderer through row 0 and casts it to
            // DefaultTableCellRenderer; columns without their own renderer share the single
            // ColorRenderer.
            DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) tableView.getCellRenderer(0, i);
            cellRenderer.setFont(newFont);
         }

      }
   }

   public class ColorRenderer extends DefaultTableCellRenderer
   {
      /**
       * The fields below record the cell currently being rendered, because setValue and
       * paintComponent take no row or selection arguments; a single instance is shared, so the
       * values hold only during one render call.
       */
      public boolean isSelected = false;
      int row;
      int col;
      float[] hsbValues = { 0.0f, 0.0f, 0.0f };

      public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow,
         int inColumn)
      {
         // Row, column and selection must be stored before the super call, because the super call
         // invokes setValue, which reads row.
         this.isSelected = inIsSelected;
         this.row = inRow;
         this.col = inColumn;

         return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
      }

      // colour key is "<status>.<side>"
      protected Color getColor(OEMessage message)
      {
         // Both parts default to "default", so a message with neither field gives the key
         // "default.default". As an example, trade type 2 with action 65316 gives STATUS_EXECUTED
         // + "." + SELL_STRING.
         String side = defaultString, status = defaultString;

         OEField oeField = message.findField(26);
         if (oeField instanceof OEFieldTradeType) {
            OEFieldTradeType tradeType = (OEFieldTradeType) oeField;
            switch (tradeType.getInteger())
            {
               case 1:
               case 4:
               case 7:
                  side = OrderEntryStrings.BUY_STRING;
                  break;

               case 3:
               case 6:
                  side = OrderEntryStrings.SSHORT_STRING;
                  break;

               case 2:
               case 5:
                  side = OrderEntryStrings.SELL_STRING;
                  break;

               case 99:
                  side = OrderEntryStrings.BCOVER_STRING;
                  break;

               default:
                  // Trade types not listed above use the field's own display string as the side.
                  side = oeField.getDisplayString();
                  break;
            }
         }

         oeField = message.findField(25);
         if (oeField instanceof OEFieldAction) {
            OEFieldAction action = (OEFieldAction) oeField;
            switch (action.getInteger())
            {
               case 65316:
                  status = OrderEntryStrings.STATUS_EXECUTED;
                  break;

               default:
                  status = action.getDisplayString();
                  break;
            }
         }
         else if (message instanceof OETradeMessage) status = OrderEntryStrings.STATUS_EXECUTED;
         StringBuffer buffer = new StringBuffer(status);
         buffer.append(".").append(side);

         return OEColorDefaults.getColor(buffer.toString());
      }

      public void setValue(Object value)
      {
         super.setValue(value);
         // The background stays light gray when the model has no message for the row; otherwise it
         // comes from the message's status and side.
         Color rowColor = Color.lightGray;

         OEMessage oeMessage = tableModel.getRowMessage(row);
         if (oeMessage != null) {
            rowColor = getColor(oeMessage);
         }

         setBackground(rowColor);
         setForeground(Color.black);

         // The no-focus border is always used, so the focused cell shows no focus outline.
         setBorder(noFocusBorder);
      }

      protected void paintComponent(Graphics g)
      {
         //this will paint the cells...
         super.paintComponent(g);
         int cellRectX = 0;
         int cellRectY = 0;
         int cellRectWidth = getWidth();
         int cellRectHeight = getHeight();

         // Selected cells get two focusColor lines along their top and bottom edges, drawn over
         // the normal cell painting.
         if (isSelected) {
            g.setColor(focusColor);
            g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
            g.drawLine(cellRectX, (cellRectHeight - 1), cellRectWidth, (cellRectHeight - 1));
         }
      }
   }

   class rowMenuItemHandler implements ActionListener
   {
      //ActionListener;
      public void actionPerformed(ActionEvent e)
      {
         String cmd = e.getActionCommand();
         if (cmd.equals(trackExecutionMenu)) {
            // All selected rows are passed on, although with single selection that is at most one.
            trackExecution(tableView.getSelectedRows());
         }
         else if (cmd.equals(trackOrderMenu)) {
            // getSelectedRow returns -1 when nothing is selected.
            trackOrder(tableView.getSelectedRow());
         }
      }
   }

   class colMenuItemHandler implements ActionListener
   {
      AllocateAccountView myParent = null;

      public colMenuItemHandler(AllocateAccountView parent)
      {
         myParent = parent;
      }

      //ActionListener;
      public void actionPerformed(ActionEvent e)
      {
         String cmd = e.getActionCommand();
         if (cmd.equals(deleteColMenu)) {
            // Widths and header items are read in view order before the model changes, so that the
            // two lists stay aligned by position.
            List<Integer> columnWidths = getColumnWidths();
            List<OELogViewItem> columnHeader = getColumnObjects(); //get what we have

            // The column to hide is the model's header item at the stored index; its position is
            // then looked up in the view-order list.
            OELogViewItem removeObject = tableModel.getHeaderItem(currentlySelectedColumn);

            int index = columnHeader.indexOf(removeObject);
            tableHeaderDelta.add(removeObject); //add it to the delta list
            columnHeader.remove(removeObject); //remove from current view.
            // index is an int, so this removes the width at that position instead of searching for
            // an Integer equal to it.
            columnWidths.remove(index); //remove the width. 

            // Setting the header items rebuilds the columns, and the remaining widths are then
            // reapplied by position without becoming defaults.
            tableModel.setHeaderItems(columnHeader);

            setColumnWidths(columnWidths, false);
            currentlySelectedColumn = 0;
         }
         else if (cmd.equals(AUTO_ADJUST_COL)) {
            // Adjust the column to fit its content.
            TableColumnModel tcm = tableView.getColumnModel();
            Enumeration<TableColumn> enumerator = tcm.getColumns();
            while (enumerator.hasMoreElements()) {
               TableColumn tc = enumerator.nextElement();
               int modelIndex = tc.getModelIndex();
               // Each column is fitted to its content, with the bounds 20 and 150 passed to
               // NSwingUtils.setColumnPreferredWidth.
               NSwingUtils.setColumnPreferredWidth(tableView, modelIndex, 20, 150);
            }
         }
         else {
            //default and editCol only
            try {
               if (cmd.equals(editColMenuItem.getText())) {
                  //open the column selection dialog
                  Properties defaults = new Properties();

                  // The dialog starts from the current order and widths, written under this view's
                  // keys and the shared summary keys.
                  defaults = getCurrentColumnLayout(defaults);
                  // Every panel in panelList is handed to the dialog, so all of them can be edited
                  // together.
                  OEFieldsView[] viewList = panelList.toArray(new OEFieldsView[panelList.size()]);

                  myColumnFieldsParentView colDefaults = new myColumnFieldsParentView(viewList, defaults, myParent);
                  colDefaults.setVisible(true);
               }
            }
            catch (Exception ex) {
               StringOut.println("unable to read defaults");
               ex.printStackTrace();
            }
         }
      }
   }

   class myColumnFieldsParentView extends ColumnFieldsParentView
   {
      Properties myDefaults = null;
      AllocateAccountView parent = null;

      public myColumnFieldsParentView(OEFieldsView[] viewList, Properties defaults, AllocateAccountView parent)
      {
         super(viewList, parent.getParent(), defaults);
         myDefaults = defaults;
         this.parent = parent;
      }

      public void okButtonActionPerformed(ActionEvent e)
      {
         // Defaults are saved under this view's ID and the dialog is closed before the same
         // Properties are applied to every panel through setCurrentColumnLayout.
         saveDefaults(myDefaults, getViewID());
         close();
         setCurrentColumnLayout(myDefaults);
      }

      public void makeDefaultButtonActionPerformed(ActionEvent e)
      {
         //do nothing for now.
      }

      public void factoryButtonActionPerformed(ActionEvent e)
      {
         //reset to factory defaults
         columnDefaults.setFactoryDefaults(tableHeaderDefault);
      }
   }

   class hiddenColMenuItemHandler implements ActionListener
   {
      private OELogViewItem findItem(String name, List<OELogViewItem> items)
      {
         // Matches on display name and returns the first item found, or null when no hidden item
         // has that name.
         OELogViewItem item = null;
         for (OELogViewItem viewItem : items)
         {
            if (viewItem.getDisplayName().equals(name)) {
               item = viewItem;
               break;
            }
         }
         return item;
      }

      //ActionListener;
      public void actionPerformed(ActionEvent e)
      {
         List<Integer> columnWidths = getColumnWidths();
         List<OELogViewItem> columnHeader = getColumnObjects(); //get what we have
         String cmd = e.getActionCommand();
         //lookup the item via the display string
         OELogViewItem colItem = findItem(cmd, tableHeaderDelta);
         // The new column is inserted before the column under the last header press. For example,
         // with view A,B,C, B selected and hidden column D, the result is A,D,B,C.
         Object insertAtObject = tableModel.getHeaderItem(currentlySelectedColumn);
         //which object do we need to go ahead of on this one?

         int index = columnHeader.indexOf(insertAtObject);

         columnHeader.add(index, colItem); //shift all.
         // The item moves from the hidden list to the visible list, and the submenu is rebuilt so
         // it no longer lists it.
         tableHeaderDelta.remove(colItem); //remove from delta list as it now is on current list

         currentlySelectedColumn = 0;

         hiddenColPopupMenu.initPopup(tableHeaderDelta, this);
         tableModel.setHeaderItems(columnHeader);
         // After the columns are rebuilt, the new column's current width at index is read and
         // converted back with revertSize, so setColumnWidths's deriveSize gives it the same width
         // again.
         columnWidths.add(index, ScaleUtil.revertSize(tableView.getColumnModel().getColumn(index).getWidth()));
         // Widths are applied by position to the rebuilt columns. The inserted column keeps its own
         // width.
         setColumnWidths(columnWidths, false); //set but not as defaults, transient only

      }
   }

   //re-sort the model by the sort column of the column model
   public void sortTableColumn()
   {
      // The sort index held by the column model is a view position; it is mapped to the model
      // column through TableColumn.getModelIndex before sorting.
      SortTableColumnModel stcm = (SortTableColumnModel) tableView.getColumnModel();
      if (stcm != null) {
         int sortIndex = stcm.getSortColumnIndex();
         try {
            boolean isAcending = stcm.getAscending();
            TableColumn tc = stcm.getColumn(sortIndex);
            sortIndex = tc.getModelIndex();

            OELogTableModel tm = (OELogTableModel) tableView.getModel();
            tm.sortTwoIndices(sortIndex, isAcending);
         }
         catch (ArrayIndexOutOfBoundsException e) {
            //ignore
         }
      }
   }

   class SortChangedListener extends EREventListener
   {
      public SortChangedListener(Object target)
      {
         super(target);
      }

      public void doEvent(EventObject e)
      {

         // The sort is scheduled through InvokeLater rather than run inside the event callback.
         new InvokeLater()
         {
            public void run()
            {
               sortTableColumn();
            };
         }.invoke();
      }
   }

   public class OEAVTable extends NTable
   {
      protected boolean render = true;

      public OEAVTable()
      {
      }

      public OEAVTable(TableModel tModel, TableColumnModel tcModel)
      {
         super(tModel, tcModel);
      }

      public OEAVTable(TableModel model)
      {
         super(model);
      }

      /**
       * A column's own renderer takes priority; any column without one is drawn by the shared
       * ColorRenderer.
       */
      public TableCellRenderer getCellRenderer(int row, int column)
      {
         TableCellRenderer tcr;
         TableColumnModel tcm = getColumnModel();
         TableColumn tc = tcm.getColumn(column);
         tcr = tc.getCellRenderer();
         if (tcr == null) {
            tcr = cellRenderer;
         }
         return tcr;
      }

      protected void paintComponent(Graphics g)
      {
         // While render is false the table paints nothing; setRenderTable toggles this flag
         // together with the main component's visibility.
         if (render) super.paintComponent(g);
      }

      public void setRendered(boolean r)
      {
         render = r;
      }

      public boolean isRendered()
      {
         return render;
      }

   }

   /**
    * A JMenu used as the show-column submenu rather than a popup; initPopup replaces all of its
    * items on each call.
    */
   private static class MyNPopupMenu extends JMenu
   {

      public void initPopup(List<OELogViewItem> items, ActionListener listener)
      {
         // A copy of the list is sorted, so the caller's list keeps its order; Collections.sort
         // relies on the items being Comparable.
         Vector sortedVector = new Vector(items);
         JMenuItem menuItem;

         Collections.sort(sortedVector);
         removeAll();

         for (Iterator iterator = sortedVector.iterator(); iterator.hasNext();)
         {
            OELogViewItem viewItem = (OELogViewItem) iterator.next();
            menuItem = new JMenuItem(viewItem.getDisplayName());
            menuItem.addActionListener(listener);
            add(menuItem);
         }
         // The submenu is disabled when no columns are hidden.
         setEnabled(getItemCount() > 0);
      }
   }

   /**
    * grid needs to be redisplayed when default service is changed.
    */
   public void handleServiceMessage(final OEServiceChangedEvent event)
   {
      // Only the "global.defaults.changed" service triggers a redraw, and the comparison ignores
      // case.
      final String service = (String) event.getService();
      if (service.equalsIgnoreCase("global.defaults.changed")) {
         //just redraw the table
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               // The data-changed notification is posted to the Swing event thread through
               // invokeLater.
               tableModel.fireTableDataChanged();
            }
         });
      }
   }

   //scroll to bottom of table
   public void scrollToBottom()
   {
      //override in your class
      return;
   }

   public OEAVTable getTableView()
   {
      // When the table has been disposed, createTable builds a new one and registers its listeners
      // again.
      if (tableView == null) createTable();
      return tableView;
   }

   private OELogViewItem lookupItem(List<OELogViewItem> list, int type)
   {
      OELogViewItem retItem = null;
      for (OELogViewItem item : list)
      {
         if (type == item.getMessageInfoID()) {
            // Returns a clone of the first item whose message info ID matches and removes the
            // original from the list; the loop breaks right after the removal, so the for-each
            // iterator is never advanced past the change. It returns null when no item matches.
            retItem = (OELogViewItem) item.clone();
            list.remove(item);
            break;
         }
      }
      return retItem;
   }

   public void loadColumnDefaults(Properties defaults)
   {
      String viewID = getViewID();

      // The order is applied before the widths because widths are set by position on the columns
      // that the new order creates.
      List<Integer> order = OEViewLogUtil.parseIntVector(defaults.getProperty(viewID + ".order"));
      setColumnNewOrder(order);

      List<Integer> widths = OEViewLogUtil.parseIntVector(defaults.getProperty(viewID + ".widths"));
      setColumnWidths(widths);
   }

   public void setColumnNewOrder(List<Integer> order)
   {
      // A null or empty order leaves the columns unchanged.
      if (order != null && order.size() > 0) {

         //save default here too! it will be reused.
         List<OELogViewItem> columnHeader = new Vector<OELogViewItem>(tableHeaderMaster);
         List<OELogViewItem> newColHeader = new Vector<OELogViewItem>();

         // Each ID in turn takes one item out of the master copy. For example, master
         // A(1),B(2),C(3) with order [3,1,9] gives the columns C,A; 9 matches nothing, and a
         // repeated ID finds nothing the second time.
         for (Integer integer : order)
         {
            int index = (int) integer;
            try {
               OELogViewItem headerObj = lookupItem(columnHeader, index);
               if (headerObj != null) {
                  newColHeader.add(headerObj);
               }
            }
            catch (Exception e) {
               //ignore an error
            }
         }

         // The items never picked become the hidden list, and a separate copy is kept as the
         // hidden default.
         tableHeaderDelta = columnHeader; //then, the types still left in the header block are the hidden fields
         tableHeaderHiddenDefault = new Vector<OELogViewItem>(tableHeaderDelta);

         tableModel.setHeaderItems(newColHeader);
      }
   }

   public List<Integer> getColumnNewOrder()
   {
      //messageinfoid's
      List<Integer> order = new Vector<Integer>();
      TableColumnModel tcm = tableView.getColumnModel();
      // Collects the message info IDs of the columns in view order, skipping columns with no
      // header item; loadColumnDefaults reads back this kind of list.
      for (int i = 0; i < tcm.getColumnCount(); i++)
      {
         TableColumn tc = tcm.getColumn(i);
         OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
         if (headerItem != null) {
            int type = headerItem.getMessageInfoID();
            order.add(new Integer(type));
         }
      }
      return order;
   }

   public void setSortColumn(Object viewItem)
   {
      TableColumnModel tcm = tableView.getColumnModel();
      // The sort is set by view position on the first column whose header item equals viewItem; an
      // argument that is not an OELogViewItem changes nothing.
      for (int i = 0; i < tcm.getColumnCount(); i++)
      {
         TableColumn tc = tcm.getColumn(i);
         OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
         if (headerItem != null && viewItem instanceof OELogViewItem) {
            if (headerItem.equals((OELogViewItem) viewItem)) {
               columnModel.setSortColumn(i);
               break;
            }
         }
      }

   }

   public List<OELogViewItem> getColumnObjects()
   {
      List<OELogViewItem> order = new Vector<OELogViewItem>();
      TableColumnModel tcm = tableView.getColumnModel();
      // Header items in view order; unlike getColumnNewOrder, a null header item is kept here so
      // that positions still line up with getColumnWidths.
      for (int i = 0; i < tcm.getColumnCount(); i++)
      {
         TableColumn tc = tcm.getColumn(i);
         OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
         order.add(headerItem);
      }
      return order;
   }

   public List<Integer> getColumnWidths()
   {
      List<Integer> widths = new Vector<Integer>();
      TableColumnModel tcm = tableView.getColumnModel();
      for (int i = 0; i < tcm.getColumnCount(); i++)
      {
         TableColumn tc = tcm.getColumn(i);
         if (tc != null) {
            // Widths are converted back to unscaled values with revertSize, the inverse of the
            // deriveSize used when widths are applied.
            widths.add(new Integer(ScaleUtil.revertSize(tc.getWidth())));
         }
      }
      return widths;
   }

   public void setColumnWidths(List<Integer> widths)
   {
      setColumnWidths(widths, true);
   }

   public void setColumnWidths(List<Integer> widths, boolean setAsDefault)
   {
      // Only calls that set defaults replace defaultColumnWidths; the hide and show handlers pass
      // false.
      if (setAsDefault) defaultColumnWidths = widths;
      int columnCount = tableView.getColumnCount();
      TableColumnModel tcm = tableView.getColumnModel();

      Iterator<Integer> iterator = widths.iterator();
      // Widths are applied in view order and stop at whichever runs out first: 5 widths on 3
      // columns use the first 3, and 2 widths on 3 columns leave the third as it was.
      for (int index = 0; iterator.hasNext() && index < columnCount;)
      {
         Integer integer = iterator.next();
         try {
            TableColumn tc = tcm.getColumn(index++);
            if (tc != null) {
               tc.setPreferredWidth(ScaleUtil.deriveSize(integer));
            }
         }
         catch (Exception e) {
            //ignore this message, it is nonlethal
         }
      }
      // Invalidating and then validating makes the new preferred widths take effect immediately.
      tableView.invalidate();
      tableView.validate();
   }

   public void setRenderTable(boolean r)
   {
      // The flag and the visibility are switched together, so hiding the table both stops its
      // painting and hides the component.
      if (tableView != null) tableView.setRendered(r);
      if (viewMainComp != null) viewMainComp.setVisible(r);
   }

   protected Properties getCurrentColumnLayout(Properties props)
   {
      List<OELogViewItem> columnHeader = getColumnObjects();
      String colString = OEViewLogUtil.getColumnsByString(columnHeader.toArray());
      List<Integer> columnWidths = getColumnWidths();
      String widthString = OEViewLogUtil.getNumberArrayByString(columnWidths.toArray());
      // The layout is written under this view's keys and also under the fixed summary-grid keys;
      // the same Properties object is returned.
      props.setProperty(getViewID() + ".order", colString);
      props.setProperty(getViewID() + ".widths", widthString);
      //set to the defaults so all views have same columns. 
      props.setProperty("account.view.summary.grid.order", colString);
      props.setProperty("account.view.summary.grid.widths", widthString);
      return props;
   }

   public void setCurrentColumnLayout(Properties props)
   {
      // Every panel in panelList, this one included, reloads order and widths from the same
      // Properties.
      for (AllocateAccountView allocateAccountView : panelList)
      {
         allocateAccountView.loadColumnDefaults(props);
      }
   }

   public void print(boolean showPreview)
   {
      // Prints the table in landscape with an empty title; showPreview is passed straight through.
      PDFPrint.instance().printTable(tableView, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
   }

   // returns true if msg is a buy
   protected static boolean isBuy(OEMessage msg)
   {
      // A null message, a missing trade-type field or any other trade type gives false; trade
      // types 1, 4, 7 and 99 give true.
      boolean isBuy = false;

      if (msg != null) {
         OEField field = msg.findField(26);
         if (field instanceof OEFieldTradeType) {
            OEFieldTradeType tradeType = (OEFieldTradeType) field;
            switch (tradeType.getInteger())
            {
               case 1:
                  isBuy = true;
                  break;

               case 4:
                  isBuy = true;
                  break;

               case 7:
                  isBuy = true;
                  break;

               case 99:
                  isBuy = true;
                  break;

               default:
                  break;
            }
         }
      }
      return isBuy;
   }

   // returns true if msg is a sell
   protected static boolean isSell(OEMessage msg)
   {
      // Trade types 2, 3, 5 and 6 give true; getColor labels 3 and 6 with SSHORT_STRING, but this
      // method still counts them as sells.
      boolean isSell = false;

      if (msg != null) {
         OEField field = msg.findField(26);
         if (field instanceof OEFieldTradeType) {
            OEFieldTradeType tradeType = (OEFieldTradeType) field;
            switch (tradeType.getInteger())
            {
               case 2:
                  isSell = true;
                  break;

               case 3:
                  isSell = true;
                  break;

               case 5:
                  isSell = true;
                  break;

               case 6:
                  isSell = true;
                  break;

               default:
                  break;
            }
         }
      }
      return isSell;
   }

}
