/*
 * Dialog whose table is an IOINotifyViewTable built in createTable, with columns that can be
 * swapped for a new header array. setColumnHeaders runs on Swing: it removes every column,
 * rebuilds the table format from the headers, then reinstalls the renderers.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.ioi.IOIFieldHeader;

import java.awt.Container;
import java.awt.HeadlessException;
import java.util.Collections;

import javax.swing.table.TableColumn;

public class IOINotifyViewDialog extends IOINotifyDialog {

    /**
     * Assigned only in createTable, so setColumnHeaders and deleteAllColumns depend on createTable
     * having run first.
     */
    private IOINotifyViewTable table;

    public IOINotifyViewDialog(Container owner) throws HeadlessException {
        super(owner);
    }

    public void applyClonedProperties(ClonedTableProperties clonedProperties) {
        setColumnHeaders(clonedProperties.getColumnList());
    }

    public IOINotifyTable createTable() {
        table = new IOINotifyViewTable();
        return table;
    }

    @SuppressWarnings("unchecked")
    public void setColumnHeaders(final IOIFieldHeader[] columnHeaderList) {
        new InvokeSwing<IOIFieldHeader[]>(columnHeaderList) {
            public void run() {
                deleteAllColumns();
                table.resetColumnHeaders(getData());
                initTableRenderers();
            }
        }.invoke();
    }

    private void deleteAllColumns() {
        // Collections.list copies the enumeration first, so removing columns does not disturb the
        // loop.
        for (TableColumn column : Collections.list(table.getColumnModel().getColumns())) {
            table.removeColumn(column);
        }
    }
}
