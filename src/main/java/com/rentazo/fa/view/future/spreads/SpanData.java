/*
 * Holds a table cell span: the root cell's row and column and how many columns and rows it covers.
 * The constructor takes the column before the row, with spanX as the column span and spanY as the
 * row span.
 */
package com.rentazo.fa.view.future.spreads;

public class SpanData
{
    int rootRow;
    int rootColumn;
    int rowSpan;
    int columnSpan;

    public SpanData(final int col, final int row, final int spanX, final int spanY)
    {
        rootRow = row;
        rootColumn = col;

        columnSpan = spanX;
        rowSpan = spanY;
    }

    public  int getRootRow()
    {
        return rootRow;
    }

    public  int getRootColumn()
    {
        return rootColumn;
    }

    public  int getRowSpan()
    {
        return rowSpan;
    }

    public  int getColumnSpan()
    {
        return columnSpan;
    }
}
