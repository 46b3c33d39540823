package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;

/**
 * The proxy the program's connections go through: a given host and port, with a user and
 * password when the proxy asks for them, or the proxy the system detects.
 */
public class UserProxyData
{
    private CryptStore proxyUser;
    private CryptStore proxyPassword;
    private String proxyHost;
    private int proxyPort;
    private boolean autoDetectProxy;

    public CryptStore getProxyUser()
    {
        return proxyUser;
    }

    public void setProxyUser(CryptStore inProxyUser)
    {
        proxyUser = inProxyUser;
    }

    public CryptStore getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(CryptStore inProxyPassword)
    {
        proxyPassword = inProxyPassword;
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public void setProxyHost(String inProxyHost)
    {
        proxyHost = inProxyHost;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int inProxyPort)
    {
        proxyPort = inProxyPort;
    }

    public boolean isAutoDetectProxy()
    {
        return autoDetectProxy;
    }

    public void setIsAutoDetectProxy(boolean inAutoDetectProxy)
    {
        autoDetectProxy = inAutoDetectProxy;
    }

    public void setProxyDetails(int inProxyPort, String inProxyHost)
    {
        proxyPort = inProxyPort;
        proxyHost = inProxyHost;
    }

    public void setProxyDetails(CryptStore inProxyUser, CryptStore inProxyPassword, int inProxyPort, String inProxyHost)
    {
        proxyUser = inProxyUser;
        proxyPassword = inProxyPassword;
        setProxyDetails(inProxyPort, inProxyHost);
    }

    /**
     * Whether a proxy host and port are given.
     */
    public boolean isUseProxy()
    {
        return proxyHost != null && !proxyHost.trim().isEmpty() && proxyPort > 0;
    }

    /**
     * Whether the given proxy is used with a user name.
     */
    public boolean isUseProxyWithAuthentication()
    {
        return isUseProxy() && proxyUser != null && !proxyUser.isNullOrEmpty();
    }

    /**
     * Wipes the user and password.
     */
    public void destroy()
    {
        if (proxyUser != null)
        {
            proxyUser.destroy();
            proxyUser = null;
        }
        if (proxyPassword != null)
        {
            proxyPassword.destroy();
            proxyPassword = null;
        }
    }
}
