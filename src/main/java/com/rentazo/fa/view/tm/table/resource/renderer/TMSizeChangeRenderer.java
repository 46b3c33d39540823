/*
 * Renders a size-change cell as a button labelled with a colored plus or minus sign followed by
 * the change amount. The cell value is either a ColumnValue, which carries a tree node and a
 * calculator value, or a bare CalculatorValue. Only the ColumnValue case supplies the node's
 * symbol, so only that case can scale a lot count by the round lot size. When the label is wider
 * than the column, the amount is cut down and ends in an ellipsis. The button's enabled state
 * comes from the pending size-change check for every non-null value.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.tm.calculator.field.SizePriceChangeCalculator;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JTable;

/**
 * Check for already working, pending change actions (PCA) and if yes disable the cell i.e. don't allow hand manipulation.
 */
public class TMSizeChangeRenderer extends TMButtonCellRenderer {

    /**
     * Supplies the localized plus and minus sign strings that lead the button label.
     */
    private static final ResourceHandler stringBundle = Resource.getResource(TradeManagerLangBundle.class);

    private static final String empty = "";
    private static final String comma = ",";

    /**
     * The label starts empty and is set for each cell in getTableCellRendererComponent.
     */
    public TMSizeChangeRenderer() {
        super(empty);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
        int column) {
        // The base call must come first: its component is later cast to AbstractButton, its text
        // is overwritten and its enabled state is reset.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        ChangeTMField changeField = null;
        TreeTableNode node = null;
        // A null value returns here, with the button the base renderer has disabled.
        if (value == null)
            return this;

        CalculatorValue entryValue = null;
        // A bare CalculatorValue leaves node null, so a lot-based size is then shown unscaled and
        // without the "x" suffix.
        if (value instanceof ColumnValue) {
            ColumnValue cellValue = (ColumnValue) value;
            node = cellValue.getTreeTableNode();
            entryValue = cellValue.getCalculatorValue();
        }
        else if (value instanceof CalculatorValue)
            entryValue = (CalculatorValue) value;

        if (entryValue != null) {
            String buttonText = empty;
            // The value's field must be a ChangeTMField, or this cast throws ClassCastException.
            changeField = (ChangeTMField) entryValue.getField();

            String plusMinus = empty,
                amount = empty;
            Color signColor = null;
            boolean includeX = false;

            if (changeField != null) {
                ChangeTMField.Type type = changeField.getChangeType();
                // Only a Size change fills amount; any other type leaves it empty, so the check
                // before formatting leaves the button label blank.
                if (type == ChangeTMField.Type.Size) {
                    int size = changeField.getSize();
                    // For example, 3 lots with a round lot attribute of 100 become 300. A missing
                    // or zero attribute keeps 3 and marks the label with a suffix, giving "3x".
                    if (changeField.getUnitType() == ChangeTMField.Unit.Lot && node != null) {
                        Optional<SymbolData> nodeSymbol = node.allSymbolData().stream().findFirst();
                        if (nodeSymbol.isPresent()) {
                            // round lot size attribute
                            SymbolAttributeData roundLotSize = nodeSymbol.get().getAttribute(2352);
                            if (roundLotSize == null || (long) roundLotSize.getValue() == 0)
                                includeX = true;
                            else
                                size *= (long) roundLotSize.getValue();
                        }
                    }

                    // Grouping is turned off so that 12000 prints as "12000" rather than with a
                    // locale separator.
                    DecimalFormat df = new DecimalFormat();
                    df.setParseIntegerOnly(true);
                    df.setGroupingUsed(false);
                    amount = df.format(size);
                }

                // Any type other than Inc, null included, takes the minus sign and the sell color.
                ChangeTMField.IncType incOrDec = changeField.getIncType();
                if (incOrDec == ChangeTMField.IncType.Inc) {
                    plusMinus = stringBundle.getString("tm.change.field.plus");
                    signColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.BUY);
                }
                else {
                    plusMinus = stringBundle.getString("tm.change.field.minus");
                    signColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.SELL);
                }

                // work out how much text we can display
                String nonHTMLButtonText = plusMinus + amount + (includeX ? "x" : empty);
                // Five pixels of the column are kept free for the button's margins.
                int padding = 5;
                int colWidth = table.getColumnModel().getColumn(column).getWidth() - padding;
                int textWidth = getTextWidth(nonHTMLButtonText, component);
                String truncatedAmount = amount;
                String truncatedPlusMinus = plusMinus;
                String text = empty;

                // Each pass drops one character from the amount and measures sign, amount and
                // "...". For example, "+12345" can shrink to "+1234..." and then to "+123...",
                // stopping at the first width that fits. The "x" suffix is not carried into
                // truncated text.
                if (textWidth > colWidth) {
                    while (textWidth > colWidth) {
                        String ellipsis = "...";
                        String textForWidth = empty;

                        if (!truncatedAmount.isEmpty()) {
                            if (truncatedAmount.contains(ellipsis)) {
                                truncatedAmount.replace(ellipsis, empty);
                            }

                            // chop the last character from 'amount' and try again with 'plusminus' and 'amount'
                            truncatedAmount = truncatedAmount.substring(0, truncatedAmount.length() - 1);
                            textForWidth = truncatedPlusMinus + truncatedAmount + ellipsis;
                            text = truncatedAmount + ellipsis;
                        } else if (!truncatedPlusMinus.isEmpty() && !truncatedPlusMinus.contains(ellipsis)) {
                            // just use plusminus
                            text = ellipsis;
                            // With no amount digits left, only the ellipsis follows the sign, and
                            // the loop ends.
                            break;
                        }

                        // Widths are measured on plain text, because the HTML label has not been
                        // built yet.
                        textWidth = getTextWidth(textForWidth, component);
                    }
                } else {
                    // The label fits as is, so the full amount and any "x" suffix are used.
                    text = amount + (includeX ? "x" : empty);
                }

                // color the +/- sign
                int fontSize = component.getFont().getSize();
                // Fonts under 16 points are mapped to HTML font size 4, which is a value on the
                // HTML 1 to 7 scale and not a point size; larger fonts keep the button's own font.
                if (fontSize < 16) {
                    fontSize = 4;
                }

                // The label is set only when a sign color, a sign and an amount all exist;
                // otherwise an empty string clears any text left on the reused button.
                if (signColor != null && !plusMinus.isEmpty() && !amount.isEmpty()) {
                    if (fontSize == 4) {
                        // The sign color goes in as rgb(r,g,b); for example, green (0,128,0) gives
                        // rgb(0,128,0).
                        buttonText = String.format("<html><font size=%d  color=\"rgb(%d%s%d%s%d)\">%s</font>%s</html>",
                            fontSize, signColor.getRed(), comma, signColor.getGreen(), comma, signColor.getBlue(), plusMinus, text);
                    }
                    else {
                        buttonText = String.format("<html><font color=\"rgb(%d%s%d%s%d)\">%s</font>%s</html>",
                            signColor.getRed(), comma, signColor.getGreen(), comma, signColor.getBlue(), plusMinus, text);
                    }
                }

                ((AbstractButton) component).setText(buttonText);
            }
        }

        // This overrides any enabled state set earlier, so a row with an active pending size
        // change gets a disabled button.
        boolean isOrderEnabled = isChangeEnabledPendingRow(value, SizePriceChangeCalculator.PendingChangeAction.SIZE);
        component.setEnabled(isOrderEnabled);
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
