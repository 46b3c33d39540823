/*
 * Shared string constants for reading order files. A debug flag is read from a system property,
 * and there are error code tokens, delimiter character sets, and uppercase label strings. Most
 * fields have several alternative spellings, such as spaced and unspaced forms. Interface fields
 * are implicitly public static final, so any class that implements this interface can use them
 * without qualification.
 */
package com.rentazo.fa.data.oe.fileblackbox;

public interface CSVFileOrderParserConstants {

	 /**
	  * Prefix for debug output; it ends in a space so the message text can follow it directly.
	  */
	 final static String DEBUG_PRINT_PREFIX = "File Order Processing (FOP) - ";
	 /**
	  * Boolean.getBoolean is read once, when the interface is initialised, and is true only when
	  * the system property debugFOP equals "true", ignoring case. If the property is absent or set
	  * to anything else, the flag is false, and later changes to the property have no effect.
	  */
	 final static boolean DEBUG_FOP = Boolean.getBoolean("debugFOP");

	 /**
	  * Error tokens are bare uppercase words, not readable messages.
	  */
	 final static String ERROR_MSG_NO_HEADER_LINES = "NO_HEADER_LINES";
	 final static String ERROR_MSG_EMPTY_FILE = "EMPTY_FILE";
	 final static String ERROR_MSG_NO_DATA_LINES = "NO_DATA_LINES";
	 /**
	  * The value is HAS_OPTIONS_LINES, not the constant's name, so compare against the constant
	  * rather than a typed literal.
	  */
	 final static String ERROR_MSG_OPTION_LINES = "HAS_OPTIONS_LINES";
	 
	 /**
	  * A single double-quote character.
	  */
	 public static final String QUOTEMARK = "\"";

	 /**
	  * Each character here is a separate delimiter: comma, tab and double quote.
	  * DELIMETERS_NO_QUOTE differs only by dropping the quote.
	  */
	 public static final String DELIMETERS =",\t\"";
	 public static final String DELIMETERS_NO_QUOTE =",\t";

	 /**
	  * Every value from here down is uppercase. Several fields have more than one spelling, for
	  * example SIDE and BUY/SELL, or ORDER SIZE, ORDERSIZE, SIZE and QUANTITY.
	  */
	 public static final String SYMBOL_STRING = "SYMBOL";
	 public static final String SIDE_STRING = "SIDE";
	 public static final String BUY_SELL_STRING = "BUY/SELL";
	 public static final String ORDER_SIZE_STRING = "ORDER SIZE";
	 public static final String ORDERSIZE_STRING = "ORDERSIZE";
	 public static final String SIZE_STRING = "SIZE";
	 public static final String QUANTITY_STRING = "QUANTITY";
	 public static final String ORDERTYPE_STRING = "ORDERTYPE";
	 public static final String ORDER_TYPE_STRING = "ORDER TYPE";
	 public static final String PRICE_STRING = "PRICE";
	 public static final String DESTINATION_STRING = "DESTINATION";
	 public static final String DEST_STRING = "DEST";
	 public static final String BROKER_STRING = "BROKER";

	 public static final String ACCOUNT_STRING = "ACCOUNT";
	 public static final String ACCNT_STRING = "ACCNT";
	public static final String ACCT_STRING = "ACCT";

	/**
	 * These values use underscores where most multi-word values below use spaces, so ACCOUNT_SHORT
	 * and ACCOUNT SHORT are different strings.
	 */
	public static final String ACCOUNT_SHORT_STRING = "ACCOUNT_SHORT";
	public static final String ACCNTSHORT_STRING = "ACCNTSHORT";
	public static final String ACCTSHORT_STRING = "ACCTSHORT";
	public static final String ACCNT_SHORT_STRING = "ACCNT_SHORT";
	public static final String ACCT_SHORT_STRING = "ACCT_SHORT";

	 public static final String PRICETYPE_STRING = "PRICE TYPE";
	 public static final String PRICEOFFSET_STRING = "PRICE OFFSET";
	 /**
	  * The value is OFFSETTYPE, without the word PRICE that appears in the constant's name.
	  */
	 public static final String PRICEOFFSETTYPE_STRING = "OFFSETTYPE";
	 public static final String PRICEOFFSET_TYPE_STRING = "OFFSET TYPE";

	 /**
	  * Five spellings share one field. REF_ID keeps the period ("REF. ID"), so it does not equal
	  * "REF ID".
	  */
	 public static final String REFERENCEID = "REFERENCEID";
	 public static final String REFERENCE_ID = "REFERENCE ID";
	 public static final String REF_ID = "REF. ID";
	 public static final String REFID = "REFID";
	 public static final String REF_ID_2 = "REF ID";

	 public static final String SETTLECCY = "SETTLECCY";

	 public static final String SETTLEMENT_CURRENCY = "SETTLEMENT CURRENCY";
	  
	 public static final String CLRBKR = "CLRBKR";
	 public static final String CLR_BKR = "CLR BKR";
	 public static final String CLEARING_BROKER = "CLEARING BROKER";
	 public static final String CLEAR_BROKER = "CLEAR BROKER";
	 public static final String CLEARINGBROKER = "CLEARINGBROKER";
	 public static final String CLEARBROKER = "CLEARBROKER";
	 public static final String CLEAR_BKR = "CLEAR BKR";
	 public static final String INSTRUCTION_STRING = "INSTRUCTION";

	 public static final String DISPLAYPRICE_STRING = "DISPLAYPRICE";

	 public static final String DISCQUANTITY_STRING = "DISCQUANTITY";
	 public static final String DISPLAYSIZE_STRING = "DISPLAYSIZE";
	 public static final String DISPLAY_SIZE_STRING = "DISPLAY SIZE";

	 public static final String PEGTYPE_STRING = "PEGTYPE";
	 public static final String SHORTLOCATE_STRING = "SHORTLOCATE";
	 public static final String SHORT_LOCATE_STRING = "SHORT LOCATE";
	 public static final String SHORT_LOCATION_STRING = "SHORT LOCATION";
	 public static final String INSIDEMARKET_STRING = "INSIDEMARKET";
	 public static final String INSIDE_MARKET_STRING = "INSIDE MARKET";
	 public static final String TIF_STRING = "TIF";

	 /**
	  * Despite the underscores in the name, the value TIMEINFORCE has no spaces.
	  */
	 public static final String TIME_IN_FORCE_STRING = "TIMEINFORCE";

	 public static final String SETTLE_TYPE = "SETTLETYPE";
	 public static final String SETTLEMENT_TYPE = "SETTLEMENT TYPE";
	 public static final String STOPPRICE_STRING = "STOPPRICE";
	 public static final String STOP_PRICE_STRING = "STOP PRICE";
	 /**
	  * The value is just ACTION; the word SINGLE appears only in the constant's name.
	  */
	 public static final String SINGLE_ACTION_STRING = "ACTION";
	 
	 public static final String BROKER_STRATEGY_STRING = "BROKER STRATEGY";
	 public static final String BKRSTRAT_STRING = "BKRSTRAT";

 	 public static final String EXDEST_STRING = "EXDEST";

 	 public static final String TARGET_ALGORITHM_STRING = "TARGET ALGORITHM";
 	 public static final String TARGETALGORITHM_STRING = "TARGETALGORITHM";

	 /**
	  * Ends with a period, unlike the label-style values around it.
	  */
	 public static final String BROKER_STRATEGY_FIELD_IDENTIFIER = "CUSTOM.";
	 public static final String PARAMETERS = "PARAMETERS";
	 public static final String ALGO_PARAMETERS = "ALGO PARAMETERS";
	 public static final String OPTIONPOS_STRING = "OPTIONPOS";

	 public static final String OPTION_POS_STRING = "OPTION POS";
	 public static final String EQUITYPOS_STRING = "EQUITYPOS";

	 public static final String EQUITY_POS_STRING = "EQUITY POS";

	 public static final String URGENCY_STRING = "URGENCY";
	 public static final String MEMO_STRING = "MEMO";
	 public static final String BRKR_INST_STRING = "BRKRINST";
	 public static final String BROKER_INSTRUCTION_STRING = "BROKER INSTRUCTION";
	 public static final String BROKER_INSTRUCTION_STRING2 = "BROKERINSTRUCTION";

	 public static final String SPECIAL_HANDLING_STRING = "SPECIAL HANDLING";
	 public static final String SPECIAL_HANDLING_STRING2 = "SPECIALHANDLING";

	 public static final String OPTION_TYPE_STRING = "OPTION TYPE";

	 public static final String SUB_ACCOUNT_STRING = "SUB ACCOUNT";
	 public static final String SUBACCOUNT_STRING = "SUBACCOUNT";
	 public static final String SUBACCT_STRING = "SUBACCT";

	 public static final String CUSTOMTEXT1_STRING = "CUSTOMTEXT1";
	 public static final String CUSTTEXT1_STRING = "CUSTTEXT1";
	 public static final String CUSTOMTEXT2_STRING = "CUSTOMTEXT2";
	 public static final String CUSTTEXT2_STRING = "CUSTTEXT2";
	 public static final String CUSTOMTEXT3_STRING = "CUSTOMTEXT3";
	 public static final String CUSTTEXT3_STRING = "CUSTTEXT3";

	 public static final String UNDERLIER_STRING = "UNDERLIER";
	 /**
	  * CALL/PUT contains a slash, while CALLPUT has none.
	  */
	 public static final String CALL_PUT_STRING = "CALL/PUT";
	 public static final String CALLPUT_STRING = "CALLPUT";
	 public static final String EXPIRE_STRING = "EXPIRE";

	 /**
	  * Expiry has separate date and month groups, each in spaced and unspaced forms.
	  */
	 public static final String EXPIRE_DATE_STRING = "EXPIRE DATE";
	 public static final String EXPIREDATE_STRING = "EXPIREDATE";
	 public static final String EXPDATE_STRING = "EXPDATE";
	 public static final String EXP_DATE_STRING = "EXP DATE";

	 public static final String EXP_MONTH_STRING = "EXP MONTH";
	 public static final String EXPMONTH_STRING = "EXPMONTH";
	 public static final String EXPIREMONTH_STRING = "EXPIREMONTH";
	 public static final String EXPIRE_MONTH_STRING = "EXPIRE MONTH";

	 public static final String STRIKE_STRING = "STRIKE";
	 public static final String STRIKE_PRICE_STRING = "STRIKE PRICE";
	 public static final String STRIKEPRICE_STRING = "STRIKEPRICE";

	 /**
	  * Basket name and wave value each come in a spaced and an unspaced spelling.
	  */
	 public static final String CUSTOM_BASKET_NAME_STRING = "BASKET NAME";
	 public static final String CUSTOM_BASKETNAME_STRING = "BASKETNAME";
	 public static final String CUSTOM_BASKET_WAVE_VALUE_STRING = "WAVE VALUE";
	 public static final String CUSTOM_BASKET_WAVEVALUE_STRING = "WAVEVALUE";
	 	 
	 
	 }
