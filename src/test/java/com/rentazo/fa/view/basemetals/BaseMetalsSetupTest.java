package com.rentazo.fa.view.basemetals;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * carol, whose CAROL-FX account also trades base metals, logs on to the order stand-in: the Base
 * Metals ticket's own setup check finds her base metals account and a destination routing base
 * metals orders, so the ticket goes on to open.
 */
class BaseMetalsSetupTest
{
    @Test
    @Timeout(30)
    void carolHasABaseMetalsAccountAndRoute() throws Exception
    {
        LocalSettingsUser.install();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "carol", "carol1");
            while (OEServerConnection.getAccountCollection() == null
                    || OEServerConnection.getAccountCollection().getAccountList().size() < 2
                    || OEServerConnection.getDestinations() == null
                    || OEServerConnection.getDestinations().getDestinationList().isEmpty())
            {
                Thread.sleep(50);
            }
            assertTrue(BaseMetalsUtil.isValidBaseMetalsSetup());
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }
}
