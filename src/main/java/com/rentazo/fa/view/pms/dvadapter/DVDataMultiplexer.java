/*
 * Keeps one shared websocket to a server and carries many DV data subscriptions over it. subscribe
 * reads each JSON payload's "id" and "type", files the listener under that id, and sends the
 * payload only when the id has no listener yet. Incoming messages are matched to listeners by
 * their "id" and delivered on a single worker thread. Subscription state lives in two maps guarded
 * by mapLock, and the session lives in sessionRef; the connection opens lazily, resends every
 * stored payload each time it opens, closes when the last subscription goes, and reconnects with
 * exponential backoff after unexpected closes.
 */
package com.rentazo.fa.view.pms.dvadapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.SendHandler;
import javax.websocket.SendResult;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * DVDataMultiplexer is a singleton multiplexed websocket client for DV data subscriptions.
 * It is intended for DVAdapter-style multi-call usage where multiple DV widget subscriptions
 * must share one authenticated websocket connection and be routed back by DVData id.
 */
public class DVDataMultiplexer {

    /**
     * Shared Jackson mapper used both to parse payloads and server messages and to build outgoing
     * messages; the shown code only reads and creates nodes with it, never reconfigures it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Reconnect delay for attempt n is the base times 2^(n-1), capped at the max delay; attempts
     * past the max count stop retrying until a successful open resets the counter.
     */
    private static final long RECONNECT_BASE_DELAY_MS = 1000;
    private static final long RECONNECT_MAX_DELAY_MS = 60000;
    private static final int RECONNECT_MAX_ATTEMPTS = 10;

    /**
     * Prefix put in front of every log line written by the printDebug helpers.
     */
    private static final String DVMULTIPLEXER = "DVDataMultiplexer";

    // Maps Subscribe type to corresponding Unsubscribe type
    private static final Map<String, String> UNSUBSCRIBE_TYPE_MAP;

    static
    {
        // Both the NEW and UPDATE variant of a family map to the one unsubscribe type of that
        // family; a subscribe type absent from this map makes sendServerUnsubscribe log a warning
        // and send nothing.
        Map<String, String> map = new HashMap<String, String>();
        map.put( "DATA_SUBSCRIBE_NEW", "DATA_UNSUBSCRIBE" );
        map.put( "DATA_SUBSCRIBE_UPDATE", "DATA_UNSUBSCRIBE" );
        map.put( "TABLE_DATA_SUBSCRIBE_NEW", "TABLE_DATA_UNSUBSCRIBE" );
        map.put( "TABLE_DATA_SUBSCRIBE_UPDATE", "TABLE_DATA_UNSUBSCRIBE" );
        map.put( "TREE_DATA_SUBSCRIBE_NEW", "TREE_DATA_UNSUBSCRIBE" );
        map.put( "TREE_DATA_SUBSCRIBE_UPDATE", "TREE_DATA_UNSUBSCRIBE" );
        map.put( "TREE_DETAILS_DATA_SUBSCRIBE_NEW", "TREE_DETAILS_DATA_UNSUBSCRIBE" );
        map.put( "TREE_DETAILS_DATA_SUBSCRIBE_UPDATE", "TREE_DETAILS_DATA_UNSUBSCRIBE" );
        map.put( "SUMMARY_SUBSCRIBE_NEW", "SUMMARY_UNSUBSCRIBE" );
        map.put( "SUMMARY_SUBSCRIBE_UPDATE", "SUMMARY_UNSUBSCRIBE" );
        map.put( "WATCHLIST_SUBSCRIBE", "WATCHLIST_UNSUBSCRIBE" );
        UNSUBSCRIBE_TYPE_MAP = Collections.unmodifiableMap( map );
    }

    // Maps Subscribe type to corresponding Reload type
    private static final Map<String, String> RELOAD_TYPE_MAP;

    static
    {
        // Both TREE_DETAILS types share TREE_DATA_RELOAD, and WATCHLIST_SUBSCRIBE has no entry, so
        // reload on a watchlist subscription logs a warning and sends nothing.
        Map<String, String> map = new HashMap<String, String>();
        map.put( "DATA_SUBSCRIBE_NEW", "DATA_RELOAD" );
        map.put( "DATA_SUBSCRIBE_UPDATE", "DATA_RELOAD" );
        map.put( "TABLE_DATA_SUBSCRIBE_NEW", "TABLE_DATA_RELOAD" );
        map.put( "TABLE_DATA_SUBSCRIBE_UPDATE", "TABLE_DATA_RELOAD" );
        map.put( "TREE_DATA_SUBSCRIBE_NEW", "TREE_DATA_RELOAD" );
        map.put( "TREE_DATA_SUBSCRIBE_UPDATE", "TREE_DATA_RELOAD" );
        map.put( "TREE_DETAILS_DATA_SUBSCRIBE_NEW", "TREE_DATA_RELOAD" );
        map.put( "TREE_DETAILS_DATA_SUBSCRIBE_UPDATE", "TREE_DATA_RELOAD" );
        map.put( "SUMMARY_SUBSCRIBE_NEW", "SUMMARY_RELOAD" );
        map.put( "SUMMARY_SUBSCRIBE_UPDATE", "SUMMARY_RELOAD" );
        RELOAD_TYPE_MAP = Collections.unmodifiableMap( map );
    }

    /**
     * Simple data carrier for a subscription. No behavior.
     */
    private static class DVDataSubscriptionInfo
    {
        /**
         * subscribe passes the parsed payload id here as well, so uuid equals subscriptionId and
         * uuidMap and subscriberMap end up keyed by the same string.
         */
        final String uuid;
        final String subscriptionId;
        final String subscribeType;
        final DVDataListener listener;
        /**
         * Raw JSON exactly as handed to subscribe; it is sent unchanged on the first subscribe for
         * an id and again after every reconnect.
         */
        final String subscription;
        final String dvTitle;
        final long subscribedAtMs;
        /**
         * Stays 0 until the first delivery that returns normally; formatTimestamp prints 0 as
         * "never".
         */
        final AtomicLong lastUpdateMs = new AtomicLong( 0 );
        final AtomicLong updateCount = new AtomicLong( 0 );
        final AtomicLong errorCount = new AtomicLong( 0 );

        public DVDataSubscriptionInfo( String uuid, String subscriptionId, String subscribeType, DVDataListener listener, String subscription, String dvTitle )
        {
            this.uuid = uuid;
            this.subscriptionId = subscriptionId;
            this.subscribeType = subscribeType;
            this.listener = listener;
            this.subscription = subscription;
            this.dvTitle = dvTitle;
            this.subscribedAtMs = System.currentTimeMillis();
        }
    }

    /**
     * The singleton instance of the DVDataMultiplexer.
     */
    private static volatile DVDataMultiplexer singleton;

    /**
     * Returns the singleton instance, creating it with the given websocket uri if not yet initialized.
     */
    public static DVDataMultiplexer initSingleton(String wsUri)
    {
        // Double-checked locking: the volatile field lets this unlocked read see a fully built
        // instance, and the repeated check inside the lock stops two threads from both
        // constructing one. Once an instance exists, the wsUri argument of later calls is ignored;
        // after dispose clears the field, the next call builds a fresh instance with its own uri.
        if( singleton == null )
        {
            synchronized( DVDataMultiplexer.class )
            {
                if( singleton == null )
                {
                    singleton = new DVDataMultiplexer( wsUri );
                }
            }
        }
        return singleton;
    }

    /**
     * Returns the existing singleton instance, or null if not yet initialized or already disposed.
     */
    public static DVDataMultiplexer getSingleton()
    {
        // The volatile is read once into a local so the null check and the disposed check apply to
        // the same instance.
        DVDataMultiplexer instance = singleton;
        if( instance == null || instance.isDisposed() )
        {
            return null;
        }
        return instance;
    }

    /**
     * Set once by dispose and never cleared; public entry points and callbacks check it first and
     * return quietly when it is set.
     */
    private final AtomicBoolean disposed = new AtomicBoolean( false );

    /**
     * True while a connect task is queued or running; ensureConnected submits a task only when it
     * wins the false-to-true swap and connectAsync clears it when done, so concurrent callers
     * start a single connect between them.
     */
    private final AtomicBoolean connecting = new AtomicBoolean( false );
    private final AtomicInteger reconnectAttempts = new AtomicInteger( 0 );
    /**
     * mapLock guards both maps and also ties the subscriber check to the session store in onOpen;
     * connectionLock serializes the actual connect attempts.
     */
    private final Object mapLock = new Object();
    private final Object connectionLock = new Object();

    // Subscriptions keyed by subscription id, and by uuid
    private final Map<String, List<DVDataSubscriptionInfo>> subscriberMap = new HashMap<String, List<DVDataSubscriptionInfo>>();
    /**
     * One entry per uuid, while subscriberMap holds a list per subscription id;
     * removeFromSubscriberMap drops a list once it empties, so an empty subscriberMap means no
     * subscriptions at all.
     */
    private final Map<String, DVDataSubscriptionInfo> uuidMap = new HashMap<String, DVDataSubscriptionInfo>();
    /**
     * The current session or null; updated with atomic swaps so send, onOpen, onClose and
     * closeSessionQuietly each act on one consistent session without holding a lock.
     */
    private final AtomicReference<Session> sessionRef = new AtomicReference<Session>();

    // Debug instrumentation
    private final long createdAtMs;
    /**
     * These counters are only incremented in the message and send paths and only read by
     * getDebugInfo.
     */
    private final AtomicLong totalMessageCount = new AtomicLong( 0 );
    private final AtomicLong totalPingCount = new AtomicLong( 0 );
    private final AtomicLong totalAuthorizeCount = new AtomicLong( 0 );
    private final AtomicLong totalSendCount = new AtomicLong( 0 );
    private final AtomicLong totalSendFailCount = new AtomicLong( 0 );
    private final AtomicLong totalReconnectCount = new AtomicLong( 0 );
    private final AtomicLong lastConnectedAtMs = new AtomicLong( 0 );
    private final AtomicLong lastDisconnectedAtMs = new AtomicLong( 0 );

    private final String wsUri;
    private volatile String authToken;
    /**
     * A single thread runs connect attempts, scheduled reconnects and listener deliveries, so they
     * execute one at a time in submission order and a connect that blocks holds up deliveries
     * queued behind it.
     */
    private final ScheduledExecutorService executor;

    /**
     * Registered on the server event bus in the constructor and unregistered in dispose, so token
     * refresh events reach this instance only while it is live.
     */
    private final class AccessTokenSubscriber
    {
        @Subscribe
        public void handleAccessTokenEvent( AccessTokenEvent event )
        {
            if( disposed.get() || !event.hasToken() )
            {
                return;
            }
            // JWT_AUTH tokens are ignored; every other token type replaces authToken, which feeds
            // later connect headers and AUTHORIZE replies.
            if( event.getTokenType() == IdentityProviderConstants.TokenType.JWT_AUTH )
            {
                return;
            }

            String newToken = event.getTokenStore().getString();
            printDebug( "received access token refresh event" );
            // The token is stored before being pushed, so a connect that starts now already builds
            // its headers with the new value.
            authToken = newToken;
            sendTokenRefresh( newToken );
        }
    }

    private DVDataMultiplexer( String wsUri )
    {
        this.createdAtMs = System.currentTimeMillis();
        this.wsUri = wsUri;
        printDebug( "initializing with wsUri: " + wsUri );
        // May be null at construction; sendAuthorizeResponse calls resolveUserToken again later
        // when the stored token is empty.
        this.authToken = resolveUserToken();
        printDebug( "initialized, auth token " + (this.authToken != null ? "present" : "absent") );

        // Daemon threads keep this worker from holding the JVM open.
        this.executor = Executors.newSingleThreadScheduledExecutor( r -> {
            Thread t = new Thread( r, "-worker" );
            t.setDaemon( true );
            return t;
        } );

        // accessTokenEventHandler is a field initializer, which Java runs before this constructor
        // body, so it is already non-null when registered here.
        ServerEventBus.getInstance().register( accessTokenEventHandler );
    }

    private String resolveUserToken()
    {
        // Returns null instead of throwing when the master user or its token is missing; callers
        // then connect without auth headers or skip AUTHORIZE replies.
        DataSource userData = UserData.getMasterUser();
        if( userData == null )
        {
            printDebug( "error - userData is null, unable to get user token" );
            return null;
        }
        CryptStore tokenStore = userData.getUserAccessToken( true );
        if( tokenStore == null || tokenStore.isNullOrEmpty() ) 
        {
            printDebug( "error - user access token is null or empty" );
            return null;
        }
        return tokenStore.getString();
    }

    private final AccessTokenSubscriber accessTokenEventHandler = new AccessTokenSubscriber();

    boolean isDisposed()
    {
        return disposed.get();
    }

    public void dispose()
    {
        // compareAndSet makes the teardown run exactly once even if several threads call dispose
        // together.
        if( disposed.compareAndSet( false, true ) )
        {
            printDebug( "disposing" );
            ServerEventBus.getInstance().unregister( accessTokenEventHandler );
            int subscriberCount;
            // The maps are cleared before the session is closed, so the resulting onClose finds no
            // subscribers and neither notifies listeners nor schedules a reconnect.
            synchronized( mapLock )
            {
                subscriberCount = uuidMap.size();
                subscriberMap.clear();
                uuidMap.clear();
            }
            printDebug( "cleared " + subscriberCount + " subscriber(s)" );
            // No per-id unsubscribe messages are sent here; the session is simply closed, then
            // shutdownNow drops queued deliveries and pending reconnects and interrupts any
            // running task.
            closeSessionQuietly();
            executor.shutdownNow();

            synchronized( DVDataMultiplexer.class )
            {
                // The static field is cleared only if it still points at this instance, so
                // disposing an old instance cannot wipe out a newer one.
                if( singleton == this )
                {
                    singleton = null;
                }
            }
            printDebug( "disposed" );
        }
        else
        {
            printDebug( "dispose called but already disposed" );
        }
    }

    public void subscribe( DVDataListener inListener, String subscription )
    {
        if( disposed.get() )
        {
            printDebug( "subscribe called after disposal" );
            return;
        }
        if( inListener == null )
        {
            printDebug( "subscribe call with null listener" );
            return;
        }
        if( subscription == null || subscription.trim().isEmpty() )
        {
            printDebug( "subscribe call with null/empty subscription" );
            return;
        }

        String inUuid;
        String subscriptionId;
        String subscribeType;
        String dvTitle;
        try
        {
            // If content/client uuid exists and differs from DVData id, multiplexing must be based on DVData id.
            JsonNode node = OBJECT_MAPPER.readTree( subscription );
            // path never returns null, and asText(null) yields null for a missing or JSON-null
            // field, which the checks below turn into a logged no-op.
            subscriptionId = node.path( "id" ).asText( null );
            subscribeType = node.path( "type" ).asText( null );
            String titleValue = node.path( "title" ).asText( null );
            // The title only appears in logs and getDebugInfo; a blank or missing title becomes
            // "Unknown".
            dvTitle = (titleValue == null || titleValue.trim().isEmpty()) ? "Unknown" : titleValue;
        }
        catch( Exception ex )
        {
            // Malformed JSON makes the whole call a logged no-op: nothing is stored, connected or
            // sent.
            printDebug( "error parsing subscription JSON", ex );
            return;
        }
        if( subscriptionId == null || subscriptionId.trim().isEmpty() )
        {
            printDebug( "subscribe call with missing id in subscription JSON" );
            return;
        }
        // The uuid is the parsed payload id, not anything the caller supplies; unsubscribe and
        // reload must later be called with this same id.
        inUuid = subscriptionId;
        if( subscribeType == null || subscribeType.trim().isEmpty() )
        {
            printDebug( "subscribe call with missing type in subscription JSON for uuid: " + inUuid );
            return;
        }

        printDebug( "subscribe uuid: " + inUuid + ", subscriptionId: " + subscriptionId + ", type: " + subscribeType + ", title: " + dvTitle );
        DVDataSubscriptionInfo info = new DVDataSubscriptionInfo( inUuid, subscriptionId, subscribeType, inListener, subscription, dvTitle );
        // Decides below whether the payload goes to the server now; when false, the server is
        // already streaming this id and the new listener just joins the list.
        boolean isFirstListenerForId = false;
        String previousSubscriptionId = null;
        int totalListenersForId;

        synchronized( mapLock )
        {
            // Example with id X: widget A sends identical JSON twice, and the second call returns
            // at the duplicate check with nothing sent. A sends changed JSON for X, so the old
            // entry is removed, the new one stored and its payload sent. Listener B subscribes to
            // X, so A's entry is removed, A stops receiving X, and the payload is sent again if
            // that left X's list empty.
            DVDataSubscriptionInfo previousInfo = uuidMap.get( inUuid );
            if( previousInfo != null )
            {
                if( previousInfo.subscriptionId.equals( subscriptionId ) && previousInfo.listener == inListener )
                {
                    if( previousInfo.subscription.equals( subscription ) )
                    {
                        // Same widget re-subscribing with identical payload — true duplicate
                        printDebug( "subscribe skipped duplicate for subscriptionId: " + subscriptionId + ", uuid: " + inUuid );
                        return;
                    }
                    // Different payload for same id+listener — update in place, no dedup at the id level
                    printDebug( "subscribe updating existing payload for subscriptionId: " + subscriptionId + ", uuid: " + inUuid );
                    removeFromSubscriberMap( previousInfo );
                    isFirstListenerForId = true;
                }
                else
                {
                    previousSubscriptionId = previousInfo.subscriptionId;
                    removeFromSubscriberMap( previousInfo );
                    printDebug( "subscribe replacing previous subscription for uuid: " + inUuid + ", oldSubscriptionId: " + previousSubscriptionId + ", newSubscriptionId: " + subscriptionId );
                }
            }
            // put replaces whatever entry the uuid had, so uuidMap keeps one subscription per
            // uuid.
            uuidMap.put( inUuid, info );
            List<DVDataSubscriptionInfo> existing = subscriberMap.get( subscriptionId );
            // A list left empty counts the same as no list; the separate null check then creates
            // and registers one.
            if( existing == null || existing.isEmpty() )
            {
                isFirstListenerForId = true;
            }
            if( existing == null )
            {
                existing = new ArrayList<DVDataSubscriptionInfo>();
                subscriberMap.put( subscriptionId, existing );
            }
            existing.add( info );
            totalListenersForId = existing.size();
        }
        printDebug( (isFirstListenerForId ? "added/updated" : "added additional listener") + " subscription for subscriptionId: " + subscriptionId + ", uuid: " + inUuid + ", total listeners for this id: " + totalListenersForId );

        // If replacing a subscription under a different id, send server-side unsubscribe for the old id
        // only if no other listeners still need it
        if( previousSubscriptionId != null && !previousSubscriptionId.equals( subscriptionId ) )
        {
            boolean previousIdEmpty;
            synchronized( mapLock )
            {
                List<DVDataSubscriptionInfo> prevList = subscriberMap.get( previousSubscriptionId );
                previousIdEmpty = (prevList == null || prevList.isEmpty());
            }
            if( previousIdEmpty )
            {
                sendServerUnsubscribe( previousSubscriptionId, subscribeType );
            }
        }

        // Connecting comes after the maps are updated because ensureConnected and onOpen both skip
        // when subscriberMap is empty. If no session is open yet, the sendSubscription below is
        // dropped by send, and onOpen resends the stored payload once the connection is up.
        ensureConnected();

        if( isFirstListenerForId )
        {
            sendSubscription( info );
        }
        else
        {
            printDebug( "subscription already active on server for subscriptionId: " + subscriptionId + ", new listener will receive updates without re-subscribing" );
        }
    }

    /**
     * Only the listener that owns the uuid can remove it; a uuid held by a different listener is
     * logged and left in place.
     */
    public void unsubscribe( String inUuid, DVDataListener inListener )
    {
        if( disposed.get() )
        {
            printDebug( "unsubscribe called after disposal, uuid: " + inUuid );
            return;
        }
        if( inUuid == null || inListener == null )
        {
            printDebug( "unsubscribe call with null uuid or null listener" );
            return;
        }

        boolean shouldCloseSession = false;
        boolean lastListenerForId = false;
        String subscriptionId = null;
        String subscribeType = null;
        synchronized( mapLock )
        {
            DVDataSubscriptionInfo info = uuidMap.get( inUuid );
            if( info != null && info.listener == inListener )
            {
                subscriptionId = info.subscriptionId;
                subscribeType = info.subscribeType;
                uuidMap.remove( inUuid );
                removeFromSubscriberMap( info );
                List<DVDataSubscriptionInfo> remaining = subscriberMap.get( subscriptionId );
                lastListenerForId = (remaining == null || remaining.isEmpty());
                printDebug( "unsubscribe uuid: " + inUuid + ", subscriptionId: " + subscriptionId + ", remaining listeners for this id: " + (remaining != null ? remaining.size() : 0) + ", remaining subscription ids: " + subscriberMap.size() );
            }
            else
            {
                printDebug( "unsubscribe uuid: " + inUuid + " not found in subscriber map (or listener mismatch)" );
            }
            // Checked even when nothing matched, so an unsubscribe with no effect still closes a
            // session that has no subscriptions left.
            if( subscriberMap.isEmpty() )
            {
                shouldCloseSession = true;
            }
        }
        // When the last id goes, the session is closed instead of sending a per-id unsubscribe;
        // closeSessionQuietly nulls sessionRef first, and onClose then sees no subscribers and
        // does not reconnect.
        if( shouldCloseSession )
        {
            printDebug( "no subscribers remaining, closing session" );
            closeSessionQuietly();
        }
        else if( lastListenerForId && subscriptionId != null )
        {
            // No more listeners for this subscriptionId — tell the server to stop the subscription
            sendServerUnsubscribe( subscriptionId, subscribeType );
        }
    }

    private void ensureConnected()
    {
        // The cheap state checks run before the compareAndSet, so calls that need no connect never
        // touch the connecting flag.
        if( disposed.get() )
        {
            printDebug( "ensureConnected skipped, already disposed" );
            return;
        }
        if( !hasSubscribers() )
        {
            printDebug( "ensureConnected skipped, no subscribers" );
            return;
        }
        if( isSessionOpen() )
        {
            // Don't log this - it's called with every subscribe when already connected
            return;
        }
        // A subscription added while a connect is in flight is still sent, because onOpen takes
        // its snapshot after storing the session.
        if( !connecting.compareAndSet( false, true ) )
        {
            printDebug( "ensureConnected skipped, connection already in progress" );
            return;
        }
        printDebug( "initiating async connection" );
        CompletableFuture.runAsync( this::connectAsync, executor );
    }

    private boolean isSessionOpen()
    {
        Session current = sessionRef.get();
        return current != null && current.isOpen();
    }

    private boolean hasSubscribers()
    {
        synchronized( mapLock )
        {
            return !subscriberMap.isEmpty();
        }
    }

    /**
     * Runs on the executor. Any exception from the container or from URI.create schedules a retry
     * while subscribers remain, and the finally block clears the flag even on failure so a later
     * ensureConnected can try again.
     */
    private void connectAsync()
    {
        try
        {
            synchronized( connectionLock )
            {
                connectIfNeededUnderLock();
            }
        }
        catch( Exception ex )
        {
            printDebug( "websocket connect failed", ex );
            if( !disposed.get() && hasSubscribers() )
            {
                scheduleReconnect();
            }
        }
        finally
        {
            connecting.set( false );
            printDebug( "connect attempt complete, connecting flag cleared" );
        }
    }

    private void connectIfNeededUnderLock() throws Exception
    {
        // Rechecked under connectionLock because dispose, unsubscribe or another connect may have
        // changed things since ensureConnected queued this task.
        if( disposed.get() || !hasSubscribers() || isSessionOpen() )
        {
            return;
        }

        // A blank uri returns without throwing, so no retry is scheduled; each later subscribe
        // reaches this point and stops again.
        String configuredUri = getConfiguredWsUri();
        if( configuredUri == null )
        {
            return;
        }

        printDebug( "connecting to: " + configuredUri );
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        Endpoint endpoint = createEndpoint();
        ClientEndpointConfig endpointConfig = buildEndpointConfig();
        // The returned session is not kept here; it reaches sessionRef through the endpoint's
        // onOpen callback, which also does the resubscribing.
        container.connectToServer( endpoint, endpointConfig, URI.create( configuredUri ) );
    }

    private String getConfiguredWsUri()
    {
        if( wsUri == null || wsUri.trim().isEmpty() )
        {
            printDebug( "websocket uri is not configured" );
            return null;
        }
        return wsUri;
    }

    private ClientEndpointConfig buildEndpointConfig()
    {
        ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
        // The token is copied to a local so the subprotocol and the Authorization header carry the
        // same value even if a refresh replaces authToken meanwhile. With a token it is offered
        // both as the subprotocol string "access_token, <token>" and as a Bearer header; without
        // one the connection is attempted with neither.
        String token = this.authToken;
        if( token != null && !token.trim().isEmpty() )
        {
            String subprotocol = "access_token, " + token;
            builder.preferredSubprotocols( Collections.singletonList( subprotocol ) );
            builder.configurator( new ClientEndpointConfig.Configurator()
            {
                @Override
                public void beforeRequest( Map<String, List<String>> headers )
                {
                    headers.put( "Authorization", Collections.singletonList( "Bearer " + token ) );
                }
            } );
        }
        else
        {
            printDebug( "warning: building endpoint config without auth token" );
        }
        return builder.build();
    }

    private Endpoint createEndpoint()
    {
        // Forwards container callbacks to the outer methods; onError only logs, and retries come
        // from onClose and from failed connects.
        return new Endpoint()
        {
            @Override
            public void onOpen( Session openedSession, EndpointConfig endpointConfig )
            {
                DVDataMultiplexer.this.onOpen( openedSession );
            }

            @Override
            public void onClose( Session closedSession, CloseReason closeReason )
            {
                DVDataMultiplexer.this.onClose( closedSession, closeReason );
            }

            @Override
            public void onError( Session errorSession, Throwable throwable )
            {
                DVDataMultiplexer.this.onError( throwable );
            }
        };
    }

    private void onOpen( Session openedSession )
    {
        // If every subscriber left while the connection was being made, the new session is closed
        // without being stored.
        // The check and the store happen together under mapLock, so an unsubscribe either sees the
        // stored session or leaves no subscribers for this check to find.
        boolean keepSession;
        Session previous = null;
        synchronized( mapLock )
        {
            keepSession = !disposed.get() && !subscriberMap.isEmpty();
            if( keepSession )
            {
                previous = sessionRef.getAndSet( openedSession );
            }
        }
        if( !keepSession )
        {
            printDebug( "onOpen but disposed or no subscribers, closing session: " + openedSession.getId() );
            closeSessionQuietly( openedSession );
            return;
        }
        // A different session already stored is closed after the swap; its late onClose then finds
        // it no longer current and leaves sessionRef alone.
        if( previous != null && previous != openedSession )
        {
            printDebug( "replacing previous session: " + previous.getId() + " with: " + openedSession.getId() );
            closeSessionQuietly( previous );
        }
        // A successful open resets the backoff, so the next drop starts again at the base delay.
        reconnectAttempts.set( 0 );
        lastConnectedAtMs.set( System.currentTimeMillis() );
        printDebug( "websocket connection opened: " + openedSession.getId() );
        // The handler is registered before the resend so replies to the resent subscriptions have
        // somewhere to go.
        openedSession.addMessageHandler( String.class, this::onMessage );
        List<DVDataSubscriptionInfo> snapshot = getSubscriptionSnapshot();
        printDebug( "re-sending " + snapshot.size() + " subscription(s) after connect" );
        for( DVDataSubscriptionInfo info : snapshot )
        {
            // If a newer session replaced this one mid-loop, the loop stops; the newer session's
            // own onOpen resends everything.
            if( sessionRef.get() != openedSession )
            {
                printDebug( "session changed during re-subscribe, aborting" );
                return;
            }
            sendSubscription( info );
        }
    }

    private void onClose( Session closedSession, CloseReason closeReason )
    {
        printDebug( "websocket connection closed: " + closedSession.getId() + " reason: " + closeReason );
        // compareAndSet clears the field only if the closed session is still current, so a
        // replaced session closing late cannot null out its successor.
        sessionRef.compareAndSet( closedSession, null );
        lastDisconnectedAtMs.set( System.currentTimeMillis() );
        // Deliberate closes by dispose or by the last unsubscribe leave no subscribers, so they
        // produce no notifications and no reconnect.
        if( disposed.get() || !hasSubscribers() )
        {
            return;
        }
        // Notify all subscribers of disconnect
        String reason = (closeReason != null) ? closeReason.toString() : "unknown";
        // Listeners hear onDisconnected on each unexpected close, and again with "max reconnect
        // attempts reached" if retries run out.
        notifySubscribersDisconnected( reason );
        // Schedule automatic reconnect
        scheduleReconnect();
    }

    /**
     * Iterates a snapshot so listener callbacks run outside mapLock; a listener that throws is
     * logged and the rest are still notified.
     */
    private void notifySubscribersDisconnected( String reason )
    {
        for( DVDataSubscriptionInfo info : getSubscriptionSnapshot() )
        {
            try
            {
                info.listener.onDisconnected( info.uuid, reason );
            }
            catch( Exception ex )
            {
                printDebug( "error notifying subscriber of disconnect", ex );
            }
        }
    }

    private void scheduleReconnect()
    {
        // One counter serves both close-triggered and failed-connect retries and is reset only by
        // onOpen. Example: attempt 7 computes 1000 × 64 = 64000 ms and is capped to 60000; attempt
        // 11 exceeds the limit, so no retry is scheduled and listeners are told instead.
        int attempt = reconnectAttempts.incrementAndGet();
        totalReconnectCount.incrementAndGet();
        if( attempt > RECONNECT_MAX_ATTEMPTS )
        {
            printDebug( "max reconnect attempts (" + RECONNECT_MAX_ATTEMPTS + ") reached, giving up" );
            notifySubscribersDisconnected( "max reconnect attempts reached" );
            return;
        }

        // Exponential backoff: 1s, 2s, 4s, 8s, 16s, 32s, 60s, 60s, 60s, 60s
        long delay = Math.min( RECONNECT_BASE_DELAY_MS * (1L << (attempt - 1)), RECONNECT_MAX_DELAY_MS );
        printDebug( "scheduling reconnect attempt " + attempt + " in " + delay + "ms" );

        try
        {
            // The task rechecks state because dispose or the last unsubscribe may happen during
            // the delay, and it goes through ensureConnected so the connecting flag still blocks a
            // parallel connect. After shutdownNow the executor rejects the task, and that
            // exception is caught below.
            executor.schedule( () -> {
                if( !disposed.get() && hasSubscribers() )
                {
                    ensureConnected();
                }
            }, delay, TimeUnit.MILLISECONDS );
        }
        catch( Exception ex )
        {
            printDebug( "error scheduling reconnect", ex );
        }
    }

    private void onError( Throwable throwable )
    {
        printDebug( "websocket error", throwable );
    }

    private void onMessage( String message )
    {
        if( disposed.get() )
        {
            return;
        }
        try
        {
            // Only messages that parse are counted. PING and AUTHORIZE are answered and go no
            // further; the error types and DATE_ROLL are logged and then still routed by id like
            // data. Any other type, including the empty string asText gives for a missing field,
            // goes straight to routing.
            JsonNode parsed = OBJECT_MAPPER.readTree( message );
            String type = parsed.path( "type" ).asText();
            totalMessageCount.incrementAndGet();

            switch( type )
            {
                case "PING":
                    totalPingCount.incrementAndGet();
                    sendPong();
                    return;
                case "AUTHORIZE":
                    totalAuthorizeCount.incrementAndGet();
                    sendAuthorizeResponse( parsed );
                    return;
                case "AUTH_ERROR":
                case "DATA_ERROR":
                case "UNEXPECTED_ERROR":
                    printDebug( "received SERVER ERROR: " + type + " - " + message );
                    break;
                case "DATE_ROLL":
                    printDebug( "received DATE_ROLL from server. May trigger stale listeners if unhandled." );
                    break;
            }
            handleMessage( parsed, message );
        }
        catch( Exception ex )
        {
            printDebug( "error processing websocket message", ex );
        }
    }

    private void sendPong()
    {
        try
        {
            // PONG is a one-way heartbeat — not request-response, no UUID
            ObjectNode pong = OBJECT_MAPPER.createObjectNode();
            // The heartbeat reply carries an empty id, null content and the current time.
            pong.put( "type", "PONG" );
            pong.put( "id", "" );
            pong.set( "content", OBJECT_MAPPER.nullNode() );
            pong.put( "timeStamp", System.currentTimeMillis() );
            send( pong.toString() );
        }
        catch( Exception ex )
        {
            printDebug( "error sending PONG", ex );
        }
    }

    private void handleMessage( JsonNode message, String rawMessage )
    {
        // Messages without an id are dropped without a log line. The list is copied under the lock
        // so delivery runs outside it and concurrent subscribe or unsubscribe cannot change it
        // mid-loop.
        String id = message.path( "id" ).asText( null );
        if( id == null || id.trim().isEmpty() )
        {
            return;
        }

        List<DVDataSubscriptionInfo> infos;
        synchronized( mapLock )
        {
            List<DVDataSubscriptionInfo> list = subscriberMap.get( id );
            infos = (list != null) ? new ArrayList<DVDataSubscriptionInfo>( list ) : null;
        }

        if( infos == null || infos.isEmpty() )
        {
            printDebug( "handleMessage no subscriber found for id: " + id );
            return;
        }

        for( DVDataSubscriptionInfo info : infos )
        {
            printDebug( "handleMessage routing message to subscriber uuid: " + info.uuid + ", subscriptionId: " + id + ", messageLength: " + rawMessage.length() );
            // Each delivery is its own task on the single-thread executor, so listeners receive
            // messages in arrival order and a slow listener delays every other one. The counters
            // move only when the listener call returns normally; an exception bumps errorCount and
            // is logged without affecting other listeners.
            CompletableFuture.runAsync( () -> {
                try
                {
                    info.listener.notifyDVDataUpdate( info.uuid, rawMessage );
                    info.updateCount.incrementAndGet();
                    info.lastUpdateMs.set( System.currentTimeMillis() );
                    printDebug( "handleMessage delivered to uuid: " + info.uuid + ", totalUpdates: " + info.updateCount.get() );
                }
                catch( Exception ex )
                {
                    info.errorCount.incrementAndGet();
                    printDebug( "error sending data to listener, uuid: " + info.uuid + ", totalErrors: " + info.errorCount.get(), ex );
                }
            }, executor );
        }
    }

    /**
     * Flattens every id's list into a new list under the lock; callers iterate the copy without
     * holding it.
     */
    private List<DVDataSubscriptionInfo> getSubscriptionSnapshot()
    {
        synchronized( mapLock )
        {
            List<DVDataSubscriptionInfo> snapshot = new ArrayList<DVDataSubscriptionInfo>();
            for( List<DVDataSubscriptionInfo> infos : subscriberMap.values() )
            {
                snapshot.addAll( infos );
            }
            return snapshot;
        }
    }

    /**
     * Caller must hold mapLock. The match requires the same uuid and the same listener instance,
     * and an emptied list is removed so subscriberMap.isEmpty() reliably means no subscriptions
     * remain.
     */
    private void removeFromSubscriberMap( DVDataSubscriptionInfo info )
    {
        List<DVDataSubscriptionInfo> list = subscriberMap.get( info.subscriptionId );
        if( list != null )
        {
            list.removeIf( existing -> existing.uuid.equals( info.uuid ) && existing.listener == info.listener );
            if( list.isEmpty() )
            {
                subscriberMap.remove( info.subscriptionId );
            }
        }
    }

    private void sendSubscription( DVDataSubscriptionInfo info )
    {
        printDebug( "sending subscription for uuid: " + info.uuid + ", subscriptionId: " + info.subscriptionId + ", type: " + info.subscribeType );
        // Sends the stored payload verbatim, so the server receives exactly what the widget passed
        // to subscribe.
        send( info.subscription );
    }

    private void sendServerUnsubscribe( String subscriptionId, String subscribeType )
    {
        // Example: id X subscribed with TABLE_DATA_SUBSCRIBE_UPDATE produces a
        // TABLE_DATA_UNSUBSCRIBE message for X with empty object content and the current time.
        String unsubscribeType = UNSUBSCRIBE_TYPE_MAP.get( subscribeType );
        if( unsubscribeType == null )
        {
            printDebug( "warning: no unsubscribe type mapped for subscribe type: " + subscribeType + ", subscriptionId: " + subscriptionId );
            return;
        }
        try
        {
            ObjectNode msg = OBJECT_MAPPER.createObjectNode();
            msg.put( "type", unsubscribeType );
            msg.put( "id", subscriptionId );
            msg.set( "content", OBJECT_MAPPER.createObjectNode() );
            msg.put( "timeStamp", System.currentTimeMillis() );
            printDebug( "sending server unsubscribe type: " + unsubscribeType + ", subscriptionId: " + subscriptionId );
            send( msg.toString() );
        }
        catch( Exception ex )
        {
            printDebug( "error sending server unsubscribe for subscriptionId: " + subscriptionId, ex );
        }
    }

    public void sendToServer( String inUuid, String message )
    {
        if( disposed.get() )
        {
            printDebug( "sendToServer called after disposal, uuid: " + inUuid );
            return;
        }
        if( message == null || message.trim().isEmpty() )
        {
            printDebug( "sendToServer called with null/empty message, uuid: " + inUuid );
            return;
        }
        // Only the word "reload", in any case and with surrounding whitespace, becomes a typed
        // reload; anything else goes to the server raw, and inUuid is then used only in the log
        // line.
        if( "reload".equalsIgnoreCase( message.trim() ) )
        {
            reload( inUuid );
            return;
        }
        printDebug( "sendToServer from uuid: " + inUuid + ", messageLength: " + message.length() );
        // Any other message is forwarded as-is
        send( message );
    }

    public void reload( String inUuid )
    {
        if( disposed.get() )
        {
            printDebug( "reload called after disposal, uuid: " + inUuid );
            return;
        }
        if( inUuid == null )
        {
            printDebug( "reload call with null uuid" );
            return;
        }

        String subscriptionId;
        String subscribeType;
        // Id and type are read under the lock, and the message is built and sent outside it.
        // Example: uuid X stored with TREE_DETAILS_DATA_SUBSCRIBE_NEW sends TREE_DATA_RELOAD with
        // id X.
        synchronized( mapLock )
        {
            DVDataSubscriptionInfo info = uuidMap.get( inUuid );
            if( info == null )
            {
                printDebug( "reload uuid: " + inUuid + " not found in subscriber map" );
                return;
            }
            subscriptionId = info.subscriptionId;
            subscribeType = info.subscribeType;
        }

        String reloadType = RELOAD_TYPE_MAP.get( subscribeType );
        if( reloadType == null )
        {
            printDebug( "warning: no reload type mapped for subscribe type: " + subscribeType + ", subscriptionId: " + subscriptionId );
            return;
        }

        try
        {
            ObjectNode msg = OBJECT_MAPPER.createObjectNode();
            msg.put( "type", reloadType );
            msg.put( "id", subscriptionId );
            msg.set( "content", OBJECT_MAPPER.createObjectNode() );
            msg.put( "timeStamp", System.currentTimeMillis() );
            printDebug( "sending server reload type: " + reloadType + ", subscriptionId: " + subscriptionId );
            send( msg.toString() );
        }
        catch( Exception ex )
        {
            printDebug( "error sending server reload for subscriptionId: " + subscriptionId, ex );
        }
    }

    private void sendTokenRefresh( String token )
    {
        // Sends one AUTHORIZE with the new token per active subscription id; with no open session
        // send drops them, and the next connect carries the stored token in its headers instead.
        List<String> subscriptionIds;
        synchronized( mapLock )
        {
            subscriptionIds = new ArrayList<String>( subscriberMap.keySet() );
        }
        printDebug( "sending token refresh to " + subscriptionIds.size() + " active subscription(s)" );
        for( String subscriptionId : subscriptionIds )
        {
            sendAuthorize( subscriptionId, token );
        }
    }

    private void sendAuthorizeResponse( JsonNode serverRequest )
    {
        // The reply reuses the server's request id, or "" when it has none. If no token is stored,
        // the user token is read again and cached for later replies and connects.
        String id = serverRequest.path( "id" ).asText( "" );
        String token = this.authToken;
        if( token == null || token.trim().isEmpty() )
        {
            token = resolveUserToken();
            if( token != null )
            {
                this.authToken = token;
            }
        }
        if( token == null || token.trim().isEmpty() )
        {
            printDebug( "unable to respond to AUTHORIZE - no token available" );
            return;
        }
        printDebug( "responding to AUTHORIZE request for id: " + id );
        sendAuthorize( id, token );
    }

    private void sendAuthorize( String id, String token )
    {
        try
        {
            ObjectNode msg = OBJECT_MAPPER.createObjectNode();
            msg.put( "type", "AUTHORIZE" );
            msg.put( "id", id );
            // The token goes out as the plain string value of "content".
            msg.put( "content", token );
            msg.put( "timeStamp", System.currentTimeMillis() );
            send( msg.toString() );
        }
        catch( Exception ex )
        {
            printDebug( "error sending AUTHORIZE response", ex );
        }
    }

    private void send( String message )
    {
        // Fire-and-forget: returns before the text is delivered, and failures are only counted and
        // logged in the callback. Anything sent while no session is open is dropped, not queued;
        // stored subscriptions come back through onOpen, while reloads, unsubscribes and forwarded
        // messages do not.
        Session currentSession = sessionRef.get();
        if( currentSession == null || !currentSession.isOpen() )
        {
            printDebug( "send skipped, session is null or closed" );
            return;
        }
        totalSendCount.incrementAndGet();
        currentSession.getAsyncRemote().sendText( message, new SendHandler()
        {
            @Override
            public void onResult( SendResult result )
            {
                if( !result.isOK() )
                {
                    totalSendFailCount.incrementAndGet();
                    printDebug( "send failed", result.getException() );
                }
            }
        } );
    }

    public String getDebugInfo()
    {
        // Each atomic is read separately, so the values can come from slightly different moments;
        // one "now" is used for every duration so they stay comparable.
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append( "=== DVDataMultiplexer Debug Info ===\n" );
        sb.append( "  wsUri:              " ).append( wsUri ).append( "\n" );
        sb.append( "  disposed:           " ).append( disposed.get() ).append( "\n" );
        sb.append( "  connecting:         " ).append( connecting.get() ).append( "\n" );
        sb.append( "  sessionOpen:        " ).append( isSessionOpen() ).append( "\n" );
        sb.append( "  authTokenPresent:   " ).append( authToken != null ).append( "\n" );
        sb.append( "  uptime:             " ).append( formatDuration( now - createdAtMs ) ).append( "\n" );
        sb.append( "  lastConnectedAt:    " ).append( formatTimestamp( lastConnectedAtMs.get() ) ).append( "\n" );
        sb.append( "  lastDisconnectedAt: " ).append( formatTimestamp( lastDisconnectedAtMs.get() ) ).append( "\n" );
        sb.append( "  reconnectAttempts:  " ).append( reconnectAttempts.get() ).append( "\n" );
        sb.append( "--- Global Counters ---\n" );
        sb.append( "  totalMessages:      " ).append( totalMessageCount.get() ).append( "\n" );
        sb.append( "  totalPings:         " ).append( totalPingCount.get() ).append( "\n" );
        sb.append( "  totalAuthorizes:    " ).append( totalAuthorizeCount.get() ).append( "\n" );
        sb.append( "  totalSends:         " ).append( totalSendCount.get() ).append( "\n" );
        sb.append( "  totalSendFails:     " ).append( totalSendFailCount.get() ).append( "\n" );
        sb.append( "  totalReconnects:    " ).append( totalReconnectCount.get() ).append( "\n" );

        List<DVDataSubscriptionInfo> snapshot = getSubscriptionSnapshot();
        sb.append( "--- Active Subscriptions: " ).append( snapshot.size() ).append( " ---\n" );
        for( DVDataSubscriptionInfo info : snapshot )
        {
            long lastUpdate = info.lastUpdateMs.get();
            sb.append( "  [" ).append( info.uuid ).append( " - " ).append( info.dvTitle ).append( "]\n" );
            sb.append( "    subscriptionId: " ).append( info.subscriptionId ).append( "\n" );
            sb.append( "    subscribedAt:   " ).append( formatTimestamp( info.subscribedAtMs ) ).append( "\n" );
            sb.append( "    updateCount:    " ).append( info.updateCount.get() ).append( "\n" );
            sb.append( "    lastUpdateAt:   " ).append( formatTimestamp( lastUpdate ) ).append( "\n" );
            sb.append( "    timeSinceUpdate:" ).append( (lastUpdate > 0) ? formatDuration( now - lastUpdate ) : "never" ).append( "\n" );
            sb.append( "    errorCount:     " ).append( info.errorCount.get() ).append( "\n" );
        }
        sb.append( "=== End Debug Info ===\n" );
        return sb.toString();
    }

    private static String formatTimestamp( long ms )
    {
        // Zero or negative means the event never happened. A new formatter is built per call
        // because SimpleDateFormat instances are not safe to share across threads; it uses the
        // default time zone.
        if( ms <= 0 )
        {
            return "never";
        }
        return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( new Date( ms ) );
    }

    private static String formatDuration( long ms )
    {
        // Larger units truncate. Example: 3725000 ms gives 3725 s, 62 min and 1 h, printed as "1h
        // 2m 5s"; 90500 ms gives "1m 30s"; 999 ms gives "999ms".
        if( ms < 1000 )
        {
            return ms + "ms";
        }
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        if( hours > 0 )
        {
            return hours + "h " + (minutes % 60) + "m " + (seconds % 60) + "s";
        }
        if( minutes > 0 )
        {
            return minutes + "m " + (seconds % 60) + "s";
        }
        return seconds + "s";
    }

    private void closeSessionQuietly()
    {
        // Nulling sessionRef before closing stops send from using the session, and leaves
        // onClose's compareAndSet nothing to clear.
        Session currentSession = sessionRef.getAndSet( null );
        closeSessionQuietly( currentSession );
    }

    private void closeSessionQuietly( Session currentSession )
    {
        // Tolerates null, and an IOException from close is logged rather than thrown, so teardown
        // paths always continue.
        if( currentSession == null )
        {
            return;
        }
        try
        {
            currentSession.close();
        }
        catch( IOException ex )
        {
            printDebug( "error closing websocket session", ex );
        }
    }

    private static void printDebug( int debugLevel, String string )
    {
        // Logs only when the given level is at or below TPP_DEBUG_LEVEL.
        if( debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL )
        {
            printDebug( string );
        }
    }

    private static void printDebug( String string )
    {
        // Every line written through StringOut carries the class-name prefix so this client's
        // output can be picked out of shared logs.
        StringOut.println( DVMULTIPLEXER + ": " + string );
    }

    private static void printDebug( String string, Throwable e )
    {
        StringOut.printException( DVMULTIPLEXER + ": " + string, e );
    }

    private static void printDebug( Throwable e )
    {
        StringOut.printException( DVMULTIPLEXER, e );
    }
}
