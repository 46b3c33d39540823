package com.rentazo.fa.data.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * The analytics of a filled order, as the Performance vs Benchmark chart subscribes them, from the
 * order stand-in's analytics service: the field definitions arrive, and the order's times and
 * benchmark prices (arrival mid, VWAP over its life) are near the symbol's price.
 */
class OrderAnalyticsTest
{
    /**
     * The condition is checked before each 50 ms sleep and once more after the 15 second limit, so
     * the assertion sees its latest value.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    @Test
    void filledOrderHasItsBenchmarks() throws Exception
    {
        LocalSettingsUser.install().setUserID("alice");
        Analytics analytics = AnalyticsFactory.getInstance();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // Definitions are asked for before the order is sent and subscribed, and the wait
            // below ends once "VWAP Term" is known.
            analytics.getFieldDefinitions(null);
            await(() -> analytics.getFieldDefinitionForName("VWAP Term") != null, "no analytics field definitions");

            OEServerConnection.sendMessage(StandInSession.limitBuy("AN1", 10001, "IBM", 140.25, 100));

            // Both callbacks do nothing; results are read by polling getFieldValue instead.
            AnalyticsListener listener = new AnalyticsListener()
            {
                @Override
                public void analyticsDataReceived(Object data)
                {
                }

                @Override
                public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields)
                {
                }
            };
            assertNotNull(analytics.subscribeOrder("AN1", listener, Set.of(5, 84, 300, 320)));
            await(() -> analytics.getFieldValue("AN1", 320) != null && analytics.getFieldValue("AN1", 84) != null
                    && analytics.getFieldValue("AN1", 300) != null, "no analytics of the order");

            assertEquals(10001, analytics.getFieldValue("AN1", 84).getAccountNumber());
            long arrival = analytics.getFieldValue("AN1", 5).getNumber().longValue();
            long firstFill = analytics.getFieldValue("AN1", 320).getNumber().longValue();
            // The two values must be in order and under 5,000 apart; for example 1000 and 3500
            // pass, 3500 and 1000 do not.
            assertTrue(arrival <= firstFill && firstFill - arrival < 5_000, arrival + " to " + firstFill);
            // With a delta of 10, any value from 130.25 to 150.25 passes.
            assertEquals(140.25, analytics.getFieldValue("AN1", 84).getNumber().doubleValue(), 10);
            assertEquals(140.25, analytics.getFieldValue("AN1", 300).getNumber().doubleValue(), 10);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }
}
