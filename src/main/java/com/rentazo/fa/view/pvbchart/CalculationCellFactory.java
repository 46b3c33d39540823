/*
 * Builds list cells that show a calculation's title, and no text for an empty cell or a null item.
 */
package com.rentazo.fa.view.pvbchart;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Cells of the calculation choice, showing each calculation's title.
 */
public class CalculationCellFactory implements Callback<ListView<Calculation>, ListCell<Calculation>>
{
    @Override
    public ListCell<Calculation> call(ListView<Calculation> param)
    {
        return new ListCell<Calculation>()
        {
            @Override
            protected void updateItem(Calculation item, boolean empty)
            {
                // The base call must come first so the cell's item and empty state are updated
                // before its text is set.
                super.updateItem(item, empty);
                setText(empty || item == null ? null : item.getTitle());
            }
        };
    }
}
