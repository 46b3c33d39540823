package com.rentazo.fa.resources;

import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;

/*
 * String constants that hold display titles and keys for the field IDs,
 * loaded from the resource handlers.
 */
public class FieldIDBundle extends ClassResourceBundle {
	
	/**
	 * Static finals are set in textual order, so both handlers must stay declared above every
	 * constant that reads from them. Moved below, they would still be null when the lookups run,
	 * and the class initializer would fail with a NullPointerException.
	 */
	private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
	/**
	 * Only the two leaves-value currency entries read from this second handler; every other lookup
	 * goes through NEO_STRINGS.
	 */
	private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	/**
	 * Each title is looked up once, when the class is initialized, and is never refreshed
	 * afterwards. Any exception thrown by one lookup aborts the whole static initializer. The
	 * first access then fails with ExceptionInInitializerError, and later accesses fail with
	 * NoClassDefFoundError, so one bad entry disables every constant here.
	 */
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

	public static final String UNDERLYER_STRING = NEO_STRINGS.getString("FB_Underlyer_Title");
	public static final String CALL_PUT_STRING = NEO_STRINGS.getString("FB_CallPut_Title");
	public static final String STRIKE_PRICE_STRING = NEO_STRINGS.getString("FB_StrikePrice_Title");
	public static final String EXPIRE_DATE_STRING = NEO_STRINGS.getString("FB_ExpireDate_Title");
	public static final String DAYS_TO_EXPIRE_STRING = NEO_STRINGS.getString("FB_DaysToExpire_Title");
	public static final String OPTION_TYPE_STRING = NEO_STRINGS.getString("FB_OptionType_Title");
	public static final String OPT_EXERCISE_TYPE_STRING = NEO_STRINGS.getString("FB_OptExercise_Title");
	public static final String CONTR_SIZE_STRING = NEO_STRINGS.getString("FB_ContrSize_Title");
	public static final String VAL_ONE_POINT_STRING = NEO_STRINGS.getString("FB_ValOnePoint_Title");

	/**
	 * These two are literal keys, not looked-up titles. As compile-time constants they are copied
	 * into the classes that reference them, so a changed value only reaches those classes once
	 * they are recompiled.
	 */
	public static final String CONTR_SIZE_KEY = "ContrSizeDbl";
	public static final String VAL_ONE_POINT_KEY = "ValOnePoint";
	
	public static final String CONTR_UNITS_STRING = NEO_STRINGS.getString("FB_ContrUnits_Title");

	public static final String INST_TYPE_STRING = NEO_STRINGS.getString("FB_InstType_Title");
	/**
	 * This and the next constant are fixed literals despite the _STRING suffix. They are not
	 * looked up, so they stay the same in every language, and as compile-time constants they are
	 * inlined into callers.
	 */
	public static final String EXTENDED_SYM_TYPE_STRING ="ExtType" ;
	public static final String STRAT_TYPE_STRING = "StratType";

	public static final String STRATEGY_DESC_STRING = NEO_STRINGS.getString("FB_Strategy_Desc_Title");

	public static final String TRADING_STATUS_STRING = NEO_STRINGS.getString("FB_TradingStatus_Title");
	public static final String SHORT_SALE_RESTRICTION_STRING = NEO_STRINGS.getString("FB_SSX_Restriction_Title");
	/**
	 * This key and the price-base and country keys below have no _Title suffix, unlike most of the
	 * FB_ keys above. Lookups match the key exactly, so the spelling here must match the resource
	 * entry.
	 */
	public static final String SSX_TEST_STRING = NEO_STRINGS.getString("FB_SSX_Test");
	public static final String PRICE_BASE_STRING = NEO_STRINGS.getString("FB_Price_Base");
	public static final String COUNTRY_FLAG_STRING = NEO_STRINGS.getString("FB_Country_Flag");
	public static final String COUNTRY_CODE_STRING = NEO_STRINGS.getString("FB_Country_Code");
	public static final String BS_TOTAL_OPTIONS = NEO_STRINGS.getString("FB_BSTotalOptions_Title");
	public static final String AS_TOTAL_OPTIONS = NEO_STRINGS.getString("FB_ASTotalOptions_Title");
	public static final String BSxAS_OPTIONS = NEO_STRINGS.getString("FB_BSxASTotalOptions_Title");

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

	public static final String SettlePx_STRING = NEO_STRINGS.getString("FB_SettlePx");
	public static final String SETTLEMENT_TYPE_STRING = NEO_STRINGS.getString("FB_SettlementType");


	public static final String STRIKE_QTY = NEO_STRINGS.getString("FB_StrikeQty_Title");
	public static final String PREMIUM_MULTIPLER = NEO_STRINGS.getString("FB_PremMult_Title");
	public static final String STRIKE_MULTIPLER = NEO_STRINGS.getString("FB_StrkMult_Title");

	/**
	 * The five custom target fields use consecutive numbered keys. Adding a sixth needs a new
	 * matching TMSRN_Custom_Target_Field entry in the resource data.
	 */
	public static final String CUSTOM_TARGET_FIELD1_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field1" );
	public static final String CUSTOM_TARGET_FIELD2_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field2" );
	public static final String CUSTOM_TARGET_FIELD3_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field3" );
	public static final String CUSTOM_TARGET_FIELD4_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field4" );
	public static final String CUSTOM_TARGET_FIELD5_STRING = NEO_STRINGS.getString( "TMSRN_Custom_Target_Field5" );

	public static final String LastNewsTime_STRING = NEO_STRINGS.getString("FB_LastNewsTime");
	public static final String NumNewsStories_STRING = NEO_STRINGS.getString("FB_NumNewsStories");

	public static final String VolumeTruncated_STRING = NEO_STRINGS.getString("FB_VolumeTruncated");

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
	
	public static final String SynPairsSetup_STRING = NEO_STRINGS.getString("FB_SynPairsSetup");
	public static final String SynPairsUnwind_STRING = NEO_STRINGS.getString("FB_SynPairsUnwind");

	public static final String TRADE_FIELD = NEO_STRINGS.getString("IOI_Trade_Title");
	public static final String SIDE_FIELD = NEO_STRINGS.getString("IOI_Side_Title");
	public static final String SYMBOL_FIELD = NEO_STRINGS.getString("IOI_Symbol_Title");
	/**
	 * This value is read from the resource handler like a display title. A translation of that
	 * entry therefore changes the value as well.
	 */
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

	public static final String HIT_RATE = NEO_STRINGS.getString( "IOI_HitRate_Title" );
	
	public static final String UDS_NAME_FIELD = NEO_STRINGS.getString("UDSNameField");

	public static final String NEWS_TIME_FIELD = NEO_STRINGS.getString("NEWS_Time_Field");
	public static final String NEWS_SOURCE_FIELD = NEO_STRINGS.getString("NEWS_Source_Field");
	public static final String NEWS_HEADLINE_FIELD = NEO_STRINGS.getString("NEWS_Headline_Field");
	public static final String NEWS_STORYSYMBOLS_FIELD = NEO_STRINGS.getString("NEWS_StorySymbols_Field");
	public static final String NEWS_STORYCATEGORIES_FIELD = NEO_STRINGS.getString("NEWS_StoryCategories_Field");

	public static final String SHARES_QUANTITY = NEO_STRINGS.getString("TMSRN_SharesQty");
	public static final String TARGET_QUANTITY = NEO_STRINGS.getString("TMSRN_TargetQty");
	public static final String UNASSIGNED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_TrgtUnassignQty");
	public static final String ASSIGNED_USER_TITLE = NEO_STRINGS.getString("TMSRN_AssignedUserName");    
	public static final String COMPLETED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_CompletedQty");
	public static final String EXPOSED_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_ExposedOrdQty");
	public static final String PENDING_QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_OrdOpenQty");
	/**
	 * This title uses an OCV_ key, not the TMSRN_ prefix of its neighbours, so it shares its text
	 * with whatever else reads that entry.
	 */
	public static final String LEAVES_QUANTITY_TITLE = NEO_STRINGS.getString("OCV_Leaves");
	public static final String QUANTITY_TITLE = NEO_STRINGS.getString("TMSRN_Qty");
	public static final String OATS_INSTRUCTIONS_TITLE = NEO_STRINGS.getString("TMSRN_OATSInstructions");
	public static final String OATS_TIME_TITLE = NEO_STRINGS.getString("TMSRN_OATSReceivedTime");

	public static final String LEAVES_VALUE_TITLE = NEO_STRINGS.getString("TMSRN_LeavesValue");
	/**
	 * This entry and the tooltip below use dotted keys from the TradeManagerLangBundle handler,
	 * not NEO_STRINGS. The keys must exist in that bundle's resources.
	 */
	public static final String LEAVES_VALUE_CURRENCY_TITLE = TM_STRINGS.getString( "tm.view.label.leaves.value" );
	public static final String LEAVES_VALUE_CURRENCY_TOOLTIP = TM_STRINGS.getString( "tm.view.label.leaves.value.tooltip" );

	/**
	 * Only the held quantity is looked up. The hedge quantity, hedge price and hedge symbol titles
	 * below are fixed literals that are never translated.
	 */
	public static final String HELD_QUANTITY_TITLE = NEO_STRINGS.getString("HeldQty");
	public static final String HEDGE_QUANTITY_TITLE = "HedgeQty";
	public static final String HEDGE_LAST_PRICE_TITLE = "HedgeLastPx";
	/**
	 * This title contains a space, unlike the other literal titles. Anything matching on it must
	 * use the exact text.
	 */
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
	 * This is a fixed literal with a slash, not a resource lookup, so it shows the same in every
	 * language.
	 */
	public static final String ORDER_TYPE_PRICE_TITLE = "OrderType/Px";

	/**
	 * These target titles are resolved when the class loads, like the rest. A missing entry
	 * affects this whole class, not just the target columns.
	 */
	public static final String TARGET_URGENCY_TITLE = NEO_STRINGS.getString("TMSRN_Target_Urgency");
	public static final String TARGET_TRADE_RATIONALE_TITLE = NEO_STRINGS.getString("TMSRN_Trade_Rationale");
	public static final String TARGET_REASON_CODE_TITLE = NEO_STRINGS.getString("TMSRN_Reason_Code");
	public static final String TARGET_USER_STRATEGY_TITLE = NEO_STRINGS.getString("TMSRN_User_Strategy");
	public static final String TARGET_PORTFOLIO_REFID_TITLE = NEO_STRINGS.getString("TMSRN_Portfolio_RefId");

}
