/*
 * Makes a table whose cells hold field IDs that can be dragged between cells, dropped in from
 * elsewhere, or removed by dragging them outside the table. The table is both drag source and drop
 * target: a drag gesture remembers the source cell in oldRow and oldCol, drop writes the dragged
 * field into the target cell, and dragDropEnd then clears the remembered source cell. That order
 * is what turns a copy into a move. Each change to the model is reported to registered
 * FieldDNDListener objects, but only when the model is a DefaultTableModel.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.qw.FieldTransferable;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class FieldDNDTable extends NTable implements DropTargetListener, DragSourceListener, DragGestureListener
{
  private static final long serialVersionUID = -1648485061319316774L;
  private final DragSource dragSource;
  private final Collection<FieldDNDListener> fieldChangeListeners = new ArrayList<FieldDNDListener>();
  /**
   * Source cell of the drag in progress; -1 in either value means no cell should be cleared when
   * the drag ends.
   */
  private int oldRow = -1;
  private int oldCol = -1;

  public FieldDNDTable(TableModel tableModel)
  {
    super(tableModel);

    // create drop target
    new DropTarget(this, this);

    // create drag target
    dragSource = DragSource.getDefaultDragSource();
    // Only move gestures start a drag from this table.
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
  }

  public void addListener(FieldDNDListener listener)
  {
    fieldChangeListeners.add(listener);
  }

  /**
   * The drag is shown as a move when the drop target's component is a FieldDNDTable and as a copy
   * otherwise.
   */
  public void dragEnter(DropTargetDragEvent event)
  {
    if (event.getSource() instanceof DropTarget)
    {
      DropTarget dropTarget = (DropTarget)event.getSource();
      if (dropTarget.getComponent() instanceof FieldDNDTable)
      {
        event.acceptDrag(DnDConstants.ACTION_MOVE);
      }
      else
      {
        event.acceptDrag(DnDConstants.ACTION_COPY);
      }
    }
  }

  public void dragOver(DropTargetDragEvent event)
  {
  }

  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

  public void dragExit(DropTargetEvent dte)
  {
  }

  /**
   * Only data with the field flavor is accepted. Both a FieldTransferable list and a single
   * FieldID end up in the same addDroppedFieldId call.
   */
  public void drop(DropTargetDropEvent event)
  {
    try
    {
      Transferable transferable = event.getTransferable();
      if (transferable.isDataFlavorSupported(ILFieldID.FIELD_FLAVOR))
      {
        event.acceptDrop(DnDConstants.ACTION_MOVE);
        Object dropData = transferable.getTransferData(ILFieldID.FIELD_FLAVOR);
        if (dropData instanceof FieldTransferable)
        {
          // When a list is dropped, only its first element is placed. An empty list, or a first
          // element that is not a FieldID, still completes the drop without changing any cell.
          List<ILFieldID> fieldIdList = ((FieldTransferable)dropData).getItemList();
          if (!fieldIdList.isEmpty())
          {
            ILFieldID firstItem = fieldIdList.get(0);
            if (firstItem instanceof FieldID)
            {
              addDroppedFieldId(event.getLocation(), (FieldID)firstItem);
            }
          }
        }
        else if (dropData instanceof FieldID)
        {
          FieldID fieldId = (FieldID)dropData;
          addDroppedFieldId(event.getLocation(), fieldId);
        }
        // Reporting success is what makes dragDropEnd on the source side clear the old cell.
        event.getDropTargetContext().dropComplete(true);
      }
      else
      {
        event.rejectDrop();
      }
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      System.err.println("Exception" + exception.getMessage());
      event.rejectDrop();
    }
    catch (UnsupportedFlavorException ufException)
    {
      ufException.printStackTrace();
      System.err.println("Exception" + ufException.getMessage());
      event.rejectDrop();
    }
  }

  /**
   * The new field overwrites whatever is in the cell under the drop point.
   */
  private void addDroppedFieldId(Point location, FieldID fieldId)
  {
    int row = rowAtPoint(location);
    int col = columnAtPoint(location);
    TableModel model = getModel();
    if (model != null)
    {
      Object obj = model.getValueAt(row, col);
      // Dropping a field back onto its own cell clears the remembered source, so dragDropEnd does
      // not erase the field that was just placed.
      if (obj == fieldId)
      {
        oldRow = -1;
        oldCol = -1;
      }
      model.setValueAt(fieldId, row, col);
    }
    notifyListeners();
  }

  public void dragEnter(DragSourceDragEvent dsde)
  {
  }

  public void dragOver(DragSourceDragEvent dsde)
  {
  }

  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }

  public void dragExit(DragSourceEvent event)
  {
  }

  /**
   * A successful drop clears the source cell, so dragging from (0,1) to (2,3) leaves (0,1) empty.
   * A failed drop clears the source only when the drop point lies outside the table, which lets a
   * user remove a field by dragging it off the grid.
   */
  public void dragDropEnd(DragSourceDropEvent event)
  {
    if (event.getDropSuccess())
    {
      if (oldRow > -1 && oldCol > -1)
      {
        getModel().setValueAt(null, oldRow, oldCol);
        oldRow = -1;
        oldCol = -1;
        notifyListeners();
      }
    }
    else
    {
      // If the drop site is outside of the grid bounds, erase the
      // source from the grid.
      Point dropPoint = event.getLocation();
      // The drop location is in screen coordinates; it is converted in place to table coordinates
      // before the bounds test.
      SwingUtilities.convertPointFromScreen(dropPoint, this);
      if (!contains(dropPoint))
      {
        if (oldRow > -1 && oldCol > -1)
        {
          getModel().setValueAt(null, oldRow, oldCol);
          oldRow = -1;
          oldCol = -1;
          notifyListeners();
        }
      }
    }

  }

  public void dragGestureRecognized(DragGestureEvent event)
  {
    // The drag takes the currently selected cell, not the cell under the gesture point. An empty
    // or non-field cell starts no drag and forgets any earlier source.
    int row = getSelectedRow();
    int col = getSelectedColumn();
    Object selected = getModel().getValueAt(row, col);
    if (selected != null && (selected instanceof FieldID))
    {
      oldRow = row;
      oldCol = col;
      dragSource.startDrag(event,
                           DragSource.DefaultMoveDrop,
                           (FieldID)selected,
                           this);
    }
    else
    {
      oldRow = -1;
      oldCol = -1;
    }
  }

  /**
   * Every listener gets the same model. With a model of any other type, no listener is called.
   */
  void notifyListeners()
  {
    TableModel model = getModel();
    if (model instanceof DefaultTableModel)
    {
      DefaultTableModel defaultTableModel = (DefaultTableModel)model;
      for (FieldDNDListener listener : fieldChangeListeners)
      {
        listener.fieldDataChanged(defaultTableModel);
      }
    }
  }

  /**
   * Cells change only through drag and drop, never through in-place editing.
   */
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }
}
