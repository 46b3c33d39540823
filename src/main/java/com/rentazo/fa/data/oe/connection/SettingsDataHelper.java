/*
 * Fetches named settings entries for the master user, blocking until that user's settings list
 * reports complete or a ten-second budget runs out. A single instance reads the master user once,
 * when the class initializes. Each request picks a collection by index, turns on automatic body
 * requests and waits through waitForSettingsData, which polls the collection once a second on a
 * short-lived single-thread executor. The lookup runs whether or not the wait succeeded.
 */
package com.rentazo.fa.data.oe.connection;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.ThreadFactories;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettingsDataHelper
{

    /**
     * Budget in milliseconds; divided by 1000 it becomes the poll count, so 10000 allows ten
     * one-second polls.
     */
    private static long TIMEOUT = 10000;

    private static final SettingsDataHelper settingsDataHelperInstance = new SettingsDataHelper();

    private final DataSource userData;

    public static SettingsDataHelper getInstance()
    {
        return settingsDataHelperInstance;
    }

    private SettingsDataHelper()
    {
        // Read only once; if no master user is set by then, both request methods return null for
        // the life of the process.
        this.userData = UserData.getMasterUser();
    }

    public SettingsData requestGeneralSettingsData( String layoutName )
    {
        if( userData != null )
        {
            final SettingsCollection collection = userData.getSettingsCollection( 0 );
            collection.setAutoRequestBodies( true );
            // The boolean result is ignored, so after a timeout the name is still looked up in
            // whatever the collection holds at that point.
            SettingsDataHelper.waitForSettingsData( SettingsDataHelper.TIMEOUT, collection );
            return collection.get( layoutName );
        }
        return null;
    }

    public SettingsData requestLayoutSettingsData( String layoutName )
    {
        if( userData != null )
        {
            // Index 1 is also the collection that isLayoutSettingsDataComplete checks.
            final SettingsCollection collection = userData.getSettingsCollection( 1 );
            collection.setAutoRequestBodies( true );
            SettingsDataHelper.waitForSettingsData( SettingsDataHelper.TIMEOUT, collection );
            return collection.get( layoutName );
        }
        return null;
    }

    public static boolean waitForSettingsData( final long expire, SettingsCollection settingsCollection )
    {
        ExecutorService service = Executors.newSingleThreadExecutor( ThreadFactories.newFactory(
                SettingsDataHelper.class.getSimpleName() + " Wait" ) );
        // Integer division: a budget under 1000 ms gives zero retries, yet the task still sleeps
        // once before breaking, so the get times out.
        Future<?> future = service.submit( new ConnectionTask( expire / 1000, settingsCollection ) );
        try
        {
            // Task and get share the same budget, so ten sleeps plus checks can outlast it and
            // yield false even if the list completes just after.
            future.get( expire, TimeUnit.MILLISECONDS );
            return settingsCollection.isListComplete();
        }
        catch( InterruptedException e )
        {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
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
            // Safe to assume that the connection attempt has failed
            e.printStackTrace();
            return false;
        }
        finally
        {
            service.shutdown();
        }
    }

    public static boolean isLayoutSettingsDataComplete()
    {
        // Reads the master user at each call rather than the one captured at construction.
        return UserData.getMasterUser().getSettingsCollection( 1 ).isListComplete();
    }

    private static class ConnectionTask implements Runnable
    {
        private final long retryCount;
        private final SettingsCollection collection;
        private int numRetry = 0;

        public ConnectionTask( long retryCount, SettingsCollection collection )
        {
            this.retryCount = retryCount;
            this.collection = collection;
            // Set here too, so calling waitForSettingsData directly still enables body requests.
            this.collection.setAutoRequestBodies( true );
        }

        @Override
        public void run()
        {
            // Poll once a second until the list is complete or out of retries
            while( !collection.isListComplete() )
            {
                // Reached while the list is not yet complete.
                numRetry++;

                try
                {
                    // Skips the sleep if the list completed since the loop test.
                    if( collection.isListComplete() )
                    {
                        return;
                    }
                    TimeUnit.MILLISECONDS.sleep( 1000 );
                }
                catch( InterruptedException e )
                {
                    // The interrupt is swallowed; the retry count still bounds the loop.
                    e.printStackTrace();
                }

                // With retryCount 10, breaks after the tenth sleep, about ten seconds in.
                if( numRetry >= retryCount )
                {
                    break;
                }
            }
        }
    }
}
