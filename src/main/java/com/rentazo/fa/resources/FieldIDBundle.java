/*
 * Builds a table of column metadata for market-data, option, IOI, news and time-and-sales fields,
 * together with shared formatter loaders and display strings. Titles are read from resource
 * handlers as the class loads. loadObjects then writes six group entries, each a '~'-joined list
 * of field keys, and for each field a component list plus one value per component, stored under
 * the field key with the component name appended. The object table is one static Hashtable shared
 * by every instance. The constructor and setNegativeSignForFormatters change the static formatter
 * loaders in place. loadObjects ends by setting the strict decimal digits and passing
 * TMFieldProperties to copyProperties.
 */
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
import com.rentazo.fa.data.NumberFormatUtil;
import java.util.Hashtable;
import java.util.TimeZone;
import com.rentazo.fa.data.ASTotalOptionsAD;
import com.rentazo.fa.data.AlternateIDAD;
import com.rentazo.fa.data.AskMarketCenterAD;
import com.rentazo.fa.data.BSTotalOptionsAD;
import com.rentazo.fa.data.BSxASTotalAD;
import com.rentazo.fa.data.BidAskSizeAD;
import com.rentazo.fa.data.BidMarketCenterAD;
import com.rentazo.fa.data.BooleanAD;
import com.rentazo.fa.data.CMEPriceMultiplierAD;
import com.rentazo.fa.data.CMEStrikePriceMultiplierAD;
import com.rentazo.fa.data.CMidAD;
import com.rentazo.fa.data.CallPutAD;
import com.rentazo.fa.data.CloseDateTimeAD;
import com.rentazo.fa.data.CloseTimeAD;
import com.rentazo.fa.data.ColorAD;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.ContrSizeDblAD;
import com.rentazo.fa.data.ContrUnitsAD;
import com.rentazo.fa.data.CountryCodeAD;
import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.DaysToExpireAD;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.ExchangeCodeAD;
import com.rentazo.fa.data.ExchangeDescriptionAD;
import com.rentazo.fa.data.ExchangeNumberAD;
import com.rentazo.fa.data.ExpectedVolumeAD;
import com.rentazo.fa.data.ExpireDateAD;
import com.rentazo.fa.data.ExtendedSymTypeAD;
import com.rentazo.fa.data.FirstNoticeDateAD;
import com.rentazo.fa.data.FormTNetAD;
import com.rentazo.fa.data.FutureSpreadAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.InstTypeAD;
import com.rentazo.fa.data.LSizeAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.LotAD;
import com.rentazo.fa.data.MLSMidsAD;
import com.rentazo.fa.data.MeanAD;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.NetAD;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NetChangePercentPlusAD;
import com.rentazo.fa.data.NetOpenAD;
import com.rentazo.fa.data.OIFieldSubscriber;
import com.rentazo.fa.data.OpenChangePercentAD;
import com.rentazo.fa.data.OpenDateTimeAD;
import com.rentazo.fa.data.OpenTimeAD;
import com.rentazo.fa.data.OptionExerciseTypeAD;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.PremMultAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.PriceBaseAD;
import com.rentazo.fa.data.QuoteTrendAD;
import com.rentazo.fa.data.RangePercentAD;
import com.rentazo.fa.data.RemainingVolumeAD;
import com.rentazo.fa.data.StratTypeAD;
import com.rentazo.fa.data.StrategyDescAD;
import com.rentazo.fa.data.StrikeMultAD;
import com.rentazo.fa.data.StrikePriceAD;
import com.rentazo.fa.data.StrikeQtyAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolDisplayAD;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.data.TickIncrIdAD;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.TradeMarketCenterAD;
import com.rentazo.fa.data.TrajectoryAD;
import com.rentazo.fa.data.UDSNameAD;
import com.rentazo.fa.data.UnderlyerAD;
import com.rentazo.fa.data.VWAPriceAD;
import com.rentazo.fa.data.ValueOnePointAD;
import com.rentazo.fa.data.VolAvePer15MinProfileAD;
import com.rentazo.fa.data.VolAvePer20AD;
import com.rentazo.fa.data.VolumAD;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCTDBondAD;
import com.rentazo.fa.data.oc.fields.CurrentVolatiltyAD;
import com.rentazo.fa.data.oc.fields.DeltaAD;
import com.rentazo.fa.data.oc.fields.GammaAD;
import com.rentazo.fa.data.oc.fields.ImpliedVolatilityAD;
import com.rentazo.fa.data.oc.fields.IntrinsicValueAD;
import com.rentazo.fa.data.oc.fields.LambdaAD;
import com.rentazo.fa.data.oc.fields.OPTVAD;
import com.rentazo.fa.data.oc.fields.RhoAD;
import com.rentazo.fa.data.oc.fields.TVPAD;
import com.rentazo.fa.data.oc.fields.TheoreticalValueAD;
import com.rentazo.fa.data.oc.fields.ThetaAD;
import com.rentazo.fa.data.oc.fields.VegaAD;
import com.rentazo.fa.data.tm.field.TMFieldProperties;
import com.rentazo.fa.data.tm.field.UpdateHint;
import com.rentazo.fa.data.ts.TSPeriodAD;

/**
 * Extends ClassResourceBundle, overriding its object-table accessors and loadObjects. Every loader
 * and string below is static, so it exists before any instance is built and is shared by all
 * instances.
 */
public class FieldIDBundle extends ClassResourceBundle {

    /**
     * Static fields are initialized in textual order, so these handlers must stay declared above
     * every constant that calls getString on them. If they were moved lower, those constants would
     * call a null handler and class loading would fail with a NullPointerException. TM_STRINGS,
     * declared on this same line, supplies the TradeManager labels further down.
     */
    private static final ResourceHandler NEO_STRINGS =
            Resource.getResource(IdeaLinkBundle.class);    private static final ResourceHandler TM_STRINGS =
            Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Read only once in this class, for UNDERLIER_POS_TITLE. Like the other handlers, it must stay
     * above that use.
     */
    private static final ResourceHandler OPTIONS_STRINGS =
            Resource.getResource(OptionsTicketBundle.class);
    //this section defines common formats for use in the high level definition of the field bundle

    public static final StrictRoundDecimalFormatLoader strictDecimalFormat = new StrictRoundDecimalFormatLoader();
    /**
     * Each loader here is one shared instance. The constructor and setNegativeSignForFormatters
     * change their settings in place, so code holding one of these fields sees the change at once.
     */
    public static final DecimalFormatLoader decimalFormat = new DecimalFormatLoader();
    public static final UniversalNumberFormatLoader universalNumberFormat = new UniversalNumberFormatLoader();
    public static final DecimalOnlyUniversalNumberFormatLoader universalNumberFormatDecimalOnly = new DecimalOnlyUniversalNumberFormatLoader();
    public static final NoDecimalFormatLoader noDecimalFormat = new NoDecimalFormatLoader();
    /**
     * Both multi-precision loaders come from the same class; the second is built with its boolean
     * argument set to true. setNegativeSignForFormatters does not touch either of them, so they
     * keep their own negative affixes.
     */
    public static final MultiPrecisionDecimalFormatLoader MULTI_PRECISION_DECIMAL_FORMAT = new MultiPrecisionDecimalFormatLoader();
    public static final MultiPrecisionDecimalFormatLoader MULTI_PRECISION_DECIMAL_FRACTIONAL_FORMAT = new MultiPrecisionDecimalFormatLoader(true);
    /**
     * Gets its negative prefix and suffix from setNegativeSignForFormatters, like the decimal
     * loaders above.
     */
    public static final RoundDownNoDecimalFormatLoader roundDownNoDecimalFormat = new RoundDownNoDecimalFormatLoader();
    public static final RoundPercentFormatLoader roundPercentFormat = new RoundPercentFormatLoader();
    /**
     * configureDecimalFormat takes part in the negative-sign switch. The date-time loader that
     * starts later on this line uses the 24-hour HH letters with no AM/PM marker, while its
     * 12-hour twin on the next line uses hh and the a marker.
     */
    public static final ConfigureDecimalFormatLoader configureDecimalFormat = new ConfigureDecimalFormatLoader();    public static final SimpleDateFormatLoader dateTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss M/d/yy");
    public static final SimpleDateFormatLoader dateTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a M/d/yy");
    /**
     * Uses the same pattern as dateTime24HourFormat. The only difference set in this class is the
     * GMT time zone that the constructor gives it; the 12-hour GMT loader below differs from its
     * local twin in the same way.
     */
    public static final SimpleDateFormatLoader gmtDateTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss M/d/yy");
    public static final SimpleDateFormatLoader gmtDateTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a M/d/yy");
    /**
     * Time-only counterparts of the date-time loaders, in 24-hour and 12-hour forms. The two gmt
     * variants two lines down again differ from these only by the zone the constructor assigns.
     */
    public static final SimpleDateFormatLoader time24HourFormat = new SimpleDateFormatLoader("HH:mm:ss");
    public static final SimpleDateFormatLoader time12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a");
    public static final SimpleDateFormatLoader gmtTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss");
    /**
     * percentFormat, declared at the end of this line, and percentFormat1 on the next are two
     * instances of one loader class, so each can hold its own digit count. The constructor fixes
     * the first at two fraction digits and the second at one. Both take the negative style from
     * setNegativeSignForFormatters, with a percent sign added after the suffix.
     */
    public static final SimpleDateFormatLoader gmtTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a");    public static final PercentNumberFormatLoader percentFormat = new PercentNumberFormatLoader();
    public static final PercentNumberFormatLoader percentFormat1 = new PercentNumberFormatLoader();

    /**
     * Built from the SideFormat class. Unlike the numeric loaders, it receives no negative-sign or
     * digit settings anywhere in this class.
     */
    public static final DefaultFormatLoader SIDE_FORMAT = new DefaultFormatLoader(SideFormat.class);

    /**
     * Empty string, the same value as EMPTY further down.
     */
    public static final String DEFAULT_CB_FORMATTER = "";
    /**
     * Holds the same character that loadObjects uses to join group lists and component lists, and
     * that FIELD_VARIABLES uses. A caller can split a stored list on this value to get the keys
     * back, but only while no title text contains '~' itself.
     */
    public static final String DELIMETER = "~";
    /**
     * DASH and MINUS hold the same one-character text. setNegativeSignForFormatters writes its own
     * "-" literal and does not use either constant.
     */
    public static final String DASH = "-";
    public static final String MINUS = "-";
    /**
     * The same characters that setNegativeSignForFormatters uses as negative prefix and suffix
     * when parentheses are chosen. That method writes literals rather than these constants.
     */
    public static final String OPEN_PARENTHESES = "(";
    public static final String CLOSE_PARENTHESES = ")";
    public static final String EMPTY = "";

    // labels for column headers (per locale overrideable)
    public static final String SYMBOL_STRING = NEO_STRINGS.getString("FB_Symbol_Title");    public static final String SYMBOL_DISPLAY_STRING = NEO_STRINGS.getString("FB_SymbolDisplay_Title");    public static final String LAST_STRING = NEO_STRINGS.getString("FB_Last_Title");    public static final String LAST_PLUS_STRING = NEO_STRINGS.getString("FB_Last_Plus_Title");    public static final String HIGH_FIELD_STRING = NEO_STRINGS.getString("FB_High");    public static final String LOW_FIELD_STRING = NEO_STRINGS.getString("FB_Low");    public static final String NET_STRING = NEO_STRINGS.getString("FB_Net_Title");    public static final String COLOR_PACK = NEO_STRINGS.getString("FB_Color_Pack");    public static final String BID_STRING = NEO_STRINGS.getString("FB_Bid_Title");    public static final String ASK_STRING = NEO_STRINGS.getString("FB_Ask_Title");    public static final String HIGH_STRING = NEO_STRINGS.getString("FB_High_Title");    public static final String LOW_STRING = NEO_STRINGS.getString("FB_Low_Title");    public static final String VOLUME_STRING = NEO_STRINGS.getString("FB_Volume_Title");    public static final String ASIZE_STRING = NEO_STRINGS.getString("FB_ASize_Title");    public static final String BSIZE_STRING = NEO_STRINGS.getString("FB_BSize_Title");    public static final String BS_TOTAL_STRING = NEO_STRINGS.getString("FB_BS_Total_Title");    public static final String AS_TOTAL_STRING = NEO_STRINGS.getString("FB_AS_Total_Title");    public static final String LSIZE_STRING = NEO_STRINGS.getString("FB_LSize_Title");    public static final String HELD_STRING = NEO_STRINGS.getString("FB_Held");    public static final String LIMIT_UP_STRING = NEO_STRINGS.getString("FB_Limit_Up_Title");    public static final String LIMIT_DOWN_STRING = NEO_STRINGS.getString("FB_Limit_Down_Title");    public static final String BSAS_STRING = NEO_STRINGS.getString("FB_BSxAS_Title");    public static final String PCLOSE_STRING = NEO_STRINGS.getString("FB_PClose_Title");    public static final String STOP_PRICE_STRING = NEO_STRINGS.getString("FB_Stop_Price_Title");    public static final String ENTRY_PRICE_STRING = NEO_STRINGS.getString("FB_Entry_Price_Title");    public static final String OPEN_STRING = NEO_STRINGS.getString("FB_Open_Title");    public static final String TICKVOLUME_STRING = NEO_STRINGS.getString("FB_TickVolume_Title");    public static final String NETCHANGEPERCENT_STRING = NEO_STRINGS.getString("FB_NetChangePercent_Title");    public static final String NETCHANGEPERCENTPLUS_STRING = NEO_STRINGS.getString("FB_NetChangePercentPlus_Title");    public static final String RANGEPERCENT_STRING = NEO_STRINGS.getString("FB_RangePercent_Title");    public static final String QUOTETREND_STRING = NEO_STRINGS.getString("FB_QuoteTrend_Title");    public static final String TRAJECTORY_STRING = NEO_STRINGS.getString("FB_Trajectory_Title");    public static final String CHANGEOPPERCENT_STRING = NEO_STRINGS.getString("FB_ChangeOPPercent_Title");    public static final String NETOPEN_STRING = NEO_STRINGS.getString("FB_NetOpen_Title");    public static final String EXCHANGE_STRING = NEO_STRINGS.getString("FB_Exchange_Title");    public static final String NAME_STRING = NEO_STRINGS.getString("FB_Name_Title");    public static final String MID_STRING = NEO_STRINGS.getString("FB_Mid_Title");    public static final String MEAN_STRING = NEO_STRINGS.getString("FB_Mean_Title");    public static final String CASK_STRING = NEO_STRINGS.getString("FB_CAsk_Title");    public static final String CBID_STRING = NEO_STRINGS.getString("FB_CBid_Title");    public static final String CMID_STRING = NEO_STRINGS.getString("FB_CMid_Title");    public static final String MINSINCEOPEN_STRING = NEO_STRINGS.getString("FB_MinSinceOpen_Title");    public static final String OPEN_TIME_STRING = NEO_STRINGS.getString("FB_OpenTime_Title");    public static final String CLOSE_TIME_STRING = NEO_STRINGS.getString("FB_CloseTime_Title");    public static final String OPEN_DATE_TIME_STRING = NEO_STRINGS.getString("FB_OpenDateTime_Title");    public static final String CLOSE_DATE_TIME_STRING = NEO_STRINGS.getString("FB_CloseDateTime_Title");
    /**
     * VOLAVEPERCENT_STRING and VOLAVEPERCENTW_STRING are both listed in allFields. They key
     * entries built with VolAvePer20AD and VolAvePer15MinProfileAD, with FIDs 3854 and 3856.
     */
    public static final String VOLAVEPERCENT_STRING = NEO_STRINGS.getString("FB_VolAvePercent_Title");
    public static final String VOLAVEPERCENTW_STRING = NEO_STRINGS.getString("FB_VolAvePercentWeighted_Title");    public static final String CUSIP_STRING = NEO_STRINGS.getString("FB_Cusip_Title");
    /**
     * FIGI_STRING is listed in both optionChainFields and allFields. Some other identifier titles,
     * such as CUSIP, SEDOL and ISIN, appear only in allFields.
     */
    public static final String FIGI_STRING = NEO_STRINGS.getString("FB_Figi_Title");
    /**
     * EXCHANGE_CODE_STRING and EXCHANGE_NUM_STRING, at the end of this line, key their own entries
     * with ExchangeCodeAD and ExchangeNumberAD. These are separate from the EXCHANGE_STRING entry,
     * which uses ExchangeDescriptionAD.
     */
    public static final String SEDOL_STRING = NEO_STRINGS.getString("FB_Sedol_Title");    public static final String ISIN_STRING = NEO_STRINGS.getString("FB_Isin_Title");    public static final String OPENI_STRING = NEO_STRINGS.getString("FB_OpenI_Title");    public static final String TOTALDFLOW_STRING = NEO_STRINGS.getString("FB_TotalDFlow_Title");    public static final String TOTALVOL_STRING = NEO_STRINGS.getString("FB_TotalVol_Title");    public static final String VWAP_STRING = NEO_STRINGS.getString("FB_VWAP_Title");    public static final String SPREAD_RATIOS_STRING = NEO_STRINGS.getString("FB_SPREAD_RATIOS_Title");    public static final String TRADE_MCENTER_STRING = NEO_STRINGS.getString("FB_TradeMCenter_Title");    public static final String BID_MCENTER_STRING = NEO_STRINGS.getString("FB_BidMCenter_Title");    public static final String ASK_MCENTER_STRING = NEO_STRINGS.getString("FB_AskMCenter_Title");    public static final String FORMT_STRING = NEO_STRINGS.getString("FB_FormT_Title");    public static final String FORMT_SIZE_STRING = NEO_STRINGS.getString("FB_FormTSize_Title");    public static final String FORMT_SIZE_F_STRING = NEO_STRINGS.getString("FB_FormTSize_F_Title");    public static final String FORMT_NET_STRING = NEO_STRINGS.getString("FB_FormTNet_Title");    public static final String EXCHANGE_CODE_STRING = NEO_STRINGS.getString("FB_ExchangeCode_Title");    public static final String EXCHANGE_NUM_STRING = NEO_STRINGS.getString("FB_ExchangeNum_Title");
    public static final String PRIMARY_LISTING_STRING = NEO_STRINGS.getString("FB_PrimaryListing_Title");    public static final String ISSUER_STRING = NEO_STRINGS.getString("FB_Issuer_Title");    public static final String BBG_UNDERLIER_ISSUER_STRING = NEO_STRINGS.getString("FB_BBGUndelierIssuer_Title");    public static final String TICKVALUE_STRING = NEO_STRINGS.getString("FB_TickValue_Title");    public static final String EZBORROW_STRING = NEO_STRINGS.getString("FB_EZBorrow_Title");
    /**
     * These titles have no _STRING suffix but are used the same way: each becomes the key and
     * Title of a LotAD entry, with FIDs 2351 and 2352.
     */
    public static final String P_TRADE_LOT_SIZE = NEO_STRINGS.getString("FB_TradeLotSize_Title");
    public static final String P_ROUND_LOT_SIZE = NEO_STRINGS.getString("FB_RoundLotSize_Title");
    /**
     * Keys a PriceAD entry with FID 1578 and no AlignmentHint. It is listed in allFields only.
     */
    public static final String THEORETICAL_OPEN_PRICE_STRING = NEO_STRINGS.getString("FB_TheoreticalOpenPrice_Title");

    /**
     * Titles for the ECN, currency and identifier columns. BLA_STRING, RIC_STRING, GL_STRING,
     * DATAFEED_TICKER_STRING and the identifier title next to RIC each key their own AlternateIDAD
     * entry. MD_SOURCE_STRING keys a StringAD entry.
     */
    public static final String ECN_TRADE_STRING = NEO_STRINGS.getString("FB_ECNTrade_Title");    public static final String ECN_SIZE_STRING = NEO_STRINGS.getString("FB_ECNSize_Title");    public static final String ECN_VOL_STRING = NEO_STRINGS.getString("FB_ECNVolume_Title");    public static final String CURRENCY_STRING = NEO_STRINGS.getString("FB_Currency_Title");    public static final String BLA_STRING = NEO_STRINGS.getString("FB_Bloomberg_Title");    public static final String RIC_STRING = NEO_STRINGS.getString("FB_RIC_Title");    public static final String RENTAZO_ID_STRING = NEO_STRINGS.getString("FB_RENTAZO_Title");    public static final String GL_STRING = NEO_STRINGS.getString("FB_GL_Title");    public static final String DATAFEED_TICKER_STRING = NEO_STRINGS.getString("FB_DFT_Title");    public static final String MD_SOURCE_STRING = NEO_STRINGS.getString("FB_MDSource_Title");

    /**
     * Of the titles on this line, only TICK_INCREMENT_STRING is also placed in
     * symbolDefaultFields. TICK_INCR_ID_STRING and the two multiplier titles are listed in
     * optionChainFields and allFields.
     */
    public static final String TICK_INCREMENT_STRING = NEO_STRINGS.getString("FB_TickIncrement_Title");    public static final String AUCTION_STRING = NEO_STRINGS.getString("FB_Auction_Title");    public static final String TICK_INCR_ID_STRING = NEO_STRINGS.getString("FB_TickIncrID_Title");    public static final String CME_PRICE_MULTIPLIER_STRING = NEO_STRINGS.getString("FB_CME_Price_Multiplier_Title");    public static final String CME_STRIKE_PRICE_MULTIPLIER_STRING = NEO_STRINGS.getString("FB_CME_Strike_Price_Multiplier_Title");    public static final String BROKER_BUY_STRING = NEO_STRINGS.getString("FB_BrokerBuy_Title");    public static final String BROKER_SELL_STRING = NEO_STRINGS.getString("FB_BrokerSell_Title");
    //portions of field strings
    public static final String CHANGE = NEO_STRINGS.getString("Change_Str");    public static final String CANCEL = NEO_STRINGS.getString("Cancel_Str");    public static final String PRETRADE_ALERT =  TM_STRINGS.getString("tm.pretrade.shortdescription");    public static final String PARENT_ID_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.parent.id");
    /**
     * The parent ID, pair ID and pair symbol labels come from OrderEntryStrings.resourceHandler.
     * That class initializes its own handler when it is first used, so it does not depend on the
     * order of fields in this class.
     */
    public static final String PAIR_ID_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.pair.id");
    public static final String PAIR_SYMBOL_STRING = OrderEntryStrings.resourceHandler.getString("account.view.label.pair.symbol");
    /**
     * A plain literal that is not looked up through a handler, so it is the same in every locale.
     * The same holds for the other literal titles further down, such as HEDGE_SYMBOL, the #-count
     * titles and the cost titles.
     */
    public static final String MLS_LEG_ID_STRING = "MLS Leg ID";
    /**
     * Target accept, cancel and modify labels, plus the timestamp labels below, all come from
     * TM_STRINGS. None of them is a key in the table that loadObjects builds.
     */
    public static final String TARGET_ACCEPT = TM_STRINGS.getString("tm.target.accept");
    public static final String TARGET_CANCEL = TM_STRINGS.getString("tm.target.cancel");
    public static final String TARGET_MODIFY = TM_STRINGS.getString("tm.target.modify");
    public static final String TARGET_MOD_TIME = TM_STRINGS.getString("tm.target.modify.timestamp");
    public static final String TARGET_MOD_TIME_DATE = TM_STRINGS.getString("tm.target.modify.timestamp.date");
    public static final String CHANGE_INSTRUCTIONS = OrderEntryStrings.resourceHandler.getString("target.field.change.info");
    public static final String CHANNEL = TM_STRINGS.getString("tm.column.channel");
    public static final String CLEARING_BROKER = TM_STRINGS.getString("tm.clearing.broker");
    public static final String SETTLEMENT_CURRENCY = TM_STRINGS.getString("tm.settlement.currency");

    public static final String EXPIRE = TM_STRINGS.getString("tm.expire");
    public static final String ORDER_EXPIRE = TM_STRINGS.getString("tm.order.expire");
    public static final String ORDER_EXPIRE_DATETIME_END = TM_STRINGS.getString("tm.order.expire.datetime.end");
    /**
     * CURRENT_VOLATILITY_STRING and the greek titles that follow all key entries with OptionOnly
     * set to false. Their FIDs run from 3869 to 3880 in the same order as these declarations.
     */
    public static final String CURRENT_VOLATILITY_STRING = NEO_STRINGS.getString("FB_CurrentVolatility_Title");

	public static final String DELTA_STRING = NEO_STRINGS.getString("FB_Delta_Title");
	public static final String GAMMA_STRING = NEO_STRINGS.getString("FB_Gamma_Title");
	public static final String IMPLIED_VOLATILITY_STRING = NEO_STRINGS.getString("FB_ImpliedVolatility_Title");
	public static final String INTRINSIC_VALUE_STRING = NEO_STRINGS.getString("FB_IntrinsicValue_Title");
	public static final String LAMBDA_STRING = NEO_STRINGS.getString("FB_Lambda_Title");
	public static final String OP_TV_STRING = NEO_STRINGS.getString("FB_OP_TV_Title");
	public static final String RHO_STRING = NEO_STRINGS.getString("FB_Rho_Title");
	public static final String THETA_STRING = NEO_STRINGS.getString("FB_Theta_Title");
	public static final String THEORETICAL_VALUE_STRING = NEO_STRINGS.getString("FB_TheoreticalValue_Title");
	public static final String TVP_STRING = NEO_STRINGS.getString("FB_TVP_Title");
	public static final String VEGA_STRING = NEO_STRINGS.getString("FB_Vega_Title");

	/**
	 * Option contract descriptors. Each keys an entry with OptionOnly false, and all except
	 * STRIKE_PRICE_STRING also store a LEFT AlignmentHint.
	 */
	public static final String UNDERLYER_STRING = NEO_STRINGS.getString("FB_Underlyer_Title");
	public static final String CALL_PUT_STRING = NEO_STRINGS.getString("FB_CallPut_Title");
	public static final String STRIKE_PRICE_STRING = NEO_STRINGS.getString("FB_StrikePrice_Title");
	public static final String EXPIRE_DATE_STRING = NEO_STRINGS.getString("FB_ExpireDate_Title");
	public static final String DAYS_TO_EXPIRE_STRING = NEO_STRINGS.getString("FB_DaysToExpire_Title");
	public static final String OPTION_TYPE_STRING = NEO_STRINGS.getString("FB_OptionType_Title");
	public static final String OPT_EXERCISE_TYPE_STRING = NEO_STRINGS.getString("FB_OptExercise_Title");
	/**
	 * CONTR_SIZE_STRING and VAL_ONE_POINT_STRING are never used as keys. loadObjects stores them
	 * only as the Title values of the entries keyed by CONTR_SIZE_KEY and VAL_ONE_POINT_KEY.
	 */
	public static final String CONTR_SIZE_STRING = NEO_STRINGS.getString("FB_ContrSize_Title");
	public static final String VAL_ONE_POINT_STRING = NEO_STRINGS.getString("FB_ValOnePoint_Title");

	/**
	 * Fixed keys whose text equals the literals loadObjects writes for these two entries. The keys
	 * stay the same in every locale, while the titles stored under them come from the handler.
	 */
	public static final String CONTR_SIZE_KEY = "ContrSizeDbl";
	public static final String VAL_ONE_POINT_KEY = "ValOnePoint";
	
	public static final String CONTR_UNITS_STRING = NEO_STRINGS.getString("FB_ContrUnits_Title");

	public static final String INST_TYPE_STRING = NEO_STRINGS.getString("FB_InstType_Title");
	/**
	 * Both literals equal the keys loadObjects uses for the ExtendedSymTypeAD and StratTypeAD
	 * entries. Each entry's Title is the same literal, so these two titles are not localized.
	 */
	public static final String EXTENDED_SYM_TYPE_STRING ="ExtType" ;
	public static final String STRAT_TYPE_STRING = "StratType";

	public static final String STRATEGY_DESC_STRING = NEO_STRINGS.getString("FB_Strategy_Desc_Title");

	public static final String TRADING_STATUS_STRING = NEO_STRINGS.getString("FB_TradingStatus_Title");
	public static final String SHORT_SALE_RESTRICTION_STRING = NEO_STRINGS.getString("FB_SSX_Restriction_Title");
	public static final String SSX_TEST_STRING = NEO_STRINGS.getString("FB_SSX_Test");
	public static final String PRICE_BASE_STRING = NEO_STRINGS.getString("FB_Price_Base");
	public static final String COUNTRY_FLAG_STRING = NEO_STRINGS.getString("FB_Country_Flag");
	public static final String COUNTRY_CODE_STRING = NEO_STRINGS.getString("FB_Country_Code");
	/**
	 * BSxAS_OPTIONS keys the only entry of these three that is aligned LEFT. The two totals are
	 * aligned RIGHT.
	 */
	public static final String BS_TOTAL_OPTIONS = NEO_STRINGS.getString("FB_BSTotalOptions_Title");
	public static final String AS_TOTAL_OPTIONS = NEO_STRINGS.getString("FB_ASTotalOptions_Title");
	public static final String BSxAS_OPTIONS = NEO_STRINGS.getString("FB_BSxASTotalOptions_Title");

	/**
	 * The thirteen period titles from here to BLOCK_VOL_PERIOD_STRING form the tsFields list in
	 * this same order. Their entries use FIDs 3907 through 3919, one after another.
	 */
	public static final String VWAP_PERIOD_STRING =  			NEO_STRINGS.getString("FB_VWAP_PERIOD_Title");
	public static final String HIGH_PERIOD_STRING =  			NEO_STRINGS.getString("FB_HIGH_PERIOD_Title");
	public static final String LOW_PERIOD_STRING =  			NEO_STRINGS.getString("FB_LOW_PERIOD_Title");

	public static final String AVG_SPREAD_PERIOD_STRING = 		NEO_STRINGS.getString("FB_AVG_SPREAD_PERIOD_Title");
	public static final String LRGST_SPREAD_PERIOD_STRING = 	NEO_STRINGS.getString("FB_LRGST_SPREAD_PERIOD_Title");
	public static final String SMLST_SPREAD_PERIOD_STRING = 	NEO_STRINGS.getString("FB_SMLST_SPREAD_PERIOD_Title");
	public static final String TICK_COUNT_PERIOD_STRING = 		NEO_STRINGS.getString("FB_TICK_COUNT_PERIOD_Title");

	public static final String DELTA_BID_PERIOD_STRING =  		NEO_STRINGS.getString("FB_DELTA_BID_PERIOD_Title");
	public static final String DELTA_ASK_PERIOD_STRING = 		NEO_STRINGS.getString("FB_DELTA_ASK_PERIOD_Title");
	public static final String DELTA_LAST_PERIOD_STRING = 		NEO_STRINGS.getString("FB_DELTA_LAST_PERIOD_Title");
	public static final String DELTA_VOL_PERIOD_STRING = 		NEO_STRINGS.getString("FB_DELTA_VOL_PERIOD_Title");

	public static final String BLOCK_COUNT_PERIOD_STRING = 		NEO_STRINGS.getString("FB_BLOCK_COUNT_PERIOD_Title");
	public static final String BLOCK_VOL_PERIOD_STRING = 		NEO_STRINGS.getString("FB_BLOCK_VOL_PERIOD_Title");

	/**
	 * SettlePx_STRING is listed in both optionChainFields and allFields. SETTLEMENT_TYPE_STRING is
	 * listed only in allFields.
	 */
	public static final String SettlePx_STRING = NEO_STRINGS.getString("FB_SettlePx");
	public static final String SETTLEMENT_TYPE_STRING = NEO_STRINGS.getString("FB_SettlementType");


	/**
	 * These three titles key entries with FIDs 2344, 2345 and 2346, each aligned LEFT. All three
	 * are listed in both optionChainFields and allFields.
	 */
	public static final String STRIKE_QTY = NEO_STRINGS.getString("FB_StrikeQty_Title");
	public static final String PREMIUM_MULTIPLER = NEO_STRINGS.getString("FB_PremMult_Title");
	public static final String STRIKE_MULTIPLER = NEO_STRINGS.getString("FB_StrkMult_Title");

	public static final String CUSTOM_TARGET_FIELD1_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field1" );
	public static final String CUSTOM_TARGET_FIELD2_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field2" );
	public static final String CUSTOM_TARGET_FIELD3_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field3" );
	public static final String CUSTOM_TARGET_FIELD4_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field4" );
	public static final String CUSTOM_TARGET_FIELD5_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field5" );

	/**
	 * The news-time and story-count titles key entries that store RequestFromServer as true. Apart
	 * from these, only the OI and SynPairs entries further down do so.
	 */
	public static final String LastNewsTime_STRING = NEO_STRINGS.getString("FB_LastNewsTime");
	public static final String NumNewsStories_STRING = NEO_STRINGS.getString("FB_NumNewsStories");

	public static final String VolumeTruncated_STRING = NEO_STRINGS.getString("FB_VolumeTruncated");

	/**
	 * The ten OI titles from here to OITime_STRING key entries that each build their own
	 * OIFieldSubscriber and store RequestFromServer as true. Their FIDs are 232 to 239, 256 and
	 * 227.
	 */
	public static final String OISharesPaired_STRING = NEO_STRINGS.getString("FB_OISharesPaired");
	public static final String OISharesImbalance_STRING = NEO_STRINGS.getString("FB_OISharesImbalance");
	public static final String OIImbalanceSide_STRING = NEO_STRINGS.getString("FB_OIImbalanceSide");
	public static final String OICurrentRefPrice_STRING = NEO_STRINGS.getString("FB_OICurrentRefPrice");
	public static final String OIFarIndicativePrice_STRING = NEO_STRINGS.getString("FB_OIFarIndicativePrice");
	public static final String OINearIndicativePrice_STRING = NEO_STRINGS.getString("FB_OINearIndicativePrice");
	public static final String OINoIndicativePrice_STRING = NEO_STRINGS.getString("FB_OINoIndicativePrice");
	public static final String OIPriceVariation_STRING = NEO_STRINGS.getString("FB_OIPriceVariation");
	public static final String OILiveUpdate_STRING = NEO_STRINGS.getString("FB_OILiveUpdate");
	public static final String OITime_STRING = NEO_STRINGS.getString("FB_OITime");
	
	/**
	 * The SynPairs titles key PriceAD entries with FIDs 3899 and 3900. Both store
	 * RequestFromServer as true and have no AlignmentHint.
	 */
	public static final String SynPairsSetup_STRING = NEO_STRINGS.getString("FB_SynPairsSetup");
	public static final String SynPairsUnwind_STRING = NEO_STRINGS.getString("FB_SynPairsUnwind");

	/**
	 * IOI titles. ioiFields lists them in a different order from these declarations. It uses
	 * SYMBOL_KEY_FIELD in place of SYMBOL_FIELD, and SYMBOL_FIELD appears only as the Title stored
	 * for that key.
	 */
	public static final String TRADE_FIELD = NEO_STRINGS.getString("IOI_Trade_Title");
	public static final String SIDE_FIELD = NEO_STRINGS.getString("IOI_Side_Title");
	public static final String SYMBOL_FIELD = NEO_STRINGS.getString("IOI_Symbol_Title");
	public static final String SYMBOL_KEY_FIELD = NEO_STRINGS.getString("IOI_Symbol_Key");
	public static final String PRICE_FIELD = NEO_STRINGS.getString("IOI_Price_Title");
	public static final String QUANTITY_FIELD = NEO_STRINGS.getString("IOI_Quantity_Title");
	public static final String BROKER_FIELD = NEO_STRINGS.getString("IOI_Broker_Title");
	public static final String IOI_ID_FIELD = NEO_STRINGS.getString("IOI_Id");
	public static final String TIME_FIELD = NEO_STRINGS.getString("IOI_Time_Title");
	public static final String VALID_FIELD = NEO_STRINGS.getString("IOI_Valid_Title");
	public static final String NATURAL_FIELD = NEO_STRINGS.getString("IOI_Natural_Title");
	public static final String ACTIONABLE_FIELD = NEO_STRINGS.getString("IOI_Actionable_Title");
	public static final String TRADER_FIELD = NEO_STRINGS.getString("IOI_Trader_Title");
	public static final String INFO_FIELD = NEO_STRINGS.getString("IOI_Info_Title");

	public static final String PREFERRED_SYMBOL = NEO_STRINGS.getString( "IOI_PreferredSymbol_Title" );

	/**
	 * An entry for HIT_RATE is always loaded, but the title is added to ioiFields only when
	 * CompanyBrand.isSAC() returns true.
	 */
	public static final String HIT_RATE = NEO_STRINGS.getString( "IOI_HitRate_Title" );
	
	/**
	 * Keys the UDSNameAD entry with FID 4156. It is the last title appended to allFields.
	 */
	public static final String UDS_NAME_FIELD = NEO_STRINGS.getString("UDSNameField");

	/**
	 * News titles form the newsFields list in this order. Their entries use FIDs 3862, 1408, 187,
	 * 1409 and 1410; three of these are stored as Short values.
	 */
	public static final String NEWS_TIME_FIELD = NEO_STRINGS.getString("NEWS_Time_Field");
	public static final String NEWS_SOURCE_FIELD = NEO_STRINGS.getString("NEWS_Source_Field");
	public static final String NEWS_HEADLINE_FIELD = NEO_STRINGS.getString("NEWS_Headline_Field");
	public static final String NEWS_STORYSYMBOLS_FIELD = NEO_STRINGS.getString("NEWS_StorySymbols_Field");
	public static final String NEWS_STORYCATEGORIES_FIELD = NEO_STRINGS.getString("NEWS_StoryCategories_Field");

	/**
	 * These quantity and value labels are public constants for other code. None of them is a key
	 * in the table that loadObjects builds.
	 */
	public static final String SHARES_QUANTITY = NEO_STRINGS.getString("TMSRN_SharesQty");
	public static final String TARGET_QUANTITY = NEO_STRINGS.getString("TMSRN_TargetQty");
	public static final String UNASSIGNED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_TrgtUnassignQty");
	public static final String ASSIGNED_USER_TITLE = NEO_STRINGS.getString("TMSRN_AssignedUserName");    
	public static final String COMPLETED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_CompletedQty");
	public static final String EXPOSED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_ExposedOrdQty");
	public static final String PENDING_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_OrdOpenQty");
	public static final String LEAVES_QUANTITY_TITLE = NEO_STRINGS.getString("OCV_Leaves");
	public static final String QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_Qty");
	public static final String OATS_INSTRUCTIONS_TITLE = NEO_STRINGS.getString("TMSRN_OATSInstructions");
	public static final String OATS_TIME_TITLE = NEO_STRINGS.getString("TMSRN_OATSReceivedTime");

	public static final String LEAVES_VALUE_TITLE = NEO_STRINGS.getString("TMSRN_LeavesValue");
	/**
	 * LEAVES_VALUE_CURRENCY_TITLE and its tooltip come from TM_STRINGS, while LEAVES_VALUE_TITLE
	 * just above comes from NEO_STRINGS.
	 */
	public static final String LEAVES_VALUE_CURRENCY_TITLE = TM_STRINGS.getString( "tm.view.label.leaves.value" );
	public static final String LEAVES_VALUE_CURRENCY_TOOLTIP = TM_STRINGS.getString( "tm.view.label.leaves.value.tooltip" );

	public static final String HELD_QUANTITY_TITLE = NEO_STRINGS.getString("HeldQty");
	/**
	 * The hedge titles are literals rather than resource lookups, so they read the same in every
	 * locale.
	 */
	public static final String HEDGE_QUANTITY_TITLE = "HedgeQty";
	public static final String HEDGE_LAST_PRICE_TITLE = "HedgeLastPx";
	public static final String HEDGE_SYMBOL = "Hedge Symbol";
	public static final String ORDER_LEAVES_TITLE = NEO_STRINGS.getString("TMSRN_OrderLeaves");
	public static final String TARGET_INFO_TITLE = NEO_STRINGS.getString("TMSRN_Info");
	public static final String TARGET_APPROVED_LIST = NEO_STRINGS.getString("TMSRN_ApprovedList");
	public static final String PREFERRED_SYMBOL_TITLE = NEO_STRINGS.getString("TMSRN_PreferredSymbol");
	public static final String USER_REF_ID_TITLE =  NEO_STRINGS.getString("TMSRN_RefID");
	public static final String USER_NAME_TITLE =  NEO_STRINGS.getString("TMSRN_UserName");
	public static final String TARGET_COMPLETED_VALUE_TITLE = NEO_STRINGS.getString("TMSRN_CompletedValue");
	public static final String TARGET_TOTAL_VALUE_TITLE = NEO_STRINGS.getString("TMSRN_TotalValue");
	public static final String SHARES_WITH_OVERFILL_TITLE = NEO_STRINGS.getString("TMSRN_SharesWithOverfillQty");

	public static final String INITIAL_TIME_TITLE = NEO_STRINGS.getString("TMSRN_InitTime");
	public static final String INITIAL_GMT_TIME_TITLE = NEO_STRINGS.getString("TMSRN_GmtInitTime");
	public static final String TIME_TITLE = NEO_STRINGS.getString("TMSRN_TMTime");
	public static final String TIME_DATE_TITLE = NEO_STRINGS.getString("TMSRN_TimeDate");
	public static final String GMT_TIME_DATE_TITLE = NEO_STRINGS.getString("TMSRN_GmtTimeDate");
	public static final String BROKER_STRATEGY_TITLE =  NEO_STRINGS.getString( "OEBFB_BrokerStrategy" );
	public static final String USERDEF_DEST_TITLE =  NEO_STRINGS.getString( "OEBFB_UserDest" );

	/**
	 * The '/' is part of the title text and is not a separator, so this title stays a single token
	 * when text is split on DELIMETER.
	 */
	public static final String ORDER_TYPE_PRICE_TITLE = "OrderType/Px";

	public static final String TARGET_URGENCY_TITLE = NEO_STRINGS.getString("TMSRN_Target_Urgency");
	public static final String TARGET_TRADE_RATIONALE_TITLE = NEO_STRINGS.getString("TMSRN_Trade_Rationale");
	public static final String TARGET_REASON_CODE_TITLE = NEO_STRINGS.getString("TMSRN_Reason_Code");
	public static final String TARGET_USER_STRATEGY_TITLE = NEO_STRINGS.getString("TMSRN_User_Strategy");
	public static final String TARGET_PORTFOLIO_REFID_TITLE = NEO_STRINGS.getString("TMSRN_Portfolio_RefId");
    public static final String TARGET_MANAGER_TITLE = NEO_STRINGS.getString("TMSRN_Manager");
    public static final String TARGET_FUND_TITLE = NEO_STRINGS.getString("TMSRN_Fund");
    public static final String PERCENT_COMPLETE_TITLE = "%Comp";
    public static final String PERCENT_COMPLETE_C_TITLE = "%CompC";
    public static final String SHORT_LOCATE_TITLE = NEO_STRINGS.getString("OEBFB_ShortLocation");

    public static final String ALL_TITLE = TM_STRINGS.getString("AllNodeDisplay");
    public static final String AGGREGATED_TITLE = "Multiple"; // represents the value of aggregate columns
    public static final String ORDER_TYPE_TITLE = "Order Type";
    public static final String PORTFOLIO_TITLE = "Portfolio";
    public static final String EXCLUDE_TITLE = "Exclude";
    /**
     * These count titles start with a literal '#'. Like the other literals in this block, they are
     * fixed text that does not change with locale.
     */
    public static final String NUM_PENDING_ORDERS_TITLE = "#Pend";
    public static final String NUM_HELD_ORDERS_TITLE = "#Paused";
    public static final String ERV_TITLE = "ERV";
    public static final String PERCENT_ERV_TITLE = "%ERV";
    public static final String NUM_BUY_NAMES_TITLE = "#Buys";
    public static final String NUM_SELL_NAMES_TITLE = "#Sells";
    public static final String NUM_SHORT_NAMES_TITLE = "#Shorts";
    public static final String NUM_INSTRUMENTS_TITLE = "#Inst";
    public static final String NUM_ORDERS_TITLE = "#Ord";
    public static final String NUM_TARGETS_TITLE = "#Tgts";
    public static final String NUM_SHORTS_TITLE = "#Short";
    public static final String NUM_LONGS_TITLE = "#Long";

    /**
     * The parentheses here are literal characters inside the titles. They have nothing to do with
     * OPEN_PARENTHESES or with the negative-number style set by setNegativeSignForFormatters.
     */
    public static final String TRADE_COST_BPS_TITLE = "Act. Trade Cost (BPS)";
    public static final String DAY_CLOSE_COST_BPS_TITLE = "Day Close Cost (BPS)";
    public static final String DAY_HIGH_COST_BPS_TITLE = "Day High Cost (BPS)";
    public static final String DAY_LOW_COST_BPS_TITLE = "Day Low Cost (BPS)";
    public static final String DAY_OPEN_COST_BPS_TITLE = "Day Open Cost (BPS)";
    public static final String DAY_VWAP_COST_BPS_TITLE = "Day VWAP Cost (BPS)";

    public static final String EXECUTED_BUY_VALUE_TITLE = "ExBuyVal";
    public static final String EXECUTED_SELL_VALUE_TITLE = "ExSellVal";
    public static final String EXECUTED_SELLSHORT_VALUE_TITLE = "ExSellShortVal";

    public static final String ORIGINAL_ORDER_VALUE_TITLE = "OrigOrdVal";
    public static final String ORIGINAL_TRADE_VALUE_TITLE = "OrigTradeVal";
    public static final String ORIGINAL_UNEXECUTED_VALUE_TITLE = "OrigUnExVal";

    public static final String PERCENT_ADV_TITLE = "%ADV";

    public static final String TOTAL_COST_TITLE = "TCost";
    /**
     * Holds a literal {} pair inside its text. TOTAL_COST_TITLE, just above, is the same label
     * without it.
     */
    public static final String TOTAL_COST_CURRENCY_TITLE = "TCost ({})";

    public static final String ARRIVAL_TITLE = "ArrivalPx";
    public static final String TERM_CLOSE_COST_BPS_TITLE = "Close Cost Term (BPS)";
    public static final String TERM_HIGH_COST_BPS_TITLE = "High Cost Term (BPS)";
    public static final String TERM_LOW_COST_BPS_TITLE = "Low Cost Term (BPS)";
    public static final String TERM_OPEN_COST_BPS_TITLE = "Open Cost Term (BPS)";
    public static final String TERM_VWAP_COST_BPS_TITLE = "VWAP Cost Term (BPS)";
    public static final String PREVIOUS_CLOSE_COST_BPS_TITLE = "Previous Close Cost (BPS)";

    public static final String PERCENT_FILLED_TITLE = "%Filled";

    public static final String ORIGINAL_QUANTITY_TITLE = "OrigQty";
    public static final String TARGET_OBSERVER = "TgtObserver";
    public static final String PRICE_DIFFERENCE_TITLE = "PxDiff";
    public static final String BPS_DIFFERENCE_TITLE = "BPSDiff";
    public static final String ALGO_PARAMETERS = "Algo Parameters";
    public static final String POV_ACT_TITLE = "POV (Act)";
    public static final String POV_ACT_MARK_TITLE = "POV (Act)Mark";
    public static final String STRATEGY_PARAMETERS_TITLE = "Parameters";
    public static final String PORTFOLIO_TARGET_OPTION_TITLE = "Option Pos";
    public static final String PORTFOLIO_TARGET_DEST_TITLE = "TgtDest";

    public static final String UNDERLIER_OPTION_TITLE = "Underlier";
    /**
     * The only constant read from OPTIONS_STRINGS. Its neighbours in this block are all literals.
     */
    public static final String UNDERLIER_POS_TITLE = OPTIONS_STRINGS.getString("EquityPosLabel");
    public static final String EXP_MONTH_OPTION_TITLE = "Exp Month";
    public static final String EXP_DATE_OPTION_TITLE = "Exp Date";
    public static final String STRIKE_PRICE_OPTION_TITLE = "Strike Price";
    public static final String CALL_PUT_OPTION_TITLE = "Call/Put";

    public static final String POS_ENTRY_TIME_TITLE = "Entry Time(POS)"; //TODO: get string

    public static final String INSTRUCTION_TITLE = "Instruction";
    public static final String EXPECTED_VOL_TITLE = "ExpVol";
    public static final String REMAINING_VOL_TITLE = "RemVol";
    public static final String CONTRACT_SIZE_TITLE = "ContrSize";
    public static final String CONTRACT_UNITS_TITLE = "ContrUnits";
    public static final String INSTRUMENT_TYPE_TITLE = "InstType";
    public static final String MEMO_STR = "Memo";
    public static final String BRKR_INST_STR = "BrkrInst";
    public static final String CUSTOM_TEXT1_STR = "CustText1";
    public static final String CUSTOM_TEXT2_STR = "CustText2";
    public static final String CUSTOM_TEXT3_STR = "CustText3";
    public static final String SUB_ACCOUNT_STR = "SubAcct";
    public static final String SUB_ACCOUNT_DISPLAY_STR = "SubAcctDisp"; //TODO - This should become a Broker Configurable portion

    public static final String COMPLIANCE_OVERRIDE_STR = "CompOvrd";
    public static final String COMMODITY_RISK_STR = "Commodity Risk";
    public static final String TPP_COMPLIANCE_PARAMS_TITLE = "ComplianceParams";
    public static final String TPP_COMPLIANCE_UUID_TITLE = "ComplianceUuid";
    public static final String INITIAL_ALLOCATION_PERCENT = "Alloc.";

    public static final String INITIAL_ALLOCATION_PERCENT_N = "Normalized Alloc.";
    public static final String INITIAL_MKT_VALUE = "Initial MKT Value";
    public static final String INITIAL_SHARES = "Initial Shares";
    public static final String ENDING_ALLOCATION_PERCENT = "Ending Alloc.";
    public static final String ENDING_MKT_VALUE = "Ending MKT Value";
    public static final String MOD_ENDING_MKT_VALUE = "Delta MKT Value";
    public static final String ENDING_SHARES = "Ending Shares";
    public static final String DELTA_SHARES = "+/- Shares";
    /**
     * These two constants hold the same text that loadObjects writes, as literals, into the Title
     * of the PromptDate and IPPClose entries. If one is changed, the other must be changed to keep
     * them equal.
     */
    public static final String PROMPT_DATE_TITLE = "1st Expiry";
    public static final String IPPCLOSE_TITLE = "Implied PClose";

    /**
     * FIRST_NOTICE_DATE_STRING is the key and FIRST_NOTICE_DATE_TITLE the Title of one entry.
     * loadObjects spells both as literals, so a change here must be repeated there.
     */
    public static final String FIRST_NOTICE_DATE_TITLE = "FirstNotice";
    public static final String FIRST_NOTICE_DATE_STRING = "FirstNoticeDate";

    /**
     * Private, but its text is the Title that loadObjects writes as a literal for the entry keyed
     * by TICK_SIZE_GROUP_STRING.
     */
    private static final String TICK_SIZE_GROUP_TITLE = "TickSizePilot";
    public static final String TICK_SIZE_GROUP_STRING = "TickSizeGroup";

    public static final String WAVE_ID_TITLE = "Wave ID";
    public static final String POS_ID_TITLE = "Position ID";
    public static final String TM_PROFIT_TITLE = "Profit";

    /**
     * These nine literals equal the keys loadObjects uses for the FutureSpreadAD entries, with
     * FIDs 3925 to 3932 and 4142. Each entry's Title equals its key, except IPPClose, whose Title
     * is the text of IPPCLOSE_TITLE.
     */
    public static final String CPBID_STRING = "CPBid";
    public static final String CPASK_STRING = "CPAsk";
    public static final String CQBID_STRING = "CQBid";
    public static final String CQASK_STRING = "CQAsk";
    public static final String IPBID_STRING = "IPBid";
    public static final String IPASK_STRING = "IPAsk";
    public static final String IQBID_STRING = "IQBid";
    public static final String IQASK_STRING = "IQAsk";
    public static final String IPPCLOSE_STRING = "IPPClose";
    /**
     * Equals the key of the StringAD entry with FID 54, which is the last item in allFields.
     */
    public static final String LME_PROMPT_DATE_STRING = "PromptDate";

    /**
     * Component names. A field's component value is stored under the field key with one of these
     * names appended; for example, the CPBid entry keeps its FID under CPBidFID and its data
     * object under CPBidAData. loadObjects writes these names as literals, so the literals must
     * stay equal to these constants.
     */
    public static final String ADATA_STRING = "AData";
    public static final String TITLE_STRING = "Title";
    public static final String FID_STRING = "FID";
    public static final String REQUEST_STRING = "RequestFromServer";
    public static final String FIELD_SUBSCRIBER_STRING = "FieldSubscriber";

    /**
     * Component name appended to the keys of entries that record an option-only flag. Every such
     * entry written in loadObjects stores false.
     */
    public static final String IS_OPTION_ONLY_STRING = "OptionOnly";

    /**
     * These components are not part of the Title~FID~AData~RequestFromServer list, so splitting a
     * field's list entry never returns them; they must be read by name. StandardRefreshHint is
     * written for one field only, RANGEPERCENT_STRING.
     */
    public static final String ALIGNMENT_HINT = "AlignmentHint";
    public static final String STD_REFRESH_HINT = "StandardRefreshHint";

    /**
     * Its value is Title~FID~AData~RequestFromServer, the same text loadObjects writes as a
     * literal for most field entries. Every operand is a compile-time constant, so the whole
     * expression is a constant too.
     */
    public static final String FIELD_VARIABLES = TITLE_STRING + "~" + FID_STRING + "~" + ADATA_STRING + "~" + REQUEST_STRING;

    // TradeManager Trader data message and detail fields
    public static final String TRADER_ACTION_ACCEPT         = TM_STRINGS.getString("tm.trader.action.accept");
    /**
     * Trader action labels, read from TM_STRINGS when the class loads. This class passes the
     * results on without checking them.
     */
    public static final String TRADER_ACTION_REJECT         = TM_STRINGS.getString("tm.trader.action.reject");
    public static final String TRADER_ACTION_ABORT          = TM_STRINGS.getString("tm.trader.action.abort");
    public static final String TRADER_ACTION_STATUS         = TM_STRINGS.getString("tm.trader.action.status.title");
    public static final String TRADER_ACTION_ID             = TM_STRINGS.getString("tm.trader.action.id");
    public static final String TRADER_ACTION_INFO           = TM_STRINGS.getString("tm.trader.action.info");
    public static final String TRADER_ACTION_TIMEOUT        = TM_STRINGS.getString("tm.trader.action.timeout.title");
    public static final String TRADER_ACTION_TIMESTAMP      = TM_STRINGS.getString("tm.trader.action.timestamp.title");
    public static final String TRADER_ACTION_SOURCE         = TM_STRINGS.getString("tm.trader.action.source");
    public static final String TRADER_ACTION_USER           = TM_STRINGS.getString("tm.trader.action.user");
    public static final String TRADER_ACTION_EXEC_STATUS    = TM_STRINGS.getString("tm.trader.action.exec.status");
    public static final String TRADER_ACTION_PERCENT_COMPLETE = TM_STRINGS.getString("tm.trader.action.percent.complete");
    public static final String TRADER_ACTION_PROCESSED      = TM_STRINGS.getString("tm.trader.action.processed");
    public static final String TRADER_ACTION_PROCESSED_INFO = TM_STRINGS.getString("tm.trader.action.processed.info");
    public static final String TARGET_ALGO_STRATEGY         = TM_STRINGS.getString("tm.target.algo.strategy");
    public static final String TARGET_ALGO_PARAMETERS       = TM_STRINGS.getString("tm.target.algo.parameters");
    public static final String TRADER_STATUS_NOTE           = TM_STRINGS.getString("tm.trader.status.note");

    /**
     * The P&L and wheel labels also come from TM_STRINGS. None of them keys an entry in the table.
     */
    public static final String PL_MKT_VALUE_PERCENT         = TM_STRINGS.getString("tm.summary.pl.mktval.pct");
    public static final String PL_MKT_VALUE_PERCENT_BPS     = TM_STRINGS.getString("tm.summary.pl.mktval.pct.bps");
    public static final String WHEEL_ROUTE_TRANSITION_TIME  = TM_STRINGS.getString("wheel.route.transition.time");
    public static final String WHEEL_MAIN_ORDER_UUID        = TM_STRINGS.getString("wheel.main.order.uuid");

    /**
     * Titles for the base-metals and bond-yield entries. The four yield entries and the two MLS
     * mid entries build their data objects with the same number as their FID, while the CTD bond
     * entry builds its data object with no argument.
     */
    public static final String BASE_METALS_ORDER_STRING     = NEO_STRINGS.getString("FB_BaseMetalsOrder");
    public static final String CTD_BOND_FIELD               = NEO_STRINGS.getString("CTD_Bond_Title");
    public static final String JPM_YIELD_ASK_FIELD          = NEO_STRINGS.getString("JPM_Ask_Yield_Title");
    public static final String JPM_YIELD_BID_FIELD          = NEO_STRINGS.getString("JPM_Bid_Yield_Title");
    public static final String BC_YIELD_ASK_FIELD           = NEO_STRINGS.getString("BC_Ask_Yield_Title");
    public static final String BC_YIELD_BID_FIELD           = NEO_STRINGS.getString("BC_Bid_Yield_Title");
    /**
     * Literal keys that loadObjects repeats as literals. The space inside them becomes part of
     * every component key, for example MidBid MLSFID.
     */
    public static final String MLS_MID_BID                  = "MidBid MLS";
    public static final String MLS_MID_ASK                  = "MidAsk MLS";
    public static final String MLS_LEG_DETAIL               = "MLS Leg Detail";
    /**
     * Keys of the six group entries that loadObjects writes first. Each group value is a single
     * '~'-joined string of field keys, which a caller can split on DELIMETER.
     */
    public static final String ALL_FIELDS                   = "allFields";
    public static final String OPTION_FIELDS                = "optionChainFields";
    public static final String IOI_FIELDS                   = "ioiFields";
    public static final String TIMEANDSALES_FIELDS          = "tsFields";
    public static final String SYMBOL_DEFAULT_FIELDS        = "symbolDefaultFields";
    public static final String NEWS_FIELDS                  = "newsFields";

    /**
     * Static, so setObjectTable on any instance replaces the table for all instances. Like any
     * static reference field, it is null until setObjectTable is first called.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Each construction applies the same settings to the static loaders again. Building a second
     * bundle therefore also resets any later change to these digit counts or time zones.
     */
    public FieldIDBundle() {
        // Setting both the minimum and maximum to 2 fixes the fraction digits at exactly two.
        // percentFormat1, below, is fixed at one.
        percentFormat.setMaximumFractionDigits(2);
        percentFormat.setMinimumFractionDigits(2);

        percentFormat1.setMaximumFractionDigits(1);
        percentFormat1.setMinimumFractionDigits(1);

        // set the time zone of the GMT date formatters
        gmtDateTime24HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The four GMT loaders share their patterns with the local-time loaders, so the time zone
        // set here is the only setting that tells them apart.
        gmtDateTime12HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        gmtTime24HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        gmtTime12HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns the shared static table itself, not a copy for this instance. It is null until
     * setObjectTable has run.
     */
    @Override
    public Hashtable<String,Object> getObjectTable() {
        return objectTable;
    }

    /**
     * Replaces the static table for every instance. The argument is stored as given.
     */
    @Override
    public void setObjectTable(Hashtable<String,Object> objects) {
        objectTable = objects;
    }

    /**
     * Switches the negative-number style of most shared numeric loaders at once. true selects a
     * "(" prefix and ")" suffix; false selects a "-" prefix and an empty suffix. The loaders are
     * static singletons, so the change applies to every caller from then on, and calling again
     * with the other value switches them back.
     */
    public static void setNegativeSignForFormatters(boolean isParenthesis) {

        // Example: isParenthesis = true gives negativePrefix "(" and negativeSuffix ")"; false
        // gives "-" and "".
        String negativePrefix = (isParenthesis) ? "(" : "-";
        String negativeSuffix = (isParenthesis) ? ")" : "";
        // The same choice is also passed to NumberFormatUtil, so its own negative handling follows
        // the loaders.
        NumberFormatUtil.setUseParenthesesForNegative(isParenthesis);
        // The loaders updated below are the strict, round-down, decimal, both universal,
        // no-decimal, round-percent, configure and both percent loaders. The multi-precision
        // loaders, the date loaders and SIDE_FORMAT keep whatever affixes they already had.
        strictDecimalFormat.setNegativePrefix(negativePrefix);
        strictDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundDownNoDecimalFormat.setNegativePrefix(negativePrefix);
        roundDownNoDecimalFormat.setNegativeSuffix(negativeSuffix);

        decimalFormat.setNegativePrefix(negativePrefix);
        decimalFormat.setNegativeSuffix(negativeSuffix);
        universalNumberFormat.setNegativePrefix(negativePrefix);
        universalNumberFormat.setNegativeSuffix(negativeSuffix);
        universalNumberFormatDecimalOnly.setNegativePrefix(negativePrefix);
        universalNumberFormatDecimalOnly.setNegativeSuffix(negativeSuffix);
        noDecimalFormat.setNegativePrefix(negativePrefix);
        noDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundDownNoDecimalFormat.setNegativePrefix(negativePrefix);
        roundDownNoDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundPercentFormat.setNegativePrefix(negativePrefix);
        roundPercentFormat.setNegativeSuffix(negativeSuffix);
        configureDecimalFormat.setNegativePrefix(negativePrefix);
        configureDecimalFormat.setNegativeSuffix(negativeSuffix);
        // The percent loaders append "%" after the sign suffix. With parentheses the negative
        // suffix becomes ")%"; without them it is just "%". Their positive affixes are not changed
        // here.
        percentFormat.setNegativePrefix(negativePrefix);
        percentFormat.setNegativeSuffix(negativeSuffix + "%");
        percentFormat1.setNegativePrefix(negativePrefix);
        percentFormat1.setNegativeSuffix(negativeSuffix + "%");
    }

	/**
	 * Fills the bundle in three phases: first six group entries that list field keys, then one
	 * block per field, then the strict decimal digits and the copyProperties call. The
	 * optionChainFields group below joins resource titles with '~' and also includes the literal
	 * ContrSizeDbl key. Every title in it is the key of its own entry, so splitting the list gives
	 * keys that can be looked up directly, as long as no title contains '~'.
	 */
	@Override public void loadObjects()
    {
		//field name string versions
        //split(String)-ready string of all option chain metadata fields
		loadObject("optionChainFields", SYMBOL_STRING + '~' + SYMBOL_DISPLAY_STRING
										+ '~' + BLA_STRING
										+'~'	+EXCHANGE_STRING
										+'~' 	+EXCHANGE_CODE_STRING
										+'~' 	+EXCHANGE_NUM_STRING
										+'~'	+ MD_SOURCE_STRING
										+ '~' + LAST_STRING
										+ '~' + LAST_PLUS_STRING
										+ '~' + NET_STRING
										+ '~' + BID_STRING
										+ '~' + ASK_STRING
										+ '~' + HIGH_STRING
										+ '~' + LOW_STRING
										+ '~' + VOLUME_STRING
										+ '~' + ASIZE_STRING
										+ '~' + BSIZE_STRING
										+ '~' + LSIZE_STRING
										+ '~' + BSAS_STRING
										+ '~' + PCLOSE_STRING
										+ '~' + OPEN_STRING
										+ '~' + TICKVOLUME_STRING
										+ '~' + OPENI_STRING
										+ '~' + NAME_STRING
										+ '~' + NETCHANGEPERCENT_STRING
										+ '~' + NETCHANGEPERCENTPLUS_STRING
										+ '~' + RANGEPERCENT_STRING
										+ '~' + QUOTETREND_STRING
										+ '~' + TRAJECTORY_STRING
										+ '~' + CHANGEOPPERCENT_STRING
										+ '~' + NETOPEN_STRING
										+ '~' + MID_STRING
										+ '~' + MEAN_STRING
										+ '~' + CASK_STRING
										+ '~' + CBID_STRING
										+ '~' + CMID_STRING
										+ '~' + TRADE_MCENTER_STRING
										+ '~' + BID_MCENTER_STRING
										+ '~' + ASK_MCENTER_STRING
										+ '~' + MINSINCEOPEN_STRING
										+ '~' + CURRENT_VOLATILITY_STRING
										+ '~' + DELTA_STRING
										+ '~' + GAMMA_STRING
										+ '~' + IMPLIED_VOLATILITY_STRING
										+ '~' + INTRINSIC_VALUE_STRING
										+ '~' + LAMBDA_STRING
										+ '~' + OP_TV_STRING
										+ '~' + RHO_STRING
										+ '~' + THETA_STRING
										+ '~' + THEORETICAL_VALUE_STRING
										+ '~' + TVP_STRING
										+ '~' + VEGA_STRING
										+ '~' + UNDERLYER_STRING
										+ '~' + CALL_PUT_STRING
										+ '~' + STRIKE_PRICE_STRING
										+ '~' + EXPIRE_DATE_STRING
										+ '~' + DAYS_TO_EXPIRE_STRING
										+ '~' + OPTION_TYPE_STRING
										+ '~' + OPT_EXERCISE_TYPE_STRING
										+ '~' + BS_TOTAL_OPTIONS
										+ '~' + AS_TOTAL_OPTIONS
										+ '~' + BSxAS_OPTIONS
										+ '~' + "ContrSizeDbl"
										+ '~' + STRIKE_QTY
										+ '~' + PREMIUM_MULTIPLER
										+ '~' + GL_STRING
										+ '~' + FIGI_STRING
										+ '~' +  DATAFEED_TICKER_STRING
                    					+ '~' + TICK_INCR_ID_STRING
                    					+ '~' + CME_PRICE_MULTIPLIER_STRING
                    					+ '~' + CME_STRIKE_PRICE_MULTIPLIER_STRING
                    					+ '~' + STRIKE_MULTIPLER
										+ '~' + SettlePx_STRING
		);

         // allFields is the broadest group. Literal items such as ExpVol and CPBid carry trailing
         // comments naming their data class. It leaves out the IOI, news and time-and-sales period
         // titles, which have groups of their own, but it does include UDS_NAME_FIELD.
         loadObject("allFields", SYMBOL_STRING
                                          + '~' + SYMBOL_DISPLAY_STRING
                                          + '~' + LAST_STRING
                                          + '~' + LAST_PLUS_STRING
                                          + '~' + NET_STRING
                                          + '~' + COLOR_PACK
                                          + '~' + BID_STRING
                                          + '~' + ASK_STRING
                                          + '~' + HIGH_STRING
                                          + '~' + LOW_STRING
                                          + '~' + VOLUME_STRING
                                          + '~' + ASIZE_STRING
                                          + '~' + BSIZE_STRING
                                          + '~' + LSIZE_STRING
                                          + '~' + LIMIT_UP_STRING
                                          + '~' + LIMIT_DOWN_STRING
                                          + '~' + BSAS_STRING
                                          + '~' + PCLOSE_STRING
                                          + '~' + OPEN_STRING
                                          + '~' + TICKVOLUME_STRING
                                          + '~' + NETCHANGEPERCENT_STRING
                                          + '~' + NETCHANGEPERCENTPLUS_STRING
                                          + '~' + RANGEPERCENT_STRING
                                          + '~' + QUOTETREND_STRING
                                          + '~' + TRAJECTORY_STRING
                                          + '~' + CHANGEOPPERCENT_STRING
                                          + '~' + NETOPEN_STRING
                                          + '~' + EXCHANGE_STRING
                                          + '~' + NAME_STRING
                                          + '~' + MID_STRING
                                          + '~' + MEAN_STRING
                                          + '~' + CASK_STRING
                                          + '~' + CBID_STRING
                                          + '~' + CMID_STRING
                                          + '~' + MINSINCEOPEN_STRING
                                          + '~' + OPEN_TIME_STRING
                                          + '~' + CLOSE_TIME_STRING
                                          + '~' + OPEN_DATE_TIME_STRING
                                          + '~' + CLOSE_DATE_TIME_STRING
                                          + '~' + VOLAVEPERCENT_STRING
                                          + '~' + VOLAVEPERCENTW_STRING
                                          + '~' + CUSIP_STRING
                                          + '~' + SEDOL_STRING
                                          + '~' + ISIN_STRING
                                          + '~' + GL_STRING
                                          + '~' + RENTAZO_ID_STRING
                                          + '~' + RIC_STRING
                                          + '~' + BLA_STRING
                                          + '~' + DATAFEED_TICKER_STRING
                                          + '~' + FIGI_STRING
                                          + '~' + MD_SOURCE_STRING
                                          + '~' + OPENI_STRING
                                          + '~' + TOTALDFLOW_STRING
                                          + '~' + TOTALVOL_STRING
                                          + '~' + VWAP_STRING
                                          + '~' + SPREAD_RATIOS_STRING
                                          + '~' + TRADE_MCENTER_STRING
                                          + '~' + BID_MCENTER_STRING
                                          + '~' + ASK_MCENTER_STRING
                                          + '~' + FORMT_STRING
                                          + '~' + FORMT_SIZE_STRING
                                          + '~' + FORMT_SIZE_F_STRING
                                          + '~' + FORMT_NET_STRING
                                          + '~' + EXCHANGE_CODE_STRING
                                          + '~' + EXCHANGE_NUM_STRING
                                          + '~' + PRIMARY_LISTING_STRING
                                          + '~' + ISSUER_STRING
                                          + '~' + BBG_UNDERLIER_ISSUER_STRING
											+ '~' + TICKVALUE_STRING
                                          + '~' + THEORETICAL_OPEN_PRICE_STRING
                                          + '~' + ECN_TRADE_STRING
                                          + '~' + ECN_SIZE_STRING
                                          + '~' + ECN_VOL_STRING
                                          + '~' + CURRENCY_STRING
                                          + '~' + TICK_INCREMENT_STRING
                                          + '~' + AUCTION_STRING
                                          + '~' + BROKER_BUY_STRING
                                          + '~' + BROKER_SELL_STRING
                                          + '~' + SettlePx_STRING
                                          + '~' + SETTLEMENT_TYPE_STRING
                                          + '~' + TICK_INCR_ID_STRING
                                          + '~' + CME_PRICE_MULTIPLIER_STRING
                                          + '~' + CME_STRIKE_PRICE_MULTIPLIER_STRING
                                          + '~' + P_TRADE_LOT_SIZE
                                          + '~' + P_ROUND_LOT_SIZE
										  + '~' + LastNewsTime_STRING
										  + '~' + NumNewsStories_STRING
                                          + '~' + VolumeTruncated_STRING
                                          + '~' + OISharesPaired_STRING
                                          + '~' + OISharesImbalance_STRING
                                          + '~' + OIImbalanceSide_STRING
                                          + '~' + OICurrentRefPrice_STRING
                                          + '~' + OIFarIndicativePrice_STRING
                                          + '~' + OINearIndicativePrice_STRING
                                          + '~' + OINoIndicativePrice_STRING
                                          + '~' + OIPriceVariation_STRING
                                          + '~' + OILiveUpdate_STRING
                                          + '~' + OITime_STRING
                                          + '~' + SynPairsSetup_STRING
                                          + '~' + SynPairsUnwind_STRING
                                          + '~' + "ExpVol" //ExpectedVolumeAD
                                          + '~' + "RemVol" //RemainingVolumeAD
                                          + '~' + "ContrSizeDbl" //ContrSizeDblAD
                                          + '~' + "ValOnePoint" //ValueOnePointAD
                                          + '~' + CONTR_UNITS_STRING
                                          + '~' + INST_TYPE_STRING
                                          + '~' + "ExtType" //ExtendedSymTypeAD
                                          + '~' + "StratType" //StratTypeAD
                                          + '~' + STRATEGY_DESC_STRING
                                          + '~' + TRADING_STATUS_STRING
                                          + '~' + SHORT_SALE_RESTRICTION_STRING
                                          + '~' + SSX_TEST_STRING
                                          + '~' + PRICE_BASE_STRING
                                          + '~' + CURRENT_VOLATILITY_STRING
                                          + '~' + DELTA_STRING
                                          + '~' + GAMMA_STRING
                                          + '~' + IMPLIED_VOLATILITY_STRING
                                          + '~' + INTRINSIC_VALUE_STRING
                                          + '~' + LAMBDA_STRING
                                          + '~' + OP_TV_STRING
                                          + '~' + RHO_STRING
                                          + '~' + THETA_STRING
                                          + '~' + THEORETICAL_VALUE_STRING
                                          + '~' + TVP_STRING
                                          + '~' + VEGA_STRING
                                          + '~' + UNDERLYER_STRING
                                          + '~' + CALL_PUT_STRING
                                          + '~' + STRIKE_PRICE_STRING
                                          + '~' + EXPIRE_DATE_STRING
                                          + '~' + DAYS_TO_EXPIRE_STRING
                                          + '~' + OPTION_TYPE_STRING
                                          + '~' + OPT_EXERCISE_TYPE_STRING
                                          + '~' + BS_TOTAL_OPTIONS
                                          + '~' + AS_TOTAL_OPTIONS
                                          + '~' + BSxAS_OPTIONS
                                          + '~' + COUNTRY_FLAG_STRING
                                          + '~' + COUNTRY_CODE_STRING
                                          + '~' + "CPBid" //FutureSpreadAD
                                          + '~' + "CPAsk" //FutureSpreadAD
                                          + '~' + "CQBid" //FutureSpreadAD
                                          + '~' + "CQAsk" //FutureSpreadAD
                                          + '~' + "IPBid" //FutureSpreadAD
                                          + '~' + "IPAsk" //FutureSpreadAD
                                          + '~' + "IQBid" //FutureSpreadAD
                                          + '~' + "IQAsk" //FutureSpreadAD
                                          + '~' + "IPPClose" //FutureSpreadAD
                                          + '~' + STRIKE_QTY
                                          + '~' + PREMIUM_MULTIPLER
                                          + '~' + STRIKE_MULTIPLER
                                          + '~'	+ "FirstNoticeDate"
                                          + '~'	+ "TickSizeGroup"
                                          + '~'	+ BASE_METALS_ORDER_STRING
                                          + '~' + CTD_BOND_FIELD
                                          + '~'	+ JPM_YIELD_ASK_FIELD
                                          + '~'	+ JPM_YIELD_BID_FIELD
                                          + '~'	+ BC_YIELD_ASK_FIELD
                                          + '~'	+ BC_YIELD_BID_FIELD
                                          + '~'	+ "MidBid MLS"
                                          + '~'	+ "MidAsk MLS"
                                          + '~' + UDS_NAME_FIELD
                                          + '~' + "PromptDate"
		);
		// A short group of core quote columns: symbol, last, net, sizes, open, mean and mid
		// values, bid and ask, high and low, volume and tick increment.
		loadObject("symbolDefaultFields", SYMBOL_STRING + '~' + LAST_STRING
				+ '~' + LAST_PLUS_STRING + '~' + NET_STRING + '~' + LSIZE_STRING + '~' + OPEN_STRING
				+ '~' + MINSINCEOPEN_STRING + '~' + MEAN_STRING + '~' + MID_STRING + '~' + CMID_STRING
				+ '~' + BID_STRING + '~' + ASK_STRING + '~' + HIGH_STRING + '~' + LOW_STRING
				+ '~' + VOLUME_STRING + '~' + TICK_INCREMENT_STRING
		);
		// Lists the thirteen period titles in the same order as their FIDs, 3907 to 3919.
		loadObject("tsFields", VWAP_PERIOD_STRING + '~' + HIGH_PERIOD_STRING + '~' + LOW_PERIOD_STRING
			+ '~' + AVG_SPREAD_PERIOD_STRING + '~' + LRGST_SPREAD_PERIOD_STRING + '~' + SMLST_SPREAD_PERIOD_STRING
			+ '~' + TICK_COUNT_PERIOD_STRING + '~' + DELTA_BID_PERIOD_STRING + '~' + DELTA_ASK_PERIOD_STRING
			+ '~' + DELTA_LAST_PERIOD_STRING+ '~' + DELTA_VOL_PERIOD_STRING + '~' + BLOCK_COUNT_PERIOD_STRING
			+ '~' + BLOCK_VOL_PERIOD_STRING
			);
    	// Built in a local variable so the optional hit-rate title can be appended before
    	// loadObject is called. SYMBOL_KEY_FIELD stands here in place of SYMBOL_FIELD.
    	String IOI_FIELDS_STR =
    			SIDE_FIELD +'~'+ SYMBOL_KEY_FIELD +'~'+ PRICE_FIELD +'~'+ QUANTITY_FIELD +'~'+ BROKER_FIELD
    			+'~'+TRADER_FIELD+'~'+IOI_ID_FIELD+'~'+TIME_FIELD+'~'+VALID_FIELD+'~'+
				NATURAL_FIELD+'~'+ACTIONABLE_FIELD+'~'+TRADE_FIELD+'~'+PREFERRED_SYMBOL+'~'+INFO_FIELD;


		// The hit-rate title joins the list only when CompanyBrand.isSAC() returns true. Its entry
		// is loaded further down either way, so it can still be found by key.
		if (CompanyBrand.isSAC())
		{
			// '~' + HIT_RATE adds a char to a String, which Java treats as string concatenation,
			// so the result is ~ followed by the title rather than a number.
			IOI_FIELDS_STR += '~' + FieldIDBundle.HIT_RATE;
		}

		// Stored once, after the optional append, so this group reflects the brand check made
		// during this call.
		loadObject("ioiFields", IOI_FIELDS_STR);

		// The news list holds five titles in the same order as their entries below.
		String NEWS_FIELDS_STR= NEWS_TIME_FIELD+'~'+NEWS_SOURCE_FIELD +'~'+ NEWS_HEADLINE_FIELD +'~'+
								NEWS_STORYSYMBOLS_FIELD +'~'+ NEWS_STORYCATEGORIES_FIELD;

		loadObject("newsFields", NEWS_FIELDS_STR);
		//
		//per-field component entries, keyed by field name plus component name
		//
		loadObject(SYMBOL_STRING, "Title~FID~AData~RequestFromServer");
		// Each field gets its component list under the bare key, then one value per component
		// under key plus component name. The Title equals the key here and in most blocks; the
		// exceptions are SYMBOL_KEY_FIELD, IPPClose, PromptDate, FirstNoticeDate, TickSizeGroup,
		// ContrSizeDbl and ValOnePoint.
		loadObject(SYMBOL_STRING + "Title", SYMBOL_STRING);
		// The int literal is autoboxed to an Integer. Only the three news entries that cast to
		// short store a Short instead.
		loadObject(SYMBOL_STRING + "FID", 3841);
		// A new data object is built for each entry. No two entries share one, even when they use
		// the same class, such as LAST_STRING and LAST_PLUS_STRING.
		loadObject(SYMBOL_STRING + "AData", new StringAD());
		// false autoboxes to Boolean.FALSE, the same object some blocks pass directly, so the two
		// spellings store the same value.
		loadObject(SYMBOL_STRING + "RequestFromServer", false);
		// AlignmentHint is stored outside the component list above. In this method, LEFT goes to
		// text-like columns such as symbol, name and identifiers, DECIMAL to most prices, and
		// RIGHT to sizes and volumes.
		loadObject(SYMBOL_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(SYMBOL_DISPLAY_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(SYMBOL_DISPLAY_STRING + "Title", SYMBOL_DISPLAY_STRING);
		loadObject(SYMBOL_DISPLAY_STRING + "FID", 3936);
		// Uses SymbolDisplayAD and FID 3936, where the symbol entry above uses StringAD and FID
		// 3841. Both entries are aligned LEFT.
		loadObject(SYMBOL_DISPLAY_STRING + "AData", new SymbolDisplayAD());
		loadObject(SYMBOL_DISPLAY_STRING + "RequestFromServer", false);
		loadObject(SYMBOL_DISPLAY_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The same five components as the symbol entry, spread over several lines. This field's
		// data object is a StringAD with FID 4153.
		loadObject(BASE_METALS_ORDER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BASE_METALS_ORDER_STRING + "Title",
		                    BASE_METALS_ORDER_STRING);
		loadObject(BASE_METALS_ORDER_STRING + "FID",
		           4153);
		loadObject(BASE_METALS_ORDER_STRING + "AData",
		           new StringAD());
		loadObject(
		                    BASE_METALS_ORDER_STRING
		                                    + "RequestFromServer",
		                    false);
		loadObject(
		                    BASE_METALS_ORDER_STRING
		                                    + "AlignmentHint",
		                    AlignmentHint.LEFT);

		// One of only two entries aligned CENTER; the other is SPREAD_RATIOS_STRING. Its data
		// object takes no FID argument, unlike the yield entries that follow.
		loadObject(CTD_BOND_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(CTD_BOND_FIELD + "Title", CTD_BOND_FIELD);
		loadObject(CTD_BOND_FIELD + "FID", 4161);
		loadObject(CTD_BOND_FIELD + "AData", new MLSYieldCTDBondAD());
		loadObject(CTD_BOND_FIELD + "RequestFromServer", false);
		loadObject(CTD_BOND_FIELD + "AlignmentHint", AlignmentHint.CENTER);

		loadObject(JPM_YIELD_ASK_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(JPM_YIELD_ASK_FIELD + "Title", JPM_YIELD_ASK_FIELD);
		loadObject(JPM_YIELD_ASK_FIELD + "FID",
		           4155);
		// MLSYieldAD receives 4155, the same number as this entry's FID two lines up. Changing one
		// without the other would leave the two values different.
		loadObject(JPM_YIELD_ASK_FIELD + "AData",
		           new MLSYieldAD(4155));
		loadObject(JPM_YIELD_ASK_FIELD + "RequestFromServer",
		           false);
		loadObject(
		                    JPM_YIELD_ASK_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		// The bid side of the entry above. Its FID and MLSYieldAD argument are both 4154, one
		// below the ask side's 4155.
		loadObject(JPM_YIELD_BID_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(JPM_YIELD_BID_FIELD + "Title",
		                    JPM_YIELD_BID_FIELD);
		loadObject(
		           JPM_YIELD_BID_FIELD + "FID",
		                    4154);
		loadObject(JPM_YIELD_BID_FIELD + "AData",
		           new MLSYieldAD(4154));
		loadObject(
		                    JPM_YIELD_BID_FIELD + "RequestFromServer",
		                    false);
		loadObject(
		                    JPM_YIELD_BID_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		// The key is a literal equal to MLS_MID_BID, and the Title is the same literal, so this
		// title is not localized.
		loadObject("MidBid MLS",
		           "Title~FID~AData~RequestFromServer");
		loadObject("MidBid MLS" + "Title",
		                    "MidBid MLS");
		loadObject("MidBid MLS" + "FID",
		           4159);
		// MLSMidsAD is given 4159, matching the FID. The ask entry below uses 4160 for both.
		loadObject("MidBid MLS" + "AData",
		           new MLSMidsAD(4159));
		loadObject("MidBid MLS" + "RequestFromServer",
		           false);
		loadObject("MidBid MLS" + "AlignmentHint",
		           AlignmentHint.DECIMAL);

		loadObject("MidAsk MLS",
		           "Title~FID~AData~RequestFromServer");
		loadObject("MidAsk MLS" + "Title",
		                    "MidAsk MLS");
		loadObject("MidAsk MLS" + "FID",
		           4160);
		loadObject("MidAsk MLS" + "AData",
		           new MLSMidsAD(4160));
		loadObject("MidAsk MLS" + "RequestFromServer",
		           false);
		loadObject("MidAsk MLS" + "AlignmentHint",
		           AlignmentHint.DECIMAL);

		// The BC ask and bid entries use FIDs 4158 and 4157, with matching MLSYieldAD arguments.
		// As in the yield pair above, the bid number is one below the ask.
		loadObject(BC_YIELD_ASK_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(BC_YIELD_ASK_FIELD + "Title",
		                    BC_YIELD_ASK_FIELD);
		loadObject(BC_YIELD_ASK_FIELD + "FID",
		           4158);
		loadObject(BC_YIELD_ASK_FIELD + "AData",
		           new MLSYieldAD(4158));
		loadObject(BC_YIELD_ASK_FIELD + "RequestFromServer",
		           false);
		loadObject(
		                    BC_YIELD_ASK_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		loadObject(BC_YIELD_BID_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(BC_YIELD_BID_FIELD + "Title",
		                    BC_YIELD_BID_FIELD);
		loadObject(BC_YIELD_BID_FIELD + "FID",
		           4157);
		loadObject(BC_YIELD_BID_FIELD + "AData",
		           new MLSYieldAD(4157));
		loadObject(BC_YIELD_BID_FIELD + "RequestFromServer",
		           false);
		loadObject(
		                    BC_YIELD_BID_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		// LAST_STRING and LAST_PLUS_STRING both use TradeAD and DECIMAL alignment. Only their FIDs
		// differ: 116 and 202.
		loadObject(LAST_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LAST_STRING + "Title", LAST_STRING);
		loadObject(LAST_STRING + "FID", 116);
		loadObject(LAST_STRING + "AData", new TradeAD());
		loadObject(LAST_STRING + "RequestFromServer", false);
		loadObject(LAST_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(LAST_PLUS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LAST_PLUS_STRING + "Title", LAST_PLUS_STRING);
		// 202 is also the FID written for FORMT_STRING further down, which also uses TradeAD.
		// Those two entries differ by key and Title, and FORMT_STRING has no AlignmentHint.
		loadObject(LAST_PLUS_STRING + "FID", 202);
		loadObject(LAST_PLUS_STRING + "AData", new TradeAD());
		loadObject(LAST_PLUS_STRING + "RequestFromServer", false);
		loadObject(LAST_PLUS_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// The net entry uses NetAD with FID 3845. It is listed in optionChainFields, allFields and
		// symbolDefaultFields.
		loadObject(NET_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NET_STRING + "Title", NET_STRING);
		loadObject(NET_STRING + "FID", 3845);
		loadObject(NET_STRING + "AData", new NetAD());
		loadObject(NET_STRING + "RequestFromServer", false);
		loadObject(NET_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// COLOR_PACK is listed in allFields but not in optionChainFields. Its ColorAD is aligned
		// DECIMAL, like the price columns.
		loadObject(COLOR_PACK, "Title~FID~AData~RequestFromServer");
		loadObject(COLOR_PACK + "Title", COLOR_PACK);
		loadObject(COLOR_PACK + "FID", 3937);
		loadObject(COLOR_PACK + "AData", new ColorAD());
		loadObject(COLOR_PACK + "RequestFromServer", false);
		loadObject(COLOR_PACK + "AlignmentHint", AlignmentHint.DECIMAL);

		// Ask and bid use FIDs 34 and 35, and each gets its own PriceAD. The ask block comes first
		// here, while all three groups that hold them list bid first.
		loadObject(ASK_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ASK_STRING + "Title", ASK_STRING);
		loadObject(ASK_STRING + "FID", 34);
		loadObject(ASK_STRING + "AData", new PriceAD());
		loadObject(ASK_STRING + "RequestFromServer", false);
		loadObject(ASK_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(BID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BID_STRING + "Title", BID_STRING);
		loadObject(BID_STRING + "FID", 35);
		loadObject(BID_STRING + "AData", new PriceAD());
		loadObject(BID_STRING + "RequestFromServer", false);
		loadObject(BID_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// High and low are PriceAD entries with FIDs 104 and 108. HIGH_FIELD_STRING and
		// LOW_FIELD_STRING come from other resource keys and are not keys in this table.
		loadObject(HIGH_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(HIGH_STRING + "Title", HIGH_STRING);
		loadObject(HIGH_STRING + "FID", 104);
		loadObject(HIGH_STRING + "AData", new PriceAD());
		loadObject(HIGH_STRING + "RequestFromServer", false);
		loadObject(HIGH_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(LOW_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LOW_STRING + "Title", LOW_STRING);
		loadObject(LOW_STRING + "FID", 108);
		loadObject(LOW_STRING + "AData", new PriceAD());
		loadObject(LOW_STRING + "RequestFromServer", false);
		loadObject(LOW_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Limit up and limit down use FIDs 1831 and 1830. Both are listed in allFields only.
		loadObject(LIMIT_UP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LIMIT_UP_STRING + "Title", LIMIT_UP_STRING);
		loadObject(LIMIT_UP_STRING + "FID", 1831);
		loadObject(LIMIT_UP_STRING + "AData", new PriceAD());
		loadObject(LIMIT_UP_STRING + "RequestFromServer", false);
		loadObject(LIMIT_UP_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(LIMIT_DOWN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LIMIT_DOWN_STRING + "Title", LIMIT_DOWN_STRING);
		loadObject(LIMIT_DOWN_STRING + "FID", 1830);
		loadObject(LIMIT_DOWN_STRING + "AData", new PriceAD());
		loadObject(LIMIT_DOWN_STRING + "RequestFromServer", false);
		loadObject(LIMIT_DOWN_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Volume uses LongAD aligned RIGHT, FID 118. The same pairing is used for ASIZE (103),
		// BSIZE (112), TICKVOLUME, OPENI, TOTALVOL, FORMT_SIZE and the ECN size and volume
		// entries.
		loadObject(VOLUME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VOLUME_STRING + "Title", VOLUME_STRING);
		loadObject(VOLUME_STRING + "FID", 118);
		loadObject(VOLUME_STRING + "AData", new LongAD());
		loadObject(VOLUME_STRING + "RequestFromServer", false);
		loadObject(VOLUME_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(ASIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ASIZE_STRING + "Title", ASIZE_STRING);
		loadObject(ASIZE_STRING + "FID", 103);
		loadObject(ASIZE_STRING + "AData", new LongAD());
		loadObject(ASIZE_STRING + "RequestFromServer", false);
		loadObject(ASIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(BSIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BSIZE_STRING + "Title", BSIZE_STRING);
		loadObject(BSIZE_STRING + "FID", 112);
		loadObject(BSIZE_STRING + "AData", new LongAD());
		loadObject(BSIZE_STRING + "RequestFromServer", false);
		loadObject(BSIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Last size uses its own LSizeAD rather than LongAD, with FID 3867.
		loadObject(LSIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LSIZE_STRING + "Title", LSIZE_STRING);
		loadObject(LSIZE_STRING + "FID", 3867);
		loadObject(LSIZE_STRING + "AData", new LSizeAD());
		loadObject(LSIZE_STRING + "RequestFromServer", false);
		loadObject(LSIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// BSAS_STRING uses BidAskSizeAD, FID 3846. Boolean.FALSE here is the same value the other
		// blocks get by autoboxing false.
		loadObject(BSAS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BSAS_STRING + "Title", BSAS_STRING);
		loadObject(BSAS_STRING + "FID", 3846);
		loadObject(BSAS_STRING + "AData", new BidAskSizeAD());
		loadObject(BSAS_STRING + "RequestFromServer", Boolean.FALSE);
		loadObject(BSAS_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Both lot entries use LotAD, with FIDs 2351 and 2352, and are aligned RIGHT.
		loadObject(P_TRADE_LOT_SIZE, "Title~FID~AData~RequestFromServer");
		loadObject(P_TRADE_LOT_SIZE + "Title", P_TRADE_LOT_SIZE);
		loadObject(P_TRADE_LOT_SIZE + "FID", 2351);
		loadObject(P_TRADE_LOT_SIZE + "AData", new LotAD());
		loadObject(P_TRADE_LOT_SIZE + "RequestFromServer", false);
		loadObject(P_TRADE_LOT_SIZE + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(P_ROUND_LOT_SIZE, "Title~FID~AData~RequestFromServer");
		loadObject(P_ROUND_LOT_SIZE + "Title", P_ROUND_LOT_SIZE);
		loadObject(P_ROUND_LOT_SIZE + "FID", 2352);
		loadObject(P_ROUND_LOT_SIZE + "AData", new LotAD());
		loadObject(P_ROUND_LOT_SIZE + "RequestFromServer", false);
		loadObject(P_ROUND_LOT_SIZE + "AlignmentHint", AlignmentHint.RIGHT);

		// The previous close entry is a PriceAD with FID 121, aligned DECIMAL.
		loadObject(PCLOSE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(PCLOSE_STRING + "Title", PCLOSE_STRING);
		loadObject(PCLOSE_STRING + "FID", 121);
		loadObject(PCLOSE_STRING + "AData", new PriceAD());
		loadObject(PCLOSE_STRING + "RequestFromServer", false);
		loadObject(PCLOSE_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// The open entry uses PriceAD, FID 111. This block writes no AlignmentHint for
		// OPEN_STRING.
		loadObject(OPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPEN_STRING + "Title", OPEN_STRING);
		loadObject(OPEN_STRING + "FID", 111);
		loadObject(OPEN_STRING + "AData", new PriceAD());
		loadObject(OPEN_STRING + "RequestFromServer", false);

		// Tick volume uses LongAD, FID 153, aligned RIGHT.
		loadObject(TICKVOLUME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICKVOLUME_STRING + "Title", TICKVOLUME_STRING);
		loadObject(TICKVOLUME_STRING + "FID", 153);
		loadObject(TICKVOLUME_STRING + "AData", new LongAD());
		loadObject(TICKVOLUME_STRING + "RequestFromServer", false);
		loadObject(TICKVOLUME_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Net change percent (3847) and its plus variant (3938, below) each use their own data
		// class and DECIMAL alignment.
		loadObject(NETCHANGEPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NETCHANGEPERCENT_STRING + "Title", NETCHANGEPERCENT_STRING);
		loadObject(NETCHANGEPERCENT_STRING + "FID", 3847);
		loadObject(NETCHANGEPERCENT_STRING + "AData", new NetChangePercentAD());
		loadObject(NETCHANGEPERCENT_STRING + "RequestFromServer", false);
		loadObject(NETCHANGEPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(NETCHANGEPERCENTPLUS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NETCHANGEPERCENTPLUS_STRING + "Title", NETCHANGEPERCENTPLUS_STRING);
		loadObject(NETCHANGEPERCENTPLUS_STRING + "FID", 3938);
		loadObject(NETCHANGEPERCENTPLUS_STRING + "AData", new NetChangePercentPlusAD());
		loadObject(NETCHANGEPERCENTPLUS_STRING + "RequestFromServer", false);
		loadObject(NETCHANGEPERCENTPLUS_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// The range percent entry uses RangePercentAD, FID 3853.
		loadObject(RANGEPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(RANGEPERCENT_STRING + "Title", RANGEPERCENT_STRING);
		loadObject(RANGEPERCENT_STRING + "FID", 3853);
		loadObject(RANGEPERCENT_STRING + "AData", new RangePercentAD());
		loadObject(RANGEPERCENT_STRING + "RequestFromServer", false);
		// UpdateHint.IMMEDIATE is stored under the StandardRefreshHint component. No other entry
		// in loadObjects writes this component.
		loadObject(RANGEPERCENT_STRING + "StandardRefreshHint", UpdateHint.IMMEDIATE);
		loadObject(RANGEPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Quote trend uses QuoteTrendAD, FID 3848. This block writes no AlignmentHint.
		loadObject(QUOTETREND_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(QUOTETREND_STRING + "Title", QUOTETREND_STRING);
		loadObject(QUOTETREND_STRING + "FID", 3848);
		loadObject(QUOTETREND_STRING + "AData", new QuoteTrendAD());
		loadObject(QUOTETREND_STRING + "RequestFromServer", false);

		// TRAJECTORY_STRING is the only entry that uses AlignmentHint.IGNORE. Its FID, 4162, is
		// the highest set in this method apart from EXCHANGE_STRING's 61736 and TRADE_FIELD's
		// 9998.
		loadObject(TRAJECTORY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TRAJECTORY_STRING + "Title", TRAJECTORY_STRING);
		loadObject(TRAJECTORY_STRING + "FID", 4162);
		loadObject(TRAJECTORY_STRING + "AData", new TrajectoryAD());
		loadObject(TRAJECTORY_STRING + "RequestFromServer", false);
		loadObject(TRAJECTORY_STRING + "AlignmentHint",
		                    AlignmentHint.IGNORE);

		// Open change percent uses OpenChangePercentAD, FID 3849, aligned DECIMAL.
		loadObject(CHANGEOPPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CHANGEOPPERCENT_STRING + "Title", CHANGEOPPERCENT_STRING);
		loadObject(CHANGEOPPERCENT_STRING + "FID", 3849);
		loadObject(CHANGEOPPERCENT_STRING + "AData", new OpenChangePercentAD());
		loadObject(CHANGEOPPERCENT_STRING + "RequestFromServer", false);
		loadObject(CHANGEOPPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Net open uses NetOpenAD, FID 3850.
		loadObject(NETOPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NETOPEN_STRING + "Title", NETOPEN_STRING);
		loadObject(NETOPEN_STRING + "FID", 3850);
		loadObject(NETOPEN_STRING + "AData", new NetOpenAD());
		loadObject(NETOPEN_STRING + "RequestFromServer", false);

		// Comes after a blank line but belongs to the NETOPEN_STRING block above.
		loadObject(NETOPEN_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// The name entry uses SymbolNameAD, FID 3852, aligned LEFT.
		loadObject(NAME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NAME_STRING + "Title", NAME_STRING);
		loadObject(NAME_STRING + "FID", 3852);
		loadObject(NAME_STRING + "AData", new SymbolNameAD());
		loadObject(NAME_STRING + "RequestFromServer", false);
		loadObject(NAME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// FID 61736 is above 32767, so it could not go through the (short) casts used for the news
		// FIDs; cast to short it would wrap to 61736 - 65536 = -3800. Like the other int FIDs
		// here, it is stored as an Integer.
		loadObject(EXCHANGE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXCHANGE_STRING + "Title", EXCHANGE_STRING);
		loadObject(EXCHANGE_STRING + "FID", 61736);
		loadObject(EXCHANGE_STRING + "AData", new ExchangeDescriptionAD());
		loadObject(EXCHANGE_STRING + "RequestFromServer", false);
		loadObject(EXCHANGE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Mid uses MidAD, FID 3851. This block writes no AlignmentHint, unlike the mean entry that
		// follows.
		loadObject(MID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MID_STRING + "Title", MID_STRING);
		loadObject(MID_STRING + "FID", 3851);
		loadObject(MID_STRING + "AData", new MidAD());
		loadObject(MID_STRING + "RequestFromServer", false);

		// Mean uses MeanAD, FID 3857, aligned DECIMAL.
		loadObject(MEAN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MEAN_STRING + "Title", MEAN_STRING);
		loadObject(MEAN_STRING + "FID", 3857);
		loadObject(MEAN_STRING + "AData", new MeanAD());
		loadObject(MEAN_STRING + "RequestFromServer", false);
		loadObject(MEAN_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// The C-prefixed ask and bid prices use FIDs 109 and 110, each with its own PriceAD. Only
		// the bid block writes an AlignmentHint.
		loadObject(CASK_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CASK_STRING + "Title", CASK_STRING);
		loadObject(CASK_STRING + "FID", 109);
		loadObject(CASK_STRING + "AData", new PriceAD());
		loadObject(CASK_STRING + "RequestFromServer", false);

		loadObject(CBID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CBID_STRING + "Title", CBID_STRING);
		loadObject(CBID_STRING + "FID", 110);
		loadObject(CBID_STRING + "AData", new PriceAD());
		loadObject(CBID_STRING + "RequestFromServer", false);
		loadObject(CBID_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// CMID uses CMidAD, FID 3887, and is also listed in symbolDefaultFields.
		loadObject(CMID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CMID_STRING + "Title", CMID_STRING);
		loadObject(CMID_STRING + "FID", 3887);
		loadObject(CMID_STRING + "AData", new CMidAD());
		loadObject(CMID_STRING + "RequestFromServer", false);
		loadObject(CMID_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Minutes since open uses MinSinceOpenAD, FID 3855, aligned RIGHT.
		loadObject(MINSINCEOPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MINSINCEOPEN_STRING + "Title", MINSINCEOPEN_STRING);
		loadObject(MINSINCEOPEN_STRING + "FID", 3855);
		loadObject(MINSINCEOPEN_STRING + "AData", new MinSinceOpenAD());
		loadObject(MINSINCEOPEN_STRING + "RequestFromServer", false);
		loadObject(MINSINCEOPEN_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// The open and close time entries (3897, 3898) and the date-time pair below (4143, 4144)
		// each use their own data class and LEFT alignment.
		loadObject(OPEN_TIME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPEN_TIME_STRING + "Title", OPEN_TIME_STRING);
		loadObject(OPEN_TIME_STRING + "FID", 3897);
		loadObject(OPEN_TIME_STRING + "AData", new OpenTimeAD());
		loadObject(OPEN_TIME_STRING + "RequestFromServer", false);
		loadObject(OPEN_TIME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(CLOSE_TIME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CLOSE_TIME_STRING + "Title", CLOSE_TIME_STRING);
		loadObject(CLOSE_TIME_STRING + "FID", 3898);
		loadObject(CLOSE_TIME_STRING + "AData", new CloseTimeAD());
		loadObject(CLOSE_TIME_STRING + "RequestFromServer", false);
		loadObject(CLOSE_TIME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(OPEN_DATE_TIME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPEN_DATE_TIME_STRING + "Title", OPEN_DATE_TIME_STRING);
		loadObject(OPEN_DATE_TIME_STRING + "FID", 4143);
		loadObject(OPEN_DATE_TIME_STRING + "AData", new OpenDateTimeAD());
		loadObject(OPEN_DATE_TIME_STRING + "RequestFromServer", false);
		loadObject(OPEN_DATE_TIME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(CLOSE_DATE_TIME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CLOSE_DATE_TIME_STRING + "Title", CLOSE_DATE_TIME_STRING);
		loadObject(CLOSE_DATE_TIME_STRING + "FID", 4144);
		loadObject(CLOSE_DATE_TIME_STRING + "AData", new CloseDateTimeAD());
		loadObject(CLOSE_DATE_TIME_STRING + "RequestFromServer", false);
		loadObject(CLOSE_DATE_TIME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The two volume-average percent entries use FIDs 3854 and 3856, both aligned DECIMAL.
		loadObject(VOLAVEPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VOLAVEPERCENT_STRING + "Title", VOLAVEPERCENT_STRING);
		loadObject(VOLAVEPERCENT_STRING + "FID", 3854);
		loadObject(VOLAVEPERCENT_STRING + "AData", new VolAvePer20AD());
		loadObject(VOLAVEPERCENT_STRING + "RequestFromServer", false);
		loadObject(VOLAVEPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(VOLAVEPERCENTW_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VOLAVEPERCENTW_STRING + "Title", VOLAVEPERCENTW_STRING);
		loadObject(VOLAVEPERCENTW_STRING + "FID", 3856);
		loadObject(VOLAVEPERCENTW_STRING + "AData", new VolAvePer15MinProfileAD());
		loadObject(VOLAVEPERCENTW_STRING + "RequestFromServer", false);
		loadObject(VOLAVEPERCENTW_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// CUSIP, SEDOL and ISIN use FIDs 135, 134 and 137. Along with RIC, they are identifier
		// fields listed in allFields but not in optionChainFields.
		loadObject(CUSIP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CUSIP_STRING + "Title", CUSIP_STRING);
		loadObject(CUSIP_STRING + "FID", 135);
		// Every alternate identifier field (CUSIP, FIGI, SEDOL, ISIN, GL, RENTAZO_ID, RIC, BLA,
		// DATAFEED_TICKER) gets its own new AlternateIDAD. These fields are told apart only by
		// their FID and key.
		loadObject(CUSIP_STRING + "AData", new AlternateIDAD());
		loadObject(CUSIP_STRING + "RequestFromServer", false);
		loadObject(CUSIP_STRING + "AlignmentHint", AlignmentHint.LEFT);
		// Follows the CUSIP block with no blank line between them. The FIGI entry uses FID 4152.
		loadObject(FIGI_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FIGI_STRING + "Title", FIGI_STRING);
		loadObject(FIGI_STRING + "FID", 4152);
		loadObject(FIGI_STRING + "AData", new AlternateIDAD());
		loadObject(FIGI_STRING + "RequestFromServer", false);
		loadObject(FIGI_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(SEDOL_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SEDOL_STRING + "Title", SEDOL_STRING);
		loadObject(SEDOL_STRING + "FID", 134);
		loadObject(SEDOL_STRING + "AData", new AlternateIDAD());
		loadObject(SEDOL_STRING + "RequestFromServer", false);
		loadObject(SEDOL_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(ISIN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ISIN_STRING + "Title", ISIN_STRING);
		loadObject(ISIN_STRING + "FID", 137);
		loadObject(ISIN_STRING + "AData", new AlternateIDAD());
		loadObject(ISIN_STRING + "RequestFromServer", false);
		loadObject(ISIN_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The GL, RIC and BLA identifier entries use FIDs 3884, 3882 and 3889. The entry between
		// GL and RIC uses 3883.
		loadObject(GL_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(GL_STRING + "Title", GL_STRING);
		loadObject(GL_STRING + "FID", 3884);
		loadObject(GL_STRING + "AData", new AlternateIDAD());
		loadObject(GL_STRING + "RequestFromServer", false);
		loadObject(GL_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(RENTAZO_ID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(RENTAZO_ID_STRING + "Title", RENTAZO_ID_STRING);
		loadObject(RENTAZO_ID_STRING + "FID", 3883);
		loadObject(RENTAZO_ID_STRING + "AData", new AlternateIDAD());
		loadObject(RENTAZO_ID_STRING + "RequestFromServer", false);
		loadObject(RENTAZO_ID_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(RIC_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(RIC_STRING + "Title", RIC_STRING);
		loadObject(RIC_STRING + "FID", 3882);
		loadObject(RIC_STRING + "AData", new AlternateIDAD());
		loadObject(RIC_STRING + "RequestFromServer", false);
		loadObject(RIC_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(BLA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BLA_STRING + "Title", BLA_STRING);
		loadObject(BLA_STRING + "FID", 3889);
		loadObject(BLA_STRING + "AData", new AlternateIDAD());
		loadObject(BLA_STRING + "RequestFromServer", false);
		loadObject(BLA_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Boolean.FALSE here is the same value the other identifier blocks store by autoboxing
		// false. FID 4148.
		loadObject(DATAFEED_TICKER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DATAFEED_TICKER_STRING + "Title", DATAFEED_TICKER_STRING);
		loadObject(DATAFEED_TICKER_STRING + "FID", 4148);
		loadObject(DATAFEED_TICKER_STRING + "AData", new AlternateIDAD());
		loadObject(DATAFEED_TICKER_STRING + "RequestFromServer", Boolean.FALSE);
		loadObject(DATAFEED_TICKER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The first block in this method to write OptionOnly, set to false. OPENI_STRING is listed
		// in both optionChainFields and allFields.
		loadObject(OPENI_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPENI_STRING + "Title", OPENI_STRING);
		loadObject(OPENI_STRING + "FID", 101);
		loadObject(OPENI_STRING + "AData", new LongAD());
		loadObject(OPENI_STRING + "RequestFromServer", false);
		loadObject(OPENI_STRING + "OptionOnly", false);
		loadObject(OPENI_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Total dollar flow uses DoubleAD with no AlignmentHint. Its neighbour TOTALVOL uses
		// LongAD aligned RIGHT; their FIDs are 190 and 191.
		loadObject(TOTALDFLOW_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TOTALDFLOW_STRING + "Title", TOTALDFLOW_STRING);
		loadObject(TOTALDFLOW_STRING + "FID", 190);
		loadObject(TOTALDFLOW_STRING + "AData", new DoubleAD());
		loadObject(TOTALDFLOW_STRING + "RequestFromServer", false);

		loadObject(TOTALVOL_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TOTALVOL_STRING + "Title", TOTALVOL_STRING);
		loadObject(TOTALVOL_STRING + "FID", 191);
		loadObject(TOTALVOL_STRING + "AData", new LongAD());
		loadObject(TOTALVOL_STRING + "RequestFromServer", false);
		loadObject(TOTALVOL_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// VWAP uses VWAPriceAD, FID 3858, aligned DECIMAL.
		loadObject(VWAP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VWAP_STRING + "Title", VWAP_STRING);
		loadObject(VWAP_STRING + "FID", 3858);
		loadObject(VWAP_STRING + "AData", new VWAPriceAD());
		loadObject(VWAP_STRING + "RequestFromServer", false);
		loadObject(VWAP_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		// Spread ratios use FutureSpreadRatioAD, FID 1811, aligned CENTER.
		loadObject(SPREAD_RATIOS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SPREAD_RATIOS_STRING + "Title", SPREAD_RATIOS_STRING);
		loadObject(SPREAD_RATIOS_STRING + "FID", 1811);
		loadObject(SPREAD_RATIOS_STRING + "AData", new FutureSpreadRatioAD());
		loadObject(SPREAD_RATIOS_STRING + "RequestFromServer", false);
		loadObject(SPREAD_RATIOS_STRING + "AlignmentHint", AlignmentHint.CENTER);

		// The trade, bid and ask market-center entries use FIDs 3859 to 3861, each with its own
		// data class and LEFT alignment.
		loadObject(TRADE_MCENTER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TRADE_MCENTER_STRING + "Title", TRADE_MCENTER_STRING);
		loadObject(TRADE_MCENTER_STRING + "FID", 3859);
		loadObject(TRADE_MCENTER_STRING + "AData", new TradeMarketCenterAD());
		loadObject(TRADE_MCENTER_STRING + "RequestFromServer", false);
		loadObject(TRADE_MCENTER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(BID_MCENTER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BID_MCENTER_STRING + "Title", BID_MCENTER_STRING);
		loadObject(BID_MCENTER_STRING + "FID", 3860);
		loadObject(BID_MCENTER_STRING + "AData", new BidMarketCenterAD());
		loadObject(BID_MCENTER_STRING + "RequestFromServer", false);
		loadObject(BID_MCENTER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(ASK_MCENTER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ASK_MCENTER_STRING + "Title", ASK_MCENTER_STRING);
		loadObject(ASK_MCENTER_STRING + "FID", 3861);
		loadObject(ASK_MCENTER_STRING + "AData", new AskMarketCenterAD());
		loadObject(ASK_MCENTER_STRING + "RequestFromServer", false);
		loadObject(ASK_MCENTER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Shares FID 202 and the TradeAD class with LAST_PLUS_STRING. This block writes no
		// AlignmentHint.
		loadObject(FORMT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_STRING + "Title", FORMT_STRING);
		loadObject(FORMT_STRING + "FID", 202);
		loadObject(FORMT_STRING + "AData", new TradeAD());
		loadObject(FORMT_STRING + "RequestFromServer", false);

		loadObject(FORMT_SIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_SIZE_STRING + "Title", FORMT_SIZE_STRING);
		loadObject(FORMT_SIZE_STRING + "FID", 3864);
		loadObject(FORMT_SIZE_STRING + "AData", new LongAD());
		loadObject(FORMT_SIZE_STRING + "RequestFromServer", false);
		loadObject(FORMT_SIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// FORMT_SIZE_F stores a DoubleAD with FID 2363, while FORMT_SIZE above stores a LongAD
		// with FID 3864. Both are aligned RIGHT.
		loadObject(FORMT_SIZE_F_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_SIZE_F_STRING + "Title", FORMT_SIZE_F_STRING);
		loadObject(FORMT_SIZE_F_STRING + "FID", 2363);
		loadObject(FORMT_SIZE_F_STRING + "AData", new DoubleAD());
		loadObject(FORMT_SIZE_F_STRING + "RequestFromServer", false);
		loadObject(FORMT_SIZE_F_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// FormT net uses FormTNetAD, FID 3865, with no AlignmentHint.
		loadObject(FORMT_NET_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_NET_STRING + "Title", FORMT_NET_STRING);
		loadObject(FORMT_NET_STRING + "FID", 3865);
		loadObject(FORMT_NET_STRING + "AData", new FormTNetAD());
		loadObject(FORMT_NET_STRING + "RequestFromServer", false);

		// Exchange code (3881) and exchange number (3896) are text-like and aligned LEFT.
		loadObject(EXCHANGE_CODE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXCHANGE_CODE_STRING + "Title", EXCHANGE_CODE_STRING);
		loadObject(EXCHANGE_CODE_STRING + "FID", 3881);
		loadObject(EXCHANGE_CODE_STRING + "AData", new ExchangeCodeAD());
		loadObject(EXCHANGE_CODE_STRING + "RequestFromServer", false);
		loadObject(EXCHANGE_CODE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(EXCHANGE_NUM_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXCHANGE_NUM_STRING + "Title", EXCHANGE_NUM_STRING);
		loadObject(EXCHANGE_NUM_STRING + "FID", 3896);
		loadObject(EXCHANGE_NUM_STRING + "AData", new ExchangeNumberAD());
		loadObject(EXCHANGE_NUM_STRING + "RequestFromServer", false);
		loadObject(EXCHANGE_NUM_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Primary listing, issuer and underlier issuer are StringAD text fields with FIDs 274,
		// 1589 and 2379, all aligned LEFT.
		loadObject(PRIMARY_LISTING_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(PRIMARY_LISTING_STRING + "Title", PRIMARY_LISTING_STRING);
		loadObject(PRIMARY_LISTING_STRING + "FID", 274);
		loadObject(PRIMARY_LISTING_STRING + "AData", new StringAD());
		loadObject(PRIMARY_LISTING_STRING + "RequestFromServer", false);
		loadObject(PRIMARY_LISTING_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(ISSUER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ISSUER_STRING + "Title", ISSUER_STRING);
		loadObject(ISSUER_STRING + "FID", 1589);
		loadObject(ISSUER_STRING + "AData", new StringAD());
		loadObject(ISSUER_STRING + "RequestFromServer", false);
		loadObject(ISSUER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(BBG_UNDERLIER_ISSUER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BBG_UNDERLIER_ISSUER_STRING + "Title", BBG_UNDERLIER_ISSUER_STRING);
		loadObject(BBG_UNDERLIER_ISSUER_STRING + "FID", 2379);
		loadObject(BBG_UNDERLIER_ISSUER_STRING + "AData", new StringAD());
		loadObject(BBG_UNDERLIER_ISSUER_STRING + "RequestFromServer", false);
		loadObject(BBG_UNDERLIER_ISSUER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The market-data source entry uses StringAD, FID 4151. It is listed in both
		// optionChainFields and allFields.
		loadObject(MD_SOURCE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MD_SOURCE_STRING + "Title", MD_SOURCE_STRING);
		loadObject(MD_SOURCE_STRING + "FID", 4151);
		loadObject(MD_SOURCE_STRING + "AData", new StringAD());
		loadObject(MD_SOURCE_STRING + "RequestFromServer", false);
		loadObject(MD_SOURCE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Tick value uses PriceAD, FID 1804, with no AlignmentHint.
		loadObject(TICKVALUE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICKVALUE_STRING + "Title", TICKVALUE_STRING);
		loadObject(TICKVALUE_STRING + "FID", 1804);
		loadObject(TICKVALUE_STRING + "AData", new PriceAD());
		loadObject(TICKVALUE_STRING + "RequestFromServer", false);

		// Theoretical open price uses PriceAD, FID 1578.
		loadObject(THEORETICAL_OPEN_PRICE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "Title", THEORETICAL_OPEN_PRICE_STRING);
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "FID", 1578);
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "AData", new PriceAD());
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "RequestFromServer", false);

		// The ECN trade entry uses PriceAD with FID 212. The size and volume entries after the ECN
		// marker use 215 and 216.
		loadObject(ECN_TRADE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ECN_TRADE_STRING + "Title", ECN_TRADE_STRING);
		loadObject(ECN_TRADE_STRING + "FID", 212);
		loadObject(ECN_TRADE_STRING + "AData", new PriceAD());
		loadObject(ECN_TRADE_STRING + "RequestFromServer", false);


		//ECN

		loadObject(ECN_SIZE_STRING, "Title~FID~AData~RequestFromServer");
		// ECN size and ECN volume both use LongAD aligned RIGHT.
		loadObject(ECN_SIZE_STRING + "Title", ECN_SIZE_STRING);
		loadObject(ECN_SIZE_STRING + "FID", 215);
		loadObject(ECN_SIZE_STRING + "AData", new LongAD());
		loadObject(ECN_SIZE_STRING + "RequestFromServer", false);
		loadObject(ECN_SIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(ECN_VOL_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ECN_VOL_STRING + "Title", ECN_VOL_STRING);
		loadObject(ECN_VOL_STRING + "FID", 216);
		loadObject(ECN_VOL_STRING + "AData", new LongAD());
		loadObject(ECN_VOL_STRING + "RequestFromServer", false);
		loadObject(ECN_VOL_STRING + "AlignmentHint", AlignmentHint.RIGHT);


		// Currency is a StringAD with FID 258, aligned LEFT.
		loadObject(CURRENCY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CURRENCY_STRING + "Title", CURRENCY_STRING);
		loadObject(CURRENCY_STRING + "FID", 258);
		loadObject(CURRENCY_STRING + "AData", new StringAD());
		loadObject(CURRENCY_STRING + "RequestFromServer", false);
		loadObject(CURRENCY_STRING + "AlignmentHint", AlignmentHint.LEFT);


		// Tick increment uses TickIncrementAD, FID 3888, and appears in symbolDefaultFields and
		// allFields. TICK_INCR_ID (FID 3935, below) appears in allFields and optionChainFields.
		loadObject(TICK_INCREMENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICK_INCREMENT_STRING + "Title", TICK_INCREMENT_STRING);
		loadObject(TICK_INCREMENT_STRING + "FID", 3888);
		loadObject(TICK_INCREMENT_STRING + "AData", new TickIncrementAD());
		loadObject(TICK_INCREMENT_STRING + "RequestFromServer", false);


		loadObject(TICK_INCR_ID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICK_INCR_ID_STRING + "Title", TICK_INCR_ID_STRING);
		loadObject(TICK_INCR_ID_STRING + "FID", 3935);
		loadObject(TICK_INCR_ID_STRING + "AData", new TickIncrIdAD());
		loadObject(TICK_INCR_ID_STRING + "RequestFromServer", false);


		// The price and strike multiplier entries (FIDs 2360, 2361) each have their own data
		// class. The first passes Boolean.FALSE and the second false, which store the same value.
		loadObject(CME_PRICE_MULTIPLIER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CME_PRICE_MULTIPLIER_STRING + "Title", CME_PRICE_MULTIPLIER_STRING);
		loadObject(CME_PRICE_MULTIPLIER_STRING + "FID", 2360);
		loadObject(CME_PRICE_MULTIPLIER_STRING + "AData", new CMEPriceMultiplierAD());
		loadObject(CME_PRICE_MULTIPLIER_STRING + "RequestFromServer", Boolean.FALSE);


		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "Title",
				CME_STRIKE_PRICE_MULTIPLIER_STRING);
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "FID", 2361);
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "AData", new CMEStrikePriceMultiplierAD());
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "RequestFromServer", false);


		// Auction uses BooleanAD, FID 1809.
		loadObject(AUCTION_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(AUCTION_STRING + "Title", AUCTION_STRING);
		loadObject(AUCTION_STRING + "FID", 1809);
		loadObject(AUCTION_STRING + "AData", new BooleanAD());
		loadObject(AUCTION_STRING + "RequestFromServer", false);


		// Broker buy and broker sell are StringAD entries with FIDs 276 and 277.
		loadObject(BROKER_BUY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BROKER_BUY_STRING + "Title", BROKER_BUY_STRING);
		loadObject(BROKER_BUY_STRING + "FID", 276);
		loadObject(BROKER_BUY_STRING + "AData", new StringAD());
		loadObject(BROKER_BUY_STRING + "RequestFromServer", false);


		loadObject(BROKER_SELL_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BROKER_SELL_STRING + "Title", BROKER_SELL_STRING);
		loadObject(BROKER_SELL_STRING + "FID", 277);
		loadObject(BROKER_SELL_STRING + "AData", new StringAD());
		loadObject(BROKER_SELL_STRING + "RequestFromServer", false);



		// Country flag (3921) and country code (3922) each use their own data class, store
		// OptionOnly false and are aligned LEFT.
		loadObject(COUNTRY_FLAG_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(COUNTRY_FLAG_STRING + "Title", COUNTRY_FLAG_STRING);
		loadObject(COUNTRY_FLAG_STRING + "FID", 3921);
		loadObject(COUNTRY_FLAG_STRING + "AData", new CountryFlagAD());
		loadObject(COUNTRY_FLAG_STRING + "RequestFromServer", false);
		loadObject(COUNTRY_FLAG_STRING + "OptionOnly", Boolean.FALSE);
		loadObject(COUNTRY_FLAG_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(COUNTRY_CODE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(COUNTRY_CODE_STRING + "Title", COUNTRY_CODE_STRING);
		loadObject(COUNTRY_CODE_STRING + "FID", 3922);
		loadObject(COUNTRY_CODE_STRING + "AData", new CountryCodeAD());
		loadObject(COUNTRY_CODE_STRING + "RequestFromServer", false);
		loadObject(COUNTRY_CODE_STRING + "OptionOnly", false);
		loadObject(COUNTRY_CODE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The key is a literal equal to CPBID_STRING. Component keys are formed the same way, for
		// example CPBidTitle and CPBidFID. Each of the eight spread entries from here to IQAsk
		// builds its own FutureSpreadAD.
		loadObject("CPBid", "Title~FID~AData~RequestFromServer");
		loadObject("CPBid" + "Title", "CPBid");
		loadObject("CPBid" + "FID", 3925);
		loadObject("CPBid" + "AData", new FutureSpreadAD());
		loadObject("CPBid" + "RequestFromServer", Boolean.FALSE);
		loadObject("CPBid" + "OptionOnly", Boolean.FALSE);
		loadObject("CPBid" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("CPAsk", "Title~FID~AData~RequestFromServer");
		loadObject("CPAsk" + "Title", "CPAsk");
		loadObject("CPAsk" + "FID", 3926);
		loadObject("CPAsk" + "AData", new FutureSpreadAD());
		loadObject("CPAsk" + "RequestFromServer", Boolean.FALSE);
		loadObject("CPAsk" + "OptionOnly", Boolean.FALSE);
		loadObject("CPAsk" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("CQBid", "Title~FID~AData~RequestFromServer");
		loadObject("CQBid" + "Title", "CQBid");
		loadObject("CQBid" + "FID", 3927);
		loadObject("CQBid" + "AData", new FutureSpreadAD());
		loadObject("CQBid" + "RequestFromServer", Boolean.FALSE);
		loadObject("CQBid" + "OptionOnly", Boolean.FALSE);
		loadObject("CQBid" + "AlignmentHint", AlignmentHint.LEFT);


		loadObject("CQAsk", "Title~FID~AData~RequestFromServer");
		loadObject("CQAsk" + "Title", "CQAsk");
		loadObject("CQAsk" + "FID", 3928);
		loadObject("CQAsk" + "AData", new FutureSpreadAD());
		loadObject("CQAsk" + "RequestFromServer", Boolean.FALSE);
		loadObject("CQAsk" + "OptionOnly", Boolean.FALSE);
		loadObject("CQAsk" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("IPBid", "Title~FID~AData~RequestFromServer");
		loadObject("IPBid" + "Title", "IPBid");
		loadObject("IPBid" + "FID", 3929);
		loadObject("IPBid" + "AData", new FutureSpreadAD());
		loadObject("IPBid" + "RequestFromServer", Boolean.FALSE);
		loadObject("IPBid" + "OptionOnly", Boolean.FALSE);
		loadObject("IPBid" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("IPAsk", "Title~FID~AData~RequestFromServer");
		loadObject("IPAsk" + "Title", "IPAsk");
		loadObject("IPAsk" + "FID", 3930);
		loadObject("IPAsk" + "AData", new FutureSpreadAD());
		loadObject("IPAsk" + "RequestFromServer", Boolean.FALSE);
		loadObject("IPAsk" + "OptionOnly", Boolean.FALSE);
		loadObject("IPAsk" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("IQBid", "Title~FID~AData~RequestFromServer");
		loadObject("IQBid" + "Title", "IQBid");
		loadObject("IQBid" + "FID", 3931);
		loadObject("IQBid" + "AData", new FutureSpreadAD());
		loadObject("IQBid" + "RequestFromServer", Boolean.FALSE);
		loadObject("IQBid" + "OptionOnly", Boolean.FALSE);
		loadObject("IQBid" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("IQAsk", "Title~FID~AData~RequestFromServer");
		loadObject("IQAsk" + "Title", "IQAsk");
		loadObject("IQAsk" + "FID", 3932);
		loadObject("IQAsk" + "AData", new FutureSpreadAD());
		loadObject("IQAsk" + "RequestFromServer", Boolean.FALSE);
		loadObject("IQAsk" + "OptionOnly", Boolean.FALSE);
		loadObject("IQAsk" + "AlignmentHint", AlignmentHint.LEFT);

		// The key IPPClose differs from its Title, Implied PClose, which is the text of
		// IPPCLOSE_TITLE. FID 4142.
		loadObject("IPPClose", "Title~FID~AData~RequestFromServer");
		loadObject("IPPClose" + "Title", "Implied PClose");
		loadObject("IPPClose" + "FID", 4142);
		loadObject("IPPClose" + "AData", new FutureSpreadAD());
		loadObject("IPPClose" + "RequestFromServer", Boolean.FALSE);
		loadObject("IPPClose" + "OptionOnly", Boolean.FALSE);
		loadObject("IPPClose" + "AlignmentHint", AlignmentHint.LEFT);

		// The key PromptDate equals LME_PROMPT_DATE_STRING, while the Title, 1st Expiry, equals
		// PROMPT_DATE_TITLE. It uses StringAD with FID 54.
		loadObject("PromptDate", "Title~FID~AData~RequestFromServer");
		loadObject("PromptDate" + "Title", "1st Expiry");
		loadObject("PromptDate" + "FID", 54);
		loadObject("PromptDate" + "AData", new StringAD());
		loadObject("PromptDate" + "RequestFromServer", Boolean.FALSE);
		loadObject("PromptDate" + "OptionOnly", Boolean.FALSE);
		loadObject("PromptDate" + "AlignmentHint", AlignmentHint.LEFT);

		// The key and Title match FIRST_NOTICE_DATE_STRING and FIRST_NOTICE_DATE_TITLE. It uses
		// FirstNoticeDateAD with FID 1579.
		loadObject("FirstNoticeDate", "Title~FID~AData~RequestFromServer");
		loadObject("FirstNoticeDate" + "Title", "FirstNotice");
		loadObject("FirstNoticeDate" + "FID", 1579);
		loadObject("FirstNoticeDate" + "AData", new FirstNoticeDateAD());
		loadObject("FirstNoticeDate" + "RequestFromServer", false);
		loadObject("FirstNoticeDate" + "OptionOnly", false);
		loadObject("FirstNoticeDate" + "AlignmentHint", AlignmentHint.LEFT);

		// The key TickSizeGroup carries the Title TickSizePilot, which is the text of the private
		// TICK_SIZE_GROUP_TITLE. FID 1882.
		loadObject("TickSizeGroup", "Title~FID~AData~RequestFromServer");
		loadObject("TickSizeGroup" + "Title", "TickSizePilot");
		loadObject("TickSizeGroup" + "FID", 1882);
		loadObject("TickSizeGroup" + "AData", new StringAD());
		loadObject("TickSizeGroup" + "RequestFromServer", false);
		loadObject("TickSizeGroup" + "OptionOnly", false);
		loadObject("TickSizeGroup" + "AlignmentHint", AlignmentHint.LEFT);

		// FID 3862 is also written for NEWS_TIME_FIELD further down. That entry uses StringAD and
		// stores RequestFromServer as false, while this one uses TimeAD.
		loadObject(LastNewsTime_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LastNewsTime_STRING + "Title", LastNewsTime_STRING);
		loadObject(LastNewsTime_STRING + "FID", 3862);
		loadObject(LastNewsTime_STRING + "AData", new TimeAD());
		// true here, as for NumNewsStories, the OI entries and the SynPairs entries. Every other
		// entry in this method stores false.
		loadObject(LastNewsTime_STRING + "RequestFromServer", true);

		// The story count uses DoubleAD, FID 3863, aligned RIGHT.
		loadObject(NumNewsStories_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NumNewsStories_STRING + "Title", NumNewsStories_STRING);
		loadObject(NumNewsStories_STRING + "FID", 3863);
		loadObject(NumNewsStories_STRING + "AData", new DoubleAD());
		loadObject(NumNewsStories_STRING + "RequestFromServer", true);
		loadObject(NumNewsStories_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Volume truncated uses VolumAD, FID 3866, aligned RIGHT.
		loadObject(VolumeTruncated_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VolumeTruncated_STRING + "Title", VolumeTruncated_STRING);
		loadObject(VolumeTruncated_STRING + "FID", 3866);
		loadObject(VolumeTruncated_STRING + "AData", new VolumAD());
		loadObject(VolumeTruncated_STRING + "RequestFromServer", false);
		loadObject(VolumeTruncated_STRING + "AlignmentHint", AlignmentHint.RIGHT);


		// Settle price uses PriceAD, FID 1554, with no AlignmentHint.
		loadObject(SettlePx_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SettlePx_STRING + "Title", SettlePx_STRING);
		loadObject(SettlePx_STRING + "FID", 1554);
		loadObject(SettlePx_STRING + "AData", new PriceAD());
		loadObject(SettlePx_STRING + "RequestFromServer", false);

		// Settlement type uses StringAD, FID 1302.
		loadObject(SETTLEMENT_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SETTLEMENT_TYPE_STRING + "Title", SETTLEMENT_TYPE_STRING);
		loadObject(SETTLEMENT_TYPE_STRING + "FID", 1302);
		loadObject(SETTLEMENT_TYPE_STRING + "AData", new StringAD());
		loadObject(SETTLEMENT_TYPE_STRING + "RequestFromServer", false);

		// This component list names FieldSubscriber as a fifth component, so splitting it gives
		// five names. OITime_STRING is the only other entry whose list does the same.
		loadObject(OISharesPaired_STRING, "Title~FID~AData~RequestFromServer~FieldSubscriber");
		loadObject(OISharesPaired_STRING + "Title", OISharesPaired_STRING);
		loadObject(OISharesPaired_STRING + "FID", 232);
		loadObject(OISharesPaired_STRING + "AData", new LongAD());
		loadObject(OISharesPaired_STRING + "RequestFromServer", true);
		// Each OI entry builds its own OIFieldSubscriber rather than sharing one.
		loadObject(OISharesPaired_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OISharesPaired_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// The list names only the four base components, although a FieldSubscriber is loaded two
		// lines below. Splitting this list gives four names, so the subscriber must be read by
		// key.
		loadObject(OISharesImbalance_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OISharesImbalance_STRING + "Title", OISharesImbalance_STRING);
		loadObject(OISharesImbalance_STRING + "FID", 233);
		loadObject(OISharesImbalance_STRING + "AData", new LongAD());
		loadObject(OISharesImbalance_STRING + "RequestFromServer", true);
		loadObject(OISharesImbalance_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OISharesImbalance_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		// Imbalance side uses StringAD, FID 234, and this block writes no AlignmentHint.
		loadObject(OIImbalanceSide_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OIImbalanceSide_STRING + "Title", OIImbalanceSide_STRING);
		loadObject(OIImbalanceSide_STRING + "FID", 234);
		loadObject(OIImbalanceSide_STRING + "AData", new StringAD());
		loadObject(OIImbalanceSide_STRING + "RequestFromServer", true);
		loadObject(OIImbalanceSide_STRING + "FieldSubscriber", new OIFieldSubscriber());



		// Reference, far and near prices use PriceAD with FIDs 235 to 237.
		loadObject(OICurrentRefPrice_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OICurrentRefPrice_STRING + "Title", OICurrentRefPrice_STRING);
		loadObject(OICurrentRefPrice_STRING + "FID", 235);
		loadObject(OICurrentRefPrice_STRING + "AData", new PriceAD());
		loadObject(OICurrentRefPrice_STRING + "RequestFromServer", true);
		loadObject(OICurrentRefPrice_STRING + "FieldSubscriber", new OIFieldSubscriber());

		loadObject(OIFarIndicativePrice_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OIFarIndicativePrice_STRING + "Title", OIFarIndicativePrice_STRING);
		loadObject(OIFarIndicativePrice_STRING + "FID", 236);
		loadObject(OIFarIndicativePrice_STRING + "AData", new PriceAD());
		loadObject(OIFarIndicativePrice_STRING + "RequestFromServer", true);
		loadObject(OIFarIndicativePrice_STRING + "FieldSubscriber", new OIFieldSubscriber());

		loadObject(OINearIndicativePrice_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OINearIndicativePrice_STRING + "Title", OINearIndicativePrice_STRING);
		loadObject(OINearIndicativePrice_STRING + "FID", 237);
		loadObject(OINearIndicativePrice_STRING + "AData", new PriceAD());
		loadObject(OINearIndicativePrice_STRING + "RequestFromServer", true);
		loadObject(OINearIndicativePrice_STRING + "FieldSubscriber", new OIFieldSubscriber());

		// The no-indicative and price-variation entries use StringAD with FIDs 238 and 239.
		loadObject(OINoIndicativePrice_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OINoIndicativePrice_STRING + "Title", OINoIndicativePrice_STRING);
		loadObject(OINoIndicativePrice_STRING + "FID", 238);
		loadObject(OINoIndicativePrice_STRING + "AData", new StringAD());
		loadObject(OINoIndicativePrice_STRING + "RequestFromServer", true);
		loadObject(OINoIndicativePrice_STRING + "FieldSubscriber", new OIFieldSubscriber());

		loadObject(OIPriceVariation_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OIPriceVariation_STRING + "Title", OIPriceVariation_STRING);
		loadObject(OIPriceVariation_STRING + "FID", 239);
		loadObject(OIPriceVariation_STRING + "AData", new StringAD());
		loadObject(OIPriceVariation_STRING + "RequestFromServer", true);
		loadObject(OIPriceVariation_STRING + "FieldSubscriber", new OIFieldSubscriber());

		// Live update uses BooleanAD, FID 256, aligned LEFT.
		loadObject(OILiveUpdate_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OILiveUpdate_STRING + "Title", OILiveUpdate_STRING);
		loadObject(OILiveUpdate_STRING + "FID", 256);
		loadObject(OILiveUpdate_STRING + "AData", new BooleanAD());
		loadObject(OILiveUpdate_STRING + "RequestFromServer", true);
		loadObject(OILiveUpdate_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OILiveUpdate_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Uses TimeAD, FID 227. Its list includes FieldSubscriber, like the OISharesPaired list.
		loadObject(OITime_STRING, "Title~FID~AData~RequestFromServer~FieldSubscriber");
		loadObject(OITime_STRING + "Title", OITime_STRING);
		loadObject(OITime_STRING + "FID", 227);
		loadObject(OITime_STRING + "AData", new TimeAD());
		loadObject(OITime_STRING + "RequestFromServer", true);
		loadObject(OITime_STRING + "FieldSubscriber", new OIFieldSubscriber());


		//SETTING UP SYN PAIRS DETAILS
		loadObject(SynPairsSetup_STRING, "Title~FID~AData~RequestFromServer");
		// The setup entry uses PriceAD, FID 3899, and stores RequestFromServer as true.
		loadObject(SynPairsSetup_STRING + "Title", SynPairsSetup_STRING);
		loadObject(SynPairsSetup_STRING + "FID", 3899);
		loadObject(SynPairsSetup_STRING + "AData", new PriceAD());
		loadObject(SynPairsSetup_STRING + "RequestFromServer", true);


		// The unwind entry uses PriceAD, FID 3900, and stores RequestFromServer as true, like
		// setup.
		loadObject(SynPairsUnwind_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SynPairsUnwind_STRING + "Title", SynPairsUnwind_STRING);
		loadObject(SynPairsUnwind_STRING + "FID", 3900);
		loadObject(SynPairsUnwind_STRING + "AData", new PriceAD());
		loadObject(SynPairsUnwind_STRING + "RequestFromServer", true);



		//OPTION ADATAS

		loadObject(CURRENT_VOLATILITY_STRING, "Title~FID~AData~RequestFromServer");
		// Current volatility uses CurrentVolatiltyAD, FID 3869, and stores OptionOnly false.
		loadObject(CURRENT_VOLATILITY_STRING + "Title", CURRENT_VOLATILITY_STRING);
		loadObject(CURRENT_VOLATILITY_STRING + "FID", 3869);
		loadObject(CURRENT_VOLATILITY_STRING + "AData", new CurrentVolatiltyAD());
		loadObject(CURRENT_VOLATILITY_STRING + "RequestFromServer", false);
		loadObject(CURRENT_VOLATILITY_STRING + "OptionOnly", false);

		loadObject(DELTA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DELTA_STRING + "Title", DELTA_STRING);
		loadObject(DELTA_STRING + "FID", 3870);
		// Each greek has its own data class from the oc.fields package. None of the greek blocks
		// from current volatility to vega writes an AlignmentHint.
		loadObject(DELTA_STRING + "AData", new DeltaAD());
		loadObject(DELTA_STRING + "RequestFromServer", false);
		loadObject(DELTA_STRING + "OptionOnly", false);

		loadObject(GAMMA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(GAMMA_STRING + "Title", GAMMA_STRING);
		loadObject(GAMMA_STRING + "FID", 3871);
		loadObject(GAMMA_STRING + "AData", new GammaAD());
		loadObject(GAMMA_STRING + "RequestFromServer", false);
		loadObject(GAMMA_STRING + "OptionOnly", false);

		loadObject(IMPLIED_VOLATILITY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(IMPLIED_VOLATILITY_STRING + "Title", IMPLIED_VOLATILITY_STRING);
		loadObject(IMPLIED_VOLATILITY_STRING + "FID", 3872);
		loadObject(IMPLIED_VOLATILITY_STRING + "AData", new ImpliedVolatilityAD());
		loadObject(IMPLIED_VOLATILITY_STRING + "RequestFromServer", false);
		loadObject(IMPLIED_VOLATILITY_STRING + "OptionOnly", false);

		loadObject(INTRINSIC_VALUE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(INTRINSIC_VALUE_STRING + "Title", INTRINSIC_VALUE_STRING);
		loadObject(INTRINSIC_VALUE_STRING + "FID", 3873);
		loadObject(INTRINSIC_VALUE_STRING + "AData", new IntrinsicValueAD());
		loadObject(INTRINSIC_VALUE_STRING + "RequestFromServer", false);
		loadObject(INTRINSIC_VALUE_STRING + "OptionOnly", false);

		loadObject(LAMBDA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LAMBDA_STRING + "Title", LAMBDA_STRING);
		loadObject(LAMBDA_STRING + "FID", 3874);
		loadObject(LAMBDA_STRING + "AData", new LambdaAD());
		loadObject(LAMBDA_STRING + "RequestFromServer", false);
		loadObject(LAMBDA_STRING + "OptionOnly", false);

		loadObject(OP_TV_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OP_TV_STRING + "Title", OP_TV_STRING);
		loadObject(OP_TV_STRING + "FID", 3875);
		loadObject(OP_TV_STRING + "AData", new OPTVAD());
		loadObject(OP_TV_STRING + "RequestFromServer", false);
		loadObject(OP_TV_STRING + "OptionOnly", false);

		loadObject(RHO_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(RHO_STRING + "Title", RHO_STRING);
		loadObject(RHO_STRING + "FID", 3876);
		loadObject(RHO_STRING + "AData", new RhoAD());
		loadObject(RHO_STRING + "RequestFromServer", false);
		loadObject(RHO_STRING + "OptionOnly", false);

		loadObject(THETA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(THETA_STRING + "Title", THETA_STRING);
		loadObject(THETA_STRING + "FID", 3877);
		loadObject(THETA_STRING + "AData", new ThetaAD());
		loadObject(THETA_STRING + "RequestFromServer", false);
		loadObject(THETA_STRING + "OptionOnly", false);

		loadObject(THEORETICAL_VALUE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(THEORETICAL_VALUE_STRING + "Title", THEORETICAL_VALUE_STRING);
		loadObject(THEORETICAL_VALUE_STRING + "FID", 3878);
		loadObject(THEORETICAL_VALUE_STRING + "AData", new TheoreticalValueAD());
		loadObject(THEORETICAL_VALUE_STRING + "RequestFromServer", false);
		loadObject(THEORETICAL_VALUE_STRING + "OptionOnly", false);

		loadObject(TVP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TVP_STRING + "Title", TVP_STRING);
		loadObject(TVP_STRING + "FID", 3879);
		loadObject(TVP_STRING + "AData", new TVPAD());
		loadObject(TVP_STRING + "RequestFromServer", false);
		loadObject(TVP_STRING + "OptionOnly", false);

		loadObject(VEGA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VEGA_STRING + "Title", VEGA_STRING);
		loadObject(VEGA_STRING + "FID", 3880);
		loadObject(VEGA_STRING + "AData", new VegaAD());
		loadObject(VEGA_STRING + "RequestFromServer", false);
		loadObject(VEGA_STRING + "OptionOnly", false);

		// The underlyer entry uses UnderlyerAD, FID 3893, aligned LEFT.
		loadObject(UNDERLYER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(UNDERLYER_STRING + "Title", UNDERLYER_STRING);
		loadObject(UNDERLYER_STRING + "FID", 3893);
		loadObject(UNDERLYER_STRING + "AData", new UnderlyerAD());
		loadObject(UNDERLYER_STRING + "RequestFromServer", false);
		loadObject(UNDERLYER_STRING + "OptionOnly", false);
		loadObject(UNDERLYER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Call/put uses CallPutAD, FID 3894, aligned LEFT.
		loadObject(CALL_PUT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CALL_PUT_STRING + "Title", CALL_PUT_STRING);
		loadObject(CALL_PUT_STRING + "FID", 3894);
		loadObject(CALL_PUT_STRING + "AData", new CallPutAD());
		loadObject(CALL_PUT_STRING + "RequestFromServer", false);
		loadObject(CALL_PUT_STRING + "OptionOnly", false);
		loadObject(CALL_PUT_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Strike price uses StrikePriceAD, FID 3886. It is the only contract descriptor here with
		// no AlignmentHint.
		loadObject(STRIKE_PRICE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(STRIKE_PRICE_STRING + "Title", STRIKE_PRICE_STRING);
		loadObject(STRIKE_PRICE_STRING + "FID", 3886);
		loadObject(STRIKE_PRICE_STRING + "AData", new StrikePriceAD());
		loadObject(STRIKE_PRICE_STRING + "RequestFromServer", false);
		loadObject(STRIKE_PRICE_STRING + "OptionOnly", false);

		// Expire date uses FID 3885, one below the strike price entry's 3886.
		loadObject(EXPIRE_DATE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXPIRE_DATE_STRING + "Title", EXPIRE_DATE_STRING);
		loadObject(EXPIRE_DATE_STRING + "FID", 3885);
		loadObject(EXPIRE_DATE_STRING + "AData", new ExpireDateAD());
		loadObject(EXPIRE_DATE_STRING + "RequestFromServer", false);
		loadObject(EXPIRE_DATE_STRING + "OptionOnly", false);
		loadObject(EXPIRE_DATE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Days to expire uses DaysToExpireAD, FID 3904, aligned LEFT.
		loadObject(DAYS_TO_EXPIRE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DAYS_TO_EXPIRE_STRING + "Title", DAYS_TO_EXPIRE_STRING);
		loadObject(DAYS_TO_EXPIRE_STRING + "FID", 3904);
		loadObject(DAYS_TO_EXPIRE_STRING + "AData", new DaysToExpireAD());
		loadObject(DAYS_TO_EXPIRE_STRING + "RequestFromServer", false);
		loadObject(DAYS_TO_EXPIRE_STRING + "OptionOnly", false);
		loadObject(DAYS_TO_EXPIRE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// Option type (3903) and exercise type (3934, below) each have their own data class and
		// LEFT alignment.
		loadObject(OPTION_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPTION_TYPE_STRING + "Title", OPTION_TYPE_STRING);
		loadObject(OPTION_TYPE_STRING + "FID", 3903);
		loadObject(OPTION_TYPE_STRING + "AData", new OptionTypeAD());
		loadObject(OPTION_TYPE_STRING + "RequestFromServer", false);
		loadObject(OPTION_TYPE_STRING + "OptionOnly", false);
		loadObject(OPTION_TYPE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(OPT_EXERCISE_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPT_EXERCISE_TYPE_STRING + "Title", OPT_EXERCISE_TYPE_STRING);
		loadObject(OPT_EXERCISE_TYPE_STRING + "FID", 3934);
		loadObject(OPT_EXERCISE_TYPE_STRING + "AData", new OptionExerciseTypeAD());
		loadObject(OPT_EXERCISE_TYPE_STRING + "RequestFromServer", false);
		loadObject(OPT_EXERCISE_TYPE_STRING + "OptionOnly", false);
		loadObject(OPT_EXERCISE_TYPE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The bid-size and ask-size option totals use FIDs 3890 and 3891, aligned RIGHT.
		loadObject(BS_TOTAL_OPTIONS, "Title~FID~AData~RequestFromServer");
		loadObject(BS_TOTAL_OPTIONS + "Title", BS_TOTAL_OPTIONS);
		loadObject(BS_TOTAL_OPTIONS + "FID", 3890);
		loadObject(BS_TOTAL_OPTIONS + "AData", new BSTotalOptionsAD());
		loadObject(BS_TOTAL_OPTIONS + "RequestFromServer", false);
		loadObject(BS_TOTAL_OPTIONS + "OptionOnly", false);
		loadObject(BS_TOTAL_OPTIONS + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(AS_TOTAL_OPTIONS, "Title~FID~AData~RequestFromServer");
		loadObject(AS_TOTAL_OPTIONS + "Title", AS_TOTAL_OPTIONS);
		loadObject(AS_TOTAL_OPTIONS + "FID", 3891);
		loadObject(AS_TOTAL_OPTIONS + "AData", new ASTotalOptionsAD());
		loadObject(AS_TOTAL_OPTIONS + "RequestFromServer", false);
		loadObject(AS_TOTAL_OPTIONS + "OptionOnly", false);
		loadObject(AS_TOTAL_OPTIONS + "AlignmentHint", AlignmentHint.RIGHT);

		// Uses BSxASTotalAD, FID 3892. It is aligned LEFT, unlike the two totals above.
		loadObject(BSxAS_OPTIONS, "Title~FID~AData~RequestFromServer");
		loadObject(BSxAS_OPTIONS + "Title", BSxAS_OPTIONS);
		loadObject(BSxAS_OPTIONS + "FID", 3892);
		loadObject(BSxAS_OPTIONS + "AData", new BSxASTotalAD());
		loadObject(BSxAS_OPTIONS + "RequestFromServer", false);
		loadObject(BSxAS_OPTIONS + "OptionOnly", false);
		loadObject(BSxAS_OPTIONS + "AlignmentHint", AlignmentHint.LEFT);



	//TS PERIOD FIELDS
		loadObject(VWAP_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		// Period entries have no AlignmentHint and no OptionOnly component.
		loadObject(VWAP_PERIOD_STRING + "Title",
			VWAP_PERIOD_STRING);
		loadObject(VWAP_PERIOD_STRING + "FID", 3907);
		// Each period entry builds its own TSPeriodAD with no arguments. Only the key, Title and
		// FID tell the thirteen entries apart in this table.
		loadObject(VWAP_PERIOD_STRING + "AData", new TSPeriodAD());
		loadObject(VWAP_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(HIGH_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(HIGH_PERIOD_STRING + "Title",
			HIGH_PERIOD_STRING);
		loadObject(HIGH_PERIOD_STRING + "FID", 3908);
		loadObject(HIGH_PERIOD_STRING + "AData", new TSPeriodAD());
		loadObject(HIGH_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(LOW_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(LOW_PERIOD_STRING + "Title",
			LOW_PERIOD_STRING);
		loadObject(LOW_PERIOD_STRING + "FID", 3909);
		loadObject(LOW_PERIOD_STRING + "AData", new TSPeriodAD());
		loadObject(LOW_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(AVG_SPREAD_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(AVG_SPREAD_PERIOD_STRING + "Title",
			AVG_SPREAD_PERIOD_STRING);
		loadObject(AVG_SPREAD_PERIOD_STRING + "FID",
			3910);
		loadObject(AVG_SPREAD_PERIOD_STRING + "AData",
			new TSPeriodAD());
		loadObject(AVG_SPREAD_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(LRGST_SPREAD_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(LRGST_SPREAD_PERIOD_STRING + "Title",
			LRGST_SPREAD_PERIOD_STRING);
		loadObject(LRGST_SPREAD_PERIOD_STRING + "FID",
			3911);
		loadObject(LRGST_SPREAD_PERIOD_STRING + "AData",
			new TSPeriodAD());
		loadObject(LRGST_SPREAD_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(SMLST_SPREAD_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(SMLST_SPREAD_PERIOD_STRING + "Title",
			SMLST_SPREAD_PERIOD_STRING);
		loadObject(SMLST_SPREAD_PERIOD_STRING + "FID",
			3912);
		loadObject(SMLST_SPREAD_PERIOD_STRING + "AData",
			new TSPeriodAD());
		loadObject(SMLST_SPREAD_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(TICK_COUNT_PERIOD_STRING,
			"Title~FID~AData~RequestFromServer");
		loadObject(TICK_COUNT_PERIOD_STRING + "Title",
			TICK_COUNT_PERIOD_STRING);
		loadObject(TICK_COUNT_PERIOD_STRING + "FID",
			3913);
		loadObject(TICK_COUNT_PERIOD_STRING + "AData",
			new TSPeriodAD());
		loadObject(TICK_COUNT_PERIOD_STRING + "RequestFromServer",
			false);

		loadObject(DELTA_BID_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(DELTA_BID_PERIOD_STRING + "Title",
				DELTA_BID_PERIOD_STRING);
		loadObject(DELTA_BID_PERIOD_STRING + "FID",
				3914);
		loadObject(DELTA_BID_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(DELTA_BID_PERIOD_STRING + "RequestFromServer",
				false);

		loadObject(DELTA_ASK_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(DELTA_ASK_PERIOD_STRING + "Title",
				DELTA_ASK_PERIOD_STRING);
		loadObject(DELTA_ASK_PERIOD_STRING + "FID",
				3915);
		loadObject(DELTA_ASK_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(DELTA_ASK_PERIOD_STRING + "RequestFromServer",
				false);

		loadObject(DELTA_LAST_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(DELTA_LAST_PERIOD_STRING + "Title",
				DELTA_LAST_PERIOD_STRING);
		loadObject(DELTA_LAST_PERIOD_STRING + "FID",
				3916);
		loadObject(DELTA_LAST_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(DELTA_LAST_PERIOD_STRING + "RequestFromServer",
				false);

		loadObject(DELTA_VOL_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(DELTA_VOL_PERIOD_STRING + "Title",
				DELTA_VOL_PERIOD_STRING);
		loadObject(DELTA_VOL_PERIOD_STRING + "FID",
				3917);
		loadObject(DELTA_VOL_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(DELTA_VOL_PERIOD_STRING + "RequestFromServer",
				false);

		loadObject(BLOCK_COUNT_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(BLOCK_COUNT_PERIOD_STRING + "Title",
				BLOCK_COUNT_PERIOD_STRING);
		loadObject(BLOCK_COUNT_PERIOD_STRING + "FID",
				3918);
		loadObject(BLOCK_COUNT_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(BLOCK_COUNT_PERIOD_STRING + "RequestFromServer",
				false);

		loadObject(BLOCK_VOL_PERIOD_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(BLOCK_VOL_PERIOD_STRING + "Title",
				BLOCK_VOL_PERIOD_STRING);
		loadObject(BLOCK_VOL_PERIOD_STRING + "FID",
				3919);
		loadObject(BLOCK_VOL_PERIOD_STRING + "AData",
				new TSPeriodAD());
		loadObject(BLOCK_VOL_PERIOD_STRING + "RequestFromServer",
				false);

		//END TS PERIOD FIELDS

		loadObject("ExpVol", "Title~FID~AData~RequestFromServer");
		// The key and Title equal EXPECTED_VOL_TITLE. It uses ExpectedVolumeAD with FID 3901.
		loadObject("ExpVol" + "Title", "ExpVol");
		loadObject("ExpVol" + "FID", 3901);
		loadObject("ExpVol" + "AData", new ExpectedVolumeAD());
		loadObject("ExpVol" + "RequestFromServer", false);

		// The key and Title equal REMAINING_VOL_TITLE. It uses RemainingVolumeAD with FID 3902.
		loadObject("RemVol", "Title~FID~AData~RequestFromServer");
		loadObject("RemVol" + "Title", "RemVol");
		loadObject("RemVol" + "FID", 3902);
		loadObject("RemVol" + "AData", new RemainingVolumeAD());
		loadObject("RemVol" + "RequestFromServer", false);

		// The key equals CONTR_SIZE_KEY and the Title is the localized CONTR_SIZE_STRING. It uses
		// ContrSizeDblAD with FID 4145.
		loadObject("ContrSizeDbl", "Title~FID~AData~RequestFromServer");
		loadObject("ContrSizeDbl" + "Title", FieldIDBundle.CONTR_SIZE_STRING);
		loadObject("ContrSizeDbl" + "FID", 4145);
		loadObject("ContrSizeDbl" + "AData", new ContrSizeDblAD());
		loadObject("ContrSizeDbl" + "RequestFromServer", false);
		loadObject("ContrSizeDbl" + "OptionOnly", false);
		loadObject("ContrSizeDbl" + "AlignmentHint", AlignmentHint.LEFT);

		// The key equals VAL_ONE_POINT_KEY and the Title is VAL_ONE_POINT_STRING. It uses
		// ValueOnePointAD with FID 4146.
		loadObject("ValOnePoint", "Title~FID~AData~RequestFromServer");
		loadObject("ValOnePoint" + "Title", FieldIDBundle.VAL_ONE_POINT_STRING);
		loadObject("ValOnePoint" + "FID", 4146);
		loadObject("ValOnePoint" + "AData", new ValueOnePointAD());
		loadObject("ValOnePoint" + "RequestFromServer", false);
		loadObject("ValOnePoint" + "OptionOnly", false);
		loadObject("ValOnePoint" + "AlignmentHint", AlignmentHint.LEFT);


		// Contract units uses ContrUnitsAD, FID 1798, aligned LEFT.
		loadObject(CONTR_UNITS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CONTR_UNITS_STRING + "Title", CONTR_UNITS_STRING);
		loadObject(CONTR_UNITS_STRING + "FID", 1798);
		loadObject(CONTR_UNITS_STRING + "AData", new ContrUnitsAD());
		loadObject(CONTR_UNITS_STRING + "RequestFromServer", false);
		loadObject(CONTR_UNITS_STRING + "OptionOnly", false);
		loadObject(CONTR_UNITS_STRING + "AlignmentHint", AlignmentHint.LEFT);


		// Instrument type uses InstTypeAD, FID 3905, aligned LEFT.
		loadObject(INST_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(INST_TYPE_STRING + "Title", INST_TYPE_STRING);
		loadObject(INST_TYPE_STRING + "FID", 3905);
		loadObject(INST_TYPE_STRING + "AData", new InstTypeAD());
		loadObject(INST_TYPE_STRING + "RequestFromServer", false);
		loadObject(INST_TYPE_STRING + "OptionOnly", false);
		loadObject(INST_TYPE_STRING + "AlignmentHint", AlignmentHint.LEFT);


		// The key and Title equal EXTENDED_SYM_TYPE_STRING. It uses ExtendedSymTypeAD with FID
		// 2358.
		loadObject("ExtType", "Title~FID~AData~RequestFromServer");
		loadObject("ExtType" + "Title", "ExtType");
		loadObject("ExtType" + "FID", 2358);
		loadObject("ExtType" + "AData", new ExtendedSymTypeAD());
		loadObject("ExtType" + "RequestFromServer", false);
		loadObject("ExtType" + "OptionOnly", false);
		loadObject("ExtType" + "AlignmentHint", AlignmentHint.LEFT);


		// The key and Title equal STRAT_TYPE_STRING. It uses StratTypeAD with FID 4149.
		loadObject("StratType", "Title~FID~AData~RequestFromServer");
		loadObject("StratType" + "Title", "StratType");
		loadObject("StratType" + "FID", 4149);
		loadObject("StratType" + "AData", new StratTypeAD());
		loadObject("StratType" + "RequestFromServer", false);
		loadObject("StratType" + "OptionOnly", false);
		loadObject("StratType" + "AlignmentHint", AlignmentHint.LEFT);


		// Strategy description uses StrategyDescAD, FID 3906, with no AlignmentHint.
		loadObject(STRATEGY_DESC_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(STRATEGY_DESC_STRING + "Title", STRATEGY_DESC_STRING);
		loadObject(STRATEGY_DESC_STRING + "FID", 3906);
		loadObject(STRATEGY_DESC_STRING + "AData", new StrategyDescAD());
		loadObject(STRATEGY_DESC_STRING + "RequestFromServer", false);
		loadObject(STRATEGY_DESC_STRING + "OptionOnly", false);

		// Trading status (1799) and short-sale restriction (1800) are StringAD entries with
		// OptionOnly false.
		loadObject(TRADING_STATUS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TRADING_STATUS_STRING + "Title", TRADING_STATUS_STRING);
		loadObject(TRADING_STATUS_STRING + "FID", 1799);
		loadObject(TRADING_STATUS_STRING + "AData", new StringAD());
		loadObject(TRADING_STATUS_STRING + "RequestFromServer", false);
		loadObject(TRADING_STATUS_STRING + "OptionOnly", false);

		loadObject(SHORT_SALE_RESTRICTION_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SHORT_SALE_RESTRICTION_STRING + "Title", SHORT_SALE_RESTRICTION_STRING);
		loadObject(SHORT_SALE_RESTRICTION_STRING + "FID", 1800);
		loadObject(SHORT_SALE_RESTRICTION_STRING + "AData", new StringAD());
		loadObject(SHORT_SALE_RESTRICTION_STRING + "RequestFromServer", false);
		loadObject(SHORT_SALE_RESTRICTION_STRING + "OptionOnly", false);


		// SSX test uses StringAD with FID 3923. The price base entry below uses PriceBaseAD with
		// FID 3924.
		loadObject(SSX_TEST_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SSX_TEST_STRING + "Title", SSX_TEST_STRING);
		loadObject(SSX_TEST_STRING + "FID", 3923);
		loadObject(SSX_TEST_STRING + "AData", new StringAD());
		loadObject(SSX_TEST_STRING + "RequestFromServer", false);
		loadObject(SSX_TEST_STRING + "OptionOnly", false);


		// Price base stores OptionOnly false and has no AlignmentHint.
		loadObject(PRICE_BASE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(PRICE_BASE_STRING + "Title", PRICE_BASE_STRING);
		loadObject(PRICE_BASE_STRING + "FID", 3924);
		loadObject(PRICE_BASE_STRING + "AData", new PriceBaseAD());
		loadObject(PRICE_BASE_STRING + "RequestFromServer", false);
		loadObject(PRICE_BASE_STRING + "OptionOnly", false);

		// Strike quantity, premium multiplier and strike multiplier use FIDs 2344 to 2346 and are
		// aligned LEFT.
		loadObject(STRIKE_QTY, "Title~FID~AData~RequestFromServer");
		loadObject(STRIKE_QTY + "Title", STRIKE_QTY);
		loadObject(STRIKE_QTY + "FID", 2344);
		loadObject(STRIKE_QTY + "AData", new StrikeQtyAD());
		loadObject(STRIKE_QTY + "RequestFromServer", false);
		loadObject(STRIKE_QTY + "OptionOnly", false);
		loadObject(STRIKE_QTY + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(PREMIUM_MULTIPLER, "Title~FID~AData~RequestFromServer");
		loadObject(PREMIUM_MULTIPLER + "Title", PREMIUM_MULTIPLER);
		loadObject(PREMIUM_MULTIPLER + "FID", 2345);
		loadObject(PREMIUM_MULTIPLER + "AData", new PremMultAD());
		loadObject(PREMIUM_MULTIPLER + "RequestFromServer", false);
		loadObject(PREMIUM_MULTIPLER + "OptionOnly", false);
		loadObject(PREMIUM_MULTIPLER + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(STRIKE_MULTIPLER, "Title~FID~AData~RequestFromServer");
		loadObject(STRIKE_MULTIPLER + "Title", STRIKE_MULTIPLER);
		loadObject(STRIKE_MULTIPLER + "FID", 2346);
		loadObject(STRIKE_MULTIPLER + "AData", new StrikeMultAD());
		loadObject(STRIKE_MULTIPLER + "RequestFromServer", false);
		loadObject(STRIKE_MULTIPLER + "OptionOnly", false);
		loadObject(STRIKE_MULTIPLER + "AlignmentHint", AlignmentHint.LEFT);

		//
		// ioi record fields
		//
    	loadObject(SIDE_FIELD,  "Title~FID~AData~RequestFromServer");
    	// Every IOI entry from here to PREFERRED_SYMBOL uses StringAD and stores RequestFromServer
    	// as false. None of them writes an AlignmentHint or OptionOnly.
    	loadObject(SIDE_FIELD+"Title", SIDE_FIELD);
    	loadObject(SIDE_FIELD+"FID", 619);
    	loadObject(SIDE_FIELD+"AData", new StringAD());
    	loadObject(SIDE_FIELD+"RequestFromServer", false);


    	// Loaded whatever CompanyBrand.isSAC() returns. Only the group list depends on that check.
    	loadObject(HIT_RATE, "Title~FID~AData~RequestFromServer");
    	loadObject(HIT_RATE+"Title", HIT_RATE);
    	loadObject(HIT_RATE+"FID", 664);
    	loadObject(HIT_RATE+"AData", new StringAD());
    	loadObject(HIT_RATE+"RequestFromServer", false);

    	loadObject(SYMBOL_KEY_FIELD,  "Title~FID~AData~RequestFromServer");
    	// The only entry whose key and Title come from two different constants: the key is
    	// SYMBOL_KEY_FIELD and the Title is SYMBOL_FIELD.
    	loadObject(SYMBOL_KEY_FIELD+"Title", SYMBOL_FIELD);
    	loadObject(SYMBOL_KEY_FIELD+"FID", 623);
    	loadObject(SYMBOL_KEY_FIELD+"AData", new StringAD());
    	loadObject(SYMBOL_KEY_FIELD+"RequestFromServer", false);

    	loadObject(PRICE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(PRICE_FIELD+"Title", PRICE_FIELD);
    	loadObject(PRICE_FIELD+"FID", 624);
    	// Price, quantity and time IOI values are also held by StringAD, not PriceAD, LongAD or
    	// TimeAD.
    	loadObject(PRICE_FIELD+"AData", new StringAD());
    	loadObject(PRICE_FIELD+"RequestFromServer", false);

    	loadObject(QUANTITY_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(QUANTITY_FIELD+"Title", QUANTITY_FIELD);
    	loadObject(QUANTITY_FIELD+"FID", 638);
    	loadObject(QUANTITY_FIELD+"AData", new StringAD());
    	loadObject(QUANTITY_FIELD+"RequestFromServer", false);

    	loadObject(BROKER_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(BROKER_FIELD+"Title", BROKER_FIELD);
    	loadObject(BROKER_FIELD+"FID", 625);
    	loadObject(BROKER_FIELD+"AData", new StringAD());
    	loadObject(BROKER_FIELD+"RequestFromServer", false);

    	loadObject(IOI_ID_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(IOI_ID_FIELD+"Title", IOI_ID_FIELD);
    	loadObject(IOI_ID_FIELD+"FID", 620);
    	loadObject(IOI_ID_FIELD+"AData", new StringAD());
    	loadObject(IOI_ID_FIELD+"RequestFromServer", false);

    	loadObject(TIME_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(TIME_FIELD+"Title", TIME_FIELD);
    	loadObject(TIME_FIELD+"FID", 629);
    	loadObject(TIME_FIELD+"AData", new StringAD());
    	loadObject(TIME_FIELD+"RequestFromServer", false);

    	loadObject(VALID_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(VALID_FIELD+"Title", VALID_FIELD);
    	loadObject(VALID_FIELD+"FID", 630);
    	loadObject(VALID_FIELD+"AData", new StringAD());
    	loadObject(VALID_FIELD+"RequestFromServer", false);

    	loadObject(NATURAL_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NATURAL_FIELD+"Title", NATURAL_FIELD);
    	loadObject(NATURAL_FIELD+"FID", 627);
    	loadObject(NATURAL_FIELD+"AData", new StringAD());
    	loadObject(NATURAL_FIELD+"RequestFromServer", false);

    	loadObject(ACTIONABLE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(ACTIONABLE_FIELD+"Title", ACTIONABLE_FIELD);
    	loadObject(ACTIONABLE_FIELD+"FID", 663);
    	loadObject(ACTIONABLE_FIELD+"AData", new StringAD());
    	loadObject(ACTIONABLE_FIELD+"RequestFromServer", false);

    	loadObject(INFO_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(INFO_FIELD+"Title", INFO_FIELD);
    	loadObject(INFO_FIELD+"FID", 626);
    	loadObject(INFO_FIELD+"AData", new StringAD());
    	loadObject(INFO_FIELD+"RequestFromServer", false);

    	loadObject(TRADE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(TRADE_FIELD+"Title", TRADE_FIELD);
    	// FID 9998 lies well outside the 619 to 664 range used by the other IOI entries.
    	loadObject(TRADE_FIELD+"FID", 9998);
    	loadObject(TRADE_FIELD+"AData", new StringAD());
    	loadObject(TRADE_FIELD+"RequestFromServer", false);

    	loadObject(TRADER_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(TRADER_FIELD+"Title", TRADER_FIELD);
    	loadObject(TRADER_FIELD+"FID", 655);
    	loadObject(TRADER_FIELD+"AData", new StringAD());
    	loadObject(TRADER_FIELD+"RequestFromServer", false);

    	loadObject(PREFERRED_SYMBOL,  "Title~FID~AData~RequestFromServer");
    	loadObject(PREFERRED_SYMBOL+"Title", PREFERRED_SYMBOL);
    	loadObject(PREFERRED_SYMBOL+"FID", 662);
    	loadObject(PREFERRED_SYMBOL+"AData", new StringAD());
    	loadObject(PREFERRED_SYMBOL+"RequestFromServer", false);


    	//news record fields

    	loadObject(NEWS_TIME_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_TIME_FIELD+"Title", NEWS_TIME_FIELD);
    	// Same FID as the LastNewsTime_STRING entry, 3862, but this entry stores a StringAD.
    	loadObject(NEWS_TIME_FIELD+"FID", 3862);
    	loadObject(NEWS_TIME_FIELD+"AData", new StringAD());
    	loadObject(NEWS_TIME_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_SOURCE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_SOURCE_FIELD+"Title", NEWS_SOURCE_FIELD);
    	// The (short) cast makes this FID box to a Short, while most other entries store an
    	// Integer. 1408 fits within the short range, so the number is unchanged.
    	loadObject(NEWS_SOURCE_FIELD+"FID", (short) 1408);
    	loadObject(NEWS_SOURCE_FIELD+"AData", new StringAD());
    	loadObject(NEWS_SOURCE_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_HEADLINE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_HEADLINE_FIELD+"Title", NEWS_HEADLINE_FIELD);
    	// Headline uses an int FID, 187, so it boxes to an Integer, unlike the source, symbols and
    	// categories entries around it.
    	loadObject(NEWS_HEADLINE_FIELD+"FID", 187);
    	loadObject(NEWS_HEADLINE_FIELD+"AData", new StringAD());
    	loadObject(NEWS_HEADLINE_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_STORYSYMBOLS_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_STORYSYMBOLS_FIELD+"Title", NEWS_STORYSYMBOLS_FIELD);
    	loadObject(NEWS_STORYSYMBOLS_FIELD+"FID", (short) 1409);
    	loadObject(NEWS_STORYSYMBOLS_FIELD+"AData", new StringAD());
    	loadObject(NEWS_STORYSYMBOLS_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_STORYCATEGORIES_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_STORYCATEGORIES_FIELD+"Title", NEWS_STORYCATEGORIES_FIELD);
    	loadObject(NEWS_STORYCATEGORIES_FIELD+"FID", (short) 1410);
    	loadObject(NEWS_STORYCATEGORIES_FIELD+"AData", new StringAD());
    	loadObject(NEWS_STORYCATEGORIES_FIELD+"RequestFromServer", false);


    	// UDSName field
    	loadObject(UDS_NAME_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(UDS_NAME_FIELD+"Title", UDS_NAME_FIELD);
    	loadObject(UDS_NAME_FIELD+"FID", 4156);
    	// UDSNameAD is given 4156, the same number as this entry's FID.
    	loadObject(UDS_NAME_FIELD+"AData", new UDSNameAD(4156));
    	loadObject(UDS_NAME_FIELD+"RequestFromServer", false);
    	loadObject(UDS_NAME_FIELD+"AlignmentHint", AlignmentHint.LEFT);


		// These digit bounds are set at the end of loadObjects, not in the constructor, so until
		// loadObjects has run the strict loader keeps its class defaults. With a minimum of 2 and
		// a maximum of 4, a value with one decimal place gets two digits and one with six is
		// limited to four.
		strictDecimalFormat.setMinimumFractionDigits(2);
		strictDecimalFormat.setMaximumFractionDigits(4);

        // Runs after every loadObject call above, passing the properties returned by
        // TMFieldProperties.getProperties().
        copyProperties(TMFieldProperties.getProperties());
    }
}
