/*
 * A View that fronts a TargetNotifyComponent, giving access to its content pane and table
 * provider. Setting its font also updates the table.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.view.View;

import java.awt.Container;
import java.awt.Font;

public class NotifyView extends View
{
   private TargetNotifyComponent targetNotifyComponent;

   public NotifyView(TargetNotifyComponent theNotifyPanel)
   {
      super();
      this.targetNotifyComponent = theNotifyPanel;
   }

   /**
    * Delegates to the component on each call, so it returns whatever pane the component holds now.
    */
   public Container getContentPane()
   {
      return this.targetNotifyComponent.getContentPane();
   }

   public TargetNotifyTableProvider getTableProvider()
   {
      return this.targetNotifyComponent.getTableProvider();
   }

   @Override
   public void setFont(Font theFont)
   {
      super.setFont(theFont);

      getTableProvider().setFont(theFont); //pass the new font to the table
   }
}
