/*
 * Routing ability for a received trigger that only logs which of its two overloads ran; the
 * trigger overload does nothing else, and the single-argument overload always reports success by
 * returning true.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.util.Util;

public class RoutingHandleTriggerAbility implements HandleTriggerAbility
{
	@Override
	public void performAbility(NeoPlugin action, TriggerReceivedEvent trigger)
	{
		Util.printtm("\n\nRoutingHandleTriggerAbility = [performAbility( NeoPlugin plugin, TriggerReceivedEvent trigger )]\n" );
		
	}

	@Override
	public boolean performAbility(NeoPlugin action) {
		Util.printtm("\n\nRoutingHandleTriggerAbility = [performAbility( NeoPlugin plugin )]\n" );
		
		
		return true;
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
			// Callers get null rather than a copy when the JVM refuses to clone this object.
			return null;
		}
	}
	
	public void cleanup()
	{
		

	}


}
