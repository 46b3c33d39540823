package com.rentazo.fa.data.tm.debug;

import com.google.common.base.Splitter;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.log.LogbackUtils;
import com.rentazo.fa.data.oe.CurrencyConverterImpl;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.util.StringOut;

import java.util.EnumMap;
import java.util.List;

public class MarketLogin extends Login {

	/**
	 * Has the same value as Login.LOCALHOST, which is the constant orDefaultTo compares against.
	 */
	public static final String LOCALHOST = "127.0.0.1";

	/**
	 * These are shared, mutable builders. Calling a setter on them changes the static instance for
	 * every later user, as the username set on SAVBETA below does.
	 */
	public static final MarketLoginBuilder DIRECTFEED = MarketLogin.builder().address("directfeed.example");
	public static final MarketLoginBuilder SAVBETA = MarketLogin.builder().address("savbeta.example");
	public static final MarketLogin MOCK_LOGIN = MarketLogin.builder().username(new CryptStore("nobody")).address(LOCALHOST).build();

	final String domain;


	public static final String CLIENT_JUNIT_01_DEFAULT_LOG_CONFIG = "../0.0-View/config/logback.xml";
	/**
	 * This must stay below SAVBETA, because static fields initialize in textual order and SAVBETA
	 * would still be null above it.
	 */
	public static MarketLogin CLIENT_JUNIT_01_MARKET_LOGIN =
			SAVBETA.username(new CryptStore("testuser01"))
			.build();





	public MarketLogin(final MarketLoginBuilder builder) {
		super(builder);
		this.domain = builder.domain;
	}

	public String getDomain() {
		return this.domain;
	}

	@Override
	public void login() {
		MarketLogin.login(this);
	}

	@Override
	public MarketLogin orDefaultTo(final Login defaultLogin) {
		// If the default is returned, it must be a MarketLogin, otherwise this cast throws
		// ClassCastException.
		return (MarketLogin) super.orDefaultTo(defaultLogin);
	}




	/**
	 * returns an enum map view of this login
	 */
	@Override
	EnumMap<LoginKey, String> getKeyValues() {
		final EnumMap<Login.LoginKey, String> keyValues = super.getKeyValues();
		keyValues.put(LoginKey.DOMAIN, this.domain);
		return keyValues;
	}

	public UserData toUserData(){
		return new UserData(new CryptStore(getUsername()), new CryptStore(getPassword()), getDomain(), getAddress(), getPort().intValue());
	}

	/**
	 * Waits up to 2 s, then 5 s, then 5 s more while requests are pending, and afterwards tears
	 * down regardless of how many remain.
	 */
	public void logoff() {
		final DataSource userData = UserData.getMasterUser();

		if (userData == null) {
			return;
		}

		final NServerConnection routerConnection = userData.getCurrentServerConnection();

		if(routerConnection != null) {
			// No other thread can see this lock, so each wait is a plain timed pause. An interrupt
			// ends waiting and goes straight to teardown.
			final Object pendingRequestWaitSemaphore = new Object();
			try {
				int numberOfPendingRequests = routerConnection.getPendingRequestSize();
				StringOut.println("numberOfPendingRequests: " + numberOfPendingRequests);

				if(numberOfPendingRequests != 0) {
					synchronized(pendingRequestWaitSemaphore) {
						pendingRequestWaitSemaphore.wait(2000);
					}
				}

				numberOfPendingRequests = routerConnection.getPendingRequestSize();

				if(numberOfPendingRequests != 0) {
					StringOut.println("numberOfPendingRequests (still): " + numberOfPendingRequests);

					synchronized(pendingRequestWaitSemaphore) {
						pendingRequestWaitSemaphore.wait(5000);
					}
				}
				numberOfPendingRequests = routerConnection.getPendingRequestSize();

				if(numberOfPendingRequests != 0) {
					StringOut.println("numberOfPendingRequests (still): " + numberOfPendingRequests);

					synchronized(pendingRequestWaitSemaphore) {
						pendingRequestWaitSemaphore.wait(5000);
					}
				}
			}
			catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			routerConnection.clearConnections();
		}

		EventRegistry.clearRegistry();
		UserData.setMasterUser(null);
	}


	public static MarketLoginBuilder builder(){
		return new MarketLoginBuilder();
	}


	public static class MarketLoginBuilder extends LoginBuilder<MarketLoginBuilder>
	{
		String domain = "exampleinc";



		public MarketLoginBuilder domain(final String aDomain){
			this.domain = aDomain;
			return self();
		}

		/**
		 * overridee to set strongly typed stuff
		 */
		@Override
		public MarketLoginBuilder set(final LoginKey loginKey, final String value) {
			// The superclass applies the common keys first; only DOMAIN is added here.
			super.set(loginKey, value);
			switch(loginKey) {
			case DOMAIN:
				this.domain = value;
				break;
			default:
				//ignore, consumned by superclass
				break;
			}

			return self();
		}

		@Override
		MarketLoginBuilder self(){
			return this;
		}

		public void login(){
			final MarketLogin marketLogin = new MarketLogin(this);
			marketLogin.login();
		}

		public  MarketLogin build(){
			return new MarketLogin(this);
		}
	}


	/**
	 * How to use:
	 *
	 * prepend all the key names with "mkt."  Any other kinds of key name prefixes are ignored.
	 *
	 * ie:
	 * mkt.username=aUsername
	 * mkt.password=aPassword
	 * mkt.address=127.0.0.1
	 * mkt.port=5600
	 * mkt.domain=myDomain
	 */
	public static MarketLogin from(final String... args) {
		final Splitter equalSplitter = Splitter.on('=');
		final Splitter dotSplitter = Splitter.on('.');

		final MarketLoginBuilder builder = new MarketLoginBuilder();

		//go through the args and set the values of the builder accordingly
		for (String arg : args) {
			// Each arg needs exactly one '='. "mkt.port=5600" and plain "port=5600" both set PORT,
			// "oe.port=5600" is skipped, and "mkt.a.b=x" uses "a". Values are not trimmed.
			final List<String> tokens = equalSplitter.splitToList(arg);
			if (tokens.size() == 2) {
				String left = tokens.get(0);
				//expect format : "mkt.xxx"
				final List<String> subTokens = dotSplitter.splitToList(left);
				if (subTokens.size() > 1) {
					if (!subTokens.get(0).equalsIgnoreCase("mkt")) {
						continue;
					}
					left = subTokens.get(1);
				}
				final String right = tokens.get(1);

				final LoginKey loginKey = LoginKey.getLoginKey(left.toUpperCase());
				if (loginKey != null) {
					builder.set(loginKey, right);
				}
			}
		}

		// With no usable args the builder's localhost default remains, so orDefaultTo in
		// loginOrElse picks the default.
		return builder.build();
	}



	/**
	 * parses the args and performs the equivalent of MarketLogin.from(args).orDefaultTo(defaultLoginBuilder);
	 *
	 * see {@link from}
	 * @param args - from main - see {@link from} for key=value format
	 * @param defaultLoginBuilder - providw a market login builder because it might have set fields that are not null, so we want to keep them
	 */
	public static void loginOrElse(final String[] args, final MarketLoginBuilder defaultLoginBuilder){
		// The default is built eagerly, even if the parsed args turn out to be used instead.
		MarketLogin.loginOrElse(args, defaultLoginBuilder.build());
	}

	/**
	 * parses the args and performs the equivalent of MarketLogin.from(args).orDefaultTo(defaultLogin);
	 *
	 * see {@link from}
	 */
	public static void loginOrElse(final String[] args, final MarketLogin defaultLogin){
		final MarketLogin marketLogin = MarketLogin.from(args).orDefaultTo(defaultLogin);
		MarketLogin.login(marketLogin);
	}



	public static void mockLogin(){
		UserData.setMasterUser(MarketLogin.MOCK_LOGIN.toUserData());

	}

	/**
	 * isSlf4j is also set by logConfig, so whichever runs last wins.
	 */
	public static void setQuietLogging(){
		System.setProperty("isSlf4j", "false");
		System.setProperty("isConsoleLogging", "false");
		System.setProperty("logFileName", "app.log");
		LogbackUtils.turnOff();
	}
	public static void login(final MarketLogin mktLogin){

		OEFieldPrice.setCurrencyConveter(new CurrencyConverterImpl());

		// The address must not be null here. A dummy login still registers the master user but
		// skips every server request below.
		final boolean isDummy = mktLogin == MOCK_LOGIN || mktLogin.address.equals(LOCALHOST);
		final UserData loginUserData = mktLogin.toUserData();
		loginUserData.login(isDummy);

		//put this in the master user registry so it can be found later
		UserData.setMasterUser(loginUserData);

		if (isDummy) {
			return;
		}

		//fetch the setting list
		loginUserData.readSettingList();

		final NServerConnection routerConnection = loginUserData.getCurrentServerConnection();
		routerConnection.sendGetTickRuleTables((short) 1317);
		final FieldServerSubscriber fieldSubscriber = ((FieldServerSubscriber) loginUserData.getSubscriber("FieldServerSubscriber"));
		fieldSubscriber.sendGetFieldCategories();
		fieldSubscriber.sendGetFieldFields();

		//start connecting the bloomberg stuff
		loginUserData.createBloombergConnection();
	}



	/**
	 * Sets up logging to use the supplied configfile and the new slf4j API
	 * @param configFile
	 */
	public static void logConfig(final String configFile) {
		// This only sets system properties, using a "file:" URL for the configuration path.
		System.setProperty("logback.configurationFile", "file:" + configFile);
		System.setProperty("isSlf4j", "true");
		System.setProperty("debug", "2");
	}

}
