/*
 * Shows the setup and unwind limit prices of a monitored pair as clickable price buttons, each
 * next to a label that displays that side's rule. updatePairSetupUnwind checks that every leg has
 * symbol data, then asks PairsPricer for the aggressive, passive and last prices. It rounds each
 * one to four places, puts it on its button, and finally refreshes both rule labels from the
 * pair's handler. Pressing a priced button without Alt passes its price to the owning PairsTicket
 * as the spread limit. All six buttons share one mouse listener, which dispose detaches. The
 * layout places only the aggressive buttons; the passive and last buttons are reachable through
 * the getters.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PairsLimitButtons extends JPanel {
	// labels
	private static final String PAIRS_SETUP_LBL = "Setup";
	private static final String PAIRS_UNWIND_LBL = "Unwind";

	private JLabel pairsSetupLabel = new JLabel(PAIRS_SETUP_LBL);
	private JLabel pairsUnwindLabel = new JLabel(PAIRS_UNWIND_LBL);

	// values for the labels
	private QuoteButton pairsSetupFieldAggressive = new QuoteButton(7);
	/**
	 * All six buttons are sized for seven 'm' characters plus padding, so the columns keep a
	 * constant width whatever price they show.
	 */
	private QuoteButton pairsSetupFieldPassive = new QuoteButton(7);
	private QuoteButton pairsSetupFieldLast = new QuoteButton(7);
	private QuoteButton pairsUnwindFieldAggressive = new QuoteButton(7);
	private QuoteButton pairsUnwindFieldPassive = new QuoteButton(7);
	private QuoteButton pairsUnwindFieldLast = new QuoteButton(7);
	/**
	 * The rule names given here are the same keys that updateFormulaDisplay reads from the pairs
	 * handler.
	 */
	private RuleLabel pairsSetupRule = new RuleLabel("SetupRuleDisplay", true);
	private RuleLabel pairsUnwindRule = new RuleLabel("UnwindRuleDisplay", true);

	// listens for clicks on the quote fields
	private MyMouseListener mouseListener = null;

	private PairsViewType pairsViewType;

	/**
	 * Remembered from the last update so that getSyntheticSymbolData can reach the synthetic
	 * symbol of the current pair.
	 */
	private MonitoredPair mpair;

	/**
	 * Stays null when the parent view is not a PairsTicket; button presses then set no limit.
	 */
	private PairsTicket pairsTicket;

	/**
	 * Components are built before listeners are attached, because initListeners registers on the
	 * buttons created by the field initialisers.
	 */
	public PairsLimitButtons(Object parentView, PairsViewType viewType) {
		pairsViewType = viewType;
		if (parentView instanceof PairsTicket) {
			pairsTicket = (PairsTicket) parentView;
		}
		initComponents();
		initListeners();
	}

	public JLabel getPairsSetupLabel() {
		return pairsSetupLabel;
	}

	JLabel getPairsUnwindLabel() {
		return pairsUnwindLabel;
	}

	QuoteButton getPairsSetupFieldAggressive() {
		return pairsSetupFieldAggressive;
	}

	QuoteButton getPairsUnwindFieldAggressive() {
		return pairsUnwindFieldAggressive;
	}

	QuoteButton getPairsSetupFieldPassive() {
		return pairsSetupFieldPassive;
	}

	QuoteButton getPairsUnwindFieldPassive() {
		return pairsUnwindFieldPassive;
	}

	QuoteButton getPairsSetupFieldLast() {
		return pairsSetupFieldLast;
	}

	QuoteButton getPairsUnwindFieldLast() {
		return pairsUnwindFieldLast;
	}

	JLabel getPairsSetupRuleLabel() {
		return this.pairsSetupRule;
	}

	JLabel getPairsUnwindRuleLabel() {
		return this.pairsUnwindRule;
	}

	/**
	 * Detaches the shared listener from every button; the prices and labels shown are left as they
	 * are.
	 */
	public void dispose() {
		removeListeners();
	}

	private void initListeners() {
		this.mouseListener = new MyMouseListener();
		this.pairsSetupFieldAggressive.addMouseListener(this.mouseListener);
		this.pairsUnwindFieldAggressive.addMouseListener(this.mouseListener);
		this.pairsSetupFieldPassive.addMouseListener(this.mouseListener);
		this.pairsUnwindFieldPassive.addMouseListener(this.mouseListener);
		this.pairsSetupFieldLast.addMouseListener(this.mouseListener);
		this.pairsUnwindFieldLast.addMouseListener(this.mouseListener);
	}

	private void removeListeners() {
		if (this.mouseListener != null) {
			this.pairsSetupFieldAggressive.removeMouseListener(this.mouseListener);
			this.pairsUnwindFieldAggressive.removeMouseListener(this.mouseListener);
			this.pairsSetupFieldPassive.removeMouseListener(this.mouseListener);
			this.pairsUnwindFieldPassive.removeMouseListener(this.mouseListener);
			this.pairsSetupFieldLast.removeMouseListener(this.mouseListener);
			this.pairsUnwindFieldLast.removeMouseListener(this.mouseListener);
		}
	}

	private void initComponents() {
		pairsSetupRule.setForeground(LAFSettings.getReadOnlyLabelColor());
		pairsUnwindRule.setForeground(LAFSettings.getReadOnlyLabelColor());
		CellConstraints cell = new CellConstraints();
		JPanel panel = this;

		// The columns are the label, a 2dlu gap, the price button, a 5dlu gap, and the rule label,
		// which fills and grows with a lower bound of 100. The rows are setup, a 1px spacer, and
		// unwind.
		panel.setLayout(new FormLayout("default, 2dlu, default, 5dlu, fill:[100,default]:grow", "default, 1px, default"));

		panel.add(pairsSetupLabel, cell.xy(1, 1));
		panel.add(pairsSetupFieldAggressive, cell.xy(3, 1));
		panel.add(pairsSetupRule, cell.xy(5, 1));

		panel.add(pairsUnwindLabel, cell.xy(1, 3));
		panel.add(pairsUnwindFieldAggressive, cell.xy(3, 3));
		panel.add(pairsUnwindRule, cell.xy(5, 3));
		setComponentNames();
	}

	private void setComponentNames() {
		this.pairsSetupFieldAggressive.setName("field.pairSetupPrice.aggressive");
		this.pairsUnwindFieldAggressive.setName("field.pairUnwindPrice.aggressive");
		this.pairsSetupFieldPassive.setName("field.pairSetupPrice.passive");
		this.pairsUnwindFieldPassive.setName("field.pairUnwindPrice.passive");
		this.pairsSetupFieldLast.setName("field.pairSetupPrice.last");
		this.pairsUnwindFieldLast.setName("field.pairUnwindPrice.last");
		this.pairsSetupRule.setName("field.pairSetupRule");
		this.pairsUnwindRule.setName("field.pairUnwindRule");
	}

	private void clear() {
		// A null price with the blank text " " also clears the stored price, so pressing a cleared
		// button does nothing.
		pairsSetupFieldAggressive.setPrice(null, " ");
		pairsUnwindFieldAggressive.setPrice(null, " ");
		pairsSetupFieldPassive.setPrice(null, " ");
		pairsUnwindFieldPassive.setPrice(null, " ");
		pairsSetupFieldLast.setPrice(null, " ");
		pairsUnwindFieldLast.setPrice(null, " ");
		pairsSetupRule.setText(" ");
		pairsUnwindRule.setText(" ");
	}

	/**
	 * Compute new setup/unwind limit prices.
	 * 
	 * @param mpair
	 * @param pairsRuleData
	 */
	public void updatePairSetupUnwind(MonitoredPair mpair, PairsScriptData pairsRuleData) {
		// The pair is stored before the null check, so it is remembered even when the display is
		// cleared.
		this.mpair = mpair;

		if (pairsRuleData == null) {
			clear();
			return;
		}

		// Check for all Legs' symbolData
		boolean haveAllSymbolData = true;
		// If any single leg lacks symbol data, the whole display is cleared and no pricing is
		// attempted.
		for (int leg = 0; leg < pairsRuleData.getLegCount(); leg++) {
			SymbolData legSD = pairsRuleData.getLegSymbolData(leg);
			if (legSD == null) {
				haveAllSymbolData = false;
				break;
			}
		}

		if (!haveAllSymbolData) {
			clear();
			return;
		}

		// ///////////////////////////////////////////////////////////////////////////////////
		// Compute Aggressive prices
		// ///////////////////////////////////////////////////////////////////////////////////

		double setup;
		double unwind;

		// evaluate our pairs formula
		setup = PairsPricer.calculateSetupPrice(pairsRuleData, Double.MAX_VALUE);
		// Double.MAX_VALUE is passed as the second argument and then compared against, so a result
		// equal to it is treated as "no price available".
		unwind = PairsPricer.calculateUnwindPrice(pairsRuleData, Double.MAX_VALUE);

		// Setting values at this point to display
		if (setup != Double.MAX_VALUE && unwind != Double.MAX_VALUE) {
			setup = PairsPricer.roundValue(setup, 4);
			unwind = PairsPricer.roundValue(unwind, 4);

			// The stored price is the four-place rounded value, while the shown text comes from
			// NumberFormatUtil.roundDoubleTo with the arguments 4 and 2.
			pairsSetupFieldAggressive.setPrice(setup, NumberFormatUtil.roundDoubleTo(setup, 4, 2));
			pairsUnwindFieldAggressive.setPrice(unwind, NumberFormatUtil.roundDoubleTo(unwind, 4, 2));

			// ///////////////////////////////////////////////////////////////////////////////////
			// Compute Passive prices
			// ///////////////////////////////////////////////////////////////////////////////////

			// evaluate our pairs formula
			setup = PairsPricer.calculateSetupPricePassive(pairsRuleData, Double.MAX_VALUE);
			unwind = PairsPricer.calculateUnwindPricePassive(pairsRuleData, Double.MAX_VALUE);

			// Setting values at this point to display
			if (setup != Double.MAX_VALUE && unwind != Double.MAX_VALUE) {
				setup = PairsPricer.roundValue(setup, 4);
				unwind = PairsPricer.roundValue(unwind, 4);

				pairsSetupFieldPassive.setPrice(setup, NumberFormatUtil.roundDoubleTo(setup, 4, 2));
				pairsUnwindFieldPassive.setPrice(unwind, NumberFormatUtil.roundDoubleTo(unwind, 4, 2));
			} else {
				pairsSetupFieldPassive.setPrice(null, " ");
				pairsUnwindFieldPassive.setPrice(null, " ");
			}

			// ///////////////////////////////////////////////////////////////////////////////////
			// Compute Last prices
			// ///////////////////////////////////////////////////////////////////////////////////

			setup = PairsPricer.calculateSetupPriceLast(pairsRuleData, Double.MAX_VALUE);
			unwind = PairsPricer.calculateUnwindPriceLast(pairsRuleData, Double.MAX_VALUE);

			// Setting values at this point to display
			if (setup != Double.MAX_VALUE && unwind != Double.MAX_VALUE) {
				setup = PairsPricer.roundValue(setup, 4);
				unwind = PairsPricer.roundValue(unwind, 4);

				pairsSetupFieldLast.setPrice(setup, NumberFormatUtil.roundDoubleTo(setup, 4, 2));
				pairsUnwindFieldLast.setPrice(unwind, NumberFormatUtil.roundDoubleTo(unwind, 4, 2));
			} else {
				pairsSetupFieldLast.setPrice(null, " ");
				pairsUnwindFieldLast.setPrice(null, " ");
			}
		} else {
			// Blanking these also drops their stored prices, so stale limits cannot be clicked.
			pairsSetupFieldAggressive.setPrice(null, " ");
			pairsUnwindFieldAggressive.setPrice(null, " ");
			pairsSetupFieldPassive.setPrice(null, " ");
			pairsUnwindFieldPassive.setPrice(null, " ");
			pairsSetupFieldLast.setPrice(null, " ");
			pairsUnwindFieldLast.setPrice(null, " ");
		}

		// ///////////////////////////////////////////////////////////////////////////////////
		// Update the formula display from the pair's handler
		// ///////////////////////////////////////////////////////////////////////////////////
		updateFormulaDisplay(pairsRuleData, mpair);
	}

	/**
	 * Update the formulas' display
	 * 
	 * @param pairsData
	 * @param inPair
	 */
	private void updateFormulaDisplay(PairsScriptData pairsData, MonitoredPair inPair) {
		String setupRuleJexl = null;
		String unwindRuleJexl = null;
		// get handler from mpair
		SyntheticSymbolHandler handler = inPair.getHandler();
		if (handler instanceof PairsSyntheticSymbolHandler) {
			PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler) handler;
			setupRuleJexl = pairsHandler.getPairsRule("SetupRuleDisplay", null);
			unwindRuleJexl = pairsHandler.getPairsRule("UnwindRuleDisplay", null);
		}
		pairsSetupRule.updateValues(setupRuleJexl, pairsData);
		pairsUnwindRule.updateValues(unwindRuleJexl, pairsData);
		// Invalidation makes the layout ask the labels for their size again after the text
		// changes, which RuleLabel caps.
		pairsSetupRule.invalidate();
		pairsUnwindRule.invalidate();

	}

	/**
	 * Clickable Button with price
	 */
	public class QuoteButton extends NColoredButton {
		/**
		 * Replaced in the constructor by setColumns; this default only applies before that call.
		 */
		private String minWidthString = " mmmmmm ";
		private Double price = null;
		private String priceStr = null;

		QuoteButton(int columns) {
			setFocusable(false);
			setColumns(columns);
			setBorderInsets(new Insets(3, 3, 4, 4));
			super.setText(" ");
		}

		/**
		 * Builds the string used to measure width. For example, 7 columns gives "mmmmmmm" plus two
		 * spaces, which is 9 characters.
		 */
		private void setColumns(int columns) {
			StringBuilder buf = new StringBuilder();
			for (int x = 0; x < columns; x++) {
				buf.append('m');
			}
			buf.append("  ");
			minWidthString = buf.toString();
		}

		@Override
		public void setText(String str) {
			// Null or empty text is normalised to a single space, which is also the marker for a
			// blank button.
			if (str == null || str.length() == 0) {
				str = " ";
			}

			// Blank text also clears the stored price, so any path that blanks the text makes
			// getPrice return null.
			if (" ".equals(str)) {
				priceStr = null;
				price = null;
			}
			super.setText(str);
		}

		public void setPrice(Double inPrice, String inPriceStr) {
			// NaN is handled like null, so priceStr becomes null and setText turns it into the
			// blank " ".
			if (inPrice == null || inPrice.isNaN()) {
				priceStr = null;
				price = null;
			} else {
				priceStr = inPriceStr;
				price = inPrice;
			}
			setText(priceStr);
		}

		public Double getPrice() {
			return price;
		}

		/**
		 * Override to keep width fixed (constant)
		 */
		@Override
		public Dimension getMinimumSize() {
			// The height comes from the superclass; only the width is raised to the measured width
			// of minWidthString.
			Dimension min = super.getMinimumSize();
			FontMetrics fm = getFontMetrics(getFont());
			int width = fm.stringWidth(minWidthString);
			if (min.width < width)
				min.width = width;
			return min;
		}

		/**
		 * Override to keep width fixed (constant)
		 */
		@Override
		public Dimension getPreferredSize() {
			// This applies the same width floor as getMinimumSize, so the preferred and minimum
			// widths agree when the text is shorter than the template.
			Dimension pref = super.getPreferredSize();
			FontMetrics fm = getFontMetrics(getFont());
			int width = fm.stringWidth(minWidthString);
			if (pref.width < width) {
				pref.width = width;
			}
			return pref;
		}
	}

	/**
	 * Handle mouse events on quote fields
	 */
	private class MyMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent me) {
			// A press with Alt held is ignored entirely, and no limit is set.
			if (me.isAltDown()) {
				return;
			}
			boolean isSetup = true;
			@SuppressWarnings("unused")
			String columnName = null;
			Double clickPrice = null;

			// The cast holds because this listener is only ever registered on the six
			// QuoteButtons.
			QuoteButton source = (QuoteButton) me.getSource();
			clickPrice = source.getPrice();

			if (source == pairsSetupFieldAggressive || source == pairsSetupFieldPassive || source == pairsSetupFieldLast) {
				columnName = "Bid";
				isSetup = true;
			} else if (source == pairsUnwindFieldAggressive || source == pairsUnwindFieldPassive || source == pairsUnwindFieldLast) {
				columnName = "Ask";
				isSetup = false;
			}

			// Setup and unwind buttons reach the same call; only a button currently holding a
			// price, inside a PairsTicket, triggers it.
			if (clickPrice != null && pairsTicket != null) {
				pairsTicket.setSpreadLimit(clickPrice, true);
			}
		}

		/**
		 * Get the synthetic SymbolData of the current pair
		 */
		@SuppressWarnings("unused")
		private SymbolData getSyntheticSymbolData() {
			// Returns null until updatePairSetupUnwind has stored a pair.
			SymbolData sd = null;
			if (mpair != null) {
				sd = mpair.getSyntheticSymbolData();
			}
			return sd;
		}

		/**
		 * Get my parent ILFrame.
		 */
		@SuppressWarnings("unused")
		private ILFrame getILFrame() {
			// The outer panel is passed so the lookup starts from this component rather than from
			// the listener.
			return View.getParentILFrame(PairsLimitButtons.this);
		}
	}

	private static class RuleLabel extends PairsRuleLabel {
		/**
		 * The width cap is a base of 200 passed through ScaleUtil.deriveSize.
		 */
		int defaultWidth = ScaleUtil.deriveSize(200);

		RuleLabel(String ruleName, boolean isDisplayStringRule) {
			super(ruleName, isDisplayStringRule);
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			// Long rule text is capped at defaultWidth rather than widening the panel; narrower
			// text keeps its natural width.
			if (pref.width > defaultWidth) {
				pref.width = defaultWidth;
			}
			return pref;
		}

		@Override
		public Dimension getMinimumSize() {
			// The minimum size equals the capped preferred size, so the layout cannot squeeze the
			// label below it.
			return getPreferredSize();
		}
	}

}
