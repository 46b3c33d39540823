package com.rentazo.connection;

/**
 * ServerInfo holds all of the information necessary to create and maintain a connection to a
 * server: its address, port, type and tier, whether it is up, and the connection made to it.
 */
public class ServerInfo {
    public static final int UP_STATUS = 1;
    public static final int DOWN_STATUS = 0;

    public static final String UP_STATUS_NAME = "UP";
    public static final String DOWN_STATUS_NAME = "DOWN";

    protected String ipAddress;
    protected int port;
    protected int type;
    protected int tier;
    protected int status;
    protected ServerConnection connection;

    /**
     * Constructs a ServerInfo for the given server, initially marked as up.
     */
    public ServerInfo(String ipAddress, int port, int type, int tier) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.type = type;
        this.tier = tier;
        this.status = UP_STATUS;
    }

    /**
     * A copy for a fresh connection to the same server: address, port, type, tier and status are
     * copied, the connection is not.
     */
    public ServerInfo(ServerInfo serverInfo) {
        this(serverInfo.ipAddress, serverInfo.port, serverInfo.type, serverInfo.tier);
        this.status = serverInfo.status;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public int getTier() {
        return tier;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setConnection(ServerConnection connection) {
        this.connection = connection;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        String statusString = status == DOWN_STATUS ? DOWN_STATUS_NAME : UP_STATUS_NAME;
        return ipAddress + ":" + port + " tier:" + tier + " status:" + statusString;
    }
}
