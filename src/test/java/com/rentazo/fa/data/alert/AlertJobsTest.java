package com.rentazo.fa.data.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.template.AlertTemplate;
import com.rentazo.fa.data.alert.template.AlertTemplateCollection;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.alert.AlertServerMessageService;
import com.rentazo.fa.view.alert.orders.AlertExpressionComponent;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * The Alerts window's jobs against the order stand-in's alert service: the service's kinds and
 * templates load (a price template leaving its level for the user to give), a basic high alert
 * under the symbol's price fires on the stand-in's quote, an order alert made from the "Order
 * Filled" template fires when an order fills, and a basic alert without a symbol is not sent.
 */
class AlertJobsTest
{
    private final BlockingQueue<OEMessage> fired = new LinkedBlockingQueue<>();

    private static void await(BooleanSupplier condition, String what) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    private OEMessage nextFire() throws InterruptedException
    {
        OEMessage message = fired.poll(10, TimeUnit.SECONDS);
        assertNotNull(message, "no alert fired");
        return message;
    }

    @Test
    void priceAndOrderAlertsFire() throws Exception
    {
        LocalSettingsUser.install().setUserID("alice");
        StandInSession.collect(this, fired, message -> message.getID() == 0xC01C);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            AlertServerMessageService service = AlertServerMessageService.instance();
            service.setServiceAvailable(true);
            await(service::isAlertingStarted, "alerting did not start");
            assertNotNull(AlertOnTypeCollection.instance().getAlertOnTypeById(1));
            assertEquals(4, AlertTemplateCollection.instance().size());
            // a price template leaves its level to the user: the alert editor refuses its definition
            // until the level's placeholder is replaced
            AlertTemplate up = AlertTemplateCollection.instance().getAll().stream()
                    .filter(t -> "Price Crosses Up".equals(t.getTitle())).findFirst().get();
            assertFalse(new AlertExpressionComponent(new Alert(up.getMessage().deepCopy())).isCriteriaValid(new ArrayList<>(), false));

            Alert high = BasicAlertUtil.createBasicAlert("IBM", 1.0, "1", false, BasicAlertUtil.HIGH, null);
            high.addField(new OEFieldString(49292, "basic"));
            assertTrue(AlertServerMessageUtil.sendAddAlert(high.getMessage()));
            await(() -> AlertCollection.instance().getAlertById(high.getId()) != null, "the alert was not added");
            OEMessage fire = nextFire();
            assertEquals(high.getId(), fire.getString(49186));
            assertFalse(fire.getBooleanValue(49199), "a once-only alert stays active after firing");

            AlertTemplate filled = AlertTemplateCollection.instance().getAll().stream()
                    .filter(t -> "Order Filled".equals(t.getTitle())).findFirst().get();
            Alert onFill = filled.createSymbolAlertFromTemplate(null, null);
            assertTrue(AlertServerMessageUtil.sendAddAlert(onFill.getMessage()));
            await(() -> AlertCollection.instance().getAlertById(onFill.getId()) != null, "the order alert was not added");
            OEServerConnection.sendMessage(StandInSession.limitBuy("A1", 10001, "IBM", 140.25, 100));
            fire = nextFire();
            assertEquals(onFill.getId(), fire.getString(49186));
            assertEquals("IBM", fire.getString(19));

            Alert noSymbol = BasicAlertUtil.createBasicAlert(null, 1.0, "1", false, BasicAlertUtil.LOW, null);
            noSymbol.addField(new OEFieldString(49292, "basic"));
            assertFalse(AlertServerMessageUtil.sendAddAlert(noSymbol.getMessage()));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
