/*
 * Feeds a PViewer two position messages and an update for one of them. It then reads the symbol
 * column of the table on the event thread and the stored size of each row. The rows must be
 * exactly KO then MSFT, with no third row from the update, and KO's size must be the updated 400
 * rather than 300.
 */
package com.rentazo.fa.view.tm.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The PViewer harness's positions view: each position the service reports gets its row, and an
 * update replaces the row of its position.
 */
class PViewerPositionsTest {

    /**
     * Each message carries the position key, the symbol argument under field 19 and the size; the
     * two KO messages share one key.
     */
    private static OEMessage position(String symbol, String key, long size) {
        OEMessage message = OEMessageFactory.createOEMessage(24576);
        message.setString(OEMessageInfo.POS_CLIENT_POSITION_KEY, key);
        message.setString(19, symbol);
        message.setLong(OEMessageInfo.iOE_POSITION, size);
        return message;
    }

    @Test
    @Timeout(60)
    void everyPositionHasItsRowAndUpdatesReplaceIt() throws Exception {
        LocalSettingsUser.install();
        PViewer[] viewer = new PViewer[1];
        SwingUtilities.invokeAndWait(() -> viewer[0] = new PViewer());
        viewer[0].addOrderMessage(position("MSFT", "ALICE-CASH|MSFT", 200));
        viewer[0].addOrderMessage(position("KO", "ALICE-CASH|KO", 300));
        viewer[0].updateOrderMessage(position("KO", "ALICE-CASH|KO", 400));

        List<String> symbols = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = (JTable) ((JScrollPane) viewer[0].getComponent()).getViewport().getView();
            for (int row = 0; row < table.getRowCount(); row++) {
                symbols.add((String) table.getValueAt(row, 1));
            }
        });
        assertEquals(List.of("KO", "MSFT"), symbols);
        // -1 remains if no row has the KO symbol, so the assertion below fails instead of passing
        // on a default.
        int koSize = -1;
        for (var row : viewer[0].getAllRows()) {
            if ("KO".equals(row.getOrderMessage().getSymbol())) {
                koSize = (int) row.getOrderMessage().getLong(OEMessageInfo.iOE_POSITION).getLongInteger();
            }
        }
        assertEquals(400, koSize);
    }
}
