/*
 * Embedded HTML view that decides which server should host the "cfs" web application, then keeps
 * the page's state across reloads. getViewURL probes the primary host over HTTPS using
 * getConnectionResponseMap and its helpers. If the service or its dependent components fail, it
 * switches to the secondary host and posts a failover message. The final address comes from
 * HtmlUrlGenerator, rewritten to the cfs application path, with a support page as fallback when
 * generation fails. reloadView stores the current state, and setReady applies it once when the
 * view next becomes ready. After each page load, onDocumentLoadedInMainFrame passes the edit
 * permission into the page's web storage.
 */
package com.rentazo.fa.view.cfshtml;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CfsHtmlFullViewNew extends HtmlBaseView {

    private static final long serialVersionUID = 1L;
    /**
     * Returned by getViewURL whenever URL generation throws or yields null or an empty string.
     */
    private static String DEFAULT_ERROR_URL = "https://support.platform.example/support.html";
    private static String DEFAULT_APPLICATION = "application";
    private static String APPLICATION_NAME = "cfs";
    private static String APPLICATION_URL_PARAMETER = "/create-fields";

    private CfsHtmlLiteParentFrameNew myParent;
    /**
     * Read once in the constructor, so a permission change only takes effect in a newly created
     * view.
     */
    private Boolean editCFSIsEnabled = false;


    /**
     * Set by reloadView and consumed in setReady on the next transition to ready; null means no
     * state is pending.
     */
    private String stateForReload = null;


    public CfsHtmlFullViewNew(CfsHtmlLiteParentFrameNew parent) {
        super(parent, "CFS");

        this.myParent = parent;

        editCFSIsEnabled = UserData.getMasterUser().isFeatureEnabled(155);
        super.initialize();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public String getViewURL() {
        String url = null;
        // The generator fills this flag. It is forwarded to setIsDevelopmentURL even when
        // generation fails, in which case it keeps its initial false.
        AtomicBoolean isDevelopmentURL = new AtomicBoolean();

        try {
            HtmlUrlGenerator generator = new HtmlUrlGenerator(APPLICATION_NAME, "443", false, UserData.getMasterUser());
            // 0 selects the primary host and 1 the failover host. The generator receives this
            // value and does not receive the probed URL.
            int stage = 0;
            // determines which APPHost entry to look at
            String host = System.getProperty("APPHost", "0");

            //Service url
            String urlString = buildCfsUrl(host);

            // check CFS service url
            if (!isCfsReachable(urlString)) {
                StringOut.println("[CFM] - CFS Not Reachable at: APPHost - Attempting Failover");
                // This branch also covers a connection failure, because getConnectionResponseMap
                // reports failures as code 502.
                stage = 1; //condition if service is not reachable
            }
            else if (!allComponentsAvailable(urlString)) {
                StringOut.println("[CFM] - CFS Components Not Reachable at: APPHost - Attempting Failover");
                stage = 1;// condition where the components or DB are not reachable
            }else {
                //Default case
                StringOut.println("[CFM] - Using default service url for ["+APPLICATION_NAME+"]: "+urlString);
            }

            if (stage == 1) {
                // if we couldn't reach the service or db then we are switching to failover APPHost
                host = System.getProperty("SecAPPHost", "1");
                urlString = buildCfsUrl(host);
                StringOut.println("[CFM] - Using secondary service url for [" + APPLICATION_NAME + "]: " + urlString);

                String message = "CFM:\r\nPrimary Server not available.\r\nYou are currently redirected to Failover Server.\r\n" + urlString;
                OEServerConnectionImpl.postServerMessageEvent(8, 40, message, true);
            }

            // Only the stage chooses the server here; urlString is used just for probing and
            // logging.
            url = generator.getURLString(null, APPLICATION_NAME, stage, isDevelopmentURL);

            if (url != null && !url.isEmpty()) {
                // Look for 'application' in our url and replace with 'cfs';
                url = url.replaceAll(DEFAULT_APPLICATION, APPLICATION_NAME);
                url = url + APPLICATION_URL_PARAMETER;
            }

        } catch (Exception ex) {
            // Any exception, including one from host parsing in allComponentsAvailable, clears the
            // URL so the error page is used.
            url = null;
            debugPrintException(ex);
        }

        if (url == null || url.isEmpty()) {
            url = DEFAULT_ERROR_URL;
        }
        setIsDevelopmentURL(isDevelopmentURL.get());

        return url;
    }


    @Override
    protected void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void initLockPanelCallback(ToolBar toolBar) {

    }

    @Override
    public int getSystemMessageServiceType() {
        return 4311;
    }

    @Override
    public void onDocumentLoadedInMainFrame() {
        Map<String, String> storageItems = new HashMap<String, String>();
        // Stored as the text "true" or "false", and set again after every main-frame load.
        storageItems.put("usercanedit", editCFSIsEnabled.toString());

        /* Call method to enable local storage for the cfs html page */
        browserManager.setWebStorageItems(storageItems);
    }

    @Override
    public void reloadView() {
        //Save the state of the last Reload
        stateForReload = getState();
        //If there is no state, make sure we set something to differentiate
        if (stateForReload == null || stateForReload.isEmpty()) {
            // Uses a non-null marker instead of an empty state, so the next ready transition
            // always applies a state after this reload.
            stateForReload = "\"factory-default\"";
        }
        sendReload();
    }

    @Override
    public void setReady(boolean isReadyNow) {
        // Captured before super.setReady changes the flag, so the false-to-true transition can be
        // detected.
        boolean wasReady = isReady();
        super.setReady(isReadyNow);

        //When we are coming Ready, check if we should load a state
        if (!wasReady && isReadyNow && stateForReload != null) {
            setState(stateForReload);
            // Cleared after use, so a saved state is applied at most once.
            stateForReload = null;
        }

        // Deferred through InvokeLater. The size request is sent on every call with true, not only
        // on the transition.
        new InvokeLater() {

            @Override
            public void run() {
                if (isReadyNow)
                    CfsHtmlFullViewNew.this.getMessageBusConnection().sendMessageToJavaScript("get-size", null);
            }

        }.invoke();

    }

    @Override
    public void handleGlobalSettingsChanged() {

        // A view that is not ready yet will load fresh anyway, so only a ready view is reloaded.
        if (!isReady()) {
            return;
        }

        //Reload the view to pick up changes that need to be set by java before any of the javascript is started
        reloadView();

    }


    private boolean allComponentsAvailable(String urlString){
        String dc = "";
        String cfmDbSyncUrl = "cfm-db-sync.[DC].platform.example";
        String customerFieldsUrl = "customer-fields.[DC].platform.example";

        // determines which APPHost entry to look at
        String host = System.getProperty("APPHost", "0");

        if(host != null && host.contains("cfs")){
            dc = host.split("\\.")[1];
            dc = dc.concat(".").concat(host.split("\\.")[2]);
        }else{
            dc = host;
        }

        cfmDbSyncUrl = buildUrl(cfmDbSyncUrl.replace("[DC]",dc));
        customerFieldsUrl = buildUrl(customerFieldsUrl.replace("[DC]",dc));

        if(isHealthy(cfmDbSyncUrl) && isHealthy(customerFieldsUrl) && isDatabaseAvailable(cfmDbSyncUrl))
            return true;
        else
            return false;
    }

    private String buildUrl(String server){
        return "https://".concat(server);
    }

    /**
     * An empty URL counts as unreachable. Only 502, 503 and 504 fail; any other code, including
     * 404 or 500, counts as reachable.
     */
    private boolean isCfsReachable(String urlString) {
        boolean reachable = false;
        int responseCode;
        if (!urlString.isEmpty()) {
            responseCode = (int) getConnectionResponseMap(urlString).get("code");
            StringOut.println("[CFM] - CFS Response CODE: " + responseCode);
            switch (responseCode) {
                case 502:
                case 503:
                case 504:
                    reachable = false;
                    break;
                default:
                    reachable = true;
            }
        }
        return reachable;
    }

    /**
     * Needs code 200 with the exact message "OK". The code and the message come from two separate
     * requests to the same URL.
     */
    private boolean isHealthy(String url){
        url = url.concat("/health");
        if(((int) getConnectionResponseMap(url).get("code")) == 200 && getConnectionResponseMap(url).get("message").toString().equals("OK")) {
            StringOut.println("[CFM] - " + url + " - HEALTHY !!!");
            return true;
        }else{
            StringOut.println("[CFM] - " + url + " - FAILED");
            return false;
        }
    }

    /**
     * Same rule as isHealthy, checked against the database status path.
     */
    private boolean isDatabaseAvailable(String url){
        url = url.concat("/about/db/status");
        if(((int) getConnectionResponseMap(url).get("code")) == 200 && getConnectionResponseMap(url).get("message").toString().equals("OK")) {
            StringOut.println("[CFM] - " + url + " - CFS DB AVAILABLE");
            return true;
        }else {
            StringOut.println("[CFM] - " + url + " - CFS DB NOT AVAILABLE");
            return false;
        }
    }

    /**
     * Starts from code 502 and an empty message, so a malformed URL or an I/O error reads as a
     * gateway failure. That makes isCfsReachable fail over and makes the health checks fail. The
     * finally block disconnects even on those early returns, which skip the response logging.
     */
    private Map<String, Object> getConnectionResponseMap(String urlString) {
        Map<String, Object> response = new HashMap<>();
        // Set default connection code as failure.
        response.put("code", 502);
        response.put("message", "");

        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // getResponseCode returns an int that is boxed to Integer, which is why callers can
            // cast the stored value back with (int).
            response.put("code", connection.getResponseCode());
            response.put("message", connection.getResponseMessage());
        } catch (MalformedURLException e) {
            StringOut.println("[CFM] - MalformedURLException: "+e.getMessage());
            e.printStackTrace();
            return response;
        } catch (IOException e) {
            StringOut.println("[CFM] - IOException: "+e.getMessage());
            e.printStackTrace();
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        StringOut.println("[CFM] - " + urlString + " Response CODE: " + response.get("code").toString());
        StringOut.println("[CFM] - " + urlString + " Response MESSAGE: " + response.get("message").toString());
        return response;
    }

    private String buildCfsUrl(String host){
        String cfsURL = "";
        String urlString = "";
        String genericCfsHost = "cfs.[HOST].platform.example";

        if (host != null && !host.isEmpty()) {
            //Service url
            if (host.contains("cfs")) {
                cfsURL = host;
            } else {
                cfsURL = genericCfsHost.replace("[HOST]", host);
            }

            urlString = buildUrl(cfsURL);
            StringOut.println("[CFM] - urlString: "+urlString);

            return urlString;

        }else{
            return "";
        }

    }
}
