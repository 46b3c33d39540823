/*
 * Supplies the default English text for chart windows, grouped by a key prefix per screen (COPP,
 * CPP, CIP, CTF, GOV, CPF and others). ListResourceBundle calls getContents when it first needs a
 * key and builds its lookup from the returned pairs. A bundle for another locale, such as
 * ChartLangBundle_en_GB, holds only the keys it changes, and ResourceBundle falls back to this
 * class for the rest.
 */
package com.rentazo.fa.resources.lang;

import java.text.DecimalFormatSymbols;
import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class ChartLangBundle extends ListResourceBundle {


    //Percent character of the default locale.
    private static final char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();


    /**
     * Called by ListResourceBundle rather than by application code, and it hands back the contents
     * field itself, not a copy. ListResourceBundle throws a NullPointerException if any key or
     * value in the array is null.
     */
    @Override
    public Object[][] getContents() {
        // contents is declared below this method, but as an instance field it is filled in during
        // construction, before any lookup can reach this call.
        return contents;
    }


    /**
     * Each row is a key followed by its display text. Worked example: an en_GB lookup of
     * COPP_Color finds "Colours" in ChartLangBundle_en_GB, while COPP_Grid, which is absent there,
     * resolves to "Grid" here. Texts ending in a space, such as "Unknown Symbol: ", read as a
     * prefix for a value written after them, giving for instance "Unknown Symbol: XYZ". Symbol_lbl
     * also appears in BracketedOrderLangBundle with different text; each bundle answers only for
     * its own rows.
     */
    private Object[][] contents = {

            /**
             * ChartOptionsDialog Resources
             */

            {"COPP_Time", "Time Frame"},
            {"COPP_Grid", "Grid"},
            {"COPP_Color", "Colors"},
            {"COPP_Studies", "Studies"},

            /**
             * ChartPaddingPanel Resources
             */

            {"CPP_Title", "Padding"},
            {"CPP_XAxisNone", "None"},
            {"CPP_XAxisTimeUnits", "Extra Time Units (X-Axis):"},
            {"CPP_XAxisPercentPadding", "Percent padding on x-axis (Max 20%):"},
            {"CPP_XAxisDayBuffer", "Day Buffer"},
            {"CPP_YAxisTopPadding", "Top Y Axis Blank Space (Max 20%):"},
            {"CPP_YAxisBottomPadding", "Bottom Y Axis Blank Space (Max 20%):"},


            /**
             * ChartIntraDayTable Resources
             */

            {"CIP_Date_lbl", "Date"},
            {"CIP_Last_lbl", "Last"},
            {"CIP_Hi_lbl", "Hi"},
            {"CIP_Lo_lbl", "Lo"},
            {"CIP_Op_lbl", "Op"},
            {"CIP_Vol_lbl", "Vol"},

            /**
             * ChartTimeFrame Resources
             */

            {"CTF_NumTicks", "# Of Ticks:"},
            {"CTF_NumBars", "# Of Bars:"},
            {"CTF_Days", "# Of Days:"},
            {"CTF_Weeks", "# Of Weeks:"},
            {"CTF_Months", "# Of Months:"},
            {"CTF_Tick", "Tick"},
            {"CTF_Minutes", "Minutes"},
            {"CTF_Daily", "Daily"},
            {"CTF_Weekly", "Weekly"},
            {"CTF_Monthly", "Monthly"},
            {"CTF_Intraday", "Min Intraday"},
            {"CTF_Symbol", "Symbol:"},
            {"CTF_Symbol2", "Symbol2:"},
            {"CTF_DataPeriod", "Time Period:"},
            {"CTF_DataPeriodMinutes", "Time Period (Mins):"},
            {"CTF_Symbols", "Symbols:"},
            {"CTF_Data", "Data:"},
            {"CTF_InvalidTitle", "Time Frame Not Valid"},
            {"CTF_InvalidMessage", "The time frame is invalid"},
            {"CTF_All", "All"},
            {"CTF_All_Minutes", "All Minutes"},

            /**
             * ChartOptionsDialog Resources
             */

            {"COD_Title", "Chart Preferences"},


            /**
             * AutoFieldOptionsDialog Resources
             */

            {"AFOD_Title", "Automatic Field Value Trend Lines"},

            /**
             * Generic Chart Messages
             */
            {"Loading_Msg", "Loading..."},
            {"Unknown_Symbol_Msg", "Unknown Symbol: "},
            {"Data_Unavailable_Msg", "Data Not Available For Symbol: "},
            {"Data_Timeout_Msg", "Request for chart took too long: "},
            {"GenericErr_Msg", "Error requesting chart: "},

            /**
             * EquivolumePlugIn
             */
            {"BGV_EquivolumeError_Msg", "Cannot display multiple symbols and the Equivolume study."},

            /**
             * ChartGridOptionsVector Resources
             */

            {"GOV_MajorString", "Major Grid Lines"},
            {"GOV_DailyString", "Session Grid Lines"},
            {"GOV_MinorString", "Minor Grid Lines"},
            {"GOV_HorizontalString", "Horizontal Grid Lines"},
            {"GOV_IntradayTimeLabels", "Show x-axis time labels on intraday charts"},

            /**
             * ChartPaneFrame Resources
             */

            {"CPF_Title_string", "Daily"},
            {"CPF_Symbol2_lbl", "Sym2:"},


            /**
             * Button Tooltips and Commands
             */

            {"SPREAD_TOOLTIP", "Select to Create a Spread Chart"},
            {"SELECTION_TOOL_Str", "Select a trend line for editing"},
            {"TABULAR_TOOL_Str", "Show tabular status information at cursor location"},
            {"TRENDLINE_TOOL_Str", "Draw an extended trend line"},
            {"FIBTRENDLINE_TOOL_Str", "Draw a fibonacci trend line"},
            {"Symbol_Overlay_Str", "Add symbol overlay to the chart"},
            {"Symbol_Overlay_CMD", "Overlay"},
            {"LINK_TOOL_Str","Link window"},

            /**
             * Windows used in Calls to ChartPaneFrame
             */
            {"Symbol_lbl", "Sym:"}

    };

}
