package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A user logs on to the order server through the program's own order connection and trades: an
 * order fills, a stop order is replaced and then canceled, and an order for no shares is refused,
 * each answered with the order data the account windows read.
 */
class OrderServerSessionTest
{
    private final BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();

    private OEMessage next() throws InterruptedException
    {
        OEMessage message = orderData.poll(10, TimeUnit.SECONDS);
        assertTrue(message != null, "no order data came back");
        return message;
    }

    private static OEMessage order(String id, int type, double price, int shares)
    {
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.addField(new OEFieldString(17, id));
        order.addField(new OEFieldLong(60, 10001));
        order.addField(new OEFieldString(24, "ALICE-CASH"));
        order.setSymbol("IBM");
        order.setTradeType(1);
        order.setOrderType(type);
        order.setNumShares(shares);
        order.addField(new OEFieldPrice(61, price));
        order.addField(new OEFieldLong(25, 1));
        return order;
    }

    @Test
    void ordersFillWaitAreReplacedCanceledAndRefused() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            long end = System.currentTimeMillis() + 10_000;
            while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertEquals(2, OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size());

            OEServerConnection.sendMessage(order("T1", 1, 125.25, 100));
            assertEquals(2, next().getLong(25).getInteger());
            OEMessage fill = next();
            assertEquals(65316, fill.getLong(25).getInteger());
            assertEquals(100, fill.getLong(36).getInteger());
            assertEquals(125.25, fill.getDouble(62).getDouble());

            OEMessage stop = order("T2", 2, 130.0, 100);
            stop.addField(new OEFieldPrice(63, 130.0));
            OEServerConnection.sendMessage(stop);
            OEMessage working = next();
            assertEquals(100, working.getLong(37).getInteger());
            assertTrue(OEMessage.canEdit(working) && OEMessage.canCancel(working));

            OEMessage replace = OEMessageFactory.createOEMessage(23);
            replace.append(working);
            replace.replaceField(new OEFieldLong(25, 9));
            replace.replaceField(new OEFieldLong(22, 200));
            OEServerConnection.sendMessage(replace);
            OEMessage replaced = next();
            assertEquals(11, replaced.getLong(25).getInteger());
            assertEquals(200, replaced.getLong(37).getInteger());

            OEServerConnection.sendMessage(OEMessageFactory.createCancelMessage(replaced, null));
            OEMessage canceled = next();
            assertEquals(6, canceled.getLong(25).getInteger());
            assertEquals(0, canceled.getLong(37).getInteger());
            assertEquals(200, canceled.getLong(35).getInteger());

            OEServerConnection.sendMessage(order("T3", 1, 125.25, 0));
            OEMessage refused = next();
            assertEquals(14, refused.getLong(25).getInteger());
            assertEquals("Quantity must be more than 0.", refused.getString(45));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
