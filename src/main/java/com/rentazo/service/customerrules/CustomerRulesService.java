/*
 * Resolves per-symbol default values (at present only the order account) by calling a REST rules
 * service, either for one symbol or for a batch of entries. The public request methods first check
 * that the session is logged into the OE environment with a matching user and a consistent
 * environment. If that check fails, the listener is called at once with the default value (or the
 * unchanged batch) and status 0. Otherwise the work is queued on a thread pool that builds a
 * request from symbol data, company name and bearer token, posts it, and maps the returned account
 * value to an OE account name. The singleton is created lazily and only when the feature and
 * shared-login checks pass. initBaseURL sets the static base URL that later requests use.
 */
package com.rentazo.service.customerrules;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.InstrumentTypeEnum;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.service.RestServiceAppServerChangeEvent;
import com.rentazo.service.RestServiceAppServerChangeListener;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class CustomerRulesService implements CustomerRulesConstants {

    /**
     * Keys are lowercased both when stored and when looked up, so client keys match
     * case-insensitively. The value is the service-side property name, which getRequestURL and
     * getResponseValue both switch on.
     */
    private static final HashMap<String, String> clientKeyToServiceKeyMap = new HashMap<>();

    static {
        // The only mapping. Any other client property maps to null, so a single request for it
        // yields no value and a batch for it ends with status 0.
        putMapping("oe.account.name", "account");
    }

    private static String DEFAULT_BASE_URL = "http://localhost:8080";

    /**
     * Replaced by initBaseURL. Every request URL is built from this value at the time the request
     * runs, so a later initBaseURL affects requests that have not started yet.
     */
    private static String baseUrl = DEFAULT_BASE_URL;

    /**
     * Means the creation attempt has been made, not that an instance exists. When the service is
     * disabled this becomes true while service stays null.
     */
    private static AtomicBoolean serviceInitialized = new AtomicBoolean(false);

    private static CustomerRulesService service = null;

    private RestTemplate restTemplate = new RestTemplate();

    private ThreadPoolExecutor executor = null;

    private BatchRequestManager batchRequest = new BatchRequestManager();

    private SingleRequestManager singleRequest = new SingleRequestManager();

    /**
     * Read once at class load. When true, it turns on the level-gated debug output regardless of
     * OEDebug.debug.
     */
    private static boolean debugService = Boolean.getBoolean("debugCustomerRulesService");

    private CustomerRulesAppServerChangeListener appServerChangeListener;


    /**
     * Returns null when isEnableService was false on the first call. The initialized flag is then
     * set, so later calls keep returning null and callers must check for null.
     */
    public static CustomerRulesService getInstance() {
        checkInitCustomerRulesService();
        return service;
    }

    /**
     * Builds the worker pool and registers the app-server change listener with EventRegistry;
     * closeService removes that registration.
     */
    private CustomerRulesService() {
        initExecutor();
        addEventListeners();
    }

    private void addEventListeners() {
        appServerChangeListener = new CustomerRulesAppServerChangeListener(this);
        EventRegistry.addListener(CustomerRulesAppServerChangeListener.EVENT_STRING, appServerChangeListener);

    }

    private void removeEventListeners() {
        EventRegistry.removeListener(CustomerRulesAppServerChangeListener.EVENT_STRING, appServerChangeListener);
    }

    private void initExecutor() {
        ThreadFactory factory = ThreadFactories.newPoolFactory(CustomerRulesService.class);
        LinkedBlockingQueue<Runnable> requestQueue = new LinkedBlockingQueue<>();
        // The pool has at least 20 threads, or one per processor on larger machines. For example,
        // 8 processors give 20 threads and 32 processors give 32. Core size equals maximum, so the
        // pool never grows past this, and extra tasks wait in the unbounded queue.
        final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 20);
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, //minimum and maximum
                10L, TimeUnit.SECONDS, //keep alive time
                requestQueue, factory);
        // Lets even core threads exit after 10 idle seconds, so an idle service holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * submit a task to our Executor Service
     *
     * @param runnable A Runnable object implementation
     */
    private synchronized void submitTask(Runnable runnable) {
        // Returns at once. The Runnable runs on a pool thread, so asynchronous listener callbacks
        // arrive on a pool thread rather than the caller's thread.
        executor.execute(runnable);
    }

    /**
     * The listener receives the resolved value, or the default when nothing usable came back, with
     * status 0. It receives the default with status -1 when the task throws.
     */
    public void getStringProperty(SymbolData symbolData, String property, String defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<String> listener) {
        if (checkIsSupportedSetup()) {
            singleRequest.getStringProperty(symbolData, property, defaultValueIfNotFound, customMap, listener);
        } else {
            // For an unsupported setup the listener runs synchronously on the caller's thread. It
            // gets status 0 with the default value, which looks the same as a lookup that found
            // nothing.
            listener.handleRequestComplete(defaultValueIfNotFound, 0);
        }
    }

    public void getIntegerProperty(SymbolData symbolData, String property, Integer defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<Integer> listener) {
        if (checkIsSupportedSetup()) {
            singleRequest.getIntegerProperty(symbolData, property, defaultValueIfNotFound, customMap, listener);
        } else {
            listener.handleRequestComplete(defaultValueIfNotFound, 0);
        }
    }

    public void getDoubleProperty(SymbolData symbolData, String property, Double defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<Double> listener) {
        if (checkIsSupportedSetup()) {
            singleRequest.getDoubleProperty(symbolData, property, defaultValueIfNotFound, customMap, listener);
        } else {
            listener.handleRequestComplete(defaultValueIfNotFound, 0);
        }
    }

    /**
     * The listener receives the same request object back. Results are written into its entries in
     * place.
     */
    public void batchRequest(CustomerRulesBatchRequest request, RequestCompleteListener<CustomerRulesBatchRequest> listener) {
        if (checkIsSupportedSetup()) {
            batchRequest.batchRequest(request, listener);
        } else {
            listener.handleRequestComplete(request, 0);
        }
    }

    private class BatchRequestManager {

        public void batchRequest(CustomerRulesBatchRequest request, RequestCompleteListener<CustomerRulesBatchRequest> listener) {
            // The status comes from processRequest. Any exception escaping it is logged and
            // reported as -1.
            submitTask(() -> {
                try {
                    int status = processRequest(request);
                    listener.handleRequestComplete(request, status);
                } catch (Exception ex) {
                    debug(null, ex);
                    listener.handleRequestComplete(request, -1);
                }
            });
        }

        /**
         * Returns -1 for a null request, an unmapped endpoint, a failed call, an HTTP error or a
         * missing body. Returns 0 when the property has no service mapping or a body was received.
         * Entries without a usable result keep their previous values.
         */
        private int processRequest(CustomerRulesBatchRequest batchRequest) {

            if (batchRequest == null) {
                return -1;
            }

            // A null defaults property makes the lowercase lookup throw. The task wrapper in
            // batchRequest then reports that as status -1.
            String requestProperty = mapClientKeyToServiceKey(batchRequest.getDefaultsProperty());
            if (requestProperty == null) {
                return 0;
            }

            // Stored on the request so the service key is serialized with it. getResponseValue
            // reads it back for each result.
            batchRequest.setRequestProperty(requestProperty);
            // For the account property this is baseUrl followed by "/account/batch".
            String requestUrl = getRequestURL(requestProperty, true);
            if (requestUrl == null) {
                debug("endpoint not configured for request property: " + requestProperty);
                return -1;
            }

            HttpHeaders headers = CustomerRulesService.getHttpHeaders();
            if (headers == null) {
                return -1;
            }

            debug(requestUrl);

            int rc = -1;

            // Serializes the request to JSON only for the level-2 log line. A serialization
            // failure is ignored and does not stop the call.
            debug(batchRequest.toString(), 2);
            ObjectMapper mapper = new ObjectMapper();
            try {
                String jsonInString = mapper.writeValueAsString(batchRequest);
                debug("JSON string: " + jsonInString, 2);
            } catch (JsonProcessingException ex) {
            }

            try {
                HttpEntity<CustomerRulesBatchRequest> requestEntity = new HttpEntity<>(batchRequest, headers);
                long start = System.currentTimeMillis();

                String msg = "batch request size:" + batchRequest.getRequestEntryCount();
                debug(msg + " - start");
                // Posts the batch as JSON and binds the body to CustomerRulesBatchResponse. With
                // RestTemplate's default error handler, 4xx replies arrive as
                // HttpClientErrorException in the catch below.
                ResponseEntity<CustomerRulesBatchResponse> response = restTemplate.exchange(requestUrl, HttpMethod.POST, requestEntity, CustomerRulesBatchResponse.class);
                debug(msg + " - complete, elapsed msec: " + (System.currentTimeMillis() - start));

                if (response == null) {
                    debug("Error: batch request to service returned null response");
                } else if (response.getStatusCode().isError()) {
                    debug("Error: batch request to service returned error " + response.getStatusCode());
                } else {

                    CustomerRulesBatchResponse batchResponse = response.getBody();

                    if (batchResponse != null) {
                        // Success as soon as any body arrives, even when it holds no entry
                        // results.
                        rc = 0;
                        List<CustomerRulesEntryResult> resultsList = batchResponse.getEntryResultsList();
                        if (resultsList != null && resultsList.size() > 0) {
                            for (CustomerRulesEntryResult result : resultsList) {

                                // Results are matched to request entries by entry id. A result
                                // whose id matches no entry is skipped.
                                CustomerRulesEntry entry = batchRequest.findRequestEntry(result.getEntryId());
                                if (entry != null) {

                                    if (result.getErrorCode() == 0) {

                                        debug("result: " + result.getValuesMap() + " - for " + entry, 2);
                                        // For the account property this is the resolved OE account
                                        // name. It is null when no account matches, and the entry
                                        // then keeps its prior value.
                                        Object resultValue = CustomerRulesService.getResponseValue(batchRequest.getRequestProperty(), result.getValuesMap());
                                        if (resultValue != null) {
                                            // Stored under the client key, for example
                                            // "oe.account.name", not under the service key
                                            // "account".
                                            entry.putValueAsObject(batchRequest.getDefaultsProperty(), resultValue);
                                        }
                                    } else {
                                        debug("status[" + result.getErrorCode() + "] " + result.getErrorMessage() + " - for " + entry);
                                    }
                                }
                            }
                        }
                    } else {
                        debug("Error: batch request to service returned null response body");
                    }
                }
            } catch (Exception ex) {
                // Logs only; rc stays -1.
                handleException(ex, requestUrl, batchRequest.getCompany());
            }

            return rc;
        }

    }

    /**
     * The three getters each run on the pool and share getDefaultValue. They differ only in how
     * the raw response value is converted before falling back to the caller's default.
     */
    private class SingleRequestManager {

        public void getStringProperty(SymbolData symbolData, String property, String defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<String> listener) {
            submitTask(() -> {
                try {
                    String value = getStringPropertyBlockingInternal(symbolData, property, defaultValueIfNotFound, customMap);
                    listener.handleRequestComplete(value, 0);
                } catch (Exception ex) {
                    // The stack trace goes to standard error, and the caller still receives the
                    // default value with status -1.
                    ex.printStackTrace();
                    listener.handleRequestComplete(defaultValueIfNotFound, -1);
                }
            });
        }

        public void getIntegerProperty(SymbolData symbolData, String property, Integer defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<Integer> listener) {
            submitTask(() -> {
                try {
                    Integer value = getIntegerPropertyBlockingInternal(symbolData, property, defaultValueIfNotFound, customMap);
                    listener.handleRequestComplete(value, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.handleRequestComplete(defaultValueIfNotFound, -1);
                }
            });
        }

        public void getDoubleProperty(SymbolData symbolData, String property, Double defaultValueIfNotFound, Map<String, Object> customMap, RequestCompleteListener<Double> listener) {
            submitTask(() -> {
                try {
                    Double value = getDoublePropertyBlockingInternal(symbolData, property, defaultValueIfNotFound, customMap);
                    listener.handleRequestComplete(value, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.handleRequestComplete(defaultValueIfNotFound, -1);
                }
            });
        }

        private String getStringPropertyBlockingInternal(SymbolData symbolData, String property, String defaultValueIfNotFound, Map<String, Object> customMap) {
            String value = null;

            Object responseValue = getDefaultValue(symbolData, property, customMap);
            // Only a String response is accepted; any other type falls back to the default. The
            // account path returns a String name, so it does produce values here.
            if (responseValue != null && responseValue instanceof String) {
                value = (String) responseValue;
            }

            if (value == null) {
                value = defaultValueIfNotFound;
            }

            return value;
        }

        private Integer getIntegerPropertyBlockingInternal(SymbolData symbolData, String property, Integer defaultValueIfNotFound, Map<String, Object> customMap) {
            Integer value = null;

            Object responseValue = getDefaultValue(symbolData, property, customMap);
            // Accepts a Number or a plain integer string. For example, "42" gives 42, while "4.2"
            // gives null and so the default.
            value = toIntegerValue(responseValue);

            if (value == null) {
                value = defaultValueIfNotFound;
            }

            return value;
        }

        private Double getDoublePropertyBlockingInternal(SymbolData symbolData, String property, Double defaultValueIfNotFound, Map<String, Object> customMap) {
            Double value = null;

            Object responseValue = getDefaultValue(symbolData, property, customMap);
            // For example, "4.2" or an Integer 4 both convert to 4.2 and 4.0; an unparsable string
            // falls back to the default.
            value = toDoubleValue(responseValue);

            if (value == null) {
                value = defaultValueIfNotFound;
            }

            return value;
        }

        /**
         * Returns null for a missing symbol or property, an unmapped property or endpoint, an HTTP
         * failure, a 204 reply or a body without a usable value. Each caller then substitutes its
         * default.
         */
        private Object getDefaultValue(SymbolData symbolData, String property, Map<String, Object> customPropertyMap) {

            if (symbolData == null || property == null) {
                return null;
            }

            String requestProperty = mapClientKeyToServiceKey(property);
            if (requestProperty == null) {
                return null;
            }

            String requestUrl = getRequestURL(requestProperty, false);
            if (requestUrl == null) {
                debug("endpoint not configured for request property: " + requestProperty);
                return null;
            }

            HttpHeaders headers = CustomerRulesService.getHttpHeaders();
            if (headers == null) {
                return null;
            }

            debug(requestUrl);

            // extract data from the symbolData object
            CustomerRulesRequest request = new CustomerRulesRequest();

            // Uses the home company of the master user, or the OE company when the system property
            // override is set.
            request.setCompany(CustomerRulesService.getCompanyName());
            request.setRequestProperty(requestProperty);
            // Caller-supplied values are added first; the symbol-derived fields follow under fixed
            // names.
            request.putAllValues(customPropertyMap);

            String symbol = symbolData.getRentazoSymbol();
            Integer exchangeId = symbolData.getExchangeInt();
            // Any of these symbol fields may be null and is sent as-is.
            String exchangeCode = getExchangeCode(symbolData);
            String issuer = CustomerRulesService.getIssuer(symbolData);
            Integer instrumentType = CustomerRulesService.getInstrumentType(symbolData);
            Integer instrumentSubType = CustomerRulesService.getInstrumentSubType(symbolData);

            request.putValue("symbol", symbol);
            request.putValue("exchangeId", exchangeId);
            request.putValue("exchangeCode", exchangeCode);
            request.putValue("issuer", issuer);
            request.putValue("instrumentType", instrumentType);
            request.putValue("instrumentSubtype", instrumentSubType);

            debug(request.toString());
            ObjectMapper mapper = new ObjectMapper();
            try {
                String jsonInString = mapper.writeValueAsString(request);
                debug("JSON string: " + jsonInString, 2);
            } catch (JsonProcessingException ex) {
            }

            Object value = null;
            try {
                HttpEntity<CustomerRulesRequest> requestEntity = new HttpEntity<>(request, headers);
                long start = System.currentTimeMillis();
                debug("request start " + symbolData);
                // The body is read as a raw Map, so getResponseValue picks the value by key.
                ResponseEntity<Map> response = restTemplate.exchange(requestUrl, HttpMethod.POST, requestEntity, Map.class);
                debug("request ready " + symbolData + " elapsed msec: " + (System.currentTimeMillis() - start));

                if (response == null || response.getStatusCode().isError()) {
                    if (response == null) {
                        debug("Error: Call to service returned null response");
                    } else {
                        debug("Error: Call to service returned error " + response.getStatusCode());
                    }
                } else {
                    int statusCode = response.getStatusCodeValue();
                    // 204 means no rule matched. value stays null and the caller uses its default.
                    if (statusCode == 204) {
                        debug("no rules matched the criteria");
                    } else {
                        Object tmpValue = null;
                        Map responseMap = response.getBody();
                        if (responseMap != null) {
                            debug("result: " + responseMap + " - for " + request, 2);
                            tmpValue = getResponseValue(requestProperty, responseMap);
                        }

                        if (tmpValue != null) {
                            value = tmpValue;
                        } else {
                            debug("service returned successful but no value found for property: " + requestProperty);
                            debug("--> response map: " + responseMap);
                        }
                    }
                }
            } catch (Exception ex) {
                // Logged and swallowed; the method then returns null.
                handleException(ex, requestUrl, request.getCompany());
            }

            return value;
        }

    }

    /**
     * For an HttpClientErrorException it tries to read a JSON body carrying errorCode and
     * errorMessage. Application code 4041 with a message is logged together with the company and
     * replaces the status-based message. Any other application error logs its message and then the
     * status-based message as well. All other exceptions are logged generically.
     */
    private void handleException(Exception ex, String requestUrl, String company) {
        if (ex instanceof HttpClientErrorException) {
            HttpClientErrorException httpException = (HttpClientErrorException) ex;

            int errorCode = httpException.getRawStatusCode();

            int appErrorCode = -1;
            String appErrorMessage = null;
            // try to parse app specific error response if available
            try {
                String body = httpException.getResponseBodyAsString();
                if (body != null && !body.isEmpty()) {
                    ObjectMapper mapper = new ObjectMapper();
                    Map map = mapper.readValue(body, Map.class);
                    if (map != null) {
                        // errorCode may arrive as a number or a numeric string. For example, a
                        // body with errorCode 4041 and a text errorMessage sets appErrorCode to
                        // 4041.
                        Integer status = toIntegerValue(map.get("errorCode"));
                        if (status != null) {
                            appErrorCode = status;
                            appErrorMessage = (String) map.get("errorMessage");
                        }
                    }
                }
            } catch (Exception ex1) {
                debug(null, ex1);
            }

            boolean appErrorHandled = false;
            // Both a code and a message are required; a code without a message counts as unparsed.
            if (appErrorCode != -1 && appErrorMessage != null) {
                if (appErrorCode == 4041) {
                    appErrorHandled = true;
                    debug("Error: " + appErrorMessage + " : " + company);
                } else {
                    debug("Error: " + appErrorMessage);
                }
            }

            if (!appErrorHandled) {
                // Maps the raw HTTP status to a log message: 404, 400 and 401 each have their own
                // text, and everything else is generic.
                if (errorCode == 404) {
                    debug("Error: service endpoint not found for: " + requestUrl, httpException);
                } else if (errorCode == 400) {
                    debug("Error: request missing authorization information", httpException);
                } else if (errorCode == 401) {
                    debug("Error: not authorized for customer-rules-server", httpException);
                } else {
                    debug("Error calling customer-rules-server", httpException);
                }
            }
        } else {
            debug("Error calling customer-rules-server", ex);
        }
    }

    /**
     * Resolves a service value to an OE account name. It tries the value as an account number,
     * then as an account name, then as a display name. Returns null for a null or empty value,
     * when no account matches, or when reading the name throws.
     */
    private static String getAccountName(Object responseValue) {

        if (responseValue == null) {
            return null;
        }

        String responseStr = responseValue.toString();
        if (responseStr == null || responseStr.isEmpty()) {
            return null;
        }

        OEMessageAccount accountMessage = null;

        // For example, 1234 or "1234" try account number 1234 first. A text like "ABC" converts to
        // null and goes straight to the name lookups. A numeric string with no matching number
        // still falls through to the name lookups.
        Integer accountNumber = toIntegerValue(responseValue);
        if (accountNumber != null) {
            accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        }

        if (accountMessage == null) {
            accountMessage = OEServerConnection.getAccountCollection().getAccountByName(responseStr);
            if (accountMessage == null) {
                accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(responseStr);
            }
        }

        String accountName = null;
        if (accountMessage != null) {
            try {
                accountName = accountMessage.getAccountName();
            } catch (Exception ex) {
                debug("unable to get account information for: " + responseStr);
            }
        } else {
            debug("unable to get account information for: " + responseStr);
        }

        return accountName;
    }

    public static String getIssuer(SymbolData symbolData) {
        String issuer = null;
        // Uses the string form of symbol attribute 1589. The result is null when the symbol lacks
        // that attribute.
        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        if (issuerAD != null) {
            issuer = issuerAD.toString();
        }

        return issuer;
    }

    /**
     * Maps the TSymInfo type through InstrumentTypeEnum. The result is null when there is no info,
     * the lookup fails, or it yields ITS_ERR.
     */
    public static Integer getInstrumentType(SymbolData symbolData) {
        InstrumentTypeEnum instrument = null;
        TSymInfo info = symbolData.getTSymInfo();
        if (info != null) {
            int type = info.getType();
            instrument = InstrumentTypeEnum.lookup(type);
        }

        Integer instrumentType = null;
        if (instrument != null && instrument != InstrumentTypeEnum.ITS_ERR) {
            instrumentType = instrument.getId();
        }

        return instrumentType;
    }

    /**
     * Reads attribute 2358 only when it is an IntegerAD. A missing attribute, a non-integer
     * attribute and the value 0 all become null, so no subtype is sent.
     */
    public static Integer getInstrumentSubType(SymbolData symbolData) {
        Integer extendedType = 0;
        SymbolAttributeData attr = symbolData.getAttribute(2358);
        if (attr instanceof IntegerAD) {
            extendedType = ((IntegerAD) attr).getIntValue();
        }
        if (extendedType == 0) {
            extendedType = null;
        }
        return extendedType;
    }

    public static String getExchangeCode(SymbolData sd) {
        // Null when SymbolDataUtil finds no exchange code for the symbol; otherwise the exchange
        // name is used.
        ExchangeCode code = SymbolDataUtil.getSymbolExchangeCode(sd);
        if (code != null) {
            return code.getExchangeName();
        }
        return null;
    }

    /**
     * When the override property is set, its result replaces the home company even if it is null.
     */
    public static String getCompanyName() {
        String companyName = null;
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            CustomerFieldCompanyID companyID = userData.getHomeCompany();
            if (companyID != null) {
                companyName = companyID.getCompanyName();
            }
        }

        // optional override to take the company name from OE data
        if (Boolean.getBoolean("useOECompanyForCustomerRulesService")) {
            companyName = getOECompany();
        }

        return companyName;
    }

    /**
     * Asks OE for user-info field 5894 of the logged-on user. Exactly one non-null field is
     * required, otherwise the result is null. An empty user name skips the query, leaving an empty
     * list and a null result.
     */
    private static String getOECompany() {
        List<OEField> userInfoFields = new ArrayList<>();
        String userName = getOEUserName();
        if (userName != null && !userName.isEmpty()) {
            int[] parameterList = {5894};
            userInfoFields = OEServerConnectionImpl.getUserInfo(userName, parameterList);
        }

        if (userInfoFields.size() != 1 || userInfoFields.get(0) == null) {
            return null;
        }

        return userInfoFields.get(0).toString();
    }

    /**
     * Never returns null. It yields an empty string when OE is not connected or reports no user,
     * and the result is trimmed.
     */
    private static String getOEUserName() {

        String logonUserName = null;
        if (OEServerConnection.isConnected()) {
            logonUserName = OEServerConnection.getOEUserID();
        }

        if (logonUserName == null) {
            logonUserName = "";
        }

        return logonUserName.trim();
    }

    /**
     * Null when there is no master user or that user has no access token.
     */
    private static final CryptStore getAuthToken() {
        CryptStore token = null;

        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            token = userData.getUserAccessToken();
        }

        return token;
    }

    /**
     * Never returns null. Without a usable token, the Authorization header is left out and the
     * request is still sent without it.
     */
    private static final HttpHeaders getHttpHeaders() {
        HttpHeaders headers = new HttpHeaders();
        CryptStore token = getAuthToken();
        if (token != null && !token.isNullOrEmpty()) {
            headers.add("Authorization", "Bearer " + token.getString());
        } else {
            debug("Error: missing authorization information");
        }
        return headers;
    }

    /**
     * Only the "account" property yields a value. Keys are checked in the order account,
     * accountName, accountNumber, and the first present key wins even if its value is null. For
     * example, accountName null with accountNumber 7 gives getAccountName(null), which is null.
     */
    private static Object getResponseValue(String requestProperty, Map responseMap) {
        if (requestProperty == null || responseMap == null) {
            return null;
        }

        if ("account".equalsIgnoreCase(requestProperty)) {
            Object responseValue = null;
            if (responseMap.containsKey("account")) {
                responseValue = responseMap.get("account");
            } else if (responseMap.containsKey("accountName")) {
                responseValue = responseMap.get("accountName");
            } else if (responseMap.containsKey("accountNumber")) {
                responseValue = responseMap.get("accountNumber");
            }
            return getAccountName(responseValue);
        }

        return null;
    }

    /**
     * Only "account" has endpoints; any other property gets null, which callers log as "endpoint
     * not configured".
     */
    private static String getRequestURL(String requestProperty, boolean isBatch) {
        if (requestProperty == null) {
            return null;
        }

        String requestUrl = null;

        if ("account".equalsIgnoreCase(requestProperty)) {
            if (isBatch) {
                requestUrl = baseUrl + "/account/batch";
            } else {
                requestUrl = baseUrl + "/account";
            }
        }

        return requestUrl;
    }

    /**
     * The system property "customer-rules-server" overrides the configured URL. One leading and
     * one trailing double quote are removed, then one trailing slash, and then "/rest" is
     * appended. For example, "X/" becomes "X/rest". If both values are null, baseUrl keeps its
     * current value.
     */
    public static void initBaseURL(String inBaseURL) {

        String serviceUrl = inBaseURL;
        debug("configured service url: " + inBaseURL);

        String debugUrl = System.getProperty("customer-rules-server");
        if (debugUrl != null) {
            // Strips at most one quote from each end, for values passed with quotes kept on the
            // command line.
            if (debugUrl.startsWith("\"")) {
                debugUrl = debugUrl.substring(1);
            }
            if (debugUrl.endsWith("\"")) {
                debugUrl = debugUrl.substring(0, debugUrl.length() - 1);

            }
            serviceUrl = debugUrl;
            debug("vm override service url: " + serviceUrl);
        }

        if (serviceUrl != null && serviceUrl.endsWith("/")) {
            serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
        }

        if (serviceUrl != null) {
            baseUrl = serviceUrl + "/rest";
            debug("using base service url: " + baseUrl);
        }
    }

    /**
     * Runs on every public request call and is not cached. Each check runs only if the earlier
     * ones passed, in this order: OE connection, then a case-insensitive match of the OE logon
     * user and the master user, then OE system consistency.
     */
    private static boolean checkIsSupportedSetup() {

        boolean isValid = true;

        // require OE connection
        if (!OEServerConnection.isConnected()) {
            debug("service requires user to be logged into OE environment");
            isValid = false;
        }

        // OE and auth must have same user name.
        if (isValid) {
            String oeUserName = ((OEMessageLogon) UserData.getMasterUser().getOELogon()).getUsername();
            String mdUserName = UserData.getMasterUser().getUserAndDomain().getUser();
            if (!oeUserName.equalsIgnoreCase(mdUserName)) {
                debug("OE and Auth user mismatch; service requires single sign on for OE and Auth environments");
                isValid = false;
            }
        }

        // require same environment for OE and Auth
        if (isValid) {
            if (!OEUtil.isOESystemConsistant()) {
                debug("service requires same environment for OE and Auth");
                isValid = false;
            }
        }

        return isValid;
    }

    private static void putMapping(String clientKey, String serviceKey) {
        // The client key must be non-null because it is lowercased before storing.
        clientKeyToServiceKeyMap.put(clientKey.toLowerCase(), serviceKey);
    }

    private static final String mapClientKeyToServiceKey(String clientKey) {
        // Returns null for keys without a mapping. A null client key throws here.
        return clientKeyToServiceKeyMap.get(clientKey.toLowerCase());
    }

    /**
     * Returns null for null input, and otherwise the value's toString form.
     */
    public static final String toStringValue(Object objValue) {
        String value = null;
        if (objValue != null) {
            if (objValue instanceof String) {
                value = (String) objValue;
            } else {
                value = objValue.toString();
            }
        }
        return value;
    }

    /**
     * A Number is truncated by intValue, so 3.9 becomes 3. A String must be a plain integer, so
     * "3.9" gives null, and other types give null.
     */
    public static final Integer toIntegerValue(Object objValue) {
        Integer value = null;
        if (objValue != null) {
            if (objValue instanceof Integer) {
                value = (Integer) objValue;
            } else if (objValue instanceof Number) {
                value = ((Number) objValue).intValue();
            } else if (objValue instanceof String) {
                try {
                    value = Integer.parseInt((String) objValue);
                } catch (Exception ex) {
                }
            }
        }
        return value;
    }

    /**
     * A Number is widened by doubleValue; a string that fails to parse and other types give null.
     */
    public static final Double toDoubleValue(Object objValue) {
        Double value = null;
        if (objValue != null) {
            if (objValue instanceof Double) {
                value = (Double) objValue;
            } else if (objValue instanceof Number) {
                value = ((Number) objValue).doubleValue();
            } else if (objValue instanceof String) {
                try {
                    value = Double.parseDouble((String) objValue);
                } catch (Exception ex) {
                }
            }
        }
        return value;
    }

    /**
     * A Number is truncated before the zero test, so 0.5 becomes false and 2 becomes true. Strings
     * follow Boolean.parseBoolean, so only "true" in any case is true. Other types give null.
     */
    public static final Boolean toBooleanValue(Object objValue) {
        Boolean value = null;
        if (objValue != null) {
            if (objValue instanceof Boolean) {
                value = (Boolean) objValue;
            } else if (objValue instanceof Number) {
                int intValue = ((Number) objValue).intValue();
                if (intValue == 0) {
                    value = Boolean.FALSE;
                } else {
                    value = Boolean.TRUE;
                }
            } else if (objValue instanceof String) {
                try {
                    value = Boolean.parseBoolean((String) objValue);
                } catch (Exception ex) {
                }
            }
        }
        return value;
    }

    private static void debug(String text) {
        // Always printed, whatever the debug level.
        StringOut.println(CustomerRulesService.class.getSimpleName() + " - " + text);
    }

    private static void debug(String text, int debugLevel) {
        // Printed only when the OE debug level reaches debugLevel or debugService is set.
        if (OEDebug.debug >= debugLevel || debugService) {
            StringOut.println(CustomerRulesService.class.getSimpleName() + " - " + text);
        }
    }

    /**
     * The text is optional, and the exception message is always printed. The full stack trace is
     * printed only at OE debug level 2 or with debugService.
     */
    private static void debug(String text, Exception ex) {
        if (text != null) {
            StringOut.println(CustomerRulesService.class.getSimpleName() + " - " + text);
        }
        StringOut.println(CustomerRulesService.class.getSimpleName() + " - " + ex.getLocalizedMessage());
        if (OEDebug.debug >= 2 || debugService) {
            StringOut.printException(ex);
        }
    }

    /**
     * Unregisters the listener and clears the singleton and the flag, so the next getInstance
     * repeats the enable check. restTemplate is cleared, so this instance cannot make requests
     * afterwards.
     */
    public void closeService() {
        removeEventListeners();
        service = null;
        serviceInitialized.set(false);
        restTemplate = null;
    }

    /**
     * Double-checked creation under the class lock. The flag is set even when the service is
     * disabled, so the enable check runs only once per initialization.
     */
    private static void checkInitCustomerRulesService() {
        if (!serviceInitialized.get()) {
            synchronized (CustomerRulesService.class) {
                if (!serviceInitialized.get()) {
                    if (isEnableService()) {
                        debug("initialize service");
                        service = new CustomerRulesService();
                    }
                    serviceInitialized.set(true);
                }
            }
        }
    }

    /**
     * Requires feature 161 and a shared login for OE and Auth.
     */
    public static boolean isEnableService() {
        if (!isEnableSchonfeldWorkflow()) {
            return false;
        }

        if (!UserData.getMasterUser().isSharedLogin()) {
            debug("service requires single sign on for OE and Auth environments");
            return false;
        }

        return true;
    }

    public static boolean isServiceInitialized() {
        return serviceInitialized.get();
    }

    public static boolean isEnableSchonfeldWorkflow() {
        return isFeatureEnabled(161);
    }

    private static boolean isFeatureEnabled(int featureID) {
        boolean enabled = false;
        // With no master user, every feature counts as disabled.
        if (UserData.getMasterUser() != null) {
            enabled = UserData.getMasterUser().isFeatureEnabled(featureID);
        }
        return enabled;
    }

    /**
     * Registered with EventRegistry under EVENT_STRING by the enclosing service.
     */
    public class CustomerRulesAppServerChangeListener extends RestServiceAppServerChangeListener {

        public static final String EVENT_STRING = "CustomerRulesAppServerChangeListener";

        public CustomerRulesAppServerChangeListener(Object source) {
            super(source);
        }

        @Override
        public void doEvent(EventObject event) {
            // Other event types are ignored. Matching events are passed through InvokeLater to the
            // typed overload below.
            if (event instanceof RestServiceAppServerChangeEvent) {
                new InvokeLater(event) {
                    @Override
                    public void run() {
                        CustomerRulesAppServerChangeListener.this.doEvent((RestServiceAppServerChangeEvent) event);
                    }
                }.invoke();
            }
        }

        /**
         * Only prints a confirmation line; it does not change baseUrl or any other service state.
         */
        public void doEvent(RestServiceAppServerChangeEvent event) {

            try {
                StringOut.println("CUSTOM", "SERVICES", "Listener worked correctly");
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }
    }

}
