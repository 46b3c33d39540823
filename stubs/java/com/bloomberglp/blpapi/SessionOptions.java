/*
 * Stand-in for com.bloomberglp.blpapi.SessionOptions (the client library of a market data
 * server that cannot be had here), written for this project from its callers. The whole package
 * answers from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

/**
 * Settings of a session. No server is contacted here, so the server host and port, the
 * correlator and queue settings are only kept; the local file a Session answers from is named
 * by the system property {@value Session#DATA_FILE_PROPERTY}.
 */
public class SessionOptions
{
    private String serverHost = "localhost";
    private int serverPort = 8194;
    private boolean allowMultipleCorrelatorsPerMsg;
    private int maxPendingRequests = 1024;
    private int maxEventQueueSize = 10000;

    public void setServerHost(String serverHost)
    {
        this.serverHost = serverHost;
    }

    public void setServerPort(int serverPort)
    {
        this.serverPort = serverPort;
    }

    public void setAllowMultipleCorrelatorsPerMsg(boolean allow)
    {
        this.allowMultipleCorrelatorsPerMsg = allow;
    }

    public void setMaxPendingRequests(int maxPendingRequests)
    {
        this.maxPendingRequests = maxPendingRequests;
    }

    public int getMaxPendingRequests()
    {
        return maxPendingRequests;
    }

    public void setMaxEventQueueSize(int maxEventQueueSize)
    {
        this.maxEventQueueSize = maxEventQueueSize;
    }

    @Override
    public String toString()
    {
        return "SessionOptions[serverHost=" + serverHost + ", serverPort=" + serverPort
            + ", allowMultipleCorrelatorsPerMsg=" + allowMultipleCorrelatorsPerMsg + ", maxPendingRequests="
            + maxPendingRequests + ", maxEventQueueSize=" + maxEventQueueSize + "]";
    }
}
