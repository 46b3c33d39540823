package com.rentazo.fa.data.tm.portfolio.collection;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.portfolio.PortfolioSubscriber;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

/**
 * Subscribes to the portfolio provider with a query request and collects the target messages it delivers.
 * When used as a Callable it blocks until the query finishes and returns the collected messages, optionally
 * restricted to a single portfolio target id.
 */
public class PortfolioQueryCallback
        extends PortfolioServiceAdapter
        implements PortfolioSubscriber, Callable<List<OrderMessage>> {

    /**
     * Both static query helpers wait at most this long for call() to return.
     */
    private static final long TIMEOUT = 3000; // millis
    private final Long targetIdToFind;
    private final LinkedBlockingQueue<OrderMessage> messages;
    private PortfolioQueryRequest targetRequest;
    private final List<OrderMessage> queriedTargetMessages;

    private PortfolioQueryCallback(Long targetIdToFind) {
        this.messages = new LinkedBlockingQueue<OrderMessage>();
        this.queriedTargetMessages = Lists.newArrayList();
        this.targetIdToFind = targetIdToFind;
    }

    private PortfolioQueryCallback() {
        this.messages = new LinkedBlockingQueue<OrderMessage>();
        this.queriedTargetMessages = Lists.newArrayList();
        // -1 means no target filter: call() collects every message until the end marker.
        this.targetIdToFind = -1L;
    }

    /**
     * Unsubscribes only if a request was ever sent. targetRequest is kept, so a repeated call
     * unsubscribes again.
     */
    @Override
    public void clearTargetRequest() {
        if (targetRequest != null) {
            TMSystem.portfolioProvider().unsubscribe(this);
        }
    }

    @Override
    public void sendTargetRequest(PortfolioQueryRequest targetRequest) {
        // Drops the earlier subscription first, so this callback holds at most one.
        if (this.targetRequest != null) {
            clearTargetRequest();
        }

        this.targetRequest = targetRequest;
        TMSystem.portfolioProvider().subscribe(targetRequest, this);
    }

    public PortfolioQueryRequest getTargetRequest() {
        return targetRequest;
    }

    @Override
    public void targetCreate(OrderMessage message) {
        messages.add(message);
    }

    @Override
    public void portfolioQueryFinished() {
        // Queued as the end marker. call() leaves its loop at the first message whose ID is 0.
        messages.add(ImmutableOrderMessage.create());
    }

    /**
     * Blocks on take(). Without a filter it collects messages until the marker. With a filter it
     * skips messages lacking a target id or having another id, and returns as soon as it finds a
     * match. For example, filtering on 42 with targets 7 then 42 returns just the 42 message. If
     * the marker comes first, the result is empty.
     */
    @Override
    public List<OrderMessage> call() throws Exception {
        OrderMessage matchingMessage = null;
        while (true) {
            OrderMessage message = messages.take();
            if (message != null && message.getID() != 0) {
                if (targetIdToFind == -1L) {
                    queriedTargetMessages.add(message);
                    continue;
                }
                OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(message);
                if (targetIdField == null) {
                    continue;
                }
                Long testTargetId = targetIdField.getLongInteger();
                if (!targetIdToFind.equals(testTargetId)) {
                    continue;
                }
                matchingMessage = message;
                queriedTargetMessages.add(matchingMessage);
            }
            break;
        }
        return queriedTargetMessages;
    }

    @Override
    public void portfolioQueryStarted() {
        // do nothing.
    }

    /**
     * Queries the target order messages for the given symbols and account numbers.
     * <p/>
     * This method blocks until the query finishes or the TIMEOUT value (in milliseconds) is exceeded. A warning is
     * printed to StringOut when it is called on the event dispatch thread.
     *
     * @return the matching target order messages, or an empty list on timeout or failure.
     */
    @Deprecated
    public static List<OrderMessage> getTargetOrderMessages(List<String> symbols, List<Integer> accountNumbers) {
        // Blocking here freezes the Swing UI for up to TIMEOUT.
        if (SwingUtilities.isEventDispatchThread()) {
            StringOut.println(
                    "WARNING: PortfolioQueryCallback.getNTargets() is blocking the event dispatch thread.  " +
                            "Dumping thread stack:");
        }
        // get the target
        final PortfolioQueryCallback callback = create();

        PortfolioQueryRequest targetRequest =
                PortfolioQueryRequest.builder()
                        .accountNumbers(accountNumbers)
                        .symbols(symbols)
                        .queryTarget(2)
                        .build();

        ExecutorService service =
                Executors.newSingleThreadExecutor(
                        ThreadFactories.newFactory(PortfolioCollection.class.getSimpleName() + " Query"));

        // Messages that arrive before call() starts are buffered in the queue, not lost.
        Future<List<OrderMessage>> future = service.submit(callback);
        try {
            callback.sendTargetRequest(targetRequest);
            List<OrderMessage> targetOrderMessages = ImmutableList.copyOf(future.get(TIMEOUT, TimeUnit.MILLISECONDS));
            ImmutableList.Builder<OrderMessage> targetsBuilder = ImmutableList.builder();
            for (OrderMessage targetOrderMessage : targetOrderMessages) {
                targetsBuilder.add(targetOrderMessage);
            }
            return targetsBuilder.build();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException ignore) {
            future.cancel(true);
            // an empty list is returned from this method.
            return ImmutableList.of();
        } finally {
            // Runs on every path, including timeout and failure, so the provider stops delivering
            // to this callback.
            callback.clearTargetRequest();
            service.shutdown();
        }
        return ImmutableList.of();
    }

    /**
     * Queries the portfolio target of the given order message and returns an NTarget for the first match, registering
     * its portfolio id with the PortfolioCollection.
     * <p/>
     * This method blocks until the query finishes or the TIMEOUT value (in milliseconds) is exceeded.
     *
     * @return the matching NTarget instance or null if the message has no portfolio target id, no match is found or
     * the TIMEOUT value is exceeded.
     */
    @Deprecated
    public static NTarget getNTarget(long portfolioTargetId, OrderMessage orderMessage, String callerSource) {

        // Messages without a portfolio target id return null without any query.
        if (!TargetUtil.hasPortfolioTargetId(orderMessage)) {
            return null;
        }

        StringOut.println("Blocking and querying for portfolio target from source (" + callerSource + ")");

        // get the target
        final PortfolioQueryCallback callback = PortfolioQueryCallback.create(orderMessage);
        PortfolioQueryRequest targetRequest = PortfolioQueryRequest.createTemporaryRequest(orderMessage);

        ExecutorService service =
                Executors.newSingleThreadExecutor(
                        ThreadFactories.newFactory(PortfolioCollection.class.getSimpleName() + " Query"));

        Future<List<OrderMessage>> future = service.submit(callback);
        try {
            callback.sendTargetRequest(targetRequest);
            List<OrderMessage> targetMessages = future.get(TIMEOUT, TimeUnit.MILLISECONDS);
            if (targetMessages.size() > 0) {
                OrderMessage targetMessage = targetMessages.get(0);
                // Registers the found target so its portfolio id later resolves through
                // getPortfolioId.
                PortfolioCollection.getInstance().registerPortfolioId(targetMessage);
                return new NTarget(targetMessage);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException ignore) {
            future.cancel(true);
            // a null value will be returned from this method.
        } finally {
            callback.clearTargetRequest();
            service.shutdown();
        }
        return null;
    }

    /**
     * A null message is rejected. A message without a target id gives an unfiltered callback.
     */
    public static PortfolioQueryCallback create(OrderMessage orderMessage) {
        if (orderMessage == null) {
            throw new IllegalArgumentException("OrderMessage parameter cannot be null.");
        }
        OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(orderMessage);
        if (targetIdField == null) {
            return new PortfolioQueryCallback();
        } else {
            return new PortfolioQueryCallback(targetIdField.getLongInteger());
        }
    }

    public static PortfolioQueryCallback create() {
        return new PortfolioQueryCallback();
    }
}
