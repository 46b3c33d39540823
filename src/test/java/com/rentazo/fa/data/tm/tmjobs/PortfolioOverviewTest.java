package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.view.oe.consolidator.auxiliary.CreateEntry;
import com.rentazo.fa.view.tm.overview.OverviewInfo;
import com.rentazo.stubserver.oe.OrderServer;

import ca.odell.glazedlists.swing.DefaultEventTableModel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Trade Manager's Portfolio Overview: its summarized query of the account's portfolios is
 * answered with a summary of the portfolio "Tech", read as the overview's row: its two targets,
 * their shares and their value at the targets' prices; the target in no portfolio is not counted.
 */
class PortfolioOverviewTest
{
    /**
     * Each queue is filled by one test's listener and drained by that test's thread.
     */
    private final BlockingQueue<OEMessage> summaries = new LinkedBlockingQueue<>();
    private final BlockingQueue<OEMessage> targets = new LinkedBlockingQueue<>();

    /**
     * Builds a target message for account 10001, trade type 1, with the price in field 61. The
     * portfolio id field is added only when a portfolio is named, so a null portfolio gives a
     * target in no portfolio.
     */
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
        // Only messages with ID 36929 are queued, the summary reply this test reads.
        StandInSession.collect(this, summaries, message -> message.getID() == 36929);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(target("GE", 500, 11.40, "Tech"), 1022);
            OEServerConnection.sendMessage(target("IBM", 200, 150.0, "Tech"), 1022);
            // MSFT goes in no portfolio, so it must not be counted in Tech.
            OEServerConnection.sendMessage(target("MSFT", 100, 30.0, null), 1022);
            PortfolioQueryRequest query = PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .isSummarizedQuery(true).build();
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0001), 1022);

            OEMessage summary = summaries.poll(10, TimeUnit.SECONDS);
            assertNotNull(summary, "no portfolio summary came back");
            // Expected totals: 2 targets; 500 + 200 = 700 shares; and 500 * 11.40 + 200 * 150.0 =
            // 5,700 + 30,000 = 35,700.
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

    /** @return whether the overview's table comes to hold rows that pass the test, within ten seconds */
    private static boolean shows(OverviewInfo overview, Predicate<DefaultEventTableModel<PortfolioSummaryData>> rows)
            throws Exception
    {
        @SuppressWarnings("unchecked")
        DefaultEventTableModel<PortfolioSummaryData> model =
                (DefaultEventTableModel<PortfolioSummaryData>) overview.getJTable().getModel();
        // The one-element array lets the lambda on the event thread hand back its result. The
        // check repeats every 50 ms until it passes or ten seconds go by.
        boolean[] shown = new boolean[1];
        for (long end = System.currentTimeMillis() + 10000; !shown[0] && System.currentTimeMillis() < end; Thread.sleep(50))
        {
            SwingUtilities.invokeAndWait(() -> shown[0] = rows.test(model));
        }
        return shown[0];
    }

    /**
     * 100 of the 400 KO of "Tech" filled: a newly opened Overview's row shows 25 %Complete, as the
     * stand-in sent it; after Refresh the row comes back.
     */
    @Test
    void theOverviewShowsThePercentCompleteSentAndFillsAgainAfterRefresh() throws Exception
    {
        LocalSettingsUser.install();
        // Queues the target replies, those with IDs 36896 and 36898.
        StandInSession.collect(this, targets, message -> message.getID() == 36896 || message.getID() == 36898);
        OverviewInfo overview = new OverviewInfo();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The plain, unsummarized query goes out before the target is sent.
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001)).build()
                    .toOrderMessage(0x7a7a0003), 1022);
            OEServerConnection.sendMessage(target("KO", 400, 55.0, "Tech"), 1022);
            // The first target reply supplies the value of field 36903, which is copied onto the
            // limit buy.
            OEMessage target = targets.poll(10, TimeUnit.SECONDS);
            assertNotNull(target, "no target came back");
            OEMessage order = StandInSession.limitBuy("T1", 10001, "KO", 50.0, 100);
            order.addField(new OEFieldLong(36903, target.getLongValue(36903)));
            OEServerConnection.sendMessage(order);
            // Reads target replies until one shows field 36876 at 100, the 100 filled of 400,
            // which the overview must show as 100 / 400 = 25 %Complete.
            while (target.getLongValue(36876) != 100)
            {
                target = targets.poll(10, TimeUnit.SECONDS);
                assertNotNull(target, "the target's fill did not come back");
            }

            overview.setQueryParameters(QueryParameters.builder().accountNumbers(List.of(10001)).build());
            assertTrue(shows(overview, rows -> rows.getRowCount() == 1 && rows.getElementAt(0).getPercentComplete() == 25),
                    "the row does not show 25 %Complete");
            overview.refreshQuery();
            // An empty task queued after the refresh returns only once the event thread has run
            // the tasks queued before it.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(shows(overview, rows -> rows.getRowCount() == 1), "the Overview stays empty after Refresh");
        }
        finally
        {
            overview.dispose();
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    /**
     * Returns the first component, in depth-first order starting with the given one, whose name
     * matches; get throws NoSuchElementException when none does.
     */
    private static Component named(Component component, String name)
    {
        return components(component).filter(c -> name.equals(c.getName())).findFirst().get();
    }

    /**
     * Yields the component itself followed by all its descendants, each parent before its
     * children.
     */
    private static Stream<Component> components(Component component)
    {
        return Stream.concat(Stream.of(component), component instanceof Container
                ? Arrays.stream(((Container) component).getComponents()).flatMap(c -> components(c)) : Stream.empty());
    }

    /**
     * The Create Portfolio wizard's Add Entry dialog, opened with no row: its fields stand in one
     * column beside their labels, the symbol above the account.
     */
    @Test
    void theWizardsAddEntryDialogListsItsFieldsInOneColumn() throws Exception
    {
        LocalSettingsUser.install();
        Component[] fields = new Component[2];
        // Built on the event thread. A checked exception from initComponents is wrapped so it can
        // leave the lambda, and the dialog is disposed whether or not the lookups succeed.
        SwingUtilities.invokeAndWait(() -> {
            CreateEntry entry = new CreateEntry(null);
            try
            {
                entry.initComponents(null);
                fields[0] = named(entry, "oe.add.entry.field.symbol");
                fields[1] = named(entry, "oe.add.entry.combo.account");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            finally
            {
                entry.dispose();
            }
        });
        // The same x puts both fields in one column; the smaller y puts the symbol above the
        // account.
        assertEquals(fields[0].getX(), fields[1].getX());
        assertTrue(fields[0].getY() < fields[1].getY(), "the symbol is not above the account");
    }
}
