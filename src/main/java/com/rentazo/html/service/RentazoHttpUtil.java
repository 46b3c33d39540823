/*
 * Static helpers for a local REST HTTP service: they resolve the service port and base URL, pick
 * the Access-Control-Allow-Origin value, build ticker pipe strings from symbol data, write
 * HttpExchange responses and map JSON with Jackson. State is shared through static fields: a port
 * read from a JVM property when the class loads, a port set later by code, two injected delegates
 * and a test flag. The origin and exchange-conflict methods fall back to defaults or a null result
 * until their delegates are injected, so callers should inject them at startup. Response writers
 * encode text as UTF-8 and send headers before writing the body.
 */
package com.rentazo.html.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class RentazoHttpUtil {

    /**
     * The key for JVM parameter used to specify a local services port to override the DEFAULT_PORT
     */
    public static final String LOCAL_HTTP_SERVICE_OVERRIDE_PORT_KEY = "localHttpServiceOverridePort";

    /**
     * Origin returned when no origin delegate is injected, or when the delegate gives neither an
     * override nor a default application origin.
     */
    public static final String DEFAULT_NOT_FOUND_ORIGIN = "https://network-manager.ut.dev.example";

    /**
     * when false, any property with a null value is excluded from the JSON output
     */
    private static final boolean JSON_INCLUDES_NULLS = false;

    /**
     * Set only through setJUnitTest; it silences the missing-delegate warnings in
     * getAccessControlAllowOriginURL.
     */
    private static boolean JUNIT_TEST = false;

    public static final int HTTP_SUCCESS = 200;
    public static final int HTTP_BAD_OR_MISSING_PARAMETER = 400;

    /**
     * Set by setDynamicOverridePort; port() uses it only when no JVM override is present.
     */
    private static Integer dynamicDefaultPort = null;
    public static final int DEFAULT_PORT = 8020;
    /**
     * This value will be null, unless JVM parameter specifying a port used for REST HTTP Services<br>
     * that is different than the DEFAULT_PORT
     */
    public static Integer VM_OVERRIDE_PORT = null;

    static {
        // Integer.getInteger reads a system property, so the port comes from a -D option; a value
        // that is not a number gives null here.
        Integer p = Integer.getInteger(LOCAL_HTTP_SERVICE_OVERRIDE_PORT_KEY, null);
        // The Integer is unboxed for the comparison, so a property equal to 8020 counts as no
        // override and getOverridePort can still return null.
        if (p == null || p == DEFAULT_PORT) {
            VM_OVERRIDE_PORT = null;
        }
        else {
            VM_OVERRIDE_PORT = p;
        }
    }

    /**
     * Static utility class, not instantiated
     */
    private RentazoHttpUtil() {
    }

    public static void setJUnitTest() {
        JUNIT_TEST = true;
    }

    /**
     * Sets deynamic port to be used for local http services hosted by this web-application - This method need only be accessed when
     * the services host may NOT be the default port, and may not have been dynamically set by jvm parameter Any port set by JVM
     * parament value VM_OVERRIDE_PORT, overrides this dynamic Default Port
     */
    public static void setDynamicOverridePort(int p) {
        dynamicDefaultPort = p;
    }

    /**
     * Priority is JVM property, then dynamic port, then 8020; for example, with the property set
     * to 9000, a later setDynamicOverridePort(9100) has no effect here.
     */
    public static final int port() {
        // Use any overidden port from Java properties
        if (VM_OVERRIDE_PORT != null) {
            return VM_OVERRIDE_PORT;
        }

        // See if a dynamic override port has been set (such as from test code)
        if (dynamicDefaultPort != null) {
            return dynamicDefaultPort;
        }

        // Just the standard default port
        return DEFAULT_PORT;
    }

    /**
     * Unlike port(), this returns null when neither override is set, so callers can tell a
     * configured port from the default.
     */
    public static final Integer getOverridePort() {
        if (VM_OVERRIDE_PORT != null) {
            return VM_OVERRIDE_PORT;
        }
        return dynamicDefaultPort;
    }

    public static final String urlContextPrefix() {
        return "/rentazo-api/v1/";
    }

    /**
     * The context is appended as given, with no slash handling; context symbols yields
     * /rentazo-api/v1/symbols.
     */
    public static final String urlContext(String context) {
        return urlContextPrefix() + context;
    }

    /**
     * builds url with http://localhost:PORT/rentazo-api/v1/ + context<br>
     * <br>
     * - port from JVM param VM_OVERRIDE_PORT, if set, otherwise any dynamic port, otherwise the usual default port
     */
    public static final String getUrl(String context) {
        // With no overrides and context symbols, the result joins localhost, port 8020 and
        // /rentazo-api/v1/symbols.
        return "http://localhost:" + Integer.toString(port()) + urlContext(context);
    }

    private static RentazoHttpUrlOrigin originDelegate;

    /**
     * Allows app to set a delegate for getting the Access-Control-Allow-Origin URL
     */
    public static final void injectOriginDelegate(RentazoHttpUrlOrigin delegate) {
        originDelegate = delegate;
    }

    /**
     * The result is the delegate's override origin if it has one; otherwise the request origin cut
     * back to the shared domain of the default application origin; otherwise the default origin
     * with application renamed; otherwise the fixed not-found origin.
     */
    public static final String getAccessControlAllowOriginURL(String requestOriginHeaderURL) {
        String defaultNotFoundOriginURL = DEFAULT_NOT_FOUND_ORIGIN;
        if (originDelegate == null) {
            // Warnings are skipped under tests, but the fallback origin is still returned.
            if (!JUNIT_TEST) {
                debugPrint("Warning - RentazoHttpUrlOrigin delegate was not initialized");
                debugPrint("        - using default origin");
                debugPrint(2, "        - " + defaultNotFoundOriginURL);
            }
            return defaultNotFoundOriginURL;
        }

        String returnAllowOrigin = null;

        String requestHeaderOriginURL = requestOriginHeaderURL;
        String overrideAppOriginURL = null;
        String defaultAppOriginURL = null;
        String defaultAppURLMatchEnd = null;

        try {
            // The delegate is asked twice: false gives the default application origin, true the
            // override. If the second call throws, the default already fetched is kept and the
            // override stays null.
            defaultAppOriginURL = originDelegate.getLocalServiceOriginURL(false);
            overrideAppOriginURL = originDelegate.getLocalServiceOriginURL(true);
        } catch (Exception e) {
            debugPrintException("Error getting access origin url", e);
        }

        // Blank strings become null, so the checks below treat them as absent.
        requestHeaderOriginURL = emptyToNull(requestHeaderOriginURL, true);
        overrideAppOriginURL = emptyToNull(overrideAppOriginURL, true);
        defaultAppOriginURL = emptyToNull(defaultAppOriginURL, true);

        if (defaultAppOriginURL != null) {
            String lower = defaultAppOriginURL.toLowerCase();
            String appFront = "//application.";
            int index = lower.indexOf(appFront);
            // The match part starts at the dot after application, so a host application.D gives
            // the match part .D; the search is case-insensitive but the substring keeps the
            // original case.
            if (index != -1)
                defaultAppURLMatchEnd = defaultAppOriginURL.substring(index + appFront.length() - 1);
        }

        if (requestHeaderOriginURL != null && defaultAppURLMatchEnd != null) {
            String inUrl = requestHeaderOriginURL.toLowerCase();
            String match = defaultAppURLMatchEnd.toLowerCase();
            int matchIndex = inUrl.indexOf(match);
            if (matchIndex != -1) {
                // The request origin is cut just after the match, dropping any port or path: a
                // request origin with host tool.D and port 8443 becomes the scheme plus tool.D.
                returnAllowOrigin = requestHeaderOriginURL.substring(0, matchIndex + match.length());
            }
        }

        // always return the override origin URL if it's set
        if (overrideAppOriginURL != null) {
            // The override wins even when the request origin matched the application domain.
            returnAllowOrigin = overrideAppOriginURL;
        }
        else if (returnAllowOrigin == null) {
            if (defaultAppOriginURL != null) {
                // String.replace changes every occurrence of application in the URL, not only the
                // host label.
                returnAllowOrigin = defaultAppOriginURL.replace("application", "network-manager");
            }
            else {
                returnAllowOrigin = defaultNotFoundOriginURL;
            }
        }

        // These traces print only when OEDebug.debug is 2 or higher.
        debugPrint(2, "Request Header Origin:           " + requestHeaderOriginURL);
        debugPrint(2, "urlConfig Override Origin:       " + overrideAppOriginURL);
        debugPrint(2, "Default Application Origin:      " + defaultAppOriginURL);
        debugPrint(2, "Default Application Match part:  " + defaultAppURLMatchEnd);
        debugPrint(2, "Access-Control-Allow-Origin:     " + returnAllowOrigin);

        return returnAllowOrigin;
    }

    private static ExchangeConflictDialogDelegate conflictDelegate;

    /**
     * Allows app to set a delegate for getting exchange conflict symbol selection from a user
     */
    public static void injectExchangeConflictDelegate(ExchangeConflictDialogDelegate delegate) {
        conflictDelegate = delegate;
    }

    /**
     * Asks the delegate for the user's exchange selection; the listener gets a null result when no delegate is set
     *
     * @param symbologyInfo
     * @param conflictedExchanges
     * @param completeListener
     */
    public static void getExchangeConflictSelection(SymbologyInfo symbologyInfo, List<ExchangeCode> conflictedExchanges,
                                                    RequestCompleteListener<ExchangeCode> completeListener) {
        // When no delegate is set, the listener is still called once, synchronously, with a null
        // selection and status -1, so callers waiting on it always get a completion.
        if (conflictDelegate != null) {
            conflictDelegate.getExchangeConflictSelection(null, symbologyInfo, conflictedExchanges, completeListener);
        }
        else {
            debugPrint("Warning - ExchangeConflictDialogDelegate was not initialized, unable to determine symbol exchange");
            completeListener.handleRequestComplete(null, -1);
        }
    }

    /**
     * Returns the Rentazo pipe string, or null for invalid symbols and symbols subscribed through Bloomberg
     *
     * @param sd
     * @return
     */
    public static final String getRentazoPipeString(SymbolData sd) {
        String pipeString = null;

        if (sd != null && sd.isRequestComplete()) {
            if (sd.isSubscribedThroughBloomberg()) {
                int exchange = sd.getExchangeInt();
                String symbol = sd.getAlternateID("T");

                // need to use standard rentazo TSymInfo when building filters and alert setups
                if (symbol == null || symbol.isEmpty()) {
                    TSymInfo tSym = sd.getTSymInfo();
                    if (tSym != null) {
                        tSym = tSym.getRentazoTSymInfo();
                        symbol = tSym.getSymbol();
                        exchange = tSym.getExchangeInt();
                    }

                    if (symbol == null || symbol.length() <= 0) {
                        symbol = sd.getSecurityID(); // conflict symbol
                    }
                }

                SymbologyInfo info = new SymbologyInfo();
                info.setIdType("T"); // use Ticker for bloomberg
                info.setSymbologySymbolString(symbol);
                info.setExchangeCode(exchange);
            }
            else {
                // Non-Bloomberg symbols are always sent by ticker type with the Rentazo symbol and
                // exchange, and the pipe string comes from SymbologyInfo.getSubscribedString.
                SymbologyInfo info = new SymbologyInfo();
                info.setIdType("T"); // use Ticker for Rentazo, even for opra symbol
                info.setSymbologySymbolString(sd.getRentazoSymbol());
                info.setExchangeCode(sd.getExchangeInt());
                pipeString = info.getSubscribedString();
            }
        }

        return pipeString;
    }

    /**
     * A null symbol becomes an empty string before formatting, so the result depends only on
     * SymbologyInfo's handling of an empty ticker.
     */
    public static final String getRentazoPipeString(String rentazoSymbol, int exchange) {
        SymbologyInfo info = new SymbologyInfo();
        info.setIdType("T"); // use Ticker for Rentazo
        info.setSymbologySymbolString(rentazoSymbol == null ? "" : rentazoSymbol);
        info.setExchangeCode(exchange);

        return info.getSubscribedString();
    }

    /**
     * returns NotTraded unless symbolData is valid
     *
     * @param symbolData
     * @return
     */
    public static int getInstrumentType(SymbolData symbolData) {
        // Default type kept when the symbol data or its TSymInfo is null.
        int retval = 127;

        if (symbolData != null) {
            TSymInfo tsym = symbolData.getTSymInfo();
            if (tsym != null) {
                // The Rentazo form of the TSymInfo is used, so a conflict symbol reports the type
                // of the underlying Rentazo symbol.
                tsym = tsym.getRentazoTSymInfo(); // might be a conflict symbol
                retval = tsym.getType();
            }
        }
        return retval;
    }

    public static final void writeResponseJson(HttpExchange httpExchange, int httpStatusCode, String jsonResponseBody) throws IOException {
        // Headers must be set before sendResponseHeaders, which commits them to the client.
        httpExchange.getResponseHeaders().set("Content-Type", "application/json");

        if (jsonResponseBody != null && !jsonResponseBody.isEmpty()) {
            // The Content-Length is the UTF-8 byte count, not the character count; a body of one é
            // is one char but two bytes.
            byte[] bytes = getOutputStreamBytes(jsonResponseBody);
            httpExchange.sendResponseHeaders(httpStatusCode, bytes.length);

            OutputStream os = httpExchange.getResponseBody();
            os.write(bytes);
            // Closing the response stream completes the exchange.
            os.close();
        }
        else {
            // A null or empty body sends only the headers with length 0 and writes nothing here.
            httpExchange.sendResponseHeaders(httpStatusCode, 0);
        }
    }

    /**
     * Same flow as writeResponseJson, but labelled text/plain.
     */
    public static final void writeResponseText(HttpExchange httpExchange, int httpStatusCode, String responseBody) throws IOException {
        httpExchange.getResponseHeaders().set("Content-Type", "text/plain");

        if (responseBody != null && !responseBody.isEmpty()) {
            byte[] bytes = getOutputStreamBytes(responseBody);
            httpExchange.sendResponseHeaders(httpStatusCode, bytes.length);

            OutputStream os = httpExchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        else {
            httpExchange.sendResponseHeaders(httpStatusCode, 0);
        }
    }

    /**
     * Jackson wrapper that nests the status under a responseStatus key in the error body.
     */
    public static class ErrorJSon {
        ErrorResponseStatus responseStatus;
    }

    /**
     * Package-private fields are serialized because the mapper sees fields of any visibility; null
     * fields are dropped, so an error with only a message serializes as responseStatus holding
     * just message.
     */
    public final static class ErrorResponseStatus {
        String id;
        String type;
        String message;
    }

    /**
     * Unlike writeResponseText, the body is always written: a null responseStatus serializes to an
     * empty JSON object rather than an empty body.
     */
    public final static void writeErrorResponseStatus(HttpExchange httpExchange, int httpStatusCode, ErrorResponseStatus responseStatus)
            throws IOException {
        httpExchange.getResponseHeaders().set("Content-Type", "application/json");

        ErrorJSon errorJson = new ErrorJSon();
        errorJson.responseStatus = responseStatus;

        // Compact output keeps the logged line and the body on one line.
        String json = objectToJsonString(errorJson, false);
        StringOut.println("httpStatusCode " + httpStatusCode + " : " + json); //debug

        byte[] bytes = getOutputStreamBytes(json);
        httpExchange.sendResponseHeaders(httpStatusCode, bytes.length);

        OutputStream os = httpExchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Every call is logged, and any non-200 code with a message is also logged as an error.
     */
    public static final void writeResponseStatus(HttpExchange httpExchange, int httpStatusCode, String statusMessage) throws IOException {
        StringOut.println("httpStatusCode " + httpStatusCode + " : " + statusMessage); //debug
        httpExchange.getResponseHeaders().set("Content-Type", "text/plain");

        if (statusMessage != null && !statusMessage.isEmpty()) {
            if (httpStatusCode != HTTP_SUCCESS) {
                StringOut.println("Error - " + statusMessage);
            }

            byte[] bytes = getOutputStreamBytes(statusMessage);
            httpExchange.sendResponseHeaders(httpStatusCode, bytes.length);

            OutputStream os = httpExchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        else {
            httpExchange.sendResponseHeaders(httpStatusCode, 0);
        }
    }

    /**
     * Used by every writer so the byte count passed to sendResponseHeaders matches the bytes
     * written.
     */
    private static final byte[] getOutputStreamBytes(String text) {
        // bytes in UTF-8, independent of the platform default charset
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @param object
     * @param prettyFmt
     * @return the JSON string, or an empty string for a null object or a mapping error
     */
    public static final String objectToJsonString(Object object, boolean prettyFmt) {
        // Empty string, not null, is returned when the object is null or mapping fails, so callers
        // can't tell those apart from the result alone.
        String jsonString = "";
        if (object != null) {
            try {
                // A new mapper per call; its settings repeat configuredMapper, so a change to one
                // must be copied to the other. Getters are ignored and every field is written,
                // including private ones.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
                objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                // This feature affects reading only and has no effect on the writes below.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore extra unknown properties
                if (!JSON_INCLUDES_NULLS) {
                    objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
                }

                if (prettyFmt) {
                    jsonString = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(object);
                }
                else {
                    jsonString = objectMapper.writeValueAsString(object);
                }
            } catch (JsonProcessingException e) {
                String err = "Error mapping class " + object.getClass().getSimpleName() + " to JSon string";
                debugPrintException(err, e);
            }
        }

        return jsonString;
    }

    /**
     * A null string returns null without logging; a parse failure logs the full JSON text and also
     * returns null.
     */
    public static final <T> T jsonStringToObject(String jsonString, Class<T> clazz) {
        T object = null;
        if (jsonString != null) {
            try {
                ObjectMapper objectMapper = RentazoHttpUtil.configuredMapper();

                object = objectMapper.readValue(jsonString, clazz);
            } catch (Exception e) {
                String err = "Error mapping JSon String to class: " + clazz.getSimpleName() + " JSon: " + jsonString;
                debugPrintException(err, e);
            }
        }

        return object;
    }

    public static final <T> T jsonNodeToObject(JsonNode node, Class<T> clazz) {
        T retObject = null;
        try {
            ObjectMapper objectMapper = RentazoHttpUtil.configuredMapper();
            // treeToValue binds the already parsed tree with the same field-only rules as the
            // string path.
            retObject = objectMapper.treeToValue(node, clazz);
        } catch (Exception e) {
            debugPrintException("Error mapping JsonNode to " + clazz.getSimpleName(), e);
        }

        return retObject;
    }

    public static <T> T jsonObjectToObject(JSONObject jsonObject, Class<T> clazz) {
        T retObject = null;
        try {
            ObjectMapper objectMapper = RentazoHttpUtil.configuredMapper();

            // The org.json object is first turned into plain maps and lists, then Jackson converts
            // that structure to the target class.
            retObject = objectMapper.convertValue(jsonObject.toMap(), clazz);
        } catch (Exception e) {
            debugPrintException("Error mapping JSONObject to " + clazz.getSimpleName(), e);
        }

        return retObject;
    }

    /**
     * Returns an ObjectMapper configured the same way RentazoHttpUtil is, copying the configuration from objectToJsonString()
     *
     * @return a configured ObjectMapper
     */
    protected static ObjectMapper configuredMapper() {
        // Field-only visibility means classes bound through this mapper need no setters, and
        // unknown JSON keys are skipped instead of failing.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore extra unknown properties
        if (!JSON_INCLUDES_NULLS) {
            objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        }

        return objectMapper;
    }

    public static final <T> T inputStreamJsonToObject(InputStream is, Class<T> clazz) {
        T object = null;
        if (is != null) {
            try {
                String json = readStringFromInputStream(is);

                // Asking for String returns the raw body text without parsing; the cast holds
                // because clazz is String.class.
                if (String.class.equals(clazz)) {
                    object = (T) json;
                }
                else {
                    object = jsonStringToObject(json, clazz);
                }
            } catch (Exception e) {
                String err = "Error mapping JSon InputStream string to class: " + clazz.getSimpleName();
                debugPrintException(err, e);
            }
        }

        return object;
    }

    public static final String readStringFromInputStream(InputStream is) {
        String retString = null;
        if (is != null) {
            // try-with-resources closes the reader and so the caller's stream; it can't be read
            // again afterwards.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8.name()))) {
                StringBuilder builder = new StringBuilder();
                String inputStr;
                // readLine strips line endings and the lines are joined with nothing between them,
                // so a body split as {"a": then 1} reads as {"a":1}; a string value that spans
                // lines loses its newlines.
                while ((inputStr = br.readLine()) != null) {
                    builder.append(inputStr);
                }

                retString = builder.toString();
            } catch (Exception e) {
                String err = "Error reading String from InputStream";
                debugPrintException(err, e);
            }
        }

        // Null when the stream is null or reading fails.
        return retString;
    }

    public static final String encodeURLString(String value) {
        String result = value;

        if (value != null && !value.isEmpty()) {
            try {
                // URLEncoder does form encoding: a space becomes + rather than %20.
                result = URLEncoder.encode(value, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                debugPrintException("error encoding url parameter value: " + value, e);
            }

            if (result != null) {
                // Trim runs on the encoded text, which already has no spaces, so it changes
                // nothing unless encoding failed and the raw value was kept.
                result = result.trim();
            }
        }

        return result;
    }

    public static final String decodeURLString(String str) {
        String result = str;

        if (str != null && !str.isEmpty()) {
            try {
                // Form decoding turns + into a space, and the trim below then drops edge spaces;
                // for example a%20 decodes to a.
                result = URLDecoder.decode(str, StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                debugPrintException("error decoding url parameter value: " + str, e);
            }

            if (result != null) {
                result = result.trim();
            }
        }

        return result;
    }

    public static final String emptyToNull(String str, boolean doTrim) {
        // Without trimming, a whitespace-only string is not empty and is returned unchanged; with
        // trimming it becomes null.
        if (str != null && doTrim) {
            str = str.trim();
        }

        // make sure it is non-empty to return token
        if (str != null && str.isEmpty()) {
            str = null;
        }

        return str;
    }

    private static void debugPrint(String text) {
        StringOut.println(RentazoHttpUtil.class.getSimpleName() + " - " + text);
    }

    private static void debugPrint(int minLevel, String text) {
        // A level of 0 always prints; any other level prints only when OEDebug.debug is at least
        // that level.
        if (minLevel == 0 || OEDebug.debug >= minLevel) {
            StringOut.println(RentazoHttpUtil.class.getSimpleName() + " - " + text);
        }
    }

    private static void debugPrintException(String text, Exception e) {
        StringOut.printException(RentazoHttpUtil.class.getSimpleName() + " - " + text, e);
    }
}
