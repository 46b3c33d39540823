/*
 * Turns GS multi-leg spread JSON into the generic MultiLegSpread attribute model, converts edited
 * attribute strings back into typed values, and supplies pricing settings for these spreads.
 * jsonToMultiLegSpread deserializes through mapJSONtoMLSSpread, then toMultiLegSpread copies
 * spread-level and per-leg attributes, choosing blocks by the exDest value (Basket, Roll or
 * Spreader). Pricing reads those attributes back: initTermsConfig takes tick size and decimals
 * from them, and getDOBLegMultipliers gives Spreader legs a quantity ratio, two price multipliers
 * and a value of one point, each normalized against the smallest value across legs. Missing, zero
 * or unconvertible inputs mostly fall back to 1.0 or the constant defaults instead of failing.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs;

import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.dob.mls.fx.FXRate;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GSMLSDestProvider extends MLSDestProvider implements GSMLSConstants {

	public GSMLSDestProvider(final String destName) {
		super(destName, "Destination");
	}

	public GSMLSDestProvider(final String destName, final OEFieldDestination destField) {
		super(destName, "Destination", destField);
	}

	public boolean supportsOptionLegs() {
		return false;
	}

	/**
	 * A new list is built on every call, so callers may change it; the names match the exDest
	 * values that toMultiLegSpread and getDOBLegMultipliers test.
	 */
	public List<String> getStrategyNames() {
		final List<String> list = new ArrayList<String>();
		list.add("Basket");
		list.add("Roll");
		list.add("Spreader");
		return list;
	}

	/**
	 * Builds pkg + "gs." + base name + suffix; for example pkg "a.b.", strategy "Roll" and suffix
	 * "Panel" give "a.b.gs.GSMLSRollPanel". The match is case-sensitive, unlike the
	 * equalsIgnoreCase checks elsewhere, and an unlisted strategy yields null.
	 */
	public String getStrategyFullClassName(final String pkg, final String strategy, final String suffix) {
		final String destPkg = pkg + "gs.";
		String classBaseName = null;

		switch (strategy) {
			case "Basket":
				classBaseName = "GSMLSBasket";
				break;
			case "Roll":
				classBaseName = "GSMLSRoll";
				break;
			case "Spreader":
				classBaseName = "GSMLSSpreader";
				break;
		}
		if (classBaseName == null) {
			return null;
		}
		return destPkg + classBaseName + suffix;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public MultiLegSpread jsonToMultiLegSpread(final String jsonString, final Map jsonMap, final List<String> errors) {

		// map the JSON string to a GSMLSSpread first, then convert that to a MultiLegSpread
		final MultiLegSpread mlSpread = new MultiLegSpread();
		// If mapping fails, gsSpread is null and an empty MultiLegSpread is returned instead of
		// null; the failure reason is only in errors.
		final GSMLSSpread gsSpread = mapJSONtoMLSSpread(jsonString, errors);
		if (gsSpread != null) {
			toMultiLegSpread(gsSpread, mlSpread);
		}
		return mlSpread;
	}

	/**
	 * exDest is compared case-insensitively, so "basket" and "BASKET" both take the Basket
	 * branches. Leg attributes are keyed by the leg's 0-based position in the JSON leg list.
	 */
	public static void toMultiLegSpread(final GSMLSSpread gsSpread, final MultiLegSpread mlSpread) {
		final String dest = gsSpread.getDest();
		final String exDest = gsSpread.getExDest(); // basket/roll/spreader

		mlSpread.setName(gsSpread.getName());
		mlSpread.setUuid(gsSpread.getUuid());

		mlSpread.setDest(dest);
		mlSpread.setExDest(exDest);

		// The fallback "Destination" is the same template type that both constructors pass to the
		// superclass.
		if (Util.isNotEmpty(gsSpread.getTemplateType())) {
			mlSpread.putAttribute("templateType", gsSpread.getTemplateType());
		}
		else {
			mlSpread.putAttribute("templateType", "Destination");
		}

		// Always set, in line with isIgnoreRatios being true in initTermsConfig.
		mlSpread.putAttribute("Ignore_Ratios_When_Pricing", "TRUE");

		// A missing start time becomes "NOW" and a missing end time becomes an empty string, so
		// both attributes are always present; Duration is written only when non-empty.
		mlSpread.putAttribute("Default_Start_Time", gsSpread.getStartTime() == null ? "NOW" : gsSpread.getStartTime());
		mlSpread.putAttribute("Default_End_Time", gsSpread.getEndTime() == null ? "" : gsSpread.getEndTime());
		if (Util.isNotEmpty(gsSpread.getDuration())) {
			mlSpread.putAttribute("Duration", gsSpread.getDuration());
		}

		if ("Basket".equalsIgnoreCase(exDest)) {
			// A target rate that does not convert gives null, and then the attribute is left out
			// rather than defaulted.
			final Double rate = toDoubleValue(gsSpread.getTargetRate(), null);
			if (rate != null) {
				mlSpread.putAttribute("TargetParticipationRate", rate);
			}
			// Arguments are the true string, the false string and the value to use when unset, so
			// an absent flag becomes "False".
			final String shouldComplete =
			(String) getAttrTrueFalseStringValue(gsSpread.isShouldComplete(), "True", "False", "False");
			mlSpread.putAttribute("ShouldComplete", shouldComplete);
		}

		// no spread-level attributes for Roll
		if ("Roll".equalsIgnoreCase(exDest)) {

		}

		if ("Spreader".equalsIgnoreCase(exDest)) {
			// Spreader spread-level values: the currency is stored as empty rather than null, and
			// decimals and tick size fall back to the constant defaults.
			mlSpread.putAttribute("Base_Ccy", emptyIfNull(gsSpread.getBaseCcy()));
			mlSpread.putAttribute("Decimals", toIntegerValue(gsSpread.getDecimals(), DEFAULT_DECIMALS));
			mlSpread.putAttribute("Tick_Size", toDoubleValue(gsSpread.getTickSize(), DEFAULT_TICK_SIZE));
		}

		final List<GSMLSLegAttributes> legs = gsSpread.getLegAttributes();
		// With a null or empty leg list, only spread-level attributes are set.
		if (legs != null && !legs.isEmpty()) {
			int legIndex = 0;

			for (final GSMLSLegAttributes legAttr : legs) {
				final int i = legIndex++;

				// Side is upper-cased so it matches what convertStringToAttrValue produces for
				// "Side".
				mlSpread.putAttribute(i, "Side", legAttr.getSide().toUpperCase());
				mlSpread.putAttribute(i, "SYMBOL", legAttr.getSymbolName());
				mlSpread.putAttribute(i, "SymbolDisplay", legAttr.getSymbolName());
				mlSpread.putAttribute(i, "SymbolSubscribe", legAttr.getSymbolSubscribe());
				mlSpread.putAttribute(i, "Ccy", emptyIfNull(legAttr.getCcy()));
				// A missing or unconvertible ratio counts as 1.0, which is also the neutral value
				// in getNormalizedQtyRatio.
				mlSpread.putAttribute(i, "Ratio", toDoubleValue(legAttr.getQtyRatio(), 1.0d));

				if (legAttr.getInstrumentType() != null) {
					mlSpread.putAttribute(i, "InstrumentType", legAttr.getInstrumentType());
				}

				// A known sub-account name is replaced by its display name; an unknown name is
				// stored as given. convertStringToAttrValue later accepts either form.
				if (Util.isNotEmpty(legAttr.getSubAccount())) {
					final SubAccount subAcct = OESubAccountsData.getSubAccountByName(legAttr.getSubAccount());
					mlSpread.putAttribute(i, "Sub_Acct", (subAcct != null) ? subAcct.getDisplayName() : legAttr.getSubAccount());
				}

				if (legAttr.getRefId() != null) {
					mlSpread.putAttribute(i, "Ref_ID", legAttr.getRefId());
				}

				if ("Basket".equalsIgnoreCase(exDest)) {
					// Basket legs are non-primary unless the flag says otherwise.
					final String primaryLeg = (String) getAttrTrueFalseStringValue(legAttr.isPrimaryLeg(), "True", "False", "False");
					mlSpread.putAttribute(i, "PrimaryLeg", primaryLeg);
				}

				// Spreader dest:
				if ("Spreader".equalsIgnoreCase(exDest)) {
					// An absent FX rate means "PClose". The keywords "PClose" and "Last+" stay as
					// text in their given case, and anything else becomes a double, so "1.25"
					// gives 1.25 and an unparseable value gives 1.0.
					String fxRateObj = legAttr.getFxRate();
					if (fxRateObj == null) {
						fxRateObj = "PClose";
					}

					if ("PClose".equalsIgnoreCase(fxRateObj) || "Last+".equalsIgnoreCase(fxRateObj)) {
						mlSpread.putAttribute(i, "FX_Rate", fxRateObj);
					}
					else {
						mlSpread.putAttribute(i, "FX_Rate", toDoubleValue(fxRateObj, 1.0d));
					}
					// Both price multipliers default to 1.0; getDOBLegMultipliers reads them back
					// as the second and third multipliers.
					mlSpread.putAttribute(i, "PXMult1", toDoubleValue(legAttr.getPriceMult1(), 1.0d));
					mlSpread.putAttribute(i, "PXMult2", toDoubleValue(legAttr.getPriceMult2(), 1.0d));

					// Display and maximum legged quantities are written only when supplied, so the
					// legs carry no value for them otherwise.
					if (legAttr.getDisplayQty() != null) {
						mlSpread.putAttribute(i, "DispQty", toIntegerValue(legAttr.getDisplayQty()));
					}
					if (legAttr.getMaxLeggedQty() != null) {
						mlSpread.putAttribute(i, "MaxLeggedQty", toIntegerValue(legAttr.getMaxLeggedQty()));
					}
				}

				// Roll dest:
				if ("Roll".equalsIgnoreCase(exDest)) {
					// Unlike the Basket flags, an unset Roll Complete flag defaults to "True".
					final String completeValue = (String) getAttrTrueFalseStringValue(legAttr.isComplete(), "True", "False", "True");
					mlSpread.putAttribute(i, "Complete", completeValue);

					final String styleAggressive = "Aggressive";
					final String styleNeutral = "Neutral";
					final String stylePassive = "Passive";

					// Style is mapped to one of three canonical spellings, so "passive" becomes
					// "Passive"; null or any other text, such as "fast", becomes "Neutral" because
					// equalsIgnoreCase(null) is false.
					final String inValue = legAttr.getStyle();
					String value = styleNeutral;
					if ("Aggressive".equalsIgnoreCase(inValue)) {
						value = styleAggressive;
					}
					else if ("Neutral".equalsIgnoreCase(inValue)) {
						value = styleNeutral;
					}
					else if ("Passive".equalsIgnoreCase(inValue)) {
						value = stylePassive;
					}

					mlSpread.putAttribute(i, "Style", value);
				}
			}
		}
	}

	/**
	 * On any exception the message goes into errors when that list is non-null, the exception is
	 * printed, and null is returned.
	 */
	public static GSMLSSpread mapJSONtoMLSSpread(final String jsonString, final List<String> errors) {
		GSMLSSpread gsSpread = null;
		try {
			gsSpread = mapJSONToObject(jsonString, GSMLSSpread.class);

		}
		catch (final Exception e) {
			if (errors != null) {
				errors.add("Error mapping JSON to GSMLSSpread: " + e);
			}
			StringOut.printException("Error mapping JSON to GSMLSSpread: ", e);
		}
		return gsSpread;
	}

	/**
	 * Returns null on failure; the caller gets no message other than the printed exception.
	 */
	public static String mapMLSSpreadToJSON(final GSMLSSpread gsSpread, final boolean pretty) {
		String jsonString = null;

		try {
			jsonString = mapObjectToJSON(gsSpread, pretty);

		}
		catch (final Exception e) {
			StringOut.printException("Error mapping GSMLSSpread to JSON: ", e);
		}
		return jsonString;
	}

	@Override
	public void addDestDefaultLegAttrs(final MultiLegSpread spread, final int legIndex) {
		// nothing to do
	}

	// Converts a leg/global attribute string value into the expected typed object.
	@Override
	public Object convertStringToAttrValue(final String attrName, final String stringValue, final MultiLegSpread spread) {
		// Names not listed below fall through the switch and come back as the raw string.
		if ((attrName == null) || (stringValue == null)) {
			return null;
		}

		Object retValue = stringValue;

		switch (attrName) {
			case "Default_Start_Time":
			case "Default_End_Time":
			case "Duration":
				retValue = stringValue;
				break;

			case "TargetParticipationRate":
				// A rate that does not convert becomes null, as it does when loading JSON.
				retValue = toDoubleValue(stringValue, null);
				break;

			case "Base_Ccy":
				retValue = stringValue;
				break;

			case "Decimals":
				retValue = toIntegerValue(stringValue, DEFAULT_DECIMALS);
				break;

			case "Tick_Size":
				retValue = toDoubleValue(stringValue, DEFAULT_TICK_SIZE);
				break;

			case "ShouldComplete":
				// The defaults here match toMultiLegSpread, so edited values and JSON-loaded
				// values agree.
				retValue = getAttrTrueFalseStringValue(stringValue, "True", "False", "False");
				break;

			case "Side":
				retValue = stringValue.toUpperCase();
				break;

			case "Ccy":
			case "SYMBOL":
			case "SymbolDisplay":
			case "SymbolSubscribe":
			case "InstrumentType":
			case "Ref_ID":
				retValue = stringValue;
				break;

			case "Ratio":
			case "OrderQtyRatio":
			case "FX_Rate":
			case "PXMult1":
			case "PXMult2":
				// FX_Rate keeps its two keywords as text; every other value in this group,
				// including OrderQtyRatio, becomes a double with 1.0 as the fallback.
				retValue = ("FX_Rate".equals(attrName) && ("PClose".equalsIgnoreCase(stringValue) || "Last+".equalsIgnoreCase(stringValue)))
				? stringValue : toDoubleValue(stringValue, 1.0d);
				break;

			case "DispQty":
			case "MaxLeggedQty":
				// There is no default here, so an unconvertible quantity becomes null.
				retValue = toIntegerValue(stringValue, null);
				break;

			case "Sub_Acct":
				// The value is accepted if it matches either a sub-account name or a display name,
				// and it is returned as typed, not mapped; an empty or unknown value becomes null.
				if (Util.isNotEmpty(stringValue)) {
					SubAccount subAcct = OESubAccountsData.getSubAccountByName(stringValue);
					if (subAcct == null) {
						subAcct = OESubAccountsData.getSubAccountByDisplayName(stringValue);
					}
					if (subAcct != null) {
						retValue = stringValue;
					}
					else {
						retValue = null;
					}
				}
				else {
					retValue = null;
				}
				break;
			case "PrimaryLeg":
				retValue = getAttrTrueFalseStringValue(stringValue, "True", "False", "False");
				break;

			case "Complete":
				// Clearing the field gives "False", while non-empty text that is not recognised
				// still falls back to "True".
				if (stringValue.isEmpty()) {
					retValue = "False";
				}
				else {
					retValue = getAttrTrueFalseStringValue(stringValue, "True", "False", "True");
				}
				break;

			case "Style":
				final String styleAggressive = "Aggressive";
				final String styleNeutral = "Neutral";
				final String stylePassive = "Passive";
				// An empty or unrecognised style becomes Neutral, the same rule as in
				// toMultiLegSpread.
				retValue = styleNeutral;
				if (!stringValue.isEmpty()) {
					if ("Aggressive".equalsIgnoreCase(stringValue)) {
						retValue = styleAggressive;

					}
					else if ("Neutral".equalsIgnoreCase(stringValue)) {
						retValue = styleNeutral;

					}
					else if ("Passive".equalsIgnoreCase(stringValue)) {
						retValue = stylePassive;
					}
				}
				break;
		}
		return retValue;
	}

	@Override
	public void getTermsConfig(final MultiLegSpread spread, final MultiLegSpread.TermsConfig config) {
		initTermsConfig(spread, config);
	}

	/**
	 * Fixed pricing settings: no side flip, no descriptions, no rounding, ratios ignored and
	 * 10-digit math precision. Only the tick increment and decimals come from the spread's
	 * attributes.
	 */
	public static void initTermsConfig(final MultiLegSpread spread, final MultiLegSpread.TermsConfig config) {
		config.useOppositeSide = false;
		config.includeDescriptions = false;
		config.useRounding = false; // round terms
		config.isIgnoreRatios = true;
		config.tickIncrement = getAttrTickSizeBD(spread);
		config.decimals = getAttrDecimals(spread);
		config.mathRoundingPrecision = 10;
	}

	public static BigDecimal getAttrTickSizeBD(final MultiLegSpread spread) {
		final Double value = getAttrTickSize(spread, DEFAULT_TICK_SIZE);
		return MultiLegSpread.getBigDecimal(value);
	}

	public static Double getAttrTickSize(final MultiLegSpread spread, final Double defaultValue) {

		Double value = null;

		final Object attrValue = spread.getAttribute("Tick_Size");

		value = toDoubleValue(attrValue, null);
		// A zero or unconvertible tick size is replaced by the caller's default, which
		// getAttrTickSizeBD passes as DEFAULT_TICK_SIZE.
		if (value == null || value == 0d) {
			value = defaultValue;
		}
		return value;
	}

	public static Integer getAttrDecimals(final MultiLegSpread spread) {

		Integer value = null;

		final Object attrValue = spread.getAttribute("Decimals");

		value = toIntegerValue(attrValue, null);
		// Any value below 1, including 0 and negatives, is replaced by DEFAULT_DECIMALS.
		if (value == null || value < 1) {
			value = DEFAULT_DECIMALS;
		}
		return value;
	}

	@Override
	public List<BigDecimal> getDOBLegMultipliers(final MultiLegSpread spread, final int legIndex, final SymbolData legSymbolData,
	final List<FXRate> fxRates, final AtomicBoolean fxRateHandled) {

		// The flag is cleared on every call and is not set anywhere in this method.
		fxRateHandled.set(false);

		final List<BigDecimal> multiplierList = new ArrayList<BigDecimal>();

		final String exDest = spread.getExDest(); // basket/roll/spreader
		// Only Spreader spreads get multipliers; any other exDest gets an empty list. The order of
		// entries (ratio, PXMult1, PXMult2, value of one point) matters to callers that read by
		// position.
		if ("Spreader".equalsIgnoreCase(exDest)) {
			// Both minima are worked out again over all legs on each call, so they reflect the
			// spread's current attributes.
			final double minQtyRatio = getMinQtyRatio(spread);
			final double minValOnePt = getMinValOnePt(spread);

			// first entry in the list is the quantity ratio
			final BigDecimal normalizedRatio = getNormalizedQtyRatio(spread, legIndex, minQtyRatio);
			multiplierList.add(normalizedRatio);

			// price multipliers
			final BigDecimal priceMult1 = toBigDecimal(spread.getAttribute(legIndex, "PXMult1"), BigDecimal.ONE);
			final BigDecimal priceMult2 = toBigDecimal(spread.getAttribute(legIndex, "PXMult2"), BigDecimal.ONE);
			multiplierList.add(priceMult1);
			multiplierList.add(priceMult2);

			// value of one point
			final BigDecimal valOnePt = getNormalizedValOnePt(spread, legSymbolData, minValOnePt);
			multiplierList.add(valOnePt);

		}
		return multiplierList;
	}

	// Normalizes the leg ratio by the minimum ratio across all legs.
	public static BigDecimal getNormalizedQtyRatio(final MultiLegSpread spread, final int legIndex, final double minQtyRatio) {
		// OrderQtyRatio is used only when every leg has it, so all legs are normalized on the same
		// basis as getMinQtyRatio.
		final boolean useOrderQtyRatio = shouldUseOrderQtyRatio(spread);

		Double ratio = null;
		if (useOrderQtyRatio) {
			ratio = toDoubleValue(spread.getAttribute(legIndex, "OrderQtyRatio"), 1.0);
		}
		else {
			ratio = toDoubleValue(spread.getAttribute(legIndex, "Ratio"), 1.0);
		}
		if (isDoubleZeroOrNull(ratio)) {
			ratio = 1.0;
		}

		double normalizedRatio = minQtyRatio;
		if (isDoubleZeroOrNull(normalizedRatio)) {
			normalizedRatio = 1.0;
		}

		// For leg ratios 2, 4 and 6, the minimum is 2 and the leg with 6 gets 3.0. The result is
		// rounded to 10 significant digits, so 1/3 becomes 0.3333333333.
		normalizedRatio = ratio / normalizedRatio;
		normalizedRatio = roundValue(normalizedRatio, 10);
		return toBigDecimal(normalizedRatio, BigDecimal.ONE);
	}

	public static double getMinQtyRatio(final MultiLegSpread spread) {
		// Integer.MAX_VALUE is a sentinel: with no legs it is never lowered and is reset to 1.0.
		// Zero or missing ratios count as 1.0.
		double minQtyRatio = Integer.MAX_VALUE;
		final boolean useOrderQtyRatio = shouldUseOrderQtyRatio(spread);

		for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++) {
			Double qtRatio = 1.0d;
			Object attrValue = null;

			if (useOrderQtyRatio) {
				attrValue = spread.getAttribute(legIndex, "OrderQtyRatio");
			}
			else {
				attrValue = spread.getAttribute(legIndex, "Ratio");
			}

			if (attrValue != null) {
				qtRatio = toDoubleValue(attrValue, 1.0);
			}
			if (isDoubleZeroOrNull(qtRatio)) {
				qtRatio = 1.0;
			}
			minQtyRatio = Math.min(minQtyRatio, qtRatio);
		}

		if (minQtyRatio >= Integer.MAX_VALUE) {
			minQtyRatio = 1.0d;
		}
		return minQtyRatio;
	}

	/**
	 * Stops at the first leg without OrderQtyRatio; with zero legs this returns true.
	 */
	public static boolean shouldUseOrderQtyRatio(final MultiLegSpread spread) {
		boolean allLegsHaveOrderRatio = true;

		for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++) {
			final Object attrValue = spread.getAttribute(legIndex, "OrderQtyRatio");
			if (attrValue == null) {
				allLegsHaveOrderRatio = false;
				break;
			}
		}
		return allLegsHaveOrderRatio;
	}

	/**
	 * Null symbol data gives 1.0. Otherwise, for example, a leg worth 50 per point against a
	 * minimum of 12.5 gets 4.0.
	 */
	public static BigDecimal getNormalizedValOnePt(final MultiLegSpread spread, final SymbolData symbolData, final double minValOnePt) {
		double normalizedValOnePt = 1.0d;

		if (symbolData != null) {
			double valOnePt = getValOnePt(symbolData);
			if (isDoubleZeroOrNull(valOnePt)) {
				valOnePt = 1.0;
			}
			normalizedValOnePt = minValOnePt;
			if (isDoubleZeroOrNull(normalizedValOnePt)) {
				normalizedValOnePt = 1.0;
			}
			normalizedValOnePt = valOnePt / normalizedValOnePt;
			normalizedValOnePt = roundValue(normalizedValOnePt, 10);
		}
		return toBigDecimal(normalizedValOnePt, BigDecimal.ONE);
	}

	/**
	 * Legs with no subscribed symbol data count as 1. getValOnePt turns zero into 1, so zero never
	 * becomes the minimum.
	 */
	public static double getMinValOnePt(final MultiLegSpread spread) {
		double minValOnePt = Integer.MAX_VALUE;

		for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++) {
			final SymbolData sd = spread.getSubscribedSymbolData(legIndex);
			double valOnePt = 1;
			if (sd != null) {
				valOnePt = getValOnePt(sd);
			}
			minValOnePt = Math.min(minValOnePt, valOnePt);
		}
		if (minValOnePt >= Integer.MAX_VALUE) {
			minValOnePt = 1.0d;
		}
		return minValOnePt;
	}

	/**
	 * When the symbol's own value of one point is zero and it is a spread or multi-leg type, the
	 * value from its first nested leg is tried. If the value is still zero, 1 is returned.
	 */
	public static double getValOnePt(final SymbolData symbolData) {
		double valOnePt = 0;
		if (symbolData != null) {
			valOnePt = SymbolDataUtil.getValOnePoint(symbolData);
			if (isDoubleZero(valOnePt) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
				// if val one point is zero, try getting the value from leg 0 (this could be for a nested spread/multi-leg)
				final SymbolData sd = getNestedSpreadLegSymbolData(symbolData, 0);
				if (sd != null) {
					valOnePt = SymbolDataUtil.getValOnePoint(sd);
				}
			}
		}
		if (isDoubleZero(valOnePt)) {
			valOnePt = 1;
		}
		return valOnePt;
	}

	/**
	 * The legs attribute is checked first and the info attribute only when it is absent. An index
	 * past either leg count gives null.
	 */
	private static SymbolData getNestedSpreadLegSymbolData(final SymbolData sd, final int legIndex) {
		SymbolData nestedLegSD = null;
		if (sd != null) {
			final FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
			final FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) sd.getAttribute(1803);
			final FutureSpreadRatioAD spreadRatioAD = (FutureSpreadRatioAD) sd.getAttribute(1811);
			if (spreadLegsAD != null) {
				if (legIndex < spreadLegsAD.getLegCount()) {
					nestedLegSD = spreadLegsAD.getLeg(legIndex).getSymbolData();
				}
			}
			else if (spreadInfoAD != null) {
				if (legIndex < spreadInfoAD.getLegCount()) {
					nestedLegSD = spreadInfoAD.getLegSymbolData(legIndex);
				}
			}
		}
		return nestedLegSD;
	}

	public static BigDecimal toBigDecimal(final Object attrValue, final BigDecimal defaultValue) {
		BigDecimal retValue = null;
		if (attrValue != null) {
			final Double dblValue = toDoubleValue(attrValue);
			if (dblValue != null) {
				retValue = MultiLegEntity.getBigDecimal(dblValue);
			}
		}
		if (retValue == null) {
			retValue = defaultValue;
		}
		return retValue;
	}

	/**
	 * The contexts for the two most common precisions are cached; any other precision above 6
	 * builds a new one per call.
	 */
	private static final MathContext mc9 = new MathContext(9, RoundingMode.HALF_UP);
	private static final MathContext mc10 = new MathContext(10, RoundingMode.HALF_UP);

	// attempt to round a double value as precisely as possible
	public static double roundValue(final double value, final int precision) {
		// NaN is returned as is, because BigDecimal.valueOf cannot represent it.
		if (Double.isNaN(value)) {
			return value;
		}

		// Above 6, precision means significant digits, not decimal places; with 10, the value
		// 1234.56789012345 becomes 1234.567890.
		if (precision <= 6) {
			// use straight rounding for precisions of 6 or less
			return Util.strictRound(value, precision);
		}

		MathContext mc = null;
		if (precision == 9) {
			mc = mc9;
		}
		else if (precision == 10) {
			mc = mc10;
		}
		else {
			mc = new MathContext(precision, RoundingMode.HALF_UP);
		}
		// BigDecimal.valueOf works from the double's shortest decimal string, so the rounding
		// applies to that text and not to the full binary expansion.
		return BigDecimal.valueOf(value).round(mc).doubleValue();
	}

	public static boolean isDoubleZeroOrNull(final Double value) {
		if (value == null) {
			return true;
		}
		// Any magnitude below 1e-9 counts as zero, so 5e-10 is treated as zero.
		return Math.abs(value) < 1e-09;
	}

	public static boolean isDoubleZero(final double value) {
		return Math.abs(value) < 1e-09;
	}
}
