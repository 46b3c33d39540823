/*
 * Gives British spellings for the colour settings text when the requested locale is en_GB.
 * getBundle places the root OEColorDefaultsBundle as parent, so a lookup checks this table first
 * and falls through to the root only for keys missing here.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

public class OEColorDefaultsBundle_en_GB extends ListResourceBundle {
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Holds 22 of the root's keys, and each must match a root key exactly, since a misspelt key
     * adds a new entry instead of overriding. Texts may differ beyond spelling:
     * OECDV_UseOrderColors here leaves out the "(side)" wording the root text carries.
     */
    private Object[][] contents = {
            {"OECDV_LineColorLabel", "Colour Entire Row"},
            {"OECDV_BackgroundColorLabel", "Background Colour"},
            {"OECDV_UseOrderColors", "Use theme Order Row Colours for all fields"},
            {"OECDV_UseCustomColors1", "Use theme Order Row Colours for symbol/side fields"},
            {"OECDV_UseCustomColors2", "and use these colours for all other fields"},
            {"OECDV_UseCustomColors", "Use Custom Colours"},
            {"OECDV_customTextColorLabel", "Symbol/Side Text Colour"},
            {"OECDV_textColorLabel", "Text Colour"},
            {"OECDV_symSideTextColorLabel", "Symbol/Side Text Colour"},
            {"OECDV_LineLabel", "Row Colour"},
            {"OECDV_LineColorToolTip", "Colour Entire Row with Status Colour"},
            {"OECDV_Title", "Colours"},
            {"OECDV_ForegroundNegativePL_Label", "Negative Text"},
            {"OECDV_ForegroundPositivePL_Label", "Positive Text"},
            {"OECDV_BackgroundNegativePL_Label", "Negative Background"},
            {"OECDV_BackgroundPositivePL_Label", "Positive Background"},
            {"OECDV_ForegroundPL_LABEL", "Profit and Loss"},
            {"OECDV_PositivePandLColorToolTip", "Foreground colour when Day P&L is positive"},
            {"OECDV_NegativePandLColorToolTip", "Foreground colour when Day P&L is negative"},
            {"OECDV_BackgroundNegativePLToolTip", "Background colour when Day P&L is negative"},
            {"OECDV_BackgroundPositivePLToolTip", "Background colour when Day P&L is positive"},
            {"OECDV_ColorBlend", "Colour Blend"}
    };

}
