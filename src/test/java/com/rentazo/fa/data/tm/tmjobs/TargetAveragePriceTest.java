/*
 * Runs Trade Manager target scenarios against a local OrderServer, logged on as alice through
 * StandInSession. Each networked test registers listeners, keyed to this instance, that push
 * chosen received message ids into one blocking queue. It then sends target requests and orders
 * and reads the queue in arrival order until it reaches the reply it expects. Queries are told
 * apart by the number passed to toOrderMessage, which comes back as each reply's type. Every
 * networked test logs off and removes its listeners in finally. The last test builds a target
 * update message with no server at all.
 */
package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMFieldBundle;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.targetmerge.TargetMerger;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.plugin.targetManager.TargetRecord;
import com.rentazo.stubserver.oe.OrderServer;
import com.rentazo.util.OEMessageUtil;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Trade Manager's targets: after orders placed against a target fill, the target's Avg Price
 * is the average of their fill prices, weighted by their shares; a portfolio's tab lists only the
 * targets of that portfolio and the orders placed against them; target merging's opportunities
 * come one group per symbol, and a merge makes one target of the group's.
 */
class TargetAveragePriceTest
{
    /**
     * Every listener of a test feeds this queue. JUnit creates a new instance for each test method
     * by default, so each test starts with an empty queue.
     */
    private final BlockingQueue<OEMessage> targets = new LinkedBlockingQueue<>();

    private OEMessage nextTarget() throws InterruptedException
    {
        // Waits at most 10 seconds for the next collected message. The assertion then fails the
        // test instead of letting it block.
        OEMessage target = targets.poll(10, TimeUnit.SECONDS);
        assertNotNull(target, "no target came back");
        return target;
    }

    /** The symbols of the messages collected until the one that ends a query (its id), which must come. */
    private Set<String> symbolsUntil(int end) throws InterruptedException
    {
        List<String> symbols = new ArrayList<>();
        // Every collected message before the first one with the end id is taken, whatever its id.
        // The end message itself is consumed but not added.
        for (OEMessage message = nextTarget(); message.getID() != end; message = nextTarget())
        {
            symbols.add(message.getSymbol());
        }
        // Set.copyOf drops duplicates and order, and throws if any message had a null symbol.
        return Set.copyOf(symbols);
    }

    @Test
    void aPortfoliosTabListsOnlyItsTargetsAndTheirOrders() throws Exception
    {
        LocalSettingsUser.install();
        // On the default event key, only messages 36896 and 36921 are kept.
        StandInSession.collect(this, targets, message -> message.getID() == 36896 || message.getID() == 36921);
        // Replies on the pending event key are kept only when their id is 26918 or 26921.
        StandInSession.collect("OEPendingServerMessageReceivedEvent", this, targets,
                message -> message.getID() == 26918 || message.getID() == 26921);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001)).build()
                    .toOrderMessage(0x7a7a0003), 1022);
            // This first query drains what account 10001 already holds, so later reads see only
            // this test's replies.
            symbolsUntil(36921);
            // Creates a KO target in portfolio "Mine" and a GE target in "Other" for account
            // 10001. Each is followed by a stop buy at 999.0 that carries the new target's id in
            // field 36903.
            for (String[] made : new String[][] { { "KO", "Mine" }, { "GE", "Other" } })
            {
                OEMessage request = OEMessageFactory.createOEMessage(36897);
                request.addField(new OEFieldLong(60, 10001));
                request.setSymbol(made[0]);
                request.setTradeType(1);
                request.setNumShares(100);
                request.addField(new OEFieldPortfolioId("alice", made[1]));
                OEServerConnection.sendMessage(request, 1022);
                OEMessage order = StandInSession.stopBuy(made[0] + "1", 10001, made[0], 999.0, 100);
                // Takes the next queued message as the reply to the request just sent, so nothing
                // else may arrive between them.
                order.addField(new OEFieldLong(36903, nextTarget().getLongValue(36903)));
                OEServerConnection.sendMessage(order);
            }
            // This stop buy carries no target id, so it must appear in neither listing below.
            OEServerConnection.sendMessage(StandInSession.stopBuy("A1", 10001, "AAPL", 999.0, 100));
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001))
                    .portfolioName("alice~Mine").build().toOrderMessage(0x7a7a0004), 1022);
            // A query limited to portfolio "alice~Mine" must list only the KO target, not GE.
            assertEquals(Set.of("KO"), symbolsUntil(36921));
            OEServerConnection.sendMessage(PendingQueryRequest.builder().accountNumbers(List.of(10001))
                    .portfolioName("alice~Mine").queryTargetAllOrders(true).build().toOrderMessage(0x7a7a0005), 1021);
            // The pending query, with queryTargetAllOrders set, must return orders for KO only:
            // the GE order belongs to "Other" and the AAPL order to no target.
            assertEquals(Set.of("KO"), symbolsUntil(26921));
        }
        finally
        {
            // Logs off and removes both listeners even on failure, so a later test does not
            // receive this test's messages.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            EventRegistry.removeListener("OEPendingServerMessageReceivedEvent", this);
        }
    }

    /** The targets (36896) of the query of the id that come until its complete (36921), which must come. */
    private List<OEMessage> targetsOf(int queryId) throws InterruptedException
    {
        List<OEMessage> found = new ArrayList<>();
        // Stops only at a 36921 whose type equals queryId; messages tagged with other queries are
        // read and dropped. For example, a late 36896 from query 0x7a7a0006 is skipped while
        // reading 0x7a7a0007.
        for (OEMessage message = nextTarget(); message.getID() != 36921 || message.getType().getDataAsInt() != queryId;
                message = nextTarget())
        {
            if (message.getType().getDataAsInt() == queryId)
            {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    void mergeOpportunitiesComeOneGroupPerSymbolAndMergeIntoOneTarget() throws Exception
    {
        LocalSettingsUser.install();
        StandInSession.collect(this, targets, message -> message.getID() == 36896 || message.getID() == 36921);
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001, 10002)).build()
                    .toOrderMessage(0x7a7a0006), 1022);
            targetsOf(0x7a7a0006);
            // Creates an IBM target of 200 shares on 10001, an IBM target of 150 on 10002 and a KO
            // target of 300 on 10001. Each request sets field 65505 to 0.
            for (Object[] made : new Object[][] { { 10001, "IBM", 200 }, { 10002, "IBM", 150 }, { 10001, "KO", 300 } })
            {
                OEMessage request = OEMessageFactory.createOEMessage(36897);
                request.addField(new OEFieldLong(60, (int) made[0]));
                request.setSymbol((String) made[1]);
                request.setTradeType(1);
                request.setNumShares((int) made[2]);
                request.addField(new OEFieldLong(65505, 0));
                OEServerConnection.sendMessage(request, 1022);
                // Consumes the reply to each request so that it is not read as part of the
                // opportunities query.
                nextTarget();
            }
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001, 10002))
                    .isMergeOpportunities(true).build().toOrderMessage(0x7a7a0007), 1022);
            List<OEMessage> group = targetsOf(0x7a7a0007);
            // Only the two IBM targets form a group, and the single KO target does not appear.
            assertEquals(List.of("IBM", "IBM"), group.stream().map(OEMessage::getSymbol).toList());
            // The merged row must show "2" in both fields 65505 and 65494.
            OEMessage mergedRow = TargetMerger.mergeTargets(List.copyOf(group), null, "ALICE-MARGIN").toOEMessage().deepCopy();
            assertEquals(List.of("2", "2"), List.of(OEMessageUtil.getDisplayString(65505, mergedRow),
                    OEMessageUtil.getDisplayString(65494, mergedRow)));
            // The merge request is sent for account 10002 at price 120.0 and lists each grouped
            // target's id from field 36903.
            OEMessage merge = OEMessageFactory.createOEMessage(36980);
            merge.addField(new OEFieldLong(60, 10002));
            merge.addField(new OEFieldPrice(61, 120.0));
            group.forEach(target -> merge.addField(new OEFieldLong(36903, target.getLongValue(36903))));
            OEServerConnection.sendMessage(merge);
            OEMessage merged = nextTarget();
            // Skips replies until a target arrives tagged with the first query's id 0x7a7a0006 and
            // account 10002.
            while (merged.getType().getDataAsInt() != 0x7a7a0006 || merged.getLongValue(60) != 10002)
            {
                merged = nextTarget();
            }
            // The merged target keeps the symbol IBM and holds 350 = 200 + 150 shares, with 2 in
            // field 65505.
            assertEquals(List.of("IBM", 350L, 2L), List.of(merged.getSymbol(), merged.getLongValue(22), merged.getLongValue(65505)));
            OEServerConnection.sendMessage(PortfolioQueryRequest.builder().accountNumbers(List.of(10001, 10002))
                    .isMergeOpportunities(true).build().toOrderMessage(0x7a7a0008), 1022);
            // After the merge, no group is left, so the repeated opportunities query returns no
            // targets.
            assertEquals(List.of(), targetsOf(0x7a7a0008));
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }

    @Test
    void aTargetsAveragePriceIsThatOfItsFills() throws Exception
    {
        LocalSettingsUser.install();
        // This test collects targets (36896) and messages 36898, with no query end.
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
            // The target's id is read from the next collected message's field 36903 and then
            // attached to both orders.
            long id = nextTarget().getLongValue(36903);
            // Two limit buys of KO against the target, 100 shares at 50.0 and 200 at 53.0.
            for (OEMessage order : new OEMessage[] { StandInSession.limitBuy("K1", 10001, "KO", 50.0, 100),
                StandInSession.limitBuy("K2", 10001, "KO", 53.0, 200) })
            {
                order.addField(new OEFieldLong(36903, id));
                OEServerConnection.sendMessage(order);
            }
            OEMessage target = nextTarget();
            // Waits for a target reply whose field 36876 holds 300, the two orders' 100 + 200
            // shares together.
            while (target.getLongValue(36876) != 300)
            {
                target = nextTarget();
            }
            // Worked value: (100 × 50.0 + 200 × 53.0) / 300 = 15600 / 300 = 52.00.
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

    /** A change to a target sends the target's external notes in the external notes field. */
    @Test
    void aTargetsUpdateSendsItsExternalNotes()
    {
        // Needs no server: the update message is built only from the record and KO's symbol data.
        LocalSettingsUser.install();
        TargetRecord record = new TargetRecord();
        record.setPortfolioTarget(true);
        record.setPortfolioTargetID(7L);
        record.setNotes("desk only");
        record.setExternalNotes("for the broker");
        SymbolData symbolData = SymbolDataFactory.newInstance("KO");
        OEMessage update = new TargetPluginServiceImpl(false).getUpdateTargetMessage(record, symbolData);
        // The expected field depends on the symbol data: 1321 when it is an option or a stock,
        // otherwise 1320.
        assertEquals("for the broker", update.getString(symbolData.isOption() || symbolData.isStock() ? 1321 : 1320));
    }
}
