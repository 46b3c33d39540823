/*
 * Computes Ichimoku indicator values from one list of bars. For each bar from a period onward,
 * three lines take the midpoint of the highest high and lowest low over the preceding bars: tenkan
 * sen, kijun sen and leading span B. Leading span A averages tenkan and kijun at the same bar, and
 * the lagging span places each close at an earlier bar's time. A recalculation starts in one of
 * three ways: a change in the data source's bar lists reaches onChanged, which defers the work to
 * the JavaFX thread; populateFromSource is called; or a period or offset property is edited, which
 * recomputes every bar list. Stroke width and color properties go to a separate listener that
 * flags a CSS refresh.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartUtils;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;

import java.time.Instant;
import java.util.List;
import java.util.OptionalDouble;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

public class IchimokuCloudStudy extends FXMarketDataStudy implements MarketDataStudyListener {

    /**
     * Lookback lengths and plot shifts, counted in list positions rather than time. A change to
     * any of them recomputes all bar lists through recalcChangeListener.
     */
    SimpleIntegerProperty tenkanSenCalcPeriod      = new SimpleIntegerProperty(8);
    SimpleIntegerProperty kijunSenCalcPeriod       = new SimpleIntegerProperty(22);
    SimpleIntegerProperty chikouSpanPlotPeriod     = new SimpleIntegerProperty(22);
    SimpleIntegerProperty senkouSpanAPlotOffset    = new SimpleIntegerProperty(26);
    SimpleIntegerProperty senkouSpanBCalcPeriod    = new SimpleIntegerProperty(44);
    SimpleIntegerProperty senkouSpanBPlotOffset    = new SimpleIntegerProperty(22);

    /**
     * Stroke widths start at zero and the colors below start at null until set. Changes to them
     * reach only cssUpdateChangeListener, never a recalculation.
     */
    SimpleIntegerProperty tenkanSenStrokeWidth     = new SimpleIntegerProperty();
    SimpleIntegerProperty kijunSenStrokeWidth      = new SimpleIntegerProperty();
    SimpleIntegerProperty chikouSpanStrokeWidth    = new SimpleIntegerProperty();
    SimpleIntegerProperty senkouSpanAStrokeWidth   = new SimpleIntegerProperty();
    SimpleIntegerProperty senkouSpanBStrokeWidth   = new SimpleIntegerProperty();

    SimpleObjectProperty<Color> tenkanSenColor     = new SimpleObjectProperty<>();
    SimpleObjectProperty<Color> kijunSenColor      = new SimpleObjectProperty<>();
    SimpleObjectProperty<Color> chikouSpanColor    = new SimpleObjectProperty<>();
    SimpleObjectProperty<Color> senkouSpanAColor   = new SimpleObjectProperty<>();
    SimpleObjectProperty<Color> senkouSpanBColor   = new SimpleObjectProperty<>();
    SimpleObjectProperty<Color> senkouSpanFillColor   = new SimpleObjectProperty<>();

    private FXStudy.CSSUpdateNeededChangeListener cssUpdateChangeListener = new FXStudy.CSSUpdateNeededChangeListener();
    /**
     * One shared instance serves all six period and offset properties. It ignores which property
     * changed and the old and new values, and reruns the full calculation every time.
     */
    private ChangeListener<Number> recalcChangeListener = new RecalculateNeededChangeListener();

    /**
     * The listeners are attached only after the field defaults are assigned, so building the study
     * triggers no recalculation or CSS update.
     */
    public IchimokuCloudStudy(FXChartDataSource dataSource,
                              ObservableList<XYChart.Series<Instant,Number>> chartData,
                              ListChangeListener<XYChart.Data<Instant,Number>> stackDataChangeListener,
                              FXChartSettings settings,
                              Integer id)
    {
        super(dataSource, chartData, stackDataChangeListener,settings,id);
        this.tenkanSenStrokeWidth.addListener(cssUpdateChangeListener);
        this.kijunSenStrokeWidth.addListener(cssUpdateChangeListener);
        this.chikouSpanStrokeWidth.addListener(cssUpdateChangeListener);
        this.senkouSpanAStrokeWidth.addListener(cssUpdateChangeListener);
        this.senkouSpanBStrokeWidth.addListener(cssUpdateChangeListener);

        this.tenkanSenColor.addListener(cssUpdateChangeListener);
        this.kijunSenColor.addListener(cssUpdateChangeListener);
        this.chikouSpanColor.addListener(cssUpdateChangeListener);
        this.senkouSpanAColor.addListener(cssUpdateChangeListener);
        this.senkouSpanBColor.addListener(cssUpdateChangeListener);
        this.senkouSpanFillColor.addListener(cssUpdateChangeListener);

        this.tenkanSenCalcPeriod.addListener(recalcChangeListener);
        this.kijunSenCalcPeriod.addListener(recalcChangeListener);
        this.chikouSpanPlotPeriod.addListener(recalcChangeListener);
        this.senkouSpanAPlotOffset.addListener(recalcChangeListener);
        this.senkouSpanBCalcPeriod.addListener(recalcChangeListener);
        this.senkouSpanBPlotOffset.addListener(recalcChangeListener);
    }


    /**
     * Rebuilds all five series from scratch on every call. barDataList must be in time order, with
     * index i meaning bar i, because every window and shift is counted in positions. A period of
     * zero gives a midpoint line no points, because every window is empty. A negative period makes
     * the first get call throw.
     */
    private void calculate(ObservableList<BarData> barDataList) {

        ObservableList<XYChart.Data<Instant,Number>> tenkan_sen = FXCollections.observableArrayList();
        ObservableList<XYChart.Data<Instant,Number>> kijun_sen = FXCollections.observableArrayList();
        ObservableList<XYChart.Data<Instant,Number>> chikou_span = FXCollections.observableArrayList();
        ObservableList<XYChart.Data<Instant,Number>> senkou_span_a = FXCollections.observableArrayList();
        ObservableList<XYChart.Data<Instant,Number>> senkou_span_b = FXCollections.observableArrayList();


        /// TENKAN SEN
        int tenkenSenPeriod = this.tenkanSenCalcPeriod.get();
        // i starts at the period so that subList(i - period, i) holds exactly period bars, ending
        // just before bar i; every bar from the period on gets a point. With 100 bars and period 8,
        // i runs 8..99.
        for (int i = tenkenSenPeriod;i<barDataList.size();i++)
        {
            Instant time = barDataList.get(i).getTime().toInstant();
            List<BarData> sublist =  barDataList.subList(i-tenkenSenPeriod,i);
            // Both OptionalDoubles are empty only when the window is empty, so this presence check
            // matters only for a period of zero.
            OptionalDouble highOpt = sublist.stream().mapToDouble(d -> d.getHighDouble()).max();
            OptionalDouble lowOpt = sublist.stream().mapToDouble(d -> d.getLowDouble()).min();
            if (highOpt.isPresent() && lowOpt.isPresent())
            {
                double max = highOpt.getAsDouble();
                double min = lowOpt.getAsDouble();
                double value = (max + min) / 2.0;
                XYChart.Data<Instant, Number> data = new XYChart.Data<>(time, value);
                tenkan_sen.add(data);
            }
        }

        /// KIJUN SEN
        int kijunSenPeriod = this.kijunSenCalcPeriod.get();
        // Uses the same windowing as the tenkan loop. With the default 22, the first point is at
        // bar 22 and comes from the high and low of bars 0 to 21.
        for (int i = kijunSenPeriod;i<barDataList.size();i++)
        {
            Instant time = barDataList.get(i).getTime().toInstant();
            List<BarData> sublist =  barDataList.subList(i-kijunSenPeriod,i);
            OptionalDouble highOpt = sublist.stream().mapToDouble(d -> d.getHighDouble()).max();
            OptionalDouble lowOpt = sublist.stream().mapToDouble(d -> d.getLowDouble()).min();
            if (highOpt.isPresent() && lowOpt.isPresent())
            {
                double max = highOpt.getAsDouble();
                double min = lowOpt.getAsDouble();
                double value = (max + min) / 2.0;
                XYChart.Data<Instant, Number> data = new XYChart.Data<>(time, value);
                kijun_sen.add(data);
            }
        }

        // Senkou span B (leading span B)
        // (period high + period low) / 2
        int calcPeriod = this.senkouSpanBCalcPeriod.get();
        int plotOffset = this.senkouSpanBPlotOffset.get();
        // The window holds the calcPeriod bars before bar i (44 by default). The point's time
        // comes from getPlotDate with senkouSpanBPlotOffset rather than being bar i's time.
        for (int i = calcPeriod;i<barDataList.size();i++)
        {
            Instant sourceTime = barDataList.get(i).getTime().toInstant();
            Instant plotTime = getPlotDate(sourceTime,plotOffset,barDataList);
            List<BarData> sublist =  barDataList.subList(i-calcPeriod,i);
            OptionalDouble highOpt = sublist.stream().mapToDouble(d -> d.getHighDouble()).max();
            OptionalDouble lowOpt = sublist.stream().mapToDouble(d -> d.getLowDouble()).min();
            if (highOpt.isPresent() && lowOpt.isPresent())
            {
                double max = highOpt.getAsDouble();
                double min = lowOpt.getAsDouble();
                double value = (max + min) / 2.0;
                XYChart.Data<Instant, Number> data = new XYChart.Data<>(plotTime, value);
                senkou_span_b.add(data);
            }
        }


        // The loop below starts at the larger of the two periods so that tenkan and kijun both
        // have a value at bar i. This offset is separate from span B's, and its default is 26.
        plotOffset = this.senkouSpanAPlotOffset.get();
        // Senkou span A (leading span A)
        // (tenkan sen + kijun sen) / 2
        for (int i = Math.max(tenkenSenPeriod,kijunSenPeriod);i<barDataList.size();i++)
        {
            // When a period is positive, every bar from that period on gets exactly one point. So
            // tenkan_sen index i - tenkenSenPeriod holds bar i's value, and the same holds for
            // kijun. With defaults 8 and 22, i = 22 reads tenkan index 14 and kijun index 0. The
            // size checks skip indexes past the end, as when a zero period leaves a list empty.
            if (i-tenkenSenPeriod < tenkan_sen.size() && i-kijunSenPeriod < kijun_sen.size())
            {
                Instant sourceTime = barDataList.get(i).getTime().toInstant();
                Instant plotTime = getPlotDate(sourceTime,plotOffset,barDataList);
                double value = (tenkan_sen.get(i-tenkenSenPeriod).getYValue().doubleValue()
                        + kijun_sen.get(i-kijunSenPeriod).getYValue().doubleValue()) / 2.0;
                XYChart.Data<Instant, Number> data = new XYChart.Data<>(plotTime, value);
                senkou_span_a.add(data);
            }
        }
        /// Chikou Span (lagging span)
        /// current close, offset in past
        int chikouSpanPeriod = this.chikouSpanPlotPeriod.get();
        // The close of bar i is given the time of bar i - chikouSpanPeriod. With the default 22,
        // the close of bar 30 appears at bar 8's time, and the last 22 bar times get no point.
        for (int i = chikouSpanPeriod;i<barDataList.size();i++)
        {
            BarData bar = barDataList.get(i);
            Instant time  = barDataList.get(i-chikouSpanPeriod).getTime().toInstant();
            XYChart.Data<Instant, Number> data = new XYChart.Data<>(time, bar.getCloseDouble());
            chikou_span.add(data);
        }

    }

    /**
     * Returns the source time unchanged when offset is zero and null for any other offset.
     * barDataList is not read.
     */
    private Instant getPlotDate(Instant baseTime, int offset, List<BarData> barDataList)
    {
        if (offset==0)
        {
            return baseTime;
        }
        else
        {
            return null;
        }
    }

    /**
     * Walks each step of a bar-list change and stops early if the data source or its bar
     * collection is null. Each step schedules its own full recalculation on the JavaFX thread, so
     * a change with several steps recalculates several times.
     */
    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
    {
        while (this.dataSource != null && this.dataSource.getBarCollection() != null && c.next())
        {

            // The removed and added bars are copied into arrays here. A ListChangeListener.Change
            // is valid only during this callback and moves on with next(), so the deferred lambda
            // reads these copies.
            final BarData[] removed = c.getRemoved().toArray(new BarData[c.getRemoved().size()]);
            final BarData[] added = c.getAddedSubList().toArray(new BarData[c.getAddedSubList().size()]);

            Platform.runLater(() ->
            {
                // The symbol comes from the first removed bar, or from the first added bar if none
                // were removed. A null or empty symbol skips the update.
                String symbol = null;

                if (removed.length > 0)
                {
                    BarData bar = removed[0];
                    symbol = ChartUtils.getSymbolString(bar);
                }
                else if (added.length > 0)
                {
                    BarData bar = added[0];
                    symbol = ChartUtils.getSymbolString(bar);
                }

                if (symbol != null && symbol.length() > 0 && (added.length > 0 || removed.length > 0))
                {
                    // Recalculates the symbol's whole current list, not just the bars that
                    // changed.
                    ObservableList<BarData> barDataList = this.dataSource.getBarCollection().getBarDataList(symbol);
                    calculate(barDataList);


                }
            });
        }
    }


    /**
     * The symbol is ignored and only the given list drives calculate, so
     * RecalculateNeededChangeListener can pass null.
     */
    @Override
    public void populateFromSource(String symbol, ObservableList<BarData> barDataList) {
        calculate(barDataList);
    }

    @Override
    protected void updateCSS()
    {

    }

    @Override
    public void saveLayoutJSON(JsonGenerator g) {

    }

    @Override
    public void loadLayoutJSON(JsonNode node) {

    }

    /**
     * Recomputes every bar list in the data source's collection, one calculate call per key, on
     * the thread that changed the property. A period may change only once dataSource and its bar
     * collection are set, because both are dereferenced here.
     */
    class RecalculateNeededChangeListener implements ChangeListener<Number>
    {

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
        {
            Set<String> keys = IchimokuCloudStudy.this.dataSource.getBarCollection().getBarDataListKeys();

            for(String key : keys)
            {
                IchimokuCloudStudy.this.populateFromSource(null,IchimokuCloudStudy.this.dataSource.getBarCollection().getBarDataList(key));
            }
        }
    }


}
