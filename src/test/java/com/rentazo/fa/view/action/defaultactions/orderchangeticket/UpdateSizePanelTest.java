package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The size section of the order ticket action.
 */
class UpdateSizePanelTest {

    @Test
    @Timeout(60)
    void aSavedNotionalActionReopensWithItsCurrency() throws Exception {
        LocalSettingsUser.install();
        Currency[] currencies = new Currency[2];
        SwingUtilities.invokeAndWait(() -> {
            OrderTicketAction action = new OrderTicketAction();
            action.getAttributes().put(61743, new BooleanAttribute(61743, true));
            action.getAttributes().put(61747, new DoubleAttribute(61747, 1000.0));
            UpdateSizePanel panel = new UpdateSizePanel(action, false);
            currencies[0] = currencyCombo(panel).getSelectedCurrency();
            panel.updateActionFromPanel(action);
            currencies[1] = currencyCombo(new UpdateSizePanel(action, false)).getSelectedCurrency();
        });
        assertNotNull(currencies[0]);
        assertEquals(currencies[0], currencies[1]);
    }

    private static CurrencyCodeComboBox currencyCombo(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof CurrencyCodeComboBox) {
                return (CurrencyCodeComboBox) c;
            }
            if (c instanceof Container) {
                CurrencyCodeComboBox found = currencyCombo((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
