package com.rentazo.fa.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Optional;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.dob.mls.MLSAdaptor;
import com.rentazo.fa.data.dob.mls.MLSDobTransform;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.resources.StudyBundle;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.util.OEUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Quotes, history and depth of book as the trading program's own portfolio, history collection
 * and depth portfolio read them from the market-data stand-in, logged on as bob.
 */
class MarketDataFeedTest
{
    /**
     * Static, so the one server started in logOn can be given it before any test runs.
     */
    @TempDir
    static Path settings;
    static MarketDataServer server;
    static UserData user;

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        // Logs on as bob with password "bob1" under "demo", using the port the server picked in
        // start(0).
        user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
    }

    @AfterAll
    static void logOff() throws Exception
    {
        // The user is disposed before the server stops, so its logoff runs while the server is
        // still up.
        user.dispose();
        server.stop();
    }

    /**
     * Asks for no change types and does nothing; the tests poll SymbolData instead. Being one
     * shared instance matters, because removal must name the same listener that was added.
     */
    private static final NSymbolChangedListener NO_LISTENER = new NSymbolChangedListener()
    {
        @Override
        public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent)
        {
        }

        @Override
        public int getChangeTypeMask()
        {
            return 0;
        }
    };

    /**
     * Checks the condition every 50 ms until it holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        while (!condition.getAsBoolean())
        {
            Thread.sleep(50);
        }
    }

    /**
     * Returns 0 while the attribute is still missing, so waitFor conditions can be checked before
     * the quote arrives. A present attribute is assumed to be a PriceAD.
     */
    private static long price(SymbolData symbolData, int field)
    {
        SymbolAttributeData value = symbolData.getAttribute(field);
        return value == null ? 0 : ((PriceAD) value).getLongValue();
    }

    /**
     * A resolved symbol gets its whole quote, then live ticks move it; a symbol the server does
     * not have comes back as not found.
     */
    @Test
    @Timeout(30)
    void subscribedSymbolGetsItsQuoteAndTicks() throws Exception
    {
        SymbolData msft = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("MSFT"), NO_LISTENER);
        // Waits until all three values are filled in, so the assertions below do not read a
        // partial quote.
        waitFor(() -> price(msft, 35) > 0 && price(msft, 116) > 0 && msft.getVolume() > 0);
        assertEquals("Microsoft", msft.getTSymInfo().getCompanyName());
        assertTrue(price(msft, 35) < price(msft, 34), "bid below ask");
        assertTrue(msft.getLow() <= price(msft, 116) && price(msft, 116) <= msft.getHigh(), "last within the day's range");
        // The current values are kept so the wait below ends only once a live tick has changed at
        // least one of them.
        long bid = price(msft, 35);
        long ask = price(msft, 34);
        long volume = msft.getVolume();
        waitFor(() -> price(msft, 35) != bid || price(msft, 34) != ask || msft.getVolume() != volume);

        SymbolData unknown = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("NOSUCH"), NO_LISTENER);
        // The symbol data is returned at once but resolves later, so the wait is for a non-zero
        // error code, which is then checked to be exactly 0x1100.
        waitFor(() -> unknown.getTSymInfo() != null && unknown.getTSymInfo().getErrorCode() != 0);
        assertEquals(0x1100, unknown.getTSymInfo().getErrorCode());
    }

    /**
     * A symbol read after its only listener has left, as an IOI trade reads it to price its
     * order, keeps its prices in its own price base.
     */
    @Test
    @Timeout(30)
    void symbolLeftByItsListenerKeepsItsPriceBase() throws Exception
    {
        SymbolData aapl = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("AAPL"), NO_LISTENER);
        waitFor(() -> price(aapl, 121) > 0);
        // Removes the only listener, which is why the subscription ends in the next wait.
        user.getPortfolio().removeSymbolChangedListener(aapl, NO_LISTENER);
        waitFor(() -> !aapl.isSubscribed());
        assertEquals(171.20, OEUtil.getPCloseOrOther(aapl, true), 0.001);
    }

    private static BarCollection history(NHistoryRequest request) throws Exception
    {
        SymbologyInfo ibm = new SymbologyInfo("IBM");
        // IBM is subscribed and its symbol resolved first, so the history request is made only
        // once the symbol is known.
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(ibm, NO_LISTENER);
        waitFor(() -> symbolData.getTSymInfo() != null && symbolData.getTSymInfo().getSymbol().length() > 0);
        HistoryCollection collection = (HistoryCollection) user.getSymbolSubscriber("HistoryCollection");
        CompletableFuture<NHistoryReturnedEvent> returned = new CompletableFuture<>();
        // The callback completes the future; get then throws a TimeoutException if no answer comes
        // within 20 seconds.
        collection.requestHistory(ibm, request, (symbol, historyRequest, event) -> returned.complete(event));
        NHistoryReturnedEvent event = returned.get(20, TimeUnit.SECONDS);
        assertEquals(0, event.getError());
        return event.getBarCollection();
    }

    /**
     * Daily bars come oldest first, each whole, and the chart's price line reads their closes;
     * ticks come as trades up to now, in time order.
     */
    @Test
    @Timeout(60)
    void historyGivesDailyBarsAndTicks() throws Exception
    {
        BarCollection days = history(new NHistoryRequest.Builder(1001).numOfBars(30).build());
        // At least 30, because the current day's bar may come as well.
        assertTrue(days.size() >= 30, "30 days and today's bar, got " + days.size());
        // The field id the chart uses for closes, so each bar's getValue can be checked against
        // getClose.
        int close = FieldIDList.get(StudyBundle.CLOSE_INPUT).getID();
        for (int i = 0; i < days.size(); i++)
        {
            assertTrue(days.getBarAt(i).getLow() > 0 && days.getBarAt(i).getLow() <= days.getBarAt(i).getHigh(), "bar " + i);
            // Bar times must strictly increase, since one day cannot have two daily bars.
            assertTrue(i == 0 || days.getBarAt(i - 1).getTimeSeconds() < days.getBarAt(i).getTimeSeconds(), "bar " + i + " after the one before");
            assertEquals(days.getBarAt(i).getClose(), days.getBarAt(i).getValue(close), "bar " + i + " close as the chart reads it");
        }

        // Exactly 50 ticks are expected, unlike the at-least count for daily bars.
        BarCollection ticks = history(new NHistoryRequest.Builder(1000).numOfBars(50).barSize(0).numOfDays(0).tradeBidAskTickType(1).build());
        assertEquals(50, ticks.size());
        // Seconds, the same unit as getTimeSeconds.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < ticks.size(); i++)
        {
            assertTrue(ticks.getBarAt(i).getClose() > 0 && ticks.getBarAt(i).getVolume() > 0, "trade " + i);
            assertTrue(ticks.getBarAt(i).getTimeSeconds() <= now, "trade " + i + " not in the future");
            // Only non-decreasing, since trades may share the same second.
            assertTrue(i == 0 || ticks.getBarAt(i - 1).getTimeSeconds() <= ticks.getBarAt(i).getTimeSeconds(), "trade " + i);
        }
    }

    /**
     * A depth subscription is refreshed with five levels a side, best prices first, bids below
     * the asks.
     */
    @Test
    @Timeout(30)
    void depthShowsLevelsOnBothSides() throws Exception
    {
        CompletableFuture<MMSortInfo> sorted = new CompletableFuture<>();
        NDepthPortfolio depth = (NDepthPortfolio) user.getSubscriber("DepthPortfolio");
        depth.addDepthChangedListener(new SymbologyInfo("GE"), new NDepthSubscription.Builder().build(), new NDepthChangedListener.NDepthChangedAdapter()
        {
            @Override
            public void collectionSorted(MMSortInfo e)
            {
                // Sorts with an empty side are skipped. Once the future is complete, later calls
                // to complete have no effect.
                if (e.getBidSort().length > 0 && e.getAskSort().length > 0)
                {
                    sorted.complete(e);
                }
            }
        }, NDepthSubscriptionID.getNextID(), null);
        MMSortInfo book = sorted.get(20, TimeUnit.SECONDS);
        assertEquals(5, book.getBidSort().length);
        assertEquals(5, book.getAskSort().length);
        assertTrue(book.getBidSort()[0].getPrice() < book.getAskSort()[0].getPrice(), "best bid below best ask");
        // Starts at 1 so each level is compared with the one before it; prices must strictly move
        // away from the best.
        for (int i = 1; i < 5; i++)
        {
            assertTrue(book.getBidSort()[i].getPrice() < book.getBidSort()[i - 1].getPrice(), "bids fall");
            assertTrue(book.getAskSort()[i].getPrice() > book.getAskSort()[i - 1].getPrice(), "asks rise");
        }
    }

    /**
     * A view's depth is ended when the view asks for depth the depth of book cannot take (no
     * symbol), rather than kept for a subscription nothing can end any more.
     */
    @Test
    @Timeout(30)
    void depthIsEndedWhenTheNextRequestIsRejected() throws Exception
    {
        // Set before the DepthOfBook below is built, which is given no user of its own.
        UserData.setMasterUser(user);
        NDepthPortfolio depth = (NDepthPortfolio) user.getSubscriber("DepthPortfolio");
        SymbolData intc = user.getPortfolio().getOrCreateSymbolData(new SymbologyInfo("INTC"));
        NDepthChangedListener listener = new NDepthChangedListener.NDepthChangedAdapter();
        DepthOfBook book = new DepthOfBook();
        // Subscribes INTC with an id, which creates its depth data in the user's depth portfolio.
        book.subscribe(intc, new NDepthSubscription.Builder().build(), listener, Optional.of(NDepthSubscriptionID.getNextID()));
        assertNotNull(depth.getCollectionData(intc, false));
        // A request with no symbol and no id; the depth data for INTC must be gone after it.
        book.subscribe(null, new NDepthSubscription.Builder().build(), listener, Optional.absent());
        assertNull(depth.getCollectionData(intc, false));
    }

    /**
     * A multi-leg spread's depth, once unsubscribed, stops the thread that queues its legs' depth.
     */
    @Test
    @Timeout(30)
    void spreadDepthStopsItsQueueWhenUnsubscribed() throws Exception
    {
        UserData.setMasterUser(user);
        MultiLegSpread spread = new MultiLegSpread();
        spread.setName("#GEMS");
        spread.setDest("JPM-MLS");
        spread.setExDest("Difference");
        spread.putAttribute("Base_Ccy", "USD");
        spread.putAttribute("Rounding", "None");
        String[] symbols = { "GE", "MSFT" };
        // Leg 0 buys GE and leg 1 sells MSFT, both in USD.
        for (int leg = 0; leg < 2; leg++)
        {
            spread.createDefaultLeg(leg);
            spread.setSymbol(leg, symbols[leg]);
            spread.setSymbolSubscribeString(leg, symbols[leg]);
            spread.putAttribute(leg, "Side", leg == 0 ? "BUY" : "SELL");
            spread.putAttribute(leg, "Ccy", "USD");
        }
        MLSAdaptor adaptor = new MLSAdaptor(spread, DepthOfBook.DUMMY_LISTENER, MLSDobTransform.buildFor(spread, DepthOfBook.DUMMY_LISTENER),
            MLSAdaptor.buildDepthSubscription(), new NDepthChangedListener.NDepthChangedAdapter());
        // the legs read only the subscription id of the adaptor given, which a spread's has none
        adaptor.subscribe(adaptor);
        // Subscribing starts a thread named "QueueThread"; unsubscribing must end it.
        waitFor(() -> queueThreadRunning());
        adaptor.unsubscribe();
        waitFor(() -> !queueThreadRunning());
    }

    private static boolean queueThreadRunning()
    {
        // Matches by name alone, across every live thread in the JVM.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("QueueThread"));
    }
}
