package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class OEDestStatusToggleGroupAction extends ViewAction
{
   protected OEDestStatusView oeDestStatusView;

   public void setOEDestStatusView(OEDestStatusView oeDestStatusView)
   {
      this.oeDestStatusView = oeDestStatusView;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Without an injected view, the shared tab's view is used and kept for later actions. That
      // call may build the tab on first use.
      if (oeDestStatusView == null)
      {
         // fall back to the shared tab view's instance
         oeDestStatusView = OEDestStatusTabView.getInstance().getOEDestStatusView();
      }

      if (oeDestStatusView != null)
      {
         oeDestStatusView.toggleGroupByMode();
      }
   }
}
