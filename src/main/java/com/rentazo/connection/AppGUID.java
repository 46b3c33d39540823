package com.rentazo.connection;

import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The GUID that identifies this client to the servers. The programs running on one machine share
 * one GUID, which the local GUID server hands out: a client asks it on this machine's loopback
 * address at GUID_SERVER_PORT and reads one line back. Until one is had, getGUID asks again on
 * each call and answers an empty string, so a client that finds no GUID server can start its own.
 * A GUID given on the command line is used as it is.
 */
public class AppGUID {

    /** The port of the local GUID server. */
    public static final int GUID_SERVER_PORT = 18761;

    private static final int CONNECT_TIMEOUT = 2000;

    private static final AppGUID instance = new AppGUID();

    private static volatile String programArgumentGuid;

    private volatile String guid;

    public static AppGUID getInstance() {
        return instance;
    }

    public static void setProgramArgumentGuid(String appGuid) {
        programArgumentGuid = appGuid;
    }

    public String getGUID() {
        if (programArgumentGuid != null && !programArgumentGuid.isEmpty()) {
            return programArgumentGuid;
        }
        if (guid == null) {
            guid = requestGUID();
        }
        return guid == null ? "" : guid;
    }

    private static String requestGUID() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), GUID_SERVER_PORT), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line != null && !line.trim().isEmpty()) {
                return line.trim();
            }
        } catch (IOException e) {
            StringOut.println("GUID server not reached: " + e.getMessage());
        }
        return null;
    }
}
