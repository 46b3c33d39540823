/*
 * Runs the create dialog, passed false as its third argument, for a new broker action and records
 * the action on OK. On cancel the action is marked deleted. When the attributes are not
 * OrderAttributes, no dialog is shown and false is returned.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.BrokerActionCreateDialog;

import java.awt.Container;

public class BrokerInitializeAbility implements InitializeAbility 
{
    public BrokerInitializeAbility() 
    {
    }

    /**
     * Returns null when super.clone throws CloneNotSupportedException.
     */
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

    public boolean performAbility(NeoPlugin action) 
    {
        boolean okButtonClicked = false;

        Container parentContainer = null;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes) 
        {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object parent = orderAttributes.get(65334);
            // Only an ILFrame supplies an owner; any other value under key 65334 leaves the owner
            // null.
            if (parent instanceof ILFrame) 
            {
                ILFrame parentFrame = (ILFrame) parent;
                parentContainer = parentFrame.getFrame();
            }
            
            // The cast expects the action to be a BrokerAction; no type check precedes it.
            BrokerActionCreateDialog brokerActionPanelDialog = new BrokerActionCreateDialog(parentContainer,
            													(BrokerAction) action, false);
            // The result is read right after the dialog is built; on OK the values are copied in
            // and the action joins the master user's completed-actions list.
            if (brokerActionPanelDialog.getOkButtonClicked()) 
            {
                brokerActionPanelDialog.updateValues((BrokerAction) action);
                NeoPluginNamedList completedList = NeoPluginNamedListCollection
                        .getCompleteActionsList(UserData.getMasterUser());
                completedList.add(action);
                okButtonClicked = true;
            } 
            else 
            {
                action.setDeleted(true);
            }
            // The owner reference is dropped after either answer, so it does not stay in the
            // action's attributes.
            orderAttributes.remove(65334);
        }
        return okButtonClicked;
    }

	public void cleanup() 
	{
	}

}
