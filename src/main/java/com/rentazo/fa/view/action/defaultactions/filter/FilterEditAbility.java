/*
 * Lets the user edit an existing filter action through a modal-style configuration window. It
 * works out a parent container from the action's attributes and opens a LocalFilterConfigWindow
 * that is given the action. If the user confirms, it writes the window's values back into the
 * action, disposes the window and adds the action to the master user's completed-actions list. The
 * return value tells whether OK was chosen.
 */
package com.rentazo.fa.view.action.defaultactions.filter;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.localfilter.FilterAction;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.filter.local.LocalFilterConfigWindow;

import java.awt.Container;

public class FilterEditAbility implements EditAbility {
  public boolean performAbility(NeoPlugin action) {
    boolean okButtonClicked = false;
    PluginAttributes attributes = action.getAttributes();
    ILFrame parentFrame = null;
    Container parentContainer = null;
    // parent frame attribute
    Object parent = attributes.get(65334);
    // For a NILFrame the container is the NILFrame itself; for an ILFrame it is the frame from
    // getFrame. Any other value, including null, leaves parentContainer null.
    if (parent instanceof NILFrame) {
      parentFrame = ((NILFrame)parent).getIlFrame();
      parentContainer = (NILFrame)parent;
    }
    else if (parent instanceof ILFrame) {
      parentFrame = (ILFrame)parent;
      parentContainer = parentFrame.getFrame();
    }

    // pass the action so the dialog shows its existing rules
    LocalFilterConfigWindow filterDialog = new LocalFilterConfigWindow(parentContainer, (NeoAction)action);
    // Read directly after construction. When false, neither the action nor the completed list
    // changes, and false is returned.
    if (filterDialog.getOkButtonClicked()) {
      // The cast needs the plugin to be a FilterAction, or it throws only after the user has
      // already confirmed.
      FilterAction localaction = (FilterAction) action;

      // save the data and destroy the dialog window
      filterDialog.updateValues(localaction);
      filterDialog.dispose();

      NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
      // Runs on every confirmed edit, even for an action already in the list; how a repeat is
      // stored is up to NeoPluginNamedList.
      completedList.add(action);

      okButtonClicked = true;
    }

    return okButtonClicked;
  }

  /**
   * This is a shallow copy of a class with no fields. It returns null instead of throwing when
   * Object.clone refuses.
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
