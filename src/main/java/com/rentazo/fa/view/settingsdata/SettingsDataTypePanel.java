/*
 * Abstract panel with a settings-type combo and an optional Load button. Both call the subclass's
 * doLoad with RESET_VALUE.BOTH: the button when clicked, the combo when an item becomes selected.
 * The getter and setter convert between the combo's item text and a numeric settings-collection
 * type through SettingsDataUtil.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.data.SettingsDataUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class SettingsDataTypePanel extends JPanel
{
   private final JButton loadBtn = new JButton("Load");
   private final SettingsDataCombo sdCombo;

   public SettingsDataTypePanel(boolean addAll, boolean showLoadButton)
   {
      loadBtn.addActionListener(ev -> doLoad(SDAdminTab.RESET_VALUE.BOTH));
      sdCombo = new SettingsDataCombo(addAll);
      initComboListener();
      loadBtn.setName("sdtp.load.btn");
      sdCombo.setName("sdtp.combo");
      setAlignmentX(Component.LEFT_ALIGNMENT);
      setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
      // With the button shown, a 30-pixel strut indents the combo.
      if(showLoadButton)
      {
         add(Box.createHorizontalStrut(30));
         add(sdCombo);
         add(loadBtn);
      } else
         add(sdCombo);
   }

   public abstract void doLoad(SDAdminTab.RESET_VALUE rv);

   /**
    * Only SELECTED events start a load; the DESELECTED event that comes with a selection change is
    * ignored, so one change loads once.
    */
   private void initComboListener()
   {
      sdCombo.addItemListener(ev ->
      {
         int change = ev.getStateChange();
         if(change == ItemEvent.SELECTED)
            doLoad(SDAdminTab.RESET_VALUE.BOTH);
      });
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      loadBtn.setEnabled(enabled);
      sdCombo.setEnabled(enabled);
   }

   public String getSelectedItem2() { return sdCombo.getSelectedItem2(); }

   /**
    * Maps the selected item's name to its type number and falls back to 0 when the name is not
    * known.
    */
   public int getSelectedSettingsType()
   {
      String typeStr = getSelectedItem2();
      Integer sType = SettingsDataUtil.getSettingsCollectionTypeFromName(typeStr);
      return sType == null ? 0 : sType;
   }

   /**
    * Selects the first item whose text contains the type's name, or item 0 when none does.
    */
   public void setSelectedSettingsType(int scType)
   {
      String value = SettingsDataUtil.getSettingsCollectionNameFromType(scType);

      int index = 0;
      int count = sdCombo.getItemCount();
      for(int ii = 0; ii < count; ii++)
      {
         String item = sdCombo.getItemAt(ii);
         if(item.contains(value))
         {
            index = ii;
            break;
         }
      }
      sdCombo.setSelectedIndex(index);
   }
}
