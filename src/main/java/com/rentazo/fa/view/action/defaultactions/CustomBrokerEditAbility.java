/*
 * Edits a custom broker action with a CustomBrokerActionCreateDialog, passed true as its third
 * argument, whose owner comes from attribute key 65334. On OK the dialog's values are copied into
 * the action and it is added to the master user's completed-actions list. Actions that are not
 * BrokerAction instances return false without a dialog.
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
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.CustomBrokerActionCreateDialog;

import java.awt.Container;

public class CustomBrokerEditAbility implements EditAbility
{
    public CustomBrokerEditAbility()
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
        // The check admits any BrokerAction, while the dialog and updateValues cast the action to
        // CustomBrokerAction.
        if (action instanceof BrokerAction)
        {
            if (actionAttributes instanceof OrderAttributes)
            {
                orderAttributes = (OrderAttributes) actionAttributes;
                Object parent = orderAttributes.get(65334);
                if (parent instanceof ILFrame)
                {
                    parentContainer = ((ILFrame) parent).getFrame();
                }
                // A plain Container is used only when no frame came from an ILFrame, so an
                // ILFrame's frame takes precedence.
                if ((parentContainer == null) && (parent instanceof Container))
                {
                    parentContainer = (Container) parent;
                }
            }
            CustomBrokerActionCreateDialog brokerActionPanelDialog =
                new CustomBrokerActionCreateDialog(parentContainer, (CustomBrokerAction) action,
                                                   true);
            // The OK result is read straight after the dialog is built.
            if (brokerActionPanelDialog.getOkButtonClicked())
            {
                brokerActionPanelDialog.updateValues((CustomBrokerAction) action);
                NeoPluginNamedList completedList =
                    NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                completedList.add(action);
                okButtonClicked = true;
            }
            // The owner reference is removed after either answer, so it does not stay with the
            // action.
            if (orderAttributes != null)
            {
                orderAttributes.remove(65334);
            }
        }
        // True only when OK was pressed.
        return okButtonClicked;
    }

    public void cleanup()
    {}
}
