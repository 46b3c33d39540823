package com.rentazo.fa.data.guid;

import com.rentazo.connection.AppGUID;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The local GUID server, started by a client that found none. It listens on this machine's
 * loopback address at AppGUID.GUID_SERVER_PORT and answers each connection with one line, the
 * GUID it made when it started, so the programs on this machine share one GUID (see AppGUID).
 */
public final class GUIDServer
{
    private static ServerSocket serverSocket;

    private GUIDServer()
    {
    }

    /**
     * Starts the server once; a later call while it runs does nothing. If the port is taken the
     * failure is logged and no server runs.
     */
    public static synchronized void startServer()
    {
        if (serverSocket != null)
        {
            return;
        }
        final String guid = UUID.randomUUID().toString();
        try
        {
            final ServerSocket socket = new ServerSocket(AppGUID.GUID_SERVER_PORT, 50, InetAddress.getLoopbackAddress());
            serverSocket = socket;
            Thread acceptThread = new Thread(() -> serve(socket, guid), "GUIDServer");
            acceptThread.setDaemon(true);
            acceptThread.start();
        }
        catch (IOException e)
        {
            StringOut.println("GUIDServer: cannot listen on port " + AppGUID.GUID_SERVER_PORT + ": " + e.getMessage());
        }
    }

    /**
     * Stops the server; does nothing when none runs.
     */
    public static synchronized void stopServer()
    {
        if (serverSocket == null)
        {
            return;
        }
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            StringOut.printException(e);
        }
        serverSocket = null;
    }

    private static void serve(ServerSocket socket, String guid)
    {
        final byte[] line = (guid + "\n").getBytes(StandardCharsets.UTF_8);
        while (!socket.isClosed())
        {
            try (Socket client = socket.accept())
            {
                OutputStream out = client.getOutputStream();
                out.write(line);
                out.flush();
            }
            catch (IOException e)
            {
                // accept fails once stopServer closes the socket; other failures end one client only
                if (!socket.isClosed())
                {
                    StringOut.println("GUIDServer: " + e.getMessage());
                }
            }
        }
    }
}
