/*
 * Declares every basket column identifier as a static field, each built once from a domain number
 * and a column number within that domain. The three int constants name the domains, and each group
 * of fields passes one of them to OEBasketAttributeDataID. Callers use the fields directly because
 * the class cannot be instantiated from outside. Column numbers repeat across domains, so only the
 * domain and number together single out a column.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.oe.OEMessageInfo;

/**
 * The identifiers of the basket columns. Each constant is the single shared instance for its
 * column: the field bundle stores these very objects, and callers may compare them by identity.
 * <p/>
 * Domain 0 holds the attributes kept in the basket itself, numbered here; domain 1 the fields read
 * from the order message, numbered by their order-entry field id; domain 2 the symbol analytics,
 * numbered by their field id. The numbers are written into saved baskets, so they must not change.
 */
public final class BasketConstants {
    /**
     * These are compile-time constants, so javac inlines them into the initializers below and into
     * callers' compiled code; changing a value means recompiling those callers as well.
     */
    public static final int BASKET_DOMAIN = 0;
    public static final int OE_DOMAIN = 1;
    public static final int ANALYTIC_DOMAIN = 2;

    //
    // Basket attributes
    //
    public static final OEBasketAttributeDataID ROWNUM = new OEBasketAttributeDataID(BASKET_DOMAIN, 1);
    /**
     * The JVM runs these initializers once, under the class-initialization lock, so every thread
     * sees the same instances once BasketConstants is initialized.
     */
    public static final OEBasketAttributeDataID SYMBOL = new OEBasketAttributeDataID(BASKET_DOMAIN, 2);
    /**
     * Basket-domain numbers run without gaps from ROWNUM (1) to BRKR_INST (71), so a new attribute
     * takes 72; reusing a number would give two columns the same domain and number pair.
     */
    public static final OEBasketAttributeDataID INITIAL_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 3);
    /**
     * SIDE (4) and ORDER_SIDE (10) are separate instances with separate numbers, so a value stored
     * under one is not found through the other.
     */
    public static final OEBasketAttributeDataID SIDE = new OEBasketAttributeDataID(BASKET_DOMAIN, 4);
    /**
     * Each field is created once with new, so an OEBasketAttributeDataID built elsewhere with the
     * same domain and number is a different object, and an identity test against the constant is
     * false for it.
     */
    public static final OEBasketAttributeDataID DESTINATION = new OEBasketAttributeDataID(BASKET_DOMAIN, 5);
    public static final OEBasketAttributeDataID ACCOUNT = new OEBasketAttributeDataID(BASKET_DOMAIN, 6);
    public static final OEBasketAttributeDataID ACCT_SHORT = new OEBasketAttributeDataID(BASKET_DOMAIN, 7);
    public static final OEBasketAttributeDataID COMPANY_NAME = new OEBasketAttributeDataID(BASKET_DOMAIN, 8);
    /**
     * ORDER_SIZE (9) is its own column, distinct from INITIAL_QUANTITY (3), BLOTTER_ORDER_SIZE
     * (14) and TARGET_QUANTITY (23); nothing in this class links their values.
     */
    public static final OEBasketAttributeDataID ORDER_SIZE = new OEBasketAttributeDataID(BASKET_DOMAIN, 9);
    public static final OEBasketAttributeDataID ORDER_SIDE = new OEBasketAttributeDataID(BASKET_DOMAIN, 10);
    public static final OEBasketAttributeDataID PERCENT_SLICED = new OEBasketAttributeDataID(BASKET_DOMAIN, 11);
    public static final OEBasketAttributeDataID PERCENT_SENT = new OEBasketAttributeDataID(BASKET_DOMAIN, 12);
    public static final OEBasketAttributeDataID PERCENT_FILLED = new OEBasketAttributeDataID(BASKET_DOMAIN, 13);
    public static final OEBasketAttributeDataID BLOTTER_ORDER_SIZE = new OEBasketAttributeDataID(BASKET_DOMAIN, 14);
    public static final OEBasketAttributeDataID BLOTTER_TOTAL_ORDER_SIZE = new OEBasketAttributeDataID(BASKET_DOMAIN, 15);
    public static final OEBasketAttributeDataID INITIAL_AVE_PRICE = new OEBasketAttributeDataID(BASKET_DOMAIN, 16);
    public static final OEBasketAttributeDataID PRICING_FORMULA = new OEBasketAttributeDataID(BASKET_DOMAIN, 17);
    public static final OEBasketAttributeDataID ORDER_PRICING = new OEBasketAttributeDataID(BASKET_DOMAIN, 18);
    public static final OEBasketAttributeDataID TARGET_PRICE_TYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 19);
    public static final OEBasketAttributeDataID TARGET_PRICE_OFFSET = new OEBasketAttributeDataID(BASKET_DOMAIN, 20);
    public static final OEBasketAttributeDataID TARGET_PRICE_OFFSET_TYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 21);
    public static final OEBasketAttributeDataID INSIDE_MARKET = new OEBasketAttributeDataID(BASKET_DOMAIN, 22);
    public static final OEBasketAttributeDataID TARGET_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 23);
    public static final OEBasketAttributeDataID ORDER_TYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 24);
    public static final OEBasketAttributeDataID TIF = new OEBasketAttributeDataID(BASKET_DOMAIN, 25);
    public static final OEBasketAttributeDataID DOLLAR_FACTOR_PERCENT = new OEBasketAttributeDataID(BASKET_DOMAIN, 26);
    public static final OEBasketAttributeDataID QUANTITY_FACTOR_PERCENT = new OEBasketAttributeDataID(BASKET_DOMAIN, 27);
    /**
     * The four quantity columns, 28 to 31, are separate instances from the percent columns 11 to
     * 13, and this class defines no relation between a percent and a quantity.
     */
    public static final OEBasketAttributeDataID FILLED_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 28);
    public static final OEBasketAttributeDataID SENT_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 29);
    public static final OEBasketAttributeDataID COMPLETED_ORDERS_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 30);
    public static final OEBasketAttributeDataID PENDING_ORDERS_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 31);
    public static final OEBasketAttributeDataID SLICING_STRATEGY = new OEBasketAttributeDataID(BASKET_DOMAIN, 32);
    public static final OEBasketAttributeDataID REFERENCEID = new OEBasketAttributeDataID(BASKET_DOMAIN, 33);
    public static final OEBasketAttributeDataID CLEARINGBROKER = new OEBasketAttributeDataID(BASKET_DOMAIN, 34);
    public static final OEBasketAttributeDataID SETTLEMENTCURRENCY = new OEBasketAttributeDataID(BASKET_DOMAIN, 35);
    public static final OEBasketAttributeDataID SETTLEMENT_TYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 36);
    public static final OEBasketAttributeDataID ORDER_INSTRUCTION = new OEBasketAttributeDataID(BASKET_DOMAIN, 37);
    public static final OEBasketAttributeDataID DISPLAY_PRICE = new OEBasketAttributeDataID(BASKET_DOMAIN, 38);
    public static final OEBasketAttributeDataID DISCRETION_QUANTITY = new OEBasketAttributeDataID(BASKET_DOMAIN, 39);
    public static final OEBasketAttributeDataID DISPLAY_SIZE = new OEBasketAttributeDataID(BASKET_DOMAIN, 40);
    public static final OEBasketAttributeDataID SECURITY_ID = new OEBasketAttributeDataID(BASKET_DOMAIN, 41);
    public static final OEBasketAttributeDataID ID_SOURCE = new OEBasketAttributeDataID(BASKET_DOMAIN, 42);
    public static final OEBasketAttributeDataID CURRENCY = new OEBasketAttributeDataID(BASKET_DOMAIN, 43);
    public static final OEBasketAttributeDataID PEGTYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 44);
    public static final OEBasketAttributeDataID SHORT_LOCATION = new OEBasketAttributeDataID(BASKET_DOMAIN, 45);
    public static final OEBasketAttributeDataID STOP_PRICE = new OEBasketAttributeDataID(BASKET_DOMAIN, 46);
    public static final OEBasketAttributeDataID TARGET_ID = new OEBasketAttributeDataID(BASKET_DOMAIN, 47);
    public static final OEBasketAttributeDataID TARGET_REF_ID = new OEBasketAttributeDataID(BASKET_DOMAIN, 48);
    public static final OEBasketAttributeDataID TARGET_SHARES_OVERFILL = new OEBasketAttributeDataID(BASKET_DOMAIN, 49);
    public static final OEBasketAttributeDataID SINGLE_ACTION = new OEBasketAttributeDataID(BASKET_DOMAIN, 50);
    /**
     * BROKER_STRATEGY, BROKER_STRATEGY_FIELD and BROKER_STRATEGY_FIELD_OPTIONS take the
     * consecutive numbers 51, 52 and 53 and are three independent columns.
     */
    public static final OEBasketAttributeDataID BROKER_STRATEGY = new OEBasketAttributeDataID(BASKET_DOMAIN, 51);
    public static final OEBasketAttributeDataID BROKER_STRATEGY_FIELD = new OEBasketAttributeDataID(BASKET_DOMAIN, 52);
    public static final OEBasketAttributeDataID BROKER_STRATEGY_FIELD_OPTIONS = new OEBasketAttributeDataID(BASKET_DOMAIN, 53);
    public static final OEBasketAttributeDataID ALGO_PARAMETERS = new OEBasketAttributeDataID(BASKET_DOMAIN, 54);
    public static final OEBasketAttributeDataID PRICE_DIFFERENCE = new OEBasketAttributeDataID(BASKET_DOMAIN, 55);
    public static final OEBasketAttributeDataID BPS_DIFFERENCE = new OEBasketAttributeDataID(BASKET_DOMAIN, 56);
    public static final OEBasketAttributeDataID CUSTOM_BASKET_NAME = new OEBasketAttributeDataID(BASKET_DOMAIN, 57);
    /**
     * UNDERLIER through EQUITY_POSITION take the consecutive numbers 58 to 64 in the basket
     * domain.
     */
    public static final OEBasketAttributeDataID UNDERLIER = new OEBasketAttributeDataID(BASKET_DOMAIN, 58);
    public static final OEBasketAttributeDataID EXP_MONTH = new OEBasketAttributeDataID(BASKET_DOMAIN, 59);
    public static final OEBasketAttributeDataID CALL_PUT = new OEBasketAttributeDataID(BASKET_DOMAIN, 60);
    public static final OEBasketAttributeDataID STRIKE_PRICE = new OEBasketAttributeDataID(BASKET_DOMAIN, 61);
    public static final OEBasketAttributeDataID OPTION_TYPE = new OEBasketAttributeDataID(BASKET_DOMAIN, 62);
    public static final OEBasketAttributeDataID OPTION_POSITION = new OEBasketAttributeDataID(BASKET_DOMAIN, 63);
    public static final OEBasketAttributeDataID EQUITY_POSITION = new OEBasketAttributeDataID(BASKET_DOMAIN, 64);
    public static final OEBasketAttributeDataID URGENCY = new OEBasketAttributeDataID(BASKET_DOMAIN, 65);
    public static final OEBasketAttributeDataID MEMO = new OEBasketAttributeDataID(BASKET_DOMAIN, 66);
    public static final OEBasketAttributeDataID SUB_ACCOUNT = new OEBasketAttributeDataID(BASKET_DOMAIN, 67);
    /**
     * The three custom text columns are numbered 67 plus their suffix: CUSTOMTEXT1 is 68,
     * CUSTOMTEXT2 is 69 and CUSTOMTEXT3 is 70.
     */
    public static final OEBasketAttributeDataID CUSTOMTEXT1 = new OEBasketAttributeDataID(BASKET_DOMAIN, 68);
    public static final OEBasketAttributeDataID CUSTOMTEXT2 = new OEBasketAttributeDataID(BASKET_DOMAIN, 69);
    public static final OEBasketAttributeDataID CUSTOMTEXT3 = new OEBasketAttributeDataID(BASKET_DOMAIN, 70);
    /**
     * At 71, this is the highest basket-domain number in the class.
     */
    public static final OEBasketAttributeDataID BRKR_INST = new OEBasketAttributeDataID(BASKET_DOMAIN, 71);

    //
    // Order message fields (execution rows)
    //
    public static final OEBasketAttributeDataID LEAVES_QUANTITY = new OEBasketAttributeDataID(OE_DOMAIN, OEMessageInfo.iOE_SHARES_LEAVES);
    /**
     * Unlike the basket domain, these numbers are not written here but come from OEMessageInfo
     * field ids, so the pair each constant carries follows that class. They cannot be compared
     * with basket-domain numbers.
     */
    public static final OEBasketAttributeDataID ENTRY_PRICE = new OEBasketAttributeDataID(OE_DOMAIN, OEMessageInfo.dOE_PRICE);
    public static final OEBasketAttributeDataID ORDER_ID = new OEBasketAttributeDataID(OE_DOMAIN, OEMessageInfo.szOE_ORDER_ID_CLIENT);
    public static final OEBasketAttributeDataID USER_NAME = new OEBasketAttributeDataID(OE_DOMAIN, OEMessageInfo.szOE_USER_NAME);

    //
    // Symbol analytics
    //
    public static final OEBasketAttributeDataID LAST_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 116); // last
    /**
     * BID_PRICE carries 35 and ASK_PRICE 34, the same numbers as SETTLEMENTCURRENCY (35) and
     * CLEARINGBROKER (34) in the basket domain. Only the domain, 2 versus 0, tells them apart, so
     * code matching columns must compare both parts.
     */
    public static final OEBasketAttributeDataID BID_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 35); // bid
    public static final OEBasketAttributeDataID ASK_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 34); // ask
    public static final OEBasketAttributeDataID MID_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3851); // mid
    /**
     * Analytics numbers are neither ordered nor contiguous, so there is no next free number as in
     * the basket domain; a new analytics column takes its own field id, which must not repeat one
     * already in this group.
     */
    public static final OEBasketAttributeDataID OPEN_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 111); // open
    public static final OEBasketAttributeDataID HIGH_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 104); // high
    public static final OEBasketAttributeDataID LOW_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 108); // low
    public static final OEBasketAttributeDataID PCLOSE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 121); // previous close
    public static final OEBasketAttributeDataID LAST_PLUS_PRICE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 202); // last plus
    public static final OEBasketAttributeDataID NET = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3845); // net change
    public static final OEBasketAttributeDataID NET_PLUS = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3865); // net change plus
    public static final OEBasketAttributeDataID TICK_INCREMENT = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3888); // tick increment
    public static final OEBasketAttributeDataID TICK_VALUE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 1804); // tick value
    /**
     * This is the only analytics number taken from another class rather than written as a literal;
     * its value must differ from every literal in this group, or two analytics columns would share
     * a pair.
     */
    public static final OEBasketAttributeDataID COMPANY_POSITION = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, CustomerFieldID.COMPANY_POSITION_FIELD_ID); // company position
    public static final OEBasketAttributeDataID EXCHANGE_NAME = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 61736); // exchange description
    public static final OEBasketAttributeDataID EXCHANGE_CODE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3881); // exchange code
    public static final OEBasketAttributeDataID EXCHANGE_NUM = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3896); // exchange number
    public static final OEBasketAttributeDataID SYMBOL_DESC = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3852); // symbol name
    public static final OEBasketAttributeDataID RENTAZO_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3883); // symbol id
    public static final OEBasketAttributeDataID RIC_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3882); // RIC
    public static final OEBasketAttributeDataID FIGI_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 4152); // FIGI
    public static final OEBasketAttributeDataID BLOOMBERG_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3889); // Bloomberg
    public static final OEBasketAttributeDataID CUSIP_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 135); // CUSIP
    public static final OEBasketAttributeDataID SEDOL_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 134); // SEDOL
    public static final OEBasketAttributeDataID ISIN_SYMBOL = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 137); // ISIN
    public static final OEBasketAttributeDataID SSX_RESTRICTION = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 1800); // short sale restriction
    public static final OEBasketAttributeDataID SSX_TEST = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3923); // short sale test
    public static final OEBasketAttributeDataID QUOTE_STATE = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 1799); // quote state
    public static final OEBasketAttributeDataID COUNTRY_FLAG = new OEBasketAttributeDataID(ANALYTIC_DOMAIN, 3921); // country flag

    /**
     * Private and empty, so the class cannot be instantiated from outside; all access goes through
     * the static fields.
     */
    private BasketConstants() {
    }
}
