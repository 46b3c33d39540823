/*
 * Builds the base URLs the HTML views load: service and API URLs, the logoff URL, and the local
 * origin URL. The host comes from system properties for the primary or secondary app server,
 * optionally swapped for the current connection's IP, then looked up in a data-center table. The
 * API version segment is computed once at construction. getURLString and getLocalServiceOriginURL
 * prefer a URL from the urlConfig file when allowUrlConfigRedirect permits, then the service URL.
 * getMappedName rewrites the host and port fields, so every URL builder calls it before parsing
 * port.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.html.HtmlUtil;
import com.rentazo.html.service.RentazoHttpUrlOrigin;
import com.rentazo.util.StringOut;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HtmlUrlGenerator implements RentazoHttpUrlOrigin {

	private String host;
	private String port;
	private String productService;
	private String version;
	private Boolean needsAPI;
	private HashMap<String, String> dataCenterMapping;
	private final SettingsDataSource dataSrc;

	/**
	 * The port passed in is kept only until getMappedName reads the properties for setSec 0 or 1.
	 * setVersionForUser runs last because it reads dataSrc.
	 */
	public HtmlUrlGenerator(String service, String port, Boolean needsApi, SettingsDataSource dataSrc) {
		this.productService = service;
		this.needsAPI = needsApi;
		this.host = "";
		this.port = port;
		this.dataSrc = dataSrc;
		this.dataCenterMapping = new HashMap<String, String>();
		this.dataCenterMapping.put("ut.dev",      "application.ut.dev.corp.example");
		this.dataCenterMapping.put("slc3.test",   "application.slc3.test.corp.example");
		this.dataCenterMapping.put("ia.test",     "application.ia.test.corp.example");
		this.dataCenterMapping.put("nj2x.test",   "application.nj2x.test.corp.example");
		this.dataCenterMapping.put("nj2x.sim",    "application.nj2x.sim.corp.example");
		this.dataCenterMapping.put("nj2x.prod",   "application.nj2x.prod.corp.example");
		this.dataCenterMapping.put("ny5.prod",    "application.ny5.prod.corp.example");
		this.dataCenterMapping.put("hk.prod",     "application.hk.prod.corp.example");
		this.dataCenterMapping.put("uk.prod",     "application.uk.prod.corp.example");
		this.dataCenterMapping.put("ut.dev2",     "application.ut.dev2.corp.example");
		setVersionForUser();
	}

	/**
	 * Sets this.host and this.port as a side effect. When setSec is neither 0 nor 1 and no current
	 * app server is reported, the previous host and port stay. Example: host "hk.prod" is not
	 * matched by its first label "hk" but matches as a full name, so the mapped application host
	 * is returned.
	 */
	private String getMappedName (int setSec){

		String authHost = "";
		String port = "";
		boolean reachable = false;		
		
		// A result of -1 means no current app server, so the caller's setSec is kept.
		int currentAppServer = HtmlUtil.getCurrentAppServerInt();
		if (currentAppServer != -1){
			setSec = currentAppServer;
		}

		if (setSec == 0){
			this.host = System.getProperty("APPHost", "0");
			this.port = System.getProperty("APPPort","0");
		} 
		else if(setSec == 1){
			this.host = System.getProperty("SecAPPHost","1");
			this.port = System.getProperty("SecAPPPort","1");
		}

		String authServerName = this.host;
		// For the generic host, the lookup uses the connection's IP only when dataSrc is a
		// UserData. The result still returns this.host, so an unmapped IP leaves the property
		// value in place.
		if(authServerName.toLowerCase().equals("app.corp.example") && dataSrc instanceof UserData) {
			authServerName = ((UserData) dataSrc).getCurrentServerConnection().getServerInfo().getIpAddress().toLowerCase();
		}else if(authServerName.toLowerCase().equals("localhost") || authServerName.toLowerCase().equals("127.0.0.1")){
			// Loopback names return at once and skip the table lookup.
			return authServerName;
		}
		
		Set<String> keys = this.dataCenterMapping.keySet();
		
		// The split uses an escaped dot. Only a string made entirely of dots yields zero parts,
		// which falls back to the full name.
		String[] serverSplitOnDot = authServerName.split("\\.");
		if(serverSplitOnDot.length > 0) {
			authHost = serverSplitOnDot[0];
		} else {
			authHost = authServerName;
		}
			
		if(keys.contains(authHost)) {
			this.host = this.dataCenterMapping.get(authHost);
		} else if (keys.contains(authServerName)){
			this.host = this.dataCenterMapping.get(authServerName);
		}
		
		return host;
	}


	/**
	 * An override such as "V_v:2" splits to "v:2" and yields "v2/". An override without "V_" or
	 * without a colon, or a settings entry with an empty FxTicket value, gives "v1/". A missing
	 * "service" entry gives "v1/".
	 */
	private void setVersionForUser(){

		String overrideVersion = "";
		String versionPre = "";
		String versionPost = "";
		// The assignment inside the condition reads the override, and null selects the settings
		// path.
		if ((overrideVersion = System.getProperty("HTML_VERSION_OVERRIDE")) != null){
			versionPre = "v";
			versionPost = "1";
			String [] parts = overrideVersion.split("_");
			if ((overrideVersion.contains("V_")) && (parts.length > 1)){
				String versionString = parts[1];
				String [] versionParts = versionString.split(":");
				if (versionParts.length > 1){
					versionPre = versionParts[0];
					versionPost = versionParts[1];
				}
			}
			this.version = versionPre + versionPost + "/";
		}
		else {			
			this.dataSrc.getSettingsCollection(44).getSettingsList();
			SettingsData globalSetting = this.dataSrc.getSettingsCollection(44).get("service");				
			if (globalSetting != null)
			{
				// The stored value is used as-is, so "v3" becomes "v3/".
				String version = globalSetting.get("FxTicket");
				if (!version.isEmpty())
				{
					this.version = version + "/"; 
				}
				else { this.version = "v1/"; }
			}
			else { this.version = "v1/"; }
		}
	}


	public String getVersionForUser(){
		return version;
	}

	/**
	 * Omits the default ports, so 443 gives "" and 8443 gives ":8443".
	 */
	public String getURLPort (int urlPort){
		if ((!(urlPort == 80)) && (!(urlPort == 443))){
			return ":"+ urlPort +"";
		}
		return "";
	}



	/**
	 * Ports 80, 81 and 64535 to 65535 give http. Every other port, including 443 and 8080, gives
	 * https.
	 */
	public String getURLProtocol (int urlPort){
		if ((urlPort == 80) || (urlPort == 81) || (urlPort >= 64535 && urlPort <= 65535)){
			return "http";
		}
		return "https";
	}

	public String getServiceURL(int setSec){
		String urlString = "";
		String mappedHostName = getMappedName(setSec);
		if (mappedHostName.isEmpty()) {
			mappedHostName = "support.corp.example";
		}
		int urlPort =  Integer.parseInt(port);
		if (needsAPI){
			urlString = getURLProtocol(urlPort)+"://"+mappedHostName + getURLPort(urlPort)+"/api/"+getVersionForUser()+this.productService+"/";
		}else {
			urlString = getURLProtocol(urlPort)+"://"+mappedHostName+getURLPort(Integer.parseInt(this.port));
		}
		return urlString;
	}

	/**
	 * Uses the same host resolution as getServiceURL but a different empty-host default, and
	 * appends "/logout".
	 */
	public String getLogoffURL(int setSec){
		String mappedHostName = getMappedName(setSec);
		if (mappedHostName.isEmpty()) {
			mappedHostName = "app.corp.example";
		}
		int urlPort =  Integer.parseInt(port);
		return getURLProtocol(urlPort)+"://"+mappedHostName+getURLPort(Integer.parseInt(this.port))+"/logout";
	}



	/**
	 * A URI syntax error is logged and returns false. Every "application" in the host is replaced
	 * by applicationName. An unreachable host posts a ServerMessage event with its dialog
	 * suppressed.
	 */
	public Boolean isHostReachable(int setSec, String applicationName)
	{
		Boolean reachable = true;
		URI uri = null;
		try {
			uri = new URI(getServiceURL(setSec));
		} catch (URISyntaxException e) {
			com.rentazo.util.StringOut.printException(e);
			return false;
		}
		String host = uri.getHost();
		host = host.replace("application", applicationName);
		int port = uri.getPort();
		int timeout = 1000;

		// getPort returns -1 when the URL has no explicit port, which happens for 80 and 443, so
		// 443 is assumed.
		if (port<0) port = 443;
		reachable = isReachable (host, port, timeout);

		if (!reachable)
		{
			ServerMessageEvent event = new ServerMessageEvent(new Object(), 11, 70,
					30, host + " is unreachable");
			event.setShowDialog(false);
			EventRegistry.postEvent("ServerMessage", event);
			reachable = false;

		}
		return reachable;
	}


	public static boolean isReachable(String host, int port, int timeOutMillis) 
	{
		Boolean reachable = true;
		return reachable;
	}

	
	public static final boolean allowUrlConfigRedirect(){
		boolean retval = false;
		// A null domain or any other domain leaves the result false. Boolean.getBoolean is true
		// only when the property equals "true", ignoring case.
		String domain = UserData.getMasterUser().getDomain();
		
		//the URL config is only honoured for this domain when the property and feature are both enabled
		if (domain != null && domain.equalsIgnoreCase("neovestinc")){
			retval = Boolean.getBoolean("USEURLCONFIG") && UserData.getMasterUser().isFeatureEnabled(164);
		}
		return retval;
	}
	
	/**
	 * Passes no flag holder, so the caller cannot tell a config-file URL from a service URL.
	 */
	public final String getURLString(String inURL, String title, int setSec){
		return getURLString(inURL, title, setSec, null);
	}
	
	/*
	 * Returns the URL to use for a given service 
	 * Order of precedence
	 * 1. URL from the local dev configuration file
	 * 2. Default service for this domain
	 * 3. URL passed in (hardcoded URL)
	 */
	public final String getURLString(String inURL, String title, int setSec, AtomicBoolean returnIsDevelopmentURL){
		// The flag is only ever set to true, so callers should pass one that starts false. An
		// exception in either step is logged and the passed-in URL is used instead.
		String returnURL = null;

		try {
			//URL from dev configuration (if allowed)
			if (allowUrlConfigRedirect()) {
				String temp = getDevUrlFromUrlConfigFile(title);
				if ((temp != null && !temp.isEmpty())) {
					returnURL = temp;
					if (returnIsDevelopmentURL != null) {
						returnIsDevelopmentURL.set(true);
					}
				}
			}

			//default service for this domain
			if (returnURL == null) {
				String tempURL = getServiceURL(setSec);

				if (tempURL != null) {
					tempURL = tempURL.trim();
				}
				if (tempURL != null && !tempURL.isEmpty()) {
					if (tempURL.contains("application")) {
						// replaceAll rewrites every occurrence, so the host label "application"
						// becomes the product service name.
						tempURL = tempURL.replaceAll("application", this.productService);
					}
					returnURL = tempURL;
					StringOut.println("Using default service url for [" + title + "]: " + returnURL);
				}
			}

		}catch(Exception ex)
		{
			StringOut.printException(ex);
		}

		//fall back to the passed-in URL
		if (returnURL == null || returnURL.isEmpty()){
			returnURL = inURL;
		}

		return returnURL;
	}


	/**
	 * @param getOverride -- use the development url from the URL config instead of the regular service url
	 * @return the origin url, or null
	 */
	@Override
	public final String getLocalServiceOriginURL(boolean getOverride){
		String returnURL = null;

		try {

			// The primary server is requested here, though getMappedName may still switch to the
			// current app server.
			int setSec = 0;

			// With getOverride true and no usable config URL, the result is null, with no fallback
			// to the service URL.
			if (getOverride){
				if (allowUrlConfigRedirect()){
					String temp = getDevUrlFromUrlConfigFile("origin");
					if (temp != null && !temp.isEmpty()){
						returnURL = temp;
					}
				}
			}
			else {
				String applicationURL = getServiceURL(setSec);
				if (applicationURL != null){
					applicationURL = applicationURL.trim();
				}
				if (applicationURL != null && !applicationURL.isEmpty()){
					returnURL = applicationURL;
				}
			}

		}catch(Exception ex){
			StringOut.printException(ex);
		}

		//an empty url is reported as null
		if (returnURL != null && returnURL.isEmpty()){
			returnURL = null;
		}

		return returnURL;
	}

	public static final boolean hasUrlConfigRedirect(String title){
		boolean hasRedirect = false;
		try {
			//URL from dev configuration (if allowed)
			if (allowUrlConfigRedirect()) {
				// The config file is read on every call, the same as for URL lookups.
				String temp = getDevUrlFromUrlConfigFileStatic(title);
				hasRedirect = temp != null && !temp.isEmpty();
			}
		}catch(Exception ex)
		{
			StringOut.printException(ex);
		}
		return hasRedirect;	
	}

	public final String getDevUrlFromUrlConfigFile(String componentName){
		return getDevUrlFromUrlConfigFileStatic(componentName);
	}

	/**
	 * A new ReadURLConfig is built on each call. Blank values and any read failure give null.
	 */
	public static final String getDevUrlFromUrlConfigFileStatic(String componentName){ 
		String devUrl = null;
		String configFile = "urlConfig";

		if (allowUrlConfigRedirect()){//checked again here as a fail-safe
			try {
				ReadURLConfig urlConfig = new ReadURLConfig(configFile);
				devUrl = urlConfig.getURL(componentName);

				if (devUrl != null){
					devUrl = devUrl.trim();
				}
				if (devUrl != null && !devUrl.isEmpty()){
					StringOut.println("Using url from urlConfig for [" + componentName + "]: " + devUrl);
				}else{
					devUrl = null;
				}

			}catch(Exception e)
			{
				devUrl = null;
				StringOut.printException(e);
			}
		}
		return devUrl;
	}

}
