/*
 * Initializes a multi-allocation action through a modal setup dialog, parented by the frame stored
 * in the action's attributes under MultiAllocationHandleTriggerAbility's key. If the user presses
 * OK, the dialog's values are written into the action and the action joins the master user's
 * complete actions list. The return value tells whether that happened.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.action.AllocationActionSetupDialog;

public class MultiAllocationInitializeAbility implements PluginAbility {

  @Override
  public boolean performAbility(NeoPlugin action) {
    boolean okButtonClicked = false;
    ILFrame parentFrame = null;
    PluginAttributes attributes = action.getAttributes();

    // Any value other than an ILFrame or NILFrame, including null, leaves the dialog with no
    // parent.
    Object parent = attributes.get(MultiAllocationHandleTriggerAbility.PARENT_FRAME_INTEGER);
    if (parent instanceof NILFrame) {
        parentFrame = ((NILFrame)parent).getIlFrame();
    } else if (parent instanceof ILFrame) {
        parentFrame = (ILFrame)parent;
    }
    // The cast requires the action to be a MultiAllocationAction.
    AllocationActionSetupDialog setupDialog = new AllocationActionSetupDialog(parentFrame,
              (MultiAllocationAction) action, null /*beforeTradeMessageGroup*/, true /* modal */);
    // On cancel, the action and the complete list stay unchanged and false is returned.
    if (setupDialog.getOkButtonClicked()) {
        setupDialog.updateValues((MultiAllocationAction) action);
        setupDialog.dispose();
        //whether the action is or will be stored in the complete list.
        NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(
              UserData.getMasterUser());
        completedList.add(action);
        okButtonClicked = true;
    }
    return okButtonClicked;
  }

  @Override
  public void cleanup() {

  }

  @Override
  public Object clone() {
    Object obj = null;
    try {
        // If cloning is refused, the trace is printed and null is returned.
        obj = super.clone();
    } catch (CloneNotSupportedException e) {
        e.printStackTrace();
    }
    return obj;
  }
}
