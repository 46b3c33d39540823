/*
 * Renders an Integer field ID as the title that FieldIDList returns for it, and blank text when
 * the cell is empty.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;

import javafx.scene.control.ListCell;

public class FieldIdListCell extends ListCell<Integer>
{
    @Override
    protected void updateItem(Integer item, boolean empty)
    {
        super.updateItem(item, empty);
        // The empty check comes first because an empty cell's item is null and would fail in
        // intValue().
        if (empty)
        {
            setText("");
        }
        else
        {
            final FieldID fid = FieldIDList.get(item.intValue());
            setText(fid.getTitle());
        }
    }
}
