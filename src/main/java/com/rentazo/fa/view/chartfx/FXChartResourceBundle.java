/*
 * Supplies the chart module with a static table of study definitions through the standard
 * ListResourceBundle lookup. Each study has a short key, and each of its settings is stored under
 * that key joined directly to a setting suffix, so BAR plus NAME gives the key "barname". The
 * ALL_STUDIES entry holds the array of study keys a caller can walk to build each full key.
 * getObject then returns a display name, numeric id, enabled flag, group, chart and study classes,
 * range flags, axis type and, for volume, a formatter. Three display names come from the study
 * language bundle; the rest are fixed English text.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.resources.lang.StudyLangBundle;
import com.rentazo.fa.view.chartfx.charts.BandChart;
import com.rentazo.fa.view.chartfx.charts.BarGraphChart;
import com.rentazo.fa.view.chartfx.charts.CandleStickChart;
import com.rentazo.fa.view.chartfx.charts.HistogramChart;
import com.rentazo.fa.view.chartfx.charts.HorizontalLineChart;
import com.rentazo.fa.view.chartfx.charts.OverlayChart;
import com.rentazo.fa.view.chartfx.stringconverter.VolumeStringConverter;
import com.rentazo.fa.view.chartfx.studies.BandStudy;
import com.rentazo.fa.view.chartfx.studies.BarGraphStudy;
import com.rentazo.fa.view.chartfx.studies.BuyAvgPriceStudy;
import com.rentazo.fa.view.chartfx.studies.CandleStickStudy;
import com.rentazo.fa.view.chartfx.studies.IchimokuCloudStudy;
import com.rentazo.fa.view.chartfx.studies.MovingAverageStudy;
import com.rentazo.fa.view.chartfx.studies.OrdersStudy;
import com.rentazo.fa.view.chartfx.studies.OverlayStudy;
import com.rentazo.fa.view.chartfx.studies.SellAvgPriceStudy;
import com.rentazo.fa.view.chartfx.studies.SingleLineAreaStudy;
import com.rentazo.fa.view.chartfx.studies.SingleLineStudy;
import com.rentazo.fa.view.chartfx.studies.VolumeStudy;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * getContents returns one shared static array, so every instance of this bundle sees the same rows
 * and the same VolumeStringConverter object.
 */
public class FXChartResourceBundle extends ListResourceBundle {
    
    /**
     * Loaded once when the class initializes, and it must stay declared above contents: static
     * fields initialize in textual order and the table reads three titles from it, so a later
     * declaration would leave it null at that point. ResourceBundle.getString throws
     * MissingResourceException if a title key is absent, which would stop this class from loading.
     */
    private static ResourceBundle STUDY_BUNDLE = ResourceBundle.getBundle(StudyLangBundle.class.getName());
   
    /**
     * Study keys are case-sensitive and are joined to the setting suffixes with no separator, so
     * VOLUME yields keys such as "Volumename" while BAR yields "barname".
     */
    public static final String ORDERS     = "orders";
    public static final String VOLUME  = "Volume";
    public static final String LINE = "Line";
    public static final String AREA = "Area";
    public static final String BAR = "bar";
    public static final String CANDLESTICK= "candlestick";
    public static final String BUY_AVG_PRICE = "buyavgprice";
    public static final String SELL_AVG_PRICE  = "sellavgprice";
    public static final String MOVING_AVG = "movingaverage";
    public static final String ICHIMOKU_CLOUD= "ichimokucloud";
    public static final String BAND = "band";
    public static final String OVERLAY = "overlay";
          
    /**
     * Setting suffixes appended to a study key. Not every study carries every suffix: only VOLUME
     * has FORMATTER, and CREATE_SYMBOLS appears only for the line, area, moving average, Ichimoku,
     * band and overlay studies, so getObject on an absent pair throws MissingResourceException
     * unless a parent bundle supplies it.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String ENABLED = "enabled";
    public static final String GROUP = "group";
    public static final String ANIMATED = "animated";
    public static final String CHART_CLASS = "chartclass";
    public static final String STUDY_CLASS = "studyclass";
    public static final String AUTORANGING = "autoranging";
    public static final String FORCE_ZERO_IN_RANGE = "forcezeroinrange";
    public static final String CREATE_SYMBOLS = "createsymbols";
    public static final String AXIS_TYPE = "yaxistype";
    public static final String FORMATTER = "formatter";
    /**
     * Used as a whole key rather than a suffix; its value is a String array of study keys in the
     * order listed, which is the order a caller walking it visits the studies.
     */
    public static final String ALL_STUDIES = "all.studies";
    
    public static final String DELIM = " ";

    /**
     * ListResourceBundle calls this to build its key lookup; each row must be a two-element pair
     * of a String key and a non-null value, or building the lookup fails with an exception.
     */
    @Override
   protected Object[][] getContents() {
      return contents;
   }

   /**
    * The id values are all distinct, from 0 for bar to 111 for band, and YAxisType.VOLUME is used
    * only by the volume study while every other study uses YAxisType.PRICE. VOLUME is also the
    * only study with FORCE_ZERO_IN_RANGE set to true, ICHIMOKU_CLOUD and BAND are the two marked
    * not enabled, and AUTORANGING and ANIMATED are false throughout.
    */
   private static Object[][] contents = {
      //Study keys; each study's settings below are looked up by its key plus a setting suffix
      {ALL_STUDIES, new String[]{BAR, CANDLESTICK, ORDERS, VOLUME, LINE, AREA, BUY_AVG_PRICE, SELL_AVG_PRICE, MOVING_AVG, BAND, OVERLAY}},
      
      {BAR+NAME, STUDY_BUNDLE.getString("SB_BarMenu_TITLE")},
      {BAR+ID, 0},
      {BAR+ENABLED, true},
      {BAR+GROUP, FXStudyGroupEnum.BAR},
      {BAR+ANIMATED, false},
      {BAR+CHART_CLASS, BarGraphChart.class},
      {BAR+STUDY_CLASS, BarGraphStudy.class},
      {BAR+AUTORANGING, false},
      {BAR+FORCE_ZERO_IN_RANGE, false},
      {BAR+AXIS_TYPE, YAxisType.PRICE},
   
      {CANDLESTICK+NAME, STUDY_BUNDLE.getString("SB_CandleStickChart_TITLE")},
      {CANDLESTICK+ID, 1},
      {CANDLESTICK+ENABLED, true},
      {CANDLESTICK+GROUP, FXStudyGroupEnum.BAR},
      {CANDLESTICK+ANIMATED, false},
      {CANDLESTICK+CHART_CLASS, CandleStickChart.class},
      {CANDLESTICK+STUDY_CLASS, CandleStickStudy.class},
      {CANDLESTICK+AUTORANGING, false},
      {CANDLESTICK+FORCE_ZERO_IN_RANGE, false},
      {CANDLESTICK+AXIS_TYPE, YAxisType.PRICE},
      
      {ORDERS+NAME, "Orders"},
      {ORDERS+ID, 100},
      {ORDERS+ENABLED, true},
      {ORDERS+GROUP, FXStudyGroupEnum.WORKING_ORDER},
      {ORDERS+ANIMATED, false},
      {ORDERS+CHART_CLASS, OrdersChart.class},
      {ORDERS+STUDY_CLASS, OrdersStudy.class},
      {ORDERS+AUTORANGING, false},
      {ORDERS+FORCE_ZERO_IN_RANGE, false},
      {ORDERS+AXIS_TYPE, YAxisType.PRICE},
   
      {VOLUME+NAME, STUDY_BUNDLE.getString("SB_VolumeChart_TITLE")},
      {VOLUME+ID, 6},
      {VOLUME+ENABLED, true},
      {VOLUME+GROUP, FXStudyGroupEnum.VOLUME},
      {VOLUME+ANIMATED, false},
      {VOLUME+CHART_CLASS, HistogramChart.class},
      {VOLUME+STUDY_CLASS, VolumeStudy.class},
      {VOLUME+AUTORANGING, false},
      {VOLUME+FORCE_ZERO_IN_RANGE, true},
      {VOLUME+AXIS_TYPE, YAxisType.VOLUME},
      {VOLUME+FORMATTER, new VolumeStringConverter()},
      
      {LINE+NAME, "Single Line"},
      {LINE+ID, 101},
      {LINE+ENABLED, true},
      {LINE+GROUP, FXStudyGroupEnum.LINE},
      {LINE+ANIMATED, false},
      {LINE+CHART_CLASS, NLineChart.class},
      {LINE+STUDY_CLASS, SingleLineStudy.class},
      {LINE+AUTORANGING, false},
      {LINE+FORCE_ZERO_IN_RANGE, false},
      {LINE+CREATE_SYMBOLS, false},
      {LINE+AXIS_TYPE, YAxisType.PRICE},
   
      {AREA+NAME, "Area"},
      {AREA+ID, 102},
      {AREA+ENABLED, true},
      {AREA+GROUP, FXStudyGroupEnum.LINE},
      {AREA+ANIMATED, false},
      {AREA+CHART_CLASS, NAreaChart.class},
      {AREA+STUDY_CLASS, SingleLineAreaStudy.class},
      {AREA+AUTORANGING, false},
      {AREA+FORCE_ZERO_IN_RANGE, false},
      {AREA+CREATE_SYMBOLS, false},
      {AREA+AXIS_TYPE, YAxisType.PRICE},
      
      {BUY_AVG_PRICE+NAME, "Buy Average Price"},
      {BUY_AVG_PRICE+ID, 106},
      {BUY_AVG_PRICE+ENABLED, true},
      {BUY_AVG_PRICE+GROUP, FXStudyGroupEnum.WORKING_ORDER},
      {BUY_AVG_PRICE+ANIMATED, false},
      {BUY_AVG_PRICE+CHART_CLASS, HorizontalLineChart.class},
      {BUY_AVG_PRICE+STUDY_CLASS, BuyAvgPriceStudy.class},
      {BUY_AVG_PRICE+AUTORANGING, false},
      {BUY_AVG_PRICE+FORCE_ZERO_IN_RANGE, false},
      {BUY_AVG_PRICE+AXIS_TYPE, YAxisType.PRICE},
   
      {SELL_AVG_PRICE+NAME, "Sell Average Price"},
      {SELL_AVG_PRICE+ID, 107},
      {SELL_AVG_PRICE+ENABLED, true},
      {SELL_AVG_PRICE+GROUP, FXStudyGroupEnum.WORKING_ORDER},
      {SELL_AVG_PRICE+ANIMATED, false},
      {SELL_AVG_PRICE+CHART_CLASS, HorizontalLineChart.class},
      {SELL_AVG_PRICE+STUDY_CLASS, SellAvgPriceStudy.class},
      {SELL_AVG_PRICE+AUTORANGING, false},
      {SELL_AVG_PRICE+FORCE_ZERO_IN_RANGE, false},
      {SELL_AVG_PRICE+AXIS_TYPE, YAxisType.PRICE},
   
      {MOVING_AVG+NAME, "Moving Average"},
      {MOVING_AVG+ID, 108},
      {MOVING_AVG+ENABLED, true},
      {MOVING_AVG+GROUP, FXStudyGroupEnum.MOVING_AVERAGES},
      {MOVING_AVG+ANIMATED, false},
      {MOVING_AVG+CHART_CLASS, NLineChart.class},
      {MOVING_AVG+STUDY_CLASS, MovingAverageStudy.class},
      {MOVING_AVG+AUTORANGING, false},
      {MOVING_AVG+FORCE_ZERO_IN_RANGE, false},
      {MOVING_AVG+CREATE_SYMBOLS, false},
      {MOVING_AVG+AXIS_TYPE, YAxisType.PRICE},
   
      {ICHIMOKU_CLOUD+NAME, "Ichimoku Cloud"},
      {ICHIMOKU_CLOUD+ID, 109},
      {ICHIMOKU_CLOUD+ENABLED, false},
      {ICHIMOKU_CLOUD+GROUP, FXStudyGroupEnum.TECHNICAL},
      {ICHIMOKU_CLOUD+ANIMATED, false},
      {ICHIMOKU_CLOUD+CHART_CLASS, Object.class},
      {ICHIMOKU_CLOUD+STUDY_CLASS, IchimokuCloudStudy.class},
      {ICHIMOKU_CLOUD+AUTORANGING, false},
      {ICHIMOKU_CLOUD+FORCE_ZERO_IN_RANGE, false},
      {ICHIMOKU_CLOUD+CREATE_SYMBOLS, false},
      {ICHIMOKU_CLOUD+AXIS_TYPE, YAxisType.PRICE},
      
      {BAND+NAME, "Band"},
      {BAND+ID, 111},
      {BAND+ENABLED, false},
      {BAND+GROUP, FXStudyGroupEnum.TECHNICAL},
      {BAND+ANIMATED, false},
      {BAND+CHART_CLASS, BandChart.class},
      {BAND+STUDY_CLASS, BandStudy.class},
      {BAND+AUTORANGING, false},
      {BAND+FORCE_ZERO_IN_RANGE, false},
      {BAND+CREATE_SYMBOLS, false},
      {BAND+AXIS_TYPE, YAxisType.PRICE},
   
      {OVERLAY+NAME, "Overlay"},
      {OVERLAY+ID, 110},
      {OVERLAY+ENABLED, true},
      {OVERLAY+GROUP, FXStudyGroupEnum.TECHNICAL},
      {OVERLAY+ANIMATED, false},
      {OVERLAY+CHART_CLASS, OverlayChart.class},
      {OVERLAY+STUDY_CLASS, OverlayStudy.class},
      {OVERLAY+AUTORANGING, false},
      {OVERLAY+FORCE_ZERO_IN_RANGE, false},
      {OVERLAY+CREATE_SYMBOLS, false},
      {OVERLAY+AXIS_TYPE, YAxisType.PRICE}
      
   };
};
