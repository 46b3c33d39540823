package com.rentazo.fa.data.tm.account;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Listens to the state of the connection to the order entry server.
 */
public interface AuthenticationMessageListener
{

    /**
     * @param isConnectionOpened true the first time the name is known after a disconnect
     */
    void setConnectionName(String connectionName, boolean isConnectionOpened);

    void setCurrentService(AuthenticationServiceProvider.CurrentService currentService);

    void setConnectionAuthenticated(AuthenticationServiceProvider.ConnectionAuthenticated connectionAuthenticated);

    void setConnectionClosed();

    /**
     * @param userInfo the user information message of the server
     */
    void setUserInfo(OEMessage userInfo);
}
