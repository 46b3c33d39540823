/*
 * Opens the change-ticket create/edit dialog over the owner window that the trigger step stored
 * under key 65334. If OK was clicked, it copies the dialog's values into the action, disposes the
 * dialog and adds the action to the master user's completed-actions list. The OK flag is read
 * right after the dialog is built, so its result must be set by the time the constructor returns.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;

import java.awt.Container;

public class ChangeTicketInitializeAbility implements InitializeAbility
{

    public ChangeTicketInitializeAbility()
    {
        super();
        // nothing to do
    }

    /**
     * Returns true only when OK was clicked; otherwise the action is not updated and not marked
     * complete.
     */
    public boolean performAbility ( NeoPlugin action )
    {
        boolean okButtonClicked = false;
        // Create the ChangeTicketActionCreateDialog using action
        PluginAttributes attributes = action.getAttributes();
        ILFrame parentFrame = null;
        Container parentContainer = null;
        // Get the frame
        Object parent = attributes.get ( 65334 );
        // For a NILFrame the container is the NILFrame itself; for a plain ILFrame it is that
        // frame's getFrame(). Any other value leaves both null, and the dialog gets a null
        // container.
        if ( parent instanceof NILFrame )
        {
            parentFrame = ( ( NILFrame ) parent ).getIlFrame();
            parentContainer = ( Container ) parent;
        }
        else if ( parent instanceof ILFrame )
        {
            parentFrame = ( ILFrame ) parent;
            parentContainer = parentFrame.getFrame();
        }
        ChangeTicketActionCreateEditDialog changeTicketActionCreateDialog =
            new ChangeTicketActionCreateEditDialog ( parentContainer, action );
        if ( changeTicketActionCreateDialog.getOkButtonClicked() )
        {
            // The values are copied before dispose() so the dialog's fields are still in place.
            // The cast requires the plugin to be a ChangeTicketAction.
            changeTicketActionCreateDialog.updateValues ( ( ChangeTicketAction ) action );
            changeTicketActionCreateDialog.dispose();
            // This action is complete.
            NeoPluginNamedList completedList = NeoPluginNamedListCollection
                                               .getCompleteActionsList ( UserData.getMasterUser() );
            completedList.add ( action );
            okButtonClicked = true;
        }
        return okButtonClicked;
    }

    public void cleanup()
    {
        // nothing to do
    }

    public Object clone()
    {
        Object returnObject = null;
        try
        {
            returnObject = super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            //do nothing
        }
        return returnObject;
    }

}
