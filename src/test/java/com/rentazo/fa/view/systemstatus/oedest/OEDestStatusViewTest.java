package com.rentazo.fa.view.systemstatus.oedest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * System Status > OE Destination Status heads its columns by the grouping its rows are in, the
 * one its settings load (available / unavailable by default).
 */
class OEDestStatusViewTest {

    @Test
    void theHeadersNameTheLoadedGrouping() throws Exception {
        OEDestStatusView[] view = new OEDestStatusView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new OEDestStatusView());
        assertEquals(1, view[0].getTableModel().getGroupByMode());
        assertEquals(view[0].getTableModel().getColumnName(0), view[0].table.getColumnModel().getColumn(0).getHeaderValue());
    }
}
