/*
 * Builds form-encoded token requests for the authorization-code, refresh, resource-owner password
 * and client-credentials grants, posts them to the identity provider's token endpoint over HTTPS,
 * and turns the reply into a token object or a failure result. The public requestUserAccessToken
 * overloads lead to the three-argument one. It picks the token URL and builds the body from the
 * master user's stored credentials, third-party access or auth-code details, then hands both to
 * getToken. getToken sends the request, possibly through a proxy, and retries refreshes with
 * growing waits. Good replies are parsed with Jackson and may update the master user's token and
 * schedule the next refresh; bad replies are matched by their message text. State shared across
 * calls is held outside the class: the master user record from UserData, the refresh scheduler and
 * the event buses the class posts to.
 */
package com.rentazo.fa.data.identity.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.IdentityProviderAccessTokenRefresh;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserProxyData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.fa.util.proxy.ProxyResolver;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.StringJoiner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Requests identity provider (IdP) access tokens for the supported grant types.
 */
public class IdentityProviderController {

    /**
     * The constructor throws instead of returning, so neither reflection nor a subclass
     * constructor, which must call it, can produce an instance; every member is static.
     */
    protected IdentityProviderController() {
        // exists only to defeat instantiation.
        throw new AssertionError();
    }

    /**
     * Request a token for the given grant type.
     * 
     * @return IdentityProviderUserAccessToken, or null if no grant type was given.
     */
    public static final IdentityProviderUserAccessToken requestUserAccessToken(GrantType grantType) {
        // Returning before the log line keeps grantType.toString() from being called on null.
        if (grantType == null) {
            return null;
        }
        printDebug(MessageFormat.format("Starting to get the auth token for grant type {0}.", grantType.toString()));
        // With both third-party access and auth-code details null, an AUTHORIZATION_CODE or
        // CLIENT_CREDENTIALS request always ends in null. The auth-code builder needs the details,
        // and the client-credentials path needs third-party access.
        return requestUserAccessToken(grantType, null, null);
    }

    /**
     * Unlike the single-argument form, this overload does not test grantType for null; the
     * three-argument method does that. The log text names the authorization-code flow whatever
     * grant is passed.
     */
    public static final IdentityProviderUserAccessToken requestUserAccessToken(GrantType grantType,
            IdentityProviderAuthCodeAccessDetails authCodeDetails) {
        printDebug(MessageFormat.format("Starting to get the auth token for grant type {0}.",
                "authorization+pcke"));
        return requestUserAccessToken(grantType, null, authCodeDetails);
    }

    /**
     * This should only be called after TPP/Entitlements have been acquired.
     * @param tppAccess TPP Access with pre-fetched client ID/secret.
     *
     * @return IdentityProviderUserAccessToken for user and/or client.
     */
    public static final IdentityProviderUserAccessToken requestUserAccessToken(GrantType grantType,
            ThirdPartyPartnerAccess tppAccess) {
        // No auth-code details are passed, so the token URL comes from tppAccess whenever
        // tppAccess is non-null.
        return requestUserAccessToken(grantType, tppAccess, null);
    }

    /**
     * Builds the authorization-code exchange body purely from the caller's details, without
     * reading the master user. Pairs appear in this order: client_id, code_verifier, code,
     * redirect_uri, state when present, grant_type and scope. Each name and value is URL-encoded
     * and the pairs are joined with "&", as in client_id=a&code_verifier=b&code=c. Any missing
     * required piece returns null.
     */
    protected static final StringJoiner createAuthCodeGrantString(IdentityProviderAuthCodeAccessDetails authCodeDetails) {
        StringJoiner sj = new StringJoiner("&");
        try {
            // These early null returns are inside the try but do not involve the catch; only
            // exceptions reach it.
            if (authCodeDetails == null) {
                printDebug("No authCode details have been provided.");
                return null;
            }
            final CryptStore clientID = authCodeDetails.getClientId();
            final CryptStore clientVerifier = authCodeDetails.getCodeVerifier();
            // The client id and verifier are checked first, so missing verifier data stops the
            // build before the auth code or redirect URL is looked at.
            if ((clientID == null) || (clientVerifier == null) || clientID.isNullOrEmpty()
                    || clientVerifier.isNullOrEmpty()) {
                printDebug("No identity provder (IdP) client id or clientVerifier");
                return null;
            }
            sj.add(URLEncoder.encode("client_id", "UTF-8") + "="
                    + URLEncoder.encode(clientID.getString(), "UTF-8"));
            sj.add(URLEncoder.encode("code_verifier", "UTF-8") + "="
                    + URLEncoder.encode(clientVerifier.getString(), "UTF-8"));
            final CryptStore authCode = authCodeDetails.getAuthCode();
            final CryptStore stateId = authCodeDetails.getStateId();
            String redirectUrl = authCodeDetails.getRedirectUrl();
            // When the secondary flag is set, the secondary URL replaces the primary outright. The
            // check below then applies to whichever URL was chosen, so an empty secondary URL
            // fails even if the primary is set.
            if (authCodeDetails.getIsUsedSecondaryRedirectUrl()) {
                redirectUrl = authCodeDetails.getSecondaryRedirectUrl();
            }
            
            if ((authCode == null) || authCode.isNullOrEmpty() || (redirectUrl == null) || redirectUrl.isEmpty()) {
                printDebug("No identity provder (IdP) authCode or redirect url has been returned.");
                return null;
            }
            sj.add(URLEncoder.encode("code", "UTF-8") + "="
                    + URLEncoder.encode(authCode.getString(), "UTF-8"));
            sj.add(URLEncoder.encode("redirect_uri", "UTF-8") + "="
                    + URLEncoder.encode(redirectUrl, "UTF-8"));
            // state is optional; a null or empty stateId just leaves the pair out rather than
            // failing.
            if ((stateId != null) && (!stateId.isNullOrEmpty())) {
                sj.add(URLEncoder.encode("state", "UTF-8") + "="
                        + URLEncoder.encode(stateId.getString(), "UTF-8"));
            }
            sj.add(URLEncoder.encode("grant_type", "UTF-8") + "="
                    + URLEncoder.encode(GrantType.AUTHORIZATION_CODE.getGrantTypeString(), "UTF-8"));
            // The two scope strings are joined by a space, which URLEncoder writes as "+". Scope
            // strings x and y therefore become the single value x+y.
            sj.add(URLEncoder.encode("scope", "UTF-8") + "="
                    + URLEncoder.encode(
                            Scope.OPENID.getScopeString() + " " + Scope.ROUTER.getScopeString(), "UTF-8"));
        } catch (UnsupportedEncodingException | NullPointerException e1) {
            // A NullPointerException from a getter, or from URLEncoder.encode given a null string,
            // also lands here. The method then returns null instead of throwing.
            printDebug(e1);
            return null;
        }
        return sj;
    }

    /**
     * Returns the grant type that produced the master user's current token, which a refresh uses
     * to decide how its user-facing messages are posted. It returns null when there is no master
     * user or the application is quitting.
     */
    private static final GrantType getOriginalGrantType() {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            printDebug("No identity provder (IdP) userData.");
            return null;
        }
        if (userData.getQuitting()) {
            printDebug("In process of logging off application, will not refresh token.");
            return null;
        }

        return userData.getIdPUserToken().getGrantType();
    }

    /**
     * Builds the refresh body from the master user's stored data. An integrated login sends
     * client_id, code_verifier and the fixed openid/router scope. Any other login sends client_id,
     * client_secret and the stored scope, the last only when non-empty. Both kinds end with
     * grant_type and then refresh_token. Each kind validates only the credentials it sends, so an
     * integrated login needs no secret and the other needs no verifier.
     */
    protected static final StringJoiner createRefreshCodeGrantString() {
        StringJoiner sj = new StringJoiner("&");
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            printDebug("No identity provder (IdP) userData.");
            return null;
        }
        // A quitting user gets no body, which makes requestUserAccessToken return null without any
        // network call.
        if (userData.getQuitting()) {
            printDebug("In process of logging off application, will not refresh token.");
            return null;
        }

        CryptStore clientID = userData.getIdPClientIDStore();
        CryptStore clientSecret = userData.getIdPClientSecretStore();
        CryptStore codeVerifier = userData.getIdPCodeVerifierStore();
        String scope = userData.getIdpScope();

        if (userData.isIntegratedLogin()) {
            if ((clientID == null) || (codeVerifier == null) || clientID.isNullOrEmpty()
                    || codeVerifier.isNullOrEmpty()) {
                printDebug("REFRESH: No identity provder (IdP) code verifier saved.");
                return null;
            }
        } else {
            if ((clientID == null) || (clientSecret == null) || (clientID.isNullOrEmpty())
                    || (clientSecret.isNullOrEmpty())) {
                printDebug("REFRESH: No identity provder (IdP) client id/secret returned from auth services");
                return null;
            }
        }
        // The refresh token is read from the user's current token object, not from a separate
        // store. It is checked after the client credentials, and either failure returns null.
        CryptStore refreshToken = userData.getIdPUserToken().getRefreshToken();
        if ((refreshToken == null) || refreshToken.isNullOrEmpty()) {
            printDebug("REFRESH: No identity provder (IdP) refresh token available");
            return null;
        }

        try {
            sj.add(URLEncoder.encode("client_id", "UTF-8") + "="
                    + URLEncoder.encode(clientID.getString(), "UTF-8"));
            if (userData.isIntegratedLogin()) {
                sj.add(URLEncoder.encode("code_verifier", "UTF-8") + "="
                        + URLEncoder.encode(codeVerifier.getString(), "UTF-8"));
                sj.add(URLEncoder.encode("scope", "UTF-8") + "="
                        + URLEncoder.encode(
                                Scope.OPENID.getScopeString() + " " + Scope.ROUTER.getScopeString(), "UTF-8"));
            } else {
                sj.add(URLEncoder.encode("client_secret", "UTF-8") + "="
                        + URLEncoder.encode(clientSecret.getString(), "UTF-8"));
                if (!Strings.isNullOrEmpty(scope)) {
                    sj.add(URLEncoder.encode("scope", "UTF-8") + "="
                            + URLEncoder.encode(scope, "UTF-8"));
                }
            }
            sj.add(URLEncoder.encode("grant_type", "UTF-8") + "="
                    + URLEncoder.encode(GrantType.REFRESH.getGrantTypeString(), "UTF-8"));
            sj.add(URLEncoder.encode("refresh_token", "UTF-8") + "="
                    + URLEncoder.encode(refreshToken.getString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the result would be null rather than a partial body.
            printDebug(e);
            sj = null;
        }
        return sj;
    }

    /**
     * Builds the body for the password grant, for client credentials and for any other grant type
     * apart from REFRESH and AUTHORIZATION_CODE. Client id, secret and scope start from the master
     * user. For CLIENT_CREDENTIALS all three are replaced by the third-party values, whose object
     * must report hasAllNeededItems. The pair order is client_id, client_secret, optional scope,
     * grant-specific fields and then grant_type.
     */
    protected static final StringJoiner createResourceOwnerClientCredentailsCodeGrantString(GrantType grantType,
            ThirdPartyPartnerAccess tppAccess) {
        StringJoiner sj = new StringJoiner("&");
        CryptStore clientID;
        CryptStore clientSecret;
        DataSource userData = UserData.getMasterUser();
        String scope;
        if (userData == null) {
            printDebug("No identity provder (IdP) userData.");
            return null;
        }
        if (userData.getQuitting()) {
            printDebug("In process of logging off application, will not get token.");
            return null;
        }
        clientID = userData.getIdPClientIDStore();
        clientSecret = userData.getIdPClientSecretStore();
        scope = userData.getIdpScope();

        // Only CLIENT_CREDENTIALS requires tppAccess. For the password grant a supplied tppAccess
        // is ignored here, although getAuthURL still takes its URL.
        if (grantType == GrantType.CLIENT_CREDENTIALS) {
            if ((tppAccess == null) || (!tppAccess.hasAllNeededItems())) {
                printDebug("CLIENT CREDENTIALS: No Third Party client id/secret returned from entitlement services");
                return null;
            }
            clientID = tppAccess.getClientId();
            clientSecret = tppAccess.getClientSecret();
            scope = tppAccess.getScope();
        }
        // The values that will actually be sent are validated here, whichever source supplied
        // them.
        if ((clientID == null) || (clientSecret == null) || (clientID.isNullOrEmpty())
                || (clientSecret.isNullOrEmpty())) {
            printDebug("ROPF: No identity provder (IdP) client id/secret returned from auth services");
            return null;
        }
        try {
            sj.add(URLEncoder.encode("client_id", "UTF-8") + "="
                    + URLEncoder.encode(clientID.getString(), "UTF-8"));
            sj.add(URLEncoder.encode("client_secret", "UTF-8") + "="
                    + URLEncoder.encode(clientSecret.getString(), "UTF-8"));
            printDebug(2, "ROPF/Client Credentials CLIENT_ID_KEY: "
                    + clientID.getString());
            printDebug(2, "ROPF/Client Credentials CLIENT_SECRET_KEY provided.");
            // A null or empty scope leaves the pair out rather than sending it empty.
            if (!Strings.isNullOrEmpty(scope)) {
                sj.add(URLEncoder.encode("scope", "UTF-8") + "="
                        + URLEncoder.encode(scope, "UTF-8"));
                printDebug(2, "ROPF/Client Credentials Scope(s): " + scope);
            } else {
                printDebug("ROPF/Client Credentials had no scope(s) provided.");
            }
            // The password grant adds the master user's username and password, plus the optional
            // token-manager and validator ids. Client credentials add an email when one can be
            // extracted. Other types add nothing.
            switch (grantType) {
            case RESOURCE_OWNER_PASSWORD:
                sj.add(URLEncoder.encode("username",
                        "UTF-8") + "="
                        + URLEncoder.encode(userData.getUserIDStore().getString(), "UTF-8"));
                sj.add(URLEncoder.encode("password",
                        "UTF-8") + "="
                        + URLEncoder.encode(userData.getPasswordStore().getString(), "UTF-8"));

                addValidatorTokenManager(sj, userData);
                break;
            case CLIENT_CREDENTIALS:
                // The email comes from the master user's existing IdP access token, so this branch
                // relies on a user token already being held. A null email leaves the pair out.
                String email = IdentityProviderUtil.getEmail(userData.getIdPUserToken().getAccessToken());
                if (email != null) {
                    sj.add(URLEncoder.encode("email",
                            "UTF-8") + "="
                            + URLEncoder.encode(email, "UTF-8"));
                }
                break;
            default:
                break;
            }
            // grant_type is added last and uses the passed grant's own string, whereas the
            // auth-code and refresh builders use fixed enum constants.
            sj.add(URLEncoder.encode("grant_type", "UTF-8") + "="
                    + URLEncoder.encode(grantType.getGrantTypeString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            printDebug(e);
            sj = null;
        }
        return sj;
    }

    /**
     * Appends access_token_manager_id and validator_id only when the master user holds non-empty
     * values, so either, both or neither may be sent. An encoding exception propagates to the
     * caller's catch.
     */
    private static final void addValidatorTokenManager(StringJoiner sj, DataSource userData)
            throws UnsupportedEncodingException {
        String atm = userData.getPFAtmId();
        String validator = userData.getPFValidatorId();
        if (!Strings.isNullOrEmpty(atm)) {
            sj.add(URLEncoder.encode("access_token_manager_id", "UTF-8") + "="
                    + URLEncoder.encode(atm, "UTF-8"));
            printDebug(2, "ROPF ACCESS_TOKEN_MANAGER_KEY: " + atm);
        }
        if (!Strings.isNullOrEmpty(validator)) {
            sj.add(URLEncoder.encode("validator_id", "UTF-8") + "="
                    + URLEncoder.encode(validator, "UTF-8"));
            printDebug(2, "ROPF VALIDATOR_KEY: " + validator);
        }
    }

    /**
     * Chooses the token endpoint in priority order. The auth-code details' token URL wins, but
     * only for AUTHORIZATION_CODE with details present. Next comes the third-party URL whenever
     * tppAccess is non-null, and last the master user's IdP URL. A REFRESH carrying only auth-code
     * details therefore still uses the master user's URL.
     */
    private static final String getAuthURL(GrantType grantType,
            IdentityProviderAuthCodeAccessDetails pfAuthCodeDetails,
            ThirdPartyPartnerAccess tppAccess) {
        if ((pfAuthCodeDetails != null) && (grantType == GrantType.AUTHORIZATION_CODE)) {
            return pfAuthCodeDetails.getTokenUrl();
        }
        if (tppAccess != null) {
            return tppAccess.getUrl();
        }
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            printDebug("No identity provder (IdP) userData to get authURL.");
            return null;
        }
        return userData.getIdPURL();
    }

    /**
     * Rejects a null grant, resolves the URL and builds the body with the builder matching the
     * grant, all before the server is contacted. Any null along the way returns null with no
     * request made.
     */
    public static final IdentityProviderUserAccessToken requestUserAccessToken(GrantType grantType,
            ThirdPartyPartnerAccess tppAccess, IdentityProviderAuthCodeAccessDetails authCodeDetails) {
        if (grantType == null) {
            printDebug("No grant type for identity provder (IdP) userData to create string joiner.");
            return null;
        }
        printDebug("Requesting identity provder (IdP) User Access Token for " + grantType + " Grant...");
        String authURL = getAuthURL(grantType, authCodeDetails, tppAccess);
        if (authURL == null) {
            printDebug("No identity provder (IdP) userData to find authorization url.");
            return null;
        }

        // For most grants the grant used for messages is the requested one. A refresh instead uses
        // the grant that produced the stored token, since only AUTHORIZATION_CODE and REFRESH are
        // posted. Refreshing a password-grant token, or a null original grant, therefore only logs
        // its failure messages and posts none.
        GrantType originalGrantType = grantType;
        final StringJoiner sj;
        if (grantType.equals(GrantType.REFRESH)) {
            sj = createRefreshCodeGrantString();
            // Called after the body is built; if the body is null, the value is discarded when the
            // method returns at the check below.
            originalGrantType = getOriginalGrantType();
        } else if (grantType.equals(GrantType.AUTHORIZATION_CODE)) {
            sj = createAuthCodeGrantString(authCodeDetails);
        } else {
            sj = createResourceOwnerClientCredentailsCodeGrantString(grantType, tppAccess);
        }
        if (sj == null) {
            printDebug("No identity provder (IdP) userData to create string joiner.");
            return null;
        }
        return getToken(sj, authURL, grantType, originalGrantType, authCodeDetails);
    }

    protected static final boolean waitForTokenRefresh(int attempt) {
        return waitForTokenRefresh(attempt, false);
    }

    /**
     * Computes the delay as 180000 ms times 2^(attempt-1), capped at 1800000 ms. Attempt 2 waits 6
     * minutes, 3 waits 12 and 4 waits 24. Attempt 5 computes 48 minutes and is capped to 30. From
     * attempt 6 on, the method returns true at once without sleeping. It returns false after every
     * completed wait. isTest skips only the sleep, not the calculation.
     */
    protected static final boolean waitForTokenRefresh(int attempt, boolean isTest) {

        printDebug("Waiting to retry token refresh starting...");

        // exponential back-off starting at 3 minutes, capped at 30 minutes
        final long samDay = 60000L * 30;
        final long baseMillis = 60000L * 3;
        // Attempt 1 would give the 3-minute base, but waitForRetry only calls this from attempt 2
        // on, so the shortest real wait is 6 minutes.
        long delay = baseMillis * (1L << (attempt - 1));

        // The delay first exceeds 30 minutes at attempt 5. The attempt > 5 test lets attempt 5
        // wait the capped 30 minutes and stops the back-off from attempt 6.
        if (delay > samDay) {
            if (attempt > 5) {
                printDebug("Waiting to retry token refresh, exceeded maximum delay");
                return true;
            }
            delay = samDay;
        }

        long delayMinutes = delay / 60000L;
        printDebug("Waiting to retry in " + delayMinutes + " minutes...%n");

        if (!isTest) {
            waitThread(delay);
        }

        printDebug("Waiting to retry token refresh completed.");
        return false;
    }

    /**
     * An interrupt ends the sleep early and restores the thread's interrupt flag. With the flag
     * set, a later Thread.sleep in the same retry loop throws at once, so any remaining waits are
     * skipped.
     */
    private static final void waitThread(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            printDebug("Waiting to retry token refresh interrupted: " + e.getMessage());
            Thread.currentThread().interrupt();
        }

    }

    protected static final boolean waitForRetry(int retryCount, GrantType grantType) {
        return waitForRetry(retryCount, grantType, false);
    }

    /**
     * Only REFRESH waits, and only from the second attempt on. A first attempt, and every attempt
     * of any other grant, returns false immediately, so those loops repeat with no delay. The
     * third argument becomes the isTest flag, so passing true computes the delay without sleeping.
     * A true result means the back-off limit has been reached.
     */
    protected static final boolean waitForRetry(int retryCount, GrantType grantType, boolean isRetry) {
        if ((retryCount > 1) && (grantType == GrantType.REFRESH)) {
            printDebug("Retrying getToken for grant type " + grantType + " attempt #"
                    + retryCount);
            return waitForTokenRefresh(retryCount, isRetry);
        } else {
            printDebug(MessageFormat.format("Attempting to getToken for grant type {0}.", grantType));
        }
        return false;
    }

    /**
     * Sends the form body and loops while the response or exception asks for a retry. A REFRESH
     * loop ends after its sixth request whatever the result; if that request still asks for a
     * retry, the refresh is cancelled and the max-retry message is posted.
     */
    private static final IdentityProviderUserAccessToken getToken(StringJoiner stringJoiner, String authURL,
            GrantType grantType, GrantType originalGrantType,
            IdentityProviderAuthCodeAccessDetails authCodeDetails) {
        printDebug("Entering getToken for grant type " + grantType);
        printDebug(2, "authUrl: " + authURL);
        HttpsURLConnection connection = null;
        int retryCount = 0;
        boolean retry = false;
        boolean reachedMaxRetry = false;
        // The master user is looked up once per call; that one reference supplies proxy data and
        // receives parsed tokens on every attempt.
        DataSource userData = UserData.getMasterUser();
        IdentityProviderUserAccessToken clientToken = null;
        // The body is encoded once, and every attempt resends the same bytes. URL-encoded text is
        // ASCII, so the Content-Length byte count equals its character count.
        byte[] out = stringJoiner.toString().getBytes(StandardCharsets.UTF_8);
        URL url = null;
        do {
            retryCount++;
            // The wait check runs before the request. On a refresh's sixth attempt it returns true
            // without waiting, yet the request is still sent, and the loop ends after it.
            reachedMaxRetry = waitForRetry(retryCount, grantType);
            try {
                url = new URL(authURL);
                // A null proxy means a direct connection; otherwise the connection goes through
                // the proxy returned by setWebProxy.
                final Proxy webProxy = setWebProxy(userData, authCodeDetails);
                if (webProxy == null) {
                    printDebug(2, "There is NO System/Cusom Proxy available to use on https calls.");
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    printDebug(2, "Using a System/Cusom proxy on https connection calls.");
                    connection = (HttpsURLConnection) url.openConnection(webProxy);
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", String.valueOf(out.length));
                connection.setRequestProperty("Accept", "application/json");
                // Only the connect phase is limited, to 15 seconds; no read timeout is set here.
                connection.setConnectTimeout(15000);
                final OutputStream outStream = connection.getOutputStream();
                outStream.write(out);
                // Any status other than exactly 200, including other 2xx codes, goes to the error
                // handler.
                if (connection.getResponseCode() != 200) {
                    printDebug(MessageFormat.format("Completed getting the auth token for grant type {0}.",
                            grantType.toString()));
                    clientToken = handleBadRequest(connection, originalGrantType);
                    // The loop goes on only when the error handler returns a token whose
                    // needsRetry is true. A null result, for example after a must-change-password
                    // reply, ends the loop.
                    if ((clientToken != null) && clientToken.needsRetry()) {
                        printDebug(
                                "Bad request indicates we should retry getting token for grant type " + grantType);
                        retry = true;
                    } else {
                        retry = false;
                    }
                } else {
                    // A parse failure inside handleGoodRequest yields null and no retry.
                    clientToken = handleGoodRequest(connection, userData, grantType);
                    retry = false;
                }
            } catch (Exception e) {
                // handleException returns true only for a REFRESH that hit a socket timeout or a
                // refused connection.
                retry = handleException(e, grantType, authURL, retryCount, stringJoiner, url, originalGrantType);
                printDebug("Exception in getToken for grant type " + grantType + " has retry = " + retry);
            } finally {
                // The connection is closed after every attempt, whether it succeeded or failed,
                // and before any wait for the next one.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (retry && !reachedMaxRetry);

        // Both flags are true only when the sixth refresh attempt still asked for a retry. The
        // message goes out under REFRESH rather than the original grant, so it is always posted.
        if (reachedMaxRetry && retry) {
            IdentityProviderAccessTokenRefresh.cancelRefresh();
            sendEventMessage(grantType, false, false, reachedMaxRetry);
            printDebug("Reached max retry attempts for grant type " + grantType + ", will not continue retrying to get token.");
        }
        printDebug(MessageFormat.format("Completed getting the auth token for grant type {0}.",
                grantType.toString()));
        // clientToken is assigned only when a reply was read. After an exception it still holds an
        // earlier attempt's result, or null if no attempt got a reply.
        return clientToken;
    }

    private static boolean handleException(Exception e, GrantType grantType, String authURL, int currentRetry,
            StringJoiner stringJoiner, URL url, GrantType originalGrantType) {
        // Any exception during a refresh cancels the scheduled refresh before it is classified.
        if (grantType == GrantType.REFRESH) {
            IdentityProviderAccessTokenRefresh.cancelRefresh();
        }
        // The HTTP 400 message test comes first and also sees SocketTimeoutException and
        // ConnectException, which are IOException subclasses. A match ends the loop with no user
        // message; a refresh's schedule was already cancelled above.
        if ((e instanceof IOException)
                && e.getMessage().startsWith("Server returned HTTP response code: 400")) {
            printDebug(
                    "User/TPP does not have access to get identity provder (IdP) Access Token (needs setup in identity provder (IdP))");

            return false;
        } else if ((e instanceof SocketTimeoutException)) {
            printDebug("Socket Timeout Exception in getToken for grant type " + grantType + " with authURL: '" + authURL
                    + "'. Retry # " + currentRetry
                    + "; Retrying in five minutes.");
            // Only refreshes retry and send a message after a timeout. The message goes under the
            // original grant, so it is posted only when that grant is AUTHORIZATION_CODE or
            // REFRESH.
            if (grantType == GrantType.REFRESH) {
                sendEventMessage(originalGrantType, true, true, false);
                return true;
            }
            return false;
        } else if ((e instanceof ConnectException)) {
            printDebug("Connection refused in getToken for grant type " + grantType + " with authURL: '" + authURL
                    + "'. Retry # " + currentRetry
                    + "; Retrying in five minutes.");
            // Same rule as for timeouts, with isTimout false selecting the connection-refused
            // text.
            if (grantType == GrantType.REFRESH) {
                sendEventMessage(originalGrantType, true, false, false);
                return true;
            }
            return false;
        } else {
            // Any other exception ends the loop; a refresh also gets the no-more-retry message.
            printDebug("Token authURL failed to getToken: '" + authURL + "'");
            String errorMessage;
            // url keeps its value from an earlier attempt, so it is null only when the first
            // attempt failed while constructing it, for example on a malformed authURL.
            if (url != null) {
                errorMessage = "Token URL: '" + url.toString() + "'";
            } else {
                errorMessage = "Token URL did not get set to the authUrl";
            }

            printDebug(errorMessage);
            printDebug("Token Request failed for grant type: " + grantType, e);
            if (grantType == GrantType.REFRESH) {
                sendEventMessage(originalGrantType, false, false, false);
            }
        }
        return false;
    }

    /**
     * Picks the text from the flags. willRetry with isTimout gives the timeout text, and willRetry
     * alone gives the connection-refused text. Without willRetry, reachedMaxRetry gives the
     * max-retry text and anything else the no-more-retry text. Retry texts end with " Will
     * retry.". Every case is logged, but a ServerMessage event is posted only for
     * AUTHORIZATION_CODE or REFRESH.
     */
    private static void sendEventMessage(GrantType grantType, boolean willRetry, boolean isTimout,
            boolean reachedMaxRetry) {
        final String willRetryMessage = willRetry ? " Will retry." : "";
        final String timeoutMessage =
                "Unable to get an access token from the identity provider (IdP) because there was a time out." + willRetryMessage;
        final String connectionRefusedMessage =
                "Unable to get an access token from the identity provider (IdP) because the connection was refused."
                        + willRetryMessage;
        final String noMoreRetry =
                "The identity provider (IdP) was unable to refresh the access token, if you lose md/oe connections will need to re-log in.";

        String message = "";
        if (willRetry) {
            if (isTimout) {
                message = timeoutMessage;
                printDebug(timeoutMessage);
            } else {
                message = connectionRefusedMessage;
                printDebug(connectionRefusedMessage);
            }
        } else {
            if (reachedMaxRetry) {
                message = "The identity provider (IdP) was unable to refresh the access token reaching max retry attempts, re-login may be required.";
            } else {
                message = noMoreRetry;
            }
            printDebug(message);
        }

        if ((grantType == GrantType.AUTHORIZATION_CODE) || (grantType == GrantType.REFRESH)) {
            ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, 0, 30, message);
            EventRegistry.postEvent("ServerMessage", event);
        }
    }

    /**
     * Parses the whole JSON reply into a new token and sets the grant type, overwriting any value
     * the mapping produced. Password-grant tokens become the master user's token and schedule the
     * next refresh. Auth-code tokens schedule a refresh from the returned token but are not stored
     * here. Client-credentials tokens are only returned.
     */
    private static IdentityProviderUserAccessToken handleTokenReceived(DataSource userData, InputStream iStream,
            GrantType grantType) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        IdentityProviderUserAccessToken clientToken = mapper.readValue(iStream,
                IdentityProviderUserAccessToken.class);

        clientToken.setGrantType(grantType);

        switch (grantType) {
        case RESOURCE_OWNER_PASSWORD:
            userData.setIdPUserToken(clientToken);
            // This no-argument scheduling call comes after setIdPUserToken, so the new token is
            // already in place on the master user when it runs.
            IdentityProviderAccessTokenRefresh.setupRefreshTokenTime();
            printDebug(2, "ROPF TOKEN: " + clientToken.getAccessToken().getString());
            break;
        case CLIENT_CREDENTIALS:
            printDebug(2,
                    "CLIENT_CREDENTIALS TOKEN: " + clientToken.getAccessToken().getString());
            break;
        case AUTHORIZATION_CODE:
            IdentityProviderAccessTokenRefresh.setupRefreshTokenTime(clientToken);
            printDebug(2, "AUTHORIZATION CODE TOKEN: " + clientToken.getAccessToken().getString());
            break;
        default:
            break;
        }
        printDebug(2, grantType.toString() + " grant type has refresh token: "
                + ((clientToken.getRefreshToken() == null) ? "none" : clientToken.getRefreshToken().getString()));
        return clientToken;
    }

    /**
     * Reads the reply as a tree and updates the master user's existing token object in place
     * instead of replacing it. The access token is always updated; the refresh token only when the
     * reply includes one. A missing access_token makes get return null and asText throw
     * NullPointerException, which handleGoodRequest catches. The returned string is a log suffix,
     * empty when no new refresh token arrived.
     */
    private static String handleRefreshToken(DataSource userData, InputStream iStream) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(iStream);
        String includesNewRefreshToken = "";

        userData.getIdPUserToken().setAccessToken(root.get("access_token").asText());

        // A pending refresh schedule is kept, not replaced; a new one is set up only when none is
        // scheduled.
        if (!IdentityProviderAccessTokenRefresh.isRefreshScheduled()) {
            IdentityProviderAccessTokenRefresh.setupRefreshTokenTime(userData.getIdPUserToken());
        }

        if (root.has("refresh_token")) {
            userData.getIdPUserToken().setRefreshToken(root.get("refresh_token").asText());
            includesNewRefreshToken = "; Includes new Refresh Token";
            printDebug(2,
                    "New Refresh Token: " + root.get("refresh_token").asText());
        }
        printDebug(2,
                "New Auth Token from REFRESH TOKEN: " + userData.getIdPUserToken().getAccessToken().getString());
        // publish the refreshed access token
        ServerEventBus.getInstance()
                .post(new AccessTokenEvent(userData.getIdPUserToken().getAccessToken(),
                        IdentityProviderConstants.TokenType.UNIVERSAL_JWT));
        // The returned text only extends a log line in handleGoodRequest. Listeners learn of the
        // new token through the AccessTokenEvent posted above, which tags it as a universal JWT.
        return includesNewRefreshToken;
    }

    /**
     * This method provides details on a good request for identity provder (IdP) Access token.
     * 
     * @param conn identity provder (IdP) response for a request to getToken
     * @param grantType this is the type of grant that was initiated.
     * @return IdentityProviderUserAccessToken
     */
    private static IdentityProviderUserAccessToken handleGoodRequest(HttpsURLConnection conn, DataSource userData,
            GrantType grantType) {
        // try-with-resources closes the response stream on every path, including parse failures.
        try (InputStream iStream = conn.getInputStream();) {
            // A refresh returns the master user's own token object after updating it, so the
            // caller and the master user share one instance. Other grants get a newly parsed
            // token.
            if (grantType == GrantType.REFRESH) {
                final String includesNewRefreshToken = handleRefreshToken(userData, iStream);
                final String tokenReceived =
                        "identity provider (IdP) User Access Token for {0} Grant type is received."
                                + includesNewRefreshToken;
                printDebug(
                        MessageFormat.format(tokenReceived, grantType));
                return userData.getIdPUserToken();
            }
            printDebug(MessageFormat.format(
                    "identity provider (IdP) User Access Token for {0} Grant type is received.", grantType));
            return handleTokenReceived(userData, iStream, grantType);
        } catch (IOException e) {
            printDebug(MessageFormat.format(
                    "************** identity provder (IdP) Returned IOException during handle{0}Request", "Good"),
                    e);
        } catch (NullPointerException e) {
            // A null userData or a reply missing expected fields ends up here. Null is returned,
            // and getToken does not retry.
            printDebug(MessageFormat.format(
                    "************** identity provder (IdP) Returned Null ErrorStream during handle{0}Request", "Good"),
                    e);
        }
        return null;
    }

    /**
     * This method provides details on a bad request for identity provder (IdP) Access token.
     * 
     * @param conn identity provder (IdP) response for a request to getToken
     * @param originalGrantType this is the type of grant that was originally initiated.
     * @return IdentityProviderUserAccessToken
     */
    private static IdentityProviderUserAccessToken handleBadRequest(HttpsURLConnection conn,
            GrantType originalGrantType) {
        // getErrorStream can return null, in which case the InputStreamReader constructor throws
        // NullPointerException, handled below.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));) {

            String response = getErrorResponse(in);
            printDebug("Identity Provider (IdP) error response: " + response);
            // Replies are matched by substring in this order. A must-change-password reply sets
            // the forced-change flag and then falls out of the chain to return null, so getToken
            // does not retry.
            if (response.contains("MustChangePassword")) {
                mustChangePassword();
            } else if (response.contains("Invalid client or client credentials.")) {
                printDebug("RE-Query the entitlements for new client secret/id and try again, but only once.");
                return new IdentityProviderUserAccessToken(false);
            } else if (response.contains("unknown, invalid, or expired refresh token")) {
                printDebug("The refresh token is invalid or expired, need to re-log in.");
                IdentityProviderAccessTokenRefresh.cancelRefresh();
                sendEventMessage(originalGrantType, false, false, false);
                return new IdentityProviderUserAccessToken("unknown, invalid, or expired refresh token",
                        false);
            } else if (response.contains("There are no access token managers available for the selected client and authentication context")) {
                printDebug("NO_TOKEN_MANAGER");
                IdentityProviderAccessTokenRefresh.cancelRefresh();
                sendEventMessage(originalGrantType, false, false, false);
                return new IdentityProviderUserAccessToken(
                        "There are no access token managers available for the selected client and authentication context",
                        false);
            } else {
                // Any other reply text is wrapped whole, with the same false argument as the cases
                // above.
                return new IdentityProviderUserAccessToken(response, false);
            }

        } catch (IOException e) {
            printDebug(MessageFormat.format(
                    "************** identity provder (IdP) Returned IOException during handle{0}Request", "Bad"),
                    e);
        } catch (NullPointerException e) {
            printDebug(MessageFormat.format(
                    "************** identity provder (IdP) Returned Null ErrorStream during handle{0}Request", "Bad"),
                    e);
        }
        return null;
    }

    /**
     * Lines are concatenated with no separator, so a body with lines "abc" and "def" becomes
     * "abcdef". An empty body yields "", which matches none of the substrings in handleBadRequest.
     */
    private static String getErrorResponse(BufferedReader in) throws IOException {
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        return response.toString();
    }

    /**
     * The forced-change flag is set only when a master user exists; the log line is written either
     * way.
     */
    private static void mustChangePassword() {
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            userData.setForcedPasswordChange(true);
        }
        printDebug(
                "identity provder (IdP) Token not granted as user is being required to change password.");
    }

    /**
     * An initialized ProxyResolver takes priority, and its proxy is returned as is. Otherwise
     * proxy data from the auth-code details is preferred over the master user's, and whatever is
     * found, possibly null, goes to ProxyResolver.resolve. getToken treats a null result as a
     * direct connection.
     */
    protected static Proxy setWebProxy(DataSource userData,
            IdentityProviderAuthCodeAccessDetails authCodeDetails) {
        if (ProxyResolver.isInitialized()) {
            return ProxyResolver.getProxy();
        } else {
            UserProxyData proxyData = null;
            if (authCodeDetails != null) {
                proxyData = authCodeDetails.getUserProxyData();
            }
            if ((proxyData == null) && (userData != null)) {
                proxyData = userData.getUserProxyData();
            }
            return ProxyResolver.resolve(proxyData);
        }
    }

    /**
     * A message prints only when its level is at most IdentityProviderConstants.IDP_DEBUG_LEVEL.
     * The level-2 lines carrying client ids, URLs and token text appear only when that constant is
     * 2 or higher.
     */
    private static void printDebug(int debugLevel, String string) {
        if (debugLevel <= IdentityProviderConstants.IDP_DEBUG_LEVEL) {
            printDebug(string);
        }
    }

    /**
     * Every message is prefixed with the simple class name and a colon, which ties log lines to
     * this class.
     */
    private static void printDebug(String string) {
        StringOut.println(IdentityProviderController.class.getSimpleName() + ": " + string);
    }

    private static void printDebug(String string, Exception e) {
        StringOut.println(
                IdentityProviderController.class.getSimpleName() + ": " + string, e);
    }

    /**
     * A bare exception goes through printException, tagged with the simple class name.
     */
    private static void printDebug(Exception e) {
        StringOut.printException(IdentityProviderController.class.getSimpleName(), e);
    }
}
