/*
 * Collects version text for a list of web apps, starting from the JxBrowser and Chromium versions,
 * by loading each app's about page in a browser from the shared engine during construction. Two
 * network subscriptions record, per request id, the response code and the decoded body of pages
 * loaded by this browser; the finally block always unsubscribes them and closes the browser.
 * getApplicationVersion later appends each body that came back with code 200. As engine listener
 * it adds a bearer token to outgoing headers when one exists and marks received content as
 * text/plain.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.html.HtmlMessageBusConstants;
import com.rentazo.fa.view.html.JxBrowserEngineListener;
import com.rentazo.fa.view.html.JxBrowserSharedEngine;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.VersionInfo;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.event.ResponseBytesReceived;
import com.teamdev.jxbrowser.net.event.ResponseStarted;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationVersionHandler7 implements JxBrowserEngineListener {

    /**
     * Each name here is substituted into the service host to form the about-page address.
     */
    private final ArrayList<String> applicationList = new ArrayList<String>();
    /**
     * Keyed by request id so a response code and its body, reported by separate events, land in
     * one entry.
     */
    private Map<UrlRequest.Id, ResponseData> responses = new HashMap<>();
    private String applicationVersion = "";
    /**
     * After the loop this holds the last app processed; getApplicationVersion labels every
     * collected body with it.
     */
    private String currentApp = "";
    private CryptStore userToken;
    private Browser browser;
    private Subscription responseStartedSubscription = null;
    private Subscription responseBytesReceivedSubscription = null;

    public ApplicationVersionHandler7(SettingsDataSource dataSrc) throws Exception {
        // Record Chromium and JXBrowser versions.
        applicationVersion += "JxBrowser version: " + VersionInfo.version() + " Chromium version: "
                + VersionInfo.chromiumVersion() + "\n";

        applicationList.add("fxticket");

        // Any other data source leaves the token null, so no Authorization header is added.
        userToken = dataSrc instanceof UserData ? ((UserData) dataSrc).getUserAccessToken() : null;

        // 1.
        // Get the shared engine.
        Engine engine = JxBrowserSharedEngine.getSharedEngine();

        // 2.
        // Get a network object from the engine.
        Network network = engine.network();

        // 3.
        // Subscribe to events sent by the network.
        // The parameter ResponseStarted.class represents a specific
        // event to subscribe to, code will be executed when event occurs
        responseStartedSubscription = network.on(ResponseStarted.class, event -> {
            // The subscription is registered before browser is created, so the field is read only
            // when an event fires; isMyEvent filters out requests from other browsers on the
            // shared engine.
            if (JxBrowserSharedEngine.isMyEvent(browser, event.urlRequest().browser()))
                storeReponseCode(event.urlRequest().id(), event.responseCode());
        });
        if (responseStartedSubscription == null || responseStartedSubscription.isUnsubscribed()) {
            StringOut.print("Error: ResponseStarted subscription is not installed.");
        }

        // Favicon requests are skipped so their bytes are not stored as page text; the remaining
        // bytes are decoded as UTF-8.
        responseBytesReceivedSubscription = network.on(ResponseBytesReceived.class, event -> {
            if (JxBrowserSharedEngine.isMyEvent(browser, event.urlRequest().browser())
                    && !event.urlRequest().url().toString().endsWith("favicon.ico")) {
                String data = new String(event.data(), StandardCharsets.UTF_8);
                storeResponseData(event.urlRequest().id(), data);
            }
        });
        if (responseBytesReceivedSubscription == null || responseBytesReceivedSubscription.isUnsubscribed()) {
            StringOut.print("Error: responseBytesReceived subscription is not installed.");
        }

        browser = JxBrowserSharedEngine.newBrowser(this);

        try {
        for (String app : applicationList) {
            currentApp = app;
            HtmlUrlGenerator htmlUrlGen = new HtmlUrlGenerator(app, "443", false, dataSrc);
            // Keeps the part of the service address before the first occurrence of the app name;
            // split treats the name as a regular expression.
            String host = htmlUrlGen.getServiceURL(0).split(app)[0];
            if (host != null && host.contains("//application.")) {
                // Requires the host to hold "//application." so the first "application" is the
                // host label, which is then replaced by the app name.
                String appHost = host.replaceFirst("application", app);
                String url = appHost + "/about";

                try {
                    // Blocks for up to six seconds per app; a timeout or load failure is logged
                    // and the loop moves to the next app.
                    browser.navigation().loadUrlAndWait(url, Duration.ofSeconds(6));
                } catch (Exception e) {
                    StringOut.println("Unable to lookup: " + url + " Exception:" + e);
                }
            } else {
                StringOut.print("Note: Unable to lookup version of " + app + " from: " + host);
            }
        }

        } finally {
        // cleanup
        if (responseStartedSubscription != null && !responseStartedSubscription.isUnsubscribed()) {
            // Runs even if the loop throws, so neither subscription stays on the shared engine's
            // network after construction.
            responseStartedSubscription.unsubscribe();
            responseStartedSubscription = null;
        }
        if (responseBytesReceivedSubscription != null && !responseBytesReceivedSubscription.isUnsubscribed()) {
            responseBytesReceivedSubscription.unsubscribe();
            responseBytesReceivedSubscription = null;
        }
        // The browser lives only for the lookups; getBrowser returns null afterwards.
        JxBrowserSharedEngine.closeBrowser(browser);
        browser = null;
        }
    }

    /**
     * Each call appends again to applicationVersion, so a second call repeats every entry; the
     * order of entries follows HashMap iteration.
     */
    public String getApplicationVersion() {
        for (ResponseData responseData : responses.values()) {
            if (responseData.getResponseCode() == 200 && responseData.getResponseData() != null) {
                applicationVersion += currentApp + System.lineSeparator();
                applicationVersion += responseData.getResponseData().toLowerCase();
            }
        }
        return applicationVersion;
    }
    
    @Override
    public Browser getBrowser() {
        return browser;
    }
    
    @Override
    public void doBeforeStartTransactionCallback(List<HttpHeader> httpHeaders) {
        // A bearer token is sent only when the constructor obtained one from UserData.
        if (userToken != null)
            httpHeaders.add(HttpHeader.of("Authorization", "Bearer " + userToken.getString()));
    }

    @Override
    public void doReceiveHeadersCallback(List<HttpHeader> httpHeaders) {
        httpHeaders.add(HttpHeader.of("Content-Type", "text/plain"));
    }

    @Override
    public void doRedirectReceivedCallback(String url, String oldUrl, int code) {
    }

    @Override
    public void doResponseStartedCallback(String url, int code) {
    }

    @Override
    public void doBeforeUrlRequestCallback(String url, String reqUrl, int code) {
    }

    @Override
    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement() {
        return null;
    }

    @Override
    public String[] getTrustedLocations() {
        return new String[] { "tradingvendor.example", "localhost" };
    }

    @Override
    public String[] getSendTokenLocations() {
        return HtmlMessageBusConstants.DEFAULT_ALLOWED_LIST;
    }

    // Store response code for each newly received response.
    private void storeReponseCode(UrlRequest.Id requestId, int responseCode) {
        // Locked on the map because either the code or the body event may create the entry first;
        // both methods use the same get-or-create step.
        synchronized (responses) {
            ResponseData response = responses.get(requestId);
            if (response == null) {
                response = new ResponseData();
                responses.put(requestId, response);
            }
            response.setResponseCode(responseCode);
        }
    }

    private void storeResponseData(UrlRequest.Id requestId, String responseData) {
        synchronized (responses) {
            ResponseData response = responses.get(requestId);
            if (response == null) {
                response = new ResponseData();
                responses.put(requestId, response);
            }
            response.setResponseData(responseData);
        }
    }

}
