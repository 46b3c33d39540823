/*
 * Sends one OrderMessage request to the OE server and collects the replies that carry field 462
 * into an MLSResults with a single decoded spread. submitRequest runs each request on a shared
 * two-thread pool and hands the result or failure to a FutureCallback. While call runs, a Handler
 * registered with EventRegistry copies matching replies into a bounded queue, and a ThrowawayTimer
 * puts a KILL_ID marker into the same queue after the timeout. call drains the queue until a
 * message with ID 47 arrives, fails on the marker, and always unregisters and stops the timer.
 * Builder then checks leg counts and that every reply decodes to the same spread.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class MLSRequest implements Callable<MLSRequest.MLSResults> {
    /**
     * ID of the marker message the timer enqueues; seeing it in call ends the wait with a
     * TimeoutException.
     */
    private static final int KILL_ID = 777;
    private static final RequestID ID_PROVIDER = new RequestID();
    /**
     * Two threads, so at most two requests wait for replies at once; further submissions queue
     * until one finishes.
     */
    static final ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2));
    private final OrderMessage message;
    private final int timeOut;
    private final TimeUnit unit;
    private final BlockingQueue<OrderMessage> queue;
    private final ThrowawayTimer timer;
    private final int requestID;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> listener;
    private final Handler handler;

    public static void submitRequest(OrderMessage message, FutureCallback<MLSResults> callback) {
        // Default wait is eight seconds.
        submitRequest(message, callback, 8, TimeUnit.SECONDS);
    }

    public static void submitRequest(OrderMessage message, FutureCallback<MLSResults> callback, int timeOut,
                                     TimeUnit unit) {
        MLSRequest request = new MLSRequest(message, timeOut, unit);
        ListenableFuture<MLSResults> listenable = service.submit(request);
        // The callback runs on whichever thread completes the future, normally a pool thread, so
        // UI work inside it must hop to the event thread itself.
        Futures.addCallback(listenable, callback, MoreExecutors.directExecutor());
    }

    private MLSRequest(OrderMessage message, int timeOut, TimeUnit unit) {
        this.message = message;
        this.timeOut = timeOut;
        this.unit = unit;
        // Capacity 8: once eight messages are waiting, the handler's put and the timer's put block
        // until call takes one.
        this.queue = new ArrayBlockingQueue<>(8);
        this.timer = new ThrowawayTimer(this.timeOut, this.unit, queue);
        // This method always returns -11, so every request carries the same request ID and the
        // Handler cannot tell concurrent requests apart.
        this.requestID = ID_PROVIDER.origGetNextRequestOrderDataNumber();
        this.handler = new Handler(queue, requestID);
        this.listener = OEMessageReceivedListener.newListener(handler, handler);
    }

    @Override
    public MLSResults call() throws Exception {
        // Registering before sending ensures a reply that arrives before the loop starts is still
        // queued.
        addListener();
        try {
            message.addOEField(new OEFieldLong(15, requestID));
            message.addOEField(new OEFieldAction(1));
            OEServerConnection.sendMessage(message.toOEMessage(), 17);
            // The timeout clock starts only after the send, so its first marker arrives timeOut
            // after sending.
            timer.startAsync();
            List<OrderMessage> messages = Lists.newArrayList();
            OrderMessage message2;
            // The ID 47 message ends the loop and is not itself added to the results.
            while ((message2 = queue.take()).getID() != 47) {
                if (message2.getID() == KILL_ID) {
                    throw new TimeoutException("time out waiting for results");
                }
                // Other queued replies without field 462 are dropped.
                if (isTheDroidYoureLookingFor(message2)) {
                    messages.add(message2);
                }
            }
            return new Builder().addMessage(messages).build();
        } finally {
            removeListener();
            timer.stopAsync();
        }
    }

    private void addListener() {
        EventRegistry.addListener("OEMessageReceivedEvent", listener);
    }

    private void removeListener() {
        EventRegistry.removeListener("OEMessageReceivedEvent", handler);
    }

    /**
     * A reply counts only when it has field 462, the field Builder decodes into a spread.
     */
    public boolean isTheDroidYoureLookingFor(OrderMessage message) {
        return message.findField(462) != null;
    }

    public static final class MLSResults {
        private final List<OrderMessage> messages;
        private final MultiLegSpread spread;

        private MLSResults(List<OrderMessage> messages, MultiLegSpread spread) {
            this.messages = messages;
            this.spread = spread;
        }

        public MultiLegSpread getSpread() {
            return spread;
        }

        public List<OrderMessage> getSiblingMessages() {
            return messages;
        }

        @Override
        public String toString() {
            MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(MLSResults.class);
            helper.add("spread", spread);
            for (OrderMessage message : messages) {
                helper.add("message", message);
            }
            return helper.toString();
        }
    }

    static final class Builder {
        private final List<OrderMessage> messages = Lists.newArrayList();

        public MLSRequest.MLSResults build() {
            // Needs at least two messages; one or none fails here.
            Preconditions.checkState(messages.size() > 1, "don't have any messages");
            OEField legField = messages.get(0).findField(1349);
            if (legField != null && legField.getDataAsInt() >= 1) {
                // Field 1349 of the first message gives n, and the field 682 values of all
                // messages must sum to 2n-1; for n = 2, replies with values 1 and 2 bring 3 to 0.
                int legTotal = 2 * legField.getDataAsInt() - 1;
                List<MultiLegSpread> spreads = Lists.newArrayList();
                for (OrderMessage message : messages) {
                    OEField field = message.findField(462);
                    OEField legNumber = message.findField(682);
                    if (field != null && legNumber != null) {
                        spreads.add(MultiLegSpread.decompress(field.getData()));
                        legTotal -= legNumber.getDataAsInt();
                    } else {
                        // Every message needs both fields 462 and 682; one missing fails the whole
                        // build.
                        throw new IllegalStateException("can't create spread from messages");
                    }
                }

                if (legTotal != 0) {
                    throw new IllegalStateException("couldn't create results, invalid number of legs");
                } else {
                    // Comparing each neighbour pair is enough, because equality carried along the
                    // chain means all spreads match the first.
                    for (int i = 1; i < spreads.size(); i++) {
                        MultiLegSpread spreadOne = spreads.get(i);
                        MultiLegSpread spreadTwo = spreads.get(i - 1);
                        if (!spreadOne.equals(spreadTwo)) {
                            throw new IllegalStateException("couldn't create results, multiple spreads in messages");
                        }
                    }
                    // The returned list is the same list the builder filled.
                    return new MLSResults(messages, spreads.get(0));
                }
            } else {
                throw new IllegalStateException("can't create spread from messages");
            }
        }

        public Builder addMessage(OrderMessage message) {
            messages.add(message);
            return this;
        }

        public Builder addMessage(Iterable<OrderMessage> messages) {
            Iterables.addAll(this.messages, messages);
            return this;
        }
    }

    private static final class ThrowawayTimer extends AbstractScheduledService {
        private final int timeOut;
        private final TimeUnit timeUnit;
        private final BlockingQueue<OrderMessage> queue;

        private ThrowawayTimer(int timeOut, TimeUnit timeUnit, BlockingQueue<OrderMessage> queue) {
            this.timeOut = timeOut;
            this.timeUnit = timeUnit;
            this.queue = queue;
        }

        protected void runOneIteration() throws Exception {
            // Puts the marker into the shared queue, blocking if it is full.
            queue.put(OEMessageFactory.createOEMessage(KILL_ID));
        }

        protected Scheduler scheduler() {
            // Fixed delay with the timeout as both initial delay and period: the first marker
            // lands after timeOut and more follow every timeOut until stopAsync.
            return Scheduler.newFixedDelaySchedule(timeOut, timeOut, timeUnit);
        }
    }

    private static final class Handler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        private final BlockingQueue<OrderMessage> queue;
        private final int requestID;

        private Handler(BlockingQueue<OrderMessage> queue, int requestID) {
            this.queue = queue;
            this.requestID = requestID;
        }

        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();
            // Only IDs 16, 47 and 55 are considered; every other message is ignored.
            switch (message.getID()) {
                case 16:
                case 47:
                case 55:
                    if (allowMessage(message)) {
                        try {
                            queue.put(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        private boolean allowMessage(OEMessage message) {
            // The type field must be an OEFieldLong whose value equals this request's ID; anything
            // else is rejected.
            OEField field = message.getType();
            if (!(field instanceof OEFieldLong)) {
                return false;
            } else {
                return requestID == ((OEFieldLong) field).getInteger();
            }
        }
    }

    static final class RequestID {
        /**
         * Seeded from the low 30 bits of the clock, so IDs start at a non-negative value that
         * varies between runs.
         */
        private final AtomicLong requestIDs = new AtomicLong(System.currentTimeMillis() & 0x3FFFFFFF);

        int getNextRequestID() {
            // Masking with 0x7FFFFFFF keeps the result non-negative after the int cast even once
            // the counter grows past the int range.
            long requestLong = requestIDs.incrementAndGet() & 0x7FFFFFFF;
            return (int) requestLong;
        }

        // always returns the same fixed request number
        int origGetNextRequestOrderDataNumber() {
            return -11;
        }
    }
}
