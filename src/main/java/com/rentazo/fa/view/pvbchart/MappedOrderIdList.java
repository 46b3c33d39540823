package com.rentazo.fa.view.pvbchart;

import com.sun.javafx.collections.SourceAdapterChange;

import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.collections.transformation.TransformationList;
import javafx.scene.chart.XYChart;

/**
 * View over the source series with an empty (null) entry at index 0; the source is shifted by one.
 */
public class MappedOrderIdList extends TransformationList<XYChart.Series<String, Number>, XYChart.Series<String, Number>> {

    public MappedOrderIdList(SortedList<? extends XYChart.Series<String, Number>> source) {
        super(source);
    }

    public MappedOrderIdList(FilteredList<? extends XYChart.Series<String, Number>> source) {
        super(source);
    }

    /**
     * Source changes are re-fired with this list as their source, each position shifted by one
     * past the null entry.
     */
    @Override
    protected void sourceChanged(ListChangeListener.Change c) {
        fireChange(new SourceAdapterChange(this, c) {
            @Override
            public int getFrom() { return super.getFrom() + 1; }

            @Override
            public int getTo() { return super.getTo() + 1; }

            @Override
            public int getPermutation(int i) { return super.getPermutation(i) + 1; }
        });
    }

    /**
     * Index 0 maps to -1, which has no source element. Example: view index 3 maps to source index
     * 2.
     */
    @Override
    public int getSourceIndex(int index) {
        return index - 1;
    }

    @Override
    public int getViewIndex(int index) {
        return index + 1;
    }

    @Override
    public XYChart.Series<String, Number> get(int index) {
        // Index 0 is always the null entry. Every other index reads the source one position back.
        if (index == 0) {
            return null;
        } else {
            return getSource().get(index - 1);
        }
    }

    @Override
    public int size() {
        // Example: a source of 3 series gives a size of 4.
        return getSource().size() + 1;
    }

}
