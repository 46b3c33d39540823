package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.Cancellable;

import com.google.common.util.concurrent.FutureCallback;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.data.tm.TMSystem;

import java.util.EventObject;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Sends one request to the OE server and hands the first reply to a callback. The server answers
 * such a request with a message of the request's own type (the company list request 4864, for
 * instance, with a 4864 carrying the names). Without a reply within the timeout the callback's
 * onFailure gets a TimeoutException. Either way the service stops listening afterwards.
 */
public final class OneShotOEQueryService {

    public static final FiniteDuration DEFAULT_TIMEOUT = Duration.create(30, TimeUnit.SECONDS);

    private static final String OE_MESSAGE_EVENT_KEY = "OEMessageReceivedEvent";

    private final OEMessage request;
    private final FutureCallback<? super OEMessage> callback;
    private final FiniteDuration timeout;
    private final int replyId;
    private final AtomicBoolean isDone = new AtomicBoolean(false);
    private final EREventListener replyListener;
    private volatile Cancellable timeoutTask;

    private OneShotOEQueryService(OEMessage request, FutureCallback<? super OEMessage> callback, FiniteDuration timeout) {
        this.request = Objects.requireNonNull(request);
        this.callback = Objects.requireNonNull(callback);
        this.timeout = Objects.requireNonNull(timeout);
        this.replyId = request.getID();
        this.replyListener = new EREventListener(this) {
            @Override
            public void doEvent(EventObject event) {
                if (event instanceof OEMessageReceivedEvent) {
                    replyReceived(((OEMessageReceivedEvent) event).getMessage());
                }
            }
        };
    }

    /**
     * @return a query for the request, sent when {@link #execute()} is called
     */
    public static OneShotOEQueryService requestData(OEMessage request, FutureCallback<? super OEMessage> callback) {
        return new OneShotOEQueryService(request, callback, DEFAULT_TIMEOUT);
    }

    public static OneShotOEQueryService requestData(OEMessage request, FutureCallback<? super OEMessage> callback,
            FiniteDuration timeout) {
        return new OneShotOEQueryService(request, callback, timeout);
    }

    /**
     * Starts listening for the reply, then sends the request. A query runs only once; later calls
     * do nothing.
     */
    public void execute() {
        if (isDone.get() || timeoutTask != null) {
            return;
        }
        EventRegistry.addListener(OE_MESSAGE_EVENT_KEY, replyListener);
        timeoutTask = TMSystem.system().scheduler().scheduleOnce(timeout, this::timedOut, TMSystem.dispatcher());
        OEServerConnection.sendMessage(request);
    }

    private void replyReceived(OEMessage message) {
        if (message == null || message.getID() != replyId) {
            return;
        }
        if (finish()) {
            callback.onSuccess(message);
        }
    }

    private void timedOut() {
        if (finish()) {
            callback.onFailure(new TimeoutException("No reply to OE request " + replyId + " within " + timeout));
        }
    }

    /**
     * @return true for the first caller only
     */
    private boolean finish() {
        if (!isDone.compareAndSet(false, true)) {
            return false;
        }
        EventRegistry.removeListener(OE_MESSAGE_EVENT_KEY, replyListener);
        Cancellable task = timeoutTask;
        if (task != null) {
            task.cancel();
        }
        return true;
    }
}
