package com.rentazo.fa.data.tm.tmjobs;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.field.TMFieldBundle;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalancePanel;
import com.rentazo.stubserver.oe.OrderServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Paths;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The trade manager's position and order columns, as the table shows them. */
class PositionColumnsTest {

    /**
     * Shared IBM symbol holding only a previous close of 10.00; cell and column use it unless
     * another symbol is passed.
     */
    private static SymbolGroup ibm;

    @BeforeAll
    static void symbol() {
        // Installs the local settings user before the IBM symbol is built.
        LocalSettingsUser.install();
        ibm = symbol("IBM", 121, 10.00);  // previous close 10.00
    }

    /** A symbol of the table with one price, its previous close (121) or last trade (116), and no quote. */
    private static SymbolGroup symbol(String name, int priceId, double value) {
        SymbolData symbolData = SymbolDataFactory.newInstance(name);
        // Prices are stored as value * 25600, rounded: 10.00 gives 256000, and 172.02 gives
        // 4403712.
        symbolData.setServerPriceBase(22);
        PriceAD price = new PriceAD(symbolData, priceId);
        price.setValue(Math.round(value * 25600));
        symbolData.putAttribute(price);
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(symbolData).build();
        return SymbolGroup.builder(RequestSymbolKey.from(symbolData)).primary(key).isMock(true).build();
    }

    /**
     * Message of the given type, keyed by id through szMSG_KEY; each test sets the other fields it
     * needs.
     */
    private static OEMessage row(int type, String id) {
        OEMessage message = OEMessageFactory.createOEMessage(type);
        message.setString(OEFieldIDs.szMSG_KEY, id);
        return message;
    }

    /**
     * Value of a field over a group of rows against the IBM symbol, as display text.
     */
    private static String column(String fieldKey, List<? extends OrderMessage> rows) {
        UnitComposite group = UnitComposite.create("group", ibm, List.of(), List.copyOf(rows), List.of());
        return TMFields.getFieldByStringKey(fieldKey).calculateCompositeValue(group).getDisplayString();
    }

    private static String cell(String fieldKey, OEMessage row) {
        return cell(fieldKey, row, ibm);
    }

    /**
     * Value of a field for one row and symbol, as display text.
     */
    private static String cell(String fieldKey, OEMessage row, SymbolGroup symbol) {
        return TMFields.getFieldByStringKey(fieldKey).calculateComponentValue(new OrderCalculatorProvider("r", row, symbol)).getDisplayString();
    }

    /**
     * A row's symbol whose data request never completes, checked every second as the table does:
     * the row waits for it five seconds, then shows without it.
     */
    @Test
    void aSymbolWhoseDataNeverCompletesIsWaitedForFiveSeconds() throws Exception {
        SymbolData symbolData = SymbolDataFactory.newInstance("XYZ");
        CompleteSymbolKey key = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).symbolData(symbolData).build();
        SymbolGroup xyz = SymbolGroup.builder(RequestSymbolKey.from(symbolData)).primary(key).build();
        // Checks once a second for up to eight seconds and stops as soon as the symbol reports
        // complete. The request never completes, so completion here has to come from the
        // five-second wait.
        for (int second = 0; second < 8 && !xyz.isSymbolComplete(); second++) {
            Thread.sleep(1000);
        }
        assertTrue(xyz.isSymbolComplete());
    }

    /**
     * The Position view's query by order (24616 bit 2048) against the order stand-in: AAPL bought 40
     * at 172.30 and 4 IBM calls at 25.10, of which 1 sold at 25.60; MSFT bought 60 at 281.00 and 40
     * at 282.00, then 70 sold at 283.00. The view keeps the last row of each order id, as its
     * position channel does; that row values what the order still holds once the later orders
     * closed the oldest shares first (the stock at its shares, the calls at 300 shares), and its
     * Day P&L is what the order made today, a close the P&L it realized.
     */
    @Test
    void theRowOfEachOrderByOrderCarriesItsOpenSharesAndTodaysEntryPrice() throws Exception {
        BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();
        // Every position message is queued, whatever its ID; the read loop below picks out the
        // rows.
        EventRegistry.addListener("OMSPositionMessageReceivedEvent", new EREventListener(this) {
            @Override
            public void doEvent(EventObject event) {
                received.add(((OEMessageReceivedEvent) event).getMessage());
            }
        });
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("B1", 10001, "AAPL", 172.30, 40));
            OEMessage call = StandInSession.limitBuy("B2", 10001, "IBMA2128130.000", 25.10, 4);
            // The call orders carry fields 245 and 1298 set to 2 and 100, and the expected values
            // below count each call as 100 shares.
            call.addField(new OEFieldLong(245, 2));
            call.addField(new OEFieldLong(1298, 100));
            OEServerConnection.sendMessage(call);
            OEMessage close = StandInSession.limitBuy("S2", 10001, "IBMA2128130.000", 25.60, 1);
            // Trade type 2 makes this order a sale, here closing one of the four calls.
            close.setTradeType(2);
            close.addField(new OEFieldLong(245, 2));
            close.addField(new OEFieldLong(1298, 100));
            OEServerConnection.sendMessage(close);
            OEServerConnection.sendMessage(StandInSession.limitBuy("B3", 10001, "MSFT", 281.00, 60));
            OEServerConnection.sendMessage(StandInSession.limitBuy("B4", 10001, "MSFT", 282.00, 40));
            OEMessage sell = StandInSession.limitBuy("S1", 10001, "MSFT", 283.00, 70);
            sell.setTradeType(2);
            OEServerConnection.sendMessage(sell);
            PositionQueryRequest query = PositionQueryRequest.builder().accountNumbers(List.of(10001)).tradeHistory(true).build();
            OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0004), 1003);

            Map<String, OEMessage> rows = new LinkedHashMap<>();
            // Reads until the message with ID 24613 arrives or ten seconds pass with nothing. Rows
            // with ID 24635 or 24589 are kept by order id, and a later row with the same id
            // replaces the earlier one.
            for (OEMessage message = received.poll(10, TimeUnit.SECONDS); message != null && message.getID() != 24613;
                    message = received.poll(10, TimeUnit.SECONDS)) {
                if (message.getID() == 24635 || message.getID() == 24589) {
                    rows.put(OrderMessages.getOrderId(message), message);
                }
            }
            assertNotNull(rows.get("B1"), "no row of the AAPL order");
            assertNotNull(rows.get("B2"), "no row of the calls");
            SymbolGroup aapl = symbol("AAPL", 116, 172.02);
            SymbolGroup calls = symbol("IBMA2128130.000", 116, 24.59);
            // AAPL at 172.02: Day P&L is 40 * (172.02 - 172.30) = -11.20, and market value is 40 *
            // 172.02 = 6,880.80.
            assertEquals("-11.20", cell("CONSOLIDATED_FIELD-65465", rows.get("B1"), aapl));
            assertEquals("6,880.80", cell("CONSOLIDATED_FIELD-65040", rows.get("B1"), aapl));
            // Calls at 24.59 with 3 of 4 left, or 300 shares: Day P&L is 300 * (24.59 - 25.10) =
            // -153.00, and value is 300 * 24.59 = 7,377.00. The close S2 realized 100 * (25.60 -
            // 25.10) = 50.00 and holds nothing.
            assertEquals("-153.00", cell("CONSOLIDATED_FIELD-65465", rows.get("B2"), calls));
            assertEquals("7,377.00", cell("CONSOLIDATED_FIELD-65040", rows.get("B2"), calls));
            assertEquals("50.00", cell("CONSOLIDATED_FIELD-65465", rows.get("S2"), calls));
            assertEquals("0.00", cell("CONSOLIDATED_FIELD-65040", rows.get("S2"), calls));
            SymbolGroup msft = symbol("MSFT", 116, 283.50);
            // Closing oldest first, the sale of 70 closes all 60 of B3 and 10 of B4, leaving 30 of
            // B4. That gives 30 * (283.50 - 282.00) = 45.00 and 30 * 283.50 = 8,505.00. S1
            // realized 60 * 2.00 + 10 * 1.00 = 130.00.
            assertEquals("0.00", cell("CONSOLIDATED_FIELD-65040", rows.get("B3"), msft));
            assertEquals("45.00", cell("CONSOLIDATED_FIELD-65465", rows.get("B4"), msft));
            assertEquals("8,505.00", cell("CONSOLIDATED_FIELD-65040", rows.get("B4"), msft));
            assertEquals("130.00", cell("CONSOLIDATED_FIELD-65465", rows.get("S1"), msft));
            assertEquals("0.00", cell("CONSOLIDATED_FIELD-65040", rows.get("S1"), msft));
        } finally {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OMSPositionMessageReceivedEvent", this);
        }
    }

    /**
     * History &gt; Date: the position query of a day (110) is answered with that day's rows; the
     * stand-in's book holds only today's fill, so yesterday has none and today has its rows.
     */
    @Test
    void aDatedPositionQueryIsAnsweredWithThatDaysFillsOnly() throws Exception {
        BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();
        EventRegistry.addListener("OMSPositionMessageReceivedEvent", new EREventListener(this) {
            @Override
            public void doEvent(EventObject event) {
                received.add(((OEMessageReceivedEvent) event).getMessage());
            }
        });
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start()) {
            StandInSession.logOn(server, "alice", "alice1");
            OEServerConnection.sendMessage(StandInSession.limitBuy("H1", 10001, "IBM", 140.00, 100));
            Map<Integer, Set<Integer>> answered = new LinkedHashMap<>();
            // Yesterday is queried first, then today; each query has its own request number:
            // 0x7a7a0011 for yesterday and 0x7a7a0010 for today.
            for (int daysAgo : new int[] { 1, 0 }) {
                // A day is 86,400,000 ms, so daysAgo 1 gives this time yesterday.
                Date day = new Date(System.currentTimeMillis() - daysAgo * 86_400_000L);
                PositionQueryRequest query = PositionQueryRequest.builder().accountNumbers(List.of(10001)).tradeHistory(true).historyDate(day).build();
                OEServerConnection.sendMessage(query.toOrderMessage(0x7a7a0010 + daysAgo), 1003);
                Set<Integer> rows = new TreeSet<>();
                // Both queries share one queue. Each loop reads up to its own 24613 message and
                // collects the IDs of everything before it.
                for (OEMessage message = received.poll(10, TimeUnit.SECONDS); message != null && message.getID() != 24613;
                        message = received.poll(10, TimeUnit.SECONDS)) {
                    rows.add(message.getID());
                }
                answered.put(daysAgo, rows);
            }
            // Yesterday's answer holds only IDs 24628 and 24631; it lacks 24586, 24589, 24606 and
            // 24635, which today's answer holds.
            assertEquals(Set.of(24628, 24631), answered.get(1), "yesterday's history query has rows");
            assertEquals(Set.of(24586, 24589, 24606, 24631, 24635), answered.get(0));
        } finally {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OMSPositionMessageReceivedEvent", this);
        }
    }

    @Test
    void averagePriceOfAGroupIsWeightedByPositionSize() {
        // Weighted by size without sign: (100 * 10.0 + 50 * 13.0) / 150 = 11.00, whereas the
        // signed -50 would give (1000 - 650) / 50 = 7.00. An empty group shows an empty string.
        OEMessage bought = row(4, "A");
        bought.setLong(OEFieldIDs.iOE_POSITION, 100);
        bought.setDouble(OEFieldIDs.POS_AVERAGE_PRICE, 10.0);
        OEMessage sold = row(4, "B");
        sold.setLong(OEFieldIDs.iOE_POSITION, -50);
        sold.setDouble(OEFieldIDs.POS_AVERAGE_PRICE, 13.0);

        assertEquals("11.00", column(TMFieldBundle.CB_AVERAGE_PRICE, List.of(bought, sold)));
        assertEquals("", column(TMFieldBundle.CB_AVERAGE_PRICE, List.of()));
    }

    @Test
    void tradingPandLLeavesOutTheOvernightGain() {
        // 100 shares held overnight (close 10.00) and 100 bought today at 10.20, now at 10.50
        OEMessage position = row(4, "P");
        // Now 10.50, against IBM's close of 10.00 and today's price of 10.20: start of day is 100
        // * 0.50 = 50.00, trading is 100 * 0.30 = 30.00, and Day P&L is their sum, 80.00.
        position.setDouble(65347, 10.5);
        position.setDouble(24620, 10.2);
        position.setLong(65388, 200);
        position.setLong(65383, 100);
        position.setLong(24853, 100);

        assertEquals("80.00", cell("CONSOLIDATED_FIELD-65465", position));   // Day P&L
        assertEquals("50.00", cell("CONSOLIDATED_FIELD-65169", position));   // Start of Day P&L
        assertEquals("30.00", cell("CONSOLIDATED_FIELD-65170", position));   // Trading P&L
    }

    @Test
    void leavesSumOnlyTheOrdersStillWorking() {
        // Only the row with action 1 counts, giving 1,300 rather than 1,300 + 200 + 500 = 2,000; a
        // row with no action is left out as well.
        OEMessage working = row(4, "W");
        working.setLong(OEFieldIDs.iOE_ACTION, 1);
        working.setLong(OEFieldIDs.iOE_SHARES_LEAVES, 1300);
        OEMessage canceled = row(4, "C");
        canceled.setLong(OEFieldIDs.iOE_ACTION, 6);
        canceled.setLong(OEFieldIDs.iOE_SHARES_LEAVES, 200);
        OEMessage noAction = row(4, "N");
        noAction.setLong(OEFieldIDs.iOE_SHARES_LEAVES, 500);

        assertEquals("1,300", column("CONSOLIDATED_FIELD-36872", List.of(working, canceled, noAction)));
    }

    /** Rebalance of a KO position opens, its order carrying the default restriction of the stock's set. */
    @Test
    void rebalanceOrdersCarryTheDefaultRestriction() throws Exception {
        // A long KO position of 100 with trade type 1, priced at its last trade of 62.10.
        OEMessage position = row(4, "R");
        position.setLong(OEFieldIDs.iOE_POSITION, 100);
        position.addField(new OEFieldTradeType(1));
        List<AbstractCalculatorProvider> positions = List.of(new OrderCalculatorProvider("r", position, symbol("KO", 116, 62.10)));
        Object[] restriction = new Object[1];
        // RebalancePanel is built, queried and disposed on the event thread; the array carries
        // attribute 30 of its first order action back to the test thread.
        SwingUtilities.invokeAndWait(() -> {
            RebalancePanel panel = new RebalancePanel(null, positions);
            restriction[0] = panel.getOrderActions(positions).iterator().next().getAttributes().get(30);
            panel.dispose();
        });
        assertEquals(OEFieldRestrictions.getRestrictions("Part"), ((IntegerAttribute) restriction[0]).getInteger());
    }

    /** A leg of a PnL Neutral Difference MLS order shows the amount away that the spread's head symbol holds for it. */
    @Test
    void anMlsLegShowsTheAmountAwayOfItsHead() {
        // The leg is a message of type 131072, with field 682 at 2 and the text PnL Neutral
        // Difference in field 106.
        OEMessage leg = row(4, "L");
        leg.setMessageType(131072);
        leg.setLong(682, 2);
        leg.addField(new OEFieldString(106, "PnL Neutral Difference"));
        SymbolGroup head = symbol("MLS", 116, 1.00);
        // The amount away, 12.5, is stored in attribute 4041 of the head symbol's data, not the
        // leg's.
        DoubleAD amountAway = new DoubleAD(head.getPrimarySymbolKey().getSymbolData(), 4041);
        amountAway.setValue(12.5);
        head.getPrimarySymbolKey().getSymbolData().putAttribute(amountAway);
        // The leg key sits in the LEG domain, is keyed from the leg message and uses IBM's symbol
        // data; the spread group joins it to the head.
        CompleteSymbolKey legKey = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.LEG).requestedSymbolKey(RequestSymbolKey.create(leg))
                .symbolData(ibm.getPrimarySymbolKey().getSymbolData()).build();
        SymbolGroup spread = SymbolGroup.builder(head.getRequestSymbolKey()).primary(head.getPrimarySymbolKey()).legs(List.of(legKey)).isMock(true).build();
        // createOrders builds providers for the leg within the spread, and the first one is the
        // leg's.
        CalculatorProvider provider = CalculatorProvider.createOrders(List.of(leg), spread, List.of(leg)).get(0);

        assertEquals("12.50", TMFields.getFieldByStringKey(TMFieldBundle.CB_MLS_AMOUNT_AWAY).calculateComponentValue(provider).getDisplayString());
    }

    @Test
    void percentCompleteShowsWholePercents() {
        OEMessage position = row(24576, "P");
        // 150 of an original 200 gives 150 / 200 = 75%, shown as a whole percent.
        position.setLong(OEFieldIDs.iOE_POSITION, 150);
        position.setLong(OEFieldIDs.POS_ORIGINAL_QTY, 200);

        assertEquals("75%", cell("CONSOLIDATED_FIELD-65472", position));
    }

    @Test
    void aShortRowIsValuedAtTheAsk() {
        // KO sold short 60; the stand-in's 65284 is the size without sign
        SymbolGroup ko = symbol("KO", 35, 62.21);   // bid
        // Ask 62.25 beside bid 62.21: market value is 60 * 62.25 = 3,735.00, where the bid would
        // give 3,732.60.
        PriceAD ask = new PriceAD(ko.getPrimarySymbolKey().getSymbolData(), 34);
        ask.setValue(Math.round(62.25 * 25600));
        ko.getPrimarySymbolKey().getSymbolData().putAttribute(ask);
        OEMessage position = row(4, "S");
        position.setLong(OEFieldIDs.iOE_POSITION, 60);
        position.setLong(65389, 60);

        assertEquals("3,735.00", cell("CONSOLIDATED_FIELD-65040", position, ko));   // Market Value
    }

    @Test
    void aPositionIsValuedAtTheMidWhenTheDefaultsChooseIt() {
        // KO last 62.10, bid 62.00, mid 62.05; the defaults choose the mid and hold no entry for
        // the last pre/post, bid/ask during setting
        SymbolData ko = symbol("KO", 116, 62.10).getPrimarySymbolKey().getSymbolData();
        PriceAD bid = new PriceAD(ko, 35);
        bid.setValue(Math.round(62.00 * 25600));
        ko.putAttribute(bid);
        PriceAD mid = new PriceAD(ko, 3851);
        mid.setValue(Math.round(62.05 * 25600));
        ko.putAttribute(mid);
        OrderEntryDefaults defaults = new OrderEntryDefaults();
        defaults.setProperty(null, OrderEntryDefaults.getProfitAndLossCalculationId("KO") + OrderEntryDefaults.PANDL_MID_ONLY, "true");

        // Expected 62.05, the mid, rather than the last of 62.10 or the bid of 62.00.
        assertEquals(62.05, PositionCalculators.oePriceOrBidAsk(ko, row(4, "M"), defaults), 1e-9);
    }
}
