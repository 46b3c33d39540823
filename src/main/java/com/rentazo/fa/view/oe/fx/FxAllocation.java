/*
 * Holds one editable row of an FX allocation table: account, side, amount, the two currencies,
 * tenor, deal and all-in rates, markup and a status. A row can start blank, be seeded from an
 * FxTrade (currencies, tenor, deal rate, default markup), be copied from another row, or be built
 * from an existing order message, which makes it Confirmed. The table reads and writes cells by
 * column name through getValueAt and setValueAt. Edits to side, amount, markup type or markup call
 * recalc, which derives the all-in rate and contra amount through FxTrade and refreshes cells.
 * setDirty compares the row with its message and switches the status between Confirmed and Edited.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRowMessage;
import com.rentazo.fa.view.oe.renderers.SettlementDateOETableCellRenderer;

import java.awt.Container;
import java.text.DecimalFormat;
import java.text.ParseException;

public class FxAllocation extends XTableRowMessage {
    /**
     * New is the state of rows without a message; Confirmed is set when a row is built from a
     * message; Edited means a later change made the row differ from it.
     */
    public static enum Status {
        New, Confirmed, Edited
    }

    static final String ACCOUNT = "Account";
    static final String ACCOUNT_SHORT_NAME = "Acct Short";
    static final String SIDE = "Side";
    static final String CCY = "Ccy";
    static final String AMOUNT = "Amount";
    static final String CONTRA_CCY = "Contra Ccy";
    static final String CONTRA_AMOUNT = "Contra Amount";
    static final String TENOR = "Tenor";
    static final String TIME = "Time";
    static final String RATE = "All-In Rate";
    static final String STL_DATE = "Stl Date";
    static final String PCT_ALLOC = "% Alloc'd";
    static final String DEAL_RATE = "Deal Rate";
    static final String MARK_UP = "Mark-up";
    static final String MARK_UP_TYPE = "Mark-up Type";
    static final String STATUS = "Status";

    private static final String EMPTY = "";
    /**
     * Each error text starts with a tab and ends with CRLF, so the lines appended by isEntryValid
     * stack into an indented list.
     */
    private static final String BAD_TENOR = "\tTenor must be a valid tenor code\r\n";
    private static final String BAD_CONTRA = "\tContra must be a valid currency code\r\n";
    private static final String BAD_CCY = "\tCcy must be a valid currency code\r\n";
    private static final String BAD_AMOUNT_NON_NUMERIC = "\tAmount must be numeric data\r\n";
    private static final String BAD_AMOUNT_BLANK = "\tAmount must not be blank\r\n";
    private static final String BAD_SIDE = "\tSide must be either BUY or SELL\r\n";
    private static final String BAD_ACCOUNT = "\tAccount must not be blank\r\n";
    private static final String PIPS = "Pip";
    private static final String BASIS_POINTS = "Bps";
    private static final String USD_AMOUNT = "Amt";

    /**
     * Offered as the popup choices for the markup type column, in this order; index 0 (Pip) is the
     * fallback when default markups are off.
     */
    public static final String[] MARK_UP_TYPES = { PIPS, BASIS_POINTS, USD_AMOUNT };

    private Status status = Status.New;
    private String account;
    private String accountShortName;
    private String side;
    private String ccy;
    private String amountString;
    private String contra;
    /**
     * May hold a signed value; getValueAt shows only its magnitude.
     */
    private Double contraAmount;
    private String tenor;
    private Double pct;
    private String quoteId;
    // deal rate is the rate we, the interbank, show the client
    private Double dealRate;
    // all in is our rate plus the mark up
    private Double allInRate;
    private Double markup = 0d;
    private String markupType = PIPS;
    private String rateSymbol;
    /**
     * Baseline that the markup edit in setValueAt compares against to move between Confirmed and
     * Edited; it stays 0 unless the message carried a markup.
     */
    private Double originalMarkup = 0d;
    /**
     * Set only by the message constructor, so it is null for every other row.
     */
    private String originalAmount;
    private boolean isEditable = true;

    // what the user is typing in - number, not Double
    private final DecimalFormat inputAmountFormat = new DecimalFormat();

    // what we show the user
    private final DecimalFormat format2 = new DecimalFormat("0.0");

    public FxAllocation() {
        // With no message, setDirty returns at once, so this row stays New unless setStatus
        // changes it.
        super(null);
    }

    public FxAllocation(FxTradingFrame frame, OEMessage msg) {
        super(msg);
        Log.msg(this, "Creating allocation row from existing allocation", msg);
        status = Status.Confirmed;
        account = msg.getString(24);
        // The short name is resolved once, through the frame's message handler, from the account
        // just read.
        accountShortName = frame.getMsgHandler().getAccountShortName(account);

        // Trade type 1 maps to BUY and 2 to SELL; any other value gives "Unknown", which
        // isEntryValid later rejects.
        if (msg.getTradeType() == 1) {
            side = "BUY";
        } else if (msg.getTradeType() == 2) {
            side = "SELL";
        } else {
            Log.err(this, "Wow, did not expect that to happen! FX allocation trade type should be BUY or SELL");
            side = "Unknown";
        }

        ccy = msg.getString(1100);
        contra = msg.getString(1102);
        tenor = msg.getString(1103);
        rateSymbol = msg.getString(1107);
        OEFieldDouble d = msg.getDouble(1101);
        // Without an amount the constructor stops here, so the amount, contra amount, rates and
        // markup keep their defaults (null or 0).
        if (d == null) {
            Log.err(this, "Wow, did not expect that to happen! FX allocation should have a ccy amount");
            return;
        }
        // Formatted with inputAmountFormat so that setDirty can parse it back and compare it with
        // the message.
        amountString = inputAmountFormat.format(d.getDataAsDouble());
        originalAmount = amountString;

        d = msg.getDouble(1104);
        if (d != null) {
            contraAmount = d.getDataAsDouble();
        }

        d = msg.getDouble(1111);
        if (d != null) {
            dealRate = d.getDataAsDouble();
        }

        d = msg.getDouble(1114);
        if (d != null) {
            markup = d.getDataAsDouble();
            // Markup and originalMarkup get the same value, so a freshly built row starts out
            // equal to its baseline.
            originalMarkup = markup;
        }

        d = msg.getDouble(1124);
        if (d != null) {
            allInRate = d.getDataAsDouble();
        }
    }

    public FxAllocation(FxAllocation alloc) {
        // The copy has no message, and pct, quoteId, originalMarkup and originalAmount are not
        // carried over.
        super(null);
        status = alloc.status;
        account = alloc.account;
        accountShortName = alloc.accountShortName;
        side = alloc.side;
        ccy = alloc.ccy;
        amountString = alloc.amountString;
        contra = alloc.contra;
        contraAmount = alloc.contraAmount;
        tenor = alloc.tenor;
        isEditable = alloc.isEditable;

        dealRate = alloc.dealRate;
        allInRate = alloc.allInRate;
        markup = alloc.markup;
        markupType = alloc.markupType;
        rateSymbol = alloc.rateSymbol;
    }

    public FxAllocation(FxTrade trade) {
        super(null);
        // With a null trade every trade field stays null, and markupType and markup keep their
        // defaults of Pip and 0.
        if (trade != null) {
            ccy = trade.getFxCcy();
            contra = trade.getFxContraCcy();
            tenor = trade.getTenor();
            dealRate = trade.getFxDealRate();
            rateSymbol = trade.getFxSpotRateSymbol();

            // use default markups, if any
            if (FxTradingPrefsPanel.useDefaultMarkup()) {
                markupType = FxTradingPrefsPanel.getDefaultMarkupType();
                markup = FxTradingPrefsPanel.getDefaultMarkup();
            } else {
                // mark up zero pips
                markupType = MARK_UP_TYPES[0];
                markup = 0d;
            }
        }
    }

    /**
     * Every check runs without returning early, so all problems are appended to the buffer in one
     * pass, and the result is true only if none failed.
     */
    public boolean isEntryValid(StringBuffer errors) {
        boolean isOK = true;
        if ((account == null) || (account.trim().length() == 0)) {
            errors.append(BAD_ACCOUNT);
            isOK = false;
        }
        if (!"BUY".equals(side) && !"SELL".equals(side)) {
            errors.append(BAD_SIDE);
            isOK = false;
        }
        if ((amountString == null) || (amountString.trim().length() == 0)) {
            errors.append(BAD_AMOUNT_BLANK);
            isOK = false;
        }

        try {
            // The amount is parsed with the frame's display format only as a check; the parsed
            // value is discarded, and any exception counts as non-numeric.
            FxTradingFrame.displayFormat2.parse(amountString);
        } catch (Exception ex) {
            errors.append(BAD_AMOUNT_NON_NUMERIC);
            isOK = false;
        }

        Ccy ccyObj = Ccy.getCcy(ccy);
        if (ccyObj == null) {
            errors.append(BAD_CCY);
            isOK = false;
        }

        Ccy contraObj = Ccy.getCcy(contra);
        if (contraObj == null) {
            errors.append(BAD_CONTRA);
            isOK = false;
        }

        Tenor tenorObj = Tenor.getTenor(tenor);
        // want to silently ignore "business days (BD)"because that is a known but unsupported option
        if ((tenorObj == null) && !"BD".equals(tenor)) {
            errors.append(BAD_TENOR);
            isOK = false;
        }
        return isOK;
    }

    /**
     * Returns true only when the side is neither BUY nor SELL and the amount is blank. For
     * example, side "BUY" with amount "" gives false.
     */
    public boolean isAnyBlank() {
        boolean isBlank = true;
        if ("BUY".equals(side) || "SELL".equals(side)) {
            isBlank = false;
        }
        if ((amountString != null) && (amountString.trim().length() > 0)) {
            isBlank = false;
        }
        return isBlank;
    }

    public boolean isAllBlank() {
        // Any non-blank side counts as filled here, even one such as "X" that isAnyBlank would
        // treat as blank.
        if (((side != null) && (side.trim().length() != 0)) || ((amountString != null) && (amountString.trim().length() != 0))) {
            return false;
        }
        return true;
    }

    @Override
    public Object getRowId() {
        // Rows without a message, or whose message lacks field 237, are identified by hashCode()
        // instead.
        if (getMessage() != null) {
            // if it has an OE msg, it will have an Order Number, which will
            // uniquely identify the row
            Long id = getMessage().getLongValue(237);
            if (id != null) {
                return id;
            }
        }
        return hashCode();
    }

    /**
     * returns whether or not the column is editable
     * 
     * @param col
     *            the column being checked
     * @return whether or not the column is editable
     */
    @Override
    public boolean isCellEditable(XTableColumn col) {
        // A row marked not editable locks every column; otherwise only the four named columns
        // below can be edited.
        if (!isEditable) {
            return false;
        }

        return col.isNamed(SIDE)
                || col.isNamed(AMOUNT)
                || col.isNamed(MARK_UP)
                || col.isNamed(ACCOUNT);
    }

    /**
     * returns the value of the column
     * 
     * @param col
     *            the column being read
     * @return the value of the column
     */

    @Override
    public Object getValueAt(XTableColumn col) {
        Object value = null;
        // Read first because it serves both as the fallback for columns not handled below and as
        // the source for the settlement date.
        Object superValue = super.getValueAt(col);

        if (col.isNamed(STATUS)) {
            value = status.toString();
            // show a blank status if the status is new and no side or amount
            // values
            if ((status == Status.New) && isAllBlank()) {
                value = EMPTY;
            }
        } else if (col.isNamed(ACCOUNT)) {
            value = account;
        } else if (col.isNamed(ACCOUNT_SHORT_NAME)) {
            value = accountShortName;
        } else if (col.isNamed(SIDE)) {
            value = side;
        } else if (col.isNamed(AMOUNT)) {
            value = amountString;
        } else if (col.isNamed(CCY)) {
            value = ccy;
        } else if (col.isNamed(CONTRA_CCY)) {
            value = contra;
        } else if (col.isNamed(CONTRA_AMOUNT)) {
            if (contraAmount != null) {
                value = Ccy.formatAmount(contra, Math.abs(contraAmount));
            }
        } else if (col.isNamed(TENOR)) {
            value = tenor;
        } else if (col.isNamed(PCT_ALLOC)) {
            if (pct != null) {
                // pct is stored as a fraction, so 0.25 is shown as "25.0".
                value = format2.format(pct * 100);
            }
        } else if (col.isNamed(STL_DATE)) {
            value = SettlementDateOETableCellRenderer.getDisplayString(superValue.toString());
        } else if (col.isNamed(DEAL_RATE)) {
            value = Ccy.formatRate(null, dealRate);
        } else if (col.isNamed(RATE)) {
            value = Ccy.formatRate(null, allInRate);
        } else if (col.isNamed(MARK_UP_TYPE)) {
            value = markupType;
        } else if (col.isNamed(MARK_UP)) {
            value = format2.format(markup);
        }
        // Any value set above is turned into a String; a null value, such as a missing contra
        // amount or pct, falls back to the superclass value.
        value = value == null ? superValue : value.toString();
        return value;
    }

    /**
     * sets the value of the column (not sent to the server)
     * 
     * @param aValue
     *            the value of the cell
     * @param col
     *            the column being set
     */
    @Override
    public void setValueAt(Object aValue, XTableColumn col) {
        // This cast requires the table's model to be an AllocTableModel, since recalc needs one.
        FxAllocatePanel.AllocTableModel model = (FxAllocatePanel.AllocTableModel) col.getTable().getModel();

        if (col.isNamed(ACCOUNT)) {
            // The old value is compared with the raw input, so aValue must be non-null for this
            // and the other plain text columns; only the short name and markup columns check for
            // null.
            if ((account == null) || (!account.equals(aValue.toString()))) {
                account = aValue.toString();
                setDirty(col);
            }
        } else if (col.isNamed(ACCOUNT_SHORT_NAME)) {
            String v = (aValue == null) ? EMPTY : aValue.toString();
            if ((accountShortName == null) || (!accountShortName.equals(v))) {
                accountShortName = v;
                setDirty(col);
            }

        } else if (col.isNamed(SIDE)) {
            if ((side == null) || (!side.equals(aValue.toString()))) {
                // The comparison happens before upper-casing, so entering "buy" over "BUY" still
                // counts as a change and reruns setDirty and recalc.
                side = aValue.toString().toUpperCase();
                setDirty(col);
                recalc(model);
            }
        } else if (col.isNamed(AMOUNT)) {
            if ((amountString == null) || (!amountString.equals(aValue.toString()))) {
                amountString = aValue.toString();
                // fire for new rate
                recalc(model);
                setDirty(col);
            }
        } else if (col.isNamed(CCY)) {
            if ((ccy == null) || (!ccy.equals(aValue.toString()))) {
                ccy = aValue.toString().toUpperCase();
                setDirty(col);
            }
        } else if (col.isNamed(CONTRA_CCY)) {
            if ((contra == null) || (!contra.equals(aValue.toString()))) {
                contra = aValue.toString().toUpperCase();
                setDirty(col);
            }
        } else if (col.isNamed(TENOR)) {
            if ((tenor == null) || (!tenor.equals(aValue.toString()))) {
                tenor = aValue.toString().toUpperCase();
                setDirty(col);
            }
        } else if (col.isNamed(MARK_UP_TYPE)) {
            if ((markupType == null) || (!markupType.equals(aValue.toString()))) {
                markupType = aValue.toString();
                setDirty(col);
                recalc(model);
            }
        } else if (col.isNamed(MARK_UP)) {
            // A blank entry, or one that cannot be parsed, becomes a markup of 0. format2.parse
            // also accepts a leading number, so "1.5x" gives 1.5.
            Double m = 0d;
            if ((aValue == null) || aValue.toString().isEmpty()) {
            } else {
                try {
                    m = format2.parse(aValue.toString()).doubleValue();
                } catch (ParseException ex) {
                }
            }
            // Markups are compared with a 1e-6 tolerance, so re-entering the same value does
            // nothing.
            if (Math.abs(markup - m) > .000001) {
                markup = m;
                setDirty(col);
                recalc(model);

                // if modified, change what we show, but not what we originally received
                if ((status == Status.Confirmed) && (Math.abs(markup - originalMarkup) > .000001)) {
                    status = Status.Edited;
                    model.fireTableCellUpdated(getRowIndex(), 0);
                } else if ((status == Status.Edited) && (Math.abs(markup - originalMarkup) < .000001)
                        && (amountString.compareTo(originalAmount) == 0)) {
                    // set back to confirmed from edited
                    status = Status.Confirmed;
                    model.fireTableCellUpdated(getRowIndex(), 0);
                }

            }
        }
    }

    @Override
    public String[] getPopupHelp(XTableColumn col) {
        if (col.isNamed(ACCOUNT)) {
            // return the account names
            // navigate from within the table
            // find the main FX frame's account names
            int extra = 0;
            // Climbs the Swing parent chain to the enclosing FxTradingView. If none is found, the
            // account column falls through to the checks below and finally to the superclass.
            Container tableParent = col.getTable().getParent();
            while (tableParent != null && !(tableParent instanceof FxTradingView)) {
                tableParent = tableParent.getParent();
            }
            if (tableParent != null) {
                String[] accts = ((FxTradingView) tableParent).getFrame().getAllocationAccounts();
                String[] array = new String[accts.length + extra + 1];
                int retIndex = 0;
                // The leading empty entry lets the user pick no account; with 3 accounts the array
                // holds 4 entries.
                array[retIndex++] = "";
                System.arraycopy(accts, 0, array, retIndex, accts.length);
                retIndex += accts.length;
                for (int i = 0; i < extra; i++) {
                    array[retIndex++] = "" + (i + 1) + " - hard-coded test item";
                }
                return array;
            }
        }

        // check for other popup situations - buy/sell
        if (col.isNamed(SIDE)) {
            String[] sides = { "", "BUY", "SELL" };
            return sides;
        }

        if (col.isNamed(MARK_UP_TYPE)) {
            return MARK_UP_TYPES;
        }
        return super.getPopupHelp(col);
    }

    // check current field against the original message
    // status changes to edited only on change of value, not just on focus change
    private void setDirty(XTableColumn col) {
        // A row without a message has nothing to compare with, so its status never changes here.
        if (getMessage() == null) {
            // this is a new allocation, which can't become an edit from the system
            return;
        }
        // The row is assumed to differ from the message until its account, side and amount all
        // match.
        boolean isScreenDifferentFromMessage = true;
        String mAcct = getMessage().getString(24);
        if (mAcct.compareTo(account) == 0) {
            String mSide = getMessage().findField(26).getDisplayString().toUpperCase();
            if (mSide.compareTo(side) == 0) {
                Double mAmount = getMessage().findField(1101).getDataAsDouble();
                try {
                    Double amt = inputAmountFormat.parse(amountString).doubleValue();
                    // Amounts match within 0.0001: a message amount of 1000000 and a row amount of
                    // "1,000,000" count as equal. A parse failure leaves the row marked as
                    // different.
                    if (Math.abs(mAmount - amt) < 0.0001) {
                        isScreenDifferentFromMessage = false;
                    }
                } catch (ParseException ex) {
                }
            }
        }

        boolean changed = false;
        // Only Confirmed and Edited switch between each other; a New status is never changed here.
        if ((status == Status.Confirmed) && isScreenDifferentFromMessage) {
            status = Status.Edited;
            changed = true;
        } else if ((status == Status.Edited) && !isScreenDifferentFromMessage) {
            status = Status.Confirmed;
            changed = true;
        }
        if (changed) {
            // The table's selected row is the one refreshed, so the edited row must be the
            // selected one.
            int row = col.getTable().getSelectedRow();
            // model's status is model's index, not view's index
            XTableModel model = (XTableModel) col.getTable().getModel();
            // The status column is looked up by name in the model; if the model has no such
            // column, no event is fired.
            col = model.getColumn(STATUS);
            if (col != null) {
                model.fireTableCellUpdated(row, col.getColIndex());
            }
        }
    }

    public boolean isBuy() {
        // Case-insensitive, so "buy" also counts as a buy.
        return side == null ? false : side.toUpperCase().equals("BUY");
    }

    /**
     * @return the status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * @param account
     *            the account to set
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * @return the account short name
     */
    public String getAccountShortName() {
        return accountShortName;
    }

    /**
     * @param accountShortName
     *            the account short name to set
     */
    public void setAccountShortName(String accountShortName) {
        this.accountShortName = accountShortName;
    }

    /**
     * @return the side
     */
    public String getSide() {
        return side;
    }

    /**
     * @param side
     *            the side to set
     */
    public void setSide(String side) {
        this.side = side;
    }

    /**
     * @return the ccy
     */
    public String getCcy() {
        return ccy;
    }

    /**
     * @param ccy
     *            the ccy to set
     */
    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    /**
     * @return the amountString
     */
    public String getAmountString() {
        return amountString;
    }

    /**
     * @param amountString
     *            the amountString to set
     */
    public void setAmountString(String amountString) {
        this.amountString = amountString;
    }

    /**
     * @return the contra
     */
    public String getContra() {
        return contra;
    }

    /**
     * @param contra
     *            the contra to set
     */
    public void setContra(String contra) {
        this.contra = contra;
    }

    /**
     * @return the contraAmount
     */
    public Double getContraAmount() {
        return contraAmount;
    }

    /**
     * @param contraAmount
     *            the contraAmount to set
     */
    public void setContraAmount(Double contraAmount) {
        this.contraAmount = contraAmount;
    }

    /**
     * @return the tenor
     */
    public String getTenor() {
        return tenor;
    }

    /**
     * @param tenor
     *            the tenor to set
     */
    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    /**
     * @return the pct
     */
    public Double getPct() {
        return pct;
    }

    /**
     * @param pct
     *            the pct to set
     */
    public void setPct(Double pct) {
        this.pct = pct;
    }

    /**
     * @return the dealRate
     */
    public Double getDealRate() {
        return dealRate;
    }

    /**
     * @param dealRate
     *            the dealRate to set
     */
    public void setDealRate(Double dealRate) {
        this.dealRate = dealRate;
    }

    /**
     * @return the allInRate
     */
    public Double getAllInRate() {
        return allInRate;
    }

    /**
     * @param allInRate
     *            the allInRate to set
     */
    public void setAllInRate(Double allInRate) {
        this.allInRate = allInRate;
    }

    /**
     * @return the markup
     */
    public Double getMarkup() {
        return markup;
    }

    /**
     * @param markup
     *            the markup to set
     */
    public void setMarkup(Double markup) {
        this.markup = markup;
    }

    /**
     * @return the quoteId
     */
    public String getQuoteId() {
        return quoteId;
    }

    /**
     * @param quoteId
     *            the quoteId to set
     */
    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    @Override
    public String toString() {
        // A null contra amount leaves only a space, so the output then has two spaces before the
        // tenor.
        String contra = contraAmount == null ? " " : (" " + String.valueOf(contraAmount));
        return getAccount() + " " + getSide() + " " + getAmountString() + " " + getCcy() + " v " + getContra() + contra + " " + getTenor()
                + " " + getPct();
    }

    /**
     * @return the isEditable
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * @param isEditable
     *            the isEditable to set
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void recalc(FxAllocatePanel.AllocTableModel model) {
        // A blank amount leaves the rates unchanged and fires no cell updates.
        if ((amountString == null) || (amountString.isEmpty())) {
            return;
        }
        try {
            // A null markupType makes this switch throw, and the catch below absorbs it. Only Pip
            // computes new values; the other two types change nothing but still refresh the two
            // cells.
            switch (markupType) {
            case PIPS:
                Double amt = StrictRoundDecimalFormat.getInstance().parse(amountString).doubleValue();
                // The pip markup is first turned into an absolute rate amount for the currency
                // pair, then combined with the deal rate to give the all-in rate. The contra
                // amount is computed from that all-in rate, so this order must be kept.
                Double m = FxTrade.getAbsoluteValueOfPips(markup, ccy, contra);
                allInRate = FxTrade.getAllInRate(side, ccy, dealRate, 0.0, m, rateSymbol, null, tenor);
                contraAmount = FxTrade.calcOtherAmount(side, ccy, contra, amt, allInRate, rateSymbol, null);
                break;
            case BASIS_POINTS:
                break;
            case USD_AMOUNT:
                break;
            }

            // Model columns 5 and 10 are refreshed by index, not looked up by name.
            model.fireTableCellUpdated(getRowIndex(), 5);
            model.fireTableCellUpdated(getRowIndex(), 10);
        } catch (Exception ex) {
            // values stay as they were if the recalculation fails
        }
    }

}
