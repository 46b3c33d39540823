package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.oe.OETrackingSummaryTableModel;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Order Tracking (the trade manager's right-click tracking window): its summary, fed every report
 * of two orders as the window is, shows what traded: the filled limit buy once at its price, and
 * nothing of the stop order that is only acknowledged.
 */
class OrderTrackingSummaryTest
{
    /**
     * Filled by the listener that StandInSession.collect registers, and drained by the test
     * thread.
     */
    private final BlockingQueue<OEMessage> reports = new LinkedBlockingQueue<>();

    /**
     * Builds an order for account 10001: IBM, trade type 1, 100 shares, with the price under the
     * field the caller gives (99 for the stop order, 61 for the limit order).
     */
    private static OEMessage order(String id, int type, int priceField, double price)
    {
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.addField(new OEFieldString(17, id));
        order.addField(new OEFieldLong(60, 10001));
        order.setSymbol("IBM");
        order.setTradeType(1);
        order.setOrderType(type);
        order.setNumShares(100);
        order.addField(new OEFieldPrice(priceField, price));
        order.addField(new OEFieldLong(25, 1));
        return order;
    }

    @Test
    void theSummaryShowsOnlyWhatTraded() throws Exception
    {
        LocalSettingsUser.install();
        // Keeps reports whose ID is 16 and that carry an order id in field 17, the field that
        // order() sets.
        StandInSession.collect(this, reports, message -> message.getID() == 16 && message.getString(17) != null);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Waits up to ten seconds for two accounts that are not read-only; on timeout it goes
            // on and sends the orders anyway.
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            OEServerConnection.sendMessage(order("S1", 3, 99, 150.0));
            OEServerConnection.sendMessage(order("L1", 1, 61, 140.25));

            OETrackingSummaryTableModel summary = new OETrackingSummaryTableModel(null);
            boolean filled = false;
            // Each report is fed in arrival order. The loop ends on the L1 report whose field 25
            // is 65316, and ten seconds without a report fails the test.
            while (!filled)
            {
                OEMessage report = reports.poll(10, TimeUnit.SECONDS);
                assertTrue(report != null, "the limit order did not fill");
                summary.addTradeSummary(report);
                filled = "L1".equals(report.getString(17)) && report.getLong(25).getInteger() == 65316;
            }
            // S1 adds no row; the one row is L1's 100 shares at 140.25.
            assertEquals(1, summary.getRowCount());
            assertEquals(100L, ((Number) summary.getValueAt(0, 2)).longValue());
            assertEquals("140.25", String.valueOf(summary.getValueAt(0, 3)));
        }
        finally
        {
            // Logs off and removes the listener registered under this test, so neither outlives
            // it.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
