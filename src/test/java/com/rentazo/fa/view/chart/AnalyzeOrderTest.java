package com.rentazo.fa.view.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.chart.ChartOrderTabularTableModel.COLUMN;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Chart window, with alice logged on to both stand-ins: Analyze Order's order table, as the
 * chart fills it from an order report of the order stand-in, and, on a chart without a symbol,
 * zooming and the Grid Options dialog.
 */
class AnalyzeOrderTest
{
    @TempDir
    static Path settings;
    static MarketDataServer marketData;
    static OrderServer orders;
    static UserData user;
    /**
     * A blocking queue, so tests can wait for collected reports with poll and a timeout; all tests
     * share it and it is never cleared.
     */
    static final BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();

    @BeforeAll
    static void logOn() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        StandInSession.collect(AnalyzeOrderTest.class, orderData, message -> message.getID() == 16);
        orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        StandInSession.logOn(orders, "alice", "alice1");
    }

    @AfterAll
    static void logOff() throws Exception
    {
        OEServerConnection.sendLogoff();
        EventRegistry.removeListener("OEMessageReceivedEvent", AnalyzeOrderTest.class);
        orders.close();
        user.dispose();
        marketData.stop();
    }

    /** The Side column shows the buy and the Order Type column the stop. */
    @Test
    @Timeout(30)
    void orderTypeColumnShowsTheOrderType() throws Exception
    {
        OEServerConnection.sendMessage(StandInSession.stopBuy("A1", 10001, "GE", 12, 200));
        OEMessage report = orderData.poll(10, TimeUnit.SECONDS);
        // Reports are read until one has field 25 equal to 2. Each poll waits up to ten seconds,
        // and a timeout leaves report null, which ends the loop and fails the next assertion.
        while (report != null && report.getLong(25).getInteger() != 2)
        {
            report = orderData.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull(report, "the stop was not acknowledged");

        ChartOrderList list = new ChartOrderList();
        ChartOrderTabularTableModel table = new ChartOrderTabularTableModel(list);
        table.addColumn(COLUMN.SIDE);
        table.addColumn(COLUMN.ORDER_TYPE);
        // Side was added first and Order Type second, so for row 0, column 0 is Side and column 1
        // is Order Type.
        list.add(report, table, () -> { });
        assertEquals("Buy", table.getValueAt(0, 0));
        assertEquals("STOP", table.getValueAt(0, 1));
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

    /** The overlay transparency set in Grid Options is the chart's after OK. */
    @Test
    @Timeout(30)
    void gridOptionsKeepTheOverlayTransparency() throws Exception
    {
        AtomicReference<ChartParentFrame> frame = new AtomicReference<>();
        CountDownLatch closed = new CountDownLatch(1);
        // invokeLater lets the test thread go on while actionPerformed runs. The latch counts down
        // only after actionPerformed returns, and the test waits on it after clicking OK.
        SwingUtilities.invokeLater(() ->
        {
            frame.set(new ChartParentFrame(false, null));
            new GridMenuListener(frame.get().getMChartView()).actionPerformed(null);
            closed.countDown();
        });
        JDialog dialog = null;
        // Polls every 50 ms for a showing JDialog titled Grid Options; only the test's timeout
        // bounds this loop.
        while (dialog == null)
        {
            Thread.sleep(50);
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing() && "Grid Options".equals(((JDialog) window).getTitle()))
                {
                    dialog = (JDialog) window;
                }
            }
        }
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() ->
        {
            // The first slider found is set to 40, which the test expects to read back as an alpha
            // of 0.4f after OK.
            find(shown, JSlider.class, null).setValue(40);
            // The OK button is matched by the look and feel's localized OK text.
            find(shown, JButton.class, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(() ->
        {
            assertEquals(0.4f, frame.get().getMChartView().getInfoLayerAlpha());
            frame.get().dispose();
        });
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component child : container.getComponents())
        {
            // The text check casts to JButton, so a non-null text fits only button searches; with
            // null text, the first component of the type wins, depth first.
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = find((Container) child, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
