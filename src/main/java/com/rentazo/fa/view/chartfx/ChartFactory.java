/*
 * Builds the chart and its study for a study id. It looks up the id's metadata, creates a date x
 * axis registered with the axis manager and a right-side number y axis, then reflectively
 * instantiates the chart class and then the study class named in the metadata. The chart must come
 * first because the study constructor receives the chart's data list, and the study is built only
 * when a chart exists. Reflection failures are only printed, so the result may be null or a chart
 * with no study attached.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.axis.DateTimeAxis;
import com.rentazo.fa.view.chartfx.axis.RentazoNumberAxis;
import com.rentazo.fa.view.chartfx.studies.FXStudy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.time.Instant;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class ChartFactory {

    public final static String TYPE_PROPERTY = "Type";

    public static XYChart<Instant, Number> buildChart(ChartStackPane stackPane, int studyId, DateTimeAxisManager dateAxisManager, FXChartDataSource dataSource,
            FXChartSettings settings) {
        FXStudyMetaData studyMetaData = StudyManager.getStudyById(studyId);
        XYChart<Instant, Number> chart = null;
        FXStudy study = null;

        final DateTimeAxis xAxis = dateAxisManager.createNewBarDataAxis();

        // Nothing below removes this axis from the manager, so it stays registered even when no
        // chart gets built.
        dateAxisManager.addAxis(xAxis);
        final RentazoNumberAxis yAxis = new RentazoNumberAxis(settings);

        // These ranging defaults are replaced by the metadata values once a chart class is
        // present.
        yAxis.setForceZeroInRange(false);
        yAxis.setAutoRanging(false);
        yAxis.tickLabelsVisibleProperty().set(false);
        yAxis.tickMarkVisibleProperty().set(false);
        yAxis.minorTickVisibleProperty().set(false);
        yAxis.sideProperty().set(Side.RIGHT);
        // Tags the axis with its type so code reading the axis properties can tell y axes apart.
        yAxis.getProperties().put(TYPE_PROPERTY, studyMetaData.getYAxisType());
        yAxis.setTickLabelFormatter(studyMetaData.getYAxisFormatter());

        final Class chartClazz = studyMetaData.getChartClazz();

        if (chartClazz != null) {

            try {
                yAxis.setAutoRanging(studyMetaData.isAutoRanging());
                yAxis.setForceZeroInRange(studyMetaData.isForceZeroInRange());
                // chart classes are expected to offer an (xAxis, yAxis) constructor
                final Constructor constructor = chartClazz.getConstructor(Axis.class, Axis.class);
                final Object chartObject = constructor.newInstance(xAxis, yAxis);

                // An instance that is not an XYChart also leaves chart null, which skips the study
                // and makes the method return null.
                if (chartObject instanceof XYChart<?, ?>) {
                    chart = (XYChart<Instant, Number>) chartObject;
                    chart.getProperties().put("study.meta.data", studyMetaData);
                    // Only line and area charts get the symbol setting, and other chart types keep
                    // their own default.
                    if (chart instanceof LineChart) {
                        ((LineChart<Instant, Number>) chart).setCreateSymbols(studyMetaData.isAutoCreateSymbols());
                    } else if (chart instanceof AreaChart) {
                        ((AreaChart<Instant, Number>) chart).setCreateSymbols(studyMetaData.isAutoCreateSymbols());
                    }
                }

            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        final Class studyClazz = studyMetaData.getStudyClass();

        if (studyClazz != null && chart != null) {

            try {
                // Integer.class matches only a boxed parameter, so a study constructor declared
                // with a primitive int is not found.
                final Constructor studyConstructor = studyClazz.getConstructor(FXChartDataSource.class, ObservableList.class, ListChangeListener.class,
                        FXChartSettings.class, Integer.class);
                // The stack pane is passed as the ListChangeListener argument, and studyId is
                // boxed to match the Integer parameter.
                final Object studyObject = studyConstructor.newInstance(dataSource, chart.getData(), stackPane, settings, studyId);

                if (studyObject instanceof FXStudy) {
                    study = (FXStudy) studyObject;
                }

            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Animation and legend settings apply only when both objects exist, so a chart whose study
        // failed keeps its defaults.
        if (chart != null && study != null) {
            chart.getProperties().put("study", study);
            chart.setAnimated(studyMetaData.isAnimated());
            chart.setLegendVisible(false);
        }

        return chart;
    }
}
