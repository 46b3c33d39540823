/*
 * An action that opens the alert admin dialog on the frame of an alert view. The view comes from
 * setAlertView or, if that was never called, from the event source: the parent view of a
 * ToolBarButton's toolbar, or the parent view of an NTBMenuItem. A view found this way is stored
 * in alertView and reused on later invocations.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.admin.AlertAdminDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AlertAdminAction extends AbstractAction {

   protected AlertMainView alertView;

   public void setAlertView(AlertMainView alertView) {
      this.alertView = alertView;
   }

   protected AlertMainView findAlertView(ActionEvent e) {
      AlertMainView foundAlertView = null;
      Object source = e.getSource();
      if (source instanceof ToolBarButton) {
         ToolBar toolBar = ((ToolBarButton)source).getParentToolBar();
         if (toolBar != null) {
            View parentView = toolBar.getParentView();
            if (parentView instanceof AlertMainView) {
               foundAlertView = (AlertMainView)parentView;
            }
         }
      }
      else if (source instanceof NTBMenuItem) {
         NTBMenuItem menuItem = (NTBMenuItem)source;
         View parentView = menuItem.getParentView();
         if (parentView instanceof AlertMainView) {
            foundAlertView = (AlertMainView)parentView;
         }
      }
      return foundAlertView;
   }

   public void actionPerformed(ActionEvent e) {
      // opens the alert admin dialog
      if (alertView == null) {
         // A source of any other type, or a parent that is not an AlertMainView, yields null here.
         alertView = findAlertView(e);
      }
      new AlertAdminDialog(View.getParentILFrame(alertView).getFrame(), true);
   }
}
