/*
 * Starts a local MarketDataServer from the files under stubs/data/md, logs one UserData session on
 * to it as bob, and checks what the client's subscribers and Swing views get back. Each test
 * fetches a subscriber from the session by its userDataKey, or builds a view, and sends a request.
 * It then blocks until the reply arrives, either by polling with waitFor or by waiting on a
 * CompletableFuture that a listener completes, so a missing reply ends in a timeout. All tests
 * share the one server and session set up in logOn, so their expectations rest on that server's
 * fixed users, symbols and stories. Views are built and read on the Swing event thread through
 * invokeAndWait.
 */
package com.rentazo.fa.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.api.blockprint.BlockPrintRecord;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.common.filter.FilterRanking;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.blockprint.BlockPrintRequester;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.filter.FilterResult;
import com.rentazo.fa.data.lme.LMEActiveListRequestListener;
import com.rentazo.fa.data.lme.LMEActiveSubscriber;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.data.reversefilter.ReverseFilterChangedListener;
import com.rentazo.fa.data.reversefilter.ReverseFilterRequester;
import com.rentazo.fa.data.symbollookup.SLCriteria;
import com.rentazo.fa.data.symbollookup.SLResultsCount;
import com.rentazo.fa.data.symbollookup.SLResultsPage;
import com.rentazo.fa.data.symbollookup.SLRow;
import com.rentazo.fa.data.symbollookup.SLRowSymbol;
import com.rentazo.fa.data.symbollookup.SearchBy;
import com.rentazo.fa.data.symbollookup.SearchMatchType;
import com.rentazo.fa.data.symbollookup.SymbolLookupQueryService;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.qw.ChangeGroupEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterDeleteEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterUpdateEvent;
import com.rentazo.fa.view.blockPrint.BlockPrintFrame;
import com.rentazo.fa.view.blockPrint.BlockPrintParentView;
import com.rentazo.fa.view.blockPrint.BlockPrintViewTableModel;
import com.rentazo.fa.view.common.ui.ColumnFilterHelper;
import com.rentazo.fa.view.common.ui.ColumnFilterPredicate;
import com.rentazo.fa.view.news.NewsFrame;
import com.rentazo.fa.view.news.NewsView;
import com.rentazo.fa.view.worldclock.WorldClockExchange;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.util.ExchangeCode;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data the market-data screens show, as their own data classes get it from the market-data
 * stand-in, logged on as bob: the WorldClock's exchange times, the filters and reverse filter,
 * the LME board's active lists and the block prints, news search and symbol lookup.
 */
class MarketDataScreensTest
{
    /**
     * JUnit creates this directory before logOn runs and removes it after the last test; it holds
     * both the copied stories and the server's settings folder.
     */
    @TempDir
    static Path folder;
    /**
     * Started once in logOn and stopped in logOff; every test talks to this same instance.
     */
    static MarketDataServer server;
    /**
     * The one logged-on session; every test reads its subscribers from it, so they share its
     * connection and subscription state.
     */
    static UserData user;

    /**
     * Runs once before any test, and the order of its steps matters: stories are copied before the
     * server is built, and the server is started before UserData connects to it with the value
     * start(0) returns.
     */
    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        // the stand-in reads its stories from the folder "news" beside the settings folder
        Files.createDirectories(folder.resolve("news"));
        // Try-with-resources closes the directory handle even if a copy throws; Files.copy without
        // options would fail on an existing target, which cannot occur in the fresh folder.
        try (DirectoryStream<Path> stories = Files.newDirectoryStream(data.resolve("news")))
        {
            for (Path story : stories)
            {
                Files.copy(story, folder.resolve("news").resolve(story.getFileName()));
            }
        }
        // createDirectories returns the path it made, so the settings folder exists before the
        // server receives it.
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")),
            Files.createDirectories(folder.resolve("settings")));
        user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        // Anything but NERR_LOGIN_SUCCESS fails the setup, and then no test in the class runs.
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
    }

    /**
     * The session is disposed first, while the server is still up, and the server is stopped last.
     */
    @AfterAll
    static void logOff() throws Exception
    {
        user.dispose();
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        while (!condition.getAsBoolean())
        {
            Thread.sleep(50);
        }
    }

    /**
     * The WorldClock shows each exchange at its own time: New York's and London's from the
     * exchange list.
     */
    @Test
    void worldClockShowsEachExchangeInItsTimeZone()
    {
        // 13 is the exchange id this test expects to be titled "New York" and to use the
        // America/New_York zone.
        WorldClockExchange newYork = new WorldClockExchange(13);
        assertEquals("New York", newYork.getTitle());
        assertEquals("America/New_York", newYork.getTimeZone().getID());
        // The LME id comes from LMEMetalsUtil rather than a literal, so the London zone check
        // follows whatever id that utility reports.
        int lme = LMEMetalsUtil.getLMEExchangeID();
        assertEquals("Europe/London", new WorldClockExchange(lme).getTimeZone().getID());
        boolean offered = false;
        // Each comparison is ORed into offered, so it ends true if any supported exchange has the
        // LME's id; the loop never stops early.
        for (ExchangeCode exchange : ExchangeCode.supportedExchangesSortedByDesc)
        {
            offered |= exchange.getExchangeCodeInt() == lme;
        }
        assertTrue(offered, "the clock's settings offer the LME");
    }

    /**
     * The filter list arrives with the logon; a subscribed filter gets its ranked symbols, and
     * the reverse filter tells where a symbol ranks in it.
     */
    @Test
    @Timeout(30)
    void filterRanksSymbolsAndReverseFilterFindsThem() throws Exception
    {
        FilterList filters = (FilterList) user.getSubscriber(FilterList.userDataKey);
        // The filter list reaches the client asynchronously after logon, so the named filter is
        // awaited before it is read.
        waitFor(() -> filters.getFilter("Most Active by Volume") != null);
        Filter active = filters.getFilter("Most Active by Volume");
        active.subscribe(true);
        // Subscribing only sends the request; getReceivedResults turns true once the ranked
        // symbols have come back.
        waitFor(active::getReceivedResults);
        List<String> symbols = new ArrayList<>();
        for (FilterResult result : active.getResults())
        {
            symbols.add(result.getSymbolString());
        }
        // The server's symbol list yields six results; the message prints the list received if the
        // count differs.
        assertEquals(6, symbols.size(), "the six stocks: " + symbols);
        assertTrue(symbols.contains("IBM"));

        // The listener does nothing; registering it with the portfolio is what makes IBM's
        // SymbolData fill in.
        SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), new NSymbolChangedListener()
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
        });
        // The reverse filter is keyed by TSymInfo, so the wait lasts until it exists and carries a
        // non-empty symbol.
        waitFor(() -> ibm.getTSymInfo() != null && ibm.getTSymInfo().getSymbol().length() > 0);
        // The future carries the first update from the listener's thread to the test thread; later
        // complete calls leave it unchanged.
        CompletableFuture<ReverseFilterUpdateEvent> rankings = new CompletableFuture<>();
        ReverseFilterRequester reverse = (ReverseFilterRequester) user.getSubscriber(ReverseFilterRequester.userDataKey);
        reverse.addReverseFilterChangedListener(ibm.getTSymInfo(), new ReverseFilterChangedListener()
        {
            @Override
            public void updateEvent(ReverseFilterUpdateEvent filterUpdateEvent)
            {
                rankings.complete(filterUpdateEvent);
            }

            @Override
            public void deleteEvent(ReverseFilterDeleteEvent filterDeleteEvent)
            {
            }
        });
        // Throws TimeoutException if no update arrives within 20 seconds, failing the test.
        ReverseFilterUpdateEvent update = rankings.get(20, TimeUnit.SECONDS);
        FilterRanking inActive = null;
        // Scans every ranking for the one whose filter id matches the subscribed filter; if
        // several match, the last one is kept.
        for (int i = 0; i < update.getNumberRankings(); i++)
        {
            if (update.getFilterRanking(i).getFilterID() == active.getID())
            {
                inActive = update.getFilterRanking(i);
            }
        }
        assertNotNull(inActive, "IBM is among the most active");
        // Rank positions count from 1 while list indexes count from 0; for example, IBM at index 2
        // of the results must report position 3.
        assertEquals(symbols.indexOf("IBM") + 1, inActive.getRank().getPosition());
        // The ranking's symbol count must equal the six results the filter returned.
        assertEquals(6, inActive.getRank().getNumSymbols());
    }

    /**
     * The LME board lists a metal's active contracts; the block print ticker gets the LME's
     * large trades, each naming its metal.
     */
    @Test
    @Timeout(30)
    void lmeBoardListsActiveContractsAndBlockPrintsArrive() throws Exception
    {
        int lme = LMEMetalsUtil.getLMEExchangeID();
        CompletableFuture<List<TSymInfo>> copper = new CompletableFuture<>();
        LMEActiveSubscriber active = (LMEActiveSubscriber) user.getSubscriber(LMEActiveSubscriber.userDataKey);
        // Asks for the "CA" root's active contracts on the LME; an error completes the future
        // exceptionally, so get below throws with the error code in its cause.
        active.requestLMEActiveList("CA", lme, new LMEActiveListRequestListener()
        {
            @Override
            public void dataReceived(String root, int exchange, List<TSymInfo> activeList)
            {
                copper.complete(activeList);
            }

            @Override
            public void errorReceived(int errorCode)
            {
                copper.completeExceptionally(new AssertionError("error " + errorCode));
            }

            // A reconnect request is ignored, so in that case the test waits until the 20-second
            // get times out.
            @Override
            public void reconnectServiceRequested()
            {
            }
        });
        List<String> contracts = new ArrayList<>();
        for (TSymInfo contract : copper.get(20, TimeUnit.SECONDS))
        {
            contracts.add(contract.getSymbol());
            assertEquals(lme, contract.getExchangeInt());
        }
        // List.equals compares in order, so the cash contract must come before CA.3M.
        assertEquals(List.of("CA.CASH", "CA.3M"), contracts);

        CompletableFuture<BlockPrintRecord> print = new CompletableFuture<>();
        BlockPrintRequester prints = (BlockPrintRequester) user.getSubscriber(BlockPrintRequester.userDataKey);
        // Only the first LME print completes the future; later prints find it already done.
        prints.addBlockPrintListener(lme, event -> print.complete(event.getRecord()));
        BlockPrintRecord record = print.get(20, TimeUnit.SECONDS);
        // The symbol must be the issuer plus a dot, as with issuer CA and symbol CA.3M.
        assertTrue(record.getSymbol().startsWith(record.getIssuer() + "."), record.getSymbol() + " of " + record.getIssuer());
        assertTrue(record.getPrice() > 0 && record.getSize() > 0);
    }

    /**
     * In the block prints, a trade size filter with no comparison, "100", filters nothing, and the
     * issuer filter already set stays in force.
     */
    @Test
    @Timeout(30)
    void aBlockPrintSizeFilterWithoutAComparisonKeepsTheIssuerFilter() throws Exception
    {
        // Filled on the event thread and read after invokeAndWait returns, which waits for the
        // block to finish.
        List<Object> filtered = new ArrayList<>();
        SwingUtilities.invokeAndWait(() ->
        {
            BlockPrintFrame frame = new BlockPrintFrame();
            JTable table = ((BlockPrintParentView) frame.getViewContainer().getView()).getBlockPrintView().getTable();
            BlockPrintViewTableModel model = (BlockPrintViewTableModel) table.getModel();
            // Both columns are added first, because the index lookups below need them in the
            // model.
            model.addColumn(BlockPrintViewTableModel.ISSUER_ID);
            model.addColumn(BlockPrintViewTableModel.TRADE_SIZE_ID);
            int issuer = model.getColumnIndexFromName(BlockPrintViewTableModel.ISSUER_COLUMN);
            int size = model.getColumnIndexFromName(BlockPrintViewTableModel.TRADE_SIZE_COLUMN);
            // The issuer filter is passed as a list and the size filter below as a single
            // predicate.
            ColumnFilterHelper.updateFilters(List.of(new ColumnFilterPredicate.Builder().data("CA").column(issuer).build()), table, issuer);
            // "100" carries no comparison; the assertion expects it to leave no filter on the size
            // column while the issuer filter remains.
            ColumnFilterHelper.updateFilters(new ColumnFilterPredicate.Builder().data("100").column(size).build(), table, size);
            // Only the filtered column names are copied out, before the frame is disposed.
            filtered.addAll(model.getFilteredColumns().keySet());
            frame.dispose();
        });
        assertEquals(List.of(BlockPrintViewTableModel.ISSUER_COLUMN), filtered);
    }

    /**
     * The block print ticker's Center column shows the name the login gave the center of a print.
     */
    @Test
    @Timeout(30)
    void aBlockPrintShowsItsCenter() throws Exception
    {
        // the stand-in prints on its composite center, the space
        CenterCode.addCenterMapping(LMEMetalsUtil.getLMEExchangeID(), ' ', "LME");
        // One-element arrays let the lambdas store the frame and table built on the event thread,
        // since lambdas can only capture effectively final locals.
        BlockPrintFrame[] frame = new BlockPrintFrame[1];
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() ->
        {
            frame[0] = new BlockPrintFrame();
            table[0] = ((BlockPrintParentView) frame[0].getViewContainer().getView()).getBlockPrintView().getTable();
        });
        // The table gains rows only once a block print has reached the frame, so row 0 exists
        // after this wait.
        waitFor(() -> table[0].getRowCount() > 0);
        List<String> center = new ArrayList<>();
        SwingUtilities.invokeAndWait(() ->
        {
            // Row 0's center is read and the frame disposed in the same event-thread block.
            center.add(((BlockPrintViewTableModel) table[0].getModel()).getCenter(0));
            frame[0].dispose();
        });
        assertEquals(List.of("LME"), center);
    }

    /**
     * A news search for a symbol gets the headlines of the stories about it.
     */
    @Test
    @Timeout(30)
    void newsSearchGetsTheStoriesOfItsSymbol() throws Exception
    {
        CompletableFuture<NewsData> story = new CompletableFuture<>();
        NewsListData search = new NewsListData();
        // Searches one symbol, MSFT, and allows up to 50 headlines.
        search.setSymbolStrings(new String[] { "MSFT" });
        search.setMaxNumberHeadlines(50);
        NewsListCollectionData news = (NewsListCollectionData) user.getSubscriber(NewsListCollectionData.userDataKey);
        // The first headline completes the future and later ones are ignored; clear-all calls do
        // nothing.
        news.subscribeNews(search, new NewsHeadlineListener()
        {
            @Override
            public void newHeadline(NewsListData newsListData, NewsData newsStory)
            {
                story.complete(newsStory);
            }

            @Override
            public void clearAllHeadlines(NewsListData newsListData)
            {
            }
        });
        NewsData headline = story.get(20, TimeUnit.SECONDS);
        assertTrue(headline.getHeadline().contains("Microsoft"), headline.getHeadline());
        assertTrue(headline.getStorySymbols().contains("MSFT"), headline.getStorySymbols());
    }

    /**
     * A group saved from the News window loads the symbols it was saved with back into the search.
     */
    @Test
    @Timeout(30)
    void aNewsGroupLoadsTheSymbolsItWasSavedWith() throws Exception
    {
        // An assertion failing inside invokeAndWait comes back as an InvocationTargetException,
        // which still fails the test.
        SwingUtilities.invokeAndWait(() ->
        {
            NewsFrame frame = new NewsFrame();
            NewsView view = (NewsView) frame.getViewContainer().getView();
            SettingsData group = SettingsData.createSettings(2, "Tech", true);
            view.setSymbol("IBM", false);
            // IBM is set before the first group event and MSFT before the second; the view reading
            // IBM afterwards shows the second event restored what the first kept, replacing MSFT.
            view.actionPerformed(new ChangeGroupEvent(group, 1, "Tech"));
            view.setSymbol("MSFT", false);
            view.actionPerformed(new ChangeGroupEvent(group, 2, "Tech"));
            // The symbol is trimmed before it is compared.
            assertEquals("IBM", view.getSymbol().trim());
            frame.dispose();
        });
    }

    /**
     * Symbol lookup counts the matches of the text typed, then pages them.
     */
    @Test
    @Timeout(30)
    void symbolLookupFindsSymbolsBeginningWithTheText() throws Exception
    {
        // Built from the session's entitlements, so its queries run under bob's logon.
        SymbolLookupQueryService lookup = new SymbolLookupQueryService(user.getUserEntitlements());
        CompletableFuture<SLResultsCount> counts = new CompletableFuture<>();
        CompletableFuture<SLResultsPage> page = new CompletableFuture<>();
        SymbolLookupQueryService.SLQueryListener listener = new SymbolLookupQueryService.SLQueryListener()
        {
            @Override
            public void setCountResults(SLResultsCount countResults)
            {
                counts.complete(countResults);
            }

            @Override
            public void setPageResults(SLResultsPage pageResults)
            {
                page.complete(pageResults);
            }
        };
        SLCriteria criteria = new SLCriteria();
        criteria.setSearchText("INT");
        criteria.setSearchBy(SearchBy.ALL);
        // BEGINS_WITH with text "INT" over every search field; INTC qualifies because it starts
        // with those three letters.
        criteria.setSearchMatchType(SearchMatchType.BEGINS_WITH);
        // Each send returns true once the query has gone out; the count must be positive before
        // the page is asked for.
        assertTrue(lookup.sendCountsQuery(criteria, listener));
        assertTrue(counts.get(20, TimeUnit.SECONDS).getTotalResultsCount() > 0);
        // The page query reuses the same criteria and listener, but reports to its own future.
        assertTrue(lookup.sendSymbolPageQuery(criteria, listener));
        List<String> tickers = new ArrayList<>();
        // Only SLRowSymbol rows carry a ticker; rows of other types are skipped.
        for (SLRow row : page.get(20, TimeUnit.SECONDS).getResultsNoIssuers())
        {
            if (row instanceof SLRowSymbol)
            {
                tickers.add(((SLRowSymbol) row).getTicker());
            }
        }
        assertTrue(tickers.contains("INTC"), tickers.toString());
    }
}
