package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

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
            StandInSession.logOn(server, "alice", "alice1");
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
