package com.rentazo.fa.data.chartjobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.IDSources;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.HistoryCollectionFactory;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.chart.DailyXAxisLabel;
import com.rentazo.fa.view.chart.TickXAxisLabel;
import com.rentazo.fa.view.chartfx.ChartFXResolveSymbolListener;
import com.rentazo.fa.view.chartfx.FXBarCollection;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.util.OEUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The symbols of the chart screens as their own data classes find them on the market-data
 * stand-in: the FX chart resolves what the user types and keys its bars by the symbol's Bloomberg
 * id, and the benchmark chart follows an order's market data by the Bloomberg id the order
 * carries.
 */
class ChartSymbolsTest
{
    @TempDir
    static Path settings;
    static MarketDataServer server;
    static UserData user;

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
    }

    @AfterAll
    static void logOff() throws Exception
    {
        user.dispose();
        server.stop();
    }

    private static final NSymbolChangedListener NO_LISTENER = new NSymbolChangedListener()
    {
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
        }

        @Override
        public int getChangeTypeMask()
        {
            return 0;
        }
    };

    private static SymbolData subscribe(String symbol) throws InterruptedException
    {
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), NO_LISTENER);
        while (symbolData.getAttribute(116) == null || symbolData.getAttribute(121) == null)
        {
            Thread.sleep(50);
        }
        return symbolData;
    }

    /**
     * Typed IBM resolves to its symbol and an unknown symbol to nothing; IBM's minute bars land in
     * the FX chart's collection under its Bloomberg id.
     */
    @Test
    @Timeout(30)
    void fxChartResolvesAndKeysMinuteBars() throws Exception
    {
        List<String> resolved = new CopyOnWriteArrayList<>();
        CountDownLatch latch = new CountDownLatch(2);
        user.getPortfolio().resolveSymbol(new SymbologyInfo("IBM"), new ChartFXResolveSymbolListener(latch, resolved));
        user.getPortfolio().resolveSymbol(new SymbologyInfo("NOSUCH"), new ChartFXResolveSymbolListener(latch, resolved));
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(List.of("IBM"), resolved);

        subscribe("IBM");
        HistoryCollection history = HistoryCollectionFactory.getInstance();
        history.setUserData(user);
        CompletableFuture<NHistoryReturnedEvent> returned = new CompletableFuture<>();
        NHistoryRequest request = new NHistoryRequest.Builder(ChronoUnit.MINUTES, 1).numOfDays(1).tradeBidAskTickType(1).addTodaysData(true)
                .build();
        history.requestHistory(new SymbologyInfo("IBM"), request, (symbol, historyRequest, event) -> returned.complete(event));
        NHistoryReturnedEvent event = returned.get(20, TimeUnit.SECONDS);
        assertEquals(0, event.getError());

        FXBarCollection bars = new FXBarCollection();
        bars.addNewBarCollection(event.getBarCollection());
        assertEquals(Set.of("IBM Equity"), bars.getBarDataListKeys());
        assertFalse(bars.getBarDataList("IBM Equity").isEmpty());
    }

    /**
     * Dragging the FX chart back asks for the bars before its earliest bar: a bar request with a
     * start and no stop gets the bars up to that start.
     */
    @Test
    @Timeout(30)
    void fxChartMoreBarsEndAtTheStart() throws Exception
    {
        subscribe("IBM");
        HistoryCollection history = HistoryCollectionFactory.getInstance();
        history.setUserData(user);
        RsiDate start = new RsiDate(System.currentTimeMillis() - 60 * 60 * 1000L);
        CompletableFuture<NHistoryReturnedEvent> returned = new CompletableFuture<>();
        NHistoryRequest request = new NHistoryRequest.Builder(ChronoUnit.MINUTES, 1).tradeBidAskTickType(1).numOfBars(10).startTime(start)
                .build();
        history.requestHistory(new SymbologyInfo("IBM"), request, (symbol, historyRequest, event) -> returned.complete(event));
        NHistoryReturnedEvent event = returned.get(20, TimeUnit.SECONDS);
        assertEquals(0, event.getError());

        BarCollection bars = event.getBarCollection();
        assertTrue(bars.size() > 0 && bars.getBarAt(0).getTime().before(start), "no bars before the start");
        GregorianCalendar startBarEnd = (GregorianCalendar) start.clone();
        startBarEnd.add(Calendar.MINUTE, 1);
        assertFalse(bars.getBarAt(bars.size() - 1).getTime().after(startBarEnd), "bars after the start");
    }

    /**
     * A daily chart of a few weeks of bars puts its day hashes one bar apart, not all at one
     * pixel.
     */
    @Test
    @Timeout(30)
    void dailyChartHashesStepByBar() throws Exception
    {
        subscribe("IBM");
        HistoryCollection history = HistoryCollectionFactory.getInstance();
        history.setUserData(user);
        CompletableFuture<NHistoryReturnedEvent> returned = new CompletableFuture<>();
        NHistoryRequest request = new NHistoryRequest.Builder(ChronoUnit.DAYS, 1).numOfBars(15).build();
        history.requestHistory(new SymbologyInfo("IBM"), request, (symbol, historyRequest, event) -> returned.complete(event));
        BarCollection bars = returned.get(20, TimeUnit.SECONDS).getBarCollection();

        DailyXAxisLabel axis = new DailyXAxisLabel(bars, bars.getStartDate(), bars.getEndDate(), 600, bars.size(), 20, 1, false);
        assertTrue(Arrays.stream(axis.getHashPoints()).distinct().count() > 1, "all hashes at one pixel");
    }

    /** A tick chart of three ticks puts its three time labels apart, not all at one pixel. */
    @Test
    @Timeout(30)
    void tickChartLabelsStepByTick() throws Exception
    {
        subscribe("IBM");
        HistoryCollection history = HistoryCollectionFactory.getInstance();
        history.setUserData(user);
        CompletableFuture<NHistoryReturnedEvent> returned = new CompletableFuture<>();
        NHistoryRequest request = new NHistoryRequest.Builder(ChronoUnit.SECONDS, 1).tradeBidAskTickType(1).numOfBars(3).build();
        history.requestHistory(new SymbologyInfo("IBM"), request, (symbol, historyRequest, event) -> returned.complete(event));
        BarCollection bars = returned.get(20, TimeUnit.SECONDS).getBarCollection();
        assertEquals(3, bars.size());

        TickXAxisLabel axis = new TickXAxisLabel(bars, 600, 8);
        assertArrayEquals(new Integer[] {0, 200, 400}, axis.getLabelPoints());
    }

    /**
     * An order ticket's order carries the symbol's alternate ids, and an id source takes its own;
     * the benchmark chart subscribes the Bloomberg one and gets the same previous close and last
     * trade as the symbol.
     */
    @Test
    @Timeout(30)
    void benchmarkChartFollowsAnOrderByItsBloombergId() throws Exception
    {
        SymbolData msft = subscribe("MSFT");
        OEPendingMessage order = new OEPendingMessage(26918);
        OEUtil.appendAlternateIDs(msft, order);
        assertEquals("MSFT Equity", order.getAlternateID("BLT"));
        // a Done Away's Security ID is the alternate id its id source names, RIC (none here) at first
        assertNull(msft.getAlternateID(IDSources.getIDSourceByID("5").getTypeID()));
        assertEquals("MSFT Equity", msft.getAlternateID(IDSources.getIDSourceByID("A").getTypeID()));

        SymbolData benchmarked = subscribe(order.getAlternateID("BLT"));
        assertEquals(((PriceAD) msft.getAttribute(121)).getLongValue(), ((PriceAD) benchmarked.getAttribute(121)).getLongValue());
        assertTrue(((PriceAD) benchmarked.getAttribute(116)).getDoubleValue() > 0);
    }
}
