/*
 * Tests that an algo order's strategy parameters travel to the order server and back. It logs
 * alice on to an OrderServer and waits until the FIXatdl strategy cache has loaded and the DEMO
 * destination is known. It sets VWAP parameters, saves them into a ticket and copies the ticket's
 * fields into a SingleOrderAction, which builds the message that is sent. Order data messages (ID
 * 16) are gathered into a queue. The test reads the echo of the sent order, then the
 * acknowledgement, and compares their field-1097 parameter strings. It then sends the ticket
 * itself as a change and checks the replaced order.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * An algo order: the DEMO destination's FIXatdl VWAP strategy, loaded at logon, writes its
 * parameters into a ticket's order; the ticket hands the order to its order action field by field,
 * as the order ticket does, and the order the action sends reaches the order server with every
 * strategy parameter; a change of the working order's parameters and size comes back with the new
 * ones.
 */
class AlgoOrderTest
{
    @Test
    @Timeout(30)
    void algoOrderReachesTheServerWithItsParameters() throws Exception
    {
        BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();
        LocalSettingsUser.install();
        // Only messages with ID 16 are queued; the listener registered under this is removed in
        // finally.
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Waits on three things: the cache's load, the destination list, and DEMO in it. There
            // is no deadline here; @Timeout(30) ends the loop.
            while (!AlgoStrategyFixXmlCache.getInstance().isLoadComplete() || OEServerConnection.getDestinations() == null
                    || OEServerConnection.getDestinations().findDestination("DEMO") == null)
            {
                Thread.sleep(50);
            }
            // The same strategy object is saved into the ticket twice, so later parameter changes
            // reach the change message through it.
            AlgoStrategy vwap = AlgoStrategyFixXmlCache.getInstance()
                    .getAlgoStrategy(OEServerConnection.getDestinations().findDestination("DEMO"), "VWAP");
            AlgoParameterDataFixXml parameters = (AlgoParameterDataFixXml) vwap.getAlgoParameterData();
            parameters.getParameterValue("MaxPct").setWireValue("10");
            parameters.getParameterValue("MinPct").setWireValue("5");

            OEMessage ticket = OEMessageFactory.createOEMessage(23);
            ticket.addField(new OEFieldLong(60, 10001));
            ticket.addField(new OEFieldString(24, "ALICE-CASH"));
            ticket.addField(new OEFieldString(42, "DEMO"));
            ticket.setSymbol("IBM");
            ticket.setTradeType(1);
            // a stop above the market, so that the order stays working
            ticket.setOrderType(2);
            ticket.setNumShares(100);
            ticket.addField(new OEFieldPrice(61, 140.25));
            // The third argument is false for a new order; the change below passes true.
            vwap.saveTo(ticket, null, false, false);

            SingleOrderAction action = new SingleOrderAction();
            action.initAction();
            // Copies every field into the action's attributes, keyed by field ID and converted by
            // OrderAttributeFactory.
            Enumeration<?> fields = ticket.getFields();
            while (fields.hasMoreElements())
            {
                OEField field = (OEField) fields.nextElement();
                // These four IDs are left out. 25 is the field the replies carry as the action: 1
                // for the order as sent, 2 for the acknowledgement.
                if (field.getID() == 25 || field.getID() == 51 || field.getID() == 49 || field.getID() == 435)
                {
                    continue;
                }
                action.getAttributes().put(field.getID(), OrderAttributeFactory.oeAttributeFactory(field, true));
            }
            // The message sent is the one the action builds from its attributes, not the ticket.
            OEServerConnection.sendMessage(action.createOEMessage());

            // the order as sent (action 1) comes back first, then its acknowledgement
            OEMessage acknowledged = orderData.poll(10, TimeUnit.SECONDS);
            // poll returns null after 10 s; assertTrue stops the test before getLong would be
            // called on null.
            assertTrue(acknowledged != null, "no order data came back");
            assertEquals(1, acknowledged.getLong(25).getInteger());
            acknowledged = orderData.poll(10, TimeUnit.SECONDS);
            assertTrue(acknowledged != null, "the order was not acknowledged");
            assertEquals(2, acknowledged.getLong(25).getInteger());
            // The list comparison is order-sensitive. Each entry is a field-1097 string such as
            // "MaxPct~7621=10", in the order the fields appear in the message.
            assertEquals(List.of("MaxPct~7621=10", "MinPct~7622=5", "strategyIdentifier~7620=VWAP"), parameters(acknowledged));

            // a change of its parameters and size, saved to the order as a change ticket saves them
            parameters.getParameterValue("MaxPct").setWireValue("30");
            parameters.getParameterValue("MinPct").setWireValue("12");
            // Carries the acknowledgement's field 17 onto the ticket before it is sent as a
            // change.
            ticket.addField(acknowledged.findField(17));
            // The change goes out with action 9 and is expected back as 11.
            ticket.replaceField(new OEFieldLong(25, 9));
            ticket.setNumShares(250);
            vwap.saveTo(ticket, null, true, false);
            // The change is sent as the ticket itself, without going through an action.
            OEServerConnection.sendMessage(ticket);
            OEMessage replaced = orderData.poll(10, TimeUnit.SECONDS);
            assertTrue(replaced != null, "the order was not replaced");
            assertEquals(11, replaced.getLong(25).getInteger());
            // Field 22 carries the new size, 250.
            assertEquals(250, replaced.getLong(22).getInteger());
            assertEquals(List.of("MaxPct~7621=30", "MinPct~7622=12", "strategyIdentifier~7620=VWAP"), parameters(replaced));
        }
        finally
        {
            // Logs off even when an assertion fails.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Collects the trimmed text of every field 1097 of the order, in message order. It returns an
     * empty list when the order has none.
     */
    private static List<String> parameters(OEMessage order)
    {
        List<String> parameters = new ArrayList<>();
        for (OEField field : order.findFieldsIterable(1097))
        {
            parameters.add(field.getDataAsString().trim());
        }
        return parameters;
    }
}
