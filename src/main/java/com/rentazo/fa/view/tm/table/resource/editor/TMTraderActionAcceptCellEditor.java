/*
 * Cell editor that accepts a trader action on an order. The shared abstract editor gets the table,
 * a localized label and a green check icon. Readiness comes either from the calculator provider
 * check or from a status string equal to the requested status. Acting sends an accept message for
 * the order, and a static function builds one editor per table.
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

public class TMTraderActionAcceptCellEditor extends TMTraderActionAbstractCellEditor {

	private static final String ACCEPT = STRINGS.getResourceString("tm.trader.action.accept");
	private static final Icon ACCEPT_ICON = ViewDefaults.getGreenCheckSmall();

	public TMTraderActionAcceptCellEditor(TMTable tmTable) {
		super(tmTable, ACCEPT, ACCEPT_ICON, ACCEPT);
	}
	
	@Override
	protected boolean isTraderActionReadyToBeActedUpon(TargetCalculatorProvider targetCalculatorProvider) {
		return TraderActionStatusCalculator.isTraderActionReadyToAcceptOrReject(targetCalculatorProvider);
	}

	@Override
	protected boolean isTraderActionReadyToBeActedUpon(String statusString) {
		if (statusString == null) {
			return false;
		}
		
		// The equals test is case-sensitive, so any status other than exactly the requested one,
		// including a variant in different case, is not ready.
		return statusString.equals(TraderActionUtil.TRADER_ACTION_STATUS_REQUESTED);
	}

	@Override
	protected void actUponTraderAction(OrderMessage orderMessage) {
		TraderActionUtil.sendAcceptTraderAction(orderMessage);
	}
	
	public static Function<TMTable, TMTraderActionAcceptCellEditor> TRADER_ACTION_ACCEPT_CELL_EDITOR = (TMTable tmTable) 
																					-> new TMTraderActionAcceptCellEditor(tmTable);

}
