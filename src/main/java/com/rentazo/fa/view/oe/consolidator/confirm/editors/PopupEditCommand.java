/*
 * Writes one value into one model column of a table. When invoked from the table header it fills
 * every row whose cell the model reports editable; otherwise it fills only the given rows.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class PopupEditCommand {
    private Component invoker;
    private JTable table;

    private int[] rows;
    private  int column;
    private Object value;

    public PopupEditCommand(Component invoker,
                            JTable table,
                            int[] rows,
                            int column,
                            Object value) {

        this.invoker = invoker;
        this.table = table;
        this.rows = rows;
        this.column = column;
        this.value = value;
    }


    public void execute() {
        // A null table or rows array, or column -1, makes the command do nothing.
        if(table != null && rows != null && column != -1 ) {

            if(invoker instanceof JTableHeader) {
                TableModel model = table.getModel();
                // This header path ignores the rows array and checks editability per row; the
                // other path writes to each given row without that check.
                for(int row =0; row < (table.getRowCount());row++) {
                    if(model.isCellEditable(row,column) ) {

                        model.setValueAt(value,row,column);
                    }
                }
            } else {

                for(int row : rows) {
                    table.getModel().setValueAt(value,row,column);
                }
            }
        }
    }

}
