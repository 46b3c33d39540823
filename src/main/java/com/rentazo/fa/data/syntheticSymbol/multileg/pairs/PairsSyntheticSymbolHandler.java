/*
 * Turns a pairs algo strategy into priced synthetic symbols. setAlgoStrategy loads the strategy's
 * parameters and pricing rules. createSyntheticSymbol and initializeSyntheticSymbol build a
 * MonitoredPair seeded with parameter defaults, and calculateSyntheticSymbolDataAttributes
 * evaluates the rules through PairsPricer and writes the results onto the pair's SymbolData.
 * Parameter names exist in two forms, the XML name and the rule-script name, and the lookup maps
 * let either form be used when reading defaults or pair attributes. The name lists and derived
 * formulas are rebuilt only when a pairs strategy is set, so setAlgoStrategy or
 * setDestinationAndStrategy must run before pairs are created, initialized or priced.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import com.rentazo.fa.data.NetAD;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.StrategyDescAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterIntegerT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PairsSyntheticSymbolHandler implements SyntheticSymbolHandler {
	/**
	 * Only setAlgoStrategy assigns this, so while it is null every rule getter returns null and
	 * the pricing name lists stay empty.
	 */
	private AlgoStrategyPairsXml algoStrategy;
	private String destName;
	private String strategyName;
	/**
	 * Held and returned as given; nothing else in the class reads it.
	 */
	private String syntheticSymbolName = null;
	/**
	 * These three cache copies of the last-price rule with the leg Last fields swapped, and are
	 * reset to null whenever a new pairs strategy is set so the next pricing call rebuilds them.
	 */
	private String lastPlusSyntheticSymbolFormula = null;
	private String pCloseSyntheticSymbolFormula = null;
	private String openSyntheticSymbolFormula = null;
	private SyntheticSymbol syntheticSymbol;

	/**
	 * Keyed by the rule-script form of each parameter name from convertParameterNameToJexl and
	 * valued by the XML name; parameterToRuleNameMap holds the reverse pairing.
	 */
	private final HashMap<String, String> ruleToParameterNameMap = new HashMap<String, String>();
	private final HashMap<String, String> parameterToRuleNameMap = new HashMap<String, String>();
	/**
	 * Keyed by rule-script name, so a lookup by XML name must first go through
	 * parameterToRuleNameMap, as getParameter does.
	 */
	private final HashMap<String, ParameterT> parameterMap = new HashMap<String, ParameterT>();
	/**
	 * The two pricing lists hold the names referenced by the unwind, setup and last rules, split
	 * into basket and leg names by the rule parser; they drive default seeding and the
	 * description.
	 */
	private final List<String> pricingBasketFieldNames = new ArrayList<String>();
	private final List<String> pricingLegFieldNames = new ArrayList<String>();
	/**
	 * The two all-name lists cover every strategy parameter, split by isLegSpecific, whether or
	 * not a rule uses it.
	 */
	private final List<String> allBasketFieldNames = new ArrayList<String>();
	private final List<String> allLegFieldNames = new ArrayList<String>();

	@Override
	public void cleanup() {
	}

	/**
	 * Looks the strategy up again by the stored destination and strategy names instead of
	 * returning the held field, and returns null while no pairs strategy has been set.
	 */
	public AlgoStrategyPairsXml getAlgoStrategyClone() {
		if (this.algoStrategy != null) {
			return (AlgoStrategyPairsXml) AlgoStrategyUtil.getAlgoStrategy(this.destName, this.strategyName);
		}
		return null;
	}

	@Override
	public void setDestinationAndStrategy(String destName, String strategyName) {
		// If the lookup yields null or a non-pairs strategy, all current state stays as it was,
		// because setAlgoStrategy ignores it.
		setAlgoStrategy(AlgoStrategyUtil.getAlgoStrategy(destName, strategyName));
	}

	public void setAlgoStrategy(AlgoStrategy strategy) {
		if (strategy instanceof AlgoStrategyPairsXml) {
			this.algoStrategy = (AlgoStrategyPairsXml) strategy;
			this.strategyName = strategy.getName();
			this.destName = strategy.getAlgoDestination().getName();
			// Every map, list and cached formula is reset before reloading, so names and formulas
			// from an earlier strategy cannot linger.
			this.parameterMap.clear();
			this.ruleToParameterNameMap.clear();
			this.parameterToRuleNameMap.clear();
			this.allBasketFieldNames.clear();
			this.allLegFieldNames.clear();
			this.openSyntheticSymbolFormula = null;
			this.lastPlusSyntheticSymbolFormula = null;
			this.pCloseSyntheticSymbolFormula = null;

			HashMap<String, ParameterT> map = this.algoStrategy.getParameterMapIncludeLegs(true);
			if (map != null) {
				for (String parameterName : map.keySet()) {
					// Each parameter is stored under both name forms; if two XML names convert to
					// the same rule-script name, ruleToParameterNameMap and parameterMap keep only
					// the later one.
					String name = PairsScriptEngine.convertParameterNameToJexl(parameterName);
					ParameterT parameter = map.get(parameterName);
					this.ruleToParameterNameMap.put(name, parameterName);
					this.parameterToRuleNameMap.put(parameterName, name);
					this.parameterMap.put(name, parameter);

					if (parameter.isLegSpecific()) {
						this.allLegFieldNames.add(name);
					} else {
						this.allBasketFieldNames.add(name);
					}
				}
			}

			// This runs after the maps are filled because initSyntheticSymbolAttributeNames checks
			// each rule name against ruleToParameterNameMap and reads the rules of the strategy
			// just assigned.
			this.pricingBasketFieldNames.clear();
			this.pricingLegFieldNames.clear();
			initSyntheticSymbolAttributeNames(this.pricingBasketFieldNames, this.pricingLegFieldNames);

		}
	}

	/**
	 * Copies the full description into the pair SymbolData's company name and into attribute 3906,
	 * creating that attribute on first use; an empty description leaves both unchanged.
	 */
	private void updatePairDescriptionAttr(MonitoredPair mPair) {

		if (mPair == null || mPair.getSyntheticSymbolData() == null) {
			return;
		}
		String desc = getDescription(mPair, true);
		if (desc == null || desc.length() == 0) {
			return;
		}

		SymbolData sd = mPair.getSyntheticSymbolData();
		if (sd != null) {
			sd.setCompanyName(desc);

			StrategyDescAD attr = (StrategyDescAD) sd.getAttribute(3906);
			if (attr == null) {
				attr = new StrategyDescAD();
				attr.setID(3906);
				sd.putAttribute(attr);
			}
			attr.setValue(desc);
		}
	}

	/**
	 * Tries name as a rule-script name first, then treats it as an XML name and converts it, so
	 * callers may pass either form; returns null when neither form matches.
	 */
	private ParameterT getParameter(String name) {
		ParameterT parameter = this.parameterMap.get(name);
		if (parameter == null) {
			String name2 = this.parameterToRuleNameMap.get(name);
			if (name2 != null) {
				parameter = this.parameterMap.get(name2);
			}
		}
		return parameter;
	}

	/**
	 * Only decimal and integer parameters yield a default; any other parameter type, or an unknown
	 * name, gives null.
	 */
	public Object getDefaultParameterValue(String name) {
		Object value = null;
		ParameterT parameter = getParameter(name);
		if (parameter != null) {
			if (parameter instanceof ParameterDecimalT) {
				value = ((ParameterDecimalT) parameter).getDefaultParameterValue();
			} else if (parameter instanceof ParameterIntegerT) {
				value = ((ParameterIntegerT) parameter).getDefaultParameterValue();
			}
		}
		return value;
	}

	/**
	 * @return hashmap key\value is jexl name\xml parameter name
	 */
	public HashMap<String, String> getRuleToParameterNameMap() {
		return this.ruleToParameterNameMap;
	}

	@Override
	public SyntheticSymbol createSyntheticSymbol() {
		// Dest and ExDest carry the destination and strategy names, so getStrategyDisplayName can
		// fall back to ExDest later.
		MonitoredPair mPair = new MonitoredPair();
		mPair.setDest(this.destName);
		mPair.setExDest(this.strategyName);

		return mPair;
	}

	@Override
	public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
		// Basket names get one attribute each, and leg names repeat for every leg the pair already
		// has, so legs must exist before this call or no leg defaults are set. Names without a
		// default are skipped rather than stored as null.
		MonitoredPair mPair = (MonitoredPair) ssym;
		for (String name : this.pricingBasketFieldNames) {
			Object value = getDefaultParameterValue(name);
			if (value != null) {
				mPair.putAttribute(name, value);
			}
		}

		for (int legIndex = 0; legIndex < mPair.getLegCount(); legIndex++) {
			for (String name : this.pricingLegFieldNames) {
				Object value = getDefaultParameterValue(name);
				if (value != null) {
					mPair.putAttribute(legIndex, name, value);
				}
			}
		}
	}

	/**
	 * Collects the parameter names used by the unwind, setup and last rules into the two lists;
	 * names missing from the strategy are reported through StringOut but still stay in the lists.
	 */
	private void initSyntheticSymbolAttributeNames(List<String> basketAttrRuleNames, List<String> legAttrRuleNames) {
		String bidRule = getUnwindPriceRule();
		String askRule = getSetupPriceRule();
		String lastRule = getLastPriceRule();

		PairsScriptEngine.parseAlgoParamNamesFromRule(bidRule, basketAttrRuleNames, legAttrRuleNames);
		PairsScriptEngine.parseAlgoParamNamesFromRule(askRule, basketAttrRuleNames, legAttrRuleNames);
		PairsScriptEngine.parseAlgoParamNamesFromRule(lastRule, basketAttrRuleNames, legAttrRuleNames);

		for (String name : basketAttrRuleNames) {
			if (!this.ruleToParameterNameMap.containsKey(name)) {
				StringOut.println("Error - Pairs rule parameter " + name + " was not found");
			}
		}

		for (String name : legAttrRuleNames) {
			if (!this.ruleToParameterNameMap.containsKey(name)) {
				StringOut.println("Error - Pairs rule leg parameter " + name + " was not found");
			}
		}
	}

	/**
	 * Both getters append to the caller's lists instead of replacing them, so the caller supplies
	 * and owns the lists.
	 */
	public void getPricingAttributeNames(List<String> basketAttrFieldNames, List<String> legAttrFieldNames) {
		basketAttrFieldNames.addAll(this.pricingBasketFieldNames);
		legAttrFieldNames.addAll(this.pricingLegFieldNames);
	}

	public void getAlgoAttributeNames(List<String> basketAttrFieldNames, List<String> legAttrFieldNames) {
		basketAttrFieldNames.addAll(this.allBasketFieldNames);
		legAttrFieldNames.addAll(this.allLegFieldNames);
	}

	/**
	 * Column names map onto the SymbolData attributes that calculateSyntheticSymbolDataAttributes
	 * writes. Bid and the setup names read 35, where the setup price goes, and Ask and the unwind
	 * names read 34, where the unwind price goes. Unmatched names fall through to the pair's own
	 * attributes, returned as strings and looked up under either name form.
	 */
	@Override
	public Object getValueForColumn(SyntheticSymbol ssym, String attrName) {
		Object value = null;

		if (ssym == null) {
			return value;
		}

		if (attrName == null) {
			return value;
		}

		MonitoredPair mPair = (MonitoredPair) ssym;

		if (attrName.equals("Bid") || attrName.equals("CurSetup") || attrName.equals("Cur Setup")) {
			SymbolData sd = mPair.getSyntheticSymbolData();
			if (sd != null) {
				value = sd.getAttribute(35);
			}
		} else if (attrName.equals("Ask") || attrName.equals("CurUnwind") || attrName.equals("Cur Unwind")) {
			SymbolData sd = mPair.getSyntheticSymbolData();
			if (sd != null) {
				value = sd.getAttribute(34);
			}
		} else if (attrName.equals("Last")) {
			SymbolData sd = mPair.getSyntheticSymbolData();

			if (sd != null) {
				value = sd.getAttribute(116);
			}
		} else if (attrName.equals("BSize")) {
			SymbolData sd = mPair.getSyntheticSymbolData();
			if (sd != null) {
				value = sd.getAttribute(112);
			}
		} else if (attrName.equals("ASize")) {
			SymbolData sd = mPair.getSyntheticSymbolData();
			if (sd != null) {
				value = sd.getAttribute(103);
			}
		} else if (attrName.equals("LSize")) {
			SymbolData sd = mPair.getSyntheticSymbolData();
			if (sd != null) {
				value = sd.getAttribute(3867);
			}
		} else if (attrName.equals("Description")) {
			// Uses the short form, which leaves out the symbols, strategy and destination.
			value = getDescription(mPair, false);
		} else if (attrName.equals("Formula")) {
			// Shows the strategy display name, not a rule text.
			value = getStrategyDisplayName(mPair);
		} else {
			value = getAttributeValueString(mPair, attrName);
		}

		return value;
	}

	/**
	 * Example with full true, a Symbols value of "AAA BBB", display name "Spread", destination
	 * "DST" and a basket rule name ratio set to 2: "AAA BBB Pair:  Spread at DST, ratio=2". Leg
	 * values follow with the 1-based leg number added to the name, as "px1=10". With full false
	 * only the name=value parts remain.
	 */
	private String getDescription(MonitoredPair mPair, boolean full) {
		StringBuilder builder = new StringBuilder();

		if (full) {
			Object legSymbols = mPair.getValueForColumn("Symbols");
			if (legSymbols != null) {
				builder.append(legSymbols.toString()).append(" Pair: ");
			}

			String strategyName = getStrategyDisplayName(mPair);
			if (strategyName != null && strategyName.length() > 0) {
				builder.append(" ").append(strategyName);
			}

			if (this.destName != null && this.destName.length() > 0) {
				builder.append(" at ").append(this.destName);
			}
		}

		for (String name : this.pricingBasketFieldNames) {
			String strValue = getAttributeValueString(mPair, name);
			if (strValue != null && strValue.length() > 0) {
				if (builder.length() > 0) {
					builder.append(", ");
				}

				String displayName = name;
				builder.append(displayName).append("=").append(strValue);
			}
		}

		for (int legIndex = 0; legIndex < mPair.getLegCount(); legIndex++) {
			for (String name : this.pricingLegFieldNames) {
				String strValue = getAttributeValueString(mPair, legIndex, name);
				if (strValue != null && strValue.length() > 0) {
					if (builder.length() > 0) {
						builder.append(", ");
					}

					String displayName = name;
					builder.append(displayName).append(legIndex + 1).append("=").append(strValue);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Takes the first non-empty value from the strategy's display name, the stored strategy name
	 * and the pair's ExDest, in that order; it can still return null or an empty string.
	 */
	private String getStrategyDisplayName(MonitoredPair mPair) {
		String strategyName = null;
		if (this.algoStrategy != null) {
			strategyName = this.algoStrategy.getDisplayName();
		}

		if ((strategyName == null) || (strategyName.length() == 0)) {
			strategyName = this.strategyName;
		}

		if (((strategyName == null) || (strategyName.length() == 0)) && mPair != null) {
			strategyName = mPair.getExDest();
		}
		return strategyName;
	}

	private String getDisplayName(String name) {
		String displayName = this.ruleToParameterNameMap.get(name);
		if (displayName == null) {
			displayName = name;
		}
		return displayName;
	}

	private String getAttributeValueString(MonitoredPair mPair, String attrName) {
		String value = null;
		if (mPair != null && attrName != null) {
			Object attrValue = getAttributeValuePrivate(mPair, attrName);
			if (attrValue != null) {
				value = attrValue.toString();
			}
		}
		return value;
	}

	/**
	 * A null from the pair is retried under the converted rule-script name only when attrName is
	 * absent from the pair, so an attribute stored with a null value is returned as null without
	 * the fallback.
	 */
	private Object getAttributeValuePrivate(MonitoredPair mPair, String attrName) {
		Object value = null;
		if (mPair != null && attrName != null) {
			value = mPair.getAttribute(attrName);

			if (value == null) {
				if (!mPair.containsAttribute(attrName)) {
					String name = this.parameterToRuleNameMap.get(attrName);
					if (name != null) {
						value = mPair.getAttribute(name);
					}
				}
			}
		}
		return value;
	}

	private String getAttributeValueString(MonitoredPair mPair, int legIndex, String attrName) {
		String value = null;
		if (mPair != null && attrName != null) {
			Object attrValue = getAttributeValuePrivate(mPair, legIndex, attrName);
			if (attrValue != null) {
				value = attrValue.toString();
			}
		}
		return value;
	}

	/**
	 * Follows the same absent-versus-null rule as the basket version, with the first read and the
	 * presence check made on the given leg.
	 */
	private Object getAttributeValuePrivate(MonitoredPair mPair, int legIndex, String attrName) {
		Object value = null;
		if (mPair != null && attrName != null) {
			value = mPair.getAttribute(legIndex, attrName);

			if (value == null) {
				if (!mPair.containsAttribute(legIndex, attrName)) {
					String name = this.parameterToRuleNameMap.get(attrName);
					if (name != null) {
						value = mPair.getAttribute(name);
					}
				}
			}
		}
		return value;
	}

	/**
	 * Accepts every value unchanged; no validation happens here.
	 */
	@Override
	public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String attrName)
			throws IllegalArgumentException {
		return value;
	}

	/**
	 * Only these leg 1 and leg 2 Last references are rewritten; other legs or fields in the rule
	 * keep their text.
	 */
	private final String symbolLeg1Last = "Symbol.Leg1.Last";
	private final String symbolLeg2Last = "Symbol.Leg2.Last";
	private final String symbolLeg1 = "Symbol.Leg1.";
	private final String symbolLeg2 = "Symbol.Leg2.";

	/**
	 * Built from the first rule passed in, then cached until a new pairs strategy is set, so later
	 * arguments are ignored until then. The first
	 * call needs a non-null rule. Example: "Symbol.Leg1.Last - Symbol.Leg2.Last" becomes
	 * "Symbol.Leg1.PClose - Symbol.Leg2.PClose". replaceAll reads the search strings as regular
	 * expressions, so each '.' in them matches any character.
	 */
	private String getPCloseFormula(String lastPriceRule) {
		if (this.pCloseSyntheticSymbolFormula == null) {
			this.pCloseSyntheticSymbolFormula = lastPriceRule.replaceAll(symbolLeg1Last, symbolLeg1 + "PClose")
					.replaceAll(symbolLeg2Last, symbolLeg2 + "PClose");
		}
		return (this.pCloseSyntheticSymbolFormula);
	}

	/**
	 * Same caching as the previous-close formula, with Last replaced by Open.
	 */
	private String getOpenFormula(String lastPriceRule) {
		if (this.openSyntheticSymbolFormula == null) {
			this.openSyntheticSymbolFormula = lastPriceRule.replaceAll(symbolLeg1Last, symbolLeg1 + "Open")
					.replaceAll(symbolLeg2Last, symbolLeg2 + "Open");
		}
		return (this.openSyntheticSymbolFormula);
	}

	/**
	 * Same caching as the previous-close formula, with Last replaced by LastPlus.
	 */
	private String getLastPlusFormula(String lastPriceRule) {
		if (this.lastPlusSyntheticSymbolFormula == null) {
			this.lastPlusSyntheticSymbolFormula = lastPriceRule.replaceAll(symbolLeg1Last, symbolLeg1 + "LastPlus")
					.replaceAll(symbolLeg2Last, symbolLeg2 + "LastPlus");
		}
		return (this.lastPlusSyntheticSymbolFormula);
	}

	@Override
	public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {

		// ssym must be a MonitoredPair, or the cast throws ClassCastException.
		MonitoredPair mPair = (MonitoredPair) ssym;
		double setup, unwind, last, open, pClose, lastPlus;
		String unwindPriceRule = getUnwindPriceRule();
		String setupPriceRule = getSetupPriceRule();
		String lastPriceRule = getLastPriceRule();
		String bsizeRule = getBSizeRule();
		String asizeRule = getASizeRule();
		String lsizeRule = getLSizeRule();
		long bsize, asize, lsize;
		String openPriceRule;
		String lastPlusPriceRule;
		String pClosePriceRule;
		// The derived formulas come from the cache filled on the first pricing call after a
		// strategy is set.
		openPriceRule = getOpenFormula(lastPriceRule);
		lastPlusPriceRule = getLastPlusFormula(lastPriceRule);
		pClosePriceRule = getPCloseFormula(lastPriceRule);

		// Each rule string is stored on the pair before pricing and is the same string passed to
		// PairsPricer below.
		mPair.setUnwindPriceRule(unwindPriceRule);
		mPair.setSetupPriceRule(setupPriceRule);
		mPair.setLastPriceRule(lastPriceRule);
		mPair.setBSizeRule(bsizeRule);
		mPair.setASizeRule(asizeRule);
		mPair.setLSizeRule(lsizeRule);
		mPair.setOpenRule(openPriceRule);
		mPair.setLastPlusRule(lastPlusPriceRule);
		mPair.setPCloseRule(pClosePriceRule);

		setup = PairsPricer.calculatePrice(mPair, 0.0, setupPriceRule, "SetupRule");
		unwind = PairsPricer.calculatePrice(mPair, 0.0, unwindPriceRule, "UnwindRule");
		last = PairsPricer.calculatePrice(mPair, 0.0, lastPriceRule, "LastRule");
		open = PairsPricer.calculatePrice(mPair, 0.0, openPriceRule, "OpenRule");
		lastPlus = PairsPricer.calculatePrice(mPair, 0.0, lastPlusPriceRule, "LastPlusRule");
		pClose = PairsPricer.calculatePrice(mPair, 0.0, pClosePriceRule, "PCloseRule");
		bsize = PairsPricer.calculateSize(mPair, 0, bsizeRule, "BSizeRule");
		asize = PairsPricer.calculateSize(mPair, 0, asizeRule, "ASizeRule");
		lsize = PairsPricer.calculateSize(mPair, 0, lsizeRule, "LSizeRule");

		// changed becomes true when any of the nine price and size writes, or
		// addAdditionalAttribures, reports true.
		boolean changed = false;
		SymbolData pairSymbolData = mPair.getSyntheticSymbolData();
		// Setup goes to 35, unwind to 34, last to 116, open to 111, last-plus to 202 and previous
		// close to 121, each price passed with the argument 4.
		if (PairsPricer.setPriceADValue(pairSymbolData, 35, setup, 4)) {
			changed = true;
		}
		if (PairsPricer.setPriceADValue(pairSymbolData, 34, unwind, 4)) {
			changed = true;
		}
		if (PairsPricer.setPriceADValue(pairSymbolData, 116, last, 4)) {
			changed = true;
		}
		if (PairsPricer.setPriceADValue(pairSymbolData, 111, open, 4)) {
			changed = true;
		}
		if (PairsPricer.setPriceADValue(pairSymbolData, 202, lastPlus, 4)) {
			changed = true;
		}
		if (PairsPricer.setPriceADValue(pairSymbolData, 121, pClose, 4)) {
			changed = true;
		}
		if (PairsPricer.setSizeADValue(pairSymbolData, 112, bsize)) {
			changed = true;
		}
		if (PairsPricer.setSizeADValue(pairSymbolData, 103, asize)) {
			changed = true;
		}
		if (PairsPricer.setSizeADValue(pairSymbolData, 3867, lsize)) {
			changed = true;
		}
		// these two updates do not count as a change
		PairsPricer.setPriceADValue(pairSymbolData, 3899, setup, 4);
		PairsPricer.setPriceADValue(pairSymbolData, 3900, unwind, 4);

		if (addAdditionalAttribures(pairSymbolData)) {
			changed = true;
		}
		// The description is refreshed on every call after the prices are written, but it never
		// affects the return value.
		updatePairDescriptionAttr(mPair);

		return changed;
	}

	/**
	 * Creates attributes 3845 and 3847 only when they are missing, and returns true only on a call
	 * that had to create one; a null SymbolData gives false.
	 */
	private boolean addAdditionalAttribures(SymbolData pairSymbolData) {
		boolean added = false;

		if (pairSymbolData == null) {
			return false;
		}

		if (pairSymbolData.getAttribute(3845) == null) {
			NetAD netAD = new NetAD(3845);
			pairSymbolData.putAttribute(netAD);
			added = true;
		}

		if (pairSymbolData.getAttribute(3847) == null) {
			NetChangePercentAD netAD = new NetChangePercentAD();
			netAD.setID(3847);
			pairSymbolData.putAttribute(netAD);
			added = true;
		}
		return added;
	}

	/**
	 * Each rule getter returns null until a pairs strategy is set.
	 */
	public String getLastPriceRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsLastRule();
		}
		return null;
	}

	public String getUnwindPriceRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsUnwindRule();
		}
		return null;
	}

	public String getSetupPriceRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsSetupRule();
		}
		return null;
	}

	public String getBSizeRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsBSizeRule();
		}
		return null;
	}

	public String getASizeRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsASizeRule();
		}
		return null;
	}

	public String getLSizeRule() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsLSizeRule();
		}
		return null;
	}

	/**
	 * Passes both keys to the strategy, which decides how the alternate key is used.
	 */
	public String getPairsRule(String ruleKey, String altRuleKeyIfNotFound) {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsRule(ruleKey, altRuleKeyIfNotFound);
		}
		return null;
	}

	public String getBuyOperator() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsBuyOperator();
		}
		return null;
	}

	public String getSellOperator() {
		if (this.algoStrategy != null) {
			return this.algoStrategy.getPairsSellOperator();
		}
		return null;
	}

	/**
	 * Returns null rather than an array, so callers have to handle null.
	 */
	@Override
	public String[] getSyntheticSymbolAttributeNames() {
		return null;
	}

	@Override
	public String[] getSyntheticSymbolAttributeValues(String attributeName) {
		return null;
	}

	@Override
	public SyntheticSymbol getSyntheticSymbol() {
		return this.syntheticSymbol;
	}

	@Override
	public void setSyntheticSymbol(SyntheticSymbol syntheticSymbol) {
		this.syntheticSymbol = syntheticSymbol;
	}

	public String getSyntheticSymbolName() {
		return this.syntheticSymbolName;
	}

	public void setSyntheticSymbolName(String syntheticSymbolName) {
		this.syntheticSymbolName = syntheticSymbolName;
	}

	@Override
	public boolean isAttributeEditable(SyntheticSymbol syntheticSymbol, String attributeName) {
		return true;
	}

	/**
	 * Nothing is cached here for this call to clear; the derived formulas are reset only by
	 * setAlgoStrategy.
	 */
	@Override
	public void invalidatePricing() {
	}

	/**
	 * Reports needing top-of-book but not depth-of-book data, and always reports FX subscriptions
	 * as suppressed, since the setter below changes nothing.
	 */
	@Override
	public boolean isRequiresTopOfBook() {
		return true;
	}

	@Override
	public boolean isRequiresDepthOfBook() {
		return false;
	}

	@Override
	public boolean isSuppressFXSubscriptions() {
		return true;
	}

	@Override
	public void setSuppressFXSubscriptions(boolean b) {
	}

	@Override
	public void setFxRate(int legIndex, String fxRate) {
	}

	@Override
	public void fixupSyntheticSymbol(SyntheticSymbol syntheticSymbol) {
	}
}
