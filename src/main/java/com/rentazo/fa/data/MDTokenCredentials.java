package com.rentazo.fa.data;

/**
 * A login with an authentication token another program gave; the server names the user and
 * domain in its reply.
 */
public class MDTokenCredentials implements MDCredentials
{
    private final String authenticationToken;
    private String username;
    private String domain;

    public MDTokenCredentials(String inAuthenticationToken)
    {
        authenticationToken = inAuthenticationToken;
    }

    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    @Override
    public String getUsername()
    {
        return username;
    }

    public void setUsername(String inUsername)
    {
        username = inUsername;
    }

    @Override
    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String inDomain)
    {
        domain = inDomain;
    }
}
