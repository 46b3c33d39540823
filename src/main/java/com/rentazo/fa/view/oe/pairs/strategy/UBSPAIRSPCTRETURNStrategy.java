/*
 * Implements a pairs activation rule built on percent returns. Each leg's term is its market price
 * divided by a reference price (last, open, close or a user value), minus one, times 100. The
 * first leg's term minus the second leg's term is compared with a percent threshold.
 * getActivationRulePanel builds the Swing form, and its listeners call updateActivationRule, which
 * recomputes both terms through updateRefPrice and shows whether the condition holds. The same
 * settings travel in order messages as tags 850 to 854 and in a monitored pair's named attributes,
 * from which calculateSyntheticSymbolDataAttributes derives the setup and unwind values. The panel
 * must be built before any method that reads its widgets.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsUtils;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UBSPAIRSPCTRETURNStrategy extends UBSPAIRSBaseStrategy {

	private static final String CLOSE = "Close";
	private static final String OPEN = "Open";
	private static final String LAST = "Last";
	private static final String USER = "User";
	/**
	 * Choices for both reference-price combos, in display order. The first item, Last, is each
	 * combo's initial selection and is also the value getValueForColumn reports for an unset Ref
	 * column.
	 */
	String[] refPriceValues = { LAST, OPEN, CLOSE, USER };

	JLabel[] lblSym = new JLabel[2];
	JComboBox<String>[] cboSym = new JComboBox[2];
	JSpinner spnPctReturn;
	JTextField[] txtRefPrice = new JTextField[2];
	JLabel[] lblMktPrice = new JLabel[2];
	/**
	 * Per-leg percent term set by updateRefPrice, or null when the symbol data, the market price
	 * or a nonzero reference is missing. updateActivationRule shows a result only when both
	 * entries are non-null.
	 */
	BigDecimal[] price = { null, null };
	JLabel[] lblTerm = new JLabel[2];
	JLabel lblResult;
	JLabel lblCondition1;
	JLabel lblInOrOut;

	final BigDecimal oneHundred = new BigDecimal("100.0");

	JPanel p;

	/**
	 * Attribute and column names for a monitored pair: indexes 0 and 2 are reference types, 1 and
	 * 3 are user prices, and 4 is the percent threshold. Every method below addresses them by
	 * index, so the order must stay as it is.
	 */
	protected static final String[] mPairParams = { "Ref 1", "Price 1", "Ref 2", "Price 2", "% Diff" };

	@Override
	protected String getSpreadType() {
		return "PR";
	}

	@Override
	protected JPanel getActivationRulePanel() {
		lblSym[0] = new JLabel("Sym 1", SwingConstants.CENTER);
		lblSym[1] = new JLabel("Sym 2", SwingConstants.CENTER);
		cboSym[0] = new JComboBox<>(refPriceValues);
		cboSym[1] = new JComboBox<>(refPriceValues);
		// Threshold in percent, from -100 to 100 in steps of 0.1, starting at 0.
		spnPctReturn = new JSpinner(new SpinnerNumberModel(0., -100., 100., .1));
		txtRefPrice[0] = new JTextField("    ", 0);
		txtRefPrice[1] = new JTextField("    ", 0);
		lblMktPrice[0] = new JLabel("    ", SwingConstants.RIGHT);
		lblMktPrice[1] = new JLabel("    ", SwingConstants.RIGHT);
		lblTerm[0] = new JLabel("     ", SwingConstants.CENTER);
		lblTerm[1] = new JLabel("     ", SwingConstants.CENTER);
		lblResult = new JLabel("     ", SwingConstants.CENTER);
		lblCondition1 = new JLabel("<=", SwingConstants.CENTER);
		lblInOrOut = new JLabel("", SwingConstants.CENTER);

		// Reference fields accept input only while User is selected; updateRefPrice toggles this
		// and fills the fields for the other types.
		txtRefPrice[0].setEnabled(false);
		txtRefPrice[1].setEnabled(false);
		txtRefPrice[0].setDocument(new AGFloatDocument("0.0"));
		txtRefPrice[1].setDocument(new AGFloatDocument("0.0"));

		JLabel lblMinus1 = new JLabel("-", SwingConstants.CENTER);
		JLabel lblMinus2 = new JLabel("-", SwingConstants.CENTER);
		JLabel lblMinus3 = new JLabel("-", SwingConstants.CENTER);
		JLabel lblPctDiff = new JLabel("% Diff", SwingConstants.CENTER);
		new JLabel("Ccy");
		JLabel lblDivide1 = new JLabel("/");
		JLabel lblDivide2 = new JLabel("/");

		// Columns 2, 6, 10 and 14 hold the price cells, with the operators in the narrow columns
		// between them. The price row therefore reads as leg 1 market / ref minus leg 2 market /
		// ref.
		String colSpec = "2dlu:grow, fill:35dlu, 2dlu, default, 2dlu, fill:35dlu, 2dlu, "
				+ " default, 2dlu, fill:35dlu, 2dlu, default, 2dlu, fill:35dlu, 2dlu, default, 2dlu, "
				+ "default, 2dlu:grow";

		String rowSpec = "2dlu:grow, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu:grow";

		p = new JPanel(new FormLayout(colSpec, rowSpec));
		CellConstraints cc = new CellConstraints();
		// Rows advance by two to skip the 2dlu gap rows: headers, then combos and threshold, price
		// fractions, per-leg percent terms, and finally the difference with its indicator.
		int r = 2;
		p.add(lblSym[0], cc.xyw(2, r, 5));
		p.add(lblMinus1, cc.xy(8, r));
		p.add(lblSym[1], cc.xyw(10, r, 5));
		p.add(lblCondition1, cc.xy(16, r));
		p.add(lblPctDiff, cc.xy(18, r));
		r += 2;
		p.add(cboSym[0], cc.xyw(2, r, 5));
		p.add(cboSym[1], cc.xyw(10, r, 5));
		p.add(spnPctReturn, cc.xy(18, r));
		r += 2;
		p.add(lblMktPrice[0], cc.xy(2, r));
		p.add(lblDivide1, cc.xy(4, r));
		p.add(txtRefPrice[0], cc.xy(6, r));
		p.add(lblMinus2, cc.xy(8, r));
		p.add(lblMktPrice[1], cc.xy(10, r));
		p.add(lblDivide2, cc.xy(12, r));
		p.add(txtRefPrice[1], cc.xy(14, r));
		r += 2;
		p.add(lblTerm[0], cc.xyw(2, r, 5));
		p.add(lblMinus3, cc.xy(8, r));
		p.add(lblTerm[1], cc.xyw(10, r, 5));
		r += 2;
		p.add(new JLabel("=", SwingConstants.CENTER), cc.xy(8, r));
		p.add(lblResult, cc.xyw(10, r, 5));
		p.add(lblInOrOut, cc.xy(16, r));

		// Combos and the spinner recompute on every change. The reference fields recompute only
		// when they lose focus, so a half-typed price is never used.
		cboSym[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateActivationRule();
			}
		});
		cboSym[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateActivationRule();
			}
		});
		spnPctReturn.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateActivationRule();
			}
		});
		txtRefPrice[0].addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				updateActivationRule();
			}
		});
		txtRefPrice[1].addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				updateActivationRule();
			}
		});

		JPanel ap = new JPanel(new BorderLayout());
		JPanel np = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// setTitle replaces this placeholder title once a currency is known.
		p.setBorder(BorderFactory.createTitledBorder("Currency: " + "Trading"));
		ap.add(np, BorderLayout.NORTH);
		ap.add(p, BorderLayout.CENTER);

		return ap;
	}

	//
	// define field behavior across fields for this strategy
	//
	public void defineFieldInteractions() {
		// Both added interactions refresh the panel's border title when a leg's Ccy or the
		// basket's Value Ccy changes.
		super.defineFieldInteractions();
		fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Ccy") {
			@Override
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
				setTitle();
			}
		});
		fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.BASKET, "Value Ccy") {
			@Override
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg) {
				setTitle();
			}
		});
	}

	@Override
	public void updateActivationRule() {
		// If the first leg buys, the rule holds when the difference is at or below the threshold;
		// if it sells, the rule holds when the difference is at or above it.
		boolean isTopRowBuy = getModel(false).getLeg(0).isBuySide();

		lblCondition1.setText(isTopRowBuy ? "<=" : ">=");
		updateRefPrice(0);
		updateRefPrice(1);

		if (price[0] == null || price[1] == null) {
			ticketView.setLabelText("");
			lblInOrOut.setIcon(null);
		} else {
			// Example: leg terms of 5% and -2% give 7. With a threshold of 10 and a buying top
			// leg, 7 <= 10, so the ticket shows In the Money.
			BigDecimal result = price[0].subtract(price[1]);
			String str = String.format("%.4f%s", result.doubleValue(), "%");
			if (lblResult.getText().compareTo(str) != 0)
				lblResult.setText(str);
			BigDecimal pctDiff = new BigDecimal(spnPctReturn.getValue().toString());
			// The string supplies the font colour value, the closing bracket and the text in the
			// HTML below, so it must keep the colour>text form.
			String itmStr = "gray>Out of the Money";

			if (isTopRowBuy && (result.compareTo(pctDiff) <= 0) || !isTopRowBuy && (result.compareTo(pctDiff) >= 0))
				itmStr = "green>In the Money";
			ticketView.setLabelText(
					"<html><body><b><font size=\"+1\" color=" + itmStr + "</font></b></body></html>");
		}
	}

	protected void updateRefPrice(int i) {
		String priceType = (String) cboSym[i].getSelectedItem();

		// Reads the selection, which assumes a combo item is always selected; the field is
		// editable only for User.
		txtRefPrice[i].setEnabled(priceType.equals(USER));
		
		SymbolData sd = getModel(false).getLeg(i).getSymbolData();
		// Without symbol data the leg resets to its placeholder name. A user-typed reference is
		// kept, while the fetched values are cleared.
		if (sd == null) {
			lblSym[i].setText("Sym " + (i + 1));
			if (!USER.equals(priceType))
				txtRefPrice[i].setText("");
			lblMktPrice[i].setText("");
			price[i] = null;
			return;
		}

    BigDecimal refPrice = BigDecimal.ONE;
		
		// User parses the typed text; the other types read the matching attribute from the symbol
		// data, with Last as the default.
		if (USER.equals(priceType))
		  refPrice = MultiLegEntity.getBigDecimal(txtRefPrice[i].getText());
		else {
		  int priceAttrId = 116; // Last
	    if (OPEN.equals(priceType)) priceAttrId = 111; // Open
	    if (CLOSE.equals(priceType)) priceAttrId = 121; // Close
	    refPrice = getPrice(i, sd, priceAttrId);
		}

		// The market side for this leg is chosen by PairsUtils.getBidOrAsk.
		BigDecimal mktPrice = getPrice(i, sd, PairsUtils.getBidOrAsk(getModel(false).getLeg(i)));
		updatePriceStr(mktPrice, decimals[i], null, lblMktPrice[i], "");
		// Writes the reference back to the field, reformatted to the leg's decimals; a null
		// reference empties the field.
		updatePriceStr(refPrice, decimals[i], txtRefPrice[i], null, "");

		// A zero reference would cause a division by zero, so it produces no term, the same as a
		// missing price.
		if (mktPrice == null || refPrice == null || (refPrice.compareTo(BigDecimal.ZERO) == 0)) {
			price[i] = null;
			return;
		}

		// Example: a market price of 105 over a reference of 100 gives 1.05; minus one, times 100,
		// gives a 5% term. Fifteen decimal places keep precision until display rounds the value to
		// 4.
		price[i] = mktPrice.divide(refPrice, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
		price[i] = price[i].subtract(BigDecimal.ONE).multiply(oneHundred);
		updatePriceStr(price[i], 4, null, lblTerm[i], "%");
	}

  /**
   * Reads the given price attribute from the leg's symbol data. On the currency conversion leg,
   * when a rate is present, the converted value is computed at the leg's decimals and logged.
   */
  private BigDecimal getPrice(int legNum, SymbolData sd, int priceAttrId) {
    BigDecimal price = MultiLegEntity.getBigDecimal(sd, priceAttrId); 
    if (price != null && legNum == ccyConversionLeg && ccyConversionRate.isPresent()) {
      BigDecimal convertedPrice = price.multiply(ccyConversionRate.get()).setScale(decimals[legNum], RoundingMode.HALF_UP);
      Log.mktlo(this, "activation rule ccy conversion, leg: %d, price: %f -> %f", legNum, price, convertedPrice);
    }
    return price;
  }
  
	/**
	 * Formats price with decs decimals plus the suffix, or as an empty string when price is null.
	 * The result goes to whichever of the field and label is non-null, and only when its text
	 * differs.
	 */
	private void updatePriceStr(BigDecimal price, int decs, JTextField priceField, JLabel priceLabel, String suffix) {
		String str = "";
		if (price != null) {
			String fmt = "%." + decs + "f%s";
			str = String.format(fmt, price.doubleValue(), suffix);
		}
		if (priceField != null && str.compareTo(priceField.getText()) != 0)
			priceField.setText(str);
		if (priceLabel != null && str.compareTo(priceLabel.getText()) != 0)
			priceLabel.setText(str);
	}

	@Override
	protected void setCcy(PairsLeg leg) {
		super.setCcy(leg);
		int i = leg.getLegNum();
		lblSym[i].setText(leg.getSymbolData().getDisplaySymbolString());
	}
	
	protected void setTitle() {
		// Buy Leg and Sell Leg resolve to that leg's Ccy: if leg 0 buys it is the buy leg,
		// otherwise leg 1 is. Any other value, or a leg with no Ccy set, is shown as it stands.
		String title = valueCcyAttr.getValue().toString();
		switch (title) {
			case "Buy Leg":
				int buyLeg = getModel(false).getLeg(0).isBuySide() ? 0 : 1;
				if (getModel(false).getLeg(buyLeg).getLegAttribute("Ccy").getValue() != null) {
					title = getModel(false).getLeg(buyLeg).getLegAttribute("Ccy").getStringValue();
				}
				break;
			case "Sell Leg":
				int sellLeg = getModel(false).getLeg(0).isBuySide() ? 1 : 0;
				if (getModel(false).getLeg(sellLeg).getLegAttribute("Ccy").getValue() != null) {
					title = getModel(false).getLeg(sellLeg).getLegAttribute("Ccy").getStringValue();
				}
				break;
		}
		p.setBorder(BorderFactory.createTitledBorder("Currency: " + title));
	}

	public void messageCreatedFromLeg(OEMessage message) {
		// After the base fields, the threshold is added as the Ratio field, and the reference
		// price text of the leg named in tag 682 is added as the Reference Price field.
		super.messageCreatedFromLeg(message);

		String pctDiff = spnPctReturn.getValue().toString();

		message.addField(new OEFieldString(getFixIdForTitle("Ratio"), pctDiff));
		Long legno = message.getLongValue(682);
		if (legno != null) {
			// A leg number of 1 selects the first leg's reference field; any other value selects
			// the second.
			int idx = legno == 1 ? 0 : 1;
			message.addField(new OEFieldString(getFixIdForTitle("Reference Price"), txtRefPrice[idx].getText()));
		}

		// add our extended Attr tag values
		message.addField(new OEFieldString(850, cboSym[0].getSelectedItem().toString()));
		// Tags 850 to 854 hold each leg's combo choice and reference text, then the threshold.
		// legCreatedFromMessage reads them back with the same meanings.
		message.addField(new OEFieldString(851, txtRefPrice[0].getText()));
		message.addField(new OEFieldString(852, cboSym[1].getSelectedItem().toString()));
		message.addField(new OEFieldString(853, txtRefPrice[1].getText()));
		message.addField(new OEFieldString(854, spnPctReturn.getValue().toString()));
	}

	public void parentMessageCreated(OEMessage message) {
		// A parent message receives the same fields as a leg message.
		messageCreatedFromLeg(message);
	}

	@Override
	public void legCreatedFromMessage(PairsLeg leg, OEMessage message) {
		// Only leg 0 restores the shared settings, so they are applied once per message. Reference
		// text is restored only for User, because the other types are refilled from market data.
		if (leg.getLegNum() == 0) {
			String s = message.getString(850);
			cboSym[0].setSelectedItem(s);
			if (USER.equals(s)) {
				txtRefPrice[0].setText(message.getString(851));
			}
			s = message.getString(852);
			cboSym[1].setSelectedItem(s);
			if (USER.equals(s)) {
				txtRefPrice[1].setText(message.getString(853));
			}
			spnPctReturn.setValue(Double.parseDouble(message.getString(854)));
		}
	}

	//
	// //////////////////////////////////////////////////////////////////////////////////
	// ABSTRACT OVERRIDES FOR SYNTHETIC SYMBOLS
	//
	@Override
	public String[] getSyntheticSymbolAttributeNames() {
		return mPairParams;
	}

	@Override
	public String[] getSyntheticSymbolAttributeValues(String attributeName) {
		// Only the two Ref columns offer fixed choices; every other column returns null.
		if (attributeName.equals(mPairParams[0]) || attributeName.equals(mPairParams[2])) {
			return refPriceValues;
		}
		return null;
	}

	@Override
	public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException {
		// A price column is checked only when its Ref is User and must then be above zero. % Diff
		// must lie between -100 and 100 inclusive. Other columns pass through unchanged.
		MonitoredPair mPair = (MonitoredPair) ssym;
		String ref1 = (String) mPair.getAttribute(mPairParams[0]);
		String ref2 = (String) mPair.getAttribute(mPairParams[2]);
		boolean isPrice1Check = columnName.equals(mPairParams[1]) && USER.equals(ref1);
		boolean isPrice2Check = columnName.equals(mPairParams[3]) && USER.equals(ref2);
		boolean isPctCheck = columnName.equals(mPairParams[4]);
		if (isPrice1Check || isPrice2Check || isPctCheck) {
			try {
				double number = Double.parseDouble(value.toString());
				if ((isPrice1Check || isPrice2Check) && (number <= 0))
					throw new IllegalArgumentException("Price must be greater than zero.");
				if (isPctCheck && (number < -100 || number > 100))
					throw new IllegalArgumentException("Value must be greater than -100.0 and less than 100.0");
			} catch (IllegalArgumentException e) {
				throw e; // re-throw illegal argument outside the general catch all
			} catch (Exception e) {
				throw new IllegalArgumentException("Please enter a number.");
			}
		}
		return value;
	}

	@Override
	public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
		MonitoredPair mPair = (MonitoredPair) ssym;

		// Setup and unwind are read from attributes 3899 and 3900, which
		// calculateSyntheticSymbolDataAttributes writes.
		if (columnName.equals("Cur Setup") && mPair.getSyntheticSymbolData() != null) {
			return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3899);
		} else if (columnName.equals("Cur Unwind") && mPair.getSyntheticSymbolData() != null) {
			return (PriceAD) mPair.getSyntheticSymbolData().getAttribute(3900);
		}

		String ref1 = (String) mPair.getAttribute(mPairParams[0]);
		String price1 = (String) mPair.getAttribute(mPairParams[1]);
		String ref2 = (String) mPair.getAttribute(mPairParams[2]);
		String price2 = (String) mPair.getAttribute(mPairParams[3]);

		if (columnName.equals("Description")) {
			// Example: Ref 1 set to Last, Ref 2 set to User with Price 2 of 101.5, and % Diff of 5
			// give "Mkt/Last - Mkt/101.5 <= 5".
			String ref1Value = ref1.equals(USER) ? price1 : ref1;
			String ref2Value = ref2.equals(USER) ? price2 : ref2;
			return String.format("Mkt/%s - Mkt/%s <= %s", ref1Value, ref2Value, mPair.getAttribute(mPairParams[4]));
		}

		// Stored values come first. An unset Ref column defaults to Last and an unset Price column
		// to empty; any other column falls back to the base class.
		Object att = mPair.getAttribute(columnName);
		if (att != null) {
			return att.toString();
		} else if (columnName.equals(mPairParams[0]) || columnName.equals(mPairParams[2])) {
			return LAST;
		} else if (columnName.equals(mPairParams[1]) || columnName.equals(mPairParams[3])) {
			return "";
		}

		return super.getValueForColumn(ssym, columnName);
	}

	@Override
	public boolean isAttributeEditable(SyntheticSymbol ssym, String attributeName) {
		MonitoredPair mPair = (MonitoredPair) ssym;

		// A price column is editable only while its matching Ref is User; every other attribute is
		// editable.
		Object priceType = mPair.getAttribute(mPairParams[0]);
		if (attributeName.equals(mPairParams[1]) && !USER.equals(priceType.toString())) {
			return false;
		}
		priceType = mPair.getAttribute(mPairParams[2]);
		if (attributeName.equals(mPairParams[3]) && !USER.equals(priceType.toString())) {
			return false;
		}
		return true;
	}

	@Override
	public void openTicketEvent(SyntheticSymbolEvent mpe) {
		super.openTicketEvent(mpe);
		
		MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();

		// Copies the pair's stored attributes into the widgets, skipping any that are unset. A
		// reference text is loaded only for User, and the rule is recomputed at the end.
		Object att = mPair.getAttribute(mPairParams[0]);
		if (att != null) {
			cboSym[0].setSelectedItem(att.toString());
			if (USER.equals(att.toString())) {
				att = mPair.getAttribute(mPairParams[1]);
				if (att != null) {
					txtRefPrice[0].setText(att.toString());
				}
			}
		}

		att = mPair.getAttribute(mPairParams[2]);
		if (att != null) {
			cboSym[1].setSelectedItem(att.toString());
			if (USER.equals(att.toString())) {
				att = mPair.getAttribute(mPairParams[3]);
				if (att != null) {
					txtRefPrice[1].setText(att.toString());
				}
			}
		}

		att = mPair.getAttribute(mPairParams[4]);
		if (att != null) {
			spnPctReturn.setValue(Double.parseDouble(att.toString()));
		}
		updateActivationRule();
	}

	@Override
	public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
		MonitoredPair mPair = (MonitoredPair) ssym;

		boolean bidChanged, askChanged;
		String ref1 = (String) mPair.getAttribute(mPairParams[0]);
		String price1 = (String) mPair.getAttribute(mPairParams[1]);
		String ref2 = (String) mPair.getAttribute(mPairParams[2]);
		String price2 = (String) mPair.getAttribute(mPairParams[3]);
		String pctDiffStr = (String) mPair.getAttribute(mPairParams[4]);

		bidChanged = false;
		askChanged = false;
		String bidStr = "no mkt data";
		String askStr = "no mkt data";

		// The setup pass reads leg 1 with id 34 and leg 2 with id 35; the unwind pass below swaps
		// the ids. A missing or unparsable threshold counts as 0.
		BigDecimal pct1 = getPctChange(ref1, price1, mPair.getSubscribedSymbolData(0), 34);
		BigDecimal pct2 = getPctChange(ref2, price2, mPair.getSubscribedSymbolData(1), 35);
		BigDecimal pctDiff = MultiLegEntity.getBigDecimal(pctDiffStr);
		if (pctDiff == null)
			pctDiff = MultiLegEntity.getBigDecimal("0.0");

		// If either term is missing, the stored value is removed, and the result of that removal
		// becomes the change flag.
		if (pct1 != null && pct2 != null) {
			// Example: a threshold of 10, a leg 1 term of 5 and a leg 2 term of -2 give 10 + (-2)
			// - 5 = 3.
			BigDecimal bid = pctDiff.add(pct2).subtract(pct1);
			bidChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3899, bid.doubleValue());
			bidStr = String.format("bid=  %s + %s - %s = %s", pctDiff, pct2, pct1, bid);
		} else
			bidChanged = mPair.getSyntheticSymbolData().removeAttribute(3899);

		pct1 = getPctChange(ref1, price1, mPair.getSubscribedSymbolData(0), 35);
		pct2 = getPctChange(ref2, price2, mPair.getSubscribedSymbolData(1), 34);

		if (pct1 != null && pct2 != null) {
			BigDecimal ask = pctDiff.add(pct2).subtract(pct1);
			askStr = String.format("ask=  %s + %s - %s = %s", pctDiff, pct2, pct1, ask);
			askChanged = setPriceADValue(mPair.getSyntheticSymbolData(), 3900, ask.doubleValue());
		} else
			askChanged = mPair.getSyntheticSymbolData().removeAttribute(3900);

		Log.calc(this, "%s%n\t%s (changed=%s)%n\t%s (changed=%s)", mPair.getName(), bidStr, bidChanged, askStr, askChanged);

		// Reports a change when either value was set or removed, according to the helpers'
		// results.
		return bidChanged || askChanged;
	}

	/**
	 * Computes the same term as updateRefPrice, but from stored strings and without any widgets.
	 * It returns null for missing symbol data, a missing price or a zero reference.
	 */
	private BigDecimal getPctChange(String priceType, String priceStr, SymbolData sd, int bidOrAsk) {
		if (sd == null)
			return null;

		BigDecimal refPrice = BigDecimal.ONE;
    if (USER.equals(priceType))
      refPrice = MultiLegEntity.getBigDecimal(priceStr);
    else {
      int priceAttrId = 116; // Last
      if (OPEN.equals(priceType)) priceAttrId = 111; // Open
      if (CLOSE.equals(priceType)) priceAttrId = 121; // Close
      refPrice = MultiLegEntity.getBigDecimal(sd, priceAttrId);
    }

		BigDecimal mktPrice = MultiLegEntity.getBigDecimal(sd, bidOrAsk);
		if (mktPrice == null || refPrice == null || refPrice.compareTo(BigDecimal.ZERO) == 0)
			return null;

		BigDecimal pct = mktPrice.divide(refPrice, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
		pct = pct.subtract(BigDecimal.ONE).multiply(oneHundred);

		return pct;
	}

	@Override
	public SyntheticSymbol createSyntheticSymbol() {
		// Stores the current panel state under the mPairParams names; openTicketEvent later reads
		// these attributes back into the widgets.
		MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();

		// store custom synthetic symbol attributes
		mPair.putAttribute(mPairParams[0], cboSym[0].getSelectedItem());
		mPair.putAttribute(mPairParams[1], txtRefPrice[0].getText());
		mPair.putAttribute(mPairParams[2], cboSym[1].getSelectedItem());
		mPair.putAttribute(mPairParams[3], txtRefPrice[1].getText());
		mPair.putAttribute(mPairParams[4], spnPctReturn.getValue().toString());

		return mPair;
	}
}
