/*
 * Handles an action by logging the event's source to the output; it changes no state and does
 * nothing else with the event.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.ViewAction;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;

public class HeldOrderAction
	extends ViewAction
{
	@Override
	public void actionPerformed( ActionEvent e )
	{
		OEView oeView = null;
		Object source = e.getSource();
		StringOut.println( "HeldOrderAction.actionPerformed(): source=" + source );
	}
}
