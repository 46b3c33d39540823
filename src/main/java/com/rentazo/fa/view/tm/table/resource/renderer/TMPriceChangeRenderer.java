/*
 * Renders a trade-manager cell as a button that shows a signed price change: a colored plus or
 * minus sign followed by a tick or price amount. The change field comes from either a ColumnValue,
 * whose tree node also supplies the first symbol, or a bare CalculatorValue. The amount is
 * formatted through QuickModifyUtil, shortened with an ellipsis until it fits the column, and
 * wrapped in HTML that colors the sign with the buy or sell button color. The enabled state comes
 * from isChangeEnabledPendingRow for the price action.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.quick.modify.QuickModifyUtil;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.AbstractButton;
import javax.swing.JTable;

public class TMPriceChangeRenderer extends TMButtonCellRenderer {

	private static final ResourceHandler stringBundle = Resource.getResource(TradeManagerLangBundle.class);
	private static final String empty = "";
	private static final String comma = ",";

	public TMPriceChangeRenderer() {
		super(empty);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ChangeTMField cfid = null;
		TreeTableNode node = null;
		// A null value returns early, so neither the button text nor the enabled state is updated.
		if (value == null) {
			return this;
		}

		CalculatorValue entryValue;

		if (value instanceof ColumnValue) {
			ColumnValue columnValue = (ColumnValue) value;
			node = columnValue.getTreeTableNode();
			entryValue = columnValue.getCalculatorValue();
		} else if (value instanceof CalculatorValue) {
			entryValue = (CalculatorValue) value;
		} else {
			entryValue = null;
		}
		// The cast treats any field of the calculator value as a ChangeTMField, and a field of
		// another type throws ClassCastException.
		cfid = entryValue != null ? (ChangeTMField) entryValue.getField() : null;
		ChangeTMField.IncType incOrDec = null;
		if (cfid != null) {
			incOrDec = cfid.getIncType();
		}

		String buttonText = empty;
		String plusMinus = empty;
		String amount = empty;
		Color signColor = null;

		if (cfid != null) {
			ChangeTMField.Type type = cfid.getChangeType();
			if (type == ChangeTMField.Type.Price) {
				ChangeTMField.Unit unit = cfid.getUnitType();
				// A plain CalculatorValue cell has no node, so the empty symbol stands in.
				SymbolData symbol = node != null ? node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL) : SymbolGroup.EMPTY_SYMBOL;

				// For tick units, the shown amount is derived from the tick count and the symbol's
				// tick increment.
				if (unit == ChangeTMField.Unit.Tick) {
					int tick = cfid.getTicks();
					double tickAmount = QuickModifyUtil.getTickIncrement(symbol, false);
					amount = QuickModifyUtil.formatForDisplay(unit, tick, symbol, tickAmount);
					// Drops the leading zero to save width, so "0.25" becomes ".25". replaceFirst
					// removes only that first zero.
					if (amount.startsWith("0.")) {
						amount = amount.replaceFirst("0", empty);
					}
				} else {
					double price = cfid.getPrice();
					amount = QuickModifyUtil.formatForDisplay(unit, price, symbol, 0.0);
					if (amount.startsWith("0.")) {
						amount = amount.replaceFirst("0", empty);
					}

				}
			}

			// Any IncType other than Inc, including null, is shown as a decrease with the sell
			// color.
			if (incOrDec == ChangeTMField.IncType.Inc) {
				plusMinus = stringBundle.getString("tm.change.field.plus");
				signColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.BUY);
			} else {
				plusMinus = stringBundle.getString("tm.change.field.minus");
				signColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.SELL);
			}

			String nonHTMLButtonText = plusMinus + amount;
			int padding = 5;
			// The text must fit the column width minus 5 pixels.
			int colWidth = table.getColumnModel().getColumn(column).getWidth() - padding;
			int textWidth = getTextWidth(nonHTMLButtonText, component);

			// make sure the button text will fit in the column. If it doesn't
			// then
			// hide the end of the value and append "..."
			String truncatedAmount = amount;
			String truncatedPlusMinus = plusMinus;
			String text = empty;
			// Each pass cuts one trailing character from the amount and re-measures sign plus
			// amount plus "...". For example, "+1.2345" becomes "+1.234...", then "+1.23...",
			// until it fits. Text keeps only the amount part, because the sign is added separately
			// in the HTML.
			if (textWidth > colWidth) {
				String textForWidth = nonHTMLButtonText;
				// doesn't fit, needs smaller number
				while (textWidth > colWidth) {
					String ellipsis = "...";
					// Make the string smaller until it fits
					textForWidth = empty;
					if (!truncatedAmount.isEmpty()) {
						if (truncatedAmount.contains(ellipsis)) {
							truncatedAmount.replace(ellipsis, empty);
						}

						truncatedAmount = truncatedAmount.substring(0, truncatedAmount.length() - 1);

						textForWidth = truncatedPlusMinus + truncatedAmount + ellipsis;

						text = truncatedAmount + ellipsis;
					} else if (!truncatedPlusMinus.isEmpty()) {
						if (!truncatedPlusMinus.contains(ellipsis)) {
							text = ellipsis;
							break;

						}
					}
					textWidth = getTextWidth(textForWidth, component);
				}

			} else {
				text = amount;
			}

			int fontSize = component.getFont().getSize();
			// Fonts smaller than 16 get an HTML font size of 4 on the sign. Larger fonts use a tag
			// without a size attribute.
			if (fontSize < 16) {
				fontSize = 4;
			}

			if (signColor != null) {
				// If the sign or the amount is empty, for example for a non-Price change type, the
				// button text stays empty.
				if (!plusMinus.isEmpty() && !amount.isEmpty()) {
					if (fontSize == 4) {
						// The comma constant joins the color parts into rgb(r,g,b).
						buttonText = String.format("<html><font size=%d  color=\"rgb(%d%s%d%s%d)\">%s</font>%s</html>", fontSize, signColor.getRed(), comma, signColor.getGreen(), comma, signColor.getBlue(), plusMinus, text);

					} else {
						buttonText = String.format("<html><font color=\"rgb(%d%s%d%s%d)\">%s</font>%s</html>", signColor.getRed(), comma, signColor.getGreen(), comma, signColor.getBlue(), plusMinus, text);

					}
				}
			}

			((AbstractButton) component).setText(buttonText);
		}

		// Runs for every non-null value, even when no ChangeTMField was found.
		boolean isEnabled = isChangeEnabledPendingRow(value, SizePriceChangeCalculator.PendingChangeAction.PRICE);
		component.setEnabled(isEnabled);

		return component;
	}

	/**
	 * Returns the pixel width of the text in the component's current font.
	 */
	private int getTextWidth(String text, Component c) {

		FontMetrics fm = c.getFontMetrics(c.getFont());
		return fm.stringWidth(text);
	}

}
