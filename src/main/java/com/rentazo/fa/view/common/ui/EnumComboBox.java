/*
 * Fills a combo box model with an enum's constants, optionally after a leading null row; for
 * SettlementType only its selectable values are listed. clearSelection selects null, which matches
 * that empty row when it is present.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.data.oe.SettlementType;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 *
 * An enum driven combobox.
 */
public class EnumComboBox<E extends Enum<E>> extends JComboBox<E>
{
   public EnumComboBox(Class<E> enumClass, boolean addEmptyFirstRow)
   {
      super();
      DefaultComboBoxModel<E> model = new DefaultComboBoxModel<E>();
      if(addEmptyFirstRow)
      {
         model.addElement(null);
      }
      // Settlement types only offer their selectable values
      if(enumClass == SettlementType.class)
      {
         for(SettlementType settlementType: SettlementType.getSelectableValues())
         {
            // The cast holds because enumClass is SettlementType.class in this branch.
            model.addElement(enumClass.cast(settlementType));
         }
      }
      else
      {
         for(E constant: enumClass.getEnumConstants())
         {
            model.addElement(constant);
         }
      }
      
      this.setModel(model);
   }
   
   public void clearSelection()
   {
      setSelectedItem(null);
   }
}
