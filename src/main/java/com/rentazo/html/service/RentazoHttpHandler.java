/*
 * Base for the local HTTP service handlers: handle adds the cross-origin headers to every answer,
 * answers a preflight itself with 204 and no body, and passes any other request to the subclass's
 * handleRequest. An exception on that path becomes a logged 500 answer carrying the exception
 * text. The writer helpers wrap RentazoHttpUtil and log IO failures instead of throwing them, and
 * every debug line carries the handler's prefix.
 */
package com.rentazo.html.service;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.StringOut;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles the requests of one context of the local HTTP services. Every answer allows the
 * application's web pages as origin; a browser's preflight (OPTIONS) is answered here, any other
 * request goes to handleRequest.
 */
public abstract class RentazoHttpHandler implements HttpHandler {

    /**
     * Taken from the runtime subclass's simple name, so each handler's lines name their own class
     * unless debugPrintUsePrefix replaces it.
     */
    private String debugPrefix = getClass().getSimpleName();

    public abstract void handleRequest(HttpExchange httpExchange) throws IOException;

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        try {
            Headers responseHeaders = httpExchange.getResponseHeaders();
            String origin = httpExchange.getRequestHeaders().getFirst("Origin");
            // Set before the method check so that both the preflight answer and the regular answer
            // carry the origin and credentials headers.
            responseHeaders.set("Access-Control-Allow-Origin", RentazoHttpUtil.getAccessControlAllowOriginURL(origin));
            responseHeaders.set("Access-Control-Allow-Credentials", "true");

            if ("OPTIONS".equalsIgnoreCase(httpExchange.getRequestMethod())) {
                responseHeaders.set("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
                responseHeaders.set("Access-Control-Allow-Headers", "Content-Type, Authorization");
                // A length of -1 tells HttpExchange there is no body; the exchange is closed here
                // because handleRequest never sees a preflight.
                httpExchange.sendResponseHeaders(HttpURLConnection.HTTP_NO_CONTENT, -1);
                httpExchange.close();
                return;
            }
            handleRequest(httpExchange);
        } catch (Exception e) {
            debugPrintException("Error handling " + httpExchange.getRequestURI(), e);
            writeResponseStatus(httpExchange, HttpURLConnection.HTTP_INTERNAL_ERROR, e.toString());
        }
    }

    /**
     * The request body, read as one line of UTF-8 text, or null.
     */
    protected String readRequestJSon(HttpExchange httpExchange) {
        return RentazoHttpUtil.readStringFromInputStream(httpExchange.getRequestBody());
    }

    /**
     * The parameters of the request's query, decoded; a name given twice keeps its last value.
     */
    protected Map<String, String> getParameterMap(HttpExchange httpExchange) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        String query = httpExchange.getRequestURI().getRawQuery();
        if (query != null) {
            // Splits the raw, still encoded query, so an encoded & or = inside a value stays in
            // its pair; decoding comes after. For example a=1&b&a=x%26y gives a=x&y (decoded) in
            // a's first position and b as an empty string.
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    // Only the first '=' separates name from value, so any later '=' stays in the
                    // value; a pair without one gets an empty value.
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    parameters.put(RentazoHttpUtil.decodeURLString(name), RentazoHttpUtil.decodeURLString(value));
                }
            }
        }
        return parameters;
    }

    /**
     * Public, unlike the other writers; an IOException is logged and swallowed, so the caller
     * cannot tell that the answer was lost.
     */
    public void writeResponseStatus(HttpExchange httpExchange, int httpStatusCode, String statusMessage) {
        try {
            RentazoHttpUtil.writeResponseStatus(httpExchange, httpStatusCode, statusMessage);
        } catch (IOException e) {
            debugPrintException("Error writing response status", e);
        }
    }

    protected void writeResponseText(HttpExchange httpExchange, int httpStatusCode, String responseBody) {
        try {
            RentazoHttpUtil.writeResponseText(httpExchange, httpStatusCode, responseBody);
        } catch (IOException e) {
            debugPrintException("Error writing text response", e);
        }
    }

    protected void writeResponseJson(HttpExchange httpExchange, int httpStatusCode, String jsonResponseBody) {
        try {
            RentazoHttpUtil.writeResponseJson(httpExchange, httpStatusCode, jsonResponseBody);
        } catch (IOException e) {
            debugPrintException("Error writing JSON response", e);
        }
    }

    /**
     * The prefix of this handler's debug lines; its class's simple name until set.
     */
    protected void debugPrintUsePrefix(String prefix) {
        debugPrefix = prefix;
    }

    protected void debugPrint(String text) {
        StringOut.println(debugPrefix + " - " + text);
    }

    /**
     * Level 0 always prints; a higher level only when OEDebug.debug reaches it.
     */
    protected void debugPrint(int minLevel, String text) {
        if (minLevel == 0 || OEDebug.debug >= minLevel) {
            debugPrint(text);
        }
    }

    protected void debugPrintException(String text, Exception e) {
        StringOut.printException(debugPrefix + " - " + text, e);
    }
}
