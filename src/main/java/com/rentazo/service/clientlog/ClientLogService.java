package com.rentazo.service.clientlog;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.service.RestService;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Sends the cached log rows and exceptions to the client log service. There is a service only
 * while the user is logged in with an access token, which authorizes the posts.
 */
public class ClientLogService extends RestService {
    private static final String SERVICE_NAME = "client-log-service";
    private static final String ABREVIATED_SERVICE_NAME = "clientlog";

    private static String baseUrl = DEFAULT_BASE_URL;
    private static final AtomicBoolean serviceInitialized = new AtomicBoolean(false);
    private static ClientLogService clientLogService = null;

    private ClientLogService() {
        initBaseURL(getService(), getAbreviatedServiceName());
    }

    /**
     * Null when the service is not enabled; that answer holds until closeService.
     */
    public static ClientLogService getInstance() {
        if (!serviceInitialized.get()) {
            synchronized (ClientLogService.class) {
                if (!serviceInitialized.get()) {
                    clientLogService = isEnableService() ? new ClientLogService() : null;
                    serviceInitialized.set(true);
                }
            }
        }
        return clientLogService;
    }

    public static boolean isServiceInitialized() {
        return serviceInitialized.get();
    }

    private static boolean isEnableService() {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            return false;
        }
        CryptStore token = userData.getUserAccessToken(true);
        return token != null && !token.isNullOrEmpty();
    }

    /**
     * Posts one entry, to the exception log when isException is set.
     */
    public boolean send(ClientLogEntry entry, boolean isException) {
        try {
            return post(entry, getBaseUrl() + (isException ? "/exception" : "/log"));
        } catch (IOException e) {
            debug(e);
            return false;
        }
    }

    /**
     * Posts the entries in one request. The list is copied first, so the caller may clear it.
     */
    public boolean sendList(List<ClientLogEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return true;
        }
        try {
            return post(new ArrayList<ClientLogEntry>(entries), getBaseUrl() + "/logs");
        } catch (IOException e) {
            debug(e);
            return false;
        }
    }

    @Override
    public void closeService() {
        clientLogService = null;
        serviceInitialized.set(false);
        super.closeService();
    }

    @Override
    public boolean isServiceCreated() {
        return clientLogService != null;
    }

    @Override
    public String getOverRideUrl() {
        return "";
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

    @Override
    protected void debug(String text) {
        StringOut.println("LOG", ClientLogService.class.getSimpleName() + " - " + text);
    }

    @Override
    protected HttpHeaders setHeaders(CryptStore token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("Authorization", "Bearer " + token.getString());
        return headers;
    }

    @Override
    protected void removeEventListeners() {
        // this service registers no listeners
    }

    @Override
    protected void addEventListeners() {
        // this service registers no listeners
    }
}
