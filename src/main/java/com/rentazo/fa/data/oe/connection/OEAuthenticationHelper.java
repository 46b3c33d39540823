package com.rentazo.fa.data.oe.connection;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Container;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OEAuthenticationHelper listens for OE messages and tells registered listeners about
 * changes in the OE connection. It also helps with the startup sequence of creating
 * connections and authenticating to NServer.
 * 
 * Basically, you subscribe for notification of the status of the Logon process via adding a
 * OEConnectionListener, then execute doSimpleConnection with the appropriate credentials for this
 * user.
 * 
 * <ul>
 * <li>connectionClosed: Connection to NServer has been closed.</li>
 * <li>connectionOpened: New connection to NServer has been opened.</li>
 * <li>connectionExists: An existing connection to NServer has been used.</li>
 * <li>userInfoReceived: user info for the OE user has been received.</li>
 * <li>serviceUpdate: new primary service has been set as active.</li>
 * </ul>
 * 
 */
public class OEAuthenticationHelper implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    private static final Logger log = LoggerFactory.getLogger( OEAuthenticationHelper.class.getName() );

    private final OEMessageReceivedListener<OEMessageReceivedEvent> oeServiceListener;

    /**
     * Holder idiom: the JVM builds the singleton on the first getInstance call, and class
     * initialization makes that build happen once, without locking.
     */
    private static final class LazyInitializationHelper
    {
        private static final OEAuthenticationHelper singleton = new OEAuthenticationHelper();
    }

    /**
     * @return Return the one and only
     */
    public static OEAuthenticationHelper getInstance()
    {
        return LazyInitializationHelper.singleton;
    }

    /**
     * The listener list. Multiple views/windows may want to listen for different
     * OE Updates silently.
     */
    private final CopyOnWriteArraySet<OEConnectionListener> listenerList = new CopyOnWriteArraySet<OEConnectionListener>();

    /**
     * Flag set if we are connected to OE.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean( false );

    /**
     * The set of views that will request refresh operations.
     *
     */
    private final Set<Object> refreshRequests = Collections.synchronizedSet(
            Collections.newSetFromMap( new WeakHashMap<Object, Boolean>() ) );

    /**
     * Turn ordinary construction into a singleton, register listener
     * (we'll do filtering by ourselves).
     */
    private OEAuthenticationHelper()
    {
        // Registered once, here, under the plain event name. handleMessage then sees every
        // OEMessageReceivedEvent and ignores any ID its switch does not list.
        oeServiceListener = OEMessageReceivedListener.newListener( this, this );
        EventRegistry.addListener( "OEMessageReceivedEvent", oeServiceListener );
    }

    /**
     * Request user info for the current OE user.
     */
    private void requestUserInfo()
    {
        String userId = OEServerConnection.getOEUserID();
        OEServerConnection.requestUserInfo( new OEFieldString( 5890, userId ) );
    }

    @Override
    public void handleMessage( OEMessageReceivedEvent event )
    {
        OEMessage message = event.getMessage();
        int type = message.getID();
        switch( type )
        {
            case 5632:
                // all done, we are connected to OE and have the user info.
                notifyUserInfoReceived( message );
                break;
            case 65:
                // logon was successful, notify anybody that's listening.
                if( !isConnected.getAndSet( true ) )
                {
                    // getAndSet lets only the first ID 65 after a close report connectionOpened.
                    // Any later 65 while the flag is still set reports connectionExists instead.
                    // User info is requested in both cases.
                    notifyConnectionOpened( OEServerConnection.getNServerConnectionName() );
                }
                else
                {
                    notifyConnectionExists( OEServerConnection.getNServerConnectionName() );
                }

                // Request user info
                requestUserInfo();
                break;
            case 52:
                // immediately re-broadcast now to notify listeners w/new message object.
                updateService();
                break;
            case 7:
                // fall-through, handle in same way
            case 61701:
                // Clearing the flag makes the next ID 65 count as a fresh connectionOpened.
                isConnected.set( false );
                notifyConnectionClosed();
                break;
            default:
                break;
        }

    }

    /**
     * Get current service and notify listeners that they can repaint.
     */
    private void updateService()
    {
        final OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
        final String serviceProp = globalDefaults.getProperty( null, "oe.key.services" );
        final OEMessage currentService = OEServerConnection.getActiveService( serviceProp );
        notifyServiceUpdate( currentService );
    }

    /**
     * Notify all listeners.
     *
     * @param message
     */
    private void notifyUserInfoReceived( OEMessage message )
    {
        // Iterating a CopyOnWriteArraySet walks a snapshot. A listener that adds or removes
        // listeners from inside a callback does not change the current pass. The same holds for
        // every notify method below.
        final Collection<OEConnectionListener> listeners = this.listenerList;
        for( OEConnectionListener listener : listeners )
        {
            listener.userInfoReceived( message );
        }
    }

    /**
     * Notify all listeners.
     */
    private void notifyConnectionClosed()
    {
        final Collection<OEConnectionListener> listeners = this.listenerList;
        for( OEConnectionListener listener : listeners )
        {
            listener.connectionClosed();
        }
    }

    /**
     * Notify all listeners.
     *
     * @param serverConnectionName
     */
    private void notifyConnectionOpened( String serverConnectionName )
    {
        final Collection<OEConnectionListener> listeners = this.listenerList;
        for( OEConnectionListener listener : listeners )
        {
            listener.connectionOpened( serverConnectionName );
        }
    }

    private void notifyConnectionExists( String serverConnectionName )
    {
        final Collection<OEConnectionListener> listeners = this.listenerList;
        for( OEConnectionListener listener : listeners )
        {
            listener.connectionExists( serverConnectionName );
        }
    }

    /**
     * Notify all listeners.
     *
     * @param message
     */
    private void notifyServiceUpdate( OEMessage message )
    {
        final Collection<OEConnectionListener> listeners = this.listenerList;
        for( OEConnectionListener listener : listeners )
        {
            listener.serviceUpdate( message );
        }
    }

    /**
     * Add a new listener, which is a standard set, so can add multiple listeners .
     * and will be deduped.
     *
     * @param listener
     * @return
     */
    public boolean addOEListener( OEConnectionListener listener )
    {
        // Returns false when an equal listener is already registered. startConnection relies on
        // this to avoid telling a listener twice.
        return listenerList.add( listener );
    }

    /**
     * Remove the listener, if we need to.
     *
     * @param listener
     */
    public void removeOEListener( OEConnectionListener listener )
    {
        listenerList.remove( listener );
        if( listenerList.isEmpty() )
        {
            // Remove ourselves as a service update listener
            EventRegistry.removeListener( OEServiceChangedEvent.EVENT_STRING, oeServiceListener.getTarget() );
        }
    }

    /**
     * Begins an authentication with OE on the Swing event thread, unless already authenticated.
     *
     * @param view
     * @param listener
     */
    public void startConnection( final Container view, final OEConnectionListener listener )
    {
        // Add the listener.
        boolean newListener = addOEListener( listener );

        // When already authenticated, no logon runs and isConnected is set directly.
        // connectionExists then goes to the new listener only, and only when this call actually
        // added it.
        boolean isAuthenticated = OEServerConnection.isAuthenticated();
        if( !isAuthenticated )
        {
            // Call connection sequence if we haven't been authenticated yet.
            SwingUtilities.invokeLater( new WaitForEDT( view ) );
        }
        else
        {
            // We are already authenticated so notify immediately
            isConnected.set( true );
            if( isAuthenticated && newListener )
            {
                listener.connectionExists( OEServerConnection.getNServerConnectionName() );
            }
        }
    }

    /**
     * Begins an authentication with OE without a parent view.
     *
     * @param listener
     */
    public void startConnection( final OEConnectionListener listener )
    {
        startConnection( null, listener );
    }

    private class WaitForEDT implements Runnable
    {
        private Container view;

        public WaitForEDT( Container view )
        {
            this.view = view;
        }

        @Override
        public void run()
        {
            // Delegate work to the AuthenticationWorker
            final AuthenticationWorker worker = new AuthenticationWorker( view );
            // run is called directly, not on a new thread. The whole login therefore runs on the
            // Swing event thread that invoked WaitForEDT.
            worker.run();
        }
    }

    /**
     * Creates a connection to the given server, sends the login with the given credentials
     * and waits up to 15 seconds for the authentication to complete.
     * 
     * @return true if log in was successful.
     */
    public boolean doSimpleConnection( String server, int port, CryptStore oeUser, CryptStore password )
    {
        boolean authenticated = false;
        // If sendLogin returns false, the method returns false at once without waiting.
        final NServerConnection connection = OEServerConnection.createConnection( server, port );
        // We have to get this in a string representation so we don't need dependencies in the caller
        // but converting it back out at the last moment for the explicitly typed parameter.
        final OEFieldPassword oePassword = new OEFieldPassword( password.getString().toCharArray() );

        boolean connected = OEServerConnection.sendLogin( connection, oeUser.getString(), oePassword,
                OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR );

        if( connected )
        {
            // Wait for login. If we've waited more than 15 seconds, give up.
            authenticated = waitForLogin( 15000 );
        }
        return authenticated;
    }

    /**
     * authentication worker thread.
     *
     */
    private class AuthenticationWorker implements Runnable
    {
        private Container view;

        public AuthenticationWorker( Container view )
        {
            this.view = view;
        }

        @Override
        public void run()
        {
            log.info( "Beginning OE Authentication Thread" );

            try
            {
                // Any failure tells listeners the connection closed. isConnected is left as it is.
                // A user cancel is reported; any other exception is logged.
                OEAuthenticator.synchronousLogin( view, 15000 );
            }
            catch( OEUserCancelException oeuce )
            {
                Util.reportException( oeuce );
                notifyConnectionClosed();
            }
            catch( Exception e )
            {
                log.error( "Exception ", e );
                notifyConnectionClosed();
            }

            log.info( "Finished OE Authentication Thread" );
        }
    }

    public static void waitForLoginAsync( final long expire, final LoginCallback callbackListener )
    {
        // Each call starts a new unpooled thread. The callback runs on that thread, not on the
        // Swing event thread.
        Thread thread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                boolean connected = waitForLogin( expire );

                callbackListener.setConnectionState( connected );
            }
        } );
        thread.start();
    }

    public static boolean waitForLogin( final long expire )
    {
        ExecutorService service = Executors.newSingleThreadExecutor( ThreadFactories.newFactory(
                OEAuthenticationHelper.class.getSimpleName() + " Wait" ) );
        // The wait in milliseconds becomes a count of one-second polls. For example, 15000 gives
        // 15 polls, and anything under 1000 gives 0.
        final ConnectionTask task = new ConnectionTask( expire / 1000 );
        Future<Boolean> future = service.submit( new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // The poll stops early only on status 1. Status 2 counts as success only if it
                // still holds when the retries run out.
                task.run();
                // Read the status once the wait is over
                return OEServerConnection.authenticationStatus() == 1 ||
                        OEServerConnection.authenticationStatus() == 2;
            }
        } );
        try
        {
            // The task gets the same budget as this get, so polling can outlast it. On a timeout
            // the status is read directly at that moment.
            return future.get( expire, TimeUnit.MILLISECONDS ).booleanValue();
        }
        catch( InterruptedException e )
        {
            e.printStackTrace();
            return false;
        }
        catch( ExecutionException e )
        {
            e.printStackTrace();
            return false;
        }
        catch( TimeoutException e )
        {
            // Polling ran out of time; report the status as it stands now
            e.printStackTrace();
            return OEServerConnection.authenticationStatus() == 1 ||
                    OEServerConnection.authenticationStatus() == 2;
        }
        finally
        {
            // shutdown does not interrupt a running task. After a timeout the poll keeps sleeping
            // in the background until its retries end, then the thread exits.
            service.shutdown();
        }
    }

    private static class ConnectionTask implements Runnable
    {
        private final long retryCount;
        private int numRetry = 0;

        public ConnectionTask( long retryCount )
        {
            this.retryCount = retryCount;
        }

        @Override
        public void run()
        {
            // Poll once a second until authenticated or out of retries
            while( OEServerConnection.authenticationStatus() != 1 )
            {
                numRetry++;

                try
                {
                    TimeUnit.MILLISECONDS.sleep( 1000 );
                }
                catch( InterruptedException e )
                {
                    // The interrupt is swallowed and the interrupted status is cleared, so the
                    // loop carries on polling.
                    e.printStackTrace();
                }

                // Checked after the sleep, so a retry count of 0 still sleeps once before
                // breaking.
                if( numRetry >= retryCount )
                {
                    break;
                }
            }
        }
    }

    private interface LoginCallback
    {
        void setConnectionState( boolean flag );
    }

    /**
     * Is connected?
     * @return true if connected to OE.
     */
    public boolean isConnected()
    {
        // Reflects only the logon and close messages this helper has seen, plus startConnection.
        // isAuthenticated asks OEServerConnection directly.
        return isConnected.get();
    }

    /**
     * Is authenticated to OE (and connected)?
     * @return true if authenticated.
     */
    public boolean isAuthenticated()
    {
        return OEServerConnection.isAuthenticated();
    }

    /**
     * Register a refresh request listener.
     * 
     * @param listener
     */
    public void registerRefresh( Object listener )
    {
        // Set semantics: registering the same object twice keeps a single entry.
        refreshRequests.add( listener );
    }

    public static void main( String[] args )
    {
        // Sets the master user before connecting. SettingsDataHelper reads the master user only
        // once, when that class is first initialized.
        UserData loginUserData = new UserData( new CryptStore( "demo-user" ), new CryptStore( "PASSWORD_PLACEHOLDER" ),
                "demofirm", "marketdata.example", 5600 );

        loginUserData.login();
        UserData.setMasterUser( loginUserData );

        final OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();
        if( helper.doSimpleConnection( "orderentry.example", 9798, new CryptStore( "demo-user" ),
                new CryptStore( "PASSWORD_PLACEHOLDER" ) ) )
        {
            // The listener is added only after doSimpleConnection has returned true, so it misses
            // the events that logon produced.
            helper.startConnection( new OEConnectionListener()
            {
                @Override
                public void connectionClosed()
                {
                    System.out.println( "Connection Closed" );
                }

                @Override
                public void connectionExists( String serverConnectionName )
                {
                    System.out.println( "ConnectionExists-->" + serverConnectionName );
                }

                @Override
                public void connectionOpened( String serverConnectionName )
                {
                    System.out.println( "ConnectionOpened-->" + serverConnectionName );
                }

                @Override
                public void userInfoReceived( OEMessage message )
                {
                    System.out.println( "UserInfoReceived-->" + message.toString( 2 ) );
                }

                @Override
                public void serviceUpdate( OEMessage message )
                {
                    System.out.println( "Service Update-->" + message.toString( 2 ) );
                }
            } );
        }
    }
}
