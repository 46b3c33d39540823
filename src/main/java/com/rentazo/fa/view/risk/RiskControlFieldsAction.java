package com.rentazo.fa.view.risk;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

/**
 * This action is registered as an action listener with the ToolBarButton and NTBMenuItem used to
 * select fields to display in the RiskControlView.
 */

public class RiskControlFieldsAction extends ViewAction
{

   /**
    * Object serialVersionUID.
    */
   private static final long serialVersionUID = -4460598784461467265L;

   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Get risk control view
      RiskControlView riskControlView = null;
      // The view is taken from whichever control fired the action. Any other source leaves it
      // null, and then nothing happens.
      Object source = e.getSource();
      if (source instanceof ToolBarButton)
      {
         ToolBarButton toolBarBbutton = (ToolBarButton) source;
         ToolBar toolBar = toolBarBbutton.getParentToolBar();
         if (toolBar != null)
         {
            // This cast expects the toolbar to belong to a RiskControlView. A toolbar with no
            // parent leaves the view null.
            riskControlView = (RiskControlView) toolBar.getParentView();
         }
      } else if (source instanceof NTBMenuItem)
      {
         NTBMenuItem menuItem = (NTBMenuItem) source;
         View parentView = menuItem.getParentView();
         riskControlView = (RiskControlView) parentView;
      }

      // Select fields from dialog and update view.
      if (riskControlView != null)
      {
         riskControlView.selectFields();
         // Focus goes back to the view after field selection.
         riskControlView.setInitialFocus();
      }
   }

}
