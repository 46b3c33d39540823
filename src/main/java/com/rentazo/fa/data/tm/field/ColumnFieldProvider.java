package com.rentazo.fa.data.tm.field;

/**
 * Supplies a column's field, with its title and integer id.
 */
public interface ColumnFieldProvider {
    /**
     * @return the column title
     */
    String getTitle();

    int getId();

    /**
     * @return the field of the column
     */
    TMField getField();
}
