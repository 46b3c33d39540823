/*
 * Defines the numeric codes used by the lightweight updater protocol. These cover packet and frame
 * types, server-type groups and their range bounds, message (sub) codes, field tags, version
 * bytes, and error codes grouped in numeric bands. ServerWritePacket maps group and message
 * numbers back to names by reflecting over these fields. That makes the ST_, SUB_ and RM_ prefixes
 * lookup keys, so renaming or re-prefixing a field changes what send logging prints. Apart from
 * NERR_LOGIN_SUCCESS, every value is a compile-time constant.
 */
package com.rentazo.updater.lightweight;

public class ServerConstants 
{
	/**
	 * Negative, unlike every other code here, so it cannot collide with any of them when compared
	 * as a plain int.
	 */
	public static final int		PACKET_BOUNDARY_FLAG =			-1161908034;

	public static final int		MAX_NAME_SIZE =					64;

	public static final int		PT_UPDATE =						1;
	public static final int 	PT_RESPONSE =					2;
	public static final int 	PT_MESSAGE =					3;

	public static final int 	PT_COMP_UPDATE =				4;
	
	public static final int 	FT_COMPRESSED_RESPONSE =		31;

	public static final int		PP_HEART_BEAT =					3;
	public static final int		PP_RESPONSE =					20;
	
	/**
	 * ServerWritePacket names a group by the first ST_ field with the same value, and the range
	 * bounds below also count. A value shared by two ST_ fields, such as 10 (ST_AUTH and
	 * ST_FIRST_INTERN_MD_SERVER) or 1000 (ST_FIRST_OE_SERVER and ST_OEROUTER), is reported under
	 * whichever one reflection returns first.
	 */
	public static final short	ST_NONE =						0;
	public static final short	ST_AUTH =						10;
	public static final short	ST_ROUTER =						11;
	public static final short	ST_FRAMEWORK =					34;
	public static final short	ST_MulticastMultiplex = 		36;
	public static final short	ST_RDLS =						38;
	public static final short	ST_ADMIN_REMOTE =				41;
	public static final short	ST_ADMIN =						42;
	public static final short	ST_REQUEST_LOAD_TEST =			43;
	public static final short	ST_UPDATE_LOAD_TEST =			44;
	public static final short	ST_JSF_CLIENT =					45;
	public static final short	ST_JSF_CLIENT_SELECTOR =		46;
	public static final short	ST_FUNDAMENTALQUOTE =			50;
	public static final short	ST_TEE_SELECTOR =				51;
	public static final short	ST_UPDATE = 					68;
	/**
	 * Group range bounds are internal 10 to 500, external 501 to 600, and 1000 to 2000. The typed
	 * ST_ values above, 10 through 68, all fall in the first range.
	 */
	public static final short	ST_FIRST_INTERN_MD_SERVER = 	10;
	public static final short	ST_LAST_INTERN_MD_SERVER =		500;
	public static final short	ST_FIRST_EXTERN_MD_SERVER = 	501;
	public static final short	ST_LAST_EXTERN_MD_SERVER =		600;
	public static final short	ST_FIRST_OE_SERVER =			1000;
	public static final short 	ST_LAST_OE_SERVER =				2000;
	public static final short	ST_OEROUTER =					1000;

	/**
	 * Tags are grouped as _START and _STOP pairs with item tags between them. The numbers are not
	 * contiguous within a group: AUTHSERVERDESC (373), AUTHSERVERISDISABLED (374) and
	 * AUTHSERVERSUBTYPEDESC (385) lie apart from the 380 to 389 run, so code must match tags by
	 * value and not by offset.
	 */
	public static final int 	AUTHSERVERLIST_START =			380;
	public static final int 	AUTHSERVERLIST_STOP =			381;
	public static final int 	AUTHSERVERNAME =				382;
	public static final int 	AUTHSERVERDOMAINNAME =			383;
	public static final int 	AUTHSERVERSUBTYPE =				384;
	public static final int 	AUTHSERVERDESC =				373;
	public static final int 	AUTHSERVERISDISABLED =			374;
	public static final int 	AUTHSERVERISACTIVE =			386;
	public static final int 	AUTHSERVERJMXPORT =				387;
	public static final int 	AUTHSERVER_ENCODE_START =		388;
	public static final int 	AUTHSERVER_ENCODE_STOP =		389;

	public static final int 	AUTHSERVERSUBTYPEDESC =			385;
	public static final int 	AUTHUSERLIST_START =			390;
	public static final int 	AUTHUSERLIST_STOP =				391;
	public static final int 	AUTHUSERNAME =					392;
	public static final int 	AUTHUSERDOMAINNAME =			393;
	public static final int 	AUTHFIRSTNAME =					394;
	public static final int 	AUTHLASTNAME =					395;
	public static final int 	AUTHUSERDESC =					396;
	public static final int 	AUTHUSER_ENCODE_START =			397;
	public static final int 	AUTHUSER_ENCODE_STOP =			398;
	public static final int 	AUTHROUTERSUBID =				399;
	public static final int 	AUTHUSERID =					490;
	public static final int 	AUTHUSERIP =					491;
	public static final int 	AUTHUSERROUTER =				492;

	public static final int 	EXCHANGE_START =				16;
	public static final int 	EXCHANGE_ID_CODE_NAME =			17;
	public static final int 	EXCHANGE_STOP =					18;

	public static final int 	DOMESTIC_DEPTH_DISTRIBUTION_START =	600;
	public static final int 	DOMESTIC_DEPTH_DISTRIBUTION =		601;
	public static final int 	DOMESTIC_DEPTH_DISTRIBUTION_STOP =	602;

	public static final int 	OPTION_TICK_QUEUE_SIZE_START =			510;
	public static final int 	OPTION_TICK_QUEUE_SIZE =				511;
	public static final int 	OPTION_TICK_QUEUE_SIZE_STOP =			512;
	public static final int 	DBOOK_SEND_QUEUE_SIZE_START =			520;
	public static final int 	DBOOK_SEND_QUEUE_SIZE =					521;
	public static final int 	DBOOK_MAX_SEND_QUEUE_SIZE =				522;
	public static final int 	DBOOK_SEND_QUEUE_SIZE_STOP =			523;

	/**
	 * Unlike the short ST_ fields above, this one is an int, and it shares 201 with
	 * SUB_RELEASE_USER. Group lookup accepts it for 201. Message lookup passes over it because it
	 * lacks the SUB_ or RM_ prefix and finds SUB_RELEASE_USER instead.
	 */
	public static final int		ST_IDEALINK =					201;
	/**
	 * Message codes share one numeric space with the SUB_ bounds below. Message 1, for example,
	 * matches both SUB_STAYALIVE and SUB_SERVER_FIRST and is logged under whichever reflection
	 * returns first.
	 */
	public static final short	SUB_STAYALIVE =					 1;
	public static final short 	SUB_LOGIN = 					 2;
	public static final short 	SUB_LOGIN_NON_AUTH = 			 4;
	public static final short 	SUB_LOGIN_CLIENT_NON_AUTH = 	 5;

	/**
	 * Stored as bytes, so each version part must stay within -128 to 127.
	 */
	public static final byte	MAJOR_VERSION =					4;
	public static final byte	INTERIM_VERSION =				1;
	public static final byte	MINOR_VERSION =					 0;
	public static final byte	BUILD_VERSION =					40;
	public static final byte	SERVER_BUILD_VERSION =			40;
	public static final byte	PACKET_VERSION1 =				39;
	public static final byte	PACKET_VERSION2 =				0;
	public static final byte	BUILD_TYPE1 =					1;
	public static final byte	BUILD_TYPE2 =					0;

	/**
	 * Message code bounds are custom 100 to 8000 and server 1 to 8000. The file, version and
	 * package requests (6901 to 6917), the RM_ codes (1263 to 1269) and the authentication codes
	 * (200 to 202) all sit inside both ranges.
	 */
	public static final short 	SUB_CUSTOM_FIRST = 100;
	public static final short 	SUB_CUSTOM_LAST = 8000;
	public static final short 	SUB_SERVER_FIRST = 1;
	public static final short 	SUB_SERVER_LAST = 8000;
	public static final short 	SUB_GET_FILE = 6901;
	public static final short 	SUB_GET_FILE_INFO = 6902;
	public static final short 	SUB_REQ_CLIENT_VERSION = 6906;
	public static final short 	SUB_GET_PACKAGES = 6917;

	public static final short	RM_SERVICE_AVAILABLE = 			1263;
	public static final short 	RM_GET_LIST_OF_CS_FIELDS = 		1264;
	public static final short 	RM_ADD_CSF_SYMS_LIST = 			1265;
	public static final short 	RM_DEL_CSF_SYMS_LIST = 			1266;
	public static final short 	RM_REFS_CS_FIELD = 				1267;
	public static final short 	RM_ADDS_CSF_FIELDS = 			1268;
	public static final short 	RM_DELS_CSF_FIELDS = 			1269;
	
	public static final short    SUB_AUTHENTICATE_USER =    200;
	public static final short    SUB_RELEASE_USER =         201;
	public static final short    SUB_AUTHENTICATE_OBJECT =  202;

	// Error Categories.
	public static final int     	NEO_DISCONNECTION= 					3;
	public static final int     	NEO_RECONNECTION =					4;

	public static final int     	NEO_RECONFAILURE =					5;
	public static final int 		NEO_USER_KICKEDOFF =				6;

	public static final int		NEO_SERVICE_AVAILABLE =				15;
	public static final int		NEO_SERVICE_NOT_AVAILABLE =			16;
	/**
	 * Success is 0 under two names. The other NERR_ codes fall in bands: general codes from 256
	 * (with NERR_INSUFFICIENT_DATA at 5379 outside that run), authentication codes from 4096,
	 * subscription and connection codes from 8192, and server codes from 12288.
	 */
	public static final int 		NERR_SUCCESS = 						0;
	public static final int 		NERR_NOERROR =						0;
	public static final int 		NERR_DB =							256;
	public static final int 		NERR_MEMORY =						257;
	public static final int 		NERR_INITIALIZE = 					258;
	public static final int 		NERR_NODATA =						259;
	public static final int 		NERR_INSUFFICIENT_SIZE =			260;
	public static final int 		NERR_UNSUPPORTED =					261;
	public static final int 		NERR_BAD_DATA_ENCAP =				262;
	public static final int 		NERR_INSUFFICIENT_DATA = 			5379;
	public static final int 		NERR_AUTH_USER_EXPIRED =			4096;
	public static final int 		NERR_AUTH_LICENSE_EXPIRED =			4097;
	public static final int 		NERR_AUTH_PASSWORD =				4098;
	public static final int 		NERR_AUTH_LICENSE =					4099;
	public static final int 		NERR_AUTH_NO_SERVER =				4100;
	public static final int 		NERR_AUTH_NO_DOMAIN =				4101;
	public static final int 		NERR_AUTH_NO_GROUP =				4102;
	public static final int 		NERR_AUTH_NO_USER =					4103;
	public static final int 		NERR_AUTH_NO_FILTER = 				4104;
	public static final int 		NERR_AUTH_NO_OBJECT = 				4105;
	public static final int 		NERR_AUTH_NO_CUSTOM = 				4106;
	public static final int 		NERR_AUTH_OBJECT_DISABLED =			4107;
	public static final int 		NERR_AUTH_OBJECT_TYPE = 			4108;
	public static final int 		NERR_AUTH_INVALID_DOMAIN =			4109;
	public static final int 		NERR_AUTH_RIGHTS =					4110; 
	public static final int 		NERR_AUTH_NOT_UNIQUE =				4111;	// login name not unique
	public static final int 		NERR_AUTH_USER_LOGGEDIN =			4112;	// user is already logged in
	public static final int 		NERR_AUTH_INTEGRITY =				4113;
	public static final int 		NERR_AUTH_ODBC =					4114;
	public static final int 		NERR_AUTH_WRONG_IP =				4115;
	public static final int 		NERR_AUTH_USER_NOT_LOGGEDIN =		4116;
	public static final int 		NERR_AUTH_NO_TRADER =				4117;
	
	public static final int	NERR_SUB_LOGIN_FAILED			= 8192;
	/**
	 * Private, so other classes cannot read it; a reflective getInt from ServerWritePacket throws
	 * and is swallowed there. No constant in this band uses 8211.
	 */
	private static final int  	NERR_SUB_LOGIN_SUCCESS			= 8193;
	public static final int	NERR_SUB_BADSOCKET			= 8194;
	public static final int	NERR_SUB_BADVERSION			= 8195;
	public static final int	NERR_SUB_NETWORKDOWN			= 8196;
	public static final int	NERR_SUB_NETWORKRESET			= 8197;
	public static final int	NERR_SUB_CONNECTIONABORTED	= 8198;
	public static final int	NERR_SUB_CONNECTIONRESET		= 8199;
	public static final int	NERR_SUB_CONNECTIONREFUSED	= 8200;
	public static final int	NERR_SUB_HOSTDOWN				= 8201;
	public static final int	NERR_SUB_HOSTUNREACHABLE		= 8202;
	public static final int	NERR_SUB_DUPLICATEUSER		= 8203;
	public static final int	NERR_SUB_REQUEST_TIMEDOUT =		8204;
	public static final int	NERR_SUB_REQUEST_SIZE =			8205;
	public static final int	NERR_SUB_RESPONSE_TIMEDOUT=		8206;
	public static final int	NERR_SUB_SERVICENOTFOUND =		8207;
	public static final int	NERR_SUB_CONNECTION =			8208;
	public static final int	NERR_SUB_INVALIDDATA =			8209;
	public static final int	NERR_SUB_INVALIDREQ =			8210;
	public static final int	NERR_SUB_SYMBOL_RESUBSCRIBED =	8212;
	public static final int	NERR_SUB_SYMBOLS_EXCEEDED =		8213;
	public static final int	NERR_SUB_BANDWIDTH_EXCEEDED =	8214;
	public static final int	NERR_SUB_RESPONSE_TOO_LARGE =	8215;
	public static final int    NERR_SUB_DECOMPRESSION_FAILURE =8216;

	public static final int	NERR_SRV_SERVERGOINGDOWN =		12288;
	public static final int	NERR_SRV_SERVERDOWN =			12289;
	public static final int	NERR_SRV_DATAFEEDDOWN =			12290;
	public static final int	NERR_SRV_USER_KICKEDOFF =		12291;
	public static final int	NERR_SRV_USER_MESSAGE =			12292;
	 
	/**
	 * Non-final, so this is a mutable static and not a compile-time constant. Its initializer
	 * first assigns 8193.
	 */
	public static int NERR_LOGIN_SUCCESS = 	NERR_SUB_LOGIN_SUCCESS;
	 
	 static
	 {
		 // Static initializers run in textual order, so this assignment runs after the field
		 // initializer. Once the class is loaded, NERR_LOGIN_SUCCESS reads 0, equal to
		 // NERR_SUCCESS, not 8193.
		 ServerConstants.NERR_LOGIN_SUCCESS = NERR_SUCCESS; 
	 }
		
}
