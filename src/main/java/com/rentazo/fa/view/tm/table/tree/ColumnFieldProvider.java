package com.rentazo.fa.view.tm.table.tree;

/**
 * Supplies a column's title and integer id.
 */
public interface ColumnFieldProvider {
    /**
     * @return the column title
     */
    String getTitle();

    int getId();
}
