package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.AlertTrendlineDataItem;
import com.rentazo.fa.view.View;
import com.rentazo.util.StringOut;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

/**
 * UI view of our trendline alert data.
 */
public class AlertTrendlineView extends AlertView
{
  // our model
  protected AlertTrendlineTableModel tableModel = new AlertTrendlineTableModel();
  protected TrendlineTableMouseListener customTableMouseListener = new TrendlineTableMouseListener();

  public AlertTrendlineView()
  {
    super("TrendlineAlert");
    init();
  }

  /**
   * Do init
   */
  public void init()
  {
    // The table must exist before setTable, which places it in the scroll pane and binds the
    // Delete key.
    table = new AlertTrendlineTable(tableModel);

    // set the name
    this.table.setName("table.alert.trendline");

    // set the new table
    setTable(table);

    // set our custom mouse listener
    table.addMouseListener(customTableMouseListener);
  }

  /**
   * So subclasses that don't override column widths, nor want to have a default column width implementation, can override this method
   */
  public void adjustTableColumnWidths()
  {
  }

  /**
   * Subscribe all the alerts
   * 
   * @param doSubscribe
   *          - true to subscribe
   */
  public void subscribeAlerts(boolean doSubscribe)
  {
    tableModel.subscribeAlerts(doSubscribe);
  }

  /**
   * Get the alert at the specified view row
   * 
   * @param row
   *          - the view row of the alert
   * @return - the alert, or null if the row is negative
   */
  public AlertTrendlineDataItem editAlert(int row)
  {
    AlertTrendlineDataItem alertDataItem = null;
    if (row >= 0)
    {
      // A view row is converted to a model row because the user may have sorted the table. A
      // negative row returns null.
      alertDataItem = tableModel.getAlertAt(table.convertRowIndexToModel(row));
    }

    return alertDataItem;
  }

  /**
   * Remove the alert at the specified index
   */
  @Override
  public void removeAlert(int... rows)
  {
    // The dialog appears only if rows are selected and the model is not empty.
    if ((rows.length > 0) && (tableModel.getRowCount() > 0))
    {
      int response = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete " + rows.length + " alert(s)?", "Confirm Delete",
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

      if (response == JOptionPane.YES_OPTION)
      {
        // handle if we had user sort on columns
        List<Integer> modelRows = new ArrayList<Integer>(rows.length);
        for (int row : rows)
        {
          modelRows.add(table.convertRowIndexToModel(row));

        }
        // sort in descending order so that we can delete from end to head
        Collections.sort(modelRows);
        // Rows are deleted from the highest index down, so each removal leaves the pending indexes
        // valid. For rows 2 and 5, deleting 2 first would shift 5 to 4.
        Collections.reverse(modelRows);

        for (int row : modelRows)
        {
          // A null item is skipped. Otherwise the alert is stopped here, and removeAlert stops and
          // cleans it up again.
          AlertTrendlineDataItem alertDataItem = tableModel.getAlertAt(row);
          if (alertDataItem != null)
          {
            // stop the scanning for the alert
            alertDataItem.stopAlert();
            // remove it from the table
            tableModel.removeAlert(row);
          }
        }
        // adjust the widths of the columns
        adjustTableColumnWidths();
      }
    }
  }

  /**
   * Save the alerts to settings
   */
  public void saveAlertSettings()
  {
    tableModel.saveAlertSettings();
  }

  /**
   * Load the alert settings and adjust the column widths
   */
  public void loadAlertSettings()
  {
    // load our alerts
    tableModel.loadAlertSettings();
    // adjust our column widths
    adjustTableColumnWidths();
    // repaint the table
    table.repaint();
  }

  /**
   * Cleanup memory
   */
  @Override
  public void cleanup()
  {
    // The superclass cleans up the model and the delete action before the mouse listener and
    // registry entry are removed here.
    super.cleanup();

    // remove our custom mouse listener
    table.removeMouseListener(customTableMouseListener);

    // remove ourselves from the event registry
    EventRegistry.removeListener(table.getColumnModel().toString(), this);
  }

  /**
   * Handles popups and double clicks that start or stop an alert
   */
  class TrendlineTableMouseListener implements MouseListener
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Test for popup
     * 
     * @param me
     *          - the mouse event
     * @return - true if the popup was shown
     */
    private boolean showPopup(MouseEvent me)
    {
      boolean handledEvent = false;
      // if we have a popup
      if (me.isPopupTrigger() && popupMenu != null)
      {
        // get the point
        Point point = new Point(me.getX(), me.getY());
        // get the row
        int row = table.rowAtPoint(point);
        // setup the popup
        popupMenu.adjustMenuItems(row, false);
        // show the menu
        popupMenu.show(me.getComponent(), me.getX(), me.getY());
        handledEvent = true;
      }
      return handledEvent;
    }

    /**
     * Start or stop alert
     * @param e - mouse event
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
      // handle potential popup menu
      boolean handledEvent = showPopup(e);

      // if we did no handle a popup
      if (!handledEvent)
      {
        // get the point
        Point point = new Point(e.getX(), e.getY());
        // get the row
        int row =  table.rowAtPoint(point);
        // set the editing row

        if (row != -1)
        {
          // The pressed row is stored as the editing row, which editTrendlineAlert later reads.
          table.setEditingRow(row);
          // A double click toggles the alert. The settings are saved on every toggle so the active
          // state persists.
          if (e.getClickCount() >= 2)
          {
            AlertTrendlineDataItem alertDataItem = tableModel.getAlertAt(table.convertRowIndexToModel(row));
            if (!alertDataItem.isActive())
            {
              alertDataItem.startAlert();
              saveAlertSettings();
            }
            else
            {
              alertDataItem.stopAlert();
              saveAlertSettings();
            }
            AlertTrendlineView.this.table.repaint();
          }
        }
      }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      // handle potential popup menu
      showPopup(e);
    }
  }

  /**
   * Cancel any editing going on right now.
   */
  public void cancelCellEditing()
  {
    TableCellEditor cellEditor = table.getCellEditor();
    if (cellEditor != null)
    {
      cellEditor.cancelCellEditing();
    }
  }

  public void editTrendlineAlert()
  {
    // This uses the editing row set by mousePressed. A value of -1 gives a null alert and only
    // logs.
    AlertTrendlineDataItem alertDataItem = editAlert(table.getEditingRow());
    AlertTrendlineEditDialog dialog = new AlertTrendlineEditDialog(View.getParentILFrame(this).getFrame());
    try
    {
      if (alertDataItem != null)
      {
        dialog.editAlert(alertDataItem);
        dialog.setVisible(true);
        // The settings are saved only when OK is clicked, but the table is refreshed either way.
        if (dialog.getOkButtonClicked())
        {
          alertDataItem = dialog.getAlert();
          // saves the alert scheme set
          saveAlertSettings();
        }
        tableModel.fireTableDataChanged();
        dialog.dispose();
      }
      else
      {
        StringOut.println("[TRENDLINE ALERT] The alert is null");
        dialog.dispose();
      }

    }
    catch (Exception error)
    {
      // Errors are printed and not rethrown.
      error.printStackTrace();
    }
  }
}
