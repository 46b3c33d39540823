/*
 * Layers several XYCharts in one StackPane so they share a time axis. A background chart sits at
 * the back and draws the grid lines, the alternating fills and the zero line, styled from the
 * settings; each study chart is stacked above it with a transparent background and all decorations
 * off. Whenever the children change, the y ranges are recomputed for each YAxisType, so that
 * charts of the same type line up. The base chart then copies the range and tick formatter of the
 * topmost study, and the registered listeners are told. Study y axis widths and x axis heights are
 * bound to the base chart's axes, and the list of studies can be saved to and loaded from a JSON
 * array.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.fa.view.chartfx.axis.RentazoNumberAxis;
import com.rentazo.fa.view.chartfx.charts.OverlayChart;
import com.rentazo.fa.view.chartfx.studies.FXStudy;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.LINECAP;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.OptionalDouble;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.layout.Background;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.util.StringConverter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Also listens to lists of data points wherever it is registered; each change there re-aligns the
 * y bounds and asks the date axis manager to re-layout.
 */
public class ChartStackPane extends StackPane implements ListChangeListener<Data<Instant, Number>> {

  /**
   * JSON keys: the layout is written as an array under "study", and each element carries its study
   * id under "id".
   */
  private static final String STUDY_JSON_ID = "study";
  private static final String ID_JSON_ID = "id";

  /**
   * Shared with other panes; each chart's x axis is added to it when built and removed again in
   * removeChart.
   */
  private DateTimeAxisManager dateAxisManager;
  private FXChartDataSource dataSource;
  private FXChartSettings settings;
  private FXChartPanel parent;
  /**
   * Created once in the constructor and kept at the back; getCharts() leaves it out unless it is
   * asked for.
   */
  private XYChart<Instant, Number> baseChart = null;
  private ChartListChangeListener chartListChangeListener = new ChartListChangeListener();

  /**
   * Remembered so that charts added later by addStudy get the same x axis visibility as the
   * existing ones.
   */
  private SimpleBooleanProperty xAxisVisibleProperty = new SimpleBooleanProperty(true);
  /**
   * The default of 6 holds only until the constructor binds it to the settings, after which the
   * settings value decides the limit.
   */
  private SimpleIntegerProperty maximumStudiesProperty = new SimpleIntegerProperty(6);
  /**
   * These five nodes are found by style class inside the base chart; each stays null if its lookup
   * finds no node of the expected type.
   */
  private Line horizontalZeroLine;
  private Path verticalGridLines;
  private Path horizontalGridLines;
  private Path alternatingRowColor;
  private Path alternatingColumnColor;

  private StyleChangedListener styleChangedListener = new StyleChangedListener();

  /**
   * The base chart is created before the children listener is attached, so adding it does not
   * trigger a bounds recalculation. It must also exist before updateStyle runs, because
   * updateStyle styles the nodes found inside it. Every settings listener calls updateStyle, so
   * any single change rebuilds all the styles.
   */
  public ChartStackPane(FXChartPanel parent, DateTimeAxisManager dateAxisManager, FXChartDataSource dataSource, FXChartSettings settings) {
    this.parent = parent;
    this.dateAxisManager = dateAxisManager;
    this.dataSource = dataSource;
    this.settings = settings;

    initBaseChart();
    this.getChildren().addListener(chartListChangeListener);
    updateStyle();
    // Once bound, this property can no longer be set directly; JavaFX throws if a bound property
    // is set.
    maximumStudiesProperty.bind(settings.maximunStudiesPerPaneProperty());
    settings.horizontalZeroLineColorProperty().addListener(styleChangedListener);
    settings.horizontalZeroLineStrokeWidthProperty().addListener(styleChangedListener);
    settings.horizontalZeroLineStrokePatternIdProperty().addListener(styleChangedListener);
    settings.horizontalGridLineOpacityProperty().addListener(styleChangedListener);
    settings.verticalGridLineColorProperty().addListener(styleChangedListener);
    settings.verticalGridLineStrokeWidthProperty().addListener(styleChangedListener);
    settings.verticalGridLineStrokePatternIdProperty().addListener(styleChangedListener);
    settings.verticalGridLineOpacityProperty().addListener(styleChangedListener);
    settings.horizontalGridLineColorProperty().addListener(styleChangedListener);
    settings.horizontalGridLineStrokeWidthProperty().addListener(styleChangedListener);
    settings.horizontalGridLineStrokePatternIdProperty().addListener(styleChangedListener);
    settings.alternatingRowColorProperty().addListener(styleChangedListener);
    settings.alternatingColumnColorProperty().addListener(styleChangedListener);
    settings.alternatingColumnColorOpacityProperty().addListener(styleChangedListener);
    settings.alternatingRowColorOpacityProperty().addListener(styleChangedListener);
    settings.showAlternatingColumnColorProperty().addListener(styleChangedListener);
    settings.showAlternatingRowColorProperty().addListener(styleChangedListener);
    settings.showHorizontalGridLineProperty().addListener(styleChangedListener);
    settings.showVerticalGridLineProperty().addListener(styleChangedListener);
  }

  private void initBaseChart() {
    baseChart = addBaseChart();
    this.getChildren().add(baseChart);
    baseChart.setId("orderchart-chart");
    // Moves the chart to index 0 of the children, so charts added later are painted above it.
    baseChart.toBack();
    baseChart.setVerticalZeroLineVisible(false);
    baseChart.setAlternativeColumnFillVisible(settings.showAlternatingColumnColorProperty().get());
    baseChart.setAlternativeRowFillVisible(settings.showAlternatingRowColorProperty().get());
    baseChart.setHorizontalGridLinesVisible(settings.showHorizontalGridLineProperty().get());
    baseChart.setVerticalGridLinesVisible(settings.showVerticalGridLineProperty().get());

    // lookup returns the first node in the chart's subtree with that style class, so these nodes
    // exist only once the chart has built its plot area.
    Node node = baseChart.lookup(".chart-alternative-column-fill");
    if (node != null && node instanceof Path) {
      alternatingColumnColor = (Path) node;
    }

    node = baseChart.lookup(".chart-alternative-row-fill");
    if (node != null && node instanceof Path) {
      alternatingRowColor = (Path) node;
    }

    node = baseChart.lookup(".chart-vertical-grid-lines");
    if (node != null && node instanceof Path) {
      verticalGridLines = (Path) node;
    }

    node = baseChart.lookup(".chart-horizontal-grid-lines");
    if (node != null && node instanceof Path) {
      horizontalGridLines = (Path) node;
    }

    node = baseChart.lookup(".chart-horizontal-zero-line");
    if (node != null && node instanceof Line) {
      horizontalZeroLine = (Line) node;
    }
  }

  /**
   * Builds CSS strings from the current settings and applies them to the looked-up nodes. Grid
   * lines get a color with opacity, a width, butt caps and a dash pattern taken from the pattern
   * id. The zero line gets color and width only, with no opacity and no dash pattern.
   */
  private void updateStyle() {

    Double horizontalOpacity = settings.horizontalGridLineOpacityProperty().get();
    Double verticalOpacity = settings.verticalGridLineOpacityProperty().get();

    String horizontalGridLinesStyle = CSSBuilder.instance().stroke(settings.horizontalGridLineColorProperty().get(), horizontalOpacity.doubleValue())
        .strokeWidth(settings.horizontalGridLineStrokeWidthProperty().get()).strokeLineCap(LINECAP.BUTT)
        .strokeDashArray(LineStyles.getStyleForId(settings.horizontalGridLineStrokePatternIdProperty().get())).build();
    String verticalGridLinesStyle = CSSBuilder.instance().stroke(settings.verticalGridLineColorProperty().get(), verticalOpacity.doubleValue())
        .strokeWidth(settings.verticalGridLineStrokeWidthProperty().get()).strokeLineCap(LINECAP.BUTT)
        .strokeDashArray(LineStyles.getStyleForId(settings.verticalGridLineStrokePatternIdProperty().get())).build();
    String horizontalZeroLineStyle = CSSBuilder.instance().stroke(settings.horizontalZeroLineColorProperty().get())
        .strokeWidth(settings.horizontalZeroLineStrokeWidthProperty().get()).strokeLineCap(LINECAP.BUTT).build();

    // The visibility of a fill is updated only when its color is set. A fill that is hidden keeps
    // whatever style it had before.
    if (settings.alternatingColumnColorProperty().get() != null) {
      String alternatingColumnColorStyle = CSSBuilder.instance().fill(settings.alternatingColumnColorProperty().get(),
          settings.alternatingColumnColorOpacityProperty().get()).build();
      baseChart.setAlternativeColumnFillVisible(settings.showAlternatingColumnColorProperty().get());
      if (baseChart.isAlternativeColumnFillVisible()) {
        alternatingColumnColor.setStyle(alternatingColumnColorStyle);
      }
    }
    if (settings.alternatingRowColorProperty().get() != null) {
      String alternatingRowColorStyle = CSSBuilder.instance().fill(settings.alternatingRowColorProperty().get(),
          settings.alternatingRowColorOpacityProperty().get()).build();
      baseChart.setAlternativeRowFillVisible(settings.showAlternatingRowColorProperty().get());
      if (baseChart.isAlternativeRowFillVisible()) {
        alternatingRowColor.setStyle(alternatingRowColorStyle);
      }
    }
    // These three setStyle calls expect the lookups in initBaseChart to have found their nodes.
    verticalGridLines.setStyle(verticalGridLinesStyle);
    horizontalZeroLine.setStyle(horizontalZeroLineStyle);
    horizontalGridLines.setStyle(horizontalGridLinesStyle);

    baseChart.setHorizontalGridLinesVisible(settings.showHorizontalGridLineProperty().get());
    baseChart.setVerticalGridLinesVisible(settings.showVerticalGridLineProperty().get());
  }

  /**
   * removeChart only schedules each removal with runLater, so the children list is not changed
   * while this loop walks it. The base chart is removed too, because it is an XYChart child.
   */
  public void dispose() {
    ObservableList<Node> children = getChildren();
    for (Node node : children) {
      if (node instanceof XYChart) {
        removeChart((XYChart<Instant, Number>) node);
      }
    }
  }

  /**
   * All of the work runs later on the FX thread, so the method can be called from any thread.
   * Removing the child fires the children listener, which realigns the y bounds of the charts that
   * remain. The chart's x axis is then taken out of the shared manager and disposed.
   */
  public void removeChart(XYChart<Instant, Number> chart) {
    Platform.runLater(() -> {
      this.getChildren().remove(chart);
      FXStudy study = (FXStudy) chart.getProperties().get("study");
      if (study != null) {
        study.dispose();
      }
      Axis<Instant> axis = chart.getXAxis();
      if (axis != null && axis instanceof DateTimeAxis) {
        DateTimeAxis barDataAxis = (DateTimeAxis) axis;
        dateAxisManager.removeAxis(barDataAxis);
        barDataAxis.dispose();
      }
    });
  }

  @Override
  public void onChanged(javafx.collections.ListChangeListener.Change<? extends Data<Instant, Number>> c) {
    // The bounds are fixed first, so the re-layout that follows sees the new y ranges.
    forceYBoundsToMatch();
    dateAxisManager.reLayout();
  }

  /**
   * Writes "study": [ {"id": n, ...study fields}, ... ] in child order, without the base chart. A
   * chart without an FXStudy still writes an empty object. Exceptions are printed and not
   * rethrown, which can leave the generator partway through the array.
   */
  public void saveLayoutJSON(JsonGenerator g) {
    try {
      g.writeArrayFieldStart(STUDY_JSON_ID);

      List<XYChart<Instant, Number>> charts = getCharts();
      for (int j = 0; j < charts.size(); j++) {
        g.writeStartObject();
        XYChart<Instant, Number> chart = charts.get(j);
        Object studyObj = chart.getProperties().get("study");
        if (studyObj != null && studyObj instanceof FXStudy) {
          FXStudy study = (FXStudy) studyObj;
          g.writeNumberField(ID_JSON_ID, study.getStudyId());
          study.saveLayoutJSON(g);
        }
        g.writeEndObject();
      }
      g.writeEndArray();
    } catch (Exception e) {
      StringOut.printException(e);
    }
  }

  /**
   * Rebuilds the studies in array order through addStudy, so the per-pane limit and the duplicate
   * check both apply. path returns a missing node when the key is absent, and iterating it yields
   * nothing. Any exception, such as from an element without an "id", is printed and ends the loop,
   * so no later studies are loaded.
   */
  public void loadLayoutJSON(JsonNode node) {
    try {
      JsonNode studyNodes = node.path(STUDY_JSON_ID);
      for (JsonNode studyNode : studyNodes) {
        int studyId = studyNode.get(ID_JSON_ID).asInt();
        XYChart<Instant, Number> chart = addStudy(studyId, settings, false);
        FXStudy study = (FXStudy) chart.getProperties().get("study");
        study.loadLayoutJSON(studyNode);
      }
    } catch (Exception e) {
      StringOut.printException(e);
    }
  }

  public Double getYAxisPrefWidth() {
    // addBaseChart always creates a RentazoNumberAxis, so this cast holds.
    RentazoNumberAxis axis = ((RentazoNumberAxis) baseChart.getYAxis());
    return axis.getComputedPreferredWidth();
  }

  /**
   * Study y axes are bound to this axis's width minus one, so a width set here reaches them as
   * well.
   */
  public void setYAxisWidth(double width) {
    baseChart.getYAxis().setPrefWidth(width);
  }

  public XYChart<Instant, Number> getBaseChart() {
    return baseChart;
  }

  /**
   * Matches on the "Type" entry of each y axis's properties, comparing enum identity. Charts whose
   * axis has no such entry are never returned, and the base chart is always dropped.
   */
  public List<XYChart<Instant, Number>> getCharts(YAxisType yAxisType) {
    List<XYChart<Instant, Number>> chartList = new ArrayList<>();
    ObservableList<Node> childNodes = getChildrenUnmodifiable();
    for (Node node : childNodes) {
      if (node instanceof XYChart) {
        XYChart<Instant, Number> chart = (XYChart<Instant, Number>) node;
        Object type = chart.getYAxis().getProperties().get("Type");
        if (type != null && type instanceof YAxisType) {
          YAxisType yType = (YAxisType) type;
          if (yType == yAxisType) {
            chartList.add(chart);
          }
        }
      }
    }
    chartList.remove(baseChart);
    return chartList;
  }

  public List<XYChart<Instant, Number>> getCharts() {
    return getCharts(false);
  }

  /**
   * Keeps child order, which is paint order, so the base chart comes first when it is included.
   */
  public List<XYChart<Instant, Number>> getCharts(boolean includeBaseChart) {
    List<XYChart<Instant, Number>> chartList = new ArrayList<>();
    ObservableList<Node> childNodes = getChildrenUnmodifiable();
    for (Node node : childNodes) {
      if (node instanceof XYChart) {
        XYChart<Instant, Number> chart = (XYChart<Instant, Number>) node;
        chartList.add(chart);
      }
    }
    if (!includeBaseChart) {
      chartList.remove(baseChart);
    }
    return chartList;
  }

  /**
   * The size check leaves out the base chart, so with a limit of 6 and six studies present, a
   * seventh is refused. A study whose metadata id is already present is also refused. Both
   * refusals show a Swing dialog through invokeLater and lead to a null return, which callers must
   * handle. Every existing study chart is expected to carry a "study.meta.data" property.
   */
  public XYChart<Instant, Number> addStudy(int studyId, FXChartSettings settings, boolean replaceExistingStudies) {
    XYChart<Instant, Number> newChart = null;

    List<XYChart<Instant, Number>> charts = getCharts();
    if (charts.size() < maximumStudiesProperty.get()) {
      for (XYChart<Instant, Number> chart : charts) {
        FXStudyMetaData metaData = (FXStudyMetaData) chart.getProperties().get("study.meta.data");
        if (metaData.getId() == studyId) {
          SwingUtilities
              .invokeLater(() -> JOptionPane.showMessageDialog(parent, metaData.getName() + " is already in the selected chart", "Add " + metaData.getName(), JOptionPane.WARNING_MESSAGE));
          return null;
        }
      }

      // Every decoration is turned off and the background made empty, so only the base chart's
      // grid and fills show through beneath the stacked study.
      newChart = ChartFactory.buildChart(this, studyId, dateAxisManager, dataSource, settings);
      newChart.setId("orderchart-chart");
      newChart.setVerticalGridLinesVisible(false);
      newChart.setVerticalZeroLineVisible(false);
      newChart.setHorizontalGridLinesVisible(false);
      newChart.setHorizontalZeroLineVisible(false);
      newChart.setAlternativeColumnFillVisible(false);
      newChart.setAlternativeRowFillVisible(false);
      newChart.setBackground(Background.EMPTY);
      if (newChart instanceof OverlayChart) {
        OverlayChart chart = ((OverlayChart) newChart);
      }
      // The study's y axis follows the base axis width, one pixel narrower, so the plot areas keep
      // the same right edge.
      newChart.getYAxis().prefWidthProperty().bind(Bindings.subtract(baseChart.getYAxis().widthProperty(), 1));

      setXAxisVisibility(newChart, xAxisVisibleProperty.get());
      // The x axis height tracks the base chart's, so all plot areas share the same bottom. When
      // the base x axis height is set to 0, study axes collapse too.
      newChart.getXAxis().prefHeightProperty().bind(baseChart.getXAxis().heightProperty());

      // Adding the child fires the children listener, which gives the new chart the y range shared
      // by its axis type.
      this.getChildren().add(newChart);
    } else {
      String message = "Only " + maximumStudiesProperty.get() + " studies are allowed per chart";
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent, message, "Study Limit", JOptionPane.WARNING_MESSAGE));
      StringOut.println("FXChart: " + message);
    }
    return newChart;
  }

  /**
   * Starts at high -infinity and low +infinity and returns them unchanged when no series has a
   * usable value; callers check isFinite. Zeros are always filtered out, so the y values {0, 3, 7}
   * give high 7 and low 3. A NaN in a series propagates through max and min, so that series adds
   * nothing to the bound. Each series is copied first, so both streams read the same snapshot.
   */
  private HighLow getVisibleHighLow(List<XYChart<Instant, Number>> charts) {

    Double high = Double.NEGATIVE_INFINITY;
    Double low = Double.POSITIVE_INFINITY;
    HighLow result = new HighLow(high, low);

    if (charts != null) {
      for (XYChart<Instant, Number> chart : charts) {
        ObservableList<Series<Instant, Number>> seriesData = chart.getData();
        if (seriesData != null) {
          for (Series<Instant, Number> series : seriesData) {
            if (series.getData().size() > 0) {
              ObservableList<Data<Instant, Number>> dataList = series.getData();
              List<Data<Instant, Number>> copyList = new ArrayList<Data<Instant, Number>>(dataList);
              boolean includeZeros = false;
              OptionalDouble maxOpt = copyList.parallelStream().mapToDouble(d -> d.getYValue().doubleValue()).filter(d -> (includeZeros ? true : (d != 0)))
                  .max();
              OptionalDouble minOpt = copyList.parallelStream().mapToDouble(d -> d.getYValue().doubleValue()).filter(d -> (includeZeros ? true : (d != 0)))
                  .min();
              if (maxOpt.isPresent() && Double.isFinite(maxOpt.getAsDouble())) {
                result.setHigh(Math.max(result.getHigh(), maxOpt.getAsDouble()));
              }
              if (minOpt.isPresent() && Double.isFinite(minOpt.getAsDouble())) {
                result.setLow(Math.min(result.getLow(), minOpt.getAsDouble()));
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * For each YAxisType, the high and low of all charts of that type are merged and turned into a
   * rounded range with a tick by TickBuilder. That range is written to every axis of that type
   * that is not auto-ranging. For example, a price study and a volume study of different types
   * each get their own range. Listeners are always fired at the end, even when nothing changed.
   */
  private void forceYBoundsToMatch() {
    Hashtable<YAxisType, AxisRange> types = new Hashtable<>();
    YAxisType[] yAxisTypeList = YAxisType.values();
    for (YAxisType yAxisType : yAxisTypeList) {
      List<XYChart<Instant, Number>> chartList = getCharts(yAxisType);
      if (chartList != null && !chartList.isEmpty()) {
        HighLow highlow = getVisibleHighLow(chartList);
        if (highlow != null && Double.isFinite(highlow.getHigh()) && Double.isFinite(highlow.getLow())) {
          AxisRange range = TickBuilder.getRangeValues(highlow.getHigh(), highlow.getLow());
          types.put(yAxisType, range);

          for (XYChart<Instant, Number> chart : chartList) {
            RentazoNumberAxis numberAxis = (RentazoNumberAxis) chart.getYAxis();
            if (!numberAxis.isAutoRanging()) {
              numberAxis.setLowerBound(range.getLower());
              numberAxis.setUpperBound(range.getUpper());
              numberAxis.setTickUnit(range.getTick());
            }
          }
        }
      }
    }

    List<XYChart<Instant, Number>> charts = getCharts();
    if (charts.size() > 0) {
      // The last child is painted on top, so the base y axis shows that study's scale and labels.
      // If that study's type got no range, for example when all its values are zero, the base axis
      // keeps its old bounds.
      XYChart<Instant, Number> topChart = charts.get(charts.size() - 1);
      StringConverter<Number> formatter = null;
      Axis<Number> yAxis = topChart.getYAxis();
      // The formatter stays null when the top chart's y axis is not a ValueAxis.
      if (yAxis instanceof ValueAxis) {
        formatter = ((ValueAxis<Number>) yAxis).getTickLabelFormatter();
      }
      Object yAxisTypeObj = yAxis.getProperties().get("Type");
      if (yAxisTypeObj != null && yAxisTypeObj instanceof YAxisType) {
        YAxisType yAxisType = (YAxisType) yAxisTypeObj;
        AxisRange range = types.get(yAxisType);
        if (range != null) {
          RentazoNumberAxis numberAxis = (RentazoNumberAxis) baseChart.getYAxis();
          if (numberAxis != null) {
            numberAxis.setTickLabelFormatter(formatter);
            numberAxis.setLowerBound(range.getLower());
            numberAxis.setUpperBound(range.getUpper());
            numberAxis.setTickUnit(range.getTick());
          }
        }
      }
    }

    fireYAxisChanged();
  }

  /**
   * Registered listeners are called after every y bounds recalculation.
   */
  public void addYAxisChangedListener(YAxisChangedListener listener) {
    yAxisChangedListeners.add(listener);
  }

  public void removeYAxisChangedListener(YAxisChangedListener listener) {
    yAxisChangedListeners.remove(listener);
  }

  private void fireYAxisChanged() {
    yAxisChangedListeners.stream().forEach(e -> e.fireYAxisChanged());
  }

  /**
   * The copy-on-write list lets listeners add or remove themselves while a fire is running, with
   * no ConcurrentModificationException.
   */
  private List<YAxisChangedListener> yAxisChangedListeners = new CopyOnWriteArrayList<>();

  private XYChart<Instant, Number> addOverlayChart() {
    FXStudyMetaData metaData = new FXStudyMetaData("overlay", -1, null, false, false, null, null);
    addStudy(-2, settings, false);

    DateTimeAxis xAxis = dateAxisManager.createNewBarDataAxis();
    xAxis.tickLabelsVisibleProperty().set(true);
    dateAxisManager.addAxis(xAxis);
    RentazoNumberAxis yAxis = new RentazoNumberAxis(settings);
    yAxis.sideProperty().set(Side.RIGHT);
    yAxis.setForceZeroInRange(false);
    yAxis.setAutoRanging(false);
    yAxis.tickMarkVisibleProperty().set(false);
    yAxis.tickLabelGapProperty().set(2.0);
    yAxis.minorTickVisibleProperty().set(false);
    OverlayChart chart = new OverlayChart(xAxis, yAxis);

    chart.setAnimated(false);
    chart.setLegendVisible(false);

    chart.getProperties().put("study.meta.data", metaData);
    return chart;
  }

  /**
   * Builds the background chart. Its x axis is registered with the shared manager and follows the
   * mouse position of the parent's dispatcher. The y axis sits on the right without tick marks,
   * and mouse moves and exits over the chart are sent to the same dispatcher.
   */
  private XYChart<Instant, Number> addBaseChart() {
    FXStudyMetaData metaData = new FXStudyMetaData("background", -1, null, false, false, null, null);

    DateTimeAxis xAxis = dateAxisManager.createNewBarDataAxis();
    xAxis.tickLabelsVisibleProperty().set(true);
    xAxis.mousePositionProperty().bind(parent.getMouseDispatcher().positionProperty());
    dateAxisManager.addAxis(xAxis);
    RentazoNumberAxis yAxis = new RentazoNumberAxis(settings);
    yAxis.sideProperty().set(Side.RIGHT);
    yAxis.setForceZeroInRange(false);
    // With auto-ranging off, the bounds set by forceYBoundsToMatch are kept, since that method
    // skips any axis that ranges itself.
    yAxis.setAutoRanging(false);
    yAxis.tickMarkVisibleProperty().set(false);
    yAxis.tickLabelGapProperty().set(2.0);
    yAxis.minorTickVisibleProperty().set(false);
    XYChart<Instant, Number> chart = new NLineChart<>(xAxis, yAxis);

    chart.setAnimated(false);
    chart.setLegendVisible(false);

    chart.getProperties().put("study.meta.data", metaData);
    chart.setOnMouseMoved(parent.getMouseDispatcher());
    chart.setOnMouseExited(parent.getMouseDispatcher());

    return chart;
  }

  /**
   * Stores the flag for studies added later, then applies it to every chart present, the base
   * chart included.
   */
  public void setXAxisVisible(boolean visible) {
    xAxisVisibleProperty.set(visible);
    List<XYChart<Instant, Number>> charts = getCharts(true);
    for (XYChart<Instant, Number> chart : charts) {
      setXAxisVisibility(chart, visible);
    }
  }

  private void setXAxisVisibility(XYChart<Instant, Number> chart, boolean visible) {
    if (visible) {
      // This always sizes the base chart's x axis, whatever chart is passed; -1 restores the
      // computed height. Study x axes follow through their height binding, and the zero line is
      // shown only on the base chart.
      baseChart.getXAxis().setPrefHeight(-1);
      chart.horizontalZeroLineVisibleProperty().set(chart == baseChart);
    } else {
      baseChart.getXAxis().setPrefHeight(0);
      // With the axis hidden, no chart shows a zero line, the base chart included.
      chart.horizontalZeroLineVisibleProperty().set(false);
    }
  }

  /**
   * Any change to the children, such as a chart added or removed, realigns the y bounds.
   */
  class ChartListChangeListener implements ListChangeListener<Node> {

    @Override
    public void onChanged(javafx.collections.ListChangeListener.Change<? extends Node> c) {
      forceYBoundsToMatch();
    }

  }

  /**
   * Recomputes the y bounds on any change of the numeric value it is registered on.
   */
  class DrawOffsetChangeListener implements ChangeListener<Number> {

    @Override
    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
      forceYBoundsToMatch();
    }

  }

  /**
   * Any change to a watched setting rebuilds and reapplies every base chart style.
   */
  class StyleChangedListener implements ChangeListener<Object> {

    @Override
    public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
      updateStyle();
    }

  }

  /**
   * Called at the end of every y bounds recalculation, after the base y axis has been updated.
   */
  public interface YAxisChangedListener {
    public void fireYAxisChanged();
  }

}
