package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMFieldBundle;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Trade Manager's targets: after orders placed against a target fill, the target's Avg Price
 * is the average of their fill prices, weighted by their shares.
 */
class TargetAveragePriceTest
{
    private final BlockingQueue<OEMessage> targets = new LinkedBlockingQueue<>();

    private OEMessage nextTarget() throws InterruptedException
    {
        OEMessage target = targets.poll(10, TimeUnit.SECONDS);
        assertNotNull(target, "no target came back");
        return target;
    }

    @Test
    void aTargetsAveragePriceIsThatOfItsFills() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, targets, message -> message.getID() == 36896 || message.getID() == 36898);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001)).build()
                    .toOrderMessage(0x7a7a0002), 1022);
            OEMessage request = OEMessageFactory.createOEMessage(36897);
            request.addField(new OEFieldLong(60, 10001));
            request.setSymbol("KO");
            request.setTradeType(1);
            request.setNumShares(300);
            request.addField(new OEFieldPrice(61, 55.0));
            OEServerConnection.sendMessage(request, 1022);
            long id = nextTarget().getLongValue(36903);
            for (OEMessage order : new OEMessage[] { StandInSession.limitBuy("K1", 10001, "KO", 50.0, 100),
                StandInSession.limitBuy("K2", 10001, "KO", 53.0, 200) })
            {
                order.addField(new OEFieldLong(36903, id));
                OEServerConnection.sendMessage(order);
            }
            OEMessage target = nextTarget();
            while (target.getLongValue(36876) != 300)
            {
                target = nextTarget();
            }
            String avgPrice = TMFields.getFieldByStringKey(TMFieldBundle.CB_AVERAGE_PRICE)
                    .calculateComponentValue(new TargetCalculatorProvider("t", target, SymbolDataFactory.newInstance("KO")))
                    .getDisplayString();
            assertEquals("52.00", avgPrice);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
