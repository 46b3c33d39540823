/*
 * Menu listing every chart of a ChartStackPane by study name; picking one writes that chart's data
 * to a CSV file and opens it with the desktop's default application. populate must run before the
 * menu is shown, because it rebuilds the items from the pane's current charts.
 */
package com.rentazo.fa.view.chartfx.contextmenu;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.ChartStackPane;
import com.rentazo.fa.view.chartfx.FXStudyMetaData;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

public class ExportStudyMenu extends Menu {

    private final static Boolean DEBUG =  Boolean.getBoolean("fx.chart.dev.mode");

    private ChartStackPane currentStackPane;

    public ExportStudyMenu() {
        super("Export Study");
    }

    /**
     * Items are rebuilt from scratch and listed in reverse, last chart first. Each chart must
     * carry FXStudyMetaData under "study.meta.data", or the cast or getName call fails. When the
     * pane holds a single chart, its lone item is disabled.
     */
    public void populate(ChartStackPane stackPane) {
        currentStackPane = stackPane;
        getItems().clear();
        List<XYChart<Instant, Number>> nodes = stackPane.getCharts();
        for(int i = nodes.size()-1; i >=0 ; i--) {
            XYChart<Instant, Number> chart = nodes.get(i);
            FXStudyMetaData study = (FXStudyMetaData) chart.getProperties().get("study.meta.data");
            MenuItem item = new MenuItem(study.getName());
            item.setOnAction(new MenuItemEventHandler(chart));
            if(nodes.size() == 1) {
                item.setDisable(true);
            }
            getItems().add(item);
        }
    }

    class MenuItemEventHandler implements EventHandler<ActionEvent> {
        XYChart<Instant, Number> chart;

        public MenuItemEventHandler(XYChart<Instant, Number> chart) {
            this.chart = chart;
        }

        @Override
        public void handle(ActionEvent event) {
            // Times are printed in the system default zone as month/day/two-digit year and 24-hour
            // time.
            DateTimeFormatter format = DateTimeFormatter.ofPattern("MM/dd/yy HH:mm:ss");
            try  {
                // The name comes from the chart's hash code and is relative to the working
                // directory, so exporting the same chart again overwrites the same file.
                File fileObj = new File("study" + chart.hashCode() + ".csv");
                try (FileWriter writer = new FileWriter(fileObj)) {
                ObservableList<Series<Instant, Number>> seriesList = chart.getData();
                for(ListIterator<Series<Instant, Number>> iter = seriesList.listIterator(); iter.hasNext();) {
                    Series<Instant, Number> series = iter.next();
                    ObservableList<Data<Instant, Number>> dataList = series.getData();
                    for(Iterator<Data<Instant, Number>> dataItr = dataList.iterator(); dataItr.hasNext();) {
                        Data<Instant, Number> data = dataItr.next();
                        LocalDateTime time = LocalDateTime.ofInstant(data.getXValue(), ZoneId.systemDefault());
                        Number value = data.getYValue();
                        BarData barData = (BarData) data.getExtraValue();
                        // Each row holds time, y value, and the bar's close or the literal text
                        // null when the item has no BarData. All series go into one file in order,
                        // with no header.
                        writer.write(time.format(format) + "," + value + "," + (barData != null ? barData.getClose() : "null") + System.lineSeparator());
                    }
                }
                }
                // The file is opened only after try-with-resources has closed the writer, so its
                // contents are complete. Write or open failures are printed and not rethrown.
                Desktop.getDesktop().open(fileObj);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
