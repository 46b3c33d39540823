/*
 * Spinner cell editor for order prices in an OELogTableModel table; it fills in the hooks of
 * SpinnerTableCellEditor. It gives the pattern of accepted entries and parses typed text into an
 * OEFieldString with id 61729 that holds "incrementType;number". It also supplies the error text
 * and runs a chain of confirmations before a new price is accepted. Rows are blocked by order
 * type, and price edits are passed on to scaled multi-order actions as offsets. Parsing and
 * verification both use the row's SymbolData from getRowSymbolData, both for price bases and for
 * limit checks.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.SwingUtilities;

public class PriceSpinnerTableCellEditor extends SpinnerTableCellEditor {

    public PriceSpinnerTableCellEditor() {
        super();
    }

    /**
     * Joins alternatives with "|", each in its own group. Examples: "3x" (multiplier 1 to 20),
     * "25bp", ".25", "0.125", "101.25", "3/4", "1 3/4", "101-16", "101-16 1/2" and an integer of
     * up to five digits. The decimal separator comes from the default locale, so locales that use
     * a comma get a comma, escaped with a backslash.
     */
    String getFormatterRegularExpression() {
        StringBuilder formatterRegularExpression = new StringBuilder();
        char decimalSeperator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        // sequence X format
        formatterRegularExpression.append("(([1-9]|1[0-9]|20)(x|X))");

        // basis points
        formatterRegularExpression.append("|").append("(\\d{1,4}(b|B|bp|BP|bps|BPS){1})");

        // just decimal
        formatterRegularExpression.append("|").append("(\\").append(decimalSeperator + "\\d{1,8})");

        // pre decimal with 0
        formatterRegularExpression.append("|").append("(0\\").append(decimalSeperator + "\\d{1,8})");

        // price + decimal
        formatterRegularExpression.append("|").append("(\\d{1,3}\\").append(decimalSeperator + "\\d{1,2})");

        // normal fraction
        formatterRegularExpression.append("|").append("(\\d{1,2}\\/\\d{1,2})");

        // mixed number
        formatterRegularExpression.append("|").append("(\\d{1,2}\\s\\d{1,2}\\/\\d{1,2})");

        //europe style fraction
        formatterRegularExpression.append("|").append("(\\d{1,3}\\-\\d{2,2})");

        //europe style mixed number
        formatterRegularExpression.append("|").append("(\\d{1,3}\\-\\d{2,2}\\s\\d{1}\\/\\d{1})");

        // just an integer
        formatterRegularExpression.append("|").append("(\\d{1,5})");


        return formatterRegularExpression.toString();
    }

    OEFieldString parseEditedText(String editedText) {
        OEFieldString rValue = null;
        // PRICE_FIXED is used unless a recognised suffix follows the number.
        IncrementType incrementType = IncrementType.PRICE_FIXED;
        SymbolData symbolData = null;

        // Symbol data is looked up only when the table, model, row and order message are all
        // present; otherwise parsing goes ahead without price bases.
        if (table != null) {
            OELogTableModel tableModel = getTableModel();

            if (tableModel != null) {
                MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
                if (rowAdaptor != null) {
                    OEMessage rowMessage = rowAdaptor.getOrderMessage();

                    if (rowMessage != null) {
                        symbolData = getRowSymbolData(rowMessage);
                    }
                }
            }
        }

        String parsableText = editedText;

        try {
            ParsePosition parsePosition = new ParsePosition(0);
            NumberFormat format = SpinnerKeyValueFormatter.getUniversalFormatter();

            // Price bases are set, and exchange formats allowed, only for a UniversalNumberFormat
            // with known symbol data.
            if (format instanceof UniversalNumberFormat && symbolData != null) {
                ((UniversalNumberFormat) format).setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                ((UniversalNumberFormat) format).setExchangeFormatAllowed(true);
            }

            // The ParsePosition ends where the parse stopped, so any text after the number is
            // still left for the suffix checks below.
            Number parseResult = format.parse(parsableText, parsePosition);

            // Trailing text sets the increment type. "3x" parses 3 with remainder "X", giving
            // PRICE_INCREMENT_MULTIPLIER. "25bps" has remainder "BPS", giving PRICE_BASIS_POINTS.
            // Any other remainder keeps PRICE_FIXED but still takes this branch.
            if (parsePosition.getIndex() < parsableText.length()) {
                String remainder = parsableText.substring(parsePosition.getIndex()).toUpperCase();

                if ("X".equals(remainder) || "x".equals(remainder)) {
                    incrementType = IncrementType.PRICE_INCREMENT_MULTIPLIER;
                }
                else if ("B".equals(remainder) || "BP".equals(remainder) || "BPS".equals(remainder)) {
                    incrementType = IncrementType.PRICE_BASIS_POINTS;
                }

                // The raw parsed number is used here, not the formatter's output.
                rValue = new OEFieldString(61729, incrementType.toString() + ";" + parseResult.toString());
            }
            else {
                // All the text was consumed, so this is a plain price, stored as the formatter
                // writes it back.
                rValue = new OEFieldString(61729, incrementType.toString() + ";" + format.format(parseResult));
            }
        }
        catch (NumberFormatException nfe) {
        }

        // Null when a NumberFormatException was caught.
        return rValue;
    }

    String getEditErrorText() {
        return stringBundle.getString("PSTCE_InvalidInput");
    }

    /**
     * Each check below runs only while result is still true, so the first refusal stops the later
     * dialogs. The notional check at the end is skipped by short-circuit in the same way.
     */
    boolean changeIsVerified(OEMessage rowMessage, OEField modifiedField) {
        boolean result = true;
        boolean futureSpreadPriceVerified = false;
        // modifiedField is read as an OEFieldDouble.
        double modifiedPrice = ((OEFieldDouble) modifiedField).getDouble();

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        SymbolData symbolData = getRowSymbolData(rowMessage);


        // Verification with code 9 is required either in general or for future spreads. The
        // dialog's parent is the table's window, or the table itself when it has no window.
        if (OESettingsData.requireVerify(9) || (rowMessage.isFutureSpread() && OESettingsData.requireVerifyFutureSpread(9))) {
            result = SpinnerChangeVerifier.verifyPriceChange(SwingUtilities.windowForComponent(table) == null ? table : SwingUtilities.windowForComponent(table), defaults, rowMessage, modifiedPrice, symbolData);

            // A spread that has been verified here skips the deviation and tick checks below.
            if (rowMessage.isFutureSpread()) {
                futureSpreadPriceVerified = true;
            }
        }

// verify price change if the price exceeds the symboldata limit (price deviation)
        if (result && OESettingsData.requirePriceVerify(symbolData) && (!rowMessage.isFutureSpread() || (rowMessage.isFutureSpread() && !futureSpreadPriceVerified))) {
            // The deviation check needs symbol data; without it result stays as it was.
            if (symbolData != null) {
                result = OEConfirmPane.verifyPrice(table, rowMessage.getTradeType(), symbolData, modifiedPrice, defaults);
            }
        }

// check symboldata's tick for non-conformance
        if (result && OESettingsData.requireTickVerify(symbolData) && (!rowMessage.isFutureSpread() || (rowMessage.isFutureSpread() && !futureSpreadPriceVerified))) {
            // Tick check, under the same spread rule as the deviation check.
            result = OEConfirmPane.verifyTick(table, rowMessage.getTradeType(), symbolData, modifiedPrice, defaults);
        }

        if (result && OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
            String currencyName = rowMessage.getString(348);

            // A blank or missing currency name falls back to the key "NONE" for the limit lookup.
            if (currencyName == null || currencyName.trim().length() == 0) {
                currencyName = "NONE";
            }

            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);

            if (currencyLimit != null) {
                // A value of -1 means the cost is unknown. It stays -1 when the price is 0 or when
                // neither field 22 nor field 65284 is present. For example, 100 shares at 12.5
                // cost 1250, which exceeds a limit of 1000 and asks for confirmation for a stock.
                double tradeCost = -1;

                if (modifiedPrice != 0) {
                    OEFieldLong fieldShares = rowMessage.getLong(22);

                    if (fieldShares == null) {
                        // Field 65284 is the fallback when field 22 is absent.
                        fieldShares = (OEFieldLong) rowMessage.findField(65284);
                    }

                    if (fieldShares != null) {
                        tradeCost = fieldShares.getLongInteger() * modifiedPrice;
                    }
                }

                // Only stocks are compared with the limit.
                if (symbolData.isStock() && tradeCost > currencyLimit.longValue()) {
                    result = OEConfirmPane.confirmCurrencyLimit(table, tradeCost, currencyLimit.longValue(), currencyName);
                }

                // This prompt's answer replaces result, so an unknown cost always asks the user.
                if (tradeCost == -1) {
                    result = OEConfirmPane.confirmWithMessage(table, "Trade price cannot be determined.<BR/>Do you want to continue?",
                            "Trade price cannot be determined. Do you want to continue?");
                }
            }
        }

// verify changeprice against setting in Settings panel
        if (result && OESettingsData.requireOrderPriceVerification()) {
            // Compares the new price with the target set in the settings.
            result = SpinnerChangeVerifier.verifyPriceAgainstTarget(table, defaults, rowMessage, modifiedPrice);
        }


// finally, if all checks passed, check notional limits
        result = result && OEConfirmPane.confirmNotionalLimit(null, rowMessage, null, modifiedField, symbolData, defaults);

        return result;
    }

    /**
     * Determines whether the cell is allowed to be edited.
     *
     * @param row the row of the cell
     * @return true if cell is allowed to be edited false if it is not
     */
    boolean isEnabled(int row) {
        // Rows without a model, adaptor or message stay editable.
        boolean result = true;

        OELogTableModel tableModel = getTableModel();

        if (tableModel != null) {
            MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);

            if (rowAdaptor != null) {
                OEMessage rowMessage = rowAdaptor.getOrderMessage();

                if (rowMessage != null) {
                    // these order types have no editable price
                    switch (rowMessage.getOrderType()) {
                        // Rows whose order type is 0, 4 or 11 have no editable price.
                        case 0:
                        case 4:
                        case 11:
                            result = false;
                            break;
                    }
                }
            }
        }

        return result;
    }

    void modifyScaledActionValue(MultiOrderAction scaledAction, String mainOrderID, OEField oldValue, OEField newValue, int serverPriceBase, int displayPriceBase) {
        // The change is passed on as a difference. For example, old 10.00 and new 10.25 give an
        // offset of 0.25, applied with the row's price bases.
        double priceOffset = ((OEFieldDouble) newValue).getDouble() - ((OEFieldDouble) oldValue).getDouble();

        scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);
    }
}
