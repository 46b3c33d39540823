package com.rentazo.fa.resources.oe.basket;

/**
 * The option columns of an imported basket or table: their default titles, the other titles a
 * column of the same kind is recognised by, and the expire date formats read from its cells.
 */
public final class TIOptionColumns {

    public static final String UNDERLIER_DEFAULT_TITLE = "Underlier";
    public static final String OPTION_EXPIRE_DATE_DEFAULT_TITLE = "Expire Date";
    public static final String STRIKE_PRICE_DEFAULT_TITLE = "Strike Price";
    public static final String CALL_PUT_DEFAULT_TITLE = "Call/Put";
    public static final String OPTION_TYPE_DEFAULT_TITLE = "Option Type";
    public static final String OPTION_POS_DEFAULT_TITLE = "Option Position";
    public static final String EQUITY_POS_DEFAULT_TITLE = "Equity Position";

    /**
     * The title of the expire month column of older files, read in place of the expire date.
     */
    public static final String EXP_MONTH = "Exp Month";

    public static final String[] OPTION_EXPIRE_DATE_TITLES = {"Expiration", "Expiration Date", "Expiry", "Expiry Date", "Exp Date"};
    public static final String[] OPTION_EXPIRE_MONTH_TITLES = {"Expire Month", "Expiration Month", "ExpMonth"};
    public static final String[] STRIKE_PRICE_TITLES = {"Strike"};
    public static final String[] UNDERLIER_POS_TITLES = {"Underlier Position", "Underlier Pos"};
    public static final String[] OPTION_POS_TITLES = {"Option Pos", "Open/Close"};

    /**
     * Tried in this order; the first that reads the cell wins. The first is the form the
     * importer writes back (OptionData's display format), the last the month of the older files.
     */
    public static final String[] EXPIRE_DATE_FORMATS = {"ddMMMyy", "MM/dd/yyyy", "yyyyMMdd", "yyyy-MM-dd", "MMMyy"};

    private TIOptionColumns() {
    }
}
