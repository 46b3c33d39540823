package com.rentazo.fa.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuote;
import com.rentazo.fa.view.oe.userspread.rfq.RequestForQuoteUtils;
import com.rentazo.fa.view.oe.userspread.services.UserSpreadServiceStandalone;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * With alice logged on to both stand-ins: QuickQuote's VWAP, QuoteWatch's next contract and a user
 * defined strategy created through the program's own strategy service, then quoted.
 */
class QuoteFieldsAndStrategiesTest
{
    @TempDir
    static Path settings;
    static MarketDataServer marketData;
    static OrderServer orders;
    static UserData user;

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(orders, "alice", "alice1");
    }

    @AfterAll
    static void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", QuoteFieldsAndStrategiesTest.class);
        orders.close();
        user.dispose();
        marketData.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        while (!condition.getAsBoolean())
        {
            Thread.sleep(50);
        }
    }

    /** The symbol's data once its quote has come, with the fields a window shows added. */
    private static SymbolData quote(String symbol, int... fields) throws InterruptedException
    {
        SymbologyInfo info = new SymbologyInfo(symbol);
        List<FieldID> wanted = new ArrayList<>();
        for (int field : fields)
        {
            wanted.add(FieldIDList.get(field));
        }
        SymbolData symbolData = user.getPortfolio().addSymbolChangedListener(info, wanted, new NSymbolChangedListener()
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
        });
        waitFor(() -> symbolData.getAttribute(35) instanceof PriceAD && ((PriceAD) symbolData.getAttribute(35)).getLongValue() != 0);
        return symbolData;
    }

    @Test
    @Timeout(30)
    void quickQuoteVwapLiesBetweenTheDaysLowAndHigh() throws Exception
    {
        SymbolData ibm = quote("IBM", 3858);
        // the tick's fields are stored one by one: wait for the dollar flow and volume behind the VWAP
        waitFor(() -> ibm.getAttribute(3858) instanceof PriceAD && ((PriceAD) ibm.getAttribute(3858)).getLongValue() != 0 && ibm.getHigh() > 0);
        double vwap = ((PriceAD) ibm.getAttribute(3858)).getDoubleValue();
        assertTrue(vwap >= ibm.getLowDouble() && vwap <= ibm.getHighDouble(),
                "VWAP " + vwap + " outside " + ibm.getLowDouble() + " to " + ibm.getHighDouble());
    }

    @Test
    @Timeout(30)
    void customFieldWithoutSymbolReadsAsZero()
    {
        assertEquals(0.0, new CustomAD().getDoubleValue());
    }

    @Test
    @Timeout(30)
    void quoteWatchRollsAFutureToItsNextContract() throws Exception
    {
        SymbolData march = quote("ESH27");
        waitFor(() -> march.getAttribute(1588) != null);
        assertEquals("ESM27", march.getAttribute(1588).getValue());
        SymbolData september = quote("ESU27");
        assertNull(september.getAttribute(1588), "the last contract has no next one");
    }

    /**
     * The builder's two-leg ES calendar (buy March, sell June) sent by the program's strategy
     * service: approved, its symbol resolved, and quoted from its legs; a request for quote on the
     * March contract and one on the strategy, as the Request For Quote dialog sends them, are sent on
     * and accepted.
     */
    @Test
    @Timeout(60)
    void calendarStrategyIsCreatedAndQuoted() throws Exception
    {
        waitFor(() -> !UserSpreadUtils.getUserSpreadAccountList().isEmpty());
        SymbolData march = quote("ESH27");
        SymbolData june = quote("ESM27");
        CompletableFuture<UserSpreadPlusOEMessage> created = new CompletableFuture<>();
        UserSpread calendar = UserSpreadUtils.createUserSpreadFromLegSymbolDatas(List.of(march, june), List.of(1, 2), false);
        calendar.setUserNote("hucal87");
        new UserSpreadServiceStandalone().createUDS(calendar, (spreadPlus, ccode) -> created.complete(spreadPlus), 20000);
        UserSpreadPlusOEMessage strategy = created.get(30, TimeUnit.SECONDS);
        assertEquals(UserSpreadStatus.MD_COMPLETE, strategy.getStatus(), strategy.getStatusInfo());
        assertEquals("UD:ESH27-ESM27", strategy.getDatafeedID());
        // the UDS Name column's lookup by the strategy's symbol finds the note the history keeps
        assertEquals("hucal87", UDSNameADCache.getSingleton().getUdsNameForSymbol("UD:ESH27-ESM27"));
        // and, as after a restart, from the saved history alone
        waitFor(() -> user.getSettingsCollection(0).get("UserDefinedSpreadsHistory") != null);
        UDSNameADCache.getSingleton().reloadCache();
        assertEquals("hucal87", UDSNameADCache.getSingleton().getUdsNameForSymbol("UD:ESH27-ESM27"));

        SymbolData quoted = quote(strategy.getSubscribeSymbol());
        double bid = ((PriceAD) quoted.getAttribute(35)).getDoubleValue();
        double ask = ((PriceAD) quoted.getAttribute(34)).getDoubleValue();
        assertTrue(quoted.getTSymInfo().isFutureMultiLeg() && bid < ask && ask < 0 && ask > -500, "bid " + bid + ", ask " + ask);

        BlockingQueue<Integer> actions = new LinkedBlockingQueue<>();
        RequestForQuoteUtils.RFQManager.getInstance().addListenerToMap("RFQ-1",
                event -> actions.add(((OEMessage) event.getSource()).findField(25).getDataAsInt()));
        RequestForQuote request = new RequestForQuote();
        request.setSymbolData(march);
        request.setSize(5);
        request.setSide(1);
        request.setUniqueID("RFQ-1");
        request.sendRequestForQuote();
        assertEquals(1, actions.poll(10, TimeUnit.SECONDS));
        assertEquals(3, actions.poll(10, TimeUnit.SECONDS));

        // on the strategy itself: sent with its two legs, which the stand-in checks, and accepted
        RequestForQuoteUtils.RFQManager.getInstance().addListenerToMap("RFQ-2",
                event -> actions.add(((OEMessage) event.getSource()).findField(25).getDataAsInt()));
        request.setSymbolData(quoted);
        request.setSide(2);
        request.setUniqueID("RFQ-2");
        request.sendRequestForQuote();
        assertEquals(1, actions.poll(10, TimeUnit.SECONDS));
        assertEquals(3, actions.poll(10, TimeUnit.SECONDS));
    }

    /**
     * A 1x2 call spread on the September ES options (buy one 6000 call, sell two 6100 calls) sent by
     * the program's strategy service: approved, and quoted from its legs as a future option spread.
     */
    @Test
    @Timeout(60)
    void ratioCallSpreadOnFuturesOptionsIsCreatedAndQuoted() throws Exception
    {
        waitFor(() -> !UserSpreadUtils.getUserSpreadAccountList().isEmpty());
        UserSpread spread = UserSpreadUtils.createUserSpreadFromLegSymbolDatas(List.of(quote("ESU27;20;C6000"), quote("ESU27;20;C6100")),
                List.of(1, 2), false);
        spread.getLegs().get(1).setRatio(2);
        CompletableFuture<UserSpreadPlusOEMessage> created = new CompletableFuture<>();
        new UserSpreadServiceStandalone().createUDS(spread, (spreadPlus, ccode) -> created.complete(spreadPlus), 20000);
        UserSpreadPlusOEMessage strategy = created.get(30, TimeUnit.SECONDS);
        assertEquals(UserSpreadStatus.MD_COMPLETE, strategy.getStatus(), strategy.getStatusInfo());
        assertEquals("UD:ESU27;20;C6000-2*ESU27;20;C6100", strategy.getDatafeedID());

        SymbolData quoted = quote(strategy.getSubscribeSymbol());
        double bid = ((PriceAD) quoted.getAttribute(35)).getDoubleValue();
        double ask = ((PriceAD) quoted.getAttribute(34)).getDoubleValue();
        assertTrue(quoted.getTSymInfo().isFutureOptionSpread() && bid < ask, "bid " + bid + ", ask " + ask);
    }

    /**
     * A call spread on the September ES options bought at the higher strike (buy the 6200 call, sell
     * the 6100 call), created and quoted: the futures ticket's Route Type offers the destinations
     * that take future option strategies, and a buy at the strategy's ask, below 0, fills there.
     */
    @Test
    @Timeout(60)
    void callSpreadOnFuturesOptionsIsRoutedAndFilled() throws Exception
    {
        waitFor(() -> !UserSpreadUtils.getUserSpreadAccountList().isEmpty());
        UserSpread spread = UserSpreadUtils.createUserSpreadFromLegSymbolDatas(List.of(quote("ESU27;20;C6200"), quote("ESU27;20;C6100")),
                List.of(1, 2), false);
        CompletableFuture<UserSpreadPlusOEMessage> created = new CompletableFuture<>();
        new UserSpreadServiceStandalone().createUDS(spread, (spreadPlus, ccode) -> created.complete(spreadPlus), 20000);
        UserSpreadPlusOEMessage strategy = created.get(30, TimeUnit.SECONDS);
        assertEquals("UD:ESU27;20;C6200-ESU27;20;C6100", strategy.getDatafeedID());

        SymbolData quoted = quote(strategy.getSubscribeSymbol());
        List<String> routes = NeoDestinationComboBox.getList(quoted, CustomDestinationUtils.Context.OTHER, null, true).stream()
                .map(Object::toString).toList();
        assertEquals(List.of("DEMO", "NSDQ"), routes);

        BlockingQueue<OEMessage> filled = new LinkedBlockingQueue<>();
        StandInSession.collect(QuoteFieldsAndStrategiesTest.class, filled, message -> message.getID() == 16
                && "UDS-1".equals(message.getString(17)) && message.getLong(25).getInteger() == 65316);
        OEMessage order = StandInSession.limitBuy("UDS-1", 10001, strategy.getDatafeedID(), ((PriceAD) quoted.getAttribute(34)).getDoubleValue(), 1);
        order.addField(new OEFieldString(42, routes.get(0)));
        order.addField(new OEFieldLong(1344, quoted.getTSymInfo().getType()));
        OEServerConnection.sendMessage(order);
        assertTrue(filled.poll(10, TimeUnit.SECONDS) != null, "the strategy's order did not fill");
    }
}
