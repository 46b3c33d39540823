package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.SwingUtilities;

/**
 * Editor of the size spinner column (61730): takes the size increment of the row as a fixed number of shares, a
 * multiple of the round lot ("5x") or a percentage ("10%"), and turns spinner clicks into size replace requests.
 */
public class SizeSpinnerTableCellEditor extends SpinnerTableCellEditor {

    public SizeSpinnerTableCellEditor() {
        super();
    }

    /**
     * Accepted entry forms: "5x" (only 1 to 20 times), "10%" or "10p", and whole numbers of up to 7 digits, plain or
     * grouped with the locale's separator, such as "1000" or "1,000".
     */
    String getFormatterRegularExpression() {
        StringBuilder formatterRegularExpression = new StringBuilder();
        char groupingSeparator = DecimalFormatSymbols.getInstance().getGroupingSeparator();

        // sequence X format
        formatterRegularExpression.append("(([1-9]|1[0-9]|20)(x|X))");

        // percentage
        formatterRegularExpression.append("|").append("(\\d{1,3}(p|P|%))");

        // grouped number
        formatterRegularExpression.append("|").append("(\\d{1,3}(\\").append(groupingSeparator).append("\\d{3}){1,2})");

        // just an integer
        formatterRegularExpression.append("|").append("(\\d{1,7})");

        return formatterRegularExpression.toString();
    }

    /**
     * Returns the increment type and the value joined by ";". A trailing "X" selects the multiple, "P" or "%" the
     * percentage; anything else is a fixed size.
     */
    OEFieldString parseEditedText(String editedText) {
        OEFieldString rValue = null;
        IncrementType incrementType = IncrementType.SIZE_FIXED;

        ParsePosition parsePosition = new ParsePosition(0);
        NumberFormat format = SpinnerKeyValueFormatter.getNumberFormatter();
        Number parseResult = format.parse(editedText, parsePosition);

        if (parseResult != null) {
            if (parsePosition.getIndex() < editedText.length()) {
                String remainder = editedText.substring(parsePosition.getIndex()).toUpperCase();

                if ("X".equals(remainder)) {
                    incrementType = IncrementType.SIZE_MULTIPLE;
                }
                else if ("P".equals(remainder) || "%".equals(remainder)) {
                    incrementType = IncrementType.SIZE_PERCENTAGE;
                }
            }
            rValue = new OEFieldString(OEMessageInfo.OE_SIZE_SPINNER_BUTTON, incrementType.toString() + ";" + parseResult.intValue());
        }

        return rValue;
    }

    String getEditErrorText() {
        return stringBundle.getString("SSTCE_InvalidInput");
    }

    /**
     * The size change confirmation (when modify verification applies), then the odd lot check, then the notional
     * limit.
     */
    boolean changeIsVerified(OEMessage rowMessage, OEField modifiedField) {
        boolean result = true;
        int modifiedSize = ((OEFieldLong) modifiedField).getInteger();

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        SymbolData symbolData = getRowSymbolData(rowMessage);

        if (OESettingsData.requireVerify(9) || (rowMessage.isFutureSpread() && OESettingsData.requireVerifyFutureSpread(9))) {
            result = SpinnerChangeVerifier.verifySizeChange(SwingUtilities.windowForComponent(table) == null ? table : SwingUtilities.windowForComponent(table), defaults, rowMessage, modifiedSize, symbolData);
        }

        if (result && OESettingsData.requireVerifyOddLotOrder()) {
            result = OEConfirmPane.verifyOddLot(table, symbolData, modifiedSize, defaults, false);
        }

        result = result && OEConfirmPane.confirmNotionalLimit(null, rowMessage, modifiedField, null, symbolData, defaults);

        return result;
    }

    /**
     * Sizes can be edited for every order type.
     */
    boolean isEnabled(int row) {
        return true;
    }

    void modifyScaledActionValue(MultiOrderAction scaledAction, String mainOrderID, OEField oldValue, OEField newValue, int serverPriceBase, int displayPriceBase) {
        // Only the change is passed on. Moving from 500 to 700 applies an offset of +200 to the scaled action.
        int sizeOffset = ((OEFieldLong) newValue).getInteger() - ((OEFieldLong) oldValue).getInteger();

        scaledAction.modifySize(sizeOffset, mainOrderID);
    }
}
