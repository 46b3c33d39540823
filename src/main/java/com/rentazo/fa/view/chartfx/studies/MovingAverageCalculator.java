/*
 * Turns an ObservableList of bars into chart points for several moving averages. Each point
 * carries its bar's time and the bar value chosen by fieldId through getDoubleValue. Every method
 * returns a new list, which is empty for null data or rejected arguments. The two exponential
 * variants seed from the first bar and start emitting at bar 1. The windowed variants emit their
 * first point once a full window of cycles bars from start is available. calculateWMA,
 * calculateMAV and calculateSMA share preCheck to limit cycles.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

public class MovingAverageCalculator
{

    /**
     * Accepts cycles from 1 to 200 that also do not exceed the number of bars, and logs the reason
     * when it rejects. The size test runs first, so 300 cycles over 250 bars is reported as
     * exceeding available days. The test is against data.size(), not against the start to end
     * range.
     */
    private static boolean preCheck(ObservableList<BarData> data, int cycles)
    {
        if (cycles > data.size())
        {
            StringOut.println("ChartFX Moving Avg: cycles " + cycles + " exceeds available days " + data.size());
            return false;
        }
        else if(cycles <= 0 || cycles > 200)
        {
            StringOut.println("ChartFX Moving Avg: invalid cycles value of " + cycles);
            return false;
        }
        return true;
    }

    /**
     * Exponential moving average with smoothing factor 2 / (1 + cycles), so cycles 9 gives 0.2.
     * The first bar's value seeds the average and gets no point of its own. Bars 1 to end - 1 each
     * get a point whatever start is, so data must hold at least end bars. Example with factor 0.2
     * and values 10 then 20: bar 1's point is 0.2 * 20 + 0.8 * 10 = 12.
     */
    protected static List<XYChart.Data<Instant, Number>> calculateEMAV(int start, int end, int cycles,
                                                                       ObservableList<BarData> data, int fieldId)
    {
        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (start >= end || cycles < 1)
            {
                return chartData;
            }
            else if (cycles == 1)
            {
                for (BarData bar : data)
                {
                    XYChart.Data<Instant, Number>  closeBar = new XYChart.Data<Instant, Number>(bar.getTime().toInstant(), bar.getDoubleValue(fieldId));
                    chartData.add(closeBar);

                }
                return chartData;
            }

            double af = 2.0 / (1.0 + cycles);

            if (af > 1.0 || af <= 0.0)
            {
                return chartData;
            }

            double one_sub = 1.0 - af;
            double prev = data.get(0).getDoubleValue(fieldId);

            for (int i = 1; i < end; i++)
            {
                prev = (af * data.get(i).getDoubleValue(fieldId)) + (one_sub * prev);
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), prev);
                chartData.add(bar);
            }
        }
        return chartData;
    }


    /**
     * Uses the same recurrence as calculateEMAV, but alpha gives the factor directly in
     * thousandths. For example, alpha 250 weighs each new value 0.25 and the running value 0.75.
     * An alpha outside 1 to 1000 returns an empty list. start is not read, and data must hold at
     * least end bars and at least one.
     */
    protected static List<XYChart.Data<Instant, Number>> calculateEXPO(int start, int end, int alpha,
                                                                       ObservableList<BarData> data, int fieldId)
    {
        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (alpha > 1000 || alpha < 1)
            {
                return chartData;
            }
            double af = alpha / 1000.0;

            if (af > 1.0 || af <= 0.0)
            {
                return chartData;
            }

            double one_sub = 1.0 - af;
            double prev = data.get(0).getDoubleValue(fieldId);

            for (int i = 1; i < end; i++)
            {
                prev = af * data.get(i).getDoubleValue(fieldId) + one_sub * prev;
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), prev);
                chartData.add(bar);
            }
        }
        return chartData;
    }

    /**
     * Volume-weighted average over a sliding window of cycles bars, summing value times volume and
     * volume separately. The first loop pre-sums the cycles - 1 bars from start. Each later step
     * adds bar i, takes the ratio of the two sums, then removes the oldest bar so cycles - 1
     * remain.
     */
    protected static List<XYChart.Data<Instant, Number>> calculateVOLMAV(int start, int end, int cycles,
                                                                         ObservableList<BarData> data, int fieldId)
    {
        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (start >= end || cycles < 1 || cycles > data.size())
            {
                return chartData;
            }
            double pvSum = 0.0;
            double volSum = 0.0;
            int nminus = cycles - 1;
            int i = 0;
            for (i = start; i < nminus + start; i++)
            {
                pvSum += data.get(i).getDoubleValue(fieldId) * data.get(i).getVolume();
                volSum += data.get(i).getVolume();
            }
            for (; i < end; i++)
            {
                pvSum += data.get(i).getDoubleValue(fieldId) * data.get(i).getVolume();
                volSum += data.get(i).getVolume();
                // With cycles 3 and start 0, bar 2 gets the weighted average of bars 0 to 2, and
                // then bar 0 leaves both sums. A window whose volumes total zero gives NaN or an
                // infinity.
                double result = pvSum / volSum;
                pvSum -= data.get(i - nminus).getDoubleValue(fieldId) * data.get(i - nminus).getVolume();
                volSum -= data.get(i - nminus).getVolume();
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), result);
                chartData.add(bar);
            }
        }
        return chartData;
    }

    /**
     * Linearly weighted average: the newest bar in the window weighs cycles, the oldest weighs 1,
     * and the total is divided by 1 + 2 + ... + cycles. With cycles 3 and values 1, 2, 3 ending at
     * bar i, the sum is 3*3 + 2*2 + 1*1 = 14 and the divisor is 6, giving about 2.33.
     */
    protected static List<XYChart.Data<Instant, Number>>  calculateWMA(int start, int end, int cycles, ObservableList<BarData> data, int fieldId)
    {

        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (!preCheck(data, cycles)) {
                return chartData;
            }
            else if (cycles == 1)
            {
                for (BarData bar : data)
                {
                    XYChart.Data<Instant, Number>  closeBar = new XYChart.Data<Instant, Number>(bar.getTime().toInstant(), bar.getDoubleValue(fieldId));
                    chartData.add(closeBar);

                }
                return chartData;
            }

            double divisor = 0.0;
            for (int i = cycles; i > 0; i--)
            {
                divisor += i;
            }
            System.out.println("FXdiv: " + divisor);
            double ln = 0.0;
            double sum = 0.0;
            int j = cycles - 1;
            // j is cycles - 1 here, so the first point lands at start + cycles - 1, the first bar
            // with a full window behind it. The inner loop then reuses j as the distance back from
            // bar i.
            for (int i = j + start; i < end; i++)
            {
                sum = 0.0;
                for (j = 0; cycles - j > 0; j++)
                {
                    sum += data.get(i - j).getDoubleValue(fieldId) * (cycles - j);
                }
                System.out.println("sum: " + sum + " divisor: " + divisor + " div: " + sum / divisor);
                ln = sum / divisor;
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), ln);
                chartData.add(bar);
            }
        }
        return chartData;
    }

    /**
     * Simple moving average kept as a rolling sum. After the pre-sum of cycles - 1 bars, each step
     * adds the newest bar, divides by cycles, then drops bar i - nminus so the next step again
     * starts from cycles - 1 bars. Example, values 1, 2, 3, 4 with cycles 3: the pre-sum is 3, bar
     * 2 gives 6 / 3 = 2, the sum falls to 5, and bar 3 gives 9 / 3 = 3.
     */
    protected static List<XYChart.Data<Instant, Number>> calculateMAV(int start, int end, int cycles,
                                                                      ObservableList<BarData> data, int fieldId)
    {
        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (!preCheck(data, cycles)) {
                return chartData;
            }
            else if (cycles == 1)
            {

                for (BarData bar : data)
                {
                    XYChart.Data<Instant, Number>  closeBar = new XYChart.Data<Instant, Number>(bar.getTime().toInstant(), bar.getDoubleValue(fieldId));
                    chartData.add(closeBar);

                }
                return chartData;
            }

            double ln = 0.0;
            double sum = 0.0;
            int nminus = cycles - 1;
            int i = 0;
            // don't show the MA chart until cycle count is met
            for (i = start; i < nminus + start; i++)
            {
                sum += data.get(i).getDoubleValue(fieldId);
            }
            for (; i < end; i++)
            {
                sum += data.get(i).getDoubleValue(fieldId);
                ln = sum / cycles;
                sum -= data.get(i - nminus).getDoubleValue(fieldId);
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), ln);
                chartData.add(bar);
            }
        }
        return chartData;
    }

    /**
     * Differs from calculateMAV in what leaves the sum: it subtracts the average just emitted, not
     * the oldest bar. The sum therefore carries (cycles - 1) times the last point. The first point
     * is a plain average of the first window; each later point equals ((cycles - 1) * previous
     * point + new value) / cycles.
     */
    protected static List<XYChart.Data<Instant, Number>> calculateSMA(int start, int end, int cycles,
                                                                      ObservableList<BarData> data, int fieldId)
    {
        List<XYChart.Data<Instant, Number>> chartData = new ArrayList<>();
        if (data != null)
        {
            if (!preCheck(data, cycles)) {
                return chartData;
            }
            else if (cycles == 1)
            {
                for (BarData bar : data)
                {
                    XYChart.Data<Instant, Number>  closeBar = new XYChart.Data<Instant, Number>(bar.getTime().toInstant(), bar.getDoubleValue(fieldId));
                    chartData.add(closeBar);

                }
                return chartData;
            }

            double ln = 0.0;
            double sum = 0.0;
            int nminus = cycles - 1;
            int i = 0;
            for (i = start; i < nminus + start; i++)
            {
                sum += data.get(i).getDoubleValue(fieldId);
            }
            for (; i < end; i++)
            {
                sum += data.get(i).getDoubleValue(fieldId);
                ln = sum / cycles;
                XYChart.Data<Instant, Number>  bar = new XYChart.Data(data.get(i).getTime().toInstant(), ln);
                chartData.add(bar);
                // Example, values 1, 2, 3, 4 with cycles 3: bar 2 gives 6 / 3 = 2 and the sum
                // drops to 4. Bar 3 then gives (4 + 4) / 3, about 2.67.
                sum -= ln;
            }
        }
        return chartData;
    }

}
