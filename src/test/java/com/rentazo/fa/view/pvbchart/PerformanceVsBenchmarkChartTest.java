package com.rentazo.fa.view.pvbchart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;

/**
 * The Performance vs Benchmark chart's Order ID combo lists a blank entry and then the orders; an
 * order that arrives is told to the combo at its own place in that list.
 */
class PerformanceVsBenchmarkChartTest {

    @Test
    void anArrivingOrderIsAddedAfterTheBlankEntry() {
        ObservableList<XYChart.Series<String, Number>> orders = FXCollections.observableArrayList();
        MappedOrderIdList combo = new MappedOrderIdList(new SortedList<>(orders));
        List<Object> added = new ArrayList<>();
        combo.addListener((javafx.collections.ListChangeListener.Change<? extends XYChart.Series<String, Number>> c) -> {
            while (c.next()) {
                added.addAll(c.getAddedSubList());
            }
        });

        XYChart.Series<String, Number> order = new XYChart.Series<>();
        orders.add(order);

        assertEquals(List.of(order), added);
    }
}
