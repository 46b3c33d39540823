package com.rentazo.fa.view;

import java.util.List;

/**
 *  Listener interface for being informed about updated rows.
 */
public interface RowUpdaterListener
{
    /**
     *  Called to inform the listener of updated rows.
     *  
     *  @param rows     The model view rows of the parent table view that have
     *                  been updated.
     */
    public void updateRows(List<Integer> rows);
}
