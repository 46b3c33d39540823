/*
 * Holds the default English labels for creating, editing and previewing color schemes, keyed by
 * the CSCD, CSCP and CSP prefixes. ColorSchemeLangBundle_en_GB replaces only CSCD_Title,
 * CSCD_AlreadyExists and CSP_Title, and every other key falls back to the text here.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class ColorSchemeLangBundle extends ListResourceBundle {


    /**
     * Returns the contents field itself; ListResourceBundle reads it once to build its key lookup.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * CSCD_AlreadyExists holds an escaped newline, so it shows as two lines wherever the display
     * honours line breaks. Labels repeat for each symbol: CSCP_Symbol0Study0Label and
     * CSCP_Symbol1Study0Label both read "1st Study:", so the key, not the text, tells which symbol
     * a field belongs to. The comma after the last row is legal in a Java array initializer and
     * adds no entry.
     */
    private Object[][] contents = {

            /**
             * Color scheme creation dialog Resources
             */

            {"CSCD_Title", "Create Color Scheme"},
            {"CSCD_Apply_Str", "Apply"},
            {"CSCD_AlreadyExists", "That color scheme already exists. \nDo you want to replace it?"},
            {"CSCD_AlreadyExistsTitle", "Already Exists"},

            /**
             * ColorSchemeColorPanel Resources
             */
            {"CSCP_NameLabel", "Name:"},

            {"CSCP_GeneralLabel", "General"},
            {"CSCP_BackgroundLabel", "Background:"},
            {"CSCP_ForegroundLabel", "Foreground:"},
            {"CSCP_UpLabel", "Up:"},
            {"CSCP_DownLabel", "Down:"},
            {"CSCP_SameLabel", "Same:"},
            {"CSCP_HiliteLabel", "Highlight:"},

            {"CSCP_QuoteWatchLabel", "QuoteWatch"},
            {"CSCP_Background1Label", "Even Row:"},
            {"CSCP_QWGridLabel", "Grid:"},
            {"CSCP_QWHeaderForegroundLabel", "Header Foreground:"},
            {"CSCP_QWHeaderBackgroundLabel", "Header Background:"},
            {"CSCP_QQGridLabel", "Show QuickQuote Grid:"},
            {"CSCP_QWHGridLabel", "Show QuoteWatch Horizontal Grid:"},
            {"CSCP_QWVGridLabel", "Show QuoteWatch Vertical Grid:"},

            {"CSCP_TimeQuotesLabel", "Time And Quotes"},
            {"CSCP_TradeLabel", "Trade:"},
            {"CSCP_BidLabel", "Bid:"},
            {"CSCP_AskLabel", "Ask:"},

            {"CSCP_OptionsLabel", "Options"},
            {"CSCP_DateDividersLabel", "Show Date Dividers:"},

            {"CSCP_ChartLabel", "Chart "},
            {"CSCP_MajorGridLabel", "Major Grid:"},

            {"CSCP_GradientLabel", "Use Gradient:"},
            {"CSCP_MinorGridLabel", "Minor Grid:"},

            {"CSCP_BorderLabel", "Border:"},
            {"CSCP_Symbol0Label", "1st Symbol:"},
            {"CSCP_Symbol0Study0Label", "1st Study:"},
            {"CSCP_Symbol0Study1Label", "2nd Study:"},
            {"CSCP_Symbol0Study2Label", "3rd Study:"},
            {"CSCP_Symbol0Study3Label", "4th Study:"},
            {"CSCP_Symbol1Label", "2nd Symbol:"},
            {"CSCP_Symbol1Study0Label", "1st Study:"},
            {"CSCP_Symbol1Study1Label", "2nd Study:"},
            {"CSCP_Symbol1Study2Label", "3rd Study:"},
            {"CSCP_Symbol1Study3Label", "4th Study:"},

            /**
             * ColorSchemePanel Resources
             */
            {"CSP_Label", "Create..."},
            {"CSP_Title", "Color Schemes"},
            {"CSP_Create", "Edit..."},
            {"CSP_Delete", "Delete"},
            {"CSP_Preview", "Preview"},

    };
}
