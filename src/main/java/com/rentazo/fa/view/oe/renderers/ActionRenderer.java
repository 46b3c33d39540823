package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.plugin.action.NeoAction;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a NeoAction by its display name. Any other value renders exactly as the default list
 * renderer would.
 */
public class ActionRenderer extends DefaultListCellRenderer
{

   /**
    * Get the list cell renderer component.
    * 
    * @param list the list reference
    * @param value the value
    * @param index the row index
    * @param isSelected selected flag
    * @param cellHasFocus whether cell has focus
    * @return the component
    */
   public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
   {

      if (value instanceof NeoAction)
      {
         return super.getListCellRendererComponent(list, ((NeoAction) value).getDisplayName(), index,
                                                   isSelected, cellHasFocus);

      }
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
   }

}
