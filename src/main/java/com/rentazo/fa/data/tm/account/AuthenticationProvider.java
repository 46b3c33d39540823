package com.rentazo.fa.data.tm.account;

import com.rentazo.fa.data.tm.debug.OELogin;

/**
 * The provider of the connection to the order entry server, which also opens and closes it.
 */
public interface AuthenticationProvider extends AuthenticationDataProvider
{

    /**
     * Logs on to the order entry server with the login.
     */
    void startConnection(OELogin oeLogin);

    /**
     * Closes the connection to the order entry server.
     */
    void stopConnection();
}
