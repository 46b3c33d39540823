package com.rentazo.fa.view.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Chart window's display settings on a chart without a symbol, with bob logged on to the
 * market-data stand-in.
 */
class ChartDisplayTest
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

    /** Zooming in again and again stops at a ratio above zero. */
    @Test
    @Timeout(30)
    void zoomingInKeepsTheViewRatioAboveZero() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            ChartParentFrame frame = new ChartParentFrame(false, null);
            ChartView chart = frame.getMChartView().getLastChartClickedOn();
            for (int i = 0; i < 20; i++)
            {
                chart.getScrollPanel().expandChart();
            }
            frame.dispose();
            assertTrue(chart.getNormalViewToViewAllRatio() > 0, "ratio " + chart.getNormalViewToViewAllRatio());
        });
    }
}
