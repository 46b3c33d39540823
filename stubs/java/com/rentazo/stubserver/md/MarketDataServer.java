/*
 * Stand-in for the market-data ("authentication") server that the trading program
 * (com.rentazo.fa.applet.AllApplet) logs on to, which can't be had here. It speaks the server
 * side of the protocol as the client's NSubConnection, NConnection and ServerWriteQueue read and
 * write it: the six connections of one logon on one port, the Diffie-Hellman key exchange, the
 * SRP-6a logon of user@domain against a verifier made from the user's password, the secondary
 * connections' token logon and the login response with the user's features; then request frames
 * answered by the handlers registered by (group, message), in reply ticks.
 *
 * Its users, symbols and settings folder are named on the command line; everything it answers is
 * computed from them and from what the client sends. The logon handlers (settings lists and
 * bodies, kept in the settings folder, exchange and currency lists, and the other lists the
 * client waits for before its main window opens) are registered by StartupReplies and
 * SettingsStore; more handlers plug in with register.
 *
 *     java -cp <classpath> com.rentazo.stubserver.md.MarketDataServer <users file> <symbols file> <settings folder> <port>
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarketDataServer
{
    private final UserList users;
    private final SymbolList symbols;
    private final Path settingsFolder;
    /** the environment the stand-ins serve, sent to the program as login setting 562 */
    private final String environment;
    private final Map<Integer, RequestHandler> handlers = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket serverSocket;

    public MarketDataServer(UserList users, SymbolList symbols, Path settingsFolder)
    {
        this.users = users;
        this.symbols = symbols;
        this.settingsFolder = settingsFolder;
        // from the users file's folder, where its .changed file is, as the order stand-in finds it
        this.environment = environment(users.changed.toAbsolutePath().getParent());
        StartupReplies.register(this);
        SettingsStore.register(this);
        Instruments instruments = FeedHandlers.register(this).instruments();
        Scans.register(this, instruments);
        Metals.register(this, instruments);
        FutureContracts.register(this, instruments);
        UserStrategies.register(this, instruments);
        UserProfiles.register(this);
        AddressTest.register(this);
        DisclaimerStore.register(this);
        FieldServer.register(this, instruments);
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 4)
        {
            System.err.println("usage: MarketDataServer <users file> <symbols file> <settings folder> <port>");
            System.exit(2);
        }
        MarketDataServer server = new MarketDataServer(new UserList(Paths.get(args[0])), new SymbolList(Paths.get(args[1])),
            Paths.get(args[2]));
        int port = server.start(Integer.parseInt(args[3]));
        server.log("market-data stand-in listening on port " + port);
    }

    /**
     * Makes handler answer every request of that group and message; a later one replaces it.
     */
    public void register(int group, int message, RequestHandler handler)
    {
        handlers.put(key(group, message), handler);
    }

    private static int key(int group, int message)
    {
        return (group << 16) | (message & 0xFFFF);
    }

    /**
     * Listens on the port (0 takes a free one) and accepts connections on a thread of its own;
     * returns the port.
     */
    public int start(int port) throws IOException
    {
        serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(this::accept, "md-accept");
        acceptor.setDaemon(false);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    private void accept()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                Thread reader = new Thread(new ClientConnection(this, socket), "md-connection");
                reader.setDaemon(true);
                reader.start();
            }
            catch (IOException e)
            {
                if (!serverSocket.isClosed())
                {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /**
     * Stops listening and ends every logon.
     */
    public void stop() throws IOException
    {
        serverSocket.close();
        for (Session session : sessions)
        {
            for (String description : new String[] { Session.QUOTE, Session.DOB, Session.HISTORY, Session.OPTION,
                Session.MISC, Session.SECURE })
            {
                ClientConnection connection = session.getConnection(description);
                if (connection != null)
                {
                    connection.close();
                }
            }
        }
    }

    void dispatch(Session session, Request request) throws IOException
    {
        RequestHandler handler = handlers.get(key(request.getGroup(), request.getMessage()));
        if (handler == null)
        {
            log("unanswered " + request);
            return;
        }
        handler.handle(session, request);
    }

    Session openSession(UserList.User user)
    {
        Session session = new Session(this, user, random.nextLong());
        sessions.add(session);
        return session;
    }

    /**
     * The open logon of that token and user, which a secondary connection joins, or null.
     */
    Session findSession(long token, String userName, String domain)
    {
        for (Session session : sessions)
        {
            if (session.getToken() == token && session.getUser().name.equals(userName)
                && session.getUser().domain.equals(domain))
            {
                return session;
            }
        }
        return null;
    }

    void sessionEnded(Session session)
    {
        sessions.remove(session);
        log("logged off " + session.getUser().name + "@" + session.getUser().domain);
    }

    /**
     * The open logons.
     */
    public List<Session> getSessions()
    {
        return new ArrayList<>(sessions);
    }

    public UserList getUsers()
    {
        return users;
    }

    public SymbolList getSymbols()
    {
        return symbols;
    }

    public Path getSettingsFolder()
    {
        return settingsFolder;
    }

    public String getEnvironment()
    {
        return environment;
    }

    /**
     * The name of the environment both stand-ins serve, which the program compares before it opens
     * its HTML tickets: the first line that is not a comment of environment.txt beside a
     * stand-in's data folder (stubs/data beside stubs/data/md and stubs/data/oe).
     *
     * @return the name, or null when there is no such file
     */
    public static String environment(Path dataFolder)
    {
        Path file = dataFolder.resolveSibling("environment.txt");
        try
        {
            return !Files.isRegularFile(file) ? null : Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                    .map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#")).findFirst().orElse(null);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The port it listens on.
     */
    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    void log(String line)
    {
        System.out.println(line);
    }
}
