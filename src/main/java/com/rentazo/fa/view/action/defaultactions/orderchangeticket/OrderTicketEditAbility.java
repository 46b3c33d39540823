/*
 * Edits an order ticket action through OrderTicketActionCreateEditDialog and, when the user
 * confirms, writes the dialog's values back into the action and adds it to the master user's
 * complete actions list. The dialog's parent window is taken from the action's attributes under
 * key 65334, and that entry is removed once the dialog closes.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.view.ILFrame;

import java.awt.Container;

public class OrderTicketEditAbility implements EditAbility {

    public OrderTicketEditAbility() {
    }

    public void cleanup() {
    }

    public Object clone() {
        Object returnObject = null;
        try {
            // Returns null if Object.clone throws CloneNotSupportedException.
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            // do nothing
        }
        return returnObject;

    }

    public boolean performAbility(NeoPlugin action) {
        boolean okButtonClicked = false;


        Container parentContainer = null;
        PluginAttributes actionAttributes = action.getAttributes();

        // Any other plugin type returns false without opening a dialog.
        if (action instanceof OrderTicketAction) {
            OrderAttributes orderAttributes = null;
            if (actionAttributes instanceof OrderAttributes) {
                orderAttributes = (OrderAttributes) actionAttributes;
                // attribute holding the originating frame
                Object parent = orderAttributes.get(65334);
                // Only an ILFrame entry yields a parent; otherwise the dialog opens with a null
                // parent and skips placement.
                if (parent instanceof ILFrame) {
                    parentContainer = ((ILFrame) parent).getFrame();
                }
            }

            OrderTicketActionCreateEditDialog orderTicketActionCreateEditDialog = new OrderTicketActionCreateEditDialog(
                    parentContainer, action);

            // Values are copied only after OK; on Cancel the action is left as it was and is not
            // added to the list.
            if (orderTicketActionCreateEditDialog.getOkButtonClicked()) {
                orderTicketActionCreateEditDialog.updateValues((OrderTicketAction) action);
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
                        .getMasterUser());
                completedList.add(action);
                okButtonClicked = true;
            }
            // The frame reference is removed whether or not the user confirmed, so it does not
            // stay in the action's attributes after editing.
            if (orderAttributes != null) {
                orderAttributes.remove(65334);
            }
        }
        return okButtonClicked;
    }
}
