/*
 * Checks a multi-leg spread against save rules and appends the failure message of each broken rule
 * to a caller's error list. Each rule is a stateless anonymous MLSSaveConditions.Rule held in a
 * static constant; the leg-type rule is checked for every spread, and the spread's getExDest value
 * picks at most one further rule set, Roll, Basket or Spreader. Both public entry points build a
 * short-lived instance whose isHTML flag chooses between plain and HTML messages. The instance
 * then runs the common rules before the strategy rules, so common messages come first in the list.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Save rules for GS multi-leg spreads: common leg type rules plus rules
 * specific to the Roll, Basket and Spreader strategies.
 */

public class GSMLSSaveConditions {

	private final MLSEditPanel panel;
	/**
	 * Chooses getHTMLFailureMessage over getFailureMessage when collecting messages; the
	 * no-argument constructor sets it false.
	 */
	private final boolean isHTML;

	private static final List<Integer> OPTION_INSTRUMENT_TYPES = new ArrayList<Integer>();
	/**
	 * These lists are filled once in the static block below and are only read afterwards, through
	 * contains.
	 */
	private static final List<Integer> SUPPORTED_INSTRUMENT_TYPES;
	private static final List<Integer> ROLL_LEG1_INSTRUMENT_TYPES;
	private static final List<Integer> ROLL_LEG2_INSTRUMENT_TYPES;

	static {
		OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(2));
		OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(3));
		OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(7));
		OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(9));
		OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(18));

		SUPPORTED_INSTRUMENT_TYPES = new ArrayList<Integer>();
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(0));
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(14));
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(15));
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(17));
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(19));
		SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(20));

		// Every type allowed here and in ROLL_LEG2_INSTRUMENT_TYPES is also in
		// SUPPORTED_INSTRUMENT_TYPES. A Roll spread that passes the Roll leg rule can therefore
		// still fail the common rule only through a leg other than its two.
		ROLL_LEG1_INSTRUMENT_TYPES = new ArrayList<Integer>();
		ROLL_LEG1_INSTRUMENT_TYPES.add(Integer.valueOf(14));
		ROLL_LEG1_INSTRUMENT_TYPES.add(Integer.valueOf(15));
		ROLL_LEG1_INSTRUMENT_TYPES.add(Integer.valueOf(17));
		ROLL_LEG1_INSTRUMENT_TYPES.add(Integer.valueOf(20));

		ROLL_LEG2_INSTRUMENT_TYPES = new ArrayList<Integer>();
		ROLL_LEG2_INSTRUMENT_TYPES.add(Integer.valueOf(0));
		ROLL_LEG2_INSTRUMENT_TYPES.add(Integer.valueOf(19));
	}

	/**
	 * Fails if any leg has an InstrumentType outside SUPPORTED_INSTRUMENT_TYPES. Legs with no
	 * InstrumentType are skipped. For example, types 0, null and 14 pass, while 0 and 2 fail.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> SUPPORTED_LEG_TYPES = new MLSSaveConditions.Rule<MultiLegSpread>() {
		@Override
		public boolean apply(final MultiLegSpread spread) {

			boolean hasValidLegTypes = true;

			for (int i = 0; i < spread.getLegCount(); i++) {
				final Integer instrumentType = (Integer) spread.getAttribute(i, "InstrumentType");
				// The loop does not stop on a bad leg; once set false the flag never returns to
				// true, so the result is the same.
				if (instrumentType != null && !SUPPORTED_INSTRUMENT_TYPES.contains(instrumentType)) {
					hasValidLegTypes = false;
				}
			}

			return hasValidLegTypes;
		}

		@Override
		public String getFailureMessage() {
			return "Only futures or future spread legs are currently supported";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Only futures or future spread legs are currently supported";
		}

		@Override
		public String toString() {
			return "Futures or Future Spread legs supported";
		}
	};

	/**
	 * Counts legs whose PrimaryLeg attribute equals the exact string "True". Zero or one such leg
	 * passes, and two or more fail. A Boolean value or "true" in lower case is not counted.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> BASKET_PRIMARY_LEG = new MLSSaveConditions.Rule<MultiLegSpread>() {
		@Override
		public boolean apply(final MultiLegSpread spread) {
			int primaryLegCount = 0;
			for (int i = 0; i < spread.getLegCount(); i++) {
				final Object isLeading = spread.getAttribute(i, "PrimaryLeg");
				if (isLeading != null && isLeading.equals("True")) {
					primaryLegCount++;
				}
			}

			return primaryLegCount > 1 ? false : true;
		}

		@Override
		public String getFailureMessage() {
			return "Basket strategy can only have one Primary Leg";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Basket strategy can only have one Primary Leg";
		}

		@Override
		public String toString() {
			return "Basket strategy Primary Leg";
		}
	};

	/**
	 * A missing rate fails. A Double passes only if it lies in the inclusive range 0.01 to 100, so
	 * 0.005 fails and 100.0 passes. A value of any other type passes without a range check.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> BASKET_TARGET_RATE_RANGE = new MLSSaveConditions.Rule<MultiLegSpread>() {

		@Override
		public boolean apply(final MultiLegSpread spread) {
			final Object targetRate = spread.getAttribute("TargetParticipationRate");
			if (targetRate == null) {
				return false;
			} else if (targetRate instanceof Double) {
				double value = (Double) targetRate;
				if (value < 0.01 || value > 100.0) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String getFailureMessage() {
			return "Basket strategy Target Participation Rate is required and must be 0.01 to 100";
		}

		@Override
		public String getHTMLFailureMessage() {
			return getFailureMessage();
		}

		@Override
		public String toString() {
			return "Basket strategy Target Participation Rate";
		}
	};

	/**
	 * Needs exactly two legs: leg 0's type must be in ROLL_LEG1_INSTRUMENT_TYPES and leg 1's in
	 * ROLL_LEG2_INSTRUMENT_TYPES. A missing type on either leg passes. Order matters: types 14
	 * then 0 pass, but 0 then 14 fail.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> ROLL_STRATEGY_LEG_REQUIREMENTS = new MLSSaveConditions.Rule<MultiLegSpread>() {

		@Override
		public boolean apply(final MultiLegSpread spread) {
			boolean hasValidLegs = true;

			if (spread.getLegCount() != 2) {
				hasValidLegs = false;
			} else {
				final Integer instrumentType1 = (Integer) spread.getAttribute(0, "InstrumentType");
				final Integer instrumentType2 = (Integer) spread.getAttribute(1, "InstrumentType");
				if (instrumentType1 != null && !ROLL_LEG1_INSTRUMENT_TYPES.contains(instrumentType1)) {
					hasValidLegs = false;
				}
				if (instrumentType2 != null && !ROLL_LEG2_INSTRUMENT_TYPES.contains(instrumentType2)) {
					hasValidLegs = false;
				}
			}

			return hasValidLegs;
		}

		@Override
		public String getFailureMessage() {
			return "Roll strategy supports 2 legs: Leg 1 a futures spread, Leg 2 a futures outright";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Roll strategy supports 2 legs: Leg 1 a futures spread, Leg 2 a futures outright";
		}

		@Override
		public String toString() {
			return "Roll Strategy leg requirements";
		}
	};

	/**
	 * Passes when either attribute is absent. Otherwise the decimal count that
	 * MultiLegSpread.getTickSizeDecimals derives from the tick size's Double.toString form must
	 * not exceed Decimals. The casts throw ClassCastException if the attributes hold other types.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> SPREADER_NUM_DECIMAL_VS_TICK_SIZE = new MLSSaveConditions.Rule<MultiLegSpread>() {

		@Override
		public boolean apply(final MultiLegSpread spread) {
			final Integer numDecimals = (Integer) spread.getAttribute("Decimals");
			final Double tickSizeDbl = (Double) spread.getAttribute("Tick_Size");

			if (tickSizeDbl != null && numDecimals != null) {
				final String tickSizeStr = tickSizeDbl.toString();
				return MultiLegSpread.getTickSizeDecimals(tickSizeStr) <= numDecimals;
			} else {
				return true;
			}
		}

		@Override
		public String getFailureMessage() {
			return "Tick Size has more decimal precision than No. Decimal";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Tick Size has more decimal precision than No. Decimal";
		}

		@Override
		public String toString() {
			return "Tick Size Matches Decimal Precision";
		}

	};

	/**
	 * Passes when Base_Ccy's toString is non-empty. A string of spaces counts as non-empty and
	 * passes.
	 */
	private static final MLSSaveConditions.Rule<MultiLegSpread> BASE_CCY = new MLSSaveConditions.Rule<MultiLegSpread>() {

		@Override
		public boolean apply(final MultiLegSpread spread) {
			final Object baseCcy = spread.getAttribute("Base_Ccy");
			if (baseCcy != null && !baseCcy.toString().isEmpty()) {
				return true;
			}
			return false;
		}

		@Override
		public String getFailureMessage() {
			return getHTMLFailureMessage();
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Base Currency cannot be blank.";
		}

		@Override
		public String toString() {
			return "Spread has base currency";
		}
	};

	/**
	 * ImmutableSet.of rejects null elements, so these sets must stay below the rule constants they
	 * hold. Otherwise the rules would still be null when the sets are built during class
	 * initialisation. Iteration follows insertion order, which fixes the order of messages within
	 * a set.
	 */
	private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> COMMON_RULES = ImmutableSet.of(SUPPORTED_LEG_TYPES);
	private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> ROLL_RULES = ImmutableSet.of(ROLL_STRATEGY_LEG_REQUIREMENTS);
	private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> BASKET_RULES = ImmutableSet.of(BASKET_PRIMARY_LEG, BASKET_TARGET_RATE_RANGE);
	private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> SPREADER_RULES = ImmutableSet.of(SPREADER_NUM_DECIMAL_VS_TICK_SIZE, BASE_CCY);

	/**
	 * Validates the spread without an edit panel; messages are plain text.
	 */
	public static void validateSpread(final MultiLegSpread spread, final boolean isUpdate, final List<String> errors,
			final List<String> warnings) {
		// Uses the no-argument constructor, so isHTML is false and plain-text messages are
		// collected.
		GSMLSSaveConditions saver = new GSMLSSaveConditions(); // non-ui construct
		errors.addAll(saver.getCommonRuleViolations(spread, isUpdate));
		errors.addAll(saver.getStrategySpecificViolations(spread));
	}

	/**
	 * Validates the spread of the given edit panel.
	 * 
	 * @param panel
	 *            The panel whose spread is validated. If null, or if it has
	 *            no spread, nothing is validated.
	 * @param isHTML
	 *            Whether you want the dialog messages in HTML or not
	 * @param errors
	 *            Returns the messages of the rules violated
	 * @param warnings
	 *            Not used
	 */
	public static void validateEditPanelSpread(final MLSEditPanel panel, final boolean isHTML, final List<String> errors,
			final List<String> warnings) {

		// A null panel or a panel with no spread leaves errors untouched.
		MultiLegSpread spread = null;
		if (panel != null) {
			spread = panel.getSpread();
		}
		if (spread != null) {
			GSMLSSaveConditions saver = new GSMLSSaveConditions(panel, isHTML);
			// Passes false for isUpdate.
			errors.addAll(saver.getCommonRuleViolations(spread, false));
			errors.addAll(saver.getStrategySpecificViolations(spread));
		}
	}

	private GSMLSSaveConditions() {
		panel = null;
		isHTML = false;
	}

	private GSMLSSaveConditions(final MLSEditPanel panel, final boolean isHTML) {
		this.panel = panel;
		this.isHTML = isHTML;
	}

	/**
	 * Runs every rule in COMMON_RULES and returns the chosen message of each failing rule. A null
	 * spread yields an empty list.
	 */
	private final List<String> getCommonRuleViolations(final MultiLegSpread spread, boolean isUpdate) {
		List<String> list = Lists.newArrayList();
		if (spread != null) {
			for (MLSSaveConditions.Rule<MultiLegSpread> rule : COMMON_RULES) {
				if (!rule.apply(spread)) {
					list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
				}
			}
		}
		return list;
	}

	/**
	 * Matches getExDest case-insensitively against Roll, Basket and Spreader; the names are
	 * distinct, so at most one set is chosen. A null or unknown strategy returns an empty list.
	 * For a Basket spread with two primary legs and no target rate, both Basket messages are
	 * returned, primary-leg first.
	 */
	private final List<String> getStrategySpecificViolations(final MultiLegSpread spread) {
		Set<MLSSaveConditions.Rule<MultiLegSpread>> ruleSet = null;
		final List<String> list = Lists.newArrayList();
		final String strategy = spread.getExDest();
		if ("Roll".equalsIgnoreCase(strategy)) {
			ruleSet = ROLL_RULES;
		}
		if ("Basket".equalsIgnoreCase(strategy)) {
			ruleSet = BASKET_RULES;
		}
		if ("Spreader".equalsIgnoreCase(strategy)) {
			ruleSet = SPREADER_RULES;
		}

		if (ruleSet == null || ruleSet.isEmpty()) {
			return list;
		}

		for (MLSSaveConditions.Rule<MultiLegSpread> rule : ruleSet) {
			if (!rule.apply(spread)) {
				list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
			}
		}
		return list;
	}
}
