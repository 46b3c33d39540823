package com.rentazo.fa.view.depthtrade.mm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The order overlay of the Depth Trader's depth table. */
class DepthScrollPaneLayerTest {

    /**
     * A row with no event, in a depth with no best bid or ask, is disabled as a price cell there is
     * (it failed with a NullPointerException).
     */
    @Test
    void aRowWithNoEventGetsItsSideFromThePrices() throws Exception {
        LocalSettingsUser.install();
        DepthTableEvent.Action[] side = new DepthTableEvent.Action[1];
        SwingUtilities.invokeAndWait(() -> {
            DepthTablePanel panel = new DepthTablePanel(null, null);
            side[0] = panel.getScrollPaneLayer().getActionSide(10, null, false);
            panel.dispose();
        });
        assertEquals(DepthTableEvent.Action.DISABLED, side[0]);
    }
}
