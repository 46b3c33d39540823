package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The stop price section of the order ticket action.
 */
class UpdateStopPricePanelTest {

    @Test
    @Timeout(60)
    void aFixedStopPriceIsOfferedAndKeptWithTheOperatorOff() throws Exception {
        LocalSettingsUser.install();
        OrderTicketAction action = new OrderTicketAction();
        action.getAttributes().put(63, new DoubleAttribute(63, 12.5));
        action.getAttributes().put(65283, new IntegerAttribute(65283, 0));
        action.getAttributes().put(61752, new StringAttribute(61752, "Fixed"));
        boolean[] operatorEnabled = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            UpdateStopPricePanel panel = new UpdateStopPricePanel(action);
            operatorEnabled[0] = find(panel, "cb.operator").isEnabled();
            panel.updateActionFromPanel(action);
        });
        assertFalse(operatorEnabled[0], "the operator stays enabled for a fixed stop price");
        assertEquals("Fixed", ((StringAttribute) action.getAttributes().get(61752)).getString());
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
