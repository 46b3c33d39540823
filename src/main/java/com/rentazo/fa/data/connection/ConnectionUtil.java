package com.rentazo.fa.data.connection;

import com.rentazo.connection.ServerInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.util.Util;

import java.util.Properties;
import java.util.TreeSet;

/**
 * The text that tells support about this program and its connections: the about box, the debug
 * report and the system check read it from here.
 */
public final class ConnectionUtil {

    /**
     * The heading of the applications part of the system information, and the name of the folder
     * under the startup directory's temp folder that applications keep their data in.
     */
    public static final String APPLICATIONS = "Applications";

    private static final String lineSeparator = System.lineSeparator();

    private ConnectionUtil() {
    }

    /**
     * Every system property, sorted by name, one "name : value" a line.
     */
    public static String getSystemProperties() {
        StringBuilder output = new StringBuilder("** System Properties **").append(lineSeparator);
        Properties properties = System.getProperties();
        for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
            output.append(key).append(" : ").append(properties.getProperty(key)).append(lineSeparator);
        }
        output.append(lineSeparator);
        return output.toString();
    }

    /**
     * The user, the servers this program is connected to, the versions of the program and of
     * Java, and the operating system, followed by the {@link #APPLICATIONS} heading line and the
     * applications under it.
     *
     * @param dataSrc      the user's settings source
     * @param inClientMode true in the trading program, where the market data and order entry
     *                     connections are listed instead of the settings server
     */
    public static String getSystemInfoString(SettingsDataSource dataSrc, boolean inClientMode) {
        StringBuilder info = new StringBuilder();
        if (dataSrc != null) {
            info.append("User ID: ").append(dataSrc.getUserID()).append(lineSeparator);
            info.append("Domain: ").append(dataSrc.getDomain()).append(lineSeparator);
            info.append("Authentication Server: ").append(dataSrc.getAuthServerName()).append(lineSeparator);
            // The trading program keeps its settings on the market data server, and its
            // settings source has no settings server to name (asking for one throws).
            if (!inClientMode) {
                info.append("Settings Server: ").append(dataSrc.getSSServerName()).append(':').append(dataSrc.getSSPort())
                        .append(lineSeparator);
            }
        }
        if (inClientMode) {
            NServerConnection marketData = dataSrc instanceof DataSource ? ((DataSource) dataSrc).getCurrentServerConnection() : null;
            info.append("Market Data Server: ").append(describe(marketData)).append(lineSeparator);
            NServerConnection orderEntry = OEServerConnection.isConnected() ? OEServerConnection.getCurrentConnection() : null;
            info.append("Order Entry Server: ").append(describe(orderEntry)).append(lineSeparator);
        }
        info.append("Version: ").append(Util.getVersionString()).append(lineSeparator);
        info.append("JRE Version: ").append(System.getProperty("java.version")).append(" (")
                .append(System.getProperty("java.vendor")).append(')').append(lineSeparator);
        info.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                .append(" (").append(System.getProperty("os.arch")).append(')').append(lineSeparator);
        Runtime runtime = Runtime.getRuntime();
        info.append("Memory: ").append((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)).append(" MB used of ")
                .append(runtime.maxMemory() / (1024 * 1024)).append(" MB").append(lineSeparator);
        info.append(APPLICATIONS).append(lineSeparator);
        info.append(IdeaLinkBundle.PROGRAM_NAME).append(' ').append(Util.getRentazoJarVersion()).append(lineSeparator);
        if (inClientMode) {
            info.append("Launcher: ").append(UserData.getLauncherReleaseVersion()).append(lineSeparator);
        }
        return info.toString();
    }

    private static String describe(NServerConnection connection) {
        if (connection == null || connection.getServerInfo() == null) {
            return "not connected";
        }
        ServerInfo serverInfo = connection.getServerInfo();
        return serverInfo.getIpAddress() + ":" + serverInfo.getPort();
    }
}
