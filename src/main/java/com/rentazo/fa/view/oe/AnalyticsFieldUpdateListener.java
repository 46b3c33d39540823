package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OELogViewItem;

import java.util.List;

/**
 * Listener that receives new analytics fields for order entry.
 */

public interface AnalyticsFieldUpdateListener {

    /**
     * Receives the log view items for the analytics fields to add.
     */
    public void addAnalyticsFields(List<OELogViewItem> itemArray);

}
