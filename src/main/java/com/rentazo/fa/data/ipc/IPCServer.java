/*
 * The client's local IPC host, which other programs on this machine connect to. It opens the endpoint on this machine's loopback address
 * (port 18762) and speaks the program's own
 * PipeMessage JSON, one message a line: each program that connects is answered
 * connection-established, and each message it sends is logged by type. AllApplet starts it on
 * Windows when -DuseIPCServer=true.
 */
package com.rentazo.fa.data.ipc;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.ipc.model.PipeMessage;
import com.rentazo.ipc.model.PredefinedMessageTypes;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class IPCServer
{
    private static final int PORT = 18762;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static ServerSocket serverSocket;

    private IPCServer()
    {
    }

    /**
     * Starts the server once; a later call does nothing.
     */
    public static synchronized void startServer() throws IOException
    {
        if (serverSocket != null)
        {
            return;
        }
        final ServerSocket socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        serverSocket = socket;
        Thread acceptThread = new Thread(() -> {
            while (!socket.isClosed())
            {
                try
                {
                    Socket client = socket.accept();
                    Thread clientThread = new Thread(() -> serve(client), "IPCServer client");
                    clientThread.setDaemon(true);
                    clientThread.start();
                }
                catch (IOException e)
                {
                    StringOut.println("IPCServer: " + e.getMessage());
                }
            }
        }, "IPCServer");
        acceptThread.setDaemon(true);
        acceptThread.start();
        StringOut.println("IPCServer: listening on port " + PORT);
    }

    private static void serve(Socket client)
    {
        try (Socket s = client;
             BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)))
        {
            OutputStream out = s.getOutputStream();
            PipeMessage hello = new PipeMessage(PredefinedMessageTypes.CONNECTION_ESTABLISHED, "");
            out.write((MAPPER.writeValueAsString(hello) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.trim().isEmpty())
                {
                    continue;
                }
                PipeMessage message = MAPPER.readValue(line, PipeMessage.class);
                StringOut.println("IPCServer: received " + message.type);
            }
        }
        catch (IOException e)
        {
            StringOut.println("IPCServer: client ended, " + e.getMessage());
        }
    }
}
