/*
 * Fills an analytics browser model with one row whose order id contains a slash and listens for
 * header-row events, which Swing uses for structure changes. It then reads one cell the way
 * painting does, and no such event may fire.
 */
package com.rentazo.fa.view.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.analytics.AnalyticsField;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/**
 * The analytics browser's table of field values per order.
 */
class AnalyticsBrowserTableModelTest {

    @Test
    void paintingTheColumnOfAnOrderIdWithASlashLeavesTheColumnsAsTheyAre() {
        AnalyticsBrowserTableModel model = new AnalyticsBrowserTableModel(null);
        AnalyticsField lowBid = AnalyticsField.createFieldDef(64, "Low Bid", 40997, AnalyticsField.EVENT_TYPE.RESPONSE);
        // The row count and headers are set directly, before putRow, so the model has one row
        // headed by the Low Bid field.
        model.rowCount = 1;
        model.rowHeaders = new AnalyticsField[] { lowBid };
        model.putRow(AnalyticsField.createFromFieldDef(lowBid, 140.27, 10001, "DESK/18GZ26R", AnalyticsField.EVENT_TYPE.UPDATE));
        int[] structureChanges = new int[1];
        model.addTableModelListener(e -> {
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                structureChanges[0]++;
            }
        });
        // The value read here is thrown away; only the events fired during the read are counted.
        model.getValueAt(0, 3);
        assertEquals(0, structureChanges[0], "structure changes fired while painting");
    }
}
