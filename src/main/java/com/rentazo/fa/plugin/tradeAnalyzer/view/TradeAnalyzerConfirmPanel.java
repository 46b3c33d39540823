/*
 * Provides the panel that the confirm-prep ability hands to the confirm order panel. It never
 * shows itself; when asked to become visible, it opens a pretrade frame instead. setParentPanel
 * must be called first, because setVisible reads the order action, order size and side from that
 * parent. cleanup clears the parent, so later setVisible calls do nothing.
 */
package com.rentazo.fa.plugin.tradeAnalyzer.view;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.action.MultiLegConfirmPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;

import java.awt.Component;

import javax.swing.JPanel;

public class TradeAnalyzerConfirmPanel extends JPanel {

	private PluginParentPanelInterface parentPanel = null;

	/**
	 * Most recently opened frame, kept so that a second setVisible(true) while it is showing opens
	 * no duplicate.
	 */
	private PretradeFrame frame = null;

	public TradeAnalyzerConfirmPanel() {
	}

	public void setParentPanel(PluginParentPanelInterface parentPanel) {
		this.parentPanel = parentPanel;
	}

	public void setVisible(boolean isVisible) {
		// This panel itself is never shown; showing it opens a separate
		// pretrade frame instead.

		super.setVisible(false);

		if (isVisible && parentPanel != null)
		{
			// only open a new frame if none is currently showing
			if ((frame == null) || (!frame.isShowing())) {

				NeoAction action = parentPanel.getOrderAction();
				OrderAttributes actionAttributes = (OrderAttributes) action.getAttributes();
				SymbolData symbolData = (SymbolData) actionAttributes.get(65335);
				IntegerAttribute barBuySellAtt = (IntegerAttribute) actionAttributes.get(26);
				int shares = 0;

				// Shares stay 0 unless the size component is a NumberSpinner holding a Number; a
				// value of 250.0 becomes 250 through intValue, dropping any fraction.
				if (parentPanel.getOrderSizeComponent() instanceof NumberSpinner) {
					Object value = ((NumberSpinner) parentPanel.getOrderSizeComponent()).getValue();
					if (value instanceof Number) {
						shares = ((Number) value).intValue();
					}
				}
				// side 1 is used when neither the action nor a multi-leg panel provides one
				int side = 1;
				// The action's own side attribute takes priority over a multi-leg panel's side
				// type.
				if (barBuySellAtt != null) {
					side = barBuySellAtt.getInteger();
				} else {
					if (parentPanel instanceof MultiLegConfirmPanel) {
						side = ((MultiLegConfirmPanel) parentPanel).getSideType();
					}
				}

				// parentPanel must also be a Component, or this cast throws ClassCastException.
				frame = new PretradeFrame((Component) parentPanel, symbolData, shares, side);
			}
		}
	}

	public void cleanup() {
		parentPanel = null;
	}

}
