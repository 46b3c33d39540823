package com.rentazo.event;

import com.rentazo.connection.ServerInfo;

import java.util.EventObject;

/**
 * Posted under "ServerConnection" when a server connection changes state; the source is the
 * connection, the status the connection's code for its new state, and the server the one it
 * concerns.
 */
public class ConnectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int connectStatus;
    private final transient ServerInfo serverInfo;

    public ConnectionEvent(Object source, int connectStatus, ServerInfo serverInfo) {
        super(source);
        this.connectStatus = connectStatus;
        this.serverInfo = serverInfo;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}
