/*
 * Builds a straddle: two legs on the same side, one CALL and one PUT, at the same strike and
 * expiration. getSubMenu offers "Long" and "Short" items, and each passes the strategy name and
 * that side word to createStrategy through params. createStrategy fills the first leg from the
 * clicked symbol and the second from the opposite call or put in the chain. getRiskProfile gives
 * the V-shaped outline for a long position, and isMatch recognizes an existing pair of legs as
 * this strategy.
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
import javax.swing.JMenuItem;

/**
 * The straddle option strategy.
 */
public class StraddleOptionStrategy extends AbstractOptionStrategy {
	/**
	 * Instantiates a new straddle option strategy.
	 */
	public StraddleOptionStrategy() {
		super("Straddle", 2);

		setDescription("A simultaneous purchase or sale of both a CALL and a PUT\r\n"
				+ "with the same expiration and strike price.");
	}

	/**
	 * Leaves the description unset and lets the caller choose the name and leg count.
	 */
	public StraddleOptionStrategy(String name, int legCount) {
		super(name, legCount);
	}

	@Override
	public void createStrategy(Component c, OptionChain optionChain, String optionSymbol, String params[], OptionStrategyModel model) {
		List<OptionStrategyLeg> legs = model.getLegs();
		String side = "BUY";

		// Only a second entry equal to "Short" turns both legs to SELL; a missing entry or any
		// other value keeps BUY.
		if ((params.length >= 2) && (params[1].equals("Short"))) {
			side = "SELL";
		}

		legs.get(0).setSide(side);
		legs.get(1).setSide(side);

		// The wizard path fixes leg 0 as PUT and leg 1 as CALL and locks both strikes together. It
		// does not return, so a non-null symbol still fills both legs.
		if (params[0].equals("OptionLegWizard")) {
			legs.get(0).setCallPut("PUT");
			legs.get(1).setCallPut("CALL");
			model.setStrikeLockType(OptionStrategyModel.StrikeLockType.BOTH);
		}

		if (optionSymbol != null) {
			OptionData optionData = setLegProperties(legs.get(0), optionChain, optionSymbol);

			// The first leg's returned data is overwritten here, because the opposite option is
			// found from the symbol itself.
			optionData = OptionStrategyUtils.getOppositeOptionData(optionChain, optionSymbol);

			if (optionData != null) {
				setLegProperties(legs.get(1), optionData);
			} else {
				log.error("Unable to find opposite call/put of: " + optionSymbol);
			}
		}
	}

	@Override
	public JMenuItem getSubMenu(final Component c, final OptionChain optionChain, final String optionSymbol, final OptionStrategyGeneratorListener listener) {
		String params[] = {getName(), "Long"};
		String shorts[] = {getName(), "Short"};

		JMenu submenu = new JMenu(getName());
		JMenuItem menuItemA = new JMenuItem(params[1]);

		menuItemA.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, params));
		submenu.add(menuItemA);

		JMenuItem menuItemB = new JMenuItem(shorts[1]);

		menuItemB.addActionListener(new OSGMenuItemListener(c, optionChain, optionSymbol, listener, shorts));
		submenu.add(menuItemB);

		return submenu;
	}

	@Override
	public int[][] getRiskProfile(Rectangle r) {
		// Screen y grows downward, so hi lies a quarter of the way down and lo three quarters. For
		// r=(0,0,100,80), the points are (0,20), (50,60), (100,20): a V with its low point at
		// mid-width.
		int lo = r.y + 3 * r.height / 4;
		int hi = r.y + r.height / 4;
		int mid = r.x + r.width / 2;
		int points[][] = {{r.x, mid, r.x + r.width}, {hi, lo, hi}};

		return points;
	}

	@Override
	public boolean isMatch(List<OptionStrategyLeg> legs) {
		if (legs.size() == 2) {
			OptionStrategyLeg leg1 = legs.get(0);
			OptionStrategyLeg leg2 = legs.get(1);

			// A match needs equal expiration text, differing call/put, equal sides and equal
			// strikes, so both a long pair and a short pair match. A list of any size other than
			// two is rejected.
			if ((leg1.getExpireDateDisplay().compareTo(leg2.getExpireDateDisplay()) == 0)
					&& (leg1.getCallPut().compareTo(leg2.getCallPut()) != 0)
					&& (leg1.getSide().compareTo(leg2.getSide()) == 0)
					&& (Double.compare(leg1.getStrikePrice().doubleValue(), leg2.getStrikePrice().doubleValue()) == 0)) {
				return true;
			}
		}

		return false;
	}
}
