package com.rentazo.fa.resources;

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
import com.rentazo.fa.data.tm.field.format.StrictRoundDecimalFormatLoader;
import com.rentazo.fa.data.ts.TSPeriodAD;
import com.rentazo.resources.ClassResourceBundle;

/**
 * Resource bundle that describes every quote field in one place. Titles are resolved statically,
 * field lists are stored as '~'-joined strings, and each field's parts are stored under the field
 * key followed by a component suffix such as "Title", "FID", "AData", "RequestFromServer",
 * "AlignmentHint", "OptionOnly", "StandardRefreshHint" or "FieldSubscriber". For example, the
 * last-trade FID is stored under LAST_STRING + "FID".
 */
public class FieldIDBundle extends ClassResourceBundle
{
	/**
	 * This formatter is shared through a static field, but its fraction-digit limits are only set
	 * at the end of loadObjects. Anything that uses it before the bundle has loaded gets the
	 * loader's own defaults instead of 2 to 4 digits.
	 */
	public static final StrictRoundDecimalFormatLoader strictDecimalFormat = new StrictRoundDecimalFormatLoader();
	public static final String SYMBOL_STRING;
	public static final String SYMBOL_DISPLAY_STRING;
	public static final String LAST_STRING;
	public static final String LAST_PLUS_STRING;
	public static final String NET_STRING;
	public static final String COLOR_PACK;
	public static final String BID_STRING;
	public static final String ASK_STRING;
	public static final String HIGH_STRING;
	public static final String LOW_STRING;
	public static final String VOLUME_STRING;
	public static final String ASIZE_STRING;
	public static final String BSIZE_STRING;
	public static final String LSIZE_STRING;
	public static final String LIMIT_UP_STRING;
	public static final String LIMIT_DOWN_STRING;
	public static final String BSAS_STRING;
	public static final String PCLOSE_STRING;
	public static final String OPEN_STRING;
	public static final String TICKVOLUME_STRING;
	public static final String NETCHANGEPERCENT_STRING;
	public static final String NETCHANGEPERCENTPLUS_STRING;
	public static final String RANGEPERCENT_STRING;
	public static final String QUOTETREND_STRING;
	public static final String TRAJECTORY_STRING;
	public static final String CHANGEOPPERCENT_STRING;
	public static final String NETOPEN_STRING;
	public static final String EXCHANGE_STRING;
	public static final String NAME_STRING;
	public static final String MID_STRING;
	public static final String MEAN_STRING;
	public static final String CASK_STRING;
	public static final String CBID_STRING;
	public static final String CMID_STRING;
	public static final String MINSINCEOPEN_STRING;
	public static final String OPEN_TIME_STRING;
	public static final String CLOSE_TIME_STRING;
	public static final String OPEN_DATE_TIME_STRING;
    /**
     * The titles are read once, at class initialisation, into final fields. Every key built in
     * loadObjects from these constants therefore stays fixed for the life of the class, and a
     * resource change after loading does not rename any field.
     */
    static
    {
    	// Each localized title also serves as the key prefix for its field's entries in
    	// loadObjects. If two titles ever translate to the same text, both fields would write to
    	// the same keys. A title containing '~' would also be cut in two when a field list is
    	// split.
    	SYMBOL_STRING = NEO_STRINGS.getString("FB_Symbol_Title");
    	SYMBOL_DISPLAY_STRING= NEO_STRINGS.getString("FB_SymbolDisplay_Title");
		LAST_STRING = NEO_STRINGS.getString("FB_Last_Title");
		LAST_PLUS_STRING = NEO_STRINGS.getString("FB_Last_Plus_Title");
		NET_STRING = NEO_STRINGS.getString("FB_Net_Title");
		COLOR_PACK= NEO_STRINGS.getString("FB_Color_Pack");
		BID_STRING = NEO_STRINGS.getString("FB_Bid_Title");
		ASK_STRING = NEO_STRINGS.getString("FB_Ask_Title");
		HIGH_STRING = NEO_STRINGS.getString("FB_High_Title");
		LOW_STRING = NEO_STRINGS.getString("FB_Low_Title");
		VOLUME_STRING = NEO_STRINGS.getString("FB_Volume_Title");
		ASIZE_STRING = NEO_STRINGS.getString("FB_ASize_Title");
		BSIZE_STRING = NEO_STRINGS.getString("FB_BSize_Title");
		LSIZE_STRING = NEO_STRINGS.getString("FB_LSize_Title");
		LIMIT_UP_STRING = NEO_STRINGS.getString("FB_Limit_Up_Title");
		LIMIT_DOWN_STRING = NEO_STRINGS.getString("FB_Limit_Down_Title");
		BSAS_STRING = NEO_STRINGS.getString("FB_BSxAS_Title");
		PCLOSE_STRING = NEO_STRINGS.getString("FB_PClose_Title");
		OPEN_STRING = NEO_STRINGS.getString("FB_Open_Title");
		TICKVOLUME_STRING = NEO_STRINGS.getString("FB_TickVolume_Title");
		NETCHANGEPERCENT_STRING = NEO_STRINGS.getString("FB_NetChangePercent_Title");
		NETCHANGEPERCENTPLUS_STRING = NEO_STRINGS.getString("FB_NetChangePercentPlus_Title");
		RANGEPERCENT_STRING = NEO_STRINGS.getString("FB_RangePercent_Title");
		QUOTETREND_STRING = NEO_STRINGS.getString("FB_QuoteTrend_Title");
		TRAJECTORY_STRING =NEO_STRINGS.getString("FB_Trajectory_Title");
		CHANGEOPPERCENT_STRING = NEO_STRINGS.getString("FB_ChangeOPPercent_Title");
		NETOPEN_STRING = NEO_STRINGS.getString("FB_NetOpen_Title");
		EXCHANGE_STRING = NEO_STRINGS.getString("FB_Exchange_Title");
		NAME_STRING = NEO_STRINGS.getString("FB_Name_Title");
		MID_STRING = NEO_STRINGS.getString("FB_Mid_Title");
		MEAN_STRING = NEO_STRINGS.getString("FB_Mean_Title");
		CASK_STRING= NEO_STRINGS.getString("FB_CAsk_Title");
		CBID_STRING= NEO_STRINGS.getString("FB_CBid_Title");
		CMID_STRING= NEO_STRINGS.getString("FB_CMid_Title");
		MINSINCEOPEN_STRING = NEO_STRINGS.getString("FB_MinSinceOpen_Title");
		OPEN_TIME_STRING = NEO_STRINGS.getString("FB_OpenTime_Title");
		CLOSE_TIME_STRING = NEO_STRINGS.getString("FB_CloseTime_Title");
		OPEN_DATE_TIME_STRING = NEO_STRINGS.getString("FB_OpenDateTime_Title");
    }

	/**
	 * Fills the bundle in a fixed order: the '~'-joined field lists first, then one block of
	 * component entries per field, then the digit limits on the shared formatter, and finally the
	 * copied TM properties. The lists only contain names, so a field's block can sit anywhere
	 * below them. However, every name in a list needs a matching block, or a lookup of that name's
	 * components finds nothing.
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

         // Full set of selectable fields. Every name in this list has its own block further down,
         // and a new field needs both an entry here and a block. The quoted literals ("ExpVol",
         // "CPBid", "MidBid MLS" and the rest) are raw keys, so they must match the strings used
         // in their blocks character for character, including the space in the MLS names.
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
		// Default columns for a symbol. Every name here also appears in allFields, and the order
		// here is the order of the resulting list.
		loadObject("symbolDefaultFields", SYMBOL_STRING + '~' + LAST_STRING
				+ '~' + LAST_PLUS_STRING + '~' + NET_STRING + '~' + LSIZE_STRING + '~' + OPEN_STRING
				+ '~' + MINSINCEOPEN_STRING + '~' + MEAN_STRING + '~' + MID_STRING + '~' + CMID_STRING
				+ '~' + BID_STRING + '~' + ASK_STRING + '~' + HIGH_STRING + '~' + LOW_STRING
				+ '~' + VOLUME_STRING + '~' + TICK_INCREMENT_STRING
		);
		// The position of each time-series field in this list matches its FID in the TS period
		// blocks, from 3907 for VWAP_PERIOD_STRING up to 3919 for BLOCK_VOL_PERIOD_STRING. All
		// thirteen fields share the TSPeriodAD type.
		loadObject("tsFields", VWAP_PERIOD_STRING + '~' + HIGH_PERIOD_STRING + '~' + LOW_PERIOD_STRING
			+ '~' + AVG_SPREAD_PERIOD_STRING + '~' + LRGST_SPREAD_PERIOD_STRING + '~' + SMLST_SPREAD_PERIOD_STRING
			+ '~' + TICK_COUNT_PERIOD_STRING + '~' + DELTA_BID_PERIOD_STRING + '~' + DELTA_ASK_PERIOD_STRING
			+ '~' + DELTA_LAST_PERIOD_STRING+ '~' + DELTA_VOL_PERIOD_STRING + '~' + BLOCK_COUNT_PERIOD_STRING
			+ '~' + BLOCK_VOL_PERIOD_STRING
			);
    	// The IOI list is built in a local variable so the brand-specific column can be appended
    	// before the list is stored.
    	String IOI_FIELDS_STR =
    			SIDE_FIELD +'~'+ SYMBOL_KEY_FIELD +'~'+ PRICE_FIELD +'~'+ QUANTITY_FIELD +'~'+ BROKER_FIELD
    			+'~'+TRADER_FIELD+'~'+IOI_ID_FIELD+'~'+TIME_FIELD+'~'+VALID_FIELD+'~'+
				NATURAL_FIELD+'~'+ACTIONABLE_FIELD+'~'+TRADE_FIELD+'~'+PREFERRED_SYMBOL+'~'+INFO_FIELD;


		// The HIT_RATE column only joins the IOI list when this brand check passes. Its component
		// block is loaded for every brand, so the name still resolves wherever it is referenced
		// directly.
		if (CompanyBrand.isSAC())
		{
			// The '~' is joined as text here only because HIT_RATE is a String. A char added to a
			// numeric operand would be summed as a number instead of concatenated.
			IOI_FIELDS_STR += '~' + FieldIDBundle.HIT_RATE;
		}

		// This is stored after the optional append, so the saved list already includes HIT_RATE
		// when isSAC() returns true.
		loadObject("ioiFields", IOI_FIELDS_STR);

		// Column order for news records. Each name has a block in the news section, where three of
		// the FIDs are stored as short values.
		String NEWS_FIELDS_STR= NEWS_TIME_FIELD+'~'+NEWS_SOURCE_FIELD +'~'+ NEWS_HEADLINE_FIELD +'~'+
								NEWS_STORYSYMBOLS_FIELD +'~'+ NEWS_STORYCATEGORIES_FIELD;

		loadObject("newsFields", NEWS_FIELDS_STR);
		//
		//per-field component entries, keyed by field name plus component name
		//
		loadObject(SYMBOL_STRING, "Title~FID~AData~RequestFromServer");
		// For fields keyed by a title constant, the stored title is the key string itself. Lookups
		// by key and by displayed title therefore agree for this field.
		loadObject(SYMBOL_STRING + "Title", SYMBOL_STRING);
		loadObject(SYMBOL_STRING + "FID", 3841);
		// A new AData instance is created for each field every time loadObjects runs. An entry
		// never reuses another field's instance.
		loadObject(SYMBOL_STRING + "AData", new StringAD());
		loadObject(SYMBOL_STRING + "RequestFromServer", false);
		// Across this bundle, text and identifier fields generally use LEFT, price fields use
		// DECIMAL, and size and volume counts use RIGHT.
		loadObject(SYMBOL_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(SYMBOL_DISPLAY_STRING,
				"Title~FID~AData~RequestFromServer");
		loadObject(SYMBOL_DISPLAY_STRING + "Title", SYMBOL_DISPLAY_STRING);
		loadObject(SYMBOL_DISPLAY_STRING + "FID", 3936);
		loadObject(SYMBOL_DISPLAY_STRING + "AData", new SymbolDisplayAD());
		loadObject(SYMBOL_DISPLAY_STRING + "RequestFromServer", false);
		loadObject(SYMBOL_DISPLAY_STRING + "AlignmentHint", AlignmentHint.LEFT);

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
		// MLSYieldAD receives the FID in its constructor as well as under the "FID" key, and both
		// values are 4155 here. Changing one without the other leaves the AData built for a
		// different FID than the one registered for the field.
		loadObject(JPM_YIELD_ASK_FIELD + "AData",
		           new MLSYieldAD(4155));
		loadObject(JPM_YIELD_ASK_FIELD + "RequestFromServer",
		           false);
		loadObject(
		                    JPM_YIELD_ASK_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		loadObject(JPM_YIELD_BID_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(JPM_YIELD_BID_FIELD + "Title",
		                    JPM_YIELD_BID_FIELD);
		loadObject(
		           JPM_YIELD_BID_FIELD + "FID",
		                    4154);
		// The constructor argument must match the FID entry above it (4154), just as in the ask
		// yield block.
		loadObject(JPM_YIELD_BID_FIELD + "AData",
		           new MLSYieldAD(4154));
		loadObject(
		                    JPM_YIELD_BID_FIELD + "RequestFromServer",
		                    false);
		loadObject(
		                    JPM_YIELD_BID_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		// The key is the literal "MidBid MLS", which contains a space, and it must match the
		// literal in allFields exactly. Here the stored title is the same literal as the key.
		loadObject("MidBid MLS",
		           "Title~FID~AData~RequestFromServer");
		loadObject("MidBid MLS" + "Title",
		                    "MidBid MLS");
		loadObject("MidBid MLS" + "FID",
		           4159);
		// MLSMidsAD also takes the FID, 4159, in its constructor; keep this equal to the "FID"
		// entry.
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
		// The constructor argument 4160 must stay equal to the "FID" entry for "MidAsk MLS".
		loadObject("MidAsk MLS" + "AData",
		           new MLSMidsAD(4160));
		loadObject("MidAsk MLS" + "RequestFromServer",
		           false);
		loadObject("MidAsk MLS" + "AlignmentHint",
		           AlignmentHint.DECIMAL);

		loadObject(BC_YIELD_ASK_FIELD,
		           "Title~FID~AData~RequestFromServer");
		loadObject(BC_YIELD_ASK_FIELD + "Title",
		                    BC_YIELD_ASK_FIELD);
		loadObject(BC_YIELD_ASK_FIELD + "FID",
		           4158);
		// The constructor argument 4158 must stay equal to this field's "FID" entry.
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
		// The constructor argument 4157 must stay equal to this field's "FID" entry.
		loadObject(BC_YIELD_BID_FIELD + "AData",
		           new MLSYieldAD(4157));
		loadObject(BC_YIELD_BID_FIELD + "RequestFromServer",
		           false);
		loadObject(
		                    BC_YIELD_BID_FIELD + "AlignmentHint",
		                    AlignmentHint.DECIMAL);

		loadObject(LAST_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LAST_STRING + "Title", LAST_STRING);
		loadObject(LAST_STRING + "FID", 116);
		// LAST_STRING and LAST_PLUS_STRING both use TradeAD and differ only in FID: 116 here and
		// 202 for the plus variant.
		loadObject(LAST_STRING + "AData", new TradeAD());
		loadObject(LAST_STRING + "RequestFromServer", false);
		loadObject(LAST_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(LAST_PLUS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LAST_PLUS_STRING + "Title", LAST_PLUS_STRING);
		// FID 202 is also registered for FORMT_STRING, and both fields use TradeAD. A reverse
		// lookup from FID 202 to a field name cannot tell which of the two is meant.
		loadObject(LAST_PLUS_STRING + "FID", 202);
		loadObject(LAST_PLUS_STRING + "AData", new TradeAD());
		loadObject(LAST_PLUS_STRING + "RequestFromServer", false);
		loadObject(LAST_PLUS_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(NET_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NET_STRING + "Title", NET_STRING);
		loadObject(NET_STRING + "FID", 3845);
		loadObject(NET_STRING + "AData", new NetAD());
		loadObject(NET_STRING + "RequestFromServer", false);
		loadObject(NET_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(COLOR_PACK, "Title~FID~AData~RequestFromServer");
		loadObject(COLOR_PACK + "Title", COLOR_PACK);
		loadObject(COLOR_PACK + "FID", 3937);
		loadObject(COLOR_PACK + "AData", new ColorAD());
		loadObject(COLOR_PACK + "RequestFromServer", false);
		loadObject(COLOR_PACK + "AlignmentHint", AlignmentHint.DECIMAL);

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

		loadObject(LSIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LSIZE_STRING + "Title", LSIZE_STRING);
		loadObject(LSIZE_STRING + "FID", 3867);
		loadObject(LSIZE_STRING + "AData", new LSizeAD());
		loadObject(LSIZE_STRING + "RequestFromServer", false);
		loadObject(LSIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(BSAS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(BSAS_STRING + "Title", BSAS_STRING);
		loadObject(BSAS_STRING + "FID", 3846);
		loadObject(BSAS_STRING + "AData", new BidAskSizeAD());
		// Boolean.FALSE and an autoboxed false are the same object, so the two spellings used
		// across the bundle store identical values.
		loadObject(BSAS_STRING + "RequestFromServer", Boolean.FALSE);
		loadObject(BSAS_STRING + "AlignmentHint", AlignmentHint.RIGHT);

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

		loadObject(PCLOSE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(PCLOSE_STRING + "Title", PCLOSE_STRING);
		loadObject(PCLOSE_STRING + "FID", 121);
		loadObject(PCLOSE_STRING + "AData", new PriceAD());
		loadObject(PCLOSE_STRING + "RequestFromServer", false);
		loadObject(PCLOSE_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(OPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPEN_STRING + "Title", OPEN_STRING);
		loadObject(OPEN_STRING + "FID", 111);
		loadObject(OPEN_STRING + "AData", new PriceAD());
		loadObject(OPEN_STRING + "RequestFromServer", false);

		loadObject(TICKVOLUME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICKVOLUME_STRING + "Title", TICKVOLUME_STRING);
		loadObject(TICKVOLUME_STRING + "FID", 153);
		loadObject(TICKVOLUME_STRING + "AData", new LongAD());
		loadObject(TICKVOLUME_STRING + "RequestFromServer", false);
		loadObject(TICKVOLUME_STRING + "AlignmentHint", AlignmentHint.RIGHT);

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

		loadObject(RANGEPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(RANGEPERCENT_STRING + "Title", RANGEPERCENT_STRING);
		loadObject(RANGEPERCENT_STRING + "FID", 3853);
		loadObject(RANGEPERCENT_STRING + "AData", new RangePercentAD());
		loadObject(RANGEPERCENT_STRING + "RequestFromServer", false);
		// This is the only field in the bundle that carries a StandardRefreshHint. It is set to
		// IMMEDIATE and stored under its own suffix, outside the listed components.
		loadObject(RANGEPERCENT_STRING + "StandardRefreshHint", UpdateHint.IMMEDIATE);
		loadObject(RANGEPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(QUOTETREND_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(QUOTETREND_STRING + "Title", QUOTETREND_STRING);
		loadObject(QUOTETREND_STRING + "FID", 3848);
		loadObject(QUOTETREND_STRING + "AData", new QuoteTrendAD());
		loadObject(QUOTETREND_STRING + "RequestFromServer", false);

		loadObject(TRAJECTORY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TRAJECTORY_STRING + "Title", TRAJECTORY_STRING);
		loadObject(TRAJECTORY_STRING + "FID", 4162);
		loadObject(TRAJECTORY_STRING + "AData", new TrajectoryAD());
		loadObject(TRAJECTORY_STRING + "RequestFromServer", false);
		// IGNORE is used here instead of a positional alignment. No other field in this bundle
		// uses it.
		loadObject(TRAJECTORY_STRING + "AlignmentHint",
		                    AlignmentHint.IGNORE);

		loadObject(CHANGEOPPERCENT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CHANGEOPPERCENT_STRING + "Title", CHANGEOPPERCENT_STRING);
		loadObject(CHANGEOPPERCENT_STRING + "FID", 3849);
		loadObject(CHANGEOPPERCENT_STRING + "AData", new OpenChangePercentAD());
		loadObject(CHANGEOPPERCENT_STRING + "RequestFromServer", false);
		loadObject(CHANGEOPPERCENT_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(NETOPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NETOPEN_STRING + "Title", NETOPEN_STRING);
		loadObject(NETOPEN_STRING + "FID", 3850);
		loadObject(NETOPEN_STRING + "AData", new NetOpenAD());
		loadObject(NETOPEN_STRING + "RequestFromServer", false);

		loadObject(NETOPEN_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(NAME_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NAME_STRING + "Title", NAME_STRING);
		loadObject(NAME_STRING + "FID", 3852);
		loadObject(NAME_STRING + "AData", new SymbolNameAD());
		loadObject(NAME_STRING + "RequestFromServer", false);
		loadObject(NAME_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(EXCHANGE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXCHANGE_STRING + "Title", EXCHANGE_STRING);
		// 61736 is above Short.MAX_VALUE (32767), so this FID could not be stored in the short
		// form used for the news FIDs. It only works as the Integer it autoboxes to here.
		loadObject(EXCHANGE_STRING + "FID", 61736);
		loadObject(EXCHANGE_STRING + "AData", new ExchangeDescriptionAD());
		loadObject(EXCHANGE_STRING + "RequestFromServer", false);
		loadObject(EXCHANGE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(MID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MID_STRING + "Title", MID_STRING);
		loadObject(MID_STRING + "FID", 3851);
		loadObject(MID_STRING + "AData", new MidAD());
		loadObject(MID_STRING + "RequestFromServer", false);

		loadObject(MEAN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MEAN_STRING + "Title", MEAN_STRING);
		loadObject(MEAN_STRING + "FID", 3857);
		loadObject(MEAN_STRING + "AData", new MeanAD());
		loadObject(MEAN_STRING + "RequestFromServer", false);
		loadObject(MEAN_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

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

		loadObject(CMID_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CMID_STRING + "Title", CMID_STRING);
		loadObject(CMID_STRING + "FID", 3887);
		loadObject(CMID_STRING + "AData", new CMidAD());
		loadObject(CMID_STRING + "RequestFromServer", false);
		loadObject(CMID_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(MINSINCEOPEN_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MINSINCEOPEN_STRING + "Title", MINSINCEOPEN_STRING);
		loadObject(MINSINCEOPEN_STRING + "FID", 3855);
		loadObject(MINSINCEOPEN_STRING + "AData", new MinSinceOpenAD());
		loadObject(MINSINCEOPEN_STRING + "RequestFromServer", false);
		loadObject(MINSINCEOPEN_STRING + "AlignmentHint", AlignmentHint.RIGHT);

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

		loadObject(CUSIP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CUSIP_STRING + "Title", CUSIP_STRING);
		loadObject(CUSIP_STRING + "FID", 135);
		// Every alternate identifier field (CUSIP, FIGI, SEDOL, ISIN, GL, RENTAZO_ID, RIC, BLA,
		// DATAFEED_TICKER) gets its own new AlternateIDAD. These fields are told apart only by
		// their FID and key.
		loadObject(CUSIP_STRING + "AData", new AlternateIDAD());
		loadObject(CUSIP_STRING + "RequestFromServer", false);
		loadObject(CUSIP_STRING + "AlignmentHint", AlignmentHint.LEFT);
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

		loadObject(DATAFEED_TICKER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DATAFEED_TICKER_STRING + "Title", DATAFEED_TICKER_STRING);
		loadObject(DATAFEED_TICKER_STRING + "FID", 4148);
		loadObject(DATAFEED_TICKER_STRING + "AData", new AlternateIDAD());
		loadObject(DATAFEED_TICKER_STRING + "RequestFromServer", Boolean.FALSE);
		loadObject(DATAFEED_TICKER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(OPENI_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OPENI_STRING + "Title", OPENI_STRING);
		// OPENI_STRING is in both optionChainFields and allFields, so this single block serves
		// both lists.
		loadObject(OPENI_STRING + "FID", 101);
		loadObject(OPENI_STRING + "AData", new LongAD());
		loadObject(OPENI_STRING + "RequestFromServer", false);
		loadObject(OPENI_STRING + "OptionOnly", false);
		loadObject(OPENI_STRING + "AlignmentHint", AlignmentHint.RIGHT);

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

		loadObject(VWAP_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VWAP_STRING + "Title", VWAP_STRING);
		loadObject(VWAP_STRING + "FID", 3858);
		loadObject(VWAP_STRING + "AData", new VWAPriceAD());
		loadObject(VWAP_STRING + "RequestFromServer", false);
		loadObject(VWAP_STRING + "AlignmentHint", AlignmentHint.DECIMAL);

		loadObject(SPREAD_RATIOS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SPREAD_RATIOS_STRING + "Title", SPREAD_RATIOS_STRING);
		loadObject(SPREAD_RATIOS_STRING + "FID", 1811);
		loadObject(SPREAD_RATIOS_STRING + "AData", new FutureSpreadRatioAD());
		loadObject(SPREAD_RATIOS_STRING + "RequestFromServer", false);
		loadObject(SPREAD_RATIOS_STRING + "AlignmentHint", AlignmentHint.CENTER);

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

		loadObject(FORMT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_STRING + "Title", FORMT_STRING);
		// FID 202 is shared with LAST_PLUS_STRING, and both fields use TradeAD. A mapping from FID
		// back to field name sees two candidates for this FID.
		loadObject(FORMT_STRING + "FID", 202);
		loadObject(FORMT_STRING + "AData", new TradeAD());
		loadObject(FORMT_STRING + "RequestFromServer", false);

		loadObject(FORMT_SIZE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_SIZE_STRING + "Title", FORMT_SIZE_STRING);
		loadObject(FORMT_SIZE_STRING + "FID", 3864);
		loadObject(FORMT_SIZE_STRING + "AData", new LongAD());
		loadObject(FORMT_SIZE_STRING + "RequestFromServer", false);
		loadObject(FORMT_SIZE_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(FORMT_SIZE_F_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_SIZE_F_STRING + "Title", FORMT_SIZE_F_STRING);
		loadObject(FORMT_SIZE_F_STRING + "FID", 2363);
		loadObject(FORMT_SIZE_F_STRING + "AData", new DoubleAD());
		loadObject(FORMT_SIZE_F_STRING + "RequestFromServer", false);
		loadObject(FORMT_SIZE_F_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(FORMT_NET_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(FORMT_NET_STRING + "Title", FORMT_NET_STRING);
		loadObject(FORMT_NET_STRING + "FID", 3865);
		loadObject(FORMT_NET_STRING + "AData", new FormTNetAD());
		loadObject(FORMT_NET_STRING + "RequestFromServer", false);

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

		loadObject(MD_SOURCE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(MD_SOURCE_STRING + "Title", MD_SOURCE_STRING);
		loadObject(MD_SOURCE_STRING + "FID", 4151);
		loadObject(MD_SOURCE_STRING + "AData", new StringAD());
		loadObject(MD_SOURCE_STRING + "RequestFromServer", false);
		loadObject(MD_SOURCE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(TICKVALUE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(TICKVALUE_STRING + "Title", TICKVALUE_STRING);
		loadObject(TICKVALUE_STRING + "FID", 1804);
		loadObject(TICKVALUE_STRING + "AData", new PriceAD());
		loadObject(TICKVALUE_STRING + "RequestFromServer", false);

		loadObject(THEORETICAL_OPEN_PRICE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "Title", THEORETICAL_OPEN_PRICE_STRING);
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "FID", 1578);
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "AData", new PriceAD());
		loadObject(THEORETICAL_OPEN_PRICE_STRING + "RequestFromServer", false);

		loadObject(ECN_TRADE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(ECN_TRADE_STRING + "Title", ECN_TRADE_STRING);
		loadObject(ECN_TRADE_STRING + "FID", 212);
		loadObject(ECN_TRADE_STRING + "AData", new PriceAD());
		loadObject(ECN_TRADE_STRING + "RequestFromServer", false);


		//ECN

		loadObject(ECN_SIZE_STRING, "Title~FID~AData~RequestFromServer");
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


		loadObject(CURRENCY_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CURRENCY_STRING + "Title", CURRENCY_STRING);
		loadObject(CURRENCY_STRING + "FID", 258);
		loadObject(CURRENCY_STRING + "AData", new StringAD());
		loadObject(CURRENCY_STRING + "RequestFromServer", false);
		loadObject(CURRENCY_STRING + "AlignmentHint", AlignmentHint.LEFT);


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


		loadObject(CME_PRICE_MULTIPLIER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CME_PRICE_MULTIPLIER_STRING + "Title", CME_PRICE_MULTIPLIER_STRING);
		loadObject(CME_PRICE_MULTIPLIER_STRING + "FID", 2360);
		loadObject(CME_PRICE_MULTIPLIER_STRING + "AData", new CMEPriceMultiplierAD());
		// Boolean.FALSE is used here and false in the neighbouring strike multiplier block. Both
		// store the same Boolean value.
		loadObject(CME_PRICE_MULTIPLIER_STRING + "RequestFromServer", Boolean.FALSE);


		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "Title",
				CME_STRIKE_PRICE_MULTIPLIER_STRING);
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "FID", 2361);
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "AData", new CMEStrikePriceMultiplierAD());
		loadObject(CME_STRIKE_PRICE_MULTIPLIER_STRING + "RequestFromServer", false);


		loadObject(AUCTION_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(AUCTION_STRING + "Title", AUCTION_STRING);
		loadObject(AUCTION_STRING + "FID", 1809);
		loadObject(AUCTION_STRING + "AData", new BooleanAD());
		loadObject(AUCTION_STRING + "RequestFromServer", false);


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



		loadObject(COUNTRY_FLAG_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(COUNTRY_FLAG_STRING + "Title", COUNTRY_FLAG_STRING);
		loadObject(COUNTRY_FLAG_STRING + "FID", 3921);
		loadObject(COUNTRY_FLAG_STRING + "AData", new CountryFlagAD());
		loadObject(COUNTRY_FLAG_STRING + "RequestFromServer", false);
		// OptionOnly is stored explicitly as false for the country fields, alongside the four
		// listed components.
		loadObject(COUNTRY_FLAG_STRING + "OptionOnly", Boolean.FALSE);
		loadObject(COUNTRY_FLAG_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(COUNTRY_CODE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(COUNTRY_CODE_STRING + "Title", COUNTRY_CODE_STRING);
		loadObject(COUNTRY_CODE_STRING + "FID", 3922);
		loadObject(COUNTRY_CODE_STRING + "AData", new CountryCodeAD());
		loadObject(COUNTRY_CODE_STRING + "RequestFromServer", false);
		loadObject(COUNTRY_CODE_STRING + "OptionOnly", false);
		loadObject(COUNTRY_CODE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		// The eight spread bid/ask keys are raw literals, and each must match its literal in
		// allFields. They take consecutive FIDs from 3925 (CPBid) to 3932 (IQAsk), and each key
		// gets its own FutureSpreadAD instance.
		loadObject("CPBid", "Title~FID~AData~RequestFromServer");
		loadObject("CPBid" + "Title", "CPBid");
		loadObject("CPBid" + "FID", 3925);
		// All nine spread fields use the FutureSpreadAD type, but each key gets a separate
		// instance. IPPClose sits outside the consecutive 3925 to 3932 FID range, at 4142.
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

		loadObject("IPPClose", "Title~FID~AData~RequestFromServer");
		// The displayed title, "Implied PClose", differs from the key "IPPClose". Lists and
		// lookups use the key, never the title.
		loadObject("IPPClose" + "Title", "Implied PClose");
		loadObject("IPPClose" + "FID", 4142);
		loadObject("IPPClose" + "AData", new FutureSpreadAD());
		loadObject("IPPClose" + "RequestFromServer", Boolean.FALSE);
		loadObject("IPPClose" + "OptionOnly", Boolean.FALSE);
		loadObject("IPPClose" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("PromptDate", "Title~FID~AData~RequestFromServer");
		// The title "1st Expiry" is only the display text. The field is listed and looked up as
		// "PromptDate".
		loadObject("PromptDate" + "Title", "1st Expiry");
		loadObject("PromptDate" + "FID", 54);
		loadObject("PromptDate" + "AData", new StringAD());
		loadObject("PromptDate" + "RequestFromServer", Boolean.FALSE);
		loadObject("PromptDate" + "OptionOnly", Boolean.FALSE);
		loadObject("PromptDate" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("FirstNoticeDate", "Title~FID~AData~RequestFromServer");
		// The display title "FirstNotice" is shorter than the key "FirstNoticeDate", which is what
		// allFields uses.
		loadObject("FirstNoticeDate" + "Title", "FirstNotice");
		loadObject("FirstNoticeDate" + "FID", 1579);
		loadObject("FirstNoticeDate" + "AData", new FirstNoticeDateAD());
		loadObject("FirstNoticeDate" + "RequestFromServer", false);
		loadObject("FirstNoticeDate" + "OptionOnly", false);
		loadObject("FirstNoticeDate" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("TickSizeGroup", "Title~FID~AData~RequestFromServer");
		// The display title is "TickSizePilot", while the key used in allFields remains
		// "TickSizeGroup".
		loadObject("TickSizeGroup" + "Title", "TickSizePilot");
		loadObject("TickSizeGroup" + "FID", 1882);
		loadObject("TickSizeGroup" + "AData", new StringAD());
		loadObject("TickSizeGroup" + "RequestFromServer", false);
		loadObject("TickSizeGroup" + "OptionOnly", false);
		loadObject("TickSizeGroup" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(LastNewsTime_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(LastNewsTime_STRING + "Title", LastNewsTime_STRING);
		// FID 3862 is also registered for NEWS_TIME_FIELD, but the two fields use different AData
		// types: TimeAD here and StringAD there. A lookup by FID alone cannot tell which type
		// applies.
		loadObject(LastNewsTime_STRING + "FID", 3862);
		loadObject(LastNewsTime_STRING + "AData", new TimeAD());
		loadObject(LastNewsTime_STRING + "RequestFromServer", true);

		loadObject(NumNewsStories_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(NumNewsStories_STRING + "Title", NumNewsStories_STRING);
		loadObject(NumNewsStories_STRING + "FID", 3863);
		loadObject(NumNewsStories_STRING + "AData", new DoubleAD());
		loadObject(NumNewsStories_STRING + "RequestFromServer", true);
		loadObject(NumNewsStories_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(VolumeTruncated_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(VolumeTruncated_STRING + "Title", VolumeTruncated_STRING);
		loadObject(VolumeTruncated_STRING + "FID", 3866);
		loadObject(VolumeTruncated_STRING + "AData", new VolumAD());
		loadObject(VolumeTruncated_STRING + "RequestFromServer", false);
		loadObject(VolumeTruncated_STRING + "AlignmentHint", AlignmentHint.RIGHT);


		loadObject(SettlePx_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SettlePx_STRING + "Title", SettlePx_STRING);
		loadObject(SettlePx_STRING + "FID", 1554);
		loadObject(SettlePx_STRING + "AData", new PriceAD());
		loadObject(SettlePx_STRING + "RequestFromServer", false);

		loadObject(SETTLEMENT_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SETTLEMENT_TYPE_STRING + "Title", SETTLEMENT_TYPE_STRING);
		loadObject(SETTLEMENT_TYPE_STRING + "FID", 1302);
		loadObject(SETTLEMENT_TYPE_STRING + "AData", new StringAD());
		loadObject(SETTLEMENT_TYPE_STRING + "RequestFromServer", false);

		// The OI fields below use FIDs 232 to 239, plus 256 for the live-update flag and 227 for
		// the time. All of them are requested from the server.
		loadObject(OISharesPaired_STRING, "Title~FID~AData~RequestFromServer~FieldSubscriber");
		loadObject(OISharesPaired_STRING + "Title", OISharesPaired_STRING);
		loadObject(OISharesPaired_STRING + "FID", 232);
		loadObject(OISharesPaired_STRING + "AData", new LongAD());
		// RequestFromServer is true only for the OI fields, the two news-count fields and the two
		// syn-pairs fields. Every other field in the bundle has it set to false.
		loadObject(OISharesPaired_STRING + "RequestFromServer", true);
		// Each OI field gets its own new OIFieldSubscriber, stored under the "FieldSubscriber"
		// suffix. This is the first of the OI blocks to do so.
		loadObject(OISharesPaired_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OISharesPaired_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(OISharesImbalance_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OISharesImbalance_STRING + "Title", OISharesImbalance_STRING);
		loadObject(OISharesImbalance_STRING + "FID", 233);
		loadObject(OISharesImbalance_STRING + "AData", new LongAD());
		loadObject(OISharesImbalance_STRING + "RequestFromServer", true);
		loadObject(OISharesImbalance_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OISharesImbalance_STRING + "AlignmentHint", AlignmentHint.RIGHT);

		loadObject(OIImbalanceSide_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OIImbalanceSide_STRING + "Title", OIImbalanceSide_STRING);
		loadObject(OIImbalanceSide_STRING + "FID", 234);
		loadObject(OIImbalanceSide_STRING + "AData", new StringAD());
		loadObject(OIImbalanceSide_STRING + "RequestFromServer", true);
		loadObject(OIImbalanceSide_STRING + "FieldSubscriber", new OIFieldSubscriber());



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

		loadObject(OILiveUpdate_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(OILiveUpdate_STRING + "Title", OILiveUpdate_STRING);
		loadObject(OILiveUpdate_STRING + "FID", 256);
		loadObject(OILiveUpdate_STRING + "AData", new BooleanAD());
		loadObject(OILiveUpdate_STRING + "RequestFromServer", true);
		loadObject(OILiveUpdate_STRING + "FieldSubscriber", new OIFieldSubscriber());
		loadObject(OILiveUpdate_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(OITime_STRING, "Title~FID~AData~RequestFromServer~FieldSubscriber");
		loadObject(OITime_STRING + "Title", OITime_STRING);
		loadObject(OITime_STRING + "FID", 227);
		loadObject(OITime_STRING + "AData", new TimeAD());
		loadObject(OITime_STRING + "RequestFromServer", true);
		loadObject(OITime_STRING + "FieldSubscriber", new OIFieldSubscriber());


		//SETTING UP SYN PAIRS DETAILS
		loadObject(SynPairsSetup_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SynPairsSetup_STRING + "Title", SynPairsSetup_STRING);
		loadObject(SynPairsSetup_STRING + "FID", 3899);
		loadObject(SynPairsSetup_STRING + "AData", new PriceAD());
		loadObject(SynPairsSetup_STRING + "RequestFromServer", true);


		// Like the setup field above, the unwind field is requested from the server and uses
		// PriceAD. Its FID, 3900, directly follows the setup field's 3899.
		loadObject(SynPairsUnwind_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SynPairsUnwind_STRING + "Title", SynPairsUnwind_STRING);
		loadObject(SynPairsUnwind_STRING + "FID", 3900);
		loadObject(SynPairsUnwind_STRING + "AData", new PriceAD());
		loadObject(SynPairsUnwind_STRING + "RequestFromServer", true);



		//OPTION ADATAS

		loadObject(CURRENT_VOLATILITY_STRING, "Title~FID~AData~RequestFromServer");
		// The option metric blocks below all store OptionOnly as false and RequestFromServer as
		// false. FIDs run from 3869 (current volatility) to 3880 (vega), in the same order as
		// their columns in both field lists.
		loadObject(CURRENT_VOLATILITY_STRING + "Title", CURRENT_VOLATILITY_STRING);
		loadObject(CURRENT_VOLATILITY_STRING + "FID", 3869);
		loadObject(CURRENT_VOLATILITY_STRING + "AData", new CurrentVolatiltyAD());
		loadObject(CURRENT_VOLATILITY_STRING + "RequestFromServer", false);
		loadObject(CURRENT_VOLATILITY_STRING + "OptionOnly", false);

		loadObject(DELTA_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DELTA_STRING + "Title", DELTA_STRING);
		loadObject(DELTA_STRING + "FID", 3870);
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

		loadObject(UNDERLYER_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(UNDERLYER_STRING + "Title", UNDERLYER_STRING);
		loadObject(UNDERLYER_STRING + "FID", 3893);
		loadObject(UNDERLYER_STRING + "AData", new UnderlyerAD());
		loadObject(UNDERLYER_STRING + "RequestFromServer", false);
		loadObject(UNDERLYER_STRING + "OptionOnly", false);
		loadObject(UNDERLYER_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(CALL_PUT_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CALL_PUT_STRING + "Title", CALL_PUT_STRING);
		loadObject(CALL_PUT_STRING + "FID", 3894);
		loadObject(CALL_PUT_STRING + "AData", new CallPutAD());
		loadObject(CALL_PUT_STRING + "RequestFromServer", false);
		loadObject(CALL_PUT_STRING + "OptionOnly", false);
		loadObject(CALL_PUT_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(STRIKE_PRICE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(STRIKE_PRICE_STRING + "Title", STRIKE_PRICE_STRING);
		loadObject(STRIKE_PRICE_STRING + "FID", 3886);
		loadObject(STRIKE_PRICE_STRING + "AData", new StrikePriceAD());
		loadObject(STRIKE_PRICE_STRING + "RequestFromServer", false);
		loadObject(STRIKE_PRICE_STRING + "OptionOnly", false);

		loadObject(EXPIRE_DATE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(EXPIRE_DATE_STRING + "Title", EXPIRE_DATE_STRING);
		loadObject(EXPIRE_DATE_STRING + "FID", 3885);
		loadObject(EXPIRE_DATE_STRING + "AData", new ExpireDateAD());
		loadObject(EXPIRE_DATE_STRING + "RequestFromServer", false);
		loadObject(EXPIRE_DATE_STRING + "OptionOnly", false);
		loadObject(EXPIRE_DATE_STRING + "AlignmentHint", AlignmentHint.LEFT);

		loadObject(DAYS_TO_EXPIRE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(DAYS_TO_EXPIRE_STRING + "Title", DAYS_TO_EXPIRE_STRING);
		loadObject(DAYS_TO_EXPIRE_STRING + "FID", 3904);
		loadObject(DAYS_TO_EXPIRE_STRING + "AData", new DaysToExpireAD());
		loadObject(DAYS_TO_EXPIRE_STRING + "RequestFromServer", false);
		loadObject(DAYS_TO_EXPIRE_STRING + "OptionOnly", false);
		loadObject(DAYS_TO_EXPIRE_STRING + "AlignmentHint", AlignmentHint.LEFT);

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

		// The three option-size totals use constants without the _STRING suffix, but they are
		// keyed, listed and looked up exactly like the other fields. FIDs run from 3890 to 3892.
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
		loadObject(VWAP_PERIOD_STRING + "Title",
			VWAP_PERIOD_STRING);
		loadObject(VWAP_PERIOD_STRING + "FID", 3907);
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
		loadObject("ExpVol" + "Title", "ExpVol");
		loadObject("ExpVol" + "FID", 3901);
		loadObject("ExpVol" + "AData", new ExpectedVolumeAD());
		loadObject("ExpVol" + "RequestFromServer", false);

		loadObject("RemVol", "Title~FID~AData~RequestFromServer");
		loadObject("RemVol" + "Title", "RemVol");
		loadObject("RemVol" + "FID", 3902);
		loadObject("RemVol" + "AData", new RemainingVolumeAD());
		loadObject("RemVol" + "RequestFromServer", false);

		// The key is the literal "ContrSizeDbl", but the title comes from CONTR_SIZE_STRING. Both
		// optionChainFields and allFields refer to this field by the literal, so switching the key
		// to the title constant would require updating both lists.
		loadObject("ContrSizeDbl", "Title~FID~AData~RequestFromServer");
		// The title is read through the class name, FieldIDBundle.CONTR_SIZE_STRING. This is the
		// same constant an unqualified reference would reach from inside this class.
		loadObject("ContrSizeDbl" + "Title", FieldIDBundle.CONTR_SIZE_STRING);
		loadObject("ContrSizeDbl" + "FID", 4145);
		loadObject("ContrSizeDbl" + "AData", new ContrSizeDblAD());
		loadObject("ContrSizeDbl" + "RequestFromServer", false);
		loadObject("ContrSizeDbl" + "OptionOnly", false);
		loadObject("ContrSizeDbl" + "AlignmentHint", AlignmentHint.LEFT);

		loadObject("ValOnePoint", "Title~FID~AData~RequestFromServer");
		// As with "ContrSizeDbl", the key stays the literal "ValOnePoint", which is what allFields
		// uses, while the displayed title comes from VAL_ONE_POINT_STRING.
		loadObject("ValOnePoint" + "Title", FieldIDBundle.VAL_ONE_POINT_STRING);
		loadObject("ValOnePoint" + "FID", 4146);
		loadObject("ValOnePoint" + "AData", new ValueOnePointAD());
		loadObject("ValOnePoint" + "RequestFromServer", false);
		loadObject("ValOnePoint" + "OptionOnly", false);
		loadObject("ValOnePoint" + "AlignmentHint", AlignmentHint.LEFT);


		loadObject(CONTR_UNITS_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(CONTR_UNITS_STRING + "Title", CONTR_UNITS_STRING);
		loadObject(CONTR_UNITS_STRING + "FID", 1798);
		loadObject(CONTR_UNITS_STRING + "AData", new ContrUnitsAD());
		loadObject(CONTR_UNITS_STRING + "RequestFromServer", false);
		loadObject(CONTR_UNITS_STRING + "OptionOnly", false);
		loadObject(CONTR_UNITS_STRING + "AlignmentHint", AlignmentHint.LEFT);


		loadObject(INST_TYPE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(INST_TYPE_STRING + "Title", INST_TYPE_STRING);
		loadObject(INST_TYPE_STRING + "FID", 3905);
		loadObject(INST_TYPE_STRING + "AData", new InstTypeAD());
		loadObject(INST_TYPE_STRING + "RequestFromServer", false);
		loadObject(INST_TYPE_STRING + "OptionOnly", false);
		loadObject(INST_TYPE_STRING + "AlignmentHint", AlignmentHint.LEFT);


		loadObject("ExtType", "Title~FID~AData~RequestFromServer");
		loadObject("ExtType" + "Title", "ExtType");
		loadObject("ExtType" + "FID", 2358);
		loadObject("ExtType" + "AData", new ExtendedSymTypeAD());
		loadObject("ExtType" + "RequestFromServer", false);
		loadObject("ExtType" + "OptionOnly", false);
		loadObject("ExtType" + "AlignmentHint", AlignmentHint.LEFT);


		loadObject("StratType", "Title~FID~AData~RequestFromServer");
		loadObject("StratType" + "Title", "StratType");
		loadObject("StratType" + "FID", 4149);
		loadObject("StratType" + "AData", new StratTypeAD());
		loadObject("StratType" + "RequestFromServer", false);
		loadObject("StratType" + "OptionOnly", false);
		loadObject("StratType" + "AlignmentHint", AlignmentHint.LEFT);


		loadObject(STRATEGY_DESC_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(STRATEGY_DESC_STRING + "Title", STRATEGY_DESC_STRING);
		loadObject(STRATEGY_DESC_STRING + "FID", 3906);
		loadObject(STRATEGY_DESC_STRING + "AData", new StrategyDescAD());
		loadObject(STRATEGY_DESC_STRING + "RequestFromServer", false);
		loadObject(STRATEGY_DESC_STRING + "OptionOnly", false);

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


		loadObject(SSX_TEST_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(SSX_TEST_STRING + "Title", SSX_TEST_STRING);
		loadObject(SSX_TEST_STRING + "FID", 3923);
		loadObject(SSX_TEST_STRING + "AData", new StringAD());
		loadObject(SSX_TEST_STRING + "RequestFromServer", false);
		loadObject(SSX_TEST_STRING + "OptionOnly", false);


		loadObject(PRICE_BASE_STRING, "Title~FID~AData~RequestFromServer");
		loadObject(PRICE_BASE_STRING + "Title", PRICE_BASE_STRING);
		loadObject(PRICE_BASE_STRING + "FID", 3924);
		loadObject(PRICE_BASE_STRING + "AData", new PriceBaseAD());
		loadObject(PRICE_BASE_STRING + "RequestFromServer", false);
		loadObject(PRICE_BASE_STRING + "OptionOnly", false);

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
    	loadObject(SIDE_FIELD+"Title", SIDE_FIELD);
    	loadObject(SIDE_FIELD+"FID", 619);
    	loadObject(SIDE_FIELD+"AData", new StringAD());
    	loadObject(SIDE_FIELD+"RequestFromServer", false);


    	// HIT_RATE's block is loaded for every brand, even though the IOI list only names it when
    	// CompanyBrand.isSAC() is true.
    	loadObject(HIT_RATE, "Title~FID~AData~RequestFromServer");
    	loadObject(HIT_RATE+"Title", HIT_RATE);
    	loadObject(HIT_RATE+"FID", 664);
    	loadObject(HIT_RATE+"AData", new StringAD());
    	loadObject(HIT_RATE+"RequestFromServer", false);

    	loadObject(SYMBOL_KEY_FIELD,  "Title~FID~AData~RequestFromServer");
    	// The title shown for the IOI symbol key is SYMBOL_FIELD rather than the key's own name.
    	// Because of this, the IOI list entry and the column header can differ.
    	loadObject(SYMBOL_KEY_FIELD+"Title", SYMBOL_FIELD);
    	loadObject(SYMBOL_KEY_FIELD+"FID", 623);
    	loadObject(SYMBOL_KEY_FIELD+"AData", new StringAD());
    	loadObject(SYMBOL_KEY_FIELD+"RequestFromServer", false);

    	loadObject(PRICE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(PRICE_FIELD+"Title", PRICE_FIELD);
    	loadObject(PRICE_FIELD+"FID", 624);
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
    	// The IOI blocks below all use StringAD and RequestFromServer false, whatever kind of
    	// value the field holds.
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
    	// FID 3862 is shared with LastNewsTime_STRING, which stores a TimeAD rather than a
    	// StringAD under the same FID.
    	loadObject(NEWS_TIME_FIELD+"FID", 3862);
    	loadObject(NEWS_TIME_FIELD+"AData", new StringAD());
    	loadObject(NEWS_TIME_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_SOURCE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_SOURCE_FIELD+"Title", NEWS_SOURCE_FIELD);
    	// This FID is boxed as a Short, while almost every other FID in the bundle is an Integer.
    	// Code that casts the stored value straight to Integer would throw ClassCastException for
    	// this field and for the other two short-cast news FIDs. The values 1408, 1409 and 1410
    	// all fit within the short range.
    	loadObject(NEWS_SOURCE_FIELD+"FID", (short) 1408);
    	loadObject(NEWS_SOURCE_FIELD+"AData", new StringAD());
    	loadObject(NEWS_SOURCE_FIELD+"RequestFromServer", false);

    	loadObject(NEWS_HEADLINE_FIELD,  "Title~FID~AData~RequestFromServer");
    	loadObject(NEWS_HEADLINE_FIELD+"Title", NEWS_HEADLINE_FIELD);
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
    	// UDSNameAD takes the FID, 4156, in its constructor, the same way the MLS fields do, so it
    	// must match the "FID" entry above.
    	loadObject(UDS_NAME_FIELD+"AData", new UDSNameAD(4156));
    	loadObject(UDS_NAME_FIELD+"RequestFromServer", false);
    	loadObject(UDS_NAME_FIELD+"AlignmentHint", AlignmentHint.LEFT);


		// These limits are applied on every run of loadObjects. With a minimum of 2 and a maximum
		// of 4, 1.5 shows as "1.50", 12 as "12.00", and 1.23456 is held to four fraction digits.
		// The minimum is set before the maximum, so the minimum never exceeds the maximum between
		// the two calls.
		strictDecimalFormat.setMinimumFractionDigits(2);
		strictDecimalFormat.setMaximumFractionDigits(4);

        // This is the last step. The shared TM field properties are copied in only after every
        // local list, field block and formatter setting above is in place.
        copyProperties(TMFieldProperties.getProperties());
    }
}
