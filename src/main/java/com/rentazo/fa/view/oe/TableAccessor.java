/*
 * Gives indexed access to a table's header items, rows and row messages.
 */
package com.rentazo.fa.view.oe;

public interface TableAccessor {

    public Object getHeaderItemAt(int i);

    public Object getRowMessage(int rowId);

    public Object getRow(int rowId);

}
