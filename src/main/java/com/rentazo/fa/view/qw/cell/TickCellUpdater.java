/*
 * Callback for tick renderers to report row paint times and repaint needs.
 */
package com.rentazo.fa.view.qw.cell;

public interface TickCellUpdater
{

    public void setNeedsUpdate(int row, boolean newValue);

    public void setLastUpdate(int row, long updateInMillis);

}
