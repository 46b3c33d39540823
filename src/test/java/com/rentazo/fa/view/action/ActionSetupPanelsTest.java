/*
 * Builds three action setup panels and checks what each writes back into its action or shows. A
 * broker action keeps its string attribute 384 through updateActionFromPanel. A popup ticket panel
 * made with no arguments shows stock and then futures tabs. A change ticket panel writes attribute
 * 65129 once a command is moved to its selected list. The name-based find walks the component tree
 * depth first and returns null when nothing matches.
 */
package com.rentazo.fa.view.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.ChangeTicketActionPanel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.SecurityType;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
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
        // The attribute is stored under a key equal to its own id, 384, so get(384) afterwards
        // reads what the panel kept or wrote.
        action.getAttributes().put(Integer.valueOf(384), new StringAttribute(384, "GSCO"));
        SwingUtilities.invokeAndWait(() -> new BrokerActionPanel(null, action).updateActionFromPanel(action));
        StringAttribute shortLocate = (StringAttribute) action.getAttributes().get(384);
        // A missing attribute becomes null here, so the failure is reported by assertEquals
        // instead of a NullPointerException.
        assertEquals("GSCO", shortLocate == null ? null : shortLocate.getString());
    }

    @Test
    @Timeout(60)
    void aPopupTicketPanelMadeWithNoActionShowsTheStockAndFuturesTabs() throws Exception {
        LocalSettingsUser.install();
        String[] tabs = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            // The tabbed pane is expected to be the panel's first child; the cast throws if it is
            // not.
            NTabbedPane tabPane = (NTabbedPane) new PopupTicketActionSetupPanel().getComponent(0);
            tabs[0] = tabPane.getTitleAt(0);
            tabs[1] = tabPane.getTitleAt(1);
        });
        assertEquals(SecurityType.STOCK.getDisplayString(), tabs[0]);
        assertEquals(SecurityType.FUTURES.getDisplayString(), tabs[1]);
    }

    @Test
    @Timeout(60)
    void aChangeTicketPanelMadeWithNoDialogOrActionWritesThePickedCommand() throws Exception {
        ChangeTicketActionPanel panel = new ChangeTicketActionPanel();

        // The first available command, Cancel Orders, is selected; move it to the selected list.
        ((JButton) find(panel, "button.move.right")).doClick();
        // An empty task on the event thread returns only after the events queued by the click have
        // run, so the panel is read after they take effect.
        SwingUtilities.invokeAndWait(() -> { });

        ChangeTicketAction action = new ChangeTicketAction();
        panel.updateActionFromPanel(action);
        assertNotNull(action.getAttributes().get(65129), "the picked cancel command was not written");
    }

    private static Component find(Container container, String name) {
        for (Component c : container.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
