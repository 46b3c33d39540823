/*
 * View for strategies that have no parameter panel: it builds no panel, stores no values, and
 * every check passes, so it never blocks validation or the send button. The factory in
 * AlgoStrategyView returns it for any strategy type it does not recognise.
 */
package com.rentazo.fa.view.oe.algo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.action.OKButtonNotifier;

import java.util.Map;

import javax.swing.JPanel;

public class AlgoStrategyViewEmpty extends com.rentazo.fa.view.oe.algo.AlgoStrategyView {
	private com.rentazo.fa.data.oe.algo.AlgoStrategy algoStrategy = null;

	public AlgoStrategyViewEmpty(com.rentazo.fa.data.oe.algo.AlgoStrategy strategy) {
		algoStrategy = strategy;
	}

	public com.rentazo.fa.data.oe.algo.AlgoStrategy getAlgoStrategy() {	return algoStrategy; }
	/**
	 * Drops the strategy reference, so getAlgoStrategy returns null afterwards.
	 */
	public void dispose() { algoStrategy = null; }
	public void createAlgoPanel(ViewType algoViewType, OKButtonNotifier okNotifier, SymbolData sd, Map<String, Object> customData) { }
	public JPanel getAlgoPanel() { return null; }
	public boolean hasAlgoParameters() { return false; }
	/**
	 * The summary passed in is cleared rather than left as it was, so callers always get an empty
	 * summary from this view.
	 */
	public void getParameterSummary(AlgoParameterSummary paramSummary) { paramSummary.clear(); }
	public void loadFromStrategy() { }
	public void saveToStrategy() { }

	public void loadFrom(OEMessage oeMsg) { }
	public void loadFrom(OrderAttributes oa) { }
	public boolean loadFrom(SettingsData sd) { return true; }

	public void saveTo(OEMessage oeMsg) { }
	public void saveTo(OrderAttributes oa) { }
	public void saveTo(SettingsData sd) { }

	/**
	 * Always passes, as allowEnableSendButton always allows sending, because there are no fields
	 * to check.
	 */
	public boolean validate(AlgoLog algoLog, TicketBridge bridge) { return true; }

	public boolean allowEnableSendButton() { return true; }

	public void resetViewType(ViewType viewType) { }

	public void printParameterValues(AlgoLog algoLog) { }
}
