package com.rentazo.fa.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.OEOrderTrackingFrame;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.fa.view.scrollticker.TickerParentFrame;
import com.rentazo.fa.view.scrollticker.TickerView;
import com.rentazo.fa.view.systemstatus.systemmessages.SystemMessagesStatusTabView;
import com.rentazo.fa.view.tm.ExportableTableView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.views.AbstractPageViewComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The popup behind a window's tool bar offers Export and Print only where the window's view can
 * export or print: System Status and the option chain print, Order Tracking does neither. The
 * Ticker's popup adds and removes the tracks of its own window, and Print prints its own window.
 */
class WindowToolBarItemsTest {

    private static ToolBar toolBar(Container container) {
        return find(container, ToolBar.class);
    }

    @Test
    @Timeout(60)
    void thePopupListsOnlyWhatTheViewCanDo() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            OCFrame chain = new OCFrame(null, null);
            OEOrderTrackingFrame tracking = OEOrderTrackingFrame.getInstance(new JFrame());
            // Order Tracking's tool bar sits in the panel its frame is given, over its tracked orders
            for (Container window : List.of(SystemMessagesStatusTabView.getInstance(), chain.getOCView(),
                    tracking.getComponentActual())) {
                ToolBar bar = toolBar(window);
                View view = bar.getParentView();
                Set<String> canDo = new HashSet<>();
                if (view instanceof ExportableComponent || view instanceof ExportableTableView) {
                    canDo.add("Export");
                }
                if (view instanceof NPrintable) {
                    canDo.add("print");
                }
                Set<String> listed = new HashSet<>();
                for (Component item : bar.extraOptionsMenu.getComponents()) {
                    if ("Export".equals(item.getName()) || "print".equals(item.getName())) {
                        listed.add(item.getName());
                    }
                }
                assertEquals(canDo, listed, view.getClass().getSimpleName());
            }
            chain.dispose();
            tracking.dispose();
        });
    }

    private static Container tracks(ToolBar bar) {
        return ((TickerView) bar.getParentView()).getSelectedTrack().getTrackComponent().getParent();
    }

    private static void choose(ToolBar bar, String name) {
        for (Component item : bar.extraOptionsMenu.getComponents()) {
            if (name.equals(item.getName())) {
                ((JMenuItem) item).doClick();
                return;
            }
        }
        throw new AssertionError(name + " is not in the tool bar's popup");
    }

    @Test
    @Timeout(60)
    void theTickersPopupAddsAndRemovesTracksOfItsOwnWindow() throws Exception {
        LocalSettingsUser.install();
        SwingUtilities.invokeAndWait(() -> {
            TickerParentFrame ticker = new TickerParentFrame();
            TickerParentFrame other = new TickerParentFrame();
            ToolBar bar = toolBar(ticker.getContentPane());
            ToolBar otherBar = toolBar(other.getContentPane());
            Container tracks = tracks(bar);
            Component first = tracks.getComponent(0);
            choose(bar, "AddTicker");
            Component second = tracks.getComponent(1);
            choose(bar, "AddTicker");
            assertEquals(3, tracks.getComponentCount());
            // the track added last is the selected one, and it goes
            choose(bar, "RemoveTicker");
            assertArrayEquals(new Component[] {first, second}, tracks.getComponents());
            // the other window keeps its one track, which is never removed
            choose(otherBar, "RemoveTicker");
            assertEquals(1, tracks(otherBar).getComponentCount());
            ticker.dispose();
            other.dispose();
        });
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            T found = type.isInstance(component) ? type.cast(component)
                    : component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Print in a window's popup prints that window, though the windows of a kind share their
     * bundle's Print action: a QuoteWatch with IBM, then one with MSFT, each in its preview.
     */
    @Test
    @Timeout(90)
    void printPrintsItsOwnWindow() throws Exception {
        LocalSettingsUser.install();
        // the preview's viewer asks to make its settings folder unless it is there
        Files.createDirectories(Paths.get(System.getProperty("user.home"), ".icesoft", "icepdf-viewer"));
        List<Frame> previews = new ArrayList<>();
        List<QuoteWatchParentFrame> frames = new ArrayList<>();
        try {
            for (String symbol : List.of("IBM", "MSFT")) {
                SwingUtilities.invokeAndWait(() -> {
                    QuoteWatchParentFrame frame = new QuoteWatchParentFrame();
                    frames.add(frame);
                    ((QWView) toolBar(frame.getContentPane()).getParentView()).getTable().getModel().resetSymbolsNow(List.of(symbol));
                    frame.setVisible(true);
                    choose(toolBar(frame.getContentPane()), "print");
                });
                AbstractPageViewComponent[] page = new AbstractPageViewComponent[1];
                while (page[0] == null) {
                    Thread.sleep(50);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Frame window : Frame.getFrames()) {
                            AbstractPageViewComponent shown = window.isShowing() && !previews.contains(window)
                                    ? find(window, AbstractPageViewComponent.class) : null;
                            if (shown != null) {
                                previews.add(window);
                                page[0] = shown;
                            }
                        }
                    });
                }
                // the viewer reads the page's text with a space between letters
                String printed = page[0].getPage().getViewText().toString().replace(" ", "");
                assertTrue(printed.contains(symbol), symbol + "'s window printed " + printed);
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                frames.forEach(frame -> frame.dispose());
                previews.forEach(frame -> frame.dispose());
            });
        }
    }
}
