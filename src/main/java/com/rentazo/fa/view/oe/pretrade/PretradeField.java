/*
 * Holds one pretrade field's title, numeric id and table cell renderer, which callers read through
 * the getters.
 */
package com.rentazo.fa.view.oe.pretrade;

import javax.swing.table.TableCellRenderer;

public class PretradeField {
    String title;
    int id;
    TableCellRenderer cellRenderer;

    public PretradeField(String title, int id, TableCellRenderer cellRenderer) {
        this.title = title;
        this.id = id;
        this.cellRenderer = cellRenderer;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public TableCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /**
     * Returns the title, so Swing lists or combo boxes that hold these objects show the title.
     */
    public String toString() {
        return title;
    }
}
