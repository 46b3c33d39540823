/*
 * Initialize ability for a new popup ticket action. It opens PopupTicketActionSetupDialog on the
 * window stored under attribute 65334; on OK it writes the dialog values into the action, adds the
 * action to the master user's complete actions list and returns true. On cancel it marks the
 * action deleted.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.PopupTicketActionSetupDialog;

import java.awt.Container;

/**
 * This is the default initialize ability for the action, which brings up the PopupTicketActionSetupDialog.
 */
public class PopupTicketInitializeAbility implements InitializeAbility
{
    /**
     * Returns the result of super.clone(), or null if that call throws CloneNotSupportedException.
     */
    @Override
    public Object clone()
    {
        Object returnObject = null;
        try
        {
            returnObject = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return returnObject;
    }

    @Override
    public boolean performAbility(NeoPlugin action)
    {
        boolean okButtonClicked = false;
        Container parentContainer = null;
        PluginAttributes actionAttributes = action.getAttributes();
        // Only the attribute type is checked here; with other attributes the method returns false,
        // opens no dialog and does not mark the action deleted.
        if (actionAttributes instanceof OrderAttributes)
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object parent = orderAttributes.get(65334);
            if (parent instanceof ILFrame)
            {
                parentContainer = ((ILFrame)parent).getFrame();
            }
            else if (parent instanceof Container)
            {
                parentContainer = (Container) parent;
            }
            // Passes false as the third argument, where the edit ability passes true for the same
            // dialog.
            PopupTicketActionSetupDialog dialog = new PopupTicketActionSetupDialog(parentContainer, (PopupTicketAction) action, false);

            // user clicked Ok Button to exit the Popup Ticket Action setup dialog
            if (dialog.getOkButtonClicked())
            {
                dialog.updateValues((PopupTicketAction) action);
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                completedList.add(action);

                okButtonClicked = true;
            }
            else
            {
                // if user cancelled Action's Attributes dialogue before creation of Action
                // mark action for deletion (i.e. to be removed from the associated lists)
                action.setDeleted(true);
            }
            // The stored parent is removed after either outcome, so it does not stay attached to
            // the action.
            orderAttributes.remove(65334);
        }
        return okButtonClicked;
    }

    @Override
    public void cleanup()
    {
    }
}
