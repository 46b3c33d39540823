/*
 * Describes the columns a target and order display can show: each column has a fixed numeric id
 * and a header label. Most labels are loaded from a resource bundle when the class loads, and some
 * are written in directly. The constructor picks one of several static header arrays for a column
 * set, narrowing the plugin set by clearing-broker, brand and sub-account checks. The instance
 * then hands out headers by index and pads out-of-range indexes with an empty column. Static
 * lookups go from a displayed label back to its column, and from a column to the shared number
 * format for its cells. The header arrays and formats are static and shared by every instance;
 * only the reference to the chosen array belongs to each instance.
 */
package com.rentazo.fa.data.oe.ntarget;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class NTargetColumns {
	/**
	 * Read once from the default locale when the class loads, so the two value headers built from
	 * it keep that symbol even if the default locale changes later; in a US locale LeavesValue
	 * becomes "Leaves $".
	 */
	private static final String CURRENCY_SYMBOL = DecimalFormatSymbols
			.getInstance().getCurrencySymbol();

	/**
	 * Supplies every label read by key below; each getString call runs once during class
	 * initialization, and its result is the text every header built from that field shows.
	 */
	private static final ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler(IdeaLinkBundle.class,
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	protected static final String SELECT_COLUMNS = "Select Fields...";
	public static final int ROOT_LEVEL = 0;
	public static final int TARGET_LEVEL = 1;
	public static final int SUB_TARGET_LEVEL = 2;
	public static final int ORDER_LEVEL = 3;
	public static final int EXECUTION_LEVEL = 4;

	/**
	 * Public, mutable and static: four slots that start as null and are shared by all code that
	 * reads the class.
	 */
	public static String[] nextLevelNames = new String[4];

	/**
	 * Labels set as literals like this one stay the same whatever the bundle holds; the others
	 * come from the bundle by their key.
	 */
	private static final String AvgFillPx = "Avg Price";
	private static final String TrgtPx = "Tgt Price";
	private static final String InitAsk = theStringBundle
			.getString("TMSRN_InitAsk");
	private static final String Ask = theStringBundle.getString("TMSRN_Ask");
	private static final String DeltaAsk = theStringBundle
			.getString("TMSRN_DeltaAsk");
	private static final String InitBid = theStringBundle
			.getString("TMSRN_InitBid");
	private static final String Bid = theStringBundle.getString("TMSRN_Bid");
	private static final String DeltaBid = theStringBundle
			.getString("TMSRN_DeltaBid");
	private static final String InitLastPx = theStringBundle
			.getString("TMSRN_InitLastPx");
	private static final String LastPx = theStringBundle
			.getString("TMSRN_LastPx");
	private static final String DeltaLastPx = theStringBundle
			.getString("TMSRN_DeltaLastPx");
	private static final String InitVolume = theStringBundle
			.getString("TMSRN_InitVolume");
	private static final String Volume = theStringBundle
			.getString("TMSRN_Volume");
	private static final String DeltaVolume = theStringBundle
			.getString("TMSRN_DeltaVolume");
	private static final String InitTime = theStringBundle
			.getString("TMSRN_InitTime");
	private static final String Time = theStringBundle.getString("TMSRN_Time");
	private static final String DeltaTime = theStringBundle
			.getString("TMSRN_DeltaTime");
	private static final String Account = theStringBundle
			.getString("TMSRN_Account");
	private static final String AcctShort = theStringBundle
			.getString("TMSRN_AcctShort");
	private static final String Action = theStringBundle
			.getString("TMSRN_Action");
	private static final String Side = theStringBundle.getString("TMSRN_Side");
	private static final String TrgtQty = "Orig Qty";
	private static final String Symbol = theStringBundle
			.getString("TMSRN_Symbol");
	private static final String TrgtAssignQty = "Assigned Qty";
	private static final String TrgtUnassignQty = "Unassigned Qty";
	private static final String TrgtLeavesQty = "Leaves Qty";
	private static final String ExposedOrdQty = "Exposed Qty";
	private static final String CompletedQty = "Comp Qty";
	private static final String OrdOpenQty = "Pend Qty";
	private static final String SharesWithOverfillQty = theStringBundle
			.getString("TMSRN_SharesWithOverfillQty");
	private static final String TrgtID = "Tgt ID";
	/**
	 * Differs from TrgtID only by the missing space, so findReportNodeEnum maps "Tgt ID" to TRGTID
	 * and "TgtID" to REFID; the two texts must stay distinct for that lookup to tell the columns
	 * apart.
	 */
	private static final String RefID = "TgtID";
	private static final String OrdID = theStringBundle
			.getString("TMSRN_OrdID");
	private static final String OrigOrdID = theStringBundle
			.getString("TMSRN_OrigOrdID");
	private static final String LeavesValue = "Leaves " + CURRENCY_SYMBOL;
	private static final String CompletedValue = "Completed " + CURRENCY_SYMBOL;
	private static final String TotalValue = theStringBundle
			.getString("TMSRN_TotalValue");
	private static final String UserName = theStringBundle
			.getString("TMSRN_UserName");
	private static final String AssignedUserName = "Assigned User";
	private static final String Info = theStringBundle.getString("TMSRN_Info");
	private static final String UserRefID = theStringBundle
			.getString("TMSRN_UserRefID");
	private static final String Accept = theStringBundle
			.getString("TMSRN_Accept");
	/**
	 * The CANCEL column takes its label from the TMSRN_Cancel key.
	 */
	private static final String Reject = theStringBundle
			.getString("TMSRN_Cancel");
	private static final String OrderLeaves = "Order Leaves";
	private static final String Exchange = "Exchange";
	private static final String Cusip = theStringBundle.getString("TMSRN_CUSIP");
	private static final String Gla = theStringBundle.getString("TMSRN_GLA");
	private static final String Rentazo = theStringBundle
			.getString("TMSRN_RENTAZO");
	private static final String Ric = theStringBundle.getString("TMSRN_RIC");
	private static final String Sedol = theStringBundle.getString("TMSRN_SEDOL");
	private static final String Isin = theStringBundle.getString("TMSRN_ISIN");
	private static final String Bloomberg = theStringBundle
			.getString("TMSRN_BLOOMBERG");
	private static final String PreferredSym = theStringBundle
			.getString("TMSRN_PreferredSymbol");
	private static final String OatsReceivedTime = theStringBundle
			.getString("TMSRN_OATSReceivedTime");
	private static final String OatsInstructions = theStringBundle
			.getString("TMSRN_OATSInstructions");
	private static final String Currency = theStringBundle
			.getString("TMSRN_Currency");
	private static final String AcctCompany = "AcctCompany";
	private static final String TargetExpire = theStringBundle
			.getString("TMSRN_Expire");
	private static final String TargetDestination = theStringBundle
			.getString("TMSRN_TrgtDest");
	private static final String TargetUrgency = theStringBundle
			.getString("TMSRN_Target_Urgency");
	private static final String ClrBkr = theStringBundle
			.getString("TMSRN_ClrBkr");
	private static final String SettleCcy = theStringBundle
			.getString("TMSRN_SettleCcy");
	private static final String SubAccount = theStringBundle
			.getString("TMSRN_SubAccount");
	private static final String SubAccountDisplay = theStringBundle
			.getString("TMSRN_SubAccount_Display");
	private static final String SettleType = theStringBundle
			.getString("TMSRN_SettlementType");

	/**
	 * Values the constructor recognizes when choosing a header array; any other value keeps the
	 * normal array but is still stored and returned by getColumnSet.
	 */
	public static final int COLUMN_SET_NORMAL = 1;
	public static final int COLUMN_SET_ACCEPT = 2;
	public static final int COLUMN_SET_PLUGIN = 3;
	/**
	 * Overwritten by the only constructor, so this default is never what getColumnSet reports.
	 */
	private int columnSet = COLUMN_SET_NORMAL;

	/** When you add a value for this enum type DON'T FORGET TO UPDATE
	 formatterMap add any one requiring special formatting.
	 */
	public enum NTargetColumnID {
		/**
		 * Each id equals the constant's position minus one, from -1 for EMPTYCOLUMN up to 64 for
		 * SETTLETYPE, so ids follow declaration order. The name is the header text, and
		 * findReportNodeEnum matches on it exactly.
		 */
		EMPTYCOLUMN(-1, ""),
		ACCOUNT(0, Account),
		ACTION(1, Action),
		SIDE(2, Side),
		TRGTQTY(3, TrgtQty),
		SYMBOL(4, Symbol),
		TRGTPRICE(5, TrgtPx),
		TRGTASSIGNQTY(6, TrgtAssignQty),
		TRGTUNASSIGNQTY(7, TrgtUnassignQty),
		TRGTLEAVESQTY(8, TrgtLeavesQty),
		EXPOSEDORDERQTY(9, ExposedOrdQty),
		SHARESWITHOVERFILLQTY(10, SharesWithOverfillQty),
		COMPLETEDQTY(11, CompletedQty),
		ORDEROPENQTY(12, OrdOpenQty),
		AVERAGEFILLPRICE(13, AvgFillPx),
		TRGTID(14, TrgtID),
		REFID(15, RefID),
		USERREFID(16, UserRefID),
		ORDERID(17, OrdID),
		ORIGINALORDERID(18, OrigOrdID),
		LEAVESVALUE(19, LeavesValue),
		COMPLETEDVALUE(20, CompletedValue),
		TOTALVALUE(21, TotalValue),
		USERNAME(22, UserName),
		ASSIGNEDUSERNAME(23, AssignedUserName),
		INITIALASK(24, InitAsk),
		ASK(25, Ask),
		DELTAASK(26, DeltaAsk),
		INITIALBID(27, InitBid),
		BID(28, Bid),
		DELTABID(29, DeltaBid),
		INITIALLASTPRICE(30, InitLastPx),
		LASTPRICE(31, LastPx),
		DELTALASTPRICE(32, DeltaLastPx),
		INITIALVOLUME(33, InitVolume),
		VOLUME(34, Volume),
		DELTAVOLUME(35, DeltaVolume),
		INITIALTIME(36, InitTime),
		TIME(37, Time),
		DELTATIME(38, DeltaTime),
		INFO(39, Info),
		ORDERLEAVES(40, OrderLeaves),
		ACCEPT(41, Accept),
		CANCEL(42, Reject),
		EXCHANGE(43, Exchange),
		CUSIP(44, Cusip),
		GLA(45, Gla),
		RENTAZO(46, Rentazo),
		RIC(47, Ric),
		SEDOL(48, Sedol),
		ISIN(49, Isin),
		PREFERREDSYMBOL(50, PreferredSym),
		OATS_RECEIVED_TIME(51, OatsReceivedTime),
		OATS_INSTRUCTIONS(52, OatsInstructions),
		BLOOMBERG(53, Bloomberg),
		CURRENCY(54, Currency),
		ACCT_SHORT(55, AcctShort),
		ACCT_COMPANY(56, AcctCompany),
		TRGT_DEST(57, TargetDestination),
		TRGT_EXP(58, TargetExpire),
		P72_URGENCY_WIRE_VALUE(59, TargetUrgency),
		CLRBKR(60, ClrBkr),
		SETTLECCY(61, SettleCcy),
		SUBACCOUNT(62, SubAccount),
		SUBACCOUNT_DISPLAY(63, SubAccountDisplay),
		SETTLETYPE(64, SettleType);

		/**
		 * Set only by the constructor and never changed afterwards, so a constant's id and label
		 * stay as they were when the enum was initialized.
		 */
		private int id;
		private String name;

		NTargetColumnID(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Static array shared by every instance built with COLUMN_SET_NORMAL, and also the fallback
	 * for unrecognized sets. In textual order all label fields are initialized before this array,
	 * so the labels the enum constants copy are already set when initialization reaches it.
	 */
	private static NTargetColumnHeader[] normalColumnNames = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.ACTION),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTASSIGNQTY),
			new NTargetColumnHeader(NTargetColumnID.TRGTUNASSIGNQTY),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.EXPOSEDORDERQTY),
			new NTargetColumnHeader(NTargetColumnID.SHARESWITHOVERFILLQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.ORIGINALORDERID),
			new NTargetColumnHeader(NTargetColumnID.LEAVESVALUE),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDVALUE),
			new NTargetColumnHeader(NTargetColumnID.TOTALVALUE),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.ASSIGNEDUSERNAME),
			new NTargetColumnHeader(NTargetColumnID.INITIALASK),
			new NTargetColumnHeader(NTargetColumnID.ASK),
			new NTargetColumnHeader(NTargetColumnID.DELTAASK),
			new NTargetColumnHeader(NTargetColumnID.INITIALBID),
			new NTargetColumnHeader(NTargetColumnID.BID),
			new NTargetColumnHeader(NTargetColumnID.DELTABID),
			new NTargetColumnHeader(NTargetColumnID.INITIALLASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.LASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.DELTALASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.INITIALVOLUME),
			new NTargetColumnHeader(NTargetColumnID.VOLUME),
			new NTargetColumnHeader(NTargetColumnID.DELTAVOLUME),
			new NTargetColumnHeader(NTargetColumnID.INITIALTIME),
			new NTargetColumnHeader(NTargetColumnID.TIME),
			new NTargetColumnHeader(NTargetColumnID.DELTATIME),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.CUSIP),
			new NTargetColumnHeader(NTargetColumnID.GLA),
			new NTargetColumnHeader(NTargetColumnID.RENTAZO),
			new NTargetColumnHeader(NTargetColumnID.RIC),
			new NTargetColumnHeader(NTargetColumnID.SEDOL),
			new NTargetColumnHeader(NTargetColumnID.ISIN),
			new NTargetColumnHeader(NTargetColumnID.BLOOMBERG),
			new NTargetColumnHeader(NTargetColumnID.PREFERREDSYMBOL),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			};

	/**
	 * Plugin set used when neither the clearing-broker feature nor sub-accounts are on. Compared
	 * with the normal set it drops the assignment, value, market-data and identifier columns, and
	 * it adds destination, expiry, settlement currency and settlement type.
	 */
	private static NTargetColumnHeader[] tmsPluginColumnNames = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			new NTargetColumnHeader(NTargetColumnID.TRGT_DEST),
			new NTargetColumnHeader(NTargetColumnID.TRGT_EXP),
			new NTargetColumnHeader(NTargetColumnID.SETTLECCY),
			new NTargetColumnHeader(NTargetColumnID.SETTLETYPE),

			};

	/**
	 * Same as tmsPluginColumnNames with SUBACCOUNT and SUBACCOUNT_DISPLAY inserted just before
	 * SETTLETYPE.
	 */
	private static NTargetColumnHeader[] tmsPluginColumnNamesSubAccount = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			new NTargetColumnHeader(NTargetColumnID.TRGT_DEST),
			new NTargetColumnHeader(NTargetColumnID.TRGT_EXP),
			new NTargetColumnHeader(NTargetColumnID.SETTLECCY),
			new NTargetColumnHeader(NTargetColumnID.SUBACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.SUBACCOUNT_DISPLAY),
			new NTargetColumnHeader(NTargetColumnID.SETTLETYPE),

			};

	/**
	 * Same as tmsPluginColumnNames with CLRBKR inserted just before SETTLETYPE.
	 */
	private static NTargetColumnHeader[] tmsPluginColumnNamesClrBkr = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			new NTargetColumnHeader(NTargetColumnID.TRGT_DEST),
			new NTargetColumnHeader(NTargetColumnID.TRGT_EXP),
			new NTargetColumnHeader(NTargetColumnID.SETTLECCY),
			new NTargetColumnHeader(NTargetColumnID.CLRBKR),
			new NTargetColumnHeader(NTargetColumnID.SETTLETYPE),
			};

	/**
	 * Combines the two previous variants: CLRBKR, then the two sub-account columns, all placed
	 * before SETTLETYPE.
	 */
	private static NTargetColumnHeader[] tmsPluginColumnNamesClrBkrAndSubAccount = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			new NTargetColumnHeader(NTargetColumnID.TRGT_DEST),
			new NTargetColumnHeader(NTargetColumnID.TRGT_EXP),
			new NTargetColumnHeader(NTargetColumnID.SETTLECCY),
			new NTargetColumnHeader(NTargetColumnID.CLRBKR),
			new NTargetColumnHeader(NTargetColumnID.SUBACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.SUBACCOUNT_DISPLAY),
			new NTargetColumnHeader(NTargetColumnID.SETTLETYPE),
			};

	/**
	 * Same as tmsPluginColumnNamesClrBkr with the urgency column placed right after SYMBOL. It has
	 * no sub-account columns, so the brand branch of the constructor shows none even when
	 * sub-accounts are enabled.
	 */
	private static NTargetColumnHeader[] tmsPluginColumnNamesP72 = {
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.P72_URGENCY_WIRE_VALUE),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			new NTargetColumnHeader(NTargetColumnID.TRGT_DEST),
			new NTargetColumnHeader(NTargetColumnID.TRGT_EXP),
			new NTargetColumnHeader(NTargetColumnID.SETTLECCY),
			new NTargetColumnHeader(NTargetColumnID.CLRBKR),
			new NTargetColumnHeader(NTargetColumnID.SETTLETYPE),
			};

	/**
	 * The normal set with ACCEPT and CANCEL put first and the two OATS columns added just before
	 * ACCT_COMPANY; it is the only set here that shows those four columns.
	 */
	private static NTargetColumnHeader[] acceptColumnNames = {
			new NTargetColumnHeader(NTargetColumnID.ACCEPT),
			new NTargetColumnHeader(NTargetColumnID.CANCEL),
			new NTargetColumnHeader(NTargetColumnID.ACCOUNT),
			new NTargetColumnHeader(NTargetColumnID.ACCT_SHORT),
			new NTargetColumnHeader(NTargetColumnID.ACTION),
			new NTargetColumnHeader(NTargetColumnID.SIDE),
			new NTargetColumnHeader(NTargetColumnID.TRGTQTY),
			new NTargetColumnHeader(NTargetColumnID.SYMBOL),
			new NTargetColumnHeader(NTargetColumnID.TRGTPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTASSIGNQTY),
			new NTargetColumnHeader(NTargetColumnID.TRGTUNASSIGNQTY),
			new NTargetColumnHeader(NTargetColumnID.TRGTLEAVESQTY),
			new NTargetColumnHeader(NTargetColumnID.EXPOSEDORDERQTY),
			new NTargetColumnHeader(NTargetColumnID.SHARESWITHOVERFILLQTY),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDQTY),
			new NTargetColumnHeader(NTargetColumnID.ORDEROPENQTY),
			new NTargetColumnHeader(NTargetColumnID.AVERAGEFILLPRICE),
			new NTargetColumnHeader(NTargetColumnID.TRGTID),
			new NTargetColumnHeader(NTargetColumnID.REFID),
			new NTargetColumnHeader(NTargetColumnID.USERREFID),
			new NTargetColumnHeader(NTargetColumnID.ORDERID),
			new NTargetColumnHeader(NTargetColumnID.ORIGINALORDERID),
			new NTargetColumnHeader(NTargetColumnID.LEAVESVALUE),
			new NTargetColumnHeader(NTargetColumnID.COMPLETEDVALUE),
			new NTargetColumnHeader(NTargetColumnID.TOTALVALUE),
			new NTargetColumnHeader(NTargetColumnID.USERNAME),
			new NTargetColumnHeader(NTargetColumnID.ASSIGNEDUSERNAME),
			new NTargetColumnHeader(NTargetColumnID.INITIALASK),
			new NTargetColumnHeader(NTargetColumnID.ASK),
			new NTargetColumnHeader(NTargetColumnID.DELTAASK),
			new NTargetColumnHeader(NTargetColumnID.INITIALBID),
			new NTargetColumnHeader(NTargetColumnID.BID),
			new NTargetColumnHeader(NTargetColumnID.DELTABID),
			new NTargetColumnHeader(NTargetColumnID.INITIALLASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.LASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.DELTALASTPRICE),
			new NTargetColumnHeader(NTargetColumnID.INITIALVOLUME),
			new NTargetColumnHeader(NTargetColumnID.VOLUME),
			new NTargetColumnHeader(NTargetColumnID.DELTAVOLUME),
			new NTargetColumnHeader(NTargetColumnID.INITIALTIME),
			new NTargetColumnHeader(NTargetColumnID.TIME),
			new NTargetColumnHeader(NTargetColumnID.DELTATIME),
			new NTargetColumnHeader(NTargetColumnID.INFO),
			new NTargetColumnHeader(NTargetColumnID.ORDERLEAVES),
			new NTargetColumnHeader(NTargetColumnID.EXCHANGE),
			new NTargetColumnHeader(NTargetColumnID.CUSIP),
			new NTargetColumnHeader(NTargetColumnID.GLA),
			new NTargetColumnHeader(NTargetColumnID.RENTAZO),
			new NTargetColumnHeader(NTargetColumnID.RIC),
			new NTargetColumnHeader(NTargetColumnID.SEDOL),
			new NTargetColumnHeader(NTargetColumnID.ISIN),
			new NTargetColumnHeader(NTargetColumnID.BLOOMBERG),
			new NTargetColumnHeader(NTargetColumnID.PREFERREDSYMBOL),
			new NTargetColumnHeader(NTargetColumnID.OATS_RECEIVED_TIME),
			new NTargetColumnHeader(NTargetColumnID.OATS_INSTRUCTIONS),
			new NTargetColumnHeader(NTargetColumnID.ACCT_COMPANY),
			};

	/**
	 * Starts on the normal array so that a column set the constructor does not recognize still
	 * yields headers; setSelectedColumnNames can later point it at any array.
	 */
	private NTargetColumnHeader[] selectedColumnNames = normalColumnNames;

	/**
	 * Stores the requested set and points the instance at the matching static array. Feature and
	 * brand checks are read only here, so an instance keeps its array even if those settings
	 * change afterwards. Example: new NTargetColumns(7) keeps the normal headers while
	 * getColumnSet returns 7.
	 */
	public NTargetColumns(int columnSet) {
		this.columnSet = columnSet;
		switch (columnSet) {
			case COLUMN_SET_NORMAL:
				this.selectedColumnNames = normalColumnNames;
				break;

			case COLUMN_SET_ACCEPT:
				this.selectedColumnNames = acceptColumnNames;
				break;

			// Five outcomes. Clearing broker with a brand match gives the P72 array; clearing
			// broker with sub-accounts gives both extra groups; clearing broker alone adds CLRBKR
			// only; sub-accounts alone gives the sub-account array; neither gives the plain plugin
			// array.
			case COLUMN_SET_PLUGIN:
				// The brand check is nested under the clearing-broker check, so a brand match
				// without the clearing-broker feature falls through to the sub-account test below.
				if (FeatureData.useClearingBroker()) {
					if (CompanyBrand.isSAC()) {
						this.selectedColumnNames = tmsPluginColumnNamesP72;

					}
					else if (OESubAccountsData.isFeatureEnabled()) {
						this.selectedColumnNames = tmsPluginColumnNamesClrBkrAndSubAccount;
					}
					else {
						this.selectedColumnNames = tmsPluginColumnNamesClrBkr;
					}
				}
				else {
					if (OESubAccountsData.isFeatureEnabled()) {
						this.selectedColumnNames = tmsPluginColumnNamesSubAccount;
					}
					else
						this.selectedColumnNames = tmsPluginColumnNames;
				}
				break;

			// Unrecognized sets leave the field initializer's normal array in place.
			default:
				break;
		}
	}

	/**
	 * Static initializers run in textual order, so this map exists before the static block below
	 * fills it. Columns absent from it, such as ACCOUNT or SYMBOL, get null from getColumnFormat.
	 */
	private static Map<NTargetColumnID, NumberFormat> formatterMap = new HashMap<>();

	static {
		// Default-locale general number format with grouping; with the library's usual limit of
		// three fraction digits, 1500 renders as "1,500" and 1500.5 as "1,500.5" in a US locale.
		NumberFormat numFormat = NumberFormat.getInstance();
		numFormat.setGroupingUsed(true);

		// DecimalFormat.getInstance is the inherited NumberFormat factory, so this is a second,
		// separate instance; changing its digit limits leaves numFormat untouched.
		NumberFormat decFormat = DecimalFormat.getInstance();
		decFormat.setGroupingUsed(true);
		// Prices and values always show at least two and at most eight decimals: 1234.5 becomes
		// "1,234.50", and 0.123456789 rounds to "0.12345679" under the default half-even mode.
		decFormat.setMaximumFractionDigits(8);
		decFormat.setMinimumFractionDigits(2);

		// One instance of each kind is shared by every column mapped to it, so a change made to
		// one returned format shows in every column that shares it.
		formatterMap.put(NTargetColumnID.TRGTQTY, numFormat);
		formatterMap.put(NTargetColumnID.VOLUME, numFormat);
		formatterMap.put(NTargetColumnID.INITIALVOLUME, numFormat);
		formatterMap.put(NTargetColumnID.DELTAVOLUME, numFormat);
		formatterMap.put(NTargetColumnID.AVERAGEFILLPRICE, decFormat);
		formatterMap.put(NTargetColumnID.TRGTPRICE, decFormat);
		formatterMap.put(NTargetColumnID.INITIALASK, decFormat);
		formatterMap.put(NTargetColumnID.ASK, decFormat);
		formatterMap.put(NTargetColumnID.DELTAASK, decFormat);
		formatterMap.put(NTargetColumnID.INITIALBID, decFormat);
		formatterMap.put(NTargetColumnID.BID, decFormat);
		formatterMap.put(NTargetColumnID.DELTABID, decFormat);
		formatterMap.put(NTargetColumnID.INITIALLASTPRICE, decFormat);
		formatterMap.put(NTargetColumnID.LASTPRICE, decFormat);
		formatterMap.put(NTargetColumnID.DELTALASTPRICE, decFormat);
		formatterMap.put(NTargetColumnID.LEAVESVALUE, decFormat);
		formatterMap.put(NTargetColumnID.COMPLETEDVALUE, decFormat);
		formatterMap.put(NTargetColumnID.TOTALVALUE, decFormat);

		// Quantity columns take the grouped general format rather than the one that forces two
		// decimals.
		formatterMap.put(NTargetColumnID.COMPLETEDQTY, numFormat);
		formatterMap.put(NTargetColumnID.ORDERLEAVES, numFormat);
		formatterMap.put(NTargetColumnID.TRGTLEAVESQTY, numFormat);
		formatterMap.put(NTargetColumnID.TRGTASSIGNQTY, numFormat);
		formatterMap.put(NTargetColumnID.TRGTUNASSIGNQTY, numFormat);
		formatterMap.put(NTargetColumnID.EXPOSEDORDERQTY, numFormat);
		formatterMap.put(NTargetColumnID.SHARESWITHOVERFILLQTY, numFormat);
		formatterMap.put(NTargetColumnID.ORDEROPENQTY, numFormat);
	}

	/**
	 * Returns the value passed to the constructor, even when it matched no known set.
	 */
	public int getColumnSet() {
		return columnSet;
	}

	/**
	 * Returns the shared formatter for the column, or null when the column has none; a null
	 * argument also yields null, since HashMap accepts a null key.
	 */
	public static Format getColumnFormat(NTargetColumnID reportNodeEnum) {
		Format retFormat = null;

		// The cast is only reached for a non-null entry, and every entry put in the map is a
		// NumberFormat, which is a Format.
		Object obj = formatterMap.get(reportNodeEnum);
		if (obj != null) {
			retFormat = (Format) obj;
		}

		return retFormat;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose label equals columnName
	 * exactly, including case and spaces, or null when none matches; a null columnName matches
	 * nothing. If two bundle labels resolve to the same text, the earlier constant always wins.
	 * Example: "Tgt ID" gives TRGTID and "TgtID" gives REFID.
	 */
	public static NTargetColumnID findReportNodeEnum(String columnName) {
		NTargetColumnID returnValue = null;

		// values() returns a fresh array on each call, so every lookup costs one array copy plus a
		// linear search.
		NTargetColumnID[] reportNodeArray = NTargetColumnID.values();
		for (int index = 0; index < reportNodeArray.length; index++) {
			if (reportNodeArray[index] != null) {
				if (reportNodeArray[index].getName().equals(columnName)) {
					returnValue = reportNodeArray[index];
					break;
				}
			}
		}
		return returnValue;
	}

	/** returns the "public"-view of the column headers name (i.e. - displayable) */
	public NTargetColumnHeader[] getSelectedColumnNames() {
		// Returns the static array itself, not a copy; writing into it changes the headers of
		// every instance that uses the same column set.
		return this.selectedColumnNames;
	}

	/**
	 * Replaces only this instance's reference, leaving the static arrays and other instances
	 * alone; the array is held as passed, and it must not be null, since getColumnHeader reads its
	 * length.
	 */
	public void setSelectedColumnNames(NTargetColumnHeader[] newColumnHeaders) {
		selectedColumnNames = newColumnHeaders;
	}

	/**
	 * Returns the header at index in the current array; any index below zero, or at or past the
	 * length, yields an EMPTYCOLUMN header instead of throwing. Example: with the plain plugin
	 * array of 22 headers, index 21 gives SETTLETYPE and index 22 or -1 gives an empty column.
	 */
	public NTargetColumnHeader getColumnHeader(int index) {
		NTargetColumnHeader returnHeader = null;

		int numItems = this.selectedColumnNames.length;
		if ((index < numItems) && (index > -1)) {
			returnHeader = this.selectedColumnNames[index];
		}
		else {
			// A new header object is made on each miss, so two empty headers never compare equal
			// by identity.
			returnHeader = new NTargetColumnHeader(NTargetColumnID.EMPTYCOLUMN);
		}
		return returnHeader;
	}
}
