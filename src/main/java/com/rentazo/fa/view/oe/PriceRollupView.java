/*
 * Shows price roll-up rows in a table tab of an order-entry account view: incoming row adaptors
 * are appended to the table model, and clear empties it. init relies on tableView already being
 * built; it makes the first configured column the sort column and wires the copy and print actions
 * both to menu-shortcut keystrokes on the table and to a row popup menu. The three print actions
 * all call one private print method, whose two flags choose whole table or selected rows and
 * whether to show a preview. Columns are not auto-resized, so the width and height helpers
 * describe a fixed area built from preferred column widths and a fifteen-row height. Execution and
 * order tracking, per-message field calculation and refresh do nothing in this view.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.PriceRollupFields;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.printing.PrintableTable;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PriceRollupView extends OEAccountView
{
  //
  // static stuff

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static final String PRICE_ROLLUP_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.price.rollup");

  /**
   * Each menu label also serves as the action-map key that links its keystroke to its action, so
   * each label must be unique within the table's action map.
   */
  private final static String PRINT_MENU = OrderEntryStrings.MENU_PRINT_STRING;
  private final static String PRINT_PREVIEW_MENU = OrderEntryStrings.MENU_PRINT_PREVIEW_STRING;

  /**
   * defines all the columns that the table, as a whole, *could* display.
   */
  private final static OELogViewItem[] allColumnfieldIDs = PriceRollupFields.allColumnfieldIDs;

  /**
   * ordered collection of the fields that define what columns the table displays;
   * the first one is used as the initial sort column.
   */
  private final static OELogViewItem[] columnfieldIDs = PriceRollupFields.columnfieldIDs;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // instance stuff

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  public PriceRollupView(String frameID)
  {
    // Hands the base view every column that could be shown; the displayed subset is returned
    // separately by getColumnFields.
    super(null, frameID,
          allColumnfieldIDs);

    checkBanners();
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // implementation of NPanel and OEAccountView interfaces

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  public void init()
  {
    // The first configured column becomes the initial sort key, so columnfieldIDs must not be
    // empty or this throws ArrayIndexOutOfBoundsException.
    setSortColumn(columnfieldIDs[0]);
    rowMenuHandler = new RowMenuItemHandler();
    rowPopupMenu = new NPopupMenu();

    // The platform's menu-shortcut modifier, so the shortcuts below use Ctrl on Windows and Linux
    // and Command on macOS.
    int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    // define CTRL C for Copy selected rows action
    KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask);
    // One action instance backs both the keystroke binding and the popup item, so both share its
    // name and enabled state.
    CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
    // when focus is within the table,
    tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copyKeyStroke, COPY_SELECTED_MENU);
    // and this action will be called
    tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

    // define CTRL P for print action
    KeyStroke printKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, menuKeyMask);
    PrintAction printAction = new PrintAction(PRINT_MENU);
    // when focus is within the table,
    tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(printKeyStroke, PRINT_MENU);
    // and this action will be called
    tableView.getActionMap().put(PRINT_MENU, printAction);

    // create the menu items
    JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
    // Shows beside the item the same keystroke that the table's input map already binds to this
    // action.
    copySelectedMenuItem.setAccelerator(copyKeyStroke);
    // Selected-row printing gets no keystroke, so it can only be reached from the popup menu.
    JMenuItem printSelectedRowsMI = new JMenuItem(new PrintSelectedRowsAction("Print Selection"));
    JMenuItem printMI = new JMenuItem(printAction);
    printMI.setAccelerator(printKeyStroke);
    JMenuItem printPreviewMI = new JMenuItem(new PrintPreviewAction(PRINT_PREVIEW_MENU));

    // add the menu items
    rowPopupMenu.add(copySelectedMenuItem);
    rowPopupMenu.add(new JSeparator());
    rowPopupMenu.add(printMI);
    rowPopupMenu.add(printSelectedRowsMI);
    rowPopupMenu.add(printPreviewMI);

    tableView.setName("price.rollup.table");
  }

  public void deinit()
  {
    super.deinit();
  }

  public int getTableWidth()
  {
    // Sums the preferred widths in display order; for example, columns of 80, 120 and 60 give 260.
    List<Integer> widths = getColumnWidths();
    int totalWidth = 0;
    for (Integer width : widths) totalWidth += width;
    return totalWidth;
  }

  public int getTableHeight()
  {
    // Re-reads the header into the shared header field on each call; its height stays zero until
    // the header has been laid out.
    header = tableView.getTableHeader();
    int headerHeight = header.getHeight();

    Insets insets = getInsets();

    int rowHeight = tableView.getRowHeight();
    // Fifteen rows plus half a row, plus the header and the panel's top and bottom insets; for
    // example, a row height of 16, a header of 20 and insets of 2 and 2 give 240 + 20 + 4 + 8 =
    // 272.
    return rowHeight * 15 + headerHeight + insets.top + insets.bottom + rowHeight / 2;
  }

  public List<Integer> getColumnWidths()
  {
    List<Integer> widths = new Vector<Integer>();

    TableColumnModel tcm = tableView.getColumnModel();

    // Walks the view's column model, so widths follow the current display order; null columns are
    // skipped rather than counted.
    for (int i = 0; i < tcm.getColumnCount(); i++)
    {
      TableColumn tc = tcm.getColumn(i);
      if (tc != null)
      {
        widths.add(tc.getPreferredWidth());
      }
    }

    return widths;
  }

  public void sort()
  {
    // Re-applies the current sort column through the column model; rows are not re-fetched.
    columnModel.reSortColumn();
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // data handling

  //////////////////////////////////////////////////////////////////////////////////////////////////////////


  public void writeMessage(MessageTableRowAdaptor rowAdaptor)
  {
    // Passes the adaptor straight to the table model, with no filtering in this view.
    tableModel.addRow(rowAdaptor);
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // implementation of MouseEventHandler

  //////////////////////////////////////////////////////////////////////////////////////////////////////////


  public void doMouseClicked(MouseEvent e) { }

  public void doMouseDoubleClicked(MouseEvent e) { }


  /**
   * @param me the mouse event
   */
  public void doMousePressed(MouseEvent me)
  {
    // A single press acts as a double-click only when the parent is an OEAccountTabbedFrame with
    // single-click cycling on; otherwise presses do nothing here, as clicks and double-clicks do.
    if (parent instanceof OEAccountTabbedFrame)
    {
      if (((OEAccountTabbedFrame) parent).isSingleClickCycling())
      {
        OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
      }
    }
  }


  public void doMouseReleased(MouseEvent me) { }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // other public interface methods

  //////////////////////////////////////////////////////////////////////////////////////////////////////////


  public String getViewName()
  {
    return PRICE_ROLLUP_VIEW_NAME;
  }

  public String getViewID()
  {
    return "position.rollup.view";
  }

  public void trackExecution(int[] rows)
  {
    // we don't track executions here
  }

  public void trackOrder(int row)
  {
    // we don't track orders here
  }

  public void clear()
  {
    tableModel.clearTable();
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // override code from NTableView

  //////////////////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * overriding this allows us to set the table format
   *
   * @return the scroll pane holding the table
   */
  public JScrollPane createTable()
  {
    JScrollPane scrollPane = super.createTable();
    // With auto-resizing off, columns keep their preferred widths and the scroll pane scrolls
    // horizontally instead of squeezing them; getTableWidth's sum of preferred widths relies on
    // this.
    tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    return scrollPane;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // override code from OEAccountView

  //////////////////////////////////////////////////////////////////////////////////////////////////////////


  /**
   * the field ids that together make up a row key
   *
   * @return java.lang.Object[]
   */
  private static final Object[] keyIDParts = new Object[] { 19, 26 };
  /**
   * Returns the same shared static array on every call, so callers must not modify its contents.
   */
  protected Object[] getKeyIDParts()
  {
    return keyIDParts;
  }

  public Object[] getAllColumnFields()
  {
    return allColumnfieldIDs;
  }

  public OELogViewItem[] getColumnFields()
  {
    return columnfieldIDs;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // implementation of "refresh" interface

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  
  protected void handleRefresh()
  {
  }
  

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // print action

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  class PrintAction extends AbstractAction
  {

    public PrintAction(String name)
    {
      // Only NAME is set, so the menu shows the passed label with no icon or tooltip.
      putValue(NAME, name);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Whole table, no preview.
      print(false, false);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // print selected rows action

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  class PrintSelectedRowsAction extends AbstractAction
  {

    public PrintSelectedRowsAction(String name)
    {
      putValue(NAME, name);
    }

    public void actionPerformed(ActionEvent e)
    {

      // Selected rows only, with the preview flag also set to true.
      print(true, true);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // print preview action

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  class PrintPreviewAction extends AbstractAction
  {

    public PrintPreviewAction(String name)
    {
      putValue(NAME, name);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Whole table, with preview.
      print(false, true);
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  //
  // workhorse implementation of all print actions

  //////////////////////////////////////////////////////////////////////////////////////////////////////////

  private void print(boolean doSelectedRows, boolean showPreview)
  {
    // For selected rows, those rows are copied into a PrintableTable and merged into one JTable
    // before printing; for the whole table, the live table is sent as is. Both paths print in
    // landscape with an empty title.
    if (doSelectedRows)
    {
      // With no selection, a dialog asks the user to pick a row and nothing is printed.
      if (getTableView().getSelectedRows().length > 0)
      {
        PrintableTable pTable = new PrintableTable(getTableView(), getTableView().getSelectedRows(), "");
        JTable mergedTable = PDFPrint.mergeTables(pTable);
        PDFPrint.instance().printTable(mergedTable, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
      }
      else
      {
        JOptionPane.showMessageDialog(this, "Please select at least one row");
      }
    }
    else
    {
      PDFPrint.instance().printTable(getTableView(), "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }
  }

  /**
   * This view calculates no per-message fields, so this hook and the completion hook below are
   * both empty.
   */
  @Override
  protected void _calculateFields(OEMessage message, SymbolData symbolData)
  {
  }

  @Override
  protected void _calculateFieldsDone()
  {
  }

}
