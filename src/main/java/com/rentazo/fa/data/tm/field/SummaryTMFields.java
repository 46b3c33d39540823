package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.tm.BasketType;

import java.util.Collection;
import java.util.Set;

public class SummaryTMFields {

  /**
   * Static holder only; never instantiated.
   */
  private SummaryTMFields() { }

  /**
   * ImmutableSet.of keeps insertion order, which makes this declaration order the view's column
   * order. In any of these lists, a repeated key is collapsed silently and counts once.
   */
  private static final ImmutableSet<String> DEFAULT_BASKET_FIELDS = ImmutableSet.of( // order that fields will be presented in the view
      "CONSOLIDATED_FIELD-65175", // NVST_EXT_BASKET_NAME,
      "CONSOLIDATED_FIELD-19", // SYMBOL
      "CONSOLIDATED_FIELD-65502",// exch percent total executed quantity
      "CONSOLIDATED_FIELD-65494",// usd market value
      "CONSOLIDATED_FIELD-65497", // PERCENT EXEC
      "CONSOLIDATED_FIELD-65504",// percent of etf
      "CONSOLIDATED_FIELD-65512",// cost respect to passive value
      "CONSOLIDATED_FIELD-65492",// delta value
      "CONSOLIDATED_FIELD-65472", // NVST_EXT_UNEXECUTED_SHARES
      "CONSOLIDATED_FIELD-36871",// PROFILE,
      "CONSOLIDATED_FIELD-65480", // NVST_EXT_VOLUME,
      "CONSOLIDATED_FIELD-65479", // NVST_EXT_CLOSE
      "CONSOLIDATED_FIELD-65481", // NVST_EXT_CHANGETARGET
      "CONSOLIDATED_FIELD-65499",// SPECIAL_LOT_SIZE
      "CONSOLIDATED_FIELD-65500", // Special Order Type
      "CONSOLIDATED_FIELD-65501", // SPECIAL_DISPLAY_QTY
      "CONSOLIDATED_FIELD-36872");// SHORTAGE


  private static final ImmutableSet<String> DEFAULT_POSITION_FIELDS = ImmutableSet.of( // order that fields will be presented in the view
      "CONSOLIDATED_FIELD-65175", // NVST_EXT_BASKET_NAME,
      "CONSOLIDATED_FIELD-19", // SYMBOL
      "CONSOLIDATED_FIELD-65060", // quantity
      "CONSOLIDATED_FIELD-65059", // AMOUNT
      "CONSOLIDATED_FIELD-65472", // NVST_EXT_UNEXECUTED_SHARES
      "CONSOLIDATED_FIELD-65480", // NVST_EXT_VOLUME,
      "CONSOLIDATED_FIELD-65479", // NVST_EXT_CLOSE
      "CONSOLIDATED_FIELD-65481", // NVST_EXT_CHANGETARGET
      "CONSOLIDATED_FIELD-65499",// SPECIAL_LOT_SIZE
      "CONSOLIDATED_FIELD-65500", // Special Order Type
      "CONSOLIDATED_FIELD-65501", // SPECIAL_DISPLAY_QTY
      "CONSOLIDATED_FIELD-1209", // que fix tag 48 cusip
      "CONSOLIDATED_FIELD-1208", // que fix tag 463 fundId
      "CONSOLIDATED_FIELD-1207", // que fix tag 462 fundname
      "CONSOLIDATED_FIELD-1206", // que fix tag 460 product
      "CONSOLIDATED_FIELD-61735");// SECTORTAGS

  /**
   * CONSOLIDATED_FIELD-892 and CONSOLIDATED_FIELD-280 to -286 are listed here as well. For ORDERS
   * they stay hidden no matter what features 74 and 73 are set to.
   */
  private static final ImmutableSet<String> EXCLUDED_ORDER_FIELDS = ImmutableSet.of( // excluded from display
      "CONSOLIDATED_FIELD-65347", // nvst_algo_target_price
      "CONSOLIDATED_FIELD-65489", // nvst_ext_aa
      "CONSOLIDATED_FIELD-27", // CONSOLIDATED_FIELD-27,
      "CONSOLIDATED_FIELD-65328", // Proxy: SINK NVST_EXCHANGE_ACCOUNT
      "CONSOLIDATED_FIELD-65383", // PROXY_CLIENT_ORDER_ID
      "CONSOLIDATED_FIELD-65384", // PROXY_CLIENT_EXECUTION_ID
      "CONSOLIDATED_FIELD-24851", // PROXY_CLIENT_EXECUTION_ID
      "CONSOLIDATED_FIELD-65407", // Parent Order id sink
      "CONSOLIDATED_FIELD-65406", // Parent Execution id sink
      "CONSOLIDATED_FIELD-24848", // "FIX_EXTERNAL_BASKET_ID
      "CONSOLIDATED_FIELD-24850", // "FIX_EXTERNAL_TARGET_ID
      "CONSOLIDATED_FIELD-24849", // "FIX_EXTERNAL_ENTRY_ID
      "CONSOLIDATED_FIELD-65393", // ts compid
      "CONSOLIDATED_FIELD-65394",// ts ,subid
      "CONSOLIDATED_FIELD-65465",// source
      "CONSOLIDATED_FIELD-65299", // source_not_used
      "CONSOLIDATED_FIELD-65320", // proxy broker id
      "CONSOLIDATED_FIELD-65321", // proxy trader id
      "CONSOLIDATED_FIELD-65307", // proxy client id
      "CONSOLIDATED_FIELD-65174", // nvst_ext_primary key
      "CONSOLIDATED_FIELD-437", // SYMBOL_SFX
      "CONSOLIDATED_FIELD-61728", // CLEARING INST
      "CONSOLIDATED_FIELD-65030", // RFIX_TARGET_ORDER_ID
      "CONSOLIDATED_FIELD-61737", // UDF2
      "CONSOLIDATED_FIELD-65031", // RFIX_CLIENT_TARGET_ID
      "CONSOLIDATED_FIELD-65032", // RFIX_ALGO_TARGET_ID
      "CONSOLIDATED_FIELD-65033", // RFIX_ALGO_TARGET_PRICE
      "CONSOLIDATED_FIELD-65034", // RFIX_ALGO_TARGET_START
      "CONSOLIDATED_FIELD-65035", // RFIX_ALGO_TARGET_STOP
      "CONSOLIDATED_FIELD-65036", // RFIX_ALGO_TARGET_FLAGS
      "CONSOLIDATED_FIELD-61738", // UDF3
      "CONSOLIDATED_FIELD-351", // FIX_INSTR_ID
      "CONSOLIDATED_FIELD-65048", // ACCOUNTING_BATCH_ID
      "CONSOLIDATED_FIELD-31", // DEFAULT_PRICE_STYLE:,
      "CONSOLIDATED_FIELD-65079", // BASKET_ID:,
      "CONSOLIDATED_FIELD-65495", // Customer fix account
      "CONSOLIDATED_FIELD-65059",//amount
      "CONSOLIDATED_FIELD-65060",            // quantity
      "CONSOLIDATED_FIELD-65047",// Execution id
      "CONSOLIDATED_FIELD-65046", // order id
      "CONSOLIDATED_FIELD-709",             // alg eo order id
      "CONSOLIDATED_FIELD-65486",            // source exec ID
      "CONSOLIDATED_FIELD-65487",            // source order ID
      "CONSOLIDATED_FIELD-65081",            // RFIX_ALGO_TARGET_GROUP_ID
      "CONSOLIDATED_FIELD-65027",            // FIX_NVST_EXTERNAL_ORDER_ID
      "CONSOLIDATED_FIELD-65045",            // FIX_NVST_EXTERNAL_ENTRY_ID
      "CONSOLIDATED_FIELD-65491",            // proxy cost
      "CONSOLIDATED_FIELD-65505", // TRANSACTION TIME (sink)
      "CONSOLIDATED_FIELD-65049",           // PROXY_EXECUTING_BROKER,
      "CONSOLIDATED_FIELD-65056",           // PROXY_OUR_TRADER,
      "CONSOLIDATED_FIELD-64792",           // nvst_ext_unexecuted_shares,
      "CONSOLIDATED_FIELD-892",           // nvst_ext_unexecuted_shares,
      "CONSOLIDATED_FIELD-36903",// NVST_EXT_ACTUAL_FILL_PRICE
      "CONSOLIDATED_FIELD-36872",// SHORTAGE
      "CONSOLIDATED_FIELD-37", // orderID
      "CONSOLIDATED_FIELD-65284", // orderID Sink
      "CONSOLIDATED_FIELD-22", // Security ID Source
      "CONSOLIDATED_FIELD-790", // Security exchange
      "CONSOLIDATED_FIELD-17",// execution ID
      "CONSOLIDATED_FIELD-65531", // OPTIONS
      "CONSOLIDATED_FIELD-36904", // Option SHORTAGE
      "CONSOLIDATED_FIELD-388", // exec inst
      "CONSOLIDATED_FIELD-377", // special instructions
      "CONSOLIDATED_FIELD-836", // peg offset
      "CONSOLIDATED_FIELD-379", // client order ID
      "CONSOLIDATED_FIELD-378", // handling instruction
      "CONSOLIDATED_FIELD-36944", // NVST_EXT_LIMITBASKETPRICE
      "CONSOLIDATED_FIELD-65082", // transfer per share
      "CONSOLIDATED_FIELD-36883", // TOTAL COMMISSION
      "CONSOLIDATED_FIELD-65091",// nvst_ext_aaodid,
      "CONSOLIDATED_FIELD-65103",// nvst_ext_aacode,
      "CONSOLIDATED_FIELD-65092", // nvst_ext_branchcode,
      "CONSOLIDATED_FIELD-65102", // nvst_ext_branchname
      "CONSOLIDATED_FIELD-63", // settl date
      "CONSOLIDATED_FIELD-62", // trade date
      "CONSOLIDATED_FIELD-1006",  // nvst_ext_execution_aggregation_time
      "CONSOLIDATED_FIELD-717",           // NVST_EXT_PRICE_ADJUSTMENT
      "CONSOLIDATED_FIELD-280",           // ImbalanceIndicator
      "CONSOLIDATED_FIELD-283",           // ClearingCostIndicator
      "CONSOLIDATED_FIELD-284",           // Year
      "CONSOLIDATED_FIELD-285",           // Month
      "CONSOLIDATED_FIELD-286",           // Day
      "CONSOLIDATED_FIELD-1209",//Cusip que fix tag 48 cusip
      "CONSOLIDATED_FIELD-1208",//Fundid que fix tag 463 fundId
      "CONSOLIDATED_FIELD-1207",//FundName que fix tag 462 fundname
      "CONSOLIDATED_FIELD-1206",//product que fix tag 460 product
      "CONSOLIDATED_FIELD-61735",// SECTORTAGS
      "CONSOLIDATED_FIELD-1353",// nvst_work_complete
      "CONSOLIDATED_FIELD-1354",// nvst_bid
      "CONSOLIDATED_FIELD-1352",// nvst_ped peg difference
      "CONSOLIDATED_FIELD-1355",// nvst_ask
      "CONSOLIDATED_FIELD-65041",// TIMESTAMP
      "CONSOLIDATED_FIELD-894",       // nvst_ext_pqs_presum
      "CONSOLIDATED_FIELD-65426",       // nvst_ext_pqs_server_name
      "CONSOLIDATED_FIELD-65029",       // nvst_ext_pqsleftoverblocks
      "CONSOLIDATED_FIELD-65042", // dMessageVersion
      "CONSOLIDATED_FIELD-65370",       // MIX_RELATIONSHIP_ID
      "CONSOLIDATED_FIELD-65308", // proxy strategy name
      "CONSOLIDATED_FIELD-65367", // proxy source order id
      "CONSOLIDATED_FIELD-65368", // proxy source exec id
      "CONSOLIDATED_FIELD-65388", // drop copy stream name
      "CONSOLIDATED_FIELD-65389", // drop copy trans id
      "CONSOLIDATED_FIELD-36969", // nvst_ext_executions
      "CONSOLIDATED_FIELD-269", // session id
      "CONSOLIDATED_FIELD-65096", // txt ACCOUNT ALIAS
      "CONSOLIDATED_FIELD-61767", // hedge vol
      "CONSOLIDATED_FIELD-31",  // SHORT SALE TYPE
      "CONSOLIDATED_FIELD-1320", // leg value
      "CONSOLIDATED_FIELD-1321", // term
      "CONSOLIDATED_FIELD-65169",     // best bid
      "CONSOLIDATED_FIELD-65170",     // best ask
      "CONSOLIDATED_FIELD-65145",     // last trade
      "CONSOLIDATED_FIELD-65146",     // spread
      "CONSOLIDATED_FIELD-65147",     // size bid
      "CONSOLIDATED_FIELD-65148",     // bid
      "CONSOLIDATED_FIELD-65149",     // ask
      "CONSOLIDATED_FIELD-65150",     // spread sh
      "CONSOLIDATED_FIELD-65151",     // size bid
      "CONSOLIDATED_FIELD-65152",     // size ask
      "CONSOLIDATED_FIELD-65153",     // nvst_ext_zvolume
      "CONSOLIDATED_FIELD-65154",     // nvst_ext_zspread
      "CONSOLIDATED_FIELD-65155",     // nvst_ext_zspreadsh
      "CONSOLIDATED_FIELD-65156",     // nvst_ext_zbid
      "CONSOLIDATED_FIELD-65157",     // nvst_ext_zask
      "CONSOLIDATED_FIELD-65158",     // nvst_ext_zsizebid
      "CONSOLIDATED_FIELD-65159",     // nvst_ext_zsizeask
      "CONSOLIDATED_FIELD-1509", // nvst_ext_msg_type
      "CONSOLIDATED_FIELD-1510", // Order Type Description
      "CONSOLIDATED_FIELD-65209", // short ext 1
      "CONSOLIDATED_FIELD-65210", // short ext 2
      "CONSOLIDATED_FIELD-65211", // short ext 3
      "CONSOLIDATED_FIELD-65212", // short ext 4
      "CONSOLIDATED_FIELD-65215", // int ext 1
      "CONSOLIDATED_FIELD-65216", // int ext 2
      "CONSOLIDATED_FIELD-65217", // int ext 3
      "CONSOLIDATED_FIELD-65218", // int ext 4
      "CONSOLIDATED_FIELD-65263", // aaoCode
      "CONSOLIDATED_FIELD-1348", // que user defined 1 tag 366
      "CONSOLIDATED_FIELD-1580", // udf2
      "CONSOLIDATED_FIELD-65264", // aaodId
      "CONSOLIDATED_FIELD-1590", // dateKy
      "CONSOLIDATED_FIELD-38176",// amErrorDescription
      "CONSOLIDATED_FIELD-38177", // AM ERROR CODE
      "CONSOLIDATED_FIELD-38178", // AM MESSAGE CODE
      "CONSOLIDATED_FIELD-38160", // AM MESSAGE OB HOLD REASON AVAILABLE,
      "CONSOLIDATED_FIELD-38161", // AM OVERSOLD RESTRICTION
      "CONSOLIDATED_FIELD-38162", // AM MESSAGE OB TYPE
      "CONSOLIDATED_FIELD-38163", // AM MESSAGE OB ACTION
      "CONSOLIDATED_FIELD-38168", // AM MESSAGE BORROW REASON
      "CONSOLIDATED_FIELD-38166", // AM BORROW SOURCE
      "CONSOLIDATED_FIELD-38167", // AM BORROW DESIRED QTY
      "CONSOLIDATED_FIELD-38171", // AM PRIORITY ORDER QTY
      "CONSOLIDATED_FIELD-38172", // AM PRIORITY AVG PRICE
      "CONSOLIDATED_FIELD-38169", // AM PRIORITY COMM
      "CONSOLIDATED_FIELD-38170", // AM PRIORITY ORDER STATUS
      "CONSOLIDATED_FIELD-1640", "CONSOLIDATED_FIELD-1641", "CONSOLIDATED_FIELD-38179",  // AM PARENT ORDER EXPIRATION LOCATE INFO
      "CONSOLIDATED_FIELD-1833", // AM AT THE OPEN AUCTION PRICE
      "CONSOLIDATED_FIELD-1834", // AM AT THE CLOSE AUCTION PRICE
      "CONSOLIDATED_FIELD-1658",     // AM LAST BUY CATEGORY ID, TIME, PRI
      "CONSOLIDATED_FIELD-1659",
      "CONSOLIDATED_FIELD-49216",
      "CONSOLIDATED_FIELD-49215",
      "CONSOLIDATED_FIELD-64795",
      "CONSOLIDATED_FIELD-49218"
  );

  /**
   * Leaves out CONSOLIDATED_FIELD-892 and CONSOLIDATED_FIELD-280 to -286. For TARGETS and
   * PORTFOLIO those are hidden only when feature 74 or 73 is off. Adding them here would hide them
   * whatever the flags say.
   */
  private static final ImmutableSet<String> EXCLUDED_TARGET_FIELDS = ImmutableSet.of(
      "CONSOLIDATED_FIELD-775",  // client orderbasket id
      "CONSOLIDATED_FIELD-65347",
      "CONSOLIDATED_FIELD-65489",
      "CONSOLIDATED_FIELD-25",
      "CONSOLIDATED_FIELD-27",
      "CONSOLIDATED_FIELD-65328",
      "CONSOLIDATED_FIELD-65383",
      "CONSOLIDATED_FIELD-65384",
      "CONSOLIDATED_FIELD-24851",
      "CONSOLIDATED_FIELD-65407",
      "CONSOLIDATED_FIELD-65406",
      "CONSOLIDATED_FIELD-24848",
      "CONSOLIDATED_FIELD-24850",
      "CONSOLIDATED_FIELD-24849",
      "CONSOLIDATED_FIELD-65393",
      "CONSOLIDATED_FIELD-65394",
      "CONSOLIDATED_FIELD-65465",
      "CONSOLIDATED_FIELD-65299",
      "CONSOLIDATED_FIELD-65320",
      "CONSOLIDATED_FIELD-65321",
      "CONSOLIDATED_FIELD-65307",
      "CONSOLIDATED_FIELD-65174",
      "CONSOLIDATED_FIELD-437",
      "CONSOLIDATED_FIELD-61728",
      "CONSOLIDATED_FIELD-65030",
      "CONSOLIDATED_FIELD-61737",
      "CONSOLIDATED_FIELD-65031",
      "CONSOLIDATED_FIELD-65032",
      "CONSOLIDATED_FIELD-65033",
      "CONSOLIDATED_FIELD-65034",
      "CONSOLIDATED_FIELD-65035",
      "CONSOLIDATED_FIELD-65036",
      "CONSOLIDATED_FIELD-65284",
      "CONSOLIDATED_FIELD-61738",
      "CONSOLIDATED_FIELD-351",
      "CONSOLIDATED_FIELD-65048",
      "CONSOLIDATED_FIELD-31",
      "CONSOLIDATED_FIELD-65079",
      "CONSOLIDATED_FIELD-65495",
      "CONSOLIDATED_FIELD-65059",
      "CONSOLIDATED_FIELD-65060",
      "CONSOLIDATED_FIELD-65047",
      "CONSOLIDATED_FIELD-65046",
      "CONSOLIDATED_FIELD-65027",
      "CONSOLIDATED_FIELD-65045",
      "CONSOLIDATED_FIELD-388",
      "CONSOLIDATED_FIELD-377",
      "CONSOLIDATED_FIELD-836",
      "CONSOLIDATED_FIELD-379",
      "CONSOLIDATED_FIELD-378",
      "CONSOLIDATED_FIELD-36944",
      "CONSOLIDATED_FIELD-65082",
      "CONSOLIDATED_FIELD-36883",
      "CONSOLIDATED_FIELD-65091",
      "CONSOLIDATED_FIELD-65103",
      "CONSOLIDATED_FIELD-65092",
      "CONSOLIDATED_FIELD-65102",
      "CONSOLIDATED_FIELD-63",
      "CONSOLIDATED_FIELD-62",
      "CONSOLIDATED_FIELD-65110",
      "CONSOLIDATED_FIELD-65111",
      "CONSOLIDATED_FIELD-65126",
      "CONSOLIDATED_FIELD-1209",
      "CONSOLIDATED_FIELD-1208",
      "CONSOLIDATED_FIELD-1207",
      "CONSOLIDATED_FIELD-1206",
      "CONSOLIDATED_FIELD-61735",
      "CONSOLIDATED_FIELD-1353",
      "CONSOLIDATED_FIELD-1354",
      "CONSOLIDATED_FIELD-1352",
      "CONSOLIDATED_FIELD-1355",
      "CONSOLIDATED_FIELD-65041",
      "CONSOLIDATED_FIELD-894",
      "CONSOLIDATED_FIELD-65426",
      "CONSOLIDATED_FIELD-65029",
      "CONSOLIDATED_FIELD-65042",
      "CONSOLIDATED_FIELD-65370",
      "CONSOLIDATED_FIELD-65308",
      "CONSOLIDATED_FIELD-65367",
      "CONSOLIDATED_FIELD-65368",
      "CONSOLIDATED_FIELD-883",
      "CONSOLIDATED_FIELD-1318",
      "CONSOLIDATED_FIELD-1319",
      "CONSOLIDATED_FIELD-1563",
      "CONSOLIDATED_FIELD-24599",
      "CONSOLIDATED_FIELD-65169",     // best bid
      "CONSOLIDATED_FIELD-65170",     // best ask
      "CONSOLIDATED_FIELD-65145",     // last trade
      "CONSOLIDATED_FIELD-65146",     // spread
      "CONSOLIDATED_FIELD-65147",     // size bid
      "CONSOLIDATED_FIELD-65148",     // bid
      "CONSOLIDATED_FIELD-65149",     // ask
      "CONSOLIDATED_FIELD-65150",     // spread sh
      "CONSOLIDATED_FIELD-65151",     // size bid
      "CONSOLIDATED_FIELD-65152",     // size ask
      "CONSOLIDATED_FIELD-65153",     // nvst_ext_zvolume
      "CONSOLIDATED_FIELD-65154",     // nvst_ext_zspread
      "CONSOLIDATED_FIELD-65155",     // nvst_ext_zspreadsh
      "CONSOLIDATED_FIELD-65156",     // nvst_ext_zbid
      "CONSOLIDATED_FIELD-65157",     // nvst_ext_zask
      "CONSOLIDATED_FIELD-65158",     // nvst_ext_zsizebid
      "CONSOLIDATED_FIELD-65159",     // nvst_ext_zsizeask
      "CONSOLIDATED_FIELD-65185", // Reserve 5
      "CONSOLIDATED_FIELD-65186", // Reserve 6
      "CONSOLIDATED_FIELD-65187", // Reserve 7
      "CONSOLIDATED_FIELD-65190",   // Reserve 10
      "CONSOLIDATED_FIELD-65191",   // Reserve 11
      "CONSOLIDATED_FIELD-61771", // Config
      "CONSOLIDATED_FIELD-65209", // short ext 1
      "CONSOLIDATED_FIELD-65210", // short ext 2
      "CONSOLIDATED_FIELD-65211", // short ext 3
      "CONSOLIDATED_FIELD-65212", // short ext 4
      "CONSOLIDATED_FIELD-65215", // int ext 1
      "CONSOLIDATED_FIELD-65216", // int ext 2
      "CONSOLIDATED_FIELD-65217", // int ext 3
      "CONSOLIDATED_FIELD-65218", // int ext 4
      "CONSOLIDATED_FIELD-65081", // algoTargetGroupId
      "CONSOLIDATED_FIELD-65263", // aaoCode
      "CONSOLIDATED_FIELD-1348", // que user defined 1 tag 366
      "CONSOLIDATED_FIELD-1580", // udf2
      "CONSOLIDATED_FIELD-65264", // aaodId
      "CONSOLIDATED_FIELD-37",
      "CONSOLIDATED_FIELD-38176",
      "CONSOLIDATED_FIELD-38177",
      "CONSOLIDATED_FIELD-38178",
      "CONSOLIDATED_FIELD-38160",
      "CONSOLIDATED_FIELD-38161",
      "CONSOLIDATED_FIELD-38162",
      "CONSOLIDATED_FIELD-38163",
      "CONSOLIDATED_FIELD-38168",
      "CONSOLIDATED_FIELD-38166",
      "CONSOLIDATED_FIELD-38167",
      "CONSOLIDATED_FIELD-38171",
      "CONSOLIDATED_FIELD-38172",
      "CONSOLIDATED_FIELD-38169",
      "CONSOLIDATED_FIELD-38170",
      "CONSOLIDATED_FIELD-1658",  // AM LAST BUY CATEGORY ID, TIME, PRICE
      "CONSOLIDATED_FIELD-1659",
      "CONSOLIDATED_FIELD-1106",
      "CONSOLIDATED_FIELD-1109",
      "CONSOLIDATED_FIELD-1133",
      "CONSOLIDATED_FIELD-1705",
      "CONSOLIDATED_FIELD-1820",
      "CONSOLIDATED_FIELD-49216",
      "CONSOLIDATED_FIELD-49215",
      "CONSOLIDATED_FIELD-64795",
      "CONSOLIDATED_FIELD-1833", // AM AT THE OPEN AUCTION PRICE
      "CONSOLIDATED_FIELD-1834",   // AM AT THE CLOSE AUCTION PRICE
      "CONSOLIDATED_FIELD-49218"
  );

  /**
   * Used only for POSITION, where no feature flag applies, so every key here is hidden
   * unconditionally.
   */
  private static final ImmutableSet<String> EXCLUDED_POSITION_FIELDS = ImmutableSet.of(
      "CONSOLIDATED_FIELD-775",  // client orderbasket id
      "CONSOLIDATED_FIELD-65347",
      "CONSOLIDATED_FIELD-65489",
      "CONSOLIDATED_FIELD-27",
      "CONSOLIDATED_FIELD-65328",
      "CONSOLIDATED_FIELD-61",
      "CONSOLIDATED_FIELD-384",
      "CONSOLIDATED_FIELD-65384",
      "CONSOLIDATED_FIELD-24851",
      "CONSOLIDATED_FIELD-437",
      "CONSOLIDATED_FIELD-61728",
      "CONSOLIDATED_FIELD-65030",
      "CONSOLIDATED_FIELD-61737",
      "CONSOLIDATED_FIELD-65031",
      "CONSOLIDATED_FIELD-65032",
      "CONSOLIDATED_FIELD-65033",
      "CONSOLIDATED_FIELD-65034",
      "CONSOLIDATED_FIELD-65035",
      "CONSOLIDATED_FIELD-65036",
      "CONSOLIDATED_FIELD-61738",
      "CONSOLIDATED_FIELD-351",
      "CONSOLIDATED_FIELD-31",
      "CONSOLIDATED_FIELD-65510",
      "CONSOLIDATED_FIELD-65514",
      "CONSOLIDATED_FIELD-65520",
      "CONSOLIDATED_FIELD-65521",
      "CONSOLIDATED_FIELD-65522",
      "CONSOLIDATED_FIELD-65523",
      "CONSOLIDATED_FIELD-65524",
      "CONSOLIDATED_FIELD-65507",
      "CONSOLIDATED_FIELD-65508",
      "CONSOLIDATED_FIELD-65509",
      "CONSOLIDATED_FIELD-24638",
      "CONSOLIDATED_FIELD-65048",
      "CONSOLIDATED_FIELD-65057",
      "CONSOLIDATED_FIELD-64791",
      "CONSOLIDATED_FIELD-65049",
      "CONSOLIDATED_FIELD-65056",
      "CONSOLIDATED_FIELD-64792",
      "CONSOLIDATED_FIELD-49212",
      "CONSOLIDATED_FIELD-65079",
      "CONSOLIDATED_FIELD-384",
      "CONSOLIDATED_FIELD-65527",
      "CONSOLIDATED_FIELD-65528",
      "CONSOLIDATED_FIELD-65491",
      "CONSOLIDATED_FIELD-65464",
      "CONSOLIDATED_FIELD-42",
      "CONSOLIDATED_FIELD-106",
      "CONSOLIDATED_FIELD-65503",
      "CONSOLIDATED_FIELD-36951",
      "CONSOLIDATED_FIELD-65495",
      "CONSOLIDATED_FIELD-65497",
      "CONSOLIDATED_FIELD-65504",
      "CONSOLIDATED_FIELD-65518",
      "CONSOLIDATED_FIELD-65516",
      "CONSOLIDATED_FIELD-65515",
      "CONSOLIDATED_FIELD-65517",
      "CONSOLIDATED_FIELD-65519",
      "CONSOLIDATED_FIELD-65512",
      "CONSOLIDATED_FIELD-65492",
      "CONSOLIDATED_FIELD-65472",
      "CONSOLIDATED_FIELD-61747",
      "CONSOLIDATED_FIELD-24640",
      "CONSOLIDATED_FIELD-48903",
      "CONSOLIDATED_FIELD-48994",
      "CONSOLIDATED_FIELD-65047",
      "CONSOLIDATED_FIELD-65046",
      "CONSOLIDATED_FIELD-709",
      "CONSOLIDATED_FIELD-65486",
      "CONSOLIDATED_FIELD-65487",
      "CONSOLIDATED_FIELD-26",
      "CONSOLIDATED_FIELD-65027",
      "CONSOLIDATED_FIELD-65045",
      "CONSOLIDATED_FIELD-388",
      "CONSOLIDATED_FIELD-377",
      "CONSOLIDATED_FIELD-836",
      "CONSOLIDATED_FIELD-379",
      "CONSOLIDATED_FIELD-378",
      "CONSOLIDATED_FIELD-36944",
      "CONSOLIDATED_FIELD-36969",
      "CONSOLIDATED_FIELD-36883",
      "CONSOLIDATED_FIELD-65091",
      "CONSOLIDATED_FIELD-65103",
      "CONSOLIDATED_FIELD-65092",
      "CONSOLIDATED_FIELD-65102",
      "CONSOLIDATED_FIELD-63",
      "CONSOLIDATED_FIELD-62",
      "CONSOLIDATED_FIELD-65110",
      "CONSOLIDATED_FIELD-65111",
      "CONSOLIDATED_FIELD-65126",
      "CONSOLIDATED_FIELD-1006",
      "CONSOLIDATED_FIELD-61732",
      "CONSOLIDATED_FIELD-64788",
      "CONSOLIDATED_FIELD-280",
      "CONSOLIDATED_FIELD-283",
      "CONSOLIDATED_FIELD-284",
      "CONSOLIDATED_FIELD-285",
      "CONSOLIDATED_FIELD-286",
      "CONSOLIDATED_FIELD-517",
      "CONSOLIDATED_FIELD-1318",
      "CONSOLIDATED_FIELD-1319",
      "CONSOLIDATED_FIELD-1563",
      "CONSOLIDATED_FIELD-1327",
      "CONSOLIDATED_FIELD-28432",
      "CONSOLIDATED_FIELD-1582",
      "CONSOLIDATED_FIELD-36904",
      "CONSOLIDATED_FIELD-36871",
      "CONSOLIDATED_FIELD-36872",
      "CONSOLIDATED_FIELD-37",
      "CONSOLIDATED_FIELD-22",
      "CONSOLIDATED_FIELD-65485",
      "CONSOLIDATED_FIELD-65531",
      "CONSOLIDATED_FIELD-36903",
      "CONSOLIDATED_FIELD-65505",
      "CONSOLIDATED_FIELD-790",
      "CONSOLIDATED_FIELD-194",
      "CONSOLIDATED_FIELD-105",
      "CONSOLIDATED_FIELD-36877",
      "CONSOLIDATED_FIELD-883",
      "CONSOLIDATED_FIELD-1320",
      "CONSOLIDATED_FIELD-1321",
      "CONSOLIDATED_FIELD-173",
      "CONSOLIDATED_FIELD-65145",     // last trade
      "CONSOLIDATED_FIELD-65146",     // spread
      "CONSOLIDATED_FIELD-65147",     // size bid
      "CONSOLIDATED_FIELD-65148",     // bid
      "CONSOLIDATED_FIELD-65149",     // ask
      "CONSOLIDATED_FIELD-65150",     // spread sh
      "CONSOLIDATED_FIELD-65151",     // size bid
      "CONSOLIDATED_FIELD-65152",     // size ask
      "CONSOLIDATED_FIELD-65153",     // nvst_ext_zvolume
      "CONSOLIDATED_FIELD-65154",     // nvst_ext_zspread
      "CONSOLIDATED_FIELD-65155",     // nvst_ext_zspreadsh
      "CONSOLIDATED_FIELD-65156",     // nvst_ext_zbid
      "CONSOLIDATED_FIELD-65157",     // nvst_ext_zask
      "CONSOLIDATED_FIELD-65158",     // nvst_ext_zsizebid
      "CONSOLIDATED_FIELD-65159",     // nvst_ext_zsizeask
      "CONSOLIDATED_FIELD-1353",   // nvst_work_complete
      "CONSOLIDATED_FIELD-1354",   // nvst_bid
      "CONSOLIDATED_FIELD-1352",   // nvst_ped peg difference
      "CONSOLIDATED_FIELD-1355",   // nvst_ask
      "CONSOLIDATED_FIELD-65185",   // Reserve 5
      "CONSOLIDATED_FIELD-65186",   // Reserve 6
      "CONSOLIDATED_FIELD-65187",   // Reserve 7
      "CONSOLIDATED_FIELD-65190",   // Reserve 10
      "CONSOLIDATED_FIELD-65191",   // Reserve 11
      "CONSOLIDATED_FIELD-65046",  // desc
      "CONSOLIDATED_FIELD-61760",  // udf1
      "CONSOLIDATED_FIELD-61771",  // strategy
      "CONSOLIDATED_FIELD-1338",   // "nvstCanceledShares",
      "CONSOLIDATED_FIELD-1509",       // nvst_ext_msg_type
      "CONSOLIDATED_FIELD-1510",       // Order Type Description
      "CONSOLIDATED_FIELD-1302",   // nvst_works_retries,
      "CONSOLIDATED_FIELD-DAY_26953",  //NVST_EXT_FILL_PRICE_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_65208",  //NVST_EXT_FILL_PRICE_DIVISOR
      "CONSOLIDATED_FIELD-DAY_26955",  //NVST_EXT_FILL_COST_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_26956",  //NVST_EXT_FILL_COST_DIVISOR
      "CONSOLIDATED_FIELD-DAY_26954",  //NVST_EXT_FILL_QUANTITY_DIVISOR
      "CONSOLIDATED_FIELD-DAY_65200",  //NVST_EXT_EXTERNAL_AVG_FILL_PRICE_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_65201",  //NVST_EXT_EXTERNAL_AVG_FILL_PRICE_DIVISOR
      "CONSOLIDATED_FIELD-DAY_65202",  //NVST_EXT_EXTERNAL_AVG_FILL_COST_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_65203",  //NVST_EXT_EXTERNAL_AVG_FILL_COST_DIVISOR
      "CONSOLIDATED_FIELD-DAY_65204",  //NVST_EXT_EXTERNAL_AVG_FILL_QTY_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_65205",  //NVST_EXT_EXTERNAL_AVG_FILL_QTY_DIVISOR
      "CONSOLIDATED_FIELD-DAY_65206",  //NVST_EXT_ACTUAL_FILL_PRICE_NUMERATOR
      "CONSOLIDATED_FIELD-DAY_65207",  //NVST_EXT_ACTUAL_FILL_PRICE_DIVISOR
      "CONSOLIDATED_FIELD-65209",  // ext short 1
      "CONSOLIDATED_FIELD-65210",  // ext short 2
      "CONSOLIDATED_FIELD-65211", // ext short 3
      "CONSOLIDATED_FIELD-65212", //ext short 4
      "CONSOLIDATED_FIELD-65215", // nvstExtInt1,
      "CONSOLIDATED_FIELD-65216", // nvstExtInt2,
      "CONSOLIDATED_FIELD-65217", // nvstExtInt3,
      "CONSOLIDATED_FIELD-65218", // nvstExtInt4,
      "CONSOLIDATED_FIELD-277",    // OFFERING_PRICE
      "CONSOLIDATED_FIELD-1666", // 1666, nvst_ext_oe_expire_time,
      "CONSOLIDATED_FIELD-1669", // 1669,  nvst_ext_oe_report_type,
      "CONSOLIDATED_FIELD-1668", // 1668,  nvst_ext_oe_insert_time,
      "CONSOLIDATED_FIELD-1672", // 1672,  nvst_ext_oe_aaod_id,
      "CONSOLIDATED_FIELD-1667", // 1667,  nvst_ext_oe_report_time,
      "CONSOLIDATED_FIELD-1670", // 1670,  nvst_ext_oe_target,
      "CONSOLIDATED_FIELD-65263", // aaoCode
      "CONSOLIDATED_FIELD-1348", // que user defined 1 tag 366
      "CONSOLIDATED_FIELD-PAIRS_1348",// pairedorder
      "CONSOLIDATED_FIELD-1580", // udf2
      "CONSOLIDATED_FIELD-65264", // aaodId
      "CONSOLIDATED_FIELD-1590", // dateKy
      "CONSOLIDATED_FIELD-215",  // stop loss
      "CONSOLIDATED_FIELD-38176",
      "CONSOLIDATED_FIELD-38177",
      "CONSOLIDATED_FIELD-38178",
      "CONSOLIDATED_FIELD-38160",
      "CONSOLIDATED_FIELD-38161",
      "CONSOLIDATED_FIELD-38162",
      "CONSOLIDATED_FIELD-38163",
      "CONSOLIDATED_FIELD-38168",
      "CONSOLIDATED_FIELD-38166",
      "CONSOLIDATED_FIELD-38167",
      "CONSOLIDATED_FIELD-38171",
      "CONSOLIDATED_FIELD-38172",
      "CONSOLIDATED_FIELD-38169",
      "CONSOLIDATED_FIELD-38170",
      "CONSOLIDATED_FIELD-1640", // conditional algo id
      "CONSOLIDATED_FIELD-1641",
      "CONSOLIDATED_FIELD-38179",// AM PARENT ORDER EXPIRATION LOCATE INFO
      "CONSOLIDATED_FIELD-1833", // AM AT THE OPEN AUCTION PRICE
      "CONSOLIDATED_FIELD-1834",   // AM AT THE CLOSE AUCTION PRICE
      "CONSOLIDATED_FIELD-1106",
      "CONSOLIDATED_FIELD-1109",
      "CONSOLIDATED_FIELD-1133",
      "CONSOLIDATED_FIELD-1705",
      "CONSOLIDATED_FIELD-1820",
      "CONSOLIDATED_FIELD-49216",
      "CONSOLIDATED_FIELD-49215",
      "CONSOLIDATED_FIELD-64795",
      "CONSOLIDATED_FIELD-49218",
      "CONSOLIDATED_FIELD-838",
      "CONSOLIDATED_FIELD-64797"
  );

  /**
   * Hidden for TARGETS and PORTFOLIO only while feature 73 is off. These keys are resolved to
   * fields on each call rather than once at class load, unlike the other exclusion lists.
   */
  private static final ImmutableSet<String> EXCLUDED_CUSTOM_TARGET_FIELDS = ImmutableSet.of(
      "CONSOLIDATED_FIELD-280",           // ImbalanceIndicator
      "CONSOLIDATED_FIELD-283",           // ClearingCostIndicator
      "CONSOLIDATED_FIELD-284",           // Year
      "CONSOLIDATED_FIELD-285",           // Month
      "CONSOLIDATED_FIELD-286"           // Day
  );

  /**
   * Orders and targets share the basket list by reference. Editing DEFAULT_BASKET_FIELDS changes
   * the default view for ORDERS, TARGETS and PORTFOLIO at once; only POSITION has its own list.
   */
  private static final ImmutableSet<String> DEFAULT_ORDER_FIELDS = DEFAULT_BASKET_FIELDS;

  private static final ImmutableSet<String> DEFAULT_TARGET_FIELDS = DEFAULT_BASKET_FIELDS;

  /**
   * These must stay below the string sets they read. Static fields initialize in textual order, so
   * moving one above its source would pass null to the lookup at class load.
   */
  private static final ImmutableSet<TMField> DEFAULT_ORDER_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_ORDER_FIELDS);

  private static final ImmutableSet<TMField> EXCLUDED_ORDER_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_ORDER_FIELDS);

  private static final ImmutableSet<TMField> DEFAULT_TARGET_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_TARGET_FIELDS);

  private static final ImmutableSet<TMField> EXCLUDED_TARGET_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_TARGET_FIELDS);

  private static final ImmutableSet<TMField> DEFAULT_POSITION_FIELD_IDS = TMFields.includeFieldsByStringKey(DEFAULT_POSITION_FIELDS);

  private static final ImmutableSet<TMField> EXCLUDED_POSITION_FIELD_IDS = TMFields.includeFieldsByStringKey(EXCLUDED_POSITION_FIELDS);

  /**
   * Builds a new set on every call because the master user's feature flags are read at call time,
   * not when the class loads, so a flag change applies to the next call. A null basketType throws
   * NullPointerException from the enum switch. A type with no case below gets an empty set, so
   * nothing is excluded for it.
   */
  public static Set<TMField> getExcludedFieldIDs(final BasketType basketType) {
    // The builder drops duplicates, so a field added by a flag check that is also in a static list
    // appears once. It rejects null elements, so each looked-up key must resolve to a field or the
    // call throws.
    final ImmutableSet.Builder<TMField> builder = ImmutableSet.builder();

    switch(basketType) {
      // TARGETS and PORTFOLIO share one exclusion rule. Treating them differently needs a separate
      // case here and in getDefaultTMFields.
      case TARGETS:
      case PORTFOLIO:
        if (!UserData.getMasterUser().isFeatureEnabled(74)) { //Use Client Order Quantity
          builder.add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892"));
        }
        if (!UserData.getMasterUser().isFeatureEnabled(73)) { //Use Target Folder
          builder.addAll(TMFields.includeFieldsByStringKey(EXCLUDED_CUSTOM_TARGET_FIELDS));
        }
        builder.addAll(EXCLUDED_TARGET_FIELD_IDS);
        break;
      case ORDERS:
        // For ORDERS this add has no visible effect on the result, because CONSOLIDATED_FIELD-892
        // is already in EXCLUDED_ORDER_FIELDS.
        if (!UserData.getMasterUser().isFeatureEnabled(74)) { //Use Client Order Quantity
          builder.add(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-892"));
        }
        builder.addAll(EXCLUDED_ORDER_FIELD_IDS);
        break;
      case POSITION:
        builder.addAll(EXCLUDED_POSITION_FIELD_IDS);
        break;
      default:
        break;
    }
    return builder.build();
  }

  /**
   * The exclusions are recomputed on every call, so the fields returned follow the current feature
   * flags.
   */
  public static Collection<TMField> getAllFieldsByBasketType(final BasketType basketType) {
    return TMFields.excludeFields(getExcludedFieldIDs(basketType), ImmutableSet.of());
  }

  public static Set<TMField> getDefaultTMFields(final BasketType basketType) {
    // This initializer is the fallback for any type with no case below. Such a type gets the
    // basket list, filtered by an empty exclusion set.
    Set<TMField> defaultFields = DEFAULT_TARGET_FIELD_IDS;

    switch(basketType) {
      case TARGETS:
      case PORTFOLIO:
        defaultFields = DEFAULT_TARGET_FIELD_IDS;
        break;
      case ORDERS:
        defaultFields = DEFAULT_ORDER_FIELD_IDS;
        break;
      case POSITION:
        defaultFields = DEFAULT_POSITION_FIELD_IDS;
        break;
      default:
        break;
    }

    // Sets.difference returns a live, unmodifiable view rather than a copy. It keeps the iteration
    // order of the default set, so the presentation order survives the filtering. Example: for
    // ORDERS the basket list includes CONSOLIDATED_FIELD-36872, which is also in
    // EXCLUDED_ORDER_FIELDS, so 16 of the 17 listed keys remain. For POSITION,
    // CONSOLIDATED_FIELD-65472 drops out the same way, leaving 15 of 16. Callers that need to
    // modify the result must copy it first.
    return Sets.difference(defaultFields, getExcludedFieldIDs(basketType));
  }
}
