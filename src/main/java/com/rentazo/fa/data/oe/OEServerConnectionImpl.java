/*
 * Holds one order entry session in static fields and drives it from start to end: choosing a
 * primary or backup server, the login in several phases, the requests chained after login,
 * outbound sending and inbound dispatch. Outbound messages pass through the sendMessage overloads,
 * then the trading and exchange filter checks, encryption, a header from the packet writer and a
 * single writer thread. Inbound bytes are decrypted by parseMessage and handed to processMessage,
 * whose switch updates the shared services, destinations, accounts and user caches before posting
 * events. Login threads wait on semaphore until a reply, a reset or the time-out wakes them, and
 * Exchangers join the end of the account and destination lists to the threads that send the next
 * requests.
 */
package com.rentazo.fa.data.oe;

import com.google.common.collect.ImmutableList;
import com.rentazo.connection.PacketReader;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerInfo;
import com.rentazo.event.ConnectionEvent;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.PasswordWarningEvent;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.ServerConnectionCollection;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandler;
import com.rentazo.fa.data.ioi.connection.IOIMessageHandlerFactory;
import com.rentazo.fa.data.ioi.connection.NeoIOIMessageHandler;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.logon.LogonErrors;
import com.rentazo.fa.data.metrics.SystemMetrics;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyExtraInfoCache;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.settings.OEFilterExchangesPrefs;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.data.tm.user.darkpools.DarkPools;
import com.rentazo.fa.event.oe.AGPromptReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageEventFactory;
import com.rentazo.fa.event.oe.OEMessageLogEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEPendingServerMessageReceivedEvent;
import com.rentazo.fa.event.oe.SynOptReceivedEvent;
import com.rentazo.fa.resources.ConnectionFeaturesBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Debug;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.net.Socket;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Exchanger;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

/**
 * Every field and method is static, so the whole process shares a single order entry session;
 * several paths also call the same operations through OEServerConnection, such as getConnectionID,
 * getDestinations and sendMessage.
 */
public class OEServerConnectionImpl {

	/**
	 * createConnection reads the "oeReader" entry of this resource handler; when it names a class,
	 * a PacketReader of that class is made for each new server connection.
	 */
	protected static ResourceHandler connectionFeaturesHandler = ResourceManager.getResourceHandler(
			ConnectionFeaturesBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private final static String EMPTY_STRING = "";
	private final static String SEND_LOGIN_NOT_AUTH_STR = "sendLogin(OE_NOT_AUTHENTICATED)";

	private static final long ONE_MINUTE = 60000;
	public static final String OE_STARTUP_NAME = "order.entry.login.name"; //$NON-NLS-1$

	public static final String ALREADY_CONNECTED = "AlreadyConnected"; //$NON-NLS-1$

	/**
	 * Values held in authenticated: the per-connection sendLogin moves NOT_AUTHENTICATED to
	 * AUTHENTICATING, messages 65 and 1223 set AUTHENTICATED, and resetAll, resetCounters,
	 * closeConnection and sendLogoff bring it back to NOT_AUTHENTICATED.
	 */
	public static final int OE_AUTHENTICATED = 1;
	public static final int OE_NOT_AUTHENTICATED = 0;
	public static final int OE_AUTHENTICATING = 2;

	public static final int CONNECT_ATTEMPT_MAX = 1;
	/**
	 * Bounds used by getSequenceNumber: the counter is incremented before it is returned and drops
	 * back to MIN once it passes MAX, so it hands out 101 up to 25000 and then restarts at 100.
	 */
	public static final int MAX_SEQUENCE_NUMBER = 25000;
	public static final int MIN_SEQUENCE_NUMBER = 100;
	public static final long WAIT_TIME = 3000;
	/**
	 * Default wait of waitForLogin() in ms, 15 seconds.
	 */
	public static final long WAIT_EXPIRE = 15000;
	/**
	 * Clock skew limit for checkTime: 15 × 60000 = 900000 ms. A difference between server and
	 * local time larger than this, in either direction, posts a warning.
	 */
	public static final long DELTA_TIME = (ONE_MINUTE * 15L); // 15 minutes

	/**
	 * Monitor for login waiters: waitForLogin waits on it, and resetAll,
	 * requestAdditionalInformation, showTextMessage, showServiceTextMessage and messageLost call
	 * notifyAll to wake them early. processMessage also holds it while it creates and starts the
	 * keep-alive thread.
	 */
	public final static Object semaphore = new Object();
	/**
	 * Guards services and activeDestinationCache together, so a service update and the cache
	 * invalidation it causes happen as one step for readers.
	 */
	public final static Object serviceSemaphore = new Object();
	/**
	 * Held around the check-and-set of the status in both per-connection login methods, so two
	 * callers cannot both move NOT_AUTHENTICATED to AUTHENTICATING and both open a connection.
	 */
	public final static Object connectionSemaphore = new Object();
	/**
	 * Last sequence number handed out. doConnected seeds it from field 64 of message 6, and
	 * getSequenceNumber advances it.
	 */
	private static int sequenceNumber = MIN_SEQUENCE_NUMBER;
	public static boolean debugEchoStrategyChild = false;
	public static boolean hideStrategyParent = false;
	/**
	 * sendLogin(String) logs in automatically with the saved credentials only while this is 1 or
	 * more. The "autologin" system property can override the default of 1 when the class loads.
	 */
	private static int autologin = 1;
	private static int authenticated = OE_NOT_AUTHENTICATED;
	private static int authenticatedCount = 0;
	private static int authenticatingCount = 0;
	/**
	 * Blocks a second automatic login: sendLogin(String) goes on only while this is 0 and then
	 * raises it. Message 65, resetCounters and resetAll set it back to 0, and a message 120 that
	 * arrives while it is above 0 goes to handleAutoAuthenticationFailed.
	 */
	private static int autoAuthenticating = 0;
	/**
	 * Received service messages, newest first. doServices removes the earlier entry with the same
	 * field 50 value and puts the new one at index 0. Readers go through getServices, which
	 * returns deep copies made under serviceSemaphore.
	 */
	private static Vector<OEMessage> services = new Vector<>();
	private static OECommission commission = null;
	private static int oeConnectionID = 0;
	/**
	 * Shared account store. Message 6 clears it before a new session, message 75 fills it, and
	 * resetAll clears it only when told to clear user data.
	 */
	private final static OEAccountCollection accountCollection = new OEAccountCollection();

	private static OEAggregationGroups aggregrationGroups = new OEAggregationGroups();
	private static OEAllAggregationGroups aggregrationAllGroups = new OEAllAggregationGroups();
	private static AggregationGroupList aggregationGroupList = AggregationGroupList.empty();


	/**
	 * Created and started on the first message 65 of a session and set to null by resetAll.
	 * closeConnection interrupts it if it is still running.
	 */
	private static KeepAliveThread keepAliveThread = null;
	/**
	 * Known destinations. doConnected replaces the list, and so does a message 144 with message
	 * code 0; other 144 messages append to it.
	 */
	private static OEDestinations destinations = new OEDestinations();
	private static OEConnected connectedMessage = null;
	/**
	 * Lazy snapshot of the active service's destination fields. Null marks it stale, and
	 * doServices sets it to null for every service message that arrives.
	 */
	private static List<OEFieldDestination> activeDestinationCache = null;
	/**
	 * User details keyed by login name. The reply lists parsed by requestUserInfo(OEMessage) and
	 * the messages stored by updateUserInfo fill it; requestUserInfo(int...) and resetAll empty
	 * it.
	 */
	private static ConcurrentHashMap<String, OEMessage> oeUsersFullNames = new ConcurrentHashMap<>();
	private static OEDoneAwayDestinations doneAwayDestinations = null;

	private static Library orderLibrary = null;
	/**
	 * Shared source object for posted events. getOrCreateParseMessageDecryptor also uses it as the
	 * cache key when parseMessage gets a null source.
	 */
	private static java.lang.Integer sourceObject = 0;
	/**
	 * Cipher read lazily from the stored logon message by getCipher. resetAll and message 65 clear
	 * it, so the next use reads the cipher of the current logon.
	 */
	private static OECipher cachedCipher = null;
	/**
	 * Decryptor for each source, used by parseMessage. Weak keys let an entry go once its reader
	 * object is no longer referenced elsewhere. The get-then-put in
	 * getOrCreateParseMessageDecryptor holds the map's own lock, so two threads cannot build
	 * separate decryptors for one source.
	 */
	private static final Map<Object, ParseMessageDecryptorCacheEntry> parseMessageDecryptorCache =
			Collections.synchronizedMap(new WeakHashMap<>());

	private static OEDestinationExtraInfoMapping oeDestinationExtraInfoMapping = new OEDestinationExtraInfoMapping();
	/**
	 * Message 168 sets it. It is cleared on a lost connection, on messages 7 and 61701 and on
	 * logoff.
	 */
	private static boolean userCanOverrideHardToBorrowShorts = false;

	/**
	 * Cache value that pairs a decryptor with the exact cipher object it was made from. Lookups
	 * compare the cipher by identity, so a cached decryptor is used again only while getCipher
	 * returns that same object.
	 */
	private static final class ParseMessageDecryptorCacheEntry {

		private final OECipher cipher;
		private final OECipherDecryptor decryptor;

		private ParseMessageDecryptorCacheEntry(final OECipher cipher, final OECipherDecryptor decryptor) {
			this.cipher = cipher;
			this.decryptor = decryptor;
		}
	}

	/**
	 * 
	 * @return The latest OEMessage ConnectMessage
	 */
	public static OEConnected getConnectedMessage() {
		return connectedMessage;
	}


	/**
	 * Primary and backup servers of the current environment. ServerConnectionCollection also keeps
	 * the current connection and which servers are marked up or down.
	 */
	static ServerConnectionCollection serverConnectionCollection = new ServerConnectionCollection();
	/**
	 * Server time minus local time in ms, set from field 110 by updateServerTime.
	 * getOEServerDateTimeBestGuess adds it to the local clock.
	 */
	private static AtomicLong serverTimeDeltaL = new AtomicLong(0);
	/**
	 * updateServerTime sets it to the same raw difference as serverTimeDeltaL; the deprecated
	 * smooth guess is its only reader here.
	 */
	private static AtomicLong serverTimeDeltaEMA = new AtomicLong(0);

	@SuppressWarnings("unused")
	private static long serverStartOfDay = calculateStartOFMarketGMT();

	private static final OEPLAdjustCollection adjustCollection = new OEPLAdjustCollection();

	/**
	 * Chosen once in the static block by brand and header flags. It builds the header and packet
	 * of each outbound message and takes the connection id from setConnectionID.
	 */
	private static PacketWriterAdapter writer;
	/**
	 * Writes the framed packets. It has one thread, so packets reach the socket in the order they
	 * were queued.
	 */
	static ThreadPoolExecutor writeTaskExecutor;


	/**
	 * Message-65 events that arrived before the first server time message was handled. checkTime
	 * posts them in arrival order before it sets processedServerTime. Every access is synchronized
	 * on the list itself.
	 */
	private static ArrayList<SavedLogonDoneMessage> savedLogonDoneMessageList = new ArrayList<>();
	/**
	 * Set true by checkTime and set back to false by closeConnection, so the next session queues
	 * its login event again until the server time arrives.
	 */
	private static AtomicBoolean processedServerTime =  new AtomicBoolean(false);
	private static CopyOnWriteArrayList<AuthenticationChangedListener> authenticationChangeListeners = new CopyOnWriteArrayList<>();
	/**
	 * Meeting point between the AccountInfoRequestor thread of requestAllAccountInfo and the
	 * thread started for message 785. Whichever comes first waits: up to two minutes on the
	 * requestor side and one minute on the other.
	 */
	private static Exchanger<OEMessage> accountListEndExchanger = new Exchanger<>(); // receives ACCOUNT or END
	/**
	 * Meeting point between the DestinationInfoRequestor thread of requestAllDestinationInfo and
	 * the thread started for message 786. After they meet, or after the one-minute time-out, the
	 * requestor goes on to requestAdditionalInformation.
	 */
	private static Exchanger<OEMessage> destinationListEndExchanger = new Exchanger<>(); // receives END
	/**
	 * When set, getConnectionID asks it for each group, and sendMessage_private hands it every
	 * message except type 54 instead of writing to the socket.
	 */
	private static OEConnectionProvider connectionProvider;
	/**
	 * Installed only when feature 156 is enabled. The send hook can stop a message; the receive
	 * hook can stop a message or replace it before dispatch.
	 */
	private static TestHookSendOEMessage testSendIntercept;
	private static TestHookReceiveOEMessage testReceiveIntercept;
	private static DarkPools darkPools = DarkPools.empty(); 
	
	/**
	 * this is the <code>keepAlive</code> flag. if true, then this enables the keep-alive functionality 
	 * for the connection to the order entry server, else do NOT
	 */
	private static boolean oeKeepAliveEnabled = true;

	static {

		// Boolean.getBoolean is true only when the system property "hideParent" equals "true",
		// ignoring case.
		hideStrategyParent = Boolean.getBoolean("hideParent"); //$NON-NLS-1$

		// Integer.getInteger returns null when the "debug" property is missing or not a number,
		// and then the level falls back to 1.
		java.lang.Integer tempInt = java.lang.Integer.getInteger("debug");

		if (tempInt != null) {
			OEDebug.debug = tempInt.intValue();
		} else
			OEDebug.debug = 1;

		StringOut.format("Info <%s>: OEDebug.debug level set to '%d'", OEServerConnectionImpl.class.getSimpleName(),
				OEDebug.debug);

		// Only a numeric "autologin" property changes the default.
		tempInt = java.lang.Integer.getInteger("autologin");

		if (tempInt != null)
			OEServerConnectionImpl.autologin = tempInt.intValue();

		// Builds the server list for the preferred environment at class load, so sendLogin can
		// find servers without an earlier call to resetConnectionCollection.
		setupConnectionCollection(UserData.getPreferredOEEnviroment());

		oeDestinationExtraInfoMapping.createDefaults();

		// The working orders list listens from the start, so it knows the orders sent before a
		// window first asks for it, such as Order Update's working quantities.
		OEPendingOrdersCollection.getInstance();

		// When the brand check passes, the 40 or 41 header flags of OEMessageLogon select the
		// older writers and anything else gets the 53 writer; every other brand gets the 53
		// writer.
		if (CompanyBrand.isSAC()) {
			if (OEMessageLogon.use40Headers) {
				writer = new POE40PacketWriterAdapter();
			} else if (OEMessageLogon.use41Headers) {
				writer = new POE41PacketWriterAdapter();
			} else {
				writer = new POE53PacketWriterAdapter();
			}
		} else {
			writer = new POE53PacketWriterAdapter();
		}

		// One core thread and one maximum thread, with a queue capacity of Integer.MAX_VALUE, so
		// execute queues tasks instead of rejecting them. The 60-second keep-alive only applies to
		// threads above the core size, and there are none.
		writeTaskExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE), new WriterThreadFactory("OEServerConnection Writer"));
				// Starts the writer thread now, so the first send does not have to wait while the
				// thread is created.
				writeTaskExecutor.prestartAllCoreThreads();

	}

	/**
	 * Serializes the two login loops that walk the server list, so only one pass through the
	 * primary and backup servers runs at a time.
	 */
	private static final Object loginSyncObject = new Object();

	/*
	 * public API methods
	 */

	private static void resetCounters() {

		// Listeners are told of the change before the two counters are cleared, and by then the
		// status already reads NOT_AUTHENTICATED.
		autoAuthenticating = 0;
		setAuthenticationStatus(OE_NOT_AUTHENTICATED);
		notifyAuthenticationChangeListeners();
		authenticatedCount = 0;
		authenticatingCount = 0;
	}

	/**
	 * Rebuilds the server connection collection for the given environment.
	 * 
	 * @param environment the order entry environment
	 */

	public static void resetConnectionCollection(OEEnvironment environment) {
		setupConnectionCollection(environment);
	}

	/**
	 * Local clock plus the last measured difference. Example: the server reported 10:00:05.000
	 * while the local clock read 10:00:00.000, so the difference is +5000 ms, and a later local
	 * 10:01:00.000 gives 10:01:05.000.
	 */
	public static long getOEServerDateTimeBestGuess() {

		return System.currentTimeMillis() + serverTimeDeltaL.get();
	}

	@Deprecated
	public static long getOEServerDateTimeBestSmoothGuess() {

		return System.currentTimeMillis() + serverTimeDeltaEMA.get();
	}

	/**
	 * Adds the primary server from the environment's authentication address, then each backup in
	 * index order. An empty address makes createConnection return null, and that entry is skipped.
	 * A restricted port on any entry empties the whole list through sendRestrictedPortError and
	 * stops, so servers after it are not added.
	 */
	private static void setupConnectionCollection(OEEnvironment environment) {

		// Cleared first so that servers of an earlier environment do not remain.
		serverConnectionCollection.clearConnections();

		NServerConnection primaryConnection = createConnection(UserData.getOEAuthenticationIP(environment),
				UserData.getOEAuthenticationPort(environment));

		if (primaryConnection != null) {

			if (getUserData() != null && getUserData().isRestrictedOEPort(primaryConnection.getPort())) {
				sendRestrictedPortError();
				return;
			}

			serverConnectionCollection.addConnection(primaryConnection);
		}

		int numBackupServers = UserData.getNumBackupOEServers(environment);

		for (int i = 0; i < numBackupServers; i++) {

			NServerConnection backupConnection = createConnection(UserData.getBackupOEAuthenticationIP(environment, i),
					UserData.getBackupOEAuthenticationPort(environment, i));

			if (backupConnection != null) {

				int backupPort = backupConnection.getPort();

				if (getUserData() != null && getUserData().isRestrictedOEPort(backupPort)) {
					sendRestrictedPortError();
					return;
				}

				serverConnectionCollection.addConnection(backupConnection);
			}
		}
	}

	/**
	 * This method clears the server connections and sends an Order Entry server
	 * error back to the upstream application
	 */
	private static void sendRestrictedPortError() {

		// Cleared again so that entries added before the restricted one do not stay usable.
		serverConnectionCollection.clearConnections();

		String error = OrderEntryStrings.resourceHandler.getString("message.error.server.bad.Port");

		postServerMessageEvent(8, 40, error, true);
	}

	/*
	 * @return the next server from the server connection collection
	 */
	private static NServerConnection findFirstUpServer() {

		// The login loops call this again after each failure that allows a reconnect. The
		// per-connection login marks a failed server with status 0, which lets the collection hand
		// out another one.
		return serverConnectionCollection.getNextServer();
	}

	/**
	 * Returns null for a null or empty address. An entry already in the collection with the same
	 * address and port is returned as it is. Otherwise a new connection is built for the master
	 * user, using the configured reader class when it can be instantiated. The new connection is
	 * not added to the collection here.
	 */
	public static NServerConnection createConnection(String ipAddress, int ipPort) {

		if (ipAddress == null || ipAddress.length() == 0)
			return null;

		NServerConnection serverConnection = serverConnectionCollection.findServerConnection(ipAddress, ipPort);
		
		if (serverConnection == null) {

			ServerInfo oeServerInfo = new ServerInfo(ipAddress, ipPort, 16, 8);
			serverConnection = new NServerConnection(oeServerInfo, false, UserData.getTCPNoDelay());
			serverConnection.setUserData(UserData.getMasterUser());
			Class<?> readerClass = (Class<?>) connectionFeaturesHandler.getObject("oeReader");
			if (null != readerClass) {
				PacketReader oeReader = (PacketReader) Util.newInstance(readerClass);
				if (oeReader != null)
					serverConnection.setOEReader(oeReader);
			}

		}
		return serverConnection;
	}

	/**
	 * 
	 * @return true if a successful connection has been made with the order entry
	 *         serverConnection
	 */
	public static boolean isAuthenticated() {
		return (authenticationStatus() == OE_AUTHENTICATED);
	}

	public static int authenticationStatus() {
		return authenticated;
	}

	/**
	 * Only stores the value; it notifies no listener. resetAll and resetCounters notify the
	 * listeners themselves.
	 */
	public static void setAuthenticationStatus(int newStatus) {
		authenticated = newStatus;
	}

	/**
	 * The listener list is copy-on-write, so a notification walks a snapshot, and adding or
	 * removing during a notification does not change that pass.
	 */
	public static void addAuthenticationChangedListener(AuthenticationChangedListener acl) {
		authenticationChangeListeners.add(acl);
	}

	public static void removeAuthenticationChangedListener(AuthenticationChangedListener acl) {
		authenticationChangeListeners.remove(acl);
	}

	/**
	 * Runs each listener on the calling thread, which can be the login thread, a reader thread or
	 * the DestinationInfoRequestor thread.
	 */
	private static void notifyAuthenticationChangeListeners() {
		for (AuthenticationChangedListener acl : authenticationChangeListeners) {
			acl.authenticationChanged();
		}
	}

	/**
	 * Keeps the id and passes it to the packet writer so later headers carry it. doConnected calls
	 * this with field 51 of message 6.
	 */
	public static void setConnectionID(int id) {
		oeConnectionID = id;
		writer.setConnectId(id);
	}

	/**
	 * @return the connection id of the general connection group
	 */
	public static int getConnectionID() {
		// 17 is also the group that sendMessage(OEMessage) uses when none is given.
		return getConnectionID(17);
	}

	/**
	 * With a connection provider installed, the id comes from it for each group; without one,
	 * every group gets the same id.
	 */
	public static int getConnectionID(int group) {
		if (connectionProvider != null) {
			return connectionProvider.getConnectionID(group);
		} else
			return oeConnectionID;
	}

	public static OECommission getCommission() {
		return commission;
	}

	/**
	 * Under serviceSemaphore, the earlier service with the same field 50 value is removed and
	 * compared with the new one to post destination up and down events. The new message then goes
	 * to the front, and the active destination cache is dropped. updateDestinations runs after the
	 * lock is released.
	 */
	private static void doServices(OEMessage inMessage) {

		synchronized (serviceSemaphore) // synchronize this with getActiveService
		{
			Enumeration<OEMessage> servicesEnum = services.elements();
			while (servicesEnum.hasMoreElements()) {
				OEMessage message = servicesEnum.nextElement();

				try {

					// A stored message without field 50 leaves serviceName null; the exception is
					// printed and the search goes on with the next entry.
					OEFieldString serviceName = (OEFieldString) message.findField(50);
					OEFieldString inServiceName = (OEFieldString) inMessage.findField(50);
					if (serviceName.equals(inServiceName)) {
						// The loop breaks right after this removal, so the enumeration does not go
						// on over the changed vector.
						services.remove(message);
						postDestinationUpDownMessages(message, inMessage);
						break;
					}
				} catch (Exception e) {
					StringOut.printException(e);
				}
			}
			// Added even when no entry matched, so the first message of a service simply joins the
			// list.
			services.add(0, inMessage);
			activeDestinationCache = null;
		}
		updateDestinations(inMessage);

	}

	/**
	 * Merges the destination fields 142 of a service message into destinations. An unknown name is
	 * added together with a string field 42 that holds the name. A known name only gets the new
	 * flags and flags2; its other attributes keep their earlier values.
	 */
	private static void updateDestinations(OEMessage inMessage) {
		Enumeration<OEField> destEnum = inMessage.findFields(142);
		while (destEnum.hasMoreElements()) {
			Object destObject = destEnum.nextElement();
			if (destObject instanceof OEFieldDestination) {
				OEFieldDestination newDest = (OEFieldDestination) destObject;
				String destName = newDest.getDestination();
				OEFieldDestination destination = destinations.findDestination(destName);
				if (destination == null) {
					destinations.addField(newDest);
					destinations.addField(new OEFieldString(42, destName));
				} else {
					destination.setFlags(newDest.getFlags());
					destination.setFlags2(newDest.getFlags2());
				}
			}
		}

	}

	/**
	 * Compares the old and new destination lists of one service with compareTo. Each old
	 * destination with no equal in the new list posts a down event with status 3, and each new one
	 * with no equal in the old list posts an up event with status 1. Example: old {A, B} and new
	 * {B, C} post A down and C up. Fields that are not destinations are ignored on both sides.
	 */
	private static void postDestinationUpDownMessages(OEMessage prevService, OEMessage curService) {

		Vector<OEField> prevDestinations = prevService.findFieldsVector(142);
		Vector<OEField> curDestinations = curService.findFieldsVector(142);

		Enumeration<OEField> prevEnum = prevDestinations.elements();
		while (prevEnum.hasMoreElements()) {
			OEField obj = prevEnum.nextElement();

			if (obj instanceof OEFieldDestination) {
				OEFieldDestination maybeDownDest = (OEFieldDestination) obj;
				boolean foundInCurDestinations = false;
				Enumeration<OEField> curEnum = curDestinations.elements();
				while (curEnum.hasMoreElements()) {
					OEField curObj = curEnum.nextElement();
					if (!(curObj instanceof OEFieldDestination))
						continue;
					OEFieldDestination curDest = (OEFieldDestination) curObj;
					if (maybeDownDest.compareTo(curDest) == 0) {
						foundInCurDestinations = true;
						break;
					}
				}

				if (!foundInCurDestinations) {
					String downDestStatus = maybeDownDest.getDisplayString() + OrderEntryStrings.DESTINATION_DOWN;
					ServerMessageEvent messageEvent = new ServerMessageEvent(new Object(), 8, 17, 20, downDestStatus, 3,
							maybeDownDest);
					EventRegistry.postEvent("ServerMessage", messageEvent);
				}

			}

		}

		Enumeration<OEField> curEnum = curDestinations.elements();
		while (curEnum.hasMoreElements()) {
			OEField obj = curEnum.nextElement();

			if (obj instanceof OEFieldDestination) {
				OEFieldDestination maybeUpDest = (OEFieldDestination) obj;
				boolean foundInPrevDestinations = false;
				prevEnum = prevDestinations.elements();
				while (prevEnum.hasMoreElements()) {
					Object prevObj = prevEnum.nextElement();
					if (!(prevObj instanceof OEFieldDestination))
						continue;
					OEFieldDestination prevDest = (OEFieldDestination) prevObj;
					if (maybeUpDest.compareTo(prevDest) == 0) {
						foundInPrevDestinations = true;
						break;
					}
				}

				if (!foundInPrevDestinations) {
					String upDestStatus = maybeUpDest.getDisplayString() + OrderEntryStrings.DESTINATION_UP;
					ServerMessageEvent messageEvent = new ServerMessageEvent(new Object(), 8, 17, 20, upDestStatus, 1,
							maybeUpDest);
					EventRegistry.postEvent("ServerMessage", messageEvent);
				}

			}

		}
	}

	/*
	 * private methods
	 */

	private static void doConnected(OEMessage message) {

		// Builds the session from message 6: commission, connection id from field 51, sequence
		// seed from field 64, company id from field 495, and the view-only flag from field 1092
		// (false when absent). It then builds the connected message, the dark pools and a new
		// destination list.
		commission = new OECommission(message);

		OEField connection = message.findField(51);

		if (connection != null) {
			OEFieldLong connL = new OEFieldLong(connection);
			setConnectionID(connL.getInteger());
		}

		OEField seqNum = message.findField(64);
		if (seqNum != null) {
			OEFieldLong seqNL = new OEFieldLong(seqNum);
			setSequenceNumber(seqNL.getInteger());
		}

		// user features
		UserDataImpl.setCompanyId(message.getLong(495).getDataAsInt());
		OEFieldBoolean viewOnly = message.getBoolean(1092);
		if (viewOnly != null)
			UserDataImpl.setCompanyViewOnly(viewOnly.getBoolean());
		else
			UserDataImpl.setCompanyViewOnly(false);

		connectedMessage = new OEConnected(message);

		darkPools = DarkPools.of(connectedMessage);
		UserStates.setDarkPools(darkPools);

		// A new object replaces the old one, so references taken earlier through getDestinations
		// keep the previous session's list.
		destinations = new OEDestinations();
		destinations.appendDestinations(message);
		destinations.updateDispNameMappings(message);
		destinations.updateDestAlgos(message);

		postServerMessageEvent(12, 20, EMPTY_STRING);

		// logins that can clear account data are on a simulation server, warn the user
		if (connectedMessage.canClearAccount()) {

			if (!CompanyBrand.isMorganMarketsClient()) {

				String testServerMessage =

						"Simulated Order Execution Service:" + "\r\n\r\n"
								+ "You are currently logged into a SIMULATED Order Execution Server." + " \r\n\r\n"
								+ "Trading on this login is for emulation purposes only." + " \r\n\r\n"
								+ "Rentazo provides this simulation and the services on an \"as is\" basis and disclaims all liability associated with your use of the Simulated Order Execution Service.";

				postServerMessageEvent(8, 40, testServerMessage, false);
			}
		}

	}

	/**
	 * Replaced by each message 240; null until the first one arrives.
	 */
	public static void doDoneAwayDestinations(OEMessage message) {
		doneAwayDestinations = new OEDoneAwayDestinations(message);
	}

	/**
	 * Clears all entries of the extra info mapping on every message 366. Then, if field 42 names a
	 * known destination, the whole message is attached to it as custom FIX info.
	 */
	public static void doDestinationCustomInfo(OEMessage message) {
		OEDestinationExtraInfoMapping mapping = getOEDestinationExtraInfoMapping();
		mapping.clearEntries();

		OEField destinationFieldString = message.findField(42);
		if (destinationFieldString instanceof OEFieldString) {
			OEFieldDestination destination = destinations.findDestination((OEFieldString) destinationFieldString);

			if (destination != null) {
				destination.setCustomFixInfo(message);
			}
		}
	}

	public static void doDestinationXMLAlgo(OEMessage message, boolean isXMLUpdate) {
		AlgoStrategyFixXmlCache.getInstance().loadAlgos(message, isXMLUpdate);
	}

	/**
	 * A message code of 0 replaces the destination list; any other code appends to the current
	 * list. Display name mappings and algos are updated from the message either way.
	 */
	public static void doDestinations(OEMessage message) {
		OEDestinations inDestinations = new OEDestinations(message);
		if (inDestinations.getMessageCode() == 0)
			destinations = inDestinations;
		else
			destinations.appendDestinations(inDestinations);

		destinations.updateDispNameMappings(message);
		destinations.updateDestAlgos(message);
	}

	/**
	 * 
	 * @return a list of all the order destinations that a user is able to see.
	 */
	public static OEDestinations getDestinations() {
		return destinations;
	}

	/**
	 * 
	 * @return a list of all the done-away destinations that a user is able to see.
	 */
	public static OEDoneAwayDestinations getDoneAwayDestinations() {
		return doneAwayDestinations;

	}

	/**
	 * Matches by destination name against a copy of the cached active list, so flags play no part.
	 * Any field that is not a destination gives false.
	 */
	public static boolean isActiveDestination(OEField destination) {

		if (destination instanceof OEFieldDestination) {

			String destName = ((OEFieldDestination) destination).getDestination();
			List<OEFieldDestination> activeDestinations = getActiveDestinationsCache();
			for (OEFieldDestination d : activeDestinations) {

				if (d.getDestination().equals(destName))
					return true;
			}
		}

		return false;
	}

	/**
	 * Builds the cache under serviceSemaphore on the first use after it was dropped, and returns a
	 * copy, so callers may change the returned list.
	 */
	private static List<OEFieldDestination> getActiveDestinationsCache() {
		synchronized (serviceSemaphore) {
			if (activeDestinationCache == null) {
				activeDestinationCache = _getActiveDestinations();
			}

			return new ArrayList<>(activeDestinationCache);
		}
	}

	/**
	 * 
	 * @param includeDownDests
	 * @return The list of active destinations, including all down destinations if
	 *         enabled in preferences
	 */
	public static List<OEFieldDestination> getActiveDestinations(boolean includeDownDests) {

		// Down destinations are included only when the caller asks for them and the
		// "displayInactiveDestinations" preference is on. In that case the full list is returned
		// directly, not a copy; otherwise the active service's list is used.
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean showAllDesitinations = defaults
				.getBooleanProperty(null, "preference.defaults.displayInactiveDestinations", false);

		if (includeDownDests && showAllDesitinations)
			return destinations.getDestinationList();
		else
			return getActiveDestinationsCache();

	}

	/**
	 * getActiveService picks the service named by the "oe.key.services" preference, and only its
	 * destination fields 142 are kept. With no service at all it returns an empty message 52, and
	 * the result is an empty list whether the field lookup gives an empty vector or null.
	 */
	private static List<OEFieldDestination> _getActiveDestinations() {
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		OEMessage currentService = getActiveService(defaults.getProperty(null, "oe.key.services"));

		Vector<OEField> activeDestinations = currentService.findFieldsVector(142);

		return activeDestinations != null ? activeDestinations.stream()
				.map(f -> f instanceof OEFieldDestination ? (OEFieldDestination) f : null).filter(Objects::nonNull)
				.collect(Collectors.toList()) : ImmutableList.of();
	}

	@Deprecated
	public static Vector<OEFieldDestination> getActiveDestinations(String symbol) {

		// Listed symbols keep destinations that allow flag 2, others those that allow flag 4. It
		// reads the service list directly, without the cache, and never includes down
		// destinations.
		boolean listed = ExchangeUtil.isListed(symbol);
		boolean otc = !listed;
		Vector<OEFieldDestination> activeDestinations = new Vector<>();
		Iterator<OEFieldDestination> activDestinations = _getActiveDestinations().iterator();
		while (activDestinations.hasNext()) {
			OEFieldDestination dest = activDestinations.next();
			if (listed && dest.allows(2)) {
				activeDestinations.add(dest);
			} else if (otc && dest.allows(4)) {
				activeDestinations.add(dest);
			}
		}
		return activeDestinations;
	}

	/**
	 * @param listed                 indicates whether we should look at ListedDestination
	 *                               or OTCDestination
	 * @param exchange               indicates the exchange i.e. NASDAQ, AMEX etc.
	 * @param includeSORDestinations includes SOR destinations
	 * @param includeDownDests       includes down destinations
	 * @return return vector of active destinations
	 * 
	 *         Destinations that list exchanges are matched by the exchange name;
	 *         the others by the listed or OTC flags.
	 */
	public static Vector<OEFieldDestination> getActiveDestinations(boolean listed, int exchange,
			boolean includeSORDestinations, boolean includeDownDests) {

		// Each active destination is skipped if its name starts with the SOR prefix and SOR is
		// excluded. A destination without an exchange list, or any destination when the exchange
		// code is unknown, is kept for exchange 0, otherwise only if it allows flag 2 when listed
		// or flag 4 when OTC. A destination with an exchange list is kept only if the exchange's
		// name is in it. Example: listed, known exchange X; a destination listing X is kept, one
		// listing other exchanges is dropped.
		boolean otc = !listed;
		final Vector<OEFieldDestination> activeDestinations = new Vector<>();
		// The set removes duplicates, and the returned vector follows the set's iteration order,
		// not the service's order.
		final Set<OEFieldDestination> activeDestinationsSet = new HashSet<>();

		// This local variable hides the destinations field. When
		// OEServerConnection.getDestinations returns null, an empty vector is returned.
		final OEDestinations destinations = OEServerConnection.getDestinations();
		Iterator<OEFieldDestination> iterator;
		if (destinations != null) {
			iterator = getActiveDestinations(includeDownDests).iterator();
			while (iterator.hasNext()) {

				OEFieldDestination dest = iterator.next();
				String destString = dest.getDestination();
				// The name is upper-cased before the test, so the prefix match ignores case.
				if (destString.toUpperCase().startsWith("JPMS-SOR")) {
					if (!includeSORDestinations) {
						continue;
					}
				}
				Vector<String> exchanges = destinations.findExchanges(dest);
				ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchange);
				if (exchanges == null || exchanges.size() <= 0 || exchangeCode == null) {

					/*
					 * An exchange of zero retrieves all destinations regardless of whether
					 * they support a particular exchange.
					 */
					if (exchange == 0) {
						activeDestinationsSet.add(dest);
					} else if (listed && dest.allows(2)) {
						activeDestinationsSet.add(dest);
					} else if (otc && dest.allows(4)) {
						activeDestinationsSet.add(dest);
					}
				} else if (exchanges.contains(exchangeCode.getExchangeName())) {
					/*
					 * Matched by the exchange name.
					 */
					activeDestinationsSet.add(dest);
				}
			}
		}
		activeDestinations.addAll(activeDestinationsSet);
		return activeDestinations;
	}

	/**
	 * this produces the list of active names associated to the list of destinations
	 * returned by a call to the <code>getActiveDestinations(symbol, true)</code>
	 * 
	 * @param symbol the user selected symbol object
	 * @return List<String>, The list of all active destination names, or an empty
	 *         list if none were found
	 * 
	 * @see #getActiveDestinations(SymbolData, boolean)
	 */
	public static Vector<String> getActiveDestinationsNames(SymbolData symbol) {

		// Uses the display strings from getActiveDestinations(symbol, true), which includes SOR
		// destinations, and includes down destinations when the preference allows them.
		Vector<String> destinationNames = new Vector<>();

		Vector<OEFieldDestination> destinations = getActiveDestinations(symbol, true);

		for (OEFieldDestination dest : destinations) {

			destinationNames.add(dest.getDisplayString());
		}

		return destinationNames;
	}

	/**
	 * removes the destinations that do not support the future, future spread or
	 * future multi-leg instrument type of the symbol
	 */
	public static void filterDestinationsForInstrumentType(SymbolData sd, Vector<OEFieldDestination> destinations) {

		// Only futures, future spreads and multi-leg futures are filtered. Spreads and multi-leg
		// symbols need allows3(1024), and plain futures need allows2(1073741824). The loop runs
		// backwards, so removing index x does not shift entries still to be checked. Any other
		// symbol, and null input, leave the vector as it is.
		if (sd != null && (sd.isFuture() || sd.isFutureSpread() || sd.isFutureMultiLeg()) && destinations != null) {

			for (int x = destinations.size() - 1; x >= 0; x--) {

				OEFieldDestination dest = destinations.get(x);

				if ((sd.isFutureSpread() && !dest.allows3(1024))
						|| (sd.isFutureMultiLeg() && !dest.allows3(1024))
						|| (sd.isFuture() && !dest.allows2(1073741824))) {

					destinations.remove(x);
				}
			}
		}
	}

	/**
	 * 
	 * @param symbol symbol data object
	 * @return return vector of active destinations
	 * @see #getActiveDestinations(String symbol)
	 */
	public static Vector<OEFieldDestination> getActiveDestinations(SymbolData symbol, boolean includeDownDests) {
		// Passes true for includeSORDestinations, so SOR destinations are always included through
		// this overload.
		return getActiveDestinations(symbol, true, includeDownDests);
	}

	/**
	 * 
	 * @param symbol           symbol data object
	 * @return return vector of active destinations
	 * @see #getActiveDestinations(String symbol)
	 */
	public static Vector<OEFieldDestination> getActiveDestinations(SymbolData symbol, boolean includeSORDestinations,
			boolean includeDownDest) {

		// Whether the symbol is listed comes from its subscribed symbol string; the exchange comes
		// from the symbol's exchange int.
		boolean listed = ExchangeUtil.isListed(symbol.getSubscribedSymbolString());
		return getActiveDestinations(listed, symbol.getExchangeInt(), includeSORDestinations, includeDownDest);
	}

	/**
	 * 
	 * @return a list of all the services.
	 */
	public static List<OEMessage> getServices() {
		// Returns deep copies, so callers can read or change them without touching the shared
		// messages or holding the lock.
		synchronized (serviceSemaphore) {
			return services.stream().map(OEMessage::deepCopy).collect(Collectors.toList());
		}
	}

	public static DataSource getUserData() {

		return UserData.getMasterUser();
	}

	/**
	 * A snapshot of the names at the time of the call; users added later are not in it.
	 */
	public static String[] getUserNamesList() {
		ConcurrentHashMap.KeySetView<String, OEMessage> keySet = oeUsersFullNames.keySet();

		return keySet.toArray(new String[keySet.size()]);
	}

	public static String getUserFullName(String loginName) {

		OEMessage userMessage = oeUsersFullNames.get(loginName);

		if (userMessage != null) {

			return userMessage.getString(5889);
		}

		return null;
	}

	/**
	 * Returns only the requested fields present in the stored message, in the order of the ids
	 * given. An unknown login name or no ids give an empty list.
	 */
	public static List<OEField> getUserInfo(String loginName, int... fieldIDs) {

		ArrayList<OEField> returnFields = new ArrayList<>();

		OEMessage userMessage = oeUsersFullNames.get(loginName);

		if (userMessage != null) {

			for (int fieldID : fieldIDs) {

				OEField field = userMessage.findField(fieldID);

				if (field != null) {

					returnFields.add(field);
				}
			}
		}

		return returnFields;
	}

	/*
	 * protected methods
	 */

	static void lostConnection() {
		// Resets the counters and the override flag, then sends a local message 7 with the
		// disconnect text through processMessage. Its case 7 closes the connection, erases the
		// password and shows the text, the same as for a disconnect from the server. Destination
		// name mappings are cleared last.
		resetCounters();
		setUserCanOverrideHardToBorrowShorts(false);

		OEMessage message = OEMessageFactory.createOEMessage(7);
		String error = OrderEntryStrings.resourceHandler.getString("message.error.server.disconnect");
		OEField field = new OEFieldString(45, error);

		message.addField(field);

		processMessage(sourceObject, message, "OEMessageReceivedEvent", 17);

		if (OEDebug.debug > 1)
			StringOut.printException(2, new Exception("connection was lost"));

		OEDestinationNameMap.clearMappings();
	}

	/**
	 * There is a problem with the cipher that is used to encrypt the data. Either
	 * it does not have the right key or the data was corrupted. The user is told
	 * that the login failed, and the offending data is logged when debugging.
	 * 
	 * @param e The Exception with the Root Cause
	 */
	static void cipherException(OECipherException e) {
		// If we received a failure during login because we could not
		// connect, or encryption key failed then just notify the user about it.
		String error = UserData.getMasterUser().isIntegratedLogin() || UserData.getMasterUser().isPmsIntegratedLogin()
				? "SSO failed Authentication. Check credentials."
				: "Authentication failed. Check credentials.";
		// postLogonFailMessage sends a message 61701 through processMessage, and its handling
		// closes the connection and erases the saved password.
		postLogonFailMessage(error);

		if (OEDebug.debug > 0) {
			byte[] bytes = e.getData();
			String foo = Debug.calcByteString(bytes, 0, bytes.length, 20);

			StringOut.println("cipher exception - offending data:"); //$NON-NLS-1$
			StringOut.println(foo);
			StringOut.println("..end.."); //$NON-NLS-1$
			StringOut.printException(1, e.getRootCause());
		}
	}

	/**
	 * Scans copies of the services for type 52 with field 49 equal to the id and returns that
	 * copy, or null. getServices takes the same lock again, and Java monitors are re-entrant, so
	 * this does not block.
	 */
	public static OEMessage getService(int serviceID) {

		synchronized (serviceSemaphore) {

			OEMessage serviceConnect = null;

			for (OEMessage message : getServices()) {

				if (message.getID() != 52) {
					continue;
				}

				OEFieldLong field = message.getLong(49);
				if (field != null && field.getInteger() == serviceID) {

					serviceConnect = message;
					break;
				}
			}

			return serviceConnect;
		}
	}

	/**
	 * Returns a copy of the newest service, because doServices inserts at index 0. With no
	 * services, get(0) throws IndexOutOfBoundsException.
	 */
	public static OEMessage getFirstActiveService() {

		return getServices().get(0);
	}

	/**
	 * First looks for a type-52 service whose field 50 equals the name. Failing that, it falls
	 * back to the first type-52 service, newest first, and posts an alert message 108 unless the
	 * name was null or "none". With no type-52 service at all, it returns a new empty message 52
	 * instead of null.
	 */
	public static OEMessage getActiveService(String currentServiceName) {

		synchronized (serviceSemaphore) { // synchronize with doServices
											// changing the collection
			OEMessage serviceConnect = null;

			if (currentServiceName != null) {

				final List<OEMessage> messages = getServices();

				for (OEMessage message : messages) {

					if (message.getID() == 52) {

						OEField field = message.findField(50);

						if (field instanceof OEFieldString && currentServiceName.equals(((OEFieldString) field).getString())) {

							serviceConnect = message.deepCopy();
							break;
						}
					}
				}
			}

			/*
			 * Fall back to the first service connect message.
			 */

			if (serviceConnect == null) {

				for (OEMessage message : getServices()) {

					if (message.getID() == 52) {

						final OEFieldString field = new OEFieldString(message.findField(50));
						serviceConnect = message.deepCopy();
						if (currentServiceName != null && !currentServiceName.equals(field.getString())
								&& !currentServiceName.equals("none")) {

							String alertString = currentServiceName;
							alertString = alertString.concat(" " + OrderEntryStrings.COLON_STRING + " ");
							alertString = alertString.concat(OrderEntryStrings.resourceHandler.getString("message.service.not.found"));

							OEMessage alertMessage = OEMessageFactory.createOEMessage(108);
							alertMessage.addField(new OEFieldString(45, alertString));
							// The alert is posted directly, not through processMessage, so the
							// case 108 handling and its text dialog do not run for it.
							postOEMessageEvent(alertMessage, "OEMessageReceivedEvent", 17);
						}
						break;
					}
				}
			}

			if (serviceConnect == null)
				return OEMessageFactory.createOEMessage(52);
			else
				return serviceConnect;
		}
	}

	/**
	 * this allows to change the current sequence number to anything that
	 * <code>num</code>
	 * 
	 * @param num
	 */
	public static void setSequenceNumber(int num) {

		// The next getSequenceNumber call returns num + 1, or 100 when num is 25000 or more.
		sequenceNumber = num;
	}

	/**
	 * Example: after setSequenceNumber(24999), two calls return 25000 and then 100.
	 */
	public static synchronized int getSequenceNumber() {

		if (++sequenceNumber > MAX_SEQUENCE_NUMBER) {
			sequenceNumber = MIN_SEQUENCE_NUMBER;
		}

		return sequenceNumber;
	}

	/**
	 * For a non-empty new password it builds message 72 of type 123, makes a new 20-byte salt and
	 * stores the new password and salt in the logon. It then sends the new verifier (field 123),
	 * the old verifier (124), the salt (113) and, when a cipher exists, the encrypted new password
	 * (536). The verifiers come from the stored logon; without one they are empty arrays. An empty
	 * new password posts an error and sends nothing.
	 */
	public static void changePassword(OEFieldPassword oldpassF, OEFieldPassword newpassF) {

		if (newpassF.getPassword().length > 0) {
			OEMessage orderMessage = null;
			orderMessage = OEMessageFactory.createOEMessage(72);
			orderMessage.setType(new OEFieldLong(72, 123));
			orderMessage.addField(OESettingsData.getIDNum());
			orderMessage.addField(new OEFieldLong(51, getConnectionID()));

			byte[] salt = generateSalt();
			DataSource userData = getUserData();
			if (userData != null) {
				OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
				if (oemLogon != null) {
					oemLogon.replaceField(newpassF);
					oemLogon.replaceField(new OEFieldBigInteger(65301, salt));
				}
			}

			byte[] newVerifier = generateVerifier(newpassF, salt);
			byte[] oldVerifier = getVerifier(oldpassF);

			orderMessage.addField(new OEFieldBigInteger(123, newVerifier));

			orderMessage.addField(new OEFieldBigInteger(124, oldVerifier));
			orderMessage.addField(new OEFieldBigInteger(113, salt));
			try {
				OECipher cipher = getCipher();
				if (cipher != null) {
					byte[] encryptedPassword = cipher.encryptBytes(newpassF.getPassword());
					orderMessage.addField(new OEFieldData(536, encryptedPassword));
				}
			} catch (OECipherException e) {
				// The message is still sent, without field 536.
				e.printStackTrace();
			}

			sendMessage(orderMessage);

		} else {
			postServerMessageEvent(8, 40, "Empty password not allowed");
		}
	}

	/**
	 * The reply goes to dataChanged case 145, which updates the account or creates it when it is
	 * unknown.
	 */
	public static void changeAccountShortName(int account, String shortName) {

		OEMessage orderMessage = null;
		orderMessage = OEMessageFactory.createOEMessage(72);
		orderMessage.setType(new OEFieldLong(72, 145));
		orderMessage.addField(OESettingsData.getIDNum());
		orderMessage.addField(new OEFieldLong(51, getConnectionID()));
		orderMessage.addField(new OEFieldLong(60, account));
		orderMessage.addField(new OEFieldString(145, shortName));

		sendMessage(orderMessage);

	}

	/**
	 * dataChanged case 69 turns the server's reply into the "commission changed" notice.
	 */
	public static void changeAccountCommissionDefault(int account, int comDef) {

		OEMessage orderMessage = null;
		orderMessage = OEMessageFactory.createOEMessage(72);
		orderMessage.setType(new OEFieldLong(72, 69));
		orderMessage.addField(OESettingsData.getIDNum());
		orderMessage.addField(new OEFieldLong(51, getConnectionID()));
		orderMessage.addField(new OEFieldLong(60, account));
		orderMessage.addField(new OEFieldLong(69, comDef));

		sendMessage(orderMessage);

	}

	/**
	 * Sends the account's field 60 and the new tree path. When the account already has a path in
	 * field 150, that path is also sent as field 151 and field 149 is set to 4; otherwise field
	 * 149 is 1 and no old path is sent. replaceField puts the new path in place of any field with
	 * the same id.
	 */
	public static void changeAccountLayout(OEMessageAccount account, OEFieldTreePath newPath) {

		OEMessage orderMessage = null;
		orderMessage = OEMessageFactory.createOEMessage(72);
		orderMessage.setType(new OEFieldLong(72, 149));
		orderMessage.addField(OESettingsData.getIDNum());
		orderMessage.addField(new OEFieldLong(51, getConnectionID()));

		orderMessage.addField(account.findField(60));
		OEField currentPath = account.findField(150);
		if (currentPath instanceof OEFieldTreePath) {
			OEFieldTreePath oldPath = new OEFieldTreePath(151, currentPath.getData());
			orderMessage.addField(oldPath);
			orderMessage.addField(new OEFieldLong(149, 4));
		} else {
			orderMessage.addField(new OEFieldLong(149, 1));
		}
		orderMessage.replaceField(newPath);

		sendMessage(orderMessage);

	}

	/**
	 * Message 499 for one account. The account's field 24 is copied from the local collection when
	 * the account is known. Notes go in field 1203 only when they are not empty.
	 */
	public static void changeOvernightPosition(int accountNumber, String symbol, int side, double price, int shares,
			Currency currency, int exchange, String notes) {

		OEMessage message = OEMessageFactory.createOEMessage(499);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldLong(60, accountNumber));
		OEMessageAccount account = accountCollection.getAccount(accountNumber);
		if (account != null) {
			message.addField(account.findField(24));
		}

		message.addField(new OEFieldString(19, symbol));
		message.addField(new OEFieldTradeType(side));
		message.addField(new OEFieldDouble(61, price));
		message.addField(new OEFieldLong(22, shares));
		message.addField(new OEFieldString(348, currency.getName()));
		message.addField(new OEFieldExchange(exchange));

		if (notes != null && notes.length() > 0) {
			message.addField(new OEFieldString(1203, notes));
		}

		sendMessage(message);
	}

	/**
	 * The same layout as changeOvernightPosition, as message 498, with the currency passed as text
	 * and no price, side or share count.
	 */
	public static void removeOvernightPosition(int accountNumber, String symbol, int exchange, String currencyStr,
			String notes) {

		OEMessage message = OEMessageFactory.createOEMessage(498);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldLong(60, accountNumber));
		OEMessageAccount account = accountCollection.getAccount(accountNumber);
		if (account != null) {
			message.addField(account.findField(24));
		}
		message.addField(new OEFieldString(348, currencyStr));

		message.addField(new OEFieldExchange(exchange));

		message.addField(new OEFieldString(19, symbol));

		if (notes != null && notes.length() > 0) {
			message.addField(new OEFieldString(1203, notes));
		}

		sendMessage(message);

	}

	/**
	 * Here the exchange travels as a plain long in field 29, while the overnight position methods
	 * use OEFieldExchange.
	 */
	public static void removeDoneAway(int accountNumber, OEFieldOrderID orderID, String symbol, int exchange,
			String notes) {
		OEMessage message = OEMessageFactory.createOEMessage(496);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldLong(60, accountNumber));
		message.addField(new OEFieldLong(29, exchange));
		message.addField(orderID);
		message.addField(new OEFieldString(19, symbol));
		if (notes != null && notes.length() > 0) {
			message.addField(new OEFieldString(1203, notes));
		}
		sendMessage(message);
	}

	/**
	 * Carries the order id as text in field 14854, the account, the exchange field and optional
	 * notes in field 45, with no id number or connection id. A failure returns as message 14848
	 * with field 73, which processMessage turns into text.
	 */
	public static void deleteStaleOrder(int accountNumber, OEFieldOrderID orderID, OEFieldExchange exchangeField,
			String notes) {
		OEMessage message = OEMessageFactory.createOEMessage(14848);
		message.addField(new OEFieldString(14854, orderID.getString()));
		message.addField(new OEFieldLong(60, accountNumber));
		message.addField(exchangeField);
		if (notes != null)
			message.addField(new OEFieldString(45, notes));
		sendMessage(message);
	}

	/**
	 * Message 503. processMessage adds the server's 503 replies to adjustCollection, which posts
	 * one notice per symbol.
	 */
	public static void changeAccountPLAdjustValue(int accountNumber, String symbol, double adjustValue) {

		OEMessage message = OEMessageFactory.createOEMessage(503);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldLong(60, accountNumber));
		message.addField(new OEFieldString(19, symbol));
		message.addField(new OEFieldDouble(61, adjustValue));

		sendMessage(message);

	}

	public static void requestHardToBorrowList() {

		// The local list is reset before the request goes out, so entries from before do not mix
		// with the new replies. An incoming message 1243 also triggers this method.
		OEHardToBorrowList.initializeHardToBorrowList();

		OEMessage message = OEMessageFactory.createOEMessage(1079);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestAutoBorrowCompanyList() {

		OEAutoBorrowCompanyList.initializeAutoBorrowCompanyList();

		OEMessage message = OEMessageFactory.createOEMessage(1210);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestStrategyGroups() {

		OEMessage message = OEMessageFactory.createOEMessage(12307);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);

	}

	/**
	 * Requests the order entry server time.
	 */
	public static void requestTimeStamp() {

		OEMessage message = OEMessageFactory.createOEMessage(28);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Clears both algo caches, then sends 772, 774 and 1093, marking the FIX XML load as started
	 * just before 1093. Message 773 is built and the waiter thread is started before 773 is sent;
	 * the Exchanger pairs the waiter with the 786 handler whichever arrives first. The
	 * ServerConnection event with code 5 is posted at once, without waiting for the waiter.
	 */
	public static void requestAllDestinationInfo() {
		AlgoStrategyExtraInfoCache.getInstance().clearAlgos();
		AlgoStrategyFixXmlCache.getInstance().clearAlgos();

		final OEMessage masterList = OEMessageFactory.createOEMessage(772);
		masterList.addField(OESettingsData.getIDNum());
		masterList.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(masterList);

		final OEMessage cutomDestinfo = OEMessageFactory.createOEMessage(774);
		cutomDestinfo.addField(OESettingsData.getIDNum());
		cutomDestinfo.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(cutomDestinfo);

		AlgoStrategyFixXmlCache.getInstance().setLoadStarted();
		final OEMessage xmlDestinfo = OEMessageFactory.createOEMessage(1093);
		xmlDestinfo.addField(OESettingsData.getIDNum());
		xmlDestinfo.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(xmlDestinfo);

		final OEMessage activeDestinfo = OEMessageFactory.createOEMessage(773);
		activeDestinfo.addField(OESettingsData.getIDNum());
		activeDestinfo.addField(new OEFieldLong(51, getConnectionID()));


		/*
		 * This Exchanger gets notified when the OE server is done sending destination
		 * information. That is used as the notification to continue onwards with the
		 * requests listed under "requestAdditionalInformation".
		 */

		StringOut.println("starting wait thread:requestAllDestinationInfo");
		Thread taskThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// After one minute it gives up. On a time-out or an interrupt it still calls
					// requestAdditionalInformation, so the follow-up requests go out even without
					// an end message.
					destinationListEndExchanger.exchange(activeDestinfo, 1L, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					StringOut.println("interrupted exception for request active destinations ");
					Thread.currentThread().interrupt();

				} catch (TimeoutException e) {
					StringOut.println("time out exception for request active destinations ");
				}

				StringOut.println("ending wait thread:requestAllDestinationInfo, sending request for all additional info");

				requestAdditionalInformation();

			}
		}, "DestinationInfoRequestor");

		taskThread.start();
		sendMessage(activeDestinfo);

		NServerConnection currentConnection = serverConnectionCollection.getCurrentServerConnection();
		ConnectionEvent connectionEvent = new ConnectionEvent(currentConnection, 5,
				currentConnection.getServerInfo());
		EventRegistry.postEvent("ServerConnection", connectionEvent);

	}

	/**
	 * Only when no accounts are held: marks the account info incomplete, starts a waiter and sends
	 * 771. After the handler for message 785 meets the waiter on the Exchanger, or two minutes
	 * pass, the chain goes on with requestAllDestinationInfo. When accounts are already present it
	 * goes straight to the destination info.
	 */
	public static void requestAllAccountInfo() {
		if (accountCollection.size() <= 0) {

			accountCollection.setAccountInfoIncomplete();

			/*
			 * This Exchanger gets notified when the OE server is done sending account
			 * information. That is used as the notification to continue onwards with
			 * the requests for destination information.
			 */
			final OEMessage accountInfo = OEMessageFactory.createOEMessage(771);
			accountInfo.addField(OESettingsData.getIDNum());
			accountInfo.addField(new OEFieldLong(51, getConnectionID()));

			StringOut.println("starting wait thread:requestAllAccountInfo");
			Thread taskThread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						accountListEndExchanger.exchange(accountInfo, 2L, TimeUnit.MINUTES);
					} catch (InterruptedException e) {

						StringOut.println("Interrupted exception for request all account info ");
						Thread.currentThread().interrupt();

					} catch (TimeoutException e) {

						StringOut.println("Time out exception for request all account info ");
						e.printStackTrace();
					}

					StringOut.println(
							"ending wait thread:requestAllAccountInfo, sending request for all destination info");

					requestAllDestinationInfo();

				}
			}, "AccountInfoRequestor");

			taskThread.start();
			sendMessage(accountInfo);
		} else {

			requestAllDestinationInfo();

		}
	}

	/**
	 * Copies field 24 of the given message into a 12288 request; the connection id is the general
	 * group's id.
	 */
	public static void requestAccountInfo(OEMessage message) {
		final OEMessage accountInfo = OEMessageFactory.createOEMessage(12288);
		accountInfo.addField(OESettingsData.getIDNum());
		accountInfo.addField(new OEFieldLong(51, getConnectionID()));
		accountInfo.addField(message.findField(24));
		sendMessage(accountInfo);
	}

	/**
	 * Built but not sent; requestCompanyNames sends it.
	 */
	public static OEMessage createRequestCompanyNamesMessage() {
		final OEMessage message = OEMessageFactory.createOEMessage(4864);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		return message;
	}

	public static void requestCompanyNames() {
		final OEMessage message = createRequestCompanyNamesMessage();
		sendMessage(message);
	}

	/**
	 * The company requests here share one layout: id number, connection id and the company name in
	 * field 4353; only the message type differs.
	 */
	public static void requestCompanyInfo(String company) {
		final OEMessage message = OEMessageFactory.createOEMessage(5120);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldString(4353, company));
		sendMessage(message);
	}

	public static void requestCompanyBuyingPower(String company) {
		final OEMessage message = OEMessageFactory.createOEMessage(5122);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldString(4353, company));
		sendMessage(message);
	}

	/**
	 * Uses the same message type 1280 as requestFXTiers, which names the company by its id in
	 * field 495 instead of by name.
	 */
	public static void requestCompanyFXTiers(String company) {
		final OEMessage message = OEMessageFactory.createOEMessage(1280);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldString(4353, company));
		sendMessage(message);
	}

	public static void requestCCYPairs() {
		final OEMessage message = OEMessageFactory.createOEMessage(1276);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestTradingCompanyInfo(String company) {
		final OEMessage message = OEMessageFactory.createOEMessage(399);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(new OEFieldString(4353, company));
		sendMessage(message);
	}

	public static void requestSsxReasons() {
		final OEMessage message = OEMessageFactory.createOEMessage(14134);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestAccountPrimeBrokers(int account) {
		final OEMessage message = OEMessageFactory.createOEMessage(14337);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));

		message.addField(new OEFieldLong(60, account));

		sendMessage(message);
	}

	public static void requestMSInfo() {
		final OEMessage message = OEMessageFactory.createOEMessage(5024);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * requestDropCopyList and requestServiceInfo() both send message 6912 and differ only in the
	 * type value, 2 or 1.
	 */
	public static void requestDropCopyList() {
		final OEMessage message = OEMessageFactory.createOEMessage(6912);
		message.setType(new OEFieldLong(6912, 2));
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestExchangeList() {
		final OEMessage message = OEMessageFactory.createOEMessage(13142);
		message.setType(new OEFieldLong(13142, 0));
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestPrimeBrokerList() {
		final OEMessage message = OEMessageFactory.createOEMessage(7952);
		message.setType(new OEFieldLong(7952, 0));
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestServiceInfo() {
		final OEMessage message = OEMessageFactory.createOEMessage(6912);
		message.setType(new OEFieldLong(6912, 1));
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Sends one message 6656 for each string field 6401 in the given message, each carrying that
	 * field as it is.
	 */
	public static void requestServiceInfo(OEMessage message) {
		Enumeration<OEField> messageFieldsEnum = message.findFields(6401);
		while (messageFieldsEnum.hasMoreElements()) {
			OEField obj = messageFieldsEnum.nextElement();

			if (obj instanceof OEFieldString) {
				final OEMessage serviceInfo = OEMessageFactory.createOEMessage(6656);
				serviceInfo.addField(OESettingsData.getIDNum());
				serviceInfo.addField(new OEFieldLong(51, getConnectionID()));
				serviceInfo.addField(obj);
				sendMessage(serviceInfo);
			}
		}
	}

	public static void requestAccountUsersInfo(OEMessageAccount account) {
		final OEMessage message = OEMessageFactory.createOEMessage(14133);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		// If getAccountName throws, the request is still sent, without field 24.
		try {
			message.addField(new OEFieldString(24, account.getAccountName()));
		} catch (Exception e) {
			e.printStackTrace();
			StringOut.println("Error getting account name.");
		}
		sendMessage(message);
	}

	/**
	 * Empties the user cache, then asks for the listed fields, each with empty data. Message 65
	 * asks for 5890, 5889, 5897, 5895 and 5894 this way, and the 5376 replies are parsed by
	 * requestUserInfo(OEMessage).
	 */
	private static void requestUserInfo(int... fieldIDs) {

		oeUsersFullNames.clear();

		OEMessage message = OEMessageFactory.createOEMessage(5376);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));

		byte[] data = new byte[0];

		for (int fieldID : fieldIDs) {

			message.addField(OEFieldFactory.createField(fieldID, data));
		}

		sendMessage(message);
	}

	/**
	 * The company id comes from field 495 of message 6, stored by doConnected, so this request
	 * only makes sense after message 6 has arrived.
	 */
	public static void requestFXTiers() {
		final OEMessage message = OEMessageFactory.createOEMessage(1280);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.setLong(495, UserDataImpl.getCompanyId());
		sendMessage(message);
	}

	public static void requestHazyUserInfo(OEField userNameField) {
		final OEMessage message = OEMessageFactory.createOEMessage(14324);
		message.addField(OESettingsData.getIDNum());
		if (userNameField != null) {
			message.addField(userNameField);
		}
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Last error code: showServerError stores the code of message 120, the login methods store 14
	 * when the socket connect fails, and the login loops set it to 0 before each attempt.
	 */
	private static int lastError;

	public static int getLastError() {
		return lastError;
	}

	public static void setLastError(int lastError) {
		OEServerConnectionImpl.lastError = lastError;
	}

	/**
	 * Replies come as 313 (a new library), 302 (each entry) and 314 (ready), handled by the three
	 * helpers below.
	 */
	public static void requestOrderLibrary() {
		final OEMessage message = OEMessageFactory.createOEMessage(302);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	private static void createOrderLibrary() {
		orderLibrary = new Library();
	}

	private static void addToOrderLibrary(OEMessage message) {
		// Relies on an earlier message 313 having created the library.
		orderLibrary.add(message);
	}

	private static void finishOrderLibrary() {
		orderLibrary.setReady(true);
	}

	public static Library getOrderLibrary() {
		return orderLibrary;
	}

	public static OEPLAdjustCollection getAjustCollection() {
		return adjustCollection;
	}

	/**
	 * Stores the message, looks up the account's display name from field 60, and posts one notice
	 * per symbol-price field 504, such as "P and L Adjust for symbol: XYZ, by $1.5 on account:
	 * Main". The account part is left out when the account is unknown.
	 */
	public static void addToAdjustCollection(OEMessage message) {
		adjustCollection.add(message);
		OEFieldLong anum = message.getLong(60);
		String accountName = EMPTY_STRING;
		if (anum != null) {
			OEMessageAccount account = getAccountCollection().getAccount(anum.getInteger());
			if (account != null) {
				accountName = account.getDisplayName();
			}
		}

		Iterator<OEField> iterator = message.findFieldsIterator(504);
		while (iterator.hasNext()) {
			StringBuilder adjustMessage = new StringBuilder("P and L Adjust for symbol: ");
			OEFieldSymbolPrice symPrice = (OEFieldSymbolPrice) iterator.next();
			adjustMessage.append(symPrice.getSymbol());
			adjustMessage.append(", by $");
			adjustMessage.append(symPrice.getPrice());
			if (accountName.length() > 0) {
				adjustMessage.append(" on account: ");
				adjustMessage.append(accountName);
			}
			postServerMessageEvent(8, 20, adjustMessage.toString());
		}
	}

	/**
	 * Request the current month's P&L for all accounts.
	 */
	public static void requestMonthPandL() {
		// These P&L and asset value requests carry only the connection id, with no id number
		// field.
		final OEMessage message = OEMessageFactory.createOEMessage(512);
		message.addField(new OEFieldLong(51, getConnectionID()));

		sendMessage(message);
	}

	/**
	 * Request the all P&Ls for all accounts.
	 */
	public static void requestAllPandL() {
		final OEMessage message = OEMessageFactory.createOEMessage(1204);
		message.addField(new OEFieldLong(51, getConnectionID()));

		sendMessage(message);
	}

	/**
	 * Request the asset value for all accounts.
	 */
	public static void requestAssetValue() {
		final OEMessage message = OEMessageFactory.createOEMessage(588);
		message.addField(new OEFieldLong(51, getConnectionID()));

		sendMessage(message);
	}

	/**
	 * Request the all aggregation group definitions, including accounts.
	 */
	public static void requestAllAggregationGroups() {
		final OEMessage message = OEMessageFactory.createOEMessage(4688);
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Request the all aggregation group definitions without accounts.
	 */
	public static void requestAllAggregationGroupsWithoutAccounts() {
		final OEMessage message = OEMessageFactory.createOEMessage(4690);
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Request the aggregation group definitions.
	 */
	public static void requestAggregationGroups() {
		final OEMessage message = OEMessageFactory.createOEMessage(608);
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	public static void requestAdjustInfo() {
		final OEMessage message = OEMessageFactory.createOEMessage(502);
		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		sendMessage(message);
	}

	/**
	 * Handles two reply forms. Without text fields 45, each string field 5890 triggers its own
	 * detail request. Otherwise each field 45 holds id=value pairs separated by '|'; for example
	 * "5890=user1|5889=User One" becomes a message with those two fields, stored under "user1". A
	 * pair that does not split into exactly two parts is skipped, and a non-numeric id throws
	 * NumberFormatException out of the method.
	 */
	public static void requestUserInfo(OEMessage message) {

		List<OEField> infoFieldsList = message.findFieldsList(45);

		if (infoFieldsList.isEmpty()) {
			Enumeration<OEField> messageFieldsEnum = message.findFields(5890);
			while (messageFieldsEnum.hasMoreElements()) {

				Object obj = messageFieldsEnum.nextElement();

				if (obj instanceof OEFieldString) {
					requestUserInfo((OEFieldString) obj);
				}
			}
		} else {
			for (OEField infoField : infoFieldsList) {

				OEMessage tempMessage = OEMessageFactory.createOEMessage(5888);

				String userName = null;

				String[] info = infoField.toString().split("\\|");

				for (String pair : info) {

					if (pair != null && pair.length() > 0) {

						String[] idAndValue = pair.split("=");

						if (idAndValue.length == 2) {

							int id = Integer.parseInt(idAndValue[0]);
							// getBytes uses the platform's default charset.
							byte[] data = idAndValue[1].getBytes();

							if (id == 5890) {

								userName = idAndValue[1];
							}

							tempMessage.addField(OEFieldFactory.createField(id, data));
						}
					}
				}
				// Stored only when a user name field was present and at least one field was added.
				OEFieldNumFields numFields = tempMessage.getNumFields();
				if (userName != null && numFields != null && numFields.get() > 0) {
					oeUsersFullNames.put(userName, tempMessage);
				}
			}
		}
	}

	public static OEFieldString requestUserInfo(OEFieldString userID) {

		// A field with id 5889 is given id 5890 before sending; a field with any other id besides
		// 5890 sends nothing. The field, re-tagged or not, is returned.
		if (userID.getID() != 5890 && userID.getID() == 5889) {

			userID = userID.setFieldID(5890);
		}

		if (userID.getID() == 5890) {

			final OEMessage serviceInfo = OEMessageFactory.createOEMessage(5632);
			serviceInfo.addField(OESettingsData.getIDNum());
			serviceInfo.addField(new OEFieldLong(51, getConnectionID()));
			serviceInfo.addField(userID);
			sendMessage(serviceInfo);
		}

		return userID;
	}

	/**
	 * Uses up one sequence number for the order id in field 17, and calls OEServerConnection
	 * rather than the local methods.
	 */
	public static void requestDoneAwayDestinations() {
		OEMessage oeMessage = OEMessageFactory.createOEMessage(240);
		oeMessage.addField(OESettingsData.getIDNum());
		oeMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
		oeMessage.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
		OEServerConnection.sendMessage(oeMessage);
	}

	/**
	 * Only for positive account numbers, and only when the connected message allows clearing;
	 * otherwise it does nothing.
	 */
	public static void clearAccount(int accountNumber) {
		OEConnected conn = getConnectedMessage();
		if (accountNumber > 0 && conn != null && conn.canClearAccount()) {
			OEMessage clearMessage = OEMessageFactory.createOEMessage(16128);
			clearMessage.addField(OESettingsData.getIDNum());
			clearMessage.addField(new OEFieldLong(51, getConnectionID()));
			clearMessage.addField(new OEFieldLong(60, accountNumber));
			sendMessage(clearMessage);
		}

	}

	/*
	 * Utility functions for different management functions.
	 */

	/**
	 * Saves the current OE user id as the startup login name.
	 */
	private static void saveLoginName() {

		// getPropUserName reads this name back for the next automatic login.
		Properties startupProps = UserData.getStartupProperties();
		startupProps.setProperty(OE_STARTUP_NAME, getOEUserID());
		UserData.saveStartupProperties();
	}

	/**
	 * Null user data gives null. Otherwise it returns the saved login name, or the "Username"
	 * property when that name is missing or empty.
	 */
	public static String getPropUserName(DataSource userData) {
		String userName = null;

		if (userData != null) {

			// use the previously saved login name
			Properties startupProps = UserData.getStartupProperties();
			userName = startupProps.getProperty(OEServerConnectionImpl.OE_STARTUP_NAME);

			// if still empty then use 'Username' as backup
			if (userName == null || userName.length() <= 0)
				userName = startupProps.getProperty("Username");

		}

		return userName;
	}

	public static boolean waitForLogin() {

		return waitForLogin(WAIT_EXPIRE);
	}

	/**
	 * Unless already authenticated, it waits once on semaphore for up to waitTime ms; any
	 * notifyAll, or a spurious wake-up, ends the wait early. After that, AUTHENTICATING with a
	 * connected message counts as success. AUTHENTICATING without one posts the text for the last
	 * error and a ServerConnection event with code 3. AUTHENTICATED is success, and
	 * NOT_AUTHENTICATED returns false without posting anything.
	 */
	public static boolean waitForLogin(long waitTime) {

		boolean authenticated = false;

		if (OEServerConnection.authenticationStatus() != OE_AUTHENTICATED) {
			synchronized (semaphore) {

				try {
					long startTime = System.currentTimeMillis();
					StringOut.format("waitForLogin starting (Thread %s is blocked on %s%n)",
							Thread.currentThread().getName(), semaphore.toString());
					semaphore.wait(waitTime);
					StringOut.format("waitForLogin finished after %d ms%n", System.currentTimeMillis() - startTime);
				} catch (InterruptedException ie) {

					StringOut.println("thread interrupted");
				}
			}
		}
		if (OEServerConnection.authenticationStatus() == OE_AUTHENTICATING) {
			OEConnected con = OEServerConnection.getConnectedMessage();

			if (con != null)
				authenticated = true;
			else {

				// Get the server error against the last connection attempt
				int error = OEServerConnection.getLastError();
				String errorString = LogonErrors.getOELogonError(error);
				postLogonFailMessage(errorString);

				NServerConnection currentConnection = getCurrentConnection();
				// Without a current connection, the next server from the collection is named in
				// the event.
				if (currentConnection == null)
					currentConnection = findFirstUpServer();

				ConnectionEvent newConnectionEvent = new ConnectionEvent(currentConnection, 3,
						currentConnection.getServerInfo());
				EventRegistry.postEvent("ServerConnection", newConnectionEvent);
			}
		} else if (OEServerConnection.authenticationStatus() == OE_AUTHENTICATED) {
			authenticated = true;
		}

		return authenticated;
	}

	/**
	 * for use in a hung state waiting on login
	 */

	public static void cancelLogin() {

		// resetAll(true) sets the status to NOT_AUTHENTICATED and wakes semaphore, so a thread
		// blocked in waitForLogin returns false.
		resetAll(true);
	}

	/**
	 * Automatic login with the saved user name; it needs autologin of 1 or more and a saved name.
	 * A federated token in field 1798 of the stored logon takes precedence over a password in
	 * field 10. With neither, or with a blank name, it stores the trimmed user id and posts an
	 * authenticate-needed message 61711. While an automatic attempt is pending, autoAuthenticating
	 * makes a second call return false.
	 */
	public static boolean sendLogin(String oeServerConnectionFlavor) {

		StringOut.println("in sendLogin(String)");

		boolean connected = false;

		DataSource userData = getUserData();
		String userName = getPropUserName(userData);

		if ((userName != null) && (autologin >= 1)) {

			OEFieldPassword password = null;
			OEField federatedTokenField = null;

			// userData is not null here, because getPropUserName returns a name only for non-null
			// user data.
			OEMessageLogon oeml = (OEMessageLogon) userData.getOELogon();
			if (oeml != null) {

				federatedTokenField = oeml.findField(1798);
				if (federatedTokenField == null) {

					OEField passwordF = oeml.findField(10);
					if (passwordF instanceof OEFieldPassword)
						password = (OEFieldPassword) passwordF;
				}
			}

			if ((!(federatedTokenField == null && password == null)) && (userName.trim().length() > 0)) {

				if (autoAuthenticating <= 0) {

					autoAuthenticating++;

					if (federatedTokenField == null)
						connected = sendLogin(userName, password, oeServerConnectionFlavor);
					else
						connected = sendLoginIdentityProvider(userName, new CryptStore(federatedTokenField.getDataAsString()),
								oeServerConnectionFlavor);
				}

			} else {

				OEMessageLogon logonMessage = (OEMessageLogon) userData.getOELogon();
				if (logonMessage != null)
					logonMessage.setOEUserID(userName.trim());
				postAuthenticateNeededMessage();
			}
		} else {

			postAuthenticateNeededMessage();
		}

		StringOut.println("out sendLogin(String) connected:" + connected);

		return connected;
	}

	/**
	 * Maps the result of sendLogin to NERR_LOGIN_SUCCESS or 8200; no other codes come back.
	 */
	public static int connectToNextAvailableServer() {

		int connectionError = 0;

		boolean connected = sendLogin(OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);

		if (connected) {

			connectionError = ServerConstants.NERR_LOGIN_SUCCESS;

		} else {

			connectionError = 8200;
		}

		return connectionError;
	}

	public static Object getLoginSyncObject() {

		return loginSyncObject;
	}

	/**
	 * This should be called when the order entry server is being used, and the
	 * calling application does not want to perform any of the steps involved with
	 * authenticating itself.
	 * 
	 * @param passF
	 * @return true if the order-entry server has reported a connection
	 */
	public static boolean sendLogin(String userName, OEFieldPassword passF, String oeConnectionFlavor) {

		// Under loginSyncObject, tries the servers in turn. A failure whose last error is non-zero
		// and allows a reconnect (isDoReconnectError) moves on to the next up server; an error of
		// zero, or one that does not allow it, ends the loop. Example: a failed socket connect
		// sets error 14, so the next server is tried; a rejected password, error 2, ends the loop.
		// Afterwards every server is marked up again, so the next login starts from the full list.
		boolean connected = false;
		int error = 0;

		synchronized (OEServerConnectionImpl.getLoginSyncObject()) {

			StringOut.println("in sendLogin(String,OEFieldPassword,String)");

			NServerConnection connection = findFirstUpServer();

			// without credentials, reuse the current server connection if there is one
			if (userName == null && passF == null) {

				// With no name and no password, the current connection is tried first, falling
				// back to the next up server.
				connection = serverConnectionCollection.getCurrentServerConnection();
				if (connection == null)
					connection = findFirstUpServer();
			}

			while (connection != null && !connected) {

				setLastError(0);
				connected = sendLogin(connection, userName, passF, oeConnectionFlavor);

				if (!connected) {

					error = getLastError();

					if (error != 0 && isDoReconnectError(error)) {

						connection = findFirstUpServer();
					} else
						break;
				}
			}

			// reset all the servers to available, as desired
			// for a session reset.
			serverConnectionCollection.markAllServersAsUp();

			StringOut.println("out sendLogin(String,OEFieldPassword,String) error:" + error);

			return connected;
		}
	}

	/**
	 * This should be called when the order entry server is being used, and the
	 * calling application does not want to perform any of the steps involved with
	 * authenticating itself.
	 * 
	 * @param federatedTokenStore
	 * @return true if the order-entry server has reported a connection
	 */
	public static boolean sendLoginIdentityProvider(String userName, CryptStore federatedTokenStore,
			String oeConnectionFlavor) {

		// The same loop as the password version, using the federated token. isNullOrEmpty is
		// called on the token store without a null check, so the store must not be null.
		boolean connected = false;
		int error = 0;

		synchronized (OEServerConnectionImpl.getLoginSyncObject()) {

			StringOut.println("in sendLogin(String, CryptStore, String, boolean)");

			NServerConnection connection = findFirstUpServer();

			// without credentials, reuse the current server connection if there is one
			if (userName == null && federatedTokenStore.isNullOrEmpty()) {

				connection = serverConnectionCollection.getCurrentServerConnection();
				if (connection == null)
					connection = findFirstUpServer();
			}

			while (connection != null && !connected) {

				setLastError(0);
				connected = sendLoginIdentityProvider(connection, userName, federatedTokenStore, oeConnectionFlavor);

				if (!connected) {

					error = getLastError();

					if (error != 0 && isDoReconnectError(error)) {

						connection = findFirstUpServer();
					} else
						break;
				}
			}

			// reset all the servers to available, as desired
			// for a session reset.
			serverConnectionCollection.markAllServersAsUp();

			StringOut.println("out sendLogin(String, CryptStore, String, boolean) error:" + error);

			return connected;
		}

	}

	/**
	 * this is one the workhorse function, a connection will have to have been
	 * created and passed to this method for testing and login
	 * 
	 * @param connection the provided conection to try to login on
	 * @param userName   the user name
	 * @param passF      the password suppplied.
	 * 
	 * @return <code>true</code> when connected
	 */
	public static boolean sendLogin(NServerConnection connection, String userName, OEFieldPassword passF,
			String oeConnectionFlavor) {

		// A restricted port empties the server list and returns false before anything else.
		// connection is used here without a null check, so it must not be null.
		if (getUserData().isRestrictedOEPort(connection.getServerInfo().getPort())) {
			sendRestrictedPortError();
			return false;
		}

		// Starts true unless the status is NOT_AUTHENTICATED, so a call made while authenticating
		// or authenticated returns true without a new connect.
		boolean connected = (authenticationStatus() != OE_NOT_AUTHENTICATED);

		if (connection != null) {

			// Set as current before the connect, because sendMessage_private writes to the current
			// connection and the login phases go out through it.
			serverConnectionCollection.setCurrentServerConnection(connection);

			synchronized (OEServerConnectionImpl.connectionSemaphore) {
				authenticatingCount++;
				if (authenticationStatus() == OE_NOT_AUTHENTICATED) {

					StringOut.println("sendLogin(OE_NOT_AUTHENTICATED)");
					setAuthenticationStatus(OE_AUTHENTICATING);

					// The new logon is stored on the master user; getCipher, sendLoginPhase and
					// the verifier methods all read it from there.
					OEMessageLogon oemLogon = new OEMessageLogon(userName, passF, oeConnectionFlavor);
					UserData.getMasterUser().setOELogon(oemLogon);
					oemLogon.setReconnect(OEReconnect.getInstance().isReconnecting());
					// A failed socket connect records error 14, which isDoReconnectError treats as
					// a reason to try the next server.
					connected = connection.connect();

					if (!connected) {

						setLastError(14);

					} else {

						sendLogin(oemLogon);

						// Waits up to 15 s. It counts as success if, when the wait ends, the
						// status is AUTHENTICATED or message 6 has left a connected message.
						connected = waitForLogin();
					}

					if (!connected) {

						// On failure the server gets status 0, the current connection is dropped,
						// and resetAll(true) clears the session and account data and wakes other
						// waiters.
						connection.getServerInfo().setStatus(0); // mark this as down
						serverConnectionCollection.setCurrentServerConnection(null);
						setAuthenticationStatus(OE_NOT_AUTHENTICATED);
						resetAll(true); // clear out the user
					}

				} else if (authenticationStatus() == OE_AUTHENTICATING) {

					// Already authenticating: it only posts the current phase again as message
					// 61700.
					StringOut.println("sendLogin(OE_AUTHENTICATING)");
					int phase = 0;
					DataSource userData = getUserData();

					if (userData != null) {

						OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
						if (oemLogon != null)
							phase = oemLogon.getPhase();
					}

					postPhaseMessage(phase, "OEMessageReceivedEvent");

				} else {

					// Already authenticated: a local message 65 with ALREADY_CONNECTED in field
					// 508 runs the success path again. That field makes the path skip the
					// follow-up requests.
					StringOut.println("sendLogin(processMessage)");

					OEMessage alreadyConnectedMessage = OEMessageFactory.createOEMessage(65);
					alreadyConnectedMessage.addField(new OEFieldString(508, ALREADY_CONNECTED));

					processMessage(sourceObject, alreadyConnectedMessage, "OEMessageReceivedEvent", 17);
				}
			}
		}

		StringOut.println("out sendLogin(NServerConnection, String, OEFieldPassword String) connection:"
				+ connection.getServerInfo().getIpAddress() + " connected:" + connected);

		return connected;
	}

	/**
	 * This should be called when the order entry server is being used, and the
	 * calling application does not want to perform any of the steps involved with
	 * authenticating itself.
	 * 
	 * this is one the workhorse function, a connection will have to have been
	 * created and passed to this method for testing and login
	 * 
	 * @param connection     the provided conection to try to login on
	 * @param userName       the user name
	 * @param federatedToken the SSO Access Token suppplied.
	 * 
	 * @return <code>true</code> when connected
	 */
	public static boolean sendLoginIdentityProvider(NServerConnection connection, String userName,
			CryptStore federatedToken, String oeConnectionFlavor) {

		// The same flow as the password version; only the logon differs, an
		// OEMessageLogonIdentityProvider built around the federated token.
		if (getUserData().isRestrictedOEPort(connection.getServerInfo().getPort())) {
			sendRestrictedPortError();
			return false;
		}

		boolean connected = (authenticationStatus() != OE_NOT_AUTHENTICATED);

		if (connection != null) {

			serverConnectionCollection.setCurrentServerConnection(connection);

			synchronized (OEServerConnectionImpl.connectionSemaphore) {
				authenticatingCount++;
				if (authenticationStatus() == OE_NOT_AUTHENTICATED) {

					StringOut.println("sendLogin(OE_NOT_AUTHENTICATED)");
					setAuthenticationStatus(OE_AUTHENTICATING);

					OEMessageLogon oemLogon = new OEMessageLogonIdentityProvider(userName, federatedToken,
							oeConnectionFlavor);
					getUserData().setOELogon(oemLogon);
					oemLogon.setReconnect(OEReconnect.getInstance().isReconnecting());
					connected = connection.connect();

					if (!connected) {

						setLastError(14);

					} else {

						sendLogin(oemLogon);

						connected = waitForLogin();
					}

					if (!connected) {

						connection.getServerInfo().setStatus(0); // mark this as down
						serverConnectionCollection.setCurrentServerConnection(null);
						setAuthenticationStatus(OE_NOT_AUTHENTICATED);
						resetAll(true); // clear out the user
					}

				} else if (authenticationStatus() == OE_AUTHENTICATING) {

					StringOut.println("sendLogin(OE_AUTHENTICATING)");
					int phase = 0;
					DataSource userData = getUserData();

					if (userData != null) {

						OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
						if (oemLogon != null)
							phase = oemLogon.getPhase();
					}

					postPhaseMessage(phase, "OEMessageReceivedEvent");

				} else {

					StringOut.println("sendLogin(processMessage)");

					OEMessage alreadyConnectedMessage = OEMessageFactory.createOEMessage(65);
					alreadyConnectedMessage.addField(new OEFieldString(508, ALREADY_CONNECTED));

					processMessage(sourceObject, alreadyConnectedMessage, "OEMessageReceivedEvent", 17);
				}
			}
		}

		StringOut.println("out sendLogin(NServerConnection, String, CryptStore, String) connection:"
				+ connection.getServerInfo().getIpAddress() + " connected:" + connected);

		return connected;
	}

	/**
	 * Sends the logon message and posts its current phase.
	 * 
	 * @param oemLogon
	 */
	private static void sendLogin(OEMessageLogon oemLogon) {

		// Sends the first phase of the logon and posts its phase number. sendLoginPhase sends the
		// later phases as the server answers with 8, 1551 or 1799.
		StringOut.println("in sendLogin(OEMessageLogon)");

		sendMessage(oemLogon);
		postPhaseMessage(oemLogon.getPhase(), "OEMessageReceivedEvent");

		StringOut.println("out sendLogin(OEMessageLogon)");
	}

	/**
	 * This is a local reset so we can do our best to do a reconnect successfully.
	 */
	protected static void resetAll(boolean clearUserData) {

		// The cipher and decryptors go first, so the next getCipher reads whatever logon is stored
		// at that point. Then the status, counters, services and session values are reset, and
		// accounts are cleared only when clearUserData is true. It ends by waking login waiters
		// and notifying listeners, so a waiting sendLogin sees NOT_AUTHENTICATED and returns
		// false.
		cachedCipher = null;
		clearParseMessageDecryptorCache();
		setAuthenticationStatus(OE_NOT_AUTHENTICATED);

		authenticatedCount = 0;
		authenticatingCount = 0;
		autoAuthenticating = 0;

		synchronized (serviceSemaphore) {
			services = new Vector<>();
		}
		commission = null;
		oeConnectionID = 0;

		if (clearUserData) {

			accountCollection.clear();
		}

		keepAliveThread = null;
		destinations = new OEDestinations();
		connectedMessage = null;
		oeUsersFullNames.clear();

		synchronized (OEServerConnectionImpl.semaphore) {

			OEServerConnectionImpl.semaphore.notifyAll();
		}

		notifyAuthenticationChangeListeners();
	}

	/**
	 * This method closes the order entry connection for the currently active server
	 * connection.
	 */
	public static void closeConnection() {
		closeConnection(true);
	}

	/**
	 * Closes the current socket and drops it as current, and drops the stored logon when asked to
	 * clear user data. It then stops the keep-alive thread, clears the dark pools and resets the
	 * session through resetAll. Last, it clears the name mappings and marks server time as not yet
	 * handled, so the next session's message-65 events wait for checkTime again.
	 */
	public static void closeConnection(boolean clearUserData) {

		NServerConnection connection = serverConnectionCollection.getCurrentServerConnection();

		if (connection != null) {

			connection.closeConnection();
			serverConnectionCollection.setCurrentServerConnection(null);
			connection = null;
		}

		if (clearUserData) {

			DataSource userData = getUserData();
			if (userData != null) {

				userData.setOELogon(null);
			}
		}
		// The status is set to not authenticated before the interrupt, so sendKeepAlive stops
		// sending if the thread runs once more. The field is read once, since a reset on the
		// reader thread may drop it meanwhile.
		KeepAliveThread thread = keepAliveThread;
		if (thread != null && thread.isAlive()) {
			setAuthenticationStatus(OE_NOT_AUTHENTICATED);
			thread.interrupt();
		}
		UserStates.setDarkPools(DarkPools.empty());
		resetAll(clearUserData);
		OEDestinationNameMap.clearMappings();
		processedServerTime.set(false);
	}

	/**
	 * this will close the currently active connction
	 */
	public static void sendLogoff() {

		// Only when authenticated: the status becomes NOT_AUTHENTICATED first and reading stops,
		// then message 12 is queued on the writer thread before closeConnection runs.
		if (authenticationStatus() == OE_AUTHENTICATED) {

			setAuthenticationStatus(OE_NOT_AUTHENTICATED);

			NServerConnection connection = serverConnectionCollection.getCurrentServerConnection();
			if (connection != null && connection.isConnected()) {

				// stop the thread reader, flag that we want to do the following
				// for a real CLOSE
				connection.stopReading();

				OEMessage oemLogoff = OEMessageFactory.createOEMessage(12);
				oemLogoff.addField(new OEFieldLong(51, getConnectionID()));
				sendMessage(oemLogoff);
				closeConnection();
				setUserCanOverrideHardToBorrowShorts(false);
				postDisconnectedMessage("User Logoff");
			}
		}
		// The order library is dropped whether or not a logoff was sent, so the next login
		// requests it again.
		if (orderLibrary != null) {
			orderLibrary.setReady(false);
			orderLibrary = null;
		}
	}

	/**
	 * Twenty random bytes from SecureRandom, new for each call.
	 */
	public static byte[] generateSalt() {

		SecureRandom sr = new SecureRandom();
		byte[] salt = new byte[20];
		sr.nextBytes(salt);

		return salt;
	}

	/**
	 * An empty array when there is no user data or stored logon; otherwise the logon computes the
	 * verifier from the password and salt.
	 */
	public static byte[] generateVerifier(OEFieldPassword passF, byte[] salt) {
		byte[] verifier = new byte[0];
		DataSource userData = getUserData();
		if (userData != null) {
			OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
			if (oemLogon != null) {

				verifier = oemLogon.generateVerifier(passF, salt);
			}
		}
		return verifier;

	}

	public static byte[] getVerifier(OEFieldPassword passF) {
		byte[] verifier = new byte[0];
		DataSource userData = getUserData();
		if (userData != null) {
			OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
			if (oemLogon != null) {

				verifier = oemLogon.getVerifier(passF);
			}
		}
		return verifier;

	}

	/**
	 * Compares the verifier of the given password with the one the logon holds, using the SRP
	 * helper's matches; without a stored logon it returns false.
	 */
	public static boolean passwordMatch(OEFieldPassword passF) {
		DataSource userData = getUserData();
		if (userData != null) {
			OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
			if (oemLogon != null) {

				byte[] verifier = oemLogon.getVerifier(passF);
				byte[] oldVerifier = oemLogon.getVerifier();
				return security.srp.Util.matches(verifier, oldVerifier);
			}
		}

		return false;

	}

	/**
	 * A null cipher is not cached, so later calls try the stored logon again.
	 */
	private static OECipher getCipher() {
		if (cachedCipher == null) {
			DataSource userData = getUserData();
			if (userData != null) {
				OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
				if (oemLogon != null) {
					cachedCipher = oemLogon.getCipher();
				}
			}
		}
		return cachedCipher;
	}

	/**
	 * An OEReader can turn encryption off for the current login phase through wantEncrypt; then
	 * null is returned and parseMessage reads the bytes as they are. Any other source gets the
	 * result of getCipher.
	 */
	private static OECipher getCipher(Object source) {

		OECipher cipher = null;
		boolean wantEncrypt = true;
		if (source instanceof OEReader)
			wantEncrypt = ((OEReader) source).wantEncrypt();
		if (wantEncrypt)
			cipher = getCipher();

		return cipher;
	}

	private static void clearParseMessageDecryptorCache() {
		synchronized (parseMessageDecryptorCache) {
			parseMessageDecryptorCache.clear();
		}
	}

	static int getParseMessageDecryptorCacheSizeForTests() {
		synchronized (parseMessageDecryptorCache) {
			return parseMessageDecryptorCache.size();
		}
	}

	static void clearParseMessageDecryptorCacheForTests() {
		clearParseMessageDecryptorCache();
	}

	/**
	 * A null source shares the entry keyed by sourceObject. A cached decryptor is used only for
	 * the same cipher object; a different cipher replaces the entry. The new decryptor takes the
	 * cipher's enabled flag at the moment it is made.
	 */
	private static OECipherDecryptor getOrCreateParseMessageDecryptor(Object source, OECipher cipher)
			throws OECipherException {
		Object cacheKey = source != null ? source : sourceObject;
		synchronized (parseMessageDecryptorCache) {
			ParseMessageDecryptorCacheEntry entry = parseMessageDecryptorCache.get(cacheKey);
			if (entry != null && entry.cipher == cipher) {
				return entry.decryptor;
			}

			OECipherDecryptor decryptor = cipher.createDecryptor();
			decryptor.setEnabled(cipher.isEnabled());
			parseMessageDecryptorCache.put(cacheKey, new ParseMessageDecryptorCacheEntry(cipher, decryptor));
			return decryptor;
		}
	}

	/**
	 * @param bytes
	 * @return the encrypted data, or the original data
	 */
	static byte[] cryptBytes(byte[] bytes) throws OECipherException {
		// Encrypts only when a cipher exists and is enabled; otherwise the bytes go out unchanged.
		OECipher cipher = getCipher();
		if (cipher != null && cipher.isEnabled()) {
			bytes = cipher.encryptBytes(bytes);
		}
		return bytes;
	}

	/**
	 * this will send message into the order entry pipeline after having made any
	 * changes necessary for functionality and compatibility.
	 * 
	 * @param orderMessage
	 */
	public static void sendMessage(OrderMessage orderMessage) {
		sendMessage(orderMessage.toOEMessage());
	}

	public static void sendMessage(OrderMessage orderMessage, int group) {
		sendMessage(orderMessage.toOEMessage(), group);
	}

	/**
	 * this is the front-door messaging mechanism, all requests and messages should
	 * be made through this call.
	 * 
	 * @param message
	 */
	public static void sendMessage(OEMessage message) {
		// Uses group 17 and the id of the message's type field as the header's message number.
		sendMessage(message, new DefaultOEMessageVerifier(), 17, message.getType().getID());
	}

	public static boolean sendMessage(OEMessage message, OEMessageVerifier verifier) {
		return sendMessage(message, verifier, 17, message.getType().getID());
	}

	/**
	 * this call allows the calling function to specifically state which group it
	 * wants its message to go through.
	 * 
	 * @param oeMessage
	 * @param group
	 */
	public static void sendMessage(OEMessage oeMessage, int group) {

		sendMessage(oeMessage, new DefaultOEMessageVerifier(), group, oeMessage.getType().getID());
	}

	/**
	 * sends the message when the verifier accepts it.
	 * 
	 * @param oeMessage
	 * @param verifier
	 * @param group
	 * @return true if message was valid
	 */
	public static boolean sendMessage(OEMessage oeMessage, OEMessageVerifier verifier, int group) {

		boolean isValid = verifier.isValid();

		if (isValid) {
			sendMessage_complianceCheck(oeMessage, group, oeMessage.getType().getID(), null);
		}

		return isValid;
	}

	/**
	 * sends the message with a request id when the verifier accepts it.
	 * 
	 * @param oeMessage
	 * @param verifier
	 * @param group
	 * @param requestId
	 * 
	 * @return true if message was valid
	 */
	public static boolean sendMessageWithRequestId(OEMessage oeMessage, OEMessageVerifier verifier, int group,
			int requestId) {

		boolean isValid = verifier.isValid();

		if (isValid) {
			sendMessage_complianceCheck(oeMessage, group, oeMessage.getType().getID(), requestId);
		}

		return isValid;
	}

	public static void sendMessage(OEMessage oeMessage, int group, int message) {

		sendMessage(oeMessage, new DefaultOEMessageVerifier(), group, message);
	}

	public static boolean sendMessage(OEMessage oeMessage, OEMessageVerifier verifier, int group, int message) {
		// A null verifier counts as valid here; the three-argument form calls isValid on it
		// directly.
		boolean isValid = verifier == null ? true : verifier.isValid();

		if (isValid) {
			sendMessage_complianceCheck(oeMessage, group, message, null);
		}

		return isValid;
	}

	/**
	 * The tracking id is the message number, or field 28421 when present. For tracking id 23, a
	 * field 1792 "<ms>~CL~ST" is added from the server time guess, and a user name from
	 * IdentityProviderUtil, when there is one, replaces field 1836. Messages with id 1039 get a
	 * UUID in field 28417 if it is missing and the user id in field 9. They are dropped when their
	 * original id is trading-disabled, and are sent with 1039 as the group.
	 */
	private static void sendMessage_complianceCheck(OEMessage oeMessage, int group, int message, Integer requestId) {

		int trackingMessageID = message;

		OEField orginalMessageIdField = oeMessage.findField(28421);

		if (orginalMessageIdField != null) {
			trackingMessageID = orginalMessageIdField.getDataAsInt();
		}

		if (trackingMessageID == 23) {

			OEFieldString trackingString = new OEFieldString(1792,
					getOEServerDateTimeBestGuess() + "~CL~ST");
			oeMessage.addField(trackingString);

			String pmsUserName = IdentityProviderUtil.getPmsUserName(UserData.getMasterUser().getUserAccessToken(true));

			if (pmsUserName != null && !pmsUserName.isEmpty()) {
				oeMessage.replaceField(new OEFieldString(1836, pmsUserName));
			}

		}

		if (oeMessage.getID() == 1039) {
			
			Boolean complianceOverride = oeMessage.getBooleanValue(28432);
			if(complianceOverride != null && complianceOverride) {
				StringOut.println("Sending order to Compliance server - Compliance Override flag is true");
			} else {
				StringOut.println("Sending order to Compliance server");
			}
			
			if (oeMessage.findField(28417) == null) {
				oeMessage.addField(
						new OEFieldString(28417, UUID.randomUUID().toString()));
			}

			oeMessage.replaceField(new OEFieldString(9, OEServerConnection.getOEUserID()));
			orginalMessageIdField = oeMessage.findField(28421);

			if (orginalMessageIdField != null && isTradingDisabled(orginalMessageIdField.getDataAsInt())) {
				return;
			}

			// the compliance message id is used as the group
			sendMessage_private(oeMessage, 1039, message, requestId);

		} else {
			sendMessage_private(oeMessage, group, message, requestId);
		}
	}

	/**
	 * Checks run in this order: reference ids are upper-cased, trading-disabled message numbers
	 * are dropped, and field 885 is removed under the brand check. For every type except 54, a
	 * connection provider takes the message, or a test hook may stop it; filtered exchanges are
	 * refused with a notice, and the message is logged and posted. The body is then encrypted,
	 * framed with a header (with the request id when one is given) and queued to the writer
	 * thread.
	 */
	private static void sendMessage_private(OEMessage oeMessage, int group, int message, Integer requestId) {

		upperCaseRefID(oeMessage);

		if (isTradingDisabled(message)) {
			return;
		}

		if (CompanyBrand.isSAC()) {
			oeMessage.deleteField(885);
		}

		if (oeMessage.getID() != 54) {
			if (connectionProvider != null) {

				connectionProvider.sendMessage(oeMessage, group, message, requestId);
				return;
			} else if (testSendIntercept != null) {

				boolean continueSend = testSendIntercept.sendMessage(oeMessage, group, message, requestId);
				if (!continueSend)
					return;
			}

			// Filter message based on exchange code setting if present
			if (isFilteredMessage(oeMessage)) {
				postServerMessageEvent(8, 30, "Your order cannot be sent.  This exchange has been filtered.");
				return;
			}

			LoggerFactory.getLogger("oe.outbound").debug(oeMessage.toString(1));

			EventRegistry.postEvent("OEMessageLogEvent", new OEMessageLogEvent(new Object(), oeMessage));
		}

		try {
			NServerConnection connection = serverConnectionCollection.getCurrentServerConnection();
			// With no current connection the message is dropped. Only message number 23 tells the
			// user, for example "<side> order for 100 of XYZ cannot be sent...".
			if (connection == null) {
				if (message == 23) {
					String side = OEFieldTradeType.getDisplayString(false, false, oeMessage.getTradeType());
					String shares = Integer.toString(oeMessage.getNumShares());
					String symbol = oeMessage.getSymbol();

					String msg = side + " order for " + shares + " of " + symbol
							+ " cannot be sent. There is no connection to the order entry server.";
					postServerMessageEvent(8, 30, msg);
				}
				return;
			}

			byte[] header = null;
			byte[] encryptedMessage = cryptBytes(oeMessage.getBytes());

			// An empty encrypted body queues nothing, though the message is still printed as sent.
			if (encryptedMessage.length > 0) {

				if (requestId == null) {

					header = writer.createHeader(group, message, encryptedMessage.length, oeMessage);
				} else {

					// header with request id
					header = writer.createHeader(group, message, encryptedMessage.length, oeMessage, requestId.intValue());
				}

				byte[] wholeMessage = writer.createPacket(header, encryptedMessage);

				// the packet is written by the writer thread
				writeTaskExecutor.execute(new QueueableWriteTask(connection, oeMessage, wholeMessage));
			}

			NStringOutDelegate.NStringOut.printSent(oeMessage);

		} catch (NullPointerException ne) {

			// A NullPointerException while framing is handled as a lost connection.
			StringOut.printException(1, ne);
			lostConnection();

		} catch (OECipherException ce) {

			cipherException(ce);
		}
	}

	/**
	 * Only message numbers 23, 36897, 36898 and 36917 are checked. They are refused, with a
	 * notice, when the connected message marks trading as disabled. Before message 6 there is no
	 * connected message, so nothing is blocked.
	 */
	private static boolean isTradingDisabled(int messageID) {

		if (messageID == 23 || messageID == 36897 || messageID == 36898 || messageID == 36917) {

			OEConnected connectedMessage = getConnectedMessage();

			if (connectedMessage != null && connectedMessage.isTradingDisabled()) {

				StringOut.println("Your request cannot be sent.  Trading not allowed for user. ");

				postServerMessageEvent(8, 40, "Your request cannot be sent.  Trading not allowed for user.");

				return true;
			}
		}

		return false;
	}

	/**
	 * converts the reference IDs of the message and of its nested messages to
	 * upper case.
	 * 
	 * @param oeMessage
	 */
	private static void upperCaseRefID(OEMessage oeMessage) {

		// Nested messages in fields 672 are changed on a parsed copy, and the copy's bytes are
		// written back with setMessage, since the field holds the message as bytes.
		String refID = oeMessage.getReferenceID();

		if (refID != null) {

			oeMessage.replaceField(new OEFieldString(104, refID.toUpperCase()));
		}

		Vector<OEField> nestedMessageFields = oeMessage.findFieldsVector(672);

		for (OEField field : nestedMessageFields) {

			if (field instanceof OEFieldMessage) {

				OEFieldMessage oeFieldMessage = (OEFieldMessage) field;

				OEMessage nestedMessage = oeFieldMessage.getMessage();

				if (nestedMessage != null) {

					refID = nestedMessage.getReferenceID();

					if (refID != null) {

						nestedMessage.replaceField(new OEFieldString(104, refID.toUpperCase()));

						oeFieldMessage.setMessage(nestedMessage.getBytes());
					}
				}
			}
		}
	}

	/*
	 * private messaging functions
	 */
	private static void postOEMessageEvent(OEMessage message, String key, int serviceID) {

		postOEMessageEvent(sourceObject, message, key, serviceID);
	}

	private static void postPhaseMessage(int phase, String key) {

		// The phase travels in field 65310 of a local message 61700, sent through processMessage
		// so listeners receive it like a server message.
		OEMessage message = OEMessageFactory.createOEMessage(61700);
		message.addField(new OEFieldLong(65310, phase));
		processMessage("empty object", message, key, 17);
	}

	private static void postOEMessageEvent(Object source, OEMessage message, String key, int serviceID) {
		// The factory picks the event key. The plain key is posted once. The IOI key goes only to
		// a NeoIOIMessageHandler, when that is the current handler. Other keys are posted under
		// their own name and, except for the four keys listed, again under the caller's key, with
		// a single deprecation warning for the whole process.
		OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent(source, message, key, serviceID);
		String eventKey = event.getEventKey();
		if (!eventKey.equals("OEMessageReceivedEvent")) {
			if (eventKey.equals("OEIoIMessageReceivedEvent")) {
				IOIMessageHandler handler = IOIMessageHandlerFactory.getHandler(false);

				if (handler instanceof NeoIOIMessageHandler)
					((NeoIOIMessageHandler) handler).handleMessage(event);
			} else {

				EventRegistry.postEvent(eventKey, event);

				if (!eventKey.equals("OMSPositionMessageReceivedEvent")
						&& !eventKey.equals("OEPendingServerMessageReceivedEvent")
						&& !eventKey.equals("AnalyticsMessageReceivedEvent")
						&& !eventKey.equals("OEMessageReceivedEvent")) {
					EventRegistry.postEvent(key, event);
					if (!messageEventWarningSent) {
						StringOut.print(
								"*** WARNING: Please subscribe to " + eventKey + ". " + key
										+ " has been deprecated for service " + serviceID + ".");
						messageEventWarningSent = true;
					}
				}
			}
		} else
			EventRegistry.postEvent(key, event);

	}

	/**
	 * Set on the first warning and never reset, so the warning prints once per process.
	 */
	private static boolean messageEventWarningSent = false;
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance for the server
	 * time log.
	 */
	private final static ThreadLocal<DateFormat> logDateFormat = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {

			return new SimpleDateFormat("d MMM yyyy  kk:mm:ss.SSS zzzz");

		}

	};

	/**
	 * Goes through processMessage as 61701, which shares case 7: close the connection, reset the
	 * counters, erase the password and show the text.
	 */
	public static void postLogonFailMessage(String info) {

		OEMessage message = OEMessageFactory.createOEMessage(61701);
		message.addField(new OEFieldString(45, info));
		processMessage("empty object", message, "OEMessageReceivedEvent", 17);

	}

	public static void postDisconnectedMessage(String info) {
		postDisconnectedMessage(info, false);
	}

	/**
	 * Posts message 7 as an event only, without the cleanup of processMessage; showMessage also
	 * shows it. The text "Duplicate Login" also calls processKickOffUser(9) on the master user's
	 * connection.
	 */
	public static void postDisconnectedMessage(String info, boolean showMessage) {
		OEMessage message = OEMessageFactory.createOEMessage(7);
		message.addField(new OEFieldString(45, info));
		postOEMessageEvent(message, "OEMessageReceivedEvent", 17);
		if (showMessage)
			showTextMessage(message);

		if (info.equals("Duplicate Login")) {
			// processKickOffUser() will post the appropriate events to update
			// the application consumers of this event of disconnection.
			UserData.getMasterUser().getCurrentServerConnection().processKickOffUser(9);
		}
	}

	public static String getOEUserID() {
		DataSource userData = UserData.getMasterUser();
		String userName = null;
		OEMessageLogon oeLogon = (OEMessageLogon) userData.getOELogon();
		if (oeLogon != null)
			userName = oeLogon.getOEUserID();

		return userName;
	}

	public static String getOEConnectionFlavor() {
		DataSource userData = UserData.getMasterUser();
		String userName = null;
		OEMessageLogon oeLogon = (OEMessageLogon) userData.getOELogon();
		if (oeLogon != null)
			userName = oeLogon.getOrderServerConnectionFlavor();

		return userName;
	}

	/**
	 * Null without a master user. SSO logins are flagged as federated and carry the access token,
	 * falling back to the user's id for the name; other logins fall back to the saved startup
	 * name. The primary and backup addresses and ports of every environment are copied, not only
	 * the preferred one.
	 */
	public static OEAuthentificationInfo getLoginCredentials() {

		DataSource userData = UserData.getMasterUser();

		if (userData == null) {

			return null;
		}

		OEAuthentificationInfo authInfo = new OEAuthentificationInfo();

		String userName = OEServerConnection.getOEUserID();

		if (userData.isIntegratedLogin() || userData.isPmsIntegratedLogin()) {
			authInfo.setIsFederatedLogin(true);
			authInfo.setFederatedToken(userData.getIdPUserToken().getAccessToken());

			if (userName == null) {

				userName = userData.getUserID();
			}

		} else if (userName == null) {

			userName = OEServerConnectionImpl.getPropUserName(userData);
		}

		if (userName != null) {

			authInfo.setUserName(userName);
		}

		authInfo.setServerConnectionFlavor(OEServerConnection.getOEConnectionFlavor());
		authInfo.setPreferredEnvironment(UserData.getPreferredOEEnviroment());

		for (OEEnvironment environment : OEEnvironment.values()) {

			authInfo.setServerIPText(environment, UserData.getOEAuthenticationIP(environment));
			authInfo.setServerPort(environment, UserData.getOEAuthenticationPort(environment));

			int numBackupServers = UserData.getNumBackupOEServers(environment);
			for (int i = 0; i < numBackupServers; i++) {
				authInfo.setBackupServerPort(environment, UserData.getBackupOEAuthenticationPort(environment, i), i);
				authInfo.setBackupServerIPText(environment, UserData.getBackupOEAuthenticationIP(environment, i), i);
			}
		}

		return authInfo;
	}

	private static void postAuthenticateNeededMessage() {

		postAuthenticateNeededMessage(sourceObject);
	}

	private static void postAuthenticateNeededMessage(Object source) {

		OEMessage message = OEMessageFactory.createOEMessage(61711);
		postOEMessageEvent(source, message, "OEMessageReceivedEvent", 17);
	}

	/**
	 * Removes field 10 from the stored logon, so the next automatic sendLogin finds no password
	 * and asks the user to log in.
	 */
	private static void erasePassword() {
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			OEMessageLogon oeml = (OEMessageLogon) userData.getOELogon();
			if (oeml != null) {
				oeml.deleteField(10);
			}
		}
	}

	/**
	 * Only type codes 2 and 64794 are handled: counters reset, password erased, login asked for,
	 * and the server error itself is not shown. Other codes go on to showServerError.
	 */
	private static boolean handleAutoAuthenticationFailed(Object source, OEMessage message) {

		boolean handled = false;

		int errorCode = ((OEFieldLong) message.getType()).getInteger();
		if (errorCode == 2 || errorCode == 64794) {

			resetCounters();
			erasePassword();
			postAuthenticateNeededMessage(source);
			handled = true;
		}

		return handled;
	}

	/**
	 * The difference in ms between 9:30 on the first calendar and 9:30 on a calendar moved to New
	 * York. Example: if the first calendar's zone is five hours ahead of New York, the result is
	 * -18000000. checkTime uses it in the clock warning.
	 */
	protected static long calculateStartOfMarketGMToffset() {
		TimeZone tz = null;

		// set up a start time of 9:30am in gmt
		GregorianCalendar myStartTime = new NCalendar();
		myStartTime.set(Calendar.HOUR_OF_DAY, 9);
		myStartTime.set(Calendar.MINUTE, 30);
		myStartTime.set(Calendar.SECOND, 0);
		myStartTime.set(Calendar.MILLISECOND, 0);
		long myStartGMT = myStartTime.getTime().getTime();

		// set up a start time of 9:30am in new york city
		GregorianCalendar nyStartTime = new NCalendar();
		nyStartTime.set(Calendar.HOUR_OF_DAY, 9);
		nyStartTime.set(Calendar.MINUTE, 30);
		nyStartTime.set(Calendar.SECOND, 0);
		nyStartTime.set(Calendar.MILLISECOND, 0);

		tz = TimeZone.getTimeZone("America/New_York");
		nyStartTime.setTimeZone(tz);
		long nyStartGMT = nyStartTime.getTime().getTime();

		return (myStartGMT - nyStartGMT);
	}

	/**
	 * Midnight of the current date in New York, as epoch ms.
	 */
	protected static long calculateStartOFMarketGMT() {
		TimeZone tz = null;

		GregorianCalendar nyStartTime = new NCalendar();
		nyStartTime.set(Calendar.HOUR_OF_DAY, 0);
		nyStartTime.set(Calendar.MINUTE, 0);
		nyStartTime.set(Calendar.SECOND, 0);
		nyStartTime.set(Calendar.MILLISECOND, 0);

		tz = TimeZone.getTimeZone("America/New_York");
		nyStartTime.setTimeZone(tz);

		return nyStartTime.getTime().getTime();
	}

	/**
	 * Reads field 110; without it nothing changes and 0 is returned. Both differences get server
	 * minus local time; for example server 12:00:02.000 and local 12:00:00.500 give +1500 ms.
	 * Keep-alive messages (54) update it quietly, while time replies (28) also log the server
	 * time.
	 */
	private static long updateServerTime(OEMessage message, boolean logServerTime) {

		long nowL = System.currentTimeMillis();
		long serverTimeL = 0;
		OEFieldDateTime serverTimeF = (OEFieldDateTime) message.findField(110);
		if (serverTimeF != null) {

			serverTimeL = serverTimeF.getTime();

			// difference between server time and local time
			serverTimeDeltaEMA.set(serverTimeL - nowL);
			serverTimeDeltaL.set(serverTimeL - nowL);

			if (logServerTime) {

				// Almost ISO
				StringOut.println(MessageFormat.format("Order Entry Server Time :{0}",
						new Object[] { logDateFormat.get().format(new Date(serverTimeL)) }));
			}
		}

		return serverTimeL;
	}

	/**
	 * After the difference is updated, it warns when the clocks are more than 15 minutes apart and
	 * records the server's start of day. It then posts the queued message-65 events and marks
	 * server time as handled, so later login events are posted at once.
	 */
	private static void checkTime(OEMessage message) {

		long nowL = System.currentTimeMillis();
		long serverTimeL = updateServerTime(message, true);

		TimeZone tz = TimeZone.getTimeZone("America/New_York"); //$NON-NLS-1$

		GregorianCalendar gcNow = new GregorianCalendar(tz);

		if (Math.abs(serverTimeDeltaL.get()) > DELTA_TIME) {

			String messageStr = OrderEntryStrings.resourceHandler.getString("message.server.user.clock");

			Object[] arguments = new Object[] {
					new Date(serverTimeDeltaL.get() + calculateStartOfMarketGMToffset()), new Date(nowL),
					new Date(serverTimeL) };

			String result = MessageFormat.format(messageStr, arguments);

			postServerMessageEvent(8, 30, result);
		}

		OEFieldTime serverStartOfDayF = (OEFieldTime) message.findField(537);
		if (serverStartOfDayF != null) {

			// mark the received start of day time into the new york calendar
			gcNow.set(Calendar.HOUR_OF_DAY, serverStartOfDayF.getHour());
			gcNow.set(Calendar.MINUTE, serverStartOfDayF.getMinute());
			gcNow.set(Calendar.SECOND, serverStartOfDayF.getSecond());
			gcNow.set(Calendar.MILLISECOND, 0);

			// if the start of day lies in the future
			// the start of day has to be adjusted back a day

			long startL = gcNow.getTime().getTime();
			// Example: the server's start of day is 04:00 and it is 02:30 in New York; 04:00 today
			// lies ahead, so 04:00 of the day before is used.
			if (startL > nowL) {
				gcNow.add(Calendar.DAY_OF_YEAR, -1);
			}

			serverStartOfDay = gcNow.getTime().getTime();
			StringOut.println("start of day :" + new Date(serverStartOfDay));
		}

		boolean listIsEmpty = false;
		do {

			// Takes queued events one at a time until the list is found empty.
			processLogonDoneMessages();

			synchronized (savedLogonDoneMessageList) {

				listIsEmpty = savedLogonDoneMessageList.isEmpty();
			}

		} while (!listIsEmpty);

		processedServerTime.set(true);
	}

	/**
	 * The head is removed under the lock and posted outside it, so the event handlers run without
	 * holding the list.
	 */
	private static void processLogonDoneMessages() {
		SavedLogonDoneMessage savedLogonDoneMessage = null;

		synchronized (savedLogonDoneMessageList) {

			if (!savedLogonDoneMessageList.isEmpty()) {


				savedLogonDoneMessage = savedLogonDoneMessageList.get(0);
				savedLogonDoneMessageList.remove(0);
			}
		}

		if (savedLogonDoneMessage != null) {

			postOEMessageEvent(savedLogonDoneMessage.getSource(), savedLogonDoneMessage.getMessage(),
					savedLogonDoneMessage.getKey(), savedLogonDoneMessage.getServiceID());
		}
	}

	/**
	 * Debug timing of an account refresh: message 55 records the start and message 47 prints the
	 * duration and the count of messages handled.
	 */
	private static long startRefresh = 0;
	private static long messagesSent = 0;

	/**
	 * This method processes all messages received via the Order Entry Server and
	 * posts them as events.
	 * 
	 * @param source the object that recieved the event
	 * @param message the information actually recieved
	 * @param key key to identify the message
	 * @param serviceID the service id of the message.
	 */
	public static void processMessage(Object source, OEMessage message, String key, int serviceID) {

		// Counts each call, runs the test receive hook, drops filtered messages and then
		// dispatches by type. Cases that return post nothing more, or post on their own; the
		// others fall through to the post at the end. It calls itself for the messages inside a
		// blob 249, and local messages are also sent through it.
		messagesSent++;
		int messageType = message.getID();

		if (testReceiveIntercept != null) {
			boolean continueRcv = testReceiveIntercept.receiveMessage(message, serviceID, messageType);
			if (!continueRcv)
				return;

			message = testReceiveIntercept.preProcessMessage(message, serviceID, messageType);
		}

		if (isFilteredMessage(message)) {
			return;
		}

		switch (messageType) {

		// The error text is added as field 45 and shown, and the message is still posted
		// afterwards.
		case 4:

			message.addField(new OEFieldString(45,
					OrderEntryStrings.resourceHandler.getString("message.error.missing.value"))); //$NON-NLS-1$

			StringOut.printException(new Exception("Message Error " + message.toString(2)));
			showTextMessage(message);

			break;
		case 6:

			// Services and accounts are cleared before doConnected, so the new session starts
			// empty; message 6 is not posted. From here on waitForLogin finds a connected message.
			synchronized (serviceSemaphore) {
				services = new Vector<>();
			}
			accountCollection.clear();
			doConnected(message);
			return;
		case 7:
		case 61701:
			// The same cleanup for a disconnect and a local logon failure, then the message is
			// posted.
			closeConnection();
			resetCounters();
			erasePassword();
			showTextMessage(message);
			setUserCanOverrideHardToBorrowShorts(false);

			break;
		case 8:
		case 1551:
		case 1799:
			// login phase messages that are not service logons continue the login
			if (!serviceLogon(message)) {
				// Phase replies go to sendLoginPhase and are not posted; a service logon, which
				// has field 179, is posted as usual.
				sendLoginPhase(source, message);
				return;
			}
			break;
		case 16:
		case 89:

			OEMessage.isMultiLegOrderConsistent(message);

			break;
		case 28:
			// A time reply updates the clock difference, the start of day and the queued login
			// events.
			checkTime(message);
			break;
		case 47:
			if (OEDebug.debug > 0) {
				OEFieldLong field = (OEFieldLong) message.findField(60);
				long endRefresh = System.currentTimeMillis();
				long refreshTime = endRefresh - startRefresh;
				StringOut.println(
						"refresh done for account " + field.getInteger() + ", time: " + refreshTime + " server messages sent = " + messagesSent);

			}
			break;
		case 52:

			doServices(message);
			break;
		case 54:
			// A returned keep-alive only updates the clock difference, without logging.
			updateServerTime(message, false);
			break;
		case 55:
			// refresh server new day
			if (OEDebug.debug > 0) {
				messagesSent = 0;
				OEFieldLong field = (OEFieldLong) message.findField(60);
				StringOut.println("refreshing account " + field.getInteger());
				startRefresh = System.currentTimeMillis();
			}
			break;
		case 65: // successful login

			NStringOutDelegate.NStringOut.debug(message.toString(2));

			// Drops the cipher and decryptors so the cipher is read again after login, then sets
			// the status to AUTHENTICATED.
			cachedCipher = null;
			clearParseMessageDecryptorCache();
			setAuthenticationStatus(OE_AUTHENTICATED);

			// if we were in the middle of a series of connection attempts
			// then flag an escape from that attempt
			authenticatedCount += authenticatingCount++;
			authenticatingCount = 0;
			autoAuthenticating = 0;

			saveLoginName();

			synchronized (OEServerConnectionImpl.semaphore) {
				// resetAll sets the field to null, so each new session gets a new thread object;
				// within a session a second 65 finds it alive and starts nothing.
				if (keepAliveThread == null) {

					keepAliveThread = new KeepAliveThread(new OEKeepAliveAction());
				}
				if (!keepAliveThread.isAlive()) {

					keepAliveThread.start();
				}
			}

			if (OEDebug.debug > 0) {
				StringOut.println("login done " + DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
				StringOut.println("Current connections authenticated = " + authenticatedCount);
			}

			synchronized (savedLogonDoneMessageList) {
				// Until the first time reply is handled, the login event is queued and checkTime
				// posts it; after that it is posted here.
				if (!processedServerTime.get()) {

					SavedLogonDoneMessage savedLogonDoneMessage = new SavedLogonDoneMessage(source, message, key, serviceID);
					savedLogonDoneMessageList.add(savedLogonDoneMessage);
				} else {

					postOEMessageEvent(source, message, key, serviceID);
				}
			}

			String descriptionText = message.getString(508);
			// A local already-connected 65 from sendLogin skips the account, destination, user and
			// token requests.
			if (descriptionText == null || !descriptionText.equals(ALREADY_CONNECTED)) {

				// request the order entry account and destination information
				requestAccountAndDestinationInformtion();

				// request information for the session users
				int[] parameterList = new int[] { 5890, 5889, 5897, 5895, 5894 };
				requestUserInfo(parameterList);

				// Shared logins without SSO ask for an OAuth token; other logins without SSO only
				// log a note.
				if (UserData.getMasterUser().isSharedLogin() && !UserData.getMasterUser().isIntegratedLogin()
						&& !UserData.getMasterUser().isPmsIntegratedLogin()) {
					StringOut.println("Request JWT-Auth token"); 
					
					UserData.getMasterUser().getCurrentServerConnection().sendOAuthTokenRequest();

				} else if (!(UserData.getMasterUser().isIntegratedLogin())
						&& !UserData.getMasterUser().isPmsIntegratedLogin()) {
					StringOut.println("!!!! Single sign on required for JWT-Auth token."); //$NON-NLS-1$
				}

				sendPlatformSpecificInformation();

			}

			/* TARGET Agent Connect */
			TargetUtil.registerUserStatus();

			/* OE Configuration */
			String isStr = OEUtil.isOESystemConsistant() ? "is" : "is not";
			StringOut.println("OE System " + isStr + " consistant with configuration : " + "<OE "
					+ OEUtil.getOESystemName() + ">, <MD " + OEUtil.getMDOESystemName() + ">");

			return;
		case 72:
			dataChanged(message);
			break;
		case 75:
			try {
				// A new account number is added and a known one gets the message appended. Sorting
				// runs only once authenticated and after the account info is complete. An account
				// that cannot be built throws and is skipped.
				OEMessageAccount account = new OEMessageAccount(message);

				int accountNumber = account.getAccountNumber();
				OEMessageAccount existingAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
				if (existingAccount != null) {
					existingAccount.append(message);
				} else {
					accountCollection.addAccount(account);
				}

				if (OEServerConnection.authenticationStatus() == OE_AUTHENTICATED
						&& getAccountCollection().getAccountInfoComplete()) {
					getAccountCollection().sortAccounts();
				}

			} catch (Exception e) {
				// illegal accounts are not added
				StringOut.printException(e);
			}
			break;
		case 108:
			// Copies the type field's data into field 45 so showTextMessage has text to show.
			message.addField(new OEFieldString(45, message.getType().getData())); //$NON-NLS-1$

			showTextMessage(message);

			if (message.isOptionStrategy()) {

				OEMessageReceivedEvent evt = new SynOptReceivedEvent(source, message);
				EventRegistry.postEvent(SynOptReceivedEvent.EVENT_STRING, evt);
			}

			break;
		case 120:
			StringOut.println("autoAuthenticating = " + autoAuthenticating);
			// During an automatic login, codes 2 and 64794 are handled without showing the server
			// error.
			if (autoAuthenticating > 0) {
				if (handleAutoAuthenticationFailed(source, message)) {
					return;
				}
			}

			showServerError(message);
			break;
		case 144:
			doDestinations(message);
			postOEMessageEvent(message, key, serviceID);
			return;
		case 168:
			setUserCanOverrideHardToBorrowShorts(true);
			break;

		case 240:

			doDoneAwayDestinations(message);
			return;

		case 249:
			try {
				// Each inner message gets the service id in field 65144 and goes through
				// processMessage with the same source and key; the blob itself is not posted.
				// Inner ids from 40960 to 41215 are printed only at debug levels above 2.
				OEMessageBlob blob = new OEMessageBlob(message);
				List<OEMessage> messageList = blob.parseMessageBlock();
				for (OEMessage msg : messageList) {
					if (OEDebug.debug > 0) {
						if (msg.getID() >= 40960
								&& msg.getID() <= 41215) {
							if (OEDebug.debug > 2) {
								StringOut.println(msg.toString(OEDebug.debug));
							}
						} else
							StringOut.println(msg.toString(OEDebug.debug));
					}
					msg.replaceField(new OEFieldLong(65144, serviceID));
					processMessage(source, msg, key, serviceID);
				}
			} catch (Exception e) {
				StringOut.printException("Error parsing message blob", e);
			}

			return;
		case 302:
			addToOrderLibrary(message);
			break;
		case 313:
			createOrderLibrary();
			break;
		case 314:
			finishOrderLibrary();
			break;
		case 366:
			doDestinationCustomInfo(message);
			postOEMessageEvent(message, key, serviceID);
			return;

		case 502:
			addToAdjustCollection(message);
			break;
		case 503:
			addToAdjustCollection(message);
			break;
		case 512:
		case 513:
			handleMonthPandL(message);
			break;
		case 535: {
			// Builds text such as "Service Main(3) is available."; a missing field 190 reads as
			// unavailable. getLong(179) is used without a null check, so field 179 must be
			// present.
			StringBuilder text = new StringBuilder("Service "); //$NON-NLS-1$
			String names = message.getString(50);
			text.append(names);
			text.append("("); //$NON-NLS-1$
			text.append(message.getLong(179).getInteger());
			text.append(") "); //$NON-NLS-1$
			OEFieldBoolean availableF = message.getBoolean(190);
			if (availableF != null) {

				if (availableF.getBoolean()) {

					text.append("is available."); //$NON-NLS-1$
				} else {

					text.append("is unavailable"); //$NON-NLS-1$
				}
			} else {

				text.append("is unavailable"); //$NON-NLS-1$
			}
			message.addField(new OEFieldString(45, text.toString()));
			showServiceTextMessage(message);
			break;
		}
		case 588:
		case 589:
			handleAssetValue(message);
			break;
		case 608:
			aggregrationGroups.addAggregationGroup(message);
			return;
		case 718:
			doAccountSubscribeLimit(message);
			break;
		case 757:

			OEMessageReceivedEvent agPromptEvent = new AGPromptReceivedEvent(source, message);
			EventRegistry.postEvent(AGPromptReceivedEvent.EVENT_STRING, agPromptEvent);
			return;

		case 776: {
			// Like case 535, with field 778, an optional region from field 784 and availability
			// from field 777.
			StringBuilder text = new StringBuilder("Service "); //$NON-NLS-1$
			String names = message.getString(50);
			text.append(names);
			text.append("("); //$NON-NLS-1$
			text.append(message.getLong(179).getInteger());
			text.append(") "); //$NON-NLS-1$
			text.append(" "); //$NON-NLS-1$
			text.append(message.getString(778));
			text.append(" "); //$NON-NLS-1$

			OEFieldLong regionIDField = message.getLong(784);
			if (regionIDField != null)
				text.append(" (").append(regionIDField.getInteger()).append(") "); //$NON-NLS-1$ //$NON-NLS-2$

			OEFieldBoolean availableF = message.getBoolean(777);
			if (availableF != null) {

				if (availableF.getBoolean()) {

					text.append("is available."); //$NON-NLS-1$
				} else {

					text.append("is unavailable"); //$NON-NLS-1$
				}
			} else {

				text.append("is unavailable"); //$NON-NLS-1$
			}
			message.addField(new OEFieldString(45, text.toString()));
			showServiceTextMessage(message);
			break;
		}
		case 785:
			doAccountInfoComplete(message);
			break;
		case 786:
			doServiceConnectComplete(message);
			break;
		case 1093:

			// 1093 loads the XML algos as a full load and is posted; 1755 loads them as an update
			// and is not posted.
			doDestinationXMLAlgo(message, false);

			postOEMessageEvent(message, key, serviceID);

			return;
		case 1204:
		case 1205:
			handleAllPandLs(message);
			break;
		case 1223:
			// This message also marks the session as authenticated before the password warning is
			// shown.
			setAuthenticationStatus(OE_AUTHENTICATED);
			showPasswordWarning(message);
			NStringOutDelegate.NStringOut.debug(message.toString(2));
			break;
		case 1243:

			requestHardToBorrowList();
			break;
		case 1755:

			doDestinationXMLAlgo(message, true);

			return;
		case 1843:
			EventRegistry.postEvent("OEPendingServerMessageReceivedEvent",
					new OEPendingServerMessageReceivedEvent(source, message));
			return;
		case 4688:
			aggregrationAllGroups.addAggregationGroups(message);
			// Updates both the all-groups holder and the group list before posting.
			aggregationGroupList = AggregationGroupList.fromOrderMessage(message);

			// fire event so clients get updated info
			postOEMessageEvent(message, key, serviceID);
			return;
		case 5376:

			requestUserInfo(message);
			break;
		case 5632:

			updateUserInfo(message);
			break;

		case 14848:
			
			// For error 8 the text depends on which field is present: 14856 gives the pending-move
			// text, and 92 or 93 the commission text. Other cases get the generic text, followed
			// by the formatted field 45.
			OEField failed = message.findField(73);
			if (failed instanceof OEFieldLong) {

				int error = ((OEFieldLong) failed).getInteger();
				String errorFB = "message.error.data.change.fail.generic";

				switch (error) {
				case 8:

					OEField moveField = message.findField(14856);

					if (moveField != null) {

						errorFB = "message.error.cant.move.pending";

					} else {

						OEField commField = message.findField(92);

						if (commField != null) {

							errorFB = "message.error.commission.change.fail";

						} else {

							commField = message.findField(93);

							if (commField != null) {

								errorFB = "message.error.commission.change.fail";
							}
						}
					}

					break;
				default:
					break;
				}

				String errorString = OrderEntryStrings.resourceHandler.getString(errorFB);
				errorString = errorString + " " + OEServerMessageFormatter.formatMessage(message, 45);
				postServerMessageEvent(8, 30, errorString);

			}

			break;
		default:
			break;
		} // end on switch

		postOEMessageEvent(source, message, key, serviceID);
	}

	/**
	 * Only applies under the brand check and while the filter preference's show-all flag is set.
	 * Then any message except blob 249 whose exchange field 29 is in the filter set is filtered,
	 * and the filter listeners are told. Blobs pass, so their inner messages are checked one by
	 * one.
	 */
	private static boolean isFilteredMessage(OEMessage message) {

		boolean isFiltered = false;

		if (CompanyBrand.isSAC()) {

			OEFilterExchangesPrefs prefs = OEFilterExchangesPrefs.getFilterExchangePrefs();
			if (prefs.isShowAll()) {

				if (message.getID() != 249) {

					OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
					if (exchangeField != null) {

						int exchangeID = (int) exchangeField.getLongInteger();
						isFiltered = prefs.contains(Integer.valueOf(exchangeID));
					}
				}
			}
		}

		if (isFiltered) {

			notifyFilteredListeners(message);
		}

		return isFiltered;
	}

	private static CopyOnWriteArrayList<FilteredMessageListener> filterListeners = new CopyOnWriteArrayList<>();

	public static void addFilteredMessageListener(FilteredMessageListener listener) {

		filterListeners.add(listener);
	}

	public static void removeFilteredMessageListener(FilteredMessageListener listener) {

		filterListeners.remove(listener);
	}

	private static void notifyFilteredListeners(OEMessage message) {

		for (FilteredMessageListener listener : filterListeners) {

			listener.filteredMessage(message);
		}
	}

	/**
	 * The exchange runs on a new thread, so the thread that delivered the message does not block.
	 * After the meeting, or the one-minute time-out, the account info is marked complete either
	 * way.
	 */
	private static void doAccountInfoComplete(final OEMessage message) {
		// posting account info complete events will be taken care of by the
		// thread that receives the notification from the exchanger
		Thread taskThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					accountListEndExchanger.exchange(message, 1L, TimeUnit.MINUTES);

				} catch (InterruptedException e) {
					StringOut.println("Interrupted Exception OE_ACCOUNT_INFO_COMPLETE");
					Thread.currentThread().interrupt();

				} catch (TimeoutException e) {

					StringOut.println("Timeout Exception OE_ACCOUNT_INFO_COMPLETE");

				}

				OEServerConnectionImpl.getAccountCollection().setAccountInfoComplete();

			}
		}, "AccountInfoComplete");

		taskThread.start();
	}

	/**
	 * The same as doAccountInfoComplete for the destination list; the accounts are sorted once the
	 * exchange ends or times out.
	 */
	private static void doServiceConnectComplete(final OEMessage message) {
		// the service connect completion is passed to the thread waiting on the
		// exchanger
		Thread taskThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					destinationListEndExchanger.exchange(message, 1L, TimeUnit.MINUTES);

				} catch (InterruptedException e) {

					StringOut.println("Interrupted Exception OE_SERVICE_CONNECT_COMPLETE");
					Thread.currentThread().interrupt();

				} catch (TimeoutException e) {

					StringOut.println("Timeout Exception OE_SERVICE_CONNECT_COMPLETE");
				}

				// sort the accounts once the exchange is done
				OEServerConnectionImpl.getAccountCollection().sortAccounts();
			}
		}, "ServiceConnectionComplete");

		taskThread.start();

	}

	private static void requestAccountAndDestinationInformtion() {
		// the protocol version follows the P or B in the connection flavor
		String[] versionNumber = OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR.split("P|B");

		// just make sure the length is long enough to do what we want - minor
		// check
		if (versionNumber.length >= 2) {

			// Example: a flavor "P52" splits into "" and "52", giving 52, so the additional
			// requests go out at once and the account chain is skipped. With fewer than two parts,
			// the chained path runs; a non-numeric part throws NumberFormatException.
			int version = Integer.parseInt(versionNumber[1]);

			// before version 53 the additional information is requested
			// directly instead of chaining it after the account information
			if (version < 53) {
				requestAdditionalInformation();
				getAccountCollection().sortAccounts();

				return; // note early exit
			}
		}

		requestAllAccountInfo();
	}

	/**
	 * Once a user has logged in to the order entry server this method requests
	 * the additional information needed for a user to operate on the accounts.
	 */
	private static void requestAdditionalInformation() {

		// this will order the retrieval of all the order information from this
		// server
		requestDoneAwayDestinations();

		// Wakes login waiters as soon as the follow-up requests begin, so sendLogin returns while
		// the rest are still being sent from this thread.
		synchronized (OEServerConnectionImpl.semaphore) {

			OEServerConnectionImpl.semaphore.notifyAll();
		}

		// The library is requested only while none exists; sendLogoff sets it to null, so the next
		// login asks again.
		if (OEServerConnectionImpl.orderLibrary == null) {
			requestOrderLibrary();
		}

		requestHardToBorrowList();

		// The auto-borrow list is requested only outside the brand check and with feature 62.
		if (!CompanyBrand.isSAC() && UserData.getMasterUser().isFeatureEnabled(62)) {
			requestAutoBorrowCompanyList();
		}

		requestAdjustInfo();
		requestMonthPandL();
		requestAllPandL();
		requestAssetValue();
		requestAggregationGroups();
		requestTimeStamp();
		notifyAuthenticationChangeListeners();

		// after all the other messages types request the users subscription
		// limit
		sendAccountLimit();

		requestAnalyticsFieldDefinitions();
	}

	private static void doAccountSubscribeLimit(OEMessage message) {

		// The 718 reply passes the subscription account limit to the analytics factory.
		OEFieldLong subLimitField = (OEFieldLong) message.findField(5961);

		if (subLimitField != null) {

			AnalyticsFactory.getInstance().setMaxNumSubscriptionAccounts(subLimitField.getInteger());
		}
	}

	/**
	 * @param message
	 */
	protected static void handleMonthPandL(OEMessage message) {
		// A field 61 of another type is logged and ignored, leaving the account's value unchanged.
		OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);

		OEField field = message.findField(61);
		OEFieldDouble monthPandL = null;
		if (field instanceof OEFieldDouble)
			monthPandL = (OEFieldDouble) field;
		else
			LoggerFactory.getLogger(OEServerConnection.class).debug(field == null ? "MonthPandL field is null"
					: "Unknown Field Type: " + field.getClass().getSimpleName());

		if (accountNumberField != null && monthPandL != null) {
			long accountNumber = accountNumberField.getLongInteger();
			OEMessageAccount account = getAccountCollection().getAccount((int) accountNumber);
			if (account != null) {
				account.setMonthPandL(monthPandL.getDouble());
			}
		}
	}

	/**
	 * @param message
	 */
	protected static void handleAllPandLs(OEMessage message) {

		OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);

		if (accountNumberField != null) {
			int accountNumber = accountNumberField.getInteger();
			OEAccountCollection accountCollection = getAccountCollection();
			if (accountCollection != null) {
				OEMessageAccount account = accountCollection.getAccount(accountNumber);

				if (account != null) {
					setAccountPandLs(account, message);
				}
			}
		}
	}

	/**
	 * @param message
	 */
	static void setAccountPandLs(OEMessageAccount account, OEMessage message) {
		// Each PLEpoch reads its own field id; a missing field leaves that value unchanged. One
		// event is posted per message, even when no field matched.
		PLEpoch[] plTimes = PLEpoch.values();
		for (PLEpoch plTime : plTimes) {

			OEFieldDouble plField = message.getDouble(plTime.getMsgId());

			if (plField != null) {
				account.setPandL(plTime, plField);
			}
		}

		EventRegistry.postEvent(PLValue.OE_ACCOUNT_PL_VALUES, new EventObject(account));
	}

	/**
	 * @param message handles asset value for account
	 */
	protected static void handleAssetValue(OEMessage message) {
		// Both fields are needed; an unknown account number changes nothing.
		OEFieldLong accountNumberField = (OEFieldLong) message.findField(60);

		OEFieldDouble assetValue = (OEFieldDouble) message.findField(61);

		if (accountNumberField != null && assetValue != null) {
			long accountNumber = accountNumberField.getLongInteger();
			OEMessageAccount account = getAccountCollection().getAccount((int) accountNumber);
			if (account != null) {
				account.setAssetValue(assetValue.getDouble());
			}
		}
	}

	private static boolean serviceLogon(OEMessage message) {

		boolean serviceLogon = false;

		OEField field = message.findField(179);

		if (field != null) {
			serviceLogon = true;
		}

		return serviceLogon;
	}

	public static OEMessage parseMessage(Object source, byte[] message, int serviceID) {
		return parseMessage(source, message, 0, message.length, serviceID);
	}

	/**
	 * Function to take a byte array of OE Protocol data, decrypt it, and
	 * transform it into an OEMessage.
	 * 
	 * @param message  the byte array to be processed
	 * @param offset   the offset of the data
	 * @param length   the length of the data
	 * @param serviceID service identifier, used for routing
	 * @return the OEMessage that is represented by the data.
	 */
	public static OEMessage parseMessage(Object source, byte[] message, int offset, int length, int serviceID) {
		// Each parsed message gets the service id in field 65144, replacing any value sent by the
		// server. A decryption failure goes to cipherException and returns null. A
		// NullPointerException logs the raw bytes and also returns null, so callers must handle a
		// null result.
		OEMessage retMessage = null;
		try {
			// if we are encrypted, then decrypt

			OECipher cipher = getCipher(source);

			if (cipher != null && cipher.isEnabled()) {
				OECipherDecryptor decryptor = getOrCreateParseMessageDecryptor(source, cipher);
				retMessage = OEMessageFactory.createOEMessage(decryptor.decryptBytes(message, offset, length));
				retMessage.replaceField(new OEFieldLong(65144, serviceID));
			} else {
				retMessage = OEMessageFactory.createOEMessage(message, offset, length);
				retMessage.replaceField(new OEFieldLong(65144, serviceID));
			}

			NStringOutDelegate.NStringOut.printReceive(retMessage);

		}

		catch (OECipherException oece) {
			cipherException(oece);
		}

		catch (NullPointerException npe) {

			StringOut.println("--- Lost message data ---");
			StringOut.printException(npe);
			String foo = Debug.calcByteString(message, 0, message.length, 10);
			StringOut.println("raw : " + foo);
		}

		return retMessage;
	}
	
	/**
	 * this will set the <code>keepAlive</code> flag to either true or false depending on the <code>oeKeepAliveEnabled</code> value passed
	 * if <code>oeKeepAliveEnabled</code> is true, then the <code>keepAlive</code> functionality is enabled, else it is disabled
	 * 
	 * @param oeKeepAliveEnabled
	 */
	public static void setOeKeepAliveEnabled(boolean oeKeepAliveEnabled) {
	
		OEServerConnectionImpl.oeKeepAliveEnabled = oeKeepAliveEnabled;
	}
	
	/**
	 * 
	 * @return true if the <code>keepAlive</code> setting for the order entyr connection is enabled, else false
	 */
	public static boolean isOeKeepAliveEnabled() {
		
		return oeKeepAliveEnabled;
	}

	/**
	 * This method sends a Order Entry keep alive message. It is called at set
	 * intervals from the KeepAliveThread.
	 */
	public static void sendKeepAlive() {

		// Message 54 carries the current local time; nothing is sent unless authenticated and
		// enabled.
		if (isAuthenticated() && isOeKeepAliveEnabled()) {

			OEMessage message = OEMessageFactory.createOEMessage(54);
			message.addField(new OEFieldLong(51, getConnectionID()));
			message.addField(new OEFieldDateTime(System.currentTimeMillis()));
			sendMessage(message);
		}
	}

	public static void sendAccountLimit() {

		// Only sent while authenticated; the 718 reply sets the analytics subscription limit.
		if (isAuthenticated()) {

			OEMessage message = OEMessageFactory.createOEMessage(718);
			sendMessage(message);
		}
	}

	public static void requestAnalyticsFieldDefinitions() {
		// The listener's methods are empty, so nothing here reacts to the definitions when they
		// arrive.
		if (isAuthenticated()) {
			AnalyticsFactory.getInstance().reset();
			AnalyticsFactory.getInstance().getFieldDefinitions(new AnalyticsListener() {
				@Override
				public void analyticsDataReceived(Object data) {
				}

				@Override
				public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
				}
			});
		}
	}

	public static void setKeepAliveAction(KeepAliveAction keepAliveAction) {

		// Before the first login there is no thread, and the action is not kept.
		if (keepAliveThread != null) {

			keepAliveThread.setKeepAliveAction(keepAliveAction);
		}
	}

	/**
	 * this will post that the app is connected to the OEServer
	 * 
	 * @param message simple post to let us know that we have connected.
	 */
	public static void postOEServerConnectedEvent(String message) {

		ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, 17, 30, message);
		EventRegistry.postEvent("ServerMessage", event);
	}

	private static void sendLoginPhase(Object source, OEMessage message) {
		// Order server requires a multi-stage login
		// First we send login/password
		// then we send additional stuff

		DataSource userData = UserData.getMasterUser();
		// Appends the server's phase reply to the stored logon, moves to the next phase and sets
		// the reader's decryption for that phase. It then sends the logon again: the last phase of
		// an integrated login goes as message number 8 in group 17, and other phases use the
		// logon's own type. The new phase is posted last.
		if (userData != null) {
			OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
			if (oemLogon != null) {
				oemLogon.append(message);
				oemLogon.incrementPhase();

				if (OEDebug.debug > 0) {
					StringOut.println("login phase ... " + oemLogon.getPhase()); //$NON-NLS-1$
				}

				// If this is for an OEReader Class we must
				// now set its decryption status for the current
				// logon phase.
				if (source instanceof OEReader)
					((OEReader) source).setWantEncrypt(oemLogon.wantEncrypt());

				// For SSO logins the final phase is sent with message number 8 instead of the
				// logon's own type.
				if ((userData.isIntegratedLogin() || userData.isPmsIntegratedLogin()) && oemLogon.isLastIntegratedLoginPhase()) {
					sendMessage(oemLogon, 17, 8);
				} else {

					sendMessage(oemLogon);
				}

				postPhaseMessage(oemLogon.getPhase(), "OEMessageReceivedEvent");
			} else {
				StringOut.println(
						"OEServerConnectionImpl.sendLoginPhase (after return of sendMessage call)");
				StringOut.println("oeLogon message was null so did not create, next message");
			}
		}
	}

	/**
	 * Quick method to post intermediate messages to the user.
	 * 
	 * @param messageType
	 * @param severityLevel
	 * @param message
	 */
	public static void postServerMessageEvent(int messageType, int severityLevel, String message) {

		postServerMessageEvent(messageType, severityLevel, message, false);
	}

	public static ServerConnectionCollection getServerConnectionCollection() {

		return serverConnectionCollection;
	}

	public static void postServerMessageEvent(int messageType, int severityLevel, String message, boolean showDialog) {
		// Every server message event posted here uses 17 as its service id.
		ServerMessageEvent event = new ServerMessageEvent(new Object(), messageType, 17,
				severityLevel, message);
		event.setShowDialog(showDialog);
		EventRegistry.postEvent("ServerMessage", event);
	}

	public static void postServerMessageEvent(int messageType, int severityLevel, String message, boolean showDialog,
			Object resource) {

		ServerMessageEvent event = new ServerMessageEvent(new Object(), messageType, 17,
				severityLevel, message, 0, resource);
		event.setShowDialog(showDialog);
		EventRegistry.postEvent("ServerMessage", event);
	}

	/**
	 * @param message
	 */
	private static void showTextMessage(OEMessage message) {

		synchronized (semaphore) {
		}

		String displayString = OEServerMessageFormatter.formatMessage(message, 45);

		if (!displayString.isEmpty()) {


			if (OEDebug.debug > 0) {

				Throwable t = new Throwable(displayString);
				StringOut.printException(t);
			}

			synchronized (semaphore) {

				semaphore.notifyAll();
			}

			// The severity defaults to 30 unless field 130 holds a long.
			int severityLevel = 30;
			OEField severityLevelField = message.findField(130);
			if (severityLevelField instanceof OEFieldLong) {

				severityLevel = ((OEFieldLong) severityLevelField).getInteger();
			}

			postServerMessageEvent(8, severityLevel, displayString, false,
					message);
		}
	}

	private static void showServiceTextMessage(OEMessage message) {

		synchronized (semaphore) {
		}

		String displayString = OEServerMessageFormatter.formatMessage(message, 45);
		if (!displayString.isEmpty()) {

			if (OEDebug.debug > 0) {

				Throwable t = new Throwable(displayString);
				StringOut.printException(t);
			}

			synchronized (semaphore) {

				semaphore.notifyAll();
			}

			int severityLevel = 30;
			OEField severityLevelField = message.findField(130);
			if (severityLevelField instanceof OEFieldLong) {

				severityLevel = ((OEFieldLong) severityLevelField).getInteger();
			}

			postServerMessageEvent(11, severityLevel, displayString, false,
					message);
		}

	}

	/**
	 * @param message
	 */
	private static void showPasswordWarning(OEMessage message) {

		// The type code becomes the warning code of the PasswordWarningEvent, and the text is also
		// shown through showTextMessage.
		int warningCode = ((OEFieldLong) message.getType()).getInteger();

		String warning = OEServerMessageFormatter.formatMessage(message, 45);

		PasswordWarningEvent passwordEvent = new PasswordWarningEvent(sourceObject, warningCode, warning);
		EventRegistry.postEvent("PasswordWarningEvent", passwordEvent);

		showTextMessage(message);
	}

	public static boolean isDoReconnectError(int errcode) {
		// Codes 0, 1, 2, 7, 9, 11, 12, 16, 17 and 64794 stop the login loop. Every other code,
		// including 14 from a failed connect, lets it try the next server.
		boolean doReconnect = true;
		switch (errcode) {
		case 0:
		case 1:
		case 2:
		case 7:
		case 9:
		case 11:
		case 12:
		case 16:
		case 17:
		case 64794:
			doReconnect = false;
			break;
		default:
			break;
		}
		return doReconnect;
	}

	private static void showServerError(OEMessage message) {

		// Maps the error code of message 120 to a text and decides whether to reconnect. If so,
		// OEReconnect takes over. If not, the connection is closed, a logon failure (61701) goes
		// through processMessage, and a bare disconnect event 7 is posted. Codes 9 and 16 also
		// stop OEReconnect and post "Duplicate Login"; code 11 also posts the password warning.
		boolean doReconnect = true;
		String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.unknown");
		int messageId = message.getID();
		int errcode = 0;

		StringOut.println("OEServerConnectionImpl.showServerError message type = " + message.getType());
		StringOut.println("OEServerConnectionImpl.showServerError : \n" + message.toString(2));

		if (messageId == 120) {

			errcode = ((OEFieldLong) message.getType()).getInteger();

			StringOut.println("OEServerConnectionImpl.showServerError (errcode = ((OEFieldLong) message.getType()).getInteger()): " + errcode);

			setLastError(errcode);

			switch (errcode) {
			case 0:
				doReconnect = false;
				break;
			case 1:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.server.user.disabled");
				doReconnect = false;
				break;
			case 2:
				errorStr = "Authentication failed. Check credentials.";
				doReconnect = false;
				break;
			case 3:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.server.bad.message");
				doReconnect = false;
				break;
			case 4:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.server.system.down");
				break;
			case 5:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.server.system.unavailable");
				break;
			case 6:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.server.general.failure");
				break;
			case 7:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.version.incorrect");
				doReconnect = false;
				break;
			case 8:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.bad.read");
				break;
			case 9:
				doReconnect = false;
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.duplicatelogin");
				OEReconnect.getInstance().terminateAndWait();
				postDisconnectedMessage("Duplicate Login");
				break;
			case 10:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.inactive");
				break;
			case 11:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.passwird.expired");
				showPasswordWarning(message);
				doReconnect = false;
				break;
			case 12:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.consecutive.failed.logins");
				doReconnect = false;
				break;
			case 13:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.select.new.password");
				break;
			case 14:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.lost.connection");
				break;
			case 15:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.timeout");
				break;
			case 16:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.duplicatelogin");
				OEReconnect.getInstance().terminateAndWait();
				postDisconnectedMessage("Duplicate Login");
				doReconnect = false;
				break;
			case 17:
				errorStr = OrderEntryStrings.resourceHandler.getString("message.error.notallowed");
				doReconnect = false;
				break;
			case 18:
				errorStr = "";
				OEReconnect.getInstance().terminateAndWait();
				doReconnect = false;
				break;
			case 64794:
				errorStr = "SSO failed Authentication. Check credentials.";
				doReconnect = false;
				break;
			default:
				errorStr = "Server error: " + Integer.toString(((OEFieldLong) message.getType()).getID());
				break;
			}
		}

		errorStr = errorStr.concat(" " + OEServerMessageFormatter.formatMessage(message, 45));

		if (doReconnect) {

			StringOut.println(
					"Received server error : " + errcode + " Error description : " + errorStr);
			StringOut.println("Attempting to reconnect");
			OEReconnect.getInstance().doReconnect();
		} else {

			// close the connection and propagate the failure and the
			// disconnection
			OEServerConnection.closeConnection();
			postLogonFailMessage(errorStr);

			OEMessage disconnect = OEMessageFactory.createOEMessage(7);
			OEMessageReceivedEvent disconnectEvent = new OEMessageReceivedEvent(sourceObject, disconnect);
			EventRegistry.postEvent("OEMessageReceivedEvent", disconnectEvent);

		}
	}

	static void messageLost() {

		// Wakes login waiters so a pending login ends its wait before the time-out, then posts the
		// lost-message notice.
		synchronized (OEServerConnectionImpl.semaphore) {

			OEServerConnectionImpl.semaphore.notifyAll();
		}

		postServerMessageEvent(8, 30,
				OrderEntryStrings.resourceHandler.getString("message.error.message.lost"));
	}

	// handles the responses to data change requests
	private static void dataChanged(OEMessage message) {

		// When field 73 holds a long, the error code picks the text and field 45 is appended:
		// after a space when the text ends with '.', otherwise after " - ". Otherwise the type
		// value says which change succeeded.
		OEField failed = message.findField(73);
		if (failed instanceof OEFieldLong) {
			int error = ((OEFieldLong) failed).getInteger();
			String key = "message.error.data.change.fail";
			switch (error) {
			case 1:
				key = "message.error.old.passwords.not.same";
				break;
			case 2:
				key = "message.error.password.same";
				break;
			case 3:
				key = "message.error.data.change.fail";
				break;
			case 4:
				key = "message.error.shortName.change.fail";
				break;
			case 5:
				key = "message.error.missing.account.number";
				break;
			case 6:
				key = "message.error.commission.change.fail";
				break;
			case 7:
				key = "message.error.account.creation.failed";
				break;
			case 8:
				key = "message.error.account.get.failed";
				break;
			default:
				break;
			}
			String errorString = OrderEntryStrings.resourceHandler.getString(key);
			OEField additionalInfoField = message.findField(45);

			// Example: "Commission change failed." plus details gives "Commission change failed.
			// details".
			if (additionalInfoField != null) {
				if (errorString.endsWith(".")) {
					errorString += " " + additionalInfoField.getDisplayString();
				} else {
					errorString += " - " + additionalInfoField.getDisplayString();
				}
			}

			postServerMessageEvent(8, 30, errorString);
		} else {
			OEField success = message.getType();
			String key = null;
			OEField accountNumF = null;
			if (success instanceof OEFieldLong) {
				int changeMade = ((OEFieldLong) success).getInteger();
				switch (changeMade) {
				case 69:
					key = "message.commission.changed";
					break;
				case 123:
					key = "message.password.changed";
					// The logon takes over the new password's state; shared logins without SSO
					// also ask for a new OAuth token and an access token.
					DataSource userData = UserData.getMasterUser();
					if (userData != null) {
						OEMessageLogon oemLogon = (OEMessageLogon) userData.getOELogon();
						if (oemLogon != null) {
							oemLogon.changePassword();
						}
						// shared login - User Password Changed
						if (userData.isSharedLogin()) {
							if (!(userData.isIntegratedLogin()) // No SSO Login
									&& !userData.isPmsIntegratedLogin()) {
								StringOut.println("PWD Changed: Request JWT-Auth token");//$NON-NLS-1$

								UserData.getMasterUser().getCurrentServerConnection().sendOAuthTokenRequest();
								UserData.getMasterUser().getIdPAccessTokenAfterPasswordChange();
							}
						}
					}
					break;
				case 145:
				case 14336:
					accountNumF = message.findField(60);
					if (accountNumF instanceof OEFieldLong) {
						int accountNumber = ((OEFieldLong) accountNumF).getInteger();
						// When no stored account matches, a new account is built from the message
						// and the list is sorted; if that fails, the account-creation error text
						// is posted instead.
						if (!(getAccountCollection().updateAccount(accountNumber, message))) {
							try {
								OEMessageAccount newAccount = new OEMessageAccount();
								newAccount.append(message);
								accountCollection.addAccount(newAccount);
								getAccountCollection().sortAccounts();
							} catch (Exception ex) {
								StringOut.printException(ex);
								key = "message.error.account.creation.failed";
							}
						}
					}
					break;
				case 149:
					accountNumF = message.findField(60);
					if (accountNumF instanceof OEFieldLong) {
						int accountNumber = ((OEFieldLong) accountNumF).getInteger();
						OEField layoutF = message.findField(150);
						getAccountCollection().updateAccountField(accountNumber, layoutF);
					}
					break;
				case 5888:
					key = "message.user.created";
					updateUserInfo(message);
					break;
				default:
					break;
				}
			}
			if (key != null) {
				String msg = OrderEntryStrings.resourceHandler.getString(key);
				postServerMessageEvent(8, 30, msg);
			}
		}
	}

	private static void updateUserInfo(OEMessage message) {

		// A blank or missing name is ignored; an earlier entry with the same name is replaced.
		String username = message.getString(5890);

		if (username != null && username.trim().length() > 0) {

			OEMessage previous = oeUsersFullNames.put(username, message);

			if (previous != null) {

				StringOut.println("Username/Full Name data updated for username");
			}
		}
	}

	public static void main(String[] args) {

		// Logs in from the command line with a user name and password and the default connection
		// flavor.
		if (args.length < 2) {

			StringOut.println("need username and password"); //$NON-NLS-1$
			for (int i = 0; i < args.length; i++) {
				StringOut.print(args[i] + ", "); //$NON-NLS-1$
			}
			StringOut.println("."); //$NON-NLS-1$
		} else {

			OEFieldPassword pass = new OEFieldPassword(args[1].toCharArray());
			sendLogin(args[0], pass, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
		}
	}

	public static OEAccountCollection getAccountCollection() {

		return accountCollection;
	}

	/**
	 * A utility function to give the status and information of current aggregation
	 * groups
	 * 
	 * @return the aggregation groups
	 */
	public static OEAggregationGroups getAggregationGroups() {

		return aggregrationGroups;
	}

	/**
	 * A utility function to give the status and information of all aggregation
	 * groups
	 * 
	 * @return ALL aggregation groups
	 */
	public static OEAllAggregationGroups getAggregrationAllGroups() {

		return aggregrationAllGroups;
	}

	public static AggregationGroupList getAggregationGroupList() {
		return aggregationGroupList;
	}

	/**
	 * @return the autologin setting
	 */
	public static int getAutologin() {
		return autologin;
	}

	/**
	 * Sets the autologin setting; values of 1 or more allow the automatic login
	 * with the saved user name.
	 * 
	 * @param autologin
	 */
	public static void setAutologin(int autologin) {
		OEServerConnectionImpl.autologin = autologin;
	}

	public static boolean isConnected() {

		// False when there is no current connection.
		boolean connected = false;

		NServerConnection connection = serverConnectionCollection.getCurrentServerConnection();

		if (connection != null) {

			connected = connection.isConnected();
		}

		return connected;
	}

	public static OEDestinationExtraInfoMapping getOEDestinationExtraInfoMapping() {
		return oeDestinationExtraInfoMapping;
	}

	public static int getPort() {
		// Needs a current connection; getCurrentServerConnection is used without a null check.
		return serverConnectionCollection.getCurrentServerConnection().getPort();
	}

	public static String getIPAddress() {
		return serverConnectionCollection.getCurrentServerConnection().getIpAddress();
	}

	public static String getNServerConnectionName() {
		// The socket's remote address in brackets, or an empty string when there is no connection
		// or socket.
		StringBuilder buff = new StringBuilder();
		NServerConnection connection = serverConnectionCollection.getCurrentServerConnection();
		if (connection != null) {
			Socket clientSocket = connection.getOESocket();
			if (clientSocket != null) {
				SocketAddress remoteAddress = clientSocket.getRemoteSocketAddress();
				buff.append("[" + remoteAddress.toString() + "]");
			}
		}

		return buff.toString();
	}

	public static boolean isUserCanOverrideHardToBorrowShorts() {
		return userCanOverrideHardToBorrowShorts;
	}

	public static void setUserCanOverrideHardToBorrowShorts(boolean userCanOverrideHardToBorrowShorts) {
		OEServerConnectionImpl.userCanOverrideHardToBorrowShorts = userCanOverrideHardToBorrowShorts;
	}

	public static NServerConnection getCurrentConnection() {
		return serverConnectionCollection.getCurrentServerConnection();
	}

	/**
	 * Sends a change of the monthly P&L value of the account.
	 * 
	 * @param accountNumber the account number.
	 * @param newPandL the new value to replace the monthly p and l
	 */
	public static void sendMonthPandL(int accountNumber, double newPandL) {
		// Built directly rather than through the factory, and carries no id number.
		OEMessage setPandLMessage = new OEMessage(513);

		setPandLMessage.addField(new OEFieldLong(60, accountNumber));
		setPandLMessage.addField(new OEFieldDouble(61, newPandL));
		setPandLMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

		OEServerConnection.sendMessage(setPandLMessage);
	}

	/**
	 * Sets the All P&L values given field-doubles that denote each, allowing the change of any or all P&L Values.
	 * 
	 * @param accountNumber account number
	 * @param plFields a list of p&l values.
	 */
	public static void sendAllPandL(int accountNumber, List<OEFieldDouble> plFields) {

		// An empty list sends nothing.
		if (plFields.size() > 0) {

			OEMessage plMessage = new OEMessage(1205);
			plMessage.addField(new OEFieldLong(60, accountNumber));
			plMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

			plMessage.addAll(plFields);

			OEServerConnection.sendMessage(plMessage);
		}
	}

	/**
	 * Sets the Asset Value of the account.
	 * 
	 * @param anAccountNumber the account number.
	 * @param aNewAssetValue the new value of the asset value
	 */
	public static void sendAssetValue(int anAccountNumber, double aNewAssetValue) {
		OEMessage message = new OEMessage(589);
		message.addField(new OEFieldLong(60, anAccountNumber));
		message.addField(new OEFieldDouble(61, aNewAssetValue));
		message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

		OEServerConnection.sendMessage(message);
	}

	/**
	 * sends the regulatory system information on a separate thread when the
	 * feature is enabled
	 */
	private static void sendPlatformSpecificInformation() {
		// Runs on a new thread only when feature 152 is enabled, so the message-65 handling does
		// not wait while the values are collected.
		if (UserData.getMasterUser().isFeatureEnabled(152))
			new Thread(() -> _sendPlatformSpecificInformation()).start();
	}

	public static void _sendPlatformSpecificInformation() {
		// Overrides toString(int), which sendMessage_private uses for the outbound log, so the
		// logged text shows only the type and a redaction note.
		OEMessage message = new OEMessage(1657) {

			@Override
			public String toString(int level) {

				return OEFields.terseType(getType()) + "| *** Regulatory Info Redacted";
			}

		};

		message.addField(OESettingsData.getIDNum());
		message.addField(new OEFieldLong(51, getConnectionID()));
		message.addField(getRegulatoryInfo(1647));
		message.addField(getRegulatoryInfo(1648));
		message.addField(getRegulatoryInfo(1649));
		message.addField(getRegulatoryInfo(1650));
		message.addField(getRegulatoryInfo(1651));
		message.addField(getRegulatoryInfo(1652));
		message.addField(getRegulatoryInfo(1653));
		message.addField(getRegulatoryInfo(1654));
		message.addField(getRegulatoryInfo(1655));
		message.addField(getRegulatoryInfo(1656));
		OEServerConnection.sendMessage(message);
	}

	private static OEFieldString getRegulatoryInfo(int fieldID) {

		// Field 1648 is the current UTC time formatted as MM/dd/yy HH:mm:ss; any id outside 1647
		// to 1656 gets an empty string.
		String value = "";

		switch (fieldID) {

		case 1647:
			value = SystemMetrics.getTerminalType();
			break;
		case 1648:
			DateTimeFormatter format = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
			LocalDateTime time = LocalDateTime.ofInstant(Instant.now(), ZoneOffset.ofOffset("UTC", ZoneOffset.ofHours(0)));
			value = time.format(format);
			StringOut.println("SystemMetric Time Stamp: " + value);
			break;
		case 1649:
			value = SystemMetrics.getOELocalIPAddress();
			break;
		case 1650:
			value = SystemMetrics.getOELocalMACAddress();
			break;
		case 1651:
			value = SystemMetrics.getComputerName();
			break;
		case 1652:
			value = SystemMetrics.getOSVersion();
			break;
		case 1653:
			value = SystemMetrics.getHDSerialNumber();
			break;
		case 1654:
			value = SystemMetrics.getCPUSerialNumber();
			break;
		case 1655:
			value = SystemMetrics.getBIOSSerialNumber();
			break;
		case 1656:
			value = SystemMetrics.getSystemDiskPartitionInfo();
			break;
		default:
			break;
		}

		return new OEFieldString(fieldID, value);
	}

	/**
	 * this is a translation function that will take a name that is suppose to be a destination name.
	 * <p>
	 * The display name is turned into its real names with the destination name map, and the first real
	 * name whose destination is available on the given exchange is returned.
	 * 
	 * @param destinationDisplayString the name of what we *think* is the real name of the destination.
	 * @param exchange the exchange
	 * @return either a new name as the real name to be used, or the passed in name.
	 */
	public static String getRealDestinationName(String destinationDisplayString, int exchange) {

		// Maps the display name to its real names and returns the first one that is a known
		// destination listing the exchange's name. Example: a display name with real names D1 and
		// D2, where only D2 lists the exchange, gives D2. A null name, an unknown exchange or no
		// mapping returns the input unchanged.
		String returnDestination = destinationDisplayString;

		if (destinationDisplayString != null) {

			// look into the mapping
			List<String> realDestinations = OEDestinationNameMap.getRealName(destinationDisplayString);

			ExchangeCode exchangeCode = ExchangeCode.findExchangeCode(exchange);

			if (realDestinations != null && exchangeCode != null) {

				OEDestinations oeDestinations = getDestinations();

				for (String dest : realDestinations) {

					OEFieldDestination destField = oeDestinations.findDestination(dest);

					if (destField != null) {

						Vector<String> exchanges = oeDestinations.findExchanges(destField);

						if (exchanges.contains(exchangeCode.getExchangeName())) {

							returnDestination = dest;
							break;
						}
					}
				}
			}
		}

		return returnDestination;
	}

	private static final HashMap<Integer, OEPendingRequest> oePendingRequestMap = new HashMap<>();

	public static void queueResponse(Object source, OEMessage message, String key, int serviceID, int requestId,
			boolean isComplete) {
		// Collects responses per request id until one arrives with isComplete, then removes the
		// entry and sends each collected message through processMessage in arrival order. Messages
		// of type 20480 get the request id in field 61731 first.
		OEPendingRequest oePendingRequest = oePendingRequestMap.get(requestId);
		if (oePendingRequest == null) {
			oePendingRequest = new OEPendingRequest(requestId);
			oePendingRequestMap.put(requestId, oePendingRequest);
		}
		oePendingRequest.addMessage(message);
		if (isComplete) {
			ArrayList<OEMessage> messages = oePendingRequest.getMessages();
			oePendingRequestMap.remove(requestId);
			for (OEMessage msg : messages) {
				if (OEDebug.debug > 0) {
					if (msg.getID() >= 40960
							&& msg.getID() <= 41215) {
						if (OEDebug.debug > 2) {
							StringOut.println(msg.toString(OEDebug.debug));
						}
					} else
						StringOut.println(msg.toString(OEDebug.debug));
				}
				// Example: three responses for request 7, the last one complete; each 20480 among
				// them carries 7 in field 61731 when it is processed.
				if (msg.getID() == 20480)
					msg.addField(new OEFieldLong(61731, requestId));
				OEServerConnection.processMessage(source, msg, key, serviceID);
			}
		}
	}

	public static void setConnectionProvider(OEConnectionProvider connectionProvider) {
		OEServerConnectionImpl.connectionProvider = connectionProvider;
	}

	public static void setTestHookSendOEMessage(TestHookSendOEMessage sendIntercept) {
		// Hooks are installed only when the master user has feature 156; otherwise the call only
		// logs a notice.
		if (isQATestHookFeatureEnabled()) {
			StringOut.println("Installing send test hook " + sendIntercept);
			testSendIntercept = sendIntercept;
		} else {
			StringOut.println("Not permissioned for send test hooks feature");
		}
	}

	public static void setTestHookReceiveOEMessage(TestHookReceiveOEMessage receiveIntercept) {
		if (isQATestHookFeatureEnabled()) {
			StringOut.println("Installing receive test hook " + receiveIntercept);
			testReceiveIntercept = receiveIntercept;
		} else {
			StringOut.println("Not permissioned for receive test hooks feature");
		}
	}

	private static final boolean isQATestHookFeatureEnabled() {
		boolean enabled = false;
		if (UserData.getMasterUser() != null) {
			enabled = UserData.getMasterUser().isFeatureEnabled(156);
		}
		return enabled;
	}

	public static PacketWriterAdapter getPacketWriter() {
		return writer;
	}

}
