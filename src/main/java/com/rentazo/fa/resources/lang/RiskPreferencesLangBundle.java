/*
 * Supplies English text for the risk control window, its printout and its colour preference labels
 * as key/value pairs that ListResourceBundle looks up by exact key. Column headings, field-list
 * captions and colour labels all share this one table.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Risk Control localization. 
 */
public class RiskPreferencesLangBundle extends ListResourceBundle
{
	/**
	 * The frame and print titles are separate keys with identical text, so either can change
	 * without the other. The $ in column names is literal text, not a placeholder, since nothing
	 * here formats these strings.
	 */
	private Object[][] contents =
	{
		{	"RiskControl_Frame_Title", "Risk Control"	},
		{	"RiskControl_Print_Title", "Risk Control"	},
		{	"RiskControl_LongColumName", "$ Long"	},
		{	"RiskControl_ShortColumnName", "$ Short"	},
		{	"RiskControl_DayPLColumnName",  "Day P/L"	},
		{	"RiskControl_SymbolColumnName", "Symbol"	},
		{	"RiskControl_AccountColumnName", "Account"	},
		{	"RiskControl_CompanyColumnName", "Company"	},
		{	"RiskControl_LongSharesColumnName", "Long Shares"	},
		{	"RiskControl_ShortSharesColumnName", "Short Shares"	},
		{	"RiskControl_NetPositionColumnName", "Net Position"	},
		{	"RiskControl_TotalMoneyColumnName", "$ Total"	},
		{	"RiskControl_PrimeBrokerColumnName", "Prime Broker"	},
		{	"RiskControl_HiddenFields", "Hidden Fields"	},
		{	"RiskControl_DisplayedFields", "Displayed Fields"	},
		{	"RiskControl_SelectedFields", "Selected Fields"	},
		{	"RiskControl_AvailableFields", "Available Fields"	},
		{	"RiskControlPrefs_ForegroundLabel", "Foreground:"	},
		{	"RiskControlPrefs_BackgroundLabel", "Background:"	},		
		{	"RiskControlPrefs_NegativePLLabel", "Negative P/L:"	},
		{	"RiskControlPrefs_PositivePLLabel", "Positive P/L:"	},
		{	"RiskControlPrefs_LongPositionLabel", "Long Position:"	},
		{	"RiskControlPrefs_ShortPositionLabel", "Short Position:"	}
	};

	/**
	 * Gets the contents.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

}
