package com.rentazo.fa.data.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers proxy authentication requests (SOCKS or HTTP proxy) with the user name and password
 * given on the command line (java.net.socks.user.name, java.net.socks.password). Requests from
 * servers other than proxies get no credentials.
 */
public class ProxyAuthenticator extends Authenticator {

    private final String userName;
    private final char[] password;

    public ProxyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password == null ? new char[0] : password.toCharArray();
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // SOCKS asks without marking itself as a proxy, so it is recognized by its protocol.
        final String protocol = getRequestingProtocol();
        final boolean socks = protocol != null && protocol.toUpperCase().startsWith("SOCKS");
        if (getRequestorType() != RequestorType.PROXY && !socks) {
            return null;
        }
        return new PasswordAuthentication(userName, password.clone());
    }
}
