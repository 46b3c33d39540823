package com.rentazo.connection;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The servers that connections have been made to. The subconnections of one server share its
 * ServerInfo, so each ServerInfo is kept once.
 */
public class ServerCollection {

    private final Vector<ServerInfo> servers = new Vector<ServerInfo>();

    public synchronized void addServer(ServerInfo serverInfo) {
        if (serverInfo != null && !servers.contains(serverInfo)) {
            servers.addElement(serverInfo);
        }
    }

    public synchronized void removeServer(ServerInfo serverInfo) {
        servers.removeElement(serverInfo);
    }

    /**
     * Enumerates a copy, so servers may be removed while it is walked.
     */
    public synchronized Enumeration<ServerInfo> allServers() {
        return new Vector<ServerInfo>(servers).elements();
    }

    /**
     * The server of the given type with the highest tier, or null when none of that type is kept.
     * Of servers with equal tiers the first added wins.
     */
    public synchronized ServerInfo findHighestTierServer(int serverType) {
        ServerInfo highest = null;
        for (ServerInfo serverInfo : servers) {
            if (serverInfo.getType() == serverType && (highest == null || serverInfo.getTier() > highest.getTier())) {
                highest = serverInfo;
            }
        }
        return highest;
    }
}
