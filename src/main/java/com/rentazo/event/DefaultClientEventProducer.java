package com.rentazo.event;

import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client's producer: events are queued and handed to the listeners on a dispatch thread, so
 * the thread that posts (a server reader, the Swing thread) is not held up. Order messages
 * (names starting with OE, TMS or OMS, and PassthroughOEEvent) have their own queue, analytics
 * messages theirs, and every other event the market data queue. Within a queue, events are handed
 * out in the order they were posted.
 */
public class DefaultClientEventProducer extends EventProducer {

    private static final EventQueue EVENT_QUEUE = new EventQueue("ClientEventQueue");
    private static final EventQueue OE_EVENT_QUEUE = new EventQueue("ClientOEEventQueue");
    private static final EventQueue ANALYTIC_EVENT_QUEUE = new EventQueue("ClientAnalyticEventQueue");

    public DefaultClientEventProducer() {
    }

    @Override
    public void postEvent(EventObject event) {
        getQueue().add(this, event);
    }

    private EventQueue getQueue() {
        String name = getEventName();
        if (name != null) {
            if (name.startsWith("Analytics")) {
                return ANALYTIC_EVENT_QUEUE;
            }
            if (name.startsWith("OE") || name.startsWith("TMS") || name.startsWith("OMS")
                    || name.equals("PassthroughOEEvent")) {
                return OE_EVENT_QUEUE;
            }
        }
        return EVENT_QUEUE;
    }

    /** @return the number of events waiting in the market data queue */
    public static int eventQueueSize() {
        return EVENT_QUEUE.size();
    }

    /** @return the number of events waiting in the order queue */
    public static int oeEventQueueSize() {
        return OE_EVENT_QUEUE.size();
    }

    /** @return the number of events waiting in the analytics queue */
    public static int analyticEventQueueSize() {
        return ANALYTIC_EVENT_QUEUE.size();
    }

    /** @return the number of events waiting in all queues */
    public static int eventTotalSize() {
        return eventQueueSize() + oeEventQueueSize() + analyticEventQueueSize();
    }

    /** Drops the order events not yet handed out. */
    public static void clearOEEventQueue() {
        OE_EVENT_QUEUE.clear();
    }

    /** Drops the analytics events not yet handed out. */
    public static void clearAnalyticEventQueue() {
        ANALYTIC_EVENT_QUEUE.clear();
    }

    /**
     * One queue with its daemon dispatch thread, started on the first event.
     */
    private static final class EventQueue implements Runnable {
        private final String name;
        private final BlockingQueue<QueuedEvent> queue = new LinkedBlockingQueue<>();
        private Thread thread;

        EventQueue(String name) {
            this.name = name;
        }

        void add(DefaultClientEventProducer producer, EventObject event) {
            queue.add(new QueuedEvent(producer, event));
            startThread();
        }

        private synchronized void startThread() {
            if (thread == null) {
                thread = new Thread(this, name);
                thread.setDaemon(true);
                thread.start();
            }
        }

        int size() {
            return queue.size();
        }

        void clear() {
            queue.clear();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    QueuedEvent queued = queue.take();
                    queued.producer.fireEvent(queued.event);
                } catch (InterruptedException e) {
                    StringOut.println(name + " interrupted");
                    return;
                } catch (Throwable t) {
                    StringOut.printException(t);
                }
            }
        }
    }

    private static final class QueuedEvent {
        final DefaultClientEventProducer producer;
        final EventObject event;

        QueuedEvent(DefaultClientEventProducer producer, EventObject event) {
            this.producer = producer;
            this.event = event;
        }
    }
}
