/*
 * Handles connection-failure and reconnecting events posted on ConnectionFailureEventBus; every
 * instance registers itself there when constructed. Each handler passes the event to the Swing
 * event thread with invokeLater, because the failure path may show a modal dialog. After an
 * order-entry failure the code re-authenticates and then always reconnects. Any other domain asks
 * the user first, unless the skipReconnectConfirmDialog property is true. It then either
 * reconnects through MDReconnect with the master user or posts a QuitEvent.
 */
package com.rentazo.fa.view.connection;

import com.google.common.eventbus.Subscribe;
import com.rentazo.connection.ServerDomainType;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.connection.ConnectionFailureEvent;
import com.rentazo.fa.data.connection.ConnectionFailureEventBus;
import com.rentazo.fa.data.connection.MDReconnect;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.connection.ReconnectingEvent;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.QuitEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ConnectionManagerView
{
    private static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler(IdeaLinkBundle.class,
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM runs its static
     * initializer exactly once, so the shared instance is built lazily without explicit locking.
     */
    private static final class LazyInitializationHolder
    {
        private static final ConnectionManagerView instance =
                new ConnectionManagerView();
    }

    public static ConnectionManagerView getInstance()
    {
        return ConnectionManagerView.LazyInitializationHolder.instance;
    }

    /**
     * The constructor is public, so any further instance also registers on the bus and would
     * handle every event a second time.
     */
    public ConnectionManagerView()
    {
        init();
    }

    private void init()
    {
        registerListeners();
    }

    private void registerListeners()
    {
        ConnectionFailureEventBus.getInstance().register(this);
    }

    @Subscribe
    public void handleConnectionFailure(final ConnectionFailureEvent e)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                doFailedConnection(e);
            }
        });
    }


    @Subscribe
    public void handleReconnectingEvent(final ReconnectingEvent e)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                doReconnectingEvent(e);
            }
        });
    }


    private void doReconnectingEvent(ReconnectingEvent e)
    {
        ServerDomainType serverDomainType = e.getServerDomainType();
        StringOut.println("ConnectionManagerView.doReconnectingEvent() " + serverDomainType);
        // Only market-data reconnects reach the menu hook; reconnecting events for other domains
        // are just logged.
        if (serverDomainType == ServerDomainType.MARKET_DATA)
        {
            setMarketDataConnectMenusEnabled(false);
        }
    }


    private void setMarketDataConnectMenusEnabled(boolean enabled)
    {
    }


    private void doFailedConnection(ConnectionFailureEvent e)
    {
        ServerDomainType serverDomainType = e.getServerDomainType();
        StringOut.println("ConnectionManagerView.doFailedConnection() " + serverDomainType);
        // Defaults to true, so an order-entry failure, or a skipped prompt, leads straight to
        // continueConnecting.
        boolean tryAgain = true;

        if (serverDomainType == ServerDomainType.ORDER_ENTRY)
        {
            try
            {
                // A failure here is printed and swallowed, and the reconnect below still runs.
                OEAccountTabbedFrame.authenticateToOEServer();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        } else
        {
            // Boolean.getBoolean reads a system property and is true only when its value is
            // "true", ignoring case.
            if (!Boolean.getBoolean("skipReconnectConfirmDialog"))
            {
                int yes_no = doPromptUser(serverDomainType);
                // Any answer other than YES_OPTION stops connecting.
                tryAgain = (yes_no == JOptionPane.YES_OPTION);
            }
        }
        if (tryAgain)
        {
             continueConnecting(serverDomainType);
        } else
        {
            stopConnecting(serverDomainType);
        }
    }


    private void continueConnecting(ServerDomainType serverDomainType)
    {
        if (serverDomainType == ServerDomainType.ORDER_ENTRY)
        {
            OEReconnect.getInstance().doReconnect();
        } else
        {
            // Every domain other than ORDER_ENTRY takes the market-data path.
            MDReconnect.getInstance().doReconnect(UserData.getMasterUser());
        }
    }


    private void stopConnecting(ServerDomainType serverDomainType)
    {
        if (serverDomainType == ServerDomainType.ORDER_ENTRY)
        {
            // Stopping order entry posts a locally built OEMessage as an OEMessageReceivedEvent,
            // so listeners handle it as if it had been received; every other domain posts a
            // QuitEvent instead.
            OEMessage disconnect = OEMessageFactory.createOEMessage(7);
            OEMessageReceivedEvent disconnectEvent = new OEMessageReceivedEvent(this, disconnect);
            EventRegistry.postEvent("OEMessageReceivedEvent", disconnectEvent);
        } else
        {
            QuitEvent quitEvent = new QuitEvent(this, false);
            EventRegistry.postEvent("QuitEvent", quitEvent);
        }
    }


    private int doPromptUser(ServerDomainType serverDomainType)
    {
        Component parentFrame = AllApplet.getMainWindowContainer();
        // The prompt is the domain's display string placed between two bundle strings, RD_Msg1 and
        // RD_Msg2.
        String prompt = theStringBundle.getString("RD_Msg1") +
                serverDomainType.getDisplayString() +
                theStringBundle.getString("RD_Msg2");
         StringOut.println(prompt);
       return (Integer) NOptionPane.showConfirmDialog(parentFrame, prompt,
                theStringBundle.getString("Reconnect_Str"), JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE, true);
    }


}
