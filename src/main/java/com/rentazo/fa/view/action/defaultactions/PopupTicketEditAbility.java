/*
 * Edit ability for a popup ticket action. It opens PopupTicketActionSetupDialog on the window
 * stored under attribute 65334, and on OK writes the dialog values into the action, adds the
 * action to the master user's complete actions list and returns true.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.PopupTicketActionSetupDialog;

import java.awt.Container;

/**
 * This is the default edit ability for the action, which brings up the PopupTicketActionSetupDialog.
 */
public class PopupTicketEditAbility implements EditAbility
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
        // Anything other than a PopupTicketAction with OrderAttributes returns false with no
        // dialog and no change to attributes.
        if (action instanceof PopupTicketAction && actionAttributes instanceof OrderAttributes)
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object parent = orderAttributes.get(65334);
            // An ILFrame parent contributes its getFrame() container, any other Container is used
            // as is, and any other value leaves the parent null.
            if (parent instanceof ILFrame)
            {
                parentContainer = ((ILFrame)parent).getFrame();
            }
            else if (parent instanceof Container)
            {
                parentContainer = (Container) parent;
            }

            PopupTicketActionSetupDialog dialog = new PopupTicketActionSetupDialog(parentContainer, (PopupTicketAction) action, true);

            // The OK state is read as soon as the dialog constructor returns; on cancel the action
            // is left unchanged.
            if (dialog.getOkButtonClicked())
            {
                dialog.updateValues((PopupTicketAction) action);
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                completedList.add(action);
                okButtonClicked = true;
            }
            // The stored parent is removed whether the user confirmed or cancelled, so the action
            // does not keep a window reference between uses.
            orderAttributes.remove(65334);
        }
        return okButtonClicked;
    }

    @Override
    public void cleanup()
    {
    }
}
