/*
 * Edits a broker action with a BrokerActionCreateDialog, passed true as its third argument, whose
 * owner comes from attribute key 65334. Only BrokerAction instances are handled; any other action
 * returns false with no dialog.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.BrokerActionCreateDialog;

import java.awt.Container;

public class BrokerEditAbility implements EditAbility {

    public BrokerEditAbility() 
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
        {}
        return returnObject;
    }

    public boolean performAbility(NeoPlugin action)
    {
        boolean okButtonClicked = false;

        Container parentContainer = null;
        PluginAttributes actionAttributes = action.getAttributes();
        
        OrderAttributes orderAttributes = null;

        if (action instanceof BrokerAction) 
        {
            if (actionAttributes instanceof OrderAttributes)
            {
            	orderAttributes = (OrderAttributes) actionAttributes;

                // An ILFrame supplies its frame, any other Container is used as is, and any other
                // value leaves the owner null.
                Object parent = orderAttributes.get(65334);
                if (parent instanceof ILFrame)
                {
                	parentContainer = ((ILFrame) parent).getFrame();
                }
                else if (parent instanceof Container)
                {
                	parentContainer = (Container) parent;
                }
            }
            BrokerActionCreateDialog brokerActionPanelDialog = new BrokerActionCreateDialog(parentContainer, 
            													(BrokerAction) action, true);
            // The OK result is read right after the dialog is built; on OK the panel values are
            // copied into the action and it is added to the master user's completed-actions list.
            if (brokerActionPanelDialog.getOkButtonClicked()) 
            {
                brokerActionPanelDialog.updateValues((BrokerAction) action);
                NeoPluginNamedList completedList = NeoPluginNamedListCollection
                        .getCompleteActionsList(UserData.getMasterUser());
                completedList.add(action);
                okButtonClicked = true;
            }
            // The owner reference is removed from the attributes whether or not OK was pressed.
            if (orderAttributes != null)
            {
                orderAttributes.remove(65334);
            }
        }
        // True only when OK was pressed.
        return okButtonClicked;
    }

	public void cleanup() {
		
		
	}

    
}
