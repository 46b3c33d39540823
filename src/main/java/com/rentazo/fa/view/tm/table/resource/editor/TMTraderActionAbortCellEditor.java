/*
 * Aborts trader actions on a row's targets by plugging an abort readiness check, an abort status
 * rule and the abort message into the shared trader-action button editor.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.field.TraderActionStatusCalculator;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.table.TMTable;

import java.util.function.Function;

import javax.swing.Icon;

public class TMTraderActionAbortCellEditor extends TMTraderActionAbstractCellEditor {
    private static final String ABORT = STRINGS.getResourceString("tm.trader.action.abort");
    private static final Icon ABORT_ICON = ViewDefaults.getRedXSmall();

    public TMTraderActionAbortCellEditor(TMTable tmTable) {
        super(tmTable, ABORT, ABORT_ICON, ABORT);
    }

    /**
     * Decides per target provider whether the button is shown and whether that target is aborted.
     */
    @Override
    protected boolean isTraderActionReadyToBeActedUpon(final TargetCalculatorProvider targetCalculatorProvider) {
        return TraderActionStatusCalculator.isTraderActionReadyToAbort(targetCalculatorProvider);
    }

    /**
     * Node-level gate: only an accepted or in-progress trader action can be aborted, and a null
     * status returns false.
     */
    protected boolean isTraderActionReadyToBeActedUpon(final String statusString) {
        if (statusString == null) {
            return false;
        }
        return (statusString.equals(TraderActionUtil.TRADER_ACTION_STATUS_ACCEPTED)) ||
                statusString.equals(TraderActionUtil.TRADER_ACTION_STATUS_IN_PROGRESS);
    }

    /**
     * Sends one abort for the given order message.
     */
    @Override
    protected void actUponTraderAction(final OrderMessage orderMessage) {
        TraderActionUtil.sendAbortTraderAction(orderMessage);
    }

    public static Function<TMTable, TMTraderActionAbortCellEditor> TRADER_ACTION_ABORT_CELL_EDITOR = TMTraderActionAbortCellEditor::new;
}
