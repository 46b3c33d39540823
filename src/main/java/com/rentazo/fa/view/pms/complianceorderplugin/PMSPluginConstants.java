/*
 * Holds the command strings, request types, and integer and string codes for status, side and
 * order type used by the PMS plugin. It also holds two enums that translate between internal ids,
 * PMS ids and display names. Each enum has three lookups (by internal id, by PMS id, by name) that
 * scan values() in declaration order and return NONE when nothing matches, so they never return
 * null. The side lookup folds alternate internal ids before searching. The order-type lookup
 * collapses most internal types to market or limit through OEFieldOrderType.
 */
package com.rentazo.fa.view.pms.complianceorderplugin;

import com.rentazo.fa.data.oe.OEFieldOrderType;

/**
 * Object for containing String constants for the PMS Plugin Commands
 */
public class PMSPluginConstants {
    // command args
    public static final String ORDER_INFO = "order-info";
    /**
     * Literal command-argument strings; anything comparing incoming args against these depends on
     * their exact spelling.
     */
    public static final String GET_VALUES = "get-values";
    public static final String SET_VALUES = "set-values";
    public static final String RESET_VALUES = "reset-values";
    public static final String GET_PREFERRED_SIZE = "get-preferred-size";
    public static final String CLEAR_COMPLIANCE = "clear-compliance";
    public static final String SET_PREFERRED_SIZE = "set-preferred-size";

    /**
     * Request type codes; as in every group below, the NONE value is 0.
     */
    public static final int PMS_REQUEST_TYPE_NONE = 0;
    public static final int PMS_REQUEST_TYPE_TARGET = 1;
    public static final int PMS_REQUEST_TYPE_ORDER = 2;

    // pms status
    public static final int PMS_STATUS_NONE = 0;
    /**
     * Status codes 1 to 5 each have a matching _STR constant below; GENERAL_ERROR (-1) has none.
     */
    public static final int PMS_STATUS_PASS = 1;
    public static final int PMS_STATUS_FAIL = 2;
    public static final int PMS_STATUS_NOT_APPL = 3;
    public static final int PMS_STATUS_WARNING = 4;
    public static final int PMS_STATUS_OVERRIDE = 5;
    public static final int PMS_STATUS_GENERAL_ERROR = -1;

    /**
     * An empty string, so a status of NONE displays as blank.
     */
    public static final String PMS_STATUS_NONE_STR = "";
    public static final String PMS_STATUS_PASS_STR = "PASS";
    public static final String PMS_STATUS_FAIL_STR = "FAIL";
    public static final String PMS_STATUS_NOT_APPL_STR = "NOT APPLICABLE";
    public static final String PMS_STATUS_WARNING_STR = "WARNING";
    public static final String PMS_STATUS_OVERRIDE_STR = "OVERRIDE";

    // pms side
    public static final int PMS_SIDE_NONE = 0;
    public static final int PMS_SIDE_BUY = 1;
    public static final int PMS_SIDE_SELL = 2;
    public static final int PMS_SIDE_BCOVER = 3;
    public static final int PMS_SIDE_SSHORT = 4;

    /**
     * A single space rather than empty; lookupByName trims both sides, so an empty or
     * all-whitespace name matches NONE.
     */
    public static final String PMS_SIDE_NONE_STR = " ";
    public static final String PMS_SIDE_BUY_STR = "Buy";
    public static final String PMS_SIDE_SELL_STR = "Sell";
    public static final String PMS_SIDE_BCOVER_STR = "Cover";
    public static final String PMS_SIDE_SSHORT_STR = "Short";

    // pms order type
    public static final int PMS_ORDER_TYPE_NONE = 0;
    /**
     * PMS order type ids run one above the internal ids declared in PMSOrderType, e.g. internal 0
     * (market) pairs with PMS 1.
     */
    public static final int PMS_ORDER_TYPE_MKT = 1;
    public static final int PMS_ORDER_TYPE_LMT = 2;
    public static final int PMS_ORDER_TYPE_STOP = 3;
    public static final int PMS_ORDER_TYPE_STOP_LMT = 4;
    // pms order type str
    public static final String PMS_ORDER_TYPE_NONE_STR = "None";
    public static final String PMS_ORDER_TYPE_MKT_STR = "Market";
    public static final String PMS_ORDER_TYPE_LMT_STR = "Limit";
    public static final String PMS_ORDER_TYPE_STOP_STR = "Stop";
    public static final String PMS_ORDER_TYPE_STOP_LMT_STR = "Stop Limit";

    /**
     * The private constructor prevents instantiation, since the class only carries static members.
     */
    private PMSPluginConstants() {
        // never called
    }

    // maps between the internal trade side ids and the PMS side ids and names
    public enum PMSSide {
        /**
         * Internal and PMS ids diverge for the last two entries: internal 99 pairs with PMS 3
         * (Cover), while internal 3 pairs with PMS 4 (Short).
         */
        NONE(0, PMS_SIDE_NONE, PMS_SIDE_NONE_STR),
        BUY(1, PMS_SIDE_BUY, PMS_SIDE_BUY_STR),
        SELL(2, PMS_SIDE_SELL, PMS_SIDE_SELL_STR),
        BCOVER(99, PMS_SIDE_BCOVER, PMS_SIDE_BCOVER_STR),
        SSHORT(3, PMS_SIDE_SSHORT, PMS_SIDE_SSHORT_STR);

        /**
         * These fields are public and also exposed through getters; both paths read the same final
         * value.
         */
        public final int rentazoId;
        public final int pmsId;
        public final String pmsName;

        PMSSide(int rentazoId, int pmsId, String pmsName) {
            this.rentazoId = rentazoId;
            this.pmsId = pmsId;
            this.pmsName = pmsName;
        }

        public int getRentazoId() {
            return rentazoId;
        }

        public int getPmsId() {
            return pmsId;
        }

        public String getPmsName() {
            return pmsName;
        }

        /**
         * The display string is the PMS name, e.g. "Cover" for BCOVER.
         */
        public String getDisplayString() {
            return pmsName;
        }

        /**
         * After folding, scans for an exact internal-id match. For example, 6 folds to 3 and
         * yields SSHORT (PMS 4), 99 yields BCOVER unchanged, and an unknown id such as 7 or -1
         * yields NONE.
         */
        public static PMSSide lookupByRentazoId(int rentazoId) {
            // fold the alternate side ids 4, 5 and 6 onto the base ids 1, 2 and 3
            if (rentazoId == 4) {
                rentazoId = 1;
            } else if (rentazoId == 5) {
                rentazoId = 2;
            } else if (rentazoId == 6) {
                rentazoId = 3;
            }

            PMSSide[] array = values();
            for (PMSSide item : array) {
                if (rentazoId == item.getRentazoId()) {
                    return item;
                }
            }
            return NONE;
        }

        /**
         * Exact PMS-id match; 0 and any unknown id both give NONE.
         */
        public static PMSSide lookupByPmsId(int pmsId) {
            PMSSide[] array = values();
            for (PMSSide item : array) {
                if (pmsId == item.getPmsId()) {
                    return item;
                }
            }
            return NONE;
        }

        /**
         * A null name gives NONE. Otherwise the match is trimmed and case-insensitive, so " cover
         * " finds BCOVER.
         */
        public static PMSSide lookupByName(String name) {
            if (name != null) {
                String findStr = name.trim();

                PMSSide[] array = values();
                for (PMSSide item : array) {
                    String itemStr = item.getPmsName().trim();
                    if (findStr.equalsIgnoreCase(itemStr)) {
                        return item;
                    }
                }
            }

            return NONE;
        }
    }

    /**
     * Pairs internal order type ids with PMS order type ids and names; NONE pairs with PMS id 0.
     */
    public enum PMSOrderType {
        /**
         * The -1 internal id is never matched, because lookupByRentazoId returns NONE for negative
         * ids before searching.
         */
        NONE(-1, PMS_ORDER_TYPE_NONE, PMS_ORDER_TYPE_NONE_STR),
        /**
         * Internal ids 0 to 3 map to PMS ids 1 to 4 in the same order.
         */
        MARKET(0, PMS_ORDER_TYPE_MKT, PMS_ORDER_TYPE_MKT_STR),
        LIMIT(1, PMS_ORDER_TYPE_LMT, PMS_ORDER_TYPE_LMT_STR),
        STOP(2, PMS_ORDER_TYPE_STOP, PMS_ORDER_TYPE_STOP_STR),
        STOP_LIMIT(3, PMS_ORDER_TYPE_STOP_LMT, PMS_ORDER_TYPE_STOP_LMT_STR);

        public final int rentazoId;
        public final int pmsId;
        public final String pmsName;

        PMSOrderType(int rentazoId, int pmsId, String pmsName) {
            this.rentazoId = rentazoId;
            this.pmsId = pmsId;
            this.pmsName = pmsName;
        }

        public int getRentazoId() {
            return rentazoId;
        }

        public int getPmsId() {
            return pmsId;
        }

        public String getPmsName() {
            return pmsName;
        }

        public String getDisplayString() {
            return pmsName;
        }

        /**
         * Negative ids and 35 return NONE at once. Ids 2 and 3 pass through unchanged, and every
         * other id is reduced to 0 or 1 before the scan. For example, 2 yields STOP (PMS 3).
         */
        public static PMSOrderType lookupByRentazoId(int rentazoId) {
            if (rentazoId < 0 || rentazoId == 35) {
                return NONE;
            }

            // stop and stop limit are kept; everything else becomes market or limit
            if ((rentazoId != 2) && (rentazoId != 3)) {
                // A true result maps to 0 (MARKET), a false result to 1 (LIMIT). Ids 0 and 1 also
                // go through this test rather than being kept as they are.
                rentazoId = OEFieldOrderType.isDisplayAsMKT(rentazoId) ? 0 : 1;
            }

            PMSOrderType[] array = values();
            for (PMSOrderType item : array) {
                if (rentazoId == item.getRentazoId()) {
                    return item;
                }
            }
            return NONE;
        }

        /**
         * Exact PMS-id match; 0 and any unknown id both give NONE.
         */
        public static PMSOrderType lookupByPmsId(int pmsId) {
            PMSOrderType[] array = values();
            for (PMSOrderType item : array) {
                if (pmsId == item.getPmsId()) {
                    return item;
                }
            }
            return NONE;
        }

        /**
         * Trimmed and case-insensitive, so "stop limit" finds STOP_LIMIT. Inner spaces are not
         * normalized, so "stoplimit" gives NONE, as does null.
         */
        public static PMSOrderType lookupByName(String name) {
            if (name != null) {
                String findStr = name.trim();

                PMSOrderType[] array = values();
                for (PMSOrderType item : array) {
                    String itemStr = item.getPmsName().trim();
                    if (findStr.equalsIgnoreCase(itemStr)) {
                        return item;
                    }
                }
            }

            return NONE;
        }
    }

}
