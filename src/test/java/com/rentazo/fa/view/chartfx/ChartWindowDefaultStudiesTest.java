package com.rentazo.fa.view.chartfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.barcollection.BarCollectionFactory;
import com.rentazo.fa.data.chart.bardata.BarDataFactory;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.chartfx.studies.SingleLineStudy;
import com.rentazo.fa.view.chartfx.studies.VolumeStudy;

import java.awt.Component;
import java.awt.Container;
import java.io.StringWriter;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An FX Charts window opened while the FX thread is still busy (as it is for every window after
 * the first) gets its first pane's default studies, the price line among them; the price line of
 * a symbol the chart moved away from is no longer drawn.
 */
class ChartWindowDefaultStudiesTest {

    @Test
    @Timeout(60)
    void aNewWindowGetsItsPanesDefaultStudies() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        CountDownLatch busy = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        JFXChartView view = openWindow();
        busy.countDown();
        List<Integer> studies = onFx(() -> view.getCharts().get(0).getCharts().stream()
            .map(chart -> ((FXStudyMetaData) chart.getProperties().get("study.meta.data")).getId())
            .collect(Collectors.toList()));
        assertEquals(ChartPaneDefault.getDefaultsForPanePosition(0), studies);
    }

    /**
     * A symbol change clears the price line's series; the old symbol's line goes with its points.
     */
    @Test
    @Timeout(60)
    void theLineOfAClearedSymbolIsNoLongerDrawn() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        JFXChartView view = openWindow();
        XYChart<Instant, Number> line = onFx(() -> view.getCharts().get(0).getCharts().get(0));
        SymbolData ko = SymbolDataFactory.newInstance("KO");
        ko.addAlternateID("BLT", "KO Equity");
        BarCollection collection = BarCollectionFactory.getInstance(UserData.getMasterUser(), ko, new HistoryRequestOptions());
        ObservableList<BarData> bars = FXCollections.observableArrayList();
        for (int minute = 0; minute < 2; minute++) {
            BarData bar = BarDataFactory.getInstance(collection);
            bar.setTime(new RsiDate(1_800_000_000_000L + minute * 60_000L));
            bar.setClose(6200 + minute * 10);
            bars.add(bar);
        }
        SingleLineStudy study = (SingleLineStudy) line.getProperties().get("study");
        study.populateFromSource("KO Equity", bars);
        assertTrue(drawnPathElements(line) > 0);
        study.clear();
        assertEquals(0, drawnPathElements(line));
    }

    /**
     * A layout that holds only the study ids, as an older version may have written it, brings
     * back every study: a study that finds none of its settings keeps its defaults, and the
     * studies after it are still added.
     */
    @Test
    @Timeout(60)
    void aLayoutWithoutStudySettingsStillBringsBackEveryStudy() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        JFXChartView view = openWindow();
        ChartStackPane pane = onFx(() -> view.getCharts().get(0));
        JsonNode layout = new ObjectMapper().readTree("{\"study\": [{\"id\": 108}, {\"id\": 1}, {\"id\": 102}]}");
        List<Integer> studies = onFx(() -> {
            pane.loadLayoutJSON(layout);
            return pane.getCharts().stream()
                .map(chart -> ((FXStudyMetaData) chart.getProperties().get("study.meta.data")).getId())
                .collect(Collectors.toList());
        });
        assertEquals(List.of(101, 100, 108, 1, 102), studies);
    }

    /**
     * The price line has no label formatter, so the price axis labels its ticks itself: 61.3 and
     * 62.9 on a 0.1 tick, not sums that drift with each added tick.
     */
    @Test
    @Timeout(60)
    void thePriceAxisLabelsItsTicksWithTheTickUnitsDecimals() throws Exception {
        // Closes are in 256ths: 61.50 and 62.75 give the range 61 to 63 with a tick of 0.1.
        List<String> labels = priceAxisLabels(0, 15744, 16064);
        assertEquals(21, labels.size(), labels.toString());
        assertEquals("61.0", labels.get(0));
        assertEquals("61.3", labels.get(3));
        assertEquals("62.9", labels.get(19));
        assertEquals("63.0", labels.get(20));
    }

    /**
     * A tick unit with a trailing error (10 x 1.0E-6) is taken to its significant digits, and the
     * ticks stay on its decimal grid from the lower to the upper bound, both labelled.
     */
    @Test
    @Timeout(60)
    void thePriceAxisTicksStayOnTheTickUnitsDecimalGrid() throws Exception {
        // Price base 46 (millionths): 0.006605 and 0.006715 give 0.0066 to 0.0068 by 0.00001.
        List<String> yen = priceAxisLabels(46, 6605, 6715);
        assertEquals(21, yen.size(), yen.toString());
        assertEquals("0.00660", yen.get(0));
        assertEquals("0.00680", yen.get(20));
        // 11.125 and 11.4375 give 11.10 to 11.50 by 0.02; the top tick was 11.500000000000002.
        List<String> ge = priceAxisLabels(0, 2848, 2928);
        assertEquals(21, ge.size(), ge.toString());
        assertEquals("11.10", ge.get(0));
        assertEquals("11.50", ge.get(20));
    }

    /**
     * A layout saved with its own axis text colours brings them back when it is loaded.
     */
    @Test
    @Timeout(60)
    void aReloadedLayoutKeepsItsAxisTextColours() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        FXChartSettings saved = new FXChartSettings();
        saved.xAxisFontColorProperty().set(Color.RED);
        saved.yAxisFontColorProperty().set(Color.BLUE);
        StringWriter layout = new StringWriter();
        try (JsonGenerator g = new JsonFactory().createGenerator(layout)) {
            g.writeStartArray();
            saved.saveLayoutJSON(g);
            g.writeEndArray();
        }
        FXChartSettings loaded = new FXChartSettings();
        loaded.loadLayoutJSON(new ObjectMapper().readTree(layout.toString()));
        assertEquals(Color.RED, loaded.xAxisFontColorProperty().get());
        assertEquals(Color.BLUE, loaded.yAxisFontColorProperty().get());
    }

    /**
     * A layout of two panes loads with its saved divider position.
     */
    @Test
    @Timeout(60)
    void aReloadedLayoutKeepsItsDividerPosition() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        JFXChartView view = openWindow();
        while (onFx(() -> view.getCharts().isEmpty() || view.getCharts().get(0).getHeight() == 0)) {
            Thread.sleep(50);
        }
        JsonNode layout = new ObjectMapper().readTree("{\"pane\": [{}, {}], \"divider.positions\": [0.3], \"symbols\": []}");
        onFx(() -> {
            view.loadLayoutJSON(layout);
            return null;
        });
        onFx(() -> null);
        JsonNode saved = new ObjectMapper().readTree(onFx(() -> {
            StringWriter out = new StringWriter();
            try (JsonGenerator g = new JsonFactory().createGenerator(out)) {
                g.writeStartObject();
                view.saveLayoutJSON(g);
                g.writeEndObject();
            }
            return out.toString();
        }));
        assertEquals(0.3, saved.path("divider.positions").path(0).asDouble(), 0.01, saved.toString());
    }

    /**
     * A volume study removed before any symbol was charted takes no bars of a symbol charted later.
     */
    @Test
    @Timeout(60)
    void aStudyRemovedBeforeAnySymbolTakesNoLaterBars() throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        FXChartDataSource source = new FXChartDataSource(new FXChartSettings());
        ObservableList<XYChart.Series<Instant, Number>> volumes = FXCollections.observableArrayList();
        new VolumeStudy(source, volumes, change -> { }, new FXChartSettings(), 6).dispose();
        SymbolData ko = SymbolDataFactory.newInstance("KO");
        ko.addAlternateID("BLT", "KO Equity");
        BarCollection collection = BarCollectionFactory.getInstance(UserData.getMasterUser(), ko, new HistoryRequestOptions());
        BarData bar = BarDataFactory.getInstance(collection);
        bar.setTime(new RsiDate(1_800_000_000_000L));
        bar.setVolume(1000);
        collection.addBar(bar);
        onFx(() -> {
            source.getBarCollection().addNewBarCollection(collection);
            return null;
        });
        assertTrue(onFx(() -> volumes.isEmpty()), "the removed study drew " + volumes);
    }

    /**
     * The visible labels of the price axis of a new window's first pane, with the price line fed
     * two closes of a KO in the given price base.
     */
    private static List<String> priceAxisLabels(int priceBase, long... closes) throws Exception {
        LocalSettingsUser.install();
        new JFXPanel();
        JFXChartView view = openWindow();
        ChartStackPane pane = onFx(() -> view.getCharts().get(0));
        XYChart<Instant, Number> line = onFx(() -> pane.getCharts().get(0));
        SymbolData ko = SymbolDataFactory.newInstance("KO");
        ko.addAlternateID("BLT", "KO Equity");
        ko.setServerPriceBase(priceBase);
        ko.setDisplayPriceBase(priceBase);
        BarCollection collection = BarCollectionFactory.getInstance(UserData.getMasterUser(), ko, new HistoryRequestOptions());
        ObservableList<BarData> bars = FXCollections.observableArrayList();
        for (long close : closes) {
            BarData bar = BarDataFactory.getInstance(collection);
            bar.setTime(new RsiDate(1_800_000_000_000L + close * 60_000L));
            bar.setClose(close);
            bars.add(bar);
        }
        ((SingleLineStudy) line.getProperties().get("study")).populateFromSource("KO Equity", bars);
        return onFx(() -> {
            Axis<Number> axis = pane.getBaseChart().getYAxis();
            axis.resize(60, 600);
            axis.layout();
            return axis.getChildrenUnmodifiable().stream().filter(node -> node instanceof Text && node.isVisible())
                .map(node -> ((Text) node).getText()).collect(Collectors.toList());
        });
    }

    private static int drawnPathElements(XYChart<Instant, Number> line) throws Exception {
        return onFx(() -> {
            line.layout();
            return ((Path) line.getData().get(0).getNode()).getElements().size();
        });
    }

    private static JFXChartView openWindow() throws Exception {
        CompletableFuture<JFXChartFrame> opened = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> opened.complete(new JFXChartFrame()));
        return find(opened.get().getViewContainer());
    }

    private static <T> T onFx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get();
    }

    private static JFXChartView find(Component component) {
        if (component instanceof JFXChartView) {
            return (JFXChartView) component;
        }
        JFXChartView found = null;
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found = found != null ? found : find(child);
            }
        }
        return found;
    }
}
