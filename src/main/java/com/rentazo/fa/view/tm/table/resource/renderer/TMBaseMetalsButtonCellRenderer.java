/*
 * Button renderer with the click-trading column icon whose enabled state replaces the base class
 * decision entirely. A row is enabled only when its node has targets, the master user passes three
 * feature conditions, and the first target left after filtering has a base-metal symbol.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.basemetals.BaseMetalsUtil;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;

public class TMBaseMetalsButtonCellRenderer extends TMButtonCellRenderer {

    public TMBaseMetalsButtonCellRenderer() {
        super("JPM", ClickTradingUtil.getClickTradingColumnIcon());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Overrides what the base renderer decided from the calculator value, so only the node's
        // targets and the user's features matter.
        setEnabled(shouldEnableBaseMetalsRow(value));
        return component;
    }

    private static boolean shouldEnableBaseMetalsRow(Object value) {
        AbstractTreeTableNode node = getTreeTableNode(value);
        if(node != null && node.hasTargets()) {
            // Shared login, the BaseMetalsUtil support check and user feature 99 must all hold;
            // failing any one disables the row.
            boolean supported = UserData.getMasterUser().isSharedLogin()
                    && BaseMetalsUtil.isBaseMetalsFeatureSupported()
                    && UserData.getMasterUser().isFeatureEnabled(99);
            if (!supported) {
                return false;
            }

            // Keeps accepted target messages whose long field 36872 is positive, with 0 as the
            // fallback passed to getLong.
            List<TargetCalculatorProvider> filteredTargets = node.getTargets().stream()
                    .filter(TargetUtil::isTargetAccepted)
                    .filter(OrderMessages::isTargetMessage)
                    .filter(t -> OrderMessages.getLong(t, Integer.valueOf(36872), 0L) > 0L)
                    .collect(Collectors.toList());

            if (filteredTargets != null && !filteredTargets.isEmpty()) {
                // Only the first remaining target's symbol decides, in the node's target order.
                SymbolData sd = filteredTargets.get(0).getSymbolData();
                return BaseMetalsUtil.isBaseMetal(sd);
            }
            return false;
        }
        return false;
    }
}
