package com.rentazo.service.entitlements;

import com.google.common.base.Strings;

import java.util.List;

/**
 * Contains the data for an TS.
 */
public class Entitlement {

    protected String id;

    protected String entitlementId;

    protected String entitlementName;

    protected String owner;

    protected List<String> companies;

    // which protocol to reach this strategy.
    protected String url;

    // url to check user's authorization
    protected String routeUrl;

    // what type of Entitlement this is.
    protected String type;

    protected String description;

    // oAuthId that must match the oAuthId from the oAuthToken otherwise this Entitlement is invalid.
    protected String oAuthId;

    // this is an in-house service. What this means is that the ClientId and Client Secret
    // is taken from Mongo instead of the file. Also, the server will be accessed locally
    // instead of going through a URL.
    protected boolean rentazoService = false;

    // can be in-house or 3rd Party or both
    protected int whereAllowed = 0;

    /**
     * Starts as the non-empty "Bearer " prefix, so hasAuthorization() returns true unless this
     * field is changed to null or empty.
     */
    protected String authorization = "Bearer ";

    protected String contactName;

    protected String contactEmail;

    protected String contactPhone;

    public Entitlement() {
    }

    public boolean hasEntitlementName() {
        // Only null counts as missing here. An empty name still counts as present, unlike
        // hasEntitlementId(), which also rejects "".
        return (entitlementName != null);
    }


    public boolean hasEntitlementId() {
        return (!Strings.isNullOrEmpty(entitlementId));
    }

    public boolean hasUrl() {
        return (!Strings.isNullOrEmpty(url) && (url.startsWith("https://") || url.startsWith("http://")));
    }

    public boolean hasType() {
        return (!Strings.isNullOrEmpty(type));
    }

    /**
     * This is an in-house service. What this means is that the ClientId and Client Secret
     * is taken from Mongo instead of the file. Also, the server will be accessed locally
     * instead of going through a URL.
     *
     * @return true if its the in-house service (whose id's comes from Mongo), otherwise false.
     */
    public boolean isRentazoService() {
        return this.rentazoService;
    }

    /**
     * Gets the unique id of this Entitlement.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the entitlement id.
     */
    public String getEntitlementId() {
        return this.entitlementId;
    }

    /**
     * Gets the Entitlement name.
     */
    public String getEntitlementName() {
        return entitlementName;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getOAuthId() {
        return oAuthId;
    }

    public String getType() {
        // Null becomes "unknown" and the field is left as it is. An empty type comes back as "",
        // not "unknown", unlike getHtmlType() in the subclass.
        return (type != null) ? type.toLowerCase() : "unknown";
    }

    public boolean hasOAuthId() {
        return (!Strings.isNullOrEmpty(oAuthId));
    }

    public boolean hasAuthorization() {
        return (!Strings.isNullOrEmpty(authorization));
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores into oAuthId, the value that getOAuthId() and hasOAuthId() read.
     */
    public void setOauthConfigId(String oauthConfigId) {
        oAuthId = oauthConfigId;
    }

    public void setEntitlementName(String entitlementName) {
        this.entitlementName = entitlementName;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
