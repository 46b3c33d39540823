/*
 * Base for REST clients: it finds the master user's access token, builds the base service URL, and
 * sends JSON GET and POST requests over HttpURLConnection. post checks its inputs, gets a token,
 * serializes the object with Jackson, and sends it through postHttpsURLConnection. get takes the
 * same path through getHttpsURLConnection. Both send calls open the connection through
 * openConnection, which applies a proxy when one is configured, and read the reply with
 * processResponse. Subclasses supply the headers and the event-listener wiring. baseUrl is static,
 * so every subclass shares one base address.
 */
package com.rentazo.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.service.entitlements.RestEntitlementConstants;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public abstract class RestService {
	private static final String SERVICE_NAME = "service";
	private static final String ABREVIATED_SERVICE_NAME = "s";
	protected static final String DEFAULT_BASE_URL = "https://localhost:8080";
	/**
	 * Static and changed by setBaseUrl and initBaseURL, so setting it from one service instance
	 * changes the URL used by all of them.
	 */
	protected static String baseUrl = DEFAULT_BASE_URL;
	/**
	 * Used as the threshold passed to the leveled debug calls. With the default of 2, those
	 * messages print only when TPP_DEBUG_LEVEL is at least 2.
	 */
	protected static  int debugLevel = 2;

	protected RestTemplate restTemplate = new RestTemplate();

	/**
	 * Read once when the class loads. Changing the system property afterwards has no effect, and
	 * when the property is absent the value is "".
	 */
	private static String overrideUrl = System.getProperty("overrideUrl", "");

	protected RestService() {
		// nothing to do
	}

	/**
	 * Listeners are removed first. After this call restTemplate is null, so any later use of it on
	 * this instance fails.
	 */
	public void closeService() {
		removeEventListeners();
		restTemplate = null;
	}

	/**
	 * Returns null when no token is available, so callers must check the result before using it.
	 */
	public final HttpHeaders getHttpHeaders() {

		final CryptStore token = getAuthToken();
		if (token != null) {
			return setHeaders(token);
		}
		debug("Error: missing authorization information");
		return null;
	}

	/**
	 * Returns null when there is no master user or when the token is null or empty, and logs which
	 * of the two cases happened. The flag passed to getUserAccessToken is passed through as given.
	 */
	public final CryptStore getAuthToken() {

		final DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			final CryptStore userToken = userData.getUserAccessToken(true);
			if ((userToken != null) && !userToken.isNullOrEmpty()) {
				debug("userToken found, should be Ping", 2);
				return userToken;
			}
			debug("User does not have auth Token");
		} else {
			debug("No user id.");
		}
		return null;
	}

	/**
	 * The generator receives the override flag, the override URL and the default URL, and its
	 * result is stored in the shared static baseUrl. The generator is destroyed once the string
	 * has been taken from it.
	 */
	public void initBaseURL(String serviceName, String abreviatedServiceName) {
		
		final RestServiceUrlGenerator serviceUrlGenerator= new RestServiceUrlGenerator(isOverRideUrl(), getOverRideUrl(), getDefaultUrl());
		setBaseUrl(serviceUrlGenerator.getURLString(serviceName, abreviatedServiceName));
		debug("Using default service url for [" + serviceName + "]: " + getBaseUrl());	
		serviceUrlGenerator.destroy();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}
	
	protected String getServiceURL() {
		return getServiceURL(null);
	}
	
	protected String getServiceURL(String serviceURL) {
		return  serviceURL == null ? baseUrl :baseUrl + serviceURL;
	}

	/**
	 * True only when Util.isEmpty reports the override string as not empty.
	 */
	public boolean isOverRideUrl() {
		final String overridUrl = getOverRideUrl();
		return  !Util.isEmpty(overridUrl, true);
	}
	
	public String getOverRideUrl () {
		return overrideUrl;
	}

	public String getDefaultUrl() {
		return DEFAULT_BASE_URL;
	}

	public String getService() {
		return SERVICE_NAME;
	}
	
	public String getAbreviatedServiceName() {
		return ABREVIATED_SERVICE_NAME;
	}
	
	public  int getDebugLevel() {
		return debugLevel;
	}

	protected abstract HttpHeaders setHeaders(CryptStore authToken);

	protected abstract void removeEventListeners();

	protected abstract void addEventListeners();

	protected abstract boolean isServiceCreated();

	protected void debug(String text) {
		StringOut.println(RestService.class.getSimpleName() + " - ", text);
	}

	/**
	 * Prints only when the constant TPP_DEBUG_LEVEL is at least debugLevel. For example, a level
	 * of 3 is silent while the constant is 2.
	 */
	protected void debug(String string, int debugLevel) {
		if (RestEntitlementConstants.TPP_DEBUG_LEVEL >= debugLevel) {
			debug(string);
		}
	}

	protected void debug(Exception e, int debugLevel) {
		if (RestEntitlementConstants.TPP_DEBUG_LEVEL >= debugLevel) {
			debug(e);
		}
	}

	protected void debug(String msg, Exception e, int debugLevel) {
		if (RestEntitlementConstants.TPP_DEBUG_LEVEL >= debugLevel) {
			debug(msg, e);
		}
	}

	protected void debug(Exception e) {
		StringOut.printException(RestService.class.getSimpleName() + " - ", e);
	}

	protected void debug(String msg, Exception e) {
		StringOut.printException( RestService.class.getSimpleName() + " - " + msg + ": ", e);
	}
	
	/**
	 * Returns null when Jackson cannot serialize the value. post treats that as a failure. A new
	 * ObjectMapper is built on each call.
	 */
	protected String createJason(Object valueToMap) {
		final ObjectMapper mapper = new ObjectMapper();
		String jsonString = null;
		try {
			// convert object to json string
			jsonString = mapper.writeValueAsString(valueToMap);
			debug("JSON string: " + jsonString,getDebugLevel());

		} catch (final JsonProcessingException e) {
			debug (e, getDebugLevel());
		}
		return jsonString;
	}

	/**
	 * For a non-200 status the text starts with "Status Code: " followed directly by the body.
	 * Each body line ends with '\r', so status 500 with body "err" gives "Status Code: 500err\r".
	 * A null stream causes a NullPointerException, which is caught here, and the method returns
	 * null. Bytes are decoded with the platform default charset.
	 */
	protected String processResponse(InputStream inputStream, int statusCode) {
		final StringBuilder response = new StringBuilder();

		try ( final BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream))){
			if (statusCode != 200) {
				response.append("Status Code: ");
				response.append(statusCode);
			}
			String line;
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			return response.toString();
		} catch (final NullPointerException npe) {
			debug("************** Returned InputStream is NULL : Status Code Returned "+statusCode);
		} catch (final Exception e) {
			debug(e);
		}
		return null;
	}


	protected String getHttpsURLConnection(String urlString, CryptStore authToken) throws IOException{
		return getHttpsURLConnection(urlString, authToken, "Bearer");
	}
	/**
	 * authToken must be non-null, because getString is called on it without a check. The scheme
	 * word is trimmed before the space and the token are appended.
	 */
	protected String getHttpsURLConnection(String urlString, CryptStore authToken, String authorization) throws IOException{
		HttpURLConnection c = null;
		InputStream is = null;
		try{

			final URL u = new URL(urlString);
			c = openConnection(u);
			c.setRequestMethod("GET");
			c.setRequestProperty("Content-Type", "application/json");
			c.setRequestProperty("Authorization", authorization.trim() + " " + authToken.getString());
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			c.setConnectTimeout(15000);
			c.connect();
			
			// The status is read before the body stream. If getInputStream throws, the error
			// stream is picked but the IOException is rethrown, so the caller gets the exception
			// and not the error body.
			int status = c.getResponseCode();
			try {			
			    is = c.getInputStream();
			    debug("json object has been posted",getDebugLevel());
			} catch (IOException ioe) {
			    if (c != null) {
			    	status = c.getResponseCode();
			    	debug("Status code returned: " + status);
			        if(status != 200){
			            is = c.getErrorStream();
			        }
			    }
			    debug ("IOException caught getting response stream", ioe);
			    throw ioe;
			}
			return processResponse(is, status);
		}catch (IOException ex) {
			debug ("IOException caught getting response stream", ex);
			throw ex;
			
		} finally {
			// Disconnects on every path, including after a rethrown IOException. A failure while
			// disconnecting is only logged.
			if(c != null){
				try {
					c.disconnect();
				} catch (final Exception ex) {
					debug ("Exception caught getting response stream", ex);
					debug(ex);
				}
			}
		}
	}
	

	protected String postHttpsURLConnection(String jsonString, String urlString, CryptStore authToken) throws IOException {
		return postHttpsURLConnection(jsonString, urlString, authToken, "Bearer");
	}

	/**
	 * A null or empty token still sends the header, as the scheme plus a trailing space. The
	 * scheme word is not trimmed here, unlike in the GET path.
	 */
	protected String postHttpsURLConnection(String jsonString, String urlString, CryptStore authToken, String authorization) throws IOException {
		HttpURLConnection connection = null;
		InputStream is = null;
		// The status is only read when getInputStream throws, and that path rethrows. Any returned
		// string is therefore processed with 200 and never carries the "Status Code" prefix.
		int statusCode = 200;
		try {
			String token = "";
			if ((authToken != null) && !authToken.isNullOrEmpty()) {
				token = authToken.getString();
			}

			final URL url = new URL(urlString);

			connection = openConnection(url);
			connection.setRequestProperty("Content-Type", "application/json");
			 connection.setRequestProperty("Authorization", authorization+" "+token);
			connection.setRequestMethod("POST");
			// Content-Length is the UTF-8 byte count, not the character count. For example, "é"
			// counts as 2 bytes.
			final byte[] body = jsonString.getBytes(StandardCharsets.UTF_8);
			connection.setRequestProperty("Content-Length", Integer.toString(body.length));
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setUseCaches(false);
			connection.setConnectTimeout(15000);
			connection.setDoOutput(true);			
			// Send request
			final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(body);
			wr.close();
			try {			
			    is = connection.getInputStream();
			    debug("json object has been posted",getDebugLevel());
			} catch (IOException ioe) {
			    if (connection != null) {
			    	statusCode = connection.getResponseCode();
			    	debug("Status code returned: " + statusCode);
			        if(statusCode != 200){
			            is = connection.getErrorStream();
			        }
			    }
			    throw ioe;
			}
			return processResponse(is, statusCode);
		} catch (IOException e) {
			debug(e);
			throw e;
			
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Uses the resolver's proxy when it returns one, and otherwise a direct connection.
	 */
	protected HttpURLConnection openConnection(URL url) throws IOException{
		final Proxy proxy = ProxyResolver.getProxy();
		
		return (proxy != null) ? (HttpURLConnection) url.openConnection(proxy) : (HttpURLConnection) url.openConnection();
	}
	
	/**
	 * Returns false on a null URL, a null object, a missing token or a failed serialization,
	 * without sending anything. IOExceptions from the send propagate to the caller. True means a
	 * non-null reply that does not start with "Status Code".
	 */
	protected boolean post(Object objectToSend, String urlString) throws IOException {

		if (urlString == null) {
			debug("no url provided");
			return false;
		}

		if (objectToSend == null) {
			debug("no data to send");
			return false;
		}

		final CryptStore authToken = getAuthToken();
		if (authToken == null) {
			debug("no authorization token");
			return false;
		}

		final String jsonString = createJason(objectToSend);
		if (jsonString == null) {
			debug("Json failed to create");
			return false;
		}

		String response = null;

		response = postHttpsURLConnection(jsonString, urlString, authToken);

		return (response != null) && !response.startsWith("Status Code");
	}
	
	/**
	 * Returns null without sending when the URL is null or the token is null or empty.
	 */
	public String get(String urlString) throws IOException {

		if (urlString == null) {
			debug("no url provided");
			return null;
		}

		final CryptStore authToken = getAuthToken();
		if ((authToken == null) || authToken.isNullOrEmpty()) {
			debug("no authorization token");
			return null;
		}

		return getHttpsURLConnection(urlString, authToken);
	}
}
