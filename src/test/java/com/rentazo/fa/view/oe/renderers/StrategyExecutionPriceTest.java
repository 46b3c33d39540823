package com.rentazo.fa.view.oe.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.TableAccessor;

import org.junit.jupiter.api.Test;

/**
 * The execution price column of the account windows for an option-strategy fill, shown with its
 * sign reversed, for a user who shows negatives in parentheses.
 */
class StrategyExecutionPriceTest
{
    /**
     * A spread filled at a price of 2.5 shows (2.50): the number format already puts the reversed
     * price in parentheses, and they were taken off, showing the negative price as 2.50.
     */
    @Test
    void aReversedNegativePriceKeepsItsParentheses()
    {
        LocalSettingsUser.install();
        OETradeMessage fill = new OETradeMessage(16);
        fill.addField(new OEFieldOrderType(1));
        fill.addField(new OEFieldAction(12));
        fill.setMessageType(2);
        OEFieldPrice price = new OEFieldPrice(61, 2.5);
        fill.addField(price);
        StrategyExecutionPriceOETableCellRenderer renderer = new StrategyExecutionPriceOETableCellRenderer();
        renderer.setTableModel(new TableAccessor() {
            public Object getHeaderItemAt(int i) { return null; }
            public Object getRowMessage(int rowId) { return fill; }
            public Object getRow(int rowId) { return fill; }
        });
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        String paren = defaults.getProperty(null, "oe.view.numeric.format.neg.paren");
        String pattern = OEFieldDouble.getCurrentPattern();
        defaults.setProperty(null, "oe.view.numeric.format.neg.paren", "true");
        OEFieldDouble.applyPattern(OEFieldDouble.GROUP_NEGATIVE_AS_PAREN);
        try
        {
            assertEquals("(2.50)", renderer.getPriceString(price));
        }
        finally
        {
            defaults.setProperty(null, "oe.view.numeric.format.neg.paren", paren == null ? "false" : paren);
            OEFieldDouble.applyPattern(pattern == null ? OEFieldDouble.GROUP_NEGATIVE_AS_MINUS : pattern);
        }
    }
}
