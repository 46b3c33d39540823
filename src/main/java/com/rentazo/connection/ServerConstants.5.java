package com.rentazo.connection;

/**
 * Holds the request and subtype codes as public static final primitives. These are compile-time
 * constants, so javac copies each value into every class that reads it. After changing a number,
 * recompile every dependent class, or old and new values will both be in use.
 */
public class ServerConstants
{

    /**
     * The two version bytes are separate byte constants. Each must stay within -128..127, and 39
     * is the character code of the apostrophe noted beside it.
     */
    static public final byte PACKET_VERSION1 = 39; // '\''
    static public final byte PACKET_VERSION2 = 0;  // '\0'

    /**
     * BUILD_TYPE is a short. BUILD_TYPE1 and BUILD_TYPE2 below carry it as single bytes.
     */
    static public final short BUILD_TYPE     = 1;
    /**
     * Assigning a short to a byte compiles only because BUILD_TYPE is a compile-time constant that
     * fits in a byte. If BUILD_TYPE is set outside -128..127, this line stops compiling rather
     * than wrapping silently.
     */
    static public final byte  BUILD_TYPE1    = BUILD_TYPE;
    static public final byte  BUILD_TYPE2    = 0;

    /////////////////////////////////////////////////////////////////////////////
    // DEFINE SUB RANGES
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_CUSTOM_FIRST  = 100;
    /**
     * SUB_CUSTOM_FIRST..SUB_CUSTOM_LAST (100..8000) lies entirely inside
     * SUB_SERVER_FIRST..SUB_SERVER_LAST (1..8000).
     */
    static public final short SUB_CUSTOM_LAST   = 8000;
    static public final short SUB_SERVER_FIRST  = 1;
    static public final short SUB_SERVER_LAST   = 8000;

    /////////////////////////////////////////////////////////////////////////////
    // CUSTOM DEFINITIONS
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_GET_USER_LIST              = 8406;
    /**
     * The 69xx codes declared here are 6900, 6901, 6902, 6908 and 6909. The values between 6902
     * and 6908 are not declared in this class.
     */
    static public final short SUB_REQ_VERSION                = 6900;
    static public final short SUB_GET_FILE                   = 6901;
    static public final short SUB_GET_FILE_INFO              = 6902;
    static public final short SUB_REFRESH_USER_LIST          = 6908;
    static public final short SUB_USER_DEBUG_FILES_DUMP      = 6909;
    static public final short SUB_UPDATE_SYMBOL_LIST         = 8400;
    static public final short SUB_UPDATE_USER_LIST           = 8401;

    static public final short SUB_MODIFY_AGGR_VALUE          = 8402;
    static public final short SUB_MODIFY_BROKER_VALUE        = 8403;
    static public final short SUB_ADD_FIELD_DEFINITION       = 8404;
    /**
     * The next value, 8406, is already taken by SUB_GET_USER_LIST at the top of this section.
     */
    static public final short SUB_GET_SYMBOL_LIST            = 8405;

    static public final short SUB_GET_AGGR_VALUE             = 8407;
    static public final short SUB_GET_BROKER_VALUE           = 8408;
    static public final short SUB_MODIFY_MULTI_VALUE         = 8409;
    static public final short SUB_GET_MULTI_VALUE            = 8410;

    static public final short SUB_CSF_LIST_UNSUBSCRIBE       = 8411;
    static public final short SUB_START_FTP_UPDATE           = 8412;
    static public final short SUB_GET_SUPPORTED_COMPANYS     = 8413;

    /////////////////////////////////////////////////////////////////////////////
    // SERVICE REQUESTS
    /////////////////////////////////////////////////////////////////////////////

    ////////////////////////////
    // MESSAGE AND CRITERIA
    ////////////////////////////
    static public final short RM_ADD_SYMBOL          = 1200;
    static public final short RM_DEL_SYMBOL          = 1201;
    static public final short RM_ADDS_SYMBOL         = 1202;
    static public final short RM_ADD_MARKET          = 1203;
    static public final short RM_DEL_MARKET          = 1204;
    static public final short RM_ADDS_MARKET         = 1205;

    static public final short RM_OLDADD_FILTER       = 1206;
    static public final short RM_ADD_NEWS            = 1207;
    static public final short RM_GET_FILTERS         = 1208;
    static public final short RM_GET_LAYOUTS         = 1209;
    static public final short RM_GET_LAYOUT          = 1210;
    static public final short RM_ADD_LAYOUT          = 1211;
    static public final short RM_DEL_LAYOUT          = 1212;

    static public final short RM_ADD_SYMBOLS         = 1213;
    static public final short RM_ADDS_SYMBOLS        = 1214;
    static public final short RM_DEL_SYMBOLS         = 1215;

    static public final short RM_ADD_DBOOK           = 1216;
    static public final short RM_DEL_DBOOK           = 1217;
    static public final short RM_ADDS_DBOOK          = 1218;

    static public final short RM_DEL_NEWS            = 1219;
    static public final short RM_ADD_FILTER          = 1220;
    static public final short RM_ADDALL_FILTER       = 1221;
    static public final short RM_DELALL_FILTER       = 1222;

    static public final short RM_RES_UNDERLYER       = 1223;
    static public final short RM_REF_UNDERLYER       = 1224;
    static public final short RM_ADD_OPTSYMBOLS      = 1225;
    static public final short RM_ADDS_OPTSYMBOLS     = 1226;

    static public final short RM_ADD_OPTSYMBOL       = 1227;
    static public final short RM_ADDS_OPTSYMBOL      = 1228;

    static public final short RM_ADDS_NEWS_FIELD     = 1229;
    static public final short RM_REFS_NEWS_FIELD     = 1230;
    static public final short RM_ADD_NEWS_FIELD      = 1231;
    static public final short RM_DEL_NEWS_FIELD      = 1232;

    static public final short RM_REF_NEWS_FIELD      = 1233;

    static public final short RM_GET_STATS           = 1234;

    /**
     * 1299 is declared before the 1261 and 1293..1298 codes that follow. The listing is not in
     * numeric order, so check the whole class for a value before assigning a new one.
     */
    static public final short RM_RES_WILD_STRING     = 1299; // resolve a wildcarded string (contains "*", "?")

    /**
     * 1261 sits numerically between RM_ADD_DBOOK_LOC = 1260 and RM_DEL_REV_FILTER_LOC = 1262,
     * which are declared further down. Search by value before reusing a number in the 1200s.
     */
    static public final short RM_ADDS_HISTFIELD      = 1261;

    static public final short RM_ADD_HISTFIELD       = 1293;
    static public final short RM_DEL_HISTFIELD       = 1295;
    static public final short RM_REF_HISTFIELD       = 1296;
    static public final short RM_GET_LIST_OF_HISTFIELD_CATEGORY = 1297;
    static public final short RM_GET_LIST_OF_HISTFIELD_FIELD = 1298;

    static public final short RM_RES_WILD_STRING_LOC = 2200;
    static public final short RM_ADD_CSF_SYM_FIELDS_LOC2 = 2201;
    static public final short RM_USER_MESSAGE        = 2202;        // user message
    static public final short RM_REFRESH_SYMBOLS     = 2203;
    static public final short RM_ERROR_CSF_SYM_LOC   = 2204;
    /**
     * This code uses the SUB_ prefix but takes its value from the 22xx RM_ sequence, directly
     * after RM_ERROR_CSF_SYM_LOC = 2204.
     */
    static public final short SUB_KICKOFF_USER_ACK   = 2205;
    
    static public final short RM_ADD_HISTFIELDS      = 2206;
    static public final short RM_DEL_HISTFIELDS      = 2207;
    static public final short RM_ADD_HISTFIELDS_LOC  = 2208;  // allows multiple locations for the add
    static public final short RM_RES_EXTENDED_SYMBOL = 2209;
    static public final short RM_RES_EXTENDED_SYMBOL_LOC = 2210;
    static public final short RM_GET_DOB_SUPPRESSION_LIST = 2211;
    static public final short RM_SET_DOB_SUPPRESSION_MASK = 2212;
    static public final short RM_CHANGE_PASSWORD     = 2213;

    static public final short RM_ADD_WCMP_CSF_SYMS_LIST = 2214;
    static public final short RM_DEL_WCMP_CSF_SYMS_LIST = 2215;

    static public final short RM_ADDS_WCMP_CSF_FIELD = 2217;
    static public final short RM_DELS_WCMP_CSF_FIELD = 2218;
    static public final short RM_REFS_WCMP_CSF_FIELD = 2219;
    static public final short RM_DEL_CSF_FIELD_LOC   = 2220;


    static public final short RM_REFS_SYMBOL_64      = 2221;
    static public final short RM_REF_SYMBOL_LOC      = 2222;
    static public final short RM_RES_UNDERLYER_WITH_TYPE     = 2223; // resolves an underlyer and its type
    static public final short RM_RES_EXTENDED_OPTSYMBOL = 2225;
    static public final short RM_RES_EXTENDED_OPTSYMBOL_LOC = 2226;
    static public final short RM_ADD_DBOOK_64        = 2227;
    static public final short RM_DEL_DBOOK_64        = 2228;
    static public final short RM_ADDS_DBOOK_64       = 2229;

    /**
     * The two login phases use consecutive codes, 2231 then 2232.
     */
    static public final short RM_REMOTE_SRP_LOGIN_PHASE_1 = 2231;
    static public final short RM_REMOTE_SRP_LOGIN_PHASE_2 = 2232;

    static public final short RM_ADD_DBOOK_WC        = 2233;
    static public final short RM_DEL_DBOOK_WC        = 2234;

    static public final short RM_RES_MULTI_SYMBOL     = 2235;
    /**
     * Because the value is inlined as a constant, the deprecation only produces compiler warnings
     * where the name is referenced in source. The number 2237 stays reserved, and 2236 and 2238
     * are not declared in this class.
     */
    @Deprecated
    static public final short RM_RES_EXT_WNAME_SYMBOL = 2237;

    static public final short RM_REF_WCMP_CSF_FIELD   = 2239;

    static public final short RM_ADD_WCMP_CSF_FIELD   = 2240;
    static public final short RM_DEL_WCMP_CSF_FIELD   = 2241;

    static public final short RM_RES_EXT_MATCH_SYMBOL = 2242;
    static public final short RM_RES_EXT_MATCH_SYMBOL_LOC = 2243;

    /**
     * 2247 is declared ahead of 2245 and 2253. Declaration order has no effect on the values.
     */
    static public final short RM_UNKNOWN_REQUEST      = 2247;
    
	static public final short RM_RSA_AUTHENTICATE_USER = 2245; //request for authentication.


    static public final short RM_RSA_USER_NEXT_CODE = 2253;
	static public final short RM_RSA_USER_NEW_PIN   = 2254;
	 
    /**
     * This code, too, carries a SUB_ prefix but sits in the 22xx sequence, between the RSA codes
     * (2253, 2254) and 2276.
     */
    static public final short SUB_KILL_DASH_9   = 2258;
 
    
    static public final short RM_SUB_LME_CALENDER_SYMBOL    =   2276;

    static public final short RM_ADD_DBOOK_AT_BEST = 2277;

    static public final short RM_DEL_DBOOK_AT_BEST = 2278;

    static public final short RM_FORWARD_HTTP_REQUEST = 2279;

    /**
     * Like SUB_KICKOFF_USER_ACK, this takes a number from the 22xx run, between 2279 and 2281.
     */
    static public final short SUB_USER_REQUEST_ADDITIONAL_DATA = 2280;

    static public final short RM_REFRESH_A_SYMBOL = 2281;
    static public final short RM_CLEAR_ROUTER_CACHE = 2282;
    static public final short RM_REFRESH_OPT_CHAIN_CACHE = 2283;
    static public final short RM_SPECIAL_SDK_REPORT = 2295;
    static public final short RM_ADD_OPTSYMBOL_ORPHAN = 2298;
    static public final short RM_REF_OPT_SYMBOL_NO_RIGHTS_ORPHAN = 2299;
    static public final short RM_SAPI_AUTHORIZE = 2302;
    static public final short RM_SAPI_AUTHORIZE_SECONDARY = 2303;

    /**
     * This block continues the 1234..1277 sequence declared below it, together with
     * RM_GET_LIST_OF_CS_FIELDS_WCOLOR = 1281. Declaration order here does not follow numeric
     * order.
     */
    static public final short RM_ADDS_SYMBOL_64      = 1283;
    static public final short RM_ADD_SYMBOL_64       = 1284;
    static public final short RM_ADD_CSF_SYMS_LIST_LOC2 = 1285;
    static public final short RM_ADD_CSF_USERSYMS_LIST_LOC2 = 1286;
    static public final short RM_RES_STRING          = 1287;
    static public final short RM_RES_STRING_LOC      = 1288;
    static public final short RM_RES_OPTSTRING       = 1289;
    static public final short RM_SEND_CLIENT_VERSION_STRING = 1290;

    /**
     * This starts the 1234..1277 run of news field, revision filter and CS field codes. Values
     * skipped inside it include 1246, 1264, 1274 and 1275.
     */
    static public final short RM_FORMAT_SUB_NEWS_FIELD = 1234;
    static public final short RM_FORMAT_REF_NEWS_FIELD = 1235;
    static public final short RM_FORMAT_SUB_NEWS_FIELD_LOC = 1236;
    static public final short RM_FORMAT_REF_NEWS_FIELD_LOC = 1237;
    static public final short RM_ADDS_NEWS_FIELD_LOC = 1238;
    static public final short RM_REFS_NEWS_FIELD_LOC = 1239;
    static public final short RM_ADD_NEWS_FIELD_LOC  = 1240;
    static public final short RM_DEL_NEWS_FIELD_LOC  = 1241;
    static public final short RM_REF_NEWS_FIELD_LOC  = 1242;
    static public final short RM_ADDS_NEWS_FIELDS    = 1243;
    static public final short RM_ADD_NEWS_FIELDS     = 1244;
    static public final short RM_REFS_NEWS_FIELDS    = 1245;
    static public final short RM_DEL_NEWS_FIELDS     = 1247;
    static public final short RM_ADD_SYMBOL_LOC      = 1248;
    static public final short RM_ADD_SYMBOLS_LOC     = 1249;
    static public final short RM_ADD_REV_FILTER      = 1250;
    static public final short RM_REF_REV_FILTER      = 1251;
    static public final short RM_DEL_REV_FILTER      = 1252;
    static public final short RM_ADDS_REV_FILTER     = 1253;
    static public final short RM_REFS_REV_FILTER     = 1254;
    static public final short RM_ADD_REV_FILTERS     = 1255;
    static public final short RM_REF_REV_FILTERS     = 1256;
    static public final short RM_DEL_REV_FILTERS     = 1257;
    static public final short RM_DELS_REV_FILTER     = 1258;
    static public final short RM_ADD_REV_FILTER_LOC  = 1259;
    static public final short RM_ADD_DBOOK_LOC       = 1260;
    static public final short RM_DEL_REV_FILTER_LOC  = 1262;
    static public final short RM_SERVICE_AVAILABLE   = 1263;
    static public final short RM_ADD_CSF_SYMS_LIST   = 1265;
    static public final short RM_DEL_CSF_SYMS_LIST   = 1266;
    static public final short RM_REFS_CS_FIELD       = 1267;
    static public final short RM_ADDS_CSF_FIELDS     = 1268;
    static public final short RM_DELS_CSF_FIELDS     = 1269;
    /**
     * 1281 is declared between 1269 and 1270, ahead of the 1283..1290 codes declared above.
     */
    static public final short RM_GET_LIST_OF_CS_FIELDS_WCOLOR = 1281;
    static public final short RM_REF_CS_FIELD_LOC    = 1270;
    static public final short RM_ADD_CSF_SYMS_LIST_LOC = 1271;
    static public final short RM_ADD_CSF_FIELD_LOC   = 1272;
    static public final short RM_GET_LIST_OF_CS_FIELDS_WWIN = 1273;
    static public final short RM_DEL_OI              = 1276;
    static public final short RM_ADDS_OI             = 1277;

    /////////////////////////////////////////////////////////////////////////////
    // LOGIN FUNCTIONS
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_AUTHENTICATE_USER    = 200;
	static public final short SUB_RELEASE_USER         = 201;
    static public final short SUB_AUTHENTICATE_OBJECT  = 202;


 ////////////////////////////////////////////
 // Used when switching servers
 ////////////////////////////////////////////

static public final short SUB_GET_MULTI_SERVER_TYPE  = 435;

 //////////////////////////////////////////////////////////////////////////////////////
 // Issue a request to list all users
 ////////////////////////////////////////////////////////////////////
 static public final short SUB_GET_FEATURE_USER_LIST = 962;


 /////////////////////////////////////////////////////////////////////////////
 // USER RIGHTS
 /////////////////////////////////////////////////////////////////////////////
 static public final short SUB_CHECK_CURRENT_USER_RIGHTS = 965;

 static public final short SUB_GET_CURRENT_USER_RIGHTS   = 967;

static public final short SUB_ADD_CURRENT_USER_RIGHTS   = 968; // adds rights to the session
static public final short SUB_DEL_CURRENT_USER_RIGHTS   = 969; // deletes rights from the session
 ///////////////////////////////////////////////////////////////////
 // request ID to use when the routerid has timed out
 static public final short SUB_CLEAR_USER_ID_CACHE = 973;

 ////////////////////////////////////////////////////////////////////
 // used for Authenticating samls
 static public final short SUB_AUTHENTICATE_MOBILE_SAML = 978;

	// add_custom to the list of custom/logons
static public final short SUB_ADD_CUSTOM           = 204;
static public final short SUB_DELETE_CUSTOM        = 205;
static public final short SUB_FIND_CUSTOM          = 206;
	// get the custom
static public final short SUB_GET_CUSTOM           = 207;
	// get the list of custom / domains
static public final short SUB_GET_ALLCUS_DOMAIN    = 208;
static public final short SUB_GET_CUSLIST_USER     = 209;
	// statistics
static public final short SUB_SERVERSTATS          = 210;
static public final short SUB_SET_SERVERSTATS      = 211;
static public final short SUB_SET_USERSTATS        = 212;
static public final short SUB_SET_THREADSTATS      = 213;
static public final short SUB_SET_EXCHSTATS        = 214;
static public final short SUB_SET_DATAFEEDSTATS    = 215;

	// domains
static public final short SUB_CREATE_DOMAIN        = 300;
static public final short SUB_MODIFY_DOMAIN        = 301;
static public final short SUB_DELETE_DOMAIN        = 302;
static public final short SUB_GET_DOMAIN           = 303;
static public final short SUB_GET_DOMAIN_SORTED    = 304;
static public final short SUB_GET_ALL_DOMAIN       = 305;
static public final short SUB_ENABLE_DOMAIN        = 306;
static public final short SUB_DISABLE_DOMAIN       = 307;

	// servers
static public final short SUB_CREATE_SERVER        = 400;
static public final short SUB_MODIFY_SERVER        = 401;
static public final short SUB_DELETE_SERVER        = 402;
static public final short SUB_GET_SERVER           = 403;
static public final short SUB_GET_SERVER_SORTED    = 404;
static public final short SUB_GET_ALLSRVR_DOMAIN   = 405;
static public final short SUB_GET_SERVER_TYPE      = 406;
static public final short SUB_GET_SERVER_FILTER    = 407;
static public final short SUB_ADD_SERVER_FILTER    = 408;
static public final short SUB_DEL_SERVER_FILTER    = 409;
static public final short SUB_ENABLE_SERVER        = 410;
static public final short SUB_DISABLE_SERVER       = 411;
static public final short SUB_SET_SERVER_DATAFEED  = 412;
static public final short SUB_GET_SERVER_DATAFEED  = 413;
static public final short SUB_DEL_SERVER_DATAFEED  = 414;
static public final short SUB_SET_SERVER_EXCHANGE  = 415;
static public final short SUB_GET_SERVER_EXCHANGE  = 416;
static public final short SUB_ADD_SRVR_FLTERLIST   = 417;
static public final short SUB_DEL_SRVR_FLTERLIST   = 418;
static public final short SUB_GET_SRVR_FLTERLIST   = 419;
static public final short SUB_DEACTIVATE_SERVER    = 420;
static public final short SUB_ACTIVATE_SERVER      = 421;
static public final short SUB_SET_SERVER_ACTIVE    = 422;
static public final short SUB_CLEAR_SERVER_ACTIVE  = 423;

/**
 * 431 and 480 are declared before 424..430. The server codes shown cover 400..431, plus 435 and
 * 480.
 */
static public final short SUB_CONNECT_SERVER			= 431;
static public final short SUB_GET_IP_ADDRESSES 		= 480;

 static public final short SUB_GET_SERVER_TYPE_OR_REM = 424;
 static public final short SUB_GET_SERVICE_CONTAINER_REQUEST = 425;            // get the service containers for this service
 static public final short SUB_GET_SERVICE_REQUEST = 426;
 static public final short SUB_SET_SERVER_DISABLE = 427;
 static public final short SUB_CLEAR_SERVER_DISABLE = 428;

 static public final short SUB_GET_SERVERLIST = 429;                            // get list of servers for the current service
 static public final short SUB_GET_DISABLED_STATUS = 430;

	// user invoked requests
	//////////////////////////////////////////////////////////////////
	// add user
	static public final short SUB_CREATE_USER          = 500;
	// modify user
	static public final short SUB_MODIFY_USER          = 501;
	// delete user
	static public final short SUB_DELETE_USER          = 502;
	// get user (returns userName)
	static public final short SUB_GET_USER             = 503;
	static public final short SUB_GET_USER_SORTED      = 504;
	// get user info
	static public final short SUB_GET_USER_INFO        = 520;
	// all the domains of all the users within the domain
	static public final short SUB_GET_ALLUSER_DOMAIN   = 505;
	// domain licenses
	static public final short SUB_GET_DOMAIN_LICENSES  = 308;
	static public final short SUB_MODIFY_LICENSES      = 309;
	// get user filter
	static public final short SUB_GET_USER_FILTER      = 506;
	// get list of filters (names/filter type) for current user:group
	static public final short SUB_GET_USER_FLTERLIST   = 516;
	// get list of groups for current user
	static public final short SUB_GET_USER_GROUPLIST   = 517;
	// get the list of the current domain's users
	static public final short SUB_GET_USERLIST         = 521;
	// add a new file to user:group's list
	static public final short SUB_ADD_USER_FILTER      = 507;
	// get the groups of a user
	static public final short SUB_GET_USER_GROUP       = 509;
	// add a user to a group
	static public final short SUB_ADD_USER_GROUP       = 510;
	// delete a user from a group
	static public final short SUB_DEL_USER_GROUP       = 511;
	// delete file from user:group's list
	static public final short SUB_DEL_USER_FILTER      = 508;
	// add a user filename to many nodes and many users
	static public final short SUB_ADD_USER_FLTERLIST   = 514;
	// delete a user filename from many nodes and many users
	static public final short SUB_DEL_USER_FLTERLIST   = 515;

	// kickoff user
	static public final short SUB_LOGOFF_USER          = 522;
	// enable user
	static public final short SUB_ENABLE_USER          = 512;
	// disable user
	static public final short SUB_DISABLE_USER         = 513;
	// set user password
	static public final short SUB_CHANGE_PASSWORD      = 518;
	static public final short SUB_CHANGE_ENCODED_PASSWORD = 523;
	// effective user rights
	static public final short SUB_USER_EFFRIGHTS       = 519;
	static public final short SUB_GET_VALID_USERLIST = 533;
	// disclaimers
	static public final short SUB_DISCLAIMER_ACCEPTED  = 524;
	static public final short SUB_RETRIEVE_DISCLAIMER  = 525;
	static public final short SUB_AVAILABLE_DISCLAIMERS = 526;
	static public final short SUB_GET_SETTLEMENT_DATE  = 531;
	static public final short SUB_SEND_IP_FLAG = 550;
    static public final short SUB_PUSH_USER_STRING = 551;

    /**
     * These are the only codes here above 10000. A short holds at most 32767, so a larger code
     * would need a wider type or a cast.
     */
    static public final short SUB_GET_CAMPAIGNS_FOR_USER                = 22800;
    static public final short SUB_SET_CAMPAIGN_VIEWED                   = 22801;

    /**
     * Campaign codes run from 2530 to 2539 in steps of one. They are separate from the 22800 and
     * 22801 campaign requests above.
     */
    static public final short SUB_CAMPAIGN_USER_CAMPAIGN_START          = 2530;
    static public final short SUB_CAMPAIGN_USER_CAMPAIGN_STOP           = 2531;
    static public final short SUB_CAMPAIGN_CAMPAIGN_ID                  = 2532;
    static public final short SUB_CAMPAIGN_PAGE_NUMBER                  = 2533;
    static public final short SUB_CAMPAIGN_PAGE_NAME                    = 2534;
    static public final short SUB_CAMPAIGN_PAGE_TITLE                   = 2535;
    static public final short SUB_CAMPAIGN_PAGE_PARAGRAPH               = 2536;
    static public final short SUB_CAMPAIGN_PAGE_IMAGE                   = 2537;
    static public final short SUB_AMPAIGN_TEMPLATE_DATA                 = 2538;
    static public final short SUB_CAMPAIGN_FEATURE_TYPE                 = 2539;

	// groups
	static public final short SUB_CREATE_GROUP         = 600;
	static public final short SUB_MODIFY_GROUP         = 601;
	static public final short SUB_DELETE_GROUP         = 602;
	static public final short SUB_GET_GROUP            = 603;
	static public final short SUB_GET_GROUP_SORTED     = 604;
	static public final short SUB_GET_ALLGROUP_DOMAIN  = 605;
	static public final short SUB_GET_GROUP_FILTER     = 606;
	static public final short SUB_ADD_GROUP_FILTER     = 607;
	static public final short SUB_DEL_GROUP_FILTER     = 608;
	static public final short SUB_GET_GROUP_USER       = 609;
	static public final short SUB_ADD_GROUP_USER       = 610;
	static public final short SUB_DEL_GROUP_USER       = 611;
	static public final short SUB_ENABLE_GROUP         = 612;
	static public final short SUB_DISABLE_GROUP        = 613;
	static public final short SUB_ADD_GROUP_USERLIST   = 614;
	static public final short SUB_DEL_GROUP_USERLIST   = 615;
	static public final short SUB_GET_GROUP_USERLIST   = 616;
	static public final short SUB_ADD_GROUP_FLTERLIST  = 617;
	static public final short SUB_DEL_GROUP_FLTERLIST  = 618;
	static public final short SUB_GET_GROUP_FLTERLIST  = 619;

	// filters
	static public final short SUB_CREATE_FILTER        = 700;
	static public final short SUB_MODIFY_FILTER        = 701;
	static public final short SUB_DELETE_FILTER        = 702;
	static public final short SUB_GET_FILTER           = 703;
	static public final short SUB_GET_FILTER_SORTED    = 704;
	static public final short SUB_GET_ALLFLTR_DOMAIN   = 705;

}
