package com.rentazo.microservice.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An auth server as the settings server lists it: the host of its settings server and that
 * server's port, whether it serves production, and its name.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthServer {

    private String server;
    private int port;
    private boolean prod;
    private String name;

    /** For reading from JSON. */
    private AuthServer() {
    }

    public AuthServer(String server, int port, boolean prod, String name) {
        this.server = server;
        this.port = port;
        this.prod = prod;
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    /**
     * The production auth server: this machine.
     */
    public static String getProdServerString() {
        return "localhost";
    }

    public static boolean isAuthServerProd(String authServer) {
        return AuthServerFactory.isProdServer(authServer);
    }

    /**
     * Whether the text can name an auth server: a host name, letters, digits, dots and dashes.
     */
    public static boolean verifyAuthServerName(String authServer) {
        return authServer != null && authServer.matches("[A-Za-z0-9.-]+");
    }

    @Override
    public String toString() {
        return name + " (" + server + ":" + port + (prod ? ", prod)" : ")");
    }

    /**
     * Tells the kinds of servers apart by name.
     */
    public static class AuthServerFactory {

        /**
         * A production server is the production auth server, or one whose name says prod; beta,
         * test and development servers say so in their names.
         */
        public static boolean isProdServer(String server) {
            if (server == null) {
                return false;
            }
            String lower = server.toLowerCase();
            return lower.equalsIgnoreCase(getProdServerString()) || lower.contains("prod");
        }

        /**
         * Whether the ID names the settings server (by host, or host:port) rather than an auth
         * server.
         */
        public static boolean isSettingsServer(String serverId) {
            if (serverId == null) {
                return false;
            }
            String settingsServer = com.rentazo.settingsdata.api.SettingsDataVMOptions.getSettingsServerIP();
            return serverId.equalsIgnoreCase(settingsServer)
                    || serverId.equalsIgnoreCase(com.rentazo.settingsdata.api.SettingsDataVMOptions.getCurrentIPAndPortString());
        }
    }
}
