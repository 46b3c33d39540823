package com.rentazo.fa.view.chartfx.studies.config;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Makes the list cells of a smoothing type choice, which show each type's moving average title.
 */
public class MovingAverageCellFactory implements Callback<ListView<Integer>, ListCell<Integer>>
{
    @Override
    public ListCell<Integer> call(ListView<Integer> param)
    {
        return new MovingAverageListCell();
    }
}
