package com.rentazo.fa.view.oe.consolidator.auxiliary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.DefaultPluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The portfolio create and rebalance screens of the Trade Manager.
 */
class PortfolioCreateTest {

    @Test
    void preAndPostChoicesPriceEachSideAsTheirLabelsSay() {
        // A long position of 100 with stored ask 10.5 and bid 10.0; with no minutes-since-open
        // field the market counts as open.
        DefaultPluginAttributes attributes = new DefaultPluginAttributes();
        attributes.put(65483, new IntegerAttribute(65483, 100));
        attributes.put(45090, new DoubleAttribute(45090, 10.5));
        attributes.put(45091, new DoubleAttribute(45091, 10.0));

        MktValPriceType.PriceType askOnLong = MktValPriceType.PriceType.ACCOUNT_FIELD;
        MktValPriceType.PriceType askOnShort = MktValPriceType.PriceType.CURRENCY_FIELD;
        assertEquals("Last Pre/Post Market, Ask/Long Bid/Short During Market", askOnLong.toString());
        assertEquals(10.5, askOnLong.getPrice(SymbolDataFactory.newInstance(), attributes));
        assertEquals(10.0, askOnShort.getPrice(SymbolDataFactory.newInstance(), attributes));
    }

    @Test
    void rowsAddedAndClearedKeepTheSelectionOnRealRows() {
        LocalSettingsUser.install();
        PortfolioInitialTable table = new PortfolioInitialTable(PortfolioInitialFieldIDs.getDefaultPositionFieldIDs());
        table.addEntryList(List.of(new SingleOrderAction("IBM.action"), new SingleOrderAction("MSFT.action")));
        table.setRowSelectionInterval(1, 1);

        // A row inserted above the selection moves the selection down with its row.
        table.addEntry(new SingleOrderAction("AAPL.action"), 0);
        assertEquals(2, table.getSelectedRow());

        // A cleared table has no selected row left.
        table.clearEntryList();
        assertEquals(-1, table.getSelectedRow());
    }
}
