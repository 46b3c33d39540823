/*
 * Lazily creates a single client for a remote wheel service, but only when the master user has a
 * particular feature enabled and logs in with a shared id; otherwise getInstance returns null.
 * Every request method follows the same path: build a URL from the static base URL plus a uuid or
 * name, attach a bearer token taken from the master user, call RestTemplate.exchange, check the
 * status with verifyResponse and return the body. Every failure, whether bad input, a missing
 * token, an error status or an exception, ends in a null return rather than a thrown exception.
 * The nested public classes are the JSON shapes of the responses.
 */
package com.rentazo.fa.data.wheel;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.html.service.RentazoHttpUtil;
import com.rentazo.util.StringOut;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class WheelStatisticsTestService {

	/**
	 * Default target used until initBaseURL replaces it.
	 */
	private static String DEFAULT_BASE_URL = "http://localhost:8080";
	/**
	 * Static, so a change through initBaseURL applies to the existing instance and every later
	 * request.
	 */
	private static String baseUrl = DEFAULT_BASE_URL;

	public static final String SERVICE_NAME = "algo-wheel-service";

	/**
	 * True means the enable decision has been made, not that an instance exists; after a disabled
	 * decision it is true while service stays null.
	 */
	private static AtomicBoolean serviceInitialized = new AtomicBoolean(false);
	private static WheelStatisticsTestService service = null;

	private RestTemplate restTemplate = new RestTemplate();

	/**
	 * May return null, so callers must check the result before sending any request.
	 */
	public static WheelStatisticsTestService getInstance() {
		checkInitService();
		return service;
	}

	private WheelStatisticsTestService() {
	}

	/**
	 * Double-checked locking: service is assigned before the flag's atomic write, so a thread that
	 * reads true also sees the assigned service value.
	 */
	private static void checkInitService() {
		if (!serviceInitialized.get()) {
			synchronized (WheelStatisticsTestService.class) {
				if (!serviceInitialized.get()) {
					if (isEnableService()) {
						service = new WheelStatisticsTestService();
					} else {
						service = null;
					}
					// Set even when disabled, so a disabled outcome stays cached and the feature
					// check is not repeated until the flag is reset.
					serviceInitialized.set(true);
				}
			}
		}
	}

	/**
	 * Both conditions must hold. A null master user leaves enabled false, so the second
	 * getMasterUser call only runs when the first returned a user.
	 */
	private static boolean isEnableService() {
		boolean enabled = false;
		if (UserData.getMasterUser() != null) {
			enabled = UserData.isFeatureEnabled(164);
		}
		if (!enabled) {
			return false; // feature not turned on for user
		}

		if (!UserData.getMasterUser().isSharedLogin()) {
			return false; // only enabled for shared-id logons
		}

		return true;
	}

	/**
	 * A non-empty uuid wins over name, so calling with ("u1", "w") requests /wheelStatistics/u1.
	 * If both are null or empty, no request is sent.
	 */
	public WheelStatisticsDTO sendGetWheelStatisticsRequest(String uuid, String name) {
		String url = null;
		if (uuid != null && !uuid.isEmpty()) {
			url = baseUrl + "/wheelStatistics/" + uuid;
		} else if (name != null && !name.isEmpty()) {
			url = baseUrl + "/wheelStatisticsByName/" + name;
		} else {
			return null;
		}

		HttpHeaders headers = getHttpHeaders();
		// Null headers mean no access token is available, so the call is skipped rather than sent
		// without authorization.
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			// With RestTemplate's default error handler, 4xx and 5xx replies arrive as exceptions
			// in the catch below rather than as error statuses.
			ResponseEntity<WheelStatisticsDTO> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WheelStatisticsDTO.class);
			if (!verifyResponse(response)) {
				return null;
			}

			WheelStatisticsDTO dto = response.getBody();
			// Failures while printing are swallowed so that they never discard an otherwise valid
			// result.
			try {  // for debug only
				String json = RentazoHttpUtil.objectToJsonString(dto, true);
				StringOut.println(json);
			} catch (Exception ex) {
			}

			return dto;
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	/**
	 * The clear action is sent as a GET, and without a uuid nothing is sent.
	 */
	public WheelStatisticsDTO sendClearWheelStatisticsRequest(String uuid) {
		String url = null;
		if (uuid != null && !uuid.isEmpty()) {
			url = baseUrl + "/forceClearWheelStatistics/" + uuid;
		} else {
			return null;
		}

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<WheelStatisticsDTO> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WheelStatisticsDTO.class);
			if (!verifyResponse(response)) {
				return null;
			}

			return response.getBody();
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	public WheelStatisticsDTO sendReloadOEStatisticsRequest(String uuid) {
		// The uuid is appended as given, without the null or empty check that the other uuid
		// methods make.
		String url = baseUrl + "/reloadOEWheelStatistics/" + uuid;

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<WheelStatisticsDTO> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WheelStatisticsDTO.class);
			if (!verifyResponse(response)) {
				return null;
			}

			return response.getBody();
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	public List<CompanyWheels> sendGetActiveWheelsByCompanyRequest() {
		String url = baseUrl + "/activeWheelsByCompany";

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			// An array type is requested because a generic List type cannot be passed as a Class
			// token; it is copied into a list below.
			ResponseEntity<CompanyWheels[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, CompanyWheels[].class);
			if (!verifyResponse(response)) {
				return null;
			}

			CompanyWheels[] companyWheelsArray = response.getBody();
			try {  // for debug only
				String json = RentazoHttpUtil.objectToJsonString(companyWheelsArray, true);
				StringOut.println(json);
			} catch (Exception ex) {
			}

			List<CompanyWheels> list = new ArrayList<>();
			// A response with no body makes this loop throw; the outer catch logs the error and
			// the method returns null.
			for (CompanyWheels cw : companyWheelsArray) {
				list.add(cw);
			}

			return list;
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	public CompanyWheelsByOrigUuid sendGetAllCompanyWheelsByOrigUuidRequest() {
		String url = baseUrl + "/allCompanyWheelsByOrigUuid";

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<CompanyWheelsByOrigUuid> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, CompanyWheelsByOrigUuid.class);
			if (!verifyResponse(response)) {
				return null;
			}

			CompanyWheelsByOrigUuid companyWheels = response.getBody();
			try {  // for debug only
				String json = RentazoHttpUtil.objectToJsonString(companyWheels, true);
				StringOut.println(json);
			} catch (Exception ex) {
			}

			return companyWheels;
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	/**
	 * Same flow as the company wheels request: the array reply is printed and then copied into a
	 * new list.
	 */
	public List<WheelItem> sendGetCompanyArchivedWheelsToDelete() {
		String url = baseUrl + "/companyArchivedWheelsToDelete";

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<WheelItem[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WheelItem[].class);
			if (!verifyResponse(response)) {
				return null;
			}

			WheelItem[] wheelItemsArray = response.getBody();
			try {  // for debug only
				String json = RentazoHttpUtil.objectToJsonString(wheelItemsArray, true);
				StringOut.println(json);
			} catch (Exception ex) {
			}

			List<WheelItem> list = new ArrayList<>();
			for (WheelItem wi : wheelItemsArray) {
				list.add(wi);
			}

			return list;
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}


	/**
	 * Same uuid-over-name precedence as sendGetWheelStatisticsRequest, against the round robin
	 * endpoints.
	 */
	public WheelRoundRobinData sendGetRoundRobinDataRequest(String uuid, String name) {
		String url = null;
		if (uuid != null && !uuid.isEmpty()) {
			url = baseUrl + "/wheelRoundRobinData/" + uuid;
		} else if (name != null && !name.isEmpty()) {
			url = baseUrl + "/wheelRoundRobinDataByName/" + name;
		} else {
			return null;
		}

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<WheelRoundRobinData> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WheelRoundRobinData.class);
			if (!verifyResponse(response)) {
				return null;
			}

			WheelRoundRobinData dto = response.getBody();
			try {  // for debug only
				String json = RentazoHttpUtil.objectToJsonString(dto, true);
				StringOut.println(json);
			} catch (Exception ex) {
			}

			return dto;
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}

	public WheelRoundRobinData sendClearRoundRobinWheelData(String uuid) {
		String url = null;
		if (uuid != null && !uuid.isEmpty()) {
			url = baseUrl + "/clearRoundRobinWheelData/" + uuid;
		} else {
			return null;
		}

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			// PUT with no body; only the headers are sent.
			ResponseEntity<WheelRoundRobinData> response = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, WheelRoundRobinData.class);
			if (!verifyResponse(response)) {
				return null;
			}

			return response.getBody();
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}


	public WheelRoundRobinData sendClearRoundRobinWheelOrder(String wheelUuid, String wheelOrderUuid) {
		String url = null;
		if (wheelUuid != null && !wheelUuid.isEmpty()) {
			// Only wheelUuid is checked; wheelOrderUuid is appended as given.
			url = baseUrl + "/clearRoundRobinWheelOrder/" + wheelUuid + "/" + wheelOrderUuid;
		} else {
			return null;
		}

		HttpHeaders headers = getHttpHeaders();
		if (headers == null || headers.isEmpty()) {
			return null;
		}

		HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);
		try {
			ResponseEntity<WheelRoundRobinData> response = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, WheelRoundRobinData.class);
			if (!verifyResponse(response)) {
				return null;
			}

			return response.getBody();
		} catch (Exception ex) {
			logWheelServiceError(ex);
		}
		return null;
	}


	/**
	 * Any status that is not 4xx or 5xx counts as success, including redirects. Each outcome is
	 * also printed.
	 */
	private boolean verifyResponse(ResponseEntity response) {
		// response may be null - don't try to access it in that case
		boolean responseValid = true;
		if (response == null) {
			StringOut.println("Error: request to service returned null response");
			responseValid = false;
		} else if (response.getStatusCode().isError()) {
			StringOut.println("Error: request to service returned error " + response.getStatusCode());
			responseValid = false;
		} else {
			StringOut.println("Success: request to service returned as successful.");
			responseValid = true;
		}
		return responseValid;
	}

	/**
	 * Returns null instead of empty headers when there is no token, which every caller treats as a
	 * reason to skip the request.
	 */
	private final static HttpHeaders getHttpHeaders() {
		HttpHeaders headers = new HttpHeaders();

		CryptStore token = getAuthToken();
		if (token == null || token.isNullOrEmpty()) {
			headers = null;
		} else {
			headers.setContentType(MediaType.APPLICATION_JSON);
			// The JSON content type is set even though none of the requests here send a body.
			headers.add("Authorization", "Bearer " + token.getString());
		}

		return headers;
	}

	/**
	 * The token is read again on every call, so a token replaced on the master user is used by the
	 * next request.
	 */
	private final static CryptStore getAuthToken() {
		CryptStore token = null;
		DataSource userData = UserData.getMasterUser();
		if (userData != null) {
			token = userData.getUserAccessToken();
		}
		return token;
	}

	/**
	 * Resetting the flag makes the next getInstance repeat the enable check. Because restTemplate
	 * is nulled, any further call on this instance fails inside its try block and returns null.
	 */
	public void closeService() {
		service = null;
		serviceInitialized.set(false);
		restTemplate = null;
	}

	public static void initBaseURL(String inBaseURL) {
		String serviceUrl = inBaseURL;
		if (serviceUrl != null && serviceUrl.endsWith("/")) {
			serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
		}
		if (serviceUrl != null) {
			baseUrl = serviceUrl;
			StringOut.println("using base service url: " + baseUrl);
		}
	}

	/**
	 * Only HttpClientErrorException, the 4xx case, is inspected for a service message. The
	 * exception itself is printed in every case.
	 */
	private static void logWheelServiceError(Exception ex) {
		if (ex instanceof HttpClientErrorException) {
			try {
				// List.contains compares whole header values, so a Content-Type carrying extra
				// parameters after the media type is not matched.
				List<String> type = ((HttpClientErrorException)ex).getResponseHeaders().get("Content-Type");
				if (type != null && type.contains("application/json")) {
					String jsonString = ((HttpClientErrorException)ex).getResponseBodyAsString();
					// Expects a body shaped like {"apierror": {"message": ...}}. Parse failures
					// return null and only skip the extra message line.
					WheelServiceError serviceError = (WheelServiceError)jsonPayloadStringToObject(jsonString, WheelServiceError.class);
					if (serviceError != null && serviceError.apierror != null) {
						String error = serviceError.apierror.message;
						if (error != null && !error.isEmpty()) {
							StringOut.println("Wheel Service Error - " + error);
						}
					}
				}
			} catch (Exception ex2) {
                      // ignore error handling errors
			}
		}
		StringOut.printException(ex);
	}

	/**
	 * Reads fields directly because the error classes have package-private fields and no
	 * accessors. Unknown properties are ignored, and any failure returns null.
	 */
	private static Object jsonPayloadStringToObject(String jsonString, Class clazz) {
		Object messageObject = null;
		if (jsonString != null) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				messageObject = mapper.readValue(jsonString, clazz);
			} catch (Exception ex) {
			}
		}

		return messageObject;
	}

	/**
	 * Only read from JSON by jsonPayloadStringToObject; its single field holds the nested error
	 * object.
	 */
	private static class WheelServiceError {
		ApiError apierror;
	}

	/**
	 * Only message is used when logging; the other fields are read from the body and left unused.
	 */
	private static class ApiError {
		String status;
		String timestamp;
		String message;
		String debugMessage;
		String subErrors;
	}

	/**
	 * Filled by RestTemplate's JSON conversion through its public fields. routeStatistics starts
	 * empty so that a reply without it does not leave the list null.
	 */
	public final static class WheelStatisticsDTO {
		public String wheelUuid;
		public String wheelName;
		public int wheelScheduleType;
		public List<RouteStatisticsDTO> routeStatistics = new ArrayList<>();
	}

	public final static class RouteStatisticsDTO {
		public String routeUuid;
		public String destination;
		public String strategy;
		public int percentWeight;
		public OrderStatisticsDTO completedOrderTotals;
		public OrderStatisticsDTO pendingOrderTotals;
		public List<OrderStatisticsDTO> pendingOrdersList = new ArrayList<>();

		/**
		 * These fields are neither read from the reply nor printed in the debug JSON; they stay 0
		 * until caller code sets them.
		 */
		@JsonIgnore
		public int actualPercentWeightOrders;
		@JsonIgnore
		public int actualPercentWeightShares;
		@JsonIgnore
		public int actualPercentWeightValue;
	}

	public final static class OrderStatisticsDTO {
		public String id;
		public long orders;
		public long shares;
		/**
		 * BigInteger keeps values that are larger than a long can hold.
		 */
		public BigInteger notionalValue;
	}

	public final static class CompanyWheels {
		public int companyId;
		public String companyName;
		public List<WheelItem> wheelList = new ArrayList<>();
	}

	public static class CompanyWheelsByOrigUuid {
		public int companyId;
		public String companyName;
		/**
		 * Groups wheel items under string keys; an absent map in the reply leaves it empty.
		 */
		public Map<String, List<WheelItem>> wheelMap = new HashMap<>();
	}

	public final static class WheelItem {
		public String wheelUuid;
		public String wheelName;
		public int wheelType;
		public String lastUpdatedBy;
		public long lastUpdatedTimestamp;
		/**
		 * Plain long timestamps whose unit is set by the service.
		 */
		public long archivedTimestamp;
		public String originalUuid;
	}

	public final static class WheelRoundRobinData {
		public String wheelUuid;
		public String wheelName;
		public int routeDurationSeconds;
		/**
		 * Defaults to true when the reply omits the field, unlike the other booleans, which
		 * default to false.
		 */
		public boolean repeatRoutes = true;
		public boolean randomizeRoutes;
		public final List<RoundRobinRoute> roundRobinRoutes = new ArrayList<>();
		public final List<RoundRobinOrder> roundRobinOrders = new ArrayList<>();
		public final List<WheelExcludeDest> destExclusions = new ArrayList<>();
		/**
		 * Carries a message from the service inside a reply that otherwise has a success status.
		 */
		public String errorMsg;
	}

	public final static class RoundRobinOrder {
		public String wheelMainOrderUuid;
		public int routeDurationSeconds;
		public long routeTransitionTime;
		public int wheelOrderState;
		/**
		 * Integer, so an absent side stays null rather than 0.
		 */
		public Integer orderSide;
		public String orderSymbol;
		/**
		 * A full route object, not a reference, so it may duplicate an entry in the wheel's route
		 * list.
		 */
		public RoundRobinRoute route;  // current assigned route
		public final List<String> mainOrderIds = new ArrayList<>();
		public final List<String> randomRouteUuids = new ArrayList<>();
	}

	public final static class RoundRobinRoute {
		public String routeUuid;
		public String destination;
		public String strategy;
		public int ordinal;
		/**
		 * Both are nullable; null means the reply gave no override or minimum.
		 */
		public Integer routeDurationSecondsOverride;
		public Integer routeMinimumQuantity;
	}

	public final static class WheelExcludeDest {
		public String destinationName;
		/**
		 * Applies to every exchange and symbol; the two lists below narrow the exclusion when it
		 * is false.
		 */
		public boolean excludeDestForAll;
		public final List<WheelExcludeExchange> excludeDestForExchanges = new ArrayList<>();
		public final List<WheelExcludeSymbol> excludeDestForSymbols = new ArrayList<>();
	}

	public final static class WheelExcludeExchange {
		public int exchangeId;
		public String exchangeCode;
	}

	public final static class WheelExcludeSymbol {
		public int exchangeId;
		public String exchangeCode;
		public String rentazoSymbol;
		/**
		 * Other identifiers for the same symbol, each a type and symbol pair.
		 */
		public final List<SymbolAltId> symbolAltIds = new ArrayList<>();
	}

	public final static class SymbolAltId {
		public String type;
		public String symbol;
	}



}
