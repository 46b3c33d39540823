/*
 * Opens a NavToolTipSetupDialog and picks its parent from the type of the event source. A
 * MainMenuPopup uses the popup's parent, and a MainMenuItem uses the main window. Any other button
 * uses the container or table stored in its PARENT client property. Sources of other types open
 * nothing.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.launchbar.MainMenuItem;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * An action to launch a setup dialog for the Navigator tip menu and its sources
 * 
 */
public class NavToolTipSetupAction extends ViewAction {
  private static final long serialVersionUID = 8462111560122814482L;

  public void actionPerformed(ActionEvent actionEvent) {
    Object obj = actionEvent.getSource();
    if (obj instanceof MainMenuPopup) {
      MainMenuPopup mmp = (MainMenuPopup) obj;
      new NavToolTipSetupDialog(mmp.getParent());
    } else if (obj instanceof MainMenuItem) {
      // starting from NavToolBar
      new NavToolTipSetupDialog(AllApplet.getMainWindowContainer());
    }
    // starting from a hovered tab, button, etc... on the NavToolTip
    else if (obj instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) obj;
      // launch callback
      Object callBackObj = button.getClientProperty(NavToolTipProperties.HOVERED_OBJECT_CALLBACK);
      // The hovered-object callback runs before the dialog opens and receives null properties, so
      // a callback here must cope with null.
      if (callBackObj instanceof NavToolTipCallBack) {
        NavToolTipCallBack clBack = (NavToolTipCallBack) callBackObj;
        clBack.performCallBack(null);
      }
      Object clientObject = button.getClientProperty(NavToolTipProperties.PARENT);
      // If the PARENT property is absent or of another type, no dialog opens, although the
      // callback above has already run.
      if (clientObject instanceof Container) {
        new NavToolTipSetupDialog((Container) clientObject);
      } else if (clientObject instanceof TreeTMTable) {
        TreeTMTable tmTableAdapter = (TreeTMTable) clientObject;
        // The dialog's parent is resolved from the table through TMTableUtil.
        new NavToolTipSetupDialog(TMTableUtil.getParentContainer(tmTableAdapter));
      }

    }
  }
}
