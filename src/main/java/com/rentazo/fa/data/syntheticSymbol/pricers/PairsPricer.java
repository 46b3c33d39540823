/*
 * Evaluates pairs script rules against a PairsScriptDataProvider and turns each result into a
 * price, a size or a display value, falling back to the caller's default when no rule can run. The
 * price entry points each choose a provider rule and pass it to calculatePrice, which calls
 * calculateValue. calculateValue runs the rule through PairsScriptEngine only when leg 0 and leg 1
 * both have symbol data and the rule is non-null. The set*ADValue methods create a missing
 * attribute on first write and stamp the local update time whenever they write.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptDataProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class PairsPricer {
	
	public static double calculateSetupPrice(PairsScriptDataProvider data,
			double defaultValue) {
		return calculatePrice(data, defaultValue, data.getSetupPriceRule(),
				"SetupRule");
	}

	public static double calculateUnwindPrice(PairsScriptDataProvider data,
			double defaultValue) {
		return calculatePrice(data, defaultValue, data.getUnwindPriceRule(),
				"UnwindRule");
	}

	/**
	 * Runs the same setup rule as calculateSetupPrice, so both return the same value for the same
	 * data.
	 */
	public static double calculateSetupPriceAggressive(
			PairsScriptDataProvider data, double defaultValue) {
		return calculatePrice(data, defaultValue, data.getSetupPriceRule(),
				"SetupRule");
	}

	public static double calculateUnwindPriceAggressive(
			PairsScriptDataProvider data, double defaultValue) {
		return calculatePrice(data, defaultValue, data.getUnwindPriceRule(),
				"UnwindRule");
	}

	/**
	 * The passive setup price is the result of the unwind rule, reached through
	 * calculateUnwindPriceAggressive.
	 */
	public static double calculateSetupPricePassive(
			PairsScriptDataProvider data, double defaultValue) {
		return calculateUnwindPriceAggressive(data, defaultValue);
	}

	/**
	 * Mirrors the passive setup case: the passive unwind price is the result of the setup rule.
	 */
	public static double calculateUnwindPricePassive(
			PairsScriptDataProvider data, double defaultValue) {
		return calculateSetupPriceAggressive(data, defaultValue);
	}

	public static double calculateSetupPriceLast(PairsScriptDataProvider data,
			double defaultValue) {
		return calculatePrice(data, defaultValue, data.getLastPriceRule(),
				"LastRule");
	}

	/**
	 * Uses the same last-price rule as calculateSetupPriceLast, so the setup and unwind last
	 * prices are always equal.
	 */
	public static double calculateUnwindPriceLast(PairsScriptDataProvider data,
			double defaultValue) {
		return calculatePrice(data, defaultValue, data.getLastPriceRule(),
				"LastRule");
	}

	public static double calculatePrice(PairsScriptDataProvider data,
			double defaultValue, String rule, String ruleDebugName) {
		double price = defaultValue;

		// A null default is passed so that a rule that could not run yields null, and the caller's
		// default is kept.
		Object ruleValue = calculateValue(data, null, rule, ruleDebugName);
		if (ruleValue != null) {
			double dbl = Double.MAX_VALUE;
			// A non-Number result, such as a String, leaves the default in place; a Number is
			// rounded to 4 places.
			if (ruleValue instanceof Number) {
				dbl = roundValue(((Number) ruleValue).doubleValue(), 4);
			}
			// Double.MAX_VALUE acts as the "no value" marker, so a rule that yields exactly that
			// value also keeps the default. A NaN result is not filtered here: roundValue returns
			// it unchanged, and it replaces the default.
			if (dbl != Double.MAX_VALUE) {
				price = dbl;
			}
		}
		return price;
	}

	public static long calculateSize(PairsScriptDataProvider data,
			int defaultValue, String rule, String ruleDebugName) {
		long value = defaultValue;

		Object ruleValue = calculateValue(data, null, rule, ruleDebugName);
		if (ruleValue != null) {
			long val = Long.MAX_VALUE;
			// Unlike calculatePrice, NaN is screened out here. A double at or above 2^63 casts to
			// Long.MAX_VALUE, which matches the marker, so the default is kept.
			if (ruleValue instanceof Number
					&& !Double.isNaN(((Number) ruleValue).doubleValue())) {
				val = (long) roundValue(
						((Number) ruleValue).doubleValue(), 0);
			}
			if (val != Long.MAX_VALUE) {
				value = val;
			}
		}
		return value;
	}

	public static Object calculateValue(PairsScriptDataProvider data,
			Object defaultValue, String rule, String ruleDebugName) {
		Object value = defaultValue;

		SymbolData sym1 = data.getLegSymbolData(0);
		SymbolData sym2 = data.getLegSymbolData(1);
		// Only the first two legs are checked. If either is missing, the default is returned and
		// the rule is not run.
		if (sym1 != null & sym2 != null) {
			if (rule == null) {
				String name = "Rule";
				if (ruleDebugName != null && ruleDebugName.length() > 0) {
					name = ruleDebugName;
				}
				// A null rule is reported only at dev level 2 or higher, under the debug name or
				// "Rule" when that name is empty.
				if (StringOut.getDevLevel() >= 2) {
					StringOut.println("Pairs rule [" + name + "] is null");
				}
			} else {
				value = PairsScriptEngine.runRule(rule, data);
			}
		}
		return value;
	}

	public static Object calculateStringValue(PairsScriptDataProvider data,
			Object defaultValue, String rule, String ruleDebugName) {
		Object value = defaultValue;

		SymbolData sym1 = data.getLegSymbolData(0);
		SymbolData sym2 = data.getLegSymbolData(1);
		if (sym1 != null & sym2 != null) {
			if (rule == null) {
				String name = "Rule";
				if (ruleDebugName != null && ruleDebugName.length() > 0) {
					name = ruleDebugName;
				}
				if (StringOut.getDevLevel() >= 2) {
					StringOut.println("Pairs rule [" + name + "] is null");
				}
			} else {
				// Same guards as calculateValue, but runs the rule as a display-string rule.
				value = PairsScriptEngine.runDisplayStringRule(rule, data);
			}
		}
		return value;
	}

	public static boolean setPriceADValue(SymbolData symbolData,
			int attributeID, double value, int round)
			throws IllegalArgumentException {
		boolean changed = false;
		if (symbolData != null && !Double.isNaN(value)) {
			// The cast assumes that any existing attribute under this ID is a PriceAD; another
			// type throws ClassCastException.
			PriceAD priceAD = (PriceAD) symbolData.getAttribute(attributeID);
			if (priceAD == null) {
				priceAD = new PriceAD(symbolData, attributeID);
				symbolData.putAttribute(priceAD);
			}
			// long price values are in units of 0.0001
			long lValue = (long) roundValue((value * 10000), 0);
			long pValue = priceAD.getLongValue();
			// Compares against the stored long value, so a move smaller than one 0.0001 unit is
			// not written.
			changed = Math.abs(pValue - lValue) >= 1L;
			if (changed) {
				priceAD.setValue(lValue);
				priceAD.setLastUpdateLocalTime(System.currentTimeMillis());
			}
		}
		return changed;
	}

	/**
	 * Sizes are stored unscaled and written only when they differ from the stored value.
	 */
	public static boolean setSizeADValue(SymbolData symbolData,
			int attributeID, long sizeValue) throws IllegalArgumentException {
		boolean changed = false;
		if (symbolData != null) {
			LongAD attr = (LongAD) symbolData.getAttribute(attributeID);
			if (attr == null) {
				attr = new LongAD(symbolData, attributeID);
				symbolData.putAttribute(attr);
			}

			long lValue = sizeValue;
			long pValue = attr.getLongValue();
			// Any difference, even 1, is written. Equal values leave the timestamp untouched and
			// return false.
			changed = pValue - lValue != 0;

			if (changed) {
				attr.setValue(lValue);
				attr.setLastUpdateLocalTime(System.currentTimeMillis());
			}
		}
		return changed;
	}

	public static boolean setStringADValue(SymbolData symbolData,
			int attributeID, String value) {
		boolean changed = false;
		if (symbolData != null && value != null) {
			// The cast assumes that any existing attribute under this ID is a StringAD.
			StringAD attr = (StringAD) symbolData.getAttribute(attributeID);
			if (attr == null) {
				attr = new StringAD(symbolData, attributeID);
				symbolData.putAttribute(attr);
			}
			// Unlike the price and size setters, the value is written and reported as changed even
			// when it equals the stored string.
			attr.setValue(value);
			attr.setLastUpdateLocalTime(System.currentTimeMillis());
			changed = true;
		}
		return changed;
	}

	/**
	 * Shared MathContext for precision 10, so that case does not build a new one on each call.
	 */
	private static final MathContext mc10 = new MathContext(10,
			RoundingMode.HALF_UP);

	public static double roundValue(double value, int precision) {
		if (Double.isNaN(value)) {
			return value;
		} else if (precision <= 6) {
			return Util.strictRound(value, precision);

		} else {
			MathContext mc = null;
			if (precision == 10) {
				mc = mc10;
			} else {
				mc = new MathContext(precision, RoundingMode.HALF_UP);
			}
			return BigDecimal.valueOf(value).round(mc).doubleValue();
		}
	}

	/**
	 * Calls strictRound directly, with no NaN check and no significant-digit branch for large
	 * precisions.
	 */
	public static double roundValueOld(double value, int precision) {
		return Util.strictRound(value, precision);
	}
}
