/*
 * Relays cancel and replace request messages from an OEReplaceRequestSubscriber to registered
 * listeners. The subscriber calls respondReplaceRequest, which only queues the message. A single
 * executor thread in run takes messages in arrival order and calls replaceRequest for ID 782 or
 * cancelRequest for ID 805 on each listener. Other IDs are dropped. dispose stops that loop,
 * unsubscribes and clears the listeners.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEReplaceRequestResponder;
import com.rentazo.fa.data.oe.OEReplaceRequestSubscriber;
import com.rentazo.util.ThreadFactories;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton that receives cancel/replace requests from an OEReplaceRequestSubscriber and forwards them to its listeners
 * on a single background thread.
 */
@SuppressWarnings("deprecation")
public class CancelReplaceMessageProvider implements OEReplaceRequestResponder, Runnable
{
    private final OEReplaceRequestSubscriber replaceRequestSubscriber = new OEReplaceRequestSubscriber(this);
    private final LinkedBlockingQueue<OEMessage> messageQue = new LinkedBlockingQueue<OEMessage>();
    private volatile boolean running = true;
    private final Set<CancelReplaceMessageListener> listeners = new CopyOnWriteArraySet<CancelReplaceMessageListener>();

    /**
     * Lazy initialization holder class idiom for singleton.
     */
    private static final class LazyInitializationHolder
    {
        /**
         * Static fields initialize in textual order, so the executor exists before the instance
         * whose constructor submits work to it.
         */
        private static final ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(CancelReplaceMessageProvider.class));
        private static final CancelReplaceMessageProvider instance = new CancelReplaceMessageProvider();
    }

    /**
     * Singleton factory method.
     * 
     * @return the single instance
     */
    public static CancelReplaceMessageProvider getInstance()
    {
        return LazyInitializationHolder.instance;
    }

    /**
     * Constructor is private.
     */
    private CancelReplaceMessageProvider()
    {
        // The worker is started before subscribing. Messages that arrive before it reaches take()
        // wait in the unbounded queue.
        LazyInitializationHolder.service.execute(this);
        replaceRequestSubscriber.subscribe();
    }

    /**
     * Disposes instance
     */
    public synchronized void dispose()
    {
        // Only the first call acts. Being synchronized keeps two concurrent calls from both
        // unsubscribing.
        if (running)
        {
            running = false;
            replaceRequestSubscriber.unsubscribe();
            listeners.clear();
            // wakes up the worker thread blocked on take()
            messageQue.add(OEMessageFactory.createOEMessage());
        }
    }

    /**
     * Adds listener.
     * 
     * @param listener
     */
    public void addListener(CancelReplaceMessageListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes listener
     * 
     * @param listener
     */
    public void removeListener(CancelReplaceMessageListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void respondReplaceRequest(OEMessage message)
    {
        // Only enqueues, so the subscriber's calling thread never runs listener code.
        messageQue.add(message);
    }

    @Override
    public void run()
    {
        OEMessage message = null;

        // running is volatile, so the write made in dispose is seen here. The loop only rechecks
        // it after handling a message, which is why dispose adds a message to wake it.
        while (running)
        {
            try
            {
                message = messageQue.take();
                final int messageID = message.getID();

                switch (messageID)
                {
                case 782:
                    notifyReplaceRequest(message);
                    break;
                case 805:
                    notifyCancelRequest(message);
                    break;
                }
            }
            catch (final InterruptedException e)
            {
                // An interrupt is printed and the loop keeps going while running is true.
                e.printStackTrace();
            }
            catch (final RuntimeException e)
            {
                // A RuntimeException from a listener is printed and the loop goes on with later
                // messages. The listeners after the failing one are not called for that message.
                e.printStackTrace();
            }
        }
    }

    private void notifyCancelRequest(OEMessage message)
    {

        final Set<CancelReplaceMessageListener> listenerCopy = listeners;

        // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed during
        // dispatch neither throw nor affect this pass.
        for (final CancelReplaceMessageListener listener : listenerCopy)
        {
            listener.cancelRequest(message);
        }

    }

    private void notifyReplaceRequest(OEMessage message)
    {

        final Set<CancelReplaceMessageListener> listenerCopy = listeners;

        for (final CancelReplaceMessageListener listener : listenerCopy)
        {
            listener.replaceRequest(message);
        }

    }
}
