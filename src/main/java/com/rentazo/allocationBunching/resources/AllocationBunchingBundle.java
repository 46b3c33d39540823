/*
 * Loads the English texts of the allocation and bunching screens into a key-to-value table. The
 * texts cover menu and tab labels, account types, allocation methods, leveling, column headers,
 * fee warnings, commission setup, account editing, preferences and commission schedules. Every
 * value is a String stored under the exact key callers look up, so renaming a key breaks every
 * lookup of it. The table sits in a static field of this class, so all instances share it once it
 * is set.
 */
package com.rentazo.allocationBunching.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * English strings of the allocation and bunching windows, dialogs and action panels. Some texts
 * are MessageFormat patterns ({0}, {1}); a literal apostrophe in them must be doubled.
 */
public class AllocationBunchingBundle extends ClassResourceBundle {

    /**
     * Declared in this class itself, so these texts never share a table with the tool bar bundle
     * or any other bundle class.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // Assigns the static field, so the table set through any instance is the one all instances
        // read.
        AllocationBunchingBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        // main frame
        loadObject("MF_Title", "Allocations {0}");
        // MF_Connected and MF_Disconnected begin with a space and a dash that belong to the value,
        // so trimming them changes the shown text. MF_Title above is a pattern: the argument "X"
        // gives "Allocations X".
        loadObject("MF_Connected", " - Connected");
        loadObject("MF_Disconnected", " - Disconnected");
        loadObject("MF_menuFile", "File");
        loadObject("MF_menuLogin", "Login");
        loadObject("MF_menuLogoff", "Logoff");
        loadObject("MF_menuEditAccounts", "Edit Allocation Accounts...");
        loadObject("MF_Allocate", "Allocate");
        loadObject("MF_Bunch", "Bunch");
        loadObject("MF_BunchAll", "Bunch All");
        loadObject("MF_BunchAllRefID", "Bunch All by Ref ID");
        loadObject("MF_BunchAllTargetID", "Bunch All by Target ID");
        loadObject("MF_ViewBunch", "View Bunch");
        loadObject("MF_Split", "Split");
        loadObject("MF_Break", "Unbunch");
        loadObject("MF_BreakAll", "Unbunch All");
        loadObject("MF_View", "View");
        loadObject("MF_Change", "Change");
        loadObject("MF_TradeToAllocate", "Trades to Allocate");
        loadObject("MF_AllocatedTrades", "Allocated Trades");
        loadObject("MF_SendIAP", "Send to IAP");
        loadObject("Warning_Refresh", "Refreshing reloads all trades and allocations. Continue?");
        loadObject("Warning_Refresh_Title", "Refresh");
        // Here the key ending in _Warning holds the dialog title and the _Msg key holds the
        // question. For the refresh pair the plain Warning_Refresh key holds the question and its
        // _Title key holds the title.
        loadObject("Allocate_Change_Warning", "Allocation in Progress");
        loadObject("Allocate_Change_Msg",
                "An allocation window is open for another trade. Close it and allocate the selected trade?");

        // views
        loadObject("tab.name.order.allocateview", "Allocations");
        // Tab and menu keys are dotted names. The lookup matches the whole string, so the dots are
        // part of the key and do not form a path.
        loadObject("tab.name.order.symbolallocatedview", "Allocated by Symbol");
        loadObject("tab.name.order.trades", "Trades");
        loadObject("tab.name.order.trades.allocated", "Allocated Trades");
        loadObject("tab.name.order.trades.allocatedSingle", "Allocated Trade");
        loadObject("menu.label.allocate", "Allocate");
        loadObject("menu.label.bunch", "Bunch");
        loadObject("menu.label.view.bunch", "View Bunch");
        loadObject("menu.label.unbunch", "Unbunch");

        // account types and allocation status
        loadObject("AccountCash", "Cash");
        loadObject("AccountMargin", "Margin");
        loadObject("AccountShort", "Short");
        loadObject("AccountDVP", "DVP");
        loadObject("StatusAllocated", "Allocated");
        loadObject("StatusNotAllocated", "Not Allocated");

        // allocation methods
        loadObject("avePriceMethod", "Average Price");
        loadObject("proRataMethod", "Pro Rata");
        loadObject("proRataManual", "Pro Rata Manual");

        // allocate trade frames
        loadObject("ATF_Title", "Allocate Trade");
        loadObject("ATF_SaveButtonLabel", "Save");
        loadObject("ATF_CancelButtonLabel", "Cancel");
        loadObject("ATF_SendToIAP", "Send to IAP");
        // These four are the labels for the allocation states (over, under, fully and partially
        // allocated). Callers choose which one to show.
        loadObject("ATF_OverAllocated", "Over Allocated");
        loadObject("ATF_UnderAllocated", "Under Allocated");
        loadObject("ATF_FullyAllocated", "Fully Allocated");
        loadObject("ATF_PartialAllocated", "Partially Allocated");
        loadObject("ATF_PercentChanged", "Percentages Changed");
        loadObject("ATF_PercentChangedLeveling", "Percentages Changed by Leveling");
        loadObject("ATF_AvgPriceMessage", "This exchange does not support average pricing: bunched futures cannot be allocated by average price to give up accounts.");
        // The VATF_ keys belong to the window for viewing an allocated trade. They repeat some
        // ATF_ texts, such as "Send to IAP", under their own keys, so changing one text leaves the
        // other as it is.
        loadObject("VATF_Title", "View Allocated Trade");
        loadObject("VATF_Confirm", "Confirm");
        loadObject("VATF_Close", "Close");
        loadObject("VATF_SendToIAP", "Send to IAP");

        // leveling
        loadObject("LevelingButton", "Leveling Off");
        // The button label names the current state, while the tip names what a click does. When
        // leveling is inactive the button shows "Leveling Off" with the tip "Turn leveling on";
        // when active it shows "Leveling On" with "Turn leveling off".
        loadObject("LevelingButtonActive", "Leveling On");
        loadObject("LevelingTip", "Turn leveling on");
        loadObject("LevelingTipActive", "Turn leveling off");
        loadObject("LevelingDisabled", "Leveling Disabled");
        loadObject("LevelingDisabledTip", "Leveling is not available for this allocation");
        loadObject("LevelingErrorTitle", "Leveling");
        loadObject("LevelingErrorMessage", "The allocation could not be leveled.");
        // A short column header. LevelingNone reads "None" just like NoneLabel further down, but
        // the two are separate keys and must be changed separately.
        loadObject("LevelingColumnName", "UnLvl");
        loadObject("LevelingNone", "None");

        // allocate account panels
        loadObject("AAP_NumAllocations", "Number of Allocations");
        loadObject("AAP_UnallocatedShares", "Unallocated");
        loadObject("AAP_SettleDate", "Settle Date");
        loadObject("AAP_AllocMethod", "Allocation Method");
        loadObject("AAP_TotalLabel", "Total");
        loadObject("AAP_TotalsLabel", "Totals");
        loadObject("AAP_ViewButtonLabel", "View");
        loadObject("AAP_ConfirmButtonLabel", "Confirm");
        loadObject("AAP_ViewIAPBlockButtonLabel", "View IAP Block");
        loadObject("AAP_SentToIAP", "Sent to IAP");
        loadObject("AccountColumn", "Account");
        loadObject("CustomerAccountColumn", "Customer Account");
        loadObject("PercentColumn", "Percent");
        loadObject("PercentLevelingColumn", "Percent (Leveling)");
        loadObject("SharesColumn", "Shares");
        loadObject("AveragePriceColumn", "Average Price");
        loadObject("PayRepColumn", "Pay Rep");
        loadObject("AccountTypeColumn", "Account Type");
        // Short and long forms of the same header are separate keys:
        // AccountTypeColumn/AcctTypeColumn, SolicColumn/SolicitedColumn and
        // DiscColumn/DiscrColumn/DiscretionaryColumn. Each form has to be edited on its own.
        loadObject("AcctTypeColumn", "Acct Type");
        loadObject("SolicColumn", "Solic");
        loadObject("SolicitedColumn", "Solicited");
        loadObject("DiscColumn", "Disc");
        loadObject("DiscrColumn", "Discr");
        loadObject("DiscretionaryColumn", "Discretionary");
        loadObject("TrailerColumn", "Trailer");
        loadObject("DescriptionColumn", "Description");
        loadObject("AllocNotes", "Notes");
        loadObject("IAPNotes", "IAP Notes");
        loadObject("CurrencyLabel", "Currency");
        loadObject("AmountLabel", "Amount");
        loadObject("ExecCurrencyLabel", "Exec Currency");
        loadObject("SettleCurrencyLabel", "Settle Currency");
        loadObject("FxRateLabel", "FX Rate");
        loadObject("CommissionsLabel", "Commissions");
        loadObject("NoCommissionFeesLabel", "No Commission/Fees");
        loadObject("NoneLabel", "None");
        // These are the fee type column headers. OtherColumn shows "Other Fees", the same wording
        // as the ACP_Misc keys below, even though those key names say Misc.
        loadObject("CentsPerShareColumn", "Cents/Share");
        loadObject("BasisPointsColumn", "Basis Points");
        loadObject("FlatFeeColumn", "Flat Fee");
        loadObject("OtherColumn", "Other Fees");
        loadObject("FeeTypeLabel", "Fee Type");
        loadObject("SettleTotals", "Settle Totals");
        loadObject("CommPlusFees", "Comm + Fees");
        loadObject("GrossValueLabel", "Gross Value");
        loadObject("NetMoneyLabel", "Net Money");

        // warnings; {0} is the minimum amount in the fee warnings
        loadObject("Warning_CentsPerShare", "The cents per share may not be less than {0}.");
        // Each fee warning takes one argument, the minimum. Formatting "The flat fee may not be
        // less than {0}." with "5.00" gives "The flat fee may not be less than 5.00." If a number
        // object is passed instead, MessageFormat applies the locale's number format, so 1234.5
        // shows as "1,234.5" in English.
        loadObject("Warning_FlatFee", "The flat fee may not be less than {0}.");
        loadObject("Warning_BasisPoints", "The basis points may not be less than {0}.");
        loadObject("Warning_OtherFee", "The other fee may not be less than {0}.");
        loadObject("Warning_Commission", "Commission Warning");
        loadObject("Warning_General", "Warning");
        // Warning_Account and Warning_Zero take no arguments. Warning_UnderAllocated is worded as
        // a yes/no question.
        loadObject("Warning_Account", "Please select an account for every allocation.");
        loadObject("Warning_UnderAllocated", "The trade is not fully allocated. Send the allocations anyway?");
        loadObject("Warning_Zero", "Nothing is allocated.");
        loadObject("Warning_AveragePrice", "The average price of the allocations does not match the average price of the trade.");
        // {0} is the order id, {1} the most orders an allocation may hold
        loadObject("Warning_TooManyOrders", "Trade {0} is made of more than {1} orders and cannot be allocated.");

        // commission setup panels
        loadObject("ACP_CentsMinimum", "Cents Minimum");
        // Each of the four fee kinds (cents, flat fee, basis points, other fees) gets a minimum
        // label and a default label. Only the last three also have a "Use" label; cents has none.
        loadObject("ACP_CentsDefault", "Cents Default");
        loadObject("ACP_UseFlatFee", "Use Flat Fee");
        loadObject("ACP_FlatFeeMinimum", "Flat Fee Minimum");
        loadObject("ACP_FlatFeeDefault", "Flat Fee Default");
        loadObject("ACP_UseBasisPoints", "Use Basis Points");
        loadObject("ACP_BasisPointsMinimum", "Basis Points Minimum");
        loadObject("ACP_BasisPointsDefault", "Basis Points Default");
        loadObject("ACP_UseMiscFees", "Use Other Fees");
        loadObject("ACP_MiscMinimum", "Other Fees Minimum");
        loadObject("ACP_MiscDefault", "Other Fees Default");
        loadObject("ACP_EnableMinMaxCommissions", "Enable Minimum/Maximum Commissions");
        loadObject("ACP_MinimumValue", "Minimum Value");
        loadObject("ACP_MaximumValue", "Maximum Value");
        // Key case varies within the ACSP_ group: the odd lot keys start with a lowercase letter
        // after the prefix, and lookups must match that exactly.
        loadObject("ACSP_Rounding", "Rounding");
        loadObject("ACSP_RoundStocksLabel", "Round Stocks to");
        loadObject("ACSP_RoundOptionsLabel", "Round Options to");
        loadObject("ACSP_RoundFuturesLabel", "Round Futures to");
        loadObject("ACSP_oddLotRoundingPercentageLabel", "Percentage");
        loadObject("ACSP_oddLotRoundingFractionalLabel", "Fractional");

        // edit allocation accounts
        loadObject("EAA_Title", "Edit Allocation Accounts");
        loadObject("EAA_AccountType", "Account Types");
        loadObject("EAA_PayRep", "Pay Rep");
        loadObject("EAA_TradingAccount", "Trading Account");
        loadObject("EAA_DefaultAccount", "Default Account");
        loadObject("EAA_NonGiveUpAccount", "Non Give Up Account");
        loadObject("EAA_GiveUpAccount", "Give Up Account");
        loadObject("EAA_SetIAPAccount", "IAP Account");
        // The note texts for adding a new allocation account and for changing the selected one.
        loadObject("EAA_NoteCreate", "Enter the names and settings of a new allocation account.");
        loadObject("EAA_NoteModify", "Change the settings of the selected allocation account.");
        loadObject("EAA_ResetButton", "Reset");
        loadObject("EAA_SaveButton", "Save");
        loadObject("EAA_CancelButton", "Cancel");
        loadObject("EAA_RemoveButton", "Remove");
        loadObject("EAA_ApplyButton", "Apply");
        loadObject("EAA_AccountLongName", "Account Name");
        loadObject("EAA_AccountShortName", "Short Name");
        loadObject("EAA_AccountCompanyName", "Company Name");
        loadObject("EAA_AccountSettingsBorder", "Account Settings");
        loadObject("EAA_IAPSettingsBorder", "IAP Settings");
        loadObject("EAA_AccountPrimaryBorder", "Primary Account");
        loadObject("EAA_AccountSecondaryBorder", "Secondary Account");
        loadObject("EAA_CommissionScheduleBorder", "Commission Schedule");
        loadObject("EAA_UseCommissionSchedule", "Use Commission Schedule");
        loadObject("EAA_EditCommissionSchedulesButton", "Edit Schedules...");
        loadObject("EAA_StockCommissionsTab", "Stock Commissions");
        loadObject("EAA_OptionCommissionsTab", "Option Commissions");
        loadObject("EAA_FuturesCommissionsTab", "Futures Commissions");
        loadObject("EAA_CannotChangeAccount", "The account names cannot be changed.");
        loadObject("EAA_CannotLoadAccountList", "The allocation accounts could not be loaded.");
        // {0} is the account name, {1} the short name
        loadObject("EAA_AccountAlreadyExists", "The allocation account {0} ({1}) already exists.");
        // Uses only {1}, so it can take the same arguments as EAA_AccountAlreadyExists (name, then
        // short name). With ("Main", "MN") it gives "The short name MN is already in use." and the
        // name is not shown.
        loadObject("EAA_DuplicateShortName", "The short name {1} is already in use.");
        // {0} is the account number, {1} the account name, {2} the short name
        loadObject("EAA_ErrorChangingAccount", "Allocation account {1} ({2}) of account {0} could not be changed.");
        loadObject("EAA_Warning", "Warning");
        loadObject("EAA_NACSWarning", "This trading account uses NACS; its allocation accounts are set up on the server.");

        // preferences
        loadObject("Allocate.Prefs.Title", "Allocation Preferences");
        // The tab keys one and two are named by position yet hold "Fonts" and "General", so the
        // key alone does not tell which title it carries.
        loadObject("Allocate.Prefs.tab.one", "Fonts");
        loadObject("Allocate.Prefs.tab.two", "General");
        loadObject("Allocate.Prefs.tab.views", "Views");
        loadObject("Allocate.Prefs.tab.actions", "Actions");

        // commission schedules
        loadObject("DefineCommissionSchedulesDialogTitle", "Define Commission Schedules");
        loadObject("CommissionScheduleEditingDialogTitle", "Edit Commission Schedule");
        loadObject("CommissionScheduleExchange", "Exchange");
        loadObject("CommissionScheduleDestination", "Destination");
        loadObject("CommissionScheduleDescription", "Description");
        loadObject("CommissionScheduleQuantity", "Quantity");
        loadObject("CommissionSchedulePrice", "Price");
        loadObject("CommissionScheduleSecurityType", "Security Type");
        loadObject("CommissionScheduleRate", "Rate");
        loadObject("CommissionScheduleOtherFee", "Other Fee");
        loadObject("CommissionScheduleMinFee", "Min Fee");
        loadObject("CommissionScheduleMaxFee", "Max Fee");
        loadObject("CommissionRuleEditingDialogTitle", "Commission Rule");
        loadObject("CommissionRulePerUnit", "Per Unit (cents)");
        loadObject("CommissionRuleFlatFee", "Flat Fee");
        loadObject("CommissionRuleBasisPoints", "Basis Points");
        // The max-less-than-min text is a plain error with its own title key. The max-exceeded
        // text asks whether to save the rule anyway, and it too has its own title key.
        loadObject("CommissionRuleMaxLessThanMin", "The maximum fee is less than the minimum fee.");
        loadObject("CommissionRuleMaxLessThanMinTitle", "Invalid Fee Limits");
        loadObject("CommissionRuleMaxCommissionExceeded",
                "The commission is greater than the maximum fee. Save the rule anyway?");
        loadObject("CommissionRuleMaxCommissionExceededTitle", "Maximum Fee Exceeded");
    }
}
