/*
 * Serves as a combo-box cell editor base for the basket table whose subclasses supply items and
 * value mapping. Each editing start records the table, value, row and column, resolves the row's
 * BasketEntry from the NBasketTableModel, clears the selection, delegates to the superclass, then
 * copies the table font onto the combo and its text field. Subclasses can load items with
 * setComboItems and override the two transform methods, which by default pass values through
 * unchanged.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NBComboBoxAbstractTableCellEditor extends NJComboBoxAbstractCellEditor
{
  /**
   * These fields describe the cell now being edited; they are refreshed on every
   * getTableCellEditorComponent call and stay null or zero before the first one.
   */
  protected JTable table = null;
  protected Object value = null;
  protected int row;
  protected int column;
  protected BasketEntry basketEntry = null;
  protected final NJComboBox comboBox;

  private static final EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);

  //----------------------------------------------------------------------------------------

  public NBComboBoxAbstractTableCellEditor()
  {
    // The default constructor uses a plain NJComboBox with the same setup.
    this( new NJComboBox() );
  }

  //----------------------------------------------------------------------------------------

  public NBComboBoxAbstractTableCellEditor(NJComboBox combo)
  {
    super( combo );
    comboBox=combo;
    // Auto-complete and the empty border are set once here, for every subclass that passes its own
    // combo.
    combo.setAutoCompleteEnabled(true);
    combo.setBorder(emptyBorder);
    ((JComponent)combo.getEditor().getEditorComponent()).setBorder(null);
  }

  //----------------------------------------------------------------------------------------

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    this.table = table;
    this.value = value;
    this.row = row;
    this.column = column;
    // The entry is resolved before delegating, so it belongs to the row now being edited rather
    // than an earlier one.
    basketEntry = findBasketEntry(table, row);

    // make sure that the correct value is set in the combo box editor
    comboBox.setSelectedItem(null);
    // The superclass result is not used; this method always returns the combo itself.
    super.getTableCellEditorComponent(table, value, isSelected, row, column);

    comboBox.setFont(table.getFont());
    // The editor text field is font-matched only when the helper returns one; a null result is
    // skipped.
    JTextField editor = NSwingUtils.getComboBoxEditorTextField(comboBox);
    if ( editor!= null )
    {
      editor.setFont(table.getFont());
    }

    // Returning the combo directly means the table shows this component whatever the superclass
    // returned.
    return comboBox;
  }

  //----------------------------------------------------------------------------------------

  protected void updateComboBoxItems(JTable table, Object value, int row, int column)
  {
  }

  //----------------------------------------------------------------------------------------

  protected void setComboItems(List itemList)
  {
    // The old items are always removed first, so a null list leaves the combo with no items.
    comboBox.removeAllItems();

    if ( itemList != null )
    {
      Iterator iterator = itemList.iterator();
      while ( iterator.hasNext() )
      {
        comboBox.addItem(iterator.next());
      }
    }
  }

  //----------------------------------------------------------------------------------------

  protected String transformValueToString(Object value)
  {
    String returnValue = null;
    // A null value stays null rather than turning into the string "null".
    if ( value != null ) returnValue = value.toString();
    return returnValue;
  }

  //----------------------------------------------------------------------------------------

  protected  Object transformValueToComboItem(Object value)
  {
    // the default is that the item is identical to the value
    // otherwise, this has to be overridden
    return value;
  }

  //----------------------------------------------------------------------------------------

  protected  Object transformComboItemToValue(Object value)
  {
    // the default is that the item is identical to the value
    // otherwise, this has to be overridden
    return value;
  }

  //----------------------------------------------------------------------------------------

  private BasketEntry findBasketEntry(JTable table, int row)
  {
    BasketEntry returnValue = null;
    if ( table != null )
    {
      // The cast requires the table's model to be an NBasketTableModel; any other model throws
      // ClassCastException.
      NBasketTableModel tableModel = (NBasketTableModel)table.getModel();
      returnValue = tableModel.getEntryAt(row);
    }
    return returnValue;
  }

  //----------------------------------------------------------------------------------------

}
