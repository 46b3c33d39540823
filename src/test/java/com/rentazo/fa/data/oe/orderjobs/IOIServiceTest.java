/*
 * Logs on to a running order server and waits for its destinations. It then refreshes the IOI
 * collection and checks that the IBM indication is active and actionable. It also checks that its
 * broker maps to an IOI destination.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOISubCollection;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.ioi.IOITrade;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * The IOI window's collection, refreshed from the order server's IOI service, holds the day's
 * indications, and an IOI is traded at the destination that takes its broker's IOIs.
 */
class IOIServiceTest
{
    @Test
    @Timeout(30)
    void indicationsArriveAndTradeAtTheirBrokersDestination() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // No time limit of its own; the 30 s test timeout ends the wait.
            while (OEServerConnection.getDestinations() == null || !OEServerConnection.getDestinations().findDestinations().hasMoreElements())
            {
                Thread.sleep(50);
            }
            // The sub-collection is taken before refreshData, so the refreshed indications land in
            // it; its listener does nothing.
            IOISubCollection view = IOICollection.getInstance().getSubCollection(subCollection -> {
            });
            IOICollection.getInstance().refreshData();
            // Waits for four indications from the server's data.
            while (view.getMessages().size() < 4)
            {
                Thread.sleep(50);
            }
            List<IOIMessage> iois = view.getMessages();
            // Field 623 holds the symbol; get() throws if no IBM indication came.
            IOIMessage ibm = iois.stream().filter(ioi -> "IBM".equals(ioi.getField(623).getData())).findFirst().get();
            assertEquals("DEMOBRKR", ibm.getField(625).getData());
            assertTrue(!ibm.isExpired() && ibm.isActionable());
            assertEquals("IOIDESK", IOITrade.mapBrokerToDestination("DEMOBRKR"));
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }
}
