package com.rentazo.fa.resources;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.field.format.ConfigureDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.DecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.DecimalOnlyUniversalNumberFormatLoader;
import com.rentazo.fa.data.tm.field.format.DefaultFormatLoader;
import com.rentazo.fa.data.tm.field.format.MultiPrecisionDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.NoDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.PercentNumberFormatLoader;
import com.rentazo.fa.data.tm.field.format.RoundDownNoDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.RoundPercentFormatLoader;
import com.rentazo.fa.data.tm.field.format.SimpleDateFormatLoader;
import com.rentazo.fa.data.tm.field.format.StrictRoundDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.UniversalNumberFormatLoader;
import com.rentazo.fa.data.tm.format.SideFormat;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.resources.oe.options.OptionsTicketBundle;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Shared field resources: number, date and side format loaders, plus localized column-header
 * labels. Every label is looked up once, during static initialization, and then held in a static
 * final field. A locale change after this class is first used does not update the labels.
 */
public class FieldIDBundle extends ClassResourceBundle {

    /**
     * These handlers must stay above every constant that calls getString on them. Java runs static
     * initializers in textual order, so a label declared above its handler would see null and fail
     * class initialization with a NullPointerException.
     */
    private static final ResourceHandler NEO_STRINGS =
            Resource.getResource(IdeaLinkBundle.class);    private static final ResourceHandler TM_STRINGS =
            Resource.getResource(TradeManagerLangBundle.class);
    private static final ResourceHandler OPTIONS_STRINGS =
            Resource.getResource(OptionsTicketBundle.class);
    //this section defines common formats for use in the high level definition of the field bundle

    public static final StrictRoundDecimalFormatLoader strictDecimalFormat = new StrictRoundDecimalFormatLoader();
    /**
     * Each format loader is one static instance. Every field definition that names a loader uses
     * that same object, so changing a loader here changes every column that uses it.
     */
    public static final DecimalFormatLoader decimalFormat = new DecimalFormatLoader();
    public static final UniversalNumberFormatLoader universalNumberFormat = new UniversalNumberFormatLoader();
    public static final DecimalOnlyUniversalNumberFormatLoader universalNumberFormatDecimalOnly = new DecimalOnlyUniversalNumberFormatLoader();
    public static final NoDecimalFormatLoader noDecimalFormat = new NoDecimalFormatLoader();
    public static final MultiPrecisionDecimalFormatLoader MULTI_PRECISION_DECIMAL_FORMAT = new MultiPrecisionDecimalFormatLoader();
    /**
     * This differs from MULTI_PRECISION_DECIMAL_FORMAT only by the true constructor argument.
     */
    public static final MultiPrecisionDecimalFormatLoader MULTI_PRECISION_DECIMAL_FRACTIONAL_FORMAT = new MultiPrecisionDecimalFormatLoader(true);
    public static final RoundDownNoDecimalFormatLoader roundDownNoDecimalFormat = new RoundDownNoDecimalFormatLoader();
    public static final RoundPercentFormatLoader roundPercentFormat = new RoundPercentFormatLoader();
    /**
     * The 12-hour patterns use "hh" with the "a" marker, and the 24-hour patterns use "HH". For
     * example, 2:05:09 in the afternoon is "14:05:09" under "HH:mm:ss" and "02:05:09 PM" under
     * "hh:mm:ss a", with the marker text depending on locale. "M/d" does not zero-pad single-digit
     * months and days, and "yy" keeps only two year digits.
     */
    public static final ConfigureDecimalFormatLoader configureDecimalFormat = new ConfigureDecimalFormatLoader();    public static final SimpleDateFormatLoader dateTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss M/d/yy");
    public static final SimpleDateFormatLoader dateTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a M/d/yy");
    /**
     * This pattern text is identical to dateTime24HourFormat and contains no zone letter. Nothing
     * in the pattern itself marks the output as GMT.
     */
    public static final SimpleDateFormatLoader gmtDateTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss M/d/yy");
    public static final SimpleDateFormatLoader gmtDateTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a M/d/yy");
    public static final SimpleDateFormatLoader time24HourFormat = new SimpleDateFormatLoader("HH:mm:ss");
    public static final SimpleDateFormatLoader time12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a");
    /**
     * This pattern is the same as time24HourFormat, held as a separate instance.
     */
    public static final SimpleDateFormatLoader gmtTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss");
    public static final SimpleDateFormatLoader gmtTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a");    public static final PercentNumberFormatLoader percentFormat = new PercentNumberFormatLoader();
    /**
     * This is built with the same no-argument constructor as percentFormat but is a distinct
     * object.
     */
    public static final PercentNumberFormatLoader percentFormat1 = new PercentNumberFormatLoader();

    public static final DefaultFormatLoader SIDE_FORMAT = new DefaultFormatLoader(SideFormat.class);

    public static final String DEFAULT_CB_FORMATTER = "";
    public static final String DELIMETER = "~";
    public static final String DASH = "-";
    /**
     * MINUS has the same text as DASH. Both are compile-time constant literals, so they are
     * interned, and DASH == MINUS is true. Code cannot tell them apart by value or by reference.
     */
    public static final String MINUS = "-";
    public static final String OPEN_PARENTHESES = "(";
    public static final String CLOSE_PARENTHESES = ")";
    public static final String EMPTY = "";

    // labels for column headers (per locale overrideable)
    public static final String SYMBOL_STRING = NEO_STRINGS.getString("FB_Symbol_Title");    public static final String SYMBOL_DISPLAY_STRING = NEO_STRINGS.getString("FB_SymbolDisplay_Title");    public static final String LAST_STRING = NEO_STRINGS.getString("FB_Last_Title");    public static final String LAST_PLUS_STRING = NEO_STRINGS.getString("FB_Last_Plus_Title");    public static final String HIGH_FIELD_STRING = NEO_STRINGS.getString("FB_High");    public static final String LOW_FIELD_STRING = NEO_STRINGS.getString("FB_Low");    public static final String NET_STRING = NEO_STRINGS.getString("FB_Net_Title");    public static final String COLOR_PACK = NEO_STRINGS.getString("FB_Color_Pack");    public static final String BID_STRING = NEO_STRINGS.getString("FB_Bid_Title");    public static final String ASK_STRING = NEO_STRINGS.getString("FB_Ask_Title");    public static final String HIGH_STRING = NEO_STRINGS.getString("FB_High_Title");    public static final String LOW_STRING = NEO_STRINGS.getString("FB_Low_Title");    public static final String VOLUME_STRING = NEO_STRINGS.getString("FB_Volume_Title");    public static final String ASIZE_STRING = NEO_STRINGS.getString("FB_ASize_Title");    public static final String BSIZE_STRING = NEO_STRINGS.getString("FB_BSize_Title");    public static final String BS_TOTAL_STRING = NEO_STRINGS.getString("FB_BS_Total_Title");    public static final String AS_TOTAL_STRING = NEO_STRINGS.getString("FB_AS_Total_Title");    public static final String LSIZE_STRING = NEO_STRINGS.getString("FB_LSize_Title");    public static final String HELD_STRING = NEO_STRINGS.getString("FB_Held");    public static final String LIMIT_UP_STRING = NEO_STRINGS.getString("FB_Limit_Up_Title");    public static final String LIMIT_DOWN_STRING = NEO_STRINGS.getString("FB_Limit_Down_Title");    public static final String BSAS_STRING = NEO_STRINGS.getString("FB_BSxAS_Title");    public static final String PCLOSE_STRING = NEO_STRINGS.getString("FB_PClose_Title");    public static final String STOP_PRICE_STRING = NEO_STRINGS.getString("FB_Stop_Price_Title");    public static final String ENTRY_PRICE_STRING = NEO_STRINGS.getString("FB_Entry_Price_Title");    public static final String OPEN_STRING = NEO_STRINGS.getString("FB_Open_Title");    public static final String TICKVOLUME_STRING = NEO_STRINGS.getString("FB_TickVolume_Title");    public static final String NETCHANGEPERCENT_STRING = NEO_STRINGS.getString("FB_NetChangePercent_Title");    public static final String NETCHANGEPERCENTPLUS_STRING = NEO_STRINGS.getString("FB_NetChangePercentPlus_Title");    public static final String RANGEPERCENT_STRING = NEO_STRINGS.getString("FB_RangePercent_Title");    public static final String QUOTETREND_STRING = NEO_STRINGS.getString("FB_QuoteTrend_Title");    public static final String TRAJECTORY_STRING = NEO_STRINGS.getString("FB_Trajectory_Title");    public static final String CHANGEOPPERCENT_STRING = NEO_STRINGS.getString("FB_ChangeOPPercent_Title");    public static final String NETOPEN_STRING = NEO_STRINGS.getString("FB_NetOpen_Title");    public static final String EXCHANGE_STRING = NEO_STRINGS.getString("FB_Exchange_Title");    public static final String NAME_STRING = NEO_STRINGS.getString("FB_Name_Title");    public static final String MID_STRING = NEO_STRINGS.getString("FB_Mid_Title");    public static final String MEAN_STRING = NEO_STRINGS.getString("FB_Mean_Title");    public static final String CASK_STRING = NEO_STRINGS.getString("FB_CAsk_Title");    public static final String CBID_STRING = NEO_STRINGS.getString("FB_CBid_Title");    public static final String CMID_STRING = NEO_STRINGS.getString("FB_CMid_Title");    public static final String MINSINCEOPEN_STRING = NEO_STRINGS.getString("FB_MinSinceOpen_Title");    public static final String OPEN_TIME_STRING = NEO_STRINGS.getString("FB_OpenTime_Title");    public static final String CLOSE_TIME_STRING = NEO_STRINGS.getString("FB_CloseTime_Title");    public static final String OPEN_DATE_TIME_STRING = NEO_STRINGS.getString("FB_OpenDateTime_Title");    public static final String CLOSE_DATE_TIME_STRING = NEO_STRINGS.getString("FB_CloseDateTime_Title");
    /**
     * The per-locale labels follow one key pattern, "FB_<Name>_Title", read from the
     * IdeaLinkBundle handler. A few labels, such as HIGH_FIELD_STRING, use a key without the
     * "_Title" suffix, so they are separate entries from HIGH_STRING and LOW_STRING.
     */
    public static final String VOLAVEPERCENT_STRING = NEO_STRINGS.getString("FB_VolAvePercent_Title");
    public static final String VOLAVEPERCENTW_STRING = NEO_STRINGS.getString("FB_VolAvePercentWeighted_Title");    public static final String CUSIP_STRING = NEO_STRINGS.getString("FB_Cusip_Title");
    public static final String FIGI_STRING = NEO_STRINGS.getString("FB_Figi_Title");
    public static final String SEDOL_STRING = NEO_STRINGS.getString("FB_Sedol_Title");    public static final String ISIN_STRING = NEO_STRINGS.getString("FB_Isin_Title");    public static final String OPENI_STRING = NEO_STRINGS.getString("FB_OpenI_Title");    public static final String TOTALDFLOW_STRING = NEO_STRINGS.getString("FB_TotalDFlow_Title");    public static final String TOTALVOL_STRING = NEO_STRINGS.getString("FB_TotalVol_Title");    public static final String VWAP_STRING = NEO_STRINGS.getString("FB_VWAP_Title");    public static final String SPREAD_RATIOS_STRING = NEO_STRINGS.getString("FB_SPREAD_RATIOS_Title");    public static final String TRADE_MCENTER_STRING = NEO_STRINGS.getString("FB_TradeMCenter_Title");    public static final String BID_MCENTER_STRING = NEO_STRINGS.getString("FB_BidMCenter_Title");    public static final String ASK_MCENTER_STRING = NEO_STRINGS.getString("FB_AskMCenter_Title");    public static final String FORMT_STRING = NEO_STRINGS.getString("FB_FormT_Title");    public static final String FORMT_SIZE_STRING = NEO_STRINGS.getString("FB_FormTSize_Title");    public static final String FORMT_SIZE_F_STRING = NEO_STRINGS.getString("FB_FormTSize_F_Title");    public static final String FORMT_NET_STRING = NEO_STRINGS.getString("FB_FormTNet_Title");    public static final String EXCHANGE_CODE_STRING = NEO_STRINGS.getString("FB_ExchangeCode_Title");    public static final String EXCHANGE_NUM_STRING = NEO_STRINGS.getString("FB_ExchangeNum_Title");
    public static final String PRIMARY_LISTING_STRING = NEO_STRINGS.getString("FB_PrimaryListing_Title");    public static final String ISSUER_STRING = NEO_STRINGS.getString("FB_Issuer_Title");    public static final String BBG_UNDERLIER_ISSUER_STRING = NEO_STRINGS.getString("FB_BBGUndelierIssuer_Title");    public static final String TICKVALUE_STRING = NEO_STRINGS.getString("FB_TickValue_Title");    public static final String EZBORROW_STRING = NEO_STRINGS.getString("FB_EZBorrow_Title");
    /**
     * These two constants break the "_STRING" naming pattern but are built the same way as the
     * other labels.
     */
    public static final String P_TRADE_LOT_SIZE = NEO_STRINGS.getString("FB_TradeLotSize_Title");
    public static final String P_ROUND_LOT_SIZE = NEO_STRINGS.getString("FB_RoundLotSize_Title");
    public static final String THEORETICAL_OPEN_PRICE_STRING = NEO_STRINGS.getString("FB_TheoreticalOpenPrice_Title");

    public static final String ECN_TRADE_STRING = NEO_STRINGS.getString("FB_ECNTrade_Title");    public static final String ECN_SIZE_STRING = NEO_STRINGS.getString("FB_ECNSize_Title");    public static final String ECN_VOL_STRING = NEO_STRINGS.getString("FB_ECNVolume_Title");    public static final String CURRENCY_STRING = NEO_STRINGS.getString("FB_Currency_Title");    public static final String BLA_STRING = NEO_STRINGS.getString("FB_Bloomberg_Title");    public static final String RIC_STRING = NEO_STRINGS.getString("FB_RIC_Title");    public static final String RENTAZO_ID_STRING = NEO_STRINGS.getString("FB_RENTAZO_Title");    public static final String GL_STRING = NEO_STRINGS.getString("FB_GL_Title");    public static final String DATAFEED_TICKER_STRING = NEO_STRINGS.getString("FB_DFT_Title");    public static final String MD_SOURCE_STRING = NEO_STRINGS.getString("FB_MDSource_Title");

    public static final String TICK_INCREMENT_STRING = NEO_STRINGS.getString("FB_TickIncrement_Title");    public static final String AUCTION_STRING = NEO_STRINGS.getString("FB_Auction_Title");    public static final String TICK_INCR_ID_STRING = NEO_STRINGS.getString("FB_TickIncrID_Title");    public static final String CME_PRICE_MULTIPLIER_STRING = NEO_STRINGS.getString("FB_CME_Price_Multiplier_Title");    public static final String CME_STRIKE_PRICE_MULTIPLIER_STRING = NEO_STRINGS.getString("FB_CME_Strike_Price_Multiplier_Title");    public static final String BROKER_BUY_STRING = NEO_STRINGS.getString("FB_BrokerBuy_Title");    public static final String BROKER_SELL_STRING = NEO_STRINGS.getString("FB_BrokerSell_Title");
    //portions of field strings
    public static final String CHANGE = NEO_STRINGS.getString("Change_Str");    public static final String CANCEL = NEO_STRINGS.getString("Cancel_Str");    public static final String PRETRADE_ALERT =  TM_STRINGS.getString("tm.pretrade.shortdescription");    public static final String PARENT_ID_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.parent.id");
    /**
     * Reading OrderEntryStrings.resourceHandler here initializes the OrderEntryStrings class as
     * part of this class's own static initialization.
     */
    public static final String PAIR_ID_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.pair.id");
    public static final String PAIR_SYMBOL_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.pair.symbol");
    /**
     * This label is a fixed literal, not a resource lookup. It reads the same in every locale,
     * unlike the labels around it.
     */
    public static final String MLS_LEG_ID_STRING = "MLS Leg ID";
    public static final String TARGET_ACCEPT = TM_STRINGS.getString("tm.target.accept");
    public static final String TARGET_CANCEL = TM_STRINGS.getString("tm.target.cancel");
    public static final String TARGET_MODIFY = TM_STRINGS.getString("tm.target.modify");
    public static final String TARGET_MOD_TIME = TM_STRINGS.getString("tm.target.modify.timestamp");
    public static final String TARGET_MOD_TIME_DATE = TM_STRINGS.getString("tm.target.modify.timestamp.date");
    /**
     * This key comes from the order-entry resources, even though it sits among the Trade Manager
     * target labels.
     */
    public static final String CHANGE_INSTRUCTIONS = OrderEntryStrings.resourceHandler.getString("target.field.change.info");
    public static final String CHANNEL = TM_STRINGS.getString("tm.column.channel");
    public static final String CLEARING_BROKER = TM_STRINGS.getString("tm.clearing.broker");
    public static final String SETTLEMENT_CURRENCY = TM_STRINGS.getString("tm.settlement.currency");

    public static final String EXPIRE = TM_STRINGS.getString("tm.expire");
    public static final String ORDER_EXPIRE = TM_STRINGS.getString("tm.order.expire");
    public static final String ORDER_EXPIRE_DATETIME_END = TM_STRINGS.getString("tm.order.expire.datetime.end");
    /**
     * This label uses NEO_STRINGS, which is declared at the top of the class. Its position after
     * the Trade Manager block does not affect initialization order.
     */
    public static final String CURRENT_VOLATILITY_STRING = NEO_STRINGS.getString("FB_CurrentVolatility_Title");

}
