/*
 * Validates a multi-leg spread before it is saved, producing blocking error messages and
 * non-blocking warning messages. Each check is a Rule whose apply returns false on a violation and
 * which supplies a plain or HTML failure message; the rules are grouped into immutable sets. Two
 * static entry points each build a fresh instance and append results to lists the caller supplies:
 * one validates a bare spread with plain-text messages, the other reads the spread and Swing
 * controls from an edit panel. Errors come from the common set, then from a set chosen by the
 * spread's ex-destination, then from strategy rules; warnings come from a separate set.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions.Rule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class JPMMLSSaveConditions {

	/**
	 * Concatenates its parts with no separator; used to assemble failure messages from fixed
	 * fragments.
	 */
	private static final Joiner BJOINER = Joiner.on("");

	/**
	 * Source of the spread and of the Swing controls on the panel path; null when a bare spread is
	 * validated, in which case getPanelSpread returns null.
	 */
	private final MLSEditPanel panel;
	/**
	 * Selects the message each failed rule contributes: getHTMLFailureMessage when true,
	 * getFailureMessage otherwise. The bare-spread path always uses false.
	 */
	private final boolean isHTML;

	/**
	 * Instrument type codes that count as option legs, matched as exact strings against each leg's
	 * InstrumentType attribute.
	 */
	private static final String [] OPTION_INSTRUMENT_TYPES_ARRAY = {"2", "3", "7", "9", "18"};
	/**
	 * List form used for contains lookups by the futures-template and options-template rules.
	 */
	private static final List<String> OPTION_INSTRUMENT_TYPES = new ArrayList<> (Arrays.asList(OPTION_INSTRUMENT_TYPES_ARRAY));

	/**
	 * Runs the error groups in a fixed order and appends without clearing, so the caller's lists
	 * may already hold entries. Warnings come from OPTIONAL_HTML, whose rules read everything from
	 * spread attributes because there is no panel here; messages are plain text since isHTML is
	 * false.
	 */
	public static void validateSpread(MultiLegSpread spread, boolean isUpdate, List<String> errors, List<String> warnings){
		JPMMLSSaveConditions saver = new JPMMLSSaveConditions();
		errors.addAll(saver.getCommonRuleViolations(spread, isUpdate));
		errors.addAll(saver.getOilSharesViolations(spread));
		errors.addAll(saver.getUSBasisViolations(spread));
		errors.addAll(saver.getUSBasisFlyViolations(spread));
		errors.addAll(saver.getStrategySpecificViolations(spread));
		warnings.addAll(saver.getWarningsHTML(spread));
	}

	/**
	 * Panel counterpart of validateSpread: the no-argument getters pull the spread from the panel,
	 * and warnings come from OPTIONAL, whose rules also read the panel's spinners. The caller
	 * chooses the message format.
	 */
	public static void validateEditPanelSpread(MLSEditPanel panel, boolean isHTML, List<String> errors, List<String> warnings){
		JPMMLSSaveConditions saver = new JPMMLSSaveConditions(panel, isHTML);
		errors.addAll(saver.getCommonRuleViolations());
		errors.addAll(saver.getOilSharesViolations());
		errors.addAll(saver.getUSBasisViolations());
		errors.addAll(saver.getUSBasisFlyViolations());
		errors.addAll(saver.getStrategySpecificViolations());
		warnings.addAll(saver.getWarnings());
	}

	private final List<String> getStrategySpecificViolations() {
		return getStrategySpecificViolations(getPanelSpread());
	}

	/**
	 * Only the Yield Difference strategy has extra rules; for any other spread ruleSet stays null
	 * and the guard below returns an empty list.
	 */
	private final List<String> getStrategySpecificViolations(MultiLegSpread spread) {

		Set<Rule<MultiLegSpread>> ruleSet = null;
		List<String> list = Lists.newArrayList();

		if (isYieldDifferenceStrategy(spread)){
			ruleSet = YIELD_DIFFERENCE_RULES;
		}

		if (ruleSet == null || ruleSet.isEmpty()){
			return list;
		}

		for (Rule<MultiLegSpread> rule: ruleSet){
			if (!rule.apply(spread)){
				list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
			}
		}

		return list;
	}

	/**
	 * Returns a modifiable LinkedHashSet copy of the common rules in their declared order, so
	 * callers can change it without touching the shared immutable set.
	 */
	public static final Set<Rule<MultiLegSpread>> getMandatory(){
		return Sets.newLinkedHashSet(JPM_COMMON_RULES);
	}

	/**
	 * Used by validateSpread: no panel and plain-text messages.
	 */
	private JPMMLSSaveConditions(){
		this.panel = null;
		this.isHTML = false;
	}

	private JPMMLSSaveConditions(MLSEditPanel panel, boolean isHTML){
		this.panel = panel;
		this.isHTML = isHTML;
	}

	/**
	 * Reads the spread from the panel at call time, so each getter sees the panel's current
	 * spread; null when there is no panel.
	 */
	private MultiLegSpread getPanelSpread() {
		MultiLegSpread spread = null;
		if (panel != null){
			spread = panel.getSpread();
		}

		return spread;
	}

	private final List<String> getCommonRuleViolations(){
		return getCommonRuleViolations(getPanelSpread(), false);
	}

	/**
	 * A null spread yields no errors. Each failing rule adds one message in the set's declared
	 * order, so one spread can produce several common errors at once.
	 */
	private final List<String> getCommonRuleViolations(MultiLegSpread spread, boolean isUpdate){
		List<String> list = Lists.newArrayList();

		if (spread != null){
			for (Rule<MultiLegSpread> rule: JPM_COMMON_RULES){
				if (!rule.apply(spread)){
					list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
				}
			}
		}

		return list;
	}

	private final List<String> getOilSharesViolations(){
		return getOilSharesViolations(getPanelSpread());
	}

	/**
	 * Runs only when the ex-destination equals OILSHARES ignoring case; otherwise, or for a null
	 * spread, the list stays empty. The US Basis and US Basis Fly getters follow the same pattern
	 * with their own names, and one ex-destination matches at most one of the three, so at most
	 * one of these groups contributes.
	 */
	private final List<String> getOilSharesViolations(MultiLegSpread spread){
		List<String> list = Lists.newArrayList();

		if (spread != null && "OILSHARES".equalsIgnoreCase(spread.getExDest())){
			for (Rule<MultiLegSpread> rule: OILSHARES_RULES){
				if (!rule.apply(spread)){
					list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
				}
			}
		}

		return list;
	}

	private final List<String> getUSBasisViolations(){
		return getUSBasisViolations(getPanelSpread());
	}

	private final List<String> getUSBasisViolations(MultiLegSpread spread){
		List<String> list = Lists.newArrayList();

		if (spread != null && "US Basis".equalsIgnoreCase(spread.getExDest())){
			for (Rule<MultiLegSpread> rule: US_BASIS_RULES){
				if (!rule.apply(spread)){
					list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
				}
			}
		}

		return list;
	}

	private final List<String> getUSBasisFlyViolations(){
		return getUSBasisFlyViolations(getPanelSpread());
	}

	private final List<String> getUSBasisFlyViolations(MultiLegSpread spread){
		List<String> list = Lists.newArrayList();

		if (spread != null && "US Basis Fly".equalsIgnoreCase(spread.getExDest())){
			for (Rule<MultiLegSpread> rule: US_BASIS_FLY_RULES){
				if (!rule.apply(spread)){
					list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
				}
			}
		}

		return list;
	}

	/**
	 * Feeds the panel to each warning rule; these rules dereference the panel, and this method is
	 * called only from validateEditPanelSpread.
	 */
	private final List<String> getWarnings(){
		List<String> list = Lists.newArrayList();
		for (Rule<MLSEditPanel> rule: OPTIONAL){
			if (!rule.apply(panel)){
				list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
			}
		}
		return list;
	}

	/**
	 * Warning counterpart for the bare-spread path; the rules read attributes such as Tick_Size,
	 * Decimals and Manage_Legging from the spread rather than from panel controls.
	 */
	private final List<String> getWarningsHTML(MultiLegSpread spread){
		List<String> list = Lists.newArrayList();
		for (Rule<MultiLegSpread> rule: OPTIONAL_HTML){
			if (!rule.apply(spread)){
				list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
			}
		}
		return list;
	}

	/**
	 * True only when the destination is JPM-MLS and the ex-destination is Yield Difference, both
	 * compared ignoring case. Used both to pick the strategy rules and to relax the FX rate
	 * warnings.
	 */
	private static boolean isYieldDifferenceStrategy(MultiLegSpread spread){
		boolean isYieldDifference = false;
		String dest = spread.getDest();
		String exDest = spread.getExDest();
		if ("JPM-MLS".equalsIgnoreCase(dest) && "Yield Difference".equalsIgnoreCase(exDest)){
			isYieldDifference = true;
		}
		return isYieldDifference;
	}

	private static final Rule<MultiLegSpread> POSITIVE_RATIO = new Rule<MultiLegSpread>(){

		@Override
		public boolean apply(MultiLegSpread spread) {
			// Every leg needs a non-null ratio strictly above zero: ratios 1 and 0.5 pass, while 0
			// or -1 on any leg fails. A spread with no legs passes.
			for (int i = 0; i < spread.getLegCount(); i++){
				BigDecimal ratio = spread.getLegRatio(i);
				if (ratio == null || ratio.compareTo(BigDecimal.ZERO) <= 0)
					return false;
			}
			return true;
		}

		@Override
		public String getFailureMessage() {
			return "Ratio must be a positive number.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>Ratio</b> must be a positive number.";
		}

		@Override
		public String toString(){
			return "Positive Ratio";
		}
	};

	private static final Rule<MLSEditPanel> DECIMAL_PRECISION = new Rule<MLSEditPanel>(){

		@Override
		public boolean apply(MLSEditPanel input) {

			// Compares the decimal count getTickSizeDecimals derives from the Tick_Size attribute
			// with the # Decimals spinner: if it returns 3 and the spinner shows 2, then 3 <= 2 is
			// false and the warning is added. The spinner value must be an Integer for the int
			// cast.
			MultiLegSpread spread = input.getSpread();
			String tickSize = (String)spread.getAttribute("Tick_Size");

			int numDecimals = (int) input.spnDecimals.getValue();
			return MultiLegSpread.getTickSizeDecimals(tickSize) <= numDecimals;
		}

		@Override
		public String getFailureMessage() {
			return BJOINER.join("Tick Size", " has more decimal precision than ", "# Decimals", ".");
		}

		@Override
		public String getHTMLFailureMessage() {
			return BJOINER.join("<b>", "Tick Size", "</b> has more decimal precision than<b> ", "# Decimals", "</b>.");
		}

		@Override
		public String toString(){
			return "Tick Size Matches Decimal Precision";
		}
	};

	private static final Rule<MultiLegSpread> DECIMAL_PRECISION_HTML = new Rule<MultiLegSpread>(){

		@Override
		public boolean apply(MultiLegSpread spread) {

			// Same check without a panel: the decimal count comes from the Decimals attribute,
			// which must hold an Integer, since casting an Object to int unboxes it and throws on
			// null or on another type.
			String tickSize = (String)spread.getAttribute("Tick_Size");
			int numDecimals = (int) spread.getAttribute("Decimals");
			return MultiLegSpread.getTickSizeDecimals(tickSize) <= numDecimals;
		}

		@Override
		public String getFailureMessage() {
			return BJOINER.join("Tick Size", " has more decimal precision than ", "# Decimals", ".");
		}

		@Override
		public String getHTMLFailureMessage() {
			return BJOINER.join("<b>", "Tick Size", "</b> has more decimal precision than<b> ", "# Decimals", "</b>.");
		}

		@Override
		public String toString(){
			return "Tick Size Matches Decimal Precision";
		}
	};

    private static final Rule<MLSEditPanel> STOP_LOSS_TICKS = new Rule<MLSEditPanel>() {

        @Override
        public boolean apply(MLSEditPanel panel) {
            // Panels without these spinners have nothing to compare, so the rule passes.
            if (panel.spnStopLossTicks == null || panel.spnLegOutTicks == null) {
                return true;
            }

            // A disabled stop-loss spinner skips the check.
            if (!panel.spnStopLossTicks.isEnabled()) {
                return true;
            }

            int stopLossTicks = (int) panel.spnStopLossTicks.getValue();
            int legOutTicks = (int) panel.spnLegOutTicks.getValue();

            // Leg-out ticks must be at least the stop-loss ticks: 5 and 5 pass, while stop loss 5
            // with leg out 3 gives 3 >= 5, which is false, and a warning.
            return legOutTicks >= stopLossTicks;
        }

		@Override
		public String getFailureMessage() {
			return BJOINER.join("Leg Out Ticks", " are less than ", "Stop Loss Ticks", ".");
		}

		@Override
		public String getHTMLFailureMessage() {
			return BJOINER.join("<b>", "Leg Out Ticks", "</b> are less than <b> ", "Stop Loss Ticks", "</b>.");
		}

        @Override
        public String toString() {
            return "Leg Out Ticks >= Stop Loss Ticks";
        }
    };

    private static final Rule<MultiLegSpread> STOP_LOSS_TICKS_HTML = new Rule<MultiLegSpread>() {

        @Override
        public boolean apply(MultiLegSpread spread) {

            // Spreads missing either tick attribute pass.
            if (spread.getAttribute("Stop_Loss_Ticks") == null || spread.getAttribute("Leg_Out_Ticks") == null) {
                return true;
            }

            // The tick comparison is made only when Manage_Legging equals one of these two
            // stop-loss labels exactly, case included; any other value, including null, passes.
            Object mlAttr = spread.getAttribute("Manage_Legging");
			boolean stopLossEnabled =
					"Stop Loss w/ Time Limit".equals(mlAttr) ||
					"Stop Loss Only".equals(mlAttr);

			if (!stopLossEnabled) {
				return true;
			}

			// Both attributes must hold Integers for the casts; the comparison then matches the
			// panel rule.
			int stopLossTicks = (int) spread.getAttribute("Stop_Loss_Ticks");
			int legOutTicks = (int) spread.getAttribute("Leg_Out_Ticks");

            return legOutTicks >= stopLossTicks;
        }

		@Override
		public String getFailureMessage() {
			return BJOINER.join("Pay Up Ticks are less than ", "Stop Loss Ticks", ".");
		}

		@Override
		public String getHTMLFailureMessage() {
			return BJOINER.join("<b>Pay Up Ticks </b> are less than <b> ", "Stop Loss Ticks", "</b>.");
		}

        @Override
        public String toString() {
            return "Leg Out Ticks >= Stop Loss Ticks";
        }
    };

    private static final Rule<MLSEditPanel> FX_WARNING = new Rule<MLSEditPanel>() {

    	// Written by apply and read by the message methods, so the text chosen reflects the spread
    	// most recently checked; the rule is one static instance that every caller shares.
    	boolean isYieldDifference = false;

        @Override
        public boolean apply(MLSEditPanel panel) {

            MultiLegSpread spread = panel.getSpread();
            isYieldDifference = isYieldDifferenceStrategy(spread);
            for (int i = 0; i < spread.getLegCount(); i++){
                Object attribute = spread.getAttribute(i, "FX_Rate");
                if (attribute != null){
                    String fxRateStr = attribute.toString();
                    if (!"PClose".equals(fxRateStr) && !"Last+".equals(fxRateStr)){
                    	if (!isYieldDifference){
                    		return false;
                    	}else{
	                    	Double dbl = MLSDestProvider.toDoubleValue(fxRateStr, null);
	                    	if (dbl == null || dbl.doubleValue() != 1.0d){
	                    		return false;
	                    	}
                    	}
                    }
                }
            }
            return true;
        }

		@Override
		public String getFailureMessage() {
			// Yield Difference spreads get the shorter prompt, since apply accepts a fixed rate of
			// 1.0 for them.
			if (isYieldDifference){
				return "Please validate leg FX Rates. \nFX Rates may move substantially before orders are sent.";
			}
			return "FX rates are not set to PClose.\r\n" +
					"FX rates may move substantially before orders are sent.\n" +
					"Selecting PClose will ensure a rate close to market that is consistent throughout a trading day.";
		}

		@Override
		public String getHTMLFailureMessage() {
			if (isYieldDifference){
				return "Please validate leg FX Rates. <br>FX rates may move substantially before orders are sent.";
			}
			return BJOINER.join("<b>FX rates</b> are not set to <b>PClose or Last+.</b><p>",
						"FX rates may move substantially before orders are sent.<br>",
						"Selecting <b>PClose or Last+</b> will ensure a rate close to market that is consistent throughout a trading day.");
		}

        @Override
        public String toString() {
            return "FX Rates Warning";
        }
    };

    private static final Rule<MultiLegSpread> FX_WARNING_HTML = new Rule<MultiLegSpread>() {

    	// Same logic as FX_WARNING but takes the spread directly; this field likewise carries the
    	// last apply result into the message methods.
    	boolean isYieldDifference = false;

        @Override
        public boolean apply(MultiLegSpread spread) {

            isYieldDifference = isYieldDifferenceStrategy(spread);
            for (int i = 0; i < spread.getLegCount(); i++){
                Object attribute = spread.getAttribute(i, "FX_Rate");
                if (attribute != null){
                    String fxRateStr = attribute.toString();
                    if (!"PClose".equals(fxRateStr) && !"Last+".equals(fxRateStr)){
                    	if (!isYieldDifference){
                    		return false;
                    	}else{
	                    	Double dbl = MLSDestProvider.toDoubleValue(fxRateStr, null);
	                    	if (dbl == null || dbl.doubleValue() != 1.0d){
	                    		return false;
	                    	}
                    	}
                    }
                }
            }
            return true;
        }

		@Override
		public String getFailureMessage() {
			if (isYieldDifference){
				return "Please validate leg FX Rates. FX Rates may move substantially before orders are sent.";
			}
			return "FX rates are not set to PClose. " +
					"FX rates may move substantially before orders are sent. " +
					"Selecting PClose will ensure a rate close to market that is consistent throughout a trading day.";
		}

		@Override
		public String getHTMLFailureMessage() {
			if (isYieldDifference){
				return "Please validate leg FX Rates. <br>FX rates may move substantially before orders are sent.";
			}
			return BJOINER.join("<b>FX rates</b> are not set to <b>PClose or Last+.</b><p>",
						"FX rates may move substantially before orders are sent.<br>",
						"Selecting <b>PClose or Last+</b> will ensure a rate close to market that is consistent throughout a trading day.");
		}

        @Override
        public String toString() {
            return "FX Rates Warning";
        }
    };

    private static final  Rule<MLSEditPanel> RATIO_ALL_SAME_SIDE_WARNING = new Rule<MLSEditPanel>() {

          @Override
          public boolean apply(MLSEditPanel panel) {
              MultiLegSpread spread = panel.getSpread();
              // Applies only when the ex-destination is exactly Ratio, case included; every other
              // spread passes.
              if (spread.getExDest().compareTo("Ratio") != 0)
                 return true;

              // The first leg's side is the reference, and the rule passes as soon as a later leg
              // has a different side that is not the Add New... placeholder. Sides BUY, BUY, Add
              // New... return false and raise the warning, as does a spread with one leg or none.
              String firstSide = null;
              for (int i = 0; i < spread.getLegCount(); i++) {
                 String side = spread.getAttribute(i, "Side").toString();
                 if (firstSide == null)
                    firstSide = side;
                 else if (side.compareTo("Add New...") != 0
                       && side.compareTo(firstSide) != 0)
                    return true;
              }

              return false;
           }

           @Override
           public String getFailureMessage() {
              return "Ratio spreads cannot be priced if all leg sides are the same.";
           }

           @Override
           public String getHTMLFailureMessage() {
              // Wraps the whole plain message in bold.
              return "<b>" + getFailureMessage() + "</b>";
           }

           @Override
           public String toString() {
              return "Ratio has legs on different sides";
           }
     };
     private static final Rule<MultiLegSpread> RATIO_ALL_SAME_SIDE_WARNING_HTML = new Rule<MultiLegSpread>() {
           @Override
           public boolean apply(MultiLegSpread spread) {
               // Identical to the panel version except that it receives the spread directly.
               if (spread.getExDest().compareTo("Ratio") != 0)
                   return true;

                   String firstSide = null;
                   for (int i = 0; i < spread.getLegCount(); i++) {
                      String side = spread.getAttribute(i, "Side").toString();
                      if (firstSide == null)
                         firstSide = side;
                      else if (side.compareTo("Add New...") != 0
                            && side.compareTo(firstSide) != 0)
                         return true;
                   }

                   return false;
           }

           @Override
           public String getFailureMessage() {
              return "Ratio spreads cannot be priced if all leg sides are the same.";
           }

           @Override
           public String getHTMLFailureMessage() {
              return "<b>" + getFailureMessage() + "</b>";
           }

           @Override
           public String toString() {
              return "Ratio has legs on different sides";
           }
     };

     private static final Rule<MultiLegSpread> BASE_CCY = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread spread) {
			// Fails when Base_Ccy is absent or its string form is empty.
			Object baseCcy = spread.getAttribute("Base_Ccy");
			if (baseCcy == null || baseCcy.toString().isEmpty())
				return false;
			else
				return true;
		}

		@Override
		public String getFailureMessage() {
			// Plain and HTML text are the same because this message has no markup.
			return getHTMLFailureMessage();
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Base Currency cannot be blank.";
		}

		@Override
		public String toString(){
			return "Spread has base currency";
		}
	};

	private static final Rule<MultiLegSpread> AT_LEAST_ONE_LEAD_LEG = new Rule<MultiLegSpread>() {

			@Override
			public boolean apply(MultiLegSpread spread) {
				for (int i = 0; i < spread.getLegCount(); i++) {
					// Passes on the first leg whose LeadingLeg attribute equals the String Y; case
					// matters, and a spread with no legs fails.
					Object isLeading = spread.getAttribute(i, "LeadingLeg");
					if (isLeading != null && isLeading.equals("Y"))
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
				return "Spread must have at least one Lead Leg.";
			}

			@Override
			public String toString(){
				return "Spread has at least one leading leg";
			}
	};

	private static final Rule<MultiLegSpread> REGION = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread spread) {
			// Fails when Region is absent or empty; the message calls it Server.
			Object attr = spread.getAttribute("Region");
			if (attr == null || attr.toString().isEmpty())
				return false;
			else
				return true;
		}

		@Override
		public String getFailureMessage() {
			return getHTMLFailureMessage();
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Server cannot be blank.";
		}

		@Override
		public String toString(){
			return "Spread has Server";
		}
	};

	private static final Rule<MultiLegSpread> OILSHARES_ISSUERS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			// Both of the first two symbols must be present before any issuer is looked up.
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
			String firstIssuer = FutureSpreadsUtil.getIssuerFromContract(input.getSymbol(0));
			String secondIssuer = FutureSpreadsUtil.getIssuerFromContract(input.getSymbol(1));
			// Each leg's issuer, taken from its contract symbol, must appear in OILSHARE_ISSUERS
			// ignoring case.
			if (!Stream.of(JPMMLSConstants.OILSHARE_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(firstIssuer))
					|| !Stream.of(JPMMLSConstants.OILSHARE_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(secondIssuer))) {
				return false;
			}

			// the matching issuer of the other product sits three positions away
			int issuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(firstIssuer.toUpperCase());
			// Indices 3 and up pair with the entry three lower, and indices 0 to 2 with the entry
			// three higher: a first issuer at index 4 must be matched by the entry at index 1, one
			// at index 0 by the entry at index 3.
			return issuerIndex >= 3 ? JPMMLSConstants.OILSHARE_ISSUERS[issuerIndex - 3].equalsIgnoreCase(secondIssuer)
									: JPMMLSConstants.OILSHARE_ISSUERS[issuerIndex + 3].equalsIgnoreCase(secondIssuer);
		}

		@Override
		public String getFailureMessage() {
			return "OILSHARES Spread must only have OIL(ZL, BO, 1BO) and MEAL(ZM, SM, 1SM) issuers.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>OILSHARES Spread</b> must only have OIL(ZL, BO, 1BO) and MEAL(ZM, SM, 1SM) issuers.";
		}

		@Override
		public String toString(){
			return "OISHARES Issuers Only";
		}
	};

	private static final Rule<MultiLegSpread> OILSHARES_EXPIRATIONS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
			String firstExpiration = FutureSpreadsUtil.getMonthYearCode(input.getSymbol(0));
			String secondExpiration = FutureSpreadsUtil.getMonthYearCode(input.getSymbol(1));
			// The legs pass only when getMonthYearCode gives equal codes for both symbols,
			// ignoring case.
			return firstExpiration.equalsIgnoreCase(secondExpiration);
		}

		@Override
		public String getFailureMessage() {
			return "OILSHARES Spread legs must have same expirations.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>OILSHARES Spread</b> must have same expirations.";
		}

		@Override
		public String toString(){
			return "OISHARES Same Expirations";
		}
	};

	private static final Rule<MultiLegSpread> OILSHARES_RATIOS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
			String firstIssuer = FutureSpreadsUtil.getIssuerFromContract(input.getSymbol(0));
			String secondIssuer = FutureSpreadsUtil.getIssuerFromContract(input.getSymbol(1));

			// Price Ratio must hold a Double on both legs; a null or another boxed type makes the
			// cast throw.
			double firstRatio = (double) input.getAttribute(0, "Price Ratio");
			double secondRatio = (double) input.getAttribute(1, "Price Ratio");

			// Issuers among the first three entries of OILSHARE_ISSUERS need ratio 11.0 and later
			// entries need 2.2, compared exactly; an issuer not found gets -1 from indexOf and so
			// falls in the 11.0 group. Issuers at indices 0 and 3 with ratios 11.0 and 2.2 pass.
			int firstIssuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(firstIssuer.toUpperCase());
			int secondIssuerIndex = Arrays.asList(JPMMLSConstants.OILSHARE_ISSUERS).indexOf(secondIssuer.toUpperCase());

			return ((firstIssuerIndex >= 3 && firstRatio == 2.2) || (firstIssuerIndex < 3 && firstRatio == 11.0)) &&
					((secondIssuerIndex >= 3 && secondRatio == 2.2) || (secondIssuerIndex < 3 && secondRatio == 11.0));
		}

		@Override
		public String getFailureMessage() {
			return "OILSHARES Spread must only have ratios of 11 for OIL and 2.2 for MEAL.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>OILSHARES Spread</b> must only have ratios of 11 for OIL and 2.2 for MEAL.";
		}

		@Override
		public String toString(){
			return "OISHARES Ratios";
		}
	};

	private static final Rule<MultiLegSpread> OILSHARES_TWO_LEGS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
            // Counts legs whose Side is set and is not the Add New... placeholder, ignoring case,
            // so sides BUY, SELL, Add New... count as two and pass.
            int legs = 0;
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        legs++;
                    }
                }
            }
            return 2 == legs;
		}

		@Override
		public String getFailureMessage() {
			return "OILSHARES Spread must have two legs.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>OILSHARES Spread</b> must have two legs.";
		}

		@Override
		public String toString(){
			return "OILSHARES Two Legs";
		}
	};

	private static final Rule<MultiLegSpread> OILSHARES_SIDES = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
            // First pass: every real leg's side must be BUY or SELL, ignoring case; any other
            // value fails.
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        if (side == null ||
                    		!("BUY".equalsIgnoreCase(side) || "SELL".equalsIgnoreCase(side))){
                        	return false;
                        }
                    }
                }
            }

            // Second pass: legs 0 and 1 must hold opposite sides, read directly, so a placeholder
            // in either position fails here.
            Object firstObject = input.getAttribute(0, "Side");
            if (firstObject == null) {
            	return false;
            }
            String firstSide = firstObject.toString();
            Object secondObject = input.getAttribute(1, "Side");
            if (secondObject == null) {
            	return false;
            }
            String secondSide = secondObject.toString();
            return ("BUY".equalsIgnoreCase(firstSide) && "SELL".equalsIgnoreCase(secondSide) ||
            		"SELL".equalsIgnoreCase(firstSide) && "BUY".equalsIgnoreCase(secondSide));
		}

		@Override
		public String getFailureMessage() {
			return "OILSHARES Spread must have opposite Sides.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>OILSHARES Spread</b> must have opposite Sides";
		}

		@Override
		public String toString(){
			return "OILSHARES Opposite Sides";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_ISSUERS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
			String firstIssuer = FutureSpreadsUtil.getIssuerFromContract(firstSymbol);
			String secondIssuer = FutureSpreadsUtil.getIssuerFromContract(secondSymbol);

			// One leg's issuer must be in UST_ALL_SYMBOLOGY_ISSUERS while the other leg's whole
			// symbol is in UST_PRODUCTS, in either order; the issuer test uses the extracted
			// issuer but the product test uses the full symbol. Two symbols that both match
			// UST_PRODUCTS pass only if one of them also has a matching issuer.
			return Stream.of(JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(firstIssuer)) &&
					Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(iss -> iss.equalsIgnoreCase(secondSymbol)) ||
					Stream.of(JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(secondIssuer)) &&
					Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(iss -> iss.equalsIgnoreCase(firstSymbol));
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Spread must have both US Treasuries Cash and Futures products.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Spread</b> must have both US Treasuries Cash and Futures products.";
		}

		@Override
		public String toString(){
			return "US Basis Treasuries Products Only";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_TWO_LEGS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
            // Counts real legs as OILSHARES_TWO_LEGS does; exactly two are allowed.
            int legs = 0;
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        legs++;
                    }
                }
            }
            return 2 == legs;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Spread must have two legs.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Spread</b> must have two legs.";
		}

		@Override
		public String toString(){
			return "US Basis Two Legs";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_SIDES = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
            // Same BUY/SELL and opposite-sides checks as OILSHARES_SIDES.
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        if (side == null ||
                    		!("BUY".equalsIgnoreCase(side) || "SELL".equalsIgnoreCase(side))){
                        	return false;
                        }
                    }
                }
            }

            Object firstObject = input.getAttribute(0, "Side");
            if (firstObject == null) {
            	return false;
            }
            String firstSide = firstObject.toString();
            Object secondObject = input.getAttribute(1, "Side");
            if (secondObject == null) {
            	return false;
            }
            String secondSide = secondObject.toString();

            if (!(
            		"BUY".equalsIgnoreCase(firstSide) && "SELL".equalsIgnoreCase(secondSide) ||
            		"SELL".equalsIgnoreCase(firstSide) && "BUY".equalsIgnoreCase(secondSide)
            		)){
            	return false;
            }

            String firstSymbol = input.getSymbol(0);
            String secondSymbol = input.getSymbol(1);
			// With the sides known to be opposite, the BUY leg's full symbol must be in
			// UST_PRODUCTS: SELL on a future with BUY on a listed product passes, and the reverse
			// fails.
			return "BUY".equalsIgnoreCase(firstSide) && Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(smb -> smb.equalsIgnoreCase(firstSymbol)) ||
					"BUY".equalsIgnoreCase(secondSide) && Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(smb -> smb.equalsIgnoreCase(secondSymbol));
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Spread must have opposite sides and Cash leg must be BUY side.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Spread</b> must have opposite sides and Cash leg must be BUY side.";
		}

		@Override
		public String toString(){
			return "US Basis Spread Sides";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_RATIO = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
			int cashIndex = -1;
			// Finds the first leg whose symbol is in UST_PRODUCTS; only that leg's Price Ratio is
			// checked.
			for (int i = 0; i < input.getLegCount(); i++) {
				String symbol = input.getSymbol(i);
				if (Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(iss -> iss.equalsIgnoreCase(symbol))) {
					cashIndex = i;
					break;
				}
			}

			// With no such leg the ratio defaults to 0 and the rule fails; otherwise the attribute
			// must be a Double exactly equal to 1.0.
			double ratio = cashIndex >= 0 ? (double) input.getAttribute(cashIndex, "Price Ratio") : 0d;
			return ratio == 1.0;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Spread Cash Leg must have ratio of 1.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Spread</b> Cash Leg must have ratio of 1.";
		}

		@Override
		public String toString(){
			return "US Basis Ratio";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_FLY_ISSUERS_SIDES = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			// Tallies real legs into products listed in UST_PRODUCTS and futures whose issuer is
			// in UST_ALL_SYMBOLOGY_ISSUERS, with a BUY count for each; a leg matching neither is
			// not counted.
			int cashCount = 0;
			int futureCount = 0;
			int cashBuyCount = 0;
			int futureBuyCount = 0;
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        String symbol = input.getSymbol(i);
                        // A real leg with no symbol fails the rule at once.
                        if (Strings.isNullOrEmpty(symbol)) {
            				return false;
            			}
                        String issuer = FutureSpreadsUtil.getIssuerFromContract(symbol);

                        // The product test runs first, so a symbol matching both lists counts only
                        // as a product.
                        if (Stream.of(JPMMLSConstants.UST_PRODUCTS).anyMatch(smb -> smb.equalsIgnoreCase(symbol))) {
                        	cashCount++;
                        	if ("BUY".equalsIgnoreCase(side)) {
                        		cashBuyCount++;
                        	}
                        } else if (Stream.of(JPMMLSConstants.UST_ALL_SYMBOLOGY_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(issuer))) {
                        	futureCount++;
                        	if ("BUY".equalsIgnoreCase(side)) {
                        		futureBuyCount++;
                        	}
                        }
                    }
                }
            }

			// Passes for one BUY product plus two futures with no BUY, or one BUY future plus two
			// products with no BUY: counts cash 1, future 2, cash BUY 1, future BUY 0 pass, while
			// any second BUY leg fails.
			return cashCount == 1 && futureCount == 2 && cashBuyCount == 1 && futureBuyCount == 0 ||
					futureCount == 1 && cashCount == 2 && futureBuyCount == 1 && cashBuyCount == 0;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Fly Spread must have both US Treasuries Cash and Futures products. " +
					"Side has to be BUY for Belly and SELL for Wings.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Fly Spread</b> must have both US Treasuries Cash and Futures products. " +
				"Side has to be BUY for Belly and SELL for Wings.";
		}

		@Override
		public String toString(){
			return "US Basis Fly Products and Sides";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_FLY_THREE_LEGS = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
            // Counts real legs as the two-leg rules do and requires exactly three; the first two
            // symbols must also be present.
            int legs = 0;
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
                        legs++;
                    }
                }
            }
            return 3 == legs;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Fly Spread must have three legs.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Fly Spread</b> must have three legs.";
		}

		@Override
		public String toString(){
			return "US Basis Fly Three Legs";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_FLY_RATIO = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			String firstSymbol = input.getSymbol(0);
			String secondSymbol = input.getSymbol(1);
			if (Strings.isNullOrEmpty(firstSymbol) || Strings.isNullOrEmpty(secondSymbol)) {
				return false;
			}
            // Every real BUY leg must carry a Double Price Ratio of exactly 1.0; ratios on SELL
            // and other legs are not checked.
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "Side");
                if (object != null){
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())){
	                    if ("BUY".equalsIgnoreCase(side)) {
	                    	double ratio = (double) input.getAttribute(i, "Price Ratio");
	                    	if (ratio != 1.0){
	                    		return false;
	                    	}
	                    }
                    }
                }
            }
    		return true;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Fly Belly Leg must have ratio of 1.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Fly</b> Belly Leg must have ratio of 1.";
		}

		@Override
		public String toString(){
			return "US Basis Fly Ratio";
		}
	};

	private static final Rule<MultiLegSpread> US_BASIS_FLY_LEAD_LEG = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			// Counts real legs flagged LeadingLeg Y; any such leg that is not BUY fails at once,
			// and the total must be exactly one. A BUY lead with two SELL non-lead legs gives a
			// count of 1 and passes; no lead leg gives 0 and fails.
			int leadLegCount = 0;
            for (int i = 0; i < input.getLegCount(); i++) {
                Object object = input.getAttribute(i, "Side");
                if (object != null) {
                    String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString())) {
                    	Object isLeading = input.getAttribute(i, "LeadingLeg");
    					if (isLeading != null && isLeading.equals("Y")) {
    						leadLegCount++;
    						if (!"BUY".equalsIgnoreCase(side)) {
    							return false;
    						}
    					}
                    }
                }
            }
    		return leadLegCount == 1;
		}

		@Override
		public String getFailureMessage() {
			return "US Basis Fly Spread must have Belly as a Lead Leg.";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "<b>US Basis Fly Spread</b> must have Belly as a Lead Leg.";
		}

		@Override
		public String toString(){
			return "US Basis Fly Lead Leg";
		}
	};

	private static final Rule<MultiLegSpread> NO_OPTION_LEGS_IN_MLS_FUTURES = new Rule<MultiLegSpread>() {

		@Override
		public boolean apply(MultiLegSpread input) {
			// Only futures-template spreads are checked; all others pass.
			if (!input.isTemplateTypeFutures()){
				return true;
			}

            // Any leg whose InstrumentType string is in OPTION_INSTRUMENT_TYPES fails the rule;
            // legs without the attribute are ignored.
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "InstrumentType");
                if (object != null){
                    String instrument = object.toString();
                    if (instrument != null && OPTION_INSTRUMENT_TYPES.contains(instrument)){
                        return false;
                    }
                }
            }
            return true;
		}

		@Override
		public String getFailureMessage() {
			return "Future Spreads cannot have Option Legs";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Future Spreads cannot have Option Legs";
		}

		@Override
		public String toString(){
			return "Future Spreads cannot have Option Legs";
		}

	};

	private static final Rule<MultiLegSpread> MLS_OPTIONS_NEED_OPTION_LEG = new Rule<MultiLegSpread>() {
		@Override
		public boolean apply(MultiLegSpread input) {
			// Only options-template spreads are checked.
			if (!input.isTemplateTypeOptions()){
				return true;
			}

			// Passes on the first option leg. Fails only when some leg has an InstrumentType and
			// none is an option; if no leg carries the attribute at all, the rule passes with
			// nothing to judge.
			boolean hasInstrumentTypeAttrs = false;
            for (int i = 0; i < input.getLegCount(); i++){
                Object object = input.getAttribute(i, "InstrumentType");
                if (object != null){
                	hasInstrumentTypeAttrs = true;
                    String instrument = object.toString();
                    if (instrument != null && OPTION_INSTRUMENT_TYPES.contains(instrument)){
                    	return true;
                    }
                }
            }
            return !hasInstrumentTypeAttrs;
		}

		@Override
		public String getFailureMessage() {
			return "Option Spreads must have at least one Option Leg";
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Option Spreads must have at least one Option Leg";
		}

		@Override
		public String toString(){
			return "Option Spreads require Option Leg";
		}

	};

	 private static final Rule<MultiLegSpread> ONLY_YIELD_SYMBOLS = new Rule<MultiLegSpread>() {

		// Comma-separated display names of the legs rejected by the last apply call, read by both
		// message methods and reset at the start of each check.
		String errorSymbols = "";

		@Override
		public boolean apply(MultiLegSpread spread) {

			// Without a yield provider, or when its service is unavailable, the check is skipped
			// and passes.
			MLSYieldProvider provider = MLSYieldCollection.getSingleton().getYieldProvider(195);

			if (provider == null || !provider.isYieldServiceAvailable()) {
				return true;
			}

			boolean hasValidLegYieldSymbols = true;
			errorSymbols = "";

			for (int i = 0; i < spread.getLegCount(); i++) {
				boolean valid = true;
				String symbolDisplay = null;
				// Uses the leg's subscribed SymbolData when present; otherwise parses the leg's
				// subscribe string into a symbol and a numeric exchange code.
				SymbolData sd = spread.getSubscribedSymbolData(i);
				if (sd != null){
					valid = provider.isYieldSymbol(sd);
					if (!valid){
						symbolDisplay = sd.toString();
					}
				}else{
					String symbol = null;
					int exchange = -1;
					String symbolSubscribe = spread.getSymbolSubscribeString(i);
					if (symbolSubscribe != null && !symbolSubscribe.isEmpty()){
						SymbologyInfo info = new SymbologyInfo(symbolSubscribe);
						symbol = info.getSymbologySymbolString();
						String exchangeStr = info.getExchangeCode();
						if (exchangeStr != null && !exchangeStr.isEmpty()){
							try{
								exchange = Integer.valueOf(exchangeStr);
							}catch (NumberFormatException nfe){
								// exchange stays -1 and the leg is treated as valid
							}
						}
					}

					// Without both a symbol and a parsed exchange the leg cannot be looked up and
					// is treated as valid.
					if (symbol != null && !symbol.isEmpty() && exchange != -1){
						valid = provider.isYieldSymbol(symbol, exchange);
					}else{
						valid = true;
					}

					if (!valid){
						// Names the rejected leg by its SymbolDisplay attribute, falling back to
						// the parsed symbol.
						symbolDisplay = (String)spread.getAttribute(i, "SymbolDisplay");
						if (symbolDisplay == null || symbolDisplay.isEmpty()){
							symbolDisplay = symbol;
						}
					}
				}

				// Collects every rejected leg rather than stopping at the first: with rejected
				// legs shown as A and B, the message ends in A, B.
				if (!valid){
					hasValidLegYieldSymbols = false;
					if (errorSymbols.isEmpty()){
						errorSymbols = symbolDisplay;
					}else{
						errorSymbols += ", " + symbolDisplay;
					}
				}

			}
			return hasValidLegYieldSymbols;
		}

		@Override
		public String getFailureMessage() {
			return "Yield Difference strategy does not support symbol: " +  errorSymbols;
		}

		@Override
		public String getHTMLFailureMessage() {
			return "Yield Difference strategy does not support symbol: " +  errorSymbols;
		}

		@Override
		public String toString(){
			return "Yield Symbols Supported";
		}

	};

    /**
     * Applied to every spread on both paths. ImmutableSet keeps insertion order, so rules run and
     * messages appear in this order. Static fields initialise in textual order, so these sets must
     * stay below the rules they list, because ImmutableSet.of rejects the null that a field not
     * yet initialised would hold.
     */
    private static final ImmutableSet<Rule<MultiLegSpread>> JPM_COMMON_RULES =
			ImmutableSet.of(
					BASE_CCY,
					AT_LEAST_ONE_LEAD_LEG,
					REGION,
		            POSITIVE_RATIO,
					NO_OPTION_LEGS_IN_MLS_FUTURES,
					MLS_OPTIONS_NEED_OPTION_LEG
	        );

	/**
	 * Warnings for the panel path; each rule takes the edit panel.
	 */
	private static final ImmutableSet<Rule<MLSEditPanel>> OPTIONAL =
	            ImmutableSet.of(
	            		DECIMAL_PRECISION,
	            		STOP_LOSS_TICKS,
	            		RATIO_ALL_SAME_SIDE_WARNING,
						FX_WARNING
	            );

	/**
	 * Warnings for the bare-spread path, mirroring OPTIONAL but reading spread attributes.
	 */
	private static final ImmutableSet<Rule<MultiLegSpread>> OPTIONAL_HTML =
            ImmutableSet.of(
            		DECIMAL_PRECISION_HTML,
            		STOP_LOSS_TICKS_HTML,
                    RATIO_ALL_SAME_SIDE_WARNING_HTML,
					FX_WARNING_HTML
            );

	/**
	 * Used only when the ex-destination is OILSHARES.
	 */
	private static final ImmutableSet<Rule<MultiLegSpread>> OILSHARES_RULES =
			ImmutableSet.of(
					OILSHARES_ISSUERS,
	                OILSHARES_EXPIRATIONS,
	                OILSHARES_RATIOS,
	                OILSHARES_TWO_LEGS,
	                OILSHARES_SIDES
	        );

	/**
	 * Checked in this order when the ex-destination is US Basis; every failing rule adds its own
	 * message.
	 */
	private static final ImmutableSet<Rule<MultiLegSpread>> US_BASIS_RULES =
			ImmutableSet.of(
					US_BASIS_TWO_LEGS,
					US_BASIS_ISSUERS,
	                US_BASIS_SIDES,
	                US_BASIS_RATIO
	        );

	/**
	 * Used only when the ex-destination is US Basis Fly.
	 */
	private static final ImmutableSet<Rule<MultiLegSpread>> US_BASIS_FLY_RULES =
			ImmutableSet.of(
					US_BASIS_FLY_THREE_LEGS,
					US_BASIS_FLY_ISSUERS_SIDES,
	                US_BASIS_FLY_RATIO,
	                US_BASIS_FLY_LEAD_LEG
	        );

	/**
	 * Chosen by getStrategySpecificViolations for JPM-MLS Yield Difference spreads.
	 */
	private static final ImmutableSet<Rule<MultiLegSpread>> YIELD_DIFFERENCE_RULES =
			ImmutableSet.of(
					ONLY_YIELD_SYMBOLS
	        );

}
