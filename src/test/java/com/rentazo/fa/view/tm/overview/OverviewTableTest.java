package com.rentazo.fa.view.tm.overview;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;
import com.rentazo.fa.view.tm.table.ColumnLayout;

import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The portfolio overview's column widths, as its layout saves and restores them. */
class OverviewTableTest {

    /**
     * Name 100, Shares 150 and Leaves 200 wide; the user drags Name to the end. The saved layout
     * keeps each field's own width, and a restored width goes to its own field.
     */
    @Test
    void draggedColumnsKeepTheirOwnWidths() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            OverviewTable table = new OverviewTable(new Font(Font.DIALOG, Font.PLAIN, 12), List.of(
                    PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME, PortfolioSummaryField.iOE_SHARES,
                    PortfolioSummaryField.iOE_SHARES_LEAVES));
            TableColumnModel columns = table.getJTable().getColumnModel();
            columns.getColumn(0).setWidth(100);
            columns.getColumn(1).setWidth(150);
            columns.getColumn(2).setWidth(200);
            columns.moveColumn(0, 2);

            Map<String, ColumnLayout> saved = table.getColumnLayouts();
            assertEquals(100, saved.get(PortfolioSummaryField.szOE_TARGET_PORTFOLIO_NAME.getLayoutId()).getColumnWidth());
            assertEquals(150, saved.get(PortfolioSummaryField.iOE_SHARES.getLayoutId()).getColumnWidth());
            assertEquals(200, saved.get(PortfolioSummaryField.iOE_SHARES_LEAVES.getLayoutId()).getColumnWidth());

            String shares = PortfolioSummaryField.iOE_SHARES.getLayoutId();
            table.setColumnLayouts(ImmutableMap.of(shares, new ColumnLayout(shares, 90, null)));
            assertEquals(90, columns.getColumn(0).getPreferredWidth());
        });
    }
}
