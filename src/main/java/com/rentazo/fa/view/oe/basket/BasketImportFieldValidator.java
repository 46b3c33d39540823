/*
 * Validates one imported basket row and collects its messages. The constructor does all the work.
 * It first checks the symbol cell and, if needed, retries the symbol-data lookup once. It then
 * walks every cell by its column title, adding text to a display string and recording messages.
 * Each message is classed as an error or a warning, and a separate isValid flag is kept. Callers
 * read the results afterwards through the getters, and getData returns the row wrapped as a
 * one-element array of lists.
 */
package com.rentazo.fa.view.oe.basket;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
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

public class BasketImportFieldValidator {
    private final Container parent;
    private final int line;
    private final TIColumnDefinitionEntry[] columns;
    private final List<String> cellData;
    private SymbolData symbolData;
    
    private final List<String> errorMessages = Lists.newArrayList();
    private final StringBuilder displayStringBuilder = new StringBuilder();
    private boolean hasErrors = false;
    private boolean hasWarnings = false;
    private boolean isValid = true;
    
    /**
     * Returns early when no symbol data is given, so no display string is built, no cells are
     * checked and finalizeMessage never runs: getDisplayString then yields "" and the only message
     * is the missing-symbol error.
     */
    BasketImportFieldValidator(int line,
                                      BasketImportProgressDialog parentDialog,
                                      TIColumnDefinitionEntry[] columns,
                                      List<String> cellData,
                                      SymbolData symbolDataIn) {
        this.line = line;
        this.parent = parentDialog;
        this.columns = columns;
        this.cellData = cellData;
        this.symbolData = symbolDataIn;
        
        if (symbolData == null) {
            addCellErrorMessage(OEBasketFieldBundle.SYMBOL_TITLE, "", "missing symbol");
            isValid = false;
            return;
        }

        // Processing the symbol column here also runs finalizeMessage, so the AltId message for
        // the first symbol data is recorded before any other column is checked.
        int symbolIndex = findAndProcessSymbolIndex(cellData);
        // if we dont have all of the other additional data, make sure it is requested
        if (symbolIndex >= 0 && (symbolData == null || symbolData.getExchangeInt() <= 0)) {
            String symbolStr = cellData.get(symbolIndex).trim();
            addCellErrorMessage("WARNING", symbolStr, "unable to get data for symbol, making second attempt");
            // The symbol cell is processed again with the refetched data, and the row stays
            // invalid if the exchange is still missing or the lookup returned null.
            symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbolStr);
            findAndProcessSymbol(symbolStr);
            if (symbolData == null || symbolData.getExchangeInt() <= 0) {
                addCellErrorMessage(OEBasketFieldBundle.SYMBOL_TITLE, symbolStr, "unable to get data for symbol, even after second attempt");
                isValid = false;
            }
        }

        // The loop is bounded by the cell count and indexes columns in step with it, so columns
        // must have at least as many entries as the row has cells.
        for (int ii = 0; ii < cellData.size(); ii++) {
            String cellTitle = columns[ii].getTitle();
            String tmp = cellData.get(ii);
            // Null cells are treated as "", so every column still gets a segment in the display
            // string and the checks below never see null.
            if (tmp == null) {
                tmp = "";
            }
            String cellContent = tmp.trim();
            addDisplayStringSegment(cellTitle, cellContent);

            // Symbol index may have been processed earlier - avoid processing it again
            if (ii != symbolIndex) {
                processCellData(cellTitle, cellContent);
            }
        }
        
        finalizeMessage();
    }
    
    /**
     * Dispatches on a case-insensitive match of the column title. Titles matching none of the
     * branches are not validated at all, and each failed check both records a message and clears
     * isValid.
     */
    private void processCellData(final String columnTitle, final String cellData) {
        if (cellData == null || columnTitle == null) {
            return;
        }

        // Note: cellData is known NOT to be null
        if (OEBasketFieldBundle.SYMBOL_TITLE.equalsIgnoreCase(columnTitle) ||
                OEBasketFieldBundle.UNDERLIER_STRING.equalsIgnoreCase(columnTitle)) {
            // The symbol and underlier columns fail only when symbolData is null, which past the
            // constructor's early return can happen only if the second lookup returned null.
            if (symbolData == null) {
                String errMsg = DoneAwayImportFieldValidator.getNoSymbolCompleteError(cellData);
                addCellErrorMessage(columnTitle, cellData, errMsg);
                isValid = false;
            }
        }
        else if (OEBasketFieldBundle.ACCOUNT_TITLE.equalsIgnoreCase(columnTitle) ||
                OEBasketFieldBundle.ACCT_SHORT_TITLE.equalsIgnoreCase(columnTitle)) {
            final OEMessageAccount oeMessageAccount = ImportBasketTable.getAccount(cellData);
            if (oeMessageAccount == null) {
                addCellErrorMessage(columnTitle, cellData, "invalid account");
                isValid = false;
            }
        }
        else if (OEBasketFieldBundle.ORDER_SIZE_TITLE.equalsIgnoreCase(columnTitle)) {
            // For example, "0" or "-5" gives the "must be greater than 0" error, while a
            // NumberFormatException thrown by the parse is reported as an invalid format.
            try {
                final int size = Util.parseInt(cellData);
                if (size <= 0) {
                    final String errMsg = "'" + columnTitle + "' must be greater than 0";
                    addCellErrorMessage(columnTitle, cellData, errMsg);
                    isValid = false;
                }
            }
            catch (NumberFormatException e) {
                final String errMsg = "invalid format for '" + columnTitle + "'";
                addCellErrorMessage(columnTitle, cellData, errMsg);
                isValid = false;
            }
        }
        else if (OEBasketFieldBundle.STRIKE_PRICE_STRING.equalsIgnoreCase(columnTitle)) {
            // An empty strike price is accepted; a non-empty one must parse and be above zero, so
            // "0.00" is rejected.
            if (!cellData.isEmpty()) {
                try {
                    final double price = Util.parseDouble(cellData);
                    if (price <= 0) {
                        final String errMsg = "'" + columnTitle + "' must be greater than 0.00";
                        addCellErrorMessage(columnTitle, cellData, errMsg);
                        isValid = false;
                    }
                }
                catch (NumberFormatException e) {
                    final String errMsg = "invalid format for '" + columnTitle + "'";
                    addCellErrorMessage(columnTitle, cellData, errMsg);
                    isValid = false;
                }
            }
        }
        else if (OEBasketFieldBundle.CURRENCY_TITLE.equalsIgnoreCase(columnTitle)) {
            // An empty currency is accepted; otherwise the name must be found by the currency
            // lookup.
            if (!cellData.isEmpty()) {
                boolean validCurrency = false;
                Currency currency = Currencies.getCurrencyByName(cellData);
                if (null != currency) {
                    validCurrency = true;
                }
                if (!validCurrency) {
                    addCellErrorMessage(columnTitle, cellData, "unknown currency");
                    isValid = false;
                }
            }
        }
        else if (OEBasketFieldBundle.TIF_TITLE.equalsIgnoreCase(columnTitle)) {
            if (!TIFValidator.isValidTIF(cellData)) {
                isValid = false;
                addCellErrorMessage(columnTitle, cellData, "invalid TIF - should be 'DAY, GTC, OPG, FOK, IOC, DAY+, GTD, GTX, ...'");
            }
        }
        else if (OEBasketFieldBundle.ORDER_SIDE_TITLE.equalsIgnoreCase(columnTitle)) {
            if (!OrderSideValidator.isValidOrderSide(cellData)) {
                isValid = false;
                addCellErrorMessage(columnTitle, cellData, "invalid Side - should be 'BUY, SELL, BUY COVER, SELL SHORT, B, S, BC, SS, BUYCOVER, SELLSHORT, BCOVER, SSHORT, SHORT'");
            }
        }
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    public boolean hasWarnings() {
        return hasWarnings;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Finds, 'processes', and returns the Symbol index - it is
     * processed first, so that the SymbolData checks happen
     * before the other columns are validated.
     * @param columnData the data being processed
     * @return the index of the Symbol value, -1 if not found
     */
    private int findAndProcessSymbolIndex(final List<String> columnData) {
        int colIndex = -1;
        // Only the first column whose title matches Symbol is used, and the search is bounded by
        // the row's cell count rather than by the column array.
        for (int index = 0; index < columnData.size(); index++) {
            String title = columns[index].getTitle();
            if (OEBasketFieldBundle.SYMBOL_TITLE.equalsIgnoreCase(title)) {
                String cellData = columnData.get(index);
                findAndProcessSymbol(cellData);
                colIndex = index;
                break;
            }
        }
        return colIndex;
    }

    /**
     * Calls trim without a null check, so the symbol string passed in must not be null.
     */
    private void findAndProcessSymbol(final String symbolStr) {
        // Do the SYMBOL check first, then the AltID check
        processCellData(OEBasketFieldBundle.SYMBOL_TITLE, symbolStr.trim());
        finalizeMessage(); // generate the AltID error/warning NOW
    }

    private boolean hasAltIdWarning(final String errStr) {
        boolean retval = false;
        // Plain substring test, so the phrase may appear anywhere in the message.
        if (errStr.contains("The identifying codes are missing for ")) {
            // special case - search for this specific type of message, and return true
            retval = true;
        }
        return retval;
    }

    /**
     * Builds "title='data' : message", leaving out the quoted part when data is null or empty. For
     * example ("WARNING", "XYZ", text) gives "WARNING='XYZ' : text", while ("ERROR", "", text)
     * gives "ERROR : text".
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
        // A message is a warning only when its title is exactly "WARNING" and it carries the
        // missing-identifying-codes text; every other message sets hasErrors.
        if (cellTitle.equals("WARNING") && hasAltIdWarning(message)) {
            // only the missing-AltID warning counts as a warning; everything else is an error
            hasWarnings = true;
        }
        else {
            hasErrors = true;
        }
    }

    /**
     * The AltId setting picks the title. With "ERROR" any AltId message is an error. With
     * "WARNING" it is a warning only if it holds the missing-codes phrase, so "Missing Symbol"
     * still counts as an error under either title.
     */
    private void finalizeMessage() {
        final boolean sendOnMissingAltIds = AltIdVerifier.dontAllowSendOnMissingAltIds();
        final String title = sendOnMissingAltIds ? "ERROR" : "WARNING";

        if (symbolData == null) {
            addCellErrorMessage(title, "", "Missing Symbol");
            return;
        }

        // A null result from the AltId check means nothing is recorded.
        final String err = AltIdVerifier.getAltIdValidationMessageString(parent, symbolData);
        if (err != null) {
            addCellErrorMessage(title, "", err);
        }
    }

    private void addDisplayStringSegment(final String columnTitle, final String cellData) {
        if (displayStringBuilder.length() == 0) {
            displayStringBuilder.append("Line ").append(line).append(": ");
        }
        else {
            displayStringBuilder.append(", ");
        }
        displayStringBuilder.append(columnTitle).append("='").append(cellData).append("'");
    }

    public String getDisplayString() {
        return displayStringBuilder.toString();
    }

    public int getLine() {
        return line;
    }

    public boolean isValid() {
        return isValid;
    }

    public TIColumnDefinitionEntry[] getColumnDefs() {
        return columns;
    }

    /**
     * The cells are copied into a fresh list, so changing the returned row leaves this validator's
     * cellData unchanged.
     */
    public List<String>[] getData() {
        final ArrayList<ArrayList<String>> listOLists = new ArrayList<>();
        final ArrayList<String> singleList = new ArrayList<>();
        singleList.addAll(cellData);
        listOLists.add(singleList);
        List[] retval = new List[1];
        //noinspection unchecked
        retval = listOLists.toArray(retval);
        return retval;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }
}
