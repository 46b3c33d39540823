/*
 * Callback that TimeoutTimer calls when a wait period ends without a reset.
 */
package com.rentazo.updater.redux;

public interface TimeoutListener
{
	public void timeOut();
}
