package com.rentazo.fa.data.oe;

/**
 * OE message field ids and flag values: allocation options, user flags, user
 * security, shares, prices, commissions, account types, service ids, socket
 * states, action codes and completion status.
 */
public class OEMessageInfo
{
	
	// -------------------------------------------------------------------------
	public static final int bOE_ALLOC_OPTION_USE_CENTS_PER_CONTRACT = 553;
	/**
	 * Each commission mode is a triple: a b switch followed by a d minimum and a d default.
	 */
	public static final int dOE_ALLOC_OPTION_COMM_MIN_CENTS = 554;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_CENTS = 555;
	public static final int bOE_ALLOC_OPTION_USE_FLAT_PER_CONTRACT = 558;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_FLAT = 559;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_FLAT = 560;
	/**
	 * The basis-points triple sits at 874 to 876, outside the 553 to 567 run, so a scan over that
	 * range misses it.
	 */
	public static final int bOE_ALLOC_OPTION_USE_BASISPOINTS_PER_CONTRACT = 874;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_BASISPOINTS = 875;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_BASISPOINTS = 876;
	public static final int bOE_ALLOC_OPTION_USE_MISC_PER_CONTRACT = 563;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_MISC = 564;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_MISC = 565;
	
	public static final int dOE_ALLOC_OPTION_MINTOTAL = 566;
	public static final int dOE_ALLOC_OPTION_MAXTOTAL = 567;
	
	public static final int iOE_ALLOC_PRIMARY_ACCOUNT_COMPANY = 549;
	public static final int iOE_ALLOC_SECONDARY_ACCOUNT_COMPANY = 556;
	
	public static final int szOE_ALLOC_PRIMARY_COMPANY_NAME = 557;
	public static final int szOE_ALLOC_SECONDARY_COMPANY_NUMBER = 550;
	public static final int szOE_ALLOC_SECONDARY_COMPANY_NAME = 561;
	
	//NEW ALLOCATION OPTION VALUES for futures
	public static final int bOE_ALLOC_FUTURE_USE_CENTS_PER_CONTRACT = 1060;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_CENTS = 1061;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_CENTS = 1062;

	public static final int bOE_ALLOC_FUTURE_USE_FLAT_PER_CONTRACT = 1063;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_FLAT = 1064;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_FLAT = 1065;

	public static final int bOE_ALLOC_FUTURE_USE_MISC_PER_CONTRACT = 1066;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_MISC = 1067;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_MISC = 1068;
	
	public static final int bOE_ALLOC_FUTURE_USE_MINMAXTOTAL = 1069;
	public static final int dOE_ALLOC_FUTURE_MINTOTAL = 1070;
	public static final int dOE_ALLOC_FUTURE_MAXTOTAL = 1071;

	public static final int bOE_ALLOC_IS_IAP_ACCOUNT = 1248; //bool (T=true|F=false) 
	public static final int szOE_ALLOC_DEF_PAYREP = 1249; //string
	/**
	 * Same field id 1249 as szOE_ALLOC_DEF_PAYREP, so both names refer to one field. The two
	 * cannot appear as separate case labels in one switch.
	 */
	public static final int szOE_COMPANY_DEF_PAYREP= 1249; //string 
	
	public static final int OE_GET_PAYREP_LIST = 1292; 
	/**
	 * Sent repeatedly, one item per entry, so a reader must collect every occurrence rather than
	 * keep only the last.
	 */
	public static final int szOE_PAYREP_ITEM = 1293; //string multiple
	
	public static final int bOE_ALLOC_IS_GIVEUPACCOUNT = 1291; //boolean = if acount is a give up account
	// ------------------------------------------------------------
	public static final int dOE_GMI_PRICE = 1294; //price, channge for GMI

	// ------------------------------------------------------------
	public static final int bOE_WANT_ENCRYPTION = 126;
	public static final int mpiOE_SALT = 113;
	public static final int mpiOE_SALT_CHANGE = 65301;
	public static final int mpiOE_EVIDENCE = 114;
	public static final int osOE_SESSION_KEY = 65300;
	
	public static final int mpiOE_EXPONENTIAL = 115;
	public static final int mpiOE_MODULUS = 116;
	public static final int mpiOE_GENERATOR = 117;

	public static final int mpiOE_VERIFIER = 123;
	public static final int mpiOE_VERIFIER_OLD = 124;
	
	public static final int iOE_CIPHER = 118;
	
	/**
	 * A value of the iOE_CIPHER field, not a field id.
	 */
	public static final int OE_CIPHER_BLOWFISH = 1;
	
	public static final int iOE_HMAC = 119;
	
	/**
	 * A value of the iOE_HMAC field. It equals OE_CIPHER_BLOWFISH only by number, since the two
	 * fields are read apart.
	 */
	public static final int OE_HMAC_SHA1 = 1;
	
	
	//user specific flags
	@Deprecated
	public static final int iOE_USER_FLAGS = 121;
	/**
	 * The user flags reach bit 57 (OE_UFLAG_ALLOW_WHEEL_MANAGEMENT), so only this 64-bit field can
	 * carry the full set. The int field iOE_USER_FLAGS can hold no bit past 31.
	 */
	public static final int lOE_USER_FLAGS = 509;
	
	/**
	 * Each user flag name below owns one bit, combined with | and tested with &. The one exception
	 * is 0x0200, which two names share.
	 */
	public static final int OE_UFLAG_FORCE_VERIFY	= 0x00000001;
	public static final int OE_UFLAG_FORCE_PASSWD	= 0x00000002;
	public static final int OE_UFLAG_ALLOW_SELL		= 0x00000004;
	public static final int OE_UFLAG_SUPERVISOR		= 0x00000008;
	public static final int OE_UFLAG_SUPERUSER		= 0x00000010;
	public static final int OE_UFLAG_ALLOW_IOG		= 0x00000020;
	public static final int OE_UFLAG_NO_TRADING		= 0x00000040;
	public static final int OE_UFLAG_CHARGE_RETAILFEE	= 0x00000080;
	public static final int OE_UFLAG_CHARGE_INSTFEE		= 0x00000100;
	@Deprecated
	public static final int OE_UFLAG_CHARGE_IOGFLATFEE=0x0200;
	/**
	 * Shares bit 0x0200 with the deprecated OE_UFLAG_CHARGE_IOGFLATFEE. A test for either constant
	 * reads the same bit and cannot tell the two meanings apart.
	 */
	public static final int OE_UFLAG_ALLOW_CANCEL_STALE_ORDER=	0x0200;
	public static final int OE_UFLAG_CHARGE_IOGCPS	=0x0400;
	public static final int OE_UFLAG_ALLOW_ADMINRIGHTS	=			0x0800;
	public static final int OE_UFLAG_CLOSE_POS_ONLY=0x1000;
	public static final int OE_UFLAG_ALLOW_TRAILING	=									0x2000;
	public static final int OE_UFLAG_ALLOW_CLEARING	=									0x4000;
	public static final int OE_UFLAG_ALLOW_LIQUIDITY_VIEW	=						0x8000;
	public static final int OE_UFLAG_ALLOW_ALLOCATE_EDIT	=						0x10000;
	public static final int OE_UFLAG_ALLOW_STRATEGY_TRADING	=					0x20000;
	public static final int OE_UFLAG_SEND_HAZY_USERNAMES=0x40000;
	public static final int OE_UFLAG_ALLOW_HAZY_ACCESS	=0x80000;
	public static final int OE_UFLAG_ALL_HAZY_ACCOUNTS	=0x100000;
	/**
	 * Bit 21 (0x200000) carries no name here.
	 */
	public static final int OE_UFLAG_ALLOW_RESTRICTION_OVERRIDE	=0x400000;
	public static final int OE_UFLAG_ALLOW_COMMISSION_EDIT				=0x800000;	/* be able to edit commisions */
	public static final int OE_UFLAG_FORCE_SHORT_VERIFY					=0x1000000;	/* a special 2 digit verification (that's all they have to enter) */
	public static final int OE_UFLAG_SUB_ALLOC_DATA							=0x2000000;/* allow customer to see sub-allocation information */
	
	public static final int OE_UFLAG_ALLOW_DONEAWAY_MANIP	=				0x4000000;/* if the user can "manipulate" dones on other exchanges */
	public static final int OE_UFLAG_ALLOW_POSITION_MANIP	=					0x8000000;/* if the user can "manipulate" positions */
	public static final int OE_UFLAG_ALLOW_POS_ADJUST_MANIP	=								0x10000000;/* if the user can "manipulate" cost basis through position adjustment */
	public static final int OE_UFLAG_FORCE_100_ALLOCATION =			0x20000000;//allocation must be 100%
	/**
	 * Bit 30 is the highest user flag that still fits a positive int.
	 */
	public static final int OE_UFLAG_DIS_ALLOC_ORDER_COMPLETE	=										0x40000000;// disable ability for user to set order completed on allocate order ticket. 
	/**
	 * From here on the user flags need a long. Without the L suffix, 0x80000000 is the int
	 * -2147483648. That widens to 0xFFFFFFFF80000000 and would set every bit from 31 to 63 when
	 * combined into a long mask.
	 */
	public static final long OE_UFLAG_ALL_ACCOUNTS_ALLOCATION=			0x80000000L;//allocation may be allocated to all accounts (not just pre-assigned accounts)
	public static final long OE_UFLAG_FORCE_BUNCH_UNIQUE_SYMBOL	=		0x100000000L;//can't bunch different symbols together
	public static final long OE_UFLAG_ALLOW_ALLOC_AVGPRICE_OVERRIDE	=			0x200000000L;//account list will show a "force override average price" checkbox
	public static final long OE_UFLAG_BUILD_ACCOUNT_TREEVIEW=					0x400000000L;//WILL hint client that a treeView of accounts (based on account name, description, firm1 and 2, and company) is needed
	public static final long OE_UFLAG_SEND_USER_LOGIN_LOGOFF	=								0x800000000L;//nofity client via TKC twire when a new user logs in (again)
	public static final long OE_UFLAG_ALLOW_SEE_ALL_TRADES	=										0x1000000000L;//if you can even use blotter, you can see all trades posted in your account/company even if you didn't enter them
	public static final long OE_UFLAG_MASTER_USER=										0x2000000000L;//this is the "root" user for that company (that can create other new users)
	public static final long OE_UFLAG_VIEW_STRATEGY_CHILDORDERS	=											0x4000000000L;//can see child orders of a strategy orders (can't cancel / replace)
	
	public static final long OE_UFLAG_DISABLE_ENCRYPTION	=						0x8000000000L;//Don't ever allow encryption for this user
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL1=							0x10000000000L;//this incicates an ok to trade covered options (and only covered options)
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL2	=						0x20000000000L;//this indicates if one can single-leg naked options
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL3=										0x40000000000L;//indicates that can do complex option set up (spreadds, stradles, etc.)
	/**
	 * Equals 0x70000000000L, bits 40 to 42. (flags & OE_UFLAG_OPTIONS_TRADING_MASK) isolates the
	 * options levels, and a zero result means none of the three is set.
	 */
	public static final long OE_UFLAG_OPTIONS_TRADING_MASK			=		(OE_UFLAG_OPTIONS_TRADING_LEVEL1 | OE_UFLAG_OPTIONS_TRADING_LEVEL2 |OE_UFLAG_OPTIONS_TRADING_LEVEL3);
	public static final long OE_UFLAG_RECEIVE_CHILD_ORDERS	=									0x80000000000L;//if a user can see child orders
	public static final long OE_UFLAG_DO_TARGET_DESKREPORT	=										0x100000000000L;//will do the target-account reporting to the parent account
	
	public static final long OE_UFLAG_DISABLE_ALLOCATIONBUNCH =								0x200000000000L;
	public static final long OE_UFLAG_TARGET_CHANGE_APPROVAL_REQ =			0x400000000000L;//must request approval for all target changes no matter what user is doing
	public static final long OE_UFLAG_GET_LIVE_ACCOUNT_INFO	=							0x800000000000L;//if one wants the QDACCT:0024000A (live account info) feed
	public static final long OE_UFLAG_FORCE_BUNCHINGID	=								0x1000000000000L;//If one must add a reference number to the order (for back-office)
	
	public static final long OE_UFLAG_FORCE_PRIMEBROKER	=										0x2000000000000L;//must have a prime broker attached to the order
	public static final long OE_UFLAG_ALLOW_ORDER_MOVING =								0x4000000000000L;//if a user can move orders from higher level to entered accounts
	public static final long OE_UFLAG_ALLOW_NOCOMMISSION =								0x8000000000000L;//if no commissions can be defined on orders
	/**
	 * Bits 52 and 53 carry no name here. Bit 56 is also skipped before
	 * OE_UFLAG_ALLOW_WHEEL_MANAGEMENT.
	 */
	public static final long OE_UFLAG_COMPLIANCE_SENDORDER =										0x40000000000000L;
	public static final long OE_UFLAG_COMPLIANCE_TRDROVERRIDE	=							0x80000000000000L;
	
	public static final long OE_UFLAG_ALLOW_WHEEL_MANAGEMENT	=					0x200000000000000L;

	// ------------------------------------------------------------
	public static final int lOE_USER_SECURITY_FLAGS64 = 1761; //flags

	/**
	 * Security flags are built with 1L so that a shift past bit 31 stays 64-bit; on an int, 1 <<
	 * 32 wraps back to 1. They form a separate bit set from the OE_UFLAG values, so bit 0 here is
	 * unrelated to OE_UFLAG_FORCE_VERIFY.
	 */
	public static final long OE_USER_SECURITY_FLAG_REQ_PW	=			  (1L<<0); /* must have password to trade */
	public static final long OE_USER_SECURITY_FLAG_REQ_VERIFY_GENERAL=	  (1L<<1);		/* must re-verify every trade */
	public static final long OE_USER_SECURITY_FLAG_REQ_VERIFY_SPREAD_ONLY=(1L<<2); /* only re-verify spreads */
	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_MODIFY=		(1L<<3);	/* MUST cancel/replace all orders */

	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_CANCEL=		(1L<<4);/* MUST cancel/replace ALL orders */

	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_OUT_PRICE=	(1L<<5);/* MUST re-validate out-bound price */

	public static final long OE_USER_SECURITY_FLAG_MO_NOALERT_OUT_PRICE=(1L<<6); /* don't warn/moendatory warnings for out-bound price */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_TICK	=		(1L<<7);/* MUST re-validate tick increment */

	public static final long OE_USER_SECURITY_FLAG_MO_NOALERT_TICK=		(1L<<8);/* don't warn/enforce tick increment */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_IN_PRICE=(1L<<9);/* MUST re-validate inbound price */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_STOCK=(1L<<10);/* MUST re-validate stock size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_OPTION=		(1L<<11);/* MUST re-validate option size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_FUTURE=		(1L<<12)	; /* MUST re-validate futures size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_FX=		(1L<<13); /* MUST re-validate fx size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_ODD_LOTS=	(1L<<14);/* MUST re-validate any odd lots or ODD size multiples */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_EDIT_OTHER_USER=		(1L<<15);/* MUST re-validate if editing order of another user */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_DUP_ORDER=	(1L<<16);/* MUST re-validate duplicate orders */


	public static final long OE_USER_SECURITY_FLAG_REQ_VER_PENCE_POUND=		(1L<<17);

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_OP_TARGETPRICE=	   (1L<<18) ;// over-paying or under-selling target price 

	public static final long OE_USER_SECURITY_FLAG_ENFORCE_USD_HARD_LIMIT=	   (1L<<19) ;/*only warn if trading over $US amount */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_FUTURE_AFTER_NOTICE=	   (1L<<20) ;/*If in futures and past first notice date warn */

	public static final long OE_USER_SECURITY_FLAG_WARNING_IS_HARD_STOP_INSTEAD=	   (1L<<21) ;

	public static final long OE_USER_SECURITY_FLAG_USE_NEW_SECURITY=	   (1L<<22) ;/*uses the above security bytes instead of old non-working style */
	
	public static final int dOE_USER_SECURITY_VALUE_PRICE_OUTBOUND=		1762;

	public static final int iOE_USER_SECURITY_VALUE_TICK_INCREMENT=		1763;

	public static final int dOE_USER_SECURITY_VALUE_PRICE_INBOUND=	1764 ;/* for unsolicited quotes */

	public static final int iOE_USER_SECURITY_VALUE_STOCK_SHARES=		1765;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_OPTION_CONTRACTS=	1766;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_FUTURES_CONTRACTS	=1767;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_FX_AMT	=	1768;/* > X=warn, =0/no entry don't size (whole numbers) */
	public static final int iOE_USER_SECURITY_VALUE_USD_HARD_LIMIT = (int) (1769);/*hard stop limit in USD if trading any security  */


	// ------------------------------------------------------------
	// Shares values

	public static final int iOE_SHARES_OPEN      = 21;
	public static final int iOE_SHARES           = 22;
	public static final int     iOE_SHARES_CANCEL    = 35;
	public static final int     iOE_SHARES_TRADE     = 36;
	public static final int     iOE_SHARES_LEAVES    = 37;
	public static final int     iOE_SHARES_COMPLETED = 38;
	public static final int iOE_SHARES_AVAIL     = 329;
	public static final int iOE_MAX_FLOOR        = 105;

	public static final int iOE_COMM_DEFAULT     = 69;

	// ------------------------------------------------------------
	// Price values

	public static final int dOE_PRICE        = 61;
	public static final int dOE_PRICE_TRADE  = 62;
	public static final int dOE_PRICE_STOP   = 63;
	public static final int dOE_PRICE_AVG    = 68;

	public static final int dOE_PRICE_LAST = 133;
	public static final int dOE_PRICE_BID  = 134;
	public static final int dOE_PRICE_ASK  = 135;



	public static final int dOE_PRICE_FX_RATE = 514;
	public static final int iOE_PRICE_FX_CALC = 515;

	/**
	 * These are char constants. Compared against an int value they match by code point, so 'M'
	 * equals 77 and 'D' equals 68.
	 */
	public static final char OE_FX_RATE_MULTIPLY = 'M';
	public static final char OE_FX_RATE_DIVIDE   = 'D';

	// ------------------------------------------------------------
	// Commission values

	public static final int dOE_CENTS_PER_SHARE      = 92;
	public static final int dOE_FLAT_FEE             = 93;
	public static final int dOE_FLAT_MANAGED         = 122;
	public static final int dOE_FLAT_MANAGED2        = 141;
	public static final int dOE_DISCOUNT             = 94;
	public static final int dOE_DEF_CENTS_PER_SHARE  = 95;
	public static final int dOE_DEF_FLAT_FEE         = 96;
	public static final int dOE_DEF_DISCOUNT         = 97;
	public static final int dOE_ACASH                = 98;
	public static final int dOE_AVALUE_DAY           = 99;
	public static final int dOE_AVALUE_WEEK          = 100;
	public static final int dOE_AVALUE_MONTH         = 101;
	public static final int dOE_AVALUE_YEAR          = 102;
	public static final int dOE_AVALUE_BEGIN         = 103;

	public static final int dOE_MISC_FEE			=      131;
	public static final int dOE_AWAY_TRANSFEE	= 877; //the fees of the trans-al like ECN fees related to the transaction fee away
	public static final int iOE_EXTERNAL_DELAYEDTIME = 879;
	public static final int dOE_CURR_BUYPOWER		 = 180;
	public static final int dOE_CURR_INTRADAY_BP	 = 191;
	
	public static final int dOE_SEC_FEE			= 205; 	//from net
	public static final int dOE_DEST_FEE		= 206;	//from net
	public static final int dOE_CREDIT_DEBIT	= 207;	//account field

	public static final int dOE_DIFFERENCE_PRICE= 65046; //from net
	public static final int dOE_DIFFERENCE_BPS	= 65047; //from net

	// ------------------------------------------------------------
	// Order values

	public static final int bOE_DNR = 41;
	public static final int bOE_DNI = 40;

	// ------------------------------------------------------------
	// Commission flags

	public static final int iOE_COMM_FLAGS = 70;

	/**
	 * Zero has no bit, so it can only be matched by comparing the whole value for equality, never
	 * with a mask.
	 */
	public static final int OE_CFLAG_NONE     = 0x00;
	public static final int OE_CFLAG_UP       = 0x01;
	public static final int OE_CFLAG_DOWN     = 0x02;
	/**
	 * Equals OE_CFLAG_UP | OE_CFLAG_DOWN (0x01 | 0x02). To require both directions, test (flags &
	 * OE_CFLAG_BOTH) == OE_CFLAG_BOTH, since a nonzero result only means at least one is set.
	 */
	public static final int OE_CFLAG_BOTH     = 0x03;
	public static final int OE_CFLAG_MIN_FLAT = 0x04;
	public static final int OE_CFLAG_BASIS_FEE= 0x08;
	public static final int OE_CFLAG_ONEPERDAY= 0x10;


	// ------------------------------------------------------------
	// Account ID

	public static final int iOE_AMARGIN = 65534;
	public static final int iOE_ATYPE   =  87;
	public static final int szOE_ATYPE  =  65349;	/*string version of flags*/

	// ------------------------------------------------------------
	// Account Type

	public static final int OE_ATYPE_CASH            = 0x0001;
	public static final int OE_ATYPE_MARGIN          = 0x0002;
	public static final int OE_ATYPE_SHORT           = 0x0004;
	public static final int OE_ATYPE_FX              = 0x0008;
	public static final int OE_ATYPE_ALLOW_TARGET_OVERFILL				=		0x10;//TARGET ACCOUNT CAN BE ALLOCATED ABOVE DOLLAR AMOUNT, only one such account should be allocated per trades_d
	public static final int OE_ATYPE_USENETPRICE       =			0x20;//display strict net price not bps
	public static final int OE_ATYPE_REALTIME_ALLOC       =				 0x0040;//allocate every time in the trade blotter or not
	public static final int OE_ATYPE_DAYTRADING       =						0x80;	//day trading account will come in as day trading orders!
	public static final int OE_ATYPE_DVP                = 			0x0100;
	public static final int OE_ATYPE_ALLOW_BTC               =		0x0200;//BTC algo allowed
	public static final int OE_ATYPE_RESTRICTED              =	0x0400;//account is restricted do not let any ordered be entered or (effeicetvely halted TRADING form now) 
	public static final int OE_ATYPE_ALLOW_COMMEDIT    = 0x0800;	//commission type is editable
	public static final int OE_ATYPE_USE_DEFAULTECN     =	0x1000;
	public static final int OE_ATYPE_USE_ACCNT_ECN       = 0x2000;	//if bit not on -- go through the ECN adapter
	public static final int OE_ATYPE_ONEPERSIDE            =0x4000;
	public static final int OE_ATYPE_COMM_MINIMUM         = 0X8000;
	public static final int OE_ATYPE_COMM_CENTSPER	=			0x10000;	//not really a flag, just to have a value to represent this one account type
	public static final int OE_ATYPE_COMM_FLATFEE=0x20000;	//not really a flag, just to have a value to represent this one account type

	public static final int OE_ATYPE_UNRESTICTED_SHORT	=0x40000;//special case for global workaround to slashing trading to less than long
	public static final int OE_ATYPE_UNRESTRICTED_FUNDS=		0x80000;//special case that will allow one to trade over the entire collateral value (to be monitored)
	public static final int OE_ATYPE_DO_SPLIT		=0x100000;/*do specialized SPLIT TRADE tracking via APPIA */
	public static final int OE_ATYPE_BASEMETAL		=			0x200000;/*this AOM account will handle basemetal trades (gold/silver	using basemetal base)*/


	//special flag for firms we had to make have a special OATS reporting firmid
	public static final int OE_ATYPE_OATS_EMPLOYEE=0x1000000;//special case, will place OATS employee code in trade_d ->greeks
	public static final int OE_ATYPE_TARGET_PRICE_RESTRICTION		=		0x2000000;

	//In any instance of TAPS being used use the OE_ATYPE_TAPS flag, and also specify an ECN adapter id (104)
	public static final int OE_ATYPE_TAPS			=						0x4000000;
	public static final int OE_ATYPE_MEMBER_2_MEMBER_OATS		=		0x8000000;//this option will use the OLD OATS REPORTING TECHNIQUES FOR CLIENTS WHO HAVE NOT YET COME ONLINE WITH THE NEW TAPS FORMAT
	
	public static final int OE_ATYPE_DO_DETAILED_ALLOCATION		=			0x10000000;//This will send out the allocation application on the tkc for all trade messages for all allocation entries
	public static final int OE_ATYPE_ALLOW_SHORT_OVERRIDE			=		0x20000000;
	/**
	 * Bit 30 is the highest account type, so every OE_ATYPE value fits a positive int.
	 */
	public static final int OE_ATYPE_REJECT_ORDERS_NO_TARGET=				0x40000000;

	// ------------------------------------------------------------
	// Account commission values

	public static final int iOE_ACC_COMMTYPE       = 199;
	public static final int dOE_ACC_CENTSPERSHARE  = 200;
	public static final int dOE_ACC_FLATFEE        = 201;
	public static final int dOE_ACC_MINIMUM_COMM	=		   202;
	public static final int dOE_ACC_ECNFEE         = 203;

	public static final int szOE_COMMISSION_SCHEDULE= 676;
	
	// ------------------------------------------------------------
	// Protocol values

	public static final int iOE_PROTOCOL_ID = 34;

	// ------------------------------------------------------------
	// Service IDs

	public static final int OE_SRVC_FSG    = 0;
	public static final int OE_SRVC_JAV    = 1;
	public static final int OE_SRVC_APT    = 2;
	public static final int OE_SRVC_RED    = 3;
	public static final int OE_SRVC_RSI    = 4;
	public static final int OE_SRVC_TEST   = 5;
	public static final int OE_SRVC_ITT    = 6;
	public static final int OE_SRVC_RAN    = 7;
	public static final int OE_SRVC_PAX    = 8;
	public static final int OE_SRVC_ONE    = 9;
	public static final int OE_SRVC_PARENT =10;//parent service to create (mulitcast)
	public static final int OE_SRVC_FIX =11;
	public static final int OE_SRVC_OEM =12;
	public static final int OE_SRVC_B2B =13;
	public static final int OE_SRVC_APPIA =14;

	// ------------------------------------------------------------
	// Socket states

	public static final int iOE_SOCKET        = 67;

	/**
	 * No socket state equals 0, so 0 matches none of them. Opening and closing each have a success
	 * and a failure outcome.
	 */
	public static final int OE_SOCKET_OPENING   = 1;
	public static final int OE_SOCKET_FAILOPEN  = 2;
	public static final int OE_SOCKET_OPENED    = 3;
	public static final int OE_SOCKET_OPEN_CLOSE= 4;
	public static final int OE_SOCKET_CLOSING   = 5;
	public static final int OE_SOCKET_FAILCLOSE = 6;
	public static final int OE_SOCKET_CLOSED    = 7;
	public static final int OE_SOCKET_BADCLOSE  = 8;

	// ------------------------------------------------------------
	// Action codes

	public static final int iOE_ACTION         = 25;

	public static final int OE_ACT_NEW            =  1;
	public static final int OE_ACT_NEW_ACK        =  2;
	public static final int OE_ACT_NEW_MKT        =  3;
	public static final int OE_ACT_CANCEL         =  4;
	public static final int OE_ACT_CANCEL_ACK     =  5;
	public static final int OE_ACT_CANCEL_MKT     =  6;
	public static final int OE_ACT_CAN_AS      =  7;
	public static final int OE_ACT_CAN_A       =  8;
	public static final int OE_ACT_REPLACE        =  9;
	public static final int OE_ACT_REPLACE_ACK    = 10;
	public static final int OE_ACT_REPLACE_MKT    = 11;
	public static final int OE_ACT_TRADE          = 12;
	public static final int OE_ACT_TRADE_CAN      = 13;
	public static final int OE_ACT_REJECT         = 14;

	public static final int OE_ACT_CORRECT        = 15;
	public static final int OE_ACT_TRADE_REPLACED   = 65361;

	public static final int OE_ACT_TRADE_PART = 99;
	public static final int OE_ACT_STATUS         = 16; /* Pendding order valid status */
	public static final int OE_ACT_STATUS2      =  130;
	public static final int OE_ACT_TRADE_EXECUTED = 65315; /*this is what the net should be listening for to post a trade*/
	public static final int OE_ACT_TRADE_COMPLETE= 65316;
	public static final int OE_ACT_TRADE_CARRY=89;
	public static final int OE_ACT_TRADE_LAST     = 19;//special trade message (used by API)
	public static final int OE_ACT_LIST_ACCOUNT   = 20;
	public static final int OE_ACT_LIST_DEST      = 21;
	public static final int OE_ACT_DONE_FOR_DAY   = 22;
	/**
	 * This is an action code, a value carried in the action field. Sharing 25 with the field id
	 * iOE_ACTION is therefore not a clash; field ids and field values are separate number spaces.
	 */
	public static final int OE_ACT_RESTATE        = 25;
	public static final int OE_ACT_PENDING_TRIGGER= 65112;//From net tells client order sent to market will be activated upon cofirmation of some price threshold
	public static final int OE_ACT_CANCEL_PART	= 65113;//from net ... alerts client to partial cancel
	public static final int OE_ACT_HELD			=65114;//order held by some trading desk (stock specialist)
	public static final int OE_ACT_REJECT_REPLACE= 	65115;
	public static final int OE_ACT_REJECT_CANCEL= 65116;




	public static final int iOE_ORD_STATUS     = 300;

	// ------------------------------------------------------------
	// Completion status

	public static final int OE_STATUS_NEW     = 1;
	public static final int OE_STATUS_PARTIAL = 2;
	public static final int OE_STATUS_FILLED  = 3;
	public static final int OE_STATUS_DONE    = 4;

}
