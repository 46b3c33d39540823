/*
 * Asks the user to confirm, logs in to the OE server when not yet authenticated, then runs
 * ActionSynchronizer over the given action list against the server's order library and reports how
 * many OrderAction entries were changed. When a login is needed, a short-lived instance registers
 * its inner listener for OEMessageReceivedEvent, and the calling thread waits on that listener's
 * monitor until handleMessage notifies it on a message with ID 314 or WAIT_TIME passes. The
 * listener is then unregistered and the instance's reference is cleared before the library is
 * read.
 */
package com.rentazo.fa.view.oe.orderlibrary;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.orderlibrary.ActionSynchronizer;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ActionSynchronizerUI
        implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * Supplies every dialog text below; each constant is looked up once, when the class is loaded.
     */
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler(
                    "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());
    protected static final String SYNC_TITLE = theStringBundle
            .getString("ASUI_SyncTitle");
    protected static final String SYNC_MESSAGE = theStringBundle
            .getString("ASUI_SyncMessage");
    protected static final String SYNC_NOT_DONE = theStringBundle
            .getString("ASUI_SyncNotDone");
    protected static final String SYNC_COMPLETE = theStringBundle
            .getString("ASUI_SyncComplete");
    protected static final String SYNC_OUT_OF = theStringBundle
            .getString("ASUI_SyncOutOf");
    protected static final String SYNC_MODIFIED = theStringBundle
            .getString("ASUI_SyncModified");
    protected static final String SYNC_LIBRARIES_NOT_READY = theStringBundle
            .getString("ASUI_SyncLibrariesNotReady");
    /**
     * Longest wait in milliseconds (30 seconds) for the message after login before the library
     * check goes ahead anyway.
     */
    protected static final int WAIT_TIME = 30000;

    /**
     * Set only while a login wait is in progress and cleared afterwards, so a message arriving
     * later finds null and triggers no notify.
     */
    private OEMessageListener messageListener;

    /**
     * Inner class so it is created through a specific ActionSynchronizerUI instance, which is
     * passed as both handler and target to the base listener.
     */
    class OEMessageListener
            extends OEMessageReceivedListener<OEMessageReceivedEvent>
    {
        public OEMessageListener( OEMessageReceivedHandler<OEMessageReceivedEvent> handler, Object target )
        {
            super(handler, target);
        }

    }


    /**
     * Runs on the caller's thread and blocks during login and the wait. Apart from the confirm
     * dialog, exactly one message dialog ends each call: the counts on success, otherwise
     * SYNC_NOT_DONE (null list or cancel) or SYNC_LIBRARIES_NOT_READY (library null or not ready).
     */
    public static void synchronizeWithOrderLibraries(
            Component parentComponent,
            NeoPluginNamedList actionList,
            DataSource userData)
    {
        String notDoneMessage = SYNC_NOT_DONE;
        OEMessageListener messageListener = null;

        boolean syncDone = false;

        if(actionList != null)
        {
            int i = JOptionPane.showConfirmDialog(parentComponent,
                    SYNC_MESSAGE,
                    SYNC_TITLE,
                    JOptionPane.OK_CANCEL_OPTION);

            if(i == JOptionPane.OK_OPTION)
            {
                if(!OEServerConnection.isAuthenticated())
                {
                    ActionSynchronizerUI synchronizer = new ActionSynchronizerUI();
                    // A fresh instance per login keeps the listener reachable only through this
                    // call; the same instance is the handler that notifies it.
                    messageListener = synchronizer.new OEMessageListener(synchronizer, synchronizer);
                    synchronizer.setMessageListener(messageListener);
                    EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

                    // Login runs while holding the listener's monitor, so a handleMessage on
                    // another thread during login blocks on the same monitor until wait releases
                    // it, and its notify is not lost before the wait starts.
                    synchronized(messageListener)
                    {
                        OEAuthenticator.synchronousLogin(View.getParentILFrame(parentComponent).getFrame());

                        // Waits only if login succeeded; a failed or cancelled login goes straight
                        // on to the library check.
                        if(OEServerConnection.isAuthenticated())
                        {
                            try
                            {
                                // Returns on a notify from handleMessage or after WAIT_TIME;
                                // either way the code goes on to test the library's readiness.
                                messageListener.wait(WAIT_TIME);
                            }
                            catch (InterruptedException e) {
                                // An interrupt is only printed; synchronization still continues.
                                e.printStackTrace();
                            }
                        }
                    }

                    EventRegistry.removeListener("OEMessageReceivedEvent", synchronizer);
                    messageListener = null;
                    // With the instance's reference cleared, any later handleMessage call skips
                    // the notify.
                    synchronizer.setMessageListener(null);
                    synchronizer = null;
                }

                // Read only after the login step, so a library made available by that login can be
                // used.
                Library orderLibrary = OEServerConnection.getOrderLibrary();

                if(orderLibrary != null && orderLibrary.isReady())
                {
                    int affectedActionCount =
                            ActionSynchronizer.synchronizeActionsWithOrderLibraries(actionList,
                                    orderLibrary,
                                    userData);
                    // Counts only entries whose plugin is an OrderAction; a null plugin fails
                    // instanceof and is not counted. Example: 5 entries, 4 of them OrderAction, 3
                    // changed gives SYNC_COMPLETE + 3 + SYNC_OUT_OF + 4 + SYNC_MODIFIED.
                    int totalActionCount = 0;

                    Iterator<NeoPluginDescription> iter = actionList.iterator();

                    while(iter.hasNext())
                    {
                        NeoPluginDescription pluginDescr = iter.next();
                        NeoPlugin plugin = pluginDescr.getPlugin();

                        if(plugin instanceof OrderAction)
                        {
                            totalActionCount++;
                        }
                    }

                    String message = SYNC_COMPLETE +
                            affectedActionCount +
                            SYNC_OUT_OF +
                            totalActionCount +
                            SYNC_MODIFIED;

                    JOptionPane.showMessageDialog(parentComponent, message);
                    syncDone = true;
                }
                else
                {
                    notDoneMessage = SYNC_LIBRARIES_NOT_READY;
                }
            }
        }

        if(!syncDone)
        {
            JOptionPane.showMessageDialog(parentComponent, notDoneMessage);
        }
    }

    @Override
    public void handleMessage( OEMessageReceivedEvent event )
    {
        // The field is copied to a local first, so a concurrent clear between the null check and
        // the synchronized block cannot cause a NullPointerException.
        OEMessageListener listener = messageListener;
        if(event.getMessage().getID() == 314 &&
                listener != null)
        {
            synchronized(listener)
            {
                 // Wakes the thread waiting in synchronizeWithOrderLibraries; notify requires
                 // holding the listener's monitor, hence the synchronized block.
                 listener.notify();
            }
        }
    }

    public OEMessageListener getMessageListener()
    {
        return messageListener;
    }

    public void setMessageListener( OEMessageListener messageListener )
    {
        this.messageListener = messageListener;
    }
}
