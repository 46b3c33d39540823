/*
 * Groups several NSubConnection objects that share one server into a single logical connection and
 * sends each outgoing request to one of them. The constructor first builds the packet readers
 * named in the connection features bundle. It then creates one subconnection per entry of the
 * static subConnectionTypes array, or a lone oe subconnection when the server type is 16, keyed by
 * type name in subConnectionMap. Requests are routed by key or by service group through the two
 * getSubConnection methods; in single connection mode every market key folds onto quote. Login
 * runs on quote first and passes its secondary token to the others, while a lost market connection
 * tears down the market subconnections, rebuilds them unconnected and calls a reconnect helper.
 */
package com.rentazo.fa.data;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NConnection;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PacketInfo;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.PendingRequestCollection;
import com.rentazo.connection.PendingRequestCompleteListener;
import com.rentazo.connection.ServerInfo;
import com.rentazo.connection.ServerSharedVariableData;
import com.rentazo.event.ConnectionEvent;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.RSAAuthenticationEvent;
import com.rentazo.fa.data.connection.MDReconnect;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.ConnectionFeaturesBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Represents a logical connection to a NTierServer. The NServerConnection is
 * comprised of NSubConnection objects.
 */
public class NServerConnection
{
    /**
     * Shared by every instance. setupReaders asks it for a reader class under each key, and a key
     * it maps to nothing yields null, so that reader is skipped.
     */
    private static ResourceHandler connectionFeaturesHandler = ResourceManager
            .getResourceHandler(ConnectionFeaturesBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    /**
     * Static Guava EventBus shared by all instances. login posts plain String progress messages to
     * it: the logging-in step, each secondary login, and the final success or hex error code.
     */
    public final static EventBus NSERVER_CONNECTION_EVENT_BUS = new EventBus();

    /**
     * Owned by this object and never replaced, so it stays the same object when
     * recreateSubconnections rebuilds the subconnections. On a lost market data connection it is
     * handed to userData.addPendingRequests before teardown.
     */
    private final PendingRequestCollection pendingRequestCollection = new PendingRequestCollection();

    /**
     * Each reader field is filled by setupReaders when the features bundle names a class for it.
     * Otherwise it stays null until its setter is called, and its getter returns null.
     */
    private PacketReader quoteReader;
    private PacketReader optionChainReader;
    private PacketReader newsReader;
    private PacketReader filterReader;
    private PacketReader historyReader;
    private PacketReader mMReader;
    /**
     * setupReaders never fills oEReader; only setOEReader sets it.
     */
    private PacketReader oEReader;
    private PacketReader reverseFilterReader;

    /**
     * Returns the reader built for the customerFieldReader bundle key, or null when the bundle
     * gives no class for it and no setter was called.
     */
    public PacketReader getCustomerFieldReader()
    {
        return customerFieldReader;
    }

    private PacketReader customerFieldReader;
    private PacketReader economicIndicatorReader;
    /**
     * Like oEReader, fieldReader is not filled by setupReaders; only setFieldReader sets it.
     */
    private PacketReader fieldReader;
    private PacketReader fieldServerReader;
    private PacketReader blockPrintReader;
    private PacketReader authReader;
    private PacketReader routerReader;

    private PacketReader lmeActiveReader;

    private PacketReader mlsYieldSymbolReader;

    /**
     * Holds every reader setupReaders creates, in creation order, and notifyReaders walks it after
     * a successful login. In this class it is filled only during construction. Readers given
     * through the public setters are not added.
     */
    protected final Collection<PacketReader> packetReaders = new Vector<PacketReader>();

    /**
     * These strings serve three roles: SubConnectionType names, subConnectionMap keys, and the
     * arguments of getSubConnection(String).
     */
    private static final String QUOTE_SUBCONNECTION = "quote";
    private static final String DOB_SUBCONNECTION = "dob";
    private static final String HISTORY_SUBCONNECTION = "history";
    private static final String OPTION_SUBCONNECTION = "option";
    private static final String OE_SUBCONNECTION = "oe";
    private static final String MISC_SUBCONNECTION = "misc";
    protected static final String SECURE_CONNECTION = "secure";

    /**
     * getCompanyNamesMinusIdeaLink takes this entry out of its copy of the company list.
     */
    private static final String IDEALINK_DOMAIN = "IDEALINK";

    // Default max queue size per subconnection
    private static final int DEFAULT_MAX_QUEUE_SIZE = 1000;

    private static final String MAIN_SUBCONNECTION = QUOTE_SUBCONNECTION;

    /**
     * Names each kind of subconnection and its read queue limit. The name doubles as the
     * subConnectionMap key, so getKey and getName return the same string.
     */
    public static enum SubConnectionType
    {
        QUOTE(QUOTE_SUBCONNECTION),
        DOB(DOB_SUBCONNECTION),
        HISTORY(HISTORY_SUBCONNECTION),
        OPTION(OPTION_SUBCONNECTION),
        OE(OE_SUBCONNECTION),
        /**
         * The only type with its own limit: 2000 instead of DEFAULT_MAX_QUEUE_SIZE, which is 1000.
         */
        MISC(MISC_SUBCONNECTION, 2000),
        SECURE(SECURE_CONNECTION);

        private final String name;

        private final int readQueueMaxSize;

        private SubConnectionType(final String name)
        {
            this.name = name;
            this.readQueueMaxSize = DEFAULT_MAX_QUEUE_SIZE;
        }

        private SubConnectionType(final String name, final int readQueueMaxSize)
        {
            this.name = name;
            this.readQueueMaxSize = readQueueMaxSize;
        }

        public String getKey()
        {
            return name;
        }

        public String getName()
        {
            return name;
        }

        public int getReadQueueMaxSize()
        {
            return readQueueMaxSize;
        }

        /**
         * Matching ignores case, so "Quote" and "QUOTE" both give QUOTE. An unknown name gives
         * null, and so does a null name, because equalsIgnoreCase returns false for null. Callers
         * must therefore check the result.
         */
        public static SubConnectionType lookup(final String name)
        {
            for (SubConnectionType type : SubConnectionType.values())
            {
                if (type.getName().equalsIgnoreCase(name))
                {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Both single-connection arrays are built from this type. quote is also where login starts,
     * and where processRequestPacket and processMessage go.
     */
    private static final SubConnectionType MAIN_SUBCONNECTION_TYPE = SubConnectionType.QUOTE;

    /**
     * Holds the keys of every subconnection a market data server can have, whichever creation
     * array is active; oe is kept apart in OE_CONNECTION_KEYS. Both sets are Guava immutable sets,
     * so add or remove throws UnsupportedOperationException.
     */
    public static final Set<String> MARKET_CONNECTION_KEYS = ImmutableSet
            .of(QUOTE_SUBCONNECTION, DOB_SUBCONNECTION, HISTORY_SUBCONNECTION,
                    OPTION_SUBCONNECTION, SECURE_CONNECTION, MISC_SUBCONNECTION);

    public static final Set<String> OE_CONNECTION_KEYS = ImmutableSet
            .of(OE_SUBCONNECTION);

    private static final SubConnectionType[] SUB_CONNECTION_KEYS = {
            SubConnectionType.QUOTE, SubConnectionType.DOB,
            SubConnectionType.HISTORY, SubConnectionType.OPTION,
            SubConnectionType.MISC };

    private static final SubConnectionType[] SINGLE_SUB_CONNECTION_KEYS = { MAIN_SUBCONNECTION_TYPE };

    private static final SubConnectionType[] SUB_CONNECTION_KEYS_SECURE = {
            SubConnectionType.QUOTE, SubConnectionType.DOB,
            SubConnectionType.HISTORY, SubConnectionType.OPTION,
            SubConnectionType.MISC, SubConnectionType.SECURE };

    private static final SubConnectionType[] SINGLE_SUB_CONNECTION_KEYS_SECURE = {
            MAIN_SUBCONNECTION_TYPE, SubConnectionType.SECURE };

    /**
     * Static, so every instance builds the same set of subconnections. The static initializer
     * replaces this initial value; it runs after this field initializer because it comes later in
     * the class. The array order is the order in which createSubConnections builds and puts
     * entries.
     */
    private static SubConnectionType[] subConnectionTypes = SUB_CONNECTION_KEYS_SECURE;

    private DataSource userData;

    /**
     * Keyed by SubConnectionType name. As a ConcurrentHashMap it lets the many loops over values()
     * keep running while a rebuild removes and puts entries, without
     * ConcurrentModificationException. Such a loop may or may not see those changes.
     */
    private final ConcurrentHashMap<String, NSubConnection> subConnectionMap = new ConcurrentHashMap<String, NSubConnection>();

    /**
     * Not final, because recreateSubconnections replaces it with a new ServerInfo built from the
     * old one. Later events, getIpAddress, getPort and toString then use the new object.
     */
    private ServerInfo serverInfo;

    /**
     * Kept so recreateSubconnections builds the new subconnections with the same TCP_NODELAY
     * choice the constructor used.
     */
    private final boolean tcpNoDelay;

    /**
     * Lock for setConnectionLost: only one subconnection at a time can run the lost-connection
     * handling.
     */
    private final Object subconnectionMonitorSemaphore = new Object();

    /**
     * A CopyOnWriteArrayList, so add and remove copy the backing array and never disturb an
     * iteration already in progress.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    /**
     * Both flags are read once in the static initializer. Boolean.getBoolean is true only when the
     * system property is set to "true", ignoring case.
     */
    private static final boolean singleConnectionMode;
    private static boolean noSecureConnection;

    /**
     * When true, saveSetting, send2017ReadSettingsBody and send2017SettingsListRequest go through
     * the secure subconnection (group 80 with isSecure true) instead of group 10.
     */
    private static final boolean ENCRYPT_ALL;

    /**
     * Last value handed out by getNewRequestID. The static initializer sets it to 2, so the first
     * ID returned is 3. It is shared by all instances.
     */
    private static int lastRequestID;
    /**
     * Lock for getNewRequestID. The static initializer creates it, so it exists before any code
     * can call that method.
     */
    private static Object requestIDSync;

    /**
     * Constructs new NServerConnection from specified serverInfo.
     *
     * @param serverInfo Server information.
     * @param doConnect  if true a connection attempt is performed to the tcp stream.
     * @param tcpNoDelay Specifies whether TCP_NODELAY option should be set while
     *                   establishing connection or not.
     */
    public NServerConnection(final ServerInfo serverInfo,
            final boolean doConnect, final boolean tcpNoDelay)
    {
        this(serverInfo, doConnect, tcpNoDelay, true);
    }

    /**
     * Constructs new NServerConnection from specified serverInfo.
     *
     * @param serverInfo Server information.
     * @param doConnect  if true a connection attempt is performed to the tcp stream.
     * @param tcpNoDelay Specifies whether TCP_NODELAY option should be set while
     *                   establishing connection or not.
     * @param createSubconnections not used.
     */
    public NServerConnection(final ServerInfo serverInfo,
            final boolean doConnect, final boolean tcpNoDelay,
            final boolean createSubconnections)
    {
        // serverInfo and tcpNoDelay must be set first: createSubConnections is given them now, and
        // recreateSubconnections rereads both fields later.
        this.serverInfo = serverInfo;
        this.tcpNoDelay = tcpNoDelay;

        // Readers are created and bound to this object before any subconnection exists.
        setupReaders();

        // With doConnect false the subconnections are built without a connection attempt, and
        // connect or doConnect must be called later.
        createSubConnections(serverInfo, doConnect, tcpNoDelay);
    }

    /**
     * Protected and called from the constructor, so an override runs before a subclass's own field
     * initializers. Each entry is put under its key. Calling this again, as recreateSubconnections
     * does, therefore replaces entries with matching keys and leaves any others in place.
     */
    protected void createSubConnections(final ServerInfo serverInfo,
            final boolean doConnect, final boolean tcpNoDelay)
    {
        if (serverInfo.getType() == 16)
        {
            StringOut.println("Initializing subconnection for "
                    + serverInfo.toString());

            NSubConnection subConnection = new NSubConnection(this, serverInfo,
                    doConnect, tcpNoDelay, SubConnectionType.OE);

            subConnectionMap.put(OE_SUBCONNECTION, subConnection);
        }
        else
        {
            StringOut.println("Initializing subconnections for "
                    + serverInfo.toString());

            // Example: in multi-connection mode with a secure connection this builds quote, dob,
            // history, option, misc and secure, in that order.
            for (SubConnectionType subConnectionType : subConnectionTypes)
            {
                final String key = subConnectionType.getKey();

                NSubConnection subConnection = new NSubConnection(this,
                        serverInfo, doConnect, tcpNoDelay, subConnectionType);

                subConnectionMap.put(key, subConnection);
            }
        }
    }

    /**
     * Gets user data.
     *
     * @return user data.
     */
    public DataSource getUserData()
    {
        return userData;
    }

    /**
     * Sets user data.
     *
     * @param userData user data.
     */
    public void setUserData(final DataSource userData)
    {
        // Stores the value and pushes it to every current subconnection. Subconnections added
        // later get it only when this is called again, as recreateSubconnections does.
        this.userData = userData;
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.setUserData(userData);
        }
    }

    /**
     * Sends a customer fields request to misc subconnection.
     *
     * @param fieldListRequestID Unique identifier for this request.
     */
    public void sendCustomerFieldsRequest(final short fieldListRequestID)
    {
        // Goes through getSubConnection(String), so in single connection mode this lands on the
        // quote subconnection.
        getSubConnection(MISC_SUBCONNECTION).sendCustomerFieldsRequest(
                fieldListRequestID);
    }

    /**
     * Gets the subconnection associated with the specified key.
     *
     * @param key Key identifying desired subconnection.
     * @return Subconnection associated with the specified key or null if no
     *         mapping exists.
     */
    public NSubConnection getSubConnection(final String key)
    {
        // In single connection mode only oe and secure keep their own entries, and every other
        // key, including unknown or null ones, resolves to quote. oe is matched ignoring case but
        // then looked up with the caller's exact spelling. Outside single mode the key is used as
        // given: an absent key returns null, and a null key makes ConcurrentHashMap.get throw
        // NullPointerException.
        NSubConnection foundSubConnection = null;
        if (singleConnectionMode)
        {
            if (OE_SUBCONNECTION.equalsIgnoreCase(key))
            {
                foundSubConnection = subConnectionMap.get(key);
            }
            else if (SECURE_CONNECTION.equalsIgnoreCase(key))
            {
                foundSubConnection = subConnectionMap.get(SECURE_CONNECTION);
            }
            else
            {
                foundSubConnection = subConnectionMap.get(QUOTE_SUBCONNECTION);
            }
        }
        else
        {
            foundSubConnection = subConnectionMap.get(key);
        }

        return foundSubConnection;
    }

    /**
     * Gets the subconnection associated with the specified service group.
     *
     * @param group Service type/group.
     * @return Subconnection associated with the specified key.
     */
    protected NSubConnection getSubConnection(final int group,
            final boolean isSecure)
    {
        // isSecure overrides the group: any group with isSecure true goes to secure. Otherwise the
        // switch maps groups to keys, and every other group falls to misc, such as 10, 37, 83, 117
        // or 146 used by callers here. The key then passes through getSubConnection(String), so in
        // single connection mode a group 25 request ends on quote, not option.
        String key = MISC_SUBCONNECTION;

        if (isSecure)
        {
            key = SECURE_CONNECTION;
        }
        else
        {
            switch (group)
            {
            case 11:
            case 12:
            case 14:
            {
                key = QUOTE_SUBCONNECTION;
            }
                break;

            case 15:
            case 16:
            case 20:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            {
                key = HISTORY_SUBCONNECTION;
            }
                break;

            case 24:
            case 40:
            case 106:
            {
                key = DOB_SUBCONNECTION;
            }
                break;

            case 25:
            case 28:
            {
                key = OPTION_SUBCONNECTION;
            }
                break;

            default:
            {
                key = MISC_SUBCONNECTION;
            }
            }
        }

        return getSubConnection(key);
    }

    /**
     * Removes market data being streamed.
     * <p>
     * One specifies this method with an SymbolData, a stream gets closed.
     *
     * @param inSymbolData symbol of market data to cancel stream.
     */
    public void unSubscribeSymbol(final SymbolData inSymbolData)
    {
        // Options go to option; everything else, including null, goes to quote, and a null symbol
        // is passed on to that subconnection unchanged.
        if ((inSymbolData != null) && inSymbolData.isAnyOption())
        {
            getSubConnection(OPTION_SUBCONNECTION)
                    .unSubscribeSymbol(inSymbolData);
        }
        else
        {
            getSubConnection(QUOTE_SUBCONNECTION).unSubscribeSymbol(
                    inSymbolData);
        }
    }

    /**
     * Starts market data being streamed from the server.
     *
     * @param inSymbolData symbol of market data to stream.
     * @param doFlush      setting whether or not the socket is flushed after the fact.
     */
    public void subscribeSymbol(final SymbolData inSymbolData,
            final boolean doFlush)
    {
        // Same choice as unSubscribeSymbol: any option goes to option, and any other symbol or
        // null goes to quote.
        String subConnectionString = QUOTE_SUBCONNECTION;
        if ((inSymbolData != null) && inSymbolData.isAnyOption())
        {
            subConnectionString = OPTION_SUBCONNECTION;
        }

        NSubConnection subConnection = getSubConnection(subConnectionString);
        subConnection.subscribeSymbol(inSymbolData, doFlush);
    }

    /**
     * Subscribes an orphan option symbol on the option subconnection.
     *
     * @param symData symbol to be subscribed.
     * @param doFlush if set, the socket is flushed after the fact, otherwise it isn't.
     */
    public void subscribeOrphanOptionSymbol(final SymbolData symData,
            final boolean doFlush)
    {
        // Always option, whatever the symbol; in single connection mode that resolves to quote.
        final String subConnectionString = OPTION_SUBCONNECTION;
        NSubConnection subConnection = getSubConnection(subConnectionString);
        subConnection.subscribeOrphanOptionSymbol(symData, doFlush);
    }

    /**
     * Reports an SDKSymbolSubscribe on the quote subconnection.
     *
     * @param dynamicSymInfo symbol info.
     * @param subscribeInfo  info about subscription (type, rate, message id)
     */
    public void reportSDKSymbolSubscribe(final TSymInfo dynamicSymInfo,
            final SDKSymbolSubscribedInfo subscribeInfo)
    {
        String subConnectionString = QUOTE_SUBCONNECTION;
        NSubConnection subConnection = getSubConnection(subConnectionString);
        subConnection.reportSDKSymbolSubscribe(dynamicSymInfo, subscribeInfo);
    }

    public static int getNewRequestID()
    {
        // The increment and read happen under one lock, so concurrent callers on any instance
        // never receive the same value. Example: after the static initializer sets 2, successive
        // calls return 3, 4, 5. Past Integer.MAX_VALUE, int arithmetic wraps to negative values.
        synchronized (requestIDSync)
        {
            return ++lastRequestID;
        }
    }

    /**
     * Sends a message to the location determined by the message group.
     *
     * @param inGroup     service type or group.
     * @param inMessage   message identifier.
     * @param inRequestID unique identifier for request.
     * @param inData      message.
     * @param doFlush     setting whether or not the socket should be flushed.
     */
    public void send(final short inGroup, final short inMessage,
            final int inRequestID, final byte[] inData, final boolean doFlush)
    {
        // Routes by group with isSecure false and forwards every argument, including the group
        // itself, to the chosen subconnection.
        getSubConnection(inGroup, false).send(inGroup, inMessage, inRequestID,
                inData, doFlush);
    }

    /**
     * Sends a message to the location determined by the message group.
     *
     * @param inGroup     service type or group.
     * @param inMessage   message identifier.
     * @param requestId   pending request.
     * @param inData      message.
     * @param doFlush     setting whether or not the socket should be flushed.
     */
    public void send(final short inGroup, final short inMessage,
            final PendingRequest requestId, final byte[]  inData, final boolean doFlush)
    {
        getSubConnection(inGroup, false).send(inGroup, inMessage, requestId,
                inData, doFlush);
    }

    /**
     * Sends a message to the location determined by the message group.
     *
     * @param inGroup     service type or group.
     * @param inMessage   message identifier.
     * @param inRequestID unique identifier for request.
     * @param inData      message.
     * @param doFlush     setting whether or not the socket should be flushed.
     */
    public void send(final short inGroup, final short inMessage,
            final int inRequestID, final byte[] inData,
            final NRequestListener listener, final boolean doFlush)
    {
        getSubConnection(inGroup, false).send(inGroup, inMessage, inRequestID,
                inData, listener, doFlush);
    }

    /**
     * Sends a message to the location determined by the message group.
     *
     * @param inGroup     service type or group.
     * @param inMessage   message identifier.
     * @param inRequestID unique identifier for request.
     * @param inData      message.
     * @param doFlush     setting whether or not the socket should be flushed.
     */
    public void send(final short inGroup, final short inMessage,
            final int inRequestID, final byte[] inData, final boolean doFlush,
            final boolean isSecure)
    {
        // The only send overload that can reach the secure subconnection. With isSecure true the
        // group is still sent but no longer picks the subconnection.
        getSubConnection(inGroup, isSecure).send(inGroup, inMessage,
                inRequestID, inData, doFlush);
    }

    /**
     * @return Server IP Address.
     */
    public String getIpAddress()
    {
        return serverInfo.getIpAddress();
    }

    public ServerInfo getServerInfo()
    {
        return serverInfo;
    }

    /**
     * Connects all subconnections.
     *
     * @return true if every subconnection was able to connect.
     */
    public boolean connect()
    {
        // Calls connect on every subconnection even after one fails, and returns true only when
        // all succeeded. With an empty map it returns true.
        boolean connected = true;
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            boolean subConnected = subConnection.connect();
            if (!subConnected)
            {
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Closes the connection of every subconnection.
     */
    public void closeConnection()
    {
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.closeConnection();
        }
    }

    /**
     * Stops reading on every subconnection.
     */
    public void stopReading()
    {
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.stopReading();
        }
    }

    public boolean isConnected()
    {
        // True only when every current subconnection reports connected, and true for an empty map.
        // After disconnectAllMarketDataConnections removes entries, only the remaining ones are
        // checked.
        boolean connected = true;
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            boolean subConnected = subConnection.isConnected();
            if (!subConnected)
            {
                connected = false;
            }
        }
        return connected;
    }

    /**
     * @return the port
     */
    public int getPort()
    {
        return serverInfo.getPort();
    }

    public void doConnect() throws IOException
    {
        // Unlike connect, this stops at the first subconnection whose doConnect throws
        // IOException, and later subconnections are not tried.
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.doConnect();
        }
    }

    public ArrayList<String> getCompanyNamesMinusIdeaLink()
    {
        // The new ArrayList holds its own references, so removing IDEALINK_DOMAIN leaves the misc
        // subconnection's list unchanged. remove(Object) takes out only the first match.
        ArrayList<String> companyNamesCopy = new ArrayList<String>(getSubConnection(
                MISC_SUBCONNECTION).getCompanyNames());
        if (companyNamesCopy.contains(IDEALINK_DOMAIN))
        {
            companyNamesCopy.remove(IDEALINK_DOMAIN);
        }

        return companyNamesCopy;
    }

    public ArrayList<String> getCompanyNames()
    {
        // Unlike getCompanyNamesMinusIdeaLink, this method makes no copy of its own and returns
        // whatever list the misc-routed subconnection gives.
        return getSubConnection(
                MISC_SUBCONNECTION).getCompanyNames();
    }

    /**
     * Requests the center mappings.
     */
    public void sendGetCenterMappings()
    {
        // No case of the routing switch lists group 10, so it goes to misc, or to quote in single
        // connection mode.
        getSubConnection(10, false)
        .sendGetCenterMappings();
    }

    /**
     * Gets the field request for the specified request id, from where putFieldRequest keeps it.
     */
    public Object getFieldRequest(final int pendRecID)
    {
        // Routed by whatever group ServerSharedVariableData.serviceType holds at call time.
        // putFieldRequest, removeFieldRequest, subscribeFID and unSubscribeNewsField use the same
        // lookup, so they reach the same subconnection while that value stays the same.
        return getSubConnection(ServerSharedVariableData.serviceType, false)
                .getFieldRequest(pendRecID);
    }

    public void putFieldRequest(final int requestID, final Filter inFilter)
    {
        getSubConnection(ServerSharedVariableData.serviceType, false)
        .putFieldRequest(requestID, inFilter);
    }

    /**
     * Handles a password change request.
     *
     * @param password     current password.
     * @param newPassword  new password.
     */
    public void changePassword(final CryptStore password,
            final CryptStore newPassword)
    {
        // Group 80 with isSecure true always selects the secure key; the group value plays no part
        // in that choice.
        getSubConnection(80, true)
        .changePassword(password, newPassword);
    }

    public void saveSetting(final int sourceType, final String settingName,
            final byte[] settingData, final String userID, final String domainID)
    {
        NSubConnection subcon;
        if (ENCRYPT_ALL)
        {
            subcon = getSubConnection(
                    80, true);
        }
        else
        {
            subcon = getSubConnection(
                    10, false);
        }
        if (subcon != null)
        {
            subcon.saveSetting(sourceType, settingName, settingData, userID,
                    domainID);
        }
    }

    public void sendDebugFiles(final String postID, final byte[] filesData)
    {
        // Group 12 routes to quote.
        getSubConnection(12, false)
        .sendDebugFiles(postID, filesData);
    }

    public void reconnectService(final int serviceType)
    {
        // Broadcast: each current subconnection receives the same serviceType.
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.reconnectService(serviceType);
        }
    }

    public int getReadQueueSize()
    {
        // Sums the read queue sizes of all current subconnections: for example, 3 on quote and 5
        // on misc give 8. It returns 0 for an empty map.
        int queueSize = 0;
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            int subQueueSize = subConnection.getReadQueueSize();
            queueSize += subQueueSize;
        }
        return queueSize;
    }

    public HashMap<Integer, Object> getLoginResponseSettings()
    {
        return getSubConnection(MISC_SUBCONNECTION).getLoginResponseSettings();
    }

    public int login(final MDCredentials credentials) throws IOException, GeneralSecurityException
    {
        // Token credentials skip the first progress message; all other credentials post it.
        if (!(credentials instanceof MDIdPTokenCredentials))
        {
	        NSERVER_CONNECTION_EVENT_BUS.post("Logging in");
        }
        ConnectionEvent connectionEvent;

        // Login always starts on quote. It is taken through getSubConnection, which returns the
        // quote entry in either mode.
        NSubConnection mainConnection = getSubConnection(QUOTE_SUBCONNECTION);

        // Zero means success. Any other value is an error code, which is returned unchanged and
        // reported in hex.
        int error = mainConnection.loginPrimary(credentials);

        if (error == 0)
        {
            // The token produced by the primary login is passed to every secondary login below.
            long secondaryLoginToken = mainConnection.getSecondaryLoginToken();

            Collection<NSubConnection> subConnections = subConnectionMap
                    .values();
            // Every other subconnection is tried even after one fails, so error ends as the last
            // nonzero secondary code. Example: secondaries returning 0, 7, 0 and 9 make login
            // return 9.
            for (NSubConnection subConnection : subConnections)
            {
                // main connection has already been logged in, don't re-login to it.
                if (subConnection != mainConnection)
                {
                    NSERVER_CONNECTION_EVENT_BUS.post("Logging in sub connection: " + subConnection
                            .getDescription());
                    int subError = subConnection.loginSecondary(credentials,
                            secondaryLoginToken);

                    //if any individual subconnection logins fail, we want to indicate this as an overall error.
                    // If there are multiple errors, we just report the last one.
                    if (subError != 0)
                    {
                        error = subError;
                    }
                }
            }

        }

        if (error == 0)
        {
            // Runs only when every login returned 0. Readers are told the connection is up, each
            // subconnection renews its subscriptions, and a ConnectionEvent of type 5 is posted
            // under "ServerConnection" before the success message.
            notifyReaders();

            renewSubscriptions();

            connectionEvent = new ConnectionEvent(this,
                    5, serverInfo);
            EventRegistry.postEvent("ServerConnection", connectionEvent);

            NSERVER_CONNECTION_EVENT_BUS.post("Login success");
        }
        else
        {
            // On error nothing is renewed and no ConnectionEvent is posted. For example, an error
            // of 255 prints as "Login error: 0xff".
            NSERVER_CONNECTION_EVENT_BUS.post("Login error: 0x" + Integer.toHexString(error));
        }

        return error;
    }

    /**
     * Sends an OAuth token request on the secure subconnection.
     */
    public void sendOAuthTokenRequest()
    {
        getSubConnection(SECURE_CONNECTION).sendOAuthTokenRequest();
    }

    private void renewSubscriptions()
    {
        // Called only from login, after every login succeeded; it passes 0 to each subconnection.
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.renewSubscriptions(0);
        }
    }

    /**
     * outputs the contents of pendingRequests to the given builder.
     */
    public void printPendingRequests(final StringBuilder sb)
    {
        pendingRequestCollection.printRequests(sb);
    }

    /**
     * outputs the contents of pendingRequests to the log file.
     */
    public void printPendingRequests()
    {
        pendingRequestCollection.printRequests();
    }

    /**
     * @return # requests pending.
     */
    public int getPendingRequestSize()
    {
        return pendingRequestCollection.size();
    }

    /**
     * Adds a PendingRequest to the collection.
     *
     * @param pendingRequest the request.
     */
    protected void addPendingRequest(final PendingRequest pendingRequest)
    {
        // Protected, so code in this package or in subclasses can add to the collection this
        // object keeps across subconnection rebuilds.
        pendingRequestCollection.addRequest(pendingRequest);
    }

    /**
     * gets a pending request from the pending request collection
     *
     * @param requestId the requested id
     * @return PendingRequest
     */
    public PendingRequest getPendingRequest(final int requestId)
    {
        return pendingRequestCollection.get(requestId);
    }

    /**
     * Removes a pending request from the pending request collection.
     *
     * @param requestId request id that is being removed.
     */
    public void removePendingRequest(final int requestId)
    {
        pendingRequestCollection.removeRequest(requestId);
    }

    public void addPendingRequestCompleteListener(
            final PendingRequestCompleteListener listener)
    {
        pendingRequestCollection.addPendingRequestCompleteListener(listener);
    }

    public void removePendingRequestCompleteListener(
            final PendingRequestCompleteListener listener)
    {
        pendingRequestCollection.removePendingRequestCompleteListener(listener);
    }

    /**
     * clears out all connections
     */
    public void clearConnections()
    {
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.clearConnections();
        }
    }

    /**
     * Sends a message requesting for tick table's
     *
     * @param tickTableMessage tick table message.
     */
    public void sendGetTickRuleTables(final short tickTableMessage)
    {
        getSubConnection(MISC_SUBCONNECTION).sendGetTickRuleTables(tickTableMessage);
    }

    /**
     * Sends the terms & conditions acceptance time to the server
     *
     * @param timestampLong the user's terms & conditions acceptance timestamp
     */
    public void sendTermAndConditionsAcceptanceTime(final String timestampLong)
    {
        getSubConnection(10, false)
        .sendTermAndConditionsAcceptanceTime(timestampLong);
    }

    public void sendGetSettlementDate(final int exchangeCode,
            final long tradeSec, final long secondaryRequestIndex)
    {
        getSubConnection(10, false)
        .sendGetSettlementDate(exchangeCode, tradeSec, secondaryRequestIndex);
    }

    public void sendReadSettingsBody(final SettingsData settingsData)
    {
        getSubConnection(10, false)
        .sendReadSettingsBody(settingsData);
    }

    /**
     * Same ENCRYPT_ALL choice and null check as saveSetting.
     */
    public void send2017ReadSettingsBody(final SettingsData settingsData)
    {
        NSubConnection subcon;
        if (ENCRYPT_ALL)
        {
            subcon = getSubConnection(
                    80, true);
        }
        else
        {
            subcon = getSubConnection(
                    10, false);
        }
        if (subcon != null)
        {
            subcon.send2017ReadSettingsBody(settingsData);
        }
    }

    public void sendRefresh(final TSymInfo symInfo,
            final SymbolData fullSymData)
    {
        // Group 14 routes to quote.
        getSubConnection(14, false)
        .sendRefresh(symInfo, fullSymData);
    }

    public void sendResolveOptionString(final SymbologyInfo info,
            final NSymbolResolveListener listener)
    {
        // Group 25 routes to option, or to quote in single connection mode.
        getSubConnection(25, false)
        .sendResolveOptionString(info, listener);
    }

    public void sendResolveString(SymbologyInfo info,
            NSymbolResolveListener listener)
    {
        // Group 37 is not in the switch, so plain symbols and a null info resolve on misc. Options
        // switch to group 25 and thus to option.
        short subConnectionID = 37;

        if (info != null && info.isOption())
        {
            subConnectionID = 25;
        }

        getSubConnection(subConnectionID, false).sendResolveString(info,
                listener);
    }

    public void sendSettingsListRequest(final String company_name,
            final String user_name, final int type, NRequestListener listener)
    {
        NSubConnection subcon;
        // Unlike send2017SettingsListRequest, this always uses group 10 and ignores ENCRYPT_ALL.
        subcon = getSubConnection(10, false);
        subcon.sendSettingsListRequest(company_name, user_name, type, listener);
    }

    public void send2017SettingsListRequest(final String company_name,
            final String user_name, final int type, NRequestListener listener)
    {
        NSubConnection subcon;
        if (ENCRYPT_ALL)
        {
            subcon = getSubConnection(
                    80, true);
        }
        else
        {
            subcon = getSubConnection(
                    10, false);
        }
        if (subcon != null)
        {
            subcon.send2017SettingsListRequest(company_name, user_name, type,
                    listener);
        }
    }

    public void sendSymbolLookup(final short inRetrieveType,
            final byte[] inParamData, final NRequestListener listener)
    {
        // Groups 117 and, in sendUserSpreadSymbolRequest, 146 fall to misc.
        getSubConnection(117, false)
        .sendSymbolLookup(inRetrieveType, inParamData, listener);
    }

    /**
     * Configures data necessary to request a user spread symbol from the server.
     *
     * @param inParamData User spread data.
     * @param listener    listener who's action will be taken upon receipt of response.
     */
    public void sendUserSpreadSymbolRequest(final byte[] inParamData,
            final NRequestListener listener)
    {
        getSubConnection(146, false)
        .sendUserSpreadSymbolRequest(inParamData, listener);
    }

    public void sendSymbolExchangeListRequest(final String symString,
            final NRequestListener listener)
    {
        // Group 37 routes to misc, as it does for non-option symbols in sendResolveString.
        getSubConnection(37, false)
        .sendSymbolExchangeListRequest(symString, listener);
    }

    public void sendSymbolExchangeListRequest(final String symString,
            final NRequestListener listener,
            final boolean suppressFilterByRegion)
    {
        getSubConnection(37, false)
        .sendSymbolExchangeListRequest(symString, listener,
                suppressFilterByRegion);
    }

    public int processTick(final int tickDataX, final byte[] info,
            final int infoLength, final boolean doNewInfo, final int pendRecID,
            final int destID, final int group) throws IOException
    {
        // Uses the caller's group, so the tick is processed by the same subconnection that group
        // would send on. The value returned is that subconnection's result.
        NSubConnection ss = getSubConnection(group, false);
        return ss.processTick(tickDataX, info, infoLength, doNewInfo,
                pendRecID, destID);
    }

    public int calcCurrentServerSeconds()
    {
        // Delegates to a static method, so the result does not depend on which connection is
        // asked.
        return NSubConnection.calcCurrentServerSeconds();
    }

    public void delete2017Setting(final SettingsData settingsData,
            final boolean doFlush)
    {
        getSubConnection(10, false)
        .delete2017Setting(settingsData, doFlush);
    }

    /**
     * Guards disconnect against overlapping calls on this instance: getAndSet lets exactly one
     * caller in until the flag is reset.
     */
    private final AtomicBoolean disconnecting = new AtomicBoolean();

    /**
     * Disconnects all subconnections.
     */
    public void disconnect()
    {
        // A disconnect requested while another one is still running is ignored.
        if (!disconnecting.getAndSet(true))
        {
            Collection<NSubConnection> subConnections = subConnectionMap
                    .values();
            for (NSubConnection subConnection : subConnections)
            {
                subConnection.disconnect();
            }

            // Reset after the loop so a later disconnect runs again. A second call made while the
            // loop runs returns at once, without waiting for the first to finish.
            disconnecting.set(false);
        }
    }

    public void doRequestError(final IOException ex)
    {
        StringOut.printException(ex);
    }

    public void requestExchangeMap()
    {
        getSubConnection(10, false)
        .requestExchangeMap();
    }

    public void requestCurrencyInfo()
    {
        getSubConnection(10, false)
        .requestCurrencyInfo();
    }

    /**
     * requests extended exchange info
     */
    public void requestExchangeInfo()
    {
        getSubConnection(10, false)
        .requestExchangeInfoExtended();
    }

    public int requestExchangeGroup(final String groupIn)
    {
        // Returns the subconnection's result unchanged.
        return getSubConnection(10, false)
                .requestExchangeGroup(groupIn);
    }

    /**
     * requests unsupported exchange info
     */
    public void requestUnsupportedExchangeInfo()
    {
        getSubConnection(10, false)
        .requestUnsupportedExchangeInfo();
    }

    public void requestSetting(final String domainID, final String userName,
            final int inType, final String settingUid,
            final NSettingsPopulatedListener settingsListener)
    {
        getSubConnection(10, false)
        .requestSetting(domainID, userName, inType, settingUid,
                settingsListener);
    }

    public void request2017Setting(final String domainID,
            final String userName, final int inType, final String settingUid,
            final NSettingsPopulatedListener settingsListener)
    {
        getSubConnection(10, false)
        .request2017Setting(domainID, userName, inType, settingUid,
                settingsListener);
    }

    public void putFieldRequest(final int requestID,
            final SymbolData inSymbolData)
    {
        getSubConnection(ServerSharedVariableData.serviceType, false)
        .putFieldRequest(requestID, inSymbolData);
    }

    public void subscribeSymbol(final SymbolData inSymbolData)
    {
        // Always flushes.
        subscribeSymbol(inSymbolData, true);
    }

    /**
     * removes subscriber.
     *
     * @param neoSub subscriber to remove.
     */
    public void removeSubscriber(final Subscriber neoSub)
    {
        // Removing a subscriber that was never added has no effect. A subscriber added twice stays
        // listed twice, and each remove takes out one entry.
        subscribers.remove(neoSub);
    }

    /**
     * add subscriber.
     *
     * @param neoSub subscriber to add.
     */
    public void addSubscriber(final Subscriber neoSub)
    {
        subscribers.add(neoSub);
    }

    public Iterator<Subscriber> getSubscriberIterator()
    {
        // Returns a snapshot iterator of the CopyOnWriteArrayList. It does not see changes made
        // after this call, and its remove throws UnsupportedOperationException.
        return subscribers.iterator();
    }

    public void removeFieldRequest(final int requestID)
    {
        final NSubConnection fieldServerCon = getSubConnection(
                ServerSharedVariableData.serviceType, false);
        // When no subconnection matches the routed key, the call is skipped.
        if (fieldServerCon != null)
        {
            fieldServerCon.removeFieldRequest(requestID);
        }
    }

    /**
     * assigns specified symbol to specified fid number.
     *
     * @param symbolData symbol to assign.
     * @param fidOrSdsId fidOrSdsId number.
     * @param doFlush    flush setting.
     */
    public void subscribeFID(final SymbolData symbolData,
            final int fidOrSdsId, final boolean doFlush)
    {
        // Any exception from routing or subscribing is caught and printed, so it never reaches the
        // caller.
        try
        {

            final NSubConnection fieldServerCon = getSubConnection(
                    ServerSharedVariableData.serviceType, false);
            if (fieldServerCon != null)
            {
                fieldServerCon.subscribeFID(symbolData, fidOrSdsId, doFlush);
            }
        }
        catch (final Exception ex)
        {
            StringOut.printException(ex);
        }
    }

    /**
     * unsubscribes news fields from symbol data.
     *
     * @param symData symbol data to unsubscribe.
     * @param doFlush setting specifying whether or not flush after the fact.
     */
    public void unSubscribeNewsField(final SymbolData symData,
            final boolean doFlush)
    {
        final NSubConnection fieldServerCon = getSubConnection(
                ServerSharedVariableData.serviceType, false);
        if (fieldServerCon != null)
        {
            fieldServerCon.unSubscribeNewsField(symData, doFlush);
        }
    }

    /**
     * removes a symbol from stream.
     *
     * @param symData symbol to remove.
     */
    public void unSubscribeSymbol(final SymbolData symData,
            final boolean doFlush)
    {
        // Unlike the one-argument overload, this returns early on null and when no subconnection
        // matches the key.
        if (symData == null)
        {
            return;
        }

        String conName;
        if (symData.isAnyOption())
        {
            conName = OPTION_SUBCONNECTION;
        }
        else
        {
            conName = QUOTE_SUBCONNECTION;
        }

        final NSubConnection nsc = getSubConnection(conName);
        if (nsc == null)
        {
            return;
        }

        nsc.unSubscribeSymbol(symData);
    }

    /**
     * Does nothing.
     */
    public void flush()
    {
    }

    public Socket getOESocket()
    {
        // oe is looked up by its exact key even in single connection mode. createSubConnections
        // creates it only for a server of type 16.
        final NSubConnection osc = getSubConnection(OE_SUBCONNECTION);
        return osc.getSocket();
    }

    public void writeOEInfo(byte[] inBuf) throws IOException
    {
        getSubConnection(OE_SUBCONNECTION).writeInfo(inBuf);
    }

    public void sendFuturesSymbolRequest(String symbol, int exchangeIDFilter,
            NRequestListener listener)
    {
        getSubConnection(14, false)
        .sendFutureSymbolsRequest(symbol, exchangeIDFilter, listener);
    }

    public void sendFutureSymbolExchangeListRequest(String symString,
            NRequestListener listener)
    {
        getSubConnection(14, false)
        .sendFutureSymbolExchangeListRequest(symString, listener);
    }

    public long getSecondaryLoginToken()
    {
        // Returns the token from the last primary login on quote, the same value login passes to
        // the secondary logins.
        return getSubConnection(QUOTE_SUBCONNECTION).getSecondaryLoginToken();
    }

    /**
     * Repeats one step for each of fifteen bundle keys: look up a Class, create it with
     * Util.newInstance, bind it to this connection, store it in its field and append it to
     * packetReaders. A key the bundle does not map is skipped, and its field stays null. The order
     * of these steps is the order notifyReaders later follows.
     */
    @SuppressWarnings("unchecked")
    private void setupReaders()
    {
        Class<?> readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("quoteReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            // Each reader is bound to this connection before it is stored or listed, so any reader
            // reached through a getter or notifyReaders already has its connection.
            reader.setServerConnection(this);
            setQuoteReader(reader);
            packetReaders.add(reader);
        }

        // The option chain reader uses the key "ocReader", not its field name.
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("ocReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setOptionChainReader(reader);
            packetReaders.add(reader);
        }
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("customerFieldReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setCustomerFieldReader(reader);
            packetReaders.add(reader);
        }
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("economicIndicatorReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setEconomicIndicatorReader(reader);
            packetReaders.add(reader);
        }
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("newsReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setNewsReader(reader);
            packetReaders.add(reader);
        }
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("filterReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setFilterReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("reverseFilterReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setReverseFilterReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("historyReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setHistoryReader(reader);
            packetReaders.add(reader);
        }

        // The key "mmReader" fills mMReader through setMMReader.
        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("mmReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setMMReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("fieldServerReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setFieldServerReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("blockPrintReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setBlockPrintReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("authReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setAuthReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("routerReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setRouterReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("lmeActiveReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setLMEActiveReader(reader);
            packetReaders.add(reader);
        }

        readerClass = (Class<?>) connectionFeaturesHandler
                .getObject("mlsYieldSymbolReader");
        if (null != readerClass)
        {
            PacketReader reader = (PacketReader) Util.newInstance(readerClass);
            reader.setServerConnection(this);
            setMLSYieldSymbolReader(reader);
            packetReaders.add(reader);
        }
    }

    /**
     * @param quoteReader the quoteReader to set
     */
    public void setQuoteReader(final PacketReader quoteReader)
    {
        // Like every reader setter here, this only replaces the field. It neither binds the reader
        // nor adds it to packetReaders, so notifyReaders does not call a reader set this way.
        this.quoteReader = quoteReader;
    }

    /**
     * @return the quoteReader
     */
    public PacketReader getQuoteReader()
    {
        return quoteReader;
    }

    /**
     * @param optionChainReader the optionChainReader to set
     */
    public void setOptionChainReader(final PacketReader optionChainReader)
    {
        this.optionChainReader = optionChainReader;
    }

    /**
     * @return the optionChainReader
     */
    public PacketReader getOptionChainReader()
    {
        return optionChainReader;
    }

    /**
     * @param customerFieldReader the customerFieldReader to set
     */
    public void setCustomerFieldReader(final PacketReader customerFieldReader)
    {
        this.customerFieldReader = customerFieldReader;
    }

    /**
     * @param economicIndicatorReader the economicIndicatorReader to set
     */
    public void setEconomicIndicatorReader(
            final PacketReader economicIndicatorReader)
    {
        this.economicIndicatorReader = economicIndicatorReader;
    }

    /**
     * @return the economicIndicatorReader
     */
    public PacketReader getEconomicIndicatorReader()
    {
        return economicIndicatorReader;
    }

    /**
     * @param newsReader the newsReader to set
     */
    public void setNewsReader(final PacketReader newsReader)
    {
        this.newsReader = newsReader;
    }

    /**
     * @return the newsReader
     */
    public PacketReader getNewsReader()
    {
        return newsReader;
    }

    /**
     * @param filterReader the filterReader to set
     */
    public void setFilterReader(final PacketReader filterReader)
    {
        this.filterReader = filterReader;
    }

    /**
     * @return the filterReader
     */
    public PacketReader getFilterReader()
    {
        return filterReader;
    }

    /**
     * @param historyReader the historyReader to set
     */
    public void setHistoryReader(final PacketReader historyReader)
    {
        this.historyReader = historyReader;
    }

    /**
     * @return the historyReader
     */
    public PacketReader getHistoryReader()
    {
        return historyReader;
    }

    /**
     * @param mMReader the mMReader to set
     */
    public void setMMReader(final PacketReader mMReader)
    {
        this.mMReader = mMReader;
    }

    /**
     * @return the mMReader
     */
    public PacketReader getMMReader()
    {
        return mMReader;
    }

    /**
     * @param oEReader the oEReader to set
     */
    public void setOEReader(final PacketReader oEReader)
    {
        this.oEReader = oEReader;
    }

    /**
     * @return the oEReader
     */
    public PacketReader getOEReader()
    {
        return oEReader;
    }

    /**
     * @return the reverseFilterReader
     */
    public PacketReader getReverseFilterReader()
    {
        return reverseFilterReader;
    }

    /**
     * @param reverseFilterReader the reverseFilterReader to set
     */
    public void setReverseFilterReader(final PacketReader reverseFilterReader)
    {
        this.reverseFilterReader = reverseFilterReader;
    }

    /**
     * @return the fieldReader
     */
    public PacketReader getFieldReader()
    {
        return fieldReader;
    }

    /**
     * @param fieldReader the fieldReader to set
     */
    public void setFieldReader(final PacketReader fieldReader)
    {
        this.fieldReader = fieldReader;
    }

    /**
     * @param fieldServerReader the fieldServerReader to set
     */
    public void setFieldServerReader(final PacketReader fieldServerReader)
    {
        this.fieldServerReader = fieldServerReader;
    }

    /**
     * @return the fieldServerReader
     */
    public PacketReader getFieldServerReader()
    {
        return fieldServerReader;
    }

    /**
     * @param blockPrintReader the blockPrintReader to set
     */
    public void setBlockPrintReader(final PacketReader blockPrintReader)
    {
        this.blockPrintReader = blockPrintReader;
    }

    /**
     * @return the blockPrintReader
     */
    public PacketReader getBlockPrintReader()
    {
        return blockPrintReader;
    }

    public void setAuthReader(final PacketReader authReader)
    {
        this.authReader = authReader;
    }

    /**
     * @return the authReader
     */
    public PacketReader getAuthReader()
    {
        return authReader;
    }

    /**
     * @param router the router to set
     */
    public void setRouterReader(final PacketReader router)
    {
        this.routerReader = router;
    }

    /**
     * @return the router
     */
    public PacketReader getRouterReader()
    {
        return routerReader;
    }

    public void setLMEActiveReader(final PacketReader lmeActiveReader)
    {
        this.lmeActiveReader = lmeActiveReader;
    }

    public PacketReader getLMEActiveReader()
    {
        return lmeActiveReader;
    }

    public void setMLSYieldSymbolReader(final PacketReader mlsYieldSymbolReader)
    {
        this.mlsYieldSymbolReader = mlsYieldSymbolReader;
    }

    public PacketReader getMLSYieldSymbolReader()
    {
        return mlsYieldSymbolReader;
    }

    public void notifyReaders()
    {
        // Calls connectionEstablished on each reader from setupReaders in creation order. It is
        // public, and login calls it after every successful login.
        for (PacketReader reader : packetReaders)
        {
            reader.connectionEstablished();
        }
    }

    /**
     * Called with the subconnection that lost its link. With withoutWarning true it only posts a
     * ConnectionEvent of type 6. Otherwise, under subconnectionMonitorSemaphore, the first
     * subconnection to report does the work, and later reporters find their parent-notified flag
     * set and are ignored. For a server type other than 16 the market subconnections are rebuilt
     * and MDReconnect is called; for type 16 OEReconnect is. Both branches post type 3.
     */
    public void setConnectionLost(final NSubConnection symbolListReader,
            final boolean withoutWarning)
    {
        if (!withoutWarning)
        {

            // Multiple subconnections may encounter IO exceptions and need to
            // notify their parent. Ensure that they notify them one at a time.
            synchronized (subconnectionMonitorSemaphore)
            {
                // check if another subconnection has also detected an
                // exception before acting.
                if (!symbolListReader.isParentNotifiedDisconnect())
                {
                    if (symbolListReader.getServerInfo().getType() != 16)
                    {
                        // Pending requests are handed to userData before teardown. userData must
                        // already have been set through setUserData.
                        userData.addPendingRequests(pendingRequestCollection);

                        // Each market subconnection is marked as already notified before it is
                        // disconnected, then removed from the map.
                        disconnectAllMarketDataConnections();

                        // New subconnections are created with doConnect false and receive userData
                        // again.
                        recreateSubconnections();

                        ConnectionEvent connectionEvent = new ConnectionEvent(
                                this, 3,
                                serverInfo);
                        EventRegistry
                        .postEvent("ServerConnection", connectionEvent);

                        // Runs while the lock is still held, so another subconnection's report
                        // waits until this call returns.
                        MDReconnect.getInstance().doReconnect(getUserData());
                    }
                    else
                    {
                        // The OE branch works through static OEServerConnection methods and sets
                        // the reporting subconnection's ServerInfo status to 1. It leaves
                        // subConnectionMap unchanged.
                        OEServerConnection.closeConnection(false);
                        OEServerConnection.postDisconnectedMessage("OE Connection Lost");
                        symbolListReader.getServerInfo().setStatus(
                                1);
                        ConnectionEvent connectionEvent = new ConnectionEvent(
                                this, 3,
                                serverInfo);
                        EventRegistry
                        .postEvent("ServerConnection", connectionEvent);

                        OEReconnect.getInstance().doReconnect();
                    }

                }
            }
        }
        else
        {
            ConnectionEvent connectionEvent = new ConnectionEvent(this,
                    6, serverInfo);
            EventRegistry.postEvent("ServerConnection", connectionEvent);
        }
    }

    private void recreateSubconnections()
    {
        // serverInfo is replaced before createSubConnections reads it, so the new subconnections
        // and later events get the new object. Existing entries under the same keys are
        // overwritten by put.
        serverInfo = new ServerInfo(serverInfo);

        createSubConnections(serverInfo, false, tcpNoDelay);
        // setUserData pushes userData onto every entry, the new ones included.
        setUserData(userData);
    }

    private void disconnectAllMarketDataConnections()
    {
        // Walks subConnectionTypes, not the map, so an oe entry is never touched. Each entry is
        // removed by its description, which removes it only when that string equals its map key.
        for (SubConnectionType subConnectionType : subConnectionTypes)
        {
            String key = subConnectionType.getKey();
            final NSubConnection subConnection = getSubConnection(key);
            if (subConnection != null)
            {

                // set so we ignore connection lost events from or sub connection disconnection.
                subConnection.setParentNotifiedDisconnect(true);

                subConnection.disconnect();

                subConnectionMap.remove(subConnection.getDescription());
            }
        }
    }

    /**
     * Uses getSubConnection without a null check, so every key in subConnectionTypes must still
     * have an entry. processKickOffUser calls it before disconnectAllMarketDataConnections removes
     * them.
     */
    private void setAllMDReconnectEnabled(final boolean mdReconnectEnabled)
    {
        for (SubConnectionType subConnectionType : subConnectionTypes)
        {
            String key = subConnectionType.getKey();
            final NSubConnection subConnection = getSubConnection(key);

            // set so we ignore connection lost events from or sub connection disconnection.
            subConnection.setParentNotifiedDisconnect(true);
            subConnection.setMDReconnectEnabled(mdReconnectEnabled);
        }

    }

    public void processKickOffUser(final int success)
    {
        // Tell all the subconnections not to attempt to reconnect.
        setAllMDReconnectEnabled(false);
        // Reconnect is turned off first, so the disconnects that follow find reconnect disabled
        // and the parent-notified flag already set.
        disconnectAllMarketDataConnections();
        String kickOffReason = "A duplicate login has occurred on this account.  This session will be closed.\n";

        // Codes 8452 and 8453 select SDK-specific messages; any other code keeps the
        // duplicate-login text.
        if (success == 8452)
        {
            kickOffReason = "SDK Error - User's exchange permissions require running your application concurrently with the licensed Northwind client UI. This session will be disconnected.\n";
        }
        else if (success == 8453)
        {
            kickOffReason = "SDK Error - SDK login attempted with user not permissioned for SDK. This session will be disconnected.\n";
        }

        StringOut.println(kickOffReason);
        // Listeners receive the same text that was printed, trailing newline included.
        fireKickOffListener(kickOffReason);

    }

    static
    {
        singleConnectionMode = Boolean.getBoolean("singleConnectionMode");
		noSecureConnection = Boolean.getBoolean("noSecureConnection");

        ENCRYPT_ALL = Boolean.getBoolean("encryptAll");
        if (ENCRYPT_ALL)
        {
            StringOut.println("ENCRYPT_ALL == true");
        }
        if (singleConnectionMode)
        {
			if(!noSecureConnection)
				subConnectionTypes = SINGLE_SUB_CONNECTION_KEYS_SECURE;
			else
				subConnectionTypes = SINGLE_SUB_CONNECTION_KEYS;
        }
        else
        {
			if(!noSecureConnection)
				subConnectionTypes = SUB_CONNECTION_KEYS_SECURE;
			else
				subConnectionTypes = SUB_CONNECTION_KEYS;
        }

		lastRequestID = 2;
		requestIDSync = new Object();
    }

    /**
     * fireKickOffListener iterates a snapshot, so a listener that removes itself during a kick-off
     * does not disturb the loop.
     */
    private final List<KickOffListener> kickOffListeners = new CopyOnWriteArrayList<KickOffListener>();

    public void addKickOffListener(final KickOffListener listener)
    {
        kickOffListeners.add(listener);
    }

    public void removeKickOffListener(final KickOffListener listener)
    {
        kickOffListeners.remove(listener);
    }

    public void fireKickOffListener(final String reason)
    {
        for (KickOffListener listener : kickOffListeners)
        {
            // Listeners run on the caller's thread, one after another in add order. An exception
            // from one stops the rest.
            listener.kickOffReceived(reason);
        }
    }

    /**
     * Used to test the reconnect logic by simulating
     * an MD Reconnect.
     */
    public void simulateReconnectService(final int serviceType)
    {
        // Calls processMessage on every current subconnection with 18, the given service type and
        // a fixed text.
        Collection<NSubConnection> subConnections = subConnectionMap.values();
        for (NSubConnection subConnection : subConnections)
        {
            subConnection.processMessage(18,
                    serviceType, "foo");
        }
    }

    public void processMessage(final int requestType, final int requestId,
            final String information)
    {
        // Reads quote straight from the map rather than through getSubConnection. quote exists for
        // every server whose type is not 16, since each creation array contains it.
        NSubConnection connection = subConnectionMap.get(QUOTE_SUBCONNECTION);
        connection.processMessage(requestType, requestId, information);
    }

    /**
     * @param pendingRequest
     */
    public void sendResoveSymbolNoRights(final PendingRequest pendingRequest)
    {
        getSubConnection(14, false)
        .sendResoveSymbolNoRights(pendingRequest);
    }

    /**
     * @param pendingRequest
     */
    public void sendResolveOptionSymbolNoRights(
            final PendingRequest pendingRequest)
    {
        getSubConnection(25, false)
        .sendResolveOptionSymbolNoRights(pendingRequest);
    }

    /**
     * @param pendingRequest
     */
    public void sendResolveOptionOrphanSymbolNoRights(
            final PendingRequest pendingRequest)
    {
        getSubConnection(25, false)
        .sendResolveOptionOrphanSymbolNoRights(pendingRequest);
    }

    /***
     * Sends the RSA passcode on the secure subconnection, or posts an
     * RSAAuthenticationEvent if there is no secure subconnection.
     * @param passcode RSA passcode.
     * @param routerType request type.
     */
    public void sendRSAPasscode(final String passcode, final short routerType)
    {
        NConnection secureConnection = getSubConnection(
                80, true);
        if (secureConnection != null)
        {
            getSubConnection(80, true)
            .sendRSAPasscode(passcode, routerType);
        }
        else
        {
            RSAAuthenticationEvent rsaAuthenticationEvent = new RSAAuthenticationEvent(
                    this, 8210,
                    "You are not setup with a Secure Connection. \nPlease contact your administrator or account manager.\n +1 800 555-0100");
            EventRegistry.postEvent("RSAAuthenticationEvent",
                    rsaAuthenticationEvent);
        }
    }

    public void sendCustomFieldsByCompanyRequest(final String companyName)
    {
        // Group 83 falls to misc, here and in sendCustomFieldsDataRequest.
        getSubConnection(83, false)
                .sendCustomerFieldsByCompanyRequest(companyName);
    }

    public void sendCustomFieldsDataRequest(final int customFieldsRequestType,
            final byte[] requestData)
    {
        getSubConnection(83, false)
                .sendCustomFieldsDataRequest(customFieldsRequestType,
                        requestData);
    }

    /**
     * Sends a message requesting an option chain refresh.
     *
     * @param inSymbolData requested symbol.
     * @param doFlush      not used.
     */
    public void sendOptionRefresh(final SymbolData inSymbolData,
            final boolean doFlush)
    {
        // Group 25 routes to option; inSymbolData is the only value forwarded.
        getSubConnection(25, false)
                .sendOptionRefresh(inSymbolData);
    }

    /**
     * @param packetInfo
     * @throws IOException
     */
    public void processRequestPacket(final PacketInfo packetInfo) throws IOException
    {
        // Inbound request packets are always handed to the quote subconnection, whatever their
        // content.
        NSubConnection mainSubConnection = getSubConnection(QUOTE_SUBCONNECTION);
        mainSubConnection.processRequestPacket(packetInfo);
    }

    public void sendExchangeSymbolsRequest(final int exchange,
            final NExchangeSymbolsListener listener)
    {
        getSubConnection(14, false).sendExchangeSymbolsRequest(exchange, listener);
    }

    @Override
    public String toString()
    {
        String retval = "serverInfo=" + serverInfo;
        retval += ", userData=" + userData;
        return retval;
    }

    public void setNewsGroupRequestID(final int newsGroupRequestId)
    {
        // Group 10 routes to misc, so the news group request ID is stored on that subconnection.
        final NSubConnection reportConn = getSubConnection(10, false);
        reportConn.setNewsGroupRequestID(newsGroupRequestId);
    }

    public void sendSAPIRequestFromSecondaryConnections()
    {
        // Collects every map entry except quote, including oe or secure when present, into a list.
        // Each entry then gets its own request ID from getNewRequestID and an empty payload under
        // group 11 and message 2303, flushed at once. send is called directly on each
        // subconnection, so the group does not reroute it.
        Collection<NSubConnection> subConnections = subConnectionMap.entrySet().stream()
                .filter(entry -> !QUOTE_SUBCONNECTION.equals(entry.getKey()))
                .map(entry -> entry.getValue())
                .collect(Collectors.toList());

        // One empty array is shared by all the sends.
        byte[] data = new byte[0];
        for (NSubConnection subConnection : subConnections)
        {
            int requestID = NServerConnection.getNewRequestID();
            subConnection.send((short) 11, (short) 2303,
                    requestID, data, true);
        }
    }
}
