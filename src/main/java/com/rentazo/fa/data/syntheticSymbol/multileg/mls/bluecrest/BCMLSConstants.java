/*
 * Shared names, labels and defaults for a multi-leg spread destination. Most string values do
 * double duty: BCMLSSpread and BCMLSLegAttributes use them as JSON property names, and
 * BCMLSDestProvider uses them as attribute keys on a MultiLegSpread. BCMLSDestProvider implements
 * this interface, so it reads every name unqualified. The numeric defaults fill in decimals, tick
 * size and rounding precision, and the last group lists the legging choices.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSConstants;

public interface BCMLSConstants extends MLSConstants
{
    public static final String MLS_DEST_NAME = "GEL-RV";
    public static final String YIELD_PROVIDER_NAME = "Bluecrest";
    public static final int YIELD_PROVIDER_ID = 196;
    /**
     * The two strategy names are the exact text returned by getStrategyNames and matched in
     * getStrategyFullClassName; they must stay compile-time constants because that method uses
     * them as switch case labels.
     */
    public static final String BLUECREST_TYPE_DIFFERENCE = "Difference";
    public static final String BLUECREST_TYPE_YIELD_DIFFERENCE = "Yield Difference";

    public static final String BUY = "BUY";
    public static final String SELL = "SELL";
    public static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
    public static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;
            
            
    public static final int DEFAULT_SIZE = 1;
    public static final int MIN_SIZE = 0;
    public static final int MAX_SIZE = 10000000;

    public static final String EIE_PRODUCT_VERSION = "Product Version";
    public static final String EIE_EMS_NAME = "OMS/EMS Name";
    public static final String EIE_EMS_VERSION = "OMS/EMS Version";
    public static final String EIE_SEQ_NO = "Seq No.";
    public static final String EIE_NUM_ORDERS = "Total Num Orders";

    public static final String EIE_SPREAD_FORMULA = "Spread Formula";
    public static final String EIE_SPREAD_LIMIT = "Spread Limit";
    public static final String EIE_MLSID = "MLS ID";

    public static final String EIE_POSITION = "Position";
    
    public static final String SPREAD_LIMIT_PRICE_LABEL = "Price";

    public static final String SUPPRESS_HEAD_QTYS = "SuppressHeadQtys";
    public static final String EXPIRE = "Expire";
    public static final String TRADE_TYPE = "TRADE_TYPE";
    
    
    public static final String ORDER_QTY = "Order Qty";
    public static final String ORDER_SIDE = "Order_Side";
    public static final String ORDER_PRICE = "Order_Price";
    
    /**
     * These four keys name spread-level attributes; BASE_CCY and PRICE_ROUNDING also serve as the
     * JSON names bound by setBaseCcy and setRounding in BCMLSSpread.
     */
    public static final String BASE_CCY = "Base_Ccy";   
    public static final String TICK_SIZE = "Tick_Size";   
    public static final String DECIMALS = "Decimals";   
    public static final String PRICE_ROUNDING = "Rounding";
    
    /**
     * Copied into TermsConfig.mathRoundingPrecision by initTermsConfig.
     */
    public static final int MATH_PRECISION = 10;
    /**
     * Boxed, because it is stored as an attribute value and passed as the fallback to
     * toIntegerValue; initTermsConfig unboxes it into config.decimals.
     */
    public static final Integer DEFAULT_DECIMALS = 4;
    /**
     * Written as the TICK_SIZE attribute, used as the fallback when a tick size string is
     * converted, and turned into the TermsConfig tick increment.
     */
    public static final Double DEFAULT_TICK_SIZE = 0.0001;


    public static final String EIE_REGION = "MLS Region";       // e.g. EMEA or NA
    public static final String REGION = "Region";       // e.g. EMEA or NA
    
    public static final String REGION_EMEA = "EMEA";            
    public static final String REGION_NA = "NA";            

    /**
     * Per-leg keys: the JSON setters in BCMLSLegAttributes use these values as property names, and
     * toMultiLegSpread stores each leg under the same text with a leg index.
     */
    public static final String LEG_SYMBOL = "SYMBOL";
    public static final String LEG_SYMBOL_SUBSCRIBE = "SymbolSubscribe";
    public static final String LEG_SYMBOL_DISPLAY = "SymbolDisplay";
    public static final String LEG_QTY = "Qty";
    public static final String LEG_SIDE = "Side";
    public static final String LEG_INSTRUMENT_TYPE = "InstrumentType";
    public static final String LEG_CCY = "Ccy";
    public static final String LEG_QTY_RATIO_NAME = "Qty Ratio";
    /**
     * The leg quantity ratio has two spellings: this one ("Ratio") is both the JSON name and the
     * attribute key, while LEG_QTY_RATIO_NAME is separate text.
     */
    public static final String LEG_QTY_RATIO_MLS = "Ratio";
    /**
     * LEG_PRICE_RATIO and EIE_LEG_PRICE_RATIO hold the same text, so they name the same attribute;
     * a String switch can use only one of them as a case label, since duplicate labels do not
     * compile.
     */
    public static final String LEG_PRICE_RATIO = "Price Ratio";
    public static final String EIE_LEG_PRICE_RATIO = "Price Ratio";
    public static final String FX_RATE_NAME = "FxRate";
    public static final String FX_RATE_LABEL = "FX Rate";
    /**
     * The MLS spelling is the JSON name and attribute key for a leg's FX rate; FX_RATE_NAME and
     * FX_RATE_LABEL are different text.
     */
    public static final String FX_RATE_MLS = "FX_Rate";
    public static final String FX_RATE_PCLOSE= "PClose";    
    public static final String FX_RATE_LAST_PLUS = "Last+";    
    public static final String LEG_REF_ID_NAME = "RefID";
    public static final String LEG_REF_ID_MLS = "Ref_ID";
    public static final String SUB_ACCOUNT = "SubAccount";
    public static final String SUB_ACCOUNT_MLS = "Sub_Acct";
    public static final String MEMO = "Memo";
    public static final String CUSTOM_TEXT1 = "CustText1";
    public static final String CUSTOM_TEXT2 = "CustText2";
    public static final String CUSTOM_TEXT3 = "CustText3";
    
    /**
     * Each pair here shares its text. The JSON name for leg-out ticks on BCMLSSpread is the
     * separate literal "Leg_Out_Ticks".
     */
    public static final String LEG_OUT_TICKS = "Leg Out Ticks";
    public static final String EIE_LEG_OUT_TICKS = "Leg Out Ticks";
    public static final String MANAGE_LEGGING = "Manage Legging";
    public static final String EIE_MANAGE_LEGGING = "Manage Legging";
    
    /**
     * AGGRESS_IMMEDIATELY is the value used when no legging choice is given, both in
     * toMultiLegSpread and in convertStringToAttrValue.
     */
    public static final String AGGRESS_IMMEDIATELY = "Aggress Immediately";
    public static final String STOP_LOSS_TIME_LIMIT = "Stop Loss w/ Time Limit";
    public static final String STOP_LOSS = "Stop Loss Only";
    public static final String TIME_LIMIT = "Time Limit Only";
    /**
     * The two arrays correspond by position, so both must keep the same length and order: "1" goes
     * with AGGRESS_IMMEDIATELY and "4" with TIME_LIMIT.
     */
    public static final String[] MANAGE_LEGGING_OE_VALUES = { "1", "2", "3", "4" };
    public static final String[] MANAGE_LEGGINGS = { AGGRESS_IMMEDIATELY, STOP_LOSS_TIME_LIMIT, STOP_LOSS, TIME_LIMIT };
}
