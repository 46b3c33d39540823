/*
 * Checks that saving the tabbing page leaves the ticket's stored custom focus order as it was,
 * even when custom order is switched off and the stored order leaves out one of the row keys.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomStockTicketDefs;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The Tabbing page of the custom ticket wizard. */
class CustomTicketWizardFocusPanelTest {

    @Test
    void aCustomOrderThatLeavesOutAFieldIsKeptWhenTheDefaultOrderIsChosen() throws Exception {
        // Runs first, so local settings are in place before the ticket and panel are created.
        LocalSettingsUser.install();
        CustomRowTicket ticket = new CustomRowTicket();
        ticket.addRowKeys(new String[] {OECustomStockTicketDefs.CTF_SYMBOL_FIELD, OECustomStockTicketDefs.CTF_DESTINATION_FIELD,
                OECustomStockTicketDefs.CTF_ORDER_TYPE_FIELD});
        // The custom order holds two of the three row keys, leaves out the destination field, and
        // puts order type before symbol.
        List<String> custom = Arrays.asList(OECustomStockTicketDefs.CTF_ORDER_TYPE_FIELD, OECustomStockTicketDefs.CTF_SYMBOL_FIELD);
        ticket.setFocusOrderKeys(custom);
        ticket.setUseCustomFocusOrder(false);
        // The panel is built and saved on the event dispatch thread. invokeAndWait blocks until
        // the save ends, so the assertion reads its result.
        SwingUtilities.invokeAndWait(() -> new CustomTicketWizardFocusPanel(null, ticket).saveToCustomTicket());
        assertEquals(custom, ticket.getFocusOrderKeys());
    }
}
