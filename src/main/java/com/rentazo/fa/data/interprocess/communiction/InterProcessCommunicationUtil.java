/*
 * Logging and messaging helpers around InterProcessCommunication. Outgoing messages go through
 * sendPayLoad, which wraps a type and a payload in a PipeMessage, serializes it to JSON and writes
 * it encrypted only when the connection is fully valid; otherwise the message is dropped. Incoming
 * tokens are posted as AccessTokenEvents on the server event bus. The token checks rely on the
 * claim readers in IdentityProviderUtil, and a token without PMS user details makes
 * sendAccessToken close the connection for good.
 */
package com.rentazo.fa.data.interprocess.communiction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderConstants;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.identity.provider.IdentityProviderUtil;
import com.rentazo.fa.event.AccessTokenEvent;
import com.rentazo.fa.event.ServerEventBus;
import com.rentazo.ipc.exception.PipeNotFoundException;
import com.rentazo.ipc.model.PipeMessage;
import com.rentazo.util.StringOut;

import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.ACCESS_TOKEN;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.EMS_CLOSING;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.EXPIRED_TOKEN;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.IPC_DEBUG_LEVEL;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.IPC_DEBUG_PRINT;

public class InterProcessCommunicationUtil {

    private InterProcessCommunicationUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static void printError(Exception e) {
        StringOut.printException("InterProcess Commmunication (IPC) Error", e);
    }

    public static void printError(String msg, Exception e) {
        StringOut.printException("InterProcess Commmunication (IPC) Error" + " - " + msg, e);
    }

    public static void printDebug(String msg) {
        StringOut.println("InterProcess Commmunication (IPC)" + " - " + msg);
    }

    /**
     * Prints only when the ipcDebug level is at least debugLevel; with the default of 0, level-2
     * messages are skipped and level-0 messages print.
     */
    public static void printDebug(int debugLevel, String msg) {
        if(IPC_DEBUG_LEVEL >= debugLevel) {
            printDebug(msg);
        }
    }

    public static void sendAccessToken() {
        sendAccessToken(false);
    }

    /**
     * Sends only when the master user uses named pipes and holds an EMS access token; otherwise it
     * does nothing.
     */
    public static void sendAccessToken(boolean isIntegratedLogin) {
        DataSource userData = UserData.getMasterUser();
        if(userData == null && isIntegratedLogin) { // integrated login may not have finished yet, wait briefly for the master user
            int timesToTryAgain = 5;
            // Up to five waits of 250 ms each, about 1.25 seconds at most, stopping as soon as a
            // master user appears.
            for (int timesSlept = 0; timesSlept < timesToTryAgain && userData == null; timesSlept++) {
                sleep(250);
                userData = UserData.getMasterUser(); // checks for master user at time intervals
            }
            if(userData == null) {
                return; // nothing else to do userData is STILL null. Do nothing.
            }
        }
        if(userData != null && userData.getIsUsingNamedPipes() && userData.getIsEmsAccessToken()) {
            IdentityProviderUserAccessToken idpAccessToken = userData.getIdPUserToken();
            sendAccessToken(idpAccessToken);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag; later Thread.sleep calls in the retry loop then throw
            // at once, so the remaining tries do not wait.
            Thread.currentThread().interrupt();
        }
    }

    public static void sendAccessToken(IdentityProviderUserAccessToken idpAccessToken) {
        // A null or empty token is only logged.
        if(idpAccessToken != null && !idpAccessToken.isAccessTokenNullOrEmpty()) {
            CryptStore token = idpAccessToken.getAccessToken();
            if(tokenContainsPMSUser(token)) { //if the token contains PMS user, send
                printDebug("Access token present and contains PMS user, sendAccessToken");
                sendPayLoad(ACCESS_TOKEN, token.getString());
            } else { //close the IPC since this is not a PMS token
                printDebug("Access token present, but does not contain PMS user details, not sending and closing ipc.");
                // This close is permanent, because closeService marks the service shut down, so no
                // later message is sent in this process.
                endConnectedIpc();
            }
        } else {
            printDebug("No access token present, not sending.");
        }
    }

    public static void receviedAccessToken(CryptStore token) {
        printDebug("Access token present, receviedAccessToken");
        printDebug(IPC_DEBUG_PRINT, "ReceviedAccessToken: <redacted>");
        // Posted as UNIVERSAL_JWT, a type the access token subscriber does not skip.
        ServerEventBus.getInstance().post(new AccessTokenEvent(token, IdentityProviderConstants.TokenType.UNIVERSAL_JWT));
    }

    public static void receviedPmsClosing() {
            printDebug("Received pms-closing message from PMS.");
            //first handles case if UserData is not startup
            DataSource userData = UserData.getMasterUser();
            // With no master user the message is ignored; with one, the alert is shown only after
            // an integrated PMS login.
            if(userData == null) {
                printDebug("no user data, doing nothing with pms-closing message.");
            } else if(userData.isPmsIntegratedLogin()) { // pms user exists and logged in via integrated login
                printDebug("PortfolioOne has closed, the access token will expire. Need to re-login to continue using.");
                sendAlertMessage(30, "PortfolioOne has closed, the access token will expire. Need to re-login to continue using.");
            }
    }

    // Used as an global ipc sending method, which will try to send ems-closing to PMS.
    public static void sendEmsClosing() {
        printDebug("Triggering send ems-closing message to PMS.");
        DataSource userData = UserData.getMasterUser();
        if(userData == null) {
            printDebug("no user data, doing nothing with ems-closing message.");
        } else if(userData.getIsUsingNamedPipes()) {
            sendPayLoad(EMS_CLOSING, EMS_CLOSING);
            printDebug("User closed EMS sent a close message to PMS.");
        } else {
            printDebug("User is not using IPC to communicate, not sending close message.");
        }
    }

    // Tells PMS that the token it provided has expired.
    public static void sendAccessTokenExpired() {
        printDebug("Sending expired-token message to PMS.");
        // Sent without any user checks; sendPayLoad still drops it unless the connection is valid.
        sendPayLoad(EXPIRED_TOKEN, "token provided by PMS is expired");
    }

    // null type or payload will do nothing
    public static void sendPayLoad(String type, String payload) {
        try {
            if(type == null || payload == null) {
                printDebug("type or payload are null, skipping sending payload.");
                return;
            }
            printDebug("sending message of type " + type);
            PipeMessage message = new PipeMessage(type, payload);
            ObjectMapper objectMapper = new ObjectMapper();
            // getInstance may start the listener here and returns null when the service is
            // disabled or shut down; in that case, or when the peer is not connected, the message
            // is dropped with no error logged.
            InterProcessCommunication ipc = InterProcessCommunication.getInstance();
            if(ipc != null && ipc.isValidIpc()) {
                ipc.getMessageTransport().writeEncryptedMessage(objectMapper.writeValueAsString(message));
            }
        }catch(PipeNotFoundException e) {
            printError("Pipe not found - is the other application running?", e);
        }catch (JsonProcessingException e) {
            printError("Error creating json message, type: " + type, e);
        }catch (Exception e) {
            printError(e);
        }
    }

    // Checks that the token received from the PMS application has Rentazo (EMS) user details and PMS user details.
    public static boolean isPmsReceivedTokenValidForEmsLogon(CryptStore token) {
        printDebug("verify token receied from the PortfolioOne system received has Rentazo user details and PortfolioOneDetails");
        printDebug(IPC_DEBUG_PRINT, "token received: <redacted>");
        // Needs four non-empty claims: mdUserName, oeUserName, pmsUserName and pmsDomain.
        return (IdentityProviderUtil.isValidEmsUser(token) && IdentityProviderUtil.isValidPmsUser(token));
    }
    // Checks whether the token contains PMS user details.
    public static boolean tokenContainsPMSUser(CryptStore token) {
        printDebug("verify token EMS/Rentazo created has a PortfolioOne user");
        printDebug(IPC_DEBUG_PRINT, "token received : <redacted>");
        return IdentityProviderUtil.isValidPmsUser(token);
    }

    public static boolean ipcExist() {
        // Calling getInstance can create the listener, so this check may start IPC as a side
        // effect.
        InterProcessCommunication ipc = InterProcessCommunication.getInstance();
        if(ipc != null) {
            // Either a registered listener or an existing transport is enough; a live connection
            // is not required.
            return ipc.isListenerEstablished() || ipc.isMessageTransportValid();
        }
        return false;
    }

    public static void endConnectedIpc() {
        // Permanent for the process, because closeService marks the service shut down.
        InterProcessCommunication.closeService();
    }

    public static void sendAlertMessage(int severity, String message) {
        // Posts the alert under the ServerMessage topic, with the given severity and text.
        ServerMessageEvent newTopicEvent = new ServerMessageEvent(new Object(), 8, 0, severity, message);
        EventRegistry.postEvent("ServerMessage", newTopicEvent);
    }
}
