package com.rentazo.allocationBunching.abjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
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
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * The Allocation & Bunching window's messages against the order server: the allocation accounts
 * fill the window's commission map, two fills of one symbol become trades to allocate, they are
 * bunched, an allocation of more shares than the bunch has is refused, and one that fits is made.
 */
class TradesBunchedAndAllocatedTest
{
    private static final Set<Integer> WATCHED = Set.of(16, 73, 83, 231, 236, 339);

    private final BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();

    private OEMessage next(int id) throws InterruptedException
    {
        while (true)
        {
            OEMessage message = received.poll(10, TimeUnit.SECONDS);
            assertTrue(message != null, "no message " + id + " came back");
            if (message.getID() == id && (id != 16 || message.getLong(25).getInteger() == 65316))
            {
                return message;
            }
        }
    }

    private static OEMessage request(int id, int typeValue)
    {
        OEMessage message = OEMessageFactory.createOEMessage();
        message.setType(new OEFieldLong(id, typeValue));
        message.addField(new OEFieldLong(60, 10002));
        return message;
    }

    @Test
    void fillsAreBunchedAndAllocated() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, received, message -> WATCHED.contains(message.getID()));
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            for (int shares : new int[] { 100, 50 })
            {
                OEMessage order = OEMessageFactory.createOEMessage(23);
                order.addField(new OEFieldString(17, "AB" + shares));
                order.addField(new OEFieldLong(60, 10002));
                order.addField(new OEFieldString(24, "ALICE-MARGIN"));
                order.setSymbol("IBM");
                order.setTradeType(1);
                order.setOrderType(1);
                order.setNumShares(shares);
                order.addField(new OEFieldPrice(61, shares == 100 ? 125.0 : 128.0));
                order.addField(new OEFieldLong(25, 1));
                OEServerConnection.sendMessage(order);
                next(16);
            }

            OEServerConnection.sendMessage(request(341, 0));
            ABCommissionMap accounts = new ABCommissionMap();
            accounts.addNamePair(next(339), false);
            accounts.addNamePair(next(339), false);
            assertEquals(2, accounts.getHashMap().size());

            OEServerConnection.sendMessage(request(48, -4));
            OEMessage bunch = request(230, 0);
            bunch.addField(next(83).findField(85));
            bunch.addField(next(83).findField(85));
            OEServerConnection.sendMessage(bunch);
            next(231);
            next(231);
            OEMessage bunched = next(83);
            assertEquals(150, bunched.getLong(22).getInteger());
            assertEquals(126.0, bunched.getDouble(68).getDouble(), 1e-9);

            OEMessage allocation = bunched.deepCopy();
            allocation.setType(233);
            allocation.replaceField(new OEFieldLong(60, 10001));
            allocation.replaceField(new OEFieldString(24, "ALICE-CASH"));
            allocation.replaceField(new OEFieldLong(22, 200));
            OEServerConnection.sendMessage(allocation);
            assertEquals("The shares to allocate are more than the trade has left.", next(73).getString(45));

            allocation.replaceField(new OEFieldLong(22, 100));
            OEServerConnection.sendMessage(allocation);
            OEMessage allocated = next(236);
            assertEquals(List.of(100, 10001), List.of(allocated.getLong(84).getInteger(), allocated.getLong(60).getInteger()));
            assertEquals(100, next(83).getLong(84).getInteger());
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
