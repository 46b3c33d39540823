/*
 * Validates one line of an imported basket file and records error and warning messages plus a
 * display string for that line. Each cell is paired with its column definition by position. All
 * the work happens in the constructor. It resolves the symbol first, fetching the symbol data
 * again when the given data has no exchange. It then checks every other cell by its column title,
 * matched ignoring case, and finally adds any alternate-id message for the symbol. Results are
 * read afterwards through isValid, hasErrors, hasWarnings, getErrorMessages and getDisplayString.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.basket.OrderSideValidator;
import com.rentazo.fa.data.oe.basket.TIFValidator;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.DoneAwayImportFieldValidator;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class NBasketImportFieldValidator {
    private final Container parent;
    private final int fileLine;
    private final TIColumnDefinitionEntry[] columns;
    private final List<String> cellData;
    private SymbolData symbolData;
    private final List<String> errorMessages = Lists.newArrayList();
    private final StringBuilder displayStringBuilder = new StringBuilder();
    private boolean hasErrors = false;
    private boolean hasWarnings = false;
    /**
     * isValid is cleared only by the cell and symbol checks. Messages from finalizeMessage set
     * hasErrors or hasWarnings but leave isValid true, so callers need both to know the full
     * outcome.
     */
    private boolean isValid = true;

    NBasketImportFieldValidator(final int fileLine, final NBasketImportProgressDialog parentDialog,
            final TIColumnDefinitionEntry[] columns, final List<String> cellData, SymbolData symbolDataIn) {
        this.fileLine = fileLine;
        this.parent = parentDialog;
        this.columns = columns;
        this.cellData = cellData;
        symbolData = symbolDataIn;

        // Without symbol data the line is rejected at once: no cells are checked and the display
        // string stays empty.
        if (symbolData == null) {
            addCellErrorMessage(OEBasketFieldBundle.SYMBOL_TITLE, "", "missing symbol");
            isValid = false;
            return;
        }
        // The symbol cell is checked first so that a fresh lookup can replace symbolData before
        // later checks, such as settlement type, use its exchange.
        final int symbolIndex = findAndProcessSymbolIndex(cellData);
        // An exchange of zero or less counts as incomplete data, so the trimmed symbol text is
        // looked up again and checked again. If that lookup yields null, the symbol check adds its
        // own error as well as the one below.
        if (symbolIndex >= 0 && (symbolData == null || symbolData.getExchangeInt() <= 0)) {
            final String symbolStr = cellData.get(symbolIndex).trim();
            symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbolStr);
            findAndProcessSymbol(symbolStr);
            if (symbolData == null || symbolData.getExchangeInt() <= 0) {
                // Although titled WARNING, this message lacks the alt-id phrase, so
                // addCellErrorMessage counts it as an error.
                addCellErrorMessage("WARNING", symbolStr, "unable to get data for symbol");
                isValid = false;
            }
        }

        // columns must have at least as many entries as cellData, since cells are paired with
        // columns by index.
        for (int ii = 0; ii < cellData.size(); ii++) {
            final String cellTitle = columns[ii].getTitle();
            String tmp = cellData.get(ii);
            // Null cells become empty strings so every column still appears in the display string.
            if (tmp == null) {
                tmp = "";
            }
            final String cellContent = tmp.trim();
            addDisplayStringSegment(cellTitle, cellContent);
            // The symbol cell was already checked above and is skipped here so its error is not
            // added twice.
            if (ii != symbolIndex) {
                processCellData(cellTitle, cellContent);
            }
        }
        finalizeMessage();
    }

    /**
     * Dispatches on the column title; titles that match no branch are accepted without any check.
     */
    private void processCellData(final String columnTitle, final String cellData) {
        if (cellData == null || columnTitle == null) {
            return;
        }

        // For symbol or underlier columns only the presence of symbol data is tested; the cell
        // text itself is not parsed here.
        if (OEBasketFieldBundle.SYMBOL_TITLE.equalsIgnoreCase(columnTitle)
                || OEBasketFieldBundle.UNDERLIER_STRING.equalsIgnoreCase(columnTitle)) {

            if (symbolData == null) {
                final String errMsg = DoneAwayImportFieldValidator.getNoSymbolCompleteError(cellData);
                addCellErrorMessage(columnTitle, cellData, errMsg);
                isValid = false;
            }
        } else if (OEBasketFieldBundle.ACCOUNT_TITLE.equalsIgnoreCase(columnTitle)
                || OEBasketFieldBundle.ACCT_SHORT_TITLE.equalsIgnoreCase(columnTitle)) {

            final OEMessageAccount acct = NBImportBasketTable.getAccount(cellData);
            if (acct == null) {
                addCellErrorMessage(columnTitle, cellData, "invalid account");
                isValid = false;

            }
        } else if (OEBasketFieldBundle.ORDER_SIZE_TITLE.equalsIgnoreCase(columnTitle)) {
            // Size must parse as an integer above zero. For example, '0' or '-5' gives the 'must
            // be greater than 0' message, and text that fails to parse gives the format message.
            try {
                final int size = Util.parseInt(cellData);
                if (size <= 0) {
                    final String errMsg = "'" + columnTitle + "' must be greater than 0";
                    addCellErrorMessage(columnTitle, cellData, errMsg);
                    isValid = false;
                }
            } catch (final NumberFormatException e) {
                final String errMsg = "invalid format for '" + columnTitle + "'";
                addCellErrorMessage(columnTitle, cellData, errMsg);
                isValid = false;
            }
        } else if (OEBasketFieldBundle.STRIKE_PRICE_STRING.equalsIgnoreCase(columnTitle)) {
            // An empty strike price is allowed; a present one must parse as a number above zero.
            if (!cellData.isEmpty()) {
                try {
                    final double price = Util.parseDouble(cellData);
                    if (price <= 0) {
                        final String errMsg = "'" + columnTitle + "' must be greater than 0.00";
                        addCellErrorMessage(columnTitle, cellData, errMsg);
                        isValid = false;
                    }
                } catch (final NumberFormatException e) {
                    final String errMsg = "invalid format for '" + columnTitle + "'";
                    addCellErrorMessage(columnTitle, cellData, errMsg);
                    isValid = false;
                }
            }
        } else if (OEBasketFieldBundle.CURRENCY_TITLE.equalsIgnoreCase(columnTitle)) {
            // An empty currency is allowed; otherwise Currencies must know the name.
            if (!cellData.isEmpty()) {
                boolean validCurrency = false;
                final Currency currency = Currencies.getCurrencyByName(cellData);
                if (null != currency) {
                    validCurrency = true;
                }
                if (!validCurrency) {
                    addCellErrorMessage(columnTitle, cellData, "unknown currency");
                    isValid = false;
                }
            }

        } else if (OEBasketFieldBundle.TIF_TITLE.equalsIgnoreCase(columnTitle)) {
            if (!TIFValidator.isValidTIF(cellData)) {
                isValid = false;
                addCellErrorMessage(columnTitle, cellData, "invalid TIF - should be something like 'DAY, GTC, OPG, FOK, IOC," +
                        " DAY+, GTD, GTX, ...'");
            }
        } else if (OEBasketFieldBundle.ORDER_SIDE_TITLE.equalsIgnoreCase(columnTitle)) {
            if (!OrderSideValidator.isValidOrderSide(cellData)) {
                isValid = false;
                addCellErrorMessage(columnTitle, cellData,
                        "invalid Side - should be 'BUY, SELL, BUY COVER, SELL SHORT, " + "B, S, BC, SS, BUYCOVER, " +
                                "SELLSHORT, BCOVER, SSHORT, SHORT'");
            }
        } else if (OEBasketFieldBundle.SETTLEMENT_TYPE_TITLE.equalsIgnoreCase(columnTitle)) {
            if (!SettlementType.isValid(cellData)) {
                isValid = false;
                addCellErrorMessage(columnTitle, cellData,
                        "invalid Settlement Type - should be 'CASH, SWAP, or TRS'");
            } else {
                // Applies only when a destination resolves. SWAP and TRS settlement are rejected
                // unless that destination allows unrestricted shorts; CASH passes for any
                // destination.
                final String destination = findDestination();
                if (!Util.isEmpty(destination)) {
                    final SettlementType settleType = SettlementType.valueOf(cellData);
                    if ((settleType == SettlementType.SWAP || settleType == SettlementType.TRS)
                            && !OEDestinations.isUnrestrictedShortDestination(destination)) {
                        isValid = false;
                        addCellErrorMessage(columnTitle, cellData,
                                "Destination " + destination + " doesn't support settlement type: " + cellData);
                    }
                }
            }
        }
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    /** @return true if there were warnings */
    public boolean hasWarnings() {
        return hasWarnings;
    }

    /**
     * Returns the live list, so later messages added by this object show up in it.
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Returns the index of the first column titled as the symbol column, or -1 when there is none,
     * checking that cell on the way. Only the first cellData.size() columns are scanned.
     */
    private int findAndProcessSymbolIndex(final List<String> columnData) {
        int colIndex = -1;
        for (int index = 0; index < columnData.size(); index++) {
            final String title = columns[index].getTitle();
            if (OEBasketFieldBundle.SYMBOL_TITLE.equalsIgnoreCase(title)) {
                final String cellData = columnData.get(index);
                findAndProcessSymbol(cellData);
                colIndex = index;
                break;
            }
        }
        return colIndex;
    }

    private void findAndProcessSymbol(String symbolStr) {
        processCellData(OEBasketFieldBundle.SYMBOL_TITLE, symbolStr.trim());
    }

    /**
     * Returns the real destination name for the trimmed Destination cell and the symbol's
     * exchange. Returns null when symbolData is null or no column has that title.
     */
    private String findDestination() {
        String dest = null;
        int colIndex = -1;
        if (symbolData != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].getTitle().equalsIgnoreCase(OEBasketFieldBundle.DESTINATION_TITLE)) {
                    colIndex = i;
                    break;
                }
            }

            if (colIndex >= 0) {
                dest = OEServerConnection.getRealDestinationName(cellData.get(colIndex).trim(),
                        symbolData.getExchangeInt());
            }
            return dest;
        }
        return dest;
    }

    /**
     * An alternate-id warning is recognised only by this fixed phrase inside the message text.
     */
    private boolean hasAltIdWarning(String errStr) {
        boolean retval = false;
        if (errStr.contains("The identifying codes are missing for ")) {
            retval = true;
        }
        return retval;
    }

    /**
     * Builds "Title='data' : message" and drops the data part when it is empty or null; for
     * example, title WARNING with empty data gives "WARNING : " followed by the message. The text
     * is both stored and printed. Only a WARNING title carrying the alt-id phrase counts as a
     * warning; every other message sets hasErrors.
     */
    private void addCellErrorMessage(final String cellTitle, final String cellData, final String message) {
        final StringBuilder sb = new StringBuilder(cellTitle);
        if (cellData != null && !cellData.isEmpty()) {
            sb.append("='").append(cellData).append("'");
        }
        sb.append(" : ");
        sb.append(message);
        errorMessages.add(sb.toString());
        StringOut.println(sb.toString());
        if (cellTitle.equals("WARNING") && hasAltIdWarning(message)) {
            this.hasWarnings = true;
        } else {
            this.hasErrors = true;
        }
    }

    /**
     * The title depends on whether missing alt-ids block sending. Under ERROR the alt-id message
     * counts as an error, and under WARNING as a warning. A null symbolData here, left by a failed
     * lookup, adds Missing Symbol instead, which is an error under either title.
     */
    private void finalizeMessage() {
        final String title = AltIdVerifier.dontAllowSendOnMissingAltIds() ? "ERROR" : "WARNING";
        if (symbolData == null) {
            addCellErrorMessage(title, "", "Missing Symbol");
            return;
        }
        final String err = AltIdVerifier.getAltIdValidationMessageString(parent, symbolData);
        if (err != null) {
            addCellErrorMessage(title, "", err);
        }
    }

    /**
     * Add the string segment to the display string being built
     * @param columnTitle The column title string
     * @param cellData The cell data
     */
    private void addDisplayStringSegment(final String columnTitle, final String cellData) {
        if (displayStringBuilder.length() == 0) {
            displayStringBuilder.append("File Line ").append(fileLine).append(": ");
        } else {
            displayStringBuilder.append(", ");
        }

        displayStringBuilder.append(columnTitle).append("='").append(cellData).append("'");
    }

    public String getDisplayString() {
        return displayStringBuilder.toString();
    }

    public int getFileLine() {
        return fileLine;
    }

    public boolean isValid() {
        return isValid;
    }

    public TIColumnDefinitionEntry[] getColumnDefs() {
        return columns;
    }

    /**
     * Wraps a copy of this line's cells as the only element of a one-element array of lists, so
     * changes to the returned list do not touch cellData.
     */
    public List<String>[] getData() {
        final ArrayList<ArrayList<String>> listOLists = new ArrayList<ArrayList<String>>();
        final ArrayList<String> singleList = new ArrayList<String>();
        singleList.addAll(cellData);
        listOLists.add(singleList);
        List[] retval = new List[1];
        retval = listOLists.toArray(retval);
        return retval;
    }

    /** @return the symbolData */
    public SymbolData getSymbolData() {
        return symbolData;
    }
}
