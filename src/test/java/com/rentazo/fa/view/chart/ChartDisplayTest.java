package com.rentazo.fa.view.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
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
 * The Chart window's display settings, zoom and the Grid Options dialog, on a chart without a
 * symbol, with bob logged on to the market-data stand-in.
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

    /** The overlay transparency set in Grid Options is the chart's after OK. */
    @Test
    @Timeout(30)
    void gridOptionsKeepTheOverlayTransparency() throws Exception
    {
        AtomicReference<ChartParentFrame> frame = new AtomicReference<>();
        CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() ->
        {
            frame.set(new ChartParentFrame(false, null));
            new GridMenuListener(frame.get().getMChartView()).actionPerformed(null);
            closed.countDown();
        });
        JDialog dialog = null;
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
            find(shown, JSlider.class, null).setValue(40);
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
