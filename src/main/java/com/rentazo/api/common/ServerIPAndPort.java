/*
 * Holds one server address and port, fixed at construction; toString joins them with a colon, so
 * serverIP "md1" with port 9000 prints "md1:9000".
 */
package com.rentazo.api.common;

/**
 * The address and port of one server to log into.
 */
public class ServerIPAndPort {
    private final String serverIP;
    private final int serverPort;

    public ServerIPAndPort(String serverIP, int serverPort) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    @Override
    public String toString() {
        return serverIP + ":" + serverPort;
    }
}
