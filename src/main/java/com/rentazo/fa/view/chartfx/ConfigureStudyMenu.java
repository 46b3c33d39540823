/*
 * JavaFX "Configure..." menu that lists the studies drawn in a chart stack pane and opens a
 * ConfigureStudyDialog for the chosen one. Each chart carries its study and its metadata in its
 * properties map under fixed keys, and populate must be called to refresh the items whenever the
 * charts change.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.chartfx.studies.FXStudy;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import javax.swing.SwingUtilities;

public  class ConfigureStudyMenu extends Menu {

    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
    private static final String CONFIGURE = "Configure...";

    private JFXChartFrame parent;

    public ConfigureStudyMenu(JFXChartFrame parent) {
        super(CONFIGURE);
        this.parent = parent;
    }

    /**
     * Clears the old items first so repeated calls do not duplicate entries. Walks the charts from
     * last to first, so the last chart in the list appears at the top of the menu. A study without
     * a configuration node is skipped without a message; a chart without a study only logs a
     * warning.
     */
    public void populate(ChartStackPane stackPane) {
        getItems().clear();

        List<XYChart<Instant, Number>> charts = stackPane.getCharts();

        for(int i = charts.size() - 1; i >= 0; i--) {

            XYChart<Instant, Number> chart = charts.get(i);

            FXStudyMetaData studyMetaData = (FXStudyMetaData) chart.getProperties().get("study.meta.data");
            FXStudy study = (FXStudy) chart.getProperties().get("study");

            if( study != null && study.getConfigurationNode() != null) {
                MenuItem item = new MenuItem(studyMetaData.getName());
                item.setOnAction(new MenuItemEventHandler(study));
                getItems().add(item);
            } else if(study == null) {
                StringOut.println("FXChart Warning: Tried to load a study for setup, but the study was null.");
            }
        }
    }

    class MenuItemEventHandler implements EventHandler<ActionEvent> {

        private FXStudy study;

        public MenuItemEventHandler(FXStudy study) {
            this.study = study;
        }

        @Override
        public void handle(ActionEvent event) {
            // The handler runs on the JavaFX thread, while the dialog is a Swing component, so
            // creating it is handed to the Swing event thread.
            SwingUtilities.invokeLater(() -> new ConfigureStudyDialog(parent, study.getConfigurationNode()));
        }
    }
}
