/*
 * Keeps one lazily created, off-screen Chromium engine that every browser the application opens
 * shares, and filters that engine's network traffic by URL. The first getSharedEngine or
 * newBrowser call does four steps in order: it picks a fresh cache directory, builds the engine
 * options, starts the engine and applies the proxy check, then installs the network callbacks.
 * Each browser is registered in a static map together with a listener. The callbacks look up that
 * listener to get its trusted and send-token host lists and to let it edit request and response
 * headers. Requests with no browser, such as websockets, are judged only by isWebsocketUrlValid.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.connection.ConnectionUtil;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.CheckProxyServer;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.Language;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineClosed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.TimeoutException;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.net.event.RedirectResponseCodeReceived;
import com.teamdev.jxbrowser.net.event.RequestCompleted;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.net.event.ResponseStarted;
import com.teamdev.jxbrowser.net.proxy.DirectProxyConfig;
import com.teamdev.jxbrowser.net.proxy.Proxy;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;

public class JxBrowserSharedEngine {
	/**
	 * Returned by getLicenseKey and passed to the engine options builder.
	 */
	private static final String JXBROWSER_LICENSE_KEY = "YOUR_JXBROWSER_LICENSE_KEY";
	                                                                
	// Port used for remote debugging of the engine
	public static final int REMOTE_DEBUGGING_PORT = 9222;
	/**
	 * Chromium switch that lets pages served from localhost on the debugging port attach to the
	 * DevTools endpoint; it is only added when feature 164 is enabled.
	 */
	private static final String ALLOW_LOCALHOST_DEBUG = "--remote-allow-origins=http://localhost:" + REMOTE_DEBUGGING_PORT;

	/**
	 * Passed to HtmlUtil.showError in the response-code position when a request is cancelled
	 * before it is sent, since no real HTTP code exists yet.
	 */
	private static final int FAILED_ALLOWED_URL_CKECK = 5000;
	
	/**
	 * Used as the cache subdirectory, as the directory name prefix and as the debug logger's name.
	 */
	private static final String SHARED_ENGINE = "SharedEngine"; 
	/**
	 * The single shared engine; null until first use, and set back to null after a navigation
	 * timeout in newBrowser so that the next call builds a new one.
	 */
	private static Engine engine;
	/**
	 * Per-run user data directory; the EngineClosed handler reads it so that the directory is
	 * deleted when the engine closes.
	 */
	private static File dataCacheDir = null;	
		
	/**
	 * Holds the logger while an engine is live; when it is empty, debugPrint writes through
	 * StringOut instead.
	 */
	private static final AtomicReference<HtmlDebugPrint> debugLog  = new AtomicReference<>();
	/**
	 * Every network callback ignores a browser that is missing from this map or closed.
	 */
	private static Map <Browser, JxBrowserEngineListener> engineEventListeners = new ConcurrentHashMap<>();

	/**
	 * Kept so dispose can unsubscribe each network event listener.
	 */
	private static Subscription redirectSubscription;
	private static Subscription responseStartedSubscription;
	private static Subscription requestCompletedSubscription;
	private static Subscription responseBytesSubscription;
	
	/**
	 * Extra check that isSafeOrigin applies to hosts ending in the fixed domain. It allows one
	 * optional leading label of letters, digits or hyphens and a dot, then only the listed labels,
	 * each at most once and in this order, then the domain. For example app.prod. followed by the
	 * domain matches, while a.b. followed by the domain fails because b. is not a listed label.
	 */
	private static String regExp = "^[a-zA-Z0-9\\-]*[\\.]?(?:va\\.)?(?:ia\\.)?" +
									"(?:ut\\.)?(?:slc3\\.)?(?:hk\\.)?(?:sg\\.)?(?:gb\\.)?(?:uk\\.)?(?:ny5\\.)?" +
									"(?:nj2x\\.)?(?:dev\\.)?(?:sim\\.)?(?:test\\.)?(?:mirror\\.)?(?:prod\\.)?" +
									"tradedesk.example[a-zA-Z0-9\\-\\=\\?\\/]*$";
	
	/**
	 * Blocks instantiation; all members are static.
	 */
	private JxBrowserSharedEngine() {
		throw new IllegalStateException("Utility class");
	}

	public static String getLicenseKey() {
		return JXBROWSER_LICENSE_KEY;
	}
	
	/**
	 * Installs the logger before creating the engine so startup messages go through it, and
	 * registers a close handler that deletes the cache directory.
	 */
	private static Engine startEngine(EngineOptions.Builder optionsBuilder) {
		debugLog.set(new HtmlDebugPrint(SHARED_ENGINE, JxBrowserSharedEngine.class.getSimpleName()));

		// Also assigns the static field, so engine is set before privateGetSharedEngine stores the
		// return value.
		engine = Engine.newInstance(optionsBuilder.build());
		engine.on(EngineClosed.class, event -> {
		    debugPrint("OnDisposed event: " + event.toString());
		    if (dataCacheDir != null) {
		    	removeDataCacheDirectory(dataCacheDir);
		    }
		});
		return engine;
	}
	
	public static final Engine getSharedEngine() throws Exception {
		return privateGetSharedEngine();
	}
		
	/**
	 * Creates the engine on the first call; later calls return the same instance until the timeout
	 * path in newBrowser resets it. dataCacheDir must be assigned before getOptionsBuilder runs,
	 * because the builder reads its path for userDataDir, and the proxy and network setup need the
	 * started engine.
	 */
	private static final Engine privateGetSharedEngine() throws Exception {
		if(engine == null) {
			dataCacheDir = initDataCacheDirectory(SHARED_ENGINE, SHARED_ENGINE);
			EngineOptions.Builder optionsBuilder = getOptionsBuilder(); 
			engine = startEngine(optionsBuilder);
			checkProxy();			
			setNetworkActions();
		    debugPrint("Shared Engine Created");
		}
		return engine;
	}
	
	/**
	 * Builds off-screen options with the license key, the system language, the per-run data
	 * directory and a switch that disables Chromium's intensive wake-up throttling of background
	 * timers.
	 */
	private static final EngineOptions.Builder getOptionsBuilder() {
		Language language = JxBrowserSharedEngine.getDefaultSystemLanguage();
		
		EngineOptions.Builder optionsBuilder = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
				.licenseKey(JXBROWSER_LICENSE_KEY)
				.language(language)
				.userDataDir(Paths.get(dataCacheDir.getAbsolutePath()))
		        .disableTouchMenu()
				.addSwitch("--disable-features=\"IntensiveWakeUpThrottling\"");

		// Remote debugging on the fixed port, together with the origin switch, is enabled only
		// with feature 164.
		if (UserData.isFeatureEnabled(164)) {
			optionsBuilder.addSwitch(ALLOW_LOCALHOST_DEBUG)
					.remoteDebuggingPort(REMOTE_DEBUGGING_PORT);
		}

		// Incognito stays on unless the HTML_INCOGNITO system property holds something other than
		// true (case ignored); for example -DHTML_INCOGNITO=false turns it off.
		String incognito = System.getProperty("HTML_INCOGNITO");
		if (incognito == null || incognito.equalsIgnoreCase("true")) {
			optionsBuilder.enableIncognito();
		}
	    
		return optionsBuilder;
	}
	
	/**
	 * Runs only when CheckProxyServer.isDoProxy is true. It forces a direct connection, then asks
	 * CheckProxyServer to test the configuration against the engine. Status -2 and any other
	 * nonzero code are only logged, and engine startup continues in every case.
	 */
	private static final void checkProxy() {
		if(CheckProxyServer.isDoProxy()) {

			// Configure proxy settings, using a direct connection
			Proxy proxy = engine.proxy();
			proxy.config(DirectProxyConfig.newInstance());
			
			int proxyStatus = new CheckProxyServer().checkProxyConfig(engine);
			if(proxyStatus == -2) {
				debugPrint("Proxy authentication prompt canceled by user during shared engine check.");
				// proceed with the load
			} else if(proxyStatus != 0) {
				debugPrint("Error Connecting to proxy services, Code: " + proxyStatus);
			}
		}
	}
	
	/**
	 * Wires the engine's network layer to the static checks below. The three callbacks decide each
	 * request, and the four event subscriptions only log progress or, for redirects, validate the
	 * target.
	 */
	private static final void setNetworkActions() {
		// Set the URL request callback
		Network network = engine.network();
		
		// Cancels the request outright when beforeUrlRequestCallback returns false; by then that
		// method has already shown an error.
		network.set(BeforeUrlRequestCallback.class, (BeforeUrlRequestCallback) (params) -> {
			// Return proceed() to continue request processing on different websites,
			// or cancel() to cancel it.
			if(beforeUrlRequestCallback(params)) {
		        return BeforeUrlRequestCallback.Response.proceed();
			} else {
		        return BeforeUrlRequestCallback.Response.cancel();
			}
		});

		network.set(BeforeStartTransactionCallback.class, (BeforeStartTransactionCallback) (params) -> {
			// Copied into a mutable list so the browser's listener can add or change headers; the
			// copy is sent back through override only when beforeStartTransaction returns true.
			List<HttpHeader> httpHeaders = new ArrayList<HttpHeader>(params.httpHeaders());
			Optional<Browser> optionalBrowser = params.urlRequest().browser();
			String url = params.urlRequest().url();
			if(beforeStartTransaction(optionalBrowser, httpHeaders, url)){
				return BeforeStartTransactionCallback.Response.override(httpHeaders);
			} else {
				return BeforeStartTransactionCallback.Response.proceed();
			}
		});

		network.set(ReceiveHeadersCallback.class, (ReceiveHeadersCallback) (params) -> {
			// Same copy-then-override pattern as the transaction callback, applied to response
			// headers.
			List<HttpHeader> httpHeaders = new ArrayList<HttpHeader>(params.httpHeaders());
			Optional<Browser> optionalBrowser = params.urlRequest().browser();
			String url = params.urlRequest().url();
			int responseCode = params.responseCode();
			if(receiveHeaders(optionalBrowser, httpHeaders, url, responseCode)){
				return ReceiveHeadersCallback.Response.override(httpHeaders);
			} else {
				return ReceiveHeadersCallback.Response.proceed();
			}
		});

		// Redirect targets are validated here, and an invalid new URL triggers an error display
		// for the browser.
		redirectSubscription = network.on(RedirectResponseCodeReceived.class, event -> {
			redirectResponse(event.urlRequest().browser(), event.newUrl(), event.urlRequest().url(), event.responseCode());
		});

		responseStartedSubscription = network.on(ResponseStarted.class, event -> {
			completedReceivedResponses(event.urlRequest().browser(), event.urlRequest().url(), "ResponseStarted");
		});

		requestCompletedSubscription = network.on(RequestCompleted.class, event -> {
			completedReceivedResponses(event.urlRequest().browser(), event.urlRequest().url(), "RequestCompleted");
		});

		responseBytesSubscription = network.on(ResponseBytesReceived.class, event -> {
			completedReceivedResponses(event.urlRequest().browser(), event.urlRequest().url(), "ResponseBytesReceived");
		});

	}
	
	/**
	 * Guards against null params and against exceptions thrown while reading the request's
	 * browser, and turns both into an empty Optional.
	 */
	private static Optional<Browser> getOptionalBrowser(BeforeUrlRequestCallback.Params params) {
		Optional<Browser> optionalBrowser;
		
		if (params == null) {
			debugPrint("Parameters are null, returning empty optional.");
			optionalBrowser = Optional.empty();
		} else {
			try {
				optionalBrowser = params.urlRequest().browser();
			} catch (Exception e) {
				debugPrint("Error getting main frame from browser: " + e.getMessage());
				optionalBrowser = Optional.empty();
			}
		}
		return optionalBrowser;
	}
	
	// Blocks the request and shows an error when the URL is not valid
	private static final boolean beforeUrlRequestCallback(BeforeUrlRequestCallback.Params params) {
		boolean isSuccess = false;

		String url = params.urlRequest().url();

		// some main web browser calls don't have a browser
		Optional<Browser> optionalBrowser = getOptionalBrowser(params);

		// A null URL goes straight to the blocking branch, which reports it with
		// FAILED_ALLOWED_URL_CKECK as the code.
		if(url != null && isUrlValid(optionalBrowser, url)) {
			debugPrintTpp("BeforeUrlRequestCallback allowing URL: " + url, 2);
			isSuccess = true;
		} else {
			HtmlUtil.showError(optionalBrowser, null, url, FAILED_ALLOWED_URL_CKECK, engineEventListeners);
			debugPrint("BeforeUrlRequestCallback blocking URL: " + url);
		}
		return isSuccess;
	}
	
	/**
	 * For a registered, open browser, the listener may edit the outgoing headers only when the URL
	 * passes isSendTokenUrl; otherwise the method returns false and the headers go out unchanged.
	 * Browserless requests return isWebsocketUrlValid, and a true result sends back the unmodified
	 * copy.
	 */
	private static final boolean beforeStartTransaction(Optional<Browser> optionalBrowser, 
			List<HttpHeader> httpHeaders, String url) {
		boolean isSuccess = false;

		if(optionalBrowser.isPresent()) {
			Browser browser = optionalBrowser.get();
			if(!browser.isClosed() && engineEventListeners.containsKey(browser)) {
				if(url != null && isSendTokenUrl(optionalBrowser, url)) {
					debugPrintTpp("BeforeStartTransactionCallback URL: " + url, 2);
					JxBrowserEngineListener browserEngineListener = engineEventListeners.get(browser);
					if(browserEngineListener != null) {
						browserEngineListener.doBeforeStartTransactionCallback(httpHeaders);
					}
					isSuccess = true;
				}
			}
		} else {
			// Requests without a browser, such as websockets
			isSuccess = isWebsocketUrlValid(url);
		}
		return isSuccess;
	}
	
	/**
	 * Like beforeStartTransaction, but uses the stricter isUrlValid, passes the response headers
	 * to doReceiveHeadersCallback and shows an error with the real response code when the URL
	 * fails. Closed or unregistered browsers get no error and proceed.
	 */
	private static final boolean receiveHeaders(Optional<Browser> optionalBrowser, 
			List<HttpHeader> httpHeaders, String url, int responseCode) {
		boolean isSuccess = false;

		if(optionalBrowser.isPresent()) {
			Browser browser = optionalBrowser.get();
			if(!browser.isClosed() && engineEventListeners.containsKey(browser)) {
				if(url != null && isUrlValid(optionalBrowser, url)) {
					debugPrintTpp("ReceiveHeadersCallback URL: " + url + ", response code: " + responseCode, 2);
					JxBrowserEngineListener browserEngineListener = engineEventListeners.get(browser);
					if(browserEngineListener != null) {
						browserEngineListener.doReceiveHeadersCallback(httpHeaders);
					}
					isSuccess = true;
				} else {
					debugPrint("ReceiveHeadersCallback Error for URL: " + url + ", response code: " + responseCode);
					HtmlUtil.showError(optionalBrowser, null, url, responseCode, engineEventListeners);
				}
			}
		} else {
			// Requests without a browser, such as websockets
			isSuccess = isWebsocketUrlValid(url);
		}
		return isSuccess;
	}
	
	/**
	 * Validates the redirect target rather than the original URL; the listener receives both URLs
	 * and the response code.
	 */
	private static final boolean redirectResponse(Optional<Browser> optionalBrowser, 
			String newUrl, String url, int responseCode) {
		boolean isSuccess = false;

		if(optionalBrowser.isPresent()) {
			Browser browser = optionalBrowser.get();
			if(!browser.isClosed() && engineEventListeners.containsKey(browser)) {
				if(newUrl != null && isUrlValid(optionalBrowser, newUrl)) {
					JxBrowserEngineListener browserEngineListener = engineEventListeners.get(browser);
					if(browserEngineListener != null) {
						browserEngineListener.doRedirectReceivedCallback(newUrl, url, responseCode);
					}
					isSuccess = true;
				} else {
					HtmlUtil.showError(optionalBrowser, newUrl, url, responseCode, engineEventListeners);
				}
			}
		} else {
			// Requests without a browser, such as websockets
			isSuccess = isWebsocketUrlValid(url);
		}
		return isSuccess;
	}
	
	/**
	 * Only logs, at debug level 2; the ResponseStarted, RequestCompleted and ResponseBytesReceived
	 * subscriptions all share it.
	 */
	private static final void completedReceivedResponses(Optional<Browser> optionalBrowser, String url, String event) {
		debugPrintTpp("Received event: " + event + " for url - " + url, 2);
	}
	
	/**
	 * Returns DEFAULT_ALLOWED_LIST when the browser is absent, closed or unregistered, or has a
	 * null listener; otherwise it returns the listener's own list.
	 */
	public static final String[] getTrustedLocations(Optional<Browser> optionalBrowser) {
		if(optionalBrowser.isPresent()) {
			Browser browser = optionalBrowser.get();
			if(!browser.isClosed() && engineEventListeners.containsKey(browser)) {
				JxBrowserEngineListener browserEngineListener = engineEventListeners.get(browser);
				if(browserEngineListener != null) {
					return browserEngineListener.getTrustedLocations();
				}
			}
		}
		return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
	}
		
	/**
	 * Same rule as getTrustedLocations, but for the hosts whose requests may carry the listener's
	 * headers.
	 */
	public static final String[] getSendTokenLocations(Optional<Browser> optionalBrowser) {
		if(optionalBrowser.isPresent()) {
			Browser browser = optionalBrowser.get();
			if(!browser.isClosed() && engineEventListeners.containsKey(browser)) {
				JxBrowserEngineListener browserEngineListener = engineEventListeners.get(browser);
				if(browserEngineListener != null) {
					return browserEngineListener.getSendTokenLocations();
				}
			}
		}
		return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
	}
		
	/**
	 * Checks run in this order: a null or empty URL fails; if feature 164 is disabled, everything
	 * fails; feature 192 or a localhost debugging URL passes. Otherwise only ws: or wss: URLs
	 * pass, and only when their lowercased host passes isSafeOrigin against an entry of
	 * DEFAULT_ALLOWED_LIST. Per-browser lists are never consulted here.
	 */
	protected static final boolean isWebsocketUrlValid(String url) {
		if(url != null && !url.isEmpty()) {
			if(!UserData.getMasterUser().isFeatureEnabled(164)) {
				return false;
			} else if(UserData.getMasterUser().isFeatureEnabled(192) || isDebugUrl(url)) {
				return true;
			} else {
				if(url.startsWith("wss:") || url.startsWith("ws:")) {
					debugPrintTpp("Comparing wss/ws url: " + url + " to trusted locations.", 2);
					try {
						// URI parsing errors land in the catch and end in the final return false.
						String host = new URI(url).getHost();
						if(host == null) {
							debugPrint("Error parsing ws/wss URL, host is null: " + url);
							return false;
						}
						host = host.toLowerCase();

						for(String trusted : HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST) {
							if(isSafeOrigin(host, trusted)) {
								return true;
							}
						}
					} catch(Exception ex) {
						debugPrint("Error parsing URL: " + url);
					}
				} else {
					debugPrint("URL is not a wss or ws protocol, failed isWebsocketUrlValid: " + url);
				}
				return false;
			}
		} else {
			debugPrint("Failed isWebsocketUrlValid for null url.");
		}
		return false;
	}

	/**
	 * Inline base64 HTML data URLs pass first, then feature 192 or debug URLs pass. With a
	 * browser, the host must satisfy isSafeOrigin against one of that browser's trusted locations.
	 * A ws or wss URL that fails gets a second chance through isWebsocketUrlValid. Without a
	 * browser, isWebsocketUrlValid alone decides.
	 */
	public static final boolean isUrlValid(Optional<Browser> optionalBrowser, String url) {
		if(url != null && !url.isEmpty()) {
			if(url.startsWith("data:text/html;charset=utf-8;base64,")) {
				return true;
			} 
			
			if(UserData.getMasterUser().isFeatureEnabled(192) || isDebugUrl(url)) {
				return true;
			} 
			
			// If I have a browser, validate all URLs against a few domains
			if(optionalBrowser.isPresent()) {
				String[] trustedLoc = getTrustedLocations(optionalBrowser);
				for (int i = 0; i < trustedLoc.length; i++) {
					String listedURL = trustedLoc[i];
					try {
						// A malformed URL makes the URI constructor throw and fails the check at
						// once. An opaque URL such as mailto:x@y has a null host, which
						// isSafeOrigin rejects.
						String hostString = new URI(url).getHost();
						debugPrintTpp("Checking URL: " + url + " against trusted location: " + listedURL, 2);
						if(listedURL == null || !isSafeOrigin(hostString, listedURL))
							continue;
						return true;
					} catch (Exception ex) {
						debugPrintTpp("Error validating URL: " + url + ", " + ex.getMessage(), 2);
						return false;
					}  	
				}
				if(url.startsWith("ws:") || url.startsWith("wss:")) {
					return isWebsocketUrlValid(url);
				} else {
					debugPrint("Failed isURLValid for: " + url);
					return false;
				}
			} else {
				return isWebsocketUrlValid(url);
			}
		} else {
			debugPrint("Failed isURLValid for null url.");
			return false;
		}
	}
	
	/**
	 * Mirrors isUrlValid, but has no data-URL shortcut and uses plain hostMatches, so the
	 * fixed-domain pattern from isSafeOrigin is not applied to send-token hosts.
	 */
	private static final boolean isSendTokenUrl(Optional<Browser> optionalBrowser, String url) {
		if(url != null && !url.isEmpty()) {
			if(UserData.getMasterUser().isFeatureEnabled(192) || isDebugUrl(url)) {
				return true;
			} 
			
			if(optionalBrowser.isPresent()) {
				String[] trustedLoc = getSendTokenLocations(optionalBrowser);
				for (int i = 0; i < trustedLoc.length; i++) {
					String listedURL = trustedLoc[i];
					try {
						String hostString = new URI(url).getHost();
						debugPrintTpp("Checking URL: " + url + " against send token URLs: " + listedURL, 2);
						if(listedURL != null && hostMatches(hostString, listedURL)) {
							return true;
						}							
					} catch (Exception ex) {
						debugPrintTpp("Error validating send token URLs: " + url + ", " + ex.getMessage(), 2);
						return false;
					}  	
				}
				if(url.startsWith("ws:") || url.startsWith("wss:")) {
					return isWebsocketUrlValid(url);
				} else {
					debugPrint("Failed isSendTokenUrl for: " + url);
					return false;
				}
			} else {
				return isWebsocketUrlValid(url);
			}
		} else {
			debugPrint("Failed isSendTokenUrl for null url.");
			return false;
		}
	}
	
	/**
	 * Applies only with feature 164: it accepts ws, wss, http or https URLs whose text starts with
	 * localhost and the debugging port. It expects a non-null URL, which every caller here checks
	 * first.
	 */
	protected static boolean isDebugUrl(String url) {
		if(UserData.getMasterUser().isFeatureEnabled(164)) {
			if(url.startsWith("wss://localhost:" + REMOTE_DEBUGGING_PORT)
					|| url.startsWith("ws://localhost:" + REMOTE_DEBUGGING_PORT) 
					|| url.startsWith("http://localhost:" + REMOTE_DEBUGGING_PORT) 
					|| url.startsWith("https://localhost:" + REMOTE_DEBUGGING_PORT)) {
				debugPrintTpp("RETURN TRUE FOR DEBUGGING", 2);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The url parameter holds a host name. It must first pass hostMatches, and a host ending with
	 * the fixed domain must then also match regExp.
	 */
	protected static final boolean isSafeOrigin(String url, String listedURL) {       
		if(listedURL == null || !hostMatches(url, listedURL))
			return false;
		 
		// And this for additional checks			
		if(url.endsWith("tradedesk.example")) {
			return url.matches(regExp);
		}
			
		return true;
	}

	/**
	 * A host matches when it equals the entry or ends with it at a label boundary. For the entry
	 * foo.com, api.foo.com passes through .foo.com while evilfoo.com fails. An entry written
	 * .foo.com is used as it is, so it matches subdomains but not foo.com itself. The comparison
	 * is case-sensitive.
	 */
	private static boolean hostMatches(String host, String listed) {
		if(host == null || listed == null || listed.isEmpty()) {
			return false;
		}
		if(host.equals(listed)) {
			return true;
		}
		return listed.startsWith(".") ? host.endsWith(listed) : host.endsWith("." + listed);
	}

	/**
	 * Maps the default locale of the FORMAT category to an engine Language, and uses ENGLISH_US
	 * when no mapping exists or the lookup throws.
	 */
	public static Language getDefaultSystemLanguage() {
		//Specify the default system language as an engine option.
		Language language = null;
		try {
			Locale locale = Locale.getDefault(Locale.Category.FORMAT);
			Optional<Language> optionalLanguage = Language.of(locale);
			language = optionalLanguage.orElse(Language.ENGLISH_US);
		} catch (Exception e) {
			// do nothing
		}
		if(language == null) {
			language = Language.ENGLISH_US;
		}
		return language;
	}
	
	/**
	 * Ignores null arguments; a second call for the same browser replaces its listener.
	 */
	public static void addEngineEventListeners(Browser browser, JxBrowserEngineListener listener) {
		if(browser != null && listener != null) {
			engineEventListeners.put(browser, listener);
		}
	}
	
	/**
	 * Returns null instead of throwing when there is no master user or feature 190 is enabled. On
	 * a TimeoutException, the shared engine is closed and the static reference cleared so that the
	 * next call starts a new engine; this call then returns null.
	 */
	public static Browser newBrowser(JxBrowserEngineListener browserEngineListener) throws Exception {
		DataSource dataSource = UserData.getMasterUser();
		if(dataSource == null) {
			debugPrint("No UserData found, returning null browser");
			return null;
		} else if(dataSource.isFeatureEnabled(190)) {
			debugPrint("User has jxbrowser disable feature, returning null browser");
			return null;
		}

		Browser browser = null;
		try {
			browser = getSharedEngine().newBrowser();
			engineEventListeners.put(browser, browserEngineListener);
		} catch(TimeoutException tex) {
			// Assume the engine is bad and close it
			getSharedEngine().close();
			engine = null;
			printException(tex);
		}
		// Warns when feature 192 is on, because that flag makes each of the URL checks above pass.
		if(browser != null && UserData.getMasterUser().isFeatureEnabled(192)) {
			StringOut.printWarning("Warning: HTML Enhanced URL validation user opt out");
		}
		return browser;
	}

	/**
	 * Unregisters the browser before closing it, so network callbacks for it treat it as
	 * unregistered and no longer reach its listener.
	 */
	public static void closeBrowser(Browser browser) { 
		if(browser == null) {
			return;
		}
		engineEventListeners.remove(browser);
		if(!browser.isClosed()) {
			browser.close();
		}
	}
	
	/**
	 * Teardown order: unsubscribe events, remove the transaction callback, drop all listeners,
	 * close the engine if it is still open, then clear the cache directory and the logger. Does
	 * nothing when no engine exists.
	 */
	public static void dispose() {
		if(engine != null) {
			unsubscribeNetworkEvents();

			Network network = engine.network();
			if(network != null) {
				network.remove(BeforeStartTransactionCallback.class);
			}
			engineEventListeners.clear();
			if(!engine.isClosed()) {
				engine.close();
			}
			dataCacheDir = null;
			
			debugLog.set(null);
		}		
	}

	/**
	 * Each subscription is unsubscribed at most once and then nulled, so repeated calls are
	 * harmless.
	 */
	private static void unsubscribeNetworkEvents() {
		if(redirectSubscription != null && !redirectSubscription.isUnsubscribed()) {
			redirectSubscription.unsubscribe();
			redirectSubscription = null;
		}
		if(responseStartedSubscription != null && !responseStartedSubscription.isUnsubscribed()) {
			responseStartedSubscription.unsubscribe();
			responseStartedSubscription = null;
		}
		if(requestCompletedSubscription != null && !requestCompletedSubscription.isUnsubscribed()) {
			requestCompletedSubscription.unsubscribe();
			requestCompletedSubscription = null;
		}
		if(responseBytesSubscription != null && !responseBytesSubscription.isUnsubscribed()) {
			responseBytesSubscription.unsubscribe();
			responseBytesSubscription = null;
		}
	}

	/**
	 * Builds the path startup directory, temp, APPLICATIONS, subdirectory, then title joined by a
	 * hyphen to a timestamp, with spaces removed. The timestamp is the formatted date followed by
	 * epoch milliseconds, so each start gets a new name. Old sibling directories are queued for
	 * deletion first, and any existing directory at the new path is removed. The directory itself
	 * is not created here.
	 */
	private static final File initDataCacheDirectory(String dataCacheSubDir, String viewTitle) {
		String viewTitlePath = viewTitle.replace(" ", "");
		String cacheSubDir = dataCacheSubDir.replace(" ", "");
		Date date = new Date();
	    String dateTimeString = new SimpleDateFormat("yyyyMMddhhmmss-").format(date) + date.getTime();

		String path = HomeDirectoryUtil.findStartupDirectory().getAbsolutePath();
		String parentPath = path + "/temp/" + ConnectionUtil.APPLICATIONS + "/" + cacheSubDir;
		
		deleteOldTempDirectories(parentPath);
		
		String dataDir = parentPath + "/" + viewTitlePath + "-" + dateTimeString;
		File file = new File(dataDir);
		if(file.exists()) {
			try {
				FileUtils.deleteDirectory(file);
			} catch (IOException e1) {
				printException(e1);
			}
		}
		return file;
	}

	/**
	 * Deletes every child of parentPath on a daemon thread so startup is not delayed; a child that
	 * cannot be deleted now is registered for deletion when the JVM exits.
	 */
	protected static void deleteOldTempDirectories(String parentPath) {
		File tempDir = new File(parentPath);
		if(tempDir.exists() && tempDir.isDirectory()) {
			// Clean up each old directory in a background thread
			Thread cleanupThread = new Thread(() -> {
				File[] files = tempDir.listFiles();
				if(files == null) {
					return;
				}
				
			    for (File oldDir : files) {
				    try {
				    	debugPrint("Deleting old temp directory: " + oldDir.getAbsolutePath());
				        FileUtils.deleteDirectory(oldDir);
				    } catch (Exception e) {
				    	try {
				    		debugPrint("Scheduling old temp directory for deletion on exit: " + oldDir.getAbsolutePath());
							FileUtils.forceDeleteOnExit(oldDir);
						} catch (IOException ex) {
							printException("Failed to schedule deletion of old temp directory: " + oldDir.getAbsolutePath(), ex);
						}
				    }
				}
			}, "JxBrowser-TempCleanup");
			cleanupThread.setDaemon(true); // Don't block shutdown
			cleanupThread.start();
		}
	}
	
	/**
	 * Called from the EngineClosed handler; when immediate deletion throws, the directory is
	 * registered for deletion on JVM exit instead.
	 */
	private static void removeDataCacheDirectory(File file) {
		if(file != null && file.exists() && file.isDirectory()) {
			String path = file.getAbsolutePath();
			try {
				FileUtils.deleteDirectory(file);				
			} catch (Exception e1) {
				debugPrint("unable to remove cache directory " + path);
				try {
					// possibly this is called too soon, so register a remove 
					FileUtils.forceDeleteOnExit(file);
				} catch (Exception e2) {
					printException("scheduled remove failed to remove directory " + path, e2);
					// do nothing here, delete on exit not guaranteed to work since the JVM has to exit normally
				}
			}
		}		
	}			

	/**
	 * True only when both browsers exist, are open and are equal; any exception during the check
	 * is logged and gives false.
	 */
	public static boolean isMyEvent(Browser originalBrowser, Optional<Browser> eventBrowser) {
		try {
			if(originalBrowser == null || originalBrowser.isClosed()) {
				return false;
			} else if(!eventBrowser.isPresent() || eventBrowser.get().isClosed()) {
				return false;
			} else {
				return originalBrowser.equals(eventBrowser.get());
			}
		} catch (Exception e) {
			printException("Error couldn't test browsers. ", e);
			return false;			
		}
	}

	/**
	 * Writes to StringOut with the class name as prefix before the engine starts or after dispose
	 * clears the logger.
	 */
	private static void debugPrint(String text) {
		HtmlDebugPrint logger = debugLog.get();
		if(logger != null) {
			logger.print(text);
		} else {
			StringOut.println(JxBrowserSharedEngine.class.getSimpleName() + ": " + text);
		}
	}

	/**
	 * Every call in this class passes level 2.
	 */
	private static void debugPrintTpp(String string, int debugLevel) {
		// Only log when the level is within the configured debug level
		if(debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL) {
			debugPrint(string);
		}
	}
	
	private static void printException(Exception e) {
		StringOut.printException(JxBrowserSharedEngine.class.getSimpleName(), e);
	}

	private static void printException(String text, Exception e) {
		StringOut.printException(JxBrowserSharedEngine.class.getSimpleName() + ": " + text, e);
	}

	/**
	 * Lets other code in the package install or drop the logger without starting an engine.
	 */
	protected static void setDebugLog() {
		debugLog.set(new HtmlDebugPrint(SHARED_ENGINE, JxBrowserSharedEngine.class.getSimpleName()));
	}

	protected static void clearDebugLog() {
		debugLog.set(null);
	}
}
