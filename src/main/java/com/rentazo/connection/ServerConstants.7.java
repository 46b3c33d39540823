package com.rentazo.connection;

/**
 * Server constant table: subscription, symbol lookup, option chain, disclaimer,
 * and administration command codes.
 */
public class ServerConstants {

    // sub-service zero is ticker access subscription requests
    // FW has no DEF_TICK_ADDTIONS macro set to on we uses the following exchanges list for each


	public static final short SUB_ADD_INDEX_EXCHANGES           = (short) 1302;
	public static final short SUB_ADD_STOCK_EXCHANGES           = (short) 1303;
	public static final short SUB_ADD_FUTURE_EXCHANGES          = (short) 1304;
	public static final short SUB_ADD_OPTION_EXCHANGES          = (short) 1305;
	public static final short SUB_ADD_LEVEL2_EXCHANGES          = (short) 1306;
	public static final short SUB_ADD_NEWS_EXCHANGES            = (short) 1307;
	public static final short SUB_DEL_LEVEL2_EXCHANGES          = (short) 1308;
	public static final short SUB_ADD_ALL_EXCHANGES             = (short) 1309;
	public static final short SUB_DEL_ALL_EXCHANGES             = (short) 1310;
	public static final short SUB_GET_TICK_RULE_TABLES          = (short) 1311;
	public static final short SUB_GET_TICK_RULE_TABLES_32       = (short) 1317;

	/**
	 * If the DEF_TICKER_ADDITIONS macro is on then client may send the subscription message with Corporate Actions
	 * flag on
	 */
	public static final short SUB_ADD_CORPORATE_ACTIONS         = (short) 1312;
	public static final short SUB_RESEND_DATA                   = (short) 1313;
	public static final short SUB_GET_SUBSCRIBED_EXCHS          = (short) 1314;

	public static final short SUB_ADD_EXCHANGES_EXT             = (short) 1315;
	public static final short SUB_DEL_EXCHANGES_EXT             = (short) 1316;

	// for SUB_PRICE_REF_ACCESS messages

	public static final short SUB_RES_STRING                    = (short) 1500;
	public static final short SUB_REF_SYMBOL                    = (short) 1501;
	public static final short SUB_REF_MARKET                    = (short) 1503;
	public static final short SUB_REF_COMPNAME_CUSIP            = (short) 1505;
	public static final short SUB_UPD_PRICE_INFO                = (short) 1506;
	public static final short SUB_RES_STRINGS                   = (short) 1507;

	public static final short SUB_ADD_BP_EXCHANGES              = (short) 8000;
	public static final short SUB_DEL_BP_EXCHANGES              = (short) 8001;
	// These older requests are still around, but need to be replaced by the following with 64bit tags
	public static final short SUB_REF_SYMBOLS                   = (short) 1508;
	public static final short SUB_REF_COMPNAME_CUSIPS           = (short) 1509;
	public static final short SUB_REF_EXCHANGE                  = (short) 1510;
	// this import format needs our CID_EXTENSION messages
	public static final short SUB_REF_IMPORT                    = (short) 1511;
	public static final short SUB_REF_EXPORT                    = (short) 1512;

	public static final short SUB_SET_IGNORE_REFRESH_FLAG       = (short) 1513;

	// These are older market updates that need to be replaced by the following
	public static final short SUB_UPD_PRICE_INFO2               = (short) 1514;

	// these messages are old and are handled by the same handler that deals with messages using the same template
	public static final short SUB_DO_DB_DUMP                    = (short) 1515;
	public static final short SUB_GET_EXCH_SYMS                 = (short) 1516;
	public static final short SUB_UPD_TAGGED_PRICE_INFO         = (short) 1517;
	public static final short SUB_RES_ALL_SYMBOL                = (short) 1518;
	public static final short SUB_DEL_PRICE_SYMBOL              = (short) 1519;

	// new 64 bit ready requests

	public static final short SUB_REF_SYMBOL_64                 = (short) 1521;
	public static final short SUB_REF_SYMBOLS_64                = (short) 1522;
	// this message uses generic 64 bit walt table format
	public static final short SUB_REF_SYMBOL_WALT               = (short) 1523;
	// submessage of 1501 we end up using it elsewhere also
	public static final short SUB_SUBSCRIBE_NEW_SYMBOLS         = (short) 1524;

	// messages to check is symbol is valid
	public static final short SUB_VALIDATE_SYMBOL               = (short) 1525;
	public static final short SUB_VALIDATE_SYMBOLS              = (short) 1526;
	public static final short SUB_REF_SYMBOL_WALT64             = (short) 1527;
	public static final short SUB_PUSH_SYMBOL_WALTS             = (short) 1528;
	public static final short SUB_PUSH_PRICE_SYMBOL_WALTS       = (short) 1529;

	public static final short SUB_PUSH_SYMBOL_WALTS_BLOB        = (short) 1559;

	public static final short SUB_UPD_TAGGED_PRICE_INFO_EXT    = (short) 1569;

	// BE CAREFUL WITH ANY NEW SUBTYPE ADDITION
	// these are separate commands for ease of use

	public static final short SUB_RELOAD_EXCH_TIME              = (short) 1530;
	// built for reloading multiple exchanges's times quickly without hanging the web page that uses this command
	// doing round-robin to all the music servers
	public static final short SUB_RELOAD_MULT_EXCH_TIME         = (short) 1550;
	public static final short SUB_EXCH_DUMP_TRANSLATION         = (short) 1531;
	public static final short SUB_EXCH_UPDATE_NAME              = (short) 1532;
	public static final short SUB_SYM_DUMP                      = (short) 1533;
	public static final short SUB_SYM_DUMP_ALL                  = (short) 1534;
	public static final short SUB_DELETE_EXCH                   = (short) 1535;
	// split dump GL_Dictionary into a "dump" and "dump gen" command now splits "dump glgenadic"
	public static final short SUB_DUMP_GL_DICTIONARY            = (short) 1536;
	// this imports only new symbols form the B64 format
	public static final short SUB_IMPORT_B64                    = (short) 1537;
	// the manager servers may receive this message to force it to reload all if its local arrays and files related to
	// files
	public static final short SUB_RELOAD_CONFIG_FILES           = (short) 1538;

	public static final short SUB_CREATE_MASTLIST               = (short) 1539;
	public static final short SUB_DUMP_NAEXCH_FILE              = (short) 1540;
	public static final short SUB_CREATE_PRICE_TEXT             = (short) 1541;

	public static final short SUB_SYM_DUMP_TRANS_SERVER        = (short) 1542;
	// these two new messages are used to remove a single symbol from the database.
	public static final short SUB_DELETE_SYMBOL                 = (short) 1543;
	public static final short SUB_DELETE_SYMBOL_ALL_CENTERS     = (short) 1544;


	public static final short SUB_UPDATE_BASE                   = (short) 1546;

	public static final short SUB_EXPORT_B64                    = (short) 1547;
	public static final short SUB_ADD_EXCH_CALC_DATA            = (short) 1548;
	public static final short SUB_UPDATE_PRIMARY_MARKET         = (short) 1549;


	public static final short SUB_REF_SYMBOL_WALT_BLOB64       = (short) 1552;

	// use new future table format
	public static final short SUB_REF_FUTURE_SYMBOL_LIST       = (short) 1553;
	public static final short SUB_REF_FUTURE_SYMBOL_EXCHANGE_LIST       = (short) 1555;

	public static final short SUB_REF_SYMBOL_NO_RIGHTS_64       = (short) 1556;

	public static final short SUB_DELETE_EXT_SYMBOL                 = (short) 1560;
	public static final short SUB_DELETE_EXT_SYMBOL_ALL_CENTERS     = (short) 1561;
	public static final short SUB_UPDATE_BASE_EXT                   = (short) 1562;
	public static final short SUB_UPDATE_PRIMARY_MARKET_EXT         = (short) 1563;
	public static final short SUB_DELETE_EXCH_EXT                  = (short) 1564;

	public static final short SUB_EXCH_DUMP_TRANSLATION_EXT         = (short) 1565;
	public static final short SUB_CREATE_PRICE_TEXT_EXT             = (short) 1566;
	public static final short SUB_RELOAD_EXCH_TIME_EXT              = (short) 1567;
	public static final short SUB_EXCH_UPDATE_NAME_EXT              = (short) 1568;

	public static final short SUB_REF_CHAIN                   = (short) 2600;
	public static final short SUB_REF_OPT_SYMBOL              = (short) 2601;
	public static final short SUB_REF_OPT_SYMBOLS             = (short) 2602;
	public static final short SUB_REF_UNDER_SYMBOL            = (short) 2603;
	public static final short SUB_REF_UNDER                   = (short) 2604;
	public static final short SUB_RES_OPT_SYMBOL              = (short) 2605;
	public static final short SUB_RES_OPT_SYMBOLS             = (short) 2606;
	public static final short SUB_UPD_OPTION_PRICE_INFO       = (short) 2607;

	public static final short SUB_DELETE_OPTION_SYMBOL        = (short) 2608;
	public static final short SUB_LOAD_FULL_SERIES            = (short) 2609;
	public static final short SUB_ADD_OPTSYMBOL               = (short) 2610;
	public static final short SUB_ADD_UNDER_ROOTS             = (short) 2612;
	public static final short SUB_DEL_UNDER_ROOTS             = (short) 2613;
	public static final short SUB_MOD_UNDER_ROOTS             = (short) 2614;
	public static final short SUB_ADD_STRIKE_EXPIRE           = (short) 2615;
	public static final short SUB_DEL_STRIKE_EXPIRE           = (short) 2616;
	public static final short SUB_MOD_STRIKE_EXPIRE           = (short) 2617;
	public static final short SUB_DEL_EXPIRE_OPTIONS          = (short) 2618;
	public static final short SUB_TICK_QUEUES_SIZE            = (short) 2619;
	public static final short SUB_DEL_INACTIVE                = (short) 2620;
	public static final short SUB_REF_CHAIN_WITH_TYPE         = (short) 2621;

	public static final short SUB_ADD_OPTION_BEST_FIELDS      = (short) 2624;
	public static final short SUB_DEL_OPTION_BEST_FIELDS      = (short) 2625;

	public static final short SUB_UPDATE_UNDERLYER_MAPPINGS   = (short) 2627;
	public static final short SUB_DUMP_OPTION_GL_FILE         = (short) 2631;

	// this message cannot use party line
	public static final short SUB_REF_CHAIN_FILTERED          = (short) 2633;

	public static final short SUB_REF_OPT_SYMBOL_NO_RIGHTS    = (short) 2634;
	public static final short SUB_ADD_STRIKE_EXPIRE_WCENTERS           = (short) 2635;
	public static final short SUB_DEL_STRIKE_EXPIRE_WCENTERS           = (short) 2636;
	public static final short SUB_MOD_STRIKE_EXPIRE_WCENTERS           = (short) 2637;

	 // there are separate disclaimer pages for docs & reports and users & clients
	public static final int DISCLAIMER_DOC_ENCODE_START               = 850;
	public static final int DISCLAIMER_DOC_ENCODE_STOP                = 851;
	public static final int DISCLAIMER_USER_ENCODE_START              = 852;
	public static final int DISCLAIMER_USER_DOC_NAME                  = 853;
	public static final int DISCLAIMER_USER_MAC_ADDR                  = 854;
	public static final int DISCLAIMER_USER_DATE_ACCEPTED             = 855;
	public static final int DISCLAIMER_USER_ENCODE_STOP               = 856;

	// documents list
	public static final int DISCLAIMER_ENCODE_START                   = 857;
	public static final int DISCLAIMER_ENCODE_STOP                    = 858;
	public static final int DISCLAIMER_DOC_NAME                       = 859;
	public static final int DISCLAIMER_LIST_START                     = 860;
	public static final int DISCLAIMER_LIST_STOP                      = 861;

	// document from filesystem
	public static final int DISCLAIMER_DOC                            = 862;
	public static final int DISCLAIMER_DOC_LIST_START                 = 863;
	public static final int DISCLAIMER_DOC_LIST_STOP                  = 864;

	// user
	public static final int DISCLAIMER_DATE                           = 867;

	 // similar to below but allows type selection
	public static final int OPTION_CHAIN_REF_RESPONSE_START                 = (900);
	public static final int OPTION_CHAIN_REF_RESPONSE_STOP                  = (901);
	public static final int OPTION_CHAIN_REF_SYMBOL                         = (902);
	public static final int OPTION_CHAIN_REF_TYPE                           = (903);
	public static final int OPTION_CHAIN_REF_STRIKE                         = (904);
	public static final int OPTION_CHAIN_REF_EXPIRE                         = (905);
	public static final int OPTION_CHAIN_REF_SYM_START                      = (906);
	public static final int OPTION_CHAIN_REF_SYM_END                        = (907);
	public static final int OPTION_CHAIN_REF_CONTRACT_SIZE                  = (908);
	public static final int OPTION_CHAIN_REF_STRIKE_QUANTITY                = (909);
	public static final int OPTION_CHAIN_REF_PREMIUM_MULTIPLIER             = (910);
	public static final int OPTION_CHAIN_REF_STRIKE_MULTIPLIER              = (911);

	// on the fly extended symbol
	public static final int OPTION_CHAIN_REF_EXT_SYMBOL                     = (912);

	public static final int OPTION_CHAIN_REF_STRIKE_64                      = (913);
	public static final int OPTION_CHAIN_REF_EXERCISE_TYPE                  = (914);

	 // use the following instead of OPTION_CHAIN_REF_CONTRACT_SIZE for decimal places
	public static final int OPTION_CHAIN_REF_DEC_CONTRACT_SIZE              = (915);
	public static final int OPTION_CHAIN_REF_DEC_CONTRACT_SIZE_EXP          = (916);

	// the secondary identifier for this option, used only for bloomberg
	public static final int OPTION_CHAIN_BLOOMBERG_SYMBOL = (917);

	public static final int OPTION_REF_CHAIN_FILTERED_START     = 1800;
	public static final int OPTION_REF_CHAIN_FILTERED_STOP      = 1801;
	public static final int OPTION_REF_CHAIN_FILTERED_CENTER    = 1802;
	// following two are exclusive the center may be none and the center's local file system is filtering the options
	// chains
	public static final int OPTION_REF_CHAIN_FILTERED_AMERICAN  = 1803;
	public static final int OPTION_REF_CHAIN_FILTERED_EUROPEAN  = 1804;
	// this filters the options chain further to only look for puts or calls
	public static final int OPTION_REF_CHAIN_FILTERED_OPT_TYPE  = 1805;

	// messages with subfields for the information for the symbol translation system
	// this is information about the symbol
	public static final int TRANSLATION_SYMBOL_INFO_START               = 947;
	public static final int TRANSLATION_SYMBOL_FIELD                    = 948;
	public static final int TRANSLATION_SYMBOL_INFO_STOP                = 949;
	// these are the price ticks for each exchange
	public static final int TRANSLATION_SYMBOL_TICK_START               = 965;
	public static final int TRANSLATION_SYMBOL_NUMBER_OF_TICKS          = 966;
	public static final int TRANSLATION_SYMBOL_TICK_STOP                = 967;

	// valid options chain msg definitions
	public static final short OPRA_COMSTOCK_STREAM = 0;
	public static final short OCC_STREAM = 1;

	public static final short SUB_GET_HISTORY_STATS                         = (short) 1617;

	// sub type messages for Feature Service (non ticker)
	public static final short SUB_GET_ECI_REFRESH = 3000;


	// subtype path for open interest data
	public static final short SUB_ADD_ALL_OI = 3303;
	public static final short SUB_DEL_ALL_OI = 3304;


	public static final short SUB_RES_STRING_INSTRUMENT = 3800;
	public static final short SUB_RES_SYMBOL_INSTRUMENT = 3801;
	public static final short SUB_RES_STRING_INSTRUMENT_IN_ORDER = 3802;
	public static final short SUB_RES_STRING_INSTRUMENT_WLIKE = 3803;
	// CAREFUL FEATURE SERVICE HAS SUBCODES 3801-3900 so we need to be careful of adding new one.  remove CRIC could use three at a time

	public static final short SUB_DUMP_PRIM_TABLE = 3804;
	public static final short SUB_ADD_PRIM_ROW = 3805;
	public static final short SUB_DEL_PRIM_ROW = 3806;
	public static final short SUB_MOD_PRIM_ROW = 3807;

	public static final short SUB_DUMP_SEC_TABLE = 3808;
	public static final short SUB_ADD_SEC_ROW = 3809;
	public static final short SUB_DEL_SEC_ROW = 3810;
	public static final short SUB_MOD_SEC_ROW = 3811;

	public static final short SUB_SYMBOL_LOOKUP_COMPANY = 3812;
	public static final short SUB_SYMBOL_LOOKUP_ALTID   = 3813;

	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES = 3814;
	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES   = 3815;

	public static final short SUB_DELETE_EXCHANGE_INSTRUMENT = 3816;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING = 3817;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING = 3818;

	public static final short SUB_UPDATE_EXCHANGE_INSTRUMENT = 3819;

	public static final short SUB_RES_STRING_BLOB_INSTRUMENT = 3820;
	public static final short SUB_RES_STRING_BLOB_INSTRUMENT_WLIKE = 3821;

	public static final short SUB_RES_STRING_MULTI_BLOB_INSTRUMENT = 3822;
	public static final short SUB_RES_STRING_MULTI_BLOB_INSTRUMENT_WLIKE = 3823;

	public static final short SUB_RES_STRING_BLOB_INSTRUMENT_IN_ORDER = 3824;

	public static final short SUB_RES_STRING_CRIC_BLOB_INSTRUMENT = 3825;
	public static final short SUB_RES_STRING_CRIC_MULTI_BLOB_INSTRUMENT = 3826;
	public static final short SUB_RES_STRING_CRIC_BLOB_INSTRUMENT_IN_ORDER = 3827;

	public static final short SUB_RES_STRING_MATCH_BLOB_INSTRUMENT = 3828;
	public static final short SUB_RES_STRING_MATCH_BLOB_INSTRUMENT_IN_ORDER = 3829;

	public static final short SUB_RES_STRING_CRIC_INSTRUMENT_WLIKE = 3830;
	public static final short SUB_RES_STRING_CRIC_INSTRUMENT_IN_ORDER = 3831;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING_WTOKEN   = 3832;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING_WTOKEN = 3833;

	public static final short SUB_GENERIC_RESPONSE_ERROR = 3834;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING_v2   = 3835;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING_v2 = 3836;

	public static final short SUB_SYMBOL_LOOKUP_BY_EXCHANGE = 3837;

	public static final short SUB_LOOKUP_TYPE_EXCHANGE_COUNT = 3838;

	public static final short SUB_SYMBOL_LOOKUP_COMPREHENSIVE_v3 = 3839;

	public static final short SUB_TRANSLATION_COMMAND = 3840;

	public static final short SUB_GIM_CHANGE_NOTIFICATION = 3841;
	public static final short SUB_GIM_FULL_UPDATE = (short) 3842;

	public static final short SUB_FEED_ARCHIVE_REQUEST = 3843;
	public static final short SUB_COMMAND_ARCHIVE_REQUEST = 3844;

	public static final short SUB_NOTIFY_SYMBOL_UPDATE_REQUEST = 3845;
	public static final short SUB_SYMBOL_LOOKUP_DYNAMIC = 3846;
	public static final short SUB_MD_UPDATE_SYMBOL_REQUEST = 3847;
	public static final short SUB_TECO_DELETE_SYMBOL_REQUEST = 3848;

	// message error codes CID_FEATURE_SERVICE_ERROR_RESP,

	public static final short NERR_SQL_WARNING = 3801;
	public static final short NERR_SQL_ERROR = 3802;
	public static final short NERR_NO_MODIFY = 3803;


	public static final short SUB_GET_FIELD_LIST = 3400;
	public static final short SUB_FIELD = 3401;

	// sub message type definition for ADMN STB information request
	public static final short SUB_ADMIN_SIGNIN          = 4200;
	public static final short SUB_USER_LIST_FIELD       = 4201;
	public static final short SUB_SERVICE_LIST_FIELD    = 4202;
	public static final short SUB_USER_DETAIL           = 4203;
	public static final short SUB_SERVICE_DETAIL        = 4204;
	public static final short SUB_SERVER_STATS          = 4205;
	public static final short SUB_START_SERVER          = 4206;
	public static final short SUB_STOP_SERVER           = 4207;

	public static final short SUB_LOGGING               = 4208;
	public static final short SUB_CANTICKS_START        = 4209;
	public static final short SUB_CANTICKS_STOP         = 4210;
	public static final short SUB_CANSEND_START         = 4211;
	public static final short SUB_CANSEND_STOP          = 4212;
	public static final short SUB_CANREQS_START         = 4213;
	public static final short SUB_CANREQS_STOP          = 4214;
	public static final short SUB_CANRESP_START         = 4215;
	public static final short SUB_CANRESP_STOP          = 4216;
	public static final short SUB_DISCONN_USER          = 4217;
	public static final short SUB_GLOBAL_MESSAGE        = 4218;
	public static final short SUB_START_SERVICE         = 4219;
	public static final short SUB_STOP_SERVICE          = 4220;
	public static final short SUB_RESET_SERVICE         = 4221;

	public static final short SUB_USER_MESSAGE          = 4222;
	public static final short SUB_GET_PARSER_SERVICE_LIST = 4222;
	public static final short SUB_STOP_PARSER_SERVICE   = 4223;
	public static final short SUB_START_PARSER_SERVICE  = 4224;
	public static final short SUB_TURN_ON_LOGGING       = 4225;
	public static final short SUB_TURN_OFF_LOGGING      = 4226;

	public static final short SUB_LOAD_LISTED_EXCH_PREFS = (short) 4227;
	public static final short SUB_GET_PARSER_CONFIG_LIST = (short) 4228;
	public static final short SUB_CHANGE_PARSER_CONFIG   = (short) 4229;
	public static final short SUB_SERVER_HEALTH_CHECK    = 4230;
	public static final short SUB_RESTART_PARSER_SERVICE = (short) 4231;
	public static final short SUB_CLEAN_KILL_SERVER      = (short) 4233;

	public static final short SUB_BLOOMBERG_REFRESH      = (short) 4234; // do a clean shutdown and RELOAD of config files
	public static final short SUB_GET_PARSER_VERSION     = 4235; 		// from music servers to list the current parsers in use

	public static final short SUB_LISTLESS_USER_DETAIL   = 4236;        // same as 4203 but needs to not write list of subscribes symbols

	public static final short SUB_USER_REQUEST_DEBUG_FILES = 2244;


	public static final short RM_DEL_CURRENT_USER_RIGHTS = 2260;

	public static final short RM_GET_LIST_OF_CS_FIELDS_BY_COMPANY = 2261;

	public static final short RM_GET_LIST_OF_CS_FIELDS_LOC     = 2262; // this works like 2218 but replaces the locate field with a number
	public static final short RM_ADD_CSF_USERSYMS_LIST         = 2263; // request users subscribed symbols
	public static final short RM_DEL_CSF_USERSYMS_LIST         = 2264;

	public static final short RM_OVERRIDE_BLOCK_UPDATE_INTERVALS = (short) 2265;

	public static final short RM_ADD_WRSP_CSF_FIELD         = (short) 2266; // with secure token
	public static final short RM_ADD_WRSP_CSF_FIELD_LOC     = (short) 2267; // with secure token - numeric field locator
	public static final short RM_ADD_WRSP_CSF_SYM_FIELD_LOC = (short) 2268; // with secure token - extended symbol

	// apparently server-only requests:
	public static final short RM_GET_SERVER_CONNECTION_INFO_STRING = 2269; // with secure token
	public static final short RM_ADD_CSF_SYM_FIELDS_LOC3           = 2270; // with secure token, no restrictions


	// special request for client to indicate that they are a mobile application
	public static final short RM_REMOTE_MOBILE_LOGIN_PHASE_2             = 2271; // with secure token, mobile ecs, send back additional bytes of secure toke


	public static final short SUB_REFRESH_SYMBOL = 4301; // used to send a single symbol or REGEXP of symbol internally for cache refresh - messages are the same as for subcommand 1500



	public static final short SUB_GET_USER_DEFINED_SPREAD_SYMBOL = (short)14701;    // the base subtype for the 2480 array

	public static final int USER_DEFINED_SPREAD_START   = 2480;	/* these tags will be serialized over the wire to do the UDS symbol lookup */
	public static final int UDS_DATAFEED_TICKER         = 2481;
	public static final int UDS_DATAFEED_EXCHANGE       = 2482;
	public static final int UDS_EXT_SYMBOL              = 2483;
	public static final int USER_DEFINED_SPREAD_STOP    = 2490;  // END of 2480 array

	public static final short SUB_GET_BBG_PRICE_MULTIPLIERS       =  21206;   // simple request returns list of <bbg_symbol><0x7c><$multiplier

	public static final short SUB_GET_BBG_TICK_INCREMENT_OVERRIDE = 21210;  // messages look like this <(int) size><tagged msg> 2 allowed tags

}
