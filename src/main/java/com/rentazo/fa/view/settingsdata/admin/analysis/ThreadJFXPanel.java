/*
 * Shows thread rows in a table beside a chart of the selected rows' values, split side by side in
 * one JavaFX scene. init must run first, because every other method uses the table or chart it
 * creates. Rows arrive through setThreadRows, and each table change reaches onChanged, which keeps
 * insertedRows matching the current selection and hands all cached values to the chart.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.debug.log.DoubleEventValues;
import com.rentazo.fa.data.tm.debug.log.ThreadRow;
import com.rentazo.fa.view.InvokePlatform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public class ThreadJFXPanel extends JFXPanel implements ListChangeListener<ThreadRow> {
    /**
     * Keyed by selected row, with insertion order kept, so the chart gets values in the order rows
     * were first selected; each row's values are built once while it stays selected.
     */
    private final Map<ThreadRow, DoubleEventValues> insertedRows = new LinkedHashMap<>();
    private LogTable logTable;
    private LogChart logChart;

    void init() {
        InvokePlatform.now(() -> {
            logTable = new LogTable();
            logTable.init();
            logChart = new LogChart();
            logChart.init();

            SplitPane splitPane = new SplitPane();
            splitPane.orientationProperty().setValue(Orientation.HORIZONTAL);
            splitPane.getItems().add(logTable.getNode());
            splitPane.getItems().add(logChart.getNode());

            BorderPane borderPane = new BorderPane();
            // add the split pane to the center of border pane
            borderPane.setCenter(splitPane);

            Scene scene = new Scene(borderPane, Color.ALICEBLUE);
            setScene(scene);

            // Hands this panel to the table as its listener, so onChanged works against the table
            // created above.
            logTable.addSelectionListener(this);
        });
    }

    void setTitle(String title) {
        InvokePlatform.now(() -> logChart.setTitle(title));
    }

    public void addEventValues(DoubleEventValues eventValues) {
        InvokePlatform.now(() -> logChart.addEventValues(eventValues, true));
    }

    public void setThreadRows(List<ThreadRow> threadRows) {
        InvokePlatform.now(() -> logTable.setTableRows(threadRows));
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends ThreadRow> c) {
        boolean isAdd = false;
        boolean isRemove = false;
        while (c.next()) {
            if (c.wasAdded()) {
                isAdd = true;
            }
            if (c.wasRemoved()) {
                isRemove = true;
            }
        }
        // A change with neither additions nor removals, such as a permutation, leaves the chart
        // alone.
        if (!isAdd && !isRemove) return;
        // Both sets are copied because Sets.difference returns live views, and a view over
        // insertedRows.keySet would shift during the removal loop. Example: cached {A,B} and
        // selected {B,C} give deleteRows {A} and addRows {C}.
        Set<ThreadRow> oldRows = ImmutableSet.copyOf(insertedRows.keySet());
        Set<ThreadRow> newRows = ImmutableSet.copyOf(logTable.getSelectedRows());
        Set<ThreadRow> deleteRows = Sets.difference(oldRows, newRows);
        Set<ThreadRow> addRows = Sets.difference(newRows, oldRows);
        if (deleteRows.isEmpty() && addRows.isEmpty()) return;

        for (ThreadRow threadRow : deleteRows) {
            insertedRows.remove(threadRow);
        }
        for (ThreadRow threadRow : addRows) {
            // A new row's named values are sorted and wrapped in a DoubleEventValues tagged with
            // the row id.
            insertedRows.computeIfAbsent(threadRow, t -> t.asNamedValueStream()
                    .sorted()
                    .collect(Collectors.collectingAndThen(Collectors.toList(), r -> {
                        return new DoubleEventValues(t.getId(), r);
                    })));
        }
        logChart.setEventValues(insertedRows.values(), true);
    }

    public void sortByTime() {
        logTable.sortByTime();
    }

    public void clearData() {
        insertedRows.clear();
        logChart.clear();
        logTable.clear();
    }
}
