package com.rentazo.api;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.google.common.eventbus.Subscribe;
import com.rentazo.api.account.AccountsServiceImpl;
import com.rentazo.api.account.SDKAccountsService;
import com.rentazo.api.analytics.AnalyticsServiceImpl;
import com.rentazo.api.analytics.SDKAnalyticsService;
import com.rentazo.api.blockprint.BlockPrintServiceImpl;
import com.rentazo.api.blockprint.SDKBlockPrintService;
import com.rentazo.api.common.MDAuthInfo;
import com.rentazo.api.common.OEAuthInfo;
import com.rentazo.api.common.ServerIPAndPort;
import com.rentazo.api.entitlement.EntitlementServiceImpl;
import com.rentazo.api.entitlement.SDKEntitlementService;
import com.rentazo.api.filter.FilterServiceImpl;
import com.rentazo.api.filter.SDKFilterService;
import com.rentazo.api.history.HistoryServiceImpl;
import com.rentazo.api.history.SDKHistoryService;
import com.rentazo.api.ioi.IOIServiceImpl;
import com.rentazo.api.ioi.SDKIOIService;
import com.rentazo.api.mdepth.MarketDepthServiceImpl;
import com.rentazo.api.mdepth.SDKMarketDepthService;
import com.rentazo.api.oi.OrderImbalanceServiceImpl;
import com.rentazo.api.oi.SDKOrderImbalanceService;
import com.rentazo.api.orders.OrderEntryServiceImpl;
import com.rentazo.api.orders.SDKOrderEntryService;
import com.rentazo.api.ordertracking.OrderTrackingServiceImpl;
import com.rentazo.api.ordertracking.SDKOrderTrackingService;
import com.rentazo.api.pending.PendingOrderServiceImpl;
import com.rentazo.api.pending.SDKPendingOrderService;
import com.rentazo.api.portfolio.PortfolioTargetServiceImpl;
import com.rentazo.api.portfolio.SDKPortfolioTargetService;
import com.rentazo.api.position.PositionServiceImpl;
import com.rentazo.api.position.SDKPositionService;
import com.rentazo.api.settings.SDKSettingsService;
import com.rentazo.api.settings.SettingsServiceImpl;
import com.rentazo.api.symbol.SDKSymbolService;
import com.rentazo.api.symbol.SymbolServiceImpl;
import com.rentazo.api.vwap.SDKVWAPService;
import com.rentazo.api.vwap.VWAPServiceImpl;
import com.rentazo.common.data.NTimer;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerInfo;
import com.rentazo.event.ConnectionEvent;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldServerListCompleteListener;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SystemCheck;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.auth.ProxyAuthenticator;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.CurrencyConverterImpl;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfoRequestor;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.user.UserStates;
import com.rentazo.fa.event.ExchangesCompleteEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

public class SDKServiceFactory {
	/**
	 * Delay in milliseconds from a successful market data login until SystemCheckTask runs.
	 */
	private static final long systemCheckDelay = 10000;
	/**
	 * Limit in milliseconds on the wait for both exchange and field lists, checked every 100 ms.
	 */
	private static final long POST_LOGIN_START_TIMEOUT = 3000;

	/**
	 * Loading this holder, not SDKServiceFactory itself, creates the instance. The constructor's
	 * JVM-wide side effects therefore happen on the first getInstance call.
	 */
	private static final class LazyInitializationHolder {
		// the static initializer itself is synchronized by the JVM so no other synchronization is needed for the SDKServiceFactory instans itself
		private static SDKServiceFactory masterFactory = new SDKServiceFactory();
	}

	public static SDKServiceFactory getInstance() {
		return LazyInitializationHolder.masterFactory;
	}

	/**
	 * This is a method that existed before the SDKServiceFactory was a singleton. In order to not break some legacy code.
	 * It doesn't really get a master factory but the static instance of the singleton
	 * 
	 * @param mdInfo
	 *            the market data info (server, ip and login info) to use
	 * @return the SDKServiceFactory
	 * @throws IOException
	 *             if unable to connect
	 */
	@Deprecated
	public static SDKServiceFactory getMasterFactory(MDAuthInfo mdInfo) throws IOException {
		SDKServiceFactory factory = getInstance();
		factory.loginMarketData(mdInfo);
		return factory;
	}

	private final Object servicesLock = new Object();

	private SDKSymbolService symbolService = null;
	private SDKFilterService filterService = null;
	private SDKAccountsService accountsService = null;
	private SDKAnalyticsService analyticsService = null;
	private SDKOrderEntryService orderEntryService = null;
	private SDKPendingOrderService pendingOrderService = null;
	private SDKPortfolioTargetService portfolioTargetService = null;
	private SDKIOIService ioiService = null;
	private SDKVWAPService vwapService = null;
	private SDKBlockPrintService blockPrintService = null;
	private SDKSettingsService settingsService = null;
	private SDKEntitlementService entitlementService = null;
	private SDKPositionService positionService = null;
	private SDKMarketDepthService marketDepthService = null;
	private SDKHistoryService historyService = null;
	private SDKOrderImbalanceService orderImbalanceService = null;
	private SDKOrderTrackingService orderTrackingService = null;

	private final Object connectionsLock = new Object();

	private MDAuthInfo mdAuthInfo = null;
	private OEAuthInfo oeAuthInfo = null;

	private UserData userData = null;

	private long postLoginStart;

	private AtomicBoolean fieldsComplete = new AtomicBoolean(false);

	private AtomicBoolean exchangesComplete = new AtomicBoolean(false);

	// Used to signal when the allowable auth requests sequence has completed.
	private AtomicBoolean oeLogonComplete = new AtomicBoolean(false);

	/**
	 * Every construction registers another exchange subscriber and, in the SDK build, another
	 * connection listener. Instances other than the singleton add further registrations.
	 */
	protected SDKServiceFactory() {

		if (Util.isVersionSDK()) {
			setConsoleLogging();

			// need the custom logging for sdk version
			StringOut.setDelegate(new NStringOutDelegate());

			//Proxy authenticator code.
			String username = System.getProperty("java.net.socks.user.name");
			String password = System.getProperty("java.net.socks.password");

			// only set up when both authentication parameters have been passed
			if ((username != null) && (password != null)) {
				// Authenticator.setDefault is JVM-wide, so these credentials answer every
				// authentication request in the process, not only those from this SDK.
				Authenticator.setDefault(new ProxyAuthenticator(username, password));
			}
		}

		init();
	}

	private void setConsoleLogging() {
		String consoleLogging = System.getProperty("isConsoleLogging");
		// Any value other than "true", in any case, is overwritten with "false". So "yes" or "1"
		// turn console logging off.
		if (consoleLogging == null || !consoleLogging.equalsIgnoreCase("true")) {
			System.setProperty("isConsoleLogging","false");
		}

	}

	private void init() {
		// must be the first thing called as it sets up a statically accessible value for the sytem dpi
		ScaleUtil.getSystemDPI();

		ServerEventBus.getInstance().register(new ExchangeCompleteSubscriber());

		if (Util.isVersionSDK()) {
			// This system property is global to the JVM and stays set after cleanup.
			System.setProperty("skipReconnectConfirmDialog", Boolean.TRUE.toString());

			// this should be the last event handling to get set up
			EventRegistry.addListener("ServerConnection", new SDKServerConnectionListener(this));

		}
		
		//Set the currency converter
		OEFieldPrice.setCurrencyConveter(new CurrencyConverterImpl());
	}

	/**
	 * Turns string output on
	 */
	public void startLogging() {
		StringOut.setLogging(true);
	}

	/**
	 * Turns string output off
	 */
	public void stopLogging() {
		StringOut.setLogging(false);
	}

	/**
	 * Connects to the market data server
	 * 
	 * @param mdInfo
	 *            The market data info containing the username, password, domain and servers
	 * @return The user data
	 * @throws IOException
	 *             When unable to login for some reason
	 */
	public UserData loginMarketData(MDAuthInfo mdInfo) throws IOException {
		// The previous session is cleaned up with cleanupForShutdown false, so EventRegistry and
		// the main timer survive a re-login. The symbol, filter, market depth and history services
		// are still shut down, and their getters build new instances on the next call.
		if (null != userData) {
			cleanupMD(false);
		}
		List<ServerIPAndPort> servers = mdInfo.getServers();
		if (servers.size() == 0) {
			throw new IOException("No market data servers specified to log into");
		}

		// userData and mdAuthInfo are replaced before login is attempted. If login fails they stay
		// set, so a later cleanupMD still logs them out.
		userData = new UserData(new CryptStore(mdInfo.getUserName()), new CryptStore(mdInfo.getPassword()), mdInfo.getDomain(), servers);
		mdAuthInfo = mdInfo;

		exchangesComplete.set(false);
		fieldsComplete.set(false);
		int error = userData.login();
		if (error != ServerConstants.NERR_LOGIN_SUCCESS) {
			StringOut.println("Error logging into Market Data server -  :" + error);
		} else {
			StringOut.println("Logged in successfully to Market Data server");
		}
		if (ServerConstants.NERR_LOGIN_SUCCESS != error) {
			StringOut.println("Unable to login to any of the Market Data servers");
			throw new IOException("Error logging in. Error:" + error);
		} else {
			doPostLoginRequests(false);
			
			waitForSettingsListsNew(60000);
			
			// The start time is taken only after the settings wait, so the 3000 ms limit covers
			// just exchanges and fields. The whole login can therefore block for about 63 seconds.
			// The loop polls every 100 ms and ignores interrupts.
			postLoginStart = System.currentTimeMillis();
			while (!exchangesComplete.get() || !fieldsComplete.get()) {
				if (isPostLoginTimeout()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			StringOut.println("Exchanges complete : " + exchangesComplete.get() + " FieldList complete : " + fieldsComplete);
			// The task is scheduled once for each successful market data login, 10 seconds after
			// the lists have finished or timed out.
			NTimer.getMainTimer().schedule(new SystemCheckTask(), systemCheckDelay);
		}
		return userData;
	}

	private boolean isPostLoginTimeout() {
		boolean timedout = false;
		long nowTime = System.currentTimeMillis();
		if (nowTime - postLoginStart > POST_LOGIN_START_TIMEOUT) {
			timedout = true;
		}
		if (timedout) {
			StringOut.println("isPostLoginTimeout : " + timedout + " now " + nowTime + " start " + postLoginStart );
		}
		return timedout;
	}

	/**
	 * The completion listener is attached before the field requests are sent, so a fast reply
	 * still sets fieldsComplete. Both branches do the same steps; the first one runs them on a new
	 * thread.
	 */
	private void doPostLoginRequests(boolean runSeparateThread) {
		if (runSeparateThread){
			new Thread() {
				public void run() {
					FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber");
					fieldSubscriber.addFieldServerListCompleteListener(new SDKFieldServerListCompleteListener());
					fieldSubscriber.sendGetFieldCategories();
					fieldSubscriber.sendGetFieldFields();
					userData.checkSettingsSetup();
				}
				
			}.start();
		} else {
			FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber");
			fieldSubscriber.addFieldServerListCompleteListener(new SDKFieldServerListCompleteListener());
			fieldSubscriber.sendGetFieldCategories();
			fieldSubscriber.sendGetFieldFields();
			userData.checkSettingsSetup();
		}
	}

	/*
	 * Polls each settings collection until all list bodies are complete or the wait time runs out.
	 */
	private void waitForSettingsListOld(int maxWaitMsec){
		boolean allComplete = false;
		long currentTime = System.currentTimeMillis();
		long startTime = currentTime;
		long endTime = startTime + maxWaitMsec;
		do{
			allComplete = true;
			for (int i = 0; i < 49; i++){
				SettingsCollection settingsCollection = userData.getSettingsCollection(i);
				if (!settingsCollection.isListBodiesCompleted()){
					allComplete = false;
					break;
				}
			}
			if (!allComplete){
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			currentTime = System.currentTimeMillis();
		}while (!allComplete && currentTime < endTime);
		if (allComplete){
			StringOut.println("Get settings data complete : " + (currentTime - startTime));
		}
	}
	
	private void waitForSettingsListsNew(int maxWaitMsec){
		long currentTime = System.currentTimeMillis();
		long startTime = currentTime;
		long endTime = startTime + maxWaitMsec;
		final AtomicBoolean allComplete = new AtomicBoolean(false);
		// This is run on a new thread in case there is a lock.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					userData.waitForSettingsLists();
				} catch (IOException e) {
					e.printStackTrace();
				}
				allComplete.set(true);
			}
		}).start();
		do{			
			if (!allComplete.get()){
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			currentTime = System.currentTimeMillis();
		}while (!allComplete.get() && currentTime < endTime);
		
		// On timeout this records roughly maxWaitMsec plus up to one 250 ms sleep. With 60000
		// passed in, that is about 60000 to 60250 ms.
		long millisToLoad = currentTime - startTime;
		userData.setSettingsDataTimeMillis(millisToLoad);
		if (allComplete.get()){
			StringOut.println("Time to complete Settings Data load = " + millisToLoad + " millis");
		}else{
			StringOut.println("Error - Timeout waiting to complete Settings Data load after = " + millisToLoad + " millis");
		}
		
	}
	
	private void logoutMarketData() {
		userData.logout();
		userData.clearConnections();
		userData.dispose();
	}

	/**
	 * Connects to the order entry server
	 * 
	 * @param authInfo
	 *            The order entry info containing the username, password and servers
	 * @throws IOException
	 *             When unable to login for some reason
	 */
	public void loginOE(OEAuthInfo authInfo) throws IOException {
		// An empty list fails here, before any listener or requestor is installed.
		ArrayList<ServerIPAndPort> servers = authInfo.getServers();
		if (servers.size() == 0) {
			throw new IOException("No order entry servers specified to log into");
		}

		AuthenticationChangedListener authenticationChangedListener = new SDKAuthenticationChangedListener();
		//This will add the authentication changed listener to the auth process. The auth process will invoke this method and notify
		//us when the it has completed/failed
		OEServerConnectionImpl.addAuthenticationChangedListener(authenticationChangedListener);
		
		synchronized (connectionsLock) {
			oeAuthInfo = authInfo;
			oeLogonComplete.set(false);

			SDKAuthenticationInfoRequestor authenticationReq = new SDKAuthenticationInfoRequestor(authInfo);
			OEAuthenticator.setAuthentificationInfoRequestor(authenticationReq);

			OEAuthentificationInfo auInfo = new OEAuthentificationInfo();
			authenticationReq.getAuthentificationInfo(auInfo);

			try {
				// connect to the OE servers
				boolean connected = OEAuthenticator.synchronousLogin(null, 15000);
				if (!connected) {
					IOException logonFailed = new IOException("OE login failed");
					throw logonFailed;
				}
				StringOut.println("SDK OE connected:" + connected);
				StringOut.println("retrieving user accounts and destinations");
				// blocking on this lock, the AuthenticationChangedListener is invoked when the login sequence has reached a conclusion 
				synchronized (oeLogonComplete) {
					// Checking the flag under the same monitor that
					// SDKAuthenticationChangedListener uses to set it and call notifyAll means a
					// completion that arrived before this point is not missed. The wait has no
					// timeout, any exception from it is ignored, and the whole wait happens while
					// connectionsLock is held.
					if(!oeLogonComplete.get()){
						try{oeLogonComplete.wait();}
						catch(Exception e){}
					}
				}
				
				// wait until the pending OE tasks are done or have timed out
				waitForOETasks();
				registerTargetUserStatus();
				
				StringOut.println("SDK OE login complete");
				
			} catch (Exception e) {
				if (e instanceof IOException) {
					//If there was an exception thrown by the authentication process, throw it.

					throw (IOException) e;
				}
				
				e.printStackTrace();
			}
		}
	}
	
	private void waitForOETasks() {
		boolean complete = true;
		long startTime = System.currentTimeMillis();
		
		// The loop always waits at least 2000 ms and gives up on the algo cache after 5000 ms,
		// polling every 250 ms. For example, at 1500 ms it keeps waiting. At 3000 ms with the
		// cache loaded it stops. At 5100 ms with the cache still loading it stops anyway. So it
		// returns after roughly 2000 to 5250 ms.
		do {
			complete = true;
			
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < 2000) {
				// give the cache a chance to start or risk coming in quickly and think the work is already done when it isn't
				complete = false;
			}
			
			if (complete && !AlgoStrategyFixXmlCache.getInstance().isLoadComplete()) {
				complete = false;
			}
			
			if (!complete && elapsed > 5000) {
				complete = true;
			}
			
			if (!complete) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}				
			}			
		} while (!complete);
	}

	/**
	 * The auto-accept setting is read from the order entry defaults and is false when absent.
	 */
	private static void registerTargetUserStatus() {
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		boolean doAutoAccept = defaults.getBooleanProperty(null, "tms.autoAccept", false);

		// this has to be called prior to the registerUserState
		UserStates.setAutoAccept(doAutoAccept);
		UserStates.registerUserState(doAutoAccept, false, false, UserStates.getDarkPools());
	}
	
	class SDKAuthenticationChangedListener implements AuthenticationChangedListener{

		@Override
		public void authenticationChanged() {
			synchronized (oeLogonComplete) {
				StringOut.println("Login process complete");
				oeLogonComplete.set(true);
				oeLogonComplete.notifyAll();
			}
		}
		
	}

	/**
	 * Disconnects from the order entry server
	 */
	public void logoutOE() {
		OEAuthenticator.logoff();
		PendingDataCollection.getInstance().cleanup();
	}

	/**
	 * Retrieves any stored login properties. This will look for a sdkstartup.properties file in the current working directory.
	 * 
	 * @return The loaded properties. This will be null if there are any problems loading the proeprties or if they don't exist
	 */
	public MDAuthInfo getMarketDataLoginProperties() {
		MDAuthInfo mdAuthInfo = null;

		FileInputStream startupIS = null;
		try {
			Properties properties = null;
			try {
				// The file is resolved against the working directory. A missing file or any load
				// failure returns null rather than throwing.
				File startupFile = new File("sdkstartup.properties");
				if (startupFile.exists() == false) {
					return null;
				}
				startupIS = new FileInputStream(startupFile);
				properties = new Properties();
				properties.load(startupIS);
			} catch (Exception e) {
				return null;
			}

			if (properties != null) {
				String userName = properties.getProperty("MarketDataUsername");
				String password = properties.getProperty("MarketDataPassword");
				String domain = properties.getProperty("Domain");

				ArrayList<ServerIPAndPort> mdservers = new ArrayList<ServerIPAndPort>();

				// we allow up to four market data server
				try {
					// Only indexes 0 to 3 are read, and an entry with a missing or empty port is
					// skipped. A non-numeric port ends the loop, because the catch is outside it.
					// For example, ports 0="9000", 1="abc", 2="9001" keep only server 0. An IP may
					// be null when only a port is given.
					for (int i = 0; i < 4; i++) {
						String serverIP = properties.getProperty("MarketDataServerIP" + i);
						String serverPortString = properties.getProperty("MarketDataServerPort" + i);

						if ((serverPortString != null) && (serverPortString.length() != 0)) {

							int serverPort = Integer.valueOf(serverPortString);

							mdservers.add(new ServerIPAndPort(serverIP, serverPort));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				mdAuthInfo = new MDAuthInfo(userName, password, domain, mdservers);
			}
		} finally {
			if (startupIS != null) {
				try {
					startupIS.close();
				} catch (IOException ex) {
				}
			}
		}

		return mdAuthInfo;

	}

	/**
	 * Retrieves any stored login properties. This will look for a sdkstartup.properties file in the current working directory.
	 * 
	 * @return The loaded properties. This will be null if there are any problems loading the properties or if they don't exist
	 */
	public OEAuthInfo getOELoginProperties() {
		OEAuthInfo oeAuthInfo = null;

		FileInputStream startupIS = null;
		try {
			Properties properties = null;

			try {
				File startupFile = new File("sdkstartup.properties");
				if (startupFile.exists() == false) {
					return null;
				}
				startupIS = new FileInputStream(startupFile);

				properties = new Properties();
				properties.load(startupIS);
			} catch (Exception e) {
				return null;
			}

			if (properties != null) {
				String userName = properties.getProperty("OrderEntryUsername");
				String password = properties.getProperty("OrderEntryPassword");

				ArrayList<ServerIPAndPort> oeservers = new ArrayList<ServerIPAndPort>();

				// we allow up to four order entry servers
				try {
					for (int i = 0; i < 4; i++) {
						String serverIP = properties.getProperty("OEServerIP" + i);
						String serverPortString = properties.getProperty("OEServerPort" + i);

						if ((serverPortString != null) && (serverPortString.length() != 0)) {

							int serverPort = Integer.valueOf(serverPortString);

							oeservers.add(new ServerIPAndPort(serverIP, serverPort));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if (password == null) {
					return null;
				}
				oeAuthInfo = new OEAuthInfo();
				oeAuthInfo.setUserName(userName);
				oeAuthInfo.setPassword(password.toCharArray());
				oeAuthInfo.setServers(oeservers);
			}
		} finally {
			if (startupIS != null) {
				try {
					startupIS.close();
				} catch (IOException ex) {
				}
			}
		}

		return oeAuthInfo;

	}

	/**
	 * Sends a request to the server for the custom fields
	 * 
	 * @param company
	 *            The company to retrieve custom fields for
	 */
	public void sendCustomFieldsByCompanyRequest(String company) {
		userData.sendCustomFieldsByCompanyRequest(company);
	}

	/**
	 * Sends the specified data to the server
	 * 
	 * @param dataType
	 *            The type of data
	 * @param buffer
	 *            The data to send
	 */
	public void sendCustomFieldsDataRequest(int dataType, ByteBuffer buffer) {
		// the buffer's current position is taken as the size of the data written into it,
		// which is copied into a byte array and passed along

		int sizeOfArray = buffer.position();
		// The buffer is read from index 0 up to the caller's current position, regardless of
		// limit. For example, after writing 12 bytes the position is 12, and a 12-byte array is
		// sent. get cannot underflow, because a buffer's limit is never below its position. If the
		// caller has already flipped the buffer, the position is 0 and an empty array is sent.
		// Afterwards the position is back at the same value.
		buffer.position(0);
		byte[] data = new byte[sizeOfArray];
		buffer.get(data);

		userData.sendCustomFieldsDataRequest(dataType, data);
	}

	/**
	 * Cleans up and general closing logic
	 */
	public void cleanup() {
		cleanup(true);
	}

	/**
	 * Only cleanupMD acts on the flag. With true it clears EventRegistry and cancels the main
	 * timer. cleanupOE and cleanupOther ignore it.
	 */
	private void cleanup(boolean cleanupForShutdown) {
		cleanupOE(cleanupForShutdown);
		cleanupMD(cleanupForShutdown);
		cleanupOther(cleanupForShutdown);
	}
	
	public void cleanupOther(boolean cleanupForShutdown) {
		synchronized (servicesLock){
			if (vwapService != null){
				vwapService.shutdown();
				vwapService = null;
			}
			if (blockPrintService != null){
				blockPrintService.shutdown();
				blockPrintService = null;
			}
			if(settingsService != null){
				settingsService.shutdown();
				settingsService = null;
			}
			if(entitlementService != null){
				entitlementService.shutdown();
				entitlementService = null;
			}
		}
	}

	/**
	 * connectionsLock and servicesLock are taken one after the other, never nested. When
	 * mdAuthInfo is null no logout happens, even if userData is set.
	 */
	public void cleanupMD(boolean cleanupForShutdown) {
		synchronized (connectionsLock) {
			if (mdAuthInfo != null) {
				logoutMarketData();
				mdAuthInfo = null;
			}
		}

		synchronized (servicesLock) {
			if (symbolService != null) {
				symbolService.shutdown();
				symbolService = null;
			}

			if (filterService != null) {
				filterService.shutdown();
				filterService = null;
			}

			if (marketDepthService != null) {
				marketDepthService.shutdown();
				marketDepthService = null;
			}
			if (historyService != null) {
				historyService.shutdown();
				historyService = null;
			}
			if (orderImbalanceService != null) {
				orderImbalanceService.shutdown();
				orderImbalanceService = null;
			}

			if (cleanupForShutdown) {
				EventRegistry.clearRegistry();

				// killing Timers in a library just doesn't seem like a good practice
				// probably fine given our current usage, but feels like a weakness in the design
				NTimer.getMainTimer().cancel();
			}
		}
	}

	public void cleanupOE(boolean cleanupForShutdown) {
		synchronized (connectionsLock) {
			if (oeAuthInfo != null) {
				logoutOE();
				oeAuthInfo = null;
			}
		}
		synchronized (servicesLock) {
			if (accountsService != null) {
				accountsService.shutdown();
				accountsService = null;
			}
			if (analyticsService != null) {
				analyticsService.shutdown();
				analyticsService = null;
			}

			if (null != orderEntryService) {
				orderEntryService.shutdown();
				orderEntryService = null;
			}

			if (null != positionService) {
				positionService.shutdown();
				positionService = null;
			}

			if (null != orderTrackingService) {
				orderTrackingService.shutdown();
				orderTrackingService = null;
			}

			if (null != portfolioTargetService) {
				portfolioTargetService.shutdown();
				portfolioTargetService = null;
			}

			if (null != pendingOrderService) {
				pendingOrderService.shutdown();
				pendingOrderService = null;
			}

			if (null != ioiService) {
				ioiService.shutdown();
				ioiService = null;
			}
		}
	}
	
	/**
	 * The same info object is returned every time and the previous value is ignored, so every
	 * authentication attempt reuses the credentials given to loginOE. setParent does nothing.
	 */
	private static class SDKAuthenticationInfoRequestor implements OEAuthentificationInfoRequestor {
		private final OEAuthentificationInfo info;

		public SDKAuthenticationInfoRequestor(OEAuthentificationInfo infoIn) {
			info = infoIn;
		}

		@Override
		public OEAuthentificationInfo getAuthentificationInfo(OEAuthentificationInfo previous) {
			return info;
		}

		@Override
		public void setParent(Container parent) {
		}

	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	/**
	 * Get an instance of the symbol service. This will be connected to the server and ready for use
	 * 
	 * @return an active instance of the symbol service
	 */
	public SDKSymbolService getSymbolService() {
		// The service is created on the first call and reused until the matching cleanup method
		// clears the field. The next call after that builds a fresh instance. Every getter below
		// follows this rule.
		synchronized (servicesLock) {
			if (symbolService == null) {
				symbolService = new SymbolServiceImpl(this);
			}
		}

		return symbolService;
	}

	/**
	 * Get an instance of the Order Imbalance service. This will be connected to the server and ready for use
	 * 
	 * @return an active instance of the Order Imbalance service
	 */
	public SDKOrderImbalanceService getOrderImbalanceService() {
		synchronized (servicesLock) {
			if (orderImbalanceService == null) {
				orderImbalanceService = new OrderImbalanceServiceImpl(this);
			}
		}

		return orderImbalanceService;
	}

	/**
	 * Get an instance of the VWAP service. This will be connected to the server and ready for use
	 * 
	 * @return an active instance of the VWAP service
	 */
	public SDKVWAPService getVWAPService() {
		synchronized (servicesLock) {
			if (vwapService == null) {
				vwapService = new VWAPServiceImpl(this);
			}
		}

		return vwapService;
	}

	/**
	 * Get an instance of the block print service. This will be connected to the server and ready for use
	 * 
	 * @return an active instance of the block print service
	 */
	public SDKBlockPrintService getBlockPrintService() {
		synchronized (servicesLock) {
			if (blockPrintService == null) {
				blockPrintService = new BlockPrintServiceImpl(this);
			}
		}

		return blockPrintService;
	}

	/**
	 * Gets an instance of the filter service
	 * 
	 * @return the filter service
	 */
	public SDKFilterService getFilterService() {
		synchronized (servicesLock) {
			if (filterService == null) {
				filterService = new FilterServiceImpl(this);
			}
		}

		return filterService;
	}

	/**
	 * Get an instance of the accounts service. This will be connected to the server and ready for use
	 * 
	 * @return an active instance of the accounts service
	 */
	public SDKAccountsService getAccountsService() {
		synchronized (servicesLock) {
			if (accountsService == null) {
				accountsService = new AccountsServiceImpl(this);
			}
		}

		return accountsService;
	}

	/**
	 * Get an instance of the analytics service. This will be connected to the server and ready for use once it has loaded keys
	 * 
	 * @return an active instance of the analytics service
	 */
	public SDKAnalyticsService getAnalyticsService() {
		synchronized (servicesLock) {
			if (analyticsService == null) {
				analyticsService = new AnalyticsServiceImpl(this);
			}
		}

		return analyticsService;
	}

	/**
	 * Gets an instance of the order entry service
	 * 
	 * @return the order entry service
	 */
	public SDKOrderEntryService getOrderEntryService() {
		synchronized (servicesLock) {
			if (null == orderEntryService) {
				orderEntryService = new OrderEntryServiceImpl(this);
			}
		}

		return orderEntryService;
	}

	/**
	 * Gets an instance of the pending order service
	 * 
	 * @return the pending order service
	 */
	public SDKPendingOrderService getPendingOrderService() {
		synchronized (servicesLock) {
			if (null == pendingOrderService) {
				pendingOrderService = new PendingOrderServiceImpl(this);
			}
		}

		return pendingOrderService;
	}

	/**
	 * Gets an instance of the portfolio target service
	 * 
	 * @return the portfolio target service
	 */
	public SDKPortfolioTargetService getPortfolioTargetService() {
		synchronized (servicesLock) {
			if (null == portfolioTargetService) {
				portfolioTargetService = new PortfolioTargetServiceImpl(this);
			}
		}

		return portfolioTargetService;
	}

	/**
	 * Gets an instance of the IOI service
	 * 
	 * @return the IOI service
	 */
	public SDKIOIService getIOIService() {
		synchronized (servicesLock) {
			if (null == ioiService) {
				ioiService = new IOIServiceImpl(this);
			}
		}

		return ioiService;
	}

	/**
	 * Gets an instance of the settings service
	 * 
	 * @return the settings service
	 */
	public SDKSettingsService getSettingsService(){
		synchronized (servicesLock){
			if (settingsService == null){
				settingsService = new SettingsServiceImpl(this);
			}
		}
		return settingsService;
	}

	/**
	 * Gets an instance of the position service
	 * 
	 * @return the position service
	 */
	public SDKPositionService getPositionService() {
		synchronized (servicesLock) {
			if (positionService == null) {
				positionService = new PositionServiceImpl(this);
			}
		}

		return positionService;
	}

	/**
	 * Gets an instance of the order tracking service
	 * 
	 * @return the order tracking service
	 */
	public SDKOrderTrackingService getOrderTrackingService() {
		synchronized (servicesLock) {
			if (orderTrackingService == null) {
				orderTrackingService = new OrderTrackingServiceImpl(this);
			}
		}

		return orderTrackingService;
	}

	/**
	 * Gets an instance of the entitlement service
	 * 
	 * @return the entitlement service
	 */
	public SDKEntitlementService getEntitlementService() {
		synchronized (servicesLock) {
			if (entitlementService == null) {
				entitlementService = new EntitlementServiceImpl(this);
			}
		}

		return entitlementService;
	}

	public SDKMarketDepthService getMarketDepthService() {
		synchronized (servicesLock) {
			if (marketDepthService == null) {
				marketDepthService = new MarketDepthServiceImpl(this);
			}
		}

		return marketDepthService;
	}

	/**
	 * Gets an instance of the history service
	 * 
	 * @return the history service
	 */
	public SDKHistoryService getHistoryService() {
		synchronized (servicesLock) {
			if (historyService == null) {
				historyService = new HistoryServiceImpl(this);
			}
		}

		return historyService;
	}

	public static void turnOffLogging() {
		// The cast assumes slf4j is bound to logback. With any other binding it throws
		// ClassCastException.
		Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
		if (rootLogger != null) {
			rootLogger.setLevel(Level.OFF);
		}
	}

	private class ExchangeCompleteSubscriber {

		@Subscribe
		public void handleExchangeComplete(ExchangesCompleteEvent e) {
			
			// Listeners are called before the flag is set, so a slow listener also delays the
			// exchange wait in loginMarketData.
			SDKServiceEvent event = new SDKServiceEvent(1);
			notifyServiceEventListeners(event);
			
			exchangesComplete.set(true);
		}

	}

	private class SDKServerConnectionListener extends EREventListener {
		public SDKServerConnectionListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject e) {
			if (e instanceof ConnectionEvent)
				doEvent((ConnectionEvent) e);
		}

		private void doEvent(ConnectionEvent e) {

			SDKServiceConnectionEvent connectionEvent = null;

			ServerInfo serverInfo = e.getServerInfo();

			SDKServerInfo.ConnectionType type = SDKServerInfo.ConnectionType.MARKET_DATA;

			// server type 16 is an order entry server
			if (serverInfo.getType() == 16) {
				type = SDKServerInfo.ConnectionType.ORDER_ENTRY;
			}

			SDKServerInfo sdkServerInfo = new SDKServerInfo(type, serverInfo.getIpAddress(), serverInfo.getPort());

			// Statuses 1, 2, 3 and 5 are passed through unchanged and 6 is remapped. Any other
			// status, including 4, produces no SDK event.
			switch (e.getConnectStatus()) {
			case 1:
				connectionEvent = new SDKServiceConnectionEvent(1, sdkServerInfo);
				break;
			case 2:
				connectionEvent = new SDKServiceConnectionEvent(2, sdkServerInfo);
				break;
			case 3:
				connectionEvent = new SDKServiceConnectionEvent(3, sdkServerInfo);
				break;
			case 5:
				connectionEvent = new SDKServiceConnectionEvent(5, sdkServerInfo);
				break;
			case 6:
				// connection status 6 is reported as SDK event type 4
				connectionEvent = new SDKServiceConnectionEvent(4, sdkServerInfo);
				break;
			default:
				break;
			}

			if (connectionEvent != null) {
				notifyConnectionListeners(connectionEvent);
			}

			if (e.getConnectStatus() == 3) {
			}
		}
	}

	private CopyOnWriteArrayList<SDKServiceConnectionListener> connectionListeners = new CopyOnWriteArrayList<SDKServiceConnectionListener>();

	public void addConnectionListener(SDKServiceConnectionListener connectionListener) {
		connectionListeners.add(connectionListener);
	}

	public void removeConnectionListener(SDKServiceConnectionListener connectionListener) {
		connectionListeners.remove(connectionListener);
	}

	private void notifyConnectionListeners(SDKServiceConnectionEvent event) {
		// Iteration runs over a snapshot, so listeners may add or remove themselves during
		// notification. An exception from one listener stops delivery to the rest.
		for (SDKServiceConnectionListener connectionListener : connectionListeners) {
			connectionListener.connectionUpdate(event);
		}
	}

	private CopyOnWriteArrayList<SDKServiceEventListener> serviceListeners = new CopyOnWriteArrayList<SDKServiceEventListener>();

	public void addServiceEventListener(SDKServiceEventListener serviceEventListener) {
		serviceListeners.add(serviceEventListener);
	}

	public void removeServiceEventListener(SDKServiceEventListener serviceEventListener) {
		serviceListeners.remove(serviceEventListener);
	}

	private void notifyServiceEventListeners(SDKServiceEvent event) {
		for (SDKServiceEventListener serviceEventListener : serviceListeners) {
			serviceEventListener.serviceEvent(event);
		}
	}

	/**
	 * This reuses the UserData from the last loginMarketData, so it needs that call to have run
	 * first. It repeats none of the post-login requests or waits.
	 */
	public void reconnectMD() throws IOException {
		int error = userData.login();
		if (ServerConstants.NERR_LOGIN_SUCCESS != error) {
			StringOut.println("Unable to login to any of the Market Data servers");
			throw new IOException("Error logging in. Error:" + error);
		}
	}

	class SDKFieldServerListCompleteListener implements FieldServerListCompleteListener{

		@Override
		public void fieldServerListComplete() {
			fieldsComplete.set(true);
		}
	}
	
	/**
	 * Each run builds and starts a new SystemCheck.
	 */
	class SystemCheckTask extends TimerTask {

		@Override
		public void run() {
			SystemCheck systemCheck = new SystemCheck();
			systemCheck.start();
		}

	}

}
