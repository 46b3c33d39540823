/*
 * Opens the chart options dialog for the chart view that owns the toolbar button or menu item that
 * fired the action.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PVBChartOptionsAction extends ViewAction implements ActionListener
{

   /**
    * Finds the view through the button's parent toolbar or directly from the menu item. It returns
    * null for any other source, or when the parent is not a PVBView.
    */
   private PVBView getParent(ActionEvent e)
   {
      PVBView parentView = null;

      Object source = e.getSource();
      if (source instanceof ToolBarButton)
      {
         ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
         if (toolBar != null)
         {
            View tParentView = toolBar.getParentView();
            if (tParentView instanceof PVBView)
            {
               parentView = (PVBView)tParentView;
            }
         }
      }
      else if (source instanceof NTBMenuItem)
      {
         NTBMenuItem menuItem = (NTBMenuItem)source;
         View menuParentView = menuItem.getParentView();
         if (menuParentView instanceof PVBView)
         {
            parentView = (PVBView)menuParentView;
         }
      }
      return parentView;
   }

   public void actionPerformed(ActionEvent e)
   {
      PVBView parentView = getParent(e);
      // When no chart view is found, the action does nothing.
      if (parentView != null)
      {
         new PVBChartOptionsDialog(parentView);
      }
   }
}
