package com.rentazo.fa.view.oe;

/**
 * Adds nothing to OETrackingSummaryTableModel; construction just passes the view through.
 */
public class OETrackingSummaryAveragePriceTableModel extends OETrackingSummaryTableModel {

    public OETrackingSummaryAveragePriceTableModel(OETrackingSummaryView view) {
        super(view);
    }

}
