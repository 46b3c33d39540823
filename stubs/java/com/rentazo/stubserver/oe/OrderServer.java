/*
 * Stand-in for the order-entry server the trading program logs on to after its market-data logon
 * (OEServerIP / OEServerPort in startup.properties), which can't be had here. It speaks the
 * server side of the client's own order-entry protocol (com.rentazo.fa.data.oe): the SRP logon
 * against the password in its users file, keep-alive and time, the user's accounts, one service
 * with the destinations of its users file, orders that are acknowledged and filled or wait,
 * cancels and replaces, the pending-order (1021) and position (1003) queries of the trade
 * manager and the account windows and the account windows' order log (1017), all answered from
 * the book it keeps while it runs; and, from the tickets folder beside the users file, the
 * destinations' FIXatdl strategies, pairs destinations and IOIs (see TicketServices); and, from
 * alerts.txt beside the users file, the alert service (see AlertService) and the contingent order
 * strategies carried out against its prices (see ContingentOrders) and the analytics service that
 * computes each order's values from them (see AnalyticsService); and user defined strategies (see
 * UserStrategyService); and, from report-templates.xml beside the users file, the report service
 * (see ReportService).
 *     java -cp <classpath> com.rentazo.stubserver.oe.OrderServer <users file> <port>
 */
package com.rentazo.stubserver.oe;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.rentazo.stubserver.md.MarketDataServer;

/**
 * Accepts the client's connections; each is a {@link Session}. The users file (see {@link Users})
 * names the users, their passwords and accounts, and the destinations. What one session's orders
 * change reaches every session of a user who holds the account.
 */
public class OrderServer implements Closeable
{
    private static final Logger log = LoggerFactory.getLogger(OrderServer.class);

    private final Users users;
    private final TicketServices tickets;
    private final OrderBook book;
    private final Desk desk = new Desk();
    private final BackOffice backOffice = new BackOffice(this);
    private final Administration administration = new Administration(this);
    private final AlertService alerts;
    private final ContingentOrders contingentOrders;
    private final AnalyticsService analytics;
    private final ReportService reports;
    /** the environment the stand-ins serve, sent in the connected message (1639) */
    private final String environment;
    private final UserStrategyService userStrategies = new UserStrategyService(this);
    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final AtomicInteger connectionIds = new AtomicInteger(100);
    private final AtomicInteger queryIds = new AtomicInteger(1);

    public OrderServer(Path usersFile, int port) throws IOException
    {
        this.users = Users.read(usersFile);
        this.tickets = new TicketServices(usersFile.resolveSibling("tickets"));
        this.alerts = new AlertService(this, usersFile.resolveSibling("alerts.txt"));
        this.contingentOrders = new ContingentOrders(this, alerts.prices());
        this.analytics = new AnalyticsService(this, alerts.prices());
        this.book = new OrderBook(alerts.prices());
        this.reports = new ReportService(this, usersFile.resolveSibling("report-templates.xml"));
        this.environment = MarketDataServer.environment(usersFile.toAbsolutePath().getParent());
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections on a background thread until closed.
     */
    public OrderServer start()
    {
        Thread acceptThread = new Thread(this::acceptConnections, "OrderServer " + getPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    @Override
    public void close() throws IOException
    {
        serverSocket.close();
        alerts.close();
        contingentOrders.close();
        analytics.close();
        for (Session session : sessions)
        {
            session.close();
        }
    }

    private void acceptConnections()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                Socket socket = serverSocket.accept();
                Session session = new Session(this, socket, connectionIds.incrementAndGet());
                sessions.add(session);
                Thread thread = new Thread(() -> {
                    session.run();
                    sessions.remove(session);
                }, "OrderServer session " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                log.debug("accept ended: " + e.getLocalizedMessage());
            }
        }
    }

    String environment()
    {
        return environment;
    }

    Users users()
    {
        return users;
    }

    TicketServices tickets()
    {
        return tickets;
    }

    BackOffice backOffice()
    {
        return backOffice;
    }

    Administration administration()
    {
        return administration;
    }

    AlertService alerts()
    {
        return alerts;
    }

    AnalyticsService analytics()
    {
        return analytics;
    }

    ContingentOrders contingentOrders()
    {
        return contingentOrders;
    }

    ReportService reports()
    {
        return reports;
    }

    UserStrategyService userStrategies()
    {
        return userStrategies;
    }

    OrderBook book()
    {
        return book;
    }

    Desk desk()
    {
        return desk;
    }

    List<Session> sessions()
    {
        return sessions;
    }

    int nextQueryId()
    {
        return queryIds.getAndIncrement();
    }

    /**
     * Hands the order data of a change to every session that may see the account, which also
     * brings its queries up to date.
     */
    void publish(int account, List<WireMessage> reports)
    {
        for (Session session : sessions)
        {
            if (session.holds(account))
            {
                session.orderChanged(account, reports);
            }
        }
        desk.orderChanged(this, book.order(reports.get(0).getString(17)), reports);
        alerts.orderChanged(book.order(reports.get(0).getString(17)));
        contingentOrders.orderChanged(book.order(reports.get(0).getString(17)));
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 2)
        {
            System.err.println("usage: OrderServer <users file> <port>");
            System.exit(2);
        }
        OrderServer server = new OrderServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        log.info("order-entry stand-in for " + args[0] + " listening on port " + server.getPort());
        server.acceptConnections();
    }
}
