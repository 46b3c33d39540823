/*
 * Edits a short locate cell with an editable combo whose choices are rebuilt on each edit from the
 * locations for that row's account and symbol. It reads the row from either the Neo or the Sac HTB
 * table model; for any other model, or an index outside the model's rows, it returns null instead
 * of an editor component.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.basket.BasketHTBRow;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

public class NBasketShortLocateEditor extends DefaultCellEditor
{
  private final JComboBox editor;
  int failedAttempts = 0;


  public NBasketShortLocateEditor( JComboBox comboBox )
  {
    super( comboBox );

    this.editor = comboBox;
    editor.setEditable( true );
    // One click starts editing.
    setClickCountToStart( 1 );
  }

  public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
  {
    TableModel model = table.getModel();
    BasketHTBRow entry = null;
    if( model instanceof NBasketNeoHTBTableModel )
      entry = ( (NBasketNeoHTBTableModel) model ).getHTBRow( row );
    else if( model instanceof NBasketSacHTBTableModel )
      entry = ( (NBasketSacHTBTableModel) model ).getHTBRow( row );

    if ( entry != null )
    {
      editor.setFont( table.getFont() );
      // A fresh combo model for each edit keeps the choices specific to this row; the current cell
      // value is then selected when present.
      editor.setModel(new DefaultComboBoxModel( OEShortLocationsData.getLocationsWithBlank( entry.getAccount(), null, entry.getSymbol()) ) );
      if (value != null)
        editor.setSelectedItem(value);
      return editor;
    }

    return null;
  }



  /**
   * Mirrors the table version, taking the row from the tree's model and the font from the tree.
   */
  public Component getTreeCellEditorComponent( JTree tree, Object value,
                                               boolean isSelected,
                                               boolean expanded,
                                               boolean leaf, int row )
  {
    TreeModel model = tree.getModel();
    BasketHTBRow entry = null;
    if( model instanceof NBasketNeoHTBTableModel )
      entry = ( (NBasketNeoHTBTableModel) model ).getHTBRow( row );
    else if( model instanceof NBasketSacHTBTableModel )
      entry = ( (NBasketSacHTBTableModel) model ).getHTBRow( row );

    if ( entry != null )
    {
      editor.setFont( tree.getFont() );
      editor.setModel(new DefaultComboBoxModel( OEShortLocationsData.getLocationsWithBlank( entry.getAccount(), null, entry.getSymbol()) ) );
      if (value != null)
        editor.setSelectedItem(value);
      return editor;
    }

    return null;
  }

}
