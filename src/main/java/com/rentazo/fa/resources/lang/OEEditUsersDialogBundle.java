/*
 * Supplies the English text for the user and account editing dialog as key/value pairs, which the
 * ListResourceBundle machinery reads through getContents. Callers look text up by key, either as
 * string literals or through the public key constants declared after the array. Those constants
 * cover only the last seven entries. A few labels are built by joining in IdeaLinkBundle's
 * currency and percent fields when an instance is constructed. Keys with the OEAAU_ and OEEUD_
 * prefixes share this one table, and lookup treats them alike.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * User edit window localization.
 */
public class OEEditUsersDialogBundle extends ListResourceBundle {
	/**
	 * Each row is a two-element pair: a String key followed by its display text. Lookup matches
	 * keys exactly and case-sensitively, so OEAAU_Company and OEAAU_COMPANY are separate entries,
	 * and so are OEAAU_Password and OEAAU_PASSWORD, which return "Password:" and "Password". Row
	 * order and blank lines have no effect on lookup. Some keys carry the same text, such as
	 * OEAAU_NumMaxShares and OEAAU_MAX_NUM_SHARES_STRING, so changing one label leaves the other
	 * unchanged. Strings containing \n, like OEEUD_ConfirmChanges, appear as separate lines only
	 * where the displaying component honours newline characters.
	 */
	private Object[][] contents = {
		{ "OEAAU_EditUser", "Edit User" },
		{ "OEAAU_UserPersonalInfo", "User Info" },
		{ "OEAAU_TradeLimit", "Trade Limit" },
		{ "OEAAU_AllowedServices", "Services - Select Allowed Services" },
		{ "OEAAU_Accounts", "Accounts" },
		{ "OEAAU_Notes", "Notes" },
		{ "OEAAU_IOGLabel", "Intelligent Order Generation" },
		{ "OEAAU_Address", "Address:" },
		{ "OEAAU_Phone", "Phone:" },
		{ "OEAAU_Email", "Email:" },
		{ "OEAAU_Password", "Password:" },
		{ "OEAAU_LoginName", "Login Name:" },
		{ "OEAAU_Name", "Name:" },
		{ "OEAAU_Company", "Company" },
		{ "OEAAU_NotAService", "Not a service" },	
		{ "OEAAU_Supervisor", "Supervisor" },
		{ "OEAAU_SuperUser", "Super User" },
	    { "OEAAU_MasterUser", "Master User" },
		{ "OEAAU_UserDisabled", "User Disabled" },
		{ "OEAAU_ForceVerifyOrders", "Force Verify Orders" },
		{ "OEAAU_ForcePassword", "Force Password With New Orders" },
		{ "OEAAU_ForcePasswordReset", "Reset Password at Login" },
		{ "OEAAU_CanSellWOPos", "Can Sell w/o Position" },
		{ "OEAAU_TradingDisabled", "Trading Disabled" },
		{ "OEAAU_RetailECNFees", "Retail ECN Fees" },
		{ "OEAAU_InstECNFees", "Institution ECN Fees" },
	    { "OEAAU_Admin", "Administrator" },
		{ "OEAAU_AllowLiquidityView", "Allow Liquidity View" },
		{ "OEAAU_CanTradeStrategy", "Can Trade Strategy(s)" },
		{ "OEAAU_NumMaxShares", "Max # Shares" },
		{ "OEAAU_MaxAmountPerTrade", "Max " + IdeaLinkBundle.CURRENCY_SYMBOL + "  Per Trade" },
		{ "OEAAU_MaxSpreadAmountPerTrade", "Max Spread " + IdeaLinkBundle.CURRENCY_SYMBOL + "  Per Trade" },
		{ "OEAAU_NumMaxContracts", "Max # Contracts" },
		{ "OEAAU_OptNotional", "Max Option Notional" },
        { "OEAAU_SpreadContracts", "Max Spread # Contracts" },
        { "OEAAU_SpreadNotional", "Max SpreadNotional" },
		{ "OEAAU_AllowAllocAccountEditing", "Allow Allocation Account Editing" },
		{ "OEAAU_ReadingServerMsg", "Reading Data From Server" },
		{ "OEAAU_StrategyGrp", "Strategy Group" },
		{ "OEAAU_RightsAndRestrictions", "Rights/Restrictions" },

		{ "OEAAU_CreateAccount", "Create Account" },
		{ "OEAAU_EditAccount", "Edit Account" },
		{ "OEAAU_ToEnableAccount", "To enable accounts, drag to the left" },
		{ "OEAAU_CurrentAccount", "Current Accounts" },
		{ "OEAAU_AvailAccount", "Available Accounts" },
		{ "OEAAU_AvailDestinations", "Available Destinations" },
		{ "OEAAU_ToDisableAccount", "To disable accounts, drag to the right." },
		{ "OEAAU_IOGOnlyInFAlert", "Intelligent Orders only avialable for First Alert." },
		{ "OEAAU_AllowIOG", "Allow Intelligent Orders" },

		{ "OEAAU_IOGFlatFee", "IOG Flat Fee" },
		{ "OEAAU_IOGCentsPerShareFee", "IOG Cents Per Share Fee" },
		{ "OEAAU_UserAccessDests", "Select one or more destinations which this user can access" },
		{ "OEAAU_SelectDestPerService", "Select the destination per service this user can access." },
		{ "OEAAU_AllowHazyView", "Allow Hazy Account View" },
		{ "OEAAU_SelectHazyAccounts", "Select Hazy Accounts" },
		{ "OEAAU_ALLOW_COMMISSION_EDIT", "Allow Edit Commission" },

		{ "OEAAU_DEFAULT_ALL_HAZY_ACCOUNTS", "Default All Hazy Accounts" },

		{ "OEAAU_SEND_HAZY_USER_NAMES", "Send Hazy User Names" },

		{ "OEAAU_ALLOW_RESTRICTED_OVERRIDE", "Allow Restricted Override" },

		{ "OEAAU_FORCE_SHORT_VERIFY", "Confirm Shorts" },

		{ "OEAAU_SUB_ALLOC_DATA", "Subscribe to Alloc. Data" },

		{ "OEAAU_AllowEditPosition", "Allow Position Edit" },

		{ "OEAAU_AllowEditDoneAway", "Allow Done Away Edit" },

		{ "OEAAU_AllowAdjustPL", "Allow Profit/Loss Adjust" },

		{ "OEAAU_CanClearDoneaway", "Can Clear Doneaway" },

		{ "OEAAU_ForceAllocation", "Force 100" + IdeaLinkBundle.PERCENT_CHAR + " Allocation" },

		{ "OEAAU_DisableAllocationOrderComplete", "Disable Allocation/Order Complete" },

		{ "OEAAU_AllowAllocationNoCommission", "Allow No Commission on Allocations" },

		{ "OEAAU_AllAllocationAccounts", "All Accounts as Allocation Accounts" },

		{ "OEAAU_ForceBunchUniqueDestination", "Force Bunch to Unique Destination" },

		{ "OEAAU_ForceBunchUniqueBunchID", "Force Bunch to Unique Bunching ID" },

		{ "OEAAU_ForceBunchUniquePrimeBroker", "Force Bunch to Unique Prime Broker" },

		{ "OEAAU_AllowAllocationAvePriceOverride", "Allow Allocation Avg. Price Override" },

		{ "OEAAU_RECEIVE_STRATEGIES", "Can Receive Strategy Child Orders" },

		{ "OEAAU_REGULAR_BUYING_POWER", "Regular Buying Power" },

		{ "OEAAU_DAY_TRADING_BUY_POWER", "DayTrading BuyPower:" },

		{ "OEAAU_BEGIN_OF_YEAR", "Beginning of Year" },

		{ "OEAAU_OPENING_BALANCE", "Opening Balance" },

		{ "OEAAU_DIRECT_EDIT_VALUE_WARNING", "Editing these values directly affects the account." },

		{ "OEAAU_DO_NOT_REJECT_INSUFF_FUNDS", "Do NOT Reject Order For Insufficient Funds." },

		{ "OEAAU_CURRENT_ACCT_EQUITY", "Current Account Equity" },

		{ "OEAAU_RISK_MANAGEMENT_STRING", "Risk Management" },
		{ "OEAAU_MAX_HELD_POS_STRING", "Max Held Positions" },
		{ "OEAAU_MAX_NUM_SHARES_STRING", "Max # Shares" },
		{ "OEAAU_DEFAULT_STRING", "Default" },
		{ "OEAAU_AMOUNT_STRING", "Amount" },
		{ "OEAAU_ALLOW_STRING", "Allow" },
		{ "OEAAU_CENTS_PER_SHARE_STRING", "Cents/Share" },
		{ "OEAAU_FLAT_FEE_STRING", "Flat Fee" },

		{ "OEAAU_ALLOW_CENTS_PER_SHARE_STRING", "Allow Cents/Share" },

		{ "OEAAU_ALLOW_FLAT_FEE_STRING", "Allow Flat Fee" },

		{ "OEAAU_REJECT_NO_TARGET", "Reject Orders w/No Target" },
		{ "OEAAU_REVERSE_SYMBOL_RESTRICTIONS", "Reverse Symbol Restrictions" },

		{ "OEAAU_TARGET_NOT_HELD", "Default Target to NotPaused" },

		{ "OEAAU_REQUIRE_SHORT_IDENTIFIER", "Require Short Identifier" },

		{ "OEAAU_ARCHIVE_CANCELED_ORDERS", "Archive Canceled Orders" },


		{ "OEAAU_USE_NEW_PORTFOLIO", "Use New Portfolio Manager" },

		{ "OEAAU_ACCOUNT_DISABLED", "Account Disabled" },

		{ "OEAAU_DAY_TRADING", "Day Trading" },

		{ "OEAAU_CASH", "Cash" },
		{ "OEAAU_INSTITUTIONAL", "Institutional" },
		{ "OEAAU_MARGIN", "Margin" },
		{ "OEAAU_DVP_ACCOUNT", "DVP Account" },

		{ "OEAAU_DELIVERY_OR_PURCHASE_ACCOUNT", "Delivery Versus Purchase Account" },

		{ "OEAAU_SHORT", "Short" },

		{ "OEAAU_ORDER_CONVERSION", "Allow Order Conversion" },

		{ "OEAAU_UNRESTRICTED_SHORTING", "Unrestricted Shorting" },

		{ "OEAAU_UNRESTRICED_SHORTING_TIP",
			"This Account is Allowed Unrestricted Shorting (No Checking for Shortability" },
		
		{ "OEAAU_DONT_REST_PORTFOLIO", "Don't Reset Portfolio" },
		{ "OEAAU_PROFIT_BY_REFID", "Calc Profit by RefID" },
		{ "OEAAU_RECONCILE_TO_RENTAZO", "Reconcile to Rentazo" },
		{ "OEAAU_ALLOW_SHORT_OVERRIDE", "Allow Short Override" },
		{ "OEAAU_DISABLE_AUTO_CXL_REPLACE", "Disable Auto Cxl/Replace" },
		{ "OEAAU_TAPS_ACCOUNT", "TAPS Account" },
		{ "OEAAU_CLEAR_POSITIONS_NIGHTLY", "Clear Positions Nightly" },
		{ "OEAAU_DO_DETAILED_ALLOCATION", "Do Detailed Allocation" },

		{ "OEAAU_FIRM", "Firm" },
		{ "OEAAU_SOFT_DOLLAR", "Soft Dollar" },
		{ "OEAAU_SHORT_LOCATE", "Short Locate" },
		{ "OEAAU_COMPANY", "Company" },
		{ "OEAAU_DEFAULT_LOCATE_FIRM", "Default Locate Firm" },
		{ "OEAAU_PRIME_BROKER", "Prime Broker" },


		{ "OEAAU_OVERFILL", "Overfill "+ IdeaLinkBundle.PERCENT_CHAR + " (-1==default)" },
		{ "OEAAU_DESK_ID", "Desk ID" },
		{ "OEAAU_PRIME_BROKERS_FOR", "Prime Brokers for : " },



		{ "OEAAU_EXCHANGE_TITLE", 					"Exchanges" },

		{ "OEAAU_EXCHANGE_TOOLTIP", "Select an Exchange and then Prime Brokers for each Exchange.\n \nClick the right button to examine an Exchange without selecting it." },



		{ "OEAAU_PRIME_BROKER_TITLE", 	"Prime Brokers:" },

		{ "OEAAU_PRIME_BROKER_TOOLTIP", "Select the Prime Broker(s) for each Exchange and\nthen right click on the Default Broker." },


		{ "OEAAU_DEFAULT_TITLE", 		"Default" },
		{ "OEAAU_DEFAULT_PB_TITLE", 	"Default PrimeBroker:" },

		{ "OEAAU_DEFAULT_PB_TOOLTIP", 	"Right click on a Prime Broker to make it the default." },

		{ "OEAAU_EXCEPTION_TITLE", 		"Exceptions" },
		{ "OEAAU_SSX_REASON_TITLE", 	"SSX Reasons" },


		{ "OEAAU_DEFAULT_ECN_FEE", 		"Use Default ECN Fee" },
		{ "OEAAU_HIDE_HAZY", 			"Hide From Hazy" },

		{ "OEAAU_REALTIME_ALLOC", 		"Allow RealTime Alloc" },

		{ "OEAAU_ALLOW_EDITING", 		"Allow Editing" },
		{ "OEAAU_ONE_PER_SYMBOL_SIDE_DAY", 		"One per Symbol/Side/Day" },
		{ "OEAAU_ALLOW_DYNAMIC_COMMISSION", 		"Allow Dynamic Commission" },
		{ "OEAAU_ACCOUNT_ECN_FEE", 		"Account ECN Fee" },
		{ "OEAAU_RESTRICT_TO_CLOSED_ONLY", 		"Restrict Trading to Closed Positions Only" },
		{ "OEAAU_RESTRICT_TO_CLOSED_ONLY_TIP", 		"Restrict Trading to Closed Positions Only" },
		{ "OEAAU_REJECT_DUP_REFID", 	"Reject Duplicate RefIDs" },
		
		{ "OEAAU_ACCOUNT_NAME_BORDER",	"Account Name" },
		{ "OEAAU_ACCOUNT_READ_ONLY",	"Account Read Only" },
		{ "OEAAU_TRADING_COMPANY_BORDER", "Trading Company" },
		{ "OEAAU_ACCOUNT_NAME", 		"Account Name" },
		{ "OEAAU_CLEARING_COMPANY", 	"Clearing Company" },
		{ "OEAAU_TRADING_COMPANY", 		"Trading Company" },
		{ "OEAAU_SHORT_NAME", 			"Short Name" },

		{ "OEAAU_SECONDARY_NAME", 		"Secondary Name" },
		{ "OEAAU_TERTIARY_NAME", 		"Tertiary Name" },

		{ "OEAAU_DEFAULT_USER", 		"Default User" },

		{ "OEAAU_MULTISERVICE_GROUP", 	"MultiService Group" },

		{ "OEAAU_AGGREGATION_GROUP", 	"Aggregation Group" },
		{ "OEAAU_ClearingCompanyNeeded", "A Clearing Company must be selected." }, 
		{ "OEAAU_REPORTING", 			"Reporting" },
		{ "OEAAU_END_OF_DAY_REPORT", 	"End of Day Report" },
		{ "OEAAU_SEND_END_OF_DAY_REPORT_TIP", "Send an End of Day Report to Recipients" },
		{ "OEAAU_EXCEPTION_REPORTING", 	"Exception Reporting" },
		{ "OEAAU_SEND_EXECUTION_REPORT_TIP", "Send Exception Report to Recipients" },
		{ "OEAAU_ETP_EOD_REPORT", 		"FTP EOD Report" },
		{ "OEAAU_EMAIL_COMMA_DELIMITED", "E-mail Address(es) Comma Delimited:" },
		{ "OEAAU_EMAIL_COMMA_DELIMITED_TIP", "E-mail Address(es) Comma Delimited" },
		{ "OEAAU_FTP_SITE", 			"FTP Site" },
		{ "OEAAU_USERNAME", 			"Username" },
		{ "OEAAU_PASSWORD", 			"Password" },
		{ "OEAAU_FOLDER", 				"Folder" },
		{ "OEAAU_FILE_RENAME", 			"File Rename" },
		
		{ "OEAAU_ACCOUNT_OATS_INFORMATION",	"Oats Information" },
		{ "OEAAU_OATS_ACCOUNT_TYPE", 	"OATS Account Type:" },
		{ "OEAAU_OATS_NEW_ACCOUNT_TYPE","New Account Type:" },
		{ "OEAAU_REPORT_MEMBER_FIRM_OATS","Report Member Firm to Member Firm" },
		{ "OEAAU_TARGET_OVERFILL",		"Target Overfill" },
		{ "OEAAU_OATS_RECEIVING_DEPT", 	"OATS Receiving Department:" },
		{ "OEAAU_RECEIVE_FROM_BROKER", 	"Received From Broker/Dealer" },
		{ "OEAAU_ALLOW_OMS_OVERFILL", 	"Allow OMS Target Overfill" },
		{ "OEAAU_ROUTING_MPID", 		"Routing Firm MPID:" },
		{ "OEAAU_OATS_DESK_TYPE", 		"Oats Desk Type:" },

		{ "OEAAU_ALLOCATION_TYPE", 		"Allocation Type" },

		{ "OEAAU_ALLOCATION_TYPE_NONE", 		"None" },

		{ "OEAAU_ALLOCATION_TYPE_AUTO", 		"Auto" },

		{ "OEAAU_ALLOCATION_TYPE_SELF", 		"Self" },

		{ "OEAAU_ALLOCATION_TYPE_CALL", 		"Call" },


		{ "OEEUD_ViewAllOrderFlow", "View All Order Flow" },
		{ "OEEUD_ViewStrategyChildren", "View Strategy Children" },
		{ "OEEUD_DisableEncryption", "Disable Encryption" },
		{ "OEEUD_DisableAllocateBunch", "Disable Bunching" },

		{ "OEEUD_TargetDeskReport", "Target Desk Report" },

		{ "OEEUD_AllowOrderMoving", "Allow Order Moving" },

		{ "OEEUD_BuySellLongOptions", "Buy/Sell Long Options" },
		{ "OEEUD_SellCoveredOptions", "Sell Covered Options" },
		{ "OEEUD_SellNakedOptions", "Sell Naked Options" },
		{ "OEEUD_AccountSubscriptionLimit", "Account Subscription Limit" },
		{ "OEEUD_BuildTreeView", "Build Account Tree View" },
	    { "OEAAU_OptionLimit", "Additional Option Limits" },
		{ "OEAAU_DestLimit", "Destination Limits" },
		{ "OEAAU_LastLogin", "Last Login:" },

		{ "OEAAU_TargetCompliance", "Do Target Compliance" },

		{ "OEEUD_Title", "Edit User" },
		{ "OEEUD_UserTitle", "Current Users" },

		{ "OEEUD_NewUser", "New User" },
		{ "OEEUD_UserSetup", "User Setup" },

		{ "OEEUD_UserOptions", "User Options" },

		{ "OEEUD_ConfirmChanges", "Changes have not been saved.\nSave changes before continuing?" },

		{ "OEEUD_SaveChanges", "Save Changes?" },
		{ "OEEUD_UpdatedUser", "Updated User" },
		{ "OEEUD_CreatedNewUser", "Created New User" },
		{ "OEEUD_TabAccounts", "Accounts" },

		{ "OEEUD_TabAdministrative", 	"Administrative" },
		{ "OEEUD_TabAllocation", 		"Allocation/Bunching" },
		{ "OEEUD_TabDestinations", 		"Destinations" },

		{ "OEEUD_TabLimits", 		"Limits" },
		{ "OEEUD_TabNotes", 			"Notes" },
		{ "OEEUD_TabStrategies", 		"Strategies/IOG" },

		{ "OEEUD_TabSettings", 			"Settings" },
		{ "OEEUD_UserSettings", 		"User Settings" },
		{ "OEEUD_ColDestination", 		"Destination" },
		{ "OEEUD_ColEqShares", 			"EquityQty" },
		{ "OEEUD_ColEqValue", 			"EquityValue" },
		{ "OEEUD_ColOpShares", 			"OptionsQty" },
		{ "OEEUD_ColOpValue", 			"OptionsValue" },

	    { "OEAAU_LIQUIDNET_USER", "LiquidNet User" },
	    { "OEAAU_FAO_LOCKING", "F&O Locking" },
	    { "OEAAU_AGGR", "Aggregation Group" },
	    { "OEAAU_AGGR_USE_ACCT", "Use Account" },
	    { "OEAAU_AGGR_USE", "Use" },
	    { "OEAAU_TPAS_ACCT", "TPAS Targets Only -- TPAS Match AccountID,ParentID,Dest" },
	    { "OEAAU_RESTRICT_ORDER_PRICE", "Restrict Order Price to Target Value" }
	};
	
	/**
	 * Only the last seven rows of the array have public key constants; every other key is
	 * referenced by its string. Each constant must equal its row's key character for character.
	 * Otherwise a lookup through it finds nothing, and ResourceBundle.getString throws
	 * MissingResourceException. Renaming a key in the array therefore means changing the matching
	 * constant as well. This one resolves to "LiquidNet User".
	 */
	public static final String LIQUIDNET_USER_KEY = "OEAAU_LIQUIDNET_USER";
	/**
	 * Resolves to "F&O Locking"; the bundle stores and returns the ampersand as an ordinary
	 * character.
	 */
	public static final String FAO_LOCKING_KEY = "OEAAU_FAO_LOCKING";
	/**
	 * Resolves to "Aggregation Group", the same text as the OEAAU_AGGREGATION_GROUP row. The two
	 * are still independent keys, so editing one label does not change the other.
	 */
	public static final String AGGR_KEY = "OEAAU_AGGR";
	/**
	 * The constant's value ends in _ACCT, and that exact string is what must match the row key,
	 * not the constant's name. It resolves to "Use Account".
	 */
	public static final String AGGR_USE_ACCOUNT_KEY = "OEAAU_AGGR_USE_ACCT";
	/**
	 * "OEAAU_AGGR_USE" is a prefix of the previous key, and "OEAAU_AGGR" is a prefix of both.
	 * Lookup still compares whole keys, so each constant resolves only to its own row; this one
	 * gives "Use".
	 */
	public static final String AGGR_USE_KEY = "OEAAU_AGGR_USE";
	/**
	 * Resolves to the full text "TPAS Targets Only -- TPAS Match AccountID,ParentID,Dest". The
	 * comma-separated names are part of the label, and the bundle does not split them. This key is
	 * separate from the OEAAU_TAPS_ACCOUNT row, which has its own text.
	 */
	public static final String TPAS_ACCT_KEY = "OEAAU_TPAS_ACCT";
	/**
	 * Names the final row of the array. Appending a row after it requires adding a comma after the
	 * current last row's closing brace.
	 */
	public static final String RESTRICT_ORDER_PRICE_KEY = "OEAAU_RESTRICT_ORDER_PRICE";
	
	
    /**
     * ListResourceBundle calls this to get the key/value pairs it searches when getObject or
     * getString is asked for a key. A key missing both here and in any parent bundle ends in
     * MissingResourceException. The rows that join in IdeaLinkBundle.CURRENCY_SYMBOL or
     * PERCENT_CHAR were built during construction, so the returned strings already contain those
     * characters. For a currency symbol S, the per-trade row reads "Max S  Per Trade", with two
     * spaces before Per. The allocation row reads "Force 100", then the percent character, then "
     * Allocation".
     */
    public Object[][] getContents() {
		// Every call returns the same array instance, not a copy, so a caller that writes into a
		// returned row changes the array this instance holds. Because contents is an instance
		// field rather than a static one, each bundle instance builds its own array when
		// constructed.
		return contents;
	}
}
