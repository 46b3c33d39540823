package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * The PriceTypeBasketTableCellEditor is needed because we want to automatically
 * change the priceOffsetType based on what is chosen for the priceType. For
 * example, if something is chosen that is a type of limit, (that is anything
 * other than static) then the priceOffsetType should be changed to cents
 * (since for a limit the price should not be static and hence price offset type
 * should not be dollars. If choose static then it should become dollars since
 * dollars and static work well together).
 */
public class PriceTypeBasketTableCellEditor extends ComboBoxBasketTableCellEditor implements
      ActionListener
{
   public PriceTypeBasketTableCellEditor()
   {
      super();
      initListener();
   }

   public PriceTypeBasketTableCellEditor(final JComboBox inComboBox )
   {
      super( inComboBox );
      initListener();
   }

   public PriceTypeBasketTableCellEditor(final String[] options )
   {
      super( options );
      initListener();
   }

   protected void initListener()
   {
      JComboBox comboBox = (JComboBox)getComponent();
      // The editor listens to its own combo box, so each selection is written to the model at
      // once, not only when editing stops.
      comboBox.addActionListener( this );
   }

   public Component getTableCellEditorComponent( final JTable table, final Object value, final boolean isSelected,
         final int row, final int column )
   {
      // Stored before the super call. If that call changes the combo selection, the resulting
      // action event must already see this row and column.
      this.table = table;
      this.value = value;
      this.isSelected = isSelected;
      this.row = row;
      this.column = column;

      return super.getTableCellEditorComponent( table, value, isSelected, row, column );
   }

   public void actionPerformed( final ActionEvent e )
   {
      JComboBox comboBox = (JComboBox)getComponent();
      // Assumes every combo item is a String.
      String selectedItem = (String)comboBox.getSelectedItem();

      // Update the table model with the new value. ( Note: the cell editor
      // doesn't do this automatically like JTable does for cellRenderers. )
      if ( ( null != table ) && ( null != table.getModel() ) )
      {
         ( (BasketTableModel)table.getModel() ).setValueAt( selectedItem, row, column );
         // After the price type is written, the offset type column is looked up. A result of -1
         // means the table has no such column, and the offset type is left alone.
         int priceOffsetTypeIndex = table.convertColumnIndexToView(
               ( (BasketTableModel)table.getModel() ).findColumnIndex( BasketConstants.TARGET_PRICE_OFFSET_TYPE ) );
         if ( -1 != priceOffsetTypeIndex )
         {
            // Static always forces dollars. Any other price type only turns dollars into cents and
            // keeps any other offset type.
            if ( PriceTypeOEBAD.STATIC_STRING.equals( selectedItem ) )
            {
               table.setValueAt( PriceOffsetTypeOEBAD.DOLLARS_STRING, row, priceOffsetTypeIndex );
            }
            else
            {
               // Assumes this cell holds an OEBasketAttributeData; a null value would throw at
               // toString.
               OEBasketAttributeData priceOffsetTypeValueAD =
                     (OEBasketAttributeData)table.getValueAt( row, priceOffsetTypeIndex );
               if ( PriceOffsetTypeOEBAD.DOLLARS_STRING.equals( priceOffsetTypeValueAD.toString() ) )
               {
                  table.setValueAt( PriceOffsetTypeOEBAD.CENTS_STRING, row, priceOffsetTypeIndex );
               }
            }
         }
      }
   }
}
