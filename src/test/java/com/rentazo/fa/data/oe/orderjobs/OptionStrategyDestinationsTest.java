package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Spreads ticket offers the order server's destinations that take option strategies, which
 * are all the stand-in's.
 */
class OptionStrategyDestinationsTest
{
    @Test
    @Timeout(30)
    void spreadsTicketOffersTheStrategyDestinations() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertTrue(OEServerConnection.sendLogin(OEServerConnection.createConnection("127.0.0.1", server.getPort()),
                    "alice", new OEFieldPassword("alice1".toCharArray()), OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR));
            while (OEServerConnection.getDestinations() == null || !OEServerConnection.getDestinations().findDestinations().hasMoreElements())
            {
                Thread.sleep(50);
            }
            List<String> names = OptionStrategyUtils.getOptionStrategyDestinations().stream().map(OEFieldDestination::getDestination)
                    .collect(Collectors.toList());
            assertEquals(List.of("DEMO", "NSDQ"), names);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }
}
