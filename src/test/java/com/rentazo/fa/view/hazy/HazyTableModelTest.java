package com.rentazo.fa.view.hazy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * OE Notify keeps at most its Max Trades rows: past the maximum the oldest fill goes, so each new
 * fill shows, newest first.
 */
class HazyTableModelTest {

    @Test
    void aNewFillPastMaxTradesTakesTheOldestRowsPlace() {
        HazyTableModel model = new HazyTableModel();
        model.setMaxRows(3);
        HazyColorProperties colors = new HazyColorProperties(false, Color.BLACK, Color.WHITE, Color.RED);
        String[] symbols = {"MSFT", "KO", "INTC", "KO"};
        for (int i = 0; i < symbols.length; i++)
            model.addRow(new HazyItem(colors, false, symbols[i], "BUY", "DEMO", new Date(1000L * i), "Filled", "id" + i));
        assertEquals(3, model.getRowCount());
        assertEquals("id3", model.getRowDataAt(0).getIdString());
        assertEquals("id1", model.getRowDataAt(2).getIdString());
    }
}
