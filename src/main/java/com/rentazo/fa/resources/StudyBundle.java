/*
 * Describes every chart and study the chart window can offer, as key and value pairs loaded into a
 * static table shared by all instances of this class. loadObjects writes the menus in the same
 * order that "allStudies" lists them. For each menu it writes the menu keys and then each chart's
 * keys through private helpers, which build every key by appending a suffix such as Title,
 * Parameters or Color to an id. The parameter and result helpers return their id, so their calls
 * nest directly inside parameters() and results(), which join the ids with spaces. Two nested
 * study actions compute the bar chart and the volume histogram.
 */
package com.rentazo.fa.resources;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.studies.BomarBandsStudy;
import com.rentazo.fa.data.chart.studies.CCIDiffStudy;
import com.rentazo.fa.data.chart.studies.CCISmoothedStudy;
import com.rentazo.fa.data.chart.studies.CCIStudy;
import com.rentazo.fa.data.chart.studies.CandlestickStudy;
import com.rentazo.fa.data.chart.studies.DirectionalMovementStudy;
import com.rentazo.fa.data.chart.studies.EaseOfMovementStudy;
import com.rentazo.fa.data.chart.studies.EnvAveChangeStudy;
import com.rentazo.fa.data.chart.studies.EnvEquiLinearStudy;
import com.rentazo.fa.data.chart.studies.EnvMeanDevStudy;
import com.rentazo.fa.data.chart.studies.EnvPercentStudy;
import com.rentazo.fa.data.chart.studies.EnvStdDevStudy;
import com.rentazo.fa.data.chart.studies.EquivolumeStudy;
import com.rentazo.fa.data.chart.studies.FilledLineStudy;
import com.rentazo.fa.data.chart.studies.HistoricVolatilityRatioStudy;
import com.rentazo.fa.data.chart.studies.HistoricVolatilityStudy;
import com.rentazo.fa.data.chart.studies.LineStudy;
import com.rentazo.fa.data.chart.studies.MACDDiffStudy;
import com.rentazo.fa.data.chart.studies.MACDStudy;
import com.rentazo.fa.data.chart.studies.MomentumStudy;
import com.rentazo.fa.data.chart.studies.MoneyFlowIndexStudy;
import com.rentazo.fa.data.chart.studies.MovingAverageStudy;
import com.rentazo.fa.data.chart.studies.OnBalancedVolumeStudy;
import com.rentazo.fa.data.chart.studies.OrderExecutionStudy;
import com.rentazo.fa.data.chart.studies.OrderReplaceStudy;
import com.rentazo.fa.data.chart.studies.OrderVWAPStudy;
import com.rentazo.fa.data.chart.studies.OrderVolumeStudy;
import com.rentazo.fa.data.chart.studies.ParabolicSARStudy;
import com.rentazo.fa.data.chart.studies.ParticipationPercentStudy;
import com.rentazo.fa.data.chart.studies.PercentCompleteStudy;
import com.rentazo.fa.data.chart.studies.RSIStudy;
import com.rentazo.fa.data.chart.studies.RateOfChangeStudy;
import com.rentazo.fa.data.chart.studies.SAMStudy;
import com.rentazo.fa.data.chart.studies.StochFastStudy;
import com.rentazo.fa.data.chart.studies.StochSlowStudy;
import com.rentazo.fa.data.chart.studies.StochVariableKDStudy;
import com.rentazo.fa.data.chart.studies.StudyAction;
import com.rentazo.fa.data.chart.studies.VWAPStudy;
import com.rentazo.fa.data.chart.studies.VerticalReferenceStudy;
import com.rentazo.resources.ClassResourceBundle;

import java.awt.Color;
import java.util.Hashtable;

/**
 * The charts and studies of the chart window, read by StudyCollectionData: "allStudies" lists the
 * menus; each menu has a Title and the Charts it holds; each chart has a Title, SmallTitle,
 * YAxisType (1 price, 2 volume, 4/8/16 zero to hundred scales, 32 price, 64 SAM, 128 signed, 256
 * decimal), its Action (the StudyAction computing it), optional BasicType, MenuDisplay,
 * VariableWidth, showInStudyPopup and DisplayPriceBase flags, its Parameters (each with a Title,
 * a Value, an Input field and its InputOptions, and a Smoothing type) and its Results (each with
 * a Name and a Color, and a Color2 for two colour results).
 */
public class StudyBundle extends ClassResourceBundle {

    /**
     * Redeclared in this class, so the study table is separate from other bundles' tables and is
     * shared by every instance of this one.
     */
    protected static Hashtable<String, Object> objectTable;

    /** the bar fields the studies read (the titles of the market data fields) */
    public static final String OPEN_INPUT = "Open";
    public static final String HIGH_INPUT = "High";
    public static final String LOW_INPUT = "Low";
    /**
     * Close is read from the field titled "Last". Results such as Line1R1 and FilledR1 also use
     * this value as their Name.
     */
    public static final String CLOSE_INPUT = "Last";
    public static final String VOL_INPUT = "Volume";

    /**
     * OrderMenu_TITLE is the Title of the "Order" menu, and each *_TITLE below that is passed to
     * chart() becomes the Title key of its chart id.
     */
    public static final String OrderMenu_TITLE = "Order";

    public static final String BarChart_TITLE = "Bar Chart";
    public static final String CandleStickChart_TITLE = "Candlestick";
    public static final String Line1Chart_TITLE = "Line 1";
    public static final String Line2Chart_TITLE = "Line 2";
    public static final String Line3Chart_TITLE = "Line 3";
    public static final String Line4Chart_TITLE = "Line 4";
    public static final String FilledLine_TITLE = "Filled Line";
    public static final String VolumeChart_TITLE = "Volume";
    public static final String MA3Chart_TITLE = "Moving Average 3";
    public static final String MACDChart_TITLE = "MACD";
    public static final String BollingerChart_TITLE = "Bollinger Bands";
    public static final String MomentumChart_TITLE = "Momentum";
    /** the tick chart of older layouts, shown as Line 1 since */
    public static final String TickChart_TITLE = "Tick Chart";

    /**
     * These space-separated choices are written to InputOptions keys. The price studies offer only
     * the four bar prices, while LINE_INPUTS also offers Bid, Ask and Volume.
     */
    private static final String PRICE_INPUTS = "Last Open High Low";
    private static final String LINE_INPUTS = "Last Open High Low Bid Ask Volume";

    /**
     * Stored as an Integer under each parameter's Smoothing key by cycles() and smoothing().
     */
    private static final int SMOOTH_NONE = 0;
    private static final int SMOOTH_MAV = 1;
    private static final int SMOOTH_EMAV = 4;

    /**
     * Written as an Integer under each chart's YAxisType key. Each value is a distinct power of
     * two, so no two scales share a value.
     */
    private static final int AXIS_PRICE = 1;
    private static final int AXIS_VOLUME = 2;
    private static final int AXIS_20_80 = 4;
    private static final int AXIS_30_70 = 8;
    private static final int AXIS_PERCENT = 16;
    private static final int AXIS_SAM = 64;
    private static final int AXIS_SIGNED = 128;
    private static final int AXIS_DECIMAL = 256;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        StudyBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // Each word is a menu id written below by menu(), and each word in a menu's Charts list is
        // a chart id whose keys are written by chart().
        loadObject("allStudies", "Price Averages Oscillators VolumeMenu Order");

        // price charts
        menu("Price", "Price", "BarChart CandleStickChart Line1Chart Line2Chart Line3Chart Line4Chart FilledLine EquivolumeChart BidChart AskChart");
        // Each chart gets its own new StudyAction instance, so charts that use the same study
        // class, such as BidChart and AskChart with LineStudy, never share one object.
        chart("BarChart", BarChart_TITLE, "Bar", AXIS_PRICE, new BarChartStudy());
        // basic() adds only the BasicType flag. BidChart and AskChart use the same LineStudy
        // without this flag.
        basic("BarChart");
        results("BarChart", result("BarR1", "Bar", Color.CYAN));
        chart("CandleStickChart", CandleStickChart_TITLE, "Candle", AXIS_PRICE, new CandlestickStudy());
        basic("CandleStickChart");
        results("CandleStickChart", result("CandleR1", "Candle", Color.CYAN));
        chart("Line1Chart", Line1Chart_TITLE, "Line1", AXIS_PRICE, new LineStudy());
        basic("Line1Chart");
        // Java evaluates input() before calling parameters(), so Line1P1Title, Line1P1Input and
        // Line1P1InputOptions are written before Line1ChartParameters receives "Line1P1".
        parameters("Line1Chart", input("Line1P1", "Line", CLOSE_INPUT, LINE_INPUTS));
        results("Line1Chart", result("Line1R1", CLOSE_INPUT, Color.CYAN));
        // results() writes only Name and Color, so the second colour of a two-colour result is
        // loaded by hand afterwards. CCIR1, MACDDiffR3 and CCIDfR3 are handled the same way.
        loadObject("Line1R1Color2", Color.RED);
        chart("Line2Chart", Line2Chart_TITLE, "Line2", AXIS_PRICE, new LineStudy());
        basic("Line2Chart");
        // The two ids are joined with a space, so Line2ChartParameters becomes "Line2P1 Line2P2",
        // keeping the order given here.
        parameters("Line2Chart", input("Line2P1", "Line 1", CLOSE_INPUT, LINE_INPUTS),
                input("Line2P2", "Line 2", OPEN_INPUT, LINE_INPUTS));
        results("Line2Chart", result("Line2R1", "Line 1", Color.CYAN), result("Line2R2", "Line 2", Color.YELLOW));
        chart("Line3Chart", Line3Chart_TITLE, "Line3", AXIS_PRICE, new LineStudy());
        basic("Line3Chart");
        parameters("Line3Chart", input("Line3P1", "Line 1", CLOSE_INPUT, LINE_INPUTS),
                input("Line3P2", "Line 2", HIGH_INPUT, LINE_INPUTS),
                input("Line3P3", "Line 3", LOW_INPUT, LINE_INPUTS));
        results("Line3Chart", result("Line3R1", "Line 1", Color.CYAN), result("Line3R2", "Line 2", Color.GREEN),
                result("Line3R3", "Line 3", Color.RED));
        chart("Line4Chart", Line4Chart_TITLE, "Line4", AXIS_PRICE, new LineStudy());
        basic("Line4Chart");
        parameters("Line4Chart", input("Line4P1", "Line 1", OPEN_INPUT, LINE_INPUTS),
                input("Line4P2", "Line 2", HIGH_INPUT, LINE_INPUTS),
                input("Line4P3", "Line 3", LOW_INPUT, LINE_INPUTS),
                input("Line4P4", "Line 4", CLOSE_INPUT, LINE_INPUTS));
        results("Line4Chart", result("Line4R1", "Line 1", Color.YELLOW), result("Line4R2", "Line 2", Color.GREEN),
                result("Line4R3", "Line 3", Color.RED), result("Line4R4", "Line 4", Color.CYAN));
        chart("FilledLine", FilledLine_TITLE, "Filled", AXIS_PRICE, new FilledLineStudy());
        basic("FilledLine");
        parameters("FilledLine", input("FilledP1", "Line", CLOSE_INPUT, PRICE_INPUTS));
        results("FilledLine", result("FilledR1", CLOSE_INPUT, new Color(0, 102, 204)));
        chart("EquivolumeChart", "Equivolume", "EquiVol", AXIS_PRICE, new EquivolumeStudy());
        basic("EquivolumeChart");
        // Equivolume has no Parameters or Results keys; beyond the chart and BasicType keys it has
        // only this VariableWidth flag.
        loadObject("EquivolumeChartVariableWidth", Boolean.TRUE);
        chart("BidChart", "Bid", "Bid", AXIS_PRICE, new LineStudy());
        // The default field is the literal "Bid", which is one of the LINE_INPUTS words.
        parameters("BidChart", input("BidP1", "Line", "Bid", LINE_INPUTS));
        results("BidChart", result("BidR1", "Bid", Color.GREEN));
        chart("AskChart", "Ask", "Ask", AXIS_PRICE, new LineStudy());
        parameters("AskChart", input("AskP1", "Line", "Ask", LINE_INPUTS));
        results("AskChart", result("AskR1", "Ask", Color.RED));

        // averages and bands drawn over the price
        menu("Averages", "Averages", "MA1Chart MA3Chart BollingerChart EnvPercentChart EnvAveChangeChart EnvMeanDevChart EnvEquiLinearChart BomarChart VWAPChart SARChart");
        chart("MA1Chart", "Moving Average", "MAV", AXIS_PRICE, new MovingAverageStudy());
        // cycles() writes five keys for MA1P1: Title "Period", Input "Last", InputOptions
        // LINE_INPUTS, Value 20 and Smoothing 1.
        parameters("MA1Chart", cycles("MA1P1", "Period", 20, CLOSE_INPUT, LINE_INPUTS, SMOOTH_MAV));
        results("MA1Chart", result("MA1R1", "MAV1", Color.YELLOW));
        chart("MA3Chart", MA3Chart_TITLE, "MAV3", AXIS_PRICE, new MovingAverageStudy());
        parameters("MA3Chart", cycles("MA3P1", "Period 1", 10, CLOSE_INPUT, LINE_INPUTS, SMOOTH_MAV),
                cycles("MA3P2", "Period 2", 20, CLOSE_INPUT, LINE_INPUTS, SMOOTH_MAV),
                cycles("MA3P3", "Period 3", 50, CLOSE_INPUT, LINE_INPUTS, SMOOTH_MAV));
        results("MA3Chart", result("MA3R1", "MAV1", Color.YELLOW), result("MA3R2", "MAV2", Color.GREEN),
                result("MA3R3", "MAV3", Color.MAGENTA));
        // envelope() writes the chart keys with AXIS_PRICE and its three results. When withPeriod
        // is true it adds a third parameter, so Bollinger gets BollingerChartP1 (Period 20), P2
        // (Factor 2.0) and P3 (Band Period 20). The percent envelope gets only P1 and P2, with
        // Factor 5.0.
        envelope("BollingerChart", BollingerChart_TITLE, "Bollinger", new EnvStdDevStudy(), 2.0f, true);
        envelope("EnvPercentChart", "Percent Envelope", "Env%", new EnvPercentStudy(), 5.0f, false);
        envelope("EnvAveChangeChart", "Average Change Envelope", "EnvAC", new EnvAveChangeStudy(), 2.0f, true);
        envelope("EnvMeanDevChart", "Mean Deviation Envelope", "EnvMD", new EnvMeanDevStudy(), 2.0f, true);
        envelope("EnvEquiLinearChart", "Equilinear Envelope", "EnvEL", new EnvEquiLinearStudy(), 2.0f, false);
        chart("BomarChart", "Bomar Bands", "Bomar", AXIS_PRICE, new BomarBandsStudy());
        parameters("BomarChart", cycles("BomarP1", "Period 1", 20, HIGH_INPUT, PRICE_INPUTS, SMOOTH_MAV),
                cycles("BomarP2", "Period 2", 20, LOW_INPUT, PRICE_INPUTS, SMOOTH_NONE),
                value("BomarP3", "Sort Period", 10),
                value("BomarP4", "Observation %", 7.5f),
                value("BomarP5", "Upper Factor", 1.0f),
                value("BomarP6", "Lower Factor", 1.0f));
        results("BomarChart", result("BomarR1", "BmB+", Color.GREEN), result("BomarR2", "BmB-", Color.RED));
        chart("VWAPChart", "Market VWAP", "VWAP", AXIS_PRICE, new VWAPStudy());
        results("VWAPChart", result("VWAPR1", "MarketVWAP", Color.GREEN));
        chart("SARChart", "Parabolic SAR", "SAR", AXIS_PRICE, new ParabolicSARStudy());
        parameters("SARChart", value("SARP1", "Acceleration (0.01)", 2), value("SARP2", "Maximum (0.01)", 20));
        results("SARChart", result("SARR1", "SAR", Color.ORANGE));

        // oscillators in their own pane
        menu("Oscillators", "Oscillators", "MACDChart MACDDiffChart MomentumChart RSIChart StochFastChart StochSlowChart StochVarChart CCIChart CCISmoothedChart CCIDiffChart ROCChart DMIChart MFIChart EoMChart HVolChart HVolRatioChart SAMChart");
        chart("MACDChart", MACDChart_TITLE, "MACD", AXIS_SIGNED, new MACDStudy());
        parameters("MACDChart", cycles("MACDP1", "Fast", 12, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_EMAV),
                cycles("MACDP2", "Slow", 26, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_EMAV),
                smoothing("MACDP3", "Signal", 9, SMOOTH_EMAV));
        results("MACDChart", result("MACDR1", "OSC", Color.CYAN), result("MACDR2", "SMOSC", Color.RED));
        chart("MACDDiffChart", "MACD Difference", "MACDDiff", AXIS_SIGNED, new MACDDiffStudy());
        parameters("MACDDiffChart", cycles("MACDDiffP1", "Fast", 12, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_EMAV),
                cycles("MACDDiffP2", "Slow", 26, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_EMAV),
                smoothing("MACDDiffP3", "Signal", 9, SMOOTH_EMAV));
        results("MACDDiffChart", result("MACDDiffR1", "OSC", Color.CYAN), result("MACDDiffR2", "SMOSC", Color.RED),
                result("MACDDiffR3", "DFOSC", Color.GREEN));
        loadObject("MACDDiffR3Color2", Color.RED);
        chart("MomentumChart", MomentumChart_TITLE, "Mom", AXIS_SIGNED, new MomentumStudy());
        parameters("MomentumChart", cycles("MomP1", "Part 1", 1, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE),
                cycles("MomP2", "Part 2", 1, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE),
                value("MomP3", "Offset", 10));
        results("MomentumChart", result("MomR1", "OSC", Color.CYAN));
        chart("RSIChart", "RSI", "RSI", AXIS_30_70, new RSIStudy());
        parameters("RSIChart", cycles("RSIP1", "Period", 14, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE));
        results("RSIChart", result("RSIR1", "RSI", Color.YELLOW));
        // stochastic() writes the chart on AXIS_20_80 with the results %K and %D. Only the
        // variable form gets the two extra smoothing values, so StochVarChart has P1 to P3 and the
        // other two have only P1.
        stochastic("StochFastChart", "Stochastic Fast", "StoF", new StochFastStudy(), false);
        stochastic("StochSlowChart", "Stochastic Slow", "StoS", new StochSlowStudy(), false);
        stochastic("StochVarChart", "Stochastic Variable %K %D", "StoV", new StochVariableKDStudy(), true);
        chart("CCIChart", "CCI", "CCI", AXIS_SIGNED, new CCIStudy());
        parameters("CCIChart", cycles("CCIP1", "Period", 20, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE));
        results("CCIChart", result("CCIR1", "CCI", Color.GREEN));
        loadObject("CCIR1Color2", Color.RED);
        chart("CCISmoothedChart", "CCI Smoothed", "SMCCI", AXIS_SIGNED, new CCISmoothedStudy());
        parameters("CCISmoothedChart", cycles("CCISmP1", "Period", 20, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE),
                smoothing("CCISmP2", "Smoothing", 5, SMOOTH_MAV));
        results("CCISmoothedChart", result("CCISmR1", "CCI", Color.CYAN), result("CCISmR2", "SMCCI", Color.RED));
        chart("CCIDiffChart", "CCI Difference", "DFCCI", AXIS_SIGNED, new CCIDiffStudy());
        parameters("CCIDiffChart", cycles("CCIDfP1", "Period", 20, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_NONE),
                smoothing("CCIDfP2", "Smoothing", 5, SMOOTH_MAV));
        results("CCIDiffChart", result("CCIDfR1", "CCI", Color.CYAN), result("CCIDfR2", "SMCCI", Color.RED),
                result("CCIDfR3", "DFCCI", Color.GREEN));
        loadObject("CCIDfR3Color2", Color.RED);
        chart("ROCChart", "Rate of Change", "ROC", AXIS_SIGNED, new RateOfChangeStudy());
        parameters("ROCChart", cycles("ROCP1", "Average Period", 1, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_MAV),
                value("ROCP2", "Change Period", 10),
                smoothing("ROCP3", "Smoothing", 5, SMOOTH_MAV));
        results("ROCChart", result("ROCR1", "ROC", Color.CYAN), result("ROCR2", "SMROC", Color.RED));
        chart("DMIChart", "Directional Movement", "DMI", AXIS_30_70, new DirectionalMovementStudy());
        // DMIP1 is a plain value, so it has no Input, InputOptions or Smoothing keys.
        parameters("DMIChart", value("DMIP1", "Period", 14));
        results("DMIChart", result("DMIR1", "+DI", Color.GREEN), result("DMIR2", "-DI", Color.RED),
                result("DMIR3", "ADX", Color.YELLOW));
        chart("MFIChart", "Money Flow Index", "MFI", AXIS_30_70, new MoneyFlowIndexStudy());
        parameters("MFIChart", smoothing("MFIP1", "Period", 14, SMOOTH_MAV));
        results("MFIChart", result("MFIR1", "MFI", Color.YELLOW));
        chart("EoMChart", "Ease of Movement", "EoM", AXIS_SIGNED, new EaseOfMovementStudy());
        parameters("EoMChart", smoothing("EoMP1", "Period", 14, SMOOTH_MAV));
        results("EoMChart", result("EoMR1", "EoM", Color.CYAN));
        chart("HVolChart", "Historic Volatility", "HVOL", AXIS_DECIMAL, new HistoricVolatilityStudy());
        // HVolChart mixes parameter kinds in this order: a plain value, two field choices and a
        // smoothing.
        parameters("HVolChart", value("HVolP1", "Period", 20),
                input("HVolP2", "From", CLOSE_INPUT, PRICE_INPUTS),
                input("HVolP3", "To", CLOSE_INPUT, PRICE_INPUTS),
                smoothing("HVolP4", "Smoothing", 10, SMOOTH_MAV));
        results("HVolChart", result("HVolR1", "HVOL", Color.CYAN), result("HVolR2", "SM HVOL", Color.RED));
        chart("HVolRatioChart", "Historic Volatility Ratio", "HVOLR", AXIS_DECIMAL, new HistoricVolatilityRatioStudy());
        parameters("HVolRatioChart", value("HVolRP1", "Period 1", 10), value("HVolRP2", "Period 2", 100),
                smoothing("HVolRP3", "Smoothing", 5, SMOOTH_MAV));
        results("HVolRatioChart", result("HVolRR1", "SM HVOL Ratio", Color.CYAN));
        chart("SAMChart", "SAM", "SAM", AXIS_SAM, new SAMStudy());
        parameters("SAMChart", input("SAMP1", "Input", CLOSE_INPUT, PRICE_INPUTS));
        results("SAMChart", result("SAMR1", "SAM", Color.YELLOW));

        // volume
        menu("VolumeMenu", "Volume", "VolumeChart OBVChart");
        chart("VolumeChart", VolumeChart_TITLE, "Vol", AXIS_VOLUME, new VolumeChartStudy());
        results("VolumeChart", result("VolumeR1", VOL_INPUT, Color.WHITE));
        chart("OBVChart", "On Balance Volume", "OBV", AXIS_SIGNED, new OnBalancedVolumeStudy());
        parameters("OBVChart", smoothing("OBVP1", "Smoothing", 1, SMOOTH_NONE));
        // smoothing() writes no Input keys, so OBVP1 gets its field and options here, after the
        // call above has written its other keys.
        loadObject("OBVP1Input", CLOSE_INPUT);
        loadObject("OBVP1InputOptions", PRICE_INPUTS);
        results("OBVChart", result("OBVR1", "OBV", Color.CYAN));

        // the studies of an order's fills, shown when the user may analyse orders
        menu("Order", OrderMenu_TITLE, "ExecutionChart OrderVWAPChart MarketVWAPChart OrderReplaceChart VerticalReferenceChart PercentCompleteChart ParticipationChart OrderVolumeChart");
        // The order studies write no Parameters keys, only chart and result keys.
        chart("ExecutionChart", "Execution", "Exec", AXIS_PRICE, new OrderExecutionStudy());
        results("ExecutionChart", result("ExecutionR1", "Execution", Color.ORANGE));
        chart("OrderVWAPChart", "Order VWAP", "OVWAP", AXIS_PRICE, new OrderVWAPStudy());
        results("OrderVWAPChart", result("OrderVWAPR1", "Order VWAP", Color.PINK));
        // MarketVWAPChart repeats VWAPChart with its own keys and a separate VWAPStudy instance,
        // so the same study appears in both the Averages menu and the Order menu.
        chart("MarketVWAPChart", "Market VWAP", "MVWAP", AXIS_PRICE, new VWAPStudy());
        results("MarketVWAPChart", result("MarketVWAPR1", "MarketVWAP", Color.GREEN));
        chart("OrderReplaceChart", "Order Replace", "Replace", AXIS_PRICE, new OrderReplaceStudy());
        results("OrderReplaceChart", result("OrderReplaceR1", "OrderReplace", Color.WHITE));
        chart("VerticalReferenceChart", "Vertical Reference", "VRef", AXIS_PRICE, new VerticalReferenceStudy());
        results("VerticalReferenceChart", result("VerticalReferenceR1", "TimeReference", Color.GRAY));
        chart("PercentCompleteChart", "%Complete", "%Compl", AXIS_PERCENT, new PercentCompleteStudy());
        results("PercentCompleteChart", result("PercentCompleteR1", "%Complete", Color.CYAN));
        chart("ParticipationChart", "Participation%", "Part%", AXIS_PERCENT, new ParticipationPercentStudy());
        results("ParticipationChart", result("ParticipationR1", "Part%", Color.YELLOW));
        chart("OrderVolumeChart", "Order Volume", "OVol", AXIS_VOLUME, new OrderVolumeStudy());
        results("OrderVolumeChart", result("OrderVolumeR1", "OrderVolume", Color.RED));
    }

    /**
     * Menu, chart, parameter and result ids all form keys in one table, so an id reused across
     * them would land on the same Title key.
     */
    private void menu(String id, String title, String charts) {
        loadObject(id + "Title", title);
        loadObject(id + "Charts", charts);
    }

    /**
     * Writes the four keys every chart has. The axis type is boxed to Integer here, so callers
     * pass the plain int constants.
     */
    private void chart(String id, String title, String smallTitle, int yAxisType, StudyAction action) {
        loadObject(id + "Title", title);
        loadObject(id + "SmallTitle", smallTitle);
        loadObject(id + "YAxisType", Integer.valueOf(yAxisType));
        loadObject(id + "Action", action);
    }

    private void basic(String id) {
        loadObject(id + "BasicType", Boolean.TRUE);
    }

    /**
     * The ids come from helpers that have already written their own keys. For example,
     * parameters("RSIChart", "RSIP1") stores "RSIP1" under RSIChartParameters.
     */
    private void parameters(String id, String... parameterIds) {
        loadObject(id + "Parameters", String.join(" ", parameterIds));
    }

    /**
     * Joins the ids the same way as parameters(), but stores them under the Results suffix.
     */
    private void results(String id, String... resultIds) {
        loadObject(id + "Results", String.join(" ", resultIds));
    }

    /** a parameter choosing only the field drawn */
    private String input(String id, String title, String input, String inputOptions) {
        // Returns the id so the call can stand directly as an argument to parameters().
        loadObject(id + "Title", title);
        loadObject(id + "Input", input);
        loadObject(id + "InputOptions", inputOptions);
        return id;
    }

    /** a number of bars taken from a field, and how they are averaged */
    private String cycles(String id, String title, int value, String input, String inputOptions, int smoothing) {
        // Reuses input() for Title, Input and InputOptions, then adds the bar count and the
        // smoothing type.
        input(id, title, input, inputOptions);
        loadObject(id + "Value", Integer.valueOf(value));
        loadObject(id + "Smoothing", Integer.valueOf(smoothing));
        return id;
    }

    /** a number of bars, and how they are averaged */
    private String smoothing(String id, String title, int value, int smoothing) {
        loadObject(id + "Title", title);
        loadObject(id + "Value", Integer.valueOf(value));
        loadObject(id + "Smoothing", Integer.valueOf(smoothing));
        return id;
    }

    /**
     * A fixed number with no field and no smoothing. The Number type keeps whichever Integer or
     * Float the caller passed.
     */
    private String value(String id, String title, Number value) {
        loadObject(id + "Title", title);
        loadObject(id + "Value", value);
        return id;
    }

    /**
     * The Name need not be unique across charts; for example, "OSC" is used by both MACD charts
     * and by Momentum.
     */
    private String result(String id, String name, Color color) {
        loadObject(id + "Name", name);
        loadObject(id + "Color", color);
        return id;
    }

    private void envelope(String id, String title, String smallTitle, StudyAction action, float factor, boolean withPeriod) {
        chart(id, title, smallTitle, AXIS_PRICE, action);
        // The Period parameter is the same in both branches; only Band Period depends on
        // withPeriod.
        if (withPeriod) {
            parameters(id, cycles(id + "P1", "Period", 20, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_MAV),
                    value(id + "P2", "Factor", factor),
                    value(id + "P3", "Band Period", 20));
        } else {
            parameters(id, cycles(id + "P1", "Period", 20, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_MAV),
                    value(id + "P2", "Factor", factor));
        }
        // Every envelope uses the same result names, MAV, Top and Bot, drawn in yellow, green and
        // red.
        results(id, result(id + "R1", "MAV", Color.YELLOW), result(id + "R2", "Top", Color.GREEN),
                result(id + "R3", "Bot", Color.RED));
    }

    private void stochastic(String id, String title, String smallTitle, StudyAction action, boolean variable) {
        chart(id, title, smallTitle, AXIS_20_80, action);
        if (variable) {
            parameters(id, cycles(id + "P1", "Period", 14, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_MAV),
                    value(id + "P2", "%K Smoothing", 3),
                    value(id + "P3", "%D Smoothing", 3));
        } else {
            parameters(id, cycles(id + "P1", "Period", 14, CLOSE_INPUT, PRICE_INPUTS, SMOOTH_MAV));
        }
        results(id, result(id + "R1", "%K", Color.CYAN), result(id + "R2", "%D", Color.RED));
    }

    /**
     * The open, high, low and close of each bar, drawn as bars.
     */
    static class BarChartStudy extends CandlestickStudy {

        /**
         * Builds one result for each entry of the inherited studyInputs. For each field title it
         * finds the numeric field id through FieldIDList and copies that field from every bar into
         * a long array. The bar chart therefore gets as many results as there are inputs, each
         * named by its field title.
         */
        @Override
        public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order,
                            HistoryRequestOptions historyRequestOptions) {
            sid.resetResults();
            int size = barList.size();
            for (String input : studyInputs) {
                // The field id is looked up once per input rather than once per bar.
                int fieldID = FieldIDList.get(input).getID();
                long[] outputValues = new long[size];
                // When barList is empty, size is 0, so each input still adds a result that holds
                // an empty array.
                for (int j = 0; j < size; j++) {
                    outputValues[j] = barList.getBarAt(j).getValue(fieldID);
                }
                sid.addResult(new StudyResultData(input, outputValues, 9, getNumberFormat(barList), size, getDisplayPriceBase(barList)));
            }
        }
    }

    /**
     * The volume of each bar, drawn as a histogram on the volume scale.
     */
    static class VolumeChartStudy extends StudyAction {

        /**
         * Updates only the newest point by writing the last bar's volume into the final slot of
         * the first result. It does nothing when there is no last bar, no result or an empty
         * result, so it depends on doStudy having built the result first.
         */
        @Override
        public void updateLastValue(BarCollection barList, StudyInfoData sid) {
            BarData barData = barList.getLastBar();
            if (barData != null && !sid.getResults().isEmpty()) {
                StudyResultData result = sid.getResults().get(0);
                if (result.size() > 0) {
                    // For a result of size 5 this overwrites index 4.
                    result.setResultAt(result.size() - 1, barData.getVolume());
                }
            }
        }

        @Override
        public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order,
                            HistoryRequestOptions historyRequestOptions) {
            sid.resetResults();
            // getVolumeValues comes from StudyAction, and the length of its array is passed as the
            // result size.
            long[] volumes = getVolumeValues(barList);
            // The result is named VOL_INPUT, the same text as the VolumeR1 Name key.
            sid.addResult(new StudyResultData(VOL_INPUT, volumes, 2, 49, volumes.length, 49));
        }

        /**
         * Returns the same scale that chart() stores as VolumeChartYAxisType, read directly from
         * the outer class's private constant.
         */
        @Override
        public int getYAxisType(StudyInfoData sid) {
            return AXIS_VOLUME;
        }
    }
}
