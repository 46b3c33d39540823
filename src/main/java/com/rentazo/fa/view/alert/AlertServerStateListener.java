/*
 * Callbacks the alert service uses to push availability and away-from-desk changes.
 */
package com.rentazo.fa.view.alert;

public interface AlertServerStateListener
{

    public void serviceAvailable(boolean isServiceAvailable);
    public void setIsAwayFromDesk(boolean isAwayFromDesk);
}
