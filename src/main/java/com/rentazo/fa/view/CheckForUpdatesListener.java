package com.rentazo.fa.view;

import com.rentazo.fa.event.UpdaterEventManager;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicLong;

public class CheckForUpdatesListener implements ActionListener
{
    /**
     * Static, so the throttle is shared by every listener instance.
     */
    private static AtomicLong lastChecked =  new AtomicLong(0);
    private static AtomicLong now = new AtomicLong(-1);

    public void actionPerformed(ActionEvent ae)
    {
        // reset the forced-open state of the main menu popup
        MainMenuPopup.setWasOpen(false);

        handleCheckUpdatesNowAction();
    }

    /**
     * The timestamp only moves when a check is sent, so repeated clicks do not extend the 5000 ms
     * window. The first click always passes because lastChecked starts at 0.
     */
    private void handleCheckUpdatesNowAction()
    {
        now.set(System.currentTimeMillis());
        long elapsedSinceLastChecked = now.get() - lastChecked.get();

        if (elapsedSinceLastChecked > (5 * 1000))
        {
            lastChecked.set(now.get());
            // request the check through an event rather than directly from the UI
            UpdaterEventManager.getInstance().sendCheckForSoftwareUpdatesNow();
        }
        else
        {
            // ignore repeated checks within 5 seconds
            StringOut.println("the Check for Updates Now button was clicked within 5 seconds of last check - ignoring");
        }
    }
}
