package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.NTableColumnModel;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class MMTickerColumnModel extends NTableColumnModel {
   

    public MMTickerColumnModel(JTable table) {
        super(table);
    }

    /**
     * Adds aColumn to this TableColumnModel and sets a new
     * MMTickerCellRenderer as its cell renderer.
     *
     * @param aColumn  TableColumn to add to the model
     * @see	javax.swing.table.TableColumnModel
     */
    @Override
    public void addColumn(TableColumn aColumn) {
        super.addColumn(aColumn);
        // Each column gets its own renderer instance, because the renderer keeps per-cell state in
        // fields.
        aColumn.setCellRenderer(new MMTickerCellRenderer());
    }
}
