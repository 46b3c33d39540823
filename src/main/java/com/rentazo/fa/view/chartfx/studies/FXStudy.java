/*
 * Common state and lifecycle contract for chart studies. Each study keeps references to the
 * chart's shared series list, the chart's stack listener, the data source and settings, plus an
 * integer id that StudyManager maps to a display name. Subclasses attach cssUpdateChangeListener
 * to their appearance properties so that any change calls their updateCSS.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.StudyManager;

import java.time.Instant;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;

public abstract class FXStudy
    {
    /**
     * Read once when the class loads, and true only when that system property equals "true",
     * ignoring case.
     */
    protected static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
    public static final int DEFAULT_STROKE_WIDTH = 1;
    protected CSSUpdateNeededChangeListener cssUpdateChangeListener = new CSSUpdateNeededChangeListener();
    protected ObservableList<XYChart.Series<Instant, Number>> chartData; // reference from base chart. all items are in this collection
    protected ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener; // reference from base chart
    protected FXChartDataSource dataSource;
    protected FXChartSettings settings;

    protected int id;

    public FXStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData, ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings, Integer id)
        {
        this.dataSource = dataSource;
        this.chartData = chartData;
        this.stackDataChangeListener = stackDataChangeListener;
        this.settings = settings;
        // The Integer is auto-unboxed here, so a null id throws NullPointerException.
        this.id = id;
        }

    public int getStudyId()
        {
        return id;
        }

    public Node getConfigurationNode()
        {
        // default implementation returns null.
        // override as needed.
        return null;
        }

    public String getDisplayName()
        {
        // The name is looked up from the id on each call, not stored.
        return StudyManager.getStudyName(id);
        }

    public abstract void dispose();

    public abstract void clear();

    public abstract void saveLayoutJSON(JsonGenerator g);

    public abstract void loadLayoutJSON(JsonNode node);


    /**
     * An inner class so it can call the enclosing study's updateCSS. There is one instance per
     * study, and it ignores the old and new values.
     */
    class CSSUpdateNeededChangeListener implements ChangeListener<Object>
        {
        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue)
            {
            updateCSS();
            }
        }

    protected abstract void updateCSS();

    }
