/*
 * Sets up a routing action through a setup dialog and, when the user confirms with OK, registers
 * the action in the master user's list of completed actions. The dialog's owner comes from
 * attribute 65334 of the action. That value may be a NILFrame wrapper, which is unwrapped with
 * getIlFrame, or an ILFrame used directly. Any other value, including null, leaves the owner null.
 * The method returns whether OK was clicked.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.routing.RoutingActionSetupDialog;

public class RoutingInitializeAbility implements InitializeAbility
{

	public RoutingInitializeAbility()
	{
	}

	@Override
	public boolean performAbility(
			NeoPlugin action)
	{
		boolean okButtonClicked = false;
		
		ILFrame parentFrame = null;
		PluginAttributes routingActionAttributes = action.getAttributes();
		// 65334 holds the parent frame
		Object parent = routingActionAttributes.get( 65334 );
		if( parent instanceof NILFrame )
		{
			parentFrame = ((NILFrame) parent).getIlFrame();
		}
		else if( parent instanceof ILFrame )
		{
			parentFrame = (ILFrame) parent;
		}

		// The action is cast to RoutingAction, so any other plugin type throws ClassCastException
		// here.
		RoutingActionSetupDialog setupDialog = new RoutingActionSetupDialog( parentFrame,
				(RoutingAction) action );
		if (setupDialog.getOkButtonClicked())
		{
			NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
					.getMasterUser());
			// The action is added only on OK; on cancel the completed list is left unchanged and
			// false is returned.
			completedList.add(action);

			okButtonClicked = true;
		}

		return okButtonClicked;
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			return null;
		}
	}

	public void cleanup()
	{

	}

}
