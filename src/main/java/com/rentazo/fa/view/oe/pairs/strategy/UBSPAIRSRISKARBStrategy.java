/*
 * Pairs strategy whose activation rule is entered as stock, cash and limit values plus a limit
 * type of Cash or Percentage. The panel from getActivationRulePanel creates the text fields and
 * combo box that the message, ticket and symbol methods read or fill, so it must be built before
 * those are called. When an order message is built, the inputs become ratio and constant fields,
 * and the raw inputs are also stored in fields 850 to 853 so legCreatedFromMessage can load them
 * back. The same four values are kept as synthetic symbol attributes, which are shown and
 * validated as table columns and copied back into the panel when a ticket opens.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.algoGenetics.documents.AGFloatDocument;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * MonitoredPair strategy type driven by stock, cash and limit values.
 */
public class UBSPAIRSRISKARBStrategy extends UBSPAIRSBaseStrategy {

	JTextField txtStock;
	JTextField txtCash;
	JTextField txtLimit;
	final private static String CASH = "Cash";
	final private static String PERCENTAGE = "Percentage";
	/**
	 * The combo entries and the fixed value list for the Type attribute; the branch in
	 * messageCreatedFromLeg compares the selection against CASH, so these must stay the same
	 * constants.
	 */
	String[] limitTypes = { CASH, PERCENTAGE };
	JComboBox<String> cboLimitType;

	@Override
	protected String getSpreadType() {
		return "L";
	}

	@Override
	protected JPanel getActivationRulePanel() {

		txtStock = new JTextField(4);
		txtCash = new JTextField(4);
		txtLimit = new JTextField(4);
		cboLimitType = new JComboBox<String>(limitTypes);

		txtStock.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtLimit.setHorizontalAlignment(SwingConstants.RIGHT);

		txtStock.setDocument(new AGFloatDocument("0.00"));
		txtCash.setDocument(new AGFloatDocument("0.00"));
		txtLimit.setDocument(new AGFloatDocument("0.00"));

		// Labels sit in row 2 and the inputs in row 4 of columns 2, 4 and 6; the limit type combo
		// goes in row 6, under the Limit field.
		String colSpec = "2dlu:grow, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 2dlu, right:default:grow, 2dlu";
		String rowSpec = "2dlu:grow, default, 2dlu, default, 2dlu, default, 2dlu:grow";

		JPanel p = new JPanel(new FormLayout(colSpec, rowSpec));
		CellConstraints cc = new CellConstraints();

		p.add(new JLabel("Stock", SwingConstants.CENTER), cc.xy(2, 2));
		p.add(new JLabel("Cash", SwingConstants.CENTER), cc.xy(4, 2));
		p.add(new JLabel("Limit", SwingConstants.CENTER), cc.xy(6, 2));

		p.add(txtStock, cc.xy(2, 4));
		p.add(txtCash, cc.xy(4, 4));
		p.add(txtLimit, cc.xy(6, 4));
		p.add(cboLimitType, cc.xy(6, 6));

		return p;
	}

	@Override
	public void messageCreatedFromLeg(final OEMessage message) {
		super.messageCreatedFromLeg(message);

		BigDecimal stock = MultiLegEntity.getBigDecimal(txtStock.getText());
		BigDecimal cash = MultiLegEntity.getBigDecimal(txtCash.getText());
		BigDecimal limit = MultiLegEntity.getBigDecimal(txtLimit.getText());
		Double ratioValue = 0.0;
		Double constantValue = 0.0;

		// Any selection other than CASH takes the percentage branch. In the Cash case the ratio is
		// the stock value and the constant is cash minus limit, so stock 2, cash 100 and limit 10
		// give a ratio of 2.0 and a constant of 90.0.
		if (cboLimitType.getSelectedItem().equals(CASH)) {
			ratioValue = stock.doubleValue();
			constantValue = cash.subtract(limit).doubleValue();
		} else {
			// The limit is treated as a fraction added to one and used as the divisor, with
			// results rounded half-up to two places. Stock 2, cash 100 and limit 0.25 give a
			// divisor of 1.25, a ratio of 1.60 and a constant of 80.00. A limit of -1 makes the
			// divisor zero, and divide then throws ArithmeticException.
			limit = limit.add(BigDecimal.ONE);
			ratioValue = stock.divide(limit, 2, RoundingMode.HALF_UP).doubleValue();
			constantValue = cash.divide(limit, 2, RoundingMode.HALF_UP).doubleValue();
		}

		// Both values go through dxform and are written with replaceField rather than addField.
		message.replaceField(new OEFieldString(ratioAttr.getOeId(), (String) dxform.getOEValue(ratioValue)));
		message.replaceField(new OEFieldString(constantAttr.getOeId(), (String) dxform.getOEValue(constantValue)));

		/**
		 * Save the actual stock, cash and limit values in reserved fields so they can be loaded
		 * back properly
		 */
		message.addField(new OEFieldString(850, txtStock.getText()));
		message.addField(new OEFieldString(851, txtCash.getText()));
		message.addField(new OEFieldString(852, txtLimit.getText()));
		// The type is saved as text, and legCreatedFromMessage passes it straight to
		// setSelectedItem, so it only selects an entry when it equals Cash or Percentage.
		message.addField(new OEFieldString(853, cboLimitType.getSelectedItem()
				.toString()));

	}

	@Override
	public void parentMessageCreated(final OEMessage message) {
		// The parent message gets the same conversion and the same saved fields as a leg message.
		messageCreatedFromLeg(message);
	}

	@Override
	public void legCreatedFromMessage(final PairsLeg leg, final OEMessage message) {

		// Only leg 0 loads the values back, because all legs share this one panel.
		if (leg.getLegNum() == 0) {
			txtStock.setText(message.getString(850));
			txtCash.setText(message.getString(851));
			txtLimit.setText(message.getString(852));
			cboLimitType.setSelectedItem(message.getString(853));
		}

	}

	/**
	 * Index order matters: positions 0 to 3 are used throughout as Stock, Cash, Limit and Type.
	 */
	protected static final String[] mPairParams = { "Stock", "Cash", "Limit", "Type" };

	/**
	 * Uses the column strings defined in this strategy.
	 */
	@Override
	public String[] getSyntheticSymbolAttributeNames() {
		return mPairParams;
	}

	/**
	 * Get possible values for a given attribute; only the limit type has a fixed list.
	 */
	@Override
	public String[] getSyntheticSymbolAttributeValues(final String attributeName) {

		// Only Type gets a list. Every other name gets null.
		if (attributeName.equals(mPairParams[3])) {
			return limitTypes;
		}

		return null;
	}

	/**
	 * Stock, cash and limit columns must parse as numbers.
	 */
	@Override
	public Object validateValueForColumn(final SyntheticSymbol ssym, final Object value,
			final String columnName) throws IllegalArgumentException {

		// Only the three numeric columns are checked. A null value throws NullPointerException
		// inside the try, so it is also reported as "Please enter a number."
		if (columnName.equals(mPairParams[0]) || columnName.equals(mPairParams[1])
				|| columnName.equals(mPairParams[2])) {
			try {
				Double.parseDouble(value.toString());
			} catch (Exception e) {
				throw new IllegalArgumentException("Please enter a number.");
			}
		}

		return value;
	}

	@Override
	public Object getValueForColumn(final SyntheticSymbol ssym, final String columnName) {
		// The cast throws ClassCastException if the symbol is not a MonitoredPair.
		MonitoredPair mPair = (MonitoredPair) ssym;
		if (columnName.equals("Description")) {
			// A missing attribute is printed as "null" by String.format.
			return String.format("Stock: %s, Cash: %s, Limit: %s (%s)",
					mPair.getAttribute(mPairParams[0]), mPair.getAttribute(mPairParams[1]),
					mPair.getAttribute(mPairParams[2]), mPair.getAttribute(mPairParams[3]));
		}
		Object att = mPair.getAttribute(columnName);
		if (att != null) {
			return att.toString();
		}
		// for our numeric columns, provide a zero when no value is set
		if (columnName.equals(mPairParams[0]) || columnName.equals(mPairParams[1])
				|| columnName.equals(mPairParams[2])) {
			return "0.0";
		}

		return null;
	}

	@Override
	public void openTicketEvent(final SyntheticSymbolEvent mpe) {
		super.openTicketEvent(mpe);

		// get the monitoredPair from the event and make sure our local instance variables are set
		MonitoredPair mPair = (MonitoredPair) mpe.getSyntheticSymbol();
		// Only attributes that are set overwrite a field; missing ones leave the panel's current
		// value.
		Object att = mPair.getAttribute(mPairParams[0]);
		if (att != null) {
			txtStock.setText(att.toString());
		}
		att = mPair.getAttribute(mPairParams[1]);
		if (att != null) {
			txtCash.setText(att.toString());
		}
		att = mPair.getAttribute(mPairParams[2]);
		if (att != null) {
			txtLimit.setText(att.toString());
		}
		att = mPair.getAttribute(mPairParams[3]);
		if (att != null) {
			cboLimitType.setSelectedItem(att.toString());
		}
		// Called after all four inputs are restored, so it sees the loaded values.
		updateActivationRule();
	}

	@Override
	public SyntheticSymbol createSyntheticSymbol() {
		MonitoredPair mPair = (MonitoredPair) super.createSyntheticSymbol();
		mPair.putAttribute(mPairParams[0], txtStock.getText());
		mPair.putAttribute(mPairParams[1], txtCash.getText());
		mPair.putAttribute(mPairParams[2], txtLimit.getText());
		// Unlike the text values, the selected combo item is stored as the object itself.
		mPair.putAttribute(mPairParams[3], cboLimitType.getSelectedItem());
		return mPair;
	}

}
