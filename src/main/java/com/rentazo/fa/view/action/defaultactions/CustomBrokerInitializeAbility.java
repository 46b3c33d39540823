package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.CustomBrokerActionCreateDialog;

import java.awt.Container;

/**
 * This ability initializes a custom broker action by showing its configuration
 * dialog and adding the configured action to the list of completed actions.
 */
public class CustomBrokerInitializeAbility implements InitializeAbility
{
    /**
     * {@inheritDoc}
     */
    @Override
	public Object clone()
    {
        // If super.clone throws CloneNotSupportedException, the exception is swallowed and null is
        // returned instead of a copy.
        Object returnObject = null;
        try
        {
             returnObject = super.clone();
        }
        catch(CloneNotSupportedException e)
        {
        }
        return returnObject;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
	public boolean performAbility(NeoPlugin action)
    {
        // This stays false when the attributes are not OrderAttributes, and in that case no dialog
        // is shown at all.
        boolean okButtonClicked = false;
        Container parentContainer = null;
        // Get the attributes of the action.
        PluginAttributes actionAttributes = action.getAttributes();
        // Use the values of the attributes and perform the ability.
        if(actionAttributes instanceof OrderAttributes)
        {
           // Get the parent component or container of the dialog window.
           OrderAttributes orderAttributes = (OrderAttributes)actionAttributes;
           // Attribute 65334 carries the dialog parent. Anything other than an ILFrame leaves the
           // parent container null.
           Object parent = orderAttributes.get(65334);
           if(parent instanceof ILFrame)
           {
               ILFrame parentFrame = (ILFrame)parent;
               parentContainer = parentFrame.getFrame();
           }
           // Launch the broker action configure dialog window.
           CustomBrokerActionCreateDialog brokerActionPanelDialog = new CustomBrokerActionCreateDialog(parentContainer, (CustomBrokerAction)action, false);
           if(brokerActionPanelDialog.getOkButtonClicked())
           {   // Update the action with the new values of the plugin.
               brokerActionPanelDialog.updateValues((CustomBrokerAction)action);
               // Add the action to the list of actions.
               NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
               completedList.add(action);
               okButtonClicked = true;
           }
           else
           {   // Set the action to being deleted because the user cancelled or exited the Dialog.
               // A cancelled or closed dialog marks the action deleted, and it is never added to
               // the completed list.
               action.setDeleted(true);
           }
           // The parent entry is dropped on both the OK and the cancel path, so the action keeps
           // no frame reference afterwards.
           orderAttributes.remove(65334);
        }
        // Return the result of having performed the ability.
        return okButtonClicked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void cleanup()
    {
    }
}
