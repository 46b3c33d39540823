/*
 * Turns one row of a done-away import into an order-entry message and records what is wrong with
 * it. The constructor does all the work. It seeds default fields and processes the symbol column
 * first. A pre-pass of finalizeOEMessage then fills symbol-derived fields, option details are
 * copied from the symbol data, and every other cell is dispatched by its column title in
 * processCellData. A final finalizeOEMessage pass adds clearing, OATS and destination checks.
 * Cells interact through shared flags: commission type and amount wait for each other, a side of
 * 99 locks the account type, and clear or report columns override the dialog. Callers read the
 * message, the error list, the error and warning flags, isValid and a display summary through the
 * getters.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderSideMapping;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tm.targetimport.TargetImportFieldProvider;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.Container;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Each instance handles exactly one import row; nothing changes after construction except through
 * the package-level helpers at the end.
 */
public class DoneAwayImportFieldValidator
{
    /**
     * Title passed to addCellErrorMessage for alternate-ID and missing-symbol messages when
     * sending is allowed; a message with this title counts as a warning only if its text also
     * carries the phrase hasAltIdWarning looks for.
     */
    public final static String DA_WARNING = "WARNING";
    /**
     * Title used for the same messages when AltIdVerifier forbids sending on missing alternate
     * IDs; addCellErrorMessage treats it like any other title, so it sets hasErrors.
     */
    public final static String DA_ERROR = "ERROR";

    // Other string resources
    private static final String EXCHANGE_ERROR = "Invalid exchange=%d on symbol=%s";
    /**
     * Reported against the symbol cell when symbol data is null at the exchange check.
     */
    private static final String NULL_ERROR = "Null SymbolData returned from server request.";

    /**
     * Row number in the import file, printed at the head of the display string and returned by
     * getFileLine.
     */
    final int fileLine;

    /**
     * Column definitions matched to cellData by position: columns[i] titles cellData.get(i), so a
     * row must not have more cells than there are columns.
     */
    private final TIColumnDefinitionEntry[] columns;
    /**
     * Raw cell texts of the row; proccesCustomText reads it again to find the row's sub-account
     * cell.
     */
    private final List<String> cellData;
    /**
     * Dialog's clear-orders choice, used by finalizeOEMessage only when the row has no Clear Order
     * column.
     */
    private final boolean doClear;
    /**
     * Dialog's OATS choice, used only when clearing is on and the row has no Report OATS column.
     */
    private final boolean doReportOats;
    private final Container parent;
    /**
     * Created once in the constructor, filled by every processing step and handed out unchanged by
     * getOEMessage.
     */
    private final OEMessage oeMessage;
    /**
     * Formatted messages in the order they were found; warnings and errors share this list and are
     * told apart only through hasErrors and hasWarnings.
     */
    private final List<String> errorMessages = Lists.newArrayList();
    /**
     * Taken when the validator is built; Date cells later than this instant are clamped to it.
     */
    private final Date currentDate = new Date();
    /**
     * Collects the Line N: Title='value', ... summary for the row, one segment per cell.
     */
    private final StringBuilder displayStringBuilder = new StringBuilder();

    private boolean hasErrors = false;
    private boolean hasWarnings = false;
    /**
     * Set by setOrderType when the side maps to 99; from then on the Account Type column is
     * ignored.
     */
    private boolean bAccountTypeSet = false;
    /**
     * True as soon as a Clear Order column is seen, even with an empty value, so the file and not
     * the dialog decides clearing for this row.
     */
    private boolean clearOrdersInImportFile = false;
    /**
     * True only when the Clear Order cell is y, yes or true, in any case.
     */
    private boolean dataSaysClear = false;
    /**
     * True only when the Report OATS cell is y, yes or true, in any case.
     */
    private boolean dataSaysReportOats = false;
    /**
     * True as soon as a Report OATS column is seen, making the file override the dialog's OATS
     * choice.
     */
    private boolean reportOatsInImportFile = false;
    /**
     * Commission type and amount arrive in separate cells in either order; each is held here until
     * both are known and applyCommission can run.
     */
    private String commissionType = null;
    private String commissionAmount = null;
    /**
     * Symbol data supplied by the caller; when null the constructor records an error and stops
     * early.
     */
    private SymbolData symbolData;
    /**
     * Cleared by most validation failures; it is a separate flag from hasErrors, which
     * addCellErrorMessage sets.
     */
    private boolean isValid = true;

    /**
     * Dialog's add-as-entry choice; it switches the message type to 76 and makes processCellData
     * skip the Destination and Clear Order columns.
     */
    private boolean asAddEntry;

    /**
     * Performs the whole validation, so callers only construct and then read the getters. When
     * symbolDataIn is non-null, the row needs a column titled as the symbol, and columns must
     * cover every cell.
     */
    DoneAwayImportFieldValidator(int fileLineNumber,
                                 DoneAwayImportProgressDialog parentDialog,
                                 TIColumnDefinitionEntry[] columns,
                                 List<String> cellData,
                                 TIDataConsumer dataConsumer,
                                 SymbolData symbolDataIn)
    {
        fileLine = fileLineNumber;
        this.columns = columns;
        this.cellData = cellData;
        doClear = parentDialog.isClearOrders();
        doReportOats = parentDialog.isReportOats();

        parent = parentDialog;
        symbolData = symbolDataIn;
        asAddEntry = parentDialog.isAddAsEntry();
        //create message
        oeMessage = OEMessageFactory.createOEMessage(dataConsumer.getCreatedMessageType());

        // Add-as-entry rows use message type 76 instead of the type chosen by the data consumer.
        if (asAddEntry)
        {
            oeMessage.setType(76);
        }

        // Defaults are seeded before any cell is read: the dialog's from-date, account type 1, the
        // connection ID in field 51 and a new order ID built from the connection ID and the next
        // sequence number. Date, Account Type and Side cells may later replace the date and
        // account type through replaceField.
        oeMessage.addField(new OEFieldDateTime(parentDialog.getFromDate()));
        oeMessage.addField(new OEFieldAccountType(1));
        oeMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        oeMessage.addField(new OEFieldOrderID(17,
            OEServerConnection.getConnectionID(),
            OEServerConnection.getSequenceNumber()));

        // check for symbol
        if (symbolData == null)
        {
            //If the symbol is null add a cell error message.
            addCellErrorMessage(DoneAwayImporter.SYMBOL, "", "missing symbol");
            // Without symbol data nothing else runs: the message keeps only its seeded fields, the
            // display string stays empty and no finalize pass happens.
            isValid = false;
            return;
        }

        //First parse the symbol in order to get an exchange.
        int symbolIndex = findAndProcessSymbolIndex(cellData);

        // findAndProcessSymbolIndex returns -1 when no column matches and get(-1) throws, so the
        // symbol column is required from here on.
        String cellDataValue = Strings.nullToEmpty(cellData.get(symbolIndex)).trim();

        if (symbolData == null)
        {
            addCellErrorMessage(DoneAwayImporter.SYMBOL, cellDataValue, NULL_ERROR);
            isValid = false;
        }
        else if (symbolData.getExchangeInt() <= 0)
        {
            //Check an early exchange error
            String exchangeError =
                String.format(EXCHANGE_ERROR, symbolData.getExchangeInt(), symbolData.toString());
            // Exchange codes of 0 or below are rejected. For example, exchange 0 on a symbol whose
            // text is S gives Invalid exchange=0 on symbol=S.
            addCellErrorMessage(DoneAwayImporter.SYMBOL, cellDataValue, exchangeError);
            isValid = false;
        }
        else
        {
            oeMessage.addField(new OEFieldExchange(symbolData.getExchangeInt()));
        }

        // Option details, if the symbol is an option
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        // When the symbol carries attribute 3868, its OptionData value supplies expiry month and
        // day, exercise type, underlier and its exchange, strike and put/call.
        if (optionDataAD != null)
        {
            OptionData optionData = (OptionData) optionDataAD.getValue();
            if (optionData != null)
            {
                oeMessage.addField(new OEFieldString(377, optionData.getExpireMonthOEString()));
                oeMessage.addField(new OEFieldString(836, optionData.getExpireDayOEString()));
                oeMessage.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));
                oeMessage.addField(new OEFieldString(388, optionData.getUnderlier()));
                oeMessage.addField(new OEFieldExchange(694, optionData.getUnderlierExchange()));
                oeMessage.addField(new OEFieldDouble(379, optionData.getStrikePrice()));
                // Put/call goes into field 378 as 1 for a call and 0 for anything else.
                int putCall = 0;
                if (optionData.isCall())
                {
                    putCall = 1;
                }
                oeMessage.addField(new OEFieldLong(378, putCall));

                // Attribute 1589's text is copied into field 882, but only for symbols that have
                // option data.
                SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                if (issuerAD != null)
                {
                    oeMessage.addField(new OEFieldString(882, issuerAD.toString()));
                }
            }
        }

        // now iterate over cell data
        for (int i = 0; i < cellData.size(); ++i)
        {
            // Every cell, the symbol included, goes into the display string, but the symbol cell
            // is not processed again because findAndProcessSymbolIndex already handled it.
            String cellTitle = columns[i].getTitle();
            String cellContent = cellData.get(i).trim();

            addDisplayStringSegment(cellTitle, cellContent);

            // since symbol already processed skip it
            if (i != symbolIndex)
            {
                processCellData(cellTitle, cellContent);
            }
        }

        // Second finalize pass, now with validateDest true, so the alternate-ID message, the clear
        // and OATS flags and the destination check apply. The symbol-derived fields are written
        // again over any cell values for them.
        finalizeOEMessage(true);

        cleanup();
    }

    /**
     * True once any message not classed as a warning has been recorded.
     */
    boolean hasErrors()
    {
        return hasErrors;
    }

    /**
     * True only when an alternate-ID message was recorded under the DA_WARNING title.
     */
    boolean hasWarnings()
    {
        return hasWarnings;
    }

    /**
     * Returns the validator's own list, so additions made later through this object show up in it.
     */
    List<String> getErrorMessages()
    {
        return errorMessages;
    }

    OEMessage getOEMessage()
    {
        return oeMessage;
    }

    /**
     * Finds the first column whose title equals the symbol title, ignoring case, and processes
     * that cell. It then runs finalizeOEMessage(false) so the symbol's exchange, currency and
     * other derived fields are in the message before any other cell is read. Returns that column's
     * index, or -1 when none matches.
     */
    private int findAndProcessSymbolIndex(List<String> columnData)
    {
        int colIndex = -1;

        for (int index = 0; index < columnData.size(); ++index)
        {
            if (DoneAwayImporter.SYMBOL.equalsIgnoreCase(columns[index].getTitle()))
            {
                String cellData = columnData.get(index);
                cellData = cellData.trim();
                processCellData(columns[index].getTitle(), cellData);

                colIndex = index;

                // pre process symbol to get exchange specified
                finalizeOEMessage(false);

                break;
            }
        }
        return colIndex;
    }

    /**
     * Red, bold HTML text for a symbol with no symbol data; for symbol X it reads Symbol: X [No
     * SYMBOL_COMPLETE event].
     */
    public static String getNoSymbolCompleteError(String symbol)
    {
        return "<b style='color:red'>" +
            "Symbol: " + symbol + " " +
            "[No SYMBOL_COMPLETE event]" +
            "</b>";
    }

    /**
     * Dispatches one cell by its column title, compared ignoring case. The first matching branch
     * wins and titles that match no branch are ignored. A failed check adds a message through
     * addCellErrorMessage, and most failed checks also clear isValid.
     */
    private void processCellData(String columnTitle, String cellData)
    {
        String dataStr = cellData.trim();

        if ((dataStr == null) || (columnTitle == null))
        {
            return;
        }

        if (DoneAwayImporter.SYMBOL.equalsIgnoreCase(columnTitle))
        {
            if (symbolData == null)
            {
                String symbolError = getNoSymbolCompleteError(cellData);
                addCellErrorMessage(DoneAwayImporter.SYMBOL, cellData, symbolError);
                isValid = false;
            }
            else
            {
                // Strip quotation marks, if any, from the symbol.
                String symbolString = dataStr.replaceAll("\"", "");
                // Quotes are stripped, so "XYZ" becomes XYZ; finalizeOEMessage later replaces
                // field 19 with the symbol data's own symbol text.
                oeMessage.addField(new OEFieldString(19, symbolString));
            }
        }
        else if (DoneAwayImporter.QUANTITY.equalsIgnoreCase(columnTitle))
        {
            try
            {
                // Quantity must parse as a whole number above zero. Zero or -5 is an error, and a
                // NumberFormatException from parsing gives a format error instead.
                int size = Util.parseInt(cellData);
                if (size > 0)
                {
                    oeMessage.addField(new OEFieldLong(36, size));
                }
                else
                {
                    addCellErrorMessage(DoneAwayImporter.QUANTITY, cellData, "quantity must be greater than 0");
                    isValid = false;
                }
            }
            catch (NumberFormatException e)
            {
                addCellErrorMessage(DoneAwayImporter.QUANTITY, cellData, "invalid format for a quantity");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.EXCHANGE.equalsIgnoreCase(columnTitle))
        {
            // only use the file's exchange if no exchange is set yet
            if (oeMessage.findField(29) == null && cellData.length() > 0)
            {
                // The exchange name is turned into a code and applied only if the code is
                // positive; an unknown name is dropped without an error. finalizeOEMessage fills
                // field 29, so the file's value only applies to a message that has not been
                // through it.
                int exchange = ExchangeCode.getExchangeCode(cellData);

                if (exchange > 0)
                {
                    oeMessage.replaceField(new OEFieldExchange(exchange));
                }
            }
        }
        else if (DoneAwayImporter.SIDE.equalsIgnoreCase(columnTitle))
        {
            // An empty side passes without any change to the message; any other text must be known
            // to OrderSideMapping.
            if (!setOrderType(oeMessage, cellData))
            {
                addCellErrorMessage(DoneAwayImporter.SIDE, cellData, "unknown side");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.PRICE.equalsIgnoreCase(columnTitle))
        {
            try
            {
                // Price must be strictly positive, so 0.00 is rejected as well as negatives.
                double price = Util.parseDouble(cellData);
                if (price > 0)
                {
                    oeMessage.addField(new OEFieldDouble(62, price));
                }
                else
                {
                    addCellErrorMessage(DoneAwayImporter.PRICE, cellData, "price must be greater than 0.00");
                    isValid = false;
                }
            }
            catch (NumberFormatException e)
            {
                addCellErrorMessage(DoneAwayImporter.PRICE, cellData, "invalid format for a price");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.ORDER_TYPE.equalsIgnoreCase(columnTitle))
        {
            try
            {
                // An empty order type is skipped; a NumberFormatException while building
                // OEFieldOrderType is recorded as an error.
                if (!"".equals(cellData))
                {
                    oeMessage.addField(new OEFieldOrderType(cellData));
                }
            }
            catch (NumberFormatException e)
            {
                addCellErrorMessage(DoneAwayImporter.PRICE, cellData, "invalid format for a price");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.USER_REF_ID.equalsIgnoreCase(columnTitle))
        {
            // The user reference is added exactly as given, even when empty.
            oeMessage.addField(new OEFieldString(104, cellData));
        }
        else if (DoneAwayImporter.ACCOUNT.equalsIgnoreCase(columnTitle))
        {
            if (!setAccount(oeMessage, cellData))
            {
                addCellErrorMessage(DoneAwayImporter.ACCOUNT, cellData, "unknown account");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.CURRENCY.equalsIgnoreCase(columnTitle))
        {
            boolean cellIsValid = false;
            // An empty or unknown currency name is an error; the instrument type is still added
            // for any non-empty name, known or not.
            if (cellData.length() > 0)
            {
                Currency currency = Currencies.getCurrencyByName(cellData);
                if (null != currency)
                {
                    OEUtil.addCurrency(oeMessage, currency);
                    cellIsValid = true;
                }

                OEUtil.addInstrumentType(oeMessage, symbolData);
            }

            if (!cellIsValid)
            {
                addCellErrorMessage(DoneAwayImporter.CURRENCY, cellData, "unknown currency");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.ACCOUNT_TYPE.equalsIgnoreCase(columnTitle))
        {
            // Skipped once a side of 99 has forced account type 4. Otherwise cash, c or 1 selects
            // 1, margin, m or 2 selects 2, and short, s or 4 selects 4. Any other text keeps the
            // current type without an error. If this column comes before Side and the side is 99,
            // setOrderType overwrites the value set here.
            if (!bAccountTypeSet)
            {
                // Make sure the correct account type is set (CASH, MARGIN, SHORT)
                int atype = 0;
                if (cellData.equalsIgnoreCase("cash") ||
                        cellData.equalsIgnoreCase("c") ||
                        cellData.equalsIgnoreCase("1"))
                {
                    // atype starts at 0, so each branch yields exactly 1, 2 or 4.
                    atype |= 1;
                    oeMessage.replaceField(new OEFieldAccountType(atype));
                }

                else if (cellData.equalsIgnoreCase("margin") ||
                        cellData.equalsIgnoreCase("m") ||
                        cellData.equalsIgnoreCase("2"))
                {
                    atype |= 2;
                    oeMessage.replaceField(new OEFieldAccountType(atype));
                }

                else if (cellData.equalsIgnoreCase("short") ||
                        cellData.equalsIgnoreCase("s") ||
                        cellData.equalsIgnoreCase("4"))
                {
                    atype |= 4;
                    oeMessage.replaceField(new OEFieldAccountType(atype));
                }
            }
        }
        else if (!addAsAddEntry()
                && DoneAwayImporter.DESTINATION.equalsIgnoreCase(columnTitle))
        {
            // Destination goes into field 42 when non-empty; in add-as-entry mode this column
            // matches no later branch and is ignored. finalizeOEMessage requires field 42 when
            // clearing.
            if (cellData != null && !cellData.isEmpty())
            {
                oeMessage.addField(new OEFieldString(42, cellData));
            }
        }
        else if (!addAsAddEntry()
                && DoneAwayImporter.CLEAR_ORDER.equalsIgnoreCase(columnTitle)
                )
        {
            // Only y, yes or true turns clearing on. An empty or other value means no clearing,
            // even if the dialog asks for it, because the column's presence alone overrides the
            // dialog.
            clearOrdersInImportFile = true;
            if (cellData.length() > 0)
            {
                if (cellData.equalsIgnoreCase("y") ||
                        cellData.equalsIgnoreCase("yes") ||
                        cellData.equalsIgnoreCase("true"))
                {
                    dataSaysClear = true;
                }
            }
        }
        else if (DoneAwayImporter.REPORT_OATS.equalsIgnoreCase(columnTitle))
        {
            // Same rule as Clear Order: the column's presence overrides the dialog's OATS choice.
            // Unlike Clear Order, it is also read in add-as-entry mode.
            reportOatsInImportFile = true;
            if (cellData.length() > 0)
            {
                if (cellData.equalsIgnoreCase("y") ||
                        cellData.equalsIgnoreCase("yes") ||
                        cellData.equalsIgnoreCase("true"))
                {
                    dataSaysReportOats = true;
                }
            }
        }
        else if (DoneAwayImporter.COMMISSION_TYPE.equalsIgnoreCase(columnTitle))
        {
            // Whichever of type or amount arrives second triggers applyCommission; an empty cell
            // still counts as a value because it is not null.
            commissionType = cellData;
            // See if we have both values for comm to process it here,
            // otherwise wait until amount comes in due to import order
            if (commissionAmount != null && commissionType != null)
            {
                applyCommission();
            }
        }
        else if (DoneAwayImporter.COMMISSION_AMOUNT.equalsIgnoreCase(columnTitle))
        {
            commissionAmount = cellData;
            // See if we have both values for comm to process it here,
            // otherwise wait until type comes in due to import order
            if (commissionAmount != null && commissionType != null)
            {
                applyCommission();
            }
        }
        else if (DoneAwayImporter.DATE.equalsIgnoreCase(columnTitle))
        {
            // findDate returns null for empty or unparseable text, which leaves the seeded
            // from-date in place without an error.
            Date cellDate = findDate(cellData);
            if (cellDate != null)
            {
                long cellDataDate = cellDate.getTime();
                long currentDataDate = currentDate.getTime();

                // A trade date later than the current date is replaced by the current time.
                if (cellDataDate > currentDataDate)
                {
                    // A cell later than construction time is replaced by currentDate's time, so no
                    // trade is dated after the moment the row was validated.
                    oeMessage.replaceField(new OEFieldDateTime(currentDate.getTime()));
                }
                else
                {
                    oeMessage.replaceField(new OEFieldDateTime(cellDate.getTime()));
                }
            }
        }
        else if (DoneAwayImporter.BLOTTER_CODE.equalsIgnoreCase(columnTitle))
        {
            boolean cellIsValid = false;
            // Codes are trimmed and upper-cased before they are checked against BlotterCodes, so
            // lower-case input is accepted; an empty cell is an error.
            String tmpData = cellData.trim().toUpperCase();

            if (tmpData.length() > 0)
            {
                if (BlotterCodes.getCodes().contains(tmpData))
                {
                    oeMessage.replaceField(new OEFieldString(813, tmpData));
                    cellIsValid = true;
                }
            }
            if (!cellIsValid)
            {
                addCellErrorMessage(DoneAwayImporter.BLOTTER_CODE, cellData, "invalid value");
                isValid = false;
            }
        }
        else if ("Weight".equalsIgnoreCase(columnTitle))
        {
            try
            {
                // Weight is a percent from 0 to 100 inclusive, stored as a fraction: 25 becomes
                // 0.25 in field 65030, and 100.5 is an error.
                double weightedPercent = Util.parseDouble(cellData);
                if (weightedPercent >= 0 && weightedPercent <= 100)
                {
                    OEFieldDouble iAlloc = new OEFieldDouble(65030, weightedPercent / 100);
                    oeMessage.addField(iAlloc);
                }
                else
                {
                    addCellErrorMessage("Weight", cellData, "Weight is a percent, must be >= 0 and <= 100");
                    isValid = false;
                }
            }
            catch (NumberFormatException e)
            {
                addCellErrorMessage("Weight", cellData, "invalid format for a Weight");
                isValid = false;
            }
        }
        else if (WeightedPortfolioImporter.EXPIRE.equalsIgnoreCase(columnTitle))
        {
            try
            {
                // isNumeric uses Integer.parseInt, so only whole-number text takes this path. 0
                // and 1 go straight into field 31 and any other number is an error.
                if (isNumeric(cellData))
                {
                    int termValue = Util.parseInt(cellData);
                    switch (termValue)
                    {
                        case 0:
                        case 1:
                            oeMessage.addField(new OEFieldLong(31, termValue));
                            break;
                        default:
                            String errMsg = "The Expire value is not valid. Use DAY=0 or GTC=1.";
                            addCellErrorMessage(WeightedPortfolioImporter.EXPIRE, cellData, errMsg);
                            isValid = false;
                    }
                }
                else
                {
                    // Not a number so see if a date is provided
                    Date tmpDate = TargetImportFieldProvider.parseDateString(cellData);
                    // A parsed date of today or later sets field 31 to 2 and puts the date in
                    // field 111; a past date is an error.
                    if (tmpDate != null)
                    {
                        // Ensure it is a future date (can be the current date)
                        if (AlgoDateTimeHelper.isDayInPast(tmpDate))
                        {
                            addCellErrorMessage(WeightedPortfolioImporter.EXPIRE, cellData, "Date entered is in the past.");
                            isValid = false;
                        }
                        else
                        {
                            oeMessage.replaceField(new OEFieldLong(31, 2));
                            oeMessage.replaceField(new OEFieldDateTime(111, tmpDate));
                        }
                    }
                    else if (cellData.equals("DAY"))
                        oeMessage.replaceField(new OEFieldLong(31, 0)); // Day
                    else if (cellData.equals("GTC"))
                        oeMessage.replaceField(new OEFieldLong(31, 1)); // GTC
                    else if (cellData.equals("GTD"))
                    {
                        // DAY and GTC are matched case-sensitively here, unlike the column titles,
                        // so day is rejected. GTD must be given as an actual date.
                        addCellErrorMessage(WeightedPortfolioImporter.EXPIRE, cellData, "Use an actual date instead of 'GTD'");
                        isValid = false;
                    }
                    else
                    {
                        // Neither matched so it is an error
                        addCellErrorMessage(WeightedPortfolioImporter.EXPIRE, cellData,
                            "The Expire value is not valid. Use DAY, GTC, or mm/dd/yyyy for a GTD.");
                        isValid = false;
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // Any NumberFormatException raised in this branch is reported as a missing Expire
                // value.
                addCellErrorMessage(WeightedPortfolioImporter.EXPIRE, cellData, "Expire value not present");
                isValid = false;
            }
        }
        else if (DoneAwayImporter.SUB_ACCOUNT.equalsIgnoreCase(columnTitle))
        {
            if (!Strings.isNullOrEmpty(cellData))
            {
                // Sub-account and memo text replace fields 1327 and 883 only when non-empty;
                // proccesCustomText also reads the sub-account cell.
                oeMessage.replaceField(new OEFieldString(1327, cellData));
            }
        }
        else if (DoneAwayImporter.MEMO.equalsIgnoreCase(columnTitle))
        {
            if (!Strings.isNullOrEmpty(cellData))
            {
                oeMessage.replaceField(new OEFieldString(883, cellData));
            }
        }
        else if (DoneAwayImporter.CUSTOM_TEXT_1.equalsIgnoreCase(columnTitle))
        {
            // Each custom text column has its own field (1318, 1319 or 1563) and its own
            // always-send setting from OESubAccountsData.
            proccesCustomText(1318, cellData, OESubAccountsData.isAlwaysSendCustomText1());
        }
        else if (DoneAwayImporter.CUSTOM_TEXT_2.equalsIgnoreCase(columnTitle))
        {
            proccesCustomText(1319, cellData, OESubAccountsData.isAlwaysSendCustomText2());
        }
        else if (DoneAwayImporter.CUSTOM_TEXT_3.equalsIgnoreCase(columnTitle))
        {
            proccesCustomText(1563, cellData, OESubAccountsData.isAlwaysSendCustomText3());
        }
    }

    /**
     * Runs only after both commission cells are known. Flat amounts go to field 93 and CPS amounts
     * to field 92, with the type matched ignoring case. Any other type applies nothing and records
     * nothing.
     */
    private void applyCommission()
    {
        try
        {
            if (commissionType.equalsIgnoreCase("Flat"))
            {
                double commAmount = Util.parseDouble(commissionAmount);
                oeMessage.replaceField(new OEFieldDouble(93, commAmount));
            }
            else if (commissionType.equalsIgnoreCase("CPS"))
            {
                double commAmount = Util.parseDouble(commissionAmount);
                oeMessage.replaceField(new OEFieldDouble(92, commAmount));
            }
        }
        catch (NumberFormatException e)
        {
            // The error is reported against the Commission Amount title with the amount text,
            // whichever of the two cells triggered the call.
            addCellErrorMessage(DoneAwayImporter.COMMISSION_AMOUNT, commissionAmount, "invalid format for a commission amount");
            isValid = false;
        }
    }

    /**
     * With the always-send setting on, the row's first Sub Account cell is looked up. When a
     * sub-account is found, its custom text replaces whatever the cell held, so an empty cell
     * still sends the sub-account's text, and a sub-account without that text sends nothing. With
     * the setting off, the cell's own text is sent if non-empty.
     */
    private void proccesCustomText(int customFieldID, String cellData, boolean alwaysSendCustomText)
    {
        String customText = cellData;

        if (alwaysSendCustomText)
        {
            String subAccountName = null;

            for (int index = 0; index < columns.length; index++)
            {
                TIColumnDefinitionEntry column = columns[index];
                if (DoneAwayImporter.SUB_ACCOUNT.equalsIgnoreCase(column.getTitle()))
                {
                    // Taken from the raw, untrimmed cell list rather than the trimmed value
                    // processCellData works with.
                    subAccountName = this.cellData.get(index);
                    break;
                }
            }

            if (!Strings.isNullOrEmpty(subAccountName))
            {
                SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);
                if (subAccount != null)
                {
                    customText = getCustomText(customFieldID, subAccount);
                }
            }
        }

        if (!Strings.isNullOrEmpty(customText))
        {
            oeMessage.addField(new OEFieldString(customFieldID, customText));
        }
    }

    /**
     * Picks the sub-account's text for field 1318, 1319 or 1563; any other field ID gives null.
     */
    private String getCustomText(int customFieldID, SubAccount subAccount)
    {
        String customText = null;

        if (customFieldID == 1318)
        {
            customText = subAccount.getCustomText1();
        }
        else if (customFieldID == 1319)
        {
            customText = subAccount.getCustomText2();
        }
        else if (customFieldID == 1563)
        {
            customText = subAccount.getCustomText3();
        }

        return customText;
    }

    private boolean addAsAddEntry()
    {
        return asAddEntry;
    }

    /**
     * True when Integer.parseInt accepts the text, for example 1 or -3; 1.5 or DAY give false.
     */
    private static boolean isNumeric(String str)
    {
        try
        {
            Integer.parseInt(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * True when the text contains the missing identifying codes phrase that marks an alternate-ID
     * warning.
     */
    private boolean hasAltIdWarning(String errStr)
    {
        boolean retval = false;

        if (errStr.contains("The identifying codes are missing for "))
        {
            retval = true;
        }

        return retval;
    }

    /**
     * Builds Title='data' : message, or Title : message when data is null or empty, and appends it
     * to errorMessages. For example, title T, data 0 and message m give T='0' : m. It does not
     * touch isValid; callers clear that themselves.
     */
    private void addCellErrorMessage(String cellTitle, String cellData, String message)
    {
        StringBuilder sb = new StringBuilder(cellTitle);
        if (cellData != null && !cellData.isEmpty())
        {
            sb.append("=").append("'");
            sb.append(cellData);
            sb.append("'");
        }
        sb.append(" : ");
        sb.append(message);
        errorMessages.add(sb.toString());

        // We will have some errors like "The identifying codes are missing for..." that just show a warning so we
        // do a special processing here for that
        if (cellTitle.equals(DA_WARNING) && hasAltIdWarning(message))
        {
            // Both conditions are needed: a DA_WARNING title with any other text, such as Missing
            // Symbol, still counts as an error.
            hasWarnings = true;
        }
        else
        {
            hasErrors = true;
        }
    }


    /**
     * Matches by display name first and then by account name, adding the name to field 24 and the
     * number to field 60. Returns false when no account matches or adding fails. With no account
     * collection it returns true and adds nothing.
     */
    private boolean setAccount(OEMessage message, String accountStr)
    {
        boolean success = true;

        OEAccountCollection collection = OEServerConnection.getAccountCollection();

        if (collection != null)
        {
            OEMessageAccount account = collection.getAccountByDisplayName(accountStr);
            //try using account name
            if (account == null)
            {
                account = collection.getAccountByName(accountStr);
            }

            if (account != null)
            {
                try
                {
                    message.addField(new OEFieldString(24, account.getAccountName()));
                    message.addField(new OEFieldLong(60, account.getAccountNumber()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }

        return success;
    }

    /**
     * Maps the lower-cased side through OrderSideMapping, where 0 means unknown. Null or empty
     * text returns true and leaves the message unchanged.
     */
    private boolean setOrderType(OEMessage message, String typeString)
    {
        boolean success = true;

        if ((typeString != null) && (typeString.length() > 0))
        {
            int type = OrderSideMapping.getSide(typeString.toLowerCase());

            if (0 != type)
            {
                message.replaceField(new OEFieldTradeType(type));

                // Make sure the correct account type is set
                if (type == 99)
                {
                    // Side 99 forces account type 4 and marks it set, so a later Account Type cell
                    // is ignored and an earlier one is overwritten.
                    message.replaceField(new OEFieldAccountType(4));
                    bAccountTypeSet = true;
                }
            }
            else
            {
                success = false;
            }
        }
        return success;
    }

    /**
     * Tries every date-time style pair from SHORT down to FULL, 16 pairs, and then the four
     * date-only styles, all in the default locale, stopping at the first success. Date-time pairs
     * come first because DateFormat.parse stops at the end of a match and ignores trailing text,
     * so a date-only style would drop a time part. Empty text gives null.
     */
    private static Date findDate(String dateString)
    {
        Date date = null;

        if (dateString.length() > 0)
        {
            for (int dateFormat = DateFormat.SHORT; dateFormat >= DateFormat.FULL && date == null; --dateFormat)
            {
                for (int timeFormat = DateFormat.SHORT; timeFormat >= DateFormat.FULL && date == null; --timeFormat)
                {
                    date = getDateTimeWithFormat(dateFormat, timeFormat, dateString);
                }
            }
            for (int format = DateFormat.SHORT; format >= DateFormat.FULL && date == null; --format)
            {
                date = getDateWithFormat(format, dateString);
            }
        }

        return date;
    }

    /**
     * Returns null instead of throwing when the text does not fit the style, which lets findDate
     * move on to the next style.
     */
    private static Date getDateWithFormat(int format, String dateString)
    {
        Date date = null;

        try
        {
            date = DateFormat.getDateInstance(format).parse(dateString);
        }
        catch (ParseException e)
        {
            // this means the date pattern does not match what we are looking for so we bail and go on to the next one
        }

        return date;
    }

    /**
     * Same as getDateWithFormat, but it needs both a date and a time part in the given styles.
     */
    private static Date getDateTimeWithFormat(int dateFormat, int timeFormat, String dateString)
    {
        Date date = null;

        try
        {
            date = DateFormat.getDateTimeInstance(dateFormat, timeFormat).parse(dateString);
        }
        catch (ParseException e)
        {
            // this means the date pattern does not match what we are looking for so we bail and go on to the next one
        }

        return date;
    }

    /**
     * Fills what the cells did not: the alternate-ID check, clearing and OATS flags (these three
     * only when validateDest is set), currency, a
     * default exchange, and the symbol-derived fields. With no symbol it only records Missing
     * Symbol, as an error or a warning depending on the alternate-ID setting.
     */
    private void finalizeOEMessage(boolean validateDest)
    {
        SymbolData symData = symbolData;

        if (symData == null)
        {
            // The Missing Symbol text lacks the alternate-ID phrase, so it counts as an error
            // whichever title is chosen.
            String title = ((AltIdVerifier.dontAllowSendOnMissingAltIds()) ? DA_ERROR : DA_WARNING);
            addCellErrorMessage(title, "", "Missing Symbol");
            return;
        }

        // Computed on both passes but recorded only when validateDest is true, so the message
        // appears once per row.
        String err = AltIdVerifier.getAltIdValidationMessageString(
            parent,
            symData
        );

        if (err != null && validateDest)
        {
            String title = ((AltIdVerifier.dontAllowSendOnMissingAltIds()) ? DA_ERROR : DA_WARNING);
            addCellErrorMessage(title, "", err);
        }

        // A clear column in the file overrides the dialog's clear option.
        // OATS reporting is only added when clearing; a report column in the file
        // overrides the dialog's report option.
        if (validateDest && clearOrdersInImportFile)
        {
            if (dataSaysClear)
            {
                // With the file column set to yes and the dialog set to no clear, clearing comes
                // from the file. With the file column present but empty and the dialog set to
                // clear, this branch is still taken and dataSaysClear is false, so field 226 is
                // not added.
                oeMessage.addField(new OEFieldBoolean(226, true));

                if (reportOatsInImportFile)
                {
                    if (dataSaysReportOats)
                    {
                        oeMessage.addField(new OEFieldBoolean(806, true));
                    }
                }
                else
                {
                    // Otherwise use the dialog setting
                    if (doReportOats)
                    {
                        oeMessage.addField(new OEFieldBoolean(806, true));
                    }
                }
            }
        }
        else if (validateDest && doClear)
        {
            // Reached only when the row had no Clear Order column; the OATS choice follows the
            // same file-over-dialog rule as above.
            oeMessage.addField(new OEFieldBoolean(226, true));

            if (reportOatsInImportFile)
            {
                if (dataSaysReportOats)
                {
                    oeMessage.addField(new OEFieldBoolean(806, true));
                }
            }
            else
            {
                // Otherwise use the dialog setting
                if (doReportOats)
                {
                    oeMessage.addField(new OEFieldBoolean(806, true));
                }
            }
        }

        if (validateDest)
        {
            // Sees a clear flag added by either branch above; a missing or empty field 42 then
            // records an error, which raises hasErrors.
            OEFieldBoolean clearing = oeMessage.getBoolean(226);
            if (clearing != null && clearing.getBoolean() == true)
            {
                // if clearing, destination must be provided
                OEField field = oeMessage.findField(42);
                if (field == null || field.getDisplayString().length() <= 0)
                {
                    addCellErrorMessage(DoneAwayImporter.DESTINATION, "", "destination not provided, but required when clearing");
                }
            }
        }

        // If currency not set, use the symbol's currency or default to USD
        if (oeMessage.findField(348) == null)
        {
            // Attribute 258's text is used as the currency ID; without that attribute the usd_key
            // currency is used.
            SymbolAttributeData attribute = symData.getAttribute(258);
            if (attribute != null && attribute.getValue() != null)
            {
                String currencyName = attribute.toString();
                OEUtil.addCurrency(oeMessage, Currencies.getCurrencyByID(currencyName));
            }
            else
            {
                OEUtil.addCurrency(oeMessage, Currencies.getCurrencyByID("usd_key"));
            }
        }

        // If exchange is not set, pick a default from the option flag or the length of the
        // base symbol (the part before the first character that is not a letter or digit).
        if (oeMessage.findField(29) == null)
        {
            // A symbol text ABCD.X splits on non-word characters to ABCD, four characters, giving
            // exchange 15, while ABC gives 13. An option gives 12 whatever its length. Text
            // starting with a non-word character yields an empty first part and so 13.
            String baseSymbolString = symData.getRentazoSymbol();
            String[] subSym = baseSymbolString.split("\\W");
            if (subSym.length > 0)
            {
                baseSymbolString = subSym[0];
            }

            if (symData.isOption())
            {
                oeMessage.replaceField(new OEFieldExchange(12));
            }
            else if (baseSymbolString.length() <= 3)
            {
                oeMessage.replaceField(new OEFieldExchange(13));
            }
            else if (baseSymbolString.length() > 3)
            {
                oeMessage.replaceField(new OEFieldExchange(15));
            }

            if (oeMessage.findField(348) == null)
            {
                OEUtil.addCurrency(oeMessage, Currencies.getCurrencyByID("usd_key"));
            }
        }

        // These run on both passes; the replaceField calls that follow overwrite the symbol text
        // with the symbol data's symbol and field 29 with its exchange, whatever cells or defaults
        // set before.
        OEUtil.addInstrumentType(oeMessage, symData);
        OEUtil.addSecurityType(oeMessage, symData);
        OEUtil.addFuturesMaturityDay(oeMessage, symData);

        oeMessage.replaceField(new OEFieldString(19, symData.getRentazoSymbol()));
        oeMessage.replaceField(new OEFieldLong(29, symData.getExchangeInt()));
        // Field 350 carries the symbol's display price base.
        oeMessage.replaceField(new OEFieldLong(350, symData.getDisplayPriceBase()));

        // Adds relevant alternate IDs to the OE Message
        OEUtil.appendAlternateIDs(symData, oeMessage);

        // Add contract size
        OEUtil.addContractSize(oeMessage, symData);
    }

    /**
     * Looks up the master user's subscriber registered under the name OCPortfolio and casts it to
     * OCPortfolio.
     */
    OCPortfolio getOCPortfolio()
    {
        return (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
    }

    /**
     * Has no effect; the constructor calls it as its last step.
     */
    void cleanup()
    {
        // do nothing now
    }

    void addDisplayStringSegment(String columnTitle, String cellData)
    {
        if (displayStringBuilder.length() == 0)
        {
            displayStringBuilder.append("Line ");
            displayStringBuilder.append(fileLine);
            displayStringBuilder.append(": ");
        }
        else
        {
            displayStringBuilder.append(", ");
        }
        displayStringBuilder.append(columnTitle);
        displayStringBuilder.append("=");
        displayStringBuilder.append("'");
        displayStringBuilder.append(cellData);
        displayStringBuilder.append("'");
    }

    /**
     * Empty when the constructor stopped early for missing symbol data.
     */
    String getDisplayString()
    {
        return displayStringBuilder.toString();
    }

    int getFileLine() {return fileLine;}

    /**
     * False after most cell failures. It can stay true while hasErrors is true, for example after
     * an alternate-ID error or the missing-destination check.
     */
    public boolean isValid() {return isValid; }
}
