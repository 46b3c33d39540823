package com.rentazo.fa.data.identity.provider;

/**
 * The grant type for the token clarifies how the token is retrieved from the provider.
 * The provided string is the value for the "grant_type" key in the request to the idp.
 */
public enum GrantType {

    /**
     * Each constant carries the exact text sent as grant_type. ACCESS_TOKEN holds a token-type URN
     * rather than a grant-type URN.
     */
    CLIENT_CREDENTIALS("client_credentials"),
    IMPLICIT("implicit"),
    RESOURCE_OWNER_PASSWORD("password"),
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH("refresh_token"),
    TOKEN_EXCHANGE("urn:ietf:params:oauth:grant-type:token-exchange"),
    VALIDATE_BEARER("urn:pingidentity.com:oauth2:grant_type:validate_bearer"),
    JWT_BEARER("urn:ietf:params:oauth:grant-type:jwt-bearer"),
    JWT("urn:ietf:params:oauth:grant-type:jwt"),
    SAML2_BEARER("urn:ietf:params:oauth:grant-type:saml2-bearer"),
    DEVICE_CODE("urn:ietf:params:oauth:grant-type:device_code"),
    ACCESS_TOKEN("urn:ietf:params:oauth:token-type:access_token"),
    CIBA("urn:openid:params:grant-type:ciba");

    private final String grantTypeString;

    GrantType(final String grantTypeString) {
        this.grantTypeString = grantTypeString;
    }

    /**
     * Returns the wire value, not name(), e.g. RESOURCE_OWNER_PASSWORD sends "password".
     */
    public String getGrantTypeString() {
        return grantTypeString;
    }
}
