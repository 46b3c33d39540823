package com.rentazo.service.tpp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.service.RestService;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Calls the REST end point of one entitlement with the token of the third party partner the
 * entitlement names (or, for an in-house service, with the user's own token), and answers the
 * returned JSON.
 */
public class TPPService extends RestService {

    private final DataSource user;
    private final RestEntitlement entitlement;
    private volatile boolean created = true;

    public TPPService(DataSource user, RestEntitlement entitlement) {
        this.user = user;
        this.entitlement = entitlement;
    }

    /**
     * Ready when the entitlement has a URL and a token can be had for it.
     */
    public boolean isServiceInitialized() {
        return created && entitlement.hasUrl() && getToken() != null;
    }

    /**
     * Calls the end point with the entitlement's HTTP method (GET unless it says POST), its send
     * parameters in the query and its request object as the body. Answers the JSON the end point
     * returned, or null when there was no token, no answer, or an error status.
     */
    public Object callRestService() throws IOException {
        CryptStore token = getToken();
        if (token == null) {
            debug("no token for entitlement " + entitlement.getEntitlementId());
            return null;
        }

        String url = entitlement.getUrl();
        if (entitlement.hasSendParameter()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> parameter : entitlement.getSendParameterList().entrySet()) {
                query.append(query.length() == 0 ? (url.contains("?") ? "&" : "?") : "&");
                query.append(java.net.URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            url = url + query;
        }

        String response;
        if ("POST".equalsIgnoreCase(entitlement.getHttpMethod())) {
            String body = entitlement.hasSendObject() ? entitlement.getRequestObject().toString() : "{}";
            response = postHttpsURLConnection(body, url, token);
        } else {
            response = getHttpsURLConnection(url, token);
        }

        if (response == null || response.startsWith("Status Code")) {
            debug("end point " + url + " answered: " + response);
            return null;
        }
        JsonNode node = new ObjectMapper().readTree(response);
        return node;
    }

    @Override
    public void closeService() {
        created = false;
        super.closeService();
    }

    @Override
    protected boolean isServiceCreated() {
        return created;
    }

    private CryptStore getToken() {
        CryptStore token;
        if (entitlement.isRentazoService() || !entitlement.hasOAuthId()) {
            token = user.getUserAccessToken(true);
        } else {
            ThirdPartyPartnerAccess tpp = user.getTpp(entitlement.getOAuthId());
            token = tpp == null ? null : tpp.getAccessToken();
        }
        return (token == null || token.isNullOrEmpty()) ? null : token;
    }

    @Override
    protected void debug(String text) {
        StringOut.println(TPPService.class.getSimpleName() + " - " + text);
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
