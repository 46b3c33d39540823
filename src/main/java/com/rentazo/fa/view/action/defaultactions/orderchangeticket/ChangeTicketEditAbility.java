/*
 * Edits a change-ticket action through ChangeTicketActionCreateEditDialog. Plugins that are not
 * ChangeTicketAction return false without opening anything. The parent container comes from
 * attribute 65334 when the attributes are OrderAttributes and that value is an ILFrame; otherwise
 * the dialog gets null. On Finish, the dialog copies its values into the action and the action is
 * added to the master user's completed-actions list. Afterwards, whether or not the user
 * confirmed, that parent attribute is removed from the order attributes.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.view.ILFrame;

import java.awt.Container;

public class ChangeTicketEditAbility implements EditAbility {
    /**
     * A shallow copy that returns null instead of throwing when Object.clone refuses.
     */
    public Object clone() {
      Object returnObject = null;
      try {
        returnObject = super.clone();
      }
      catch (CloneNotSupportedException e) {}
      return returnObject;
    }
    
    public boolean performAbility(NeoPlugin action) {
      boolean okButtonClicked = false;
      Container parentContainer = null;
      
      // Get the action's attributes
      PluginAttributes actionAttributes = action.getAttributes();
      if (action instanceof ChangeTicketAction) {
         OrderAttributes orderAttributes = null;
         
         if (actionAttributes instanceof OrderAttributes) {
            orderAttributes = (OrderAttributes)actionAttributes;
            
            // parent frame attribute
            Object parent = orderAttributes.get(65334);
            // Only ILFrame values give a parent; any other value leaves parentContainer null.
            if (parent instanceof ILFrame) {
              parentContainer = ((ILFrame)parent).getFrame();
            }
         }
         
         // Create the EditWindow with parent frame
         ChangeTicketActionCreateEditDialog changeTicketActionCreateEditDialog = new ChangeTicketActionCreateEditDialog(parentContainer,
            action);

        // The dialog has already closed here. Reading the flag also triggers the panel's
        // action-name update.
        if (changeTicketActionCreateEditDialog.getOkButtonClicked()) {
            changeTicketActionCreateEditDialog.updateValues((ChangeTicketAction)action);

            NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
            completedList.add(action);
            
            okButtonClicked = true;
        }
        // Skipped when the attributes are not OrderAttributes, since the parent was never read
        // then. Otherwise it runs on both Finish and Cancel, so a later edit has no parent unless
        // the attribute is put back.
        if (orderAttributes != null) {
          orderAttributes.remove(65334);
        }
      }
      
      return okButtonClicked;
    }

    public void cleanup() {
    }
}
