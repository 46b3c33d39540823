/*
 * Drives a logged-on session against a local OrderServer and checks how working orders, fills and
 * open positions reach the account, montage, positions and Trade Manager code. Most tests begin
 * with trade, which logs alice on, waits for her accounts and sends one buy that fills plus one
 * order that stays working. The tests then submit pending or position queries through the shared
 * PendingDataCollection and PositionDataCollection singletons and read the results off blocking
 * queues that listener callbacks fill, polling with a ten-second limit so a missing answer fails
 * instead of hanging. The server field and the process-wide session link trade and logOff, which
 * runs after every test to restore deep copying, log off, drop this test's OEMessageReceivedEvent
 * listener and close any server. Frames and views are built, loaded and disposed inside
 * invokeAndWait.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.mm.MMCollectionData;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.AccountNodeFactory;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OEHistoryData;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.oe.acct.AccountsLayerUI;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The user's working orders and positions in the account windows, the montages and the Positions
 * window, against the order stand-in: alice buys 100 IBM (filled) and places a buy stop that
 * stays working.
 */
class WorkingOrdersAndPositionsTest
{
    /**
     * Set by trade or by the Account+ test and closed in logOff; it stays null in tests that never
     * start a server, which is why logOff checks it.
     */
    private OrderServer server;

    /**
     * Builds an order of message type 23 with id, symbol, type, price and share count, and field
     * 60 set to 10001, the number the queries and the account lookup below also use.
     */
    private static OEMessage order(String id, String symbol, int orderType, double price, int shares)
    {
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.addField(new OEFieldString(17, id));
        order.addField(new OEFieldLong(60, 10001));
        order.setSymbol(symbol);
        // MSFT gets exchange 15 and any other symbol 13, so the MSFT order matches the exchange 15
        // that the montage query and filter use.
        order.addField(new OEFieldExchange(29, "MSFT".equals(symbol) ? 15 : 13));
        order.setTradeType(1);
        order.setOrderType(orderType);
        order.setNumShares(shares);
        // A type 1 order carries its price in field 61 and any other type in field 63, so W1 and
        // W2 keep their prices in different fields.
        order.addField(new OEFieldPrice(orderType == 1 ? 61 : 63, price));
        order.addField(new OEFieldLong(25, 1));
        return order;
    }

    /** Logs alice on, fills a 100 IBM buy and leaves a buy stop of the symbol working. */
    private void trade(String stopSymbol, double stopPrice) throws Exception
    {
        // Local settings are installed before the server starts and the session logs on.
        LocalSettingsUser.install();
        server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(server, "alice", "alice1");
        // Waits up to ten seconds for at least two tradable accounts; on timeout the loop ends
        // without failing here, so a slow account load shows up later as a missing fill.
        long end = System.currentTimeMillis() + 10_000;
        while (OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().size() < 2
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        BlockingQueue<OEMessage> fills = new LinkedBlockingQueue<>();
        // The collector is registered before the orders go out so a fast fill is not missed; it
        // keeps only id 16 messages whose field 25 is 65316, the value optionFill also uses for a
        // fill.
        StandInSession.collect(this, fills, message -> message.getID() == 16 && message.getLong(25).getInteger() == 65316);
        // W1 buys 100 IBM at 140.25 as order type 1; W2 is a type 2 order for 200 shares of the
        // given symbol, and it is the order the pending queries expect to find still working.
        OEServerConnection.sendMessage(order("W1", "IBM", 1, 140.25, 100));
        OEServerConnection.sendMessage(order("W2", stopSymbol, 2, stopPrice, 200));
        // Only one matching message is awaited, so the test goes on as soon as a fill arrives.
        assertTrue(fills.poll(10, TimeUnit.SECONDS) != null, "the buy was not filled");
    }

    @AfterEach
    void logOff() throws Exception
    {
        // Resets the process-wide copy switch that theOldAccountWindowCountsTheFilledShares turns
        // off, so later tests copy messages deeply again.
        OEMessage.setUseDeepCopy(true);
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        if (server != null)
        {
            server.close();
        }
    }

    /**
     * Pending-query listener that queues only non-null order messages of id 26918, so other
     * updates of the query never reach the queue; it reports query type 1, the type the tests pass
     * to PendingQuery.newQuery, and accepts every message.
     */
    private static PendingDataListener pendingListener(BlockingQueue<OEMessage> orders)
    {
        return new PendingDataListener() {
            public void queryUpdate(PendingEvent event)
            {
                OEMessage message = event.getOrderMessage();
                if (message != null && message.getID() == 26918)
                {
                    orders.add(message);
                }
            }

            public int getQueryType()
            {
                return 1;
            }

            public boolean validateMessage(OEMessage message)
            {
                return true;
            }

            public void lostConnection()
            {
            }
        };
    }

    /**
     * Position-query listener: validateMessage accepts only messages whose id equals rowType, and
     * queryUpdate queues the order message of each MessageTableRowAdaptor update and drops any
     * other update. For example, the open-positions query uses type 1 with row id 24586, and the
     * Positions window query uses type 32 with row id 24635.
     */
    private static PositionDataListener positionListener(int queryType, int rowType, BlockingQueue<OEMessage> rows)
    {
        return new PositionDataListener() {
            public void queryUpdate(PositionEvent event)
            {
                Object update = event.getUpdateEvent().getUpdate();
                if (update instanceof MessageTableRowAdaptor)
                {
                    rows.add(((MessageTableRowAdaptor) update).getOrderMessage());
                }
            }

            public int getQueryType()
            {
                return queryType;
            }

            public boolean validateMessage(OEMessage message)
            {
                return message.getID() == rowType;
            }

            public void lostConnection()
            {
            }
        };
    }

    /** Account+: a view cleared by Refresh that asks again with the same query gets its orders and positions back. */
    @Test
    void aRefreshedAccountViewGetsItsWorkingOrdersAndPositionsAgain() throws Exception
    {
        trade("AAPL", 190);
        // Pending orders of account 10001 under query type 1; the AAPL order W2 should be the one
        // returned, since the IBM buy has filled.
        OEMessage search = OEMessageFactory.createPendingQueryMessage(List.of(10001), null, null, null, null, 1);
        PendingQuery pending = PendingQuery.newQuery(search, 1);
        BlockingQueue<OEMessage> orders = new LinkedBlockingQueue<>();
        PendingDataListener pendingView = pendingListener(orders);
        PendingDataCollection.getInstance().submitQuery(pending, List.of(pendingView));
        assertEquals("AAPL", orders.poll(10, TimeUnit.SECONDS).getSymbol());

        // The search message is built field by field and is reused unchanged for the repeated
        // query after the refresh.
        OEMessage positionSearch = OEMessageFactory.createOEMessage();
        positionSearch.addField(new OEFieldLong(248, 1));
        positionSearch.addField(new OEFieldLong(60, 10001));
        BlockingQueue<OEMessage> positions = new LinkedBlockingQueue<>();
        PositionDataListener openPositions = positionListener(1, 24586, positions);
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(positionSearch, 1), List.of(openPositions));
        // The open position comes from the filled 100-share IBM buy.
        assertEquals("IBM", positions.poll(10, TimeUnit.SECONDS).getSymbol());

        // Refresh: the views are cleared and ask again with the same query
        orders.clear();
        positions.clear();
        // New query objects are built from the same search messages and the same listeners; the
        // queues were just emptied, so anything polled below came from these repeated queries.
        PendingDataCollection.getInstance().submitQuery(PendingQuery.newQuery(search, 1), List.of(pendingView));
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(positionSearch, 1), List.of(openPositions));
        OEMessage again = orders.poll(10, TimeUnit.SECONDS);
        assertTrue(again != null, "the working order did not come back");
        assertEquals("AAPL", again.getSymbol());
        OEMessage position = positions.poll(10, TimeUnit.SECONDS);
        assertTrue(position != null, "the position did not come back");
        // Field 65284 of the returned position must hold 100, the share count of the IBM fill.
        assertEquals(100, position.getLong(65284).getInteger());
    }

    /** Order Montage and Depth Trader: the montage's own working order shows on its price's row and is not crossed out. */
    @Test
    void theMontageShowsTheUsersWorkingOrderAboveTheBook() throws Exception
    {
        trade("MSFT", 290.03);
        // Covers both accounts 10001 and 10002 for MSFT on exchange 15, with field 26929 set to 2
        // on top of what the factory puts in.
        OEMessage search = OEMessageFactory.createPendingQueryMessage(List.of(10001, 10002), null, null, List.of("MSFT"),
                List.of(15), 1);
        search.addField(new OEFieldLong(26929, 2));
        BlockingQueue<OEMessage> orders = new LinkedBlockingQueue<>();
        PendingDataCollection.getInstance().submitQuery(PendingQuery.newQuery(search, 1), pendingListener(orders));
        OEMessage working = orders.poll(10, TimeUnit.SECONDS);
        assertTrue(working != null, "no working order for the montage");

        // the montage's filter, as MMViewModel and DepthTablePanel build it for MSFT on its exchange
        OEFilter filter = new OEFilter();
        // The filter carries MSFT and exchange 15, the same values order() gave W2, so matches
        // must accept the entry built from it.
        filter.addField(new OEFieldString(19, "MSFT"));
        filter.addField(new OEFieldLong(29, 15));
        OEMontageEntry own = new OEMontageEntry(working);
        assertTrue(new OEMMEntryFilter(filter).matches(own));
        // 290.03 scaled by 100 gives 29003.
        assertEquals(29003, own.getPrice(42)); // MSFT on a 1/100 book

        // the book's quotes, updated after the order was placed
        int later = own.getTime() + 60;
        // A bid of 281.0 and an ask of 281.2, both converted by NumberFormatUtil at scale argument
        // 48.
        MMEntry marketBid = new MMEntry("NYSE", 2, "NYSE", false, NumberFormatUtil.getLongValue(281.0, 48), 48, 44, 100, 0, later, false, 1, 0);
        MMEntry marketAsk = new MMEntry("ARCA", 2, "ARCA", true, NumberFormatUtil.getLongValue(281.2, 48), 48, 44, 100, 0, later, false, 1, 0);
        // The own entry's 290.03 lies above the 281.2 ask, yet the assertion below requires
        // checkForCrossedMarket to leave it unmarked.
        MMCollectionData.checkForCrossedMarket(new MontageEntry[] { own, marketBid }, new MontageEntry[] { marketAsk });
        assertFalse(own.isCrossed());
    }

    /** The old Account window: a refresh of the account's order data counts the fill's shares and hands on its open position. */
    @Test
    void theOldAccountWindowCountsTheFilledShares() throws Exception
    {
        BlockingQueue<OEMessage> data = new LinkedBlockingQueue<>();
        // Registered before trade so no message of type 55, 16 or 47 is missed; the messages
        // queued during the trade itself are discarded by the clear below.
        StandInSession.collect(this, data, message -> message.getID() == 55 || message.getID() == 16 || message.getID() == 47);
        trade("AAPL", 190);
        data.clear();
        // An account data query of type 15 for account 10001; its answer is read from the data
        // queue below.
        OEMessage query = OEMessageFactory.createOEMessage(15);
        query.setType(new OEFieldLong(15, 10001));
        query.addField(new OEFieldLong(248, 1));
        query.addField(new OEFieldLong(60, 10001));
        OEServerConnection.sendMessage(query);

        // a user without the deep copy feature (39) gets shallow copies, as alice does
        OEMessage.setUseDeepCopy(false);
        OEHistoryData history = new OEHistoryData(false, false, false, false);
        history.setFilter(new ToolBarFilterData());
        BlockingQueue<OEMessage> summaries = new LinkedBlockingQueue<>();
        history.addSummaryListener(event -> summaries.add(((SummaryEvent) event).getOrderMessage()));
        BlockingQueue<PositionEvent> positions = new LinkedBlockingQueue<>();
        history.addPositionListener(event -> positions.add((PositionEvent) event));
        // Reads until a message of id 47 arrives or ten seconds pass with nothing new, so if no 47
        // arrives the loop ends by timeout and the summary check below fails.
        for (OEMessage message = data.poll(10, TimeUnit.SECONDS); message != null; message = data.poll(10, TimeUnit.SECONDS))
        {
            // the old Account window's reader works on a copy of each message, and hands the
            // markers and the executions on to its history data
            OEMessage copy = message.copy();
            // Checks that copying keeps the OETradeMessage subclass while shallow copying is on.
            assertEquals(message instanceof OETradeMessage, copy instanceof OETradeMessage);
            // Passes every message except id 16 messages whose field 25 is not 65316: an id 16
            // message with 65316 is written, an id 16 message with any other value is skipped, and
            // 55 and 47 always pass.
            if (message.getID() != 16 || message.findField(25).getDataAsInt() == 65316)
            {
                history.writeMessage(copy);
            }
            if (message.getID() == 47)
            {
                // The id 47 message is written first and then ends the batch.
                break;
            }
        }
        OEMessage summary = summaries.poll(10, TimeUnit.SECONDS);
        assertTrue(summary != null, "no summary");
        // Field 65292 must be 1 and field 65376 must be 100, the share count of the IBM fill.
        assertEquals(1, summary.getLong(65292).getInteger());
        assertEquals(100, summary.getLong(65376).getInteger());
        // the open positions view adds the positions of a position update (type 1)
        assertTrue(positions.stream().anyMatch(event -> event.getEventType() == 1
                && event.getUpdateEvent().getUpdate() instanceof Vector
                && ((Vector<?>) event.getUpdateEvent().getUpdate()).stream().anyMatch(position -> "IBM".equals(((OEMessage) position).getSymbol()))),
                "the open IBM position is not handed on as a position update");
    }

    /** The old Account window: a bust of an option fill takes the fill's whole position off again. */
    @Test
    void theOldAccountWindowTakesABustOptionFillOff() throws Exception
    {
        // Needs no server: the messages are built locally and written straight into the history
        // data.
        OEHistoryData history = new OEHistoryData(false, false, false, false);
        history.setFilter(new ToolBarFilterData());
        List<OEMessage> summaries = new Vector<>();
        history.addSummaryListener(event -> summaries.add(((SummaryEvent) event).getOrderMessage()));
        // A fill carrying execution id E1 in field 218 is written and listed, then a bust carrying
        // the same E1 in field 219 is passed to cancelMessage.
        history.writeMessage(optionFill(65316, 218));
        history.doLists("fill");
        history.cancelMessage(optionFill(15, 219));
        // Keeps the last summary that has field 65284, because earlier ones may still show the
        // fill's position; after the bust that field must be 0.
        OEMessage summary = summaries.stream().filter(message -> message.findField(65284) != null)
                .reduce((first, second) -> second).orElse(null);
        assertTrue(summary != null, "no summary");
        assertEquals(0, summary.getLong(65284).getInteger());
    }

    /** 3 contracts of an option, as a fill (65316, execution id in 218) or its bust (15, id in 219). */
    private static OEMessage optionFill(int action, int executionIdField)
    {
        // The action value chooses fill or bust, and executionIdField chooses where E1 goes, so
        // the bust can name the same execution as the fill.
        OETradeMessage fill = new OETradeMessage(16);
        fill.addField(new OEFieldAction(action));
        fill.addField(new OEFieldTradeType(1));
        fill.setSymbol("IBM");
        fill.addField(new OEFieldLong(245, 2));
        // Field 36 holds the 3 contracts, and field 60 holds account 10001, as in order().
        fill.addField(new OEFieldLong(36, 3));
        fill.addField(new OEFieldLong(60, 10001));
        fill.addField(new OEFieldString(executionIdField, "E1"));
        return fill;
    }

    /** Positions: the Positions window's profit and loss rows arrive as position messages. */
    @Test
    void thePositionsWindowsRowsArePositionMessages() throws Exception
    {
        trade("AAPL", 190);
        OEMessage search = OEMessageFactory.createOEMessage();
        // Field 24580 set to 1 is added to the open-position search fields; the query goes in as
        // type 32, and the listener keeps only id 24635 rows.
        search.addField(new OEFieldLong(24580, 1));
        search.addField(new OEFieldLong(248, 1));
        search.addField(new OEFieldLong(60, 10001));
        BlockingQueue<OEMessage> rows = new LinkedBlockingQueue<>();
        PositionDataCollection.getInstance().submitQuery(new PositionQuery(search, 32), positionListener(32, 24635, rows));
        OEMessage row = rows.poll(10, TimeUnit.SECONDS);
        assertTrue(row != null, "no position row");
        assertEquals("IBM", row.getSymbol());
        // the window computes its P&L, values and summary only for trade messages
        assertTrue(row instanceof OETradeMessage, "the position row is not a position message");
    }

    /** Account+: a layout that keeps the Accounts view unpinned loads. */
    @Test
    @Timeout(60)
    void accountPlusLoadsALayoutWithTheAccountsUnpinned() throws Exception
    {
        // Builds the frame before logging on so that it is present when the session starts, then
        // waits up to ten seconds for it to report that it is logged in.
        LocalSettingsUser.install();
        server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        OEAccountTabbedFrame[] frame = new OEAccountTabbedFrame[1];
        // A one-element array lets the lambda that runs on the event thread hand the frame back.
        SwingUtilities.invokeAndWait(() -> frame[0] = new OEAccountTabbedFrame());
        try
        {
            StandInSession.logOn(server, "alice", "alice1");
            long end = System.currentTimeMillis() + 10_000;
            while (!frame[0].isLoggedIn() && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            assertTrue(frame[0].isLoggedIn(), "Account+ did not log on");
            // a saved layout whose Accounts view is not pinned: loading it closes that view
            SettingsData layout = new LayoutSettingsData("Main", true);
            layout.put("Main.account.frame+.pinned", "false");
            SwingUtilities.invokeAndWait(() -> frame[0].loadLayout("Main", layout));
            assertFalse(frame[0].getPinned());
        }
        finally
        {
            // Disposes of the frame in finally, so it closes even when an assertion fails.
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }

    /**
     * Trade Manager: its saved layout, with the Accounts view unpinned as it opens, loads back with
     * its view; so does one saved after a layout loaded pinned has its docked Accounts view closed.
     */
    @Test
    @Timeout(60)
    void theTradeManagerLoadsItsLayoutWithTheAccountsUnpinned() throws Exception
    {
        trade("AAPL", 190);
        TradeManagerView[] view = new TradeManagerView[1];
        // The Trade Manager is built on the event thread under the id tm1, which the layout keys
        // below use as their prefix.
        SwingUtilities.invokeAndWait(() -> view[0] = new TradeManagerView(true, "tm1"));
        try
        {
            SettingsData layout = new LayoutSettingsData("tm1", true);
            // The fresh view's layout is saved into an empty LayoutSettingsData and loaded
            // straight back; the view must stay unpinned and keep exactly one panel.
            SwingUtilities.invokeAndWait(() -> {
                view[0].saveLayout("tm1", layout);
                view[0].loadLayout("tm1", layout);
            });
            assertFalse(view[0].getPinned());
            assertEquals(1, view[0].getTMPanels().size());
            // a layout load opens a new Trade Manager, as the program's does
            layout.putBoolean("tm1.pinned", true);
            // tm1.pinned is forced to true and loaded, the docked Accounts view is closed and the
            // layout saved, and then a new view for tm1 loads that saved layout.
            SwingUtilities.invokeAndWait(() -> {
                view[0].loadLayout("tm1", layout);
                view[0].unPinAccountsView();
                view[0].saveLayout("tm1", layout);
                view[0].cleanup();
                view[0] = new TradeManagerView(true, "tm1");
                view[0].loadLayout("tm1", layout);
            });
            assertFalse(view[0].getPinned());
            assertEquals(1, view[0].getTMPanels().size());
        }
        finally
        {
            // Cleanup runs in finally on whichever view is current at that point.
            SwingUtilities.invokeAndWait(view[0]::cleanup);
        }
    }

    /** Positions: the window that chooses an account does not take its own link message back as a second choice. */
    @Test
    @Timeout(60)
    void aLinkedWindowDoesNotTakeItsOwnAccountChoiceBack() throws Exception
    {
        trade("AAPL", 190);
        // An account node for account 10001 labelled ALICE-CASH, the single account the window
        // will choose.
        OEMessageAccount cash = OEServerConnection.getAccountCollection().getAccount(10001);
        AccountNode node = AccountNodeFactory.createAccountNode(0, cash, "ALICE-CASH", false);
        AccountModel model = new AccountModel();
        // Counts accountQueryChanged calls; exactly one, the window's own query, is allowed.
        AtomicInteger queries = new AtomicInteger();
        // Keeps the layer so its registry listener can be removed after the event-thread block.
        Object[] layer = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            // a linked window's accounts layer, told of account links as the Trade Manager's is
            AccountsLayerUI accountsLayer = new AccountsLayerUI(model);
            layer[0] = accountsLayer;
            // The layer is registered for SELECT_ACCOUNT link messages, so the message the query
            // sends comes back to this same window.
            EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, new OEViewUpdateListener(accountsLayer, accountsLayer));
            model.addAccountModelListener(new AccountModelAdapter() {
                @Override
                public void accountQueryChanged(Collection<AccountNode> queryAccountNodes, Object source)
                {
                    queries.incrementAndGet();
                }
            });
            // the accounts panel queries the chosen account and links it to the other windows
            model.setSelectedAccounts(null, List.of(node), false);
            model.queryAccounts(new AccountManagePanel(model), false);
        });
        // Gives the link message about one second to return: each round sleeps 100 ms and then
        // flushes the event queue with an empty invokeAndWait, so any second query has run before
        // the count is read.
        for (int i = 0; i < 10; i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
        // Removes the listener by the layer object it was registered with, so it does not outlive
        // the test.
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, layer[0]);
        assertEquals(1, queries.get(), "the window queried its account again on its own link message");
    }
}
