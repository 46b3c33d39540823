package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Account+ against the order stand-in: the Closed Positions view's rows after part of a position is
 * closed, an option's open position and trade, and the entry time of a working order in Orders
 * Pending.
 */
class ClosedPositionsAndEntryTimeTest
{
    private OrderServer server;

    @BeforeEach
    void logOn() throws Exception
    {
        LocalSettingsUser.install();
        server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(server, "alice", "alice1");
        long end = System.currentTimeMillis() + 10_000;
        while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
    }

    @AfterEach
    void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        if (server != null)
        {
            server.close();
        }
    }

    /** Close 50% of a position: the closed half is a closed position row the view keeps. */
    @Test
    void theClosedPartOfAPositionIsAClosedPosition() throws Exception
    {
        BlockingQueue<OEMessage> fills = new LinkedBlockingQueue<>();
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
        OEServerConnection.sendMessage(StandInSession.limitBuy("C1", 10001, "IBM", 140, 100));
        OEMessage sell = StandInSession.limitBuy("C2", 10001, "IBM", 139.85, 50);
        sell.setTradeType(2);
        OEServerConnection.sendMessage(sell);
        for (int i = 0; i < 2; i++)
        {
            assertTrue(fills.poll(10, TimeUnit.SECONDS) != null, "the orders did not fill");
        }

        MessageTableRowAdaptor closed = closedRow();
        // the Closed Positions view drops a row without shares (OEClosedPositionsView.newAddClosedMessage)
        assertTrue(closed.hasPosition());
        assertEquals(50, closed.getLong(65284).getInteger());
        assertEquals(140, ((OEFieldPrice) closed.getOrderMessage().findField(24601)).getDouble(), 0.001);
        assertEquals(139.85, ((OEFieldPrice) closed.getOrderMessage().findField(24595)).getDouble(), 0.001);
    }

    /** A short covered lower is a gain: its closed row is a short (87 = 4) of side 3. */
    @Test
    void aClosedShortIsAShort() throws Exception
    {
        BlockingQueue<OEMessage> fills = new LinkedBlockingQueue<>();
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
        OEMessage sellShort = StandInSession.limitBuy("S1", 10001, "KO", 62.13, 60);
        sellShort.setTradeType(3);
        OEServerConnection.sendMessage(sellShort);
        // bought back as a buy to cover (99), as baskets and click trading send it
        OEMessage cover = StandInSession.limitBuy("S2", 10001, "KO", 61.96, 60);
        cover.setTradeType(99);
        OEServerConnection.sendMessage(cover);
        for (int i = 0; i < 2; i++)
        {
            assertTrue(fills.poll(10, TimeUnit.SECONDS) != null, "the orders did not fill");
        }
        OEMessage closed = closedRow().getOrderMessage();
        // OEClosedPositionsView.calcProfitLoss negates the P&L of a short only of side 3
        assertTrue(closed.isShort(), "the closed short is not a short");
        assertEquals(3, closed.getTradeType());
    }

    /**
     * A position that changed side (bought 200, sold short 300, bought 120) closed a long and
     * covered a short: a closed row each, whose shares, entry and exit give its own P&L, and which
     * a second Account+ of the account, sharing the first one's query, is given too.
     */
    @Test
    void aPositionThatChangedSideHasAClosedRowPerSide() throws Exception
    {
        BlockingQueue<OEMessage> fills = new LinkedBlockingQueue<>();
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
        OEServerConnection.sendMessage(StandInSession.limitBuy("G1", 10001, "GE", 11.39, 200));
        OEMessage sellShort = StandInSession.limitBuy("G2", 10001, "GE", 11.385, 300);
        sellShort.setTradeType(3);
        OEServerConnection.sendMessage(sellShort);
        OEServerConnection.sendMessage(StandInSession.limitBuy("G3", 10001, "GE", 11.40, 120));
        for (int i = 0; i < 3; i++)
        {
            assertTrue(fills.poll(10, TimeUnit.SECONDS) != null, "the orders did not fill");
        }
        BlockingQueue<MessageTableRowAdaptor> first = positionRows(2, 24587);
        for (int i = 0; i < 2; i++)
        {
            assertTrue(first.poll(10, TimeUnit.SECONDS) != null, "not a closed row per side");
        }

        BlockingQueue<MessageTableRowAdaptor> second = positionRows(2, 24587);
        Map<Integer, OEMessage> bySide = new HashMap<>();
        for (int i = 0; i < 2; i++)
        {
            MessageTableRowAdaptor row = second.poll(10, TimeUnit.SECONDS);
            assertTrue(row != null, "the closed long and the closed short are not both held");
            bySide.put(row.getOrderMessage().getTradeType(), row.getOrderMessage());
        }
        assertEquals(Set.of(1, 3), bySide.keySet());
        // OEClosedPositionsView.calcProfitLoss: (exit - entry) x shares, negated for a short of side 3
        assertEquals(-1.00, closedPL(bySide.get(1)), 0.001);
        assertEquals(-1.50, closedPL(bySide.get(3)), 0.001);
    }

    private static double closedPL(OEMessage closed)
    {
        double pl = (((OEFieldPrice) closed.findField(24595)).getDouble() - ((OEFieldPrice) closed.findField(24601)).getDouble())
                * closed.getLong(65284).getInteger();
        return closed.isShort() && closed.getTradeType() == 3 ? -pl : pl;
    }

    /** The first closed position row of account 10001, as Account+ queries it. */
    private MessageTableRowAdaptor closedRow() throws InterruptedException
    {
        MessageTableRowAdaptor closed = positionRows(2, 24587).poll(10, TimeUnit.SECONDS);
        assertTrue(closed != null, "no closed position row");
        return closed;
    }

    /** The rows of the message type an Account+ view's position query (of its type) gets. */
    private static BlockingQueue<MessageTableRowAdaptor> positionRows(int queryType, int rowType)
    {
        OEMessage search = OEMessageFactory.createOEMessage();
        search.addField(new OEFieldLong(248, 1));
        search.addField(new OEFieldLong(60, 10001));
        BlockingQueue<MessageTableRowAdaptor> rows = new LinkedBlockingQueue<>();
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(search, queryType), new PositionDataListener() {
            public void queryUpdate(PositionEvent event)
            {
                Object update = event.getUpdateEvent().getUpdate();
                if (update instanceof MessageTableRowAdaptor && ((MessageTableRowAdaptor) update).getOrderMessage().getID() == rowType)
                {
                    rows.add((MessageTableRowAdaptor) update);
                }
            }

            public int getQueryType()
            {
                return queryType;
            }

            public boolean validateMessage(OEMessage message)
            {
                return true;
            }

            public void lostConnection()
            {
            }
        });
        return rows;
    }

    /**
     * 3 calls bought as the option ticket sends them (security type 245 = 2, contract size 1298):
     * Open Positions shows the contracts (65369) and values the 300 shares they stand for (65284),
     * and Trade History's summary counts the trade's contracts (Total Contracts Traded).
     */
    @Test
    void anOptionPositionAndTradeCarryItsContractsAndTheirShares() throws Exception
    {
        OEMessage buy = StandInSession.limitBuy("O1", 10001, "IBMC1927150.000", 5.20, 3);
        buy.addField(new OEFieldLong(245, 2));
        buy.addField(new OEFieldLong(1298, 100));
        OEServerConnection.sendMessage(buy);

        OEMessage open = positionRows(1, 24586).poll(10, TimeUnit.SECONDS).getOrderMessage();
        assertTrue(open != null && open.isOption(), "no open option position");
        assertEquals(3, open.getLong(65369).getInteger());
        assertEquals(300, open.getLong(65284).getInteger());
        OEMessage trade = positionRows(4, 24589).poll(10, TimeUnit.SECONDS).getOrderMessage();
        assertTrue(trade != null && trade.isOption(), "no option trade");
        assertEquals(3, trade.getLong(65369).getInteger());
    }

    /** Orders Pending: a working order's row carries when it was placed, not when the list was sent. */
    @Test
    void aWorkingOrderCarriesTheTimeItWasPlaced() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.stopBuy("E1", 10001, "AAPL", 190, 200));
        BlockingQueue<OEMessage> orders = new LinkedBlockingQueue<>();
        OEMessage search = OEMessageFactory.createPendingQueryMessage(List.of(10001), null, null, null, null, 1);
        PendingDataCollection.getInstance().submitQuery(PendingQuery.newQuery(search, 1), new PendingDataListener() {
            public void queryUpdate(PendingEvent event)
            {
                OEMessage message = event.getOrderMessage();
                if (message != null && message.getID() == 26918)
                {
                    orders.add(message);
                }
            }

            public int getQueryType()
            {
                return 1;
            }

            public boolean validateMessage(OEMessage message)
            {
                return true;
            }

            public void lostConnection()
            {
            }
        });
        OEMessage working = orders.poll(10, TimeUnit.SECONDS);
        assertTrue(working != null, "no working order");
        // the pending view's entry time is the order sent time (789) before the message's time (110)
        assertTrue(working.findField(789) instanceof OEFieldDateTime, "the order has no time it was placed");
        long placed = ((OEFieldDateTime) working.findField(789)).getTime();
        assertTrue(placed <= ((OEFieldDateTime) working.findField(110)).getTime());
    }
}
