/*
 * Holds one signed-in user's session: credentials and IdP secrets in CryptStore objects, the
 * server connection collection, the shared login response, feature flags, subscribers, and a
 * SettingsDataController that most settings methods delegate to. The constructors that take
 * arguments run init for event-bus and listener registration, set the login mode and user info,
 * create connections, and then call initLast to build the settings controller and subscribers.
 * login then authenticates, and doLoginSuccess sends follow-up requests whose completion events on
 * ServerEventBus set readiness flags until the event subscriber can unregister. The first instance
 * to log in becomes the static master user, which the static preference getters read from. Static
 * methods also load, validate and save startup.properties with an MD5 check file and keep a hidden
 * per-version statistics file.
 */
package com.rentazo.fa.data;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.rentazo.api.common.ServerIPAndPort;
import com.rentazo.api.settings.SDKSecuritySettingsEvent;
import com.rentazo.api.settings.SDKSecuritySettingsListener;
import com.rentazo.api.settings.SecuritySettingsRecord;
import com.rentazo.connection.NEnvironment;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.PendingRequestCollection;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerWritePacket;
import com.rentazo.event.DefaultClientEventProducer;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.auth.AuthSubscriber;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderAuthCodeAccessDetails;
import com.rentazo.fa.data.identity.provider.IdentityProviderController;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.data.interprocess.communiction.InterProcessCommunication;
import com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationAccessTokenSubscriber;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.mlsyield.MLSYieldSubscriber;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.fa.event.BloombergConnectedEvent;
import com.rentazo.fa.event.CurrenciesCompleteEvent;
import com.rentazo.fa.event.CustomerFieldListReadCompleteEvent;
import com.rentazo.fa.event.CustomerFieldListReadProgressEvent;
import com.rentazo.fa.event.CustomerFieldListReadStartEvent;
import com.rentazo.fa.event.ExchangesCompleteEvent;
import com.rentazo.fa.event.LMECompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.ConnectionFeaturesBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.RestEntitlementService;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.service.tpp.TPPService;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.SettingsDataUser;
import com.rentazo.settingsdata.api.StatusComponent;
import org.apache.commons.io.HexDump;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.DatatypeConverter;

/**
 * Implements DataSource; settings lookups through getSettingsDataSourceObject return this same
 * object, and static helpers reach an instance through the masterUser field rather than through a
 * reference of their own.
 */
public class UserDataImpl implements DataSource {

	public final static String USDUS_STRING = "USDUS";
	public final static String STARTUP_FILE_NAME = "startup.properties";
	public final static String LP_BACKGROUND_COLOR = "launch.pad.background.color";
	public final static String LP_FOREGROUND_COLOR = "launch.pad.foreground.color";
	private final static String LAUNCHPAD_COLOR = "LaunchPadColor";

	public final static String MD_PREFS = "MarketDataPreferences";
	public final static String FONT_SMOOTHING_STRING = "FontSmoothingEnabled";
	public final static String FONT_SMOOTHING_ALWAYS = "FontSmoothingEnabledAlways";
	public final static String SINGLE_CLICK_CYCLING = "SingleClickCyclingEnabled";
	public final static String AUTO_ROLL_EXPIRED_FUTURES = "AutoRollExpiredFutures";
	public final static String PRICING_FORMAT = "PricingFormat";
	public final static String HIDE_TRAILING_DECIMAL_ON_WHOLE_NUM = "hideTrailingDecimalOnWholeNumEnabled";

	public final static String OE_SERVER_ID_STRING = "OEServerIP";
	public final static String OE_SERVER_PORT_STRING = "OEServerPort";
	public final static String BACKUP_OE_SERVER_ID_STRING = "backupOEServerIP";
	public final static String BACKUP_OE_SERVER_PORT_STRING = "backupOEServerPort";
	public final static String NUM_BACKUP_OE_SERVERS_STRING = "numOEBackupServers";
	public final static String OE_PREFERRED_ENVIRONMENT = "OEServerEnvironment";

	public final static String SYMBOL_SERVER_PORT_STRING = "SymbolServerPort";
	public final static String SYMBOL_SERVER_ADDRESS_STRING = "SymbolServerIPAddress";
	public final static String SYMBOL_CLIENT_PORT_STRING = "SymbolClientPort";
    public final static String USER_NAME_ID_STRING = "Username";
    public final static String DOMAIN_ID_STRING = "Domain";

	public final static String SYSTEM_DRAW_SPEED_STRING = "System.drawspeed";
	public final static String TCP_NO_DELAY = "tcpnodelay";

	public final static String DEFAULT_SYMBOLOGY_KEY = "DefaultSymbology";

	public final static String TERMS_AND_CONDITIONS_ACCEPTED_KEY = "TermsAndConditionsAcceppted";
	public final static String TERMS_AND_CONDITIONS_ACCEPTED_TIME_KEY = "TermsAndConditionsAcceptedTime";
	private final static String RELEASE_NOTES_VIEWED_KEY = "ReleaseNotesViewed";

	public final static String IOI_HANDLER_PROPERY = "IOIHandler";

	public final static String IOI_HOST_PROPERTY = "IOIHost";
	public final static String IOI_PORT_PROPERTY = "IOIPort";
	public final static String IOI_SEC_HOST_PROPERTY = "SecIOIHost";
	public final static String IOI_SEC_PORT_PROPERTY = "SecIOIPort";
	public final static String IOI_SAC_HANDLER = "com.rentazo.fa.data.ioi.connection.SacIOIMessageHandler";
	public final static String IOI_RENTAZO_HANDLER = "com.rentazo.fa.data.ioi.connection.NeoIOIMessageHandler";

	public final static String APP_HOST_PROPERTY = "APPHost";
	public final static String APP_PORT_PROPERTY = "APPPort";
	public final static String APP_SEC_HOST_PROPERTY = "SecAPPHost";
	public final static String APP_SEC_PORT_PROPERTY = "SecAPPPort";
	public final static String APP_STAGE_CURRENT = "AppStageCurrent";
	public final static String APP_PROXY_ADDRESS = "AppProxyAddress";
	public final static String APP_PROXY_PORT = "AppProxyPort";
	public final static String APP_PROXY_USE_PROXY_ADDRESS = "AppProxyUseProxyAddress";
	public final static String APP_PROXY_PAC_FILE_URL = "AppProxyPACFileURL";
	public final static String APP_PROXY_USE_PAC_FILE = "AppProxyUseProxyPACFile";
	public final static String APP_PROXY_USE_AUTO = "AppProxyUseProxyAuto";
	public final static String APP_PROXY_USE_NONE = "AppProxyUseProxyNone";
	public final static String APP_PROXY_USE_SYSTEM = "AppProxyUseProxySystem";

    public final static String IS_USING_IPC = "isUsingIpc";
	public final static String INTEGRATED_LOGIN_COMPANY_ID = "CompanyId";
	public final static String DISABLE_SSO_PROPERTY = "disableSSO";
	public final static String REDIRECT_URL = "redirectURL";
	public final static String IS_USING_INTEGRATED_LOGIN_VIEW = "isUsingIntegratedLoginView";
	public final static String IDP_ALLOWED_LIST = "idpAllowedList";

	public final static String PRE_3_1_ACTION_PACKAGE = "com.rentazo.fa.data.action.";
	public final static String POST_3_0_ACTION_PACKAGE = "com.rentazo.fa.data.plugin.action.";

	public final static String ENABLE_CUSTOM_FIELDS_PROPERTY = "EnableCustomFields";
	public final static String JAVA2D_ACCELERATION_PROPERTY = "java2d_acceleration";

	public static final String EMPTY_STRING = "";

    private static final String IDEALINK_DOMAIN = "IDEALINK";

	private static final String NEOVESTINC_DOMAIN = "NEOVESTINC";

    private static final String FALSE = "false";

    private static final String TRUE = "true";

	/**
	 * Lifetime of a token passed to setAuthenticationToken: 4 × 60 × 1000 = 240000 ms.
	 */
	private static final long FOUR_MINUTES = 4 * 60 * 1000;
	/**
	 * Holder idiom: the two resource handlers are created only when the holder class is first
	 * used, by getBrandBundle or setupSubscribers, not when UserDataImpl itself is loaded.
	 */
	private static final class LazyInitializationHolder {
		private static final ResourceHandler theBrandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand",
				IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
		private static final ResourceHandler connectionFeaturesHandler = ResourceManager.getResourceHandler(ConnectionFeaturesBundle.class,
				IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	};

	/**
	 * Both flags are read once from JVM system properties when the class loads, so changing those
	 * properties later has no effect; skipCurrencySubscriptions makes the currency and exchange
	 * events mark data ready without subscribing any symbols.
	 */
	private static final boolean DEFAULT_TO_SIMULATED_TRADING = Boolean.getBoolean("defaultToSimulatedTrading");
	private static final boolean SKIP_CURRENCY_SUBSCRIPTIONS = Boolean.getBoolean("skipCurrencySubscriptions");

	public final static String LAUNCH_COUNT_PROPERTY = "LaunchCount";
	public final static String RUNNING_HOURS_PROPERTY = "RunningHours";
	public final static String TIME_STAMP_MILLIS_PROPERTY = "TimeStamp.Millis";

	public final static String PACKAGE_INFO_PROPERTY_FILENAME = ".packageInfo.properties";
	public final static String PACKAGE_INFO_PACKAGE_VERSION = "packageVersion";

	public final static String DEFAULT = "default";
	public final static String RELEASE = "release";
	public final static String ARCHIVE = "archive";

	/**
	 * Null until doLoginSuccess stores the server's feature list, and null again after destroy;
	 * isFeatureEnabled and the other feature queries treat null as every feature switched off.
	 */
	private final AtomicReference<FeatureData> featureData = new AtomicReference<>();

	private CryptStore userID;
	//	locks for userID and password are held while reading from or writing to the store
	private Object userIDLockObject = new Object();

	private CryptStore password;
	private Object passwordLockObject = new Object();
	/**
	 * Static, so all instances share it; destroy resets it to 0.
	 */
	private static int companyId;
	private String integratedLoginCompany;
	private static Boolean companyEditViewOnly = false;
	private String domain;
	private String authenticationToken;
	private long authenticationTokenTime;
	private long tokenExpire;
	private boolean showTOW;
	private UserAndDomain userAndDomain;
	private CryptStore userAccessToken;
	private String authServiceIP;
	private String authServiceDNSName;
	private String oeSystemName = "";

	/**
	 * The IdP token used for integrated and PMS sign-ins; getCredentials reads its access token,
	 * so it must be set before login in those modes.
	 */
	private IdentityProviderUserAccessToken idpAccessToken = null;
	private Object idpAccessTokenLockObject = new Object();

	// Proxy Data
	private CryptStore proxyUserID;
	private Object proxyUserIDLockObject = new Object();
	private CryptStore proxyPassword;
	private Object proxyPasswordLockObject = new Object();

	private RestServiceEntitlements restServiceEntitlements = null;

	private HashMap<String, IntegratedHtmlEntitlement> integratedHtmlEntitlementMap = new HashMap<>();
	private Object integratedHtmlEntitlemenLockObject = new Object();

	private CryptStore idpClientId;
	private Object idpClientIDLockObject = new Object();
	private CryptStore idpClientSecret;
	private CryptStore idpCodeVerifier;
	private Object idpClientSecretLockObject = new Object();
	private Object idpCodeVerifierLockObject = new Object();
	private String idpURL;

	// PingFederate Validator Properties
	private String pfValidatorId;
	private String pfAtmId;
	private String pfEnvironment;

	private Object userProxyDataLockObject = new Object();
	private UserProxyData userProxyData;

	private String idpScope;

	private HashMap<String, ThirdPartyPartnerAccess> tppAccessMap = new HashMap<>();
	private Object tppAccessLockObject = new Object();
	private HashMap<String, TPPService> tppServiceMap = new HashMap<>();
	private Object tppServiceLockObject = new Object();

	/**
	 * Starts true and changes only through setIsTppAccessLoaded.
	 */
	private AtomicBoolean isTppAccessLoaded = new AtomicBoolean(true);

	private AtomicBoolean isQuitting = new AtomicBoolean(false);

	private AtomicBoolean isUsingNamedPipes = new AtomicBoolean(false);

	private AtomicBoolean isEmsAccessToken = new AtomicBoolean(true);

	private Object oeLogon;

	/**
	 * Filled by setupSubscribers and keyed by each subscriber's getUserDataKey; the request
	 * helpers fetch the "AuthSubscriber" entry from here, so they work only after initLast has
	 * run.
	 */
	private Hashtable<Object, Subscriber> subscribers = new Hashtable<>();
	private Hashtable<Object, SymbolSubscriber> symbolSubscribers = new Hashtable<>();

	/**
	 * Static and starts empty; destroy sets it to null, so getGroupNames returns null after that.
	 */
	private static String[] groupNames = {};

	private static Properties mailProperties;
	private static Properties launchStatisticsProperties = null;
	private static String launchStatisticsPropertiesName = null;

	/**
	 * Set by the first successful login or by createDummyUserData, and cleared by destroy; the
	 * static preference methods read settings through it and most of them assume it is not null.
	 */
	private static volatile DataSource masterUser;
	/**
	 * Static: the login response of the latest successful login of any instance, keyed by integer
	 * field ids; the getters below fall back to defaults while it is null.
	 */
	private static HashMap<Integer, Object> loginResponseHashTable;

	/**
	 * 0 means the speed has not been loaded yet; getSystemDrawSpeed then reads it and keeps a
	 * value clamped to 1..10.
	 */
	private static int systemDrawSpeed = 0;

	/**
	 * Null means the value has not yet been read from the market-data preferences;
	 * checkInitFontSmoothing fills this flag and the "always" flag together.
	 */
	private static Boolean enableFontSmoothing = null;

	private static Boolean enableFontSmoothingAlways = null;

	private static Boolean enableSingleClickCycling = null;
	private static Boolean enableHideTrailingDecimalOnWholeNum = null;
	/**
	 * Set once the master user's settings have been inspected, so
	 * isEnableHideTrailingDecimalOnWholeNum does not look them up again even when no value was
	 * stored.
	 */
	private static boolean hideTrailingDecimalOnWholeNumSettingsChecked = false;

	private PortfolioData portfolio = new PortfolioDataImpl();
	private ServerConnectionCollection serverConnectionList = new ServerConnectionCollection();

	private NBloombergConnection bloombergConnection = null;

	/**
	 * Either a bare file name, resolved against the startup directory, or a path containing a file
	 * separator, used as given.
	 */
	private static String startupFilename = STARTUP_FILE_NAME;

	/**
	 * Read once per instance from the turnOffCustomerFields system property; when true,
	 * doLoginSuccess skips the customer field list requests.
	 */
	private boolean turnOffCustomerFields = Boolean.getBoolean("turnOffCustomerFields");
	/**
	 * Requests parked by addPendingRequests and replayed with fresh request ids by
	 * sendPendingRequests after a login.
	 */
	private ArrayList<PendingRequest> tempPendingCollection = new ArrayList<>();

	private NSymbolChangedListener exchangeSymbolListener = new UserSymbolChangedListener();
	/**
	 * Currency symbols subscribed by SubscribeThread, kept so that cleanupSymbolSubscriptions can
	 * remove exchangeSymbolListener from each one.
	 */
	private Collection<SymbolData> subscribedSymbols = new ArrayList<>();

	private LMECalendar lmeCalendar;
	private UserEntitlements userEntitlements;

	private List<BBGPriceMultiplier> bloombergPriceMultipliers = new ArrayList<>();
	private List<Integer> bloombergTickIncrementOverrideExchanges = new ArrayList<>();

	private Date layoutLoadTime = null;

	private SettingsDataController sdController;

	private ProgressUpdater progressUpdater = null;

	/**
	 * Readiness flags set by the ServerEventSubscriber handlers; once currenciesReady, lMEReady,
	 * extendedSymTypeReady and customerFieldListReady are all true, canUnregisterServerEvents
	 * removes the subscriber from the event bus.
	 */
	private AtomicBoolean currenciesReady = new AtomicBoolean(false);
	private AtomicBoolean lMEReady = new AtomicBoolean(false);
	private AtomicBoolean extendedSymTypeReady = new AtomicBoolean(false);
	private AtomicBoolean settingCacheIsReady = new AtomicBoolean(true);
	private AtomicBoolean customerFieldListReady = new AtomicBoolean(false);
	private AtomicBoolean is2017LoadFirstTime = new AtomicBoolean(false);
	private AtomicBoolean isLoadFirstTime = new AtomicBoolean(false);
	private AtomicBoolean restHtmlEntitlementsReady = new AtomicBoolean(false);

	/**
	 * mdLoginMillis is the time from init to the end of initLast; loginEndMillis is set separately
	 * through setLoginEndMillis.
	 */
	private long mdLoginMillis = 0;
	private long loginBeginMillis = 0;
	private long loginEndMillis = 0;

	private long settingLoadCount = 0;

	/**
	 * 0 means settings data has not loaded; setSettingsDataTimeMillis stores at least 1, so any
	 * recorded load reads as ready in isSettingsDataReadyPrivate.
	 */
	private AtomicLong settingsLoadTime = new AtomicLong(0);

	private ServerEventSubscriber serverEventHandler;

	private String serverConnectionInfo;

	/**
	 * Copied from the settings controller in initLast and afterwards changed only through
	 * setTempView2017Tables.
	 */
	private boolean tempView2017Tables;

	/**
	 * A value above 0 marks the user as an SAPI user; doLoginSuccess then also requests the SAPI
	 * status.
	 */
	private int userSAPICompany = 0;

	private AtomicBoolean isSAPIConnected = new AtomicBoolean(false);

	public UserDataImpl() {
	}

	/**
	 * The constructors share one order: init registers for server events before any connection
	 * exists, the login-mode flag is set before user info and credentials are read, connections
	 * come from the startup properties, and initLast builds the settings controller and the
	 * subscribers that the login steps look up later.
	 */
	public UserDataImpl(IdentityProviderUserAccessToken userAccessToken, ProgressUpdater progressUpdater) {
		this.progressUpdater = progressUpdater;

		init();
		setPmsIntegratedLogin(true);
		initUserInfo(userAccessToken);
		createConnections();
		initLast();
	}

	/**
	 * The same sequence for an authorization-code sign-in, which also copies the client id, code
	 * verifier, proxy settings and token URL from authCodeAccessDetails before the connections are
	 * created.
	 */
	public UserDataImpl(IdentityProviderUserAccessToken userAccessToken, IdentityProviderAuthCodeAccessDetails authCodeAccessDetails,
			ProgressUpdater progressUpdater) {
		this.progressUpdater = progressUpdater;

		init();
		setIntegratedLogin(true);
		initUserInfo(userAccessToken);
		initPFAccessDetails(authCodeAccessDetails);
		createConnections();
		initLast();
	}

	/**
	 * The token is stored before init so that getCredentials sends token credentials; the
	 * login-mode flags are not touched here, and because they are static they keep whatever an
	 * earlier instance set.
	 */
	public UserDataImpl(String authenticationToken) {
		setAuthenticationToken(authenticationToken);
		init();
		createConnections();
		initLast();
	}

	/**
	 * Like the single-token constructor, but connects only to the given address instead of the
	 * servers listed in the startup properties.
	 */
	public UserDataImpl(String authenticationToken, String ipAddress, int ipPort) {
		setAuthenticationToken(authenticationToken);
		init();
		addConnection(ipAddress, ipPort);
		initLast();
	}

	/**
	 * Username and password sign-in; setIntegratedLogin(false) lets getCredentials pick username
	 * and password credentials, as long as the static PMS flag is not still set and no
	 * authentication token is held.
	 */
	public UserDataImpl(CryptStore userID, CryptStore password, String domain) {
		init();
		setIntegratedLogin(false);
		initUserInfo(userID, password, domain);
		createConnections();
		initLast();
	}

	public UserDataImpl(CryptStore userID, CryptStore password, String domain, String ipAddress, int ipPort) {
		init();
		setIntegratedLogin(false);
		initUserInfo(userID, password, domain);
		addConnection(ipAddress, ipPort);
		initLast();
	}

	/**
	 * Adds one connection for each entry in servers, in list order; an empty list leaves the
	 * collection without connections.
	 */
	public UserDataImpl(CryptStore userID, CryptStore password, String domain, List<ServerIPAndPort> servers) {
		init();
		setIntegratedLogin(false);
		initUserInfo(userID, password, domain);
		for(ServerIPAndPort server : servers){
			addConnection(server.getServerIP(), server.getServerPort());
		}
		initLast();
	}

	/**
	 * showTOW is set after initLast, so it still holds its default of false while the settings
	 * controller and subscribers are being created.
	 */
	public UserDataImpl(CryptStore userID, CryptStore password, String domain, boolean showTOW, ProgressUpdater progressUpdater) {
		this.progressUpdater = progressUpdater;

		init();
		setIntegratedLogin(false);
		initUserInfo(userID, password, domain);
		createConnections();
		initLast();
		setShowTOW(showTOW);
	}

	/**
	 * Each call restarts the expiry window: the token counts as expired 240000 ms after this call,
	 * as checked by isAuthenticationTokenExpired.
	 */
	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
		authenticationTokenTime = System.currentTimeMillis();
		tokenExpire = authenticationTokenTime + FOUR_MINUTES;
	}

	public void clearConnections() {
		serverConnectionList.clearConnections();
	}

	public void addConnection(String ipAddress, int ipPort) {
		serverConnectionList.addConnection(ipAddress, ipPort);
	}

	/**
	 * Registers the server event subscriber, the inter-process access-token subscriber and a
	 * listener for "BloombergConnectedEvent"; loginBeginMillis, recorded first, is the start point
	 * of mdLoginMillis computed in initLast.
	 */
	private void init() {

		loginBeginMillis = System.currentTimeMillis();
		serverConnectionList.setUserData((UserData) this);
		registerForServerEvents();
		
		initInterConnectedTokenHandling();


		EventRegistry.addListener("BloombergConnectedEvent", new MyBloombergConnectionListener(this));
	}

	/**
	 * Builds the settings controller and requests the settings lists before setupSubscribers runs,
	 * then records how long the work from init up to this point took.
	 */
	private void initLast() {
		updateProgress("Initialize Settings Controller");
		sdController = new SettingsDataController((UserData) this);
		sdController.initializeSettingsLists();
		tempView2017Tables = sdController.getUses2017Tables();
		setupSubscribers();
		mdLoginMillis = System.currentTimeMillis() - loginBeginMillis;
	}

	private void updateProgress(String msg) {
		if (progressUpdater != null && msg != null) {
			progressUpdater.updateStatus(msg);
		}
	}

	/**
	 * Replaces the held IdP token and destroys the previous one under its lock, then derives the
	 * user id and the MD domain from the access token; with an empty or null access token the user
	 * id, domain and userAndDomain keep their old values and only a message is printed.
	 */
	private void initUserInfo(IdentityProviderUserAccessToken userAccessToken) {
		synchronized (idpAccessTokenLockObject) {
			if (idpAccessToken != null) {
				idpAccessToken.destroy();
			}
			idpAccessToken = userAccessToken;
		}

		CryptStore idpAccessTokenFromToken = userAccessToken.getAccessToken();
		if (idpAccessTokenFromToken != null && !idpAccessTokenFromToken.isNullOrEmpty()) {
			synchronized (userIDLockObject) {
				if (userID != null) {
					userID.destroy();
				}
				userID = IdentityProviderUtil.getUserNameFromToken(idpAccessTokenFromToken, true);
			}
			String domainStr = IdentityProviderUtil.getMdDomain(idpAccessTokenFromToken);
			setDomain(domainStr);
			setUserAndDomain(userID, domainStr);
		} else {
			StringOut.println("NO VALID TOKEN to finish logon process");
		}
	}

	/**
	 * Copies each secret into a fresh CryptStore and destroys the one it replaces. For the proxy,
	 * auto-detect takes precedence, then an authenticated proxy (whose user and password also go
	 * into the proxy stores), then a plain host and port proxy; any other combination leaves
	 * userProxyData null. The source proxy data is destroyed once it has been copied.
	 */
	private void initPFAccessDetails(IdentityProviderAuthCodeAccessDetails authCodeAccessDetails) {
		setIntegratedLoginCompany(authCodeAccessDetails.getIntegratedLoginCompany());

		synchronized (idpClientIDLockObject) {
			if (idpClientId != null) {
				idpClientId.destroy();
			}
			idpClientId = new CryptStore(authCodeAccessDetails.getClientId().getString());
		}

		synchronized (idpCodeVerifierLockObject) {
			if (idpCodeVerifier != null) {
				idpCodeVerifier.destroy();
			}
			idpCodeVerifier = new CryptStore(authCodeAccessDetails.getCodeVerifier().getString());
		}

		synchronized (userProxyDataLockObject) {
			if (userProxyData != null) {
				userProxyData.destroy();
			}

			UserProxyData tempUserProxyData = authCodeAccessDetails.getUserProxyData();
			if (tempUserProxyData == null) {
				this.userProxyData = null;
			} else {
				this.userProxyData = new UserProxyData();
				if (tempUserProxyData.isAutoDetectProxy()) {
					this.userProxyData.setIsAutoDetectProxy(true);
				} else if(tempUserProxyData.isUseProxyWithAuthentication()){
					this.userProxyData.setProxyDetails(tempUserProxyData.getProxyUser(), tempUserProxyData.getProxyPassword(),
							tempUserProxyData.getProxyPort(), tempUserProxyData.getProxyHost());
					setProxyUserIDStore(this.userProxyData.getProxyUser());
					setProxyPasswordStore(this.userProxyData.getProxyPassword());
				} else if (tempUserProxyData.isUseProxy()){
					this.userProxyData.setProxyDetails(tempUserProxyData.getProxyPort(), tempUserProxyData.getProxyHost());
				} else {
					this.userProxyData = null;
				}
				tempUserProxyData.destroy();
			}
		}
		this.idpURL = authCodeAccessDetails.getTokenUrl();
	}

	/**
	 * Copies the user id and password into new stores, so the caller can destroy its own stores
	 * afterwards; setUserAndDomain receives the caller's userID argument, not the copy.
	 */
	private void initUserInfo(CryptStore userID, CryptStore password, String domain) {

		synchronized (userIDLockObject) {
			if (this.userID != null) {
				this.userID.destroy();
			}
			this.userID = new CryptStore(userID.getString());
		}
		setDomain(domain);

		synchronized(passwordLockObject) {
			if (this.password != null) {
				this.password.destroy();
			}
			this.password = new CryptStore(password.getString());
		}
		setUserAndDomain(userID, domain);
	}

	/**
	 * The null check keeps repeated calls from registering a second subscriber;
	 * unregisterServerEvents clears the field, which lets a later call register again.
	 */
	private void registerForServerEvents() {
		if (serverEventHandler == null) {
			StringOut.println("@@@@ register for server events");
			serverEventHandler = new ServerEventSubscriber();
			ServerEventBus.getInstance().register(serverEventHandler);
		}
	}

	private void unregisterServerEvents() {
		if (serverEventHandler != null) {
			ServerEventBus.getInstance().unregister(serverEventHandler);
			serverEventHandler = null;
			StringOut.println("@@@@ unegister for server events");
		}
	}

	/**
	 * Removes exchangeSymbolListener from each currency symbol that SubscribeThread added; dispose
	 * calls this.
	 */
	private void cleanupSymbolSubscriptions() {
		for (SymbolData symbolData : subscribedSymbols) {
			getPortfolio().removeSymbolChangedListener(symbolData, exchangeSymbolListener);
		}
	}

	public void initializeSettingsLists() {
		sdController.initializeSettingsLists();
	}

	public void setOELogon(Object oeLogon) {
		this.oeLogon = oeLogon;
	}

	public Object getOELogon() {
		return oeLogon;
	}

	/**
	 * Wraps the plain string in a new CryptStore while holding the user id lock.
	 */
	public void setUserID(String userID) {
		synchronized (userIDLockObject) {
			this.userID = new CryptStore(userID);
		}
	}

	/**
	 * Reads the string under the user id lock; if no user id has been set, or after destroy,
	 * userID is null and this throws NullPointerException.
	 */
	public String getUserID() {

		String string;
		synchronized (userIDLockObject) {
			string = userID.getString();
		}


		return string;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return this.domain;
	}

	/**
	 * Records who signed in, as the customer field values are keyed: a copy of the user's id
	 * and the domain. The record it replaces is destroyed.
	 */
	private void setUserAndDomain(CryptStore userID, String domain) {
		UserAndDomain previous = this.userAndDomain;
		this.userAndDomain = new UserAndDomain(userID, domain);
		if (previous != null) {
			previous.destroy();
		}
	}

	/**
	 * @return the user and domain of the last sign-in, null before one
	 */
	@Override
	public UserAndDomain getUserAndDomain() {
		return userAndDomain;
	}

	/**
	 * @return this user's settings source, which is the user data itself
	 */
	@Override
	public SettingsDataSource getSettingsDataSourceObject() {
		return this;
	}

	public void setIntegratedLoginCompany(String company){
		this.integratedLoginCompany = company;
	}

	public String getIntegratedLoginCompany(){
		return integratedLoginCompany;
	}

	private CustomerFieldCompanyID homeCompanyID;

	/**
	 * Computed once and cached. For the two domains named by the constants, the home company
	 * becomes the single other company on the current connection; for example, with the domain
	 * "IDEALINK" and companies ["IDEALINK", "COMPANYA"], the result is "COMPANYA". With no other
	 * company, or with more than one, the domain itself is used. The value is upper-cased, and the
	 * connection as it is at the first call decides the result.
	 */
	public CustomerFieldCompanyID getHomeCompany() {
		if (homeCompanyID == null) {
			String homeCompany = domain;
			if (IDEALINK_DOMAIN.equalsIgnoreCase(domain) || NEOVESTINC_DOMAIN.equalsIgnoreCase(domain)) {
				NServerConnection currentServerConnection = getCurrentServerConnection();
				if (currentServerConnection != null) {
					int numOfExtendedCompanies = 0;
					ArrayList<String> companies = currentServerConnection.getCompanyNames();
					for (String company : companies) {
						if (!company.equalsIgnoreCase(domain)) {
							numOfExtendedCompanies++;
							homeCompany = company;
						}
					}
					if (numOfExtendedCompanies > 1) {
						homeCompany = domain;
					}
				}
			}
			homeCompanyID = new CustomerFieldCompanyID(homeCompany.toUpperCase());
		}
		return homeCompanyID;
	}

	/**
	 * Copies the caller's store, so the caller may destroy its own afterwards; any exception is
	 * printed rather than thrown.
	 */
	public void setPassword(CryptStore passwordStore) {

		try {
			synchronized (passwordLockObject) {
				if(this.password != null) {
					this.password.destroy();
				}
				this.password = new CryptStore(passwordStore);
			}
		}
		catch (Exception ex) {
			StringOut.printException(ex);
		}
	}

	/**
	 * Returns the held store itself, not a copy, so destroying the returned object destroys this
	 * user's password.
	 */
	public CryptStore getPasswordStore() {
		CryptStore password;
		synchronized (passwordLockObject) {
				password = this.password;
		}
		return password;
	}

	/**
	 * Returns the held store itself under the lock; the lock only guards reading the reference.
	 */
	public CryptStore getUserIDStore() {
		CryptStore userID;
		synchronized (userIDLockObject) {
				userID = this.userID;
		}
		return userID;
	}

	public CryptStore getProxyUserIDStore() {
		CryptStore proxyUserID;
		synchronized (proxyUserIDLockObject) {
			proxyUserID = this.proxyUserID;
		}
		return proxyUserID;
	}
	/**
	 * Copies the given store; the previous proxy user store is replaced without being destroyed
	 * here.
	 */
	public void setProxyUserIDStore(CryptStore proxyUserIDStore) {
		synchronized (proxyUserIDLockObject) {
			this.proxyUserID = new CryptStore(proxyUserIDStore);
		}
	}

	public CryptStore getProxyPasswordStore() {
		CryptStore proxyPassword;
		synchronized (proxyPasswordLockObject) {
			proxyPassword = this.proxyPassword;
		}
		return proxyPassword;
	}

	public void setProxyPasswordStore(CryptStore proxyPasswordStore) {
		synchronized (proxyPasswordLockObject) {
			this.proxyPassword = new CryptStore(proxyPasswordStore);
		}
	}

	public void setShowTOW(boolean showtow) {
		this.showTOW = showtow;
	}

	public boolean getShowTOW() {
		return this.showTOW;
	}

	public PortfolioData getPortfolio() {
		return portfolio;
	}

	public static DataSource getMasterUser() {
		return masterUser;
	}

	public static void setMasterUser(DataSource inMasterUser) {
		masterUser = inMasterUser;
	}

	/**
	 * False before login and after destroy, because featureData is null then.
	 */
	public final boolean isFeatureEnabled(Integer featureID) {
		FeatureData fd = featureData.get();
		return fd != null && fd.isFeatureEnabled(featureID);
	}

	public final boolean isMarketDataDisabled() {
		FeatureData fd = featureData.get();
		return fd != null && fd.isMarketDataDisabled();
	}

	public final boolean featuresUseNetworkManager() {
		FeatureData fd = featureData.get();
		return fd != null && fd.featuresUseNetworkManager();
	}

	/**
	 * Formats the date as month/day/year without zero padding, with the 0-based Calendar month
	 * turned back into a 1-based one; returns an empty string when no expiration date is known.
	 */
	public final String getAccountExpirationString() {
		NCalendar expDate = getAccountExpiration();
		String dateString = "";

		if (expDate != null) {
			int day = expDate.get(Calendar.DATE);
			int month = expDate.get(Calendar.MONTH) + 1;
			int year = expDate.get(Calendar.YEAR);
			dateString = month + "/" + day + "/" + year;
		}
		return dateString;
	}

	/**
	 * The Integer stored at key 546 of the shared login response, or 0 when there is no response
	 * or no value.
	 */
	public int getUserSecureDataComplete() {
		Integer dataComplete = 0;
		if (loginResponseHashTable != null && loginResponseHashTable.get(546) != null) {
			dataComplete = (Integer) loginResponseHashTable.get(546);
		}
		return dataComplete;
	}

	/**
	 * The Integer stored at key 549 of the shared login response, or 0 when it is absent.
	 */
	public int getUserAuthAdminDebugLevel() {
		Integer debugLevel = 0;
		if (loginResponseHashTable != null && loginResponseHashTable.get(549) != null) {
			debugLevel = (Integer) loginResponseHashTable.get(549);
		}
		return debugLevel;
	}

	/**
	 * Needs Short values at all three keys 10, 11 and 12 of the login response; if any one is
	 * missing, the result is null.
	 */
	public NCalendar getAccountExpiration() {
		NCalendar expirationDate = null;
		if (loginResponseHashTable != null) {
			Short expireDayShort = (Short) loginResponseHashTable.get(12);
			Short expireDayMonth = (Short) loginResponseHashTable.get(11);
			Short expireDayYear = (Short) loginResponseHashTable.get(10);
			if (expireDayShort != null && expireDayMonth != null && expireDayYear != null) {
				int exDay = expireDayShort.intValue();
				int exMonth = expireDayMonth.intValue() - 1; // ExpireMonth are 1 based and Calendar fields are 0 based!
				int exYear = expireDayYear.intValue();
				expirationDate = new NCalendar(exYear, exMonth, exDay);
			}
		}
		return expirationDate;
	}

	/**
	 * Computes the number of days until the expiration with Util.getDaysDifference and posts a
	 * "ServerMessage" event when it is 10 or fewer. Days 1–2 give severity 40 and days 3–5 give
	 * severity 30; every other value, including 0 and negative counts, keeps 10. For example, 4
	 * days posts "Account Expires in 4 days." with severity 30.
	 */
	public void checkAccountExpiration() {
		int severity = 10;
		GregorianCalendar expDate = getAccountExpiration();
		if (expDate != null) {
			int days = Util.getDaysDifference(expDate, new GregorianCalendar());
			switch (days) {
				case 1:
				case 2:
					severity = 40;
					break;
				case 3:
				case 4:
				case 5:
					severity = 30;
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					severity = 10;
					break;
			}
			if (days <= 10) {
				ServerMessageEvent serverMessageEvent = new ServerMessageEvent(this, -1, 0, severity, "Account Expires in " + days + " days.");
				EventRegistry.postEvent("ServerMessage", serverMessageEvent);
			}
		}
	}

	public static String getStartupFileName() {
		return startupFilename;
	}

	public static void setStartupFileName(String fileName) {
		startupFilename = fileName;
	}

	public NServerConnection getCurrentServerConnection() {
		return serverConnectionList.getCurrentServerConnection();
	}

	public void addServerConnectionChangedListener(ServerConnectionChangedListener listener) {
		serverConnectionList.addServerConnectionChangedListener(listener);
	}

	public void removeServerConnectionChangedListener(ServerConnectionChangedListener listener) {
		serverConnectionList.removeServerConnectionChangedListener(listener);
	}

	public NBloombergConnection getCurrentBloombergConnection() {
		return bloombergConnection;
	}

	/**
	 * Sends the password currently held together with the new one, then stores the new one
	 * locally; with no current connection nothing changes, and any exception is printed.
	 */
	public void changePassword(CryptStore passwordStore) {
		try {
			NServerConnection currentServerConnection = getCurrentServerConnection();
			if (currentServerConnection != null) {
				currentServerConnection.changePassword(password, passwordStore); //pass old and new password
				setPassword(passwordStore);
			}
		}
		catch (Exception ex) {
			StringOut.printException(ex);
		}

	}

	/**
	 * Same as login(false), a real rather than a dummy connection.
	 */
	public int login() {
		return login(false);
	}

	/**
	 * Logs in to a single address. Unlike login(boolean), it neither sets loggingIn nor sends the
	 * packets queued through sendAfterLogin. A failure logs out, and the error code is returned in
	 * both cases.
	 */
	public int loginTo(boolean dummyConnection, String ipAddress, int port) {
		int error = 4098;
		try {
			MDCredentials credentials = getCredentials();
			error = serverConnectionList.newLogin(credentials, dummyConnection, ipAddress, port);
			if (error != ServerConstants.NERR_LOGIN_SUCCESS) {
				throw new IOException("Error logging in. Error:" + error);
			}
			doLoginSuccess(dummyConnection);
		}
		catch (IOException ioe) {
			logout();
			StringOut.printException(ioe);
		}
		return error;
	}

	/**
	 * The integrated and PMS flags take precedence and need idpAccessToken to be set; otherwise a
	 * held authentication token is used, and only then the user id and password. The live stores
	 * are passed, not copies.
	 */
	private MDCredentials getCredentials() {
		MDCredentials credentials;
		if (isIntegratedLogin() || isPmsIntegratedLogin()) {
			credentials = new MDIdPTokenCredentials(this.userID, this.domain, idpAccessToken.getAccessToken());
		} else if (authenticationToken != null) {
			credentials = new MDTokenCredentials(authenticationToken);
		} else {
			credentials = new MDUsernamePasswordCredentials(this.userID, this.password, this.domain);
		}
		return credentials;
	}

	/**
	 * True only while login(boolean) is waiting for the server's answer.
	 */
	private AtomicBoolean loggingIn = new AtomicBoolean(false);
	private static final String LAUNCHED_RELEASE_NOTES_STRING = "ViewReleaseNotes";

	/**
	 * Returns the server's error code, which stays 4098 if an IOException occurs before newLogin
	 * returns. A failed login logs out. On success, doLoginSuccess runs first, so features and
	 * subscribers are in place before the packets queued by sendAfterLogin are sent.
	 */
	public int login(boolean dummyConnection) {
		int error = 4098;
		try {
			loggingIn.set(true);
			MDCredentials credentials = getCredentials();
			error = serverConnectionList.newLogin(credentials, dummyConnection);
			loggingIn.set(false);
			if (error != ServerConstants.NERR_LOGIN_SUCCESS) {
				throw new IOException("Error logging in. Error: 0x" + Integer.toHexString(error));
			}
			doLoginSuccess(dummyConnection);
			sendWaitingPackets();
		}
		catch (IOException ioe) {
			logout();
			StringOut.printException(ioe);
		}
		return error;
	}

	@Override
	public boolean isLoggingIn() {
		return loggingIn.get();
	}

	/**
	 * The first successful instance becomes the master user. The login response, with its feature
	 * list at key 45, must be stored before the feature checks that decide whether an IdP token is
	 * requested. For a dummy connection the only later step is setting the default symbology to
	 * "T". Otherwise the REST services start, unless a password change is forced, and the
	 * follow-up requests go out, with pending requests replayed before exchange information.
	 */
	private void doLoginSuccess(boolean isDummyConnection) {

		if (UserDataImpl.getMasterUser() == null) {
			UserDataImpl.setMasterUser(this);
		}
		loginResponseHashTable = serverConnectionList.getLoginResponseSettings();

		if (loginResponseHashTable != null) {
			List<?> featureList = (List<?>) loginResponseHashTable.get(45);
			setFeatureData(featureList);
		} else {
			StringOut.println("No features returned from the server");
		}

		if (!isIntegratedLogin() && !isPmsIntegratedLogin()) {
			setUsePingFederate();
			if (isUsingIdentityProvider()) {
				StringOut.println("Request Identity Provider (IdP) Token, with ROPF credentials");
				requestIdPAccessToken(GrantType.RESOURCE_OWNER_PASSWORD);
			}
		}
		createLMECalendar();

		if (!isDummyConnection) {
			if (!getForcedPasswordChange()) {
				initializeRestServices();
			}
			if (isIntegratedLogin() || isPmsIntegratedLogin()) {
				// Runs on its own thread so that login does not wait for the JWT request made
				// through the AuthSubscriber.
				new Thread() {
					@Override
					public void run() {
						StringOut.println("Request JWT-Auth token, with Ping Token");
						requestJwtAuthTokenFromPingToken();
					};
				}.start();
			}

			if (!turnOffCustomerFields) {
				sendCustomerFieldsRequest();
			}
			sendPendingRequests();
			requestExchangeInformation();
			requestLMEMetals();
			requestMLSYieldSymbolLists();
			requestExtendedSymType();
			requestNoClipDepthExchanges();
			requestBBGPriceMultipliers();
			requestBBGTickIncrementOverrideExchanges();

			if (getIsSAPIUser()) {
				requestSAPIStatus();
			}
		} else if (portfolio != null) {
			portfolio.setDefaultSymbology("T");
		}
	}

	/**
	 * Each parked request is copied with a new request id, sent on the current connection, and its
	 * old id is removed from that connection's pending list; the list is then emptied. There is no
	 * null check on the connection, so this needs an active one.
	 */
	public void sendPendingRequests() {
		if (tempPendingCollection != null && tempPendingCollection.size() > 0) {
			for (PendingRequest request : tempPendingCollection) {
				PendingRequest tempRequest = new PendingRequest(request);
				tempRequest.setRequestID(NServerConnection.getNewRequestID());
				NServerConnection conn = getCurrentServerConnection();
				conn.send(tempRequest.getGroup(), tempRequest.getMessage(), tempRequest, tempRequest.getRequestData(), true);
				conn.removePendingRequest(request.getRequestID());
			}
			tempPendingCollection.clear();
		}
	}

	/**
	 * Replaces any existing connection object without cleaning it up.
	 */
	public void createBloombergConnection() {
		this.bloombergConnection = new NBloombergConnection(false, false);
	}

	/**
	 * Cleans up the old connection only if one is connected; a user-initiated reconnect also
	 * clears its fields and symbols. The new connection is created with (true, isUserAction).
	 */
	public void reconnectBloomberg(boolean isUserAction) {
		if (this.bloombergConnection != null) {
			if (isBloombergConnected()) {
				this.bloombergConnection.cleanup();
			}
			if (isUserAction) {
				this.bloombergConnection.clearFieldsAndSymbols();
			}
			this.bloombergConnection = null;
		}

		this.bloombergConnection = new NBloombergConnection(true, isUserAction);
	}

	public void logout() {
		this.serverConnectionList.logout();
	}

	/**
	 * Unlike destroy, this keeps credentials and static state: it resets the shared-login cache,
	 * logs out, removes currency listeners and cleans up subscribers. isBloombergConnected checks
	 * the master user's connection, and the cleanup runs only when that one is connected.
	 */
	public void dispose() {
		resetSharedLoginCache();
		logout();
		cleanupSymbolSubscriptions();
		cleanupSubscribers();
		if (isBloombergConnected()) {
			this.bloombergConnection.cleanup();
		}
	}

	public Object getSubscriber(Object key) {
		return this.subscribers.get(key);
	}

	public Object getSymbolSubscriber(Object key) {
		return this.symbolSubscribers.get(key);
	}

	/**
	 * The counts and classes come from the ConnectionFeaturesBundle resource ("numOfSubscribers",
	 * "subscriber0", "subscriber1" and so on). A class equal to PortfolioData.class reuses the
	 * existing portfolio instead of creating a new instance. Plain subscribers are also added to
	 * the connection collection, while symbol subscribers are kept only in symbolSubscribers. A
	 * later subscriber with the same key replaces the earlier map entry.
	 */
	public void setupSubscribers() {

		Integer numOfSubscribers = (Integer) LazyInitializationHolder.connectionFeaturesHandler.getObject("numOfSubscribers");
		int numOfSubscribersInt = numOfSubscribers.intValue();
		for (int i = 0; i < numOfSubscribersInt; i++) {
			Class<?> subscriberClass = (Class<?>) LazyInitializationHolder.connectionFeaturesHandler.getObject("subscriber" + i);

			Subscriber subscriber = null;
			if (subscriberClass.equals(PortfolioData.class)) {
				subscriber = this.portfolio;
			} else {
				subscriber = (Subscriber) Util.newInstance(subscriberClass);
			}
			subscriber.setUserData(this);
			this.serverConnectionList.addSubscriber(subscriber);
			this.subscribers.put(subscriber.getUserDataKey(), subscriber);
		}

		Integer numOfSymbolSubscribers = (Integer) LazyInitializationHolder.connectionFeaturesHandler.getObject("numOfSymbolSubscribers");
		int numOfSymbolSubscribersInt = numOfSymbolSubscribers.intValue();
		for (int i = 0; i < numOfSymbolSubscribersInt; i++) {
			Class<?> subscriberClass = (Class<?>) LazyInitializationHolder.connectionFeaturesHandler.getObject("symbolSubscriber" + i);

			SymbolSubscriber subscriber = (SymbolSubscriber) Util.newInstance(subscriberClass);
			subscriber.setUserData(this);

			this.symbolSubscribers.put(subscriber.getUserDataKey(), subscriber);
		}
	}

	private void cleanupSubscribers() {
		for (Subscriber subscriber : this.subscribers.values()) {
			subscriber.cleanup();
		}
	}

	/**
	 * Passes symbolData to every symbol subscriber so that each one can drop what it holds for
	 * that symbol.
	 */
	public void cleanupSubscribers(SymbolData symbolData) {
		Enumeration<SymbolSubscriber> subscribersEnum = this.symbolSubscribers.elements();
		while (subscribersEnum.hasMoreElements()) {
			SymbolSubscriber subscriber = subscribersEnum.nextElement();
			subscriber.cleanup(symbolData);
		}
	}

	/**
	 * Uses one flag for each version from SystemCheck.getLocalVersion(1), stored under
	 * "ReleaseNotesViewed" plus the version. When the settings record does not exist, it falls
	 * back to whether the startup properties contain "ViewReleaseNotes" plus the version; any
	 * value there counts as viewed.
	 */
	@Override
	public boolean hasViewedReleaseNotes() {
		boolean releaseNotesHaveBeenViewed = false;

		String version = SystemCheck.getLocalVersion(1);

		SettingsCollection setColl = getSettingsCollection(0);

		SettingsData releaseNotesKey = setColl.get(RELEASE_NOTES_VIEWED_KEY);

		if (releaseNotesKey == null) {
			Properties props = getStartupProperties();
			String viewReleaseNotes = props.getProperty(LAUNCHED_RELEASE_NOTES_STRING + version);
			if (viewReleaseNotes != null) {
				releaseNotesHaveBeenViewed = true;
			}
		} else {
			releaseNotesHaveBeenViewed = releaseNotesKey.getBoolean(RELEASE_NOTES_VIEWED_KEY + version, false);
		}

		return releaseNotesHaveBeenViewed;
	}

	/**
	 * Deletes the old record and saves a new one that holds only the current version's flag, so
	 * flags saved for other versions are dropped.
	 */
	@Override
	public void setHasViewedReleaseNotes(boolean hasViewed) {
		String version = SystemCheck.getLocalVersion(1);

		SettingsCollection setColl = getSettingsCollection(0);

		SettingsData releaseNotesKey = setColl.get(RELEASE_NOTES_VIEWED_KEY);

		deleteSetting(releaseNotesKey);

		releaseNotesKey = new SettingsData(0, RELEASE_NOTES_VIEWED_KEY);
		releaseNotesKey.putBoolean(RELEASE_NOTES_VIEWED_KEY + version, hasViewed);
		saveSetting(releaseNotesKey);
	}

	/**
	 * When settings are ready and a saved value exists, it is returned without saving. When
	 * settings are ready but no value exists, the startup property is used, or "T" if there is
	 * none, and the result is saved. When settings are not ready, the same fallback is returned
	 * but nothing is saved.
	 */
	@Override
	public String getSavedDefaultSymbology() {
		String defaultSymbology = null;
		boolean doSave = true;
		if (isSettingsDataReadyPrivate()) {
			SettingsCollection setColl = getSettingsCollection(0);
			SettingsData defaultSymbologySettings = setColl.get(DEFAULT_SYMBOLOGY_KEY);
			if (defaultSymbologySettings != null) {
				defaultSymbology = defaultSymbologySettings.get(DEFAULT_SYMBOLOGY_KEY);
				if (defaultSymbology != null) {
					doSave = false;
				}
			}

			if (defaultSymbology == null) {
				defaultSymbology = getPropertiesDefaultSymbology();
				if (defaultSymbology == null) {
					defaultSymbology = "T"; // NOTE: default to ticker
				}
				doSave = true;
			}
		} else {
			doSave = false;
			defaultSymbology = getPropertiesDefaultSymbology();
			if (defaultSymbology == null) {
				defaultSymbology = "T"; // NOTE: default to ticker
			}
		}

		if (doSave) {
			saveDefaultSymbology(defaultSymbology);
		}

		return defaultSymbology;
	}

	private String getPropertiesDefaultSymbology() {
		Properties startupPropFile = getStartupProperties();
		return startupPropFile.getProperty(DEFAULT_SYMBOLOGY_KEY);
	}

	/**
	 * Creates the record if it is missing, then overwrites its single value and saves it through
	 * saveSetting.
	 */
	@Override
	public void saveDefaultSymbology(String defaultSymbology) {
		SettingsCollection setColl = getSettingsCollection(0);
		SettingsData defaultSymbologySetting = setColl.get(DEFAULT_SYMBOLOGY_KEY);
		if (defaultSymbologySetting == null) {
			defaultSymbologySetting = SettingsData.createSettings(0, DEFAULT_SYMBOLOGY_KEY, true);
		}
		defaultSymbologySetting.put(DEFAULT_SYMBOLOGY_KEY, defaultSymbology);
		saveSetting(defaultSymbologySetting);

	}

	/**
	 * Stamps the record with this user before handing it to the controller, and returns the
	 * controller's result string.
	 */
	public String saveSetting(SettingsData sd) {
		sd.setUserData(this);
		return sdController.saveSetting(sd);
	}

	public String saveSetting2017(SettingsData sd) {
		return saveSetting(sd);
	}

	/**
	 * Inflates the data while skipping its first 4 bytes, and compares only the length with the
	 * original, not the content; errors are printed.
	 */
	public void testCompression(byte[] original, byte[] compressed) {
		try {
			byte[] decompressedData = Util.inflate(compressed, 4, original.length);
			if (decompressedData.length != original.length) {
				StringOut.println("error in testCompression()");
			}
		}
		catch (Exception e) {
			StringOut.printException(e);
		}
	}

	public String deleteSetting(SettingsData sd) {
		return sdController.deleteSetting(sd);
	}

	public String deleteSetting2017(SettingsData sd) {
		return sdController.deleteSetting2017(sd);
	}

	public SettingsCollection getSettingsCollection(int settingsType) {
		return sdController.getSettingsCollection(settingsType);
	}

	public SettingsCollection getSettingsCollection2017(int settingsType) {
		return sdController.getSettingsCollection2017(settingsType);
	}

	public SettingsCollection[] getSettingsCollectionArray(UserObject userObject) {
		return sdController.getSettingsCollectionArray(userObject);
	}

	public SettingsCollection[] getSettingsCollectionArray2017(UserObject userObject) {
		return sdController.getSettingsCollectionArray2017(userObject);
	}

	public List<LayoutSettingsData> getLayouts() {
		return sdController.getLayouts();
	}

	public List<TemplateLayout> getTemplates(TemplateType templateType) {
		return sdController.getTemplates(templateType);
	}

	public boolean getUses2017Tables() {
		return sdController.getUses2017Tables();
	}

	public String getLastLoginInfo() {
		return sdController.getLastLoginInfo();
	}

	/**
	 * Waits as the controller does; an IOException reaches the caller.
	 */
	public void waitForSettingsLists() throws IOException {
		sdController.waitForSettingsLists();
	}

	public void checkSettingsSetup() {
		readSettingList();
	}

	public int getCacheUpdateSettingsCnt() {
		return sdController.getCacheUpdateCnt();
	}

	public int getServerSettingsCnt() {
		return sdController.getServerSettingsCnt();
	}

	public void setSDErrorMsg(String errorMsg) {
		sdController.setSDErrorMsg(errorMsg);
	}

	public String getSDErrorMsg() {
		return sdController.getSDErrorMsg();
	}

	public void closeSettingCache() {
		sdController.closeSettingCache();
	}
	/**
	 * Requests the lists for the current domain and user id; getUserID throws if no user id has
	 * been set.
	 */
	public void readSettingList() {
		String domainID = getDomain();
		String userID = getUserID();
		sdController.requestSettingsLists(domainID, userID);
	}

	/**
	 * The companies come from getCompanyNamesMinusIdeaLink. The start event carries the company
	 * count before any request is sent, so that ServerEventSubscriber knows how many progress
	 * events to count down.
	 */
	public void sendCustomerFieldsRequest() {
		ArrayList<String> companies = getCurrentServerConnection().getCompanyNamesMinusIdeaLink();
		if (companies.size() >= 1) {
			// Let the server event listener know it can start looking for these events
			ServerEventBus.getInstance().post(new CustomerFieldListReadStartEvent(companies.size()));

			for (String companyName : companies) {
				sendCustomFieldsByCompanyRequest(companyName);
			}
		} else {
			// No requests were sent, so report the field lists as complete
			ServerEventBus.getInstance().post(new CustomerFieldListReadCompleteEvent());
		}
	}

	public void sendCustomerFieldsRequest(short fieldListRequestID) {
		NServerConnection currentServerConnection = getCurrentServerConnection();
		if (currentServerConnection != null) {
			currentServerConnection.sendCustomerFieldsRequest(fieldListRequestID);
		}
	}

	public void sendCustomFieldsByCompanyRequest(String companyName) {
		NServerConnection currentServerConnection = getCurrentServerConnection();
		if (currentServerConnection != null) {
			currentServerConnection.sendCustomFieldsByCompanyRequest(companyName);
		}
	}

	public void sendCustomFieldsDataRequest(int requestType, byte[] data) {
		NServerConnection currentServerConnection = getCurrentServerConnection();
		if (currentServerConnection != null) {
			currentServerConnection.sendCustomFieldsDataRequest(requestType, data);
		}
	}

	/**
	 * Sends the exchange map, exchange info, unsupported exchanges and currency info requests in
	 * that order; when feature 6 is enabled, it also requests the "News" exchange group and stores
	 * the returned request id on the connection.
	 */
	public void requestExchangeInformation() {
		NServerConnection currentServerConnection = getCurrentServerConnection();
		if (currentServerConnection != null) {
			currentServerConnection.requestExchangeMap();
			currentServerConnection.requestExchangeInfo();
			currentServerConnection.requestUnsupportedExchangeInfo();
			currentServerConnection.requestCurrencyInfo();

			if (isFeatureEnabled(6)) {
				int newsGroupRequestId = currentServerConnection.requestExchangeGroup("News");
				currentServerConnection.setNewsGroupRequestID(newsGroupRequestId);
			}
		}
	}

	private void createLMECalendar() {
		lmeCalendar = new LMECalendar(this);
	}

	public LMECalendar getLMECalendar() {
		return lmeCalendar;
	}

	/**
	 * These helpers cast the "AuthSubscriber" entry of subscribers; if setupSubscribers did not
	 * register one, the call fails with a NullPointerException.
	 */
	public void requestLMEMetals() {
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestLMEMetalsList();
	}

	public void requestMLSYieldSymbolLists() {
		MLSYieldSubscriber.requestSupportedYieldProviders();
	}

	public void requestExtendedSymType() {
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestExtendedSymTypeList();
	}
	public void requestNoClipDepthExchanges() {
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestNoClipDepthExchangesList();
	}

	public void requestJwtAuthTokenFromPingToken() {
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestJwtAuthTokenFromPingToken(idpAccessToken);
	}

	/**
	 * Wraps the raw list from login response key 45; the atomic reference lets threads that read
	 * feature flags see either the old object or the complete new one.
	 */
	private void setFeatureData(List<?> data) {
		featureData.set(new FeatureData(data));
	}

	//Only use for testing.
	void setFeatureDataForTesting(List<?> data) {
		featureData.set(new FeatureData(data));
	}

	public String[] getGroupNames() {
		return groupNames;
	}

	/**
	 * Static and synchronized with the other startup-property methods. It fills in a missing
	 * region from region.txt, logs the validation result, writes the file while keeping user
	 * comment lines, re-reads it for comparison and writes an MD5 digest. Nothing is written while
	 * startupProperties is null.
	 */
	public static synchronized void saveStartupProperties() {

		try {
			if (startupProperties != null) {
				File startupFile = null;
				if (getStartupFileName().contains(File.separator)) {
					startupFile = new File(getStartupFileName());
				} else {
					startupFile = new File(HomeDirectoryUtil.findStartupDirectory(), getStartupFileName());
				}

				if (!startupProperties.containsKey("region")) {
					// Only the first line of region.txt in the working directory is used, and only
					// when it is not empty; a missing file is logged and saving goes on.
					try {
						StringOut.println("region setting was not found in the startup file");
						Path regionPath = Paths.get("region.txt");
						try (Stream<String> lines = Files.lines(regionPath)) {
							Optional<String> region = lines.findFirst();
							if (region.isPresent()) {
								StringOut.println("region setting was loaded from " + regionPath.toString());
								String regionStr = region.get();
								if (regionStr != null && !regionStr.isEmpty()) {
									StringOut.println("setting region=" + regionStr + " in the startup file");
									startupProperties.setProperty("region", regionStr);
								}
							}
						}
					} catch (NoSuchFileException e) {
						StringOut.println("regions.txt does not exist");
					} catch (Exception e) {
						StringOut.printException(e);
					}
				}

				// Validation only logs its result here; invalid properties are written anyway.
				if (validateStartupProperties(startupProperties)) {
					StringOut.println("startupProperties appears valid");
				} else {
					StringOut.println("Warning - startupProperties look invalid ");
				}

				// Properties.store writes two header comment lines (the comment and the
				// timestamp), so "#" lines from index 2 onward are the user's comments; they are
				// remembered by their line index so they can be put back after store discards
				// them.
				Map<Integer, String> comments = new HashMap<>();
				if (startupFile.exists()) {
					List<String> fileLines = Files.readAllLines(startupFile.toPath());
					if (fileLines != null && fileLines.size() > 2) {

						for (int i=2; i < fileLines.size(); i++) {
							String propLine = fileLines.get(i);
							if (propLine.startsWith("#")) {
								comments.put(i, propLine);
							}
						}
					}
				}

				try(OutputStreamWriter startupOS = new OutputStreamWriter(new FileOutputStream(startupFile), StandardCharsets.UTF_8)) {
					startupProperties.store(startupOS, "");
					startupOS.close();

					// Puts each remembered comment back at its old line index in the newly written
					// file.
					if (comments.size() > 0) {
						List<String> fileLines = Files.readAllLines(startupFile.toPath());
						for (Map.Entry<Integer, String> commentLine : comments.entrySet()) {
							fileLines.add(commentLine.getKey(), commentLine.getValue());
						}
						Files.write(startupFile.toPath(), fileLines);
					}

					StringOut.println("SYSTEM_INFORMATION", "startup properties saved " + startupProperties);

					checkStartupPropertiesFile();

					// The raw digest bytes are written to "<startup name>.md5" in the startup
					// directory, where _getStartupProperties compares them on the next read.
					final MessageDigest md5 = MessageDigest.getInstance("MD5");
					byte[] bytes = Files.readAllBytes(startupFile.toPath());
					md5.update(bytes);
					byte[] digest = md5.digest();
					String hash = DatatypeConverter.printHexBinary(digest);
					StringOut.println("Startup.properties wrote MD5: " + hash);
					Path md5File = Paths.get(HomeDirectoryUtil.findStartupDirectory().getAbsolutePath(), getStartupFileName() + ".md5");
					Files.write(md5File, digest);
				}
				catch (Exception e) {
					StringOut.printException(e);
				}
			}
		}
		catch (Exception e) {
			StringOut.println("SYSTEM_INFORMATION", "Exception caught while saving startup properties.");
		}

		// Runs even when nothing was written or writing failed, and reapplies the price format
		// taken from the master user's settings.
		NumberFormatUtil.PriceFormatType formatType = getSystemPriceFormatType();
		NumberFormatUtil.setSystemFormatType(formatType);
	}

	/**
	 * Reads the file back through getStartupFile and compares it with the in-memory map using
	 * Properties.equals; a mismatch is only logged.
	 */
	private static void checkStartupPropertiesFile() {
		try {
			File startupFile = getStartupFile();
			FileInputStream startupIS = new FileInputStream(startupFile);
			Properties properties = new Properties();
			properties.load(startupIS);
			startupIS.close();
			if (!properties.equals(startupProperties)) {
				StringOut.println("Warning - startup.properties doesn't match in memory startupProperties.");
				StringOut.println(" in memory startupProperties: " + startupProperties);
				StringOut.println(" startup.properties: " + properties);
			}
			else {
				StringOut.println("*** Startup.properties match in memory startupProperties.");
			}
		}
		catch (IOException ex) {
			StringOut.println("Error reading startupProperties: " + ex.toString());
		}
	}

	/**
	 * Returns false for an empty set, or when any known key breaks its group's rule, but keeps
	 * looping so that every bad entry is logged. Most groups accept an empty value; user name,
	 * domain and "order.entry.login.name" must be non-empty, contain no backslash and match their
	 * character class. Unknown keys are only logged, and keys starting with "env.test" are
	 * skipped.
	 */
	public static boolean validateStartupProperties(Properties properties) {

		boolean result = true;

		final Set<Map.Entry<Object, Object>> props = properties.entrySet();

		if (props.isEmpty()) {
			return false;
		}

		for (final Map.Entry<Object, Object> prop : props) {
			final String key = (String) prop.getKey();
			final String value = (String) prop.getValue();

			// First validate values start with and contain restricted characters.
			switch (key) {
			case INTEGRATED_LOGIN_COMPANY_ID:
			case DISABLE_SSO_PROPERTY:
			case REDIRECT_URL:
			case IS_USING_INTEGRATED_LOGIN_VIEW:
			case IDP_ALLOWED_LIST:
			case IS_USING_IPC:
			case APP_PROXY_PAC_FILE_URL:
				break;
			case USER_NAME_ID_STRING:
			case DOMAIN_ID_STRING:
			case "order.entry.login.name":
				if (value.length() == 0 || value.contains("\\")
						|| value.length() > 0 && ! value.matches("[A-Za-z0-9._#&+,/:@-]+")) {
					StringOut.println("Warning - Invalid startup property: {" + key + "= " + value + "}");
					result = false;
				}
				break;
			case "MainServerIP0":
			case "MainServerIP1":
			case "MainServerIP2":
			case "MainServerIP3":
			case OE_SERVER_ID_STRING:
			case "IOIServerIP0":
			case "IOIServerIP1":
			case BACKUP_OE_SERVER_ID_STRING:
			case "backupOEServerIP1":
			case "backupOEServerIP2":
			case "AppServerIP0":
			case "AppServerIP1":
			case SYMBOL_SERVER_ADDRESS_STRING:
			case APP_PROXY_ADDRESS:
				if (value.length() > 0 && ! value.matches("[A-Za-z0-9.-]+")) {
					StringOut.println("Warning - Invalid startup property: {" + key + "= " + value + "}");
					result = false;
				}
				break;
			case OE_PREFERRED_ENVIRONMENT:
				if (value.length() > 0 && ! value.matches("[A-Za-z0-9\\s]+")) {
					StringOut.println("Warning - Invalid startup property: {" + key + "= " + value + "}");
					result = false;
				}
				break;
			// An empty "MainServerPort0" fails, then falls through to the digit check shared by
			// the other port and count keys.
			case "MainServerPort0":
				if (value.length() == 0) {
					result = false;
				}
			case "MainServerPort1":
			case "MainServerPort2":
			case "MainServerPort3":
			case OE_SERVER_PORT_STRING:
			case "IOIServerPort0":
			case "IOIServerPort1":
			case "NumOfServers":
			case "NumOfIOIServers":
			case BACKUP_OE_SERVER_PORT_STRING:
			case "backupOEServerPort1":
			case "backupOEServerPort2":
			case "AppServerPort0":
			case "AppServerPort1":
			case NUM_BACKUP_OE_SERVERS_STRING:
			case SYSTEM_DRAW_SPEED_STRING:
			case SYMBOL_SERVER_PORT_STRING:
			case SYMBOL_CLIENT_PORT_STRING:
			case APP_PROXY_PORT:
				if (value.length() > 0 && ! value.matches("[0-9]+")) {
					StringOut.println("Warning - Invalid startup property: {" + key + "= " + value + "}");
					result = false;
				}
				break;
			case ENABLE_CUSTOM_FIELDS_PROPERTY:
			case APP_PROXY_USE_AUTO:
			case APP_PROXY_USE_NONE:
			case APP_PROXY_USE_PAC_FILE:
			case APP_PROXY_USE_PROXY_ADDRESS:
			case APP_PROXY_USE_SYSTEM:
			case "layout.prompt.hide":
				if (value.length() > 0 &&! (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
					StringOut.println("Warning - Invalid startup property: {" + key + "= " + value + "}");
					result = false;
				}
				break;
			// This key is only logged, never rejected.
			case JAVA2D_ACCELERATION_PROPERTY:
				logGraphicsAccelerationProperty(value);
				break;
			default:
				//Accept alternate valid startup properties used in development
				if(key.matches("env\\.test.*")) {
					break;
				}
				StringOut.println("Unexpected startup property: {" + key + "= " + value + "}");
				break;
			}
		}

		return result;
	}

	private static void logGraphicsAccelerationProperty(String property) {
		if (Strings.isNullOrEmpty(property)) {
			return;
		}

		StringOut.println("Graphics Acceleration set to '" + property + "'");
	}

	/**
	 * Tries the startup directory (or the given path), then the name relative to the working
	 * directory, then "startup.properties" in the working directory; the last candidate is
	 * returned even if it does not exist.
	 */
	private static File getStartupFile() {
		File startupFile = null;
		if (getStartupFileName().contains(File.separator)) {
			startupFile = new File(getStartupFileName());
		} else {
			startupFile = new File(HomeDirectoryUtil.findStartupDirectory(), getStartupFileName());
		}

		if ( ! startupFile.exists()) {
			startupFile = new File(getStartupFileName());
			if ( ! startupFile.exists()) {
				startupFile = new File(STARTUP_FILE_NAME);
			}
		}
		return startupFile;
	}

	/**
	 * Returns the master user's launch pad colour record, creating an unsaved one if it is
	 * missing; returns null when the master user has no general (type 0) settings collection.
	 */
	private static SettingsData getColorSettings() {
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData lpColorSetting = null;
		if (settingsCollection != null) {
			lpColorSetting = settingsCollection.get(LAUNCHPAD_COLOR);
			if (lpColorSetting == null) {
				lpColorSetting = SettingsData.createSettings(0, LAUNCHPAD_COLOR, true);
			}
		}
		return lpColorSetting;
	}

	/**
	 * Takes the properties of the launch pad colour record when it exists, and otherwise the
	 * startup properties, so the colour getters return null when neither holds the key.
	 */
	private static Properties getColorProperties() {
		Properties props = getStartupProperties();
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData lpColorSetting = null;
		if (null != settingsCollection) {
			lpColorSetting = settingsCollection.get(LAUNCHPAD_COLOR);
		}
		if (lpColorSetting != null) {
			props = lpColorSetting.getProperties();
		}
		return props;
	}

    /**
     * True only for the value "true" in any letter case; a missing key reads as "false".
     */
    public static boolean isIpcFlagEnabled() {
		Properties props = getStartupProperties();
        String isIpcFlag = props.getProperty(IS_USING_IPC, "false");

        return (isIpcFlag != null && !isIpcFlag.isEmpty() && isIpcFlag.equalsIgnoreCase(TRUE));
    }
	public static void setLPBackgroundColor(String color) {
		SettingsData settingsData = getColorSettings();
		settingsData.put(LP_BACKGROUND_COLOR, color);
		UserData.getMasterUser().saveSetting(settingsData);
	}

	public static void setLPForegroundColor(String color) {
		SettingsData settingsData = getColorSettings();
		settingsData.put(LP_FOREGROUND_COLOR, color);
		UserData.getMasterUser().saveSetting(settingsData);
	}

	public static String getLPBackgroundColor() {
		Properties props = getColorProperties();
		return props.getProperty(LP_BACKGROUND_COLOR);
	}

	public static String getLPForegroundColor() {
		Properties props = getColorProperties();
		return props.getProperty(LP_FOREGROUND_COLOR);
	}

	/**
	 * Defaults to true; only "false" in any letter case switches it off, and any other value keeps
	 * true.
	 */
	public static boolean getTCPNoDelay() {
		boolean tcpnodelay = true;
		Properties props = getStartupProperties();
		String tcpnodelaystring = props.getProperty(TCP_NO_DELAY);
		if (tcpnodelaystring != null) {
			if (Boolean.FALSE.toString().equalsIgnoreCase(tcpnodelaystring)) {
				tcpnodelay = false;
			}
		}
		return tcpnodelay;
	}

	public static String getAuthenticationIP(OEEnvironment environment) {
		return getAuthenticationIP(environment, 0);
	}

	/**
	 * The key is the environment prefix plus "MainServerIP" plus backupNumber; for example,
	 * backupNumber 1 reads prefix + "MainServerIP1". A missing key yields an empty string, and the
	 * value is trimmed.
	 */
	public static String getAuthenticationIP(OEEnvironment environment, int backupNumber) {
		Properties props = getStartupProperties();
		String ipAddress = props.getProperty(environment.getPropertyKey() + "MainServerIP"
				+ backupNumber, "");
		ipAddress = ipAddress == null ? "NO_IP_FOUND" : ipAddress.trim();
		return ipAddress;
	}

	public static int getAuthenticationPort(OEEnvironment environment) {
		return getAuthenticationPort(environment, 0);
	}

	/**
	 * Reads prefix + "MainServerPort" + backupNumber; a missing, empty or unparsable value keeps
	 * the default 389 without logging.
	 */
	public static int getAuthenticationPort(OEEnvironment environment, int backupNumber) {
		int port = 389;
		Properties props = getStartupProperties();
		String portString = props.getProperty(environment.getPropertyKey() + "MainServerPort"
				+ backupNumber);
		if (portString != null && !portString.isEmpty()) {
			try {
				port = USNumberFormatUtil.parseInt(portString);
			}
			catch (NumberFormatException e) {}
		}

		return port;
	}

	/**
	 * Reads prefix + "OEServerIP", trimmed; returns an empty string when the key is missing.
	 */
	public static String getOEAuthenticationIP(OEEnvironment environment) {
		Properties props = getStartupProperties();
		String ipAddress = props.getProperty(environment.getPropertyKey() + OE_SERVER_ID_STRING, "");
		ipAddress = ipAddress.trim();
		return ipAddress;
	}

	/**
	 * Starts from environment.getNumOfBackups(); a startup value overrides it, and an unparsable
	 * value is logged and the default kept.
	 */
	public static int getNumBackupOEServers(OEEnvironment environment) {
		int numBackupServers = environment.getNumOfBackups();
		Properties props = getStartupProperties();
		String numServers = props.getProperty(environment.getPropertyKey() + NUM_BACKUP_OE_SERVERS_STRING);
		if (numServers != null) {
			try {
				numBackupServers = USNumberFormatUtil.parseInt(numServers);
			}
			catch (NumberFormatException e) {
				StringOut.printException(e);
			}
		}
		return numBackupServers;
	}

	public static String getBackupOEAuthenticationIP(OEEnvironment environment) {
		return getBackupOEAuthenticationIP(environment, 0);
	}

	/**
	 * Backup 0 has no suffix: it reads prefix + "backupOEServerIP", while backup 2 reads prefix +
	 * "backupOEServerIP2"; a missing key gives an empty string.
	 */
	public static String getBackupOEAuthenticationIP(OEEnvironment environment, int backupNumber) {
		String backupString = "";
		if (backupNumber != 0) {
			backupString = Integer.toString(backupNumber);
		}
		Properties props = getStartupProperties();
		String ipAddress = props.getProperty(environment.getPropertyKey() + BACKUP_OE_SERVER_ID_STRING + backupString, "");
		if (ipAddress != null) {
			ipAddress = ipAddress.trim();
		}
		return ipAddress;
	}

	/**
	 * Defaults to 9798; a blank value keeps the default, and an unparsable one is logged and also
	 * keeps it.
	 */
	public static int getOEAuthenticationPort(OEEnvironment environment) {
		int port = 9798;
		Properties props = getStartupProperties();
		String portString = props.getProperty(environment.getPropertyKey() + OE_SERVER_PORT_STRING);
		if (portString != null && portString.trim().length() > 0) {
			try {
				port = USNumberFormatUtil.parseInt(portString);
			}
			catch (NumberFormatException e) {
				StringOut.printException(e);
			}
		}
		return port;
	}

	/**
	 * Uses the same numbering for the primary port key: 0 reads prefix + "OEServerPort" and 1
	 * reads prefix + "OEServerPort1", with the default 9798.
	 */
	public static int getOEAuthenticationPort(OEEnvironment environment, int backupNumber) {
		String backupString = "";
		if (backupNumber != 0) {
			backupString = Integer.toString(backupNumber);
		}
		int port = 9798;
		Properties props = getStartupProperties();
		String portString = props.getProperty(environment.getPropertyKey() + OE_SERVER_PORT_STRING + backupString);
		if (portString != null && portString.trim().length() > 0) {
			try {
				port = USNumberFormatUtil.parseInt(portString);
			}
			catch (NumberFormatException e) {
				StringOut.printException(e);
			}
		}
		return port;
	}

	public static int getBackupOEAuthenticationPort(OEEnvironment environment) {
		return getBackupOEAuthenticationPort(environment, 0);
	}

	/**
	 * Same key numbering as the backup IP lookup, with the default 9798; a non-numeric value is
	 * not caught here, so its NumberFormatException reaches the caller.
	 */
	public static int getBackupOEAuthenticationPort(OEEnvironment environment, int backupNumber) {
		String backupString = "";
		if (backupNumber != 0) {
			backupString = Integer.toString(backupNumber);
		}
		int port = 9798;
		Properties props = getStartupProperties();
		String portString = props.getProperty(environment.getPropertyKey() + BACKUP_OE_SERVER_PORT_STRING + backupString);
		if (portString != null && portString.trim().length() > 0) {
			port = USNumberFormatUtil.parseInt(portString);
		}
		return port;
	}

	public static OEEnvironment getPreferredOEEnviroment() {
		Properties props = getStartupProperties();
		return getPreferredOEEnviroment(props);
	}

	/**
	 * Starts from TEST when the defaultToSimulatedTrading system property was set, otherwise
	 * PRODUCTION; a non-blank "OEServerEnvironment" value then decides through
	 * OEEnvironment.getOEEnvironment.
	 */
	public static OEEnvironment getPreferredOEEnviroment(Properties props) {
		OEEnvironment preferred = DEFAULT_TO_SIMULATED_TRADING ? OEEnvironment.TEST : OEEnvironment.PRODUCTION;
		String prefString = props.getProperty(OE_PREFERRED_ENVIRONMENT);
		if (prefString != null && prefString.trim().length() > 0) {
			preferred = OEEnvironment.getOEEnvironment(prefString);
		}
		return preferred;
	}

	public static ResourceHandler getBrandBundle() {
		return LazyInitializationHolder.theBrandBundle;
	}

	/**
	 * Uses the startup property first, then the brand bundle resource, then 5700. The result is
	 * written back into the in-memory startup properties but not saved to disk, and a parse error
	 * reaches the caller.
	 */
	public static int getSymbolServerPort() {
		int port = 5700;
		Properties props = getStartupProperties();
		String portString = props.getProperty(SYMBOL_SERVER_PORT_STRING);
		if (portString == null) {
			portString = getBrandBundle().getResourceString(SYMBOL_SERVER_PORT_STRING);
		}
		if (portString != null) {
			port = USNumberFormatUtil.parseInt(portString);
		}
		props.setProperty(SYMBOL_SERVER_PORT_STRING, Integer.toString(port));
		return port;
	}

	/**
	 * Defaults to "localhost"; the local variable named portString holds the address, and the
	 * result is written back into the in-memory properties.
	 */
	public static String getSymbolServerAddress() {
		String ipAddress = "localhost";
		Properties props = getStartupProperties();
		String portString = props.getProperty(SYMBOL_SERVER_ADDRESS_STRING);
		if (portString != null) {
			ipAddress = portString;
		}
		props.setProperty(SYMBOL_SERVER_ADDRESS_STRING, ipAddress);
		return ipAddress;
	}

	/**
	 * Same lookup order as getSymbolServerPort, with the default 5705.
	 */
	public static int getSymbolClientPort() {
		int port = 5705;
		Properties props = getStartupProperties();
		String portString = props.getProperty(SYMBOL_CLIENT_PORT_STRING);
		if (portString == null) {
			portString = getBrandBundle().getResourceString(SYMBOL_CLIENT_PORT_STRING);
		}
		if (portString != null) {
			port = USNumberFormatUtil.parseInt(portString);
		}
		props.setProperty(SYMBOL_CLIENT_PORT_STRING, Integer.toString(port));
		return port;
	}



	/**
	 * The connection collection reads its server entries from the startup properties, and
	 * UserDataUtil.setAppProperties receives the same object.
	 */
	public void createConnections() {
		Properties startupProps = UserDataImpl.getStartupProperties();
		this.serverConnectionList.createConnections(startupProps);
		UserDataUtil.setAppProperties(startupProps);
	}
	public void setAppProperties() {
		Properties startupProps = UserDataImpl.getStartupProperties();
		UserDataUtil.setAppProperties(startupProps);
	}
	/**
	 * The in-memory copy of startup.properties shared by all instances, loaded lazily by
	 * getStartupProperties and set to null by destroy, so the next access reloads it from disk.
	 */
	private static NProperties startupProperties;

	/**
	 * Passes the given properties to the Properties defaults constructor, so lookups fall through
	 * to them while their entries are not copied into the new object; readStatus starts at -2.
	 */
	public static synchronized void setStartupProperties(Properties startup_Properties){
		startupProperties = new NProperties(startup_Properties);
	}

	/**
	 * Does anything only when the AutoUpdateStartup system property is set. A file with the
	 * startup name in the working directory replaces the copy in the startup directory when that
	 * copy is missing, or when doVersionUpdate finds a different version; in the second case the
	 * old file is first saved with a ".bk" suffix.
	 */
	private static synchronized void autoUpdateStartupProperties(){
		try {
			if(Boolean.getBoolean("AutoUpdateStartup")){

				File newStartupFile = new File(getStartupFileName());
				if(newStartupFile != null && newStartupFile.exists()){
					File startupFile = new File(HomeDirectoryUtil.findStartupDirectory(), getStartupFileName());

					if(startupFile.exists() && doVersionUpdate(startupFile, newStartupFile)){
						File copyStartupFile =  new File(startupFile.getPath() + ".bk");
						Files.copy(startupFile.toPath(), copyStartupFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
						Files.copy(newStartupFile.toPath(), startupFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
					}else if (!startupFile.exists()){
						Files.copy(newStartupFile.toPath(), startupFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	/**
	 * Re-reads the statistics file on each call, through getStatisticsProperties.
	 */
	public static synchronized int getStatistics_int(String propertyKey) {
		Properties versionProperties = getStatisticsProperties();
		return getIntProperty(versionProperties, propertyKey);
	}

	private static synchronized void setStatisticsProperty(String propertyKey, String value) {
		Properties versionProperties = getStatisticsProperties();
		if (versionProperties != null) {
			versionProperties.setProperty(propertyKey, value);
			saveStatisticsProperties();
		}
	}

	/**
	 * Read, increment and write: the launch count goes up by one and the timestamp is refreshed,
	 * and each setStatisticsProperty call saves the file, so the file is written twice.
	 */
	public static synchronized void  updateStaticsPropertyLaunchCount() {
		int launchCount = getStatistics_int(LAUNCH_COUNT_PROPERTY);
		launchCount++;
		setStatisticsProperty(LAUNCH_COUNT_PROPERTY, Integer.toString(launchCount));
		setStatisticsProperty(TIME_STAMP_MILLIS_PROPERTY, Long.toString(System.currentTimeMillis()));
	}

	public static synchronized void  updateStaticsPropertyRunTime() {
		int runningHours = getStatistics_int(RUNNING_HOURS_PROPERTY);
		runningHours++;
		setStatisticsProperty(RUNNING_HOURS_PROPERTY, Integer.toString(runningHours));
		setStatisticsProperty(TIME_STAMP_MILLIS_PROPERTY, Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Returns -1 when props is null or the value does not parse; a missing key reads as "0" and
	 * returns 0.
	 */
	private static synchronized int getIntProperty(Properties props, String key) {
		int returnInt = -1;
		if (props != null) {
			String valueString = props.getProperty(key, "0");
			if (valueString != null) {
				try {
					returnInt = USNumberFormatUtil.parseInt(valueString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return returnInt;
	}

	/**
	 * Derived once from the jar version as "." + version + ".properties" and cached until
	 * setStatisticsPropertiesFileName replaces it.
	 */
	private static synchronized String getStatisticsPropertyFileName() {
		if (launchStatisticsPropertiesName == null || launchStatisticsPropertiesName.isEmpty()) {
			launchStatisticsPropertiesName = "." + SystemCheck.getRentazoJarVersion() + ".properties";
		}
		return launchStatisticsPropertiesName;
	}

	public static synchronized void setStatisticsPropertiesFileName(String statisticPropertiesName) {
		launchStatisticsPropertiesName = statisticPropertiesName;
	}

	public static synchronized void setStatisticsProperties(Properties props) {
		launchStatisticsProperties = props;
	}

	/**
	 * Returns empty Properties when the file is missing; a read error is logged and whatever was
	 * loaded before it is returned.
	 */
	private static synchronized Properties getProperties(File versionFile) {
		Properties versionProperties = new Properties();
		if (versionFile != null && versionFile.exists()) {
			try(InputStreamReader reader = new InputStreamReader(new FileInputStream(versionFile), StandardCharsets.UTF_8)) {
				versionProperties.load(reader);
			} catch (IOException ioex) {
				StringOut.println("SYSTEM_INFORMATION", "Exception caught while reading statistics properties.");
			}
		}
		return versionProperties;
	}

	/**
	 * Replaces the static with a fresh read on each call, discarding unsaved in-memory changes; if
	 * an exception occurs, the previous object is kept.
	 */
	private static synchronized Properties getStatisticsProperties() {
		try {
			File versionFile = new File(getStatisticsPropertyFileName());
			launchStatisticsProperties = getProperties(versionFile);


		} catch (Exception e) {
			StringOut.printException(e);
		}

		return launchStatisticsProperties;
	}

	/**
	 * Nothing happens while no statistics are loaded. A missing file first removes other
	 * statistics files and is then created empty. On Windows the hidden attribute is cleared
	 * before writing, because a hidden file cannot be opened for writing there, and set again
	 * afterwards.
	 */
	private static synchronized void saveStatisticsProperties() {
		if (launchStatisticsProperties != null) {
			try {
				File statisticsFile = new File(getStatisticsPropertyFileName());

				if ( ! statisticsFile.exists()) {
					removeAllStatisticsPropertyFiles();
					statisticsFile.createNewFile();
				}

				// unhide the file so it can be rewritten; it is hidden again after saving
				if (statisticsFile.isHidden() && OSUtil.isWindows()) {
					Files.setAttribute(statisticsFile.toPath(), "dos:hidden", false, LinkOption.NOFOLLOW_LINKS);
				}
				try(OutputStreamWriter statistics = new OutputStreamWriter(new FileOutputStream(statisticsFile), StandardCharsets.UTF_8)) {
					launchStatisticsProperties.store(statistics, "");
					statistics.close();

					StringOut.println("SYSTEM_INFORMATION", "statistics properties saved " + launchStatisticsProperties);

					if (OSUtil.isWindows()) {
						Files.setAttribute(statisticsFile.toPath(), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
					}
				} catch (Exception e) {
					StringOut.printException(e);
					StringOut.println("SYSTEM_INFORMATION", "Exception caught while saving statistics properties.");
				}
			} catch (Exception e) {
				StringOut.println("SYSTEM_INFORMATION", "Exception caught while saving statistics properties.");
			}
		}
	}

	/**
	 * Matches names of the form "." + a four-digit number starting with 20 or 21 + "." + one or
	 * two digits + two further groups of digits and commas + ".properties".
	 */
	public static final String statisticPropertyNamePattern = "\\.(2[0-1][0-9][0-9])\\.(\\d{1,2})\\.((\\d|\\,)+)\\.((\\d|\\,)+)(\\.properties)";

	/**
	 * Deletes only hidden regular files in the working directory whose names match
	 * statisticPropertyNamePattern; it runs just before a new statistics file is created, so the
	 * current name matches too but does not exist yet.
	 */
	private static void removeAllStatisticsPropertyFiles() {
		try {
			try (Stream<Path> paths = Files.list(Paths.get(".").toAbsolutePath())) {	// paths in the working directory
				paths
		        .filter(Files::isRegularFile)	// that are files (not hierarchical)
		        .filter((path) -> path.toFile().isHidden())		// and are hidden
		        .filter((path) -> path.getFileName().toString().matches(statisticPropertyNamePattern)) // and matching statistics file naming pattern
		        .forEach(path -> _cullStatisticsFile(path));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed delete is logged and the remaining files are still processed.
	 */
	private static void _cullStatisticsFile(Path statisticsPath) {
		File statisticsFile = statisticsPath.toFile();
		if (statisticsFile.exists()) {
			StringOut.println("SYSTEM_INFORMATION", "culling unused statistics file " + statisticsPath.getFileName().toString());
			if ( ! statisticsFile.delete()) {
				StringOut.println("SYSTEM_INFORMATION", "!!! FAILED to remove unused statistics file " + statisticsPath.getFileName().toString());
			}
		}
	}

	/**
	 * Reads ".packageInfo.properties" from the given directory on each call; returns null for a
	 * missing key and also when the file does not exist.
	 */
	public static synchronized String getPackageInfoProperty(Path path, String key) {
		String property = null;
		Properties packageInfoProperties = getPackageInfoProperties(path);
		if (packageInfoProperties != null) {
			property = packageInfoProperties.getProperty(key);
		}
		return property;
	}

	public static synchronized Properties getPackageInfoProperties(Path path) {
		Properties packageInfoProperties = null;
		try {
			File packageInfoFile = new File(path.toFile(), PACKAGE_INFO_PROPERTY_FILENAME);
			packageInfoProperties = getProperties(packageInfoFile);
		} catch (Exception e) {
			StringOut.printException(e);
		}

		return packageInfoProperties;
	}

	/**
	 * Loads both files and returns true only when the new file has a non-empty "version" that
	 * differs from the current one, where a missing current version counts as an empty string; any
	 * read error gives false.
	 */
	private static boolean doVersionUpdate(File startupFile, final File newStartupFile) {
		boolean doUpdate = false;
		try (FileInputStream currStartupIS = new FileInputStream(startupFile);
				FileInputStream newStartupIS = new FileInputStream(newStartupFile)) {
			Properties currStartupProperties = new Properties();
			currStartupProperties.load(currStartupIS);

			Properties newStartupProperties = new Properties();
			newStartupProperties.load(newStartupIS);

			String currVersion = currStartupProperties.getProperty("version", "");
			String newVersion = newStartupProperties.getProperty("version");

			if (newVersion != null && newVersion.length() > 0){
				doUpdate = ! currVersion.equals(newVersion);
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}

		return doUpdate;
	}

	 /**
	  * Properties with a readStatus: 0 means read and valid; -1 means the file was empty, had
	  * three entries or fewer, or was loaded from the fallback location; -2, the initial value,
	  * means reading failed; -3 means reading the file attributes failed, or the properties are
	  * resource defaults.
	  */
	 public static class NProperties extends Properties {

		private static final long serialVersionUID = 1L;
		private int readStatus = -2;

		public NProperties (Properties startupProperties){
			super(startupProperties);
		}

		public NProperties (){
			super();
		}

		public int getReadStatus() {
			return this.readStatus;
		}

		@Override
		public synchronized String toString(){
			return super.toString() + "\n status: " + this.readStatus;
		}
	}

	/**
	 * Loads once and caches. If the first location reads with status -1 or -2, the name relative
	 * to the working directory, and then "startup.properties", are tried. Any negative status left
	 * after that is replaced by the resource defaults. The connection info is parsed from whatever
	 * ends up loaded.
	 */
	public static synchronized NProperties getStartupProperties(){

		if(startupProperties == null){
			NProperties nProperties = new NProperties();

			autoUpdateStartupProperties();

			boolean readFromAppData = true;
			try{
				File startupFile = UserDataImpl.getStartupFile();
				nProperties = UserDataImpl._getStartupProperties(startupFile);
				if (nProperties.readStatus == -1 || nProperties.readStatus == -2){
					readFromAppData = false;
					startupFile = new File(getStartupFileName());
					if ( ! startupFile.exists()) {
						startupFile = new File(STARTUP_FILE_NAME);
					}
					nProperties = UserDataImpl._getStartupProperties(startupFile);
				}
			}finally{
				if (nProperties.readStatus < 0){
					nProperties = UserDataImpl.createDefaultStartupProperties();
				}
			}
			startupProperties = nProperties;
			// A successful read from the fallback location is still marked -1, so callers can tell
			// that the file in the startup directory was not used.
			if (! readFromAppData){
				startupProperties.readStatus = -1;
			}
			ServerConnectionCollection.readConnectionInfo(startupProperties);
		}

		return startupProperties;
	}

	/**
	 * Logs the file's times, a hex dump and its MD5, and compares the MD5 with the digest written
	 * by the last saveStartupProperties; a mismatch is only logged. It then loads the properties
	 * as UTF-8 and sets the status. An exception while reading attributes gives -3, which includes
	 * a file that does not exist.
	 */
	public static synchronized NProperties _getStartupProperties(File startupFile){

		NProperties read_Properties =  new NProperties();
		read_Properties.readStatus = 0;

		try {
			BasicFileAttributes attr = Files.readAttributes(startupFile.toPath(), BasicFileAttributes.class);
			if(attr != null) {
				FileTime creationTime = attr.creationTime();
				FileTime lastAccessTime = attr.lastAccessTime();
				FileTime lastModTime = attr.lastModifiedTime();
				String creationTimeStr = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.systemDefault()).format(creationTime.toInstant());
				String lastAccessTimeStr = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.systemDefault()).format(lastAccessTime.toInstant());
				String lastModTimeStr = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneId.systemDefault()).format(lastModTime.toInstant());

				StringOut.println("File attributes for " + startupFile.getCanonicalPath());
				StringOut.println("   Creation time: " + creationTimeStr);
				StringOut.println("Last access time: " + lastAccessTimeStr);
				StringOut.println("Last modify time: " + lastModTimeStr);
			}


			try(FileInputStream fin = new FileInputStream(startupFile)) {
				long size = Files.size(startupFile.toPath());
				byte[] fileContent = new byte[0];
				// An empty file is marked -1, and the MD5 of zero bytes is still computed and
				// compared.
				if (size > 0L) {
					fileContent = Files.readAllBytes(startupFile.toPath());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					HexDump.dump(fileContent, 0L, out, 0);
					StringOut.print("Dumping " + size + " (0x" + Long.toHexString(size) + ") bytes of file "
							+ startupFile.getAbsolutePath() + System.lineSeparator() + out.toString());
				} else {
					read_Properties.readStatus = -1;
				}
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(fileContent);
				byte [] digest = md5.digest();
				String hash = DatatypeConverter.printHexBinary(digest);
				StringOut.println("Startup.properties byte content MD5: " + hash);

				Path md5File = Paths.get(HomeDirectoryUtil.findStartupDirectory().getAbsolutePath(), getStartupFileName() + ".md5");
				if (Files.exists(md5File, LinkOption.NOFOLLOW_LINKS)) {
					byte[] md5FromPreviosSave = Files.readAllBytes(md5File);
					if (md5FromPreviosSave != null && md5FromPreviosSave.length > 0) {
						boolean isEqual = MessageDigest.isEqual(digest, md5FromPreviosSave);
						if ( ! isEqual) {
							String expectedHash = DatatypeConverter.printHexBinary(md5FromPreviosSave);
							StringOut.println("MD5s for " + getStartupFileName() + " do not match.  Expect a hash of " + expectedHash);
						}
						else {
							StringOut.println("MD5 matches the last saved hash for " + getStartupFileName());
						}
					}
				}
			}
			catch (Exception ex) {
				read_Properties.readStatus = -2;
				StringOut.printException(ex);
			}


			// A second stream reads the file again as UTF-8; the earlier one was used only for
			// logging and hashing.
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(startupFile), StandardCharsets.UTF_8)) {
				// Now read the properties.
				String path = startupFile.getAbsolutePath();
				StringOut.println("Reading file " + path);
				read_Properties.load(reader);
				// The loaded properties are also passed to NEnvironment before they are validated.
				NEnvironment.setEnvironmentProperties(read_Properties);

				StringOut.println("Loaded " + read_Properties.size() + " properties from " + path);

				Enumeration<Object> keys = read_Properties.keys();
				StringOut.println(">>> Content of startup.properties <<<");
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					if (key != null) {
						Object value = read_Properties.get(key);
						if (value == null) {
							value = "null";
						}
						StringOut.println(key + " = " + value);
					}
				}
				StringOut.println(">>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<");

				// More than three entries that pass validation give status 0, and three or fewer
				// give -1; a larger file that fails validation keeps its earlier status, so it is
				// still used.
				if (read_Properties.size() > 3 && UserDataImpl.validateStartupProperties(read_Properties)) {
					read_Properties.readStatus = 0;
				} else {
					StringOut.println("Startup properties file " + path + " not valid ");
					if (read_Properties.size() <= 3) {
						read_Properties.readStatus = -1;
					}
				}
		    }catch(Exception e){
				read_Properties.readStatus = -2;
				StringOut.printException(e);
			}
	    }catch(Exception e){
			read_Properties.readStatus = -3;
			StringOut.println(e);
	    }
		return read_Properties;
	}

	/**
	 * Loads mail.properties from the working directory once; if the file cannot be opened, the
	 * field stays null and the next call tries again, and all errors are ignored.
	 */
	public static synchronized Properties getMailProperties() {
		if(mailProperties == null){
			try {
				File startupFile = new File("mail.properties");
				try (FileInputStream fis = new FileInputStream(startupFile)) {

					mailProperties = new Properties();
					mailProperties.load(fis);
					NEnvironment.setEnvironmentProperties(mailProperties);
				}

			} catch (Exception e) {}
		}

		return mailProperties;
	}

	/**
	 * Holds only the four OE server keys taken from the ServerConnectionDefaults resource, with
	 * readStatus -3.
	 */
	private static NProperties createDefaultStartupProperties() {
		ResourceHandler serverHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ServerConnectionDefaults",
				IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

		NProperties setupProperties = new NProperties();
		setupProperties.readStatus = -3;

		String oeServerIP = serverHandler.getResourceString(OE_SERVER_ID_STRING);
		setupProperties.setProperty(OE_SERVER_ID_STRING, oeServerIP);

		String oePortString = serverHandler.getResourceString(OE_SERVER_PORT_STRING);
		setupProperties.setProperty(OE_SERVER_PORT_STRING, oePortString);

		String backupOEServerIP = serverHandler.getResourceString(BACKUP_OE_SERVER_ID_STRING);
		setupProperties.setProperty(BACKUP_OE_SERVER_ID_STRING, backupOEServerIP);

		String backupOEPortString = serverHandler.getResourceString(BACKUP_OE_SERVER_PORT_STRING);
		setupProperties.setProperty(BACKUP_OE_SERVER_PORT_STRING, backupOEPortString);

		return setupProperties;
	}

	private Boolean coMingleOpenBookData;

	private boolean canCoMingleOpenBookData() {
		return true;
	}

	/**
	 * Synchronized, so the value is computed once on first use and cached.
	 */
	public synchronized boolean isCoMingleOpenBookData() {
		if (coMingleOpenBookData == null) {
			coMingleOpenBookData = canCoMingleOpenBookData();
		}
		return coMingleOpenBookData;
	}

	/**
	 * Linearly maps draw speed 1..10 onto maxSleepTime..minSleepTime. For example, with max 100
	 * and min 10, speed 10 gives 100 − (9 × 90) / 9 = 10, and speed 1 gives 100 − 0 = 100; the
	 * division is integer division.
	 */
	public static int getSleepTime(int maxSleepTime, int minSleepTime) {
		int drawSpeed = getSystemDrawSpeed();
		drawSpeed--;
		return maxSleepTime - ((drawSpeed * (maxSleepTime - minSleepTime)) / 9);
	}

	/**
	 * Stores the speed without clamping, writes it into the startup properties and saves the file
	 * at once.
	 */
	public static void setSystemDrawSpeed(int inDrawSpeed) {
		systemDrawSpeed = inDrawSpeed;
		Properties startupProperties = UserDataImpl.getStartupProperties();
		startupProperties.put(SYSTEM_DRAW_SPEED_STRING, Integer.toString(inDrawSpeed));
		UserData.saveStartupProperties();
		StringOut.println("SYSTEM_INFORMATION", "System Draw Speed:" + inDrawSpeed);
	}

	/**
	 * A value is loaded only while the cached speed is 0; it comes from the startup properties,
	 * then from the brand bundle, then the default 10. A value found only in the bundle, or no
	 * value at all, is written to the startup file. Parsed values are clamped to 1..10, and a
	 * parse error is logged while 10 is kept.
	 */
	public static int getSystemDrawSpeed() {
		if (systemDrawSpeed == 0) {
			systemDrawSpeed = 10;
			Properties startupProperties = getStartupProperties();
			String systemDrawSpeedString = startupProperties.getProperty(SYSTEM_DRAW_SPEED_STRING);
			if (systemDrawSpeedString == null) {
				systemDrawSpeedString = getBrandBundle().getResourceString(SYSTEM_DRAW_SPEED_STRING);
				if (systemDrawSpeedString != null) {
					startupProperties.put(SYSTEM_DRAW_SPEED_STRING, systemDrawSpeedString);
					UserData.saveStartupProperties();
				}
			}
			if (systemDrawSpeedString == null) {
				startupProperties.put(SYSTEM_DRAW_SPEED_STRING, Integer.toString(systemDrawSpeed));
				UserData.saveStartupProperties();
			} else {
				try {
					systemDrawSpeed = USNumberFormatUtil.parseInt(systemDrawSpeedString);
					if (systemDrawSpeed < 1) {
						systemDrawSpeed = 1;
					} else if (systemDrawSpeed > 10) {
						systemDrawSpeed = 10;
					}
				}
				catch (Exception e) {
					StringOut.printException(e);
				}
			}
		}
		return systemDrawSpeed;
	}

	public static void setEnableFontSmoothing(boolean enable) {
		enableFontSmoothing = enable;
	}

	public static boolean isEnableFontSmoothing() {
		checkInitFontSmoothing();
		return enableFontSmoothing;
	}

	public static void setEnableFontSmoothingAlways(boolean enable) {
		enableFontSmoothingAlways = enable;
	}

	public static boolean isEnableFontSmoothingAlways() {
		checkInitFontSmoothing();
		return enableFontSmoothingAlways;
	}

	/**
	 * Both flags default to false and are loaded together from the master user's MD_PREFS record,
	 * only while enableFontSmoothing is still null; this needs a master user.
	 */
	private static void checkInitFontSmoothing() {
		if (enableFontSmoothing == null) {
			enableFontSmoothing = false;
			enableFontSmoothingAlways = false;
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null) {
				SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
				if (mdPrefSettings != null) {
					enableFontSmoothing = mdPrefSettings.getBoolean(FONT_SMOOTHING_STRING, enableFontSmoothing.booleanValue());
					enableFontSmoothingAlways = mdPrefSettings.getBoolean(FONT_SMOOTHING_ALWAYS, enableFontSmoothingAlways.booleanValue());
				}
			}
		}
	}

	public static void setEnableHideTrailingDecimalOnWholeNum(final boolean enable) {
		enableHideTrailingDecimalOnWholeNum = enable;
    }

    /**
     * Checked only once a master user exists and its settings have loaded; after the collection
     * has been inspected, the flag blocks further lookups, so the result stays false when no value
     * was stored.
     */
    public static boolean isEnableHideTrailingDecimalOnWholeNum() {
        if (enableHideTrailingDecimalOnWholeNum == null && !hideTrailingDecimalOnWholeNumSettingsChecked && UserData.getMasterUser() != null) {
            if (isSettingsDataReady(UserData.getMasterUser())) {
            	final SettingsCollection settingsCollection =  UserData.getMasterUser().getSettingsCollection(0);
                if (settingsCollection != null) {
                	hideTrailingDecimalOnWholeNumSettingsChecked = true;
                	final SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
                	
                    if (mdPrefSettings != null && mdPrefSettings.get(HIDE_TRAILING_DECIMAL_ON_WHOLE_NUM, false) != null) {
                        enableHideTrailingDecimalOnWholeNum = mdPrefSettings.getBoolean(HIDE_TRAILING_DECIMAL_ON_WHOLE_NUM, false, false);
                    }
                }
            }
        }
         return enableHideTrailingDecimalOnWholeNum != null ? enableHideTrailingDecimalOnWholeNum : false;
    }
	/**
	 * True once a master user exists and its settings data has loaded; master users of other types
	 * count as ready.
	 */
	public static boolean isCanSetLogOptions() {
		boolean logOptionsSet = false;

		if (UserData.getMasterUser() != null) {
			if (isSettingsDataReady(UserData.getMasterUser())) {
				logOptionsSet = true;
			}
		}
		return logOptionsSet;
	}

	public static void setEnableSingleClickCycling(boolean enable) {
		enableSingleClickCycling = enable;
	}
	private static boolean singleClickSettingsChecked = false;

	/**
	 * Reads the global value at most once, after the general settings collection is available;
	 * afterwards only the setters change it, and a missing value reads as false.
	 */
	public static boolean isEnableSingleClickCycling() {
		if (enableSingleClickCycling == null && !singleClickSettingsChecked) {
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null) {
				singleClickSettingsChecked = true;
				SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
				if (mdPrefSettings != null && mdPrefSettings.get(SINGLE_CLICK_CYCLING) != null) {
					enableSingleClickCycling = mdPrefSettings.getBoolean(SINGLE_CLICK_CYCLING, false);
				}
			}
		}

		return enableSingleClickCycling != null ? enableSingleClickCycling : false;
	}

	public static void setAutoRollExpiredFutures(boolean enable) {
		autoRollExpiredFutures = enable;
	}

	private static Boolean autoRollExpiredFutures = null;

	public static boolean isAutoRollExpiredFutures() {
		if (autoRollExpiredFutures == null) {
			autoRollExpiredFutures = true;
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if (settingsCollection != null) {
                SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
                if (mdPrefSettings != null) {
                    autoRollExpiredFutures = mdPrefSettings.getBoolean(AUTO_ROLL_EXPIRED_FUTURES, true);
                }
            }
		}
		return autoRollExpiredFutures;
	}

	/**
	 * When the local module had single-click cycling enabled and no global value exists, a dialog
	 * on the event dispatch thread asks whether to enable it globally. Closing the dialog without
	 * answering shows it again, because the loop ends only when Yes or No stores a value.
	 */
	public static void checkMigrateSingleClickCycling(final boolean localModuleSingleClickCycle, final Container parent) {
		isEnableSingleClickCycling();
		if (localModuleSingleClickCycle && enableSingleClickCycling == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					while (enableSingleClickCycling == null) {
						final int selection = JOptionPane.showConfirmDialog(
								parent,
								"Single Click Cycling is now a global setting in the Market Data Preferences. \n"
								+ "Your Account+ or Trade Manager window has Single Click Cycling enabled. \n\n"
								+ "Would you like to enable this globally? ",
								"Single Click Cycling", JOptionPane.YES_NO_OPTION);

						if (selection == JOptionPane.YES_OPTION) {
							saveEnableSingleClickCycling(true);
						} else if (selection == JOptionPane.NO_OPTION) {
							saveEnableSingleClickCycling(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Sets the static first, which ends the dialog loop, then saves the value in MD_PREFS,
	 * creating the record if needed; nothing is saved when the master user has no general settings
	 * collection.
	 */
	private static void saveEnableSingleClickCycling(boolean enable) {
		enableSingleClickCycling = enable;
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		if (settingsCollection != null) {
			SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
			if (mdPrefSettings == null) {
				mdPrefSettings = SettingsData.createSettings(0, MD_PREFS, true);
			}
			mdPrefSettings.putBoolean(SINGLE_CLICK_CYCLING, enable);
			UserData.getMasterUser().saveSetting(mdPrefSettings);
		}
	}

	/**
	 * Sets the format before saving, because saveSystemPriceFormat stores the type currently held
	 * by NumberFormatUtil rather than its argument.
	 */
	public static void setSystemPriceFormat(NumberFormatUtil.PriceFormatType formatType) {
		NumberFormatUtil.setSystemFormatType(formatType);
		saveSystemPriceFormat(formatType);
	}

	/**
	 * Loads the saved format only while the type is Unknown and a master user exists: 1 gives
	 * Fractional, 2 Decimal, 3 Exchange, and any other stored number Fractional; when no value is
	 * stored, it stays Unknown.
	 */
	public static NumberFormatUtil.PriceFormatType getSystemPriceFormatType() {
		if (NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Unknown && (UserData.getMasterUser() != null)) {
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null) {
				SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
				if (mdPrefSettings != null && mdPrefSettings.get(PRICING_FORMAT) != null) {
					int savedFormat = mdPrefSettings.getInt(PRICING_FORMAT, 0);
					switch (savedFormat) {
					case 1:
						NumberFormatUtil.setSystemFormatType(NumberFormatUtil.PriceFormatType.Fractional);
						break;
					case 2:
						NumberFormatUtil.setSystemFormatType(NumberFormatUtil.PriceFormatType.Decimal);
						break;
					case 3:
						NumberFormatUtil.setSystemFormatType(NumberFormatUtil.PriceFormatType.Exchange);
						break;
					default:
						NumberFormatUtil.setSystemFormatType(NumberFormatUtil.PriceFormatType.Fractional);
						break;
					}
				}
			}
		}
		return NumberFormatUtil.getSystemFormatType();
	}

	/**
	 * Saves 1 for Unknown or Fractional, 2 for Decimal and 3 for Exchange, creating MD_PREFS if it
	 * is missing.
	 */
	private static void saveSystemPriceFormat(NumberFormatUtil.PriceFormatType formatType) {
		SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		if (settingsCollection != null) {
			SettingsData mdPrefSettings = settingsCollection.get(MD_PREFS);
			if (mdPrefSettings == null) {
				mdPrefSettings = SettingsData.createSettings(0, MD_PREFS, true);
			}

			switch(NumberFormatUtil.getSystemFormatType()) {
			case Unknown:
			case Fractional:
				mdPrefSettings.putInt(PRICING_FORMAT, 1);
				break;
			case Decimal:
				mdPrefSettings.putInt(PRICING_FORMAT, 2);
				break;
			case Exchange:
				mdPrefSettings.putInt(PRICING_FORMAT, 3);
				break;
			}
			UserData.getMasterUser().saveSetting(mdPrefSettings);
		}
	}

	/**
	 * Installs a master user with empty credentials, but only when no master user is set.
	 */
	public static void createDummyUserData() {
		if (UserDataImpl.masterUser == null) {
			UserDataImpl.masterUser = new UserData(new CryptStore(""), new CryptStore(""), "");
		}
	}

	public static int getCompanyId() {
		return companyId;
	}

	public static void setCompanyId(int companyId) {
		UserDataImpl.companyId = companyId;
	}

	public static Boolean getCompanyViewOnly() {return companyEditViewOnly;}
	public static void setCompanyViewOnly(Boolean viewOnly) {UserDataImpl.companyEditViewOnly = viewOnly;}

	/**
	 * Busy when the market-data read queue, the OE read queue or the total event queue holds more
	 * than 50 entries; the sizes are printed, and any exception counts as not busy.
	 */
	@Override
	public boolean isClientBusy() {
		boolean isBusy = false;
		try {
			int eventQueueTotalSize = DefaultClientEventProducer.eventTotalSize();
			NServerConnection currentServerConnection = getCurrentServerConnection();
			int mdQueueSize = (currentServerConnection != null) ? currentServerConnection.getReadQueueSize() : 0;

			int oeQueueSize = 0;
			if (OEServerConnectionImpl.getCurrentConnection() != null) {
				oeQueueSize = OEServerConnectionImpl.getCurrentConnection().getReadQueueSize();
			}
			if (mdQueueSize > 50 || oeQueueSize > 50 || eventQueueTotalSize > 50) {
				int analyticEventQueueSize = DefaultClientEventProducer.analyticEventQueueSize();
				int oeEventQueueSize = DefaultClientEventProducer.oeEventQueueSize();
				System.out.println("Client is busy mdReadQueueSize:" + mdQueueSize + " oeReadQueueSize:" + oeQueueSize
						+ " eventQueueTotalSize:" + eventQueueTotalSize);
				System.out.println("analyticEventQueueSize:" + analyticEventQueueSize + " oeEventQueueSize:" + oeEventQueueSize);
				isBusy = true;
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}
		return isBusy;

	}

	@Override
	public String getCurrentSettingsDomainID() {
		return sdController.getCurrentSettingsDomainID();
	}

	@Override
	public String getCurrentSettingsUserID() {
		return sdController.getCurrentSettingsUserID();
	}

	@Override
	public void moveSettingsAndRequestNew(UserObject userObj) {
		sdController.moveSettingsAndRequestNew(userObj);
	}

	@Override
	public boolean isOtherUsersSetting() {
		return sdController.isOtherUsersSetting();
	}

	@Override
	public void restoreMySettings() {
		sdController.restoreMySettings();
	}


	@Override
	public void saveCurrentSettings(boolean forceLoop) {
		sdController.saveCurrentSettings(forceLoop);
	}

	@Override
	public void saveCurrentSettings() {
		sdController.saveCurrentSettings();
	}

	@Override
	public void clearAllSettings() {
		sdController.clearAllSettings();
	}

	@Override
	public void clearAllSettings(UserObject userObj) {
		sdController.clearAllSettings(userObj);
	}

	@Override
	public void clearAllSettings2017() {
		sdController.clearAllSettings2017();
	}

	@Override
	public void clearAllSettings2017(UserObject userObj) {
		sdController.clearAllSettings2017(userObj);
	}

	/**
	 * Static: it checks the master user's connection, not this instance's, so dispose and
	 * reconnectBloomberg test the master user's connection even on another instance; false when
	 * the master user is not a UserDataImpl or has no connection.
	 */
	static public boolean isBloombergConnected() {
		DataSource dataSource = UserData.getMasterUser();
		if (dataSource instanceof UserDataImpl) {
			NBloombergConnection bloombergConnection = ((UserDataImpl) dataSource).getCurrentBloombergConnection();
			if (bloombergConnection != null) {
				return bloombergConnection.isConnected();
			}
		}
		return false;
	}

	/**
	 * Reads the Boolean at key 1027 from the master user's current connection login settings;
	 * false when absent.
	 */
	@Override
	public boolean isCitrixUser() {
		boolean isCitrixUser = false;
		HashMap<Integer, Object> settings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
		Object isCitrixUserValue = settings.get(1027);
		if (isCitrixUserValue != null) {
			isCitrixUser = (Boolean) isCitrixUserValue;
		}
		return isCitrixUser;
	}

	/**
	 * Only a true answer is cached; a false answer is looked up again on each call, and
	 * resetSharedLoginCache clears the cache.
	 */
	private volatile Boolean cachedIsSharedLogin = null;

	@Override
	public boolean isSharedLogin() {
		if (cachedIsSharedLogin != null) {
			return cachedIsSharedLogin.booleanValue();
		}
		boolean isShared = false;
		if (UserData.getMasterUser().getCurrentServerConnection() != null) {
			HashMap<Integer, Object> settings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
			if (settings != null) {
				Object isSharedValue = settings.get(1026);
				if (isSharedValue != null) {
					isShared = (Boolean) isSharedValue;
				}
			}
		}
		if (isShared) {
			cachedIsSharedLogin = Boolean.TRUE;
		}
		return isShared;
	}

	public void resetSharedLoginCache() {
		cachedIsSharedLogin = null;
	}

	/**
	 * Replaces the parked list instead of appending to it.
	 */
	public void addPendingRequests(PendingRequestCollection pendingRequestCollection) {
		tempPendingCollection.clear();
		Enumeration<?> pendingRequests = pendingRequestCollection.elements();
		while (pendingRequests.hasMoreElements()) {
			tempPendingCollection.add((PendingRequest) pendingRequests.nextElement());
		}
	}

	private boolean forceResolveOnResubscribe = false;

	public void setForceResolveOnResubscribe(boolean forceResolveOnResubscribe) {
		this.forceResolveOnResubscribe = forceResolveOnResubscribe;
	}

	public boolean isForceResolveOnResubscribe() {
		return forceResolveOnResubscribe;
	}

	private ArrayList<ServerWritePacket> packetsToSend = new ArrayList<>();

	/**
	 * Queues the packet until the next successful login(boolean), which sends it through
	 * sendWaitingPackets.
	 */
	@Override
	public void sendAfterLogin(ServerWritePacket packet) {
		synchronized (packetsToSend) {
			packetsToSend.add(packet);
		}
	}

	/**
	 * Copies and clears the queue under its lock, then sends outside the lock; when there is no
	 * current connection a packet is dropped, since the queue was already cleared, and an
	 * exception stops the remaining sends.
	 */
	private void sendWaitingPackets() {
		try {
			ArrayList<ServerWritePacket> packetsToSendCopy = new ArrayList<>();
			synchronized (packetsToSend) {
				packetsToSendCopy.addAll(packetsToSend);
				packetsToSend.clear();
			}
			for (ServerWritePacket packet : packetsToSendCopy) {
				NServerConnection subConnection = getCurrentServerConnection();
				if (subConnection != null) {
					StringOut.println("sending waiting packet: " + packet.toString());
					if (packet.getPendingRequest() != null) {
						subConnection.send(packet.getGroup(), packet.getMessage(), packet.getPendingRequest(), packet.getData(), true);
					} else {
						subConnection.send(packet.getGroup(), packet.getMessage(), packet.getRequestID(), packet.getData(), true);
					}
				}
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	/**
	 * Ports recorded through addRestrictedOEPort for this instance; nothing in this class removes
	 * them.
	 */
	private HashSet<Integer> restrictedPorts = new HashSet<>();

	@Override
	public void addRestrictedOEPort(int port) {
		restrictedPorts.add(port);
	}

	@Override
	public boolean isRestrictedOEPort(int port) {
		return restrictedPorts.contains(port);
	}

	@Override
	public boolean isRequire2FactorAuthentication() {
		boolean isRequire2FactorAuthentication = false;
		HashMap<Integer, Object> settings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
		// Reads the Boolean at key 548 of the master user's current connection settings; false
		// when absent.
		Object isRequire2FactorAuthenticationValue = settings.get(548);
		if (isRequire2FactorAuthenticationValue != null) {
			isRequire2FactorAuthentication = (Boolean) isRequire2FactorAuthenticationValue;
		}
		return isRequire2FactorAuthentication;
	}

	private CopyOnWriteArrayList<LaunchWindowFromURLListener> launchWindowListeners = new CopyOnWriteArrayList<>();

	@Override
	public void addLaunchWindowFromURLListener(LaunchWindowFromURLListener listener) {
		this.launchWindowListeners.add(listener);
	}

	@Override
	public void removeLaunchWindowFromURLListener(LaunchWindowFromURLListener listener) {
		this.launchWindowListeners.remove(listener);
	}

	/**
	 * Passes the launch string to each listener registered at the time of the call; the
	 * copy-on-write list lets listeners be added or removed during the loop.
	 */
	@Override
	public void doLaunchWindowFromURL(String launchString) {
		for (LaunchWindowFromURLListener listener : launchWindowListeners) {
			listener.doLaunchWindowFromURLListener(launchString);
		}
	}

	/**
	 * The domain must pass checkRights; then the "views.defaults.oe" settings of type 3 are
	 * requested for that user, and the adapter answers asynchronously. Otherwise the listener gets
	 * the error code at once with a null record.
	 */
	@Override
	public void requestSecuritySettings(String userId, String domain, SDKSecuritySettingsListener listener) {
		int errorCode = this.checkRights(userId, domain);

		if (errorCode == 0) {
			this.getCurrentServerConnection().request2017Setting(domain, userId, 3, "views.defaults.oe",
					new MyNSettingsPopulatedListener(listener, userId, domain));
		} else {
			SDKSecuritySettingsEvent event = new SDKSecuritySettingsEvent(errorCode, null);
			listener.securitySettingsResponse(event);
		}
	}

	/**
	 * Returns 0 when the domain equals this user's domain, ignoring case, or matches one of the
	 * connection's company names; otherwise it returns 4110.
	 */
	private int checkRights(String userId, String domain) {
		int errorCode = 4110;

		if (!this.getDomain().equalsIgnoreCase(domain)) {
			ArrayList<String> companies = this.getCurrentServerConnection().getCompanyNames();
			Iterator<String> iterator = companies.iterator();

			while(iterator.hasNext()) {
				String company = iterator.next();
				if (company != null && company.equalsIgnoreCase(domain)) {
					errorCode = 0;
					break;
				}
			}
		} else {
			errorCode = 0;
		}

		return errorCode;
	}

	/**
	 * Counts as expired when no token time was ever set (tokenExpire 0, also after destroy) or
	 * when the current time has reached tokenExpire.
	 */
	public boolean isAuthenticationTokenExpired() {
		boolean expired = true;
		if (this.tokenExpire != 0) {
			long currentTime = System.currentTimeMillis();
			if (currentTime < this.tokenExpire) {
				expired = false;
			}
		}
		return expired;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	/**
	 * Turns the settings callback for a security settings request into a SecuritySettingsRecord
	 * for the SDK listener.
	 */
	class MyNSettingsPopulatedListener implements NSettingsPopulatedListener {
		private final SDKSecuritySettingsListener listener;
		private final String userId;
		private final String domain;

		public MyNSettingsPopulatedListener(SDKSecuritySettingsListener listener, String userId, String domain) {
			this.listener = listener;
			this.userId = userId;
			this.domain = domain;
		}

		/**
		 * A non-zero settings error is forwarded with no record. Each "oe.key" property present
		 * sets one builder field. currencyLimits turns '@' into ':' and '#' into ';', so
		 * "USD@100#EUR@50" becomes "USD:100;EUR:50". A parse error, or null settings, still sends
		 * an event with error code 0 and a null record.
		 */
		public void settingPopulated(SettingsData sd) {
			SecuritySettingsRecord record = null;
			int errorCode = 0;

			try {
				if (sd != null) {
					errorCode = sd.getErrorCode();
					if (errorCode != 0) {
						SDKSecuritySettingsEvent event = new SDKSecuritySettingsEvent(errorCode, null);
						this.listener.securitySettingsResponse(event);
						return;
					}

					Properties properties = sd.getProperties(false);
					if (properties != null) {
						SecuritySettingsRecord.Builder builder = new SecuritySettingsRecord.Builder();
						builder.userId(this.userId);
						builder.domain(this.domain);

						String value = null;
						value = properties.getProperty("oe.key.requireVerification");
						if (value != null) {
							builder.orderVerify(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.requirePriceVerification");
						if (value != null) {
							builder.outboundPriceVerify(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.priceVerificationPercent");
						if (value != null) {
							builder.priceValue(Double.parseDouble(value));
						}

						value = properties.getProperty("oe.key.requireSizeVerification");
						if (value != null) {
							builder.sizeVerifyStocks(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.sizeVerificationAmount");
						if (value != null) {
							builder.sizeValue(Integer.parseInt(value));
						}

						value = properties.getProperty("oe.key.oddLotOrderVerification");
						if (value != null) {
							builder.verifyOddLotValue(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.requireVerificationToEditDiffUsersOrder");
						if (value != null) {
							builder.verifyOtherUsersOrders(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.duplicateOrderVerification");
						if (value != null) {
							builder.duplicateOrder(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.requireCurrencyAmountVerification");
						if (value != null) {
							builder.verifyStockAmount(Boolean.valueOf(value));
						}

						value = properties.getProperty("oe.key.currencyLimits");
						if (value != null) {
							value = value.replace('@', ':');
							value = value.replace('#', ';');
							builder.currencyAmount(value);
						}

						record = builder.build();
					}
				}
			} catch (Exception e) {
				StringOut.printException(e);
			}

			SDKSecuritySettingsEvent event = new SDKSecuritySettingsEvent(errorCode, record);
			this.listener.securitySettingsResponse(event);
		}
	}

	@Override
	public UserEntitlements getUserEntitlements() {
		return this.userEntitlements;
	}

	@Override
	public void setUserEntitlements(UserEntitlements userEntitlements) {
		this.userEntitlements = userEntitlements;
	}

	/**
	 * Reacts only to connected events: a user reconnect re-resolves every symbol, while other
	 * connects re-resolve only the symbols of that connection, passing the negated reconnecting
	 * flag.
	 */
	class MyBloombergConnectionListener extends EREventListener {

		public MyBloombergConnectionListener(Object target) {
			super(target);
		}

		@Override
		public void doEvent(EventObject event) {
			if (event instanceof BloombergConnectedEvent) {
				if (((BloombergConnectedEvent) event).getIsConnected()) {
					if (((BloombergConnectedEvent) event).getIsReconnectByUser()) {
						portfolio.reResolveEverything();
					} else {
						portfolio.reResolveBloombergSymbols(!((BloombergConnectedEvent) event).getIsReconnecting());
					}
				}
			}
		}

	}

	public void setLayoutLoadTime(Date layoutLoadTime) {
		this.layoutLoadTime = layoutLoadTime;
	}

	public Date getLayoutLoadTime() {
		return layoutLoadTime;
	}

	public boolean isCurrencyAndExhangeDataReady() {
		return currenciesReady.get();
	}

	public boolean isLMEReady() {
		return lMEReady.get();
	}

	public boolean isExtendedSymTypeReady() {
		return extendedSymTypeReady.get();
	}

	public boolean isCustomerFieldsListReady() {
		return customerFieldListReady.get();
	}


	/**
	 * Subscribes each supported currency symbol with exchange code 95, then USDUS both with and
	 * without it; only after all of these are subscribed does it mark currencies ready and test
	 * whether the server events can be unregistered.
	 */
	class SubscribeThread extends Thread {
		@Override
		public void run() {
			Collection<String> currencySymbols = Currencies.getSupportedCurrencyExchangeSymbols();
			for (String currency : currencySymbols) {
				subscribeCurrency(currency, true);
			}
			subscribeCurrency(USDUS_STRING, true);
			subscribeCurrency(USDUS_STRING, false);
			UserDataImpl.this.currenciesReady.set(true);
			UserDataImpl.this.canUnregisterServerEvents();
		}

		private void subscribeCurrency(String currency, boolean includeExchange) {
			SymbologyInfo symbologyInfo = new SymbologyInfo(currency);
			symbologyInfo.setIdType("T");
			if (includeExchange) {
				symbologyInfo.setExchangeCode(95);
			}
			SymbolData symbolData = getPortfolio().addSymbolChangedListener(symbologyInfo, exchangeSymbolListener);
			subscribedSymbols.add(symbolData);
		}
	}

	/**
	 * Listens on the currency subscriptions and patches only a USDUS symbol whose resolution
	 * reported an error.
	 */
	class UserSymbolChangedListener implements NSymbolChangedListener {

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			if (USDUS_STRING.equals(symbologyInfo.getSymbologySymbolString()) && event.getError() != 0) {
				fixUSDUS(event.getSymbolData());
			}
		}

		/**
		 * Marks the failed USDUS symbol as resolved locally: the symbol name is set, the error
		 * codes are cleared, exchange 95 and price base 40 are applied, and each listed price
		 * attribute gets 1 stamped with the current time in epoch seconds.
		 */
		private void fixUSDUS(SymbolData symbolData) {
			symbolData.getTSymInfo().setSymbol(USDUS_STRING);
			symbolData.getTSymInfo().setErrorCode(0);
			symbolData.getTSymInfo().setResolveErrorCode(0);
			symbolData.getTSymInfo().setExchange(95);
			symbolData.getTSymInfo().setMatchingString(symbolData.getSubscribedSymbolString());
			symbolData.setServerPriceBase(40);
			symbolData.setDisplayPriceBase(40);
			symbolData.putPriceAttribute(116, 1L, true, symbolData.getTSymInfo(),
					(int) (System.currentTimeMillis() / 1000));
			symbolData.putPriceAttribute(35, 1L, true, symbolData.getTSymInfo(),
					(int) (System.currentTimeMillis() / 1000));
			symbolData.putPriceAttribute(34, 1L, true, symbolData.getTSymInfo(),
					(int) (System.currentTimeMillis() / 1000));
			symbolData.putPriceAttribute(104, 1L, true, symbolData.getTSymInfo(),
					(int) (System.currentTimeMillis() / 1000));
			symbolData.putPriceAttribute(108, 1L, true, symbolData.getTSymInfo(),
					(int) (System.currentTimeMillis() / 1000));
		}

		/**
		 * A mask of 0, returned unchanged.
		 */
		@Override
		public int getChangeTypeMask() {
			return 0;
		}
	}

	@Override
	public void triggerByMessage(String msg) {
		sdController.triggerByMessage(msg);
	}

	/**
	 * Subscriber on the event-bus library's ServerEventBus; its fields persist between events, and
	 * they track which completion events have arrived and whether the currency subscription has
	 * already started.
	 */
	class ServerEventSubscriber {
		private boolean didSubscribe = false;
		private boolean currenciesComplete = false;
		private boolean exchangesComplete = false;

		//
		// CustomerFieldList events
		//
		private AtomicInteger companyCount = new AtomicInteger(0);

		@Subscribe
		public void handleCustomerFieldListServerEvent(CustomerFieldListReadCompleteEvent event) {
			StringOut.println("@@@@ CustomerFieldList Complete");
			UserDataImpl.this.customerFieldListReady.set(true);
			canUnregisterServerEvents();
		}

		/**
		 * Counts down the number of companies set by the start event. For example, a start count
		 * of 3 goes 2, 1, 0, and the third progress event posts the complete event; progress
		 * events arriving after that count below 0 and post it again.
		 */
		@Subscribe
		public void handleCustomerFieldListServerEvent(CustomerFieldListReadProgressEvent event) {
			StringOut.println("@@@@ CustomerFieldList progress " + companyCount.get());
			if (companyCount.decrementAndGet() <= 0) {
				ServerEventBus.getInstance().post(new CustomerFieldListReadCompleteEvent());
			}
		}

		@Subscribe
		public void handleCustomerFieldListServerEvent(CustomerFieldListReadStartEvent event) {
			StringOut.println("@@@@ CustomerFieldList Start " + event.getCompanyCount());
			// Determine the number of server requests we are expecting (1 per company).
			companyCount.set(event.getCompanyCount());
		}

		//
		// LME events
		//
		@Subscribe
		public void handleLMEServerEvent(LMECompleteEvent event) {
			StringOut.println("@@@@ LME Information Complete");
			UserDataImpl.this.lMEReady.set(true);
			canUnregisterServerEvents();
		}

		//
		// Extended Symbol Type events
		//
		@Subscribe
		public void handleExtendedSymTypeServerEvent(ExtendedSymTypeCompleteEvent event) {
			StringOut.println("@@@@ Extended Symbol Type Information Complete");
			UserDataImpl.this.extendedSymTypeReady.set(true);
			canUnregisterServerEvents();
		}

		/**
		 * Currency subscriptions need both the currencies and the exchanges to be complete;
		 * whichever event comes second starts them.
		 */
		@Subscribe
		public void handleCurrencyServerEvent(CurrenciesCompleteEvent event) {
			StringOut.println("@@@@ Currencies Complete");
			currenciesComplete = true;
			if (SKIP_CURRENCY_SUBSCRIPTIONS) {
				UserDataImpl.this.currenciesReady.set(true);
				canUnregisterServerEvents();
			} else {
				subscribeAllCurrencies();
			}
		}

		@Subscribe
		public void handleExchangeServerEvent(ExchangesCompleteEvent event) {
			StringOut.println("@@@@ Exchanges Complete");
			exchangesComplete = true;
			if (SKIP_CURRENCY_SUBSCRIPTIONS) {
				UserDataImpl.this.currenciesReady.set(true);
				canUnregisterServerEvents();
			} else {
				subscribeAllCurrencies();
			}
		}

		/**
		 * didSubscribe makes sure only one SubscribeThread starts, even if both completion events
		 * arrive more than once.
		 */
		private void subscribeAllCurrencies() {
			if (exchangesComplete && currenciesComplete && !didSubscribe) {
				didSubscribe = true;
				SubscribeThread thread = new SubscribeThread();
				thread.start();
			}
		}
	}

	/**
	 * Unregisters only when all four readiness flags are true; each completion handler calls this,
	 * so the last one to finish does the unregistering.
	 */
	private void canUnregisterServerEvents() {
		StringOut.println("@@@@ unregistger server events? : " + "lme =" + isLMEReady() + ", currency" + " and exchages ="
				+ isCurrencyAndExhangeDataReady() + ", customer field lists =" + isCustomerFieldsListReady() + ", extendedSymType ="
				+ isExtendedSymTypeReady());
		if (isLMEReady() && isCurrencyAndExhangeDataReady() && isCustomerFieldsListReady() && isExtendedSymTypeReady()) {
			unregisterServerEvents();
		}
	}
	
	public void setSettingCacheIsReady(boolean isReady) {
		this.settingCacheIsReady.set(isReady);
	}
	
	public boolean getSettingCacheIsReady() {
		return this.settingCacheIsReady.get();
	}
	
	@Override
	public void setIs2017LoadFirstTime(boolean isFirstTime) {
		this.is2017LoadFirstTime.set(isFirstTime);
	}

	@Override
	public boolean getIs2017LoadFirstTime() {
		return this.is2017LoadFirstTime.get();
	}

	@Override
	public boolean getIsLoadFirstTime() {
		return this.isLoadFirstTime.get();
	}
	
	@Override
	public void setIsLoadFirstTime(boolean isFirstTime) {
		this.isLoadFirstTime.set(isFirstTime);
	}

	@Override
	public void setLoginEndMillis() {
		this.loginEndMillis = System.currentTimeMillis();
	}
	
	@Override
	public long getLoginBeginMillis() {
		return this.loginBeginMillis;
	}
	
	@Override
	public long getLoginEndMillis() {
		return this.loginEndMillis;
	}
	
	@Override
	public void setSeverConnectionInfo(String serverConnInfo) {
		this.serverConnectionInfo = serverConnInfo;
	}
	
	@Override
	public String getSeverConnectionInfo() {
		return this.serverConnectionInfo;
	}

	@Override
	public List<String> batchSave(List<HasASettingsData> hsdList, UserObject userObj, boolean save2017Tables, StatusComponent sc) {
		return sdController.batchSave(hsdList, userObj, save2017Tables, sc);
	}

	@Override
	public List<String> batchDelete(List<HasASettingsData> hsdList, UserObject userObj, boolean delete2017Tables, StatusComponent sc) {
		return sdController.batchDelete(hsdList, userObj, delete2017Tables, sc);
	}

	@Override
	public long getUserIDLong() {
		return sdController.getUserIDLong();
	}

	@Override
	public String getAuthServerName() {
		return sdController.getAuthServerName();
	}

	@Override
	public String getSSServerName() {
		return sdController.getSSServerName();
	}

	@Override
	public int getSSPort() {
		return sdController.getSSPort();
	}
	@Override
	public void setUserAccessToken(CryptStore token) {
		userAccessToken = token;
	}

	@Override
	public CryptStore getUserAccessToken() {
		return getUserAccessToken(false);
	}

	@Override
	public CryptStore getUserAccessToken(boolean isPingFederate) {
		if (isPingFederate) {
			if (idpAccessToken != null && !idpAccessToken.isAccessTokenNullOrEmpty()) {
				return idpAccessToken.getAccessToken();
			} else {
				return null;
			}
		} else {
			return userAccessToken;
		}
	}

	@Override
	public void setAuthServiceIP(String ip) {
		authServiceIP = ip;
	}

	@Override
	public void setAuthServiceDNSName(String name) {
		authServiceDNSName = name;
	}

	@Override
	public String getAuthServiceIP(String ip) {
		return authServiceIP;
	}

	@Override
	public String getAuthServiceDNSName(String name) {
		return authServiceDNSName;
	}

	@Override
	public String getOESystemName() {
		return oeSystemName;
	}

	public void setOESystemName(String systemName) {
		oeSystemName = systemName;
	}

	@Override
	public long getSettingLoadCount() {
		return settingLoadCount;
	}

	@Override
	public void setSettingLoadCount(long loadCount) {
		settingLoadCount = loadCount;
	}

	/**
	 * Values below 1 are stored as 1, so any recorded load time reads as ready.
	 */
	@Override
	public void setSettingsDataTimeMillis(long time) {
		if (time < 1) {
			time = 1;
		}
		settingsLoadTime.set(time);
	}

	@Override
	public long getSettingsDataTimeMillis() {
		return settingsLoadTime.get();
	}

	public boolean isSettingsDataReady() {
		return isSettingsDataReadyPrivate();
	}

	/**
	 * Sources that are not a UserDataImpl always count as ready.
	 */
	public static boolean isSettingsDataReady(DataSource userData) {
		boolean ready = true;
		if (userData instanceof UserDataImpl) {
			ready = ((UserDataImpl) userData).isSettingsDataReady();
		}
		return ready;
	}

	private boolean isSettingsDataReadyPrivate() {
		return getSettingsDataTimeMillis() != 0;
	}
	
	@Override
	public long getMDLoginTimeMillis() {
		return this.mdLoginMillis;
	}

	@Override
	public void setTempView2017Tables(boolean value) {
		SettingsDataController.blowUpToFixThis();
		tempView2017Tables = value;
	}

	@Override
	public boolean getTempView2017Tables() {
		return tempView2017Tables;
	}

	/**
	 * Compares the last element of the user.dir path with "default".
	 */
	public static boolean isExecutionFolderDefault() {
		final String userDir = System.getProperty("user.dir");
		final File currentFile = new File(userDir);
		return currentFile.isDirectory() && currentFile.getName().equals(DEFAULT);
	}

	public static boolean isExecutionFolderRelease() {
		final String userDir = System.getProperty("user.dir");
		final File currentFile = new File(userDir);
		return currentFile.isDirectory() && currentFile.getName().equals(RELEASE);
	}

	/**
	 * A working directory named "default" is replaced by its parent; if the directory is then
	 * named "release", that path is used, otherwise the releasePathForEclipse system property,
	 * otherwise null. For example, ".../release/default" yields ".../release".
	 */
	public static Path getReleasePath() {
		final String releasePathProperty = System.getProperty("releasePathForEclipse");

		Path path = null;
		final File tempFile = new File("");
		File currentFile = tempFile.getAbsoluteFile();

		// If we're running in the default path, use its parent.
		if (currentFile.isDirectory() && currentFile.getName().toString().equals(DEFAULT)) {
			currentFile = tempFile.getAbsoluteFile().getParentFile();
		}

		if (currentFile.isDirectory() && currentFile.getName().toString().equals(RELEASE)) {
			path = currentFile.toPath();
		} else if (releasePathProperty != null) {
			path = Paths.get(releasePathProperty);
		}

		return path;
	}

	public static String getReleaseVersion() {
		String version = null;
		final Path path = getReleasePath();
		if (path != null) {
			version = SystemCheck.getRentazoVersion(path);
		}

		return version;
	}
	/**
	 * Uses the release path when there is one; otherwise it reads the version from the working
	 * directory and then from the jar, and returns null only if both of those fail.
	 */
	public static String getLauncherReleaseVersion() {
		String version = "0.0.0";
		final Path path = getReleasePath();
		
		if (path != null) {
			version = SystemCheck.getDClientVersion(path);
		}else
		{	
			File tempFile = new File("");
			File currentFile = tempFile.getAbsoluteFile();
			version = SystemCheck.getDClientVersion(currentFile.toPath());
			if(version==null)
			{
				version=SystemCheck.getDClientJarVersion();
			}
		}

		return version;
	}

	public static String getDefaultVersion() {
		String version = null;

		final Path defaultPath = getDefaultPath();
		if (defaultPath != null) {
			version = SystemCheck.getRentazoVersion(defaultPath);
		}

		return version;
	}

	/**
	 * The "default" folder inside the release path, or null when there is no release path.
	 */
	public static Path getDefaultPath() {
		Path defaultPath = null;

		final Path releasePath = getReleasePath();
		if (releasePath != null) {
			defaultPath = releasePath.resolve(DEFAULT);
		}

		return defaultPath;
	}

	public static String getArchiveVersion() {
		String version = null;

		final Path archivePath = getArchivePath();
		if (archivePath != null) {
			version = SystemCheck.getRentazoVersion(archivePath);
		}

		return version;
	}

	/**
	 * The "archive" folder inside the release path, or null when there is no release path.
	 */
	public static Path getArchivePath() {
		Path archivePath = null;

		final Path releasePath = getReleasePath();
		if (releasePath != null) {
			archivePath = releasePath.resolve(ARCHIVE);
		}

		return archivePath;
	}

	/**
	 * Points to "rollBackAndLaunch.bat" in the app-data directory; the file is not checked for
	 * existence.
	 */
	public static Path getRollBackAndLaunchScriptFilePath() {
		File appDataDirectory = HomeDirectoryUtil.findRentazoAppDataDirectory();
		return appDataDirectory.toPath().resolve("rollBackAndLaunch.bat");
	}

	/**
	 * Destroys each held secret store and then drops the reference, and clears the TPP,
	 * entitlement and subscriber maps. It also resets static state (companyId, master user, login
	 * response, cached startup, mail and statistics properties), so other instances lose these
	 * too.
	 */
	public void destroy() {

		featureData.set(null);
		synchronized (userIDLockObject) {
			if (this.userID != null) {
				this.userID.destroy();
				this.userID = null;
			}
		}
		synchronized (passwordLockObject) {
			if (this.password != null) {
				this.password.destroy();
				this.password = null;
			}
		}
		synchronized (proxyUserIDLockObject){
			if(this.proxyUserID != null) {
				this.proxyUserID.destroy();
				this.proxyUserID = null;
			}
		}
		synchronized (proxyPasswordLockObject) {
			if(this.proxyPassword != null) {
				this.proxyPassword.destroy();
				this.proxyPassword = null;
			}
		}

		UserDataImpl.companyId = 0;

		this.domain = null;
		this.authenticationToken = null;
		this.authenticationTokenTime = 0;
		this.tokenExpire = 0;

		if (this.userAndDomain != null) {
			this.userAndDomain.destroy();
			this.userAndDomain = null;
		}
		if (this.userAccessToken != null) {
			this.userAccessToken.destroy();
		}
		this.userAccessToken = null;

		this.authServiceIP = null;
		this.authServiceDNSName = null;

		this.oeSystemName = null;

		this.idpURL = null;
		if (this.idpClientId != null) {
			this.idpClientId.destroy();
			this.idpClientId = null;
		}

		if (this.idpClientSecret != null) {
			this.idpClientSecret.destroy();
			this.idpClientSecret = null;
		}

		if (this.idpAccessToken != null) {
			this.idpAccessToken.destroy();
			this.idpAccessToken = null;
		}

		if (this.idpCodeVerifier != null) {
			this.idpCodeVerifier.destroy();
			this.idpCodeVerifier = null;
		}
		if (this.tppAccessMap != null) {

			Collection<ThirdPartyPartnerAccess> tppaccesses = this.tppAccessMap.values();

			for(ThirdPartyPartnerAccess tpp : tppaccesses) {
				if (tpp != null) {
					tpp.destroy();
				}
			}
			tppaccesses.clear();
			this.tppAccessMap.clear();
			this.tppAccessMap = null;
		}

		if(tppServiceMap != null) {
			Collection<TPPService> tppServices = this.tppServiceMap.values();

			for(TPPService tppService : tppServices) {
				if (tppService != null) {
					tppService.closeService();
				}
			}
			tppServices.clear();
			this.tppServiceMap.clear();
			this.tppServiceMap = null;
		}

		if (this.restServiceEntitlements != null) {
			this.restServiceEntitlements.destroy();
			this.restServiceEntitlements = null;
		}
		if (this.integratedHtmlEntitlementMap != null) {
			this.integratedHtmlEntitlementMap.clear();
			this.integratedHtmlEntitlementMap = null;
		}

		if ((OEMessageLogon)this.oeLogon != null) {
			((OEMessageLogon)this.oeLogon).destroy();
			this.oeLogon = null;
		}

		this.subscribers = null;
		this.symbolSubscribers = null;
		groupNames = null;
		// After this, the next getStartupProperties call reloads the file from disk.
		startupProperties = null;
		mailProperties = null;
		launchStatisticsProperties = null;
		launchStatisticsPropertiesName = null;
		if (UserDataImpl.masterUser != null) {
			UserDataImpl.masterUser = null;
		}
		loginResponseHashTable = null;
		if (this.portfolio != null) {
			this.portfolio.cleanup();
		}


		this.serverConnectionList = null;
		this.bloombergConnection = null;
		this.subscribedSymbols = null;

		this.lmeCalendar = null;

		this.userEntitlements = null;


		if (this.sdController != null) {
			this.sdController.destroy();
			this.sdController = null;
		}

		if (this.userProxyData != null) {
			this.userProxyData.destroy();
			this.userProxyData = null;
		}
	}

	/**
	 * Returns the held token itself, not a copy.
	 */
	@Override
	public IdentityProviderUserAccessToken getIdPUserToken() {
		synchronized (idpAccessTokenLockObject) {
			return this.idpAccessToken;
		}
	}


	@Override
	public void setIdPUserToken(IdentityProviderUserAccessToken pfToken) {
		synchronized (idpAccessTokenLockObject) {
			this.idpAccessToken = pfToken;
		}
	}


	/**
	 * Returns a new list with the entries' values, so callers can iterate it without holding the
	 * lock.
	 */
	@Override
	public List<IntegratedHtmlEntitlement> getIntegratedHtmlEntitlementList() {
		List<IntegratedHtmlEntitlement> returnList = new ArrayList<>();
		synchronized (integratedHtmlEntitlemenLockObject) {
			for (Map.Entry<String, IntegratedHtmlEntitlement> entry : integratedHtmlEntitlementMap.entrySet()) {
				returnList.add(entry.getValue());
			}
		}
		return returnList;
	}

	/**
	 * Null when the map is empty or has no entry for the id.
	 */
	@Override
	public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement(String entitlementId) {
		synchronized (integratedHtmlEntitlemenLockObject) {
				return integratedHtmlEntitlementMap.isEmpty() ? null : integratedHtmlEntitlementMap.get(entitlementId);
		}
	}



	/**
	 * Recreates the map if destroy has cleared it.
	 */
	@Override
	public void setHtmlEntitlement(String integratedHtmlId, IntegratedHtmlEntitlement integratedHtml) {
		synchronized (integratedHtmlEntitlemenLockObject) {
			if (this.integratedHtmlEntitlementMap == null) {
				this.integratedHtmlEntitlementMap = new HashMap<>();
			}
			this.integratedHtmlEntitlementMap.put(integratedHtmlId, integratedHtml);
		}
	}

	@Override
	public boolean hasIntegratedHtmlEntitlements() {
		synchronized (integratedHtmlEntitlemenLockObject) {
				return this.integratedHtmlEntitlementMap != null && !integratedHtmlEntitlementMap.isEmpty();
		}
	}

	public boolean isRestHtmlEntitlementsReady() {
		return restHtmlEntitlementsReady.get();
	}

	@Override
	public RestServiceEntitlements getRestServiceEntitlements() {
		return restServiceEntitlements;
	}

	@Override
	public void setRestServiceEntitlements(RestServiceEntitlements restServiceEntitlements) {
		this.restServiceEntitlements = restServiceEntitlements;
	}

	/**
	 * Fetches entitlements on a new thread only for IdP, integrated or PMS logins with feature 184
	 * enabled, and not in the SDK build; every path ends by setting restHtmlEntitlementsReady.
	 * When the entitlement service has not been created, the flag is set without fetching
	 * anything.
	 */
	@Override
	public void requestRestServiceEntitlements() {

		if ((this.isUsingIdentityProvider() || this.isIntegratedLogin() || isPmsIntegratedLogin()) &&
				isThirdPartyEnabled() && !Util.isVersionSDK()) {
			new Thread() {
				@Override
				public void run() {
					StringOut.println("Getting Rest Service Entitlements...");
					String userEntitlementValues = null;
					restServiceEntitlements = new RestServiceEntitlements();
					boolean noExceptionThrown = true;
					RestEntitlementService restEntitlementService = RestEntitlementService.getInstance();
					if (restEntitlementService.isServiceCreated()) {
						try {
							userEntitlementValues = restEntitlementService.getUserEntitlements();
							if (userEntitlementValues != null) {
								restServiceEntitlements.addIdLists(userEntitlementValues);
								populateIntegratedHtmlEntitlement(restEntitlementService);
								populateRestEntitlementList(restEntitlementService);
							}
						} catch (Exception e) {
							if (userEntitlementValues == null) {
								userEntitlementValues = "no user assigned entitlements returned (i.e. call returned null).";
							}
							UserDataUtil.handleGetRestServiceEntitlementException(e,
									"requestRestServiceEntitlementListsByUser entitlement service returned: " + userEntitlementValues);
							noExceptionThrown = false;
						} finally {
							setRestHtmlEntitlementsReady(noExceptionThrown);
						}
					} else {
						restHtmlEntitlementsReady.set(true);
					}
				};
			}.start();
		} else {
			this.restHtmlEntitlementsReady.set(true);
		}
	}

	/**
	 * Waits in 500 ms steps, at most 3000 ms, for the HTML entitlement map to reach the size of
	 * the id list. For example, with 4 ids and 2 entries it sleeps up to six times and stops early
	 * once the map holds 4. After an exception there is no wait, and the flag is set in every
	 * case.
	 */
	public void setRestHtmlEntitlementsReady(boolean noExceptionThrown) {
		int elapsedTime = 0;
		while (noExceptionThrown &&
				restServiceEntitlements.ishtmlEntitlementIdListNotNull() &&
				restServiceEntitlements.getIntegratedHtmlList().size() > this.integratedHtmlEntitlementMap.size() &&
				elapsedTime < 3000) {
			try {
				Thread.sleep(500); //elapsed time shouldn't exceed 3000
				elapsedTime += 500;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				StringOut.println("Thread interrupted while waiting for loading.");
				break;
			}
		}
		if (elapsedTime >= 3000) {
			StringOut.println("setRestHtmlEntitlementsReady did not load all HTML as elapsed wait time took longer than 3000 milliseconds.");
		}
		this.restHtmlEntitlementsReady.set(true);
	}
	/**
	 * Starts one asynchronous request per id and discards the return value; the waiting loop in
	 * setRestHtmlEntitlementsReady counts entries added through setHtmlEntitlement.
	 */
	private void populateIntegratedHtmlEntitlement(RestEntitlementService restEntitlementService) {
		if 	(restServiceEntitlements.ishtmlEntitlementIdListNotNull()) {

			List<String> list = restServiceEntitlements.getIntegratedHtmlList();

			for (String id : list) {
				CompletableFuture.runAsync(() -> {
					try {
						restEntitlementService.getIntegratedHtmlEntitlement(id);
					} catch (Exception e) {
						UserDataUtil.handleGetRestServiceEntitlementException(e, "populateIntegratedHtmlEntitlement");
					}
				});
			}
		} else {
			StringOut.println("populateIntegratedHtmlEntitlement: User has NO html entitlements.");
		}
	}

	/**
	 * Fetches the entitlements for the id list and stores them; a failure is passed to
	 * UserDataUtil.handleGetRestServiceEntitlementException.
	 */
	private void populateRestEntitlementList(RestEntitlementService restEntitlementService) {
		if (restServiceEntitlements.isRestEntitlementIdListNotNull()) {
			try {
				restServiceEntitlements.setEntitlements(restEntitlementService.getEntitlement(restServiceEntitlements.printUserEntitlementsList()));
				restServiceEntitlements.printEntitlements();
			} catch (Exception e) {
				UserDataUtil.handleGetRestServiceEntitlementException(e, "populateRestEntitlementList");
			}
		} else {
			StringOut.println("populateRestEntitlementList: User has NO entitlements.");
		}
	}

	@Override
	public void initializeServices() {
		//To be used for third party services to initialize.
	}

	/**
	 * Requests a token only while the static IdP flag is set.
	 */
	@Override
	public void requestIdPAccessToken(GrantType grantType) {
		if (isUsingIdentityProvider()) {
			IdentityProviderController.requestUserAccessToken(grantType);
		}
	}

	private static AtomicBoolean hasPingFederateToken = new AtomicBoolean(false);
	/**
	 * Sets the static flag when feature 188 or 184 is enabled; nothing here clears it, so it stays
	 * true for later instances.
	 */
	private void setUsePingFederate() {
		boolean enabled = isFeatureEnabled(188)
				|| isFeatureEnabled(184);
		if (enabled) {
			hasPingFederateToken.set(true);
		}
	}

	@Override
	public boolean isUsingIdentityProvider() {
		return hasPingFederateToken.get();
	}

	@Override
	public boolean isThirdPartyEnabled() {
		return isFeatureEnabled(184);
	}

	@Override
	public boolean isIntegratedHtmlEnabled() {
		return isThirdPartyEnabled() && hasIntegratedHtmlEntitlements();
	}

	/**
	 * Looks for exchangeID in the list held at market-data entitlement key 14; this needs
	 * userEntitlements to have been set.
	 */
	@Override
	public boolean isAuthorizedExchange(int exchangeID) {
		List<?> entitledExchanges = (List<?>) this.userEntitlements.getMDEntitlement(14);
		return entitledExchanges.contains(exchangeID);
	}

	@Override
	public CryptStore getIdPClientIDStore() {
		synchronized (idpClientIDLockObject) {
			return this.idpClientId;
		}
	}



	@Override
	public void setIdPClientID(String pfClientID) {

		synchronized (idpClientIDLockObject) {
			if (this.idpClientId != null) {
				this.idpClientId.destroy();
			}
			this.idpClientId = new CryptStore(pfClientID);
		}
	}

	@Override
	public CryptStore getIdPCodeVerifierStore() {
		synchronized (idpCodeVerifierLockObject) {
			return this.idpCodeVerifier;
		}
	}

	@Override
	public CryptStore getIdPClientSecretStore() {
		synchronized (idpClientSecretLockObject) {
			return this.idpClientSecret;
		}
	}


	@Override
	public void setIdPClientSecret(String pfClientSecret) {
		synchronized (idpClientSecretLockObject) {
			if (this.idpClientSecret != null) {
				this.idpClientSecret.destroy();
			}
			this.idpClientSecret = new CryptStore(pfClientSecret);
		}
	}

	@Override
	public String getIdPURL() {
		return this.idpURL;
	}


	@Override
	public void setIdPURL(String pfURL) {
		this.idpURL = pfURL;
	}




	@Override
	public String getPFValidatorId() {
		return this.pfValidatorId;

	}



	@Override
	public void setPFValidatorId(String pfValidatorId) {
		this.pfValidatorId = pfValidatorId;
	}




	@Override
	public String getPFAtmId() {
		return this.pfAtmId;

	}

	@Override
	public void setPFAtmId(String pfAtmId) {
		this.pfAtmId = pfAtmId;
	}



	@Override
	public String getPFEnvironment() {
		return this.pfEnvironment;
	}


	@Override
	public void setPFEnvironment(String pfEnvironment) {
		this.pfEnvironment = pfEnvironment;
	}


	@Override
	public void setIdpScope(String pfScope) {
		this.idpScope = pfScope;
	}



	@Override
	public String getIdpScope() {
		return this.idpScope;
	}

	/**
	 * Recreates the map if destroy has cleared it; true when no access entry exists yet for
	 * tokenId.
	 */
	@Override
	public boolean needTpp(String tokenId) {
		if (tppAccessMap == null) {
			tppAccessMap = new HashMap<>();
		}
		synchronized (tppAccessLockObject) {
				return (!this.tppAccessMap.containsKey(tokenId));
		}
	}

	@Override
	public void addTpp(String tokenId, ThirdPartyPartnerAccess tppAccess) {
		if (tppAccessMap == null) {
			tppAccessMap = new HashMap<>();
		}
		synchronized (tppAccessLockObject) {
			this.tppAccessMap.put(tokenId, tppAccess);
		}
	}

	/**
	 * Map.replace changes only an existing entry; an unknown tokenId is ignored.
	 */
	@Override
	public void replaceTpp(String tokenId, ThirdPartyPartnerAccess tppAccess) {
		synchronized (tppAccessLockObject) {
			this.tppAccessMap.replace(tokenId, tppAccess);
		}
	}

	/**
	 * Null when the map is missing, empty, or has no entry for the id.
	 */
	@Override
	public ThirdPartyPartnerAccess getTpp(String tokenId) {
		synchronized (tppAccessLockObject) {
				return tppAccessMap != null && !tppAccessMap.isEmpty() ? this.tppAccessMap.get(tokenId) : null;
		}
	}

	@Override
	public void addTppService(String entitlementId, TPPService tppService) {
		if (tppServiceMap == null) {
			tppServiceMap = new HashMap<>();
		}
		synchronized (tppServiceLockObject) {
			this.tppServiceMap.put(entitlementId, tppService);
		}
	}

	@Override
	public TPPService getTppService(String entitlementId) {
		if (tppServiceMap == null) {
			tppServiceMap = new HashMap<>();
		}
		synchronized (tppServiceLockObject) {
			return this.tppServiceMap.get(entitlementId);
		}
	}

	@Override
	public RestEntitlement getRestServiceEntitlementById(String entitlementId) {
		return (restServiceEntitlements == null) ? null : restServiceEntitlements.getEntitlement(entitlementId);
	}

	@Override
	public RestEntitlement getRestServiceEntitlementByType(String type) {
		return (restServiceEntitlements == null) ? null : restServiceEntitlements.getEntitlementByType(type);
	}

	@Override
	public void requestBBGPriceMultipliers() {
		StringOut.println("Requesting Bloomberg Price multipliers...");
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestBBGPriceMultipliers();
	}

	@Override
	public List<BBGPriceMultiplier> getBBGPriceMultipliers() {
		return this.bloombergPriceMultipliers;
	}

	@Override
	public void setBBGPriceMultipliers(List<BBGPriceMultiplier> priceMultilpiers) {
		this.bloombergPriceMultipliers = priceMultilpiers;
	}

	private static AtomicBoolean forcedPasswordChange = new AtomicBoolean(false);

	@Override
	public void setForcedPasswordChange(boolean value) {
		forcedPasswordChange.set(value);
	}

	@Override
	public boolean getForcedPasswordChange() {
		return forcedPasswordChange.get();
	}

	/**
	 * compareAndSet makes only the first call after a forced password change request a new token
	 * and start the REST services; later calls do nothing until the flag is set again.
	 */
	@Override
	public void getIdPAccessTokenAfterPasswordChange() {
		if (forcedPasswordChange.compareAndSet(true, false)) {
			this.requestIdPAccessToken(GrantType.RESOURCE_OWNER_PASSWORD);
			initializeRestServices();
		}
	}

	@Override
	public void initializeRestServices() {
		this.requestRestServiceEntitlements();
		this.initializeServices();
	}

	private static AtomicBoolean isPmsIntegratedLogin = new AtomicBoolean(false);

	@Override
	public void setPmsIntegratedLogin(boolean value) {
		isPmsIntegratedLogin.set(value);
	}

	@Override
	public boolean isPmsIntegratedLogin() {
		return  isPmsIntegratedLogin.get();
	}

	private static AtomicBoolean isIntegratedLogin = new AtomicBoolean(false);

	@Override
	public boolean isIntegratedLogin() {
		return  isIntegratedLogin.get();
	}

	@Override
	public void setIntegratedLogin(boolean value) {
		isIntegratedLogin.set(value);
	}

	public boolean getIsTppAccessLoaded() {
		return isTppAccessLoaded.get();
	}

	public void setIsTppAccessLoaded(boolean value) {
		isTppAccessLoaded.set(value);
	}

	/**
	 * True only for IdP, integrated or PMS logins with feature 184 enabled and a non-null REST
	 * entitlement id list.
	 */
	@Override
	public boolean isThridPartyUsed() {
		return (this.isUsingIdentityProvider() || this.isIntegratedLogin() || isPmsIntegratedLogin()) &&
				this.isThirdPartyEnabled() &&
				this.restServiceEntitlements != null &&
				this.restServiceEntitlements.isRestEntitlementIdListNotNull();
	}

	@Override
	public void requestBBGTickIncrementOverrideExchanges() {
		StringOut.println("Requesting Bloomberg Tick Increment Overrides...");
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestBBGTickIncrementOverrides();
	}

	/**
	 * False when no override list has been set.
	 */
	@Override
	public boolean isBBGTickIncrementOverrideExchange(int exchangeID) {
		boolean result = false;
		if(this.bloombergTickIncrementOverrideExchanges != null) {
			return this.bloombergTickIncrementOverrideExchanges.contains(exchangeID);
		}
		return result;
	}

	@Override
	public void setBBGTickIncrementOverrideExchanges(List<Integer> overrideExchanges) {
		this.bloombergTickIncrementOverrideExchanges = overrideExchanges;
	}

	@Override
	public void setQuitting(boolean value) {
		isQuitting.set(value);
	}

	@Override
	public boolean getQuitting() {
		return  isQuitting.get();
	}

	/**
	 * Named pipes stay on only when requested and the held IdP access token is non-empty and is
	 * accepted by IdentityProviderUtil.isValidPmsUser. In every other case the flag is cleared and
	 * the inter-process service is closed. isEmsAccessToken changes only when named pipes stay on.
	 */
	@Override
	public void setIsUsingNamedPipes(boolean usingNamedPipes, boolean isEmsAccessToken) {

        boolean continueNamedPipe = true;
        if (usingNamedPipes) {
            if (idpAccessToken == null) {
                StringOut.println("InterProcess Communication (IPC) - no access token can't use named pipe");
                continueNamedPipe = false;
            } else {
                final CryptStore token = this.getIdPUserToken().getAccessToken();
                if (token.isNullOrEmpty()) {
                    StringOut.println("InterProcess Communication (IPC) - no access token can't use named pipe");
                    continueNamedPipe = false;
                } else {
                    continueNamedPipe = IdentityProviderUtil.isValidPmsUser(token);
                    StringOut.println("InterProcess Communication (IPC) - EMS/Rentazo token contains PortfolioOne user data: " + continueNamedPipe);
                }
            }
        } else {
			StringOut.println("InterProcess Communication (IPC) - no flag to use IPC");
			continueNamedPipe = false;
		}

        if (continueNamedPipe) {
            isUsingNamedPipes.set(usingNamedPipes);
            this.setIsEmsAccessToken(isEmsAccessToken);
        } else {
            isUsingNamedPipes.set(false);
            InterProcessCommunication.closeService();
            StringOut.println("InterProcess Communication (IPC) - no flag or PMS user data closing named pipe if open");
        }
	}

	@Override
	public boolean getIsUsingNamedPipes() {
		return  isUsingNamedPipes.get();
	}

	@Override
	public UserProxyData getUserProxyData() {
		return this.userProxyData;
	}

	@Override
	public boolean getIsEmsAccessToken() {
		return isEmsAccessToken.get();
	}

	@Override
	public void setIsEmsAccessToken(boolean value) {
		isEmsAccessToken.set(value);
	}

	/**
	 * Registers a new access-token subscriber on each call; init calls it once per instance.
	 */
	private void initInterConnectedTokenHandling() {
		StringOut.println("Event handling of user access tokens - using named pipes for inter-process communication between Rentazo/EMS and PMS applications");
		ServerEventBus.getInstance().register(new InterProcessCommunicationAccessTokenSubscriber());
	}

	@Override
	public void setSAPIUserCompany(int value) {
		userSAPICompany = value;
	}

	/**
	 * True when the SAPI company set through setSAPIUserCompany is above 0.
	 */
	@Override
	public boolean getIsSAPIUser() {
		return userSAPICompany > 0;
	}

	@Override
	public void requestSAPIStatus() {
		StringOut.println("Requesting BBG SAPI Connection Status...");
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestSAPIStatus();
	}

	@Override
	public boolean isSAPIConnected() {
		return isSAPIConnected.get();
	}

	@Override
	public void setSAPIConnected(boolean value) {
		isSAPIConnected.set(value);
	}

	@Override
	public void requestSAPIFromSecondaryConnections() {
		StringOut.println("Requesting BBG SAPI from Secondary Connections...");
		AuthSubscriber subscriber = (AuthSubscriber) getSubscriber("AuthSubscriber");
		subscriber.requestSAPIFromSecondaryConnections();
	}

}
