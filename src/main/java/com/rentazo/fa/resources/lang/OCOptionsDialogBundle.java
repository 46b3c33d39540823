/*
 * Holds English prompts and labels for a settings dialog about listed options: colours, Call/Put
 * columns, expiry tabs, contract months, exercise styles and a quick access tab.
 * ListResourceBundle reads the table through getContents on first lookup.
 * OCOptionsDialogBundle_en_GB overrides the six entries that spell colour, so every other entry
 * serves both locales.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Container for language-dependent resources, specifically for the
 * OCOptionsDialog class.
 *
 */
public class OCOptionsDialogBundle extends ListResourceBundle {
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Leading spaces in OCOPPromptString and OCOPCfgColorsInTheme are part of the stored text and
	 * come back from lookup unchanged; the en_GB copies repeat them. The asterisk ending
	 * OCOPDisplayOptionTypeFlag and OCOPDisplayOptionTypeColor pairs with the "( *Option Type
	 * Colors are configured in Themes )" note, so the marks change together. The Front keys run
	 * from 1 to 8, one per count, with singular Month only for 1.
	 */
	private Object[][] contents = {
	  { "OCOPPromptString", "  At the Money Color" },
	  { "OCOPChoosePromptString", "Choose the 'At The Money' color:" },
	  { "OCOPColumnPromptString", "Keep Call & Put columns synchronized?" },
	  { "OCOPColumnChoosePromptString", "Synchronize changes to Call & Put columns?" },
	  { "OCOPWindowStyleString", "Window Style" },
	  { "OCOPStandardString", "Standard" },
	  { "OCOPNonStandardString", "Non-Standard" },
	  { "OCOPComboString", "Combo" },
	  { "OCOPOptionTypeString", "Display Option Types (US Listed Options Only)" },
	  { "OCOPPutAndCallIndependentString", "Independent Put/Call Column Configurations" },
	  { "OCOPExchangesString", "Exchanges (OPRA Equities)" },
	  { "OCOPContractDefaultsString", "Option Months to Display" },
	  { "OCOPExpirationDefaultString", "Expiration Default:" },
	  { "OCOPAllMonthsString", "All Months" },
	  { "OCOPDisplayAsTabs", "Display Expiries As Tabs" },
	  { "OCOPDisplayAsRoots", "Display Expiry Tabs In Root Format" },
	  { "OCOPOptionTypeFieldColors", "Apply Option Type Colors to the following Fields" },
	  { "OCOPDisplayOptionTypeFlag", "Indicate Option Type in Tab using Color Flag Icon*" },
	  { "OCOPDisplayOptionTypeColor", "Indicate Option Type in Tab using Color Tabs*" },
	  { "OCOPDisplayOptionTypeOff", "Indicate Option Type in Tab OFF" },
	  { "OCOPCfgColorsInTheme", "      ( *Option Type Colors are configured in Themes )" },
	  { "OCOPOptionsOnFutures", "Underlying Futures Contracts to Display" },
	  { "OCOPMaxNumberOfContracts", "Maximum Number of Contracts to Load" },
	  { "OCOPHideNoDataFutureOptions", "Blank Out Rows Missing Bid and Offer (Non-Equity)" },
	  { "OCOPLinkOutboundByDefault", "Make Linking On Outbound default for new symbol buttons" },
	  { "OCOPFront1MonthString", "Front 1 Month" },
	  { "OCOPFront2MonthsString", "Front 2 Months" },
	  { "OCOPFront3MonthsString", "Front 3 Months" },
	  { "OCOPFront4MonthsString", "Front 4 Months" },
	  { "OCOPFront5MonthsString", "Front 5 Months" },
	  { "OCOPFront6MonthsString", "Front 6 Months" },
	  { "OCOPFront7MonthsString", "Front 7 Months" },
	  { "OCOPFront8MonthsString", "Front 8 Months" },
	  { "OCOPExerciseStyle", "Display Exercise Styles" },
	  { "OCOPExerciseStyleAmerican", "Display American Only" },
	  { "OCOPExerciseStyleEuropean", "Display European Only" },
	  { "OCOPExerciseStyleBoth", "Display Both" },
	  { "OCOPQuickAccess", "Quick Access Tab" },
  	  { "OCOPDisplayQuickAccess", "Display Quick Access Tab" },
  	  { "OCOPQuickAccessMaxExpirations", "Maximum Number of Expirations to Load" },
    };
}
