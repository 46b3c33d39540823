/*
 * Shared constants for the entitlement code: entitlement type names, HTTP method names, JSON field
 * keys for entitlement and HTML-entitlement payloads, user messages, media types, message-bus
 * names and debug settings. As interface fields they are implicitly public, static and final.
 */
package com.rentazo.service.entitlements;

public interface RestEntitlementConstants {

	// Available Types for entitlements
	String STREAM = "Stream";
	/**
	 * Built by concatenation, so this is "Stream-Init"; the same pattern gives "Stream-Start",
	 * "Request-Startup" and the others.
	 */
	String STREAM_INIT = STREAM + "-Init";
	String STREAM_START = STREAM + "-Start";
	String STREAM_STOP = STREAM + "-Stop";
	
	String REQUEST = "Request";
	String REQUEST_START = REQUEST + "-Startup";
	String REQUEST_EXECUTE = REQUEST + "-Execute";

	// HTTP methods
	String GET = "GET";
	String POST = "POST";
	String PUT = "PUT";
	String DELETE = "DELETE";
	String PATCH = "PATCH";
	String HEAD = "HEAD";
	String OPTIONS = "OPTIONS";
	
	// Param Service
	String ENTITLEMENT_IDS = "entitlementIds";
	String HTML_IDS = "htmlEntitlementIds";
	String ID = "id";
	String ENTITLEMENT_ID = "entitlementId";
	String ENTITLEMENT_NAME = "entitlementName";
	String TITLE = "title";
	String SHORT_TITLE = "shortTitle";
	String DESCRIPTION = "description";
	String OAUTH_ID = "oAuthId";
	String URL = "url";
	String ICON_SVG = "iconSVG";
	String HTML_TYPE = "type";
	String ALLOWED_URL_CONTENT = "allowedUrlContent";
	String ALLOWED_MESSAGE_BUS = "messageBusAccess";
	String IS_NOT_OAUTH_REQUIRED = "isOAuthTokenNotRequired";
	String IS_RENTAZO_SERVICE = "rentazoService";
	String IS_CUSTOMER_FACING = "customerFacing";
	String IS_JWT_AUTH_TOKEN = "jwtAuthToken";
	String CHILD_PREFIX = "child_";
	
	/**
	 * RestEntitlementService treats any response starting with this text as an error and does not
	 * parse it further.
	 */
	String STATUS_CODE = "Status Code";
	
	String HAS_NO_ENTITLEMENTS = "User has NO rest entitlements.";
	String HAS_NO_TOKEN_DETAILS = "User has NO token details.";
	String HAS_NO_HTML_IDS = "User has NO html details.";

	String HTML_ICON_PATH = "/integrated/htmlIcon"; 
	
	// debug level variables
	String TPP_DEBUG = "tppDebug";
	/**
	 * Read once, when the interface is initialized, from the tppDebug system property; a missing
	 * or non-numeric value gives 0, which turns gated debug output off.
	 */
	int TPP_DEBUG_LEVEL = Integer.getInteger(TPP_DEBUG, 0);
	/**
	 * Threshold used by RestEntitlement.printEntitlement, which prints only when TPP_DEBUG_LEVEL
	 * is 2 or more.
	 */
	int TPP_DEBUG_PRINT = 2;
	int TPP_WAIT_TIME = 3000;
	int TPP_WAIT_INTERVAL = 500;
	
	String PERIOD = ".";
	String UTF_8 = "UTF-8";
	String APPLICATION_TEXT = "application/text";
	String APPLICATION_JSON = "application/json";
	String TEXT_PLAIN = "text/plain";
	
	String MSG_CYCLE_SYMBOL = "cycle-symbol";
	String MSG_CYCLE_ACCOUNT = "cycle-account";
	String SYSTEM_ERROR = "system-error";
	String SYSTEM_MESSAGE = "system-message";
	String CYCLE_CUSTOM_DATA = "cycle-custom-data";
	String BUS_NAME = "busName";
	
	String HTML_TO_JAVA = "htmlToJava";
	String JAVA_TO_HTML = "javaToHtml";
	
	String HTML_TYPE_UNKNOWN = "unknown";
	String HTML_TYPE_MENU = "menu";
	String HTML_TYPE_ALL = "all";
	String PMS_HTML_DV_MENU = "dvadapter_menu";
	String HTML_TYPE_CHILD = "child";
	
	String CHANNEL_GROUP = "channelGroup";
	
	String API_ACCESS_MD_READ = "MD Read";
	String API_ACCESS_OE_READ = "OE Read";
	String API_ACCESS_OE_WRITE = "OE Write";

}
