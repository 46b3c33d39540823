/*
 * Callback receiving two byte counts: bytes left and bytes deflated.
 */
package com.rentazo.updater.listeners;

public interface PendingRequestProgressListener
{

    void pendingBytesAdded(int bytesLeft, int bytesDeflated);

}
