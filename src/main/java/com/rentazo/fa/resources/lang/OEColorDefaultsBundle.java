/*
 * Holds the default English text for the colour settings panels: row and status colours, day P&L
 * text and background colours, and order button colours with their Defaults, Reset and Apply
 * labels. ResourceBundle.getBundle loads it as the root bundle for this base name and answers key
 * lookups from the table below. Locale-specific subclasses such as the en_GB one are chained above
 * this root, so any key they leave out resolves here.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class OEColorDefaultsBundle extends ListResourceBundle {
    /**
     * ListResourceBundle calls this on the first lookup and copies the returned pairs into its own
     * key map, so later lookups no longer read the array.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a {key, value} pair; keys are case-sensitive, and a repeated key would replace
     * the earlier row when the map is built. OECDV_UseCustomColors3 and all ORCPP_ and OBCPP_ keys
     * exist only here, so a Locale.UK lookup of OBCPP_labelApply still returns "Apply" from this
     * table.
     */
    private final Object[][] contents = {
            {"OECDV_LineColorLabel", "Color Entire Row"},
            {"OECDV_BackgroundColorLabel", "Background Color"},
            {"OECDV_UseOrderColors", "Use theme Order Row (side) Colors for all fields"},
            {"OECDV_UseCustomColors1", "Use theme Order Row (side) Colors for symbol/side fields"},
            {"OECDV_UseCustomColors2", "and use these colors for all other fields"},
            {"OECDV_UseCustomColors3", "and use theme default row colors for all other fields"},
            {"OECDV_UseCustomColors", "Use Custom Colors"},
            {"OECDV_customTextColorLabel", "Symbol/Side Text Color"},
            {"OECDV_textColorLabel", "Text Color"},
            {"OECDV_symSideTextColorLabel", "Symbol/Side Text Color"},
            {"OECDV_LineLabel", "Row Color"},
            {"OECDV_LineColorToolTip", "Color Entire Row with Status Color"},
            {"OECDV_Title", "Colors"},
            {"OECDV_ForegroundNegativePL_Label", "Negative Text"},
            {"OECDV_ForegroundPositivePL_Label", "Positive Text"},
            {"OECDV_BackgroundNegativePL_Label", "Negative Background"},
            {"OECDV_BackgroundPositivePL_Label", "Positive Background"},
            {"OECDV_ForegroundPL_LABEL", "Profit and Loss"},
            {"OECDV_PositivePandLColorToolTip", "Foreground color when Day P&L is positive"},
            {"OECDV_NegativePandLColorToolTip", "Foreground color when Day P&L is negative"},
            {"OECDV_BackgroundNegativePLToolTip", "Background color when Day P&L is negative"},
            {"OECDV_BackgroundPositivePLToolTip", "Background color when Day P&L is positive"},
            {"OECDV_ColorBlend", "Color Blend"},

            {"ORCPP_Title", "Row Colors"},
            {"ORCPP_rowColorsTitle", "Order Row Colors"},
            {"ORCPP_blendToolTip", "Blend Colors from 'Sent' to 'Executed'"},

            {"OBCPP_Title", "Button Colors"},
            {"OBCPP_buttonColorsTitle", "Order Button Colors"},
            {"OBCPP_buttonActionLabel", "Button"},
            {"OBCPP_backgroundColorLabel", "Background"},
            {"OBCPP_foregroundColorLabel", "Foreground"},
            {"OBCPP_labelDefaults", "Defaults"},
            {"OBCPP_labelReset", "Reset"},
            {"OBCPP_labelApply", "Apply"}
    };

}
