/*
 * Holds English text for the company editing dialog: the unsaved-changes prompt, buying power
 * values, FX limit and markup settings, and the FX tier editor with its column names and the
 * prompt for a new tier name. Lookups go through the standard ResourceBundle key map built from
 * the table below.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class OEEditCompaniesDialogBundle extends ListResourceBundle {
    /**
     * Returns the array itself; the superclass copies its pairs into its own map on the first
     * lookup.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Keys are matched case-sensitively, so callers must use OEECD_FXWarning_label with its
     * lower-case ending, unlike the keys around it. Many values end in ": " or carry padding, as
     * in " % ", and those spaces are returned as part of the text. "Beginning Value: " sits under
     * two keys, so editing one entry leaves the other unchanged.
     */
    private Object[][] contents = {
            {"OEECD_Title", "Edit Company"},
            {"OEECD_ConfirmChanges", "Changes have not been saved.\nSave changes before continuing?"},
            {"OEECD_SaveChanges", "Save Changes"},
            {"OEECD_Updated", "Updated Company"},
            {"OEECD_CompaniesTitle", "Current Companies"},
            {"OEECD_NewCompany", "New Company"},
            {"OEECD_BuyingPower", "Buying Power"},
            {"OEECD_UseAvailable", "Use Available Buying Power"},
            {"OEECD_BeginningValue","Beginning Value: "},
            {"OEECD_CurrentValue", "Current Value: "},
            {"OEECD_PendingValue", "Current Pending: "},
            {"OEECD_LoadingCompanies", "Loading Company Names"},

            {"OEECD_FXLimitsTitle", "FX Limits"},
            {"OEECD_FXBeginning_Label", "Beginning Value: "},
            {"OEECD_FXWarning_label", "Warning Value: "},
            {"OEECD_FXCurrent_Label", "Current Value: "},
            {"OEECD_FXMax_Label", "Max: "},
            {"OEECD_FXDefault_Label", "Default: "},
            {"OEECD_FXLowerMarkup_Label", "Lower Markup"},
            {"OEECD_FXMiddleMarkup_Label", "Middle Markup"},
            {"OEECD_FXUpperMarkup_Label", "Upper Markup"},
            {"OEECD_FXLowerBand_Label", "Lower Band"},
            {"OEECD_FXUpperBand_Label", "Upper Band"},
            {"OEECD_FXPercent_Label", " % "},
            {"OEECD_FXPIPs_Label", "PIPs"},
            {"OEECD_FXTiers_Label", "Tiers: "},
            {"OEECD_FXTierAdd_Label", "Add Tier"},
            {"OEECD_FXTierDelete_Label", "Delete Tier"},
            {"OEECD_FXTierCCYPair_Label", "CCY Pair"},
            {"OEECD_FXTierMaxTrade_Label", "Max USD/Trade"},
            {"OEECD_FXTierLowerMarkup_Label", "Lower PPIPs"},
            {"OEECD_FXTierLowerBand_Label", "Lower USD"},
            {"OEECD_FXTierMiddleMarkup_Label", "Middle PPIPs"},
            {"OEECD_FXTierUpperBand_Label", "Upper USD"},
            {"OEECD_FXTierUpperMarkup_Label", "Upper PPIPs"},
            {"OEECD_NewTier_Label", "Enter the name of the new tier: "},
            {"OEECD_CCY_Tooltip", "Click for ccy options"}
    };
}
