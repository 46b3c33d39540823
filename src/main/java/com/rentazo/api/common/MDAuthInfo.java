package com.rentazo.api.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The login of the market data servers: user, password, domain and the servers to try, in order.
 */
public class MDAuthInfo {
    private final String userName;
    private final String password;
    private final String domain;
    private final List<ServerIPAndPort> servers;

    public MDAuthInfo(String userName, String password, String domain, List<ServerIPAndPort> servers) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        // A null list is kept as an empty one, which the factory refuses to log into.
        this.servers = servers == null ? new ArrayList<ServerIPAndPort>() : servers;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public List<ServerIPAndPort> getServers() {
        return servers;
    }
}
