/*
 * Serves target subscriptions over HTTP for one symbol and account, either as a server-sent event
 * (SSE) stream or as a polled stream. A request to a base route carries a JSON TargetQuery. Once
 * the query validates and its symbol resolves, a TargetStreamManager is created, put in
 * streamCache and given its own routes under an encoded uuid, which is returned as the response
 * text. The client then opens, updates (PUT) or closes the subscription on those routes, and a
 * polled client fetches queued events from a targetEvents route. A TargetSubscriber turns
 * portfolio target callbacks into events on the manager's TargetEventHelper queue, and a timer
 * thread per manager drains that queue to the stream, sends keep-alives, or ends idle polled
 * sessions.
 */
package com.rentazo.html.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.portfolio.PortfolioSubscriber;
import com.rentazo.fa.data.tm.service.TypedServiceProvider;
import com.rentazo.fa.data.tm.service.channel.PortfolioChannel;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// this class supports subscriptions for Targets
// A stream API supports server sent events (SSE) for real time streaming target updates
// Additional APIs are available to open, update and close the target subscription stream
// A separate polled stream API lets a client retrieve any target updates since the last poll
// instead of holding a stream connection open

public class TargetSubscribeHttpProvider extends RentazoHttpProvider {

    // urls for all stream requests
    public static final String TARGET_STREAM = "target/stream";
    /**
     * Base routes. Each manager adds sub-routes by appending /<encoded uuid> and /<encoded
     * uuid>/close, and polled streams also get /<encoded uuid>/targetEvents.
     */
    public static final String TARGET_POLLED_STREAM = "target/polledStream";

    // target stream actions
    public static final String ACTION_REFRESH_LIST = "refreshTargetList";
    /**
     * Values of TargetEventData.action. A refresh-list event starts a full list, each target event
     * carries one added or changed target, a remove event carries one removed target, and
     * keepalive is only written to SSE streams.
     */
    public static final String ACTION_TARGET = "target";
    public static final String ACTION_TARGET_REMOVE = "targetRemove";
    public static final String ACTION_KEEPALIVE = "keepalive";

    /**
     * Timing in milliseconds. The SSE timer loop sleeps 250 ms per pass, so with
     * TARGET_EVENT_INTERVAL at 1000, queued events go out about every fourth pass, and keep-alives
     * at 5000 go out about every twentieth.
     */
    public static final int THREAD_SLEEP_MSEC = 250;
    public static final int TARGET_EVENT_INTERVAL = 1000;
    public static final int KEEP_ALIVE_INTERTVAL = 5000;
    /**
     * Polled sessions are checked only every 10 seconds, so a client that stops polling is
     * disposed somewhere between 75 and about 85 seconds after its last open or targetEvents
     * request.
     */
    public static final int POLLING_TIMED_OUT = 75000; // approx 75 seconds
    /**
     * The SSE keep-alive is built once: the serialized TargetEventData with action keepalive and a
     * null list, target and query, prefixed by "data: ". The byte form adds the blank line that
     * ends an SSE message.
     */
    public static final String KEEP_ALIVE = "data: " + RentazoHttpUtil.objectToJsonString(
            new TargetEventData(ACTION_KEEPALIVE, null, null, null), false);
    private static final byte[] KEEP_ALIVE_BYTES = (KEEP_ALIVE + "\n\n").getBytes();

    /**
     * True only when the JVM system property debugTargetSubscribeHttpProvider is set to "true". It
     * turns on verbose logging and pretty-printed JSON output.
     */
    private static boolean doDebug = Boolean.getBoolean("debugTargetSubscribeHttpProvider");

    /**
     * Live managers, keyed by encoded uuid. A manager puts itself here in its constructor and
     * removes itself in its own dispose. The provider's dispose closes whatever is left.
     */
    private final ConcurrentHashMap<String, TargetStreamManager> streamCache = new ConcurrentHashMap<String, TargetStreamManager>();

    public TargetSubscribeHttpProvider(RentazoHttpServer httpServer) {
        super(httpServer);
        super.init();
    }

    /**
     * Both base routes use the CreateTargetStream handler class. The flag decides whether the
     * manager it creates streams SSE or queues events for polling.
     */
    @Override
    public final void addContextHandlers() {
        addContextHandler(RentazoHttpUtil.urlContext(TARGET_STREAM), new CreateTargetStream(false));
        addContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM), new CreateTargetStream(true));
    }

    @Override
    public final void removeContextHandlers() {
        removeContextHandler(RentazoHttpUtil.urlContext(TARGET_STREAM));
        removeContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM));
    }

    @Override
    public void dispose() {
        if (isDisposed("dispose"))
            return;

        super.dispose();

        // Managers still in the cache at this point were never closed by their clients.
        final Collection<TargetStreamManager> managers = streamCache.values();
        if (managers == null || managers.isEmpty())
            return;

        // The snapshot is taken and the cache is cleared before any manager is disposed. Each
        // manager's own streamCache.remove then finds nothing, and the loop works on a fixed list.
        List<TargetStreamManager> list = new ArrayList<TargetStreamManager>(managers);
        streamCache.clear();
        for (TargetStreamManager streamMgr : list) {
            debugPrint("Closing TargetStreamManager that was not closed - " + streamMgr.uuidEncoded);
            streamMgr.dispose();
        }
    }

    /**
     * Handles requests to the base routes. It validates the TargetQuery body, resolves its symbol
     * through SymbolData, then creates a manager and answers with the manager's encoded uuid.
     */
    private final class CreateTargetStream extends RentazoHttpHandler {
        private final boolean isPolledStream;

        public CreateTargetStream(boolean isPolledStream) {
            this.isPolledStream = isPolledStream;
        }

        @Override
        public void handleRequest(final HttpExchange httpExchange) throws IOException {

            debugPrintUsePrefix(TargetSubscribeHttpProvider.class.getSimpleName());

            // The body is only logged here. If the body is null or empty, checkValidTargetQuery
            // rejects the resulting null request with 400.
            String json = readRequestJSon(httpExchange);
            if (isPolledStream) {
                if (json == null || json.isEmpty()) {
                    debugPrint("received target polled subscription request:\n   (body null or empty or invalid format)");
                } else {
                    debugPrint("received target polled subscription request:\n   " + json);
                }

            } else {
                if (json == null || json.isEmpty()) {
                    debugPrint("received target stream request:\n   (body null or empty or invalid format)");
                } else {
                    debugPrint("received target stream request:\n   " + json);
                }
            }

            final TargetQuery request = RentazoHttpUtil.jsonStringToObject(json, TargetQuery.class);

            // checkValidTargetQuery reports a failure by setting this to 400 and returning a
            // message. On success it stays at 200 and the message is null. The call also fills the
            // query's derived symbol, exchange, targetID and account fields.
            AtomicInteger httpStatus = new AtomicInteger(HttpURLConnection.HTTP_OK);

            final String errorMsg = checkValidTargetQuery(request, httpStatus);
            if (httpStatus.get() != HttpURLConnection.HTTP_OK) {
                writeResponseStatus(httpExchange, httpStatus.get(), errorMsg);
                return;
            }

            // need to query or subscribe at SymbolData level to make sure SymbolData is available
            subscribeSymbolDataSnapshot(request, new RequestCompleteListener<SymbolData>() {
                @Override
                public void handleRequestComplete(SymbolData sd, int ccode) {
                    // Completion codes 0 and 4110 both count as success. Any other code, or no
                    // SymbolData, answers 400 and no manager is created. The response is written
                    // later, from this callback, not before handleRequest returns.
                    if (sd == null || (ccode != 0 && ccode != 4110)) // 4110 is accepted as well as 0
                    {
                        writeResponseStatus(httpExchange, HttpURLConnection.HTTP_BAD_REQUEST, "Error [" + ccode
                                + "] resolving symbol: " + request.rentazoPipeSymbol);
                        return;
                    }

                    // The manager's constructor caches the manager and adds its routes, so the
                    // uuid works as soon as the client receives it. Its subscriber is not started
                    // until the client opens the stream.
                    TargetStreamManager manager = new TargetStreamManager(request, isPolledStream);
                    String streamUuid = manager.getUuidEncoded();
                    debugPrint("sending response, stream uuid: " + streamUuid);
                    writeResponseText(httpExchange, HttpURLConnection.HTTP_OK, streamUuid);
                }
            });
        }

        @Override
        public void writeResponseStatus(final HttpExchange httpExchange, final int httpStatusCode, final String statusMessage) {
            super.writeResponseStatus(httpExchange, httpStatusCode, statusMessage);
        }

        /**
         * Registers a listener on the master user's portfolio for the pipe symbol and reports the
         * outcome through the given listener. The portfolio listener removes itself only when the
         * event carries SymbolData, which makes a successful lookup a one-shot subscription. With
         * a null listener, nothing is registered.
         */
        private void subscribeSymbolDataSnapshot(final TargetQuery query, final RequestCompleteListener<SymbolData> listener) {

            if (listener == null)
                return;

            final SymbologyInfo info = new SymbologyInfo(query.rentazoPipeSymbol);

            debugPrint("subscribing to SymbolData for: " + info.getSubscribedString());

            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, new NSymbolChangedListener() {
                @Override
                public int getChangeTypeMask() {
                    return 1;
                }

                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
                    SymbolData sd = event.getSymbolData();
                    if (sd != null) {
                        debugPrint("unsubscribing from SymbolData for: " + symbologyInfo.getSubscribedString());
                        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                    }

                    // The completion code is taken from the event's error value. It is passed on
                    // even when SymbolData is null.
                    listener.handleRequestComplete(sd, event.getError());
                }
            });

        }
    }

    /**
     * Queue of pending events for one manager. Portfolio callbacks add to it through
     * notifyTargetEvent, and the timer thread or a poll request drains it. Every method is
     * synchronized on the helper, so adds and drains from different threads do not interleave.
     */
    class TargetEventHelper {
        private final List<TargetEventData> updatesSinceLastTargetEvent = new ArrayList<TargetEventData>();

        synchronized void clear() {
            updatesSinceLastTargetEvent.clear();
        }

        synchronized List<TargetEventData> getAndClearTargetEvents() {
            // Copying under the lock and then clearing gives the caller a private list. Events
            // added while the caller serializes that list go into the next batch.
            final List<TargetEventData> events = new ArrayList<TargetEventData>(updatesSinceLastTargetEvent);
            updatesSinceLastTargetEvent.clear();
            return events;
        }

        synchronized void addEvent(final TargetEventData event) {
            // A refresh-list event carries the full current target list, so anything queued before
            // it is dropped. Example: queued [target A, remove B] plus a refresh gives [refresh];
            // a later target C then gives [refresh, target C].
            if (event.action.equals(ACTION_REFRESH_LIST))
                updatesSinceLastTargetEvent.clear();
            updatesSinceLastTargetEvent.add(event);
        }
    }

    /**
     * Runs one subscription's lifecycle: its routes, its TargetSubscriber, its event queue and its
     * timer thread. The first open sets isStarted, which gates all sending, and isDisposed makes
     * teardown run once. An SSE stream keeps the opened exchange and writes every later message to
     * its response body, while a polled stream answers each poll on that poll's own exchange.
     */
    private class TargetStreamManager extends RentazoHttpHandler {
        private final String uuid;
        private final String uuidEncoded;
        private final boolean isPolledSubscription;
        /**
         * These flags are atomics because request threads, the timer thread and portfolio
         * callbacks all read or change them.
         */
        private AtomicBoolean isStarted = new AtomicBoolean(false);
        private AtomicBoolean isDisposed = new AtomicBoolean(false);
        private AtomicBoolean headerSent = new AtomicBoolean(false);

        private HttpExchange streamExchange; // stream exchange is only valid for 'stream' subscriptions
        private OutputStream outputStream;

        /**
         * Timestamps in epoch milliseconds. Zero means never, so the first timer pass after an SSE
         * open sends pending events and a keep-alive at once.
         */
        private long lastTargetEvent = 0;
        private long lastKeepAlive = 0;
        private long lastPollTime = 0;

        private TargetSubscriber targetSubscriber;
        private StreamUpdateTimerThread streamUpdateTimerThread;
        private TargetEventHelper targetEventHelper;

        /**
         * The log prefix uses the raw uuid, while the routes and the cache key use the URL-encoded
         * form that is returned to the client. The manager is cached before its routes are added
         * and its subscriber is built.
         */
        TargetStreamManager(TargetQuery query, boolean isPolledSubscription) {
            this.targetEventHelper = new TargetEventHelper();
            this.uuid = UUID.randomUUID().toString();
            this.uuidEncoded = RentazoHttpUtil.encodeURLString(uuid);
            this.isPolledSubscription = isPolledSubscription;

            debugPrintUsePrefix(TargetSubscribeHttpProvider.class.getSimpleName() + " [" + uuid + "]");

            streamCache.put(uuidEncoded, this);

            addContextHandlers();
            initTargetSubscriber(query);

            debugPrint("target subscription manager created");
        }

        public String getUuidEncoded() {
            return this.uuidEncoded;
        }

        /**
         * compareAndSet makes teardown run once, even when the timer thread, a close request and
         * the provider's dispose overlap. The order is: stop the timer loop, drop the portfolio
         * subscription, empty the queue, close the stream, remove the routes, close the exchange,
         * then leave streamCache.
         */
        public void dispose() {
            if (isDisposed.compareAndSet(false, true)) {
                // Clearing isStarted first makes shouldSend return false for any timer pass that
                // is still running.
                isStarted.set(false);

                if (streamUpdateTimerThread != null) {
                    streamUpdateTimerThread.setDisposed();
                    streamUpdateTimerThread = null;
                }

                if (targetSubscriber != null) {
                    targetSubscriber.dispose();
                    targetSubscriber = null;
                }

                if (targetEventHelper != null) {
                    targetEventHelper.clear();
                    targetEventHelper = null;
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignore) {
                    }
                    outputStream = null;
                }

                removeContextHandlers();

                if (streamExchange != null) {
                    try {
                        streamExchange.close();
                    } catch (Exception ignore) {
                    }
                    streamExchange = null;
                }

                streamCache.remove(uuidEncoded);
            }
        }

        /**
         * Any failure writing headers, keep-alives or events ends the whole subscription. An SSE
         * client that disconnects is noticed this way, on the next write.
         */
        private void handleStreamWriteException(final String text, final Exception ex) {
            debugPrintException(text, ex);
            debugPrint("closing and disposing target subscription uuid: " + uuid);
            dispose();
        }

        /**
         * Registers this uuid's routes. The main route sends PUT to updateSubscription and every
         * other method to openSubscription.
         */
        private void addContextHandlers() {
            if (TargetSubscribeHttpProvider.this.isDisposed("addContextHandlers"))
                return;

            String context = isPolledSubscription ? (TARGET_POLLED_STREAM + "/" + uuidEncoded) : (TARGET_STREAM + "/" + uuidEncoded);
            addContextHandler(RentazoHttpUtil.urlContext(context), new RentazoHttpHandler() {
                @Override
                public void handleRequest(final HttpExchange httpExchange) throws IOException {

                    final String method = httpExchange.getRequestMethod();
                    if ("PUT".equalsIgnoreCase(method)) {
                        updateSubscription(httpExchange);
                    } else {
                        openSubscription(httpExchange);
                    }
                }
            });

            // The close route writes ok first and then disposes the manager, which also removes
            // these routes.
            context = isPolledSubscription ? (TARGET_POLLED_STREAM + "/" + uuidEncoded + "/close") : (TARGET_STREAM + "/" + uuidEncoded
                    + "/close");
            addContextHandler(RentazoHttpUtil.urlContext(context), new RentazoHttpHandler() {
                @Override
                public void handleRequest(final HttpExchange httpExchange) throws IOException {
                    writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "ok");
                    closeSubscription();
                }
            });

            // Only polled streams get targetEvents. SSE clients receive events on their open
            // exchange instead.
            if (isPolledSubscription) {
                addContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM + "/" + uuidEncoded + "/targetEvents"),
                        new RentazoHttpHandler() {
                            @Override
                            public void handleRequest(final HttpExchange httpExchange) throws IOException {
                                if (doDebug)
                                    debugPrint("Get Target Events request received");
                                sendTargetEvents(httpExchange);
                            }
                        });
            }
        }

        /**
         * Must mirror addContextHandlers: the same three paths for polled streams, or the same two
         * for SSE streams.
         */
        private void removeContextHandlers() {
            if (!isPolledSubscription) {
                removeContextHandler(RentazoHttpUtil.urlContext(TARGET_STREAM + "/" + uuidEncoded));
                removeContextHandler(RentazoHttpUtil.urlContext(TARGET_STREAM + "/" + uuidEncoded + "/close"));
            } else {
                removeContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM + "/" + uuidEncoded));
                removeContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM + "/" + uuidEncoded + "/close"));
                removeContextHandler(RentazoHttpUtil.urlContext(TARGET_POLLED_STREAM + "/" + uuidEncoded + "/targetEvents"));
            }
        }

        /**
         * Rebuilds the subscriber for a query, both at construction and on PUT. isStarted is
         * cleared during the swap so the timer thread sends nothing meanwhile, and pending events
         * from the old query are dropped. The finally block restores isStarted and starts the new
         * subscriber only if the stream was already open. At construction it was not, so
         * openSubscription starts the subscriber later.
         */
        private void initTargetSubscriber(final TargetQuery inRequest) {
            if (TargetSubscribeHttpProvider.this.isDisposed("initTargetSubscriber"))
                return;

            final boolean previouslyStarted = isStarted.getAndSet(false);
            try {
                final TargetSubscriber prevSubscriber = targetSubscriber;
                targetSubscriber = null;
                if (prevSubscriber != null)
                    prevSubscriber.dispose();
                this.targetEventHelper.clear();

                targetSubscriber = new TargetSubscriber(this, inRequest);
            } finally {
                isStarted.set(previouslyStarted);

                if (targetSubscriber != null && previouslyStarted)
                    targetSubscriber.start();
            }
        }

        /**
         * True only after the first open and before dispose.
         */
        private boolean shouldSend() {
            final boolean started = isStarted.get();
            final boolean disposed = isDisposed.get();

            return started && !disposed;
        }

        @Override
        public void handleRequest(final HttpExchange httpExchange) throws IOException {
            // not used; separate request handlers call openSubscription, updateSubscription and closeSubscription
        }

        /**
         * Only the first open acts, because isStarted flips from false to true once; later opens
         * on the same uuid do nothing. An SSE open keeps the exchange and sends the event-stream
         * headers at once. A polled open starts the poll timeout clock and gets a plain ok. In
         * both cases the timer thread is started before the subscriber.
         */
        private void openSubscription(final HttpExchange httpExchange) {
            if (TargetSubscribeHttpProvider.this.isDisposed("openSubscription"))
                return;

            debugPrint("Open target subscription request received");

            if (isStarted.compareAndSet(false, true)) {
                if (!isPolledSubscription) {
                    this.streamExchange = httpExchange;
                    // This response body stays open for the manager's whole life.
                    // writeTargetEventToStream and sendKeepAlive write straight to it.
                    outputStream = httpExchange.getResponseBody();
                    sendStreamHeadersIfNeeded();
                } else {
                    lastPollTime = System.currentTimeMillis();
                    super.writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "ok - open subscription");
                }

                startThread();
                targetSubscriber.start();
            }
        }

        private void closeSubscription() {
            debugPrint("Close target subscription request received");
            dispose();
        }

        /**
         * Replaces the query on an existing uuid. The body goes through the same validation as at
         * creation, but the symbol is not resolved through SymbolData again. On success the client
         * gets ok before the subscriber is rebuilt.
         */
        private void updateSubscription(final HttpExchange httpExchange) {
            if (TargetSubscribeHttpProvider.this.isDisposed("updateSubscription"))
                return;

            String json = readRequestJSon(httpExchange);
            if (json == null || json.isEmpty()) {
                debugPrint("Update target subscription request received\n   (body null or empty or invalid format");
            } else {
                debugPrint("Update target subscription request received\n   " + json);
            }

            final TargetQuery request = RentazoHttpUtil.jsonStringToObject(json, TargetQuery.class);

            AtomicInteger httpStatus = new AtomicInteger(HttpURLConnection.HTTP_OK);

            final String errorMsg = checkValidTargetQuery(request, httpStatus);
            if (httpStatus.get() != HttpURLConnection.HTTP_OK) {
                super.writeResponseStatus(httpExchange, httpStatus.get(), errorMsg);
                return;
            }

            writeResponseStatus(httpExchange, HttpURLConnection.HTTP_OK, "ok");
            initTargetSubscriber(request);
        }

        /**
         * Called from TargetSubscriber callbacks. It only queues the event; nothing is written
         * here.
         */
        public void notifyTargetEvent(final TargetEventData event) {
            if (TargetSubscribeHttpProvider.this.isDisposed("notifyTargetEvent"))
                return;
            targetEventHelper.addEvent(event);
        }

        /**
         * SSE only. Events are drained at most once per TARGET_EVENT_INTERVAL, and lastTargetEvent
         * is set after writing, so a slow write delays the next send. Example: a send starting at
         * t=1000 and finishing at t=1050 allows the next one at t=2050.
         */
        private void checkAndSendTargetEventsStream() {
            if (TargetSubscribeHttpProvider.this.isDisposed("checkAndSendTargetEventsStream") || isPolledSubscription)
                return;

            if (shouldSend()) {
                // send at most once per interval, in addition to the thread sleep

                long now = System.currentTimeMillis();
                if ((now - lastTargetEvent) >= TARGET_EVENT_INTERVAL) {
                    sendStreamHeadersIfNeeded(); // ensure that stream headers sent
                    sendTargetEvents(streamExchange);
                    lastTargetEvent = System.currentTimeMillis();
                }
            }
        }

        /**
         * Polled only. Example: last poll at t=0 and a check at t=80000 gives an elapsed time of
         * 80000, which is at least 75000, so the session is disposed. Later polls on that uuid are
         * no longer handled by this manager.
         */
        private void checkLastPollTime() {
            if (TargetSubscribeHttpProvider.this.isDisposed("checkLastPollTime") || (!isPolledSubscription))
                return;

            if (shouldSend()) {
                final long now = System.currentTimeMillis();
                final long elapsed = now - this.lastPollTime;
                if (elapsed >= POLLING_TIMED_OUT) {
                    // The last poll was over 75 seconds ago
                    // Close the polling session (close and dispose)

                    debugPrint("polled keep-alive check failed");
                    debugPrint("closing and disposing target subscription");

                    dispose();
                }
            }
        }

        /**
         * Keep-alives do not depend on event traffic. One goes out every KEEP_ALIVE_INTERTVAL even
         * while events are flowing.
         */
        private void checkAndSendKeepAlive() {
            if (TargetSubscribeHttpProvider.this.isDisposed("checkAndSendKeepAlive") || (isPolledSubscription))
                return;

            if (shouldSend()) {
                // send keep alives at most once per interval, in addition to the thread sleep
                long now = System.currentTimeMillis();
                if ((now - lastKeepAlive) >= KEEP_ALIVE_INTERTVAL) {
                    sendStreamHeadersIfNeeded();
                    sendKeepAlive();
                    lastKeepAlive = System.currentTimeMillis();
                }
            }
        }

        /**
         * headerSent makes the SSE headers go out at most once per manager. The allow-origin value
         * is whatever RentazoHttpUtil derives from the request's Origin header.
         */
        private void sendStreamHeadersIfNeeded() {
            if (TargetSubscribeHttpProvider.this.isDisposed("sendStreamHeadersIfNeeded") || isPolledSubscription)
                return;

            try {
                if (headerSent.compareAndSet(false, true)) {
                    String requestOrigin = streamExchange.getRequestHeaders().getFirst("Origin");
                    Headers headers = streamExchange.getResponseHeaders();
                    headers.set("Access-Control-Allow-Origin", RentazoHttpUtil.getAccessControlAllowOriginURL(requestOrigin));
                    headers.set("Content-Type", "text/event-stream");
                    headers.set("Cache-Control", "no-cache");
                    headers.set("Connection", "keep-alive");

                    // With com.sun.net.httpserver, a response length of 0 selects chunked transfer
                    // with no fixed size, which lets the response stay open for streaming.
                    streamExchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                }
            } catch (Exception ex) {
                handleStreamWriteException("error in send stream response headers: ", ex);
            }
        }

        /**
         * Writes the prebuilt keep-alive bytes and flushes them so they leave at once. With
         * debugging off, the log line goes through the debugPrint(1, ...) overload.
         */
        private void sendKeepAlive() {
            if (isPolledSubscription)
                return;

            try {
                if (doDebug)
                    debugPrint("writing keep-alive -> " + KEEP_ALIVE);
                else
                    debugPrint(1, "writing keep-alive -> " + KEEP_ALIVE);

                outputStream.write(KEEP_ALIVE_BYTES);
                outputStream.flush();
            } catch (Exception ex) {
                handleStreamWriteException("error in sendKeepAlive: ", ex);
            }
        }

        /**
         * Drains the queue and shapes it for the client. A refresh-list event becomes a refresh
         * marker with no targets, followed by one target event per listed target, because
         * targetList itself is not serialized. When the query names a non-zero targetID, events
         * for other targets are dropped, and each outgoing target event gets targetAvailable
         * computed from its message at send time. Example: query targetID 7 and a refresh listing
         * targets 5 and 7 yields [refresh, target 7].
         */
        private List<TargetEventData> getTargetEventsToSend() {
            final TargetEventHelper helper = targetEventHelper;
            // After dispose the helper is null, so a late poll or timer pass gets an empty list.
            if (helper == null)
                return new ArrayList<TargetEventData>();
            final List<TargetEventData> eventList = helper.getAndClearTargetEvents();
            if (eventList == null || eventList.isEmpty())
                return eventList;

            final List<TargetEventData> returnEventList = new ArrayList<TargetEventData>();
            for (TargetEventData event : eventList) {
                if (ACTION_REFRESH_LIST.equals(event.action)) {
                    final TargetEventData refresh = new TargetEventData(ACTION_REFRESH_LIST, null, null, event.query);
                    returnEventList.add(refresh);

                    final List<TargetRecord> list = event.targetList;
                    for (TargetRecord target : list) {
                        final TargetEventData oneTarget = new TargetEventData(ACTION_TARGET, null, target, event.query);

                        // A null or zero targetID means every target for the symbol and account is
                        // sent.
                        final boolean isSpecificTargetQuery = oneTarget.query.targetID != null && oneTarget.query.targetID != 0;

                        if (isSpecificTargetQuery && !oneTarget.query.targetID.equals(oneTarget.target.targetID)) // this is a query for
                                                                                                                  // only a specific target
                                                                                                                  // and the target Ids do
                                                                                                                  // not match
                            continue;

                        oneTarget.target.targetAvailable = isTargetAvailable(oneTarget.target.oeMessage);
                        returnEventList.add(oneTarget);
                    }
                } else {
                    final boolean isSpecificTargetQuery = event.query.targetID != null && event.query.targetID != 0;

                    if (isSpecificTargetQuery && !event.query.targetID.equals(event.target.targetID)) // this is a query for only a specific
                                                                                                      // target and the target Ids do not
                                                                                                      // match
                        continue;

                    // Remove events keep the record's default targetAvailable of true; only target
                    // events are re-evaluated.
                    if (ACTION_TARGET.equals(event.action))
                        event.target.targetAvailable = isTargetAvailable(event.target.oeMessage);

                    returnEventList.add(event);
                }
            }

            return returnEventList;
        }

        /**
         * Polled: answers the poll with a JSON array, possibly empty, and records the poll time
         * that checkLastPollTime measures. SSE: the given exchange is not used, and each event is
         * written to the kept output stream.
         */
        public void sendTargetEvents(final HttpExchange httpExchange) {
            final boolean pretty = doDebug;
            final List<TargetEventData> sendList = getTargetEventsToSend();

            if (isPolledSubscription) {
                lastPollTime = System.currentTimeMillis();
                String jsonStr = RentazoHttpUtil.objectToJsonString(sendList, pretty);

                if (doDebug)
                    debugPrint("writing target events for polling:\n" + jsonStr);

                writeResponseJson(httpExchange, HttpURLConnection.HTTP_OK, jsonStr);
            } else {
                for (TargetEventData event : sendList) {
                    writeTargetEventToStream(event, pretty);
                }
            }
        }

        /**
         * Frames one event as an SSE message: "data: ", the JSON, and a blank line, all encoded as
         * UTF-8. The extra builder capacity of 16 covers the 6-character prefix and the 2
         * newlines.
         */
        private void writeTargetEventToStream(final TargetEventData targetEvent, final boolean pretty) {
            try {
                String jsonStr = RentazoHttpUtil.objectToJsonString(targetEvent, pretty);

                StringBuilder data = new StringBuilder(jsonStr.length() + 16);
                data.append("data: ").append(jsonStr);

                if (doDebug)
                    debugPrint("writing target event to stream:\n" + data);

                data.append("\n\n");

                final byte[] dataBytes = data.toString().getBytes(StandardCharsets.UTF_8);

                outputStream.write(dataBytes);
                outputStream.flush();

            } catch (Exception ex) {
                handleStreamWriteException("error in writeTargetEvent: ", ex);
            }
        }

        /**
         * A target counts as available only when TargetUtil reports it accepted, active and not
         * completed.
         */
        private boolean isTargetAvailable(final OEMessage targetMessage) {
            return TargetUtil.isTargetAccepted(targetMessage) && TargetUtil.isTargetActive(targetMessage)
                    && (!TargetUtil.isTargetCompleted(targetMessage));
        }

        /**
         * Any previous timer thread is told to stop before a new one starts. The old thread exits
         * once its current sleep ends and its loop checks the flag.
         */
        private void startThread() {
            if (TargetSubscribeHttpProvider.this.isDisposed("startThread"))
                return;

            final StreamUpdateTimerThread prev = streamUpdateTimerThread;
            streamUpdateTimerThread = null;
            if (prev != null)
                prev.setDisposed();

            streamUpdateTimerThread = new StreamUpdateTimerThread();
            streamUpdateTimerThread.start();
        }

        /**
         * Background loop for one manager. For SSE streams it wakes every 250 ms to send events
         * and keep-alives; for polled streams it wakes every 10 seconds only to check the poll
         * timeout. Exceptions are logged and the loop keeps running until setDisposed is called.
         */
        class StreamUpdateTimerThread extends Thread {
            AtomicBoolean dispose = new AtomicBoolean();

            void setDisposed() {
                dispose.compareAndSet(false, true);
            }

            /**
             * this.sleep is the static Thread.sleep, which is why the warning is suppressed. It
             * pauses the current thread, which is this timer thread.
             */
            @SuppressWarnings("static-access")
            public void run() {
                debugPrint("target stream Timer Thread started");
                while (!dispose.get()) {
                    if (isPolledSubscription) {
                        try {
                            checkLastPollTime();

                            this.sleep(10000);
                        } catch (Exception ex) {
                            debugPrintException("target stream Timer Thread exception", ex);
                        }
                    } else {
                        try {
                            checkAndSendTargetEventsStream();
                            checkAndSendKeepAlive();

                            this.sleep(THREAD_SLEEP_MSEC);
                        } catch (Exception ex) {
                            debugPrintException("target stream Timer Thread exception", ex);
                        }
                    }
                }

                debugPrint("target stream Timer Thread ended");
            }
        }
    }

    /**
     * Connects the portfolio service to one manager. It subscribes for the query's symbol,
     * exchange and single account, keeps a copy of the live targets in targetMap keyed by target
     * ID, and turns callbacks into TargetEventData. While a query refresh is running, create,
     * modify and delta callbacks only update the map; when the refresh finishes, the whole sorted
     * map goes out as one refresh-list event.
     */
    private class TargetSubscriber implements PortfolioSubscriber, PortfolioServiceListener {
        /**
         * Filled and changed by the target callbacks, read by getTargetList, and emptied by
         * clearTargetRequest.
         */
        private final HashMap<Long, OEMessage> targetMap = new HashMap<Long, OEMessage>();
        private TargetStreamManager targetStreamManager = null;
        private TargetQuery targetSubscribeRequest = null;
        private PortfolioQueryRequest portfolioQueryRequest = null;
        /**
         * inQueryRefresh is true between portfolioQueryStarted and portfolioQueryFinished.
         * isQueryStarted stops a second subscribe unless an unsubscribe comes in between.
         */
        private final AtomicBoolean inQueryRefresh = new AtomicBoolean(false);
        private final AtomicBoolean subscriberDisposed = new AtomicBoolean(false);
        private final AtomicBoolean isQueryStarted = new AtomicBoolean(false);

        public TargetSubscriber(final TargetStreamManager targetStreamManager, final TargetQuery targetSubscribeRequest) {
            this.targetStreamManager = targetStreamManager;
            this.targetSubscribeRequest = targetSubscribeRequest;
        }

        /**
         * Unsubscribes and clears state once. After this, every callback returns early because
         * subscriberDisposed is set.
         */
        public void dispose() {
            if (subscriberDisposed.compareAndSet(false, true)) {
                clearTargetRequest();
                this.targetSubscribeRequest = null;
                this.portfolioQueryRequest = null;
                this.targetStreamManager = null;
            }
        }

        public void start() {
            if (subscriberDisposed.get())
                return;

            subscribeTargets(targetSubscribeRequest);
        }

        /**
         * Builds the portfolio query from the validated TargetQuery, using the resolved symbol,
         * the numeric exchange and the one account number. It then drops any existing subscription
         * and map before subscribing. A null query only unsubscribes.
         */
        private void subscribeTargets(final TargetQuery targetSubscribeRequest) {
            if (subscriberDisposed.get())
                return;

            PortfolioQueryRequest newRequest = null;
            if (targetSubscribeRequest != null) {
                List<Integer> accts = new ArrayList<Integer>();
                accts.add(targetSubscribeRequest.accountNumber);

                PortfolioQueryRequest.Builder portfolioBuilder = PortfolioQueryRequest.builder();
                portfolioBuilder.symbols(targetSubscribeRequest.symbol).exchanges(targetSubscribeRequest.exchange).accountNumbers(accts)
                        .queryTarget(2);

                newRequest = portfolioBuilder.build();

            }

            // Checked again after building, so a dispose that lands while the request is built
            // does not lead to a new subscription.
            if (subscriberDisposed.get())
                return;

            clearTargetRequest();
            this.targetSubscribeRequest = targetSubscribeRequest;
            this.portfolioQueryRequest = newRequest;

            if (newRequest != null)
                sendTargetRequest(newRequest);
        }

        /**
         * Resubscribes with the current query, which also clears and rebuilds targetMap through
         * the next refresh.
         */
        public void refreshQuery() {
            if (subscriberDisposed.get())
                return;

            debugPrint("refresh target query subscription");
            subscribeTargets(this.targetSubscribeRequest);
        }

        /**
         * isQueryStarted is cleared only by clearTargetRequest. A second call without that reset
         * is logged and ignored.
         */
        public void sendTargetRequest(final PortfolioQueryRequest targetRequest) {
            if (subscriberDisposed.get() || targetRequest == null)
                return;

            if (isQueryStarted.compareAndSet(false, true)) {
                debugPrint("subscribing to targets");
                TypedServiceProvider<PortfolioServiceListener> messageProvider = TMSystem.portfolioProvider();
                messageProvider.subscribe(targetRequest, this);
            } else {
                debugOnly("Error - sendTargetRequest called when already inQueryStarted");
            }
        }

        /**
         * Unsubscribes only when a request was active, but always resets both flags and empties
         * targetMap, so the next subscription starts from an empty map.
         */
        public void clearTargetRequest() {
            final PortfolioQueryRequest queryRequest = portfolioQueryRequest;
            portfolioQueryRequest = null;

            if (queryRequest != null) {
                debugPrint("unsubscribing from targets");
                TypedServiceProvider<PortfolioServiceListener> messageProvider = TMSystem.portfolioProvider();
                messageProvider.unsubscribe(this);
            }

            isQueryStarted.set(false);
            inQueryRefresh.set(false);
            portfolioQueryRequest = null;
            targetMap.clear();
        }

        /**
         * Ignored when no request is active, so a callback that arrives after clearTargetRequest
         * does not start refresh mode.
         */
        @Override
        public void portfolioQueryStarted() {
            if (subscriberDisposed.get())
                return;

            if (portfolioQueryRequest == null)
                return;

            debugOnly("portfolioQueryStarted");
            inQueryRefresh.set(true);
        }

        /**
         * Only a finish that follows a start produces the refresh-list event. That event carries
         * the sorted targets and the current query.
         */
        @Override
        public void portfolioQueryFinished() {
            if (subscriberDisposed.get())
                return;

            if (inQueryRefresh.getAndSet(false)) {
                debugOnly("portfolioQueryFinished");
                final List<TargetRecord> list = getTargetList();
                TargetEventData event = new TargetEventData(ACTION_REFRESH_LIST, list, null, targetSubscribeRequest);
                notifyTargetEvent(event);
            } else {
                debugOnly("error - portfolioQueryFinished called when not inQueryRefresh");
            }
        }

        /**
         * Messages whose target ID field cannot be read as a long are ignored. The map is always
         * updated, but an event is queued only outside a refresh, because the refresh-list event
         * will include the target anyway.
         */
        @Override
        public void targetCreate(final OrderMessage inMessage) {
            if (subscriberDisposed.get())
                return;

            Long targetID = getTargetID(inMessage);
            if (targetID == null)
                return;

            OEMessage newMessage = inMessage.toOEMessage();
            if (newMessage == null)
                return;

            targetMap.put(targetID, newMessage);

            if (!inQueryRefresh.get()) {
                final TargetRecord record = new TargetRecord(newMessage);
                final TargetEventData event = new TargetEventData(ACTION_TARGET, null, record, targetSubscribeRequest);
                notifyTargetEvent(event);
            }
        }

        /**
         * A remove for a target not in the map produces no event. The event that is sent carries
         * the last stored message for the target.
         */
        @Override
        public void targetRemove(final OrderMessage inMessage) {
            if (subscriberDisposed.get())
                return;

            Long targetID = getTargetID(inMessage);
            if (targetID == null)
                return;

            final OEMessage foundMessage = targetMap.remove(targetID);
            if (foundMessage == null)
                return;

            if (!inQueryRefresh.get()) {
                final TargetRecord record = new TargetRecord(foundMessage);
                final TargetEventData event = new TargetEventData(ACTION_TARGET_REMOVE, null, record, targetSubscribeRequest);
                notifyTargetEvent(event);
            }
        }

        /**
         * A modify for a known target is merged into a copy of the stored message. For an unknown
         * target the incoming message is stored as it is, so it acts like a create.
         */
        @Override
        public void targetModify(final OrderMessage inMessage) {
            if (subscriberDisposed.get())
                return;

            Long targetID = getTargetID(inMessage);
            if (targetID == null)
                return;

            OEMessage oldMessage = targetMap.get(targetID);
            OEMessage updatedMessage = null;
            if (oldMessage != null) {
                updatedMessage = updateMessage(oldMessage, inMessage.toOEMessage());
            } else {
                updatedMessage = inMessage.toOEMessage();
            }

            if (updatedMessage == null)
                return;

            targetMap.put(targetID, updatedMessage);

            if (!inQueryRefresh.get()) {
                final TargetRecord record = new TargetRecord(updatedMessage);
                final TargetEventData event = new TargetEventData(ACTION_TARGET, null, record, targetSubscribeRequest);
                notifyTargetEvent(event);
            }
        }

        /**
         * Copies the stored message, deletes every field listed in PortfolioChannel.UPDATE_FIELDS,
         * then appends the modify message. The stored message is never changed in place, so
         * TargetRecords already queued keep the message they were built from, which
         * getTargetEventsToSend reads for targetAvailable.
         */
        private OEMessage updateMessage(final OEMessage currentTargetMessage, final OEMessage updateMessage) {
            OEMessage newTargetMessage = currentTargetMessage.deepCopy();

            // Remove Fields that will be sent with this update
            for (int fieldId : PortfolioChannel.UPDATE_FIELDS) {
                newTargetMessage.deleteAllField(fieldId);
            }

            // Now append the updated message to the message
            newTargetMessage.append(updateMessage);

            if (doDebug) {
                if (OEDebug.debug >= 2) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Processing Target Updated Message");
                    builder.append("\n--- Current Target:   ").append(messageStr(currentTargetMessage));
                    builder.append("\n--- Modify Message:   ").append(messageStr(updateMessage));
                    builder.append("\n--- Updated Target:   ").append(messageStr(newTargetMessage));

                    debugOnly(builder.toString());
                } else {
                    debugOnly("Processing Target Updated Message");
                }
            }

            return newTargetMessage;
        }

        /**
         * Unlike modify, a delta needs a known target. A delta for an unknown target is logged and
         * dropped, since there is no stored message to apply it to.
         */
        @Override
        public void targetDelta(final OrderMessage inDeltaMessage) {
            if (subscriberDisposed.get())
                return;

            Long targetID = getTargetID(inDeltaMessage);
            if (targetID == null)
                return;

            OEMessage oldMessage = targetMap.get(targetID);
            OEMessage updatedMessage = null;
            if (oldMessage != null) {
                updatedMessage = applyDeltaMessage(oldMessage, inDeltaMessage.toOEMessage());
            } else {
                debugOnly("Received target delta for unknown target - delta message: " + inDeltaMessage.toString(2));
            }

            if (updatedMessage == null)
                return;

            targetMap.put(targetID, updatedMessage);

            if (!inQueryRefresh.get()) {
                final TargetRecord record = new TargetRecord(updatedMessage);
                final TargetEventData event = new TargetEventData(ACTION_TARGET, null, record, targetSubscribeRequest);
                notifyTargetEvent(event);
            }
        }

        /**
         * Appends the delta onto a deep copy without deleting any fields first, leaving the stored
         * message unchanged.
         */
        private OEMessage applyDeltaMessage(final OEMessage currentTargetMessage, final OEMessage deltaMessage) {
            OEMessage newTargetMessage = currentTargetMessage.deepCopy();

            // append the delta fields to a copy of the current target
            newTargetMessage.append(deltaMessage);

            if (doDebug) {
                if (OEDebug.debug >= 2) {
                    final StringBuilder builder = new StringBuilder();
                    builder.append("Processing Target Delta Message");
                    builder.append("\n--- Current Target:   ").append(messageStr(currentTargetMessage));
                    builder.append("\n--- Delta Message:    ").append(messageStr2(deltaMessage));
                    builder.append("\n--- Updated Target:   ").append(messageStr2(newTargetMessage));

                    debugOnly(builder.toString());
                } else {
                    debugOnly("Processing Target Delta Message");
                }
            }

            return newTargetMessage;
        }

        @Override
        public void targetTraderAction(OrderMessage message) {
            // Ignore
        }

        @Override
        public void targetTraderActionRemove(OrderMessage message) {
            // Ignore
        }

        /**
         * Passes the event to the manager's queue. Null events and calls made after dispose are
         * ignored.
         */
        private void notifyTargetEvent(final TargetEventData event) {
            if (subscriberDisposed.get() || event == null)
                return;

            if (doDebug) {
                final StringBuilder msg = new StringBuilder();
                msg.append("notify target event: ").append(event.action);
                final TargetRecord record = event.target;
                if (record != null)
                    msg.append("\n  for Target: ").append(record);

                debugOnly(msg.toString());
            }

            targetStreamManager.notifyTargetEvent(event);
        }

        /**
         * Builds a record for each entry in the current map and sorts the records by symbolString
         * with TargetSortComparator.
         */
        private List<TargetRecord> getTargetList() {
            final List<OEMessage> targets = new ArrayList<OEMessage>(targetMap.values());
            final List<TargetRecord> list = new ArrayList<TargetRecord>(targets.size());

            for (OEMessage message : targets) {
                TargetRecord record = new TargetRecord();
                record.loadFrom(message);
                list.add(record);
            }

            Collections.sort(list, new TargetSortComparator());

            return list;
        }

        /**
         * Only logs. The subscription and the map stay as they are until the service reports
         * available again.
         */
        @Override
        public void serviceUnavailable() {
            debugPrint("PORTFOLIO SERVICE UNAVALABLE");
        }

        /**
         * Each time the service reports available, the subscription is rebuilt through
         * refreshQuery, so targetMap is refilled from a fresh query.
         */
        @Override
        public void serviceAvailable() {
            debugPrint("PORTFOLIO SERVICE AVALABLE");
            refreshQuery();
        }

        @Override
        public void summarizedPortfolioInfo(OrderMessage message) {
            // summary message ignored here

        }

        @Override
        public void summarizedTargetInfo(OrderMessage message) {
            // summary message ignored here

        }

        @Override
        public void summarizedPortfolioInfoRecalc(OrderMessage message) {
            // summary message ignored here

        }

        @Override
        public void portfolioNotify(OrderMessage message) {
            // ignored here

        }

        @Override
        public void removeByExchange(Set<Integer> exchanges) {
            // not required in this use

        }

        @Override
        public void targetValidate(final OrderMessage message) {
            // only handling live target changes here... no Pretrade related changes

        }

        /**
         * Returns a value only when field 36903 is an OEFieldLong; otherwise it returns null, and
         * every target callback then returns early.
         */
        private Long getTargetID(final OrderMessage message) {
            Long id = null;
            OEField targetIDField = message.findField(36903);
            if (targetIDField instanceof OEFieldLong)
                id = ((OEFieldLong) targetIDField).getLongInteger();

            return id;
        }

        /**
         * Logs only when doDebug is set.
         */
        private void debugOnly(final String str) {
            if (doDebug)
                debugPrint(str);
        }

        /**
         * Logs through the manager's debugPrint, whose prefix the manager set with its uuid. After
         * dispose the manager reference is null, so the provider's debugPrint is used instead.
         */
        private void debugPrint(final String str) {
            if (str != null) {
                if (targetStreamManager != null)
                    targetStreamManager.debugPrint(str);
                else
                    TargetSubscribeHttpProvider.this.debugPrint(str);
            }
        }
    }

    /**
     * Client request body. rentazoPipeSymbol and either accountName or accountNumber are required,
     * and targetIDStr can narrow events to one target. The JsonIgnore fields are derived by
     * checkValidTargetQuery rather than read from the body.
     */
    static class TargetQuery {
        String rentazoPipeSymbol;
        String accountName;
        Integer accountNumber;
        String targetIDStr;

        List<Integer> limitFieldIDsTo;

        // optional string field you may want to include so you can associate to your internal processing key
        String callersCustomData;

        @JsonIgnore
        Long targetID;
        @JsonIgnore
        OEMessageAccount oeMessageAccount;
        @JsonIgnore
        String symbol;
        /**
         * 0 means the exchange could not be resolved, which fails validation.
         */
        @JsonIgnore
        int exchange = 0;
    }

    /**
     * One queued or sent event. targetList is set only on refresh-list events and is not
     * serialized. target holds one record for target and remove events. query is the subscriber's
     * query at the time the event was made.
     */
    static class TargetEventData {
        TargetQuery query;
        String action;
        TargetRecord target;
        @JsonIgnore
        List<TargetRecord> targetList;

        public TargetEventData() {
        }

        public TargetEventData(final String action, final List<TargetRecord> list, final TargetRecord target, final TargetQuery request) {
            this.action = action;
            this.targetList = list;
            this.target = target;
            this.query = request;
        }

        /**
         * Shows the action followed by the target's text, or by the list size when there is no
         * target.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(80);
            builder.append(action);
            if (target != null) {
                final String str = target.toString();
                if (str != null)
                    builder.append(" - ").append(str);
            } else if (targetList != null) {
                builder.append(" - count: ").append(targetList.size());
            }

            return builder.toString();
        }
    }

    /**
     * Serialized through its fields only, because getters and setters are hidden from Jackson.
     * Unknown properties are skipped when reading. The source OEMessage is excluded.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class TargetRecord {
        @JsonIgnore
        OEMessage oeMessage = null;

        /**
         * For target events, getTargetEventsToSend overwrites this at send time; otherwise it
         * stays true.
         */
        boolean targetAvailable = true;

        Long targetID = null;
        String targetIDStr = null;
        boolean targetAccepted = false;
        int targetState = 0;
        String account = null;
        int accountNumber = 0;
        String symbolString = null;
        int exchange = 0;
        int side = 0;
        int orderType = 0;
        int expires = 0;
        int quantity = 0;
        double price = 0.0;

        Integer calculatedLeaves = null;
        Integer calculatedExposed = null;
        Integer calculatedCompleted = null;
        Integer calculatedPending = null;
        Integer calculatedHeldQuantity = null;
        Double totalAveragePrice = null;

        String internalNotes = null;
        String externalNotes = null;
        String currency = null;
        String shortLocate = null;

        String hedgeSymbol = null;
        String portfolio = null;

        String urgencyWireValue = null;
        String tradeRationale = null;
        String reasonCode = null;
        String userStrategy = null;
        String portfolioRefId = null;
        String manager = null;
        String fund = null;
        String customTargetField1 = null;
        String customTargetField2 = null;
        String customTargetField3 = null;
        String customTargetField4 = null;
        String customTargetField5 = null;

        boolean isOption = false;
        Integer optionPosition = null;

        String username = null;
        String assignedUsername = null;
        String referenceID = null;
        String companyName = null;

        /**
         * Filled by OEMessageUtil.getJsonFieldMap in loadFrom. The LinkedHashMap keeps the order
         * in which entries were added.
         */
        HashMap<Integer, Object> messageFieldsMap = new LinkedHashMap<Integer, Object>();

        public TargetRecord() {
        }

        public TargetRecord(final OEMessage message) {
            loadFrom(message);
        }

        @JsonIgnore
        public OEMessage getOEMessage() {
            return oeMessage;
        }

        public void setAccountName(String inAccountStr) {
            account = inAccountStr;
        }

        /**
         * A null number leaves the previous account number unchanged.
         */
        public void setAccountNumber(Number inAccountNumber) {
            if (inAccountNumber != null) {
                accountNumber = inAccountNumber.intValue();
            }
        }

        public void setReferenceID(String userRefID) {
            referenceID = userRefID;
        }

        public void setUsername(String user) {
            username = user;
        }

        public void setAssignedUsername(String assignedUser) {
            assignedUsername = assignedUser;
        }

        public void setSide(int side) {
            this.side = side;
        }

        public void setSymbolString(String symbolString) {
            this.symbolString = symbolString;
        }

        /**
         * setExchange, setExpires, setOrderType and setTargetState all keep the existing value
         * when passed null.
         */
        public void setExchange(Integer exchange) {
            if (exchange != null) {
                this.exchange = exchange;
            }
        }

        public void setExpires(Integer expires) {
            if (expires != null) {
                this.expires = expires;
            }
        }

        public void setOrderType(Integer orderType) {
            if (orderType != null) {
                this.orderType = orderType;
            }
        }

        public void setHedgeSymbol(String hedgeSymbolString) {
            hedgeSymbol = hedgeSymbolString;
        }

        public void setUrgencyWireValue(String urgency) {
            urgencyWireValue = urgency;
        }

        public void setTradeRationale(String tradeRationale) {
            this.tradeRationale = tradeRationale;
        }

        public void setReasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
        }

        public void setUserStrategy(String userStrategy) {
            this.userStrategy = userStrategy;
        }

        public void setPortfolioRefId(String porfolioRefId) {
            portfolioRefId = porfolioRefId;
        }

        public void setManager(String manager) {
            this.manager = manager;
        }

        public void setFund(String fund) {
            this.fund = fund;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setCalculatedLeaves(Integer calculatedLeaves) {
            this.calculatedLeaves = calculatedLeaves;
        }

        public void setCalculatedExposed(Integer calculatedExposed) {
            this.calculatedExposed = calculatedExposed;
        }

        public void setCalculatedCompleted(Integer calculatedCompleted) {
            this.calculatedCompleted = calculatedCompleted;
        }

        public void setCalculatedPending(Integer calculatedPending) {
            this.calculatedPending = calculatedPending;
        }

        public void setCalculatedHeldQuantity(Integer calculatedHeldQuantity) {
            this.calculatedHeldQuantity = calculatedHeldQuantity;
        }

        public void setTotalAveragePrice(Double totalAveragePrice) {
            this.totalAveragePrice = totalAveragePrice;
        }

        public void setInternalNotes(String notes) {
            internalNotes = notes;
        }

        public void setExternalNotes(String externalNotes) {
            this.externalNotes = externalNotes;
        }

        public void setCurrency(String currencyName) {
            currency = currencyName;
        }

        public void setPortfolio(String portfolio) {
            this.portfolio = portfolio;
        }

        public void setOption(boolean isOption) {
            this.isOption = isOption;
        }

        /**
         * Only 0 and 1 are kept; any other value becomes 0, so 5 becomes 0.
         */
        public void setOptionPosition(int optionPosition) {
            if (optionPosition != 0 && optionPosition != 1)
                optionPosition = 0;

            this.optionPosition = optionPosition;
        }

        public void setShortLocate(String shortLocate) {
            this.shortLocate = shortLocate;
        }

        public void setTargetAccepted(boolean portfolioTargetAccepted) {
            this.targetAccepted = portfolioTargetAccepted;
        }

        public Long getTargetID() {
            return targetID;
        }

        /**
         * Keeps targetIDStr in step with targetID. Null clears both, and 42 gives "42".
         */
        public void setTargetID(Long portfolioTargetID) {
            targetID = portfolioTargetID;
            targetIDStr = null;
            if (portfolioTargetID != null) {
                targetIDStr = Long.toString(portfolioTargetID.longValue());
            }
        }

        public void setTargetState(Integer portfolioTargetState) {
            if (portfolioTargetState != null) {
                targetState = portfolioTargetState;
            }
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCustomTargetField1(String customTargetField1) {
            this.customTargetField1 = customTargetField1;
        }

        public void setCustomTargetField2(String customTargetField2) {
            this.customTargetField2 = customTargetField2;
        }

        public void setCustomTargetField3(String customTargetField3) {
            this.customTargetField3 = customTargetField3;
        }

        public void setCustomTargetField4(String customTargetField4) {
            this.customTargetField4 = customTargetField4;
        }

        public void setCustomTargetField5(String customTargetField5) {
            this.customTargetField5 = customTargetField5;
        }

        public String toString() {
            return "Target   |Symbol:<" + symbolString + "> |Account:" + account + " (" + accountNumber + ") |Size:" + quantity
                    + " |Leaves:" + calculatedLeaves + "\n\t |Side:" + side + " |Price:" + price + " |Portfolio:" + portfolio
                    + " |Accepted: " + targetAccepted;
        }

        /**
         * Fills every field from the message and keeps a reference to it; a null message leaves
         * the record unchanged. Calculated quantities and the average price fall back to their
         * current values when the message lacks the field, so loading a second message without
         * them keeps the earlier numbers. On a new record those values stay null.
         */
        public void loadFrom(final OEMessage message) {
            if (message == null)
                return;

            oeMessage = message;

            // get the values for jackson
            OEMessageUtil.getJsonFieldMap(message, messageFieldsMap);

            setTargetID(message.getLongValue(36903));
            OEFieldBoolean acceptedField = message.getBoolean(36905);
            if (acceptedField != null)
                setTargetAccepted(acceptedField.getBoolean());
            setTargetState(getLongInteger(message, 36904, null));

            setSymbolString(message.getString(19));
            setExchange(getLongInteger(message, 29, null));
            setSide(message.getTradeType());
            setOrderType(getLongInteger(message, 27, null));
            setExpires(getLongInteger(message, 31, null));
            setUsername(message.getUsername());
            setAssignedUsername(message.getAssignedUsername());
            setAccountNumber(message.getLongValue(60));
            setAccountName(message.getString(24));
            setCurrency(message.getString(348));
            setReferenceID(message.getReferenceID());
            setQuantity(message.getNumShares());
            setPrice(getMessagePrice(message));
            setHedgeSymbol(message.getString(709));
            setPortfolio(getPortfolioId(message));
            setInternalNotes(message.getString(45));

            // Field 1321 is preferred for external notes. Field 1320 is used only when getString
            // returns null for 1321.
            String externalNotes = message.getString(1321);
            if (externalNotes != null) {
                setExternalNotes(externalNotes);
            } else {
                setExternalNotes(message.getString(1320));
            }

            setOption(message.isOption());
            // optionPosition stays null for targets that are not options.
            if (isOption) {
                setOptionPosition(getOptionPosition(message));
            }

            // These string fields go through nullIfEmpty, so blank values become null. The string
            // fields read earlier are stored exactly as returned.
            setShortLocate(nullIfEmpty(message.getString(384)));
            setCompanyName(nullIfEmpty(message.getString(11)));
            setUrgencyWireValue(nullIfEmpty(message.getString(277)));
            setTradeRationale(nullIfEmpty(message.getString(1666)));
            setReasonCode(nullIfEmpty(message.getString(1669)));
            setUserStrategy(nullIfEmpty(message.getString(1668)));
            setPortfolioRefId(nullIfEmpty(message.getString(1672)));
            setManager(nullIfEmpty(message.getString(1667)));
            setFund(nullIfEmpty(message.getString(1670)));
            setCustomTargetField1(nullIfEmpty(message.getString(280)));
            setCustomTargetField2(nullIfEmpty(message.getString(283)));
            setCustomTargetField3(nullIfEmpty(message.getString(284)));
            setCustomTargetField4(nullIfEmpty(message.getString(285)));
            setCustomTargetField5(nullIfEmpty(message.getString(286)));

            setCalculatedLeaves(getLongInteger(message, 36872, calculatedLeaves));
            setCalculatedCompleted(getLongInteger(message, 36876, calculatedCompleted));
            setCalculatedExposed(getLongInteger(message, 36871, calculatedExposed));
            setCalculatedHeldQuantity(getLongInteger(message, 36884, calculatedHeldQuantity));
            setCalculatedPending(getLongInteger(message, 36877, calculatedPending));
            setTotalAveragePrice(getDoubleValue(message, 36870, totalAveragePrice));
        }

        /**
         * Returns the field's integer value, or defaultIfNotFound when the field is absent or
         * yields null.
         */
        private Integer getLongInteger(final OEMessage message, final int fieldId, final Integer defaultIfNotFound) {
            Integer value = null;

            final OEFieldLong field = message.getLong(fieldId);
            if (field != null)
                value = field.getInteger();

            if (value == null)
                return defaultIfNotFound;

            return value;
        }

        /**
         * Uses the same fallback rule as getLongInteger, for doubles.
         */
        private Double getDoubleValue(final OEMessage message, final int fieldId, final Double defaultIfNotFound) {
            final Double value = message.getDoubleValue(fieldId);

            if (value == null)
                return defaultIfNotFound;

            return value.doubleValue();
        }

        /**
         * Returns 0.0 when the price field is absent.
         */
        private double getMessagePrice(final OEMessage message) {
            double price = 0.0;
            OEFieldDouble priceField = (OEFieldDouble) message.findField(61);

            if (priceField != null) {
                price = priceField.getDouble();
            }
            return price;
        }

        /**
         * Returns null unless the field is an OEFieldPortfolioId.
         */
        private String getPortfolioId(final OEMessage message) {
            String id = null;
            OEField field = message.findField(717);
            if (field instanceof OEFieldPortfolioId) {
                id = ((OEFieldPortfolioId) field).getString();
            }
            return id;
        }

        // returns 0 for "open" (also the default) and 1 for "close"
        private int getOptionPosition(final OEMessage message) {
            // -1 marks "no match yet". Matching ignores case, so "Close" gives 1 and "OPEN" gives
            // 0. A null or any other value falls from -1 to 0.
            int id = -1;
            String value = message.getString(36944);
            if (value != null) {
                value = value.toLowerCase();
                if (value.equals("open")) {
                    id = 0;
                } else if (value.equals("close")) {
                    id = 1;
                }
            }

            if (id == -1)
                id = 0;

            return id;
        }
    }

    /**
     * Puts null records first, then orders by symbolString using StringComparator. No other field
     * breaks ties.
     */
    private class TargetSortComparator implements Comparator<TargetRecord> {
        StringComparator stringComparator = new StringComparator();

        @Override
        public int compare(TargetRecord o1, TargetRecord o2) {
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (o2 == null) {
                return 1;
            }

            String s1 = o1.symbolString;
            String s2 = o2.symbolString;
            return stringComparator.compare(s1, s2);
        }
    }

    /**
     * Validates in order and stops at the first error: body present, rentazoPipeSymbol present,
     * symbol and exchange resolvable, then account given and found. Along the way it changes the
     * request, filling symbol, exchange, targetID and the account, and replacing accountNumber and
     * accountName with the found account's values. Any error sets httpStatus to 400.
     */
    static String checkValidTargetQuery(final TargetQuery request, final AtomicInteger httpStatus) {
        String error = null;

        if (request == null)
            error = "request missing request body with target query information";

        if (error == null) {
            if (request.rentazoPipeSymbol == null || request.rentazoPipeSymbol.isEmpty()) {
                error = "target stream request missing rentazoPipeSymbol";
            } else {
                initSymbolAndExchangeInfo(request);
                if (request.symbol == null || request.exchange == 0) {
                    error = "target stream request rentazoPipeSymbol missing symbol or exchange";
                }
            }
        }

        // A targetIDStr that is not a number is only logged. targetID stays null and the query
        // then covers all targets. Example: "123" gives 123, while "abc" gives null.
        if (error == null && request.targetIDStr != null && !request.targetIDStr.isEmpty()) {
            try {
                request.targetID = Long.valueOf(request.targetIDStr);
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }

        if (error == null) {
            if (request.accountName == null && request.accountNumber == null) {
                error = "target stream request missing account information";
            } else {
                request.oeMessageAccount = getAccountMessage(request.accountName, request.accountNumber);
                if (request.oeMessageAccount == null) {
                    error = "target stream request unable to find specified account";
                } else {
                    // If reading the account's number or name fails, the error is ignored and the
                    // client's values are kept.
                    try {
                        request.accountNumber = request.oeMessageAccount.getAccountNumber();
                        request.accountName = request.oeMessageAccount.getAccountName();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        if (error != null)
            httpStatus.set(HttpURLConnection.HTTP_BAD_REQUEST);

        return error;
    }

    /**
     * Splits the trimmed pipe symbol through SymbologyInfo. A numeric exchange code is used as it
     * is, so "12" gives 12. Any other code is looked up by name through ExchangeCode, and an
     * unknown name leaves exchange at 0.
     */
    private static void initSymbolAndExchangeInfo(final TargetQuery request) {
        String pipeSymbol = request.rentazoPipeSymbol;
        if (pipeSymbol != null)
            pipeSymbol = pipeSymbol.trim();

        if (pipeSymbol == null || pipeSymbol.isEmpty())
            return;

        final SymbologyInfo info = new SymbologyInfo(pipeSymbol);
        request.symbol = info.getSymbologySymbolString();
        String exchange = info.getExchangeCode();
        if (exchange == null || exchange.isEmpty())
            return;

        try {
            final Integer exchInt = Integer.valueOf(exchange);
            request.exchange = exchInt.intValue();
        } catch (Exception ignore) {
            final ExchangeCode code = ExchangeCode.getExchangeCodeFromName(exchange);
            if (code != null)
                request.exchange = code.getExchangeCodeInt();
        }
    }

    /**
     * A positive account number is looked up first. The name is tried only if that finds nothing,
     * first as the account name and then as the display name. Example: number 0 with a name skips
     * the number lookup. Returns null when neither input is usable or no account collection is
     * available.
     */
    private static OEMessageAccount getAccountMessage(String accountName, Integer accountNumber) {
        OEMessageAccount account = null;

        if ((accountNumber == null || accountNumber.intValue() <= 0) && (accountName == null || accountName.length() == 0))
            return null;

        OEAccountCollection collection = OEServerConnection.getAccountCollection();
        if (collection != null) {
            if (accountNumber != null && accountNumber.intValue() > 0) {
                account = collection.getAccount(accountNumber);
            }
            if (account == null && accountName != null && accountName.length() > 0) {
                account = collection.getAccountByName(accountName);
                if (account == null) {
                    account = collection.getAccountByDisplayName(accountName);
                }
            }
        }

        return account;
    }

    /**
     * Trims the value, then turns null, empty and whitespace-only strings into null. Example: " AB
     * " gives "AB", and "   " gives null.
     */
    private static String nullIfEmpty(String value) {
        if (value != null && !value.isEmpty()) {
            value = value.trim();
        }
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return null;
    }

    private static String messageStr(final OEMessage message) {
        if (message == null) {
            return "(null)";
        }
        return message.toString(1);
    }

    private static String messageStr2(final OEMessage message) {
        if (message == null) {
            return "(null)";
        }
        return message.toString(2);
    }
}
