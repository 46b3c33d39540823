package com.rentazo.fa.view.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The panels that set up an action's defaults.
 */
class ActionSetupPanelsTest {

    @Test
    @Timeout(60)
    void savingABrokerActionKeepsItsShortLocate() throws Exception {
        LocalSettingsUser.install();
        BrokerAction action = new BrokerAction("Short");
        action.getAttributes().put(Integer.valueOf(384), new StringAttribute(384, "GSCO"));
        SwingUtilities.invokeAndWait(() -> new BrokerActionPanel(null, action).updateActionFromPanel(action));
        StringAttribute shortLocate = (StringAttribute) action.getAttributes().get(384);
        assertEquals("GSCO", shortLocate == null ? null : shortLocate.getString());
    }

    @Test
    @Timeout(60)
    void aPopupTicketPanelMadeWithNoActionShowsTheStockAndFuturesTabs() throws Exception {
        LocalSettingsUser.install();
        String[] tabs = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            NTabbedPane tabPane = (NTabbedPane) new PopupTicketActionSetupPanel().getComponent(0);
            tabs[0] = tabPane.getTitleAt(0);
            tabs[1] = tabPane.getTitleAt(1);
        });
        assertEquals(SecurityType.STOCK.getDisplayString(), tabs[0]);
        assertEquals(SecurityType.FUTURES.getDisplayString(), tabs[1]);
    }
}
