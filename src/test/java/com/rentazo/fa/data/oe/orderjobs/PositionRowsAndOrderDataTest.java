package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionDataSubCollection;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.positions.PositionRequeryListener;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.oe.ColumnDefaultsPanel;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OEPositionHeaderView;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.oe.OEPositionsView;
import com.rentazo.fa.view.oe.OESummaryNGridTable;
import com.rentazo.fa.view.oe.OrderMoveService;
import com.rentazo.fa.view.oe.PositionRollUPQueryAction;
import com.rentazo.fa.view.oe.PriceRollupFrame;
import com.rentazo.fa.view.oe.PriceRollupView;
import com.rentazo.fa.view.position.properties.ColumnFieldsViewRedo;
import com.rentazo.fa.view.tm.menu.action.TMOrderRollupAction;
import com.rentazo.stubserver.oe.OrderServer;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Positions window's rows, its Edit Position answer, the order data of the account windows and
 * order tracking, and the working orders Order Update counts, against the order stand-in: alice
 * buys 100 IBM and sells 50 of them.
 */
class PositionRowsAndOrderDataTest
{
    private OrderServer server;
    private final BlockingQueue<OEMessage> received = new LinkedBlockingQueue<>();

    @BeforeEach
    void logOn() throws Exception
    {
        LocalSettingsUser.install();
        server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.collect(this, received, m -> m.getID() == 16 || m.getID() == 499);
        StandInSession.logOn(server, "alice", "alice1");
        long end = System.currentTimeMillis() + 10_000;
        while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
    }

    @AfterEach
    void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        server.close();
    }

    private OEMessage next(int id) throws InterruptedException
    {
        OEMessage message = received.poll(10, TimeUnit.SECONDS);
        while (message != null && message.getID() != id)
        {
            message = received.poll(10, TimeUnit.SECONDS);
        }
        return message;
    }

    /** The rows of the given message types that an account window's position query is answered with. */
    private static BlockingQueue<OEMessage> positionRows(PositionQuery query, Set<Integer> types)
    {
        BlockingQueue<OEMessage> rows = new LinkedBlockingQueue<>();
        PositionDataCollection.getInstance().submitQuery(query, new PositionDataListener() {
            public void queryUpdate(PositionEvent event)
            {
                if (event.getUpdateEvent().getUpdate() instanceof MessageTableRowAdaptor)
                {
                    rows.add(((MessageTableRowAdaptor) event.getUpdateEvent().getUpdate()).getOrderMessage());
                }
            }

            public int getQueryType()
            {
                return query.getQueryType();
            }

            public boolean validateMessage(OEMessage message)
            {
                return types.contains(message.getID());
            }

            public void lostConnection()
            {
            }
        });
        return rows;
    }

    /** The rows of the given message types that the Positions window's query (P&L, 32) of the account is answered with. */
    private static BlockingQueue<OEMessage> positionsWindowRows(int account, Set<Integer> types)
    {
        OEMessage search = OEMessageFactory.createOEMessage();
        search.addField(new OEFieldLong(248, 1));
        search.addField(new OEFieldLong(60, account));
        return positionRows(new PositionQuery(search, 32), types);
    }

    /** The order as the option ticket sends it: security type 2 and contract size 100 (1298). */
    private static OEMessage option(OEMessage order)
    {
        order.addField(new OEFieldLong(245, 2));
        order.addField(new OEFieldLong(1298, 100));
        return order;
    }

    /**
     * The Positions window (P&L query, 32) shows what is still held long and short, is answered on
     * an edit, and is told to drop the row of a removed position (24576).
     */
    @Test
    void thePositionsRowsCarryTheOpenSidesAnEditIsAnsweredAndARemoveClears() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("P1", 10001, "IBM", 140, 100));
        OEMessage sell = StandInSession.limitBuy("P2", 10001, "IBM", 139.85, 50);
        sell.setTradeType(2);
        OEServerConnection.sendMessage(sell);

        BlockingQueue<OEMessage> rows = positionsWindowRows(10001, Set.of(24635, 24576));
        OEMessage row = rows.poll(10, TimeUnit.SECONDS);
        assertNotNull(row, "no IBM row");
        assertEquals(50, row.getLong(65388).getInteger());
        assertEquals(0, row.getLong(65389).getInteger());

        OEServerConnectionImpl.changeOvernightPosition(10001, "IBM", 1, 139.5, 80, Currencies.getCurrencyByName("USD"), 13, null);
        OEMessage answer = next(499);
        assertNotNull(answer, "the edit was not answered");
        assertNull(answer.findField(73));
        assertEquals(80, answer.getLong(22).getInteger());

        OEServerConnectionImpl.removeOvernightPosition(10001, "IBM", 13, "USD", null);
        do
        {
            row = rows.poll(10, TimeUnit.SECONDS);
        }
        while (row != null && row.getID() != 24576);
        assertNotNull(row, "the removed position's row was not cleared");
    }

    /**
     * 3 calls bought as the option ticket sends them (245 = 2, contract size 1298 = 100): the
     * Positions window nets the row's long and short sides into its position and shows them, as
     * Account+ does, as 3 contracts.
     */
    @Test
    void thePositionsWindowShowsAnOptionRowsContracts() throws Exception
    {
        OEServerConnection.sendMessage(option(StandInSession.limitBuy("P3", 10001, "IBMC1927150.000", 15.80, 3)));

        OEMessage row = positionsWindowRows(10001, Set.of(24635)).poll(10, TimeUnit.SECONDS);
        assertNotNull(row, "no option row");
        MessageTableRowAdaptor shown = new MessageTableRowAdaptor(row);
        OEPositionsFrame window = new OEPositionsFrame();
        SwingUtilities.invokeAndWait(() -> new OEPositionsView(window).addRow(shown));
        assertEquals("3", shown.getOrderMessage().findField(65388).getDisplayString());
        assertEquals("3", shown.getOrderMessage().findField(65284).getDisplayString());
    }

    /**
     * Of 4 calls bought at 25.00, 1 sold at 24.50, and of 100 GE sold short at 12.00, 40 covered at
     * 11.50: the Positions window, as it prices the rows, counts the -50.00 and the 20.00 the closes
     * realized in each row's P&L (65299) and Total Day P&L (65321) beside the open side's day P&L
     * (65320), as Account+'s Closed Positions count them.
     */
    @Test
    void thePositionsWindowCountsWhatTheDaysClosesRealized() throws Exception
    {
        OEServerConnection.sendMessage(option(StandInSession.limitBuy("R1", 10002, "IBMC1927150.000", 25.00, 4)));
        OEMessage closing = option(StandInSession.limitBuy("R2", 10002, "IBMC1927150.000", 24.50, 1));
        closing.setTradeType(2);
        OEServerConnection.sendMessage(closing);
        OEMessage shortSale = StandInSession.limitBuy("R3", 10002, "GE", 12.00, 100);
        shortSale.setTradeType(3);
        OEServerConnection.sendMessage(shortSale);
        OEServerConnection.sendMessage(StandInSession.limitBuy("R4", 10002, "GE", 11.50, 40));

        BlockingQueue<OEMessage> rows = positionsWindowRows(10002, Set.of(24635));
        OEPositionsFrame window = new OEPositionsFrame();
        OEPositionsView[] view = new OEPositionsView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new OEPositionsView(window));
        List<MessageTableRowAdaptor> shown = new ArrayList<>();
        for (OEMessage row = rows.poll(10, TimeUnit.SECONDS); row != null && shown.size() < 2; row = rows.poll(10, TimeUnit.SECONDS))
        {
            MessageTableRowAdaptor adaptor = new MessageTableRowAdaptor(row);
            shown.add(adaptor);
            SwingUtilities.invokeAndWait(() -> view[0].newAddPositionMessage(adaptor));
        }
        assertEquals(2, shown.size(), "the option and GE rows were not both answered");
        for (MessageTableRowAdaptor row : shown)
        {
            boolean option = row.getOrderMessage().isOption();
            double realized = option ? -50.0 : 20.0;
            long end = System.currentTimeMillis() + 15_000;
            while (row.getOrderMessage().findField(65321) == null && System.currentTimeMillis() < end)
            {
                Thread.sleep(100);
            }
            OEMessage priced = row.getOrderMessage();
            assertNotNull(priced.findField(65321), "the window did not price the row of " + priced.getSymbol());
            double openDay = priced.getDouble(65320).getDouble();
            assertEquals(openDay + realized, priced.getDouble(65299).getDouble(), 0.005, priced.getSymbol() + " P&L");
            assertEquals(openDay + realized, priced.getDouble(65321).getDouble(), 0.005, priced.getSymbol() + " Total Day P&L");
        }
    }

    /**
     * The Summary tab of the Positions window's Select Fields lists every field of its summary
     * grid, in the grid's order, though none of them is an order column.
     * Opened again after OK, the fields kept are shown and only the others are available.
     */
    @Test
    void thePositionsWindowsSummaryChooserListsEveryField() throws Exception
    {
        OEPositionsFrame window = new OEPositionsFrame();
        String[] listed = new String[4];
        SwingUtilities.invokeAndWait(() -> {
            OESummaryNGridTable grid = new OESummaryNGridTable(List.of(new OEPositionHeaderView(window)));
            grid.setViewID("position.view.summary.grid");
            ColumnFieldsViewRedo chooser = new ColumnFieldsViewRedo(new Properties(), new OEFieldsView[] { grid });
            listed[0] = Arrays.toString(grid.getAllColumnFields());
            listed[1] = Arrays.toString(((ColumnDefaultsPanel) chooser.getOrderPanel("position.view.summary.grid")).getShownItems());
            // opened again after an OK that kept two fields: the others alone are available
            Properties saved = new Properties();
            saved.setProperty("position.view.summary.grid.order", "Total Day P&L,Month P&L");
            ColumnDefaultsPanel again = (ColumnDefaultsPanel) new ColumnFieldsViewRedo(saved, new OEFieldsView[] { grid })
                    .getOrderPanel("position.view.summary.grid");
            listed[2] = Arrays.toString(again.getShownItems());
            listed[3] = String.valueOf(again.getAvailableFields().length - grid.getAllColumnFields().length);
        });
        assertEquals(listed[0], listed[1]);
        assertEquals("[Total Day P&L, Month P&L]", listed[2]);
        assertEquals("-2", listed[3]);
    }

    /**
     * Account+'s search for a symbol puts it in the account's position query (19): the open
     * positions and the trade history it is answered with are the symbol's only.
     */
    @Test
    void aSearchedSymbolsPositionQueryIsAnsweredWithThatSymbolsRowsOnly() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("S1", 10001, "IBM", 140, 100));
        OEServerConnection.sendMessage(StandInSession.limitBuy("S2", 10001, "KO", 62, 100));
        BlockingQueue<OEMessage> rows = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, null, List.of("KO"), 5),
                Set.of(24586, 24589, 24613));
        Set<String> answered = new HashSet<>();
        OEMessage row = rows.poll(10, TimeUnit.SECONDS);
        while (row != null && row.getID() != 24613)
        {
            answered.add(row.getID() + " " + row.getSymbol());
            row = rows.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(Set.of("24586 KO", "24589 KO"), answered);
    }

    /**
     * Account+'s search for a destination (42) finds a position by any order that filled into it:
     * IBM bought 100 on DEMO and then 5 on NSDQ is an open position of a DEMO search.
     */
    @Test
    void aSearchedDestinationsPositionQueryFindsAPositionAnEarlierOrderOfItFilledInto() throws Exception
    {
        OEMessage demo = StandInSession.limitBuy("D1", 10001, "IBM", 140, 100);
        demo.addField(new OEFieldString(42, "DEMO"));
        OEServerConnection.sendMessage(demo);
        OEMessage nsdq = StandInSession.limitBuy("D2", 10001, "IBM", 141, 5);
        nsdq.addField(new OEFieldString(42, "NSDQ"));
        OEServerConnection.sendMessage(nsdq);
        BlockingQueue<OEMessage> rows = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, List.of("DEMO"), null, 1),
                Set.of(24586, 24613));
        OEMessage row = rows.poll(10, TimeUnit.SECONDS);
        assertNotNull(row, "the query was not answered");
        assertEquals(24586, row.getID(), "the DEMO search has no IBM position");
        assertEquals("IBM", row.getSymbol());
        assertEquals(105, row.getLong(65284).getInteger());
    }

    /**
     * The order data asked for after a fill carries the fill (the old Account window's entry price
     * and ExecQty), every report has its own execution id (Analyze Order), and a working order sent
     * before anything asked for the working orders list is in it (Order Update's Working).
     */
    @Test
    void theOrderDataCarryFillsAndExecutionIdsAndTheWorkingOrderIsKnown() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("F1", 10001, "IBM", 140, 100));
        OEServerConnection.sendMessage(StandInSession.stopBuy("F2", 10001, "GE", 12, 200));
        OEMessage ack = next(16);
        // the order as sent (action 1) comes before its acknowledgement (2)
        while (ack != null && !("F2".equals(ack.getString(17)) && ack.getLong(25).getInteger() == 2))
        {
            ack = next(16);
        }
        assertNotNull(ack, "the stop was not acknowledged");
        assertNotNull(ack.getLong(443), "a working order's report has no execution id");
        assertTrue(OEPendingOrdersCollection.getMasterList().isPending(ack), "the working stop is not in the working orders");

        OEMessage query = OEMessageFactory.createOEMessage();
        query.setType(new OEFieldLong(15, 77));
        query.addField(new OEFieldLong(60, 10001));
        OEServerConnection.sendMessage(query);
        OEMessage data = next(16);
        while (data != null && !("F1".equals(data.getString(17)) && data.findField(36) != null))
        {
            data = next(16);
        }
        assertNotNull(data, "the filled order was not in the order data");
        assertEquals(100, data.getLong(36).getInteger());
        assertEquals(140, data.getDoubleValue(62), 1e-9);
    }

    /**
     * Edit Commission's 2.5 cents a share on a filled buy of 40 AAPL: the restated order carries the
     * shares the Order Log works the commission out on, and the fill's Trade History row and the
     * Average Prices row go again with the commission their Commission column, the Summary's Total
     * Commission and the trade manager show, 1.00 each.
     */
    @Test
    void anEditedCommissionReachesTheOrderLogTradeHistoryAndAveragePrices() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("C1", 10001, "AAPL", 172.6, 40));
        BlockingQueue<OEMessage> rows = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, null, null, 4 | 8),
                Set.of(24588, 24589, 24613));
        OEMessage row = rows.poll(10, TimeUnit.SECONDS);
        while (row != null && row.getID() != 24613)
        {
            row = rows.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull(row, "the trade history query was not answered");
        received.clear();

        // as Edit Commission sends it
        OEMessage edit = OEMessageFactory.createOEMessage(14848);
        edit.addField(new OEFieldLong(60, 10001));
        edit.addField(new OEFieldString(14862, "C1"));
        edit.addField(new OEFieldString(24, "ALICE-CASH"));
        edit.addField(OEServerConnection.getConnectedMessage().getLong(51));
        edit.addField(new OEFieldDouble(92, 2.5));
        OEServerConnection.sendMessage(edit);
        OEMessage restated = next(16);
        assertNotNull(restated, "the order was not restated");
        assertEquals(1.0, ((OEFieldDouble) OrderMessages.computeCommission(restated)).getDouble(), 1e-9);
        Map<Integer, OEMessage> got = new HashMap<>();
        while (got.size() < 2 && (row = rows.poll(10, TimeUnit.SECONDS)) != null)
        {
            got.put(row.getID(), row);
        }
        for (int type : new int[] { 24589, 24588 })
        {
            Object shown = got.get(type) == null ? null
                    : new MessageTableRowAdaptor(got.get(type)).findField(OEColumnFields.commission.getType(), OEColumnFields.commission.getAllTypes());
            assertTrue(shown instanceof OEFieldDouble, type + " shows the commission " + shown);
            assertEquals(1.0, ((OEFieldDouble) shown).getDouble(), 1e-9);
        }
        // the trade manager's Commission of the order's row, which the history row updates last
        assertEquals(Double.valueOf(1.0), got.get(24589).getDoubleValue(65309));
    }

    /**
     * Orders moved to ALICE-MARGIN, as Account+'s drop on the account moves them: the filled IBM
     * buy goes, and the accounts' position query finds its 100 shares there alone; the working GE
     * stop does not, and the program tells the move failed.
     */
    @Test
    void aFilledOrderMovesWithItsPositionAndAWorkingOneIsRefused() throws Exception
    {
        BlockingQueue<String> shown = new LinkedBlockingQueue<>();
        EventRegistry.addListener("ServerMessage", new EREventListener(this) {
            public void doEvent(EventObject event)
            {
                // the failures of order data changes (8), not the services' news
                if (((ServerMessageEvent) event).getMessageID() == 8)
                {
                    shown.add(((ServerMessageEvent) event).getMessage());
                }
            }
        });
        OEServerConnection.sendMessage(StandInSession.limitBuy("V1", 10001, "IBM", 140, 100));
        OEServerConnection.sendMessage(StandInSession.stopBuy("V2", 10001, "GE", 12, 200));
        OEMessage[] orders = new OEMessage[2];
        for (OEMessage data = next(16); data != null && (orders[0] == null || orders[1] == null); data = next(16))
        {
            orders[data.getString(17).equals("V1") ? 0 : 1] = data;
        }
        OrderMoveService.moveOrderMessage(OEServerConnection.getAccountCollection().getAccount(10002), List.of(orders));

        BlockingQueue<OEMessage> rows = positionRows(new PositionQuery(List.of("ALICE-CASH", "ALICE-MARGIN"), null, null, null, null, 1),
                Set.of(24586, 24613));
        Set<String> held = new HashSet<>();
        for (OEMessage row = rows.poll(10, TimeUnit.SECONDS); row != null && row.getID() != 24613; row = rows.poll(10, TimeUnit.SECONDS))
        {
            held.add(row.getLong(60).getInteger() + " " + row.getSymbol() + " " + row.getLong(65284).getInteger());
        }
        String failed = shown.poll(10, TimeUnit.SECONDS);
        EventRegistry.removeListener("ServerMessage", this);
        assertEquals(Set.of("10002 IBM 100"), held);
        assertEquals("Order Move Failed: order could be pending or bunched Order V2 is still working.", failed);
    }

    /**
     * A move asks the old account's windows afresh: Account+'s order log of ALICE-CASH, whose
     * position query is in, is asked again, and ALICE-MARGIN's order data now hold the moved
     * order's fill.
     */
    @Test
    void aMovedOrdersAccountWindowsAreAskedAfreshAndItsOrderDataMove() throws Exception
    {
        BlockingQueue<String> requeries = new LinkedBlockingQueue<>();
        PositionRequeryListener orderLog = new PositionRequeryListener() {
            public void initiateRequery()
            {
                requeries.add("requery");
            }

            public void setCollectionID(int collectionID)
            {
            }
        };
        PositionDataCollection.getInstance().addRequeryListener(orderLog, Set.of("ALICE-CASH"), null);
        BlockingQueue<OEMessage> answered = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, null, null, 1), Set.of(24613));
        assertNotNull(answered.poll(10, TimeUnit.SECONDS), "the account's position query was not answered");
        OEServerConnection.sendMessage(StandInSession.limitBuy("M1", 10001, "IBM", 140, 100));
        OEMessage filled = next(16);
        while (filled != null && filled.findField(36) == null)
        {
            filled = next(16);
        }
        OrderMoveService.moveOrderMessage(OEServerConnection.getAccountCollection().getAccount(10002), List.of(filled));
        String requery = requeries.poll(30, TimeUnit.SECONDS);
        PositionDataCollection.getInstance().removeRequeryListener(orderLog, Set.of("ALICE-CASH"), null);
        assertNotNull(requery, "the old account's order log was not asked afresh");

        OEMessage query = OEMessageFactory.createOEMessage();
        query.setType(new OEFieldLong(15, 78));
        query.addField(new OEFieldLong(60, 10002));
        OEServerConnection.sendMessage(query);
        OEMessage data = next(16);
        while (data != null && !(data.findField(36) != null && data.getLong(60).getInteger() == 10002))
        {
            data = next(16);
        }
        assertNotNull(data, "the moved order's fill is not in its new account's order data");
    }

    /**
     * Choosing an account in Account+ sends its position query; the Order Log, listening under the
     * account's name, is told the query's collection when the query is acknowledged and asks for
     * the log then, without a Refresh.
     */
    @Test
    void theOrderLogIsToldWhenTheAccountsPositionQueryIsAcknowledged() throws Exception
    {
        BlockingQueue<Integer> collections = new LinkedBlockingQueue<>();
        PositionRequeryListener orderLog = new PositionRequeryListener() {
            public void initiateRequery()
            {
            }

            public void setCollectionID(int collectionID)
            {
                collections.add(collectionID);
            }
        };
        PositionDataCollection.getInstance().addRequeryListener(orderLog, Set.of("ALICE-CASH"), null);
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(List.of("ALICE-CASH"), null, null, null, List.of("KO"), 15), List.of());
        assertNotNull(collections.poll(10, TimeUnit.SECONDS), "the order log was not told the account's query collection");
        PositionDataCollection.getInstance().removeRequeryListener(orderLog, Set.of("ALICE-CASH"), null);
    }

    /**
     * Account+ showing another day sends its position query dated that day (110), a history query:
     * the order server acknowledges it (24628), which reaches the Trade History as a control
     * message (3) with the query's key, and System Status tells it was acknowledged and completed.
     */
    @Test
    void aDatedPositionQueryIsAcknowledgedAsAHistoryQuery() throws Exception
    {
        BlockingQueue<String> shown = new LinkedBlockingQueue<>();
        EventRegistry.addListener("ServerMessage", new EREventListener(this) {
            public void doEvent(EventObject event)
            {
                shown.add(((ServerMessageEvent) event).getMessage());
            }
        });
        PositionQuery earlier = new PositionQuery(List.of("ALICE-CASH"), null, null, null, null, 4);
        earlier.setHistoryDate(new Date(System.currentTimeMillis() - 86_400_000L));
        BlockingQueue<String> acknowledged = new LinkedBlockingQueue<>();
        PositionDataSubCollection answered = PositionDataCollection.getInstance().submitQuery(earlier, new PositionDataListener() {
            public void queryUpdate(PositionEvent event)
            {
                OEMessage ack = ((MessageTableRowAdaptor) event.getUpdateEvent().getUpdate()).getOrderMessage();
                acknowledged.add(event.getEventType() + " " + ack.getLong(24607).getInteger());
            }

            public int getQueryType()
            {
                return 4;
            }

            public boolean validateMessage(OEMessage message)
            {
                return message.getID() == 24628;
            }

            public void lostConnection()
            {
            }
        });
        String ack = acknowledged.poll(10, TimeUnit.SECONDS);
        List<String> history = new ArrayList<>();
        for (String message; history.size() < 2 && (message = shown.poll(10, TimeUnit.SECONDS)) != null; )
        {
            if (message.startsWith("History query"))
            {
                history.add(message);
            }
        }
        EventRegistry.removeListener("ServerMessage", this);
        assertEquals("3 " + answered.getQueryKey(), ack);
        assertEquals(List.of("History query acknowledged.", "History query completed successfully."), history);
    }

    /**
     * Account+'s Show Price Rollups of an IBM trade history row, keyed as the program keys it for
     * its orders (24657): the Rolled up by Price window shows IBM's fills of the orders named summed
     * by price, 150 at 140.00 and 30 at 141.00; KO's fill and the IBM order not named are left out.
     */
    @Test
    void thePriceRollupSumsTheNamedOrdersFillsOfTheRowsKeyByPrice() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("U1", 10001, "IBM", 140, 100));
        OEServerConnection.sendMessage(StandInSession.limitBuy("U2", 10001, "IBM", 140, 50));
        OEServerConnection.sendMessage(StandInSession.limitBuy("U3", 10001, "IBM", 141, 30));
        OEServerConnection.sendMessage(StandInSession.limitBuy("U4", 10001, "IBM", 141, 7));
        OEServerConnection.sendMessage(StandInSession.limitBuy("U5", 10001, "KO", 62, 20));
        OEMessage row = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, null, List.of("IBM"), 4), Set.of(24589))
                .poll(10, TimeUnit.SECONDS);
        assertNotNull(row, "no IBM trade history row");
        Method keyOf = PositionRollUPQueryAction.class.getDeclaredMethod("addQueryRollKeyInfo", OEMessage.class, int.class, boolean.class);
        keyOf.setAccessible(true);
        OEFieldString key = (OEFieldString) keyOf.invoke(new PositionRollUPQueryAction(null, ""), row, 24657, false);

        // the window opens over Account+'s, which is showing
        JFrame account = new JFrame();
        PriceRollupFrame[] frame = new PriceRollupFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            account.setVisible(true);
            frame[0] = new PriceRollupFrame(account);
        });
        HashMap<OEFieldString, OEMessage> rows = new HashMap<>();
        rows.put(key, row);
        frame[0].setRowReferenceMap(rows);
        OEMessage query = OEMessageFactory.createOEMessage(new OEFieldLong(24647, 24657));
        for (String id : new String[] { "U1", "U2", "U3", "U5" })
        {
            query.addField(new OEFieldString(253, id));
        }
        query.addField(new OEFieldLong(60, 10001));
        query.addField(key);
        query.setLong(24581, frame[0].getQueryID());
        OEServerConnection.sendMessage(query, 1003);

        OELogTableModel shown = ((PriceRollupView) frame[0].getComponentActual()).getTableModel();
        long end = System.currentTimeMillis() + 10_000;
        while (shown.getRowCount() < 2 && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        Set<String> rolled = new HashSet<>();
        for (int i = 0; i < shown.getRowCount(); i++)
        {
            rolled.add(shown.getRowMessage(i).getLong(36).getInteger() + " at " + shown.getRowMessage(i).getDoubleValue(62));
        }
        SwingUtilities.invokeAndWait(account::dispose);
        assertEquals(Set.of("150 at 140.0", "30 at 141.0"), rolled);
    }

    /**
     * The Trade Manager's Show Price Rollups while it shows a day (25092 on 1017, keyed as it keys
     * its orders) names its position query of that day (24607): today's rolls the fills up by price
     * as 24647 does, yesterday's opens the window with no rows, the book holding today's fills only.
     */
    @Test
    void thePriceRollupOfTheDayShownRollsUpThatDaysFills() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("H1", 10001, "IBM", 140, 100));
        OEServerConnection.sendMessage(StandInSession.limitBuy("H2", 10001, "IBM", 141, 30));
        OEMessage row = positionRows(new PositionQuery(List.of("ALICE-CASH"), null, null, null, List.of("IBM"), 4), Set.of(24589))
                .poll(10, TimeUnit.SECONDS);
        PositionQuery earlier = new PositionQuery(List.of("ALICE-CASH"), null, null, null, List.of("IBM"), 4);
        earlier.setHistoryDate(new Date(System.currentTimeMillis() - 86_400_000L));
        OEMessage yesterday = positionRows(earlier, Set.of(24613)).poll(10, TimeUnit.SECONDS);
        assertNotNull(yesterday, "yesterday's position query was not answered");
        Method keyOf = TMOrderRollupAction.class.getDeclaredMethod("addQueryRollKeyInfo", OEMessage.class, int.class, boolean.class);
        keyOf.setAccessible(true);
        OEFieldString key = (OEFieldString) keyOf.invoke(new TMOrderRollupAction(null), row, 24657, true);
        JFrame tradeManager = new JFrame();
        SwingUtilities.invokeAndWait(() -> tradeManager.setVisible(true));
        List<Set<String>> rolled = new ArrayList<>();
        for (OEMessage day : List.of(row, yesterday))
        {
            PriceRollupFrame[] frame = new PriceRollupFrame[1];
            SwingUtilities.invokeAndWait(() -> frame[0] = new PriceRollupFrame(tradeManager));
            frame[0].setRowReferenceMap(new HashMap<>(Map.of(key, row)));
            OEMessage query = OEMessageFactory.createOEMessage(new OEFieldLong(25092, 24657));
            query.addField(new OEFieldString(253, "H1"));
            query.addField(new OEFieldString(253, "H2"));
            query.addField(new OEFieldLong(60, 10001));
            query.addField(key);
            query.setLong(24607, day.getLong(24607).getInteger());
            query.setLong(24581, frame[0].getQueryID());
            OEServerConnection.sendMessage(query, 1017);
            long end = System.currentTimeMillis() + 10_000;
            while (!frame[0].isVisible() && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            Thread.sleep(500);
            OELogTableModel shown = ((PriceRollupView) frame[0].getComponentActual()).getTableModel();
            Set<String> prices = new HashSet<>();
            for (int i = 0; i < shown.getRowCount(); i++)
            {
                prices.add(shown.getRowMessage(i).getLong(36).getInteger() + " at " + shown.getRowMessage(i).getDoubleValue(62));
            }
            rolled.add(frame[0].isVisible() ? prices : null);
        }
        SwingUtilities.invokeAndWait(tradeManager::dispose);
        assertEquals(Arrays.asList(Set.of("100 at 140.0", "30 at 141.0"), Set.of()), rolled);
    }

    /**
     * Analyze Order takes a done order as done (so it asks the analytics for its completed time),
     * once the working orders no longer hold it, without a refresh of the working orders.
     */
    @Test
    void analyzeOrderTakesADoneOrderAsDone() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.limitBuy("F1", 10001, "IBM", 140, 100));
        OEMessage fill = next(16);
        while (fill != null && !("F1".equals(fill.getString(17)) && fill.findField(36) != null))
        {
            fill = next(16);
        }
        assertNotNull(fill, "the limit buy did not fill");
        long end = System.currentTimeMillis() + 10_000;
        while (OEPendingOrdersCollection.getMasterList().isPending(fill) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(new ChartOrderWrapper(fill).isOrderCompleted(), "the filled order is taken as still working");
    }
}
