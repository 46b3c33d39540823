/*
 * Client for the entitlements service, kept as a lazily created singleton that exists only when
 * UserData reports feature 184 enabled. getUserEntitlements fetches the user's entitlement list.
 * getEntitlement POSTs ids to /details and turns the JSON array into RestEntitlement objects,
 * resolving each url's environment and fetching third-party token details for any OAuth id. The
 * HTML-entitlement calls store their results on the master user. The instance, its initialized
 * flag, the base url and the override url are static and shared by every caller.
 */
package com.rentazo.service.entitlements;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataUtil;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.service.RestService;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Gets the user's entitlements, entitlement details and third party token details from the entitlements service.
 */
public class RestEntitlementService extends RestService {
	private static final String SERVICE_NAME = "entitlements-service";	
	private static final String ABREVIATED_SERVICE_NAME = "entitlements";
	/**
	 * Static, so setBaseUrl on any instance changes the url for every request built afterwards.
	 */
	private static String baseUrl = "https://localhost:8080";	
    private static AtomicBoolean serviceInitialized = new AtomicBoolean(false);
    private static RestEntitlementService entitlementRestService = null;
    /**
     * Read once at class load from the entitlementsOverrideUrl system property; setOverrideUrl can
     * replace it later.
     */
    private static String overRideUrl = System.getProperty("entitlementsOverrideUrl", "");
    
	private RestEntitlementService() {
		initBaseURL(getService(), getAbreviatedServiceName());
	}

	public static RestEntitlementService getInstance() {
		checkInitService();
		
		return entitlementRestService;
	}
	
	/**
	 * The read outside the lock skips locking once the flag is set, and the second check inside
	 * the lock keeps two threads from both building an instance. The flag is set even when the
	 * feature is off, so getInstance keeps returning null until closeService or resetService
	 * clears it.
	 */
	protected static void checkInitService() {
		if (!serviceInitialized.get()) {
			synchronized (RestEntitlementService.class) {
				if (!serviceInitialized.get()) {
					if (isEnableService()) {
						entitlementRestService = new RestEntitlementService();
						printDebug("RestEntitlementsService has been initialized");
					}
					else
						entitlementRestService = null;
					
					serviceInitialized.set(true);
				}
			}
		}
	}
	
	public static boolean isServiceInitialized() {
	    return serviceInitialized.get();
	}
	
	protected static boolean isEnableService() {
		if (!isFeatureEnabled()) {
			printDebug("service requires user to be granted feature");
			return false;
		}
		return true;
	}
	
	protected static boolean isFeatureEnabled() {
		// feature id required for the entitlements service
		return UserData.isFeatureEnabled(184);
	}
	
	@Override
	public void closeService() {
		// Uses the same lock as checkInitService, so a reset cannot interleave with
		// initialization; the next getInstance checks the feature again.
		synchronized (RestEntitlementService.class) {
			entitlementRestService = null;
			serviceInitialized.set(false);
		}
		super.closeService();
	}

	@Override
	public String getOverRideUrl() {
		return overRideUrl;
	}

	@Override
	public String getService() {
		return SERVICE_NAME;
	}

	@Override
	public String getAbreviatedServiceName() {
		return ABREVIATED_SERVICE_NAME;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	protected static void printDebug(final String text) {
		StringOut.println(RestEntitlementService.class.getSimpleName() + " - ", text);
	}
	
	@Override
	protected void debug(final String text) {
		StringOut.println(RestService.class.getSimpleName() + " - ", text);
	}
	
	@Override
	protected void debug(final Exception e) {
		StringOut.printException(RestEntitlementService.class.getSimpleName() + " - ", e);
	}

	/**
	 * Each request sends a JSON content type and the token as a Bearer credential.
	 */
	@Override
	protected HttpHeaders setHeaders(CryptStore token) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);		      
		headers.add("Authorization", "Bearer " + token.getString());
		return headers;
	}

	@Override
	protected void removeEventListeners() {

	}

	@Override
	protected void addEventListeners() {

	}

	/**
	 * Returns null when the master user has no id, otherwise the body returned by get; URLEncoder
	 * turns the id "a b" into "a+b".
	 */
	public String getUserEntitlements() throws IOException {
		String userId = UserData.getMasterUser().getUserID();
        if(null == userId) {
    		debug("No user id.");
        	return null;
        }
        String urlString = getBaseUrl() + "/user-entitlements?username="
                + URLEncoder.encode(userId, RestEntitlementConstants.UTF_8);
		debug("Using URL to get user's entitlements: " + urlString, getDebugLevel());
        return get(urlString);
	}
	
	/**
	 * Always returns null; token paths come from getTokenDetails(String).
	 */
	public String getTokenDetails() {
		return null;
	}
	
	/**
	 * Requests the path built by getTokenDetails(tokenId) and passes the body to
	 * processTokenDetails, so empty, error or incomplete responses give null.
	 */
	public ThirdPartyPartnerAccess getTPPToken(String tokenId) throws IOException {
		String urlString = getBaseUrl() + getTokenDetails(tokenId);
		debug("Using URL to get user's entitlements: " + urlString, getDebugLevel());
        return processTokenDetails(get(urlString));
	}
	
	/**
	 * Returns null for a null or empty list, when the JSON body cannot be built, or when there is
	 * no usable auth token; otherwise returns the result of processReturnedEntitlements, which can
	 * itself be null.
	 */
	public List<RestEntitlement> getEntitlement(List<String> entitlementList) throws IOException {
		if(null == entitlementList || entitlementList.isEmpty()) {
			debug("No entitlements to process.");
			return null;
		}
		String urlString = getBaseUrl() + "/details";
		debug("getEntitlement: requesting " + entitlementList.size()
		+ " entitlements from " + urlString); 
		String jsonString = createJason(entitlementList);
		if (jsonString == null) {
			debug("Failed to create JSON for entitlement list");
			return null;
		}
		debug("getEntitlement: POST body: " + jsonString);

		CryptStore authToken = getAuthToken();
		if( null == authToken || authToken.isNullOrEmpty() ) {
			debug("no authorization token");
			return null;
		}
		
		debug("Using URL to get entitlement details: " + urlString, getDebugLevel());

		String response = postHttpsURLConnection(jsonString, urlString, authToken);
		debug("getEntitlement: response: " + response);
		return processReturnedEntitlements(response);
	}
	
	/**
	 * Updates userData to indicate it has an html entitlement
	 * 
	 * @param integratedHtmlEntitlementList
	 */
	public void getIntegratedHtmlEntitlement(List<String> integratedHtmlEntitlementList) {
		// Requests each id separately; an IOException for one id is logged and the loop moves on,
		// so one failure does not stop the rest.
		String urlBase = getBaseUrl() + "/html-entitlements?entitlementIds=";
        for( String integratedHtml: integratedHtmlEntitlementList) {        	
    		try {
    			String url = urlBase + URLEncoder.encode(integratedHtml, RestEntitlementConstants.UTF_8);
	    		debug("Using URL to get integrated html entitlement for " + integratedHtml + " : " + url, getDebugLevel());
	    		processReturnedIntegratedHtmlEntitlements(integratedHtml, get(url));
	        } catch (IOException e) {
	        	printDebug("Failed to get integrated html entitlement for " + integratedHtml);
	        }
        }
	}
	
	/**
	 * Updates userData to indicate it has an html entitlement
	 * 
	 * @param integratedHtml
	 * @throws IOException 
	 */
	public void getIntegratedHtmlEntitlement(String integratedHtml) throws IOException {
		String urlBase = getBaseUrl() + "/html-entitlements?entitlementIds=";    	
		try {
			String url = urlBase + URLEncoder.encode(integratedHtml, RestEntitlementConstants.UTF_8);
    		debug("Using URL to get integrated html entitlement for " + integratedHtml + " : " + url, getDebugLevel());
    		processReturnedIntegratedHtmlEntitlements(integratedHtml, get(url));
        } catch(IOException e) {
        	printDebug("Failed to get integrated html entitlement for " + integratedHtml);
        	// Unlike the list version, rethrows after logging, with the id in the message and the
        	// original exception as cause.
        	throw new IOException("id=" + integratedHtml, e);
        }
	}
	
	/**
	 * Returns null for an empty body, a body starting with STATUS_CODE, unparseable JSON, or
	 * details that fail hasAllNeededItems; that last case prints the partner id that needs fixing.
	 */
	protected ThirdPartyPartnerAccess processTokenDetails(String tokenDetails) {
		if( null == tokenDetails || tokenDetails.isEmpty() ) {
			debug("No Token details.");
			return null;
		}
		if(tokenDetails.startsWith(RestEntitlementConstants.STATUS_CODE)) {
    		debug("No token details returned: " + tokenDetails);
    		return null;
        }
		try {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(tokenDetails);
			ThirdPartyPartnerAccess thirdPartyPartner = new ThirdPartyPartnerAccess(node);
			thirdPartyPartner.printThirdPartyPartnerAccess();
			if (thirdPartyPartner.hasAllNeededItems()) {
				thirdPartyPartner.getTokenDetails();
				return thirdPartyPartner;
			}
			StringOut.println("ThirdPartyPartnerAccess for " + thirdPartyPartner.getTppID()
			+ " is missing or has bad info, fix in entitlements service");
		} catch (JsonParseException jpe) {
    		StringOut.printException("Jason Parse Exception: ", jpe);
    	} catch (IOException e) {
			StringOut.printException(e);
		}
		return null;
	}
	
	/**
	 * Returns null for an empty body or one starting with STATUS_CODE; otherwise returns a list,
	 * which is empty for "[]".
	 */
	protected List<RestEntitlement> processReturnedEntitlements(String returnedString) {
        List<RestEntitlement> entitlementList = new ArrayList<>();
        if( null == returnedString || returnedString.isEmpty() ) {
        	debug("Entitlements do not exist.");
        	return null;
        } 
        
        if(returnedString.startsWith(RestEntitlementConstants.STATUS_CODE)) {
    		debug("No entitlements returned error: " + returnedString);
    		return null;
        }
        
        RestEntitlement entitlement;
    	try {
			// returnedString will have list of entitlements
			JSONArray arr = new JSONArray(returnedString);
			for(int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
                // update parts of entitlement
				entitlement = RentazoHttpUtil.jsonObjectToObject(o, RestEntitlement.class);
				// The url placeholder is resolved before the entitlement is added, so callers get
				// the final url.
				entitlement.updateUrlEnvironment();
			    entitlementList.add(entitlement);
			    // Token details are fetched while the array is being walked; an IOException from
			    // that fetch or from conversion ends the loop, and the entitlements gathered so
			    // far are returned.
			    if(entitlement.hasOAuthId()) {
			        addTokenDetails(entitlement.getOAuthId(), entitlement.getEntitlementName());
			    }
			}
		} catch (JsonParseException jpe) {
    		StringOut.printException("Jason Parse Exception: ", jpe);
    	} catch (IOException e) {
			StringOut.printException(e);
		}
        return entitlementList;
	}

	/**
	 * Uses only the first array element; an empty array throws JSONException on that access, which
	 * is logged and leaves user data unchanged.
	 */
	protected void processReturnedIntegratedHtmlEntitlements(String integratedHtmlEntitlementId, String returnedString) {
        if( null == returnedString || returnedString.isEmpty() ) {
        	debug(integratedHtmlEntitlementId+ " is not an Html entitlement.");
        	return;
        }
        
        IntegratedHtmlEntitlement entitlement;
        
        if(returnedString.startsWith(RestEntitlementConstants.STATUS_CODE)) {
    		debug(integratedHtmlEntitlementId + " html entitlement returned error: " + returnedString);
    		return;
        }
		try {
			JSONArray arr = new JSONArray(returnedString);
			JSONObject o = new JSONObject(arr.getJSONObject(0).toString());
			debug("Returned html entitlment: " + returnedString); 
			entitlement = RentazoHttpUtil.jsonObjectToObject(o, IntegratedHtmlEntitlement.class);
			entitlement.setMessageBusAccess();
			entitlement.setSVGFile();
			entitlement.printEntitlement();
			if(entitlement.hasOAuthId()) {
			    addTokenDetails(entitlement.getOAuthId(), entitlement.getEntitlementName());
			}
	        // Stored under the requested id, not under any id read from the response.
	        UserData.getMasterUser().setHtmlEntitlement(integratedHtmlEntitlementId, entitlement);
		} catch (JSONException je) {
			StringOut.printException("JSON Exception: ", je);
		} catch (JsonParseException jpe) {
    		StringOut.printException("Jason Parse Exception: ", jpe);
    	} catch (IOException e) {
			StringOut.printException(e);
		}
	}
	
	/**
	 * Does nothing without a master user; otherwise fetches only when needTpp reports the id is
	 * needed. The result, which may be null, is stored and then validated against the entitlement
	 * name.
	 */
	private void addTokenDetails(String tokenId, String entitlementName) throws IOException {
	    DataSource masterUser = UserData.getMasterUser();
        if(null == masterUser) {
            debug("No user id.");
            return;
        }
	    if (masterUser.needTpp(tokenId)) {
            ThirdPartyPartnerAccess tppAccess = getTPPToken(tokenId);
            masterUser.addTpp(tokenId, tppAccess);
            UserDataUtil.validateTPPToken(tppAccess, entitlementName);
	    }
	}
	
	/**
	 * Unlike addTokenDetails, always fetches and passes the result, possibly null, to replaceTpp.
	 */
	public ThirdPartyPartnerAccess refreshClientDetails(String tokenId) throws IOException {
        DataSource masterUser = UserData.getMasterUser();
        if(null == masterUser) {
            debug("No user id.");
            return null;
        }
        ThirdPartyPartnerAccess tppAccess = getTPPToken(tokenId);
        masterUser.replaceTpp(tokenId, tppAccess);
        return tppAccess;
	}
	
	/**
	 * tokenId is appended without encoding, so it must already be URL-safe; "abc" gives
	 * "/token?tppID=abc&getSecret=true".
	 */
	protected String getTokenDetails(String tokenId) {
		StringBuilder builder = new StringBuilder("/token?tppID="); 
		return builder.append(tokenId).append("&")
	            .append("getSecret=true").toString();
	}
	

	/**
	 * Checks only whether an instance exists, regardless of the initialized flag.
	 */
	@Override
	public boolean isServiceCreated() {
		return entitlementRestService != null;
	}
	
	/**
	 * An instance method that writes the static field, so the override applies to every caller.
	 */
	public void setOverrideUrl(String value) {
		RestEntitlementService.overRideUrl = value;
	}
	
	/**
	 * Clears only the flag; the next getInstance runs initialization again and replaces the
	 * instance, or sets it to null if the feature is off.
	 */
	public static void resetService() {
        serviceInitialized.set(false);
	}

	/**
	 * Replaces the instance without touching the flag; if the flag is still false, the next
	 * getInstance overwrites it.
	 */
	public static void setInstance(RestEntitlementService service) {
        RestEntitlementService.entitlementRestService = service;
	}
	
}
