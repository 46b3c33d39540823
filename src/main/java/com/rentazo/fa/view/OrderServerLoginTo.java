/*
 * Menu action that reconnects order entry to the address and port given at construction. On each
 * action it flags a reconnect, logs off when authenticated, clears the OE and analytic event
 * queues, posts a "User Logoff" disconnected message, and then calls synchronousLoginTo with
 * itself as the credential requestor. getAuthentificationInfo supplies the credentials: a
 * federated token for integrated or PMS-integrated master users, otherwise a user name and
 * password from a SingleOELoginDialog, or null on cancel.
 */
package com.rentazo.fa.view;

import com.rentazo.event.DefaultClientEventProducer;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfoRequestor;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p/>
 * Log in to order entry.</p>
 */
public class OrderServerLoginTo implements ActionListener, OEAuthentificationInfoRequestor {
    /**
     * Both values are set once by the constructor and only read in actionPerformed.
     */
    private String ipAddress;
    private int    port;

    public OrderServerLoginTo(String ipAddress, int port) {
        setIpAddress(ipAddress);
        setPort(port);
    }

    public void actionPerformed(ActionEvent e) {
        // The flag stays raised for the whole sequence, including the logoff, and is lowered in
        // the finally block.
        OEAuthenticator.setInProcessOfReconnecting( true );
        if ( OEServerConnection.isAuthenticated() ) {
            OEAuthenticator.logoff();
        }

        // flush any old data.....
        DefaultClientEventProducer.clearOEEventQueue();
        DefaultClientEventProducer.clearAnalyticEventQueue();
        OEServerConnection.postDisconnectedMessage( "User Logoff" );

        String address = getIpAddress();
        int    actionPort = getPort();
        Container parent = AllApplet.getMainWindowContainer();
        try {
            // Passes this object as the OEAuthentificationInfoRequestor, so the login can ask
            // getAuthentificationInfo below for credentials; any exception is only printed.
            OEAuthenticator.synchronousLoginTo( parent, address, actionPort, this);
        } catch(Exception e1) {
            e1.printStackTrace();
        } finally {
            // Always reset the reconnecting state, however synchronousLoginTo() exits.
            OEAuthenticator.setInProcessOfReconnecting( false );
        }
    }

    private String getIpAddress() {
        return ipAddress;
    }

    private void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    private int getPort() {
        return port;
    }

    private void setPort(int port) {
        this.port = port;
    }

    /**
     * Get the user info for login
     *
     * @param   startingAuthentificationInfo  info used to show the server address
     * @return  the login info, or null if the user cancelled
     */
    public OEAuthentificationInfo getAuthentificationInfo(OEAuthentificationInfo startingAuthentificationInfo) {
        // Prefers the connection's current OE user ID and falls back to the master user's property
        // user name; this name pre-fills the dialog or goes with the federated token.
        String userName = OEServerConnection.getOEUserID();
        if(userName == null) {
            userName = OEServerConnection.getPropUserName( UserData.getMasterUser() );
        }

        OEAuthentificationInfo returnInfo = new OEAuthentificationInfo();

        // Integrated logins send no password: the identity provider access token is sent, marked
        // as federated.
        if ( UserData.getMasterUser().isIntegratedLogin() || UserData.getMasterUser().isPmsIntegratedLogin() ) {
            returnInfo.setUserName( userName );
            returnInfo.setIsFederatedLogin( true );
            returnInfo.setFederatedToken( UserData.getMasterUser().getIdPUserToken().getAccessToken() );
        } else {
            SingleOELoginDialog dialog = new SingleOELoginDialog(AllApplet.getMainWindowContainer(), userName,
                                                                 startingAuthentificationInfo.getServerIPText(UserData.getPreferredOEEnviroment()));
            if(dialog.isOkButtonClicked()) {
                userName = dialog.getUserName();
                char[] password = dialog.getPassword();

                //send it back to be authenticated
                returnInfo.setUserName(userName);
                // The dialog's char array is turned into a String to build the CryptStore.
                returnInfo.setPasswordStore(new CryptStore(String.valueOf(password)));
            }
            else {
                // Returning null is how the caller learns the user cancelled.
                returnInfo = null; //user cancelled
            }
        }
        return returnInfo;
    }

    /**
     * Set the parent component for the dialog.
     *
     * @param   parent  Component that will be used for a parent.
     */
    public void setParent(Container parent) {
    }
}
