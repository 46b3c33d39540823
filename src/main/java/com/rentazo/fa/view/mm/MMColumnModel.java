package com.rentazo.fa.view.mm;

import com.rentazo.fa.view.NTableColumnModel;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Column model of an MMTable: of the model's columns it takes those of the side the table shows
 * (bid, ask or both). Columns that belong to neither side are always taken.
 */
public class MMColumnModel extends NTableColumnModel {

    private final JTable mmTable;
    private MMViewModel tableModel;

    public MMColumnModel(JTable table) {
        super(table);
        this.mmTable = table;
    }

    public void setTableModel(MMViewModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public void addColumn(TableColumn aColumn) {
        if (isShown(aColumn)) {
            super.addColumn(aColumn);
            // the view model draws its sort arrows on the montage's own header renderers
            aColumn.setHeaderRenderer(new MMTableHeaderRenderer(mmTable));
        }
    }

    private boolean isShown(TableColumn column) {
        if (tableModel == null || !(mmTable instanceof MMTable)) {
            return true;
        }
        MMTable.ViewState state = ((MMTable) mmTable).getViewState();
        int columnID = tableModel.getColumnID(column.getModelIndex());
        if (state == MMTable.ViewState.BID) {
            return !MMViewModel.isAskColumnID(columnID);
        }
        if (state == MMTable.ViewState.ASK) {
            return !MMViewModel.isBidColumnID(columnID);
        }
        return true;
    }
}
