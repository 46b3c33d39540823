/*
 * Turns password warning events into a change-password dialog, throttled in time. The single
 * instance's listener passes each event's type and message to handlePasswordEventInvokeLater. That
 * method checks the throttle, then starts a one-shot Swing timer whose callback checks again and
 * records the time before it builds the dialog. Types 4 and 5 skip the throttle and use a shorter
 * delay.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EREventListener;
import com.rentazo.event.PasswordWarningEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;

import java.awt.Dialog;
import java.util.EventObject;

import javax.swing.Timer;

/**
 * Manages "changing password required" requests from OE server and user request from UI
 */
public class ChangePasswordManager
{
    /**
     * shouldAsk needs strictly more than this many seconds since the last recorded prompt, so a
     * prompt at 100 s blocks others until 106 s.
     */
    private final static int MINIMUM_SECONDS_BETWEEN_ASKING = 5; // minimum interval between two change password prompts

    private Object timestampLock = new Object();  // lock to access timestamp
    /**
     * Seconds since the epoch of the last prompt that passed the throttle, read and written only
     * under timestampLock; zero lets the first prompt through.
     */
    private long lastAskedTimestampSec = 0;
    
    private ChangePasswordDialog dialog = null;
    private EREventListener eventListener = null;
    /**
     * -1 means nothing is recorded. Only type 5 is ever stored here, and once it is, every later
     * dialog uses type 5 until resetMessageType runs.
     */
    private int lastMessageType = -1;

    private static ChangePasswordManager manager = new ChangePasswordManager();

    // singleton
    private ChangePasswordManager()
    {
        eventListener = new EREventListener(this) {
            public void doEvent(EventObject event)
            {
                PasswordWarningEvent pse = (PasswordWarningEvent)event;
                ChangePasswordManager.this.handlePasswordEventInvokeLater(pse.getMessageType(), pse.getMessage());
            }
        };
    }

    public static EREventListener getEventListener()
    {
      ChangePasswordManager manager = getInstance();
      return manager.getEventListenerInstance();
    }

    public static ChangePasswordManager getInstance()
    {
      return manager;
    }

    public EREventListener getEventListenerInstance()
    {
      return eventListener;
    }
    
    public void resetMessageType()
    {
    	lastMessageType = -1;
    }
    
    private void handlePasswordEventInvokeLater(final int messageType, final String message)
    {
        // This first pass tests the throttle without recording anything, so an event that is later
        // dropped by the timer's own check leaves the timestamp unchanged.
        if (shouldAsk(true, messageType))
        {
            // milliseconds to wait before showing the change password dialog
            int delay = 2000;
            if (messageType == 4 || messageType == 5) {
                delay = 200;
            }
            
            if (messageType == 5)	{lastMessageType = messageType;}
 
            Timer timer = new Timer(delay, e ->
            {
                // The timer fires on the Swing event thread, and this second check records the
                // timestamp. If two events both passed the first check within the window, only the
                // first to fire shows a dialog.
                if (shouldAsk(false, messageType))
                {
                    // A stored type 5 overrides this event's own type; for example, a type 1 event
                    // that arrives after a type 5 shows as type 5.
                    showChangePasswordDialog(lastMessageType == 5 ? lastMessageType : messageType, message);
                }
            });

            timer.setRepeats(false);
            timer.start();
        }
    }

    private void showChangePasswordDialog(int messageType, String message)
    {
        if (dialog != null)
        {
            // just in case - last dialog somehow stayed
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }

        ChangePasswordDialog.PasswordType passwordType = ChangePasswordDialog.PasswordType.OE_PASSWORD;
        UserData userData = (UserData)UserData.getMasterUser();
        if(userData.isSharedLogin())
        {
            passwordType = ChangePasswordDialog.PasswordType.SHARED_PASSWORD;
        }

        Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;

        dialog = new ChangePasswordDialog(AllApplet.getMainWindowContainer(), passwordType, messageType, message, modalityType)
        {
            public void dispose()
            {
                // Runs on every dispose, including the replacement step above, so the manager
                // never holds a closed dialog.
                ChangePasswordManager.this.dialog = null;
                super.dispose();
            }
        };
    }

    private boolean shouldAsk(boolean checkOnly, int messageType) 
    {
        boolean askNow = true;
        
        // Types 4 and 5 bypass the throttle entirely and never update the timestamp, so for them
        // this always returns true.
        if(messageType != 4 && messageType != 5)
        {
        	synchronized (timestampLock)
	        {
	        	long now = System.currentTimeMillis() / 1000L;    // time in seconds since epoch
	        	askNow = now - lastAskedTimestampSec > MINIMUM_SECONDS_BETWEEN_ASKING;
	            if( !checkOnly && askNow )
	            { 
	                lastAskedTimestampSec  = now;
	            }
	        }
        }
        
        return askNow;
    }
}
