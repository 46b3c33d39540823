/*
 * Shows a smoothing type ID as its MovingAverage title, blank when the cell is empty; an unknown
 * ID shows as "null".
 */
package com.rentazo.fa.view.chartfx.studies.config;

import javafx.scene.control.ListCell;

public class MovingAverageListCell extends ListCell<Integer>
{
    @Override
    protected void updateItem(Integer item, boolean empty)
    {
        super.updateItem(item, empty);
        if (empty)
        {
            setText("");
        }
        else
        {
            String title = MovingAverage.getTitle(item);
            setText(title);
        }
    }
}
