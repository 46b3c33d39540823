package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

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
      // Without an injected view, the view of the tool bar whose menu item fired is used: the
      // separate OE Destination Status frame's own view, else the shared tab's view. That call may
      // build the tab on first use.
      OEDestStatusView oeDestStatusView = this.oeDestStatusView;
      if (oeDestStatusView == null)
      {
         Object parentView = e.getSource() instanceof NTBMenuItem ? ((NTBMenuItem) e.getSource()).getParentView() : null;
         oeDestStatusView = parentView instanceof OEDestStatusParentView ? ((OEDestStatusParentView) parentView).getOEDestStatusView()
               : OEDestStatusTabView.getInstance().getOEDestStatusView();
      }

      if (oeDestStatusView != null)
      {
         oeDestStatusView.toggleGroupByMode();
         // The grouping is one of the options the preferences save, so it is saved here too.
         oeDestStatusView.saveGlobalSettings();
      }
   }
}
