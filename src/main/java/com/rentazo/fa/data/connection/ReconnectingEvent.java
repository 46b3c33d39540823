package com.rentazo.fa.data.connection;

import com.rentazo.connection.ServerDomainType;

/**
 * A server connection is being reconnected.
 */
public class ReconnectingEvent {

    private final ServerDomainType serverDomainType;

    public ReconnectingEvent(ServerDomainType serverDomainType) {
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
