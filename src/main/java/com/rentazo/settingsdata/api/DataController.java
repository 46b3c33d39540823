/*
 * Acts as the static gateway between the client, a remote settings server and a local settings
 * cache. It builds REST URLs, opens bridged or direct SettingsServerConnection objects and reads,
 * writes or deletes single settings or whole lists. At login, initCacheSettingsCollectionArray
 * fetches the server's headers and compares versions setting by setting to decide whether the
 * server copy or the cache copy wins. It writes the winners into the cache, batches the cache-side
 * winners into one POST and returns the merged SettingsCollection array. Runtime saves and deletes
 * hit the cache first, then go out on a background thread or, during a preference save, into a
 * queue that is flushed on PREFS_SAVE_DONE. All state is static and shared: isConnected,
 * cacheServer, headerCnt and the cache manager are set during the load and read by later calls, so
 * saveSetting stores nothing until a load has set cacheServer.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.connection.ServerInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.microservice.db.AuthServer;
import com.rentazo.microservice.db.JsonParserUtil;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.APIPostSettingsData;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.APISettingsDataUncompressed;
import com.rentazo.neovestworld.APIVerb;
import com.rentazo.neovestworld.api.ConfigResponse;
import com.rentazo.neovestworld.api.Header;
import com.rentazo.neovestworld.api.RestorePoint;
import com.rentazo.neovestworld.common.SSCommonUtils;
import com.rentazo.settingsdata.cache.SettingsCacheManager;
import com.rentazo.settingsdata.cache.SettingsCacheUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;


public class DataController {

	/**
	 * Throws AssertionError so the class is used only through its static members, even if the
	 * constructor is invoked reflectively.
	 */
	private DataController() {
		throw new AssertionError();
	}

	private static final String APPLICATION_JSON = "application/json";
	public static final String PREFS_SAVE_START = "Preference Settings Save Start";
	public static final String PREFS_SAVE_DONE = "Preference Settings Save Done";
	public static final String TESTING_MSG = "Forced exception for testing, isConnected=";
	/**
	 * Set by initSettingsCollection from the header fetch: true only when at least one header came
	 * back, false on an empty array or an exception. Remote writes and the queued-save flush check
	 * it and skip the network while it is false. It starts true, so calls made before the first
	 * load still try the server.
	 */
	static boolean isConnected = true;
	/**
	 * When true, a load that has neither a server nor a cache throws IOException instead of
	 * calling System.exit(1).
	 */
	private static boolean headless = false;
	/**
	 * When set, initSettingsCollection throws an IOException carrying TESTING_MSG plus the
	 * connection result right after the header fetch, whether or not the fetch worked.
	 */
	private static boolean testConnection = false;
	/**
	 * Filled lazily by getMDServer on first use and then kept; setMDServer overrides it. It serves
	 * as the default auth server for connections and as the server in every Header built by
	 * buildAPISettingsData.
	 */
	private static String mdServer = null;
	/**
	 * Server component of every cache key. It is set only in initSettingsCollection: from the
	 * first server header's auth server when connected, or from the master user's connection info
	 * when not.
	 */
	private static String cacheServer = null;
	/**
	 * Set after clearCache finishes without an exception, so the startup clear runs on the first
	 * load only and is retried if it failed.
	 */
	private static boolean cacheCleared = false;
	/**
	 * Cache manager. It is created by openCache or lazily by getSCM, and openCache(UserData) sets
	 * it back to null when the cache reports itself invalid.
	 */
	private static SettingsCacheManager scm = null;
	/**
	 * Progress counter for the loading screen. It goes up once per matched header and is forced to
	 * headerCnt when any load path finishes.
	 */
	public static int cacheUpdateCnt = 0;
	/**
	 * Number of headers the server returned on the last connected load. It starts at 1 and is
	 * reported to the master user as the load count.
	 */
	public static int headerCnt = 1;
	private static int alertSentCnt = 0;
	/**
	 * Holds the first error message recorded; setErrorThrown ignores every later one.
	 */
	private static String errorThrown = null;
	/**
	 * True between printStartLoad and printEndLoad, that is, while a settings load is running.
	 */
	private static boolean isLogin = false;
	/**
	 * Saves and deletes queued while queueUpMessages is true. The whole list is sent as one POST
	 * and then replaced by a new empty list when PREFS_SAVE_DONE arrives while connected.
	 */
	private static List<APIPostSettingsData> preferenceUpdateList = new ArrayList<APIPostSettingsData>();
	/**
	 * The default adapter only logs dialog messages; setDataControllerViewAdapter swaps in another
	 * one.
	 */
	private static DataControllerViewAdapter dataControllerViewAdapter = new PrintLineViewAdapter();
	/**
	 * True from a PREFS_SAVE_START message until the next message of any kind. saveSetting and
	 * deleteSetting read it under its own lock to choose between queueing and an immediate
	 * background send.
	 */
	private static AtomicBoolean queueUpMessages = new AtomicBoolean(false);

	// for logging
	private static final String LAYOUT_FROM_SS = "settings server (insert cache)";
	private static final String LAYOUT_FROM_CACHE = "local cache (no update)";
	private static final String MSG = "\n*********\n load settings: ";
	private static final String START_MSG = "START\n*********";
	private static final String DONE_MSG = "COMPLETE millis=";

	public static final String CLIENT_BUILD = Util.getDebugVersionString();

	/**
	 * Boolean aliases for the isPut flag. PUT (true) means write and DELETE (false) means remove;
	 * PUT is also passed as true to setDoOutput and as the uncompressed flag.
	 */
	private static final boolean DELETE = false;
	private static final boolean PUT = true;
	public static final String NO_SERVER = "No Server.";
	
	//********************************************
	//********************************************
	// *** URL Methods ***
	//********************************************
	//********************************************

	static String getURLBaseString(Header hdr) {
		// Uses the settings server and port recorded in the header; an empty server or
		// non-positive port falls back to the configured defaults in the overload below.
		return getURLBaseString(hdr.getSettingsServer(), hdr.getSettingsServerPort());
	}

	public static String getURLBaseString(String ssServer, int ssPort) {
		String retval = "http://";
		String server = (ssServer == null || ssServer.isEmpty()) ? SettingsData.getSettingsServerIP() : ssServer;
		int port = ssPort <= 0 ? SettingsData.getSettingsServerPort() : ssPort;

		if (server.contains(":")) {
			retval += server;
		} else {
			retval += server + ":" + port;
		}

		return retval;
	}

	/**
	 * Returns null when no settings server IP is configured; otherwise returns the base URL for
	 * the configured server and port and logs it.
	 */
	static String getURLBaseString() {
		if (SettingsData.getSettingsServerIP() == null) {
			return null;
		}
		String retval = getURLBaseString(SettingsData.getSettingsServerIP(), SettingsData.getSettingsServerPort());
		LogFile2.println(2, "url=" + retval);
		return retval;
	}

	/**
	 * Passing null makes the next getMDServer call resolve the value again.
	 */
	public static void setMDServer(String value) {
		mdServer = value;
	}

	public static String getMDServer() {
		return getMDServer(null);
	}

	/**
	 * The argument matters only while mdServer is still null; it is handed to getMDServerString as
	 * the server name. After the first resolution, the stored value comes back whatever is passed.
	 */
	public static String getMDServer(String domain) {
		if (mdServer == null) {
			mdServer = getMDServerString(domain);
		}

		return mdServer;
	}
	
	/**
	 * Resolution order: the given server, else the IP address of the master user's current server
	 * connection, else the auth server reported by the settings server's /config endpoint. The
	 * result is null only when all three are missing.
	 */
	private static String getMDServerString(String server) {
		if (server == null) {
			DataSource masterUser = UserDataImpl.getMasterUser();
			NServerConnection conn = masterUser == null ? null : masterUser.getCurrentServerConnection();
			ServerInfo info = conn == null ? null : conn.getServerInfo();
			server = info == null ? null : info.getIpAddress();
		}
		if (server == null) {
			server = getAuthServer();
		}
		
		return server;
	}
	
	/**
	 * With the bridge enabled, a bridge connection built with an empty URL and the MD server
	 * supplies the IP. Otherwise the current IP-and-port string from the VM options is returned.
	 */
	public static String getSettingsServerIP() {
		String retval = "";
		String server = getMDServer();

		if (SettingsData.getUseSSBridge()) {
			SettingsServerConnection conn = new SettingsServerConnectionSSBridge("", server);							
			retval = conn.getSettingsServerIP();
		} else {
			retval = SettingsDataVMOptions.getCurrentIPAndPortString();
		}
		
		return retval;
	}

	static SettingsServerConnection getURLConnection(String urlStr) throws IOException {
		return getURLConnection(urlStr, getMDServer());
	}

	/**
	 * A null auth server, or one that equals the configured settings server IP (ignoring case), is
	 * replaced by the MD server before the connection is made. The bridge flag then picks between
	 * the bridged and the direct connection class.
	 */
	public static SettingsServerConnection getURLConnection(String urlStr, String authServer) throws IOException {
		if (authServer == null || authServer.equalsIgnoreCase(SettingsData.getSettingsServerIP())) {
			authServer = getMDServer();
		}
		LogFile2.println(2, "urlStr=" + urlStr + ", server=" + authServer);
		return SettingsData.getUseSSBridge() ? new SettingsServerConnectionSSBridge(urlStr, authServer) 
				: new SettingsServerConnectionDirect(urlStr, authServer);
	}

	/**
	 * Uses the auth server stored on the user's SettingsUserObject when there is one, else the one
	 * derived from the master user's connection info.
	 */
	public static void resetData(SettingsDataUser sdUser) throws IOException {
		String user = sdUser.getUser();
		String domain = sdUser.getDomain();
		SettingsUserObject userObj = sdUser.getUserObject();
		String authServer = userObj == null ? null : userObj.getAuthServer();
		if (authServer == null) {
			resetData(user, domain);
		} else {
			resetData(user, domain, authServer);
		}
	}

	public static void resetData(String user, String domain) throws IOException {
		String authServer = getServer(UserData.getMasterUser().getSeverConnectionInfo());
		resetData(user, domain, authServer);
	}

	/**
	 * Does nothing unless the settings server is in use. The remote reset runs first, with
	 * restore=true; an IOException from it leaves the method before resetCacheData, so the cache
	 * is cleared only after the server call returned.
	 */
	private static void resetData(String user, String domain, String authServer) throws IOException {
		if (SettingsData.getUseSettingsServer()) {
			resetRemoteSettings(user, domain, SettingsData.getSettingsServerIP(), SettingsData.getSettingsServerPort());
			resetCacheData(user, domain, authServer);
		}
	}

	private static void resetCacheData(String user, String domain) {
		String authServer = getServer(UserData.getMasterUser().getSeverConnectionInfo());
		resetCacheData(user, domain, authServer);
	}

	/**
	 * Deletes every cached row for the user and domain under cacheServer once a load has set it,
	 * otherwise under the given auth server.
	 */
	private static void resetCacheData(String user, String domain, String authServer) {
		if (cacheServer == null) {
			deleteFromCacheByDomainUser(user, authServer, domain);
		} else {
			deleteFromCacheByDomainUser(user, cacheServer, domain);
		}
	}

	public static void resetRemoteSettings(String user, String domain, String server, int port) throws IOException {
		deleteRemoteSettings(null, user, domain, server, port, true);
	}

	public static void deleteRemoteSettings(String user, String domain, String server, int port) throws IOException {
		deleteRemoteSettings(null, user, domain, server, port, false);
	}


	/**
	 * Sends one request that removes all of a user's settings in a domain through
	 * conn.deleteRemoteSettings, with version fixed at 0 and removeForbiddenEnabled=false. Domain
	 * and user are URL-encoded, and the connection's auth server is the MD server by default. A
	 * statusComp, when given, shows the progress text first.
	 */
	public static void deleteRemoteSettings(StatusComponent statusComp, String user, String domain, String ssServer, int ssPort, boolean restoreFromLegacy)
			throws IOException {
		if (statusComp != null) {
			statusComp.setStatus("Deleting settings of destination user " + user);
		}
		// delete all the settings for a user
		// restore == 'false' for a delete, 'true' for reset

		String urlStr = getURLBaseString(ssServer, ssPort) + "/neovestsettings/settings/" + encode(domain)
			+ "/" + encode(user) + "?restore=" + restoreFromLegacy + "&version=0&removeForbiddenEnabled=false";

		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		conn.deleteRemoteSettings(urlStr, restoreFromLegacy);
	}

	public static void deleteRemoteSetting(String user, String domain, int sType, String sName) throws IOException {
		String urlBaseStr = getURLBaseString();
		deleteRemoteSetting(urlBaseStr, user, domain, sName, sType);
	}

	public static void deleteRemoteSetting(String user, String domain, String server, int port, int sType, String sName)
			throws IOException {
		String urlBaseStr = getURLBaseString(server, port);
		deleteRemoteSetting(urlBaseStr, user, domain, sName, sType);
	}

	/**
	 * Path segments are the encoded domain, the encoded user, the numeric type and the encoded
	 * name. For example, type 3 yields ".../setting/<domain>/<user>/3/<name>" on the given base
	 * URL.
	 */
	private static void deleteRemoteSetting(String urlBaseStr, String user, String domain, String sName, int sType)
			throws IOException {
		// delete a single settings
		String urlStr = String.format("%s/neovestsettings/setting/%s/%s/%d/%s", urlBaseStr, encode(domain), encode(user),
				sType, encode(sName));

		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);

		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		conn.deleteRemoteSettings(urlStr);
	}

	/**
	 * Fetches only the headers of a user's settings (type, name, versions), not their bodies;
	 * initSettingsCollection treats a non-empty result as proof of connection.
	 */
	public static Header[] getRemoteHeaderArray(String user, String domain, String sserver, int port) throws IOException {
		Header[] retval = null;

		String urlStr = getURLBaseString(sserver, port) + "/neovestsettings/headers/" + encode(domain) + "/"
				+ encode(user);
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		retval = conn.getHeaderArray();

		return retval;
	}

	/**
	 * Reads the headers from the local cache under cacheServer, so it depends on a load having set
	 * that field.
	 */
	private static Header[] getLocalHeaderArray(String user, String domain) {
		Header[] retval = null;
		retval = getSettingsCacheHeaderArray(user, domain);

		return retval;
	}

	private static SettingsCollection[] mapToCollectionArray(List<APISettingsData> asdList, String user, String domain) {
		return SettingsUserObject.createSettingsCollectionArray(asdList, domain, user);
	}

	public static SettingsCollection[] getSettingsCollectionArray(String user, String domain, String server, int port,
			boolean restoreFromLegacy) throws IOException {

		List<APISettingsData> settingsList = getAPISettingsDataList(user, domain, server, port, restoreFromLegacy);
		return mapToCollectionArray(settingsList, user, domain);
	}

	/**
	 * Always asks the server to merge configuration into the returned settings.
	 */
	public static List<APISettingsData> getAPISettingsDataList(String user, String domain, String server, int port,
			boolean restoreFromLegacy) throws IOException {
		boolean doConfigMerge = true;		
		String urlBaseStr = getURLBaseString(server, port);
		return getAPISettingsDataList(urlBaseStr, user, domain, restoreFromLegacy, doConfigMerge, server);
	}
	
	/**
	 * Lets the caller switch off the configuration merge.
	 */
	public static List<APISettingsData> getAPISettingsDataList(String user, String domain, String server, int port,
			boolean restoreFromLegacy, boolean doConfigMerge) throws IOException {		
		String urlBaseStr = getURLBaseString(server, port);
		return getAPISettingsDataList(urlBaseStr, user, domain, restoreFromLegacy, doConfigMerge, server);
	}

	/**
	 * Targets the configured settings server and leaves the auth server to default to the MD
	 * server.
	 */
	private static List<APISettingsData> getAPISettingsDataList(String user, String domain, boolean restoreFromLegacy)
			throws IOException {
		String urlBaseStr = getURLBaseString();
		boolean doConfigMerge = true;
		return getAPISettingsDataList(urlBaseStr, user, domain, restoreFromLegacy, doConfigMerge, null);
	}

	/**
	 * Fetches every setting of one type; restoreFromLegacy is always false and version is 0.
	 */
	public static List<APISettingsData> getAPISettingsDataListByType(String ssServer, int ssPort, String user, String domain, int sType) throws IOException {
		// get all the settings with a single type
		// neovestsettings/settings/domain/user/settingsType
		String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/neovestsettings/settings/%s/%s/%d?version=0&restoreFromLegacy=false", encode(domain), encode(user), sType);
		
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());		
		return conn.getAPISettingsDataList();
	}
	
	/**
	 * The public overloads pass the settings server host as authServer; getURLConnection swaps it
	 * for the MD server when it matches the configured settings server IP. A null authServer is
	 * replaced here directly.
	 */
	private static List<APISettingsData> getAPISettingsDataList(String urlBaseStr, String user, String domain,
			boolean restoreFromLegacy, boolean doConfigMerge, String authServer) throws IOException {

		String urlStr = String.format("%s/neovestsettings/settings/%s/%s?version=0&restoreFromLegacy=%b&doConfigMerge=%b",
				urlBaseStr, encode(domain), encode(user), restoreFromLegacy, doConfigMerge);

		LogFile2.println("urlStr=" + urlStr);
		if (authServer == null) {
			authServer = getMDServer();
		}
		SettingsServerConnection conn = getURLConnection(urlStr, authServer);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());		
		return conn.getAPISettingsDataList();
	}

	public static APISettingsData getAPISettingsData(Header hdr) throws IOException {
		return getAPISettingsData(hdr.getUserName(), hdr.getDomainName(), hdr);
	}

	/**
	 * User and domain come from the arguments, while server, port, type and name come from the
	 * header, so one header can be read for another user.
	 */
	public static APISettingsData getAPISettingsData(String user, String domain, Header hdr) throws IOException {
		String ssServer = hdr.getSettingsServer();
		int ssPort = hdr.getSettingsServerPort();
		int sType = hdr.getSettingType();
		String sName = hdr.getPropertyName();
		return getAPISettingsData2(ssServer, ssPort, user, domain, sType, sName);
	}
		
	/**
	 * Uses the same single-setting path layout as deleteRemoteSetting, on the given server and
	 * port, authenticated against the MD server.
	 */
	public static APISettingsData getAPISettingsData2(String ssServer, int ssPort, String user, String domain,
			int sType, String sName) throws IOException {
		String urlStr = String.format("%s/neovestsettings/setting/%s/%s/%d/%s", getURLBaseString(ssServer, ssPort), encode(domain),
				encode(user), sType, encode(sName));

		LogFile2.println("urlStr=" + urlStr);
		LogFile2.println("sName=" + sName);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());		
		return conn.getAPISettingsData();
	}

	/**
	 * Delegates URL encoding of every path segment to SSCommonUtils.
	 */
	public static String encode(String inString) throws UnsupportedEncodingException {
		return SSCommonUtils.encode(inString);
	}

	public static void saveRemoteSettingsData(APISettingsData asd) throws IOException {
		putRemoteSettingsData(asd);
	}

	/**
	 * Returns silently while disconnected, so callers cannot tell a skipped write from a sent one.
	 * The URL comes from the header's own server, domain, user, type and name, and the request is
	 * a JSON PUT.
	 */
	private static void putRemoteSettingsData(APISettingsData asd) throws IOException {
		if (!isConnected) {
			LogFile2.println("Not connected, so cannot putRemoteSettingsData(), sd=" + asd);
			return;
		}

		Header header = asd.getHeader();
		// neovestsettings/setting/domain/user/settingtype/settingname
		String urlStr = String.format("%s/neovestsettings/setting/%s/%s/%d/%s", getURLBaseString(header),
				encode(header.getDomainName()), encode(header.getUserName()), header.getSettingType(),
				encode(header.getPropertyName()));
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
		conn.setDoOutput(PUT);
		conn.setRequestProperty("Content-Type", APPLICATION_JSON);
		conn.setRequestProperty("Accept", APPLICATION_JSON);

		LogFile2.println("HttpRequestData=" + conn.getRequestData());

		// An uncompressed asd is replaced by a compressed copy built from its header and blob
		if (asd instanceof APISettingsDataUncompressed) {
			Header hdr = asd.getHeader();
			APISettingsData compressedSD = new APISettingsData(hdr);
			// The header key goes to the zip routine together with the raw bytes; getBlob unzips
			// with the same header key.
			byte[] zippedData = SettingsData.getZippedData(hdr.toKey(), asd.getBlob());
			LogFile2.dumpByteArray(zippedData, "aaaa zippedData for sName=" + hdr.getPropertyName());
			compressedSD.setBlob(zippedData);
			asd = compressedSD;
		}

		conn.putRemoteSettingsData(asd);
	}

	/**
	 * When disconnected, the log line reads the first element, so asdList must not be empty then.
	 * Otherwise each item is compressed if needed, wrapped with verb PUT, and the whole list is
	 * posted at once.
	 */
	public static void postRemoteSettingsDataList(List<APISettingsData> asdList, String authServer)
	throws IOException {
		if (!isConnected) {
			LogFile2.println("Not connected, so cannot postRemoteSettingsDataList(), sd=" + asdList.get(0));
			return;
		}
		List<APIPostSettingsData> postList = new ArrayList<APIPostSettingsData>(asdList.size());
		// wrap each incoming item, then set the verb
		for (APISettingsData asd : asdList) {
			if (asd instanceof APISettingsDataUncompressed) {
				APISettingsData compressedSD = new APISettingsData(asd.getHeader());
				compressedSD.setBlob(SettingsData.getZippedData(asd.getHeader().toKey(), asd.getBlob()));
				asd = compressedSD;
			}
			APIPostSettingsData postAsd = new APIPostSettingsData(asd);
			postAsd.setVerb(APIVerb.PUT);
			postList.add(postAsd);
		}
		postRemoteSettingsDataList2(postList, authServer);
	}
	
	/**
	 * Copies settings to the user in userObj. Each non-forbidden setting gets a new header with
	 * the destination domain and user, the given auth server and the user's settings server, plus
	 * the given verb. It carries its Properties instead of a blob. Any exception is caught and its
	 * text returned, so an empty list means no exception occurred.
	 */
	public static List<String> ssBatchAction(List<HasASettingsData> hsdList, UserObject userObj, APIVerb verb, String authServer) {
		ArrayList<String> retval = new ArrayList<String>();

		try {
			String ssServer = userObj.getSSServer();
			String destUser = userObj.getUser();
			String destDomain = userObj.getDomain();
			
			ArrayList<APIPostSettingsData> postList = new ArrayList<APIPostSettingsData>(hsdList.size());
			// wrap each incoming item, then set the verb
			for (HasASettingsData hsd : hsdList) {
				int settingsType = hsd.getSettingsData().getType();
				if (SettingsData.isForbidden(settingsType)) {
					LogFile2.println("Skipping settingsType=" + settingsType + " on " + hsd);
					continue;
				}

				SettingsData sd = hsd.getSettingsData();
				Header hdr = new Header(authServer, destDomain, destUser, sd.getType(), sd.getSettingsName());
				hdr.setSettingsServer(ssServer);
				APIPostSettingsData newData = new APIPostSettingsData(hdr);
				newData.setVerb(verb);
				newData.setSettingsObject(sd.getProperties());
				postList.add(newData);
			}
			
			postRemoteSettingsDataList2(postList, authServer);
		} catch (Exception ex) {
			LogFile2.printStackTrace(ex);
			retval.add(ex.toString());
		}

		return retval;
	}

	/**
	 * Sends the whole list of settings to the settings server in one POST.
	 * 
	 * @param postList
	 * @param destAuthServer
	 * @throws IOException
	 */

	public static void postRemoteSettingsDataList2(List<APIPostSettingsData> postList, String destAuthServer) throws IOException {
		// An empty list returns before any network work. Every item is posted to the path of the
		// first item's domain and user, so the list is expected to hold one user's settings; each
		// item's verb tells the server to put or delete.
		LogFile2.println(postList.size() + " settings being sent to server.");
		if (postList.isEmpty()) {
			return;
		}
		if (!isConnected) {
			LogFile2.println("Not connected, so cannot postRemoteSettingsDataList2(), sd=" + postList.get(0));
			return;
		}

		Header header = postList.get(0).getHeader();
		// neovestsettings/settings/domain/user
		String urlStr = String.format("%s/neovestsettings/settings/%s/%s", getURLBaseString(header),
				encode(header.getDomainName()), encode(header.getUserName()));
		
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr, destAuthServer);
		
		conn.setRequestMethod(SettingsServerConnection.MethodType.POST);
		conn.setDoOutput(PUT);
		conn.setRequestProperty("Content-Type", APPLICATION_JSON);
		conn.setRequestProperty("Accept", APPLICATION_JSON);

		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		conn.putRemoteEntireList(postList);
	}

	/**
	 * Lists the restore points from the configured server's beta endpoint.
	 */
	public static List<RestorePoint> getBetaRestorePoints() throws IOException {
		String urlStr = getURLBaseString() + "/getBetaRestorePoints";
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData" + conn.getRequestData());
		return conn.getRestorePoints();
	}

	/**
	 * Lists the restore points from the configured server's production endpoint.
	 */
	public static List<RestorePoint> getProdRestorePoints() throws IOException {
		String urlStr = getURLBaseString() + "/getProdRestorePoints";
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);		
		
		LogFile2.println("HttpRequestData" + conn.getRequestData());
		return conn.getRestorePoints();
	}

	public static List<String> getDomainList(String ssServer, int ssPort) throws IOException {
		String urlStr = getURLBaseString(ssServer, ssPort) + "/domain/domains";
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		return conn.getStringList();
	}

	/**
	 * The authServer passes through getURLConnection's replacement rule before use.
	 */
	public static List<String> getUserList(String ssServer, int ssPort, String authServer) throws IOException {
		String urlStr = getURLBaseString(ssServer, ssPort) + "/domain/users";
		LogFile2.println("urlStr=" + urlStr);
		
		SettingsServerConnection conn = getURLConnection(urlStr, authServer);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		return conn.getStringList();
	}

	/**
	 * An auth server name that fails verification is replaced: by the production server string
	 * when isAuthServerProd says so, otherwise by a fixed fallback host. After the call, a
	 * non-empty result whose first entry does not contain that auth server becomes an IOException.
	 */
	public static List<String> getDomainsThatHaveUser(String user, String authServer) throws IOException {
		if (!AuthServer.verifyAuthServerName(authServer)) {
			authServer = AuthServer.isAuthServerProd(authServer) ? AuthServer.getProdServerString() : "sample-host.example";
		}
		String urlStr = getURLBaseString() + "/domain/user/" + encode(user);
		LogFile2.println("urlStr=" + urlStr);
		SettingsServerConnection conn = getURLConnection(urlStr, authServer);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		List<String> strList = conn.getStringList();

		if (strList != null && !strList.isEmpty()) {
			String str = strList.get(0);
			if (str == null || !str.contains(authServer)) {
				throw new IOException("SS-330 is not fixed. urlStr=" + urlStr + ", no authServer in str=" + str);
			}
		}
		return strList;
	}
	
	//********************************************
	//********************************************
	// *** Load Methods ***
	//********************************************
	//********************************************

	private static void printStartLoad() {
		LogFile2.println(MSG + START_MSG);
		isLogin = true;
	}

	/**
	 * Shared by the full-replacement load paths: it marks the progress counter as complete, flags
	 * the master user's first-time load and logs the elapsed time.
	 */
	private static void completeFirstTimeLoad(long beginMillis) {
		cacheUpdateCnt = headerCnt;
		UserDataImpl.getMasterUser().setIsLoadFirstTime(true);
		printEndLoad(beginMillis);
	}

	private static void printCompletedLoad(long beginMillis, int cntPullCache, int cntPullServer) {
		LogFile2.println(cntPullServer + " settings were pulled from server and saved to cache");
		LogFile2.println(cntPullCache + " settings were pulled from cache and saved to server");
		printEndLoad(beginMillis);
	}

	/**
	 * Clears isLogin and logs the total load time measured from beginMillis.
	 */
	private static void printEndLoad(long beginMillis) {
		isLogin = false;
		LogFile2.println(MSG + DONE_MSG + (System.currentTimeMillis() - beginMillis) + "\n*********");
	}

	// reads the headers from the SettingsServer; when not connected, the settings are pulled from the local cache
	private static SettingsCollection[] initSettingsCollection(String user, String domain, Map<String, MapHeader> mappedHeaders)
			throws IOException {
		LogFile2.println(" user=" + user + ", domain=" + domain);
		// The startup clear runs before the header fetch, so a server reset it performs is already
		// reflected in the headers that follow.
		if (!cacheCleared) {
			clearCache(user, domain);
		}
		int tmpPort = SettingsData.getSettingsServerPort();

		long beginGetHeaderMillis = System.currentTimeMillis();
		Header[] hdrA = null;
		String testConnectionMsg = null;
		try {
			String tmpSServer = SettingsData.getSettingsServerIP();
			hdrA = getRemoteHeaderArray(user, domain, tmpSServer, tmpPort);
			LogFile2.println("Millis to get header from settings server: " + (System.currentTimeMillis() - beginGetHeaderMillis));

			// An empty header array counts as disconnected, just like an exception, but the branch
			// below handles the two cases differently.
			isConnected = hdrA != null && hdrA.length > 0;

			if (testConnection) {
				testConnectionMsg = TESTING_MSG + isConnected;
			}
		} catch (Exception ex) {
			setErrorThrown("Settings Server unavailable: Using local settings data.");
			isConnected = false;
			LogFile2.printException(ex);
		}
		// Thrown outside the try block so the catch above cannot swallow the test exception.
		if (testConnectionMsg != null) {
			throw new IOException(testConnectionMsg);
		}

		SettingsCollection[] retval = null;
		if (isConnected) {
			// The first header supplies the settings server host and port recorded in the VM
			// options for the rest of the session.
			Header hdr0 = hdrA[0];
			int ssPort = hdr0.getSettingsServerPort();
			String sserver = hdr0.getSettingsServer();
			
			SettingsDataVMOptions.setSettingsServerInfo(sserver, ssPort);
			
			// map the headers to settingsType, user, domain, name, SS version
			// they are used to compare against the local cache later 
			mapHeadersFromServer(mappedHeaders, hdrA);
			
			// Setting cacheServer here makes it available to every cache call made later in the
			// load.
			cacheServer = getServer(hdr0.getAuthServer());
			// save the # of settings in headerCnt for use later in load()
			headerCnt = hdrA.length;
			UserData.getMasterUser().setSettingLoadCount(headerCnt);
			LogFile2.println("Settings Server header count: " + headerCnt);
		} else { // Not connected, so pull settings from local cache
			cacheServer = getServer(UserData.getMasterUser().getSeverConnectionInfo());
			// server returned no headers: return an initialized array of 49 collections
			if (hdrA != null && hdrA.length == 0) {
				// This array is non-empty, so initCacheSettingsCollectionArray returns it at once
				// and skips all merging.
				retval = new SettingsCollection[49];
				SettingsDataUtil.initializeSettingsCollectionArray(retval, domain, user);
				return retval;
			} else {
				LogFile2.println("No need to mapHeadersFromServer() since there is no connection to the SettingsServer.");
				LogFile2.println("Pulling all settings from cache.");
				// Whatever the cache holds becomes the final result; a non-empty array also ends
				// the load in the caller.
				retval = getSettingsCollectionFromCacheHeaders(user, domain); //retrieves all settings
				cacheUpdateCnt = headerCnt;
				UserData.getMasterUser().setSettingLoadCount(cacheUpdateCnt);

				// With no server and no cache the load cannot go on: headless runs throw, and
				// interactive runs exit the JVM with status 1.
				if (retval == null ) {
					String msg = "\nError getting settings for " + user + "/" + domain
							+ "\n     NOT connected and NO Cache available.\n\nPlease call customer support, closing Rentazo.\n\n";
					StringOut.print(msg);
					if (headless) {
						throw new IOException("Headless and not connected: " + msg);
					} else {
						System.exit(1);
					}
				}
			}
		}

		// On the connected path retval stays null, which tells the caller to go on with the merge.
		return retval;
	}
	
	//this methods gets the settings from the cache and server and save new version numbers to both
	public static SettingsCollection[] initCacheSettingsCollectionArray(String user, String domain) throws IOException {
		long beginMillis = System.currentTimeMillis();
		printStartLoad();

		List<APIPostSettingsData> postList = new ArrayList<APIPostSettingsData>();
		SettingsCollection[] retval;
		int cntPullServer = 0;
		int cntPullCache = 0;
		// key - String (type-name-user-domain)
		Map<String, MapHeader> mappedHeaders = new HashMap<String, MapHeader>();
		// Fills mappedHeaders on the connected path; every later step reads that map.
		retval = initSettingsCollection(user, domain, mappedHeaders);
		
		// A non-empty array here holds disconnected data (cache contents or empty collections) and
		// is returned as is.
		if (retval != null && retval.length > 0) {
			printEndLoad(beginMillis);
			return retval;
		}

		// no value in settings cache means it needs pull everything from SS and push to cache
		if (getActiveLocal(user, domain) <= 10) {
			LogFile2.println("Cache was empty, reading from server and populating cache"); 
			retval = populateCache(user, domain, true, mappedHeaders);
			completeFirstTimeLoad(beginMillis);
			return retval;
		}

		// this will check if SSAdminTag exists, if so populate with all the new settings from SS and delete tag
		retval = serverRevert(user, domain, mappedHeaders);
		if (retval != null) {
			completeFirstTimeLoad(beginMillis);
			return retval;
		}
		
		// this will check if the percentage of settings changed exceeds the threshold or a reset version is on the server
		// if true, populate with all the new settings from settings server
		retval = serverReset(user, domain, mappedHeaders);
		if (retval != null) {
			completeFirstTimeLoad(beginMillis);
			return retval;
		}

		long beginMatchHeaderLoopMillis = System.currentTimeMillis();
		LogFile2.println("Matching headers: " + headerCnt);
		
		// used to hold the most recent APISettingsData object processed
		APISettingsData asd = null;

		// settingsList - to hold APISettingsData objects to be written to cache and returned
		List<APISettingsData> settingsList = new ArrayList<APISettingsData>();
		// Fetched once before the loop; any header at this version is pulled from the server
		// whatever the cache holds.
		long resetVersion = getResetVersion();
		for (Map.Entry<String, MapHeader> mapEntry : mappedHeaders.entrySet()) {
			MapHeader mapHeader = mapEntry.getValue();
			Header hdr = mapHeader.getHeader();

			cacheUpdateCnt++; // for display on loading screen
			LogFile2.println("Matching " + cacheUpdateCnt + " of " + headerCnt);

			// For a setting absent from the cache, getActiveVersion returns the cache's
			// missing-value marker, which selects the first branch below.
			long cacheVersion = getActiveVersion(hdr);
			long remoteVersion = hdr.getVersion();
			
			try {
				// means it is on Server, but not in cache
				if (cacheVersion == getMissingValue()) {
					// May shorten the name and queue a server delete of the long name in postList.
					// It returns null when no usable blob exists.
					asd = onServerButNotCache(hdr, postList);
					
					// delete from server if the blob is null
					if (asd == null) {
						mappedHeaders.remove(hdr);
						postList.add(buildAPIPostSettingsData(hdr, null, DELETE));
						LogFile2.println(hdr.getSettingType() + ":" + hdr.getPropertyName()
								+ " is on server but not cache (DELETING FROM SERVER)");
						continue;
					}
					
					settingsList.add(asd);
					
					// The fetched blob is also queued as a PUT, so it goes to the server with the
					// other load-time changes at the end.
					mapHeader.setCacheVersion(hdr.getVersion());
					byte[] blob = getBlob(asd);						
					postList.add(buildAPIPostSettingsData(hdr, blob, PUT));
					LogFile2.println(hdr.getSettingType() + ":" + hdr.getPropertyName()
							+ " is on server but not cache (SAVING TO CACHE)");
					cntPullServer++;
					
					continue;
				}

				//determine what to do based on the versions				
				int comparison = 0; // ignore
				// For example, cache 5 and server 7 pulls from the server; cache 7 and server 5
				// pushes the cached copy up; equal versions keep the cache unless the server
				// version is the reset version.
				if (cacheVersion < remoteVersion || remoteVersion == resetVersion) {
					comparison = -1; // do as Remote says
				} else if (cacheVersion > remoteVersion) {
					comparison = 1; // update remote with local
				}

				byte[] blob = null;
				switch (comparison) {
				case -1: // pull from server, push into cache
					asd = getAPISettingsData(user, domain, hdr);
					settingsList.add(asd);
					mapHeader.setCacheVersion(remoteVersion);
					// getBlob unzips the fetched data before caching; a corrupt blob gives null.
					saveSettingsCollectionToCache(hdr, getBlob(asd), DataController.PUT);
					isWindowType(hdr.getPropertyName(), LAYOUT_FROM_SS, getBlob(asd));
					cntPullServer++;
					LogFile2.println(hdr.getSettingType() + ":" + hdr.getPropertyName()
							+ " pulled from server, saving to cache....");
					break;
				case 1: // pull from cache and place on server
					// The header takes the cache version and the cached display name so that the
					// posted copy matches the cache; both map versions then equal the cache
					// version.
					hdr.setVersion(cacheVersion);
					hdr.setPropertyName(getDisplayPropertyNameFromCache(hdr));
					asd = buildAPISettingsData(hdr, getSettingsCollectionFromCache(hdr));
					settingsList.add(asd);
					postList.add(buildAPIPostSettingsData(asd, PUT));
					mapHeader.setCacheVersion(cacheVersion);
					mapHeader.setServerVersion(cacheVersion);
					isWindowType(hdr.getPropertyName(), LAYOUT_FROM_CACHE, getBlob(asd));
					LogFile2.println(hdr.getSettingType() + ":" + hdr.getPropertyName()
							+ " pulled from cache, sending to server....");
					cntPullCache++;
					break;
				case 0: // keep cache, update tree - no change
					blob = getSettingsCollectionFromCache(hdr);
					settingsList.add(buildAPISettingsData(hdr, blob));
					mapHeader.setCacheVersion(cacheVersion);
					isWindowType(hdr.getPropertyName(), LAYOUT_FROM_CACHE, blob);
					break;
				default: // ignore
					break;
				}
			} catch (Exception e) {
				LogFile2.printException(e);
			}
		}
		LogFile2.println("Completed for loop on matching headers took = "
				+ (System.currentTimeMillis() - beginMatchHeaderLoopMillis));

		long beginInCacheNotServerMillis = System.currentTimeMillis();

		// handle items in cache, but not on server
		Header[] cacheHeaders = getLocalHeaderArray(user, domain);
		MapHeader mapHeader;
		// Cached headers whose key is missing from the server map, or whose server version is
		// null, are added to the result and queued for upload.
		for (Header cacheHdr : cacheHeaders) {
			mapHeader = mappedHeaders.get(cacheHdr.toKey());
			if (mapHeader == null || mapHeader.getServerVersion() == null) {
				asd = buildAPISettingsData(cacheHdr, getSettingsCollectionFromCache(cacheHdr));
				settingsList.add(asd);
				postList.add(buildAPIPostSettingsData(asd, PUT));
				LogFile2.println(cacheHdr.getSettingType() + ":" + cacheHdr.getPropertyName()
						+ " not on server: pulled from cache, sending to server....");
				isWindowType(cacheHdr.getPropertyName(), LAYOUT_FROM_CACHE, getBlob(asd));
				cntPullCache++;
			}
		}
		LogFile2.println("Completed for loop on version on server but not in cache took = "
				+ (System.currentTimeMillis() - beginInCacheNotServerMillis));
		
		//setting everything back together
		retval = mapToCollectionArray(settingsList, user, domain);
		// Runs on its own thread, so the load returns without waiting for the cleanup.
		removeOldSettings(user, domain);
		cacheUpdateCnt = headerCnt;

		// All writes gathered during the load go to the server in one POST; a failure there is
		// only logged.
		if (!postList.isEmpty() || postList.size() > 0) {
			LogFile2.println("There were changes to " + postList.size() + " settings during load, sending up to server...");
			innerPostRemoteSettingsDataList(postList);
		}
	
		printCompletedLoad(beginMillis, cntPullCache, cntPullServer);

		return retval;
	}

	/**
	 * Looks for a header named SSAdminTag, ignoring case. If one is found, it wipes the cache,
	 * reloads everything from the server, deletes the tag through deleteSetting (cache and server)
	 * and stops scanning. It returns null when there is no tag, letting the load go on.
	 */
	private static SettingsCollection[] serverRevert(String user, String domain, Map<String, MapHeader> mappedHeaders) {
		long beginMillis = System.currentTimeMillis();
		SettingsCollection[] retval = null;
		for (Map.Entry<String, MapHeader> mapEntry : mappedHeaders.entrySet()) {
			String hdrSettingName = mapEntry.getValue().getHeader().getPropertyName();
			if (hdrSettingName.equalsIgnoreCase("SSAdminTag")) {
				LogFile2.println("Setting Server has been reset, resetting cache.");
				retval = replaceAll(user, domain, mappedHeaders);
				// delete the SSAdminTag
				deleteSetting(user, domain, mapEntry.getValue().getHeader().getSettingType(), hdrSettingName);
				break;
			}
		}
		LogFile2.println("Time to verify serverRevert = " + (System.currentTimeMillis() - beginMillis));

		return retval;
	}

	// replaces all or most of the cache from the server when the server was reset or has a majority of newer settings
	private static SettingsCollection[] serverReset(String user, String domain, Map<String, MapHeader> mappedHeaders) {
		long beginMillis = System.currentTimeMillis();
		long resetVersion = getResetVersion();
		SettingsCollection[] retval = null;
		Header[] cacheHeaders = getLocalHeaderArray(user, domain);
		Float percent;
		// Threshold percentage taken from the VM options.
		int percentToReplace = SettingsDataVMOptions.CACHE_MAJORITY_TO_REPLACE;

		String msg = "serverReset: ";
		// The counts are floats so the division is not truncated. For example, 30 of 40 cached
		// headers older than the server gives 75, which triggers replaceMost when the threshold is
		// 75 or less.
		float cacheHdrCnt = cacheHeaders.length;
		float ssCnt = mappedHeaders.size();		
		float cacheVersionSmaller = 0;
		LogFile2.println(msg + "resetPercent=" + percentToReplace + "; cacheHdrCnt=" + cacheHdrCnt + "; ssCnt="
			+ ssCnt);
		
		// Only cached headers that are also on the server are counted, but the denominator still
		// includes cache-only headers.
		for (Header cacheHdr : cacheHeaders) {
			MapHeader mapHeader = mappedHeaders.get(cacheHdr.toKey());
			if (mapHeader != null) {
				long hdrVersion = mapHeader.getServerVersion();
				// if one version is the reset version, the entire data set and settings will be overwritten with SS's
				if (hdrVersion == resetVersion) {
					retval = replaceAll(user, domain, mappedHeaders);
					break;
				} else {
					// The scan stops as soon as the running percentage reaches the threshold, so
					// later headers are not inspected.
					if (cacheHdr.getVersion() < hdrVersion) {
						cacheVersionSmaller++;
						percent = cacheVersionSmaller / cacheHdrCnt * 100;
						if (percent >= percentToReplace) {
							retval = replaceMost(user, domain, percentToReplace, mappedHeaders);
							break;
						}
					}
				}
			}
		}
		LogFile2.println(msg + "millis to verify if replace all/most = "
				+ (System.currentTimeMillis() - beginMillis));
		return retval;
	}

	/**
	 * Reloads every setting from the server but keeps the cache rows, updating them through
	 * resetSettingsCollectionCache because isInitialLoad is false.
	 */
	private static SettingsCollection[] replaceMost(String user, String domain, int percentToReplace, Map<String, MapHeader> mappedHeaders) {
		LogFile2.println("Setting Server has a higher % of changed settings than the cache ("
				+ percentToReplace + "% more)...pulling all settings from server.");
		
		SettingsCollection[] retval = populateCache(user, domain, false, mappedHeaders);
		cacheUpdateCnt = headerCnt;
		return retval;
	}

	/**
	 * Clears the cache first, then reloads everything as a first-time load.
	 */
	private static SettingsCollection[] replaceAll(String user, String domain, Map<String, MapHeader> mappedHeaders) {
		LogFile2.println("Setting Server newer settings that don't match the cache, resetting cache and "
				+ "pulling all from server (usually caused by copy of settings from one user to the other.");
		resetCacheData(user, domain);
		SettingsCollection[] retval = populateCache(user, domain, true, mappedHeaders);
		cacheUpdateCnt = headerCnt;
		return retval;
	}

	/**
	 * Keys come from MapHeader.getKey(); when two headers share a key, the later one replaces the
	 * earlier.
	 */
	private static void mapHeadersFromServer(Map<String, MapHeader> mappedHeaders, Header[] hdrA) {
		for (Header hdr : hdrA) {
			MapHeader mHeader = new MapHeader(hdr);

			mHeader.setServerMillis(hdr.getUpdateLong());
			mHeader.setServerVersion(hdr.getVersion());
			mappedHeaders.put(mHeader.getKey(), mHeader);
		}
	}

	// for settings that are on the server but not in the cache
	private static APISettingsData onServerButNotCache(Header hdr, List<APIPostSettingsData> postList) {
		// A cached status other than ACTIVE makes the method skip the server value and return
		// null; a null status uses the server value.
		String status = getStatus(hdr);
		APISettingsData retval = null;
		String sName = hdr.getPropertyName();
		boolean useServerValue = status == null ? true : status.equals("ACTIVE");

		if (useServerValue) {
			byte[] blob;

			// A header at the missing-value version is fetched only when the cache has no blob for
			// it. The version the cache assigns is written back into the header.
			if ((hdr.getVersion() == getMissingValue())) {
				if ((blob = getSettingsCollectionFromCache(hdr)) == null) {
					try {
						retval = getAPISettingsData(hdr);
					} catch (IOException e) {
						LogFile2.printException(e);
					}
					blob = retval == null ? null : getBlob(retval);
					if (isBlobNull(hdr, blob)) {
						retval = null;
					} else {					
						retval = buildAPISettingsData(hdr, blob);
						hdr.setVersion(saveSettingsCollectionToCache(hdr, blob, false));
					}
				}
			} else { // insert new version into cache
				try {
					retval = getAPISettingsData(hdr);					
					// Names over 65 characters are cut to 65. The long-named copy is queued for
					// deletion on the server before the header is renamed.
					if (sName.length() > 65) {
						postList.add(buildAPIPostSettingsData(hdr, null, DELETE));
						hdr.setPropertyName(sName.substring(0, 65));
						retval.setHeader(hdr);
					}
				} catch (IOException e) {
					LogFile2.printException(e);
				}
				blob = getBlob(retval);
				if (isBlobNull(hdr, blob)) {
					retval = null;
				} else {
					saveSettingsCollectionToCache(hdr, blob, PUT);
				}
			}
			isWindowType(hdr.getPropertyName(), LAYOUT_FROM_SS, blob);
		}
		return retval;
	}

	private static APIPostSettingsData buildAPIPostSettingsData(Header head, byte[] blob, boolean isPut) {
		return buildAPIPostSettingsData(head.getSettingType(), head.getPropertyName(), head.getDomainName(), head
				.getUserName(), head.getVersion(), blob, isPut);
	}

	/**
	 * A delete with no data gets a short fixed text as its blob so that the request carries a
	 * body. PUT is passed as the uncompressed flag, so the data is built uncompressed and zipped
	 * by the next overload, with the cache's current UTC date as its update time.
	 */
	private static APIPostSettingsData buildAPIPostSettingsData(int sType, String sName, String domain, String user,
			long version, byte[] blob, boolean isPut) {
		if (!isPut && blob == null) {
			String str = "Deleting setting, no blob needed...";
			blob = str.getBytes();
		}
		APISettingsData asd = buildAPISettingsData(domain, user, sType, sName, blob, PUT, getCurrentCacheDate()
				.getTime(), version);

		return buildAPIPostSettingsData(asd, isPut);
	}

	private static APIPostSettingsData buildAPIPostSettingsData(APISettingsData asd, boolean isPut) {
		// only sends compressed blobs
		if (asd instanceof APISettingsDataUncompressed) {
			APISettingsData compressedSD = new APISettingsData(asd.getHeader());
			compressedSD.setBlob(SettingsData.getZippedData(asd.getHeader().toKey(), asd.getBlob()));
			asd = compressedSD;
		}
		APIPostSettingsData postAsd = new APIPostSettingsData(asd);
		if (isPut) {
			postAsd.setVerb(APIVerb.PUT);
		} else {
			postAsd.setVerb(APIVerb.DELETE);
		}
		return postAsd;
	}

	/**
	 * Posts with the MD server as auth server. IOExceptions are logged and not rethrown, so
	 * callers get no signal of failure.
	 */
	private static void innerPostRemoteSettingsDataList(List<APIPostSettingsData> list) {
		try {			
			String authServer = getMDServer();
			postRemoteSettingsDataList2(list, authServer);
		} catch (IOException e) {
			LogFile2.printException(e);
		}
	}

	//updates the local cache
	private static void resetSettingsCollectionCache(String user, String domain, List<APISettingsData> asdList,
													Map<String, MapHeader> mappedHeaders) {
		long beginMillis = System.currentTimeMillis();
		String MSG = "\n*********\n reseting cache: ";
		LogFile2.println(MSG + START_MSG);
		LogFile2.println("Reading " + asdList.size() + " settings from server into cache...");
		// for headers that need to be removed from the server (ex: bad data, version changes, etc)
		List<APIPostSettingsData> postList = new ArrayList<APIPostSettingsData>(asdList.size());
		for (APISettingsData sl : asdList) {
			Header head = sl.getHeader();
			byte[] decompressedData = null;
			try {
				byte[] blob = sl.getBlob();
				// Empty bodies are not cached; a server delete is queued instead.
				if (blob == null || blob.length == 0) {
					LogFile2.println("******* Ignore null data " + head.toKey());
					postList.add(buildAPIPostSettingsData(head, null, DELETE));
				} else {
					// A server version newer than the cached one overwrites the cache and keeps
					// the server version. Otherwise the cache saves the data and returns a
					// version, which goes onto the header and is posted back. For example, server
					// 4 against cache 6 stores locally, and the returned version is then sent up
					// with PUT.
					decompressedData = SettingsData.getUnzippedData(sl.toKey(), sl.getBlob());
					Long cacheVersion = getActiveVersion(head.getSettingType(), head.getPropertyName(), head.getUserName(),
							head.getDomainName());
					Long headVersion = head.getVersion();
					String sName = head.getPropertyName();
					
					boolean alreadyDeleted = false;
					//delete names larger than 65 chars
					if (sName.length() > 65) {
						sName = sName.substring(0, 65);
						postList.add(buildAPIPostSettingsData(head, null, DELETE));
						alreadyDeleted = true;
						head.setPropertyName(sName);
					}
					// remove trailing space
					if (sName.endsWith(" ")) {
						if (!alreadyDeleted) {
							postList.add(buildAPIPostSettingsData(head, null, DELETE));
							alreadyDeleted = true;
						}
						head.setPropertyName(sName.trim());
					}

					if (headVersion > cacheVersion) {
						saveSettingsCollectionToCache(head, decompressedData, PUT);
						if (alreadyDeleted) {
							postList.add(buildAPIPostSettingsData(head, decompressedData, PUT));
						}
					} else {
						long version = resetSettingsCollectionCache(head, decompressedData);
						head.setVersion(version);
						postList.add(buildAPIPostSettingsData(head, decompressedData, PUT));
					}
					isWindowType(head.getPropertyName(), LAYOUT_FROM_SS, decompressedData);
				}

			} catch (Exception ex) {
				LogFile2.println("Falied getting data for " + head.getSettingType() + " : " + head.getPropertyName()
						+ " to load into cache");
				LogFile2.printException(ex);
			}
		}

		// clean up the junk in cache not on server
		Header[] cacheHeaders = getLocalHeaderArray(user, domain);
		MapHeader mapHeader;

		for (Header cacheHdr : cacheHeaders) {
			mapHeader = mappedHeaders.get(cacheHdr.toKey());
			// Uses the same null-data cache write that deleteSetting uses to delete, removing rows
			// the server no longer has.
			if (mapHeader == null || mapHeader.getServerVersion() == null) {
				saveSettingsCollectionToCache(cacheHdr.getSettingType(), cacheHdr.getPropertyName(), null, user, domain);
			}
		}
		if (!postList.isEmpty()) {
			innerPostRemoteSettingsDataList(postList);
		}
		LogFile2.println(MSG + DONE_MSG + (System.currentTimeMillis() - beginMillis) + "\n*********");

	}

	/**
	 * this is used during first load to save the settings pulled from the Settings Server into the cache
	 */
	private static void saveInitialLoad(List<APISettingsData> asdList) {
		long startMillis = System.currentTimeMillis();
		List<APIPostSettingsData> postList = new ArrayList<APIPostSettingsData>(asdList.size());
		LogFile2.println("Reading " + asdList.size() + " settings from server into cache...");
		
		for (APISettingsData sl : asdList) {
			Header head = sl.getHeader();
			byte[] decompressedData = null;

			try {
				byte[] blob = sl.getBlob();
				if (blob == null || blob.length == 0) {
					LogFile2.println("******* Ignore null data from " + head.toString());
					postList.add(buildAPIPostSettingsData(head, null, DELETE));
				} else {
					// The server blob is unzipped with the record key before it is cached.
					decompressedData = SettingsData.getUnzippedData(sl.toKey(), sl.getBlob());
					String sName = head.getPropertyName();
					boolean alreadyDeleted = false;
					if (sName.length() > 65) {
						sName = sName.substring(0, 65);
						postList.add(buildAPIPostSettingsData(head, null, DELETE));
						head.setPropertyName(sName);
						alreadyDeleted = true;
					}
					if (sName.endsWith(" ")) {
						if (!alreadyDeleted) {
							postList.add(buildAPIPostSettingsData(head, null, DELETE));
							alreadyDeleted = true;
						}
						head.setPropertyName(sName.trim());
					}
					// An SSAdminTag that arrives on a first load is not cached; only a server
					// delete is queued.
					if (isAdminTag(head.getPropertyName())) {
						LogFile2.println("Has SSAdminTag during initial load, deleting");
						postList.add(buildAPIPostSettingsData(head, null, DELETE));
					} else {
						// The cache returns the version it stored. If that version is higher than
						// the server's, or the name changed, the cached bytes are read back and
						// re-posted so the server carries the same version.
						long newVersion = saveInitialSettingsCollection(head, decompressedData);
						long hdrVersion = head.getVersion();
						if (newVersion > hdrVersion || alreadyDeleted) {
							head.setVersion(newVersion);
							decompressedData = getSettingsCollectionFromCache(head);
							postList.add(buildAPIPostSettingsData(head, decompressedData, PUT));
						}
						isWindowType(head.getPropertyName(), LAYOUT_FROM_SS, decompressedData);
					}
				}

			} catch (Exception ex) {
				LogFile2.println("Falied getting data for " + head.getSettingType() + " : " + head.getPropertyName()
						+ " to load into cache");
				LogFile2.printException(ex);
			}
		}

		if (!postList.isEmpty()) {
			innerPostRemoteSettingsDataList(postList);
		}
		long millisToLoad = System.currentTimeMillis() - startMillis;
		LogFile2.println("millis to load the Cache for first time (intial load) =" + millisToLoad);
	}

	/**
	 * This public form stores the bytes as given in a plain APISettingsData, which is treated as
	 * already compressed.
	 */
	public static APISettingsData buildAPISettingsData(String domain, String user, int type, String sName, byte[] bytes,
														long updateDate, long version) {
		return buildAPISettingsData(domain, user, type, sName, bytes, false, updateDate, version);
	}
	
	/**
	 * This header-based form marks the bytes as uncompressed and copies the header's update time
	 * and version.
	 */
	private static APISettingsData buildAPISettingsData(Header hdr, byte[] blob) {
		return buildAPISettingsData(hdr.getDomainName(), hdr.getUserName(), hdr.getSettingType(), hdr
				.getPropertyName(), blob, true, hdr.getUpdateLong(), hdr.getVersion());
	}

	
	/**
	 * Every header built here uses the MD server as auth server, whatever server the source header
	 * carried.
	 */
	private static APISettingsData buildAPISettingsData(String domain, String user, int type, String sName, byte[] bytes,
			boolean uncompressed, long updateDate, long version) {
		Header head = new Header(getMDServer(), domain, user, type, sName);
		head.setVersion(version);
		head.setUpdateLong(updateDate);
		APISettingsData asd = null;
		if (uncompressed) {
			APISettingsDataUncompressed uncompressedSD = new APISettingsDataUncompressed(head);
			uncompressedSD.setUncompressedBlob(bytes);
			asd = uncompressedSD;
		} else {
			asd = new APISettingsData(head);
			asd.setBlob(bytes);
		}
		return asd;
	}

	/**
	 * Called by deleteSetting() to send the delete to the Settings Server
	 * 
	 * @param userName
	 * @param domainName
	 * @param sType
	 * @param sName
	 * @param version
	 */
	private static void innerDeleteSetting(String userName, String domainName, int sType, String sName, long version) {
		// Runs on a background thread started by deleteSetting; failures are only logged.
		try {
			deleteRemoteSetting(userName, domainName, sType, sName);
		} catch (Exception e) {
			LogFile2.println("ZZZZ innerDeleteSetting() ZZZZ");
			LogFile2.printException(e);
		}
		return;
	}

	// Turns on/off the send to the Settings Server of deletes and saves of Properties which occurs when
	// the Prop changes or shuts down, includes Preferences.
	public static void triggerByMessageDataQ(String message) {
		// Reset these static vars when message on data Q Indicates Pref save process started.
		if (SettingsData.getUseSettingsServer()) {
			LogFile2.println("message=" + message);
			synchronized (queueUpMessages) {
				// Any message other than PREFS_SAVE_START turns queueing off, PREFS_SAVE_DONE
				// included, before the flush below.
				queueUpMessages.set(message.equals(PREFS_SAVE_START));
			}
			if (message.equals(PREFS_SAVE_DONE)) {
				String MSG = "\n*********\nsaveCacheSettingsToServer: ";
				if (isConnected) {
					long beginMillis = System.currentTimeMillis();
					LogFile2.println(MSG + START_MSG);
					reSetAlertSentCnt();
					// The queued list is posted and then replaced with a new list. When
					// disconnected, the queue is kept for the next done message.
					innerPostRemoteSettingsDataList(preferenceUpdateList);
					preferenceUpdateList = new ArrayList<APIPostSettingsData>();
					LogFile2.println(MSG + DONE_MSG + (System.currentTimeMillis() - beginMillis) + "\n*********");
				} else {
					LogFile2.println("\n*********\nsaveCacheSettingsToServer: Did not save to "
							+ "settingsServer as not connected.\n*********");
				}
			}
		}
	}

	/**
	 * Names are cut to 65 characters and trimmed the same way as in saveSetting, so the delete
	 * targets the stored name. The cache delete always happens; the server delete is queued during
	 * a preference save, sent on a new thread otherwise, and skipped when disconnected.
	 */
	public static void deleteSetting(String userName, String domainName, int sType, String sName) {
		String errorMsg = null;

		//need to shorten names here
		if (sName.length() > 65) {
			sName = sName.substring(0, 65);
		}
		// remove trailing space
		if (sName.endsWith(" ")) {
			sName = sName.trim();
		}
		
		// Null data deletes the row from the cache; the returned version is used in the server
		// request.
		long version = saveSettingsCollectionToCache(sType, sName, null, userName, domainName);
		LogFile2.println("Deleted from cache " + sType + ":" + sName + ":" + version);
		if (isConnected) {
			// while a Pref save is in progress don't send to the SS until the END
			synchronized (queueUpMessages) {
				if (queueUpMessages.get()) {
					LogFile2.println("Qing up to send to server the deleteSetting: " + sName);
					preferenceUpdateList.add(buildAPIPostSettingsData(sType, sName, domainName, userName, version, null,
							DELETE));
				} else {
					// otherwise give to a thread to get sent off to the SS
					String sName2 = sName;
					new Thread(() -> 
						innerDeleteSetting(userName, domainName, sType, sName2, version)).start();
				}
			}
		} else {
			errorMsg = "Not connected to server, deleting setting from cache only " + sName;
			LogFile2.println(errorMsg);
		}
	}

	/**
	 * Next 2 methods are called by saveSetting() to send the setting to the Settings Server
	 * 
	 * @param userName
	 * @param domainName
	 * @param sType
	 * @param sName
	 * @param unCompressedByteA
	 * @param updateDate
	 * @param version
	 */
	private static void innerSaveSetting(String userName, String domainName, String sName, int sType,
			byte[] unCompressedByteA, long updateDate, long version) {
		innerSaveSetting(buildAPISettingsData(domainName, userName, sType, sName, unCompressedByteA, true, updateDate, version));
	}

	private static void innerSaveSetting(APISettingsData asd) {
		try {
			saveRemoteSettingsData(asd);
		} catch (Exception ex) {
			LogFile2.println("ZZZZ innerSaveSetting() ZZZZ");
			LogFile2.printStackTrace(ex);
		}
	}

	/**
	 * For example, a 70-character name keeps its first 65 characters, and if the cut ends in a
	 * space it is trimmed again. The cache write always comes before any server send, which is
	 * queued or threaded like deleteSetting.
	 */
	public static void saveSetting(SettingsData sd, String userName, String domainName) {
		String errorMsg = null;

		int sType = sd.getType();
		String sName = sd.getName().trim();
		//need to shorten names here
		if (sName.length() > 65) {
			sName = sName.substring(0, 65);
		}
		// remove trailing space
		if (sName.endsWith(" ")) {
			sName = sName.trim();
		}
		
		byte[] unCompressedByteA = sd.createByteArray();

		// Empty serialized data is not saved anywhere; the method only logs it.
		if (unCompressedByteA.length > 0 ) {
			// Refuses to save until a load has set cacheServer, because every cache key includes
			// it.
			if (cacheServer == null) {
				LogFile2.println("-Not saving as cacheServer is null for setting " + sName
						+ " (save called before header has been downloaded from ss)");
				return;
			}

			// The cache assigns the version, and the server copy then carries that version.
			long version = saveSettingsCollectionToCache(sType, sName, unCompressedByteA, userName, domainName);
			LogFile2.println("Saved to cache " + sType + ":" + sName + ":" + version);
			if (isConnected) {
				synchronized (queueUpMessages) {
					if (queueUpMessages.get()) {
						LogFile2.println("Qing up to send the saveSetting: " + sName);
						preferenceUpdateList.add(buildAPIPostSettingsData(sType, sName, domainName, userName, version,
								unCompressedByteA, PUT));
					} else {
						// The update time is taken now, on the calling thread, not when the
						// background thread runs.
						long updateDate = getCurrentCacheDate().getTime();
						String sName2 = sName;
						new Thread(() -> 
								innerSaveSetting(userName, domainName, sName2, sType, unCompressedByteA, updateDate, version)).start();
					}
				}
			} else {
				errorMsg = "Not connected to server, saving setting to cache only " + sName;
				LogFile2.println(errorMsg);
			}
		} else {
			errorMsg = "-Not saving as property has null data for " + sName;
			LogFile2.println(errorMsg);
		}
	}

	/**
	 * Writes straight to the server, with no cache step, no 65-character rule and no queueing,
	 * using version -200 and the local clock. It returns null on success, and also when
	 * putRemoteSettingsData skips the write because it is disconnected; otherwise it returns an
	 * error message.
	 */
	public static String saveSettingNoCache(SettingsData sd, String userName, String domainName) {
		String errorMsg = null;

		int sType = sd.getType();
		String sName = sd.getName().trim();
		byte[] unCompressedByteA = sd.createByteArray();

		if (unCompressedByteA.length > 0 ) {
			long updateDate = System.currentTimeMillis();
			try {
				saveRemoteSettingsData(buildAPISettingsData(domainName, userName, sType, sName, unCompressedByteA, true,
						updateDate, -200L));
			} catch (Exception ex) {
				errorMsg = "Failed saving setting to settings server " + sName;
				LogFile2.printStackTrace(ex);
			}
		} else {
			errorMsg = "Not saving as property has null data for " + sName;
			LogFile2.println(errorMsg);
		}

		return errorMsg;
	}

	/**
	 * Null or empty blobs come back unchanged. Compressed blobs are unzipped with the header key,
	 * and a corrupt one yields null, which callers such as isBlobNull treat as no data.
	 */
	private static byte[] getBlob(APISettingsData asd) {
		byte[] blob = asd.getBlob();
		if (blob == null || blob.length == 0) {
			return blob;
		}
		if (asd.isCompressed()) {
			try {
				blob = SettingsData.getUnzippedData(asd.getHeader().toKey(), blob);
			} catch (DataFormatException e) {
				String msg = String.format("Error decompressing data, header key: %s, skipping entry", asd.getHeader()
						.toKey());
				LogFile2.println(msg);
				LogFile2.printException(e);
				// Will skip this entry - not writing to cache or adding to settings list to be returned to caller
				blob = null;
			}
		}

		return blob;
	}

	/**
	 * Only prints. For a setting named exactly windowtype, it shows the data from the first
	 * occurrence of "Name" onward, or the whole text when "Name" is absent.
	 */
	private static void isWindowType(String sName, String from, byte[] decompressedData) {
		if (sName.equals("windowtype")) {
			String str = new String(decompressedData);
			int index = str.indexOf("Name");
			if (index > -1) {
				str = str.substring(index).trim();
			}
			StringOut.printWindow("windowtype setting : " + str);
		}
	}

	private static boolean isAdminTag(String sName) {
		return sName.equalsIgnoreCase("SSAdminTag");
	}

	/**
	 * Only null counts as missing; an empty array returns false.
	 */
	private static boolean isBlobNull(Header hdr, byte[] blob) {
		boolean retval = false;
		if (blob == null) {
			LogFile2.println("Removing null data from server for " + hdr.getPropertyName());
			retval = true;
		} 
		return retval;
	}

	/**
	 * CLEAR_SETTINGS_CACHE_AT_STARTUP wipes both the server and the cache, while clearCacheOnly
	 * wipes only the cache. An exception is logged and leaves cacheCleared false, so the next load
	 * tries again.
	 */
	private static void clearCache(String user, String domain) {
		try {
			if (SettingsData.CLEAR_SETTINGS_CACHE_AT_STARTUP) {
				resetData(user, domain);
				LogFile2.println("Deleted settings on remote server and cache");
			} else if (SettingsData.clearCacheOnly){
				// clears only the cache
				resetCacheData(user, domain);
			}
			cacheCleared = true;
		} catch (Exception ex) {
			LogFile2.printStackTrace(ex);
		}
	}

	// currently pulls all settings from server into the cache
	private static SettingsCollection[] populateCache(String user, String domain, boolean isInitialLoad, 
													Map<String, MapHeader> mappedHeaders) {
		SettingsCollection[] retval = null;
		List<APISettingsData> settingsList = new ArrayList<APISettingsData>();

		// This local headerCnt shadows the static field. The list is fetched again, up to 10
		// times, while fewer bodies than headers come back; for example, 120 headers and 118
		// bodies leads to another query.
		int headerCnt = mappedHeaders.size();
		int bodyCnt = 0;
		int timesQueried = 0;
		try {
			while (headerCnt > bodyCnt && timesQueried < 10) {
				settingsList = getAPISettingsDataList(user, domain, false);
				bodyCnt = settingsList.size();				
				timesQueried++;			
				LogFile2.println("Making sure body count matches header count; bodyCnt = " + bodyCnt);
			}
			// An empty final list leaves retval null, and the calling load then returns null.
			if (!settingsList.isEmpty()) {
				retval = mapToCollectionArray(settingsList, user, domain);
				if (isInitialLoad) {
					saveInitialLoad(settingsList);
				} else {
					resetSettingsCollectionCache(user, domain, settingsList, mappedHeaders);
				}
			}
			if (timesQueried >= 10) {
				LogFile2.println("No settings retrieved from server, bodies are coming back empty.");
			}
		} catch (IOException e) {
			LogFile2.printException(e);
		}
		return retval;
	}

	//********************************************
	//********************************************
	// *** Methods to call Local Cache ***
	//********************************************
	//********************************************
	public static void openCache() {
		scm = new SettingsCacheManager();
	}

	public static void openCache(String userName) {
		scm = new SettingsCacheManager(userName);
	}

	/**
	 * Skipped entirely when the isTestUser system property is true. An invalid cache leaves scm
	 * null and marks the user's cache as not ready; the next getSCM call then opens a default
	 * manager.
	 */
	public static void openCache(UserData userData) {
		boolean isTestUser = Boolean.getBoolean("isTestUser");

		if (isTestUser)
			LogFile2.println("not opening Cache (test user)");
		else {
			LogFile2.println("openCache");
			scm = new SettingsCacheManager(userData.getUserID());

			// if cache is invalid, set scm to null and set SettingsReady to false
			if (!scm.getCacheIsValid()) {
				userData.setSettingCacheIsReady(false);
				scm = null;
			}
		}
	}

	public static void closeCache() {
		if (scm != null) {
			getSCM().closeConnection();
		}
	}

	/**
	 * Opens a default manager lazily, so cache calls never reach a null scm even if openCache was
	 * never called.
	 */
	private static SettingsCacheManager getSCM() {
		if (scm == null) {
			openCache();
		}
		return scm;
	}

	// ----------------------------------------------------------------------------------
	// --- Now using scm instance to handle cache interaction ---
	// ----------------------------------------------------------------------------------
	private static long saveSettingsCollectionToCache(Header hdr, byte[] blob, boolean useSentVersion) {
		return saveSettingsCollectionToCache(hdr.getSettingType(), hdr.getPropertyName(), blob, hdr.getUserName(),
				hdr.getDomainName(), hdr.getVersion(), useSentVersion);
	}

	private static long saveSettingsCollectionToCache(int sType, String sName, byte[] data, String userName, String domainName) {
		return saveSettingsCollectionToCache(sType, sName, data, userName, domainName, -1L, false);
	}

	private static long saveSettingsCollectionToCache(int sType, String sName, byte[] data, String userName, String domainName,
														long version, boolean useSentVersion) {
		// Every cache write is keyed by cacheServer, the value set during the load.
		return getSCM().saveSettingsCollection(sType, sName, data, userName, cacheServer, domainName, version, useSentVersion);
	}

	// this is called from saveInitialLoad()
	private static long saveInitialSettingsCollection(Header hdr, byte[] uncompressedData) {
		return getSCM().saveInitialSettingsCollection(hdr.getSettingType(), hdr.getPropertyName(), uncompressedData, hdr.getUserName(), cacheServer,
				hdr.getDomainName(), hdr.getVersion());
	}

	//this is called from resetSettingsCollectionCache(user, domain, asdList, mappedHeaders)
	private static long resetSettingsCollectionCache(Header hdr, byte[] uncompressedData) {
		return getSCM().saveSettingsCollection(hdr.getSettingType(), hdr.getPropertyName(), uncompressedData, hdr.getUserName(), cacheServer,
				hdr.getDomainName());
	}

	private static void deleteFromCacheByDomainUser(String userName, String authServer, String domainName) {
		getSCM().deleteByDomainUser(userName, authServer, domainName);
	}

	/**
	 * Runs on a new thread and reads cacheServer when that thread runs.
	 */
	private static void removeOldSettings(String userName, String domainName) {
		new Thread(() -> getSCM().removeOldSettings(userName, cacheServer, domainName)).start();
	}

	// Returns the current date in UTC
	public static Date getCurrentCacheDate() {
		return getSCM().getNewUTCDate();
	}

	private static byte[] getSettingsCollectionFromCache(Header hdr) {
		return getSettingsCollectionFromCache(hdr.getSettingType(), hdr.getPropertyName(), hdr.getUserName(), hdr
				.getDomainName(), hdr.getVersion());
	}

	// since settings in table will now only have the property name it may need to get the display name from 
	// the settings collection
	private static String getDisplayPropertyNameFromCache(Header hdr) {
		return getDisplayPropertyNameFromCache(hdr.getSettingType(), hdr.getPropertyName(),
				hdr.getUserName(), hdr.getDomainName(), hdr.getVersion());
	}

	private static byte[] getSettingsCollectionFromCache(int sType, String sName, String userName, String domainName, 
														long version) {
		return getSCM().getSettingsCollection(sType, sName, userName, cacheServer, domainName, version);
	}

	private static String getDisplayPropertyNameFromCache(int sType, String sName, String userName, String domainName, long version) {
		return getSCM().getDisplayPropertyName(sType, sName, userName, cacheServer, domainName, version);
	}

	/**
	 * Turns the cache manager's raw header data into Header objects.
	 */
	private static Header[] getSettingsCacheHeaderArray(String userName, String domainName) {
		return SettingsCacheUtil.getHeaderArray(getSCM().getHeaderData(userName, cacheServer, domainName));
	}

	private static SettingsCollection[] getSettingsCollectionFromCacheHeaders(String userName, String domainName) {
		return getSCM().getSettingsCollectionFromCacheHeaders(userName, cacheServer, domainName);
	}

	public static long getVersion(int sType, String sName, String userName, String domainName) {
		return getSCM().getVersion(sType, sName, userName, cacheServer, domainName);
	}

	private static long getActiveVersion(Header hdr) {
		return getActiveVersion(hdr.getSettingType(), hdr.getPropertyName(), hdr.getUserName(), hdr.getDomainName());
	}

	private static long getActiveVersion(int sType, String sName, String userName, String domainName) {
		return getSCM().getActiveVersion(sType, sName, userName, cacheServer, domainName);
	}

	private static String getStatus(Header hdr) {
		return getSCM().getStatus(hdr.getSettingType(), hdr.getPropertyName(), hdr.getUserName(), cacheServer,
				hdr.getDomainName(), hdr.getVersion());
	}

	private static int getActiveLocal(String userName, String domainName) {
		return getSCM().getActiveUserCount(userName, cacheServer, domainName);
	}

	private static String getModify() {
		return getSCM().getModify();
	}

	private static String getDelete() {
		return getSCM().getDelete();
	}

	private static long getStartVersion() {
		return getSCM().getStartVersion();
	}

	/**
	 * Sentinel that is compared with cache and header versions to detect settings absent from the
	 * cache.
	 */
	private static long getMissingValue() {
		return getSCM().getMissingValue();
	}

	public static long getResetVersion() {
		return getSCM().getResetVersion();
	}

	/**
	 * Passes a server string through SettingsDataUtil.getMDServerEnv; every value assigned to
	 * cacheServer goes through here.
	 */
	private static String getServer(String server) {
		return SettingsDataUtil.getMDServerEnv(server);
	}

	//********************************************
	//********************************************
	// *** Methods Controlling Alerts ***
	//********************************************
	//********************************************

	public static void setAlertSentCnt() {
		// Only ever incremented here; triggerByMessageDataQ resets it to 0 when queued preferences
		// are flushed.
		alertSentCnt++;
	}

	private static void reSetAlertSentCnt() {
		alertSentCnt = 0;
	}

	public static int getAlertSentCnt() {
		return alertSentCnt;
	}

	public static String getErrorThrown() {
		return errorThrown;
	}

	public static void setErrorThrown(String errorStr) {
		// Keeps the first error only; nothing in this class resets it.
		if (errorThrown == null) {
			errorThrown = errorStr;
		}

		return;
	}

	public static boolean getIsLogin() {
		return isLogin;
	}

	public static boolean getIsConnected() {
		return isConnected;
	}

	public static boolean getIsHeadless() {
		return headless;
	}

	public static void setIsHeadless(boolean flag) {
		headless = flag;
	}

	public static void setTestConnection(boolean flag) {
		testConnection = flag;
	}

	//********************************************
	//********************************************
	// *** Methods to call other systems ***
	//********************************************
	//********************************************

	public static String getLastLoginInfo(UserObject userObj) throws Exception {
		String user = userObj.getUser();
		String domain = userObj.getDomain();
		String ssServer = userObj.getSSServer();
		int ssPort = userObj.getSSPort();
	
		return getLastLoginInfo(ssServer, ssPort, user, domain);
	}
	
	/**
	 * Reads the type-0 setting named LastLoginInfo with decode_blob=true so that Properties come
	 * back. It returns the fixed text "data has been reset" when no record or no properties are
	 * returned.
	 */
	public static String getLastLoginInfo(String ssServer, int ssPort, String user, String domain)
			throws Exception {		
		// get a single setting
		// neovestsettings/setting/domain/user/settingsType/name
		String urlStr = String.format("%s/neovestsettings/setting/%s/%s/%d/%s", getURLBaseString(ssServer, ssPort),
				encode(domain), encode(user), 0, encode("LastLoginInfo"));
		urlStr += "?decode_blob=true";
		LogFile2.println("urlStr=" + urlStr);
		
		SettingsServerConnection conn = getURLConnection(urlStr);
		
		LogFile2.println("HttpRequestData=" + conn.getRequestData());
		APISettingsData api = conn == null ? null : conn.getAPISettingsData();
		Properties props = api == null ? null : api.getSettingsObject();
		return props == null ? "data has been reset" : props.getProperty("LastLoginInfo");
	}

	/**
	 * Sends a plain HttpURLConnection GET to /config on the configured settings server and reads
	 * the authServer field from the JSON reply. Any IOException is logged and null returned. The
	 * stream is closed in finally, and errors from closing it are ignored.
	 */
	public static String getAuthServer() {
		String retval = null;

		InputStream istream = null;
		try {
			String urlStr = getURLBaseString() + "/config";			
			LogFile2.println("urlStr=" + urlStr);						
			URL url = new URL(urlStr);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();			
			conn.setRequestMethod("GET");
			
			istream = conn.getInputStream();
			byte[] bytes = istream.readAllBytes();
		
			ConfigResponse response = JsonParserUtil.getConfigResponse(bytes);
			retval = response.authServer;
		} catch (IOException ex) {
			LogFile2.printException(ex);
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (Exception ex1) {
				}
			}			
		}
		
		return retval;
	}
	
	/**
	 * Rebuilds a SettingsData from a server record: type and name come from the header, and the
	 * bytes are uncompressed and parsed into Properties.
	 */
	public static SettingsData getSettingsDataFromAPISettingsData(APISettingsData asd) {
		Header hdr = asd.getHeader();
		String sName = hdr.getPropertyName();
		int sType = hdr.getSettingType();
		SettingsData retval = SettingsData.createSettings(sType, sName, true);
		retval.setDomain(hdr.getDomainName());
		retval.setUserID(hdr.getUserName());
		byte[] uncompressedData = SettingsUserObject.getUncompressedBytes(asd);
		Properties props = SettingsData.createProperties(uncompressedData);
		retval.setProperties(props);
		LogFile2.println("returning " + retval + " from asd=" + asd);
		
		return retval;
	}
	
	/**
	 * Works in the reverse direction. The bytes stay uncompressed and are zipped only if they are
	 * later posted through this class.
	 */
	public static APISettingsData getAPISettingsDataFromSettingsData(SettingsData sd, String authServer) {
		Header hdr = new Header(authServer, sd.getDomain(), sd.getUserID(), sd.getType(),  sd.getSettingsName());
		byte[] uncompressedData = sd.createByteArray();
		APISettingsDataUncompressed retval = new APISettingsDataUncompressed(hdr);
		retval.setUncompressedBlob(uncompressedData);
		LogFile2.println("returning " + retval + " from sd=" + sd);
			
		return retval;
	}
	
	/**
	 * Prints a sample settings URL before encoding, after one encode and after a second one,
	 * showing how repeated encoding changes the path.
	 */
	public static void main(String[] args) {
		try {
			String urlStrBase = getURLBaseString("10.8.1.72", 8080) + "/neovestsettings/";
			String params = "do something";

			System.out.println("before encode=" + urlStrBase + params);
			params = encode(params);
			System.out.println("after encode=" + urlStrBase + params);
			params = encode(params);
			System.out.println("after 2 encodes=" + urlStrBase + params);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}

	public static void setDataControllerViewAdapter(DataControllerViewAdapter dataControllerViewImpl) {
		dataControllerViewAdapter = dataControllerViewImpl;
	}

	/**
	 * Default adapter: both dialog requests are only logged as text, and the title, pane type and
	 * parent component are ignored.
	 */
	private static class PrintLineViewAdapter implements DataControllerViewAdapter {

		@Override
		public void processJOptionPane(String msg, String title, int paneType) {
			LogFile2.println(msg);			
		}

		@Override
		public void processJOptionPane(Component parentComponent, String msg, String title, int paneType) {
			LogFile2.println(msg);			
		}		
	}
}
