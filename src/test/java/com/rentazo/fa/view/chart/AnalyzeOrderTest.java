package com.rentazo.fa.view.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.chart.ChartOrderTabularTableModel.COLUMN;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Analyze Order's order table, as the chart fills it from an order report of the order stand-in,
 * with alice logged on to both stand-ins.
 */
class AnalyzeOrderTest
{
    @TempDir
    static Path settings;
    static MarketDataServer marketData;
    static OrderServer orders;
    static UserData user;
    static final BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        StandInSession.collect(AnalyzeOrderTest.class, orderData, message -> message.getID() == 16);
        orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(orders, "alice", "alice1");
    }

    @AfterAll
    static void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", AnalyzeOrderTest.class);
        orders.close();
        user.dispose();
        marketData.stop();
    }

    /** The Side column shows the buy and the Order Type column the stop. */
    @Test
    @Timeout(30)
    void orderTypeColumnShowsTheOrderType() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.stopBuy("A1", 10001, "GE", 12, 200));
        OEMessage report = orderData.poll(10, TimeUnit.SECONDS);
        while (report != null && report.getLong(25).getInteger() != 2)
        {
            report = orderData.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull(report, "the stop was not acknowledged");

        ChartOrderList list = new ChartOrderList();
        ChartOrderTabularTableModel table = new ChartOrderTabularTableModel(list);
        table.addColumn(COLUMN.SIDE);
        table.addColumn(COLUMN.ORDER_TYPE);
        list.add(report, table, () -> { });
        assertEquals("Buy", table.getValueAt(0, 0));
        assertEquals("STOP", table.getValueAt(0, 1));
    }
}
