/*
 * Finishes an allocation plugin by building an OEMessage from ABCView's commission map, sending it
 * through OEServerConnection and logging what was sent.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.util.StringOut;

public class AllocationFinishAbility implements FinishAbility
{
	public AllocationFinishAbility()
	{
	}

	public boolean performAbility(NeoPlugin action)
	{
		if(action instanceof AllocationAction)
		{
			OEMessage message = ((AllocationAction) action).createOEMessage(ABCView.getCommissionMap());
			if(message != null)
			{
				OEServerConnection.sendMessage(message);
				StringOut.println("Allocation finish sent :" + message.toString(1));


			}
		}
		// Returns true for every plugin, including non-allocation ones and cases where no message
		// is built.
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
			// Yields null if cloning fails with CloneNotSupportedException.
			returnObject = super.clone();
		}
		catch(CloneNotSupportedException e)
		{
		}
		return returnObject;
	}
}
