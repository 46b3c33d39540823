package com.rentazo.api.common;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.helpers.OEAuthentificationInfo;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;

import java.util.ArrayList;

/**
 * The login of the order entry servers. The SDK hands it to the order server login as its
 * authentication info, so the servers given here are the ones logged into.
 */
public class OEAuthInfo extends OEAuthentificationInfo {
    private ArrayList<ServerIPAndPort> servers = new ArrayList<ServerIPAndPort>();

    public void setPassword(char[] password) {
        setPasswordStore(new CryptStore(String.valueOf(password)));
    }

    public ArrayList<ServerIPAndPort> getServers() {
        return servers;
    }

    /**
     * The servers are set for the user's preferred environment: the first is its server, the
     * next ones its backup servers, as many as the environment has. Further servers are not used.
     */
    public void setServers(ArrayList<ServerIPAndPort> servers) {
        this.servers = (servers == null) ? new ArrayList<ServerIPAndPort>() : servers;

        OEEnvironment environment = UserData.getPreferredOEEnviroment();
        setPreferredEnvironment(environment);
        for (int i = 0; i < this.servers.size(); i++) {
            ServerIPAndPort server = this.servers.get(i);
            if (i == 0) {
                setServerIPText(environment, server.getServerIP());
                setServerPort(environment, server.getServerPort());
            } else if (i - 1 < environment.getNumOfBackups()) {
                setBackupServerIPText(environment, server.getServerIP(), i - 1);
                setBackupServerPort(environment, server.getServerPort(), i - 1);
            }
        }
    }
}
