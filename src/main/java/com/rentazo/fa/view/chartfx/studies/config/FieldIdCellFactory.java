package com.rentazo.fa.view.chartfx.studies.config;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Makes the list cells of a field id choice, which show each id's field title.
 */
public class FieldIdCellFactory implements Callback<ListView<Integer>, ListCell<Integer>>
{
    @Override
    public ListCell<Integer> call(ListView<Integer> param)
    {
        return new FieldIdListCell();
    }
}
