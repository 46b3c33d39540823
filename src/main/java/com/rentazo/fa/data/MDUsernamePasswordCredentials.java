package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;

/**
 * A login with user name, password and domain; the password is proved to the server (SRP)
 * without being sent.
 */
public class MDUsernamePasswordCredentials implements MDCredentials
{
    private final CryptStore userID;
    private final CryptStore password;
    private final String domain;

    public MDUsernamePasswordCredentials(CryptStore inUserID, CryptStore inPassword, String inDomain)
    {
        userID = inUserID;
        password = inPassword;
        domain = inDomain;
    }

    @Override
    public String getUsername()
    {
        return userID.getString();
    }

    @Override
    public String getDomain()
    {
        return domain;
    }

    /**
     * The password, for the proof of the login only.
     */
    String getPassword()
    {
        return password.getString();
    }
}
