/*
 * Opens the IOI column-selection settings for the view whose toolbar button or menu item fired,
 * then applies the chosen columns to that view. actionPerformed finds the view and wraps an
 * IOIFieldsDialog in a SettingsDialog on the view's frame. After showing it, it copies
 * getSelectedColumns into the view only when getOkButtonClicked is true.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.ioi.IOIView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

public class IOIFieldsAction extends ViewAction
{
   public void actionPerformed(ActionEvent e)
   {
      // Get the View whose action fired
      IOIView ioiView = null;
      Object source = e.getSource();
      // A toolbar button reaches the view through its parent toolbar, while a menu item knows its
      // view directly. Any other source, a null toolbar, or a parent that is not an IOIView leaves
      // ioiView null, and nothing happens.
      if (source instanceof ToolBarButton)
      {
         ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
         if (toolBar != null)
         {
            View parentView = toolBar.getParentView();
            if (parentView instanceof IOIView)
            {
               ioiView = (IOIView) parentView;
            }
         }
      }
      else if (source instanceof NTBMenuItem)
      {

         NTBMenuItem menuItem = (NTBMenuItem) source;
         View menuParentView = menuItem.getParentView();
         if (menuParentView instanceof IOIView)
         {
            ioiView = (IOIView) menuParentView;
         }
      }

      if (ioiView != null)
      {
         IOIFieldsDialog ioiFieldsDialog = new IOIFieldsDialog(ioiView);
         SettingsDialog settingsDialog = new SettingsDialog(ioiView.getParentILFrame().getJFrame(), ioiView, ioiFieldsDialog);
         settingsDialog.setVisible(true);

         // Read after setVisible returns; on cancel the view's columns stay unchanged, but focus
         // is still reset below.
         if (ioiFieldsDialog.getOkButtonClicked())
         {
            ioiView.setSelectedColumnList(ioiFieldsDialog.getSelectedColumns());
         }

         // Set the view's focus
         ioiView.setInitialFocus();
      }
   }
}
