package com.rentazo.fa.data.oe.helpers;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JComponent;

import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.crypt.CryptStore;

/**
 * The credentials and servers of one order server login: the user name with either a password
 * (a plain login) or a federated access token (integrated logins), the preferred environment, the
 * connection flavor, and for each environment the main server and its backups.
 *
 * Servers are kept only for the environments and backups they were set for. {@link #isDirty()}
 * tells whether any of those, or the preferred environment, differs from the startup settings,
 * and {@link #persistInfo()} writes them there, with the keys UserDataImpl reads them from
 * ("&lt;env key&gt;OEServerIP", "&lt;env key&gt;OEServerPort", "&lt;env key&gt;backupOEServerIP[n]",
 * "&lt;env key&gt;backupOEServerPort[n]" and "OEServerEnvironment").
 *
 * The password and token are copied into stores of this object's own, so {@link #destroy()}
 * wipes them without touching the stores they were handed from.
 */
public class OEAuthentificationInfo {
    private String userName;
    private CryptStore passwordStore;
    private CryptStore federatedTokenStore;
    private boolean federatedLogin;
    private OEEnvironment preferredEnvironment;
    private String serverConnectionFlavor;
    private JComponent additionalComponent;

    private final Map<OEEnvironment, String> serverIPs = new EnumMap<OEEnvironment, String>(OEEnvironment.class);
    private final Map<OEEnvironment, Integer> serverPorts = new EnumMap<OEEnvironment, Integer>(OEEnvironment.class);
    private final Map<OEEnvironment, Map<Integer, String>> backupServerIPs = new EnumMap<OEEnvironment, Map<Integer, String>>(OEEnvironment.class);
    private final Map<OEEnvironment, Map<Integer, Integer>> backupServerPorts = new EnumMap<OEEnvironment, Map<Integer, Integer>>(OEEnvironment.class);

    public OEAuthentificationInfo() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The password of a plain login, or null when none was given. */
    public CryptStore getPasswordStore() {
        return passwordStore;
    }

    /** Keeps a copy of the store; a null store clears the password. */
    public void setPasswordStore(CryptStore passwordStore) {
        this.passwordStore = passwordStore == null ? null : new CryptStore(passwordStore);
    }

    public boolean isFederatedLogin() {
        return federatedLogin;
    }

    public void setIsFederatedLogin(boolean federatedLogin) {
        this.federatedLogin = federatedLogin;
    }

    /** Keeps a copy of the identity provider's access token; null clears it. */
    public void setFederatedToken(CryptStore token) {
        this.federatedTokenStore = token == null ? null : new CryptStore(token);
    }

    /** The access token a federated login sends, or null. */
    public CryptStore getFederatedTokenStore() {
        return federatedTokenStore;
    }

    /**
     * The token the login carries instead of a password, or null when there is none (so a plain
     * login without a password has to ask the user).
     */
    public CryptStore getToken() {
        if (federatedTokenStore == null || federatedTokenStore.isNullOrEmpty())
            return null;
        return federatedTokenStore;
    }

    /** The preferred environment; the one of the startup settings when none was set. */
    public OEEnvironment getPreferredEvironment() {
        return preferredEnvironment != null ? preferredEnvironment : UserDataImpl.getPreferredOEEnviroment();
    }

    public void setPreferredEnvironment(OEEnvironment preferredEnvironment) {
        this.preferredEnvironment = preferredEnvironment;
    }

    public String getServerConnectionFlavor() {
        return serverConnectionFlavor;
    }

    public void setServerConnectionFlavor(String serverConnectionFlavor) {
        this.serverConnectionFlavor = serverConnectionFlavor;
    }

    /** An extra component the logon dialog shows below its fields, or null. */
    public JComponent getAdditionalComponent() {
        return additionalComponent;
    }

    public void setAdditionalComponent(JComponent additionalComponent) {
        this.additionalComponent = additionalComponent;
    }

    /** The main server address of the environment; the startup setting when none was set. */
    public String getServerIPText(OEEnvironment environment) {
        String ip = serverIPs.get(environment);
        return ip != null ? ip : UserDataImpl.getOEAuthenticationIP(environment);
    }

    public void setServerIPText(OEEnvironment environment, String ip) {
        if (environment != null)
            serverIPs.put(environment, ip == null ? "" : ip.trim());
    }

    /** The main server port of the environment; the startup setting when none was set. */
    public int getServerPort(OEEnvironment environment) {
        Integer port = serverPorts.get(environment);
        return port != null ? port.intValue() : UserDataImpl.getOEAuthenticationPort(environment);
    }

    public void setServerPort(OEEnvironment environment, int port) {
        if (environment != null)
            serverPorts.put(environment, Integer.valueOf(port));
    }

    /** The address of backup server index of the environment; the startup setting when not set. */
    public String getBackupServerIPText(OEEnvironment environment, int index) {
        Map<Integer, String> ips = backupServerIPs.get(environment);
        String ip = ips == null ? null : ips.get(Integer.valueOf(index));
        return ip != null ? ip : UserDataImpl.getBackupOEAuthenticationIP(environment, index);
    }

    public void setBackupServerIPText(OEEnvironment environment, String ip, int index) {
        if (environment == null)
            return;
        Map<Integer, String> ips = backupServerIPs.get(environment);
        if (ips == null) {
            ips = new TreeMap<Integer, String>();
            backupServerIPs.put(environment, ips);
        }
        ips.put(Integer.valueOf(index), ip == null ? "" : ip.trim());
    }

    /** The port of backup server index of the environment; the startup setting when not set. */
    public int getBackupServerPort(OEEnvironment environment, int index) {
        Map<Integer, Integer> ports = backupServerPorts.get(environment);
        Integer port = ports == null ? null : ports.get(Integer.valueOf(index));
        if (port != null)
            return port.intValue();
        try {
            return UserDataImpl.getBackupOEAuthenticationPort(environment, index);
        } catch (NumberFormatException e) {
            return UserDataImpl.getOEAuthenticationPort(environment);
        }
    }

    public void setBackupServerPort(OEEnvironment environment, int port, int index) {
        if (environment == null)
            return;
        Map<Integer, Integer> ports = backupServerPorts.get(environment);
        if (ports == null) {
            ports = new TreeMap<Integer, Integer>();
            backupServerPorts.put(environment, ports);
        }
        ports.put(Integer.valueOf(index), Integer.valueOf(port));
    }

    /**
     * True when the preferred environment or any server set here differs from the startup
     * settings. Servers that were never set do not count.
     */
    public boolean isDirty() {
        if (preferredEnvironment != null && preferredEnvironment != UserDataImpl.getPreferredOEEnviroment())
            return true;
        for (Map.Entry<OEEnvironment, String> e : serverIPs.entrySet()) {
            if (!e.getValue().equals(UserDataImpl.getOEAuthenticationIP(e.getKey())))
                return true;
        }
        for (Map.Entry<OEEnvironment, Integer> e : serverPorts.entrySet()) {
            if (e.getValue().intValue() != UserDataImpl.getOEAuthenticationPort(e.getKey()))
                return true;
        }
        for (Map.Entry<OEEnvironment, Map<Integer, String>> e : backupServerIPs.entrySet()) {
            for (Map.Entry<Integer, String> b : e.getValue().entrySet()) {
                if (!b.getValue().equals(UserDataImpl.getBackupOEAuthenticationIP(e.getKey(), b.getKey().intValue())))
                    return true;
            }
        }
        for (Map.Entry<OEEnvironment, Map<Integer, Integer>> e : backupServerPorts.entrySet()) {
            for (Map.Entry<Integer, Integer> b : e.getValue().entrySet()) {
                int stored;
                try {
                    stored = UserDataImpl.getBackupOEAuthenticationPort(e.getKey(), b.getKey().intValue());
                } catch (NumberFormatException ex) {
                    return true;
                }
                if (b.getValue().intValue() != stored)
                    return true;
            }
        }
        return false;
    }

    /**
     * Writes the preferred environment and the servers set here into the startup settings and
     * saves them.
     */
    public void persistInfo() {
        Properties props = UserDataImpl.getStartupProperties();
        synchronized (UserDataImpl.class) {
            if (preferredEnvironment != null)
                props.setProperty(UserDataImpl.OE_PREFERRED_ENVIRONMENT, preferredEnvironment.name());
            for (Map.Entry<OEEnvironment, String> e : serverIPs.entrySet())
                props.setProperty(e.getKey().getPropertyKey() + UserDataImpl.OE_SERVER_ID_STRING, e.getValue());
            for (Map.Entry<OEEnvironment, Integer> e : serverPorts.entrySet())
                props.setProperty(e.getKey().getPropertyKey() + UserDataImpl.OE_SERVER_PORT_STRING, e.getValue().toString());
            for (Map.Entry<OEEnvironment, Map<Integer, String>> e : backupServerIPs.entrySet()) {
                for (Map.Entry<Integer, String> b : e.getValue().entrySet())
                    props.setProperty(e.getKey().getPropertyKey() + UserDataImpl.BACKUP_OE_SERVER_ID_STRING + backupSuffix(b.getKey()), b.getValue());
            }
            for (Map.Entry<OEEnvironment, Map<Integer, Integer>> e : backupServerPorts.entrySet()) {
                for (Map.Entry<Integer, Integer> b : e.getValue().entrySet())
                    props.setProperty(e.getKey().getPropertyKey() + UserDataImpl.BACKUP_OE_SERVER_PORT_STRING + backupSuffix(b.getKey()), b.getValue().toString());
            }
        }
        UserDataImpl.saveStartupProperties();
    }

    /** Backup 0 has the bare key, the others append their number. */
    private static String backupSuffix(Integer index) {
        return index.intValue() == 0 ? "" : index.toString();
    }

    /** Wipes the password and token held by this object. */
    public void destroy() {
        if (passwordStore != null)
            passwordStore.destroy();
        if (federatedTokenStore != null)
            federatedTokenStore.destroy();
    }
}
