package com.rentazo.fa.view.util;

import java.util.HashSet;

/**
 * Column header names used by click trading, plus case-insensitive checks for which side and kind
 * each name belongs to. Many names come in two spellings, with and without a space (for example
 * "CPBid" and "CP Bid"), and both are registered so either header form matches.
 */
public class ClickTradingColumns {
    public static final String PRICE = "Price";

    public static final String BID = "Bid";
    public static final String CP_BID = "CPBid";
    public static final String CPBID = "CP Bid";
    public static final String IP_BID = "IPBid";
    public static final String IPBID = "IP Bid";
    public static final String BSIZE = "BSize";
    public static final String CQ_BID = "CQBid";
    public static final String CQBID = "CQ Bid";
    public static final String IQ_BID = "IQBid";
    public static final String IQBID = "IQ Bid";

    public static final String ASK = "Ask";
    public static final String CP_ASK = "CPAsk";
    public static final String CPASK = "CP Ask";
    public static final String IP_ASK = "IPAsk";
    public static final String IPASK = "IP Ask";
    public static final String ASIZE = "ASize";
    public static final String CQ_ASK = "CQAsk";
    public static final String CQASK = "CQ Ask";
    public static final String IQ_ASK = "IQAsk";
    public static final String IQASK = "IQ Ask";

    public static final String LAST = "Last";
    public static final String LASTPLUS = "Last+";
    public static final String LSIZE = "LSize";
    public static final String LSIZEPLUS = "LSize+";

    public static final String OTHER_BID = "Other Bid";
    public static final String OTHER_ASK = "Other Ask";
    public static final String PAIR_UNWIND = "Pair Unwind";
    public static final String PAIR_SETUP = "Pair Setup";

    public static final String MID_BID_MLS = "MidBid MLS";
    public static final String MID_ASK_MLS = "MidAsk MLS";

    /**
     * Holds only lowercase names, because isSupportedClickTradingColumn lowercases its input
     * before the lookup. Any name added here must also be lowercased, or it will never match.
     */
    public static final HashSet<String> clickTradingColumnNames = new HashSet<String>();

    static {
        // Bid side
        clickTradingColumnNames.add(BID.toLowerCase());
        // Each constant is lowercased on insert, so "CPBid" is stored as "cpbid" and matches
        // "CPBID" or "cpBid" after the caller's input is lowercased.
        clickTradingColumnNames.add(CP_BID.toLowerCase());
        clickTradingColumnNames.add(CPBID.toLowerCase());
        clickTradingColumnNames.add(IP_BID.toLowerCase());
        clickTradingColumnNames.add(IPBID.toLowerCase());
        clickTradingColumnNames.add(BSIZE.toLowerCase());
        clickTradingColumnNames.add(CQ_BID.toLowerCase());
        clickTradingColumnNames.add(CQBID.toLowerCase());
        clickTradingColumnNames.add(IQ_BID.toLowerCase());
        clickTradingColumnNames.add(IQBID.toLowerCase());
        clickTradingColumnNames.add(OTHER_BID.toLowerCase());

        // Ask side
        clickTradingColumnNames.add(ASK.toLowerCase());
        clickTradingColumnNames.add(CP_ASK.toLowerCase());
        clickTradingColumnNames.add(CPASK.toLowerCase());
        clickTradingColumnNames.add(IP_ASK.toLowerCase());
        clickTradingColumnNames.add(IPASK.toLowerCase());
        clickTradingColumnNames.add(ASIZE.toLowerCase());
        clickTradingColumnNames.add(CQ_ASK.toLowerCase());
        clickTradingColumnNames.add(CQASK.toLowerCase());
        clickTradingColumnNames.add(IQ_ASK.toLowerCase());
        clickTradingColumnNames.add(IQASK.toLowerCase());
        clickTradingColumnNames.add(OTHER_ASK.toLowerCase());

        // Last side
        clickTradingColumnNames.add(LAST.toLowerCase());
        clickTradingColumnNames.add(LASTPLUS.toLowerCase());
        clickTradingColumnNames.add(LSIZE.toLowerCase());
        clickTradingColumnNames.add(LSIZEPLUS.toLowerCase());

        // Other
        clickTradingColumnNames.add(PRICE.toLowerCase());

        // Pair Setup and Pair Unwind count as supported columns, but none of the is*Column checks
        // below accept them, so they belong to no bid, ask or last side.
        clickTradingColumnNames.add(PAIR_SETUP.toLowerCase());
        clickTradingColumnNames.add(PAIR_UNWIND.toLowerCase());

        // MLS
        clickTradingColumnNames.add(MID_BID_MLS.toLowerCase());
        // The MLS names are also accepted by isBidColumn and isAskColumn, so they trade as bid or
        // ask prices.
        clickTradingColumnNames.add(MID_ASK_MLS.toLowerCase());
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private ClickTradingColumns () {
        // Not used
    }

    /**
     * Given a column name, returns whether it is supported by click trading
     *
     * @param columnName the name of the column
     *
     * @return whether it is supported for click trading
     */
    public static boolean isSupportedClickTradingColumn (String columnName) {
        boolean isClickTradingColumn = false;

        // Null and empty names return false without a lookup, which also avoids calling
        // toLowerCase on null.
        if (columnName != null && columnName.length() > 0) {
            isClickTradingColumn = clickTradingColumnNames.contains(columnName.toLowerCase());
        }

        return isClickTradingColumn;
    }

    /**
     * Determines whether a column is an ask type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an ask type
     */
    public static boolean isAskColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        // Only price-style ask names match here. The CQ and IQ ask names are classed as size
        // columns by isASizeColumn, and Other Ask has its own check.
        return columnName.equalsIgnoreCase(ASK) ||
                columnName.equalsIgnoreCase(CPASK) ||
                columnName.equalsIgnoreCase(IPASK) ||
                columnName.equalsIgnoreCase(CP_ASK) ||
                columnName.equalsIgnoreCase(IP_ASK) ||
                columnName.equalsIgnoreCase(MID_ASK_MLS);
    }

    /**
     * Determines whether a column is an asize type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an asize type
     */
    public static boolean isASizeColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        // CQ and IQ ask names, in both spellings, count as ask size columns. isAnyPriceColumn
        // therefore never treats them as price columns.
        return columnName.equalsIgnoreCase(ASIZE) ||
                columnName.equalsIgnoreCase(CQASK) ||
                columnName.equalsIgnoreCase(IQASK) ||
                columnName.equalsIgnoreCase(CQ_ASK) ||
                columnName.equalsIgnoreCase(IQ_ASK);
    }

    /**
     * Determines whether a column is an ask other type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an ask other type
     */
    public static boolean isAskOtherColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return columnName.equalsIgnoreCase(OTHER_ASK);
    }

    /**
     * Determines whether a column is a bid type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is a bid type
     */
    public static boolean isBidColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        // Mirrors isAskColumn for the bid side, including the MLS mid-bid name. The CQ and IQ bid
        // names are left to isBSizeColumn.
        return columnName.equalsIgnoreCase(BID) ||
                columnName.equalsIgnoreCase(CPBID) ||
                columnName.equalsIgnoreCase(IPBID) ||
                columnName.equalsIgnoreCase(CP_BID) ||
                columnName.equalsIgnoreCase(IP_BID) ||
                columnName.equalsIgnoreCase(MID_BID_MLS);
    }

    /**
     * Determines whether a column is an bsize type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an bsize type
     */
    public static boolean isBSizeColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        // CQ and IQ bid names, in both spellings, count as bid size columns, alongside BSize.
        return columnName.equalsIgnoreCase(BSIZE) ||
                columnName.equalsIgnoreCase(CQBID) ||
                columnName.equalsIgnoreCase(IQBID) ||
                columnName.equalsIgnoreCase(CQ_BID) ||
                columnName.equalsIgnoreCase(IQ_BID);
    }

    /**
     * Determines whether a column is an bid other type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an bid other type
     */
    public static boolean isBidOtherColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return columnName.equalsIgnoreCase(OTHER_BID);
    }

    /**
     * Determines whether a column is a last type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is a last type
     */
    public static boolean isLastColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return columnName.equalsIgnoreCase(LAST) || columnName.equalsIgnoreCase(LASTPLUS);
    }

    /**
     * Determines whether a column is an Lsize type
     *
     * @param columnName the name of the column
     *
     * @return whether a column is an Lsize type
     */
    public static boolean isLSizeColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return columnName.equalsIgnoreCase(LSIZE) || columnName.equalsIgnoreCase(LSIZEPLUS);
    }

    /**
     * Returns whether a column is ask or related to ask
     *
     * @param columnName the name of the column
     *
     * @return whether a column is ask or related to ask
     */
    public static boolean isAskRelatedColumn (String columnName) {
        // Has no guard of its own, because each check it calls returns false for null or empty
        // names.
        return isAskColumn(columnName) || isASizeColumn(columnName) || isAskOtherColumn(columnName);
    }

    /**
     * Returns whether a column is bid or related to bid
     *
     * @param columnName the name of the column
     *
     * @return whether a column is bid or related to bid
     */
    public static boolean isBidRelatedColumn (String columnName) {
        // Like isAskRelatedColumn, this relies on each called check to reject null and empty
        // names.
        return isBidColumn(columnName) || isBSizeColumn(columnName) || isBidOtherColumn(columnName);
    }

    /**
     * Returns whether a column is last or related to last (e.g last, lsize)
     *
     * @param columnName the name of the column
     *
     * @return whether a column is last or related to last
     */
    public static boolean isLastRelatedColumn (String columnName) {
        return isLastColumn(columnName) || isLSizeColumn(columnName);
    }

    /**
     * Returns whether a column is any price column. This includes,
     * bid, ask, last and price
     *
     * @param columnName the name of the column
     *
     * @return whether a column is any price column
     */
    public static boolean isAnyPriceColumn (String columnName) {
        // Size, CQ, IQ, Other and Pair columns are not price columns here. Only bid, ask, last and
        // the plain Price column qualify.
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return isAskColumn(columnName) || isBidColumn(columnName) || isLastColumn(columnName) || isPriceColumn(columnName);
    }

    /**
     * Returns whether a column is a price column
     *
     * @param columnName the name of the column
     *
     * @return whether a column is a price column
     */
    public static boolean isPriceColumn (String columnName) {
        if (columnName == null || columnName.isEmpty()) {
            return false;
        }

        return columnName.equalsIgnoreCase(PRICE);
    }

    /**
     * Returns whether a column is a size column
     *
     * @param columnName the name of the column
     *
     * @return whether a column is a size column
     */
    public static boolean isSizeColumn (String columnName) {
        // Has no null or empty guard, because each size check rejects those names itself. LSize+
        // counts as a size column.
        return isASizeColumn(columnName) ||
                isBSizeColumn(columnName) ||
                isLSizeColumn(columnName);
    }
}
