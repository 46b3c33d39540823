/*
 * Turns price cells of strategy order rows into the words Credit or Debit, judged from the sign of
 * the formatted base-currency price; every other price cell renders blank.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;

import java.math.BigDecimal;

public class StrategyCreditDebitOETableCellRenderer extends CurrencyPriceOETableCellRenderer {
	private static final String CREDIT_STRING = "Credit";
	private static final String DEBIT_STRING = "Debit";

	@Override
	protected String getPriceString(Object inValue) {
		String value = "";
		if (inValue instanceof OEFieldPrice) {
			// The row message is looked up through the inherited tableModel and row fields; a row
			// not backed by a trade message gets an empty string.
			Object obj = this.tableModel.getRowMessage(this.row);
			if (obj != null && obj instanceof OETradeMessage) {
				value = getPrice((OETradeMessage) obj, (OEFieldPrice) inValue);
			}
		}
		return value;
	}

	private String getPrice(OETradeMessage sourceMessage, OEFieldPrice priceField) {
		String value = "";

		// Only price field 61 is shown as credit/debit, and only for order
		// types other than 0, 2 and 4
		OEField orderType = sourceMessage.findField(27);
		if (priceField.getID() == 61 && orderType instanceof OEFieldOrderType) {
			int type = ((OEFieldOrderType) orderType).getInteger();
			if (!(type == 0 || type == 4 || type == 2)) {
				value = priceField.getDisplayStringAsBaseCurrency();

				boolean isOptionStrategy = sourceMessage.isOptionStrategy();
				if (isOptionStrategy) {
					// given negative sign should we expect parens "()" or "-"
					Boolean useParenAsNeg = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.view.numeric.format.neg.paren"));

					// With the paren setting on, a value wrapped in parentheses is read as
					// negative and shown as Credit; anything else, zero included, is Debit.
					if (useParenAsNeg) {
						if (value.startsWith("(") && value.endsWith(")")) {
							value = CREDIT_STRING;
						}
						else {
							value = DEBIT_STRING;
						}
					}
					else {
						// Grouping commas are stripped so BigDecimal can parse the text, e.g.
						// 1,250.50 becomes 1250.50.
						int index = value.indexOf(",");
						if (index != -1) {
							value = value.replaceAll(",", "");
						}

						// The sign is flipped, so -1250.50 becomes 1250.50 and reads Credit, a
						// positive price reads Debit, and zero stays blank.
						BigDecimal big = new BigDecimal(value).multiply(new BigDecimal(-1));

						if (big.doubleValue() > 0) {
							value = CREDIT_STRING;
						}
						else if (big.doubleValue() < 0) {
							value = DEBIT_STRING;
						}
						else {
							value = "";
						}
					}
				}
				else {
					value = ""; // for legs, no value.
				}
			}
		}
		return value;
	}
}
