/*
 * Builds order ticket action panels from actions with attributes already set, reads one child
 * control found by a predicate, saves the panel back into the action and checks the result. The
 * notional test compares the currency shown before a save with the one shown by a panel rebuilt
 * afterwards. The stop price test checks that the operator control is disabled and that string
 * attribute 61752 still reads Fixed after saving.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The size and stop price sections of the order ticket action keep what is saved in them.
 */
class OrderTicketActionPanelsTest {

    @Test
    @Timeout(60)
    void aSavedNotionalActionReopensWithItsCurrency() throws Exception {
        LocalSettingsUser.install();
        Currency[] currencies = new Currency[2];
        SwingUtilities.invokeAndWait(() -> {
            OrderTicketAction action = new OrderTicketAction();
            // The boolean 61743 and the double 61747 of 1000.0 are set before the size panel is
            // built; only the currency is compared, not the amount.
            action.getAttributes().put(61743, new BooleanAttribute(61743, true));
            action.getAttributes().put(61747, new DoubleAttribute(61747, 1000.0));
            UpdateSizePanel panel = new UpdateSizePanel(action, false);
            currencies[0] = ((CurrencyCodeComboBox) find(panel, c -> c instanceof CurrencyCodeComboBox)).getSelectedCurrency();
            panel.updateActionFromPanel(action);
            // A second panel is built from the action after the save, so a currency lost in
            // updateActionFromPanel shows up as a different selection. Because assertEquals would
            // also pass if both were null, the first value is checked with assertNotNull.
            currencies[1] = ((CurrencyCodeComboBox) find(new UpdateSizePanel(action, false), c -> c instanceof CurrencyCodeComboBox)).getSelectedCurrency();
        });
        assertNotNull(currencies[0]);
        assertEquals(currencies[0], currencies[1]);
    }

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
            // The operator control is found by its component name; if no match is found, find
            // returns null and isEnabled throws.
            operatorEnabled[0] = find(panel, c -> "cb.operator".equals(c.getName())).isEnabled();
            panel.updateActionFromPanel(action);
        });
        assertFalse(operatorEnabled[0], "the operator stays enabled for a fixed stop price");
        assertEquals("Fixed", ((StringAttribute) action.getAttributes().get(61752)).getString());
    }

    /**
     * Depth first: each child is tested before its own children are searched, so the first match
     * in component order wins.
     */
    private static Component find(Container container, Predicate<Component> wanted) {
        for (Component c : container.getComponents()) {
            if (wanted.test(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
