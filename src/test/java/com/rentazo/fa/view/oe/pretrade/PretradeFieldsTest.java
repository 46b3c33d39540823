/*
 * Runs the pretrade cost model and view against a market-data server started for each test. logOn
 * logs a user on and fetches the field server's catalog. Each test then adds IBM to the portfolio
 * and subscribes the model's fields one by one, and checks market impact, expected price or the
 * chart's point count. Every test stops its server in finally, after disposing the user. Waits
 * poll every 50 ms and are bounded by each test's timeout.
 */
package com.rentazo.fa.view.oe.pretrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.stubserver.md.MarketDataServer;
import com.softwarefx.chartfx.desktop.Chart;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pretrade's cost model gets its fields from the market-data stand-in's field server, each as
 * the program subscribes a single field, and its chart plots the strategies of the order.
 */
class PretradeFieldsTest
{
    /**
     * JUnit makes a new temporary directory for each test, where the server keeps its settings.
     */
    @TempDir
    Path settings;

    /**
     * Set by logOn. Each test calls logOn before entering the try block whose finally stops this
     * server.
     */
    private MarketDataServer server;

    /** Logs bob on to the market-data stand-in and waits for the field server's list. */
    private UserData logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        // Started with 0; the value start returns is passed to the user as where to connect.
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", server.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        FieldServerSubscriber fields = (FieldServerSubscriber) user.getSubscriber(FieldServerSubscriber.userDataKey);
        // Requests categories and fields, then polls until the subscriber reports the list
        // complete, before any field is subscribed.
        fields.sendGetFieldCategories();
        fields.sendGetFieldFields();
        while (!fields.isListComplete())
        {
            Thread.sleep(50);
        }
        return user;
    }

    @Test
    @Timeout(60)
    void strategyPricesMarketImpactFromServedFields() throws Exception
    {
        UserData user = logOn();
        try
        {
            // The listener does nothing and its mask is 0. It is here only so the portfolio adds
            // IBM and returns its symbol data.
            SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), new NSymbolChangedListener()
            {
                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent e)
                {
                }

                @Override
                public int getChangeTypeMask()
                {
                    return 0;
                }
            });
            // The symbol data is returned before the server answers, so fields are subscribed only
            // once its symbol info holds a non-empty symbol.
            while (ibm.getTSymInfo() == null || ibm.getTSymInfo().getSymbol().isEmpty())
            {
                Thread.sleep(50);
            }
            // The six fields the cost model reads, each subscribed by its own field ID.
            int[] ids = { Strategy.A1_FID, Strategy.A2_FID, Strategy.A3_FID, Strategy.B1_FID, Strategy.MI_VOLUME_FID, Strategy.MI_VOLATILITY };
            for (int id : ids)
            {
                ibm.subscribeFID(FieldIDList.get(id));
            }
            // Each field is polled until it holds a nonzero number. A field that never gets one
            // keeps the test waiting until its timeout.
            for (int id : ids)
            {
                SymbolAttributeData value;
                // the symbol's refresh marks every attribute returned, so wait for the value itself
                while ((value = ibm.getAttribute(id)) == null || ((Number) value.getValue()).doubleValue() == 0)
                {
                    Thread.sleep(50);
                }
            }
            Strategy strategy = new Strategy("POV", true, false, 0);
            // The order size of 10000 is set before the symbol data is applied.
            strategy.pretradeOrderSizeChanged(null, 10000);
            strategy.symbolUpdate(ibm);
            assertTrue(strategy.getMIVolume() > 0 && strategy.getMIVolatility() > 0, "volume and volatility served");
            assertTrue(strategy.getMarketImpact(0.1, true) > 0, "market impact priced");
            // Compares 0.1 with 0.9 as the first argument: the larger value must give the higher
            // impact.
            assertTrue(strategy.getMarketImpact(0.1, true) < strategy.getMarketImpact(0.9, true), "faster costs more");
        }
        finally
        {
            user.dispose();
            server.stop();
        }
    }

    /** A sell's expected price lies below the last by the same costs as a buy's lies above it. */
    @Test
    @Timeout(60)
    void sellOrderExpectsAPriceBelowTheLast() throws Exception
    {
        UserData user = logOn();
        try
        {
            // Unlike the first test, this one makes the user master user before pricing.
            UserData.setMasterUser(user);
            SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), new NSymbolChangedListener()
            {
                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent e)
                {
                }

                @Override
                public int getChangeTypeMask()
                {
                    return 0;
                }
            });
            while (ibm.getTSymInfo() == null || ibm.getTSymInfo().getSymbol().isEmpty())
            {
                Thread.sleep(50);
            }
            int[] ids = { Strategy.A1_FID, Strategy.A2_FID, Strategy.A3_FID, Strategy.B1_FID, Strategy.MI_VOLUME_FID, Strategy.MI_VOLATILITY };
            for (int id : ids)
            {
                ibm.subscribeFID(FieldIDList.get(id));
            }
            Strategy strategy = new Strategy("POV", true, false, 0);
            strategy.pretradeOrderSizeChanged(null, 10000);
            // wait for the served fields and a quote with a spread
            do
            {
                Thread.sleep(50);
                // symbolUpdate runs again on each pass, so the strategy picks up fields and quotes
                // as they arrive.
                strategy.symbolUpdate(ibm);
            }
            while (strategy.getMIVolatility() == 0 || strategy.getLast() == 0 || strategy.getSpreadCost(true) <= 0);
            double last = strategy.getLast();
            // Both costs are measured from the same last price. For example, with last 100 and a
            // buy expecting 100.05, buyCost is 0.05, and the sell must then expect 99.95.
            double buyCost = strategy.getExpectedAveragePrice(0.1) - last;
            // Only the side changes to 2. Size, last and fields stay as they were, so the two
            // costs come from the same inputs.
            strategy.orderSideChanged(2);
            double sellCost = last - strategy.getExpectedAveragePrice(0.1);
            assertTrue(buyCost > 0, "a buy expects to pay above the last");
            assertEquals(buyCost, sellCost, 1e-9, "a sell expects to get the same costs below the last");
        }
        finally
        {
            user.dispose();
            server.stop();
        }
    }

    /** An order long enough to fill past the last bar extends the chart by its projected bars. */
    @Test
    @Timeout(30)
    void chartPlotsStrategiesOfALargeOrder() throws Exception
    {
        UserData user = logOn();
        try
        {
            UserData.setMasterUser(user);
            PretradeView[] view = new PretradeView[1];
            SwingUtilities.invokeAndWait(() -> {
                // Built and pointed at IBM on the event thread. The chart fills in later, so it is
                // polled below.
                view[0] = new PretradeView("IBM", 50000, 1);
                view[0].symbolChanged("IBM");
            });
            // the chart holds the history's bars (the last at the start point) and, once the
            // strategies are plotted, a point for each 15 minute bar of the longest time to fill
            int[] points = new int[3];
            // Loops until a start point exists and the chart holds more than one point past it,
            // that is, until projected bars were added.
            while (points[1] == 0 || points[0] <= points[1] + 1)
            {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    // Reads the view on the event thread. Expected points are the start point,
                    // plus one per 15 of the longest time to fill, plus one. For example, start
                    // point 26 with a longest time of 390 gives 26 + 26 + 1 = 53.
                    long longest = 0;
                    for (Strategy strategy : find(view[0], PretradeTable.class).getStrategies())
                    {
                        longest = Math.max(longest, strategy.getTimeToFill());
                    }
                    points[0] = find(view[0], Chart.class).getData().getPoints();
                    points[1] = view[0].getStrategyStartPoint();
                    points[2] = points[1] + (int) longest / 15 + 1;
                });
            }
            assertEquals(points[2], points[0], "the chart's points: the history's bars and the projected bars");
        }
        finally
        {
            user.dispose();
            server.stop();
        }
    }

    /**
     * Depth-first search for the first component of the given type. A matching component is
     * returned before its children are searched, and null comes back when none matches.
     */
    private static <T> T find(Container container, Class<T> type)
    {
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
            {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
