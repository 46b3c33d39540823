/*
 * Checks that saving the size keypad page of a new ticket stores the size grid's custom property
 * as "false". Local settings are installed first, and the panel is built and saved on the event
 * dispatch thread.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The Size Keypad page of the custom ticket wizard. */
class CustomTicketWizardSizeKeypadPanelTest {

    @Test
    void theDefaultSettingsStayChosenOnSave() throws Exception {
        LocalSettingsUser.install();
        CustomRowTicket ticket = new CustomRowTicket();
        SwingUtilities.invokeAndWait(() -> new CustomTicketWizardSizeKeypadPanel(null, ticket).saveToCustomTicket());
        // The property is read back as a string, so it is compared with "false" and not with a
        // boolean.
        assertEquals("false", ticket.getFieldProperty(CustomTicketWizardSizeKeypadPanel.SIZE_GRID_FIELD, CustomTicketWizardSizeKeypadPanel.SIZE_GRID_CUSTOM));
    }
}
