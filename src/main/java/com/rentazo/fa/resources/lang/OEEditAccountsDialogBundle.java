/*
 * Holds English text for the account editing dialog: window titles, the unsaved-changes prompt,
 * CMTA value editing, per-trade and algo order limits, and FX limit labels. The public key
 * constants let other code look up the FX and CMTA entries without repeating the literal key
 * strings.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class OEEditAccountsDialogBundle extends ListResourceBundle {
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * The FX rows use the static constants declared below; this works because those compile-time
     * String constants exist before any instance field is set, so no row gets a null key. The \n
     * in OEEAD_ConfirmChanges is a line break inside the returned text, and the trailing spaces in
     * the limit labels are returned as part of each value.
     */
    private final Object[][] contents = {
            {"OEEAD_Title", "Edit Account"},
            {"OEEAD_NewAccount", "New Account"},
            {"OECA_AccountTitle", "Accounts"},
            {"OEEAD_AccountSetup", "Account Setup"},
            {"OEEAD_AccountsList", "Accounts List"},
            {"OEEAD_AccountFlags", "Account Options"},
            {"OEEAD_FTPShortInfo", "FTP/Short Info"},
            {"OEEAD_ConfirmChanges", "Changes have not been saved.\nSave changes before continuing?"},
            {"OEEAD_SaveChanges", "Save Changes?"},
            {"OEEAD_UpdatedAccount", "Updated Account"},
            {"OEEAD_CreatedNewAccount", "Created New Account"},
            {"OEEAD_CMTA", "CMTA"},
            {"OEEAD_OPtionsClearingAccount", "Options Clearing Account"},
            {"OECA_MaxContractsPerTrade", "Max Contracts / Trade"},
            {"OECA_MaxNumAlgoOrders", "Max # Algo Orders"},
            {"OEEAD_ShowAllUsers", "Show All Users"},
            {"OEEAD_EditCMTAValues", "Edit CMTA values"},
            {"OEEAD_DefaultCMTAValue", "Select Default CMTA"},
            {"OEEAD_CMTAValuesTitle", "CMTA Values"},
            {"OEEAD_AddCMTAValue", "Add"},
            {"OEEAD_RemoveSelection", "Remove"},
            {"OEEAD_AcceptEdits", "OK"},
            {"OEEAD_CancelEdits", "Cancel"},
            {FX_LIMITS_KEY, "FX Limits"},
            {FX_HARD_LIMIT_KEY, "Hard Limit $ "},
            {FX_SOFT_LIMIT_KEY, "Soft Limit $ "},
            {FX_MAX_TRADE_KEY, "Max Trade $"},
            {FX_TRADE_SUM_KEY, "Current FX Trade Sum"},
            {FX_SCHED_KEY, "FX Schedule:"}
    };

    /**
     * The table uses the literal "OEEAD_CMTA" rather than this constant, so renaming the key means
     * changing both places to keep lookups through CMTA_KEY working.
     */
    public static final String CMTA_KEY = "OEEAD_CMTA";
    public static final String FX_LIMITS_KEY = "OEEAD_FXLimits_Title";
    public static final String FX_HARD_LIMIT_KEY = "OEEAD_FXHardLimit_Label";
    public static final String FX_SOFT_LIMIT_KEY = "OEEAD_FXSoftLimit_Label";
    public static final String FX_MAX_TRADE_KEY = "OEEAD_FXMaxTrade_Label";
    public static final String FX_TRADE_SUM_KEY = "OEEAD_FXTradeSum_Label";
    public static final String FX_SCHED_KEY = "OEEAD_FXTier_Label";
}
