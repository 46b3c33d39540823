package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;

import java.awt.Container;

/**
 * The Initialize Ability for the Order Ticket Action.
 */
public class OrderTicketInitializeAbility implements InitializeAbility {
    @Override
    public void cleanup() {
    }

    @Override
    public Object clone() {
        Object returnObject = null;

        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            //do nothing, just don't return object.
        }

        return returnObject;
    }

    /**
     * Opens the create/edit dialog for the action and, if confirmed, stores
     * the values into the action and adds it to the completed actions list.
     *
     * @param action An action that is associated with this ability.
     * @return true if the dialog was confirmed with OK.
     */
    @Override
    public boolean performAbility(NeoPlugin action) {
        boolean okButtonClicked = false;
        PluginAttributes atts = action.getAttributes();
        ILFrame ilFrame = null;
        Container container = null;
        // Attribute 65334 may hold an NILFrame, which is itself used as the dialog's Container, or
        // an ILFrame, whose frame is used instead. Anything else leaves the dialog parent null.
        Object obj = atts.get(65334);
        if (obj instanceof NILFrame) {
            NILFrame nilFrame = (NILFrame) obj;
            ilFrame = nilFrame.getIlFrame();
            container = (Container) obj;
        } else if (obj instanceof ILFrame) {
            ilFrame = (ILFrame) obj;
            container = ilFrame.getFrame();
        }

        OrderTicketActionCreateEditDialog orderTicketActionCreateDialog = new OrderTicketActionCreateEditDialog(container, action);

        // This check runs straight after construction, so the dialog constructor must return only
        // once the user has closed it.
        if (orderTicketActionCreateDialog.getOkButtonClicked()) {
            // The action must be an OrderTicketAction here, or this cast fails after the user
            // pressed OK.
            orderTicketActionCreateDialog.updateValues((OrderTicketAction) action);
            orderTicketActionCreateDialog.dispose();

            NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
            completedList.add(action);
            okButtonClicked = true;
        }

        return okButtonClicked;
    }
}
