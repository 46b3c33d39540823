package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A multi-leg spread (MLS) order: the JPM-MLS destination and its extra information (366) reach the
 * program at logon, its Difference strategy is offered with a ticket and a pricer, and the order
 * the MLS ticket sends (parent with its legs, the spread limit in the field the destination names
 * for "Spread Limit") is acknowledged and filled at that limit.
 */
class MultiLegSpreadOrderTest
{
    @Test
    @Timeout(30)
    void mlsOrderFillsAtItsSpreadLimit() throws Exception
    {
        BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();
        LocalSettingsUser.install();
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            int limitField = 0;
            while (limitField == 0 || OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().isEmpty())
            {
                Thread.sleep(50);
                limitField = spreadLimitField();
            }
            MLSStrategyCache.initialize();
            assertNotNull(MLSStrategyCache.getBroker("JPM-MLS"));
            assertNotNull(MLSStrategyCache.createPricer("JPM-MLS", "Difference"));

            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().get(0);
            OEMessage order = DataOEMessageFactory.createOEMessage(23, account);
            order.addField(new OEFieldAction(1));
            order.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            order.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            order.addField(new OEFieldLong(60, account.getAccountNumber()));
            order.addField(new OEFieldString(42, "JPM-MLS"));
            order.addField(new OEFieldString(106, "Difference"));
            order.addField(new OEFieldOrderType(0));
            order.addField(new OEFieldLong(678, 2));
            order.addField(new OEFieldString(19, "IBM"));
            order.addField(new OEFieldTradeType(1));
            order.addField(new OEFieldLong(22, 10));
            order.addField(new OEFieldString(limitField, "-140.25"));
            String[] symbols = { "IBM", "MSFT" };
            for (int i = 0; i < symbols.length; i++)
            {
                OEMessage leg = OEMessageFactory.createOrderLeg(i, null);
                leg.addField(new OEFieldString(19, symbols[i]));
                leg.addField(new OEFieldTradeType(i == 0 ? 1 : 2));
                leg.addField(new OEFieldLong(22, 10));
                order.addField(new OEFieldMessage(leg.getBytes()));
            }
            OEServerConnection.sendMessage(order);

            assertEquals(2, next(orderData).getLong(25).getInteger());
            OEMessage fill = next(orderData);
            assertEquals(65316, fill.getLong(25).getInteger());
            assertEquals(-140.25, fill.getDouble(62).getDouble());
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /** @return the order field of the destination's "Spread Limit" parameter, 0 until it came */
    private static int spreadLimitField()
    {
        var info = OEServerConnection.getOEDestinationExtraInfoMapping().getInfo("JPM-MLS", "Difference");
        List<OEDestinationExtraInfoEntry> entries = info == null ? List.of() : info.getEntryList();
        for (OEDestinationExtraInfoEntry entry : entries)
        {
            if ("Spread Limit".equals(entry.getTitle()))
            {
                return entry.getCustomFixMessageID();
            }
        }
        return 0;
    }

    private static OEMessage next(BlockingQueue<OEMessage> orderData) throws InterruptedException
    {
        OEMessage message = orderData.poll(10, TimeUnit.SECONDS);
        assertTrue(message != null, "no order data came back");
        return message;
    }
}
