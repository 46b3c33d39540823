package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.view.tm.overview.OverviewInfo;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Trade Manager's Portfolio Overview: its summarized query of the account's portfolios is
 * answered with a summary of the portfolio "Tech", read as the overview's row: its two targets,
 * their shares and their value at the targets' prices; the target in no portfolio is not counted.
 */
class PortfolioOverviewTest
{
    private final BlockingQueue<OEMessage> summaries = new LinkedBlockingQueue<>();

    private static OEMessage target(String symbol, int shares, double price, String portfolio)
    {
        OEMessage target = OEMessageFactory.createOEMessage(36897);
        target.addField(new OEFieldLong(60, 10001));
        target.setSymbol(symbol);
        target.setTradeType(1);
        target.setNumShares(shares);
        target.addField(new OEFieldPrice(61, price));
        if (portfolio != null)
        {
            target.addField(new OEFieldPortfolioId("alice", portfolio));
        }
        return target;
    }

    @Test
    void theOverviewSumsAPortfoliosTargets() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, summaries, message -> message.getID() == 36929);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(target("GE", 500, 11.40, "Tech"), 1022);
            OEServerConnection.sendMessage(target("IBM", 200, 150.0, "Tech"), 1022);
            OEServerConnection.sendMessage(target("MSFT", 100, 30.0, null), 1022);
            PortfolioQueryRequest query = PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .isSummarizedQuery(true).build();
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0001), 1022);

            OEMessage summary = summaries.poll(10, TimeUnit.SECONDS);
            assertNotNull(summary, "no portfolio summary came back");
            PortfolioSummaryData tech = OverviewInfo.createPortfolioSummaryDataFromMessage(summary);
            assertEquals("alice~Tech", tech.getPortfolioId());
            assertEquals(2, tech.getPortfolioTargetCount());
            assertEquals(700, tech.getShares());
            assertEquals(35700.0, tech.getProjectedCost(), 0.001);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
