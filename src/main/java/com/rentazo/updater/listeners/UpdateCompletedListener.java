/*
 * Callback receiving a path and channel ID when an update completes.
 */
package com.rentazo.updater.listeners;

public interface UpdateCompletedListener
{

    void updateComplete(String path, String channelID);

}
