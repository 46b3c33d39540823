/*
 * Shows server status messages in a sortable table inside a scroll pane and prints that table to
 * PDF. The constructor builds the components and then sets up listeners. A left click on a header
 * asks the SortTableColumnModel to sort by that column. A listener registered in EventRegistry
 * under the column model's string key handles SortChangedEvent by having the table model reorder
 * its rows. Adding, deleting, counting and clearing rows pass straight through to
 * SystemStatusViewTableModel.
 */
package com.rentazo.fa.view.systemstatus;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.event.SortChangedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class SystemStatusView extends View implements NPrintable {

  protected static final String PRINT_TITLE = SystemStatusFrame.TITLE;

  protected NTable table;

  protected SystemStatusViewTableModel model;
  protected StatusScrollPane scrollpane;
  protected SortTableColumnModel columnModel;

  public SystemStatusView() {
    super();

    // addComponents must run first because setupListeners uses the table and columnModel that it
    // creates.
    addComponents();
    setupListeners();

  }

  protected void addComponents() {

    setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel(new BorderLayout());

    model = new SystemStatusViewTableModel();

    table = new NTable(model);

    // The sorting column model is installed before columns are built from the table model. The
    // four columns therefore go into this model and not into JTable's default one.
    columnModel = new SortTableColumnModel(table);
    table.setColumnModel(columnModel);
    table.createDefaultColumnsFromModel();

    scrollpane = new StatusScrollPane(table);

    table.setBackground(Color.white);

    table.setAutoCreateColumnsFromModel(true);
    table.setColumnSelectionAllowed(false);
    // With auto resize off, the widths from setColumnWidths are kept, and the scroll pane scrolls
    // sideways when the columns are wider than the view.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    // Renderers can only be attached now, after createDefaultColumnsFromModel has filled the
    // column model.
    setupCellRenderers();

    mainPanel.add(scrollpane, BorderLayout.CENTER);
    this.add(mainPanel, BorderLayout.CENTER);

    table.setShowGrid(false);
    table.setIntercellSpacing(new Dimension(0, 0));

    table.setFont(LAFSettings.getDialogFont());
    // Each row is two pixels taller than the dialog font size, so a 12-point font gives 14-pixel
    // rows.
    table.setRowHeight(LAFSettings.getDialogFont().getSize() + 2);

    setColumnWidths();
  }

  protected void setupCellRenderers() {

    SystemStatusCellRenderer cellRenderer = new SystemStatusCellRenderer();

    // All columns share one renderer instance.
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      columnModel.getColumn(i).setCellRenderer(cellRenderer);
    }

  }

  protected void setupListeners() {

    MouseAdapter headerMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {

        if (e.getButton() != MouseEvent.BUTTON1) {
          return;
        }

        Point p = e.getPoint();
        // getColumnIndexAtX returns -1 for a click to the right of the last column, and the check
        // below ignores that case.
        int index = columnModel.getColumnIndexAtX(p.x);

        if (index >= 0) {
          columnModel.setSortColumn(index, true);
        }
      }
    };

    JTableHeader header = table.getTableHeader();
    header.addMouseListener(headerMouseListener);

    // table.getColumnModel() is the columnModel installed above, so the registry key is that
    // model's toString value.
    EventRegistry.addListener(table.getColumnModel().toString(), new SortChangedListener(this));

  }

  /**
   * Widths pass through ScaleUtil.deriveSize. Before scaling, Message gets 800 preferred and up to
   * 2000. Type, Severity and Time stay between 50 and 100.
   */
  protected void setColumnWidths() {

    TableColumn tc;

    // Columns are looked up by their header text. These match the model's localized column names
    // because the columns were built from the model.
    if ((tc = table.getColumn(SystemStatusViewTableModel.TYPE_COLUMN_NAME)) != null) {
      tc.setPreferredWidth(ScaleUtil.deriveSize(50));
      tc.setMaxWidth(ScaleUtil.deriveSize(70));
    }

    if ((tc = table.getColumn(SystemStatusViewTableModel.SEVERITY_COLUMN_NAME)) != null) {
      tc.setPreferredWidth(ScaleUtil.deriveSize(80));
      tc.setMaxWidth(ScaleUtil.deriveSize(90));
    }

    if ((tc = table.getColumn(SystemStatusViewTableModel.TIME_COLUMN_NAME)) != null) {
      tc.setPreferredWidth(ScaleUtil.deriveSize(80));
      tc.setMaxWidth(ScaleUtil.deriveSize(100));

    }

    if ((tc = table.getColumn(SystemStatusViewTableModel.MESSAGE_COLUMN_NAME)) != null) {
      tc.setPreferredWidth(ScaleUtil.deriveSize(800));
      tc.setMaxWidth(ScaleUtil.deriveSize(2000));

    }

  }

  public void addRow(String time, ServerMessageEvent messageEvent) {
    model.addRow(time, messageEvent);
  }

  public void deleteLastRow() {
    model.deleteLastRow();
  }

  public int getRowCount() {
    return model.getRowCount();
  }

  public void clear() {
    model.clear();
  }

  public void print(boolean showPrintDialog) {
    // Always prints in landscape under the SystemStatusFrame title. showPrintDialog decides
    // whether the user sees the print dialog first.
    PDFPrint.instance().printTable(table, PRINT_TITLE, PDFPrint.ORIENTATION.LANDSCAPE, showPrintDialog);
  }

  public void setTableName(String tableName) {
    table.setName(tableName);

  }

  /**
   * The generic doEvent casts to SortChangedEvent, so this listener expects only that event type
   * under its key.
   */
  class SortChangedListener extends EREventListener {

    public SortChangedListener(Object eventTarget) {
      super(eventTarget);
    }

    public void doEvent(EventObject eventObject) {
      doEvent((SortChangedEvent) eventObject);
    }

    public void doEvent(SortChangedEvent e) {
      // The sort column and direction are read from the column model when the event arrives and
      // then applied to the rows of the table model.
      if (columnModel != null) {
        int sortIndex = columnModel.getSortColumnIndex();
        boolean isAscending = columnModel.getAscending();
        model.sort(sortIndex, isAscending);
      }
    }

  }

}
