package com.rentazo.fa.data.connection;

import com.rentazo.connection.ServerDomainType;

/**
 * A server connection has failed; the views may reconnect.
 */
public class ConnectionFailureEvent {

    private final ServerDomainType serverDomainType;

    public ConnectionFailureEvent(ServerDomainType serverDomainType) {
        this.serverDomainType = serverDomainType;
    }

    /**
     * @return the kind of server (market data, order entry...) of the connection
     */
    public ServerDomainType getServerDomainType() {
        return serverDomainType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + serverDomainType + "]";
    }
}
