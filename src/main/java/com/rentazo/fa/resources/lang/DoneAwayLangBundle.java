/*
 * Supplies the default English text for entering and importing done-away trades. This covers the
 * single-order form (DoneAway), its options variant (AODA, OptionsDoneAway), the file load dialog
 * (OEALA), the import defaults (DATID), the import column names (DAI) and the import summary
 * (DAIPD). ListResourceBundle builds its lookup from getContents on first use, and callers fetch
 * each text by its key, so renaming a key means changing every place that looks it up.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class DoneAwayLangBundle extends ListResourceBundle {


    /**
     * Hands ListResourceBundle the contents field itself, not a copy. A null key or value anywhere
     * in the array makes the lookup build throw a NullPointerException.
     */
    @Override
    public Object[][] getContents() {
        // The array is built during construction, so the concatenated commission and fee labels
        // are already fixed by the time this returns.
        return contents;
    }

    private Object[][] contents = {


            /**
             * OrderEventBlotter Resources
             */
            {"DoneAway_BuySell", "Buy/Sell:"},
            {"DoneAway_OrderSize", "Order Size:"},
            {"DoneAway_FillSize", "Filled Size:"},
            {"DoneAway_FillSize.bypass", "Editing of the Filled Size can be enabled in your General Order Entry Preferences"},
            {"DoneAway_SizeErr", "Filled Size cannot exceed Order Size."},
            {"DoneAway_SizeErrTitle", "Size Error"},
            {"DoneAway_Symbol", "Symbol:"},
            {"DoneAway_Price", "Price:"},
            {"DoneAway_Destination", "Destination:"},
            {"DoneAway_Clear", "Clear Orders"},
            {"DoneAway_Account", "Account:"},
            {"DoneAway_Short", "Short"},
            {"DoneAway_ShortLocate", "Short Locate:"},
            {"DoneAway_Cash", "Cash"},
            {"DoneAway_Margin", "Margin"},
            {"DoneAway_ValidFrom", "Valid From Date:"},
            {"DoneAway_Date", "Date"},
            {"DoneAway_Cents", "Cents / Share"},
            {"DoneAway_FlatRate", "Flat Rate"},
            {"DoneAway_BasisPoints", "BPS"},
            {"DoneAway_Commission", "Total Commission  " + IdeaLinkBundle.CURRENCY_SYMBOL},
            {"DoneAway_OtherFee", "Other Fees  " + IdeaLinkBundle.CURRENCY_SYMBOL},
            {"DoneAway_IDSource", "ID Source:"},
            {"DoneAway_SecurityID", "SecurityID:"},
            {"DoneAway_Title", "Done Away"},
            {"DoneAway_SymbolError", "Please enter a symbol name."},
            {"DoneAway_UnderlyerError", "Please enter an underlier."},
            {"DoneAway_SizeError", "Size cannot be negative."},
            {"DoneAway_AccountError", "Please select an account."},
            {"DoneAway_DestinationError", "Destination must have a value."},
            {"DoneAway_SizeInvalid", "Please enter a valid size."},
            {"DoneAway_CommissionError", "Commission field contains invalid text."},
            {"DoneAway_OtherFeeError", "Other Fees field contains invalid text."},
            {"DoneAway_FieldError", "Field contains invalid text."},
            {"DoneAway_PriceError", "Please enter a valid price."},
            {"DoneAway_ReportOATS", "Report OATS"},
            {"ExchangeComboBox_label", "Exchange:"},
            {"CurrencyComboBox_label", "Currency:"},
            {"BlotterCodeComboBox_label", "Blotter Code:"},
            {"DoneAway_Allocate_Label", "Allocate"},
            {"DoneAway_Settlement_Currency", "SettleCcy:"},
            {"DoneAway_Settlement_Type", "SettleType:"},
            {"DoneAway_SubAccount", "SubAccount:"},
            {"DoneAway_Memo", "Memo:"},
            {"DoneAway_CustomText1", "Custom Text 1:"},
            {"DoneAway_CustomText2", "Custom Text 2:"},
            {"DoneAway_CustomText3", "Custom Text 3:"},

            /**
             *  AddOptionsDoneAwayPanel Resources
             */
            {"AODA_Open", "OPEN"},
            {"AODA_Close", "CLOSE"},
            {"AODA_Options_Symbol", "Option Symbol"},
            {"AODA_Position", "Position:"},
            {"AODA_Underlyer", "Underlier"},
            {"AODA_ExpMonth", "Exp. Month"},
            {"AODA_Strike", "Strike"},
            {"AODA_Expire_Error", "Invalid expiration month"},
            {"AODA_PositionError", "Invalid position"},
            {"AODA_Position_Error", "Invalid position"},

            /**
             * AddOptionDoneAwayDialog Resources
             */
            {"OptionsDoneAway_Title", "Options Done Away"},
            {"OptionsDoneAway_Cents", "Cents / Option"},

            /**
             * OrigEventAddLoadAwayDialog Resources
             */
            {"OEALA_Load", "Load"},
            {"OEALA_Browse", "Browse"},
            {"OEALA_Submit", "Submit"},
            {"OEALA_Close", "Close"},
            {"OEALA_Date", "Date"},
            {"OEALA_ImportFile", "Import File"},
            {"OEALA_Account", "Account:"},
            {"OEALA_Currency", "Currency:"},
            {"OEALA_Destination", "Destination:"},
            {"OEALA_ValidFromDate", "Valid From Date:"},
            {"OEALA_RefID", "Ref ID:"},
            {"OEALA_Title", "Load Away"},
            {"OEALA_ClearingOrders", "Clearing Orders"},
            {"OEALA_ImportFile", "Import File..."},
            {"OEALA_Defaults", "Defaults"},
            {"OEALA_InputFile", "Input File..."},
            //the first placeholder is the data item, the second is the line number and the third is the field name
            {"OEALA_NoMatch", "A data item \"{0}\" on line {1} did not match with \"{2}\" field type!"},
            // the placeholder is for the line number
            {"OEALA_WrongCount", "The number of data items on line {0} does not match defined fields!"},
            {"OEALA_NoFileSelected", "You must first specify a file!"},
            {"OEALA_DoesntExist", "doesn't exist"},
            {"OEALA_FileNotFound", "File Not Found"},
            {"OEALA_MissingParams", "Some required parameters are missing, \nPlease resolve, then re-submit."},

            /**
             * DoneAwayTableImportDefaults Resources
             */
            {"DATID_DefaultsTitle", "Done Away Defaults"},
            {"DATID_FromDate", "Valid From Date:"},

            /**
             * DoneAwayTableImporter resources
             */
            {"DAI_Quantity", "Quantity"},
            {"DAI_Price", "Price"},
            {"DAI_OrderType", "Order Type"},
            {"DAI_RefId", "RefID"},
            {"DAI_AccountType", "Account Type"},
            {"DAI_Destination", "Destination"},
            {"DAI_Exchange", "Exchange"},
            {"DAI_Clear", "Clear"},
            {"DAI_CommissionType", "Commission Type"},
            {"DAI_CommissionAmount", "Commission Amount"},
            {"DAI_Date", "Date"},
            {"DAI_OATS", "OATS"},
            {"DAI_BlotterCode", "Blotter Code"},
            {"DAI_Expire", "Expire"},
            {"DAI_Root", "Underlier"},
            {"DAI_Underlier", "Underlier"},
            {"DAI_Exp.Month", "Exp Month"},
            {"DAI_Expire.Month", "Expire Month"},
            {"DAI_Expiration", "Expiration"},
            {"DAI_ExpirationMonth", "ExpirationMonth"},
            {"DAI_ExpMonth", "ExpMonth"},
            {"DAI_ExpireDate", "ExpireDate"},
            {"DAI_Expire.Date", "Expire Date"},
            {"DAI_ExpDate", "ExpDate"},
            {"DAI_Exp.Date", "Exp Date"},
            {"DAI_Strike.Price", "Strike Price"},
            {"DAI_Strike", "Strike"},
            {"DAI_StrikePrice", "StrikePrice"},
            {"DAI_CallPut", "Call/Put"},
            {"DAI_Option.Type", "Option Type"},
            {"DAI_Option.Pos", "Option Pos"},
            {"DAI_OptionPosition", "OptionPosition"},
            {"DAI_Option.Position", "Option Position"},
            {"DAI_Equity.Pos", "Equity Pos"},
            {"DAI_Underlier.Pos", "Underlier Pos"},
            {"DAI_Equity.Position", "Equity Position"},
            {"DAI_Underlier.Position", "Underlier Position"},
            {"DAI_Memo", "Memo"},
            {"DAI_BrkrInst", "BrkrInst"},
            {"DAI_SubAccount", "SubAcct"},
            {"DAI_CustomText1", "CustText1"},
            {"DAI_CustomText2", "CustText2"},
            {"DAI_CustomText3", "CustText3"},

        


            /**
             * DoneAwayImportPersistState messages
             */
            {"DAIPD_ImportAll", "Import All Entries"},
            {"DAIPD_ImportValid", "Import Valid Entries"},
            {"DAIPD_PrintErrors", "Print Errors"},

            // first placeholder is entry count, second is error count, third is warning count
            {"DAIPD_ErrorTitle", "<html><h3><b>Of the {0} entries, errors={1} and warnings={2}.</b></h3></html>"}



    };


}
