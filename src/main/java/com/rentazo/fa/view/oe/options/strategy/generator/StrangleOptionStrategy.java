/*
 * Builds a long strangle: one bought CALL and one bought PUT with the same expiration and
 * different strikes. getSubMenu builds the second-leg choices from the opposite option type,
 * either from the whole chain or from the clicked option's month. createStrategy then resolves the
 * first leg from params[0] and the second from the last word of params[2]. getRiskProfile gives a
 * flat-bottomed outline, and isMatch recognizes two bought legs of opposite types at different
 * strikes.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JMenu;

/**
 * The strangle option strategy.
 */
public class StrangleOptionStrategy extends AbstractOptionStrategy {
	/**
	 * Instantiates a new strangle option strategy.
	 */
	public StrangleOptionStrategy() {
		// Requests two legs; createStrategy writes legs 0 and 1 without checking the list size.
		super("Strangle", 2);

		setDescription("A simultaneous purchase of a CALL and a PUT\r\n"
				+ "with the same expiration but different strike prices.");
	}

	@Override
	public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String params[], OptionStrategyModel model) {
		List<OptionStrategyLeg> legs = model.getLegs();
		legs.get(0).setSide("BUY");
		legs.get(1).setSide("BUY");

		legs.get(0).setCallPut("CALL");
		legs.get(1).setCallPut("PUT");

		// The wizard path keeps only the fixed sides and types and skips the symbol lookup.
		if (params[0].equals("OptionLegWizard")) {
			return;
		}

		if (optionSymbol != null) {
			// params[0] names the first leg's option, and params[2] ends with the second leg's
			// symbol after its last space.
			OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, params[0]);

			// Each leg is filled from the subscribed symbol string of the looked-up data rather
			// than from the raw parameter text.
			setLegProperties(legs.get(0), optionChain, optionData.getSubscribedSymbolString());

			String symbol = params[2].substring(params[2].lastIndexOf(" "));

			optionData = OptionStrategyUtils.getOptionData(optionChain, symbol.trim());
			setLegProperties(legs.get(1), optionChain, optionData.getSubscribedSymbolString());
		}
	}

	@Override
	public JMenu getSubMenu(final Component c, final OptionChain optionChain, final String optionSymbol, final OptionStrategyGeneratorListener listener) {
		JMenu submenu = null;

		if (optionChain != null) {
			submenu = new JMenu(getName());

			// With no clicked option, the menu is built from the whole chain starting with CALLs,
			// and the second leg is offered as the opposite type.
			if (optionSymbol == null) {
				String[] params = {getName()};

				addOptionChainSubMenu(c, listener, optionChain, submenu, params, "CALL", SecondLegMenuType.OPPOSITE);
			} else {
				String[] params = {optionSymbol};

				submenu.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, params));
				submenu.add(submenu);

				int monthIdx = OptionStrategyUtils.getMonthIndex(optionChain, optionSymbol);

				OptionData optionData = OptionStrategyUtils.getOptionData(optionChain, optionSymbol);
				String callPut = "CALL";

				// The second leg must be the other type, so a clicked CALL lists PUT strikes and a
				// clicked PUT lists CALL strikes.
				if (optionData.isCall()) {
					callPut = "PUT";
				}

				addStrikePriceSubMenu(c, listener, optionChain, submenu, monthIdx, params, callPut);
			}
		}

		return submenu;
	}

	@Override
	public int[][] getRiskProfile(Rectangle r) {
		// For r=(0,0,100,80), the points are (0,20), (25,60), (75,60), (100,20). The outline is
		// flat between the two strikes at quarter and three-quarter width.
		int lo = r.y + 3 * r.height / 4;
		int hi = r.y + r.height / 4;
		int left = r.x + r.width / 4;
		int right = r.x + 3 * r.width / 4;
		int points[][] = {{r.x, left, right, r.x + r.width}, {hi, lo, lo, hi}};

		return points;
	}

	@Override
	public boolean isMatch(List<OptionStrategyLeg> legs) {
		if (legs.size() == 2) {
			OptionStrategyLeg leg1 = legs.get(0);
			OptionStrategyLeg leg2 = legs.get(1);

			// Both sides must be exactly "BUY", so sold pairs never match. Equal strikes fail
			// here, while such a pair with matching sides passes StraddleOptionStrategy.isMatch.
			if ((leg1.getExpireDateDisplay().compareTo(leg2.getExpireDateDisplay()) == 0)
					&& (leg1.getCallPut().compareTo(leg2.getCallPut()) != 0)
					&& (leg1.getSide().compareTo("BUY") == 0)
					&& (leg2.getSide().compareTo("BUY") == 0)
					&& (Double.compare(leg1.getStrikePrice().doubleValue(), leg2.getStrikePrice().doubleValue()) != 0)) {
				return true;
			}
		}

		return false;
	}
}
