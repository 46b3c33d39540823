/*
 * Adds a percent-improvement pricing mode to the ratio pairs ticket. Each leg carries a reference
 * price, and the spread is the difference between the legs' percent moves from those references,
 * times 100, checked against a percent spread limit. init registers the reference price leg
 * attribute and the reference type combo. The type choice either fills reference prices from
 * symbol data or, for UserStrike, lets the user type them. setInTheMoneyDisplay renders the
 * formula and status on the ticket, suggestLimitPrice proposes a limit, and the SyntheticSymbol
 * methods keep the same settings on a MonitoredPair and recompute its setup and unwind values
 * through calculateLimitPrices.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.util.Util;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Reuses the ratio strategy's legs, spread limit attribute and suggest button, and changes how the
 * spread is measured.
 */
public class JPMPAIRSPCTIMPROVEStrategy extends JPMPAIRSRATIOStrategy {

	/**
	 * Name of the per-leg attribute; later lookups on each leg use this same string.
	 */
	private static final String REF_PRICE = "Ref Price"; // price LegAttribute
	private static final String REF_PRICE_TYPE = "Ref Price Type"; // combobox BasketAttribute
	/**
	 * Titles used to look up the order-message field id and the default reference type, not shown
	 * on screen.
	 */
	private static final String EIE_REF_PRICE = "PctImprove Ref Price";
	private static final String EIE_REF_PRICE_TYPE = "PctImprove Ref Type";

	protected static final String PREV_CLOSE = "PrevClose";
	protected static final String ARRIVAL = "Arrival";
	protected static final String OPEN = "Open";
	protected static final String USER_STRIKE = "UserStrike";
	/**
	 * Choices offered by the reference type combo; initializeSyntheticSymbol uses the first entry,
	 * PrevClose, as the monitored pair default.
	 */
	protected static final String[] REF_PRICE_OPTIONS = { PREV_CLOSE, ARRIVAL, OPEN, USER_STRIKE };

	/**
	 * Monitored pair columns holding the two reference prices, stored as strings.
	 */
	private static final String REF_PRICE_1 = "Ref Price 1";
	private static final String REF_PRICE_2 = "Ref Price 2";
	
	/**
	 * Placeholder stored in the reference price columns whenever the type is not UserStrike.
	 */
	private static final String NOT_APPLICABLE = "n/a";

	protected ComboBoxBasketAttribute refPriceTypeAttr;
	/**
	 * Kept so messageCreatedFromLeg can remove this field from outgoing messages.
	 */
	protected int refPriceOeId;

	@Override
	public boolean init() {
		// The base attributes must exist before the reference price is inserted at leg attribute
		// position 2.
		boolean b = super.init();
		refPriceOeId = getFixIdForTitle(EIE_REF_PRICE);

		PriceLegAttribute refPriceAttribute = new PriceLegAttribute(getTicketId(), null, REF_PRICE);
		refPriceAttribute.oeId(refPriceOeId);
		refPriceAttribute.setDecimalPlaces(2);
		refPriceAttribute.setAllowMKTorMOC(false);
		// Starts read-only; the REF_PRICE_TYPE interaction makes it editable only when UserStrike
		// is chosen.
		refPriceAttribute.setEditable(false);
		refPriceAttribute.transform(dxform);
		insertLegAttribute(2, refPriceAttribute);

		refPriceTypeAttr = new ComboBoxBasketAttribute(getTicketId(), REF_PRICE_TYPE, REF_PRICE_OPTIONS);
		refPriceTypeAttr.oeId(getFixIdForTitle(EIE_REF_PRICE_TYPE));

		String value = getDefaultForTitle(EIE_REF_PRICE_TYPE);
		// A configured default is applied only when one exists, otherwise the combo keeps its own
		// initial value.
		if (value != null)
			refPriceTypeAttr.defaultValue(value);

		addBasketAttribute(refPriceTypeAttr);

		// Returns the base class result; the steps here do not affect it.
		return b;
	}

	public JPMPAIRSPCTIMPROVEStrategy() {
		System.out.println("JPMPAIRSPCTIMPROVEStrategy");
	}

	protected PairsBasketAttribute getSpreadLimitAttribute() {
		// Replaces the ratio limit with a percent spinner, since the limit is compared against a
		// spread already multiplied by 100.
		SpinnerBasketAttribute spreadLimitAttribute = new SpinnerBasketAttribute(
				getTicketId(), "Spread Limit", SpinnerBasketAttribute.Flavor.PERCENT,
				true);
		spreadLimitAttribute.setDecimalPlaces(0, 2);
		spreadLimitAttribute.transform(dxform);
		return spreadLimitAttribute;
	}

	protected JPanel getSpreadLimitPanelPanel() {
		JPanel basketLeft = new JPanel(new FormLayout(
				"2dlu, left:[125px,default], 2dlu, fill:default, 1dlu, default, 2dlu:grow", twoRowsSpec));
		basketLeft.add(new JLabel("Spread Limit (%): "), cc.xy(2, 2, CellConstraints.RIGHT, CellConstraints.CENTER));
		basketLeft.add(spreadLimitAttr.getComponent(), cc.xy(4, 2));
		basketLeft.add(btnSuggestLimitPrice, cc.xy(6, 2));
		
		// Places the reference type combo in the same panel as the limit spinner and the suggest
		// button.
		addToPanel(basketLeft, cc, refPriceTypeAttr, 4, 2);

		return basketLeft;
	}

	private String getRefPriceType() {
		String refPriceType = null;
		Object value = refPriceTypeAttr.getValue();
		if (value != null)
			refPriceType = value.toString();

		// Falls back to PrevClose when the combo has no value, so the method never returns null.
		if (refPriceType == null)
			refPriceType = PREV_CLOSE;

		return refPriceType;
	}

	@Override
	public void setTradeAmount(PairsLeg leg) {
		super.setTradeAmount(leg);

		String refPriceType = getRefPriceType();
        // With UserStrike the leg keeps whatever reference price the user typed.
        if(refPriceType == null || refPriceType.equals(USER_STRIKE))
            return;

        Double price = null;
		if (leg.getSymbolData() != null) {

			int symbolConstant = -1;
			// Each non-user type maps to one symbol attribute constant; the same mapping appears
			// in calculateSyntheticSymbolDataAttributes.
			switch (refPriceType) {
			case PREV_CLOSE: symbolConstant = 121; break;
			case OPEN:       symbolConstant = 111; break;
			case ARRIVAL:    symbolConstant = 116; break;
			}

			PriceAD priceAD = (PriceAD) leg.getSymbolData().getAttribute(symbolConstant);
			if (priceAD != null)
				price = priceAD.getDoubleValue();
		}
		// Runs even when the leg has no symbol data or the attribute is missing, so the reference
		// price is then cleared to null.
		leg.getLegAttribute(REF_PRICE).setValue(price);

	}

	public void defineFieldInteractions() {
		super.defineFieldInteractions();

		// handle updates to reference price type
		fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, REF_PRICE_TYPE) {

			// Runs when the reference type changes: both legs are refilled, and the inputs are
			// unlocked only for UserStrike.
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
				if (attr.getValue() == null)
					return;

                PairsLeg leg1 = getModel(false).getLeg(mainQtyLeg);
                PairsLeg leg2 = getModel(false).getLeg(otherQtyLeg);

                setTradeAmount(leg1);
                setTradeAmount(leg2);

				boolean isEditable = attr.getValue().toString().equals(USER_STRIKE);
				leg1.getLegAttribute(REF_PRICE).setEditable(isEditable);
				leg2.getLegAttribute(REF_PRICE).setEditable(isEditable);

				// Notifies legs 0 and 1 so their reference price cells redraw with the new value
				// and editability.
				fireLegAttributeUpdated(0, REF_PRICE);
				fireLegAttributeUpdated(1, REF_PRICE);
			}
		});
	}

	public void messageCreatedFromLeg(OEMessage message) {
		// Only user-typed strikes are sent on the order; for the other types the field is removed
		// from the message.
		if(!refPriceTypeAttr.getStringValue().equals("UserStrike"))
			message.deleteField(refPriceOeId);
	}

    public void setInTheMoneyDisplay() {
        // Exceptions are printed and swallowed, leaving the panel as it was.
        try {
			int symbolCount = 0;
			String termADesc = "(Sell - Ref Price) / Ref Price";
			String termBDesc = "(Buy - Ref Price) / Ref Price";
			String comp = " &ge; "; // >=
			// In unwind mode the sides swap in the text and the test flips to less-or-equal.
			if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND)) {
				termADesc = "(Buy - Ref Price) / Ref Price";
				termBDesc = "(Sell - Ref Price) / Ref Price";
				comp = " &le; "; // <=
			}
			PairsLeg leg1 = getModel(false).getLeg(otherQtyLeg);
			Double price1 = PairsUtils.getPrice(leg1);
			Double refPrice1 = leg1.getLegAttribute(REF_PRICE).getDoubleValue();

			// symbolCount counts legs whose current price is a number; it chooses which rows are
			// shown below.
			if(!price1.isNaN()) symbolCount++;

			PairsLeg leg2 = getModel(false).getLeg(mainQtyLeg);
			Double price2 = PairsUtils.getPrice(leg2);
			Double refPrice2 = leg2.getLegAttribute(REF_PRICE).getDoubleValue();

			if(!price2.isNaN()) symbolCount++;

            Double limit = spreadLimitAttr.getDoubleValue();
            if(limit == null || limit.isNaN())
                limit = 0d;

			// Without both reference prices no percent can be computed, so status is cleared and
			// the suggest button keeps its state.
			if(refPrice1 == null || refPrice2 == null) {
				rulePanel.setInTheMoney(null);
				setTicketStatusText("");
				return;
			}			
			// Legs without a price keep their text description, so a partly priced pair still
			// shows a readable formula.
			String termA = price1.isNaN() ? termADesc : MessageFormat.format(
					"({0} @ {1, number, #.00} - {2, number, #.00}) / {2, number, #.00}",
					leg1.getSymbolData().getDisplaySymbolString(), price1, refPrice1);
			String termB = price2.isNaN() ? termBDesc : MessageFormat.format("({0} @ {1, number, #.00} - {2, number, #.00}) / {2, number, #.00}",
					leg2.getSymbolData().getDisplaySymbolString(), price2, refPrice2);
            String formula = "[" + termADesc + " - " + termBDesc + "] * 100";
            String intermediateResult = "[" + termA + " - " + termB + "] * 100";
            String intermediateResult2 = "";

			String termA2 = price1.isNaN() ? termADesc : MessageFormat.format("{0, number, #.0000}", ((price1 - refPrice1) / refPrice1));
			String termB2 = price2.isNaN() ? termBDesc : MessageFormat.format("{0, number, #.0000}", ((price2 - refPrice2) / refPrice2));
			intermediateResult2 = "[" + termA2 + " - " + termB2 + "] * 100 = ";

            Double result = 0d;
            // The spread is computed only when both legs are priced, e.g. price1 105 on ref 100
            // gives 0.05, price2 98 on ref 100 gives -0.02, result (0.05 + 0.02) * 100 = 7.
            if(symbolCount == 2) {
                Double a = (price1 - refPrice1) / refPrice1;
                Double b = (price2 - refPrice2) / refPrice2;
                result = (a - b) * 100d;
            }

            switch (symbolCount) {
            // With no prices only the generic formula against Limit is shown.
            case 0:
                rulePanel.setFormulaText(MessageFormat.format(
                        "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}" +
                        "</table></body></html>", formula, comp, "Limit"));
                rulePanel.setInTheMoney(null);
                setTicketStatusText("");
                break;

            // With one price the partial formulas are shown, but the result stays 0 and no
            // in-the-money state is set.
            case 1:
                rulePanel.setFormulaText(MessageFormat.format(
                        "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}" +
                        "<tr><td align=\"right\">{4}<td>{1}<td>{3}" +
                        "<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}" +
                        "</table></body></html>", formula, comp, "Limit", limit, intermediateResult,
                        intermediateResult2, result));
				rulePanel.setInTheMoney(null);
				setTicketStatusText("");
                break;

            case 2:
                rulePanel.setFormulaText(MessageFormat.format(
                        "<html><body><table width=\"100%\"><tr><td align=\"right\">{0}<td>{1}<td>{2}" +
						"<tr><td align=\"right\">{4}<td>{1}<td>{3}" +
						"<tr><td align=\"right\">{5} {6, number, #.00}<td>{1}<td>{3}" +
                        "</table></body></html>", formula, comp, "Limit", limit, intermediateResult,
                        intermediateResult2, result));

                // Setup needs the spread at or above the limit and unwind at or below it; any
                // other mode gives false. With result 7 and limit 5, setup is in the money.
                boolean inTheMoney = (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP) && result >= limit) ||
						(getCurrentMode().equals(AbstractMultiLegStrategy.Mode.UNWIND) && result <= limit);
				rulePanel.setInTheMoney(inTheMoney);

				setTicketStatusText(
						"<html><body><b><font size=+1 color=" + (inTheMoney ? "green>In the Money" : "gray>Out of the Money") + "</font></b></body></html>");

                break;
            }

			// A limit can be suggested only when both legs are priced.
			btnSuggestLimitPrice.setEnabled(symbolCount == 2);

		} catch (Exception e) {
            System.out.println("Exception, " + e);
		}
	}

	public String[] getSyntheticSymbolAttributeNames() {
		// Column names the monitored pair view shows for this strategy, beyond the base set.
		return new String[] { "Spread Limit", REF_PRICE_TYPE, REF_PRICE_1, REF_PRICE_2 };
	}

	/**
	 * Adds the basket and leg attribute names that map onto monitored pair columns.
	 */
	public void getSyntheticSymbolAttributeNames(List<String> basketAttrNames, List<String> legAttrNames) {
		basketAttrNames.add(REF_PRICE_TYPE);
		legAttrNames.add(REF_PRICE);
	}

	public String[] getSyntheticSymbolAttributeValues(String attributeName) {
		if (attributeName.equals(REF_PRICE_TYPE))
			return REF_PRICE_OPTIONS;
		return super.getSyntheticSymbolAttributeValues(attributeName);
	}

	public void fill(MonitoredPair mPair, int leg1, int leg2) {
		// handle other basket attributes
		getAttr(REF_PRICE_TYPE).setValueQuietly(mPair.getValueForColumn(REF_PRICE_TYPE));

		// handle reference prices
		Double refPrice = PairsAttribute.toDoubleValue(mPair.getValueForColumn(REF_PRICE_1));
		getAttr(leg1, REF_PRICE).setValueQuietly(refPrice);
		refPrice = PairsAttribute.toDoubleValue(mPair.getValueForColumn(REF_PRICE_2));
		getAttr(leg2, REF_PRICE).setValueQuietly(refPrice);

		// handle attributes in base class
		super.fill(mPair, leg1, leg2);
	}

	public SyntheticSymbol createSyntheticSymbol() {
		// Adds this mode's settings to the pair built by the base class.
		MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();

		try {
			if (getModel(false).getBasketAttribute(REF_PRICE_TYPE).getValue() != null) {
				mPair.putAttribute(REF_PRICE_TYPE,
						getModel(false).getBasketAttribute(REF_PRICE_TYPE).getValue().toString());
				// REF_PRICE_1 comes from mainQtyLeg and REF_PRICE_2 from otherQtyLeg. A null
				// reference price throws here, is logged, and the pair is returned with only the
				// type stored.
				mPair.putAttribute(REF_PRICE_1, getModel(false).getLeg(mainQtyLeg).getLegAttribute(REF_PRICE).getValue().toString());
				mPair.putAttribute(REF_PRICE_2, getModel(false).getLeg(otherQtyLeg).getLegAttribute(REF_PRICE).getValue().toString());
			}
		} catch (Exception e) {
			Log.err(this, "Error creating monitored pair from ticket", e);
		}

		return mPair;
	}

	public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
		super.initializeSyntheticSymbol(ssym);

		MonitoredPair mPair = (MonitoredPair) ssym;
		// New pairs start with PrevClose and n/a references until the user edits them.
		mPair.putAttribute(REF_PRICE_TYPE, REF_PRICE_OPTIONS[0]);
		mPair.putAttribute(REF_PRICE_1, NOT_APPLICABLE);
		mPair.putAttribute(REF_PRICE_2, NOT_APPLICABLE);
	}

	public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
		MonitoredPair mPair = (MonitoredPair) ssym;
		// Description reads, for example, "Type = UserStrike, ref #1 = 10.5, ref #2 = 20"; the
		// references appear only for UserStrike and only if both are set.
		if (columnName.equals("Description")) {
			Object type = mPair.getAttribute(REF_PRICE_TYPE);
			String str = "";
			if (type != null)
				str = "Type = " + type;
			if (USER_STRIKE.equals(type)) {
				Object p1 = mPair.getAttribute(REF_PRICE_1);
				Object p2 = mPair.getAttribute(REF_PRICE_2);
				if (p1 != null && p2 != null)
					str += ", ref #1 = " + p1 + ", ref #2 = " + p2;
			}

			return str;
		} else
			return super.getValueForColumn(mPair, columnName);
	}

	public boolean isAttributeEditable(SyntheticSymbol ssym, String attributeName) {
		MonitoredPair mPair = (MonitoredPair) ssym;
		if (REF_PRICE_1.equals(attributeName) || REF_PRICE_2.equals(attributeName)) {
			// Reference columns can be edited only while the pair's type is UserStrike.
			return mPair.getAttribute(REF_PRICE_TYPE).equals(USER_STRIKE);
		} else
			return super.isAttributeEditable(mPair, attributeName);
	}

	public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException {
		MonitoredPair mPair = (MonitoredPair) ssym;
		// Null values go straight to the base class.
		if (value != null) {
			if (REF_PRICE_TYPE.equals(columnName)) {
				return value;
			} else if (REF_PRICE_1.equals(columnName) || REF_PRICE_2.equals(columnName)) {
				// For UserStrike, blank input becomes "0" and numeric text is returned unchanged.
				// Other text raises an error, so the stored value always parses.
				if (mPair.getAttribute(REF_PRICE_TYPE).equals(USER_STRIKE)) {
					if (value.toString().trim().length() == 0)
						return "0";
					else {
						try {
							Double.parseDouble(value.toString());
							return value;
						} catch (Exception ex) {
							throw new IllegalArgumentException("Expecting a number.");
						}
					}
				} else
					return NOT_APPLICABLE;
			}
		}
		return super.validateValueForColumn(mPair, value, columnName);
	}

	public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
		MonitoredPair mPair = (MonitoredPair) ssym;
		SymbolData symbolData1 = mPair.getSubscribedSymbolData1();
		SymbolData symbolData2 = mPair.getSubscribedSymbolData2();
		// Both legs must have subscribed data before anything is computed.
		if (symbolData1 == null || symbolData2 == null)
			return false;

		// get params for limit price calculations
		double limit = 0;
		// params holds the limit, the first reference and the second reference. The limit stays 0,
		// so the stored values are the raw spreads, not a distance from a limit.
		double[] params = new double[3];
		params[0] = limit;

		Object attr = mPair.getAttribute(REF_PRICE_TYPE);
		if (attr == null) {
			System.out.println("Missing reference price type");
			return false;
		}
		String refPriceType = attr.toString();
		if (refPriceType == null) {
			System.out.println("Missing reference price type");
			return false;
		}

		if (refPriceType.equals(USER_STRIKE)) {

			// reference price 1 is the buy price
			Object buyRefPriceAttr = mPair.getAttribute(REF_PRICE_1);
			if (buyRefPriceAttr != null) {
				try {
					// A missing attribute leaves the reference at 0.0, while unparseable text such
					// as n/a stops the calculation.
					params[1] = Double.parseDouble(buyRefPriceAttr.toString());
				} catch (Exception e) {
					return false;
				}
			}

			// reference price 2 is the sell price
			Object sellRefPriceAttr = mPair.getAttribute(REF_PRICE_2);
			if (sellRefPriceAttr != null) {
				try {
					params[2] = Double.parseDouble(sellRefPriceAttr.toString());
				} catch (Exception e) {
					return false;
				}
			}

		} else {

			int symbolConstant = -1;
			switch (refPriceType.toString()) {
			case PREV_CLOSE: symbolConstant = 121; break;
			case OPEN:       symbolConstant = 111; break;
			case ARRIVAL:    symbolConstant = 116; break;
			}

			// Types outside the three symbol-based ones stop the calculation here.
			if (symbolConstant == -1) {
				System.out.println("Unsupported reference price type: " + refPriceType);
				return false;
			}

			PriceAD symbolAttribute1 = (PriceAD) symbolData1.getAttribute(symbolConstant);
			PriceAD symbolAttribute2 = (PriceAD) symbolData2.getAttribute(symbolConstant);
			if (symbolAttribute1 == null || symbolAttribute2 == null)
				return false;

			params[1] = symbolAttribute1.getDoubleValue();
			params[2] = symbolAttribute2.getDoubleValue();

		}

		double[] prices = calculateLimitPrices(mPair.getSubscribedSymbolData1(), mPair.getSubscribedSymbolData2(), params, true);
		if (prices == null)
			return false;

		// The setup and unwind results go into two price attributes of the synthetic data; true is
		// returned if either changed.
		boolean setupChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899, prices[0]);
		boolean unwindChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900, prices[1]);
		return setupChanged || unwindChanged;
	}

	public double[] calculateLimitPrices(SymbolData symbolData1, SymbolData symbolData2, double[] params, boolean switchSymbolsForUnwind) {
		if (symbolData1 == null || symbolData2 == null)
			return null;

		// Exactly three params are required: limit, the first reference and the second reference.
		if (params.length != 3)
			return null;

		// Buy is read from the first symbol and sell from the second, using the attribute
		// constants shown.
		Double buy = ((PriceAD) symbolData1.getAttribute(34)).getDoubleValue();
		Double sell = ((PriceAD) symbolData2.getAttribute(35)).getDoubleValue();

		Double limit = params[0];
		Double buyRefPrice = params[1];
		Double sellRefPrice = params[2];

		double[] results = new double[2];

		// calculate limit price value for setup
		results[0] = (((sell - sellRefPrice) / sellRefPrice - (buy - buyRefPrice) / buyRefPrice) * 100.0 - limit);
		if (showCalcs)
			System.out.println("pct improve setup: ((" + sell + "-" + sellRefPrice + ")/" + sellRefPrice + " - (" + buy + "-" + buyRefPrice + ")/"
					+ buyRefPrice + ") * 100.0 - " + limit + " = " + results[0]);

		// For unwind the symbols and their references trade places, so buy is read from the second
		// symbol and sell from the first.
		if (switchSymbolsForUnwind) {
			buy = ((PriceAD) symbolData2.getAttribute(34)).getDoubleValue();
			sell = ((PriceAD) symbolData1.getAttribute(35)).getDoubleValue();
			buyRefPrice = params[2];
			sellRefPrice = params[1];
		}

		// Unwind value reverses the subtraction: the buy leg's percent move minus the sell leg's,
		// times 100, minus the limit.
		results[1] = (((buy - buyRefPrice) / buyRefPrice - (sell - sellRefPrice) / sellRefPrice) * 100.0 - limit);
		if (showCalcs)
			System.out.println("pct improve unwind: ((" + buy + "-" + buyRefPrice + ")/" + buyRefPrice + " - (" + sell + "-" + sellRefPrice + ")/"
					+ sellRefPrice + ") * 100.0 - " + limit + " = " + results[1]);

		return results;
	}

	public void suggestLimitPrice() {
        // Uses legs 0 and 1 directly rather than mainQtyLeg and otherQtyLeg.
        SymbolData sym1 = getModel(false).getLeg(0).getSymbolData();
        SymbolData sym2 = getModel(false).getLeg(1).getSymbolData();

		if (sym1 == null || sym2 == null)
			return;

		double[] params = new double[3];
		// A zero limit makes calculateLimitPrices return the spread itself, which becomes the
		// suggestion.
		params[0] = 0;
        PairsAttribute ref1Attr = getModel(false).getLeg(0).getLegAttribute("Ref Price");
		if (ref1Attr != null)
			params[1] = ref1Attr.getDoubleValue().doubleValue();

        PairsAttribute ref2Attr = getModel(false).getLeg(1).getLegAttribute("Ref Price");
		// A leg without the attribute leaves its reference at 0.
		if (ref2Attr != null)
			params[2] = ref2Attr.getDoubleValue();

		Double price = 0d;
        if (getCurrentMode().equals(AbstractMultiLegStrategy.Mode.SETUP)) {
            double[] prices = calculateLimitPrices(sym1, sym2, params, true);
            price = prices[0];
        }
        else {
			// Outside setup, the references and symbols are swapped before the call. The unwind
			// branch swaps them again, so results[1] uses buy from leg 0 against its own reference
			// and sell from leg 1 against its own.
			double ref = params[1];
			params[1] = params[2];
			params[2] = ref;
            double[] prices = calculateLimitPrices(sym2, sym1, params, true);
            price = prices[1];
        }

        // The suggestion is rounded to 2 decimals and written into the spread limit spinner.
        spreadLimitAttr.setValue(Util.round(price, 2));
	}

}
