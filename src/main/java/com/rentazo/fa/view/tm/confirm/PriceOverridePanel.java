/*
 * Price override panel: a combo box picks how the price field is rewritten (market, mid, or a
 * limit offset in ticks or basis points), and a spinner holds the offset count. Picking a type
 * only enables or disables the spinner and relabels it; nothing is written until applyOverride
 * runs. applyOverride then walks the nodes and, for each one with a TARGET provider, derives a
 * price from its symbol data and order side. It turns that price into a price code and stores it
 * as the node's edited value.
 */
package com.rentazo.fa.view.tm.confirm;

import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PriceCodes;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.view.NSpinner;
import com.rentazo.fa.view.tm.table.tree.EditableTargetField;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class PriceOverridePanel extends OverridePanel {

	private static final String CMD_ORDER_TYPES = "cmd.order_types";
	private static final String TICK_SPINNER_LBL = "Tick Offset:";
	private static final String BPS_SPINNER_LBL = "BPS Offset:";

	private final JComboBox<PriceOrderType> priceOrderTypes;
	private final NSpinner tickSpinner;
	private final JLabel spinnerLabel = new JLabel(TICK_SPINNER_LBL);

	PriceOverridePanel(TargetConfirmPanel targetPanel) {
		super(targetPanel);

		this.priceOrderTypes = new JComboBox<>(PriceOrderType.values());
		this.priceOrderTypes.setActionCommand(CMD_ORDER_TYPES);
		this.priceOrderTypes.addActionListener(this);

		// Whole offsets from 0 upward in steps of 1; limitPrice reads the value back through its
		// text form.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		this.tickSpinner = new NSpinner(numberModel);
		this.tickSpinner.setEditor(new JSpinner.NumberEditor(this.tickSpinner));

		this.setLayout(new MigLayout("ins 2"));
		this.add(this.priceOrderTypes, "pushx, growx, wrap");
		this.add(this.spinnerLabel, "width 50, split 2");
		this.add(this.tickSpinner, "pushx, growx");

		this.priceOrderTypes.setName("combobox.price.order.types");
		this.tickSpinner.setName("textfield.tick.offset");
		this.getClickLayerUI().setEnableEditName("button.override.price");
		this.priceOrderTypes.setSelectedItem(PriceOrderType.NONE);
	}

	@Override
	public EditableTargetField getOverrideDomain() {
		return EditableTargetField.PRICE;
	}

	@Override
	void initOverride() {

	}

	@Override
	void resetOverride() {

	}

	@Override
	void applyOverride() {
		final PriceOrderType priceOrderType = this.getSelectedPriceOrderType();

		switch (priceOrderType) {
			case NONE:
				// NONE leaves every node's edited value untouched.
				break;
			case MARKET: {
				// One market order-type value is built once and shared by all nodes.
				final CalculatorValue marketTypeValue = CalculatorValues.stringValue(this.overrideField(), PriceCodes.getOrderType(PriceCodes.ORDERTYPE_MKT));
				this.stream().forEach(n -> n.setEditedValue(marketTypeValue));
			}
			break;
			case LIMIT_MID:
				// Nodes without a TARGET provider are skipped and keep their previous edited
				// value.
				this.stream().forEach(n -> n.findFirst(ProviderDomain.TARGET).ifPresent(c -> {
					final SymbolData symbolData = c.getSymbolData();
					final double price = this.limitMidPrice(TradeType.fromOrderMessage(c.getOrderMessage()), symbolData);
					// The price is formatted with the symbol's server and display price bases,
					// then turned into a valid price code before it is stored.
					String displayPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
					String priceCode = PriceCodes.getValidPriceCode(displayPrice, symbolData);
					final CalculatorValue limitPriceValue = CalculatorValues.stringValue(this.overrideField(), priceCode);
					n.setEditedValue(limitPriceValue);
				}));
				break;
			case AGGRESSIVE_TICKS:
			case PASSIVE_TICKS:
			case AGGRESSIVE_BPS:
			case PASSIVE_BPS:
				this.stream().forEach(n -> n.findFirst(ProviderDomain.TARGET).ifPresent(c -> {
					final SymbolData symbolData = c.getSymbolData();
					final OrderMessage orderMessage = c.getOrderMessage();
					final double price = this.limitPrice(priceOrderType, symbolData, orderMessage);
					String displayPrice = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
					String priceCode = PriceCodes.getValidPriceCode(displayPrice, symbolData);
					final CalculatorValue limitPriceValue = CalculatorValues.stringValue(this.overrideField(), priceCode);
					n.setEditedValue(limitPriceValue);
				}));
				break;
		}
	}



	/**
	 * Worked example with bbid 10.00, bask 10.02, tick 0.01 and spinner 3: an AGGRESSIVE_TICKS buy
	 * starts at 10.02 and adds 0.03, giving 10.05. A PASSIVE_TICKS buy starts at 10.00 and
	 * subtracts 0.03, giving 9.97. With BPS, a spinner of 20 on 50.00 gives an offset of 50.00 ×
	 * 0.002 = 0.10.
	 */
	private double limitPrice(PriceOrderType priceOrderType, SymbolData symbolData, OrderMessage orderMessage) {
		final TradeType tradeType = TradeType.fromOrderMessage(orderMessage);
		double price = 0;

		// Aggressive types start from bask for buys and bbid for sells; passive types swap the
		// two.
		if(priceOrderType.equals(PriceOrderType.AGGRESSIVE_TICKS) || priceOrderType.equals(PriceOrderType.AGGRESSIVE_BPS)) {
			price = TradeType.isBuy(tradeType) ? Calculators.bask(symbolData) : Calculators.bbid(symbolData);
		} else {
			price = TradeType.isBuy(tradeType) ? Calculators.bbid(symbolData) : Calculators.bask(symbolData);
		}
		double priceOffset = 0;
		try {
			priceOffset = Double.parseDouble(this.tickSpinner.getValue().toString());
		} catch (NumberFormatException nfe) {
			StringOut.printException(nfe);
		}

		double tickIncrement = symbolData.getTickIncrement(price);
		double offsetValue = 0;
		// A zero tick increment is replaced by the symbol's configured decimal price increment,
		// which defaults to 0.01.
		if(tickIncrement == 0) {
			tickIncrement = CustomDefaultsUtil.getDoubleProperty(symbolData, OESettingsData.getClonedDefaults(), symbolData.getSubscribedSymbolString(), ".decimal.price.increment", 0.01);
		}
		boolean isTickOffset = priceOrderType.equals(PriceOrderType.AGGRESSIVE_TICKS) || priceOrderType.equals(PriceOrderType.PASSIVE_TICKS);
		if(isTickOffset) {
			offsetValue = tickIncrement * priceOffset;
		} else {
			offsetValue = price * (priceOffset / 10000);
		}
		// The direction comes from the currently selected combo item, compared by display name.
		// Aggressive adds for buys and subtracts for sells; passive does the reverse.
		String offsetPosition = this.getSelectedPriceOrderType().toString();
		if(offsetPosition.equals(PriceOrderType.AGGRESSIVE_TICKS.toString()) || offsetPosition.equals(PriceOrderType.AGGRESSIVE_BPS.toString())) {
			price += TradeType.isBuy(tradeType) ? offsetValue : -offsetValue;
		} else if(offsetPosition.equals(PriceOrderType.PASSIVE_TICKS.toString()) || offsetPosition.equals(PriceOrderType.PASSIVE_BPS.toString())) {
			price += TradeType.isBuy(tradeType) ? -offsetValue : offsetValue;
		}
		// Only BPS results are snapped to the tick grid for the trade side, because a basis-point
		// offset need not be a whole number of ticks.
		if(!isTickOffset) {
			price = OEUtil.roundPriceToNearestTickIncrement(symbolData, tradeType, BigDecimal.valueOf(price)).doubleValue();
		}
		return price;
	}

	/**
	 * Uses attribute 3851 as a MidAD when it is present and nonzero. Otherwise it averages PriceAD
	 * attributes 35 and 34 (10.00 and 10.02 give 10.01), then rounds to a tick for the side. A
	 * null symbolData returns 0.
	 */
	private double limitMidPrice(TradeType tradeType, SymbolData symbolData) {
		double price = 0.00;
		if(symbolData != null) {
			if(symbolData.getAttribute(3851) != null) {
				price = ((MidAD) symbolData.getAttribute(3851)).getDoubleValue();
			}
			if(price == 0) {
				double bidVal = ((PriceAD) symbolData.getAttribute(35)).getDoubleValue();
				double askVal = ((PriceAD) symbolData.getAttribute(34)).getDoubleValue();
				price = (bidVal + askVal) / 2.0;
			}
			price = OEUtil.roundPriceToNearestTickIncrement(symbolData, tradeType, BigDecimal.valueOf(price)).doubleValue();
		}

		return price;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		switch(e.getActionCommand()) {
			case CMD_ORDER_TYPES:
				this.updatePriceOrderType();
				break;
		}
	}

	private PriceOrderType getSelectedPriceOrderType() {
		int selectedIndex = this.priceOrderTypes.getSelectedIndex();
		// An index of -1, meaning no selection, is treated as NONE.
		if(selectedIndex < 0) {
			return PriceOrderType.NONE;
		}

		return this.priceOrderTypes.getItemAt(selectedIndex);
	}

	private void updatePriceOrderType() {
		final PriceOrderType priceOrderType = this.getSelectedPriceOrderType();

		// NONE, MARKET and LIMIT_MID use no offset, so the spinner is reset to 0 and disabled. The
		// four offset types enable it and label it for ticks or BPS.
		switch (priceOrderType) {
			case NONE:
			case MARKET:
			case LIMIT_MID:
				this.clear();
				break;
			case AGGRESSIVE_TICKS:
				this.setAggressiveTicks();
				break;
			case PASSIVE_TICKS:
				this.setPassiveTicks();
				break;
			case AGGRESSIVE_BPS:
				this.setAggressiveBPS();
				break;
			case PASSIVE_BPS:
				this.setPassiveBPS();
				break;
		}
	}

	private void setPassiveTicks() {
		this.setLimitEnabled(true);
		this.spinnerLabel.setText(TICK_SPINNER_LBL);
	}

	private void setAggressiveTicks() {
		this.setLimitEnabled(true);
		this.spinnerLabel.setText(TICK_SPINNER_LBL);
	}

	private void setPassiveBPS() {
		this.setLimitEnabled(true);
		this.spinnerLabel.setText(BPS_SPINNER_LBL);
	}

	private void setAggressiveBPS() {
		this.setLimitEnabled(true);
		this.spinnerLabel.setText(BPS_SPINNER_LBL);
	}

	private void clear() {
		this.tickSpinner.setValue(0);
		this.setLimitEnabled(false);
	}

	private void setLimitEnabled(boolean isEnabled) {
		this.tickSpinner.setEnabled(isEnabled);
	}

	/**
	 * toString returns the display name, which the combo box shows and limitPrice compares
	 * against.
	 */
	private enum PriceOrderType {
		NONE(EMPTY_NAME),
		AGGRESSIVE_TICKS("LMT-Aggressive (Ticks)"),
		PASSIVE_TICKS("LMT-Passive (Ticks)"),
		AGGRESSIVE_BPS("LMT-Aggressive (BPS)"),
		PASSIVE_BPS("LMT-Passive (BPS)"),
		LIMIT_MID("LMT-MID"),
		MARKET("MKT");

		final String displayName;

		PriceOrderType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return this.displayName;
		}
	}
}
