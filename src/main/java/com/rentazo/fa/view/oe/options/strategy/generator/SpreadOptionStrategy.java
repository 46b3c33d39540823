/*
 * Builds a two-leg vertical spread that buys the first leg and sells the second, with both legs
 * the CALL or PUT type fixed at construction. getSubMenu attaches a listener that carries the
 * clicked option symbol, and adds strike-price choices from that option's expiration month. When
 * the strategy is built, createStrategy receives params whose first entry is the first leg's
 * symbol and whose third entry ends with the second leg's symbol. isValidForSymbol offers the
 * strategy only for options of the configured type.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;

/**
 * The spread option strategy.
 */
public class SpreadOptionStrategy extends AbstractOptionStrategy {
	/**
	 * Sets the option type of both legs in createStrategy and is the type that isValidForSymbol
	 * checks against.
	 */
	boolean isCall;

	/**
	 * Instantiates a new spread option strategy.
	 *
	 * @param isCall true if CALLs are to be used, false if PUTs are to be used
	 */
	public SpreadOptionStrategy(String name, boolean isCall) {
		// Requests two legs; createStrategy reads legs 0 and 1 directly and relies on this count.
		super(name, 2);

		this.isCall = isCall;
		setDescription("A simultaneous purchase and sale of two "
				+ (isCall ? "CALL" : "PUT") + "s\r\n"
				+ "with the same expiration dates but different strike prices.");
	}

	@Override
	public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String params[], OptionStrategyModel model) {
		String callPut = (isCall ? "CALL" : "PUT");
		List<OptionStrategyLeg> legs = model.getLegs();
		legs.get(0).setSide("BUY");
		legs.get(1).setSide("SELL");

		legs.get(0).setCallPut(callPut);
		legs.get(1).setCallPut(callPut);

		// The wizard path sets only the sides and the option type, then leaves the leg symbols
		// unfilled.
		if (params[0].equals("OptionLegWizard")) {
			return;
		}

		if (optionSymbol != null) {
			OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, params[0]);

			setLegProperties(legs.get(0), optionData);

			// Keeps the text from the last space onward, so "x y ABC" yields " ABC" with its
			// leading space, which the trim on the next lookup removes.
			String symbol = params[2].substring(params[2].lastIndexOf(" "));

			optionData = OptionStrategyUtils.getOptionData(optionChain, symbol.trim());
			setLegProperties(legs.get(1), optionData);
		}
	}

	public boolean isValidForSymbol(OptionChain optionChain, SymbolData optionSymbol) {
		boolean retValue = false;

		if (optionSymbol == null) {
			// if no specific symbol then assume call or put ok
			retValue = true;
		} else {
			OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);

			// Stays false when the chain has no data for the symbol or when the option's type
			// differs from isCall.
			if ((optionData != null) && (isCall == optionData.isCall())) {
				retValue = true;
			}
		}

		return retValue;
	}

	@Override
	public JMenu getSubMenu(final Component c, final OptionChain optionChain, final String optionSymbol, final OptionStrategyGeneratorListener listener) {
		JMenu submenu = null;

		if (optionChain != null) {
			OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);

			if (optionData != null) {
				submenu = new JMenu(getName());

				String[] params = {optionSymbol};

				submenu.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, params));
				submenu.add(submenu);

				// The second-leg strikes are listed from the same expiration month as the clicked
				// option, so both legs share an expiration.
				int monthIdx = OptionStrategyUtils.getMonthIndex(optionChain, optionSymbol);

				// The strike list uses the clicked option's own type rather than isCall, so the
				// second leg matches the first leg's type.
				String callPut = "PUT";

				if (optionData.isCall()) {
					callPut = "CALL";
				}

				addStrikePriceSubMenu(c, listener, optionChain, submenu, monthIdx, params, callPut);
			}
		}

		return submenu;
	}
}
