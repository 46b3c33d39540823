/*
 * Holds one REST entitlement built from JSON: the HTTP method, request body, send parameters and a
 * receive-body spec, along with flags and the fields inherited from Entitlement.
 * updateUrlEnvironment rewrites the url's {env} placeholder from the APPHost system property. The
 * receive-body text is parsed into receiveMap only when hasReceiveMap, getReceiveMap or
 * receiveMapContains finds that map empty. printEntitlement dumps the state through a debug gate
 * set by the tppDebug system property.
 */
package com.rentazo.service.entitlements;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.rentazo.service.RestServiceUrlGenerator;
import com.rentazo.util.StringOut;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * RestEntitlement adds RESTful details to an Entitlement read in from json.
 * If the url contains {env} it is replaced with the lower-cased APPHost value when that is a valid
 * data center; otherwise ".{env}" is removed from the url.
 */
public class RestEntitlement extends Entitlement {

	private String httpMethod;
	private JsonNode sendBody;
	/**
	 * Comma-separated "name:value" pairs that receiveMap is parsed from.
	 */
	private String receiveBody;
	private Map<String, String> sendParameter = new HashMap<String, String>();
	private boolean hasUrlWildCard = false;
	private boolean hidden = false;
	private boolean hasDirect = false;
	/**
	 * Filled from receiveBody on first use; while it stays empty, each accessor tries the parse
	 * again.
	 */
	private Map<String, String> receiveMap = new HashMap<String, String>();
	
	/**
	 * Splits on commas, then splits each piece on a colon and trims both sides, so "a : b, c:d"
	 * gives {a=b, c=d}. A piece without exactly one colon, such as "a:b:c" or "a", prints a
	 * message and yields an empty map for the whole input, so valid pairs elsewhere are dropped
	 * too.
	 */
	private Map<String, String> getBodies(String rows) {
		Map<String, String> mappedBody = new HashMap<>();
		String[] row = rows.split(",");
		for (String node : row) {			
			String[] fields = node.split(":");
			if ( fields.length != 2 ) {
				printDebug("** " + entitlementId + " Has invalid receive body: **");
				return Collections.emptyMap();
			}
			mappedBody.put(fields[0].trim(), fields[1].trim());
		}		
		return mappedBody;
	}
	
	public void updateUrlEnvironment() {
		if (hasUrlWildCard) {
			// Lower-cased before the check, so APPHost "DC1" is tested and inserted as "dc1"; an
			// unset property becomes "" and takes the removal branch.
			String environment = System.getProperty("APPHost", "").toLowerCase();
			if (Strings.isNullOrEmpty(environment)) {
				// Only the dotted form ".{env}" is removed, so "a.{env}.b" becomes "a.b"; a bare
				// "{env}" with no dot before it stays in the url.
				url = url.replace(".{env}", "");
			}else {
				// A generator is created just for the validity check and destroyed right after it.
				RestServiceUrlGenerator serviceUrlGenerator = new RestServiceUrlGenerator(true);
				if (serviceUrlGenerator.isValidDataCenter(environment)) {
    				// With APPHost "DC1" accepted as a data center, "a.{env}.b" becomes "a.dc1.b".
    				url = url.replace("{env}", environment);
				}else{
    				url = url.replace(".{env}", "");
				}
				serviceUrlGenerator.destroy();
			}
		}
	}

	/**
	 * Every line is at TPP_DEBUG_PRINT level, so nothing prints unless tppDebug is at least 2.
	 */
	public void printEntitlement() {
		printDebug("EntitlementName: " + entitlementName, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("entitlementId: " + entitlementId, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("url: " + url, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("httpMethod: " + httpMethod, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("authorization: " + authorization, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("type: " + type, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("requestObject: " + sendBody, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("hasUrlWildCard: " + hasUrlWildCard, RestEntitlementConstants.TPP_DEBUG_PRINT);
		printDebug("isRentazoService: " + rentazoService, RestEntitlementConstants.TPP_DEBUG_PRINT);
		if (sendBody != null && !sendBody.isEmpty()) {
			printDebug("request object: " + sendBody.toPrettyString(), RestEntitlementConstants.TPP_DEBUG_PRINT);
		}
		if (hasReceiveMap()) {
			printDebug("receiveMap: " + receiveMap.toString(), RestEntitlementConstants.TPP_DEBUG_PRINT);
		}else {
			printDebug("** Does NOT create receive Map **", RestEntitlementConstants.TPP_DEBUG_PRINT);
		}
		if (!hasOAuthId()) {
			printDebug("** Does NOT have Third Party Token **", RestEntitlementConstants.TPP_DEBUG_PRINT);
		}else {
			printDebug("oauthConfigId: " + oAuthId, RestEntitlementConstants.TPP_DEBUG_PRINT);
		}
	}

	public boolean hasHttpMethod() {
		return !Strings.isNullOrEmpty(httpMethod);
	}
	
	public boolean hasReceiveBody() {
		return !Strings.isNullOrEmpty(receiveBody);
	}
	
	public boolean hasSendObject() {
		return ( sendBody != null && !sendBody.isEmpty());
	}
	
	/**
	 * Triggers the parse, so an invalid receiveBody leaves the map empty and this returns false.
	 */
	public boolean hasReceiveMap() {
		if ( hasReceiveBody() && (receiveMap == null || receiveMap.isEmpty()) ) {
			receiveMap = getBodies(receiveBody);
		}
		return ( receiveMap != null && !receiveMap.isEmpty());
	}
	
	public boolean hasDirect() {
		return hasDirect;
	}
	
	public String getHttpMethod() {
		return httpMethod;
	}
	
	public String getReceiveBody() {
		return receiveBody;
	}
	
	public JsonNode getRequestObject() {
		return sendBody;
	}
	
	public Map<String, String> getReceiveMap() {
		if ( hasReceiveBody() && (receiveMap == null || receiveMap.isEmpty()) )  {
			receiveMap = getBodies(receiveBody);
		}
		return receiveMap;
	}
	
	/**
	 * Runs the same parse as hasReceiveMap, then does a plain key lookup.
	 */
	public boolean receiveMapContains(String name) {
		if ( hasReceiveBody() && (receiveMap == null || receiveMap.isEmpty()) ) {
			receiveMap = getBodies(receiveBody);
		}		
		return receiveMap.containsKey(name);
	}
	
	public boolean hasSendParameter() {
		return ( sendParameter != null && !sendParameter.isEmpty() );
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
    public Map<String, String> getSendParameterList() {
		return sendParameter;
	}
	
	/**
	 * Prints only when debugLevel is at or below TPP_DEBUG_LEVEL; with tppDebug=1, level-2 calls
	 * are dropped.
	 */
	private void printDebug(String text, int debugLevel) {
		if (debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL)
			printDebug(text);
	}

	/**
	 * Ungated, so parse errors in getBodies always print.
	 */
	private void printDebug(String text) {
		StringOut.println(RestEntitlement.class.getSimpleName() + ": " + text);
	}
	
	public RestEntitlement() {
		
	}
	/**
	 * Uses id as both id and entitlementId.
	 */
	public RestEntitlement(String id, String entitlementName, String type, String httpMethod, String oauthConfigId) {
		this.id = id;
		this.entitlementId = id;
		this.entitlementName = entitlementName;
		this.type = type;
		this.httpMethod = httpMethod;
		setOauthConfigId(oauthConfigId);
	}
	public RestEntitlement(String id, String entitlementId, String entitlementName, String type, String httpMethod, String oauthConfigId) {
		this.id = id;
		this.entitlementId = entitlementId;
		this.entitlementName = entitlementName;
		this.type = type;
		this.httpMethod = httpMethod;
		setOauthConfigId(oauthConfigId);
	}
	/**
	 * Unlike the other constructors, assigns oAuthId directly instead of calling setOauthConfigId,
	 * and also sets the rentazoService flag.
	 */
	public RestEntitlement(String id, String entitlementId, String entitlementName, String type, String httpMethod, String oauthConfigId, boolean isRentazoService) {
		this.id = id;
		this.entitlementId = entitlementId;
		this.entitlementName = entitlementName;
		this.type = type;
		this.httpMethod = httpMethod;
		this.oAuthId = oauthConfigId;
		this.rentazoService = isRentazoService;
	}
}
