package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.fa.data.plugin.InitializeAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;

/**
 * Builds the leg panel of a new allocation; the panel adds itself to the setup panel held in the
 * action's attribute 65334.
 */
public class AllocationInitializeAbility implements InitializeAbility
{
	public AllocationInitializeAbility()
	{
	}

	public boolean performAbility(NeoPlugin action)
	{
		new AllocateActionLegPanel((AllocationAction) action, true);
		return true;
	}

	public void cleanup()
	{
	}


	public Object clone()
	{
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
}
