/*
 * Drives the blocking logon to the order server, choosing between password and federated-token
 * logon and waiting for the server to confirm. The public synchronousLogin overloads fill in
 * defaults (stored credentials, default flavor, a 15000 ms wait) and funnel into
 * actualSynchronousLogin, which locks on the connection's login sync object, turns away a login
 * already in progress and refuses retries within 2000 ms of a user cancel. Class-wide static state
 * is shared across calls: the in-progress flag, the cancel timestamp and the requestor that
 * prompts for credentials, whose parent is set only for the length of one login. A successful
 * logon message is stored in OEReconnect so later reconnects can resend it.
 */
package com.rentazo.fa.data.oe.helpers;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.logon.LogonErrors;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEMessageLogonIdentityProvider;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.util.StringOut;

import java.awt.Container;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEAuthenticator {

    /**
     * Set when the credential prompt returns nothing while authentication status is still 0.
     */
    protected static boolean userCanceled =false;
    /**
     * Time of the last cancel in epoch milliseconds; 0 means no cancel yet, so the first login is
     * never suppressed.
     */
    protected static long userCanceledTime =0;
    /**
     * Prompts for credentials when none are stored; may be null, in which case stored credentials
     * are used as they are.
     */
    protected static OEAuthentificationInfoRequestor authentificationInfoRequestor = null;
    private static String OE_LOGIN_SUPPRESSED = "OE login suppressed because prior login was canceled";
    private static int OE_LOGIN_SUPPRESSED_TIME = 2000;
    public static Logger log = LoggerFactory.getLogger("oe.connection");
    /**
     * Used as the source of every ServerMessageEvent posted on logon failure.
     */
    private static Integer sourceObject = 0;

    /**
     * Logs on with the given credentials and a 15000 ms wait, without failure notification;
     * exceptions are logged and reported as false.
     */
    public static boolean doLogon(OEAuthentificationInfo authInfo, Container parent, String oeServerConnectionFlavor) throws Exception {
        return synchronousLogin(authInfo,parent,null, oeServerConnectionFlavor,15000);
    }


    public static boolean synchronousLogin(Container parent, String oeServerConnectionFlavor, long waitTime) throws Exception {
        return synchronousLogin(OEServerConnection.getLoginCredentials(), parent,null,oeServerConnectionFlavor, waitTime);
    }

    public static boolean synchronousLogin(Container parent, long waitTime) throws Exception {
        return synchronousLogin(OEServerConnection.getLoginCredentials(), parent,null,OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR, waitTime);
    }


    /**
     * Returns true at once when already connected; otherwise tries the stored credentials with the
     * default flavor and a 15000 ms wait.
     */
    public static boolean synchronousLogin(Container parent) {
        boolean isConnected = OEServerConnection.isConnected();
        if (!isConnected) {
            try {
                isConnected = OEAuthenticator.synchronousLogin(OEServerConnection.getLoginCredentials(), parent, null, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR, 15000);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        return isConnected;
    }

    /**
     * Wrapper that never lets an exception escape, including the cancel-suppression one: it is
     * logged and false is returned.
     */
    public static boolean synchronousLogin(OEAuthentificationInfo loginCredentials, Container parent, JComponent additionalComponent, String oeServerConnectionFlavor, long waitTime) throws Exception {
        try {
            return actualSynchronousLogin(loginCredentials,parent, additionalComponent, oeServerConnectionFlavor, waitTime, false);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return false;
    }

    /**
     * Core login. Order matters: the monitor is taken first, then the in-progress flag, then the
     * cancel window, and the finally block clears the flag and the requestor's parent on every
     * exit, thrown exceptions included. notifyOnFail decides whether a failed send posts a
     * ServerMessage event.
     */
    public static boolean actualSynchronousLogin(OEAuthentificationInfo loginCredentials, Container parent, JComponent additionalComponent, String oeServerConnectionFlavor, long waitTime, boolean notifyOnFail) throws Exception {
        synchronized (OEServerConnectionImpl.getLoginSyncObject()) {
            // Java monitors are reentrant, so this flag is what stops a nested login on the same
            // thread; the public setter also lets other code raise it.
            if (getInProcessOfReconnecting()) {
                return false;
            }
            setInProcessOfReconnecting(true);
            try {
                long now = System.currentTimeMillis();
                // Each suppressed attempt moves the timestamp forward, so retries keep the window
                // open. Example: cancel at 0 ms, retry at 1500 ms is refused and stamps 1500, a
                // retry at 3000 ms is 1500 ms later and is refused again.
                if(now-userCanceledTime<OE_LOGIN_SUPPRESSED_TIME) {
                    userCanceledTime=now;
                    log.debug(OE_LOGIN_SUPPRESSED);
                    throw new OEUserCancelException(OE_LOGIN_SUPPRESSED);
                }
                boolean authenticated = false;
                String orderServerConnectionFlavor = loginCredentials.getServerConnectionFlavor();
                // The flavor stored with the credentials wins; the argument is used only when that
                // one is null or blank.
                if ((orderServerConnectionFlavor == null) || (orderServerConnectionFlavor.trim().length() <= 0)) {
                    orderServerConnectionFlavor = oeServerConnectionFlavor;
                }
                // Only at status 0 does a full logon run; any other status just resends a login
                // with no credentials and reports success without waiting.
                if (OEServerConnection.authenticationStatus() == 0) {
                    if (authentificationInfoRequestor != null) {
                        authentificationInfoRequestor.setParent(parent);
                    }
                    OEAuthentificationInfo authenInfo = loginCredentials;
                    if (!loginCredentials.isFederatedLogin()) {
                        if ((loginCredentials.getPasswordStore() == null) || (loginCredentials.getPasswordStore().isNullOrEmpty())) {
                            // Prompts only for a non-federated login with no stored password and
                            // no token, and only if a requestor is set.
                            if(authentificationInfoRequestor!=null && loginCredentials.getToken()==null) {
                                authenInfo = authentificationInfoRequestor.getAuthentificationInfo(loginCredentials);
                            }
                        }
                    }
                    if (authenInfo != null) {
                        // Changed credentials or a different preferred environment are saved
                        // first, then the current connection is closed and the pool rebuilt for
                        // that environment, so the logon below goes to the right servers.
                        if (authenInfo.isDirty() || !loginCredentials.getPreferredEvironment().equals(authenInfo.getPreferredEvironment())) {

                            authenInfo.persistInfo();

                            OEEnvironment preferredEnv = authenInfo.getPreferredEvironment();
                            OEServerConnection.closeConnection();
                            OEServerConnection.resetConnectionCollection(preferredEnv);
                        }
                        if (authenInfo.isFederatedLogin()) {
                            String userName = authenInfo.getUserName();
                            CryptStore federatedTokenStore = authenInfo.getFederatedTokenStore();
                            // Waits up to waitTime for the server to confirm; the logon message is
                            // kept for reconnect only after success.
                            authenticated = OEAuthenticator.synchronousLogin(userName, federatedTokenStore, orderServerConnectionFlavor, waitTime, notifyOnFail);
                            if (authenticated) {
                                //  **OEMessageLogonIdentityProvider (OEUserToken)**
                                OEMessageLogonIdentityProvider oeMessageLogon = new OEMessageLogonIdentityProvider(userName, federatedTokenStore, orderServerConnectionFlavor);
                                OEReconnect.getInstance().setOEMessageLogon(oeMessageLogon);
                            }
                        } else {
                            String userName = authenInfo.getUserName();
                            OEFieldPassword password = new OEFieldPassword(authenInfo.getPasswordStore().getString().toCharArray());
                            authenticated = OEAuthenticator.synchronousLogin(userName, password, orderServerConnectionFlavor, waitTime, notifyOnFail);
                            if (authenticated) {
                                //**OEMessageLogon (OE)**
                                OEMessageLogon oeMessageLogon = new OEMessageLogon(userName, password, orderServerConnectionFlavor);
                                OEReconnect.getInstance().setOEMessageLogon(oeMessageLogon);
                            }
                        }
                    } else {
                        // A null result from the prompt is treated as a user cancel, which opens
                        // the suppression window; false is returned.
                        if (OEServerConnection.authenticationStatus() == 0) {
                            StringOut.println("User canceled login");
                            userCanceled=true;
                            userCanceledTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    OEServerConnection.sendLogin(null, null, orderServerConnectionFlavor);
                    authenticated = true;
                }
                return authenticated;
            } finally {
                if (authentificationInfoRequestor != null) {
                    authentificationInfoRequestor.setParent(null);
                }
                setInProcessOfReconnecting(false);
            }
        }
    }

    /**
     * Federated logon: sends the token, reads the last error right away, and on a sent request
     * waits up to waitTime, saving startup properties whether or not the wait succeeds. A failed
     * send is reported only when notifyOnFail is set; exceptions are logged and give false.
     */
    private static boolean synchronousLogin(String userName, CryptStore federatedToken,
                                            String orderServerConnectionFlavor, long waitTime, boolean notifyOnFail) {
        boolean authenticated = false;
        try {
            boolean connected = OEServerConnectionImpl.sendLoginIdentityProvider(userName,federatedToken, orderServerConnectionFlavor);
            int error = OEServerConnectionImpl.getLastError();
            if (connected) {
                authenticated = OEServerConnectionImpl.waitForLogin(waitTime);
                UserDataImpl.saveStartupProperties();
            } else if (notifyOnFail) {
                String errorString = LogonErrors.getOELogonError(error);
                ServerMessageEvent messageEvent = new ServerMessageEvent(sourceObject, 8, 17, 40, errorString);
                EventRegistry.postEvent("ServerMessage", messageEvent);
                OEServerConnectionImpl.postLogonFailMessage(errorString);
            }
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return authenticated;

    }

    private static boolean inProcessOfReconnecting = false;

    private static boolean getInProcessOfReconnecting() {
        return OEAuthenticator.inProcessOfReconnecting;
    }

    public static void setInProcessOfReconnecting(boolean inProcessOfReconnecting) {
        OEAuthenticator.inProcessOfReconnecting = inProcessOfReconnecting;
    }

    /**
     * Logs on to an explicit server address, taking the lock but not the in-progress flag or
     * cancel window. The requestor argument, not the shared one, is asked for credentials seeded
     * with the address for the preferred environment; a null answer leaves it unauthenticated.
     */
    public static boolean synchronousLoginTo(Container parent, String serverIP, int serverPort, OEAuthentificationInfoRequestor authentificationInfoRequestor) throws Exception {
        boolean authenticated = false;
        synchronized (OEServerConnectionImpl.getLoginSyncObject()) {
            try {
                OEAuthentificationInfo startAuthInfo = new OEAuthentificationInfo();
                startAuthInfo.setServerIPText(UserDataImpl.getPreferredOEEnviroment(), serverIP);
                startAuthInfo.setServerPort(UserDataImpl.getPreferredOEEnviroment(), serverPort);
                OEAuthentificationInfo authInfo = new OEAuthentificationInfo();
                DataSource userData = UserData.getMasterUser();
                authInfo = authentificationInfoRequestor.getAuthentificationInfo(startAuthInfo);
                if (authInfo != null) {
                    // do actual connection work here:
                    NServerConnection connection = OEServerConnection.createConnection(serverIP, serverPort);
                    boolean connected;
                    // password logon vs identity provider logon
                    if (!userData.isIntegratedLogin() && !userData.isPmsIntegratedLogin()) {
                        //**OEMessageLogon (OE)**
                        String userName = authInfo.getUserName();
                        OEFieldPassword password = new OEFieldPassword(authInfo.getPasswordStore().getString().toCharArray());
                        connected = OEServerConnection.sendLogin(connection, userName, password, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
                        OEMessageLogon oeMessageLogon = new OEMessageLogon(userName, password, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
                        // The logon message is stored for reconnect whether or not the send
                        // succeeded.
                        OEReconnect.getInstance().setOEMessageLogon(oeMessageLogon);
                    } else {
                        //**OEMessageLogonIdentityProvider (OEUserToken)**
                        String userName = authInfo.getUserName();
                        CryptStore federatedToken = userData.getIdPUserToken().getAccessToken();
                        connected = OEServerConnectionImpl.sendLoginIdentityProvider(connection, userName, federatedToken, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
                        OEMessageLogonIdentityProvider oeMessageLogon = new OEMessageLogonIdentityProvider(userName, federatedToken, OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
                        OEReconnect.getInstance().setOEMessageLogon(oeMessageLogon);
                    }
                    if (connected) {
                        // Waits a fixed 15000 ms for confirmation, only if the login was sent.
                        authenticated = OEServerConnection.waitForLogin(15000);
                    }

                }
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        return authenticated;
    }

    /**
     * Password logon, same steps as the federated one: send, read the last error, wait up to
     * waitTime and save startup properties, or on a failed send notify only when asked. Exceptions
     * are logged and give false.
     */
    public static boolean synchronousLogin(String userName, OEFieldPassword password,
                                           String orderServerConnectionFlavor, long waitTime, boolean notifyOnFail) {
        boolean authenticated = false;
        try {
            boolean connected = OEServerConnection.sendLogin(userName, password, orderServerConnectionFlavor);
            int error = OEServerConnection.getLastError();
            if (connected) {
                authenticated = OEServerConnection.waitForLogin(waitTime);
                UserData.saveStartupProperties();
            } else if (notifyOnFail) {
                String errorString = LogonErrors.getOELogonError(error);
                ServerMessageEvent messageEvent = new ServerMessageEvent(sourceObject, 8, 17, 40, errorString);
                EventRegistry.postEvent("ServerMessage", messageEvent);
                OEServerConnection.postLogonFailMessage(errorString);
            }
        } catch (Exception e) {
            StringOut.printException(e);
        }
        return authenticated;
    }

    /**
     * Like the password logon above, except it always posts a ServerMessage event on a failed
     * send, skips the logon-fail message and lets exceptions propagate.
     */
    public static boolean synchronousLogin2(String userName, OEFieldPassword password, String orderServerConnectionFlavor, long waitTime) {
        boolean authenticated = false;
        boolean connected = OEServerConnection.sendLogin(userName, password, orderServerConnectionFlavor);
        if (connected) {
            authenticated = OEServerConnection.waitForLogin(waitTime);
            UserData.saveStartupProperties();

        } else {
            int error = OEServerConnection.getLastError();
            String errorString = LogonErrors.getOELogonError(error);
            ServerMessageEvent messageEvent = new ServerMessageEvent(sourceObject, 8, 17,
                    40, errorString);
            EventRegistry.postEvent("ServerMessage", messageEvent);
        }
        return authenticated;
    }

    public static void logoff(){
        OEServerConnection.sendLogoff();
    }

    public static OEAuthentificationInfoRequestor getAuthentificationInfoRequestor() {
        return authentificationInfoRequestor;
    }

    /**
     * Replaces the shared requestor used by every later login that needs to prompt.
     */
    public static void setAuthentificationInfoRequestor(OEAuthentificationInfoRequestor authentificationInfoRequestor) {
        OEAuthenticator.authentificationInfoRequestor = authentificationInfoRequestor;
    }
}
