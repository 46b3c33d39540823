/*
 * Presents a live list of benchmark titles over an observable benchmark list, position for
 * position with no filtering or reordering. Source changes are re-fired with this list as their
 * source. Removed entries are converted to titles so listeners see strings rather than Benchmark
 * objects.
 */
package com.rentazo.fa.view.pvbchart;

import com.sun.javafx.collections.SourceAdapterChange;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.TransformationList;

public class MappedStringList extends TransformationList<String, Benchmark> {

    public MappedStringList(ObservableList<? extends Benchmark> source) {
        super(source);
    }

    @Override
    protected void sourceChanged(ListChangeListener.Change c) {
        fireChange(new SourceAdapterChange<String>(this, c) {
            @Override
            public List<String> getRemoved() {
                List<String> titles = new ArrayList<>();
                // Reads the removed items of the source change's current step, so the list is
                // valid only while that step is being visited.
                for (Object removed : c.getRemoved()) {
                    titles.add(((Benchmark) removed).getTitle());
                }
                return titles;
            }
        });
    }

    @Override
    public int getSourceIndex(int index) {
        return index;
    }

    @Override
    public int getViewIndex(int index) {
        return index;
    }

    @Override
    public String get(int index) {
        return getSource().get(index).getTitle();
    }

    @Override
    public int size() {
        return getSource().size();
    }
}
