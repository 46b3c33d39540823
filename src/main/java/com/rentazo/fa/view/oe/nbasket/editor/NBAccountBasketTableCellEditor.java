package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.AccountOEBAD;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.AccountNameRenderer;
import com.rentazo.fa.view.oe.helpers.AccountComboBoxNew;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;

import java.awt.Component;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * Cell editor for basket account cells. Choices are the non-read-only accounts, loaded once when
 * the editor is built.
 */
public class NBAccountBasketTableCellEditor extends NJComboBoxAbstractCellEditor
{
  private final AccountComboBoxNew comboBox;

  private static final EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);

  /**
   *  Creates a new NBAccountBasketTableCellEditor
   */
  public NBAccountBasketTableCellEditor()
  {
    // call super with the new combo box
    super(new AccountComboBoxNew(false) );
    // editor holds the combo passed to super above, so this cast always succeeds.
    comboBox = (AccountComboBoxNew)editor;

    comboBox.setBorder(emptyBorder);
    comboBox.setEditable(false);
    comboBox.setAutoCompleteEnabled(true);

    comboBox.setItemStringCallback(
        new ItemStringCallbackInterface()
        {
          public String getItemName(Object item)
          {
            if ( item instanceof OEFieldString )
              return ((OEFieldString)item).getString();
            if ( item instanceof OEMessageAccount )
            {
              // If getAccountName throws, the item falls through to its toString text below.
              try
              {
                return ((OEMessageAccount)item).getAccountName();
              }
              catch ( Exception ex )
              {
                ;
              }
            }
            return (item==null) ? null : item.toString();
          }
        }
    );

    // keep a small horizontal margin inside the combo box
    NSwingUtils.setMargin(comboBox, new Insets(0,2,0,2));

    // With no session or no account collection at construction, setData is never called and the
    // combo gets no accounts.
    if ( OEServerConnection.isAuthenticated() )
    {
      OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
      if ( accountCollection != null )
      {
        List<OEMessageAccount> accountVector = accountCollection.getAccountListMinusReadOnly();
        comboBox.setData(accountVector, false);
      }
    }

    comboBox.setRenderer(new AccountNameRenderer());
    ((JComponent)comboBox.getEditor().getEditorComponent()).setBorder(null);
  }

  //----------------------------------------------------------------------------------------

  /** Set the value of the combo box by extracting the OEMessageAccount value from the
      AccountOEBAD and set that value in the combobox. */
  protected Object transformValueToComboItem(Object value)
  {
    OEMessageAccount valueOMA = null;
    // Any value that is not an AccountOEBAD, including null, maps to null, so the combo shows
    // nothing selected.
    if ( value instanceof AccountOEBAD )
      valueOMA = ((AccountOEBAD)value).getAccountValue();
    return valueOMA;
  }

  /** Set the value in the AccountOEBAD from the value in the combo.Item is a OEMessageAccount */
  protected Object transformComboItemToValue(Object item)
  {
    // Only an OEMessageAccount is written back. A typed OEFieldString or null becomes null.
    if ( item instanceof OEMessageAccount )
      return item;
    return null;
  }

  /** When I select the cell for editing, always clear the value */
  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    // Cleared before the superclass prepares the editor, so the previous edit's selection is not
    // carried into this cell.
    comboBox.setSelectedItem(null);
    return super.getTableCellEditorComponent( table, value, isSelected, row, column);
  }
  //----------------------------------------------------------------------------------------
}
