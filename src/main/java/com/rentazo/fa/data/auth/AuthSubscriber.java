package com.rentazo.fa.data.auth;

import com.rentazo.connection.AppGUID;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.protobuf.PingFederateRouterLoginOuterClass;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.util.StringOut;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends the requests that the authentication server (the router) answers for the user's session:
 * the LME metals, the extended symbol types, the exchanges whose depth is not clipped, the
 * Bloomberg price multipliers and tick increment overrides, the Bloomberg SAPI status, a router
 * JWT made from an identity provider token, and strings pushed to a user. The answers are read by
 * the {@link AuthReader}, which finds the request through its pending request.
 * <p>
 * Registered with the user data under "AuthSubscriber".
 */
public class AuthSubscriber implements Subscriber {

    public static final String userDataKey = "AuthSubscriber";

    /** The server sub-commands (user, exchange and list requests). */
    static final short GROUP_SUB_COMMANDS = 10;
    /** The router requests (Bloomberg SAPI authorization). */
    static final short GROUP_ROUTER = 11;

    static final short SUB_PUSH_USER_STRING = 551;
    static final short SUB_GET_LME_METALS = 974;
    static final short SUB_GET_EXT_SYMBOL_TYPE = 979;
    static final short SUB_GET_JWT_FROM_PING_FEDERATE = 989;
    static final short SUB_GET_NO_CLIP_DEPTH_EXCHANGES = 997;
    static final short RM_SAPI_AUTHORIZE = 2302;
    static final short SUB_GET_BBG_PRICE_MULTIPLIERS = 21206;
    static final short SUB_GET_BBG_TICK_INCREMENT_OVERRIDE = 21210;

    private static final int[] SERVICES_SUPPORTED = { GROUP_SUB_COMMANDS, GROUP_ROUTER };

    private DataSource userData;

    @Override
    public void renewSubscriptions(int serviceType) {
        // Nothing is subscribed; only the SAPI status belongs to the connection, so a SAPI user
        // asks for it again once the router is back.
        if (serviceType == GROUP_ROUTER && userData != null && userData.getIsSAPIUser()) {
            requestSAPIStatus();
        }
    }

    @Override
    public void cleanup() {
        userData = null;
    }

    @Override
    public Object getUserDataKey() {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        for (int supported : SERVICES_SUPPORTED) {
            if (supported == serviceType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICES_SUPPORTED.clone();
    }

    public void requestLMEMetalsList() {
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_LME_METALS, new byte[0], "LME metals");
    }

    public void requestExtendedSymTypeList() {
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_EXT_SYMBOL_TYPE, new byte[0], "extended symbol types");
    }

    public void requestNoClipDepthExchangesList() {
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_NO_CLIP_DEPTH_EXCHANGES, new byte[0], "no clip depth exchanges");
    }

    public void requestBBGPriceMultipliers() {
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_BBG_PRICE_MULTIPLIERS, new byte[0], "Bloomberg price multipliers");
    }

    public void requestBBGTickIncrementOverrides() {
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_BBG_TICK_INCREMENT_OVERRIDE, new byte[0],
                "Bloomberg tick increment overrides");
    }

    /**
     * Asks the router whether the Bloomberg SAPI connection of this user is authorized.
     */
    public void requestSAPIStatus() {
        sendRequest(GROUP_ROUTER, RM_SAPI_AUTHORIZE, new byte[0], "Bloomberg SAPI status");
    }

    /**
     * Authorizes the Bloomberg SAPI on every secondary connection of the current server.
     */
    public void requestSAPIFromSecondaryConnections() {
        final NServerConnection connection = getConnection();
        if (connection != null) {
            connection.sendSAPIRequestFromSecondaryConnections();
        }
    }

    /**
     * Trades the identity provider (Ping Federate) token of the user for a router JWT. The reply
     * carries the token the way the OAuth token reply does.
     */
    public void requestJwtAuthTokenFromPingToken(IdentityProviderUserAccessToken idpToken) {
        if (idpToken == null || idpToken.isAccessTokenNullOrEmpty()) {
            StringOut.println("JWT-Auth token not requested: no identity provider token");
            return;
        }
        if (userData == null) {
            return;
        }
        final CryptStore token = idpToken.getAccessToken();
        final String userName = userData.getUserID();
        final String domain = userData.getDomain();
        final PingFederateRouterLoginOuterClass.PingFederateRouterLogin request =
                PingFederateRouterLoginOuterClass.PingFederateRouterLogin.newBuilder()
                        .setUsername(ByteString.copyFromUtf8(userName == null ? "" : userName))
                        .setDomain(ByteString.copyFromUtf8(domain == null ? "" : domain))
                        .setToken(ByteString.copyFromUtf8(token.getString()))
                        .setGuid(ByteString.copyFromUtf8(AppGUID.getInstance().getGUID()))
                        .build();
        sendRequest(GROUP_SUB_COMMANDS, SUB_GET_JWT_FROM_PING_FEDERATE, request.toByteArray(),
                "JWT-Auth token from identity provider token");
    }

    /**
     * Has the server push a string (for example a window to open, in the launch URL form) to the
     * sessions of a user: the user, the domain and the string, each zero terminated.
     */
    public void sendPushUserString(String userID, String domain, String pushString) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, userID);
        writeString(out, domain);
        writeString(out, pushString);
        sendRequest(GROUP_SUB_COMMANDS, SUB_PUSH_USER_STRING, out.toByteArray(), "push user string");
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        final byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private NServerConnection getConnection() {
        return userData == null ? null : userData.getCurrentServerConnection();
    }

    /**
     * Sends with a pending request, so that the reply reaches the {@link AuthReader}.
     */
    private void sendRequest(short group, short message, byte[] data, String description) {
        final NServerConnection connection = getConnection();
        if (connection == null) {
            StringOut.println("Request for " + description + " not sent: no server connection");
            return;
        }
        final int requestID = NServerConnection.getNewRequestID();
        try {
            final PendingRequest pendingRequest = new PendingRequest(requestID, group, message, data, false, null);
            connection.send(group, message, pendingRequest, data, true);
            StringOut.println("Requested " + description + ", requestID:" + requestID);
        } catch (RuntimeException e) {
            StringOut.printException("Request for " + description + " failed", e);
        }
    }
}
