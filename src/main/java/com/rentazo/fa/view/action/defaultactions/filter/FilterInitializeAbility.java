/*
 * Lets the user create a new filter action. The flow matches the filter edit ability, except the
 * LocalFilterConfigWindow is built from the parent container alone, without the action, so it is
 * not handed existing rules. On OK, the window's values go into the action, the window is disposed
 * and the action joins the master user's completed-actions list. The result tells whether OK was
 * chosen.
 */
package com.rentazo.fa.view.action.defaultactions.filter;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.localfilter.FilterAction;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.filter.local.LocalFilterConfigWindow;

import java.awt.Container;

public class FilterInitializeAbility implements InitializeAbility {
  public boolean performAbility(NeoPlugin action) {
    boolean okButtonClicked = false;
    PluginAttributes attributes = action.getAttributes();
    ILFrame parentFrame = null;
    Container parentContainer = null;
    // parent frame attribute
    Object parent = attributes.get(65334);
    // A NILFrame is used as the container directly, and an ILFrame supplies its frame. Anything
    // else leaves the container null.
    if (parent instanceof NILFrame) {
      parentFrame = ((NILFrame)parent).getIlFrame();
      parentContainer = (NILFrame)parent;
    }
    else if (parent instanceof ILFrame) {
      parentFrame = (ILFrame)parent;
      parentContainer = parentFrame.getFrame();
    }

    LocalFilterConfigWindow filterDialog = new LocalFilterConfigWindow(parentContainer);
    // On cancel, nothing is saved and false is returned.
    if (filterDialog.getOkButtonClicked()) {
      // The plugin must be a FilterAction for this cast to succeed.
      FilterAction localaction = (FilterAction) action;

      // save the data and destroy the dialog window
      filterDialog.updateValues(localaction);
      filterDialog.dispose();

      NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
      completedList.add(action);

      okButtonClicked = true;
    }

    return okButtonClicked;
  }

  /**
   * This is a shallow copy with no state. It yields null when Object.clone refuses.
   */
  public Object clone() {
    Object returnObject = null;
    try {
      returnObject = super.clone();
    }
    catch (CloneNotSupportedException e) {}
    return returnObject;
  }

  public void cleanup() {
  }
}
