package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;

/**
 * A login with the access token of the identity provider the user signed on with.
 */
public class MDIdPTokenCredentials implements MDCredentials
{
    private final CryptStore userID;
    private final String domain;
    private final CryptStore userAccessToken;

    public MDIdPTokenCredentials(CryptStore inUserID, String inDomain, CryptStore inUserAccessToken)
    {
        userID = inUserID;
        domain = inDomain;
        userAccessToken = inUserAccessToken;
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

    public String getUserAccessToken()
    {
        return userAccessToken.getString();
    }
}
