package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;

/**
 * Builds the leg panel of a saved allocation again, from its settings, when its scheme is edited;
 * the panel adds itself to the setup panel held in the action's attribute 65334.
 */
public class AllocationEditAbility extends AllocationInitializeAbility implements EditAbility
{
	public boolean performAbility(NeoPlugin action)
	{
		new AllocateActionLegPanel((AllocationAction) action, false);
		return true;
	}
}
