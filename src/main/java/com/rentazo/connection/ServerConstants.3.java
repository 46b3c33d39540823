package com.rentazo.connection;

/**
 * The ServerConstants class contains integer values for symbolic constants that can be used for decoupling
 * production code from the implementation-dependent integer values of the constants.
 */
public class ServerConstants {

    /**
     * SECCOD
     */
    public static final int PF_VALIDATOR_ID = 566;

    /**
     * atm id
     */
    public static final int PF_ATM_ID = 567;

    /**
     * environment id
     */
    public static final int PF_ENVIRONMENT = 568;

    /**
     * SIC;Segment Order Server;Segment;Trade Account IDs (,separated);
     */
    public static final int PF_SCOPE = 572;

    /**
     * JWT - for ping federate auth
     */
    public static final short SUB_GET_JWT_FROM_PING_FEDERATE = 989;

    /**
     * Service constants
     */
    public static final int NumberOfServices = 1;
    /**
     * The service ids run from 1 to 12 with no gaps, continuing from NumberOfServices.
     */
    public static final int ServiceStart         = 2;
    public static final int ServiceStop         = 3;
    public static final int ServiceType         = 4;
    public static final int Service             = 5;
    public static final int ServiceName         = 6;
    public static final int ServicePriority     = 7;
    public static final int ServiceClass     = 8;
    public static final int ServiceIpAddress    = 9;
    public static final int ServicePort         = 10;
    public static final int ServiceConnectionTimeout = 11;
    public static final int ServiceReconnectDelay = 12;
    
    /**
     * Exchange Status
     */
    public static final int EXCHANGE_OPEN_TIME = 200;
    public static final int EXCHANGE_CLOSE_TIME = 201;
    public static final int EXCHANGE_HOLIDAY_START = 202;
    public static final int EXCHANGE_HOLIDAY = 203;
    public static final int EXCHANGE_HOLIDAY_STOP = 204;
    public static final int EXCHANGE_LEVEL_START = 205;
    public static final int EXCHANGE_ID_LEVEL = 206;      // Also used in SymbolList messages
    public static final int EXCHANGE_LEVEL_STOP = 207;
    public static final int EXCHANGE_LOCAL_OPEN_TIME = 208;
    public static final int EXCHANGE_LOCAL_CLOSE_TIME = 209;
    /**
     * EXCHANGE_REGION is 801, outside 200 to 209. The exchange ids therefore do not form one
     * contiguous range, and no other id here uses 801.
     */
    public static final int EXCHANGE_REGION = 801;

    /**
     * Admin Info
     */
    public static final int ADMIN_START         = 210;
    public static final int ADMIN_STOP         = 211;
    public static final int ADMIN_NAME         = 212;
    public static final int ADMIN_DOMAIN     = 213;
    public static final int ADMIN_ADDR         = 214;
    public static final int ADMIN_PORT         = 215;
    public static final int ADMIN_BUILDTIME = 216;
    public static final int ADMIN_VERSION     = 217;
    public static final int ADMIN_STARTTIME = 218;
    public static final int ADMIN_SERVERTYPE = 219;

    /**
     * UserList Services
     */
    public static final int USERLIST_START         = 221;
    public static final int USERLIST_STOP         = 222;
    public static final int USER_ENCODE_START     = 223;
    public static final int USER_ENCODE_STOP     = 224;
    public static final int USERLIST_SUBID     = 225;
    public static final int USERLIST_SUBTYPE     = 226;
    public static final int USERLIST_NAME         = 227;
    public static final int USERLIST_DOMAIN     = 228;
    public static final int USERLIST_SYMBOLS     = 229;
    // 230 is kbytes per secon - deprecated
    public static final int USERLIST_KBPS         = 231;
    public static final int USERLIST_QBYTES     = 232;
    public static final int USERLIST_REQSPS     = 233;
    public static final int USERLIST_VERSION     = 234;
    public static final int USERLIST_TYPE         = 235;
    
    /**
     * These three ids, 236 to 238, follow the UserList ids directly.
     */
    public static final int RM_SERVER_ENCODE_STOP = 236;
    public static final int RM_USER_ENCODE_START = 237;
    public static final int RM_USER_ENCODE_STOP = 238;

    /**
     * ServiceList Services
     */
    public static final int SERVICELIST_START         = 241;
    public static final int SERVICELIST_STOP         = 242;
    public static final int SERVICE_ENCODE_START     = 243;
    public static final int SERVICE_ENCODE_STOP     = 244;
    public static final int SERVICELIST_TYPE     = 245;
    public static final int SERVICELIST_NAME     = 246;
    public static final int SERVICELIST_DOMAIN     = 247;
    public static final int SERVICELIST_RESPFAST     = 248;
    public static final int SERVICELIST_RESPSLOW     = 249;
    public static final int SERVICELIST_RESPTIME     = 250;
    public static final int SERVICELIST_KBPS         = 251;
    public static final int SERVICELIST_TICKSPS         = 252;
    public static final int SERVICELIST_REQSPS         = 253;
    public static final int SERVICELIST_SERVICE_ID     = 254;
    public static final int SERVICELIST_SERVICE_REGION     = 255;
    

    /**
    * ServerInfoLists
    */
    public static final int ADMINSTATS_MAXREQBYTES     = 257;
    public static final int ADMINSTATS_MAXSNDBYTES     = 258;

    /**
     * UserDetailList Services
     */
    public static final int USERDETAIL_START         = 261;
    public static final int USERDETAIL_STOP         = 262;
    public static final int USERDETAIL_IPADDR         = 263;
    public static final int USERDETAIL_PORT         = 264;
    public static final int USERDETAIL_DOMAIN         = 265;
    public static final int USERDETAIL_NAME         = 266;
    public static final int USERDETAIL_UPTIME         = 267;
    public static final int USERDETAIL_KBPS         = 268;
    public static final int USERDETAIL_TICKSPS         = 269;
    public static final int USERDETAIL_TICKQUESIZE     = 270;
    public static final int USERDETAIL_TICKQUEBYTES = 271;
    public static final int USERDETAIL_RESPQUESIZE     = 272;
    public static final int USERDETAIL_RESPQUEBYTES = 273;
    public static final int USERDETAIL_SYMBOLS         = 274;
    public static final int USERDETAIL_MARKETMAKERS = 275;
    public static final int USERDETAIL_FILTERS         = 276;
    public static final int USERDETAIL_NEWS         = 277;
    public static final int USERDETAIL_MAJORVERSION = 278;
    public static final int USERDETAIL_INTERVERSION = 279;
    public static final int USERDETAIL_MINORVERSION = 280;
    public static final int USERDETAIL_PACKETVERSION= 281;
    public static final int USERDETAIL_BUILDVERSION= 282;
    public static final int USERDETAIL_BUILDTYPE= 283;
    public static final int USERDETAIL_USERSUBID= 284;
    public static final int USERDETAIL_SYMBOLLIST_START = 285;
    public static final int USERDETAIL_SYMBOLLIST_STOP = 286;
    public static final int SYMBOL_ENCODE_START = 287;
    public static final int SYMBOL_ENCODE_STOP = 288;
    public static final int USERDETAIL_SYMBOL_EXCHANGE = 289;
    public static final int USERDETAIL_SYMBOL_NAME = 290;
    public static final int USERDETAIL_SYMBOL_CENTER = 291;
    public static final int USERDETAIL_MARKETMAKERLIST_START = 292;
    public static final int USERDETAIL_MARKETMAKERLIST_STOP = 293;
    public static final int MARKETMAKER_ENCODE_START = 294;
    public static final int MARKETMAKER_ENCODE_STOP = 295;
    public static final int USERDETAIL_MARKETMAKER_EXCHANGE = 296;
    public static final int USERDETAIL_MARKETMAKER_NAME = 297;
    public static final int USERDETAIL_MARKETMAKER_CENTER = 298;
    public static final int USERDETAIL_DEPTHOFBOOKLIST_START = 299;
    public static final int USERDETAIL_DEPTHOFBOOKLIST_STOP = 300;
    public static final int DEPTHOFBOOK_ENCODE_START = 301;
    public static final int DEPTHOFBOOK_ENCODE_STOP = 302;
    public static final int USERDETAIL_DEPTHOFBOOK_EXCHANGE = 303;
    public static final int USERDETAIL_DEPTHOFBOOK_NAME = 304;
    public static final int USERDETAIL_DEPTHOFBOOK_CENTER = 305;
    public static final int USERDETAIL_FILTERLIST_START = 306;
    public static final int USERDETAIL_FILTERLIST_STOP = 307;
    public static final int FILTER_ENCODE_START = 308;
    public static final int FILTER_ENCODE_STOP = 309;
    public static final int USERDETAIL_FILTER_SUBID = 310;
    /**
     * EXCHANGE_ENCODE_START and EXCHANGE_ENCODE_STOP follow at 312 and 313, inside the filter ids
     * 306 to 316.
     */
    public static final int USERDETAIL_EXCHANGE_NAME = 311;
    public static final int EXCHANGE_ENCODE_START = 312;
    public static final int EXCHANGE_ENCODE_STOP = 313;
    public static final int USERDETAIL_FILTER_SUBNAME = 314;
    public static final int USERDETAIL_FILTERNAMELIST_START = 315;
    /**
     * The START name is spelled FILTERNAMELIST and this STOP name is spelled FILTERNAME_LIST, so
     * search for both spellings when tracing the pair.
     */
    public static final int USERDETAIL_FILTERNAME_LIST_STOP = 316;
    public static final int USERDETAIL_ORDERIMBALANCELIST_START = 317;
    public static final int USERDETAIL_ORDERIMBALANCELIST_STOP = 318;
    public static final int ORDERIMBALANCE_ENCODE_START = 319;
    public static final int ORDERIMBALANCE_ENCODE_STOP = 320;
    public static final int ORDERIMBALANCE_EXCHANGE = 321;
    public static final int ORDERIMBALANCE_NAME = 322;
    public static final int ORDERIMBALANCE_CENTER = 323;
    public static final int USERDETAIL_HISTFIELDLIST_START = 324;
    public static final int USERDETAIL_HISTFIELDLIST_STOP = 325;
    public static final int HISTFIELD_ENCODE_START = 326;
    public static final int HISTFIELD_ENCODE_STOP = 327;
    public static final int USERDETAIL_HISTFIELD_FIELD_ID = 328;
    public static final int USERDETAIL_HISTFIELD_SYMBOL_NAME = 329;
    public static final int USERDETAIL_CSF_AUTOBYSYMS_START = 330;
    public static final int USERDETAIL_CSF_AUTOBYSYMS_STOP = 331;
    public static final int AUTOBYSYMS_ENCODE_START = 332;
    public static final int AUTOBYSYMS_ENCODE_STOP = 333;
    public static final int AUTOBYSYMS_FIELD_ID = 334;
    public static final int AUTOBYSYMS_DOMAIN_NAME = 335;
    public static final int AUTOBYSYMS_SYMBOL_NAME = 336;
    public static final int AUTOBYSYMS_SYMBOL_EXCHANGE = 337;
    public static final int USERDETAIL_CSF_AUTOBYFIELDS_START = 338;
    /**
     * This STOP name has no CSF_ while its START at 338 does. The same is true of
     * USERDETAIL_AUTOBYUSERFIELDS_STOP at 346.
     */
    public static final int USERDETAIL_AUTOBYFIELDS_STOP = 339;
    public static final int AUTOBYFIELDS_ENCODE_START = 340;
    public static final int AUTOBYFIELDS_ENCODE_STOP = 341;
    public static final int AUTOBYFIELDS_FIELD_ID = 342;
    public static final int AUTOBYFIELDS_DOMAIN_NAME = 343;
    public static final int USERDETAIL_CSF_AUTOBYUSERFIELDS_START = 344;
    /**
     * AUTOBYUSERFIELDS_FIELD_ID at 345 sits between its START at 344 and STOP at 346. This list
     * declares no ENCODE_START or ENCODE_STOP pair.
     */
    public static final int AUTOBYUSERFIELDS_FIELD_ID = 345;
    public static final int USERDETAIL_AUTOBYUSERFIELDS_STOP = 346;

    /**
     * 347 to 350 are also ADMINSTATS_AVEREQBYTES through ADMINSTATS_AVERESTICKS, so these four ids
     * only mean UserDetail fields within a UserDetail message.
     */
    public static final int USERDETAIL_SECONDARY_DESCRIPTION = 347;
    public static final int USERDETAIL_SYMBOL_EXCHANGE_EXT = 348;
    public static final int USERDETAIL_DEPTHOFBOOK_EXCHANGE_EXT = 349;
    public static final int USERDETAIL_ORDERIMBALANCE_EXCHANGE_EXT = 350;
    /**
     * Each UserDetail list gets its count id in the 1300 to 1309 run rather than next to its START
     * and STOP pair. Any new count id must avoid values already used here.
     */
    public static final int USERDETAIL_SYMBOL_LIST_COUNT = 1300;
    public static final int USERDETAIL_DOB_LIST_COUNT = 1301;
    public static final int USERDETAIL_HISTFIELD_COUNT = 1302;
    public static final int USERDETAIL_EXCHANGE_LIST_COUNT = 1303;
    public static final int USERDETAIL_FILTER_NAME_LIST_COUNT = 1304;
    public static final int USERDETAIL_FILTERID_LIST_COUNT = 1305;
    public static final int USERDETAIL_ORDERIMBALANCE_LIST_COUNT = 1306;
    public static final int USERDETAIL_AUTOBYSYM_LIST_COUNT   = 1307;
    public static final int USERDETAIL_AUTOBYFIELD_LIST_COUNT = 1308;
    public static final int USERDETAIL_AUTOBYUSER_LIST_COUNT  = 1309;
    
    /**
     * In the option-best list the count id, 1350, comes before START and STOP. The issuer list
     * below puts its count, 2126, last.
     */
    public static final int USERDETAIL_OPTIONBEST_LIST_COUNT = 1350;
    public static final int USERDETAIL_OPTIONBEST_LIST_START = 1351;
    public static final int USERDETAIL_OPTIONBEST_LIST_STOP = 1352;
    public static final int OPTIONBEST_ENCODE_START = 1353;
    public static final int OPTIONBEST_ENCODE_STOP = 1354;
    public static final int USERDETAIL_OPTIONBEST_NAME = 1355;
    public static final int USERDETAIL_OPTIONBEST_EXCHANGE = 1356;
    public static final int USERDETAIL_OPTIONBEST_CENTER = 1357;
    /**
     * The issuer list uses 2120 to 2126, with the count as the final value.
     */
    public static final int USERDETAIL_ISSUERLIST_START = 2120;
    public static final int USERDETAIL_ISSUERLIST_STOP = 2121;
    public static final int ISSUERLIST_ENCODE_START = 2122;
    public static final int ISSUERLIST_ENCODE_STOP = 2123;
    public static final int USERDETAIL_ISSUERLIST_EXCHANGE = 2124;
    public static final int USERDETAIL_ISSUERLIST_ROOT = 2125;
    public static final int USERDETAIL_ISSUERLIST_COUNT = 2126;
    
    
    /**
     * ServiceDetailList Services
     */
    public static final int SERVICEDETAIL_ENCODE_START     = 321;
    public static final int SERVICEDETAIL_ENCODE_STOP     = 322;
    public static final int SERVICEDETAIL_IPADDR         = 323;
    public static final int SERVICEDETAIL_PORT             = 324;
    public static final int SERVICEDETAIL_DOMAIN         = 325;
    public static final int SERVICEDETAIL_NAME             = 326;
    public static final int SERVICEDETAIL_UPSECONDS     = 329;
    public static final int SERVICEDETAIL_KBYTES         = 330;
    public static final int SERVICEDETAIL_TICKS            = 331;
    public static final int SERVICEDETAIL_PACKETS         = 332;
    public static final int SERVICEDETAIL_CONN_ID         = 333;
    

    /**
    * AdminServerStats
    */
    public static final int ADMINSTATS_ENCODE_START     = 341;
    public static final int ADMINSTATS_ENCODE_STOP         = 342;
    public static final int ADMINSTATS_AVERECBYTES         = 343;
    public static final int ADMINSTATS_AVERECTICKS         = 344;
    public static final int ADMINSTATS_AVESNDBYTES         = 345;
    public static final int ADMINSTATS_AVESNDTICKS         = 346;
    public static final int ADMINSTATS_AVEREQBYTES         = 347;
    public static final int ADMINSTATS_AVEREQTICKS         = 348;
    public static final int ADMINSTATS_AVERESBYTES         = 349;
    public static final int ADMINSTATS_AVERESTICKS         = 350;
    public static final int ADMINSTATS_NUMSUBS             = 351;
    public static final int ADMINSTATS_NUMSYMS             = 352;
    public static final int ADMINSTATS_NUMREQSPS         = 353;
    public static final int ADMINSTATS_NUMREQS             = 354;
    public static final int ADMINSTATS_NUMMAINTICKSPS     = 355;
    public static final int ADMINSTATS_NUMTICKS         = 356;
    public static final int ADMINSTATS_UPTIME             = 357;
    public static final int ADMINSTATS_PACKETSIZE         = 358;
    public static final int ADMINSTATS_FLOGGING         = 359;
    public static final int ADMINSTATS_ISDISABLED         = 360;
    public static final int ADMINSTATS_CAN_INCOMING     = 361;
    public static final int ADMINSTATS_CAN_OUTGOING     = 362;
    public static final int ADMINSTATS_CAN_REQUESTS     = 363;
    public static final int ADMINSTATS_CAN_RESPONSES     = 364;

    /**
    * AuthServerList
    */
    public static final int AUTHSERVERLIST_START    = 380;
    public static final int AUTHSERVERLIST_STOP      = 381;
    public static final int AUTHSERVERNAME          = 382;
    public static final int AUTHSERVERDOMAINNAME  = 383;
    public static final int AUTHSERVERSUBTYPE      = 384;
    /**
     * AUTHSERVERDESC and AUTHSERVERISDISABLED lie at 373 and 374, below AUTHSERVERLIST_START. A
     * check that a value falls between 380 and 389 would miss them.
     */
    public static final int AUTHSERVERDESC          = 373;
    public static final int AUTHSERVERISDISABLED  = 374;
    public static final int AUTHSERVERISACTIVE      = 386;
    public static final int AUTHSERVERJMXPORT      = 387;
    public static final int AUTHSERVER_ENCODE_START = 388;
    public static final int AUTHSERVER_ENCODE_STOP = 389;
    /**
     * 385 fills the gap left between AUTHSERVERSUBTYPE and AUTHSERVERISACTIVE, so 380 to 389 are
     * all taken.
     */
    public static final int AUTHSERVERSUBTYPEDESC = 385;

    /**
    * AuthUserList
    */
    public static final int AUTHUSERLIST_START      = 390;
    public static final int AUTHUSERLIST_STOP      = 391;
    public static final int AUTHUSERNAME          = 392;
    public static final int AUTHUSERDOMAINNAME  = 393;
    public static final int AUTHFIRSTNAME          = 394;
    public static final int AUTHLASTNAME          = 395;
    public static final int AUTHUSERDESC          = 396;
    public static final int AUTHUSER_ENCODE_START   = 397;
    public static final int AUTHUSER_ENCODE_STOP  = 398;
    public static final int AUTHROUTERSUBID  = 399;
    /**
     * The AuthUser block continues at 490 to 493. Nothing in this class uses 400 to 489.
     */
    public static final int AUTHUSERID   = 490;
    public static final int AUTHUSERIP   = 491;
    public static final int AUTHUSERROUTER  = 492;
    public static final int AUTHUSERDISCRIMINATOR  = 493;

    /**
     * The CFD ids run from 500 to 555, with START and STOP pairs first and field ids from 508 on.
     */
    public static final int CFDMODIFYAGGR_START = 500;
    public static final int CFDMODIFYAGGR_STOP = 501;
    public static final int CFDMODIFYBROKER_START = 502;
    public static final int CFDMODIFYBROKER_STOP = 503;
    public static final int CFDUPDATESYMBOLLIST_START = 504;
    public static final int CFDUPDATESYMBOLLIST_STOP = 505;
    public static final int CFDUPDATEUSERLIST_START = 506;
    public static final int CFDUPDATEUSERLIST_STOP = 507;

    public static final int CFDAGGRGROUPNAME = 508;
    public static final int CFDDOMAINNAME = 509;
    public static final int CFDTICKER = 510;
    public static final int CFDEXCHANGE = 511;
    public static final int CFDCOMPANYNAME = 512;
    public static final int CFDUSERNAME = 513;
    public static final int CFDFIELDNUMBER = 514;
    public static final int CFDFIELD_ENCODE_START = 515;
    public static final int CFDFIELD_ENCODE_STOP = 516;
    public static final int CFDFIELDVALUESTRING = 517;
    public static final int CFDFIELDVALUEINT = 518;
    public static final int CFDFIELDVALUEBOOLEAN = 519;
    public static final int CFDFIELDVALUEDOUBLE = 520;
    public static final int CFDBROKERNAME = 521;
    public static final int CFDTYPE = 522;
    public static final int CFDCOUNTRY = 523;
    public static final int CFDPRICEBASE = 524;
    public static final int CFDSOURCE = 525;
    public static final int CFDCLEARUSER = 526;
    public static final int CFDADDUSER = 527;
    public static final int CFDDELETESYMBOL = 528;
    public static final int CFDADDSYMBOL = 529;
    public static final int CFDCLEARSYMBOLS = 530;
    public static final int CFDSTARTDATE = 531;
    public static final int CFDSTOPDATE = 532;
    /*same value as CFDSTOPDATE*/
    public static final int CFDENDDATE = 532;
    public static final int CFDMODIFIERNAME = 533;
    /**
     * CFDMODIFIERDOMAIN jumps to 544 after CFDMODIFIERNAME at 533. Nothing in this class uses 534
     * to 543.
     */
    public static final int CFDMODIFIERDOMAIN = 544;
    public static final int CFDMODIFYMULTI_START = 545;
    public static final int CFDMODIFYMULTI_STOP = 546;
    public static final int CFDFIELDVALUEDATE = 547;
    public static final int CFDFIELDVALUETIME = 548;
    public static final int CFDFIELDVALUEDATETIME = 549;
    public static final int CFDGROUPNUMBER = 550;
    public static final int CFDVALUEINDEX = 551;
    public static final int CFDTIMESTAMP = 552;
    public static final int CFDLASTUPDATE = 553;
    public static final int CFDSTARTFTPUPDATE = 554;
    public static final int CFDDELETEFLAG = 555;
    
    public static final int USER_CF_COMPANY_MATCH_REQUIRED = 559;
    public static final int USER_CF_REQUIRED_FIELD_ID = 560;
    public static final int USER_CF_REQUIRED_NON_EMPTY_FIELD_ID = 561;
    
    // security id tokens
    public static final int USER_ACCESS_TOKEN = 557;
    
    /**
     * 569 to 571 sit between the PF ids 566 to 568 and PF_SCOPE at 572. The run from 566 to 572
     * therefore mixes PF, SAPI and data provider ids.
     */
    public static final int SAPI_COMPANY = 569;
    public static final int DATA_PROVIDER_EXCHANGE_ID = 570;
    public static final int DATA_PROVIDER_ID = 571;
    
    /**
     * At 67, this id lies below every other range in this class and above the service ids 1 to 12.
     */
    public static final int PP_SAPI_CLIENT_DISCONNECT_MESSAGE = 67;   // pp=>p2p
    
    /**
     * Server info ids occupy 700 to 721. The set markers come first, at 700 to 703, and then the
     * per-server START and END at 704 and 705.
     */
    public static final int SERVER_INFO_SET_START = 700;
    public static final int SERVER_INFO_SET_STOP = 701;
    public static final int SERVER_INFO_SET_COUNT = 702;
    public static final int SERVER_INFO_SET_SI = 703;
    public static final int SERVER_INFO_START = 704;
    public static final int SERVER_INFO_END = 705;
    public static final int SERVER_INFO_ID = 706;
    public static final int SERVER_INFO_DOMAIN_ID = 707;
    public static final int SERVER_INFO_DOMAIN_NAME = 708;
    public static final int SERVER_INFO_NAME = 709;
    public static final int SERVER_INFO_TYPE = 710;
    public static final int SERVER_INFO_SUB_TYPE = 711;
    public static final int SERVER_INFO_TIER = 712;
    public static final int SERVER_INFO_PROTOCOLS = 713;
    public static final int SERVER_INFO_DESCRIPTION = 714;
    public static final int SERVER_INFO_SERIAL_NUMBER = 714;
    public static final int SERVER_INFO_IP_ADDRESS = 716;
    public static final int SERVER_INFO_IP_PORT = 717;
    public static final int SERVER_INFO_FLAGS = 718;
    public static final int SERVER_INFO_REGION = 719;
    public static final int SERVER_INFO_NUM_FILTERS = 720;
    public static final int SERVER_INFO_PRIORITY = 721;
    
    /**
     * The CFS field definition ids occupy 1850 to 1854, clear of every other range here.
     */
    public static final int CFS_FIELD_DEFS_START = 1850;
    public static final int CFS_FIELD_DEFS_STOP = 1851;
    public static final int CFS_FIELD_DEFS_COMPANY = 1852;
    public static final int CFS_FIELD_DEFS_ID_START = 1853;
    public static final int CFS_FIELD_DEFS_ID_END = 1854;

}
