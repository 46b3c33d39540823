/*
 * A list cell renderer that shows a NeoPluginDescription by its name and renders any other value,
 * such as an account wrapper, the default way.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.NeoPluginDescription;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ActionDescriptionRenderer extends DefaultListCellRenderer {
   public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
   {
      if (value instanceof NeoPluginDescription) {
         return super.getListCellRendererComponent(
             list,
            ((NeoPluginDescription)value).getName(),
             index,
             isSelected,
             cellHasFocus);
      }
      return super.getListCellRendererComponent(
         list,
         value,
         index,
         isSelected,
         cellHasFocus);
   }



}
