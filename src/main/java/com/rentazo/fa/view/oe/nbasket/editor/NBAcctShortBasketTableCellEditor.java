/*
 * Edits an account cell of a basket table through a non-editable, auto-completing account combo
 * box. The constructor wraps a new AccountComboBoxNew, fills it with the session's accounts minus
 * read-only ones when the server connection is authenticated, and shows accounts by display name.
 * The two transform methods translate between the cell's AcctShortOEBAD and the OEMessageAccount
 * item, and the selection is cleared before each edit starts.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.basket.AcctShortOEBAD;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.oe.helpers.AccountComboBoxNew;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class NBAcctShortBasketTableCellEditor extends NJComboBoxAbstractCellEditor
{
  private final AccountComboBoxNew comboBox;

  private static final EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);

  /**
   *  Creates a new NBAcctShortBasketTableCellEditor
   */
  public NBAcctShortBasketTableCellEditor()
  {
    // call super with the new combo box
    super(new AccountComboBoxNew(false) );
    // editor is the superclass field holding the combo passed to super, so this cast gives typed
    // access to the account-specific setters below.
    comboBox = (AccountComboBoxNew)editor;

    comboBox.setBorder(emptyBorder);
    comboBox.setEditable(false);
    comboBox.setAutoCompleteEnabled(true);

    // Auto-complete matches against this text: OEFieldString items give their string, accounts
    // give their display name, null gives null and any other item gives toString().
    comboBox.setItemStringCallback(
      new ItemStringCallbackInterface()
      {
        public String getItemName(Object item)
        {
          if ( item instanceof OEFieldString )
            return ((OEFieldString)item).getString();
          if ( item instanceof OEMessageAccount )
          {
            try
            {
              return ((OEMessageAccount)item).getDisplayName();
            }
            catch ( Exception ex )
            {
              // An exception from getDisplayName is swallowed and control falls through to
              // item.toString() below.
              ;
            }
          }
          return (item==null) ? null : item.toString();
        }
      }
    );

    // The account list is loaded once, at construction; if the session is not authenticated or has
    // no account collection, no data is set here.
    if ( OEServerConnection.isAuthenticated() )
    {
      OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
      if ( accountCollection != null )
      {
        // Read-only accounts are left out, so they cannot be chosen in this cell.
        List<OEMessageAccount> accountVector = accountCollection.getAccountListMinusReadOnly();
        comboBox.setData(accountVector, false);
      }
    }

    comboBox.setRenderer(new AccountRenderer());
    ((JComponent)comboBox.getEditor().getEditorComponent()).setBorder(null);
  }

  //----------------------------------------------------------------------------------------

  /** Set the value of the combo box by extracting the OEMessageAccount value from the
   AcctShortOEBAD and set that value in the combobox. */
  protected Object transformValueToComboItem(Object value)
  {
    OEMessageAccount valueOMA = null;
    // Any other value type, including null, yields null, so no account is matched for that cell.
    if ( value instanceof AcctShortOEBAD )
      valueOMA = ((AcctShortOEBAD)value).getAccountValue();
    return valueOMA;
  }

  /** Set the value in the AcctShortOEBAD from the value in the combo.Item is a OEMessageAccount */
  protected Object transformComboItemToValue(Object item)
  {
    // Items that are not accounts, such as an OEFieldString, yield null as the cell value.
    if ( item instanceof OEMessageAccount )
      return item;
    return null;
  }

  /** When I select the cell for editing, always clear the value */
  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column)
  {
    // The previous row's selection is cleared before the superclass receives the new cell value.
    comboBox.setSelectedItem(null);
    return super.getTableCellEditorComponent( table, value, isSelected, row, column);
  }

  //----------------------------------------------------------------------------------------
}
